package com.blanke.xsocket.tcp.client.bean;

/**
 * Replacement (not the library) for the xsocket message base: the bytes and the other end.
 */
public class TcpMsg {

	public enum MsgType {
		Send, Receive
	}

	private final byte[] sourceDataBytes;
	private final TargetInfo target;

	public TcpMsg(byte[] sourceDataBytes, TargetInfo target, MsgType msgType) {
		this.sourceDataBytes = sourceDataBytes;
		this.target = target;
	}

	public byte[] getSourceDataBytes() {
		return sourceDataBytes;
	}

	public TargetInfo getTarget() {
		return target;
	}
}
