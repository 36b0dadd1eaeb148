package com.github.mikephil.charting.utils;

/**
 * Replacement (stubs/, not the library) for MPAndroidChart's MPPointF: a point, here a marker's
 * offset.
 */
public class MPPointF {

	public float x;
	public float y;

	public MPPointF(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
