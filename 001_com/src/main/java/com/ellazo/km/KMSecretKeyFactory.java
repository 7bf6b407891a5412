/*
 * Abstract entry point for secret-key operations. getInstance lazily builds a single
 * DefaultSecretKeyFactory, and subclasses inherit the wrap and encrypt helpers from
 * CipherFunctions. The abstract methods cover unwrapping with a stored private key, wrapping under
 * a certificate, and generating keys either at random or from key-derivation input.
 */
package com.ellazo.km;

import com.ellazo.logging.Logger;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;

public abstract class KMSecretKeyFactory extends CipherFunctions {
	public static Logger log = Logger.getLogger(KMSecretKeyFactory.class);
	private static KMSecretKeyFactory instance = null;

	public static synchronized KMSecretKeyFactory getInstance() {
		if(instance == null) {
			instance = new DefaultSecretKeyFactory();
		}
		return instance;
	}

	/**
	 * The name is ignored; every call returns the same shared instance.
	 */
	public static KMSecretKeyFactory getInstance(String name) {
		return getInstance();
	}

	/**
	 * KeyStore.getInstance() is called once each time a factory is constructed.
	 */
	KeyStore store = KeyStore.getInstance();

	protected KMSecretKeyFactory() {
		
	}
	
	/**
	 * Plain holder of key-derivation input. The constructor sets every field except algorithm,
	 * which stays null until setAlgorithm is called, and it overwrites the length defaults of 16.
	 */
	static public class KDFParameters {
		byte[] preMasterSecret;
		byte[] r1;
		byte[] r2;
		String algorithm;
		int keyLength = 16;
		int ivLength = 16;

		public KDFParameters(byte[] pms, byte[] r1, byte[] r2, int keyLength, int ivLength) {
			this.preMasterSecret = pms;
			this.r1 = r1;
			this.r2 = r2;
			this.keyLength = keyLength;
			this.ivLength = ivLength;
		}

		public byte[] getPreMasterSecret() {
			return preMasterSecret;
		}

		public void setPreMasterSecret(byte[] preMasterSecret) {
			this.preMasterSecret = preMasterSecret;
		}

		public byte[] getR1() {
			return r1;
		}

		public void setR1(byte[] r1) {
			this.r1 = r1;
		}

		public byte[] getR2() {
			return r2;
		}

		public void setR2(byte[] r2) {
			this.r2 = r2;
		}

		public String getAlgorithm() {
			return algorithm;
		}

		public void setAlgorithm(String algorithm) {
			this.algorithm = algorithm;
		}

		public int getKeyLength() {
			return keyLength;
		}

		public void setKeyLength(int keyLength) {
			this.keyLength = keyLength;
		}

		public int getIvLength() {
			return ivLength;
		}

		public void setIvLength(int ivLength) {
			this.ivLength = ivLength;
		}

	}

	public abstract KMSecretKey unwrapSecretKey(byte[] wrappedKey, String alias);

	public abstract KMSecretKey unwrapSecretKey(byte[] kem);

	public abstract byte[] wrapSecretKey(SGCertificate cert, KMSecretKey key);
	
	public abstract KMSecretKey generateSecretKey();
	public abstract KMSecretKey generateSecretKey(int length);
	public abstract KMSecretKey generateSecretKey(byte[] preMasterSecret, byte[] nonce, int length) throws SGCryptoException;
	/**
	 * DefaultSecretKeyFactory rejects this overload with IllegalStateException.
	 */
	public abstract KMSecretKey generateSecretKey(KDFParameters param) throws SGCryptoException;

}
