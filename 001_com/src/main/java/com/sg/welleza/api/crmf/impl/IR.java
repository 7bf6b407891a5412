/*
 * Builds a CMP initialization request from the user's key pairs. getRequest copies options from
 * the parameter map into fields, sets header values on a PKIMessageBuilder and calls
 * generateCertReqMessages. That method yields a CertReqMsg with ID 0 for the signing key pair and,
 * when a key-management pair exists, a second with ID 1. Each carries a template holding only the
 * public key plus a signed proof of possession from RequestFactoryUtils. The issuerCert and
 * keyBackup fields are set in getRequest and read by the per-message builders, so getRequest must
 * run first. KRR reuses this whole path.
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
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.PKIMessageBuilder;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.crmf.CertTemplateBuilder;
import com.sg.welleza.api.crmf.ControlsBuilder;
import com.sg.welleza.api.crmf.RegInfoBuilder;
import com.sg.welleza.api.crmf.RequestBuilder;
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

/**
 * Initialization Request
 * 
 */
public class IR extends RequestBuilder {

	/**
	 * Parsed from the map's "keyGenPosition" string, or 0 when the entry is absent.
	 */
	protected int keyGenPosition = 0;
	//키 백업을 할것인가 안할것인가?
	protected boolean keyBackup = false;
	
	/**
	 * Taken from the "issuerCert" map entry and used by the VID registration info and the archive
	 * options. It is null if the caller omits it.
	 */
	protected SGCertificate issuerCert;
	
	public IR(UserInfo userInfo) {
		super(userInfo);
	}

	public PKIMessage getRequest(Map param) throws CMPException {
		if (param == null) param = new HashMap();
		issuerCert = (SGCertificate)param.get("issuerCert");
        //키를 생성하는 위치
		keyGenPosition = param.get("keyGenPosition") == null ? 0 : Integer.parseInt((String)param.get("keyGenPosition"));
        //키 백업을 할것인가 안할것인가?
		keyBackup = param.get("keyBackup") == null ? false : Boolean.valueOf((String)param.get("keyBackup")).booleanValue();

		// A fresh 128-byte random sender nonce is made for every request.
		byte[] senderNonce = new byte[128];
		new SecureRandom().nextBytes(senderNonce);
		
        PKIMessageBuilder gen = new PKIMessageBuilder(userInfo.getReferNumber(), userInfo.getAuthCode());
        try {
        	gen.setSender(" ");
        	gen.setRecipient(" ");
        	gen.setMessageTime(new Date());
        	// The message is MAC-protected with the authorization code given to the builder, and
        	// the reference number is the key ID.
        	gen.setProtectionAlg(PKCSObjectIdentifiers.id_PasswordBasedMAC);
        	gen.setSenderKID(userInfo.getReferNumber().getBytes());
        	gen.setSenderNonce(senderNonce);
            
            gen.setBody(PKIBody.getInstance(new DERTaggedObject(true, RequestBuilder.IR, generateCertReqMessages())));

            return gen.generate(true);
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
		// The signing request receives the user's idn, so it may carry VID registration info. The
		// key-management request gets no idn and never carries it.
		v.add(generateSignCertReqMsg(userInfo.getSignKeyPair(), userInfo.getIdn()));
		if(userInfo.getKmKeyPair() != null) {
			v.add(generateKmCertReqMsg(userInfo.getKmKeyPair(), null));
		}
		return CertReqMessages.getInstance(new DERSequence(v));
	}
	
	CertReqMsg generateSignCertReqMsg(SGKeyPair keyPair, String idn) throws IOException, SGException {
		CertRequest certReq = new CertRequest();
		certReq.setCertReqId(new DERInteger(0));
		certReq.setCertTemplate(generateCertTemplate(keyPair.getPublic()));

		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(certReq);
		v.add(RequestFactoryUtils.generateProofOfPossession(keyPair).getDERObject());

		if(idn != null) {
			RegInfoBuilder gen = new RegInfoBuilder();
			gen.addVID(userInfo, issuerCert, idn);
			v.add(gen.generate());
		}
		
		return CertReqMsg.getInstance(new DERSequence(v));
	}
	
	CertReqMsg generateKmCertReqMsg(SGKeyPair keyPair, SGCertificate userCert) throws IOException, SGException {
		CertRequest certReq = new CertRequest();
		certReq.setCertReqId(new DERInteger(1));
		certReq.setCertTemplate(generateCertTemplate(keyPair.getPublic()));
		// Only when keyBackup is true is the key-management private key placed into archive-option
		// controls built against issuerCert.
		if(keyBackup) {
			ControlsBuilder gen = new ControlsBuilder();
			gen.addPkiArchiveOptions(issuerCert, keyPair.getPrivate());
			certReq.setControls(gen.generate());
		}		

		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(certReq);
		v.add(RequestFactoryUtils.generateProofOfPossession(keyPair).getDERObject());
		
		return CertReqMsg.getInstance(new DERSequence(v));
	}
	
	CertTemplate generateCertTemplate(PublicKey pubKey) {
		CertTemplateBuilder gen = new CertTemplateBuilder();
		gen.setPublicKey(pubKey);
		
		return gen.generate();
	}
}
