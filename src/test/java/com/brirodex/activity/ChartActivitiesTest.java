/*
 * Robolectric tests of the chart screens, which draw readings recorded on channel 2 of a seeded
 * box and on the buildings of the user's community. Before each test the framework clock is set to
 * the wall clock, the user and current box are set, the community account statics are cleared, and
 * all seeded hourly history is emptied, so only the readings a test records appear. Helpers build
 * timestamps, read axis labels and chart data, some through reflection on private fields, and
 * drive the date picker, idling the looper so the reload it posts runs.
 */
package com.brirodex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirodex.StandInTest;
import com.brirodex.adapter.AccountVoltagePagerAdapter;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.DeviceData;
import com.brirodex.toole.Tooles;
import com.brirodex.view.HistoryChartView;
import com.brirodex.view.HistoryXView;
import com.brirodex.view.HistoryYView;
import com.brirodex.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import server.State;

/** The charts: a channel's voltage, the power chart, the community voltage pages, and their axes. */
@RunWith(RobolectricTestRunner.class)
public class ChartActivitiesTest extends StandInTest {

	private final Calendar today = Calendar.getInstance();
	private final int now = today.get(Calendar.HOUR_OF_DAY);
	/** An hour of today other than this one, which the stand-in records itself. */
	private final int past = now == 0 ? 1 : 0;
	/**
	 * Channel 2 of the box, the channel the intents name with "channel" "2".
	 */
	private State.Channel light;

	@Before
	public void useBox() {
		// The framework's clock (android.text.format.Time, which the community screen reads) at the wall clock's time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		StaticDatas.userId = standIn.state.usersByPhone.get("13800000000").userId;
		StaticDatas.deviceData = new DeviceData();
		StaticDatas.deviceData.setLoginId("A1B2C3D4E5F6");
		// Cleared so the community screen has to log the account in again.
		StaticDatas.accountData = null;
		StaticDatas.accountClient = null;
		light = standIn.state.box("A1B2C3D4E5F6").channels.get(2);
		// each test records the readings it checks: none of the seeded history
		for (State.Channel channel : standIn.state.box("A1B2C3D4E5F6").channels.values()) {
			channel.readings.hours.clear();
		}
		for (State.Building building : standIn.state.community(standIn.state.usersByPhone.get("13800000000")).buildings.values()) {
			building.readings.hours.clear();
		}
	}

	private static long at(Calendar day, int dayOfMonth, int hour) {
		// Only the day and hour are set on the clone; the month and year come from the calendar
		// passed in. For example, at(today, 5, 12) is 12:30 on the 5th of this month.
		Calendar time = (Calendar) day.clone();
		time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		time.set(Calendar.HOUR_OF_DAY, hour);
		// Minute 30 puts the reading inside its hour.
		time.set(Calendar.MINUTE, 30);
		return time.getTimeInMillis();
	}

	/** The y labels of a voltage_chart block, lowest first. */
	private static String[] yLabels(View block) {
		LinearLayout axis = (LinearLayout) block.findViewById(R.id.chart_y_labels);
		String[] labels = new String[axis.getChildCount()];
		for (int i = 0; i < labels.length; i++) {
			// The axis lists its labels top-down, so they are reversed to put the lowest first.
			labels[labels.length - 1 - i] = ((TextView) axis.getChildAt(i)).getText().toString();
		}
		return labels;
	}

	private static View chartIn(View block) {
		return ((ViewGroup) block.findViewById(R.id.chart_holder)).getChildAt(0);
	}

	private static String[] steps(int from, int to) {
		// For example, steps(180, 260) gives five labels, (260 - 180) / 20 + 1 of them: 180, 200,
		// 220, 240 and 260.
		String[] labels = new String[(to - from) / 20 + 1];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = "" + (from + 20 * i);
		}
		return labels;
	}

	/** Confirms the date picker the activity shows, turning its year and month wheels by the steps first. */
	private static void pickDate(PowerChartActivity activity, int years, int months) {
		activity.selectTimeAction(activity.findViewById(R.id.date_button));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WheelView year = (WheelView) dialog.findViewById(R.id.year);
		WheelView month = (WheelView) dialog.findViewById(R.id.month);
		// Stepping back from the first month of a year also takes one step off the year wheel.
		if (month.getCurrentItem() + months < 0) {
			years--;
		}
		year.setCurrentItem(year.getCurrentItem() + years);
		month.setCurrentItem(month.getCurrentItem() + months);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirmed date posts a reload, which the idle runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void voltageChartDrawsTheChannelsHoursOfToday() {
		// Readings land every six hours (0, 6, 12 and 18), so the array must reach hour 18, or the
		// current hour if later.
		String[] expected = new String[Math.max(now, 18) + 1];
		for (int hour = 0; hour < 24; hour += 6) {
			if (hour != now) {
				// The value rises by half a volt an hour: hour 6 gives 218, and hour 18 gives 224.
				light.readings.record(at(today, today.get(Calendar.DAY_OF_MONTH), hour), 215 + hour / 2, 0.1);
				expected[hour] = (215 + hour / 2) + ".0";
			}
		}
		// The current hour holds 222.0, recorded by the server itself, not by the loop.
		expected[now] = "222.0";

		VoltageChartActivity activity = Robolectric.buildActivity(VoltageChartActivity.class,
				new Intent(app, VoltageChartActivity.class).putExtra("channel", "2").putExtra("name", "照明")).setup().get();
		waitFor(() -> activity.findViewById(R.id.loadingbg).getVisibility() == View.GONE);

		assertEquals("照明电压趋势", text(activity, R.id.title));
		View block = activity.findViewById(R.id.voltage_chart);
		// Data is a private field of the drawn chart, reached by reflection.
		assertArrayEquals(expected, (String[]) ReflectionHelpers.getField(chartIn(block), "Data"));
		assertArrayEquals(steps(180, 260), yLabels(block));
	}

	@Test
	public void powerChartFillsHoursAndDaysAndAsksForThePickedMonth() {
		light.readings.record(at(today, today.get(Calendar.DAY_OF_MONTH), past), 222, 1.25);
		Calendar lastMonth = (Calendar) today.clone();
		lastMonth.set(Calendar.DAY_OF_MONTH, 1);
		lastMonth.add(Calendar.MONTH, -1);
		light.readings.record(at(lastMonth, 3, 12), 222, 2.5);
		light.readings.record(at(lastMonth, 10, 12), 222, 4);

		PowerChartActivity activity = Robolectric.buildActivity(PowerChartActivity.class,
				new Intent(app, PowerChartActivity.class).putExtra("channel", "2").putExtra("name", "照明")).setup().get();
		View loading = activity.findViewById(R.id.loadingbg);
		HistoryChartView chart = (HistoryChartView) activity.findViewById(R.id.chart);
		HistoryXView xAxis = (HistoryXView) activity.findViewById(R.id.chart_x);
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals("照明用电趋势", text(activity, R.id.title));
		// The hour view keeps one slot per hour, and this hour holds the 1.25 recorded.
		assertEquals("1.25", chart.Data1[past]);
		assertEquals(24, xAxis.XLabel.length);
		labelsFillTheirColumns(xAxis);

		// Button 2 switches to days of the month, and the date button then shows the month as
		// yyyy-MM.
		activity.buttonAction(activity.findViewById(R.id.button2));
		waitFor(() -> loading.getVisibility() == View.GONE);
		String month = new SimpleDateFormat("yyyy-MM").format(today.getTime());
		assertEquals(month, text(activity, R.id.date_button));
		int day = today.get(Calendar.DAY_OF_MONTH);
		double recorded = light.readings.of(month).get(day)[1];
		// The day's total includes the 1.25 recorded, plus anything the server adds for the
		// current hour, so it is compared at least.
		assertTrue(recorded >= 1.25);
		assertEquals(recorded, Double.parseDouble(chart.Data1[day - 1]), 0.001);
		labelsFillTheirColumns(xAxis);

		pickDate(activity, 0, -1);
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(new SimpleDateFormat("yyyy-MM").format(lastMonth.getTime()), text(activity, R.id.date_button));
		assertEquals("2.5", chart.Data1[2]);
		assertEquals("4.0", chart.Data1[9]);
		// Last month has readings on days 3 and 10, so the data ends at index 9 while the axis
		// still labels every day of the month.
		assertEquals(10, chart.Data1.length);
		assertEquals(lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH), xAxis.XLabel.length);
		assertEquals("无", text(activity, R.id.number));
	}

	@Test
	public void aPowerChartWithoutReadingsOrAnswerShowsTheEmptyAxis() throws Exception {
		PowerChartActivity activity = Robolectric.buildActivity(PowerChartActivity.class,
				new Intent(app, PowerChartActivity.class).putExtra("isTotal", true)).setup().get();
		View loading = activity.findViewById(R.id.loadingbg);
		HistoryChartView chart = (HistoryChartView) activity.findViewById(R.id.chart);
		View yAxis = activity.findViewById(R.id.chart_y);
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals("用电趋势", text(activity, R.id.title));

		// A day the box has no readings of: the axis 0 to 6 in steps of 1, the value "无".
		pickDate(activity, -1, 0);
		waitFor(() -> loading.getVisibility() == View.GONE);
		// A month a year back has no readings: an empty data array, the default 0 to 6 axis and
		// the number 6.
		assertEquals(0, chart.Data1.length);
		assertArrayEquals(new String[] { "0", "1", "2", "3", "4", "5", "6" }, (String[]) ReflectionHelpers.getField(yAxis, "YLabel"));
		assertEquals(6, chart.number);
		assertEquals(chart.getHeight(), yAxis.getHeight());
		assertEquals("无", text(activity, R.id.number));
		assertEquals(View.GONE, activity.findViewById(R.id.unit).getVisibility());

		// No answer at all: the same empty chart, and the loading cover goes.
		standIn.http.stop(0);
		activity.buttonAction(activity.findViewById(R.id.button2));
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertNull(chart.Data1);
		assertArrayEquals(new String[] { "0", "1", "2", "3", "4", "5", "6" }, (String[]) ReflectionHelpers.getField(yAxis, "YLabel"));
		assertEquals("无", text(activity, R.id.number));

		// an axis laid out too low for whole steps is still drawn
		HistoryYView low = new HistoryYView(app);
		low.setInfo(new String[] { "0", "1", "2", "3", "4", "5", "6" });
		low.layout(0, 0, 80, 70);
		// It is drawn on a daemon thread and joined for up to five seconds, so a draw that never
		// returned could not hang the run.
		Thread draw = new Thread(() -> low.draw(new Canvas(Bitmap.createBitmap(80, 70, Bitmap.Config.ARGB_8888))));
		draw.setDaemon(true);
		draw.start();
		draw.join(5000);
		assertFalse(draw.isAlive());
	}

	/** Each hour or day label is as wide as its column of the chart, once the screen has laid them out. */
	private static void labelsFillTheirColumns(HistoryXView xAxis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Integer division: a 720-pixel axis with 24 labels gives each column 30 pixels.
		assertEquals(xAxis.getWidth() / xAxis.XLabel.length, xAxis.getChildAt(0).getWidth());
	}

	/** Taps 电压 on the main screen and opens the screen it starts once the community account is in. */
	private AccountVoltageActivity openCommunityVoltage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, "电压");
		AccountVoltageActivity activity = next(AccountVoltageActivity.class);
		AccountVoltagePagerAdapter pages = ReflectionHelpers.getField(activity, "pagerAdapter");
		// voltage2_loadBgView is checked for null first, because the second page's view does not
		// exist until the adapter builds it.
		waitFor(() -> pages.voltage2_loadBgView != null && pages.voltage1_loadBgView.getVisibility() == View.GONE
				&& pages.voltage2_loadBgView.getVisibility() == View.GONE);
		return activity;
	}

	private static AccountVoltagePagerAdapter pages(AccountVoltageActivity activity) {
		return ReflectionHelpers.getField(activity, "pagerAdapter");
	}

	private static View page(View loading) {
		// Each page is the parent of its loading cover, which is how the tests reach a page's
		// chart.
		return (View) loading.getParent();
	}

	@Test
	public void communityVoltageLogsTheAccountInAndFillsBothPages() {
		State.Building first = standIn.state.community(standIn.state.usersByPhone.get("13800000000")).buildings.get("1栋");
		int day = today.get(Calendar.DAY_OF_MONTH);
		int otherDay = day == 1 ? 2 : 1;
		first.readings.record(at(today, day, past), 231, 0);
		// One reading earlier today and one at noon on another day, both for the first building.
		first.readings.record(at(today, otherDay, 12), 215, 0);

		AccountVoltageActivity activity = openCommunityVoltage();
		assertEquals(Arrays.asList("1栋", "2栋", "3栋"), StaticDatas.accountData.getDatas());
		AccountVoltagePagerAdapter pages = pages(activity);
		String[] hours = ReflectionHelpers.getField(chartIn(page(pages.voltage1_loadBgView)), "Data");
		assertEquals("231.0", hours[past]);
		// The current hour's 222.0 is recorded by the server, not by this test.
		assertEquals("222.0", hours[now]);
		assertEquals("1栋", pages.buildView.getText().toString());
		assertEquals((today.get(Calendar.MONTH) + 1) + "月", pages.monthView.getText().toString());
		HistoryChartView days = (HistoryChartView) chartIn(page(pages.voltage2_loadBgView));
		assertEquals("215.0", days.Data1[otherDay - 1]);
		// Today's day value 225.5 is the mean of 231 and 220, as the next test's 265 and 220 give
		// 242.5.
		assertEquals("225.5", days.Data1[day - 1]);

		// Another building: the days page asks for its readings.
		activity.selectBuildAction(pages.buildView);
		// The building list opens in a popup window; item 1 is "2栋".
		ListView options = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		options.performItemClick(null, 1, 1);
		waitFor(() -> pages.voltage2_loadBgView.getVisibility() == View.GONE);
		assertEquals("2栋", pages.buildView.getText().toString());
		days = (HistoryChartView) chartIn(page(pages.voltage2_loadBgView));
		assertEquals("222.0", days.Data1[day - 1]);
		// The second building has no reading on the other day, so that day is past the end of the
		// array or null.
		assertTrue(days.Data1.length < otherDay || days.Data1[otherDay - 1] == null);
	}

	@Test
	public void communityVoltageAxesTakeTwentyVoltStepsOfAtLeast120Volts() {
		State.Building first = standIn.state.community(standIn.state.usersByPhone.get("13800000000")).buildings.get("1栋");
		int day = today.get(Calendar.DAY_OF_MONTH);
		first.readings.record(at(today, day, past), 265, 0);
		// A 100-volt reading on another day lowers the days page's minimum below the hours page's.
		first.readings.record(at(today, day == 1 ? 2 : 1, 12), 100, 0);

		AccountVoltageActivity activity = openCommunityVoltage();
		AccountVoltagePagerAdapter pages = pages(activity);
		// Hours 222 to 265: 220 to 280 is widened evenly to 120 volts, 190 to 310, then shifted onto 20s.
		assertArrayEquals(steps(180, 300), yLabels(page(pages.voltage1_loadBgView)));
		// Days 100 to 242.5 (today's mean of 265 and 220): already wider than 120 volts, 100 to 260.
		assertArrayEquals(steps(100, 260), yLabels(page(pages.voltage2_loadBgView)));

		// Last year's month has no readings: the default 160 to 260, rounded up to 280.
		activity.selectYearAction(pages.yearView);
		ListView options = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		options.performItemClick(null, 0, 0);
		waitFor(() -> pages.voltage2_loadBgView.getVisibility() == View.GONE);
		assertEquals("" + (today.get(Calendar.YEAR) - 1), pages.yearView.getText().toString());
		assertArrayEquals(steps(160, 280), yLabels(page(pages.voltage2_loadBgView)));
	}
}
