/*
 * Configuration error carrying a code alongside its message; the message-only constructor sets
 * code 9999 and the cause-only one leaves both empty.
 */
package com.ellazo.crypto.config;

public class ConfigException extends Exception {

	private String code;
	
	private String message;
	
	public ConfigException(String message) {
		super(message);
		this.code = "9999";
		this.message = message;
	}

	public ConfigException(Throwable cause) {
		super(cause);
		this.code = "";
		this.message = "";
	}
	
	public ConfigException(String code, String message) {
		super(message);
		this.code = code;
		this.message = message;
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
		this.code = "";
		this.message = message;
	}
	
	public ConfigException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
		this.message = message;
	}
	
	public String getCode() {
		return code;
	}
	
	/**
	 * Returns the stored message, so an exception built from a cause alone reports an empty
	 * message rather than the cause's text.
	 */
	public String getMessage() {
		return message;
	}
	
	
}
