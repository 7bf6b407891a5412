/*
 * An HMAC that takes a KMSecretKey, translating it through KeyStore.transform before the library
 * init; the no-argument constructor selects HMAC/SHA1.
 */
package com.ellazo.km;

import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.crypto.SGHMac;
import com.sg.welleza.api.exception.SGCryptoException;

public class KMHMac extends SGHMac {
	public static Logger log = LoggerFactory.getInstance().getLogger(KMHMac.class);
	KeyStore store = KeyStore.getInstance();

	public KMHMac() throws SGCryptoException {
		super("HMAC/SHA1");
	}

	public KMHMac(String algorithm) throws SGCryptoException {
		super(algorithm);
	}

	public void init(KMSecretKey key) throws SGCryptoException {
		super.init(this.store.transform(key));
	}
}
