/*
 * Stand-in for the outside library: collects certificates and CRLs for path building. Issuer
 * certificates are read over LDAP (JNDI) from the URL in the certificate's authority
 * information access (caIssuers), attribute "cACertificate;binary" or else "cACertificate";
 * CRLs from the LDAP URL of its CRL distribution point, "certificateRevocationList;binary" or
 * else "certificateRevocationList". With an LDAP address in the parameter, that address is used
 * instead of the URLs' host and port. With a cache path, what is fetched is written into that
 * folder (named after the entry's DN) and read from there again: a certificate while it is
 * valid, a CRL while its nextUpdate has not passed.
 */
package com.ellazo.security.certpath;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.NoSuchProviderException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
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

import com.ellazo.security.certpath.exception.NoSuchStoreException;

public class CertPathCollector {
	static final String[] CA_CERT_ATTRS = { "cACertificate;binary", "cACertificate" };
	static final String[] CRL_ATTRS = { "certificateRevocationList;binary", "certificateRevocationList" };

	private CollectorParameter param;
	private CertificateFactory factory;
	private List chain = new ArrayList();
	private List crls = new ArrayList();

	public CertPathCollector() {
		this.param = new CollectorParameter();
	}

	/** Certificates and CRLs are parsed by the "KICA" provider. */
	public CertPathCollector(CollectorParameter param) throws NoSuchProviderException, NoSuchStoreException {
		this.param = param;
		try {
			this.factory = CertificateFactory.getInstance("X.509", "KICA");
		} catch (CertificateException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * The path from the certificate up to a self-signed root, each issuer read from the LDAP
	 * caIssuers URL of the certificate before it; type 0 adds the CRLs for them (1: certificates only).
	 * The list starts with the certificate itself.
	 */
	public List downloadCertPath(int type, X509Certificate cert) throws CertPathBuilderException {
		List path = new ArrayList();
		path.add(cert);
		X509Certificate current = cert;
		while (!current.getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
			if (path.size() > 10) {
				throw new CertPathBuilderException("no self-signed root within 10 certificates");
			}
			current = downloadIssuerCert(current);
			path.add(current);
		}
		this.chain = path;
		if (type == 0) {
			downloadCrls(path);
		}
		return path;
	}

	/**
	 * The CRLs named by the LDAP CRL distribution points of the certificates, self-signed ones
	 * left out. Certificates not yet collected are added to the chain.
	 */
	public void downloadCrls(List certs) throws CertPathBuilderException {
		for (int i = 0; i < certs.size(); i++) {
			X509Certificate cert = (X509Certificate)certs.get(i);
			if (!chain.contains(cert)) {
				chain.add(cert);
			}
			if (cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
				continue;
			}
			String url = new CRLDistPointUtillities(cert).getLdapLocation();
			X509CRL crl = (X509CRL)readCached(url, ".crl");
			if (crl == null) {
				List values = readValues(url, CRL_ATTRS);
				if (values.isEmpty()) {
					throw new CertPathBuilderException("no CRL at " + url);
				}
				try {
					crl = (X509CRL)getFactory().generateCRL(new ByteArrayInputStream((byte[])values.get(0)));
					writeCached(url, ".crl", crl.getEncoded());
				} catch (CRLException e) {
					throw new CertPathBuilderException("bad CRL at " + url + ": " + e, e);
				}
			}
			if (!crls.contains(crl)) {
				crls.add(crl);
			}
		}
	}

	public List getCertificateChain() {
		return chain;
	}

	public List getCRLs() {
		return crls;
	}

	/** The issuer's certificate, read from the LDAP caIssuers URL of the certificate's AIA. */
	public X509Certificate downloadIssuerCert(X509Certificate cert) throws CertPathBuilderException {
		String url = getCaIssuersLdapUrl(cert);
		X509Certificate cached = (X509Certificate)readCached(url, ".der");
		if (cached != null && cached.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
			return cached;
		}
		List certs = readCertificates(url, CA_CERT_ATTRS);
		if (certs.isEmpty()) {
			throw new CertPathBuilderException("no CA certificate at " + url);
		}
		// Of several values (e.g. cross certificates) the one naming the issuer is taken.
		for (int i = 0; i < certs.size(); i++) {
			X509Certificate c = (X509Certificate)certs.get(i);
			if (c.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
				return (X509Certificate)writeCached(url, ".der", c);
			}
		}
		return (X509Certificate)writeCached(url, ".der", certs.get(0));
	}

	CertificateFactory getFactory() throws CertPathBuilderException {
		try {
			return factory != null ? factory : CertificateFactory.getInstance("X.509");
		} catch (CertificateException e) {
			throw new CertPathBuilderException(e);
		}
	}

	/** The cache file for an LDAP URL: its DN with unsafe characters as '_', plus suffix. */
	File cacheFile(String url, String suffix) {
		return new File(param.getCachePath(), dnOf(url).replaceAll("[^A-Za-z0-9=,.-]", "_") + suffix);
	}

	/** A cached certificate still valid, or a cached CRL whose nextUpdate has not passed, or null. */
	Object readCached(String url, String suffix) throws CertPathBuilderException {
		if (param.getCachePath() == null || !cacheFile(url, suffix).isFile()) {
			return null;
		}
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(Files.readAllBytes(cacheFile(url, suffix).toPath()));
			Date now = new Date();
			if (suffix.equals(".crl")) {
				X509CRL crl = (X509CRL)getFactory().generateCRL(in);
				return crl.getNextUpdate() != null && crl.getNextUpdate().after(now) ? crl : null;
			}
			X509Certificate cert = (X509Certificate)getFactory().generateCertificate(in);
			return cert.getNotAfter().after(now) ? cert : null;
		} catch (IOException e) {
			throw new CertPathBuilderException("cannot read the cache: " + e, e);
		} catch (CertificateException e) {
			return null;
		} catch (CRLException e) {
			return null;
		}
	}

	/** Writes the certificate, or the CRL's DER, into the cache when one is set; returns the object. */
	Object writeCached(String url, String suffix, Object obj) throws CertPathBuilderException {
		if (param.getCachePath() == null) {
			return obj;
		}
		File f = cacheFile(url, suffix);
		f.getParentFile().mkdirs();
		try {
			byte[] der = obj instanceof byte[] ? (byte[])obj : ((X509Certificate)obj).getEncoded();
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(der);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new CertPathBuilderException("cannot write the cache: " + e, e);
		} catch (CertificateException e) {
			throw new CertPathBuilderException(e);
		}
		return obj;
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
		List values = readValues(url, attrIds);
		List certs = new ArrayList();
		try {
			for (int i = 0; i < values.size(); i++) {
				certs.add(getFactory().generateCertificate(new ByteArrayInputStream((byte[])values.get(i))));
			}
		} catch (CertificateException e) {
			throw new CertPathBuilderException("bad certificate at " + url + ": " + e, e);
		}
		return certs;
	}

	/**
	 * The binary values of the first of the attributes that has values, in the entry named by
	 * an LDAP URL (ldap://host:port/DN?...).
	 */
	List readValues(String url, String[] attrIds) throws CertPathBuilderException {
		String rest = url.substring(url.indexOf("://") + 3);
		String hostPort = rest.indexOf('/') < 0 ? rest : rest.substring(0, rest.indexOf('/'));
		String dn = dnOf(url);
		if (hostPort.indexOf(':') < 0) {
			hostPort = hostPort + ":389";
		}
		if (param.getLdapAddress() != null) {
			hostPort = param.getLdapAddress() + ":" + param.getLdapPort();
		}

		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + hostPort);
		env.put("java.naming.ldap.attributes.binary", "cACertificate certificateRevocationList");
		env.put("com.sun.jndi.ldap.connect.timeout", "10000");
		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			Attributes attrs = ctx.getAttributes(dn, attrIds);
			List values = new ArrayList();
			for (int i = 0; i < attrIds.length && values.isEmpty(); i++) {
				Attribute attr = attrs.get(attrIds[i]);
				if (attr == null) {
					continue;
				}
				for (NamingEnumeration en = attr.getAll(); en.hasMore();) {
					Object value = en.next();
					if (value instanceof byte[]) {
						values.add(value);
					}
				}
			}
			return values;
		} catch (NamingException e) {
			throw new CertPathBuilderException("LDAP read of " + url + " failed: " + e, e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
				}
			}
		}
	}

	/** The DN of an LDAP URL (ldap://host:port/DN?...), unescaped. */
	static String dnOf(String url) {
		String rest = url.substring(url.indexOf("://") + 3);
		String dn = rest.indexOf('/') < 0 ? "" : rest.substring(rest.indexOf('/') + 1);
		return decodeUrl(dn.indexOf('?') < 0 ? dn : dn.substring(0, dn.indexOf('?')));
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
