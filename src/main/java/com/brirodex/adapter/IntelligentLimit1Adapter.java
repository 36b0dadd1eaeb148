/*
 * Builds a three-column grid of circuit tiles from StaticDatas.realTimeData. Each tile shows the
 * circuit name, its on/off state, an icon chosen from the name, and a background reflecting both
 * the switch state and the deadline flag. getCount refreshes the cached datas list from the
 * real-time data, and getItem and getView read that cache, so getCount has to run first, as an
 * adapter view does before asking for views. Tile sizes are scaled from the screen width,
 * selection comes from the activity's curSelectDatas, and spacer views show only on the first and
 * last grid rows.
 */
package com.brirodex.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirodex.activity.IntelligentLimit1Activity;
import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;
import com.brirodex.toole.Tooles;

import java.util.List;

public class IntelligentLimit1Adapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<ChannelData> datas;
	private IntelligentLimit1Activity activity;

	public IntelligentLimit1Adapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		// The context must be the IntelligentLimit1Activity, since its window, resources and
		// selection map are used.
		activity = (IntelligentLimit1Activity) context;
	}

	@Override
	public int getCount() {
		if (StaticDatas.realTimeData != null) {
			// Refreshes the cached list that getItem and getView read.
			datas = StaticDatas.realTimeData.getDatas();
			return datas.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int arg0) {
		if (datas != null) {
			return datas.get(arg0);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.limit_cell, null);
			holder.topView = convertView.findViewById(R.id.cell_top);
			holder.bottomView = convertView.findViewById(R.id.cell_bottom);
			holder.bgView = (LinearLayout) convertView
					.findViewById(R.id.limitcell_bg);
			holder.itemView = (LinearLayout) convertView
					.findViewById(R.id.limitcell_item);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.limitcell_item_name);
			holder.stateView = (TextView) convertView
					.findViewById(R.id.limitcell_item_state);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.limitcell_item_icon);

			DisplayMetrics metric = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			// Sizes are scaled against a 480-pixel-wide reference and set only at inflation, since
			// a recycled view keeps them: at 1080 px, padding is 33, tile size (1080-198)/3 = 294
			// and strip height 38, so the background is 332 tall, the name 249 wide and the icon
			// 108 square.
			int padding = metric.widthPixels * 15 / 480;
			int size = (metric.widthPixels - padding * 3 * 2) / 3;
			int height = metric.widthPixels * 17 / 480;
			holder.bgView.getLayoutParams().height = height + size;
			holder.itemView.getLayoutParams().width = size;
			holder.itemView.getLayoutParams().height = size;
			int textPadding = metric.widthPixels * 20 / 480;
			holder.nameView.getLayoutParams().width = size - textPadding;
			holder.iconView.getLayoutParams().width = size * 10 / 27;
			holder.iconView.getLayoutParams().height = size * 10 / 27;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (datas != null) {
			if (position < datas.size()) {
				ChannelData channelData = datas.get(position);
				boolean isOC = channelData.isOc();
				boolean isD = channelData.isDeadLine();
				String channelId = channelData.getInfoId();
				boolean isSelected = false;
				// A tile is selected when its infoId maps to a non-null entry in curSelectDatas.
				if (activity.curSelectDatas != null && channelId != null
						&& activity.curSelectDatas.get(channelId) != null) {
					isSelected = true;
				}
				String channelName = channelData.getName();
				int sourceid = R.drawable.limit_off_bg;
				// Switch state and deadline flag together pick one of four backgrounds.
				if (isOC) {
					if (isD) {
						sourceid = R.drawable.limit_deadline_on_bg;
					} else {
						sourceid = R.drawable.limit_on_bg;// 在线、合闸
					}
				} else {
					if (isD) {
						sourceid = R.drawable.limit_deadline_off_bg;
					} else {
						sourceid = R.drawable.limit_off_bg;// 在线、分闸
					}
				}

				holder.itemView.setTag(channelData);
				holder.itemView.setBackgroundResource(sourceid);
				holder.itemView.setSelected(isSelected);
				String cacheName = holder.nameView.getText().toString();
				if (cacheName == null || channelName == null) {
					holder.nameView.setText(channelName);
				} else {
					// Text is set only when the name changed, or when either side is null.
					if (!cacheName.equals(channelName)) {
						holder.nameView.setText(channelName);
					}
				}
				int color = 0x00FF00;
				if (isOC) {
					color = activity.getResources().getColor(R.color.switch_on);
				} else {
					color = activity.getResources()
							.getColor(R.color.switch_off);
				}
				holder.nameView.setTextColor(color);
				String state = "已通";
				if (isOC) {
					state = "已通";
				} else {
					state = "已断";
				}
				holder.stateView.setText(state);

				holder.iconView.setImageResource(Tooles.getChannelIcon(channelName));

				// r is the number of grid rows, num/3 rounded up, and i is this tile's 1-based
				// row: with 7 tiles r is 3, position 4 sits in row 2 and hides both spacers, and
				// position 6 sits in row 3 and shows the bottom one.
				int num = datas.size();
				int r = 0;
				if (num % 3 == 0) {
					r = num / 3;
				} else {
					r = num / 3 + 1;
				}
				int i = position / 3 + 1;
				// A single-row grid shows both the top and bottom spacers.
				if (i == 1 && i == r) {
					holder.topView.setVisibility(View.VISIBLE);
					holder.bottomView.setVisibility(View.VISIBLE);
				} else if (i == 1) {
					holder.topView.setVisibility(View.VISIBLE);
					holder.bottomView.setVisibility(View.GONE);
				} else if (i == r) {
					holder.topView.setVisibility(View.GONE);
					holder.bottomView.setVisibility(View.VISIBLE);
				} else {
					holder.topView.setVisibility(View.GONE);
					holder.bottomView.setVisibility(View.GONE);
				}
			}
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
