/*
 * Frames CMP messages over a TCP socket with a five-byte header: send writes the header and then
 * the body, and receive reads a header and then collects the body it announces. connect must run
 * before send or receive, which otherwise throw IllegalStateException. sendAndReceive performs one
 * request and reply exchange on the same socket, and close releases it.
 */
package com.sg.welleza.api.cmp;

import com.sg.welleza.api.util.SGSocketFactory;
import com.sg.welleza.common.util.ByteUtils;
import com.sg.welleza.common.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class CMPConnection {
	private String address = null;
	private int port = 80;
	/**
	 * Null until connect succeeds; send and receive both use it.
	 */
	private Socket socket = null;

	public CMPConnection(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public void connect() throws IOException {
		this.socket = SGSocketFactory.getInstance().createSocket(this.address, this.port);
	}

	public void close() {
		try {
			if (this.socket != null) {
				this.socket.close();
			}
		} catch (IOException e) {}
	}

	/**
	 * The length field counts one byte more than the body, so only dataLen - 1 bytes are collected
	 * after the header. For example, a field of 101 yields a 100-byte body.
	 */
	byte[] receive() throws IOException {
		if (this.socket == null || this.socket.isClosed()) {
			throw new IllegalStateException("not connected!");
		}
		byte header[] = new byte[5];

		try {
			InputStream in = this.socket.getInputStream();

			int readed;
			new DataInputStream(in).readFully(header);
			int dataLen = ByteUtils.bytesToInt(header, 0, 4);

			System.out.println("Readed Header Data Length: " + dataLen);

			ByteArrayOutputStream baos = new ByteArrayOutputStream(dataLen);
			byte[] buffer = new byte[1024];

			int total = dataLen-1;
			// Stops once at least total bytes are buffered; a read returning -1 before then means
			// the peer closed mid-message.
			while (baos.size() < total) {
				readed = in.read(buffer);

				System.out.println("Readed Data Length: " + readed);

				if (readed < 0) {
					throw new EOFException("connection closed after " + baos.size() + " of " + total + " bytes");
				}

				baos.write(buffer, 0, readed);
			}

			System.out.println("receiveData Length: " + baos.toByteArray().length);
			
			return baos.toByteArray();
		} catch (IOException e) {
			throw e;
		}
	}

	public void send(byte[] data) throws IOException {
		if (this.socket == null || this.socket.isClosed()) {
			throw new IllegalStateException("not connected!");
		}

		// The length field is the body length plus one, the counterpart of dataLen - 1 in receive:
		// a 100-byte body is announced as 101.
		byte[] lenBytes = ByteUtils.intToBytes(data.length + 1);

		byte[] senderHeader = new byte[5];

		// Right-aligns the length bytes within the first four header bytes and leaves the fifth
		// header byte zero.
		System.arraycopy(lenBytes, 0, senderHeader, 4 - lenBytes.length, lenBytes.length);

		System.out.println("SenderHeader: " + StringUtils.bin2printstr(senderHeader));
		System.out.println("SenderData: " + StringUtils.bin2printstr(data));

		try {
			OutputStream out = this.socket.getOutputStream();

			out.write(senderHeader);
			out.write(data, 0, data.length);

			out.flush();
		} catch (IOException e) {
			throw e;
		}
	}

	public byte[] sendAndReceive(byte[] encoded) throws IOException {
		send(encoded);

		return receive();
	}
}
