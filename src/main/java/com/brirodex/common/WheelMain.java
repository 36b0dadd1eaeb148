package com.brirodex.common;

import android.view.View;

import com.brirodex.activity.R;
import com.brirodex.adapter.NumericWheelAdapter;
import com.brirodex.toole.Tooles;
import com.brirodex.view.WheelView;

/**
 * A time picker on the timepicker layout's wheels: with the date it picks "yyyy-MM-dd HH:mm"
 * (the box's clock), without it "HH:mm" (a time of day).
 */
public class WheelMain {

	private static final int START_YEAR = 2000;
	private static final int END_YEAR = 2100;

	/** The screen height in pixels, which sets the wheels' text size; set before initDateTimePicker. */
	public int screenheight;

	private final View view;
	private final boolean hasDate;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hour;
	private WheelView wv_min;

	public WheelMain(View view, boolean hasDate) {
		this.view = view;
		this.hasDate = hasDate;
	}

	/** Shows the time; month is zero-based, as Calendar.MONTH. */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		int textSize = screenheight / 100 * 3;
		wv_year = wheel(view, R.id.year, new NumericWheelAdapter(START_YEAR, END_YEAR), year - START_YEAR, textSize);
		wv_month = wheel(view, R.id.month, new NumericWheelAdapter(1, 12, "%02d"), month, textSize);
		wv_day = wheel(view, R.id.day, new NumericWheelAdapter(1, 31, "%02d"), day - 1, textSize);
		wv_hour = wheel(view, R.id.hour, new NumericWheelAdapter(0, 23, "%02d"), hour, textSize);
		wv_min = wheel(view, R.id.min, new NumericWheelAdapter(0, 59, "%02d"), minute, textSize);
		if (!hasDate) {
			wv_year.setVisibility(View.GONE);
			wv_month.setVisibility(View.GONE);
			wv_day.setVisibility(View.GONE);
		}
	}

	/** Sets up one wheel of the timepicker layout (also DatePick's). */
	static WheelView wheel(View view, int id, NumericWheelAdapter adapter, int item, int textSize) {
		WheelView wheel = (WheelView) view.findViewById(id);
		wheel.TEXT_SIZE = textSize;
		wheel.setAdapter(adapter);
		wheel.setCyclic(id != R.id.year);
		wheel.setCurrentItem(item);
		return wheel;
	}

	/** The picked time; a day past the month's end becomes its last day. */
	public String getTime() {
		String time = String.format("%02d:%02d", wv_hour.getCurrentItem(), wv_min.getCurrentItem());
		if (!hasDate) {
			return time;
		}
		int year = START_YEAR + wv_year.getCurrentItem();
		int month = wv_month.getCurrentItem() + 1;
		int day = Math.min(wv_day.getCurrentItem() + 1, Tooles.getMaxDayByYearMonth(year, month));
		return String.format("%04d-%02d-%02d ", year, month, day) + time;
	}
}
