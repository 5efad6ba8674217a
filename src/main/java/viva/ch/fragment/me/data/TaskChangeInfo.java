/*
 * Carries a currency total and an award count, as a serializable value.
 */
package viva.ch.fragment.me.data;

import java.io.Serializable;

public class TaskChangeInfo implements Serializable {
	private static final long serialVersionUID = -8013605292528815919L;
	public int currency;
	public int awardCount;
}
