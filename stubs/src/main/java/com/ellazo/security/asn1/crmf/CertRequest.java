/*
 * Stand-in for the outside ASN.1 library: CRMF CertRequest (SEQUENCE { certReqId INTEGER,
 * certTemplate CertTemplate, controls Controls OPTIONAL }), filled in by its setters.
 */
package com.ellazo.security.asn1.crmf;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;

public class CertRequest extends ASN1Encodable {
	private DERInteger certReqId;
	private CertTemplate certTemplate;
	private Controls controls;

	public void setCertReqId(DERInteger certReqId) {
		this.certReqId = certReqId;
	}

	public void setCertTemplate(CertTemplate certTemplate) {
		this.certTemplate = certTemplate;
	}

	public void setControls(Controls controls) {
		this.controls = controls;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(certReqId);
		v.add(certTemplate);
		if (controls != null) {
			v.add(controls);
		}
		return new DERSequence(v);
	}
}
