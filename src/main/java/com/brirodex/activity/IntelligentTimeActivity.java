package com.brirodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The days and time range of a smart-linkage scene. The days come from CycleActivity (600,
 * "cycles"), a range of one's own from IntelligentTime2Activity (500, "time1", "time2"). 确定
 * returns 600 with "repeat" ("每天" or "周一,周三"), "timeName" and "time" ("HH:mm~HH:mm").
 */
public class IntelligentTimeActivity extends BaseActivity {

	private TextView tvRepeat;
	private TextView tvTime;
	private String repeat = "每天";
	private String time = "00:00~23:59";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligenttime);
		tvRepeat = (TextView) findViewById(R.id.tv_repeat);
		tvTime = (TextView) findViewById(R.id.tv_time);
		if (getIntent().getStringExtra("repeat") != null) {
			repeat = getIntent().getStringExtra("repeat");
		}
		if (getIntent().getStringExtra("time") != null) {
			time = getIntent().getStringExtra("time");
		}
		tvRepeat.setText(repeat);
		tvTime.setText(timeName(time));
	}

	/** The range's name as IntelligentAddActivity shows it: 全天, 白天(..), 夜间(..) or "08:30 至 17:00". */
	static String timeName(String time) {
		if (time.equals("00:00~23:59")) {
			return "全天";
		} else if (time.equals("06:00~18:00")) {
			return "白天" + "(06:00 至 18:00)";
		} else if (time.equals("18:00~06:00")) {
			return "夜间" + "(18:00 至 06:00)";
		}
		return time.replace("~", " 至 ");
	}

	public void repeatAction(View view) {
		Intent intent = new Intent(this, CycleActivity.class);
		intent.putExtra("cycles", repeat);
		startActivityForResult(intent, 600);
	}

	/** A preset range, named by the row's tag ("06:00~18:00"). */
	public void presetAction(View view) {
		time = (String) view.getTag();
		tvTime.setText(timeName(time));
	}

	public void customAction(View view) {
		startActivityForResult(new Intent(this, IntelligentTime2Activity.class), 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 600 && resultCode == 600 && data != null) {
			repeat = data.getStringExtra("cycles");
			tvRepeat.setText(repeat);
		} else if (requestCode == 500 && resultCode == 500 && data != null) {
			time = data.getStringExtra("time1") + "~" + data.getStringExtra("time2");
			tvTime.setText(timeName(time));
		}
	}

	public void confirmAction(View view) {
		Intent intent = new Intent();
		intent.putExtra("repeat", repeat);
		intent.putExtra("timeName", timeName(time));
		intent.putExtra("time", time);
		setResult(600, intent);
		finish();
	}

	public void backAction(View view) {
		finish();
	}
}
