/*
 * Holds the fields of one record, all strings except the read flag; the read flag, process and mac
 * can be set but have no getter here.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * One alarm or appliance state record of a box.
 */
public class AlarmRecData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String autoid;
	/**
	 * Kept as a string exactly as given; nothing here parses or checks its format.
	 */
	private String datetime;
	private String node;
	private String type;
	private String info;
	/**
	 * Defaults to false until setIsread is called.
	 */
	private boolean isread;
	private String process;
	private String mac;

	public String getAutoid() {
		return autoid;
	}

	public void setAutoid(String autoid) {
		this.autoid = autoid;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

}
