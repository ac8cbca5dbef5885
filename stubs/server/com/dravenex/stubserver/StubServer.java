/*
 * Stand-in for the servers the app talks to (its REST API under /changedigweb/, the project map page, the chat user
 * API under user/api/, the chat SDK's server under tj_sdk/ and the files they store), which can't be had here.
 * One small JDK HTTP server, data in memory, routed on the request path whatever the host: the app reaches it
 * through the JVM's proxy settings (http.proxyHost/http.proxyPort). Every answer is computed from the
 * request and what the server holds.
 */
package com.dravenex.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	/** Answers one request: a String is sent as it is, anything else as Gson's JSON of it. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** A stored upload. */
	public static class Part {
		public String fileName;
		public String contentType;
		public byte[] data;
	}

	public static class Request {
		public String path;
		public final Map<String, String> query = new LinkedHashMap<String, String>();
		public final Map<String, String> form = new LinkedHashMap<String, String>();
		public final Map<String, Part> files = new LinkedHashMap<String, Part>();
		public JsonObject json;

		/** A parameter from the JSON body, the form or the query string, in that order; null when absent. */
		public String param(String name) {
			if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
				JsonElement e = json.get(name);
				return e.isJsonPrimitive() ? e.getAsString() : e.toString();
			}
			if (form.containsKey(name)) {
				return form.get(name);
			}
			return query.get(name);
		}
	}

	public static final Gson GSON = new Gson();

	private final HttpServer http;
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	private final List<String> log = new ArrayList<String>();
	/** The accounts of the app's server, shared by every area's handlers. */
	public final Users users = new Users();
	/** Files the server stores (uploads, attachments), served back under files/. */
	public final Map<String, Part> stored = new LinkedHashMap<String, Part>();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
		register();
	}

	/** Each area's handlers register their paths here. */
	private void register() {
		new AccountApi(this);
		new ProfileApi(this);
		new ProjectApi(this);
		ChatSdkApi.install(this);
		ProjectMapPage.install(this);
		route("files/", r -> stored.get(r.path.substring(r.path.indexOf("/files/") + 7)));
	}

	/** Starts a server on the port (0: a free one). */
	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Serves requests whose path ends with the given path (a path ending in "/" matches everything below it). */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Writes a line to the server's log (e.g. the SMS codes it "sends"). */
	public synchronized void log(String line) {
		log.add(line);
		System.out.println("[stub server] " + line);
	}

	public synchronized List<String> log() {
		return new ArrayList<String>(log);
	}

	/** Stores a file and returns the URL it is served at. */
	public synchronized String store(Part part) {
		String name = stored.size() + "_" + (part.fileName == null ? "file" : part.fileName);
		stored.put(name, part);
		return "http://www.api-host.example/files/" + name;
	}

	private Handler find(String path) {
		Handler best = null;
		int bestLength = -1;
		for (Map.Entry<String, Handler> e : routes.entrySet()) {
			String key = e.getKey();
			boolean match = key.endsWith("/") ? path.contains("/" + key) : path.endsWith("/" + key);
			if (match && key.length() > bestLength) {
				best = e.getValue();
				bestLength = key.length();
			}
		}
		return best;
	}

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json;charset=UTF-8";
		try {
			Request request = read(exchange);
			Handler handler = find(request.path);
			Object answer = handler == null ? null : handler.handle(request);
			if (answer == null) {
				status = 404;
				out = "{\"success\":false,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
			} else if (answer instanceof Part) {
				out = ((Part) answer).data;
				type = ((Part) answer).contentType == null ? "application/octet-stream" : ((Part) answer).contentType;
			} else {
				out = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = ("{\"success\":false,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static Request read(HttpExchange exchange) throws IOException {
		Request r = new Request();
		URI uri = exchange.getRequestURI();
		r.path = uri.getRawPath();
		parseForm(uri.getRawQuery(), r.query);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		String ct = contentType == null ? "" : contentType.toLowerCase();
		if (ct.startsWith("application/json")) {
			JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			r.json = e.isJsonObject() ? e.getAsJsonObject() : null;
		} else if (ct.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), r.form);
		} else if (ct.startsWith("multipart/form-data")) {
			parseMultipart(r, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
		}
		return r;
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(Request r, byte[] body, String boundary) {
		for (String section : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
			int split = section.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = section.substring(0, split);
			String data = section.substring(split + 4);
			if (data.endsWith("\r\n")) {
				data = data.substring(0, data.length() - 2);
			}
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (fileName != null) {
				Part part = new Part();
				part.fileName = fileName;
				part.data = data.getBytes(StandardCharsets.ISO_8859_1);
				for (String line : head.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:")) {
						part.contentType = line.substring(13).trim();
					}
				}
				r.files.put(name, part);
			} else if (name != null) {
				r.form.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = i + name.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	/** Runs the server alone: StubServer [port] (default 8089). */
	public static void main(String[] args) throws Exception {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stub server on 127.0.0.1:" + server.port() + " (point the app's http proxy here)");
	}
}
