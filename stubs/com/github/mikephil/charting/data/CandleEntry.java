package com.github.mikephil.charting.data;

/**
 * Replacement (stubs/, not the library) for MPAndroidChart's CandleEntry: a candle point, whose
 * y is the middle of its open and close.
 */
public class CandleEntry extends Entry {

	private final float high;
	private final float low;
	private final float open;
	private final float close;

	public CandleEntry(float x, float high, float low, float open, float close) {
		super(x, (open + close) / 2f, null);
		this.high = high;
		this.low = low;
		this.open = open;
		this.close = close;
	}

	public float getHigh() {
		return high;
	}
}
