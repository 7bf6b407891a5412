/*
 * Provides the crypto helpers that the key factories inherit: RSA encryption with a certificate,
 * RSA decryption with a private key, SHA-1 digests, and block encryption that prefixes the SHA-1
 * of the plaintext before encrypting and checks it after decrypting. Library exceptions from the
 * RSA helpers are rethrown as IllegalArgumentException, while the block helpers let
 * SGCryptoException through.
 */
package com.ellazo.km;

import com.sg.welleza.api.crypto.SGBlockCipher;
import com.sg.welleza.api.crypto.SGRsaCipher;
import com.sg.welleza.api.crypto.SGSecretKey;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGPrivateKey;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import signgate.core.javax.crypto.MessageDigest;

/*
 * message = hash(data) + data
 * 
 */
class CipherFunctions {
	protected byte[] decryptRSA(SGPrivateKey key, byte[] enc) {
		try {
			SGRsaCipher cipher = new SGRsaCipher();
			cipher.init(key);
			return cipher.doFinal(enc);
		} catch (SGCryptoException e) {
			throw new IllegalArgumentException("NoSuchAlgorithmException: " + e.getMessage());
		}
	}

	protected byte[] encryptRSA(SGCertificate cert, byte[] plain) {
		try {
			SGRsaCipher cipher = new SGRsaCipher();
			cipher.init(cert);
			return cipher.doFinal(plain);
		} catch (SGCryptoException e) {
			throw new IllegalArgumentException("NoSuchAlgorithmException: " + e.getMessage());
		}
	}

	/**
	 * Parses the certificate bytes with SGCertificateFactory, then encrypts through the
	 * SGCertificate overload.
	 */
	protected byte[] encryptRSA(byte[] certificate, byte[] plain) {
		try {
			SGCertificateFactory certFact = SGCertificateFactory.getInstance();
			SGCertificate cert = certFact.generateCertificate(certificate);
			return encryptRSA(cert, plain);
		} catch (SGCryptoException e) {
			throw new IllegalArgumentException("CertificateException: " + e.getMessage());
		}
	}

	protected byte[] getSHA1Digest(byte[] data) {
		try {
			// A missing SHA1 algorithm or provider is rethrown as IllegalStateException.
			MessageDigest md = MessageDigest.getInstance("SHA1", "SignGATE_advance");
			md.update(data);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("NoSuchAlgorithmException: " + e.getMessage());
		} catch (NoSuchProviderException e) {
			throw new IllegalStateException("IllegalStateException: " + e.getMessage());
		}
	}

	protected byte[] encrypt(SGSecretKey keyData, byte[] plain) throws SGCryptoException {
		SGBlockCipher cipher = new SGBlockCipher();
		cipher.init(SGBlockCipher.ENCRYPT_MODE, keyData);
		return encrypt(cipher, plain);
	}

	/**
	 * The cipher must already be initialised in encrypt mode. A 5-byte plaintext becomes a 25-byte
	 * message, the 20-byte digest first, before padding and encryption.
	 */
	protected byte[] encrypt(SGBlockCipher cipher, byte[] plain) throws SGCryptoException {
			byte[] digest = getSHA1Digest(plain);
			byte[] message = new byte[digest.length + plain.length];
			System.arraycopy(digest, 0, message, 0, digest.length);
			System.arraycopy(plain, 0, message, digest.length, plain.length);
			return cipher.doFinal(message);
	}

	protected byte[] decrypt(SGSecretKey keyData, byte[] cipherText) throws SGCryptoException {
		SGBlockCipher cipher = new SGBlockCipher();
		cipher.init(SGBlockCipher.DECRYPT_MODE, keyData);
		return decrypt(cipher, cipherText);
	}

	/**
	 * Expects a cipher initialised in decrypt mode; the first 20 bytes of the decrypted output,
	 * the SHA-1 length, are split off as the stored digest.
	 */
	protected byte[] decrypt(SGBlockCipher cipher, byte[] cipherText) throws SGCryptoException {
			byte[] plain = cipher.doFinal(cipherText);
			byte[] digest = new byte[20];
			// A decrypted result shorter than 20 bytes gives a negative size here and throws
			// NegativeArraySizeException.
			byte[] message = new byte[plain.length - digest.length];
			System.arraycopy(plain, 0, digest, 0, digest.length);
			
			System.arraycopy(plain, digest.length, message, 0, message.length);
			// Recomputing the digest over the remaining bytes detects a wrong key or altered
			// ciphertext; on a mismatch nothing is returned.
			if(!Arrays.equals(digest,getSHA1Digest(message)))
				throw new SGCryptoException("Decryption Failure: hash is not matched!");
			
			return message;
	}
}
