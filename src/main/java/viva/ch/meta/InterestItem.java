/*
 * Pairs an integer key with a list of subscriptions through plain getters and setters; the list
 * reference is stored and returned as is, with no copying.
 */
package viva.ch.meta;

import java.util.ArrayList;

import viva.ch.meta.guidance.Subscription;

public class InterestItem {
	
	private int key;
	
	private ArrayList<Subscription> subScriptionList;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public ArrayList<Subscription> getSubScriptionList() {
		return subScriptionList;
	}

	public void setSubScriptionList(ArrayList<Subscription> subScriptionList) {
		this.subScriptionList = subScriptionList;
	}
	
}
