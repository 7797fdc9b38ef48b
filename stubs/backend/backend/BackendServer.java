package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Backend stand-in (test code, not part of the app): a small HTTP server on localhost:18080 that speaks
 * the app's two protocols (XML over /test/clientconnect, encrypted JSON over /test/core/starfall/...)
 * and serves the check-in helpers and the my-account pages, answering from its in-memory {@link State}
 * (seeded from stubs/backend/seed.json). Its RSA key is stubs/backend/serverkey; the app's
 * res/raw/publickey holds the matching public key. Start it by hand with
 * {@code mvn -q test-compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test}.
 */
public final class BackendServer {

	public static final int PORT = 18080;

	private static BackendServer running;

	private final HttpServer http;
	private final ExecutorService executor;
	private final State state = new State();
	private final Path seedFile;
	private final ProtocolA protocolA;
	private final ProtocolB protocolB;
	private final Relay relay;

	private BackendServer() throws Exception {
		seedFile = file("seed.json");
		Codec codec = new Codec(file("serverkey"));
		state.load(seedFile);
		protocolA = new ProtocolA(state, codec);
		protocolB = new ProtocolB(state, codec);
		relay = new Relay(state);
		http = HttpServer.create(new InetSocketAddress("localhost", PORT), 50);
		http.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.start();
	}

	/**
	 * Starts the server once per JVM (on localhost:18080) and returns the running instance.
	 */
	public static synchronized BackendServer start() {
		if (running == null) {
			try {
				running = new BackendServer();
			} catch (Exception e) {
				throw new IllegalStateException("backend stand-in could not start", e);
			}
		}
		return running;
	}

	/** Reseeds the state from the seed file: every recorded request and change is dropped. */
	public void reset() {
		try {
			state.load(seedFile);
		} catch (Exception e) {
			throw new IllegalStateException("seed could not be read", e);
		}
	}

	/** Stops the server; a later {@link #start()} starts a new one. */
	public void stop() {
		synchronized (BackendServer.class) {
			http.stop(0);
			executor.shutdownNow();
			running = null;
		}
	}

	/** The server's state; synchronize on it while reading what changes. */
	public State state() {
		return state;
	}

	/** Starts the server and blocks. */
	public static void main(String[] args) throws InterruptedException {
		BackendServer s = start();
		System.out.println("Backend stand-in listening on http://localhost:" + PORT + "/test (seed " + s.seedFile + ")");
		synchronized (s.state) {
			for (State.User u : s.state.users) {
				System.out.println("  user " + u.email + (u.active ? "" : " (not activated)"));
			}
		}
		Thread.currentThread().join();
	}

	/** stubs/backend/&lt;name&gt;, below the system property backend.dir or the working directory. */
	private static Path file(String name) {
		String dir = System.getProperty("backend.dir");
		if (dir != null) {
			return Paths.get(dir, name);
		}
		Path p = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
		for (; p != null; p = p.getParent()) {
			Path candidate = p.resolve("stubs").resolve("backend").resolve(name);
			if (Files.exists(candidate)) {
				return candidate;
			}
		}
		throw new IllegalStateException("stubs/backend/" + name + " not found from " + System.getProperty("user.dir"));
	}

	/* ---------------- HTTP ---------------- */

	/** One request: method, raw path, query parameters in order, headers and body. */
	static final class Call {
		String method;
		String path;
		final List<String[]> params = new ArrayList<>();
		HttpExchange exchange;
		byte[] body;

		/** First value of a query parameter, or null. */
		String param(String name) {
			for (String[] p : params) {
				if (p[0].equals(name)) {
					return p[1];
				}
			}
			return null;
		}

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/** One answer: status, headers and body. */
	static final class Answer {
		int status = 200;
		final Map<String, String> headers = new LinkedHashMap<>();
		byte[] body = new byte[0];

		static Answer of(String contentType, byte[] body) {
			Answer a = new Answer();
			a.headers.put("Content-Type", contentType);
			a.body = body;
			return a;
		}

		static Answer text(String contentType, String text) {
			return of(contentType, text.getBytes(StandardCharsets.UTF_8));
		}

		static Answer status(int status, String text) {
			Answer a = text("text/plain; charset=UTF-8", text);
			a.status = status;
			return a;
		}
	}

	/** Parses "a=1&b=2" (URL-decoded where possible; A1 URLs carry raw values). */
	static void parseQuery(String query, List<String[]> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String part : query.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String name = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			into.add(new String[] {decode(name), decode(value)});
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Answer answer;
		try {
			Call call = new Call();
			call.exchange = ex;
			call.method = ex.getRequestMethod();
			call.path = ex.getRequestURI().getRawPath();
			parseQuery(ex.getRequestURI().getRawQuery(), call.params);
			call.body = ex.getRequestBody().readAllBytes();
			answer = route(call);
		} catch (Exception e) {
			e.printStackTrace();
			answer = Answer.status(500, "backend stand-in error: " + e);
		}
		for (Map.Entry<String, String> h : answer.headers.entrySet()) {
			if (h.getKey().equalsIgnoreCase("Set-Cookie")) {
				ex.getResponseHeaders().add(h.getKey(), h.getValue());
			} else {
				ex.getResponseHeaders().set(h.getKey(), h.getValue());
			}
		}
		ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
		if (answer.body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(answer.body);
			}
		}
		ex.close();
	}

	private Answer route(Call call) throws Exception {
		String p = call.path;
		if (Relay.isRelay(call)) {
			return relay.handle(call);
		}
		if (p.equals("/test/clientconnect")) {
			return protocolA.handle(call);
		}
		if (p.startsWith("/test/core/starfall/")) {
			return protocolB.handle(call, p.substring("/test/core/starfall".length()));
		}
		if (p.equals("/test/core/checkInMapping")) {
			return protocolB.checkInMapping(call);
		}
		if (p.equals("/test/core/static/checkInLogicv2.min.js")) {
			return protocolB.checkInLogic();
		}
		if (p.startsWith("/test/airline/")) {
			return protocolB.airlinePage(p.substring("/test/airline".length()));
		}
		if (p.startsWith("/test/myaccount/")) {
			return protocolB.myAccount(call, p.substring("/test/myaccount".length()));
		}
		return Answer.status(404, "not found: " + p);
	}
}
