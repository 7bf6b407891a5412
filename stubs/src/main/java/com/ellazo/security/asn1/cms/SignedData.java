/*
 * Stand-in for the outside ASN.1 library: PKCS#7/CMS SignedData (SEQUENCE { version INTEGER,
 * digestAlgorithms SET, contentInfo ContentInfo, certificates [0] IMPLICIT SET OPTIONAL,
 * crls [1] IMPLICIT SET OPTIONAL, signerInfos SET }). The version is 1 for data content signed
 * under issuer and serial numbers, else 3.
 */
package com.ellazo.security.asn1.cms;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1Set;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;

import java.util.Enumeration;

public class SignedData extends ASN1Encodable {
	private DERInteger version;
	private ASN1Set digestAlgorithms;
	private ContentInfo contentInfo;
	private ASN1Set certificates;
	private ASN1Set crls;
	private ASN1Set signerInfos;

	public SignedData(ASN1Set digestAlgorithms, ContentInfo contentInfo, ASN1Set certificates, ASN1Set crls,
			ASN1Set signerInfos) {
		// The version comes only from the content type and the signer identifiers; the library's
		// SignedData also looks at certificates and CRLs, giving 3, 4 or 5 for attribute or
		// other-format certificates and other-format CRLs.
		int v = 1;
		if (!contentInfo.getContentType().equals(CMSObjectIdentifiers.data)) {
			v = 3;
		}
		for (Enumeration e = signerInfos.getObjects(); e.hasMoreElements();) {
			if (SignerInfo.getInstance(e.nextElement()).getSID().isTagged()) {
				v = 3;
			}
		}
		this.version = new DERInteger(v);
		this.digestAlgorithms = digestAlgorithms;
		this.contentInfo = contentInfo;
		this.certificates = certificates;
		this.crls = crls;
		this.signerInfos = signerInfos;
	}

	private SignedData(ASN1Sequence seq) {
		version = DERInteger.getInstance(seq.getObjectAt(0));
		digestAlgorithms = ASN1Set.getInstance(seq.getObjectAt(1));
		contentInfo = ContentInfo.getInstance(seq.getObjectAt(2));
		for (int i = 3; i < seq.size(); i++) {
			Object o = seq.getObjectAt(i);
			if (o instanceof ASN1TaggedObject) {
				ASN1TaggedObject tagged = (ASN1TaggedObject)o;
				if (tagged.getTagNo() == 0) {
					certificates = ASN1Set.getInstance(tagged, false);
				} else {
					crls = ASN1Set.getInstance(tagged, false);
				}
			} else {
				signerInfos = ASN1Set.getInstance(o);
			}
		}
	}

	public static SignedData getInstance(Object obj) {
		if (obj == null || obj instanceof SignedData) {
			return (SignedData)obj;
		}
		return new SignedData(ASN1Sequence.getInstance(obj));
	}

	public ASN1Set getDigestAlgorithms() {
		return digestAlgorithms;
	}

	public ContentInfo getEncapContentInfo() {
		return contentInfo;
	}

	/** The certificates, or null when absent. */
	public ASN1Set getCertificates() {
		return certificates;
	}

	/** The CRLs, or null when absent. */
	public ASN1Set getCRLs() {
		return crls;
	}

	public ASN1Set getSignerInfos() {
		return signerInfos;
	}

	/**
	 * Builds a DER sequence where the library builds a BER one.
	 */
	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(digestAlgorithms);
		v.add(contentInfo);
		if (certificates != null) {
			v.add(new DERTaggedObject(false, 0, certificates));
		}
		if (crls != null) {
			v.add(new DERTaggedObject(false, 1, crls));
		}
		v.add(signerInfos);
		return new DERSequence(v);
	}
}
