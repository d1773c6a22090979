/*
 * Holds a full-screen dialog built from the initsys layout and style for system start-up. The
 * constructor builds it, showInitDialog shows it and sets isShowStatus, and hideInitDialog hides
 * it.
 */
package solvimex.Ulit;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import solvimex.emoa.main.R;

/**
 * 系统初始化时显示的全屏对话框
 */
public class InitSysDialog {
	/**
	 * Set to true by showInitDialog and not cleared by hideInitDialog, so it only shows that the
	 * dialog has been shown at least once.
	 */
	public Boolean isShowStatus = false;
	private Dialog dialog;

	public InitSysDialog(Activity mActivity) {
		dialog = new Dialog(mActivity, R.style.initsys_dialog);
		LinearLayout popView = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.initsys_dialog_view, null);

		dialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.setFeatureDrawableAlpha(0, 0);
	}

	public void showInitDialog() {
		if (dialog != null) {
			this.isShowStatus = true;
			dialog.show();
		}
	}

	public void hideInitDialog() {
		if (dialog != null)
			dialog.hide();
	}
	
	public void setCancelable(Boolean obj){
		dialog.setCancelable(obj);
	}
}
