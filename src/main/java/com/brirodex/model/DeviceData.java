/*
 * Keeps one box's login id and password, display name, city, network address, version and last
 * failure message. It also holds four flags, online, login, UDP and choose, which default to
 * false. ip and port are strings, so a port must be parsed before it is used. Only _id lacks a
 * getter.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * One electric box: its login, how it is reached and its state.
 */
public class DeviceData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int _id;
	private String loginId;
	/**
	 * Held as a plain string both in memory and in the serialized form of this object.
	 */
	private String passwork;
	private String name;
	private String city;
	private String ip;
	private String port;
	private String ssID;
	private String VER;
	/**
	 * Stays null until set, so callers should check for null before showing it.
	 */
	private String failMessage;
	private boolean online;
	private boolean login;
	/**
	 * SearchDeviceService fills this from the optional "udp" field of a search answer, which gives
	 * false when the field is absent.
	 */
	private boolean UDP;
	private boolean choose;

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPasswork() {
		return passwork;
	}

	public void setPasswork(String passwork) {
		this.passwork = passwork;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getSsID() {
		return ssID;
	}

	public void setSsID(String ssID) {
		this.ssID = ssID;
	}

	public String getVER() {
		return VER;
	}

	public void setVER(String VER) {
		this.VER = VER;
	}

	public String getFailMessage() {
		return failMessage;
	}

	public void setFailMessage(String failMessage) {
		this.failMessage = failMessage;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean isUDP() {
		return UDP;
	}

	public void setUDP(boolean UDP) {
		this.UDP = UDP;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

}
