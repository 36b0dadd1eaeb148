package com.brirodex.adapter;

import com.brirodex.activity.IntelligentLimit2Activity;

/**
 * The task screen's channel grid: the same grid as ExecuteLimitAdapter, selected by
 * IntelligentLimit2Activity.curSelectDatas.
 */
public class IntelligentLimit2Adapter extends ExecuteLimitAdapter {

	public IntelligentLimit2Adapter(IntelligentLimit2Activity activity) {
		super(activity, activity.curSelectDatas);
	}
}
