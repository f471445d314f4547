/*
 * Static date helpers for chat screens that share no state and read the current time through
 * Calendar.getInstance. formatChatTime builds a display string for a message Date by comparing its
 * day of year and year with today's. formatNow formats the present moment through formatDate.
 * yearsSince counts whole years from an eight-character year-month-day birthday. formatDuration
 * splits a millisecond length into hours, minutes and seconds.
 */
package com.dorvatia.love.modul.chat.date;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils {

    /**
     * Returns null for a null date; otherwise it picks one of four branches: same day of year, one
     * day before in the same year, earlier in the same year, or a different year, which also adds
     * the month, day and full year.
     */
    public static String formatChatTime(Date date){
       if(date==null){
           return null;
       }
       // The one Calendar is reused: today and thisYear must be read before setTime overwrites it
       // with the message's date.
       Calendar now=Calendar.getInstance();
       int today=now.get(Calendar.DAY_OF_YEAR);
       // Both years are offset by 1900, so the equality tests are unaffected; the last branch adds
       // 1900 back to print the full year.
       int thisYear=now.get(Calendar.YEAR)-1900;
       now.setTime(date);
       int year=now.get(Calendar.YEAR)-1900;
       int year_day=now.get(Calendar.DAY_OF_YEAR);
       int minute=now.get(Calendar.MINUTE);
       String time=now.get(Calendar.HOUR_OF_DAY)+"";
       String min="";
       if(minute<10){
           min+=time+""+minute;
       }else{
           min+=time+minute;
       }
       int week_day=now.get(Calendar.DAY_OF_WEEK);

       if(today==year_day){
           return min;//时间
       }else if(today-year_day==1&&thisYear==year){
           return ""+min;//昨天
       }else if(today-year_day>1&&thisYear==year){
           return (now.get(Calendar.MONTH)+1)+""+now.get(Calendar.DAY_OF_MONTH)+""+min+" ";//一年内
       }else{
           return (year+1900)+""+(now.get(Calendar.MONTH)+1)+""+
                now.get(Calendar.DAY_OF_MONTH)+""+min+" ";//跨年
       }
   }
	
	public static String formatNow() {
		Calendar calendar = Calendar.getInstance();
		return formatDate(calendar.getTime(), "");
	}
	
	public static String formatDate(Date date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}

	/**
	 * Returns "" for null, empty or non-eight-character input, or when any part fails to parse as
	 * an int.
	 */
	public static String yearsSince(String birthday) {
		if (TextUtils.isEmpty(birthday)||birthday.length()!=8) {
			return "";
		}
		try {
			int year = Integer.parseInt(birthday.substring(0, 4));
			int month = Integer.parseInt(birthday.substring(4, 6));
			int day = Integer.parseInt(birthday.substring(6, 8));
			Calendar now = Calendar.getInstance();
			int nowYear = now.get(Calendar.YEAR);
			int nowMonth = now.get(Calendar.MONTH) + 1;
			int nowDay = now.get(Calendar.DAY_OF_MONTH);
			int y = nowYear - year;
			int m = nowMonth - month;
			int d = nowDay - day;
			// A birth year equal to or after the current year yields "0" before the month and day
			// are checked.
			if (y <= 0) {
				return String.valueOf(0);
			}
			// Subtracts one year if this year's birthday has not come yet. Example: year
			// difference 24, birth month 6 day 15, today month 6 day 14, so m is 0 and d is -1,
			// giving "23".
			if (m < 0 || (m == 0 && d < 0)) {
				y--;
			}
			return String.valueOf(y);
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * Divides milliseconds down to whole seconds, then splits by range. Example: 3725000 ms
	 * becomes 3725 s, which is at least 3600, so hour 1, minute 2, second 5.
	 */
	public static String formatDuration(long duration) {
		//毫秒
		duration /= 1000;
		String result = null;
		if(duration < 60) {
			result = String.format("", duration);
		} else if (duration < 3600) {
			int minute = (int) Math.floor(duration / 60);
			int second = (int) (duration % 60);
			result = String.format("", minute, second);
		} else {
			int hour = (int) Math.floor(duration / 3600);
			int minute = (int) Math.floor((duration % 3600) / 60);
			int second = (int) (duration % 60);
			result = String.format("", hour, minute, second);

		}
		return result;
	}
	
}
