/*
 * Wraps a JCA Mac from the provider named by SGKeyCode.SIGNGATE_PROVIDER_NAME. The constructor
 * resolves the algorithm name, init keys the Mac, and then update and doFinal compute the MAC.
 */
package com.sg.welleza.api.crypto;

import com.sg.welleza.api.SGKeyCode;
import com.sg.welleza.api.exception.SGCryptoException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC API. 알고리즘은 "HMAC/SHA1" 형식(또는 JCE 이름 "HmacSHA1")으로 준다.
 */
public class SGHMac {

	protected String algorithm;
	private Mac mac;

	public SGHMac(String algorithm) throws SGCryptoException {
		this.algorithm = algorithm;
		// A "HMAC/" prefix in any case is replaced by "Hmac", so "HMAC/SHA1" becomes "HmacSHA1".
		// "HmacSHA1" itself does not start with "HMAC/" after upper-casing and passes through
		// unchanged.
		String name = algorithm.toUpperCase().startsWith("HMAC/") ? "Hmac" + algorithm.substring(5) : algorithm;
		try {
			mac = Mac.getInstance(name, SGKeyCode.SIGNGATE_PROVIDER_NAME);
		} catch (Exception e) {
			throw new SGCryptoException("sg.common.noSuchAlgorithm", e);
		}
	}

	public void init(SGSecretKey key) throws SGCryptoException {
		try {
			// The key spec takes the Mac's own algorithm name. The IV held in SGSecretKey is not
			// used.
			mac.init(new SecretKeySpec(key.getKey(), mac.getAlgorithm()));
		} catch (Exception e) {
			throw new SGCryptoException("sg.common.invalidKey", e);
		}
	}

	public void update(byte[] data) {
		mac.update(data);
	}

	/**
	 * JCA doFinal also resets the Mac, so it can compute another MAC with the same key without a
	 * new init.
	 */
	public byte[] doFinal() {
		return mac.doFinal();
	}
}
