/*
 * One callback that delivers the looked-up ad, or null when there is none.
 */
package com.solnorix.listeners;

import com.solnorix.model.AdData;

/**
 * 异步取广告的回调：在主线程回调，没有可展示的广告时为 null。
 */
public interface OnGetDataListener {

	void onGetData(AdData ad);
}
