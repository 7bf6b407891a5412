/*
 * Converts between HSMPrivateKeySpec and HSMPrivateKey by copying key usage, alias, password and
 * module configuration in each direction; any other spec or key type raises SGCryptoException.
 */
package com.sg.welleza.api.key.impl;

import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.KeyFactorySPI;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.spec.HSMPrivateKeySpec;

import java.security.Key;
import java.security.spec.KeySpec;

public class HSMKeyFactory implements KeyFactorySPI {

	public HSMKeyFactory() {
	}

	public SGPrivateKey engineGeneratePrivate(KeySpec keySpec) throws SGCryptoException {
		if (keySpec instanceof HSMPrivateKeySpec) {
			HSMPrivateKeySpec ks = (HSMPrivateKeySpec)keySpec;
			// The four-argument constructor is used, so keys made here report getIsEncPassword as
			// false.
			return new HSMPrivateKey(ks.getKeyUsage(), ks.getAlias(), ks.getPassword(), ks.getModuleConfig());
		} else {
			throw new SGCryptoException("KeySpec is invalided: " + keySpec.toString());
		}
	}

	/**
	 * The requested spec class is ignored; the result is always an HSMPrivateKeySpec.
	 */
	public KeySpec engineGetKeySpec(Key key, Class keySpec) throws SGCryptoException {
		if (key instanceof HSMPrivateKey) {
			HSMPrivateKey priv = (HSMPrivateKey)key;
			return new HSMPrivateKeySpec(priv.getUseType(), priv.getAlias(), priv.getPassword(), priv.getModuleConfig());
		} else {
			throw new SGCryptoException("not PrivateKeyImpl: " + key.toString());
		}
	}

}
