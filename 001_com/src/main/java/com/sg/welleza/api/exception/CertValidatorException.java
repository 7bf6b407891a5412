package com.sg.welleza.api.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * @description
 * Certificate validation exception that may wrap an original exception
 */
public class CertValidatorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Original exception that was caught.
	 */
	protected Exception originalException = null;

	/**
	 * Error Code
	 */
	protected String errorCode = null;

	/**
	 * Constructor CertValidatorException
	 */
	public CertValidatorException() {

		super("Missing message");

		errorCode = null;
		originalException = null;

	}

	/**
	 * Constructor CertValidatorException
	 *
	 * @param msg
	 *            Error Message
	 */
	public CertValidatorException(String msg) {

		super(msg);

		errorCode = null;
		originalException = null;

	}

	/**
	 * Constructor CertValidatorException
	 *
	 * @param errCode
	 *            Error Code
	 * @param msg
	 *            Error Message
	 */
	public CertValidatorException(String errCode, String msg) {

		super(msg);

		errorCode = errCode;
		originalException = null;

	}

	/**
	 * Creates a CertValidatorException wrapping an existing exception. The
	 * message of the embedded exception will be used as the message of this
	 * CertValidatorException.
	 *
	 * @param originalException
	 *            original Exception
	 */
	public CertValidatorException(Exception originalException) {

		// The argument must not be null, because its message is read before any field is set.
		super(originalException.getMessage());

		errorCode = null;
		this.originalException = originalException;

	}

	/**
	 * Creates a CertValidatorException wrapping an existing exception.
	 *
	 * @param msg
	 *            error message to use for the CertValidatorException
	 * @param originalException
	 *            base Exception
	 */
	public CertValidatorException(String msg, Exception originalException) {

		super(msg);

		errorCode = null;
		this.originalException = originalException;

	}

	/**
	 * This constructor creates a representation of the particular CertValidatorException
	 * being thrown, along with parameters where available.
	 *
	 * @param errCode
	 *            The error code corresponding to this problem.
	 * @param msg
	 *            The base error msg.
	 * @param originalException
	 *            Original Exception
	 */
	public CertValidatorException(String errCode, String msg,
			Exception originalException) {

		// Only this constructor puts the code into the message. For example, code "E01" and msg
		// "bad" give "E01: bad". The (errCode, msg) constructor leaves msg unchanged.
		super(errCode + ": " + msg);

		errorCode = errCode;
		this.originalException = originalException;

	}

	/**
	 * Get Error Code
	 * @return Error String
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Get Error Message
	 * @see Object#toString()
	 *
	 * @return Error String
	 */
	@Override
	public String toString() {
		String s = this.getClass().getName();
		String message = super.getLocalizedMessage();
		// For the message above, this yields the class name, then ": E01: bad".
		return (message != null) ? (s + ": " + message) : s;
	}

	/**
	 * @see Throwable#printStackTrace()
	 */
	@Override
	public void printStackTrace() {

        // Holding the System.err lock keeps both traces together when other writers lock the same
        // stream.
        synchronized (System.err) {
            super.printStackTrace(System.err);
            if (originalException != null) {
                originalException.printStackTrace(System.err);
            }
        }
    }

    /**
	 * @see Throwable#printStackTrace(PrintWriter)
	 * @param writer Print Writer
	 */
    @Override
	public void printStackTrace(PrintWriter writer) {
        super.printStackTrace(writer);
        // The wrapped trace is printed after this one, as a separate trace rather than a "Caused
        // by" section.
        if (originalException != null) {
            originalException.printStackTrace(writer);
        }
    }

    /**
	 * @see Throwable#printStackTrace(PrintStream)
	 * @param stream Print Stream
	 */

    @Override
	public void printStackTrace(PrintStream stream) {
        super.printStackTrace(stream);
        if (originalException != null) {
            originalException.printStackTrace(stream);
        }
    }

    /**
     * Get Original Exception
     * @return Original Exception
     */
    public Exception getOriginalException() {
		return originalException;
	}

}
