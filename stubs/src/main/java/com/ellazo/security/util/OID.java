/*
 * Stand-in for the outside library's OID utility: algorithm names (as the project and its JCA
 * providers use them, e.g. "SHA256", "SHA256withRSA", "RSA", "SEED") for OIDs and back. An OID or
 * name not in the table is returned unchanged.
 */
package com.ellazo.security.util;

import java.util.HashMap;
import java.util.Map;

public final class OID {
	private static final Map names = new HashMap();
	private static final Map oids = new HashMap();

	static {
		add("1.2.840.113549.2.5", "MD5");
		add("1.3.14.3.2.26", "SHA1");
		add("2.16.840.1.101.3.4.2.4", "SHA224");
		add("2.16.840.1.101.3.4.2.1", "SHA256");
		add("2.16.840.1.101.3.4.2.2", "SHA384");
		add("2.16.840.1.101.3.4.2.3", "SHA512");
		add("1.2.410.200004.1.2", "HAS160");
		add("1.2.840.113549.1.1.1", "RSA");
		add("1.2.840.113549.1.1.4", "MD5withRSA");
		add("1.2.840.113549.1.1.5", "SHA1withRSA");
		add("1.2.840.113549.1.1.14", "SHA224withRSA");
		add("1.2.840.113549.1.1.11", "SHA256withRSA");
		add("1.2.840.113549.1.1.12", "SHA384withRSA");
		add("1.2.840.113549.1.1.13", "SHA512withRSA");
		add("1.2.410.200004.1.21", "KCDSA");
		add("1.2.410.200004.1.4", "SEED");
		add("1.2.410.200004.5.2.100.2", "ARIA");
	}

	private static void add(String oid, String name) {
		names.put(oid, name);
		oids.put(key(name), oid);
	}

	/** Upper case without '-', so "SHA-256", "sha256" and "SHA256" are the same name. */
	private static String key(String name) {
		return name.toUpperCase().replace("-", "");
	}

	private OID() {
	}

	public static String getAlgName(String oid) {
		String name = (String)names.get(oid);
		return name != null ? name : oid;
	}

	public static String getAlgOid(String name) {
		String oid = (String)oids.get(key(name));
		return oid != null ? oid : name;
	}
}
