package com.ibm.itim.common;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The AttributeDateValue class represents a date value.
 */

public class AttributeDateValue extends Date {

	/**
	 * Constructs an AttributeDateValue from a Date object.
	 */
	public AttributeDateValue(Date inputDate) {
		
		// The millisecond value is copied; a null date throws NullPointerException.
		super(inputDate.getTime());
	}
	
	/**
	 * Constructs an AttributeDateValue object that represents 
	 * the specified system time.
	 */
	public AttributeDateValue(long currentTime) {
		
		super(currentTime);
	}
	
	/**
	 * Constructs a generalizd date time AttributeDateValue object.<br><br>
	 * The following format in GeneralizedTime described in RFC1778 is expected.<br>
	 * YYYY  - 4 digit year : if the year is <= 1969, it wll will be assumed invalid, and the year will be 1970.<br>
	 * MM    - 2 digit month : (01=January,etc.)<br>
	 * DD    - 2 digit day : (01-31)<br>
	 * hh    - 2 digit hours : (00-24)<br>
	 * mm    - 2 digit minutes : (00-59)<br>
	 * ss    - 2 digit seconds : (00-59) <i>optional</i><br>
	 * Z     - this character is ignored <i>optional</i><br>
	 * <br>
	 * <b>note:</b> by passing true (second parameter) seconds are ignored.
	 * <b>note:</b> passing false as second parameter includes the seconds when the string contains them.
	 * 
	 * @throws IllegalArgumentException if the string is null or shorter than 12 characters.
	 */
	public AttributeDateValue(String timeValue, boolean ignoreSeconds) {
		super();
		setGeneralizedTimeStringData(timeValue,ignoreSeconds);
	}


	private void setGeneralizedTimeStringData(String timeValue, boolean ignoreSeconds) {
		// Needs at least 12 characters (YYYYMMDDhhmm); shorter or null input throws
		// IllegalArgumentException. Non-digit fields throw NumberFormatException.
		if ( timeValue != null && timeValue.length() > 11 ) {
			Calendar inputCal = null;
			// Parsed fields are read as GMT, matching the GMT getters used by toString.
			inputCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			String tmpStr = null;
			int tmpVal;
			
			Calendar zeroTime = getZeroTimeCalendar();

			tmpStr = timeValue.substring(0,4);
			tmpVal = Integer.parseInt(tmpStr);

			// Years up to 1969 are replaced by the year of time zero in GMT, which is 1970.
			if (tmpVal > 1969) {
				inputCal.set(inputCal.YEAR,tmpVal);
			} else {
				inputCal.set(inputCal.YEAR,zeroTime.get(Calendar.YEAR));
			}

			tmpStr = timeValue.substring(4,6);
			tmpVal = Integer.parseInt(tmpStr);
			// A month of 00 is treated as January; months are 1-based in the string and 0-based in
			// Calendar.
			if (tmpVal > 0) {
				inputCal.set(inputCal.MONTH, tmpVal -1);
			} else {
				inputCal.set(inputCal.MONTH,0);
			}
        
			tmpStr = timeValue.substring(6,8);
			tmpVal = Integer.parseInt(tmpStr);
			// Calendar is lenient by default, so out-of-range values such as day 32 roll into the
			// next month instead of failing.
			inputCal.set(inputCal.DAY_OF_MONTH, tmpVal);

			tmpStr = timeValue.substring(8,10);
			tmpVal = Integer.parseInt(tmpStr);
			inputCal.set(inputCal.HOUR_OF_DAY, tmpVal);
        
			tmpStr = timeValue.substring(10,12);
			tmpVal = Integer.parseInt(tmpStr);
			inputCal.set(inputCal.MINUTE, tmpVal);
			// Seconds and milliseconds are cleared first so that fields left over from the current
			// time do not leak into the result.
			inputCal.set(Calendar.SECOND, 0);
			inputCal.set(Calendar.MILLISECOND, 0);
			
			// Seconds are read only with 14 or more characters. For example "202403150930Z" has
			// 13, so no seconds; "20240315093045Z" gives 09:30:45 GMT on 15 March 2024.
			if ((! ignoreSeconds) && timeValue.length() > 13) {
				tmpStr = timeValue.substring(12,14);
				if (tmpStr != null && tmpStr.length() > 0) {
					tmpVal = Integer.parseInt(tmpStr);
					inputCal.set(Calendar.SECOND, tmpVal);
				}
			}

			setTime(inputCal.getTime().getTime());
		} else {
			throw new IllegalArgumentException("Invalid generalized time string.");
		}
	}
	
	/**
	 * Constructs a general date time AttributeDateValue object.<br><br>
	 * The following format in GeneralizedTime described in RFC1778 is expected.<br>
	 * YYYY  - 4 digit year : if the year is <= 1969, it wll will be assumed invalid, and the year will be 1970.<br>
	 * MM    - 2 digit month : (01=January,etc.)<br>
	 * DD    - 2 digit day : (01-31)<br>
	 * hh    - 2 digit hours : (00-24)<br>
	 * mm    - 2 digit minutes : (00-59)<br>
	 * ss    - 2 digit seconds : (00-59) <i>optional</i><br>
	 * Z     - this character is ignored <i>optional</i><br>
	 * <br>
	 * <b>note:</b> seconds are ignored.
	 * 
	 */
	public AttributeDateValue(String timeValue) {
		super();
		setGeneralizedTimeStringData(timeValue,true);
	}

	/**
	 * Constructs an AttributeDateValue using the supplied parameters.
	 * @param year The year of the date (1969-n). Any date before 1970 will be assumed invalid,
	 * and will result in the year initially being set to 1970. The AttributeDateValue has
	 * a resolution of seconds : milliseconds are always set to 0.
	 * Note that when the AttributeDateValue is returned as a Date object, the Timezone, and other rules such as
	 * Daylight Saving Time may alter the supplied values.
	 * @param month The month of the date (1-12) (January is 1).
	 * @param day The day of the date (1-31).
	 * @param hour The hour of the date (0-23).
	 * @param minute The minute of the date (0-59).
	 * @param second The second of the date (0-59).
	 */
	public AttributeDateValue(int year, int month, int day, int hour, int minute,
		int second) {
		super();
		// This calendar uses the default time zone, unlike the string constructor, which reads its
		// fields as GMT.
		Calendar current = Calendar.getInstance();
            
		Calendar zeroTime = getZeroTimeCalendar();

		if (year > 1969) {
			current.set(current.YEAR, year);
		} else {
			current.set(current.YEAR, zeroTime.get(Calendar.YEAR));
		}

		if (month > 0) {
			current.set(current.MONTH, month - 1);
		} else {
			current.set(current.MONTH, 0);
		}
		current.set(current.DAY_OF_MONTH, day);

		current.set(current.HOUR_OF_DAY, hour);
        
		current.set(current.MINUTE, minute);
		// Seconds are kept here, but equals and toString only go to the minute.
		current.set(Calendar.SECOND, second);
		current.set(Calendar.MILLISECOND, 0);
		setTime(current.getTime().getTime());  
	}

	/**
	 * An AttributeDateValue is equal to another AttributeDateValue, if both have the
	 * same Generalized Time string (to the minute).
	 */
	public boolean equals(Object obj) {
		if (obj instanceof AttributeDateValue) {
			// Comparison is on the minute-level string, so two values differing only in seconds or
			// milliseconds are equal. Being a Date, compareTo still uses milliseconds.
			return this.toString().equals(((AttributeDateValue) obj).toString());
		}
		return false;
	}
        
	/**
	 * The hashcode returned is that of its string representation.
	 */
	public int hashCode() {
		// Built from the same string as equals, so equal objects share a hash code.
		return this.toString().hashCode();
	}
        
	/**
	 * Creates a String representation of this object in Generalized Time form.
	 *
	 * @return The date/time value formatted as a standard GeneralizedTime String.
	 */
	public String toString() {
		// Example: 15 March 2024 09:30:45 GMT gives "202403150930Z"; seconds are dropped.
		String monthNumberStr = Integer.toString(getMonthNumber() + 1);	//since getMonthNumber uses the Calendar constants.
		String str = getYYYY() + make2Digit(monthNumberStr) + make2Digit(getDD()) +
			make2Digit(gethh()) + make2Digit(getmm()) + "Z";
		return str;
	}

	/**
	 * Returns a Calendar object, initialized with the Date value 0.
	 */
	private Calendar getZeroTimeCalendar() {
		// Time zero read in GMT is 1 January 1970, which supplies the replacement year.
		Calendar zeroTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		zeroTime.setTime(new Date(0));
		return zeroTime;
	}
        
	private String make2Digit(String pField) {
		String returnField = pField.trim();
		if (pField.length() < 2) {
			returnField = "0" + returnField;
		}
		return returnField;
	}

	/**
	 * returns hour component of the AttributeDateValue.
	 */
	private int getHourNumber() {
		Calendar thisDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		thisDate.setTime(this);

		return thisDate.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * returns minute component of the AttributeDateValue.
	 */
	private int getMinuteNumber() {
		Calendar thisDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		thisDate.setTime(this);

		return thisDate.get(Calendar.MINUTE);
	}
        
	/**
	 * returns month component of the AttributeDateValue.
	 */
	private int getMonthNumber() {
		Calendar thisDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		thisDate.setTime(this);

		return thisDate.get(Calendar.MONTH);
	}
	
	/**
	 * returns day component of the AttributeDateValue.
	 */
	private int getDayNumber() {
		Calendar thisDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		thisDate.setTime(this);

		return thisDate.get(Calendar.DATE);
	}
	
	/**
	 * returns year component of the AttributeDateValue.
	 */
	private int getYearNumber() {
		Calendar thisDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		thisDate.setTime(this);

		return thisDate.get(Calendar.YEAR);
	}
	
	/**
	 * Returns the zero-based number of the month of the date (00-11).
	 * @return The zero-based number of the month of the date (00-11).
	 */
	public String getMM() {
		String str = Integer.toString(getMonthNumber());
		if (str.length() == 1) {
			str = "0" + str;
		}
		return str.trim();
	}

	/**
	 * Returns the day of the month of the date (01-31).
	 * @return The day of the month of the date (01-31).
	 */
	public String getDD() {
		String str = Integer.toString(getDayNumber());
		if (str.length() == 1) {
			str = "0" + str;
		}
		return str;
	}

	/**
	 * Returns the last two digits of the year of the date (00-99).
	 * @return The last two digits of the year of the date (00-99).
	 */
	public String getYY() {
		String str = Integer.toString(getYearNumber());
		if (str.length() > 2) {
			// Keeps the third and fourth characters, so 2024 gives "24"; this assumes a four-digit
			// year.
			str = str.substring(2,4);
		}
		return str.trim();
	}
	
	/**
	 * Returns the four-digit representation of the year of the date (2000).
	 * @return The four-digit representation of the year of the date (2000).
	 */
	public String getYYYY() {
		String str = Integer.toString(getYearNumber());
		return str.trim();
	}
	
	/**
	 * Returns the hour of the time of the date (00-23).
	 * @return The hour of the time of the date (00-23).
	 */
	public String gethh() {
		String str = Integer.toString(getHourNumber());
		if (str.length() == 1) {
			str = "0" + str;
		}
		return str.trim();
	}
	
	/**
	 * Returns the minute of the time of the date (00-59).
	 * @return The minute of the time of the date (00-59).
	 */
	public String getmm() {
		String str = Integer.toString(getMinuteNumber());
		if (str.length() == 1) {
			str = "0" + str;
		}
		return str.trim();
	}
	
}
