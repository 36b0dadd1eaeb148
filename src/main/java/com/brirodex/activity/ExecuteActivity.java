/*
 * Lists the saved scenes, runs one scene's switch actions on the current device, and deletes
 * scenes. The scene list is reloaded from ExecuteDB each time the screen resumes and whenever the
 * device-selection broadcast arrives. Running a scene reads the scene's channel rows, splits them
 * into a close string and an open string, and sends them over UDP or through IntefaceManager. The
 * UDP close send passes the shared handler, whose result messages trigger the open send, so the
 * two strings go out one after the other. Deleting removes the rows from both tables at once, but
 * the list row is only dropped when the handler fires two seconds later.
 */
package com.brirodex.activity;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brirodex.adapter.ExecuteAdapter;
import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.common.UDPManager;
import com.brirodex.db.ExecuteChannelsDB;
import com.brirodex.db.ExecuteDB;
import com.brirodex.model.ChannelData;
import com.brirodex.model.ExecuteChannelsData;
import com.brirodex.model.ExecutesData;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;
import com.brirodex.view.CustomDialog;
import com.brirodex.view.DevicesView;

import java.util.ArrayList;
import java.util.List;

public class ExecuteActivity extends BaseActivity {
	/**
	 * Registered in onCreate and unregistered in onDestroy; the null check there covers a destroy
	 * that happens before registration.
	 */
	private MyBroadcastReciver myBroadcastRecive;
	/**
	 * Replaced by a new list from ExecuteDB on every reload rather than refilled, so other code
	 * must read this field again instead of keeping the old reference.
	 */
	public List<ExecutesData> executesList = new ArrayList<ExecutesData>();
	private ListView lvListvew;
	private ExecuteAdapter executeAdapter;
	/**
	 * Shown when the list has rows; ll_img is the empty-state view shown instead when it has none.
	 */
	private View v_line;
	private LinearLayout ll_img;
	/** 的场景设定 根据id 获取 所有通道信息 */
	private List<ExecuteChannelsData> ecdList = new ArrayList<ExecuteChannelsData>();
	/** 的场景设定 根据id 获取 所有通道信息 */
	private ExecuteChannelsDB ecdb;
	/** 场景设定 要执行的通道 合闸" */
	private String strChannelK = "";
	/** 场景设定 要执行的通道 分闸" */
	private String strChannelG = "";
	private Dialog dialog;
	/**
	 * Set on delete confirmation and read by handler message 0.
	 */
	private ExecutesData deleted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.execute);
		ecdb = new ExecuteChannelsDB(this);
		// 选择设备广播接收者
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, intentFilter);
		initview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate has called initview, so v_line and ll_img already exist when
		// initdata sets their visibility.
		initdata();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.update.selectDevice")) {
				L.i("ExecuteActivity");
				// Clears the current list before initdata replaces it with the rows from the
				// database.
				executesList.clear();
				initdata();
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initdata() {
		ExecuteDB edb = new ExecuteDB(this);
		edb.open();
		executesList = edb.getDate();
		edb.close();
		if (executeAdapter != null) {
			executeAdapter.notifyDataSetChanged();
			// The adapter is notified before executesList is checked, so the list view and the
			// empty-state views are updated from the same reload.
			lvListvew.smoothScrollToPosition(0);// 滚动到指定的位置
		}
		// A null result is handled the same as an empty one: the placeholder is shown and the
		// divider is hidden.
		if (executesList != null && executesList.size() > 0) {
			v_line.setVisibility(View.VISIBLE);
			ll_img.setVisibility(View.GONE);
		} else {
			v_line.setVisibility(View.GONE);
			ll_img.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 视图
	 */
	private void initview() {
		lvListvew = (ListView) findViewById(R.id.lv_listvew);
		executeAdapter = new ExecuteAdapter(this);
		lvListvew.setAdapter(executeAdapter);
		lvListvew.setOnItemClickListener(onItemClick);
		v_line = findViewById(R.id.v_line);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		executeAdapter.setOnControlClick(new ExecuteAdapter.ExecuteLisListener() {

			@Override
			public void onControlClick(int postion) {
				L.i("onControlClick====>" + postion);
				// Resets the state left by the last run, because the strings are only appended to
				// below.
				ecdList.clear();
				strChannelK = "";
				strChannelG = "";
				ecdb.open();
				// Loads the channel rows whose execute id equals this scene's index_id.
				ecdList = ecdb.getDate("" + executesList.get(postion).getIndex_id());
				ecdb.close();
				L.i("ecdList===>" + ecdList.size());
				CustomDialog.Builder builder = new CustomDialog.Builder(ExecuteActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您确定执行该开关操作吗？");
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String ChannelNames = "";
						if (ecdList != null && ecdList.size() > 0) {
							for (int i = 0; i < ecdList.size(); i++) {
								ExecuteChannelsData ecd = ecdList.get(i);
								// Only rows whose status equals the close value go to strChannelK;
								// every other status, including an unexpected one, is treated as
								// open.
								if (ecd.getStatus().equals("合闸")) {
									strChannelK = strChannelK + ecd.getChannels() + ",";

									boolean enablectrl = true;
									int visibility = 1;
									String name = "";
									// Defaults (visible, controllable, no name) apply when the
									// channel is not in StaticDatas.channelDatas, so an unknown
									// channel never adds a name to the warning.
									if (ecd.getChannels() != null && StaticDatas.channelDatas != null && StaticDatas.channelDatas.containsKey(ecd.getChannels())) {
										ChannelData cd = StaticDatas.channelDatas.get(ecd.getChannels());
										visibility = cd.getVisibility();
										enablectrl = cd.isEnablectrl();
										name = cd.getName();
									}
									// Collects visible channels that have remote control disabled
									// and a name. For example, names A and B give "A,B".
									if (visibility == 1 && !enablectrl && name.length() > 0) {
										if (ChannelNames.length() == 0) {
											ChannelNames = name;
										} else {
											ChannelNames = ChannelNames + "," + name;
										}
									}
								} else {
									strChannelG = strChannelG + ecd.getChannels() + ",";
								}
							}

							// Drops the trailing comma. For example, channels 3 and 5 build "3,5,"
							// and this becomes "3,5"; an empty string stays empty.
							if (strChannelK.length() > 1) {
								strChannelK = strChannelK.substring(0, strChannelK.length() - 1);
							}
							if (strChannelG.length() > 1) {
								strChannelG = strChannelG.substring(0, strChannelG.length() - 1);
							}
						}
						if (strChannelK != null && strChannelK.length() > 0) {
							if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
								// Only the close string is sent here; the open string waits for
								// message 9 or 10 from this send.
								UDPManager.getInstance().sendOpenClose(strChannelK, true, handler);
								L.i("strChannelK====>" + strChannelK);
							} else {
								// Without UDP both strings are sent right away, with no callback
								// and no ordering between them.
								IntefaceManager.sendOpenClose(strChannelK, true, null);
								if (strChannelG != null && strChannelG.length() > 0) {
									IntefaceManager.sendOpenClose(strChannelG, false, null);
								}
							}
						} else {
							// 如果合为空分为不为空
							if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
								if (strChannelG.length() > 0) {
									// With no close channels there is nothing to wait for, so the
									// open string is sent at once and cleared.
									UDPManager.getInstance().sendOpenClose(strChannelG, false, null);
								}
								L.i("strChannelG====>" + strChannelG);
								strChannelG = "";
							} else {
								if (strChannelG != null && strChannelG.length() > 0) {
									IntefaceManager.sendOpenClose(strChannelG, false, null);
								}
							}
						}
						// The toast is shown after the sends, no matter which path was taken.
						if (ChannelNames.length() > 0) {
							String Message = ChannelNames + "已因用电报警断电或现场关断，遥控功能关闭。请现场手动送电后恢复遥控功能！";
							Toast.makeText(ExecuteActivity.this, Message, Toast.LENGTH_SHORT).show();
						}
					}
				});
				builder.create().show();
			}

			@Override
			public void onDeleteClick(final int postion) {
				CustomDialog.Builder builder = new CustomDialog.Builder(ExecuteActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您确定要删除该场景控制？");
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							String id = "" + executesList.get(postion).getIndex_id();
							// This keeps the row so the handler removes it from executesList once
							// the delay ends (a list reloaded meanwhile no longer holds it).
							deleted = executesList.get(postion);
							L.i("id===>" + id);
							ExecuteDB edb = new ExecuteDB(ExecuteActivity.this);
							edb.open();
							// The scene row and its channel rows are deleted right away; only the
							// list update waits for the two-second delay.
							edb.delete(id);
							edb.close();

							ExecuteChannelsDB ecdb = new ExecuteChannelsDB(ExecuteActivity.this);
							ecdb.open();
							ecdb.delete(id);
							ecdb.close();

							ExecuteActivity.this.dialog = Tooles.createLoadingDialog(ExecuteActivity.this, "删除数据中，请稍后...");
							ExecuteActivity.this.dialog.show();
							// Message 0 is handled after 2000 ms and closes the loading dialog.
							handler.sendEmptyMessageDelayed(0, 2000);
						} catch (Exception e) {
							e.printStackTrace();
							// If the list position is out of range, the database calls are
							// skipped, this message is shown, and any open loading dialog is
							// closed.
							Toast.makeText(ExecuteActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
							if (ExecuteActivity.this.dialog != null) {
								ExecuteActivity.this.dialog.dismiss();
							}
						}
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * Runs on the thread that created the activity, so list and view updates here are made on the
	 * UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				// Removes the row saved when delete was confirmed.
				executesList.remove(deleted);
				if (executesList != null && executesList.size() > 0) {
					v_line.setVisibility(View.VISIBLE);
					ll_img.setVisibility(View.GONE);
				} else {
					v_line.setVisibility(View.GONE);
					ll_img.setVisibility(View.VISIBLE);
				}
				executeAdapter.notifyDataSetChanged();
				break;
			case 1:
				if (executesList != null && executesList.size() > 0) {
					v_line.setVisibility(View.VISIBLE);
					ll_img.setVisibility(View.GONE);
				} else {
					v_line.setVisibility(View.GONE);
					ll_img.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				break;
			// 执行成功
			case 9:
				L.i("======开关执行成功======");
				// Message 9 follows the close send. The open string is sent only if it is still
				// pending and the device is still UDP, then cleared. Because this send also passes
				// the handler, its own result finds the string empty and stops.
				if (strChannelG != null && strChannelG.length() > 0 && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
					UDPManager.getInstance().sendOpenClose(strChannelG, false, handler);
					L.i("strChannelG====>" + strChannelG);
					strChannelG = "";
				}
				break;
			// 执行失败
			case 10:
				L.i("======开关执行失败======");
				// A failed close send still goes on to send the pending open string, in the same
				// way as a success.
				if (strChannelG != null && strChannelG.length() > 0 && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
					UDPManager.getInstance().sendOpenClose(strChannelG, false, handler);
					L.i("strChannelG====>" + strChannelG);
					strChannelG = "";
				}
				break;
			}
		}
	};

	/**
	 * 控制选择设备
	 * 
	 * @param v
	 */
	public void selectDeviceAction(View v) {
		ImageView selectIcon = (ImageView) findViewById(R.id.selecticon);
		// Anchored to the tapped view; selectIcon is passed so the popup can work with the device
		// icon.
		DevicesView DevicesView = new DevicesView(ExecuteActivity.this, v, selectIcon);
		DevicesView.show();
	}

	/**
	 * 列表事件
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			L.i("position===>" + position);
			try {
				Intent intent = new Intent(ExecuteActivity.this, ExecuteDataActivity.class);
				// Passes the tapped position and the scene object to the detail screen.
				intent.putExtra("update", position);
				intent.putExtra("ExecutesData", executesList.get(position));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 点击添加事件
	 * 
	 * @param v
	 */
	public void addAction(View v) {
		Intent intent = new Intent(ExecuteActivity.this, ExecuteAddActivity.class);
		startActivity(intent);
	}

	/**
	 * 点击返回事件
	 * 
	 * @param v
	 */
	public void backAction(View v) {
		finish();
	}
}
