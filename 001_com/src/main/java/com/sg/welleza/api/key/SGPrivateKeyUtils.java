/*
 * Static helpers over encrypted private key bytes. changePassword and mergeRandom decode the key
 * with the default NPKI factory, rebuild it with SGPrivateKeyGenerator and return the new
 * encoding. getPrivateKey returns a JCA PrivateKey: RAW keys are unwrapped directly, and other
 * keys have their encoded bytes converted from PEM to DER when needed, then decrypted with the
 * key's own password through PKCS8Util.
 */
package com.sg.welleza.api.key;

import com.ellazo.security.provider.PKCS8Util;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.impl.RAWPrivateKey;
import com.sg.welleza.api.util.SGUtil;

import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

public class SGPrivateKeyUtils {

	
    public static byte[] changePassword(byte[] oldPrivateKey, String oldPassWord, String newPassWord) 
		throws SGCryptoException {

		// The old password must decrypt the key; the decoded key must be an NPKIPrivateKey, or the
		// generator constructor throws IllegalArgumentException.
		SGPrivateKey priv = SGKeyFactory.getInstance().generatePrivate(oldPrivateKey, oldPassWord);

		SGPrivateKeyGenerator gen = new SGPrivateKeyGenerator(priv);
		SGPrivateKey newPriv = gen.generate(newPassWord);
		
		return newPriv.getEncoded();
    }

    public static byte[] mergeRandom(byte[] oldPrivateKey, String passWord, byte[] rand) throws SGCryptoException {
		
		SGPrivateKey priv = SGKeyFactory.getInstance().generatePrivate(oldPrivateKey, passWord);

		SGPrivateKeyGenerator gen = new SGPrivateKeyGenerator(priv);
		// The password stays the same; only the random bytes are replaced by rand.
		SGPrivateKey newPriv = gen.generate(passWord, rand);
		
		return newPriv.getEncoded();
	}
    
	public static PrivateKey getPrivateKey(SGPrivateKey privateKey, String cryptoType) throws SGCryptoException {
		
		// Upper-casing lets "raw" match too; the cast expects every RAW-typed key to be a
		// RAWPrivateKey.
		if (privateKey.getKeyType().toUpperCase().equals(SGPrivateKey.RAW_TYPE)) {
			return ((RAWPrivateKey)privateKey).getPrivateKey();
		}
		
		byte[] derEncKeyBytes = null;
		byte[] encKeyBytes = privateKey.getEncoded();
		String password = privateKey.getPassword();
		
		// DER bytes are used as-is; anything else is treated as PEM and converted first.
		if (SGUtil.isDerKey(encKeyBytes)) {
			derEncKeyBytes = encKeyBytes;
		} else {
			derEncKeyBytes = SGUtil.pemToDerKey(encKeyBytes);
		}

		
		try {
			PKCS8Util pkcs8 = new PKCS8Util(derEncKeyBytes);
			pkcs8.decrypt(password);
			return pkcs8.getPrivateKey();
		} catch (InvalidKeySpecException e) {
			// An invalid key spec gets its own message key; every other failure, such as a wrong
			// password, is wrapped unchanged.
			throw new SGCryptoException("sg.common.invalidKeySpec", e);
		} catch (Exception e) {
			throw new SGCryptoException(e);
		}
	}

}
