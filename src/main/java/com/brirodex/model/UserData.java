/*
 * Holds a user's icon URL, nick name, user name, address and telephone as strings, each with a
 * getter and setter and no checks.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * A user's profile.
 */
public class UserData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The icon is kept as a URL string; the image itself is not stored here.
	 */
	private String iconURL;
	private String nickName;
	private String userName;
	private String address;
	/**
	 * The telephone number is text, so leading zeros and symbols are kept.
	 */
	private String telephone;

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

}
