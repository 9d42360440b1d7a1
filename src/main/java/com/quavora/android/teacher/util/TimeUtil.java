/*
 * Formats times for display through Commond.parseDate, which always receives text in the
 * yyyy-MM-dd HH:mm:ss pattern.
 */
package com.quavora.android.teacher.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间显示工具，把 "yyyy-MM-dd HH:mm:ss" 转为 今天/昨天/前天 的写法
 */
public class TimeUtil {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 毫秒时间转为显示用的文字 */
	public static String getChatTime(long time) {
		return Commond.parseDate(new SimpleDateFormat(PATTERN).format(new Date(time)));
	}

	/** 服务器时间转为显示用的文字，格式不对时抛出 ParseException */
	public static String isYeaterday(String time) throws ParseException {
		// This parse only checks the format: its result is discarded, and the original string is
		// passed on.
		new SimpleDateFormat(PATTERN).parse(time);
		return Commond.parseDate(time);
	}
}
