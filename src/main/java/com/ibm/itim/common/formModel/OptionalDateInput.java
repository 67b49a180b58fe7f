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
 * This class provides the implementation for optional date input.
 * 
 */
public class OptionalDateInput extends DateInput {

	/** Number of the actual date. */
	protected int sday;

	/** Number of the actual month. */
	protected int smonth;

	/** Number of the actual year. */
	protected int syear;

	/** Number of the actual hour-of-day. */
	protected int shour;

	/** Number of the actual minute. */
	protected int sminute;

	/** Name of the day. */
	private String day;

	/** Name of the month. */
	private String month;

	/** Name of the year. */
	private String year;

	/** Time. */
	private String time;

	/** Whether no date has been set. */
	private boolean isNeverRequired = true;

	/** Value in gmt. */
	private String gmtValue = "";

	/** Never required. */
	private static final String NEVER_REQUIRED = "neverRequired";

	/** Javascript optional date function. */
	private static final String JS_OPTIONAL_DATE = "emptyOptionalDate";

	/** Populate days javascript function. */
	private static final String POPULATE_DAYS_JS = "javascript:populateDaysOptional";

	/** Spacer. */
	private static final String SPACER = "-----";

	/** Expanded minimum year. */
	private int expandedMinYear = 0;

	/** Span minimum year range option. */
	private boolean spanMinYearRange = false;

	/** Expanded maximum year. */
	private int expandedMaxYear = 0;

	/** Span maximum year range option. */
	private boolean spanYearRange = false;

	/**
	 * Default constructor.
	 */
	public OptionalDateInput() {

		super();
	}

	/**
	 * Constructor that instantiates the DateInput with a specific locale.
	 * 
	 * @param langCode The language code to get the date format.
	 */
	public OptionalDateInput(String langCode) {

		super(langCode);
	}

	/**
	 * Constructor that instantiates DateInput with a specific locale.
	 * 
	 * @param locale The locale to get the date format.
	 */
	public OptionalDateInput(Locale locale) {

		super(locale);
	}

	/**
	 * @see com.ibm.itim.common.formModel.FormContent#load(org.w3c.dom.Node)
	 */
	public void load(Node node) {
		// Child nodes are matched by name without regard to case, and each child's node value is
		// taken.
		NodeList nodeList = node.getChildNodes();

		Node n = null;
		int i = 0;
		for (; i < nodeList.getLength(); i++) {
			n = nodeList.item(i);

			if ("day".equalsIgnoreCase(n.getNodeName()))
				day = n.getNodeValue();
			else if ("month".equalsIgnoreCase(n.getNodeName()))
				month = n.getNodeValue();
			else if ("year".equalsIgnoreCase(n.getNodeName()))
				year = n.getNodeValue();
			else if ("time".equalsIgnoreCase(n.getNodeName()))
				time = n.getNodeValue();
		}

		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) {
			Node nameNode = attributes.getNamedItem("hoursAndMinutes");
			if (nameNode != null) {
				// Only a case-insensitive "false" turns the time selector off. Any other value
				// leaves isTimeRequired as it was.
				if (nameNode.getNodeValue().equalsIgnoreCase("false"))
					isTimeRequired = false;
			}

			nameNode = attributes.getNamedItem("minYear");
			if (nameNode != null) {
				if (!nameNode.getNodeValue().equals("")) {
					try {
						// A minYear that is not a number is ignored, so it stays 0, meaning unset.
						// maxYear below is handled the same way.
						this.setExpandedMinYear(Integer.parseInt(nameNode.getNodeValue()));
					}
					catch (NumberFormatException ignore) {
						// not setting anything
					}
				}
			} // end if not null

			nameNode = attributes.getNamedItem("maxYear");
			if (nameNode != null) {
				if (!nameNode.getNodeValue().equals("")) {
					try {
						this.setExpandedMaxYear(Integer.parseInt(nameNode.getNodeValue()));
					}
					catch (NumberFormatException ignore) {
						// not setting anything
					}
				}
			} // end if not null

			nameNode = attributes.getNamedItem("spanMinYearRange");
			if (nameNode != null) {
				if (nameNode.getNodeValue().equalsIgnoreCase("true"))
					this.spanMinYearRange = true;
			}

			nameNode = attributes.getNamedItem("spanYearRange");
			if (nameNode != null) {
				if (nameNode.getNodeValue().equalsIgnoreCase("true"))
					this.spanYearRange = true;
			}
		}// end if attributes not null
	}

	public void setValue(String gmtValue) {
		long longTime = Long.MIN_VALUE;

		this.gmtValue = gmtValue;

		// Blank input marks the date as "never required", and getValue then returns "". The fields
		// below are still filled so the menus have something to show.
		if (gmtValue == null || gmtValue.trim().equals(""))
			isNeverRequired = true;
		else
			isNeverRequired = false;

		try {
			// A blank or non-numeric value falls back to the current time. The number is read as
			// milliseconds since the epoch, so "0" gives the first of January 1970, GMT, shown in
			// the default time zone.
			longTime = (new Long(gmtValue)).longValue();
		}
		catch (NumberFormatException nfe) {
			longTime = (new java.util.Date()).getTime();
		}

		GregorianCalendar cal = new GregorianCalendar();
		java.util.Date date = new Date();
		date.setTime(longTime);
		this.thisDate = date;
		cal.setTime(date);
		calendar = cal;

		// Calendar.MONTH is zero-based, so January is 0. getMonthString compares against smonth +
		// 1.
		smonth = (calendar.get(Calendar.MONTH));
		sday = (calendar.get(Calendar.DAY_OF_MONTH));
		syear = (calendar.get(Calendar.YEAR));
		shour = (calendar.get(Calendar.HOUR_OF_DAY));
		sminute = (calendar.get(Calendar.MINUTE));
		// The day menu length follows the selected month, for example 29 for February 2024 and 31
		// for March.
		noOfDays = this.getMax(java.util.Calendar.DAY_OF_MONTH);
	}

	/**
	 * Creates a string representation of this object.
	 * 
	 * @return String The string representation of this object.
	 */
	public String toString() {
		// see if we should render a template and just return that if we should
		if (isTemplate)
			return templateToString();

		StringBuffer sb = new StringBuffer();
		Tag dateTag = new Tag("dateInput");
		sb.append(dateTag.open() + "\n");

		Tag t = new Tag("select");
		Tag t2 = null;

		String dateFormat = "";
		// The "dateFormat" label picks the order of the year, month and day menus. Any unknown
		// format falls back to month, day, year.
		ResourceBundle labels = java.util.ResourceBundle.getBundle("Labels", locale);
		dateFormat = labels.getString("dateFormat");

		if (dateFormat.equalsIgnoreCase("yymmdd")) {
			sb.append(getYearString());
			sb.append(getMonthString());
			sb.append(getDayString());
		} else if (dateFormat.equalsIgnoreCase("ddmmyy")) {
			sb.append(getDayString());
			sb.append(getMonthString());
			sb.append(getYearString());
		} else if (dateFormat.equalsIgnoreCase("mmddyy")) {
			sb.append(getMonthString());
			sb.append(getDayString());
			sb.append(getYearString());
		} else {
			// default to mmddyy
			sb.append(getMonthString());
			sb.append(getDayString());
			sb.append(getYearString());
		}

		String yr = FieldName.prefix(name, "date.year");
		String mo = FieldName.prefix(name, "date.month");
		String da = FieldName.prefix(name, "date.day");
		String ti = FieldName.prefix(name, "date.time");
		// The checkbox name is built from the unprefixed name, unlike the date fields.
		String neverReq = FieldName.prefix(FieldName.unPrefix(name), "date.neverRequired");

		if (isTimeRequired) {
			t.addAttribute("name", FieldName.prefix(name, "date.time"));
			t.addAttribute("onChange", JS_OPTIONAL_DATE + "('" + yr + "','" + mo + "','" + da + "','" + ti + "')");
			sb.append(t.open() + "\n");

			// This writes 48 half-hour choices from 0:00 to 23:30. The stored time is rounded down
			// to the half hour for the selection, so 14:45 selects 14:30.
			for (int i = 0; i < 24; i++) {
				t2 = new Tag("option");

				if (shour == i && sminute < 30) {
					t2.addAttribute("value", "" + i + ":00");
					t2.addAttribute("selected", "true");
					sb.append(t2.open() + i + ":00" + t2.close() + "\n");
					t2 = new Tag("option");
					t2.addAttribute("value", "" + i + ":30");
					sb.append(t2.open() + i + ":30" + t2.close() + "\n");
				} else if (shour == i && sminute >= 30) {
					t2.addAttribute("value", "" + i + ":00");
					sb.append(t2.open() + i + ":00" + t2.close() + "\n");
					t2.addAttribute("value", "" + i + ":30");
					t2.addAttribute("selected", "true");
					sb.append(t2.open() + i + ":30" + t2.close() + "\n");
				} else {
					t2.addAttribute("value", "" + i + ":00");
					sb.append(t2.open() + i + ":00" + t2.close() + "\n");
					t2.addAttribute("value", "" + i + ":30");
					sb.append(t2.open() + i + ":30" + t2.close() + "\n");
				}
			}
			// The spacer entry is preselected only when no date is stored. The same rule applies
			// in each menu below.
			if (gmtValue == null || gmtValue.trim().equals("")) {
				t2 = new Tag("option");
				t2.addAttribute("value", SPACER);
				t2.addAttribute("selected", "true");
				sb.append(t2.open() + SPACER + t2.close() + "\n");
			} else {
				t2 = new Tag("option");
				t2.addAttribute("value", SPACER);
				sb.append(t2.open() + SPACER + t2.close() + "\n");
			}
			sb.append(t.close() + "\n");
		}

		sb.append(dateTag.close() + "\n");

		// Default is never required.
		t = new Tag("input");
		t.addAttribute("type", "checkbox");
		t.addAttribute("name", neverReq);
		t.addAttribute("value", "0");
		t.addAttribute("onclick", JS_OPTIONAL_DATE + "('" + yr + "','" + mo + "','" + da + "','" + ti + "')");

		// The box is checked whenever the last setValue got blank input, and also before any value
		// is set.
		if (isNeverRequired)
			t.addAttribute("checked", "true");

		t2 = new Tag("quote");
		sb.append(t.open(true) + t2.open() + labels.getString(NEVER_REQUIRED) + t2.close());

		if (isScheduleRequired) {
			t = new Tag("input");
			t.addAttribute("type", "checkbox");
			t.addAttribute("name", SCHEDULE_IMMEDIATELY);
			t.addAttribute("value", "0");
			t.addAttribute("checked", "true");
			sb.append(t.open() + labels.getString(SCHEDULE_IMMEDIATELY) + t.close());
		}

		return sb.toString();
	}

	/**
	 * @return String the html for the month field
	 */
	protected String getMonthString() {
		StringBuffer sb = new StringBuffer();
		Tag t = new Tag("select");
		Tag t2 = null;

		String yr = FieldName.prefix(name, "date.year");
		String mo = FieldName.prefix(name, "date.month");
		String da = FieldName.prefix(name, "date.day");
		String ti = FieldName.prefix(name, "date.time");
		t.addAttribute("name", FieldName.prefix(name, "date.month"));
		t.addAttribute("onChange", POPULATE_DAYS_JS + "('" + yr + "','" + mo + "','" + da + "','" + ti + "')");
		sb.append(t.open() + "\n");

		// Month values run from 1 to 12, one-based for the client.
		for (int i = 1; i < 13; i++) {
			t2 = new Tag("option");
			t2.addAttribute("value", "" + i + "");
			if (i == (smonth + 1)) {
				t2.addAttribute("selected", "true");
			}
			sb.append(t2.open() + i + t2.close() + "\n");
		}
		if (gmtValue == null || gmtValue.trim().equals("")) {
			t2 = new Tag("option");
			t2.addAttribute("value", SPACER);
			t2.addAttribute("selected", "true");
			sb.append(t2.open() + SPACER + t2.close() + "\n");
		} else {
			t2 = new Tag("option");
			t2.addAttribute("value", SPACER);
			sb.append(t2.open() + SPACER + t2.close() + "\n");
		}
		sb.append(t.close() + "\n");
		return sb.toString();
	}

	/**
	 * @return String the html for the day field
	 */
	protected String getDayString() {
		StringBuffer sb = new StringBuffer();
		Tag t = new Tag("select");
		Tag t2 = null;

		String yr = FieldName.prefix(name, "date.year");
		String mo = FieldName.prefix(name, "date.month");
		String da = FieldName.prefix(name, "date.day");
		String ti = FieldName.prefix(name, "date.time");
		t.addAttribute("name", FieldName.prefix(name, "date.day"));
		t.addAttribute("onChange", JS_OPTIONAL_DATE + "('" + yr + "','" + mo + "','" + da + "','" + ti + "')");
		sb.append(t.open() + "\n");

		// The loop relies on noOfDays, which setValue sets, so setValue must run before rendering.
		for (int i = 1; i <= noOfDays; i++) {
			t2 = new Tag("option");
			t2.addAttribute("value", "" + i + "");
			if (i == sday)
				t2.addAttribute("selected", "true");
			sb.append(t2.open() + i + t2.close() + "\n");
		}
		if (gmtValue == null || gmtValue.trim().equals("")) {
			t2 = new Tag("option");
			t2.addAttribute("value", SPACER);
			t2.addAttribute("selected", "true");
			sb.append(t2.open() + SPACER + t2.close() + "\n");
		} else {
			t2 = new Tag("option");
			t2.addAttribute("value", SPACER);
			sb.append(t2.open() + SPACER + t2.close() + "\n");
		}
		sb.append(t.close() + "\n");
		return sb.toString();
	}

	/**
	 * Return the String representing the html code for the year drop-down menu.
	 * 
	 * @return String The string representing the html code for the year field.
	 */
	protected String getYearString() {
		StringBuffer sb = new StringBuffer();
		Tag t = new Tag("select");
		Tag t2 = null;

		String yr = FieldName.prefix(name, "date.year");
		String mo = FieldName.prefix(name, "date.month");
		String da = FieldName.prefix(name, "date.day");
		String ti = FieldName.prefix(name, "date.time");

		t.addAttribute("name", FieldName.prefix(name, "date.year"));
		t.addAttribute("onChange", POPULATE_DAYS_JS + "('" + yr + "','" + mo + "','" + da + "','" + ti + "')");
		sb.append(t.open() + "\n");

		// option values for start and end of expanded (or default) list
		int firstRangeStart = 1990;
		int firstRangeEnd = firstRangeStart;
		int secondRangeEnd = 2010;
		int secondRangeStart = secondRangeEnd;

		// check for bad ranges on the interval start and end values
		if (expandedMinYear > expandedMaxYear) {

			// A reversed range is only logged and is rendered anyway.
			SystemLog log = SystemLog.getInstance();
			log.logInformation(this, "OptionalDateInputWidget called with minYear greater than maxYear");
		}

		// override defaults for range opening if minYear set
		if (expandedMinYear > 0) {
			// assign the first range start
			firstRangeStart = Math.min(expandedMinYear, firstRangeStart);

			// span the range from the min year
			if (spanMinYearRange)
				firstRangeEnd = Math.max(expandedMinYear, firstRangeStart);

			// if the default is less than the min set, set it to the min
			if ((firstRangeStart == 1990) && (firstRangeStart < firstRangeEnd))
				firstRangeStart = firstRangeEnd;
		}

		// override defaults for end range closing if maxYear set
		if (expandedMaxYear > 0) {
			// assign the end range end
			secondRangeEnd = Math.max(expandedMaxYear, secondRangeEnd);

			// span the range from default to the maximum
			if (spanYearRange)
				secondRangeStart = Math.min(expandedMaxYear, secondRangeEnd);

			// if the default is greater than the max set, set it to the max
			if ((secondRangeEnd == 2010) && (secondRangeEnd > secondRangeStart))
				secondRangeEnd = secondRangeStart;
		}

		// adjust the range end points so that a range end point is not
		// written out twice
		if (firstRangeStart == firstRangeEnd)
			firstRangeEnd++;

		if (secondRangeStart == secondRangeEnd)
			secondRangeStart--;

		// add the current year if it lies before the range
		if (syear < firstRangeStart) {
			t2 = new Tag("option");
			t2.addAttribute("value", "" + syear + "");
			t2.addAttribute("selected", "true");
			sb.append(t2.open() + syear + t2.close() + "\n");
		}

		// start the first (default) range
		t2 = new Tag("option");
		t2.addAttribute("value", "" + firstRangeStart + "");
		if (syear == firstRangeStart)
			t2.addAttribute("selected", "true");
		sb.append(t2.open() + firstRangeStart + t2.close() + "\n");

		// add missing year in range if span is set for range
		if ((syear > firstRangeStart) & (syear < firstRangeEnd)) {
			t2 = new Tag("option");
			t2.addAttribute("value", "" + syear + "");
			t2.addAttribute("selected", "true");
			sb.append(t2.open() + syear + t2.close() + "\n");
		}

		// write out the middle section of the menu
		for (int i = firstRangeEnd; i <= secondRangeStart; i++) {
			t2 = new Tag("option");
			t2.addAttribute("value", "" + i + "");
			if (i == syear)
				t2.addAttribute("selected", "true");
			sb.append(t2.open() + i + t2.close() + "\n");
		}

		// add missing year in range if span is set for range
		if ((syear > secondRangeStart) & (syear < secondRangeEnd)) {
			t2 = new Tag("option");
			t2.addAttribute("value", "" + syear + "");
			t2.addAttribute("selected", "true");
			sb.append(t2.open() + syear + t2.close() + "\n");
		}

		// start the second range
		t2 = new Tag("option");
		t2.addAttribute("value", "" + secondRangeEnd + "");
		if (secondRangeEnd == syear)
			t2.addAttribute("selected", "true");
		sb.append(t2.open() + secondRangeEnd + t2.close() + "\n");

		// add the current year if it lies after the range
		if (syear > secondRangeEnd) {
			t2 = new Tag("option");
			t2.addAttribute("value", "" + syear + "");
			t2.addAttribute("selected", "true");
			sb.append(t2.open() + syear + t2.close() + "\n");
		}

		if (gmtValue == null || gmtValue.trim().equals("")) {
			t2 = new Tag("option");
			t2.addAttribute("value", SPACER);
			t2.addAttribute("selected", "true");
			sb.append(t2.open() + SPACER + t2.close() + "\n");
		} else {
			t2 = new Tag("option");
			t2.addAttribute("value", SPACER);
			sb.append(t2.open() + SPACER + t2.close() + "\n");
		}
		sb.append(t.close() + "\n");
		return sb.toString();
	}

	/**
	 * Set the ending year for the date input drop-down.
	 * 
	 * @param expandedMaxYear the expanded ending year.
	 */
	public void setExpandedMaxYear(int expandedMaxYear) {

		this.expandedMaxYear = expandedMaxYear;
	}

	/**
	 * Get the value of the expanded max year.
	 * 
	 * @return client expanded max year - 0 if not set
	 */
	public int getExpandedMaxYear() {

		return expandedMaxYear;
	}

	/**
	 * Set the starting year for the date input drop-down.
	 * 
	 * @param expandedMinYear the expanded starting year.
	 */
	public void setExpandedMinYear(int expandedMinYear) {

		this.expandedMinYear = expandedMinYear;
	}

	/**
	 * Get the value of the expanded min year.
	 * 
	 * @return client expanded min year - 0 if not set
	 */
	public int getExpandedMinYear() {

		return expandedMinYear;
	}

	/**
	 * Set the boolean for whether to span the year range.
	 * 
	 * @param spanYearRange true to span, false otherwise.
	 */
	public void setSpanYearRange(boolean spanYearRange) {

		this.spanYearRange = spanYearRange;
	}

	/**
	 * Get the boolean for whether to span the year range.
	 * 
	 * @return boolean - false by default
	 */
	public boolean getSpanYearRange() {

		return spanYearRange;
	}

	/**
	 * Gets the max actual value for the field.
	 * 
	 * @param field The calendar field.
	 * 
	 * @return int The max actual value for the field.
	 */
	protected int getMax(int field) {

		return calendar.getActualMaximum(field);
	}

	/**
	 * Gets the min actual value for the field.
	 * 
	 * @param field The calendar field.
	 * 
	 * @return int The min actual value for the field.
	 */
	private int getMin(int field) {

		return calendar.getActualMinimum(field);
	}

	/**
	 * Determines if value is valid.
	 * 
	 * @param value The value to check.
	 * @return boolean True if value is valid, otherwise false.
	 */
	private boolean isValid(String value) {

		return value != null && !value.equals("");
	}

	/**
	 * Returns a template representation of the widget.
	 * 
	 * @return String The template representation of the widget
	 */
	public String templateToString() {
		StringBuffer sb = new StringBuffer();
		Tag t = new Tag("optDateInput");

		// don't open the tag. Just its end
		sb.append(t.close() + "\n");

		return sb.toString();
	}

	/**
	 * Get the value of the widget (overrides method in superclass which returns null
	 * date if not set).
	 * 
	 * @return String the gmt value of the widget
	 */
	public String getValue() {

		// Return null date (blank) if not required.
		if (isNeverRequired)
			return "";
		else
			return super.getValue();
	}
}
