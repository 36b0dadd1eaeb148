/*
 * Lists the conditions held in the activity's cDataList as read-only rows. Each row shows the
 * quantity icon and label, the comparison word, the value with its unit, and the joined circuit
 * names. Views are reused through a ViewHolder in the view tag, and circuit names are looked up in
 * StaticDatas.channelDatas. Rows have no delete control, and the list comes from the owning
 * activity rather than the shared store.
 */
package com.brirodex.adapter;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirodex.activity.IntelligentDataActivity;
import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;
import com.brirodex.model.ConditionData;

public class IntelligentData1Adapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private IntelligentDataActivity activity;

	public IntelligentData1Adapter(IntelligentDataActivity act) {
		layoutInflater = LayoutInflater.from(act);
		activity = act;
	}

	@Override
	public int getCount() {
		// The activity's cDataList is read on each call, so it must be non-null before the list
		// view is bound.
		return activity.cDataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return activity.cDataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is inflated only when no recycled one is offered; otherwise its holder is
		// recovered from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.intelligentdata1_cell, null);
			holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.tvLinename = (TextView) convertView
					.findViewById(R.id.tv_linename);
			holder.tvCondition = (TextView) convertView
					.findViewById(R.id.tv_condition);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 每条数据设置
		if (activity.cDataList != null && activity.cDataList.size() > 0) {
			ConditionData data = activity.cDataList.get(position);
			// 类型
			String type = null;
			// 单位
			String unit = null;
			// Unrecognised codes fall through to temperature: "3" shows 漏电流 with mA, "7" shows 温度
			// with ℃.
			if (data.getElecType().equals("2")) {
				type = "电流";
				holder.ivType.setImageResource(R.drawable.ic_dl);
				unit = "A";
			} else if (data.getElecType().equals("1")) {
				type = "功率";
				holder.ivType.setImageResource(R.drawable.ic_gl);
				unit = "W";
			} else if (data.getElecType().equals("3")) {
				type = "漏电流";
				holder.ivType.setImageResource(R.drawable.ic_ldl);
				unit = "mA";
			} else {
				type = "温度";
				holder.ivType.setImageResource(R.drawable.ic_wd);
				unit = "℃";
			}
			// 比较符
			String compType = "等于";
			// Comparison "1" is 大于, "2" is 小于, anything else 等于.
			if (data.getCompType().equals("1")) {
				compType = "大于";
			} else if (data.getCompType().equals("2")) {
				compType = "小于";
			} else {
				compType = "等于";
			}

			// 比较值
			String compValue = data.getCompValue();
			// 回路
			String addrs = data.getAddrs();
			SpannableStringBuilder sBuilder = new SpannableStringBuilder("");
			if (addrs != null) {
				// When a comma is present, the '|' split is replaced: "4,6" and "4|6" both give 4
				// and 6.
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
							// Found names join with '+', e.g. "A+B"; missing or unnamed channels
							// are left out.
							if (sBuilder.length() == 0) {
								sBuilder.append(new SpannableString(lineCh));
							} else {
								sBuilder.append(new SpannableString("+"
										+ lineCh));
							}
						}
					}
				}
			}
			holder.tvLinename.setText(sBuilder);
			holder.tvLinename.setSelected(true);
			// Parts are concatenated directly, e.g. "电流小于5A" for type "2", comparison "2" and
			// value "5".
			holder.tvCondition.setText(type + compType + compValue + unit);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView ivType;// 类型
		private TextView tvLinename;// 回路名称
		private TextView tvCondition;// 条件
	}
}
