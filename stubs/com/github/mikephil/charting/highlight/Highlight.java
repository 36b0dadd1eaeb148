package com.github.mikephil.charting.highlight;

/**
 * Replacement (stubs/, not the library) for MPAndroidChart's Highlight: the touched point.
 */
public class Highlight {

	private final float x;
	private final float y;

	public Highlight(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
