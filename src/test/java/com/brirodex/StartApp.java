package com.brirodex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirodex.activity.Appstart;
import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.toole.Tooles;
import com.brirodex.view.WheelView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandIn;

/**
 * Starts the app: Robolectric is its host, on a 1080x1920 xxhdpi display. Run only by the README's
 * start command (not by mvn test). It starts the stand-ins, launches Appstart, runs what it posts,
 * starts each screen and service the app asks for and keeps the screens' lifecycle as a phone does
 * (the one under a new screen is paused and stopped; a finished one is destroyed and the one under
 * it resumed), answers for the camera and the gallery, and prints each screen reached while writing
 * its PNG to target/screens/. Properties: app.user (a seeded phone to start logged in as), app.tap
 * (comma-separated steps, one after the other: TEXT taps the view showing it, TEXT#N the Nth; @ID
 * taps the view with that id, @ID#N the Nth; ID=TEXT types into the field, ID=$SMS the code the
 * stand-in last sent; @ID+N / @ID-N drags a wheel N items or a pager or PDF N pages; BACK presses
 * the back key), app.seconds (how long each step runs), app.wifi (true: the phone is on Wi-Fi),
 * app.scan (the text of a QR code the camera shows the scanner).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

	private static final Pattern TYPE = Pattern.compile("(\\w+)=(.*)");
	private static final Pattern BY_ID = Pattern.compile("@(\\w+)(?:#(\\d+))?([+-]\\d+)?");
	private static final Pattern NTH = Pattern.compile("(.+)#(\\d+)");

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Activity> screens = new ArrayList<Activity>();
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();
	private final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();
	private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();
	private final List<Service> services = new ArrayList<Service>();
	private final Map<String, String> codesSeen = new HashMap<String, String>();
	private StandIn standIn;
	private String sms = "";
	private int toasts;
	private int shot;
	private Activity shown;

	@Test
	public void start() throws Exception {
		standIn = new StandIn();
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
			// this run's screens only
			File[] old = new File("target/screens").listFiles();
			for (int i = 0; old != null && i < old.length; i++) {
				old[i].delete();
			}

			launch(new Intent(app, Appstart.class));
			run(step);
			for (String text : System.getProperty("app.tap", "").split(",")) {
				if (!text.isEmpty()) {
					step(text);
					run(step);
					if (screens.isEmpty()) {
						System.out.println("the app is closed");
						break;
					}
					// the screen after the step, also when it is the same screen
					shown = null;
					show(top());
				}
			}
		} finally {
			for (Service service : services) {
				service.stopSelf();
			}
			standIn.stop();
		}
	}

	private Activity top() {
		return screens.get(screens.size() - 1);
	}

	/** Runs the app for a while, hosting what it starts and finishes; then prints the toast it showed and notes the SMS sent. */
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
				Activity caller = screens.isEmpty() ? null : top();
				if (started.intent.getComponent() == null) {
					answerOutside(caller, started.intent, started.requestCode);
					continue;
				}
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
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		synchronized (standIn.state) {
			for (Map.Entry<String, String> code : standIn.state.codes.entrySet()) {
				if (!code.getValue().equals(codesSeen.put(code.getKey(), code.getValue()))) {
					sms = code.getValue();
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

	/** The phone's camera and gallery answer with a small picture; other apps are not here. */
	private void answerOutside(Activity caller, Intent intent, int requestCode) throws Exception {
		String action = intent.getAction();
		Bitmap picture = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(0x43, 0xA0, 0x47));
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
			// the file behind the app's FileProvider uri (res/xml/file_paths.xml: SaveImages/)
			Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			OutputStream out = new FileOutputStream(new File(StaticDatas.baseSaveUrl + "/SaveImages/", uri.getLastPathSegment()));
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			System.out.println("camera takes a picture");
			shadowOf(caller).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
		} else if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)) {
			File file = new File(app.getCacheDir(), "gallery.png");
			FileOutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("gallery picks a picture");
			shadowOf(caller).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		} else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(action)) {
			String[] permissions = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
			System.out.println("the user allows " + Arrays.toString(permissions));
			shadowOf(app).grantPermissions(permissions);
			int[] granted = new int[permissions.length];
			caller.onRequestPermissionsResult(requestCode, permissions, granted);
		} else {
			System.out.println("outside the app: " + action);
		}
	}

	/** Starts the screen on top: the one under it is paused and stopped (CLEAR_TOP first finishes the screens from the one asked for up). */
	@SuppressWarnings("unchecked")
	private Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			boolean above = false;
			for (Activity screen : screens) {
				above |= screen.getClass() == type;
				if (above) {
					screen.finish();
				}
			}
		}
		ActivityController<?> below = screens.isEmpty() ? null : controllers.get(top());
		if (below != null) {
			below.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		if (below != null) {
			below.stop();
		}
		Activity activity = controller.get();
		controllers.put(activity, controller);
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

	/** A finished screen: its result goes to its caller, it is destroyed and the one now on top resumed. */
	private void finish(Activity screen) throws Exception {
		boolean wasTop = screen == top();
		screens.remove(screen);
		Activity caller = callers.remove(screen);
		Integer requestCode = requestCodes.remove(screen);
		ActivityController<?> controller = controllers.remove(screen);
		if (wasTop) {
			controller.pause();
		}
		if (caller != null && !caller.isFinishing()) {
			shadowOf(caller).callOnActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		}
		if (wasTop && !screens.isEmpty()) {
			controllers.get(top()).restart().resume();
		}
		if (wasTop) {
			controller.stop();
		}
		controller.destroy();
		if (!screens.isEmpty()) {
			show(top());
		}
	}

	/** One step of app.tap. */
	private void step(String text) throws Exception {
		if (text.equals("BACK")) {
			System.out.println("back key");
			PopupWindow popup = popup();
			Dialog dialog = dialog();
			if (popup != null) {
				popup.dismiss();
			} else if (dialog != null) {
				dialog.onBackPressed();
			} else {
				top().onBackPressed();
			}
			return;
		}
		Matcher typed = TYPE.matcher(text);
		if (typed.matches()) {
			String value = typed.group(2).equals("$SMS") ? sms : typed.group(2);
			System.out.println("type: " + typed.group(1) + " = " + value);
			((TextView) find(typed.group(1), 1, id(typed.group(1)))).setText(value);
			return;
		}
		Matcher byId = BY_ID.matcher(text);
		if (byId.matches()) {
			View view = find(text, byId.group(2) == null ? 1 : Integer.parseInt(byId.group(2)), id(byId.group(1)));
			if (byId.group(3) != null) {
				System.out.println("drag: " + text);
				drag(view, Integer.parseInt(byId.group(3)));
			} else {
				System.out.println("tap: " + text);
				tap(view);
			}
			return;
		}
		Matcher nth = NTH.matcher(text);
		String label = nth.matches() ? nth.group(1) : text;
		System.out.println("tap: " + text);
		tap(find(text, nth.matches() ? Integer.parseInt(nth.group(2)) : 1,
				view -> view instanceof TextView && label.contentEquals(((TextView) view).getText())));
	}

	/** The dialog the top screen shows last, if any. */
	private Dialog dialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && onTop(dialogs.get(i).getContext())) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** The popup window the top screen shows, if any. */
	private PopupWindow popup() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		return popup != null && popup.isShowing() && onTop(popup.getContentView().getContext()) ? popup : null;
	}

	private boolean onTop(Context context) {
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context == top();
	}

	private Predicate<View> id(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		return view -> id != 0 && view.getId() == id;
	}

	/**
	 * The Nth shown view that matches, clickable ones first, on the popup window or dialog showing
	 * (the first of them that has one), else on the top screen.
	 */
	private View find(String step, int n, Predicate<View> matches) {
		List<View> roots = new ArrayList<View>();
		if (popup() != null) {
			roots.add(popup().getContentView());
		}
		if (dialog() != null) {
			roots.add(dialog().getWindow().getDecorView());
		}
		roots.add(top().getWindow().getDecorView());
		for (View root : roots) {
			List<View> found = new ArrayList<View>();
			collect(root, matches, found);
			found.sort((a, b) -> Boolean.compare(!a.isClickable(), !b.isClickable()));
			if (found.size() >= n) {
				return found.get(n - 1);
			}
		}
		throw new IllegalStateException("no view for \"" + step + "\" on " + top().getClass().getSimpleName());
	}

	private static void collect(View view, Predicate<View> matches, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (matches.test(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), matches, found);
			}
		}
	}

	/** As a touch does: a view that takes no clicks passes the tap to the row holding it; a list row without a click listener of its own is the list's item click. */
	private static void tap(View view) {
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (!view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
	}

	/** Drags by touch: a wheel up (+) or down (-) by N items; anything else (a pager, a PDF) a page a step, forward (+) or back (-). */
	private static void drag(View view, int n) {
		if (view instanceof WheelView) {
			swipe(view, 0, -n * ((WheelView) view).TEXT_SIZE * 2);
			return;
		}
		boolean vertical = view.getClass().getSimpleName().equals("PDFView");
		for (int i = 0; i < Math.abs(n); i++) {
			float length = -Math.signum(n) * 0.6f * (vertical ? view.getHeight() : view.getWidth());
			swipe(view, vertical ? 0 : length, vertical ? length : 0);
		}
	}

	/** A finger down in the view's middle, moved by dx, dy in 10 steps over 200 ms, then lifted. */
	private static void swipe(View view, float dx, float dy) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Prints the screen's name and writes its PNG, with the dialog or popup window it shows on top. */
	private void show(Activity activity) throws Exception {
		if (!screens.contains(activity)) {
			screens.add(activity);
		}
		if (activity == shown) {
			return;
		}
		shown = activity;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		int width = 1080;
		int height = 1920;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(activity.getWindow().getDecorView(), canvas, width, height, false);
		Dialog dialog = dialog();
		if (dialog != null) {
			canvas.drawColor(0x66000000);
			draw(dialog.getWindow().getDecorView(), canvas, width, height, true);
		}
		PopupWindow popup = popup();
		if (popup != null) {
			draw(popup.getContentView().getRootView(), canvas, width, height, true);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		String name = activity.getClass().getSimpleName();
		File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + name + (dialog != null ? " (with a dialog)" : "") + " -> " + file);
	}

	/** Draws the window's views where the window is placed (a dialog's, a popup's by their gravity), laid out first if it never was. */
	private static void draw(View root, Canvas canvas, int width, int height, boolean window) {
		ViewGroup.LayoutParams params = window ? root.getLayoutParams() : null;
		if (root.getWidth() == 0) {
			root.measure(spec(width, params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.width),
					spec(height, params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.height));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		Rect place = new Rect(0, 0, root.getWidth(), root.getHeight());
		if (params instanceof WindowManager.LayoutParams) {
			WindowManager.LayoutParams at = (WindowManager.LayoutParams) params;
			Gravity.apply(at.gravity == 0 ? Gravity.CENTER : at.gravity, place.width(), place.height(),
					new Rect(0, 0, width, height), at.x, at.y, place);
		}
		canvas.save();
		canvas.translate(place.left, place.top);
		root.draw(canvas);
		canvas.restore();
	}

	private static int spec(int screen, int size) {
		if (size >= 0) {
			return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
		}
		return View.MeasureSpec.makeMeasureSpec(screen, size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
	}
}
