/*
 * Carries a PKCS#12 failure as a checked exception with an optional error code and an optional
 * wrapped exception. The wrapped exception is held in originalException rather than passed to
 * super as the standard cause, so getCause stays null and the printStackTrace overrides print the
 * wrapped trace themselves right after this one.
 */
package com.sg.welleza.api.pkcs12;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * PKCS#12 관련 예외 클래스
 * <br>
 * PKCS#12 를 다루는 클래스에서 exception 을 throw 할 경우
 * SGPKCS12Exception 으로 변환시켜주기 위한 wrapping 클래스이다.
 * 원인이 된 예외는 getOriginalException() 으로 접근할 수 있다.
 */
public class SGPKCS12Exception extends Exception {

	private static final long serialVersionUID = 1L;
	protected Exception originalException = null;
	protected String errorCode = null;

	public SGPKCS12Exception() {
		super("Missing message");
		this.errorCode = null;
		this.originalException = null;
	}

	public SGPKCS12Exception(String message) {
		super(message);
		this.errorCode = null;
		this.originalException = null;
	}

	public SGPKCS12Exception(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
		this.originalException = null;
	}

	/**
	 * originalException must not be null, because its getMessage is called before the field is
	 * set.
	 */
	public SGPKCS12Exception(Exception originalException) {
		super(originalException.getMessage());
		this.errorCode = null;
		this.originalException = originalException;
	}

	public SGPKCS12Exception(String message, Exception originalException) {
		super(message);
		this.errorCode = null;
		this.originalException = originalException;
	}

	/**
	 * The message becomes the code and text joined by a colon, so code E1 and text bad give E1:
	 * bad, while the two-argument form keeps the text unchanged.
	 */
	public SGPKCS12Exception(String errorCode, String message, Exception originalException) {
		super(errorCode + ": " + message);
		this.errorCode = errorCode;
		this.originalException = originalException;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String toString() {
		String s = getClass().getName();
		String message = super.getLocalizedMessage();
		return (message != null) ? (s + ": " + message) : s;
	}

	public void printStackTrace() {
		// Holding the System.err lock keeps both traces together when other threads also
		// synchronize on that stream.
		synchronized (System.err) {
			super.printStackTrace(System.err);
			if (originalException != null) {
				originalException.printStackTrace(System.err);
			}
		}
	}

	public void printStackTrace(PrintWriter writer) {
		super.printStackTrace(writer);
		if (originalException != null) {
			originalException.printStackTrace(writer);
		}
	}

	public void printStackTrace(PrintStream stream) {
		super.printStackTrace(stream);
		if (originalException != null) {
			originalException.printStackTrace(stream);
		}
	}

	public Exception getOriginalException() {
		return originalException;
	}
}
