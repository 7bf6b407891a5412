package com.sg.welleza.api.pkcs7;

import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Set;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.DERSet;
import com.ellazo.security.asn1.DERUTCTime;
import com.ellazo.security.asn1.cms.Attribute;
import com.ellazo.security.asn1.cms.CMSObjectIdentifiers;
import com.ellazo.security.asn1.cms.ContentInfo;
import com.ellazo.security.asn1.cms.IssuerAndSerialNumber;
import com.ellazo.security.asn1.cms.SignedData;
import com.ellazo.security.asn1.cms.SignerInfo;
import com.ellazo.security.asn1.crmf.AttributeTypeAndValue;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;
import com.ellazo.security.util.OID;
import com.sg.welleza.api.crypto.SGMessageDigest;
import com.sg.welleza.api.crypto.SGSignVerifier;
import com.sg.welleza.api.crypto.SGSigner;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.exception.SGPkcs7Exception;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGPrivateKey;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import signgate.core.provider.SignGATE;

/**
 * PKCS#7 SignedData
 * 
 */
public class SGSignedData extends SignedDataCommon {
	private static Logger log = LoggerFactory.getInstance().getLogger(
			SGSignedData.class);

	/**
	 * Value of Attached Mode
	 */
	protected int type = SGSignedDataGenerator.ATTACHED;

	private SignedData signedData = null;

	private byte[] contentData = null;

	private ByteArrayOutputStream contents = new ByteArrayOutputStream();

	private SGMessageDigest[] digesters = null;

	private HashMap digestMap = null;

	private HashMap verifierMap = null;

	private SGSignVerifier[] signVerifiers = null;

	/**
	 * Prepare data verification for detached mode.
	 * 
	 * @param encoded Encoded signed message.
	 * 
	 * @exception com.sg.welleza.api.exception.SGCryptoException
	 *            If cryptograhpic error occured.
	 * @exception com.sg.welleza.api.exception.SGException
	 *            If any error occured.
	 */
	public void initDetached(byte[] encoded) throws SGCryptoException,
			SGException {
		this.type = SGSignedDataGenerator.DETACHED;
		doDecode(encoded);
		initDigesters();
	}

	
	private void doDecode(byte[] encoded) throws SGPkcs7Exception {
		// encapsulation
		ContentInfo contentInfo = getContentInfo(encoded);
		// SignedData
		this.signedData = SignedData.getInstance(contentInfo.getContent());
	}

	/**
	 * Prepare data verification for attached mode.
	 */
	public void initAttached() {

		this.type = SGSignedDataGenerator.ATTACHED;
	}

	/**
	 *
	 * Update plain text of message. This method call if only verify SignedData.
	 *
	 * @param input Plaintext of message or byte array of signed data.
	 *
	 * @exception com.sg.welleza.api.exception.SGPkcs7Exception
	 *            If any error occured.
	 */
	public void update(byte[] input) throws SGPkcs7Exception {

		update(input, 0, input.length);

	}

	/**
	 * Update plain text of message. This method call if only verify SignedData.
	 *
	 * @param input Plaintext of message or byte array of signed data.
	 * @param offset Start offset in input array for updating
	 * @param len Number of bytes to use for updating
	 *
	 * @exception com.sg.welleza.api.exception.SGPkcs7Exception
	 *            If error in processing SGSignedData
	 */
	public void update(byte[] input, int offset, int len)
			throws SGPkcs7Exception {
		// update the message

		if (this.type == SGSignedDataGenerator.ATTACHED) { // attached mode
			contents.write(input, offset, len);
		} else { // detached mode

			for (int i = 0; this.digesters != null && i < this.digesters.length; i++) {
				this.digesters[i].update(input, offset, len);
			}
			try {
				for (int i = 0; this.signVerifiers != null
						&& i < this.signVerifiers.length; i++) {
					this.signVerifiers[i].update(input, offset, len);
				}
			} catch (SGCryptoException e) {
				throw new SGPkcs7Exception(e);
			} catch (SGException e) {
				throw new SGPkcs7Exception(e);
			}

		}

	}

	/**
	 * Verify SignedData and return contents.
	 * 
	 * @return Plaintext of SignedData.
	 * @exception com.sg.welleza.api.exception.SGPkcs7Exception
	 *            If verification fail.
	 */
	public byte[] verify() throws SGPkcs7Exception {
		if (this.type == SGSignedDataGenerator.ATTACHED) {
			// decoding the encoded
			doDecode(contents.toByteArray());

			// 디코딩이 끝났으면 contents를 비워준다
			contents.reset();

			// signer verifiers / digesters 를 초기화 함
			initDigesters();
			// 컨텐츠를 추출
			if (this.signedData.getEncapContentInfo().getContentType().equals(
					CMSObjectIdentifiers.data)) {
				contentData = DEROctetString.getInstance(
						this.signedData.getEncapContentInfo().getContent())
						.getOctets();
			}

			if (contentData == null) {
				throw new IllegalArgumentException(
						"Illegal SignedData: Content is null!!");
			}

			for (int i = 0; this.digesters != null && i < this.digesters.length; i++) {
				this.digesters[i].update(contentData);
			}
			try {
				for (int i = 0; this.signVerifiers != null
						&& i < this.signVerifiers.length; i++) {
					this.signVerifiers[i].update(contentData);
				}
			} catch (SGCryptoException e) {
				throw new SGPkcs7Exception(e);
			} catch (SGException e) {
				throw new SGPkcs7Exception(e);
			}
		}
		verifySign(null, digestMap, verifierMap, this.signedData.getCertificates(), this.signedData.getSignerInfos());
		return contentData;

	}

	/**
	 * Add signature information to the SignedData. This method is for CoSign.
	 * 
	 * @param cert Certificate to sign.
	 * @param privKey Private key for signing.
	 * @param digestOid 해쉬 알고리즘
	 * 
	 * @exception com.sg.welleza.api.exception.SGPkcs7Exception
	 */
	public void addSigner(SGCertificate cert, SGPrivateKey privKey,
			String digestOid) throws SGPkcs7Exception {
		try {
			ASN1Set digestAlgs = null, certs = null, crls = null, signerInfos = null;

			digestAlgs = this.signedData.getDigestAlgorithms();
			certs = this.signedData.getCertificates() == null ? new DERSet() : this.signedData.getCertificates();
			crls = this.signedData.getCRLs();
			signerInfos = this.signedData.getSignerInfos();

			Enumeration en = this.signedData.getSignerInfos().getObjects();
			SignerInfo si = null;
			byte[] signerDigest = null;
			while (en.hasMoreElements()) {
				si = SignerInfo.getInstance(en.nextElement());

				if (si.getAuthenticatedAttributes() != null) {
					// 컨텐츠 디지스트 값 추출
					Enumeration authAttrs = si.getAuthenticatedAttributes()
							.getObjects();
					while (authAttrs.hasMoreElements()) {
						Attribute attr = Attribute.getInstance(authAttrs
								.nextElement());
						if (attr.getAttrType().equals(
								PKCSObjectIdentifiers.pkcs_9_at_messageDigest)) {
							signerDigest = DEROctetString.getInstance(
									attr.getAttrValues().getObjectAt(0))
									.getOctets();
						}
					}
					break;
				}
			}
			SignerInfo newSigner = null;
			// 인증 속성의 다이제스트가 없으면 컨텐츠에 직접 서명
			if (signerDigest == null) {
				if (contentData == null) {
					throw new IllegalStateException(
							"Detached Message is not support!");
				}
				if (digestAlgs.size() > 0) {
					digestOid = AlgorithmIdentifier
							.getInstance(digestAlgs.getObjectAt(0))
							.getObjectId().getId();
					digestOid = OID.getAlgName(digestOid);
				}
				SGSigner signer = new SGSigner(digestOid + "with"
						+ cert.getKeyAlgorithm());
				signer.init(privKey, cert);

				signer.update(contentData);

				newSigner = getSignerInfo(null,
						cert, privKey, digestOid, null, signer.sign());

				signerInfos.addObject(newSigner);

			} else { // digest value로 코싸인한 경우
				String oldDigestOid;

				// Sign을 위한 다이제스트 생성

				// 기존 컨텐츠에 사인할경우
				if (digestOid != null && !OID.getAlgOid(digestOid).equals(si.getDigestAlgorithm().getObjectId().getId())) {
					// 컨텐츠 정보가 없을 경우에는
					if (signedData.getEncapContentInfo() == null) {
						throw new IllegalStateException(
								"Detached Message is not support!");
					}

					SGMessageDigest digester = new SGMessageDigest(digestOid);

					digester.update(contentData);
					signerDigest = digester.digest();
				} else {
					oldDigestOid = si.getDigestAlgorithm().getObjectId()
							.getId();
					digestOid = OID.getAlgName(oldDigestOid);
				}

				newSigner = getSignerInfo(null,
						cert, privKey, digestOid, signerDigest, null);

				signerInfos.addObject(newSigner);
			}

			certs.addObject(ASN1Object.fromByteArray(cert
					.getEncoded()));

			// Create SignedData

			this.signedData = new SignedData(digestAlgs, this.signedData
					.getEncapContentInfo(), certs, crls, signerInfos);
		} catch (Exception e) {
			Object[] exArgs = { "SGSignedData" };
			throw new SGPkcs7Exception("sg.pkcs7.verificationFail",
					exArgs, e);
		}
	}

	/**
	 * Add signature information to the SignedData. This method is for CoSign.
	 * 
	 * @exception com.sg.welleza.api.exception.SGPkcs7Exception
	 *                If cryptographic error occured.
	 */
	public void addSigner(SGCertificate cert, SGPrivateKey privKey)
			throws SGPkcs7Exception {
		addSigner(cert, privKey, null);
	}

	/**
	 *
	 * Get DER encoded byte array of SignedData.
	 * 
	 * @exception SGPkcs7Exception
	 *                If verification fail or any error occured.
	 */
	public byte[] getEncoded() throws SGPkcs7Exception {

		if (signedData == null) {
			throw new IllegalStateException("is not verified SignedData.");
		}
		return new ContentInfo(CMSObjectIdentifiers.signedData, this.signedData).getDEREncoded();
	}

	/**
	 * Reset information of SignedData.
	 */
	public void reset() {
		this.contents.reset();
		this.signedData = null;
		this.contentData = null;
		this.digesters = null;
		this.digestMap = null;
		this.signVerifiers = null;
		this.verifierMap = null;
	}

	private void initDigesters() throws SGPkcs7Exception {
		verifierMap = new java.util.HashMap();
		digestMap = new java.util.HashMap();

		// Get SignerInfos
		ASN1Set signerInfos = this.signedData.getSignerInfos();

		// Get signers
		Enumeration en = signerInfos.getObjects();
		SignerInfo si = null;

		try {
			while (en.hasMoreElements()) {
				si = SignerInfo.getInstance(en.nextElement());

				if (si.getAuthenticatedAttributes() == null) {
					SGCertificate cert = findCertificate(si);

					if (cert == null) {
						throw new SGPkcs7Exception(
								"cannot find certificate with (issuer = "
										+ IssuerAndSerialNumber.getInstance(
												si.getSID().getId()).getName()
												.toString()
												+ ", sn = "
												+ IssuerAndSerialNumber
												.getInstance(
														si.getSID().getId())
														.getSerialNumber().getValue()
														.intValue());
					}

					SGSignVerifier verifier = new SGSignVerifier(
							OID.getAlgName(si.getDigestAlgorithm()
									.getObjectId().getId())
									+ "with" + cert.getKeyAlgorithm());
					try {
						verifier.init(cert);
					} catch (SGException e) {
						throw new SGPkcs7Exception(e);
					}
					this.verifierMap.put(IssuerAndSerialNumber.getInstance(si
							.getSID().getId()), verifier);
				} else {
					SGMessageDigest dig = new SGMessageDigest(OID.getAlgName(
							si.getDigestAlgorithm().getObjectId().getId()));
					digestMap.put(
							OID.getAlgName(si.getDigestAlgorithm().getObjectId()
									.getId()), dig);
				}

			}
		} catch (SGCryptoException e) {
			throw new SGPkcs7Exception("sg.pkcs7.verifyFail", e);
		}

		this.digesters = new SGMessageDigest[digestMap.size()];
		digestMap.values().toArray(this.digesters);

		this.signVerifiers = new SGSignVerifier[verifierMap.size()];
		verifierMap.values().toArray(this.signVerifiers);

	}

	private SGCertificate findCertificate(SignerInfo si)
			throws SGCryptoException {
		ASN1Set certs = this.signedData.getCertificates();

		IssuerAndSerialNumber isn = IssuerAndSerialNumber.getInstance(si.getSID()
				.getId());
		String issuerDN = isn.getName().toString(true).toUpperCase();
		BigInteger serial = isn.getSerialNumber().getValue();

		Enumeration en = certs.getObjects();
		SGCertificate cert;
		while (en.hasMoreElements()) {
			cert = SGCertificateFactory.getInstance().generateCertificate(
					((ASN1Object) en.nextElement()).getDEREncoded());

			if (cert.getIssuerDN().toUpperCase().equals(issuerDN)) {
				if (serial.compareTo(new BigInteger(
						cert.getSerialNumber())) == 0) {
					return cert;
				}
			}

		}

		return null;
	}

	/**
	 * Get SignedData BERObject
	 */
	public SignedData getSignedData() {
		return this.signedData;
	}

	/**
	 * signer의 서명정보를 가져온다.
	 * @return 서명정보(SGSigntureInfo)를 엘리먼트로 가진 java.util.List
	 */
	public List getSignatureInfos() throws SGPkcs7Exception {

		ASN1Set signerInfos = this.signedData.getSignerInfos();
		Enumeration signers = signerInfos.getObjects();
		List returnList = new ArrayList();

		while (signers.hasMoreElements()) {
			SignerInfo si = SignerInfo.getInstance(signers.nextElement());

			if (si.getSID().isTagged()) {
				throw new SGPkcs7Exception(
						"not supported signed message because SignerIdentifier is not IssuerAndSerialNumber!");
			}
			SGCertificate cert = getCertificate(this.signedData
					.getCertificates(), IssuerAndSerialNumber.getInstance(si
							.getSID().getId()));
			SGSignatureInfo signatureInfo = null;
			if (si.getAuthenticatedAttributes() != null) {
				Enumeration authAttrs = si.getAuthenticatedAttributes()
						.getObjects();
				while (authAttrs.hasMoreElements()) {
					AttributeTypeAndValue atv = AttributeTypeAndValue
							.getInstance(authAttrs.nextElement());
					if (atv.getType().equals(
							PKCSObjectIdentifiers.pkcs_9_at_signingTime)) {
						signatureInfo = new SGSignatureInfo(cert,
								DERUTCTime.getInstance(DERSet.getInstance(atv.getValue())
										.getObjectAt(0)).getTime());
					}
				}
			}
			if (signatureInfo == null) {
				signatureInfo = new SGSignatureInfo(cert, null);
			}

			returnList.add(signatureInfo);
		}
		return returnList;

	}

	/**
	 * DER encode된 바이트 어레이로 부터 서명정보를 가져온다.
	 * @param encoded 서명정보를 가져오고자하는 DER encoded된 바이트 어레이
	 * @return 서명정보(SGSigntureInfo)를 엘리먼트로 가진 java.util.List
	 */
	public static List getSignatureInfos(byte[] encoded)
			throws SGCryptoException, SGException {
		SignGATE.addProvider();
		SGSignedData sd = new SGSignedData();
		sd.initAttached();
		sd.update(encoded);
		sd.verify();

		return sd.getSignatureInfos();

	}

}
