/*
 * Stand-in for the outside library: collects certificates for path building. Issuer
 * certificates are read over LDAP (JNDI) from the URL in the certificate's authority
 * information access (caIssuers), attribute "cACertificate;binary" or else "cACertificate".
 */
package com.ellazo.security.certpath;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;

public class CertPathCollector {
	static final String[] CA_CERT_ATTRS = { "cACertificate;binary", "cACertificate" };

	public CertPathCollector() {
	}

	/** The issuer's certificate, read from the LDAP caIssuers URL of the certificate's AIA. */
	public X509Certificate downloadIssuerCert(X509Certificate cert) throws CertPathBuilderException {
		String url = getCaIssuersLdapUrl(cert);
		List certs = readCertificates(url, CA_CERT_ATTRS);
		if (certs.isEmpty()) {
			throw new CertPathBuilderException("no CA certificate at " + url);
		}
		// Of several values (e.g. cross certificates) the one naming the issuer is taken.
		for (int i = 0; i < certs.size(); i++) {
			X509Certificate c = (X509Certificate)certs.get(i);
			if (c.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
				return c;
			}
		}
		return (X509Certificate)certs.get(0);
	}

	/** The first caIssuers URI starting with "ldap" in the certificate's AIA extension. */
	String getCaIssuersLdapUrl(X509Certificate cert) throws CertPathBuilderException {
		byte[] ext = cert.getExtensionValue(Extension.authorityInfoAccess.getId());
		if (ext == null) {
			throw new CertPathBuilderException("no authority information access in the certificate");
		}
		AccessDescription[] ads;
		try {
			ads = AuthorityInformationAccess.getInstance(ASN1OctetString.getInstance(ext).getOctets()).getAccessDescriptions();
		} catch (RuntimeException e) {
			throw new CertPathBuilderException("bad authority information access extension: " + e, e);
		}
		for (int i = 0; i < ads.length; i++) {
			GeneralName loc = ads[i].getAccessLocation();
			if (AccessDescription.id_ad_caIssuers.equals(ads[i].getAccessMethod())
					&& loc.getTagNo() == GeneralName.uniformResourceIdentifier) {
				String uri = ((ASN1String)loc.getName()).getString();
				if (uri.toLowerCase().startsWith("ldap")) {
					return uri;
				}
			}
		}
		throw new CertPathBuilderException("no ldap caIssuers URL in the certificate");
	}

	/**
	 * Reads the certificates held in the entry named by an LDAP URL (ldap://host:port/DN?...),
	 * from the first of the attributes that has values.
	 */
	List readCertificates(String url, String[] attrIds) throws CertPathBuilderException {
		String rest = url.substring(url.indexOf("://") + 3);
		int slash = rest.indexOf('/');
		String hostPort = slash < 0 ? rest : rest.substring(0, slash);
		String dn = slash < 0 ? "" : rest.substring(slash + 1);
		int q = dn.indexOf('?');
		if (q >= 0) {
			dn = dn.substring(0, q);
		}
		dn = decodeUrl(dn);
		if (hostPort.indexOf(':') < 0) {
			hostPort = hostPort + ":389";
		}

		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + hostPort);
		env.put("java.naming.ldap.attributes.binary", "cACertificate");
		env.put("com.sun.jndi.ldap.connect.timeout", "10000");
		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			Attributes attrs = ctx.getAttributes(dn, attrIds);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			List certs = new ArrayList();
			for (int i = 0; i < attrIds.length && certs.isEmpty(); i++) {
				Attribute attr = attrs.get(attrIds[i]);
				if (attr == null) {
					continue;
				}
				for (NamingEnumeration en = attr.getAll(); en.hasMore();) {
					Object value = en.next();
					if (value instanceof byte[]) {
						certs.add(cf.generateCertificate(new ByteArrayInputStream((byte[])value)));
					}
				}
			}
			return certs;
		} catch (NamingException e) {
			throw new CertPathBuilderException("LDAP read of " + url + " failed: " + e, e);
		} catch (CertificateException e) {
			throw new CertPathBuilderException("bad certificate at " + url + ": " + e, e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
				}
			}
		}
	}

	/** Undoes the %XX escapes of a URL part (UTF-8); a '+' stays as it is. */
	static String decodeUrl(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
