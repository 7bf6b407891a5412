/*
 * Stand-in for the outside ASN.1 library: CMP RevDetails in the RFC 2510 form (SEQUENCE {
 * certDetails CertTemplate, revocationReason ReasonFlags OPTIONAL, badSinceDate GeneralizedTime
 * OPTIONAL, crlEntryDetails Extensions OPTIONAL }).
 */
package com.ellazo.security.asn1.cmp;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.crmf.CertTemplate;
import com.ellazo.security.asn1.x509.ReasonFlags;
import com.ellazo.security.asn1.x509.X509Extensions;

public class RevDetails extends ASN1Encodable {
	private CertTemplate certDetails;
	private ReasonFlags revocationReason;
	private X509Extensions crlEntryDetails;

	/** revocationReason and crlEntryDetails may be null (left out). */
	public RevDetails(CertTemplate certDetails, ReasonFlags revocationReason, X509Extensions crlEntryDetails) {
		this.certDetails = certDetails;
		this.revocationReason = revocationReason;
		this.crlEntryDetails = crlEntryDetails;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(certDetails);
		if (revocationReason != null) {
			v.add(revocationReason);
		}
		if (crlEntryDetails != null) {
			v.add(crlEntryDetails);
		}
		return new DERSequence(v);
	}
}
