/*
 * Stand-in for the maker's message library (smart common net): the header of a NetMessage, its
 * type and the number of data chunks that follow. On the wire: type and count, 4-byte big-endian
 * each.
 */
package com.ellazo.smart.common.net;

public class NetHeader {
	private int type;
	private int count;

	NetHeader(int type, int count) {
		this.type = type;
		this.count = count;
	}

	public int getType() {
		return type;
	}

	int getCount() {
		return count;
	}
}
