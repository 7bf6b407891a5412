/*
 * Builds a CMP revocation request for the user's certificates. It is signed with the signing
 * private key and names the signing certificate as sender. generateRevReqContent creates one
 * RevDetails for the signing certificate and a second one when a key-management certificate
 * exists. Each holds a template with only the serial number, and both use the same reason flags.
 */
package com.sg.welleza.api.crmf.impl;

import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.cmp.PKIBody;
import com.ellazo.security.asn1.cmp.PKIMessage;
import com.ellazo.security.asn1.cmp.RevDetails;
import com.ellazo.security.asn1.cmp.RevReqContent;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.ellazo.security.asn1.x509.ReasonFlags;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.PKIMessageBuilder;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.crmf.CertTemplateBuilder;
import com.sg.welleza.api.crmf.RequestBuilder;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class RR extends RequestBuilder {

	public RR(UserInfo userInfo) {
		super(userInfo);
	}

	public PKIMessage getRequest(Map param) throws CMPException {
		byte[] senderNonce = new byte[128];
		new SecureRandom().nextBytes(senderNonce);

		if (param == null) param = new HashMap();
		// This entry must be an Integer, unlike the String options of the other request types.
		// When absent it defaults to 64, which is passed unchanged to ReasonFlags.
		Integer reasonFlag = (Integer) param.get("ReasonFlag");
		if (reasonFlag == null)
			reasonFlag = new Integer(64);

		// No reference number or authorization code is given to the builder. The only protection
		// is the private-key signature in generate below.
		PKIMessageBuilder gen = new PKIMessageBuilder();
		try {
			gen.setSender(userInfo.getSignCert());
			gen.setRecipient(" ");
			gen.setProtectionAlg(PKCSObjectIdentifiers.sha1WithRSAEncryption);
			gen.setSenderNonce(senderNonce);
            
			// The body is built before generate, so a missing signing certificate throws
			// IllegalArgumentException, which escapes without being wrapped in CMPException.
			gen.setBody(PKIBody.getInstance(new DERTaggedObject(true, RequestBuilder.RR, generateRevReqContent(reasonFlag.intValue()))));

			return gen.generate(userInfo.getSignPriKey());
		} catch (IOException e) {
			throw new CMPException(e);
		} catch (SGException e) {
			throw new CMPException(e);
		} catch (InvalidKeyException e) {
			throw new CMPException(e);
		}
	}

	public RevReqContent generateRevReqContent(int reasonFlag)
	throws IOException, SGException {
		if(userInfo.getSignCert() == null) {
			throw new IllegalArgumentException("Signature Certificate is not setted.");
		}

		ASN1EncodableVector v = new ASN1EncodableVector();
		// The signing certificate always comes first. The key-management certificate is added only
		// when present and shares the same reason flag.
		v.add(generateRevDetails(0, userInfo.getSignCert(), reasonFlag));
		if(userInfo.getKmCert() != null) {
			v.add(generateRevDetails(1, userInfo.getKmCert(), reasonFlag));
		}
		return RevReqContent.getInstance(new DERSequence(v));		            		
	}

	RevDetails generateRevDetails(int id, SGCertificate userCert, int reasonFlag) throws IOException, SGException {
		CertTemplateBuilder gen = new CertTemplateBuilder();
		// The serial number string is the certificate's decimal serial, of any length.
		gen.setSerialNumber(new BigInteger(userCert.getSerialNumber()));

		return new RevDetails(gen.generate(), new ReasonFlags(reasonFlag),null);
	}
}
