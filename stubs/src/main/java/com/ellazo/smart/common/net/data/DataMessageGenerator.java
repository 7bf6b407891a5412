/*
 * Stand-in for the maker's message library (smart common net): makes a data chunk of the given
 * content.
 */
package com.ellazo.smart.common.net.data;

public class DataMessageGenerator {
	public static DataMessage generate(byte[] content) {
		return new DataMessage(content);
	}
}
