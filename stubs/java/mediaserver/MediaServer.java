// Stand-in for the media server that the app's URLs name (http://media.example/... and the Servers
// setting), which can't be had here. A small HTTP server on a loopback port that the JVM's
// http.proxyHost / http.proxyPort point the app at: a request for http://HOST/PATH?QUERY is answered
// with the file FOLDER/HOST/PATH?QUERY, or 404 where there is none.
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class MediaServer implements HttpHandler {

	private final File folder;
	private HttpServer server;

	public MediaServer(File folder) {
		this.folder = folder;
	}

	/** Starts on a free loopback port and points the JVM's HTTP proxy at it; returns the port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String name = host + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
		File file = new File(folder, name);
		byte[] body = file.isFile() && !name.contains("..") ? Files.readAllBytes(file.toPath()) : null;
		exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null)
				out.write(body);
		}
	}

}
