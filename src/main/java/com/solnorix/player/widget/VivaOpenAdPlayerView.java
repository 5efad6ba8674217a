/*
 * Abstract open-screen ad view that only forwards both constructors to
 * VivaPlayerAbstractVideoView, leaving its abstract player methods to subclasses.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 开屏广告的播放视图：播放下载到本地的广告视频，本地路径不论扩展名都按本地视频播放
 * （见 getPlayType）
 */
public abstract class VivaOpenAdPlayerView extends VivaPlayerAbstractVideoView {

	public VivaOpenAdPlayerView(Context context) {
		super(context);
	}

	public VivaOpenAdPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
