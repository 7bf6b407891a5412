/*
 * Unchecked exception whose message is looked up from a message id through SGI18n when it is
 * built, and may be formatted with MessageFormat arguments. It keeps the id and any wrapped
 * exception. The wrapped exception is never passed to the superclass as a cause, so getCause()
 * stays null. The printStackTrace overrides therefore print the wrapped trace separately, after
 * this exception's own trace.
 */
package com.sg.welleza.api.exception;

import com.sg.welleza.api.util.SGI18n;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

public class SGRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 4671910064333519554L;

	protected Exception originalException = null;

	protected String messageId;

	protected static String _resourceBundleBase = "org/apache/xml/security/resource/welleza";

	public SGRuntimeException() {

		super("Missing message string");

		messageId = null;
		originalException = null;

	}

	public SGRuntimeException(String msgId) {

		super(SGI18n.getExceptionMessage(msgId));

		this.messageId = msgId;
		originalException = null;

	}

	public SGRuntimeException(Exception originalException) {

		// A null argument throws NullPointerException here. The id "NONE" marks a wrapped
		// exception that carries no message id.
		super(originalException.getMessage());

		messageId = "NONE";
		this.originalException = originalException;
	}

	public SGRuntimeException(String msgId, Object exceptionArgs[]) {

		// Placeholders in the looked-up pattern are filled by position. For example, a pattern
		// containing {0} with args {"a.txt"} gives that text with a.txt in place of {0}.
		super(MessageFormat.format(SGI18n.getExceptionMessage(msgId),
				exceptionArgs));

		this.messageId = msgId;
		originalException = null;
	}

	/**
	 * @param msgId
	 *            message id that selects the message from the localized
	 *            ResourceBundle <code>sg-
	 *            > _resourceBundleBase</code>
	 * @param originalException
	 *            is the original caught exception
	 */
	public SGRuntimeException(String msgId, Exception originalException) {

		// Here the wrapped exception is handed to SGI18n together with the id instead of going
		// through MessageFormat.
		super(SGI18n.getExceptionMessage(msgId, originalException));

		this.messageId = msgId;
		this.originalException = originalException;

	}

	public SGRuntimeException(String msgId, Object exceptionArgs[],
			Exception originalException) {

		super(MessageFormat.format(SGI18n.getExceptionMessage(msgId),
				exceptionArgs));

		this.messageId = msgId;
		this.originalException = originalException;

	}

	public String getMessageId() {

		// Never returns null; a null id is reported as fixed text.
		return (messageId == null) ? "Message Id is null" : messageId;

	}

	@Override
	public String toString() {

		String s = this.getClass().getName();
		String message = super.getLocalizedMessage();

		return (message != null) ? (s + ": " + message) : s;

	}

	@Override
	public void printStackTrace() {

		// Holding the System.err lock keeps both traces together while other threads that print
		// under the same lock wait.
		synchronized (System.err) {

			super.printStackTrace(System.err);

			if (originalException != null) {
				originalException.printStackTrace(System.err);
			}

		}

	}

	@Override
	public void printStackTrace(PrintWriter writer) {

		super.printStackTrace(writer);

		if (originalException != null) {
			originalException.printStackTrace(writer);
		}

	}

	@Override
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
