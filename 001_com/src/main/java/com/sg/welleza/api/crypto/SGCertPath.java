/*
 * Finds issuer certificates and certificate chains for SGCertificate objects through a
 * CertPathCollector. The collector settings start from CryptoConfig's validation section: LDAP
 * address and port, plus a cache path when caching is enabled. The two-argument constructor
 * overrides the address and port. The collector returns X509Certificate objects, which are
 * re-encoded into NPKICertificate instances, and encoding or wrapping failures surface as
 * CertPathBuilderException.
 */
package com.sg.welleza.api.crypto;

import com.ellazo.crypto.config.CertValidationInfo;
import com.ellazo.crypto.config.CryptoConfig;
import com.ellazo.security.certpath.CertPathCollector;
import com.ellazo.security.certpath.CollectorParameter;
import com.ellazo.security.certpath.exception.NoSuchStoreException;
import com.sg.welleza.api.exception.SGCertificateException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.impl.NPKICertificate;

import java.io.ByteArrayInputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SGCertPath {

	private CertPathCollector collector = null;

	/**
	 * Setup failures become an unchecked IllegalStateException that keeps only the message. The
	 * two-argument constructor wraps the same failures in a checked CertPathBuilderException
	 * instead.
	 */
	public SGCertPath() {
		try {
			collector = new CertPathCollector(getDefaultParameter());
		} catch (NoSuchProviderException nspe) {
			throw new IllegalStateException(nspe.getMessage());
		} catch (NoSuchStoreException nsse) {
			throw new IllegalStateException(nsse.getMessage());
		}
	}

	public SGCertPath(String ldapAddress, int ldapPort)
			throws CertPathBuilderException {
		
		// Defaults are loaded first so that a configured cache path survives; only the address and
		// port are replaced.
		CollectorParameter param = this.getDefaultParameter();
		param.setLdapAddress(ldapAddress);
		param.setLdapPort(ldapPort);
		try {
			collector = new CertPathCollector(param);
		} catch (NoSuchProviderException nspe) {
			throw new CertPathBuilderException(nspe);
		} catch (NoSuchStoreException nsse) {
			throw new CertPathBuilderException(nsse);
		}
	}

	/**
	 * If there is no CryptoConfig instance or no validation section, the parameter comes back
	 * unset, leaving its values to CollectorParameter's own defaults.
	 */
	CollectorParameter getDefaultParameter() {
		CollectorParameter param = new CollectorParameter();
		if (CryptoConfig.getInstance() != null
				&& CryptoConfig.getInstance().getCertValidation()!=null ) {
			CertValidationInfo cvi = CryptoConfig.getInstance().getCertValidation();
			param.setLdapAddress(cvi.getLdapAddress());
			param.setLdapPort(cvi.getLdapPort());
            if (cvi.isCacheEnabled())
                param.setCachePath(cvi.getCachePath());
		}
		return param;
	}

	/**
	 * Re-parses the certificate's DER encoding with the X.509 factory of the KICA provider. A
	 * missing provider, an encoding failure or unparsable bytes all become
	 * CertPathBuilderException.
	 */
	X509Certificate getKICACertificate(SGCertificate sgCert)
			throws CertPathBuilderException {
		CertificateFactory factory = null;
		try {
			factory = CertificateFactory.getInstance("X.509", "KICA");
			return (X509Certificate) (factory
					.generateCertificate(new ByteArrayInputStream(sgCert
							.getX509Certificate().getEncoded())));
		} catch (CertificateException e) {
			throw new CertPathBuilderException(e);
		} catch (NoSuchProviderException nspe) {
			throw new CertPathBuilderException(nspe);
		}
	}

	/**
	 * Asks the collector to download the issuer of the given certificate and wraps that issuer's
	 * encoding as an NPKICertificate.
	 */
	public SGCertificate getIssuerCert(SGCertificate cert)
			throws CertPathBuilderException {
		try {
			return new NPKICertificate(collector.downloadIssuerCert(
					cert.getX509Certificate()).getEncoded());
		} catch (CertificateEncodingException e) {
			throw new CertPathBuilderException(e);
		} catch (SGCertificateException e) {
			throw new CertPathBuilderException(e);
		}
	}

	/**
	 * Passes 1 and the certificate to the collector, then converts each returned X509Certificate
	 * into an NPKICertificate, keeping the collector's order.
	 */
	public List getCetficiateChain(SGCertificate cert)
			throws CertPathBuilderException {
		try {
			List x509s = collector.downloadCertPath(1,
					cert.getX509Certificate());
			List chain = new ArrayList();
			for (Iterator i = x509s.iterator(); i.hasNext();) {
				X509Certificate x509 = (X509Certificate) i.next();
				chain.add(new NPKICertificate(x509.getEncoded()));
			}
			return chain;
		} catch (CertificateEncodingException e) {
			throw new CertPathBuilderException(e);
		} catch (SGCertificateException e) {
			throw new CertPathBuilderException(e);
		}
	}

	public static List getLdapAttribute(String addr, int port, String dn,
			String[] attrs) {
		return null;
	}

}
