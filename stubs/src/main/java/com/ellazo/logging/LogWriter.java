// Stand-in for the logging library the project uses: the base class of the writers a
// logger sends its messages to. A subclass is named in the configuration and loaded by name.
package com.ellazo.logging;

import java.util.HashMap;
import java.util.Map;

public abstract class LogWriter {

	/**
	 * Initialises the writer with its logger's settings. The "MessageFormat" setting is also
	 * handed on as "message" unless a "message" setting is given.
	 */
	public void init(Map param) {
		HashMap copy = new HashMap(param);
		if (copy.get("message") == null && copy.get("MessageFormat") != null) {
			copy.put("message", copy.get("MessageFormat"));
		}
		innerInit(copy);
	}

	public void write(int level, String message) {
		innerWrite(level, message);
	}

	public void flush() {
		innerFlush();
	}

	public void close() {
		innerClose();
	}

	protected abstract void innerInit(Map param);

	protected abstract void innerWrite(int level, String message);

	protected abstract void innerFlush();

	protected abstract void innerClose();
}
