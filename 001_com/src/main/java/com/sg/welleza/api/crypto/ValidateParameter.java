package com.sg.welleza.api.crypto;

/**
 * Settings common to the validators: the address and port of the server they consult (null
 * and -1 when the certificates' own locations are to be used).
 */
public class ValidateParameter {
	private String address;
	private int port;

	public ValidateParameter(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}
}
