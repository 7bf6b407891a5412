/* Stand-in for the outside library's JCE-style NoSuchPaddingException: the javax.crypto one under the library's name. */
package signgate.core.javax.crypto;

public class NoSuchPaddingException extends javax.crypto.NoSuchPaddingException {

	public NoSuchPaddingException(String msg) {
		super(msg);
	}
}
