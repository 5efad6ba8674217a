/*
 * One callback that receives the title, image, text and link to share.
 */
package com.solnorix.listeners;

/**
 * 广告详情页（网页）要求分享时的回调。
 */
public interface OnAppShareListener {

	void onShare(String title, String image, String content, String link);
}
