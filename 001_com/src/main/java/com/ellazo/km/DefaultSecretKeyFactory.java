/*
 * Implements the secret-key factory on top of KeyStore, with keys moving between the KM types and
 * the library types through store.transform. Unwrapping RSA-decrypts with the KM_CERT private key,
 * and wrapping RSA-encrypts the encoded key under a certificate. Key generation either asks
 * SGSecretKeyFactory for a random key or derives one from a pre-master secret and a nonce by
 * repeated hashing.
 */
package com.ellazo.km;

import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.crypto.SGMessageDigest;
import com.sg.welleza.api.crypto.SGSecretKey;
import com.sg.welleza.api.crypto.SGSecretKeyFactory;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;

/**
 * KMSecretKeyFactory의 기본 구현 클래스
 */
class DefaultSecretKeyFactory extends KMSecretKeyFactory {
	public static Logger log = LoggerFactory.getInstance().getLogger(DefaultSecretKeyFactory.class);
	KeyStore store = KeyStore.getInstance();

	public DefaultSecretKeyFactory() {
	}

	@Override
	public KMSecretKey unwrapSecretKey(byte[] wrappedKey, String alias) {
		// Looks up the KM_CERT private key for this alias; the overload below calls
		// store.getPrivateKey without an alias.
		KMPrivateKey kmKey = this.store.getPrivateKey(alias, KMKeyFactory.KM_CERT);
		SGPrivateKey key = this.store.transform(kmKey);
		byte[] encodedKey = decryptRSA(key, wrappedKey);
		SGSecretKey secretKey = SGSecretKeyFactory.getInstance().translate(encodedKey);
		return this.store.transform(secretKey);
	}
	
	@Override
	public KMSecretKey unwrapSecretKey(byte[] wrappedKey) {
		KMPrivateKey kmKey = this.store.getPrivateKey(KMKeyFactory.KM_CERT);
		SGPrivateKey key = this.store.transform(kmKey);
		byte[] encodedKey = decryptRSA(key, wrappedKey);
		SGSecretKey secretKey = SGSecretKeyFactory.getInstance().translate(encodedKey);
		return this.store.transform(secretKey);
	}

	@Override
	public byte[] wrapSecretKey(SGCertificate cert, KMSecretKey key) {
		SGSecretKey secretKey = this.store.transform(key);
		return encryptRSA(cert, secretKey.getEncoded());
	}
	
	public byte[] wrapSecretKey(byte[] certificate, KMSecretKey key) {
		SGSecretKey secretKey = this.store.transform(key);
		return encryptRSA(certificate, secretKey.getEncoded());
	}
	

	@Override
	public KMSecretKey generateSecretKey() {
		SGSecretKeyFactory factory = SGSecretKeyFactory.getInstance();
		// Both random overloads pass 16 as the second argument; only the first argument varies.
		SGSecretKey key = factory.generate(16,16);
		return this.store.transform(key);
	}

	@Override
	public KMSecretKey generateSecretKey(int length) {
		SGSecretKeyFactory factory = SGSecretKeyFactory.getInstance();
		SGSecretKey key = factory.generate(length,16);
		return this.store.transform(key);
	}

	@Override
	public KMSecretKey generateSecretKey(byte[] preMasterSecret, byte[] nonce, int length) throws SGCryptoException {
		// Hashes preMasterSecret and then nonce once, and re-hashes the result 1023 more times,
		// 1024 digests in all. The first 16 bytes start a buffer of 16 + length bytes, and bytes
		// 16..19 seed further digests that fill the rest, so the digest must be at least 20 bytes
		// long.
		try {
			SGMessageDigest digester = new SGMessageDigest();
			digester.update(preMasterSecret);
			digester.update(nonce);
			byte[] hash = digester.digest();
			digester.reset();
			for (int i = 0; i < 1024-1; i++) {
				byte[] temp = digester.digest(hash);
				digester.reset();
				hash = temp;
			}
	
	//		세션키 +후속뽑기용
			byte[] key = new byte[16 + length];
			int keyindex = 0;
	
	//		세션키 			: 16
			System.arraycopy(hash, 0, key, keyindex, 16);
			keyindex += 16;
	// 		후속뽑기용 	: 4
			byte[] keychain = new byte[4];
			System.arraycopy(hash, 16, keychain, 0, keychain.length);
			hash = digester.digest(keychain);
			digester.reset();
	
			// For length 24 (a 40-byte buffer), 8 bytes come from the second digest, and its bytes
			// 8..19 are hashed to fill bytes 24..39. For length 32 (a 48-byte buffer), 16 bytes
			// come from the second digest, and its bytes 16..19 are hashed to fill bytes 32..47.
			// Any other length rehashes the same 4-byte chain into bytes 16..31. Lengths under 16
			// overflow the buffer and surface as SGCryptoException.
			if (length == 24) {
				System.arraycopy(hash, 0, key, keyindex, 8);
				keyindex += 8;
				keychain = new byte[12];
				System.arraycopy(hash, 8, keychain, 0, keychain.length);
			}
			else if (length == 32) {
				System.arraycopy(hash, 0, key, keyindex, 16);
				keyindex += 16;
				System.arraycopy(hash, 16, keychain, 0, keychain.length);
			}
			hash = digester.digest(keychain);
			digester.reset();
			System.arraycopy(hash, 0, key, keyindex, 16);
	
			SGSecretKeyFactory factory = SGSecretKeyFactory.getInstance();
	
			SGSecretKey seckey = factory.generate(key, 0, length);
			return this.store.transform(seckey);
		} 
		catch (Exception e) {
			throw new SGCryptoException(e);
		}
	}

	@Override
	public KMSecretKey generateSecretKey(KDFParameters param) throws SGCryptoException {
		throw new IllegalStateException("not supported!!");
	}
	
}
