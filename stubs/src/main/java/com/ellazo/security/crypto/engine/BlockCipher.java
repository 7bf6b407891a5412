/*
 * Stand-in for the outside library's symmetric cipher engine base: hands on to a javax.crypto.Cipher
 * (the JDK's provider) built from the algorithm name, mode and padding. A mode and padding of "//"
 * (or none) leave the JCE defaults; a padding written without "Padding" ("PKCS5") is read as the
 * JCE name ("PKCS5Padding").
 */
package com.ellazo.security.crypto.engine;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public abstract class BlockCipher {

	private String algorithm;
	private String mode;
	private String padding;
	private Cipher cipher;

	protected BlockCipher(String algorithm) {
		this.algorithm = algorithm;
	}

	public void setMode(String mode) {
		this.mode = mode;
		cipher = null;
	}

	public void setPadding(String padding) {
		this.padding = padding;
		cipher = null;
	}

	public int getBlockSize() {
		return cipher().getBlockSize();
	}

	public void init(int opmode, Key key) throws InvalidKeyException {
		cipher().init(opmode, key);
	}

	public void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (random == null)
			cipher().init(opmode, key, params);
		else
			cipher().init(opmode, key, params, random);
	}

	public byte[] update(byte[] input, int offset, int len) {
		byte[] out = cipher().update(input, offset, len);
		return out == null ? new byte[0] : out;
	}

	public byte[] doFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
		return cipher().doFinal(input, offset, len);
	}

	public int getOutputSize(int inputLen) {
		return cipher().getOutputSize(inputLen);
	}

	/** The IV in use; for CBC encryption begun without one, the random IV the cipher made. */
	public byte[] getIV() {
		return cipher().getIV();
	}

	private Cipher cipher() {
		if (cipher == null) {
			String name = algorithm;
			if (!isDefault(mode) || !isDefault(padding))
				name = algorithm + "/" + (isDefault(mode) ? "ECB" : mode) + "/"
						+ (isDefault(padding) ? "PKCS5Padding" : paddingName(padding));
			try {
				cipher = Cipher.getInstance(name);
			} catch (GeneralSecurityException e) {
				throw new IllegalArgumentException(e.toString());
			}
		}
		return cipher;
	}

	private static boolean isDefault(String s) {
		return s == null || s.length() == 0 || s.equals("//");
	}

	private static String paddingName(String padding) {
		return padding.toUpperCase().endsWith("PADDING") ? padding : padding + "Padding";
	}
}
