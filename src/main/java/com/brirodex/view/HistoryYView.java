/*
 * Draws the Y labels for a chart in an 80 px white strip, one centred label per level from the
 * bottom up. onSizeChanged derives the same level geometry as HistoryChartView from the height, so
 * with equal height and number the labels line up with that chart's grid lines. setInfo swaps the
 * labels and repaints.
 */
package com.brirodex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * History Y Axis, Just draw Y values
 */
public class HistoryYView extends View {

    private String[] YLabel;
    public int number = 6; // Y coord number

    // default
    private int XPoint = 80, YPoint = 310, YScale = 30, YLength = 330;

    private Paint paint, fillPaint;

    public HistoryYView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public HistoryYView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }


    public HistoryYView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);// 不显示锯齿
        paint.setColor(0xFF3E6CD7);// 设置颜色
        paint.setTextSize(19f);// 设置字号大小
        paint.setTextAlign(Paint.Align.CENTER);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    // 设置Y轴坐标
    public void setInfo(String[] vnum) {
        YLabel = vnum;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int w1, int h1) {
        super.onSizeChanged(w, h, w1, h1);
        YLength = h - 70;
        // For h = 400 this gives YLength 330, YPoint 360 and YScale 55.
        YPoint = YLength + 30;
        // At least 1, so the label loop in onDraw ends on a view too low for whole steps.
        YScale = Math.max(1, YLength / number);
        YLength = YScale * number;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clears the strip white down to 40 px below the lowest level.
        canvas.drawRect(0, 0, XPoint, YPoint + 40, fillPaint);

        // Draw the Y values
        for (int i = 0; YScale * i <= YLength; i++) {

            // Label i goes at YPoint - YScale * i for i from 0 to number, centred on x = 40, with
            // +6 lowering the baseline toward the level; a null or short label array throws and
            // leaves that level blank.
            String value = "";
            try {
                value = YLabel[i];
                canvas.drawText(value, XPoint / 2, YPoint - YScale * i + 6, paint);
            } catch (Exception e) {
            }
        }

    }
}
