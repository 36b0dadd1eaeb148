/*
 * Fills the box list from the activity's electricDevices, read afresh on each call, and reuses
 * inflated rows through a ViewHolder kept in the row's tag. Every bind writes the position into
 * the item and edit views' tags, so a recycled row reports its new position. The row whose login
 * id matches StaticDatas.deviceData, ignoring case, gets the check mark, and state() adds that
 * box's state to the id text.
 */
package com.brirodex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirodex.activity.ElectricBoxActivity;
import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.DeviceData;

/**
 * The rows of ElectricBoxActivity's boxes (activity.electricDevices, read on each call): name,
 * login id and, for the current box, its state. The row and its edit button carry the Integer
 * position for itemClickAction and editAction.
 */
public class ElectricBoxAdapter extends BaseAdapter {

	private ElectricBoxActivity activity;
	private LayoutInflater layoutInflater;

	public ElectricBoxAdapter(ElectricBoxActivity activity) {
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list can be bound before the activity has loaded
		// its boxes.
		return activity.electricDevices == null ? 0 : activity.electricDevices.size();
	}

	@Override
	public Object getItem(int i) {
		return activity.electricDevices.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.electricbox_cell, null);
			holder.itemView = view.findViewById(R.id.elebox_item);
			holder.checkView = (TextView) view.findViewById(R.id.elebox_check);
			holder.nameView = (TextView) view.findViewById(R.id.elebox_name);
			holder.textView = (TextView) view.findViewById(R.id.elebox_text);
			holder.editView = view.findViewById(R.id.elebox_edit);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// These tags are rewritten on every bind, not only when the row is inflated, because a
		// recycled row would otherwise report the position it was first made for.
		holder.itemView.setTag(i);
		holder.editView.setTag(i);

		DeviceData deviceData = activity.electricDevices.get(i);
		String eleboxId = deviceData.getLoginId();
		DeviceData current = StaticDatas.deviceData;
		// Example: a row id "ab12" and a current id "AB12" match, so "ab12" plus the state suffix
		// is shown. A null or empty id never matches, so no row is marked when ids are missing.
		if (current != null && current.getLoginId() != null && eleboxId != null && eleboxId.length() > 0
				&& eleboxId.toUpperCase().equals(current.getLoginId().toUpperCase())) {
			holder.checkView.setVisibility(View.VISIBLE);
			eleboxId = eleboxId + state(current);
		} else {
			// The mark is set back explicitly because a recycled row may still show it. INVISIBLE
			// keeps its space in the layout.
			holder.checkView.setVisibility(View.INVISIBLE);
		}
		holder.nameView.setText(deviceData.getName());
		holder.textView.setText(eleboxId);
		return view;
	}

	/** The current box's state as DevicesAdapter shows it: "(在线)", the fail message's case, or nothing. */
	private static String state(DeviceData current) {
		// Online is checked before any fail message. The message checks then run in order, so a
		// message holding both 密码错误 and 网络 shows the password case.
		if (current.isOnline()) {
			return "(在线)";
		}
		String failMessage = current.getFailMessage();
		if (failMessage == null || failMessage.length() == 0) {
			return "";
		} else if (failMessage.indexOf("密码错误") != -1) {
			return "(连接失败，密码有误)";
		} else if (failMessage.indexOf("网络") != -1) {
			return "(连接失败，无网络)";
		} else if (failMessage.indexOf("未注册") != -1) {
			return "(连接失败，设备未注册)";
		} else if (failMessage.indexOf("不在线") != -1) {
			return "(不在线)";
		} else if (failMessage.indexOf("局域网在线") != -1) {
			return "(局域网在线)";
		}
		// Any other non-empty message falls through to this plain failure text.
		return "(连接失败)";
	}

	class ViewHolder {
		private View itemView;
		private View editView;
		private TextView checkView;
		private TextView nameView;
		private TextView textView;
	}
}
