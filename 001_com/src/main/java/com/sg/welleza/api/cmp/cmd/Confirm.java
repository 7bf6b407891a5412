/*
 * Sends one PKI confirmation and checks that the reply's body is pkiconf. execute needs
 * setConnection first. The nonces, session key and private key set beforehand are handed in a map
 * to the PKICONF RequestBuilder, which makes the message.
 */
package com.sg.welleza.api.cmp.cmd;

import com.ellazo.security.asn1.cmp.PKIMessage;
import com.sg.welleza.api.cmp.CMPCommand;
import com.sg.welleza.api.cmp.CMPConnection;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.PKIMessageParser;
import com.sg.welleza.api.cmp.PKIMessageType;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.crmf.RequestBuilder;
import com.sg.welleza.api.key.SGPrivateKey;

import java.io.IOException;
import java.util.HashMap;

/**
 * PKI Confirm: confirms the certificates a reply carried, MAC-protected with the session key of
 * that reply or signed with a private key; the CA acknowledges with pkiconf.
 */
public class Confirm implements CMPCommand, PKIMessageType {
	private CMPConnection conn;
	private UserInfo userInfo;
	private byte[] senderNonce;
	private byte[] recipNonce;
	private byte[] sessionKey;
	private SGPrivateKey privateKey;

	public Confirm(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setConnection(CMPConnection conn) {
		this.conn = conn;
	}

	public void setSenderNonce(byte[] senderNonce) {
		this.senderNonce = senderNonce;
	}

	public void setRecipNonce(byte[] recipNonce) {
		this.recipNonce = recipNonce;
	}

	public void setSessionKey(byte[] sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setPrivateKey(SGPrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public void execute() throws CMPException {
		if (conn == null) {
			throw new IllegalStateException("Connection is not set");
		}

		try {
			HashMap param = new HashMap();
			param.put("SenderNonce", senderNonce);
			param.put("RecipNonce", recipNonce);
			// The session key and private key go in only when set, while both nonces are put even
			// when null, so the builder sees the keys as absent rather than as null entries.
			if (sessionKey != null) param.put("SessionKey", sessionKey);
			if (privateKey != null) param.put("PrivateKey", privateKey);

			PKIMessage request = RequestBuilder.getInstance(RequestBuilder.PKICONF, userInfo).getRequest(param);
			byte[] received = conn.sendAndReceive(request.getDEREncoded());

			PKIMessageParser response = new PKIMessageParser(userInfo);
			response.parse(received);
			// A reply of another body type raises IllegalStateException rather than CMPException,
			// so callers catching only CMPException will not see it.
			if (response.getBody().getTagNo() != RequestBuilder.PKICONF) {
				throw new IllegalStateException("Invalid Response TagNo=" + response.getBody().getTagNo());
			}
		} catch (IOException e) {
			throw new CMPException(e);
		}
	}
}
