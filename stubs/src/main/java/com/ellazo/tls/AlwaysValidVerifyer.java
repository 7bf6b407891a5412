/*
 * Stand-in for the maker's TLS library: the server certificate verifyer that accepts any
 * certificate, as its name says.
 */
package com.ellazo.tls;

import org.bouncycastle.tls.Certificate;

public class AlwaysValidVerifyer {
	public boolean isValid(Certificate serverChain) {
		return true;
	}
}
