package solvimex.main.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import solvimex.main.Constants;

/**
 * Keep-alive watchdog, registered by MoaApplication for ACTION_TIME_TICK (once a minute): starts
 * the push service again when it should run (ServiceManager has set it up after a login) and is
 * not running (it was killed, or stopped itself after losing its connection).
 */
public class KillServiceReceiver extends BroadcastReceiver {

	private static final String LOGTAG = LogUtil.makeLogTag(KillServiceReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		if (sharedPrefs.contains(Constants.API_KEY) && !NotificationService.isRunning()) {
			try {
				context.startService(NotificationService.getIntent(context));
			} catch (IllegalStateException e) {
				// the system refuses to start a service while the app is in the background
				Log.w(LOGTAG, "push service not restarted: " + e);
			}
		}
	}
}
