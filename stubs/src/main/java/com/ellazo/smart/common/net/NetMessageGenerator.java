/*
 * Stand-in for the maker's message library (smart common net): builds a NetMessage of a type from
 * the chunks added.
 */
package com.ellazo.smart.common.net;

import com.ellazo.smart.common.net.data.DataMessage;

import java.util.ArrayList;
import java.util.List;

public class NetMessageGenerator {
	private int type;
	private List chunks = new ArrayList();

	public void setType(int type) {
		this.type = type;
	}

	public void addDataMessage(DataMessage chunk) {
		chunks.add(chunk);
	}

	public NetMessage generate() {
		return new NetMessage(new NetHeader(type, chunks.size()), new ArrayList(chunks));
	}
}
