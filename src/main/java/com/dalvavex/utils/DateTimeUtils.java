/*
 * Converts between epoch-millisecond strings and formatted dates, reads the current time, finds
 * local midnight of a day relative to today, and renders short relative labels for past moments.
 * formatFriendlyTime builds on getDayStartMillis and SimpleDateFormat; every method is static and
 * keeps no state between calls.
 */
package com.dalvavex.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
	/**
	 * 时间格式化，参数的格式用SimpleDateFormat语法，默认（yyyy-MM-dd
	 * HH:mm:ss）（形如1371527707967）
	 */
	public static String formatTimestamp(String timstamp,String format) {
		// A null, empty or literal "null" timestamp yields "" before any parsing; other
		// non-numeric text makes Long.valueOf throw NumberFormatException to the caller.
		if (timstamp == null || timstamp.isEmpty() || timstamp.equals("null")) {
			return "";
		}
		if (format == null || format.isEmpty()){
			format = "yyyy-MM-dd HH:mm:ss";
		}
		long lcc = Long.valueOf(timstamp);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(lcc));
	}
	/**
	 * 将时间转为时间戳
	 * 
	 */
	public static String parseTimestamp(String time,String formatSyn) {
		Date date;
		try {
			// Any failure, including a null or mismatched pattern or unparseable text, is caught
			// and turns into "", so callers cannot tell a bad pattern from bad input.
			SimpleDateFormat sdf = new SimpleDateFormat(formatSyn);
			date = sdf.parse(time);
			return String.valueOf(date.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 获得当前时间戳
	 */
	public static String nowMillisString() {
		String timeNowString = String.valueOf(System
				.currentTimeMillis());
		return timeNowString;
	}

	/**
	 * 获得当前时间戳（long）
	 */
	public static long nowMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * 获得当日与偏移指定天数的最早时间的毫秒数，offset=0为当天，offset=-1为前一天
	 * 
	 */
	public static long getDayStartMillis(int offset) {
		Calendar calendar = Calendar.getInstance();
		// The day is shifted before the clock fields are zeroed, so offset -1 yields the first
		// millisecond of yesterday in the default time zone.
		calendar.add(Calendar.DATE, offset);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * 格式化一个时间戳为人性化的时间
	 */
	public static String formatFriendlyTime(String strTime){
		try {
			long current = System.currentTimeMillis();// 当前时间
			//分
			long time = (current - Long.parseLong(strTime)) / (1000 * 60);
			//时内
			long timethis = (current - getDayStartMillis(0)) / (1000 * 3600);
			//今日昨日内
			long timelast = (current - getDayStartMillis(-1)) / (1000 * 3600);
			// time is whole elapsed minutes, truncated: 90 seconds gives 1 and so "刚刚", 45 minutes
			// gives "45分钟前", and 60 minutes or more falls through to date formatting; a future
			// timestamp gives a negative value and also "刚刚".
			if (time < 2) {
				return "刚刚";
			} else if (time / 60 < 1) {
				return time + "分钟前";
			} else {
				
				Date bate = new Date(Long.parseLong(strTime));
				Date currentDate = new Date();
				// getYear counts years since 1900 for both dates, so the difference is zero only
				// inside the same calendar year, which drops the year from the pattern.
				int cur = currentDate.getYear();
				int da = bate.getYear();
				int sub = da - cur; 
				if (sub == 0){
					return new SimpleDateFormat("MM-dd HH:mm",Locale.CHINA)
					.format(bate);
				}else{
					return new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA)
					.format(bate);
				}
				
			}
		} catch (Exception e) {
			// A non-numeric or null strTime lands here and the method returns "".
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 返回当前时间,如果当前时间为今天则只有时分6:30,否则为年月日12-01-30
	 * @return
	 */
	public static String formatTodayOrDate(){
		String todayOrDate = "";
		long time = System.currentTimeMillis(); 
		// The moment checked and formatted is the current time read just above, not a
		// caller-supplied one.
		boolean today =DateUtils.isToday(time);
		if(today){
			todayOrDate= new SimpleDateFormat("HH:mm").format(new Date(time));
		}else{
			todayOrDate= new SimpleDateFormat("yy-MM-dd").format(new Date(time));
		}
		return todayOrDate;
	}
}
