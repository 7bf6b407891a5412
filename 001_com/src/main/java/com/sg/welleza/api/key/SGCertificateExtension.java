/*
 * Read-only accessors for one certificate's extensions. Dedicated getters cover the issuer
 * certificate, CRL distribution point, policies, key identifiers, authority access, extended key
 * usage, alternative names, notices and CPS, and getExtensionValue takes any other extension by
 * OID string.
 */
package com.sg.welleza.api.key;

import com.sg.welleza.api.exception.SGCertificateException;

import java.util.Hashtable;

/**
 * The extensions of a certificate, as SGCertificate.getExtension gives them.
 */
public interface SGCertificateExtension {

	SGCertificate getIssuerCert() throws SGCertificateException;

	String getCrlDP();

	String getPolicyOid();

	String[] getPolicyIdentifier();

	byte[] getAuthorityKeyIdentifier();

	String getAuthorityInfoAccess();

	String getExtKeyUsage() throws SGCertificateException;

	Hashtable getSubjectAltName();

	String[] getNotice();

	String[] getCPS();

	byte[] getExtensionValue(String oid);

	byte[] getSubjectKeyIdentifier();
}
