package com.sg.welleza.api.exception;

/**
 * Error in building or reading PKCS#7 (CMS) data; the message id selects its text as in SGException.
 */
public class SGPkcs7Exception extends SGException {

	private static final long serialVersionUID = 1L;

	public SGPkcs7Exception() {
		super();
	}

	public SGPkcs7Exception(String msgId) {
		super(msgId);
	}

	public SGPkcs7Exception(Exception originalException) {
		super(originalException);
	}

	public SGPkcs7Exception(String msgId, Object exceptionArgs[]) {
		super(msgId, exceptionArgs);
	}

	public SGPkcs7Exception(String msgId, Exception originalException) {
		super(msgId, originalException);
	}

	public SGPkcs7Exception(String msgId, Object exceptionArgs[],
			Exception originalException) {
		super(msgId, exceptionArgs, originalException);
	}

}
