/*
 * Pairs a group header with its SubNew entries; when no list is set, getNewList returns a new
 * empty list that is not stored.
 */
package viva.ch.meta.me.sub;

import java.util.ArrayList;

public class SubDataNew extends SubData {

	ArrayList<SubNew> newList;

	public ArrayList<SubNew> getNewList() {
		return newList != null ? newList : new ArrayList<SubNew>();
	}

	public void setNewList(ArrayList<SubNew> newList) {
		this.newList = newList;
	}

}
