package com.ibm.itim.webclient.util;

import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DateOffset;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

public class DateCollector {

	public HttpServletRequest request;
	public static final String EFFECTIVE_DATE = "effectiveDate";
	public static final String SCHEDULE_IMMEDIATELY = "scheduleImmediately";
	public static final String NEVER_REQUIRED = "neverRequired";
	public static final String BROWSER_DATE = "browserDate";
	private String fieldname;
	private String dateFieldName;
	private String neverChecked;
	private String effDay;
	private String effMonth;
	private String effYear;
	private String effTime = null;

	//**************
	//  constructor
	//**************
	public DateCollector(HttpServletRequest request, String fieldname){
		this.request = request;
		this.fieldname = fieldname;
	}

	/**
	 * <p> Return the date picked from the request
	 *     if scheduleImmediately is chosen, return null </p>
	 */
	public Date effectiveDate(){

		// Any value of scheduleImmediately, even empty, makes the result null.
		String immediate = request.getParameter(SCHEDULE_IMMEDIATELY);

		Date date = null;

		if (immediate == null){
	  //test for the date field that is GMTfixed
	  if (isHiddenDateField(fieldname)) {
	  	date = getDateFromGMTField(fieldname);
	  } else if (hasParseableDateField(request)){

		  date = getDate(request);
		}

		return date;
	}

 	return null;
  }

	//***************************
	//  gets a date from request
	//***************************
	public Date getDate(HttpServletRequest request){

		// This reads the parts cached by hasParseableDateField; calling it first leaves them null
		// and returns null.
		int neffDay, neffMonth, neffYear;
		neffDay = 0; neffMonth=0; neffYear=0;

		// obtain the hours and minutes
		int effMinutes=0;
		int effHours=0;
		if (effTime != null) {
			StringTokenizer st = new StringTokenizer(effTime, ":");
			if (st.hasMoreTokens()) {
				String effHoursStr = st.nextToken();
				// A non-numeric hour or minute throws NumberFormatException here, outside the try
				// that logs and returns null.
				effHours = new Integer(effHoursStr).intValue();
				if (st.hasMoreTokens()) {
					String effMinutesStr = st.nextToken();
					effMinutes = new Integer(effMinutesStr).intValue();
				}
			}
		}

		//parse the day month and year
		try{
			neffYear = new Integer(effYear).intValue();
			neffMonth = new Integer(effMonth).intValue();
			neffDay = new Integer(effDay).intValue();
 		} catch (Exception e){
			SystemLog log = SystemLog.getInstance();
			log.logError(this, new StringBuffer().append("\n DateCollector, exception parsing date for ").append(fieldname).toString(), e);
			return null;
		}

		// construct a date in Client's time
		Calendar effectiveCalTime = Calendar.getInstance();
		// Calendar months are zero-based, so the posted month 1 to 12 is decreased by one; the
		// date is built in the server's default zone.
		effectiveCalTime.set(neffYear,neffMonth-1,neffDay,effHours,effMinutes,0);
		Date clientDate = effectiveCalTime.getTime();

		return clientDate;
  }


  /*
   * Collect the Entered effective Date from a client's locale, and convert it to the Servers Locale
   */
  public Date getServerDate(HttpServletRequest req){
  	//First get the effective date as it has been requested
  	Date userDate = effectiveDate();

  	//Now convert it to the Date from the Server's side
  	return convertToServerTime(request, userDate);
  }

  //***********************************************
  //  returns true if the request has a parseable
  //  date component
  //***********************************************
  private boolean hasParseableDateField(HttpServletRequest request){
  	boolean result = true;
  	// The date-part postfix is stripped so the .day, .month, .year and .time suffixes can be
  	// appended.
  	dateFieldName = FieldName.removeDatePartPostfix(fieldname);
    effDay = getDay(request);
    neverChecked = getNeverRequired(request);

    // if the day is not present, retry with the
    // unprefixed field name
    if(effDay == null){
    	// If no day is posted under the prefixed name, all parts are read again under the
    	// unprefixed name.
    	dateFieldName = FieldName.unPrefix(dateFieldName, true);

    	effDay = getDay(request);
    	effMonth = getMonth(request);
      effYear = getYear(request);
      effTime = getTime(request);

    } else {
    	effDay = getDay(request);
      effMonth = getMonth(request);
      effYear = getYear(request);
      effTime = getTime(request);
    }

  	// Validate the effectiveTime object;
  	if ((effTime != null) && (effTime.indexOf('-') != -1)){
  		result = false;
  	}

  	if (((effDay == null) || (effMonth == null) || (effYear == null))
  			|| ((effDay.indexOf('-') != -1) || (effMonth.indexOf('-')!= -1) || (effYear.indexOf('-') != -1))
  			|| (neverChecked != null)){
  		result = false;
  	}
  	return result;
  }

  //*****************************
  //  read the date parts of
  //  dateFieldName from the
  //  request
  //*****************************
  private String getDay(HttpServletRequest request){
  	return request.getParameter(dateFieldName + ".day");
  }

    private String getMonth(HttpServletRequest request){
  	return request.getParameter(dateFieldName+".month");
  }

    private String getYear(HttpServletRequest request){
  	return request.getParameter(dateFieldName+".year");
  }

  private String getTime(HttpServletRequest request){
  	return request.getParameter(dateFieldName + ".time");
  }

  private String getNeverRequired(HttpServletRequest request){
  	return request.getParameter(FieldName.unPrefix(dateFieldName, true) + ".neverRequired");
  }

  private boolean isHiddenDateField(String fieldName){
  	//test the field for the GMTfixed post fix
  	boolean result = false;
  	if (FieldName.isGMTpostFixed(fieldName)){
  		result = true;
  	}
  	return result;
  }

  private Date getDateFromGMTField(String fieldName){
  	String gmtString = request.getParameter(fieldname);
  	try{
  		// A missing or non-numeric value gives null rather than an exception.
  		long clientTime = new Long(gmtString).longValue();
  		Date clientDate = new Date();
  		clientDate.setTime(clientTime);
  		return clientDate;
  	} catch (Exception e){
  		return null;
  	}
  }

  /**
   * <p>Get the browser time from the request</p>
   * @param req the servlet request
   * @return Date
   */
  public static Date getBrowserTime(HttpServletRequest req) {
    String browserDate = req.getParameter(BROWSER_DATE);
    long longTime;
    try{
    	longTime = new Long(browserDate).longValue();
    } catch (NumberFormatException nfe){
    	// If browserDate is missing or not a number, the server's current time is used.
    	longTime = new Date().getTime();
    }
    Date d = new Date();
    d.setTime(longTime);
    return d;
  }

  /**
   * Given a Client Date, remove the server's zone offset from it
   */
  public Date getGMTDate(HttpServletRequest req, Date clientDate){
  	if (clientDate == null){
  		return null;
  	}

  	//Get the server's zone offset
  	Calendar offSetCalendar = new GregorianCalendar(TimeZone.getDefault());
		// Only the standard zone offset is removed here; daylight saving is not taken into
		// account.
		int offSet = offSetCalendar.get(Calendar.ZONE_OFFSET);

  	//remove the offset from clientDate
  	Date gmtDate = DateOffset.removeOffset(clientDate, offSet);

  	return gmtDate;
  }

  /**
   * Given a Client Date, return a Date in the Server's locale
   */
  public Date convertToServerTime(HttpServletRequest req, Date clientDate){
  	if (clientDate == null){
  		return null;
  	}

  	//Get client's timezoneOffset
		Double doubleValueBrowser = TimezoneUtil.getTimezoneOffset(req);

  	//add this offset on to the clientDate
  	Date correctedDate = DateOffset.correctOffset(clientDate, doubleValueBrowser);

  	return correctedDate;
  }

}
