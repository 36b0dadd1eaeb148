package com.brirodex.common;

import com.brirodex.activity.MainActivity;
import com.brirodex.model.AccountLoginData;
import com.brirodex.model.ActionData;
import com.brirodex.model.AlarmData;
import com.brirodex.model.AlarmRecData;
import com.brirodex.model.ChannelData;
import com.brirodex.model.ConditionData;
import com.brirodex.model.DeviceData;
import com.brirodex.model.EleApplData;
import com.brirodex.model.EleApplRecData;
import com.brirodex.model.ExecuteChannelsData;
import com.brirodex.model.RealTimeData;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's shared state: the logged-in user, the user's boxes, the current box and its latest
 * readings, and the lists the scene screens edit together.
 */
public class StaticDatas {

	/** The main screen while it is open, else null. */
	public static MainActivity mainActivity;

	/** Set when the splash screen starts. */
	public static boolean isActive = false;

	/** The app's save folder (cache files, images, database). */
	public static String baseSaveUrl;

	/** The logged-in user's id, null or "" when logged out. */
	public static String userId;

	/** The current box and how it is reached: "WAN" through the server, "LAN" straight to the box. */
	public static DeviceData deviceData;
	public static String WanORLan = "WAN";

	/** The user's boxes, and the boxes found on the LAN keyed by upper-case login id. */
	public static List<DeviceData> userDevices = new ArrayList<DeviceData>();
	public static HashMap<String, DeviceData> deviceDatas = new HashMap<String, DeviceData>();

	/** Set by the add-box screens so the box list reloads. */
	public static boolean isAddBox = false;
	public static boolean isRealTimeUDP = false;

	/** The current box's latest readings, appliances and alarm/state records. */
	public static RealTimeData realTimeData;
	public static EleApplData eleApplData;
	public static AlarmData alarmData;
	/** Channel name and channel by channel addr. */
	public static HashMap<String, String> nodeDatas = new HashMap<String, String>();
	public static HashMap<String, ChannelData> channelDatas = new HashMap<String, ChannelData>();
	/** Appliances by channel addr, and appliance state records by channel. */
	public static HashMap<String, List<EleApplRecData>> channelEleAppDatas = new HashMap<String, List<EleApplRecData>>();
	public static HashMap<String, HashMap<String, AlarmRecData>> eleAppStateDatas = new HashMap<String, HashMap<String, AlarmRecData>>();

	/** The community account logged in for the community voltage screen. */
	public static AccountLoginData accountData;

	/** Rows being edited by the scene screens. */
	public static List<ConditionData> conditionData = new ArrayList<ConditionData>();
	public static List<ActionData> actionData = new ArrayList<ActionData>();
	public static List<ExecuteChannelsData> executeChannelsData = new ArrayList<ExecuteChannelsData>();

	/** HTTP clients: the logged-in session's, the community account's, and the code requests'. */
	public static AsyncHttpClient client;
	public static AsyncHttpClient accountClient;
	public static AsyncHttpClient codeClient;
}
