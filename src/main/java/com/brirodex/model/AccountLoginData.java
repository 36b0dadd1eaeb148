/*
 * A Serializable holder for an account's project code and name, user name and building strings.
 */
package com.brirodex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A logged-in community account and its buildings.
 */
public class AccountLoginData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String projectCode;
	private String userName;
	private String projectName;
	/**
	 * Starts as an empty list so setData can append without a prior setDatas call; getDatas
	 * returns this same list, not a copy.
	 */
	private List<String> datas = new ArrayList<String>();

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public List<String> getDatas() {
		return datas;
	}

	/**
	 * Replaces the list object, and later setData calls append to the list passed here.
	 */
	public void setDatas(List<String> datas) {
		this.datas = datas;
	}

	public void setData(String build) {
		datas.add(build);
	}

}
