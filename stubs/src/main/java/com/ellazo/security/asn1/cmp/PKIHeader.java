/*
 * Stand-in for the outside ASN.1 library: CMP PKIHeader (RFC 4210)
 * (SEQUENCE { pvno INTEGER, sender GeneralName, recipient GeneralName,
 * messageTime [0] GeneralizedTime, protectionAlg [1] AlgorithmIdentifier, senderKID [2] OCTET STRING,
 * recipKID [3] OCTET STRING, transactionID [4] OCTET STRING, senderNonce [5] OCTET STRING,
 * recipNonce [6] OCTET STRING, freeText [7] PKIFreeText, generalInfo [8] SEQUENCE OF
 * InfoTypeAndValue }, the tagged fields EXPLICIT and OPTIONAL).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DERGeneralizedTime;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;
import com.ellazo.security.asn1.x509.GeneralName;

public class PKIHeader extends ASN1Encodable {
	private DERInteger pvno;
	private GeneralName sender;
	private GeneralName recipient;
	/** The optional fields by tag number [0]..[8]; null when absent. */
	private DEREncodable[] fields = new DEREncodable[9];

	/** The fields in tag order: messageTime, protectionAlg, senderKID, recipKID, transactionID,
	 * senderNonce, recipNonce, freeText, generalInfo; null leaves a field out. */
	public PKIHeader(int pvno, GeneralName sender, GeneralName recipient, DEREncodable[] fields) {
		this.pvno = new DERInteger(pvno);
		this.sender = sender;
		this.recipient = recipient;
		System.arraycopy(fields, 0, this.fields, 0, Math.min(fields.length, 9));
	}

	private PKIHeader(ASN1Sequence seq) {
		pvno = DERInteger.getInstance(seq.getObjectAt(0));
		sender = GeneralName.getInstance(seq.getObjectAt(1));
		recipient = GeneralName.getInstance(seq.getObjectAt(2));
		for (int i = 3; i < seq.size(); i++) {
			ASN1TaggedObject t = (ASN1TaggedObject)seq.getObjectAt(i);
			fields[t.getTagNo()] = t.getObject();
		}
	}

	public static PKIHeader getInstance(Object obj) {
		if (obj == null || obj instanceof PKIHeader) {
			return (PKIHeader)obj;
		}
		return new PKIHeader(ASN1Sequence.getInstance(obj));
	}

	public DERInteger getPvno() {
		return pvno;
	}

	public GeneralName getSender() {
		return sender;
	}

	public GeneralName getRecipient() {
		return recipient;
	}

	public DERGeneralizedTime getMessageTime() {
		return DERGeneralizedTime.getInstance(fields[0]);
	}

	public AlgorithmIdentifier getProtectionAlg() {
		return AlgorithmIdentifier.getInstance(fields[1]);
	}

	public ASN1OctetString getSenderKID() {
		return ASN1OctetString.getInstance(fields[2]);
	}

	public ASN1OctetString getRecipKID() {
		return ASN1OctetString.getInstance(fields[3]);
	}

	public ASN1OctetString getTransactionID() {
		return ASN1OctetString.getInstance(fields[4]);
	}

	public ASN1OctetString getSenderNonce() {
		return ASN1OctetString.getInstance(fields[5]);
	}

	public ASN1OctetString getRecipNonce() {
		return ASN1OctetString.getInstance(fields[6]);
	}

	public PKIFreeText getFreeText() {
		return PKIFreeText.getInstance(fields[7]);
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(pvno);
		v.add(sender);
		v.add(recipient);
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != null) {
				v.add(new DERTaggedObject(true, i, fields[i]));
			}
		}
		return new DERSequence(v);
	}
}
