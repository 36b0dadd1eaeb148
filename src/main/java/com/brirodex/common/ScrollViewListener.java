package com.brirodex.common;

import android.view.View;

/**
 * Told when a scroll view scrolls, so that the views scrolled together follow it.
 */
public interface ScrollViewListener {

	void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy);
}
