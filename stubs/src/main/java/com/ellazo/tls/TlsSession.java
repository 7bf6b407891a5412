/*
 * Stand-in for the maker's TLS library: a negotiated TLS session (BouncyCastle's TlsSession),
 * kept to be offered for resumption on the next connection.
 */
package com.ellazo.tls;

public class TlsSession {
	final org.bouncycastle.tls.TlsSession session;

	TlsSession(org.bouncycastle.tls.TlsSession session) {
		this.session = session;
	}

	public byte[] getId() {
		return session.getSessionID();
	}
}
