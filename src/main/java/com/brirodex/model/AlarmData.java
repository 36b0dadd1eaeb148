/*
 * Collects a box's alarm records and appliance state records in two separate lists that start
 * empty and only grow, plus a version id string.
 */
package com.brirodex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A box's alarm records and appliance state records.
 */
public class AlarmData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String verId;
	private List<AlarmRecData> alarmDatas = new ArrayList<AlarmRecData>();
	private List<AlarmRecData> stateDatas = new ArrayList<AlarmRecData>();

	public String getVerId() {
		return verId;
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}

	public List<AlarmRecData> getAlarmDatas() {
		return alarmDatas;
	}

	public List<AlarmRecData> getStateDatas() {
		return stateDatas;
	}

	/**
	 * Appends rather than replaces, despite the name; nothing here removes a record.
	 */
	public void setAlarmData(AlarmRecData data) {
		alarmDatas.add(data);
	}

	public void setStateData(AlarmRecData data) {
		stateDatas.add(data);
	}

}
