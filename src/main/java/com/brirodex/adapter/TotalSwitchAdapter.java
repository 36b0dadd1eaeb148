/*
 * Lists the names of the total switches, calling datas() afresh for the count, the item and each
 * row, so the rows follow the latest StaticDatas.realTimeData. Each row is an options_cell, whose
 * root view is itself the TextView.
 */
package com.brirodex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirodex.activity.LeakActivity;
import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the box's total switches, StaticDatas.realTimeData.getTotalRoadDatas(), one a row.
 */
public class TotalSwitchAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	public TotalSwitchAdapter(LeakActivity activity) {
		layoutInflater = LayoutInflater.from(activity);
	}

	private static List<ChannelData> datas() {
		if (StaticDatas.realTimeData != null) {
			return StaticDatas.realTimeData.getTotalRoadDatas();
		}
		// With no reading yet, an empty list gives zero rows.
		return new ArrayList<ChannelData>();
	}

	@Override
	public int getCount() {
		return datas().size();
	}

	@Override
	public Object getItem(int position) {
		return datas().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The inflated root is cast straight to TextView below, so options_cell must be a lone
			// TextView.
			convertView = layoutInflater.inflate(R.layout.options_cell, parent, false);
		}
		((TextView) convertView).setText(datas().get(position).getName());
		return convertView;
	}
}
