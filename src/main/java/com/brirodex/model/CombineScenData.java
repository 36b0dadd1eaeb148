/*
 * Describes one scene as plain strings: id, name, a staff id, status, time ranges and weekday,
 * with no parsing or checks.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * One smart-linkage scene: name, days and time range.
 */
public class CombineScenData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String staffId;
	/**
	 * status, timeRanges and weekday are raw strings in whatever format the caller supplies, and
	 * none is validated here.
	 */
	private String status;
	private String timeRanges;
	private String weekday;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * staffId has only a setter, so it is carried with the object but not read back in this class.
	 */
	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTimeRanges() {
		return timeRanges;
	}

	public void setTimeRanges(String timeRanges) {
		this.timeRanges = timeRanges;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

}
