/*
 * Decrypts a PKCS#7 signed-and-enveloped message for one recipient and feeds the plaintext to
 * digesters and signature verifiers. In attached mode, update only buffers the encoded message,
 * and doFinal decodes it and decrypts the embedded content in one pass. In detached mode,
 * initDetached decodes the message up front, and each update decrypts a chunk of separately
 * supplied ciphertext. Either way, doFinal ends by handing the digest and verifier maps to
 * verifySign. One of the init methods must come first, and the getters that read the parsed
 * message need a decoded message, from initDetached or an attached doFinal.
 */
package com.sg.welleza.api.pkcs7;

import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Set;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.DERSet;
import com.ellazo.security.asn1.DERUTCTime;
import com.ellazo.security.asn1.cms.ContentInfo;
import com.ellazo.security.asn1.cms.EncryptedContentInfo;
import com.ellazo.security.asn1.cms.IssuerAndSerialNumber;
import com.ellazo.security.asn1.cms.KeyTransRecipientInfo;
import com.ellazo.security.asn1.cms.RecipientInfo;
import com.ellazo.security.asn1.cms.SignedAndEnvelopedData;
import com.ellazo.security.asn1.cms.SignerInfo;
import com.ellazo.security.asn1.crmf.AttributeTypeAndValue;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;
import com.ellazo.security.util.OID;
import com.sg.welleza.api.crypto.SGBlockCipher;
import com.sg.welleza.api.crypto.SGMessageDigest;
import com.sg.welleza.api.crypto.SGRsaCipher;
import com.sg.welleza.api.crypto.SGSecretKey;
import com.sg.welleza.api.crypto.SGSignVerifier;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.exception.SGPkcs7Exception;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGPrivateKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;

public class SGSignedAndEnvelopedData extends SignedDataCommon {
	private static Logger log = LoggerFactory.getInstance().getLogger(SGSignedAndEnvelopedData.class);
	
	/**
	 * These fields are filled by doDecode and are null until a message has been decoded.
	 */
	ASN1Set recipientInfos;
	ContentInfo contentInfo;
	SignedAndEnvelopedData saeData;
	EncryptedContentInfo encryptedContentInfo;
	private AlgorithmIdentifier encAlg;

	/**
	 * The mode chooses between buffering and streaming decryption in update and doFinal. It
	 * defaults to ATTACHED, so update before any init just buffers.
	 */
	private int type = ATTACHED;
	private SGBlockCipher cipher = null;
	private ByteArrayOutputStream contents = new ByteArrayOutputStream();
	private SGCertificate recipientCert;
	private SGPrivateKey recipientKey;
	private SGMessageDigest [] digesters = null;
	/**
	 * Digesters are keyed by digest algorithm name, and verifiers by IssuerAndSerialNumber. Both
	 * maps are rebuilt on every initDigesters call.
	 */
	private HashMap digestMap = null;
	private HashMap verifierMap = null;
	private SGSignVerifier[] signVerifiers  = null;

	/**
	 * decode signedAndEnvelopedData message
	 * 
	 * @param encoded
	 *            encoded signedAndEnvelopedData.
	 * @param cert
	 *            recipient's certificate.
	 * @param privKey
	 *            recipient's privateKey.
	 * 
	 * @exception SGPkcs7Exception
	 */
	public void initDetached(byte[] encoded, SGCertificate cert, SGPrivateKey privKey) throws SGPkcs7Exception {
		// The recipient fields are set before doDecode because initBlockCipher needs them.
		// doDecode must run before initBlockCipher, since it fills recipientInfos and encAlg.
		type = DETACHED;
		recipientCert = cert;
		recipientKey = privKey;
		doDecode(encoded);
		initBlockCipher();
		initDigesters();
	}

	/**
	 * Only records the recipient; decoding waits until doFinal has the buffered bytes.
	 */
	public void initAttached(SGCertificate cert, SGPrivateKey privKey) {
		type = ATTACHED;
		recipientCert = cert;
		recipientKey = privKey;
	}

	/**
	 * Returns one entry per signer, in signer order. A signer identified by a tagged SID is
	 * rejected. If several signing-time attributes exist, the last one wins; if none exists, the
	 * entry has a null time.
	 */
	public List getSignatureInfos() throws SGPkcs7Exception {
		ASN1Set signers = saeData.getSignerInfos();
		Enumeration en = signers.getObjects();
		SignerInfo si;

		List results = new ArrayList();

		while (en.hasMoreElements()) {
			si = SignerInfo.getInstance(en.nextElement());
			
			if ( si.getSID().isTagged() )
				throw new SGPkcs7Exception("not supported signed message because SignerIdentifier is not IssuerAndSerialNumber!");

			SGCertificate cert = getCertificate(saeData.getCertificates(), IssuerAndSerialNumber.getInstance(
					si.getSID().getId()));
			SGSignatureInfo info = null;
			
			if (si.getAuthenticatedAttributes() != null) {
				Enumeration attrs = si.getAuthenticatedAttributes().getObjects();
				while (attrs.hasMoreElements()) {
					AttributeTypeAndValue atv = AttributeTypeAndValue.getInstance(attrs.nextElement());
					if (atv.getType().equals(PKCSObjectIdentifiers.pkcs_9_at_signingTime)) {
						// The attribute value is a set whose first element is the UTCTime.
						info = new SGSignatureInfo(cert, DERUTCTime.getInstance(DERSet.getInstance(atv.getValue()).getObjectAt(0)).getTime());
					}
				}
			}
			
			results.add( (info == null) ? new SGSignatureInfo(cert, null) : info);
		}

		return results;
	}

	public byte[] update(byte[] input) throws SGPkcs7Exception {
		return update(input, 0, input.length);
	}

	/**
	 * In detached mode the returned plaintext chunk goes to every digester and verifier in the
	 * order produced. This way their input matches the concatenated output of update and doFinal.
	 */
	public byte[] update(byte[] input, int offset, int length) throws SGPkcs7Exception {
		if (type == ATTACHED) {
			contents.write(input, offset, length);
			return new byte[0];
		} else {
			try {
				byte[] result = cipher.update(input, offset, length);
				if (digesters != null) {
					for (int i = 0; i < digesters.length; i++)
						digesters[i].update(result);
				}
				if (signVerifiers != null) {
					try {
						for (int i = 0; i < signVerifiers.length; i++)
						signVerifiers[i].update(result);
	
					} catch (SGCryptoException e) {
						throw new SGPkcs7Exception(e);
	
					} catch (SGException e) {
						throw new SGPkcs7Exception(e);
					}
				}
				return result;
	
	
			} catch (SGCryptoException e) {
				throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", e);
	
			} catch (SGException e) {
				throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", e);
			}
		}
	}

	/**
	 * In attached mode the whole result comes from here. In detached mode only the remainder the
	 * cipher still held is returned.
	 */
	public byte[] doFinal() throws SGPkcs7Exception {
		byte [] result = null;
		if (type == ATTACHED) {
			doDecode(contents.toByteArray());
			// Clears the buffered message once it is decoded, so the buffer no longer holds it.
			contents.reset();
			initBlockCipher();
			initDigesters();

			// Missing encrypted content raises an unchecked IllegalArgumentException, not
			// SGPkcs7Exception.
			byte[] encryptedContents = encryptedContentInfo.getEncryptedContent() == null ? null
					: encryptedContentInfo.getEncryptedContent().getOctets();
			if (encryptedContents != null) {
				try {
					result = cipher.doFinal(encryptedContents);
					if (digesters != null) {
						for (int i = 0; i < digesters.length; i++)
							digesters[i].update(result);
					}
					if (signVerifiers != null) {
						try {
							for (int i = 0; i < signVerifiers.length; i++)
							signVerifiers[i].update(result);
						} catch (SGCryptoException e) {
							throw new SGPkcs7Exception(e);
		
						} catch (SGException e) {
							throw new SGPkcs7Exception(e);
						}
					}
				} catch (SGCryptoException e) {
					throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", e);
	
				} catch (SGException e) {
					throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", e);
				}
			}
			else
				throw new IllegalArgumentException("Invalid EnvelopedData: Content is null!!");

		} else {
			try {
				result = cipher.doFinal();
				if (digesters != null) {
					for (int i = 0; i < digesters.length; i++)
						digesters[i].update(result);
				}
				if (signVerifiers != null) {
					try {
						for (int i = 0; i < signVerifiers.length; i++)
						signVerifiers[i].update(result);
					} catch (SGCryptoException e) {
						throw new SGPkcs7Exception(e);
	
					} catch (SGException e) {
						throw new SGPkcs7Exception(e);
					}
				}
			} catch (SGCryptoException e) {
				throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", e);

			} catch (SGException e) {
				throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail", e);
			}
		}

		// Signature checking runs only after every plaintext byte has passed through the digesters
		// and verifiers.
		verifySign(cipher, digestMap, verifierMap, saeData.getCertificates(), saeData.getSignerInfos());
		return result;
	}

	public byte[] doFinal(byte[] input) throws SGPkcs7Exception {
		return doFinal(input, 0, input.length);
	}

	/**
	 * Joins update output and doFinal output. In attached mode update returns an empty array, so
	 * the result is the doFinal output alone. In detached mode, with 32 bytes from update and 16
	 * from doFinal, the result is 48 bytes.
	 */
	public byte[] doFinal(byte[] input, int offset, int length) throws SGPkcs7Exception {
		byte [] out1 = update(input, offset, length);
		byte [] out2 = doFinal();
		byte [] result = new byte[out1.length + out2.length];
		
		System.arraycopy(out1, 0, result, 0, out1.length);
		System.arraycopy(out2, 0, result, out1.length, out2.length);
		return result;
	}

	public String getEncryptionAlgOID() {
		return encAlg.getObjectId().getId();
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	/**
	 * Builds parameters from the algorithm name looked up by OID and the DER-encoded parameter
	 * field. Any failure turns into an unchecked RuntimeException that carries only the message
	 * text.
	 */
	public AlgorithmParameters getEncryptionAlgParams() {
		try {
			AlgorithmParameters params = AlgorithmParameters.getInstance(OID.getAlgName(getEncryptionAlgOID()), "SignGATE_advance");
			params.init(encAlg.getParameters().getDERObject().getDEREncoded());
			return params;
		} catch (Exception ex) {
			throw new RuntimeException("exception getting encryption parameters "+ex);
		}
	}

	public ASN1Set getCertifiateSet() {
		return saeData.getCertificates();
	}

	public ASN1Set getRecipientInfos() {
		return recipientInfos;
	}

	/**
	 * Re-encodes the parsed outer ContentInfo as DER, so a message must have been decoded first.
	 */
	public byte[] getEncoded() throws IOException {
		return contentInfo.getDEREncoded();
	}
	
	/**
	 * Scans the RecipientInfos in order and returns the encrypted key of the first whose issuer
	 * and serial equal the certificate's. Running out of entries throws. A RecipientInfo that is
	 * not key-transport fails the cast, and initBlockCipher's catch wraps that failure.
	 */
	private byte[] getEncryptedSessionKey(SGCertificate cert) throws SGPkcs7Exception {
		Enumeration en = recipientInfos.getObjects();

		RecipientInfo recipientInfo;
		IssuerAndSerialNumber isn;
		IssuerAndSerialNumber target = P7Utillities.getIssuerAndSerialNumber(cert);

		do {
			if (!en.hasMoreElements()) {
				throw new SGPkcs7Exception("sg.pkcs7.decryptedSysmetricKeyIsNull");
			}
			recipientInfo = RecipientInfo.getInstance(en.nextElement());
			isn = IssuerAndSerialNumber.getInstance(((KeyTransRecipientInfo) recipientInfo.getInfo())
					.getRecipientIdentifier().getId());
		} while (!isn.equals(target));

		return KeyTransRecipientInfo.getInstance(recipientInfo.getInfo()).getEncryptedKey().getOctets();
	}

	/**
	 * Each step reads from the one before it: outer ContentInfo, then the signed-and-enveloped
	 * body, then its encrypted content info and algorithm, then the recipient list.
	 */
	private void doDecode(byte[] encoded) throws SGPkcs7Exception {
		contentInfo = getContentInfo(encoded);
		saeData = SignedAndEnvelopedData.getInstance(contentInfo.getContent());

		encryptedContentInfo = saeData.getEncryptedContentInfo();
		encAlg = encryptedContentInfo.getContentEncryptionAlgorithm();

		recipientInfos = saeData.getRecipientInfos();
	}

	/**
	 * RSA-decrypts the session key with the recipient's private key, then sets up the content
	 * cipher for decryption. Any failure in the key step, including no matching recipient, is
	 * reported as sysmetricKeyDecryptionFail.
	 */
	private void initBlockCipher() throws SGPkcs7Exception {
		SGRsaCipher sgCipher = new SGRsaCipher("RSA");
		byte[] decryptKey =null;

		try {
			sgCipher.init(recipientKey);
			decryptKey = sgCipher.doFinal(getEncryptedSessionKey(recipientCert));
		} catch (Exception e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyDecryptionFail", e);
		}

		if (decryptKey == null) {
			throw new SGPkcs7Exception("sg.pkcs7.decryptedSysmetricKeyIsNull");
		}

		String oid = encAlg.getObjectId().getId();
		String blockCipherAlg =null;

		// The two recognised identifiers select SEED or ARIA, both in CBC mode with PKCS5 padding.
		if (oid.equals("1.2.410.200004.1.4"))
			blockCipherAlg = "SEED/CBC/PKCS5";
		else if (oid.equals("1.2.410.200004.5.2.100.2"))
			blockCipherAlg = "ARIA/CBC/PKCS5";
		else {
			// unknown algorithms fall back to SEED
			blockCipherAlg = "SEED/CBC/PKCS5";
		}

		cipher = new SGBlockCipher(blockCipherAlg);
		
		// The IV is the octet-string parameter of the content-encryption algorithm; parameters of
		// any other form fail here.
		byte[] iv = DEROctetString.getInstance(encryptedContentInfo.getContentEncryptionAlgorithm().getParameters())
				.getOctets();

		try {
			cipher.init(Cipher.DECRYPT_MODE, new SGSecretKey(decryptKey, iv));
		} catch (SGException e) {
			Object[] exArgs = { "SGEnvelopedData" };
			throw new SGPkcs7Exception("sg.pkcs7.contentDecryptionFail", exArgs, e);
		}
	}

	

	/**
	 * Signers without authenticated attributes get a verifier named digest plus "with" plus the
	 * key algorithm; for example, SHA256 and RSA give SHA256withRSA. Signers with authenticated
	 * attributes get a digester for their digest algorithm. A signer with no matching certificate
	 * stops setup.
	 */
	private void initDigesters() throws SGPkcs7Exception {
		this.verifierMap = new HashMap();
		this.digestMap = new HashMap();

		Enumeration en;
		SignerInfo si;
		
		ASN1Set signers = saeData.getSignerInfos();
		
		en = signers.getObjects();
		try {
			while (en.hasMoreElements()) {
				si = SignerInfo.getInstance(en.nextElement());
	
				if (si.getAuthenticatedAttributes() == null) {
					// without authenticated attributes the content is verified directly against the signer's certificate
					SGCertificate cert = findCertificate(si);
					if (cert == null) {
						throw new SGPkcs7Exception("cannot find certificate with (issuer = "
							+IssuerAndSerialNumber.getInstance(si.getSID().getId()).getName().toString()+", sn = "
							+IssuerAndSerialNumber.getInstance(si.getSID().getId()).getSerialNumber().getValue().intValue() );
					}
	
					SGSignVerifier verifier = new SGSignVerifier(OID.getAlgName(
							si.getDigestAlgorithm().getObjectId().getId()) + "with" + cert.getKeyAlgorithm());
					try {
						verifier.init(cert);
					} catch (SGException e) {
						throw new SGPkcs7Exception(e);
					}
	
					verifierMap.put(IssuerAndSerialNumber.getInstance(si.getSID().getId()), verifier);
				} else {
					SGMessageDigest digester = new SGMessageDigest(OID.getAlgName(
							si.getDigestAlgorithm().getObjectId().getId()));
	
					// The same algorithm name replaces an earlier entry, so signers with the same
					// digest algorithm share one digester. This is harmless because no data has
					// been fed yet.
					digestMap.put(OID.getAlgName(si.getDigestAlgorithm().getObjectId().getId()), digester);
				}
			}
		} catch (SGCryptoException e) {
			throw new SGPkcs7Exception("sg.pkcs7.verifyFail", e);
		}
		
		// The arrays copy the map values in hash order, not signer order. Order does not matter,
		// since every entry receives the same bytes.
		digesters = new SGMessageDigest[digestMap.size()];
		digestMap.values().toArray(digesters);
		
		signVerifiers = new SGSignVerifier[verifierMap.size()];
		verifierMap.values().toArray(signVerifiers);
	}

	/**
	 * Parses each certificate in turn and returns the first whose upper-cased issuer DN and serial
	 * number both match the signer's identifier, or null if none match.
	 */
	private SGCertificate findCertificate(SignerInfo si) throws SGCryptoException {
		ASN1Set certs = saeData.getCertificates();

		IssuerAndSerialNumber isn = IssuerAndSerialNumber.getInstance(si.getSID().getId());

		String issuerDN = isn.getName().toString(true).toUpperCase();
		BigInteger serial = isn.getSerialNumber().getValue();

		Enumeration en = certs.getObjects();
		SGCertificate cert;
		while (en.hasMoreElements()) {
			cert = SGCertificateFactory.getInstance().generateCertificate(((ASN1Object) en.nextElement()).getDEREncoded());
			if (cert.getIssuerDN().toUpperCase().equals(issuerDN)
					&& serial.compareTo(new BigInteger(cert.getSerialNumber())) == 0) {
				return cert;
			}
		}

		return null;
	}
}
