package com.ibm.itim.common.formModel;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.xml.Tag;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a date widget made of select lists for month, day,
 * year and optionally time.
 */
public class DateInput extends FormContent implements IDate {

	protected int sday;

	protected int smonth;

	protected int syear;

	protected int shour;

	protected int sminute;

	private String day;

	private String month;

	private String year;

	private String time;

	protected String langCode = "en"; //Use english by default

	//The default calendar
	protected GregorianCalendar calendar = new GregorianCalendar();

	protected String SCHEDULE_IMMEDIATELY = "scheduleImmediately";

	private static int minDay;

	private static int maxDay;

	private static int minMonth;

	private static int maxMonth;

	private static int minYear;

	private static int maxYear;

	/**
	 * Day count of this widget's month, taken from its calendar and updated by setValue.
	 */
	protected int noOfDays = getMax(Calendar.DATE);

	//First year shown in the year list
	protected static final int startYear = 1990;

	//Number of future years shown in the year list
	//Currently 20
	protected static final int futureYears = 20;
	
	//minimum year to be included in the range of year, requested by a display tag to be inserted in the dropdown list
	private int expandedMinYear=0;

	//whether or not minimum year has to be included in the range of year. If false, minimum year will be an input to define the starr of year range 
	private boolean spanMinYearRange=false;
	
	//maximum year to be included in the range of year, requested by a display tag to be inserted in the dropdown list
	private int expandedMaxYear=0;
	
	//whether or not maximum year has to be included in the range of year. If false, maximum year will be an input to define the end of year range
	private boolean spanYearRange = false;
	
	public static final String KEY = "dateFormat";

	protected static final String LABEL_BUNDLE = "Labels";

	public static final String YY_MM_DD = "yymmdd";
	
	public static final String MM_DD_YY = "mmddyy";

	public static final String DD_MM_YY = "ddmmyy";

	protected static final String TRUE = "true";

	private static final String POPULATE_DAYS_JS = "javascript:populateDays";

	// whether to display hours and minutes
	protected boolean isTimeRequired = true;

	//whether to display the schedule immediately option
	//Default is to not display the option.
	protected boolean isScheduleRequired = false;

	protected String tagName = "";

	protected String namePrefix;

	protected String gmtString;

	protected Date thisDate;

	/**
	 * Constructs a new DateInput object with the default value.
	 */
	public DateInput() {
		// The fields below start at the current date and time. The other constructors leave them
		// at zero.
		tagName = "dateInput";
		//Set the default values
		noOfDays = getMax(Calendar.DATE);
		smonth = calendar.get(Calendar.MONTH);
		sday = calendar.get(Calendar.DATE);
		syear = calendar.get(Calendar.YEAR);
		shour = calendar.get(Calendar.HOUR_OF_DAY);
		sminute = calendar.get(Calendar.MINUTE);
	}

	/**
	 * Constructs a DateInput object with the specified language code for
	 * localization.
	 * 
	 * @param langCode
	 */

	public DateInput(String langCode) {
		this.langCode = langCode;
	}

	public DateInput(Locale userlocale) {
		// locale is the inherited field that toString uses to pick the Labels bundle.
		locale = userlocale;
	}


	/**
	 * Reads the child elements and the attributes of the given node.
	 */
	public void load(Node node) {

		NodeList nodeList = node.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {

			Node childNode = nodeList.item(i);

			// test the name of the element, set the appropriate value.
			if ("day".equalsIgnoreCase(childNode.getNodeName())) {
				day = childNode.getNodeValue();
			}
			else if ("month".equalsIgnoreCase(childNode.getNodeName())) {
				month = childNode.getNodeValue();
			}
			else if ("year".equalsIgnoreCase(childNode.getNodeName())) {
				year = childNode.getNodeValue();
			}
			else if ("time".equalsIgnoreCase(childNode.getNodeName())) {
				time = childNode.getNodeValue();
			}
			
		}

		// Now access the attributes if any on the main node
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) {

			// Only the literal value false, in any case, hides the time list. Any other value
			// leaves the current setting.
			Node hoursAndMinutesNode = attributes.getNamedItem("hoursAndMinutes");
			if (hoursAndMinutesNode != null
					&& hoursAndMinutesNode.getNodeValue().equalsIgnoreCase("false"))
				isTimeRequired = false;

			Node minYearNode = attributes.getNamedItem("minYear");
			if (minYearNode != null
					&& !minYearNode.getNodeValue().equals(""))
				try {
					// A year that does not parse is ignored and the previous value is kept.
					this.setExpandedMinYear(Integer.parseInt(minYearNode
							.getNodeValue()));
				} catch (NumberFormatException nfe) {
				}
			
			Node maxYearNode = attributes.getNamedItem("maxYear");
			if (maxYearNode != null
					&& !maxYearNode.getNodeValue().equals(""))
				try {
					this.setExpandedMaxYear(Integer.parseInt(maxYearNode
							.getNodeValue()));
				} catch (NumberFormatException nfe) {
				}
			
			Node spanMinYearRange = attributes.getNamedItem("spanMinYearRange");
			if ((spanMinYearRange != null  && !spanMinYearRange.getNodeValue().equalsIgnoreCase("true"))) {
				this.spanMinYearRange = true;
			}
			
			Node spanYearRange = attributes.getNamedItem("spanYearRange");
			if ((spanYearRange != null  && !spanYearRange.getNodeValue().equalsIgnoreCase("true"))) {
				this.spanYearRange = true;
			}
		}
	}

	public void setValue(GregorianCalendar cal) {
		calendar = cal;
		smonth = calendar.get(Calendar.MONTH);
		sday = calendar.get(Calendar.DATE);
		syear = calendar.get(Calendar.YEAR);
		shour = calendar.get(Calendar.HOUR_OF_DAY);
		sminute = calendar.get(Calendar.MINUTE);
		noOfDays = getMax(Calendar.DATE);
	}

	/**
	 * Unlike the calendar overload, this keeps the current calendar object and also records the
	 * date for getDate.
	 */
	public void setValue(Date date) {
		calendar.setTime(date);
		smonth = calendar.get(Calendar.MONTH);
		sday = calendar.get(Calendar.DATE);
		syear = calendar.get(Calendar.YEAR);
		shour = calendar.get(Calendar.HOUR_OF_DAY);
		sminute = calendar.get(Calendar.MINUTE);
		noOfDays = getMax(Calendar.DATE);
		thisDate = date;
	}

	public Date getDate() {

		return thisDate;

	}

	/**
	 * Sets the date from a millisecond value; the current time is used if
	 * the value is not a number.
	 * 
	 * @param gmtValue the time in milliseconds
	 */
	public void setValue(String gmtValue) {
		if (isValid(gmtString))
			gmtString = gmtValue;
		// Input that is not a number falls back to the current time, so thisDate is never left
		// unset here.
		long longTime = Long.MIN_VALUE;
		try {
			longTime = new Long(gmtValue).longValue();
		} catch (NumberFormatException nfe) {
			longTime = new java.util.Date().getTime();
		}
		calendar = new GregorianCalendar();

		Date date = new Date();

		date.setTime(longTime);

		this.thisDate = date;

		calendar.setTime(date);
		smonth = calendar.get(Calendar.MONTH);
		sday = calendar.get(Calendar.DATE);
		syear = calendar.get(Calendar.YEAR);
		shour = calendar.get(Calendar.HOUR_OF_DAY);
		sminute = calendar.get(Calendar.MINUTE);
		noOfDays = getMax(Calendar.DATE);
	}

	/**
	 * <p>
	 * Converts the form data into the form's template xml where Strings from
	 * ResourceBundle are used to display labels in the keyed language.
	 * </p>
	 * <p>
	 * This method should be overriden to append additional xml data where a
	 * FormContent contains other forms.
	 * </p>
	 * 
	 * @return a String containing the xml from which the form's template can
	 *         be built
	 */
	public String templateToString() {
		StringBuffer sb = new StringBuffer();

		Tag dateInputTag = new Tag("dateInput");

		if (!isTimeRequired) {
			dateInputTag.addAttribute("hoursAndMinutes", "false");
		}

		sb.append(dateInputTag.close() + "\n");
		return sb.toString();
	}

	/**
	 * Provides the string representation
	 */
	public String toString() {
		if (isTemplate) {
			return templateToString();
		}

		StringBuffer sb = new StringBuffer();

		Tag dateInputTag = new Tag("dateInput");
		sb.append(dateInputTag.open() + "\n");
		Tag selectTag = new Tag("select");
		Tag optionTag = null;
		//Using the format specified by the locale
		String dateFormat = "";
		// The field order comes from the dateFormat key of the Labels bundle for the locale. An
		// unrecognised format gives month, day, year, and a missing key throws
		// MissingResourceException.
		java.util.ResourceBundle labels = ResourceBundle.getBundle(LABEL_BUNDLE, locale);
		dateFormat = labels.getString(KEY);

		if(dateFormat.equalsIgnoreCase(YY_MM_DD))
		{
			//Year followed by month and day
			sb.append(getYearString());
			sb.append(getMonthString());
			sb.append(getDayString());
		}
		else if (dateFormat.equalsIgnoreCase(DD_MM_YY))
		{
			//Day followed by month and year
			sb.append(getDayString());
			sb.append(getMonthString());
			sb.append(getYearString());
		}
		else if(dateFormat.equalsIgnoreCase(MM_DD_YY))
		{
			//Month followed by day and year
			sb.append(getMonthString());
			sb.append(getDayString());
			sb.append(getYearString());
			
		}
		else
		{
			//Default to month followed by day and year
			sb.append(getMonthString());
			sb.append(getDayString());
			sb.append(getYearString());
		}
		
		if (isTimeRequired) {
			selectTag.addAttribute("name", FieldName.prefix(name, "date.time"));
			sb.append(selectTag.open() + "\n");
			// This builds 48 half-hour options. Minutes under 30 select the :00 entry and 30 or
			// more select :30, so 14:45 selects 14:30.
			for (int i = 0; i < 24; i++) {

				optionTag = new Tag("option");
				//Time
				if ((shour == i && sminute < 30)) {
					optionTag.addAttribute("value", i + ":00");
					optionTag.addAttribute("selected", TRUE);
					sb.append(optionTag.open() + i + ":00" + optionTag.close() + "\n");
					optionTag = new Tag("option");
					optionTag.addAttribute("value", i + ":30");
					sb.append(optionTag.open() + i + ":30" + optionTag.close() + "\n");
				}
				else if ((shour == i && sminute >= 30)) {
					optionTag.addAttribute("value", i + ":00");
					sb.append(optionTag.open() + i + ":00" + optionTag.close() + "\n");
					optionTag.addAttribute("value", i + ":30");
					optionTag.addAttribute("selected", TRUE);
					sb.append(optionTag.open() + i + ":30" + optionTag.close() + "\n");
				}
				else {
					optionTag.addAttribute("value", i + ":00");
					sb.append(optionTag.open() + i + ":00" + optionTag.close() + "\n");
					optionTag.addAttribute("value", i + ":30");
					sb.append(optionTag.open() + i + ":30" + optionTag.close() + "\n");
				}
			}
			sb.append(selectTag.close() + "\n");
		}
		sb.append(dateInputTag.close() + "\n");

		if (isScheduleRequired) {
			Tag inputTag = new Tag("input");
			Tag quoteTag = new Tag("quote");
			inputTag.addAttribute("type", "checkbox");
			inputTag.addAttribute("name", SCHEDULE_IMMEDIATELY);
			inputTag.addAttribute("value", "0");
			inputTag.addAttribute("checked", TRUE);
			// The checkbox is always rendered checked, with value 0.
			sb.append(inputTag.open(true));
			sb.append(quoteTag.open() + labels.getString(SCHEDULE_IMMEDIATELY)
					+ quoteTag.close());
		}

		return sb.toString();
	}

	/**
	 * setIsTimeRequired
	 */
	public void setIsTimeRequired(boolean isTimeRequired) {
		this.isTimeRequired = isTimeRequired;
	}

	/**
	 * isTimeRequired 
	 */
	public boolean isTimeRequired() {
		return isTimeRequired;
	}

	/**
	 * setIsScheduleRequired
	 */
	public void setIsScheduleRequired(boolean isScheduleRequired) {
		this.isScheduleRequired = isScheduleRequired;
	}

	/**
	 * getmonthString 
	 */
	protected String getMonthString() {

		StringBuffer sb = new StringBuffer();

		Tag selectTag = new Tag("select");
		Tag optionTag = null;

		// Changing month or year calls populateDays with all three field names, so the day list
		// can be rebuilt for the new month length. The day list has no handler of its own.
		String yearId = FieldName.prefix(name, "date.year");
		String monthId = FieldName.prefix(name, "date.month");
		String dayId = FieldName.prefix(name, "date.day");
		
		selectTag.addAttribute("name", FieldName.prefix(name, "date.month"));
		selectTag
				.addAttribute("onChange", POPULATE_DAYS_JS + "('" + yearId + "','" + monthId + "','" + dayId+ "')");

		// Add the new line for aesthetic reasons
		sb.append(selectTag.open() + "\n");
		for (int i = 1; i < 13; i++) {

			optionTag = new Tag("option");
			//L10N - Number format for month has to be handled
			optionTag.addAttribute("value", "" + i + "");

			// smonth is zero-based as in Calendar, while option values run 1 to 12. So March,
			// smonth 2, selects option 3.
			if (i == (smonth + 1)) {
				optionTag.addAttribute("selected", TRUE);
			}
			// Add the new line for aesthetic reasons
			sb.append(optionTag.open() + i + optionTag.close() + "\n");
		}
		// Add a new line for aesthetic reasons
		sb.append(selectTag.close() + "\n");
		return sb.toString();
	}

	/**
	 * getDayString
	 */
	protected String getDayString() {

		StringBuffer sb = new StringBuffer();

		Tag selectTag = new Tag("select");
		Tag optionTag = null;

		selectTag.addAttribute("name", FieldName.prefix(name, "date.day"));

		// Add the new line for aesthetic reasons
		sb.append(selectTag.open() + "\n");
		// noOfDays is the actual maximum for the calendar's month, for example 29 in February 2024
		// and 30 in April.
		for (int i = 1; i <= noOfDays; i++) {

			optionTag = new Tag("option");
			//L10N - Number Format of day has to be handled
			optionTag.addAttribute("value", "" + i + "");

			if (i == sday) {
				optionTag.addAttribute("selected", TRUE);
			}
			// Add the new line for aesthetic reasons
			sb.append(optionTag.open() + i + optionTag.close() + "\n");
		}

		// Add a new line for aesthetic reasons
		sb.append(selectTag.close() + "\n");
		return sb.toString();
	}

	/**
	 * getYearString
	 */
	protected String getYearString() {

		StringBuffer sb = new StringBuffer();

		Tag selectTag = new Tag("select");
		Tag optionTag = null;
		
		String yearId = FieldName.prefix(name, "date.year");
		String monthId = FieldName.prefix(name, "date.month");
		String dayId = FieldName.prefix(name, "date.day");
		
		selectTag.addAttribute("name", FieldName.prefix(name, "date.year"));
		selectTag
				.addAttribute("onChange", POPULATE_DAYS_JS + "('" + yearId + "','" + monthId + "','" + dayId+ "')");
		// Add the new line for aesthetic reasons
		sb.append(selectTag.open() +  "\n");
		
		// Defaults: first 1990 and last 2010 are the margins with their own options, and theStart
		// to theEnd is the run between them.
		int first = this.startYear;
		int theStart=first;
		int last = this.startYear+this.futureYears;
		int theEnd = last;
		
		//min year greater than max year is an input error, reported to the system log
		if (expandedMinYear>expandedMaxYear) {
			SystemLog log = SystemLog.getInstance();				
			log.logInformation(this,"DateInputWidget called with minYear greater than maxYear");
		}

		//expanded min year is compared with the left margin  
		if (expandedMinYear>0) {
			// first moves down to a smaller minYear, never up. Example: minYear 1980 gives first
			// 1980 and theStart 1990, so the list shows 1980, then 1990 onward.
			first = Math.min(expandedMinYear,first);
			// Example: with spanMinYearRange set and minYear 1995, theStart becomes 1995 and the
			// line below lifts first to 1995, so the list begins at 1995.
			if (spanMinYearRange) theStart=Math.max(expandedMinYear,first);
			if (first==this.startYear && first < theStart ) first=theStart;			
		}
		//expanded max year is compared with the right margin  
		if (expandedMaxYear>0) {
			// Mirror of the minimum: last only moves up to a larger maxYear, and with
			// spanYearRange set, theEnd can pull it down instead.
			last = Math.max(expandedMaxYear,last);
			if (spanYearRange) theEnd = Math.min(expandedMaxYear,last);
			if (last==this.startYear+this.futureYears && last > theEnd ) last=theEnd;			
		}
		//the left margin has its own option, so the range starts after it
		if (first == theStart) {
			theStart++;
		}
		//the right margin has its own option, so the range ends before it
		if (last == theEnd) {
			theEnd--;
		}
		
		//add an option for current value occurring before left margin 
		if (syear < first) {
			optionTag = new Tag("option");
			optionTag.addAttribute("value", "" + syear + "");
			optionTag.addAttribute("selected", TRUE);
			sb.append(optionTag.open() + syear + optionTag.close() + "\n");
		}
		//add option for left margin
		optionTag = new Tag("option");
		optionTag.addAttribute("value", "" + first + "");
		if (syear == first) {
			optionTag.addAttribute("selected", TRUE);
		}
		sb.append(optionTag.open() + first + optionTag.close() + "\n");
		
		//add an option for current value included between left margin and start year 
		if (syear > first & syear < theStart) {
			optionTag = new Tag("option");
			optionTag.addAttribute("value", "" + syear + "");
			optionTag.addAttribute("selected", TRUE);
			sb.append(optionTag.open() + syear + optionTag.close() + "\n");
			
		}
		
		for (int i = theStart; i <= theEnd; i++) 
		{
			optionTag = new Tag("option");
					//No localization for year
					optionTag.addAttribute("value", "" + i + "");

					if (i == syear) 
					{
							optionTag.addAttribute("selected", TRUE);
					}
					// Add the new line for aesthetic reasons
					sb.append(optionTag.open() + i + optionTag.close() + "\n");
		}
				
		//add an option for current value included between end year and right margin 
		if (syear > theEnd & syear < last) {
			optionTag = new Tag("option");
			optionTag.addAttribute("value", "" + syear + "");
			optionTag.addAttribute("selected", TRUE);
			sb.append(optionTag.open() + syear + optionTag.close() + "\n");
		}

		//add an option for right margin
		optionTag = new Tag("option");
		optionTag.addAttribute("value", "" + last + "");
		if (last == syear) {
			optionTag.addAttribute("selected", TRUE);
		}
		sb.append(optionTag.open() + last + optionTag.close() + "\n");
		
		//add an option for current value occurring after right margin 
		if (syear > last) {
			optionTag = new Tag("option");
			optionTag.addAttribute("value", "" + syear + "");
			optionTag.addAttribute("selected", TRUE);
			sb.append(optionTag.open() + syear + optionTag.close() + "\n");
		}
		// Add a new line for aesthetic reasons
		sb.append(selectTag.close() + "\n");
		return sb.toString();
	}
	
	/**
	 * set the value of the maximum year in the dropdown list
	 * @param expandedMaxYear
	 */
	public void setExpandedMaxYear(int expandedMaxYear) {
		this.expandedMaxYear = expandedMaxYear;
	}
	
	/**
	 * Get the maximum year displayed in the drop down list
	 * @return int value for maximum year			
	 */
	public int getExpandedMaxYear() {
		return expandedMaxYear;
	}

	public void setExpandedMinYear(int expandedMinYear) {
		this.expandedMinYear = expandedMinYear;
	}
	
	public int getExpandedMinYear() {
		return expandedMinYear;
	}
	public void setSpanYearRange(boolean spanYearRange) {
		this.spanYearRange = spanYearRange;
	}
	
	public boolean getSpanYearRange() {
		return spanYearRange;
	}

	/**
	 * getMax 
	 */
	protected int getMax(int field) {

		return calendar.getActualMaximum(field);

	}

	/**
	 * getMin 
	 */
	private int getMin(int field) {

		return calendar.getActualMinimum(field);

	}

	public String getValue() {
		// A non-empty stored millisecond string takes precedence over the calendar. Otherwise the
		// calendar time is returned in milliseconds.
		if (isValid(gmtString)) {
			return gmtString;
		}
		java.util.Date date = calendar.getTime();
		return new Long(date.getTime()).toString();
	}

	private boolean isValid(String value) {
		return value != null && !value.equals("");
	}
}
