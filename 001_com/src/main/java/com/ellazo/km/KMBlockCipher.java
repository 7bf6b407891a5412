/*
 * A block cipher that accepts the module's KMSecretKey and converts it through KeyStore.transform
 * before the library init; the no-argument constructor uses ARIA/CBC/PKCS5.
 */
package com.ellazo.km;

import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.crypto.SGBlockCipher;
import com.sg.welleza.api.exception.SGCryptoException;

public class KMBlockCipher extends SGBlockCipher {
	public static Logger log = LoggerFactory.getInstance().getLogger(KMBlockCipher.class);
	KeyStore store = KeyStore.getInstance();

	public KMBlockCipher() {
		super("ARIA/CBC/PKCS5");
	}

	/**
	 * BlockCipher 생성
	 * 
	 * @param algorithm
	 *            알고리즘/모드/패딩 (예: ARIA/CBC/PKCS5)
	 */
	public KMBlockCipher(String algorithm) {
		super(algorithm);
	}

	public void init(int mode, KMSecretKey keyData) throws SGCryptoException {
		super.init(mode, this.store.transform(keyData));
	}
}
