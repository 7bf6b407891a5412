/*
 * The server certificate verifyer of RequestServerConnection: it accepts a chain the
 * JDK's default trust managers trust (the trust store javax.net.ssl.trustStore names, else the
 * JDK's cacerts; read at each check) and whose certificate names the host connected to: an IP
 * address among its IP address names, a host name among its DNS names ("*." standing for one
 * leftmost label), or as its CN when it has no DNS names.
 */
package com.ellazo.android.util;

import com.ellazo.tls.CertificateVerifyer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.tls.Certificate;

public class TrustStoreVerifyer implements CertificateVerifyer {
	private final String host;

	public TrustStoreVerifyer(String host) {
		this.host = host;
	}

	public boolean isValid(Certificate serverChain) {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate[] chain = new X509Certificate[serverChain.getLength()];
			for (int i = 0; i < chain.length; i++)
				chain[i] = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(serverChain.getCertificateAt(i).getEncoded()));
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			TrustManager[] managers = tmf.getTrustManagers();
			for (int i = 0; i < managers.length; i++) {
				if (managers[i] instanceof X509TrustManager) {
					((X509TrustManager) managers[i]).checkServerTrusted(chain, "UNKNOWN");
					return namesHost(chain[0]);
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean namesHost(X509Certificate cert) throws Exception {
		boolean ip = host.indexOf(':') >= 0 || host.matches("[0-9.]+");
		boolean dnsNames = false;
		Collection names = cert.getSubjectAlternativeNames();
		if (names != null) {
			for (Iterator it = names.iterator(); it.hasNext();) {
				List name = (List) it.next();
				int type = ((Integer) name.get(0)).intValue();
				if (type == 7 && ip && InetAddress.getByName(host).equals(InetAddress.getByName((String) name.get(1))))
					return true;
				if (type == 2) {
					dnsNames = true;
					if (!ip && matches((String) name.get(1)))
						return true;
				}
			}
		}
		if (ip || dnsNames)
			return false;
		List rdns = new LdapName(cert.getSubjectX500Principal().getName()).getRdns();
		for (int i = rdns.size() - 1; i >= 0; i--) {
			if (((Rdn) rdns.get(i)).getType().equalsIgnoreCase("CN"))
				return matches(((Rdn) rdns.get(i)).getValue().toString());
		}
		return false;
	}

	private boolean matches(String name) {
		if (name.startsWith("*.")) {
			int dot = host.indexOf('.');
			return dot > 0 && host.substring(dot).equalsIgnoreCase(name.substring(1));
		}
		return host.equalsIgnoreCase(name);
	}
}
