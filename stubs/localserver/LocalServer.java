/*
 * Stand-in for the servers the app talks to (remote feeds, database downloads and updates):
 * a small HTTP server on a free loopback port, serving the files kept in stubs/localserver/files.
 * Runs and tests start it and point the app definition's URLs at it through the dictionary value
 * "serverBase" (see README). GET and POST answer with the file named by the path; a missing file is a 404,
 * or a 401 when its path starts with /401/.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalServer {
	private final HttpServer server;
	private final File root;
	/** Request lines ("GET /path?query") in the order they came. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Request headers, in the same order as requests. */
	public final List<com.sun.net.httpserver.Headers> requestHeaders = Collections.synchronizedList(new ArrayList<com.sun.net.httpserver.Headers>());

	public LocalServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address to hand to the app, e.g. http://127.0.0.1:PORT */
	public String getBase() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		requestHeaders.add(ex.getRequestHeaders());
		requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
		ex.getRequestBody().readAllBytes();
		File f = new File(root, path).getCanonicalFile();
		byte[] body = f.isFile() && f.getPath().startsWith(root.getCanonicalPath()) ? Files.readAllBytes(f.toPath()) : null;
		String type = path.endsWith(".json") ? "application/json" : path.endsWith(".xml") ? "text/xml" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body != null ? 200 : path.startsWith("/401/") ? 401 : 404, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
		ex.close();
	}
}
