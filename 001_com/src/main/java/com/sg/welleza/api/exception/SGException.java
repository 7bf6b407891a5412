package com.sg.welleza.api.exception;

import com.sg.welleza.api.util.SGI18n;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

/**
 * @descrpition
 * base exception class for handling internal errors
 * <p>
 * @FileName SGException
 */
public class SGException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Original exception that was caught.
	 */
	protected Exception originalException = null;

	/**
	 * Null only after the no-argument constructor, and "NONE" after wrapping an exception without
	 * an id. In every other case it is the id used to look up the message text.
	 */
	protected String messageId;

	protected static String _resourceBundleBase = "org/apache/xml/security/resource/welleza";

	/**
	 * base constructor.
	 */
	public SGException() {

		super("Missing message string");

		messageId = null;
		originalException = null;

	}

	/**
	 * base constructor.
	 * @param msgId
	 */
	public SGException(String msgId) {

		super(SGI18n.getExceptionMessage(msgId));

		this.messageId = msgId;
		originalException = null;

	}

	/**
	 * base constructor.
	 * @param originalException
	 */

	public SGException(Exception originalException) {

		// The argument must not be null. Its message becomes this one, and it is kept for
		// printStackTrace but not set as the cause.
		super(originalException.getMessage());

		messageId = "NONE";
		this.originalException = originalException;
	}

	/**
	 * base constructor.
	 * @param msgId
	 * @param exceptionArgs
	 */
	public SGException(String msgId, Object exceptionArgs[]) {

		// The looked-up text is a MessageFormat pattern. Placeholders such as {0} take
		// exceptionArgs in order, and a single quote in the text must be doubled to print.
		super(MessageFormat.format(SGI18n.getExceptionMessage(msgId),
				exceptionArgs));

		this.messageId = msgId;
		originalException = null;
	}

	/**
	 * base constructor.
	 *
	 * @param msgId
	 *            message id that selects the message from the localized
	 *            ResourceBundle <code>sg->_resourceBundleBase</code>
	 * @param originalException
	 *            is the original caught exception
	 */
	public SGException(String msgId, Exception originalException) {

		// The original exception is passed to the message lookup as well as stored.
		super(SGI18n.getExceptionMessage(msgId, originalException));

		this.messageId = msgId;
		this.originalException = originalException;

	}

	/**
	 * base constructor.
	 *
	 * @param msgId
	 *            message id that selects the message from the localized
	 *            ResourceBundle <code>sg->_resourceBundleBase</code>
	 * @param exceptionArgs
	 * @param originalException
	 */
	public SGException(String msgId, Object exceptionArgs[],
			Exception originalException) {

		super(MessageFormat.format(SGI18n.getExceptionMessage(msgId),
				exceptionArgs));

		this.messageId = msgId;
		this.originalException = originalException;

	}

	/**
	 * Returns the message id.
	 * @return message id
	 */
	public String getMessageId() {

		// Never returns null. A placeholder string stands in for a missing id, so callers should
		// not test for null.
		return (messageId == null) ? "Message Id is null" : messageId;

	}

	/**
	 * Returns the class name followed by the message.
	 * @return message
	 */
	@Override
	public String toString() {

		String s = this.getClass().getName();
		String message = super.getLocalizedMessage();

		return (message != null) ? (s + ": " + message) : s;

	}

	/**
	 * Prints this stack trace followed by the original exception's.
	 */
	@Override
	public void printStackTrace() {

		synchronized (System.err) {

			super.printStackTrace(System.err);

			if (originalException != null) {
				originalException.printStackTrace(System.err);
			}

		}

	}

	/**
	 * Prints this stack trace followed by the original exception's.
	 *
	 * @param writer
	 */
	@Override
	public void printStackTrace(PrintWriter writer) {

		super.printStackTrace(writer);

		if (originalException != null) {
			originalException.printStackTrace(writer);
		}

	}

	/**
	 * Prints this stack trace followed by the original exception's.
	 *
	 * @param stream
	 */
	@Override
	public void printStackTrace(PrintStream stream) {

		super.printStackTrace(stream);

		if (originalException != null) {
			originalException.printStackTrace(stream);
		}

	}

	/**
	 * Returns the original exception.
	 * @return originalException
	 */
	public Exception getOriginalException() {
		return originalException;
	}

}
