/*
 * Stand-in for the outside ASN.1 library: PKCS#7/CMS RecipientInfo (CHOICE { ktri
 * KeyTransRecipientInfo, other forms under context tags }).
 */
package com.ellazo.security.asn1.cms;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DERObject;

public class RecipientInfo extends ASN1Encodable {
	private DEREncodable info;

	public RecipientInfo(KeyTransRecipientInfo info) {
		this.info = info;
	}

	private RecipientInfo(DEREncodable info) {
		this.info = info;
	}

	public static RecipientInfo getInstance(Object obj) {
		if (obj == null || obj instanceof RecipientInfo) {
			return (RecipientInfo)obj;
		}
		return new RecipientInfo((DEREncodable)obj);
	}

	/** A KeyTransRecipientInfo for the untagged form; the tagged object for the others. */
	public DEREncodable getInfo() {
		if (info instanceof ASN1TaggedObject) {
			return info;
		}
		return KeyTransRecipientInfo.getInstance(info);
	}

	public DERObject toASN1Object() {
		return info.getDERObject();
	}
}
