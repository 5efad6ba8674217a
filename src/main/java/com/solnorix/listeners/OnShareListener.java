/*
 * Callbacks for sharing an ad and for opening the app page that a JSON target names.
 */
package com.solnorix.listeners;

import android.content.Context;

import com.solnorix.model.AdData;

/**
 * 广告视图的回调：分享广告、跳转到应用。
 */
public interface OnShareListener {

	void onShare(AdData shareData);

	void onJumpApp(Context context, AdData adData);
}
