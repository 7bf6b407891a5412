/*
 * Key-store error type that adds nothing of its own: each of its six constructors passes its
 * message id, arguments and cause straight to the matching SGException constructor.
 */
package com.sg.welleza.api.exception;

/**
 * Error of the key store; the message id selects its text as in SGException.
 */
public class SGKeyStoreException extends SGException {

	/**
	 * Declared explicitly, so the serialized form does not depend on a computed default.
	 */
	private static final long serialVersionUID = 1L;

	public SGKeyStoreException() {
		super();
	}

	public SGKeyStoreException(String msgId) {
		super(msgId);
	}

	public SGKeyStoreException(Exception originalException) {
		super(originalException);
	}

	public SGKeyStoreException(String msgId, Object exceptionArgs[]) {
		super(msgId, exceptionArgs);
	}

	public SGKeyStoreException(String msgId, Exception originalException) {
		super(msgId, originalException);
	}

	public SGKeyStoreException(String msgId, Object exceptionArgs[],
			Exception originalException) {
		super(msgId, exceptionArgs, originalException);
	}

}
