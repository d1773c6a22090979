/*
 * Dialog whose themed constructor turns its window into a centred 184 by 184 box at half opacity.
 * The one-argument constructor leaves the window attributes as the theme gives them.
 */
package solvimex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class EcDialog extends Dialog {
    
    private Context context;

    public EcDialog(Context context) {
        super(context);
        
    }
    public EcDialog(Context context, int theme) {
        super(context, theme);
        Window win = getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.CENTER;
        lp.width=184;
        lp.height=184;
        // This alpha applies to the whole window, content included.
        lp.alpha = 0.5f;
        win.setAttributes(lp);
        this.context = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
