package solvimex.Ulit;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 异步通信接口
 */
public interface ImgCallback {
	// 当imagetype为StyleAdapter 适用
	public void refreshStyleItem(Bitmap bitmap);

	// 当imagetype不为StyleAdapter 适用
	public void refreshImgView(Bitmap bitmap, View imgView);
}
