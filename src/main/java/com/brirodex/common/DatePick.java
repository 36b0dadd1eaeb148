package com.brirodex.common;

import android.view.View;

import com.brirodex.activity.R;
import com.brirodex.adapter.NumericWheelAdapter;
import com.brirodex.toole.Tooles;
import com.brirodex.view.WheelView;

/**
 * A date picker on the timepicker layout's wheels: type 1 picks a day ("yyyy-MM-dd"), type 2 a
 * month ("yyyy-MM").
 */
public class DatePick {

	private static final int START_YEAR = 2000;
	private static final int END_YEAR = 2100;

	/** The screen height in pixels, which sets the wheels' text size; set before initDateTimePicker. */
	public int screenheight;

	private final View view;
	private final int selectType;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;

	public DatePick(View view, int selectType) {
		this.view = view;
		this.selectType = selectType;
	}

	/** Shows the date; month is zero-based, as Calendar.MONTH. */
	public void initDateTimePicker(int year, int month, int day) {
		int textSize = screenheight / 100 * 3;
		wv_year = WheelMain.wheel(view, R.id.year, new NumericWheelAdapter(START_YEAR, END_YEAR), year - START_YEAR, textSize);
		wv_month = WheelMain.wheel(view, R.id.month, new NumericWheelAdapter(1, 12, "%02d"), month, textSize);
		wv_day = WheelMain.wheel(view, R.id.day, new NumericWheelAdapter(1, 31, "%02d"), day - 1, textSize);
		if (selectType != 1) {
			wv_day.setVisibility(View.GONE);
		}
		view.findViewById(R.id.hour).setVisibility(View.GONE);
		view.findViewById(R.id.min).setVisibility(View.GONE);
	}


	/** The picked date; a day past the month's end becomes its last day (31 in February gives 28 or 29). */
	public String getTime() {
		int year = START_YEAR + wv_year.getCurrentItem();
		int month = wv_month.getCurrentItem() + 1;
		if (selectType != 1) {
			return String.format("%04d-%02d", year, month);
		}
		int day = Math.min(wv_day.getCurrentItem() + 1, Tooles.getMaxDayByYearMonth(year, month));
		return String.format("%04d-%02d-%02d", year, month, day);
	}
}
