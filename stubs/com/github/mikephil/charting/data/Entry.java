package com.github.mikephil.charting.data;

/**
 * Replacement (stubs/, not the library) for MPAndroidChart's Entry, which cannot be had from
 * Maven Central: one chart point, its x and y and the data attached to it.
 */
public class Entry {

	private final float x;
	private final float y;
	private final Object data;

	public Entry(float x, float y, Object data) {
		this.x = x;
		this.y = y;
		this.data = data;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public Object getData() {
		return data;
	}
}
