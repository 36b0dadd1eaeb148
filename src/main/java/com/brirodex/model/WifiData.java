/*
 * Holds the box's current network name and a list of the network names it sees; setWifi appends
 * one name with no duplicate check.
 */
package com.brirodex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A box's current Wi-Fi and the networks it sees.
 */
public class WifiData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String curwifi;
	private List<String> wifis = new ArrayList<String>();

	public String getCurwifi() {
		return curwifi;
	}

	public void setCurwifi(String curwifi) {
		this.curwifi = curwifi;
	}

	public List<String> getWifis() {
		return wifis;
	}

	/**
	 * Appends, so repeated calls with the same name give repeated entries.
	 */
	public void setWifi(String wifi) {
		wifis.add(wifi);
	}

}
