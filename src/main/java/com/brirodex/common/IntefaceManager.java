package com.brirodex.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brirodex.toole.AnalyticalTooles;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.impl.client.BasicCookieStore;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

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
		AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
		client.setCookieStore(new BasicCookieStore());
		client.setMaxRetriesAndTimeout(1, 1000);
		client.setTimeout(10000);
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

	// ---- start (issue 3)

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

	// ---- account (issue 4)

	// ---- box link (issue 5)

	/**
	 * Box login through the server, which then serves this session's box requests. 3 logged in,
	 * 2 refused (the fail message is set on the current box first), 4 not reached.
	 */
	public static void sendServiceLogin(String deviceId, String password, Handler handler, boolean isSave, boolean isShowFail) {
		login(GetURL.getServiceLoginURL(), deviceId, password, handler, isSave, isShowFail);
	}

	/** Box login straight to the box's LAN address (ip and port from discovery); codes as above. */
	public static void sendLogin(com.brirodex.model.DeviceData device, Handler handler, boolean isSave, boolean isShowFail) {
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
				context.sendBroadcast(new android.content.Intent("cn.update.realtime"));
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
		final com.brirodex.model.DeviceData device = StaticDatas.deviceData;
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

	// ---- box management (issue 6)

	// ---- readings and charts (issue 7)

	// ---- appliances, states, leak, alarms (issue 8)

	// ---- box settings (issue 9)

	// ---- scenes (issue 10)
}
