/*
 * Shows the logged-out layout and sends a tap to LoginActivity or to VerCodeActivity in
 * registration mode; the activity is registered with SysApplication on create and removed on
 * destroy.
 */
package com.brirodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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

	// ---- account entries

	public void loginAction(View view) {
		startActivity(new Intent(this, LoginActivity.class));
	}

	public void registerAction(View view) {
		Intent intent = new Intent(this, VerCodeActivity.class);
		// Type 1 makes VerCodeActivity run registration, which is also what it falls back to when
		// the extra is absent.
		intent.putExtra("type", 1);
		startActivity(intent);
	}
}
