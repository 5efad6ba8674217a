/*
 * Provides static helpers that turn epoch-millisecond timestamps into display strings in several
 * Chinese-labelled patterns. They also answer calendar questions, such as same day, today,
 * tomorrow or yesterday, relative to the device clock in the default time zone. Most relative
 * formatters, such as getDistanceTime, getLiveTime and formatDynamicTime, first classify the
 * timestamp with isToday, isNextday or isYestoday and then delegate to one of the constant-pattern
 * formatters. Shared SimpleDateFormat instances are held per thread in ThreadLocals, while most
 * formatters build a new instance on each call.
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

public class DateUtil {
    /**
     * Millisecond lengths of a minute (60,000) and an hour (3,600,000), used as the thresholds in
     * formatDynamicTime.
     */
    private static long oneMin = 1 * 60 * 1000;
    private static long oneHour = oneMin * 60;

    /**
     * Pattern formatDynamicTime uses when the timestamp is neither recent, today nor yesterday.
     */
    private static String format_1 = "MM-dd HH:mm";

    /**
     * Per-thread formatter for full date-time strings, read by toDate. The ThreadLocal gives each
     * thread its own SimpleDateFormat because one instance holds mutable parse and format state.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    /**
     * Per-thread day-only formatter. isToday compares two of its outputs to decide whether two
     * instants share a calendar day.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    // 每个线程独立的日期格式
    private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<SimpleDateFormat>();

    // 获得格式化的时间
    public static String getFormatDate() {
        // Returns the current moment as 14 digits, year through seconds, with no separators.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * 比较两个时间（只比较时分秒）
     *
     * @return 0 time1== time2, 1 time1>time2, -1 time1 < time2
     */
    public static int compareTime(long time1, long time2) {
        // Only the hour, minute and second fields are compared, in the default time zone, so the
        // dates and milliseconds of the two timestamps are ignored. For example, 10:05:30 on one
        // day against 10:05:10 on any other day returns 1. Fields are checked from most to least
        // significant, and the first difference decides.
        int result = 0;
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        int temp1 = c1.get(Calendar.HOUR_OF_DAY);
        int temp2 = c2.get(Calendar.HOUR_OF_DAY);
        if (temp1 > temp2) {// 比较小时
            return 1;
        } else if (temp1 < temp2) {
            return -1;
        }

        temp1 = c1.get(Calendar.MINUTE);// 比较分钟
        temp2 = c2.get(Calendar.MINUTE);
        if (temp1 > temp2) {
            return 1;
        } else if (temp1 < temp2) {
            return -1;
        }

        temp1 = c1.get(Calendar.SECOND);// 比较秒钟
        temp2 = c2.get(Calendar.SECOND);
        if (temp1 > temp2) {
            return 1;
        } else if (temp1 < temp2) {
            return -1;
        }
        return result;
    }

    /**
     * True only when year, month and day of month all match in the default time zone. Each later
     * check can only clear the flag set by the year comparison.
     */
    public static boolean isSameDate(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        boolean isSame = true;
        isSame = c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
        if (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)) {
            isSame = false;
        }
        if (c1.get(Calendar.DATE) != c2.get(Calendar.DATE)) {
            isSame = false;
        }
        return isSame;
    }

    // 转换成时间
    public static String parserTimeLongToString(long time) {
        // Output uses literal Chinese unit labels, and getStringToDate parses this same pattern
        // back into milliseconds.
        return new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分",
                Locale.getDefault()).format(new Date(time));
    }

    public static String parserTimeLongToYmd(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(time));
    }

    // 转换成月日
    public static String parserTimeLongToMD(long time) {
        return new SimpleDateFormat("MM月dd日", Locale.getDefault())
                .format(new Date(time));
    }

    // 转换成月（01月，则转成1月）
    public static String parserMonthNoZero(long time) {
        // Date.getMonth is zero-based, so adding 1 gives 1 to 12. The string comes from an int, so
        // a March timestamp gives "3".
        String month = new Date(time).getMonth() + 1 + "";
        if (!TextUtils.isEmpty(month) && month.startsWith("0")) {
            month = month.replace("0", "");
        }
        return month;
    }

    // 转换成日（01日，则转成1日）
    public static String parserDayNoZero(long time) {
        // getDate returns the day of month from 1 to 31, so the fifth gives "5".
        String day = new Date(time).getDate() + "";
        if (!TextUtils.isEmpty(day) && day.startsWith("0")) {
            day = day.replace("0", "");
        }
        return day;
    }

    // 获得月
    public static String getMonth() {
        // Calendar.MONTH is zero-based, hence the +1.
        String month = Calendar.getInstance().get(Calendar.MONTH) + 1 + "";
        if (!TextUtils.isEmpty(month) && month.startsWith("0")) {
            month = month.replace("0", "");
        }
        return month;
    }

    // 获取当前天
    public static String getDay() {
        String day = Calendar.getInstance().get(Calendar.DATE) + "";
        if (!TextUtils.isEmpty(day) && day.startsWith("0")) {
            day = day.replace("0", "");
        }
        return day;
    }

    // 获得这一天
    public static String getYearMonthDay() {
        // Builds today's date as year.month.day with no zero padding, the form that getWelcomeText
        // compares against its resource entries.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        String month = c.get(Calendar.MONTH) + 1 + "";
        String date = c.get(Calendar.DATE) + "";
        if (!TextUtils.isEmpty(month) && month.startsWith("0")) {
            month = month.replace("0", "");
        }

        if (!TextUtils.isEmpty(month) && date.startsWith("0")) {
            date = date.replace("0", "");
        }
        StringBuffer sb = new StringBuffer();
        sb.append(year).append(".").append(month).append(".").append(date);
        return sb.toString();
    }

    // 转换成年月日时间格式(反馈详情)
    public static String parserFeedBackTimeLongToMD(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
                .format(new Date(time));
    }

    // 转换成月日小时格式
    public static String parserTimeLongToMDH(long time) {
        // The 00 is literal text, so the minutes are dropped and the output shows only the hour,
        // e.g. 14:37 becomes 14:00.
        return new SimpleDateFormat("MM月dd日HH:00", Locale.getDefault())
                .format(new Date(time));
    }

    // 转换成年
    public static String parserTimeLongToYear(long time) {
        return new SimpleDateFormat("yyyy年", Locale
                .getDefault()).format(new Date(time));
    }

    // 转换成小时
    public static String parserTimeLongToHour(long time) {
        // Prints only the two-digit hour of day followed by a unit label.
        return new SimpleDateFormat("HH小时", Locale
                .getDefault()).format(new Date(time));
    }

    // 转换成小时和分钟
    public static String parserTimeLongToHM(long time) {
        return new SimpleDateFormat("HH:mm", Locale
                .getDefault()).format(new Date(time));
    }

    // 转换成月日小时分钟
    public static String parserTimeLongToMDHM(long time) {
        return new SimpleDateFormat("MM月dd日 HH:mm",
                Locale.getDefault()).format(new Date(time));
    }

    // 秒数转换成分:秒或时:分:秒
    public static String parserTimeLongToHMS(long time) {

        // The input is a count of seconds, not milliseconds. Under an hour the result is MM:SS
        // with zero padding, e.g. 75 gives minute 1, second 15 and "01:15".
        long minute = time / 60;
        long second = time - minute * 60;
        StringBuilder sb = new StringBuilder();
        if (minute == 0) {

            if (second < 10) {
                sb.append("0").append(minute).append(":").append("0")
                        .append(second);
            } else {
                if (second < 60) {
                    sb.append("0").append(minute).append(":").append(second);
                }
            }
        } else {
            if (minute > 0 && minute < 10) {
                if (second < 10) {
                    sb.append("0").append(minute).append(":").append("0")
                            .append(second);
                } else {
                    sb.append("0").append(minute).append(":").append(second);
                }
            } else {
                if (minute < 60) {
                    if (second < 10) {
                        sb.append(minute).append(":").append("0")
                                .append(second);

                    } else {
                        sb.append(minute).append(":").append(second);
                    }
                }
            }
        }

        // From 60 minutes on, the earlier branches append nothing and this block writes H:MM:SS
        // with the hour unpadded. For example, 3725 gives minute 62 and second 5, then hour 1 and
        // minuteHour 2, producing "1:02:05".
        if (minute >= 60) {
            long hour = minute / 60;
            long minuteHour = minute - 60 * hour;
            String secondStr = "";
            if (second < 10) {
                secondStr = "0" + second;
            } else {
                secondStr = second + "";
            }
            if (minuteHour < 10) {
                sb.append(hour).append(":").append("0").append(minuteHour)
                        .append(":").append(secondStr);
            } else {
                sb.append(hour).append(":").append(minuteHour).append(":")
                        .append(secondStr);
            }
        }
        return sb.toString();
    }

    // 转换成小时(时间线)
    public static String parserTimeLongToHMTimeLine(long time) {
        // Like parserTimeLongToMDH, minutes are always printed as 00.
        return new SimpleDateFormat("HH:00", Locale.getDefault())
                .format(new Date(time));
    }

    // 获得距离时间
    public static String getDistanceTime(long time) {
        // Same-day timestamps show only the clock time; any other day shows month and day.
        if (isToday(time)) {
            return parserTimeLongToHM(time);
        } else {
            return parserTimeLongToMD(time);
        }
    }

    // 获取反馈详情距离时间
    public static String getFeedBackDistanceTime(long time) {
        // Like getDistanceTime, but other days also include the year.
        if (isToday(time)) {
            return parserTimeLongToHM(time);
        } else {
            return parserFeedBackTimeLongToMD(time);
        }
    }

    // 获得距离时间
    public static String getDistanceTimeForButton(long time) {
        // Today shows month, day and the hour; other days show only month and day.
        if (isToday(time)) {
            return parserTimeLongToMDH(time);
        } else {
            return parserTimeLongToMD(time);
        }
    }

    /**
     * 判断时间是否超过一天
     */
    public static boolean isOverOneDay(long time) {
        // Whole days are counted by integer division, so 23h59m gives 0 and false. A future time
        // gives a negative difference and also false.
        long distanceTime = System.currentTimeMillis() - time;
        long day = distanceTime / (24 * 3600 * 1000);
        return day >= 1;
    }

    // 获取距离时间（不足一天的小时数，最少为1）
    public static int getHourTime(long time) {
        // Returns the hours left over after removing whole days from the elapsed time, e.g. 26
        // hours elapsed gives day 1 and hour 2. A remainder of zero or less yields 1; this covers
        // 30 minutes, exactly 24 hours and any future time.
        Date startDate = new Date(time);
        Date endDate = new Date(System.currentTimeMillis());
        long nd = 1000 * 24 * 60 * 60;
        long nh = 1000 * 60 * 60;
        // 获得两个时间的毫秒时间差异
        long diff = endDate.getTime() - startDate.getTime();
        // 计算差多少天
        long day = diff / nd;
        // 计算差多少小时
        long hour = diff / nh - day * 24;
        return (int) (hour > 0 ? hour : 1);
    }

    public static String getTimeLineTime(long time) {
        // Today shows the hour with minutes printed as 00; other days add month and day.
        if (isToday(time)) {
            return parserTimeLongToHMTimeLine(time);
        } else {
            return parserTimeLongToMDH(time);
        }
    }

    /**
     * Compares the yyyy-MM-dd strings of now and of the timestamp. The answer therefore follows
     * the calendar day in the default time zone, not a 24-hour window.
     */
    public static boolean isToday(long time) {
        Date startDate = new Date(time);
        Date it = new Date();
        String sendtime = dateFormater2.get().format(it); // 日期转成yyyy-MM-dd形式字符串
        String currentDate = dateFormater2.get().format(startDate);
        return sendtime.equals(currentDate);
    }

    /**
     * Expects yyyy-MM-dd HH:mm:ss text and returns null when parsing throws ParseException.
     */
    public static Date toDate(String sdate) {
        try {
            return dateFormater.get().parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getDistanceTimeForList(long time) {
        // A zero timestamp is treated as just now.
        if (time == 0) {
            return "1分钟内";
        }
        Date startDate = new Date(time);
        Date endDate = new Date(System.currentTimeMillis());
        long nd = 1000 * 24 * 60 * 60;
        long nh = 1000 * 60 * 60;
        long nm = 1000 * 60;
        long ns = 1000;
        // 获得两个时间的毫秒时间差异
        long diff = endDate.getTime() - startDate.getTime();
        // 计算差多少天
        long day = diff / nd;
        // 计算差多少小时
        long hour = diff / nh - day * 24;
        // 计算差多少分钟
        long min = diff / nm - day * 24 * 60 - hour * 60;
        // 计算差多少秒
        long sec = diff / ns - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
        // Day, hour and minute are the elapsed time split into units. For example, 3h20m gives day
        // 0 and hour 3, so the clock time is shown; 45 minutes gives "45分钟前"; 8 days gives month
        // and day. Up to 7 whole days prints a day count. Under one minute, or a future time whose
        // parts are all negative, falls through to the final return.
        if (day > 0) {
            if (day <= 7) {
                return day + "天前";
            } else if (day > 7) {
                return parserTimeLongToMD(time);
            }
        } else if (hour > 0) {
            if (hour < 24) {
                return parserTimeLongToHM(time);
            }
        } else if (min > 0) {
            return min + "分钟前";
        }
        return "1分钟内";
    }

    // 转换成年月日
    public static String parserComicTimeLongToMD(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(time));
    }

    public static String getCurrentTime() {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy年MM月dd日");
        return simpledateformat.format(new Date());
    }

    /**
     * Parses the pattern produced by parserTimeLongToString. If parsing fails, the preset new
     * Date() remains, so the current time is returned instead.
     */
    public static long getStringToDate(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分");
        Date date = new Date();
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * 获得直播发送时间
     */
    public static String getLiveTime(long time) {
        // Today and tomorrow get a word prefix before HH:mm; every other day shows month, day,
        // hour and minute.
        if (isToday(time)) {
            return parserLiveTodayTimeLongToHM(time);
        } else if (isNextday(time)) {
            return parserLiveNextdayTimeLongToHM(time);
        } else {
            return parserTimeLongToMDHM(time);
        }
    }

    /**
     * 判断输入的时间是否为明天
     */
    public static boolean isNextday(long time) {
        boolean isNextday = false;
        // Tomorrow is found by adding one day to now, which rolls the year over when needed. The
        // timestamp matches if its year and day of year agree. For example, a timestamp on the
        // first day of a year matches when now is the last day of the previous year.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(time);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        if (start.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                && start.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)) {
            isNextday = true;
        }
        return isNextday;
    }

    /**
     * 判断输入时间是否为昨天
     */
    public static boolean isYestoday(long time) {
        boolean isYestoday = false;

        // Works like isNextday: subtracting a day from now handles the year boundary before year
        // and day of year are compared.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(time);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        if (start.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && start.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            isYestoday = true;
        }
        return isYestoday;
    }

    /**
     * 判断是否是6.3.0之前
     */
    public static boolean isBeforeVersion630(long time) {
        // The deprecated Date(int, int, int) constructor counts the year from 1900 and the month
        // from zero, and yields local midnight of that day. Date.compareTo returns -1 only when
        // time is strictly earlier, so the cutoff instant itself gives false.
        Date currentDate = new Date(116, 10, 22);
        Date endDate = new Date(time);
        int compareResult = endDate.compareTo(currentDate);
        if (compareResult == -1) {
            return true;
        }
        return false;
    }

    /**
     * 转换成今天+小时（08:12） 格式
     */
    public static String parserLiveTodayTimeLongToHM(long time) {
        return "今天" + " " + new SimpleDateFormat("HH:mm",
                Locale.getDefault()).format(new Date(time));
    }

    /**
     * 转换成明天+小时（08:12） 格式
     */
    public static String parserLiveNextdayTimeLongToHM(long time) {
        return "明天" + " " + new SimpleDateFormat("HH:mm",
                Locale.getDefault()).format(new Date(time));
    }

    /**
     * 获取欢迎语时间段判定（按当前时间计算，不使用参数）
     *
     * @return 时间段编号 1-7，不在任何时间段时为 0
     */
    public static int welcomeTimeParser(long time) {
        // Bands use the current clock, never the parameter. Time is minutes since midnight, e.g.
        // 08:30 gives 510 and band 1. The bounds are inclusive, so boundary minutes such as 360,
        // 539 and 540 fall in a band.
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        int currentTime = hour * 60 + min;
        // Bands by clock time: 1 is 06:00-08:59, 2 is 09:00-11:59, 3 is 12:00-12:59, 4 is
        // 13:00-16:59 and 5 is 17:00-22:59. All other times reach the else branch.
        if (360 <= currentTime && currentTime <= 539) {
            return 1;
        } else if (540 <= currentTime && currentTime <= 719) {
            return 2;
        } else if (720 <= currentTime && currentTime <= 779) {
            return 3;
        } else if (780 <= currentTime && currentTime <= 1019) {
            return 4;
        } else if (1020 <= currentTime && currentTime <= 1379) {
            return 5;
        } else {
            // Hours 0 and 1 are shifted by 24 so 00:xx and 01:xx land in band 6, which spans
            // midnight.
            if (hour < 2) {
                hour += 24;
                currentTime = hour * 60 + min;
            }
            // After the shift, band 6 covers 23:00 through 01:59 and band 7 covers 02:00 through
            // 05:59.
            if (1380 <= currentTime && currentTime <= 1559) {
                return 6;
            } else if (120 <= currentTime && currentTime <= 359) {
                return 7;
            }
        }
        return 0;
    }

    /**
     * Each resource entry is split on underscores into a title and a date key, and titles whose
     * key equals today's year.month.day string are collected. A key containing the word year has
     * that word removed and matches when the remainder occurs inside today's string, so one entry
     * can recur every year. Matching titles are joined with underscores, the trailing one is cut,
     * and the result is split again. This gives one title per element, or null when none matched.
     */
    public static String[] getWelcomeText(Context context) {
        StringBuilder sb = new StringBuilder();
        String currentTime = getYearMonthDay();
        String[] allText = context.getResources().getStringArray(R.array.welcome_time);
        for (String text : allText) {
            String[] textItem = text.split("_");
            // Entries without an underscore are skipped.
            if (textItem != null && textItem.length > 1) {
                String title = textItem[0];
                String time = textItem[1];
                if (currentTime.equals(time)) {
                    sb.append(title + "_");
                } else if (time.contains("year") && currentTime.contains(time.replace("year", ""))) {
                    sb.append(title + "_");
                }
            }
        }

        String content = sb.toString();
        if (TextUtils.isEmpty(content.trim())) {
            return null;
        }

        int last = content.length();
        // Drops the underscore appended after the last matched title.
        content = content.substring(0, last - 1);
        return content.split("_");
    }

    /**
     * 格式化消息的时间
     */
    public static String formatTime(Date time) {
        // A null date gives an empty string.
        if (time == null) {
            return "";
        }
        String sTime = "";
        SimpleDateFormat sdf = null;
        // One Calendar is reused to read the day, month and year, first of the message time and
        // then of now. After the year check, month and day of month together decide between the
        // month-day and clock-only patterns.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time.getTime());
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(System.currentTimeMillis());
        int cDay = c.get(Calendar.DAY_OF_MONTH);
        int cMonth = c.get(Calendar.MONTH);
        int cYear = c.get(Calendar.YEAR);

        String pattern = "";
        if (cYear != year) { // 1.不是同一年，“yyyy-MM-dd HH:mm”,2011-08-23 03:56
            pattern = "yyyy-MM-dd HH:mm";
        } else if (cMonth != month || cDay != day) { // 2.同一年但不是同一天，"MM-dd HH:mm" 11-23 13:15
            pattern = "MM-dd HH:mm";
        } else { // 3.同一天的，显示时间 “HH:mm” 17:02
            pattern = "HH:mm";
        }

        sdf = new SimpleDateFormat(pattern);
        sTime = sdf.format(time.getTime());
        return sTime;
    }

    /**
     * 格式化时间
     */
    public static String getTime(long time, String format) {
        // SimpleDateFormat.format accepts the long as a Number of epoch milliseconds. An invalid
        // pattern string makes the constructor throw IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(time);
    }

    public static String getYearMonthDay(long time) {
        // The unpadded M and d letters give the same year.month.day form as the no-argument
        // getYearMonthDay, but for the given instant.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.M.d");
        return formatter.format(time);
    }

    public static String formatDynamicTime(long time) {

        // Zero or negative timestamps give an empty string.
        if (time <= 0l) {
            return "";
        }

        long l = System.currentTimeMillis();
        long tmp = l - time;

        // A future timestamp makes the difference negative and also lands here.
        if (tmp < oneMin) {
            return "刚刚";
        }

        // Minutes round down and the range includes exactly one hour, e.g. 150 seconds gives 2 and
        // 60 minutes gives 60.
        if (tmp >= oneMin && tmp <= oneHour) {
            return tmp / oneMin + "分钟前";
        }

        // Beyond an hour but on the same calendar day, the hours round down, e.g. 3h10m gives 3.
        if (isToday(time) && tmp > oneHour) {
            return tmp / oneHour + "小时前";
        }

        if (isYestoday(time)) {
            return "昨天";
        }

        // Anything older than yesterday shows month, day and clock time via format_1.
        return getTime(time, format_1);
    }

    /**
     * Parses yyyy-MM-dd text with the per-thread formatter and lets ParseException propagate.
     * Returns true when the year and day of year equal today's.
     */
    public static boolean IsToday(String day) throws ParseException {
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        Date date = getDateFormat().parse(day);
        cal.setTime(date);

        if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR)
                    - pre.get(Calendar.DAY_OF_YEAR);
            if (diffDay == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same parse as IsToday; true when the year is the current one and the day of year is exactly
     * one less.
     */
    public static boolean IsYesterday(String day) throws ParseException {
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        Date date = getDateFormat().parse(day);
        cal.setTime(date);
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
     * 获取SimpleDateFormat
     *
     * @return SimpleDateFormat对象
     * SimpleDateFormat线程不安全，多个线程不应该共享，因此每个线程单独持有一个
     */
    public static SimpleDateFormat getDateFormat() {
        // The first call on each thread creates the formatter, and later calls on that thread
        // reuse it.
        if (DateLocal.get() == null) {
            DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return DateLocal.get();
    }
}
