/*
 * Loads a device's timer list and deletes timers, over HTTP or by UDP through UDPManager, and
 * reports each result as a broadcast through the stored Context. A UDP query starts in getUDP. The
 * handler's message 9 parses the reply into timerDatas with analyticaAllTimeMsgData, and a delayed
 * task then copies those records into timerData and broadcasts "cn.update.timer". Each delete call
 * sets isDelete before sending, so the next message 9 or 10 is read as that delete's outcome and
 * turned into a udpDelete code broadcast under "cn.update.timerDElete". The HTTP path parses the
 * server's text, broadcasts it and caches it.
 */
package com.brirodex.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brirodex.model.TimerData;
import com.brirodex.model.TimerRecData;
import com.brirodex.toole.AnalyticalTooles;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;
import com.brirodex.toole.UDPTooles;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

public class TimerUdpHttp {
	/**
	 * Filled only by the delayed task after a UDP query; getHttp and getUDP clear it, so it holds
	 * one query's records.
	 */
	private List<TimerRecData> timerRecData=new ArrayList<TimerRecData>();//查询列表内容
	private TimerData timerData=new TimerData();//定时内容数据体
	private int isDelete=1;//删除操作标志符，1未进行任何删除操作，2进行了删除当前定时，3进行了全部删除定时，4 进行了选择删除定时操作
	private List<String> newMultiple=new ArrayList<String>();//选中删除的定时集合
	/**
	 * Code broadcast by message 1: "22" or "23" for a single delete's success or failure, "33" or
	 * "34" for delete-all or selected deletes.
	 */
	private String udpDelete="0";//删除结果
	private UDPManager udpManager=null;
	private boolean isAnalytica=true;//判断查询数据帧是否解析过
	/**
	 * Bound to the Looper of the thread that creates this object. Message 9 carries a received
	 * frame under "datas", 10 takes the failure path, 1 broadcasts udpDelete and 2 repeats a
	 * selected delete with the stored fields.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//分发删除结果
				Intent intent1=new Intent();
				intent1.setAction("cn.update.timerDElete");
				Bundle bundle1 = new Bundle();
				bundle1.putString("udpDelete", udpDelete);
				intent1.putExtras(bundle1);
				context.sendBroadcast(intent1);
				break;
			case 2:
				//执行选择删除定时操作
				getUDPMultipleDelete(timerData, newMultiple);
				break;
			case 9:
				//UDP接收返回数据
				if (isDelete==1) {
					// isDelete decides what this reply answers; 1 means a query.
					byte[] datas=msg.getData().getByteArray("datas");
					L.i("-----------查询成功------------"+datas.length);
					// A missing frame, or one of 19 bytes or fewer, restarts the query through
					// getUDP.
					if (datas!=null&&datas.length>19) {
					analyticaAllTimeMsgData(datas);
					// Only the first parsed reply schedules the delayed task. Later replies still
					// add to timerDatas within the 300 ms window, and getUDP resets the flag.
					if (isAnalytica) {
						isAnalytica=false;
						handler.postDelayed(new Runnable() {
							
							// Copies every parsed record in the HashMap's key iteration order,
							// which is not tied to CID order. It then broadcasts the result and
							// stops UDP.
							@Override
							public void run() {
								@SuppressWarnings("rawtypes")
								Set keys = timerDatas.keySet();
						    	for (@SuppressWarnings("unchecked")
								Iterator iterator = keys.iterator(); iterator.hasNext();) {
						    		String  cid= (String) iterator.next();
						    		L.i("cid===>"+cid);
						    		TimerRecData timerRecData1=timerDatas.get(cid);
						    		timerRecData.add(timerRecData1);
						    		L.i("getAutoid====>"+timerRecData1.getAutoid());
						    	}
						    	for (int i = 0; i < timerRecData.size(); i++) {
						    		L.i("CID===>"+timerRecData.get(i).getAutoid()+"-----size=====>"+timerRecData.size());
								}
						    	timerData.setDatas(timerRecData);
						    	Intent intent=new Intent();
								intent.setAction("cn.update.timer");
								Bundle bundle = new Bundle();
								bundle.putSerializable("TimerData", timerData);
								intent.putExtras(bundle);
								context.sendBroadcast(intent);
								
					    	udpManager.stop();	
					    	}
							
						}, 300);
							
					}
					}else {
						//重新执行一次查询数据操作
						getUDP();
					}
				}else if (isDelete==2) {
					L.i("删除成功");
					udpDelete="22";
					handler.sendEmptyMessage(1);
				}else if (isDelete==3) {
					L.i("删除全部成功");
					udpDelete="33";
					handler.sendEmptyMessage(1);
				}else {
					L.i("删除多个成功");
					udpDelete="33";
					handler.sendEmptyMessage(1);
				}
				
			
				break;
			// A failed query is retried at once through getUDP; a failed delete broadcasts its
			// failure code instead.
			case 10:
				//UDP接收超时
				if (isDelete==1) {
					L.i("查询失败");
					//重新执行一次查询数据操作
					getUDP();
				}else if (isDelete==2) {
					L.i("删除失败");
					udpDelete="23";
					handler.sendEmptyMessage(1);
				}else if (isDelete==3) {
					udpDelete="34";
					L.i("删除全部失败");
					handler.sendEmptyMessage(1);
				}else {
					L.i("删除多个失败");
					udpDelete="34";
					handler.sendEmptyMessage(1);
				}
				
				
				break;
			default:
				break;
			}
		};
	};
	
	private AsyncHttpResponseHandler responseHandler =new AsyncHttpResponseHandler(){


		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// If UTF-8 decoding were refused, the content would stay empty.
			String content_str="";
			try {
				content_str = new String(responseBody,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Without device data nothing is broadcast or cached.
			if (StaticDatas.deviceData==null) {
				return;
			}
			// This local timerData shadows the field, so an HTTP result never changes the state
			// the UDP path uses.
			TimerData timerData=AnalyticalTooles.analyticalTimerData(content_str);
			String verId=timerData.getVerId();
			// Only a parsed result with a non-empty verId is broadcast and cached.
			if (verId!=null&&verId.length()>0) {
			
				Intent intent=new Intent();
				intent.setAction("cn.update.timer");
				Bundle bundle = new Bundle();
				bundle.putSerializable("TimerData", timerData);
				intent.putExtras(bundle);
				context.sendBroadcast(intent);
				
				// The raw text is cached under Cache/timer_ plus the login id, only for an online
				// device with a login id and non-empty content.
				if (StaticDatas.deviceData.getLoginId()!=null&&content_str.length()>0&&StaticDatas.deviceData.isOnline()) {
				Tooles.saveCacheFile(StaticDatas.baseSaveUrl+"/Cache/timer_"+StaticDatas.deviceData.getLoginId(), content_str);	
				}
			}
			
		}


		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			
		}};
		/**
		 * The Context is used for every broadcast the handler and the HTTP callback send.
		 */
		public TimerUdpHttp(Context context) {
			this.context=context;
			isAnalytica=true;
			
		}
		/**
		 * Stops only the manager set by the last UDP call; before any UDP call it does nothing.
		 */
		public void stopUdp(){
			if (udpManager!=null) {
				udpManager.stop();
			}
		}
		/**
		 * The list is cleared before the device checks, so it is emptied even when no request is
		 * sent.
		 */
		public void getHttp(){
			timerRecData.clear();
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			RequestParams params = new RequestParams();
			if (StaticDatas.deviceData ==null||!StaticDatas.deviceData.isOnline()) {
				return;
			}
			// A shared client in StaticDatas is reused instead of the new one.
			if (StaticDatas.client!=null) {
				client = StaticDatas.client;
		        }
			
		    params.remove("autoid");
			params.remove("LGID");
			params.remove("LGPW");
			
			String url=GetURL.getTimerURL();
			
			// In LAN mode the device's login id and password are posted; otherwise only autoid "0"
			// is sent.
			if (StaticDatas.WanORLan.equals("LAN")) {
				params.put("LGID", StaticDatas.deviceData.getLoginId());
				params.put("LGPW", StaticDatas.deviceData.getPasswork());
			}else {
				params.put("autoid", "0");
			}
			client.post(url, params, responseHandler);
			
			
			
		}
		
		
		/**
		 * Resets all query state first, so a retry from the handler starts with empty collections
		 * and isAnalytica true.
		 */
		public void getUDP(){
			isAnalytica=true;
			isDelete=1;
			timerDatas.clear();
			if (timerRecData!=null) {
				timerRecData.clear();
			}
			// Returns without sending unless a device is set, is marked for UDP and has a
			// non-empty IP.
			if (!(StaticDatas.deviceData !=null && (StaticDatas.deviceData.isUDP())) || StaticDatas.deviceData.getIp().length()<=0) {
				return;
			}

			// Formatting to the minute drops the seconds: at 10:15:42 the string ends in 10:15, so
			// the stamp is that of 10:15:00.
			String timeString =new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			
			
			
			// The stamp is divided by 1000 and cast to int before it is sent.
			int sTime=(int) (Long.valueOf(Tooles.getTimeStamp(timeString))/1000);
			
			udpManager=UDPManager.getInstance();
			udpManager.getTimeMsg(sTime, handler);
			
		}
		
		/**
		 * CID here is an index into timerData's record list, not a timer id. The record's autoid
		 * gives the id sent; a non-numeric autoid throws NumberFormatException and a bad index
		 * throws IndexOutOfBoundsException.
		 */
		public void getUDPDelete(TimerData timerData,int CID){
			isDelete=2;
			int ID=Integer.valueOf(timerData.getDatas().get(CID).getAutoid());
			// Apart from CID, every field is the same constant on each call.
			HashMap<String, String> data=new HashMap<String, String>();
			data.put("CID", ID+"");
			data.put("VAL", 0+"");
			data.put("Len", 1+"");
			data.put("REPT", 8+"");
			data.put("TIME",1557306706l+"" );
			data.put("EXCTIME",1557306706l+"" );
			data.put("CMD", 0+"");
			data.put("NNO","2");
			
			udpManager=UDPManager.getInstance();
			udpManager.sendTiming(data, handler);
		}
		
		/**
		 * Sends one request with CID 0 and NNO "1"; the reply is handled as isDelete 3.
		 */
		public void getUDPAllDelete(TimerData timerData){
			isDelete=3;
			HashMap<String, String> data=new HashMap<String, String>();
			data.put("CID", 0+"");
			data.put("VAL", 0+"");
			data.put("Len", 1+"");
			data.put("REPT",0+"");
			data.put("TIME",0l+"" );
			data.put("EXCTIME",0l+"" );
			data.put("CMD", 0+"");
			data.put("NNO","1");
			
			udpManager=UDPManager.getInstance();
			udpManager.sendTiming(data, handler);
		}
		public void getUDPMultipleDelete(TimerData timerData,List<String> newMultiple){
			isDelete=4;
            // A non-empty list and its timerData are stored so message 2 can repeat the request;
            // an empty list keeps the earlier ones.
            if (newMultiple!=null&&newMultiple.size()>0) {
            	this.timerData=timerData;
            	this.newMultiple=newMultiple;
			}
			// Each selected id string becomes an Integer. The catch covers only
			// IndexOutOfBoundsException, so a non-numeric entry throws NumberFormatException out
			// of this method.
			List<Integer> datas=new ArrayList<Integer>();
			for (int i = 0; i < newMultiple.size(); i++) {
				try {
					datas.add(Integer.valueOf(newMultiple.get(i)));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
			
			udpManager=UDPManager.getInstance();
			udpManager.sendMultipleTiming(datas, handler);
		}
		
		
		private Context context;
		private int CID = 0; // 配置哪个定时器
		private int VAL=1;//是否开
		private int Len2 = 1; // 通道个数
		private int REPT=0; // 按位表示重复的星期
		private int TIME = 0;
		private int EXCTIME = 0;
		private int CMD2 = 0;
		/**
		 * Four-byte scratch buffers, overwritten for each 48-byte record in
		 * analyticaAllTimeMsgData.
		 */
		private byte[] btime = new byte[4];
		private byte[] bexctime = new byte[4];
		private byte[] buid = new byte[4];
		private int number = 0;
		private String  status = "";
		
		private int intTime = 0;
		private String weekday = "";
		private String time = "";
		private String channel = "";
		
		
		private String StrDay="";
		
		/**
		 * Parsed records keyed by the signed CID as text, so a repeated CID replaces the earlier
		 * record.
		 */
		private HashMap<String, TimerRecData> timerDatas=new HashMap<String, TimerRecData>();
		/**
		 * Parses a reply laid out as a 16-byte header, 48-byte records and 4 trailing bytes;
		 * frames of 60 bytes or fewer are ignored.
		 */
		private void analyticaAllTimeMsgData(byte[] source) {
			if (source!=null&&source.length>60) {
				// The count leaves out the 20 header and trailer bytes: a 116-byte frame gives
				// (116-20)/48 = 2 records, at offsets 16 and 64.
				int MaxNum=(source.length-20)/48;
				for (int i = 1; i <= MaxNum; i++) {
					number=48*i+16-48;
					//CID
					 CID=(int) source[number];
					//开关
					 VAL=(int)source[number+1];
					//len
					 Len2=(int)source[number+2];
					//重复周
					 REPT=(int)source[number+3];
					//执行时间
					btime[0]=source[number+4];
					btime[1]=source[number+5];
					btime[2]=source[number+6];
					btime[3]=source[number+7];
					//下次执行时间
					bexctime[0]=source[number+8];
					bexctime[1]=source[number+9];
					bexctime[2]=source[number+10];
					bexctime[3]=source[number+11];
					//UID
					buid[0]=source[number+12];
					buid[1]=source[number+13];
					buid[2]=source[number+14];
					buid[3]=source[number+15];
					//CMD2
					CMD2=(int)(source[number+16]);
					// Only a low byte of 0xA1 yields status 开; any other value yields 关.
					if((0xff & CMD2)==0xa1){
						status="开";
					}else{
						status="关";
					}
					weekday = "";
					// Each '1' at position j of REPT's binary string adds one day: 0 is 日, 1 to 5
					// are 一 to 五, and any later position is 六.
					if (REPT!=0) {
						String  days=UDPTooles.getBinaryByDecimal(REPT,8);
						for (int j = 0; j <days.length(); j++) {
							if ((days.charAt(j)+"").equals("1")) {
								if (j==0) {
									StrDay="日";
								}else if (j==1) {
									StrDay="一";
								}else if (j==2) {
									StrDay="二";
								}else if (j==3) {
									StrDay="三";
								}else if (j==4) {
									StrDay="四";
								}else if (j==5) {
									StrDay="五";
								}else {
									StrDay="六";
								}
								
								weekday+=StrDay;
							}
						}
					}
					
					time="";
					// Repeating timers format btime with getToTimeDate2 only when it is above 1,
					// else time stays empty; one-off timers always use getToTimeDate.
					if (weekday.length()>0) {
						intTime=UDPTooles.byteArrayToInt(btime);
						if (intTime>1) {
							
							time=Tooles.getToTimeDate2(intTime);
						}
					
					}else{
						intTime=UDPTooles.byteArrayToInt(btime);
						time=Tooles.getToTimeDate(intTime);
						
					}
					
					channel="";
					// Channels are Len2 signed bytes after the command byte, each followed by a
					// comma, so bytes 1 and 3 give "1,3,". A negative Len2 adds none, and a read
					// past the frame is logged and skipped.
					if (Len2>=0) {
						for (int j = 0; j < Len2; j++) {
							try {
								channel+=((int)source[number+ 17 + j])+",";
							} catch (ArrayIndexOutOfBoundsException e) {
								L.i("数据超过指定长度");
								e.printStackTrace();
							}
						}
						
					}
					// Only records with VAL above zero are kept; autoid uses the unsigned CID
					// while the map key uses the signed one.
					if (VAL>0) {
						TimerRecData timerRecData=new TimerRecData();
						timerRecData.setAutoid((CID&0xff)+"");
						timerRecData.setStatus(status);
						timerRecData.setWeekday(weekday);
						timerRecData.setTime(time);
						timerRecData.setChannel(channel);
						timerDatas.put(CID+"", timerRecData);
						L.i("查询数据CID==========>"+CID);
					}
				
				}
				
				
				
				
			}
			
			
		}
		
		

	
}
