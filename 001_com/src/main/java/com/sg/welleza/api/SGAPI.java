/*
 * Registers the SignGATE_advance and KICA security providers, each only if it is not already
 * present, so init can be called repeatedly.
 */
package com.sg.welleza.api;

import com.ellazo.security.KICAProvider;

import java.security.Security;

import signgate.core.provider.SignGATE;

public class SGAPI {

	public static void init() {
		if (Security.getProvider("SignGATE_advance") == null) {
			SignGATE.addProvider();
		}
		
		if (Security.getProvider(KICAProvider.PROVIDER_NAME) == null) {
			KICAProvider.addProvider();
		}
	}

	public static String getVersion(){
		return "1.5.1";
	}
	public static String getUpdateDate(){
		return "2012-03-27";
	}
}
