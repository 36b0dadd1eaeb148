/*
 * Builds or edits a combined scene rule, which is a set of conditions, a set of tasks, a time
 * range and repeat days, and then posts it to the server. The condition and task lists live in
 * StaticDatas.conditionData and StaticDatas.actionData. IntelligentLimit1Activity and
 * IntelligentLimit2Activity also open on these lists, so this screen redraws its adapters on
 * resume and clears both lists on destroy. Time and days come back from IntelligentTimeActivity
 * under request and result code 600. saveAction checks the inputs, stamps logic type and mac on
 * every entry, serializes both lists with Gson and passes them to IntefaceManager.sendCombineSave;
 * the handler closes the screen on message 1.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.brirodex.adapter.IntelligentAdd1Adapter;
import com.brirodex.adapter.IntelligentAdd2Adapter;
import com.brirodex.adapter.OnDeleteListener;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ActionData;
import com.brirodex.model.CombineScenData;
import com.brirodex.model.CombineScenDetailData;
import com.brirodex.model.ConditionData;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

public class IntelligentAddActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	
	private IntelligentAdd1Adapter add1Adapter;
	private IntelligentAdd2Adapter add2Adapter;
	private ListView lvCondition,lvTask;
	private TextView tvCondition,tvDay,tvTime;
	private EditText edName;
	private TextView addTitle;
	private Dialog dialog;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	private List<String>deleteList = new ArrayList<String>();
	/**
	 * In update mode this is filled from csd.getId(), and it is sent unchanged as the id parameter
	 * on save.
	 */
	private String id = "";//id=""新增，否则为更新
	/**
	 * When editing, this is read from the first condition, and saveAction writes it onto every
	 * condition as its logic type.
	 */
	private String isLogicType = "1";//控制 and or,默认为and，任意为or
	private CombineScenDetailData csdd = new CombineScenDetailData();
	private CombineScenData csd = new CombineScenData();
	/**
	 * Display form of the repeat days, such as 每天 or 周一,周三. saveAction strips 周 from it to build
	 * the weekday parameter.
	 */
	private String repeat = "";
	/**
	 * Raw range such as 00:00~23:59, sent as timeRanges. timeName is the label for it shown in
	 * tvTime.
	 */
	private String time = "";
	private String timeName = "";
	/**
	 * Read from the AddUpdate extra and compared with equals directly, so callers must pass it.
	 * Only the value update switches to edit mode; any other value creates a new scene.
	 */
	private String isAddUpdate = "";//判断是否是更新
	/**
	 * Login id of StaticDatas.deviceData, or empty if there is none. It is stamped on every
	 * condition and action and sent as both mac and extValue.
	 */
	private String mac = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligentadd);
		isAddUpdate = getIntent().getStringExtra("AddUpdate");
		// In edit mode the caller also passes the whole scene as a serializable extra, and
		// initview unpacks it.
		if(isAddUpdate.equals("update")){
			csdd = (CombineScenDetailData) this.getIntent().getSerializableExtra("CombineScenDetailData");
		}
		
		if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null){
				mac = StaticDatas.deviceData.getLoginId();
		}

		initview();
	}
	
	private void initview(){
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(this);
		edName = (EditText) findViewById(R.id.ed_name);
		addTitle = (TextView)findViewById(R.id.add_title);
		lvCondition = (ListView) findViewById(R.id.lv_condition);
		lvTask = (ListView) findViewById(R.id.lv_task);
		add1Adapter = new IntelligentAdd1Adapter(this);
		lvCondition.setAdapter(add1Adapter);
		lvCondition.setOnItemClickListener(onItemClick1);
		add2Adapter = new IntelligentAdd2Adapter(this);
		lvTask.setAdapter(add2Adapter);
		lvTask.setOnItemClickListener(onItemClick2);
		tvCondition = (TextView) findViewById(R.id.tv_condition);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvDay = (TextView) findViewById(R.id.tv_day);
		
		if(isAddUpdate.equals("update")){
			addTitle.setText("编辑");
			// The shared lists now point at the scene's own lists, so the Limit activities and the
			// delete listeners work on them in place.
			StaticDatas.conditionData = csdd.getConditions();
			StaticDatas.actionData = csdd.getActions();
				csd = csdd.getScenData();
				id = csd.getId();
				// The logic type comes from the first condition, so a scene opened for editing
				// needs at least one condition.
				isLogicType = StaticDatas.conditionData.get(0).getLogicType();
				if(isLogicType.equals("1")){
					tvCondition.setText("如果满足全部条件");
				}else{
					tvCondition.setText("如果满足任意条件");
				}
				edName.setText(csd.getName());
				// Three fixed ranges get named labels. Any other range is shown with ~ turned into
				// 至, so 08:00~09:30 shows as 08:00 至 09:30.
				if(csd.getTimeRanges().equals("00:00~23:59")){
					timeName = "全天";
				}else if(csd.getTimeRanges().equals("06:00~18:00")){
					timeName = "白天"+"(06:00 至 18:00)";
				}else if(csd.getTimeRanges().equals("18:00~06:00")){
					timeName = "夜间"+"(18:00 至 06:00)";
				}else{
					timeName = csd.getTimeRanges().replace("~", " 至 ");
				}
				time = csd.getTimeRanges();
				tvTime.setText(timeName);
				// Weekdays arrive comma separated, one character each. After the commas are
				// removed, fewer than seven characters become a 周-prefixed list, so 一,三,五 gives
				// 周一,周三,周五; seven or more show as 每天.
				String wend = csd.getWeekday().replace(",", "");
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
				
				if(add1Adapter!=null){
					add1Adapter.notifyDataSetChanged();
				}
				if(add2Adapter!=null){
					add2Adapter.notifyDataSetChanged();
				}
		}else{
			// New scenes default to every day and all day, which saveAction turns into all seven
			// weekdays and 00:00~23:59.
			addTitle.setText("创建");
			repeat = "每天";
			time = "00:00~23:59";
			timeName = "全天";
		} 
		// Removes the tapped condition from the shared list by position. An out-of-range position
		// is caught and reported with a toast instead of crashing.
		add1Adapter.setOnDeleteClick(new OnDeleteListener() {
			
			@Override
			public void onDeleteClick(int pos) {
				L.i("position====>"+pos);
				try {
					StaticDatas.conditionData.remove(pos);
					if(add1Adapter!=null){
						add1Adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(IntelligentAddActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// Same as the condition delete, but applied to the task list.
		add2Adapter.setOnDeleteClick(new OnDeleteListener() {
			
			@Override
			public void onDeleteClick(int pos) {
				L.i("position====>"+pos);
				try {
					StaticDatas.actionData.remove(pos);
					if(add2Adapter!=null){
						add2Adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(IntelligentAddActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(add1Adapter!=null){
			add1Adapter.notifyDataSetChanged();
		}
		if(add2Adapter!=null){
			add2Adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		StaticDatas.conditionData.clear();
		StaticDatas.actionData.clear();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results started by timeAction are accepted, and the time screen must return all
		// three extras.
		if(requestCode==600&&resultCode==600){
			repeat = data.getStringExtra("repeat");
			timeName = data.getStringExtra("timeName");
			time = data.getStringExtra("time");
			tvTime.setText(timeName);
			tvDay.setText(repeat);
		}
	}
	/**
	 * Opens the condition editor without an update position, unlike onItemClick1.
	 */
	public void addConditionAction(View v){
		startActivity(new Intent(this, IntelligentLimit1Activity.class));
	}
	public void selectionConditionAction(View v){
		dialog();
	}
	/**
	 * Passes the current choice so the time screen can start from it; the result comes back in
	 * onActivityResult.
	 */
	public void timeAction(View v){
		Intent i = new Intent(this,IntelligentTimeActivity.class);
		i.putExtra("repeat", repeat);
		i.putExtra("timeName", timeName);
		i.putExtra("time", time);
		startActivityForResult(i, 600);
	}
	public void addTaskAction(View v){
		startActivity(new Intent(this, IntelligentLimit2Activity.class));
	}
	
	
	/**
	 * Checks run in the order name, conditions, tasks, repeat, time. The first failure shows a
	 * toast and returns without sending.
	 */
	public void saveAction(View v){
		String name = edName.getText().toString();
		
		Gson gson = new Gson();
		if(name!=null&&name.length()>0){
			if(StaticDatas.conditionData!=null&&StaticDatas.conditionData.size()>0){
				
			}else{
				Toast.makeText(this, "请设置需要满足的条件!", Toast.LENGTH_SHORT).show();
				return;
			}
			// Every condition gets the chosen logic type (1 for all, 2 for any), calc type 1 and
			// the device mac before serialization.
			if(isLogicType.equals("1")){
				for(int i = 0;i<StaticDatas.conditionData.size();i++){
					ConditionData cd = StaticDatas.conditionData.get(i);
					cd.setLogicType("1");
					cd.setCalcType("1");
					cd.setMac(mac);
					StaticDatas.conditionData.set(i, cd);
				}
			}else{
				for(int i = 0;i<StaticDatas.conditionData.size();i++){
					ConditionData cd = StaticDatas.conditionData.get(i);
					cd.setLogicType("2");
					cd.setCalcType("1");
					cd.setMac(mac);
					StaticDatas.conditionData.set(i, cd);
				}
			}
			String conditions = gson.toJson(StaticDatas.conditionData);
			
			boolean hasActions = true;
			if(StaticDatas.actionData==null||StaticDatas.actionData.size()<=0){
				hasActions = false;
			}
			if(hasActions){
				for(int i = 0;i<StaticDatas.actionData.size();i++){
					ActionData ad = StaticDatas.actionData.get(i);
					ad.setMac(mac);
					StaticDatas.actionData.set(i, ad);
				}
			}else{
				Toast.makeText(this, "请设置需要执行的任务!", Toast.LENGTH_SHORT).show();
				return;
			}
			String actions = gson.toJson(StaticDatas.actionData);
			
			
			if(repeat.length()<=0){
				Toast.makeText(this, "请选择重复日期!", Toast.LENGTH_SHORT).show();
				return;
			}
			String weekday = "";
			// The weekday parameter is the repeat text with 周 removed: 每天 becomes 日,一,二,三,四,五,六,
			// and 周一,周三 becomes 一,三.
			if(repeat.equals("每天")){
				weekday = "周日,周一,周二,周三,周四,周五,周六";
				weekday = weekday.replace("周", "");
			}else{
				L.i("repeat==>"+repeat);
				weekday = repeat.replace("周", "");
			}
			
			L.i("time===>"+time);
			
			// A full range such as 00:00~23:59 has 11 characters, so any value under 10 characters
			// counts as not chosen.
			if(time.length()<10){
				Toast.makeText(this, "请选择时间!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			L.i("weekday22==>"+weekday);
			
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("name", name);
			params.put("staffId", StaticDatas.userId);
			params.put("weekday", weekday);
			params.put("timeRanges", time);
			params.put("actions", actions);
			params.put("extValue", mac);
			params.put("mac", mac);
			params.put("conditions", conditions);
			// Content-Type is added here as an ordinary request parameter alongside the others.
			params.put("Content-Type", "application/json");
			L.i("添加场景智能编排----params===>"+params);
			IntefaceManager.sendCombineSave(this, params, handler);
			// The loading dialog reuses the dialog field that the logic-choice sheet also uses,
			// and the handler dismisses whichever one the field holds.
			dialog = Tooles.createLoadingDialog(this, "保存数据中...");
			dialog.show();
		}else{
			Toast.makeText(this, "请输入名称!", Toast.LENGTH_SHORT).show();
		}
	}
	public void backAction(View v){
		finish();
	}
	
	/**
	 * Message 1 means the save succeeded: dismiss the dialog, show a toast and finish. Messages 2
	 * to 4 only dismiss the loading dialog and leave the form as it was, so the user can try
	 * again.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://保存成功
				if(dialog!=null){
					dialog.dismiss();
				}
				Toast.makeText(IntelligentAddActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				if(dialog!=null){
					dialog.dismiss();
				}
				break;
			case 3:
				if(dialog!=null){
					dialog.dismiss();
				}
				break;
			case 4:
				if(dialog!=null){
					dialog.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Tapping a row reopens the matching editor and passes the row's list position under the
	 * update extra.
	 */
	AdapterView.OnItemClickListener onItemClick1 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			L.i("position===>" + position);
			try {
				Intent i = new Intent(IntelligentAddActivity.this,IntelligentLimit1Activity.class);
				i.putExtra("update", position);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Same as onItemClick1, but for the task list and IntelligentLimit2Activity.
	 */
	AdapterView.OnItemClickListener onItemClick2 = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			L.i("position===>" + position);
			try {
				Intent i = new Intent(IntelligentAddActivity.this,IntelligentLimit2Activity.class);
				i.putExtra("update", position);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Bottom sheet for choosing all or any conditions. Choice 1 sets isLogicType to 1 and choice 2
	 * sets it to 2; the value is applied to the conditions only when saving.
	 */
	private void dialog() {
		dialog = new Dialog(this, R.style.BottomDialog);
		View contentView = LayoutInflater.from(this).inflate(R.layout.custom_dialog2, null);
		contentView.findViewById(R.id.tv_choice1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvCondition.setText("如果满足全部条件");
				isLogicType = "1";
				dialog.dismiss();
			}
		});
		contentView.findViewById(R.id.tv_choice2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvCondition.setText("如果满足任意条件");
				isLogicType = "2";
				dialog.dismiss();
			}
		});
		contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(contentView);
		// The sheet spans the screen width minus 16dp and has an 8dp bottom margin. At density 3
		// on a 1080-pixel screen, that gives a width of 1032 px and a margin of 24 px.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
		layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8, this.getResources().getDisplayMetrics());
		layoutParams.width = this.getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,16, this.getResources().getDisplayMetrics());
		contentView.setLayoutParams(layoutParams);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
	}
    

    @Override
    public void onRefresh() {
    	if(add1Adapter!=null){
			add1Adapter.notifyDataSetChanged();
		}
		if(add2Adapter!=null){
			add2Adapter.notifyDataSetChanged();
		}
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 将下拉进度收起来
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

}
