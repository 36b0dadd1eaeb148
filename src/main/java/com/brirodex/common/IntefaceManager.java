package com.brirodex.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brirodex.model.CombineScenData;
import com.brirodex.model.DeviceData;
import com.brirodex.model.EleApplRecData;
import com.brirodex.model.TimezoneData;
import com.brirodex.model.UserData;
import com.brirodex.model.WifiData;
import com.brirodex.toole.AnalyticalTooles;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The app's requests to the cloud server and, in LAN mode, to the box. Each answer is parsed
 * with AnalyticalTooles and reported to the caller's handler with the codes the caller reads.
 */
public class IntefaceManager {

	/** An answer: the HTTP status (0 when the host could not be reached) and the body. */
	interface Answer {
		void onAnswer(int status, String body);
	}

	/** The session's client; it keeps the server's cookie, which names the user's session. */
	static AsyncHttpClient client() {
		if (StaticDatas.client == null) {
			StaticDatas.client = newClient();
		}
		return StaticDatas.client;
	}

	static AsyncHttpClient newClient() {
		// false: the default SSL socket factory, which checks the host's certificate.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443) {
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
					String contentType, ResponseHandlerInterface responseHandler, Context context) {
				// Each request its own context (HttpClient keeps the request's connection there) over the
				// client's shared one, whose cookie store still applies.
				return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
			}
		};
		client.setCookieStore(new BasicCookieStore());
		// One retry: a box or server that can't be reached is reported (4) within seconds.
		client.setMaxRetriesAndTimeout(1, 1000);
		return client;
	}

	/** Posts a form; the answer comes back on the calling thread's looper. */
	static void post(AsyncHttpClient client, final String url, RequestParams params, final Answer answer) {
		L.i("post===>" + url + " " + params);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				answer.onAnswer(statusCode, text(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				L.i("fail===>" + url + " " + statusCode + " " + error);
				answer.onAnswer(statusCode, text(responseBody));
			}
		});
	}

	static RequestParams params(String... keyValues) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		}
		return params;
	}

	static String text(byte[] body) {
		if (body == null) {
			return "";
		}
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	static void send(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/** Sends what with the data under "Data". */
	static void send(Handler handler, int what, Serializable data) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Data", data);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	// ---- start

	/**
	 * The user's boxes: a successful answer is cached raw in
	 * <baseSaveUrl>/Cache/userdevices_<userId>, which the callers read. 1 is sent either way.
	 */
	public static void sendUserDevices(final Handler handler, Context context) {
		final String userId = StaticDatas.userId;
		post(client(), GetURL.getUserDevicesURL(), params("userId", userId), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				if (status == 200 && AnalyticalTooles.analyticalResponse1(body).equals("0")) {
					Tooles.saveCacheFile(StaticDatas.baseSaveUrl + "/Cache/userdevices_" + userId, body);
				}
				send(handler, 1);
			}
		});
	}

	// ---- account

	/** The client of the code requests (code, registration, reset); RegisterActivity drops it. */
	static AsyncHttpClient codeClient() {
		if (StaticDatas.codeClient == null) {
			StaticDatas.codeClient = newClient();
		}
		return StaticDatas.codeClient;
	}

	/** Shows the server's refusal (the parsers' message). */
	static void toast(Context context, String message) {
		if (context != null && message != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** Login {phone, password}: 2 logged in (the parser sets and saves the user id), 3 refused. */
	public static void sendUserLogin(String[] datas, final Handler handler, final Context context) {
		post(client(), GetURL.getUserLoginURL(), params("phone", datas[0], "password", datas[1]), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				String error = AnalyticalTooles.analyticalUserLogin(body, context);
				toast(context, error);
				send(handler, error == null ? 2 : 3);
			}
		});
	}

	/** A code sent to {phone, type} (type 1 registration, 2 password reset): 2 sent, 3 refused. */
	public static void sendIdentify(String[] datas, final Handler handler, final Context context) {
		post(codeClient(), GetURL.getIdentifyURL(), params("phone", datas[0], "type", datas[1]), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				String error = AnalyticalTooles.analyticalResponse(body);
				toast(context, error);
				send(handler, error == null ? 2 : 3);
			}
		});
	}

	/** Registration {phone, password, code}: 4 registered and logged in, 5 refused. */
	public static void sendRegUser(String[] datas, final Handler handler, final Context context) {
		post(codeClient(), GetURL.getRegUserURL(), params("phone", datas[0], "password", datas[1], "code", datas[2]), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				String error = AnalyticalTooles.analyticalUserLogin(body, context);
				if (error == null) {
					// The registering session is the user's session from now on.
					StaticDatas.client = StaticDatas.codeClient;
				}
				toast(context, error);
				send(handler, error == null ? 4 : 5);
			}
		});
	}

	/** A new password {phone, password, code}: 4 set, 5 refused. */
	public static void sendResetPassword(String[] datas, final Handler handler, final Context context) {
		post(codeClient(), GetURL.getResetPasswordURL(), params("phone", datas[0], "password", datas[1], "code", datas[2]), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				String error = AnalyticalTooles.analyticalResponse(body);
				toast(context, error);
				send(handler, error == null ? 4 : 5);
			}
		});
	}

	/**
	 * The user's profile: 8 with the UserData under "Data" (the answer is cached in
	 * <baseSaveUrl>/Cache/userinfo_<userId>), 2 failed.
	 */
	public static void sendUserInfo(final Handler handler) {
		final String userId = StaticDatas.userId;
		post(client(), GetURL.getUserInfoURL(), params("userId", userId), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				UserData userData = AnalyticalTooles.analyticalUserInfo(body);
				if (userData == null) {
					send(handler, 2);
					return;
				}
				Tooles.saveCacheFile(StaticDatas.baseSaveUrl + "/Cache/userinfo_" + userId, body);
				send(handler, 8, userData);
			}
		});
	}

	/** One profile field (type 1 nickname, 2 name, 3 address, 4 phone): 1 saved, 2 refused. */
	public static void sendModifyUserInfo(int type, String text, final Handler handler, final Context context) {
		post(client(), GetURL.getModifyUserInfoURL(), params("userId", StaticDatas.userId, "type", "" + type, "text", text), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				String error = AnalyticalTooles.analyticalResponse(body);
				toast(context, error);
				send(handler, error == null ? 1 : 2);
			}
		});
	}

	/** Uploads the image file as the user's icon (multipart, field "file"): 1 uploaded, 2 failed. */
	public static void sendUploadIcon(String imagePath, final Handler handler, final Context context) {
		RequestParams params = params("userId", StaticDatas.userId);
		try {
			params.put("file", new File(imagePath));
		} catch (FileNotFoundException e) {
			send(handler, 2);
			return;
		}
		post(client(), GetURL.getUploadIconURL(), params, new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				String error = AnalyticalTooles.analyticalResponse(body);
				toast(context, error);
				send(handler, error == null ? 1 : 2);
			}
		});
	}

	/** Ends the session on the server; nobody waits for the answer. */
	public static void sendLogout() {
		post(client(), GetURL.getLogoutURL(), params(), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				L.i("logout===>" + status);
			}
		});
	}

	// ---- box link

	/**
	 * Box login through the server, which then serves this session's box requests. 3 logged in,
	 * 2 refused (the fail message is set on the current box first), 4 not reached.
	 */
	public static void sendServiceLogin(String deviceId, String password, Handler handler, boolean isSave, boolean isShowFail) {
		login(GetURL.getServiceLoginURL(), deviceId, password, handler, isSave, isShowFail);
	}

	/** Box login straight to the box's LAN address (ip and port from discovery); codes as above. */
	public static void sendLogin(DeviceData device, Handler handler, boolean isSave, boolean isShowFail) {
		login(GetURL.getLoginURL(device.getIp(), device.getPort()), device.getLoginId(), device.getPasswork(), handler, isSave, isShowFail);
	}

	static void login(String url, String deviceId, String password, final Handler handler, final boolean isSave, final boolean isShowFail) {
		post(client(), url, params("LGID", deviceId, "LGPW", password), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				boolean ok = AnalyticalTooles.analyticalLoginData(body, isSave, false, isShowFail, status);
				send(handler, ok ? 3 : status == 200 ? 2 : 4);
			}
		});
	}

	/** A request about the current box; in LAN mode it goes to the box, named with LGID/LGPW. */
	static RequestParams boxParams(String... keyValues) {
		RequestParams params = params(keyValues);
		if ("LAN".equals(StaticDatas.WanORLan) && StaticDatas.deviceData != null) {
			params.put("LGID", StaticDatas.deviceData.getLoginId());
			params.put("LGPW", StaticDatas.deviceData.getPasswork());
		}
		return params;
	}

	/**
	 * Switches the channels (addrs "3,5") on or off through the server or, in LAN mode, the box.
	 * The asked state is recorded for the next reading (dropped again if the switch fails).
	 * 1 done, 2 failed.
	 */
	public static void sendOpenClose(final String channelsCsv, boolean on, final Handler handler) {
		for (String addr : channelsCsv.split(",")) {
			Tooles.setChannelState(addr, on);
		}
		post(client(), GetURL.getOpenCloseURL(), boxParams("addrs", channelsCsv, "oc", "" + on), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				if (status == 200 && AnalyticalTooles.analyticalResponse(body) == null) {
					send(handler, 1);
				} else {
					for (String addr : channelsCsv.split(",")) {
						Tooles.channelState(addr);
					}
					send(handler, 2);
				}
			}
		});
	}

	/**
	 * The current box's readings -> StaticDatas.realTimeData, then the broadcast
	 * "cn.update.realtime". 1 read, 2 failed.
	 */
	public static void sendRealTimeData(final Context context, Handler handler) {
		askBox(GetURL.getRealTimeURL(), handler, new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				StaticDatas.realTimeData = AnalyticalTooles.analyticalRealTimeData(body, context);
				context.sendBroadcast(new Intent("cn.update.realtime"));
			}
		});
	}

	/** The current box's appliances -> StaticDatas.eleApplData. 1 read, 2 failed. */
	public static void sendEleApplData(Handler handler) {
		askBox(GetURL.getEleApplURL(), handler, new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				StaticDatas.eleApplData = AnalyticalTooles.analyticalEleApplData(body);
			}
		});
	}

	/** The current box's alarm and state records -> StaticDatas.alarmData. 1 read, 2 failed. */
	public static void sendAlarmData(Handler handler) {
		askBox(GetURL.getAlarmURL(), handler, new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				StaticDatas.alarmData = AnalyticalTooles.analyticalAlarmData(body);
			}
		});
	}

	/** Asks about the current box; an answer (code 0) is read only while that box is still current. */
	static void askBox(String url, final Handler handler, final Answer read) {
		final DeviceData device = StaticDatas.deviceData;
		post(client(), url, boxParams(), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				if (device == null || device != StaticDatas.deviceData) {
					return;
				}
				if (status == 200 && AnalyticalTooles.analyticalResponse1(body).equals("0")) {
					read.onAnswer(status, body);
					send(handler, 1);
				} else {
					send(handler, 2);
				}
			}
		});
	}

	// ---- box management

	/** Answers 1 when the server says code 0, else shows its message and answers 2. */
	static Answer okOrFail(final Handler handler, final Context context) {
		return new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				String error = AnalyticalTooles.analyticalResponse(body);
				toast(context, error);
				send(handler, error == null ? 1 : 2);
			}
		};
	}

	/** Adds the box {mac, password, name, city} to the user's boxes: 1 added, 2 refused. */
	public static void sendAddDevice(String[] datas, Handler handler, Context context) {
		post(client(), GetURL.getAddDeviceURL(), params("userId", StaticDatas.userId, "mac", datas[0], "password", datas[1],
				"name", datas[2], "city", datas[3]), okOrFail(handler, context));
	}

	/** The user's name, city and password for the box: 1 saved, 2 refused. */
	public static void sendEditDevice(DeviceData device, Handler handler, Context context) {
		post(client(), GetURL.getEditDeviceURL(), params("userId", StaticDatas.userId, "mac", device.getLoginId(),
				"password", device.getPasswork(), "name", device.getName(), "city", device.getCity()), okOrFail(handler, context));
	}

	/** Takes the box off the user's boxes: 1 deleted, 2 refused. */
	public static void sendDeleteUserDevice(String mac, Handler handler, Context context) {
		post(client(), GetURL.getDeleteUserDeviceURL(), params("userId", StaticDatas.userId, "mac", mac), okOrFail(handler, context));
	}

	/** The boxes of the user with this id (from a QR code) into the list: 1 read, 2 failed. */
	public static void sendQrCodeUserDevices(String userId, final List<DeviceData> list, final Handler handler) {
		post(client(), GetURL.getQrCodeDevicesURL(), params("userId", userId), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				AnalyticalTooles.analyticalQrCodeUserDevices(body, list);
				send(handler, AnalyticalTooles.analyticalResponse(body) == null ? 1 : 2);
			}
		});
	}

	/** Adds the boxes (macs "A,B") of the user with this id to the user's boxes: 1 added, 2 refused. */
	public static void sendAddQrCodeDevices(String fromUserId, String macs, Handler handler, Context context) {
		post(client(), GetURL.getAddQrCodeDevicesURL(), params("userId", StaticDatas.userId, "fromUserId", fromUserId, "macs", macs),
				okOrFail(handler, context));
	}

	/** The current box's password {old, new}: 1 changed, 2 refused. */
	public static void sendChangePassword(String[] datas, Handler handler, Context context) {
		post(client(), GetURL.getDevicePasswordURL(), boxParams("oldpwd", datas[0], "newpwd", datas[1]), okOrFail(handler, context));
	}

	/** The current box's Wi-Fi and the networks it sees: 1 with the WifiData under "Data", 2 failed. */
	public static void sendWifis(final Handler handler) {
		post(client(), GetURL.getWifisURL(), boxParams(), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				WifiData wifiData = AnalyticalTooles.analyticalWifis(body);
				if (wifiData == null) {
					send(handler, 2);
				} else {
					send(handler, 1, wifiData);
				}
			}
		});
	}

	/** The current box joins another network {oldssid, oldpwd, ssid, pwd}: 1 saved, 2 failed (the caller tells). */
	public static void sendNetWork(HashMap<String, String> map, Handler handler, Context context) {
		post(client(), GetURL.getNetWorkURL(), boxParams("oldssid", map.get("oldssid"), "oldpwd", map.get("oldpwd"),
				"ssid", map.get("ssid"), "pwd", map.get("pwd")), okOrFail(handler, null));
	}

	// ---- readings and charts

	/** A chart of the current box's channel ("0": the whole box): {channel, year, month[, day]}. */
	static RequestParams chartParams(String[] values) {
		String mac = StaticDatas.deviceData != null ? StaticDatas.deviceData.getLoginId() : "";
		return params("mac", mac, "channel", values[0], "year", values[1], "month", values[2],
				"day", values.length > 3 ? values[3] : "");
	}

	/** A channel's power by hour of a day, {channel, year, month, day}: 1 with the MyChartData, null on failure. */
	public static void sendPowerHour(String[] values, final Handler handler) {
		post(client(), GetURL.getPowerHourURL(), chartParams(values), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				send(handler, 1, status == 200 ? AnalyticalTooles.analyticalPowerHour(body) : null);
			}
		});
	}

	/** A channel's power by day of a month, {channel, year, month}: 2 with the MyChartData, null on failure. */
	public static void sendPowerDay(String[] values, final Handler handler) {
		post(client(), GetURL.getPowerDayURL(), chartParams(values), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				send(handler, 2, status == 200 ? AnalyticalTooles.analyticalPowerDay(body) : null);
			}
		});
	}

	/** A channel's voltage by hour of a day, {channel, year, month, day}: 1 with the MyChartData, null on failure. */
	public static void sendVoltageHour(String[] values, final Handler handler) {
		post(client(), GetURL.getVoltageHourURL(), chartParams(values), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				send(handler, 1, status == 200 ? AnalyticalTooles.analyticalVoltageHour(body) : null);
			}
		});
	}

	/**
	 * Logs the user's community account in on a new StaticDatas.accountClient, whose cookie names
	 * the account to the later community requests: 1 once StaticDatas.accountData is set, else 2
	 * with the message under "Data".
	 */
	public static void sendUptownLogin(final Handler handler) {
		StaticDatas.accountClient = newClient();
		post(StaticDatas.accountClient, GetURL.getUptownLoginURL(), params("userId", StaticDatas.userId), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				String message = AnalyticalTooles.analyticalAccountLogin(body);
				if (message == null) {
					send(handler, 1);
				} else {
					send(handler, 2, message);
				}
			}
		});
	}

	static AsyncHttpClient accountClient() {
		if (StaticDatas.accountClient == null) {
			StaticDatas.accountClient = newClient();
		}
		return StaticDatas.accountClient;
	}

	/** The community's voltage by hour today: 1 with the MyChartData, null on failure. */
	public static void sendUptownHoursOfDayVoltage(final Handler handler) {
		post(accountClient(), GetURL.getUptownHoursOfDayVoltageURL(), params(), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				send(handler, 1, status == 200 ? AnalyticalTooles.analyticalVoltageHour(body) : null);
			}
		});
	}

	/** A building's voltage by day of a month, {build, year, month}: 2 with the MyChartData, null on failure. */
	public static void sendUptownDaysOfMonthVoltage(String[] values, final Handler handler) {
		post(accountClient(), GetURL.getUptownDaysOfMonthVoltageURL(),
				params("build", values[0], "year", values[1], "month", values[2]), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				send(handler, 2, status == 200 ? AnalyticalTooles.analyticalVoltageDay(body) : null);
			}
		});
	}

	// ---- appliances, states, leak, alarms

	/**
	 * Adds (autoid "") or edits an appliance of the current box; power values without "瓦".
	 * 1 accepted, 2 failed; either way StaticDatas.eleApplData is read again.
	 */
	public static void sendUpdateDevice(EleApplRecData data, Handler handler) {
		post(client(), GetURL.getUpdateDeviceURL(), boxParams("autoid", data.getAutoid(), "channel", data.getChannel(),
				"type", data.getType(), "name", data.getName(), "status", data.getStatus(), "power", data.getPower(),
				"sleeppower", data.getSleeppower()), applianceAnswer(handler));
	}

	/** Deletes an appliance of the current box: 1 accepted, 2 failed; the list is read again. */
	public static void sendDeleteDevice(String autoid, Handler handler) {
		post(client(), GetURL.getDeleteDeviceURL(), boxParams("autoid", autoid), applianceAnswer(handler));
	}

	static Answer applianceAnswer(final Handler handler) {
		return new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				sendEleApplData(null);
				send(handler, status == 200 && AnalyticalTooles.analyticalResponse(body) == null ? 1 : 2);
			}
		};
	}

	/** A leak test on the current box's total switch (its addr): 1 with the LeakData, 2 with the message. */
	public static void sendLeak(String channel, final Handler handler) {
		post(client(), GetURL.getLeakURL(), boxParams("channel", channel), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				String message = status == 200 ? AnalyticalTooles.analyticalResponse(body) : "检测失败";
				if (message == null) {
					send(handler, 1, AnalyticalTooles.analyticalLeak(body));
				} else {
					send(handler, 2, message);
				}
			}
		});
	}

	/**
	 * The alarm kinds the current box reports, numbered from 1 in order: 1 with a LinkedHashMap of
	 * name -> enabled, 2 failed.
	 */
	public static void sendAlarmSetting(final Handler handler) {
		post(client(), GetURL.getAlarmSettingURL(), boxParams(), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				LinkedHashMap<String, Boolean> kinds = new LinkedHashMap<String, Boolean>();
				try {
					JSONArray rows = new JSONObject(body).getJSONArray("data");
					for (int i = 0; i < rows.length(); i++) {
						kinds.put(rows.getJSONObject(i).getString("name"), rows.getJSONObject(i).getBoolean("enable"));
					}
				} catch (JSONException e) {
					kinds = null;
				}
				if (status == 200 && kinds != null && AnalyticalTooles.analyticalResponse(body) == null) {
					send(handler, 1, kinds);
				} else {
					send(handler, 2);
				}
			}
		});
	}

	/** Saves the numbers of the alarm kinds switched off ("2,4"): 1 saved, 2 failed. */
	public static void sendSaveAlarmSetting(String off, final Handler handler) {
		post(client(), GetURL.getSaveAlarmSettingURL(), boxParams("off", off), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				send(handler, status == 200 && AnalyticalTooles.analyticalResponse(body) == null ? 1 : 2);
			}
		});
	}

	// ---- box settings

	/** A setting of the current box: ok when the box took it (code 0), else fail. */
	static void sendSetting(String url, RequestParams params, final Handler handler, final int ok, final int fail) {
		post(client(), url, params, new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				send(handler, status == 200 && AnalyticalTooles.analyticalResponse(body) == null ? ok : fail);
			}
		});
	}

	/** The box's time zone (its id) and/or clock ("yyyy-MM-dd HH:mm"), as set in the data: 1 saved, 2 failed. */
	public static void sendTimezone(TimezoneData data, Handler handler) {
		sendSetting(GetURL.getTimezoneURL(), boxParams("timezoneId", data.getTimezone_Id(), "dateTime", data.getDateTime()), handler, 1, 2);
	}

	/** The protocol the box reports with (type "1" UDP, "2" HTTP, "3" MQTT): 9 set, 10 failed. */
	public static void sendpostctrl(String type, Handler handler) {
		sendSetting(GetURL.getPostCtrlURL(), boxParams("type", type), handler, 9, 10);
	}

	/** Starts ("true") or ends ("false") the box's switch auto addressing: 1 done, 2 failed. */
	public static void sendAutoAddress(String auto, Handler handler) {
		sendSetting(GetURL.getAutoAddressURL(), boxParams("auto", auto), handler, 1, 2);
	}

	/** Has the box scan its switches again: 5 done, 6 failed. */
	public static void sendSWITCH_SCAN(Handler handler) {
		sendSetting(GetURL.getSwitchScanURL(), boxParams(), handler, 5, 6);
	}

	// ---- scenes

	/** The user's smart-linkage scenes of the box mac: 1 with an ArrayList of CombineScenData, 2 failed. */
	public static void sendCombineScene(String mac, final Handler handler) {
		post(client(), GetURL.getCombineSceneURL(), params("staffId", StaticDatas.userId, "mac", mac), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				if (status == 200 && AnalyticalTooles.analyticalResponse1(body).equals("0")) {
					ArrayList<CombineScenData> scenes = new ArrayList<CombineScenData>();
					AnalyticalTooles.analyticalCombineScene(scenes, body);
					send(handler, 1, scenes);
				} else {
					send(handler, 2);
				}
			}
		});
	}

	/** One scene with its conditions and tasks: 1 with the CombineScenDetailData, 2 failed. */
	public static void sendCombineSceneDetail(String mac, String sceneId, final Handler handler) {
		post(client(), GetURL.getCombineSceneDetailURL(), params("staffId", StaticDatas.userId, "mac", mac, "id", sceneId), new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				if (status == 200 && AnalyticalTooles.analyticalResponse1(body).equals("0")) {
					send(handler, 1, AnalyticalTooles.analyticalCombineSceneDetail(body));
				} else {
					send(handler, 2);
				}
			}
		});
	}

	/** Saves a scene (id "" makes a new one): 1 saved, 2 refused (the message is shown), 3 not reached. */
	public static void sendCombineSave(final Context context, RequestParams params, final Handler handler) {
		post(client(), GetURL.getCombineSaveURL(), params, new Answer() {
			@Override
			public void onAnswer(int status, String body) {
				if (status != 200) {
					send(handler, 3);
					return;
				}
				String error = AnalyticalTooles.analyticalResponse(body);
				toast(context, error);
				send(handler, error == null ? 1 : 2);
			}
		});
	}
}
