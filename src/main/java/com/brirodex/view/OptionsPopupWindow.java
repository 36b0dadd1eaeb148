/*
 * A drop-down filter menu whose list is a fixed first entry followed by the non-empty names in
 * StaticDatas.eleApplData. Picking one copies it into the given TextView and refreshes the hosting
 * EleAppStateActivity's adapter. show() toggles the popup below parent and swaps iconView between
 * up and down arrows to match. The options are built once, in the constructor, so later changes to
 * the appliance data are not shown.
 */
package com.brirodex.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirodex.activity.EleAppStateActivity;
import com.brirodex.activity.R;
import com.brirodex.adapter.OptionsAdapter;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.EleApplRecData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPopupWindow {
	
	private PopupWindow muenpopup;
	private Context context;
	private View parent;
	private TextView textView;
	private ImageView iconView;
	/**
	 * Filled once by initDatas and indexed directly by click position.
	 */
	private List<String> datas;
	
	public OptionsPopupWindow(Context context, View parent, TextView textView, ImageView iconView){
		this.context = context;
		this.parent = parent;
		this.textView = textView;
		this.iconView = iconView;
		initMuenPopupMenu();
	}
	
	private void initMuenPopupMenu(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView  = inflater.inflate(R.layout.options, null);
		ListView listView = (ListView)popupView.findViewById(R.id.list);
		listView.setOnItemClickListener(itemClickListener);
		// Must run before the adapter is created, since the adapter receives datas.
		initDatas();
		listView.setAdapter(new OptionsAdapter(context,datas));
		
		DisplayMetrics dm = new DisplayMetrics();  
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Sized against a 720x1280 reference; on 1080x1920 that is 345 by 675 pixels.
		int width = dm.widthPixels * 230/720;
		int height = dm.heightPixels * 450/1280;
		
		muenpopup = new PopupWindow(popupView,width,height, true);
		muenpopup.setOutsideTouchable(true); 
		muenpopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.part_32));
		
		// Resets the arrow on every dismiss, including outside touches as well as dismissals made
		// in code.
		muenpopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iconView.setImageResource(R.drawable.arrow_down_ic);
			}
		});
	}
	
	private void initDatas(){
		datas = new ArrayList<String>();
		datas.add("全部");
		List<EleApplRecData> applDatas = StaticDatas.eleApplData.getDatas();
		for(EleApplRecData applData:applDatas){
			String name = applData.getName();
			// Null or empty names are skipped, so option positions need not match positions in the
			// appliance list.
			if(name!=null&&name.length()>0){
				datas.add(name);
			}
		}
	}
	
	public void show(){
		if(muenpopup!=null){
			if(muenpopup.isShowing()){
				iconView.setImageResource(R.drawable.arrow_down_ic);
				muenpopup.dismiss();
			}else{
				DisplayMetrics dm = new DisplayMetrics();  
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				
				// The x offset is -60 on 720-pixel-wide screens, else -32*720/width; on 1080 that
				// is -23040/1080 = -21 after truncation.
				int x = -60;
				if(dm.widthPixels!=720){
					x = -32 * 720/dm.widthPixels;
				}
				iconView.setImageResource(R.drawable.arrow_up_ic);
				muenpopup.showAsDropDown(parent,x,-2);
			}
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Position 0 is the fixed first entry, the rest are appliance names.
			String data = datas.get(position);
			textView.setText(data);
			iconView.setImageResource(R.drawable.arrow_down_ic);
			muenpopup.dismiss();
			
			// context must be an EleAppStateActivity; the list refreshes only when
			// StaticDatas.alarmData and the activity's adapter are both set.
			EleAppStateActivity applActivity = (EleAppStateActivity)context;
			if(StaticDatas.alarmData!=null&&applActivity.adapter!=null){
				applActivity.adapter.notifyDataSetChanged();
			}
		}
	};
}
