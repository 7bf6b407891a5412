/*
 * Collects the header fields and body through setters, then generate builds a version 2 PKIHeader
 * from whatever is set at that moment and protects header plus body with the inherited generateMac
 * or generateSign. The reference number and authorization code given to the constructor go to
 * PKIMessageCommon. The protection algorithm is chosen with setProtectionAlg before generate; only
 * the MAC path fills in a default.
 */
package com.sg.welleza.api.cmp;

import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DERGeneralizedTime;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.cmp.PKIBody;
import com.ellazo.security.asn1.cmp.PKIHeader;
import com.ellazo.security.asn1.cmp.PKIMessage;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;
import com.ellazo.security.asn1.x509.GeneralName;
import com.ellazo.security.asn1.x509.X509Name;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Date;

/**
 * Builds a PKIMessage (version 2) from its header fields and body, protected by the
 * password-based MAC (generate(true)) or signed (generate(privateKey)).
 */
public class PKIMessageBuilder extends PKIMessageCommon {
	private GeneralName sender;
	private GeneralName recipient;
	private Date messageTime;
	private byte[] senderKID;
	private byte[] senderNonce;
	private byte[] recipNonce;
	private PKIBody body;

	public PKIMessageBuilder() {
		super(null, null);
	}

	public PKIMessageBuilder(String referenceNumber, String authCode) {
		// The authorization code becomes bytes in the platform default charset; a null code stays
		// null.
		super(referenceNumber, authCode == null ? null : authCode.getBytes());
	}

	/** A name given as text is an rfc822Name. */
	public void setSender(String name) {
		this.sender = new GeneralName(1, name);
	}

	/** The certificate's subject as a directoryName. */
	public void setSender(SGCertificate cert) throws SGCryptoException {
		try {
			this.sender = new GeneralName(X509Name.getInstance(ASN1Object.fromByteArray(
					cert.getX509Certificate().getSubjectX500Principal().getEncoded())));
		} catch (IOException e) {
			throw new SGCryptoException(e);
		}
	}

	public void setRecipient(String name) {
		this.recipient = new GeneralName(1, name);
	}

	public void setMessageTime(Date messageTime) {
		this.messageTime = messageTime;
	}

	public void setProtectionAlg(DERObjectIdentifier oid) {
		if (oid.equals(PKCSObjectIdentifiers.id_PasswordBasedMAC)) {
			// Each call draws a fresh 16-byte salt, so the MAC parameters, and with them the
			// header the protection covers, change whenever this is called again; the iteration
			// count is fixed at 10000.
			byte[] salt = new byte[16];
			new SecureRandom().nextBytes(salt);
			this.protectionAlg = new AlgorithmIdentifier(oid, new PBMParameter(salt, 10000));
		} else {
			// Any other algorithm, such as a signature OID, carries no parameters.
			this.protectionAlg = new AlgorithmIdentifier(oid);
		}
	}

	public void setSenderKID(byte[] senderKID) {
		this.senderKID = senderKID;
	}

	public void setSenderNonce(byte[] senderNonce) {
		this.senderNonce = senderNonce;
	}

	public void setRecipientNonce(byte[] recipNonce) {
		this.recipNonce = recipNonce;
	}

	public void setBody(PKIBody body) {
		this.body = body;
	}

	/** The message carries the password-based MAC made from the authorization code (callers pass true). */
	public PKIMessage generate(boolean protect) throws SGException, InvalidKeyException {
		// With no algorithm set, the password-based MAC is chosen here, with a new salt.
		if (protectionAlg == null) {
			setProtectionAlg(PKCSObjectIdentifiers.id_PasswordBasedMAC);
		}
		PKIHeader header = header(protectionAlg);
		return new PKIMessage(header, body, new DERBitString(generateMac(header, body)));
	}

	/** Signed with the private key under the protection algorithm set. */
	public PKIMessage generate(SGPrivateKey privateKey) throws SGException, InvalidKeyException {
		// protectionAlg is used as set, so setProtectionAlg must name the signature algorithm
		// before this call.
		PKIHeader header = header(protectionAlg);
		return new PKIMessage(header, body, new DERBitString(generateSign(header, body, privateKey)));
	}

	private PKIHeader header(AlgorithmIdentifier alg) {
		// Nine header slots; only 0, 1, 2, 5 and 6 are filled here and the others stay null, as
		// does any optional value that was never set.
		DEREncodable[] fields = new DEREncodable[9];
		fields[0] = messageTime == null ? null : new DERGeneralizedTime(messageTime);
		fields[1] = alg;
		fields[2] = senderKID == null ? null : new DEROctetString(senderKID);
		fields[5] = senderNonce == null ? null : new DEROctetString(senderNonce);
		fields[6] = recipNonce == null ? null : new DEROctetString(recipNonce);
		// A missing sender or recipient becomes an rfc822Name holding a single space, so the
		// header always has both names.
		return new PKIHeader(2, sender == null ? new GeneralName(1, " ") : sender,
				recipient == null ? new GeneralName(1, " ") : recipient, fields);
	}
}
