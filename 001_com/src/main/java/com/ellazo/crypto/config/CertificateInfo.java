/*
 * Turns a Certificates XML element into Certificate entries, each naming a directory, sign and km
 * key and certificate file names, and a Password section. Entries are kept in a map by id for
 * lookup and in a list in document order, and the first listed one serves as the default.
 * Directory paths get ${name} substitution from GlobalProperties.
 */
package com.ellazo.crypto.config;

import com.sg.welleza.common.util.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class CertificateInfo {
	HashMap certMap = new HashMap();
	ArrayList ordering = new ArrayList();

	public CertificateInfo(Element parent) {
		if (!parent.getTagName().equals("Certificates")) 
			throw new IllegalArgumentException(
					"Illegal Configuration Data, Not Crypto Element");

		List certs = XmlUtils.getChildElements(parent, "Certificate");
		for(int i = 0; i < certs.size(); i++){
			Certificate cert = new Certificate((Element)certs.get(i));
			ordering.add(cert.getId());
			// A repeated id replaces the earlier entry in the map but appears twice in the
			// ordering list.
			certMap.put(cert.getId(), cert);
		}
	}
	
	public Certificate getCertificate(String id){
		return (Certificate)certMap.get(id);
	}
	
	public Certificate getDefaultCertificate(){
		// With no Certificate elements the ordering list is empty and get(0) throws
		// IndexOutOfBoundsException.
		return (Certificate)certMap.get(ordering.get(0));
	}
	
	public Map CertificateMap(){
		return certMap;
	}

	public List getCertificateIds(){
		return ordering;
	}
	
	public static class Certificate{
		private String id;
		private String type = "NPKI";
		private String dir = ".";
		/**
		 * These file name defaults hold only when no Resource of the matching type is given.
		 */
		private String signKeyFileName = "signPri.key";
		private String signCertFileName = "signCert.der";
		private String kmKeyFileName = "kmPri.key";
		private String kmCertFileName = "kmCert.der";
		
		private Password password;
		
		public Certificate(Element current){
			if (!current.getTagName().equals("Certificate")) 
				throw new IllegalArgumentException(
						"Illegal Configuration Data, Not Algorithm Element ," +
						"TagName=" + current.getTagName());
			this.id = current.getAttribute("id");
			this.type = current.getAttribute("type");
			this.dir = GlobalProperties.getInstance().getGlobalValue(current.getAttribute("dir"));
			
			List resources = XmlUtils.getChildElements(current, "Resource");
			for(int i = 0; i < resources.size(); i++){
				Element resource = (Element)resources.get(i);
				String type = resource.getAttribute("type");
				
				if(type != null){
					// Type matching ignores case and Resources of any other type are skipped. A
					// matching Resource missing certFile or keyFile sets that name to an empty
					// string, since DOM getAttribute returns empty for absent attributes; with two
					// sign Resources the last wins.
					if(type.equalsIgnoreCase("sign")){
						signCertFileName = resource.getAttribute("certFile");
						signKeyFileName = resource.getAttribute("keyFile");						
					} else if(type.equalsIgnoreCase("km")){
						kmCertFileName = resource.getAttribute("certFile");
						kmKeyFileName = resource.getAttribute("keyFile");						
					}
				}
			}
			
			this.password = new Password(XmlUtils.getFirstChildElement(current, "Password"));
		}

		public String getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public String getSignKeyFileName() {
			return signKeyFileName;
		}

		public String getSignCertFileName() {
			return signCertFileName;
		}

		public String getDir() {
			return dir;
		}

		public String getKmKeyFileName() {
			return kmKeyFileName;
		}

		public String getKmCertFileName() {
			return kmCertFileName;
		}

		public Password getPassword() {
			return password;
		}
	}
	
	public static class Password{
		private String encodeType;
		private String fileName;
		private String textData;
		public Password(Element current){
			if (!current.getTagName().equals("Password")) 
				throw new IllegalArgumentException(
						"Illegal Configuration Data, Not Algorithm Element ," +
						"TagName=" + current.getTagName());
			// The encode attribute and the FileName and TextData child texts are stored as given,
			// with no ${} substitution and no decoding.
			this.encodeType = current.getAttribute("encode");
			this.fileName = XmlUtils.getChildElementValue(current, "FileName");
			this.textData = XmlUtils.getChildElementValue(current, "TextData");
		}
		public String getEncodeType() {
			return encodeType;
		}
		public String getFileName() {
			return fileName;
		}
		public String getTextData() {
			return textData;
		}
	}
}
