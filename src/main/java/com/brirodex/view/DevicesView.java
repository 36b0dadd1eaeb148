/*
 * Shows a drop-down list of the devices in StaticDatas.userDevices under a parent view and
 * switches the current device when a row is tapped. The constructor builds the popup and registers
 * a receiver for "cn.update.devicestate" that re-measures the row text and refreshes the adapter;
 * the popup's dismiss listener unregisters that receiver. A tap on another device stores it in
 * _deviceData and starts a login through IntefaceManager, with the handler as callback. Handler
 * messages 2, 3 and 4 then make _deviceData the current StaticDatas.deviceData, save it in
 * AutoDeviceDB, call StaticDatas.mainActivity.start() and broadcast "cn.update.selectDevice".
 */
package com.brirodex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.activity.R;
import com.brirodex.adapter.DevicesAdapter;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.common.WiringPostTimer;
import com.brirodex.db.AutoDeviceDB;
import com.brirodex.model.DeviceData;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;

public class DevicesView {
	private Context context;
	private View parent;
	private ImageView iconView;
	private PopupWindow muenpopup;
	private int textWidth = 0;
	private DevicesAdapter adapter;
	/**
	 * Device picked in the list whose login is pending; the handler makes it the current device
	 * once a result message arrives.
	 */
	private DeviceData _deviceData;
	/**
	 * Loading dialog shown while a login runs; each result branch of the handler dismisses it.
	 */
	private Dialog dialog;
	/**
	 * Route of the current login attempt: "LAN" when logging in directly with a stored ip and
	 * port, "WAN" when going through the server. It is copied to StaticDatas.WanORLan on a result,
	 * and a failed "LAN" attempt makes message 4 retry over WAN.
	 */
	private String WanORLan = "WAN";
	public DevicesView(Context context, View parent, ImageView iconView) {
		this.context = context;
		this.parent = parent;
		this.iconView = iconView;
		// The popup and adapter are built before the receiver is registered, so the adapter exists
		// before any state broadcast reaches the receiver.
		initMuenPopupMenu();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.devicestate");
		myBroadcastRecive = new MyBroadcastReciver();
		// The receiver is unregistered in the popup's dismiss listener, the only place that calls
		// unregisterReceiver.
		context.registerReceiver(myBroadcastRecive, filter);
	}

	private void initMuenPopupMenu() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		View v = inflater.inflate(R.layout.devices, null);		
		ListView _list = (ListView)v.findViewById(R.id.list);
		_list.setOnItemClickListener(itemClickListener);
		
		// The width must be known before the adapter is created, because it is passed to the
		// adapter's constructor.
		getTextWidth();
		
		adapter = new DevicesAdapter(context, textWidth);
		_list.setAdapter(adapter);
		
		// The status bar height is looked up by its system resource name; when none is found it
		// stays -1, which adds one pixel to the usable height below.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBar_height = -1;
		if (resourceId > 0) {
			statusBar_height = context.getResources().getDimensionPixelSize(resourceId);
		}
		
		int navBar_height = (int) context.getResources().getDimension(R.dimen.navbar_height);

		DisplayMetrics dm = new DisplayMetrics();  
	    ( (Activity) context ).getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    int width = dm.widthPixels;
		// Usable height is the screen height minus the status and navigation bars, and it caps the
		// popup height.
		int height = dm.heightPixels - (statusBar_height + navBar_height);
		
		View cellv = inflater.inflate(R.layout.devices_cell, null);
		LinearLayout _menu = (LinearLayout) cellv.findViewById(R.id.item);
		LayoutParams _lp = _menu.getLayoutParams();
		// itemHeight holds the declared height of the row layout's root.
		int itemHeight = _lp.height;
		// The height falls back to 150 px with no device list; otherwise it is rows times row
		// height, e.g. 4 devices at 80 px give 320, then cut to the usable height if larger.
		int myheight = 150;
		if (StaticDatas.userDevices != null) {
			myheight = StaticDatas.userDevices.size() * itemHeight;
		}
		
		if (myheight > height) {
			myheight = height;
		}
		
		// The popup takes focus, and with a background drawable set, a touch outside it dismisses
		// it.
		muenpopup = new PopupWindow(v, width, myheight, true);
		muenpopup.setOutsideTouchable(true);
		muenpopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.devices_bg));
		muenpopup.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				// Every dismissal, whether from show(), a row tap or an outside touch, resets the
				// title icon here.
				iconView.setImageResource(R.drawable.title_accessory1);
				if (myBroadcastRecive != null) {
					context.unregisterReceiver(myBroadcastRecive);
					myBroadcastRecive = null;
				}
			}	
		});	
	}
	
	/**
	 * Sets textWidth to the widest row text: for each device the larger of its login id width and
	 * name width, measured with the row text view's text size. For the current device a status
	 * suffix is appended to the id before measuring, so the column fits it. textWidth is left
	 * unchanged when userDevices is null.
	 */
	private void getTextWidth() {
		if (StaticDatas.userDevices != null) {
			int idWidth = 0;
			int nameWidth = 0;
			int _tvWidth = 0;
			String deviceId = "";
			String deviceName = "";
			boolean selected = false;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TextView _tv = (TextView) inflater.inflate(R.layout.devices_cell, null).findViewById(R.id.elebox_name);
			Paint paint = new Paint();
			paint.setTextSize(_tv.getTextSize());
			textWidth = 0;
			for(DeviceData device : StaticDatas.userDevices) {
				deviceId = device.getLoginId();
				deviceName = device.getName();
				// The current device is matched case-insensitively by login id; a null or empty id
				// never matches.
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && (deviceId != null) && (deviceId.length() > 0) && (deviceId.toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase()))) {
					selected = true;	
				} else {
					selected = false;
				}
				if (selected) {
					String loginState = "";
					// An offline device with a null or empty fail message gets no suffix.
					// Otherwise the first keyword found, checked in this order, picks the suffix,
					// and any other message gets the generic failure suffix.
					if ((StaticDatas.deviceData != null) && (!StaticDatas.deviceData.isOnline())) {
						String failMessage = StaticDatas.deviceData.getFailMessage();
						if ((failMessage != null) && (failMessage.length() > 0)) {
							if (failMessage.indexOf("密码错误") != -1) {
								loginState = "(连接失败，密码有误)";
							} else if (failMessage.indexOf("网络") != -1) {
								loginState = "(连接失败，无网络)";
							} else if (failMessage.indexOf("未注册") != -1) {
								loginState = "(连接失败，设备未注册)";
							} else if (failMessage.indexOf("不在线") != -1) {
								loginState = "(不在线)";
							} else if (failMessage.indexOf("局域网在线") != -1) {
								loginState = "(局域网在线)";
							}else {
								loginState = "(连接失败)";
							}							
						}
					} else if ((StaticDatas.deviceData != null) && (StaticDatas.deviceData.isOnline())) {
						loginState = "(在线)";
					}
					deviceId += loginState;
				}
				// The +1 rounds the fractional width up after truncation, e.g. a measured 87.4 px
				// becomes 88.
				idWidth = (int) paint.measureText(deviceId) + 1;
				nameWidth = (int) paint.measureText(deviceName) + 1;
				if (idWidth >= nameWidth) {
					_tvWidth = idWidth;
				} else {
					_tvWidth = nameWidth;
				}
				if (textWidth < _tvWidth) {
					textWidth = _tvWidth;
				}
			}
		}
	}
	
	private MyBroadcastReciver myBroadcastRecive;
	
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.update.devicestate")) {
				if (adapter != null){
					// Re-measuring and passing the new width lets a longer status suffix fit
					// before the list redraws.
					getTextWidth();
					adapter.textWidth = textWidth;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Toggles the popup, swapping the title icon between its closed and open images.
	 */
	public void show() {
		if (muenpopup != null) {
			if (muenpopup.isShowing()) {
				iconView.setImageResource(R.drawable.title_accessory1);
				muenpopup.dismiss();
			} else {
				iconView.setImageResource(R.drawable.title_accessory2);
				muenpopup.showAsDropDown(parent, 0, 0);
			}
		}
	}
	
	private String deviceId;
	private String password;
	
	/**
	 * Receives login results and an internal message. 3 marks the picked device online; 2 and 4
	 * mark it offline; 4 after a LAN attempt first retries through the server; 110 calls
	 * WiringPostTimer.getInstance.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 110:
				L.i("======DevicesView=============================110=====");
				WiringPostTimer.getInstance(context);
				break;
			case 3: 
				if (dialog != null) {
					dialog.dismiss();
				}
				if (_deviceData != null) {
					Toast.makeText(context, "连接成功！", Toast.LENGTH_SHORT).show();
					
					// The route and the picked device become global state before the list
					// refreshes and before the main activity is told.
					StaticDatas.WanORLan = WanORLan;
					StaticDatas.deviceData = _deviceData;
					StaticDatas.deviceData.setLogin(true);
					StaticDatas.deviceData.setOnline(true);
					adapter.notifyDataSetChanged();
					
					// 保存已经连接过的设备
					AutoDeviceDB _deviceDB = new AutoDeviceDB(context);
					// The database is opened, written and closed on each result, so no connection
					// is kept between logins.
					_deviceDB.open();
					_deviceDB.insert(StaticDatas.deviceData);
					_deviceDB.close();
					if (StaticDatas.mainActivity != null) {
						StaticDatas.mainActivity.handler.sendEmptyMessage(6);
						StaticDatas.mainActivity.start();
					}
					// 设置XG的标签
					if (StaticDatas.deviceData != null) {
						Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
					}
					if ((_deviceData != null) && (_deviceData.isUDP())) {
						String loginId = _deviceData.getLoginId();
						// The login id needs at least three characters here, or substring throws;
						// ids starting with "187" skip message 110.
						String dev = loginId.substring(0, 3);
						L.i("局域网在线==>" + _deviceData.getLoginId());
						if (!dev.equals("187")) {
							handler.sendEmptyMessage(110);
						}		
					}
					Intent intent = new Intent();
					intent.setAction("cn.update.selectDevice");
					context.sendBroadcast(intent);
					// Dismissing also unregisters the state receiver through the dismiss listener.
					muenpopup.dismiss();
				}
				break;
			case 4: 
				// A failed LAN login is retried once over WAN: WanORLan becomes "WAN" first, so a
				// second message 4 takes the else branch. This handler is passed as the callback
				// again.
				if (WanORLan != null && WanORLan.equals("LAN")) {
					WanORLan = "WAN";
					deviceId = _deviceData.getLoginId();
			        password = _deviceData.getPasswork();
			        IntefaceManager.sendServiceLogin(deviceId, password, this, false, true);
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					StaticDatas.WanORLan = WanORLan;
					StaticDatas.deviceData = _deviceData;
					StaticDatas.deviceData.setLogin(true);
					StaticDatas.deviceData.setOnline(false);
					adapter.notifyDataSetChanged();
					String errMsg = "连接失败";
					// A UDP device gets the local-network message and may trigger message 110,
					// instead of the network check.
					if ((_deviceData != null) && (_deviceData.isUDP())) {
						errMsg = "局域网在线";
						String loginId = _deviceData.getLoginId();
						String dev = loginId.substring(0, 3);
						L.i("dev3===>" + dev);
						L.i("局域网在线==>" + _deviceData.getLoginId());
						if (!dev.equals("187")) {
							handler.sendEmptyMessage(110);
						}		
					} else {
						// netState 0 is handled as no network here and in the click listener.
						int netState = Tooles.checkNetState(context);
						if (netState == 0) {
							errMsg = "无网络，请检查网络是否连接！";
						}
					}
					Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
					
					// 保存已经连接过的设备
					AutoDeviceDB _deviceDB = new AutoDeviceDB(context);
					_deviceDB.open();
					_deviceDB.insert(StaticDatas.deviceData);
					_deviceDB.close();
					if (StaticDatas.mainActivity != null) {
						StaticDatas.mainActivity.handler.sendEmptyMessage(6);
						StaticDatas.mainActivity.start();
					}
					// 设置XG的标签
					if (StaticDatas.deviceData != null) {
						Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
					}
					Intent intent = new Intent();
					intent.setAction("cn.update.selectDevice");
					context.sendBroadcast(intent);
					muenpopup.dismiss();
				}
			    break;
			// Same steps as the failure branch of message 4, except that the toast text may come
			// from the stored fail message.
			case 2: 
				if (dialog != null) {
					dialog.dismiss();
				}
				// The fail message is read from the previous current device (the login set it there),
				// before deviceData is replaced with _deviceData below; it is shown once, at the end.
				String errMsg = "连接失败！";
				if ((StaticDatas.deviceData != null) && (StaticDatas.deviceData.getFailMessage() != null) && (StaticDatas.deviceData.getFailMessage().length() > 0)) {
					errMsg = StaticDatas.deviceData.getFailMessage();
				}
				StaticDatas.WanORLan = WanORLan;
				StaticDatas.deviceData = _deviceData;
				StaticDatas.deviceData.setLogin(true);
				StaticDatas.deviceData.setOnline(false);
				adapter.notifyDataSetChanged();
				if ((_deviceData != null) && (_deviceData.isUDP())) {
					errMsg = "局域网在线";
					String loginId = _deviceData.getLoginId();
					String dev = loginId.substring(0, 3);
					L.i("局域网在线==>" + _deviceData.getLoginId());
					if (!dev.equals("187")) {
						handler.sendEmptyMessage(110);
					}		
				} else {
					int netState = Tooles.checkNetState(context);
					if (netState == 0) {
						errMsg = "无网络，请检查网络是否连接！";
					}
				}
				Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
				// 保存已经连接过的设备
				AutoDeviceDB _deviceDB = new AutoDeviceDB(context);
				_deviceDB.open();
				_deviceDB.insert(StaticDatas.deviceData);
				_deviceDB.close();
				if (StaticDatas.mainActivity != null) {
					StaticDatas.mainActivity.handler.sendEmptyMessage(6);
					StaticDatas.mainActivity.start();
				}
				// 设置XG的标签
				if (StaticDatas.deviceData != null) {
					Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(), 0);
				}
				Intent intent = new Intent();
				intent.setAction("cn.update.selectDevice");
				context.sendBroadcast(intent);
				muenpopup.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	 /**
	  * Tapping the current device only closes the list. Otherwise the device is picked, and the
	  * network state chooses: 0 shows a toast, 1 logs in through the server, 2 tries a direct LAN
	  * login when a stored, non-UDP entry has an ip, and otherwise logs in through the server.
	  */
	 private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			// 开始连接服务器
			if (StaticDatas.userDevices != null) {
				// Positions beyond the device list are ignored, so a stale row tap does nothing.
				if (position < StaticDatas.userDevices.size()) {
					DeviceData _device = StaticDatas.userDevices.get(position);
					if ((_device != null) 
							&& (_device.getLoginId() != null) 
							&& (_device.getLoginId().length() > 0)
							&& (StaticDatas.deviceData != null)
							&& (StaticDatas.deviceData.getLoginId() != null)
							&& (_device.getLoginId().toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase()))) {
						muenpopup.dismiss();
					} else {
						if (_device != null) {
							_deviceData = _device;
							// The upper-cased id is both the server login id and the key into
							// StaticDatas.deviceDatas.
							deviceId = _device.getLoginId().toUpperCase();
					        password = _device.getPasswork();
							int netState = Tooles.checkNetState(context);
							if (netState != 0) {
								if (StaticDatas.mainActivity != null) {
									// With any network the main activity's work is stopped before
									// a new login starts.
									StaticDatas.mainActivity.stop(false);
								}
							}
					        if (netState == 0) { // 网络不通
					        	Toast.makeText(context, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
					        } else if (netState == 1) {
					        	// The dialog is kept in the field so the handler can dismiss it
					        	// when the result arrives.
					        	dialog = Tooles.createLoadingDialog(context, "连接中，请稍等...");
					    		dialog.show();
					    		
					    		WanORLan = "WAN";
								IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
					        } else if (netState == 2) { // 有网络
					        	dialog = Tooles.createLoadingDialog(context, "连接中，请稍等...");
					    		dialog.show();
					    		// 先查本地是不是有ip端口
					    		DeviceData foundDevice = StaticDatas.deviceDatas.get(deviceId);
								if ((foundDevice != null) 
										&& (foundDevice.getIp() != null)
										&& (foundDevice.getIp().length() > 0)
										&& (!foundDevice.isUDP())) { 
									// 先去局域网连接服务器
									WanORLan = "LAN";
									// The stored ip and port are copied onto the picked device,
									// since sendLogin takes the device itself.
									_deviceData.setIp(foundDevice.getIp());
									_deviceData.setPort(foundDevice.getPort());
									IntefaceManager.sendLogin(_deviceData, handler, false, true);
								} else {
									if ((foundDevice != null) 
											&& (foundDevice.getIp() != null)
											&& (foundDevice.getIp().length() > 0)
											&& (foundDevice.isUDP())) { 
										// A UDP entry still logs in through the server but carries
										// its ip, port, ssid and UDP flag, which the handler
										// checks afterwards.
										_deviceData.setIp(foundDevice.getIp());
										_deviceData.setPort(foundDevice.getPort());
										_deviceData.setSsID(foundDevice.getSsID());
										_deviceData.setUDP(true);
									}
					        		// 通过服务器登录
					        		WanORLan = "WAN";
					    			IntefaceManager.sendServiceLogin(deviceId, password, handler, false, true);
					    		}
					        }
						}
					}
				}
			}
		}
	};
}
