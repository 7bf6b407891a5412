// Stand-in for the government GPKI library: the one checked exception its API throws.
package com.gpki.gpkiapi.exception;

public class GpkiApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public GpkiApiException(String message) {
		super(message);
	}

	public GpkiApiException(String message, Throwable cause) {
		super(message + ": " + cause, cause);
	}
}
