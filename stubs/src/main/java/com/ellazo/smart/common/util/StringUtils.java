/*
 * Stand-in for the maker's utility library (smart common util): string forms of bytes.
 */
package com.ellazo.smart.common.util;

public class StringUtils {
	/** Each byte as its ASCII character when printable, else as [hex]. */
	public static String bin2printstr(byte[] data) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if (data[i] >= 0x20 && data[i] < 0x7F)
				buffer.append((char) data[i]);
			else
				buffer.append('[').append(Integer.toHexString(data[i] & 0xFF)).append(']');
		}
		return buffer.toString();
	}
}
