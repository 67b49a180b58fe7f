package com.ibm.itim.apps.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Utility class that provides common operations used on a date variable
 */
public class DateHelper {

	/**
	 * This method sets the time portion of date object to "00:00:00". It's useful in date comparisons.
	 * @param date    -- the original date
	 * @return Date   -- date without time digits
	 */
	public static Date clean(Date date) {
		if (date == null) return null;
		// The pattern keeps only year, month and day, so parsing the text back gives midnight of
		// that day in the default time zone, e.g. 2020-03-05 14:30 becomes 2020-03-05 00:00:00.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String strDate = formatter.format(date);
		Date newDate = formatter.parse(strDate, new ParsePosition(0));
		return newDate;
	}

	/**
	 * This method compares the Date object with current date
	 * @param date   -- date object to compare
	 * @return true  -- if date is earlier than current date
	 *         false -- if date is the same or later than date
	 */
	public static final boolean isDateEarlierThanCurrent (Date date) {
		// A null date is rejected up front rather than failing later inside Calendar.setTime.
		if (date == null) throw new NullPointerException("null date in isDateLessThanCurrent()");
		// get the current date
		Calendar rightNow = Calendar.getInstance();
		// set instance with the specified date
		Calendar then = Calendar.getInstance();
		// Only year and day of year are compared, so any time earlier on the current day still
		// counts as not earlier.
		then.setTime(date);
		// first compare the year
		if (then.get(Calendar.YEAR) < rightNow.get(Calendar.YEAR))
			return true;
		// if same year, compare the numeric value of the day
		else if (then.get(Calendar.YEAR) == rightNow.get(Calendar.YEAR))
			if (then.get(Calendar.DAY_OF_YEAR) < rightNow.get(Calendar.DAY_OF_YEAR))
				return true;
			else
				return false;
		else
			return false;
	}

}
