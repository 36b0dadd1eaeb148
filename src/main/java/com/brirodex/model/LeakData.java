/*
 * Holds a leak test flag and the time of the last test, given both as separate date, hour and
 * minutes strings and as one datetime string.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * The state of a box's leak test and the time of the last one.
 */
public class LeakData implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean state;
	private String date;
	private String hour;
	private String minutes;
	/**
	 * datetime is set independently of date, hour and minutes; nothing here keeps them in step.
	 */
	private String datetime;

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinutes() {
		return minutes;
	}

	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

}
