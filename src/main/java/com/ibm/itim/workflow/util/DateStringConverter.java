package com.ibm.itim.workflow.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The DateStringConverter representes the Date data type in String format.
 **/
public class DateStringConverter  {

	private static final TimeZone tz = TimeZone.getTimeZone("GMT");
	private static final String FORMAT_PER_45 = "yyyy-MM-dd HH:mm:ss zzz";
	private static final String FORMAT_45 = "yyyy-MM-dd HH:mm:ss:SSS zzz";
	/**
	 * The method stringToDate creates a data object based on the data type String.
	 * @param aString The String representation of a Date object.
	 * @return the corresponding data object.
	 **/
	public static Date stringToDate(String aString) {
		try {
			// Null and empty input give a null Date rather than an error.
			if ((aString == null) || (aString.compareTo("") == 0)) {
				return null;
			}
			
			SimpleDateFormat aFormat = null;
			
			// The format is picked by input length alone, so "2024-01-02 03:04:05 GMT" (23 chars)
			// uses the pattern without milliseconds and a 27-char string uses the one with them;
			// any other length is rejected.
			if(aString.length() == FORMAT_PER_45.length()) {
				aFormat = new SimpleDateFormat(FORMAT_PER_45);
			} else if (aString.length() == FORMAT_45.length()) {
				aFormat = new SimpleDateFormat(FORMAT_45);
			} else {
				// NumberFormatException signals a string whose length matches neither format;
				// callers see it unchanged.
				throw new NumberFormatException();
			}
			// Both parsing and formatting use GMT, so a string written by dateToString parses back
			// to the same instant.
			aFormat.setTimeZone(tz);
			ParsePosition pos = new ParsePosition(0);
			// This parse overload returns null instead of throwing when the text does not match
			// the pattern.
			return aFormat.parse(aString, pos);
		} catch (NumberFormatException e) {
			throw e;
		}
	}
	/**
	 * The method dateToString creates a String based on the data object type Date.
	 * @param aDate The Date object to convert.
	 * @return the corresponding String object.
	 **/
	public static String dateToString(Date aDate) {
		try {
			if (aDate == null) {
				return null;
			}
			// Output always carries milliseconds, so its length matches FORMAT_45 and stringToDate
			// accepts it.
			SimpleDateFormat aFormat =
				new SimpleDateFormat(FORMAT_45);
			aFormat.setTimeZone(tz);
			return aFormat.format(aDate);
		} catch (NumberFormatException e) {
			throw e;
		}
	}
}
