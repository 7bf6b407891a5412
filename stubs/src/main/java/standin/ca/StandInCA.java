/*
 * Stand-in for the certificate authority server that cannot be had: a small CA that keeps its
 * keys and certificates in a folder and issues NPKI-style (or GPKI-style) certificate sets
 * (signCert.der, signPri.key, kmCert.der, kmPri.key) for tests and README runs. It keeps a CRL
 * per CA (ca.crl, ca1.crl, gpkica.crl, DER) and an OpenSSL-style index.txt of what it issued
 * and revoked, issues an OCSP responder certificate (ocsp.der, ocsp.key) from the NPKI CA so
 * that `openssl ocsp -index` can answer for its certificates, and publishes its CA certificates
 * and CRLs to the LDAP directory named at init, under the DNs its certificates' URLs name.
 *
 * usage: StandInCA init <caDir> <ldapHost:port>
 *        StandInCA issue <caDir> <outDir> <subjectDN> <realName> <idn> <password> [npki|gpki]
 *        StandInCA revoke <caDir> <certFile> [reason]
 *        StandInCA enroll <caDir> <subjectDN> <realName> <idn>
 *        StandInCA serve <caDir> <port>
 */
package standin.ca;

import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.DERPrintableString;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERUTF8String;
import com.ellazo.security.asn1.crmf.AttributeTypeAndValue;
import com.ellazo.security.asn1.kisa.KISAObjectIdentifiers;
import com.ellazo.security.asn1.vid.HashContent;
import com.ellazo.security.asn1.vid.VID;
import com.ellazo.security.provider.PKCS8Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DisplayText;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class StandInCA {
	static final String USAGE = "usage: StandInCA init <caDir> <ldapHost:port> | "
			+ "issue <caDir> <outDir> <subjectDN> <realName> <idn> <password> [npki|gpki] | "
			+ "revoke <caDir> <certFile> [reason] | "
			+ "enroll <caDir> <subjectDN> <realName> <idn> | serve <caDir> <port>";

	static final String ROOT_DN = "CN=Stand-in Root CA, O=Stand-in, C=KR";
	static final String NPKI_CA_DN = "CN=Stand-in NPKI CA, OU=AccreditedCA, O=Stand-in, C=KR";
	static final String GPKI_CA_DN = "CN=CA131000001, OU=GPKI, O=Government of Korea, C=KR";
	static final String OCSP_DN = "CN=Stand-in OCSP, OU=AccreditedCA, O=Stand-in, C=KR";
	/** The CAs by file name: root, NPKI, GPKI. */
	static final String[] CAS = { "ca", "ca1", "gpkica" };
	/** CRL reason codes 0..6 by the names OpenSSL's index.txt uses. */
	static final List REASONS = Arrays.asList(new String[] { "unspecified", "keyCompromise", "CACompromise",
		"affiliationChanged", "superseded", "cessationOfOperation", "certificateHold" });

	static final String NPKI_SIGN_POLICY = "1.2.410.200004.5.2.1.2";
	static final String NPKI_KM_POLICY = "1.2.410.200004.5.2.1.1";
	static final String GPKI_POLICY = "1.2.410.100001.2.2.1";
	static final String CPS_URL = "http://localhost/cps.html";
	static final String USER_NOTICE = "이 인증서는 시험용 대체 인증서입니다";
	static final String SHA256_OID = "2.16.840.1.101.3.4.2.1";

	static final long DAY = 24L * 60 * 60 * 1000;

	private static SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		String cmd = args.length > 0 ? args[0] : "";
		if (cmd.equals("init") && args.length == 3) {
			init(new File(args[1]), args[2]);
		} else if (cmd.equals("revoke") && (args.length == 3 || args.length == 4)) {
			String reason = args.length == 4 ? args[3] : "unspecified";
			if (!REASONS.contains(reason)) {
				usage();
			}
			revoke(new File(args[1]), new File(args[2]), reason);
		} else if (cmd.equals("issue") && (args.length == 7 || args.length == 8)) {
			String type = args.length == 8 ? args[7] : "npki";
			if (!type.equals("npki") && !type.equals("gpki")) {
				usage();
			}
			issue(new File(args[1]), new File(args[2]), args[3], args[4], args[5], args[6],
					type.equals("gpki"));
		} else if (cmd.equals("enroll") && args.length == 5) {
			String[] refAndCode = CMPServer.enroll(new File(args[1]), args[2], args[3], args[4]);
			System.out.println(refAndCode[0]);
			System.out.println(refAndCode[1]);
		} else if (cmd.equals("serve") && args.length == 3) {
			CMPServer server = new CMPServer(new File(args[1]), Integer.parseInt(args[2]));
			System.out.println("CMP on localhost:" + server.getPort());
			server.run();
		} else {
			usage();
		}
	}

	private static void usage() {
		System.err.println(USAGE);
		throw new IllegalArgumentException("bad arguments");
	}

	/**
	 * Makes the root CA, the NPKI CA and the GPKI CA in caDir, the OCSP responder certificate,
	 * the index and a CRL per CA, and publishes them.
	 */
	public static void init(File caDir, String ldap) throws Exception {
		caDir.mkdirs();
		write(new File(caDir, "ldap.txt"), ldap.getBytes("UTF-8"));
		write(new File(caDir, "index.txt"), new byte[0]);
		write(new File(caDir, "index.txt.attr"), "unique_subject = no\n".getBytes("UTF-8"));
		KeyPair root = newKeyPair();
		X509Certificate rootCert = caCert(ROOT_DN, root, null, root.getPrivate(), -1, ldap);
		write(new File(caDir, "ca.der"), rootCert.getEncoded());
		write(new File(caDir, "ca.key"), root.getPrivate().getEncoded());

		KeyPair npki = newKeyPair();
		X509Certificate npkiCert = caCert(NPKI_CA_DN, npki, rootCert, root.getPrivate(), 0, ldap);
		write(new File(caDir, "ca1.der"), npkiCert.getEncoded());
		write(new File(caDir, "ca1.key"), npki.getPrivate().getEncoded());
		index(caDir, npkiCert);

		KeyPair gpki = newKeyPair();
		X509Certificate gpkiCert = caCert(GPKI_CA_DN, gpki, rootCert, root.getPrivate(), 0, ldap);
		write(new File(caDir, "gpkica.der"), gpkiCert.getEncoded());
		write(new File(caDir, "gpkica.key"), gpki.getPrivate().getEncoded());
		index(caDir, gpkiCert);

		responderCert(caDir);
		for (int i = 0; i < CAS.length; i++) {
			writeCrl(caDir, CAS[i], null, null, null);
		}
		publish(caDir);
		System.out.println(caDir.getPath());
	}

	/**
	 * The OCSP responder certificate (extended key usage OCSPSigning) from the NPKI CA:
	 * ocsp.der and ocsp.key (PKCS#8), and ca-chain.pem (the NPKI CA and the root) for
	 * `openssl ocsp -rother`.
	 */
	static void responderCert(File caDir) throws Exception {
		X509Certificate caCert = readCert(new File(caDir, "ca1.der"));
		KeyPair kp = newKeyPair();
		JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
		Date now = new Date();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name(caCert.getSubjectX500Principal()), serial(),
				new Date(now.getTime() - DAY), new Date(now.getTime() + 365 * DAY), name(OCSP_DN), kp.getPublic());
		b.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(caCert.getPublicKey()));
		b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(kp.getPublic()));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
		b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_OCSPSigning));
		X509Certificate cert = sign(b, readKey(new File(caDir, "ca1.key")));
		write(new File(caDir, "ocsp.der"), cert.getEncoded());
		write(new File(caDir, "ocsp.key"), kp.getPrivate().getEncoded());
		index(caDir, cert);

		StringWriter pem = new StringWriter();
		JcaPEMWriter w = new JcaPEMWriter(pem);
		w.writeObject(caCert);
		w.writeObject(readCert(new File(caDir, "ca.der")));
		w.close();
		write(new File(caDir, "ca-chain.pem"), pem.toString().getBytes("UTF-8"));
	}

	/**
	 * Marks the certificate revoked: a new CRL of its CA (written and published) and its
	 * index.txt line.
	 */
	public static void revoke(File caDir, File certFile, String reason) throws Exception {
		X509Certificate cert = readCert(certFile);
		String ca = null;
		for (int i = 0; i < CAS.length; i++) {
			if (readCert(new File(caDir, CAS[i] + ".der")).getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
				ca = CAS[i];
			}
		}
		if (ca == null) {
			throw new IllegalArgumentException("not issued by this CA: " + cert.getIssuerX500Principal());
		}
		Date now = new Date();
		writeCrl(caDir, ca, cert.getSerialNumber(), now, reason);

		File index = new File(caDir, "index.txt");
		String[] lines = new String(Files.readAllBytes(index.toPath()), "UTF-8").split("\n");
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			String[] f = lines[i].split("\t", -1);
			if (f.length > 3 && f[3].equals(hex(cert.getSerialNumber()))) {
				f[0] = "R";
				f[2] = indexTime(now) + "," + reason;
			}
			for (int j = 0; j < f.length; j++) {
				out.append(j > 0 ? "\t" : "").append(f[j]);
			}
			out.append(lines[i].length() > 0 ? "\n" : "");
		}
		write(index, out.toString().getBytes("UTF-8"));
		publish(caDir);
		System.out.println("revoked " + cert.getSerialNumber() + " (" + reason + ")");
	}

	/**
	 * Writes <ca>.crl: the entries of the CA's current CRL plus, if serial is not null, the
	 * serial revoked at the given time for the reason; next update in a day.
	 */
	static void writeCrl(File caDir, String ca, BigInteger serial, Date time, String reason) throws Exception {
		X509Certificate caCert = readCert(new File(caDir, ca + ".der"));
		File file = new File(caDir, ca + ".crl");
		Date now = new Date();
		X509v2CRLBuilder b = new JcaX509v2CRLBuilder(caCert.getSubjectX500Principal(), now);
		b.setNextUpdate(new Date(now.getTime() + DAY));
		BigInteger number = BigInteger.ONE;
		if (file.isFile()) {
			X509CRLHolder old = new X509CRLHolder(Files.readAllBytes(file.toPath()));
			b.addCRL(old);
			number = CRLNumber.getInstance(old.getExtension(Extension.cRLNumber).getParsedValue()).getCRLNumber().add(BigInteger.ONE);
		}
		if (serial != null) {
			b.addCRLEntry(serial, time, REASONS.indexOf(reason));
		}
		b.addExtension(Extension.cRLNumber, false, new CRLNumber(number));
		b.addExtension(Extension.authorityKeyIdentifier, false,
				new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(caCert.getPublicKey()));
		write(file, b.build(new JcaContentSignerBuilder("SHA256withRSA").build(readKey(new File(caDir, ca + ".key")))).getEncoded());
	}

	/** Adds a valid certificate to index.txt (status, expiry, revocation, serial, file, subject). */
	static void index(File caDir, X509Certificate cert) throws IOException {
		StringBuffer subject = new StringBuffer();
		RDN[] rdns = name(cert.getSubjectX500Principal()).getRDNs();
		for (int i = 0; i < rdns.length; i++) {
			subject.append('/').append(BCStyle.INSTANCE.oidToDisplayName(rdns[i].getFirst().getType()))
					.append('=').append(IETFUtils.valueToString(rdns[i].getFirst().getValue()));
		}
		String line = "V\t" + indexTime(cert.getNotAfter()) + "\t\t" + hex(cert.getSerialNumber()) + "\tunknown\t" + subject + "\n";
		Files.write(new File(caDir, "index.txt").toPath(), line.getBytes("UTF-8"), java.nio.file.StandardOpenOption.APPEND);
	}

	/** A serial number as index.txt writes it: upper-case hex of whole bytes. */
	static String hex(BigInteger serial) {
		String h = serial.toString(16).toUpperCase();
		return h.length() % 2 == 0 ? h : "0" + h;
	}

	static String indexTime(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	/**
	 * Writes each CA's certificate (cACertificate;binary) and CRL (certificateRevocationList;binary,
	 * in cn=dp1p1,ou=dp under the CA's entry) to the LDAP directory named at init, making the
	 * entries above them as needed. When the directory cannot be reached, says so and goes on.
	 */
	public static void publish(File caDir) throws Exception {
		String ldap = ldapAddress(caDir);
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + ldap);
		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			for (int i = 0; i < CAS.length; i++) {
				String dn = RFC4519Style.INSTANCE.toString(name(readCert(new File(caDir, CAS[i] + ".der")).getSubjectX500Principal()));
				put(ctx, dn, "certificationAuthority", "cACertificate;binary", Files.readAllBytes(new File(caDir, CAS[i] + ".der").toPath()));
				put(ctx, "cn=dp1p1,ou=dp," + dn, "cRLDistributionPoint", "certificateRevocationList;binary",
						Files.readAllBytes(new File(caDir, CAS[i] + ".crl").toPath()));
			}
		} catch (NamingException e) {
			System.err.println("not published to ldap://" + ldap + ": " + e);
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
	}

	/** Sets the attribute of the entry, making the entry (and those above it) if missing. */
	static void put(DirContext ctx, String dn, String objectClass, String attr, byte[] value) throws NamingException {
		makeEntry(ctx, dn, objectClass);
		BasicAttributes attrs = new BasicAttributes(true);
		attrs.put(attr, value);
		ctx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, attrs);
	}

	static void makeEntry(DirContext ctx, String dn, String objectClass) throws NamingException {
		try {
			ctx.getAttributes(dn, new String[] { "objectClass" });
		} catch (NameNotFoundException e) {
			if (dn.indexOf(',') > 0) {
				makeEntry(ctx, dn.substring(dn.indexOf(',') + 1), "top");
			}
			BasicAttributes attrs = new BasicAttributes(true);
			attrs.put("objectClass", objectClass);
			ctx.createSubcontext(dn, attrs).close();
		}
	}

	static String ldapAddress(File caDir) throws IOException {
		return new String(Files.readAllBytes(new File(caDir, "ldap.txt").toPath()), "UTF-8").trim();
	}

	/** Issues a sign and a km certificate with their encrypted private keys into outDir. */
	public static void issue(File caDir, File outDir, String subjectDN, String realName, String idn,
			String password, boolean gpki) throws Exception {
		X509Certificate caCert = readCert(new File(caDir, gpki ? "gpkica.der" : "ca1.der"));
		PrivateKey caKey = readKey(new File(caDir, gpki ? "gpkica.key" : "ca1.key"));
		String ldap = ldapAddress(caDir);

		byte[] rand = new byte[20];
		random.nextBytes(rand);
		byte[] san = identifyData(realName, idn, rand);

		outDir.mkdirs();
		KeyPair sign = newKeyPair();
		PolicyInformation signPolicy = gpki ? new PolicyInformation(new ASN1ObjectIdentifier(GPKI_POLICY))
				: npkiSignPolicy();
		X509Certificate signCert = userCert(subjectDN, sign, caCert, caKey, ldap, signPolicy,
				KeyUsage.digitalSignature | KeyUsage.nonRepudiation, san);
		write(new File(outDir, "signCert.der"), signCert.getEncoded());
		index(caDir, signCert);
		PKCS8Util p8 = new PKCS8Util(sign.getPrivate());
		p8.encrypt(password, rand);
		write(new File(outDir, "signPri.key"), p8.getEncoded());

		KeyPair km = newKeyPair();
		PolicyInformation kmPolicy = new PolicyInformation(new ASN1ObjectIdentifier(gpki ? GPKI_POLICY : NPKI_KM_POLICY));
		X509Certificate kmCert = userCert(subjectDN, km, caCert, caKey, ldap, kmPolicy,
				KeyUsage.keyEncipherment | KeyUsage.dataEncipherment, san);
		write(new File(outDir, "kmCert.der"), kmCert.getEncoded());
		index(caDir, kmCert);
		p8 = new PKCS8Util(km.getPrivate());
		p8.encrypt(password);
		write(new File(outDir, "kmPri.key"), p8.getEncoded());

		System.out.println(outDir.getPath());
		System.out.println(Base64.getEncoder().encodeToString(rand));
	}

	/**
	 * A CA certificate; self-signed when issuerCert is null, else with the issuer's LDAP URLs.
	 * pathLen < 0 means no limit.
	 */
	static X509Certificate caCert(String dn, KeyPair kp, X509Certificate issuerCert, PrivateKey issuerKey,
			int pathLen, String ldap) throws Exception {
		JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
		X500Name subject = name(dn);
		X500Name issuer = issuerCert == null ? subject : name(issuerCert.getSubjectX500Principal());
		Date now = new Date();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, serial(),
				new Date(now.getTime() - DAY), new Date(now.getTime() + 10 * 365 * DAY), subject, kp.getPublic());
		b.addExtension(Extension.basicConstraints, true,
				pathLen < 0 ? new BasicConstraints(true) : new BasicConstraints(pathLen));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(kp.getPublic()));
		if (issuerCert != null) {
			b.addExtension(Extension.authorityKeyIdentifier, false,
					ext.createAuthorityKeyIdentifier(issuerCert.getPublicKey()));
			ldapUrls(b, issuer, ldap);
		}
		return sign(b, issuerKey);
	}

	static X509Certificate userCert(String dn, KeyPair kp, X509Certificate caCert, PrivateKey caKey, String ldap,
			PolicyInformation policy, int keyUsage, byte[] san) throws Exception {
		JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
		X500Name issuer = name(caCert.getSubjectX500Principal());
		Date now = new Date();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, serial(),
				new Date(now.getTime() - DAY), new Date(now.getTime() + 365 * DAY), name(dn), kp.getPublic());
		b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(policy));
		b.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(caCert.getPublicKey()));
		b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(kp.getPublic()));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		ldapUrls(b, issuer, ldap);
		b.addExtension(Extension.subjectAlternativeName, false, san);
		return sign(b, caKey);
	}

	/** The LDAP caIssuers URL of the issuer's entry and the LDAP CRL distribution point under it. */
	static void ldapUrls(X509v3CertificateBuilder b, X500Name issuer, String ldap) throws Exception {
		String issuerLdap = "ldap://" + ldap + "/" + RFC4519Style.INSTANCE.toString(issuer);
		String dpLdap = "ldap://" + ldap + "/cn=dp1p1,ou=dp," + RFC4519Style.INSTANCE.toString(issuer);
		b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
				new AccessDescription(AccessDescription.id_ad_caIssuers,
						new GeneralName(GeneralName.uniformResourceIdentifier, issuerLdap + "?cACertificate;binary"))));
		b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
			new DistributionPoint(new DistributionPointName(new GeneralNames(
					new GeneralName(GeneralName.uniformResourceIdentifier, dpLdap + "?certificateRevocationList;binary"))),
					null, null) }));
	}

	static PolicyInformation npkiSignPolicy() {
		PolicyQualifierInfo cps = new PolicyQualifierInfo(CPS_URL);
		PolicyQualifierInfo notice = new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice,
				new UserNotice(null, new DisplayText(DisplayText.CONTENT_TYPE_BMPSTRING, USER_NOTICE)));
		return new PolicyInformation(new ASN1ObjectIdentifier(NPKI_SIGN_POLICY),
				new org.bouncycastle.asn1.DERSequence(new ASN1Encodable[] { cps, notice }));
	}

	/**
	 * The DER of subjectAltName: GeneralNames { otherName { id_kisa_identifyData, [0] EXPLICIT
	 * IdentityData { realName, { AttributeTypeAndValue { id_VID, VID { SHA-256, virtualID } } } } } },
	 * virtualID = SHA256(SHA256(DER(HashContent { idn, random }))).
	 */
	static byte[] identifyData(String realName, String idn, byte[] rand) throws Exception {
		byte[] content = new HashContent(new DERPrintableString(idn), new DERBitString(rand)).getDEREncoded();
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] virtualID = md.digest(md.digest(content));

		VID vid = new VID(new com.ellazo.security.asn1.x509.AlgorithmIdentifier(SHA256_OID), new DEROctetString(virtualID));
		ASN1EncodableVector info = new ASN1EncodableVector();
		info.add(new AttributeTypeAndValue(KISAObjectIdentifiers.id_VID, vid));
		ASN1EncodableVector data = new ASN1EncodableVector();
		data.add(new DERUTF8String(realName));
		data.add(new DERSequence(info));
		byte[] identityData = new DERSequence(data).getDEREncoded();

		GeneralName other = new GeneralName(GeneralName.otherName, new org.bouncycastle.asn1.DERSequence(new ASN1Encodable[] {
			new ASN1ObjectIdentifier(KISAObjectIdentifiers.id_kisa_identifyData.getId()),
			new DERTaggedObject(true, 0, ASN1Primitive.fromByteArray(identityData)) }));
		return new GeneralNames(other).getEncoded("DER");
	}

	static X509Certificate sign(X509v3CertificateBuilder b, PrivateKey key) throws Exception {
		byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)).getEncoded();
		return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	/** Parses a DN written most specific first (RFC 2253 order); C comes first in the encoding. */
	static X500Name name(String dn) {
		return name(new X500Principal(dn));
	}

	static X500Name name(X500Principal p) {
		return X500Name.getInstance(p.getEncoded());
	}

	/** A random serial number that fits a positive int. */
	static BigInteger serial() {
		return BigInteger.valueOf(1 + random.nextInt(Integer.MAX_VALUE - 1));
	}

	static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048, random);
		return kpg.generateKeyPair();
	}

	static X509Certificate readCert(File f) throws Exception {
		return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(Files.readAllBytes(f.toPath())));
	}

	static PrivateKey readKey(File f) throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(f.toPath())));
	}

	static void write(File f, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
