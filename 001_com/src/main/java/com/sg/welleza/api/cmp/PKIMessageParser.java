/*
 * Set the request for the nonce check and, for signed replies, the issuer certificate; then parse
 * the DER bytes, then verify. getHeader, getBody and verify all read the parsed message, so parse
 * must come first. verify checks the nonce first, then that protection is present, then the MAC or
 * the signature.
 */
package com.sg.welleza.api.cmp;

import com.ellazo.security.asn1.ASN1InputStream;
import com.ellazo.security.asn1.cmp.PKIBody;
import com.ellazo.security.asn1.cmp.PKIHeader;
import com.ellazo.security.asn1.cmp.PKIMessage;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.ellazo.security.util.OID;
import com.sg.welleza.api.crypto.SGSignVerifier;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a reply PKIMessage and checks it: its protection (the password-based MAC from the
 * subscriber's authorization code, or the signature of the issuer certificate) and that it answers
 * the request (its recipNonce is the request's senderNonce).
 */
public class PKIMessageParser extends PKIMessageCommon {
	private PKIMessage message;
	private PKIMessage request;
	private SGCertificate issuerCert;

	public PKIMessageParser(UserInfo userInfo) {
		// Passes the subscriber's reference number and authorization code, as default-charset
		// bytes, to the base class that generateMac works from.
		super(userInfo.getReferNumber(), userInfo.getAuthCode() == null ? null : userInfo.getAuthCode().getBytes());
	}

	public void setIssuerCert(SGCertificate issuerCert) {
		this.issuerCert = issuerCert;
	}

	public void setRequestMessage(PKIMessage request) {
		this.request = request;
	}

	public void parse(byte[] encoded) throws IOException {
		this.message = PKIMessage.getInstance(new ASN1InputStream(encoded).readObject());
	}

	public PKIHeader getHeader() {
		return message.getHeader();
	}

	public PKIBody getBody() {
		return message.getBody();
	}

	public void verify() throws CMPException, SGException {
		// Skipped when no request was set or the request had no senderNonce; otherwise a reply
		// with no recipNonce, or one differing in any byte, is rejected.
		if (request != null && request.getHeader().getSenderNonce() != null) {
			if (getHeader().getRecipNonce() == null || !Arrays.equals(getHeader().getRecipNonce().getOctets(),
					request.getHeader().getSenderNonce().getOctets())) {
				throw new CMPException("reply does not answer the request (recipNonce)");
			}
		}
		if (message.getProtection() == null || getHeader().getProtectionAlg() == null) {
			throw new CMPException("reply is not protected");
		}
		byte[] protection = message.getProtection().getBytes();
		String alg = getHeader().getProtectionAlg().getObjectId().getId();
		boolean ok;
		// The MAC is recomputed over the reply's own header and body and compared byte for byte
		// with the protection bits.
		if (alg.equals(PKCSObjectIdentifiers.id_PasswordBasedMAC.getId())) {
			ok = Arrays.equals(protection, generateMac(getHeader(), getBody()));
		} else {
			if (issuerCert == null) {
				throw new CMPException("issuer certificate is not set");
			}
			// The signature algorithm name comes from the protection OID through OID.getAlgName.
			SGSignVerifier verifier = new SGSignVerifier(OID.getAlgName(alg));
			verifier.init(issuerCert);
			verifier.update(getProtectedPart(getHeader(), getBody()));
			ok = verifier.verify(protection);
		}
		if (!ok) {
			throw new CMPException("reply protection does not verify");
		}
	}
}
