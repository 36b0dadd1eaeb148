package com.brirodex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirodex.common.StaticDatas;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import server.StandIn;

/** Base of the tests that talk to the stand-in server and boxes (stubs/server), seeded from seed.txt. */
public abstract class StandInTest {

	protected StandIn standIn;

	@Before
	public void startStandIn() throws Exception {
		StaticDatas.mainActivity = null;
		StaticDatas.userId = null;
		StaticDatas.deviceData = null;
		StaticDatas.WanORLan = "WAN";
		StaticDatas.userDevices.clear();
		StaticDatas.deviceDatas.clear();
		StaticDatas.realTimeData = null;
		StaticDatas.eleApplData = null;
		StaticDatas.alarmData = null;
		StaticDatas.nodeDatas.clear();
		StaticDatas.channelDatas.clear();
		StaticDatas.client = null;
		standIn = new StandIn();
		standIn.state.seed("stubs/server/seed.txt");
		standIn.start();
	}

	@After
	public void stopStandIn() {
		standIn.stop();
	}

	/** Runs the main looper until the condition holds, failing after 15 seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
