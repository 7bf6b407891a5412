/*
 * Reads the Crypto XML element into the JCE provider name, one Algorithm each for Encryption,
 * Signature and MessageDigest, and a CRL save path with ${name} substitution through
 * GlobalProperties. The constructor does all parsing; the other methods are getters.
 */
package com.ellazo.crypto.config;

import com.sg.welleza.common.util.XmlUtils;

import org.w3c.dom.Element;

/**
 * 
 * <b>암호화모듈의 기본 정보를 관리+ </b>
 * <p>
 * 본 모듈에서 사용하는 ProviderName, ALGORITHM 종류를 설정한다.
 * <p>
 */
public class CryptoInfo {

	private String providerName = "SignGATE_advance";
	private AlgorithmName encryptionAlg;
	private AlgorithmName signatureAlg;
	private AlgorithmName messageDigestAlg;
    private String crlSavePath = null;
	
	public CryptoInfo(Element e){
		init(e);
	}

	private void init(Element parent) {
		if (!parent.getTagName().equals("Crypto")) 
			throw new IllegalArgumentException(
					"Illegal Configuration Data, Not Crypto Element");

		providerName = XmlUtils.getChildElementValue(parent, "JCEProvider");

		Element encryption = XmlUtils.getFirstChildElement(parent, "Encryption");
		// Each section uses only its first Algorithm child; further ones are ignored.
		encryptionAlg = new AlgorithmName(XmlUtils.getFirstChildElement(encryption, "Algorithm"));

		Element signature = XmlUtils.getFirstChildElement(parent, "Signature");
		signatureAlg = new AlgorithmName(XmlUtils.getFirstChildElement(signature, "Algorithm"));

		Element messageDigest = XmlUtils.getFirstChildElement(parent, "MessageDigest");
		messageDigestAlg = new AlgorithmName(XmlUtils.getFirstChildElement(messageDigest, "Algorithm"));
		
        // With home.dir set to /opt/app, a CrlSavePath of ${home.dir}/crl becomes /opt/app/crl.
        crlSavePath = GlobalProperties.getInstance().getGlobalValue(XmlUtils.getChildElementValue(parent, "CrlSavePath"));
	}
	
	public String getProviderName() {
		return providerName;
	}

	public AlgorithmName getEncryptionAlg() {
		return encryptionAlg;
	}

	public AlgorithmName getSignatureAlg() {
		return signatureAlg;
	}

	public AlgorithmName getMessageDigestAlg() {
		return messageDigestAlg;
	}

    public String getCrlSavePath(){
        return crlSavePath;
    }
    
	public static class AlgorithmName{
		private String name;
		private String oid;

		/**
		 * Builds a name and OID pair directly, without any XML.
		 */
		public AlgorithmName(String name, String oid){
			this.name = name;
			this.oid = oid;
		}
		
		public AlgorithmName(Element current){
			if (!current.getTagName().equals("Algorithm")) 
				throw new IllegalArgumentException(
						"Illegal Configuration Data, Not Algorithm Element ," +
						"TagName=" + current.getTagName());
			// An Algorithm element with name attribute X and text T gives name X and oid T; the
			// tag must be exactly Algorithm.
			this.name = current.getAttribute("name");
			this.oid = XmlUtils.getNodeValue(current);
		}
		public String getName() {
			return name;
		}
		public String getOid() {
			return oid;
		}
	}
}
