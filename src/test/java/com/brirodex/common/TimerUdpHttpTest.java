package com.brirodex.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.brirodex.StandInTest;
import com.brirodex.model.DeviceData;
import com.brirodex.model.TimerData;
import com.brirodex.model.TimerRecData;
import com.brirodex.toole.Tooles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.State;

/** The timer list read from the box's UDP frames, and timers deleted over UDP. */
@RunWith(RobolectricTestRunner.class)
public class TimerUdpHttpTest extends StandInTest {

	/**
	 * Every intent the receiver gets is appended here, so index 0 is the list broadcast and later
	 * indexes are the delete results.
	 */
	private final List<Intent> broadcasts = new ArrayList<Intent>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcasts.add(intent);
		}
	};

	/**
	 * The receiver is registered inside addTimers, which both tests call. Stopping the UDPManager
	 * from getInstance keeps its socket from outliving the test.
	 */
	@After
	public void unregister() {
		app.unregisterReceiver(receiver);
		UDPManager.getInstance().stop();
	}

	/** Waits for n broadcasts, the main looper's clock keeping pace (TimerUdpHttp collects frames for 300 ms). */
	private void waitForBroadcasts(int n) {
		waitFor(() -> {
			// Each check moves the paused main looper 20 ms, so its posted work and delayed
			// callbacks run while the test waits.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return broadcasts.size() == n;
		});
	}

	/**
	 * If two records share an autoid, the later one overwrites the earlier, so the map's size
	 * counts distinct autoids.
	 */
	private static Map<String, TimerRecData> byAutoid(Intent intent) {
		Map<String, TimerRecData> timers = new HashMap<String, TimerRecData>();
		for (TimerRecData timer : ((TimerData) intent.getSerializableExtra("TimerData")).getDatas()) {
			timers.put(timer.getAutoid(), timer);
		}
		return timers;
	}

	/** Timers 1..count on the box, 1 running Monday, Wednesday and Friday, the others once. */
	private void addTimers(State.Box box, int count, int at) {
		// One receiver listens for both actions, the list update and the delete result
		// ("cn.update.timerDElete" spelled as the sender uses it).
		IntentFilter filter = new IntentFilter("cn.update.timer");
		filter.addAction("cn.update.timerDElete");
		app.registerReceiver(receiver, filter);
		for (int id = 1; id <= count; id++) {
			State.Timer timer = new State.Timer();
			timer.id = id;
			timer.on = id % 2 == 1;
			// Only timer 1 gets a repeat mask (0x54); the tests expect it shown as weekday "一三五",
			// and every other timer is one-shot with an empty weekday.
			timer.rept = id == 1 ? 0x40 | 0x10 | 0x04 : 0;
			// Timers are a minute apart: with id 4, the time is at + 240 seconds.
			timer.time = at + 60 * id;
			// Each timer switches channel 1 and its own id, so timer 2 covers channels 1 and 2.
			timer.channels = new int[] { 1, id };
			box.timers.add(timer);
		}
	}

	@Test
	public void timerListOverHttpComesFromTheBoxOnTheLan() {
		State.Box box = standIn.state.box("A1B2C3D4E5F6");
		// An hour ahead of now in epoch seconds, so every timer lies in the future.
		int at = (int) (System.currentTimeMillis() / 1000) + 3600;
		addTimers(box, 2, at);
		StaticDatas.WanORLan = "LAN";
		DeviceData deviceData = new DeviceData();
		deviceData.setLoginId(box.mac);
		deviceData.setPasswork(box.password);
		deviceData.setIp("127.0.0.1");
		deviceData.setPort("" + box.port);
		deviceData.setOnline(true);
		StaticDatas.deviceData = deviceData;
		StaticDatas.baseSaveUrl = Tooles.getBaseSaveUrl(app);

		new TimerUdpHttp(app).getHttp();
		waitForBroadcasts(1);
		Map<String, TimerRecData> timers = byAutoid(broadcasts.get(0));
		assertEquals(2, timers.size());
		assertEquals("一三五", timers.get("1").getWeekday());
		// The repeating timer is expected as time of day only, the one-shot timer as a full date
		// and time.
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date((at + 60) * 1000L)), timers.get("1").getTime());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((at + 120) * 1000L)), timers.get("2").getTime());
		// Over HTTP the channel list has no trailing comma, and timer 2 is off (id even), so it
		// reads "关".
		assertEquals("1,2", timers.get("2").getChannel());
		assertEquals("关", timers.get("2").getStatus());
	}

	@Test
	public void timerListComesFromSeveralFramesAndDeletesGiveTheirResults() {
		State.Box box = standIn.state.box("0A0B0C0D0E0F");
		int at = (int) (System.currentTimeMillis() / 1000) + 3600;
		// Five timers: two frames of records.
		addTimers(box, 5, at);
		// Makes StaticDatas.deviceData a UDP device at the box's port, so getUDP and the deletes
		// go to this box.
		UDPManagerTest.connectUdp(box.mac, "127.0.0.1", box.port);
		TimerUdpHttp timerUdpHttp = new TimerUdpHttp(app);

		timerUdpHttp.getUDP();
		waitForBroadcasts(1);
		Map<String, TimerRecData> timers = byAutoid(broadcasts.get(0));
		assertEquals(5, timers.size());
		assertEquals("一三五", timers.get("1").getWeekday());
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date((at + 60) * 1000L)), timers.get("1").getTime());
		assertEquals("开", timers.get("1").getStatus());
		// Timer 4 is one-shot (empty weekday) and off, and its UDP channel list "1,4," ends with a
		// comma, unlike the HTTP form.
		assertEquals("", timers.get("4").getWeekday());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((at + 240) * 1000L)), timers.get("4").getTime());
		assertEquals("关", timers.get("4").getStatus());
		assertEquals("1,4,", timers.get("4").getChannel());

		TimerData list = (TimerData) broadcasts.get(0).getSerializableExtra("TimerData");
		// Delete calls take the list and a position in it, not an autoid.
		int position = list.getDatas().indexOf(timers.get("3"));
		timerUdpHttp.getUDPDelete(list, position);
		waitForBroadcasts(2);
		// The single delete is expected to report "22", and the multiple and full deletes "33".
		assertEquals("22", broadcasts.get(1).getStringExtra("udpDelete"));
		timerUdpHttp.getUDPMultipleDelete(list, Arrays.asList("1", "5"));
		waitForBroadcasts(3);
		assertEquals("33", broadcasts.get(2).getStringExtra("udpDelete"));
		// After deleting 3, then 1 and 5, only ids 2 and 4 remain, in their original order.
		assertEquals(2, box.timers.size());
		assertEquals(2, box.timers.get(0).id);
		assertEquals(4, box.timers.get(1).id);
		// The full delete is given the same list object, and the box is expected to be empty
		// afterwards.
		timerUdpHttp.getUDPAllDelete(list);
		waitForBroadcasts(4);
		assertEquals("33", broadcasts.get(3).getStringExtra("udpDelete"));
		assertEquals(0, box.timers.size());
	}
}
