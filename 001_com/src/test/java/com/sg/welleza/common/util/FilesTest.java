/*
 * Checks the common file, compression and date helpers. Covered: SGFile and FileUtils reading and
 * writing, gzip round trips through SGCompressUtil, and chunked transfer and decompression through
 * SGWholeCompressManager. Also covered: Xml2Ini conversion and DateUtils formatting and
 * arithmetic. Each test works in its own TemporaryFolder. Two tests rely on Linux paths
 * (/dev/full, /proc/self/fd) and are skipped through assumeTrue where those are absent. The date
 * tests bracket the clock before and after a call, because the helpers read the current time.
 */
package com.sg.welleza.common.util;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import com.sg.welleza.api.SGKeyCode;
import com.sg.welleza.api.crypto.SGFile;
import com.sg.welleza.api.exception.SGCompressException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.hugefile.SGHugeFile;
import com.sg.welleza.api.hugefile.SGWholeCompressManager;
import com.sg.welleza.api.util.SGCompressUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sgFileAndFileUtilsWriteAndRead() throws Exception {
		// Random(1) makes the data repeatable. The 7-byte direct buffer is smaller than the file,
		// so readBytes must loop: 357 full reads of 7 bytes plus one final byte covers 2500.
		byte[] data = new byte[2500];
		new Random(1).nextBytes(data);
		String path = new File(tmp.getRoot(), "data.bin").getPath();
		SGFile.writeBytes(data, path);
		assertTrue(new SGFile(path).isFile());
		assertEquals(2500, new SGFile(path).length());
		assertArrayEquals(data, SGFile.readBytes(path));
		assertArrayEquals(data, SGFile.readBytes(path, ByteBuffer.allocateDirect(7)));
		assertArrayEquals(data, FileUtils.readFile(path));

		String text = new File(tmp.getRoot(), "text.txt").getPath();
		// The last argument false overwrites and true appends; reading back as UTF-8 checks that
		// the Korean text survives.
		FileUtils.writeFile("첫 줄\n", text, false);
		FileUtils.writeFile("second\n", text, true);
		assertEquals("첫 줄\nsecond\n", FileUtils.readFile(text, "UTF-8"));
	}

	@Test
	public void compressionRoundTrips() throws Exception {
		// A repeating 7-letter pattern compresses well. Feeding plain data to the decompressor
		// must fail with the notInGzipFormat id.
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) ('a' + i % 7);
		byte[] packed = SGCompressUtil.getCompressedData(data);
		assertTrue(packed.length < data.length);
		assertArrayEquals(data, SGCompressUtil.getDecompressedData(packed));
		try {
			SGCompressUtil.getDecompressedData(data);
			fail("plain data decompressed");
		} catch (SGCompressException e) {
			assertEquals("sg.compression.notInGzipFormat", e.getMessageId());
		}

		// the sender streams the compressed copy in 3K chunks; the receiver stores them and decompresses
		File original = new File(tmp.getRoot(), "big.txt");
		// 40000 random bytes barely compress. Each chunk is at most 3 × 1024 = 3072 bytes, and
		// isLast ends the loop.
		byte[] big = new byte[40000];
		new Random(2).nextBytes(big);
		FileUtils.writeBytesToFile(big, original.getPath());
		SGWholeCompressManager sender = new SGWholeCompressManager(original.getPath(), SGKeyCode.COMPRESS_MODE);
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		SGHugeFile chunk;
		do {
			chunk = sender.read();
			assertTrue(chunk.getData().length <= 3 * 1024);
			received.write(chunk.getData());
		} while (!chunk.isLast());
		// After the last chunk the manager no longer reports progress.
		assertFalse(sender.isProgress());
		// The chunks must equal the compressed file at getCompressFilePath; endDecompress writes
		// SGDecompress_big.txt next to it.
		String compressed = SGCompressUtil.getCompressFilePath(original);
		assertArrayEquals(received.toByteArray(), FileUtils.readFile(compressed));
		new SGWholeCompressManager(compressed, SGKeyCode.DECOMPRESS_MODE).endDecompress(compressed);
		assertArrayEquals(big, FileUtils.readFile(new File(tmp.getRoot(), "SGDecompress_big.txt").getPath()));

		try {
			// A missing file in DECOMPRESS_MODE fails in the constructor, and the message names
			// the file.
			new SGWholeCompressManager(new File(tmp.getRoot(), "missing").getPath(), SGKeyCode.DECOMPRESS_MODE);
			fail();
		} catch (SGException e) {
			assertEquals("sg.common.fileNotFoundHasFileName", e.getMessageId());
			assertTrue(e.getMessage(), e.getMessage().contains("missing"));
		}
	}

	@Test
	public void xml2IniAndDateUtils() {
		// Policy attributes go under [Info]. Alg names inside Algorithms become Cipher=SEED under
		// [Algorithm]. Client children become key=value lines, and each Resource gives its
		// attributes and its Url type as keys. Attribute values keep their quotes and element text
		// does not.
		String xml = "<Policy version=\"1\">\n <Algorithm/>\n <Algorithms>\n  <Cipher>\n   <Alg name=\"SEED\"/>\n  </Cipher>\n </Algorithms>\n"
				+ " <Client>\n  <Timeout>30</Timeout>\n </Client>\n <Resources>\n  <Resource>\n   <Action id=\"a1\"/>\n"
				+ "   <Url type=\"page\">/index.html</Url>\n  </Resource>\n </Resources>\n</Policy>";
		assertEquals("[Info]\nversion=\"1\"\n[Algorithm]\nCipher=SEED\n[Client]\nTimeout=30\n[Resource]\nid=\"a1\"\npage=/index.html\n",
				Xml2Ini.getIni(xml));
		// A Policy with no children gives null rather than an empty string.
		assertNull(Xml2Ini.getIni("<Policy/>"));

		// Converts yyyyMMddHHmmss to yyyy-MM-dd@HH:mm:ssZ and back. Month and day arithmetic roll
		// over: 200611 plus 3 is 200702, and 20070228 plus one day is 20070301 because 2007 is not
		// a leap year.
		assertEquals("2006-05-24@13:53:27Z", DateUtils.stringToXmlDate("20060524135327"));
		assertEquals("20060524135327", DateUtils.strDataFormat("2006-05-24@13:53:27Z"));
		assertEquals("200702", DateUtils.addMonth("200611", 3));
		assertEquals("20070301", DateUtils.addDay("20070228", 1));
		assertEquals(14, DateUtils.getExpiredTime("5").length());
	}

	@Test
	public void writeFileReportsAFailedFlush() throws Exception {
		// /dev/full opens but rejects every write, so a failed write or flush must surface as
		// IOException.
		assumeTrue(new File("/dev/full").exists());
		try {
			FileUtils.writeFile("small", "/dev/full", false);
			fail("written to a full device");
		} catch (IOException e) {
		}
	}

	@Test
	public void makeCompressFileClosesTheOriginal() throws Exception {
		// After compression, no open descriptor of this process may still resolve to the original
		// file.
		File original = tmp.newFile("open.txt");
		SGCompressUtil.makeCompressFile(original, SGCompressUtil.getCompressFilePath(original));
		File[] fds = new File("/proc/self/fd").listFiles();
		assumeTrue(fds != null);
		for (int i = 0; i < fds.length; i++)
			assertNotEquals(original.getCanonicalPath(), fds[i].getCanonicalPath());
	}

	@Test
	public void expiredTimeHasTheDayHour() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar cal = Calendar.getInstance();
		// Adding 720 minutes in the morning, or none in the afternoon, puts the expected time past
		// noon: 09:30 becomes 21:30. A 12-hour hour would give 09 and fall outside the bounds.
		int minutes = cal.get(Calendar.HOUR_OF_DAY) < 12 ? 720 : 0; // an afternoon time
		cal.add(Calendar.MINUTE, minutes);
		String before = df.format(cal.getTime());
		String expired = DateUtils.getExpiredTime(String.valueOf(minutes));
		cal.setTimeInMillis(System.currentTimeMillis() + minutes * 60000L);
		assertTrue(expired, before.compareTo(expired) <= 0 && expired.compareTo(df.format(cal.getTime())) <= 0);
	}

	@Test
	public void xmlDateFormatHasTheDayHourAndMilliseconds() {
		long before = System.currentTimeMillis();
		// The written time only lands between the two clock reads if its hour and milliseconds are
		// kept.
		long written = DateUtils.getMillisFromDate2(DateUtils.xmlDateFormat());
		assertTrue(written >= before && written <= System.currentTimeMillis());
	}

	@Test
	public void dateFromDbKeepsTheAfternoon() {
		// Hour 13 must stay 13, and milliseconds are added as :000.
		assertEquals("2006-05-24@13:53:27:000", DateUtils.getDateFromDb("20060524135327"));
	}
}
