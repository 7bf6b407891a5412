package com.sg.welleza.api.cmp;

/**
 * Told the result of a command that succeeded (a Map of the issued data, or null).
 */
public interface CMPEventListener {
	void onSuccess(Object obj) throws CMPException;
}
