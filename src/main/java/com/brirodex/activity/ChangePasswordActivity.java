/*
 * Checks the old, new and confirm passwords and sends the old and new ones through
 * sendChangePassword. handler closes the dialog. On success it copies the new password into
 * StaticDatas.deviceData and finishes.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.toole.Tooles;

/**
 * Changes the current box's password (old, new, confirm) on the box, through the server or, in
 * LAN mode, on the box itself.
 */
public class ChangePasswordActivity extends BaseActivity {
	private EditText oldView, newView, confirmView;
	private Dialog dialog;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null)
				dialog.dismiss();
			// 1 changed; 2 refused, the server's message is shown by IntefaceManager.
			if (msg.what == 1) {
				// The new password is read again from the field when the answer arrives and copied
				// into the cached current box.
				if (StaticDatas.deviceData != null) {
					StaticDatas.deviceData.setPasswork(newView.getText().toString());
				}
				Toast.makeText(ChangePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		oldView = (EditText) findViewById(R.id.changepwd_old);
		newView = (EditText) findViewById(R.id.changepwd_new);
		confirmView = (EditText) findViewById(R.id.changepwd_confirm);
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

	public void sureAction(View view) {
		String oldPwd = oldView.getText().toString();
		String newPwd = newView.getText().toString();
		// Neither password is trimmed. The checks stop at the first failure: empty old, empty new,
		// then a confirm mismatch.
		if (oldPwd.length() == 0) {
			Toast.makeText(this, "请输入原密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (newPwd.length() == 0) {
			Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The confirm field must equal the new password exactly, including case and spaces.
		if (!newPwd.equals(confirmView.getText().toString())) {
			Toast.makeText(this, "两次输入的新密码不一致！", Toast.LENGTH_SHORT).show();
			return;
		}
		dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
		dialog.show();
		// The array order is old password, then new password.
		IntefaceManager.sendChangePassword(new String[] { oldPwd, newPwd }, handler, this);
	}
}
