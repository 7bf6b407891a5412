/*
 * Stand-in for the outside library: the JCA provider "KICA". Its X.509 CertificateFactory and
 * PKIX CertPathBuilder hand on to the JDK's (provider SUN); its PKCS#12 key store and the RSA key
 * factory its keys come from, to BouncyCastle's.
 */
package com.ellazo.security;

import java.security.Provider;
import java.security.Security;

public class KICAProvider extends Provider {
	public static final String PROVIDER_NAME = "KICA";

	public KICAProvider() {
		super(PROVIDER_NAME, 1.0, "KICA provider (X.509 CertificateFactory, PKIX CertPathBuilder)");
		put("CertificateFactory.X.509", "com.ellazo.security.provider.KICACertificateFactory");
		put("Alg.Alias.CertificateFactory.X509", "X.509");
		put("CertPathBuilder.PKIX", "com.ellazo.security.provider.KICACertPathBuilder");
		put("KeyStore.PKCS12-3DES-40RC2", "com.ellazo.security.provider.KICAPKCS12KeyStore");
		put("KeyFactory.RSA", "com.ellazo.security.provider.KICARSAKeyFactory");
	}

	/** Registers the provider unless one named "KICA" is already there. */
	public static synchronized void addProvider() {
		if (Security.getProvider(PROVIDER_NAME) == null) {
			Security.addProvider(new KICAProvider());
		}
	}
}
