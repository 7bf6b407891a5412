/*
 * Wraps a JCA MessageDigest from the provider named by SGKeyCode.SIGNGATE_PROVIDER_NAME. Both
 * constructors fix the algorithm and then create the digest. After that, update calls accumulate
 * data, and digest or doFinal return the hash.
 */
package com.sg.welleza.api.crypto;

import com.ellazo.crypto.config.CryptoConfig;
import com.sg.welleza.api.SGKeyCode;
import com.sg.welleza.api.exception.SGCryptoException;

import java.security.MessageDigest;

/**
 * 해쉬 API. 알고리즘을 지정하지 않으면 CryptoConfig의 MessageDigest 알고리즘(없으면 SHA1)을 쓴다.
 */
public class SGMessageDigest {

	protected String algorithm = "SHA1";
	private MessageDigest digest;

	public SGMessageDigest() throws SGCryptoException {
		if (CryptoConfig.getInstance() != null)
			algorithm = CryptoConfig.getInstance().getCryptoInfo().getMessageDigestAlg().getName();
		init();
	}

	public SGMessageDigest(String algorithm) throws SGCryptoException {
		this.algorithm = algorithm;
		init();
	}

	private void init() throws SGCryptoException {
		try {
			// Any lookup failure, including an unknown provider, becomes SGCryptoException with
			// the noSuchAlgorithm message id.
			digest = MessageDigest.getInstance(algorithm, SGKeyCode.SIGNGATE_PROVIDER_NAME);
		} catch (Exception e) {
			throw new SGCryptoException("sg.common.noSuchAlgorithm", e);
		}
	}

	public void update(byte[] data) {
		digest.update(data);
	}

	public void update(byte[] data, int offset, int length) {
		digest.update(data, offset, length);
	}

	public byte[] digest() {
		return digest.digest();
	}

	/**
	 * Adds data and finishes the digest.
	 */
	public byte[] digest(byte[] data) {
		return digest.digest(data);
	}

	/**
	 * Identical to digest(). The JCA call resets the state, so the object is ready for a new hash
	 * afterwards.
	 */
	public byte[] doFinal() {
		return digest.digest();
	}

	public void reset() {
		digest.reset();
	}
}
