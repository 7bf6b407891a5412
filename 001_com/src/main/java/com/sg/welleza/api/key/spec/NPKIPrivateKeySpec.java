package com.sg.welleza.api.key.spec;

/**
 * An encrypted NPKI private key with its usage and password.
 */
public class NPKIPrivateKeySpec extends PrivateKeySpec {

	public NPKIPrivateKeySpec(int keyUsage, byte[] keyBytes, String password) {
		super(keyUsage, keyBytes, password);
	}
}
