package com.sg.welleza.api.cmp;

/**
 * A CMP command: one request/reply exchange (and its confirmation) over a CMPConnection.
 */
public interface CMPCommand {
	void execute() throws CMPException;
}
