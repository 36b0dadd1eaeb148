package com.brirodex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brirodex.activity.Appstart;
import com.brirodex.activity.R;
import com.brirodex.toole.Tooles;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandIn;

/**
 * Starts the app: Robolectric is its host. Run only by the README's start command (not by mvn
 * test). It starts the stand-ins, launches Appstart, runs what it posts, starts each screen and
 * service the app asks for, and prints each screen reached while writing its PNG to
 * target/screens/. Properties: app.user (a seeded phone to start logged in as), app.tap (texts of
 * views to tap, one after the other, comma-separated; BACK presses the back key), app.seconds (how long each step runs),
 * app.wifi (true: the phone is on Wi-Fi), app.scan (the text of a QR code the camera shows the scanner).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Activity> screens = new ArrayList<Activity>();
	private final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();
	private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();
	private final List<Service> services = new ArrayList<Service>();
	private int shot;
	private Activity shown;

	@Test
	public void start() throws Exception {
		StandIn standIn = new StandIn();
		standIn.state.seed("stubs/server/seed.txt");
		standIn.start();
		try {
			String phone = System.getProperty("app.user", "");
			Tooles.saveLoginData(phone.isEmpty() ? null : standIn.state.usersByPhone.get(phone).userId, app);
			// The app's clock (android.text.format.Time, SystemClock) reads the real time.
			SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
			// The user allows the camera (scanner, profile picture).
			shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
			// app.wifi=true: the phone is on the boxes' Wi-Fi (LAN login, the box's network settings).
			if (Boolean.getBoolean("app.wifi")) {
				shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
						ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
								NetworkInfo.State.CONNECTED));
			}
			long step = Long.parseLong(System.getProperty("app.seconds", "4")) * 1000;

			show(Robolectric.buildActivity(Appstart.class).setup().get());
			run(step);
			for (String text : System.getProperty("app.tap", "").split(",")) {
				if (!text.isEmpty()) {
					tap(text);
					run(step);
					// the screen after the tap, also when it is the same screen
					shown = null;
					show(screens.get(screens.size() - 1));
				}
			}
		} finally {
			for (Service service : services) {
				service.stopSelf();
			}
			standIn.stop();
		}
	}

	/** Runs the app for a while, hosting what it starts and finishes. */
	private void run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				startService(service);
			}
			// Every start (plain ones with request code -1) comes through this queue; the caller of a
			// start for a result is the top screen.
			ShadowActivity.IntentForResult started;
			while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
				shadowOf(app).getNextStartedActivity();
				if (started.intent.getComponent() == null) {
					System.out.println("outside the app: " + started.intent.getAction());
					continue;
				}
				Activity caller = screens.isEmpty() ? null : screens.get(screens.size() - 1);
				Activity child = launch(started.intent);
				if (started.requestCode >= 0 && caller != null) {
					callers.put(child, caller);
					requestCodes.put(child, started.requestCode);
				}
			}
			for (Activity screen : new ArrayList<Activity>(screens)) {
				if (screen.isFinishing()) {
					finish(screen);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		for (Service running : services) {
			if (running.getClass() == type) {
				return;
			}
		}
		services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
	}

	@SuppressWarnings("unchecked")
	private Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		show(activity);
		String scan = System.getProperty("app.scan", "");
		if (activity.getClass().getSimpleName().equals("CaptureActivity") && !scan.isEmpty()) {
			showCode(activity, scan);
		}
		return activity;
	}

	/** The camera shows the scanner a QR code of the text, in a 640x480 NV21 preview frame. */
	private static void showCode(Activity capture, String text) throws Exception {
		SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.capture_preview)).getHolder();
		for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) capture.findViewById(R.id.capture_preview))
				.getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (code.get(x, y)) {
					frame[(y + 90) * 640 + x + 170] = 0;
				}
			}
		}
		System.out.println("camera shows: " + text);
		shadowOf((Camera) ReflectionHelpers.getField(capture, "camera")).invokePreviewCallback(frame);
	}

	private void finish(Activity screen) throws Exception {
		screens.remove(screen);
		Activity caller = callers.remove(screen);
		Integer requestCode = requestCodes.remove(screen);
		if (caller != null && !caller.isFinishing()) {
			shadowOf(caller).callOnActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		}
		if (!screens.isEmpty()) {
			show(screens.get(screens.size() - 1));
		}
	}

	/** Taps the first view on the top screen showing the text. */
	private void tap(String text) throws Exception {
		Activity top = screens.get(screens.size() - 1);
		if (text.equals("BACK")) {
			System.out.println("back key");
			top.onBackPressed();
			return;
		}
		// a dialog the screen shows (a picker, a question) is on top of it
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
		if (view == null) {
			view = find(top.getWindow().getDecorView(), text);
		}
		if (view == null) {
			throw new IllegalStateException("no view shows \"" + text + "\" on " + top.getClass().getSimpleName());
		}
		System.out.println("tap: " + text);
		// as a touch does, a tap on a view that takes no clicks goes to the row holding it (a list's item)
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Prints the screen's name and writes its PNG. */
	private void show(Activity activity) throws Exception {
		if (!screens.contains(activity)) {
			screens.add(activity);
		}
		if (activity == shown) {
			return;
		}
		shown = activity;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		View root = activity.getWindow().getDecorView();
		int width = 1080;
		int height = 1920;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		String name = activity.getClass().getSimpleName();
		File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + name + " -> " + file);
	}
}
