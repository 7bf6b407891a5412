package com.sg.welleza.api.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sg.welleza.api.crypto.CRLValidateParameter;
import com.sg.welleza.api.crypto.SGCertValidator;
import com.sg.welleza.api.exception.CertValidatorException;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import standin.ca.StandInCA;

/**
 * Certificate sets the stand-in CA issues once per test run; the CA publishes its certificates
 * and CRLs in an in-memory LDAP server whose address the certificates name.
 */
public class IssuedSets {
	public static final String PASSWORD = "pass1234";
	public static final String IDN = "8001011234567";
	public static final String NPKI_DN = "CN=홍길동()0001234567890123456,OU=TestBank,OU=personal4IB,O=yessign,C=KR";
	public static final String GPKI_DN = "CN=김공무()001,OU=People,OU=Ministry,O=Government of Korea,C=KR";

	public static File caDir, npki, gpki;
	public static InMemoryDirectoryServer ldap;

	public static synchronized void issue() throws Exception {
		if (caDir != null)
			return;
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=KR");
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		ldap = new InMemoryDirectoryServer(config);
		ldap.startListening();

		File root = Files.createTempDirectory("issued").toFile();
		File ca = new File(root, "ca");
		npki = new File(root, "npki");
		gpki = new File(root, "gpki");
		StandInCA.main(new String[] { "init", ca.getPath(), "localhost:" + ldap.getListenPort() });
		StandInCA.main(new String[] { "issue", ca.getPath(), npki.getPath(), NPKI_DN, "홍길동", IDN, PASSWORD });
		StandInCA.main(new String[] { "issue", ca.getPath(), gpki.getPath(), GPKI_DN, "김공무", IDN, PASSWORD, "gpki" });

		caDir = ca;
	}

	/** A further NPKI (or GPKI) set from the same CA, in a folder of its own. */
	public static File issueSet(boolean gpkiSet) throws Exception {
		issue();
		File dir = Files.createTempDirectory(caDir.getParentFile().toPath(), "set").toFile();
		StandInCA.main(new String[] { "issue", caDir.getPath(), dir.getPath(), gpkiSet ? GPKI_DN : NPKI_DN, "홍길동", IDN, PASSWORD,
				gpkiSet ? "gpki" : "npki" });
		return dir;
	}

	public static void revoke(File certFile) throws Exception {
		StandInCA.main(new String[] { "revoke", caDir.getPath(), certFile.getPath(), "keyCompromise" });
	}

	/**
	 * A home folder for CryptoInit: the shipped conf/crypto-config.xml with the given password,
	 * the NPKI set in cert/ and an empty logs/.
	 */
	public static File home(String password) throws Exception {
		issue();
		File home = Files.createTempDirectory("home").toFile();
		new File(home, "conf").mkdirs();
		new File(home, "logs").mkdirs();
		new File(home, "cert").mkdirs();
		String[] files = { "signCert.der", "signPri.key", "kmCert.der", "kmPri.key" };
		for (int i = 0; i < files.length; i++)
			Files.copy(new File(npki, files[i]).toPath(), new File(home, "cert/" + files[i]).toPath());
		writeConfig(home, password);
		return home;
	}

	public static void writeConfig(File home, String password) throws Exception {
		String xml = new String(Files.readAllBytes(new File("conf/crypto-config.xml").toPath()), "UTF-8");
		Files.write(new File(home, "conf/crypto-config.xml").toPath(), xml.replace(">" + PASSWORD + "<", ">" + password + "<").getBytes("UTF-8"));
	}

	public static byte[] read(File dir, String name) throws Exception {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	/** A CRL validation parameter with the cache folder and the stand-in root CA as the trust anchor. */
	public static CRLValidateParameter anchored(String cachePath) throws Exception {
		CRLValidateParameter param = new CRLValidateParameter(cachePath);
		param.addTrustAnchor(SGCertificateFactory.getInstance().generateCertificate(read(caDir, "ca.der")));
		return param;
	}

	/** SGCertValidator's check of a certificate file. */
	public static void validate(CRLValidateParameter param, File certFile) throws Exception {
		SGCertValidator cv = new SGCertValidator(SGCertValidator.TYPE_CRL);
		cv.init(param);
		cv.validate(read(certFile.getParentFile(), certFile.getName()));
	}

	public static void assertFails(CRLValidateParameter param, File certFile, String text) throws Exception {
		try {
			validate(param, certFile);
			fail("validated");
		} catch (CertValidatorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(text));
		}
	}

	/** What main prints on System.out, run in this JVM. */
	public static String printed(Class main, String... args) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			main.getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	/** Runs main in a JVM of its own in the folder dir; its output, once it ended with 0. */
	public static String runMain(Class main, File dir) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				main.getName()).directory(dir).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		assertEquals(out.toString(), 0, p.waitFor());
		return out.toString();
	}
}
