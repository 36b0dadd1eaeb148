/*
 * Lists the box's alarm kinds with on/off toggles and saves which ones are off. handler fills
 * datas in the order received and records the disabled kinds in selectDatas under 1-based numbers.
 * checkAction toggles entries in selectDatas, and saveAction sends the sorted numbers, joined by
 * commas, through sendSaveAlarmSetting. saveHandler reports the outcome.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.brirodex.adapter.AlarmSettingAdapter;
import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.toole.Tooles;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * 报警设置: the alarm kinds the box reports, each with a toggle, saved to the box.
 */
public class AlarmSettingActivity extends BaseActivity {

	/** The alarm kinds, numbered from 1 in this order. */
	public String[] datas;
	/** The kinds switched off, by number ("1" for datas[0]). */
	public HashMap<String, String> selectDatas = new HashMap<String, String>();

	private AlarmSettingAdapter adapter;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmsetting);
		adapter = new AlarmSettingAdapter(this);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		// The kinds arrive through handler; until then datas stays null.
		IntefaceManager.sendAlarmSetting(handler);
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

	/** A row's toggle; its tag is the 0-based row. */
	public void checkAction(View view) {
		int i = (Integer) view.getTag();
		// remove returns null when the key was absent, so one call toggles: the row tagged 2 adds
		// or removes key "3".
		if (selectDatas.remove("" + (i + 1)) == null) {
			selectDatas.put("" + (i + 1), datas[i]);
		}
		adapter.notifyDataSetChanged();
	}

	public void saveAction(View view) {
		// datas is null until the kinds have been read, so there is nothing to save yet.
		if (datas == null) {
			return;
		}
		String off = "";
		// TreeSet sorts the numbers as strings, so "10" comes before "2": {"3","1","10"} gives
		// "1,10,3".
		for (String number : new TreeSet<String>(selectDatas.keySet())) {
			off += (off.length() > 0 ? "," : "") + number;
		}
		dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
		dialog.show();
		IntefaceManager.sendSaveAlarmSetting(off, saveHandler);
	}

	/** 1: the kinds (name -> enabled); 2: reading them failed. */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// A LinkedHashMap keeps the server's order, so the numbering below matches the
				// index in datas.
				LinkedHashMap<String, Boolean> kinds = (LinkedHashMap<String, Boolean>) msg.getData().getSerializable("Data");
				datas = kinds.keySet().toArray(new String[0]);
				// Cleared first so that a second read replaces the old state instead of merging
				// with it.
				selectDatas.clear();
				int i = 0;
				for (Map.Entry<String, Boolean> kind : kinds.entrySet()) {
					i++;
					// Only disabled kinds are stored, matching what checkAction and saveAction
					// treat as off.
					if (!kind.getValue()) {
						selectDatas.put("" + i, kind.getKey());
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(AlarmSettingActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** 1: saved; 2: failed. */
	private Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(AlarmSettingActivity.this, msg.what == 1 ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
		}
	};
}
