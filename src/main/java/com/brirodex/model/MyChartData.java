package com.brirodex.model;

import java.io.Serializable;

/**
 * Chart values by slot (hour 0-23 or day 0-30) with their lower and upper bounds.
 */
public class MyChartData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] datas = new String[0];
	private int min;
	private int max;

	public String[] getDatas() {
		return datas;
	}

	/** Sets the value of one slot; the array grows to hold it, slots never set stay null. */
	public void setData(int index, String data) {
		if (index < 0) {
			return;
		}
		if (index >= datas.length) {
			String[] grown = new String[index + 1];
			System.arraycopy(datas, 0, grown, 0, datas.length);
			datas = grown;
		}
		datas[index] = data;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
