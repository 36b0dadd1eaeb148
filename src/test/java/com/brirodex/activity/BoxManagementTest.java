/*
 * Robolectric tests that drive the box-management screens against the server data in
 * standIn.state, which each test seeds, changes and then inspects. Before each test the logged-in
 * user and base URL go into the static StaticDatas fields that every activity reads. Tests open
 * ElectricBoxActivity, wait for its loading cover to go, and then work its rows, buttons and text
 * fields. Results from child screens are handed back explicitly with receiveResult. Helpers
 * register LAN discovery entries in StaticDatas.deviceDatas, build NV21 camera frames holding a QR
 * code for CaptureActivity, and read the list's row texts.
 */
package com.brirodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirodex.StandInTest;
import com.brirodex.common.StaticDatas;
import com.brirodex.common.UDPManager;
import com.brirodex.model.DeviceData;
import com.brirodex.toole.Tooles;
import com.brirodex.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import server.State;

/** Box management: the box list (search, connect), adding (by hand, scanned, another user's QR), edit and delete, the box's password and Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class BoxManagementTest extends StandInTest {

	/**
	 * The seeded user the tests log in as; its links map is where adds, renames, password changes
	 * and deletes are checked.
	 */
	private State.User me;

	@Before
	public void loggedIn() {
		// StaticDatas is static and shared by all activities, so it is reset here; isAddBox starts
		// false so a later true can only come from the add under test.
		me = standIn.state.usersByPhone.get("13800000000");
		StaticDatas.userId = me.userId;
		StaticDatas.baseSaveUrl = Tooles.getBaseSaveUrl(app);
		StaticDatas.isAddBox = false;
	}

	@Test
	public void listSearchesAndATapConnectsOverWanOrLan() {
		ElectricBoxActivity boxes = openBoxes();
		// The two seeded boxes, in the order the list shows them.
		assertEquals(Arrays.asList("家", "仓库"), names(boxes));

		type(boxes, R.id.ed_search, "仓");
		// The search filters on the name, and only "仓库" contains "仓".
		assertEquals(Arrays.asList("仓库"), names(boxes));
		row(boxes, 0, R.id.elebox_item).performClick();
		// The tapped box connects only later, so the test waits until a current box exists.
		waitFor(() -> StaticDatas.deviceData != null);
		assertEquals("0A0B0C0D0E0F", StaticDatas.deviceData.getLoginId());
		assertTrue(StaticDatas.deviceData.isOnline());
		// The box has no discovery entry and the phone is not on Wi-Fi, so it is reached over WAN,
		// and its row gains the "(在线)" suffix.
		assertEquals("WAN", StaticDatas.WanORLan);
		assertEquals("0A0B0C0D0E0F(在线)", text(row(boxes, 0, R.id.elebox_text)));

		// On Wi-Fi a box discovery found on the LAN is logged in to straight.
		type(boxes, R.id.ed_search, "");
		// With the search cleared, row 0 is "家", which is now found on the LAN as an HTTP box.
		discovered("A1B2C3D4E5F6", false);
		row(boxes, 0, R.id.elebox_item).performClick();
		waitFor(() -> "A1B2C3D4E5F6".equals(StaticDatas.deviceData.getLoginId()));
		assertEquals("LAN", StaticDatas.WanORLan);
		assertEquals("A1B2C3D4E5F6(在线)", text(row(boxes, 0, R.id.elebox_text)));
		// Only the current box is marked online, so the earlier box's row loses its suffix.
		assertEquals("0A0B0C0D0E0F", text(row(boxes, 1, R.id.elebox_text)));
	}

	@Test
	public void aBoxAddedByHandIsLinkedAndListed() {
		// A box that exists with this id and password but is not yet linked to the user, so the
		// add screen has something to link.
		standIn.state.addBox("112233445566", "654321", false);
		ElectricBoxActivity boxes = openBoxes();
		click(boxes, "添加");
		Intent intent = started(AddEleBoxActivity.class);
		// Type 1 marks an add by hand; the scan test expects type 2 for the same screen.
		assertEquals(1, intent.getIntExtra("type", 0));
		AddEleBoxActivity add = open(AddEleBoxActivity.class, intent);
		type(add, R.id.addbox_id, "112233445566");
		type(add, R.id.addbox_pwd, "654321");
		type(add, R.id.addbox_name, "车库");
		type(add, R.id.addbox_city, "杭州");
		click(add, "确定");
		waitFor(add::isFinishing);

		// The add screen finishes with 500, but the list reloads only once receiveResult hands
		// that code back; the new box is then third.
		assertEquals(500, shadowOf(add).getResultCode());
		assertTrue(StaticDatas.isAddBox);
		assertEquals("杭州", me.links.get("112233445566").city);
		shadowOf(boxes).receiveResult(intent, 500, null);
		waitFor(() -> names(boxes).size() == 3);
		assertEquals("车库", names(boxes).get(2));
	}

	@Test
	public void aScannedBoxCodeOpensTheAddScreenWithItsId() throws Exception {
		standIn.state.addBox("112233445566", "654321", false);
		ElectricBoxActivity boxes = openBoxes();
		// A 300x300 QR code of the box id is drawn into a preview frame; the scanner returns it
		// with result 600.
		Intent code = scan(boxes, frame(new QRCodeWriter().encode("112233445566", BarcodeFormat.QR_CODE, 300, 300)));
		shadowOf(boxes).receiveResult(new Intent(app, CaptureActivity.class), 600, code);

		Intent intent = started(AddEleBoxActivity.class);
		assertEquals(2, intent.getIntExtra("type", 0));
		AddEleBoxActivity add = open(AddEleBoxActivity.class, intent);
		// The scanned id is already in the id field, so only the password and name are typed, and
		// the city is left empty.
		assertEquals("112233445566", text(add.findViewById(R.id.addbox_id)));
		type(add, R.id.addbox_pwd, "654321");
		type(add, R.id.addbox_name, "车库");
		click(add, "确定");
		waitFor(add::isFinishing);
		assertEquals(500, shadowOf(add).getResultCode());
		assertEquals("车库", me.links.get("112233445566").name);
	}

	/**
	 * Native graphics gives the QR bitmap real pixels, which frame(Bitmap) reads.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anotherUsersQrCodeListsTheirBoxesAndAddsThePickedOne() throws Exception {
		State.User other = standIn.state.addUser("13900000000", "123456");
		standIn.state.addBox("112233445566", "654321", false);
		standIn.state.link(other, "A1B2C3D4E5F6", "123456", "老家", "北京");
		standIn.state.link(other, "112233445566", "654321", "车库", "北京");
		// The other user's phone shows their QR code.
		StaticDatas.userId = other.userId;
		Bitmap qr = ((BitmapDrawable) ((ImageView) open(PersonalQrcodeActivity.class, null)
				.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
		StaticDatas.userId = me.userId;

		ElectricBoxActivity boxes = openBoxes();
		shadowOf(boxes).receiveResult(new Intent(app, CaptureActivity.class), 600, scan(boxes, frame(qr)));
		// A user's code, not a box id, leads to AddEleBox2Activity, which lists that user's boxes.
		AddEleBox2Activity add = next(AddEleBox2Activity.class);
		ListView list = (ListView) add.findViewById(R.id.addbox2_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Each row shows the name and id on two lines; row 1 is the other user's "车库".
		assertEquals("车库\n112233445566", text(list.getAdapter().getView(1, null, list).findViewById(R.id.text)));
		list.performItemClick(null, 1, 1);
		click(add, "添加");
		waitFor(add::isFinishing);

		assertEquals(500, shadowOf(add).getResultCode());
		assertTrue(StaticDatas.isAddBox);
		// The picked box is linked with the other user's password for it.
		assertEquals("654321", me.links.get("112233445566").password);
		// A box already linked to this user keeps its own name, "家", not the other user's "老家".
		assertEquals("家", me.links.get("A1B2C3D4E5F6").name);
	}

	@Test
	public void editRenamesABoxAndDeletingTheCurrentBoxClearsIt() {
		// The main screen is built first so its device label can be checked after the current box
		// is deleted.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ElectricBoxActivity boxes = openBoxes();
		// Row 0 of the whole list is "家", which becomes the current box.
		row(boxes, 0, R.id.elebox_item).performClick();
		waitFor(() -> StaticDatas.deviceData != null);

		// Edited from a search: the list is whole again after the reload.
		type(boxes, R.id.ed_search, "仓");
		// Under the filter "仓", row 0 is the "仓库" box, so that is the one edited.
		row(boxes, 0, R.id.elebox_edit).performClick();
		Intent intent = started(EditEleBoxActivity.class);
		EditEleBoxActivity edit = open(EditEleBoxActivity.class, intent);
		type(edit, R.id.editbox_name, "车库");
		click(edit, "保存");
		waitFor(edit::isFinishing);
		assertEquals("车库", me.links.get("0A0B0C0D0E0F").name);
		// The edit screen's result intent is handed back; the reload clears the search and lists
		// both boxes again.
		shadowOf(boxes).receiveResult(intent, 500, shadowOf(edit).getResultIntent());
		waitFor(() -> names(boxes).equals(Arrays.asList("家", "车库")));
		assertEquals("", text(boxes.findViewById(R.id.ed_search)));
		// userDevices is never filtered by the search and holds both boxes.
		assertEquals(2, StaticDatas.userDevices.size());

		// Row 0 is "家", the current box, which is now deleted.
		row(boxes, 0, R.id.elebox_edit).performClick();
		intent = started(EditEleBoxActivity.class);
		edit = open(EditEleBoxActivity.class, intent);
		click(edit, "删除电箱");
		waitFor(edit::isFinishing);
		assertFalse(me.links.containsKey("A1B2C3D4E5F6"));
		shadowOf(boxes).receiveResult(intent, 500, shadowOf(edit).getResultIntent());
		waitFor(() -> names(boxes).size() == 1);
		// Deleting the current box sets deviceData to null, and the main screen shows "未选择电箱".
		assertNull(StaticDatas.deviceData);
		assertEquals("未选择电箱", text(main.findViewById(R.id.main_device_name)));
	}

	@Test
	public void theCurrentBoxsPasswordIsChanged() {
		ElectricBoxActivity boxes = openBoxes();
		row(boxes, 0, R.id.elebox_item).performClick();
		waitFor(() -> StaticDatas.deviceData != null);
		click(boxes, "修改密码");
		ChangePasswordActivity change = next(ChangePasswordActivity.class);
		type(change, R.id.changepwd_old, "123456");
		type(change, R.id.changepwd_new, "654321");
		type(change, R.id.changepwd_confirm, "654321");
		click(change, "确定");
		waitFor(change::isFinishing);

		// The new password must reach all three places: the box, the user's link and the in-memory
		// current box.
		assertEquals("654321", standIn.state.box("A1B2C3D4E5F6").password);
		assertEquals("654321", me.links.get("A1B2C3D4E5F6").password);
		assertEquals("654321", StaticDatas.deviceData.getPasswork());
	}

	@Test
	public void aLanBoxsWifiListLeadsToTheNetworkChange() {
		// An extra network the box has seen makes the LAN box's Wi-Fi list two long, as
		// changeNetwork expects for row 0.
		standIn.state.box("A1B2C3D4E5F6").seen.add("office");
		discovered("A1B2C3D4E5F6", false);
		changeNetwork(0, "new-net");
		assertEquals("new-net", standIn.state.box("A1B2C3D4E5F6").ssid);
		assertEquals("abcdefgh", standIn.state.box("A1B2C3D4E5F6").wifiPassword);
	}

	@Test
	public void aUdpBoxsNetworkIsChangedOverUdp() {
		// Row 1 is the "仓库" box, found here as a UDP box.
		discovered("0A0B0C0D0E0F", true);
		try {
			changeNetwork(1, "new-net");
		} finally {
			// The UDPManager singleton is stopped even when the change fails, so it carries
			// nothing into later tests.
			UDPManager.getInstance().stop();
		}
		assertEquals("new-net", standIn.state.box("0A0B0C0D0E0F").ssid);
		// After the change the current box is no longer marked as UDP.
		assertFalse(StaticDatas.deviceData.isUDP());
	}

	@Test
	public void searchWithoutMatchAndRefusedSsids() {
		ElectricBoxActivity boxes = openBoxes();
		type(boxes, R.id.ed_search, "xyz");
		// No name contains "xyz", so the list is empty while userDevices keeps both boxes.
		assertEquals(0, names(boxes).size());
		assertEquals(2, StaticDatas.userDevices.size());

		DeviceData udp = new DeviceData();
		udp.setLoginId("0A0B0C0D0E0F");
		udp.setIp("127.0.0.1");
		udp.setUDP(true);
		udp.setOnline(true);
		// An online UDP current box gets NetworkActivity past its online check, so the SSID checks
		// are reached.
		StaticDatas.deviceData = udp;
		NetworkActivity network = open(NetworkActivity.class, null);
		type(network, R.id.network_newpwd, "abcdefgh");
		// Pairs of the SSID typed and the expected toast prefix: an empty SSID, then a non-ASCII
		// one and a 20-character ASCII one, both of which are refused with the "SSID最多" message.
		for (String[] ssid : new String[][] { { "", "请输入新SSID！" }, { "我的网络", "SSID最多" }, { "abcdefghij0123456789", "SSID最多" } }) {
			type(network, R.id.network_newssid, ssid[0]);
			click(network, "保存");
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(ssid[1]));
		}
		// A refused SSID starts no screen and leaves the box's SSID as seeded.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("home-wifi", standIn.state.box("0A0B0C0D0E0F").ssid);

		// no current box
		StaticDatas.deviceData = null;
		// A valid SSID is still refused when there is no current box.
		type(network, R.id.network_newssid, "new-net");
		click(network, "保存");
		assertEquals("您连接的电箱不在线！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTappedBoxNoOneReachesIsNotOnTheLanForTheUdpBoxBeforeIt() {
		ElectricBoxActivity boxes = openBoxes();
		DeviceData udp = new DeviceData();
		udp.setLoginId("0A0B0C0D0E0F");
		udp.setUDP(true);
		// A UDP box is current when the tapped row's connection fails.
		StaticDatas.deviceData = udp;
		boxes._deviceData = StaticDatas.userDevices.get(0);
		// the server could not be reached either (4 over WAN)
		ReflectionHelpers.<Handler>getField(boxes, "handler").sendEmptyMessage(4);
		shadowOf(Looper.getMainLooper()).idle();
		// After the failure, the tapped row's box in _deviceData replaces the UDP box as the
		// current one.
		assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
		assertEquals("A1B2C3D4E5F6", StaticDatas.deviceData.getLoginId());
	}

	// ---- helpers

	/** Connects the box of the row (as discovery found it), then its Wi-Fi list leads to the change. */
	private void changeNetwork(int row, String ssid) {
		ElectricBoxActivity boxes = openBoxes();
		// Works for both rows only after discovered() has registered that row's box; the test
		// waits until it is connected and online.
		row(boxes, row, R.id.elebox_item).performClick();
		waitFor(() -> StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline());
		click(boxes, "网络设置");
		WifisActivity wifis = next(WifisActivity.class);
		// The Wi-Fi screen fills in the current network later, so the test waits for "home-wifi".
		waitFor(() -> "home-wifi".equals(text(wifis.findViewById(R.id.wifis_current))));
		ListView list = (ListView) wifis.findViewById(R.id.wifis_list);
		// Row 0's LAN box lists its extra network "office" as well; the UDP box in row 1 lists
		// only one.
		assertEquals(row == 0 ? 2 : 1, list.getAdapter().getCount());

		click(wifis, "修改网络");
		NetworkActivity network = next(NetworkActivity.class);
		assertEquals("home-wifi", text(network.findViewById(R.id.network_oldssid)));
		type(network, R.id.network_newssid, ssid);
		type(network, R.id.network_newpwd, "abcdefgh");
		click(network, "保存");
		// Saving goes back to the box list with FLAG_ACTIVITY_CLEAR_TOP as its only flag, and
		// resets the connection mode to WAN.
		Intent back = started(ElectricBoxActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		assertEquals("WAN", StaticDatas.WanORLan);
	}

	/** The phone is on Wi-Fi and discovery found the box on the LAN. */
	private void discovered(String mac, boolean udp) {
		// A connected Wi-Fi network makes the app treat the phone as being on the LAN.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		DeviceData found = new DeviceData();
		found.setLoginId(mac);
		found.setIp("127.0.0.1");
		// The port is stored as a string, taken from the seeded box so the app reaches it on
		// localhost.
		found.setPort("" + standIn.state.box(mac).port);
		found.setUDP(udp);
		found.setSsID("home-wifi");
		StaticDatas.deviceDatas.put(mac, found);
	}

	private ElectricBoxActivity openBoxes() {
		ElectricBoxActivity boxes = open(ElectricBoxActivity.class, null);
		// The loading cover is hidden once the list has loaded, so tests may read the rows after
		// this.
		waitFor(() -> boxes.findViewById(R.id.loadingbg).getVisibility() == View.GONE);
		return boxes;
	}

	/** Scans from the box list: the camera's preview shows the frame; the scanner's result. */
	private Intent scan(ElectricBoxActivity boxes, byte[] frame) {
		// With the camera permission granted, the capture screen opens the camera instead of
		// asking for it.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		click(boxes, "扫一扫");
		CaptureActivity capture = next(CaptureActivity.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
		// Robolectric's fake holder does not create the surface by itself, so each callback is
		// told directly, which lets the capture screen start its preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// A blank 640x480 NV21 frame holds no code and must leave the scanner open.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(600, shadowOf(capture).getResultCode());
		return shadowOf(capture).getResultIntent();
	}

	/** A 640x480 NV21 preview frame showing the code (dark modules) in its middle. */
	private static byte[] frame(BitMatrix code) {
		// NV21 for 640x480 is a 307200-byte Y plane followed by 153600 bytes of interleaved
		// chroma, so the buffer is 460800 bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		// The Y plane is white and the chroma is 128, which is neutral grey, so only the dark
		// modules stand out.
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// The offsets 170 and 90 centre a 300x300 code: (640 - 300) / 2 = 170 and (480
					// - 300) / 2 = 90.
					frame[(y + 90) * 640 + x + 170] = 0;
				}
			}
		}
		return frame;
	}

	/** The bitmap's dark pixels, three times as large. */
	private static byte[] frame(Bitmap bitmap) {
		// Each bitmap pixel becomes a 3x3 block of the matrix, so a 100-pixel bitmap gives a
		// 300-module code.
		BitMatrix code = new BitMatrix(bitmap.getWidth() * 3, bitmap.getHeight() * 3);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Only the low byte of the ARGB pixel, the blue channel, is compared; below 128
				// counts as dark.
				if ((bitmap.getPixel(x / 3, y / 3) & 0xFF) < 128) {
					code.set(x, y);
				}
			}
		}
		return frame(code);
	}

	private static java.util.List<String> names(ElectricBoxActivity boxes) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		// Reads as many rows as the activity's electricDevices list holds, so after a search only
		// the matching rows are read.
		for (int i = 0; i < boxes.electricDevices.size(); i++) {
			names.add(text(row(boxes, i, R.id.elebox_name)));
		}
		return names;
	}

	private static View row(ElectricBoxActivity boxes, int position, int id) {
		return row((ListView) boxes.findViewById(R.id.elebox_list), position, id);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
