/*
 * Converts between epoch-millisecond timestamps, calendar fields and display strings, using the
 * device's default time zone. Most formatters build a fresh SimpleDateFormat on each call, while
 * isToday, toDate and getDateFormat reuse per-thread instances held in ThreadLocals. The
 * relative-time helpers (getDistanceTime, getDistanceTimeForList, formatDynamicTime, getLiveTime)
 * choose a format by comparing the timestamp with the current clock through isToday, isNextday and
 * isYestoday, and the last two rely on isSameDate. getWelcomeText and welcomeTimeParser pick
 * greeting text and a time-of-day slot from the current date and time.
 */
package viva.ch.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import viva.ch.R;

/**
 * 日期操作类
 *
 */
public class ChDateUtil {

	/**
	 * Millisecond spans used by formatDynamicTime: 60,000 and 3,600,000.
	 */
	private static long oneMin = 60*1000l;//一分钟;
	private static long oneHour = oneMin*60l;//一小时;
	/**
	 * Pattern formatDynamicTime falls back to for times older than yesterday.
	 */
	private static String format_1 = "MM-dd HH:mm";

	/**
	 * 用于格式化日期
	 */
	private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		// Runs once per thread on the first get(); SimpleDateFormat keeps mutable state, so each
		// thread gets its own instance. toDate uses it for "yyyy-MM-dd HH:mm:ss" strings.
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	/**
	 * Per-thread date-only formatter that isToday uses to compare calendar dates as strings.
	 */
	private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};
	
	/**
	 * 对当前日期进行格式化，日期格式：yyyyMMddHHmmss
	 * @return String
	 */
	public static String getFormatDate() {
		Date currentTime = new Date();
		// Locale.CHINA fixes how fields are written, while the time zone stays the device default;
		// the output is fourteen digits, from year down to seconds.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		return simpleDateFormat.format(currentTime);
	}
	
	/**
	* @Description: 比较两个时间的时、分、秒
	*
	* @param:时间1
	* @param:时间2
	* @return：如果时间1大于时间2：1 ，如果小于：-1，如果等于：0
	*
	 */
	public static int compareTime(long dat1, long dat2){
		// Only time-of-day fields in the default zone are compared, so instants on different dates
		// with the same clock time return 0; milliseconds are ignored.
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(dat1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(dat2);
		int c1h = c1.get(Calendar.HOUR_OF_DAY); 
		int c2h = c2.get(Calendar.HOUR_OF_DAY);
		//先比较小时
		if(c1h>c2h){
			return 1;
		}else if (c1h<c2h) {
			return -1;
		}else{
			//如果小时相等，那么比较分钟
			int c1m = c1.get(Calendar.MINUTE);
			int c2m = c2.get(Calendar.MINUTE);
			 if(c1m>c2m){
					return 1;
				}else if (c1m<c2m) {
					return -1;
				}else{
					//如果分钟也相等，那么比较秒
					int c1s = c1.get(Calendar.SECOND);
					int c2s = c2.get(Calendar.SECOND);
					if(c1s>c2s){
						return 1;
					}else if (c1s<c2s) {
						return -1;
					}else{
						return 0;
					}
				}
		}
	}
	
	/**
	* @description: 比较两个日期是否是同一天
	*
	* @param: 将传入的时间都判断为毫秒数
	* @return:如果是同一天返回true，反之返回false
	*
	 */
	public static boolean isSameDate(long date1, long date2){
		// Each check is gated on the one before, so year, month and day of month must all match in
		// the default zone.
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(date2);
		boolean isSameYear = c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
		boolean isSameMonth = isSameYear && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
		boolean isSameDay = isSameMonth && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
		return isSameDay;
	}

	/**
	 * 日期转换成字符串=>yyyy年-MM月dd日-HH时mm分
	 * @param num
	 * @return str
	 */
	public static String parserTimeLongToString(long num) {
		String dateString = null;
		// A new formatter is built on every call, so any thread can use this; getStringToDate
		// parses the same pattern back.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分",Locale.getDefault());
		dateString = formatter.format(new Date(num));
		return dateString;
	}
	
	/**
	 * 时间戳转Ymd
	 * @param milSecond
	 * @return
	 */
	public static String parserTimeLongToYmd(long milSecond){
		String dateString = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		dateString = formatter.format(new Date(milSecond));
		return dateString;
	}
	/**
	 * 时间戳转化为字符串==>MM月DD日
	 * @param milSecond
	 * @return
	 */
	public static String parserTimeLongToMD(long milSecond){
		String dateString = null;
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日",Locale.getDefault());
		dateString = formatter.format(new Date(milSecond));
		return dateString;
	}

	public static String parserMonthNoZero(long milSecond){
       // Date.getMonth is zero-based, hence the +1, giving 1 to 12.
       String month = (new Date(milSecond).getMonth()+1)+"";
	   if(!TextUtils.isEmpty(month)&& month.startsWith("0")){
		  month =  month.replace("0","");
	   }
	   return month;
	}
	public static String parserDayNoZero(long milSecond){
		// getDate returns the day of month, 1 to 31, in the default zone.
		String day = (new Date(milSecond).getDate())+"";
		if(!TextUtils.isEmpty(day)&& day.startsWith("0")){
			day = day.replace("0","");
		}
		return day;
	}
	
	public static String getMonth(){
		String month = (Calendar.getInstance().get(Calendar.MONTH)+1) + "";
		if(!TextUtils.isEmpty(month)&& month.startsWith("0")){
			month =  month.replace("0","");
		}
		return month;
	}
	
	public static String getDay(){
		String day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "";
		if(!TextUtils.isEmpty(day)&& day.startsWith("0")){
			day = day.replace("0","");
		}
		return day;
	}
	
	
	public static String getYearMonthDay(){
		int year;
		String month;
		String day;
		Calendar calendar = Calendar.getInstance();

		year = calendar.get(Calendar.YEAR);
		month = (calendar.get(Calendar.MONTH) + 1 )+ "";
		day = calendar.get(Calendar.DAY_OF_MONTH) + "";
		if(!TextUtils.isEmpty(month)&& month.startsWith("0")){
			month =  month.replace("0","");
		}

		if(!TextUtils.isEmpty(month)&& day.startsWith("0")){
			day = day.replace("0","");
		}

		// Yields year.month.day without zero padding, the same shape as the "yyyy.M.d" pattern;
		// getWelcomeText compares entries against this string.
		return year + "." + month + "." + day;
	}
	
	/**
	 * 时间戳转化为:  yyyy年MM月dd日
	 * @param milSecond
	 * @return
	 */
	public static String parserFeedBackTimeLongToMD(long milSecond){
		String dateString = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日",Locale.getDefault());
		dateString = formatter.format(new Date(milSecond));
		return dateString;
	}
	
	/**
	 * 时间戳转化为字符串==>MM月dd日HH:00
	 * @param milSecond
	 * @return
	 */
	public static String parserTimeLongToMDH(long milSecond){
		String dateString = null;
		// Digits are not pattern letters, so ":00" is literal and the minutes always show as zero.
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日HH:00",Locale.getDefault());
		dateString = formatter.format(new Date(milSecond));
		return dateString;
	}
	
	/**
	 * 时间戳转化为字符串==>yyyy年
	 * @param milSecond
	 * @return
	 */
	public static String parserTimeLongToYear(long milSecond){
		String dateString = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年",Locale.getDefault());
		dateString = formatter.format(new Date(milSecond));
		return dateString;
	}
	
	/**
	 * 时间戳转化为字符串==>HH小时
	 * @param milSecond
	 * @return
	 */
	public static String parserTimeLongToHour(long milSecond){
		String dateString = null;
		SimpleDateFormat formatter = new SimpleDateFormat("HH小时",Locale.getDefault());
		dateString = formatter.format(new Date(milSecond));
		return dateString;
	}
	
	/**
	 * 时间戳转化为字符串==>HH:mm
	 * @param milSecond
	 * @return
	 */
	public static String parserTimeLongToHM(long milSecond){
		String dateString = null;
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm",Locale.getDefault());
		dateString = formatter.format(new Date(milSecond));
		return dateString;
	}
	
	/**
	 * 时间戳转化为字符串==>MM月dd日 HH:mm
	 * @param milSecond
	 * @return
	 */
	public static String parserTimeLongToMDHM(long milSecond){
		String timeString = "";
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm",Locale.getDefault());
		timeString = formatter.format(new Date(milSecond));
		return timeString;
	}
	
	/**
	 * long类型的时间转化为成HH:mm:ss
	 * @param time
	 * @return
	 */
	public static String parserTimeLongToHMS(long time){
		// time is in seconds. For example, 75 gives minute 1 and second 15, so "01:15"; 3725 gives
		// minute 62, which the hour branch turns into hour 1, minute 2, so "1:02:05".
		long minute = time / 60;
		long second = time - minute * 60;
		// With minute 0, second is always below 60, so one of these two branches returns.
		if(minute == 0){
			if(second < 10){
				return "0" + minute + ":" + "0" + second;
			}else if(second < 60){
				return "0" + minute + ":" + second;
			}
		}else if(minute > 0 && minute < 10){
			if(second < 10){
				return "0" + minute + ":" + "0" + second;
			}else{
				return "0" + minute + ":" + second;
			}
		}else if(minute < 60){
			if(second < 10){
				return minute + ":" + "0" + second;
			}else{
				return minute + ":" + second;
			}
		}
		// Hours are neither padded nor capped: 36000 seconds gives 600 minutes, so "10:00:00".
		if(minute >= 60){
			long hour = minute / 60;
			minute = minute - 60 * hour;
			String str_second = "";
			if(second < 10){
				str_second = "0" + second;
			}else{
				str_second = "" + second;
			}
			if(minute < 10){
				return hour + ":" + "0" + minute + ":" + str_second;
			}else{
				return hour + ":" + minute + ":" + str_second;
			}
		}else{
			return minute + ":" + second;
		}
	}
	/**
	 * 时间戳转化为字符串==>HH:00
	 * @param milSecond
	 * @return
	 */
	public static String parserTimeLongToHMTimeLine(long milSecond){
		String dateString = null;
		SimpleDateFormat formatter = new SimpleDateFormat("HH:00",Locale.getDefault());
		dateString = formatter.format(new Date(milSecond));
		return dateString;
	}
	
	/**
	 * 对时间戳转化为：间隔时间
	 * @param milSecond
	 * @return
	 */
	public static String getDistanceTime(long milSecond){
		// Timestamps from today show HH:mm; any other day, past or future, shows MM月dd日.
		String result = "";
		if(isToday(milSecond)){//比较时间是否在当前的一天内
			result = parserTimeLongToHM(milSecond);
		}else{
			result = parserTimeLongToMD(milSecond);
		}
		return result;
	}

	/**
	 * 对时间戳转化为：间隔时间
	 * @param milSecond
	 * @return
	 */
	public static String getFeedBackDistanceTime(long milSecond){
		String result = "";
		if(isToday(milSecond)){//比较时间是否在当前的一天内
			result = parserTimeLongToHM(milSecond);
		}else{
			result = parserFeedBackTimeLongToMD(milSecond);
		}
		return result;
	}
	
	/**
	 * 对于按钮的，时间转化为间隔时间：
	 * @param milSecond
	 * @return
	 */
	public static String getDistanceTimeForButton(long milSecond){
		 String result = "";
		 if(isToday(milSecond)){//比较时间是否在当前的一天内
			// Same-day times show month, day and hour with a literal :00; other days show only
			// month and day.
			result = parserTimeLongToMDH(milSecond);
		}else{
			result = parserTimeLongToMD(milSecond);
		}
		return result;
	}
	
	
	/**
	 * 判断给定的时间距离当前时间是否大于一天
	 * @param milSecond
	 * @return
	 */
	public static boolean  isOverOneDay(long milSecond){
		boolean b = false;
		long currentTime = System.currentTimeMillis();
		// A future timestamp gives a negative diff and returns false, and integer division means
		// 23h59m ago also returns false.
		long diff = (currentTime - milSecond);
		long day = diff/(24 * 60 * 60 * 1000);
		if(day >= 1){
			b = true;
		}
		return b;
	}
	
	/**
	 * 根据传入的时间戳获取距离当前时间的小时间隔
	 * @param milSecond
	 * @return
	 */
	public static int getHourTime(long milSecond){
		Date futureDate = new Date(milSecond); 
		Date nowDate = new Date(System.currentTimeMillis()); 
		long stime = futureDate.getTime(); 
		long ntime = nowDate.getTime(); 
		long diff = ntime - stime; 
		// For example, 26 hours ago gives day 1 and hour 26 - 24 = 2, so 2 is returned; under one
		// hour ago, or a future time, returns 1.
		long day = diff/(24*60*60*1000); 
		long hour = (diff/(60*60*1000) - day*24); 
		int h;
		if(hour > 0){
			h = (int) hour;
		}else{
			h = 1;
		}
		return h;
	}
	
	/**
	 * 时间轴时间的格式化
	 * @param time
	 * @return
	 */
	public static String getTimeLineTime(long time){
		// Today shows HH:00 and other days show MM月dd日HH:00, so both drop the minutes.
		String timeStr = "";
		if(isToday(time)){ //传入的时间是否是时间戳当前时间的一天内
			timeStr = parserTimeLongToHMTimeLine(time);
		}else{
			timeStr = parserTimeLongToMDH(time);
		}
		return timeStr;
	}
	
	/**
	 * 判断传入的时间是否在系统时间的一天内
	 * @param time
	 * @return
	 */
	public static boolean isToday(long time){
		Date futureDate = new Date(time); 
		Date nowDate = new Date();
		// Compares yyyy-MM-dd strings for now and for time in the default zone, so the test is the
		// same calendar day, not within 24 hours.
		String date1 = dateFormater2.get().format(nowDate);
		String date2 = dateFormater2.get().format(futureDate);
		return date1.equals(date2);
	}
	
	/**
	 * 字符串转时间
	 * @param sdate
	 * @return
	 */
	public static Date toDate(String sdate) {
		try {
			// Expects "yyyy-MM-dd HH:mm:ss"; a string that fails to parse yields null, which
			// callers must handle.
			return dateFormater.get().parse(sdate);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @param milSecond
	 *            时间戳
	 * @return 1-7天显示几天前，7天以上显示日期，当天显示时间或分钟
	 */
	public static String getDistanceTimeForList(long milSecond) {
		// 0 is treated as no timestamp and shown as within one minute.
		if(milSecond==0){
			return "1分钟内";
		}
		Date futureDate = new Date(milSecond);
		Date nowDate = new Date(System.currentTimeMillis());
		long stime = futureDate.getTime();
		long ntime = nowDate.getTime();
		long diff = ntime - stime;

		// Each unit is what remains after the larger ones. For example, 3 days 5 hours ago gives
		// day 3, so "3天前"; 2 hours 10 minutes ago gives day 0 and hour 2, shown as HH:mm; 5
		// minutes ago gives "5分钟前".
		long day = diff / (24 * 60 * 60 * 1000);
		long hour = (diff / (60 * 60 * 1000) - day * 24);
		long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (diff / 1000);

		// 仅仅需要在以前提示日期，其它的都是以现在开始判定
		if (day > 0) {
			if (day <= 7) {
				return day + "天前";
			} else {
				if (day > 7) {
					return parserTimeLongToMD(milSecond);
				}
			}
		} else if (hour > 0) {
			if (hour < 24) {
				return parserTimeLongToHM(milSecond);
			}
		} else if (min > 0) {
			return min + "分钟前";
		} else {
			// Reached for gaps under a minute and for future timestamps, where every unit is zero
			// or negative.
			return "1分钟内";
		}
		return "1分钟内";
	}


	/**
	* @method: ChDateUtil
	* @description:符合规范的漫画时间格式
	* @param milSecond
	* @return: java.lang.String
	 */
	public static String parserComicTimeLongToMD(long milSecond){
		String dateString = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		dateString = formatter.format(new Date(milSecond));
		return dateString;
	}
	/**
	 * 获取当前时间字符串
	 * @return
	 */
	public static String getCurrentTime(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		return format.format(new Date());
	}
	
	/**
	  * 将字符串转为时间戳
	  * @param time
	  * @return
	  */
	 public static long getStringToDate(String time) {
		 // On a parse failure d keeps its initial value, so the current time is returned instead
		 // of throwing.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分");
		 Date d = new Date();
		 try {
			 d = sdf.parse(time);
		 } catch (ParseException e) {
			 e.printStackTrace();
		 }
		 return d.getTime();
	 }

	public static String getLiveTime(long milSecond){
		// Today and tomorrow are judged against the device clock in the default zone; other days
		// use the full month, day and time form.
		if(isToday(milSecond)){
			return parserLiveTodayTimeLongToHM(milSecond);
		}else if(isNextday(milSecond)){
			return parserLiveNextdayTimeLongToHM(milSecond);
		}else{
			return parserTimeLongToMDHM(milSecond);
		}
	}

	/**
	 * 判断传入的时间是否是明天
	 * @param time
	 * @return
	 */
	public static boolean isNextday(long time){
		Date futureDate = new Date(time);
		Date nowDate = new Date(System.currentTimeMillis());
		// The timestamp's calendar date in the default time zone is compared with the date one
		// day after today.
		int t1 = futureDate.getDay();
		int t2 = nowDate.getDay();
		int r =t1 - t2 ;
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 1);
		// Adding a day through Calendar rolls over month and year ends before isSameDate compares
		// the fields.
		if(isSameDate(time, next.getTimeInMillis())){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 判断传入的时间是否是昨天
	 * @param time
	 * @return
	 */
	public static boolean isYestoday(long time){
		Date futureDate = new Date(time);
		Date nowDate = new Date(System.currentTimeMillis());
		int t1 = futureDate.getDay();
		int t2 = nowDate.getDay();
		int year1 = futureDate.getYear();
		int year2 = nowDate.getYear();
		int month1 = futureDate.getMonth();
		int month2 = nowDate.getMonth();
		//同年份，月份
		int r =t1 - t2 ;
		// The timestamp's calendar date in the default time zone must be the day before today.
		Calendar prev = Calendar.getInstance();
		// Calendar subtracts the day with month and year rollover, so on the first of a month this
		// matches the last day of the previous month.
		prev.add(Calendar.DAY_OF_MONTH, -1);
		if(isSameDate(time, prev.getTimeInMillis())){
			return true;
		}else{
			return false;
		}

	}

	public static boolean isBeforeVersion630(long time){
		Date finalDate = new Date(116,10,22);
		Date futureDate = new Date(time);
		// compareTo yields -1 only when time is strictly earlier than finalDate; an equal or later
		// time returns false.
		int getRet = futureDate.compareTo(finalDate);
		if(getRet==-1){
			return true;
		}
		return false;
	}

	public static String parserLiveTodayTimeLongToHM(long milSecond){
		String timeString = "今天 ";
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm",Locale.getDefault());
		timeString+=formatter.format(new Date(milSecond));
		return timeString;
	}

	public static String parserLiveNextdayTimeLongToHM(long milSecond) {
		String timeString = "明天 ";
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
		timeString += formatter.format(new Date(milSecond));
		return timeString;
	}

	/**
	 * Filled lazily, once per thread, by getDateFormat and shared by IsToday and IsYesterday.
	 */
	private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<SimpleDateFormat>();
	public static SimpleDateFormat getDateFormat() {

		if (null == DateLocal.get()) {
			DateLocal.set(new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA));
		}
		return DateLocal.get();
	}

	public static boolean IsToday(String day) throws ParseException {
		Calendar pre = Calendar.getInstance();
		Date predate = new Date(System.currentTimeMillis());
		pre.setTime(predate);

		Calendar cal = Calendar.getInstance();
		// Parses "yyyy-MM-dd"; bad input throws ParseException to the caller instead of returning
		// false.
		Date date = getDateFormat().parse(day);
		cal.setTime(date);

		// Day-of-year is compared only within the same year, so any date in another year returns
		// false.
		if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
			int diffDay = cal.get(Calendar.DAY_OF_YEAR)
					- pre.get(Calendar.DAY_OF_YEAR);

			if (diffDay == 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean IsYesterday(String day) throws ParseException {
		Calendar pre = Calendar.getInstance();
		Date predate = new Date(System.currentTimeMillis());
		pre.setTime(predate);

		Calendar cal = Calendar.getInstance();
		Date date = getDateFormat().parse(day);
		cal.setTime(date);
		// Because the years must match, the last day of one year is not reported as yesterday on
		// the first day of the next.
		if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
			int diffDay = cal.get(Calendar.DAY_OF_YEAR)
					- pre.get(Calendar.DAY_OF_YEAR);

			if (diffDay == -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 格式化动态时间
	 *
	 * @param time
	 * @return
	 */
	public static String formatDynamicTime(long time) {

		String str = "";

		long theCurrentTime =  System.currentTimeMillis();

		long duration = theCurrentTime - time;
		// Non-positive time returns an empty string.
		if (time > 0) {
			// A future time gives a negative duration and is reported as "刚刚".
			if (duration < oneMin) {
				return "刚刚";
			} else if (duration >= oneMin && duration <= oneHour) {
				// For example, 90,000 ms gives 1; a duration equal to oneHour still lands here and
				// gives 60, because the upper bound is inclusive.
				int minute = (int) (duration / oneMin);
				return minute + "分钟前";
			} else if (isToday(time) && duration > oneHour) {
				// Whole hours, truncated: 2.5 hours ago gives 2.
				int hour = (int) (duration / oneHour);
				return hour + "小时前";
			} else if (isYestoday(time)) {
				return "昨天";
			} else {
				// Times before yesterday, or beyond it in the future, are shown as month-day
				// hour:minute.
				str = getTime(time, format_1);
			}
		}
		return str;
	}


	public static String getTime(long time, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		// SimpleDateFormat.format(Object) accepts the boxed long as epoch milliseconds.
		return simpleDateFormat.format(time);
	}


	/**
	 * @param timeInLong
	 */
	public static String getYearMonthDay(long timeInLong) {
		// Gives the same unpadded shape as getYearMonthDay().
		return new SimpleDateFormat("yyyy.M.d").format(timeInLong);
	}

	public static String[] getWelcomeText(Context context){
		StringBuilder welcomeTexts = new StringBuilder();
		String currentDate = getYearMonthDay();
		String[] welcomes = context.getResources().getStringArray(R.array.welcome_time);
		for(String welecome : welcomes){
			// Each entry is "content_date". A date containing "year" matches when, with the current
			// year put in its place, it equals the current date string, so it recurs every year.
			String[] result = welecome.split("_");
			// Entries without an underscore give a single part and are skipped.
			if(result==null||result.length<=1){
				continue;
			}
			String content = result[0];
			String settingDate = result[1];
			// currentDate comes from getYearMonthDay(), so a setting date must use the unpadded
			// year.month.day form to match.
			if(currentDate.equals(settingDate) || (settingDate.contains("year") && currentDate.equals(settingDate.replace("year",String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))))){
				// content is the first split part, so it never contains "_"; joining with "_" and
				// splitting again later recovers each match.
				welcomeTexts.append(content +"_");
			}
		}
		String text = welcomeTexts.toString();
		// With no match this returns null rather than an empty array.
		if(TextUtils.isEmpty(text.trim())){
			return null;
		}
		// Drops the final "_" before splitting, so no empty element is produced.
		return text.substring(0,text.length()-1).split("_");
	}

	public static int welcomeTimeParser(long milSecond){
		// The slot is taken from the current device clock through Calendar.
		Calendar c = Calendar.getInstance();
		int r = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int curMin = 60*r + min;
		int WELCOME_TIME_1_START = 6*60;
		int WELCOME_TIME_1_END = 8*60+59;

		int WELCOME_TIME_2_START = 9*60;
		int WELCOME_TIME_2_END = 11*60+59;

		int WELCOME_TIME_3_START = 12*60;
		int WELCOME_TIME_3_END = 12*60+59;

		int WELCOME_TIME_4_START = 13*60;
		int WELCOME_TIME_4_END = 16*60+59;

		int WELCOME_TIME_5_START = 17*60;
		int WELCOME_TIME_5_END = 22*60+59;

		int WELCOME_TIME_6_START = 23*60;
		int WELCOME_TIME_6_END = 25*60+59;
		// Hours 0 and 1 are moved to 1440 plus the minutes since midnight, so 00:30 (1470) falls
		// in slot 6, whose range is 1380 to 1559.
		if(r <= 1){
			curMin = 24*60 + 60*r +min ;
		}
		// Slot 7 covers 02:00 to 05:59 (120 to 359); with the remap above, every minute of the day
		// falls in one of slots 1 to 7.
		int WELCOME_TIME_7_START = 0*60+120;
		int WELCOME_TIME_7_END = 5*60+59;

		// Both bounds are inclusive: 06:00 (360), 07:30 (450) and 08:59 (539) all return 1.
		if(WELCOME_TIME_1_START<=curMin&&curMin<=WELCOME_TIME_1_END){
			return 1;
		}else if (WELCOME_TIME_2_START<=curMin&&curMin<=WELCOME_TIME_2_END){
			return 2;
		}else if (WELCOME_TIME_3_START<=curMin&&curMin<=WELCOME_TIME_3_END){
			return 3;
		}else if (WELCOME_TIME_4_START<=curMin&&curMin<=WELCOME_TIME_4_END){
			return 4;
		}else if (WELCOME_TIME_5_START<=curMin&&curMin<=WELCOME_TIME_5_END){
			return 5;
		}else if(WELCOME_TIME_6_START<=curMin&&curMin<=WELCOME_TIME_6_END){
			return 6;
		}else if(WELCOME_TIME_7_START<=curMin&&curMin<=WELCOME_TIME_7_END){
			return 7;
		}else{
			return 0;
		}
	}
}
