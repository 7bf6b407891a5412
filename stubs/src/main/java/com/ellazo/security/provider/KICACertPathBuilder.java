/*
 * Stand-in for the outside library: the PKIX CertPathBuilder of the "KICA" provider, handing on
 * to the JDK's (provider SUN).
 */
package com.ellazo.security.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.CertPathBuilderSpi;
import java.security.cert.CertPathParameters;

public class KICACertPathBuilder extends CertPathBuilderSpi {
	private final CertPathBuilder jdk;

	public KICACertPathBuilder() throws NoSuchAlgorithmException, NoSuchProviderException {
		jdk = CertPathBuilder.getInstance("PKIX", "SUN");
	}

	public CertPathBuilderResult engineBuild(CertPathParameters params)
			throws CertPathBuilderException, InvalidAlgorithmParameterException {
		return jdk.build(params);
	}
}
