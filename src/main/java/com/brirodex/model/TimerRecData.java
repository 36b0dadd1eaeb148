/*
 * Describes one timer as strings: its id, channel, weekday, time and status, all stored as given
 * with no format check.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * One timer of a box.
 */
public class TimerRecData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String autoid;
	private String channel;
	/**
	 * weekday and time are raw strings; how days or times are encoded is set by whoever fills
	 * them, not by this class.
	 */
	private String weekday;
	private String time;
	private String status;

	public String getAutoid() {
		return autoid;
	}

	public void setAutoid(String autoid) {
		this.autoid = autoid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
