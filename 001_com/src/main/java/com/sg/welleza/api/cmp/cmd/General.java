/*
 * Fetches the CA certificate. execute sends a genm built by RequestBuilder and expects a genp. It
 * reads the first InfoTypeAndValue's value as a certificate, then verifies the reply: its
 * recipNonce against the request and its protection, checking signed replies against that
 * certificate. getIssuerCert gives the result after execute.
 */
package com.sg.welleza.api.cmp.cmd;

import com.ellazo.security.asn1.cmp.GenMsgContent;
import com.ellazo.security.asn1.cmp.InfoTypeAndValue;
import com.ellazo.security.asn1.cmp.PKIMessage;
import com.sg.welleza.api.cmp.CMPCommand;
import com.sg.welleza.api.cmp.CMPConnection;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.PKIMessageParser;
import com.sg.welleza.api.cmp.PKIMessageType;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.crmf.RequestBuilder;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;

import java.io.IOException;

/**
 * General Message: asks the CA for its certificate (genm with id-it-caProtEncCert); the genp
 * carries it as the value, and the reply is verified with it.
 */
public class General implements CMPCommand, PKIMessageType {
	private CMPConnection conn;
	private UserInfo userInfo;
	private SGCertificate issuerCert;

	public General(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setConnection(CMPConnection conn) {
		this.conn = conn;
	}

	public void execute() throws CMPException {
		if (conn == null) {
			throw new IllegalStateException("Connection is not set");
		}

		try {
			PKIMessage request = RequestBuilder.getInstance(RequestBuilder.GENM, userInfo).getRequest();
			byte[] received = conn.sendAndReceive(request.getDEREncoded());

			PKIMessageParser response = new PKIMessageParser(userInfo);
			// Giving the parser the request makes verify check that the reply's recipNonce matches
			// this genm's senderNonce.
			response.setRequestMessage(request);
			response.parse(received);
			if (response.getBody().getTagNo() != RequestBuilder.GENP) {
				throw new IllegalStateException("Invalid Response TagNo=" + response.getBody().getTagNo());
			}

			// Only the first entry is read; a genp with no entries ends in
			// ArrayIndexOutOfBoundsException rather than CMPException.
			InfoTypeAndValue[] infos = GenMsgContent.getInstance(response.getBody().getBody()).toInfoTypeAndValueArray();
			this.issuerCert = SGCertificateFactory.getInstance().generateCertificate(
					infos[0].getInfoValue().getDERObject().getDEREncoded());
			// When the reply is signed, verify needs the issuer certificate, so it is set before
			// verify runs.
			response.setIssuerCert(this.issuerCert);
			response.verify();
		} catch (IOException e) {
			throw new CMPException(e);
		} catch (SGException e) {
			throw new CMPException(e);
		}
	}

	/**
	 * null until execute has read a genp.
	 */
	public SGCertificate getIssuerCert() {
		return issuerCert;
	}
}
