/*
 * Routes file access through a pluggable FileSPI chosen once, when the class loads. It uses
 * AccessManagerFileSPI when that class can be loaded and instantiated, and DefaultFileSPI over
 * java.io.File otherwise. Each SGFile instance holds only a path and forwards every query to the
 * shared SPI. The static helpers read or write whole files through the SPI's streams using NIO
 * channels. The separator constant also comes from that SPI, so it follows whichever
 * implementation was picked.
 */
package com.sg.welleza.api.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class SGFile {

	/**
	 * Shared by every instance and set only in the static initializer.
	 */
	static private FileSPI spi = null;
	public static final String separator;

	static {
		// Any failure to load, instantiate or cast the optional implementation is ignored, which
		// leads to the default below.
		try {
			Class cls = Class.forName("com.sg.welleza.api.crypto.impl.AccessManagerFileSPI");
			spi = (FileSPI) cls.newInstance();
		} catch (Exception ex) {
		}
		if (spi == null) {
			spi = new DefaultFileSPI();
		}
		separator = spi.getSeparator();
	}

	private String path;

	public SGFile(String path) {
		this.path = path;
	}

	public FileInputStream getInputStream() throws IOException {
		return spi.getInputStream(this.path);
	}

	public FileOutputStream getOutputStream() throws IOException {
		return spi.getOutputStream(this.path);
	}

	public boolean exists() {
		return spi.exists(this.path);
	}

	public boolean mkdir() {
		return spi.mkdir(this.path);
	}

	public boolean mkdirs() {
		return spi.mkdirs(this.path);
	}

	public boolean delete() {
		return spi.delete(this.path);
	}

	public boolean isFile() {
		return spi.isFile(this.path);
	}

	public boolean isDirectory() {
		return spi.isDirectory(this.path);
	}

	public long length() {
		return spi.length(this.path);
	}

	/**
	 * Copies the data through a 1024-byte direct buffer. Each time the buffer fills, it is
	 * flipped, written and cleared, and the partly filled last buffer is written after the loop.
	 * For example, 2500 bytes go out as writes of 1024, 1024 and 452, and an empty array gives a
	 * single write of zero bytes. The channel and the stream are both closed in finally, and
	 * errors from closing are ignored.
	 */
	public static void writeBytes(byte[] datas, String fileName)
			throws IOException {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(1024);
		FileOutputStream out = null;
		FileChannel channel = null;
		try {
			out = new SGFile(fileName).getOutputStream();
			channel = out.getChannel();

			for (int i = 0; i < datas.length; i++) {
				if (byteBuffer.remaining() == 0) {
					byteBuffer.flip();
					channel.write(byteBuffer);
					byteBuffer.clear();
				}
				byteBuffer.put(datas[i]);
			}
			byteBuffer.flip();
			channel.write(byteBuffer);
		} catch (final FileNotFoundException fnfe) {
			throw new IOException(fnfe.getMessage());
		} finally {
			if (channel != null) {
				try {
					channel.close();
				} catch (final IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
				}
			}
		}
	}

	/**
	 * Reads the whole file in chunks no larger than the caller's buffer capacity and copies each
	 * chunk into an array sized from the channel size at open time. For example, with a 2-byte
	 * buffer and a 5-byte file, the reads return 2, 2, 1 and then -1, filling offsets 0, 2 and 4.
	 */
	public static byte[] readBytes(final String path, final ByteBuffer buffer)
			throws IOException {
		if (buffer == null)
			throw new IllegalArgumentException("direct Buffer is null");
		FileInputStream fis = null;
		FileChannel inChannel = null;
		try {
			fis = new SGFile(path).getInputStream();
			inChannel = fis.getChannel();
			byte[] contents = new byte[(int) inChannel.size()];
			int length;
			int readoffset = 0;
			while (true) {
				// Clearing before every read discards whatever position and contents the caller's
				// buffer had.
				buffer.clear();
				length = inChannel.read(buffer);
				if (length < 0)
					break;

				buffer.flip();
				buffer.get(contents, readoffset, length);
				readoffset += length;
			}
			return contents;
		} finally {
			try {
				if (inChannel != null)
					inChannel.close();
			} catch (final Exception e) {
			}
			try {
				if (fis != null)
					fis.close();
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * new String(byte[]) without a charset decodes with the platform default charset.
	 */
	public static String readString(final String path) throws IOException {
		return new String(readBytes(path));
	}

	/**
	 * Allocates a direct buffer of exactly the file's size, fills it with a single read call, then
	 * copies it into the result. An empty file yields an empty array.
	 */
	public static byte[] readBytes(final String path) throws IOException {
		byte[] contents = null;
		FileInputStream fis = null;
		FileChannel inChannel = null;
		try {
			fis = new SGFile(path).getInputStream();
			inChannel = fis.getChannel();
			final ByteBuffer buf = ByteBuffer.allocateDirect((int) inChannel
					.size());
			contents = new byte[(int) inChannel.size()];
			inChannel.read(buf);
			buf.flip();
			buf.get(contents);
			return contents;
		} finally {
			try {
				if (inChannel != null)
					inChannel.close();
			} catch (final Exception e) {
			}
			try {
				if (fis != null)
					fis.close();
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Maps each call straight onto java.io.File and the standard file streams, using the path as
	 * given, so relative paths resolve against the working directory.
	 */
	public static class DefaultFileSPI implements FileSPI {

		public File getFile(String path) {
			return new File(path);
		}

		public FileInputStream getInputStream(String path) throws IOException {
			return new FileInputStream(path);
		}

		public FileOutputStream getOutputStream(String path) throws IOException {
			return new FileOutputStream(path);
		}

		public boolean exists(String filename) {
			return getFile(filename).exists();
		}

		public boolean mkdir(String filename) {
			return getFile(filename).mkdir();
		}

		public boolean mkdirs(String filename) {
			return getFile(filename).mkdirs();
		}

		public boolean delete(String filename) {
			return getFile(filename).delete();
		}

		public boolean isDirectory(String filename) {
			return getFile(filename).isDirectory();
		}

		public boolean isFile(String filename) {
			return getFile(filename).isFile();
		}

		public long length(String filename) {
			return getFile(filename).length();
		}

		/**
		 * Returns File.separator for the platform.
		 */
		public String getSeparator() {
			return File.separator;
		}
	}

	/**
	 * Prints the separator, copies a certificate file from the working directory to temp.cer, and
	 * reads the copy back through a 2-byte buffer, which exercises the chunked read path.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(separator);
		String filename = "temp.cer";
		byte[] bytes = readBytes("SVR1311113001_sig.cer");
		writeBytes(bytes, filename);
		ByteBuffer buffer = ByteBuffer.allocateDirect(2);
		byte[] redbytes = readBytes(filename, buffer);
		System.out.println(new String(redbytes));
	}

}
