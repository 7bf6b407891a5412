/*
 * Runs one CMP key recovery exchange. execute builds a KRR through RequestBuilder from the
 * keyBackup flag and the issuer certificate, sends it over the set connection and parses the reply
 * against the request. The reply is read with the current sign and KM private keys and verified.
 * Its recovered KM private key is then installed into the shared UserInfo before the listener is
 * called, so the listener and later users of that UserInfo see the new KM key pair. A Confirm with
 * swapped nonces and the reply's session key ends the exchange.
 */
package com.sg.welleza.api.cmp.cmd;

import com.ellazo.security.asn1.cmp.ErrorMsgContent;
import com.ellazo.security.asn1.cmp.PKIMessage;
import com.sg.welleza.api.cmp.CMPCommand;
import com.sg.welleza.api.cmp.CMPConnection;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.KeyRecRepContentParser;
import com.sg.welleza.api.cmp.PKIMessageParser;
import com.sg.welleza.api.cmp.PKIMessageType;
import com.sg.welleza.api.cmp.PKIStatusInfoParser;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.crmf.RequestBuilder;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGKeyPair;
import com.sg.welleza.api.key.impl.RAWPrivateKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;

/**
 * Key Recovery Request: sends a KRR (MAC-protected with the authorization code) for a new sign
 * key pair, requires a KRP reply with the new sign certificate and the kept KM certificate and
 * private key; the recovered KM key replaces userInfo's KM key pair before the listener is told,
 * then the certificates are confirmed with the session key.
 */
public class KeyRecovery extends Command implements CMPCommand, PKIMessageType {
	private CMPConnection conn;
	private UserInfo userInfo;
	private boolean keyBackup = false;
	private SGCertificate issuerCert;

	public KeyRecovery(UserInfo userInfo) {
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

			PKIMessage request = RequestBuilder.getInstance(RequestBuilder.KRR, userInfo).getRequest(param);
			byte[] received = conn.sendAndReceive(request.getDEREncoded());

			PKIMessageParser response = new PKIMessageParser(userInfo);
			response.setIssuerCert(this.issuerCert);
			response.setRequestMessage(request);
			response.parse(received);

			// If verity returns without throwing, the KRP check below still throws
			// IllegalStateException, because the tag is ERROR.
			if (response.getBody().getTagNo() == RequestBuilder.ERROR) {
				new PKIStatusInfoParser(ErrorMsgContent.getInstance(response.getBody().getBody()).getPKIStatus()).verity();
			}
			if (response.getBody().getTagNo() != RequestBuilder.KRP) {
				throw new IllegalStateException("Invalid Response TagNo=" + response.getBody().getTagNo());
			}

			// The parser gets the key pairs as they are before recovery; userInfo's KM key pair is
			// replaced only after parsing and verification.
			KeyRecRepContentParser repParser = new KeyRecRepContentParser(userInfo.getSignKeyPair().getPrivate(), userInfo.getKmKeyPair().getPrivate());
			repParser.parse(response.getBody().getBody());
			// The body is parsed before verify runs. A verification failure throws before userInfo
			// is changed.
			response.verify();

			// Index 0 is the new sign certificate and index 1 the KM certificate. A reply with
			// fewer than two entries fails here, with userInfo unchanged.
			SGCertificate signCert = SGCertificateFactory.getInstance().generateCertificate((byte[])repParser.getCertificates().get(0));
			SGCertificate kmCert = SGCertificateFactory.getInstance().generateCertificate((byte[])repParser.getCertificates().get(1));
			// This check runs after both certificates are decoded. A missing key throws this
			// CMPException directly, not wrapped, and userInfo keeps its old KM key pair.
			if (repParser.getKMPrivateKey() == null) {
				throw new CMPException("no KM private key in the reply");
			}
			// The recovered bytes are decoded as a PKCS#8 RSA key through the JCA KeyFactory and
			// paired with the public key of the new KM certificate. Bytes that are not a valid
			// PKCS#8 RSA key raise a GeneralSecurityException, which is wrapped below.
			userInfo.setKmKeyPair(new SGKeyPair(kmCert.getX509Certificate().getPublicKey(), new RAWPrivateKey(1,
					KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(repParser.getKMPrivateKey())), null)));

			HashMap data = new HashMap();
			data.put("signCert", signCert);
			data.put("kmCert", kmCert);
			data.put("caPubs", repParser.getCaPubs());
			// The KM key pair is already replaced when the listener runs, and Confirm runs after
			// the listener.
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
		} catch (GeneralSecurityException e) {
			throw new CMPException(e);
		}
	}
}
