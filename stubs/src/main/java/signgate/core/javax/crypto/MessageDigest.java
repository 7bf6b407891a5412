/* Stand-in for the outside library's JCE-style MessageDigest: hands on to java.security.MessageDigest. */
package signgate.core.javax.crypto;

import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Every method hands straight on to a java.security.MessageDigest from the named provider, with no
 * checks added.
 */
public class MessageDigest {

	private java.security.MessageDigest digest;

	private MessageDigest(java.security.MessageDigest digest) {
		this.digest = digest;
	}

	public static MessageDigest getInstance(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		return new MessageDigest(java.security.MessageDigest.getInstance(algorithm, provider));
	}

	public void update(byte[] input) {
		digest.update(input);
	}

	public void update(byte[] input, int offset, int len) {
		digest.update(input, offset, len);
	}

	public byte[] digest() {
		return digest.digest();
	}

	public byte[] digest(byte[] input) {
		return digest.digest(input);
	}

	public int digest(byte[] buf, int offset, int len) throws DigestException {
		return digest.digest(buf, offset, len);
	}

	public void reset() {
		digest.reset();
	}

	public int getDigestLength() {
		return digest.getDigestLength();
	}
}
