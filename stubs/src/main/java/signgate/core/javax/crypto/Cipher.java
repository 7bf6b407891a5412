/*
 * Stand-in for the outside library's JCE-style Cipher: hands on to a javax.crypto.Cipher of the
 * same provider. A padding written without the "Padding" suffix ("PKCS5", "OAEP") is read as the
 * JCE name ("PKCS5Padding", "OAEPPadding").
 */
package signgate.core.javax.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

public class Cipher {

	private javax.crypto.Cipher cipher;
	private String transformation;
	private int opmode;

	private Cipher(javax.crypto.Cipher cipher, String transformation) {
		this.cipher = cipher;
		this.transformation = transformation;
	}

	public static Cipher getInstance(String transformation, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
		String[] parts = transformation.split("/");
		if (parts.length == 3)
			transformation = parts[0] + "/" + parts[1] + "/" + paddingName(parts[2]);
		try {
			return new Cipher(javax.crypto.Cipher.getInstance(transformation, provider), transformation);
		} catch (javax.crypto.NoSuchPaddingException e) {
			throw new NoSuchPaddingException(e.getMessage());
		}
	}

	/** Sets the padding anew: the cipher is taken again from the same provider with that padding. */
	public void engineSetPadding(String padding) throws NoSuchPaddingException {
		String[] parts = transformation.split("/");
		String name = parts[0] + "/" + (parts.length > 1 ? parts[1] : "ECB") + "/" + paddingName(padding);
		try {
			cipher = javax.crypto.Cipher.getInstance(name, cipher.getProvider());
		} catch (javax.crypto.NoSuchPaddingException e) {
			throw new NoSuchPaddingException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new NoSuchPaddingException(e.getMessage());
		}
		transformation = name;
	}

	public void init(int opmode, Key key) throws InvalidKeyException {
		this.opmode = opmode;
		cipher.init(opmode, key);
	}

	public void init(int opmode, Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		this.opmode = opmode;
		cipher.init(opmode, key, params);
	}

	public byte[] update(byte[] input, int offset, int len) {
		byte[] out = cipher.update(input, offset, len);
		return out == null ? new byte[0] : out;
	}

	public byte[] doFinal() throws IllegalBlockSizeException, BadPaddingException {
		return doFinal(new byte[0], 0, 0);
	}

	public byte[] doFinal(byte[] input) throws IllegalBlockSizeException, BadPaddingException {
		return doFinal(input, 0, input.length);
	}

	public byte[] doFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
		// A decryption given nothing, with nothing held back, ends empty.
		if (len == 0 && opmode == javax.crypto.Cipher.DECRYPT_MODE && cipher.getOutputSize(0) == 0)
			return new byte[0];
		try {
			return cipher.doFinal(input, offset, len);
		} catch (javax.crypto.IllegalBlockSizeException e) {
			throw new IllegalBlockSizeException(e.getMessage());
		} catch (org.bouncycastle.crypto.DataLengthException | ArrayIndexOutOfBoundsException e) {
			// BouncyCastle's RSA says so of a block larger than the key's modulus ("too much data for RSA block")
			throw new IllegalBlockSizeException(e.getMessage());
		} catch (javax.crypto.BadPaddingException e) {
			throw new BadPaddingException(e.getMessage());
		}
	}

	public int getBlockSize() {
		return cipher.getBlockSize();
	}

	public int getOutputSize(int inputLen) {
		return cipher.getOutputSize(inputLen);
	}

	public byte[] getIV() {
		return cipher.getIV();
	}

	private static String paddingName(String padding) {
		return padding.toUpperCase().endsWith("PADDING") ? padding : padding + "Padding";
	}
}
