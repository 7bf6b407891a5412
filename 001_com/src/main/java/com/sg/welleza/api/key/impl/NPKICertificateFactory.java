package com.sg.welleza.api.key.impl;

import com.sg.welleza.api.exception.SGCertificateException;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.CertificateFactorySPI;
import com.sg.welleza.api.key.SGCertificate;

/**
 * Class for generating NPKI-certificates.
 * 
 * @see SGCertificateFactory
 */

public class NPKICertificateFactory implements CertificateFactorySPI {
    /**
     * Generate SGCertificate by checking data of parameter.
     * 
     * @param data
     *            encoded certificate
     * @return a certificate loaded
     */
    public SGCertificate engineGenerateCertificate(byte[] data) throws SGCryptoException {
        SGCertificate cert = null;
        try {
            // The certificate is parsed in the constructor. A parse failure is rethrown as
            // SGCryptoException, keeping the message and cause.
            cert = new NPKICertificate(data);
        } catch (SGCertificateException e) {
            throw new SGCryptoException(e.getMessage(), e);
        }
        return cert;
    }
}
