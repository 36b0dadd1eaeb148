/*
 * Shows one switch group and lets the user edit or run it. The group comes from the intent extra
 * "ExecutesData" when "update" is above -1. Each onResume reloads the group and its channel rows
 * from ExecuteDB and ExecuteChannelsDB into executesData and ecdList. Running the group, after
 * confirmation, splits the rows into a comma-joined list of "合闸" channels (sent with true) and one
 * of all others (sent with false). These go through UDPManager when the device is UDP with a
 * non-empty IP, and through IntefaceManager otherwise. On the UDP path with both lists,
 * strChannelG is kept in a field and sent only when handler receives what 9 or 10.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.adapter.ExecuteDataAdapter;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.common.UDPManager;
import com.brirodex.db.ExecuteChannelsDB;
import com.brirodex.db.ExecuteDB;
import com.brirodex.model.ChannelData;
import com.brirodex.model.ExecuteChannelsData;
import com.brirodex.model.ExecutesData;
import com.brirodex.toole.L;
import com.brirodex.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 开关组详情
 * 
 * 
 */
public class ExecuteDataActivity extends BaseActivity {

	private Dialog dialog;
	private TextView tvName;
	private ListView lvListvew;
	private ExecuteDataAdapter adapter;

	private ExecuteChannelsDB ecdb;

	/**
	 * Starts as an empty group; replaced by the intent extra when editing, then by the database
	 * copy in getData.
	 */
	private ExecutesData executesData = new ExecutesData();
	/**
	 * Channel rows of this group, refilled on every resume; controlAction reads them at click
	 * time.
	 */
	public List<ExecuteChannelsData> ecdList = new ArrayList<ExecuteChannelsData>();
	/**
	 * -1 when the intent has no "update" extra; passed on unchanged to ExecuteAddActivity.
	 */
	private int update = -1;
	/**
	 * Group index as text, taken once in initview from the intent's group; getData does not
	 * refresh it.
	 */
	private String id = "";

	/**
	 * Both lists are rebuilt on each confirm; strChannelG stays in a field so handler can send it
	 * after the UDP reply and then empty it.
	 */
	private String strChannelK = "";
	private String strChannelG = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.executedata);
		update = getIntent().getIntExtra("update", -1);
		if (update > -1) {
			executesData = (ExecutesData) getIntent().getSerializableExtra("ExecutesData");
		}

		ecdb = new ExecuteChannelsDB(this);
		L.i("getName===>" + executesData.getName());
		L.i("getIndex_id===>" + executesData.getIndex_id());
		// initview must run after executesData is set, since it reads the name and index.
		initview();
		initdata();
	}

	private void initview() {
		tvName = (TextView) this.findViewById(R.id.tv_name);
		lvListvew = (ListView) this.findViewById(R.id.lv_listvew);

		adapter = new ExecuteDataAdapter(this);

		tvName.setText(executesData.getName());
		lvListvew.setAdapter(adapter);
		id = executesData.getIndex_id() + "";
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void getData() {
		ExecuteDB exdb = new ExecuteDB(this);
		exdb.open();
		// The channel query uses the index of the reloaded group, so the group must be reloaded
		// first.
		executesData = exdb.getIDDate("" + executesData.getIndex_id());
		exdb.close();
		ecdb.open();
		ecdList = ecdb.getDate("" + executesData.getIndex_id());
		ecdb.close();
		tvName.setText(executesData.getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on return from ExecuteAddActivity, so edits made there are shown.
		getData();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void initdata() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void editAction(View view) {
		Intent intent = new Intent(this, ExecuteAddActivity.class);
		intent.putExtra("update", update);
		intent.putExtra("ExecutesData", executesData);
		this.startActivity(intent);
	}

	/**
	 * Only the positive button does work; cancel just closes the dialog.
	 */
	public void controlAction(View view) {
		L.i("ecdList===>" + ecdList.size());
		CustomDialog.Builder builder = new CustomDialog.Builder(ExecuteDataActivity.this);
		builder.setTitle("提示");
		builder.setMessage("您确定执行该开关操作吗？");
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String channelsName = "";
				// Cleared so lists from an earlier run are never sent again.
				strChannelK = "";
				strChannelG = "";
				if (ecdList != null && ecdList.size() > 0) {
					for (int i = 0; i < ecdList.size(); i++) {
						ExecuteChannelsData ecd = ecdList.get(i);
						// Example: rows (1,"合闸"), (2,"分闸"), (3,"合闸") give strChannelK "1,3," and
						// strChannelG "2,".
						if (ecd.getStatus().equals("合闸")) {
							strChannelK = strChannelK + ecd.getChannels() + ",";

							// With these defaults, a channel missing from StaticDatas.channelDatas
							// is never added to the warning.
							int visibility = 1;
							String name = "";
							boolean enablectrl = true;
							if (ecd.getChannels() != null && StaticDatas.channelDatas != null) {
								if (StaticDatas.channelDatas.containsKey(ecd.getChannels())) {
									ChannelData data = StaticDatas.channelDatas.get(ecd.getChannels());
									visibility = data.getVisibility();
									enablectrl = data.isEnablectrl();
									name = data.getName();
								}
							}
							// Only visible channels with control disabled and a non-empty name go
							// into the warning text.
							if (visibility == 1 && !enablectrl) {
								if (name.length() > 0) {
									if (channelsName.length() == 0) {
										channelsName = name;
									} else {
										channelsName = channelsName + "," + name;
									}
								}
							}
						} else {
							strChannelG = strChannelG + ecd.getChannels() + ",";
						}
					}

					// Drops the trailing comma, e.g. "1,3," becomes "1,3".
					if (strChannelK.length() > 1) {
						strChannelK = strChannelK.substring(0, strChannelK.length() - 1);
						L.i("strChannelK====>" + strChannelK);
					}
					if (strChannelG.length() > 1) {
						strChannelG = strChannelG.substring(0, strChannelG.length() - 1);
						L.i("strChannelG====>" + strChannelG);
					}
				}
				// On the UDP path only the "合闸" list is sent now, with handler as callback. The
				// other path sends both lists at once without a callback.
				if (strChannelK != null && strChannelK.length() > 0) {
					if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
						UDPManager.getInstance().sendOpenClose(strChannelK, true, handler);
						L.i("strChannelK====>" + strChannelK);
					} else {
						IntefaceManager.sendOpenClose(strChannelK, true, null);
						if (strChannelG != null && strChannelG.length() > 0) {
							IntefaceManager.sendOpenClose(strChannelG, false, null);
						}
					}
				} else {
					// With no "合闸" channels there is nothing to wait for. UDP sends strChannelG
					// directly and clears it; the other path sends it only if non-empty.
					if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
						UDPManager.getInstance().sendOpenClose(strChannelG, false, null);
						L.i("strChannelG====>" + strChannelG);
						strChannelG = "";
					} else {
						if (strChannelG != null && strChannelG.length() > 0) {
							IntefaceManager.sendOpenClose(strChannelG, false, null);
						}
					}
				}
				if (channelsName.length() > 0) {
					String msg = channelsName + "已因用电报警断电或现场关断，遥控功能关闭。请现场手动送电后恢复遥控功能！";
					Toast.makeText(ExecuteDataActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});

		builder.create().show();
	}

	/**
	 * What 9 and 10 both go on to send the held strChannelG, so it is sent after either outcome of
	 * the "合闸" send. Because it is emptied right after sending, a later 9 or 10 sends nothing
	 * more.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9:
				L.i("======开关执行成功======");
				if (strChannelG != null && strChannelG.length() > 0) {
					if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
						UDPManager.getInstance().sendOpenClose(strChannelG, false, handler);
						L.i("strChannelG====>" + strChannelG);
						strChannelG = "";
					}
				}
				break;
			case 10:
				L.i("======开关执行失败======");
				L.i("======开关执行失败======");
				if (strChannelG != null && strChannelG.length() > 0) {
					if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
						UDPManager.getInstance().sendOpenClose(strChannelG, false, handler);
						L.i("strChannelG====>" + strChannelG);
						strChannelG = "";
					}
				}
				break;
			}
		}
	};

	/**
	 * 通道进行保存
	 */
	private void saveChannel() {
		// Writes StaticDatas.executeChannelsData to the database. Rows whose ExecuteID already
		// equals id are updated; all others get id and are inserted.
		if (StaticDatas.executeChannelsData != null && StaticDatas.executeChannelsData.size() > 0) {
			if (id != null) {
				// This local ecdb hides the field of the same name.
				ExecuteChannelsDB ecdb = new ExecuteChannelsDB(this);
				ecdb.open();
				for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
					ExecuteChannelsData ecd = StaticDatas.executeChannelsData.get(i);
					L.i("======================================================");
					L.i("======================================================");
					L.i("======================================================");
					L.i("getChannels=====>" + ecd.getChannels());
					L.i("getChannelsName=>" + ecd.getChannelsName());
					L.i("getExecuteID====>" + ecd.getExecuteID());
					L.i("id==============>" + id);
					L.i("getStatus=======>" + ecd.getStatus());
					L.i("getIndex_id=====>" + ecd.getIndex_id());
					if (ecd.getExecuteID() != null && ecd.getExecuteID().equals(id)) {
						ecdb.update(ecd);
					} else {
						// Stamping the id means a later save matches this row and updates it
						// instead of inserting it again.
						ecd.setExecuteID(id);
						StaticDatas.executeChannelsData.set(i, ecd);
						ecdb.insert(ecd);
					}

				}
				ecdb.close();
			}
		}
	}

	public void backAction(View view) {
		finish();
	}
}
