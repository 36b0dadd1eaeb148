/*
 * Screen for building or editing one limit condition (measured type, comparison, threshold value
 * and a set of lines) held in the shared StaticDatas.conditionData list. An "update" intent extra
 * picks an existing condition to edit; its fields prefill the views and its addresses seed
 * curSelectDatas, while addresses of the other conditions are gathered into datas. The line grid
 * gets its adapter as soon as realtime data exists, either at creation or when a
 * "cn.update.realtime" broadcast arrives. Tapping grid items toggles curSelectDatas and rebuilds
 * the "线路" list, which saveAction joins into a comma-separated address string before replacing or
 * appending the condition and closing.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.adapter.IntelligentLimit1Adapter;
import com.brirodex.application.SysApplication;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;
import com.brirodex.model.ConditionData;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class IntelligentLimit1Activity extends BaseActivity {
	private GridView listView;//需要监听的数据
	private IntelligentLimit1Adapter adapter;
	private HashMap<String, Object> datas = new HashMap<>();//需要添加的线路数据
	public HashMap<String, ChannelData> curSelectDatas = new HashMap<>();//当前选中的线路
	private Dialog dialog;
	private TextView tvType;//类型
	private TextView tvState;//状态
	private EditText etValue;//输入框
	private TextView tvUnit;//单位
	private String strChannel="";
	private List<String> channelList = new ArrayList<>();
	private ConditionData conData = new ConditionData();
	private RelativeLayout loadingBgView;
	private MyBroadcastReciver myBroadcastRecive;
	private String message = "";
	/**
	 * Index into StaticDatas.conditionData of the condition being edited; -1 means a new condition
	 * is appended on save.
	 */
	private int update = -1;//修改位置
	private String mac = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		update = getIntent().getIntExtra("update", -1);
		
		if(update>-1){
			try {
				// An empty or missing list falls back to add mode, and any exception from get,
				// such as an index past the end, does the same.
				if(StaticDatas.conditionData != null && StaticDatas.conditionData.size()>0){
					conData =  StaticDatas.conditionData.get(update);
				}else{
					update = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				update = -1;
			}
			
		}
		
		setContentView(R.layout.intelligentlimit1view);
		if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null){
			mac = StaticDatas.deviceData.getLoginId();
		}
		loadingBgView = (RelativeLayout) findViewById(R.id.addtimer_loadingbg);
		listView = (GridView) findViewById(R.id.add_list);
		
		tvType = (TextView) findViewById(R.id.tv_type);
		tvState = (TextView) findViewById(R.id.tv_state);
		etValue = (EditText) findViewById(R.id.et_value);
		tvUnit = (TextView) findViewById(R.id.tv_unit);
		// Prefill only in edit mode: addrs is split on commas, so "a1,a2" yields two ChannelData
		// whose names come from StaticDatas.nodeDatas (empty when unknown), and each is put in
		// curSelectDatas so it starts selected.
		if(update>-1){
			String str = conData.getAddrs();
			String[] addrss = {str};
			L.i("str===>"+str);
			if(str.contains(",")){
				addrss = str.split(",");
			}
			List<ChannelData> channelList = new ArrayList<>();
			for (int i = 0; i < addrss.length; i++) {
				String addr = addrss[i];
				if(addr!=null && addr.length()>0){
					String nodeifosName = StaticDatas.nodeDatas.get(addr);
					nodeifosName = nodeifosName==null?"":nodeifosName;
					ChannelData node = new ChannelData();
					node.setInfoId(addr);
					node.setName(nodeifosName);
					channelList.add(node);
					curSelectDatas.put(node.getInfoId(), node);
				}
				
			}
			datas.put("线路", channelList);
			
			// Codes 2, 3 and 4 map to current, leakage and temperature; any other code, including
			// "1", shows power in W. tvState gets the type label here but is overwritten by the
			// comparison switch below.
			switch (conData.getElecType()) {
			case "2":
				tvType.setText("电流");
				tvState.setText("电流");
				tvUnit.setText("A");
				break;
			case "3":
				tvType.setText("漏电流");
				tvState.setText("漏电流");
				tvUnit.setText("mA");
				break;
			case "4":
				tvType.setText("温度");
				tvState.setText("温度");
				tvUnit.setText("℃");
				break;
			default:
				tvType.setText("功率");
				tvState.setText("功率");
				tvUnit.setText("W");
				break;
			}
			// Comparison codes: 1 is greater, 2 is less, anything else shows equal, which
			// saveAction writes back as "3".
			switch (conData.getCompType()) {
			case "1":
				tvState.setText("大于");
				break;
			case "2":
				tvState.setText("小于");
				break;
			default:
				tvState.setText("等于");
				break;
			}
			etValue.setText(conData.getCompValue());
		}
		
		// Without realtime data the loading view stays up and no adapter is set until the
		// broadcast receiver creates one.
		if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size()>0){
			loadingBgView.setVisibility(View.GONE);
			adapter = new IntelligentLimit1Adapter(this);
			listView.setAdapter(adapter);
		}
		// Skips the condition being edited. strChannel grows cumulatively, so conditions "a1" then
		// "a2,a3" give "a1," then "a1,a2,a3,", and each pass stores the StringReplace1 result of
		// the whole string so far under that condition's elecType code.
		if(StaticDatas.conditionData != null && StaticDatas.conditionData.size()>0){
			for (int i = 0; i < StaticDatas.conditionData.size(); i++) {
				if(update>-1 && update == i){
					L.i("");
					continue;
				}
				ConditionData conData = StaticDatas.conditionData.get(i);
				String addr = conData.getAddrs()+",";
				strChannel +=addr;
				// Every appended piece ends with a comma, so this only skips when nothing but a
				// lone comma has been collected, as when the first address string is empty.
				if(strChannel.length()>1){
					channelList = Tooles.StringReplace1(strChannel);//过滤所有已选中线路
					datas.put(conData.getElecType(), channelList);
					L.i("getType====>"+conData.getElecType());
				}
			}

		}
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter();
	    filter.addAction("cn.update.realtime");
	    myBroadcastRecive = new MyBroadcastReciver();
	    registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		datas.clear();
		curSelectDatas.clear();
		if(myBroadcastRecive!=null){
			unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}
	public void backAction(View view){
		finish();
	}
	/**
	 * The tapped view's tag carries its ChannelData and its selected state tells the current
	 * membership: a selected view is removed from curSelectDatas, an unselected one added. The
	 * selection is then rebuilt as a list ordered by infoId as strings, so keys "10" and "2" come
	 * out "10","2", stored under "线路" for saveAction, and the adapter is asked to redraw.
	 */
	public void itemClickAction(View view){
		ChannelData data	= (ChannelData) view.getTag();
		List<ChannelData> curDatas = (List<ChannelData>) datas.get(tvType.getText().toString());
		if(data != null){
			if(view.isSelected()){
				curSelectDatas.remove(data.getInfoId());
			}else{
				curSelectDatas.put(data.getInfoId(), data);
			}
			List<ChannelData> selectDatas = new ArrayList<>();
			Set<String> set = curSelectDatas.keySet();
			List<String> keyLists = new ArrayList<String>(set);
			Collections.sort(keyLists);
			for (String string : keyLists) {
				selectDatas.add(curSelectDatas.get(string));
			}
			datas.put("线路", selectDatas);
			adapter.notifyDataSetChanged();
		}
	}
	public void typeSelectAction(View view){
		dialog1(1);
	}
	public void stateSelectAction(View view){
		dialog1(2);
	}
	/**
	 * Maps the displayed labels back to codes; a label outside the known set leaves its code as an
	 * empty string.
	 */
	public void saveAction(View view){
		String addr = "";
		String lineName = "";
		String value = etValue.getText().toString();
		String elecType="";
		String compType="";
		switch (tvType.getText().toString()) {
		case "功率":
			elecType="1";
			break;
		case "电流":
			elecType="2";
			break;
		case "漏电流":
			elecType="3";
			break;
		case "温度":
			elecType="4";
			break;
		}
		switch (tvState.getText().toString()) {
		case "大于":
			compType="1";
			break;
		case "小于":
			compType="2";
			break;
		case "等于":
			compType="3";
			break;
		}
		// Rejects an empty threshold with a toast naming the current type.
		if(value != null && value.length()<1){
			Toast.makeText(this, "请输入"+tvType.getText().toString()+"值", Toast.LENGTH_SHORT).show();
			return;
		}
		List<ChannelData> datalist =  (List<ChannelData>) datas.get("线路");
		if(datalist != null && datalist.size()>0){
			for (ChannelData channelData : datalist) {
				// Ignores ids that are null, empty or the literal text "null"; valid ids are
				// joined with commas, e.g. a1 and a2 give "a1,a2".
				if(channelData.getInfoId() != null && channelData.getInfoId().length()>0&&!channelData.getInfoId().equals("null")){
					if(addr.length()==0){
						addr = channelData.getInfoId();
						lineName = channelData.getName();
					}else{
						addr += ","+channelData.getInfoId();
						lineName += ","+channelData.getName();
					}
				}
			}
			// Edit mode updates the stored object in place and sets it back at the same index; add
			// mode creates a condition with logic type "AND" and appends it.
			if(update>-1){
				ConditionData conData = StaticDatas.conditionData.get(update);
				conData.setElecType(elecType);
				conData.setCompType(compType);
				conData.setMac(mac);
				conData.setAddrs(addr);
				conData.setCompValue(etValue.getText().toString());
				L.i("Limit====修改======");
				StaticDatas.conditionData.set(update, conData);
			}else{
				ConditionData conData = new ConditionData();
				conData.setLogicType("AND");
				conData.setElecType(elecType);
				conData.setCompType(compType);
				conData.setMac(mac);
				conData.setAddrs(addr);
				conData.setCompValue(etValue.getText().toString());
				StaticDatas.conditionData.add(conData);
				L.i("Limit====添加======");
			}
			finish();
		}else{
			Toast.makeText(this, "请选择智能终端!", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * 类型或状态选择
	 * @param code 1 为类型, 其他为状态
	 */
	private void dialog1(final int code){
		dialog = new Dialog(this, R.style.BottomDialog);
		View mContentView = LayoutInflater.from(this).inflate(
				R.layout.custom_dialog1, null);
		TextView tvSelect = (TextView) mContentView.findViewById(R.id.tv_select);
		TextView tvChoice1 = (TextView) mContentView.findViewById(R.id.tv_choice1);
		TextView tvChoice2 = (TextView) mContentView.findViewById(R.id.tv_choice2);
		TextView tvChoice3 = (TextView) mContentView.findViewById(R.id.tv_choice3);
		TextView tvChoice4 = (TextView) mContentView.findViewById(R.id.tv_choice4);
		View line4 = mContentView.findViewById(R.id.line4);
		if(code==1){
			tvSelect.setText("请选择类型");
			tvChoice1.setText("功率");
			tvChoice2.setText("电流");
			tvChoice3.setText("漏电流");
			tvChoice4.setText("温度");
			tvChoice3.setVisibility(View.VISIBLE);
			line4.setVisibility(View.VISIBLE);
		}else{
			tvSelect.setText("请选择状态");
			tvChoice1.setText("大于");
			tvChoice2.setText("等于");
			tvChoice4.setText("小于");
			tvChoice3.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
		}
		
		// 选择类型

		mContentView.findViewById(R.id.tv_choice1).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// code is captured from dialog1, so each listener knows which picker
						// opened it; a type choice also updates the unit and input hint.
						if(code==1){
							tvType.setText("功率");
							tvUnit.setText("W");
							etValue.setHint("请输入功率");
						}else{
							tvState.setText("大于");
						}
						dialog.dismiss();
					}
				});

		mContentView.findViewById(R.id.tv_choice2).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(code==1){
							tvType.setText("电流");
							tvUnit.setText("A");
							etValue.setHint("请输入电流");
						}else{
							tvState.setText("等于");
						}
						dialog.dismiss();
					}
				});
		mContentView.findViewById(R.id.tv_choice3).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// choice3 only acts in type mode because it is hidden in state mode.
						if(code==1){
							tvType.setText("漏电流");
							tvUnit.setText("mA");
							etValue.setHint("请输入漏电流");
						}
						dialog.dismiss();
					}
				});
		mContentView.findViewById(R.id.tv_choice4).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(code==1){
							tvType.setText("温度");
							tvUnit.setText("℃");
							etValue.setHint("请输入温度");
						}else{
							tvState.setText("小于");
						}
						dialog.dismiss();
					}
				});
		// 取消

		mContentView.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.setContentView(mContentView);
		// Must follow setContentView: the view was inflated with a null root and only gets layout
		// params once attached. Bottom margin is 8dp and width is screen width minus 16dp, e.g.
		// 1080px at density 3 gives 1032px.
		ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) mContentView
				.getLayoutParams();
		mLayoutParams.bottomMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics());
		mLayoutParams.width = getResources().getDisplayMetrics().widthPixels
				- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						16, getResources().getDisplayMetrics());

		mContentView.setLayoutParams(mLayoutParams);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
	}
	/**
	 * Message codes: 1 waits 5000 ms then sends 3, 9 sends 3 at once, 2 and 10 close the dialog
	 * and show message plus failure, 3 closes it, shows message plus success and finishes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handler.sendEmptyMessageDelayed(3, 5000);
				break;
			case 2:
				if(dialog!=null){
					dialog.dismiss();
				}
				Toast.makeText(IntelligentLimit1Activity.this, message+"失败", Toast.LENGTH_SHORT).show();
				break;
			case 10:
				if(dialog!=null){
					dialog.dismiss();
				}
				Toast.makeText(IntelligentLimit1Activity.this, message+"失败", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				handler.sendEmptyMessage(3);
				break;
			case 3:
				if(dialog!=null){
					dialog.dismiss();
				}
				Toast.makeText(IntelligentLimit1Activity.this, message+"成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	private class MyBroadcastReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			// Acts only once realtime data holds entries: hides the loading view, then creates the
			// adapter the first time or refreshes it afterwards.
			if (intent.getAction().equals("cn.update.realtime") && StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size()>0)
			{
				if(loadingBgView.isShown()){
					loadingBgView.setVisibility(View.GONE);
				}
				if(adapter == null){
					adapter = new IntelligentLimit1Adapter(IntelligentLimit1Activity.this);
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				
			}
		}
	}
}
