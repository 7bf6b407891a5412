/*
 * Stand-in for the outside ASN.1 library: the Korean NPKI VID content sent encrypted to the CA
 * (SEQUENCE { vid VID, randomNum BIT STRING }).
 */
package com.ellazo.security.asn1.vid;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;

public class EncryptContent extends ASN1Encodable {
	private VID vid;
	private DERBitString randomNum;

	public EncryptContent(VID vid, DERBitString randomNum) {
		this.vid = vid;
		this.randomNum = randomNum;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(vid);
		v.add(randomNum);
		return new DERSequence(v);
	}
}
