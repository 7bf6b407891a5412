/*
 * Stand-in for the outside ASN.1 library: X.509 GeneralName (a context-tagged CHOICE: otherName [0],
 * rfc822Name [1], dNSName [2], x400Address [3], directoryName [4] explicit, ediPartyName [5],
 * uniformResourceIdentifier [6], iPAddress [7], registeredID [8]; all but [4] implicit).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DERIA5String;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERTaggedObject;

public class GeneralName extends ASN1Encodable {
	private int tag;
	private DEREncodable obj;

	private GeneralName(int tag, DEREncodable obj) {
		this.tag = tag;
		this.obj = obj;
	}

	public GeneralName(X509Name dirName) {
		this(4, dirName);
	}

	/** For the string forms: rfc822Name, dNSName, URI (IA5String), directoryName, registeredID. */
	public GeneralName(int tag, String name) {
		this.tag = tag;
		if (tag == 1 || tag == 2 || tag == 6) {
			obj = new DERIA5String(name);
		} else if (tag == 4) {
			obj = new X509Name(false, name);
		} else if (tag == 8) {
			obj = new DERObjectIdentifier(name);
		} else {
			throw new IllegalArgumentException("can't process String for tag: " + tag);
		}
	}

	public static GeneralName getInstance(Object obj) {
		if (obj == null || obj instanceof GeneralName) {
			return (GeneralName)obj;
		}
		if (obj instanceof ASN1TaggedObject) {
			ASN1TaggedObject t = (ASN1TaggedObject)obj;
			switch (t.getTagNo()) {
			case 0:
			case 3:
			case 5:
				return new GeneralName(t.getTagNo(), ASN1Sequence.getInstance(t, false));
			case 1:
			case 2:
			case 6:
				return new GeneralName(t.getTagNo(), DERIA5String.getInstance(t, false));
			case 4:
				return new GeneralName(4, X509Name.getInstance(t, true));
			case 7:
				return new GeneralName(7, ASN1OctetString.getInstance(t, false));
			case 8:
				return new GeneralName(8, DERObjectIdentifier.getInstance(t, false));
			}
		}
		throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
	}

	/** GeneralName is a CHOICE, so a tag around it is always explicit. */
	public static GeneralName getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(obj.getObject());
	}

	public int getTagNo() {
		return tag;
	}

	/** The value: ASN1Sequence for [0], [3], [5]; DERIA5String; X509Name; ASN1OctetString; OID. */
	public DEREncodable getName() {
		return obj;
	}

	/** The name as text: the string, the DN string, the OID, or '#' and the hex DER of the value. */
	public String getStringName() {
		switch (tag) {
		case 1:
		case 2:
		case 6:
			return ((DERIA5String)obj).getString();
		case 4:
			return obj.toString();
		case 8:
			return ((DERObjectIdentifier)obj).getId();
		}
		byte[] enc = obj.getDERObject().getDEREncoded();
		StringBuffer buf = new StringBuffer("#");
		for (int i = 0; i < enc.length; i++) {
			buf.append(Character.forDigit((enc[i] >> 4) & 0xf, 16)).append(Character.forDigit(enc[i] & 0xf, 16));
		}
		return buf.toString();
	}

	public DERObject toASN1Object() {
		return new DERTaggedObject(tag == 4, tag, obj);
	}
}
