/*
 * Stand-in for the outside ASN.1 library: CMP InfoTypeAndValue
 * (SEQUENCE { infoType OBJECT IDENTIFIER, infoValue ANY OPTIONAL }).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERSequence;

public class InfoTypeAndValue extends ASN1Encodable {
	private DERObjectIdentifier infoType;
	private DEREncodable infoValue;

	/** infoValue may be null (left out). */
	public InfoTypeAndValue(DERObjectIdentifier infoType, DEREncodable infoValue) {
		this.infoType = infoType;
		this.infoValue = infoValue;
	}

	public static InfoTypeAndValue getInstance(Object obj) {
		if (obj == null || obj instanceof InfoTypeAndValue) {
			return (InfoTypeAndValue)obj;
		}
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		return new InfoTypeAndValue(DERObjectIdentifier.getInstance(seq.getObjectAt(0)),
				seq.size() > 1 ? seq.getObjectAt(1) : null);
	}

	public DERObjectIdentifier getInfoType() {
		return infoType;
	}

	public DEREncodable getInfoValue() {
		return infoValue;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(infoType);
		if (infoValue != null) {
			v.add(infoValue);
		}
		return new DERSequence(v);
	}
}
