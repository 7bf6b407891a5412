/*
 * Reads X.509 extensions from a JCA certificate and returns them as plain values.
 * getExtensionBytes fetches an extension's OCTET STRING wrapper and unwraps it, and
 * getExtensionObject parses the inner DER. Each getter then reads that object as the matching
 * ASN.1 structure before picking out its values. getExtensionBytes throws IllegalArgumentException
 * when the extension is absent or cannot be decoded. Every getter that reads an extension
 * therefore fails this way rather than returning null; getIssuerCert and getCrlDP are exceptions,
 * because they use other helpers.
 */
package com.sg.welleza.api.key.impl;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERBMPString;
import com.ellazo.security.asn1.DERIA5String;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.crmf.AttributeTypeAndValue;
import com.ellazo.security.asn1.kisa.KISAObjectIdentifiers;
import com.ellazo.security.asn1.vid.IdentityData;
import com.ellazo.security.asn1.vid.VID;
import com.ellazo.security.asn1.x509.AccessDescription;
import com.ellazo.security.asn1.x509.AuthorityInformationAccess;
import com.ellazo.security.asn1.x509.AuthorityKeyIdentifier;
import com.ellazo.security.asn1.x509.ExtendedKeyUsage;
import com.ellazo.security.asn1.x509.GeneralName;
import com.ellazo.security.asn1.x509.GeneralNames;
import com.ellazo.security.asn1.x509.KeyPurposeId;
import com.ellazo.security.asn1.x509.PolicyInformation;
import com.ellazo.security.asn1.x509.PolicyQualifierId;
import com.ellazo.security.asn1.x509.PolicyQualifierInfo;
import com.ellazo.security.asn1.x509.SubjectKeyIdentifier;
import com.ellazo.security.asn1.x509.X509Extensions;
import com.ellazo.security.certpath.CRLDistPointUtillities;
import com.ellazo.security.certpath.CertPathCollector;
import com.sg.welleza.api.exception.SGCertificateException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateExtension;
import com.sg.welleza.api.key.SGCertificateFactory;

import java.io.IOException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GPKICertificateExtension implements SGCertificateExtension {
	protected X509Certificate x509Cert = null;

	public GPKICertificateExtension(X509Certificate x509Cert) {
		this.x509Cert = x509Cert;
	}

	/* @see com.sg.welleza.api.key.SGCertificateExtension#getIssuerCert() */
	public SGCertificate getIssuerCert() throws SGCertificateException {
		// CertPathCollector downloads the issuer certificate from the subject certificate, and the
		// NPKI factory builds it. Any failure, including a download error, becomes
		// SGCertificateException with the argument IssuerCert.
		SGCertificate issuerCert = null;

		try {
			CertPathCollector collector = new CertPathCollector();
			issuerCert = SGCertificateFactory.getInstance("NPKI").
					generateCertificate(collector.downloadIssuerCert(x509Cert).getEncoded());
		} catch (Exception e) {
			Object[] exArgs = {"IssuerCert"};
			throw new SGCertificateException(
					"sg.certificate.attrGetting",
					exArgs,
					e);
		}

		return issuerCert;
	}

	/* @see com.sg.welleza.api.key.SGCertificateExtension#getCrlDP() */
	public String getCrlDP() {
		try {
			CRLDistPointUtillities cDPHandler = new CRLDistPointUtillities(x509Cert);

			// Returns only the LDAP location among the CRL distribution points; a
			// CertPathBuilderException is rethrown as IllegalArgumentException.
			return cDPHandler.getLdapLocation();
		}
		catch (CertPathBuilderException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/* @see com.sg.welleza.api.key.SGCertificateExtension#getPolicyOid() */
	public String getPolicyOid() {
		// Takes the first policy, so a CertificatePolicies extension with an empty sequence throws
		// ArrayIndexOutOfBoundsException.
		return getPolicyIdentifier()[0];
	}

	/* @see com.sg.welleza.api.key.SGCertificateExtension#getPolicyIdentifier() */
	public String[] getPolicyIdentifier() {
		ASN1Sequence seq = DERSequence.getInstance(
			getExtensionObject(X509Extensions.CertificatePolicies));

		// Each PolicyInformation adds its policy OID in extension order; getQualifier reads the
		// qualifiers separately.
		String[] ids = new String[seq.size()];
		for (int i = 0; i < seq.size(); i++) {
			ids[i] = PolicyInformation.getInstance(seq.getObjectAt(i)).getPolicyIdentifier().getId();
		}
		return ids;
	}

	/* @see com.sg.welleza.api.key.SGCertificateExtension#getAuthorityKeyIdentifier() */
	public byte[] getAuthorityKeyIdentifier() {
		// Only the key identifier is returned; the issuer name and serial number fields of the
		// extension are not read.
		return AuthorityKeyIdentifier.getInstance(
			getExtensionObject(X509Extensions.AuthorityKeyIdentifier)).getKeyIdentifier();
	}

	/* @see com.sg.welleza.api.key.SGCertificateExtension#getAuthorityInfoAccess() */
	public String getAuthorityInfoAccess() {

		AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(
			getExtensionObject(X509Extensions.AuthorityInfoAccess));

		AccessDescription[] ad = aia.getAccessDescriptions();

		// The first access description whose access method is OCSP. It returns null when there is none.
		for (int i = 0; i < ad.length; i++)
			if (AccessDescription.id_ad_ocsp.equals(ad[i].getAccessMethod()))
				return ad[i].getAccessLocation().getStringName();

		return null;
	}

	/* @see com.sg.welleza.api.key.SGCertificateExtension#getExtKeyUsage() */
	public String getExtKeyUsage() throws SGCertificateException {
		ExtendedKeyUsage eku = ExtendedKeyUsage.getInstance(
			getExtensionObject(X509Extensions.ExtendedKeyUsage));

		Vector usages = eku.getUsages();
		// Only the first listed key purpose OID is returned; an empty list gives null.
		if (usages.size() > 0) return ((KeyPurposeId) usages.get(0)).getId();
		return null;
	}

	/* @see com.sg.welleza.api.key.SGCertificateExtension#getSubjectAltName() */
	public Hashtable getSubjectAltName() {
		// name, hashAlgo and VID come from the identifyData otherName, email from an rfc822Name,
		// and rname from a directoryName. A later entry of the same kind overwrites an earlier
		// one, and other name tags are skipped. VID is stored as a byte[] and the other values as
		// Strings.
		Hashtable altNames = new Hashtable();
		GeneralName[] names = GeneralNames.getInstance(
									getExtensionObject(X509Extensions.SubjectAlternativeName)).getNames();

		for (int i = 0; i < names.length; i++) {
			switch (names[i].getTagNo()) {
				case 0:
					// otherName : identifyData
					AttributeTypeAndValue a = AttributeTypeAndValue.getInstance(names[i].getName());
					// Only otherName entries of type id_kisa_identifyData whose inner value has
					// tag 0 are decoded; other otherName entries are ignored.
					if (a.getType().equals(KISAObjectIdentifiers.id_kisa_identifyData)) {
						ASN1TaggedObject tagged =
							DERTaggedObject.getInstance(a.getValue());
						if (tagged.getTagNo() == 0) {
							IdentityData id = IdentityData.getInstance(tagged.getObject());

							altNames.put("name", id.getRealName().getString());

							// User info is optional. Each VID attribute in it adds the hash
							// algorithm OID and the virtual ID octets.
							if (id.getUserInfo() != null) {
								AttributeTypeAndValue[] avs = id.getUserInfo();

								for (int j = 0; j < avs.length; j++) {
									if (avs[j].getType().equals(KISAObjectIdentifiers.id_VID)) {
										VID vid = VID.getInstance(avs[j].getValue());
										altNames.put("hashAlgo", vid.getHashAlg().getObjectId().getId());
										altNames.put("VID", vid.getVirtualID().getOctets());
									}
								}
							}
						}
					}
					break;
				case 1:
					// rfc822Name(E-mail)
					altNames.put("email", names[i].getStringName());
					break;
				case 4:
					// directoryName
					altNames.put("rname", names[i].getStringName());
					break;
			}
		}

		return altNames;
	}

	/* @see com.sg.welleza.api.key.SGCertificateExtension#getNotice() */
	public String[] getNotice() {
		return getQualifier(PolicyQualifierId.id_qt_unotice);
	}

	/* @see com.sg.welleza.api.key.SGCertificateExtension#getCPS() */
	public String[] getCPS() {
		return getQualifier(PolicyQualifierId.id_qt_cps);
	}

	String[] getQualifier(DERObjectIdentifier oid) {
		ASN1Sequence seq = DERSequence.getInstance(
			getExtensionObject(X509Extensions.CertificatePolicies));
		ArrayList array = new ArrayList();

		// Walks every policy and every qualifier, and collects text only from qualifiers whose id
		// equals oid, in extension order. Policies without qualifiers are skipped.
		for (int i = 0; i < seq.size(); i++) {
			ASN1Sequence qualifiers = PolicyInformation.getInstance(seq.getObjectAt(i)).getPolicyQualifiers();

			if (qualifiers == null) continue;
			for (int idx = 0; idx < qualifiers.size(); idx++) {
				PolicyQualifierInfo pqi =
						PolicyQualifierInfo.getInstance(ASN1Sequence.getInstance(qualifiers.getObjectAt(idx)));

				if (pqi.getPolicyQualifierId().equals(oid)) {
					// A SEQUENCE qualifier adds each of its elements read as a BMPString. Any
					// other qualifier is read as a single IA5String, and the order of the texts
					// follows the extension.
					if (pqi.getQualifier() instanceof ASN1Sequence) {
						ASN1Sequence q = ASN1Sequence.getInstance(pqi.getQualifier());
						Enumeration en = q.getObjects();
						while (en.hasMoreElements()) {
                            array.add(DERBMPString.getInstance(en.nextElement()).getString());
						}
					}
					else {
						array.add(DERIA5String.getInstance(pqi.getQualifier()).getString());
					}
				}
			}
		}

		String[] notices = new String[array.size()];
		array.toArray(notices);

		return notices;
	}

	/* @see com.sg.welleza.api.key.SGCertificateExtension#getExtensionValue(java.lang.String) */
	public byte[] getExtensionValue(String oid) {
		// Returns the unwrapped extension contents, not the OCTET STRING wrapper that
		// X509Certificate.getExtensionValue gives. It throws IllegalArgumentException when the
		// extension is absent.
		return getExtensionBytes(oid);
	}

	/* @see com.sg.welleza.api.key.SGCertificateExtension#getSubjectKeyIdentifier() */
	public byte[] getSubjectKeyIdentifier() {
		SubjectKeyIdentifier ski =  SubjectKeyIdentifier.getInstance(
			getExtensionObject(X509Extensions.SubjectKeyIdentifier));

		return ski.getKeyIdentifier();
	}

	ASN1Encodable getExtensionObject(DERObjectIdentifier oid) {
		return getExtensionObject(oid.getId());
	}

	ASN1Encodable getExtensionObject(String oid) {
		try {
			return ASN1Object.fromByteArray(getExtensionBytes(oid));
		}
		catch (IOException e) {
			throw new IllegalArgumentException("unknown extension data("+oid+") in certificate: "+e.getMessage());
		}
	}

	byte[] getExtensionBytes(DERObjectIdentifier oid) {
		return getExtensionBytes(oid.getId());
	}

	byte[] getExtensionBytes(String oid) {
		byte[] encoded = x509Cert.getExtensionValue(oid);

		if (encoded == null) {
			throw new IllegalArgumentException("the extension value is not existed in certificate: "+oid);
		}

		try {
			// The JCA returns the extension value still wrapped in an OCTET STRING; unwrapping it
			// here gives callers the extension's own DER encoding.
			return DEROctetString.getInstance(ASN1Object.fromByteArray(encoded)).getOctets();
		}
		catch (IOException e) {
			throw new IllegalArgumentException("unknown extension data in certificate: "+e.getMessage());
		}
	}
}
