/*
 * Second step of the auto-address flow, which sends the auto-address "off" command, as value 0
 * over UDP or "false" through the server. nextAction runs check, shows a loading dialog and sends
 * the command. On code 1 or 9 the handler opens SwitchSettingActivity with CLEAR_TOP, and on 2 or
 * 10 it shows a failure toast. backAction sends the same command without waiting for a reply and
 * closes the screen. The activity registers with SysApplication for its lifetime.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.common.UDPManager;
import com.brirodex.toole.Tooles;

public class AutoAddress2Activity extends BaseActivity{

	private Dialog _dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autoaddress2);
		SysApplication.getInstance().addActivity(this);
	}
	
	
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v){
		// Leaving this step still sends the off command, with a null handler so no reply is
		// handled; unlike nextAction it runs no check and shows no dialog.
		if(StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length()>0){
			UDPManager.getInstance().sendAutoAddress(0, null);
		}else{
			IntefaceManager.sendAutoAddress("false", null);
		}
		finish();
	}
	
	public void nextAction(View v){
		if(check()){
			_dialog=Tooles.createLoadingDialog(AutoAddress2Activity.this, "请稍等...");
			_dialog.show();
			if(StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length()>0){
				UDPManager.getInstance().sendAutoAddress(0, handler);
			}else{
				IntefaceManager.sendAutoAddress("false",handler);
			}
		}
	}
	
	
	 private Handler handler = new Handler(){
		 @Override
			public void handleMessage(Message msg) {
				// Any reply closes the loading dialog first.
				if(_dialog!=null)
					_dialog.dismiss();
				switch (msg.what) {
					case 1:
						//成功后的操作
						Intent intent = new Intent(AutoAddress2Activity.this,SwitchSettingActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//结束所有打开的界面
						startActivity(intent);
						break;
					case 2:
						Toast.makeText(AutoAddress2Activity.this, "失败", Toast.LENGTH_SHORT).show();
						break;
					// Code 9 is handled the same as 1, since this screen has no pending-refresh
					// flag to tell the two apart.
					case 9:
						//成功后的操作
						intent = new Intent(AutoAddress2Activity.this,SwitchSettingActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//结束所有打开的界面
						startActivity(intent);
						break;
					case 10:
						Toast.makeText(AutoAddress2Activity.this, "失败", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			 }
	 };
	 
	 /**
	  * Same gates as AutoAddress1Activity.check: a network must be present, the device must be
	  * online or UDP, and a non-UDP device must be on the LAN.
	  */
	 private boolean check(){
			int state=Tooles.checkNetState(AutoAddress2Activity.this);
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
