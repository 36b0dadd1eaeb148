/*
 * Shows the user's electric boxes in a list, filters it by a typed query, and connects to the box
 * the user taps. A tap chooses a direct LAN login or a server login from the network state and the
 * cached LAN entry, and the shared handler receives the outcome codes sent back by
 * IntefaceManager. Each final outcome, success or failure, makes the chosen box the app-wide
 * StaticDatas.deviceData, saves it to AutoDeviceDB and restarts the main activity's work. The
 * device list lives in the static StaticDatas.userDevices, which updateUserDevices rebuilds and
 * which electricDevices points at unless a search is active. Child screens all use request code
 * 800, and their result codes decide whether to refresh, add or close.
 */
package com.brirodex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brirodex.adapter.ElectricBoxAdapter;
import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.common.WiringPostTimer;
import com.brirodex.db.AutoDeviceDB;
import com.brirodex.db.DevicesDB;
import com.brirodex.model.DeviceData;
import com.brirodex.toole.AnalyticalTooles;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;
import com.brirodex.zxing.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ElectricBoxActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Reassigned rather than copied: it points at StaticDatas.userDevices, at searchDevices, or at
	 * its own initial empty list, so calling clear on it empties whichever list it currently
	 * aliases.
	 */
	public List<DeviceData> electricDevices = new ArrayList<DeviceData>();// 电箱
	private ElectricBoxAdapter adapter;
	private RelativeLayout loadingBgView;
	private String deviceId, password;
	private Dialog dialog;
	/**
	 * The box picked by the latest tap, which handler cases 2, 3 and 4 publish as the global
	 * device; it is the list element itself, so setIp and setPort on it also change the entry
	 * shown in the list.
	 */
	public DeviceData _deviceData;
	/**
	 * Row index of the last tap, used to scroll back to that row once a connection outcome
	 * arrives.
	 */
	private int selectPosition = 0;
	private MyBroadcastReciver myBroadcastRecive;
	private EditText edSearch;
	private List<DeviceData> searchDevices = new ArrayList<DeviceData>();
	/**
	 * Route of the pending attempt; a "LAN" value lets case 4 retry over WAN, and each final
	 * outcome copies it into StaticDatas.WanORLan.
	 */
	private String WanORLan = "WAN";// 记录当前的连接方式，内、外网
	/**
	 * True while the search box holds text; decides whether taps and refreshes read searchDevices
	 * or StaticDatas.userDevices.
	 */
	private boolean isSearch = false; // 标记是否是查找状态

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electricbox);
		// initView must run before initDatas, which uses loadingBgView; edSearch is still null
		// here, but initDatas(false) only touches it when isSearch is already true, which it never
		// is at creation.
		initView();
		initDatas(false);
		// 注册广播接收者
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.devicestate");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, intentFilter);
		// Real-time UDP is switched off while this screen exists and switched back on in
		// onDestroy.
		StaticDatas.isRealTimeUDP = false;

		edSearch = (EditText) findViewById(R.id.ed_search);
		edSearch.addTextChangedListener(tw);

		SysApplication.getInstance().addActivity(this);// 把当前activity添加的activity集中管理类
	}

	private TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			L.i("afterTextChanged====>" + s);
			// Every change to non-empty text reruns the filter; emptying the box restores the full
			// list.
			if (s.toString().length() > 0) {
				isSearch = true;
				initSearch(s.toString());
			} else {
				isSearch = false;
				// After a search electricDevices still aliases searchDevices, so clear empties the
				// search list before the field is pointed back at the global list.
				if (StaticDatas.userDevices != null && electricDevices != StaticDatas.userDevices) {
					electricDevices.clear();
					electricDevices = StaticDatas.userDevices;
				}
				adapter.notifyDataSetChanged();
			}
		}

	};

	// 搜索
	private void initSearch(String s) {
		// The same searchDevices list is reused for every query; any exception during the scan is
		// printed and leaves electricDevices unassigned for this query.
		searchDevices.clear();
		int i = 0;
		try {
			for (i = 0; i < StaticDatas.userDevices.size(); i++) {
				DeviceData deviceData = StaticDatas.userDevices.get(i);
				String loginId = deviceData.getLoginId();
				String name = deviceData.getName();
				// Case-insensitive substring match on login id or name: the query "ab" matches the
				// login id "XAB12", since both sides are lowercased before indexOf.
				if (loginId.toLowerCase().indexOf(s.toLowerCase()) != -1
						|| name.toLowerCase().indexOf(s.toLowerCase()) != -1) {
					searchDevices.add(StaticDatas.userDevices.get(i));
				}

			}
			electricDevices = searchDevices;
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StaticDatas.isRealTimeUDP = true;
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);// 集合中移除当前的activity
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.i("isAddBox===>" + StaticDatas.isAddBox);
		// The isAddBox flag is consumed once: the list reloads with the overlay shown and the flag
		// is cleared, so later resumes do not reload.
		if (StaticDatas.isAddBox) {
			initDatas(true);
			StaticDatas.isAddBox = false;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 500 means the box list changed, 600 carries a scanned code from CaptureActivity,
		// and 700 closes this screen as well.
		if (requestCode == 800 && resultCode == 500) {// 修改电箱成功，刷新电箱列表
			initDatas(true);
		} else if (requestCode == 800 && resultCode == 600) {// 扫描二维码成功

			String code = data.getStringExtra("code");
			L.i("Mantunsci_====>"+code.indexOf("Mantunsci_"));
			if (code != null && code.length() > 0) {
				// Codes containing "Mantunsci_" go to AddEleBox2Activity; any other code goes to
				// AddEleBoxActivity with type 2, which sets it apart from the manual add path that
				// passes type 1.
				if(code.indexOf("Mantunsci_")!=-1){
					Intent intent = new Intent();
					intent.putExtra("code", code);
					intent.setClass(ElectricBoxActivity.this, AddEleBox2Activity.class);
					startActivityForResult(intent, 800);
				}else{
					Intent intent = new Intent();
					intent.putExtra("type", 2);
					intent.putExtra("code", code);
					intent.setClass(ElectricBoxActivity.this, AddEleBoxActivity.class);
					startActivityForResult(intent, 800);
				}
			}

		}else if (requestCode == 800 && resultCode == 700) {
			finish();
		}
	}

	// 初始化View
	private void initView() {
		loadingBgView = (RelativeLayout) findViewById(R.id.loadingbg);
		listView = (ListView) findViewById(R.id.elebox_list);
		// If the global list is null at creation, electricDevices keeps its own empty ArrayList.
		if (StaticDatas.userDevices != null) {
			electricDevices = StaticDatas.userDevices;
		}
		adapter = new ElectricBoxAdapter(this);
		listView.setAdapter(adapter);
	}

	// 初始化数据
	private void initDatas(boolean isInit) {
		// The loading overlay appears on an empty list or a forced reload; handler case 1 hides it
		// after the reply is processed.
		if (StaticDatas.userDevices.size() == 0 || isInit) {
			loadingBgView.setVisibility(View.VISIBLE);
		}
		// A reload during a search drops the search: searchDevices is emptied through the alias,
		// the field returns to the global list, and setText("") fires the watcher, whose empty
		// branch also resets isSearch.
		if (isSearch) {
			if (StaticDatas.userDevices != null) {
				electricDevices.clear();
				electricDevices = StaticDatas.userDevices;
				edSearch.setText("");
				isSearch = false;
			}
		}
		// The reply returns to handler as message 1, which calls updateUserDevices.
		IntefaceManager.sendUserDevices(handler, this);// 请求用户下的所有设备
	}

	// 更新获和新用户在线电箱
	private void updateUserDevices() {
		// The static list is cleared and refilled in place, so every holder of
		// StaticDatas.userDevices sees the new contents; if the per-user cache file is absent,
		// unreadable or parses to null, only the local boxes remain.
		StaticDatas.userDevices.clear();
		String path = StaticDatas.baseSaveUrl + "/Cache/userdevices_" + StaticDatas.userId;
		if (new File(path).exists()) {
			try {
				List<DeviceData> devices = AnalyticalTooles.analyticalUserDevices(Tooles.readCacheFile(path), this);
				if (devices != null) {
					StaticDatas.userDevices.addAll(devices);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 读取本地的电箱
		DevicesDB devicesDB = new DevicesDB(this);
		devicesDB.open();
		List<DeviceData> adds = devicesDB.getDevices();
		devicesDB.close();
		// Boxes stored locally in DevicesDB are inserted at index 0, so they come before the
		// cached server boxes.
		StaticDatas.userDevices.addAll(0, adds);

		// If the connected box's login id (compared case-insensitively) is not in the rebuilt
		// list, or the list is empty, the box is dropped: its auto-login row is deleted, the main
		// activity is stopped and sent message 6, the global device is cleared and push is
		// registered with an empty id and 1; both branches below do the same steps.
		boolean isHava = false;
		if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null) {
			String ID = StaticDatas.deviceData.getLoginId();
			if (StaticDatas.userDevices.size() > 0) {
				for (DeviceData deviceData : StaticDatas.userDevices) {
					String loginId = deviceData.getLoginId();
					if (loginId != null && loginId.length() > 0 && loginId.toUpperCase().equals(ID.toUpperCase())) {
						isHava = true;
						break;
					}
				}
				if (!isHava) {
					// 删除自动登录
					AutoDeviceDB autoDeviceDB = new AutoDeviceDB(this);
					autoDeviceDB.open();
					autoDeviceDB.delete(ID);
					autoDeviceDB.close();
					if (StaticDatas.mainActivity != null) {
						StaticDatas.mainActivity.stop(true);
						StaticDatas.mainActivity.handler.sendEmptyMessage(6);
					}
					StaticDatas.deviceData = null;
					Tooles.registerXGPush("", 1);
				}
			} else {
				// 删除自动登录
				AutoDeviceDB autoDeviceDB = new AutoDeviceDB(this);
				autoDeviceDB.open();
				autoDeviceDB.delete(ID);
				autoDeviceDB.close();
				if (StaticDatas.mainActivity != null) {
					StaticDatas.mainActivity.stop(true);
					StaticDatas.mainActivity.handler.sendEmptyMessage(6);
				}
				StaticDatas.deviceData = null;
				Tooles.registerXGPush("", 1);
			}
		}
		if (isSearch) {
			if (searchDevices != null) {
				electricDevices = searchDevices;
			}
		} else {
			if (StaticDatas.userDevices != null) {
				electricDevices = StaticDatas.userDevices;
			}
		}
		adapter.notifyDataSetChanged();
	}

	// *************************************** Action 事件 *************************************//
	public void backAction(View v) {
		finish();
	}

	public void scansAction(View v) {
		// When Tooles.setCAMERAPermission returns true the scanner opens and reports back as
		// result 600; otherwise, on Android 6.0 and above, camera permission is requested with
		// request code 1 if not yet granted, and the scanner is not opened on this tap.
		if(Tooles.setCAMERAPermission(ElectricBoxActivity.this)){
			Intent openCameraIntent = new Intent();
			openCameraIntent.setClass(ElectricBoxActivity.this, CaptureActivity.class);
			startActivityForResult(openCameraIntent, 800);
		}else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					//权限还没有授予，需要在这里写申请权限的代码
					requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.CAMERA},1);//第一个参数是请求权限字符串数组，第二个参数是申请码
				}
			}
		}
	}

	public void addEleBoxAction(View v) {
		Intent intent = new Intent();
		intent.putExtra("type", 1);
		intent.setClass(ElectricBoxActivity.this, AddEleBoxActivity.class);
		startActivityForResult(intent, 800);
	}

	public void changePasswordAction(View v) {
		// Both this action and networkAction do nothing but show a toast until a box is connected.
		if (StaticDatas.deviceData == null) {
			Toast.makeText(ElectricBoxActivity.this, "请连接电箱后，再操作！", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(ElectricBoxActivity.this, ChangePasswordActivity.class);
		startActivity(intent);
	}

	public void networkAction(View v) {
		if (StaticDatas.deviceData == null) {
			Toast.makeText(ElectricBoxActivity.this, "请连接电箱后，再操作！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Network settings open when the app-wide route is LAN or the box is reachable over UDP;
		// otherwise a toast asks for the local network and names the box's current SSID when it is
		// known.
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			Intent intent = new Intent();
			intent.setClass(ElectricBoxActivity.this, WifisActivity.class);
			startActivity(intent);
		} else {
			if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
				Intent intent = new Intent();
				intent.setClass(ElectricBoxActivity.this, WifisActivity.class);
				startActivity(intent);
			} else {
				String message = "请在局域网内使用！";
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.getSsID() != null
						&& StaticDatas.deviceData.getSsID().length() > 0) {
					message = "此电箱当前连接的网络是" + StaticDatas.deviceData.getSsID() + "，如果想修改网络请在局域网内使用！";
				}
				Toast.makeText(ElectricBoxActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void editAction(View v) {
		// The clicked view's tag must hold the row index as an Integer; an index past the end does
		// nothing, and a saved edit comes back as result 500, which reloads the list.
		int position = (Integer) v.getTag();
		if (electricDevices != null && position < electricDevices.size()) {
			DeviceData deviceData = electricDevices.get(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("DeviceData", deviceData);
			intent.putExtras(bundle);
			intent.setClass(ElectricBoxActivity.this, EditEleBoxActivity.class);
			startActivityForResult(intent, 800);
		}
	}

	public void itemClickAction(View v) {
		final int position = (Integer) v.getTag();
		L.i("position===>" + position);
		// During a search the index points into the filtered electricDevices, otherwise straight
		// into StaticDatas.userDevices; apart from that the two branches are the same.
		if (isSearch) {
			if (electricDevices != null && position < electricDevices.size()) {
				// 判断1.保证用户选择的电箱不跟之前连接的电箱一样
				DeviceData deviceData = electricDevices.get(position);
				// Tapping the box that is already the global device, with login ids compared
				// case-insensitively, does nothing.
				if (deviceData != null && deviceData.getLoginId() != null && deviceData.getLoginId().length() > 0
						&& StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && deviceData
								.getLoginId().toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase())) {
					return;
				}

				if (deviceData != null) {
					_deviceData = deviceData;
					selectPosition = position;
					deviceId = deviceData.getLoginId().toUpperCase();
					password = deviceData.getPasswork();// 获取选择的电箱连接密码
					// Result 0 only shows a no-network toast; any other result first calls
					// mainActivity.stop(false). Result 1 always logs in through the server, result
					// 2 checks for a LAN entry, and other values stop and do nothing more.
					int result = Tooles.checkNetState(this);
					if (result != 0 && StaticDatas.mainActivity != null) {
						StaticDatas.mainActivity.stop(false);
					}
					if (result == 0) {
						Toast.makeText(ElectricBoxActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
					} else if (result == 1) {
						dialog = Tooles.createLoadingDialog(ElectricBoxActivity.this, "连接中，请稍等...");
						dialog.show();
						WanORLan = "WAN";
						IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
					} else if (result == 2) {
						dialog = Tooles.createLoadingDialog(ElectricBoxActivity.this, "连接中，请稍等...");
						dialog.show();
						// deviceDatas is looked up by the upper-cased login id. An entry with an
						// IP that is not UDP gets a direct LAN login with its IP and port copied
						// onto the chosen box; an entry with an IP that is UDP copies IP, port and
						// SSID and marks the box UDP, then takes the server login like a missing
						// entry.
						DeviceData deviceData2 = StaticDatas.deviceDatas.get(deviceId);
						if (deviceData2 != null && deviceData2.getIp() != null && deviceData2.getIp().length() > 0
								&& !deviceData2.isUDP()) {
							WanORLan = "LAN";
							_deviceData.setIp(deviceData2.getIp());
							_deviceData.setPort(deviceData2.getPort());
							IntefaceManager.sendLogin(_deviceData, handler, false, true);
						} else {
							if(deviceData2 != null && deviceData2.getIp() != null && deviceData2.getIp().length() > 0&&deviceData2.isUDP()){
								_deviceData.setIp(deviceData2.getIp());
								_deviceData.setPort(deviceData2.getPort());
								_deviceData.setSsID(deviceData2.getSsID());
								_deviceData.setUDP(true);
							}
							WanORLan = "WAN";
							IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
						}

					}
				}
			}

		} else {
			// Same flow as the search branch, with the index read from the full global list.
			if (StaticDatas.userDevices != null && position < StaticDatas.userDevices.size()) {
				// 判断1.保证用户选择的电箱不跟之前连接的电箱一样
				DeviceData deviceData = StaticDatas.userDevices.get(position);
				if (deviceData != null && deviceData.getLoginId() != null && deviceData.getLoginId().length() > 0
						&& StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && deviceData
								.getLoginId().toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase())) {
					return;
				}

				if (deviceData != null) {
					_deviceData = deviceData;
					selectPosition = position;
					deviceId = deviceData.getLoginId().toUpperCase();
					password = deviceData.getPasswork();// 获取选择的电箱连接密码
					int result = Tooles.checkNetState(this);
					if (result != 0 && StaticDatas.mainActivity != null) {
						StaticDatas.mainActivity.stop(false);
					}
					if (result == 0) {
						Toast.makeText(ElectricBoxActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
					} else if (result == 1) {
						dialog = Tooles.createLoadingDialog(ElectricBoxActivity.this, "连接中，请稍等...");
						dialog.show();
						WanORLan = "WAN";
						IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
					} else if (result == 2) {
						dialog = Tooles.createLoadingDialog(ElectricBoxActivity.this, "连接中，请稍等...");
						dialog.show();
						DeviceData deviceData2 = StaticDatas.deviceDatas.get(deviceId);
						if (deviceData2 != null && deviceData2.getIp() != null && deviceData2.getIp().length() > 0
								&& !deviceData2.isUDP()) {
							WanORLan = "LAN";
							_deviceData.setIp(deviceData2.getIp());
							_deviceData.setPort(deviceData2.getPort());
							IntefaceManager.sendLogin(_deviceData, handler, false, true);
						} else {
							if(deviceData2 != null && deviceData2.getIp() != null && deviceData2.getIp().length() > 0&&deviceData2.isUDP()){
								_deviceData.setIp(deviceData2.getIp());
								_deviceData.setPort(deviceData2.getPort());
								_deviceData.setSsID(deviceData2.getSsID());
								_deviceData.setUDP(true);
							}
							WanORLan = "WAN";
							IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Outcome codes: 1 device list, 2 connection failure, 3 login success, 4 server login result,
	 * 110 forwarding setup. Cases 2, 3 and the final branch of 4 share steps: publish the route
	 * and _deviceData with login true, re-point the list, scroll to selectPosition, save to
	 * AutoDeviceDB, send mainActivity message 6 and start it, and register push with the login id
	 * and 0; they differ in the online flag and the toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:// 用户登录电箱成功
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(ElectricBoxActivity.this, "连接成功！", Toast.LENGTH_SHORT).show();
				StaticDatas.WanORLan = WanORLan;
				StaticDatas.deviceData = _deviceData;
				StaticDatas.deviceData.setLogin(true);
				StaticDatas.deviceData.setOnline(true);
				if (isSearch) {
					if (searchDevices != null) {
						electricDevices = searchDevices;
					}
				} else {
					if (StaticDatas.userDevices != null) {
						electricDevices = StaticDatas.userDevices;
					}
				}
				adapter.notifyDataSetChanged();
				listView.setSelection(selectPosition);// 选择位置

				// 保存自动登录
				AutoDeviceDB db = new AutoDeviceDB(ElectricBoxActivity.this);
				db.open();
				db.insert(StaticDatas.deviceData);
				db.close();

				if (StaticDatas.mainActivity != null) {
					StaticDatas.mainActivity.handler.sendEmptyMessage(6);
					StaticDatas.mainActivity.start();
				}
				if (StaticDatas.deviceData != null) {
					Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
				}

				break;

			case 4: // 用户登录服务器
				// 局域网登录失败时，改用外网重新登录
				if (WanORLan != null && WanORLan.equals("LAN")) {
					WanORLan = "WAN";
					deviceId = _deviceData.getLoginId();
					password = _deviceData.getPasswork();
					IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					String msgStr = "连接失败";
					// For a UDP box the failure is shown and stored as "局域网在线", and unless its
					// login id starts with "187", message 110 is queued.
					if (_deviceData.isUDP()) {
						msgStr = "局域网在线";
						if (!_deviceData.getLoginId().substring(0, 3).equals("187")) {
							handler.sendEmptyMessage(110);
						}
					}
					Toast.makeText(ElectricBoxActivity.this, msgStr, Toast.LENGTH_SHORT).show();
					StaticDatas.WanORLan = WanORLan;
					StaticDatas.deviceData = _deviceData;
					StaticDatas.deviceData.setLogin(true);
					StaticDatas.deviceData.setOnline(false);
					StaticDatas.deviceData.setFailMessage(msgStr);

					if (isSearch) {
						if (searchDevices != null) {
							electricDevices = searchDevices;
						}
					} else {
						if (StaticDatas.userDevices != null) {
							electricDevices = StaticDatas.userDevices;
						}
					}
					adapter.notifyDataSetChanged();
					listView.setSelection(selectPosition);// 选择位置

					// 保存自动登录
					AutoDeviceDB autoDeviceDB = new AutoDeviceDB(ElectricBoxActivity.this);
					autoDeviceDB.open();
					autoDeviceDB.insert(StaticDatas.deviceData);
					autoDeviceDB.close();

					if (StaticDatas.mainActivity != null) {
						StaticDatas.mainActivity.handler.sendEmptyMessage(6);
						StaticDatas.mainActivity.start();
					}
					if (StaticDatas.deviceData != null) {
						Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
					}
				}
				break;

			case 2: // 连接电箱连接失败
				if (dialog != null) {
					dialog.dismiss();
				}
				String message = "连接失败！";
				// The text is read from the previous global device before _deviceData replaces it,
				// so the toast can carry the earlier box's failure text.
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null
						&& StaticDatas.deviceData.getFailMessage().length() > 0) {
					message = StaticDatas.deviceData.getFailMessage();
				}
				StaticDatas.WanORLan = WanORLan;
				StaticDatas.deviceData = _deviceData;
				StaticDatas.deviceData.setLogin(true);
				StaticDatas.deviceData.setOnline(false);
				StaticDatas.deviceData.setFailMessage(message);

				// For a UDP box the toast changes after the earlier text was already stored as the
				// fail message, so the stored and the shown texts differ; unless the id starts
				// with "187", message 110 follows.
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
					message = "局域网在线";
					if (!_deviceData.getLoginId().substring(0, 3).equals("187")) {
						handler.sendEmptyMessage(110);
					}
				}

				Toast.makeText(ElectricBoxActivity.this, message, Toast.LENGTH_SHORT).show();

				if (isSearch) {
					if (searchDevices != null) {
						electricDevices = searchDevices;
					}
				} else {
					if (StaticDatas.userDevices != null) {
						electricDevices = StaticDatas.userDevices;
					}
				}
				adapter.notifyDataSetChanged();
				listView.setSelection(selectPosition);// 选择位置

				// 保存自动登录
				AutoDeviceDB autoDeviceDB = new AutoDeviceDB(ElectricBoxActivity.this);
				autoDeviceDB.open();
				autoDeviceDB.insert(StaticDatas.deviceData);
				autoDeviceDB.close();

				if (StaticDatas.mainActivity != null) {
					StaticDatas.mainActivity.handler.sendEmptyMessage(6);
					StaticDatas.mainActivity.start();
				}
				if (StaticDatas.deviceData != null) {
					Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
				}

				break;

			case 1:// 用户设备列表
				// Rebuild first, then hide the overlay that initDatas showed.
				updateUserDevices();
				loadingBgView.setVisibility(View.GONE);
				break;
			case 110:// 设置转发地址
				// Only obtains the WiringPostTimer instance for this context; any further setup
				// happens inside getInstance.
				WiringPostTimer.getInstance(ElectricBoxActivity.this);
				break;
			default:
				break;
			}
		}

	};

	// 广播接收者
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On each device-state broadcast the list field is re-pointed to the active source and
			// the adapter is told to redraw.
			if (intent.getAction().equals("cn.update.devicestate")) {
				if (adapter != null) {
					if (isSearch) {
						if (searchDevices != null) {
							electricDevices = searchDevices;
						}
					} else {
						if (StaticDatas.userDevices != null) {
							electricDevices = StaticDatas.userDevices;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
