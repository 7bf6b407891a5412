package com.sg.welleza.api.crypto;

/**
 * 대칭키 생성 API
 */
public class SGSecretKeyFactory {

	/** IV length of the block ciphers, in bytes */
	private static final int IV_LENGTH = 16;

	private static SGSecretKeyFactory instance = new SGSecretKeyFactory();

	public static SGSecretKeyFactory getInstance() {
		return instance;
	}

	/**
	 * A random key and IV of the given lengths in bytes.
	 */
	public SGSecretKey generate(int keyLength, int ivLength) {
		return new SGSecretKey(SGRandom.generateRandom(keyLength), SGRandom.generateRandom(ivLength));
	}

	/**
	 * The given key bytes with an all-zero IV, so the same bytes always give the same key.
	 */
	public SGSecretKey generate(byte[] key) {
		return new SGSecretKey(key.clone(), new byte[IV_LENGTH]);
	}

	/**
	 * The key is length bytes from offset; the bytes after it are the IV.
	 */
	public SGSecretKey generate(byte[] data, int offset, int length) {
		byte[] key = new byte[length];
		byte[] iv = new byte[data.length - offset - length];
		System.arraycopy(data, offset, key, 0, length);
		System.arraycopy(data, offset + length, iv, 0, iv.length);
		return new SGSecretKey(key, iv);
	}

	/**
	 * Reads SGSecretKey.getEncoded(): the last 16 bytes are the IV when a key of at least 16
	 * bytes precedes them.
	 */
	public SGSecretKey translate(byte[] encoded) {
		if (encoded.length < 2 * IV_LENGTH)
			return generate(encoded);
		return generate(encoded, 0, encoded.length - IV_LENGTH);
	}
}
