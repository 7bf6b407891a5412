/*
 * Stand-in for the maker's message library (smart common net): one data chunk of a NetMessage,
 * on the wire a 4-byte big-endian length and the content.
 */
package com.ellazo.smart.common.net.data;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DataMessage {
	private byte[] content;

	DataMessage(byte[] content) {
		this.content = content;
	}

	public byte[] getContentBytes() {
		return content;
	}

	public byte[] encode() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(content.length);
		out.write(content);
		return bytes.toByteArray();
	}
}
