package com.brirodex.adapter;

/**
 * A row's delete control was tapped; the list's owner removes the row at position.
 */
public interface OnDeleteListener {
	void onDeleteClick(int position);
}
