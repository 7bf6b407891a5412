/*
 * Stand-in for the maker's message library (smart common net): a typed message made of
 * length-prefixed data chunks (the NetHeader, then each DataMessage).
 */
package com.ellazo.smart.common.net;

import com.ellazo.smart.common.net.data.DataMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class NetMessage {
	private NetHeader header;
	private List chunks;

	NetMessage(NetHeader header, List chunks) {
		this.header = header;
		this.chunks = chunks;
	}

	public NetHeader getNetHeader() {
		return header;
	}

	/** The DataMessage chunks in order. */
	public List getDataMessage() {
		return chunks;
	}

	public byte[] encode() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(header.getType());
		out.writeInt(chunks.size());
		for (int i = 0; i < chunks.size(); i++)
			out.write(((DataMessage) chunks.get(i)).encode());
		return bytes.toByteArray();
	}
}
