/*
 * Creates a Typeface from fonts/HandmadeTypewriter.ttf in the app's assets, making a new one on
 * each getHeiti call instead of reusing one.
 */
package solvimex.Ulit;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Type class
 */
public class Font {

	private Context context;

	public Font(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * 从assets中获取 HandmadeTypewriter 字体
	 * 
	 * @return
	 */
	public Typeface getHeiti() {
		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"fonts/HandmadeTypewriter.ttf");
		return font;
	}
}
