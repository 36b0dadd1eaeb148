package com.brirodex.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirodex.activity.ExecuteLimitActivity;
import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;
import com.brirodex.toole.Tooles;

import java.util.List;
import java.util.Map;

/**
 * The channel grid of StaticDatas.realTimeData, three cells a row, on limit_cell. Each cell
 * carries its ChannelData as the tag of limitcell_item (whose click calls the activity's
 * itemClickAction) and is selected while its infoId is in the activity's curSelectDatas.
 */
public class ExecuteLimitAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<ChannelData> datas;
	Activity activity;
	private Map<String, ChannelData> curSelectDatas;

	public ExecuteLimitAdapter(ExecuteLimitActivity activity) {
		this(activity, activity.curSelectDatas);
	}

	ExecuteLimitAdapter(Activity activity, Map<String, ChannelData> curSelectDatas) {
		this.activity = activity;
		this.curSelectDatas = curSelectDatas;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		if (StaticDatas.realTimeData != null) {
			datas = StaticDatas.realTimeData.getDatas();
			return datas.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A cell is selected while its channel's infoId is in curSelectDatas. */
	boolean isSelected(ChannelData channelData) {
		return channelData.getInfoId() != null && curSelectDatas.get(channelData.getInfoId()) != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.limit_cell, null);
			// Sizes scale with the screen width against a 480 px base, as in the other channel grids.
			DisplayMetrics metric = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			int size = (metric.widthPixels - metric.widthPixels * 15 / 480 * 6) / 3;
			convertView.findViewById(R.id.limitcell_bg).getLayoutParams().height = metric.widthPixels * 17 / 480 + size;
			convertView.findViewById(R.id.limitcell_item).getLayoutParams().width = size;
			convertView.findViewById(R.id.limitcell_item).getLayoutParams().height = size;
			convertView.findViewById(R.id.limitcell_item_name).getLayoutParams().width = size - metric.widthPixels * 20 / 480;
			convertView.findViewById(R.id.limitcell_item_icon).getLayoutParams().width = size * 10 / 27;
			convertView.findViewById(R.id.limitcell_item_icon).getLayoutParams().height = size * 10 / 27;
		}
		if (datas != null && position < datas.size()) {
			ChannelData channelData = datas.get(position);
			boolean isOC = channelData.isOc();
			boolean isD = channelData.isDeadLine();
			LinearLayout itemView = (LinearLayout) convertView.findViewById(R.id.limitcell_item);
			itemView.setTag(channelData);
			if (isOC) {
				itemView.setBackgroundResource(isD ? R.drawable.limit_deadline_on_bg : R.drawable.limit_on_bg);
			} else {
				itemView.setBackgroundResource(isD ? R.drawable.limit_deadline_off_bg : R.drawable.limit_off_bg);
			}
			itemView.setSelected(isSelected(channelData));
			TextView nameView = (TextView) convertView.findViewById(R.id.limitcell_item_name);
			nameView.setText(channelData.getName());
			nameView.setTextColor(activity.getResources().getColor(isOC ? R.color.switch_on : R.color.switch_off));
			((TextView) convertView.findViewById(R.id.limitcell_item_state)).setText(isOC ? "已通" : "已断");
			((ImageView) convertView.findViewById(R.id.limitcell_item_icon)).setImageResource(Tooles.getChannelIcon(channelData.getName()));

			// The top strip shows on the first row only, the bottom strip on the last row only.
			int rows = (datas.size() + 2) / 3;
			int row = position / 3 + 1;
			convertView.findViewById(R.id.cell_top).setVisibility(row == 1 ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.cell_bottom).setVisibility(row == rows ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}
}
