/*
 * Adds live-room data to the on-demand video model as public fields with no checks. It inherits
 * Serializable from VivaVideo.
 */
package com.solnorix.player.model;

/**
 * 直播间视频：在点播视频之上加直播状态、线路和聊天室
 */
public class VivaOnAirVideo extends VivaVideo {

	/**
	 * Fixed at 1, so an object serialized earlier still reads back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 直播状态：INITED 未开始，STARTED 直播中，STOPPED 已结束（可回看）
	 */
	public String videoStatus;

	/**
	 * 线路类型，见 VivaPlayerConfigUtil.ROOM_TYPE_*
	 */
	public int liveRoomType;

	/**
	 * 聊天室ID，弹幕按它订阅
	 */
	public int videoRoomId;

	/**
	 * 当前用户ID，用来区分自己发的弹幕
	 */
	public String userId;

	/**
	 * 是否是录播
	 */
	public boolean isRecodeVideo;

	/**
	 * 弹幕是否默认打开
	 */
	public boolean isShotDefaultOpen;

	public String aliLiveHlsUrl;
	public String aliLiveRtmpUrl;
	public String aliRecordId;
	public String aliRecordUrl;
	/**
	 * 录像时长，已格式化的文字
	 */
	public String aliVideoDuration;

	/**
	 * 竖屏、横屏时的视频区域大小（dp）
	 */
	public int videoPWidth;
	public int videoPHeight;
	public int videoLWidth;
	public int videoLHeight;
}
