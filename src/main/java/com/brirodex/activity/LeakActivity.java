package com.brirodex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;
import com.brirodex.model.LeakData;
import com.brirodex.toole.Tooles;
import com.brirodex.view.TotalSwitchView;

/**
 * 漏电检测: picks one of the box's total switches and runs a leak test on it, showing the result,
 * the time of this test and of the one before.
 */
public class LeakActivity extends BaseActivity {

	private TextView switchView;
	private TextView resultView;
	private TextView dateView;
	private TextView lastView;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leak);
		switchView = (TextView) findViewById(R.id.leak_switch);
		resultView = (TextView) findViewById(R.id.leak_result);
		dateView = (TextView) findViewById(R.id.leak_date);
		lastView = (TextView) findViewById(R.id.leak_last);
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

	/** 开始检测: the total switches to pick from. */
	public void leakAction(View view) {
		if (StaticDatas.realTimeData == null || StaticDatas.realTimeData.getTotalRoadDatas().size() == 0) {
			Toast.makeText(this, "暂无总路数据", Toast.LENGTH_SHORT).show();
			return;
		}
		new TotalSwitchView.Builder(this).create().show();
	}

	/** Runs the leak test on the picked total switch. */
	public void sendLeak(ChannelData channelData) {
		switchView.setText(channelData.getName());
		dialog = Tooles.createLoadingDialog(this, "检测中，请稍等...");
		dialog.show();
		IntefaceManager.sendLeak(channelData.getInfoId(), handler);
	}

	/** 1: the test's LeakData; 2: it failed, with the message. */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (msg.what == 1) {
				LeakData data = (LeakData) msg.getData().getSerializable("Data");
				resultView.setText(data.isState() ? "正常（已跳闸）" : "异常（未跳闸）");
				String date = data.getDate() == null ? "" : data.getDate();
				if (data.getHour() != null) {
					date += " " + data.getHour() + ":" + data.getMinutes();
				}
				dateView.setText(date);
				lastView.setText(data.getDatetime() == null ? "无" : data.getDatetime());
			} else {
				Toast.makeText(LeakActivity.this, (String) msg.getData().getSerializable("Data"), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
