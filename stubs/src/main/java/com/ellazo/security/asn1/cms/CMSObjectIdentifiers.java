/*
 * Stand-in for the outside ASN.1 library: the CMS (PKCS#7) content type identifiers the project uses.
 */
package com.ellazo.security.asn1.cms;

import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;

public interface CMSObjectIdentifiers {
	DERObjectIdentifier data = PKCSObjectIdentifiers.data;
	DERObjectIdentifier signedData = PKCSObjectIdentifiers.signedData;
	DERObjectIdentifier envelopedData = PKCSObjectIdentifiers.envelopedData;
	DERObjectIdentifier signedAndEnvelopedData = PKCSObjectIdentifiers.signedAndEnvelopedData;
}
