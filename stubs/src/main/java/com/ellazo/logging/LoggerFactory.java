// Stand-in for the logging library the project uses: the factory that hands out loggers and,
// once configured from a LoggerConfig, sends their messages to the configured writers.
// Until init is called nothing is written.
package com.ellazo.logging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Level values: a higher value is more severe. A writer gets a message when the message's
 * level value is at or above the writer's level value. The names below are known by default;
 * the levels of the configuration override them and may add more.
 */
public class LoggerFactory {
	private static final LoggerFactory instance = new LoggerFactory();

	private HashMap levels = defaultLevels();
	private HashMap levelNames = namesOf(levels, new HashMap());
	private LogWriter[] writers = new LogWriter[0];
	private int[] writerLevels = new int[0];

	private LoggerFactory() {
	}

	public static LoggerFactory getInstance() {
		return instance;
	}

	public Logger getLogger(Class clazz) {
		return new Logger();
	}

	/**
	 * Closes the writers of an earlier init, then loads and initialises one writer per
	 * configured logger. A logger's writer class is its "classname" setting and its level is
	 * its "level" setting, or else the default level of the configuration.
	 */
	public synchronized void init(LoggerConfig config) {
		HashMap configured = new HashMap();
		Iterator it = config.getLevels().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			String value = ((String) e.getValue()).trim();
			configured.put(((String) e.getKey()).trim().toLowerCase(Locale.ENGLISH), Integer.valueOf(value));
		}
		HashMap newLevels = defaultLevels();
		newLevels.putAll(configured);
		// configured names win when two names share a value
		HashMap newLevelNames = namesOf(configured, namesOf(newLevels, new HashMap()));

		Map loggers = config.getLoggers();
		LogWriter[] newWriters = new LogWriter[loggers.size()];
		int[] newWriterLevels = new int[loggers.size()];
		int i = 0;
		it = loggers.values().iterator();
		while (it.hasNext()) {
			Map param = (Map) it.next();
			String id = (String) param.get("id");
			String className = (String) param.get("classname");
			if (className == null || className.trim().length() == 0) {
				throw new IllegalArgumentException("logger '" + id + "' has no ClassName");
			}
			String levelName = (String) param.get("level");
			if (levelName == null || levelName.length() == 0) {
				levelName = config.getDefaultLevel();
			}
			Integer level = (Integer) newLevels.get(levelName.trim().toLowerCase(Locale.ENGLISH));
			if (level == null) {
				throw new IllegalArgumentException("logger '" + id + "' has an unknown level: " + levelName);
			}
			LogWriter writer;
			try {
				writer = (LogWriter) Class.forName(className.trim()).newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("cannot load the writer of logger '" + id + "': " + e);
			}
			writer.init(param);
			newWriters[i] = writer;
			newWriterLevels[i] = level.intValue();
			i++;
		}

		for (int j = 0; j < writers.length; j++) {
			try {
				writers[j].close();
			} catch (RuntimeException e) {
				// a writer that never wrote may have nothing to close
			}
		}
		levels = newLevels;
		levelNames = newLevelNames;
		writers = newWriters;
		writerLevels = newWriterLevels;
	}

	synchronized boolean isEnabled(String levelName) {
		Integer level = (Integer) levels.get(levelName);
		for (int i = 0; i < writers.length; i++) {
			if (level.intValue() >= writerLevels[i]) {
				return true;
			}
		}
		return false;
	}

	synchronized void write(String levelName, String message) {
		int level = ((Integer) levels.get(levelName)).intValue();
		for (int i = 0; i < writers.length; i++) {
			if (level >= writerLevels[i]) {
				writers[i].write(level, message);
			}
		}
	}

	/**
	 * The name of a level value, in upper case, as the message format's %p shows it; the
	 * number itself when no level other than "all" or "off" has that value.
	 */
	public synchronized String getLevelName(int value) {
		String name = (String) levelNames.get(Integer.valueOf(value));
		return name != null ? name.toUpperCase(Locale.ENGLISH) : Integer.toString(value);
	}

	private static HashMap namesOf(Map levels, HashMap names) {
		Iterator it = levels.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			if (!e.getKey().equals("all") && !e.getKey().equals("off")) {
				names.put(e.getValue(), e.getKey());
			}
		}
		return names;
	}

	private static HashMap defaultLevels() {
		HashMap m = new HashMap();
		m.put("all", Integer.valueOf(0));
		m.put("debug", Integer.valueOf(1));
		m.put("info", Integer.valueOf(2));
		m.put("warn", Integer.valueOf(3));
		m.put("error", Integer.valueOf(4));
		m.put("fatal", Integer.valueOf(5));
		m.put("off", Integer.valueOf(6));
		return m;
	}
}
