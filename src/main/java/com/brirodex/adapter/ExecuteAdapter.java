/*
 * Binds ExecuteActivity.executesList to execute_cell rows and inflates a row only when none is
 * recycled. The run and delete listeners are replaced on every bind, each capturing that bind's
 * position, and they forward to the listener given to setOnControlClick. Taps made before that
 * call do nothing.
 */
package com.brirodex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirodex.activity.ExecuteActivity;
import com.brirodex.activity.R;
import com.brirodex.model.ExecutesData;

/**
 * The switch groups of ExecuteActivity.executesList (read on each call, the activity replaces
 * it): the name, a run control and a delete control, each reported with the row position.
 */
public class ExecuteAdapter extends BaseAdapter {

	/** The row's run and delete controls. */
	public interface ExecuteLisListener {
		void onControlClick(int position);

		void onDeleteClick(int position);
	}

	private LayoutInflater layoutInflater;
	private ExecuteActivity activity;
	private ExecuteLisListener listener;

	public ExecuteAdapter(ExecuteActivity activity) {
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
	}

	public void setOnControlClick(ExecuteLisListener lis) {
		listener = lis;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows until the activity sets one.
		return activity.executesList == null ? 0 : activity.executesList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.executesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.execute_cell, null);
		}
		ExecutesData data = activity.executesList.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(data.getName());
		// A fresh listener is set on each bind, so a recycled row reports its current position
		// rather than the one it was created for.
		convertView.findViewById(R.id.tv_control).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener may not have been set yet; the tap is then ignored.
				if (listener != null) {
					listener.onControlClick(position);
				}
			}
		});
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
