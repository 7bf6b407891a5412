/*
 * Runs one CMP initialization exchange over a caller-supplied connection. execute builds the IR
 * through RequestBuilder from the keyBackup flag and the issuer certificate, sends its DER
 * encoding, and parses the reply with a PKIMessageParser that knows the request and the issuer.
 * The reply's certificate content is read with the user's sign and KM private keys and then
 * verified. A Confirm command reuses the same connection with the nonces swapped. setConnection
 * must be called before execute; keyBackup defaults to false and issuerCert stays null unless set.
 */
package com.sg.welleza.api.cmp.cmd;

import com.ellazo.security.asn1.cmp.ErrorMsgContent;
import com.ellazo.security.asn1.cmp.PKIMessage;
import com.sg.welleza.api.cmp.CMPCommand;
import com.sg.welleza.api.cmp.CMPConnection;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.CertRepMessageParser;
import com.sg.welleza.api.cmp.PKIMessageParser;
import com.sg.welleza.api.cmp.PKIMessageType;
import com.sg.welleza.api.cmp.PKIStatusInfoParser;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.crmf.RequestBuilder;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;

import java.io.IOException;
import java.util.HashMap;

/**
 * Initialization Request: sends an IR (MAC-protected with the authorization code), requires an IP
 * reply, reports the issued certificates to the listener and then confirms with the session key
 * of the reply. An error reply ends in CMPException.
 */
public class Initialization extends Command implements CMPCommand, PKIMessageType {
	private CMPConnection conn;
	private UserInfo userInfo;
	private boolean keyBackup = false;
	private SGCertificate issuerCert;

	public Initialization(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setConnection(CMPConnection conn) {
		this.conn = conn;
	}

	public void setKeyBackup(boolean keyBackup) {
		this.keyBackup = keyBackup;
	}

	public void setIssuerCert(SGCertificate issuerCert) {
		this.issuerCert = issuerCert;
	}

	public void execute() throws CMPException {
		// Fails before any message is built, so nothing is sent without a connection.
		if (conn == null) {
			throw new IllegalStateException("Connection is not set");
		}

		try {
			HashMap param = new HashMap();
			// The flag travels as the string "true" or "false", not as a Boolean object.
			param.put("keyBackup", Boolean.toString(this.keyBackup));
			param.put("issuerCert", this.issuerCert);

			PKIMessage request = RequestBuilder.getInstance(RequestBuilder.IR, userInfo).getRequest(param);
			byte[] received = conn.sendAndReceive(request.getDEREncoded());

			PKIMessageParser response = new PKIMessageParser(userInfo);
			response.setIssuerCert(this.issuerCert);
			// Both setters run before parse, so the parser has the request and the issuer
			// certificate when it reads the reply.
			response.setRequestMessage(request);
			response.parse(received);

			// If verity returns without throwing, the tag is still ERROR, so the IP check below
			// throws IllegalStateException. An error reply therefore never reaches the certificate
			// handling.
			if (response.getBody().getTagNo() == RequestBuilder.ERROR) {
				new PKIStatusInfoParser(ErrorMsgContent.getInstance(response.getBody().getBody()).getPKIStatus()).verity();
			}
			if (response.getBody().getTagNo() != RequestBuilder.IP) {
				throw new IllegalStateException("Invalid Response TagNo=" + response.getBody().getTagNo());
			}

			// The body is parsed before response.verify(). A verification failure throws after
			// parsing but before the listener or Confirm is reached.
			CertRepMessageParser repParser = new CertRepMessageParser(userInfo.getSignKeyPair().getPrivate(), userInfo.getKmKeyPair().getPrivate());
			repParser.parse(response.getBody().getBody());
			response.verify();

			HashMap data = new HashMap();
			// Index 0 is taken as the sign certificate and index 1 as the KM certificate. A reply
			// with fewer than two entries fails here.
			data.put("signCert", SGCertificateFactory.getInstance().generateCertificate((byte[])repParser.getCertificates().get(0)));
			data.put("kmCert", SGCertificateFactory.getInstance().generateCertificate((byte[])repParser.getCertificates().get(1)));
			data.put("caPubs", repParser.getCaPubs());
			// The listener hears of success before the confirmation is sent, so a failing Confirm
			// still throws after eventOnSuccess has run.
			eventOnSuccess(data);

			Confirm cc = new Confirm(userInfo);
			cc.setConnection(conn);
			// The nonces are swapped: the reply's recipNonce becomes the confirm's senderNonce,
			// and the reply's senderNonce becomes its recipNonce.
			cc.setSenderNonce(response.getHeader().getRecipNonce().getOctets());
			cc.setRecipNonce(response.getHeader().getSenderNonce().getOctets());
			cc.setSessionKey(repParser.getSessionKey());
			cc.execute();
		} catch (IOException e) {
			throw new CMPException(e);
		} catch (SGException e) {
			throw new CMPException(e);
		}
	}
}
