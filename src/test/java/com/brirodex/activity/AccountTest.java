package com.brirodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirodex.StandInTest;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.DeviceData;
import com.brirodex.toole.Tooles;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import server.State;

/** The account jobs: log in, register, forgotten password, profile, icon, QR code, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StandInTest {

	@Before
	public void storageAllowed() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void loginOpensMainWithTheUsersBoxes() {
		click(open(NoDeviceActivity.class, null), "登录");
		LoginActivity login = next(LoginActivity.class);
		// The seeded user; seed.txt gives this phone that password and, as asserted below, two
		// boxes.
		logIn(login, "13800000000", "123456");

		started(MainActivity.class);
		String userId = user("13800000000").userId;
		assertEquals(userId, StaticDatas.userId);
		assertEquals(userId, Tooles.readLoginData(app));
		assertEquals(2, StaticDatas.userDevices.size());
		// The login screen finishes itself once it has started the main screen.
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerWithTheCodeTheStandInSent() {
		click(open(NoDeviceActivity.class, null), "注册");
		Intent intent = started(VerCodeActivity.class);
		// The register path opens the code screen with type 1; the forgotten-password path uses
		// type 2.
		assertEquals(1, intent.getIntExtra("type", 0));
		VerCodeActivity verCode = open(VerCodeActivity.class, intent);
		type(verCode, R.id.vercode_phone, "13900000001");
		click(verCode, "下一步");

		intent = started(RegisterActivity.class);
		assertEquals("13900000001", intent.getStringExtra("phone"));
		RegisterActivity register = open(RegisterActivity.class, intent);
		type(register, R.id.code, standIn.state.codes.get("13900000001/1"));
		type(register, R.id.password1, "abc123");
		type(register, R.id.password2, "abc123");
		click(register, "注册");

		started(MainActivity.class);
		State.User user = user("13900000001");
		assertEquals("abc123", user.password);
		assertEquals(user.userId, StaticDatas.userId);
		// A successful registration leaves exactly one open session for the new user.
		assertEquals(1, user.sessions);
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, "忘记密码");
		Intent intent = started(VerCodeActivity.class);
		assertEquals(2, intent.getIntExtra("type", 0));
		VerCodeActivity verCode = open(VerCodeActivity.class, intent);
		type(verCode, R.id.vercode_phone, "13800000000");
		click(verCode, "获取验证码");
		// The code request is answered asynchronously; reading codes before this toast would find
		// no "13800000000/2" entry.
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

		type(verCode, R.id.vercode_code, standIn.state.codes.get("13800000000/2"));
		type(verCode, R.id.vercode_pwd, "newpass8");
		click(verCode, "确定");
		// The code screen finishes after the reset, and the login screen opened at the start is
		// reused for the new password.
		waitFor(verCode::isFinishing);
		assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());

		logIn(login, "13800000000", "newpass8");
		started(MainActivity.class);
		assertEquals(user("13800000000").userId, StaticDatas.userId);
	}

	@Test
	public void profileShowsAndEditsAField() {
		loggedIn();
		MainActivity main = open(MainActivity.class, null);
		click(main, "个人信息");
		PersonalActivity personal = next(PersonalActivity.class);
		// The nickname row (type 1) fills only after the server answers, so it is polled until it
		// shows the seeded name.
		waitFor(() -> "小明".equals(rowValue(personal, 1)));
		assertEquals("小明", ((TextView) main.findViewById(R.id.main_user_name)).getText().toString());

		// Row type 3 is the address, as the check against user.address after saving shows.
		row(personal, 3).performClick();
		Intent intent = started(MyActivity.class);
		assertEquals(3, intent.getIntExtra("type", 0));
		MyActivity my = open(MyActivity.class, intent);
		type(my, R.id.edit, "人民路1号");
		click(my, "确定");
		waitFor(my::isFinishing);
		assertEquals("人民路1号", user("13800000000").address);

		// No host delivers results in this test, so the editor's result intent is handed to the
		// profile screen by hand with request code 500.
		shadowOf(personal).receiveResult(intent, 500, shadowOf(my).getResultIntent());
		assertEquals("人民路1号", rowValue(personal, 3));
		File cache = new File(StaticDatas.baseSaveUrl + "/Cache/userinfo_" + StaticDatas.userId);
		// The profile is also cached in Cache/userinfo_<userId> under baseSaveUrl; that file is
		// written in the background, so it is polled.
		waitFor(() -> cache.exists() && read(cache).contains("人民路1号"));

		// The unchanged nickname sends nothing: no loading dialog, the editor stays open.
		MyActivity same = open(MyActivity.class, new Intent(app, MyActivity.class).putExtra("type", 1).putExtra("text", "小明"));
		// The dialog count before the click; an unchanged value must not add a loading dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(same, "确定");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertFalse(same.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPictureIsUploadedAndShownFromItsUrl() throws Exception {
		loggedIn();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		PersonalActivity personal = open(PersonalActivity.class, null);
		// Calling headerAction with the icon view opens the popup whose camera item starts the
		// capture intent read next.
		personal.headerAction(personal.findViewById(R.id.user_icon));
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();

		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.brirodex.activity.fileprovider", output.getAuthority());
		// The camera writes its picture to the file behind the uri.
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// Plays the camera: a 40x40 PNG is written to the SaveImages file named by the uri's last
		// segment.
		FileOutputStream out = new FileOutputStream(new File(StaticDatas.baseSaveUrl + "/SaveImages/" + output.getLastPathSegment()));
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, null);

		State.User user = user("13800000000");
		waitFor(() -> user.iconUrl.length() > 0);
		byte[] stored = standIn.state.icons.values().iterator().next();
		// 0xFF 0xD8 is the JPEG start marker, so the stored icon is a JPEG although the camera
		// file was a PNG.
		assertEquals((byte) 0xFF, stored[0]);
		assertEquals((byte) 0xD8, stored[1]);
		ImageView icon = (ImageView) personal.findViewById(R.id.user_icon);
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		// A width of 40 shows that the picture drawn is the one the camera wrote, loaded back
		// after the upload.
		assertEquals(40, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		File cache = new File(StaticDatas.baseSaveUrl + "/Cache/userinfo_" + user.userId);
		waitFor(() -> cache.exists() && read(cache).contains(user.iconUrl));

		// The main screen's header loads the cached icon URL from the stand-in.
		ImageView header = (ImageView) open(MainActivity.class, null).findViewById(R.id.main_user_icon);
		waitFor(() -> header.getDrawable() instanceof BitmapDrawable);
		assertEquals(40, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void qrCodeShowsTheUsersCode() throws Exception {
		loggedIn();
		click(open(MainActivity.class, null), "我的二维码");
		PersonalQrcodeActivity qr = next(PersonalQrcodeActivity.class);
		// NATIVE graphics mode gives the bitmap real pixels, so ZXing's reader can decode them.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		// Only the suffix is checked: the code's text ends with an underscore and the user id.
		assertTrue(text.endsWith("_" + StaticDatas.userId));
	}

	@Test
	public void logoutClosesTheScreensAndTheNextStartIsLoggedOut() {
		loggedIn();
		State.User user = user("13800000000");
		IntefaceManager.sendUserLogin(new String[]{"13800000000", "123456"}, null, app);
		waitFor(() -> user.sessions == 1);
		MainActivity main = open(MainActivity.class, null);
		PersonalActivity personal = open(PersonalActivity.class, null);
		click(personal, "退出登录");

		started(NoDeviceActivity.class);
		assertTrue(main.isFinishing());
		assertTrue(personal.isFinishing());
		assertNull(StaticDatas.userId);
		assertNull(Tooles.readLoginData(app));
		waitFor(() -> user.sessions == 0);

		// After logout the saved login data is null, so a fresh Appstart goes to the no-box
		// screen; one second of idling runs its delayed posts.
		Robolectric.buildActivity(Appstart.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		started(NoDeviceActivity.class);
	}

	@Test
	public void afterLogoutANewUserStartsWithNoBoxAndAsksForNoReading() {
		loggedIn();
		// Selects a box with its login id and password, so this main screen starts fetching
		// readings until realTimeData is set.
		StaticDatas.deviceData = new DeviceData();
		StaticDatas.deviceData.setLoginId("A1B2C3D4E5F6");
		StaticDatas.deviceData.setPasswork("123456");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> StaticDatas.realTimeData != null);
		click(open(PersonalActivity.class, null), "退出登录");
		started(NoDeviceActivity.class);
		main.destroy();

		IntefaceManager.sendIdentify(new String[]{"13900000003", "1"}, null, app);
		waitFor(() -> standIn.state.codes.containsKey("13900000003/1"));
		IntefaceManager.sendRegUser(new String[]{"13900000003", "abc123", standIn.state.codes.get("13900000003/1")}, null, app);
		waitFor(() -> user("13900000003") != null && user("13900000003").userId.equals(StaticDatas.userId));
		// The receiver is registered only now, so readings broadcast before the new user's main
		// screen are not counted.
		List<Intent> readings = broadcasts("cn.update.realtime");
		MainActivity next = open(MainActivity.class, null);
		// Six seconds of looper time plus one real second give any polling a chance to broadcast a
		// reading.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals("未选择电箱", text(next, R.id.main_device_name));
		assertTrue(readings.isEmpty());
	}

	@Test
	public void loginChecksItsFieldsAndTheNetworkAndTheServerRefusesAWrongPassword() {
		LoginActivity login = open(LoginActivity.class, null);
		// Empty fields are refused on the phone with a toast, before any network check.
		logIn(login, "", "");
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000000", "");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With the active network disconnected, the login stops at the network check; the saved
		// network is put back afterwards.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		logIn(login, "13800000000", "654321");
		assertEquals("无网络，请先连接网络！", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		logIn(login, "13800000000", "654321");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(StaticDatas.userId);
		assertFalse(login.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void registrationChecksThePasswordsAndTheServerRefusesAWrongCode() {
		VerCodeActivity verCode = open(VerCodeActivity.class, new Intent(app, VerCodeActivity.class).putExtra("type", 1));
		click(verCode, "下一步");
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());

		RegisterActivity register = open(RegisterActivity.class, new Intent(app, RegisterActivity.class).putExtra("phone", "13900000002"));
		type(register, R.id.code, "123456");
		// Refused passwords in order: five characters, one with an underscore, and one of
		// twenty-one characters.
		String[][] refused = {{"abc12", "abc12"}, {"abc_123", "abc_123"}, {"abcdefghij0123456789x", "abcdefghij0123456789x"}};
		for (String[] passwords : refused) {
			type(register, R.id.password1, passwords[0]);
			type(register, R.id.password2, passwords[1]);
			click(register, "注册");
			assertEquals("密码是要6-20位字母、数字组合！", ShadowToast.getTextOfLatestToast());
		}
		type(register, R.id.password1, "abc123");
		type(register, R.id.password2, "abc124");
		click(register, "注册");
		assertEquals("确认密码错误！", ShadowToast.getTextOfLatestToast());

		// No code was sent to this phone, so the server refuses the registration.
		type(register, R.id.password2, "abc123");
		click(register, "注册");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(user("13900000002"));
		assertFalse(register.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// opened without a phone number
		RegisterActivity noPhone = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
		type(noPhone, R.id.code, "123456");
		type(noPhone, R.id.password1, "abc123");
		type(noPhone, R.id.password2, "abc123");
		click(noPhone, "注册");
		// Without a phone extra, the screen refuses the registration locally with a toast.
		assertEquals("手机号码不正确！", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers

	private void loggedIn() {
		// Sets the session the way a login would: the seeded user's id, the save directory the
		// cache paths are built from, and the saved login data.
		StaticDatas.userId = user("13800000000").userId;
		StaticDatas.baseSaveUrl = Tooles.getBaseSaveUrl(app);
		Tooles.saveLoginData(StaticDatas.userId, app);
	}

	private State.User user(String phone) {
		return standIn.state.usersByPhone.get(phone);
	}

	private void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.userlogin_ph, phone);
		type(login, R.id.userlogin_pwd, password);
		click(login, "登录");
	}

	/** The profile row of the type (1-4), found by its tag. */
	private static View row(PersonalActivity personal, int type) {
		// Idling first lets the list's adapter create its rows; each row is tagged with its type
		// as an Integer.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) personal.findViewById(R.id.list)).findViewWithTag(type);
	}

	private static String rowValue(PersonalActivity personal, int type) {
		View row = row(personal, type);
		// Null while the row is not shown yet, so waitFor can keep polling until it appears.
		return row == null ? null : ((TextView) row.findViewById(R.id.cell_value)).getText().toString();
	}

	private static String read(File file) {
		try {
			// The checked exception is wrapped because read is called inside waitFor's
			// BooleanSupplier lambdas.
			return Tooles.readCacheFile(file.getPath());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
