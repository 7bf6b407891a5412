package com.sg.welleza.api.exception;

/**
 * Error in reading or checking a certificate; the message id selects its text as in SGException.
 */
public class SGCertificateException extends SGException {

	private static final long serialVersionUID = 1L;

	public SGCertificateException() {
		super();
	}

	public SGCertificateException(String msgId) {
		super(msgId);
	}

	public SGCertificateException(Exception originalException) {
		super(originalException);
	}

	public SGCertificateException(String msgId, Object exceptionArgs[]) {
		super(msgId, exceptionArgs);
	}

	public SGCertificateException(String msgId, Exception originalException) {
		super(msgId, originalException);
	}

	public SGCertificateException(String msgId, Object exceptionArgs[],
			Exception originalException) {
		super(msgId, exceptionArgs, originalException);
	}

}
