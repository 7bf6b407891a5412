/*
 * Builds PKCS#7 enveloped-data messages. A supplied or generated session key sets up the block
 * cipher. Plaintext then flows through update and doFinal, and the ciphertext is either kept in an
 * internal buffer (attached) or handed back to the caller (detached). getEncoded wraps the
 * algorithm identifier with the IV, the buffered ciphertext when attached, and one key-transport
 * entry per added recipient. The call order is: construct, add recipients, init, update and
 * doFinal, then getEncoded; reset clears the state for reuse.
 */
package com.sg.welleza.api.pkcs7;

import com.ellazo.security.asn1.ASN1Set;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.DERSet;
import com.ellazo.security.asn1.cms.CMSObjectIdentifiers;
import com.ellazo.security.asn1.cms.ContentInfo;
import com.ellazo.security.asn1.cms.EncryptedContentInfo;
import com.ellazo.security.asn1.cms.EnvelopedData;
import com.ellazo.security.asn1.cms.IssuerAndSerialNumber;
import com.ellazo.security.asn1.cms.KeyTransRecipientInfo;
import com.ellazo.security.asn1.cms.RecipientIdentifier;
import com.ellazo.security.asn1.cms.RecipientInfo;
import com.ellazo.security.asn1.kisa.KISAObjectIdentifiers;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;
import com.sg.welleza.api.crypto.SGBlockCipher;
import com.sg.welleza.api.crypto.SGRsaCipher;
import com.sg.welleza.api.crypto.SGSecretKey;
import com.sg.welleza.api.crypto.SGSecretKeyFactory;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.exception.SGPkcs7Exception;
import com.sg.welleza.api.key.SGCertificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SGEnvelopedDataGenerator
{

	public static final int ATTACHED = 0;

	public static final int DETACHED = 1;

	/**
	 * Keeps the algorithm but clears the session key, so init must run again before getEncoded can
	 * read the key and IV.
	 */
	public void reset()
     {
		type = ATTACHED;
		recipients = new ArrayList();
		contents.reset();
		cipher.reset();
		secretKey = null;
		encryptedContentInfo = null;
		recipientInfos =null;
	}


	private int type = ATTACHED;

	private SGBlockCipher cipher = null;

	/**
	 * getEncoded compares this name case-sensitively against three strings, and any other name
	 * makes encoding fail.
	 */
	private String algorithm;

	/**
	 * Its key bytes are RSA-encrypted for each recipient, and its IV becomes the algorithm
	 * parameter.
	 */
	private SGSecretKey secretKey;

	private List recipients;

	private EncryptedContentInfo encryptedContentInfo;

	private ASN1Set recipientInfos;
	
	/**
	 * Holds the ciphertext in attached mode, and getEncoded embeds it in the message.
	 */
	private ByteArrayOutputStream contents = new ByteArrayOutputStream();

	public SGEnvelopedDataGenerator()
	{
		cipher = new SGBlockCipher();
		// The name is taken from the cipher itself, so whether getEncoded accepts it depends on
		// SGBlockCipher's default algorithm.
		algorithm = cipher.getAlgorithm();
		recipients = new ArrayList();
	}

	public SGEnvelopedDataGenerator(String algorithm)
	{
		cipher = new SGBlockCipher(algorithm);
		this.algorithm = algorithm;
		recipients = new ArrayList();
	}


	public void addRecipient(SGCertificate cert) throws IllegalArgumentException
     {
		// Nothing is checked here; each added certificate is encrypted to when getEncoded runs.
		recipients.add(cert);
	}

	public List getRecipientList()
     {
	    	return recipients;
	}

	public SGCertificate getRecipient(int index)
     {
	    	return (SGCertificate) recipients.get(index);
	}
	public void init(int type, SGSecretKey secretKey) throws SGPkcs7Exception
	{
	  	
	  	// Only ATTACHED is tested anywhere, so any other value behaves as detached.
	  	this.type = type;
	  	
		this.secretKey = secretKey;
		try {
			cipher.init(SGBlockCipher.ENCRYPT_MODE, secretKey);
		} catch (SGCryptoException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		} catch (SGException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		}
	}


	public void init(int type) throws SGPkcs7Exception
	{
		// With no key supplied, one is generated by the factory on every call.
		init(type, SGSecretKeyFactory.getInstance().generate(16, 16));
	}

	public void init() throws SGPkcs7Exception
	{
		init(ATTACHED);
	}

	public byte[] update(byte[] input) throws SGPkcs7Exception
     {
	    	return update(input, 0, input.length);
	}

	public byte[] update(byte[] input, int offset, int length) throws SGPkcs7Exception
	{
		try {
			byte[] result = cipher.update(input, offset, length);

			// In attached mode the ciphertext is buffered and null is returned, so callers must
			// not use the result.
			if (type == ATTACHED) {
				contents.write(result);
				return null;
			}
			return result;

		} catch (SGCryptoException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		} catch (SGException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		} catch (IOException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		}
	}

	public byte[] doFinal() throws SGPkcs7Exception
     {
		try {
			byte[] result = cipher.doFinal();
			if (type == ATTACHED) {
				contents.write(result);
				return null;
			}
			return result;
		} catch (SGCryptoException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		} catch (SGException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		} catch (IOException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		}
	}

	public byte[] doFinal(byte[] input) throws SGPkcs7Exception
     {
	    	return doFinal(input, 0, input.length);
	}

	public byte[] doFinal(byte[] input, int offset, int length) throws SGPkcs7Exception
     {
		try {
			byte[] result = cipher.doFinal(input, offset, length);
			if (type == ATTACHED) {
				contents.write(result);
				return null;
			}
			return result;
		} catch (SGCryptoException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		} catch (SGException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		} catch (IOException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		}
	}

	public byte[] getEncoded() throws SGPkcs7Exception
     {

		AlgorithmIdentifier algoId = null;
		try {

			// The plain ARIA name and ARIA/CBC/PKCS5 map to the same OID. The exception for an
			// unknown name is caught below and rewrapped as an encoding failure.
			if (algorithm.equals("SEED/CBC/PKCS5"))
              algoId = new AlgorithmIdentifier(KISAObjectIdentifiers.id_seedCBC,
						new DEROctetString(secretKey.getIv()));
			else if(algorithm.equals("ARIA/CBC/PKCS5"))
              algoId = new AlgorithmIdentifier(new DERObjectIdentifier("1.2.410.200004.5.2.100.2"),
						new DEROctetString(secretKey.getIv()));
			else if(algorithm.equals("ARIA"))
              algoId = new AlgorithmIdentifier(new DERObjectIdentifier("1.2.410.200004.5.2.100.2"),
						new DEROctetString(secretKey.getIv()));
			else
              throw new SGPkcs7Exception("sg.common.noSuchAlgorithm");
		} catch (Exception e) {
			Object[] exArgs = { "SGEnvelopedData" };
			throw new SGPkcs7Exception("sg.pkcs7.encodeingFail", exArgs, e);
		}		

		// In detached mode the encrypted content is left null, so the caller must send the
		// ciphertext from update and doFinal separately.
		encryptedContentInfo = new EncryptedContentInfo(
				CMSObjectIdentifiers.data, algoId,
				type == ATTACHED ? new DEROctetString(
						contents.toByteArray())
						: null);
		// The recipient entries are rebuilt on every call, and the fields keep the last result for
		// the getters.
		recipientInfos = getRecipientInfos(secretKey.getKey());

		EnvelopedData envelopedData = new EnvelopedData(
				null, recipientInfos,
				encryptedContentInfo, null);

		ContentInfo contentInfo = new ContentInfo(
				CMSObjectIdentifiers.envelopedData, envelopedData);
		return contentInfo.getDEREncoded();

	}

	public String getEncodedString() throws SGPkcs7Exception
     {
	    	// Returns the same DER bytes as getEncoded, wrapped between the PKCS7 PEM markers.
	    	return P7Utillities.toPEM(getEncoded());
	}

	public EncryptedContentInfo getEncryptedContentInfo()
     {
	    	return encryptedContentInfo;
	}

	public ASN1Set getRecipientInfos()
     {
	    	return recipientInfos;
	}
	


	// Encrypts the session key with each recipient's RSA public key
	private ASN1Set getRecipientInfos(byte[] keyBytes) throws SGPkcs7Exception
     {
		DERSet set = new DERSet();
		try {
			// One RSA cipher is reused and re-initialised with each certificate's public key.
			SGRsaCipher cipher = new SGRsaCipher("RSA");
			SGCertificate cert;
			AlgorithmIdentifier encAlgo;
			IssuerAndSerialNumber recipientId;
			// With no recipients added, the set is empty.
			for (int i = 0; i < recipients.size(); i++) {
				cert = (SGCertificate) recipients.get(i);
				recipientId = P7Utillities.getIssuerAndSerialNumber(cert);
				// The key-transport algorithm is plain rsaEncryption, with no parameters.
				encAlgo = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
				cipher.init(cert);
				byte[] encryptedKey = cipher.doFinal(keyBytes);
				if (encryptedKey == null)
                  throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail");

				set.addObject(new RecipientInfo(new KeyTransRecipientInfo(
						new RecipientIdentifier(recipientId), encAlgo,
						new DEROctetString(encryptedKey))));
			}
			return set;

		} catch (SGCryptoException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail");
		}
	}
	
}
