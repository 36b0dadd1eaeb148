package com.brirodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.brirodex.StandInTest;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.common.UDPManager;
import com.brirodex.common.WiringPostTimer;
import com.brirodex.model.ChannelData;
import com.brirodex.model.DeviceData;
import com.brirodex.toole.Tooles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.State;

/** The box link: login over WAN and LAN, the main screen's session, its channel grid, switching and box switching. */
@RunWith(RobolectricTestRunner.class)
public class BoxLinkTest extends StandInTest {

	/**
	 * Marked as logged in, as Appstart leaves it. The password may be null for a box found on the
	 * LAN.
	 */
	private static DeviceData box(String mac, String password) {
		DeviceData device = new DeviceData();
		device.setLoginId(mac);
		device.setPasswork(password);
		device.setLogin(true);
		return device;
	}

	/** The main screen as Appstart opens it, on the seeded user's box. */
	private ActivityController<MainActivity> openMain(DeviceData device) {
		StaticDatas.userId = standIn.state.usersByPhone.get("13800000000").userId;
		StaticDatas.baseSaveUrl = Tooles.getBaseSaveUrl(app);
		StaticDatas.deviceData = device;
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void mainScreenConnectsOverWanAndShowsLiveData() {
		// Collects every broadcast with this action during the test.
		List<Intent> broadcasts = broadcasts("cn.update.realtime");
		Map<String, Object> lamp = new HashMap<String, Object>();
		// Stored as an int here; the assertion below reads only its name.
		lamp.put("autoid", 7);
		lamp.put("channel", 2);
		lamp.put("name", "吊灯");
		lamp.put("power", 60);
		standIn.state.box("A1B2C3D4E5F6").appliances.add(lamp);

		MainActivity main = openMain(box("A1B2C3D4E5F6", "123456")).get();
		waitFor(() -> StaticDatas.realTimeData != null && StaticDatas.eleApplData != null && StaticDatas.alarmData != null);

		assertTrue(StaticDatas.deviceData.isOnline());
		assertEquals("WAN", StaticDatas.WanORLan);
		// The state line is the MAC, two spaces, then "在线".
		assertEquals("A1B2C3D4E5F6  在线", text(main, R.id.main_device_state));
		// The box reports four readings, names channel 2 "照明", and gives the first total-road
		// entry infoId "1".
		assertEquals(4, StaticDatas.realTimeData.getDatas().size());
		assertEquals("照明", StaticDatas.nodeDatas.get("2"));
		assertEquals("1", StaticDatas.realTimeData.getTotalRoadDatas().get(0).getInfoId());
		assertTrue(text(main, R.id.main_total).startsWith("总电量："));
		assertEquals("吊灯", StaticDatas.channelEleAppDatas.get("2").get(0).getName());
		// Exactly one realtime broadcast is sent once the first reading arrives.
		assertEquals(1, broadcasts.size());
	}

	@Test
	public void lanLoginGoesStraightToTheBoxAndFallsBackToTheServerWhenItFails() throws Exception {
		// Reports a connected Wi-Fi network, so the main screen tries the LAN address first.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		State.Box box = standIn.state.box("A1B2C3D4E5F6");
		DeviceData found = box("A1B2C3D4E5F6", null);
		found.setIp("127.0.0.1");
		found.setPort("" + box.port);
		StaticDatas.deviceDatas.put("A1B2C3D4E5F6", found);
		// offline for the server, so only the box itself can answer
		box.online = false;

		ActivityController<MainActivity> lan = openMain(box("A1B2C3D4E5F6", "123456"));
		waitFor(() -> StaticDatas.realTimeData != null);
		assertEquals("LAN", StaticDatas.WanORLan);
		assertTrue(StaticDatas.deviceData.isOnline());
		// Ends the LAN session before the second run.
		lan.destroy();

		box.online = true;
		// Binds port 0 to get an unused port and then closes it, so the LAN connect fails and the
		// login falls back to WAN.
		ServerSocket free = new ServerSocket(0);
		found.setPort("" + free.getLocalPort());
		free.close();
		// Reset so that waitFor sees the reading from the new session, not the old one.
		StaticDatas.realTimeData = null;
		openMain(box("A1B2C3D4E5F6", "123456"));
		waitFor(() -> StaticDatas.realTimeData != null);
		assertEquals("WAN", StaticDatas.WanORLan);
		assertTrue(StaticDatas.deviceData.isOnline());
	}

	@Test
	public void gridAddsAChannelTapSwitchesItAndDeleteModeRemovesIt() {
		MainActivity main = openMain(box("A1B2C3D4E5F6", "123456")).get();
		waitFor(() -> StaticDatas.realTimeData != null);
		GridView grid = (GridView) main.findViewById(R.id.main_grid);

		row(grid, 0, R.id.menu_cell).performClick();
		// Cell 0 starts as the only cell. Dialog item 1 adds channel 2 ("照明"), which then sits
		// first, with two cells in all.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(2, grid.getAdapter().getCount());
		ChannelData lights = (ChannelData) row(grid, 0, R.id.menu_cell).getTag();
		assertEquals("照明", lights.getName());
		// oc true means on, so the first tap below switches the channel off.
		assertTrue(lights.isOc());

		row(grid, 0, R.id.menu_cell).performClick();
		State.Channel channel = standIn.state.box("A1B2C3D4E5F6").channels.get(2);
		waitFor(() -> !((ChannelData) row(grid, 0, R.id.menu_cell).getTag()).isOc());
		assertFalse(channel.oc);
		// The box reports zero amps on the switched-off channel, and the StaticDatas mirror shows
		// it off too.
		assertEquals(0.0, channel.amps(), 0);
		assertFalse(StaticDatas.channelDatas.get("2").isOc());

		// Edit mode shows a delete button in each cell. After the delete, the one cell left has
		// infoId "-1".
		main.editAction(main.editButton);
		View delete = row(grid, 0, R.id.menu_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("-1", ((ChannelData) row(grid, 0, R.id.menu_cell).getTag()).getInfoId());
	}

	@Test
	public void aUdpBoxsCellSwitchesOverUdp() {
		State.Box udp = standIn.state.box("0A0B0C0D0E0F");
		DeviceData store = box(udp.mac, "888888");
		store.setUDP(true);
		store.setIp("127.0.0.1");
		store.setPort("" + udp.port);
		MainActivity main = openMain(store).get();
		waitFor(() -> StaticDatas.realTimeData != null);
		GridView grid = (GridView) main.findViewById(R.id.main_grid);
		row(grid, 0, R.id.menu_cell).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		try {
			row(grid, 0, R.id.menu_cell).performClick();
			waitFor(() -> !((ChannelData) row(grid, 0, R.id.menu_cell).getTag()).isOc());
		} finally {
			// Stops the UDP listener and the timer singleton so they don't run into later tests.
			UDPManager.getInstance().stop();
			WiringPostTimer.getInstance(app).kill();
		}
		assertFalse(udp.channels.get(2).oc);
	}

	@Test
	public void theUdpBoxAppstartChoseStartsTheStatisticsBackfill() {
		State.Box udp = standIn.state.box("0A0B0C0D0E0F");
		DeviceData found = box(udp.mac, null);
		found.setIp("127.0.0.1");
		found.setPort("" + udp.port);
		found.setUDP(true);
		// A UDP box with VER "1017", found on the LAN, is the case in which the main screen starts
		// the statistics backfill.
		found.setVER("1017");
		StaticDatas.deviceDatas.put(udp.mac, found);
		openMain(box(udp.mac, "888888"));
		try {
			// the box's answers for the periods /stats/missing names reach the server
			waitFor(() -> {
				// Each poll runs 20 ms of main-looper work, so posted steps keep going until the
				// box has received statistics.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return !udp.stats.isEmpty();
			});
		} finally {
			WiringPostTimer.getInstance(app).kill();
		}
	}

	@Test
	public void pickingAnotherBoxFromTheTitleLogsInAndRestartsTheMainScreenOnIt() {
		DeviceData home = box("A1B2C3D4E5F6", "123456");
		home.setName("家");
		DeviceData store = box("0A0B0C0D0E0F", "888888");
		store.setName("仓库");
		StaticDatas.userDevices.add(home);
		StaticDatas.userDevices.add(store);
		MainActivity main = openMain(home).get();
		waitFor(() -> StaticDatas.realTimeData != null);

		main.findViewById(R.id.main_device_name).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.list);
		// The dialog label is the MAC plus "(在线)"; entry 0 is "家", which is online.
		assertEquals("A1B2C3D4E5F6(在线)", text(list.getAdapter().getView(0, null, list), R.id.elebox_text));
		list.performItemClick(null, 1, 1);
		// The home box reports four readings and the store two, so a count of 2 shows the session
		// moved to the store.
		waitFor(() -> StaticDatas.realTimeData.getDatas().size() == 2);

		// The very instance picked from the list becomes the current box and is marked online.
		assertSame(store, StaticDatas.deviceData);
		assertTrue(store.isOnline());
		assertFalse(dialog.isShowing());
		assertEquals("仓库", text(main, R.id.main_device_name));
		assertEquals("0A0B0C0D0E0F  在线", text(main, R.id.main_device_state));
		assertEquals("0A0B0C0D0E0F", StaticDatas.realTimeData.getDeviceId());
		assertEquals("0A0B0C0D0E0F(在线)", text(list.getAdapter().getView(1, null, list), R.id.elebox_text));
	}

	@Test
	public void loginAnswersRefusedWithTheBoxsMessageOrUnreachable() throws Exception {
		List<Integer> codes = new ArrayList<Integer>();
		// Records each message's what code, in order, on the main looper.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		};
		// Failure messages are written to StaticDatas.deviceData, so a box is set there first.
		StaticDatas.deviceData = box("0A0B0C0D0E0F", "888888");

		IntefaceManager.sendServiceLogin("A1B2C3D4E5F6", "000000", handler, false, true);
		waitFor(() -> codes.size() == 1);
		// A wrong password comes back as code 2 with the box's message.
		assertEquals(2, (int) codes.get(0));
		assertEquals("密码错误", StaticDatas.deviceData.getFailMessage());

		standIn.state.box("A1B2C3D4E5F6").online = false;
		IntefaceManager.sendServiceLogin("A1B2C3D4E5F6", "123456", handler, false, true);
		waitFor(() -> codes.size() == 2);
		// An offline box gives the same code 2, but with a different message.
		assertEquals(2, (int) codes.get(1));
		assertEquals("您连接的电箱不在线", StaticDatas.deviceData.getFailMessage());

		DeviceData unreachable = box("A1B2C3D4E5F6", "123456");
		unreachable.setIp("127.0.0.1");
		ServerSocket free = new ServerSocket(0);
		unreachable.setPort("" + free.getLocalPort());
		free.close();
		IntefaceManager.sendLogin(unreachable, handler, false, true);
		waitFor(() -> codes.size() == 3);
		// A direct connect to a closed port gives code 4 and "连接失败".
		assertEquals(4, (int) codes.get(2));
		assertEquals("连接失败", StaticDatas.deviceData.getFailMessage());

		// the main screen shows the refusal of the box it starts on
		MainActivity main = openMain(box("A1B2C3D4E5F6", "654321")).get();
		waitFor(() -> StaticDatas.deviceData.getFailMessage() != null);
		assertFalse(StaticDatas.deviceData.isOnline());
		// Starting on the wrong password "654321" leaves the box offline, and the state line shows
		// the MAC with the refusal.
		assertEquals("A1B2C3D4E5F6  密码错误", text(main, R.id.main_device_state));
	}
}
