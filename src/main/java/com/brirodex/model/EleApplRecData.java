/*
 * Describes one appliance as strings: its id, channel, type, name, status, power and sleeppower,
 * all stored as given with no checks.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * One appliance on a channel.
 */
public class EleApplRecData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String autoid;
	/**
	 * The channel is kept as text, so any numeric use of it needs parsing.
	 */
	private String channel;
	private String type;
	private String name;
	private String status;
	/**
	 * power and sleeppower are strings as well, so an unset value is null rather than zero, and
	 * arithmetic on them must parse first.
	 */
	private String power;
	private String sleeppower;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getSleeppower() {
		return sleeppower;
	}

	public void setSleeppower(String sleeppower) {
		this.sleeppower = sleeppower;
	}

}
