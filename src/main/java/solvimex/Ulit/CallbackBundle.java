/*
 * Single-method callback that delivers a Bundle to whoever implements it.
 */
package solvimex.Ulit;

import android.os.Bundle;

public interface CallbackBundle {
	public abstract void callback(Bundle bundle);
}
