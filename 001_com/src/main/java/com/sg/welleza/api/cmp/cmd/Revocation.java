/*
 * Runs one revocation exchange over a CMP connection. It sends an RR request that carries a reason
 * flag, parses the reply and verifies it, then requires an RP body. Each status entry in the reply
 * is checked in turn, and success is reported with no data. A connection must be set first.
 */
package com.sg.welleza.api.cmp.cmd;

import com.ellazo.security.asn1.cmp.PKIMessage;
import com.ellazo.security.asn1.cmp.PKIStatusInfo;
import com.ellazo.security.asn1.cmp.RevRepContent;
import com.sg.welleza.api.cmp.CMPCommand;
import com.sg.welleza.api.cmp.CMPConnection;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.PKIMessageParser;
import com.sg.welleza.api.cmp.PKIMessageType;
import com.sg.welleza.api.cmp.PKIStatusInfoParser;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.crmf.RequestBuilder;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Revocation Request
 * 
 */
public class Revocation extends Command implements CMPCommand, PKIMessageType {
	public static final int FROM_USER = 0;
	public static final int FROM_CA = 1;
	private CMPConnection conn;
	/**
	 * Sent to the RR builder boxed as an Integer under the key "ReasonFlag"; setReason replaces
	 * this default.
	 */
	private int reasonFlag = 64;
	
	private UserInfo userInfo;
	private SGCertificate issuerCert;

	public Revocation(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setConnection(CMPConnection conn) {
		this.conn = conn;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setIssuerCert(SGCertificate cert) {
		this.issuerCert = cert;
	}

	public void setReason(int reasonFlag) {
		this.reasonFlag = reasonFlag;
	}
	
	public void execute() throws CMPException {
		if (conn == null) {
			throw new IllegalStateException("Connection is not set");
		}

		try {
			Map param = new HashMap();
			param.put("ReasonFlag", new Integer(this.reasonFlag));
			
			PKIMessage request = RequestBuilder.getInstance(RequestBuilder.RR, userInfo).getRequest(param);
			byte[] received = conn.sendAndReceive(request.getDEREncoded());

			PKIMessageParser parser = new PKIMessageParser(userInfo);
			parser.setIssuerCert(issuerCert);
			parser.setRequestMessage(request);
			parser.parse(received);
			// Here the reply is verified before its body tag is checked, so a verification failure
			// is reported before a wrong message type.
			parser.verify();

			if (parser.getBody().getTagNo() != RequestBuilder.RP) {
				throw new IllegalStateException("Invalid Response TagNo="
						+ parser.getBody().getTagNo());
			}

			// The body is decoded as RevRepContent and every PKIStatusInfo is checked in order. If
			// a check throws, the loop stops and eventOnSuccess is never reached. An empty status
			// array goes straight to success.
			RevRepContent revrep = RevRepContent.getInstance(parser.getBody().getBody().getDERObject());
			PKIStatusInfo[] status = revrep.getStatus();
			for (int i = 0; i < status.length; i++) {
				PKIStatusInfoParser statusParser = new PKIStatusInfoParser(status[i]);
				statusParser.verity();
			}

			// A revocation yields no result data, so listeners get null.
			eventOnSuccess(null);
		} 
		catch (IOException e){
			throw new CMPException(e);
		} 
		catch(SGCryptoException e){
			throw new CMPException(e);
		} 
		catch (SGException e) {
			throw new CMPException(e);
		}
	}
}
