/*
 * Draws a count badge onto a copy of an icon bitmap. A negative count gets a small red circle with
 * a white ring, centred on the right edge at half height. A positive count gets a red rounded
 * rectangle sized to the text's bounds, and zero gets an unmarked copy. The text size and the
 * rectangle's right inset and corner radii are picked by comparing screen against 384000 and
 * 2304000. A null bitmap returns null, and a null num returns the caller's bitmap itself.
 */
package solvimex.view;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * 在Bitmap图片上画Number或者数字
 */
public class DrawNumber {

	/**
	 * Static, so every positive-count call overwrites it. Within one call it is built and drawn
	 * before the method returns.
	 */
	private static RectF rectangle;

	/**
	 * @param bitmap
	 *            图片Bitmap
	 * @param num
	 *            数量
	 * @param screen
	 * 
	 * @return
	 */
	public static Bitmap getNumBitmap(Bitmap bitmap, String num, int screen) {
		// Only ever assigned in the same statement that returns it.
		Bitmap iconBitmap = null;
		if (bitmap != null && num != null) {
			int iconWidth = bitmap.getWidth();
			int iconHeight = bitmap.getHeight();
			// Drawing happens on this new ARGB_8888 bitmap of the same size, with the source
			// copied in at 0,0, so the caller's bitmap gets no badge.
			Bitmap bm = Bitmap.createBitmap(iconWidth, iconHeight,
					Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			canvas.drawBitmap(bitmap, 0, 0, null);

			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
					| Paint.DEV_KERN_TEXT_FLAG);
			textPaint.setColor(Color.WHITE);
			String textSize = "25";

			// The three ranges cover every int, so exactly one size wins. For example, screen
			// 500000 falls in the middle range and gives 20.
			if (screen <= 384000)
				textSize = "16";
			if (screen > 384000 && screen < 2304000)
				textSize = "20";
			if (screen >= 2304000)
				textSize = "25";

			int iTextSize = Integer.parseInt(textSize);

			textPaint.setTextSize(iTextSize);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);

			Rect bounds = new Rect();
			textPaint.getTextBounds("91", 0, "91".length(), bounds);

			// A num that is not a whole number throws NumberFormatException here. Zero reaches the
			// final else and returns the icon without a badge.
			int iNumber = Integer.parseInt(num);
			Rect bounds1 = new Rect();
			// The real text's bounds drive both the badge size and the text position below.
			textPaint.getTextBounds(num, 0, num.length(), bounds1);
			System.out.println("width=" + bounds1.width() + "---height"
					+ bounds1.height());

			if (num != null && iNumber < 0) {

				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.RED);
				paint.setStrokeWidth(1);

				Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				whitePaint.setColor(Color.WHITE);
				whitePaint.setStrokeWidth(1);

				// A radius-10 red circle over a radius-12 white one leaves a 2 px white ring. Both
				// are centred 12 px in from the right edge.
				canvas.drawCircle(iconWidth - 12,
						(iconHeight / 2), 12, whitePaint);
				canvas.drawCircle(iconWidth - 12,
						(iconHeight / 2), 10, paint);

				// Integer halves centre the text on the circle. With icon width 48 and text width
				// 10: x = 48 - 12 - 5 = 31, so the text spans 31 to 41 around the centre at 36.
				float x = iconWidth - 12 - bounds1.width() / 2;
				float y = (iconHeight / 2) + bounds1.height() / 2;

				// iTextSize is at most 25 here, so the text is always drawn.
				if (iTextSize < 32)
					canvas.drawText(num, x, y, textPaint);

				canvas.save(Canvas.ALL_SAVE_FLAG);
				return (iconBitmap = bm);
			}

			else if (num != null && iNumber > 0) {

				RectF rectFwhite = null;
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.RED);
				paint.setStrokeWidth(1.5f);

				Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				whitePaint.setColor(Color.WHITE);
				whitePaint.setStrokeWidth(1.5f);

				rectFwhite = new RectF(iconWidth - 10 - bounds1.width(), 0,
						iconWidth - 2, iconHeight);

				// Exactly one of these three branches runs. They differ only in the right inset
				// (4, 2 or 0 px) and the corner radii.
				if (screen <= 384000) {
					rectangle = new RectF(iconWidth - 8 - bounds1.width(), 2,
							iconWidth - 4, iconHeight - 2);
					canvas.drawRoundRect(rectangle, 10, 10, paint);
				}
				if (screen > 384000 && screen < 2304000) {
					rectangle = new RectF(iconWidth - 8 - bounds1.width(),
							2.0F, iconWidth - 2, iconHeight - 2);
					canvas.drawRoundRect(rectangle, 10.0F, 10.0F, paint);
				}
				if (screen >= 2304000) {
					rectangle = new RectF(iconWidth - bounds1.width() - 8,
							2.0F, iconWidth, iconHeight - 2);
					canvas.drawRoundRect(rectangle, 20.0F, 10.0F, paint);
				}

				// The text starts 2 px inside the rectangle's left edge. With icon width 48 and
				// text width 14, the rectangle's left is 48 - 8 - 14 = 26 and x = 28.
				float x = iconWidth - 6 - bounds1.width();
				// The baseline sits half the text height below the middle, which roughly centres
				// the glyphs vertically.
				float y = (iconHeight / 2) + bounds1.height() / 2;

				if (iTextSize < 32)
					canvas.drawText(num, x, y, textPaint);

				canvas.save(Canvas.ALL_SAVE_FLAG);
				return (iconBitmap = bm);
			}

			else
				return (iconBitmap = bm);

		} else if (bitmap != null) {
			return bitmap;
		} else {
			return null;
		}
	}

}
