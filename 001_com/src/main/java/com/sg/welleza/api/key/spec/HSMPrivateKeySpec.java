/*
 * Describes a private key kept inside a hardware module. In place of key bytes it carries the
 * alias that names the key, the password that opens it and the module configuration string, all
 * fixed at construction.
 */
package com.sg.welleza.api.key.spec;

import java.security.spec.KeySpec;

/**
 * A private key kept in an HSM: its alias, password and module configuration.
 */
public class HSMPrivateKeySpec implements KeySpec {

	/**
	 * Usage code of the key, carried the same way as in PrivateKeySpec.
	 */
	private int keyUsage;
	private String alias;
	private String password;
	private String moduleConfig;

	public HSMPrivateKeySpec(int keyUsage, String alias, String password, String moduleConfig) {
		this.keyUsage = keyUsage;
		this.alias = alias;
		this.password = password;
		this.moduleConfig = moduleConfig;
	}

	public int getKeyUsage() {
		return keyUsage;
	}

	public String getAlias() {
		return alias;
	}

	public String getPassword() {
		return password;
	}

	public String getModuleConfig() {
		return moduleConfig;
	}
}
