/*
 * A HorizontalScrollView with no fading edge that forwards every scroll position change to an
 * optional ScrollViewListener. The public type field picks the interception rule: with 2 it takes
 * a gesture only when the parent class would and the detector sees a mostly horizontal scroll; any
 * other value leaves interception to HorizontalScrollView.
 */
package com.brirodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.brirodex.common.ScrollViewListener;

/**
 * 
 * @description 水平滚动条
 * 
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private GestureDetector mGestureDetector;
	private ScrollViewListener scrollViewListener = null;

	public int type = 1;

	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.setFadingEdgeLength(0);
		mGestureDetector = new GestureDetector(new HScrollDetector());
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFadingEdgeLength(0);
		mGestureDetector = new GestureDetector(new HScrollDetector());
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
		this.setFadingEdgeLength(0);
		mGestureDetector = new GestureDetector(new HScrollDetector());
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	class HScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Compares the movement since the previous event on each axis; a 10-pixel horizontal
			// and 3-pixel vertical step counts as horizontal.
			return Math.abs(distanceX) > Math.abs(distanceY);
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (type == 2) {
			// && short-circuits, so the detector only sees events for which the parent class
			// already returned true.
			return super.onInterceptTouchEvent(ev)
					&& mGestureDetector.onTouchEvent(ev);
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Stays null until setScrollViewListener is called.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

}
