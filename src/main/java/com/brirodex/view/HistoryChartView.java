/*
 * Draws a line chart of up to three series of numeric strings over a dashed grid. setInfo supplies
 * the level labels, the grid subdivision, the slot count and the value that tops the fill
 * gradient. onSizeChanged turns the view size into whole-pixel level and slot steps, and onDraw
 * uses those steps together with YCoord, which maps a value onto the range spanned by the first
 * and last label. Callers assign Data1, Data2 and Data3 directly, one entry per slot, and a
 * non-numeric entry leaves a gap; only Data1 gets a gradient fill under its line.
 */
package com.brirodex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 历史记录
 */
public class HistoryChartView extends View {

    // 初始化坐标
    private int XPoint = 0, // X轴起点坐标
            YPoint = 310, // Y轴起点坐标
            XScale = 60, // X刻度大小
            YScale = 30, // Y刻度大小
            XLength = 300, // X轴长度
            YLength = 330, // Y轴长度
            XCount = 24, space = 0, column = 0; // 每格细分的虚线数

    public int min = 0;
    /**
     * Value whose height starts the fill gradient in onDraw.
     */
    private int max;
    /**
     * Count of level steps; onDraw reads labels for levels 0 through number.
     */
    public int number = 6; // Y坐标数量
    private String[] YLabel;

    /**
     * Series values as strings, one per slot; assigning them does not repaint by itself.
     */
    public String[] Data1,
            Data2, Data3;

    public HistoryChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public HistoryChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HistoryChartView(Context context) {
        super(context);
        initPaint();
    }


    private Paint bgPaint1, bgPaint2, bgPaint3, bgPaint4, mPaint, linePaint, circlePaint, paint;
    private Path mPath;

    private void initPaint() {

        int color = Color.rgb(244, 164, 166);
        bgPaint1 = new Paint();
        bgPaint1.setAntiAlias(true);
        bgPaint1.setColor(color);
        bgPaint1.setStyle(Paint.Style.FILL); // 充滿

        color = Color.rgb(239, 194, 140);
        bgPaint2 = new Paint();
        bgPaint2.setAntiAlias(true);
        bgPaint2.setColor(color);
        bgPaint2.setStyle(Paint.Style.FILL); // 充滿

        color = Color.rgb(186, 225, 186);
        bgPaint3 = new Paint();
        bgPaint3.setAntiAlias(true);
        bgPaint3.setColor(color);
        bgPaint3.setStyle(Paint.Style.FILL); // 充滿

        bgPaint4 = new Paint();
        bgPaint4.setAntiAlias(true);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        mPath = new Path();

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);// 不显示锯齿
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);// 不显示锯齿
        linePaint.setStrokeWidth(1.5f);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);// 不显示锯齿
        circlePaint.setStrokeWidth(1);
    }

    // 设置Y轴坐标、细分数、X数量和最大值
    public void setInfo(String[] ys, int number, int count, int msum) {
        YLabel = ys;
        // The second argument sets the dashed sub-lines per level; the level count stays in the
        // number field.
        column = number;
        XCount = count;
        max = msum;
        // A new count or number after layout takes its steps at once.
        if (getWidth() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int w1, int h1) {
        super.onSizeChanged(w, h, w1, h1);

        // For h = 400, w = 730 and XCount = 24 this gives YLength = 330, YPoint = 360 and XScale =
        // 30.
        YLength = h - 70;
        YPoint = YLength + 30;
        XLength = w - XPoint - space;

        XScale = XLength / XCount;
        // At least 1, so the loops in onDraw end on a view too low for whole steps.
        YScale = Math.max(1, YLength / this.number);

        // Trims to whole steps, here XLength = 720, leaving the 10 px remainder empty; YLength
        // stays 330 with YScale = 55.
        XLength = XScale * XCount; // resize
        YLength = YScale * this.number;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the Y values 坐标值
        for (int i = 0; YScale * i <= YLength; i++) {

            // Levels run from i = 0 at YPoint up to YPoint - YLength, number + 1 in all.
            if (YScale * i <= YLength) {
                // The top level draws only its own line; its sub-lines would lie above the chart.
                for (int j = 0; j < this.column + 1 && (j == 0 || YScale * i < YLength); j++) {
                    // 虚线描线
                    float y = YPoint - YScale * i - (column > 0 ? (YScale * j) / column : 0);
                    // mPath is shared, so it is reset before each dashed line.
                    mPath.reset();
                    mPath.moveTo(XPoint, y);
                    mPath.lineTo(XPoint + XLength, y);
                    canvas.drawPath(mPath, mPaint);
                }
            }
        }

        // 渐变色
        int[] bgs = {0xFFDDE6F6, 0xE6E3E9F8,
                0x66EFF3FA};
        // The gradient runs from the height of max down to the zero line; CLAMP keeps the end
        // colours beyond that range.
        LinearGradient gradient = new LinearGradient(0, YCoord(max + ""), 0, YCoord("0"), bgs, null, Shader.TileMode.CLAMP);
        bgPaint4.setShader(gradient);

        // Draw the X values
        for (int i = 0; XScale * i <= XLength; i++) {
            // Each point sits mid-slot at XPoint + XScale / 2 + XScale * i, so with XScale 30
            // point 0 is at x 15 and point 1 at x 45; the loop makes XCount + 1 passes.
            int offset = XScale / 2;
            // Data 1
            if (Data1 != null && i < Data1.length) {

                // 渐变色
                if (i > 0) {
                    try {
                        // A segment needs both ends numeric, because YCoord returns -999 for
                        // anything that does not parse.
                        if (YCoord(Data1[i - 1]) != -999f && YCoord(Data1[i]) != -999f) {
                            float x1 = XPoint + offset + XScale * (i - 1);
                            float y1 = YCoord(Data1[i - 1]);
                            float x2 = XPoint + offset + XScale * i;
                            float y2 = YCoord(Data1[i]);

                            // Closes a four-sided shape down to the zero line so the gradient
                            // fills the area under this segment.
                            Path path = new Path();
                            path.moveTo(x1, y1);
                            path.lineTo(x2, y2);
                            path.lineTo(x2, YCoord("0"));
                            path.lineTo(x1, YCoord("0"));
                            path.close();
                            canvas.drawPath(path, bgPaint4);

                            // linePaint is shared by all series, so its colour is set before every
                            // line.
                            linePaint.setColor(0xFF3E6CD7);
                            canvas.drawLine(x1, y1, x2, y2, linePaint);
                        }

                    } catch (Exception e) {
                    }
                }
            }

            // Data 2
            if (Data2 != null && i < Data2.length) {
                try {
                    if (i > 0) {
                        if (YCoord(Data2[i - 1]) != -999f && YCoord(Data2[i]) != -999f) {
                            float x1 = XPoint + offset + XScale * (i - 1);
                            float y1 = YCoord(Data2[i - 1]);
                            float x2 = XPoint + offset + XScale * i;
                            float y2 = YCoord(Data2[i]);

                            linePaint.setColor(0xFF03C5CD);
                            canvas.drawLine(x1, y1, x2, y2, linePaint);
                        }
                    }
                    // The circle comes after the segment reaching this point, so the segment
                    // leaving it on the next pass is drawn over it.
                    if (YCoord(Data2[i]) != -999f) {
                        float x = XPoint + offset + XScale * i;
                        float y = YCoord(Data2[i]);
                        circlePaint.setColor(0xFF03C5CD);
                        canvas.drawCircle(x, y, 8, circlePaint);
                    }

                } catch (Exception e) {
                }
            }

            // Data 3
            if (Data3 != null && i < Data3.length) {
                try {
                    if (i > 0) {
                        if (YCoord(Data3[i - 1]) != -999f && YCoord(Data3[i]) != -999f) {
                            float x1 = XPoint + offset + XScale * (i - 1);
                            float y1 = YCoord(Data3[i - 1]);
                            float x2 = XPoint + offset + XScale * i;
                            float y2 = YCoord(Data3[i]);

                            linePaint.setColor(0xFF9C7FDA);
                            canvas.drawLine(x1, y1, x2, y2, linePaint);
                        }
                    }
                    if (YCoord(Data3[i]) != -999f) {
                        float x = XPoint + offset + XScale * i;
                        float y = YCoord(Data3[i]);
                        circlePaint.setColor(0xFF9C7FDA);
                        canvas.drawCircle(x, y, 8, circlePaint);
                    }

                } catch (Exception e) {
                }
            }
        }

        // Data 1 points are drawn last so they sit on top of the other series
        for (int i = 0; XScale * i <= XLength; i++) {
            int offset = XScale / 2;
            // This loop has no bounds or null check, so a null Data1 or an index past its end
            // throws and is skipped.
            try {
                if (YCoord(Data1[i]) != -999f) {
                    float x = XPoint + offset + XScale * i;
                    float y = YCoord(Data1[i]);
                    circlePaint.setColor(0xFF3E6CD7);
                    canvas.drawCircle(x, y, 8, circlePaint);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Maps a value linearly so the first label sits at YPoint and the last at YPoint - YLength;
     * with labels 0 to 60, YPoint 360 and YLength 330, the value 30 gives 360 - 30 * 330 / 60 =
     * 195.
     */
    public float YCoord(String s) {
        float number = 0;
        try {
            number = Float.parseFloat(s);
        } catch (Exception e) {
            // -999 marks a null or non-numeric value; callers compare against it to leave gaps.
            return -999f;
        }

        try {
            float min = Float.parseFloat(YLabel[0]);
            float max = Float.parseFloat(YLabel[YLabel.length - 1]);
            return YPoint - (number - min) * YLength / (max - min);
        } catch (Exception e) {
            // Without usable labels, the raw value is returned as the pixel y.
            return number;
        }
    }

}
