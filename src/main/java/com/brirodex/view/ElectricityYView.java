/*
 * Draws a left-hand vertical axis with tick marks and labels ending in "KW", and no data. setInfo
 * supplies the labels and repaints. onSizeChanged derives the axis geometry from the view height,
 * and onDraw places labels on evenly spaced levels from the bottom up.
 */
package com.brirodex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用电情况 Y坐标
 * 只画出坐标轴
 */
public class ElectricityYView extends View {
    private String[] YLabel;
    public int number = 8; // Y坐标间隔数量
    private int XPoint = 60, YPoint = 310, YScale = 30, YLength = 330;

    public ElectricityYView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ElectricityYView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElectricityYView(Context context) {
        super(context);
    }

    // 设置Y轴坐标
    public void setInfo(String[] ys) {
        YLabel = ys;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int w1, int h1) {
        super.onSizeChanged(w, h, w1, h1);
        // For h = 355 this gives YLength = 320, YPoint = 330 (25 px below the axis foot, 10 px
        // above the top) and YScale = 320 / 8 = 40.
        YLength = h - 35;
        YPoint = YLength + 10;
        YScale = YLength / number;
        // Rounds the length down to whole steps so the top level falls exactly on the axis end.
        YLength = YScale * number;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);// 不显示锯齿
        paint.setColor(Color.BLACK);// 设置颜色
        paint.setTextSize(17f);// 设置字号大小

        Paint repaint = new Paint();
        repaint.setAntiAlias(true);
        repaint.setColor(Color.WHITE);
        repaint.setStyle(Paint.Style.FILL);
        // Paints the label strip left of the axis white before any text is drawn over it.
        canvas.drawRect(0, 0, XPoint - 1, YPoint + 10, repaint);

        // Draw the number on Y axis
        for (int i = 0; YScale * i <= YLength; i++) {
            // Level i sits at YPoint - YScale * i for i from 0 to number; level 0 is the axis foot
            // and gets no tick.
            if (i > 0) {
                // draw tick mark
                canvas.drawLine(XPoint, YPoint - YScale * i, XPoint + 12,
                        YPoint - YScale * i, paint);
            }

            String value = "";
            // A null or short label array throws here and leaves that level without text; the +6
            // lowers the baseline so the text centres on the level.
            try {
                value = YLabel[i] + "KW";
                canvas.drawText(value, 0, YPoint - YScale * i + 6, paint);
            } catch (Exception e) {
            }
        }
        // Draw the Y axis
        canvas.drawLine(XPoint, YPoint - YLength, XPoint, YPoint, paint);
    }

}
