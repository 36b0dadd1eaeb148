/*
 * Bundles one scene's header with its lists of conditions and actions, plus a separate list of
 * scenes. The lists start empty, but each list setter replaces the whole list with the caller's
 * own reference, so later changes the caller makes to that list show through, and passing null
 * leaves the getter returning null.
 */
package com.brirodex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A smart-linkage scene with its conditions and tasks.
 */
public class CombineScenDetailData implements Serializable {

	private static final long serialVersionUID = 1L;

	private CombineScenData scenData;
	private List<CombineScenData> scens = new ArrayList<CombineScenData>();
	private List<ConditionData> conditions = new ArrayList<ConditionData>();
	private List<ActionData> actions = new ArrayList<ActionData>();

	public CombineScenData getScenData() {
		return scenData;
	}

	public void setScenData(CombineScenData scenData) {
		this.scenData = scenData;
	}

	/**
	 * scens can be replaced but has no getter here.
	 */
	public void setScens(List<CombineScenData> scens) {
		this.scens = scens;
	}

	public List<ConditionData> getConditions() {
		return conditions;
	}

	public void setConditions(List<ConditionData> conditions) {
		this.conditions = conditions;
	}

	public List<ActionData> getActions() {
		return actions;
	}

	public void setActions(List<ActionData> actions) {
		this.actions = actions;
	}

}
