/*
 * Stand-in for the outside ASN.1 library: OCSP (RFC 6960) CertStatus (CHOICE { good [0] IMPLICIT NULL,
 * revoked [1] IMPLICIT RevokedInfo, unknown [2] IMPLICIT NULL }), as read.
 */
package com.ellazo.security.asn1.ocsp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DERNull;
import com.ellazo.security.asn1.DERObject;

public class CertStatus extends ASN1Encodable {
	private ASN1TaggedObject choice;

	public CertStatus(ASN1TaggedObject choice) {
		this.choice = choice;
	}

	/** 0 good, 1 revoked, 2 unknown. */
	public int getTagNo() {
		return choice.getTagNo();
	}

	/** The RevokedInfo for revoked, else NULL. */
	public DEREncodable getStatus() {
		if (choice.getTagNo() == 1) {
			return RevokedInfo.getInstance(ASN1Sequence.getInstance(choice, false));
		}
		return new DERNull();
	}

	public DERObject toASN1Object() {
		return choice;
	}
}
