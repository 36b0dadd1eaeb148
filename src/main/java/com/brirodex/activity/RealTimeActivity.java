/*
 * Shows live readings for one selected channel, and whether the first appliance linked to it is
 * on, off or in standby, using data held in StaticDatas. The screen fills itself in onCreate if
 * the realtime, appliance and alarm data are already loaded; otherwise it waits for the first
 * "cn.update.realtime" broadcast, and each later broadcast refreshes the same channel.
 * showChannelData writes the numeric fields and then calls initElectricity. initElectricity asks
 * getState, for each appliance, whether it is drawing power. getState leaves a standby label in
 * the stateMessage field, and initElectricity reads that label straight after the call.
 */
package com.brirodex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirodex.adapter.LimitAdapter;
import com.brirodex.application.SysApplication;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;
import com.brirodex.model.EleApplRecData;

import java.util.Iterator;
import java.util.List;

public class RealTimeActivity extends BaseActivity {
	private RelativeLayout loadingBgView;
	private LinearLayout contextBgView;
	private GridView listView;

	private RelativeLayout contentView;
	private TextView nameView;
	private TextView aldView;
	private TextView apView;
	private TextView atView;
	private TextView aaView;
	private TextView avView;
	
	private ImageView treeImageView;
	private LinearLayout treeItemView1;
	private TextView item1TextView;
	private TextView item1StateView;
	private TextView item1PowerView;

	//定义广播
	private MyBroadcastReciver myBroadcastRecive; 
	
	/**
	 * Written only by getState, which resets it to "" on every call, and read by initElectricity
	 * straight after that call; a non-empty value means the appliance was judged to be in standby.
	 */
	private String stateMessage="";
	
	private LimitAdapter adapter;
	/**
	 * The channel on display; it starts as the first entry of StaticDatas.realTimeData and is
	 * replaced by a grid tap or by a broadcast refresh.
	 */
	public ChannelData channelData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.realtimeview);

		loadingBgView = (RelativeLayout) findViewById(R.id.realtime_loadingbg);
		listView = (GridView) findViewById(R.id.realtime_list);
		contentView = (RelativeLayout) findViewById(R.id.realtime_content_bg);
		nameView = (TextView) findViewById(R.id.realtime_name);
		aldView = (TextView) findViewById(R.id.realtime_ald);
		apView = (TextView) findViewById(R.id.realtime_ap);
		atView = (TextView) findViewById(R.id.realtime_at);
		aaView = (TextView) findViewById(R.id.realtime_aa);
		avView = (TextView) findViewById(R.id.realtime_av);
		
		treeImageView = (ImageView) findViewById(R.id.realtime_tree);
		treeItemView1 = (LinearLayout) findViewById(R.id.realtime_tree_item1);
		item1TextView = (TextView) findViewById(R.id.realtime_tree_text1);
		item1StateView = (TextView) findViewById(R.id.realtime_tree_state1);
		item1PowerView = (TextView) findViewById(R.id.realtime_tree_power1);

		// All four shared objects must be present before anything is drawn; if any is missing, the
		// loading view stays up and the adapter stays null until the broadcast receiver creates
		// it.
		if(StaticDatas.realTimeData!=null && StaticDatas.realTimeData.getDatas().size()>0 && StaticDatas.eleApplData!=null && StaticDatas.alarmData!=null) {
			loadingBgView.setVisibility(View.GONE);
			channelData = StaticDatas.realTimeData.getDatas().get(0);
			showChannelData();
			adapter = new LimitAdapter(this);
			listView.setAdapter(adapter);
		}
		
		IntentFilter myIntentFilter = new IntentFilter();  
		// The same action string is checked again in onReceive, so both must change together.
		myIntentFilter.addAction("cn.update.realtime");
		myBroadcastRecive = new MyBroadcastReciver();
		this.registerReceiver(myBroadcastRecive, myIntentFilter);
		
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myBroadcastRecive!=null) {
			this.unregisterReceiver(myBroadcastRecive); //广播不要忘记销毁
		}
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v) {
		this.finish();
	}

	public void chartAction(View v) {
		// Without an info id there is no channel to chart, so the tap does nothing.
		if(channelData!=null && channelData.getInfoId()!=null) {
			String channelId = channelData.getInfoId();
			Intent intent = new Intent(this, VoltageChartActivity.class);
			intent.putExtra("channel", channelId);
			intent.putExtra("name", channelData.getName());
			this.startActivity(intent);
		}
	}

	/** The selected channel's power chart, as chartAction opens its voltage chart. */
	public void powerAction(View v) {
		if(channelData!=null && channelData.getInfoId()!=null) {
			Intent intent = new Intent(this, PowerChartActivity.class);
			intent.putExtra("channel", channelData.getInfoId());
			intent.putExtra("name", channelData.getName());
			this.startActivity(intent);
		}
	}

	public void itemClickAction(View v) {
		// The tapped grid cell must carry its ChannelData as its view tag; a cell with no tag
		// leaves channelData null and the screen unchanged.
		channelData = (ChannelData)v.getTag();
		if(channelData!=null) {
			showChannelData();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Needs channelData to be non-null; every caller checks or assigns it first.
	 */
	private void showChannelData() {
		String cusName = channelData.getName();
		String lastName = nameView.getText().toString();
		if(lastName==null || cusName==null || !lastName.equals(cusName)) {	//防止多次刷新
			nameView.setText(cusName);
		}

		String a_ld = channelData.getA_ld();
		int ld = 0;
		// Readings arrive as strings; each one is parsed as a float and cut toward zero, so "12.7"
		// shows as 12, and a missing or empty value shows as 0. A non-numeric string throws
		// NumberFormatException.
		if(a_ld!=null && a_ld.length()>0)
			ld = (int)Float.parseFloat(a_ld);
		String a_p = channelData.getA_p();
		int p = 0;
		if(a_p!=null && a_p.length()>0)
			p = (int)Float.parseFloat(a_p);
		String a_t = channelData.getA_t();
		int t = 0;
		if(a_t!=null && a_t.length()>0)
			t = (int)Float.parseFloat(a_t);
		String a_a = channelData.getA_a();
		if(a_a!=null && a_a.length()>0)
			Float.parseFloat(a_a);
		String a_v = channelData.getA_v();
		int v = 0;
		if(a_v!=null && a_v.length()>0)
			v = (int)Float.parseFloat(a_v);

		aldView.setText(""+ld);
		apView.setText(""+p);
		atView.setText(""+t);
		// The a_a reading is shown exactly as received, not rounded like the others.
		aaView.setText(a_a);
		avView.setText(""+v);
		initElectricity();
	}
	
	/**
	 * Sets the on/off backgrounds from the channel's isOc flag, then fills the single appliance
	 * row and the tree icon state.
	 */
	private void initElectricity() {
		boolean on = channelData.isOc();
		if(on) {
			nameView.setBackgroundResource(R.drawable.realtime_icon_on1);
			contentView.setBackgroundResource(R.drawable.realtime_icon_on2);
		}else {
			nameView.setBackgroundResource(R.drawable.realtime_icon1);
			contentView.setBackgroundResource(R.drawable.realtime_icon2);
		}
		
		boolean selecte = false;	//默认为歇菜状态
		boolean enabled = true;
		// If any of the shared appliance data is missing, this whole block is skipped, and the row
		// and tree icon keep whatever they showed before.
		if(StaticDatas.eleApplData!=null && StaticDatas.channelEleAppDatas!=null && StaticDatas.alarmData!=null) {
			String channelCode = channelData.getInfoId();
			// Appliances are looked up by the channel's info id; a missing or empty list hides the
			// row and disables the tree icon.
			List<EleApplRecData> subRecDatas = StaticDatas.channelEleAppDatas.get(channelCode);
			if(subRecDatas!=null && subRecDatas.size()>0) {
				int diagramNum = 1;
				if(subRecDatas.size()>1)
					diagramNum = 1;
				else
					diagramNum = subRecDatas.size();
				treeItemView1.setVisibility(View.VISIBLE);

				selecte = true;	//假设状态
				boolean isOn = true;
				for(int i=0; i<diagramNum; i++) {
					EleApplRecData subRecData = subRecDatas.get(i);
					// getState must run before stateMessage is read on the next lines, because it
					// clears the message and may set the standby label.
					isOn = getState(i, diagramNum, isOn);
					String name = subRecData.getName();
					String state = "已开启";
					if(stateMessage!=null && stateMessage.length()>0){
						state = stateMessage;
					}
					// In standby the sleep power is shown. If that is missing, empty or "0", the
					// rated power is shown instead.
					String power = null;
					if(stateMessage!=null && stateMessage.length()>0)
						power = subRecData.getSleeppower();
					else
						power = subRecData.getPower();
					if(power==null || power.length()==0 || power.equals("0"))
						power = subRecData.getPower();
					if(!on || !isOn){
						state = "已关闭";
					}
					// An off channel or an off appliance always shows "0" watts. For example,
					// rated power "60" with the channel on and the appliance on gives "60瓦".
					power = (on&&isOn)?power:"0";
					power = power+"瓦";
					// Only index 0 has a view row; any other index still updates selecte but draws
					// nothing.
					switch(i) {
					case 0:
						item1TextView.setText(name);
						item1StateView.setText(state);
						item1PowerView.setText(power);
						break;
					default:
						break;
					}
					// The tree icon ends up selected only if the last appliance checked is on and
					// the channel is on.
					selecte = on && isOn;
				}
			}else {
				treeItemView1.setVisibility(View.INVISIBLE);
				enabled = false;	//不可点击
			}

			treeImageView.setSelected(selecte);
			treeImageView.setEnabled(enabled);
		}
	}
	
	/**
	 * Guesses whether appliance i is running by comparing the channel's a_p reading with the rated
	 * and sleep power of its appliances. It returns false for off, and true for on or standby;
	 * standby is reported through stateMessage.
	 */
	private boolean getState(int i, int num, boolean isOn) {
		stateMessage = "";
		String sApp = channelData.getA_p();
		// A channel reading of exactly 0 means nothing is running, whichever appliance is asked
		// about.
		if(sApp!=null && sApp.length()>0 && Float.valueOf(sApp)==0) {
			return false;
		}

		String channelCode = channelData.getInfoId();
		List<EleApplRecData> subRecDatas = StaticDatas.channelEleAppDatas.get(channelCode);
		EleApplRecData subRecData = subRecDatas.get(i);
		// Single appliance, with A the reading, R the rated power and S the sleep power. If A ≥ R,
		// it is on. If S > 0, it is on, and in standby when A is nearer S than R. With no sleep
		// value, it is off when A < 5 or |R − A| > 20. For example, A=8, R=60, S=5 gives distances
		// 52 and 3, so standby.
		if(num==1) {	//只有一路
			String sL1App = subRecData.getPower();
			String sL1Sleep = subRecData.getSleeppower();
			if(sApp==null || sL1App==null || sApp.length()==0 || sL1App.length()==0) {
				return true;
			}else {
				float AApp = Float.valueOf(sApp);
				float AL1App = Float.valueOf(sL1App);
				if(AApp>=AL1App) {
					return true;
				}
				float AL1Sleep = 0;
				if(sL1Sleep!=null && sL1Sleep.length()>0 && Float.valueOf(sL1Sleep)>0)
					AL1Sleep = Float.valueOf(sL1Sleep);

				if(AL1Sleep>0 && AApp>0) {
					float EL1App = Math.abs(AApp - AL1App);
					float EL1Sleep = Math.abs(AApp - AL1Sleep);
					if(EL1Sleep<EL1App) {
						stateMessage = "待机中";
					}
					return true;
				}else if(AApp<5 || Math.abs(AL1App-AApp)>20) {
					return false;
				}
				return true;
			}
		}else {
			String sL1App = subRecDatas.get(0).getPower();
			String sL2App = subRecDatas.get(1).getPower();
			String sL1Sleep = subRecDatas.get(0).getSleeppower();
			String sL2Sleep = subRecDatas.get(1).getSleeppower();
			float AApp = 0;
			if(sApp!=null && sApp.length()>0)
				AApp = Float.valueOf(sApp);
			float AL1App = 0;
			if(sL1App!=null && sL1App.length()>0)
				AL1App = Float.valueOf(sL1App);
			float AL2App = 0;
			if(sL2App!=null && sL2App.length()>0)
				AL2App = Float.valueOf(sL2App);
			float AL1Sleep = 0;
			if(sL1Sleep!=null && sL1Sleep.length()>0)
				AL1Sleep = Float.valueOf(sL1Sleep);
			float AL2Sleep = 0;
			if(sL2Sleep!=null && sL2Sleep.length()>0)
				AL2Sleep = Float.valueOf(sL2Sleep);
			
			// Two appliances. An exact match of the reading to either rated power needs no slack;
			// otherwise there is a 5 W tolerance. A reading at or above the combined rated power,
			// after tolerance, leaves both on.
			float tolerance = 0;
			if(AApp==AL1App || AApp==AL2App) {
				tolerance = 0;
			}else {
				tolerance = 5;
			}
			// Below the combined rated power, only one appliance, or one in standby, is taken to
			// be running. Appliance i is judged by which rated or sleep value lies closest to the
			// reading.
			if(AApp+tolerance<AL1App+AL2App) {
				if(AL1Sleep>0 || AL2Sleep>0) {
					float EL1App = Math.abs(AApp - AL1App);
					float EL2App = Math.abs(AApp - AL2App);
					float EL1Sleep = Math.abs(AApp - AL1Sleep);
					float EL2Sleep = Math.abs(AApp - AL2Sleep);
					// Both appliances have sleep values, the reading covers both, and it is nearer
					// each sleep value than each rated value, so both appliances get the standby
					// label.
					if(AL1Sleep>0 && AL2Sleep>0 && (AApp>=(AL1Sleep + AL2Sleep)) && EL1App>EL1Sleep && EL2App>EL2Sleep) {
						stateMessage = "待机中";
					}else if(AL2Sleep>0 && AApp>=(AL1App + AL2Sleep) && Math.abs(AL2App - EL1App) > Math.abs(AL2Sleep - EL1App)) {
						if(i==1) {
							stateMessage = "待机中";
						}
					}else if(AL1Sleep>0 && AApp>=(AL1Sleep + AL2App) && Math.abs(AL1App - EL2App) > Math.abs(AL1Sleep - EL2App)) {
						if(i==0) {
							stateMessage = "待机中";
						}
					}else {
						// No joint pattern matched, so the asked-about appliance is judged alone
						// by its own distances against the other appliance's.
						if(i==0) {
							if(AL1Sleep>0 && EL1Sleep<EL1App && EL1Sleep<EL2App && (EL1Sleep<EL2Sleep || EL1Sleep==EL2Sleep)) {
								stateMessage = "待机中";
							}else if(EL1App>EL2App || EL1App>EL2Sleep) {
								return false;
							}
						}else {
							if(AL2Sleep>0 && EL2Sleep<EL2App && EL2Sleep<EL1App && EL2Sleep<EL1Sleep) {
								stateMessage = "待机中";
							}else if(EL2App>EL1App || EL2App==EL1App || EL2App>EL1Sleep) {
								return false;
							}
						}
					}
				}else if(AApp<5) {
					return false;
				}else {
					// Without sleep values, the appliance whose rated power is closer to the
					// reading is on; a tie counts for appliance 0. For example, reading 100 with
					// rated 60 and 50 gives distances 40 and 50, so appliance 0 is on and
					// appliance 1 is off.
					float EL1App = Math.abs(AApp - AL1App);
					float EL2App = Math.abs(AApp - AL2App);

					if(i==0) {
						if(EL1App>EL2App) {
							return false;
						}
					}else {
						if(EL1App<EL2App || EL1App==EL2App) {
							return false;
						}
					}
				}
			}
			
			// Reached when no branch above ruled the appliance off.
			return true;
		}
	}

	//广播接受器  
	private class MyBroadcastReciver extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			String action = intent.getAction();
			// The same data check as in onCreate guards the refresh, so a broadcast that arrives
			// before the data loads is ignored.
			if(action.equals("cn.update.realtime")) {
				if(StaticDatas.realTimeData!=null && StaticDatas.realTimeData.getDatas().size()>0 && StaticDatas.eleApplData!=null && StaticDatas.alarmData!=null) {
					if(loadingBgView.isShown()) {
						loadingBgView.setVisibility(View.GONE);
						if(contextBgView!=null) {
							contextBgView.setVisibility(View.VISIBLE);
						}
					}

					// Keeps the user's channel by matching info ids in the fresh list. If no id
					// matches, the old ChannelData object stays on screen.
					if(channelData!=null) {	//刷新内容
						Iterator<ChannelData> iterator = StaticDatas.realTimeData.getDatas().iterator();
						while(iterator.hasNext()) {
							ChannelData data = iterator.next();
							String cid = data.getInfoId();
							String channelId = channelData.getInfoId();
							if(cid!=null && channelId!=null && cid.equals(channelId)) {
								channelData = data;
								break;
							}
						}
					}else {
						channelData = StaticDatas.realTimeData.getDatas().get(0);
					}
					showChannelData();
					// The adapter is created here on the first successful load if onCreate had no
					// data; after that, only a redraw is requested.
					if(adapter==null) {
						adapter = new LimitAdapter(RealTimeActivity.this);
						listView.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
