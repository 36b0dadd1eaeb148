/*
 * Lets the user set up one power-limit linkage entry: a set of line channels, an action (合闸, 分闸 or
 * 无动作) and an alarm flag, kept as an ActionData in the shared StaticDatas.actionData list.
 * onCreate either loads the entry picked by the "update" index or starts with 合闸 and the alarm on,
 * then collects the channels that other entries already use. The grid adapter is built once
 * realtime data exists, either at start or when a "cn.update.realtime" broadcast arrives. Item
 * clicks toggle channels in curSelectDatas and republish them sorted under the "线路" key of datas.
 * saveAction rejects occupied channels, encodes the action type and writes the entry back before
 * finishing.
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.adapter.IntelligentLimit2Adapter;
import com.brirodex.application.SysApplication;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ActionData;
import com.brirodex.model.ChannelData;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 智能联动--限电
 */

public class IntelligentLimit2Activity extends BaseActivity {
    private GridView listView;
    private TextView tvAction;
    private IntelligentLimit2Adapter adapter;
    private RelativeLayout loadingBgView;
    /**
     * Index of the entry in StaticDatas.actionData being edited, or -1 when a new entry is
     * created; saveAction replaces at this index or appends.
     */
    private int update = -1;
    /**
     * Entry being edited; only read when update is at least 0.
     */
    private ActionData ad = new ActionData();
    public HashMap<String, Object> datas = new HashMap<String, Object>();
    /**
     * Selected channels keyed by info id, so a channel is held once however often it is clicked;
     * rebuilt into a sorted list in datas after each change.
     */
    public HashMap<String, ChannelData> curSelectDatas = new HashMap<String, ChannelData>();
    private String status = "合闸";
    private String message = "";
    private MyBroadcastReciver myBroadcastRecive;
    private Dialog dialog;
    private CheckBox cbAlarmAlert;

    private String mac = "";
    /**
     * Channel ids already used by other linkage entries, meaning all except the one at index
     * update; a channel in here cannot be selected or saved.
     */
    private List<String> channelList = new ArrayList<String>();
    private boolean isAlarm = true;

    /**
     * Message codes: 1 schedules code 3 after 5 seconds; 2 and 10 dismiss the dialog and toast
     * message plus 失败; 3 dismisses, toasts message plus 成功 and closes the activity; 9 forwards
     * straight to 3.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // 延时5秒后按成功处理
                handler.sendEmptyMessageDelayed(3, 5000L);
                break;
            case 2:
                if (dialog != null)
                    dialog.dismiss();
                Toast.makeText(IntelligentLimit2Activity.this, message + "失败", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                if (dialog != null)
                    dialog.dismiss();
                Toast.makeText(IntelligentLimit2Activity.this, message + "成功", Toast.LENGTH_SHORT).show();
                IntelligentLimit2Activity.this.finish();
                break;
            case 9:
                handler.sendEmptyMessage(3);
                break;
            case 10:
                if (dialog != null)
                    dialog.dismiss();
                Toast.makeText(IntelligentLimit2Activity.this, message + "失败", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    /**
     * @description onCreate(初始化方法)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An index not below the list size makes get throw; the catch then resets update to -1, so
        // the screen creates a new entry instead.
        update = getIntent().getIntExtra("update", -1);
        if (update > -1) {
            try {
                if (null != StaticDatas.actionData && StaticDatas.actionData.size() > 0) {
                    ad = StaticDatas.actionData.get(update);
                } else {
                    update = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                update = -1;
            }
        }
        setContentView(R.layout.intelligentlimit2view);
        if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null)
            mac = StaticDatas.deviceData.getLoginId();
        loadingBgView = (RelativeLayout) this.findViewById(R.id.addtimer_loadingbg);
        listView = (GridView) findViewById(R.id.add_list);
        tvAction = (TextView) findViewById(R.id.tv_action);
        cbAlarmAlert = (CheckBox) findViewById(R.id.cb_alarm_alert);
        // Restores the stored addresses and action into the UI; without an index the defaults are
        // 合闸 with the alarm box checked.
        if (update > -1) {
            String aType = ad.getActionType();
            String addrs = ad.getAddrs();
            String status2 = "无动作";
            if (null != ad) {
                // A length above 2 is read as the "action,alarm" form written by saveAction: "2,3"
                // gives 合闸 with the alarm on, and "0,3" gives 无动作 with the alarm on.
                if (aType.length() > 2) {
                    String status0 = "0";
                    String status1 = "0";

                    String[] types = aType.split(",");
                    status0 = types[0];
                    status1 = types[1];

                    if (status0.equals("1"))
                        status2 = "分闸";
                    else if (status0.equals("2"))
                        status2 = "合闸";
                    else
                        status2 = "无动作";

                    isAlarm = false;
                    if (status1.equals("3"))
                        isAlarm = true;
                } else {
                    // A single code maps 1 to 分闸 and 2 to 合闸, both without alarm, 3 to 无动作 with
                    // the alarm on, and anything else to 无动作 without alarm.
                    if (aType.equals("1")) {
                        status2 = "分闸";
                        isAlarm = false;
                    } else if (aType.equals("2")) {
                        status2 = "合闸";
                        isAlarm = false;
                    } else if (aType.equals("3")) {
                        status2 = "无动作";
                        isAlarm = true;
                    } else {
                        status2 = "无动作";
                        isAlarm = false;
                    }
                }
            } else {
                status2 = "无动作";
                isAlarm = false;
            }

            String[] addrArray;
            L.i("str===>" + addrs);
            addrArray = addrs.split(",");
            if (addrs.contains(","))
                addrArray = addrs.split(",");
            List<ChannelData> list = new ArrayList<ChannelData>();
            // Each non-empty address becomes a ChannelData named from StaticDatas.nodeDatas, with
            // an empty name when the address is unknown, and is marked selected in curSelectDatas;
            // stored "3,5" preselects channels 3 and 5.
            for (int i = 0; i < addrArray.length; i++) {
                String addr = addrArray[i];
                if (null != addr && addr.length() > 0) {
                    String name = "";
                    name = StaticDatas.nodeDatas.get(addr);
                    if (name == null)
                        name = "";

                    ChannelData cd = new ChannelData();
                    cd.setInfoId(addr);
                    cd.setName(name);

                    list.add(cd);
                    curSelectDatas.put(cd.getInfoId(), cd);
                }
            }

            // Kept in stored order here; the first click in itemClickAction republishes the list
            // sorted by id.
            datas.put("线路", list);
            cbAlarmAlert.setChecked(isAlarm);
            tvAction.setText(status2);
        } else {
            tvAction.setText("合闸");
            cbAlarmAlert.setChecked(true);
        }

        // Without realtime data the loading overlay stays visible and no adapter exists yet; the
        // receiver creates it later.
        if (null != StaticDatas.realTimeData && StaticDatas.realTimeData.getDatas().size() > 0) {
            loadingBgView.setVisibility(View.GONE);
            adapter = new IntelligentLimit2Adapter(this);
            listView.setAdapter(adapter);
        }

        // 收集其他联动已占用的线路通道
        if (null != StaticDatas.actionData && StaticDatas.actionData.size() > 0) {
            for (int k = 0; k < StaticDatas.actionData.size(); k++) {
                if (update > -1 && update == k) {
                    L.i("");
                } else {
                    ActionData ad = StaticDatas.actionData.get(k);
                    strChannel += ad.getAddrs() + ",";
                }
            }

            if (strChannel.length() > 0)
                channelList = Tooles.StringReplace1(strChannel);
            L.i("strChannel====>" + strChannel);
        }

        // Registered here and unregistered in onDestroy, so realtime refreshes reach the grid only
        // while this activity exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.update.realtime");
        myBroadcastRecive = new MyBroadcastReciver();
        registerReceiver(myBroadcastRecive, filter);
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Empties the selection and the channel lists; a new instance gets fresh lists from the
        // field initialisers.
        super.onDestroy();
        datas.clear();
        curSelectDatas.clear();

        if (myBroadcastRecive != null)
            unregisterReceiver(myBroadcastRecive);

        /**
         * 重置channelList和channelRepeat
         */
        if (null != channelList) {
            channelList.clear();
            channelList = null;
        }

        if (null != channelRepeat) {
            channelRepeat.clear();
            channelRepeat = null;
        }
         
        SysApplication.getInstance().removeActivity(this);
    }

    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only on the realtime update action and only once data is present: the first
            // time it hides the overlay and builds the adapter, later times it refreshes the grid.
            if (action.equals("cn.update.realtime")) {
                if (null != StaticDatas.realTimeData && StaticDatas.realTimeData.getDatas().size() > 0) {
                    if (loadingBgView.isShown())
                        loadingBgView.setVisibility(View.GONE);

                    if (adapter == null) {
                        adapter = new IntelligentLimit2Adapter(IntelligentLimit2Activity.this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * @description backAction(返回事件)
     */
    public void backAction(View view) {
        finish();
    }

    /**
     * Toggles the channel stored in the clicked view's tag: a selected view's channel is removed,
     * and an unselected one is added unless its id is in channelList, in which case a toast is
     * shown and nothing changes.
     */
    public void itemClickAction(View view) {
        ChannelData cd = (ChannelData) view.getTag();
        if (null != cd) {
            if (view.isSelected()) {
                curSelectDatas.remove(cd.getInfoId());
            } else {
                String info = cd.getInfoId();
                if (channelList != null && channelList.size() > 0) {
                    for (int k = 0; k < channelList.size(); k++) {
                        if (info.equals(channelList.get(k))) {
                            Toast.makeText(this, "该智能终端已设置过执行动作，请选择其他智能终端！", Toast.LENGTH_SHORT).show();
                            return;
                        } 
                        L.i("channelRepeat===>" + channelRepeat);
                    }
                }

                curSelectDatas.put(cd.getInfoId(), cd);
            }

            // Keys are sorted as strings, so ids "9" and "10" come out as "10" then "9"; the
            // sorted list replaces the "线路" entry before the grid is refreshed.
            List<ChannelData> list = new ArrayList<ChannelData>();
            Set<String> keys = curSelectDatas.keySet();
            List<String> keyList = new ArrayList<String>(keys);
            Collections.sort(keyList);
            for (String key : keyList) {
                list.add(curSelectDatas.get(key));
            }
            datas.put("线路", list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the current label to its index in array (合闸 0, 分闸 1, 无动作 2, anything else 0) so the
     * dialog opens with it checked; picking an item writes the label back to tvAction, which
     * saveAction reads.
     */
    public void statusSelectAction(View view) {
        status = tvAction.getText().toString();
        int which = 0;
        if (null != status && status.equals("分闸")) {
            which = 1;
        } else if (null != status && status.equals("合闸")) {
            which = 0;
        } else if (null != status && status.equals("无动作")) {
            which = 2;
        } else {
            which = 0;
        }

        final String[] array = { "合闸", "分闸", "无动作" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择执行动作");// 设置对话框标题

        builder.setSingleChoiceItems(array, which, new DialogInterface.OnClickListener() {// 设置单选框
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                String status = array[index];
                tvAction.setText(status);
                dialogInterface.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Inverts the checkbox from code; saveAction reads its state to decide the alarm suffix.
     */
    public void alarmAction(View view) {
        if (cbAlarmAlert.isChecked()) {
            cbAlarmAlert.setChecked(false);
        } else {
            cbAlarmAlert.setChecked(true);
        }
    }

    /**
     * Names of selected channels found in channelList during the last saveAction; cleared at the
     * start of each save.
     */
    private List<String> channelRepeat = new ArrayList<String>();
    private String strChannelRepeat = "";
    /**
     * Filled in onCreate with the other entries' addresses before they become channelList.
     */
    private String strChannel = "";

    /**
     * 保存当前设置的联动
     * 
     * @param view
     */
    public void saveAction(View view) {
        // Needs at least one selected channel; with none it toasts and keeps the screen open.
        String channels = "";
        String channelsName = "";
        List<ChannelData> curList = (List<ChannelData>) datas.get("线路");
        /** 清空上次检测到的重复线路 */
        if (channelRepeat != null)
            channelRepeat.clear();
        strChannelRepeat = "";
        if (null != curList && curList.size() > 0) {
            for (ChannelData cd : curList) {
                String info = cd.getInfoId();
                String name = cd.getName();
                
                // A channel's name is added to channelRepeat once for every matching id in
                // channelList.
                if (channelList != null && channelList.size() > 0) {
                    for (int k = 0; k < channelList.size(); k++) {
                        if (info.equals(channelList.get(k))) {
                            channelRepeat.add(name);
                        } 
                        L.i("channelRepeat===>" + channelRepeat);
                    }
                }
                 
                // Joins valid ids and names with commas, e.g. ids 3 and 5 give "3,5"; ids that are
                // empty or the text "null" are left out.
                if (null != info && info.length() > 0 && !info.equals("null")) {
                    if (channels.length() == 0) {
                        channels = info;
                        channelsName = name;
                    } else {
                        channels += "," + info;
                        channelsName += "," + name;
                    }
                }
            }
            
            // Any occupied channel blocks saving; the names are joined with "、", e.g. "A、B", and
            // shown in one toast.
            if (channelRepeat != null && channelRepeat.size() > 0) {
                L.i("channelRepeat===>" + channelRepeat);
                for (int k = 0; k < channelRepeat.size(); k++) {
                    if (k == channelRepeat.size() - 1)
                        strChannelRepeat += channelRepeat.get(k);
                    else
                        strChannelRepeat += channelRepeat.get(k) + "、";
                }
                Toast.makeText(this, strChannelRepeat + ",线路重复，请重新选择！", Toast.LENGTH_SHORT).show();
            }
            else {
                // Encodes the action as 2 for 合闸, 1 for 分闸 and 0 otherwise, with ",3" appended
                // when the alarm box is checked; 分闸 with the alarm gives "1,3", which onCreate
                // decodes back.
                String aType = "0";
                if (tvAction.getText().toString().equals("合闸"))
                    aType = "2";
                else if (tvAction.getText().toString().equals("分闸"))
                    aType = "1";
                else
                    aType = "0";

                if (cbAlarmAlert.isChecked())
                    aType += ",3";

                L.i("aType====>" + aType);
                // Editing updates the existing object and sets it at the same index, while a new
                // entry is appended to the end of StaticDatas.actionData; mac is the device login
                // id read in onCreate, or empty.
                if (update > -1) {
                    ActionData ad = StaticDatas.actionData.get(update);
                    ad.setActionType(aType);
                    ad.setAddrs(channels);
                    ad.setMac(mac);

                    L.i("Limit====修改======");
                    L.i("222getChannels=====>" + ad.getAddrs());
                    L.i("222getChannelsName=>" + ad.getActionType());

                    StaticDatas.actionData.set(update, ad);
                } else {
                    ActionData ad = new ActionData();
                    ad.setActionType(aType);
                    ad.setAddrs(channels);
                    ad.setMac(mac);
                    StaticDatas.actionData.add(ad);
                }
                finish();
            }
        } else {
            Toast.makeText(this, "请选择智能终端!", Toast.LENGTH_SHORT).show();
        }

        L.i("channels===>" + channels);
        L.i("channelsName===>" + channelsName);

    }
}
