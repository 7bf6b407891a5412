/* Stand-in for the outside library's JCE-style IllegalBlockSizeException: the javax.crypto one under the library's name. */
package signgate.core.javax.crypto;

public class IllegalBlockSizeException extends javax.crypto.IllegalBlockSizeException {

	public IllegalBlockSizeException(String msg) {
		super(msg);
	}
}
