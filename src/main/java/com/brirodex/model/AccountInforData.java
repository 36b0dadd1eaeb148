/*
 * A Serializable holder for an alarm record and the resident's building, unit, room, name and
 * phone strings; each field has a setter, and only name has a getter.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * One alarm of a community account, with the resident it belongs to.
 */
public class AccountInforData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String device;
	private String buildNumber;
	private String unitNumber;
	private String roomNumber;
	private String name;
	private String phone;
	/**
	 * Stored by reference as given; Java serialization of this object also needs AlarmRecData to
	 * be serializable.
	 */
	private AlarmRecData alarmData;

	public void setDevice(String device) {
		this.device = device;
	}

	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}

	public void setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAlarmData(AlarmRecData alarmData) {
		this.alarmData = alarmData;
	}

}
