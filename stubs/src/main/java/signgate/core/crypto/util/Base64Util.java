/* Stand-in for the outside library's Base64Util: Base64 text through java.util.Base64. */
package signgate.core.crypto.util;

public class Base64Util {

	/** Base64 text broken into lines of 64 characters. */
	public static String encode(byte[] data) {
		return encode(data, true);
	}

	/** Base64 text; lineBreak breaks it into lines of 64 characters, otherwise one line. */
	public static String encode(byte[] data, boolean lineBreak) {
		if (lineBreak)
			return java.util.Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(data);
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
