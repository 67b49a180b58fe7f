package com.ibm.itim.webclient.util;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.InstalledLanguageCache;
import com.ibm.itim.webclient.home.CookieManager;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LocaleUtil {
    /**.
     * Constant key for <code>HttpSession</code> attribute to locate 
     * the name of the language the end-user prefers when viewing
     * message strings.  
     */
    public static final String LANGUAGE = "language";
    /**.
     * Constant key for <code>HttpSession</code> attribute to locate 
     * the <code>Locale</code> the end-user prefers when viewing
     * message strings.  
     */
    public static final String LOCALE = "locale";
    /**.
     * Default language used if no language cookie exists.
     */
    public static final String DEFAULT_LANGUAGE = "en";
    /**.
     * Default locale.
     */
    public static final Locale DEFAULT_LOCALE = Locale.US;

    /** .
     * Constant key for <code>HttpSession</code> attribute to locate 
     * the country the end-user prefers when viewing
     * message strings.  
     */
    public static final String COUNTRY = "country";
    
    /** .
     * Default country.
     */
    public static final String DEFAULT_COUNTRY = "US";
    
	private static final String ACCEPT_LANGUAGE_HEADER = "Accept-Language";
	private static final String HEBREW_LANGUAGE = "he";
	private static final String HEBREW_LANGUAGE2 = "iw";
	public static final String ARABIC_LANGUAGE = "ar";
    /**.
     * Constructor for LocaleUtil.
     * This is a utility methods class that should never be instantiated.
     */
    private LocaleUtil() {
    }
 
    /**.
     * Returns the language of the end-user from the session, the request
     * parameter or the language cookie, in that order. If the cookie
     * cannot be read, DEFAULT_LANGUAGE is used.
     */
    public static String getLanguage(HttpServletRequest req) {
        // Precedence is session, then request parameter, then cookie, then DEFAULT_LANGUAGE. No
        // session is created.
        HttpSession session = req.getSession(false);
        String language = null;
        if (session != null) {
            language = (String)session.getAttribute(LANGUAGE);
        }
        if (language != null) {
            return language;
        }
        language = req.getParameter(LANGUAGE);
        if (language != null) {
            return language;
        }
        try {
            // Any failure reading the cookie is logged at debug level only, and the default
            // language is used.
            return CookieManager.getLanguage(req);
        } catch (Exception ex) {
        	SystemLog log = SystemLog.getInstance();
        	log.logDebug(LocaleUtil.class.getName(),
        			"[LocaleUtil.getLanguage] Error getting Language cookie",ex);
        }
        return DEFAULT_LANGUAGE;
    }
    /**.
     * Returns the <code>Locale</code> of the end-user from the session,
     * the request parameters or the locale cookie. Without a request
     * language or cookie, the DEFAULT_LANGUAGE is used.
     */
    public static Locale getLocale(HttpServletRequest req) {
        // Only the cookie or default path is checked against the installed languages. A language
        // given as a request parameter is used as given.
        HttpSession session = req.getSession(false);
        Locale locale = null;
        if (session != null) {
            locale = (Locale)session.getAttribute(LOCALE);
        }
        if (locale != null) {
            return locale;
        }
        String language = req.getParameter(LANGUAGE);
        String country = req.getParameter(COUNTRY);
        if (language == null) {
            locale = CookieManager.getLocale(req);
            if (locale == null) {
                locale = new Locale(DEFAULT_LANGUAGE, "");
            }
            locale = getSupportedLocale(req, locale);
            return locale;
        }
        // strip the optional country code attached to the language
        StringTokenizer st = new StringTokenizer(language, "_");
        if (st.hasMoreTokens()) {
            language = st.nextToken();
        }        
        if (country == null) {
            // country string not passed in
            country = "";
        }
        
        return new Locale(language, country);
    }
    
    /**
     * Ensures that a given <code>Locale</code> is "supported".  For
     * purposes of this function, a <code>Locale</code> is supported if it
     * or its language (minus any country code) are present in a call to
     * <code>getInstalledLanguages</code> with the given
     * <code>HttpServletRequest</code>.
     * @param req The <code>HttpServletRequest</code>.
     * @param locale The desired <code>Locale</code>.
     * @return The supported <code>Locale</code>.
     */
    public static Locale getSupportedLocale(
        HttpServletRequest req, Locale locale)
    {
        // Comparison uses Locale.toString, for example "fr_CA". Example with installed "en" and
        // "fr": fr_CA becomes fr, and de_DE becomes en.
        Vector languages = getInstalledLanguages(req);
        if (!languages.contains(locale.toString())) {
            if (!languages.contains(locale.getLanguage())) {
                locale = new Locale(DEFAULT_LANGUAGE, "");
            }
            else {
                locale = new Locale(locale.getLanguage(), "");
            }
        }
        return locale;
    }
    /**
     * <p>
     * Returns the languages installed in the directory the application is
     * deployed in, as reported by <code>InstalledLanguageCache</code>.
     * </p>
     * 
     * @param req
     *            The <code>HttpServletRequest</code>.
     * @return Returns <code>Vector</code> of locale language strings.
     */
    public static Vector getInstalledLanguages(HttpServletRequest req) {
        // Installed languages are looked up in the directory that holds the current servlet path
        // on disk.
        String path = req.getRealPath(req.getServletPath());
        InstalledLanguageCache cache =
            InstalledLanguageCache.getInstance();
        return cache.getInstalledLanguages(new File(path).getParent());
    }

    /**
     * <p>
     * Returns the <code>Labels</code> <code>ResourceBundle</code> for the
     * <code>Locale</code> returned by <code>getLocale</code>.
     * </p>
     * 
     * @param req
     *            The <code>HttpServletRequest</code> that contains the
     *            <code>HttpSession</code> associated with the the end user
     *            of the application.
     * 
     * @return The <code>Labels</code> <code>ResourceBundle</code>.
     * 
     * @throws java.util.MissingResourceException
     *             If the requested resource file could not be located.
     */
    public static ResourceBundle getLabelBundle(HttpServletRequest req) {
        Locale locale = getLocale(req);
        
        ResourceBundle labels = ResourceBundle.getBundle("Labels", locale);
                        
        return labels;
    }
    
    /**
     * Returns the language given by the "SystemLang" request parameter.
     * If not found, the browser language is returned.
     * @param req
     *            The <code>HttpServletRequest</code>
     *            
     * @return The default language <code>String</code>
     * 
     */
    
    public static String getSystemLanguage(HttpServletRequest req) {
    	// Only null falls back to the browser language; an empty SystemLang value is returned as
    	// is.
    	String language = req.getParameter("SystemLang");
    	if(null == language)
    		language = getBrowserLanguage(req);
    	return language;
    }
    
    /**
     * Returns the first language from the accept-languages header. 
     * If the header is missing or shorter than two characters, the
     * result of <code>getLanguage</code> is returned.
     * @param 
     *            req The <code>HttpServletRequest</code>
     *            
     * @return The default language <code>String</code>
     * 
     */
    public static String getBrowserLanguage(HttpServletRequest req) {
    	String language = req.getHeader(LocaleUtil.ACCEPT_LANGUAGE_HEADER);
    	if (language != null && language.length() >= 2) {
    		String[] tokens;
    			// The first listed entry is taken whatever its quality value. Examples:
    			// "fr-CA,en;q=0.8" gives "fr-CA"; "en;q=0.8" has no comma, so the split on ";"
    			// gives "en"; "de" is returned whole. The result may keep a region with a hyphen.
    			tokens = language.split(",", 2);
    			
    		if(tokens.length < 2)
    			tokens = language.split(";", 2);
    		
    		return tokens[0];
    	}    
    	return getLanguage(req);
    }
    
    /**
     * <p>
     * Determines whether the client accepts a bi-directional language
     * (Hebrew or Arabic), by examining the request's
     * <code>Accept-Language</code> header, or the end-user's language if the
     * header is missing.
     * </p>
     * 
     * @param req
     *            The <code>HttpServletRequest</code>
     * @return <code>true</code> if a bi-directional language was found
     */
    public static boolean clientIsBidiEnabled(HttpServletRequest req) {
        // The whole header is searched, so any language listed, even at low priority, counts.
        String acceptsLanguage = req.getHeader("Accept-Language");
    
        if (acceptsLanguage == null) {
            acceptsLanguage = getLanguage(req);
        }
                
        return acceptsLanguage == null ? false : languageIsBidi(acceptsLanguage);
    }
    
    private static boolean languageIsBidi(String language) {
        if (language == null) {
            return false;
        }
                
        // Matching is by substring anywhere in the text, not only whole language codes. "iw" is
        // the older code for Hebrew that Java's Locale has used.
        return 
            language.indexOf(HEBREW_LANGUAGE) != -1 
            || language.indexOf(HEBREW_LANGUAGE2) != -1
        	|| language.indexOf(ARABIC_LANGUAGE) != -1;
    }
    
    /**
     * Determines whether the end-user's language, as returned by
     * <code>getLanguage</code> rather than the request headers, is a
     * bi-directional language.
     * Note that this could be a different value than those at the headers.
     */
    public static boolean clientIsBidiLocalized(HttpServletRequest req) {
    	String locale = getLanguage(req);
    	
    	// Uses the same substring test as languageIsBidi, applied to the stored language instead
    	// of the header.
    	return locale.indexOf(HEBREW_LANGUAGE) != -1 || locale.indexOf(HEBREW_LANGUAGE2) != -1
    		|| locale.indexOf(ARABIC_LANGUAGE) != -1;
    }
    
    /**
     * Same test limited to the two Hebrew codes.
     */
    public static boolean IsHebrewLocalized(HttpServletRequest req) {
    	String locale = getLanguage(req);
    	
    	return locale.indexOf(HEBREW_LANGUAGE) != -1 
    		|| locale.indexOf(HEBREW_LANGUAGE2) != -1;
    }
}
