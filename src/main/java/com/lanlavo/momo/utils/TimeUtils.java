/*
 * Reads today's date from the default Calendar, moving the month from 0-based to 1-12.
 */
package com.lanlavo.momo.utils;

import java.util.Calendar;

public class TimeUtils {

	// 今天的 {年, 月(1-12), 日}
	public static int[] getYearMonthDay() {
		Calendar c = Calendar.getInstance();
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
	}
}
