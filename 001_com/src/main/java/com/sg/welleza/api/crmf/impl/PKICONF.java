/*
 * Builds a CMP PKI confirmation message that echoes the nonces of an earlier exchange. The caller
 * supplies "SenderNonce" and "RecipNonce" byte arrays. Protection then depends on the map. With
 * "SessionKey", the message is MAC-protected, the builder's secret is the key's lowercase string
 * form, and the authorization code is the key ID. Otherwise, with "PrivateKey", it is signed with
 * SHA-1 with RSA and has an empty key ID.
 */
package com.sg.welleza.api.crmf.impl;

import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.cmp.PKIBody;
import com.ellazo.security.asn1.cmp.PKIConfirmContent;
import com.ellazo.security.asn1.cmp.PKIMessage;
import com.ellazo.security.asn1.pkcs.PKCSObjectIdentifiers;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.PKIMessageBuilder;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.crmf.RequestBuilder;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.common.util.StringUtils;

import java.security.InvalidKeyException;
import java.util.Date;
import java.util.Map;

public class PKICONF extends RequestBuilder{

	public PKICONF(UserInfo userInfo) {
		super(userInfo);
	}

	
	public PKIMessage getRequest(Map param) throws CMPException {
		// Only the two nonces are checked here. A missing SessionKey and PrivateKey is reported
		// later, and both cases throw IllegalArgumentException rather than CMPException.
		if(param==null||param.get("RecipNonce")==null
    			||param.get("SenderNonce")==null) {
    		throw new IllegalArgumentException("Illegal Parameter: Parameter is null!");    		
    	}			
		PKIMessageBuilder gen = new PKIMessageBuilder(userInfo.getReferNumber(), StringUtils.bin2str((byte[])param.get("SessionKey")).toLowerCase());
        try {
        	gen.setSender(" ");
        	gen.setRecipient(" ");
        	gen.setMessageTime(new Date());
        	gen.setSenderNonce((byte[])param.get("SenderNonce"));    	
			gen.setRecipientNonce((byte[])param.get("RecipNonce"));
			
			gen.setBody(PKIBody.getInstance(new DERTaggedObject(true,RequestBuilder.PKICONF,new PKIConfirmContent())));
            // SessionKey wins when both SessionKey and PrivateKey are present.
            if(param.get("SessionKey") != null) {
				gen.setSenderKID(userInfo.getAuthCode().getBytes());
				gen.setProtectionAlg(PKCSObjectIdentifiers.id_PasswordBasedMAC);
				return gen.generate(true);
			}
			else if(param.get("PrivateKey")!=null){
				gen.setSenderKID("".getBytes());
				gen.setProtectionAlg(PKCSObjectIdentifiers.sha1WithRSAEncryption);
				return gen.generate((SGPrivateKey)param.get("PrivateKey"));
			}
			else{
				throw new IllegalArgumentException("SessionKey or PrivateKey is not set!");    		
			}
        } catch (SGException e) {
            throw new CMPException(e);
        } catch (InvalidKeyException e) {
            throw new CMPException(e);
        }
	}

}
