/*
 * Stand-in for the outside library: reads X.509 certificates, DER or PEM, one by one from a
 * stream, handing on to the JDK's X.509 CertificateFactory (issuer and subject as X509Principal).
 */
package com.ellazo.security.provider;

import com.ellazo.security.util.StreamParsingException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class X509CertParser {
	private InputStream in;

	public void engineInit(InputStream in) {
		this.in = in.markSupported() ? in : new BufferedInputStream(in);
	}

	/** The next certificate (an X509CertificateObject), or null at the end of the stream. */
	public Object engineRead() throws StreamParsingException {
		try {
			in.mark(1);
			if (in.read() < 0) {
				return null;
			}
			in.reset();
			return new X509CertificateObject((X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(in));
		} catch (IOException e) {
			throw new StreamParsingException(e.toString(), e);
		} catch (CertificateException e) {
			throw new StreamParsingException(e.toString(), e);
		}
	}
}
