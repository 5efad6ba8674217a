/*
 * Pairs a group header with its SubAll entries; when no list is set, getAllList returns a new
 * empty list that is not stored.
 */
package viva.ch.meta.me.sub;

import java.util.ArrayList;

public class SubDataAll extends SubData {

	ArrayList<SubAll> allList;

	public ArrayList<SubAll> getAllList() {
		return allList != null ? allList : new ArrayList<SubAll>();
	}

	public void setAllList(ArrayList<SubAll> allList) {
		this.allList = allList;
	}

	
}
