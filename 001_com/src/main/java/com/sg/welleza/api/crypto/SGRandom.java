/*
 * Fills a new byte array of the requested length from one SecureRandom shared by all callers; a
 * length of 0 returns an empty array.
 */
package com.sg.welleza.api.crypto;

import java.security.SecureRandom;

/**
 * 난수 생성 API
 */
public class SGRandom {

	private static SecureRandom random = new SecureRandom();

	public static byte[] generateRandom(int length) {
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}
}
