package solvimex.http;

/**
 * Hexadecimal text (two digits per byte, either case) as sent for attachment content.
 */
public class Hex {

	// "EFBBBF41" -> {0xEF, 0xBB, 0xBF, 0x41}；长度为奇数或含非十六进制字符时抛 IllegalArgumentException
	public static byte[] Decode(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + hex.length());
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a hex digit at " + (2 * i));
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
