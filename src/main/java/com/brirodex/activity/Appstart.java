/*
 * Splash screen that sets up shared startup state in StaticDatas, makes sure the cache directory
 * exists, starts SearchDeviceService and then chooses the next screen. With no stored user id it
 * opens NoDeviceActivity after one second. With a user id it either asks for the gesture password
 * first or waits two seconds before loading devices. Loading either builds the device list at once
 * when offline, or sends the server request whose what==1 reply builds it. The list is built from
 * the cached server list plus the local database, an auto-connect device is chosen, and
 * MainActivity opens. isStopService decides whether onDestroy stops the search service, and it is
 * cleared on every path that hands off to another screen.
 */
package com.brirodex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.db.AutoDeviceDB;
import com.brirodex.db.DevicesDB;
import com.brirodex.model.DeviceData;
import com.brirodex.services.SearchDeviceService;
import com.brirodex.toole.AnalyticalTooles;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Appstart extends BaseActivity {
	
	/**
	 * Shown only when a stored user id exists, while the gesture check or the device load is
	 * pending.
	 */
	private ProgressBar progressBar;
	
	/**
	 * Result of the latest Tooles.checkNetState call; loadingBGView treats 0 as offline and skips
	 * the server request.
	 */
	private int currNetworkNetState;
	
	private boolean isStopService=true;  //是否停止搜索设备服务
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.i("Appstart---onCreate");
		setContentView(R.layout.appstart);
		//全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
		
		StaticDatas.isActive=true;
		//当前缓存路径
		StaticDatas.baseSaveUrl=Tooles.getBaseSaveUrl(this);
		
		// removeLoadingBgView reads the per-user device cache file from this directory.
		File file=new File(StaticDatas.baseSaveUrl+"/Cache/");
		if(!file.exists()){
			file.mkdirs();
		}
		
		DevicesDB db=new DevicesDB(this);
		db.open();
		db.close();
		
		//开启搜索设备服务
		Intent sIntent=new Intent(this,SearchDeviceService.class);
		// Started before any routing; onDestroy stops it again unless a hand-off path cleared
		// isStopService.
		startService(sIntent);
		
		//取用户ID
		StaticDatas.userId=Tooles.readLoginData(this);
		
		// A null or empty id means no stored login, so the user is sent to NoDeviceActivity after
		// one second.
		if(StaticDatas.userId!=null && StaticDatas.userId.length()>0){
			
			progressBar.setVisibility(View.VISIBLE);
			
			SharedPreferences mPrefer=getSharedPreferences("appPassWord", MODE_PRIVATE);
			String app_passwork=mPrefer.getString("app_password", "");
			// A non-empty stored gesture password shows the gesture screen first; its reply comes
			// back in onActivityResult under request code 800.
			if(app_passwork!=null && app_passwork.length()>0){
				Intent intent=new Intent(Appstart.this,GesturesPasswordActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent,800);
			}else{
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						loadingBGView();
					}
				}, 2000);
			}
		}else{
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					Intent intent = new Intent(Appstart.this,  
							NoDeviceActivity.class); 
					startActivity(intent);
					isStopService=false;
					finish(); 
				}
			}, 1000);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A back press during the splash delay must not open the next screen.
		handler.removeCallbacksAndMessages(null);
		// This stays true when the activity closes without handing off, such as on a back press or
		// gesture state 2, so the search service is stopped then.
		if(isStopService){
			try {
				if(Tooles.isServiceRunning(this, "com.brirodex.services.SearchDeviceService")){
					stopService(new Intent(Appstart.this,SearchDeviceService.class));
				}
			} catch (Exception e) {
				// If the running-service check throws, the service is stopped anyway.
				stopService(new Intent(Appstart.this,SearchDeviceService.class));
			}
		}
	}
	
	/**
	 * Only what==1 is acted on, which builds the device list and moves on; any other code is
	 * ignored.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				removeLoadingBgView();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 800:
				switch (resultCode) {
					case 500:
						// A missing state defaults to 1. State 1 loads devices after one second, 2
						// closes and stops the search service, and any other value closes but
						// leaves the service running.
						int state=data.getIntExtra("state", 1);
						if(state==1){
							handler.postDelayed(new Runnable(){
								@Override
								public void run() {
									loadingBGView();
								}
							}, 1000);
						}else if(state==2){
							finish(); 
						}else{
							isStopService=false;
							finish(); 
						}
						break;
	
					default:
						break;
				}
				break;

			default:
				break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		// Every key is consumed, so keys other than back do nothing on this screen.
		return true;
	}

	/**
	 * 初始化加载事件
	 */
	private void loadingBGView(){
		currNetworkNetState=Tooles.checkNetState(this);
		// With no network the request is skipped and the list comes only from the cache file and
		// the local database.
		if(currNetworkNetState==0){
			removeLoadingBgView();
		}else{
			//发送取用户下设备的请求
			IntefaceManager.sendUserDevices(handler,this);
		}
	}
	
	/**
	 * 移出加载事件
	 */
	private void removeLoadingBgView(){
		// The shared list is rebuilt from empty each time so entries are not added twice.
		StaticDatas.userDevices.clear();		
		//缓存文件
		String cacheUrl=StaticDatas.baseSaveUrl+"/Cache/userdevices_"+StaticDatas.userId;
		File tempFile=new File(cacheUrl);
		if(tempFile.exists()){
			try {
				String in=Tooles.readCacheFile(cacheUrl);
				List<DeviceData>devices=AnalyticalTooles.analyticalUserDevices(in,Appstart.this);
				if(devices!=null){
					StaticDatas.userDevices.addAll(devices);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//添加本地设备
		DevicesDB db=new DevicesDB(Appstart.this);
		db.open();
		List<DeviceData> temps=db.getDevices();
		db.close();
		// Local database devices go in at index 0, ahead of the cached server devices, so without
		// an auto-connect match the first local device becomes the default.
		StaticDatas.userDevices.addAll(0, temps);
		if(StaticDatas.userDevices.size()>0){
			//判断自动连接设备是否又发生变化
			AutoDeviceDB autoDeviceDB=new AutoDeviceDB(this);
			autoDeviceDB.open();
			DeviceData devicedata=autoDeviceDB.getData();
			boolean matched=false;
			if(devicedata!=null){
				for(DeviceData dd:StaticDatas.userDevices){
					String id=dd.getLoginId();
					String id2=devicedata.getLoginId();
					// Login ids compare case-insensitively: a stored "ab12" matches a list entry
					// "AB12", and the stored record then takes that entry's password, name and
					// city.
					if(id!=null && id.length()>0 && id2!=null && id.toUpperCase().equals(id2.toUpperCase())){
						matched=true;
						devicedata.setPasswork(dd.getPasswork());
						devicedata.setName(dd.getName());
						devicedata.setCity(dd.getCity());
						break;
					}
				}
			}
			// Without a match, including when no record is stored, the first list device is
			// written to the auto-connect table and used.
			if(matched){
				StaticDatas.deviceData=devicedata;
			}else{
				DeviceData dd=StaticDatas.userDevices.get(0);
				//插入记录
				autoDeviceDB.insert(dd);				
				StaticDatas.deviceData=dd;
			}
			autoDeviceDB.close();

			// Reached only when at least one device exists; with an empty list deviceData is not
			// assigned here.
			StaticDatas.deviceData.setLogin(true);
		}
		
		Intent intent=new Intent(Appstart.this,MainActivity.class);
		startActivity(intent);
		
		isStopService=false;
		finish();
	}
	
}
