/*
 * Stand-in for the certificate authority's CMP server that cannot be had: answers CMP (RFC 4210
 * messages as the project's client builds them) over TCP, each message framed as CMPConnection
 * frames it (the message length plus one as a 4-byte big-endian number, a zero byte, the message).
 * It works on a StandInCA folder: enroll registers subscribers in <caDir>/cmp/<ref>.properties,
 * every certificate it issues is kept as <caDir>/cmp/<serial>.der and a KM private key given to
 * it for backup as <caDir>/cmp/<ref>-km.key. Replies are signed with the NPKI CA's key.
 *
 * genm: the NPKI CA certificate (id-it-caProtEncCert). ir, krr: MAC-protected with the
 * subscriber's authorization code. kur, rr: signed with the key of the subscriber's current sign
 * certificate; rr revokes with StandInCA.revoke (CRL published again, OCSP index). pkiconf:
 * MAC-protected with the session key of the certificates it confirms, or signed as the kur was.
 */
package standin.ca;

import com.ellazo.security.asn1.DERPrintableString;
import com.ellazo.security.asn1.vid.HashContent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.GenRepContent;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;
import org.bouncycastle.asn1.cmp.KeyRecRepContent;
import org.bouncycastle.asn1.cmp.PBMParameter;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.RevRepContentBuilder;
import org.bouncycastle.asn1.crmf.EncryptedValue;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.encoders.Hex;

public class CMPServer implements Runnable {
	static final String ID_VID = "1.2.410.200004.10.1.1.2";
	static final String ID_ARCHIVE_OPTIONS = "1.3.6.1.5.5.7.5.1.4";
	static final String ID_OLD_CERT_ID = "1.3.6.1.5.5.7.5.1.5";

	private static SecureRandom random = new SecureRandom();

	private File caDir;
	private ServerSocket server;
	private X509Certificate caCert;
	private PrivateKey caKey;

	/** A refusal: answered with a rejecting status and the failure bit. */
	static class Refused extends Exception {
		int failInfo;

		Refused(String message, int failInfo) {
			super(message);
			this.failInfo = failInfo;
		}
	}

	/** What one connection has done so far: the subscriber, the session key and key to confirm. */
	static class Session {
		String ref;
		byte[] sessionKey;
		PublicKey confirmKey;
	}

	/** Listens on the loopback address; port 0 takes a free port. */
	public CMPServer(File caDir, int port) throws Exception {
		this.caDir = caDir;
		this.caCert = StandInCA.readCert(new File(caDir, "ca1.der"));
		this.caKey = StandInCA.readKey(new File(caDir, "ca1.key"));
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	/** Accepts connections until closed, each served on its own thread. */
	public void run() {
		try {
			while (true) {
				final Socket s = server.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}).start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	void serve(Socket s) {
		Session st = new Session();
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				int len;
				try {
					len = in.readInt();
				} catch (EOFException e) {
					break;
				}
				in.readByte();
				byte[] msg = new byte[len - 1];
				in.readFully(msg);
				byte[] reply = handle(msg, st);
				// The whole frame in one write.
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				new DataOutputStream(frame).writeInt(reply.length + 1);
				frame.write(0);
				frame.write(reply);
				out.write(frame.toByteArray());
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Registers a subscriber; returns its reference number and authorization code. */
	public static String[] enroll(File caDir, String subjectDN, String realName, String idn) throws IOException {
		File dir = new File(caDir, "cmp");
		dir.mkdirs();
		String ref;
		do {
			ref = String.valueOf(10000000 + random.nextInt(90000000));
		} while (new File(dir, ref + ".properties").exists());
		StringBuffer code = new StringBuffer();
		for (int i = 0; i < 16; i++) {
			code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
		}
		Properties p = new Properties();
		p.setProperty("subjectDN", subjectDN);
		p.setProperty("realName", realName);
		p.setProperty("idn", idn);
		p.setProperty("authCode", code.toString());
		save(caDir, ref, p);
		return new String[] { ref, code.toString() };
	}

	byte[] handle(byte[] der, Session st) throws Exception {
		ASN1Sequence msg = ASN1Sequence.getInstance(der);
		PKIHeader header = PKIHeader.getInstance(msg.getObjectAt(0));
		ASN1TaggedObject body = ASN1TaggedObject.getInstance(msg.getObjectAt(1));
		byte[] protection = msg.size() > 2
				? ASN1BitString.getInstance(((ASN1TaggedObject)msg.getObjectAt(2)).getExplicitBaseObject()).getOctets() : null;
		byte[] signed = new DLSequence(new ASN1Encodable[] { msg.getObjectAt(0), msg.getObjectAt(1) }).getEncoded();
		ASN1Encodable content = body.getExplicitBaseObject();
		try {
			switch (body.getTagNo()) {
			case PKIBody.TYPE_GEN_MSG:
				return reply(header, PKIBody.TYPE_GEN_REP, new GenRepContent(new InfoTypeAndValue(
						CMPObjectIdentifiers.it_caProtEncCert, CMPCertificate.getInstance(caCert.getEncoded()))));
			case PKIBody.TYPE_INIT_REQ:
				return initialize(header, signed, protection, ASN1Sequence.getInstance(content), st);
			case PKIBody.TYPE_CONFIRM:
				if (st.sessionKey == null && st.confirmKey == null) {
					throw new Refused("nothing to confirm", PKIFailureInfo.badRequest);
				}
				if (st.confirmKey != null) {
					checkSignature(header, signed, protection, st.confirmKey);
				} else {
					checkMac(header, signed, protection, Hex.toHexString(st.sessionKey).getBytes("US-ASCII"));
				}
				Properties p = load(st.ref);
				p.setProperty("confirmed", new Date().toString());
				save(caDir, st.ref, p);
				st.sessionKey = null;
				st.confirmKey = null;
				return reply(header, PKIBody.TYPE_CONFIRM, DERNull.INSTANCE);
			case PKIBody.TYPE_KEY_UPDATE_REQ:
				return keyUpdate(header, signed, protection, ASN1Sequence.getInstance(content), st);
			case PKIBody.TYPE_KEY_RECOVERY_REQ:
				return recover(header, signed, protection, ASN1Sequence.getInstance(content), st);
			case PKIBody.TYPE_REVOCATION_REQ:
				RevRepContentBuilder rp = new RevRepContentBuilder();
				try {
					revoke(header, signed, protection, ASN1Sequence.getInstance(content), rp);
				} catch (Refused e) {
					System.err.println("refused: " + e.getMessage());
					rp = new RevRepContentBuilder().add(rejection(e));
				}
				return reply(header, PKIBody.TYPE_REVOCATION_REP, rp.build());
			default:
				throw new Refused("unsupported body type " + body.getTagNo(), PKIFailureInfo.badRequest);
			}
		} catch (Refused e) {
			System.err.println("refused: " + e.getMessage());
			return reply(header, PKIBody.TYPE_ERROR, new ErrorMsgContent(rejection(e)));
		} catch (Exception e) {
			e.printStackTrace();
			return reply(header, PKIBody.TYPE_ERROR, new ErrorMsgContent(rejection(new Refused(e.toString(),
					PKIFailureInfo.systemFailure))));
		}
	}

	/**
	 * kur: signed with the key of the sign certificate its oldCertID names; new certificates as
	 * for ir (the old ones stay on record), kup; the confirmation is signed with the same key.
	 */
	byte[] keyUpdate(PKIHeader header, byte[] signed, byte[] protection, ASN1Sequence reqs, Session st)
			throws Exception {
		ASN1Encodable oldCertId = control(ASN1Sequence.getInstance(ASN1Sequence.getInstance(reqs.getObjectAt(0)).getObjectAt(0)),
				ID_OLD_CERT_ID);
		if (oldCertId == null) {
			throw new Refused("no oldCertID", PKIFailureInfo.badRequest);
		}
		BigInteger old = ASN1Integer.getInstance(ASN1Sequence.getInstance(oldCertId).getObjectAt(1)).getValue();
		String ref = signer(header, signed, protection, old);
		CertResponse[] r = issue(load(ref), ref, reqs, st);
		st.ref = ref;
		st.confirmKey = issued(old).getPublicKey();
		return reply(header, PKIBody.TYPE_KEY_UPDATE_REP, new CertRepMessage(caPubs(), r));
	}

	/**
	 * krr: MAC-protected as ir; a new sign certificate for the first request, and the kept KM
	 * private key (under a session key wrapped for the new sign key) with the KM certificate (under
	 * a session key wrapped for the second request's key); krp.
	 */
	byte[] recover(PKIHeader header, byte[] signed, byte[] protection, ASN1Sequence reqs, Session st) throws Exception {
		String ref = macSender(header, signed, protection);
		Properties sub = load(ref);
		File kept = new File(caDir, "cmp/" + ref + "-km.key");
		if (!kept.isFile() || sub.getProperty("km") == null || reqs.size() < 2) {
			throw new Refused("no KM private key kept for the subscriber", PKIFailureInfo.badRequest);
		}
		PublicKey kmKey = checkPop(ASN1Sequence.getInstance(reqs.getObjectAt(1)));
		issue(sub, ref, new DERSequence(reqs.getObjectAt(0)), st);
		X509Certificate sign = issued(new BigInteger(sub.getProperty("sign")));
		st.ref = ref;
		st.sessionKey = sessionKey();
		CertifiedKeyPair pair = new CertifiedKeyPair(new CertOrEncCert(encrypt(kmKey, st.sessionKey,
				issued(new BigInteger(sub.getProperty("km"))).getEncoded())),
				encrypt(sign.getPublicKey(), sessionKey(), Files.readAllBytes(kept.toPath())), null);
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new PKIStatusInfo(PKIStatus.granted));
		v.add(new DERTaggedObject(true, 0, CMPCertificate.getInstance(sign.getEncoded())));
		v.add(new DERTaggedObject(true, 1, new DERSequence(caPubs())));
		v.add(new DERTaggedObject(true, 2, new DERSequence(pair)));
		return reply(header, PKIBody.TYPE_KEY_RECOVERY_REP, KeyRecRepContent.getInstance(new DERSequence(v)));
	}

	/**
	 * rr: signed with the key of the first certificate it names, the subscriber's; each named
	 * certificate of that subscriber is revoked with the reason of its ReasonFlags (the first bit
	 * set: keyCompromise, ..., certificateHold), the CRL published again and the OCSP index updated.
	 */
	void revoke(PKIHeader header, byte[] signed, byte[] protection, ASN1Sequence reqs, RevRepContentBuilder rp)
			throws Exception {
		BigInteger[] serials = new BigInteger[reqs.size()];
		String[] reasons = new String[reqs.size()];
		for (int i = 0; i < serials.length; i++) {
			ASN1Sequence details = ASN1Sequence.getInstance(reqs.getObjectAt(i));
			ASN1Sequence template = ASN1Sequence.getInstance(details.getObjectAt(0));
			for (int j = 0; j < template.size(); j++) {
				ASN1TaggedObject t = ASN1TaggedObject.getInstance(template.getObjectAt(j));
				if (t.getTagNo() == 1) {
					serials[i] = ASN1Integer.getInstance(t, false).getValue();
				}
			}
			reasons[i] = "unspecified";
			byte[] bits = details.size() > 1 && details.getObjectAt(1) instanceof ASN1BitString
					? ((ASN1BitString)details.getObjectAt(1)).getBytes() : new byte[0];
			for (int b = bits.length * 8 - 1; b >= 0; b--) {
				if ((bits[b / 8] & (0x80 >> (b % 8))) != 0 && b < StandInCA.REASONS.size()) {
					reasons[i] = (String)StandInCA.REASONS.get(b);
				}
			}
			if (serials[i] == null) {
				throw new Refused("no serial number", PKIFailureInfo.badCertTemplate);
			}
		}
		String ref = signer(header, signed, protection, serials[0]);
		for (int i = 0; i < serials.length; i++) {
			if (!ref.equals(subscriberOf(serials[i]))) {
				throw new Refused("certificate " + serials[i] + " is not the signer's", PKIFailureInfo.badCertId);
			}
		}
		for (int i = 0; i < serials.length; i++) {
			StandInCA.revoke(caDir, new File(caDir, "cmp/" + serials[i] + ".der"), reasons[i]);
			rp.add(new PKIStatusInfo(PKIStatus.granted));
		}
	}

	/**
	 * The subscriber of the certificate with that serial, after the message's signature checks out
	 * with its key and the sender names its subject.
	 */
	String signer(PKIHeader header, byte[] signed, byte[] protection, BigInteger serial) throws Exception {
		X509Certificate cert = issued(serial);
		String ref = subscriberOf(serial);
		if (cert == null || ref == null) {
			throw new Refused("unknown certificate " + serial, PKIFailureInfo.badCertId);
		}
		checkSignature(header, signed, protection, cert.getPublicKey());
		if (!header.getSender().equals(new GeneralName(StandInCA.name(cert.getSubjectX500Principal())))) {
			throw new Refused("sender is not the certificate's subject", PKIFailureInfo.badMessageCheck);
		}
		return ref;
	}

	X509Certificate issued(BigInteger serial) throws Exception {
		File f = new File(caDir, "cmp/" + serial + ".der");
		return f.isFile() ? StandInCA.readCert(f) : null;
	}

	/** The reference number of the subscriber whose current sign or KM certificate has that serial, or null. */
	String subscriberOf(BigInteger serial) throws IOException {
		File[] files = new File(caDir, "cmp").listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (name.endsWith(".properties")) {
				Properties p = load(name.substring(0, name.length() - 11));
				if (serial.toString().equals(p.getProperty("sign")) || serial.toString().equals(p.getProperty("km"))) {
					return name.substring(0, name.length() - 11);
				}
			}
		}
		return null;
	}

	/** ir: MAC-protected by the subscriber; ip with both certificates. */
	byte[] initialize(PKIHeader header, byte[] signed, byte[] protection, ASN1Sequence reqs, Session st)
			throws Exception {
		String ref = macSender(header, signed, protection);
		st.ref = ref;
		return reply(header, PKIBody.TYPE_INIT_REP, new CertRepMessage(caPubs(), issue(load(ref), ref, reqs, st)));
	}

	/**
	 * The reference number in senderKID, once the MAC from that subscriber's authorization code
	 * checks out.
	 */
	String macSender(PKIHeader header, byte[] signed, byte[] protection) throws Exception {
		String ref = header.getSenderKID() == null ? "" : new String(header.getSenderKID().getOctets(), "US-ASCII");
		Properties sub = load(ref);
		if (sub == null) {
			throw new Refused("unknown reference number " + ref, PKIFailureInfo.badRequest);
		}
		checkMac(header, signed, protection, sub.getProperty("authCode").getBytes("US-ASCII"));
		return ref;
	}

	/**
	 * Issues a certificate for each request (id 0 sign, id 1 KM) after checking its proof of
	 * possession and, for the sign request, the VID; keeps a KM key sent for backup. The sign
	 * certificate is answered in clear, the KM certificate under a session key wrapped for its key.
	 */
	CertResponse[] issue(Properties sub, String ref, ASN1Sequence reqs, Session st) throws Exception {
		byte[] rand = null;
		PublicKey[] keys = new PublicKey[reqs.size()];
		for (int i = 0; i < reqs.size(); i++) {
			ASN1Sequence m = ASN1Sequence.getInstance(reqs.getObjectAt(i));
			keys[i] = checkPop(m);
			if (m.size() > 2) {
				rand = checkVid(ASN1Sequence.getInstance(m.getObjectAt(2)), sub.getProperty("idn"));
			}
			byte[] kept = archived(ASN1Sequence.getInstance(m.getObjectAt(0)));
			if (kept != null) {
				StandInCA.write(new File(caDir, "cmp/" + ref + "-km.key"), kept);
			}
		}
		if (rand == null) {
			throw new Refused("no VID in the request", PKIFailureInfo.badDataFormat);
		}
		byte[] san = StandInCA.identifyData(sub.getProperty("realName"), sub.getProperty("idn"), rand);
		String ldap = StandInCA.ldapAddress(caDir);
		CertResponse[] r = new CertResponse[keys.length];
		for (int i = 0; i < keys.length; i++) {
			boolean km = i == 1;
			PolicyInformation policy = km ? new PolicyInformation(new ASN1ObjectIdentifier(StandInCA.NPKI_KM_POLICY))
					: StandInCA.npkiSignPolicy();
			X509Certificate cert = StandInCA.userCert(sub.getProperty("subjectDN"), new KeyPair(keys[i], null), caCert,
					caKey, ldap, policy, km ? KeyUsage.keyEncipherment | KeyUsage.dataEncipherment
							: KeyUsage.digitalSignature | KeyUsage.nonRepudiation, san);
			record(cert);
			sub.setProperty(km ? "km" : "sign", cert.getSerialNumber().toString());
			CertOrEncCert coe;
			if (km) {
				st.sessionKey = sessionKey();
				coe = new CertOrEncCert(encrypt(keys[i], st.sessionKey, cert.getEncoded()));
			} else {
				coe = new CertOrEncCert(CMPCertificate.getInstance(cert.getEncoded()));
			}
			r[i] = new CertResponse(new ASN1Integer(i), new PKIStatusInfo(PKIStatus.granted), new CertifiedKeyPair(coe), null);
		}
		sub.remove("confirmed");
		save(caDir, ref, sub);
		return r;
	}

	/** Keeps an issued certificate as cmp/<serial>.der and enters it in the OCSP index. */
	void record(X509Certificate cert) throws Exception {
		StandInCA.write(new File(caDir, "cmp/" + cert.getSerialNumber() + ".der"), cert.getEncoded());
		StandInCA.index(caDir, cert);
	}

	/** The request's public key, after its POPOSigningKey signature checks out. */
	static PublicKey checkPop(ASN1Sequence m) throws Exception {
		ASN1Sequence certReq = ASN1Sequence.getInstance(m.getObjectAt(0));
		ASN1Sequence template = ASN1Sequence.getInstance(certReq.getObjectAt(1));
		SubjectPublicKeyInfo spki = null;
		for (int i = 0; i < template.size(); i++) {
			ASN1TaggedObject t = ASN1TaggedObject.getInstance(template.getObjectAt(i));
			if (t.getTagNo() == 6) {
				spki = SubjectPublicKeyInfo.getInstance(ASN1Sequence.getInstance(t, false));
			}
		}
		if (spki == null || m.size() < 2) {
			throw new Refused("no public key or proof of possession", PKIFailureInfo.badPOP);
		}
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(spki.getEncoded()));
		ASN1TaggedObject popo = ASN1TaggedObject.getInstance(m.getObjectAt(1));
		ASN1Sequence sk = ASN1Sequence.getInstance(popo, false);
		ASN1Sequence input = ASN1Sequence.getInstance(ASN1TaggedObject.getInstance(sk.getObjectAt(0)), false);
		Signature sig = Signature.getInstance(AlgorithmIdentifier.getInstance(sk.getObjectAt(1)).getAlgorithm().getId());
		sig.initVerify(key);
		sig.update(input.getEncoded());
		if (popo.getTagNo() != 1 || !input.getObjectAt(1).equals(spki)
				|| !sig.verify(ASN1BitString.getInstance(sk.getObjectAt(2)).getOctets())) {
			throw new Refused("proof of possession does not verify", PKIFailureInfo.badPOP);
		}
		return key;
	}

	/** Decrypts the EncryptedVID of regInfo with the CA key; returns the random if the VID matches idn. */
	byte[] checkVid(ASN1Sequence regInfo, String idn) throws Exception {
		for (int i = 0; i < regInfo.size(); i++) {
			ASN1Sequence atv = ASN1Sequence.getInstance(regInfo.getObjectAt(i));
			if (!atv.getObjectAt(0).equals(new ASN1ObjectIdentifier(ID_VID))) {
				continue;
			}
			ASN1Sequence evid = ASN1Sequence.getInstance(atv.getObjectAt(1));
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, caKey);
			ASN1Sequence enc = ASN1Sequence.getInstance(rsa.doFinal(
					ASN1OctetString.getInstance(evid.getObjectAt(evid.size() - 1)).getOctets()));
			ASN1Sequence vid = ASN1Sequence.getInstance(enc.getObjectAt(0));
			byte[] rand = ASN1BitString.getInstance(enc.getObjectAt(1)).getOctets();
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] expected = md.digest(md.digest(new HashContent(new DERPrintableString(idn),
					new com.ellazo.security.asn1.DERBitString(rand)).getDEREncoded()));
			ASN1Encodable virtualID = vid.getObjectAt(vid.size() - 1);
			if (virtualID instanceof ASN1TaggedObject) {
				virtualID = ((ASN1TaggedObject)virtualID).getExplicitBaseObject();
			}
			if (!Arrays.equals(expected, ASN1OctetString.getInstance(virtualID).getOctets())) {
				throw new Refused("VID does not match the identification number", PKIFailureInfo.badDataFormat);
			}
			return rand;
		}
		return null;
	}

	/** The private key of a pkiArchiveOptions control (PKCS#8), or null. */
	byte[] archived(ASN1Sequence certReq) throws Exception {
		ASN1Encodable v = control(certReq, ID_ARCHIVE_OPTIONS);
		if (v == null) {
			return null;
		}
		EncryptedValue ev = EncryptedValue.getInstance(ASN1TaggedObject.getInstance(v).getExplicitBaseObject());
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, caKey);
		return des(Cipher.DECRYPT_MODE, rsa.doFinal(ev.getEncSymmKey().getOctets()), ev.getEncValue().getOctets());
	}

	/** The value of the control with that OID in a CertRequest, or null. */
	static ASN1Encodable control(ASN1Sequence certReq, String oid) {
		if (certReq.size() < 3) {
			return null;
		}
		ASN1Sequence controls = ASN1Sequence.getInstance(certReq.getObjectAt(2));
		for (int i = 0; i < controls.size(); i++) {
			ASN1Sequence atv = ASN1Sequence.getInstance(controls.getObjectAt(i));
			if (atv.getObjectAt(0).equals(new ASN1ObjectIdentifier(oid))) {
				return atv.getObjectAt(1);
			}
		}
		return null;
	}

	/**
	 * Checks the password-based MAC as its PBMParameter names it: the one-way function iterated
	 * over salt and secret gives the key of the MAC.
	 */
	static void checkMac(PKIHeader header, byte[] signed, byte[] protection, byte[] secret) throws Exception {
		AlgorithmIdentifier alg = header.getProtectionAlg();
		if (alg == null || protection == null || !alg.getAlgorithm().equals(CMPObjectIdentifiers.passwordBasedMac)) {
			throw new Refused("not protected by a password-based MAC", PKIFailureInfo.badMessageCheck);
		}
		PBMParameter p = PBMParameter.getInstance(alg.getParameters());
		byte[] salt = p.getSalt().getOctets();
		byte[] key = new byte[salt.length + secret.length];
		System.arraycopy(salt, 0, key, 0, salt.length);
		System.arraycopy(secret, 0, key, salt.length, secret.length);
		for (int i = 0; i < p.getIterationCount().intValueExact(); i++) {
			key = MessageDigest.getInstance(p.getOwf().getAlgorithm().getId()).digest(key);
		}
		Mac mac = Mac.getInstance(p.getMac().getAlgorithm().getId());
		mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
		byte[] out = mac.doFinal(signed);
		if (!Arrays.equals(out, protection)) {
			throw new Refused("MAC check failed (wrong authorization code)", PKIFailureInfo.badMessageCheck);
		}
	}

	static void checkSignature(PKIHeader header, byte[] signed, byte[] protection, PublicKey key) throws Exception {
		if (header.getProtectionAlg() == null || protection == null) {
			throw new Refused("not signed", PKIFailureInfo.badMessageCheck);
		}
		Signature sig = Signature.getInstance(header.getProtectionAlg().getAlgorithm().getId());
		sig.initVerify(key);
		sig.update(signed);
		if (!sig.verify(protection)) {
			throw new Refused("signature does not verify", PKIFailureInfo.badMessageCheck);
		}
	}

	/** A reply to the request, signed with the CA key (SHA256withRSA). */
	byte[] reply(PKIHeader req, int type, ASN1Encodable content) throws Exception {
		PKIHeaderBuilder h = new PKIHeaderBuilder(2, new GeneralName(StandInCA.name(caCert.getSubjectX500Principal())),
				req.getSender());
		h.setMessageTime(new ASN1GeneralizedTime(new Date()));
		h.setProtectionAlg(new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption));
		byte[] nonce = new byte[16];
		random.nextBytes(nonce);
		h.setSenderNonce(nonce);
		if (req.getSenderNonce() != null) {
			h.setRecipNonce(req.getSenderNonce());
		}
		PKIHeader header = h.build();
		PKIBody body = new PKIBody(type, content);
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initSign(caKey);
		sig.update(new DERSequence(new ASN1Encodable[] { header, body }).getEncoded());
		return new PKIMessage(header, body, new DERBitString(sig.sign())).getEncoded();
	}

	static PKIStatusInfo rejection(Refused e) {
		return new PKIStatusInfo(PKIStatus.rejection, new PKIFreeText(e.getMessage()), new PKIFailureInfo(e.failInfo));
	}

	/** The root CA certificate. */
	CMPCertificate[] caPubs() throws Exception {
		return new CMPCertificate[] { CMPCertificate.getInstance(Files.readAllBytes(new File(caDir, "ca.der").toPath())) };
	}

	/** 16 bytes: a DES key and the IV for DES in OFB mode. */
	static byte[] sessionKey() {
		byte[] k = new byte[16];
		random.nextBytes(k);
		return k;
	}

	/** The value under the session key (DES-OFB), the session key wrapped for the public key (RSA). */
	static EncryptedValue encrypt(PublicKey key, byte[] sessionKey, byte[] value) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, key);
		return new EncryptedValue(null, null, new DERBitString(rsa.doFinal(sessionKey)), null, null,
				new DERBitString(des(Cipher.ENCRYPT_MODE, sessionKey, value)));
	}

	static byte[] des(int mode, byte[] sessionKey, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("DES/OFB/NoPadding");
		c.init(mode, new SecretKeySpec(sessionKey, 0, 8, "DES"), new IvParameterSpec(sessionKey, 8, 8));
		return c.doFinal(data);
	}

	Properties load(String ref) throws IOException {
		File f = new File(caDir, "cmp/" + ref + ".properties");
		if (ref == null || ref.length() == 0 || !f.isFile()) {
			return null;
		}
		Properties p = new Properties();
		p.load(new StringReader(new String(Files.readAllBytes(f.toPath()), "UTF-8")));
		return p;
	}

	static void save(File caDir, String ref, Properties p) throws IOException {
		StringWriter w = new StringWriter();
		p.store(w, null);
		StandInCA.write(new File(caDir, "cmp/" + ref + ".properties"), w.toString().getBytes("UTF-8"));
	}
}
