/*
 * Reads a CertValidation XML element into path-validation settings: revocation and policy flags,
 * an optional LDAP address and port, trust anchor certificate file names, initial policy texts,
 * and a cache flag and path. File names and the cache path go through
 * GlobalProperties.getGlobalValue, so ${name} keywords defined earlier in the configuration are
 * substituted. The constructor does all the parsing and the remaining methods are getters.
 */
package com.ellazo.crypto.config;

import com.sg.welleza.common.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CertValidationInfo {
	//-----------------------------------------------------------
	// FOR CERTIFICATE VALIDATION PART
	private boolean revocationEnabled = true;
	private boolean policyMappingInhibited = false;
	private boolean explicitPolicyRequired = false;
	private boolean anyPolicyInhibited = false;
	private boolean cacheEnabled = false;
	private String cachePath = null;
	private ArrayList trustAnchors = new ArrayList();
	private ArrayList initialPolicies = new ArrayList();
	private String ldapAddress = null;
	private int ldapPort = 389;
	
	public CertValidationInfo(Element current) {
		// The element must be named exactly CertValidation; anything else is rejected with
		// IllegalArgumentException before any attribute is read.
		if (!current.getTagName().equals("CertValidation")) // if tag is unsuitable for this configuration
			throw new IllegalArgumentException(
					"Illegal Configuration Data, Not CertValidation Element");

		// checking CertValidation Element's attribute
		revocationEnabled = current.hasAttribute("revocationEnabled") ? getBoolean(current.getAttribute("revocationEnabled")) : revocationEnabled;
		policyMappingInhibited = (current.getAttribute("policyMappingInhibited") != null) ? getBoolean(current.getAttribute("policyMappingInhibited")) : policyMappingInhibited;
		explicitPolicyRequired = (current.getAttribute("explicitPolicyRequired") != null) ? getBoolean(current.getAttribute("explicitPolicyRequired")) : explicitPolicyRequired;
		anyPolicyInhibited = (current.getAttribute("anyPolicyInhibited") != null) ? getBoolean(current.getAttribute("anyPolicyInhibited")) : anyPolicyInhibited;
		
		Element ldap = XmlUtils.getFirstChildElement(current, "LDAP");
		if(ldap != null){
			ldapAddress = ldap.getAttribute("address");
			// A present LDAP element needs a numeric port attribute; an absent one reads as an
			// empty string under DOM and Integer.parseInt throws NumberFormatException. Without
			// LDAP, the address stays null and the port 389.
			ldapPort = Integer.parseInt(ldap.getAttribute("port"));
		}
		
		// checking TrustAnchor Element - must be configured
		Element trustAnchorElement = XmlUtils.getFirstChildElement(current, "TrustAnchor");
		// Each X509Certificate child adds its filename attribute, after ${} substitution, in
		// document order.
		List x509s = XmlUtils.getChildElements(trustAnchorElement, "X509Certificate");
		for (int i = 0; i < x509s.size(); i++) {
			trustAnchors.add(GlobalProperties.getInstance().getGlobalValue(((Element) x509s
					.get(i)).getAttribute("filename")));
		}
		
		List policies = XmlUtils.getChildElements(current, "InitialPolicies");
		for(int i = 0; i < policies.size(); i++){
			// Every InitialPolicies element directly under CertValidation adds its text as one
			// policy entry.
			initialPolicies.add(XmlUtils.getNodeValue((Element)policies.get(i)));
		}
		
		// A Cache element is required here, as its enable attribute and Path child are read from
		// it directly.
		Element cache = XmlUtils.getFirstChildElement(current, "Cache");
		cacheEnabled = (cache.getAttribute("enable") != null) ? getBoolean(cache.getAttribute("enable")) : cacheEnabled;
		Element path = XmlUtils.getFirstChildElement(cache, "Path");
		cachePath = GlobalProperties.getInstance().getGlobalValue(XmlUtils.getNodeValue(path));
	}
	
	boolean getBoolean(String value) {
		// Only a case-insensitive "true" gives true; "yes", "1" or an empty string give false.
		return value.equalsIgnoreCase("true");
	}

	public boolean isRevocationEnabled() {
		return revocationEnabled;
	}

	public boolean isPolicyMappingInhibited() {
		return policyMappingInhibited;
	}

	public boolean isExplicitPolicyRequired() {
		return explicitPolicyRequired;
	}

	public boolean isAnyPolicyInhibited() {
		return anyPolicyInhibited;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public String getCachePath() {
		return cachePath;
	}

	public ArrayList getTrustAnchors() {
		// The internal list itself is returned, so a caller's changes are seen by this object.
		return trustAnchors;
	}

	public ArrayList getInitialPolicies() {
		return initialPolicies;
	}

	public String getLdapAddress() {
		return ldapAddress;
	}

	public int getLdapPort() {
		return ldapPort;
	}
}
