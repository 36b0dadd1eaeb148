/*
 * Shows ExecuteDataActivity.ecdList as intelligentdata2_cell rows with the channel name and
 * status. The rows carry no tags or listeners, so a recycled row needs only its two texts reset.
 */
package com.brirodex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirodex.activity.ExecuteDataActivity;
import com.brirodex.activity.R;
import com.brirodex.model.ExecuteChannelsData;

/**
 * The rows of one switch group, ExecuteDataActivity.ecdList (read on each call): channel names
 * and 合闸/分闸, read only.
 */
public class ExecuteDataAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ExecuteDataActivity activity;

	public ExecuteDataAdapter(ExecuteDataActivity activity) {
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return activity.ecdList == null ? 0 : activity.ecdList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.ecdList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.intelligentdata2_cell, null);
		}
		// The status text is shown as the data holds it, with no mapping here.
		ExecuteChannelsData data = activity.ecdList.get(position);
		((TextView) convertView.findViewById(R.id.tv_linename)).setText(data.getChannelsName());
		((TextView) convertView.findViewById(R.id.tv_state)).setText(data.getStatus());
		return convertView;
	}
}
