/*
 * Holds shared static configuration: default push-server host, port and key, preference file names
 * and key strings, notification intent actions, and servlet URL parts. Every field is a
 * compile-time constant except APP_PATH, which is assigned at runtime.
 */
package solvimex.main;

public class Constants {

	/**
	 * Starts empty; ChooseSystemActivity sets it to the sysid of the system the user picks.
	 */
	public static String APP_PATH = "";
	
	public static final String INTIAL_XMPP_HOST = "203.0.113.10";

	public static final String INTIAL_XMPP_PORT = "5000";

	public static final String INTIAL_API_KEY = "1234567890";

	public static final String CONFIG_FILE_NAME = "phone_version.xml";

	public static final String SHARED_PREFERENCE_NAME = "client_preferences";

	/**
	 * Each of these key constants has a value equal to its own name.
	 */
	public static final String XMPP_HOST = "XMPP_HOST";

	public static final String XMPP_PORT = "XMPP_PORT";

	public static final String XMPP_USERNAME = "XMPP_USERNAME";

	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";

	public static final String API_KEY = "API_KEY";

	public static final String DEVICE_ID = "DEVICE_ID";

	public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";

	public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";

	public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";

	public static final String FILENAME_MIDDLE = "_Moa";

	// Constants used by the Notification
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

	public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";

	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";

	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";

	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";

	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

	/**
	 * Action strings for notification intents; they must match exactly wherever they are sent and
	 * received.
	 */
	public static final String ACTION_SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";

	public static final String ACTION_NOTIFICATION_CLICKED = "org.androidpn.client.NOTIFICATION_CLICKED";

	public static final String ACTION_NOTIFICATION_CLEARED = "org.androidpn.client.NOTIFICATION_CLEARED";

	// Constants used by the Settings panel
	public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";

	public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";

	public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";

	public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";

	public static final String UPDATE_SERVER = "http://server.example/";

	/**
	 * A relative servlet query carrying the action and the mobile-type parameters.
	 */
	public static final String SERVER_PATH = "servlet/OaService.servlet?Action=SolvimexGetAPP&mobiletype=android";

	public static final String VERSION = "VERSION";
	
	public static final String WHOUSE="solvimex";
	
	/**
	 * Ends in "Action=", so the action name is appended to it; HOST below is the fallback
	 * ChooseSystemActivity uses when "UserInfo" has no host.
	 */
	public static final String ServiceUrl="/servlet/OaService.servlet?Action=";
	
	//HOST
	public static final String HOST="http://server.example/";
}
