/*
 * Device-picker dialog: the Builder shows a list, and tapping a row starts a login to that device
 * over the network type reported by Tooles.checkNetState. Login results arrive as messages on the
 * Builder's handler, which closes the loading dialog, makes the tapped device
 * StaticDatas.deviceData, saves it through AutoDeviceDB, restarts StaticDatas.mainActivity and
 * broadcasts "cn.update.selectDevice". A LAN attempt answered with message 4 is retried once over
 * WAN before the device is shown as offline. A receiver registered in the Builder constructor
 * refreshes the list on "cn.update.devicestate"; it is unregistered only by the dismiss listener
 * that create() installs.
 */
package com.brirodex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.activity.R;
import com.brirodex.adapter.MainDevicesAdapter;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.common.WiringPostTimer;
import com.brirodex.db.AutoDeviceDB;
import com.brirodex.model.DeviceData;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;

public class MainDevicesView extends Dialog {

	/**
	 * theme is a style resource; Builder.create() passes R.style.Dialog.
	 */
	public MainDevicesView(Context context, int theme) {
		super(context, theme);
	}

	public MainDevicesView(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		/**
		 * Credentials of the last tapped device; deviceId is upper-cased in the click listener and
		 * reused by the WAN retry in message 4.
		 */
		private String deviceId;
		private String password;
		/**
		 * The device being logged into; the handler copies it into StaticDatas.deviceData once any
		 * result arrives.
		 */
		private DeviceData _deviceData;
		private Context context;
		private MainDevicesAdapter adapter;
		/**
		 * dialogView is the picker itself, while dialog is the separate loading dialog shown while
		 * a login is pending.
		 */
		private MainDevicesView dialogView;
		private Dialog dialog;
		private MyBroadcastReciver myBroadcastRecive;
		/**
		 * Which path the pending login uses, "WAN" or "LAN"; message 4 reads it to decide on a
		 * retry, and every result publishes it to StaticDatas.WanORLan.
		 */
		private String WanORLan = "WAN";
		
		/**
		 * Built with no Looper argument, so messages run on the thread that created the Builder;
		 * message 3 marks the device online, 2 and 4 mark it offline.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 2:
						L.i("22222");
						if(dialog!=null){
							dialog.dismiss();
						}
						// The default text is overridden by a failure message stored on the
						// previously current StaticDatas.deviceData, which must be read here
						// before that field is replaced below.
						String failStr = "连接失败！";
						if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getFailMessage()!=null
							&&StaticDatas.deviceData.getFailMessage().length()>0){
							failStr = StaticDatas.deviceData.getFailMessage();
						}
						StaticDatas.WanORLan = WanORLan;
						// The tapped device becomes current even though the login failed, flagged
						// as logged in but offline.
						StaticDatas.deviceData = _deviceData;
						StaticDatas.deviceData.setLogin(true);
						StaticDatas.deviceData.setOnline(false);
						L.i("getLoginId===>"+_deviceData.getLoginId());
						// A device seen by UDP is reported as reachable on the local network
						// instead; unless its login id starts with "187", message 110 is posted.
						if(_deviceData!=null && _deviceData.isUDP()){
							failStr = "局域网在线";
                            String dev3 = _deviceData.getLoginId().substring(0,3);
							L.i("dev3===>"+dev3);
                            L.i("局域网在线==>"+_deviceData.getLoginId());
                            if(!dev3.equals("187")){
                                handler.sendEmptyMessage(110);
                            }
						}else{
							// State 0 is the same no-network value the click listener checks.
							int currNetworkNetState = Tooles.checkNetState(context);
							L.i("currNetworkNetState====>"+currNetworkNetState);
							if(currNetworkNetState==0){
								failStr = "无网络，请检查网络是否连接！";
							}
						}
						Toast.makeText(context, failStr, Toast.LENGTH_SHORT).show();
                        
						adapter.notifyDataSetChanged();
						// The selected device is written to the database on failure as well as
						// success.
						AutoDeviceDB ddb = new AutoDeviceDB(context);
						ddb.open();
						ddb.insert(StaticDatas.deviceData);
						ddb.close();
						// Message 6 and start() let the main activity resume with the new device
						// after the click listener stopped it.
						if(StaticDatas.mainActivity!=null){
							StaticDatas.mainActivity.handler.sendEmptyMessage(6);
							StaticDatas.mainActivity.start();
						}
						if (StaticDatas.deviceData != null)
						    Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(),0);
						// Screens listening for this action refresh to the new selection.
						Intent _intent = new Intent();  
						_intent.setAction("cn.update.selectDevice");
						context.sendBroadcast(_intent);
						// Closing the picker also triggers its dismiss listener, which unregisters
						// the receiver.
						dialogView.dismiss();
						break;
					// Same bookkeeping as message 2 but with online set to true; the UDP check
					// runs after the picker is dismissed, so message 110 can still follow.
					case 3:
						L.i("33333");
						if(dialog!=null){
							dialog.dismiss();
						}
						if(_deviceData!=null){
							Toast.makeText(context, "连接成功！", Toast.LENGTH_SHORT).show();
							StaticDatas.WanORLan = WanORLan;
							StaticDatas.deviceData = _deviceData;
							StaticDatas.deviceData.setLogin(true);
							StaticDatas.deviceData.setOnline(true);
							adapter.notifyDataSetChanged();
							// Reuses the ddb variable declared under case 2, since all cases of a
							// switch share one scope.
							ddb = new AutoDeviceDB(context);
							ddb.open();
							ddb.insert(StaticDatas.deviceData);
							ddb.close();
							if(StaticDatas.mainActivity!=null){
								StaticDatas.mainActivity.handler.sendEmptyMessage(6);
								StaticDatas.mainActivity.start();
							}
							if (StaticDatas.deviceData != null)
                                Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(),0);
							Intent intent = new Intent();  
							intent.setAction("cn.update.selectDevice");
							context.sendBroadcast(intent);
							dialogView.dismiss();
							L.i("_deviceData===>"+_deviceData.isUDP());
							if(_deviceData.isUDP()){
								L.i("局域网在线==>"+_deviceData.getLoginId());
                                String dev3 = _deviceData.getLoginId().substring(0,3);
								L.i("dev3===>"+dev3);
                                if(!dev3.equals("187")){
                                    handler.sendEmptyMessage(110);
                                }
						    }
						}
						break;
					// A LAN login gets one WAN retry; WanORLan is switched first so a second
					// message 4 falls through to the offline branch.
					case 4:
						L.i("44444");
						if(WanORLan!=null&&WanORLan.equals("LAN")){
							WanORLan = "WAN";
							deviceId = _deviceData.getLoginId();
							password = _deviceData.getPasswork();
							// Passing this handler routes the retry's result back into
							// handleMessage.
							IntefaceManager.sendServiceLogin(deviceId, password,this,false,true);
						}else{
							if(dialog!=null){
								dialog.dismiss();
							}
							
							StaticDatas.WanORLan = WanORLan;
							StaticDatas.deviceData = _deviceData;
							StaticDatas.deviceData.setLogin(true);
							StaticDatas.deviceData.setOnline(false);
							adapter.notifyDataSetChanged();
							
							// Otherwise handled like message 2, except no stored failure message
							// is consulted.
							failStr = "连接失败";
							if(_deviceData!=null && _deviceData.isUDP()){
								failStr = "局域网在线";
                                String dev3 = _deviceData.getLoginId().substring(0,3);
								L.i("dev3===>"+dev3);
                                L.i("局域网在线==>"+_deviceData.getLoginId());
                                if(!dev3.equals("187")){
                                    handler.sendEmptyMessage(110);
                                }
							}else{
								int currNetworkNetState = Tooles.checkNetState(context);
								L.i("currNetworkNetState====>"+currNetworkNetState);
								if(currNetworkNetState==0){
									failStr = "无网络，请检查网络是否连接！";
								}
							}
							
							Toast.makeText(context, failStr, Toast.LENGTH_SHORT).show();
							ddb = new AutoDeviceDB(context);
							ddb.open();
							ddb.insert(StaticDatas.deviceData);
							ddb.close();
							if(StaticDatas.mainActivity!=null){
								StaticDatas.mainActivity.handler.sendEmptyMessage(6);
								StaticDatas.mainActivity.start();
							}
							if (StaticDatas.deviceData != null)
                                Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(),0);
							_intent = new Intent();  
							_intent.setAction("cn.update.selectDevice");
							context.sendBroadcast(_intent);
							dialogView.dismiss();
						}
						break;
					// Reached only from the UDP branches above, for devices whose login id does
					// not start with "187".
					case 110:
						L.i("======MainDevicesView==========110============================");
						WiringPostTimer.getInstance(context); //启动线路后状态查询
						break;
					default:
						break;
				}
			}
		};

		/**
		 * The position indexes StaticDatas.userDevices directly; a position past its end is
		 * ignored.
		 */
		private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
				if(StaticDatas.userDevices!=null&&position<StaticDatas.userDevices.size()){
					DeviceData selDeviceData = StaticDatas.userDevices.get(position);
					// Tapping the device that is already current, comparing login ids
					// case-insensitively, just closes the picker without logging in again.
					if(selDeviceData!=null&&selDeviceData.getLoginId()!=null&&
							selDeviceData.getLoginId().length()>0
							&&StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null
							&&selDeviceData.getLoginId().toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase())){
						dialogView.dismiss();
						return;
					}
					
					if(selDeviceData!=null){
						_deviceData = selDeviceData;
						// The upper-cased id is both the login id and the lookup key into
						// StaticDatas.deviceDatas below.
						deviceId = selDeviceData.getLoginId().toUpperCase();
						password = selDeviceData.getPasswork();
						
						// 0 means no network, 1 goes straight to a WAN login and 2 first checks
						// for a local address.
						int currNetworkNetState = Tooles.checkNetState(context);
						if(currNetworkNetState!=0){
							// The main activity is stopped before any login attempt; the handler
							// restarts it once a result comes back.
							if(StaticDatas.mainActivity!=null){
								StaticDatas.mainActivity.stop(false);
							}	
						}
						if(currNetworkNetState==0){
							Toast.makeText(context, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
						}else if(currNetworkNetState==1){ //远程
							dialog = Tooles.createLoadingDialog(context, "连接中，请稍等...");
							dialog.show();
							WanORLan = "WAN";
							IntefaceManager.sendServiceLogin(deviceId, password,handler,false,true);
						}else if(currNetworkNetState==2){ //本地 检测
							dialog = Tooles.createLoadingDialog(context, "连接中，请稍等...");
							dialog.show();
							
							// A device known locally with an IP and not via UDP is logged into
							// directly at that IP and port as LAN; message 4 then falls back to
							// WAN.
							DeviceData deviceData = StaticDatas.deviceDatas.get(deviceId);
							if(deviceData!=null&&deviceData.getIp()!=null
								&&deviceData.getIp().length()>0&&!deviceData.isUDP()){
								WanORLan = "LAN";
								_deviceData.setIp(deviceData.getIp());
								_deviceData.setPort(deviceData.getPort());
								IntefaceManager.sendLogin(_deviceData,handler,false,true);
							}else{
								// A UDP-discovered device still logs in over WAN, but its IP, port
								// and SSID are copied so the handler can report it as reachable
								// locally.
								if(deviceData!=null&&deviceData.getIp()!=null
										&&deviceData.getIp().length()>0 && deviceData.isUDP()){
                                    _deviceData.setIp(deviceData.getIp());
                                    _deviceData.setPort(deviceData.getPort());
                                    _deviceData.setSsID(deviceData.getSsID());
                                    _deviceData.setUDP(true);
                                }
								WanORLan = "WAN";
								IntefaceManager.sendServiceLogin(deviceId, password,handler,false,true);
							}
						}
					}
				}
			}
		};
		
		/**
		 * Constructor
		 * 
		 * @param context
		 */
		public Builder(Context context) {
			// The receiver is registered as soon as the Builder exists, before create() runs.
			this.context = context;
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.update.devicestate");
			myBroadcastRecive = new MyBroadcastReciver();
			context.registerReceiver(myBroadcastRecive, filter);
		}

		/**
		 * Create the custom dialog
		 */
		public MainDevicesView create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialogView = new MainDevicesView(context,R.style.Dialog);
			dialogView.setCanceledOnTouchOutside(true);
			
			View layout = inflater.inflate(R.layout.cameras, null);
			dialogView.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView titleView = (TextView) layout.findViewById(R.id.titleView);
			titleView.setText("选择电箱");
			ListView listView = (ListView)layout.findViewById(R.id.list);
			listView.setOnItemClickListener(itemClickListener);
			adapter = new MainDevicesAdapter(context);
			listView.setAdapter(adapter);
			
			// This listener is the only place the receiver is unregistered.
			dialogView.setOnDismissListener(new  DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(myBroadcastRecive!=null){
						context.unregisterReceiver(myBroadcastRecive);
					}
				}	
			});
			
			dialogView.setContentView(layout);
			
			// The window is 600/720 of the screen width and 3/5 of its height; on 1080x1920 that
			// is 900 by 1152 pixels. context must be an Activity or the cast throws.
			DisplayMetrics dm = new DisplayMetrics();  
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels * 600/720;
			int height = dm.heightPixels * 3 / 5;
			
			WindowManager.LayoutParams lp = dialogView.getWindow().getAttributes();
		    lp.width = width;
		    lp.height = height;
		    dialogView.getWindow().setAttributes(lp);
			return dialogView;
		}
		
		/**
		 * Only refreshes the list; adapter is null until create() runs, so broadcasts before that
		 * are ignored.
		 */
		private class MyBroadcastReciver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("cn.update.devicestate")&&adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
