/*
 * Holds the header values and payload of one request: a protocol version fixed at 0xF1, a command,
 * two command versions, a length, a UID and the data bytes.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * One UDP request to a box: header fields and data (see UDPManager1).
 */
public class UDPSendData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no setter, so every instance carries this value.
	 */
	private short PVER = 0xF1;
	private short CMD;
	private short CMD_VER;
	private short CMD_VER2;
	/**
	 * len is set independently of data; nothing here checks that it matches data.length.
	 */
	private short len;
	/**
	 * UID has no setter, so it stays 0.
	 */
	private int UID;
	private byte[] data;

	public short getPVER() {
		return PVER;
	}

	public short getCMD() {
		return CMD;
	}

	public void setCMD(short CMD) {
		this.CMD = CMD;
	}

	public short getCMD_VER() {
		return CMD_VER;
	}

	public void setCMD_VER(short CMD_VER) {
		this.CMD_VER = CMD_VER;
	}

	public short getCMD_VER2() {
		return CMD_VER2;
	}

	public void setCMD_VER2(short CMD_VER2) {
		this.CMD_VER2 = CMD_VER2;
	}

	public short getLen() {
		return len;
	}

	public void setLen(short len) {
		this.len = len;
	}

	public int getUID() {
		return UID;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

}
