/*
 * Holds broadcast action strings, the four actions sharing the viva.ch. prefix, plus one extra
 * name placed beside the foreground action.
 */
package viva.ch.base;

public class VivaIntent {
	
	/**
	 * 微信分享回调
	 */
	public static final String broadcast_weixin_finish = "viva.ch.weixin.finish";
	
	/**
	 * 唱读入口 时间变化
	 */
	public static final String broadcast_changdu_time = "viva.ch.changdu.time";
	
	/**
	 * 唱读切换到上层显示icon
	 */
	public static final String broadcast_changdu_startforeground = "viva.ch.changdu.startforeground";
	/**
	 * Unlike the others this value has no viva.ch. prefix, so it is not shaped like an action
	 * name.
	 */
	public static final String broadcast_changdu_startforeground_showicon = "showicon";
	
	/**
	 * 发现是否加载完hoodinner
	 */
	public static final String broadcast_discover_loadfinish = "viva.ch.discover.loadfinish";
}
