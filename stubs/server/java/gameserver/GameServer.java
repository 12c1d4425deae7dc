/*
 * Stand-in for the app's game server (not the real one): a small HTTP server on 127.0.0.1 that
 * answers the app's POST paths under /fan/. Its state lives in memory, seeded from the data files
 * beside it (stubs/server/data), and every answer is computed from that state and the request.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

	/** One answer of the server: a JSONObject, a JSONArray, or a bare scalar (Number, Boolean). */
	public interface Route {
		Object answer(Map<String, String> p) throws Exception;
	}

	private static final Pattern USER_PATH = Pattern.compile("users/(\\d+)/(.+)");
	private static GameServer running;

	public final Store store;
	private final Map<String, Route> routes = new HashMap<>();
	private HttpServer http;

	public GameServer(Store store) {
		this.store = store;
		AccountRoutes.register(this);
		LeagueRoutes.register(this);
		RosterRoutes.register(this);
		LineupRoutes.register(this);
		PredictionRoutes.register(this);
		StatsRoutes.register(this);
	}

	/**
	 * The one server of this process, started on a free port of 127.0.0.1 with the seed state; the
	 * setting fantascore.server then points the app at it.
	 */
	public static synchronized GameServer shared() throws IOException {
		if (running == null) {
			running = new GameServer(Store.seeded());
			running.start(0);
			System.setProperty("fantascore.server", "http://127.0.0.1:" + running.port());
		}
		return running;
	}

	/** Adds a path, as written after /fan/; a user's id in the path stands as users/{id}/. */
	public void on(String path, Route route) {
		routes.put(path, route);
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/fan/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").substring("/fan/".length());
		Map<String, String> params = form(exchange.getRequestBody());
		Matcher user = USER_PATH.matcher(path);
		if (user.matches()) {
			params.put("idUtentePath", user.group(1));
			path = "users/{id}/" + user.group(2);
		}
		Route route = routes.get(path);
		int status = 200;
		String body;
		if (route == null) {
			status = 404;
			body = "{}";
			System.err.println("game server: no path " + path);
		} else {
			try {
				Object answer;
				synchronized (store) {
					answer = route.answer(params);
				}
				body = String.valueOf(answer);
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				body = "{}";
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) {
			buffer.write(chunk, 0, n);
		}
		Map<String, String> params = new HashMap<>();
		for (String pair : buffer.toString("UTF-8").split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}
}
