/*
 * Writes and reads browser cookies holding the user's locale, language, timezone offset and
 * tenant, plus a test cookie used to detect whether the browser accepts cookies. Every cookie is
 * written through addCookie with the same settings, and every read goes through getCookieValue,
 * which scans the request's cookies by name. Values written on a response are only visible to the
 * getters on a later request, so addTestCookie must precede checkTestCookiePresent across a round
 * trip.
 */
package com.ibm.itim.webclient.home;

import com.ibm.itim.logging.SystemLog;

import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieManager {
    private static final String LOCALE_COOKIE = "locale_cookie";

    private static final String LANGUAGE_COOKIE = "language_cookie";

    private static final String TEST_COOKIE_NAME = "test_cookie";

    private static final String TEST_COOKIE_VALUE = "test_cookie_value";

    private static final String TENANT_COOKIE_NAME = "tenant";

    /**
     * A negative max age makes each cookie last only for the browser session instead of being
     * stored.
     */
    private static final int ENROLE_MAX_AGE = -1;

    private static final String ENROLE_COMMENT = "Cookie for Access360 enRole";

    /**
     * Path "/" sends the cookies with every request to the host, not only to the path that set
     * them.
     */
    private static final String COOKIE_PATH = "/";

    private static final String BROSWER_NOT_COOKIE_ENABLED_MSG =
        "com.ibm.itim.webclient.home.CookieManager.BROSWER_NOT_COOKIE_ENABLED_MSG";

    private static final String EN = "en";

    private static final String TIMEZONEOFFSET = "timezoneOffset";

    private CookieManager() {
    }

    private static void addCookie(String name, String value,
        HttpServletResponse res) {
        SystemLog prLog = SystemLog.getInstance();

        Cookie cookie = new Cookie(name, value);
        cookie.setMaxAge(ENROLE_MAX_AGE);
        cookie.setComment(ENROLE_COMMENT);
        cookie.setPath(COOKIE_PATH);

        res.addCookie(cookie);
    }

    /**
     * Returns the value of the first cookie whose name matches exactly, or null when the name is
     * null, the request has no cookies or none matches.
     */
    private static String getCookieValue(HttpServletRequest req, String name)
        throws ServletException {
        if (name == null) {
            return null;
        }
        Cookie[] cookie = req.getCookies();
        if (cookie != null) {
            SystemLog prLog = SystemLog.getInstance();

            for (int i = 0; i < cookie.length; i++) {
                if (cookie[i].getName().equals(name)) {
                    return cookie[i].getValue();
                }
            }
        }

        return null;
    }

    public static void addTimezoneOffsetCookie(String tzOffset,
        HttpServletResponse res) {
        // A null offset writes no cookie, so getTimezoneOffset then returns null.
        if (tzOffset != null) {
            addCookie(TIMEZONEOFFSET, tzOffset, res);
        }
    }

    public static String getTimezoneOffset(HttpServletRequest req) {
        try {
            String tzOffset = getCookieValue(req, TIMEZONEOFFSET);
            return tzOffset;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The value is language, underscore, country; a locale with no country such as new
     * Locale("fr", "") is written as "fr_", and a null locale becomes en_US.
     */
    public static void addLocaleCookie(Locale locale, HttpServletResponse res) {
        if (locale == null)
            locale = Locale.US;

        String localeValue =
            new StringBuffer().append(locale.getLanguage()).append('_').append(
                locale.getCountry()).toString();
        addCookie(LOCALE_COOKIE, localeValue, res);
    }

    public static java.util.Locale getLocale(HttpServletRequest req) {
        String localeValue;

        try {
            localeValue = getCookieValue(req, LOCALE_COOKIE);
            // A missing or blank value falls through to the request's own locale, which the
            // servlet container derives from the Accept-Language header.
            if ((localeValue != null) && (localeValue.trim().length() > 0)) {
                //Get the locale values from the cookie (locale_cookie)
                StringTokenizer st = new StringTokenizer(localeValue, "_");
                String language = st.nextToken();

                String country = "";
                if (st.hasMoreTokens())
                    country = st.nextToken();
                return new Locale(language, country);
            }
            //if there is no cookie is set, we do rely on acpt-lang
            //to find the corresponding locale
            return req.getLocale();
        } catch (Exception ex) {
            return null;

        }
    }

    public static void addLanguageCookie(String language, HttpServletResponse res) {
        if (language == null) {
            language = EN;
        }

        addCookie(LANGUAGE_COOKIE, language, res);
    }

    public static String getLanguage(HttpServletRequest req) {
        Locale myLocale = getLocale(req);

        return myLocale.getLanguage();
    }

    public static void addTestCookie(HttpServletResponse res) {
        addCookie(TEST_COOKIE_NAME, TEST_COOKIE_VALUE, res);
    }

    public static void checkTestCookiePresent(HttpServletRequest req)
        throws ServletException {
        // Null here means the cookie set by addTestCookie on an earlier response did not come
        // back; the exception carries the message key.
        String testValue = getCookieValue(req, TEST_COOKIE_NAME);

        if (testValue == null) {
            throw new ServletException(BROSWER_NOT_COOKIE_ENABLED_MSG);
        }
    }

    public static void addTenantCookie(String tenantName,
        HttpServletResponse res) {
        // Null or blank tenant names are not written.
        if ((tenantName != null) && (tenantName.trim().length() > 0)) {
            addCookie(TENANT_COOKIE_NAME, tenantName, res);
        }
    }

    public static String getTenant(HttpServletRequest req) {
        try {
            return getCookieValue(req, TENANT_COOKIE_NAME);
        } catch (Exception ex) {
            return null;
        }
    }

}
