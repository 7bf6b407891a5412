/*
 * Stand-in for the outside library: ExtendedPKIXParameters for building a path to the target
 * certificate that the given PKIXBuilderParameters select.
 */
package com.ellazo.security.certpath;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.PKIXBuilderParameters;

public class ExtendedPKIXBuilderParameters extends ExtendedPKIXParameters {

	private ExtendedPKIXBuilderParameters(PKIXBuilderParameters params) throws InvalidAlgorithmParameterException {
		super(params.getTrustAnchors());
		setTargetCertConstraints(params.getTargetCertConstraints());
		setCertStores(params.getCertStores());
		setCertPathCheckers(params.getCertPathCheckers());
		setDate(params.getDate());
		setInitialPolicies(params.getInitialPolicies());
		setRevocationEnabled(params.isRevocationEnabled());
	}

	public static ExtendedPKIXParameters getInstance(PKIXBuilderParameters params) throws InvalidAlgorithmParameterException {
		return new ExtendedPKIXBuilderParameters(params);
	}
}
