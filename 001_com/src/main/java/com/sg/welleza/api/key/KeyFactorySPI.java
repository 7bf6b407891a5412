package com.sg.welleza.api.key;

import com.sg.welleza.api.exception.SGCryptoException;

import java.security.Key;
import java.security.spec.KeySpec;

/**
 * Private key decoding behind SGKeyFactory, one implementation per key type.
 */
public interface KeyFactorySPI {

	SGPrivateKey engineGeneratePrivate(KeySpec keySpec) throws SGCryptoException;

	KeySpec engineGetKeySpec(Key key, Class keySpec) throws SGCryptoException;
}
