package com.blanke.xsocket.udp.client;

import android.os.Handler;
import android.os.Looper;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.blanke.xsocket.udp.client.listener.UdpClientListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Replacement (not the library) for the xsocket UDP client: one java.net.DatagramSocket, sends on a
 * sender thread, a receive loop on its own thread, and every listener call posted on the main
 * looper. A sent message with no datagram back within the receive timeout gives onError.
 */
public class XUdp {

	private final List<UdpClientListener> listeners = new CopyOnWriteArrayList<UdpClientListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private UdpClientConfig config = new UdpClientConfig();
	private DatagramSocket socket;
	private ExecutorService sender;
	/** When the awaited answer is overdue (ms), 0 when none is awaited. */
	private volatile long deadline;

	/** A new client; each has its own socket once started. */
	public static XUdp getUdpClient() {
		return new XUdp();
	}

	public void addUdpClientListener(UdpClientListener listener) {
		listeners.add(listener);
	}

	public void removeUdpClientListener(UdpClientListener listener) {
		listeners.remove(listener);
	}

	public void config(UdpClientConfig config) {
		this.config = config;
	}

	public synchronized void startUdpServer() {
		if (socket != null) {
			return;
		}
		try {
			socket = new DatagramSocket(config.localPort);
			socket.setSoTimeout(100);
		} catch (IOException e) {
			socket = null;
			post(l -> l.onError(this, "start failed", e));
			return;
		}
		sender = Executors.newSingleThreadExecutor();
		final DatagramSocket s = socket;
		Thread thread = new Thread(() -> receive(s), "XUdp " + s.getLocalPort());
		thread.setDaemon(true);
		thread.start();
		post(l -> l.onStarted(this));
	}

	public synchronized void stopUdpServer() {
		if (socket == null) {
			return;
		}
		socket.close();
		sender.shutdown();
		socket = null;
		deadline = 0;
		post(l -> l.onStoped(this));
	}

	public synchronized void sendMsg(final UdpMsg msg, boolean isReply) {
		final DatagramSocket s = socket;
		if (s == null) {
			post(l -> l.onError(this, "not started", null));
			return;
		}
		sender.execute(() -> {
			try {
				TargetInfo target = msg.getTarget();
				byte[] data = msg.getSourceDataBytes();
				if (config.receiveTimeout > 0) {
					deadline = System.currentTimeMillis() + config.receiveTimeout;
				}
				s.send(new DatagramPacket(data, data.length, InetAddress.getByName(target.getIp()), target.getPort()));
				post(l -> l.onSended(this, msg));
			} catch (IOException e) {
				deadline = 0;
				post(l -> l.onError(this, "send failed", e));
			}
		});
	}

	private void receive(DatagramSocket s) {
		byte[] buffer = new byte[4096];
		while (!s.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				s.receive(packet);
				deadline = 0;
				final UdpMsg msg = new UdpMsg(Arrays.copyOf(buffer, packet.getLength()),
						new TargetInfo(packet.getAddress().getHostAddress(), packet.getPort()), TcpMsg.MsgType.Receive);
				post(l -> l.onReceive(this, msg));
			} catch (SocketTimeoutException e) {
				long due = deadline;
				if (due != 0 && System.currentTimeMillis() >= due) {
					deadline = 0;
					post(l -> l.onError(this, "receive timeout", e));
				}
			} catch (IOException e) {
				if (!s.isClosed()) {
					post(l -> l.onError(this, "receive failed", e));
				}
			}
		}
	}

	/** Calls the listeners registered when the call runs, on the main looper. */
	private void post(final Consumer<UdpClientListener> call) {
		main.post(() -> {
			for (UdpClientListener listener : listeners) {
				call.accept(listener);
			}
		});
	}
}
