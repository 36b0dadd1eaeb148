/*
 * Shows two chart pages of voltage data in a ViewPager with a row of page dots: hourly values for
 * one day, and daily values for a chosen build, year and month. onCreate starts both queries
 * through IntefaceManager with the shared handler. The handler routes each reply by msg.what (1 or
 * 2) to setHourData or setDayData. Those turn the reply's min and max into axis labels at steps of
 * 20 and hand them, with the data, to the pager adapter. The three select actions open popups that
 * write into the adapter's text views, and any popup click reruns only the day query, which reads
 * those views.
 */
package com.brirodex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirodex.adapter.AccountVoltagePagerAdapter;
import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.MyChartData;
import com.brirodex.view.SelectPopupWindow;

/**
 * 电压图界面
 */
public class AccountVoltageActivity extends BaseActivity implements SelectPopupWindow.PopupListener{
	
	private ViewPager viewPager;
	private ViewGroup group;
	/**
	 * Index of the page whose dot is highlighted; pageChangeListener keeps it in step and
	 * showPageCount clamps it.
	 */
	private int currentPage;
	
	/**
	 * Owns the chart pages and the build, year, month and loading views that getChartData reads.
	 */
	private AccountVoltagePagerAdapter pagerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_voltage);
		viewPager = (ViewPager) findViewById(R.id.pager);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager.setOnPageChangeListener(pageChangeListener);
		pagerAdapter = new AccountVoltagePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		// Two dots, one for each chart that the two queries below fill.
		showPageCount(2);
		
		//查询小时数据和日数据
		getChartData(1);
		getChartData(2);
		
		SysApplication.getInstance().addActivity(this);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		SysApplication.getInstance().removeActivity(this);
	}


	@Override
	public void onPopupClick(TextView textView) {
		// Whichever of build, year or month was picked, only the day query depends on those
		// fields, so only that query is rerun.
		getChartData(2);
	}
	
	/**
	 * 查询类型：1：查询小区一天各小时的电压数据；2：查询单个小区，某年某月的每日电压；
	 * @param searchType
	 */
	private void getChartData(int searchType) {
		
		
		//查询小时数据
		if (searchType == 1) {
			// Shows the hour page's loading view; the check skips this when the adapter has not
			// created that view yet.
			if (pagerAdapter != null && pagerAdapter.voltage1_loadBgView != null) {
				pagerAdapter.voltage1_loadBgView.setVisibility(View.VISIBLE);
			}
			
			IntefaceManager.sendUptownHoursOfDayVoltage(handler);
			
		}
		//查询日数据
		else {
			if (pagerAdapter != null && pagerAdapter.voltage2_loadBgView != null) {
				pagerAdapter.voltage2_loadBgView.setVisibility(View.VISIBLE);
			}
			
			// These stay empty strings only when neither the adapter's views nor the account data
			// supply a value.
			String build = "";
			String year = "";
			String month = "";
			
			// The adapter's text views hold the user's last selection; the month label loses its 月
			// suffix so only the number is sent.
			if (pagerAdapter != null && pagerAdapter.buildView != null) {
				build = pagerAdapter.buildView.getText().toString();
				
				year = pagerAdapter.yearView.getText().toString();
				month = pagerAdapter.monthView.getText().toString().replace("月", "");
			}
			else {
				// Before those views exist, falls back to the first build in the account data and
				// to the current year and month in GMT+8; Time.month counts from 0, so March gives
				// 2 and is sent as "3".
				if (StaticDatas.accountData.getDatas().size() > 0) {
					build = StaticDatas.accountData.getDatas().get(0);
				}
				
				Time t = new Time("GMT+8");
				t.setToNow(); // 取得系统时间。
				int y = t.year;
				int m = t.month; // 0-11
				
				year = y + "";
				month = (m + 1 )+ "";
			}
			
			IntefaceManager.sendUptownDaysOfMonthVoltage(new String[]{build, year, month}, handler);
			
			
		}
	}
	
	public void selectBuildAction(View anchor) {
		// Each popup gets the text view it fills and calls onPopupClick back on this activity.
		SelectPopupWindow popupWindow = new SelectPopupWindow(AccountVoltageActivity.this, anchor, pagerAdapter.buildView, 1);
		popupWindow.setPopupListener(this);
		popupWindow.show();
	}
	
	public void selectYearAction(View anchor) {
		SelectPopupWindow popupWindow = new SelectPopupWindow(AccountVoltageActivity.this, anchor, pagerAdapter.yearView, 2);
		popupWindow.setPopupListener(this);
		popupWindow.show();
	}
	
	public void selectMonthAction(View anchor) {
		SelectPopupWindow popupWindow = new SelectPopupWindow(AccountVoltageActivity.this, anchor, pagerAdapter.monthView, 3);
		popupWindow.setPopupListener(this);
		popupWindow.show();
	}
	
	/**
	 * 设置显示圆点的个数
	 */
	private void showPageCount(int count){
		// With a count of 1 the row stays empty, since a single page needs no indicator.
		if(group != null){
			group.removeAllViews();
			if(count==1){
				return;
			}
			// Clamps the remembered page so one dot is still drawn as selected when the count
			// shrinks.
			if(this.currentPage>count-1){
				this.currentPage=count-1;
			}
			//添加多个圆点图标，大小按屏幕宽度缩放
			for (int i = 0; i < count; i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(8, 0, 0, 0);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Dot size scales with screen width: 15 px on a 720 px wide screen, and 1080 * 15
				// / 720 = 22 px on a 1080 px one.
				params.height = dm.widthPixels * 15 / 720;
				params.width = dm.widthPixels * 15 / 720;

				ImageView imageView = new ImageView(this);
				if (i == this.currentPage) {
					imageView
							.setBackgroundResource(R.drawable.icon_dot_select1);
				} else {
					imageView.setBackgroundResource(R.drawable.icon_dot_normal);
				}
				group.addView(imageView, params);
			}

		}
	}
	
	/**
	 * 页面变化时调用
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int postion) {
			currentPage = postion;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Relies on group holding only the ImageViews added by showPageCount.
				ImageView imageView = (ImageView) group.getChildAt(i);

				if (postion == i) {
					imageView
							.setBackgroundResource(R.drawable.icon_dot_select1);
				} else {
					imageView.setBackgroundResource(R.drawable.icon_dot_normal);
				}
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
	
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		
	};
	
	/**
	 * Builds the y-axis labels for the hourly chart from the reply's range and passes them with
	 * the data to the adapter's first page.
	 */
	private void setHourData(MyChartData chartData) {
		String[] datas = null;
		// 160 to 260 are used unless the reply gives both a nonzero min and a nonzero max.
		int min = 160;
		int max = 260;


		if(chartData != null){
			datas = chartData.getDatas();
			//最大最小值都不为0才赋值，否则用默认值
			if (chartData.getMin() !=0 && chartData.getMax()!= 0) {
				min = chartData.getMin();
				max = chartData.getMax();
			}
		}
		
		//最大最小值都为0，用默认值
		if (min == 0 && max == 0) {
			min = 160;
			max = 260;
		}
		
		//校正值
		if (min > 0) {
			// Rounds min down to a multiple of 20 and max up to the next multiple above it, so 160
			// stays 160 and 260 becomes 280.
			min = min / 20 * 20;
		}
		
		if (max > 0) {
			max = (max / 20 + 1) * 20;
		}
		
		//最大值与最小值之差如果小于120，平均取值
		if (max - min < 120) {
			int dPower = (120 - (max - min)) / 2;
			//最小值大于差值，则从最大值和最小值各取差值一半
			if(min > dPower){
				max += dPower;
				min -= dPower;
			}
			//否则最小值从0开始，最大值=最大值+(差值-最小值)
			else{
				max += dPower * 2 - min;
				min = 0;
			}
			max += 120 - (max - min);
		}
		
		//校正总有效位没10^n倍数时整体增加或减少
		if(min>0 && max%20!=0){
			max-=10;
			min-=10;
		}

		// One label per step of 20, both ends included: 160..280 yields 7 labels.
		String[] hAxis = new String[(max - min) / 20 + 1];
		for (int i = 0; i < hAxis.length; i++) {
			hAxis[i] = (min + i * 20) + "";
		}
		
		if (pagerAdapter != null) {
			pagerAdapter.setVoltage1Data(hAxis, datas);
		}
	}
	
	/**
	 * Same axis derivation as setHourData, applied to the day chart on the adapter's second page.
	 */
	private void setDayData(MyChartData chartData) {
		
		String[] datas = null;
		int min = 160;
		int max = 260;


		
		if(chartData != null){
			datas = chartData.getDatas();
			//最大最小值都不为0才赋值，否则用默认值
			if (chartData.getMin() !=0 && chartData.getMax()!= 0) {
				min = chartData.getMin();
				max = chartData.getMax();
			}
		}
		
		//最大最小值都为0，用默认值
		if (min == 0 && max == 0) {
			min = 160;
			max = 260;
		}
		
		//校正值
		if (min > 0) {
			min = min / 20 * 20;
		}
		
		if (max > 0) {
			max = (max / 20 + 1) * 20;
		}
		
		//最大值与最小值之差如果小于120，平均取值
		if (max - min < 120) {
			int dPower = (120 - (max - min)) / 2;
			//最小值大于差值，则从最大值和最小值各取差值一半
			if(min > dPower){
				max += dPower;
				min -= dPower;
			}
			//否则最小值从0开始，最大值=最大值+(差值-最小值)
			else{
				max += dPower * 2 - min;
				min = 0;
			}
			max += 120 - (max - min);
		}
		
		//校正总有效位没10^n倍数时整体增加或减少
		if(min>0 && max%20!=0){
			max-=10;
			min-=10;
		}
		
		String[] hAxis = new String[(max - min) / 20 + 1];
		for (int i = 0; i < hAxis.length; i++) {
			hAxis[i] = (min + i * 20) + "";
		}
		
		if (pagerAdapter != null) {
			pagerAdapter.setVoltage2Data(hAxis, datas);
		}
	}
	
	/**
	 * Replies carry a MyChartData under "Data"; a null payload still draws the default 160 to 280
	 * axis, with null data.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			//小时数据
			case 1:
				MyChartData data1 = (MyChartData)bundle.getSerializable("Data");
				setHourData(data1);
				break;
			//日数据
			case 2:
				MyChartData data2 = (MyChartData)bundle.getSerializable("Data");
				setDayData(data2);
				break;
			}
		}
	};


	
}
