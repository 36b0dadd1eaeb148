package com.github.mikephil.charting.data;

/**
 * Replacement (stubs/, not the library) for MPAndroidChart's PieEntry: a slice's value and label.
 */
public class PieEntry extends Entry {

	private final String label;

	public PieEntry(float value, String label) {
		super(0, value, null);
		this.label = label;
	}

	public float getValue() {
		return getY();
	}

	public String getLabel() {
		return label;
	}
}
