/*
 * Robolectric tests of the box settings reached from the main screen. openMain puts the logged-in
 * user and a DeviceData built from a seeded box into StaticDatas, and builds MainActivity, whose
 * session fills StaticDatas.realTimeData with the box's readings. Tests wait for that reading
 * before opening a settings screen. Each change is checked both on the seeded box in standIn.state
 * and on what the screens show from the next reading. Tests that talk UDP stop the UDPManager
 * singleton in a finally block.
 */
package com.brirodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirodex.StandInTest;
import com.brirodex.common.StaticDatas;
import com.brirodex.common.UDPManager;
import com.brirodex.model.DeviceData;
import com.brirodex.toole.Tooles;
import com.brirodex.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import server.State;

/** Box settings: time zone and clock, protocol, switch auto addressing, the guides. */
@RunWith(RobolectricTestRunner.class)
public class BoxSettingsTest extends StandInTest {

	/** The main screen's session on a seeded box (UDP ones with their LAN address). */
	private ActivityController<MainActivity> openMain(String mac) {
		// A UDP box gets the localhost address and its seeded port so it is reached directly; an
		// HTTP box has only its id and password and is reached through the server.
		State.Box box = standIn.state.box(mac);
		DeviceData device = new DeviceData();
		device.setLoginId(mac);
		device.setPasswork(box.password);
		device.setLogin(true);
		if (box.udp) {
			device.setUDP(true);
			device.setIp("127.0.0.1");
			device.setPort("" + box.port);
		}
		// These statics are read while MainActivity sets up, so they must be set before the build.
		StaticDatas.userId = standIn.state.usersByPhone.get("13800000000").userId;
		StaticDatas.baseSaveUrl = Tooles.getBaseSaveUrl(app);
		StaticDatas.deviceData = device;
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets the main screen's session ask for the next reading, then waits until the condition holds. */
	private static void nextReading(java.util.function.BooleanSupplier condition) {
		// Robolectric's main looper runs delayed messages only when its clock moves, so five
		// seconds of looper time lets the session's next scheduled request run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(condition);
	}

	private static void choose(int item) {
		// Clicks an item of the list in the latest alert dialog, such as the protocol choices.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void zoneAndClockAreSetOnTheBoxAndShownFromItsReading() {
		State.Box box = standIn.state.box("A1B2C3D4E5F6");
		MainActivity main = openMain(box.mac).get();
		waitFor(() -> StaticDatas.realTimeData != null);
		main.datetimeAction(null);
		DatetimeActivity datetime = next(DatetimeActivity.class);
		assertEquals("北京", text(datetime, R.id.timezone_name));
		assertEquals("中国标准时间", text(datetime, R.id.timezone_desc));

		((View) datetime.findViewById(R.id.timezone_name).getParent().getParent()).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(datetime).getNextStartedActivityForResult();
		// The zone row starts TimezoneActivity with request code 800, and the same intent is used
		// when the result is handed back.
		assertEquals(800, pick.requestCode);
		TimezoneActivity timezones = Robolectric.buildActivity(TimezoneActivity.class, pick.intent).setup().get();
		ListView list = (ListView) timezones.findViewById(R.id.list);
		// Item 12 of the zone list is Tokyo, shown as name, offset and description.
		assertEquals("东京  GMT+09:00  日本标准时间", list.getAdapter().getItem(12));
		list.performItemClick(null, 12, 12);
		assertTrue(timezones.isFinishing());
		assertEquals(500, shadowOf(timezones).getResultCode());
		shadowOf(datetime).receiveResult(pick.intent, 500, shadowOf(timezones).getResultIntent());
		waitForToast("保存成功");
		assertEquals("Asia/Tokyo", box.timezoneId);

		((View) datetime.findViewById(R.id.time).getParent()).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// the box's clock set back
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(20);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(0);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(1);
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(3);
		((WheelView) picker.findViewById(R.id.min)).setCurrentItem(4);
		// The toast is reset because an earlier save already showed "保存成功"; without the reset the
		// wait below would pass at once.
		ShadowToast.reset();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("保存成功");

		nextReading(() -> text(datetime, R.id.time).equals("2020-01-02 03:04"));
		// The zone name and description now come from the box's reading, after Tokyo was set.
		assertEquals("东京", text(datetime, R.id.timezone_name));
		assertEquals("日本标准时间", text(datetime, R.id.timezone_desc));
	}

	@Test
	public void protocolIsSetOnAnHttpBoxThroughTheServerAndOnAUdpBoxOverUdp() {
		State.Box http = standIn.state.box("A1B2C3D4E5F6");
		ActivityController<MainActivity> session = openMain(http.mac);
		waitFor(() -> StaticDatas.realTimeData != null);
		DatetimeActivity datetime = Robolectric.buildActivity(DatetimeActivity.class).setup().get();
		assertEquals("HTTP协议", text(datetime, R.id.protocol));
		((View) datetime.findViewById(R.id.protocol).getParent()).performClick();
		// Item 2 sets protocol 3 on the HTTP box, while item 1 sets protocol 2 on the UDP box
		// below: in both cases the item index plus one.
		choose(2);
		waitForToast("设置成功,请手动重启设备！");
		assertEquals(3, http.protocol);
		assertEquals("MQTT协议", text(datetime, R.id.protocol));
		// the box keeps it: its next reading shows it
		nextReading(() -> "3".equals(StaticDatas.realTimeData.getServerProtocol()));
		assertEquals("MQTT协议", text(Robolectric.buildActivity(DatetimeActivity.class).setup().get(), R.id.protocol));
		// The first main screen is ended before the UDP box's session is opened.
		session.destroy();

		State.Box udp = standIn.state.box("0A0B0C0D0E0F");
		openMain(udp.mac);
		// realTimeData may still hold the HTTP box's reading, so the wait also requires the UDP
		// box's device id.
		waitFor(() -> StaticDatas.realTimeData != null && udp.mac.equals(StaticDatas.realTimeData.getDeviceId()));
		datetime = Robolectric.buildActivity(DatetimeActivity.class).setup().get();
		assertEquals("UDP协议", text(datetime, R.id.protocol));
		// The same success toast was shown for the HTTP box, so it is cleared first.
		ShadowToast.reset();
		try {
			((View) datetime.findViewById(R.id.protocol).getParent()).performClick();
			choose(1);
			waitForToast("设置成功,请手动重启设备！");
		} finally {
			UDPManager.getInstance().stop();
		}
		assertEquals(2, udp.protocol);
	}

	@Test
	public void autoAddressingNumbersTheSwitchesOnTheLanAndComesBackToTheSwitchSettings() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		State.Box box = standIn.state.box("A1B2C3D4E5F6");
		DeviceData found = new DeviceData();
		found.setLoginId(box.mac);
		found.setIp("127.0.0.1");
		found.setPort("" + box.port);
		// The box is found on the LAN while Wi-Fi is up, which the LAN assertion below depends on.
		StaticDatas.deviceDatas.put(box.mac, found);
		// a switch fitted with an address out of line
		State.Channel socket = box.channels.remove(4);
		socket.addr = 9;
		box.channels.put(9, socket);

		MainActivity main = openMain(box.mac).get();
		waitFor(() -> StaticDatas.realTimeData != null);
		assertEquals("LAN", StaticDatas.WanORLan);
		main.switchSettingAction(null);
		SwitchSettingActivity settings = next(SwitchSettingActivity.class);
		ListView list = (ListView) settings.findViewById(R.id.list);
		assertEquals("地址 9    插座", list.getAdapter().getItem(3));

		settings.autoAddressAction(null);
		AutoAddress1Activity step1 = next(AutoAddress1Activity.class);
		step1.refreshAction(null);
		// Refreshing asks for confirmation first; the dialog's positive button sends the refresh.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitForToast("刷新成功");

		step1.nextAction(null);
		waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
		// Step 1 opens step 2 only after the box has entered addressing mode.
		assertTrue(box.addressing);
		AutoAddress2Activity step2 = next(AutoAddress2Activity.class);
		step2.nextAction(null);
		waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
		assertFalse(box.addressing);
		// Addressing leaves the box in order at 1 to 4, the moved socket back at address 4.
		assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(box.channels.keySet().toArray()));
		assertEquals(4, socket.addr);

		Intent back = shadowOf(step2).peekNextStartedActivity();
		// Only the FLAG_ACTIVITY_CLEAR_TOP bit is checked, because other flags may be set with it.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		SwitchSettingActivity again = next(SwitchSettingActivity.class);
		ListView refreshed = (ListView) again.findViewById(R.id.list);
		// The switch settings reload, so the test waits for the new address to appear.
		waitFor(() -> "地址 4    插座".equals(refreshed.getAdapter().getItem(3)));
	}

	@Test
	public void aUdpBoxIsAddressedOverUdpAndItsRefreshAnswerIsNotTakenForTheAddressAnswer() {
		State.Box udp = standIn.state.box("0A0B0C0D0E0F");
		openMain(udp.mac);
		waitFor(() -> StaticDatas.realTimeData != null && udp.mac.equals(StaticDatas.realTimeData.getDeviceId()));
		// The UDP box is on WAN here, yet it is still addressed over UDP.
		assertEquals("WAN", StaticDatas.WanORLan);
		AutoAddress1Activity step1 = Robolectric.buildActivity(AutoAddress1Activity.class).setup().get();
		try {
			step1.refreshAction(null);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
			waitForToast("刷新成功");
			// The refresh answer must not start step 2; only the addressing answer may.
			assertNull(shadowOf(step1).peekNextStartedActivity());

			step1.nextAction(null);
			waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
		} finally {
			UDPManager.getInstance().stop();
		}
		assertTrue(udp.addressing);
		// getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
		assertEquals(AutoAddress2Activity.class.getName(), shadowOf(step1).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsRefuseAnOfflineBoxAndHttpAddressingOverWan() {
		State.Box box = standIn.state.box("A1B2C3D4E5F6");
		box.online = false;
		openMain(box.mac);
		// The session records a failure message once the offline box does not answer; the settings
		// screens are opened after that.
		waitFor(() -> StaticDatas.deviceData.getFailMessage() != null);
		DatetimeActivity datetime = Robolectric.buildActivity(DatetimeActivity.class).setup().get();
		Intent zone = new Intent();
		com.brirodex.model.TimezoneData tokyo = new com.brirodex.model.TimezoneData();
		tokyo.setTimezone_Id("Asia/Tokyo");
		zone.putExtra("timezone", tokyo);
		((View) datetime.findViewById(R.id.timezone_name).getParent().getParent()).performClick();
		// Tokyo is handed back as the picked zone, but the offline box is not changed.
		shadowOf(datetime).receiveResult(shadowOf(datetime).getNextStartedActivity(), 500, zone);
		assertEquals("您连接的电箱不在线", ShadowToast.getTextOfLatestToast());
		AutoAddress1Activity step1 = Robolectric.buildActivity(AutoAddress1Activity.class).setup().get();
		ShadowToast.reset();
		step1.nextAction(null);
		assertEquals("您连接的电箱不在线", ShadowToast.getTextOfLatestToast());
		step1.refreshAction(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// An offline box is refused before the refresh is sent.
		assertEquals("刷新失败，该设备不在线！", ShadowToast.getTextOfLatestToast());

		// online through the server: an HTTP box is addressed only on the LAN
		box.online = true;
		// Only the in-memory current box is marked online, so the check that follows is about
		// reaching it over WAN.
		StaticDatas.deviceData.setOnline(true);
		step1.nextAction(null);
		assertEquals("请在局域网内使用！", ShadowToast.getTextOfLatestToast());

		// None of the refused requests changed the box: its zone is still Asia/Shanghai and it
		// never entered addressing.
		assertEquals("Asia/Shanghai", box.timezoneId);
		assertFalse(box.addressing);
		assertNull(shadowOf(step1).peekNextStartedActivity());
	}

	@Test
	public void theGuidesOpenEachPdfAndASwipeTurnsItsPages() {
		UseElectricBoxActivity guides = Robolectric.buildActivity(UseElectricBoxActivity.class).setup().get();
		String[] pages = { "1/3", "1/3", "1/2", "1/2", "1/1" };
		for (int position = 0; position < 5; position++) {
			// Each guide row is found by its tag, "0" to "4"; the expected pages give each PDF's
			// length: 3, 3, 2, 2 and 1.
			TextView row = (TextView) guides.getWindow().getDecorView().findViewWithTag("" + position);
			row.performClick();
			S3SettingActivity guide = next(S3SettingActivity.class);
			assertEquals(row.getText().toString(), text(guide, R.id.title));
			assertEquals(pages[position], text(guide, R.id.tv_page));
		}

		Intent manual = new Intent(app, S3SettingActivity.class).putExtra("position", 0);
		S3SettingActivity guide = Robolectric.buildActivity(S3SettingActivity.class, manual).setup().get();
		View pdf = guide.findViewById(R.id.pdfview);
		// An upward swipe (from y 800 to 200) turns to the next page.
		swipe(pdf, 800, 200);
		assertEquals("2/3", text(guide, R.id.tv_page));
		swipe(pdf, 800, 200);
		// The third swipe still shows 3/3: the last page does not turn past itself.
		swipe(pdf, 800, 200);
		assertEquals("3/3", text(guide, R.id.tv_page));
		swipe(pdf, 200, 800);
		assertEquals("2/3", text(guide, R.id.tv_page));
	}

	private static void swipe(View view, float fromY, float toY) {
		// A down and an up event 100 ms apart at x 100, with no move events between them.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
