/*
 * Holds one channel of a box: its identity and naming, its control flags and a long set of
 * readings, all stored as given with no parsing or checks. Identity and control settings are ints,
 * and the flags are booleans that default to false. Every reading is a string, so a missing value
 * stays null rather than zero. Only part of the fields have getters: the mx-prefixed fields, the
 * letter groups a, b, c and n, alarm, ver, model, specification and a_cosinp can be set but not
 * read back through this class.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * One channel (breaker) of a box with its readings.
 */
public class ChannelData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 until set, so an unset channel cannot be told apart from one whose index
	 * really is 0.
	 */
	private int indexId;
	private String infoId;
	private String name;
	private String type;
	private String ver;
	private String model;
	private String specification;
	/**
	 * oc, enablectrl and deadLine each default to false; nothing here ties them together, so
	 * callers must set each one.
	 */
	private boolean oc;
	private boolean enablectrl;
	private boolean deadLine;
	/**
	 * control and visibility are plain ints with no range check, so any value a caller passes is
	 * stored.
	 */
	private int control;
	private int visibility;
	/**
	 * totalroadId and totalChannelId are stored as strings; this class does not check that they
	 * match any existing channel.
	 */
	private String totalroadId;
	private String totalChannelId;
	private String alarm;
	/**
	 * power and the a_ prefixed values are strings, so an unset reading is null, not zero; callers
	 * that do arithmetic must parse them and handle null.
	 */
	private String power;
	private String a_a;
	private String a_ld;
	private String a_t;
	private String a_v;
	private String a_p;
	private String a_cosinp;
	/**
	 * The mx-prefixed values are write-only in this class: they are kept with the object, but
	 * nothing here returns them.
	 */
	private String mxdw;
	private String mxgg;
	private String mxgl;
	private String mxgw;
	private String mxgy;
	private String mxld;
	private String mxqy;
	/**
	 * Four groups of values, one each for the letters a, b, c and n; a, b and c each have the
	 * suffixes A, T, V, W and PF, while n has only A and T.
	 */
	private String aA;
	private String aT;
	private String aV;
	private String aW;
	private String aPF;
	private String bA;
	private String bT;
	private String bV;
	private String bW;
	private String bPF;
	private String cA;
	private String cT;
	private String cV;
	private String cW;
	private String cPF;
	private String nA;
	private String nT;

	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public boolean isOc() {
		return oc;
	}

	public void setOc(boolean oc) {
		this.oc = oc;
	}

	public boolean isEnablectrl() {
		return enablectrl;
	}

	public void setEnablectrl(boolean enablectrl) {
		this.enablectrl = enablectrl;
	}

	public boolean isDeadLine() {
		return deadLine;
	}

	public void setDeadLine(boolean deadLine) {
		this.deadLine = deadLine;
	}

	public int getControl() {
		return control;
	}

	public void setControl(int control) {
		this.control = control;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public String getTotalroadId() {
		return totalroadId;
	}

	public void setTotalroadId(String totalroadId) {
		this.totalroadId = totalroadId;
	}

	public String getTotalChannelId() {
		return totalChannelId;
	}

	public void setTotalChannelId(String totalChannelId) {
		this.totalChannelId = totalChannelId;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getA_a() {
		return a_a;
	}

	public void setA_a(String a_a) {
		this.a_a = a_a;
	}

	public String getA_ld() {
		return a_ld;
	}

	public void setA_ld(String a_ld) {
		this.a_ld = a_ld;
	}

	public String getA_t() {
		return a_t;
	}

	public void setA_t(String a_t) {
		this.a_t = a_t;
	}

	public String getA_v() {
		return a_v;
	}

	public void setA_v(String a_v) {
		this.a_v = a_v;
	}

	public String getA_p() {
		return a_p;
	}

	public void setA_p(String a_p) {
		this.a_p = a_p;
	}

	public void setA_cosinp(String a_cosinp) {
		this.a_cosinp = a_cosinp;
	}

	public void setMxdw(String mxdw) {
		this.mxdw = mxdw;
	}

	public void setMxgg(String mxgg) {
		this.mxgg = mxgg;
	}

	public void setMxgl(String mxgl) {
		this.mxgl = mxgl;
	}

	public void setMxgw(String mxgw) {
		this.mxgw = mxgw;
	}

	public void setMxgy(String mxgy) {
		this.mxgy = mxgy;
	}

	public void setMxld(String mxld) {
		this.mxld = mxld;
	}

	public void setMxqy(String mxqy) {
		this.mxqy = mxqy;
	}

	public void setaA(String aA) {
		this.aA = aA;
	}

	public void setaT(String aT) {
		this.aT = aT;
	}

	public void setaV(String aV) {
		this.aV = aV;
	}

	public void setaW(String aW) {
		this.aW = aW;
	}

	public void setaPF(String aPF) {
		this.aPF = aPF;
	}

	public void setbA(String bA) {
		this.bA = bA;
	}

	public void setbT(String bT) {
		this.bT = bT;
	}

	public void setbV(String bV) {
		this.bV = bV;
	}

	public void setbW(String bW) {
		this.bW = bW;
	}

	public void setbPF(String bPF) {
		this.bPF = bPF;
	}

	public void setcA(String cA) {
		this.cA = cA;
	}

	public void setcT(String cT) {
		this.cT = cT;
	}

	public void setcV(String cV) {
		this.cV = cV;
	}

	public void setcW(String cW) {
		this.cW = cW;
	}

	public void setcPF(String cPF) {
		this.cPF = cPF;
	}

	public void setnA(String nA) {
		this.nA = nA;
	}

	public void setnT(String nT) {
		this.nT = nT;
	}

}
