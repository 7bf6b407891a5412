/*
 * Extracts certificates and recovered key material from a CMP certificate response and keeps the
 * results in fields that the getters read back after parse. Each response's status is checked
 * before its certificate is taken. getCertificate either returns a plain certificate's DER
 * encoding or decrypts an encrypted certificate, first recovering an enclosed private key when one
 * is present.
 */
package com.sg.welleza.api.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.cmp.CertRepMessage;
import com.ellazo.security.asn1.cmp.CertResponse;
import com.ellazo.security.asn1.cmp.CertifiedKeyPair;
import com.ellazo.security.asn1.crmf.EncryptedValue;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGPrivateKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CertRepMessageParser extends CertRepMessageCommon {
	/**
	 * Decrypts the symmetric key that protects an enclosed private key.
	 */
	protected SGPrivateKey signPriKey;
	/**
	 * Decrypts the symmetric key that protects an encrypted certificate.
	 */
	protected SGPrivateKey kmPriKey;

	/**
	 * Accumulates across parse calls and is never cleared; getCertificates returns this same list.
	 */
	protected List certs = new ArrayList();
	protected byte[] caPubs = null;
	/**
	 * Holds whichever symmetric key was decrypted last, so after an encrypted certificate it is
	 * the certificate's key, not the private key's.
	 */
	protected byte[] symmKey;
	protected byte[] kmPriKeyBytes;

	public CertRepMessageParser(SGPrivateKey signPriKey, SGPrivateKey kmPriKey) throws IOException {
		this.signPriKey = signPriKey;
		this.kmPriKey = kmPriKey;
	}

	public void parse(ASN1Encodable obj) throws SGCryptoException,
			                                        SGException,
			                                        IOException {
		CertRepMessage certRepMsg = CertRepMessage.getInstance(obj);

		this.caPubs = certRepMsg.getCaPubsBytes();

		CertResponse[] responses = certRepMsg.getResponse();
		for (int i = 0; i < responses.length; i++) {
			// A failed status throws here and leaves the certificates from earlier responses in
			// the list.
			checkPKIStatusInfo(responses[i].getStatus());

			this.certs.add(getCertificate(responses[i].getCertifiedKeyPair()));
		}
	}

	public byte[] getCaPubs() {
		return caPubs;
	}

	public List getCertificates() {
		return this.certs;
	}

	public byte[] getKMPrivateKey() {
		return this.kmPriKeyBytes;
	}

	public byte[] getSessionKey() {
		return this.symmKey;
	}

	public byte[] getCertificate(CertifiedKeyPair keyPair) throws SGCryptoException, SGException {
		if (keyPair.getCertOrEncCert().getCertificate() != null) {
			return keyPair.getCertOrEncCert().getCertificate().getX509v3PKCert().getDEREncoded();
		} else {
			EncryptedValue privateKey = keyPair.getPrivateKey();
			// The private-key part is optional; kmPriKeyBytes is filled only when that part is
			// present with an encrypted symmetric key.
			if (privateKey != null && privateKey.getEncSymmKey() != null) {
				this.symmKey = CipherFuncs.decryptRSA(this.signPriKey, privateKey.getEncSymmKey().getBytes());
				this.kmPriKeyBytes = CipherFuncs.decryptDES_OFB(this.symmKey,
				                                                privateKey.getEncValue().getBytes());
			}

			EncryptedValue encryptedCert = keyPair.getCertOrEncCert().getEncryptedCert();
			if (encryptedCert == null) {
				throw new IllegalStateException("Invalid CertOrEncCert data.");
			} else if (encryptedCert.getEncSymmKey() != null) {
				System.out.println("encryptedCert.getEncSymmKey().length = " + encryptedCert.getEncSymmKey().getBytes().length);
				this.symmKey = CipherFuncs.decryptRSA(this.kmPriKey,
				                                      encryptedCert.getEncSymmKey().getBytes());

				System.out.println("symmKey[" + this.symmKey.length + "]");

				return CipherFuncs.decryptDES_OFB(this.symmKey, encryptedCert.getEncValue().getBytes());
			} else {
				throw new IllegalStateException("cannot get Km Certificate!");
			}
		}
	}
}
