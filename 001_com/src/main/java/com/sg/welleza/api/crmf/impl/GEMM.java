/*
 * Builds a CMP general-message request whose body holds a single InfoTypeAndValue with a fixed
 * object identifier and no value. The message is put together in a PKIMessageBuilder keyed by the
 * user's reference number and authorization code, then generated with the flag set to true. Any
 * SGException or InvalidKeyException is rethrown as CMPException.
 */
package com.sg.welleza.api.crmf.impl;

import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERTaggedObject;
import com.ellazo.security.asn1.cmp.GenMsgContent;
import com.ellazo.security.asn1.cmp.InfoTypeAndValue;
import com.ellazo.security.asn1.cmp.PKIBody;
import com.ellazo.security.asn1.cmp.PKIMessage;
import com.sg.welleza.api.cmp.CMPException;
import com.sg.welleza.api.cmp.PKIMessageBuilder;
import com.sg.welleza.api.cmp.UserInfo;
import com.sg.welleza.api.crmf.RequestBuilder;
import com.sg.welleza.api.exception.SGException;

import java.security.InvalidKeyException;
import java.util.Map;

public class GEMM extends RequestBuilder {

    public GEMM(UserInfo userInfo) {
        super(userInfo);
    }

    public PKIMessage getRequest(Map param) throws CMPException {
        PKIMessageBuilder gen = new PKIMessageBuilder(userInfo.getReferNumber(), userInfo.getAuthCode());
        try {
            GenMsgContent content = GenMsgContent.getInstance(
                    new DERSequence(new InfoTypeAndValue(new DERObjectIdentifier("1.3.6.1.5.5.7.4.1"), null)));

            gen.setSender(" ");
            gen.setRecipient(" ");
            // When a signing certificate is present, it replaces the blank sender and its
            // serial-number string becomes the sender key ID. Otherwise the sender stays blank and
            // the reference-number bytes serve as the key ID.
            if (userInfo.getSignCert() != null) {
                gen.setSender(userInfo.getSignCert());
                gen.setSenderKID(userInfo.getSignCert().getSerialNumber().getBytes());
            }
            else {
                gen.setSenderKID(userInfo.getReferNumber().getBytes());
            }

            gen.setMessageTime(null);
            gen.setBody(PKIBody.getInstance(new DERTaggedObject(true, RequestBuilder.GENM, content)));

            return gen.generate(true);
        } catch (SGException e) {
            throw new CMPException(e);
        } catch (InvalidKeyException e) {
            throw new CMPException(e);
        }
    }

}
