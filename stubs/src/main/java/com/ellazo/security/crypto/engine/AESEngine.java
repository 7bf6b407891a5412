/* Stand-in for the outside library's AES engine: the JDK's AES cipher through BlockCipher. */
package com.ellazo.security.crypto.engine;

public class AESEngine extends BlockCipher {

	public AESEngine() {
		super("AES");
	}
}
