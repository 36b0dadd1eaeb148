/*
 * Holds a time zone's id, name, offset and description together with a clock value, all stored as
 * strings.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * A time zone and the box clock to set with it.
 */
public class TimezoneData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String timezone_Id;
	private String timezone_Name;
	/**
	 * The offset is stored as text and never parsed here, so a malformed offset is only noticed by
	 * the code that reads it.
	 */
	private String timezone_Offset;
	private String timezone_Description;
	/**
	 * dateTime is independent of the zone fields; setting a new zone does not change it.
	 */
	private String dateTime;

	public String getTimezone_Id() {
		return timezone_Id;
	}

	public void setTimezone_Id(String timezone_Id) {
		this.timezone_Id = timezone_Id;
	}

	public String getTimezone_Name() {
		return timezone_Name;
	}

	public void setTimezone_Name(String timezone_Name) {
		this.timezone_Name = timezone_Name;
	}

	public String getTimezone_Offset() {
		return timezone_Offset;
	}

	public void setTimezone_Offset(String timezone_Offset) {
		this.timezone_Offset = timezone_Offset;
	}

	public String getTimezone_Description() {
		return timezone_Description;
	}

	public void setTimezone_Description(String timezone_Description) {
		this.timezone_Description = timezone_Description;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

}
