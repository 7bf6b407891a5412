/*
 * Builds CRMF registration info as a sequence of attribute type and value pairs. Calls to addVID
 * append to a shared vector, so two calls produce two entries. generate wraps whatever has
 * accumulated, and reset starts a new empty vector. addVID also stores its fresh random value on
 * the given UserInfo.
 */
package com.sg.welleza.api.crmf;

import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.DERPrintableString;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.crmf.AttributeTypeAndValue;
import com.ellazo.security.asn1.oid.NISTObjectIdentifiers;
import com.ellazo.security.asn1.pkcs.IssuerAndSerialNumber;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.ellazo.security.asn1.vid.EncryptContent;
import com.ellazo.security.asn1.vid.EncryptedVID;
import com.ellazo.security.asn1.vid.HashContent;
import com.ellazo.security.asn1.vid.VID;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;
import com.ellazo.security.asn1.x509.X509Name;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.crypto.SGMessageDigest;
import com.sg.welleza.api.crypto.SGRsaCipher;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;

import java.security.SecureRandom;

/**
 * CRMF 등록 정보 생성자
 * 
 */
public class RegInfoBuilder {

	// OID
	static final String id_pkix = "1.3.6.1.5.5.7";
	/**
	 * OID strings are built by appending arcs: id_pkip is "1.3.6.1.5.5.7.5", id_regInfo
	 * "1.3.6.1.5.5.7.5.2", and the two arcs below end in ".1" and ".2".
	 */
	static final String id_pkip = id_pkix + ".5";
	static final String id_regInfo = id_pkip + ".2";

	// Arcs
	static final DERObjectIdentifier id_asciiPairs = new DERObjectIdentifier(
			id_regInfo + ".1");
	static final DERObjectIdentifier id_certReq = new DERObjectIdentifier(
			id_regInfo + ".2");
	
	static final DERObjectIdentifier id_vid = new DERObjectIdentifier(
			"1.2.410.200004.10.1.1.2");
	/**
	 * Shared by every addVID and generate call on this builder until reset replaces it.
	 */
	private ASN1EncodableVector attributes = new ASN1EncodableVector();

	/**
	 * VID 추가
	 * 
	 * @param issuerCert
	 *            CA 인증서
	 * @throws SGCryptoException
	 */
	public void addVID(UserInfo userInfo, SGCertificate issuerCert, String idn)
			throws SGCryptoException {
		// Random
		byte[] random = new byte[20];
		(new SecureRandom()).nextBytes(random);
		// The same 20 random bytes go into the hash input, into EncryptContent and onto userInfo,
		// so they are generated only once per call.
		userInfo.setRandom(random);
		// HashContent
		HashContent hashContent = new HashContent(new DERPrintableString(idn),
				new DERBitString(random));

		// VID(hashValue)
		SGMessageDigest digest = new SGMessageDigest("SHA-256");
		// SHA-256 is applied twice: first to the DER encoding of (idn, random), then, after reset,
		// to that 32-byte digest. The VID holds the second 32-byte result.
		digest.update(hashContent.getDEREncoded());
		byte[] digested = digest.digest();
		digest.reset();
		digest.update(digested);
		digested = digest.digest();

		// VID
		VID vid = new VID(
				new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
				new DEROctetString(digested));

		// EncryptContent
		EncryptContent encryptContent = new EncryptContent(vid, new DERBitString(
				random));

		// EncryptedVID
		SGRsaCipher cipher = new SGRsaCipher();
		// Encrypted with the issuer certificate's RSA key. The recipient is named by that
		// certificate's issuer DN and serial number.
		cipher.init(issuerCert);
		// The plaintext is the DER encoding of EncryptContent, which holds the VID together with
		// the same random bytes.
		byte[] encrypted = cipher.doFinal(encryptContent.getDEREncoded());
		EncryptedVID encryptedVid = new EncryptedVID(null,
			new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
			new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption),
			new IssuerAndSerialNumber(new X509Name(true, issuerCert.getIssuerDN()), issuerCert.getX509Certificate().getSerialNumber()),
			new DEROctetString(encrypted));
		
		// Appended, not replaced, so earlier attributes stay in the vector.
		attributes.add(new AttributeTypeAndValue(id_vid, encryptedVid));
	}

	/**
	 * Does not clear the vector, so repeated calls return the same content until reset is called.
	 */
	public DERSequence generate() {
		return new DERSequence(attributes);
	}

	public void reset() {
		this.attributes = new ASN1EncodableVector();
	}
}
