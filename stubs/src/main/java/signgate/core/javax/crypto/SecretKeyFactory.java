/* Stand-in for the outside library's JCE-style SecretKeyFactory: hands on to javax.crypto.SecretKeyFactory. */
package signgate.core.javax.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import signgate.core.javax.crypto.spec.SecretKeySpec;

/**
 * generateSecret rewraps the provider's key bytes and algorithm name as this package's
 * SecretKeySpec.
 */
public class SecretKeyFactory {

	private javax.crypto.SecretKeyFactory factory;

	private SecretKeyFactory(javax.crypto.SecretKeyFactory factory) {
		this.factory = factory;
	}

	public static SecretKeyFactory getInstance(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		return new SecretKeyFactory(javax.crypto.SecretKeyFactory.getInstance(algorithm, provider));
	}

	public SecretKey generateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		javax.crypto.SecretKey key = factory.generateSecret(keySpec);
		return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
	}
}
