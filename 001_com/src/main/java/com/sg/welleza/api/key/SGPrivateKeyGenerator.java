/*
 * Re-wraps a decoded JCA private key as a new NPKIPrivateKey under a new password and optional
 * random bytes. SGPrivateKeyUtils uses this to re-encode keys.
 */
package com.sg.welleza.api.key;

import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.impl.NPKIPrivateKey;

import java.security.PrivateKey;

public class SGPrivateKeyGenerator {

	private PrivateKey privateKey;

	private byte[] random;

	public SGPrivateKeyGenerator(PrivateKey key) {
		this.privateKey = key;
	}
	
	public SGPrivateKeyGenerator(SGPrivateKey priv) throws SGCryptoException {
		// Only NPKIPrivateKey is accepted; any other type throws IllegalArgumentException rather
		// than the declared SGCryptoException.
		if (priv instanceof NPKIPrivateKey) {
			this.privateKey = ((NPKIPrivateKey)priv).getPrivateKey();
			this.random = priv.getRandom();
		} else {
			throw new IllegalArgumentException("not supported private key type");
		}
	}

	public SGPrivateKey generate(String newPassword, byte[] newRandom) {
		return new NPKIPrivateKey(privateKey, newPassword, newRandom);
	}

	public SGPrivateKey generate(String newPassword){
		// Passes null as the random bytes instead of the value taken from the source key.
		return new NPKIPrivateKey(privateKey, newPassword, null);
	}
}
