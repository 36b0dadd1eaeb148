package com.blanke.xsocket.udp.client.bean;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;

/**
 * Replacement (not the library) for the xsocket UDP datagram: one message's bytes and its other end.
 */
public class UdpMsg extends TcpMsg {

	public UdpMsg(byte[] data, TargetInfo target, MsgType msgType) {
		super(data, target, msgType);
	}
}
