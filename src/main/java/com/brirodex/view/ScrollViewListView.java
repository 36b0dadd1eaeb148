/*
 * A ListView that measures tall enough to show every row, so it can be placed inside a scrolling
 * parent.
 */
package com.brirodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ScrollViewListView extends ListView
{
    public ScrollViewListView(Context context)
    {
        super(context);
    }

    public ScrollViewListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollViewListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measure with an unbounded height so the list shows all rows inside a ScrollView
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // The size is shifted right by two because the top two bits of a MeasureSpec hold the
        // mode. With AT_MOST, the list reports its full content height.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
