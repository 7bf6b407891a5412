/* Stand-in for the outside library's JCE-style SecretKey: a javax.crypto.SecretKey. */
package signgate.core.javax.crypto;

public interface SecretKey extends javax.crypto.SecretKey {
}
