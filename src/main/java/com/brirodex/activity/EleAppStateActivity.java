package com.brirodex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.adapter.EleAppStateAdapter;
import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.AlarmRecData;
import com.brirodex.view.OptionsPopupWindow;

import java.util.HashMap;

/**
 * 电器状态: the appliance state records of StaticDatas.alarmData (read again on opening), filtered
 * by appliance name; tapped rows are selected into curSelectDatas.
 */
public class EleAppStateActivity extends BaseActivity {

	/** The filter: "全部" or an appliance name. */
	public TextView screenTextView;
	/** The selected records by autoid. */
	public HashMap<String, AlarmRecData> curSelectDatas = new HashMap<String, AlarmRecData>();
	public EleAppStateAdapter adapter;

	private ImageView screenIconView;
	private OptionsPopupWindow optionsPopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eleappstate);
		screenTextView = (TextView) findViewById(R.id.screen_text);
		screenIconView = (ImageView) findViewById(R.id.screen_icon);
		adapter = new EleAppStateAdapter(this);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);

		if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
			IntefaceManager.sendAlarmData(handler);
		}
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		this.finish();
	}

	/** The filter row: a drop-down of the box's appliance names. */
	public void screenAction(View view) {
		if (StaticDatas.eleApplData == null) {
			Toast.makeText(this, "暂无电器数据", Toast.LENGTH_SHORT).show();
			return;
		}
		if (optionsPopupWindow == null) {
			optionsPopupWindow = new OptionsPopupWindow(this, view, screenTextView, screenIconView);
		}
		optionsPopupWindow.show();
	}

	/** A row: selects or unselects its record. */
	public void itemClickAction(View view) {
		AlarmRecData data = (AlarmRecData) view.getTag();
		if (data == null) {
			return;
		}
		if (curSelectDatas.remove(data.getAutoid()) == null) {
			curSelectDatas.put(data.getAutoid(), data);
		}
		adapter.notifyDataSetChanged();
	}

	/** 1: the records were read again; 2: reading them failed. */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(EleAppStateActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
