package com.brirodex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brirodex.StandInTest;
import com.brirodex.model.DeviceData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import server.State;

/** UDP commands to a box: answered with a valid frame, or reported as failed. */
@RunWith(RobolectricTestRunner.class)
public class UDPManagerTest extends StandInTest {

	private final List<Message> answers = new ArrayList<Message>();

	/**
	 * Replaces the global StaticDatas.deviceData, so whatever device was set before is lost; only
	 * login id, address, port and the UDP flag are set.
	 */
	static void connectUdp(String mac, String ip, int port) {
		DeviceData deviceData = new DeviceData();
		deviceData.setLoginId(mac);
		deviceData.setIp(ip);
		deviceData.setPort("" + port);
		deviceData.setUDP(true);
		StaticDatas.deviceData = deviceData;
	}

	@After
	public void stopUdp() {
		UDPManager.getInstance().stop();
	}

	@Test
	public void switchingIsAnsweredAndTheSecondCommandFollowsTheFirstAnswer() {
		final State.Box box = standIn.state.box("0A0B0C0D0E0F");
		// Channel 1 starts off, so the "on" command has a visible effect on the box.
		box.channels.get(1).oc = false;
		connectUdp(box.mac, "127.0.0.1", box.port);
		// As ExecuteActivity does: the "off" set goes out when the "on" set is answered.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied because the looper recycles msg once handleMessage returns.
				answers.add(Message.obtain(msg));
				if (answers.size() == 1) {
					UDPManager.getInstance().sendOpenClose("2", false, this);
				}
			}
		};
		// The second command is sent only from the handler after the first answer, so the two
		// never overlap.
		UDPManager.getInstance().sendOpenClose("1", true, handler);
		waitFor(() -> answers.size() == 2);

		for (Message answer : answers) {
			// Both answers must be what 9 with a frame starting 0xF1 0xA1.
			assertEquals(9, answer.what);
			byte[] frame = answer.getData().getByteArray("datas");
			assertEquals(0xF1, frame[0] & 0xFF);
			assertEquals(0xA1, frame[1] & 0xFF);
		}
		assertTrue(box.channels.get(1).oc);
		assertFalse(box.channels.get(2).oc);
	}

	@Test
	public void noBoxOnThePortOrNoAddressGives10() throws Exception {
		// Binding to port 0 gets a free port; closing it leaves a port where nothing answers.
		DatagramSocket free = new DatagramSocket();
		int port = free.getLocalPort();
		free.close();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(Message.obtain(msg));
			}
		};
		connectUdp("0A0B0C0D0E0F", "127.0.0.1", port);
		UDPManager.getInstance().sendAutoRefresh(handler);
		waitFor(() -> answers.size() == 1);
		assertEquals(10, answers.get(0).what);

		// With the address empty, getProtocol must also fail with what 10.
		connectUdp("0A0B0C0D0E0F", "", port);
		UDPManager.getInstance().getProtocol((byte) 2, handler);
		waitFor(() -> answers.size() == 2);
		assertEquals(10, answers.get(1).what);
		// Expects protocol 1, not the 2 that was requested, so the failed command did not change
		// the box.
		assertEquals(1, standIn.state.box("0A0B0C0D0E0F").protocol);
	}
}
