package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement (stubs/, not the library) for MPAndroidChart's PieDataSet: the slices and the
 * colours they take in turn.
 */
public class PieDataSet {

	private final List<PieEntry> values;
	private final List<Integer> colors = new ArrayList<Integer>();

	public PieDataSet(List<PieEntry> values, String label, List<Integer> colors) {
		this.values = values;
		this.colors.addAll(colors);
	}

	public List<PieEntry> getValues() {
		return values;
	}

	public List<Integer> getColors() {
		return colors;
	}

	/** The colour at index, the colours repeating. */
	public int getColor(int index) {
		return colors.get(index % colors.size());
	}
}
