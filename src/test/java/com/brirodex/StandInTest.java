package com.brirodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandIn;

/** Base of the tests that talk to the stand-in server and boxes (stubs/server), seeded from seed.txt. */
public abstract class StandInTest {

	protected final Application app = RuntimeEnvironment.getApplication();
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

	/** The broadcasts of the action sent from now on. */
	protected List<Intent> broadcasts(String action) {
		List<Intent> received = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(action));
		return received;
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

	/** Creates, starts and resumes the screen. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen started (waiting for it), which must be of this type. */
	protected Intent started(Class<?> type) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Opens the next started screen, which must be of the type. */
	protected <T extends Activity> T next(Class<T> type) {
		return open(type, started(type));
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Clicks the first clickable view showing the text. */
	protected static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		view.performClick();
	}

	protected static View find(View view, String text) {
		if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view with the id in the list's (or grid's) item at the position, as its adapter makes it. */
	protected static View row(AbsListView list, int position, int id) {
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	/** The shown channel cell of the grid for the channel's infoId. */
	protected static View cell(Activity activity, int grid, String infoId) {
		GridView cells = (GridView) activity.findViewById(grid);
		for (int i = 0; i < cells.getChildCount(); i++) {
			View item = cells.getChildAt(i).findViewById(R.id.limitcell_item);
			if (infoId.equals(((ChannelData) item.getTag()).getInfoId())) {
				return item;
			}
		}
		throw new AssertionError("no cell for channel " + infoId);
	}
}
