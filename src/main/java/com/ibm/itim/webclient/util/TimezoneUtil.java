package com.ibm.itim.webclient.util;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.webclient.home.CookieManager;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Holds a per-session hour offset and shifts Dates between the browser's local time and GMT by
 * that many hours, ignoring daylight saving.
 */
public class TimezoneUtil {

	public static final String TIMEZONEOFFSET = "timezoneOffset";

	private static final long MSECS_PER_HOUR = 60 * 60 * 1000;

	/**
	 * Private constructor
	 */
	private TimezoneUtil() {

	}

	/**
	 * Get the timezone from the request and save it in the user session
	 * 
	 * @param request
	 */
	public static void setTimezoneOffset(HttpServletRequest request) {
		String timezoneOffsetDouble = "false";

		try {
			String timeoutoffsetstring = request.getParameter(TIMEZONEOFFSET);

			PropertiesManager props = PropertiesManager.gInstance();
			timezoneOffsetDouble = props.getProperty(TimezoneUtil.UI_PROPERTIES, TimezoneUtil.SSO_ENABLED);

			// Only when the property reads exactly "true" is the cookie consulted, and only if the
			// request carried no offset parameter.
			if ("true".equals(timezoneOffsetDouble) && timeoutoffsetstring == null) {
				timeoutoffsetstring = CookieManager.getTimezoneOffset(request);
			}

			// A null or non-numeric string throws here, and the catch below leaves any earlier
			// session value untouched.
			Double timeoffset = new Double(timeoutoffsetstring);
			// No session is created, so an offset sent before logon is dropped.
			HttpSession session = request.getSession(false);
			if (session != null) {
				session.setAttribute(TIMEZONEOFFSET, timeoffset);
			}
		} catch (Exception exception) {
			SystemLog log = SystemLog.getInstance();
			log.logDebug(TimezoneUtil.class.getName(), "Error getting timezone from the request", exception);
		}
	}

	public static Double getTimezoneOffset(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		Double offset = null;
		if (session != null) {
			try {
				offset = (Double) session.getAttribute(TIMEZONEOFFSET);
			} catch (ClassCastException cce) {
				// fall through here
			}
		}
		// offset is null until one has been stored in the session;
		// the default of 0 is used in that case
		if (offset != null) {
			return offset;
		} else {
			// Callers never get null, so an unset offset means GMT.
			return new Double(0);
		}
	}

	/**
	 * Convert a Date in locale to GMT time (ie "send this Date to the server")
	 * 
	 * The daylight savings/dst flag is ignored.
	 * 
	 * @param request
	 *            , locale has set timezoneoffset attribute
	 * @param localeDate
	 *            , local time
	 * @return utc time
	 * 
	 */

	public static Date convertToGmt(HttpServletRequest request, Date localeDate) {

		if (localeDate == null) {
			return new Date(); // null case, return current time
		}

		Double timeoffset = getTimezoneOffset(request);
		long temp = 0L;
		if (timeoffset != null) {
			// Fractional hours are kept: an offset of 5.5 gives 19,800,000 ms.
			temp = (long) (timeoffset.doubleValue() * MSECS_PER_HOUR);
		}

		// Local minus offset: 10:00 local at offset 2.0 becomes 08:00 GMT.
		Date time = new Date(localeDate.getTime() - temp);
		return time;
	}

	/**
	 * Convert a Date in GMT time to the locale (ie for a Date from the server)
	 * 
	 * The daylight savings/dst flag is ignored.
	 * 
	 * @param request
	 *            , locale has set timezoneoffset attribute
	 * @param gmtDate
	 *            , utc time
	 * @return locale time
	 * 
	 */
	public static Date converttoLocale(HttpServletRequest request, Date gmtDate) {

		if (gmtDate == null) {
			return new Date(); // null case, return current time
		}

		Double timeoffset = getTimezoneOffset(request);
		long temp = 0L;
		if (timeoffset != null) {
			temp = (long) (timeoffset.doubleValue() * MSECS_PER_HOUR);
		}

		// Inverse of convertToGmt: 08:00 GMT at offset 2.0 becomes 10:00 local.
		Date time = new Date(gmtDate.getTime() + temp);
		return time;
	}

	private static final String SSO_ENABLED = "enrole.ui.ssoEnabled";

	private static final String UI_PROPERTIES = "enrole.ui";

}
