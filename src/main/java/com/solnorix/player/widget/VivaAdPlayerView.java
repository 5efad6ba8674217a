/*
 * Ad video view with no behaviour of its own: both constructors pass straight to
 * VivaPlayerClipVideoView, which supplies everything else.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 广告视频的播放视图（信息流内与全屏 MediaPlayActivity）：与贴片广告同样的控制条
 * （倒计时、跳过、音量、查看详情、全屏），播放广告素材的视频地址
 */
public class VivaAdPlayerView extends VivaPlayerClipVideoView {

	public VivaAdPlayerView(Context context) {
		super(context);
	}

	public VivaAdPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
