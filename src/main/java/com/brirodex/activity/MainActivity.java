package com.brirodex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.adapter.ControlMenuAdapter;
import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.common.UDPManager;
import com.brirodex.common.WiringPostTimer;
import com.brirodex.db.ControlSwitchsDB;
import com.brirodex.model.ChannelData;
import com.brirodex.model.DeviceData;
import com.brirodex.model.RealTimeData;
import com.brirodex.model.UserData;
import com.brirodex.toole.AnalyticalTooles;
import com.brirodex.toole.ImageLoader;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;
import com.brirodex.view.MainDevicesView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the user's header, the current box and its session, the channel grid and
 * the entries to the other screens.
 */
public class MainActivity extends BaseActivity {

	/** Cleared by logout so that closing this screen leaves the search service running. */
	static boolean isStopService = true;

	/** Selected while the channel grid is in delete mode. */
	public View editButton;

	private TextView deviceNameView;
	private TextView deviceStateView;
	private TextView userNameView;
	private TextView totalView;
	private ImageView userIconView;

	/** 6: the current box changed (or is gone); redraws what depends on it. */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				showDevice();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.i("MainActivity---onCreate");
		setContentView(R.layout.main);
		SysApplication.getInstance().addActivity(this);
		StaticDatas.mainActivity = this;
		isStopService = true;

		deviceNameView = (TextView) findViewById(R.id.main_device_name);
		deviceStateView = (TextView) findViewById(R.id.main_device_state);
		userNameView = (TextView) findViewById(R.id.main_user_name);
		totalView = (TextView) findViewById(R.id.main_total);
		userIconView = (ImageView) findViewById(R.id.main_user_icon);
		editButton = findViewById(R.id.main_edit);

		showCachedUser();
		start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stop(false);
		if (StaticDatas.mainActivity == this) {
			StaticDatas.mainActivity = null;
		}
		SysApplication.getInstance().removeActivity(this);
		if (isStopService) {
			stopService(new Intent().setClassName(this, "com.brirodex.services.SearchDeviceService"));
		}
	}

	/** Starts the session with StaticDatas.deviceData, if there is one. */
	public void start() {
		showDevice();
		linkHandler.removeCallbacks(realTimeTask);
		showGrid();
		DeviceData device = StaticDatas.deviceData;
		// The pickers copy a box's LAN address from discovery, not its version, which the
		// statistics backfill (WiringPostTimer) needs.
		DeviceData found = device == null ? null : StaticDatas.deviceDatas.get(device.getLoginId().toUpperCase());
		if (found != null && (device.getVER() == null || device.getVER().length() == 0)) {
			device.setVER(found.getVER());
		}
		if (device != null && device.isOnline()) {
			IntefaceManager.sendEleApplData(null);
			IntefaceManager.sendAlarmData(null);
			linkHandler.post(realTimeTask);
		} else if (device != null && connectOnStart) {
			connect(device);
		}
		connectOnStart = false;
	}

	/** Ends the session; with clear, the box's data is dropped too. */
	public void stop(boolean clear) {
		linkHandler.removeCallbacks(realTimeTask);
		if (clear) {
			StaticDatas.realTimeData = null;
			StaticDatas.eleApplData = null;
			StaticDatas.alarmData = null;
			StaticDatas.nodeDatas.clear();
			StaticDatas.channelDatas.clear();
			StaticDatas.channelEleAppDatas.clear();
			StaticDatas.eleAppStateDatas.clear();
		}
	}

	/** Slot 0 takes the icon (a URL or a file path), slot 1 the nickname. */
	void updateHeader(int slot, String value) {
		if (slot == 0) {
			if (value != null && value.length() > 0) {
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(value, userIconView);
			}
		} else {
			userNameView.setText(value == null ? "" : value);
		}
	}

	/** Shows the summed electricity of the current box's total-road channels. */
	public void updateTotalChannelElectricity() {
		// Called while a reading is being parsed, on any thread: drawn once it is done.
		handler.post(new Runnable() {
			@Override
			public void run() {
				double total = 0;
				if (StaticDatas.realTimeData != null) {
					for (ChannelData channel : StaticDatas.realTimeData.getTotalRoadDatas()) {
						if (Tooles.isNumber(channel.getPower())) {
							total += Double.parseDouble(channel.getPower());
						}
					}
				}
				totalView.setText(String.format("总电量：%.2f 度", total));
			}
		});
	}

	/** Toggles the channel grid's delete mode. */
	public void editAction(View view) {
		view.setSelected(!view.isSelected());
		showGrid();
	}

	// ---- menu: account

	public void personalAction(View view) {
		startActivity(new Intent(this, PersonalActivity.class));
	}

	public void qrcodeAction(View view) {
		startActivity(new Intent(this, PersonalQrcodeActivity.class));
	}

	// ---- session and grid: box link

	/** How often the current box's readings are asked for. */
	private static final long REAL_TIME_PERIOD = 5000;

	/** The first start() logs in to the box Appstart chose; later ones follow the pickers' logins. */
	private boolean connectOnStart = true;
	/** "LAN" or "WAN": how the running login reaches the box. */
	private String linkMode = "WAN";
	/** The box the start-up login is for. */
	private DeviceData connecting;
	private ControlMenuAdapter menuAdapter;

	/** The start-up login's result: 3 ok, 2 refused, 4 not reached (over LAN: retried once through the server). */
	private Handler linkHandler = new Handler() {
		public void handleMessage(Message msg) {
			DeviceData device = StaticDatas.deviceData;
			if (device == null || device != connecting) {
				return;
			}
			switch (msg.what) {
			case 3:
				StaticDatas.WanORLan = linkMode;
				device.setOnline(true);
				start();
				// as MainDevicesView after a UDP box's login: the statistics backfill
				if (device.isUDP() && !device.getLoginId().startsWith("187")) {
					WiringPostTimer.getInstance(MainActivity.this);
				}
				break;
			case 4:
				if ("LAN".equals(linkMode)) {
					linkMode = "WAN";
					IntefaceManager.sendServiceLogin(device.getLoginId(), device.getPasswork(), this, false, true);
					break;
				}
				// not reached through the server either: offline, as when refused
			case 2:
				device.setOnline(false);
				showDevice();
				break;
			default:
				break;
			}
		}
	};

	/** 1: a reading arrived, the grid shows its states. */
	private Handler readingHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showGrid();
			}
		}
	};

	/** A switch's result: 1 (9 over UDP) asks for the next reading at once, 2 (10) failed. */
	private Handler switchHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1 || msg.what == 9) {
				linkHandler.removeCallbacks(realTimeTask);
				linkHandler.post(realTimeTask);
			} else {
				Toast.makeText(MainActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** Asks for the current box's readings, again every REAL_TIME_PERIOD. */
	private Runnable realTimeTask = new Runnable() {
		@Override
		public void run() {
			IntefaceManager.sendRealTimeData(MainActivity.this, readingHandler);
			linkHandler.postDelayed(this, REAL_TIME_PERIOD);
		}
	};

	/** Logs in to the box: over the LAN when on Wi-Fi and discovery knows its non-UDP address, else through the server. */
	private void connect(DeviceData device) {
		connecting = device;
		DeviceData found = StaticDatas.deviceDatas.get(device.getLoginId().toUpperCase());
		if (Tooles.checkNetState(this) == 2 && found != null && found.getIp() != null
				&& found.getIp().length() > 0 && !found.isUDP()) {
			linkMode = "LAN";
			device.setIp(found.getIp());
			device.setPort(found.getPort());
			IntefaceManager.sendLogin(device, linkHandler, false, true);
		} else {
			// A UDP box is reached through the server, its switches over UDP on the LAN.
			if (found != null && found.getIp() != null && found.getIp().length() > 0 && found.isUDP()) {
				device.setIp(found.getIp());
				device.setPort(found.getPort());
				device.setSsID(found.getSsID());
				device.setUDP(true);
			}
			linkMode = "WAN";
			IntefaceManager.sendServiceLogin(device.getLoginId().toUpperCase(), device.getPasswork(), linkHandler, false, true);
		}
	}

	/** The grid: the current box's channels kept in ControlSwitchsDB, then the add cell ("-1"). */
	private void showGrid() {
		if (menuAdapter == null) {
			menuAdapter = new ControlMenuAdapter(this);
			((GridView) findViewById(R.id.main_grid)).setAdapter(menuAdapter);
		}
		List<ChannelData> datas = new ArrayList<ChannelData>();
		if (StaticDatas.deviceData != null) {
			ControlSwitchsDB db = new ControlSwitchsDB(this);
			db.open();
			datas.addAll(db.getChannels());
			db.close();
			ChannelData add = new ChannelData();
			add.setInfoId("-1");
			add.setName("添加");
			datas.add(add);
		}
		menuAdapter.datas = datas;
		menuAdapter.notifyDataSetChanged();
	}

	/** A grid cell: the add cell picks a channel to add; a channel cell switches it over (over UDP for a UDP box). */
	public void menuItemAction(View view) {
		ChannelData data = (ChannelData) view.getTag();
		if (data == null || StaticDatas.deviceData == null) {
			return;
		}
		if ("-1".equals(data.getInfoId())) {
			addChannel();
			return;
		}
		boolean on = !data.isOc();
		if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
			UDPManager.getInstance().sendOpenClose(data.getInfoId(), on, switchHandler);
		} else {
			IntefaceManager.sendOpenClose(data.getInfoId(), on, switchHandler);
		}
	}

	/** The box name in the title: the user's boxes, to switch to another one. */
	public void devicesAction(View view) {
		new MainDevicesView.Builder(this).create().show();
	}

	/** A cell's delete (shown in delete mode) takes it off the grid. */
	public void menuDeleteAction(View view) {
		ChannelData data = (ChannelData) view.getTag();
		ControlSwitchsDB db = new ControlSwitchsDB(this);
		db.open();
		db.delete(data.getIndexId());
		db.close();
		showGrid();
	}

	/** Picks one of the current box's channels (from the latest reading) not yet on the grid. */
	private void addChannel() {
		final List<ChannelData> channels = new ArrayList<ChannelData>();
		ControlSwitchsDB db = new ControlSwitchsDB(this);
		db.open();
		RealTimeData reading = StaticDatas.realTimeData;
		if (reading != null && StaticDatas.deviceData.getLoginId().equalsIgnoreCase(reading.getDeviceId())) {
			for (ChannelData channel : reading.getDatas()) {
				if (!db.check(channel.getInfoId())) {
					channels.add(channel);
				}
			}
		}
		db.close();
		if (channels.isEmpty()) {
			Toast.makeText(this, "没有可添加的回路", Toast.LENGTH_SHORT).show();
			return;
		}
		String[] names = new String[channels.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = channels.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle("添加开关").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ControlSwitchsDB db = new ControlSwitchsDB(MainActivity.this);
				db.open();
				db.insert(channels.get(which));
				db.close();
				showGrid();
			}
		}).show();
	}

	// ---- menu: box management

	/** 电箱: the user's boxes, to search, connect, add, edit and set up. */
	public void eleBoxAction(View view) {
		startActivity(new Intent(this, ElectricBoxActivity.class));
	}

	// ---- menu: readings and charts

	/** 实时: the current box's readings by channel. */
	public void realTimeAction(View view) {
		startActivity(new Intent(this, RealTimeActivity.class));
	}

	/** 电量: the whole box's power by hour and day. */
	public void powerAction(View view) {
		Intent intent = new Intent(this, PowerChartActivity.class);
		intent.putExtra("isTotal", true);
		startActivity(intent);
	}

	/** 电压: the community's voltage, once the user's community account is logged in. */
	public void voltageAction(View view) {
		IntefaceManager.sendUptownLogin(accountHandler);
	}

	/** 1: the community account is logged in; 2: it was refused, with the message. */
	private Handler accountHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				startActivity(new Intent(MainActivity.this, AccountVoltageActivity.class));
			} else if (msg.what == 2) {
				Toast.makeText(MainActivity.this, (String) msg.getData().getSerializable("Data"), Toast.LENGTH_SHORT).show();
			}
		}
	};

	// ---- menu: appliances, states, leak, alarms

	/** 添加电器: a new appliance on one of the current box's channels. */
	public void addEleApplAction(View view) {
		startActivity(new Intent(this, AddEleApplActivity.class));
	}

	/** 电器: the current box's appliances; the one picked is edited (its index in StaticDatas.eleApplData). */
	public void eleApplAction(View view) {
		if (StaticDatas.eleApplData == null || StaticDatas.eleApplData.getDatas().isEmpty()) {
			Toast.makeText(this, "暂无电器", Toast.LENGTH_SHORT).show();
			return;
		}
		String[] names = new String[StaticDatas.eleApplData.getDatas().size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = StaticDatas.eleApplData.getDatas().get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle("电器").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(MainActivity.this, AddEleApplActivity.class).putExtra("selectPosition", which));
			}
		}).show();
	}

	/** 电器状态: the appliances' on/off records. */
	public void eleAppStateAction(View view) {
		startActivity(new Intent(this, EleAppStateActivity.class));
	}

	/** 漏电检测: a leak test on a total switch. */
	public void leakAction(View view) {
		startActivity(new Intent(this, LeakActivity.class));
	}

	/** 报警设置: the box's alarm kinds on or off. */
	public void alarmSettingAction(View view) {
		startActivity(new Intent(this, AlarmSettingActivity.class));
	}

	// ---- menu: box settings

	/** 时间: the box's time zone, clock and protocol. */
	public void datetimeAction(View view) {
		startActivity(new Intent(this, DatetimeActivity.class));
	}

	/** 开关设置: the box's switches and their auto addressing. */
	public void switchSettingAction(View view) {
		startActivity(new Intent(this, SwitchSettingActivity.class));
	}

	/** 使用说明: the guides. */
	public void useElectricBoxAction(View view) {
		startActivity(new Intent(this, UseElectricBoxActivity.class));
	}

	// ---- menu: scenes

	/** 开关组: the current box's switch groups, kept on this phone. */
	public void executeAction(View view) {
		startActivity(new Intent(this, ExecuteActivity.class));
	}

	/** 智能联动: the current box's smart-linkage scenes, kept on the server. */
	public void intelligentAction(View view) {
		startActivity(new Intent(this, IntelligentActivity.class));
	}

	/** The header from the cached user info, the phone number (user id) until there is one. */
	private void showCachedUser() {
		userNameView.setText(StaticDatas.userId == null ? "" : StaticDatas.userId);
		String cachePath = StaticDatas.baseSaveUrl + "/Cache/userinfo_" + StaticDatas.userId;
		if (new File(cachePath).exists()) {
			try {
				UserData userData = AnalyticalTooles.analyticalUserInfo(Tooles.readCacheFile(cachePath));
				if (userData != null) {
					if (userData.getNickName() != null && userData.getNickName().length() > 0) {
						updateHeader(1, userData.getNickName());
					}
					updateHeader(0, userData.getIconURL());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The current box's name and state, or none. */
	private void showDevice() {
		DeviceData device = StaticDatas.deviceData;
		if (device == null) {
			deviceNameView.setText("未选择电箱");
			deviceStateView.setText("");
			totalView.setText("");
			return;
		}
		String name = device.getName() != null && device.getName().length() > 0 ? device.getName() : device.getLoginId();
		deviceNameView.setText(name);
		String state;
		if (device.isOnline()) {
			state = "LAN".equals(StaticDatas.WanORLan) ? "局域网在线" : "在线";
		} else if (device.getFailMessage() != null && device.getFailMessage().length() > 0) {
			state = device.getFailMessage();
		} else {
			state = "离线";
		}
		deviceStateView.setText(device.getLoginId() + "  " + state);
	}
}
