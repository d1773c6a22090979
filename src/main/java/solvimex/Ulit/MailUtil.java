package solvimex.Ulit;

public class MailUtil {
	/**
	 * 获取发件人用户名.
	 * 
	 * @param str
	 * @return
	 */
	public static String getSenderVar(String str) {
		// The method returns the text before the first "@", so "user@host" gives "user". Without
		// "@", or with it first, the input is returned unchanged.
		int ss = str.indexOf("@");
		if (ss > 0) {
			char[] charr = str.toCharArray();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ss; i++) {
				sb.append(charr[i]);
			}
			String param = sb.toString();
			str = param; 
			return str;
		} else {
			return str;
		}
	}
}
