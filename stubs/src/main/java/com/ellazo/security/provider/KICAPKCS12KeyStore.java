/*
 * Stand-in for the outside library: the "PKCS12-3DES-40RC2" KeyStore of the "KICA" provider
 * (keys under 3DES, certificates under 40-bit RC2), handing on to BouncyCastle's; RSA private keys
 * come back as KICARSAPrivateCrtKey, whose encoding carries the bag attributes.
 */
package com.ellazo.security.provider;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.interfaces.RSAPrivateCrtKey;

import org.bouncycastle.jcajce.provider.keystore.pkcs12.PKCS12KeyStoreSpi;

public class KICAPKCS12KeyStore extends PKCS12KeyStoreSpi.BCPKCS12KeyStore {

	public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
		Key key = super.engineGetKey(alias, password);
		if (key instanceof RSAPrivateCrtKey && !(key instanceof KICARSAPrivateCrtKey)) {
			return new KICARSAPrivateCrtKey((RSAPrivateCrtKey)key);
		}
		return key;
	}
}
