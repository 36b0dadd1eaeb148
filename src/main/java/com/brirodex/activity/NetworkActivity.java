/*
 * Changes the Wi-Fi name and password used by the current device in StaticDatas.deviceData.
 * onCreate prefills the old SSID from the device and the new SSID from the phone's current Wi-Fi.
 * saveAction validates through check, then sends old and new credentials over UDPManager when the
 * device is flagged UDP with an IP, and through IntefaceManager otherwise. In the handler,
 * messages 1 and 9 mean success: they set WanORLan to WAN and return to ElectricBoxActivity.
 * Message 9 also clears the UDP flag, and messages 2 and 10 report failure.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.common.UDPManager;
import com.brirodex.toole.Tooles;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkActivity extends BaseActivity {
	private EditText oldSSIDInputBox, passwordInputBox, newSSIDInputBox,
			newPasswordInputBox;

	private Dialog dialog;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null)
				dialog.dismiss();
			switch (msg.what) {
			case 1:
				StaticDatas.WanORLan = "WAN";
				Toast.makeText(NetworkActivity.this, "保存成功", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(NetworkActivity.this,
						ElectricBoxActivity.class);
				// CLEAR_TOP brings back an ElectricBoxActivity already in the task and closes the
				// screens above it, including this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case 2:
				Toast.makeText(NetworkActivity.this, "保存失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 9:
				// Same as case 1, but it also clears the device's UDP flag, so the next saveAction
				// sends through IntefaceManager.
				StaticDatas.WanORLan = "WAN";

				StaticDatas.deviceData.setUDP(false);

				Toast.makeText(NetworkActivity.this, "保存成功", Toast.LENGTH_SHORT)
						.show();
				Intent intent2 = new Intent(NetworkActivity.this,
						ElectricBoxActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);
				break;
			case 10:
				Toast.makeText(NetworkActivity.this, "保存失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.networkview);

		oldSSIDInputBox = (EditText) findViewById(R.id.network_oldssid);
		passwordInputBox = (EditText) findViewById(R.id.network_pwd);
		newSSIDInputBox = (EditText) findViewById(R.id.network_newssid);
		newPasswordInputBox = (EditText) findViewById(R.id.network_newpwd);

		if (StaticDatas.deviceData != null)
			oldSSIDInputBox.setText(StaticDatas.deviceData.getSsID());

		// Offers the phone's current Wi-Fi as the new SSID, unless it equals the device's login
		// id; in that case the field is cleared. For example, a phone on network X with device
		// login id X leaves the field empty.
		String ssid = Tooles.getWifiName(this);
		if (ssid != null && ssid.length() > 0) {
			newSSIDInputBox.setText(ssid);

			if (StaticDatas.deviceData != null
					&& StaticDatas.deviceData.getLoginId() != null) {
				if (StaticDatas.deviceData.getLoginId().equals(ssid)) {

					newSSIDInputBox.setText("");

				}
			}

		}
		// Focus goes to the old password when the old SSID is already filled, and to the old SSID
		// field otherwise.
		if (oldSSIDInputBox.getText().toString().length() > 0) {
			passwordInputBox.setFocusable(true);
			passwordInputBox.setFocusableInTouchMode(true);
			passwordInputBox.requestFocus();
		} else {
			oldSSIDInputBox.setFocusable(true);
			oldSSIDInputBox.setFocusableInTouchMode(true);
			oldSSIDInputBox.requestFocus();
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

	/**
	 * Each tap flips the view's selected state: selected shows the password as plain text,
	 * unselected masks it. Tag "1" targets the old-password box, and any other tag targets the new
	 * one.
	 */
	public void passwordAction(View view) {
		String tag = (String) view.getTag();
		view.setSelected(!view.isSelected());
		if (view.isSelected()) {
			if (tag.equals("1")) {
				passwordInputBox
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else
				newPasswordInputBox
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
		} else {
			if (tag.equals("1")) {
				passwordInputBox
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			} else
				newPasswordInputBox
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
		}
	}

	public void saveAction(View view) {
		if (check()) {
			String oldSSID = oldSSIDInputBox.getText().toString();
			String oldPwd = passwordInputBox.getText().toString();
			String newSSID = newSSIDInputBox.getText().toString();
			String newPwd = newPasswordInputBox.getText().toString();
			if (oldSSID == null)
				oldSSID = "";
			if (oldPwd == null)
				oldPwd = "";

			if (newPwd == null)
				newPwd = "";

			// The request fields are keyed oldssid, oldpwd, ssid and pwd.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("oldssid", oldSSID);
			map.put("oldpwd", oldPwd);
			map.put("ssid", newSSID);
			map.put("pwd", newPwd);

			dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
			dialog.show();

			// UDP is used only when the device is flagged UDP and has a non-empty IP. check() has
			// already ensured that deviceData is non-null here.
			if (StaticDatas.deviceData.isUDP()
					&& StaticDatas.deviceData.getIp().length() > 0) {
				UDPManager.getInstance().sendNetWork(map, handler);
			} else {
				IntefaceManager.sendNetWork(map, handler, this);
			}
		}
	}

	/**
	 * 判断SSID是否为1-19个字符，且只含字母、数字及部分符号
	 */
	private boolean checkWifiName(String ssid) {
		// Inside the brackets the escaped hyphens are literal, and ^ is literal because it is not
		// first. For example, "Home_Net-5" matches, while a 20-character name or any Chinese
		// character fails.
		String rex = "^[A-Za-z0-9!@#$%^&*()\\-_+\\-,.=/]{1,19}$";
		Pattern pattern = Pattern.compile(rex);
		Matcher m = pattern.matcher(ssid);
		if (m.matches())
			return true;
		else
			return false;
	}

	/**
	 * Only the new SSID and the new password are required; the old SSID and old password may be
	 * left empty.
	 */
	private boolean check() {
		String oldSSID = oldSSIDInputBox.getText().toString();
		String oldPwd = passwordInputBox.getText().toString();
		String newSSID = newSSIDInputBox.getText().toString();
		String newPwd = newPasswordInputBox.getText().toString();

		if (newSSID.length() == 0) {
			Toast.makeText(this, "请输入新SSID！", Toast.LENGTH_SHORT).show();
			return false;
		}

		// The character-set rule applies only to UDP devices; other devices accept any non-empty
		// SSID.
		if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
			if (!checkWifiName(newSSID)) {
				Toast.makeText(
						this,
						"SSID最多支持19个英文字符，不支持中文，支持字符包含0~9，a~z，A~Z,!@#$%^&*()_+-,.=！",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (newPwd.length() == 0) {
			Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT).show();
			return false;
		}

		int netState = Tooles.checkNetState(this);
		if (netState == 0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Read as null || (!online && !UDP), so a UDP device passes even when it is not online. If
		// the device has its own failure message, that message replaces the default toast.
		if (StaticDatas.deviceData == null
				|| !StaticDatas.deviceData.isOnline()
				&& !StaticDatas.deviceData.isUDP()) {
			String text = "您连接的电箱不在线！";
			if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null
					&& StaticDatas.deviceData.getFailMessage().length() > 0)
				text = StaticDatas.deviceData.getFailMessage();

			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
