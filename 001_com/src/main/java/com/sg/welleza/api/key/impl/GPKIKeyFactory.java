/*
 * Turns key specs into GPKI private keys and back: both spec kinds accepted by
 * engineGeneratePrivate end in a GPKIPrivateKey built from key bytes, key usage and password, and
 * engineGetKeySpec reverses this only for a GPKIPrivateKey.
 */
package com.sg.welleza.api.key.impl;

import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.KeyFactorySPI;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.spec.GPKIPrivateKeySpec;
import com.sg.welleza.api.key.spec.PrivateKeySpec;

import java.security.Key;
import java.security.spec.KeySpec;

public class GPKIKeyFactory implements KeyFactorySPI {

	public GPKIKeyFactory() {
	}

	public SGPrivateKey engineGeneratePrivate(KeySpec keySpec) throws SGCryptoException {
		// PrivateKeySpec is tested first, so any instance of it takes the overload below.
		if (keySpec instanceof PrivateKeySpec) {
			return engineGeneratePrivate((PrivateKeySpec)keySpec);
		} else if (keySpec instanceof GPKIPrivateKeySpec) {
			GPKIPrivateKeySpec ks = (GPKIPrivateKeySpec)keySpec;
			return new GPKIPrivateKey(ks.getKeyBytes(), ks.getKeyUsage(), ks.getPassword());
		} else {
			throw new SGCryptoException("KeySpec is invalided: " + keySpec.toString());
		}
	}

	/**
	 * The requested spec class is not consulted; the result is always a GPKIPrivateKeySpec.
	 */
	public KeySpec engineGetKeySpec(Key key, Class keySpec) throws SGCryptoException {
		if (key instanceof GPKIPrivateKey) {
			GPKIPrivateKey priv = (GPKIPrivateKey)key;
			return new GPKIPrivateKeySpec(priv.getUseType(), priv.getEncoded(), priv.getPassword());
		} else {
			throw new SGCryptoException("not PrivateKeyImpl: " + key.toString());
		}
	}
	
	public SGPrivateKey engineGeneratePrivate(PrivateKeySpec keySpec) throws SGCryptoException {
		return new GPKIPrivateKey(keySpec.getKeyBytes(), keySpec.getKeyUsage(), keySpec.getPassword());
	}

}
