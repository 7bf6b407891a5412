/*
 * Stand-in for the outside library: the RSA KeyFactory of the "KICA" provider, handing on to
 * BouncyCastle's; its private CRT keys are KICARSAPrivateCrtKey (they carry PKCS#12 bag attributes).
 */
package com.ellazo.security.provider;

import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyFactorySpi;

public class KICARSAKeyFactory extends KeyFactorySpi {

	protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
		PrivateKey key = super.engineGeneratePrivate(spec);
		return key instanceof RSAPrivateCrtKey ? new KICARSAPrivateCrtKey((RSAPrivateCrtKey)key) : key;
	}
}
