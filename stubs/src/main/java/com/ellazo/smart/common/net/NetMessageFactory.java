/*
 * Stand-in for the maker's message library (smart common net): reads one NetMessage from a
 * stream (an EOFException when the stream ends first).
 */
package com.ellazo.smart.common.net;

import com.ellazo.smart.common.net.data.DataMessageFactory;
import com.ellazo.smart.common.util.ByteUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NetMessageFactory {
	private static NetMessageFactory instance = new NetMessageFactory();

	public static NetMessageFactory getInstance() {
		return instance;
	}

	public NetMessage getNetMessage(InputStream is) throws IOException {
		byte[] head = new byte[8];
		new DataInputStream(is).readFully(head);
		NetHeader header = new NetHeader(ByteUtils.bytesToInt(head, 0), ByteUtils.bytesToInt(head, 4));
		List chunks = new ArrayList();
		for (int i = 0; i < header.getCount(); i++)
			chunks.add(DataMessageFactory.getInstance().getDataMessage(is));
		return new NetMessage(header, chunks);
	}
}
