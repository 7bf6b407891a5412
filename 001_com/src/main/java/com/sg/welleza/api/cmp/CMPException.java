/*
 * Checked exception that carries an optional error code and a wrapped exception alongside its
 * message. The wrapped exception is kept in its own field rather than passed to super as the
 * cause, so each printStackTrace override prints this exception's trace and then the wrapped
 * one's.
 */
package com.sg.welleza.api.cmp;

import java.io.PrintStream;
import java.io.PrintWriter;

public class CMPException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Set only by the constructors that take an Exception; null otherwise.
     */
    protected Exception originalException = null;
    /**
     * Null unless a constructor taking an error code was used.
     */
    protected String errorCode = null;

    public CMPException() {
        super("Missing message");
        this.errorCode = null;
        this.originalException = null;
    }

    public CMPException(String message) {
        super(message);
        this.errorCode = null;
        this.originalException = null;
    }

    public CMPException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.originalException = null;
    }

    /**
     * Takes the wrapped exception's message as its own, so a null argument makes this constructor
     * throw NullPointerException.
     */
    public CMPException(Exception originalException) {
        super(originalException.getMessage());
        this.errorCode = null;
        this.originalException = originalException;
    }

    public CMPException(String message, Exception originalException) {
        super(message);
        this.errorCode = null;
        this.originalException = originalException;
    }

    /**
     * Unlike the two-string constructor, this one prefixes the message with the code: code E01 and
     * message timeout give "E01: timeout".
     */
    public CMPException(String errorCode, String message, Exception originalException) {
        super(errorCode + ": " + message);
        this.errorCode = errorCode;
        this.originalException = originalException;
    }
	
    public String getErrorCode() {
        return this.errorCode;
    }

    public String toString() {
        String s = getClass().getName();
        String message = super.getLocalizedMessage();
        return (message != null) ? (s + ": " + message) : s;
    }

	public void printStackTrace() {
	    // Holding the System.err lock keeps both traces together when other writers synchronize on
	    // the same stream.
	    synchronized (System.err) {
	        super.printStackTrace(System.err);
	        if (this.originalException != null) {
	            this.originalException.printStackTrace(System.err);
	        }
	    }
	}

	public void printStackTrace(PrintWriter writer) {
	    super.printStackTrace(writer);
	    if (this.originalException != null) {
	        this.originalException.printStackTrace(writer);
	    }
	}

	public void printStackTrace(PrintStream stream) {
	    super.printStackTrace(stream);
	    if (this.originalException != null) {
	        this.originalException.printStackTrace(stream);
	    }
	}

    public Exception getOriginalException() {
        return originalException;
    }
}
