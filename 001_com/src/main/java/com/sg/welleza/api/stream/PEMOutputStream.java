package com.sg.welleza.api.stream;

import com.sg.welleza.common.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects the bytes written to it; flush writes them to the underlying stream as PEM text: the
 * header line, the Base64 lines and the footer line.
 */
public class PEMOutputStream extends OutputStream {

	private OutputStream out;
	private String header;
	private String footer;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public PEMOutputStream(OutputStream out, String header, String footer) {
		this.out = out;
		this.header = header;
		this.footer = footer;
	}

	public void write(int b) {
		buffer.write(b);
	}

	public void flush() throws IOException {
		if (buffer.size() == 0)
			return;
		out.write((header + "\n" + Base64.encode(buffer.toByteArray()) + "\n" + footer + "\n").getBytes());
		buffer.reset();
		out.flush();
	}
}
