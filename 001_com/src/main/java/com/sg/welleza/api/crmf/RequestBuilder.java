/*
 * Abstract base for builders of outgoing CMP request messages. getInstance maps a message-type
 * code to a new concrete builder bound to a UserInfo; six codes are supported and any other is
 * rejected. The numeric constants are shared with the commands, which compare reply body tags
 * against them, such as KUP and RP. Subclasses supply getRequest(Map).
 */
package com.sg.welleza.api.crmf;

import com.ellazo.security.asn1.cmp.PKIMessage;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.crmf.impl.GEMM;
import com.sg.welleza.api.crmf.impl.IR;
import com.sg.welleza.api.crmf.impl.KRR;
import com.sg.welleza.api.crmf.impl.KUR;
import com.sg.welleza.api.crmf.impl.PKICONF;
import com.sg.welleza.api.crmf.impl.RR;

import java.util.Map;

/**
 * Request Builder
 * 
 */
public abstract class RequestBuilder {
	/**
	 * Codes run from 0 to 26, one per message body type, and cover both requests and replies.
	 */
	public static final int IR = 0;
	public static final int IP = 1;
	public static final int CR = 2;
	public static final int CP = 3;
	public static final int P10CR = 4;
	public static final int POPDECC = 5;
	public static final int POPDECR = 6;
	public static final int KUR = 7;
	public static final int KUP = 8;
	public static final int KRR = 9;
	public static final int KRP = 10;
	public static final int RR = 11;
	public static final int RP = 12;
	public static final int CCR = 13;
	public static final int CCP = 14;
	public static final int CKUANN = 15;
	public static final int CANN = 16;
	public static final int RANN = 17;
	public static final int CRLANN = 18;
	public static final int PKICONF = 19;
	public static final int NESTED = 20;
	public static final int GENM = 21;
	public static final int GENP = 22;
	public static final int ERROR = 23;
	public static final int CERTCONF = 24;
	public static final int POLLREQ = 25;
	public static final int POLLREP = 26;
	private static RequestBuilder instance = null;
	protected UserInfo userInfo;

	/**
	 * Returns a fresh builder on every call. For example, getInstance(KUR, u) yields a KUR
	 * builder, while getInstance(KUP, u) throws because reply codes have no builder.
	 */
	public synchronized static RequestBuilder getInstance(int cmd,
			UserInfo userInfo) {
		switch (cmd) {
		case IR:
			return new IR(userInfo);
		case KUR:
			return new KUR(userInfo);
		case KRR:
			return new KRR(userInfo);
		case PKICONF:
			return new PKICONF(userInfo);
		case GENM:
			return new GEMM(userInfo);
		case RR:
			return new RR(userInfo);
		// Codes such as CR (2) or CERTCONF (24) end up here with IllegalArgumentException.
		default:
			throw new IllegalArgumentException(
					"Illegal Message Type ,TYPE=" + cmd);
		}
	}

	public RequestBuilder(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public abstract PKIMessage getRequest(Map param) throws CMPException;

	/**
	 * Passes a null map, so a subclass reached through this form receives null params.
	 */
	public PKIMessage getRequest() throws CMPException {
		return getRequest(null);
	}
}
