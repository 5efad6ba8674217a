/*
 * Holds the ad module's shared constants in nested interfaces: text colours for day and night
 * screens, cache file names, tracking action codes, creative style and theme codes, placement
 * types, API endpoints and app ids. The class has no state or methods, and callers read values as
 * AdConstant.Group.NAME. Several groups reuse the same string, so the group decides the meaning.
 */
package com.solnorix.constant;

public class AdConstant {

	/**
	 * Six-digit hex RGB strings: name text is white at night and dark gray by day, and alias text
	 * is a muted gray in both modes.
	 */
	public static interface ColorConstant {
		// 新闻头条夜间模式下颜色
		public static final String NAME_TEXT_NIGHT_MODE = "#ffffff";
		public static final String ALIAS_TEXT_NIGHT_MODE = "#5e5e5e";

		// 新闻头条白天模式下颜色
		public static final String NAME_TEXT_DAY_MODE = "#333333";
		public static final String ALIAS_TEXT_DAY_MODE = "#999999";
	}

	/**
	 * Base names are stored without the ".txt" suffix, which is kept as its own constant and must
	 * be appended separately.
	 */
	public static interface FileConstant {
		public static final String FILE_CONSTANT_FILE_FOLDER = "ad";
		public static final String FILE_CONSTANT_AD_LIST = "adlist";
		public static final String FILE_CONSTANT_OPEN = "open";
		public static final String FILE_CONSTANT_PARAMS = "params";
		public static final String CACHE_FILE_SUFFIX = ".txt";
	}

	/**
	 * The click and download-start codes have no OP_ prefix, unlike the show, activate and install
	 * codes.
	 */
	public static interface AdActionCode {
		// 操作代码 O 展示 | A 激活 | C 点击 | I 安装 | D下载
		public static final String OP_O = "OP_O"; // 展示
		public static final String OP_A = "OP_A"; // 激活
		public static final String OP_I = "OP_I"; // 安装
		public static final String CALL = "CALL"; // C 点击
		public static final String DOWN = "DOWN"; // C 下载开始
	}

	/**
	 * AdStyleCode.HEAT is "HEAT_BTN" while AdType.HEAT is "HEAT", so the two constants cannot be
	 * swapped in comparisons.
	 */
	public static interface AdStyleCode {
		public static final String HEAT = "HEAT_BTN"; // 插屏广告
		public static final String IMG = "IMG"; // 图片广告
		public static final String GIF = "GIF"; // gif图片广告
		public static final String H5 = "H5"; // H5广告
		public static final String TEXT = "TEXT"; // 文本广告 
		public static final String FEED = "FEED"; // 信息流广告
		public static final String MP4 = "MP4"; // 视频广告
	}

	/**
	 * MP4 and H5 carry the same strings as the matching AdStyleCode fields.
	 */
	public static interface AdThemeCode {
		public static final String SMALL_VIDEO = "small"; // 信息流小视频
		public static final String BIG_VIDEO = "big"; // 信息流大视频
		public static final String MP4 = "MP4"; // 应用详情页视频
		public static final String H5 = "H5"; // 切边
		public static final String APP_D = "app_d"; // 应用市场广告
		public static final String LEFT_R = "left_r"; // 应用市场右图广告
		public static final String BIG_IMG = "big_img"; // 应用市场大图广告
	}

	public static interface AdOpenThemeCode {
		public static final String HALF = "half"; // 半窗竞价广告
		public static final String FULL = "full"; // 全窗竞价广告 全屏和竞价都用

	}

	/**
	 * Each endpoint is built by appending a path to the application's SERVER value; the default
	 * and test URLs both resolve to "/corps", and the lifeNews endpoint is the bare server.
	 */
	public static interface AdApiEnd {
		public static final String API_ENDPOINT_URL = viva.ch.app.VivaApplication.SERVER + "/corps";
		public static final String API_ENPOINT_URL_LIFENEWS = viva.ch.app.VivaApplication.SERVER;
		public static final String API_ENDPOINT_URL_TEST = viva.ch.app.VivaApplication.SERVER + "/corps";
		public static final String API_ENPOINT_URL_JIANGCHENG = viva.ch.app.VivaApplication.SERVER + "/jiangCh";
		public static final String API_ENPOINT_URL_ZHENGFU = viva.ch.app.VivaApplication.SERVER + "/zhengFu";

	}

	public static interface AdTag {
		public static final String ALL = "all";
	}

	/**
	 * Integer flags, with 0 for day and 1 for night.
	 */
	public static interface AdScreenMode {
		public static final int AD_DAY_MODE = 0;// 白天
		public static final int AD_NIGHT_MODE = 1;// 夜间
	}

	public static interface AdType {
		public static final String FEED = "FEED";// 信息流
		public static final String HEAT = "HEAT";// 热点
		public static final String FOOT_BAN = "FOOT_BAN";// 底部的banner
		public static final String MAG_INTER = "MAG_INTER";// 裁图后的banner
		public static final String HEAD_NAME = "HEAD_NAME";// headname的text
		/**
		 * The stored value is "SPE_DIRECT", not the field name, and any string comparison has to
		 * use that value.
		 */
		public static final String SPEC_DIRECT = "SPE_DIRECT";// 大图直投
		public static final String SPEC_HEAD = "SPEC_HEAD";// 头部大图
		public static final String BIZ_DIRECT = "BIZ_DIRECT";// 大图红包
		public static final String T_FOCUS = "T_FOCUS";
		public static final String E_VIDEO = "E_VIDEO";// 信息流video
		public static final String F_VIDEO = "F_VIDEO";// 全屏video
		public static final String PAUSE_IMG = "PAUSE_IMG";// pause图片
		public static final String F_OPEN = "F_OPEN";// 开屏图片
		public static final String INTER = "INTER";// 插屏图片
	}

	public static interface AdHotPopTheme {
		public static final String HOT_POP_THEME_GIF = "gif";
		public static final String HOT_POP_THEME_IMG = "img";
	}

	/**
	 * Two ids share spelling with endpoint paths: "jiangCh" with "/jiangCh" and "zhengFu" with
	 * "/zhengFu".
	 */
	public interface AdAppIdConstant {
		String AD_APPID_VIVA = "chaoyang";
		String AD_APPID_LIFENEWS = "lifeNews";
		String AD_APPID_JIANGCH = "jiangCh";
		String AD_APPID_ZHENGFU = "zhengFu";
	}
}
