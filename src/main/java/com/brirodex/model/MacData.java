package com.brirodex.model;

import java.io.Serializable;

/**
 * The last statistics date saved for a box.
 */
public class MacData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
