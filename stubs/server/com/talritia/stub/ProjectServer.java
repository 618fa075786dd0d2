package com.talritia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the project server, which can't be had here. It runs in-process on localhost and
 * reads users and their projects from a folder (stubs/data/USER/PROJECT/...):
 * /login (sign-in form; a known user gets a session cookie and a redirect to /dashboard),
 * /api/projects (the signed-in user's projects), /projects/USER/PROJECT/FILE (project files) and
 * /baas/PATH (the backend store, kept per API key: PUT stores the form fields, GET returns them).
 */
public class ProjectServer {
	private static final String API_KEY_HEADER = "X-Herlock-Api-Key";

	private final HttpServer server;
	private final File root;
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Map<String, Map<String, JSONObject>> stores = new ConcurrentHashMap<>();

	public ProjectServer(int port, File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		route("/login", this::login);
		route("/dashboard", ex -> send(ex, 200, "text/html", "<p>Signed in as " + user(ex) + "</p>"));
		route("/api/projects", this::projects);
		route("/projects/", this::file);
		route("/baas/", this::backend);
		server.start();
	}

	private interface Route {
		void handle(HttpExchange ex) throws Exception;
	}

	private void route(String path, Route route) {
		server.createContext(path, ex -> {
			try {
				route.handle(ex);
			} catch (Exception e) {
				throw new IOException(e);
			}
		});
	}

	public void stop() {
		server.stop(0);
	}

	private void login(HttpExchange ex) throws Exception {
		String error = "";
		if ("POST".equals(ex.getRequestMethod())) {
			String user = form(ex).getOrDefault("user", "");
			if (Arrays.asList(names(root)).contains(user)) {
				String session = UUID.randomUUID().toString();
				sessions.put(session, user);
				ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
				ex.getResponseHeaders().add("Location", "/dashboard");
				send(ex, 302, "text/html", "");
				return;
			}
			error = "<p>Unknown user</p>";
		}
		send(ex, 200, "text/html", error
				+ "<form method=\"post\" action=\"/login\"><input name=\"user\"><button>Sign in</button></form>");
	}

	private void projects(HttpExchange ex) throws Exception {
		String user = user(ex);
		if (user == null) {
			send(ex, 401, "application/json", status(401, "Unauthorized").toString());
			return;
		}
		JSONArray list = new JSONArray();
		for (String name : names(new File(root, user))) {
			list.put(new JSONObject().put("name", name).put("user", user));
		}
		send(ex, 200, "application/json", status(200, "Success").put("response", list).toString());
	}

	private void file(HttpExchange ex) throws Exception {
		File file = new File(root, ex.getRequestURI().getPath().substring("/projects/".length()));
		if (!file.isFile()) {
			send(ex, 404, "text/plain", "Not Found");
			return;
		}
		send(ex, 200, file.getName().endsWith(".html") ? "text/html" : "application/octet-stream",
				Files.readAllBytes(file.toPath()));
	}

	private void backend(HttpExchange ex) throws Exception {
		String key = ex.getRequestHeaders().getFirst(API_KEY_HEADER);
		if (key == null || key.isEmpty()) {
			send(ex, 403, "application/json", status(403, "Forbidden").toString());
			return;
		}
		Map<String, JSONObject> store = stores.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
		String path = ex.getRequestURI().getPath().substring("/baas/".length());
		if ("PUT".equals(ex.getRequestMethod())) {
			store.put(path, new JSONObject(form(ex)));
		}
		JSONObject stored = store.get(path);
		if (stored == null) {
			send(ex, 404, "application/json", status(404, "Not Found").toString());
			return;
		}
		send(ex, 200, "application/json", status(200, "Success").put("response", stored).toString());
	}

	private static JSONObject status(int code, String message) throws JSONException {
		return new JSONObject().put("status_code", code).put("status_message", message);
	}

	/** Sorted names of the folders in dir; none when dir is not a folder. */
	private static String[] names(File dir) {
		String[] names = dir.list((d, name) -> new File(d, name).isDirectory());
		if (names == null) {
			return new String[0];
		}
		Arrays.sort(names);
		return names;
	}

	/** The user of the request's session cookie, or null. */
	private String user(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		for (String cookie : cookies == null ? new String[0] : cookies.split(";\\s*")) {
			if (cookie.startsWith("session=")) {
				return sessions.get(cookie.substring("session=".length()));
			}
		}
		return null;
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return fields;
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
