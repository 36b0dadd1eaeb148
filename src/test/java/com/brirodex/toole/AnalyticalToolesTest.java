/*
 * Tests AnalyticalTooles' parsers directly against JSON strings, with no server involved. The
 * login parser returns success and sets or leaves StaticDatas.deviceData's fail message. The
 * user-device parser returns the server's boxes and prunes matching rows from the local Devices
 * table. The real-time parser accepts two JSON shapes and also fills the StaticDatas maps and
 * WiringDB. Because all of this writes to shared static state, setUp resets that state before each
 * test.
 */
package com.brirodex.toole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.brirodex.common.StaticDatas;
import com.brirodex.db.DatabaseOpeation;
import com.brirodex.db.DevicesDB;
import com.brirodex.db.WiringDB;
import com.brirodex.model.DeviceData;
import com.brirodex.model.RealTimeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The parser rules the login, box list and live-reading jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticalToolesTest {

	private Context context;

	/**
	 * Resets the globals the parsers write to, so earlier tests' node and channel entries do not
	 * leak in.
	 */
	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		StaticDatas.baseSaveUrl = Tooles.getBaseSaveUrl(context);
		StaticDatas.userId = "13800000000";
		StaticDatas.deviceData = new DeviceData();
		StaticDatas.deviceData.setLoginId("aa01");
		StaticDatas.nodeDatas.clear();
		StaticDatas.channelDatas.clear();
	}

	@Test
	public void loginAnswerCodesAndFailMessages() {
		assertTrue(AnalyticalTooles.analyticalLoginData("{\"code\":\"0\"}", false, true, true, 200));
		assertNull(StaticDatas.deviceData.getFailMessage());

		assertFalse(AnalyticalTooles.analyticalLoginData("{\"code\":\"1\",\"message\":\"密码错误\"}", false, true, true, 200));
		assertEquals("密码错误", StaticDatas.deviceData.getFailMessage());

		// With an empty message and the first flag true, the fail message falls back to "保存失败".
		assertFalse(AnalyticalTooles.analyticalLoginData("{\"code\":\"1\",\"message\":\"\"}", true, true, true, 200));
		assertEquals("保存失败", StaticDatas.deviceData.getFailMessage());

		// For code 2 with the second flag false, the server's message is replaced by a fixed text.
		assertFalse(AnalyticalTooles.analyticalLoginData("{\"code\":\"2\",\"message\":\"电箱AA01不在线\"}", false, false, true, 200));
		assertEquals("您连接的电箱不在线", StaticDatas.deviceData.getFailMessage());

		// An empty body with HTTP status 500 gives "连接失败".
		assertFalse(AnalyticalTooles.analyticalLoginData("", false, true, true, 500));
		assertEquals("连接失败", StaticDatas.deviceData.getFailMessage());
	}

	@Test
	public void userDevicesFromServerLeaveOnlyPhoneOnlyBoxesInDevicesDb() {
		DatabaseOpeation helper = new DatabaseOpeation(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		for (String id : new String[] { "AA01", "BB02" }) {
			ContentValues values = new ContentValues();
			values.put("userId", StaticDatas.userId);
			values.put("deviceId", id);
			values.put("passWork", "123456");
			values.put("name", "local " + id);
			values.put("city", "");
			db.insert("Devices", null, values);
		}
		// The helper is closed before the parser opens the database itself.
		helper.close();

		List<DeviceData> devices = AnalyticalTooles.analyticalUserDevices(
				"{\"code\":\"0\",\"data\":[{\"mac\":\"aa01\",\"password\":\"pw\",\"name\":\"家\",\"city\":\"上海\"}]}", context);

		// The server lists aa01 in lower case, yet local row AA01 is removed and only BB02 stays,
		// so the match ignores case.
		assertEquals(1, devices.size());
		assertEquals("家", devices.get(0).getName());
		DevicesDB devicesDB = new DevicesDB(context);
		devicesDB.open();
		List<DeviceData> local = devicesDB.getDevices();
		devicesDB.close();
		assertEquals(1, local.size());
		assertEquals("BB02", local.get(0).getLoginId());

		// A non-zero code gives null rather than an empty list.
		assertNull(AnalyticalTooles.analyticalUserDevices("{\"code\":\"1\",\"message\":\"x\"}", context));
	}

	@Test
	public void realTimeDataArrayShapeFillsChannelsTotalsAndWiring() {
		RealTimeData data = AnalyticalTooles.analyticalRealTimeData("{\"code\":\"0\",\"deviceinfo\":{\"datetime\":\"2026-12-16 10:00\",\"timezoneId\":\"Asia/Shanghai\"},\"data\":["
				+ "{\"addr\":10,\"title\":\"照明\",\"aV\":220,\"aA\":1.5,\"power\":3.2,\"oc\":true,\"model\":\"JZK1\",\"totalChannelId\":\"1\",\"lineType\":\"\"},"
				+ "{\"addr\":1,\"title\":\"总开关\",\"aV\":221,\"power\":12.5,\"oc\":false,\"model\":\"JZK2L100\",\"lineType\":\"\"}]}", context);

		assertEquals(2, data.getDatas().size());
		assertEquals("10", data.getDatas().get(0).getInfoId());
		// Both entries are in getDatas, but only the addr 1 entry is counted as a total, and its
		// oc false is kept.
		assertEquals(1, data.getTotalRoadDatas().size());
		assertFalse(data.getTotalRoadDatas().get(0).isOc());
		assertEquals("2026-12-16 10:00", data.getDateTime());
		assertEquals("照明", StaticDatas.nodeDatas.get("10"));
		// The integer 220 is stored as the string "220.0".
		assertEquals("220.0", StaticDatas.channelDatas.get("10").getA_v());

		WiringDB wiringDB = new WiringDB(context);
		wiringDB.open();
		// The channel's totalChannelId is written to WiringDB; addr 1, which has none, gets no
		// row.
		assertEquals("1", wiringDB.getTotalChannelId("10"));
		assertNull(wiringDB.getTotalChannelId("1"));
		wiringDB.close();
	}

	@Test
	public void realTimeDataBreakersShapeFillsChannels() {
		// The breakers shape nests channels under distributbox.Breakers by key, and takes the
		// device id and protocol from serverinfo.
		RealTimeData data = AnalyticalTooles.analyticalRealTimeData("{\"code\":\"0\",\"serverinfo\":{\"mac\":\"AA01\",\"ssid\":\"home\",\"ServerProtocol\":\"2\"},"
				+ "\"distributbox\":{\"Breakers\":{\"b1\":{\"addr\":3,\"title\":\"空调\",\"A_V\":230,\"OpenClose\":false,\"lineType\":\"\"}}}}", context);

		assertEquals(1, data.getDatas().size());
		assertEquals("空调", data.getDatas().get(0).getName());
		assertFalse(data.getDatas().get(0).isOc());
		assertEquals("2", data.getServerProtocol());
		assertEquals("AA01", data.getDeviceId());
		// A_V 230 is stored the same way as aV, as "230.0".
		assertEquals("230.0", StaticDatas.channelDatas.get("3").getA_v());
	}
}
