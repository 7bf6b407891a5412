/*
 * Stand-in for the outside ASN.1 library: ASN.1 GeneralizedTime. getTime gives the time string as
 * encoded, for example "20250101120000Z".
 */
package com.ellazo.security.asn1;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DERGeneralizedTime extends ASN1Object {
	private static final Charset CHARSET = Charset.forName("ISO-8859-1");
	private String time;

	/**
	 * The string is kept without any check, unlike the library's class, which parses it and throws
	 * IllegalArgumentException for a string that is not a valid time.
	 */
	public DERGeneralizedTime(String time) {
		this.time = time;
	}

	/** The time in UTC, to the second. */
	public DERGeneralizedTime(Date time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
		f.setTimeZone(new SimpleTimeZone(0, "Z"));
		this.time = f.format(time);
	}

	DERGeneralizedTime(byte[] contents) {
		this.time = new String(contents, CHARSET);
	}

	public static DERGeneralizedTime getInstance(Object obj) {
		if (obj == null || obj instanceof DERGeneralizedTime) {
			return (DERGeneralizedTime)obj;
		}
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}

	public static DERGeneralizedTime getInstance(ASN1TaggedObject obj, boolean explicit) {
		if (explicit) {
			return getInstance(obj.getObject());
		}
		return new DERGeneralizedTime(obj.getImplicitContents());
	}

	/**
	 * Gives the stored string unchanged, unlike the library's getTime, which writes a trailing Z
	 * as GMT+00:00, for example "20250101120000GMT+00:00".
	 */
	public String getTime() {
		return time;
	}

	public Date getDate() throws ParseException {
		return parse(time);
	}

	void encode(ByteArrayOutputStream out) {
		writeObject(out, 0x00, 24, time.getBytes(CHARSET));
	}

	/** Parses yyyyMMddHH[mm[ss]][.fff] followed by Z, +hhmm, -hhmm or nothing (local time). */
	static Date parse(String time) throws ParseException {
		String t = time;
		TimeZone zone = TimeZone.getDefault();
		if (t.endsWith("Z")) {
			t = t.substring(0, t.length() - 1);
			zone = new SimpleTimeZone(0, "Z");
		} else {
			int sign = Math.max(t.indexOf('+'), t.indexOf('-'));
			if (sign > 0) {
				zone = TimeZone.getTimeZone("GMT" + t.substring(sign));
				t = t.substring(0, sign);
			}
		}
		long millis = 0;
		int dot = Math.max(t.indexOf('.'), t.indexOf(','));
		if (dot > 0) {
			String fraction = (t.substring(dot + 1) + "000").substring(0, 3);
			try {
				millis = Integer.parseInt(fraction);
			} catch (NumberFormatException e) {
				throw new ParseException("invalid fraction in time: " + time, dot);
			}
			t = t.substring(0, dot);
		}
		if (t.length() != 10 && t.length() != 12 && t.length() != 14) {
			throw new ParseException("invalid time: " + time, 0);
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss".substring(0, t.length()));
		f.setTimeZone(zone);
		f.setLenient(false);
		return new Date(f.parse(t).getTime() + millis);
	}
}
