package com.brirodex.adapter;

import android.app.Activity;
import android.content.Context;

import com.brirodex.activity.AddEleApplActivity;
import com.brirodex.activity.RealTimeActivity;
import com.brirodex.model.ChannelData;

/**
 * The channel grid of RealTimeActivity and AddEleApplActivity: the same grid as
 * ExecuteLimitAdapter, the cell of the activity's channelData selected.
 */
public class LimitAdapter extends ExecuteLimitAdapter {

	public LimitAdapter(Context context) {
		super((Activity) context, null);
	}

	@Override
	boolean isSelected(ChannelData channelData) {
		ChannelData selected = null;
		if (activity instanceof RealTimeActivity) {
			selected = ((RealTimeActivity) activity).channelData;
		} else if (activity instanceof AddEleApplActivity) {
			selected = ((AddEleApplActivity) activity).channelData;
		}
		return selected != null && selected.getInfoId() != null && selected.getInfoId().equals(channelData.getInfoId());
	}
}
