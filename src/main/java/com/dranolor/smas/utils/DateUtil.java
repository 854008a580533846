/*
 * Static helpers that convert between Date, formatted text and epoch milliseconds. Several format
 * a time through DatetimeOpt and re-parse it with a shorter SimpleDateFormat pattern, which drops
 * the fields the pattern leaves out.
 */
package com.dranolor.smas.utils;

import com.dranolor.support.algorithm.DatetimeOpt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	// 判断时间是否在时间段内
	public static boolean isInTime(Date startTime, Date endTime, Date curTime) {
		long now = curTime.getTime();
		long start = startTime.getTime();
		long end = endTime.getTime();

		// end before start means the window wraps past midnight: with start 22:00 and end 02:00,
		// 23:00 gives true and 12:00 gives false. Start is inclusive and end exclusive, so equal
		// start and end always gives false.
		if (end < start) {
			if (now >= end && now < start) {
				return false;
			} else {
				return true;
			}
		} else {
			if (now >= start && now < end) {
				return true;
			} else {
				return false;
			}
		}
	}

    public static String formatDateYYMMDD() {
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        return format.format(new Date());
    }

	//将当前时间转换成精确到秒的毫秒时间
	public static Long currentTime() throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formatTime = DatetimeOpt.convertDatetimeToString(new Date());
		// parse reads only the leading part matching the pattern, so any milliseconds in the text
		// are dropped.
		Date dt = formatter.parse(formatTime);
		return dt.getTime();
	}
	
	public static Long currentDate() throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String formatDate = DatetimeOpt.convertDateToString(new Date());
		Date date = format.parse(formatDate);
		return date.getTime();
	}

	public static Long convertTimeWithSecondToTime(Date atime) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String formatDate = DatetimeOpt.convertDatetimeToString(atime);
		// The minute pattern drops seconds: 10:31:45 parses back as 10:31:00.
		Date time = format.parse(formatDate);
		return time.getTime();
	}
	
	//将当天日期与HHmmssSSS格式的时间拼接后转换成毫秒时间
	public static Long getLongTime(String strTime) throws ParseException {
		SimpleDateFormat datetimeFormatter = new SimpleDateFormat("yyyyMMdd HHmmssSSS");
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
		// strTime must be HHmmssSSS with its leading zero: "093000500" gives today's 09:30:00.500
		// in local time.
		String dateTime = dateFormatter.format(System.currentTimeMillis()) + " " + strTime;
		Date time = datetimeFormatter.parse(dateTime);
		return  time.getTime();
	}
	
	//以HHmmssSSS格式的数字返回当前时间
	public static long getCurrentTime() throws ParseException{
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmmssSSS");
		String dateTime = timeFormatter.format(new Date());
		// Long.parseLong drops the leading zero, so 09:30:00.500 returns 93000500.
		return Long.parseLong(dateTime);
	}

	public static long getWholeLongTimeWithSeconds(long longTime) throws ParseException{
		Date formatDate = DatetimeOpt.castObjectToDate("2014-08-25 " + longTime);
		return formatDate.getTime();
	}
	
	//返回当天零点的毫秒时间
	public static long getWholeLongDay() throws ParseException{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String strToday = formatter.format(new Date());
		Date formatDate = DatetimeOpt.castObjectToDate(strToday);
		return formatDate.getTime();
	}
	
	public static long getOpenTime() throws ParseException {
		Date openDate = DatetimeOpt.castObjectToDate("09:25:00");
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmmssSSS");
		// If castObjectToDate reads 09:25:00, the result is 92500000, in the same format
		// getCurrentTime returns.
		return Long.parseLong(timeFormatter.format(openDate));
	}

}
