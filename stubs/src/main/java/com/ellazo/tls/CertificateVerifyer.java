/*
 * Stand-in for the maker's TLS library: what decides whether the server's certificate chain is
 * accepted (TlsClient.connect).
 */
package com.ellazo.tls;

import org.bouncycastle.tls.Certificate;

public interface CertificateVerifyer {
	boolean isValid(Certificate serverChain);
}
