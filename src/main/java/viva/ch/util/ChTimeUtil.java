/*
 * Converts between Unix timestamps in whole seconds and Date, Calendar or string forms, and
 * formats second counts as minutes and seconds. Every stamp-based method goes through stampToTime,
 * which multiplies by 1000. Fields are read from a Calendar or SimpleDateFormat in the device's
 * default time zone and locale, so the same stamp can yield different fields on different devices.
 */
package viva.ch.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChTimeUtil{
	/**
	 * Pattern used by getYear; its leading yyyy makes the first four characters the year.
	 */
	public static String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss.S";
	/**
	 * stamp转星期
	 * */
	public static String stampToWeek(long stamp){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(stampToTime(stamp));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so every value maps to one label
		// and the null start value is always replaced.
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		String weekStr = null;
		if(week == 1){
			weekStr = "周日";
		}else if(week == 2){
			weekStr = "周一";
		}else if(week == 3){
			weekStr = "周二";
		}else if(week == 4){
			weekStr = "周三";
		}else if(week == 5){
			weekStr = "周四";	
		}else if(week == 6){
			weekStr = "周五";	
		}else if(week == 7){
			weekStr = "周六";	
		}
		return weekStr;
	}
	/**
	 * 时间转时间戳
	 * */
	public static long timeToStamp(Date date){
		// Integer division drops the milliseconds: a Date at 1500 ms gives 1.
		return date.getTime() / 1000;
	}
	/**
	 * 时间戳转时间
	 * */
	public static Date stampToTime(long stamp) {
		// Inverse of timeToStamp apart from the dropped milliseconds; stamp 1 gives 1000 ms after
		// the epoch.
		return new Date(stamp * 1000L);
	}
	/**
	 * 获取当前系统时间戳
	 * */
	public static String getSystemTimeStamp(){
		// Zero-padded to a width of ten digits, so smaller values still produce a ten-character
		// string.
		return String.format("%010d", System.currentTimeMillis() / 1000);
	}
	/**
	 * 获取某个时间戳的时间细节
	 * */
	public static int getTimeDetail(long timeStamp, String option){
		Date date = stampToTime(timeStamp);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		// Calendar months start at 0, so January becomes 1.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		// option must be non-null because equals is called on it; an unrecognised option returns
		// 0, which looks the same as a real 0 such as minute 0.
		if(option.equals("day")){
			return day;
		}else if(option.equals("month")){
			return month;
		}else if(option.equals("year")){
			return year;
		}else if(option.equals("hour")){
			return hour;
		}else if(option.equals("minute")){
			return minute;
		}else if(option.equals("second")){
			return second;
		}
		return 0;
	}
	/**
	 * 字符串转Date类型
	 * */
	public static Date strToDate(String str){
		// Expects hyphens in the time part as well, so colon-separated times fail to parse; any
		// parse failure prints the stack trace and returns null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");  
	    Date date = null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	/**
	 * Date类型转字符串
	 * */
	public static String dateToStr(Date date){
		// Keeps only the calendar date; the time of day is dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		return sdf.format(date);
	}
	/**
	 * 秒数转成MM:ss形式
	 * */
	public static String sed2sedminu(int sec){
		String returnstring = null;
		// Minutes and seconds below 10 get a leading zero, and minutes are not capped: 125 gives
		// "02:05", 45 gives "00:45" and 6000 gives "100:00".
		if(sec >=60){
			int min = sec/60;
			int se = sec%60;
			if(min>9){
				if(se>9){
					returnstring = min+":"+se;
				}else{
					returnstring = min+":0"+se;
				}
			}else{
				if(se>9){
					returnstring = "0"+min+":"+se;
				}else{
					returnstring = "0"+min+":0"+se;
				}
			}
		}else{
			if(sec>9){
				returnstring = "00"+":"+sec;
			}else{
				returnstring = "00"+":0"+sec;
			}
		}
		return returnstring;
	}
	/**
	 * 获取年份
	 * */
	public static String getYear(long stamp){
		Date date = ChTimeUtil.stampToTime(stamp);
		String dateStr= new SimpleDateFormat(ChTimeUtil.FORMAT_FULL).format(date);
		// Takes the leading yyyy part of the FORMAT_FULL output, which is four characters for
		// four-digit years.
		return dateStr.substring(0,4);
	}
	/**
	 * 获取月份
	 */  
	public static int getMonth(long stamp){
		Date date = ChTimeUtil.stampToTime(stamp);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Adds 1 to the zero-based Calendar month, as getTimeDetail does.
		return calendar.get(Calendar.MONTH) + 1;
	}
	/**
	 * 获取天
	 */  
	public static int getDay(long stamp){
		Date date = ChTimeUtil.stampToTime(stamp);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * 获取小时
	 */  
	public static int getHour(long stamp){
		Date date = ChTimeUtil.stampToTime(stamp);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	/**
	 * 获取分钟
	 */  
	public static int getMinute(long stamp){
		Date date = ChTimeUtil.stampToTime(stamp);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MINUTE);
	}
	/**
	 * 获取秒
	 */  
	public static int getSecond(long stamp){
		Date date = ChTimeUtil.stampToTime(stamp);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.SECOND);
	}
	/**
	 * 获取毫秒
	 */  
	public static long getMillis(long stamp){
		Date date = ChTimeUtil.stampToTime(stamp);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Returns stamp times 1000, since setTime and getTimeInMillis round-trip the same instant.
		return calendar.getTimeInMillis() ;
	}
}
