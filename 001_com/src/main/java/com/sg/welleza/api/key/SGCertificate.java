/*
 * Contract for a certificate object. It exposes X.509 fields as strings or arrays, checks
 * validity, validates a user identifier against a random value and checks policy OIDs. It also
 * gives access to the underlying X509Certificate and its extension view.
 */
package com.sg.welleza.api.key;

import com.sg.welleza.api.exception.SGCertificateException;

import java.security.cert.X509Certificate;

public interface SGCertificate {

	/**
	 * SGCertificateFactory uses these markers to cut the Base64 body out of PEM text.
	 */
	static final String PEM_HEADER = "-----BEGIN CERTIFICATE-----";

	static final String PEM_FOOTER = "-----END CERTIFICATE-----";

    String getType();

    int getVersion();

    String getSubjectDN();

    String getIssuerDN();

    String getSerialNumber();

    String getStartDate();

    String getEndDate();

    boolean[] getKeyUsage();

    String getSigAlgName();

    byte[] getEncoded();

    boolean checkValidity();

    void validateUser( String idn, String random ) throws SGCertificateException;

    void validateUser(String idn, byte[] randomBytes, String realName ) throws SGCertificateException;

    boolean validatePolicy( String oids) throws SGCertificateException;

    boolean validatePolicy( String[] oids) throws SGCertificateException;

    String toString();

    X509Certificate getX509Certificate();

    SGCertificateExtension getExtension();

    String getKeyAlgorithm();
}
