/*
 * Shows the actions in StaticDatas.actionData as rows, one per action, giving a switch or alarm
 * label decoded from the action codes and the names of the circuits involved. Rows reuse views
 * through a ViewHolder in the view tag, and circuit names come from StaticDatas.channelDatas. Each
 * row's delete area reports its position to the OnDeleteListener set through setOnDeleteClick.
 */
package com.brirodex.adapter;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirodex.activity.IntelligentAddActivity;
import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ActionData;
import com.brirodex.model.ChannelData;

public class IntelligentAdd2Adapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private IntelligentAddActivity activity;
	private OnDeleteListener listener;

	public IntelligentAdd2Adapter(IntelligentAddActivity act) {
		layoutInflater = LayoutInflater.from(act);
		activity = act;
	}

	@Override
	public int getCount() {
		// Read live from the shared list, which must not be null when the list view asks for its
		// size.
		return StaticDatas.actionData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return StaticDatas.actionData.get(arg0);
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
			convertView = layoutInflater.inflate(R.layout.intelligentadd2_cell,
					null);
			holder.tvLinename = (TextView) convertView
					.findViewById(R.id.tv_linename);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			holder.llDelete = (LinearLayout) convertView
					.findViewById(R.id.ll_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 每条数据设置
		if (StaticDatas.actionData != null && StaticDatas.actionData.size() > 0) {
			ActionData data = StaticDatas.actionData.get(position);

			// 类型
			String actionType = data.getActionType();
			String type = "";
			if(actionType!=null){
				// The string length, not the number of parts, picks the branch: "2,3" (length 3)
				// reads the first two codes, while a single code such as "2" is matched alone.
				String[] strs = actionType.split(",");
				if (actionType.length() > 2) {
					// Only pairs whose second code is "3" get a label; "2,3" shows 合闸 报警, and a
					// pair such as "2,1" leaves the text empty.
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
				// Same address rule as for conditions: a comma overrides '|', and empty or unknown
				// addresses are dropped.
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
								// Names here are separated by a space, not '+'.
								sBuilder.append(new SpannableString(" " + lineCh));
							}
						}
					}
				}
			}
			holder.tvLinename.setText(sBuilder);
			holder.tvLinename.setSelected(true);
			holder.tvState.setText(type);
			try {

				// Re-attached on every bind so a recycled row reports its current position.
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
		private TextView tvLinename;// 回路名称
		private TextView tvState;// 状态
		private LinearLayout llDelete;// 删除
	}

	public void setOnDeleteClick(OnDeleteListener lis) {
		listener = lis;
	}
}
