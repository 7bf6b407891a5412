/*
 * Stand-in for the outside ASN.1 library: CMS ContentInfo
 * (SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY OPTIONAL }).
 */
package com.ellazo.security.asn1.cms;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;

public class ContentInfo extends ASN1Encodable {
	private DERObjectIdentifier contentType;
	private DEREncodable content;

	/** content may be null (detached content). */
	public ContentInfo(DERObjectIdentifier contentType, DEREncodable content) {
		this.contentType = contentType;
		this.content = content;
	}

	public static ContentInfo getInstance(Object obj) {
		if (obj == null || obj instanceof ContentInfo) {
			return (ContentInfo)obj;
		}
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		return new ContentInfo(DERObjectIdentifier.getInstance(seq.getObjectAt(0)),
				seq.size() > 1 ? ((ASN1TaggedObject)seq.getObjectAt(1)).getObject() : null);
	}

	public DERObjectIdentifier getContentType() {
		return contentType;
	}

	/** The content, or null when absent. */
	public DEREncodable getContent() {
		return content;
	}

	/**
	 * Builds a DER sequence and a DER tag, whereas the library's ContentInfo builds a BER sequence
	 * and a BER tag, so the two can give different encodings.
	 */
	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(contentType);
		if (content != null) {
			v.add(new DERTaggedObject(0, content));
		}
		return new DERSequence(v);
	}
}
