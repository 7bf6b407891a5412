/*
 * An RSA cipher that accepts a KMPrivateKey, converting it through KeyStore.transform before the
 * library init; the no-argument constructor selects RSA.
 */
package com.ellazo.km;

import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.crypto.SGRsaCipher;
import com.sg.welleza.api.exception.SGCryptoException;

/**
 * com.sg.welleza.api.crypto.SGRsaCipher 클래스를 확장한 것
 */
public class KMRsaCipher extends SGRsaCipher {
	public static Logger log = LoggerFactory.getInstance().getLogger(KMRsaCipher.class);
	KeyStore store = KeyStore.getInstance();

	public KMRsaCipher() {
		super("RSA");
	}

	public KMRsaCipher(String algorithm) {
		super(algorithm);
	}

	public void init(KMPrivateKey key) throws SGCryptoException {
		super.init(this.store.transform(key));
	}
}
