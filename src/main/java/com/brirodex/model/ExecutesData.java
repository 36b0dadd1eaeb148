/*
 * Pairs a group's int index with its name; until they are set, index_id is 0 and name is null.
 */
package com.brirodex.model;

import java.io.Serializable;

/**
 * One switch group (scene) of a box.
 */
public class ExecutesData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int index_id;
	private String name;

	public int getIndex_id() {
		return index_id;
	}

	public void setIndex_id(int index_id) {
		this.index_id = index_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
