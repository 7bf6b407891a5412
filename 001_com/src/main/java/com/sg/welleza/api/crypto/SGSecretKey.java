package com.sg.welleza.api.crypto;

/**
 * 대칭키: 키 값과 IV (IV가 없으면 null)
 */
public class SGSecretKey {

	private byte[] key;
	private byte[] iv;

	public SGSecretKey(byte[] key, byte[] iv) {
		this.key = key;
		this.iv = iv;
	}

	public byte[] getKey() {
		return key;
	}

	public byte[] getIv() {
		return iv;
	}

	/**
	 * The key followed by the IV, the form SGSecretKeyFactory.translate reads back.
	 */
	public byte[] getEncoded() {
		if (iv == null)
			return key.clone();
		byte[] encoded = new byte[key.length + iv.length];
		System.arraycopy(key, 0, encoded, 0, key.length);
		System.arraycopy(iv, 0, encoded, key.length, iv.length);
		return encoded;
	}
}
