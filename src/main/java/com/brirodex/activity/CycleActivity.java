/*
 * Lets the user pick the weekdays a cycle repeats on and passes the choice back to the calling
 * screen. onCreate loads the "cycles" extra, either "每天" or a comma-separated list of weekday
 * labels, into checkDatas and curSelectDatas. Each row click flips one day in both maps, refreshes
 * the list and sets a result with code 600 holding the rebuilt selection.
 */
package com.brirodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brirodex.adapter.CycleAdapter;
import com.brirodex.application.SysApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CycleActivity extends BaseActivity{
	
	private ListView listView;
	private CycleAdapter adapter;
	
	private String cycles="";
	
	/**
	 * Holds 1 for a selected weekday label and 0 otherwise; onCreate gives every label in datas an
	 * entry.
	 */
	public HashMap<String, Integer> checkDatas=new HashMap<String, Integer>();
	public String datas[]={"周日","周一","周二","周三","周四","周五","周六"};
	/**
	 * Selected days keyed by their index in datas, so sorting the keys gives Sunday-to-Saturday
	 * order.
	 */
	private HashMap<Integer, String> curSelectDatas=new HashMap<Integer, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cycleview);
		
		cycles=getIntent().getStringExtra("cycles");
		
		// "每天" starts all seven days selected; any other value starts them cleared.
		int daily=0;
		if(cycles!=null&&cycles.equals("每天")){
			daily=1;
		}
		for (int i = 0; i < datas.length; i++) {
			String str=datas[i];
			checkDatas.put(str, daily);
			if(daily==1){
				curSelectDatas.put(i, str);
			}
		}
		// For example "周一,周三" sets those flags to 1 and adds keys 1 and 3; empty pieces are
		// skipped.
		if(cycles!=null&&cycles.length()>0&&!cycles.equals("每天")){
			String ct[]=cycles.split(",");
			for (String s : ct) {
				if(s!=null&&s.length()>0){
					checkDatas.put(s, 1);
					curSelectDatas.put(getCyclePosition(s), s);
				}
			}
		}
		
		listView=(ListView)findViewById(R.id.cycleview_list);
		adapter=new CycleAdapter(this);
		listView.setAdapter(adapter);
		
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		checkDatas.clear();
		curSelectDatas.clear();
		
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View view){
		finish();
	}
	
	public void itemClickAction(View view){
		// The row's tag must hold its Integer index into datas.
		int position=(Integer)view.getTag();
 		if(position<datas.length){
			String str=datas[position];
			boolean checked=checkDatas.get(str)==1;
			if(checked){
				checkDatas.put(str, 0);
				curSelectDatas.remove(position);
			}else{
				checkDatas.put(str, 1);
				curSelectDatas.put(position, str);
			}
			adapter.notifyDataSetChanged();
			
			String cy="";
			// For example keys {3,1} give "周一,周三"; all seven collapse to "每天", and none gives "".
			if(curSelectDatas.size()<7){
				Set<Integer> keys=curSelectDatas.keySet();
				List<Integer> keylist=new ArrayList<Integer>(keys);
				Collections.sort(keylist);
				for (Integer key : keylist) {
					String st=curSelectDatas.get(key);
					if(cy.length()==0){
						cy=st;
					}else{
						cy+=","+st;
					}
				}
			}else{
				cy="每天";
			}
			Intent intent=new Intent();
			intent.putExtra("cycles", cy);
			// The result is replaced on every click, so the caller gets the state after the last
			// toggle.
			setResult(600, intent);
		}
	}
	
	/**
	 * Labels outside the seven fall through to 0, the Sunday slot.
	 */
	private int getCyclePosition(String cycle){
		int position=0;
		if(cycle.equals("周日")){
			position=0;
		}else if(cycle.equals("周一")){
			position=1;
		}else if(cycle.equals("周二")){
			position=2;
		}else if(cycle.equals("周三")){
			position=3;
		}else if(cycle.equals("周四")){
			position=4;
		}else if(cycle.equals("周五")){
			position=5;
		}else if(cycle.equals("周六")){
			position=6;
		}
		
		return position;
	}

}
