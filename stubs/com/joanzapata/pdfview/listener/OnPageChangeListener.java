package com.joanzapata.pdfview.listener;

/**
 * Replacement (stubs/, not the library) for android-pdfview's page listener: told each page
 * PDFView shows, 1-based, with the document's page count.
 */
public interface OnPageChangeListener {

	void onPageChanged(int page, int pageCount);
}
