package com.solnorix.model;

import java.io.Serializable;

/**
 * One ad as the ad service sends it (read with Gson, so field names are the JSON keys). It travels
 * in intents, so it and its content are Serializable.
 */
public class AdData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 投放计划 id，展示/点击上报时作为 planId */
	public int planId;
	/** 广告位 id，上报时作为 pid */
	public String space;
	/** 广告类型，见 AdConstant.AdType（FEED、FOOT_BAN、T_FOCUS、F_OPEN …） */
	public String type;
	/** 素材样式，见 AdConstant.AdStyleCode（IMG、GIF、H5、MP4 …） */
	public String style_code;
	/** 投放频道："all" 或逗号分隔的 "类型.id"，如 "1.5,2.9"；杂志广告为杂志 id */
	public String tag;
	/** 第三方广告代码；有值时不再向服务端取素材 */
	public String code;
	/** 专题广告 id；有值时不再向服务端取素材 */
	public String special_id;
	/** 上报用的 ip；为空时用本机 ip */
	public String ip;
	/** 第三方展示监测地址，多个以 "*viva*" 连接 */
	public String imp_link;
	/** 第三方点击监测地址，多个以 "*viva*" 连接 */
	public String clk_link;
	/** 点击动作，见 AdConstant.AdActionCode；为空时不可点击 */
	public String action_code;
	/** 开屏样式：half 半屏、full 全屏 */
	public String splash_theme;
	/** 落地页地址，或跳转应用内页面的 JSON */
	public String target;
	/** 安卓专用落地页地址，优先于 target */
	public String android_info;
	/** 交给落地页的数据 */
	public String android_url;
	/** 素材地址前缀，与 content.fileName 相连 */
	public String basePath;
	/** 素材 */
	public Content content;
	/** 定制名称（信息流视频下方显示） */
	public String customAlias;
	/** 1 表示信息流广告已展示过，重建时不再上报 */
	public int feedAd_refersh;
	/** 展示秒数（开屏、插屏） */
	public int second;
	/** 素材宽高；为 0 时按默认比例 */
	public int width;
	public int height;
	/** 1 表示图片素材按网页方式显示 */
	public int adFrom;
	/** 在列表中的位置，从 1 开始 */
	public int position;
	/** 杂志插页广告插在第几页之后，从 1 开始 */
	public int mag_page;

	public static class Content implements Serializable {

		private static final long serialVersionUID = 1L;

		/** 标题 */
		public String title;
		/** 素材完整地址，优先于 fileName */
		public String url;
		/** 素材文件名（与 basePath 相连） */
		public String fileName;
		/** 视频封面文件名 */
		public String coverFile;
		/** 信息流样式，见 AdConstant.AdThemeCode */
		public String theme;
	}
}
