/*
 * Builds the XML for a lifecycle-rule schedule editing page and turns a stored recurring schedule
 * into a localized one-line description. getScheduleScreenXML reads the chosen period from the
 * request's timePeriod parameter, picks a help key and one period-specific builder, and hands that
 * fragment to getScreenXML. getScreenXML wraps the fragment in page, head, body and form tags,
 * together with path info, cue text, a help icon, add and cancel buttons and hidden fields. Every
 * period builder starts with the shared radio-button row from getTimePeriodRowXML, then appends
 * hour, minute, day and month select lists whose field names match the constants declared here.
 * The object has no instance fields, so one lazily created shared instance serves all callers.
 */
package com.ibm.itim.webclient.domain;

import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.scheduling.RecurringTimeSchedule;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class LCRuleScheduleScreen {
	
	/**
	 * Message key for the instruction text shown above the form; its text is escaped before it is
	 * placed in the cue tag.
	 */
	private static final String SCHEDULE_SCREEN_CUE_KEY = "lifecycleRule.scheduleScreenCue";

	
	/**
	 * Label key whose localized value sets the order of the day and month lists in the annual
	 * layout; only a value equal to DDMMYY puts the day first.
	 */
	static final String DATE_FORMAT_KEY = "dateFormat";
	static final String TIME_PERIOD_LABEL = "lifecycleRule.TimePeriod";
	static final String START_AT_LABEL = "lifecycleRule.StartAt";
	
	/**
	 * Label keys for the five radio buttons in the period row, in the order they are drawn.
	 */
	static final String HOURLY_LABEL ="lifecycleRule.Hourly";
	static final String DAILY_LABEL ="lifecycleRule.Daily";
	static final String WEEKLY_LABEL ="lifecycleRule.Weekly";
	static final String MONTHLY_LABEL ="lifecycleRule.Monthly";
	static final String ANNUALLY_LABEL ="lifecycleRule.Annually";
	
	/**
	 * Message keys that take arguments in getDisplaySchedule: hourly gets the minute, daily the
	 * hh:mm time, weekly the time and day name, monthly the time and day number, and annually the
	 * time, month name and day number.
	 */
	static final String HOURLY_AT_LABEL = "lifecycleRule.HourlyAt";
	static final String DAILY_AT_LABEL = "lifecycleRule.DailyAt";
	static final String WEEKLY_AT_LABEL = "lifecycleRule.WeeklyAt";
	static final String MONTHLY_AT_LABEL = "lifecycleRule.MonthlyAt";
	static final String ANNUALLY_AT_LABEL = "lifecycleRule.AnnuallyAt";
	
	static final String MIN_PAST_HOUR_LABEL ="lifecycleRule.MinutePastHour";
	static final String DAY_OF_MONTH_LABEL = "lifecycleRule.DayOfTheMonth";
	static final String TIME_ON_MONTH_LABEL = "lifecycleRule.timeONmonth";
	static final String TIME_ONTHE_MONTH_LABEL = "lifecycleRule.timeONTHEmonth";
	
	/**
	 * Prefixes joined with a number to form a label key; for example dayofWeek. plus 3 gives
	 * dayofWeek.3. Days run from 1 to 7 and months from 1 to 12.
	 */
	static final String DAY_PREFIX_LABEL = "dayofWeek.";
	static final String MONTH_PREFIX_LABEL = "month.";
	
	/**
	 * Values posted by the period radio buttons and compared against the timePeriod request
	 * parameter; renaming one breaks the match in getScheduleScreenXML.
	 */
	static final String HOURLY_TYPE = "hourly";
	static final String DAILY_TYPE = "daily";
	static final String WEEKLY_TYPE= "weekly";
	static final String MONTHLY_TYPE= "monthly";
	static final String ANNUALLY_TYPE= "annually";
	
	/**
	 * Possible localized values of the dateFormat label; only DDMMYY is tested, so any other
	 * value, these two included, gives month-first order.
	 */
	static final String DDMMYY = "ddmmyy";
	static final String MMDDYY = "mmddyy";
	static final String YYMMDD = "yymmdd";
	
	
	/**
	 * Names of the form fields (the period radio group and the select lists), which are also the
	 * request parameter names the form posts back.
	 */
	static final String PERIOD_FLD = "timePeriod";
	static final String MIN_FLD = "minute_fld";
	static final String HOUR_FLD = "hour_fld";
	static final String DAY_WK_FLD = "dayofwk_fld";
	static final String DAY_MTH_FLD = "dayofmonth_fld";
	static final String MONTH_FLD = "month_fld";

	
	/**
	 * Each script submits the body form with the rule target and an action name; a radio click
	 * posts display_schedule along with the checked timePeriod value, and the other two back the
	 * add and cancel buttons.
	 */
	private static final String JS_ONCLICK = "javascript:generalSubmit(document.forms['body'],'rule','display_schedule');";
	private static final String JS_CANCEL = "javascript:generalSubmit(document.forms['body'],'rule','cancel_schedule');";
    private static final String JS_ADD_SCHEDULE = "javascript:generalSubmit(document.forms['body'],'rule','add_schedule');";


	/**
	 * Two non-breaking spaces written as numeric character references, used to pad text between
	 * controls.
	 */
	private static final String EMPTY_SPACE = "&#160;&#160;";
	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static LCRuleScheduleScreen theInstance = null;
	/**
	 * Private so that instances come only from getInstance.
	 */
	private LCRuleScheduleScreen() {
		
	}

	
	/**
	 * Double-checked creation: the unsynchronized null test skips locking once the instance
	 * exists, and the second test inside the lock stops two threads that both saw null from each
	 * building an instance. The lock is the Class looked up by name and cached in
	 * scheduleScreenClass.
	 */
	public static LCRuleScheduleScreen getInstance() {
		if (theInstance == null) {
			// Lock on the class object, loaded lazily by name
			Class c;
			if(scheduleScreenClass == null) {
				// Class.forName resolves to the same Class object as LCRuleScheduleScreen.class
				// for this loader, so every caller locks the same monitor.
				c = classForName("com.ibm.itim.webclient.domain.LCRuleScheduleScreen");
				scheduleScreenClass = c;
			} else {
				c = scheduleScreenClass;
			}
			synchronized (c) {
				if (theInstance == null) {
					theInstance = new LCRuleScheduleScreen();
				}

			}
		}
		
		return theInstance;
	}
	
	/**
	 * Entry point for the schedule page. A missing timePeriod parameter is treated as hourly, and
	 * any value other than the four named types falls to the annual layout. For example,
	 * timePeriod=weekly picks the weekly help key and getWeeklyXML.
	 */
	public String getScheduleScreenXML(ServletContext servletContext, 
			HttpServletRequest req, 
			I18NMessage messages,
			I18NMessage labels) {

		
		String period = req.getParameter(LCRuleScheduleScreen.PERIOD_FLD);
		String helpKey = "";
		String periodScreenXML = "";
		StringBuffer periodXMLBuffer = new StringBuffer();

		
		// The null test must come first so that equals is never called on a null period.
		if (period == null ||
				period.equals(LCRuleScheduleScreen.HOURLY_TYPE)) {
			
			helpKey = "CONFIGURATION_ENTITY_LIFECYCLE_RULE_SCHEDULE_HOURLY";
			periodXMLBuffer = this.getHourlyXML(labels);
			
		} else if (period.equals(LCRuleScheduleScreen.DAILY_TYPE)) {

			helpKey = "CONFIGURATION_ENTITY_LIFECYCLE_RULE_SCHEDULE_DAILY";
			periodXMLBuffer = this.getDailyXML(labels);
		} else if (period.equals(LCRuleScheduleScreen.WEEKLY_TYPE)) {

			helpKey = "CONFIGURATION_ENTITY_LIFECYCLE_RULE_SCHEDULE_WEEKLY";
			periodXMLBuffer = this.getWeeklyXML(labels);
		} else if (period.equals(LCRuleScheduleScreen.MONTHLY_TYPE)) {

			helpKey = "CONFIGURATION_ENTITY_LIFECYCLE_RULE_SCHEDULE_MONTHLY";
			periodXMLBuffer = this.getMonthlyXML(labels);
		} else {

			helpKey = "CONFIGURATION_ENTITY_LIFECYCLE_RULE_SCHEDULE_ANNUALLY";
			periodXMLBuffer = this.getAnnuallyXML(labels);			
		}

		
		String scheduleScreen = getScreenXML(servletContext,
				req,
				messages,
				labels,
				helpKey,
				periodXMLBuffer);

		
		
		return scheduleScreen;
	}
	
	/**
	 * Assembles the full page around the period fragment. Tags are opened and closed in nesting
	 * order: page, then head with pathInfo, then body holding the cue, help icon and form. The
	 * period fragment goes last inside the form, after the buttons and hidden fields.
	 */
	private String getScreenXML(ServletContext servletContext, HttpServletRequest req, 
			I18NMessage messages,
			I18NMessage labels,
			String helpKey,
			StringBuffer periodXMLBuffer) {

		String cueText = messages.getMessage(SCHEDULE_SCREEN_CUE_KEY);
		String pathText = req.getParameter("path");
		String finalPathText = req.getParameter("finalPath");
		// The path texts come straight from the request and are escaped before being placed in
		// tags; the cue text is escaped the same way.
		String escPathText = TextUtility.escapeSpecialCharacters(pathText);
		String escFPathText = TextUtility.escapeSpecialCharacters(finalPathText);

		String escCueText = TextUtility.escapeSpecialCharacters(cueText);
		
		String category = req.getParameter("category");
		String profile = req.getParameter("profileName");
		

		StringBuffer sb = new StringBuffer("");

		
		Tag page = new Tag("page");
		sb.append(page.open());
		Tag head = new Tag("head");
		sb.append(head.open());
		Tag pathInfo = new Tag("pathInfo");
		// The text direction of the label bundle becomes the dir attribute, so the path follows
		// the language's reading direction.
		pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());
		Tag thePath = new Tag("path",escPathText);
		sb.append(thePath.toString());
		Tag pathFinal = new Tag("finalPath",escFPathText);
		sb.append(pathFinal.toString());

		sb.append(pathInfo.close());
		sb.append(head.close());
		
		Tag body = new Tag("body");
		sb.append(body.open());
		Tag cue = new Tag("cue",escCueText);
		sb.append(cue.toString());
		sb.append(HelpUtil.constructHelpIcon(servletContext, req,helpKey));
		
		Tag form = new Tag("form");
		// The form's own submit and reset controls are turned off; the add and cancel buttons
		// built below take their place.
		form.addAttribute("submitButton", "false");
		form.addAttribute("no_reset", "true");

		sb.append(form.open());
		
		/*Construct the add and cancel button at the top */
		
		String altText = messages.getMessage("lifecycleRule.addAlt");
		String buttonXML = LifecycleRuleListServlet.getButtonXML(JS_ADD_SCHEDULE, 
				"buttonadd", 
				altText);			

		
		sb.append(buttonXML);


		altText = messages.getMessage("lifecycleRule.cancelAlt");
		buttonXML = LifecycleRuleListServlet.getButtonXML(JS_CANCEL, 
				"buttoncancel", 
				altText);

		
		sb.append(buttonXML);
		
		
		Tag fe = null;
		Tag input = null;
		Tag textArea = null;
		
		
		// Hidden fields carry tabselected=eventTab and echo back the category and profileName
		// request parameters, so they travel with the next submission.
		Input hiddenField = new Input("hidden",
				"tabselected",
				"eventTab");
		
		sb.append(hiddenField.toString());
		
		
		
		hiddenField = new Input("hidden",
				"category",
				category);
		
		sb.append(hiddenField.toString());
		
		hiddenField = new Input("hidden",
				"profileName",
				profile);
		
		sb.append(hiddenField.toString());
		
		
		sb.append(periodXMLBuffer.toString());
	
		sb.append(form.close());
		
		sb.append(body.close());
		
		sb.append(page.close());
		
		
		
		String retString = sb.toString();

		return retString;
	}

	/**
	 * Hourly layout: only a minute list, followed by the minute-past-hour text. For example,
	 * picking 05 posts minute_fld=5.
	 */
	private StringBuffer getHourlyXML(I18NMessage labels) {
		StringBuffer sb = getTimePeriodRowXML(labels, LCRuleScheduleScreen.HOURLY_TYPE);

		Tag fe = new Tag("formElementFree");
		fe.addAttribute("label", labels.getMessage(START_AT_LABEL));

		sb.append(fe.open());
		sb.append(this.getMinuteXML().toString());
		Tag quote = new Tag("quote");
		sb.append(quote.open());
		sb.append(EMPTY_SPACE);
		sb.append(labels.getMessage(MIN_PAST_HOUR_LABEL));
		sb.append(quote.close());
		
		sb.append(fe.close());
		
		return sb;

	}

	/**
	 * Daily layout: an hour list, a colon, then a minute list, giving an hh:mm choice.
	 */
	private StringBuffer getDailyXML(I18NMessage labels) {
		StringBuffer sb = getTimePeriodRowXML(labels, LCRuleScheduleScreen.DAILY_TYPE);

		Tag fe = new Tag("formElementFree");
		fe.addAttribute("label", labels.getMessage(START_AT_LABEL));

		sb.append(fe.open());
		sb.append(this.getHourXML().toString());
		Tag quote = new Tag("quote");
		sb.append(quote.open());

		sb.append(":");
		sb.append(quote.close());
		sb.append(this.getMinuteXML().toString());
		
		sb.append(fe.close());
		
		return sb;

	}

	
	/**
	 * Weekly layout: hour:minute, followed by the on label and the day-of-week list.
	 */
	private StringBuffer getWeeklyXML(I18NMessage labels) {
		StringBuffer sb = getTimePeriodRowXML(labels,
				LCRuleScheduleScreen.WEEKLY_TYPE);

		Tag fe = new Tag("formElementFree");
		fe.addAttribute("label", labels.getMessage(START_AT_LABEL));

		sb.append(fe.open());
		sb.append(this.getHourXML().toString());

		Tag quote = new Tag("quote");
		sb.append(quote.open());
		sb.append(":");
		sb.append(quote.close());

		sb.append(this.getMinuteXML().toString());
		quote = new Tag("quote");
		sb.append(quote.open());
		
		String on = labels.getMessage(TIME_ON_MONTH_LABEL);	
		sb.append(EMPTY_SPACE);
		sb.append(on);
		sb.append(EMPTY_SPACE);

		sb.append(quote.close());
		sb.append(this.getDayOfWeekXML(labels).toString());
		
		sb.append(fe.close());
		
		return sb;

	}
	
	/**
	 * Monthly layout: hour:minute, the on-the label, the day-of-month list from 1 to 31, then the
	 * day-of-the-month text.
	 */
	private StringBuffer getMonthlyXML(I18NMessage labels) {
		StringBuffer sb = getTimePeriodRowXML(labels,
				LCRuleScheduleScreen.MONTHLY_TYPE);

		Tag fe = new Tag("formElementFree");
		fe.addAttribute("label", labels.getMessage(START_AT_LABEL));

		sb.append(fe.open());
		sb.append(this.getHourXML().toString());

		Tag quote = new Tag("quote");
		sb.append(quote.open());

		sb.append(":");
		sb.append(quote.close());

		sb.append(this.getMinuteXML().toString());
		quote = new Tag("quote");
		sb.append(quote.open());
	
		String onThe = labels.getMessage(TIME_ONTHE_MONTH_LABEL);
		sb.append(EMPTY_SPACE);
		sb.append(onThe);
		sb.append(EMPTY_SPACE);
		sb.append(quote.close());

		sb.append(this.getDayOfMonthXML().toString());
		quote = new Tag("quote");
		sb.append(quote.open());

		String dayOfMonth = labels.getMessage(DAY_OF_MONTH_LABEL);
		sb.append(EMPTY_SPACE);
		sb.append(dayOfMonth);
		sb.append(quote.close());
		sb.append(fe.close());
		
		return sb;

	}
	
	/**
	 * Annual layout: hour:minute, the on label, then the day and month lists in the order set by
	 * the localized dateFormat.
	 */
	private StringBuffer getAnnuallyXML(I18NMessage labels) {
		
		
		String dateFormat = labels.getMessage(DATE_FORMAT_KEY);		
		StringBuffer sb = getTimePeriodRowXML(labels,
				LCRuleScheduleScreen.ANNUALLY_TYPE);

		Tag fe = new Tag("formElementFree");
		fe.addAttribute("label", labels.getMessage(START_AT_LABEL));

		sb.append(fe.open());
		
		sb.append(this.getHourXML().toString());

		Tag quote = new Tag("quote");
		sb.append(quote.open());

		sb.append(":");
		sb.append(quote.close());

		sb.append(this.getMinuteXML().toString());
		
		
		
		quote = new Tag("quote");
		sb.append(quote.open());
	
		String on = labels.getMessage(TIME_ON_MONTH_LABEL);
		sb.append(EMPTY_SPACE);
		sb.append(on);
		sb.append(EMPTY_SPACE);
		sb.append(quote.close());
		
		// For example, a bundle whose dateFormat is ddmmyy shows day then month, while mmddyy,
		// yymmdd or any other value shows month then day.
		if (dateFormat.equals(LCRuleScheduleScreen.DDMMYY)) {
			
			sb.append(this.getDayOfMonthXML().toString());
			sb.append(this.getMonthXML(labels).toString());
		} else {
			sb.append(this.getMonthXML(labels).toString());
			sb.append(this.getDayOfMonthXML().toString())	;						
		}

		
		sb.append(fe.close());
		
		return sb;

	}	
	
	/**
	 * Builds the five period radio buttons, which share the name timePeriod. Only the button whose
	 * value equals period gets checked=true; every caller passes one of the five type constants,
	 * so exactly one button is preselected. Each button's onClick submits the form.
	 */
	private StringBuffer getTimePeriodRowXML(I18NMessage labels,
			String period) {

		StringBuffer sb = new StringBuffer();
		Tag fe = new Tag("formElementFree");

		fe.addAttribute("label", labels
				.getMessage(TIME_PERIOD_LABEL));
		sb.append(fe.open());
		
		Tag input = new Tag("input");
		input.addAttribute("name", PERIOD_FLD);

		
		
		input.addAttribute("type", "radio");
		input.addAttribute("onClick", JS_ONCLICK);

		
		if (period.equals(LCRuleScheduleScreen.HOURLY_TYPE)) {
			input.addAttribute("checked", "true");
		}
		input.addAttribute("value", LCRuleScheduleScreen.HOURLY_TYPE);
		sb.append(input.open(true));
		Tag quote = new Tag("quote");
		sb.append(quote.open());
		sb.append(labels.getMessage(HOURLY_LABEL));
		sb.append(EMPTY_SPACE);
		sb.append(quote.close());
		
		input = new Tag("input");
		input.addAttribute("name", PERIOD_FLD);

		
		
		input.addAttribute("type", "radio");
		input.addAttribute("onClick", JS_ONCLICK);

		
		if (period.equals(LCRuleScheduleScreen.DAILY_TYPE)) {
			input.addAttribute("checked", "true");
		}
		input.addAttribute("value", LCRuleScheduleScreen.DAILY_TYPE);
		sb.append(input.open(true));
		 quote = new Tag("quote");
		sb.append(quote.open());
		sb.append(labels.getMessage(DAILY_LABEL));
		sb.append(EMPTY_SPACE);
		sb.append(quote.close());

		input = new Tag("input");
		input.addAttribute("name", PERIOD_FLD);

		

		input.addAttribute("type", "radio");
		input.addAttribute("onClick", JS_ONCLICK);

		
		if (period.equals(LCRuleScheduleScreen.WEEKLY_TYPE)) {
			input.addAttribute("checked", "true");
		}
		input.addAttribute("value", LCRuleScheduleScreen.WEEKLY_TYPE);
		sb.append(input.open(true));
		quote = new Tag("quote");
		sb.append(quote.open());
		sb.append(labels.getMessage(WEEKLY_LABEL));
		sb.append(EMPTY_SPACE);
		sb.append(quote.close());

		input = new Tag("input");
		input.addAttribute("name", PERIOD_FLD);

		

		input.addAttribute("type", "radio");
		input.addAttribute("onClick", JS_ONCLICK);

		
		if (period.equals(LCRuleScheduleScreen.MONTHLY_TYPE)) {
			input.addAttribute("checked", "true");
		}
		input.addAttribute("value", LCRuleScheduleScreen.MONTHLY_TYPE);
		sb.append(input.open(true));
		
		quote = new Tag("quote");
		sb.append(quote.open());
		sb.append(labels.getMessage(MONTHLY_LABEL));
		sb.append(EMPTY_SPACE);
		sb.append(quote.close());


		input = new Tag("input");
		input.addAttribute("name", PERIOD_FLD);


		input.addAttribute("type", "radio");
		input.addAttribute("onClick", JS_ONCLICK);


		if (period.equals(LCRuleScheduleScreen.ANNUALLY_TYPE)) {
			input.addAttribute("checked", "true");
		}
		input.addAttribute("value", LCRuleScheduleScreen.ANNUALLY_TYPE);
		sb.append(input.open(true));

		quote = new Tag("quote");
		sb.append(quote.open());
		// The annual label comes last, so no padding follows it.
		sb.append(labels.getMessage(ANNUALLY_LABEL));
		sb.append(quote.close());

		sb.append(fe.close());
		
		return sb;
		
	}
	
	
	/**
	 * Offers options 0 to 59. The shown text is zero-padded to two digits while the value stays
	 * unpadded; for example, i=7 shows 07 and posts 7.
	 */
	private StringBuffer getMinuteXML() {
		StringBuffer sb = new StringBuffer();
		Tag select = new Tag("select");

		select.addAttribute("name", MIN_FLD);
		sb.append(select.open());
		Tag option = null;
		
		for (int i = 0; i < 60; i++) {
			String min = String.valueOf(i);
			String disp = min;
			if (min.length() < 2) {
				disp = "0" + min;
			} 
			
			option = new Tag("option", disp);
			option.addAttribute("value", min);
			sb.append(option.toString());
		}

		sb.append(select.close());
		
		return sb;
	}
	
	/**
	 * Offers options 0 to 23, padded for display the same way as the minutes.
	 */
	private StringBuffer getHourXML() {
		StringBuffer sb = new StringBuffer();
		Tag select = new Tag("select");

		select.addAttribute("name", HOUR_FLD);
		sb.append(select.open());
		Tag option = null;
		
		for (int i = 0; i < 24; i++) {
			String hr = String.valueOf(i);
			String disp = hr;
			if (hr.length() < 2) {
				disp = "0" + hr;
			} 
			
			option = new Tag("option", disp);
			option.addAttribute("value", hr);
			sb.append(option.toString());
		}

		sb.append(select.close());
		
		return sb;
	}
	

	/**
	 * Offers options 1 to 7, labelled from dayofWeek.1 through dayofWeek.7; the posted value is
	 * the number itself.
	 */
	private StringBuffer getDayOfWeekXML(I18NMessage labels) {
		StringBuffer sb = new StringBuffer();
		Tag select = new Tag("select");

		select.addAttribute("name", DAY_WK_FLD);
		sb.append(select.open());
		Tag option = null;
		
		for (int i = 1; i < 8; i++) {
			String val = String.valueOf(i);
			String dispVal = labels.getMessage(LCRuleScheduleScreen.DAY_PREFIX_LABEL + val);
			
			option = new Tag("option", dispVal);
			option.addAttribute("value", val);
			sb.append(option.toString());
		}

		sb.append(select.close());
		
		return sb;
	}
	
	/**
	 * Offers options 1 to 31 whatever the month; the display is padded to two digits and the value
	 * is not.
	 */
	private StringBuffer getDayOfMonthXML() {
		StringBuffer sb = new StringBuffer();
		Tag select = new Tag("select");

		select.addAttribute("name", DAY_MTH_FLD);
		sb.append(select.open());
		Tag option = null;
		
		for (int i = 1; i < 32; i++) {
			String val = String.valueOf(i);
			String dispVal = val;
			if (val.length() < 2) {
				dispVal = "0" + val;
			}
			option = new Tag("option", dispVal);
			option.addAttribute("value", val);
			sb.append(option.toString());
		}

		sb.append(select.close());
		
		return sb;
	}

	
	/**
	 * Month list from 1 to 12 with localized names; its onChange calls populateDays, passing the
	 * ids of the month and day lists.
	 */
	private StringBuffer getMonthXML(I18NMessage labels) {
		StringBuffer sb = new StringBuffer();
		Tag select = new Tag("select");

		select.addAttribute("name", MONTH_FLD);
		
		
		String monTargetId = MONTH_FLD;
		String dayTargetId = DAY_MTH_FLD;
		String mapName = null; 

		// mapName is null here, so string concatenation writes the word null as the first argument
		// of the call.
		select.addAttribute("onChange","javascript:populateDays(" +
				mapName +
				",'" +
				monTargetId + 
				"','" + 
				dayTargetId + "')");

		
		sb.append(select.open()+"\n");

		Tag option = null;
		
		for (int i = 1; i < 13; i++) {
			String val = String.valueOf(i);
			String dispVal = labels.getMessage(LCRuleScheduleScreen.MONTH_PREFIX_LABEL + val);
			option = new Tag("option", dispVal);
			option.addAttribute("value", val);
			sb.append(option.toString());
		}

		sb.append(select.close());
		
		return sb;
	}
	
	/**
	 * Turns a stored schedule into one localized sentence. Hour and minute are zero-padded to two
	 * digits and joined as hh:mm. Day of week and month become names through the prefix keys,
	 * while the day of month stays a number. isHourly, isDaily, isWeekly and isMonthly are tried
	 * in that order, and anything else is described as annual. For example, hour 9, minute 5,
	 * weekly on day 2 gives the parameters 09:05 and the dayofWeek.2 label.
	 */
	String getDisplaySchedule(RecurringTimeSchedule schedule, I18NMessage labels) {
		String scheduleString ="";
		String minutes = String.valueOf(schedule.getMinute());
		
		
		// Pads one-digit values; for example, 5 becomes 05.
		if (minutes != null && minutes.trim().length() < 2) {

			minutes = "0" + minutes;
		}
		
		String hours = String.valueOf(schedule.getHour());
		
		if (hours != null && hours.trim().length() < 2) {

			hours = "0" + hours;
		}
		
		String dayOfWk = String.valueOf(schedule.getDayOfWeek());
		
		String dayofMon = String.valueOf(schedule.getDayOfMonth());
		String month = String.valueOf(schedule.getMonth());
		String[] params = null;
		if (schedule.isHourly()) {
			params = new String[] {minutes};
			scheduleString = labels.getMessage(LCRuleScheduleScreen.HOURLY_AT_LABEL,
					params);
			
		} else if (schedule.isDaily()) {
			params = new String[] {hours + ":" + minutes};
			scheduleString = labels.getMessage(LCRuleScheduleScreen.DAILY_AT_LABEL,
					params);
			
		} else if (schedule.isWeekly()) {
			String nameDayOfWk = labels.getMessage(LCRuleScheduleScreen.DAY_PREFIX_LABEL + dayOfWk);
			params = new String[] {hours + ":" + minutes,
								   nameDayOfWk};
			scheduleString = labels.getMessage(LCRuleScheduleScreen.WEEKLY_AT_LABEL,
					params);
		} else if (schedule.isMonthly()) {
			params = new String[] {hours + ":" + minutes,dayofMon};
			
			scheduleString = labels.getMessage(LCRuleScheduleScreen.MONTHLY_AT_LABEL,
					params);
		} else {
			String nameMonth = labels.getMessage(LCRuleScheduleScreen.MONTH_PREFIX_LABEL +
					month);
			params = new String[] {hours + ":" + minutes,nameMonth,dayofMon};
			scheduleString = labels.getMessage(LCRuleScheduleScreen.ANNUALLY_AT_LABEL,
					params);
		}
		return scheduleString;
	}
	
	
	
	
	
	private static final String POPULATE_DAYS_JS = "javascript:populateDays";
	
	
	
	



	/**
	 * Caches the Class used as the lock in getInstance; it is set on first use.
	 */
	static Class scheduleScreenClass;

	/**
	 * Wraps the checked ClassNotFoundException in a NoClassDefFoundError, so callers need no try
	 * block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}
}
