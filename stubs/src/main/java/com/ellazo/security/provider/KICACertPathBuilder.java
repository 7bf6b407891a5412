/*
 * Stand-in for the outside library: the PKIX CertPathBuilder of the "KICA" provider, handing on
 * to the JDK's (provider SUN). ExtendedPKIXParameters are turned into PKIXBuilderParameters whose
 * collection CertStore holds the certificates and CRLs of their X509Stores. The path is built
 * without revocation checks and then validated with them, so that a revoked certificate is
 * reported as such rather than as a path that cannot be found.
 */
package com.ellazo.security.provider;

import com.ellazo.security.certpath.ExtendedPKIXParameters;
import com.ellazo.security.certpath.X509Store;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.CertPathBuilderSpi;
import java.security.cert.CertPathParameters;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.PKIXCertPathValidatorResult;
import java.util.ArrayList;
import java.util.List;

public class KICACertPathBuilder extends CertPathBuilderSpi {
	private final CertPathBuilder jdk;

	public KICACertPathBuilder() throws NoSuchAlgorithmException, NoSuchProviderException {
		jdk = CertPathBuilder.getInstance("PKIX", "SUN");
	}

	public CertPathBuilderResult engineBuild(CertPathParameters params)
			throws CertPathBuilderException, InvalidAlgorithmParameterException {
		if (!(params instanceof ExtendedPKIXParameters)) {
			return jdk.build(params);
		}
		ExtendedPKIXParameters ext = (ExtendedPKIXParameters)params;
		PKIXBuilderParameters pkix = new PKIXBuilderParameters(ext.getTrustAnchors(), ext.getTargetCertConstraints());
		pkix.setDate(ext.getDate());
		pkix.setInitialPolicies(ext.getInitialPolicies());
		pkix.setExplicitPolicyRequired(ext.isExplicitPolicyRequired());
		pkix.setPolicyMappingInhibited(ext.isPolicyMappingInhibited());
		pkix.setAnyPolicyInhibited(ext.isAnyPolicyInhibited());
		pkix.setCertPathCheckers(ext.getCertPathCheckers());
		pkix.setCertStores(ext.getCertStores());
		List objects = new ArrayList();
		for (int i = 0; i < ext.getStores().size(); i++) {
			objects.addAll(((X509Store)ext.getStores().get(i)).getMatches());
		}
		try {
			pkix.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(objects)));
			pkix.setRevocationEnabled(false);
			PKIXCertPathBuilderResult built = (PKIXCertPathBuilderResult)jdk.build(pkix);

			pkix.setRevocationEnabled(ext.isRevocationEnabled());
			PKIXCertPathValidatorResult valid = (PKIXCertPathValidatorResult)CertPathValidator.getInstance("PKIX", "SUN")
					.validate(built.getCertPath(), pkix);
			return new PKIXCertPathBuilderResult(built.getCertPath(), valid.getTrustAnchor(), valid.getPolicyTree(),
					valid.getPublicKey());
		} catch (CertPathValidatorException e) {
			throw new CertPathBuilderException(e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			throw new CertPathBuilderException(e);
		} catch (NoSuchProviderException e) {
			throw new CertPathBuilderException(e);
		}
	}
}
