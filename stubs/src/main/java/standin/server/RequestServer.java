/*
 * Stand-in for the issuing (request) server that RequestServerConnection talks to, over TLS with
 * NetMessage framing. Message types:
 *   1 ssn, mac, company, phone          -> a fresh authorization code, its validity in seconds (4-byte int)
 *   3 code, signature, signCert, pkcs12, random
 *                                       -> checks the SHA256withRSA signature over the PKCS#12 with
 *                                          signCert, keeps the PKCS#12 under the code; echoes the code
 *   2 code, mac                         -> the kept PKCS#12 when mac is the one given with type 1
 *   4 digest (same connection as 2)     -> checks it is the SHA-256 of what type 2 returned, ends the
 *                                          move and echoes the code
 * An unknown or expired code, a bad signature, a wrong digest, ... -> type 21: error code, message.
 * Its certificate (self-signed, for localhost and 127.0.0.1) is written as a trusted entry into a
 * PKCS12 trust store (password "changeit") for the client's javax.net.ssl.trustStore.
 *
 * usage: RequestServer <port>      (writes request-trust.p12 into the working folder)
 */
package standin.server;

import com.ellazo.smart.common.net.NetMessage;
import com.ellazo.smart.common.net.NetMessageFactory;
import com.ellazo.smart.common.net.NetMessageGenerator;
import com.ellazo.smart.common.net.data.DataMessage;
import com.ellazo.smart.common.net.data.DataMessageGenerator;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class RequestServer {
	static final int VALIDITY = 300;

	private ServerSocket server;
	private Hashtable codes = new Hashtable();
	private SecureRandom random = new SecureRandom();

	static class Entry {
		byte[] mac;
		long expires;
		byte[] pkcs12;
	}

	static class Refused extends Exception {
		String code;

		Refused(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	public RequestServer(int port, File trustStore) throws Exception {
		KeyStore keys = ServerKeys.create();
		ServerKeys.storeTrust(keys, trustStore);
		server = ServerKeys.context(keys).getServerSocketFactory().createServerSocket(port);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Accepts connections, one thread each, until the server socket is closed. */
	public void run() {
		while (true) {
			final Socket socket;
			try {
				socket = server.accept();
			} catch (IOException e) {
				return;
			}
			new Thread() {
				public void run() {
					serve(socket);
				}
			}.start();
		}
	}

	public void close() throws IOException {
		server.close();
	}

	void serve(Socket socket) {
		byte[] code = null, returned = null;
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			while (true) {
				NetMessage request;
				try {
					request = NetMessageFactory.getInstance().getNetMessage(in);
				} catch (EOFException e) {
					return;
				}
				int type = request.getNetHeader().getType();
				List chunks = request.getDataMessage();
				NetMessageGenerator reply = new NetMessageGenerator();
				reply.setType(type);
				try {
					if (type == 1) {
						Entry entry = new Entry();
						entry.mac = chunk(chunks, 1);
						entry.expires = System.currentTimeMillis() + VALIDITY * 1000L;
						String fresh;
						do {
							fresh = String.valueOf(10000000 + random.nextInt(90000000));
						} while (codes.containsKey(fresh));
						codes.put(fresh, entry);
						reply.addDataMessage(DataMessageGenerator.generate(fresh.getBytes()));
						reply.addDataMessage(DataMessageGenerator.generate(new byte[] { 0, 0, VALIDITY >> 8, (byte) VALIDITY }));
					} else if (type == 3) {
						Entry entry = entry(chunk(chunks, 0));
						Signature verifier = Signature.getInstance("SHA256withRSA");
						verifier.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(chunk(chunks, 2))));
						verifier.update(chunk(chunks, 3));
						if (!verifier.verify(chunk(chunks, 1)))
							throw new Refused("E03", "bad signature over the PKCS#12");
						entry.pkcs12 = chunk(chunks, 3);
						reply.addDataMessage(DataMessageGenerator.generate(chunk(chunks, 0)));
					} else if (type == 2) {
						Entry entry = entry(chunk(chunks, 0));
						if (!Arrays.equals(entry.mac, chunk(chunks, 1)))
							throw new Refused("E05", "MAC address does not match");
						if (entry.pkcs12 == null)
							throw new Refused("E06", "no certificate sent for this code");
						code = chunk(chunks, 0);
						returned = entry.pkcs12;
						reply.addDataMessage(DataMessageGenerator.generate(returned));
					} else if (type == 4) {
						if (returned == null)
							throw new Refused("E06", "no certificate returned on this connection");
						if (!Arrays.equals(MessageDigest.getInstance("SHA-256").digest(returned), chunk(chunks, 0)))
							throw new Refused("E04", "wrong digest of the certificate");
						codes.remove(new String(code));
						reply.addDataMessage(DataMessageGenerator.generate(code));
					} else {
						throw new Refused("E09", "unknown message type " + type);
					}
				} catch (Refused r) {
					reply = error(r.code, r.getMessage());
				} catch (Exception e) {
					reply = error("E99", e.toString());
				}
				out.write(reply.generate().encode());
				out.flush();
			}
		} catch (IOException e) {
			System.out.println("RequestServer: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private Entry entry(byte[] code) throws Refused {
		Entry entry = (Entry) codes.get(new String(code));
		if (entry == null)
			throw new Refused("E01", "unknown authorization code");
		if (System.currentTimeMillis() > entry.expires) {
			codes.remove(new String(code));
			throw new Refused("E02", "authorization code expired");
		}
		return entry;
	}

	private static byte[] chunk(List chunks, int i) {
		return ((DataMessage) chunks.get(i)).getContentBytes();
	}

	private static NetMessageGenerator error(String code, String message) {
		NetMessageGenerator reply = new NetMessageGenerator();
		reply.setType(21);
		reply.addDataMessage(DataMessageGenerator.generate(code.getBytes()));
		reply.addDataMessage(DataMessageGenerator.generate(message.getBytes()));
		return reply;
	}

	public static void main(String[] args) throws Exception {
		File trust = new File("request-trust.p12");
		RequestServer server = new RequestServer(Integer.parseInt(args[0]), trust);
		System.out.println("RequestServer on port " + server.getPort() + "  (trust store " + trust.getAbsolutePath() + ", password changeit)");
		server.run();
	}
}
