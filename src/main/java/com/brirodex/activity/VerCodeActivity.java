/*
 * Collects a phone number and, for a password reset, an SMS code and a new password. It validates
 * them, opens a loading dialog and calls IntefaceManager, whose answer arrives on the handler. The
 * "type" extra picks the mode, which decides the title, the visible views and what the confirm
 * button sends. Registration ends once a code has been sent, handing the number to
 * RegisterActivity; reset ends once the new password is accepted.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.toole.Tooles;

/**
 * Codes by SMS. Type 1 (registration): the phone number gets a code, then RegisterActivity goes
 * on with it. Type 2 (forgotten password): phone number, code and a new password.
 */
public class VerCodeActivity extends BaseActivity {
	private int type;
	private EditText phoneInputBoxView;
	private EditText codeInputBoxView;
	private EditText passwordInputBoxView;
	private Dialog dialog;

	/** 2 the code was sent, 3 refused (sendIdentify); 4 the password was set, 5 refused. */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every reply, success or refusal, first closes the loading dialog opened before the
			// request; codes other than 2 and 4 do nothing more.
			if (dialog != null)
				dialog.dismiss();
			switch (msg.what) {
			case 2:
				// Registration moves on to RegisterActivity with the phone number and finishes, so
				// back does not return here; in reset the user stays on this screen to type the
				// code that was sent.
				if (type == 1) {
					Intent intent = new Intent(VerCodeActivity.this, RegisterActivity.class);
					intent.putExtra("phone", phoneInputBoxView.getText().toString());
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(VerCodeActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				Toast.makeText(VerCodeActivity.this, "密码已重置，请登录", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 1, registration, when the extra is missing.
		type = getIntent().getIntExtra("type", 1);
		setContentView(R.layout.vercode);

		phoneInputBoxView = (EditText) findViewById(R.id.vercode_phone);
		codeInputBoxView = (EditText) findViewById(R.id.vercode_code);
		passwordInputBoxView = (EditText) findViewById(R.id.vercode_pwd);
		if (type == 1) {
			((TextView) findViewById(R.id.title)).setText("注册");
			// Registration hides vercode_reset, which only the reset mode shows.
			findViewById(R.id.vercode_reset).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.title)).setText("忘记密码");
			((TextView) findViewById(R.id.vercode_sure)).setText("确定");
		}
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v) {
		finish();
	}

	/** Type 2: a code for the password reset. */
	public void codeAction(View v) {
		if (check(false)) {
			dialog = Tooles.createLoadingDialog(this, "请稍等...");
			dialog.show();
			IntefaceManager.sendIdentify(new String[]{phoneInputBoxView.getText().toString(), "2"}, handler, this);
		}
	}

	/** Type 1: a code for the registration; type 2: the new password. */
	public void sureAction(View v) {
		// Registration checks only the phone and the network; reset also requires the code and a
		// valid password.
		if (!check(type == 2)) {
			return;
		}
		dialog = Tooles.createLoadingDialog(this, "请稍等...");
		dialog.show();
		String phone = phoneInputBoxView.getText().toString();
		if (type == 1) {
			// The second argument says what the code is for: "1" here for registration, "2" in
			// codeAction for a reset.
			IntefaceManager.sendIdentify(new String[]{phone, "1"}, handler, this);
		} else {
			IntefaceManager.sendResetPassword(new String[]{phone, passwordInputBoxView.getText().toString(),
					codeInputBoxView.getText().toString()}, handler, this);
		}
	}

	/** The phone number, with reset also the code and the new password (as RegisterActivity's), then the network. */
	private boolean check(boolean reset) {
		String password = passwordInputBoxView.getText().toString();
		if (phoneInputBoxView.getText().length() == 0) {
			Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (reset && codeInputBoxView.getText().length() == 0) {
			Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (reset && !password.matches("^[A-Za-z0-9]{6,20}$")) {
			Toast.makeText(this, "密码是要6-20位字母、数字组合！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (Tooles.checkNetState(this) == 0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
