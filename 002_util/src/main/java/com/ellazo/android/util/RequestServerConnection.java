/*
 * Client for a certificate exchange over TLS. Each request is a typed NetMessage of ordered data
 * chunks, and every reply passes through filterError. getAuthCode (type 1) fetches a code and its
 * validity time. getCertificate (type 2) downloads PKCS#12 bytes and leaves its connection open.
 * sendConfirmMessage (type 4) must follow on that same connection and closes it. sendCertificate
 * (type 3) uploads on a fresh connection. All connections share one static TLS session through
 * getTlsClient.
 */
package com.ellazo.android.util;

import com.ellazo.smart.common.net.NetMessage;
import com.ellazo.smart.common.net.NetMessageFactory;
import com.ellazo.smart.common.net.NetMessageGenerator;
import com.ellazo.smart.common.net.data.DataMessage;
import com.ellazo.smart.common.net.data.DataMessageFactory;
import com.ellazo.smart.common.net.data.DataMessageGenerator;
import com.ellazo.smart.common.util.ByteUtils;
import com.ellazo.tls.TlsClient;
import com.ellazo.tls.TlsSession;
import com.sg.welleza.api.crypto.SGMessageDigest;
import com.sg.welleza.api.exception.SGCryptoException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import signgate.core.provider.SignGATE;

public class RequestServerConnection {
	
	static DataMessageFactory dmf = DataMessageFactory.getInstance();

	private String address;
	private int port;
	
	/**
	 * Shared by every instance: each new client starts from the last session returned by connect,
	 * until sessionClose clears it.
	 */
	private static TlsSession session = null;
	
	/**
	 * Validity time from the last getAuthCode reply.
	 */
	private int counttime = 0;
	/**
	 * SHA-256 of the PKCS#12 bytes from the last getCertificate call.
	 */
	private byte [] digestbyte = null;
	/**
	 * Set by getCertificate and used by sendConfirmMessage; the other requests use local clients.
	 */
	private TlsClient tls = null;
	
	public RequestServerConnection(String address, int port) {
		SignGATE.addProvider();
		this.address = address;
		this.port = port;
	}
	
	/**
	 * Synchronized because it reads and replaces the static session. The server is checked by a
	 * TrustStoreVerifyer built from the remote host string.
	 */
	private static synchronized TlsClient getTlsClient(Socket socket) throws IOException {	
		socket.setKeepAlive(true);
		TlsClient client = new TlsClient(socket.getInputStream(), socket.getOutputStream());
		client.setSession(session);
		session  = client.connect(null, new TrustStoreVerifyer(((InetSocketAddress) socket.getRemoteSocketAddress()).getHostString()));		
		System.out.println("TlsClient session: " + com.sg.welleza.common.util.StringUtils.bin2str(client.getSession().getId()));
		return client;
	}	
	
	public NetMessage filterError( NetMessage response ) {
		// Type 21 is an error reply: chunk 0 holds the code and chunk 1 the message, giving, for
		// example, "E01 ERROR: expired" as an IllegalStateException. Replies of any other type
		// pass through unchanged.
		if ( response.getNetHeader().getType() == 21 ) {
			List chunks = response.getDataMessage();
			String errorCode = new String(((DataMessage) chunks.get(0)).getContentBytes());
			String errorMsg = new String(((DataMessage) chunks.get(1)).getContentBytes());
			throw new IllegalStateException(errorCode + " ERROR: " + errorMsg );
		} 
		return response;
	}	

	/**
	 * Sends the four values as chunks in this order. It returns reply chunk 0 as the code and
	 * stores chunk 1, read as an int from offset 0, for getCountTime. The socket is closed on
	 * every exit.
	 */
	public String getAuthCode(String ssn, byte [] macAddress, String commCompany, String phoneNumber) throws IOException {
		
		Socket socket = new Socket(address,port);
		try {
			TlsClient tls = getTlsClient(socket);		
			InputStream is = tls.getInputStream();
			OutputStream out = tls.getOutputStream();
			
			NetMessageGenerator nmg = new NetMessageGenerator();
			nmg.setType(1);
			
			nmg.addDataMessage( DataMessageGenerator.generate(ssn.getBytes()));
			nmg.addDataMessage( DataMessageGenerator.generate( macAddress ));			
			nmg.addDataMessage( DataMessageGenerator.generate(commCompany.getBytes()));		
			nmg.addDataMessage( DataMessageGenerator.generate(phoneNumber.getBytes()));		
			
			out.write(nmg.generate().encode());
			
			NetMessage response = filterError(NetMessageFactory.getInstance().getNetMessage(is));	
			
			List chunks = response.getDataMessage();
			DataMessage authCode = (DataMessage) chunks.get(0);
			DataMessage timeOut = (DataMessage) chunks.get(1);
			
			byte [] time = timeOut.getContentBytes();
			System.out.println("time = "+ time.length);
			
			System.out.println("유효시간: " + ByteUtils.bytesToInt(timeOut.getContentBytes(),0));

			counttime = ByteUtils.bytesToInt(timeOut.getContentBytes(),0);
						
			return new String(authCode.getContentBytes());
		} finally {
			if ( socket != null ) {
				try {
					socket.close();
				} catch (IOException x) {}
			}
		}
	}
	
 	/**
 	 * Returns reply chunk 0 as PKCS#12 bytes and stores their SHA-256 for getDiestBytes. On
 	 * success the connection stays open for sendConfirmMessage. An IOException closes the socket
 	 * and is rethrown.
 	 */
 	public byte[] getCertificate(String authCode, byte [] macAddress) throws IOException {
		
		Socket socket = new Socket(address,port);		
		try {
			tls = getTlsClient(socket);			
			
			InputStream is = tls.getInputStream();
			OutputStream out = tls.getOutputStream();

			NetMessageGenerator nmg = new NetMessageGenerator();
			nmg.setType(2);
			nmg.addDataMessage( DataMessageGenerator.generate(authCode.getBytes()));
			nmg.addDataMessage( DataMessageGenerator.generate( macAddress ));
			out.write(nmg.generate().encode());
			
			NetMessage response = filterError(NetMessageFactory.getInstance().getNetMessage(is));

			List chunks = response.getDataMessage();
			DataMessage chunk = (DataMessage) chunks.get(0);
			
			byte[] pkcs12 = chunk.getContentBytes();

			SignGATE.addProvider();
			
			SGMessageDigest md = null;
			try {
				md = new SGMessageDigest("SHA-256");
			} catch (SGCryptoException e) {
				e.printStackTrace();
			}
			md.update(pkcs12);
			digestbyte = md.digest();
			
			// 연결은 sendConfirmMessage에서 닫는다.
			return pkcs12;
		} catch ( IOException ioe ) {
			if ( socket != null ) {
				try {
					socket.close();
				} catch (IOException x) {}
			}
			throw ioe;
		} 
	}
	
	/**
	 * Sends the digest and requires reply chunk 0, read as a string, to equal authCode. Otherwise
	 * it throws an IOException that shows the bytes in printable form. The connection is closed in
	 * either case.
	 */
	public void sendConfirmMessage(String authCode, byte [] digest) throws IOException {
		try {
			NetMessageGenerator nmg = new NetMessageGenerator();
			InputStream is = tls.getInputStream();
			OutputStream out = tls.getOutputStream();
			nmg.setType(4);
			nmg.addDataMessage(DataMessageGenerator.generate(digest));
			
			out.write(nmg.generate().encode());
			
			NetMessage response = filterError(NetMessageFactory.getInstance().getNetMessage(is));
			
			List chunks = response.getDataMessage();
			DataMessage chunk = (DataMessage) chunks.get(0);
			
			byte[] confirm = chunk.getContentBytes();
			
			if ( !authCode.equals(new String(confirm)))
				 throw new IOException("Illegal Confirm Message: data="+com.ellazo.smart.common.util.StringUtils.bin2printstr(confirm));
			
			
		} finally {
			tls.close();
		}
	}
	
	/**
	 * Chunks go out as authCode, sign, signCert, pkcs12, rbytes, so pkcs12 comes before rbytes,
	 * unlike the parameter order; the server reads them by position. Returns reply chunk 0.
	 */
	public byte[] sendCertificate(String authCode, byte [] sign, byte [] signCert, byte [] rbytes, byte[] pkcs12) throws IOException {
		
		Socket socket = new Socket(address,port);
		try {
			TlsClient tls = getTlsClient(socket);
			
			InputStream is = tls.getInputStream();
			OutputStream out = tls.getOutputStream();
			
			NetMessageGenerator nmg = new NetMessageGenerator();
			nmg.setType(3);
			nmg.addDataMessage( DataMessageGenerator.generate( authCode.getBytes() ));
			nmg.addDataMessage( DataMessageGenerator.generate( sign ));
			nmg.addDataMessage( DataMessageGenerator.generate( signCert ));
			nmg.addDataMessage( DataMessageGenerator.generate( pkcs12 ));
			nmg.addDataMessage( DataMessageGenerator.generate( rbytes ));
			out.write(nmg.generate().encode());
			
			NetMessage response = filterError(NetMessageFactory.getInstance().getNetMessage(is));
			
			List chunks = response.getDataMessage();
			DataMessage chunk = (DataMessage) chunks.get(0);

			return chunk.getContentBytes();
		} finally {
			if ( socket != null ) {
				try {
					socket.close();
				} catch (IOException x) {}
			}
		}
	}

	public int getCountTime(){
		return this.counttime;
	}
	
	public byte [] getDiestBytes(){
		return this.digestbyte;
	}
	
	/**
	 * Clears the shared session for all instances, so the next getTlsClient connects without one.
	 */
	public void sessionClose(){	
		session = null;
	}
}
