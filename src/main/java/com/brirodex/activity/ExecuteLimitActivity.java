/*
 * Edits one entry of StaticDatas.executeChannelsData: a set of channels plus the action "合闸" or
 * "分闸". When "update" is above -1, the entry at that index is loaded into curSelectDatas;
 * otherwise saving appends a new entry. Channels used by the other entries are collected into
 * channelList and cannot be picked. Each click toggles a channel and stores the sorted selection
 * under "线路" in datas. saveAction joins ids and names, rejects repeats, writes back to the shared
 * list and finishes. The "cn.update.realtime" broadcast creates or refreshes the grid adapter once
 * realtime data exists.
 */
package com.brirodex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.adapter.ExecuteLimitAdapter;
import com.brirodex.application.SysApplication;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;
import com.brirodex.model.ExecuteChannelsData;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 开关组分配
 * 
 * 
 */
public class ExecuteLimitActivity extends BaseActivity {

	private Dialog dialog;
	private GridView listView;
	private RelativeLayout loadingBgView;

	private ExecuteLimitAdapter adapter;
	private MyBroadcastReciver myBroadcastRecive;

	/**
	 * Key "线路" holds the selected ChannelData list in display order.
	 */
	public HashMap<String, Object> datas = new HashMap<String, Object>();
	/**
	 * Keyed by infoId, so a channel is selected at most once.
	 */
	public HashMap<String, ChannelData> curSelectDatas = new HashMap<String, ChannelData>();

	private TextView statusView;

	/**
	 * Ids taken by other entries; channelListName holds their names, and channelRepeat collects
	 * selected names found among the taken ids during save.
	 */
	private List<String> channelList = new ArrayList<String>();
	private List<String> channelListName = new ArrayList<String>();
	private List<String> channelRepeat = new ArrayList<String>();
	private ExecuteChannelsData executeChannelsData = new ExecuteChannelsData();

	private String strChannelRepeat = "";
	private String strChannel = "";
	private String strChannelsName = "";
	private String message = "";
	private int update = -1;

	String status = "合闸";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Index of the entry being edited in StaticDatas.executeChannelsData, or -1 for a new
		// entry.
		update = getIntent().getIntExtra("update", -1);
		if (update > -1) {
			executeChannelsData = (ExecuteChannelsData) getIntent().getSerializableExtra("ExecuteChannelsData");
		}

		setContentView(R.layout.executelimitview);
		loadingBgView = (RelativeLayout) this.findViewById(R.id.addtimer_loadingbg);
		listView = (GridView) this.findViewById(R.id.add_list);

		statusView = (TextView) this.findViewById(R.id.execute_status);
		if (update > -1) {
			String str = executeChannelsData.getChannels();
			L.i("str===>" + str);
			// Example: "4,7" gives ids "4" and "7". Empty ids are skipped, and a name missing from
			// StaticDatas.nodeDatas becomes "".
			String[] strChannels = str.split(",");
			if (str.contains(",")) {
				strChannels = str.split(",");
			}
			List<ChannelData> channelsData = new ArrayList<ChannelData>();
			for (int i = 0; i < strChannels.length; i++) {
				String id = strChannels[i];
				if (id != null && id.length() > 0) {
					String name = StaticDatas.nodeDatas.get(id);
					if (name == null) {
						name = "";
					}
					ChannelData data = new ChannelData();
					data.setInfoId(id);
					data.setName(name);
					channelsData.add(data);

					curSelectDatas.put(data.getInfoId(), data);
				}
			}
			// This preloaded list keeps the stored order until the first click re-sorts it.
			datas.put("线路", channelsData);

			statusView.setText(executeChannelsData.getStatus());
		} else {
			statusView.setText("合闸");
		}

		// Without realtime data the adapter is not made yet and the loading view stays until the
		// broadcast arrives.
		if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
			loadingBgView.setVisibility(View.GONE);

			adapter = new ExecuteLimitAdapter(this);
			listView.setAdapter(adapter);
		}

		// Skips the entry being edited so its own channels don't count as taken. Example: entries
		// "1,2" and "3" with update 1 give strChannel "1,2,".
		if (StaticDatas.executeChannelsData != null && StaticDatas.executeChannelsData.size() > 0) {
			for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
				if (update > -1 && update == i) {
					L.i("");
				} else {
					ExecuteChannelsData ecd = StaticDatas.executeChannelsData.get(i);
					strChannel = strChannel + ecd.getChannels() + ",";
					strChannelsName = strChannelsName + ecd.getChannelsName() + ",";
				}
			}
			if (strChannel.length() > 0) {
				channelList = Tooles.StringReplace1(strChannel);
				channelListName = Tooles.StringReplace1(strChannelsName);
			}
			L.i("strChannel====>" + strChannel);
			L.i("strChannelsName====>" + strChannelsName);
		}

		// Unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);

		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lists are set to null here; the click and save paths check for null before using
		// them.
		datas.clear();
		curSelectDatas.clear();
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		if (channelList != null) {
			channelList.clear();
			channelList = null;
		}
		if (channelListName != null) {
			channelListName.clear();
			channelListName = null;
		}

		if (channelRepeat != null) {
			channelRepeat.clear();
			channelRepeat = null;
		}
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}

	/**
	 * The view tag carries the ChannelData. A selected view is deselected. Otherwise the id is
	 * rejected with a toast if it is in channelList, or else it is added.
	 */
	public void itemClickAction(View view) {
		ChannelData data = (ChannelData) view.getTag();
		if (data != null) {
			if (view.isSelected()) {
				curSelectDatas.remove(data.getInfoId());
			} else {
				String Id = data.getInfoId();
				if (channelList != null && channelList.size() > 0) {
					for (int i = 0; i < channelList.size(); i++) {
						if (Id.equals(channelList.get(i))) {
							Toast.makeText(ExecuteLimitActivity.this, "该智能终端已设置过执行动作，请选择其他智能终端！", Toast.LENGTH_SHORT).show();
							return;
						}
						L.i("channelRepeat===>" + channelRepeat);
					}
				}
				curSelectDatas.put(data.getInfoId(), data);
			}
			List<ChannelData> sortList = new ArrayList<ChannelData>();
			Set<String> set = curSelectDatas.keySet();
			List<String> list = new ArrayList<String>(set);
			// Keys sort as strings, so "10" comes before "9".
			Collections.sort(list);
			for (String key : list) {
				sortList.add(curSelectDatas.get(key));
			}
			datas.put("线路", sortList);
			adapter.notifyDataSetChanged();
		}
	}

	public void statusSelectAction(View view) {
		status = statusView.getText().toString();
		int itemIndex = 0;
		// Any status other than "分闸" opens the chooser on "合闸".
		if (status != null && status.equals("分闸")) {
			itemIndex = 1;
		}

		final String[] items = { "合闸", "分闸", };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择执行动作");
		builder.setSingleChoiceItems(items, itemIndex, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				statusView.setText(items[item]);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@SuppressWarnings("unchecked")
	public void saveAction(View view) {
		String strChannels = "";
		String strChannelsName = "";

		List<ChannelData> datas2 = (List<ChannelData>) this.datas.get("线路");
		if (channelRepeat != null) {
			channelRepeat.clear();
		}
		strChannelRepeat = "";
		if (datas2 != null && datas2.size() > 0) {
			for (int i = 0; i < datas2.size(); i++) {
				ChannelData data = datas2.get(i);
				String InfoId = data.getInfoId();
				String Name = data.getName();

				if (channelList != null && channelList.size() > 0) {
					for (int k = 0; k < channelList.size(); k++) {
						if (InfoId.equals(channelList.get(k))) {
							channelRepeat.add(Name);
						}
						L.i("channelRepeat===>" + channelRepeat);
					}
				}

				// Ids that are empty or the text "null" are left out of the joined strings.
				if (InfoId != null && InfoId.length() > 0 && !InfoId.equals("null")) {
					if (strChannels.length() == 0) {
						strChannels = InfoId;
						strChannelsName = Name;
					} else {
						strChannels = strChannels + "," + InfoId;
						strChannelsName = strChannelsName + "," + Name;
					}
				}
			}

			if (channelRepeat != null && channelRepeat.size() > 0) {
				L.i("channelRepeat===>" + channelRepeat);
				for (int i = 0; i < channelRepeat.size(); i++) {
					if (i == channelRepeat.size() - 1) {
						strChannelRepeat = strChannelRepeat + channelRepeat.get(i);
					} else {
						// Repeated names are joined with "、", e.g. "A、B".
						strChannelRepeat = strChannelRepeat + channelRepeat.get(i) + "、";
					}
				}
				Toast.makeText(ExecuteLimitActivity.this, strChannelRepeat + ",线路重复，请重新选择！", Toast.LENGTH_SHORT).show();
			} else {

				// When editing, the existing entry is changed in place and its ExecuteID is kept.
				// A new entry is appended with no ExecuteID set.
				if (update > -1) {
					ExecuteChannelsData ecd = StaticDatas.executeChannelsData.get(update);
					ecd.setStatus(statusView.getText().toString());
					ecd.setChannelsName(strChannelsName);
					ecd.setChannels(strChannels);
					L.i("Limit====修改======");
					
					L.i("222getChannels=====>" + ecd.getChannels());
					L.i("222getChannelsName=>" + ecd.getChannelsName());
					L.i("222getExecuteID====>" + ecd.getExecuteID());
					L.i("222getStatus=======>" + ecd.getStatus());
					L.i("222getIndex_id=====>" + ecd.getIndex_id());
					
					StaticDatas.executeChannelsData.set(update, ecd);
				} else {
					ExecuteChannelsData ecd = new ExecuteChannelsData();
					ecd.setStatus(statusView.getText().toString());
					ecd.setChannelsName(strChannelsName);
					ecd.setChannels(strChannels);
					StaticDatas.executeChannelsData.add(ecd);
				}
				// The screen closes only after a successful save; on repeats it stays open for a
				// new choice.
				finish();
			}
		} else {
			Toast.makeText(ExecuteLimitActivity.this, "请选择智能终端!", Toast.LENGTH_SHORT).show();
		}

		L.i("channels===>" + strChannels);
		L.i("channelsName===>" + strChannelsName);
	}

	/**
	 * What 1 schedules what 3 after five seconds. What 9 leads straight to 3, which dismisses
	 * dialog, shows message plus "成功" and finishes. What 2 and 10 show message plus "失败".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handler.sendEmptyMessageDelayed(3, 5 * 1000);
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(ExecuteLimitActivity.this, message + "失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(ExecuteLimitActivity.this, message + "成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 9:
				handler.sendEmptyMessage(3);
				break;
			case 10:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(ExecuteLimitActivity.this, message + "失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.update.realtime") && StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
				if (loadingBgView.isShown()) {
					loadingBgView.setVisibility(View.GONE);
				}
				// The adapter is created here when onCreate had no realtime data; otherwise the
				// existing one is refreshed.
				if (adapter == null) {
					adapter = new ExecuteLimitAdapter(ExecuteLimitActivity.this);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
