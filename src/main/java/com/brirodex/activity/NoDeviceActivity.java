package com.brirodex.activity;

import android.os.Bundle;

import com.brirodex.application.SysApplication;

/**
 * The logged-out screen, with the entries to log in and to register.
 */
public class NoDeviceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nodevice);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	// ---- account entries (issue 4)
}
