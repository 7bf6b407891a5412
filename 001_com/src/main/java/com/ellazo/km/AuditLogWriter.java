/*
 * Writes audit log lines to a file that rolls over whenever the formatted date changes, numbering
 * lines with a sequence that restarts at 1 in each new file. innerInit reads settings from a map.
 * innerWrite formats each message and, when a KeyStore instance exists, appends a Base64 digest of
 * the line computed by that KeyStore. checkDate runs before every write to open or reopen the
 * file, and falls back to the console if the file cannot be opened.
 */
package com.ellazo.km;

import com.ellazo.logging.LogWriter;
import com.ellazo.logging.util.FormatUtils;
import com.sg.welleza.api.crypto.SGBase64;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class AuditLogWriter extends LogWriter {
	/**
	 * Static, so one counter is shared by every instance; innerWrite pre-increments it and
	 * checkDate resets it to 0 when a new file opens.
	 */
	static long sequence = 0;
	private String nameHeader = null;
	private String nameTailer = null;
	private String directory = null;
	private boolean isAutoFlush = false;
	private FormatUtils formater = null;
	private PrintWriter writer = null;
	private String today = null;
	private SimpleDateFormat dateFormatter = null;
	private SimpleDateFormat timeFormatter = null;

	public AuditLogWriter() {
		this.isAutoFlush = true;
		this.dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		this.timeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
	}

	protected void innerInit(Map param) {
		try {
			this.directory = (String) param.get("dir");
			this.nameHeader = (String) param.get("prefix");
			this.nameTailer = (String) param.get("suffix");
			// A missing autoflush key gives Boolean.valueOf(null), which is false, replacing the
			// true set by the constructor.
			this.isAutoFlush = Boolean.valueOf((String) param.get("autoflush")).booleanValue();
			String dateString = (String) param.get("format");
			if ((dateString != null) && (dateString.length() > 0)) {
				this.dateFormatter = new SimpleDateFormat(dateString, Locale.KOREA);
			}
			String formatString = (String) param.get("message");
			this.formater = new FormatUtils(formatString != null ? formatString : "[%p][%d{HH:mm:ss}][%t] %m");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure here, such as a non-String value in the map, surfaces as
			// IllegalArgumentException.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	synchronized protected void innerWrite(int level, String message) {
		checkDate();
		StringWriter buffer = new StringWriter();
		PrintWriter out = new PrintWriter(buffer);
		this.formater.write(out, Long.toString(++sequence), level, message);
		out.flush();
		String data = buffer.toString();

		if (KeyStore.getInstance() != null) {
			// The digest covers the formatted line as bytes in the platform default charset,
			// without the trailing newline.
			this.writer.write(data + " [HMACWithSHA1: " + SGBase64.encode(KeyStore.getInstance().digest(data.getBytes()),false) + "]");
			this.writer.write("\n");
		}
		else {
			this.writer.write(data);
			this.writer.write("\n");
		}

		// Flushed after every line, so output reaches the file even when autoflush is false.
		this.writer.flush();
	}

	protected void innerFlush() {
		this.writer.flush();
	}

	protected void innerClose() {
		this.writer.close();
	}

	private void checkDate() {
		String today = this.dateFormatter.format(new Date());
		if (today.equals(this.today)) {
			return;
		}
		try {
			if (this.writer != null) {
				try {
					this.writer.close();
				} catch (Exception e) {
				}
				this.writer = null;
			}
			// today is stored before the file is opened, so if opening fails the console writer
			// stays in use until the date string changes.
			this.today = today;

			String filename = this.nameHeader + this.today + this.nameTailer;

			// The file is opened in append mode as directory + separator + prefix + date + suffix,
			// e.g. prefix audit_ and suffix .log give audit_ followed by the yyyyMMdd date and
			// .log. A null prefix or suffix becomes the text null in the name.
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(this.directory + File.separator + filename, true));

			this.writer = new PrintWriter(osw, this.isAutoFlush);
			sequence = 0L;
		} catch (Exception e) {
			// 콘솔 writer 를 닫을 때 System.out 은 닫지 않고 flush 만 한다
			this.writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FilterOutputStream(System.out) {
				public void close() throws IOException {
					flush();
				}
			})), true);
			this.writer.println("[LoggerWriter]로그 파일을 열 수 없습니다.(원인: " + e.getMessage() + ")");
			this.writer.println("[LoggerWriter]로그가 콘솔로 출력됩니다.");
		}
	}
}
