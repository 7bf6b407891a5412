package com.sg.welleza.api.key.impl;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.DERPrintableString;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.crmf.AttributeTypeAndValue;
import com.ellazo.security.asn1.kisa.KISAObjectIdentifiers;
import com.ellazo.security.asn1.vid.HashContent;
import com.ellazo.security.asn1.vid.IdentityData;
import com.ellazo.security.asn1.vid.VID;
import com.ellazo.security.asn1.x509.AuthorityKeyIdentifier;
import com.ellazo.security.asn1.x509.PolicyInformation;
import com.ellazo.security.asn1.x509.X509Extensions;
import com.ellazo.security.certpath.X509ExtensionUtil;
import com.ellazo.security.provider.X509CertParser;
import com.sg.welleza.api.exception.SGCertificateException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateExtension;
import com.sg.welleza.api.stream.PEMOutputStream;
import com.sg.welleza.common.util.Base64;
import com.sg.welleza.common.util.ByteUtils;
import com.sg.welleza.common.util.TimeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import signgate.core.javax.crypto.MessageDigest;

/**
 * Wraps an X509Certificate parsed by the KICA provider. The DER encoding is taken once at
 * construction and returned by getEncoded, getDer and toString.
 */
public class NPKICertificate implements SGCertificate {

	public X509Certificate getX509Cert() {
		return x509Cert;
	}

	protected X509Certificate x509Cert = null;

	private byte[] encodedBytes = null;
	private NPKICertificateExtension sgCertExtension = null;
	
	protected boolean mpki = false;
	
	public NPKICertificate(byte[] bytes) throws SGCertificateException {
		super();
		X509CertParser parser = new X509CertParser();
		parser.engineInit(new ByteArrayInputStream(bytes));
		try {
			x509Cert = (X509Certificate)parser.engineRead();
			encodedBytes = x509Cert.getEncoded();
		} catch (com.ellazo.security.util.StreamParsingException e) {
			throw new SGCertificateException("sg.certificate.failCertificateDecoding", e);
		} catch (java.security.cert.CertificateEncodingException e) {
			throw new SGCertificateException("sg.certificate.failCertificateDecoding", e);
		}
	}
	
	public NPKICertificate(X509Certificate cert) throws SGCertificateException {
		super();
		x509Cert = cert;
		try {
			encodedBytes = cert.getEncoded();
		} catch (java.security.cert.CertificateEncodingException e) {
			throw new SGCertificateException("sg.certificate.failCertificateDecoding", e);
		}
	}

	/**
	 * Return SGCertificate type
	 * @return  NPKI
	 */
	public String getType() {
		return "NPKI";
	}
	
	/**
	 * Return X.509 Certificate Version
	 * @return  X.509 Certificate Version
	 */
	public int getVersion() {
		return x509Cert.getVersion();
	}
	
	/**
	 * Return Subject DN for the certificate
	 * @return  X.520 Distinguished Name String 
	 */
	public String getSubjectDN() {
		return x509Cert.getSubjectDN().getName();
	}
	
	/**
	 * Return Issuer DN for the certificate
	 * @return  X.520 Distinguished Name String 
	 */
	public String getIssuerDN() {
		return x509Cert.getIssuerDN().getName();
	}
	
	/**
	 * Return Serial Number for the certificate
	 * @return  Certificate Serial Number
	 */
	public String getSerialNumber() {
		return x509Cert.getSerialNumber().toString();
	}
	
	/**
	 * Return the start date of the certificate
	 */
	public String getStartDate() {
		return TimeUtil.getTime(x509Cert.getNotBefore());
	}
	
	/**
	 * Return the end date of the certificate
	 */
	public String getEndDate() {
		return TimeUtil.getTime(x509Cert.getNotAfter());
	}
	
	/**
	 * Return KeyUsage of the certificate
	 * @return   X.509 Key Usage
	 */
	public boolean[] getKeyUsage() {
		return x509Cert.getKeyUsage();		
	}
	
	/**
	 * Return encoded certificate for the certificate
	 * @return  DER Certificate Bytes
	 */
	public byte[] getEncoded() {
		return encodedBytes;
	}
	
	/**
	 * Return Signature Algorithm for the certificate
	 * @return  Signature Algroithm Name
	 */
	public String getSigAlgName() {
		return x509Cert.getSigAlgName();
	}
	
	public X509Certificate getX509Certificate() {
		return x509Cert;
	}
	
	/**
	 * Return PublicKey Algorithm of this certificate.
	 * @return  Algroithm Name
	 */
	public String getKeyAlgorithm() {
		return getPublicKey().getAlgorithm();
	}

	/**
	 * Obtaining SGCertificateExtension of this NPKI Certificate
	 * @return  SGCertificateExtension
	 */
	public SGCertificateExtension getExtension() {
		// Built on the first request and then reused.
		if (sgCertExtension == null) {
			sgCertExtension = new NPKICertificateExtension(x509Cert);
		}
		return sgCertExtension;
	}
	
	/**
	 * PEM형식으로 인증서 변환
	 */
	public String toString() {
		return generatePEM(encodedBytes);
	}

	/** 
	 * Obtain the PublicKey object of this certificate.
	 */
	public PublicKey getPublicKey() {
		return x509Cert.getPublicKey();
	}

	/**
	 * Checks that the certificate is currently valid.
	 * @return  false if expired or not yet valid
	 */
	public boolean checkValidity() {
		// Checked against the current time. Expired and not-yet-valid both give false instead of
		// an exception.
		try {
			x509Cert.checkValidity();
			return true;
		} catch (CertificateExpiredException cee) {
			return false;
		} catch (CertificateNotYetValidException cnyve) {
			return false;
		}
	}

	/**
	 * Signature Verification using PublicKey.
	 * @param  pubkey   PublicKey Object
	 */
	public boolean verify(PublicKey pubkey) throws SGCertificateException {
		// Every failure uses the same message key. The exception's class name is passed as the
		// argument so the causes can be told apart.
		try {
			x509Cert.verify(pubkey);
			return true;
		} catch (java.security.NoSuchAlgorithmException nsae) {
			Object[] exArgs = {"NoSuchAlgorithmException"};
			throw new SGCertificateException("sg.certificate.verifyFail", exArgs, nsae);
		} catch (java.security.InvalidKeyException ivke) {
			Object[] exArgs = {"InvalidKeyException"};
			throw new SGCertificateException("sg.certificate.verifyFail", exArgs, ivke);
		} catch (java.security.NoSuchProviderException nspe) {
			Object[] exArgs = {"NoSuchProviderException"};
			throw new SGCertificateException("sg.certificate.verifyFail", exArgs, nspe);
		} catch (java.security.SignatureException se) {
			Object[] exArgs = {"SignatureException"};
			throw new SGCertificateException("sg.certificate.verifyFail", exArgs, se);
		} catch (java.security.cert.CertificateException ce) {
			Object[] exArgs = {"CertificateException"};
			throw new SGCertificateException("sg.certificate.verifyFail", exArgs, ce);
		}
	}	

	/**
	 * Validates NPKI certificate's Only.  
	 * DO NOT used in MPKI Certificate.
	 * 
	 * @param   idn          identification number used for the VID hash
	 * @param   randomBytesString      base64 encoded random value of cert.
	 * @exception  SGCertificateException
	 */
	public void validateUser(String idn, String randomBytesString ) throws SGCertificateException {
		byte[] randomBytes = null;
		try {
			randomBytes = Base64.decode(randomBytesString);
		} catch (Exception ex){
			throw new SGCertificateException("Error_0031 : random값 Base64 디코딩에 실패했습니다.");
		}
		// realName is null here, so only the VID hash is checked, not the name.
		validateUser(idn, randomBytes, null);
	}
	
	/**
	 * Validates NPKI certificate's Only.  
	 * DO NOT used in MPKI Certificate.
	 * @param   idn          identification number used for the VID hash
	 * @param   randomBytes  If NPKI Certificate, random need
	 * @param   realName     If you want realname's check
	 * @exception SGCertificateException
	 */
	public void validateUser(String idn, byte[] randomBytes, String realName) throws SGCertificateException {
		// The random is required because it is hashed together with idn to rebuild the VID.
		if (randomBytes == null) {
			throw new SGCertificateException("Error_0032: 잘못된 랜덤값 입니다.");
		}
		
		IdentityData idenData = null;
		try {
			// Each entry is a list of [Integer name type, value]. Type 0 is otherName, whose value
			// is read as a sequence of an OID and a tagged value.
			Iterator iter = new ArrayList(X509ExtensionUtil.getSubjectAlternativeNames(x509Cert)).iterator();
			while (iter.hasNext()) {
				List next = (List)iter.next();
				// otherName
				if (((Integer)next.get(0)).intValue() == 0) {
					ASN1Sequence seq = (ASN1Sequence)next.get(1);
					DERObjectIdentifier oid = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
					if (oid.equals(KISAObjectIdentifiers.id_kisa_identifyData)) {
						ASN1TaggedObject taggedObj = ASN1TaggedObject.getInstance(seq.getObjectAt(1));
						// Only tag [0] carries IdentityData. If several entries match, the last
						// one wins.
						if (taggedObj.getTagNo() == 0) {
							idenData = IdentityData.getInstance(taggedObj.getObject());
						}
					}
				}
			}
		} catch (java.security.cert.CertificateParsingException cpe) {
			throw new SGCertificateException(cpe);
		}
		
		if (idenData == null) {
			throw new SGCertificateException("Error_0033: 인증서에서 VID를 얻을수 없습니다.");
		}
		
		// 2. 입력받은 성명과 identity의 성명을 비교한다.
		if (realName != null && realName.length() != 0 &&
				!realName.equals(idenData.getRealName().getString())) {
			// A null or empty realName skips this comparison.
			throw new SGCertificateException("Error_0034 : 입력된 실명과 인증서의 실명이 서로 일치하지 않습니다.");
		}
		
		AttributeTypeAndValue[] attrValue = idenData.getUserInfo();
		if (attrValue == null) {
			throw new SGCertificateException("Error_0033: 인증서에서 VID를 얻을수 없습니다.");
		}
		
		// 3. id-VID를 추출한다.
		VID vid = null;
		// If several id_VID attributes exist, the last one is used.
		for (int i = 0; i < attrValue.length; i++) {
			if (attrValue[i].getType().equals(KISAObjectIdentifiers.id_VID)) {
				vid = VID.getInstance(attrValue[i].getValue());
			}
		}
		
		if (vid == null) {
			throw new SGCertificateException("Error_0033: 인증서에서 VID를 얻을수 없습니다.");
		}

		// 4. 전달받은 II, Random값으로 VID Hash 만들기
		HashContent hashContent = new HashContent(new DERPrintableString(idn),
				new DERBitString(randomBytes));
		// The hash input is the DER of HashContent, made of idn as a PrintableString and the
		// random as a BIT STRING.
		byte[] beforeHashedVID = hashContent.getDEREncoded();
		byte[] afterHashedVID = null;
		try {
			// The algorithm comes from the VID itself and must be provided by "SignGATE_advance".
			// The expected value is H(H(DER)); beforeHashedVID is reused to hold the first digest.
			MessageDigest md = MessageDigest.getInstance(
					com.ellazo.security.util.OID.getAlgName(vid.getHashAlg().getObjectId().getId()), "SignGATE_advance");
			
			md.update(beforeHashedVID);
			beforeHashedVID = md.digest();
			md.reset();
			md.update(beforeHashedVID);
			afterHashedVID = md.digest();
		} catch (java.security.NoSuchAlgorithmException nsae) {
			throw new SGCertificateException("Error_0035 : VID해쉬 알고리즘이 잘못되었습니다.");
		} catch (java.security.NoSuchProviderException nspe) {
			throw new SGCertificateException("Error_0036 : Signgate Provider가 등록되지 않았습니다.");
		}
		
		// A different idn or random gives a different digest, and the user is rejected.
		if (!ByteUtils.equals(afterHashedVID, vid.getVirtualID().getOctets())) {
			throw new SGCertificateException("Error_0036 : 해쉬값이 일치하지 않습니다.");
		}
	}

	/**
	 * 인증서정책 추출
	 */
	public String getPolicyOid() {
		// Returns only the first policy. A certificate without CertificatePolicies throws
		// IllegalArgumentException, and an empty policy sequence throws
		// ArrayIndexOutOfBoundsException.
		return getPolicyIdentifier()[0];
	}

	/**
	 * 인증서 정책 OID스트링 배열
	 * @return 인증서 정책 OID 배열
	 */
	public String[] getPolicyIdentifier() {
		ASN1Sequence seq = DERSequence.getInstance(getExtensionObject(X509Extensions.CertificatePolicies));
		String[] out = new String[seq.size()];
		for (int i = 0; i < seq.size(); i++) {
			out[i] = PolicyInformation.getInstance(seq.getObjectAt(i)).getPolicyIdentifier().getId();
		}
		return out;
	}

	/**
	 * 인증서정책 검증(단일정책)
	 * @param oid
	 */
	public boolean validatePolicy(String oid) throws SGCertificateException {
		// A match on any of the certificate's policy OIDs is enough.
		String[] policyOids = getPolicyIdentifier();
		for (int i = 0; i < policyOids.length; i++) {
			if (policyOids[i].equals(oid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 인증서정책 검증(다중정책)
	 * @param oid
	 */
	public boolean validatePolicy(String[] oid) throws SGCertificateException {
		// Only the certificate's first policy OID is compared against the given list.
		String thisCertPolicyOid = getPolicyOid(); 
		for (int i = 0; i < oid.length; i++) {
			if (thisCertPolicyOid.equals(oid[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * RFC3280 기준 인증서 여부 검증
	 */
	public boolean isRFC3280Cert() {
		// True only when the AuthorityKeyIdentifier carries both the issuer and the serial number.
		// A certificate without that extension throws IllegalArgumentException.
		AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.getInstance(getExtensionObject(X509Extensions.AuthorityKeyIdentifier));
		if (aki.getAuthorityCertIssuer() != null &&
				aki.getAuthorityCertSerialNumber() != null) {
			return true;
		} else {
			return false;
		}
	}

	private String generatePEM(byte[] bytes) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PEMOutputStream out = new PEMOutputStream(bout, "-----BEGIN CERTIFICATE-----", "-----END CERTIFICATE-----");
		try {
			out.write(bytes);
			out.flush();
		} catch (java.io.IOException ioe) {
			// The checked IOException is rethrown unchecked, so toString() needs no throws clause.
			throw new IllegalStateException(ioe.getMessage());
		}
		return bout.toString();
	}

	public byte[] getDer() {
		return encodedBytes;
	}

	/**
	 * 확장필드 값을 ASN.1 객체로 추출한다.
	 * @param oid 추출할 확장필드값의 OID
	 * @return ASN.1 객체
	 */
	private ASN1Encodable getExtensionObject(DERObjectIdentifier oid) {
		try {
			return ASN1Object.fromByteArray(getExtensionBytes(oid.getId()));
		} catch (java.io.IOException ioe) {
			throw new IllegalArgumentException("unknown extension data(" + oid.getId() + ") in certificate: " + ioe.getMessage());
		}
	}

	/**
	 * 확장필드 값을 DER형식 바이트배열로 추출한다.
	 * @param oid 추출할 확장필드값의 OID
	 * @return DER형식 바이트배열
	 */
	private byte[] getExtensionBytes(DERObjectIdentifier oid) {
		return getExtensionBytes(oid.getId());
	}

	/**
	 * 확장필드 값을 DER형식 바이트배열로 추출한다.
	 * @param oid 추출할 확장필드값의 OID
	 * @return DER형식 바이트배열
	 */
	private byte[] getExtensionBytes(String oid) {
		// getExtensionValue returns the extension wrapped in a DER OCTET STRING; it is unwrapped
		// below so callers get the inner value.
		byte[] value = x509Cert.getExtensionValue(oid);
		if (value == null) {
			// A missing extension becomes an unchecked exception, which reaches callers of
			// getPolicyIdentifier and isRFC3280Cert.
			throw new IllegalArgumentException("the extension value is not existed in certificate: " + oid);
		}
    	try {    		
			return DEROctetString.getInstance(ASN1Object.fromByteArray(value)).getOctets();
    	} catch (IOException ie) {
    		throw new IllegalArgumentException("unknown extension data in certificate: " + ie.getMessage());
    	}
	}
	
}
