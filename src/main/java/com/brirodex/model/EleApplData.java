/*
 * Keeps a box's appliance records in one list together with a version id; setData appends one
 * record, while setDatas swaps in the caller's whole list.
 */
package com.brirodex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A box's appliances.
 */
public class EleApplData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String verId;
	private List<EleApplRecData> datas = new ArrayList<EleApplRecData>();

	public String getVerId() {
		return verId;
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}

	public List<EleApplRecData> getDatas() {
		return datas;
	}

	/**
	 * Passing null here makes later setData calls throw.
	 */
	public void setDatas(List<EleApplRecData> datas) {
		this.datas = datas;
	}

	public void setData(EleApplRecData data) {
		datas.add(data);
	}

}
