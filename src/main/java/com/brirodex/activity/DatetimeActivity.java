/*
 * Shows a device's clock, timezone and server protocol, and lets the user change each. onCreate
 * loads the timezone table from R.xml.timezones, then fills the views from
 * StaticDatas.realTimeData now and again on every "cn.update.realtime" broadcast. A timezone
 * picked in TimezoneActivity and a time picked in the wheel dialog go out through
 * IntefaceManager.sendTimezone, after check confirms network and an online device. A protocol
 * choice goes out over UDP or HTTP depending on the device. Every request opens a loading dialog
 * that the handler closes when a reply message arrives.
 */
package com.brirodex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.common.UDPManager;
import com.brirodex.common.WheelMain;
import com.brirodex.model.TimezoneData;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DatetimeActivity extends BaseActivity{
	
	/**
	 * Only the latest dialog is kept; handleMessage dismisses it before acting on any message
	 * code.
	 */
	private Dialog loadingDialog;
	private TextView timezoneDescView,timezoneNameView,timeView,protocolView;
	/**
	 * Set by updateDatas or by the timezone picker, and sent along with a new time from the time
	 * picker.
	 */
	private TimezoneData timezoneData;
	private RelativeLayout loadingBgView;

	/**
	 * Keyed by timezone id; filled by getDatas.
	 */
	private HashMap<String, TimezoneData> datas=new HashMap<String, TimezoneData>(); //本地时区数据
	private MyBroadcastReciver myBroadcastRecive; //接受广播后处理
	/**
	 * Holds "1", "2" or "3", one more than the index chosen in protocols.
	 */
	private String  type=""; //协议
	
	/**
	 * Codes 1 and 2 report a save result, 3 starts a protocol change, and 9 and 10 report the
	 * protocol result.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(loadingDialog!=null)
				loadingDialog.dismiss();
			switch (msg.what) {
			case 1:
				Toast.makeText(DatetimeActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(DatetimeActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			// Opens a new loading dialog that the reply message later dismisses. Over UDP, any
			// type other than "1" or "2" is sent as byte 3.
			case 3: //设置协议
				loadingDialog=Tooles.createLoadingDialog(DatetimeActivity.this, "请稍等...");
				loadingDialog.show();
				if(StaticDatas.deviceData.isUDP()){
					UDPManager udpManager=UDPManager.getInstance();
					if(type.equals("1"))
						udpManager.getProtocol((byte)1,handler);
					else if(type.equals("2"))
						udpManager.getProtocol((byte)2, handler);
					else
						udpManager.getProtocol((byte)3, handler);
				}else{
					// Over HTTP the type string is passed on unchanged.
					IntefaceManager.sendpostctrl(type, handler);
				}
				
				break;
			case 9:
				if(loadingDialog!=null)
					loadingDialog.dismiss();
				Toast.makeText(DatetimeActivity.this, "设置成功,请手动重启设备！", Toast.LENGTH_SHORT).show();
				L.i("=成功====99=======");
				break;
			case 10:
				if(loadingDialog!=null)
					loadingDialog.dismiss();
				Toast.makeText(DatetimeActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
				L.i("=失败====10=======");
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datetime);

		loadingBgView=(RelativeLayout)findViewById(R.id.loadingbg);
		timezoneDescView=(TextView)findViewById(R.id.timezone_desc);
		timezoneNameView=(TextView)findViewById(R.id.timezone_name);
		timeView=(TextView)findViewById(R.id.time);
		protocolView=(TextView)findViewById(R.id.protocol);
		
		// The table must be loaded before updateDatas, which looks up the device's timezone id in
		// it.
		getDatas();
		
		// Without real-time data the loading background stays until a broadcast brings data.
		if(StaticDatas.realTimeData!=null){
			loadingBgView.setVisibility(View.GONE);
			updateDatas();
		}
		
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("cn.update.realtime");
		myBroadcastRecive=new MyBroadcastReciver();
		// Unregistered in onDestroy.
		registerReceiver(myBroadcastRecive, intentFilter);
		
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(myBroadcastRecive!=null)
			unregisterReceiver(myBroadcastRecive);
		datas.clear();
		
		SysApplication.getInstance().removeActivity(this);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// 800 matches timezoneSelectAction, and 500 is the result code carrying the chosen
		// TimezoneData under "timezone".
		if(requestCode==800){
			if(resultCode==500){
				// If check fails, timezoneData keeps its previous value and nothing is sent.
				if(check()){
					timezoneData=(TimezoneData) data.getSerializableExtra("timezone");
					loadingDialog=Tooles.createLoadingDialog(DatetimeActivity.this, "请稍等...");
					loadingDialog.show();
					IntefaceManager.sendTimezone(timezoneData, handler);
				}
			}
		}
	}
	
	private void getDatas(){
		try {
			datas.clear();
			XmlResourceParser xrp =this.getResources().getXml(R.xml.timezones);
			// Attributes are read by position: id, name, offset, description. Only "timezone" tags
			// with a non-empty id are kept. A parse error ends the loop, keeping entries read so
			// far.
			while(xrp.getEventType()!=XmlResourceParser.END_DOCUMENT){
				if (xrp.getEventType()==XmlResourceParser.START_TAG){
					if(xrp.getName().equals("timezone")){
						String id=xrp.getAttributeValue(0);
						String name=xrp.getAttributeValue(1);
						String offset=xrp.getAttributeValue(2);
						String desc=xrp.getAttributeValue(3);
						if(id!=null&&id.length()>0){
							TimezoneData data=new TimezoneData();
							data.setTimezone_Id(id);
							data.setTimezone_Name(name);
							data.setTimezone_Offset(offset);
							data.setTimezone_Description(desc);
							datas.put(id, data);
						}
					}
				}
				xrp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void backAction(View v){
		finish();
	}
	
	public void timezoneSelectAction(View v){
		Intent intent=new Intent(DatetimeActivity.this,TimezoneActivity.class);
		intent.setClass(this,TimezoneActivity.class);
		this.startActivityForResult(intent, 800);
	}
	
	public void timeSelectAction(View v){
		String time=timeView.getText().toString();
		// An empty view falls back to now; text in another format makes parse throw, and the
		// picker gets no initial value.
		DateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if(time.length()==0){
			time=sdf.format(new Date());
		}
		
		View view=LayoutInflater.from(DatetimeActivity.this).inflate(R.layout.timepicker, null);
		final WheelMain wheelMain=new WheelMain(view, true);
		DisplayMetrics dm =new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);	
		wheelMain.screenheight=dm.heightPixels;
		try {
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(sdf.parse(time));
			// Calendar.MONTH is zero-based and passed on as is.
			wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)	, calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		new AlertDialog.Builder(DatetimeActivity.this).setTitle("选择时间")
		.setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(check()){
					String time=wheelMain.getTime();
					// With no timezone loaded or chosen, a new TimezoneData carries only the time.
					if(timezoneData==null){
						timezoneData=new TimezoneData();
					}
					timezoneData.setDateTime(time);
					loadingDialog=Tooles.createLoadingDialog(DatetimeActivity.this,
							"请稍等...");
					loadingDialog.show();
					IntefaceManager.sendTimezone(timezoneData, handler);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
	
	
	public void protocolSelectAction(View v){
		// Server value "1" means UDP, "2" HTTP, any other non-empty value MQTT; an empty value
		// falls back to the device's isUDP flag. If realTimeData is null the exception is caught
		// and "HTTP协议" stays.
		String cProtocol="HTTP协议";
		try {
			String serverProtocol=StaticDatas.realTimeData.getServerProtocol();
			if(serverProtocol!=null&&serverProtocol.length()>0){
				if(serverProtocol.equals("1"))
					cProtocol="UDP协议";
				else if(serverProtocol.equals("2"))
					cProtocol="HTTP协议";
				else
					cProtocol="MQTT协议";
			}else{
				if(StaticDatas.deviceData.isUDP())
					cProtocol="UDP协议";
				else
					cProtocol="HTTP协议";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The index matches the order of protocols, so the current protocol is preselected.
		int index=0;
		if(cProtocol!=null&&cProtocol.equals("UDP协议"))
			index=0;
		else if(cProtocol!=null&&cProtocol.equals("HTTP协议"))
			index=1;
		else
			index=2;
		
		final String protocols[]={"UDP协议","HTTP协议","MQTT协议"};
		AlertDialog.Builder builder=new AlertDialog.Builder(DatetimeActivity.this);
		builder.setTitle("选择协议");
		builder.setSingleChoiceItems(protocols, index, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					String p=protocols[which];
					// which 0, 1, 2 becomes type "1", "2", "3"; picking HTTP gives "2". The label
					// changes before the device replies.
					type=(which+1)+"";
					protocolView.setText(p);
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Returns true only with a network and an online device; otherwise it shows the device's fail
	 * message, or a default, and returns false.
	 */
	private boolean check(){
		if(Tooles.checkNetState(this)==0){
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isOnline()){
			return true;
		}
		String failMsg=StaticDatas.deviceData!=null?StaticDatas.deviceData.getFailMessage():null;
		if(failMsg!=null&&failMsg.length()>0){
			Toast.makeText(this, failMsg, Toast.LENGTH_SHORT).show();
		}else{
			failMsg="您连接的电箱不在线！";
			Toast.makeText(this, failMsg, Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	
	private void updateDatas(){
		if(loadingBgView.isShown())
			loadingBgView.setVisibility(View.GONE);
		String time=StaticDatas.realTimeData.getDateTime();
		if(time!=null&&time.length()>0){
			// A time with two colons loses its seconds, so one ending in 08:30:15 shows as 08:30.
			String[] times = time.split(":");
			if(times.length == 3){
				time = times[0] + ":" + times[1];
			}
			timeView.setText(time);
		}
		//取服务器协议
		try {
			String serverProtocol=StaticDatas.realTimeData.getServerProtocol();
			if(serverProtocol!=null&&serverProtocol.length()>0){
				if(serverProtocol.equals("1"))
					protocolView.setText("UDP协议");
				else if(serverProtocol.equals("2"))
					protocolView.setText("HTTP协议");
				else
					protocolView.setText("MQTT协议");
			}else{
				if(StaticDatas.deviceData.isUDP())
					protocolView.setText("UDP协议");
				else
					protocolView.setText("HTTP协议");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The id arrives URL-encoded and is decoded as UTF-8 before the lookup; an unknown id
		// leaves the timezone views and timezoneData unchanged.
		String timezoneId=StaticDatas.realTimeData.getTimezoneId();
		if(timezoneId!=null&&timezoneId.length()>0){
			try {
				timezoneId=URLDecoder.decode(timezoneId, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if(timezoneId!=null&&timezoneId.length()>0&&datas.get(timezoneId)!=null){
			TimezoneData data=datas.get(timezoneId);
			String name=data.getTimezone_Name();
			String desc=data.getTimezone_Description();
			timezoneData=data;
			timezoneNameView.setText(name);
			timezoneDescView.setText(desc);
		}
	}
	
	/**
	 * 广播接收
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the action registered in onCreate triggers a refresh, and only once real-time
			// data exists.
			if (action.equals("cn.update.realtime")) {
				if(StaticDatas.realTimeData!=null)
					updateDatas();
			}
		}
	}

}
