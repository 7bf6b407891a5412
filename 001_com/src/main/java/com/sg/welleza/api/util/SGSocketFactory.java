/*
 * A single shared instance, made when the class loads, creates plain sockets through the
 * platform's default SocketFactory. createSocket connects at once and throws IOException if it
 * cannot.
 */
package com.sg.welleza.api.util;

import java.io.IOException;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * API가 서버에 연결할 때 쓰는 소켓 생성기
 */
public class SGSocketFactory {

	private static SGSocketFactory instance = new SGSocketFactory();

	public static SGSocketFactory getInstance() {
		return instance;
	}

	public Socket createSocket(String host, int port) throws IOException {
		return SocketFactory.getDefault().createSocket(host, port);
	}
}
