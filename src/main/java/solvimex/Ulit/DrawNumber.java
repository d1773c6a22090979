/*
 * Builds a copy of a bitmap widened by 64 pixels and paints a numeric badge in the extra strip.
 * Values below 10 get a red disc with a white rim; 10 and above get a red rounded rectangle with a
 * white rim sized to the text. The number is drawn in white bold 20-pixel text.
 */
package solvimex.Ulit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class DrawNumber {
	/**
	 * Returns null when bitmap is null, and the bitmap unchanged when num is null. Otherwise num
	 * must parse as an int or Integer.parseInt throws NumberFormatException. Negative values take
	 * the disc branch.
	 */
	public static Bitmap getNumBitmap(Bitmap bitmap,String num){

		Bitmap tmpBm=bitmap;
		Bitmap bm=null;
		if(tmpBm!=null && num!=null)
		{
			String number=num;
			// extra 64px on the right for the badge
			int iconWidth = tmpBm.getWidth()+64;
			int iconHeight = tmpBm.getHeight();
			
			Bitmap NumberIcon= Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(NumberIcon);
			Paint paint = new Paint();
			paint.setDither(true);
			paint.setFilterBitmap(true);

			Rect src = new Rect(0, 0, tmpBm.getWidth(), tmpBm.getHeight());
			// The destination matches the source size, so the original is copied unscaled into the
			// left part, and the new ARGB strip stays transparent until the badge is painted.
			Rect dst = new Rect(0, 0, iconWidth-64, iconHeight);
			canvas.drawBitmap(tmpBm, src, dst, paint);

			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			textPaint.setColor(Color.WHITE);

			int iTextSize = Integer.parseInt("20");
			textPaint.setTextSize(iTextSize);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);

			int NumberInt = Integer.parseInt(number);
			Rect rect   = new   Rect();
			// These text bounds drive both the centring and the rectangle width below.
			textPaint.getTextBounds(number,0,number.length(),rect);
			System.out.println("width="+rect.width()+"---height"+rect.height());
			//圆形底图
			if(num!=null && NumberInt<10){        

				Paint circlePaint = new Paint(1);
				circlePaint.setColor(Color.RED);
				circlePaint.setStrokeWidth(1.0f);  

				Paint circlePaint2 = new Paint(1);
				circlePaint2.setColor(Color.WHITE);
				circlePaint2.setStrokeWidth(1.0f);  

				// Drawing the radius-14 white disc first and the radius-12 red disc over it leaves
				// a 2-pixel white ring. The centre sits 48 pixels from the right edge, for example
				// x=116 for a 100-pixel-wide source with iconWidth 164.
				canvas.drawCircle(iconWidth - 48, 25, 14, circlePaint2);
				canvas.drawCircle(iconWidth - 48, 25, 12, circlePaint);

				// drawText takes the baseline position, so shifting left by half the text width
				// and down by half its height centres the glyphs on the disc at y 25.
				float x = iconWidth - 48 - rect.width()/2;	
				float y = 25 + rect.height()/2;
				if(iTextSize < 32){
					canvas.drawText(number, x, y, textPaint);
				}

				canvas.save(Canvas.ALL_SAVE_FLAG);	
				bm=NumberIcon;
			}
			else if(num!=null &&  NumberInt>=10){
				//圆角矩形底图
				Paint circlePaint = new Paint(1);
				circlePaint.setColor(Color.RED);
				circlePaint.setStrokeWidth(1.0f);

				Paint circlePaint2 = new Paint(1);
				circlePaint2.setColor(Color.WHITE);
				circlePaint2.setStrokeWidth(1.0f);

				// The outer white box spans y 10..36 and is the text width plus 10 wide, and the
				// red box is inset 2 pixels on each side. Example: a 22-pixel-wide "15" gives an
				// outer box from iconWidth-60 to iconWidth-28.
				RectF rf = new RectF(iconWidth - 60, 10, iconWidth - 60 + rect.width()+10, 36);
				RectF rf1 = new RectF(iconWidth - 60+2, 12, iconWidth - 60 + rect.width()+8,34);

				canvas.drawRoundRect(rf, 10, 10, circlePaint2);
				canvas.drawRoundRect(rf1, 8, 8, circlePaint);

				// Text starts 5 pixels inside the box, with its baseline at 22 plus half the text
				// height.
				float x = iconWidth - 60+5;	
				float y = 22 + rect.height()/2;
				if(iTextSize < 32){
					canvas.drawText(number, x, y, textPaint);
				}                
				canvas.save(Canvas.ALL_SAVE_FLAG);	
				bm=NumberIcon;
			}else
			{
				bm=NumberIcon;
			}
		}else if(tmpBm!=null)
		{
			bm=tmpBm;
		}
		
		return bm;
	}
}
