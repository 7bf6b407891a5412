/*
 * Carries the settings for OCSP validation: an optional responder URL, the address and port passed
 * to ValidateParameter, and a private key and certificate that setCertificate sets together.
 */
package com.sg.welleza.api.crypto;

import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGPrivateKey;

public class OCSPValidateParameter extends ValidateParameter {
    SGCertificate ocspCert;
    SGPrivateKey ocspPrivKey; 
    String url= null;

    public OCSPValidateParameter() {
        this(null, -1);
    }
    /**
     * Fixes the port at 80 with no address and keeps the URL so getURL can return it.
     */
    public OCSPValidateParameter(String url) {
    	this(null, 80);
    	this.url = url;
    }
    
    public OCSPValidateParameter(String specifiedIP, int specifiedPort) {
        super(specifiedIP, specifiedPort);
    }
    /**
     * The private key comes first and the certificate second, which is the reverse of the fields
     * above.
     */
    public void setCertificate(SGPrivateKey priv, SGCertificate cert) {
        this.ocspCert = cert;
        this.ocspPrivKey = priv;
    }
    public SGCertificate getOcspCertificate() {
        return this.ocspCert;
    }
    public SGPrivateKey getOscpPrivateKey() {
        return this.ocspPrivKey;
    }
    public String getURL(){
		return url;
	}
}
