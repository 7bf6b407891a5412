/*
 * Stand-in for the outside ASN.1 library: X.509 GeneralNames (SEQUENCE OF GeneralName).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERObject;

public class GeneralNames extends ASN1Encodable {
	private ASN1Sequence seq;

	private GeneralNames(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static GeneralNames getInstance(Object obj) {
		if (obj == null || obj instanceof GeneralNames) {
			return (GeneralNames)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new GeneralNames((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public static GeneralNames getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public GeneralName[] getNames() {
		GeneralName[] names = new GeneralName[seq.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = GeneralName.getInstance(seq.getObjectAt(i));
		}
		return names;
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
