package com.garlavio.scheduler.base.support;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DateUtils {

	/**
	 * Returns null for a blank or unparsable string.
	 */
	public static Date getDateByStrAndFormat(String dateStr, String format) {
		if (StringUtils.isBlank(dateStr)) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Strict parsing: a field out of range, such as month 13, fails and gives null instead of
		// rolling over.
		sdf.setLenient(false);
		try {
			return sdf.parse(dateStr.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Every day, at its start, from the first date through the day of the second; empty when the
	 * first is later.
	 */
	public static List<Date> getDatesBetweenTwoDate(Date beginDate, Date endDate) {
		List<Date> dates = new ArrayList<Date>();
		Calendar day = Calendar.getInstance();
		day.setTime(beginDate);
		// Starting at midnight makes the first day count even when endDate is earlier in the day.
		// For example, begin 2024-01-01 15:30 and end 2024-01-03 09:00 give Jan 1, 2 and 3 at
		// 00:00.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		while (!day.getTime().after(endDate)) {
			dates.add(day.getTime());
			day.add(Calendar.DATE, 1);
		}
		return dates;
	}

	public static String transferDateStr(Date date) {
		// A new formatter on each call, because SimpleDateFormat instances are not thread-safe to
		// share.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
