/*
 * Gathers shared names and limits: the settings file name, preference key strings, and numbers
 * used for the home top ad and a home time span.
 */
package viva.ch.base;

/**
 * Static final primitives and strings are compile-time constants copied into the classes that use
 * them, so changing a value here needs those classes rebuilt.
 */
public class Constant {
	/**
	 * 持久化实体
	 */
	public static final String set_xml = "viva_setting.xml";

	/**
	 * 发现
	 */
	public static final String firststartdiscover = "firststartdiscover";
	
	/**
	 * 活动
	 */
	public static final String firststarthuodong = "firststarthuodong";
	
	/**
	 * 第一次进入唱读
	 */
	public static final String CHANGDU_FISRT_ENTER = "changdu_first_enter";
	
	/**
	 * 推送开关
	 */
	public static final String KEY_JPUSH_ABLE = "key_push_able"; 
	
	/**
	 * 重要运营信息推送
	 */
	public static final String SETTING_SYSTEM_REMIND = "setting_system_remind"; 
	
	/**
	 * 动态提醒推送
	 */
	public static final String SETTING_DYNAMIC_REMIND = "setting_dynamic_remind"; 
	
	/**
	 * 日历开机页列表刷新
	 */
	public static final String MY_CALENDAR_LIST_REFRESH = "my_calendar_list_refresh";
	
	/**
	 * 极光sdk是否对此用户注册过，若注册过则上报本地上报过对应的reg_id
	 */
	public static final String PUSH_REG_ID = "push_reg_id";
	
	public static final String HOME_TOPAD_TIMES_KEY = "home_topad_times";
	
	public static final int HOME_TOPAD_TIMES_MAX = 2;
	
	public static final String HOME_TOPAD_SHOWABLE = "home_topad_showable";
	
	public static final String HOME_TOPAD_LAST_SHOWDAY = "YYYYMMDD";
	
	/**
	 * 20 * 60 * 1000 = 1,200,000 milliseconds, that is twenty minutes, well within int range.
	 */
	public static final int HOME_TIME_LONG = 20 * 60 * 1000;
	
	public static final int[] HOME_TOPAD_SUPPUTPHONES = {1080,720,800,960,540};
}
