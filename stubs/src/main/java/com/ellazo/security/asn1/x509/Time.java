/*
 * Stand-in for the outside ASN.1 library: X.509 Time (CHOICE { UTCTime, GeneralizedTime }).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.DERGeneralizedTime;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERUTCTime;

import java.text.ParseException;
import java.util.Date;

public class Time extends ASN1Encodable {
	private DERObject time;

	private Time(DERObject time) {
		this.time = time;
	}

	public static Time getInstance(Object obj) {
		if (obj == null || obj instanceof Time) {
			return (Time)obj;
		}
		if (obj instanceof DERUTCTime || obj instanceof DERGeneralizedTime) {
			return new Time((DERObject)obj);
		}
		throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
	}

	public Date getDate() {
		try {
			if (time instanceof DERUTCTime) {
				return ((DERUTCTime)time).getDate();
			}
			return ((DERGeneralizedTime)time).getDate();
		} catch (ParseException e) {
			throw new IllegalStateException("invalid date string: " + e.getMessage());
		}
	}

	public DERObject toASN1Object() {
		return time;
	}
}
