/*
 * Keeps a box's timers in one list together with a version id; setData appends a timer, and
 * setDatas replaces the whole list with the caller's.
 */
package com.brirodex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A box's timers.
 */
public class TimerData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String verId;
	private List<TimerRecData> datas = new ArrayList<TimerRecData>();

	public String getVerId() {
		return verId;
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}

	public List<TimerRecData> getDatas() {
		return datas;
	}

	public void setDatas(List<TimerRecData> datas) {
		this.datas = datas;
	}

	/**
	 * Appends without filtering duplicates.
	 */
	public void setData(TimerRecData data) {
		datas.add(data);
	}

}
