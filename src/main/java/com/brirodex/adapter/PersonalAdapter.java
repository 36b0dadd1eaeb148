/*
 * Shows four fixed rows, with labels from NAMES and values from activity.userData read at each
 * bind. Each row's tag is its index plus one, so it equals the 1-based type the activity's item
 * action expects.
 */
package com.brirodex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirodex.activity.PersonalActivity;
import com.brirodex.activity.R;
import com.brirodex.model.UserData;

/**
 * The profile rows, in MyActivity's type order: 1 nickname, 2 name, 3 address, 4 phone. Each row
 * carries its type (Integer) as tag for PersonalActivity.itemAction.
 */
public class PersonalAdapter extends BaseAdapter {

	private static final String[] NAMES = { "昵称", "姓名", "地址", "联系电话" };

	private final PersonalActivity activity;
	private final LayoutInflater layoutInflater;

	public PersonalAdapter(PersonalActivity activity) {
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int i) {
		return NAMES[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		if (view == null) {
			view = layoutInflater.inflate(R.layout.personal_cell, parent, false);
		}
		// Example: index 0 gets tag 1 (nickname) and index 3 gets tag 4 (phone).
		view.setTag(i + 1);
		((TextView) view.findViewById(R.id.cell_name)).setText(NAMES[i]);
		// Until userData is loaded, every value shows as empty text.
		UserData userData = activity.userData;
		String value = null;
		if (userData != null) {
			if (i == 0) {
				value = userData.getNickName();
			} else if (i == 1) {
				value = userData.getUserName();
			} else if (i == 2) {
				value = userData.getAddress();
			} else {
				value = userData.getTelephone();
			}
		}
		((TextView) view.findViewById(R.id.cell_value)).setText(value == null ? "" : value);
		return view;
	}
}
