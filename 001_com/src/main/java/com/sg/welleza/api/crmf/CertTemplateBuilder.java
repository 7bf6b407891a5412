/*
 * Builds a CRMF CertTemplate from whatever the setters supplied. generate puts the serial number
 * under implicit tag [1] and the public key's encoded structure under implicit tag [6], in that
 * order, inside a SEQUENCE. Unset fields are left out, so with neither set the template is an
 * empty SEQUENCE.
 */
package com.sg.welleza.api.crmf;

import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.crmf.CertTemplate;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;

/**
 * CRMF 인증서 템플릿 생성자: the serial number [1] and the public key [6] that are set.
 */
public class CertTemplateBuilder {
	private DERInteger serialNumber;
	private PublicKey publicKey;

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = new DERInteger(serialNumber);
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public CertTemplate generate() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		if (serialNumber != null) {
			v.add(new DERTaggedObject(false, 1, serialNumber));
		}
		if (publicKey != null) {
			try {
				// The key's encoding is parsed back into an ASN.1 object so that it can be
				// re-tagged. A parse failure surfaces as IllegalArgumentException carrying only
				// the original message.
				v.add(new DERTaggedObject(false, 6, ASN1Object.fromByteArray(publicKey.getEncoded())));
			} catch (IOException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}
		return CertTemplate.getInstance(new DERSequence(v));
	}
}
