package com.brirodex.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirodex.activity.AddEleApplActivity;
import com.brirodex.activity.R;
import com.brirodex.activity.RealTimeActivity;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;
import com.brirodex.toole.Tooles;

import java.util.List;

/**
 * The channel grid of StaticDatas.realTimeData, three cells a row, for RealTimeActivity and
 * AddEleApplActivity. Each cell carries its ChannelData as the tag of limitcell_item, whose click
 * calls the activity's itemClickAction; the cell of the activity's channelData is selected.
 */
public class LimitAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<ChannelData> datas;
	private Activity activity;

	public LimitAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		activity = (Activity) context;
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

	/** The activity's current channel: the channelData of RealTimeActivity or AddEleApplActivity. */
	private ChannelData selectedChannel() {
		if (activity instanceof RealTimeActivity) {
			return ((RealTimeActivity) activity).channelData;
		}
		if (activity instanceof AddEleApplActivity) {
			return ((AddEleApplActivity) activity).channelData;
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.limit_cell, null);
			holder.topView = convertView.findViewById(R.id.cell_top);
			holder.bottomView = convertView.findViewById(R.id.cell_bottom);
			holder.bgView = (LinearLayout) convertView.findViewById(R.id.limitcell_bg);
			holder.itemView = (LinearLayout) convertView.findViewById(R.id.limitcell_item);
			holder.nameView = (TextView) convertView.findViewById(R.id.limitcell_item_name);
			holder.stateView = (TextView) convertView.findViewById(R.id.limitcell_item_state);
			holder.iconView = (ImageView) convertView.findViewById(R.id.limitcell_item_icon);

			// Sizes scale with the screen width against a 480 px base, as in the other channel grids.
			DisplayMetrics metric = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			int padding = metric.widthPixels * 15 / 480;
			int size = (metric.widthPixels - padding * 3 * 2) / 3;
			holder.bgView.getLayoutParams().height = metric.widthPixels * 17 / 480 + size;
			holder.itemView.getLayoutParams().width = size;
			holder.itemView.getLayoutParams().height = size;
			holder.nameView.getLayoutParams().width = size - metric.widthPixels * 20 / 480;
			holder.iconView.getLayoutParams().width = size * 10 / 27;
			holder.iconView.getLayoutParams().height = size * 10 / 27;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (datas != null && position < datas.size()) {
			ChannelData channelData = datas.get(position);
			boolean isOC = channelData.isOc();
			boolean isD = channelData.isDeadLine();
			ChannelData selected = selectedChannel();
			boolean isSelected = selected != null && selected.getInfoId() != null
					&& selected.getInfoId().equals(channelData.getInfoId());

			int sourceid;
			if (isOC) {
				sourceid = isD ? R.drawable.limit_deadline_on_bg : R.drawable.limit_on_bg;
			} else {
				sourceid = isD ? R.drawable.limit_deadline_off_bg : R.drawable.limit_off_bg;
			}
			holder.itemView.setTag(channelData);
			holder.itemView.setBackgroundResource(sourceid);
			holder.itemView.setSelected(isSelected);
			holder.nameView.setText(channelData.getName());
			holder.nameView.setTextColor(activity.getResources().getColor(isOC ? R.color.switch_on : R.color.switch_off));
			holder.stateView.setText(isOC ? "已通" : "已断");
			holder.iconView.setImageResource(Tooles.getChannelIcon(channelData.getName()));

			// The top strip shows on the first row only, the bottom strip on the last row only.
			int rows = (datas.size() + 2) / 3;
			int row = position / 3 + 1;
			holder.topView.setVisibility(row == 1 ? View.VISIBLE : View.GONE);
			holder.bottomView.setVisibility(row == rows ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		private View topView;
		private View bottomView;
		private LinearLayout bgView;
		private LinearLayout itemView;
		private TextView nameView;
		private ImageView iconView;
		private TextView stateView;
	}
}
