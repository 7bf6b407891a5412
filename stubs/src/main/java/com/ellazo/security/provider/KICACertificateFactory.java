/*
 * Stand-in for the outside library: the X.509 CertificateFactory of the "KICA" provider,
 * handing on to the JDK's (provider SUN).
 */
package com.ellazo.security.provider;

import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class KICACertificateFactory extends CertificateFactorySpi {
	private final CertificateFactory jdk;

	public KICACertificateFactory() throws CertificateException, NoSuchProviderException {
		jdk = CertificateFactory.getInstance("X.509", "SUN");
	}

	public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
		return jdk.generateCertificate(in);
	}

	public Collection engineGenerateCertificates(InputStream in) throws CertificateException {
		return jdk.generateCertificates(in);
	}

	public CRL engineGenerateCRL(InputStream in) throws CRLException {
		return jdk.generateCRL(in);
	}

	public Collection engineGenerateCRLs(InputStream in) throws CRLException {
		return jdk.generateCRLs(in);
	}

	public CertPath engineGenerateCertPath(InputStream in) throws CertificateException {
		return jdk.generateCertPath(in);
	}

	public CertPath engineGenerateCertPath(InputStream in, String encoding) throws CertificateException {
		return jdk.generateCertPath(in, encoding);
	}

	public CertPath engineGenerateCertPath(List certificates) throws CertificateException {
		return jdk.generateCertPath(certificates);
	}

	public Iterator engineGetCertPathEncodings() {
		return jdk.getCertPathEncodings();
	}
}
