package com.sg.welleza.api.exception;

/**
 * Error in compressing or decompressing data; the message id selects its text as in SGException.
 */
public class SGCompressException extends SGException {

	private static final long serialVersionUID = 1L;

	public SGCompressException() {
		super();
	}

	public SGCompressException(String msgId) {
		super(msgId);
	}

	public SGCompressException(Exception originalException) {
		super(originalException);
	}

	public SGCompressException(String msgId, Object exceptionArgs[]) {
		super(msgId, exceptionArgs);
	}

	public SGCompressException(String msgId, Exception originalException) {
		super(msgId, originalException);
	}

	public SGCompressException(String msgId, Object exceptionArgs[],
			Exception originalException) {
		super(msgId, exceptionArgs, originalException);
	}

}
