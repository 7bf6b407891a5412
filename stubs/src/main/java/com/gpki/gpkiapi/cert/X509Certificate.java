// Stand-in for the government GPKI library: an X.509 certificate, parsed by the JDK, with its
// policy and subjectAltName extensions read through BouncyCastle's ASN.1 classes.
package com.gpki.gpkiapi.cert;

import com.gpki.gpkiapi.crypto.PublicKey;
import com.gpki.gpkiapi.exception.GpkiApiException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.PolicyInformation;

public class X509Certificate {
	private static final String[] KEY_USAGES = {
		"digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment",
		"keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

	private java.security.cert.X509Certificate cert;
	private Certificate asn1;

	/** @param encoded a DER (or PEM) certificate */
	public X509Certificate(byte[] encoded) throws GpkiApiException {
		try {
			cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(encoded));
			asn1 = Certificate.getInstance(cert.getEncoded());
		} catch (CertificateException e) {
			throw new GpkiApiException("cannot decode the certificate", e);
		} catch (IllegalArgumentException e) {
			throw new GpkiApiException("cannot decode the certificate", e);
		}
	}

	/** e.g. "CN=..., OU=GPKI, O=Government of Korea, C=KR" */
	public String getSubjectDN() throws GpkiApiException {
		return cert.getSubjectX500Principal().toString();
	}

	public String getIssuerDN() throws GpkiApiException {
		return cert.getIssuerX500Principal().toString();
	}

	public BigInteger getSerialNumber() throws GpkiApiException {
		return cert.getSerialNumber();
	}

	public Date getNotBefore() throws GpkiApiException {
		return cert.getNotBefore();
	}

	public Date getNotAfter() throws GpkiApiException {
		return cert.getNotAfter();
	}

	/** The set key usage bits by name, joined with ", "; empty when there is no keyUsage. */
	public String getKeyUsage() throws GpkiApiException {
		boolean[] ku = cert.getKeyUsage();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; ku != null && i < ku.length && i < KEY_USAGES.length; i++) {
			if (!ku[i])
				continue;
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(KEY_USAGES[i]);
		}
		return sb.toString();
	}

	public PublicKey getSubjectPublicKeyInfo() throws GpkiApiException {
		try {
			return new PublicKey(asn1.getSubjectPublicKeyInfo().getEncoded(ASN1Encoding.DER));
		} catch (IOException e) {
			throw new GpkiApiException("cannot encode the public key", e);
		}
	}

	/** The OID of the first certificate policy. */
	public String getCertPolicy() throws GpkiApiException {
		CertificatePolicies cp = CertificatePolicies.fromExtensions(getExtensions());
		PolicyInformation[] pi = cp == null ? null : cp.getPolicyInformation();
		if (pi == null || pi.length == 0)
			throw new GpkiApiException("the certificate has no certificate policy");
		return pi[0].getPolicyIdentifier().getId();
	}

	/**
	 * Checks the VID in subjectAltName against the identification number and the raw random
	 * bytes kept with the private key; throws when they do not match.
	 */
	public void verifyVID(String idn, byte[] random) throws GpkiApiException {
		Vid.verify(getExtensions(), idn, random);
	}

	java.security.cert.X509Certificate getJdkCert() {
		return cert;
	}

	private Extensions getExtensions() {
		return asn1.getTBSCertificate().getExtensions();
	}
}
