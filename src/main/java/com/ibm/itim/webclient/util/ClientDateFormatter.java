package com.ibm.itim.webclient.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Generates a date string to be displayed on the UI
 * using the appropriate timezone associated with the client
 * and the format requested.
 */
public class ClientDateFormatter {

	public static final String MEDIUM_MEDIUM = "MM";
	public static final String MEDIUM_SHORT = "MS";
	
    /**
     * Returns a string representation of the Server Date.
     * The Date is crafted taking into consideration the timezone associated with the client
     * requesting this Date.  This is determined by the serverDate passed into the method
     * and the request object which will determine if there is an offSet given by the client.
     * @param formatType the style for formatting Date Time.
     * @param serverDate the java.util.Date to be formatted.
     * @param req the HttpServletRequest to find the timezone if exists.
     * @return String representing the client Date.
    */
    public static String getClientDate(String formatType, Date serverDate, 
        HttpServletRequest req) {
    	
        // Get the Date from the client
    	Date date = getClientDate(serverDate, req);
        
        Locale locale = LocaleUtil.getLocale(req);
        
		DateFormat dateFormatter = null;
		// Create format depending on the type
		if (formatType.equals(MEDIUM_MEDIUM)) {
			dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
					DateFormat.MEDIUM, locale);
        } else if (formatType.equals(MEDIUM_SHORT)) {
			dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
					DateFormat.SHORT, locale);
        }
		
		// Format the date
		String clientDate = dateFormatter.format(date);

        return clientDate;
    }

    /**
     * Returns a java.util.Date based on the Server Date and the clientOffSeet 
     * which is handled in GMT.
     * For instance, having the serverDate of Aug 10 18:00:00 GMT+01:00 and 
     * a clientOffSet of -5 GMT. we should return Aug 10 13:00:000 GMT-05:00 
     * @param serverDate the java.util.Date to be formatted.
     * @param req the HttpServletRequest to find the timezone if exists.
     * @return java.util.Date
    */
    public static Date getClientDate(Date serverDate, 
        HttpServletRequest req) {
    	
    	// Get the timezone offset provided by the client
        Double doubleValueBrowser = TimezoneUtil.getTimezoneOffset(req);
        // The offset is read through Double.toString, so 5.5 becomes "5.5" and -5 becomes "-5.0";
        // a null offset throws NullPointerException.
        String timezoneOffSet = doubleValueBrowser.toString();
        int gmtDeviationHour = 0;
        int gmtDeviationMin  = 0;
        int gmtMin			 = 0;

		StringTokenizer st = new StringTokenizer(timezoneOffSet,".");
		try {
			if (st.countTokens() > 1) {	
				// This indicates GMT+5.5 ==> that is has 30 minutes difference
				gmtDeviationHour = Integer.valueOf(st.nextToken()).intValue();	
				gmtMin  = Integer.valueOf(st.nextToken()).intValue();	
				// Any non-zero fraction is treated as 30 minutes, so offsets like 5.75 are rounded
				// to a half hour.
				if (gmtMin > 0) {
					gmtDeviationMin = 30;
				}
			} else {
				gmtDeviationHour = Integer.valueOf(st.nextToken()).intValue();
			}
		} catch (NumberFormatException nfe) {
			// keep the values parsed so far
		}

        // Determine the offSet client is handling and convert it to 
        // millisecond -- this is the deviation from GMT. 

        int clientDeviationMS = 0;
        // For negative hours the minutes are subtracted, e.g. -3.5 gives (-3*60 - 30) minutes, or
        // -12,600,000 ms.
        if (gmtDeviationHour < 0) {
        	// Negative value: multiply hour by 60 then sustract minutes to adjust
        	// to GMT.
        	clientDeviationMS = (gmtDeviationHour * 60 - gmtDeviationMin) * 60 * 1000;
        } else {
            clientDeviationMS = (gmtDeviationHour * 60 + gmtDeviationMin) * 60 * 1000;
        }
        
        // Determine the offSet server is handling and convert it to
        // millisecond -- this is the deviation from GMT. 
        GregorianCalendar cal = new GregorianCalendar();
        // The server offset includes current daylight saving time, taken for now rather than for
        // serverDate.
        int esDeviationMS = cal.get(Calendar.DST_OFFSET) + cal.get(Calendar.ZONE_OFFSET);
        
        // Given what is the client deviation from GMT and it's comparison with what the server
    	// is dealing with, return the adjusted date
    	long timeDifference = clientDeviationMS - esDeviationMS;
       
        // The result is a Date shifted so that formatting it in the server's zone shows client
        // wall-clock time, e.g. server GMT+1 at 18:00 and client -5 gives 12:00.
        long actualTime = serverDate.getTime() + timeDifference;
        
        Date date = new Date(actualTime);
        
        return date;
    }
}
