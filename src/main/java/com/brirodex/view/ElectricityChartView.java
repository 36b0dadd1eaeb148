/*
 * Draws a line chart on a grid of 23 columns and number rows, 8 by default, with light gray grid
 * lines and red segments joining consecutive values from Data. setInfo stores the Y labels and
 * values and redraws. onSizeChanged derives whole-pixel scales from the view size, and onDraw maps
 * each value through YCoord, which places it between the first and last Y labels.
 */
package com.brirodex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class ElectricityChartView extends View {
	
	private int XPoint = 60;
	private int YPoint = 310;
	private int XScale = 60;
	private int YScale = 30;
	private int XLength = 300;
	private int YLength = 330;
	private String[] YLabel;
	private String[] Data;
	public int number = 8;
	
	public ElectricityChartView(Context context) {
		super(context);
	}
	
	public ElectricityChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ElectricityChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setInfo(String[] YLabel, String[] data) {
		this.YLabel = YLabel;
		this.Data = data;
		invalidate();
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example for a 400 x 300 view: YLength 265, YPoint 275, XLength 310, XScale 13, YScale
        // 33, then XLength is trimmed to 299 and YLength to 264 so the grid divides evenly.
        YLength = h - 35;
        YPoint = YLength + 10;
        XLength = w - XPoint - 30;
        XScale = XLength/23;
        YScale = YLength/number;
        XLength = 23*XScale;
        YLength = number*YScale;
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setStyle(Style.STROKE);
		p.setAntiAlias(true);
		p.setStrokeWidth(1f);
		p.setColor(Color.LTGRAY);
		// Each row band gets five lines at fifths of YScale, using integer division; with YScale
		// 33 they sit 6, 13, 19, 26 and 33 px above the band's base.
		for (int i = 0; i * YScale <= YLength; i++) {
			if(i * YScale < YLength) {
				for (int j=1; j<6; j++) {
					float startY = (float)(YPoint - i * YScale - j * YScale / 5);
					float stopY = (float)(YPoint - i * YScale - j * YScale / 5);
					canvas.drawLine(XPoint, startY, XPoint + XLength, stopY, p);
				}
			}
		}
		Paint p2 = new Paint();
		p2.setStyle(Style.STROKE);
		p2.setAntiAlias(true);
		p2.setStrokeWidth(1.5f);	
		p2.setColor(Color.RED);
		Paint p3 = new Paint();
		p3.setStyle(Style.STROKE);
		p3.setAntiAlias(true);
		p3.setStrokeWidth(2.5f);
		p3.setColor(Color.RED);
		int i = 0;
		// Columns run from 0 to 23, 24 positions. Each position after the first draws a vertical
		// grid line and a segment from the previous value.
		for (i = 0; i * XScale <= XLength; i++) {
			if (i > 0) {
				canvas.drawLine(XPoint + i * XScale, YPoint, XPoint + i * XScale, YPoint - YLength, p);
			}
			if (i > 0) {
				try {
					// A segment is skipped when either end is unparseable (the -999 sentinel); a
					// missing Data entry throws and is skipped by the catch.
					if ((YCoord(Data[i-1]) != -999)
							&& (YCoord(Data[i]) != -999)) {				
						float _firstData = Float.parseFloat(Data[i-1]);
						float _secondData = Float.parseFloat(Data[i]);
						Paint p4 = null;
						// Segments with both ends below 5 use the thicker red stroke.
						if ((_firstData < 5) && (_secondData < 5)) {
							p4 = p3;
						} else {
							p4 = p2;
						}
						canvas.drawLine(XPoint + (i - 1) * XScale, YCoord(Data[i-1]), XPoint + i * XScale, YCoord(Data[i]), p4);
					}
				}
				catch (Exception e) {
				}
			}
		}
	}
	
	private float YCoord(String strY){
		float value;
		try {
			value = Float.parseFloat(strY);
		}
		catch (Exception e) {
			return -999;
		}
		try {
			// Linear mapping where the first label falls on YPoint and the last on YPoint -
			// YLength, e.g. labels 0 to 40 with YLength 264 and YPoint 275 put 10 at 275 - 66 =
			// 209.
			return YPoint-(value-Float.parseFloat(YLabel[0]))*YLength/(Float.parseFloat(YLabel[YLabel.length-1])-Float.parseFloat(YLabel[0]));
		}
		catch (Exception e) {
			// without usable labels the raw value is returned
			return value;
		}
	}
	
}
