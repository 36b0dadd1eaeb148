/*
 * Lists the activity's aDataList as read-only rows, each with a switch or alarm label decoded from
 * the action's codes and the names of its circuits. Views are reused through a ViewHolder in the
 * view tag, and names come from StaticDatas.channelDatas. There is no delete control.
 */
package com.brirodex.adapter;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirodex.activity.IntelligentDataActivity;
import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ActionData;
import com.brirodex.model.ChannelData;

public class IntelligentData2Adapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private IntelligentDataActivity activity;

	public IntelligentData2Adapter(IntelligentDataActivity act) {
		layoutInflater = LayoutInflater.from(act);
		activity = act;
	}

	@Override
	public int getCount() {
		// Read from the activity on each call; aDataList must be non-null before binding.
		return activity.aDataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return activity.aDataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.intelligentdata2_cell, null);
			holder.tvLinename = (TextView) convertView
					.findViewById(R.id.tv_linename);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 每条数据设置
		if (activity.aDataList != null && activity.aDataList.size() > 0) {
			ActionData data = activity.aDataList.get(position);

			// 类型
			String actionType = data.getActionType();
			String type = "";
			if (actionType != null) {
				// Strings longer than two characters are read as a code pair: "1,3" gives 分闸 报警,
				// "0,3" gives 报警, and other pairs give no label.
				String[] strs = actionType.split(",");
				if (actionType.length() > 2) {
					if (strs[0].equals("2") && strs[1].equals("3")) {
						type = "合闸 报警";
					} else if (strs[0].equals("1") && strs[1].equals("3")) {
						type = "分闸 报警";
					} else if (strs[0].equals("0") && strs[1].equals("3")) {
						type = "报警";
					}
				} else if (strs[0].equals("2")) {
					type = "合闸";
				} else if (strs[0].equals("1")) {
					type = "分闸";
				} else if (strs[0].equals("3")) {
					type = "报警";
				}
			}

			// 回路
			String addrs = data.getAddrs();
			SpannableStringBuilder sBuilder = new SpannableStringBuilder("");
			if (addrs != null) {
				// A comma anywhere wins over '|' as the separator; empty pieces are ignored.
				String[] addrArray = addrs.split("\\|");
				if (addrs.contains(",")) {
					addrArray = addrs.split(",");
				}
				for (int i = 0; i < addrArray.length; i++) {
					String add = addrArray[i];
					if (add.length() > 0) {
						ChannelData channelData = StaticDatas.channelDatas
								.get(add);
						if (channelData != null
								&& channelData.getName() != null
								&& channelData.getName().length() > 0) {
							String lineCh = channelData.getName();
							if (sBuilder.length() == 0) {
								sBuilder.append(new SpannableString(lineCh));
							} else {
								// Circuit names are space-separated, e.g. "A B".
								sBuilder.append(new SpannableString(" "
										+ lineCh));
							}
						}
					}
				}
			}
			holder.tvLinename.setText(sBuilder);
			// Selection is set so that a marquee ellipsize on this text, if configured, can scroll
			// long name lists.
			holder.tvLinename.setSelected(true);
			// An empty string is shown when no code combination matched.
			holder.tvState.setText(type);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tvLinename;// 回路名称
		private TextView tvState;// 状态
	}
}
