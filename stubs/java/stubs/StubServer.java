/*
 * Serves files from root/host/path over HTTP on loopback port 80 and HTTPS on port 443, with any
 * port dropped from the Host header; a missing file gets 404 and a short text body.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the code names, which can't be had here: the Ralnevan game server
 * (gamehub.ralnevan.com), the hub configuration (hub-config.example) and the app store
 * (hub.samsungapps.com). It serves the files of a folder by host name and path,
 * folder/host/path, over http on 127.0.0.1:80 and https on 127.0.0.1:443 with the self-signed
 * certificate in stubs/stub.p12. stubs/hosts maps those names to 127.0.0.1.
 */
public class StubServer implements HttpHandler {

	private final File root;
	private final HttpServer http;
	private final HttpsServer https;

	public StubServer(File root, File keyStore, char[] password) throws Exception {
		this.root = root;
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", this);
		https.createContext("/", this);
		http.start();
		https.start();
	}

	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		File file = new File(new File(root, host.replaceFirst(":\\d+$", "")), exchange.getRequestURI().getPath());
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
		String name = file.getName();
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "application/json");
		exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}
}
