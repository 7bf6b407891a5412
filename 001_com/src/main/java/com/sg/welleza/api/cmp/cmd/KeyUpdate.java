/*
 * Runs one key update exchange over a CMP connection. It builds a KUR request, sends it, checks
 * that the reply body is a KUP, then parses the certificate reply and verifies it. It keeps the
 * new signing and key-management certificates and the caPubs bytes, reports them to listeners, and
 * then sends a confirmation on the same connection. A connection must be set before execute is
 * called, and the getters return null until execute succeeds.
 */
package com.sg.welleza.api.cmp.cmd;

import com.ellazo.security.asn1.cmp.PKIMessage;
import com.sg.welleza.api.cmp.CMPCommand;
import com.sg.welleza.api.cmp.CMPConnection;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.CertRepMessageParser;
import com.sg.welleza.api.cmp.PKIMessageParser;
import com.sg.welleza.api.cmp.PKIMessageType;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.crmf.RequestBuilder;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;

import java.io.IOException;
import java.util.HashMap;

/**
 * Key Update Request
 * 
 */
public class KeyUpdate extends Command implements CMPCommand, PKIMessageType {
	/**
	 * Values for keyGenPosition; execute sends the chosen one to the request builder as a decimal
	 * string, "0" or "1".
	 */
	public static final int FROM_USER = 0;
	public static final int FROM_CA = 1;
	private CMPConnection conn;
	private UserInfo userInfo;
	private int keyGenPosition = FROM_USER;
	private boolean keyBackup = false;
	private SGCertificate signCert;
	private SGCertificate kmCert;
	private byte[] caPubs;

	private SGCertificate issuerCert;

	public KeyUpdate(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setConnection(CMPConnection conn) {
		this.conn = conn;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setKeyGenPosition(int position) {
		this.keyGenPosition = position;
	}

	public void setKeyBackup(boolean keyBackup) {
		this.keyBackup = keyBackup;
	}

	public void setIssuerCert(SGCertificate issuerCert) {
		this.issuerCert = issuerCert;
	}

	public void execute() throws CMPException {
		if (conn == null) {
			throw new IllegalStateException("Connection is not set");
		}

		try {
			// Options reach the KUR builder through this raw map; a null issuerCert is stored as a
			// null value.
			HashMap param = new HashMap();
			param.put("keyGenPosition", "" + this.keyGenPosition);
			param.put("keyBackup", Boolean.toString(this.keyBackup));
			param.put("issuerCert", this.issuerCert);

			PKIMessage request = RequestBuilder.getInstance(RequestBuilder.KUR, userInfo).getRequest(param);
			byte[] received = conn.sendAndReceive(request.getDEREncoded());

			PKIMessageParser response = new PKIMessageParser(userInfo);
			response.setIssuerCert(this.issuerCert);
			response.setRequestMessage(request);
			response.parse(received);

			// Any body tag other than KUP (8) raises IllegalStateException, which is not wrapped
			// in CMPException.
			if (response.getBody().getTagNo() != RequestBuilder.KUP) {
				throw new IllegalStateException("Invalid Response TagNo="
						+ response.getBody().getTagNo());
			}

			// The reply parser is given the private keys of both user key pairs, so both must be
			// present in userInfo.
			CertRepMessageParser repParser = new CertRepMessageParser(userInfo.getSignKeyPair().getPrivate(), userInfo.getKmKeyPair().getPrivate());
			repParser.parse(response.getBody().getBody());
			
			response.verify();

			this.caPubs = repParser.getCaPubs();
			// Certificates are taken by position: entry 0 becomes the signing certificate and
			// entry 1 the key-management certificate, so a reply with fewer than two entries fails
			// here.
			this.signCert = SGCertificateFactory.getInstance().generateCertificate((byte[])repParser.getCertificates().get(0));
			this.kmCert = SGCertificateFactory.getInstance().generateCertificate((byte[])repParser.getCertificates().get(1));
			
			HashMap data = new HashMap();
			data.put("signCert", signCert);
			data.put("kmCert", kmCert);
			data.put("caPubs", caPubs);
			// Listeners receive the certificates before the confirmation is sent, so they are
			// notified even if the confirmation later fails.
			eventOnSuccess(data);

			Confirm cc = new Confirm(userInfo);
			cc.setConnection(conn);
			// The nonces are swapped: the reply's recipient nonce becomes the confirm's sender
			// nonce, and the reply's sender nonce becomes its recipient nonce.
			cc.setSenderNonce(response.getHeader().getRecipNonce().getOctets());
			cc.setRecipNonce(response.getHeader().getSenderNonce().getOctets());
			cc.setPrivateKey(userInfo.getSignPriKey());
			cc.execute();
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
	
	public SGCertificate getSignCert() {
		return signCert;
	}
	
	public SGCertificate getKmCert() {
		return kmCert;
	}
	
	public byte[] getCaPubs() {
		return this.caPubs;
	}
}
