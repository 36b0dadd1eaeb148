package com.brirodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The guides: each row (its tag the guide's position 0-4) opens S3SettingActivity on it.
 */
public class UseElectricBoxActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_electricbox);
	}

	public void guideAction(View v) {
		Intent intent = new Intent(this, S3SettingActivity.class);
		intent.putExtra("position", Integer.parseInt((String) v.getTag()));
		startActivity(intent);
	}

	public void backAction(View v) {
		finish();
	}
}
