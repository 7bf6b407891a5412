/*
 * Stand-in for the outside library: an X509Store type that is not known.
 */
package com.ellazo.security.certpath.exception;

public class NoSuchStoreException extends Exception {
	public NoSuchStoreException(String message) {
		super(message);
	}
}
