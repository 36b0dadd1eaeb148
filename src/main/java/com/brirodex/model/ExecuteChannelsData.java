/*
 * One row that links a group id to channels, their names and a status, all stored as strings
 * except the int index.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * One row of a switch group: channels, their names and 合闸/分闸.
 */
public class ExecuteChannelsData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int index_id;
	private String executeID;
	/**
	 * channels and channelsName are single strings; how several channels are packed into one is up
	 * to the caller, and nothing here checks that the two agree.
	 */
	private String channels;
	private String channelsName;
	private String status;

	public int getIndex_id() {
		return index_id;
	}

	public void setIndex_id(int index_id) {
		this.index_id = index_id;
	}

	public String getExecuteID() {
		return executeID;
	}

	public void setExecuteID(String executeID) {
		this.executeID = executeID;
	}

	public String getChannels() {
		return channels;
	}

	public void setChannels(String channels) {
		this.channels = channels;
	}

	public String getChannelsName() {
		return channelsName;
	}

	public void setChannelsName(String channelsName) {
		this.channelsName = channelsName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
