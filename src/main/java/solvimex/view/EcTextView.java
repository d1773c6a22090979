/*
 * TextView that keeps its own text string and in onDraw spreads that string's characters evenly
 * across its width, minus the parent RelativeLayout's left padding, using a 24 px black paint. It
 * then calls super.onDraw, which draws TextView's own text over the result. Vertical placement
 * comes from the parent's measured height and bottom padding. When the string is as wide as the
 * usable width or wider, only super.onDraw draws.
 */
package solvimex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EcTextView extends TextView {

	private Paint textLeftPaint;
	private Paint textRightPaint;
	private Paint linePaint;

	private final String namespace = "http://www.vendor.example";
	/**
	 * A dark gray, rgb(66, 66, 66).
	 */
	private static final int SEVENTY_PERCENT_BLACK = Color.rgb(66, 66, 66);
	private String text;

	// 直接父类RelativeLayout的参数
	private int mPaddingleft;
	/**
	 * These keep their last values, starting at 0, when the parent is not a RelativeLayout.
	 */
	private int mPaddingTop;
	private int mParentTop;
	private int mParentHeight;
	private int mPaddingBottom;

	public EcTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 左边文字画笔

		textLeftPaint = new Paint();
		textLeftPaint.setColor(Color.BLACK);
		textLeftPaint.setTextSize(24.0F);

		// 右边文字画笔
		textRightPaint = new Paint();
		textRightPaint.setColor(SEVENTY_PERCENT_BLACK);
		textRightPaint.setAntiAlias(true);
		textRightPaint.setTextSize(16.0F);

		// 下划线画笔
		linePaint = new Paint();
		linePaint.setColor(SEVENTY_PERCENT_BLACK);
		linePaint.setAntiAlias(true);
		linePaint.setTextSize(16.0F);

	}

	/**
	 * Returns the string stored by setText(String); it is null until that is called.
	 */
	@Override
	public String getText() {
		return text;
	}

	/**
	 * A String argument picks this overload. It only stores the string for onDraw and leaves the
	 * text that TextView itself draws unchanged.
	 */
	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int thisWidth = this.getMeasuredWidth();
		// 找到它的父类Relayout,获取Padding,用来动态设置text的位置
		ViewParent mlayout = this.getParent();
		if (mlayout != null && RelativeLayout.class.isInstance(mlayout)) {
			RelativeLayout mRlayout = (RelativeLayout) mlayout;
			mPaddingleft = mRlayout.getPaddingLeft();
			mPaddingTop = mRlayout.getPaddingTop();
			mParentTop = mRlayout.getTop();
			mParentHeight = mRlayout.getMeasuredHeight();
			mPaddingBottom = mRlayout.getPaddingBottom();
		}

		// Measured width minus the parent's left padding is the span the characters are spread
		// over.
		int usefulWidth = thisWidth - mPaddingleft;

		Rect rect = new Rect();
		if (this.text != null && text.length() > 0) {

			textLeftPaint.getTextBounds(text, 0, text.length(), rect);

			// Only a string narrower than that span gets the spread drawing.
			if(rect.width()<usefulWidth) {
				float spaceWidth = usefulWidth - rect.width() ;
				String textStr[] = new String[text.length()];
				char textChar[];
				textChar = text.toCharArray();
				for (int j = 0; j < textChar.length; j++) {
					String tempStr = String.valueOf(textChar[j]);
					textStr[j] = tempStr;
				}
				
				Rect colorRect = new Rect();
				// The last character's bounds set the baseline when the string has one character
				// and the loop below never runs.
				textLeftPaint.getTextBounds(textStr[textStr.length - 1], 0, 1, colorRect);
				// For example, a usable width of 300 with 200 px of text leaves 100 px,
				// so 6 characters get 20 px per gap.
				float eachSpace = text.length() > 1 ? spaceWidth / (text.length() - 1) : 0;  //文字之间剩下的空间

				int width = mPaddingleft;
				// Baseline that centres the glyph in the parent's height, raised by the bottom
				// padding. Example: parent 60, glyph height 20, bottom padding 4 gives 60 - 20 - 4
				// = 36.
				float yCordinte = mParentHeight -(mParentHeight  - colorRect.height()) /2.0f - mPaddingBottom;
				for (int i = 0; i < textStr.length - 1; i++) {
					Rect rect1 = new Rect();
					textLeftPaint.getTextBounds(textStr[i], 0, 1, rect1);
					yCordinte = mParentHeight -(mParentHeight  - rect1.height()) /2.0f - mPaddingBottom;
					canvas.drawText(textStr[i], width, yCordinte, textLeftPaint);
					// width is an int, so each step truncates the fractional gap. The error adds
					// up across characters.
					width = (int) (width + rect1.width() + eachSpace); 
				}
				// 最后一个字符
				canvas.drawText(textStr[textStr.length - 1], width,  yCordinte,
						textLeftPaint);
				
				
			}

		}

		// Runs after the spread text, so whatever text TextView holds is drawn on top of it.
		super.onDraw(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
	


}
