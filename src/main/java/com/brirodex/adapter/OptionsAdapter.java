package com.brirodex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.brirodex.activity.R;

import java.util.List;

/**
 * The rows of an options drop-down, one text a row.
 */
public class OptionsAdapter extends ArrayAdapter<String> {

	public OptionsAdapter(Context context, List<String> datas) {
		super(context, R.layout.options_cell, datas);
	}
}
