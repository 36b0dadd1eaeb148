/*
 * Opens one box's UDP socket and HTTP server on the same loopback port, retrying the pair when the
 * HTTP bind fails. HTTP requests must pass the LGID/LGPW check before their route runs, and UDP
 * frames go to a handler picked by their second byte. Both kinds of handler run under the shared
 * state's lock. A UDP answer is split into datagrams, each 20 bytes plus the little-endian length
 * in bytes 4–5.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in (not part of the app) for one electric box on the LAN: it answers HTTP requests and
 * UDP frames (UDPManager1's format: first byte 0xF1, CRC32 last) on one port number, from the
 * box's state in State.
 */
public class BoxDevice {

	/** Answers one UDP frame: one or more frames back to back (each 20 bytes and its Len), one datagram each; null sends nothing. */
	public interface FrameHandler {
		byte[] answer(byte[] frame) throws Exception;
	}

	final StandIn standIn;
	final State.Box box;
	private HttpServer http;
	private DatagramSocket udp;
	private final Map<String, StandIn.Route> routes = new HashMap<String, StandIn.Route>();
	/** UDP handlers by command byte (frame[1]). */
	private final Map<Integer, FrameHandler> frames = new HashMap<Integer, FrameHandler>();

	BoxDevice(StandIn standIn, State.Box box) {
		this.standIn = standIn;
		this.box = box;
	}

	public void route(String path, StandIn.Route route) {
		routes.put(path, route);
	}

	public void frame(int cmd, FrameHandler handler) {
		frames.put(cmd, handler);
	}

	void start() throws IOException {
		// ---- LAN answers of each area
		UdpRoutes.register(this);
		BoxRoutes.register(this);
		BoxManagementRoutes.register(this);
		SettingsRoutes.register(this);

		InetAddress loopback = InetAddress.getLoopbackAddress();
		for (int attempt = 0; http == null; attempt++) {
			udp = new DatagramSocket(box.port, loopback);
			try {
				http = HttpServer.create(new InetSocketAddress(loopback, udp.getLocalPort()), 20);
			} catch (IOException e) {
				udp.close();
				if (attempt > 20) {
					throw e;
				}
			}
		}
		box.port = udp.getLocalPort();
		http.createContext("/", this::handle);
		http.start();
		Thread thread = new Thread(this::receive, "stand-in box " + box.mac);
		thread.setDaemon(true);
		thread.start();
		StandIn.log("box " + box.mac + " on 127.0.0.1:" + box.port + (box.udp ? " (udp)" : " (http)"));
	}

	void stop() {
		http.stop(0);
		udp.close();
	}

	private void handle(HttpExchange exchange) throws IOException {
		StandIn.Request request = StandIn.parse(exchange);
		StandIn.Route route = routes.get(request.path);
		int status = 200;
		String body;
		try {
			if (route == null) {
				status = 404;
				body = Json.fail("404", "no such request: " + request.path);
			} else if (!box.mac.equalsIgnoreCase(request.get("LGID")) || !box.password.equals(request.get("LGPW"))) {
				body = Json.fail("1", "密码错误");
			} else {
				synchronized (standIn.state) {
					body = route.answer(request);
				}
			}
		} catch (Exception e) {
			status = 500;
			body = Json.fail("500", String.valueOf(e));
		}
		StandIn.log("box " + box.mac + " " + request.path + " " + request.params + " -> " + body);
		StandIn.reply(exchange, status, body, null);
	}

	private void receive() {
		byte[] buffer = new byte[2048];
		while (!udp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				udp.receive(packet);
				byte[] frame = new byte[packet.getLength()];
				System.arraycopy(buffer, 0, frame, 0, frame.length);
				FrameHandler handler = frame.length > 1 ? frames.get(frame[1] & 0xFF) : null;
				byte[] answer = null;
				if (handler != null) {
					synchronized (standIn.state) {
						answer = handler.answer(frame);
					}
				}
				StandIn.log("box " + box.mac + " udp cmd " + (frame.length > 1 ? Integer.toHexString(frame[1] & 0xFF) : "?")
						+ " -> " + (answer == null ? "no answer" : answer.length + " bytes"));
				for (int at = 0, length; answer != null && at < answer.length; at += length) {
					length = answer.length - at < 20 ? answer.length - at
							: Math.min(answer.length - at, 20 + ((answer[at + 4] & 0xFF) | (answer[at + 5] & 0xFF) << 8));
					udp.send(new DatagramPacket(answer, at, length, packet.getSocketAddress()));
				}
			} catch (Exception e) {
				if (!udp.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}
}
