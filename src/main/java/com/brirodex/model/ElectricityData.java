/*
 * Maps a channel key to that channel's electricity record, plus a version id; the map has only a
 * getter, so entries are added through the map it returns.
 */
package com.brirodex.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The electricity totals of a box's channels, by channel.
 */
public class ElectricityData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String verId;
	private HashMap<String, ElectricityRecData> datas = new HashMap<String, ElectricityRecData>();

	public String getVerId() {
		return verId;
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}

	public HashMap<String, ElectricityRecData> getDatas() {
		return datas;
	}
}
