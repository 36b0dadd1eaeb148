/*
 * Lists the current box's smart-linkage scenes. onResume asks sendCombineScene for them on every
 * visit. handler replaces the scenes list and builds a two-line row for each scene, in the same
 * order, so a tapped position maps straight to its scene id for IntelligentDataActivity.
 */
package com.brirodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.CombineScenData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current box's smart-linkage scenes from the server. A row opens IntelligentDataActivity
 * with the scene id, 添加 opens IntelligentAddActivity for a new scene.
 */
public class IntelligentActivity extends BaseActivity {

	private ListView lvListvew;
	/**
	 * Replaced whenever a new list arrives. The item listener indexes it by row position.
	 */
	private List<CombineScenData> scenes = new ArrayList<CombineScenData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligent);
		lvListvew = (ListView) findViewById(R.id.lv_listvew);
		lvListvew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(IntelligentActivity.this, IntelligentDataActivity.class);
				intent.putExtra("update", scenes.get(position).getId());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no current box, an empty id is sent.
		String mac = StaticDatas.deviceData != null ? StaticDatas.deviceData.getLoginId() : "";
		IntefaceManager.sendCombineScene(mac, handler);
	}

	/** 1: the scene list under "Data"; 2: it could not be had. */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				scenes = (List<CombineScenData>) msg.getData().getSerializable("Data");
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (CombineScenData scene : scenes) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("name", scene.getName());
					// The second line is the time ranges, then two spaces, then the weekday text.
					row.put("time", scene.getTimeRanges() + "  " + scene.getWeekday());
					rows.add(row);
				}
				// A new adapter is built on each load instead of updating the old one.
				lvListvew.setAdapter(new SimpleAdapter(IntelligentActivity.this, rows, android.R.layout.simple_list_item_2,
						new String[] { "name", "time" }, new int[] { android.R.id.text1, android.R.id.text2 }));
				break;
			case 2:
				Toast.makeText(IntelligentActivity.this, "数据获取失败,请检查网络!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public void addAction(View view) {
		Intent intent = new Intent(this, IntelligentAddActivity.class);
		// The "add" mode tells IntelligentAddActivity to create a scene instead of editing one.
		intent.putExtra("AddUpdate", "add");
		startActivity(intent);
	}

	public void backAction(View view) {
		finish();
	}
}
