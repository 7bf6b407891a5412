/*
 * Stand-in for the outside ASN.1 library: the Korean NPKI VID hash input
 * (SEQUENCE { idn PrintableString, randomNum BIT STRING }).
 */
package com.ellazo.security.asn1.vid;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERPrintableString;
import com.ellazo.security.asn1.DERSequence;

public class HashContent extends ASN1Encodable {
	private DERPrintableString idn;
	private DERBitString randomNum;

	public HashContent(DERPrintableString idn, DERBitString randomNum) {
		this.idn = idn;
		this.randomNum = randomNum;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(idn);
		v.add(randomNum);
		return new DERSequence(v);
	}
}
