/*
 * Binds the shared StaticDatas.executeChannelsData to intelligentadd2_cell rows, showing each
 * channel's name and status text. Only the delete control reports back, with the position captured
 * when the row was last bound. The activity is used only to get the inflater.
 */
package com.brirodex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirodex.activity.ExecuteAddActivity;
import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ExecuteChannelsData;

/**
 * The rows of the switch group being edited, StaticDatas.executeChannelsData (read on each call):
 * channel names, 合闸/分闸 and a delete control reported with the row position.
 */
public class ExecuteAddAdapter extends BaseAdapter {

	/** The row's delete control. */
	public interface ExecuteAddLisListener {
		void onDeleteClick(int position);
	}

	private LayoutInflater layoutInflater;
	private ExecuteAddLisListener listener;

	public ExecuteAddAdapter(ExecuteAddActivity activity) {
		layoutInflater = LayoutInflater.from(activity);
	}

	public void setOnDeleteClick(ExecuteAddLisListener lis) {
		listener = lis;
	}

	@Override
	public int getCount() {
		// A null shared list gives zero rows.
		return StaticDatas.executeChannelsData == null ? 0 : StaticDatas.executeChannelsData.size();
	}

	@Override
	public Object getItem(int position) {
		return StaticDatas.executeChannelsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.intelligentadd2_cell, null);
		}
		// The rows are read from the static list on each bind, so they follow whatever list
		// StaticDatas holds at that moment.
		ExecuteChannelsData data = StaticDatas.executeChannelsData.get(position);
		((TextView) convertView.findViewById(R.id.tv_linename)).setText(data.getChannelsName());
		((TextView) convertView.findViewById(R.id.tv_state)).setText(data.getStatus());
		// The captured position stays as it was bound until the row is bound again. After a
		// removal, the list must be redrawn for later taps to match the shifted rows.
		convertView.findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDeleteClick(position);
				}
			}
		});
		return convertView;
	}
}
