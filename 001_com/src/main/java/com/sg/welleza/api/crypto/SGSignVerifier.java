/*
 * Verifies a signature through a SignVerifierSPI chosen by certificate type when init is called.
 * NPKI and EPKI share NPKISignVerifier, and GPKI is loaded by class name through ClassUtil. After
 * init, update calls feed the signed data and verify checks the signature bytes against it. Calls
 * made while spi is null throw IllegalStateException.
 */
package com.sg.welleza.api.crypto;

import com.ellazo.crypto.config.CryptoConfig;
import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.crypto.impl.NPKISignVerifier;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.util.ClassUtil;

/**
 * 서명검증 API. 인증서 종류(NPKI, EPKI, GPKI)에 따라 검증 모듈을 고른다.
 */
public class SGSignVerifier {
	private static Logger log = LoggerFactory.getInstance().getLogger(SGSignVerifier.class);
	protected String algorithm = "SHA1withRSA";

	private SignVerifierSPI spi = null;

	/**
	 * CryptoConfig 가 읽혀 있으면 그 서명 알고리즘을, 아니면 SHA1withRSA 를 쓴다.
	 */
	public SGSignVerifier() {
		if (CryptoConfig.getInstance() != null) {
			algorithm = CryptoConfig.getInstance().getCryptoInfo().getSignatureAlg().getName();
		}
	}

	public SGSignVerifier(String algorithm) {
		this.algorithm = algorithm;
	}

	private void initSpi(SGCertificate cert) {
		if (cert.getType().equals("NPKI")) {
			spi = new NPKISignVerifier(algorithm);
		}
		else if (cert.getType().equals("EPKI")) {
			spi = new NPKISignVerifier(algorithm);
		}
		else if (cert.getType().equals("GPKI")) {
			spi = (SignVerifierSPI) ClassUtil.getInstance("com.sg.welleza.api.crypto.impl.GPKISignVerifier", algorithm);
		}
		else {
			// An unknown type nulls spi and then throws, so a verifier that was initialized
			// earlier can no longer be used.
			spi = null;
		}

		if (spi == null) {
			throw new IllegalStateException("not supported certificate type: " + cert.getType());
		}
	}

	public void init(SGCertificate cert) throws SGCryptoException, SGException {
		initSpi(cert);
		spi.engineInit(cert);
	}

	public void update(byte[] data) throws SGCryptoException, SGException {
		checkState();
		// Only the length is logged, and only when debug logging is enabled.
		if (log.isDebugEnabled())
			log.debug("Data Length : " + data.length);
		spi.engineUpdate(data);
	}

	public void update(byte[] data, int offset, int length) throws SGCryptoException, SGException {
		checkState();
		if (log.isDebugEnabled())
			log.debug("Data Length : " + length);
		spi.engineUpdate(data, offset, length);
	}

	public boolean verify(byte[] signedData) throws SGCryptoException, SGException {
		checkState();
		return spi.engineVerify(signedData);
	}

	private void checkState() {
		if (spi == null) {
			throw new IllegalStateException("not initialized!!");
		}
	}
}
