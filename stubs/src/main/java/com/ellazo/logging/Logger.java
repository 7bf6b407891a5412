// Stand-in for the logging library the project uses: the logger a class writes its
// messages through. Whether and where a message goes is decided by LoggerFactory.
package com.ellazo.logging;

public class Logger {

	Logger() {
	}

	public static Logger getLogger(Class clazz) {
		return LoggerFactory.getInstance().getLogger(clazz);
	}

	public boolean isDebugEnabled() {
		return LoggerFactory.getInstance().isEnabled("debug");
	}

	public void debug(String message) {
		LoggerFactory.getInstance().write("debug", message);
	}
}
