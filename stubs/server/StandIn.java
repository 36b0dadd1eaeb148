package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in (not part of the app) for the cloud server and the electric boxes, JDK only, in
 * memory, on 127.0.0.1. The server answers the app's HTTP requests on one port; LAN discovery
 * answers on another; each box answers LAN HTTP and UDP on a port of its own (see BoxDevice).
 * Every answer is computed from the request and the state.
 *
 * Run: java -cp target/classes server.StandIn [seedFile] [httpPort] [discoveryPort]
 */
public class StandIn {

	/** The ports the app's settings name (res/values/strings.xml). */
	public static final int HTTP_PORT = 18090;
	public static final int DISCOVERY_PORT = 18092;

	/** Answers one request with a JSON body. */
	public interface Route {
		String answer(Request request) throws Exception;
	}

	/** A parsed request: form fields (query, url-encoded or multipart), files and the session. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		Session session;
		String newCookie;

		Request(String path) {
			this.path = path;
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public Session session() {
			return session;
		}
	}

	/** What the server remembers of one app client between requests. */
	public static class Session {
		public String userId;
		/** The box this client logged in to through the server (upper-case mac). */
		public String mac;
	}

	public final State state = new State();
	public final int httpPort;
	public final int discoveryPort;
	public HttpServer http;
	private DatagramSocket discovery;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final List<BoxDevice> devices = new ArrayList<BoxDevice>();

	public StandIn(int httpPort, int discoveryPort) {
		this.httpPort = httpPort;
		this.discoveryPort = discoveryPort;
	}

	public StandIn() {
		this(HTTP_PORT, DISCOVERY_PORT);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** Starts the server, discovery and every box's LAN side. */
	public StandIn start() throws IOException {
		// ---- routes of each area
		UserRoutes.register(this);
		AccountRoutes.register(this);
		UdpRoutes.register(this);
		BoxRoutes.register(this);
		BoxManagementRoutes.register(this);
		ChartRoutes.register(this);
		ApplianceRoutes.register(this);
		SettingsRoutes.register(this);
		SceneRoutes.register(this);

		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		discovery = new DatagramSocket(discoveryPort, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::answerDiscovery, "stand-in discovery");
		thread.setDaemon(true);
		thread.start();

		for (State.Box box : state.boxList()) {
			plugIn(box);
		}
		log("stand-in ready: server http://127.0.0.1:" + httpPort + ", discovery udp 127.0.0.1:" + discoveryPort);
		return this;
	}

	/** Starts a box's LAN side (its HTTP and UDP port). */
	public BoxDevice plugIn(State.Box box) throws IOException {
		BoxDevice device = new BoxDevice(this, box);
		device.start();
		synchronized (devices) {
			devices.add(device);
		}
		return device;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (discovery != null) {
			discovery.close();
		}
		synchronized (devices) {
			for (BoxDevice device : devices) {
				device.stop();
			}
			devices.clear();
		}
	}

	public static void log(String line) {
		System.out.println("[stand-in] " + line);
	}

	/** LAN discovery: any datagram is answered with one datagram a box, its JSON description. */
	private void answerDiscovery() {
		byte[] buffer = new byte[512];
		while (!discovery.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				discovery.receive(packet);
				for (State.Box box : state.boxList()) {
					if (box.port == 0) {
						continue;
					}
					byte[] answer = Json.obj("mac", box.mac, "ip", "127.0.0.1", "port", "" + box.port,
							"udp", box.udp, "ssid", box.ssid, "ver", box.version).getBytes(StandardCharsets.UTF_8);
					discovery.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = parse(exchange);
		request.session = session(exchange, request);
		Route route = routes.get(request.path);
		int status = 200;
		String body;
		try {
			if (route == null) {
				status = 404;
				body = Json.fail("404", "no such request: " + request.path);
			} else {
				// One request at a time: the answers read and change the shared state.
				synchronized (state) {
					body = route.answer(request);
				}
			}
		} catch (Exception e) {
			status = 500;
			body = Json.fail("500", String.valueOf(e));
			e.printStackTrace();
		}
		log(request.path + " " + request.params + " -> " + status + " " + body);
		reply(exchange, status, body, request.newCookie);
	}

	private Session session(HttpExchange exchange, Request request) {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		synchronized (sessions) {
			if (cookie != null) {
				for (String part : cookie.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("sid") && sessions.containsKey(kv[1])) {
						return sessions.get(kv[1]);
					}
				}
			}
			String sid = UUID.randomUUID().toString();
			Session session = new Session();
			sessions.put(sid, session);
			request.newCookie = "sid=" + sid + "; Path=/";
			return session;
		}
	}

	static void reply(HttpExchange exchange, int status, String body, String cookie) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		if (cookie != null) {
			exchange.getResponseHeaders().add("Set-Cookie", cookie);
		}
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Reads the query and the form body (url-encoded or multipart). */
	static Request parse(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange.getRequestURI().getPath());
		decodeForm(exchange.getRequestURI().getRawQuery(), request.params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
		} else if (body.length > 0) {
			decodeForm(new String(body, StandardCharsets.UTF_8), request.params);
		}
		return request;
	}

	static void decodeForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			int nameAt = headers.indexOf("name=\"");
			if (nameAt < 0) {
				continue;
			}
			String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				request.files.put(name, bytes);
			} else {
				request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		StandIn standIn = new StandIn(args.length > 1 ? Integer.parseInt(args[1]) : HTTP_PORT,
				args.length > 2 ? Integer.parseInt(args[2]) : DISCOVERY_PORT);
		standIn.state.seed(args.length > 0 ? args[0] : "stubs/server/seed.txt");
		standIn.start();
		Thread.currentThread().join();
	}
}
