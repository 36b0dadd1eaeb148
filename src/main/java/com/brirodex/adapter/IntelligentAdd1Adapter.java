/*
 * Shows the conditions in StaticDatas.conditionData as list rows. Each row gives a quantity type
 * with its icon, a comparison word, the compared value with its unit, and the circuit names the
 * condition covers. Row views are inflated once and reused through a ViewHolder kept in the view
 * tag, and circuit addresses become names by lookup in StaticDatas.channelDatas. Each row's delete
 * area passes its position to the OnDeleteListener given through setOnDeleteClick, so that
 * listener has to be registered before any delete area is tapped.
 */
package com.brirodex.adapter;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirodex.activity.IntelligentAddActivity;
import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;
import com.brirodex.model.ConditionData;

public class IntelligentAdd1Adapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private IntelligentAddActivity activity;
	private OnDeleteListener listener;

	public IntelligentAdd1Adapter(IntelligentAddActivity act) {
		layoutInflater = LayoutInflater.from(act);
		activity = act;
	}

	@Override
	public int getCount() {
		// The count is read from the shared list on every call, so edits to
		// StaticDatas.conditionData appear after notifyDataSetChanged; the list must not be null
		// here.
		return StaticDatas.conditionData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return StaticDatas.conditionData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the id, so ids move when earlier items are removed.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.intelligentadd_cell,
					null);
			holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.tvLinename = (TextView) convertView
					.findViewById(R.id.tv_linename);
			holder.tvCondition = (TextView) convertView
					.findViewById(R.id.tv_condition);
			holder.llDelete = (LinearLayout) convertView
					.findViewById(R.id.ll_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 每条数据设置
		if (StaticDatas.conditionData != null
				&& StaticDatas.conditionData.size() > 0) {
			ConditionData data = StaticDatas.conditionData.get(position);
			// 类型
			String type = null;
			// 单位
			String unit = null;
			// Codes other than "1", "2" and "3" all fall through to temperature with ℃; for
			// example "2" gives 电流, the current icon and A.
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
			// Only "1" and "2" are distinct; every other comparison code shows 等于.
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
				// A comma anywhere overrides the '|' split: "3|5" yields 3 and 5, while "3,5|7"
				// yields 3 and "5|7".
				String[] addrArray = addrs.split("\\|");
				if (addrs.contains(",")) {
					addrArray = addrs.split(",");
				}
				for (int i = 0; i < addrArray.length; i++) {
					String add = addrArray[i];
					// Empty pieces, unknown addresses and channels without a name are skipped with
					// no placeholder.
					if (add.length() > 0) {
						ChannelData channelData = StaticDatas.channelDatas
								.get(add);
						if (channelData != null
								&& channelData.getName() != null
								&& channelData.getName().length() > 0) {
							String lineCh = channelData.getName();
							// Names are joined with '+', so channels A and B show "A+B".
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
			// The parts are joined without spaces: type "1", comparison "1" and value "100" read
			// "功率大于100W".
			holder.tvCondition.setText(type + compType + compValue + unit);
			try {

				// The listener is attached again on every bind because a recycled row must report
				// its current position, not the one it was first built for.
				holder.llDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						listener.onDeleteClick(position);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView ivType;// 类型
		private TextView tvLinename;// 回路名称
		private TextView tvCondition;// 条件
		private LinearLayout llDelete;// 删除
	}

	public void setOnDeleteClick(OnDeleteListener lis) {
		listener = lis;
	}
}
