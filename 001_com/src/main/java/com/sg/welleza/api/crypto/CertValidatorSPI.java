package com.sg.welleza.api.crypto;

import com.sg.welleza.api.exception.CertValidatorException;
import com.sg.welleza.api.key.SGCertificate;

import java.util.List;

/**
 * A certificate validator implementation (CRL, OCSP) that SGCertValidator hands on to.
 */
public interface CertValidatorSPI {
	void init(ValidateParameter param) throws CertValidatorException;

	void validate(SGCertificate cert) throws CertValidatorException;

	void validate(List certs) throws CertValidatorException;
}
