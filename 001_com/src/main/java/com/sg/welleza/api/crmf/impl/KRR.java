/*
 * Builds a key recovery request by repeating the steps of IR's getRequest and changing only the
 * body tag. It parses the same map options into the inherited fields and applies password-based
 * MAC protection, with the reference number as key ID and a fresh 128-byte nonce. It then reuses
 * IR's generateCertReqMessages, so the signing request (ID 0), the optional key-management request
 * (ID 1) and the archive options under keyBackup match an initialization request exactly.
 */
package com.sg.welleza.api.crmf.impl;

import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.cmp.PKIBody;
import com.ellazo.security.asn1.cmp.PKIMessage;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.PKIMessageBuilder;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.crmf.RequestBuilder;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class KRR extends IR {

    public KRR(UserInfo userInfo) {
        super(userInfo);
    }
    
    public PKIMessage getRequest(Map param) throws CMPException {
		if (param == null) param = new HashMap();
		issuerCert = (SGCertificate)param.get("issuerCert");
        //키를 생성하는 위치
		keyGenPosition = param.get("keyGenPosition") == null ? 0 : Integer.parseInt((String)param.get("keyGenPosition"));
        //키 백업을 할것인가 안할것인가?
		keyBackup = param.get("keyBackup") == null ? false : Boolean.valueOf((String)param.get("keyBackup")).booleanValue();

		byte[] senderNonce = new byte[128];
		new SecureRandom().nextBytes(senderNonce);
		
        PKIMessageBuilder gen = new PKIMessageBuilder(userInfo.getReferNumber(), userInfo.getAuthCode());
        try {
        	gen.setSender(" ");
        	gen.setRecipient(" ");
        	gen.setMessageTime(new Date());
        	gen.setProtectionAlg(PKCSObjectIdentifiers.id_PasswordBasedMAC);
        	gen.setSenderKID(userInfo.getReferNumber().getBytes());
        	gen.setSenderNonce(senderNonce);
            
            // The KRR tag is the only difference from IR. This override does not call super, so
            // any change to IR's header steps has to be repeated here by hand.
            gen.setBody(PKIBody.getInstance(new DERTaggedObject(true, RequestBuilder.KRR, generateCertReqMessages())));

            return gen.generate(true);
        } catch (IOException e) {
            throw new CMPException(e);
        } catch (SGException e) {
            throw new CMPException(e);
        } catch (InvalidKeyException e) {
            throw new CMPException(e);
        }
	}

}
