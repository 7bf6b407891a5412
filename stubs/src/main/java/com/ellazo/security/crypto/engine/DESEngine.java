/* Stand-in for the outside library's DES engine: the JDK's DES cipher through BlockCipher. */
package com.ellazo.security.crypto.engine;

public class DESEngine extends BlockCipher {

	public DESEngine() {
		super("DES");
	}
}
