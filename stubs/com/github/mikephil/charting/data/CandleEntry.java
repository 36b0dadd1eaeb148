package com.github.mikephil.charting.data;

/**
 * Replacement (stubs/, not the library) for MPAndroidChart's CandleEntry: a point with its high.
 */
public class CandleEntry extends Entry {

	private final float high;

	public CandleEntry(float x, float high) {
		super(x, high, null);
		this.high = high;
	}

	public float getHigh() {
		return high;
	}
}
