/*
 * Stand-in for the maker's utility library (smart common util): byte conversions.
 */
package com.ellazo.smart.common.util;

public class ByteUtils {
	/** The 4-byte big-endian int at offset. */
	public static int bytesToInt(byte[] data, int offset) {
		return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8)
				| (data[offset + 3] & 0xFF);
	}
}
