/*
 * Wraps a symmetric block cipher engine behind a small encrypt and decrypt API. The algorithm name
 * comes from the constructor or, by default, from CryptoConfig. initBlockSize then picks a
 * JCE-backed engine, or falls back to a PBE one, and every later call is delegated to that SPI.
 * Callers must call init with a mode and a key before update or doFinal. The static encrypt and
 * decrypt helpers do all of these steps in one call with the default algorithm.
 */
package com.sg.welleza.api.crypto;

import com.ellazo.crypto.config.CryptoConfig;
import com.ellazo.km.KMSecretKey;
import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.crypto.impl.JCEBlockCipher;
import com.sg.welleza.api.crypto.impl.PbeBlockCipher;
import com.sg.welleza.api.exception.SGCryptoException;

public class SGBlockCipher {
	public static final int ENCRYPT_MODE = 1;
	public static final int DECRYPT_MODE = 2;

	private static Logger log = LoggerFactory.getInstance().getLogger(SGBlockCipher.class);

	/**
	 * Used only when CryptoConfig has no instance; otherwise the no-argument constructor replaces
	 * it with the configured encryption algorithm.
	 */
	protected String algorithm = "SEED/CBC/PKCS5";
	protected SPI cipher = null;
	protected int blockSize = 0;

	public SGBlockCipher() {
		if (CryptoConfig.getInstance() != null)
			algorithm = CryptoConfig.getInstance().getCryptoInfo()
					.getEncryptionAlg().getName();
		initBlockSize();
	}

	public SGBlockCipher(String alorithm) {
		this.algorithm = alorithm;
		initBlockSize();
	}

	/**
	 * Any exception while building the JCE engine, such as an unsupported algorithm name, switches
	 * to PbeBlockCipher with the same name. blockSize is then read from whichever engine was
	 * built.
	 */
	private void initBlockSize() {
		try {
			cipher = new JCEBlockCipher(algorithm);
		} catch (Exception e) {
			cipher = new PbeBlockCipher(algorithm);
		}
		blockSize = cipher.getBlockSize();
	}

	/**
	 * The mode is ENCRYPT_MODE (1) or DECRYPT_MODE (2) and is passed to the engine unchanged.
	 */
	public void init(int encrypt_decrypt, SGSecretKey symert_key)
			throws SGCryptoException {
		cipher.engineInit(encrypt_decrypt, symert_key);
	}

	public void init(int encrypt_decrypt, KMSecretKey symert_key)
			throws SGCryptoException {
	}

	public byte[] update(byte[] data) throws SGCryptoException {
		return update(data, 0, data.length);
	}

	/**
	 * Returns whatever output the engine produces for this range. With debug logging on, it logs
	 * the whole array's length, not the length argument.
	 */
	public byte[] update(byte[] data, int offset, int length)
			throws SGCryptoException {
		byte[] blockcipher_data = cipher.engineUpdate(data, offset, length);
		if (log.isDebugEnabled()) {
			log.debug("Data Length : " + data.length);
			log.debug("blockCipherData Length : " + blockcipher_data.length);
		}
		return blockcipher_data;
	}

	public byte[] doFinal(byte[] data) throws SGCryptoException {
		return doFinal(data, 0, data.length);
	}

	public byte[] doFinal(byte[] data, int offset, int length)
			throws SGCryptoException {
		return cipher.engineDoFinal(data, offset, length);
	}

	/**
	 * Finishes the current operation with no further input.
	 */
	public byte[] doFinal() throws SGCryptoException {
		return cipher.engineDoFinal();
	}

	/**
	 * Finishes the engine with a null input and discards any exception, so reset never throws.
	 */
	public void reset() {
		try {
			if (cipher != null)
				cipher.engineDoFinal(null);
		} catch (Exception e) {
		}
	}

	/**
	 * Asks the engine each time instead of returning the blockSize field cached at construction.
	 */
	public int getBlockSize() {
		return cipher.getBlockSize();
	}

	public int getOutputSize(int inputLen) {
		return cipher.getOutputSize(inputLen);
	}

	public byte[] getIV() {
		return cipher.getIV();
	}

	public String getAlgorithm() {
		return this.algorithm;
	}

	/**
	 * Builds a fresh cipher with the configured default algorithm and processes all the data in a
	 * single doFinal call. decrypt below follows the same steps in DECRYPT_MODE.
	 */
	public static byte[] encrypt(byte[] data, SGSecretKey symmetric_key)
			throws SGCryptoException {
		SGBlockCipher blockcipher = new SGBlockCipher();
		blockcipher.init(ENCRYPT_MODE, symmetric_key);
		return blockcipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data, SGSecretKey symmetric_key)
			throws SGCryptoException {
		SGBlockCipher blockcipher = new SGBlockCipher();
		blockcipher.init(DECRYPT_MODE, symmetric_key);
		return blockcipher.doFinal(data);
	}

	public interface SPI {
		void engineInit(int encrypt_decrypt, SGSecretKey symmetric_key)
				throws SGCryptoException;

		byte[] engineUpdate(byte[] input) throws SGCryptoException;

		byte[] engineUpdate(byte[] input, int offset, int length)
				throws SGCryptoException;

		byte[] engineDoFinal(byte[] input) throws SGCryptoException;

		byte[] engineDoFinal(byte[] input, int offset, int length)
				throws SGCryptoException;

		byte[] engineDoFinal() throws SGCryptoException;

		public void reset();

		public int getBlockSize();

		public int getOutputSize(int inputLen);

		public byte[] getIV();
	}

}
