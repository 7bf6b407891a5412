/*
 * Stand-in for the outside library: reads the subjectAltName extension of a certificate into
 * Lists of [Integer tag, value] as java.security.cert.X509Certificate does, except that an
 * otherName [0] is given as the ASN1Sequence of the ASN.1 stand-in
 * ({ type-id OID, [0] EXPLICIT value }).
 */
package com.ellazo.security.certpath;

import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1OctetString;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.x509.GeneralName;
import com.ellazo.security.asn1.x509.GeneralNames;
import com.ellazo.security.asn1.x509.X509Extensions;

import java.net.InetAddress;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.security.auth.x500.X500Principal;

public class X509ExtensionUtil {

	/**
	 * The subject alternative names; an empty collection when the extension is absent. Values:
	 * String for rfc822Name, dNSName, URI, directoryName (as the JDK prints it), iPAddress and
	 * registeredID (the OID); ASN1Sequence for otherName; the DER (byte[]) of an x400Address or
	 * ediPartyName.
	 */
	public static Collection getSubjectAlternativeNames(X509Certificate cert) throws CertificateParsingException {
		List list = new ArrayList();
		byte[] ext = cert.getExtensionValue(X509Extensions.SubjectAlternativeName.getId());
		if (ext == null) {
			return list;
		}
		try {
			byte[] value = ASN1OctetString.getInstance(ASN1Object.fromByteArray(ext)).getOctets();
			GeneralName[] names = GeneralNames.getInstance(ASN1Object.fromByteArray(value)).getNames();
			for (int i = 0; i < names.length; i++) {
				List entry = new ArrayList(2);
				entry.add(Integer.valueOf(names[i].getTagNo()));
				switch (names[i].getTagNo()) {
				case 0:
					entry.add(names[i].getName());
					break;
				case 3:
				case 5:
					entry.add(names[i].getDEREncoded());
					break;
				case 4:
					entry.add(new X500Principal(names[i].getName().getDERObject().getDEREncoded()).getName());
					break;
				case 7:
					entry.add(InetAddress.getByAddress(((ASN1OctetString)names[i].getName()).getOctets()).getHostAddress());
					break;
				case 8:
					entry.add(((DERObjectIdentifier)names[i].getName()).getId());
					break;
				default:
					entry.add(names[i].getStringName());
				}
				list.add(entry);
			}
		} catch (Exception e) {
			throw new CertificateParsingException("bad subjectAltName extension: " + e, e);
		}
		return list;
	}
}
