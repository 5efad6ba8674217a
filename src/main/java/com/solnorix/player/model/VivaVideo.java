/*
 * A Serializable set of public strings describing an on-demand video; VivaOnAirVideo extends it
 * with live-room fields.
 */
package com.solnorix.player.model;

import java.io.Serializable;

/**
 * 点播视频：播放器封面、标题、时长和播放地址
 */
public class VivaVideo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 标题
	 */
	public String videoTitle;

	/**
	 * 播放地址
	 */
	public String videoSource;

	/**
	 * 时长，已格式化的文字（如 01:02）
	 */
	public String videoDuration;

	/**
	 * 封面地址
	 */
	public String videoCoverUrl;
}
