package com.brirodex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;

import java.util.ArrayList;
import java.util.List;

/**
 * The current box's switches (address and name, from its latest reading) and the entry to auto
 * addressing. AutoAddress2Activity comes back here with CLEAR_TOP once the switches are
 * numbered; a new reading is asked for on create and the list follows "cn.update.realtime".
 */
public class SwitchSettingActivity extends BaseActivity {

	private ArrayAdapter<String> adapter;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showSwitches();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchsetting);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		showSwitches();
		registerReceiver(receiver, new IntentFilter("cn.update.realtime"));
		if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
			IntefaceManager.sendRealTimeData(this, null);
		}
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		SysApplication.getInstance().removeActivity(this);
	}

	private void showSwitches() {
		List<String> rows = new ArrayList<String>();
		if (StaticDatas.realTimeData != null) {
			for (ChannelData channel : StaticDatas.realTimeData.getDatas()) {
				rows.add("地址 " + channel.getInfoId() + "    " + channel.getName());
			}
		}
		adapter.clear();
		adapter.addAll(rows);
	}

	public void autoAddressAction(View v) {
		startActivity(new Intent(this, AutoAddress1Activity.class));
	}

	public void backAction(View v) {
		finish();
	}
}
