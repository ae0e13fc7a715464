/*
 * Stand-in for the app's server (api/ and hybrid/ on the service host), which cannot be had here.
 * A small HTTP server on 127.0.0.1 at a free port: it keeps its data in memory (Store) and
 * computes every answer from what it was sent and what it holds. Each area of the service adds its
 * endpoints in its own class (Accounts, Notices, ...). ServiceHelper.URls/URlsh are pointed at it.
 */
package com.galnorix.schoolink.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class StubServer {

	/** One request: its path under api/ or hybrid/, its parameters (names are case-insensitive, as on the real service) and body. */
	public static class Request {
		public final String path;
		/** "http://127.0.0.1:port/": where this server is reached. */
		public String base;
		public final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(String path) {
			this.path = path;
		}

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	/** What an endpoint answers: a JSON object, or a page or file with its content type. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	public final Store store = new Store();
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private HttpServer http;

	public StubServer() {
		Seed.load(store);
		Accounts.register(this, store);
		Notices.register(this, store);
		Orgs.register(this, store);
		Personal.register(this, store);
		Sending.register(this, store);
		Surveys.register(this, store);
		Messages.register(this, store);
		Classes.register(this, store);
	}

	/** Adds an endpoint; the path is as the app writes it after api/ (or "hybrid/" + the page). */
	public void route(String path, Handler handler) {
		routes.put(path.toLowerCase(), handler);
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public String apiUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
	}

	public String hybridUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/hybrid/";
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		path = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
		Request req = new Request(URLDecoder.decode(path, "UTF-8"));
		req.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		parseQuery(ex.getRequestURI().getRawQuery(), req.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(body, type, req);
		} else if (body.length > 0) {
			parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
		}
		Handler h = routes.get(req.path.toLowerCase());
		int status = 200;
		Object answer;
		Store.StoredFile file = file(req.path);
		if (file != null) {
			ex.getResponseHeaders().set("Content-Type", file.type);
			ex.sendResponseHeaders(200, file.bytes.length);
			ex.getResponseBody().write(file.bytes);
			ex.getResponseBody().close();
			return;
		} else if (h == null) {
			status = 404;
			answer = "no such page: " + req.path;
		} else {
			try {
				synchronized (store) {
					answer = h.handle(req);
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				answer = String.valueOf(e);
			}
		}
		byte[] out;
		String contentType;
		if (answer instanceof byte[]) {
			out = (byte[]) answer;
			contentType = "application/octet-stream";
		} else if (answer instanceof JSONObject) {
			out = answer.toString().getBytes(StandardCharsets.UTF_8);
			contentType = "application/json; charset=utf-8";
		} else {
			out = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			contentType = "text/html; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/**
	 * A stored file: "files/<name>", with any extension or size suffix the app adds to it
	 * (".jpg", ".mp3", "@96h_96w.jpg").
	 */
	private Store.StoredFile file(String path) {
		if (!path.startsWith("files/")) {
			return null;
		}
		String name = path.substring(6).split("[.@]")[0];
		synchronized (store) {
			return store.files.get(name);
		}
	}

	static void parseQuery(String query, Map<String, String> into) throws IOException {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	/** {"Result":result,"Message":message} */
	public static JSONObject result(int result, String message) throws Exception {
		return new JSONObject().put("Result", result).put("Message", message);
	}
}
