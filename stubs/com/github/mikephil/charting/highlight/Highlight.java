package com.github.mikephil.charting.highlight;

/**
 * Replacement (stubs/, not the library) for MPAndroidChart's Highlight: the touched point, which
 * MarkerView.refreshContent receives.
 */
public class Highlight {
}
