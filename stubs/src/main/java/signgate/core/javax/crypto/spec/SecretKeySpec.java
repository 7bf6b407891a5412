/* Stand-in for the outside library's JCE-style SecretKeySpec: the javax.crypto one under the library's name. */
package signgate.core.javax.crypto.spec;

import signgate.core.javax.crypto.SecretKey;

public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements SecretKey {

	public SecretKeySpec(byte[] key, String algorithm) {
		super(key, algorithm);
	}
}
