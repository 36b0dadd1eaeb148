package com.brirodex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirodex.activity.AccountVoltageActivity;
import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.toole.Tooles;
import com.brirodex.view.HistoryChartView;
import com.brirodex.view.Voltage1ChartView;

/**
 * The community voltage pages: 1, today's voltage by hour; 2, a building's voltage by day of a
 * month, with the building, year and month selectors. Data that comes before its page is built
 * is drawn when the page is built.
 */
public class AccountVoltagePagerAdapter extends PagerAdapter {

	public View voltage1_loadBgView;
	public View voltage2_loadBgView;
	public TextView buildView;
	public TextView yearView;
	public TextView monthView;

	private final AccountVoltageActivity activity;
	private View page1;
	private View page2;
	private String[][] hours;
	private String[][] days;

	public AccountVoltagePagerAdapter(AccountVoltageActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View page;
		if (position == 0) {
			page = page1 = inflater.inflate(R.layout.voltage_page1, container, false);
			voltage1_loadBgView = page.findViewById(R.id.voltage1_loadingbg);
			if (hours != null) {
				setVoltage1Data(hours[0], hours[1]);
			}
		} else {
			page = page2 = inflater.inflate(R.layout.voltage_page2, container, false);
			voltage2_loadBgView = page.findViewById(R.id.voltage2_loadingbg);
			buildView = (TextView) page.findViewById(R.id.voltage2_build);
			yearView = (TextView) page.findViewById(R.id.voltage2_year);
			monthView = (TextView) page.findViewById(R.id.voltage2_month);
			// The first building and this month in GMT+8, as the activity asks before the page exists.
			Time time = new Time("GMT+8");
			time.setToNow();
			buildView.setText(StaticDatas.accountData.getDatas().size() > 0 ? StaticDatas.accountData.getDatas().get(0) : "");
			yearView.setText(time.year + "");
			monthView.setText((time.month + 1) + "月");
			if (days != null) {
				setVoltage2Data(days[0], days[1]);
			}
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** Draws today's hours on page 1 over the y labels (lowest first). */
	public void setVoltage1Data(String[] yLabels, String[] datas) {
		hours = new String[][] { yLabels, datas };
		if (page1 != null) {
			voltage1_loadBgView.setVisibility(View.GONE);
			Voltage1ChartView chart = new Voltage1ChartView(activity);
			chart.number = yLabels.length - 1;
			chart.setInfo(yLabels, datas, 2);
			showChart(page1, yLabels, chart, labels(24, 0, 6, "点"), EDGES);
		}
	}

	/** Draws the days of the selected month on page 2 over the y labels (lowest first). */
	public void setVoltage2Data(String[] yLabels, String[] datas) {
		days = new String[][] { yLabels, datas };
		if (page2 != null) {
			voltage2_loadBgView.setVisibility(View.GONE);
			int count = 31;
			try {
				count = Tooles.getMaxDayByYearMonth(Integer.parseInt(yearView.getText().toString()),
						Integer.parseInt(monthView.getText().toString().replace("月", "")));
			} catch (NumberFormatException e) {
			}
			HistoryChartView chart = new HistoryChartView(activity);
			chart.number = yLabels.length - 1;
			chart.Data1 = datas;
			chart.setInfo(yLabels, 0, count, Integer.parseInt(yLabels[yLabels.length - 1]));
			showChart(page2, yLabels, chart, labels(count, 1, 5, ""), COLUMNS);
		}
	}

	/** count axis labels from first on, the ones on a step (and the first) written with unit, the others blank. */
	public static String[] labels(int count, int first, int step, String unit) {
		String[] labels = new String[count];
		for (int i = 0; i < count; i++) {
			labels[i] = i == 0 || (first + i) % step == 0 ? (first + i) + unit : "";
		}
		return labels;
	}

	/** Where Voltage1ChartView plots (left, top, right, bottom margins in px), its points on the edges. */
	public static final int[] EDGES = { 57, 10, 30, 25 };
	/** Where HistoryChartView plots, its points in the middle of columns. */
	public static final int[] COLUMNS = { 0, 30, 0, 40 };

	/**
	 * Shows a chart in a voltage_chart block: the y labels from the top down, each beside its level,
	 * the chart (a new view, sized by the block, so it takes its number of levels) and the x labels
	 * under their points.
	 */
	public static void showChart(View block, String[] yLabels, View chart, String[] xLabels, int[] plot) {
		LinearLayout yAxis = (LinearLayout) block.findViewById(R.id.chart_y_labels);
		yAxis.removeAllViews();
		yAxis.setPadding(0, plot[1], 0, plot[3]);
		int last = yLabels.length - 1;
		for (int i = last; i >= 0; i--) {
			TextView label = label(block.getContext(), yLabels[i], i == last ? Gravity.TOP : i == 0 ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL);
			yAxis.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, i == 0 || i == last ? 0.5f : 1));
		}
		FrameLayout holder = (FrameLayout) block.findViewById(R.id.chart_holder);
		holder.removeAllViews();
		holder.addView(chart, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		LinearLayout xAxis = (LinearLayout) block.findViewById(R.id.chart_x_labels);
		xAxis.removeAllViews();
		xAxis.setPadding(yAxis.getLayoutParams().width + plot[0], 0, plot[2], 0);
		for (int i = 0; i < xLabels.length; i++) {
			boolean end = plot == EDGES && (i == 0 || i == xLabels.length - 1);
			TextView label = label(block.getContext(), xLabels[i], !end ? Gravity.CENTER_HORIZONTAL : i == 0 ? Gravity.LEFT : Gravity.RIGHT);
			xAxis.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, end ? 0.5f : 1));
		}
	}

	private static TextView label(Context context, String text, int gravity) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(10);
		view.setSingleLine(true);
		view.setGravity(gravity);
		return view;
	}
}
