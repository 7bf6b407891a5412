// Stand-in for the logging library the project uses: the logging settings read from the
// Loggers section of the configuration file.
package com.ellazo.logging;

import java.util.HashMap;

public class LoggerConfig {
	private HashMap loggers;
	private HashMap levels;
	private String defaultLevel;

	/**
	 * @param loggers      logger id to a HashMap of that logger's settings (attributes,
	 *                     "classname" of the writer, "MessageFormat")
	 * @param levels       level name to level value (as text)
	 * @param defaultLevel level name used by a logger without a "level" setting
	 */
	public LoggerConfig(HashMap loggers, HashMap levels, String defaultLevel) {
		this.loggers = loggers;
		this.levels = levels;
		this.defaultLevel = defaultLevel;
	}

	public HashMap getLoggers() {
		return loggers;
	}

	public HashMap getLevels() {
		return levels;
	}

	public String getDefaultLevel() {
		return defaultLevel;
	}
}
