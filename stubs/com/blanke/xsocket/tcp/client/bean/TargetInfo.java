package com.blanke.xsocket.tcp.client.bean;

/**
 * Replacement (not the library) for the xsocket UDP client's target address: host and port.
 */
public class TargetInfo {

	private final String ip;
	private final int port;

	public TargetInfo(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
