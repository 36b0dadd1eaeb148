/*
 * Describes one condition with a box mac, channel addrs and the strings elecType, calcType,
 * compType, compValue and logicType, all stored unparsed.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * One trigger condition of a smart-linkage scene.
 */
public class ConditionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * mac has only a setter, as does calcType; both are kept with the object but not read back
	 * here.
	 */
	private String mac;
	private String addrs;
	private String elecType;
	private String calcType;
	private String compType;
	/**
	 * compValue is a string, so any numeric comparison must parse it; an empty or null value is
	 * stored as it is.
	 */
	private String compValue;
	private String logicType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getAddrs() {
		return addrs;
	}

	public void setAddrs(String addrs) {
		this.addrs = addrs;
	}

	public String getElecType() {
		return elecType;
	}

	public void setElecType(String elecType) {
		this.elecType = elecType;
	}

	public void setCalcType(String calcType) {
		this.calcType = calcType;
	}

	public String getCompType() {
		return compType;
	}

	public void setCompType(String compType) {
		this.compType = compType;
	}

	public String getCompValue() {
		return compValue;
	}

	public void setCompValue(String compValue) {
		this.compValue = compValue;
	}

	public String getLogicType() {
		return logicType;
	}

	public void setLogicType(String logicType) {
		this.logicType = logicType;
	}

}
