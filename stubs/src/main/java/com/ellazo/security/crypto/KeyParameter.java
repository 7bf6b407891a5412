/* Stand-in for the outside library's KeyParameter: holds a symmetric key's bytes. */
package com.ellazo.security.crypto;

public class KeyParameter {

	private byte[] key;

	public KeyParameter(byte[] key) {
		this.key = key.clone();
	}

	public byte[] getKey() {
		return key;
	}
}
