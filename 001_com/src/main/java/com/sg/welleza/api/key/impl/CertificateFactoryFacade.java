/*
 * Chooses between the GPKI and NPKI certificate implementations for a DER-encoded certificate,
 * then hands construction to the chosen factory. engineGenerateCertificate asks getCertificateType
 * for a type string, and getCertificateFactorySPI turns that string into a new factory, which
 * builds the SGCertificate. The type is GPKI when the public key algorithm OID equals the one
 * GPKICertificate names id_kcdsa. It is also GPKI when the issuer DN holds C=KR, O=GOVERNMENT OF
 * KOREA and OU=GPKI. Every other certificate is NPKI.
 */
package com.sg.welleza.api.key.impl;

import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.x509.SubjectPublicKeyInfo;
import com.ellazo.security.asn1.x509.X509Name;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.CertificateFactorySPI;
import com.sg.welleza.api.key.SGCertificate;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.StringTokenizer;

public class CertificateFactoryFacade implements CertificateFactorySPI {
	/**
	 * 인증서를 생성한다.
	 */
	public SGCertificate engineGenerateCertificate(byte[] encoded) throws SGCryptoException {
		try {
			CertificateFactorySPI spi = getCertificateFactorySPI(getCertificateType(encoded));
			return spi.engineGenerateCertificate(encoded);
		}
		catch (IOException e) {
			// Only the ASN.1 parse in getCertificateType throws IOException; an
			// IllegalArgumentException for a malformed sequence or issuer passes through
			// unwrapped.
			throw new SGCryptoException(e);
		}
	}

	private CertificateFactorySPI getCertificateFactorySPI(String type) {
		if (type.equals("NPKI")) return new NPKICertificateFactory();
		if (type.equals("GPKI")) return new GPKICertificateFactory();

		throw new IllegalArgumentException(type+" KeyFactory not available");
	}

	/**
	 * Issuer를 분석해서 그 키 생성 정책이 NPKI인지 GPKI인지를 판단한다. 둘
	 * 다 모르면 NPKI (default)인 것으로 판단한다.
	 * @param issuer 발급자 DN
	 */
	private String getType(String issuer) {
		// Upper-casing makes names and values case-insensitive, so the literals below are upper
		// case. For example, "ou=gpki, o=Government of Korea, c=kr" becomes OU=GPKI, O=GOVERNMENT
		// OF KOREA and C=KR, and yields GPKI.
		issuer = issuer.toUpperCase().trim();

		// Each comma starts a new entry. An entry without '=' rejects the whole DN, and a repeated
		// attribute name keeps only its last value in the Properties.
		StringTokenizer st = new StringTokenizer(issuer, ",");
		Properties entries = new Properties();
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			int idx = entry.indexOf('=');
			if (idx < 0) throw new IllegalArgumentException("illegal Issuer String: "+issuer);

			String name = entry.substring(0, idx).trim();
			String value = entry.substring(idx+1).trim();
			entries.setProperty(name, value);
		}

		String ou = entries.getProperty("OU");
		String o  = entries.getProperty("O");
		String c  = entries.getProperty("C");

		if ((c != null) && (o != null) && (ou != null)
				&&  c.equals("KR")
				&&  o.equals("GOVERNMENT OF KOREA")
				&& ou.equals("GPKI"))
			return "GPKI";
		else
			return "NPKI";
	}

	/**
	 * 인증서를 분석해서 그 키 생성 정책이 NPKI인지 GPKI인지를 판단한다. 둘
	 * 다 모르면 NPKI (default)인 것으로 판단한다.
	 */
	private String getType(X509Certificate x509Cert) {
		String algorithm = x509Cert.getPublicKey().getAlgorithm();
		
		if (algorithm.equals("1.2.410.200004.1.21")) return "GPKI";
		if (algorithm.equals("1.2.840.113549.1.1.1")) return "NPKI";

		return getType(x509Cert.getIssuerDN().getName());
	}

	/**
	 * Certificate의 <code>Issuer</code>를 추출하여 그 키생성 Domain이 GPKI인지 NPKI인지
	 * 판별한다.
	 * 
	 * @param encoded 인코딩 된 X.509 certificate.
	 * @return "NPKI" or "GPKI".
	 */
	String getCertificateType(byte[] encoded) throws IOException {
		ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Object.fromByteArray(encoded));
		if (seq.size() != 3) {
			throw new IllegalArgumentException("sequence wrong size for a certificate");
		}
		seq = (ASN1Sequence) seq.getObjectAt(0);

		int seqStart = 0;

		// The version field is an optional, explicitly tagged first element of tbsCertificate.
		// When it is absent, every later field moves down one place, so the offset becomes -1:
		// subjectPublicKeyInfo moves from index 6 to 5, and the issuer from 3 to 2.
		if (!(seq.getObjectAt(0) instanceof DERTaggedObject)) {
			seqStart = -1;
		}

		SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(seq.getObjectAt(seqStart + 6));

		String keyAlgorithm = subjectPublicKeyInfo.getAlgorithmId().getObjectId().getId();
		if (keyAlgorithm.equals("1.2.410.200004.1.21")) return "GPKI";

		// The issuer Name is turned into a DN string and classified by getType(String).
		return getType(
				X509Name.getInstance(seq.getObjectAt(seqStart+3)).
					toString(true, X509Name.DefaultSymbols));
	}
}
