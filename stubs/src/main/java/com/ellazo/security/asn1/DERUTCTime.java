/*
 * Stand-in for the outside ASN.1 library: ASN.1 UTCTime. getTime gives the time string as encoded,
 * for example "250101120000Z"; two-digit years below 50 are 20xx.
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

public class DERUTCTime extends ASN1Object {
	private static final Charset CHARSET = Charset.forName("ISO-8859-1");
	private String time;

	/**
	 * Kept without a check, unlike the library's class, which throws IllegalArgumentException for
	 * an invalid time.
	 */
	public DERUTCTime(String time) {
		this.time = time;
	}

	/** The time in UTC, to the second. */
	public DERUTCTime(Date time) {
		SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
		f.setTimeZone(new SimpleTimeZone(0, "Z"));
		this.time = f.format(time);
	}

	DERUTCTime(byte[] contents) {
		this.time = new String(contents, CHARSET);
	}

	public static DERUTCTime getInstance(Object obj) {
		if (obj == null || obj instanceof DERUTCTime) {
			return (DERUTCTime)obj;
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public static DERUTCTime getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			return getInstance(obj.getObject());
		}
		return new DERUTCTime(obj.getImplicitContents());
	}

	/**
	 * Returned as stored, unlike the library's "250101120000GMT+00:00" form.
	 */
	public String getTime() {
		return time;
	}

	public Date getDate() throws ParseException {
		if (time.length() < 2) {
			throw new ParseException("invalid time: " + time, 0);
		}
		return DERGeneralizedTime.parse((time.compareTo("50") < 0 ? "20" : "19") + time);
	}

	void encode(ByteArrayOutputStream out) {
		writeObject(out, 0x00, 23, time.getBytes(CHARSET));
	}
}
