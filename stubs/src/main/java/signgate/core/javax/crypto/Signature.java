/* Stand-in for the outside library's JCE-style Signature: hands on to java.security.Signature. */
package signgate.core.javax.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Each method hands straight on to a java.security.Signature from the named provider, which keeps
 * the JCA's call order rules.
 */
public class Signature {

	private java.security.Signature signature;

	private Signature(java.security.Signature signature) {
		this.signature = signature;
	}

	public static Signature getInstance(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		return new Signature(java.security.Signature.getInstance(algorithm, provider));
	}

	public void initSign(PrivateKey key) throws InvalidKeyException {
		signature.initSign(key);
	}

	public void initVerify(PublicKey key) throws InvalidKeyException {
		signature.initVerify(key);
	}

	public void update(byte[] data) throws SignatureException {
		signature.update(data);
	}

	public void update(byte[] data, int off, int len) throws SignatureException {
		signature.update(data, off, len);
	}

	public byte[] sign() throws SignatureException {
		return signature.sign();
	}

	public boolean verify(byte[] sig) throws SignatureException {
		return signature.verify(sig);
	}
}
