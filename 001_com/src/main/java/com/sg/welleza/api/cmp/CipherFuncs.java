package com.sg.welleza.api.cmp;

import com.sg.welleza.api.crypto.SGRsaCipher;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ciphers of CMP's encrypted values: the session key wrapped with RSA, the value under the
 * session key with DES in OFB mode. A session key is 16 bytes: the DES key, then the IV.
 */
public class CipherFuncs {

	public static byte[] encryptRSA(SGCertificate cert, byte[] data) throws SGCryptoException {
		SGRsaCipher cipher = new SGRsaCipher();
		cipher.init(cert);
		return cipher.doFinal(data);
	}

	public static byte[] decryptRSA(SGPrivateKey key, byte[] data) throws SGCryptoException {
		SGRsaCipher cipher = new SGRsaCipher();
		cipher.init(key);
		return cipher.doFinal(data);
	}

	public static byte[] encryptDES_OFB(byte[] sessionKey, byte[] data) throws SGCryptoException {
		return des(Cipher.ENCRYPT_MODE, sessionKey, data);
	}

	public static byte[] decryptDES_OFB(byte[] sessionKey, byte[] data) throws SGCryptoException {
		return des(Cipher.DECRYPT_MODE, sessionKey, data);
	}

	private static byte[] des(int mode, byte[] sessionKey, byte[] data) throws SGCryptoException {
		try {
			Cipher cipher = Cipher.getInstance("DES/OFB/NoPadding");
			cipher.init(mode, new SecretKeySpec(sessionKey, 0, 8, "DES"), new IvParameterSpec(sessionKey, 8, 8));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new SGCryptoException(e);
		}
	}
}
