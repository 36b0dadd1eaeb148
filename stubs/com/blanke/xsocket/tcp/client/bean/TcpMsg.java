package com.blanke.xsocket.tcp.client.bean;

/**
 * Replacement (not the library) for the xsocket message base: the bytes, the other end and
 * whether the message was sent or received.
 */
public class TcpMsg {

	public enum MsgType {
		Send, Receive
	}

	private final byte[] sourceDataBytes;
	private final TargetInfo target;
	private final MsgType msgType;

	public TcpMsg(byte[] sourceDataBytes, TargetInfo target, MsgType msgType) {
		this.sourceDataBytes = sourceDataBytes;
		this.target = target;
		this.msgType = msgType;
	}

	public byte[] getSourceDataBytes() {
		return sourceDataBytes;
	}

	public TargetInfo getTarget() {
		return target;
	}

	public MsgType getMsgType() {
		return msgType;
	}
}
