/*
 * A plain Serializable holder of five strings filled through setters; only time and type can be
 * read back through getters.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * One alarm of a community account's month list.
 */
public class AccountAlarmData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps Java serialization from deriving one from the class's
	 * members.
	 */
	private static final long serialVersionUID = 1L;

	private String day;
	private String time;
	private String type;
	private String unitNumber;
	private String roomNumber;

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

}
