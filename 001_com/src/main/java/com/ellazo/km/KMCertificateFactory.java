/*
 * Lazily created singleton that hands certificate lookups straight to KeyStore, either by alias
 * and type or by type alone. The type is SIGN_CERT (0) or KM_CERT (1), and getInstance is
 * synchronized so only one instance is built.
 */
package com.ellazo.km;

import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.key.SGCertificate;

/**
 * km 인증서를 얻기 위해 사용하는 객체
 */
public class KMCertificateFactory {
	public static final int SIGN_CERT = 0;

	public static final int KM_CERT = 1;

	public static Logger log = LoggerFactory.getInstance().getLogger(KMCertificateFactory.class);

	private static KMCertificateFactory instance = null;

	KeyStore store = KeyStore.getInstance();

	private KMCertificateFactory() {
	}

	public static synchronized KMCertificateFactory getInstance() {
		if (instance == null) {
			instance = new KMCertificateFactory();
		}
		return instance;
	}

	public SGCertificate getCertificate(String alias, int type) {
		return this.store.getCertificate(alias, type);
	}

	public SGCertificate getCertificate(int type) {
		return this.store.getCertificate(type);
	}

}
