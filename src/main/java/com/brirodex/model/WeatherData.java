/*
 * Holds a city's weather as strings: city, date and type, plus the values feng, wendu and wendus.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * The weather of a city.
 */
public class WeatherData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String city;
	private String date;
	/**
	 * Only city, date and type have getters; feng, wendu and wendus are write-only here.
	 */
	private String feng;
	private String type;
	private String wendu;
	private String wendus;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setFeng(String feng) {
		this.feng = feng;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWendu(String wendu) {
		this.wendu = wendu;
	}

	public void setWendus(String wendus) {
		this.wendus = wendus;
	}

}
