/*
 * Static pass-throughs to the common Base64 utility. The two-argument encode forwards the
 * lineBreak flag, and the other overloads rely on the utility's defaults.
 */
package com.sg.welleza.api.crypto;

import com.sg.welleza.common.util.Base64;

/**
 * Base64 인코딩/디코딩 API
 */
public class SGBase64 {

	public static String encode(byte[] data) {
		return Base64.encode(data);
	}

	public static String encode(byte[] data, boolean lineBreak) {
		return Base64.encode(data, lineBreak);
	}

	public static byte[] decode(String data) {
		return Base64.decode(data);
	}
}
