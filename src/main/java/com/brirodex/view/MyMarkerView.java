/*
 * A chart marker showing the highlighted entry's value, prefixed by any String stored as the
 * entry's data. Candle entries show their high, other entries their y value, formatted with no
 * decimals or printed as the raw float depending on isDigitCount. getOffset centres the marker
 * above the touched point.
 */
package com.brirodex.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.brirodex.activity.R;

/**
 * Custom implementation of the MarkerView.
 * 
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;
    /**
     * True by default; only the three-argument constructor can switch to raw float output.
     */
    private boolean isDigitCount = true;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = (TextView) findViewById(R.id.tvContent);
    }
    
    public MyMarkerView(Context context, int layoutResource, boolean _isDigitCount) {
        super(context, layoutResource);
        isDigitCount = _isDigitCount;
        tvContent = (TextView) findViewById(R.id.tvContent);
    }
    
    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
    	String content = "";
        if (e.getData() != null){
            // Entry data is cast to String, so any other data type throws ClassCastException; a
            // non-empty label gets a full-width colon, e.g. "A" and 12 give "A：12", or "A：12.0"
            // unformatted.
            content = (String)e.getData();
            if(content.length()>0){
            	content += "：";
            }
        }
    	if(e instanceof CandleEntry){
    		CandleEntry ce = (CandleEntry) e;
    		if(isDigitCount){
        		tvContent.setText(content+Utils.formatNumber(ce.getHigh(), 0, true));
            }else{
            	tvContent.setText(content+ce.getHigh());
            }
    	}else{
    		if(isDigitCount){
        		tvContent.setText(content+Utils.formatNumber(e.getY(), 0, true));
            }else{
            	tvContent.setText(content+e.getY());
            }
    	}
        
        
        // Called after the text is set so the base class measures and lays out the updated
        // content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width and up by its full height; a 200x80 marker is
        // drawn at (-100, -80) from the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
