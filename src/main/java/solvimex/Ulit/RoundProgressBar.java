/*
 * The style, colors, sizes and max come from XML attributes once, in the constructor. Afterward,
 * only progress, max and status change. Each setter stores its value and calls postInvalidate.
 * onDraw then recomputes everything from the current width and height. It always draws the ring
 * first, then either the pause icon or the progress arc and text.
 */
package solvimex.Ulit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import solvimex.emoa.main.R;

/**
 * 圆形下载进度条. Status 0 draws the ring with the progress arc (STROKE) or the filled sector
 * (FILL) and the percentage; status 2 (paused) draws the pause mark inside the ring.
 * setMax and setProgress may be called from download threads, so they redraw with postInvalidate.
 */
public class RoundProgressBar extends View {

	/**
	 * These are the values of the style attribute; STROKE is the default.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;
	// 0 下载中, 2 暂停
	private int status = 0;
	private Context context;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor,
				Color.LTGRAY);
		roundProgressColor = a.getColor(
				R.styleable.RoundProgressBar_roundProgressColor,
				Color.rgb(0x33, 0x99, 0xff));
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth,
				3 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor,
				Color.rgb(0x33, 0x99, 0xff));
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize,
				10 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(
				R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		// The TypedArray must be recycled after the attributes are read.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring sits in the top-left square of the smaller side, and its radius is inset by
		// half the stroke so the stroke stays inside. For a 100x80 view with a 6 px stroke, centre
		// is 40, the radius is 37, and the ring spans 0 to 80.
		int centre = Math.min(getWidth(), getHeight()) / 2;
		float radius = centre - roundWidth / 2;
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		if (status == 2) {
			Drawable pause = context.getResources().getDrawable(
					R.drawable.attach_item_pause);
			// The pause icon is a square whose side is about the radius: a radius of 37 gives half
			// = 18 and a 36 px icon.
			int half = (int) (radius / 2);
			pause.setBounds(centre - half, centre - half, centre + half, centre
					+ half);
			pause.draw(canvas);
			return;
		}

		// The product is computed in long so that progress*100 cannot overflow, and the result is
		// capped at 100. A max of 0 or less gives 0. Example: progress 512 of max 2048 gives 25, a
		// 90° sweep.
		int percent = max > 0 ? (int) Math.min(100, ((long) progress * 100) / max) : 0;
		paint.setColor(roundProgressColor);
		oval.set(centre - radius, centre - radius, centre + radius, centre
				+ radius);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// The arc starts at -90° (twelve o'clock) and runs clockwise. useCenter true closes it
			// to the centre, making a filled sector.
			canvas.drawArc(oval, -90, 360f * percent / 100, true, paint);
		} else {
			canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);
		}
		// The percentage is drawn only in STROKE style, because in FILL it would sit on the filled
		// sector.
		if (textIsDisplayable && style == STROKE) {
			// The stroke width is reset so the text is not outlined with the ring's width.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			float textWidth = paint.measureText(text);
			// The text is centred horizontally by its measured width. Vertically, the baseline is
			// moved down by half the text size and up by half the descent.
			canvas.drawText(text, centre - textWidth / 2, centre + textSize / 2
					- paint.descent() / 2, paint);
		}
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	/**
	 * 设置状态：0 下载中，2 暂停
	 */
	public void setStuats(int status) {
		// Any status other than 2 draws the progress.
		this.status = status;
		postInvalidate();
	}

	/**
	 * The context is used only to load the pause drawable in onDraw.
	 */
	public void setContexts(Context context) {
		this.context = context;
	}
}
