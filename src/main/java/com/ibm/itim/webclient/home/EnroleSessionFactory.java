package com.ibm.itim.webclient.home;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.AuthenticationResponse;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.TimezoneUtil;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class EnroleSessionFactory {
	
	// store the request/response objects for this client
	private HttpServletRequest req;
	private HttpServletResponse res;
	private AuthenticationResponse authenticationResponse;
	
	/**
	 * used to indicate that this is the first request from the login screen
	 */
	private static final String FROM_LOGIN = "fromLogin";

	/**
	 * Request parameter carrying the browser's current date
	 */
	private static final String BROWSER_DATE = "browserDate";
	
	/*
	 * Class trace loggers.
	 */
	private static final String CLASS_NAME =
		EnroleSessionFactory.class.getName();

	private static final PDLogger traceLogger =
		JLogUtil.getTraceLogger(CLASS_NAME);
	
	private static final SystemLog messageLogger = SystemLog.getInstance();
	
	public EnroleSessionFactory(HttpServletRequest req, HttpServletResponse res) {
		this.req = req;
		this.res = res;
	}
	
	/**
	 * Always starts from a fresh session: an existing one is invalidated so nothing from a
	 * previous login survives into the new user's session.
	 */
	public void createSession(AuthenticationObject authenticationObject) throws ServletException {
		//=================================================================
		// create a new enrole session
		//=================================================================
		// invalidate a session if one exists and start a new one
		HttpSession session = req.getSession(true);
		if (!session.isNew()) {
		    session.invalidate();
		    session = req.getSession(true);
		}

		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
		    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createSession",
		                "New sessionID: " + session.getId());
		}
		// set a trace value, so that authenticate_servlet.xsl knows
		// this is the first time in.
		req.setAttribute(FROM_LOGIN, "true");

        // Retrieve data from the AuthenticationObject.
        String userID = (String) authenticationObject.getProperty("user_id");
        // Each DN property must be present; a null value here throws NullPointerException before
        // any session data is stored.
        String tenantDN= ((DistinguishedName) authenticationObject.getProperty("tenant_dn")).toString();
        String userDN = ((DistinguishedName) authenticationObject.getProperty("user_dn")).toString();
        
        String orgDN = ((DistinguishedName) authenticationObject.getProperty("org_dn")).toString();
        String buDN = ((DistinguishedName) authenticationObject.getProperty("bu_dn")).toString();
        String personDN = ((DistinguishedName) authenticationObject.getProperty("person_dn")).toString();
        // Unboxing throws NullPointerException if system_role_category is absent.
        int systemRoleCategory = (Integer) authenticationObject
                .getProperty("system_role_category");
        
        UserAuthInfo userAuthInfo = null;
            
        // now create the UserAuthInfo
        try
        {
            userAuthInfo = new UserAuthInfo(userID, "", "", userDN, tenantDN, 
                                            orgDN, buDN, personDN, systemRoleCategory);
        }
        catch (AppProcessingException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createSession", e);
            messageLogger.logError(CLASS_NAME, "createSession", e.getMessageId(), e.getTokens());
            // Only the message id is carried into the ServletException; the tokens go to the
            // message log.
            throw new ServletException(e.getMessageId());
        }        
        // bind the authentication creds to the session
        SessionBinder.setAttribute(session,
                                   "userAuthInfo",
                                   userAuthInfo); 

        
		// load the UIContext into the session
		UIContext.setUIContext(req, "myEnrole");

		//=================================================================
		// the following code retrieves some values from the user's browser
		// and stores them in the newly created session
		//=================================================================
		// store the timezone Offset
		TimezoneUtil.setTimezoneOffset(req);

		// retrieve the current date from the browser page and store it in
		// the session
		String browserDate = req.getParameter(BROWSER_DATE);
		// Stored even when the parameter is missing, so the session may hold a null browserDate.
		SessionBinder.setAttribute(session, "browserDate",
				browserDate);	

		SessionBinder.setAttribute(session, "language", 
								LocaleUtil.getLanguage(req));
		SessionBinder.setAttribute(session, "locale", 
								LocaleUtil.getLocale(req));
	}
}
