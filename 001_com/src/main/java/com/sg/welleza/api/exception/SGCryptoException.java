package com.sg.welleza.api.exception;

/**
 * Error of the cipher, digest, signature and key operations; the message id selects its text as in SGException.
 */
public class SGCryptoException extends SGException {

	private static final long serialVersionUID = 1L;

	public SGCryptoException() {
		super();
	}

	public SGCryptoException(String msgId) {
		super(msgId);
	}

	public SGCryptoException(Exception originalException) {
		super(originalException);
	}

	public SGCryptoException(String msgId, Object exceptionArgs[]) {
		super(msgId, exceptionArgs);
	}

	public SGCryptoException(String msgId, Exception originalException) {
		super(msgId, originalException);
	}

	public SGCryptoException(String msgId, Object exceptionArgs[],
			Exception originalException) {
		super(msgId, exceptionArgs, originalException);
	}

}
