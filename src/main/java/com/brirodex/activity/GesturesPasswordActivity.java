package com.brirodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brirodex.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture password. Type 1 checks the dots tapped against SharedPreferences appPassWord /
 * app_password and answers the splash screen with result 500 and "state": 1 passed, 2 quit
 * (back), 3 forgotten (logged out, the logged-out screen is opened).
 */
public class GesturesPasswordActivity extends BaseActivity {

	private final StringBuilder gesture = new StringBuilder();
	private final List<View> dots = new ArrayList<View>();
	private TextView tipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturespassword);
		tipView = (TextView) findViewById(R.id.gesture_tip);
	}

	/** A dot: its tag (1-9) joins the gesture once. */
	public void dotAction(View view) {
		if (!view.isSelected()) {
			view.setSelected(true);
			dots.add(view);
			gesture.append(view.getTag());
		}
	}

	public void confirmAction(View view) {
		String password = getSharedPreferences("appPassWord", MODE_PRIVATE).getString("app_password", "");
		if (gesture.toString().equals(password)) {
			answer(1);
			return;
		}
		tipView.setText("手势密码错误，请重试");
		for (View dot : dots) {
			dot.setSelected(false);
		}
		dots.clear();
		gesture.setLength(0);
	}

	/** Logs out and clears the gesture; the user logs in again. */
	public void forgetAction(View view) {
		Tooles.saveLoginData(null, this);
		getSharedPreferences("appPassWord", MODE_PRIVATE).edit().remove("app_password").apply();
		startActivity(new Intent(this, NoDeviceActivity.class));
		answer(3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			answer(2);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void answer(int state) {
		setResult(500, new Intent().putExtra("state", state));
		finish();
	}
}
