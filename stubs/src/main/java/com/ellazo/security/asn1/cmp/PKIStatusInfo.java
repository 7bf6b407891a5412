/*
 * Stand-in for the outside ASN.1 library: CMP PKIStatusInfo
 * (SEQUENCE { status INTEGER, statusString PKIFreeText OPTIONAL, failInfo BIT STRING OPTIONAL }).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;

import java.math.BigInteger;

public class PKIStatusInfo extends ASN1Encodable {
	private ASN1Sequence seq;
	private PKIFreeText statusString;
	private PKIFailureInfo failInfo;

	private PKIStatusInfo(ASN1Sequence seq) {
		this.seq = seq;
		for (int i = 1; i < seq.size(); i++) {
			if (seq.getObjectAt(i) instanceof DERBitString) {
				failInfo = new PKIFailureInfo((DERBitString)seq.getObjectAt(i));
			} else {
				statusString = PKIFreeText.getInstance(seq.getObjectAt(i));
			}
		}
	}

	public static PKIStatusInfo getInstance(Object obj) {
		if (obj == null || obj instanceof PKIStatusInfo) {
			return (PKIStatusInfo)obj;
		}
		return new PKIStatusInfo(ASN1Sequence.getInstance(obj));
	}

	public BigInteger getStatus() {
		return DERInteger.getInstance(seq.getObjectAt(0)).getValue();
	}

	public PKIFreeText getStatusString() {
		return statusString;
	}

	public PKIFailureInfo getFailInfo() {
		return failInfo;
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
