/*
 * Stand-in for the outside library's Base64InputStream: reads the whole input, takes the Base64
 * text between the header and footer lines and serves the decoded bytes.
 */
package signgate.core.crypto.x509;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends FilterInputStream {

	public Base64InputStream(InputStream in, String header, String footer) throws IOException {
		super(new ByteArrayInputStream(decode(in, header, footer)));
	}

	private static byte[] decode(InputStream in, String header, String footer) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			bos.write(buf, 0, n);
		String text = new String(bos.toByteArray(), "ISO-8859-1");

		int start = text.indexOf(header);
		if (start < 0)
			throw new IOException("header not found: " + header);
		start += header.length();
		int end = text.indexOf(footer, start);
		if (end < 0)
			throw new IOException("footer not found: " + footer);
		try {
			return java.util.Base64.getMimeDecoder().decode(text.substring(start, end));
		} catch (IllegalArgumentException e) {
			throw new IOException(e.toString());
		}
	}
}
