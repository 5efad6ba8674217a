/*
 * Holds the context a topic list needs: a mode code in fromWhere and, depending on the
 * constructor, a FragmentActivity plus either a collect-state listener or a history long-click
 * listener, all read back through getters. Callers can check getFromWhere to learn which listener
 * was supplied.
 */
package viva.ch.bean.message;

import android.support.v4.app.FragmentActivity;

import viva.ch.adapter.TopicInfoListAdapter;
import viva.ch.meta.topic.TopicItem;

public class TimeLineViewController {

	/**
	 * Every constructor overwrites this default of 0, so it always holds either the caller's code,
	 * -10087 or -10086.
	 */
	private int fromWhere = 0;

	public TimeLineViewController(int fromWhere) {
		this.fromWhere = fromWhere;
	}

	// marks the collect list
	public TimeLineViewController(FragmentActivity mContext, TopicInfoListAdapter.OnCollectStateChangeLitener litener) {
		this.dialogContext = mContext;
		this.litener = litener;
		this.fromWhere = -10087;
	}

	private FragmentActivity dialogContext;
	private TopicInfoListAdapter.OnCollectStateChangeLitener litener;
	/**
	 * Null after the int-only constructor, because only the two listener constructors assign
	 * dialogContext.
	 */
	public FragmentActivity getDialogContext() {
		return dialogContext;
	}

	public int getFromWhere() 
    {
        return fromWhere;
	}
	
	public TopicInfoListAdapter.OnCollectStateChangeLitener getLitener() {
		return litener;
	}

	private OnHisoryLongClickListener onHisoryLongClickListener;

	// marks the history list
	public TimeLineViewController(FragmentActivity mContext, OnHisoryLongClickListener clickListener) {
		this.dialogContext = mContext;
		this.onHisoryLongClickListener = clickListener;
		this.fromWhere = -10086;
	}

	public OnHisoryLongClickListener getOnHisoryLongClickListener() {
		return onHisoryLongClickListener;
	}

	public  interface OnHisoryLongClickListener {
		void onLongClick(TopicItem topicItem);
	}
}
