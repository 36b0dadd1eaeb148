/*
 * Draws a line chart with 24 x positions: a light grey grid, then red segments between consecutive
 * data values. Each value is mapped linearly between the first and last Y labels. onSizeChanged
 * fits the grid to the view's size. setInfo supplies the labels, the data strings and the number
 * of minor grid lines per Y interval, then redraws. A segment is drawn only when both of its end
 * values parse, and it is drawn thicker when both ends are below 0.15.
 */
package com.brirodex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Voltage1ChartView extends View
{
    /**
     * Number of Y intervals; it is read only in onSizeChanged.
     */
    public int number = 6;

    private int XPoint = 57;
    private int YPoint = 310;
    private int XScale = 60;
    private int YScale = 30;
    private int XLength = 300;
    private int YLength = 330;

    private String[] YLabel, Data;

    /**
     * Number of grid lines drawn inside each Y interval. The last of them falls on the next
     * interval boundary.
     */
    private int column = 4;

    public Voltage1ChartView(Context context)
    {
        super(context);
    }

    public Voltage1ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Voltage1ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInfo(String[] YLabel, String[] data, int column)
    {
        this.YLabel = YLabel;
        this.Data = data;
        this.column = column;
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        YLength = h - 35;
        YPoint = YLength + 10;

        // Reserves 57 px on the left and 30 px on the right, then splits the width into 23 steps
        // for points 0 to 23. For example, w = 600 gives XLength 513, XScale 22, and a final
        // XLength of 506.
        XLength = w - XPoint - 30;
        XScale = XLength / 23;
        YScale = YLength / number;

        XLength = XScale * 23;
        YLength = YScale * number;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // 设置画笔属性
        Paint pBgX = new Paint();
        pBgX.setStyle(Paint.Style.STROKE);
        pBgX.setAntiAlias(true);
        pBgX.setStrokeWidth(1);
        pBgX.setColor(Color.LTGRAY);
        for (int i = 0; YScale * i <= YLength; i++)
        {
            // Skips the top interval, so no lines are drawn above the axis. With YScale 55 and
            // column 4, interval 0 gets lines at YPoint minus 13, 27, 41 and 55, because of
            // integer division.
            if (YScale * i < YLength)
                for (int m = 1; m < column + 1; m++)
                {
                    float valueY = YPoint - YScale * i - YScale * m / column;
                    canvas.drawLine(XPoint, valueY, XPoint + XLength, valueY, pBgX);
                }
        }

        Paint pXY = new Paint();
        pXY.setStyle(Paint.Style.STROKE);
        pXY.setAntiAlias(true);
        pXY.setStrokeWidth(1.5f);
        pXY.setColor(Color.RED);

        Paint pXY1 = new Paint();
        pXY1.setStyle(Paint.Style.STROKE);
        pXY1.setAntiAlias(true);
        pXY1.setStrokeWidth(2.5f);
        pXY1.setColor(Color.RED);

        for (int i = 0; XScale * i <= XLength; i++)
        {
            if (i > 0)
            {
                // No line is drawn at i = 0, which is the left edge.
                canvas.drawLine(XPoint + XScale * i, YPoint, XPoint + XScale * i, YPoint - YLength, pBgX);
            }

            if (i > 0)
                try
                {
                    // Data shorter than i + 1 entries, or null Data, throws here and the throw is
                    // swallowed, so that segment is skipped.
                    if ((YCoord(Data[i - 1]) != -999) && (YCoord(Data[i]) != -999))
                    {
                        Paint pXY2 = pXY;
                        // Both ends below 0.15 switch the segment to the 2.5 px paint.
                        if (Float.parseFloat(Data[i - 1]) < 0.15 && Float.parseFloat(Data[i]) < 0.15)
                            pXY2 = pXY1;

                        // Runs from point i-1 to point i, one XScale apart horizontally.
                        canvas.drawLine(XPoint + (i - 1) * XScale, YCoord(Data[i - 1]),
                                XPoint + XScale * i, YCoord(Data[i]), pXY2);
                    }
                }catch (Exception e)
                {
                }
        }
    }

    /**
     * Maps a value linearly from the first to the last label onto the axis. For example, labels 0
     * to 300, YPoint 340, YLength 330 and a value of 150 give 175. The result is -999 for a value
     * or labels that do not parse.
     */
    private float YCoord(String rValue)
    {
        float returnValue = -999;

        float y = -999;
        try
        {
            y = Float.parseFloat(rValue);
        }catch (Exception ex)
        {
            return -999;
        }

        try
        {
            float min = Float.parseFloat(YLabel[0]);
            float max = Float.parseFloat(YLabel[YLabel.length - 1]);
            // Values outside the label range are not clamped, so they map above the top of the
            // axis or below the baseline.
            returnValue = YPoint - (y - min) * YLength / (max - min);
        }catch (Exception ex)
        {
            return -999;
        }

        return returnValue;
    }
}
