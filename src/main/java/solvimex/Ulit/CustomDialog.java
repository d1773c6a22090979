/*
 * Preset alert builder with the given title, message and a neutral cancel button that only closes
 * the dialog.
 */
package solvimex.Ulit;

import android.app.AlertDialog;
import android.content.Context;

public class CustomDialog extends AlertDialog.Builder {

	public CustomDialog(Context arg0, String title, String message) {
		super(arg0);
        setTitle(title);
		setMessage(message);
        setNeutralButton("取消", null);
        create();
	}

}
