/*
 * Stand-in for the outside ASN.1 library: X.500 Name (SEQUENCE OF RDN, each a SET OF
 * SEQUENCE { type, value }) with its string forms. Strings are "TYPE=value" joined by ',' (or ';'),
 * multi-valued RDNs by '+', values quoted or backslash-escaped, "#hex" for DER values, as printed
 * by X500Principal/getName and RFC 2253. "reverse" means the string lists the RDNs in the opposite
 * order to the encoding (most specific first).
 */
package com.ellazo.security.asn1.x509;

import com.ellazo.security.asn1.ASN1Encodable;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.ASN1Set;
import com.ellazo.security.asn1.ASN1TaggedObject;
import com.ellazo.security.asn1.DEREncodable;
import com.ellazo.security.asn1.DEREncodableVector;
import com.ellazo.security.asn1.DERIA5String;
import com.ellazo.security.asn1.DERObject;
import com.ellazo.security.asn1.DERObjectIdentifier;
import com.ellazo.security.asn1.DERPrintableString;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.DERSet;
import com.ellazo.security.asn1.DERString;
import com.ellazo.security.asn1.DERUTF8String;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

public class X509Name extends ASN1Encodable {
	private static final DERObjectIdentifier C = new DERObjectIdentifier("2.5.4.6");
	private static final DERObjectIdentifier SERIALNUMBER = new DERObjectIdentifier("2.5.4.5");
	private static final DERObjectIdentifier DN_QUALIFIER = new DERObjectIdentifier("2.5.4.46");
	private static final DERObjectIdentifier EmailAddress = new DERObjectIdentifier("1.2.840.113549.1.9.1");
	private static final DERObjectIdentifier DC = new DERObjectIdentifier("0.9.2342.19200300.100.1.25");

	/** OID to the name used when printing. */
	public static Hashtable DefaultSymbols = new Hashtable();
	/** Lower-case name to OID, for parsing. */
	private static Hashtable DefaultLookUp = new Hashtable();

	static {
		// Only these keywords and "email" are registered, so lookUp rejects a name such as
		// "TelephoneNumber=..." or "businessCategory=..." in this stub. The library's X509Name
		// accepts these, because its default table also holds those and other attribute types.
		symbol("2.5.4.6", "C", null);
		symbol("2.5.4.10", "O", null);
		symbol("2.5.4.11", "OU", null);
		symbol("2.5.4.3", "CN", null);
		symbol("2.5.4.7", "L", null);
		symbol("2.5.4.8", "ST", "s");
		symbol("2.5.4.9", "STREET", null);
		symbol("2.5.4.12", "T", "title");
		symbol("2.5.4.5", "SERIALNUMBER", "sn");
		symbol("2.5.4.4", "SURNAME", null);
		symbol("2.5.4.42", "GIVENNAME", null);
		symbol("2.5.4.43", "INITIALS", null);
		symbol("2.5.4.44", "GENERATION", null);
		symbol("2.5.4.46", "DNQUALIFIER", null);
		symbol("1.2.840.113549.1.9.1", "E", "emailaddress");
		symbol("0.9.2342.19200300.100.1.25", "DC", null);
		symbol("0.9.2342.19200300.100.1.1", "UID", null);
		DefaultLookUp.put("email", EmailAddress);
	}

	private static void symbol(String oid, String name, String alias) {
		DERObjectIdentifier id = new DERObjectIdentifier(oid);
		DefaultSymbols.put(id, name);
		DefaultLookUp.put(name.toLowerCase(), id);
		if (alias != null) {
			DefaultLookUp.put(alias, id);
		}
	}

	private ASN1Sequence seq;
	/** The RDNs in encoding order; each a Vector of Object[] { DERObjectIdentifier, DEREncodable }. */
	private Vector rdns = new Vector();

	protected X509Name(ASN1Sequence seq) {
		this.seq = seq;
		for (int i = 0; i < seq.size(); i++) {
			ASN1Set set = ASN1Set.getInstance(seq.getObjectAt(i));
			Vector rdn = new Vector();
			for (int j = 0; j < set.size(); j++) {
				ASN1Sequence ava = ASN1Sequence.getInstance(set.getObjectAt(j));
				rdn.addElement(new Object[] { DERObjectIdentifier.getInstance(ava.getObjectAt(0)), ava.getObjectAt(1) });
			}
			rdns.addElement(rdn);
		}
	}

	/** Parses a distinguished name string; reverse when it lists the most specific RDN first. */
	public X509Name(boolean reverse, String dirName) {
		this(buildSequence(reverse, dirName));
	}

	public static X509Name getInstance(Object obj) {
		if (obj == null || obj instanceof X509Name) {
			return (X509Name)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new X509Name((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
	}

	public static X509Name getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public DERObject toASN1Object() {
		return seq;
	}

	public String toString() {
		return toString(false, DefaultSymbols);
	}

	/**
	 * With reverse, the name as the JDK prints a certificate's issuer or subject (most specific RDN
	 * first, joined by ", "); else toString().
	 */
	public String toString(boolean reverse) {
		// With reverse set, this stub prints the name through the JDK's X500Principal, which joins
		// RDNs with ", " and uses the JDK's own keywords. The library's X509Name instead prints
		// its DefaultSymbols in reverse RDN order joined by ',', as the three-argument toString
		// does here.
		return reverse ? new X500Principal(getDEREncoded()).toString() : toString();
	}

	/** oidSymbols maps DERObjectIdentifier to a name; OIDs without one print as the dotted OID. */
	public String toString(boolean reverse, Hashtable oidSymbols) {
		StringBuffer buf = new StringBuffer();
		int n = rdns.size();
		for (int i = 0; i < n; i++) {
			Vector rdn = (Vector)rdns.elementAt(reverse ? n - 1 - i : i);
			if (i > 0) {
				buf.append(',');
			}
			for (int j = 0; j < rdn.size(); j++) {
				Object[] ava = (Object[])rdn.elementAt(j);
				if (j > 0) {
					buf.append('+');
				}
				String symbol = (String)oidSymbols.get(ava[0]);
				buf.append(symbol != null ? symbol : ((DERObjectIdentifier)ava[0]).getId());
				buf.append('=');
				appendValue(buf, (DEREncodable)ava[1]);
			}
		}
		return buf.toString();
	}

	private static void appendValue(StringBuffer buf, DEREncodable value) {
		if (!(value instanceof DERString)) {
			byte[] enc = value.getDERObject().getDEREncoded();
			buf.append('#');
			for (int i = 0; i < enc.length; i++) {
				buf.append(Character.forDigit((enc[i] >> 4) & 0xf, 16)).append(Character.forDigit(enc[i] & 0xf, 16));
			}
			return;
		}
		String s = ((DERString)value).getString();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (",+\"\\<>;=".indexOf(c) >= 0 || (i == 0 && c == '#')) {
				buf.append('\\');
			}
			buf.append(c);
		}
	}

	private static ASN1Sequence buildSequence(boolean reverse, String dirName) {
		Vector rdns = new Vector();
		Vector rdn = new Vector();
		int n = dirName.length();
		int i = 0;
		while (i < n) {
			int eq = dirName.indexOf('=', i);
			if (eq < 0) {
				throw new IllegalArgumentException("badly formated directory string: " + dirName);
			}
			DERObjectIdentifier oid = lookUp(dirName.substring(i, eq).trim());
			i = eq + 1;
			while (i < n && dirName.charAt(i) == ' ') {
				i++;
			}
			boolean hex = i < n && dirName.charAt(i) == '#';
			StringBuffer value = new StringBuffer();
			boolean quoted = false;
			int kept = 0;
			for (; i < n; i++) {
				char c = dirName.charAt(i);
				if (c == '\\' && i + 1 < n) {
					value.append(dirName.charAt(++i));
					kept = value.length();
				} else if (c == '"') {
					quoted = !quoted;
					kept = value.length();
				} else if (!quoted && (c == ',' || c == ';' || c == '+')) {
					break;
				} else {
					value.append(c);
				}
			}
			while (value.length() > kept && value.charAt(value.length() - 1) == ' ') {
				value.setLength(value.length() - 1);
			}
			rdn.addElement(new Object[] { oid, toValue(oid, value.toString(), hex) });
			if (i >= n || dirName.charAt(i) != '+') {
				rdns.addElement(rdn);
				rdn = new Vector();
			}
			i++;
		}
		DEREncodableVector v = new DEREncodableVector();
		for (int k = 0; k < rdns.size(); k++) {
			Vector r = (Vector)rdns.elementAt(reverse ? rdns.size() - 1 - k : k);
			DEREncodableVector set = new DEREncodableVector();
			for (int j = 0; j < r.size(); j++) {
				Object[] ava = (Object[])r.elementAt(j);
				DEREncodableVector s = new DEREncodableVector();
				s.add((DEREncodable)ava[0]);
				s.add((DEREncodable)ava[1]);
				set.add(new DERSequence(s));
			}
			v.add(new DERSet(set));
		}
		return new DERSequence(v);
	}

	private static DERObjectIdentifier lookUp(String name) {
		String lower = name.toLowerCase();
		if (lower.startsWith("oid.")) {
			return new DERObjectIdentifier(name.substring(4));
		}
		if (lower.length() > 0 && Character.isDigit(lower.charAt(0))) {
			return new DERObjectIdentifier(name);
		}
		DERObjectIdentifier oid = (DERObjectIdentifier)DefaultLookUp.get(lower);
		if (oid == null) {
			throw new IllegalArgumentException("Unknown object id - " + name + " - passed to distinguished name");
		}
		return oid;
	}

	/** "#hex" is the DER of the value; otherwise IA5String, PrintableString or UTF8String by type. */
	private static DEREncodable toValue(DERObjectIdentifier oid, String value, boolean hex) {
		if (hex) {
			byte[] enc = new byte[(value.length() - 1) / 2];
			for (int i = 0; i < enc.length; i++) {
				enc[i] = (byte)Integer.parseInt(value.substring(1 + 2 * i, 3 + 2 * i), 16);
			}
			try {
				return ASN1Object.fromByteArray(enc);
			} catch (IOException e) {
				throw new IllegalArgumentException("can't recode value for oid " + oid.getId());
			}
		}
		if (oid.equals(EmailAddress) || oid.equals(DC)) {
			return new DERIA5String(value);
		}
		if (oid.equals(C) || oid.equals(SERIALNUMBER) || oid.equals(DN_QUALIFIER)) {
			return new DERPrintableString(value);
		}
		return new DERUTF8String(value);
	}
}
