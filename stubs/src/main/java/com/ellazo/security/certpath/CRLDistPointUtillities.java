/*
 * Stand-in for the outside library: reads the CRL distribution points extension of a
 * certificate (parsed with BouncyCastle).
 */
package com.ellazo.security.certpath;

import java.security.cert.CertPathBuilderException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class CRLDistPointUtillities {
	private X509Certificate cert;

	public CRLDistPointUtillities(X509Certificate cert) {
		this.cert = cert;
	}

	/** The first fullName URI starting with "ldap" of the certificate's CRL distribution points. */
	public String getLdapLocation() throws CertPathBuilderException {
		byte[] ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
		if (ext == null) {
			throw new CertPathBuilderException("no CRL distribution points in the certificate");
		}
		DistributionPoint[] dps;
		try {
			dps = CRLDistPoint.getInstance(ASN1OctetString.getInstance(ext).getOctets()).getDistributionPoints();
		} catch (RuntimeException e) {
			throw new CertPathBuilderException("bad CRL distribution points extension: " + e, e);
		}
		for (int i = 0; i < dps.length; i++) {
			DistributionPointName dpn = dps[i].getDistributionPoint();
			if (dpn == null || dpn.getType() != DistributionPointName.FULL_NAME) {
				continue;
			}
			GeneralName[] names = GeneralNames.getInstance(dpn.getName()).getNames();
			for (int j = 0; j < names.length; j++) {
				if (names[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
					String uri = ((ASN1String)names[j].getName()).getString();
					if (uri.toLowerCase().startsWith("ldap")) {
						return uri;
					}
				}
			}
		}
		throw new CertPathBuilderException("no ldap URL in the CRL distribution points of the certificate");
	}
}
