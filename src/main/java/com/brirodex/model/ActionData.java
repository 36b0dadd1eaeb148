package com.brirodex.model;

import java.io.Serializable;

/**
 * One task of a smart-linkage scene: the channels (addrs) of a box (mac) and what to do with them.
 */
public class ActionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String mac;
	private String addrs;
	private String actionType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getAddrs() {
		return addrs;
	}

	public void setAddrs(String addrs) {
		this.addrs = addrs;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

}
