package com.ibm.itim.webclient.util;

import com.ibm.itim.common.formModel.DateInput;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>This class collects date picker data and formats the date accordingly.</p>
 */
public class ClientDateInput extends DateInput {
  /**
   * <p>Creates an instance of ClientDateInput</p>
   * @param locale the clients locale
   * @param req the clients request
   */
  public ClientDateInput(Locale locale, HttpServletRequest req) {
    super(locale);
    //Get client's timezoneOffset in hours
    Double doubleValueBrowser = TimezoneUtil.getTimezoneOffset(req);
    // The offset is split on the decimal point of its Double text, so "-5.5" gives hour -5 and
    // minute token 5.
    String timezoneOffSet = doubleValueBrowser.toString();
    int gmtDeviationHour = 0;
    int gmtDeviationMin = 0;
    int gmtMin = 0;
    StringTokenizer st = new StringTokenizer(timezoneOffSet, ".");
    try {
      if (st.countTokens() > 1) {
        gmtDeviationHour = Integer.valueOf(st.nextToken());
        gmtMin = Integer.valueOf(st.nextToken());
        // Any nonzero fraction is treated as a half hour, so 5.75 also becomes 5 h 30 min.
        if (gmtMin > 0) {
          gmtDeviationMin = 30;
        }
      }
      else {
        gmtDeviationHour = Integer.valueOf(st.nextToken());
      }
    }
    catch (NumberFormatException nfe) {
    }
    //Get client's timezoneOffset in milisecond
    int clientDeviationMS = 0;
    // For negative hours the half hour is subtracted so it has the hour's sign: -5.5 gives (-300 -
    // 30) * 60000 = -19800000 ms.
    if (gmtDeviationHour < 0) {
      clientDeviationMS = (gmtDeviationHour * 60 - gmtDeviationMin) * 60 * 1000;
    }
    else {
      clientDeviationMS = (gmtDeviationHour * 60 + gmtDeviationMin) * 60 * 1000;
    }
    //Get ES's timezoneOffset in milisecond
    GregorianCalendar cal = new GregorianCalendar();
    int esDeviationMS = 0;
    // The server offset includes daylight saving, so the difference follows the server's current
    // DST state.
    esDeviationMS = cal.get(Calendar.ZONE_OFFSET) +
        cal.get(Calendar.DST_OFFSET);
    //Get time difference between client and ES
    long timeDifference = clientDeviationMS - esDeviationMS;
    //Get client actual time
    long actualTime = new Date().getTime() + timeDifference;
    // The shifted instant is read back in the server's zone, so its fields show the client's
    // wall-clock time.
    Date actualDate = new Date(actualTime);
    cal.setTime(actualDate);
    //Set the appropriate values
    this.calendar = cal;
    // The calendar fields are copied into the inherited picker fields; MONTH stays zero-based
    // here.
    this.smonth = calendar.get(Calendar.MONTH);
    this.sday = calendar.get(Calendar.DAY_OF_MONTH);
    this.syear = calendar.get(Calendar.YEAR);
    this.shour = calendar.get(Calendar.HOUR_OF_DAY);
    this.sminute = calendar.get(Calendar.MINUTE);
    // The day count is taken from the shifted calendar, so it fits the client's current month.
    this.noOfDays = getMax(Calendar.DAY_OF_MONTH);
  }
}
