/*
 * First step of the auto-address flow, which turns auto-address on for the current device and then
 * moves to AutoAddress2Activity. nextAction runs check, shows a loading dialog and sends the
 * request over UDP or through the server, depending on the device. The handler closes the dialog
 * and moves to the next step on code 1 or 9. refreshAction asks for confirmation before it sends a
 * switch refresh. Replies to that refresh share codes 9 and 10 with the auto-address replies, so
 * the code field records which request is pending. The activity registers with SysApplication on
 * create and unregisters on destroy.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.common.UDPManager;
import com.brirodex.toole.Tooles;
import com.brirodex.view.CustomDialog;
import com.brirodex.view.DevicesView;

public class AutoAddress1Activity extends BaseActivity{
	
	private ImageView iconView;
	
	/**
	 * Set to 1 while a UDP refresh is pending, so handler cases 9 and 10 report the refresh and
	 * not the auto-address result; the server refresh path leaves it at 0.
	 */
	private int code=0;
	
	/**
	 * Loading dialog created by nextAction; the handler dismisses it on every incoming message.
	 */
	private Dialog _dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autoaddress1);
		
		iconView=(ImageView) findViewById(R.id.icon);
		
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int width=dm.widthPixels/2;
		// Keeps a 400:721 width-to-height ratio: a 1080-pixel-wide screen gives 540 by 973 after
		// integer division.
		int height=(721*width)/400;
		ViewGroup.LayoutParams params=iconView.getLayoutParams();
		params.width=width;
		params.height=height;
		iconView.setLayoutParams(params);
		
		SysApplication.getInstance().addActivity(this);
	}
	
	
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v){
		finish();
	}

	public void selectDeviceAction(View v){
		ImageView imageView=(ImageView) findViewById(R.id.selecticon);
		DevicesView devicesView=new DevicesView(this, v, imageView);
		devicesView.show();
	}
	
	public void nextAction(View v){
		if(check()){
			_dialog=Tooles.createLoadingDialog(AutoAddress1Activity.this, "请稍等...");
			_dialog.show();
			// check has already made sure deviceData is non-null. UDP devices with an IP get value
			// 1 over UDP, and all others get the server request with "true".
			if(StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length()>0){
				UDPManager.getInstance().sendAutoAddress(1, handler);
			}else{
				IntefaceManager.sendAutoAddress("true",handler);
			}
		}
	}
	
	public void refreshAction(View v){
		try {
			CustomDialog.Builder builder=new CustomDialog.Builder(AutoAddress1Activity.this);
			builder.setTitle("提示");
			builder.setMessage("您确定要执行刷新开关操作？");
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Refresh does not run check: UDP devices are always sent the refresh, but
					// server devices are sent it only when online.
					if(StaticDatas.deviceData.isUDP()){
						code=1;
						UDPManager.getInstance().sendAutoRefresh(handler);
					}else{
						if(StaticDatas.deviceData.isOnline()){
							//发送刷新开关请求
							IntefaceManager.sendSWITCH_SCAN(handler);
						}else{
							Toast.makeText(AutoAddress1Activity.this, "刷新失败，该设备不在线！", Toast.LENGTH_SHORT).show();
						}	
					}
				}
			});
			
			CustomDialog customDialog=builder.create();
			customDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every reply, including refresh replies, closes the loading dialog before it is
				// handled.
				if(_dialog!=null)
					_dialog.dismiss();
				switch (msg.what) {
					case 1:
						//成功后的操作
						Intent intent = new Intent(AutoAddress1Activity.this,AutoAddress2Activity.class);
						startActivity(intent);
						break;
					case 2:
						Toast.makeText(AutoAddress1Activity.this, "失败", Toast.LENGTH_SHORT).show();
						break;
					case 5:
						code=0;
						Toast.makeText(AutoAddress1Activity.this, "刷新成功", Toast.LENGTH_SHORT).show();
						break;
					case 6:
						code=0;
						Toast.makeText(AutoAddress1Activity.this, "刷新失败", Toast.LENGTH_SHORT).show();
						break;
					case 9:
						// A UDP refresh reply and an auto-address reply both arrive as 9, so code
						// decides whether to toast or to advance.
						if(code!=0){
							code=0;
							Toast.makeText(AutoAddress1Activity.this, "刷新成功", Toast.LENGTH_SHORT).show();
						}else{
							//成功后的操作
							intent = new Intent(AutoAddress1Activity.this,AutoAddress2Activity.class);
							startActivity(intent);
						}
						break;
					case 10:
						if(code!=0){
							code=0;
							Toast.makeText(AutoAddress1Activity.this, "刷新失败", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(AutoAddress1Activity.this, "失败", Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
				}
			}
			
		};
	 
	 /**
	  * Fails with a toast when there is no network, when the device is missing or is neither
	  * online nor UDP (showing its own fail message if it has one), or when a non-UDP device is
	  * not on the LAN. UDP devices skip the online and LAN tests.
	  */
	 private boolean check(){
			int state=Tooles.checkNetState(AutoAddress1Activity.this);
			if(state==0){
				Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
				return false;
			}else if(StaticDatas.deviceData==null || (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP())){
				String failMsg="";
				if(StaticDatas.deviceData!=null && StaticDatas.deviceData.getFailMessage()!=null && 
						StaticDatas.deviceData.getFailMessage().length()>0){
					failMsg=StaticDatas.deviceData.getFailMessage();
				}else{
					failMsg="您连接的电箱不在线！";
				}
				Toast.makeText(this, failMsg, Toast.LENGTH_SHORT).show();
				return false;
			}else if(!StaticDatas.WanORLan.equals("LAN") && !StaticDatas.deviceData.isUDP()){
				Toast.makeText(this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}
	 
}
