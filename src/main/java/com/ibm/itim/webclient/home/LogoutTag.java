package com.ibm.itim.webclient.home;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.LocaleUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class for building the logout href url string.
 */
public class LogoutTag {

	private static final String TAG_NAME = "logout";
    private static final String LOGOUT_URL = "enrole.ui.logoffURL";

    private static final String LOGON_ACTION = "?action=logout";
    private static final String LOGOUT_ALT = "buttonLogoutAlt";
    
    private HttpServletRequest req;
 
    public LogoutTag() {}
    
    /**
     * Constructs a new LogoutTag with the specified request
     * The HttpServletRequest is used to get the locale.
     * 
     * @param req the http servlet request
     */
    public LogoutTag(HttpServletRequest req) {
        this.req = req;
    }
    
    /**
     * Returns the html string for the logout tag.
     * 
     * @return html string containing the logout href.
     */
    public String toString() {
  
		// The request's locale selects the language of the alt text. The tag body is the
		// configured logoff URL.
		Locale locale = LocaleUtil.getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		String logoutAlt = labels.getMessage(LOGOUT_ALT);
        Tag tag = new Tag(TAG_NAME, getLogoutURL());
        tag.addAttribute("alt", logoutAlt); 
        tag.toString();
        return tag.toString();	        
    }
    
    
    /**
     * Returns the logout url string for the loggoff button from properties
     * @return url string for logoff button
     */
    private String getLogoutURL() {
        String url=null;
        try {
            PropertiesManager pm = PropertiesManager.gInstance();
            url = pm.getProperty("enrole.ui", LOGOUT_URL);
        } catch (Exception e) {
            SystemLog.getInstance().logError(this, e.getMessage(), e);
            // When reading the property fails, the relative URL "logon?action=logout" is used; it
            // is resolved against the current page's path.
            url = "logon" + LOGON_ACTION;
        }
        return url;
    }
}
