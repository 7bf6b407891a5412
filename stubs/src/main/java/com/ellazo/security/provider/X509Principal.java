/*
 * Stand-in for the outside library: the issuer and subject principal of the certificates its
 * provider parses, an X509Name (the callers cast it so). getName() prints as the JDK's does.
 */
package com.ellazo.security.provider;

import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.x509.X509Name;

import java.io.IOException;
import java.security.Principal;

public class X509Principal extends X509Name implements Principal {
	private String name;

	X509Principal(Principal jdk, byte[] encoded) throws IOException {
		super((ASN1Sequence)ASN1Object.fromByteArray(encoded));
		this.name = jdk.getName();
	}

	public String getName() {
		return name;
	}
}
