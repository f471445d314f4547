package com.dorvatia.love.modul.liveroom.songfriend;

import java.text.SimpleDateFormat;

/**
 * 时长格式化
 */
public class DurationFormatter {
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("");
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("");

	/**
	 * @param duration 毫秒数
	 * @param shouldHavePre00h 
	 *        如果时间总时长连 1h 都没有，还让它显示小时部分，时与分之间要以冒号链接
	 * @return 时：分：秒 的格式
	 */
	public static String formatDuration(long duration, boolean shouldHavePre00h) {
		return formatDuration(duration, shouldHavePre00h, false);
	}

	/**
	 * 将时长转换成可读的样子:,如:05:10
	 * 
	 * @param duration 毫秒数
	 * @param shouldHavePre00h 
	 *        如果时间总时长连 1h 都没有，还让它显示小时部分，时与分之间要以冒号链接
	 * @param compact 压缩格式，即省去‘:’
	 * @return 时:分:秒 的格式
	 */
	public static String formatDuration(long duration, boolean shouldHavePre00h, boolean compact) {
		int second = (int) (duration / 1000);
		second = second < 0 ? 0 : second;
		int hour = second / 3600;
		second -= hour * 60 * 60;
		int minute = second / 60;
		second -= minute * 60;
		StringBuilder result = new StringBuilder();
		String separator;
		separator = ":";
		if (hour > 0 || shouldHavePre00h) {
			result.append(hour >= 10 ? hour : "0" + hour).append(compact ? "" : separator);
		}
		result.append(minute >= 10 ? minute : "0" + minute).append(compact ? "" : separator);
		result.append(second >= 10 ? second : "0" + second).append(compact ? "" : "");
		return result.toString();
	}

}
