/*
 * JSP helper that turns off response caching and reads the session's "language" and "locale"
 * attributes to look up localized text. Labels come from the "Labels" bundle and messages from
 * "Messages"; either lookup logs any exception and returns null rather than throwing.
 */
package com.ibm.itim.webclient.home;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

  public class JSPBean {

    private static final String CACHE_CONTROL = "Cache-Control"; // "no-cache"

    private static final String PRAGMA = "Pragma"; // "no-cache"

    private static final String NO_CACHE = "no-cache";

    private static final String EXPIRES = "Expires";

    public JSPBean() {
    }

    /**
     * Expires set to 0 is the epoch, so the response is already stale; together with the two
     * no-cache headers this covers HTTP 1.1 clients, HTTP 1.0 clients and proxies.
     */
    public void setHeaders(HttpServletResponse response) {

        //HTTP 1.1.
        response.setHeader(CACHE_CONTROL, NO_CACHE);
        // HTTP 1.0.
        response.setHeader(PRAGMA, NO_CACHE);
        // Proxies.
        response.setDateHeader(EXPIRES, 0);
    }

    /**
     * Returns the session's "language" attribute, or null if it was never set; the session must
     * already exist.
     */
    public String getLocaleDir(HttpServletRequest request) {
    	HttpSession session = request.getSession(false);
        return (String) session.getAttribute("language");
    }

    /**
     * Any failure, including no session or a missing key, is logged and turned into a null return.
     */
    public String getLabel(HttpServletRequest request, String key) {

        String label = null;
        try {
        	HttpSession session = request.getSession(false);
            Locale locale = (Locale) session.getAttribute("locale");

            // A bundle wrapper is built on each call from the locale stored in the session.
            I18NMessage i18NMessage = new I18NMessage(locale, "Labels");
            return i18NMessage.getMessage(key);
        } catch (Exception e) {
            SystemLog log = SystemLog.getInstance();
            log.logError(this, e.getMessage(), e);
            return null;
        }
    }

    /*
     Returns the message corresponding to the key. Meant to be called from JSP
     */
    public String getMessage(HttpServletRequest request, String key) {
        try {
        	HttpSession session = request.getSession(false);
            Locale locale = (Locale) session.getAttribute("locale");
            // Differs from getLabel only in reading the "Messages" bundle instead of "Labels".
            I18NMessage i18NMessage = new I18NMessage(locale, "Messages");
            return i18NMessage.getMessage(key);
        } catch (Exception e) {
            SystemLog.getInstance().logError(this, e.getMessage(), e);
            return null;
        }
    }


}
