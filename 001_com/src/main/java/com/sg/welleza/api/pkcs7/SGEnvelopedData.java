/*
 * Decrypts a PKCS#7 enveloped-data message for one recipient. The recipient's RSA private key
 * unwraps the session key from the entry whose issuer and serial number match the recipient
 * certificate. That key and the IV from the algorithm parameters then set up a SEED or ARIA CBC
 * cipher. In detached mode the envelope is given to initDetached and the ciphertext is streamed
 * through update and doFinal. In attached mode every input byte is buffered, and the envelope is
 * parsed and decrypted in doFinal.
 */
package com.sg.welleza.api.pkcs7;

import com.ellazo.security.asn1.ASN1Set;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.cms.ContentInfo;
import com.ellazo.security.asn1.cms.EncryptedContentInfo;
import com.ellazo.security.asn1.cms.EnvelopedData;
import com.ellazo.security.asn1.cms.IssuerAndSerialNumber;
import com.ellazo.security.asn1.cms.KeyTransRecipientInfo;
import com.ellazo.security.asn1.cms.RecipientInfo;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;
import com.ellazo.security.util.OID;
import com.sg.welleza.api.crypto.SGBlockCipher;
import com.sg.welleza.api.crypto.SGRsaCipher;
import com.sg.welleza.api.crypto.SGSecretKey;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.exception.SGPkcs7Exception;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.util.Enumeration;

public class SGEnvelopedData extends SGPKCS7Data
{

	
	/**
	 * Set by doDecode, and null before that. Its OID picks the block cipher, and its parameters
	 * hold the IV.
	 */
	private AlgorithmIdentifier encAlg;

	ContentInfo contentInfo;
	EncryptedContentInfo encryptedContentInfo;
	ASN1Set recipientInfos;
	/**
	 * Defaults to attached, but without initAttached the recipient certificate and key are null,
	 * so doFinal fails when it unwraps the key.
	 */
	private int type = ATTACHED;
	private SGBlockCipher cipher = null;
	/**
	 * Collects the whole encoded envelope in attached mode until doFinal parses it.
	 */
	private ByteArrayOutputStream contents = new ByteArrayOutputStream();
	private SGCertificate recipientCert;
	private SGPrivateKey recipientKey;
	/**
	 * Set only by a successful attached doFinal.
	 */
	private byte[] plainData = null;

	/**
	 * The envelope is parsed and the cipher is built at once, so key or parse failures surface
	 * here rather than in update.
	 */
	public void initDetached(SGCertificate cert, SGPrivateKey privKey,byte[] encoded)throws SGPkcs7Exception
	{
		type = DETACHED;
		this.recipientCert = cert;
		this.recipientKey = privKey;
		doDecode(encoded);
		initBlockCipher();
	}

	/**
	 * Decoding is deferred because in this mode the encoded envelope itself arrives through update
	 * and doFinal.
	 */
	public void initAttached(SGCertificate cert, SGPrivateKey privKey)
	{
		type = ATTACHED;
		this.recipientCert = cert;
		this.recipientKey = privKey;
	}

	private void doDecode(byte[] encoded)throws SGPkcs7Exception
	{
		contentInfo = getContentInfo(encoded);
		EnvelopedData envData = null;
		try {
			// Any failure reading the inner structure is turned into an SGPkcs7Exception with a
			// message key and the class name as argument.
			envData = EnvelopedData.getInstance(contentInfo.getContent());

		} catch (Exception e) {
			Object[] exArgs = { "SGEnvelopedData" };
			throw new SGPkcs7Exception("sg.pkcs7.decodeingFail", exArgs, e);
		}

		encryptedContentInfo = envData
				.getEncryptedContentInfo();

		encAlg = encryptedContentInfo.getContentEncryptionAlgorithm();

		recipientInfos = envData.getRecipientInfos();

	}

	private void initBlockCipher() throws SGPkcs7Exception
    {
	     SGRsaCipher sgCipher = new SGRsaCipher("RSA");
	     byte[] decryptKey = null;
	     try {
	      // The private key decrypts the RSA-wrapped session key taken from the matching recipient
	      // entry.
	      sgCipher.init(recipientKey);
	      decryptKey = sgCipher.doFinal(getEncryptedSessionKey(recipientCert));
		} catch (Exception e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyDecryptionFail",e);
		}
	     
         if(decryptKey==null) 
            throw new SGPkcs7Exception("sg.pkcs7.decryptedSysmetricKeyIsNull");
         
	     // This needs doDecode to have run first, since encAlg is only set there.
	     String oid = encAlg.getObjectId().getId();
	     
			String blockCipherAlg = null;
         
			// SEED-CBC, ARIA-CBC; anything else falls back to SEED
         	if ( oid.equals("1.2.410.200004.1.4") )
            	blockCipherAlg = "SEED/CBC/PKCS5";
			else if ( oid.equals("1.2.410.200004.5.2.100.2"))
				blockCipherAlg = "ARIA/CBC/PKCS5";
			else
				blockCipherAlg = "SEED/CBC/PKCS5";
			
	      cipher = new SGBlockCipher(blockCipherAlg);
		
	     try {
	      // The IV is taken as an OCTET STRING from the algorithm parameters, and SGSecretKey
	      // pairs it with the unwrapped key.
	      byte[] iv = DEROctetString
	       .getInstance(
	         encryptedContentInfo.getContentEncryptionAlgorithm()
	           .getParameters()).getOctets();
	      cipher.init(SGBlockCipher.DECRYPT_MODE, new SGSecretKey(decryptKey, iv));
	     } catch (SGException e) {
	      Object[] exArgs = { "SGEnvelopedData" };
	      throw new SGPkcs7Exception("sg.pkcs7.contentDecryptionFail", exArgs, e);
	     }

    }

	public byte[] update(byte[] input) throws SGPkcs7Exception
     {
	    	return update(input, 0, input.length);
	}

	public byte[] update(byte[] input, int offset, int length) throws SGPkcs7Exception
	{
		// In attached mode input is only buffered and an empty array is returned, so the whole
		// plaintext comes from doFinal.
		if (type == ATTACHED) 
		{	
			contents.write(input, offset, length);
			return new byte[0];
		}
		
		try
		{
			// In detached mode the input is treated as ciphertext, and the cipher's output for
			// this chunk is returned to the caller.
			return cipher.update(input, offset, length);
			
		} catch (SGCryptoException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		} catch (SGException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		}

	}

	public byte[] doFinal() throws SGPkcs7Exception
     {
		if (type == ATTACHED) {
			// The buffer is reset before the cipher is built, so if unwrapping fails the buffered
			// envelope is already gone.
			doDecode(contents.toByteArray());
			contents.reset();
			initBlockCipher();

			// This local variable hides the contents buffer field and holds the embedded
			// ciphertext.
			byte[] contents = encryptedContentInfo.getEncryptedContent() == null ? null
					: encryptedContentInfo.getEncryptedContent().getOctets();
			// An envelope without embedded content cannot be decrypted in this path, and it throws
			// an unchecked exception instead of SGPkcs7Exception.
			if (contents == null)
				throw new IllegalArgumentException(
						"Invalid EnvelopedData: Content is null!!");

			try {
				this.plainData = cipher.doFinal(contents);
				return plainData;

			} catch (SGCryptoException e) {
				throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
			} catch (SGException e) {
				throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
			}
		}
		try
        {
			// The detached path returns the cipher's final output and leaves plainData unset, so
			// getContents stays null.
			return cipher.doFinal();
		} catch (SGCryptoException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		} catch (SGException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		}
	}

	public byte[] doFinal(byte[] input) throws SGPkcs7Exception
     {
		return doFinal(input,0, input.length);

	}

	public byte[] doFinal(byte[] input, int offset, int length) throws SGPkcs7Exception
	{
		if (type == ATTACHED) {
			// The last chunk is appended and the whole buffer is processed, so the return value is
			// the full plaintext.
			contents.write(input, offset, length);
			return doFinal();	

		}
		try
        {
			return cipher.doFinal(input, offset, length);
		} catch (SGCryptoException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		} catch (SGException e) {
			throw new SGPkcs7Exception("sg.pkcs7.sysmetricKeyEncryptionFail",e);
		}
	}

	public byte[] getContents()
     {
	     return this.plainData;
	}

	public String getEncryptionAlgOID()
     {
		return encAlg.getObjectId().getId();
	}

	public EncryptedContentInfo getEncryptedContentInfo()
     {
	  return this.encryptedContentInfo;
	}
	public AlgorithmParameters getEncryptionAlgParams()
    {
        try {
            // The OID is mapped to an algorithm name and looked up in the SignGATE_advance
            // provider, then given the DER-encoded parameters. Any failure becomes a
            // RuntimeException.
            AlgorithmParameters params = AlgorithmParameters.getInstance(OID.getAlgName(this.getEncryptionAlgOID()),"SignGATE_advance");
            params.init(encAlg.getParameters().getDERObject().getDEREncoded());
            return params;
        } catch (Exception e) {
            throw new RuntimeException("exception getting encryption parameters "
                    + e);
        }
    }
	public ASN1Set getRecipientInfos()
     {
	    	return recipientInfos;
    }
	public ContentInfo getContentInfo()
     {
		return contentInfo;
    }
	public byte[] getEncoded() throws IOException
     {
		// Returns the encoding of the received envelope, not of any decrypted data, and it is
		// null-dereferencing until decoding has run.
		return contentInfo.getDEREncoded();
	}

	// Finds the recipient entry matching the certificate's issuer and serial number
	private byte[] getEncryptedSessionKey(SGCertificate cert)
			throws SGPkcs7Exception
     {
		// Entries are checked in order and the first match wins; each entry is cast to
		// KeyTransRecipientInfo, so other recipient kinds throw ClassCastException.
		Enumeration en = recipientInfos.getObjects();

		RecipientInfo recipientInfo = null;

		IssuerAndSerialNumber issAndSer;
		IssuerAndSerialNumber issAndSerCS = P7Utillities
				.getIssuerAndSerialNumber(cert);

		while (en.hasMoreElements()) {
			recipientInfo = RecipientInfo.getInstance(en.nextElement());

			issAndSer = IssuerAndSerialNumber
					.getInstance(((KeyTransRecipientInfo) recipientInfo
							.getInfo()).getRecipientIdentifier().getId());

			if (issAndSer.equals(issAndSerCS))
				return KeyTransRecipientInfo.getInstance(recipientInfo.getInfo()).getEncryptedKey().getOctets();
		}

		// When no entry matches the certificate, the error uses the same key as a null unwrapped
		// session key.
		throw new SGPkcs7Exception("sg.pkcs7.decryptedSysmetricKeyIsNull");
	}
}
