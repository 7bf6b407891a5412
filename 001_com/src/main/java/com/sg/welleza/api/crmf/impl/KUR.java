/*
 * Builds a key update request that asks for new certificates to replace the user's current ones.
 * Unlike IR, the message is signed rather than MAC-protected: the current signing certificate is
 * the sender and generate receives the signing private key. generateCertReqMessages makes request
 * 0 for the signing key pair and, when a key-management pair exists, request 1. Each request names
 * the certificate being replaced in an old-certificate-ID control and carries a proof of
 * possession. getRequest reads issuerCert from the map before request 0's registration info uses
 * it, so getRequest must run first.
 */
package com.sg.welleza.api.crmf.impl;

import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.cmp.PKIBody;
import com.ellazo.security.asn1.cmp.PKIMessage;
import com.ellazo.security.asn1.crmf.CertReqMessages;
import com.ellazo.security.asn1.crmf.CertReqMsg;
import com.ellazo.security.asn1.crmf.CertRequest;
import com.ellazo.security.asn1.crmf.CertTemplate;
import com.ellazo.security.asn1.crmf.Controls;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.PKIMessageBuilder;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.crmf.CertTemplateBuilder;
import com.sg.welleza.api.crmf.ControlsBuilder;
import com.sg.welleza.api.crmf.RegInfoBuilder;
import com.sg.welleza.api.crmf.RequestBuilder;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGKeyPair;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class KUR extends RequestBuilder {

	SGCertificate issuerCert;
	
	public KUR(UserInfo userInfo) {
		super(userInfo);
	}

	public PKIMessage getRequest(Map param) throws CMPException {
		if (param == null) param = new HashMap();
		issuerCert = (SGCertificate)param.get("issuerCert");

		byte[] senderNonce = new byte[128];
		new SecureRandom().nextBytes(senderNonce);
		
        PKIMessageBuilder gen = new PKIMessageBuilder(userInfo.getReferNumber(), userInfo.getAuthCode());
        try {
        	gen.setRecipient(" ");
        	gen.setMessageTime(new Date());
        	gen.setSender(userInfo.getSignCert());
        	// The header protection is fixed at SHA-1 with RSA, whatever key size
        	// RequestFactoryUtils sees when it chooses the proof-of-possession algorithm.
        	gen.setProtectionAlg(PKCSObjectIdentifiers.sha1WithRSAEncryption);
        	gen.setSenderNonce(senderNonce);
            
            gen.setBody(PKIBody.getInstance(new DERTaggedObject(RequestBuilder.KUR, generateCertReqMessages())));

            return gen.generate(userInfo.getSignPriKey());
        } catch (IOException e) {
            throw new CMPException(e);
        } catch (SGException e) {
            throw new CMPException(e);
        } catch (InvalidKeyException e) {
            throw new CMPException(e);
        }
	}
	
	public CertReqMessages generateCertReqMessages() throws IOException, SGException {
		if(userInfo.getSignKeyPair() == null) {
			throw new IllegalArgumentException("Signature Key Pair is NULL.");
		}
		
		ASN1EncodableVector v = new ASN1EncodableVector();
		// The signing pair is matched with the signing certificate and the key-management pair
		// with the key-management certificate. Each request's old-certificate ID therefore points
		// at the certificate for that same key.
		v.add(generateCertReqMsg(0, userInfo.getSignKeyPair(), userInfo.getSignCert(), userInfo.getIdn()));
		if(userInfo.getKmKeyPair() != null) {
			v.add(generateCertReqMsg(1, userInfo.getKmKeyPair(), userInfo.getKmCert(), null));
		}

		return CertReqMessages.getInstance(new DERSequence(v));
	}
	
	CertReqMsg generateCertReqMsg(int id, SGKeyPair keyPair, SGCertificate userCert, String idn) throws IOException, SGException {
		CertRequest certReq = new CertRequest();
		certReq.setCertReqId(new DERInteger(id));
		certReq.setCertTemplate(generateCertTemplate(keyPair.getPublic()));
		// The control is built from userCert, so it identifies which existing certificate this new
		// key replaces.
		certReq.setControls(generateControls(userCert));

		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(certReq);
		v.add(RequestFactoryUtils.generateProofOfPossession(keyPair).getDERObject());
		
		// Both conditions must hold before VID registration info is added. For example, ID 1 gets
		// none even with a non-null idn.
		if(id == 0 && idn != null) {
			RegInfoBuilder gen = new RegInfoBuilder();
			gen.addVID(userInfo, issuerCert, idn);
			v.add(gen.generate());
		}

		return CertReqMsg.getInstance(new DERSequence(v));
	}
	
	CertTemplate generateCertTemplate(PublicKey pubKey) {
		CertTemplateBuilder gen = new CertTemplateBuilder();
		gen.setPublicKey(pubKey);
		
		return gen.generate();
	}
	
	Controls generateControls(SGCertificate userCert) throws SGCryptoException {
		ControlsBuilder gen = new ControlsBuilder();
		gen.addOldCertId(userCert);
		
		return gen.generate();
	}
}
