/*
 * Checks start-up through Robolectric. The Appstart splash routes to NoDeviceActivity when no user
 * is stored, or else merges the server's boxes with the local database rows and opens
 * MainActivity. It opens nothing when back is pressed during the splash. A last test covers
 * GesturesPasswordActivity, which compares tapped dots with the pattern in shared preferences and
 * reports its outcome through the result intent's "state" extra.
 */
package com.brirodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.brirodex.StandInTest;
import com.brirodex.common.StaticDatas;
import com.brirodex.db.DatabaseOpeation;
import com.brirodex.toole.Tooles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: splash, gesture password, logged-out and main screens. */
@RunWith(RobolectricTestRunner.class)
public class AppstartTest extends StandInTest {

	/**
	 * Robolectric queues started intents; each call takes the next one and returns null when none
	 * is left.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void withoutStoredUserTheSplashOpensNoDeviceActivity() {
		// Saving null leaves no stored user, so the splash takes the no-device path.
		Tooles.saveLoginData(null, app);
		Activity splash = Robolectric.buildActivity(Appstart.class).setup().get();
		// One second covers the splash delay before it starts the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(NoDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// back pressed during the splash: nothing opens after it
		ActivityController<Appstart> closed = Robolectric.buildActivity(Appstart.class).setup();
		// Back is pressed and the activity is destroyed within the delay, so after the same second
		// nothing has started.
		closed.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		closed.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(nextStarted());
	}

	@Test
	public void withStoredUserTheSplashMergesServerAndLocalBoxesAndOpensMain() {
		Tooles.saveLoginData(standIn.state.usersByPhone.get("13800000000").userId, app);
		StaticDatas.userId = Tooles.readLoginData(app);
		StaticDatas.baseSaveUrl = Tooles.getBaseSaveUrl(app);
		DatabaseOpeation helper = new DatabaseOpeation(app);
		// Writes a local box that only the database knows, so the merged list has to include it
		// next to the server's boxes.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userId", StaticDatas.userId);
		values.put("deviceId", "CCDDEEFF0011");
		values.put("passWork", "111111");
		values.put("name", "本机电箱");
		db.insert("Devices", null, values);
		helper.close();

		Robolectric.buildActivity(Appstart.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent[] main = new Intent[1];
		// A one-element array lets the lambda keep the intent. Each poll consumes one started
		// intent until the MainActivity one appears.
		waitFor(() -> (main[0] = nextStarted()) != null && main[0].getComponent().getClassName().endsWith("MainActivity"));

		// Three boxes in all: the local row comes first, then the server's boxes, with the user's
		// "家" second.
		assertEquals(3, StaticDatas.userDevices.size());
		assertEquals("CCDDEEFF0011", StaticDatas.userDevices.get(0).getLoginId());
		assertEquals("家", StaticDatas.userDevices.get(1).getName());
		// The current box is the first one of the merged list, and it is logged in.
		assertEquals("CCDDEEFF0011", StaticDatas.deviceData.getLoginId());
		assertTrue(StaticDatas.deviceData.isLogin());
	}

	@Test
	public void gesturePasswordRefusesAWrongGestureAndPassesTheRightOne() {
		// Stores the pattern "1235" as the gesture password in the "appPassWord" preferences.
		app.getSharedPreferences("appPassWord", Activity.MODE_PRIVATE).edit().putString("app_password", "1235").apply();
		ActivityController<GesturesPasswordActivity> controller = Robolectric.buildActivity(GesturesPasswordActivity.class,
				new Intent(app, GesturesPasswordActivity.class).putExtra("type", 1)).setup();
		GesturesPasswordActivity activity = controller.get();
		ViewGroup dots = (ViewGroup) activity.findViewById(R.id.gesture_dots);

		// "123" differs from the stored "1235", so confirming leaves the screen open.
		tap(activity, dots, "1", "2", "3");
		activity.confirmAction(null);
		assertFalse(activity.isFinishing());

		tap(activity, dots, "1", "2", "3", "5");
		activity.confirmAction(null);
		assertTrue(activity.isFinishing());
		// The right pattern finishes the screen with result code 500 and state 1.
		assertEquals(500, shadowOf(activity).getResultCode());
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("state", 0));

		// Opened without the "type" extra, back returns state 2.
		GesturesPasswordActivity back = Robolectric.buildActivity(GesturesPasswordActivity.class).setup().get();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadowOf(back).getResultIntent().getIntExtra("state", 0));
	}

	/**
	 * Taps the dots in the given order, finding each by its tag, so the tags trace the pattern.
	 */
	private static void tap(GesturesPasswordActivity activity, ViewGroup dots, String... tags) {
		for (String tag : tags) {
			activity.dotAction(dots.findViewWithTag(tag));
		}
	}
}
