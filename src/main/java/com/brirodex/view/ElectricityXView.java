/*
 * Draws the X axis strip below the electricity chart: a white band, a baseline, tick marks and a
 * text label at each column. setInfo stores the labels and redraws. onSizeChanged uses the same
 * width formula as ElectricityChartView, so the ticks line up with the chart's columns.
 */
package com.brirodex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class ElectricityXView extends View {
	
	private int XPoint = 60;
	private int YPoint = 0;
	private int XScale = 60;
	private int XLength = 300;
	private String[] XLabel;
	
	public ElectricityXView(Context context) {
		super(context);
	}
	
	public ElectricityXView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ElectricityXView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setInfo(String[] XLabel) {
		this.XLabel = XLabel;
		invalidate();
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        YPoint = 8;
        XLength = w - XPoint - 30;
        // Example: a width of 400 gives XLength 310, XScale 13 and a trimmed XLength of 299.
        XScale = XLength / 23;
        XLength = 23 * XScale;
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTextSize(17);
		Paint paint2 = new Paint();
		paint2.setAntiAlias(true); 
		paint2.setColor(Color.WHITE);
		paint2.setStyle(Paint.Style.FILL);
		// The white band lies behind the labels.
		canvas.drawRect(XPoint - 13, 9, XPoint + XLength, 30, paint2);
		for (int i = 0; i * XScale <= XLength; i++) {
			int j = 0;
			if (i > 0) {
				// Ticks rise 8 px from the baseline at y 8 to the top edge.
				canvas.drawLine(XPoint + i * XScale, YPoint, XPoint + i * XScale, YPoint - 8, paint);
			}
			try {
				j = XLabel[i].length();
				// Labels longer than four characters shift 22 px left, others 17 px, to sit
				// roughly centred under their tick; a null array or a missing label throws and is
				// skipped.
				if (j > 4) 
					j = 22;
				else 
					j = 17;
				canvas.drawText(XLabel[i], XPoint + i * XScale - j, YPoint + 25, paint);
			} 
			catch (Exception e) {}
		}
		canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, paint);
	}
}
