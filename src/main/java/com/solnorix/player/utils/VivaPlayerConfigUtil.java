package com.solnorix.player.utils;

/**
 * 直播播放器的全局配置：直播间各服务地址（由 WebSocketManager.configLiveBroadcast 设置）、
 * 线路类型和上次记录的网络状态
 */
public class VivaPlayerConfigUtil {

	/**
	 * 线路类型：自有直播、阿里云、腾讯云
	 */
	public static final int ROOM_TYPE_ONAIR = 0;
	public static final int ROOM_TYPE_ALI = 1;
	public static final int ROOM_TYPE_TENCENT = 2;

	/**
	 * 登录地址（HTTP POST，返回 sessionId）
	 */
	public static String mLiveBroadcastLoginHost = "";

	/**
	 * 聊天室 STOMP 地址
	 */
	public static String mLiveBroadcastRoomHost = "";

	/**
	 * 历史消息地址
	 */
	public static String mLiveBroadcastIMHost = "";

	/**
	 * 弹幕页面地址
	 */
	public static String mLiveBroadcastBarrageHost = "";

	/**
	 * 上次记录的网络状态：NONE、WIFI、CELLAR
	 */
	public static String mLastNetState = "NONE";
}
