/*
 * Holds one page of results: total and page numbers, a list of account records and a list of alarm
 * records, with both lists starting empty.
 */
package com.brirodex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of a community account's alarms.
 */
public class UptownAlarmData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int total;
	private int page;
	private List<AccountInforData> datas = new ArrayList<AccountInforData>();
	private List<AccountAlarmData> alarmDatas = new ArrayList<AccountAlarmData>();

	public void setTotal(int total) {
		this.total = total;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public List<AccountInforData> getDatas() {
		return datas;
	}

	public void setDatas(List<AccountInforData> datas) {
		this.datas = datas;
	}

	public List<AccountAlarmData> getAlarmDatas() {
		return alarmDatas;
	}

	/**
	 * The two setData overloads are chosen by argument type, and each appends to its own list.
	 */
	public void setData(AccountInforData data) {
		datas.add(data);
	}

	public void setData(AccountAlarmData data) {
		alarmDatas.add(data);
	}

}
