/*
 * A TextView that always reports itself focused and ignores focus changes, so its marquee
 * scrolling keeps running without the view really holding focus.
 */
package com.brirodex.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView{

    public MarqueeText(Context context) {
        super(context);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 重写isFocused，实现跑马灯效果 */
    public boolean isFocused() {
        return true;
    }

    /** 重写onFocusChanged，忽略焦点变化 */
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
