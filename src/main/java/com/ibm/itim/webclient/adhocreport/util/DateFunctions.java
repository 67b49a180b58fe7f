package com.ibm.itim.webclient.adhocreport.util;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.TimezoneUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper class for date operations.
 */
public class DateFunctions {
	
	private static final String YY_MM_DD = "yymmdd";
	private static final String MM_DD_YY = "mmddyy";
	private static final String DD_MM_YY = "ddmmyy";
	private static final String DATE_FORMAT_KEY = "dateFormat";
	/**
	 * Get a Date object for the given fields in the client's time zone offset.
	 */	
	
	public static Date getClientDate (HttpServletRequest req, int day, int month, int year, int hour, int minute) {
		Locale userLocale = LocaleUtil.getLocale (req);
		Double userOffset = TimezoneUtil.getTimezoneOffset (req);
		// Offset is in hours and is scaled to milliseconds in double before the cast, so half
		// hours survive; 5.5 gives 19,800,000 ms. A null offset fails on unboxing.
		int rawOffset = (int) (userOffset * 1000 * 60 * 60);
		// A fixed offset with no daylight saving rules, so the same shift applies all year.
		SimpleTimeZone tz = new SimpleTimeZone (rawOffset, "");
		Calendar cal = Calendar.getInstance (tz, userLocale);
		// Calendar months are zero based, so the month argument is 1 to 12. Seconds and
		// milliseconds keep the current time's values.
		cal.set (year, month-1, day, hour, minute);
		Date clDate = cal.getTime ();
		return clDate;
	}
	
	/**
	 * Get a Date object with client time zone offset and rolled by specified months.
	 */

	public static Date getClientDate (HttpServletRequest req, int rollBy) {
		
		Locale userLocale = LocaleUtil.getLocale (req);
		Double userOffset = TimezoneUtil.getTimezoneOffset(req);
		int rawOffset = (int) (userOffset * 1000 * 60 * 60);
		SimpleTimeZone tz = new SimpleTimeZone (rawOffset, "");
		Calendar cal = Calendar.getInstance (tz, userLocale);
		// Starts from the current instant; a negative rollBy moves back. Calendar.add clamps the
		// day, so 31 March rolled by -1 gives the end of February.
		cal.add(Calendar.MONTH, rollBy);
		Date clDate = cal.getTime ();
		
		return clDate;
		
	}

	/**
	 * Get a string representation of a date, adjusting the date for the client's timezone offset.
	 * The date order is taken from the client's "dateFormat" label.
	 */

	public static String getDateInStringFormat (HttpServletRequest req, Date date) {
		
		Double userOffset = TimezoneUtil.getTimezoneOffset (req);
		Locale userLocale = LocaleUtil.getLocale (req);
		
		int rawOffset = (int) (userOffset * 1000 * 60 * 60);
		SimpleTimeZone tz = new SimpleTimeZone (rawOffset, "");

		String dateOrder = "";

		
		I18NMessage labels = new I18NMessage(userLocale, "Labels");
		dateOrder = labels.getMessage(DATE_FORMAT_KEY);
		
		// Any label value other than the three known orders falls back to month first.
		String formatPattern = "MM-dd-yy";  // default pattern
	    if (dateOrder.equalsIgnoreCase(YY_MM_DD)) {
		    formatPattern = "yy-MM-dd";
	    }
	    else if (dateOrder.equalsIgnoreCase(MM_DD_YY)) {
		    formatPattern = "MM-dd-yy";
	    }
	    else if (dateOrder.equalsIgnoreCase(DD_MM_YY)) {
		    formatPattern = "dd-MM-yy";
	    }

	    // append the hour portion
	    formatPattern += " HH:mm";

	    // A new formatter per call, since SimpleDateFormat is not thread safe and must not be
	    // shared statically.
	    SimpleDateFormat aFormat = new SimpleDateFormat(formatPattern);  // use the pattern from above
	    aFormat.setTimeZone(tz);
		String strDate = aFormat.format(date);

		return strDate;
	}

	
}
