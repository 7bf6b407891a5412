/*
 * Lazily created singleton that forwards private-key lookups to KeyStore, by alias and certificate
 * type or by type alone. The type codes match those in KMCertificateFactory, and
 * DefaultSecretKeyFactory passes KM_CERT the same way through KeyStore.
 */
package com.ellazo.km;

import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;

public class KMKeyFactory {
	public static final int SIGN_CERT = 0;
	public static final int KM_CERT = 1;
	public static Logger log = LoggerFactory.getInstance().getLogger(KMKeyFactory.class);
	private static KMKeyFactory instance = null;
	KeyStore store = KeyStore.getInstance();

	private KMKeyFactory() {
	}

	public static synchronized KMKeyFactory getInstance() {
		if (instance == null) {
			instance = new KMKeyFactory();
		}
		return instance;
	}

	public KMPrivateKey getPrivateKey(String alias, int certtype) {
		return this.store.getPrivateKey(alias, certtype);
	}


	public KMPrivateKey getPrivateKey(int certtype) {
		return this.store.getPrivateKey(certtype);
	}

}
