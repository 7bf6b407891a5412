/* Stand-in for the outside library's DESede engine: the JDK's DESede cipher through BlockCipher. */
package com.ellazo.security.crypto.engine;

public class DESedeEngine extends BlockCipher {

	public DESedeEngine() {
		super("DESede");
	}
}
