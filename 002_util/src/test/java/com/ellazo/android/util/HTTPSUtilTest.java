/*
 * Starts an HTTPS page server on a free port, which writes its certificate into a temporary trust
 * store. The JVM's default trust store is pointed at that file, and the tests check HTTPSUtil's
 * main output and how getAuthAndRef splits or reports the page's answer.
 */
package com.ellazo.android.util;

import static org.junit.Assert.*;

import com.sg.welleza.api.key.IssuedSets;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.HttpsPage;

public class HTTPSUtilTest {
	static String url;

	@BeforeClass
	public static void start() throws Exception {
		File trust = File.createTempFile("page-trust", ".p12");
		url = "https://localhost:" + HttpsPage.start(0, trust).getAddress().getPort() + "/applettest/";
		// The trust store properties are set before any HTTPS connection is made.
		System.setProperty("javax.net.ssl.trustStore", trust.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
	}

	@Test
	public void mainPrintsThePageAnswer() throws Exception {
		String printed = IssuedSets.printed(HTTPSUtil.class, url);
		// The printed text must end with the page's three numbered lines and a blank line.
		assertTrue(printed, printed.endsWith("1=발급비밀번호\n2=주민(사업자)번호\n3=성명\n\n"));
	}

	@Test
	public void authAndRefSplitsOrReportsFalse() throws Exception {
		// With user=1, the page answers with two eight-digit numbers.
		String[] ref = new HTTPSUtil().getAuthAndRef(url + "auth?user=1");
		assertTrue(ref[0].matches("[0-9]{8}"));
		assertTrue(ref[1].matches("[0-9]{8}"));

		ref = new HTTPSUtil().getAuthAndRef(url + "auth");
		// Without the parameter, index 0 is the text "false" and index 1 holds the page's message.
		assertEquals("false", ref[0]);
		assertEquals("요청 정보가 없습니다", ref[1]);
	}
}
