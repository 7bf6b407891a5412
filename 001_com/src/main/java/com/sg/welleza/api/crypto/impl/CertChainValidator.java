/*
 * Checks a certificate chain ordered from the end-entity certificate toward the root, where each
 * element must be followed by its issuer. For each pair it checks the certificate's validity
 * period and verifies its signature with the next certificate's public key, and it returns true at
 * the first issuer whose subject DN equals its issuer DN. For example, with [leaf, intermediate,
 * root] it checks leaf against intermediate, then intermediate against root, and returns true once
 * root is found to be self-issued. Elements that are not NPKICertificate fail with
 * ClassCastException.
 */
package com.sg.welleza.api.crypto.impl;

import com.sg.welleza.api.exception.CertValidatorException;
import com.sg.welleza.api.exception.SGCertificateException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.impl.NPKICertificate;

public class CertChainValidator {

    
    protected boolean validator(SGCertificate[] certs) throws CertValidatorException {
        NPKICertificate targetCert = null;
        NPKICertificate issuerCert = null;

        for(int i = 0; i < certs.length ; i++) {
            targetCert = (NPKICertificate) certs[i];
            // the chain ended before a self-signed root was found
            if( i+1 == certs.length ) {
                throw new CertValidatorException("Error_0154", "No RootCA Certificate exist in the Cetificate Chain.");
            }
            issuerCert = (NPKICertificate) certs[i+1];
            
            if( targetCert.checkValidity() == false ) {
                throw new CertValidatorException("Error_0152", "Certificate is expired. DN=" + targetCert.getSubjectDN());
            }

            // A false result and an SGCertificateException raised by verify itself are both
            // reported as Error_0153.
            try{
                if( targetCert.verify(issuerCert.getPublicKey()) == false ) {
                    throw new SGCertificateException("ReDownload");
                }    
            }
            catch(SGCertificateException ex)
            {
                throw new CertValidatorException("Error_0153", ex);
            }

            if (issuerCert.getSubjectDN().equals(issuerCert.getIssuerDN())) {
                return true;
            }
        }   
        // an empty chain holds no root either
        throw new CertValidatorException("Error_0154", "No RootCA Certificate exist in the Cetificate Chain.");
    }
}
