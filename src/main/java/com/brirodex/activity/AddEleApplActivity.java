/*
 * Lets the user add an appliance or edit an existing one: a name, a working power, a standby
 * power, and the line it sits on, picked from a grid. The intent's selectPosition chooses the
 * mode: -1 adds, and any other value indexes the records in StaticDatas.eleApplData. Saving
 * validates through check(), strips the 瓦 suffix the text watchers add, and sends the record
 * through IntefaceManager; deleting sends the record's autoid. The handler closes the loading
 * dialog and reports the outcome. A broadcast receiver reloads the line grid whenever real-time
 * line data arrives.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.adapter.LimitAdapter;
import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;
import com.brirodex.model.EleApplData;
import com.brirodex.model.EleApplRecData;
import com.brirodex.toole.Tooles;

import java.util.List;

/**
 * 添加电器界面
 */
public class AddEleApplActivity extends BaseActivity {
	
	/**
	 * Mask over the grid, hidden once line data is available.
	 */
	private RelativeLayout loadingBgView;
	private GridView listView;
	private LimitAdapter adapter;
	
	private TextView titleView;
	private EditText nameView;
	private EditText powerView;
	private EditText sleepPowerView;
	
	/**
	 * -1 means a new appliance; any other value is an index into eleApplData.
	 */
	private int selectPosition = -1;
	/**
	 * The selected line, set by initDatas, itemClickAction and the receiver; check() refuses to
	 * save without it.
	 */
	public ChannelData channelData;
	private EleApplData eleApplData;
	private Dialog dialog;
	/**
	 * Verb for the result toast, set to 保存 or 删除 before each request so the handler's success and
	 * failure messages name the right action.
	 */
	private String message = "";
	private MyBroadcastReciver myBroadcastRecive;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initDatas, which needs it in edit mode.
		if (StaticDatas.eleApplData != null) {
			eleApplData = StaticDatas.eleApplData;
		}
		Intent intent = getIntent();
		selectPosition = intent.getIntExtra("selectPosition", -1);
		setContentView(R.layout.add_eleappl);
		
		loadingBgView = (RelativeLayout) findViewById(R.id.addeleappl_loadingbg);
		listView = (GridView) findViewById(R.id.addeleappl_list);
		
		titleView = (TextView) findViewById(R.id.addeleappl_title);
		nameView = (EditText) findViewById(R.id.addeleappl_name);
		powerView = (EditText) findViewById(R.id.addeleappl_power);
		sleepPowerView = (EditText) findViewById(R.id.addeleappl_sleeppower);
		
		// Attached before initDatas so its setText calls already get the 瓦 suffix; the default 100
		// shows as 100瓦.
		powerView.addTextChangedListener(textWatcher1);
		sleepPowerView.addTextChangedListener(textWatcher2);
		
		initDatas();
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Drops focus from the three fields once the grid stops scrolling.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					nameView.clearFocus();
					powerView.clearFocus();
					sleepPowerView.clearFocus();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		
		// Registered here and unregistered in onDestroy; MyBroadcastReciver fills or refreshes the
		// grid.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
		
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(myBroadcastRecive != null){
			unregisterReceiver(myBroadcastRecive);
		}
		
		SysApplication.getInstance().removeActivity(this);
		
	}
	
	private void initDatas() {
		String name = "";
		String power = "";
		String sleeppower = "";
		String channel = "";
		String channelName = "";
		
		if (selectPosition == -1) {
			titleView.setText("添加电器");
			
			// Add mode starts with working power 100 and standby power 0, and selects the first
			// known line.
			powerView.setText("100");
			sleepPowerView.setText("0");
			
			if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
				channelData = StaticDatas.realTimeData.getDatas().get(0);
			}
		}
		else {
			titleView.setText("修改电器");
			
			// Edit mode fills the form from the stored record; an index past the list leaves the
			// form empty.
			if (eleApplData != null && selectPosition < eleApplData.getDatas().size()) {
				EleApplRecData applRecData = eleApplData.getDatas().get(selectPosition);
				name = applRecData.getName();
				power = applRecData.getPower();
				sleeppower = applRecData.getSleeppower();
				channel = applRecData.getChannel();
				
				// The line's display name is looked up by id in nodeDatas; a missing name becomes
				// an empty string, and missing powers fall back to the add-mode defaults.
				channelName = StaticDatas.nodeDatas.get(channel);
				
				if (channelName == null) channelName = "";
				if (power == null) power = "100";
				if (sleeppower == null) sleeppower = "0";
				
				// A stub holding only the id and name; the receiver later swaps it for the full
				// real-time entry with the same id.
				channelData = new ChannelData();
				channelData.setInfoId(channel);
				channelData.setName(channelName);
				
				nameView.setText(name);
				powerView.setText(power);
				sleepPowerView.setText(sleeppower);

				Editable etext = nameView.getText();
				// Puts the cursor after the last character of the name.
				nameView.setSelection(etext.length());
				
			}
			
		}
		
		//线路列表数据不为空时隐藏遮罩层，并加载列表
		if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
			// Without line data the mask stays up until the receiver creates the adapter.
			loadingBgView.setVisibility(View.GONE);
			adapter = new LimitAdapter(AddEleApplActivity.this);
			listView.setAdapter(adapter);
		}
	}
	
	public void backAction(View view) {
		AddEleApplActivity.this.finish();
	}
	
	public void saveAction(View view) {
		
		if (!check()) return;
		
		String channel = channelData.getInfoId();
		String name = nameView.getText().toString();
		String power = powerView.getText().toString();
		String sleepPower = sleepPowerView.getText().toString();
		// Removes the unit suffix the watchers add, so only the digits are sent: 100瓦 is sent as
		// 100.
		power = power.replace("瓦", "");
		sleepPower = sleepPower.replace("瓦", "");
		
		EleApplRecData applRecData = null;
		
		// A new record gets empty autoid, type and status.
		if (selectPosition == -1) {
			applRecData = new EleApplRecData();
			applRecData.setAutoid("");
			applRecData.setType("");
			applRecData.setStatus("");
			applRecData.setChannel(channel);
			applRecData.setName(name);
			applRecData.setPower(power);
			applRecData.setSleeppower(sleepPower);
		}
		else {
			// Edit mode updates the record taken from eleApplData rather than building a new one;
			// a stale index leaves applRecData null, so nothing is sent.
			if (selectPosition < eleApplData.getDatas().size()) {
				applRecData = eleApplData.getDatas().get(selectPosition);
				applRecData.setChannel(channel);
				applRecData.setName(name);
				applRecData.setPower(power);
				applRecData.setSleeppower(sleepPower);
			}
		}
		
		if (applRecData != null) {
			message = "保存";
			dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
			dialog.show();
			
			// The reply arrives on handler as 1 on success or 2 on failure.
			IntefaceManager.sendUpdateDevice(applRecData, handler);
		}
	}
	
	public void deleteAction(View view) {
		
		//检查网络
		int type = Tooles.checkNetState(this);
		// checkNetState returns 0 when there is no network.
		if (type != 0) {
			
			// 是否在线
			if (StaticDatas.deviceData == null || !StaticDatas.deviceData.isOnline()) {
				String failMsg = "您连接的电箱不在线！";

				// Uses the device's own failure text when it has a non-empty one.
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) {
					failMsg = StaticDatas.deviceData.getFailMessage();
				}

				Toast toast = Toast.makeText(this, failMsg, Toast.LENGTH_SHORT);
				toast.show();
				return;
			}

			
			// In add mode, or with a stale index, nothing is sent and no message is shown.
			if (selectPosition != -1 && eleApplData != null && selectPosition < eleApplData.getDatas().size()) {
				EleApplRecData applRecData = eleApplData.getDatas().get(selectPosition);
				message = "删除";
				dialog = Tooles.createLoadingDialog(this, "删除中，请稍等...");
				dialog.show();
				IntefaceManager.sendDeleteDevice(applRecData.getAutoid(), handler);
			}
		}
		else {
			Toast toast = Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		
	}
	
	public void itemClickAction(View view) {
		// Grid items carry their ChannelData as the view tag; a view without a tag changes
		// nothing.
		Object tag = view.getTag();
		ChannelData itemData = null;
		
		if (tag != null) {
			itemData = (ChannelData) tag;
		}
		
		if (itemData != null) {
			channelData = itemData;
			// Redraws the grid after the selection changes.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Validates in a fixed order and stops at the first failure with a toast: line, the three
	 * fields, network, device online, loaded records, then, for a new appliance, the
	 * one-appliance-per-line rule.
	 */
	private boolean check() {
		String name = nameView.getText().toString();
		String power = powerView.getText().toString();
		String sleepPower = sleepPowerView.getText().toString();
		
		if (channelData == null) {
			Toast toast = Toast.makeText(this, "请选择线路！", Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}
		
		if (name.length() == 0) {
			Toast toast = Toast.makeText(this, "请输入名称！", Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}
		
		if (power.length() == 0) {
			Toast toast = Toast.makeText(this, "请输入工作功率！", Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}
		
		if (sleepPower.length() == 0) {
			Toast toast = Toast.makeText(this, "请输入待机功率！", Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}
		
		//检查网络
		int type = Tooles.checkNetState(this);
		if (type == 0) {
			Toast toast = Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}
		
		// 是否在线
		if (StaticDatas.deviceData == null || !StaticDatas.deviceData.isOnline()) {
			String failMsg = "您连接的电箱不在线！";

			if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) {
				failMsg = StaticDatas.deviceData.getFailMessage();
			}

			Toast toast = Toast.makeText(this, failMsg, Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}

		// Required even in add mode, although the new record does not come from it.
		if (eleApplData == null) {
			Toast toast = Toast.makeText(this, "保存失败，请稍后再试！", Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}
		
		//线路电器数据为空时返回true
		if (StaticDatas.channelEleAppDatas == null) {
			return true;
		}
		
		//线路为空时返回
		if (channelData == null || channelData.getInfoId() == null) {
			return true;
		}
		
		//新增时
		if (selectPosition == -1) {
			// Only adding is limited: if the chosen line already has an appliance, saving is
			// refused; editing skips this check.
			List<EleApplRecData> list = StaticDatas.channelEleAppDatas.get(channelData.getInfoId());
			//线路上不存在电器数据则返回true
			if(list == null || list.size() == 0) return true;

			Toast toast = Toast.makeText(this, "建议一条线路最多只设置1个电器！", Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Keeps the unit 瓦 after the digits typed into the working power field.
	 */
	private TextWatcher textWatcher1 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// setText re-enters this watcher. The second pass already contains "瓦", so the
			// recursion stops. The cursor goes back before "瓦", where the next digit belongs. A
			// field left as just "瓦" is emptied, which keeps the empty check in check() working.
			if (text.length() > 0 && !text.contains("瓦")) {
				text += "瓦";
				powerView.setText(text);
				powerView.setSelection(text.length() - 1);
			}
			else if (text.equals("瓦")) {
				powerView.setText("");
			}
		}
	};
	
	/**
	 * Same suffix handling as textWatcher1, for the standby power field.
	 */
	private TextWatcher textWatcher2 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			if (text.length() > 0 && !text.contains("瓦")) {
				text += "瓦";
				sleepPowerView.setText(text);
				sleepPowerView.setSelection(text.length() - 1);
			}
			else if (text.equals("瓦")) {
				sleepPowerView.setText("");
			}
		}
	};
	
	/**
	 * Handles replies from sendUpdateDevice and sendDeleteDevice, plus its own delayed message 3.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//提交成功
			case 1:
				// Success keeps the loading dialog open; the posted Runnable sends 3 back to this
				// handler, which then closes the dialog and the screen.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(3);
					}
				}, 5000);
				break;
			//处理异常
			case 2:
				// Failure closes only the dialog, leaving the form open for another try.
				if (dialog != null) {
					dialog.dismiss();
				}
				
				Toast toast = Toast.makeText(AddEleApplActivity.this, message + "失败", Toast.LENGTH_SHORT);
				toast.show();
				break;
				
			//5秒后返回
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				
				toast = Toast.makeText(AddEleApplActivity.this, message + "成功", Toast.LENGTH_SHORT);
				toast.show();
				// The screen is closed only after a success.
				finish();
				break;
			}
		};
	};
	
	// 广播接受者逻辑代码落在这里
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
            if (action.equals("cn.update.realtime")) {
            	//线路列表数据不为空时隐藏遮罩层，并加载列表
        		if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
        			if (loadingBgView.isShown()) loadingBgView.setVisibility(View.GONE);
        			
        			// Rebinds the selection to the fresh object with the same infoId; when no
        			// entry matches, the old object stays selected.
        			if (channelData != null) {
        				for (ChannelData data : StaticDatas.realTimeData.getDatas()) {
        					String infoId = data.getInfoId();
        					String infoId2 = channelData.getInfoId();
        					if (infoId != null && infoId2 != null && infoId.equals(infoId2)) {
        						channelData = data;
        						break;
        					}
        				}
        			}
        			else {
        				// With no selection yet, the first line is chosen, as in add mode.
        				channelData = StaticDatas.realTimeData.getDatas().get(0);
        			}
        			
        			// The adapter is created on the first arrival of line data and only refreshed
        			// afterwards.
        			if (adapter == null) {
        				adapter = new LimitAdapter(AddEleApplActivity.this);
        				listView.setAdapter(adapter);
        			}
        			else {
        				adapter.notifyDataSetChanged();
        			}
            	}
            }
        }
    }
}
