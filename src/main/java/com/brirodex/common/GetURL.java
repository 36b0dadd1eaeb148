package com.brirodex.common;

import com.brirodex.activity.R;
import com.brirodex.application.SysApplication;

/**
 * Every server URL, built from the one server address the string resource server_address sets.
 * Box requests go to the box itself in LAN mode.
 */
public class GetURL {

	/** The cloud server, as the setting server_address (res/values/strings.xml) names it. */
	public static String server() {
		return SysApplication.getInstance().getString(R.string.server_address);
	}

	/** The current box in LAN mode, else the server, which relays to the box. */
	public static String host() {
		if ("LAN".equals(StaticDatas.WanORLan) && StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getIp() != null && StaticDatas.deviceData.getIp().length() > 0) {
			String port = StaticDatas.deviceData.getPort();
			return "http://" + StaticDatas.deviceData.getIp() + (port != null && port.length() > 0 ? ":" + port : "");
		}
		return server();
	}

	public static String getTimerURL() {
		return host() + "/device/timers";
	}

	public static String getqueryCompensationPowerURL() {
		return server() + "/stats/missing";
	}

	public static String getsaveCompensationPowerURL() {
		return server() + "/stats/save";
	}

	// ---- start

	public static String getUserDevicesURL() {
		return server() + "/user/devices";
	}

	// ---- account

	public static String getUserLoginURL() {
		return server() + "/user/login";
	}

	/** A verification code by SMS; type 1 registration, 2 password reset. */
	public static String getIdentifyURL() {
		return server() + "/user/code";
	}

	public static String getRegUserURL() {
		return server() + "/user/register";
	}

	public static String getResetPasswordURL() {
		return server() + "/user/resetPassword";
	}

	public static String getUserInfoURL() {
		return server() + "/user/info";
	}

	public static String getModifyUserInfoURL() {
		return server() + "/user/modify";
	}

	public static String getUploadIconURL() {
		return server() + "/user/icon";
	}

	public static String getLogoutURL() {
		return server() + "/user/logout";
	}

	// ---- box link

	/** Box login through the server (LGID/LGPW); the server's session then names the box. */
	public static String getServiceLoginURL() {
		return server() + "/device/login";
	}

	/** Box login straight to the box at the LAN address discovery found. */
	public static String getLoginURL(String ip, String port) {
		return "http://" + ip + (port != null && port.length() > 0 ? ":" + port : "") + "/device/login";
	}

	public static String getRealTimeURL() {
		return host() + "/device/realtime";
	}

	public static String getOpenCloseURL() {
		return host() + "/device/switch";
	}

	public static String getEleApplURL() {
		return host() + "/device/appliances";
	}

	public static String getAlarmURL() {
		return host() + "/device/alarms";
	}

	// ---- box management

	public static String getAddDeviceURL() {
		return server() + "/user/device/add";
	}

	public static String getEditDeviceURL() {
		return server() + "/user/device/edit";
	}

	public static String getDeleteUserDeviceURL() {
		return server() + "/user/device/delete";
	}

	/** The boxes of the user whose QR code was scanned. */
	public static String getQrCodeDevicesURL() {
		return server() + "/user/qrcode/devices";
	}

	/** Adds boxes of the user whose QR code was scanned. */
	public static String getAddQrCodeDevicesURL() {
		return server() + "/user/qrcode/add";
	}

	public static String getDevicePasswordURL() {
		return host() + "/device/password";
	}

	public static String getWifisURL() {
		return host() + "/device/wifis";
	}

	public static String getNetWorkURL() {
		return host() + "/device/network";
	}

	// ---- readings and charts

	public static String getPowerHourURL() {
		return server() + "/chart/power/hour";
	}

	public static String getPowerDayURL() {
		return server() + "/chart/power/day";
	}

	public static String getVoltageHourURL() {
		return server() + "/chart/voltage/hour";
	}

	public static String getUptownLoginURL() {
		return server() + "/uptown/login";
	}

	public static String getUptownHoursOfDayVoltageURL() {
		return server() + "/uptown/voltage/hours";
	}

	public static String getUptownDaysOfMonthVoltageURL() {
		return server() + "/uptown/voltage/days";
	}

	// ---- appliances, states, leak, alarms

	// The server answers these for the box the session logged in to, or the box LGID/LGPW name.

	public static String getUpdateDeviceURL() {
		return server() + "/device/appliance/save";
	}

	public static String getDeleteDeviceURL() {
		return server() + "/device/appliance/delete";
	}

	public static String getLeakURL() {
		return server() + "/device/leak";
	}

	public static String getAlarmSettingURL() {
		return server() + "/device/alarmSetting";
	}

	public static String getSaveAlarmSettingURL() {
		return server() + "/device/alarmSetting/save";
	}

	// ---- box settings

	public static String getTimezoneURL() {
		return host() + "/device/timezone";
	}

	public static String getPostCtrlURL() {
		return host() + "/device/protocol";
	}

	/** Only the box itself numbers its switches (LAN). */
	public static String getAutoAddressURL() {
		return host() + "/device/autoaddress";
	}

	public static String getSwitchScanURL() {
		return host() + "/device/switchscan";
	}

	// ---- scenes

	public static String getCombineSceneURL() {
		return server() + "/scene/list";
	}

	public static String getCombineSceneDetailURL() {
		return server() + "/scene/detail";
	}

	public static String getCombineSaveURL() {
		return server() + "/scene/save";
	}
}
