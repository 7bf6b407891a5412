/*
 * Stand-in for the maker's message library (smart common net): reads one data chunk from a stream.
 */
package com.ellazo.smart.common.net.data;

import com.ellazo.smart.common.util.ByteUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataMessageFactory {
	private static DataMessageFactory instance = new DataMessageFactory();

	public static DataMessageFactory getInstance() {
		return instance;
	}

	public DataMessage getDataMessage(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);
		byte[] length = new byte[4];
		in.readFully(length);
		byte[] content = new byte[ByteUtils.bytesToInt(length, 0)];
		in.readFully(content);
		return new DataMessage(content);
	}
}
