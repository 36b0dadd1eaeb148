/*
 * A horizontal row of count digit wheels (0–9, cyclic) for entering a number; the constructor
 * right-aligns the digits of maxPower onto the last wheels, and getMaxPower reads them back.
 * Wheels are found again by their ids, 100 plus their index.
 */
package com.brirodex.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.brirodex.adapter.NumericWheelAdapter;

public class MaxPowerView extends LinearLayout {
	
	private int count;
	
	public MaxPowerView(Context context, int count, String maxPower) {
		super(context);
		this.count = count;
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(layoutParams);
		setOrientation(LinearLayout.HORIZONTAL);
		initView(context,count,maxPower);
	}
	
	private void initView(Context context,int count,String maxPower){
		DisplayMetrics dm = new DisplayMetrics();  
		Activity activity = (Activity)context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 滚轮文字大小
		int textSize = dm.heightPixels/100*4;
		int powerPos = 0;
		if(maxPower==null){
			maxPower = "";
		}
		// First wheel to receive a digit; with count 4 and "75", wheels 2 and 3 get 7 and 5 while
		// wheels 0 and 1 stay at 0. A value longer than count gives a negative start, so no wheel
		// is set.
		int setPos = count-maxPower.length();
		for(int i=0;i<count;i++){
			WheelView powerWheel = new WheelView(context);
			powerWheel.setId(i+100);
			powerWheel.TEXT_SIZE = textSize;
			powerWheel.setAdapter(new NumericWheelAdapter(0, 9));
			powerWheel.setCyclic(true);
			powerWheel.setCurrentItem(0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1);
			addView(powerWheel,lp);
			
			if(setPos==i){
				if(powerPos<maxPower.length()){
					// A non-digit character makes Integer.valueOf throw NumberFormatException;
					// digit 0 needs no call because every wheel starts at 0.
					int power = Integer.valueOf(String.valueOf(maxPower.charAt(powerPos)));
					if(power>0&&power<10){
						powerWheel.setCurrentItem(power);
					}
				}
				powerPos++;
				setPos++;	
			}
		}
	}
	
	public String getMaxPower(){
		String power = "";
		for(int i=0;i<count;i++){
			WheelView wheelView = (WheelView)findViewById(i+100);
			int powerInt = wheelView.getCurrentItem();
			// Leading zeros are skipped, so wheels 0,7,5 give "75" and all zeros give an empty
			// string rather than "0".
			if(powerInt>0||power.length()>0){//去掉前面的0
				power  += powerInt;
			}
		}	
		return power;
	}
}
