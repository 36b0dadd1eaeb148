/*
 * Tests WiringPostTimer's statistics backfill. The last local save is dated two days ago, and each
 * of the box's channels has a reading for yesterday. The test starts the timer and waits until the
 * box has received a yearly entry. It then checks which periods were uploaded and the per-channel
 * values for yesterday. Version 1017 on the UDP device is set before the timer starts.
 */
package com.brirodex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirodex.StandInTest;
import com.brirodex.db.MacDB;
import com.brirodex.model.MacData;
import com.brirodex.toole.Tooles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.State;

/** The statistics backfill: the server's missing periods asked of the box over UDP and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class WiringPostTimerTest extends StandInTest {

	@Test
	public void theBoxsAnswersForTheMissingPeriodsReachTheServer() {
		State.Box box = standIn.state.box("0A0B0C0D0E0F");
		StaticDatas.userId = standIn.state.usersByPhone.get("13800000000").userId;
		UDPManagerTest.connectUdp(box.mac, "127.0.0.1", box.port);
		StaticDatas.deviceData.setVER("1017");
		// Statistics were last saved two days ago.
		MacData saved = new MacData();
		saved.setTime(Tooles.getOldDate(2));
		MacDB macDB = new MacDB(app);
		macDB.open();
		macDB.insert(saved);
		macDB.close();

		// The box recorded addr kWh on each channel yesterday.
		long yesterdayNoon = Long.parseLong(Tooles.getTimeStamp1(Tooles.getOldDate(1))) + 12 * 3600000L;
		for (State.Channel channel : box.channels.values()) {
			channel.readings.record(yesterdayNoon, 220, channel.addr);
		}

		// getInstance is the only call before waiting, so obtaining the instance is what starts
		// the backfill here.
		WiringPostTimer timer = WiringPostTimer.getInstance(app);
		try {
			waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return box.stats.containsKey(Tooles.getYearTime());
			});
		} finally {
			// Runs even when waiting fails, so the timer never outlives the test.
			timer.kill();
		}

		String yesterday = Tooles.getOldDate(1);
		// The already-saved day must not be uploaded again.
		assertFalse(box.stats.containsKey(Tooles.getOldDate(2)));
		assertEquals(true, box.stats.containsKey(Tooles.getdayTime()));
		assertEquals(true, box.stats.containsKey(Tooles.getMonthTime()));
		for (State.Channel channel : box.channels.values()) {
			// A channel at addr 3 recorded 3 and expects 3000 uploaded for yesterday.
			assertEquals(channel.addr * 1000L, (long) box.stats.get(yesterday).get(channel.addr));
		}
	}
}
