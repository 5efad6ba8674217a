/*
 * Serializable wrapper around a list of subscriptions, whose getter and setter pass the list
 * reference straight through without copying.
 */
package viva.ch.bean;

import java.io.Serializable;
import java.util.ArrayList;

import viva.ch.meta.guidance.Subscription;

public class OrderInfo implements Serializable {
	
	private ArrayList<Subscription> mList;

	public ArrayList<Subscription> getmList() {
		return mList;
	}

	public void setmList(ArrayList<Subscription> mList) {
		this.mList = mList;
	}
	
}
