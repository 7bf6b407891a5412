/* Stand-in for the outside library's JCE-style BadPaddingException: the javax.crypto one under the library's name. */
package signgate.core.javax.crypto;

public class BadPaddingException extends javax.crypto.BadPaddingException {

	public BadPaddingException(String msg) {
		super(msg);
	}
}
