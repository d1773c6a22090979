/*
 * An Activity with no behavior of its own beyond the defaults.
 */
package solvimex.main;

import android.app.Activity;

public class IndexActivity extends Activity {
}
