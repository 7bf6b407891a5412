package com.sg.welleza.api.pkcs7;

import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Set;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.DERSet;
import com.ellazo.security.asn1.cms.CMSObjectIdentifiers;
import com.ellazo.security.asn1.cms.ContentInfo;
import com.ellazo.security.asn1.cms.EncryptedContentInfo;
import com.ellazo.security.asn1.cms.IssuerAndSerialNumber;
import com.ellazo.security.asn1.cms.KeyTransRecipientInfo;
import com.ellazo.security.asn1.cms.RecipientIdentifier;
import com.ellazo.security.asn1.cms.RecipientInfo;
import com.ellazo.security.asn1.cms.SignedAndEnvelopedData;
import com.ellazo.security.asn1.kisa.KISAObjectIdentifiers;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;
import com.ellazo.security.util.OID;
import com.sg.welleza.api.crypto.SGBlockCipher;
import com.sg.welleza.api.crypto.SGMessageDigest;
import com.sg.welleza.api.crypto.SGRsaCipher;
import com.sg.welleza.api.crypto.SGSecretKey;
import com.sg.welleza.api.crypto.SGSecretKeyFactory;
import com.sg.welleza.api.crypto.SGSigner;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.exception.SGPkcs7Exception;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateSet;
import com.sg.welleza.api.key.SGPrivateKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * PKCS7 ContentType 중 하나인 SignedAndEnvelopedData 기능을 제공한다. init 메소드를 통해 대칭키 및
 * SignedAndEnvelopedData의 용도를 결정하고 update 메소드를 통하여 정보를 입력해가며
 * SignedAndEnvelopedData를 생성하여 동적인 처리를 지원하고 doFinal 메소드를 통하여서 모든 입력 데이터에 대해
 * 처리를 한다. reset 메소드를 통해서 여러번 사용할 수 있으며, 변경시에 반드시 reset() 메소드를 호출해 주어야 한다.
 * 외부 대칭키 생성기에서 만들어진 대칭키를 이용하는 경우에 init 메소드를 호출하여 대칭키를 넘기면 된다.
 * 
 * 아래와 같은 호출순서를 권장한다.
 * 
 * reset() setEncAlgorithm() setDigestAlgorithm() addSignerCertificate()
 * addRecipient() init(mode, secretKey) or init(mode) or init() update()
 * doFinal()
 */

public class SGSignedAndEnvelopedDataGenerator extends SignedDataCommon {

	public static final int ATTACHED = 0;
	public static final int DETACHED = 1;
	public static final int ATTACHED_NO_ATTRIBUTE = 2;
	public static final int DETACHED_NO_ATTRIBUTE = 3;

	// 하나의 바이너리인 경우 아래의 값을 참조하여 값을 세팅 attachedSign = 0,
	// detachedSign = 1, attachedNoAttribute = 2, detachedNoAttribute = 3
	private int type = ATTACHED;

	private String encAlgorithm;
	private String digestAlgorithm;
	private List recipients;

	// 암호화된 컨텐츠를 저장할 버퍼이다.
	private ByteArrayOutputStream contents = new ByteArrayOutputStream();

	// 지정된 입력에 따른 대칭 암호형태
	private SGBlockCipher cipher = null;

	private SGSecretKey secretKey;

	private EncryptedContentInfo encryptedContentInfo;

	private ASN1Set recipientInfos = null;

	// 서명인의 인증서 정보 (인증서, 개인키)를 담아두는 리스트
	private List signerCerts = new ArrayList();

	// 입력된 원문에 대한 축약메시지를 담을 변수이다.
	private SGMessageDigest digester = null;

	// 지정된 digestalgorithm에 대응되는 Signer 객체들
	private List signers = null;

	// 여러명의 서명에 의한 SignerInfo 집합을 담기 위한 SignedAndEnvelopedData객체이다.
	private SignedAndEnvelopedData saeData = null;

	// SGSignedAndEnvelopedDataGenerator의 초기화 여부를 지정할 변수
	private boolean initialized = false;

	/**
	 * reset() 메소드는 SGSignedAndEnvelopedDataGenerator 객체를 다시 초기화 시킨다. 내부
	 * 필드 값들을 reset한다. reset 메서드가 호출된 후 에는 SignedAndEnvelopedData의 용도를
	 * 지정하기 때문에 반드시 init() 메소드를 호출해야 한다.
	 */
	public void reset() {
		// recipients is replaced with a new list, so any list obtained earlier from
		// getRecipientList no longer reflects the generator. The signers go as well.
		type = ATTACHED;
		recipients = new ArrayList();
		signerCerts = new ArrayList();
		signers = null;
		digester = null;
		this.contents.reset();
		// cipher is never null here because every constructor and setEncAlgorithm assign it.
		cipher.reset();
		secretKey = null;
		encryptedContentInfo = null;
		recipientInfos = null;
		initialized = false;
	}

	/**
	 * 객체를 생성하지만 아무런 초기화도 설정되지 않은 상태이다. 대칭 암호화 알고리즘은 SGBlockCipher의 기본 알고리즘으로
	 * 초기화된다. reset(), 및 setEncAlgorithm, setDigestAlgorithm을 통하여 설정을 할 수 있다.
	 */
	public SGSignedAndEnvelopedDataGenerator() {
		this(new SGBlockCipher().getAlgorithm());
	}

	/**
	 * 지정된 대칭키 암호를 사용하는 객체를 생성한다. 기본 다이제스트 알고리즘이 SHA1으로 초기화되있다.
	 * 
	 * @param encAlgorithm
	 */
	public SGSignedAndEnvelopedDataGenerator(String encAlgorithm) {
		// SHA1 is the default digest unless the two-argument constructor is used.
		this(encAlgorithm, "SHA1");
	}

	/**
	 * 지정된 대칭키 암호 알고리즘과 다이제스트 알고리즘을 사용하는 객체를 생성한다.
	 * 
	 * @param encAlgorithm
	 * @param digestAlgorithm
	 */
	public SGSignedAndEnvelopedDataGenerator(String encAlgorithm, String digestAlgorithm) {
		this.encAlgorithm = encAlgorithm;
		this.digestAlgorithm = digestAlgorithm;
		cipher = new SGBlockCipher(encAlgorithm);
		recipients = new ArrayList();

	}

	/**
	 * 대칭키 암호 알고리즘을 설정한다 init된 상태에서는 알고리즘을 바꿀 수 없다.
	 * 
	 * @param encAlgorithm
	 *            새롭게 적용할 암호 알고리즘
	 */
	public void setEncAlgorithm(String encAlgorithm) {
		// The algorithm can change only before init, because init binds the cipher to the key.
		if (initialized) {
			throw new IllegalStateException("Already Initialized!");
		}

		this.encAlgorithm = encAlgorithm;
		// Replacing the cipher discards any state of the previous one.
		cipher = new SGBlockCipher(encAlgorithm);
	}

	/**
	 * 다이제스트 알고리즘을 설정한다. init된 상태에서는 알고리즘을 바꿀 수 없다.
	 * 
	 * @param digestAlgorithm
	 *            새롭게 적용할 다이제스트 알고리즘
	 */
	public void setDigestAlgorithm(String digestAlgorithm) {
		if (initialized) {
			throw new IllegalStateException("Already Initialized!");
		}

		this.digestAlgorithm = digestAlgorithm;
	}

	/**
	 * 서명할 서명자의 정보를 추가한다.
	 * 
	 * @param signerCert
	 * @param signerPriv
	 * @throws SGCryptoException
	 */
	public void addSignerCertificate(SGCertificate signerCert, SGPrivateKey signerPriv) throws SGCryptoException {

		SGCertificateSet signerSet = new SGCertificateSet();
		signerSet.setSignCertificate(signerCert);
		signerSet.setSignPrivateKey(signerPriv);

		signerCerts.add(signerSet);

		// A signer object is created here only if the current type is already 2 or 3 when this is
		// called; init creates those of the signers added before it. For example, digest "SHA1"
		// with key algorithm "RSA" gives "SHA1withRSA".
		if (type == ATTACHED_NO_ATTRIBUTE || type == DETACHED_NO_ATTRIBUTE) {
			if (signers == null) {
				signers = new ArrayList();
			}

			SGSigner signer = new SGSigner(new StringBuffer(String.valueOf(digestAlgorithm)).append("with")
					.append(signerCert.getKeyAlgorithm()).toString());
			signer.init(signerPriv, signerCert);
			signers.add(signer);
		}
	}

	/**
	 * 수신자의 인증서 정보를 추가한다.
	 * 
	 * @param cert
	 */
	public void addRecipient(SGCertificate cert) throws IllegalArgumentException {
		recipients.add(cert);
	}

	/**
	 * 수신자의 목록을 조회한다.
	 * 
	 * @return
	 */
	public List getRecipientList() {
		// Returns the live list, so changes made by the caller change the recipients used in
		// getEncoded.
		return recipients;
	}

	public SGCertificate getRecipient(int index) {
		// Throws IndexOutOfBoundsException when index is outside the list.
		return (SGCertificate) recipients.get(index);
	}

	/**
	 * 입력된 파라미터에 의해서 대칭키의 관련 설정과 전자서명 데이터의 용도를 결정한다. init()
	 * 메소드에 의해서 SignedAndEnvelopedData 의 용도 및 상태가 설정된 후부터 update 메소드나 doFinal
	 * 메소드를 통해서만 값을 입력해야 한다.
	 * 
	 * @param type
	 *            전자서명 종류 ATTACHED = 0; DETACHED = 1; ATTACHED_NO_ATTRIBUTE = 2;
	 *            DETACHED_NO_ATTRIBUTE = 3;
	 * @param secretKey
	 *            컨텐츠 암호화에 사용할 대칭키
	 * @throws SGPkcs7Exception
	 */
	public void init(int type, SGSecretKey secretKey) throws SGPkcs7Exception {

		this.type = type;
		this.secretKey = secretKey;

		try {
			cipher.init(SGBlockCipher.ENCRYPT_MODE, secretKey);

			// Types 0 and 1 hash the plaintext for attribute-based signing. Types 2 and 3 feed the
			// SGSigner objects directly instead.
			if (type == ATTACHED || type == DETACHED) {
				digester = new SGMessageDigest(digestAlgorithm);
			} else if (type == ATTACHED_NO_ATTRIBUTE || type == DETACHED_NO_ATTRIBUTE) {
				// Signers added before init get their signer objects here, in the same order.
				signers = new ArrayList();
				for (int i = 0; i < signerCerts.size(); i++) {
					SGCertificateSet set = (SGCertificateSet) signerCerts.get(i);
					SGSigner signer = new SGSigner(new StringBuffer(String.valueOf(digestAlgorithm)).append("with")
							.append(set.getSignCertificate().getKeyAlgorithm()).toString());
					signer.init(set.getSignPrivateKey(), set.getSignCertificate());
					signers.add(signer);
				}
			}

		} catch (SGCryptoException sce) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", sce);
		} catch (SGException se) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", se);
		}

		this.initialized = true;
	}

	public void init(int type) throws SGPkcs7Exception {
		// 대칭키는 초기화 과정에서 생성을해야 한다.
		// A new random key is generated on every call, so each init encrypts under a different
		// key.
		this.init(type, SGSecretKeyFactory.getInstance().generate(16, 16));
	}

	public void init() throws SGPkcs7Exception {
		this.init(ATTACHED);
	}

	/**
	 * 
	 * @param input
	 * @return
	 * @throws SGPkcs7Exception
	 */
	public byte[] update(byte[] input) throws SGPkcs7Exception {
		return update(input, 0, input.length);
	}

	/**
	 * update 메소드를 통해서 들어오는 정보에 대한 암호화 처리를 한다. update는 int형으로 전체 입력 데이터에
	 * 대한 길이와 시작 위치를 받아서 데이터를 처리한다. 그리고 attached 형식인 경우에는 null을 반환한다.
	 * 
	 * @param input
	 * @param offset
	 * @param length
	 * @return
	 * @throws SGPkcs7Exception
	 */
	public byte[] update(byte[] input, int offset, int length) throws SGPkcs7Exception {
		byte[] temp;
		try {
			// The plaintext, not the ciphertext, goes to the signers or digester, so the signature
			// covers the original content.
			if (type == ATTACHED_NO_ATTRIBUTE || type == DETACHED_NO_ATTRIBUTE) {
				try {
					for (int i = 0; i < signers.size(); i++)
						((SGSigner) signers.get(i)).update(input, offset, length);
				} catch (SGCryptoException sce) {
					throw new SGPkcs7Exception(sce);
				} catch (SGException se) {
					throw new SGPkcs7Exception(se);
				}
			} else {
				digester.update(input, offset, length);
			}

			temp = cipher.update(input, offset, length);
			// Attached types keep the ciphertext in the internal buffer and return null. Detached
			// types hand each chunk back to the caller, who must keep it in order.
			if (type == ATTACHED || type == ATTACHED_NO_ATTRIBUTE) {
				contents.write(temp);
				temp = null;
			}
		} catch (SGCryptoException sce) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", sce);
		} catch (SGException se) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", se);
		} catch (IOException ie) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", ie);
		}
		return temp;
	}

	/**
	 * 남은 입력에 대한 암호화를 마친다. attached 형식인 경우에는 결과가 내부 버퍼에 저장되고 null을 반환하며,
	 * detached 형식인 경우에는 암호화 결과를 반환한다.
	 * 
	 * @return
	 * @throws SGPkcs7Exception
	 */
	public byte[] doFinal() throws SGPkcs7Exception {
		// Only the cipher is flushed here. No input reaches the digester or the signers.
		byte[] temp;
		try {
			temp = cipher.doFinal();

			if (type == ATTACHED || type == ATTACHED_NO_ATTRIBUTE) {
				contents.write(temp);
				temp = null;
			}
		} catch (SGCryptoException sce) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", sce);
		} catch (SGException se) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", se);
		} catch (IOException ie) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", ie);
		}
		return temp;
	}

	public byte[] doFinal(byte[] input) throws SGPkcs7Exception {
		return doFinal(input, 0, input.length);
	}

	/**
	 * 마지막 입력에 대해 다이제스트 또는 서명 갱신과 암호화를 마친다. attached 형식인 경우에는 결과가 내부 버퍼에
	 * 저장되고 null을 반환한다.
	 * 
	 * @param input
	 * @param offset
	 * @param length
	 * @return
	 * @throws SGPkcs7Exception
	 */
	public byte[] doFinal(byte[] input, int offset, int length) throws SGPkcs7Exception {
		byte[] temp;
		try {
			// The final chunk must reach the signers or digester before the cipher finishes, just
			// as in update.
			if (type == ATTACHED_NO_ATTRIBUTE || type == DETACHED_NO_ATTRIBUTE) {
				try {
					for (int i = 0; i < signers.size(); i++)
						((SGSigner) signers.get(i)).update(input, offset, length);
				} catch (SGCryptoException sce) {
					throw new SGPkcs7Exception(sce);
				} catch (SGException se) {
					throw new SGPkcs7Exception(se);
				}
			} else {
				digester.update(input, offset, length);
			}

			temp = cipher.doFinal(input, offset, length);
			if (type == ATTACHED || type == ATTACHED_NO_ATTRIBUTE) {
				contents.write(temp);
				temp = null;
			}
		} catch (SGCryptoException sce) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", sce);
		} catch (SGException se) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", se);
		} catch (IOException ie) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", ie);
		}
		return temp;
	}

	/**
	 * 수신자 정보, 서명자 정보, 암호화된 컨텐츠로 SignedAndEnvelopedData를 구성하여 DER 인코딩된
	 * ContentInfo를 반환한다.
	 */
	public byte[] getEncoded() throws SGPkcs7Exception {

		// 암호 알고리즘에 맞는 AlgorithmIdentifier를 만든다.
		AlgorithmIdentifier algoId = null;
		try {
			// Only these three names are accepted. Both ARIA spellings map to the same identifier,
			// and the key's IV is carried as the parameter. Any other name throws, and the catch
			// below rewraps it as an encoding failure.
			if (encAlgorithm.equals("SEED/CBC/PKCS5")) {

				algoId = new AlgorithmIdentifier(KISAObjectIdentifiers.id_seedCBC,
						new DEROctetString(secretKey.getIv()));

			} else if (encAlgorithm.equals("ARIA/CBC/PKCS5")) {
				algoId = new AlgorithmIdentifier(new DERObjectIdentifier("1.2.410.200004.5.2.100.2"),
						new DEROctetString(secretKey.getIv()));
			} else if (encAlgorithm.equals("ARIA")) {
				algoId = new AlgorithmIdentifier(new DERObjectIdentifier("1.2.410.200004.5.2.100.2"),
						new DEROctetString(secretKey.getIv()));
			} else {
				throw new SGPkcs7Exception("sg.common.noSuchAlgorithm");
			}
		} catch (Exception e) {
			Object[] arg = { "SGEnvelopedData" };
			throw new SGPkcs7Exception("sg.pkcs7.encodeingFail", arg, e);
		}

		// 대칭키로 암호화시킨 바이너리 데이터에 대한 EncryptedContentInfo객체 생성
		// 대칭키로 암호화시킨 평문은 컨텐츠이므로 EncryptedContentInfo에 넣어놓는다.
		// detached의 경우 컨텐츠가 들어가지 않는다.
		encryptedContentInfo = new EncryptedContentInfo(CMSObjectIdentifiers.data, algoId,
				(type == ATTACHED || type == ATTACHED_NO_ATTRIBUTE) ? new DEROctetString(contents.toByteArray()) : null);

		// 수신자에 대한 RecipientInfo를 생성 (IssuerAndSerialNumber + RSA로 암호화된 대칭키)
		recipientInfos = this.getRecipientInfos(secretKey.getKey());

		// 전자서명용 다이제스트인 경우에는 모든 컨텐츠가 들어왔으므로 컨텐츠 전체에 대해 digest를 수행할수 있다.
		byte[] contentDigest = (this.digester == null ? null : this.digester.digest());

		// 서명자 인증서들을 담을 집합
		DERSet signDataCerts = new DERSet();

		byte[] signValue = null;

		// 여러명의 서명자
		DERSet digestSet;
		DERSet signInfo = new DERSet();
		for (int i = 0; i < signerCerts.size(); i++) {
			SGCertificateSet set = (SGCertificateSet) signerCerts.get(i);
			// 인증서를 집합에 추가한다.
			try {
				signDataCerts.addObject(ASN1Object.fromByteArray(set.getSignCertificate().getEncoded()));
			} catch (IOException ie) {
				throw new SGPkcs7Exception(ie);
			}

			try {
				// For types 2 and 3 the signature comes from the signer at the same index as this
				// certificate, so signers and signerCerts must stay aligned one to one. For types
				// 0 and 1 signValue stays null and the content digest is used instead.
				if ((type == ATTACHED_NO_ATTRIBUTE) || (type == DETACHED_NO_ATTRIBUTE)) {
					signValue = ((SGSigner) signers.get(i)).sign();
				}

				// A fresh cipher is built on the same secret key for each signer, so the content
				// cipher that produced the encrypted contents is never reused here.
				SGBlockCipher cipher = new SGBlockCipher(encAlgorithm);
				cipher.init(SGBlockCipher.ENCRYPT_MODE, secretKey);
				signInfo.addObject(getSignerInfo(cipher, set.getSignCertificate(), set.getSignPrivateKey(),
						digestAlgorithm, contentDigest, signValue));

			} catch (SGCryptoException sce) {
				throw new SGPkcs7Exception(sce);

			} catch (SGException se) {
				throw new SGPkcs7Exception(se);
			}
		}

		// 사용된 digest에 대한 정보를 넣어주자 (선택한 다이제스트 알고리즘으로 했으니 하나만 넣으면됨)
		digestSet = new DERSet();
		// One entry is enough because every signer uses the same digestAlgorithm.
		AlgorithmIdentifier ai = new AlgorithmIdentifier(new DERObjectIdentifier(OID.getAlgOid(digestAlgorithm)));
		digestSet.addObject(ai);

		// 모든 객체를 생성 후에 한꺼번에 넣어버린다.
		saeData = new SignedAndEnvelopedData(recipientInfos, digestSet, encryptedContentInfo, signDataCerts, null,
				signInfo);
		ContentInfo contentInfo = new ContentInfo(CMSObjectIdentifiers.signedAndEnvelopedData, saeData);
		return contentInfo.getDEREncoded();
	}

	/**
	 * getEncoded()의 결과를 PEM 형식의 문자열로 반환한다.
	 */
	public String getEncodedString() throws SGPkcs7Exception {
		return P7Utillities.toPEM(getEncoded());
	}

	/**
	 * 암호화된 컨텐츠의 정보를 제공한다.
	 * 
	 * @return
	 */
	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	/**
	 * 마지막으로 생성된 수신자 정보 집합을 반환한다. 키 교환용 알고리즘은 RSA임에 유의한다.
	 * 
	 * @return
	 */
	public ASN1Set getRecipientInfos() {
		return recipientInfos;
	}

	private ASN1Set getRecipientInfos(byte[] encKey) throws SGPkcs7Exception {
		DERSet recipSET = new DERSet();
		try {
			// 대칭키는 수신자의 RSA 공개키로 암호화한다.
			SGRsaCipher cipher = new SGRsaCipher("RSA");
			// One RSA cipher is reused for all recipients and re-initialised with each
			// certificate. An empty recipient list yields an empty set.
			for (int i = 0; i < recipients.size(); i++) {
				// 인증서와 Dname에 관련된 issuerAndSerialNumber 변수
				SGCertificate cert = (SGCertificate) recipients.get(i);
				IssuerAndSerialNumber issuerAndSerialNumber = P7Utillities.getIssuerAndSerialNumber(cert);

				// 대칭키 암호화를 수행하기 위한 AlgorithmIDentifier
				AlgorithmIdentifier keyEncAlgid = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);

				// 수신자의 공개키로 암호화된 대칭키
				byte[] recip;

				// 수신자의 공개키로 대칭키를 암호화한다.
				cipher.init(cert);
				recip = cipher.doFinal(encKey);

				// A null result is treated as an encryption failure rather than encoded as an
				// empty key.
				if (recip == null) {
					throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail");
				}

				// RecipientInfo객체를 실제 인증서와 알고리즘을 이용해서 만들어 진다.
				KeyTransRecipientInfo info = new KeyTransRecipientInfo(
						new RecipientIdentifier(issuerAndSerialNumber), keyEncAlgid, new DEROctetString(recip));

				recipSET.addObject(new RecipientInfo(info));
			}
		} catch (SGCryptoException sce) {
			sce.printStackTrace();
			// The cause is printed but not attached, so callers see only the message key.
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail");
		}

		return recipSET;
	}
}
