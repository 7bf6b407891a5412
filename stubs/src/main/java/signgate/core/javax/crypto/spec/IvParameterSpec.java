/* Stand-in for the outside library's JCE-style IvParameterSpec: the javax.crypto one under the library's name. */
package signgate.core.javax.crypto.spec;

public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec {

	public IvParameterSpec(byte[] iv) {
		super(iv);
	}
}
