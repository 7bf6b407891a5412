/* Stand-in for the outside library's RC2 engine: the JDK's RC2 cipher through BlockCipher. */
package com.ellazo.security.crypto.engine;

public class RC2Engine extends BlockCipher {

	public RC2Engine() {
		super("RC2");
	}
}
