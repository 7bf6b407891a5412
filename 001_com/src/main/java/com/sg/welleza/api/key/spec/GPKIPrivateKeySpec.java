package com.sg.welleza.api.key.spec;

/**
 * An encrypted GPKI private key with its usage and password.
 */
public class GPKIPrivateKeySpec extends PrivateKeySpec {

	public GPKIPrivateKeySpec(int keyUsage, byte[] keyBytes, String password) {
		super(keyUsage, keyBytes, password);
	}
}
