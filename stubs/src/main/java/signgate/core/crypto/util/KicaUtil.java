/* Stand-in for the outside library's KicaUtil: hex text of bytes. */
package signgate.core.crypto.util;

public class KicaUtil {

	/** Two lower-case hex digits per byte, nothing between them. */
	public static String toHexString(byte[] data) {
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			sb.append(Character.forDigit((data[i] >> 4) & 0x0f, 16));
			sb.append(Character.forDigit(data[i] & 0x0f, 16));
		}
		return sb.toString();
	}
}
