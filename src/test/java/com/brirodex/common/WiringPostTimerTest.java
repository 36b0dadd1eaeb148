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
import java.util.Calendar;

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

		WiringPostTimer timer = WiringPostTimer.getInstance(app);
		try {
			waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return box.stats.containsKey(Tooles.getYearTime());
			});
		} finally {
			timer.kill();
		}

		String yesterday = Tooles.getOldDate(1);
		assertFalse(box.stats.containsKey(Tooles.getOldDate(2)));
		assertEquals(true, box.stats.containsKey(Tooles.getdayTime()));
		assertEquals(true, box.stats.containsKey(Tooles.getMonthTime()));
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(Long.parseLong(Tooles.getTimeStamp1(yesterday)));
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DATE, 1);
		double hours = (end.getTimeInMillis() - start.getTimeInMillis()) / 3600000.0;
		for (State.Channel channel : box.channels.values()) {
			assertEquals(Math.round(channel.watts() * hours), (long) box.stats.get(yesterday).get(channel.addr));
		}
	}
}
