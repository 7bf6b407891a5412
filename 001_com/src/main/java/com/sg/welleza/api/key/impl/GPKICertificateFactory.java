/*
 * Builds GPKICertificate objects from DER or PEM bytes for CertificateFactoryFacade. A decoding
 * SGCertificateException becomes an SGCryptoException that keeps its message and cause.
 */
package com.sg.welleza.api.key.impl;

import com.sg.welleza.api.exception.SGCertificateException;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.CertificateFactorySPI;
import com.sg.welleza.api.key.SGCertificate;

public class GPKICertificateFactory implements CertificateFactorySPI {
	/**
	 * 인증서를 생성한다.
	 */
	public SGCertificate engineGenerateCertificate(byte[] encoded) throws SGCryptoException {
		try {
			return new GPKICertificate(encoded);
		} catch (SGCertificateException e) {
			throw new SGCryptoException(e.getMessage(), e);
		}
	}
}
