/*
 * Wraps one GPKI certificate and holds two parsed views of the same DER bytes. The GPKI library's
 * X509Certificate supplies names, dates, key usage, the public key, the policy and identity
 * checks. A JCA X509Certificate from the KICA provider supplies the version, the signature
 * algorithm and the extension view. The constructor accepts DER or PEM and stores DER in
 * encodedBytes; both parses must succeed, or construction fails with SGCertificateException.
 * Getters turn GpkiApiException into IllegalStateException, while the validation methods rethrow
 * it as SGCertificateException.
 */
package com.sg.welleza.api.key.impl;

import com.gpki.gpkiapi.cert.X509Certificate;
import com.gpki.gpkiapi.crypto.PublicKey;
import com.gpki.gpkiapi.exception.GpkiApiException;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.x509.SubjectPublicKeyInfo;
import com.sg.welleza.api.exception.SGCertificateException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateExtension;
import com.sg.welleza.api.stream.PEMOutputStream;
import com.sg.welleza.common.util.Base64;
import com.sg.welleza.common.util.StringUtils;
import com.sg.welleza.common.util.TimeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;
import java.util.StringTokenizer;

public class GPKICertificate implements SGCertificate {
	/**
	 * getPublicKeySpec compares the key's algorithm with this OID to choose a DSA-style spec over
	 * an RSA one.
	 */
	public static final DERObjectIdentifier id_kcdsa =
			new DERObjectIdentifier("1.2.410.200004.1.21");

	protected X509Certificate gpkiCert = null;
	private java.security.cert.X509Certificate x509Cert = null;
	private byte[] encodedBytes = null;
	private SGCertificateExtension sgCertExtension = null;
	protected boolean mpki = false;

	/**
	 * 인증서 객체를 생성한다.
	 *
	 * @param certBytes 인코딩된 인증서. DER 인코딩과 base64MIME형식
	 * ({@link #getPEMString(byte[])})을 모두 지원한다.
	 */
	public GPKICertificate(byte[] certBytes) throws SGCertificateException {
		doDecode(certBytes);
	}

	/**
	 * 인증서를 디코딩한다.
	 */
	private void doDecode(byte[] certBytes) throws SGCertificateException {
		InputStream is = null;

		// DER input is kept as given. PEM input has its line breaks removed, and the text between
		// the BEGIN and END markers is taken out and Base64-decoded, so encodedBytes holds DER in
		// both cases.
		if (isDER(certBytes)) {
			encodedBytes = certBytes;
			is = new ByteArrayInputStream(certBytes);
		} else {
			String pemCert = StringUtils.substring(StringUtils.delCRLF(new String(certBytes)),
				"-----BEGIN CERTIFICATE-----","-----END CERTIFICATE-----");
			encodedBytes = Base64.decode(pemCert);
		}

		try {
			// Both parsers read the same bytes. A failure in either is reported as
			// SGCertificateException, and a GPKI parse failure carries the message key
			// sg.certificate.failCertificateDecoding.
			gpkiCert = new X509Certificate(encodedBytes);

			x509Cert = (java.security.cert.X509Certificate) 
				CertificateFactory.getInstance("X.509", "KICA").
				generateCertificate(new ByteArrayInputStream(encodedBytes));
		} 
		catch (GpkiApiException e) {
			throw new SGCertificateException("sg.certificate.failCertificateDecoding", e);
		} 
		catch (CertificateException e) {
			throw new SGCertificateException(e);
		} 
		catch (NoSuchProviderException e) {
			throw new SGCertificateException(e);
		}
	}

	/**
	 * 주어진 바이트 어레이가 PEM(base64MIME)형식인지 DER형식인지 판단한다.
	 */
	private boolean isDER(byte[] certBytes) {
		// Compares the first 27 bytes with the PEM BEGIN marker, and any other prefix counts as
		// DER. Input shorter than the marker makes System.arraycopy throw
		// IndexOutOfBoundsException.
		byte[] header = new byte["-----BEGIN CERTIFICATE-----".length()];
		System.arraycopy(certBytes, 0, header, 0, header.length);

		if (! StringUtils.equalsBinData(header,"-----BEGIN CERTIFICATE-----".getBytes()))
			return true;
		return false;
	}

	/* @see com.sg.welleza.api.key.SGCertificate#getType() */
	public String getType() {
		return "GPKI";
	}

	/* @see com.sg.welleza.api.key.SGCertificate#getVersion() */
	public int getVersion() {
		return x509Cert.getVersion();
	}

	/* @see com.sg.welleza.api.key.SGCertificate#getSubjectDN() */
	public String getSubjectDN() {
		try {
			return gpkiCert.getSubjectDN();
		} 
		catch (GpkiApiException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/* @see com.sg.welleza.api.key.SGCertificate#getIssuerDN() */
	public String getIssuerDN() {
		try {
			return gpkiCert.getIssuerDN();
		} 
		catch (GpkiApiException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/* @see com.sg.welleza.api.key.SGCertificate#getSerialNumber() */
	public String getSerialNumber() {
		try {
			return gpkiCert.getSerialNumber().toString();
		} 
		catch (GpkiApiException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/* @see com.sg.welleza.api.key.SGCertificate#getStartDate() */
	public String getStartDate() {
		try {
			return TimeUtil.getTime(gpkiCert.getNotBefore());
		} 
		catch (GpkiApiException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/* @see com.sg.welleza.api.key.SGCertificate#getEndDate() */
	public String getEndDate() {
		try {
			return TimeUtil.getTime(gpkiCert.getNotAfter());
		} 
		catch (GpkiApiException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/* @see com.sg.welleza.api.key.SGCertificate#getKeyUsage() */
	public boolean[] getKeyUsage() {
		String keyUsage;
		try {
			keyUsage = gpkiCert.getKeyUsage();

		} 
		catch (GpkiApiException e) {
			throw new IllegalStateException(e.getMessage());
		}

		// The nine slots follow the X.509 KeyUsage bit order, the same order
		// java.security.cert.X509Certificate.getKeyUsage uses. So "digitalSignature, keyCertSign"
		// sets indexes 0 and 5 to true and leaves the rest false, and unrecognised names are
		// ignored.
		boolean[] result = new boolean[9];

		StringTokenizer st = new StringTokenizer(keyUsage, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if (token.equals("digitalSignature")) {
				result[0] = true;
			} else if (token.equals("nonRepudiation")) {
				result[1] = true;
			} else if (token.equals("keyEncipherment")) {
				result[2] = true;
			} else if (token.equals("dataEncipherment")) {
				result[3] = true;
			} else if (token.equals("keyAgreement")) {
				result[4] = true;
			} else if (token.equals("keyCertSign")) {
				result[5] = true;
			} else if (token.equals("cRLSign")) {
				result[6] = true;
			} else if (token.equals("encipherOnly")) {
				result[7] = true;
			} else if (token.equals("decipherOnly")) {
				result[8] = true;
			}
		}

		return result;
	}

	/* @see com.sg.welleza.api.key.SGCertificate#getEncoded() */
	public byte[] getEncoded() {
		 // Returns the stored array itself, so a caller that modifies it changes what toString and
		 // later getEncoded calls report.
		 return encodedBytes;
	}

	/* @see com.sg.welleza.api.key.SGCertificate#getSigAlgName() */
	public String getSigAlgName() {
		return x509Cert.getSigAlgName();
	}
	/* @see com.sg.welleza.api.key.SGCertificate#getX509Certificate() */
	public java.security.cert.X509Certificate getX509Certificate() {
		return x509Cert;
	}

	/* @see com.sg.welleza.api.key.SGCertificate#getExtension() */
	public SGCertificateExtension getExtension() {
		// Built on first use from the JCA view and reused for later calls.
		if (sgCertExtension == null) {
			sgCertExtension = new GPKICertificateExtension(x509Cert);
		}

		return sgCertExtension;
	}

	/* @see com.sg.welleza.api.key.SGCertificate#toString() */
	public String toString() {
		return getPEMString(encodedBytes);
	}

	/* @see com.sg.welleza.api.key.SGCertificate#getKeyAlgorithm() */
	public String getKeyAlgorithm() {
		return getPublicKey().getKeyAlg();
	}

	/* @see com.sg.welleza.api.key.SGCertificate#checkValidity() */
	public boolean checkValidity() {
		Date current = new Date();

		try {
			// The comparisons are strict, so both boundary instants count as valid; only a time
			// after notAfter or before notBefore fails.
			if (current.after(gpkiCert.getNotAfter())) {
				return false;
			}
			if (current.before(gpkiCert.getNotBefore())) {
				return false;
			}
		} catch (GpkiApiException e) {
			throw new IllegalStateException(e.getMessage());
		}

		return true;
	}

	/**
	 * 공개키를 추출하여 <code>PublicKey</code>를 반환한다.
	 */
	public PublicKey getPublicKey() {
		try {
			return gpkiCert.getSubjectPublicKeyInfo();
		} catch (GpkiApiException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/* @see com.sg.welleza.api.key.SGCertificate#getPublicKeySpec() */
public KeySpec getPublicKeySpec() throws SGCertificateException {
	try {
		// The GPKI public key's encoded form is parsed as a SubjectPublicKeyInfo, so that the
		// algorithm OID and the key value can be read with the ASN.1 classes.
		SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(
				ASN1Object.fromByteArray(getPublicKey().getKey()));

		// KCDSA 키인 경우
		if (info.getAlgorithmId().getObjectId().equals(id_kcdsa)) {
			// For KCDSA, the first three elements of the algorithm parameters are read as p, q and
			// g. The subject public key is a single INTEGER y, and these four values fill a
			// DSAPublicKeySpec.
			ASN1Sequence params = ASN1Sequence.getInstance
			(info.getAlgorithmId().getParameters());

			DERInteger p = DERInteger.getInstance(
							params.getObjectAt(0));
			DERInteger q = DERInteger.getInstance(
							params.getObjectAt(1));
			DERInteger g = DERInteger.getInstance(
							params.getObjectAt(2));

			DERInteger y =
				DERInteger.getInstance(info.getPublicKey());

			return new DSAPublicKeySpec(
				y.getValue(), p.getValue(), q.getValue(), g.getValue());
		} else // RSA 키인 경우
		{
			// Any other algorithm is read as an RSA key: a sequence of the modulus, then the
			// public exponent.
			ASN1Sequence pubkey = ASN1Sequence.getInstance
				(info.getPublicKey());

			DERInteger modulus = DERInteger.getInstance(pubkey.getObjectAt(0));
			DERInteger exponent = DERInteger.getInstance(pubkey.getObjectAt(1));

			return new RSAPublicKeySpec(modulus.getValue(), exponent.getValue());
		}
	} catch (IOException e) {
		throw new SGCertificateException(e);
	} 
}

	public X509Certificate getCertificateObject() {
		return gpkiCert;
	}

	/**
	 * 주어진 DER 인코딩 인증서를 PEM 형식으로 반환한다.
	 */
	public String getPEMString(byte[] certBytes) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The stream is built with the BEGIN and END marker lines. It is flushed before baos is
		// read so buffered output is included, and baos.toString decodes with the platform default
		// charset.
		PEMOutputStream bos = new PEMOutputStream(baos
				, "-----BEGIN CERTIFICATE-----"
				, "-----END CERTIFICATE-----");
		try {
			bos.write(certBytes);
			bos.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}

		return baos.toString();
	}

	/* @see com.sg.welleza.api.key.SGCertificate#validateUser(String, String) */
	public void validateUser(String idn, String random) throws SGCertificateException {
		byte[] randomBytes = null;
		try {
			// The random value arrives as Base64 text. Any decoding error becomes the fixed
			// Error_0031 message, and the original exception is not attached.
			randomBytes = Base64.decode(random);
		} catch (Exception e) {
			throw new SGCertificateException("Error_0031 : random값 Base64 디코딩에 실패했습니다.");
		}
		// rname is passed as null. The byte[] overload ignores it and only checks idn against the
		// random bytes through verifyVID.
		validateUser(idn, randomBytes, null);
	}

	/* @see com.sg.welleza.api.key.SGCertificate#validateUser(String, byte[], String) */
	public void validateUser(String idn, byte[] rand, String rname) throws SGCertificateException {
		try {
			gpkiCert.verifyVID(idn, rand);
		} catch (GpkiApiException e) {
			throw new SGCertificateException(e);
		}
	}

	/* @see com.sg.welleza.api.key.SGCertificate#validatePolicy(String) */
	public boolean validatePolicy(String oid) throws SGCertificateException {
		try {
			// Compares the single policy OID reported by the GPKI library with oid by exact string
			// equality.
			return gpkiCert.getCertPolicy().equals(oid);
		} catch (GpkiApiException e) {
			throw new SGCertificateException(e);
		}
	}

	/**
	 * 이 인증서가 주어진 OID 목록 중 하나에 해당하는지를 판단한다.
	 */
	public boolean validatePolicy(String[] oids) throws SGCertificateException {
		try {
			String thisCertPolicyOid = gpkiCert.getCertPolicy();

			// Returns at the first exact match; an empty array returns false.
			for (int i = 0; i < oids.length; i++) {
				if (thisCertPolicyOid.equals(oids[i])) {
					return true;
				}
			}

			return false;
		}
		catch (GpkiApiException e) {
			throw new SGCertificateException(e);
		}
	}
}
