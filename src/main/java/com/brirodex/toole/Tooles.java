package com.brirodex.toole;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirodex.activity.R;
import com.brirodex.application.SysApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Helpers used across the app: cache files, login data, network state, dates, number checks,
 * the loading dialog, permissions and channel icons.
 */
public class Tooles {

	private static final String LOGIN_PREFS = "loginData";
	private static final String PUSH_PREFS = "pushData";
	private static final String CAMERA_PREFS = "cameraData";

	/** Switch states asked for by a switch command and not yet seen in a reading, by channel addr. */
	private static final HashMap<String, String> channelStates = new HashMap<String, String>();

	// ---------------------------------------------------------------- files

	/** The app's save folder: the external files folder when there is one, else the files folder. */
	public static String getBaseSaveUrl(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	public static AssetManager getAssetsManger(Context context) {
		return context.getAssets();
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String readFilebyFilePath(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** The text of a cache file. */
	public static String readCacheFile(String path) throws IOException {
		return readFilebyFilePath(new FileInputStream(path));
	}

	/** Writes a cache file, creating its folder. */
	public static void saveCacheFile(String path, String content) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write((content == null ? "" : content).getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- login and push

	/** The stored user id, or null. */
	public static String readLoginData(Context context) {
		return context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE).getString("userId", null);
	}

	/** Stores the user id; null clears it. */
	public static void saveLoginData(String userId, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE).edit();
		if (userId == null) {
			editor.remove("userId");
		} else {
			editor.putString("userId", userId);
		}
		editor.apply();
	}

	/**
	 * Push registration: type 0 binds the account (a box's login id), type 1 unbinds. No push
	 * service is named, so the bound account is recorded and logged.
	 */
	public static void registerXGPush(String account, int type) {
		String bound = type == 0 && account != null ? account : "";
		L.i("push account===>" + bound);
		SysApplication app = SysApplication.getInstance();
		if (app != null) {
			app.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE).edit().putString("account", bound).apply();
		}
	}

	/** The camera type chosen in the camera list, the 1-based row as text, or "". */
	public static String getCameraType(Context context) {
		return context.getSharedPreferences(CAMERA_PREFS, Context.MODE_PRIVATE).getString("type", "");
	}

	// ---------------------------------------------------------------- network and system

	/** 0 no network, 1 mobile, 2 Wi-Fi. */
	@SuppressWarnings("deprecation")
	public static int checkNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	/** The SSID of the phone's Wi-Fi, or "". */
	@SuppressWarnings("deprecation")
	public static String getWifiName(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
			return "";
		}
		return ssid.replace("\"", "");
	}

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isValidIP(String ip) {
		if (ip == null) {
			return false;
		}
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/** True when the permissions are granted; otherwise asks for them and returns false. */
	private static boolean checkPermissions(Activity activity, String... permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return true;
		}
		activity.requestPermissions(missing.toArray(new String[0]), 100);
		return false;
	}

	/** Storage permissions; from Android 10 the app's own folders need none. */
	public static boolean setPermission(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return true;
		}
		return checkPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static boolean setCAMERAPermission(Activity activity) {
		return checkPermissions(activity, Manifest.permission.CAMERA);
	}

	public static void setWindowStatusBarColor(Activity activity, int colorId) {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(activity.getResources().getColor(colorId));
	}

	/** A modal dialog with a spinner and the given text. */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(40, 40, 40, 40);
		layout.setBackgroundColor(Color.DKGRAY);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setText(msg);
		layout.addView(text);
		Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	// ---------------------------------------------------------------- numbers and text

	/** A decimal number, e.g. "12", "-3", "12.5". */
	public static boolean isNumber(String text) {
		return text != null && text.matches("-?\\d+(\\.\\d+)?");
	}

	public static boolean isInteger(String text) {
		return text != null && text.matches("-?\\d+");
	}

	public static boolean isDouble(String text) {
		return text != null && text.matches("-?\\d+\\.\\d+");
	}

	/** A JSON array's text, e.g. ["2019-05-01","2019-05-02"], as its items. */
	public static List<String> StringReplace(String text) {
		return StringReplace1(text.replace("[", "").replace("]", "").replace("\"", ""));
	}

	/** Comma-joined items, e.g. "3,4,7,", as a list without empty items. */
	public static List<String> StringReplace1(String text) {
		List<String> list = new ArrayList<String>();
		for (String item : text.split(",")) {
			if (item.trim().length() > 0) {
				list.add(item.trim());
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- channels

	/** Records the state a switch command asked of a channel, "true" on or "false" off. */
	public static void setChannelState(String addr, boolean on) {
		synchronized (channelStates) {
			channelStates.put(addr, "" + on);
		}
	}

	/** The state asked of a channel since the last reading, or "" (each state is read once). */
	public static String channelState(String addr) {
		synchronized (channelStates) {
			String state = channelStates.remove(addr);
			return state == null ? "" : state;
		}
	}

	/** The icon of a channel by its name. */
	public static int getChannelIcon(String name) {
		if (name == null) {
			return R.drawable.channel_icon_other;
		}
		if (name.contains("总")) {
			return R.drawable.channel_icon_total;
		}
		if (name.contains("灯") || name.contains("照明")) {
			return R.drawable.channel_icon_light;
		}
		if (name.contains("空调")) {
			return R.drawable.channel_icon_aircon;
		}
		if (name.contains("插座")) {
			return R.drawable.channel_icon_socket;
		}
		return R.drawable.channel_icon_other;
	}

	// ---------------------------------------------------------------- dates

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static Date parse(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Milliseconds of a "yyyy-MM-dd HH:mm" time, as text ("0" when it does not parse). */
	public static String getTimeStamp(String time) {
		return stamp("yyyy-MM-dd HH:mm", time);
	}

	/** Milliseconds of a "yyyy-MM-dd" day. */
	public static String getTimeStamp1(String time) {
		return stamp("yyyy-MM-dd", time);
	}

	/** Milliseconds of a "yyyy-MM" month. */
	public static String getTimeStamp3(String time) {
		return stamp("yyyy-MM", time);
	}

	/** Milliseconds of a "yyyy" year. */
	public static String getTimeStamp4(String time) {
		return stamp("yyyy", time);
	}

	private static String stamp(String pattern, String time) {
		Date date = parse(pattern, time);
		return date == null ? "0" : "" + date.getTime();
	}

	/** A time in seconds as "yyyy-MM-dd HH:mm". */
	public static String getToTimeDate(int seconds) {
		return format("yyyy-MM-dd HH:mm", new Date(seconds * 1000L));
	}

	/** A time in seconds as "HH:mm" (a repeating timer). */
	public static String getToTimeDate2(int seconds) {
		return format("HH:mm", new Date(seconds * 1000L));
	}

	/** The day n days ago, "yyyy-MM-dd". */
	public static String getOldDate(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return format("yyyy-MM-dd", calendar.getTime());
	}

	/** The day n days after a "yyyy-MM-dd" day. */
	public static String getOldDate1(String date, int days) {
		Date day = parse("yyyy-MM-dd", date);
		Calendar calendar = Calendar.getInstance();
		if (day != null) {
			calendar.setTime(day);
		}
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return format("yyyy-MM-dd", calendar.getTime());
	}

	/** Whole days from a "yyyy-MM-dd" day to today (0 for today or a bad date). */
	public static int getdaysInterval(String date) {
		Date day = parse("yyyy-MM-dd", date);
		Date today = parse("yyyy-MM-dd", getdayTime());
		if (day == null || today == null) {
			return 0;
		}
		return (int) Math.round((today.getTime() - day.getTime()) / 86400000.0);
	}

	public static String getdayTime() {
		return format("yyyy-MM-dd", new Date());
	}

	public static String getMonthTime() {
		return format("yyyy-MM", new Date());
	}

	public static String getYearTime() {
		return format("yyyy", new Date());
	}

	public static int getMaxDayByYearMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** A chart label for a "yyyy-MM-dd" day: its day of the month and weekday, e.g. "5号周三". */
	public static String getWeekWith(String date) {
		Date day = parse("yyyy-MM-dd", date);
		if (day == null) {
			return date;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		return calendar.get(Calendar.DAY_OF_MONTH) + "号" + weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
