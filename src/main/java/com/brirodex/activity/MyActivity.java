/*
 * Edits one personal-profile field, chosen by the intent extra type (1 to 4) and prefilled from
 * the extra text. sureAction validates the input, shows a loading dialog and sends the change
 * through IntefaceManager.sendModifyUserInfo. The handler closes the dialog on any reply. For
 * message 1 it also returns result code 500, carrying the type and the new text, and finishes.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.toole.Tooles;

public class MyActivity extends BaseActivity {
	private Dialog dialog;
	private int type = 1;
	private TextView titleView;
	private EditText inputBoxView;
	private String text;

	/**
	 * Any message other than 1 only closes the dialog and leaves the screen open for another try.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null)
				dialog.dismiss();
			int what = msg.what;
			switch (what) {
			case 1:

				String str = inputBoxView.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.putExtra("text", str);
				setResult(500, intent);
				finish();

				break;
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing type falls back to 1. Values outside 1 to 4 leave the title and hint from the
		// layout unchanged, and the input type stays as the layout sets it.
		type = intent.getIntExtra("type", 1);
		text = intent.getStringExtra("text");
		setContentView(R.layout.edit_personal);

		titleView = (TextView) findViewById(R.id.title);
		inputBoxView = (EditText) findViewById(R.id.edit);

		if (type == 1) {
			titleView.setText("昵称");
			inputBoxView.setHint("请输入昵称");
		} else if (type == 2) {
			titleView.setText("姓名");
			inputBoxView.setHint("请输入姓名");
		} else if (type == 3) {
			titleView.setText("地址");
			inputBoxView.setHint("请输入地址");
		} else if (type == 4) {
			titleView.setText("联系电话");
			inputBoxView.setHint("请输入联系电话");
			inputBoxView.setInputType(InputType.TYPE_CLASS_PHONE);
		}

		if (text != null && text.length() > 0) {
			inputBoxView.setText(text);
			// Moves the cursor to the end of the prefilled text.
			Editable ea = inputBoxView.getText();
			inputBoxView.setSelection(ea.length());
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
		if (check()) {
			String text = inputBoxView.getText().toString();

			dialog = Tooles.createLoadingDialog(this, "请稍等...");
			dialog.show();
			IntefaceManager.sendModifyUserInfo(type, text, handler,
					this);
		}
	}

	private boolean check() {
		String text = inputBoxView.getText().toString();
		int netState = Tooles.checkNetState(this);
		// Empty input shows a toast that matches the type; an unknown type returns false with no
		// message.
		if (text.length() == 0) {
			if (type == 1)
				Toast.makeText(this, "请输入昵称！", Toast.LENGTH_SHORT).show();
			else if (type == 2)
				Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
			else if (type == 3)
				Toast.makeText(this, "请输入地址！", Toast.LENGTH_SHORT).show();
			else if (type == 4)
				Toast.makeText(this, "请输入联系电话！", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Text equal to the starting value is rejected silently, without a toast, so no request is
		// sent.
		if (this.text != null && this.text.equals(text)) {
			return false;
		}

		if (netState == 0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
