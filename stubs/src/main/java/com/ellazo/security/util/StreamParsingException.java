/*
 * Stand-in for the outside library: a failure while parsing objects from a stream.
 */
package com.ellazo.security.util;

public class StreamParsingException extends Exception {

	public StreamParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
