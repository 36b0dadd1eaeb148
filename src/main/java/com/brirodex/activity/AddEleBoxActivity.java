/*
 * Checks a box's id, password and name from the form and sends them, with the optional city, to
 * IntefaceManager.sendAddDevice. The id may be prefilled from a scanned "code". handler closes the
 * loading dialog, and on success sets StaticDatas.isAddBox and finishes with result 500.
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
 * Adds a box to the user's boxes on the server: type 1 entered by hand, type 2 with the box id
 * from the scanned "code". Returns 500 once it is added.
 */
public class AddEleBoxActivity extends BaseActivity {
	private EditText idView, passwordView, nameView, cityView;
	private Dialog dialog;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The null check covers an answer that arrives when no dialog was created.
			if (dialog != null)
				dialog.dismiss();
			// 1 added; 2 refused, the server's message is shown by IntefaceManager.
			if (msg.what == 1) {
				Toast.makeText(AddEleBoxActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
				StaticDatas.isAddBox = true;
				setResult(500);
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addelebox);
		idView = (EditText) findViewById(R.id.addbox_id);
		passwordView = (EditText) findViewById(R.id.addbox_pwd);
		nameView = (EditText) findViewById(R.id.addbox_name);
		cityView = (EditText) findViewById(R.id.addbox_city);
		// Only type 2 with a code prefills the id. Focus then moves to the password, the next
		// field the user must fill.
		if (getIntent().getIntExtra("type", 1) == 2 && getIntent().getStringExtra("code") != null) {
			idView.setText(getIntent().getStringExtra("code").trim());
			passwordView.requestFocus();
		}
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
		// The id and name are trimmed, but the password is not, so its spaces count.
		String id = idView.getText().toString().trim();
		String password = passwordView.getText().toString();
		String name = nameView.getText().toString().trim();
		// Checks run in order id, password, name, and the first empty one stops the send. City may
		// be empty.
		if (id.length() == 0) {
			Toast.makeText(this, "请输入电箱ID！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() == 0) {
			Toast.makeText(this, "请输入电箱密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (name.length() == 0) {
			Toast.makeText(this, "请输入电箱名称！", Toast.LENGTH_SHORT).show();
			return;
		}
		dialog = Tooles.createLoadingDialog(this, "添加中，请稍等...");
		dialog.show();
		// The array order is id (upper-cased), password, name, city.
		IntefaceManager.sendAddDevice(new String[] { id.toUpperCase(), password, name, cityView.getText().toString().trim() }, handler, this);
	}
}
