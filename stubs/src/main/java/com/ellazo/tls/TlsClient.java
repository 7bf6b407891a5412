/*
 * Stand-in for the maker's TLS client library: TLS 1.2 over a socket's input and output streams,
 * handed on to BouncyCastle's TlsClientProtocol. The session set with setSession is offered for
 * resumption; the server certificate is accepted when the verifyer says it is valid.
 */
package com.ellazo.tls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Vector;

import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.DefaultTlsClient;
import org.bouncycastle.tls.NameType;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.ServerName;
import org.bouncycastle.tls.ServerOnlyTlsAuthentication;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsClientProtocol;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.TlsServerCertificate;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

public class TlsClient {
	private TlsClientProtocol protocol;
	private TlsSession session;

	public TlsClient(InputStream in, OutputStream out) {
		protocol = new TlsClientProtocol(in, out);
	}

	public void setSession(TlsSession session) {
		this.session = session;
	}

	public TlsSession getSession() {
		return session;
	}

	/** Runs the handshake; serverName (may be null) is sent as SNI. Returns the session now in use. */
	public TlsSession connect(final String serverName, final CertificateVerifyer verifyer) throws IOException {
		final org.bouncycastle.tls.TlsSession offered = session == null ? null : session.session;
		DefaultTlsClient client = new DefaultTlsClient(new BcTlsCrypto(new SecureRandom())) {
			protected ProtocolVersion[] getSupportedVersions() {
				return ProtocolVersion.TLSv12.only();
			}

			protected Vector getSNIServerNames() {
				if (serverName == null)
					return null;
				Vector names = new Vector();
				names.addElement(new ServerName(NameType.host_name, serverName.getBytes()));
				return names;
			}

			public org.bouncycastle.tls.TlsSession getSessionToResume() {
				return offered;
			}

			public TlsAuthentication getAuthentication() {
				return new ServerOnlyTlsAuthentication() {
					public void notifyServerCertificate(TlsServerCertificate serverCertificate) throws IOException {
						if (!verifyer.isValid(serverCertificate.getCertificate()))
							throw new TlsFatalAlert(AlertDescription.bad_certificate);
					}
				};
			}

			public void notifyHandshakeComplete() throws IOException {
				super.notifyHandshakeComplete();
				session = new TlsSession(context.getSession());
			}
		};
		protocol.connect(client);
		return session;
	}

	public InputStream getInputStream() {
		return protocol.getInputStream();
	}

	public OutputStream getOutputStream() {
		return protocol.getOutputStream();
	}

	public void close() throws IOException {
		protocol.close();
	}
}
