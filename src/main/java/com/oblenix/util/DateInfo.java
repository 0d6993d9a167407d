/*
 * Converts today's local date to a lunar month and day. It counts days from the start of lunar
 * 1900, subtracts whole lunar years and then months, whose lengths come from the bit-packed
 * lunarInfo table, and spells the result in Chinese numerals with the weekday appended. Each
 * helper method reads one field of a year's entry.
 */
package com.oblenix.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Today's date in the Chinese lunar calendar, with the day of the week, e.g. " 农历正月初一 星期六".
 * Covers 1900-02-01 to 2049.
 */
public class DateInfo {
	/**
	 * One entry per lunar year from 1900: bits 4-15 give months 12..1 with 30 days (bit set) or
	 * 29, bits 0-3 the leap month (0 for none), bit 16 a leap month of 30 days.
	 */
	private static final int[] lunarInfo = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0};
	/**
	 * Indexed by month - 1; the eleventh and twelfth months use 冬 and 腊.
	 */
	private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
	/**
	 * Prefix chosen by the tens digit: 初 for days 1-9, 十 for 11-19, 廿 for 21-29.
	 */
	private static final String[] TENS = {"初", "十", "廿", "三"};
	private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	private static int leapMonth(int y) {
		return lunarInfo[y - 1900] & 0xf;
	}

	private static int leapDays(int y) {
		if (leapMonth(y) == 0) {
			return 0;
		}
		return (lunarInfo[y - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int y, int m) {
		// Month m is tested with 0x10000 shifted right m times, so month 1 uses 0x8000 and month
		// 12 uses 0x10.
		return (lunarInfo[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private static int yearDays(int y) {
		// Twelve months of 29 days give 348; the loop tries the masks 0x8000 down to 0x10 and adds
		// one day for each set bit.
		int sum = 29 * 12;
		for (int i = 0x8000; i > 0x8; i >>= 1) {
			if ((lunarInfo[y - 1900] & i) != 0) {
				sum++;
			}
		}
		return sum + leapDays(y);
	}

	public static String getLunarMonthDayWeek() {
		Calendar today = Calendar.getInstance();
		// Days since 1900-01-31, the first day of lunar year 1900, counted on a UTC calendar so
		// summer time cannot shift the count.
		Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		// Both dates sit at UTC midnight, so these divisions are exact, including for the negative
		// millisecond value of 1900.
		long days = utc.getTimeInMillis() / 86400000L;
		utc.set(1900, Calendar.JANUARY, 31);
		int offset = (int) (days - utc.getTimeInMillis() / 86400000L);

		int year = 1900;
		int daysOfYear = yearDays(year);
		// Whole lunar years are removed until the remainder falls inside one, which leaves offset
		// as the day index within that year.
		while (offset >= daysOfYear) {
			offset -= daysOfYear;
			year++;
			daysOfYear = yearDays(year);
		}
		// Months in order, the leap month (if any) right after its month of the same number.
		int leap = leapMonth(year);
		int month = 1;
		boolean isLeap = false;
		while (true) {
			// Example: if month 1 has 30 days and offset is 35, 30 is removed and the date is day
			// 6 of month 2.
			int length = isLeap ? leapDays(year) : monthDays(year, month);
			if (offset < length) {
				break;
			}
			offset -= length;
			if (!isLeap && month == leap) {
				isLeap = true;
			} else {
				isLeap = false;
				month++;
			}
		}
		int day = offset + 1;
		String dayText;
		if (day == 10) {
			dayText = "初十";
		} else if (day == 20) {
			dayText = "二十";
		} else if (day == 30) {
			dayText = "三十";
		} else {
			// Day 15 gives 十 + 五 and day 23 gives 廿 + 三; days 10, 20 and 30 are handled above
			// because day % 10 - 1 would be -1 for them.
			dayText = TENS[day / 10] + DIGITS[day % 10 - 1];
		}
		// DAY_OF_WEEK counts Sunday as 1, so index 0 is 星期日.
		return " 农历" + (isLeap ? "闰" : "") + MONTHS[month - 1] + "月" + dayText + " "
				+ WEEKS[today.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
