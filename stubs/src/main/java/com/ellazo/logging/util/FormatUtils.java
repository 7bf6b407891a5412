// Stand-in for the logging library the project uses: formats a log line from a message
// format such as "[%p][%d{HH:mm:ss}][%t] %m".
package com.ellazo.logging.util;

import com.ellazo.logging.LoggerFactory;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Conversions: %p level name, %d{pattern} date and time (SimpleDateFormat pattern; %d alone
 * is "yyyy-MM-dd HH:mm:ss"), %t thread name, %m message, %s sequence number, %n line
 * separator, %% a percent sign. Anything else is written as it is.
 */
public class FormatUtils {
	// literal text as String, conversions as Character, dates as SimpleDateFormat
	private ArrayList parts = new ArrayList();

	public FormatUtils(String format) {
		StringBuffer text = new StringBuffer();
		int i = 0;
		while (i < format.length()) {
			char c = format.charAt(i++);
			if (c != '%' || i == format.length()) {
				text.append(c);
				continue;
			}
			char conv = format.charAt(i++);
			if (conv == '%') {
				text.append('%');
				continue;
			}
			if ("pdtmsn".indexOf(conv) < 0) {
				text.append('%').append(conv);
				continue;
			}
			if (text.length() > 0) {
				parts.add(text.toString());
				text.setLength(0);
			}
			if (conv == 'n') {
				parts.add(System.getProperty("line.separator"));
			} else if (conv == 'd') {
				String pattern = "yyyy-MM-dd HH:mm:ss";
				int end = format.indexOf('}', i);
				if (i < format.length() && format.charAt(i) == '{' && end > 0) {
					pattern = format.substring(i + 1, end);
					i = end + 1;
				}
				parts.add(new SimpleDateFormat(pattern));
			} else {
				parts.add(Character.valueOf(conv));
			}
		}
		if (text.length() > 0) {
			parts.add(text.toString());
		}
	}

	/**
	 * Writes one formatted line (without a line end unless the format has %n).
	 */
	public synchronized void write(PrintWriter out, String sequence, int level, String message) {
		Date now = new Date();
		for (int i = 0; i < parts.size(); i++) {
			Object part = parts.get(i);
			if (part instanceof String) {
				out.print((String) part);
			} else if (part instanceof SimpleDateFormat) {
				out.print(((SimpleDateFormat) part).format(now));
			} else {
				char conv = ((Character) part).charValue();
				if (conv == 'p') {
					out.print(LoggerFactory.getInstance().getLevelName(level));
				} else if (conv == 't') {
					out.print(Thread.currentThread().getName());
				} else if (conv == 'm') {
					out.print(message);
				} else {
					out.print(sequence);
				}
			}
		}
	}
}
