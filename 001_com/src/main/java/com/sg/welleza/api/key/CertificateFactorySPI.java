package com.sg.welleza.api.key;

import com.sg.welleza.api.exception.SGCryptoException;

/**
 * Certificate decoding behind SGCertificateFactory, one implementation per certificate type.
 */
public interface CertificateFactorySPI {

	SGCertificate engineGenerateCertificate(byte[] encoded) throws SGCryptoException;
}
