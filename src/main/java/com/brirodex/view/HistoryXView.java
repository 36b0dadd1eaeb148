/*
 * Lays out one button per X label in a horizontal row, each as wide as one slot, where a slot is
 * the view width divided by the slot count. setInfo rebuilds the buttons, and onSizeChanged
 * recomputes the slot width and applies it to each button, found again by its tag. Because of
 * this, a setInfo call made either before or after layout ends with matching widths. Given the
 * same width and count as HistoryChartView, the slot width equals that chart's XScale.
 */
package com.brirodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brirodex.activity.R;

/**
 * History X Axis, Just draw X values
 */
public class HistoryXView extends LinearLayout {
    private int XPoint = 0, XLength = 300, space = 0, XCount = 24;
    /**
     * Slot width in pixels; 60 until the first size change.
     */
    public int XScale = 60;

    public String[] XLabel;
    private Context context;

    public HistoryXView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public HistoryXView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HistoryXView(Context context) {
        super(context);
        this.context = context;
    }

    public void setInfo(String[] XLabel, int VNum) {
        this.XLabel = XLabel;
        this.XCount = VNum;

        // Buttons built before layout take the default width, which onSizeChanged later replaces.
        initHorizontalAxis();
        // A new count after layout takes its spacing at once.
        if (getWidth() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    private void initHorizontalAxis() {

        if (XLabel == null)
            return;

        // remove all views first
        this.removeAllViews();

        for (int i = 0; i < XLabel.length; i++) {
            String s = XLabel[i];

            // Inflated without a parent, so the layout params from the XML are dropped and are set
            // just below.
            Button bt = (Button) LayoutInflater.from(context).inflate(R.layout.history_chart_item, null);

            LayoutParams params = new LayoutParams(XScale, LayoutParams.MATCH_PARENT);
            bt.setLayoutParams(params);
            // Tag 100 + i lets onSizeChanged find button i again.
            bt.setTag(100 + i);
            bt.setText(s);

            // The row starts with the first label selected.
            if (i == 0) bt.setSelected(true);
            this.addView(bt);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int w1, int h1) {
        super.onSizeChanged(w, h, w1, h1);

        XLength = w - XPoint - space;
        // For w = 720 and XCount 24, each button becomes 30 px wide.
        XScale = XLength / XCount;

        // resize views
        if (XLabel != null) {
            for (int i = 0; i < XLabel.length; i++) {
                Button bt = (Button) findViewWithTag(100 + i);
                if (bt != null) {
                    ViewGroup.LayoutParams params = bt.getLayoutParams();
                    params.width = XScale;
                    bt.setLayoutParams(params);
                }
            }
            // A layout pass (where a size change lands) drops the buttons' layout requests; the
            // next pass measures them at the new width.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }
}
