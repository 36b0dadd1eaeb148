/*
 * Holds one channel's electricity totals as strings; only channel has a getter, and the three
 * totals are write-only here.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * The electricity totals of one channel.
 */
public class ElectricityRecData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String channel;
	/**
	 * Each total is stored unparsed, so an unset one is null, not zero.
	 */
	private String last_electricity;
	private String curmonth_electricity;
	private String curyear_electricity;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setLast_electricity(String last_electricity) {
		this.last_electricity = last_electricity;
	}

	public void setCurmonth_electricity(String curmonth_electricity) {
		this.curmonth_electricity = curmonth_electricity;
	}

	public void setCuryear_electricity(String curyear_electricity) {
		this.curyear_electricity = curyear_electricity;
	}

}
