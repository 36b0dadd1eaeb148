/*
 * Gathers one box snapshot: identity and time strings plus three channel lists, for ordinary
 * channels, total-road channels and line channels, each starting empty. setData, setTotalRoadData
 * and setLineData each append one channel to their own list, while setDatas replaces the ordinary
 * list wholesale. Line channels can be added but have no getter here, and panelState and hardware
 * are write-only too.
 */
package com.brirodex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A box's live readings: its channels, total-road channels and line channels.
 */
public class RealTimeData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String verId;
	private String deviceId;
	private String dateTime;
	private String timezoneId;
	private String serverProtocol;
	private String panelState;
	private String hardware;
	private String version;
	private String ssID;
	/**
	 * The three lists hold the same ChannelData type, so which list a channel lands in is decided
	 * only by which add method the caller uses.
	 */
	private List<ChannelData> datas = new ArrayList<ChannelData>();
	private List<ChannelData> totalRoadDatas = new ArrayList<ChannelData>();
	private List<ChannelData> lineDatas = new ArrayList<ChannelData>();

	public String getVerId() {
		return verId;
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getTimezoneId() {
		return timezoneId;
	}

	public void setTimezoneId(String timezoneId) {
		this.timezoneId = timezoneId;
	}

	public String getServerProtocol() {
		return serverProtocol;
	}

	public void setServerProtocol(String serverProtocol) {
		this.serverProtocol = serverProtocol;
	}

	public void setPanelState(String panelState) {
		this.panelState = panelState;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSsID() {
		return ssID;
	}

	public void setSsID(String ssID) {
		this.ssID = ssID;
	}

	public List<ChannelData> getDatas() {
		return datas;
	}

	/**
	 * Replaces the list reference; a null argument makes later setData calls throw.
	 */
	public void setDatas(List<ChannelData> datas) {
		this.datas = datas;
	}

	public List<ChannelData> getTotalRoadDatas() {
		return totalRoadDatas;
	}

	public void setData(ChannelData data) {
		datas.add(data);
	}

	public void setTotalRoadData(ChannelData data) {
		totalRoadDatas.add(data);
	}

	public void setLineData(ChannelData data) {
		lineDatas.add(data);
	}

}
