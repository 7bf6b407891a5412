package com.sg.welleza.api.util;

/**
 * 배열 비교 유틸리티
 */
public class Arrays {

	/**
	 * True when both are null, or both hold the same bytes.
	 */
	public static boolean areEqual(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}
}
