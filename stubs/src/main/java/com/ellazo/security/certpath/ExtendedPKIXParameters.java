/*
 * Stand-in for the outside library: PKIX parameters with X509Stores of certificates and CRLs
 * for the "KICA" CertPathBuilder.
 */
package com.ellazo.security.certpath;

import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.security.cert.PKIXParameters;

public class ExtendedPKIXParameters extends PKIXParameters {
	private List stores = new ArrayList();

	public ExtendedPKIXParameters(Set trustAnchors) throws InvalidAlgorithmParameterException {
		super(trustAnchors);
	}

	public void addStore(X509Store store) {
		stores.add(store);
	}

	public List getStores() {
		return stores;
	}

	/**
	 * Whether certificates and CRLs may be fetched from the locations the certificates name: the
	 * "KICA" CertPathBuilder builds from the stores alone, so there is nothing to switch.
	 */
	public void setAdditionalLocationsEnabled(boolean enabled) {
	}
}
