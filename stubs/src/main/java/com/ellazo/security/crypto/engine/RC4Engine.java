/* Stand-in for the outside library's RC4 engine: the JDK's ARCFOUR stream cipher through BlockCipher. */
package com.ellazo.security.crypto.engine;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class RC4Engine extends BlockCipher {

	public RC4Engine() {
		super("ARCFOUR");
	}

	/** RC4 takes no IV: the parameters are left out. */
	public void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException {
		init(opmode, key);
	}
}
