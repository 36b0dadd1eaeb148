package com.blanke.xsocket.udp.client;

/**
 * Replacement (not the library) for the xsocket UDP client's settings: the local port (0 lets the
 * system pick) and how long a sent message waits for an answer before onError (0 waits forever).
 */
public class UdpClientConfig {

	int localPort;
	long receiveTimeout;

	public static class Builder {
		private final UdpClientConfig config = new UdpClientConfig();

		public Builder setLocalPort(int localPort) {
			config.localPort = localPort;
			return this;
		}

		public Builder setReceiveTimeout(long receiveTimeout) {
			config.receiveTimeout = receiveTimeout;
			return this;
		}

		public UdpClientConfig create() {
			return config;
		}
	}
}
