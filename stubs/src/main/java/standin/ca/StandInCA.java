/*
 * Stand-in for the certificate authority server that cannot be had: a small CA that keeps its
 * keys and certificates in a folder and issues NPKI-style (or GPKI-style) certificate sets
 * (signCert.der, signPri.key, kmCert.der, kmPri.key) for tests and README runs.
 *
 * usage: StandInCA init <caDir> <ldapHost:port>
 *        StandInCA issue <caDir> <outDir> <subjectDN> <realName> <idn> <password> [npki|gpki]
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
import java.util.Base64;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DisplayText;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class StandInCA {
	static final String USAGE = "usage: StandInCA init <caDir> <ldapHost:port> | "
			+ "issue <caDir> <outDir> <subjectDN> <realName> <idn> <password> [npki|gpki] | "
			+ "enroll <caDir> <subjectDN> <realName> <idn> | serve <caDir> <port>";

	static final String ROOT_DN = "CN=Stand-in Root CA, O=Stand-in, C=KR";
	static final String NPKI_CA_DN = "CN=Stand-in NPKI CA, OU=AccreditedCA, O=Stand-in, C=KR";
	static final String GPKI_CA_DN = "CN=CA131000001, OU=GPKI, O=Government of Korea, C=KR";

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
		// Later commands (crl, ldap, ...) go here as further cases.
		if (cmd.equals("init") && args.length == 3) {
			init(new File(args[1]), args[2]);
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

	/** Makes the root CA, the NPKI CA and the GPKI CA in caDir. */
	public static void init(File caDir, String ldap) throws Exception {
		caDir.mkdirs();
		KeyPair root = newKeyPair();
		X509Certificate rootCert = caCert(ROOT_DN, root, null, root.getPrivate(), -1);
		write(new File(caDir, "ca.der"), rootCert.getEncoded());
		write(new File(caDir, "ca.key"), root.getPrivate().getEncoded());

		KeyPair npki = newKeyPair();
		write(new File(caDir, "ca1.der"), caCert(NPKI_CA_DN, npki, rootCert, root.getPrivate(), 0).getEncoded());
		write(new File(caDir, "ca1.key"), npki.getPrivate().getEncoded());

		KeyPair gpki = newKeyPair();
		write(new File(caDir, "gpkica.der"), caCert(GPKI_CA_DN, gpki, rootCert, root.getPrivate(), 0).getEncoded());
		write(new File(caDir, "gpkica.key"), gpki.getPrivate().getEncoded());

		write(new File(caDir, "ldap.txt"), ldap.getBytes("UTF-8"));
		System.out.println(caDir.getPath());
	}

	/** Issues a sign and a km certificate with their encrypted private keys into outDir. */
	public static void issue(File caDir, File outDir, String subjectDN, String realName, String idn,
			String password, boolean gpki) throws Exception {
		X509Certificate caCert = readCert(new File(caDir, gpki ? "gpkica.der" : "ca1.der"));
		PrivateKey caKey = readKey(new File(caDir, gpki ? "gpkica.key" : "ca1.key"));
		String ldap = new String(Files.readAllBytes(new File(caDir, "ldap.txt").toPath()), "UTF-8").trim();

		byte[] rand = new byte[20];
		random.nextBytes(rand);
		byte[] san = identifyData(realName, idn, rand);

		outDir.mkdirs();
		KeyPair sign = newKeyPair();
		PolicyInformation signPolicy = gpki ? new PolicyInformation(new ASN1ObjectIdentifier(GPKI_POLICY))
				: npkiSignPolicy();
		write(new File(outDir, "signCert.der"), userCert(subjectDN, sign, caCert, caKey, ldap, signPolicy,
				KeyUsage.digitalSignature | KeyUsage.nonRepudiation, san).getEncoded());
		PKCS8Util p8 = new PKCS8Util(sign.getPrivate());
		p8.encrypt(password, rand);
		write(new File(outDir, "signPri.key"), p8.getEncoded());

		KeyPair km = newKeyPair();
		PolicyInformation kmPolicy = new PolicyInformation(new ASN1ObjectIdentifier(gpki ? GPKI_POLICY : NPKI_KM_POLICY));
		write(new File(outDir, "kmCert.der"), userCert(subjectDN, km, caCert, caKey, ldap, kmPolicy,
				KeyUsage.keyEncipherment | KeyUsage.dataEncipherment, san).getEncoded());
		p8 = new PKCS8Util(km.getPrivate());
		p8.encrypt(password);
		write(new File(outDir, "kmPri.key"), p8.getEncoded());

		System.out.println(outDir.getPath());
		System.out.println(Base64.getEncoder().encodeToString(rand));
	}

	/** A CA certificate; self-signed when issuerCert is null. pathLen < 0 means no limit. */
	static X509Certificate caCert(String dn, KeyPair kp, X509Certificate issuerCert, PrivateKey issuerKey,
			int pathLen) throws Exception {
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
		}
		return sign(b, issuerKey);
	}

	static X509Certificate userCert(String dn, KeyPair kp, X509Certificate caCert, PrivateKey caKey, String ldap,
			PolicyInformation policy, int keyUsage, byte[] san) throws Exception {
		JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
		X500Name issuer = name(caCert.getSubjectX500Principal());
		String issuerLdap = "ldap://" + ldap + "/" + RFC4519Style.INSTANCE.toString(issuer);
		String dpLdap = "ldap://" + ldap + "/cn=dp1p1,ou=dp," + RFC4519Style.INSTANCE.toString(issuer);
		Date now = new Date();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, serial(),
				new Date(now.getTime() - DAY), new Date(now.getTime() + 365 * DAY), name(dn), kp.getPublic());
		b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(policy));
		b.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(caCert.getPublicKey()));
		b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(kp.getPublic()));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
				new AccessDescription(AccessDescription.id_ad_caIssuers,
						new GeneralName(GeneralName.uniformResourceIdentifier, issuerLdap + "?cACertificate;binary"))));
		b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
			new DistributionPoint(new DistributionPointName(new GeneralNames(
					new GeneralName(GeneralName.uniformResourceIdentifier, dpLdap + "?certificateRevocationList;binary"))),
					null, null) }));
		b.addExtension(Extension.subjectAlternativeName, false, san);
		return sign(b, caKey);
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

	static BigInteger serial() {
		return new BigInteger(64, random).add(BigInteger.ONE);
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
