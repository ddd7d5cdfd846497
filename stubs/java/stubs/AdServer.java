// Stand-in for the ad server, which can't be had here: serves the VAST files and pages kept in
// stubs/vast, as /vast/..., on 127.0.0.1 (port from the system property ois.adserver.port, else a free one),
// answers every request and logs it with its cookies. "${base}" in a served file becomes the
// server's address. A query's redirect=<url> answers 302 to that url, setcookie=<name=value>
// sets that cookie; /track/... answers 200 with no body; anything else missing answers 404.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AdServer {

	/** One request as the server saw it. */
	public static final class Request {
		public final String target;
		public final String cookie;

		Request(String target, String cookie) {
			this.target = target;
			this.cookie = cookie;
		}

		public String toString() {
			return "GET " + target + (cookie != null ? "  [Cookie: " + cookie + "]" : "");
		}
	}

	private final Path root;
	private final HttpServer server;
	private final List<Request> requests = new ArrayList<Request>();

	public AdServer() throws IOException {
		this(Paths.get("stubs", "vast"));
	}

	public AdServer(Path root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("ois.adserver.port", 0)), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address of path on this server, such as url("vast/preroll.xml"). */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/** The targets of the requests so far whose path starts with prefix, in their order. */
	public synchronized List<String> targets(String prefix) {
		List<String> targets = new ArrayList<String>();
		for (Request request : requests) {
			if (request.target.startsWith(prefix)) {
				targets.add(request.target);
			}
		}
		return targets;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		synchronized (this) {
			requests.add(new Request(path + (query != null ? "?" + query : ""), cookies != null ? String.join("; ", cookies) : null));
		}

		int status = 200;
		byte[] body = new byte[0];
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
				if (kv[0].equals("setcookie")) {
					exchange.getResponseHeaders().add("Set-Cookie", value + "; Path=/");
				} else if (kv[0].equals("redirect")) {
					exchange.getResponseHeaders().add("Location", value);
					status = 302;
				}
			}
		}

		Path file = root.resolve(path.replaceFirst("^/vast/", "")).normalize();
		if (status == 302) {
			body = new byte[0];
		} else if (path.startsWith("/vast/") && file.startsWith(root) && Files.isRegularFile(file)) {
			body = Files.readAllBytes(file);
			if (!contentType(path).startsWith("image/")) {
				body = new String(body, StandardCharsets.UTF_8).replace("${base}", url("").replaceAll("/$", "")).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().add("Content-Type", contentType(path));
		} else if (!path.startsWith("/track/")) {
			status = 404;
		}

		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String contentType(String path) {
		if (path.endsWith(".xml")) {
			return "text/xml; charset=utf-8";
		} else if (path.endsWith(".html")) {
			return "text/html; charset=utf-8";
		} else if (path.endsWith(".js")) {
			return "application/javascript";
		} else if (path.endsWith(".png")) {
			return "image/png";
		}
		return "application/octet-stream";
	}
}
