/*
 * Adapts a KMSigner to the SignerSPI contract, with every method forwarding to the signer built
 * from the algorithm name. Only private keys that are KMPrivateKeyWrapper instances can initialise
 * it. A signature comes from initialising with such a key, feeding data through the update methods
 * and then calling engineSign.
 */
package com.sg.welleza.api.crypto.impl;

import com.ellazo.km.KMSigner;
import com.sg.welleza.api.crypto.SignerSPI;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.impl.KMPrivateKeyWrapper;

import java.security.PrivateKey;

public class KMSignerWrapper extends SignerSPI {
	KMSigner signer = null;
	
	public KMSignerWrapper(String algorithm) {
		signer = new KMSigner(algorithm);
	}
	
	public void engineInit(SGPrivateKey privateKey) throws SGCryptoException {
		// The cast throws ClassCastException for any SGPrivateKey that is not a
		// KMPrivateKeyWrapper.
		signer.init(((KMPrivateKeyWrapper) privateKey).getKMPrivateKey());
	}

	public void engineInit(PrivateKey privateKey) throws SGCryptoException {
		// Rejects every java.security.PrivateKey, whatever its value.
		throw new IllegalStateException("not supported with KMSignerWrapper");
	}

	public void engineInit(SGPrivateKey privateKey, SGCertificate cert)
			throws SGCryptoException {
		signer.init(((KMPrivateKeyWrapper) privateKey).getKMPrivateKey(), cert);
	}

	public void engineUpdate(byte[] data) throws SGCryptoException {
		signer.update(data);
	}
	
	public void engineUpdate(byte[] data, int offset, int length)
			throws SGCryptoException {
		signer.update(data, offset, length);
	}
	
	public void engineDoFinal() {
		signer.doFinal();
	}
	public void engineReset() {
		signer.reset();
	}

	public byte[] engineSign() throws SGCryptoException {
		return signer.sign();
	}
}
