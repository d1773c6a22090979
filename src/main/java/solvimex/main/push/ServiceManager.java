package solvimex.main.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

import solvimex.emoa.main.R;
import solvimex.main.Constants;

/**
 * Sets up and starts the push service. The server address and api key come from res/raw/androidpn
 * (apiKey, xmppHost, xmppPort); an address already in "client_preferences" (saved by Settings)
 * takes precedence over the file. The result is stored in "client_preferences", where
 * NotificationService and Settings read it; the stored API_KEY also tells KillServiceReceiver
 * that the push service should be kept running.
 */
public final class ServiceManager {

	private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

	private Context context;

	private SharedPreferences sharedPrefs;

	public ServiceManager(Context context) {
		this.context = context;
		Properties props = new Properties();
		try {
			InputStream in = context.getResources().openRawResource(R.raw.androidpn);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "could not read res/raw/androidpn: " + e);
		}
		String apiKey = props.getProperty("apiKey", Constants.INTIAL_API_KEY);
		String xmppHost = props.getProperty("xmppHost", Constants.INTIAL_XMPP_HOST);
		int xmppPort = Integer.parseInt(props.getProperty("xmppPort", Constants.INTIAL_XMPP_PORT).trim());

		sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(Constants.API_KEY, apiKey);
		editor.putString(Constants.XMPP_HOST, sharedPrefs.getString(Constants.XMPP_HOST, xmppHost));
		editor.putInt(Constants.XMPP_PORT, sharedPrefs.getInt(Constants.XMPP_PORT, xmppPort));
		editor.commit();
	}

	/** The small icon of the push notifications. */
	public void setNotificationIcon(int iconId) {
		sharedPrefs.edit().putInt(Constants.NOTIFICATION_ICON, iconId).commit();
	}

	public void startService() {
		context.startService(NotificationService.getIntent(context));
	}
}
