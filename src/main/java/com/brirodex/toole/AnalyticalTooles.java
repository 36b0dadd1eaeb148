/*
 * Static methods turn JSON response bodies from the server or the box into model objects, such as
 * RealTimeData, AlarmData, chart data, account and device lists. Many of them also write shared
 * state: the failure text on StaticDatas.deviceData, channel and appliance maps, the account, the
 * user id, and the local wiring, control-switch and device tables. Most methods first look for a
 * marker such as "code", "data" or "[{" as a substring, and only then parse. Several rewrite a
 * bare top-level array into an object under "data" so that one parsing path handles both shapes.
 * Parse failures are printed and swallowed, so callers get a default object, a default message or
 * null rather than an exception.
 */
package com.brirodex.toole;

import android.content.Context;

import com.brirodex.common.StaticDatas;
import com.brirodex.db.ControlSwitchsDB;
import com.brirodex.db.DevicesDB;
import com.brirodex.db.WiringDB;
import com.brirodex.model.AccountAlarmData;
import com.brirodex.model.AccountInforData;
import com.brirodex.model.AccountLoginData;
import com.brirodex.model.ActionData;
import com.brirodex.model.AlarmData;
import com.brirodex.model.AlarmRecData;
import com.brirodex.model.ChannelData;
import com.brirodex.model.CombineScenData;
import com.brirodex.model.CombineScenDetailData;
import com.brirodex.model.ConditionData;
import com.brirodex.model.DeviceData;
import com.brirodex.model.EleApplData;
import com.brirodex.model.EleApplRecData;
import com.brirodex.model.ElectricityData;
import com.brirodex.model.ElectricityRecData;
import com.brirodex.model.LeakData;
import com.brirodex.model.MyChartData;
import com.brirodex.model.RealTimeData;
import com.brirodex.model.TimerData;
import com.brirodex.model.TimerRecData;
import com.brirodex.model.UptownAlarmData;
import com.brirodex.model.UserData;
import com.brirodex.model.WeatherData;
import com.brirodex.model.WifiData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 说明：解析数据工具类

public class AnalyticalTooles {
	
	// 解析服务器返回数据
	// isSave = true:保存
	// onlyForOKData = true:不解析数据，只要"code":为0，就设置连接成功
	public static boolean analyticalLoginData(String backjson,boolean isSave,boolean onlyForOKData,boolean isShowFail,int retCode) {
		// Returns true only when the HTTP status is 200, the body has a "code" key and that code
		// reads "0"; every other path returns false. The reason for a failure is written to the
		// shared StaticDatas.deviceData when one is set, so callers read the outcome from the
		// boolean and the reason from that object. isShowFail only controls the transport and
		// missing-code messages. A non-zero code with a message is reported even when isShowFail
		// is false.
		boolean isOK = false;
		
		// A non-200 status ends here before the body is read, so even a well-formed body with code
		// 0 counts as a failure.
		if (retCode != 200) {
			if (StaticDatas.deviceData != null  && isShowFail) {
    			StaticDatas.deviceData.setFailMessage("连接失败");
			}
			return isOK;
		}
		else {
			// Every 200 response clears the previous failure text, so a later success leaves no
			// stale message behind; the failure branches below set it again where they need to.
			if (StaticDatas.deviceData != null) {
	    		StaticDatas.deviceData.setFailMessage(null);
			}
		}
		
		// An empty body falls through to the final return false and leaves the failure text
		// cleared.
		if (!backjson.equals("")) {
			
			if (onlyForOKData) {				
				// This substring test rejects bodies without a code key before the JSON parser
				// runs, and reports them as a connection failure when isShowFail allows.
				if (backjson.indexOf("\"code\":") == -1) {
			    	if (StaticDatas.deviceData != null  && isShowFail) {
			    		StaticDatas.deviceData.setFailMessage("连接失败");
			    	}
					return isOK;
				}
				
				try {
					JSONObject jsonObject = new JSONObject(backjson);
					// Android's org.json getString turns a numeric value into its string form, so
					// both "code":0 and "code":"0" compare equal to "0" below. A code key that
					// sits only inside a nested object passes the substring test but throws here,
					// and the catch returns false.
					String codes = jsonObject.getString("code");
					if (codes != null && !codes.equals("0")) {
				    	if (StaticDatas.deviceData != null) {
				    		String failMessage = "连接失败";
					    	if (backjson.indexOf("\"message\":") != -1) {
					    		failMessage = jsonObject.getString("message");
					    	}
					    	
				    		// If the message is empty, or the body has no message, the fallback
				    		// text depends on isSave: the save-failure text when true, the
				    		// connection-failure text when false.
				    		if (failMessage == null || failMessage.length() == 0) {
				    			failMessage = isSave ? "保存失败" : "连接失败";
				    		}				    		
				    		StaticDatas.deviceData.setFailMessage(failMessage);
				    	}
						return isOK;
					}
				} catch (JSONException e) {
					// Malformed JSON counts as a failure but sets no failure text, so the message
					// cleared above stays empty.
					e.printStackTrace();
					return isOK;
				}
				
				// Reaching this line means the code was "0"; in this mode nothing else in the body
				// is read.
				isOK = true;
				return isOK;
			}
			else {	
				if (backjson.indexOf("\"code\":") == -1) {
			    	if (StaticDatas.deviceData != null  && isShowFail) {
			    		StaticDatas.deviceData.setFailMessage("连接失败");
			    	}
					return isOK;
				}
				
				try {
					
					JSONObject jsonObject = new JSONObject(backjson);
					
					// 0：OK
					String codes = jsonObject.getString("code");
					if (codes != null && codes.equals("0")) {
						isOK = true;
					}
			    	else {
				    	// 当电箱不在线时
				    	if (backjson.indexOf("\"message\":") != -1) {
				    		String message = jsonObject.getString("message");
				    		
				    		if (message != null && message.indexOf("不在线") != -1) {
				    			message = "您连接的电箱不在线";
				    		}
				    		
				    		if (StaticDatas.deviceData != null) {
				    			StaticDatas.deviceData.setFailMessage(message);
				    		}
				    	}
			    		return isOK;
			    	}
				} catch (JSONException e) {
					e.printStackTrace();
					return isOK;
				}			
				return isOK;
			}
		}
		
		return isOK;
	}
	
	/**
	 * Builds a RealTimeData from either of two body layouts. The first is a "data" array of
	 * channel objects with camel-case keys. The second is a "distributbox" object whose "Breakers"
	 * member maps keys to channel objects with upper-case keys. Both branches turn each channel
	 * into a ChannelData by the same rules. For channels of the logged-in box they also refresh
	 * the wiring table, the control-switch table and the shared StaticDatas maps.
	 */
	public static RealTimeData analyticalRealTimeData(String backjson,Context context) {
		RealTimeData realTimeData = new RealTimeData();
		
		// Both database helpers stay open for the whole parse because each channel may read and
		// write them. They are closed at the two early returns and again at the end.
		ControlSwitchsDB controlSwitchsDB = new ControlSwitchsDB(context);
		controlSwitchsDB.open();
		
		WiringDB wiringDB = new WiringDB(context);
		wiringDB.open();
		
		JSONArray jsonArray;
		JSONObject jsonObject = null;
		
		// 实时数据
		if (backjson.length() > 0 && backjson.indexOf("\"code\":") != -1) {
			realTimeData.setVerId("ok");
		}
		
		if (!backjson.equals("") && backjson.indexOf("\"data\":[") != -1) {
			try {
				realTimeData.setVerId("ok");
				
				JSONObject mainJsonObject = new JSONObject(backjson);
				// getJSONObject throws when "deviceinfo" is missing. The header fields are then
				// skipped through this catch, while the second try block below still parses the
				// channel array.
				JSONObject devJsonObject = mainJsonObject.getJSONObject("deviceinfo");
				if (devJsonObject != null) {
					String dateTime = "";
					if (devJsonObject.has("datetime")) {
						dateTime = devJsonObject.getString("datetime");
					}
					
					String timezoneId = "";
					if (devJsonObject.has("timezoneId")) {
						timezoneId = devJsonObject.getString("timezoneId");
					}
					
					String panelState = "";
					if (devJsonObject.has("panelState")) {
						panelState = devJsonObject.getString("panelState");
					}
					
					realTimeData.setDateTime(dateTime);
					realTimeData.setTimezoneId(timezoneId);
					realTimeData.setPanelState(panelState);
				}
			} catch (JSONException e) {
				e.printStackTrace();				
			}
			
			try {
				// The space is set before the array is read, so it stays even if the array turns
				// out to be malformed.
				realTimeData.setVerId(" ");
				jsonObject = new JSONObject(backjson);
				jsonArray = jsonObject.getJSONArray("data");
				
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						// Every numeric field starts as "0" and every text field as "", so a
						// channel object with missing keys still gives a complete ChannelData.
						String vv = "0";
						String aa = "0";
						String tt = "0";
						String ll = "0";
						String pp = "0";
						String power = "0";
						String mxdw = "0";
						String mxgg = "0";
						String mxgl = "0";
						String mxgw = "0";
						String mxgy = "0";
						String mxld = "0";
						String mxqy = "0";
						String addr = "";
						String alarm = "";
						
						boolean enablectrl = true;
						boolean enableOpenClose = true;
						String mac = "";
						String model = "";
						String specification = "";
						String stitle = "";
						String version = "";
						
						int control = 1;
						int visibility = 1;
						
						String totalChannelId = "";
						String cosinp = "";
						
						// Readings become strings by way of a double, so an integer value such as
						// 220 is stored as "220.0".
						aa = jsonObject.has("aA") ? jsonObject.getDouble("aA") + "" : "0";
						ll = jsonObject.has("aLd") ? jsonObject.getDouble("aLd") + "" : "0";
						tt = jsonObject.has("aT") ? jsonObject.getDouble("aT") + "" : "0";
						vv = jsonObject.has("aV") ? jsonObject.getDouble("aV") + "" : "0";
						pp = jsonObject.has("aW") ? jsonObject.getDouble("aW") + "" : "0";
						power = jsonObject.has("power") ? jsonObject.getDouble("power") + "" : "0";
						
						mxdw = jsonObject.has("mxdw") ? jsonObject.getDouble("mxdw") + "" : "0";
						// Only these two limits are cut to whole numbers before becoming strings:
						// 32.7 gives "32". The other mx fields keep the double form, such as
						// "32.7".
						mxgg = jsonObject.has("mxgg") ? (int)jsonObject.getDouble("mxgg") + "" : "0";
						mxgl = jsonObject.has("mxgl") ? (int)jsonObject.getDouble("mxgl") + "" : "0";
						mxgw = jsonObject.has("mxgw") ? jsonObject.getDouble("mxgw") + "" : "0";
						mxgy = jsonObject.has("mxgy") ? jsonObject.getDouble("mxgy") + "" : "0";
						mxld = jsonObject.has("mxld") ? jsonObject.getDouble("mxld") + "" : "0";
						mxqy = jsonObject.has("mxqy") ? jsonObject.getDouble("mxqy") + "" : "0";
						
						// addr and alarm are read as ints. A missing addr stays empty, and that
						// keeps the channel out of the data list and the shared maps further down.
						addr = jsonObject.has("addr") ? jsonObject.getInt("addr") + "" : "";				
						alarm = jsonObject.has("alarm") ? jsonObject.getInt("alarm") + "" : "";
						
						// Both flags default to true when their key is missing; the open/close
						// flag can still be overridden further down.
						enablectrl = jsonObject.has("enablenetctrl") ? jsonObject.getBoolean("enablenetctrl") : true;
						enableOpenClose = jsonObject.has("oc") ? jsonObject.getBoolean("oc") : true;
						if (jsonObject.has("mac")) {
							mac = jsonObject.getString("mac");
						}
						if (jsonObject.has("model")) {
							model = jsonObject.getString("model");
						}
						if (jsonObject.has("specification")) {
							specification = jsonObject.getString("specification");
						}
						if (jsonObject.has("title")) {
							stitle = jsonObject.getString("title");
						}
						if (jsonObject.has("version")) {
							version = jsonObject.getString("version");
						}
						
						// control becomes 0 or 1 whatever JSON type it arrives as. The string "0",
						// the number 0 and boolean false give 0. Any other string or number, and
						// true, give 1. Other value kinds, such as JSON null, also give 1. For
						// example, "control":"2" and "control":7 both yield 1.
						if (jsonObject.has("control")) {
							if (jsonObject.get("control") != null) {
								if (jsonObject.get("control") instanceof String) {
									String controlValue = jsonObject.getString("control");
									if (controlValue == null) {
										controlValue = "1";
									}
									
									if (controlValue.equals("0")) {
										control = 0;
									}
									else {
										control = 1;
									}
								}
								else if (jsonObject.get("control") instanceof Number) {
									control = jsonObject.getInt("control");
									if (control == 0) {
										control = 0;
									}
									else {
										control = 1;
									}
								}
								// java.lang.Boolean
								else if (jsonObject.get("control") instanceof Boolean){
									control = jsonObject.getBoolean("control") ? 1 : 0;
								}
								else {
									control = 1;
								}
							}
						}
						
						// visibility is turned into 0 or 1 by exactly the same rules as control
						// above.
						if (jsonObject.has("visibility")) {
							if (jsonObject.get("visibility") != null) {
								if (jsonObject.get("visibility") instanceof String) {
									String visibilityValue = jsonObject.getString("visibility");
									if (visibilityValue == null) {
										visibilityValue = "1";
									}
									
									if (visibilityValue.equals("0")) {
										visibility = 0;
									}
									else {
										visibility = 1;
									}
								}
								else if (jsonObject.get("visibility") instanceof Number) {
									visibility = jsonObject.getInt("visibility");
									if (visibility == 0) {
										visibility = 0;
									}
									else {
										visibility = 1;
									}
								}
								// java.lang.Boolean
								else if (jsonObject.get("visibility") instanceof Boolean){
									visibility = jsonObject.getBoolean("visibility") ? 1 : 0;
								}
								else {
									visibility = 1;
								}
							}
						}
						
						// totalChannelId may come as text or as a number. A number is read with
						// getInt, so 5 becomes "5" rather than "5.0". The value "-1" has its own
						// meaning below.
						if (jsonObject.has("totalChannelId")) {
							if (jsonObject.get("totalChannelId") != null) {
								if (jsonObject.get("totalChannelId") instanceof String) {
									totalChannelId = jsonObject.getString("totalChannelId");
								}
								else if (jsonObject.get("totalChannelId") instanceof Number){
									totalChannelId = jsonObject.getInt("totalChannelId") + "";
								}
							}
						}
						
						if (jsonObject.has("aPF")) {
							cosinp = jsonObject.getDouble("aPF") + "";
						}
						
						// The box's datetime in the result is replaced only by a newer channel
						// updateTime. When the header gave no time, the first non-empty channel
						// time is taken, and each later one must be newer to replace it.
						if (jsonObject.has("updateTime")) {
							String dateTime = jsonObject.getString("updateTime");
							
							if (dateTime != null && dateTime.length() > 0) {
								// 将总回路时间设置为时间最新的那一个
								if (realTimeData.getDateTime() == null || realTimeData.getDateTime().length() <= 0) {
									realTimeData.setDateTime(dateTime);
								}
								else {
									// Both times are parsed as "yyyy-MM-dd HH:mm:ss". If either
									// string does not parse, the channel's time is taken
									// unconditionally.
									try{
										
										SimpleDateFormat sdfSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date date = sdfSimpleDateFormat.parse(dateTime);
										
										Date storedDate = sdfSimpleDateFormat.parse(realTimeData.getDateTime());
										
										if (storedDate.compareTo(date)<0) {
											realTimeData.setDateTime(dateTime);
										}
									}catch(Exception e){
										// 时间无法解析时使用最新收到的时间
										realTimeData.setDateTime(dateTime);
									}
									
								}
									
							}
						}
						
						ChannelData channelData = new ChannelData();
						
						// Without a lineType the channel counts as "220", which skips the
						// per-phase block below.
						String lineType = "220";
						if (jsonObject.has("lineType")) {
							lineType = jsonObject.getString("lineType");
						}
						
						if (lineType != null) {
							// For "380" and "180" the a-, b-, c- and n-prefixed readings fill the
							// per-phase fields. Afterwards the summary values aa, ll, tt, vv, pp
							// and cosinp are overwritten by the g-prefixed keys where they exist.
							// So the phase-A fields keep the a-prefixed readings, while the A_*
							// summary fields set further down carry the g-prefixed ones. A missing
							// g key leaves the phase-A reading as the summary.
							if (lineType.equals("380") || lineType.equals("180")) {
								String ba = jsonObject.has("bA") ? jsonObject.getDouble("bA") + "" : "0";
								String bt = jsonObject.has("bT") ? jsonObject.getDouble("bT") + "" : "0";
								String bv = jsonObject.has("bV") ? jsonObject.getDouble("bV") + "" : "0";
								String bw = jsonObject.has("bW") ? jsonObject.getDouble("bW") + "" : "0";
								String bcosinp = jsonObject.has("bPF") ? jsonObject.getDouble("bPF") + "" : "0";
								
								String ca = jsonObject.has("cA") ? jsonObject.getDouble("cA") + "" : "0";
								String ct = jsonObject.has("cT") ? jsonObject.getDouble("cT") + "" : "0";
								String cv = jsonObject.has("cV") ? jsonObject.getDouble("cV") + "" : "0";
								String cw = jsonObject.has("cW") ? jsonObject.getDouble("cW") + "" : "0";
								String ccosinp = jsonObject.has("cPF") ? jsonObject.getDouble("cPF") + "" : "0";
								
								String na = jsonObject.has("nA") ? jsonObject.getDouble("nA") + "" : "0";
								String nt = jsonObject.has("nT") ? jsonObject.getDouble("nT") + "" : "0";
								
								channelData.setaV(vv);
								channelData.setaA(aa);
								channelData.setaT(tt);
								channelData.setaW(pp);
								channelData.setaPF(cosinp);
								
								channelData.setbV(bv);
								channelData.setbA(ba);
								channelData.setbT(bt);
								channelData.setbW(bw);
								channelData.setbPF(bcosinp);
								
								channelData.setcV(cv);
								channelData.setcA(ca);
								channelData.setcT(ct);
								channelData.setcW(cw);
								channelData.setcPF(ccosinp);
								
								channelData.setnA(na);
								channelData.setnT(nt);
								
								if (jsonObject.has("gA")) {
									aa = jsonObject.getDouble("gA") + "";
								}
								if (jsonObject.has("gLd")) {
									ll = jsonObject.getDouble("gLd") + "";
								}
								if (jsonObject.has("gT")) {
									tt = jsonObject.getDouble("gT") + "";
								}
								if (jsonObject.has("gV")) {
									vv = jsonObject.getDouble("gV") + "";
								}
								if (jsonObject.has("gW")) {
									pp = jsonObject.getDouble("gW") + "";
								}
								if (jsonObject.has("gPF")) {
									cosinp = jsonObject.getDouble("gPF") + "";
								}
							}
						}
						
						// A non-empty result from Tooles.channelState for this address replaces
						// the open/close flag with whether that result equals "true". A null or
						// empty result keeps the value taken from the JSON.
						String state = Tooles.channelState(addr);
						if (state != null && state.length() > 0) {
							enableOpenClose = state.equals("true");
						}
						
						// Every letter A and a is removed from the specification, so "63A" becomes
						// "63".
						if (specification != null && specification.length() > 0) {
							specification = specification.replace("A", "").replace("a", "");
						}
						 
						// Channels with line type "120" or "180" always report the open/close flag
						// as true. This runs last, so it overrides both the JSON value and
						// channelState.
						if (lineType != null && lineType.equals("120") || lineType.equals("180")) {
							enableOpenClose = true;
						}
						
						channelData.setInfoId(addr);
						channelData.setName(stitle);
						channelData.setOc(enableOpenClose);
						channelData.setAlarm(alarm);
						channelData.setVer(version);				
						channelData.setModel(model);
						channelData.setSpecification(specification);
						channelData.setEnablectrl(enablectrl);
						channelData.setA_v(vv);
						channelData.setA_a(aa);
						channelData.setA_t(tt);
						channelData.setA_ld(ll);
						channelData.setA_p(pp);
						channelData.setPower(power);
						
						channelData.setMxgy(mxgy);
						channelData.setMxqy(mxqy);
						channelData.setMxgw(mxgw);
						channelData.setMxdw(mxdw);
						channelData.setMxld(mxld);
						channelData.setMxgl(mxgl);				
						channelData.setMxgg(mxgg);
						
						channelData.setControl(control);
						channelData.setVisibility(visibility);
						
						// 拆线
						if (totalChannelId != null && totalChannelId.equals("-1")) {
							channelData.setDeadLine(true);
						}
							
						channelData.setTotalChannelId(totalChannelId);
						
						channelData.setA_cosinp(cosinp);
						
						channelData.setType(lineType);
						
						// 只处理有地址和名称的回路
						if (addr != null && addr.length() > 0 && stitle != null && stitle.length() > 0) {
							
							// 判断数据是否是当前电箱的数据
							String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
							
							String compareDeviceId = mac == null ? "" : mac;
							
							boolean isCurrentDevice = false;
							// A channel without a mac is treated as belonging to the current box.
							// Otherwise its mac must match the login id, ignoring case.
							if (compareDeviceId.length() == 0) {
								isCurrentDevice = true;
							}
							else {
								isCurrentDevice = deviceId.equals(compareDeviceId.toUpperCase());
							}
							
							if (isCurrentDevice) {
								// The wiring table mirrors each channel's totalChannelId. A new id
								// is inserted, a changed id is updated and an unchanged id is left
								// alone. An empty id deletes the row for that address.
								if (totalChannelId != null && totalChannelId.length() > 0) {
									String channelID = wiringDB.getTotalChannelId(addr);
									if (channelID != null && channelID.length() > 0) {
										if (!totalChannelId.equals(channelID)) {
											wiringDB.update(addr, totalChannelId);
										}
									}
									else {
										wiringDB.insert(addr, totalChannelId);
									}
								}
								else {
									wiringDB.delete(addr);
								}
								// 及时更新
								if (StaticDatas.mainActivity != null) {
									StaticDatas.mainActivity.updateTotalChannelElectricity();
								}
								
								// Both shared maps are keyed by address, so a later channel with
								// the same address replaces the earlier title and ChannelData.
								StaticDatas.nodeDatas.put(addr, stitle);
								StaticDatas.channelDatas.put(addr, channelData);
								
								// Only addresses already in the control-switch table get their
								// stored record refreshed; unknown addresses are not added.
								if (controlSwitchsDB.check(addr)) {
									controlSwitchsDB.updateDevice(channelData);
								}
							}
							
							// Qualifying channels are added to the result whether or not they
							// belong to the current box. The result's deviceId ends up as the mac
							// of the last such channel.
							realTimeData.setData(channelData);
							realTimeData.setDeviceId(mac);
						}
						
						// A model string containing this marker makes the channel a total-road
						// entry. This test runs for every channel, with or without an address or
						// title.
						if (model != null && model.contains("JZK2L100")) {
							realTimeData.setTotalRoadData(channelData);	
						}
						
						if (totalChannelId != null && totalChannelId.equals("-1")) {
							realTimeData.setLineData(channelData);	
						}
					}
					
					// In this layout only the total-road list is sorted; the main data list keeps
					// the order of the JSON array.
					if (realTimeData.getTotalRoadDatas().size() > 1) {
						// The comparator orders channels by numeric address, ascending. For
						// addresses "2" and "10" it returns -1, so 2 comes before 10, where a
						// plain string sort would put "10" first. Any pair that involves a
						// non-numeric address compares as 1.
						Collections.sort(realTimeData.getTotalRoadDatas(), new Comparator<Object>() {
			                @Override
			                public int compare(Object arg0, Object arg1) {
			                	ChannelData so1 = (ChannelData) arg0;
			                	ChannelData so2 = (ChannelData) arg1;
			                	
			                	String v1 = so1.getInfoId();
			                	String v2 = so2.getInfoId();
			    				
			    				if (v1 != null && v2 != null && Tooles.isNumber(v1) && Tooles.isNumber(v2)) {
			    					int v11 = Integer.parseInt(v1);
			    					int v22 = Integer.parseInt(v2);
			    					
			    					if (v11 < v22) {
			    						return -1;
			    					}
			    				}
			    				
			                    return 1;
			                }
			            });
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();				
			}
		}
		else if (backjson.length() > 0 && backjson.indexOf("\"distributbox\":{") != -1) {
			try {
				realTimeData.setVerId("ok");
				
				JSONObject mainJsonObject = new JSONObject(backjson);
				// As with deviceinfo, a missing serverinfo throws and skips only the header
				// fields; the Breakers parsing below still runs.
				JSONObject devJsonObject = mainJsonObject.getJSONObject("serverinfo");
				if (devJsonObject != null) {
					String mac = "";
					if (devJsonObject.has("mac")) {
						mac = devJsonObject.getString("mac");
					}
					
					String ssid = "";
					if (devJsonObject.has("ssid")) {
						ssid = devJsonObject.getString("ssid");
					}
					
					String hardware = "";
					if (devJsonObject.has("hardware")) {
						hardware = devJsonObject.getString("hardware");
					}
					
					String version = "";
					if (devJsonObject.has("version")) {
						version = devJsonObject.getString("version");
					}
					
					String dateTime = "";
					if (devJsonObject.has("datetime")) {
						dateTime = devJsonObject.getString("datetime");
					}
					
					String timezoneId = "";
					if (devJsonObject.has("timezoneId")) {
						timezoneId = devJsonObject.getString("timezoneId");
					}
					
					String ServerProtocol = "";
					if (devJsonObject.has("ServerProtocol")) {
						ServerProtocol = devJsonObject.getString("ServerProtocol");
					}
					
					String panelState = "";
					if (devJsonObject.has("panelState")) {
						panelState = devJsonObject.getString("panelState");
					}
					
					realTimeData.setDeviceId(mac);
					realTimeData.setSsID(ssid);
					realTimeData.setHardware(hardware);
					realTimeData.setVersion(version);
					realTimeData.setDateTime(dateTime);
					realTimeData.setTimezoneId(timezoneId);
					realTimeData.setServerProtocol(ServerProtocol);
					realTimeData.setPanelState(panelState);
				}
			} catch (JSONException e) {
				e.printStackTrace();				
			}
			
			try {
				JSONObject mainObject = new JSONObject(backjson);
				// getJSONObject throws when "distributbox" or "Breakers" is missing. Control then
				// jumps to the catch and on to the closing of both databases at the end, and verId
				// stays "ok".
				JSONObject bigJsonObject = mainObject.getJSONObject("distributbox");
				if (bigJsonObject == null) {
					controlSwitchsDB.close();
					wiringDB.close();
					return realTimeData;
				}
				
				jsonObject = bigJsonObject.getJSONObject("Breakers");
				if (jsonObject == null) {
					controlSwitchsDB.close();
					wiringDB.close();
					return realTimeData;
				}
				else {
					// The space is stored only once the Breakers object has been found, which
					// marks that the channel list was reached.
					realTimeData.setVerId(" ");
				}
				
				// Each key of Breakers maps to one channel object. The key itself is never used;
				// the address comes from the object's own addr field.
				for (Iterator<?> iter = jsonObject.keys(); iter.hasNext();) {
					String key = (String) iter.next();
					JSONObject smallJsonObject = jsonObject.getJSONObject(key);
					
					String vv = "0";
					String aa = "0";
					String tt = "0";
					String ll = "0";
					String pp = "0";
					String power = "0";
					String mxdw = "0";
					String mxgg = "0";
					String mxgl = "0";
					String mxgw = "0";
					String mxgy = "0";
					String mxld = "0";
					String mxqy = "0";
					
					String addr = "";
					String alarm = "";			
					
					boolean enablectrl = true;
					boolean enableOpenClose = true;
					String model = "";
					String specification = "";
					String stitle = "";
					String version = "";
					
					int control = 1;
					int visibility = 1;
					
					String totalChannelId = "";
					String cosinp = "";
					
					// The defaults and conversions match the array layout, but the keys are
					// upper-case, power is read from "A_WP" and the alarm from "Alarm".
					aa = smallJsonObject.has("A_A") ? smallJsonObject.getDouble("A_A") + "" : "0";
					ll = smallJsonObject.has("A_LD") ? smallJsonObject.getDouble("A_LD") + "" : "0";
					tt = smallJsonObject.has("A_T") ? smallJsonObject.getDouble("A_T") + "" : "0";
					vv = smallJsonObject.has("A_V") ? smallJsonObject.getDouble("A_V") + "" : "0";
					pp = smallJsonObject.has("A_WP") ? smallJsonObject.getDouble("A_WP") + "" : "0";
					power = smallJsonObject.has("power") ? smallJsonObject.getDouble("power") + "" : "0";
					
					mxdw = smallJsonObject.has("MXDW") ? smallJsonObject.getDouble("MXDW") + "" : "0";			
					mxgg = smallJsonObject.has("MXGG") ? (int)smallJsonObject.getDouble("MXGG") + "" : "0";			
					mxgl = smallJsonObject.has("MXGL") ? (int)smallJsonObject.getDouble("MXGL") + "" : "0";
					mxgw = smallJsonObject.has("MXGW") ? smallJsonObject.getDouble("MXGW") + "" : "0";
					mxgy = smallJsonObject.has("MXGY") ? smallJsonObject.getDouble("MXGY") + "" : "0";
					mxld = smallJsonObject.has("MXLD") ? smallJsonObject.getDouble("MXLD") + "" : "0";
					mxqy = smallJsonObject.has("MXQY") ? smallJsonObject.getDouble("MXQY") + "" : "0";
					
					addr = smallJsonObject.has("addr") ? smallJsonObject.getInt("addr") + "" : "";				
					alarm = smallJsonObject.has("Alarm") ? smallJsonObject.getInt("Alarm") + "" : "";	
					
					// Here the flags come from "EnableNetCtrl" and "OpenClose". Both still default
					// to true when missing.
					enablectrl = smallJsonObject.has("EnableNetCtrl") ? smallJsonObject.getBoolean("EnableNetCtrl") : true;
					enableOpenClose = smallJsonObject.has("OpenClose") ? smallJsonObject.getBoolean("OpenClose") : true;
					if (smallJsonObject.has("model")) {
						model = smallJsonObject.getString("model");
					}
					if (smallJsonObject.has("specification")) {
						specification = smallJsonObject.getString("specification");
					}
					if (smallJsonObject.has("title")) {
						stitle = smallJsonObject.getString("title");
					}
					if (smallJsonObject.has("version")) {
						version = smallJsonObject.getString("version");
					}
					// control and visibility are turned into 0 or 1 by the same rules as in the
					// array layout above.
					if (smallJsonObject.has("control")) {
						if (smallJsonObject.get("control") != null) {
							if (smallJsonObject.get("control") instanceof String) {
								String controlValue = smallJsonObject.getString("control");
								if (controlValue == null) {
									controlValue = "1";
								}
								
								if (controlValue.equals("0")) {
									control = 0;
								}
								else {
									control = 1;
								}
							}
							else if (smallJsonObject.get("control") instanceof Number) {
								control = smallJsonObject.getInt("control");
								if (control == 0) {
									control = 0;
								}
								else {
									control = 1;
								}
							}
							// java.lang.Boolean
							else if (smallJsonObject.get("control") instanceof Boolean){
								control = smallJsonObject.getBoolean("control") ? 1 : 0;
							}
							else {
								control = 1;
							}
						}
					}
					
					if (smallJsonObject.has("visibility")) {
						if (smallJsonObject.get("visibility") != null) {
							if (smallJsonObject.get("visibility") instanceof String) {
								String visibilityValue = smallJsonObject.getString("visibility");
								if (visibilityValue == null) {
									visibilityValue = "1";
								}
								
								if (visibilityValue.equals("0")) {
									visibility = 0;
								}
								else {
									visibility = 1;
								}
							}
							else if (smallJsonObject.get("visibility") instanceof Number) {
								visibility = smallJsonObject.getInt("visibility");
								if (visibility == 0) {
									visibility = 0;
								}
								else {
									visibility = 1;
								}
							}
							// java.lang.Boolean
							else if (smallJsonObject.get("visibility") instanceof Boolean){
								visibility = smallJsonObject.getBoolean("visibility") ? 1 : 0;
							}
							else {
								visibility = 1;
							}
						}
					}
					
					if (smallJsonObject.has("totalChannelId")) {
						if (smallJsonObject.get("totalChannelId") != null) {
							if (smallJsonObject.get("totalChannelId") instanceof String) {
								totalChannelId = smallJsonObject.getString("totalChannelId");
							}
							else if (smallJsonObject.get("totalChannelId") instanceof Number){
								totalChannelId = smallJsonObject.getInt("totalChannelId") + "";
							}
						}
					}
					// In this layout, as in the array layout, a missing power factor is stored as
					// an empty string, while the other numeric fields default to "0".
					cosinp = smallJsonObject.has("A_PF") ? smallJsonObject.getDouble("A_PF") + "" : "";
					
					ChannelData channelData = new ChannelData();
					
					String lineType = "220";
					if (smallJsonObject.has("lineType")) {
						lineType = smallJsonObject.getString("lineType");
					}
					
					if (lineType != null) {
						// The same per-phase handling as the array layout, with keys B_*, C_*, N_*
						// and summary overrides from G_*.
						if (lineType.equals("380") || lineType.equals("180")) {
							String ba = smallJsonObject.has("B_A") ? smallJsonObject.getDouble("B_A") + "" : "0";
							String bt = smallJsonObject.has("B_T") ? smallJsonObject.getDouble("B_T") + "" : "0";
							String bv = smallJsonObject.has("B_V") ? smallJsonObject.getDouble("B_V") + "" : "0";
							String bw = smallJsonObject.has("B_WP") ? smallJsonObject.getDouble("B_WP") + "" : "0";
							String bcosinp = smallJsonObject.has("B_PF") ? smallJsonObject.getDouble("B_PF") + "" : "0";
							
							String ca = smallJsonObject.has("C_A") ? smallJsonObject.getDouble("C_A") + "" : "0";
							String ct = smallJsonObject.has("C_T") ? smallJsonObject.getDouble("C_T") + "" : "0";
							String cv = smallJsonObject.has("C_V") ? smallJsonObject.getDouble("C_V") + "" : "0";
							String cw = smallJsonObject.has("C_WP") ? smallJsonObject.getDouble("C_WP") + "" : "0";
							String ccosinp = smallJsonObject.has("C_PF") ? smallJsonObject.getDouble("C_PF") + "" : "0";
							
							String na = smallJsonObject.has("N_A") ? smallJsonObject.getDouble("N_A") + "" : "0";
							String nt = smallJsonObject.has("N_T") ? smallJsonObject.getDouble("N_T") + "" : "0";
							
							channelData.setaV(vv);
							channelData.setaA(aa);
							channelData.setaT(tt);
							channelData.setaW(pp);
							channelData.setaPF(cosinp);
							
							channelData.setbV(bv);
							channelData.setbA(ba);
							channelData.setbT(bt);
							channelData.setbW(bw);
							channelData.setbPF(bcosinp);
							
							channelData.setcV(cv);
							channelData.setcA(ca);
							channelData.setcT(ct);
							channelData.setcW(cw);
							channelData.setcPF(ccosinp);
							
							channelData.setnA(na);
							channelData.setnT(nt);
							
							if (smallJsonObject.has("G_A")) {
								aa = smallJsonObject.getDouble("G_A") + "";
							}
							if (smallJsonObject.has("G_LD")) {
								ll = smallJsonObject.getDouble("G_LD") + "";
							}
							if (smallJsonObject.has("G_T")) {
								tt = smallJsonObject.getDouble("G_T") + "";
							}
							if (smallJsonObject.has("G_V")) {
								vv = smallJsonObject.getDouble("G_V") + "";
							}
							if (smallJsonObject.has("G_WP")) {
								pp = smallJsonObject.getDouble("G_WP") + "";
							}
							if (smallJsonObject.has("G_PF")) {
								cosinp = smallJsonObject.getDouble("G_PF") + "";
							}
						}
					}
					
					String state = Tooles.channelState(addr);
					if (state != null && state.length() > 0) {
						enableOpenClose = state.equals("true");
					}
					
					if (specification != null && specification.length() > 0) {
						specification = specification.replace("A", "").replace("a", "");
					}
					 
					if (lineType != null && lineType.equals("120") || lineType.equals("180")) {
						enableOpenClose = true;
					}
					
					channelData.setInfoId(addr);
					channelData.setName(stitle);
					channelData.setOc(enableOpenClose);
					channelData.setAlarm(alarm);				
					channelData.setVer(version);				
					channelData.setModel(model);
					channelData.setSpecification(specification);
					channelData.setEnablectrl(enablectrl);
					channelData.setA_v(vv);
					channelData.setA_a(aa);
					channelData.setA_t(tt);
					channelData.setA_ld(ll);
					channelData.setA_p(pp);
					channelData.setPower(power);
					
					channelData.setMxgy(mxgy);
					channelData.setMxqy(mxqy);
					channelData.setMxgw(mxgw);
					channelData.setMxdw(mxdw);
					channelData.setMxld(mxld);
					channelData.setMxgl(mxgl);				
					channelData.setMxgg(mxgg);
					
					channelData.setControl(control);
					channelData.setVisibility(visibility);
					
					// 拆线
					if (totalChannelId != null && totalChannelId.equals("-1")) {
						channelData.setDeadLine(true);
					}
						
					channelData.setTotalChannelId(totalChannelId);
					
					channelData.setA_cosinp(cosinp);
					
					channelData.setType(lineType);
					
					// 只处理有地址和名称的回路
					if (addr != null && addr.length() > 0 && stitle != null && stitle.length() > 0) {
						
						// 判断数据是否是当前电箱的数据
						String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
						
						// Here the mac comes from the serverinfo header, so every channel is
						// checked against the same value. An empty or null device id makes every
						// channel count as current.
						String mac = realTimeData.getDeviceId();
						String compareDeviceId = mac == null ? "" : mac;
						
						boolean isCurrentDevice = false;
						if (compareDeviceId.length() == 0) {
							isCurrentDevice = true;
						}
						else {
							isCurrentDevice = deviceId.equals(compareDeviceId.toUpperCase());
						}
						
						if (isCurrentDevice) {
							if (totalChannelId != null && totalChannelId.length() > 0) {
								String channelID = wiringDB.getTotalChannelId(addr);
								if (channelID != null && channelID.length() > 0) {
									if (!totalChannelId.equals(channelID)) {
										wiringDB.update(addr, totalChannelId);
									}
								}
								else {
									wiringDB.insert(addr, totalChannelId);
								}
							}
							else {
								wiringDB.delete(addr);
							}
							// 及时更新
							if (StaticDatas.mainActivity != null) {
								StaticDatas.mainActivity.updateTotalChannelElectricity();
							}
							
							StaticDatas.nodeDatas.put(addr, stitle);
							StaticDatas.channelDatas.put(addr, channelData);
							
							if (controlSwitchsDB.check(addr)) {
								controlSwitchsDB.updateDevice(channelData);
							}						
						}
						
						// Unlike the array layout, the result's deviceId is not set per channel;
						// it keeps the header mac.
						realTimeData.setData(channelData);
					}
					
					if (model != null && model.contains("JZK2L100")) {
						realTimeData.setTotalRoadData(channelData);	
					}
					
					if (totalChannelId != null && totalChannelId.equals("-1")) {
						realTimeData.setLineData(channelData);	
					}
				}
				
				// Here both the data list and the total-road list are sorted by numeric address,
				// because Breakers entries come from object keys, not from an ordered array.
				if (realTimeData.getDatas().size() > 1) {
					Collections.sort(realTimeData.getDatas(), new Comparator<Object>() {
		                @Override
		                public int compare(Object arg0, Object arg1) {
		                	ChannelData so1 = (ChannelData) arg0;
		                	ChannelData so2 = (ChannelData) arg1;
		                	
		                	String v1 = so1.getInfoId();
		                	String v2 = so2.getInfoId();
		    				
		    				if (v1 != null && v2 != null && Tooles.isNumber(v1) && Tooles.isNumber(v2)) {
		    					int v11 = Integer.parseInt(v1);
		    					int v22 = Integer.parseInt(v2);
		    					
		    					if (v11 < v22) {
		    						return -1;
		    					}
		    				}
		    				
		                    return 1;
		                }
		            });
				}
				
				if (realTimeData.getTotalRoadDatas().size() > 1) {
					Collections.sort(realTimeData.getTotalRoadDatas(), new Comparator<Object>() {
		                @Override
		                public int compare(Object arg0, Object arg1) {
		                	ChannelData so1 = (ChannelData) arg0;
		                	ChannelData so2 = (ChannelData) arg1;
		                	
		                	String v1 = so1.getInfoId();
		                	String v2 = so2.getInfoId();
		    				
		    				if (v1 != null && v2 != null && Tooles.isNumber(v1) && Tooles.isNumber(v2)) {
		    					int v11 = Integer.parseInt(v1);
		    					int v22 = Integer.parseInt(v2);
		    					
		    					if (v11 < v22) {
		    						return -1;
		    					}
		    				}
		    				
		                    return 1;
		                }
		            });
				}
			} catch (JSONException e) {
				e.printStackTrace();				
			}
		}
		
		// Reached after either branch, after a swallowed JSON error, or when the body matches
		// neither layout, so the databases are closed on each of these paths.
		controlSwitchsDB.close();
		wiringDB.close();
		
		return realTimeData;
	}
	
	/**
	 * Parses appliance records into an EleApplData. It also rebuilds the shared
	 * StaticDatas.channelEleAppDatas, which groups those records by channel.
	 */
	public static EleApplData analyticalEleApplData(String backjson) {
		// A bare top-level array is wrapped as {"data":[...]} so the object path below handles
		// both shapes. String.replace rewrites every "[{" and "}]", so the body is expected to
		// hold a single array of flat objects.
		if (backjson != null && backjson.contains("[{") && !backjson.contains("\"data\":[{")) {
			backjson = backjson.replace("[{", "{\"data\":[{").replace("}]", "}]}");
		}
		EleApplData eleApplData = new EleApplData();
		
		// Any body with square brackets sets verId to a space, even if parsing fails later.
		if (backjson.contains("[") && backjson.contains("]")) {
			eleApplData.setVerId(" ");
		}
		
		if (!backjson.equals("") && backjson.indexOf("\"data\":[") != -1) {
			try {
				eleApplData.setVerId(" ");
				
				// The shared grouping is cleared only once a "data" array is present. A response
				// without one leaves the previous grouping in place.
				StaticDatas.channelEleAppDatas.clear();
				
				JSONArray jsonArray;
				JSONObject jsonObject = null;
				
				jsonObject = new JSONObject(backjson);
				jsonArray = jsonObject.getJSONArray("data"); 
				
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						
						jsonObject = jsonArray.getJSONObject(i);
						
						String autoid = "";
						if (jsonObject.has("autoid")) {
							// autoid is read as a long, so record ids beyond the int range keep
							// their value.
							autoid = jsonObject.getLong("autoid") + "";
						}
						
						String channel = "";
						if (jsonObject.has("channel")) {
							channel = jsonObject.getInt("channel") + "";
						}
						
						String type = "";
						if (jsonObject.has("type")) {
							type = jsonObject.getString("type");
						}
						
						String name = "";
						if (jsonObject.has("name")) {
							name = jsonObject.getString("name");
						}
						
						String status = "";
						if (jsonObject.has("status")) {
							status = jsonObject.getString("status");
						}
						
						String power = "";
						if (jsonObject.has("power")) {
							// Both power figures are cut to whole numbers: 1500.8 becomes "1500".
							power = (int)jsonObject.getDouble("power") + "";
						}
						
						String sleeppower = "";
						if (jsonObject.has("sleeppower")) {
							sleeppower = (int)jsonObject.getDouble("sleeppower") + "";
						}
						
						EleApplRecData eleApplRecData = new EleApplRecData();
						
						eleApplRecData.setAutoid(autoid);
						eleApplRecData.setChannel(channel);
						eleApplRecData.setType(type);
						eleApplRecData.setName(name);
						eleApplRecData.setPower(power);
						eleApplRecData.setSleeppower(sleeppower);
						eleApplRecData.setStatus(status);

						eleApplData.setData(eleApplRecData);
						
						// 按回路归类电器
						if (channel != null) {
							List<EleApplRecData> eleApplRecDataList = StaticDatas.channelEleAppDatas.get(channel);
							if (eleApplRecDataList == null) {
								List<EleApplRecData> list = new ArrayList<EleApplRecData>();
								list.add(eleApplRecData);
								StaticDatas.channelEleAppDatas.put(channel, list);
							}
							else {
								eleApplRecDataList.add(eleApplRecData);
							}
						}
					}
				}
				
			} catch (Exception e) {
				// Because this catches any Exception, a failure partway through the array keeps
				// the records and groups built so far.
				e.printStackTrace();				
			}
		}
		
		return eleApplData;
	}
	
	/**
	 * Splits alarm records into state records (type "信息") and alarm records. Each list is checked
	 * for duplicates against its last entry, capped, and then sorted newest first. It also
	 * rebuilds StaticDatas.eleAppStateDatas, which keeps the newest state record for each
	 * appliance of each node.
	 */
	public static AlarmData analyticalAlarmData(String backjson) {
		if (backjson != null && backjson.contains("[{") && !backjson.contains("\"data\":[{")) {
			backjson = backjson.replace("[{", "{\"data\":[{").replace("}]", "}]}");
		}
		AlarmData alarmData = new AlarmData();
		
		if (backjson.contains("[") && backjson.contains("]")) {
			alarmData.setVerId(" ");
		}
		
		if (!backjson.equals("") && backjson.indexOf("\"data\":[") != -1) {
			try {
				alarmData.setVerId(" ");
				
				// The shared state map is emptied only when a data array is present; otherwise the
				// previous map is left as it was.
				StaticDatas.eleAppStateDatas.clear();
				
				JSONArray jsonArray;
				JSONObject jsonObject = null;
				
				jsonObject = new JSONObject(backjson);
				jsonArray = jsonObject.getJSONArray("data"); 
				
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						
						jsonObject = jsonArray.getJSONObject(i);
						
						String autoid = "";
						if (jsonObject.has("autoid")) {
							autoid = jsonObject.getLong("autoid") + "";
						}
						
						String datetime = "";
						if (jsonObject.has("datetime")) {
							datetime = jsonObject.getString("datetime");
						}
						
						String node = "";
						if (jsonObject.has("node")) {
							node = jsonObject.getString("node");
						}
						
						String type = "";
						if (jsonObject.has("type")) {
							type = jsonObject.getString("type");
						}
						
						String info = "";
						if (jsonObject.has("info")) {
							info = jsonObject.getString("info");
						}
						
						String isread = "";
						if (jsonObject.has("isread")) {
							isread = jsonObject.getString("isread");
						}
						
						String process = "";
						if (jsonObject.has("process")) {
							process = jsonObject.getString("process");
						}
						
						String mac = "";
						if (jsonObject.has("mac")) {
							mac = jsonObject.getString("mac");
						}
						
						// The temperature alarm text is renamed to the temperature warning text
						// before it is stored or compared.
						if (info != null && info.length() > 0 && info.equals("温度报警")) {
							info = "温度预警";
						}
						
						AlarmRecData alarmRecData = new AlarmRecData();
						
						alarmRecData.setAutoid(autoid);
						alarmRecData.setDatetime(datetime);
						alarmRecData.setNode(node);
						alarmRecData.setType(type);
						alarmRecData.setInfo(info);
						// isread goes through Boolean.parseBoolean, so any value other than "true"
						// (ignoring case) gives false.
						alarmRecData.setIsread(Boolean.parseBoolean(isread));
						alarmRecData.setProcess(process);
						alarmRecData.setMac(mac);

						// Info-type text is reduced to a short on/off form. First "中" is removed,
						// then the stop and close phrases become "关" and "运行" becomes "开". For
						// example, "水泵运行中" becomes "水泵运行" and then "水泵开". The order matters:
						// "停止运行" turns into "关" before "运行" on its own is replaced.
						if (type != null && type.equals("信息")) {
							if (info != null && info.length() > 0) {
								info = info.replace("中", "").replace("停止运行", "关").replace("已停机", "关").replace("已关闭", "关").replace("停止", "关").replace("关闭", "关").replace("停机", "关").replace("运行", "开");
								alarmRecData.setInfo(info);
							}

							// A record is skipped when its node, type, info and time all equal the
							// last appended record, so only back-to-back repeats are dropped.
							// Otherwise it is appended only while the list holds fewer than 31
							// entries, so a list can reach 31.
							if (alarmData.getStateDatas().size() > 0) {
								int size = alarmData.getStateDatas().size();
								AlarmRecData lastAlarmRecData = alarmData.getStateDatas().get(size - 1);
								String lastNode = lastAlarmRecData.getNode();
								String lastType = lastAlarmRecData.getType();
								String lastInfo = lastAlarmRecData.getInfo();
								String lastDatetime = lastAlarmRecData.getDatetime();
								
								if (lastNode.equals(node) && lastType.equals(type) && lastInfo.equals(info) && lastDatetime.equals(datetime)) {
								}
								else {
									if (size < 31) {
										alarmData.setStateData(alarmRecData);
									}
								}
							}
							else {
								alarmData.setStateData(alarmRecData);
							}
							
							// 设备运行状态
							if (node != null && node.length() > 0 && info != null && info.length() > 0) {
								// Removing every on/off and running word leaves the appliance
								// label; "水泵开" gives "水泵". That label is the key inside each
								// node's map, so the on and off records of one appliance share one
								// slot.
								String summary = info.replace("开", "").replace("关", "").replace("运行中", "").replace("待机中", "").replace("已停机", "").replace("停止运行", "").replace("停止中", "").replace("关闭中", "").replace("运行", "").replace("待机", "").replace("停止", "").replace("关闭", "").replace("停机", "");
								
								HashMap<String,AlarmRecData> eleAppStateData = StaticDatas.eleAppStateDatas.get(node);
								if (eleAppStateData == null) {
									HashMap<String, AlarmRecData> state = new HashMap<String, AlarmRecData>();
									state.put(summary, alarmRecData);
									StaticDatas.eleAppStateDatas.put(node, state);
								}
								else {
									// An existing slot is replaced only by a strictly later time.
									// If either time does not parse, the ParseException reaches
									// the outer catch and stops the parsing of all remaining
									// records.
									AlarmRecData value = eleAppStateData.get(summary);
									if (value == null) {
										eleAppStateData.put(summary, alarmRecData);
									}
									else {
										String eleAppStateDataDateTime = value.getDatetime();
										if (datetime != null && datetime.length() > 0 && eleAppStateDataDateTime != null && eleAppStateDataDateTime.length() > 0) {
											
											SimpleDateFormat sdfSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											Date date = sdfSimpleDateFormat.parse(datetime);
											
											Date storedDate = sdfSimpleDateFormat.parse(eleAppStateDataDateTime);
											
											if (date.after(storedDate)) {
												eleAppStateData.put(summary, alarmRecData);
											}
										}
									}									
								}
							}
						}
						else {
							// Records that are not info-type go to the alarm list, except
							// communication alarms ("通讯告警"), which are dropped.
							if (info != null && !info.equals("通讯告警")) {
								if (alarmData.getAlarmDatas().size() > 0) {
									int size = alarmData.getAlarmDatas().size();
									AlarmRecData lastAlarmRecData = alarmData.getAlarmDatas().get(size - 1);
									String lastNode = lastAlarmRecData.getNode();
									String lastType = lastAlarmRecData.getType();
									String lastInfo = lastAlarmRecData.getInfo();
									String lastDatetime = lastAlarmRecData.getDatetime();
									
									if (lastNode.equals(node) && lastType.equals(type) && lastInfo.equals(info) && lastDatetime.equals(datetime)) {
									}
									else {
										if (size < 31) {
											alarmData.setAlarmData(alarmRecData);
										}
									}
								}
								else {
									alarmData.setAlarmData(alarmRecData);
								}
							}
						}
						
						// The loop stops once both lists hold 30. If the body has no info-type
						// records, it stops when the alarm list reaches 30. If it has no
						// warning-type ("警告") records, it stops when the state list reaches 30.
						// These checks search the raw body, so they depend on the exact
						// "type":"..." spelling with no spaces.
						int stateSize = alarmData.getStateDatas().size();
						int alarmSize = alarmData.getAlarmDatas().size();
						if (stateSize == 30 && alarmSize == 30) {
							break;
						}
						
						if (backjson.indexOf("\"type\":\"信息\"") == -1) {
							if (alarmSize == 30) {
								break;
							}
						}
						
						if (backjson.indexOf("\"type\":\"警告\"") == -1) {
							if (stateSize == 30) {
								break;
							}
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();				
			}
		}
		
		// 按时间倒序排列，最新数据在前
		if (alarmData.getStateDatas().size() > 1) {
			Collections.sort(alarmData.getStateDatas(), new Comparator<Object>() {
            @Override
            public int compare(Object arg0, Object arg1) {
            	try {	            		
            		AlarmRecData so1 = (AlarmRecData) arg0;
	            	AlarmRecData so2 = (AlarmRecData) arg1;
	            	
	            	String v1 = so1.getDatetime();
	            	String v2 = so2.getDatetime();
	            	
					SimpleDateFormat sdfSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            	Date date = sdfSimpleDateFormat.parse(v1);				
					Date otherDate = sdfSimpleDateFormat.parse(v2);
					
					// Comparing the second time to the first gives descending order, with the
					// newest record first.
					return otherDate.compareTo(date);
            	}
            	catch(Exception e){
            		return 0;
            	}
            }
        });
		}
		
		if (alarmData.getAlarmDatas().size() > 1) {
			Collections.sort(alarmData.getAlarmDatas(), new Comparator<Object>() {
            @Override
            public int compare(Object arg0, Object arg1) {
            	try {	            		
            		AlarmRecData so1 = (AlarmRecData) arg0;
	            	AlarmRecData so2 = (AlarmRecData) arg1;
	            	
	            	String v1 = so1.getDatetime();
	            	String v2 = so2.getDatetime();
	            	
					SimpleDateFormat sdfSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            	Date date = sdfSimpleDateFormat.parse(v1);				
					Date otherDate = sdfSimpleDateFormat.parse(v2);
					
					return otherDate.compareTo(date);
            	}
            	catch(Exception e){
            		return 0;
            	}
            }
        });
		}
		
		return alarmData;
	}
	
	/**
	 * Parses timer records into a TimerData in response order, cleaning up the channel and weekday
	 * text on the way.
	 */
	public static TimerData analyticalTimerData(String backjson) {
		if (backjson != null && backjson.contains("[{") && !backjson.contains("\"data\":[{")) {
			backjson = backjson.replace("[{", "{\"data\":[{").replace("}]", "}]}");
		}
		TimerData timerData = new TimerData();
		
		if (backjson.contains("[") && backjson.contains("]")) {
			timerData.setVerId(" ");
		}
		
		if (!backjson.equals("") && backjson.indexOf("\"data\":[") != -1) {
			try {
				timerData.setVerId(" ");
				
				JSONArray jsonArray;
				JSONObject jsonObject = null;
				
				jsonObject = new JSONObject(backjson);
				jsonArray = jsonObject.getJSONArray("data"); 
				
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						
						jsonObject = jsonArray.getJSONObject(i);
						
						String autoid = "";
						if (jsonObject.has("autoid")) {
							autoid = jsonObject.getLong("autoid") + "";
						}
						
						String channel = "";
						if (jsonObject.has("channel")) {
							channel = jsonObject.getString("channel");
						}
						
						String weekday = "";
						if (jsonObject.has("weekday")) {
							weekday = jsonObject.getString("weekday");
						}
						
						String time = "";
						if (jsonObject.has("time")) {
							time = jsonObject.getString("time");
						}
						
						String status = "";
						if (jsonObject.has("status")) {
							status = jsonObject.getString("status");
						}
						
						// Spaces are removed from the channel list, so "1, 2" becomes "1,2".
						if (channel != null) {
							channel = channel.replace(" ", "");
						}
						
						if (weekday != null) {
							// The weekday text loses every "null", space and comma. For example,
							// "1, 3,null,5" becomes "135", one character per day.
							weekday = weekday.replace("null", "").replace(" ", "").replace(",", "");
						}
						
						TimerRecData timerRecData = new TimerRecData();
						
						timerRecData.setAutoid(autoid);
						timerRecData.setChannel(channel);
						timerRecData.setWeekday(weekday);
						timerRecData.setTime(time);
						timerRecData.setStatus(status);

						timerData.setData(timerRecData);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();				
			}
		}
		
		return timerData;
	}
	
	/**
	 * Collects electricity totals per channel into the map of an ElectricityData. A later record
	 * with the same channel replaces the earlier one, and records without a channel are skipped.
	 */
	public static ElectricityData analyticalElectricityData(String backjson) {
		if (backjson != null && backjson.contains("[{") && !backjson.contains("\"data\":[{")) {
			backjson = backjson.replace("[{", "{\"data\":[{").replace("}]", "}]}");
		}
		ElectricityData electricityData = new ElectricityData();
		
		if (backjson.contains("[") && backjson.contains("]")) {
			electricityData.setVerId(" ");
		}
		
		if (!backjson.equals("") && backjson.indexOf("\"data\":[") != -1) {
			try {
				electricityData.setVerId(" ");
				
				JSONArray jsonArray;
				JSONObject jsonObject = null;				
 				jsonObject = new JSONObject(backjson);
				jsonArray = jsonObject.getJSONArray("data");
				
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						
						String channel = "";
						if (jsonObject.has("channel")) {
							channel = jsonObject.getString("channel");
						}
						
						String last_electricity = "";
						if (jsonObject.has("lastmonth")) {
							// getString also accepts numeric values and stores their text, so 12.5
							// is kept as "12.5".
							last_electricity = jsonObject.getString("lastmonth");
						}
						
						String curmonth_electricity = "";
						if (jsonObject.has("curmonth")) {
							curmonth_electricity = jsonObject.getString("curmonth");
						}
						
						String curyear_electricity = "";
						if (jsonObject.has("curyear")) {
							curyear_electricity = jsonObject.getString("curyear");
						}
						
						if (channel != null && channel.length() > 0) {
							ElectricityRecData electricityRecData = new ElectricityRecData();
							
							electricityRecData.setChannel(channel);
							electricityRecData.setLast_electricity(last_electricity);
							electricityRecData.setCurmonth_electricity(curmonth_electricity);
							electricityRecData.setCuryear_electricity(curyear_electricity);
							
							electricityData.getDatas().put(channel, electricityRecData);
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();				
			}
		}
		
		return electricityData;
	}
	
	/**
	 * Returns null on success, otherwise a message to show. The server's message is used when the
	 * code is non-zero and a message is present; in every other case the default failure text is
	 * returned.
	 */
	public static String analyticalCMD(String backjson) {
		String error_message = "失败";
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"code\":") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);

				String codes = null;
				// code可能是数字也可能是字符串
				if (jsonObject.get("code") != null && jsonObject.get("code") instanceof Number) {
					codes = jsonObject.getInt("code") + "";
				}
				else {
					codes = jsonObject.getString("code");
				}
				
				String message = "";
				if (jsonObject.has("message")) {
					message = jsonObject.getString("message");
				}
				
				if (codes != null && codes.equals("0")) {
					error_message = null;
				}
				else if (codes != null && !codes.equals("0") && message.length() > 0) {
					error_message = message;
				}
				else {
					error_message = "失败";
				}
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
		
		return error_message;
	}
	
	/**
	 * Reads name/value pairs into a LeakData. Three names are recognised; other names, and pairs
	 * with an empty name or value, are ignored.
	 */
	public static LeakData analyticalLeak(String backjson) {
		if (backjson != null && backjson.contains("[{") && !backjson.contains("\"data\":[{")) {
			backjson = backjson.replace("[{", "{\"data\":[{").replace("}]", "}]}");
		}
		LeakData leakData = new LeakData();
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"data\":[") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				
				JSONArray jsonArray;
				jsonArray = jsonObject.getJSONArray("data");
				
				String name = "";
				String value = "";
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						
						name = "";
						if (jsonObject.has("name")) {
							name = jsonObject.getString("name");
						}
						
						value = "";
						if (jsonObject.has("value")) {
							value = jsonObject.getString("value");
						}
						
						if (name != null && name.length() > 0 && value != null && value.length() > 0) {
							if (name.equals("LEAKCHECK")) {
								// Boolean.parseBoolean makes any value other than "true" (ignoring
								// case) turn the check off.
								leakData.setState(Boolean.parseBoolean(value));
							}
							// 日期,小时,分钟
							else if (name.equals("LEAKCHECKDATE")) {
								// The value holds three comma-separated parts: date, hour and
								// minute. For "a,8,30" the date is "a", the hour "8" and the
								// minutes "30". For "a,8" only the date is set. The hour and
								// minutes are also skipped when either part is empty.
								String[] data = value.split(",");
								
								String date = data[0];
								
								if (data.length == 3) {
									if (data[1].length() > 0 && data[2].length() > 0) {
										String hour = data[1];
										String minutes = data[2];
										leakData.setHour(hour);
										leakData.setMinutes(minutes);
									}
								}
								
								leakData.setDate(date);
							}
							else if (name.equals("LASTLEAKCHECKDATE")) {
								// The last check time is stored exactly as received, with no
								// parsing.
								leakData.setDatetime(value);
							}
						}					
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();			
			}
		}
		
		return leakData;
	}
	
	/**
	 * Builds a WeatherData from the current temperature, the city and the first forecast entry. It
	 * returns null for an empty body or a parse failure. The same happens when "data", "wendu",
	 * "city", "forecast" or a forecast field is missing, because getString and getJSONObject throw
	 * on missing keys.
	 */
	public static WeatherData analyticalWeatherData(String backjson) {
		if (!backjson.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				JSONObject subJsonObject =  jsonObject.getJSONObject("data");
				
				if (subJsonObject != null) {
					String wendu = subJsonObject.getString("wendu");
					String city = subJsonObject.getString("city");
					
					JSONArray jsonArray =  subJsonObject.getJSONArray("forecast");
					
					String fx = "";
					String fl = "";
					String high = "";
					String low = "";
					String type = "";
					String date = "";
					
					String feng = "";
					String wendus = "";
					
					if (jsonArray != null && jsonArray.length() > 0) {
						// 此处只取第一天预报的数据
						jsonObject = jsonArray.getJSONObject(0);
						
						fx = jsonObject.getString("fengxiang");
						fl = jsonObject.getString("fengli");
						high = jsonObject.getString("high");
						low = jsonObject.getString("low");
						type = jsonObject.getString("type");
						date = jsonObject.getString("date");
						
						if (fx == null) {
							fx = "";
						}
						
						if (fl == null) {
							fl = "";
						}
						
						if (fl.length() > 0) {
							// A force reading of "微风级" is shortened to "微风". The wind text joins
							// direction and force with a space, or uses the force alone when there
							// is no direction.
							fl = fl.replace("微风级", "微风");
						}
						
						if (fx.length() > 0) {
							feng = fx + " " + fl;
						}
						else {
							feng = fl;
						}
						
						if (high == null) {
							high = "";
						}
						
						if (high.length() > 0) {
							// The "高温 " and "低温 " prefixes are stripped. For example, "高温 30℃"
							// becomes "30℃", and the range "30℃~20℃" is built only when both ends
							// are present.
							high = high.replace("高温 ", "");
						}
						
						if (low == null) {
							low = "";
						}
						
						if (low.length() > 0) {
							low = low.replace("低温 ", "");
						}
						
						if (high.length() > 0 && low.length() > 0) {
							wendus = high + "~" + low;
						}
						
						if (type == null) {
							type = "";
						}
						
						if (date == null) {
							date = "";
						}
						
						if (date.length() > 0) {
							// The forecast date holds only the day part, so the current year and
							// month from the device clock are put in front, and a space is added
							// after "日". For example, "5日星期一" becomes year, month, then "5日 星期一".
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
							date = sdf.format(new Date()) + date;
							
							date = date.replace("日", "日 ");
						}
					}
					
					if (wendu == null) {
						wendu = "";
					}
					
					if (wendu.length() > 0) {
						// A non-empty current temperature gets the "度" suffix.
						wendu = wendu + "度";
					}
					
					if (city == null) {
						city = "";
					}
					
					WeatherData weatherData = new WeatherData();
					weatherData.setCity(city);
					weatherData.setWendu(wendu);
					weatherData.setWendus(wendus);
					weatherData.setType(type);
					weatherData.setFeng(feng);
					weatherData.setDate(date);
					
					return weatherData;
				}			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Turns hourly electricity readings into chart points keyed by hour, along with the lower and
	 * upper bounds for the chart axis.
	 */
	public static MyChartData analyticalPowerHour(String backjson) {
		
		MyChartData myChartData = new MyChartData();
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"data\":[") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				
				JSONArray jsonArray;
				jsonArray = jsonObject.getJSONArray("data");
				
				if (jsonArray != null) {
					int lowMax = 0;
					int upperMax = 0;
					
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						int hour = 0;
						String dat = "";
						
						if (jsonObject.has("hour")) {
							if (jsonObject.get("hour") instanceof String) {
								String hourValue = jsonObject.getString("hour");								
								// The hour may come as text or a number. One leading zero is
								// removed from text, so "08" becomes "8". Text that is not numeric
								// falls to hour 0 and shares that slot with the real hour 0.
								if (hourValue != null && hourValue.length() > 1 && hourValue.charAt(0) == '0') {
									hourValue = hourValue.substring(1, hourValue.length());
								}
								
								if (Tooles.isNumber(hourValue)) {
									hour = Integer.parseInt(hourValue);
								}
								else {
									hour = 0;
								}
							}
							else if (jsonObject.get("hour") instanceof Number) {
								hour = jsonObject.getInt("hour");
							}
						}
						
						if (jsonObject.has("electricity")) {
							if (jsonObject.get("electricity") instanceof String) {
								dat = jsonObject.getString("electricity");
							}
							else if (jsonObject.get("electricity") instanceof Number) {
								// A numeric reading goes through float before becoming text, so
								// 1.5 becomes "1.5". Negative readings are clamped to 0, with the
								// text "0".
								dat = (float)jsonObject.getDouble("electricity") + "";
							}
							
							if (dat != null && dat.length() > 0 && Tooles.isNumber(dat)) {
								double data = Double.parseDouble(dat);
								if (data < 0) {
									data = 0;
									dat = "0";
								}
								
								// The minimum comes from truncated values and the maximum from
								// rounded ones, so 2.3 and 5.6 give a minimum of 2 and a maximum
								// of 6. The i == 0 test seeds both from the first record only. If
								// that record has no numeric reading, both start at 0 and the
								// minimum stays 0.
								int lower = (int)data;
								int upper = (int)Math.round(data);
								
								if (i == 0 || lowMax > lower) {
									lowMax = lower;
								}
								
								if (i == 0 || upperMax < upper) {
									upperMax = upper;
								}
							}
						}
						
						// A point is stored for every record, even when its reading is empty or
						// not numeric.
						myChartData.setData(hour, dat);
					}
					myChartData.setMin(lowMax);
					myChartData.setMax(upperMax);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return myChartData;
	}
	
	/**
	 * Same as the hourly electricity chart, but keyed by day. Days are 1-based in the response and
	 * stored from 0, so "01" goes to slot 0 and 31 to slot 30.
	 */
	public static MyChartData analyticalPowerDay(String backjson) {
		
		MyChartData myChartData = new MyChartData();
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"data\":[") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				
				JSONArray jsonArray;
				jsonArray = jsonObject.getJSONArray("data");
				
				if (jsonArray != null) {
					int lowMax = 0;
					int upperMax = 0;
					
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						int day = 0;
						String dat = "";
						
						if (jsonObject.has("day")) {
							if (jsonObject.get("day") instanceof String) {
								String dayValue = jsonObject.getString("day");	
								if (dayValue != null && dayValue.length() > 1 && dayValue.charAt(0) == '0') {
									dayValue = dayValue.substring(1, dayValue.length());
								}
								
								if (Tooles.isNumber(dayValue)) {
									// 0~30
									day = Integer.parseInt(dayValue) - 1;
								}
								else {
									// A non-numeric day falls to slot 0, the same slot as day 1.
									day = 0;
								}
							}
							else if (jsonObject.get("day") instanceof Number) {
								// 0~30
								day = jsonObject.getInt("day") - 1;
							}
						}
						
						if (jsonObject.has("electricity")) {
							if (jsonObject.get("electricity") instanceof String) {
								dat = jsonObject.getString("electricity");
							}
							else if (jsonObject.get("electricity") instanceof Number) {
								dat = (float)jsonObject.getDouble("electricity") + "";
							}
							
							if (dat != null && dat.length() > 0 && Tooles.isNumber(dat)) {
								double data = Double.parseDouble(dat);
								if (data < 0) {
									data = 0;
									dat = "0";
								}
								
								int lower = (int)data;
								int upper = (int)Math.round(data);
								
								if (i == 0 || lowMax > lower) {
									lowMax = lower;
								}
								
								if (i == 0 || upperMax < upper) {
									upperMax = upper;
								}
							}
						}
						
						myChartData.setData(day, dat);
					}
					myChartData.setMin(lowMax);
					myChartData.setMax(upperMax);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return myChartData;
	}
	
	/**
	 * Same as the hourly electricity chart, but the reading is taken from the "voltage" key.
	 */
	public static MyChartData analyticalVoltageHour(String backjson) {
		
		MyChartData myChartData = new MyChartData();
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"data\":[") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				
				JSONArray jsonArray;
				jsonArray = jsonObject.getJSONArray("data");
				
				if (jsonArray != null) {
					int lowMax = 0;
					int upperMax = 0;
					
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						int hour = 0;
						String dat = "";
						
						if (jsonObject.has("hour")) {
							if (jsonObject.get("hour") instanceof String) {
								String hourValue = jsonObject.getString("hour");								
								if (hourValue != null && hourValue.length() > 1 && hourValue.charAt(0) == '0') {
									hourValue = hourValue.substring(1, hourValue.length());
								}
								
								if (Tooles.isNumber(hourValue)) {
									hour = Integer.parseInt(hourValue);
								}
								else {
									hour = 0;
								}
							}
							else if (jsonObject.get("hour") instanceof Number) {
								hour = jsonObject.getInt("hour");
							}
						}
						
						if (jsonObject.has("voltage")) {
							if (jsonObject.get("voltage") instanceof String) {
								dat = jsonObject.getString("voltage");
							}
							else if (jsonObject.get("voltage") instanceof Number) {
								dat = (float)jsonObject.getDouble("voltage") + "";
							}
							
							if (dat != null && dat.length() > 0 && Tooles.isNumber(dat)) {
								double data = Double.parseDouble(dat);
								if (data < 0) {
									data = 0;
									dat = "0";
								}
								
								int lower = (int)data;
								int upper = (int)Math.round(data);
								
								if (i == 0 || lowMax > lower) {
									lowMax = lower;
								}
								
								if (i == 0 || upperMax < upper) {
									upperMax = upper;
								}
							}
						}
						
						myChartData.setData(hour, dat);
					}
					myChartData.setMin(lowMax);
					myChartData.setMax(upperMax);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return myChartData;
	}
	
	/**
	 * Same as the daily electricity chart, but the reading is taken from the "voltage" key; days 1
	 * to 31 map to slots 0 to 30.
	 */
	public static MyChartData analyticalVoltageDay(String backjson) {
		
		MyChartData myChartData = new MyChartData();
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"data\":[") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				
				JSONArray jsonArray;
				jsonArray = jsonObject.getJSONArray("data");
				
				if (jsonArray != null) {
					int lowMax = 0;
					int upperMax = 0;
					
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						int day = 0;
						String dat = "";
						
						if (jsonObject.has("day")) {
							if (jsonObject.get("day") instanceof String) {
								String dayValue = jsonObject.getString("day");	
								if (dayValue != null && dayValue.length() > 1 && dayValue.charAt(0) == '0') {
									dayValue = dayValue.substring(1, dayValue.length());
								}
								
								if (Tooles.isNumber(dayValue)) {
									// 0~30
									day = Integer.parseInt(dayValue) - 1;
								}
								else {
									day = 0;
								}
							}
							else if (jsonObject.get("day") instanceof Number) {
								// 0~30
								day = jsonObject.getInt("day") - 1;
							}
						}
						
						if (jsonObject.has("voltage")) {
							if (jsonObject.get("voltage") instanceof String) {
								dat = jsonObject.getString("voltage");
							}
							else if (jsonObject.get("voltage") instanceof Number) {
								dat = (float)jsonObject.getDouble("voltage") + "";
							}
							
							if (dat != null && dat.length() > 0 && Tooles.isNumber(dat)) {
								double data = Double.parseDouble(dat);
								if (data < 0) {
									data = 0;
									dat = "0";
								}
								
								int lower = (int)data;
								int upper = (int)Math.round(data);
								
								if (i == 0 || lowMax > lower) {
									lowMax = lower;
								}
								
								if (i == 0 || upperMax < upper) {
									upperMax = upper;
								}
							}
						}
						
						myChartData.setData(day, dat);
					}
					myChartData.setMin(lowMax);
					myChartData.setMax(upperMax);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return myChartData;
	}
	
	/**
	 * Returns null on success and stores the parsed account in StaticDatas.accountData. On failure
	 * it returns a message: the server's message when the code is "1" and a message is present,
	 * otherwise the default login-failure text.
	 */
	public static String analyticalAccountLogin(String backjson) {
		String error_message = "登陆失败";
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"code\":") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				// 此接口是登陆帐号的数据
				String codes = jsonObject.getString("code");
				String message = "";
				if (jsonObject.has("message")) {
					message = jsonObject.getString("message");
				}
				
				JSONObject dataJsonObject = null;
				if (jsonObject.has("data")) {
					dataJsonObject = jsonObject.getJSONObject("data");
				}
				
				// Success needs code "0" and a "data" object. If "data" is not an object,
				// getJSONObject throws and the default failure text is returned.
				if (codes != null && codes.equals("0") && dataJsonObject != null) {
					error_message = null;
					
					AccountLoginData accountLoginData = new AccountLoginData();
					// 项目编号：projectCode
					// 用户名：userName
					// 项目名称：projectName
					// 楼栋号：build
					if (dataJsonObject.has("projectCode")) {
						accountLoginData.setProjectCode(dataJsonObject.getString("projectCode"));
					}
					
					if (dataJsonObject.has("userName")) {
						accountLoginData.setUserName(dataJsonObject.getString("userName"));
					}
					
					if (dataJsonObject.has("projectName")) {
						accountLoginData.setProjectName(dataJsonObject.getString("projectName"));
					}
					
					if (dataJsonObject.has("datas")) {
						JSONArray datasJSONArray = dataJsonObject.getJSONArray("datas");
						if (datasJSONArray != null && datasJSONArray.length() > 0) {
							for (int k = 0; k < datasJSONArray.length(); k++) {
								JSONObject datasJSONObject = datasJSONArray.getJSONObject(k);
								
        						if (datasJSONObject.has("build")) {
        							String build = datasJSONObject.getString("build");
        							
        							// Build values are collected in response order; empty ones are
        							// skipped.
        							if (build.length() > 0) {
        								accountLoginData.setData(build);
        							}
								}
							}
							
							if (accountLoginData.getDatas().size() > 1) {
								// This is the natural String sort, so "10" comes before "2".
								Collections.sort(accountLoginData.getDatas());
							}
						}
					}
					
					// The shared account is replaced only on success, after the whole build list
					// has been read.
					StaticDatas.accountData = accountLoginData;
				}
				else if (codes != null && codes.equals("1") && message.length() > 0) {
					error_message = message;
				}
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
		
		return error_message;
	}
	
	/**
	 * Returns null unless a "data" object is found. Each alarm record becomes an AccountInforData
	 * with the resident details and a nested AlarmRecData that is always marked read. Total and
	 * page are copied only when present.
	 */
	public static UptownAlarmData analyticalUptownAlarms(String backjson) {
		UptownAlarmData uptownAlarmData = null;
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"data\":") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				
				JSONObject dataJsonObject =  jsonObject.getJSONObject("data");
				uptownAlarmData = new UptownAlarmData();
				
				// 报警总数
				if (dataJsonObject.has("total")) {
					uptownAlarmData.setTotal(dataJsonObject.getInt("total"));
				}
				
				// 当前页
				if (dataJsonObject.has("page")) {
					uptownAlarmData.setPage(dataJsonObject.getInt("page"));
				}
				
				JSONArray datasJSONArray = null;
				JSONObject datasJSONObject = null;
				if (dataJsonObject.has("datas")) {
					datasJSONArray = dataJsonObject.getJSONArray("datas"); 
				}

				if (datasJSONArray != null && datasJSONArray.length() > 0) {
					for (int k = 0; k < datasJSONArray.length(); k++) {
						datasJSONObject = datasJSONArray.getJSONObject(k);
						
						// 设备ID
						String device = "";
						if (datasJSONObject.has("device")) {
							device = datasJSONObject.getString("device");
						}
						
						// 报警时间
						String time = "";
						if (datasJSONObject.has("time")) {
							time = datasJSONObject.getString("time");
						}
						
						// 报警信息
						String info = "";
						if (datasJSONObject.has("info")) {
							info = datasJSONObject.getString("info");
						}
						
						// 楼栋号
						String build = "";
						if (datasJSONObject.has("build")) {
							build = datasJSONObject.getString("build");
						}
						
						// 单元号
						String unit = "";
						if (datasJSONObject.has("unit")) {
							unit = datasJSONObject.getString("unit");
						}
						
						// 房间号
						String room = "";
						if (datasJSONObject.has("room")) {
							room = datasJSONObject.getString("room");
						}
						
						// 户主名称
						String name = "";
						if (datasJSONObject.has("name")) {
							name = datasJSONObject.getString("name");
						}
						
						// 户主电话
						String phone = "";
						if (datasJSONObject.has("phone")) {
							phone = datasJSONObject.getString("phone");
						}
						
						// 楼栋111栋
						if (build.length() > 0) {
							// Unit and suffix words are removed so only the number remains. For
							// example, "2单元" becomes "2" and "555号" becomes "555".
							build = build.replace("栋", "");
						}
						
						// 单元2单元
						if (unit.length() > 0) {
							unit = unit.replace("单元", "");
						}
						
						// 房间555号
						if (room.length() > 0) {
							room = room.replace("号", "");
						}
						
						AccountInforData accountInforData = new AccountInforData();
						
						accountInforData.setName(name);
						accountInforData.setPhone(phone);
						accountInforData.setDevice(device);
						accountInforData.setBuildNumber(build);
						accountInforData.setUnitNumber(unit);
						accountInforData.setRoomNumber(room);
						
						AlarmRecData alarmRecData = new AlarmRecData();
						alarmRecData.setInfo(info);
						alarmRecData.setIsread(true);
						alarmRecData.setDatetime(time);
						accountInforData.setAlarmData(alarmRecData);
						
						uptownAlarmData.setData(accountInforData);
					}
				}			
				
				
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
		
		return uptownAlarmData;
	}
	
	/**
	 * Like the per-resident alarm list, but each record becomes an AccountAlarmData with day,
	 * unit, room, alarm text and time, and no building or resident details.
	 */
	public static UptownAlarmData analyticalUptownMonthAlarms(String backjson) {
		UptownAlarmData uptownAlarmData = null;
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"data\":") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				
				JSONObject dataJsonObject =  jsonObject.getJSONObject("data");
				uptownAlarmData = new UptownAlarmData();
				
				// 报警总数
				if (dataJsonObject.has("total")) {
					uptownAlarmData.setTotal(dataJsonObject.getInt("total"));
				}
				
				// 当前页
				if (dataJsonObject.has("page")) {
					uptownAlarmData.setPage(dataJsonObject.getInt("page"));
				}
				
				JSONArray datasJSONArray = null;
				JSONObject datasJSONObject = null;
				if (dataJsonObject.has("datas")) {
					datasJSONArray = dataJsonObject.getJSONArray("datas"); 
				}

				if (datasJSONArray != null && datasJSONArray.length() > 0) {
					for (int k = 0; k < datasJSONArray.length(); k++) {
						datasJSONObject = datasJSONArray.getJSONObject(k);
						
						// 日期
						String day = "";
						if (datasJSONObject.has("day")) {
							// The day is read as an int, so a value of 5 is stored as "5".
							day = datasJSONObject.getInt("day") + "";
						}
						
						// 报警时间
						String time = "";
						if (datasJSONObject.has("time")) {
							time = datasJSONObject.getString("time");
						}
						
						// 报警信息
						String info = "";
						if (datasJSONObject.has("info")) {
							info = datasJSONObject.getString("info");
						}
						
						// 单元号
						String unit = "";
						if (datasJSONObject.has("unit")) {
							unit = datasJSONObject.getString("unit");
						}
						
						// 房间号
						String room = "";
						if (datasJSONObject.has("room")) {
							room = datasJSONObject.getString("room");
						}
						
						// 2单元
						if (unit.length() > 0) {
							unit = unit.replace("单元", "");
						}
						
						// 房间555号
						if (room.length() > 0) {
							room = room.replace("号", "");
						}
						
						AccountAlarmData accountAlarmData = new AccountAlarmData();
						
						accountAlarmData.setDay(day);
						accountAlarmData.setUnitNumber(unit);
						accountAlarmData.setRoomNumber(room);
						// The alarm info text is stored as the record's type.
						accountAlarmData.setType(info);
						accountAlarmData.setTime(time);
						
						uptownAlarmData.setData(accountAlarmData);
					}
				}			
				
				
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
		
		return uptownAlarmData;
	}
	
	/**
	 * Returns the list produced by Tooles.StringReplace from data.datas. The list stays empty when
	 * the key is missing, when the text is 3 characters or shorter, or when parsing fails.
	 */
	public static List<String> analyticalCPower(String backjson) {
		List<String> powers = new ArrayList<String>();
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"data\":") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				JSONObject dataJSONObject =  jsonObject.getJSONObject("data");
				
				if (dataJSONObject.has("datas")) {
					String uptownPower = "";
					
					// 小区总功率
					if (dataJSONObject.has("datas")) {
						// getString also returns the JSON text of an array value, so datas may
						// come as an array or as a string.
						uptownPower = dataJSONObject.getString("datas");
					}
					
					if (uptownPower != null && uptownPower.length() > 3) {
						powers = Tooles.StringReplace(uptownPower);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
		
		return powers;
	}
	
	/**
	 * Works like analyticalCMD, except the code is always read with getString. Numeric codes still
	 * compare as "0" because getString turns numbers into text.
	 */
	public static String analyticalResponse(String backjson) {
		String error_message = "失败";
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"code\":") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);

				String codes = jsonObject.getString("code");
				String message = "";
				if (jsonObject.has("message")) {
					message = jsonObject.getString("message");
				}
				
				if (codes != null && codes.equals("0")) {
					error_message = null;
				}
				else if (codes != null && !codes.equals("0") && message.length() > 0) {
					error_message = message;
				}
				else {
					error_message = "失败";
				}
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
		
		return error_message;
	}
	
	/**
	 * Returns the raw code text for the caller to compare. The default failure text comes back
	 * when the body has no code or fails to parse.
	 */
	public static String analyticalResponse1(String backjson) {
		String errors = "失败";
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"code\":") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				if (jsonObject.has("code")) {
					errors = jsonObject.getString("code");
				}
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
		
		return errors;
	}
	
	/**
	 * Returns null on success, after storing the user id in StaticDatas.userId and saving it
	 * through Tooles.saveLoginData. A non-zero code with a message returns that message; any other
	 * case returns the default login-failure text.
	 */
	public static String analyticalUserLogin(String backjson,Context context) {
		String error_message = "登录失败";
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"code\":") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				// 此接口是登陆帐号的数据
				String codes = jsonObject.getString("code");
				String message = "";
				if (jsonObject.has("message")) {
					message = jsonObject.getString("message");
				}
				
				JSONObject dataJsonObject = null;
				String userId = null;
				if (jsonObject.has("data")) {
					dataJsonObject = jsonObject.getJSONObject("data");
					if (dataJsonObject.has("userId")) {
						userId = dataJsonObject.getString("userId");
					}
				}
				
				// Code "0" without a non-empty userId does not count as success, and it falls
				// through to the default text.
				if (codes != null && codes.equals("0") && userId != null && userId.length() > 0) {
					error_message = null;
					
					StaticDatas.userId = userId;
					
					Tooles.saveLoginData(userId,context);
				}
				else if (codes != null && !codes.equals("0") && message.length() > 0) {
					error_message = message;
				}
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
		
		return error_message;
	}
	
	/**
	 * Returns a UserData only when the code is "0" and a "data" object is present; otherwise it
	 * returns null. Missing fields become empty strings.
	 */
	public static UserData analyticalUserInfo(String backjson) {
		UserData userData = null;
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"code\":") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				String codes = jsonObject.getString("code");
				
				JSONObject dataJsonObject = null;
				if (jsonObject.has("data")) {
					dataJsonObject = jsonObject.getJSONObject("data");
				}
				
				if (codes != null && codes.equals("0") && dataJsonObject != null) {
					String iconURL = "";
					if (dataJsonObject.has("iconUrl")) {
						iconURL = dataJsonObject.getString("iconUrl");
					}
					
					String nickName = "";
					if (dataJsonObject.has("nickName")) {
						nickName = dataJsonObject.getString("nickName");
					}
					
					String userName = "";
					if (dataJsonObject.has("userName")) {
						userName = dataJsonObject.getString("userName");
					}
					
					String address = "";
					if (dataJsonObject.has("address")) {
						address = dataJsonObject.getString("address");
					}
					
					String telephone = "";
					if (dataJsonObject.has("telephone")) {
						telephone = dataJsonObject.getString("telephone");
					}
					
					userData = new UserData();
					userData.setIconURL(iconURL);
					userData.setNickName(nickName);
					userData.setUserName(userName);
					userData.setAddress(address);
					userData.setTelephone(telephone);
				}
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
		
		return userData;
	}
	
	/**
	 * Returns the devices listed in the response, or null unless the code is "0" and "data" is an
	 * array. Entries without a mac are skipped.
	 */
	public static List<DeviceData> analyticalUserDevices(String backjson,Context context) {
		List<DeviceData> list = null;
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"code\":") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				String codes = jsonObject.getString("code");
				
				JSONArray dataJSONArray = null;
				if (jsonObject.has("data")) {
					dataJSONArray = jsonObject.getJSONArray("data");
				}
				
				if (codes != null && codes.equals("0") && dataJSONArray != null) {
					list = new ArrayList<DeviceData>();
					
					for (int i = 0; i < dataJSONArray.length(); i++) {
						JSONObject devices = dataJSONArray.getJSONObject(i);
						
						String deviceId = "";
						if (devices.has("mac")) {
							deviceId = devices.getString("mac");
						}
						
						String passwork = "";
						if (devices.has("password")) {
							passwork = devices.getString("password");
						}
						
						String name = "";
						if (devices.has("name")) {
							name = devices.getString("name");
						}
						
						String city = "";
						if (devices.has("city")) {
							city = devices.getString("city");
						}
						
						if (deviceId != null && deviceId.length() > 0) {
							// 从本地设备表中删除该设备
							DevicesDB	devicesDB = new DevicesDB(context);
							devicesDB.open();
							
							devicesDB.delete(deviceId);
							
							devicesDB.close();
							
							DeviceData deviceData = new DeviceData();
							
							deviceData.setLoginId(deviceId);
							deviceData.setPasswork(passwork);
							deviceData.setName(name);
							deviceData.setCity(city);
							
							list.add(deviceData);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
		
		return list;
	}
	
	/**
	 * Fills the caller's list in place: it is cleared first, then gets one unselected DeviceData
	 * for each entry with a mac. Any failure leaves only the entries added before it.
	 */
	public static void analyticalQrCodeUserDevices(String backjson,List<DeviceData> list) {
		
		if (list != null) {
			list.clear();
			
			if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"code\":") != -1) {
				try {
					JSONObject jsonObject = new JSONObject(backjson);
					String codes = jsonObject.getString("code");
					
					JSONArray dataJSONArray = null;
					if (jsonObject.has("data")) {
						dataJSONArray = jsonObject.getJSONArray("data");
					}
					
					// If the code is "0" but there is no data array, the resulting exception is
					// caught and the list stays empty.
					if (codes != null && codes.equals("0") && list != null) {
						for (int i = 0; i < dataJSONArray.length(); i++) {
							JSONObject devices = dataJSONArray.getJSONObject(i);
							
							String deviceId = "";
							if (devices.has("mac")) {
								deviceId = devices.getString("mac");
							}
							
							String passwork = "";
							if (devices.has("password")) {
								passwork = devices.getString("password");
							}
							
							String name = "";
							if (devices.has("name")) {
								name = devices.getString("name");
							}
							
							String city = "";
							if (devices.has("city")) {
								city = devices.getString("city");
							}
							
							if (deviceId != null && deviceId.length() > 0) {
								DeviceData deviceData = new DeviceData();
								
								deviceData.setLoginId(deviceId);
								deviceData.setPasswork(passwork);
								deviceData.setName(name);
								deviceData.setCity(city);
								deviceData.setChoose(false);
								
								list.add(deviceData);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();	
				}
			}
		}		
		
	}
	
	/**
	 * Returns null for a null or empty body, or for any body without "code", "curwifi" or a data
	 * array with code "0". Otherwise it returns the current network and the non-empty network
	 * names.
	 */
	public static WifiData analyticalWifis(String backjson) {
		WifiData wifiData = null;
		
		if (backjson != null && backjson.length() != 0) {
			
			if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"code\":") != -1) {
				try {
					JSONObject jsonObject = new JSONObject(backjson);
					String codes = jsonObject.getString("code");
					// curwifi is required; if it is missing, getString throws and the method
					// returns null.
					String curwifi = jsonObject.getString("curwifi");
					
					JSONArray dataJSONArray = null;
					if (jsonObject.has("data")) {
						dataJSONArray = jsonObject.getJSONArray("data");
					}
					
					if (curwifi == null) {
						curwifi = "";
					}
					
					if (codes != null && codes.equals("0") && dataJSONArray != null) {
						
						wifiData = new WifiData();
						wifiData.setCurwifi(curwifi);
						
						for (int i = 0; i < dataJSONArray.length(); i++) {							
							JSONObject devices = dataJSONArray.getJSONObject(i);
							
							String wifi = "";
							if (devices.has("wifi")) {
								wifi = devices.getString("wifi");
							}
							
							if (wifi != null && wifi.length() > 0) {
								wifiData.setWifi(wifi);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();	
				}
			}
			
			return wifiData;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Copies the value of the first "SSID" name/value pair into the shared StaticDatas.deviceData.
	 * It does nothing when no device is set, and it stops at the first match.
	 */
	public static void analyticalSSID(String backjson) {
		if (StaticDatas.deviceData == null) {
			return;
		}
		
		if (backjson != null && backjson.contains("[{") && !backjson.contains("\"data\":[{")) {
			backjson = backjson.replace("[{", "{\"data\":[{").replace("}]", "}]}");
		}
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"data\":[") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(backjson);
				
				JSONArray jsonArray;
				jsonArray = jsonObject.getJSONArray("data");
				
				String name = "";
				String value = "";
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						
						name = "";
						if (jsonObject.has("name")) {
							name = jsonObject.getString("name");
						}
						
						value = "";
						if (jsonObject.has("value")) {
							value = jsonObject.getString("value");
						}
						
						if (name != null && name.length() > 0 && value != null && value.length() > 0) {
							if (name.equals("SSID")) {
								StaticDatas.deviceData.setSsID(value);
								break;
							}
						}					
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();			
			}
		}
	}
	
	/**
	 * Fills the caller's list in place with the scenes from the "data" array, clearing it first. A
	 * parse failure leaves the scenes added before it.
	 */
	public static void analyticalCombineScene(List<CombineScenData> list,String backjson) {
		
		if (list != null) {
			list.clear();
			
			if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"data\":[") != -1) {
				try {
					JSONObject jsonObject = new JSONObject(backjson);					
					JSONArray jsonArray = jsonObject.getJSONArray("data"); 
					
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							
							jsonObject = jsonArray.getJSONObject(i);
							
							String id = "";
							if (jsonObject.has("id")) {
								id = jsonObject.getString("id");
							}
							
							String name = "";
							if (jsonObject.has("name")) {
								name = jsonObject.getString("name");
							}
							
							String staffId = "";
							if (jsonObject.has("staffId")) {
								staffId = jsonObject.getString("staffId");
							}
							
							String status = "";
							if (jsonObject.has("status")) {
								status = jsonObject.getString("status");
							}
							
							String timeRanges = "";
							if (jsonObject.has("timeRanges")) {
								timeRanges = jsonObject.getString("timeRanges");
							}
							
							String weekday = "";
							if (jsonObject.has("weekday")) {
								weekday = jsonObject.getString("weekday");
							}
							
							CombineScenData combineScenData = new CombineScenData();
							
							combineScenData.setId(id);
							combineScenData.setName(name);
							combineScenData.setStaffId(staffId);
							combineScenData.setStatus(status);
							combineScenData.setTimeRanges(timeRanges);
							combineScenData.setWeekday(weekday);
							
							list.add(combineScenData);
						}
					}					
				} catch (JSONException e) {
					e.printStackTrace();				
				}
			}
		}		
			
	}
	
	/**
	 * Parses the conditions, actions and scene of one combined scene. The returned object is never
	 * null, but its lists and scene are set only when all three parts parse.
	 */
	public static CombineScenDetailData analyticalCombineSceneDetail(String backjson) {
		
		CombineScenDetailData combineScenDetailData = new CombineScenDetailData();
		
		if (backjson != null && backjson.length() > 0 && backjson.indexOf("\"data\":") != -1) {
			try {
				List<ConditionData> conditionList = new ArrayList<ConditionData>();
				List<ActionData> actionList = new ArrayList<ActionData>();
				List<CombineScenData> scensList = new ArrayList<CombineScenData>();
				
				CombineScenData combineScenData = new CombineScenData();
				
				JSONObject jsonObject = new JSONObject(backjson);
				
				String data = "";
				if (jsonObject.has("data")) {
					// getString returns a nested object's JSON text, so "data" may be an object or
					// a string holding encoded JSON; either way it is parsed again here.
					data = jsonObject.getString("data");
				}
				
				JSONObject dataObject = new JSONObject(data);
				
				String conditions = "";
				// 电箱的条件
				if (dataObject.has("conditions")) {
					conditions = dataObject.getString("conditions");
				}
				
				String actions = "";
				// 电箱的动作
				if (dataObject.has("actions")) {
					actions = dataObject.getString("actions");
				}
				
				String scene = "";
				// 组合场景对象
				if (dataObject.has("scene")) {
					scene = dataObject.getString("scene");				
				}
				
				// If "conditions" or "actions" is missing, parsing "" as an array throws, and the
				// setters at the end are skipped.
				JSONArray jsonArray = new JSONArray(conditions);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					
					String id = "";
					if (jsonObject.has("id")) {
						id = jsonObject.getString("id");
					}
					
					String mac = "";
					if (jsonObject.has("mac")) {
						mac = jsonObject.getString("mac");
					}
					
					String addrs = "";
					if (jsonObject.has("addrs")) {
						addrs = jsonObject.getString("addrs");
					}
					
					String elecType = "";
					if (jsonObject.has("elecType")) {
						elecType = jsonObject.getString("elecType");
					}
					
					String calcType = "";
					if (jsonObject.has("calcType")) {
						calcType = jsonObject.getString("calcType");
					}
					
					String compType = "";
					if (jsonObject.has("compType")) {
						compType = jsonObject.getString("compType");
					}
					
					String compValue = "";
					if (jsonObject.has("compValue")) {
						compValue = jsonObject.getString("compValue");
					}
					
					String logicType = "";
					if (jsonObject.has("logicType")) {
						logicType = jsonObject.getString("logicType");
					}
					
					ConditionData conditionData = new ConditionData();
					
					conditionData.setId(id);
					conditionData.setMac(mac);
					conditionData.setAddrs(addrs);
					conditionData.setElecType(elecType);
					conditionData.setCalcType(calcType);
					conditionData.setCompType(compType);
					conditionData.setCompValue(compValue);
					conditionData.setLogicType(logicType);
					
					conditionList.add(conditionData);
				}
				
				jsonArray = new JSONArray(actions);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					
					String id = "";
					if (jsonObject.has("id")) {
						id = jsonObject.getString("id");
					}
					
					String mac = "";
					if (jsonObject.has("mac")) {
						mac = jsonObject.getString("mac");
					}
					
					String addrs = "";
					if (jsonObject.has("addrs")) {
						addrs = jsonObject.getString("addrs");
					}
					
					String actionType = "";
					if (jsonObject.has("actionType")) {
						actionType = jsonObject.getString("actionType");
					}
					
					ActionData actionData = new ActionData();
					
					actionData.setId(id);
					actionData.setMac(mac);
					actionData.setAddrs(addrs);
					actionData.setActionType(actionType);
					
					actionList.add(actionData);
				}
				
				if (scene != null) {
					
					// The scene fields fill the same combineScenData that goes into the scene list
					// and is set as the detail's scene.
					JSONObject sceneObject = new JSONObject(scene);
					
					String id = "";
					if (sceneObject.has("id")) {
						id = sceneObject.getString("id");
					}
					
					String name = "";
					if (sceneObject.has("name")) {
						name = sceneObject.getString("name");
					}
					
					String staffId = "";
					if (sceneObject.has("staffId")) {
						staffId = sceneObject.getString("staffId");
					}
					
					String status = "";
					if (sceneObject.has("status")) {
						status = sceneObject.getString("status");
					}
					
					String timeRanges = "";
					if (sceneObject.has("timeRanges")) {
						timeRanges = sceneObject.getString("timeRanges");
					}
					
					String weekday = "";
					if (sceneObject.has("weekday")) {
						weekday = sceneObject.getString("weekday");
					}
					
					combineScenData.setId(id);
					combineScenData.setName(name);
					combineScenData.setStaffId(staffId);
					combineScenData.setStatus(status);
					combineScenData.setTimeRanges(timeRanges);
					combineScenData.setWeekday(weekday);
					
					scensList.add(combineScenData);
				}
				
				// These setters run only after conditions, actions and scene have all parsed.
				combineScenDetailData.setConditions(conditionList);
				combineScenDetailData.setActions(actionList);
				combineScenDetailData.setScens(scensList);
				combineScenDetailData.setScenData(combineScenData);
			} catch (JSONException e) {
				e.printStackTrace();				
			}
		}
		
		return combineScenDetailData;
	}
}
