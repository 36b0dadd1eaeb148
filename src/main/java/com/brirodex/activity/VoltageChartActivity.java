/*
 * Requests today's hourly voltage for one channel and draws it with Voltage1ChartView inside the
 * voltage_chart block, using AccountVoltagePagerAdapter's shared axis layout. The request goes out
 * in onCreate. The handler then receives the MyChartData, builds the chart and hides the loading
 * cover.
 */
package com.brirodex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.brirodex.adapter.AccountVoltagePagerAdapter;
import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.model.MyChartData;
import com.brirodex.view.Voltage1ChartView;

import java.util.Calendar;

/**
 * A channel's voltage by hour today: extras "channel" (its id) and "name".
 */
public class VoltageChartActivity extends BaseActivity {

	private View loadingView;
	private View chartBlock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voltagechart);
		String channel = getIntent().getStringExtra("channel");
		String name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.title)).setText((name == null ? "" : name) + "电压趋势");
		loadingView = findViewById(R.id.loadingbg);
		chartBlock = findViewById(R.id.voltage_chart);

		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		// Calendar months count from 0, so 1 is added to send and show months 1 to 12.
		int month = today.get(Calendar.MONTH) + 1;
		int day = today.get(Calendar.DAY_OF_MONTH);
		((TextView) findViewById(R.id.time)).setText(year + "年" + month + "月" + day + "日 各小时电压(V)");
		// The channel id comes first, then year, month and day as decimal strings.
		IntefaceManager.sendVoltageHour(new String[] { channel, "" + year, "" + month, "" + day }, handler);

		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v) {
		this.finish();
	}

	/**
	 * 20-volt levels from one step under the lowest reading to two over the highest, e.g. 221 to
	 * 224 gives 200 to 260; without readings 160 to 260.
	 */
	private void showVoltage(MyChartData data) {
		int min = 160;
		int max = 260;
		String[] datas = null;
		// A maximum of 0 counts as no readings: datas stays null and the default 160 to 260 range
		// is drawn.
		if (data != null && data.getMax() > 0) {
			datas = data.getDatas();
			// Integer division rounds down to a 20 V level, e.g. a lowest reading of 195 gives 160
			// and a highest of 240 gives 280, so 7 labels. Math.max keeps the floor at 0 when the
			// lowest reading is under 20.
			min = Math.max(0, (data.getMin() / 20 - 1) * 20);
			max = (data.getMax() / 20 + 2) * 20;
		}
		String[] yLabels = new String[(max - min) / 20 + 1];
		for (int i = 0; i < yLabels.length; i++) {
			yLabels[i] = (min + i * 20) + "";
		}
		Voltage1ChartView chart = new Voltage1ChartView(this);
		// The chart takes the number of gaps between levels, one less than the label count.
		chart.number = yLabels.length - 1;
		chart.setInfo(yLabels, datas, 2);
		// 24 hourly x labels from 0, written with the unit only at 0, 6, 12 and 18.
		AccountVoltagePagerAdapter.showChart(chartBlock, yLabels, chart, AccountVoltagePagerAdapter.labels(24, 0, 6, "点"),
				AccountVoltagePagerAdapter.EDGES);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showVoltage((MyChartData) msg.getData().getSerializable("Data"));
				loadingView.setVisibility(View.GONE);
				break;
			}
		}
	};
}
