/*
 * Draws the vertical scale for a chart: a white strip left of the axis, evenly spaced tick marks
 * with text labels, and the axis line itself. onSizeChanged turns the view height into a baseline
 * and a per-step spacing. setInfo supplies the label strings and requests a redraw. onDraw reads
 * the values that those two methods leave in the fields.
 */
package com.brirodex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PowerYView extends View
{
    /**
     * Number of equal intervals on the axis, which gives number + 1 label positions. It is read
     * only in onSizeChanged, so a new value takes effect at the next size change.
     */
    public int number = 6;

    private int XPoint = 57;
    private int YPoint = 310;
    private int YScale = 30;
    private int YLength = 330;

    private String[] YLabel;

    public PowerYView(Context context)
    {
        super(context);
    }

    public PowerYView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerYView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInfo(String[] arr)
    {
        this.YLabel = arr;
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Leaves 35 px below the axis and puts the baseline 10 px above that. YLength is then
        // rounded down to a whole number of steps, so the top tick lands exactly on YPoint -
        // YLength. For example, h = 370 gives YLength 335, YScale 335 / 6 = 55, and a final
        // YLength of 330.
        YLength = h - 35;
        YPoint = YLength + 10;

        YScale = YLength / number;
        YLength = YScale * number;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // 设置画笔属性
        Paint pLabel = new Paint();
        pLabel.setStyle(Paint.Style.STROKE);
        pLabel.setAntiAlias(true);
        pLabel.setColor(Color.BLACK);
        pLabel.setTextSize(18);

        // 设置Y轴值
        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.WHITE);
        bgPaint.setStyle(Paint.Style.FILL);
        // Fills the area left of the axis with white, which covers anything drawn underneath it.
        canvas.drawRect(0, 0, XPoint - 1, YPoint + 10, bgPaint);
        for (int i = 0; YScale * i <= YLength; i++)
        {
            // Index 0 is the baseline, so it gets a label but no tick.
            if (i > 0)
                canvas.drawLine(XPoint, YPoint - YScale * i, XPoint + 12, YPoint - YScale * i, pLabel);

            try
            {
                // A missing or short YLabel array throws here and the throw is swallowed, so
                // positions without a label are left blank. The +6 drops the text so it sits
                // around the tick, and each label gets the 度 suffix.
                canvas.drawText(YLabel[i] + "度", 0, YPoint - YScale * i + 6, pLabel);
            }catch (Exception ex)
            {
            }
        }

        canvas.drawLine(XPoint, YPoint - YLength, XPoint, YPoint, pLabel);
    }
}
