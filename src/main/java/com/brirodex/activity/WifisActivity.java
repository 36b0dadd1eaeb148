/*
 * Asks the box for its Wi-Fi state once on create. When the handler gets the WifiData, it shows
 * the current network's name and lists the networks the box sees. The current name is also written
 * into StaticDatas.deviceData so the shared device record matches what the box reported.
 */
package com.brirodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.WifiData;

/**
 * The current box's Wi-Fi and the networks it sees; leads to NetworkActivity to change it.
 */
public class WifisActivity extends BaseActivity {
	private TextView currentView;
	private ListView listView;
	private View loadingBgView;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading cover is hidden for success and failure alike.
			loadingBgView.setVisibility(View.GONE);
			// 1 with the WifiData, 2 failed.
			if (msg.what == 1) {
				WifiData wifiData = (WifiData) msg.getData().getSerializable("Data");
				currentView.setText(wifiData.getCurwifi());
				// The name is stored only when a device record is loaded.
				if (StaticDatas.deviceData != null) {
					StaticDatas.deviceData.setSsID(wifiData.getCurwifi());
				}
				// Each result replaces the list's adapter with a new one built from the reported
				// networks.
				listView.setAdapter(new ArrayAdapter<String>(WifisActivity.this, android.R.layout.simple_list_item_1,
						wifiData.getWifis()));
			} else {
				Toast.makeText(WifisActivity.this, "获取网络失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifis);
		currentView = (TextView) findViewById(R.id.wifis_current);
		listView = (ListView) findViewById(R.id.wifis_list);
		loadingBgView = findViewById(R.id.loadingbg);
		IntefaceManager.sendWifis(handler);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}

	public void networkAction(View view) {
		startActivity(new Intent(this, NetworkActivity.class));
	}
}
