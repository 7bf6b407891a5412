/*
 * Stand-in for the HTTPS page that HTTPSUtil talks to (the JDK's HttpsServer, a self-signed
 * certificate for localhost). A POST of fields separated by "|" is answered with one line
 * "n=field" per field; a GET with a query string with a fresh "authcode|refresh" in EUC-KR, a GET
 * without one with an error text (no "|").
 * The certificate is written as a trusted entry into a PKCS12 trust store (password "changeit")
 * for the client's javax.net.ssl.trustStore.
 *
 * usage: HttpsPage <port>      (writes page-trust.p12 into the working folder)
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.StringTokenizer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class HttpsPage {
	public static HttpsServer start(int port, File trustStore) throws Exception {
		KeyStore keys = ServerKeys.create();
		ServerKeys.storeTrust(keys, trustStore);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ServerKeys.context(keys)));
		server.createContext("/", new HttpHandler() {
			SecureRandom random = new SecureRandom();

			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] answer;
				if (exchange.getRequestMethod().equals("POST")) {
					InputStream in = exchange.getRequestBody();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;)
						body.write(buf, 0, n);
					StringBuffer text = new StringBuffer();
					StringTokenizer fields = new StringTokenizer(new String(body.toByteArray()), "|");
					for (int i = 1; fields.hasMoreTokens(); i++)
						text.append(i).append('=').append(fields.nextToken()).append('\n');
					answer = text.toString().getBytes();
				} else if (exchange.getRequestURI().getQuery() != null) {
					answer = (10000000 + random.nextInt(90000000) + "|" + (10000000 + random.nextInt(90000000))).getBytes("EUC-KR");
				} else {
					answer = "요청 정보가 없습니다".getBytes("EUC-KR");
				}
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream os = exchange.getResponseBody();
				os.write(answer);
				os.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		File trust = new File("page-trust.p12");
		HttpsServer server = start(Integer.parseInt(args[0]), trust);
		System.out.println("HttpsPage on https://localhost:" + server.getAddress().getPort() + "/  (trust store " + trust.getAbsolutePath()
				+ ", password changeit)");
	}
}
