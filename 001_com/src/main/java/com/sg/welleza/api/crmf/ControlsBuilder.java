package com.sg.welleza.api.crmf;

import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.crmf.AttributeTypeAndValue;
import com.ellazo.security.asn1.crmf.Controls;
import com.ellazo.security.asn1.crmf.EncryptedValue;
import com.ellazo.security.asn1.x509.GeneralName;
import com.ellazo.security.asn1.x509.X509Name;
import com.sg.welleza.api.cmp.CipherFuncs;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.impl.RAWPrivateKey;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * CRMF 제어 정보 생성자: oldCertID (the certificate a request replaces) and pkiArchiveOptions (the
 * private key for the CA to keep, encrypted under a session key wrapped for the CA).
 */
public class ControlsBuilder {
	static final DERObjectIdentifier id_regCtrl_pkiArchiveOptions = new DERObjectIdentifier("1.3.6.1.5.5.7.5.1.4");
	static final DERObjectIdentifier id_regCtrl_oldCertID = new DERObjectIdentifier("1.3.6.1.5.5.7.5.1.5");

	private ASN1EncodableVector controls = new ASN1EncodableVector();

	/** CertId { issuer GeneralName, serialNumber INTEGER }. */
	public void addOldCertId(SGCertificate cert) throws SGCryptoException {
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new GeneralName(X509Name.getInstance(ASN1Object.fromByteArray(
					cert.getX509Certificate().getIssuerX500Principal().getEncoded()))));
			v.add(new DERInteger(cert.getX509Certificate().getSerialNumber()));
			controls.add(new AttributeTypeAndValue(id_regCtrl_oldCertID, new DERSequence(v)));
		} catch (IOException e) {
			throw new SGCryptoException(e);
		}
	}

	/** PKIArchiveOptions encryptedPrivKey [0] EncryptedValue (the PKCS#8 key). */
	public void addPkiArchiveOptions(SGCertificate caCert, SGPrivateKey privateKey) throws SGCryptoException {
		byte[] key = privateKey instanceof RAWPrivateKey ? ((RAWPrivateKey)privateKey).getPrivateKey().getEncoded()
				: privateKey.getEncoded();
		byte[] sessionKey = new byte[16];
		new SecureRandom().nextBytes(sessionKey);
		EncryptedValue value = new EncryptedValue(null,
				new DERBitString(CipherFuncs.encryptRSA(caCert, sessionKey)),
				new DERBitString(CipherFuncs.encryptDES_OFB(sessionKey, key)));
		controls.add(new AttributeTypeAndValue(id_regCtrl_pkiArchiveOptions, new DERTaggedObject(true, 0, value)));
	}

	public Controls generate() {
		return Controls.getInstance(new DERSequence(controls));
	}
}
