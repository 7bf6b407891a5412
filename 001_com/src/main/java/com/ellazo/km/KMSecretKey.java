/*
 * Serializable holder for raw key bytes, an IV and a key length; the constructor stores the given
 * arrays as references, and every field, including the length default of 16, is overwritten there.
 */
package com.ellazo.km;

import com.sg.welleza.common.util.Base64;

import java.io.Serializable;

public class KMSecretKey implements Serializable {
	private static final long serialVersionUID = 2699863645440631400L;
	private byte[] encoded;
	private byte[] iv;
	private int keyLength = 16;

	public KMSecretKey(byte[] encoded, byte[] iv, int keyLenght) {
		this.iv = iv;
		this.encoded = encoded;
		this.keyLength = keyLenght;
	}
	
	public byte[] getIv() {
		return this.iv;
	}
	public int getKeyLength() {
		return this.keyLength;
	}
	public byte[] getEncoded() {
		return this.encoded;
	}
	
	/**
	 * Returns the Base64 of the key bytes only; the IV and the length are left out.
	 */
	public String toString() {
		return Base64.encode(this.encoded, false);
	}
	
}
