/*
 * Stand-in for the outside ASN.1 library: CMP PKIMessage (RFC 4210)
 * (SEQUENCE { header PKIHeader, body PKIBody, protection [0] EXPLICIT BIT STRING OPTIONAL,
 * extraCerts [1] EXPLICIT SEQUENCE OF CMPCertificate OPTIONAL }).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;

public class PKIMessage extends ASN1Encodable {
	private PKIHeader header;
	private PKIBody body;
	private DERBitString protection;
	/**
	 * Set only when a message is parsed, and then only re-encoded: this stub has no getter and no
	 * constructor argument for it, unlike the library's getExtraCerts and its constructor that
	 * takes extra certificates.
	 */
	private ASN1Sequence extraCerts;

	public PKIMessage(PKIHeader header, PKIBody body, DERBitString protection) {
		this.header = header;
		this.body = body;
		this.protection = protection;
	}

	private PKIMessage(ASN1Sequence seq) {
		this.header = PKIHeader.getInstance(seq.getObjectAt(0));
		this.body = PKIBody.getInstance(seq.getObjectAt(1));
		for (int i = 2; i < seq.size(); i++) {
			ASN1TaggedObject t = (ASN1TaggedObject)seq.getObjectAt(i);
			if (t.getTagNo() == 0) {
				protection = DERBitString.getInstance(t, true);
			} else {
				extraCerts = ASN1Sequence.getInstance(t, true);
			}
		}
	}

	public static PKIMessage getInstance(Object obj) {
		if (obj == null || obj instanceof PKIMessage) {
			return (PKIMessage)obj;
		}
		return new PKIMessage(ASN1Sequence.getInstance(obj));
	}

	public PKIHeader getHeader() {
		return header;
	}

	public PKIBody getBody() {
		return body;
	}

	public DERBitString getProtection() {
		return protection;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(header);
		v.add(body);
		if (protection != null) {
			v.add(new DERTaggedObject(true, 0, protection));
		}
		if (extraCerts != null) {
			v.add(new DERTaggedObject(true, 1, extraCerts));
		}
		return new DERSequence(v);
	}
}
