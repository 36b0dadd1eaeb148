/*
 * Drives RealTimeActivity under Robolectric by filling StaticDatas with the seeded user, base URL
 * and the box's login id, starting the screen, and then feeding it readings through sessionReads.
 * sessionReads builds a real-time answer from the box state, parses it into StaticDatas and
 * broadcasts an update. The box state object is shared with the screen's data and is changed
 * between readings, so the steps must run in order. The test then follows the voltage chart and
 * power chart launches for the picked channel.
 */
package com.brirodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brirodex.StandInTest;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.DeviceData;
import com.brirodex.toole.AnalyticalTooles;
import com.brirodex.toole.Tooles;
import com.brirodex.view.HistoryChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.Json;
import server.State;

/** The real-time screen: a channel's readings, the channel grid and the appliance tree. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeActivityTest extends StandInTest {

	/** What the box session does: parses the box's readings (the stand-in box's state in the real-time answer's shape) and broadcasts them. */
	private void sessionReads(State.Box box, String appliances) {
		// Builds one JSON object per channel. aT and aLd are fixed at 30 and 0, so only the volts,
		// amps, watts, energy and on/off values change between calls.
		List<Object> data = new ArrayList<Object>();
		for (State.Channel c : box.channels.values()) {
			data.add(Json.raw(Json.obj("addr", c.addr, "title", c.title, "aV", c.volts(), "aA", c.amps(), "aW", c.watts(),
					"aT", 30, "aLd", 0, "power", c.energy, "oc", c.oc, "model", c.model, "totalChannelId", c.totalChannelId, "mac", box.mac)));
		}
		String answer = Json.ok("deviceinfo", Json.raw(Json.obj("datetime", "", "timezoneId", "", "panelState", "")), "data", data);
		// All three StaticDatas fields are set before the broadcast, so the receiver reads a
		// complete set.
		StaticDatas.realTimeData = AnalyticalTooles.analyticalRealTimeData(answer, app);
		StaticDatas.eleApplData = AnalyticalTooles.analyticalEleApplData(appliances);
		StaticDatas.alarmData = AnalyticalTooles.analyticalAlarmData("{\"data\":[]}");
		app.sendBroadcast(new Intent("cn.update.realtime"));
		// The broadcast is delivered on the main looper, so idling runs the receiver before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsAChannelsReadingsRefreshedByTheSessionAndSwitchesCells() {
		State.Box box = standIn.state.box("A1B2C3D4E5F6");
		StaticDatas.userId = standIn.state.usersByPhone.get("13800000000").userId;
		StaticDatas.baseSaveUrl = Tooles.getBaseSaveUrl(app);
		StaticDatas.deviceData = new DeviceData();
		// The screen is tied to the box through the device's login id, which must be set before
		// the activity is built.
		StaticDatas.deviceData.setLoginId(box.mac);
		RealTimeActivity activity = Robolectric.buildActivity(RealTimeActivity.class).setup().get();
		// No reading has arrived yet, so the loading cover stays shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.realtime_loadingbg).getVisibility());

		// The appliance's power is taken from channel 3's current watts, so the tree row can be
		// compared with the reading. The cast truncates any fraction.
		int airconWatts = (int) box.channels.get(3).watts();
		String appliances = "{\"data\":[{\"autoid\":1,\"channel\":3,\"name\":\"客厅空调\",\"power\":" + airconWatts + ",\"sleeppower\":0}]}";
		sessionReads(box, appliances);
		assertEquals(View.GONE, activity.findViewById(R.id.realtime_loadingbg).getVisibility());
		assertEquals("总开关", text(activity, R.id.realtime_name));
		assertEquals("221", text(activity, R.id.realtime_av));
		assertEquals("331", text(activity, R.id.realtime_ap));
		assertEquals("1.5", text(activity, R.id.realtime_aa));
		assertEquals(4, ((GridView) activity.findViewById(R.id.realtime_list)).getChildCount());
		assertTrue(cell(activity, R.id.realtime_list, "1").isSelected());
		// Channel 1 has no appliance in the list, so the tree row is hidden and the tree cannot be
		// used.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.realtime_tree_item1).getVisibility());
		assertFalse(activity.findViewById(R.id.realtime_tree).isEnabled());

		// itemClickAction takes the grid cell view itself. Idling lets the screen refresh after
		// the click.
		activity.itemClickAction(cell(activity, R.id.realtime_list, "3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("空调", text(activity, R.id.realtime_name));
		assertEquals("223", text(activity, R.id.realtime_av));
		assertEquals("3.5", text(activity, R.id.realtime_aa));
		assertTrue(cell(activity, R.id.realtime_list, "3").isSelected());
		assertFalse(cell(activity, R.id.realtime_list, "1").isSelected());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.realtime_tree_item1).getVisibility());
		assertEquals("客厅空调", text(activity, R.id.realtime_tree_text1));
		assertEquals("已开启", text(activity, R.id.realtime_tree_state1));
		assertEquals(airconWatts + "瓦", text(activity, R.id.realtime_tree_power1));
		assertTrue(activity.findViewById(R.id.realtime_tree).isSelected());

		// The channel is switched off at the box: the next reading keeps it shown, off.
		box.channels.get(3).oc = false;
		// The next answer now carries oc false for channel 3. The selection must survive the
		// refresh.
		sessionReads(box, appliances);
		assertEquals("空调", text(activity, R.id.realtime_name));
		assertEquals("0", text(activity, R.id.realtime_ap));
		assertEquals("已关闭", text(activity, R.id.realtime_tree_state1));
		assertEquals("0瓦", text(activity, R.id.realtime_tree_power1));
		assertFalse(activity.findViewById(R.id.realtime_tree).isSelected());
		assertEquals("已断", ((TextView) cell(activity, R.id.realtime_list, "3").findViewById(R.id.limitcell_item_state)).getText().toString());

		// The chart extras come from the picked channel, not the default channel 1.
		activity.chartAction(null);
		Intent chart = shadowOf(app).getNextStartedActivity();
		assertEquals(VoltageChartActivity.class.getName(), chart.getComponent().getClassName());
		assertEquals("3", chart.getStringExtra("channel"));
		assertEquals("空调", chart.getStringExtra("name"));

		// 电量: the picked channel's power chart, its hours asked for that channel.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 0 ? 1 : 0;
		Calendar then = Calendar.getInstance();
		then.set(Calendar.HOUR_OF_DAY, hour);
		box.channels.get(3).readings.record(then.getTimeInMillis(), 223, 0.75);
		// Channel 2 gets a different reading at the same hour, so a chart built from the wrong
		// channel would fail the final assertion.
		box.channels.get(2).readings.record(then.getTimeInMillis(), 223, 0.5);
		// The expected value is element 1 of that hour's entry in channel 3's readings for that
		// date.
		double kWh = box.channels.get(3).readings.of(new SimpleDateFormat("yyyy-MM-dd").format(then.getTime())).get(hour)[1];
		click(activity, "电量");
		PowerChartActivity power = next(PowerChartActivity.class);
		// The chart data arrives asynchronously. The loading cover disappearing marks that it is
		// in.
		waitFor(() -> power.findViewById(R.id.loadingbg).getVisibility() == View.GONE);
		assertEquals("空调用电趋势", text(power, R.id.title));
		// The chart holds its points as strings, so the value is parsed and compared within 0.001.
		assertEquals(kWh, Double.parseDouble(((HistoryChartView) power.findViewById(R.id.chart)).Data1[hour]), 0.001);
	}
}
