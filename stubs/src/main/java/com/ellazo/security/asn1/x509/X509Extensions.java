/*
 * Stand-in for the outside ASN.1 library: X.509 Extensions
 * (SEQUENCE OF SEQUENCE { extnID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }),
 * with the extension OIDs the project uses.
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERBoolean;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERSequence;

import java.util.Hashtable;
import java.util.Vector;

public class X509Extensions extends ASN1Encodable {
	public static final DERObjectIdentifier SubjectKeyIdentifier = new DERObjectIdentifier("2.5.29.14");
	public static final DERObjectIdentifier SubjectAlternativeName = new DERObjectIdentifier("2.5.29.17");
	public static final DERObjectIdentifier CertificatePolicies = new DERObjectIdentifier("2.5.29.32");
	public static final DERObjectIdentifier AuthorityKeyIdentifier = new DERObjectIdentifier("2.5.29.35");
	public static final DERObjectIdentifier ExtendedKeyUsage = new DERObjectIdentifier("2.5.29.37");
	public static final DERObjectIdentifier AuthorityInfoAccess = new DERObjectIdentifier("1.3.6.1.5.5.7.1.1");

	private Hashtable extensions = new Hashtable();
	private Vector ordering = new Vector();

	/** objectIDs holds DERObjectIdentifier and values the X509Extension at the same index. */
	public X509Extensions(Vector objectIDs, Vector values) {
		for (int i = 0; i < objectIDs.size(); i++) {
			ordering.addElement(objectIDs.elementAt(i));
			extensions.put(objectIDs.elementAt(i), values.elementAt(i));
		}
	}

	private X509Extensions(ASN1Sequence seq) {
		for (int i = 0; i < seq.size(); i++) {
			ASN1Sequence s = ASN1Sequence.getInstance(seq.getObjectAt(i));
			DERObjectIdentifier oid = DERObjectIdentifier.getInstance(s.getObjectAt(0));
			if (s.size() == 3) {
				extensions.put(oid, new X509Extension(DERBoolean.getInstance(s.getObjectAt(1)),
						ASN1OctetString.getInstance(s.getObjectAt(2))));
			} else if (s.size() == 2) {
				extensions.put(oid, new X509Extension(false, ASN1OctetString.getInstance(s.getObjectAt(1))));
			} else {
				throw new IllegalArgumentException("Bad sequence size: " + s.size());
			}
			ordering.addElement(oid);
		}
	}

	public static X509Extensions getInstance(Object obj) {
		if (obj == null || obj instanceof X509Extensions) {
			return (X509Extensions)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new X509Extensions((ASN1Sequence)obj);
		}
		if (obj instanceof ASN1TaggedObject) {
			return getInstance(((ASN1TaggedObject)obj).getObject());
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public static X509Extensions getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	/** The extension, or null when absent. */
	public X509Extension getExtension(DERObjectIdentifier oid) {
		return (X509Extension)extensions.get(oid);
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; i < ordering.size(); i++) {
			DERObjectIdentifier oid = (DERObjectIdentifier)ordering.elementAt(i);
			X509Extension ext = (X509Extension)extensions.get(oid);
			ASN1EncodableVector s = new ASN1EncodableVector();
			s.add(oid);
			if (ext.isCritical()) {
				s.add(new DERBoolean(true));
			}
			s.add(ext.getValue());
			v.add(new DERSequence(s));
		}
		return new DERSequence(v);
	}
}
