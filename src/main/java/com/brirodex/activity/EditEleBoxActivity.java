/*
 * Loads the "DeviceData" extra into the form, writes the edits back into that object and sends it
 * through sendEditDevice. Delete sends its login id through sendDeleteUserDevice. Both requests
 * share handler, so success on either closes the screen with result 500.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.model.DeviceData;
import com.brirodex.toole.Tooles;

/**
 * Edits the name, city and password of the passed "DeviceData" among the user's boxes, or deletes
 * the box. Returns 500 once saved or deleted.
 */
public class EditEleBoxActivity extends BaseActivity {
	private DeviceData deviceData;
	private EditText nameView, passwordView, cityView;
	private Dialog dialog;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null)
				dialog.dismiss();
			// 1 done; 2 refused, the server's message is shown by IntefaceManager.
			if (msg.what == 1) {
				setResult(500);
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editelebox);
		// The box to edit must come in the extras under "DeviceData".
		deviceData = (DeviceData) getIntent().getExtras().getSerializable("DeviceData");
		nameView = (EditText) findViewById(R.id.editbox_name);
		passwordView = (EditText) findViewById(R.id.editbox_pwd);
		cityView = (EditText) findViewById(R.id.editbox_city);
		((TextView) findViewById(R.id.editbox_id)).setText(deviceData.getLoginId());
		nameView.setText(deviceData.getName());
		passwordView.setText(deviceData.getPasswork());
		cityView.setText(deviceData.getCity());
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

	public void saveAction(View view) {
		String name = nameView.getText().toString().trim();
		String password = passwordView.getText().toString();
		if (name.length() == 0) {
			Toast.makeText(this, "请输入电箱名称！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() == 0) {
			Toast.makeText(this, "请输入电箱密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The edited values are written into deviceData itself before sending, and that same
		// object is what sendEditDevice receives.
		deviceData.setName(name);
		deviceData.setPasswork(password);
		deviceData.setCity(cityView.getText().toString().trim());
		dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
		dialog.show();
		IntefaceManager.sendEditDevice(deviceData, handler, this);
	}

	public void deleteAction(View view) {
		dialog = Tooles.createLoadingDialog(this, "删除中，请稍等...");
		dialog.show();
		// Uses the shared handler, so a successful delete also returns 500.
		IntefaceManager.sendDeleteUserDevice(deviceData.getLoginId(), handler, this);
	}
}
