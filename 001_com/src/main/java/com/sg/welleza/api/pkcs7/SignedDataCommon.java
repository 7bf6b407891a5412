/*
 * Builds and checks PKCS#7/CMS signer information. getSignerInfo either signs a set of
 * authenticated attributes (content type, the given digest, signing time) with the private key, or
 * wraps a signature the caller already has; the signature bytes may pass through a block cipher
 * before they are stored. verifySign first finishes every running digest through getDigestValues.
 * It then checks each signer in one of two ways: compare its messageDigest attribute and verify
 * the attribute signature with the certificate that getCertificate matches by issuer and serial
 * number, or use a verifier the caller has already prepared. The digesters in digestMap must
 * already have been fed the content before verifySign is called, because it only calls digest() on
 * them.
 */
package com.sg.welleza.api.pkcs7;

import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Set;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.DERSet;
import com.ellazo.security.asn1.DERUTCTime;
import com.ellazo.security.asn1.cms.CMSObjectIdentifiers;
import com.ellazo.security.asn1.cms.IssuerAndSerialNumber;
import com.ellazo.security.asn1.cms.SignerIdentifier;
import com.ellazo.security.asn1.cms.SignerInfo;
import com.ellazo.security.asn1.crmf.AttributeTypeAndValue;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;
import com.ellazo.security.asn1.x509.X509Name;
import com.ellazo.security.util.OID;
import com.sg.welleza.api.crypto.SGBlockCipher;
import com.sg.welleza.api.crypto.SGMessageDigest;
import com.sg.welleza.api.crypto.SGSignVerifier;
import com.sg.welleza.api.crypto.SGSigner;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGPkcs7Exception;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGPrivateKey;

import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * signed-data 클래스의 공통 사항을 모아놓은 클래스.
 */
public class SignedDataCommon extends SGPKCS7Data {
	/**
	 * Used only for the debug message written once every signer has verified.
	 */
	private static Logger log =  LoggerFactory.getInstance().getLogger(SignedDataCommon.class);
	
	/**
	 * Returns a new array holding length bytes of b from startIndex; for example b of 10 bytes,
	 * startIndex 2 and length 3 gives b[2], b[3], b[4]; out-of-range arguments make
	 * System.arraycopy throw.
	 */
	public byte[] copyBytes(byte[] b, int startIndex, int length){
		byte[] cb = new byte[length];
		System.arraycopy(b, startIndex, cb, 0, length);
		return cb;
	}

	/**
	 * Maps each algorithm name to the finished digest of its digester; verifySign looks up this
	 * map with OID.getAlgName of a signer's digest OID, so keys must use those same names.
	 */
	protected Map getDigestValues(Map digestMap){
		HashMap map = new HashMap();
		Iterator iter = digestMap.keySet().iterator();
		while(iter.hasNext()){
			String alg = (String)iter.next();
			SGMessageDigest digester = (SGMessageDigest)digestMap.get(alg);
			map.put(alg, digester.digest());
		}
		return map;
	}

	/**
	 * 인증서를 리턴하는 auxiliary method.
	 */
	public SGCertificate getCertificate(ASN1Set certs, IssuerAndSerialNumber ian) throws SGPkcs7Exception{
		// Walks the certificate set in order and returns the first certificate whose issuer DN and
		// serial number equal ian.
		Enumeration en = certs.getObjects();
		SGCertificate cert = null;
		try{
			while(en.hasMoreElements()){
				// Each element is re-encoded to DER and decoded by the factory; a decoding failure
				// is rethrown as SGPkcs7Exception.
				cert = SGCertificateFactory.getInstance().generateCertificate(((ASN1Object)en.nextElement()).getDEREncoded());	
				if(ian.equals(new IssuerAndSerialNumber((X509Name)cert.getX509Certificate().getIssuerDN(), cert.getX509Certificate().getSerialNumber()))){
					return cert;
				}	
			}
		}catch(SGCryptoException se){
			throw new SGPkcs7Exception(se);
		}
		// Callers get null when no certificate matches, including for an empty set.
		return null;
	}
	
	/**
	 * SignerInfo를 return한다.
	 * signature가 주어진 경우에는 auth 속성 없이 signature만 넣는다.
	 */
	protected SignerInfo getSignerInfo(SGBlockCipher cipher, SGCertificate signCert, SGPrivateKey privKey, String digestAlgorithm, byte[] digest, byte[] signature) throws SGPkcs7Exception {
		// signer 정보에 대한 처리
		// 			1. 발급자와 일련번호
		IssuerAndSerialNumber issuer = P7Utillities.getIssuerAndSerialNumber(signCert);
//			2. 다이제스트 알고리즘 식별자
		System.out.println("digestAlgorithm = " + digestAlgorithm);
		// The certificate's key algorithm is joined to the digest name to name the signer, e.g.
		// "SHA256" and "RSA" give "SHA256withRSA".
		String signAlgorithm = signCert.getKeyAlgorithm();
		AlgorithmIdentifier algoID = new AlgorithmIdentifier(new DERObjectIdentifier(OID.getAlgOid(digestAlgorithm)));

//			3. authenticatedAttribute 설정
		DERSet signedAttr = null, unsignedAttr=null;
		// With no signature given, the three attributes are signed here; the signature covers the
		// DER encoding of the attribute set, which is exactly what verifySign feeds its verifier,
		// so both sides must encode the set the same way.
		if(signature == null){
			signedAttr = new DERSet();
			signedAttr.addObject(new AttributeTypeAndValue(PKCSObjectIdentifiers.pkcs_9_at_contentType, new DERSet(CMSObjectIdentifiers.data)));
			signedAttr.addObject(new AttributeTypeAndValue(PKCSObjectIdentifiers.pkcs_9_at_messageDigest, new DERSet(new DEROctetString(digest))));
			// The signing time is the current clock, so two calls with the same input give
			// different attributes and signatures.
			signedAttr.addObject(new AttributeTypeAndValue(PKCSObjectIdentifiers.pkcs_9_at_signingTime, new DERSet(new DERUTCTime(new Date()))));
			try{
				SGSigner signer = new SGSigner(digestAlgorithm+"with"+signAlgorithm);
				signer.init(privKey, signCert);
				signer.update(signedAttr.getDEREncoded());
				signature = signer.sign();
			}catch(Exception e){
				Object[] exArgs = {"SGSignedData"};
				throw new SGPkcs7Exception("sg.pkcs7.signatureFail", exArgs, e);
			}
			try{
				// When a cipher is given, the signature is run through cipher.doFinal before being
				// stored as the encrypted digest; verifySign runs the stored value through its own
				// cipher before verifying.
				return new SignerInfo(new SignerIdentifier(issuer),
						algoID, 
						signedAttr,
						new AlgorithmIdentifier(new DERObjectIdentifier(OID.getAlgOid(signAlgorithm))),
						new DEROctetString(cipher == null?signature:cipher.doFinal(signature)),
						unsignedAttr);
			}catch(SGCryptoException se){
				throw new SGPkcs7Exception(se);
			}
		}else{
			// A given signature is stored with signedAttr left null, so the SignerInfo has no
			// authenticated attributes and the digest argument is not used; on verification such a
			// signer takes the verifyMap branch.
			try{
				return new SignerInfo(new SignerIdentifier(issuer),
						algoID, 
						signedAttr,
						new AlgorithmIdentifier(new DERObjectIdentifier(OID.getAlgOid(signAlgorithm))),
						new DEROctetString(cipher == null?signature:cipher.doFinal(signature)),
						unsignedAttr);
			}catch(SGCryptoException se){
				throw new SGPkcs7Exception(se);
			}
		}
	}
	
	
	
	protected void verifySign(SGBlockCipher cipher, Map digestMap, Map verifyMap, ASN1Set certificates, ASN1Set signers) throws SGPkcs7Exception{
		// Digests are finished once, before the loop, so every signer compares against the same
		// values.
		Map digests = getDigestValues(digestMap);
		Enumeration sEm = signers.getObjects();
		SignerInfo si = null;
		while(sEm.hasMoreElements()){
			si = SignerInfo.getInstance(sEm.nextElement());
			try{
//				authenticatedAttributes가 존재하는 경우
				if(si.getAuthenticatedAttributes() != null){
//					1) authenticatedAttributes중에 MessageDigest도 같이 있어야 함.
					byte[] digestData = null;
					// If several messageDigest attributes exist the last one wins; if none exists
					// digestData stays null and fails the comparison against a computed digest.
					Enumeration autEm = si.getAuthenticatedAttributes().getObjects();
					while(autEm.hasMoreElements()){
						AttributeTypeAndValue atv = AttributeTypeAndValue.getInstance(autEm.nextElement());
						if(atv.getType().equals(PKCSObjectIdentifiers.pkcs_9_at_messageDigest)){
							digestData = DEROctetString.getInstance(DERSet.getInstance(atv.getValue()).getObjectAt(0)).getOctets();
						}
					}
					// The computed digest is chosen by the name of the signer's own digest
					// algorithm OID.
					if(!Arrays.equals((byte[])digests.get(OID.getAlgName(si.getDigestAlgorithm().getObjectId().getId())), digestData)){
						throw new SGPkcs7Exception("sg.pkcs7.verifyFail");
					}
					
//					2) authenticatedAttributes 서명 검증
					String originalAlg = OID.getAlgName(si.getDigestEncryptionAlgorithm().getObjectId().getId());
					// Joins names when the stored algorithm lacks "with", e.g. digest "SHA256" and
					// "RSA" give "SHA256withRSA"; a name such as "SHA256withRSA" is kept as it is.
					String signAlgorithm = null;
					// 알고리즘명에 "with"가 없으면 다이제스트 알고리즘명을 앞에 붙인다.
					if (originalAlg.toUpperCase().indexOf("WITH") < 0) {
						signAlgorithm = OID.getAlgName(si.getDigestAlgorithm().getObjectId().getId())+"with"+originalAlg;
					} else {
						signAlgorithm = originalAlg;
					}
					SGSignVerifier verifier = new SGSignVerifier(signAlgorithm);
					// The verifying certificate is found in the certificates set by the signer's
					// issuer and serial number.
					verifier.init(getCertificate(certificates, IssuerAndSerialNumber.getInstance(si.getSID().getId())));
					verifier.update(si.getAuthenticatedAttributes().getDEREncoded());
					boolean verified = false;
					// The signature is tried first after deciphering and then in its stored form,
					// so values written with or without the cipher both verify; doOldVerify keeps
					// the stored form from being tried twice after a deciphering failure.
					boolean doOldVerify = false;	// 복호화 없이 검증했는가.
					try{
						verified = verifier.verify(cipher==null?si.getEncryptedDigest().getOctets():cipher.doFinal(si.getEncryptedDigest().getOctets()));
					}catch(Exception e){
						// 복호화에 실패하면 원래 서명값으로 검증
						if(cipher != null){
							verified = verifier.verify(si.getEncryptedDigest().getOctets());
							doOldVerify = true;
						}
					}
					// 복호화한 값으로 검증에 실패하면 원래 서명값으로 다시 검증
					if(cipher != null && !verified && !doOldVerify){
						// Reached only when deciphering worked but the deciphered value did not
						// verify; with no cipher an exception leaves verified false and the check
						// below fails.
						verified = verifier.verify(si.getEncryptedDigest().getOctets());
					}
					if(!verified){
						throw new SGPkcs7Exception("sg.pkcs7.verifyFail");
					}
				}else{
					// Without attributes, the caller must have fed a verifier with the content and
					// keyed it by IssuerAndSerialNumber; a missing verifier fails verification.
					SGSignVerifier verifier = (SGSignVerifier)verifyMap.get(IssuerAndSerialNumber.getInstance(si.getSID().getId()));
					if(verifier == null || !verifier.verify(cipher==null?si.getEncryptedDigest().getOctets():cipher.doFinal(si.getEncryptedDigest().getOctets()))){
						throw new SGPkcs7Exception("sg.pkcs7.verifyFail");
					}
				}
			}catch(SGPkcs7Exception se){
				// Rethrown unchanged so its message key survives; any other exception is wrapped
				// as verifyFail.
				throw se;
			}catch(Exception e){
				throw new SGPkcs7Exception("sg.pkcs7.verifyFail", e);
			}
		}
		// Reached only when every signer has verified; the first failing signer stops the loop
		// with an exception.
		if(log.isDebugEnabled()){
			log.debug("signature verification successful!");
		}
	}
}
