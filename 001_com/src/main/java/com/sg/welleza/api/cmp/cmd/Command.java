package com.sg.welleza.api.cmp.cmd;

import com.sg.welleza.api.cmp.CMPEventListener;
import com.sg.welleza.api.cmp.CMPException;

/**
 * Base of the CMP commands: the listener told of success.
 */
public abstract class Command {
	protected CMPEventListener listener;

	public void setListener(CMPEventListener listener) {
		this.listener = listener;
	}

	/** Hands data to the listener, if one is set. */
	protected void eventOnSuccess(Object data) throws CMPException {
		if (listener != null) {
			listener.onSuccess(data);
		}
	}
}
