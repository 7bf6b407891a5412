package com.sg.welleza.api.pkcs7;

import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.DERSet;
import com.ellazo.security.asn1.cms.CMSObjectIdentifiers;
import com.ellazo.security.asn1.cms.ContentInfo;
import com.ellazo.security.asn1.cms.SignedData;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;
import com.ellazo.security.util.OID;
import com.sg.welleza.api.crypto.SGMessageDigest;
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
import java.util.Iterator;
import java.util.List;

/**
 * PKCS7 SignedData Generator
 *
 */
public class SGSignedDataGenerator extends SignedDataCommon {

	/**
	 * Value of Attached Mode
	 */
	public static final int ATTACHED = 0;

	/**
	 * Value of Detached Mode
	 */
	public static final int DETACHED = 1;

	/**
	 * Value of Attached Mode without authenticated attributes
	 */
	public static final int ATTACHED_NO_ATTRIBUTE = 2;

	/**
	 * Value of Detached Mode without authenticated attributes
	 */
	public static final int DETACHED_NO_ATTRIBUTE = 3;

	private int type = ATTACHED;

	private String digestAlgorithm;

	private ByteArrayOutputStream contents = new ByteArrayOutputStream();

	private List signerCerts = new ArrayList();

	private SGMessageDigest digester = null;

	private List signers = null;

	/**
	 * Reset information for the SignedData generation.
	 */
	public void reset() {

		this.type = SGSignedDataGenerator.ATTACHED;

		this.contents.reset();

	}

	/**
	 * Constructor. SHA-1 will be used for digest algorithm.
	 */
	public SGSignedDataGenerator() {
		this("SHA1");
	}

	/**
	 * Constructor with digest algorithm.
	 * 
	 * @param digestAlgorithm
	 *            Digest algorithm
	 */
	public SGSignedDataGenerator(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	/**
	 * Add signer certificate and private key.
	 * 
	 * @param signCert
	 *            Certificate
	 * @param privKey
	 *            Private key for signing
	 */
	public void addSignerCertificate(SGCertificate signCert,
			SGPrivateKey privKey) throws SGCryptoException {
		if (signCert == null || privKey == null) {
			throw new SGCryptoException("Certificate is NULL");
		}

		SGCertificateSet certSet = new SGCertificateSet();

		certSet.setSignCertificate(signCert);
		certSet.setSignPrivateKey(privKey);

		this.signerCerts.add(certSet);

		if (this.type == SGSignedDataGenerator.ATTACHED_NO_ATTRIBUTE
				|| this.type == SGSignedDataGenerator.DETACHED_NO_ATTRIBUTE) {

			if (this.signers == null) {
				this.signers = new ArrayList();
			}

			SGSigner signer = new SGSigner(this.digestAlgorithm + "with"
					+ signCert.getKeyAlgorithm());

			signer.init(privKey, signCert);

			this.signers.add(signer);

		}

	}

	/**
	 * Prepare data generation for the given mode.
	 */
	public void init(int type) throws SGPkcs7Exception {
		this.type = type;
		if (type == SGSignedDataGenerator.ATTACHED
				|| type == SGSignedDataGenerator.DETACHED) {
			try {
				digester = new SGMessageDigest(digestAlgorithm);
			} catch (SGCryptoException e) {
				throw new SGPkcs7Exception(
						"sg.pkcs7.sysmetricKeyEncryptionFail", e);
			}
		} else if (type == SGSignedDataGenerator.ATTACHED_NO_ATTRIBUTE
				|| type == SGSignedDataGenerator.DETACHED_NO_ATTRIBUTE) {
			// init 전에 추가된 서명자들의 서명생성기를 순서대로 만든다
			this.signers = new ArrayList();
			try {
				for (int i = 0; i < this.signerCerts.size(); i++) {
					SGCertificateSet certSet = (SGCertificateSet) this.signerCerts.get(i);
					SGSigner signer = new SGSigner(this.digestAlgorithm + "with"
							+ certSet.getSignCertificate().getKeyAlgorithm());
					signer.init(certSet.getSignPrivateKey(), certSet.getSignCertificate());
					this.signers.add(signer);
				}
			} catch (SGCryptoException e) {
				throw new SGPkcs7Exception(e);
			}
		}
	}

	/**
	 * Prepare data generation for attached mode.
	 */
	public void init() throws SGPkcs7Exception {

		this.init(SGSignedDataGenerator.ATTACHED);
	}

	/**
	 * Update plain text of message.<br>
	 * This method must call to generate correct SignedData if type is DETACHED.
	 * 
	 * @param input
	 *            Plaintext of message for signing.
	 * 
	 * @exception SGPkcs7Exception
	 *                If encapsulation fails.
	 */
	public void update(byte[] input) throws SGPkcs7Exception {
		this.update(input, 0, input.length);
	}

	/**
	 * Update plain text of message.<br>
	 * This method must call to generate correct SignedData. if type is DETACHED
	 * mode.
	 * 
	 * @param input
	 *            input Plaintext of message for signing.
	 * @param offset
	 *            offset in input array for updating
	 * @param len
	 *            Number of bytes to use for updating
	 * 
	 * @exception SGPkcs7Exception
	 *                If encapsulation fails.
	 */
	public void update(byte[] input, int offset, int len)
			throws SGPkcs7Exception {
		// update the message
		if (this.type == SGSignedDataGenerator.ATTACHED
				|| this.type == SGSignedDataGenerator.ATTACHED_NO_ATTRIBUTE) {
			contents.write(input, offset, len);
		}

		if (this.type == SGSignedDataGenerator.ATTACHED_NO_ATTRIBUTE
				|| this.type == SGSignedDataGenerator.DETACHED_NO_ATTRIBUTE) {
			try {
				// 각 서명자생성기로 다이제스트를 생성
				for (int i = 0; i < signers.size(); i++) {
					((SGSigner) signers.get(i)).update(input, offset, len);
				}
			} catch (SGCryptoException e) {
				throw new SGPkcs7Exception(e);
			} catch (SGException e) {
				throw new SGPkcs7Exception(e);
			}

		} else {
			digester.update(copyBytes(input, offset, len));
		}
	}

	/**
	 * Encapsulate contents with certificates and digest information.
	 * 
	 * @return SignedData Return encapsulated data.
	 * @exception SGPkcs7Exception
	 *                If encapsulation fails.
	 */
	public byte[] getEncoded() throws SGPkcs7Exception {
		byte[] digest = digester == null ? null : digester.digest();

		byte[] content = contents.toByteArray();
		try {

			// CERTIFICATE SET
			DERSet certificates = new DERSet();

			// SIGNERINFO SET
			DERSet dersigners = new DERSet();

			int idx = 0;

			Iterator it = this.signerCerts.iterator();
			while (it.hasNext()) {
				SGCertificateSet certSet = (SGCertificateSet) it.next();

				certificates.addObject(ASN1Object
						.fromByteArray(certSet.getSignCertificate()
								.getEncoded()));

				byte[] signature = null;
				try {
					if ((this.type == SGSignedDataGenerator.ATTACHED_NO_ATTRIBUTE)
							|| (this.type == SGSignedDataGenerator.DETACHED_NO_ATTRIBUTE)) {
						// 서명자 정보를 돌면서 순서에 마춰서 사인한다
						signature = ((SGSigner) this.signers.get(idx)).sign();
					}

					dersigners.addObject(getSignerInfo(null, certSet
							.getSignCertificate(), certSet
							.getSignPrivateKey(), this.digestAlgorithm, digest,
							signature));
				} catch (SGCryptoException e) {
					throw new SGPkcs7Exception(e);
				} catch (SGException e) {
					throw new SGPkcs7Exception(e);
				}

				idx++;

			}

			// DIGEST SET
			DERSet digestalgosV = new DERSet();
			AlgorithmIdentifier digestAlgId = new AlgorithmIdentifier(
					new DERObjectIdentifier(OID.getAlgOid(this.digestAlgorithm)));
			digestalgosV.addObject(digestAlgId);

			ContentInfo ci = null;

			if (this.type == SGSignedDataGenerator.ATTACHED
					|| this.type == SGSignedDataGenerator.ATTACHED_NO_ATTRIBUTE) { // ATTACHED MODE
				ci = new ContentInfo(CMSObjectIdentifiers.data,
						new DEROctetString(content));
			} else { // DETACHED MODE
				ci = new ContentInfo(CMSObjectIdentifiers.data,
						null);
			}

			SignedData sd = new SignedData(digestalgosV, ci, certificates,
					null, dersigners);

			return new ContentInfo(CMSObjectIdentifiers.signedData, sd)
					.getDEREncoded();
		} catch (IOException ex) {
			throw new SGPkcs7Exception(ex.getMessage());
		}
	}

	/**
	 * Encode SignedData as PEM format.
	 */
	public String getEncodedString() throws SGPkcs7Exception {
		return P7Utillities.toPEM(getEncoded());
	}

}
