/*
 * Stand-in for the outside ASN.1 library: CMP PKIFreeText (SEQUENCE OF UTF8String).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERUTF8String;

public class PKIFreeText extends ASN1Encodable {
	private ASN1Sequence strings;

	private PKIFreeText(ASN1Sequence strings) {
		this.strings = strings;
	}

	public static PKIFreeText getInstance(Object obj) {
		if (obj == null || obj instanceof PKIFreeText) {
			return (PKIFreeText)obj;
		}
		return new PKIFreeText(ASN1Sequence.getInstance(obj));
	}

	public int size() {
		return strings.size();
	}

	public DERUTF8String getStringAt(int i) {
		return DERUTF8String.getInstance(strings.getObjectAt(i));
	}

	public DERObject toASN1Object() {
		return strings;
	}
}
