/*
 * Shows one saved combined scene: its conditions, tasks, time range and repeat days, fetched from
 * the server by the id passed in the update extra. initdata requests the detail unless the id is
 * -1. The handler unpacks the reply into csdd, the two lists and csd, then fills the text views
 * with the same labels the add screen uses. editAction hands csdd to IntelligentAddActivity in
 * edit mode and sets isResume, so the next onResume fetches again to show the saved changes. Pull
 * to refresh also fetches again.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.adapter.IntelligentData1Adapter;
import com.brirodex.adapter.IntelligentData2Adapter;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ActionData;
import com.brirodex.model.CombineScenData;
import com.brirodex.model.CombineScenDetailData;
import com.brirodex.model.ConditionData;
import com.brirodex.toole.L;

import java.util.ArrayList;
import java.util.List;

public class IntelligentDataActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	
	private IntelligentData1Adapter adapter1;
	private IntelligentData2Adapter adapter2;
	private LinearLayout loadingbg;
	private ListView lvCondition,lvTask;
	private TextView  tvTime,tvDay,tvLogicType,tvName;
	private Dialog dialog;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	private CombineScenDetailData csdd = new CombineScenDetailData();
	private CombineScenData csd = new CombineScenData();
	/**
	 * Each reply replaces these with the scene's own lists rather than adding to them.
	 */
	public List<ConditionData> cDataList = new ArrayList<ConditionData>();
	public List<ActionData> aDataList = new ArrayList<ActionData>();
	
	/**
	 * Holds the scene id, which is also sent as the id in the detail request.
	 */
	private String update = "-1";//"-1"时不请求详情
	private String id = "";
	/**
	 * Only editAction sets this, so one extra fetch happens on return from editing rather than on
	 * every resume.
	 */
	private boolean isResume = false;
	
	private String mac = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligentdata);
		// A missing extras bundle throws here; the exception is caught and treated as -1, so no
		// request is made and the views stay empty.
		try {
			update = getIntent().getExtras().getString("update", "-1");
		} catch (Exception e) {
			e.printStackTrace();
			update = "-1";
		}
		
		if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null){
			mac = StaticDatas.deviceData.getLoginId();
		}
		
		L.i("update===>" + update);
		
		initview();
		initdata();
	}
	private void initview(){
		loadingbg = (LinearLayout) findViewById(R.id.loadingbg);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(this);
		tvName = (TextView) findViewById(R.id.tv_name);
		lvCondition = (ListView) findViewById(R.id.lv_condition);
		lvTask = (ListView) findViewById(R.id.lv_task);
		adapter1 = new IntelligentData1Adapter(this);
		adapter2 = new IntelligentData2Adapter(this);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvDay = (TextView) findViewById(R.id.tv_day);
		tvLogicType = (TextView) findViewById(R.id.tv_logicType);
		lvCondition.setAdapter(adapter1);
		lvTask.setAdapter(adapter2);
		
		if(adapter1!=null){
			adapter1.notifyDataSetChanged();
		}
		if(adapter2!=null){
			adapter2.notifyDataSetChanged();
		}
	}
	
	/**
	 * The reply arrives at the handler as message 1 with the detail, or as message 2 on failure.
	 */
	private void getData(){
		IntefaceManager.sendCombineSceneDetail(mac, update, handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isResume){
			getData();
			isResume = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initdata(){
		if(!update.equals("-1")){
			getData();
		}
	}
	
	public void editAction(View v){
		// Edit does nothing until a detail reply has set a scene with an id.
		if(csdd!=null&&csd!=null&&csd.getId()!=null){
			Intent i = new Intent(this, IntelligentAddActivity.class);
			i.putExtra("AddUpdate", "update");
			i.putExtra("CombineScenDetailData", csdd);
			startActivity(i);
			isResume = true;
		}
	}
	
	public void controlAction(View v){
	}
	
	public void backAction(View v){
		finish();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://返回数据
				// The reply carries the scene under the key Data. A null reply leaves the previous
				// lists and scene in place.
				csdd = (CombineScenDetailData) msg.getData().getSerializable("Data");
				if(csdd!=null){
					cDataList = csdd.getConditions();
					aDataList = csdd.getActions();
					csd = csdd.getScenData();
				}
				// Any failure while formatting, such as an empty condition list, is caught, so the
				// lists still redraw and the loading view is still hidden.
				try {
					if(!update.equals("-1")){
						// The logic type is read from the first condition only: 1 shows all, and
						// any other value shows any.
						if(cDataList.get(0).getLogicType().equals("1")){
							tvLogicType.setText("如果满足全部条件");
						}else{
							tvLogicType.setText("如果满足任意条件");
						}
						
						tvName.setText(csd.getName());
						String timeName = "";
						if(csd.getTimeRanges().equals("00:00~23:59")){
							timeName = "全天";
						}else if(csd.getTimeRanges().equals("06:00~18:00")){
							timeName = "白天"+"(06:00 至 18:00)";
						}else if(csd.getTimeRanges().equals("18:00~06:00")){
							timeName = "夜间"+"(18:00 至 06:00)";
						}else{
							timeName = csd.getTimeRanges().replace("~", " 至 ");
						}
						tvTime.setText(timeName);
						// Uses the same day formatting as the add screen: 一,三,五 shows as 周一,周三,周五,
						// and seven days show as 每天.
						String wend = csd.getWeekday().replace(",", "");
						String repeat = "";
						if(wend!=null){
							if(wend.length()<7){
								for(int i = 0;i<wend.length();i++){
									char wts = wend.charAt(i);
									if(repeat.length()==0){
										repeat = "周"+wts;
									}else{
										repeat = repeat+","+"周"+wts;
									}
								}
							}else{
								repeat = "每天";
							}
						}
						
			
						tvDay.setText(repeat);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(adapter1!=null){
					adapter1.notifyDataSetChanged();
				}
				if(adapter2!=null){
					adapter2.notifyDataSetChanged();
				}
				loadingbg.setVisibility(View.GONE);
				swipeRefreshLayout.setRefreshing(false);
				break;
			// On failure, the loading view and spinner are hidden and any earlier data stays on
			// screen.
			case 2://请求不到数据
				loadingbg.setVisibility(View.GONE);
				swipeRefreshLayout.setRefreshing(false);
				Toast.makeText(IntelligentDataActivity.this, "数据获取失败,请检查网络!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
    @Override
    public void onRefresh() {
        getData();

    }
}
