/*
 * Signs with keys held in the KeyStore: each init turns a KMPrivateKey handle into its
 * SGPrivateKey through KeyStore.transform before handing it to SGSigner.
 */
package com.ellazo.km;

import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.crypto.SGSigner;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;

/**
 * com.sg.welleza.api.crypto.SGSigner 클래스를 확장한 것
 */
public class KMSigner extends SGSigner {
	public static Logger log = LoggerFactory.getInstance().getLogger(KMSigner.class);
	/**
	 * Read once when the signer is built, so a KMSigner made before KMInit.initStore keeps a null
	 * store.
	 */
	KeyStore store = KeyStore.getInstance();

	public KMSigner(String algorithm) {
		super(algorithm);
	}

	public void init(KMPrivateKey key) throws SGCryptoException {
		super.init(this.store.transform(key));
	}

	public void init(KMPrivateKey key, SGCertificate cert) throws SGCryptoException {
		super.init(this.store.transform(key), cert);
	}
}
