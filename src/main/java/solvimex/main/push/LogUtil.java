package solvimex.main.push;

/**
 * Utility methods for debug logging.
 */
public class LogUtil {

	/**
	 * Creates the tag used with Log.
	 */
	public static String makeLogTag(Class cls) {
		// Prefixes the simple class name, so LogUtil.class gives "Androidpn_LogUtil".
		return "Androidpn_" + cls.getSimpleName();
	}

}
