/*
 * Holds an encoded private key with its usage code and password. GPKIPrivateKeySpec and
 * NPKIPrivateKeySpec extend it without adding anything.
 */
package com.sg.welleza.api.key.spec;

import java.security.spec.KeySpec;

/**
 * An encoded private key with its usage and password.
 */
public class PrivateKeySpec implements KeySpec {

	private int keyUsage;
	private byte[] keyBytes;
	private String password;

	public PrivateKeySpec(int keyUsage, byte[] keyBytes, String password) {
		this.keyUsage = keyUsage;
		this.keyBytes = keyBytes;
		this.password = password;
	}

	public int getKeyUsage() {
		return keyUsage;
	}

	/**
	 * Hands back the stored array itself, so a caller that changes it changes the spec.
	 */
	public byte[] getKeyBytes() {
		return keyBytes;
	}

	public String getPassword() {
		return password;
	}
}
