/*
 * Servlet for adding a new Crystal report template. It checks for an existing session, takes the
 * authentication token from the session's "subject" attribute, and hands the request to
 * ImportCrystalReport.saveCrystalReportTemplate. It then forwards to adhoc_report_list: on success
 * with the session flag "refreshReportList" set, on failure with the exception message as the
 * request attribute "message".
 */
package com.ibm.itim.webclient.adhocreport.crystal;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SaveCrystalTemplateServlet extends BaseServlet {
	private static final String CLASS_NAME= SaveCrystalTemplateServlet.class.getName();
	
	
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
		UserAuthInfo userContext = null;
	    userContext = getUserAuthInfo(req);
		try {
            HttpSession session = req.getSession(false);
	        // getSession(false) returns null rather than creating a session, so a user whose
	        // session has timed out is sent to logon.
	        if (session == null) {
		    	forwardToLogonWhenSessionTimedOut(req, res);
		    	return;
	        }
	        
	        Subject subject = (Subject)session.getAttribute("subject");
	        AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
	        // The value returned by getLocale(req) is not kept; the save is given req.getLocale(),
	        // the locale taken from the request.
	        getLocale(req);
            ImportCrystalReport.saveCrystalReportTemplate(signedToken,req,req.getLocale());
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "service","Refresh list as template added");
            // This flag is set only on the success path; the failure path forwards without it.
            req.getSession(false).setAttribute("refreshReportList","true");
           forwardToServlet(req,res,"adhoc_report_list","");
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e, e.getMessage());
            StandardExceptionParameters.logException(CLASS_NAME, "service", e);
            // For an AdhocReportException this message is the error key chosen in
            // ImportCrystalReport, and forwardToServlet puts it on the request.
            forwardToServlet(req,res,"adhoc_report_list",e.getMessage()); 
        }
	}

	/**
	 * A wrapper function used to forward a call to servlet.
	 * 
	 * @param req The servlet request object.
	 * @param res The servlet response object.
	 * @param URL The servlet to be called.
	 * @param errorMessage
	 */
	private void forwardToServlet(HttpServletRequest req, HttpServletResponse res, String URL, String errorMessage) throws IOException, ServletException {
        HttpSession session = req.getSession(false);
        
        // errorMessage may be null; the catch in service passes e.getMessage(), which can be
        // null.
        if (errorMessage != null && !errorMessage.equals(""))
            req.setAttribute("message", errorMessage);
               
        try {
            // The target is resolved from the context root, e.g. "adhoc_report_list" becomes
            // "/adhoc_report_list".
            RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/" + URL);
            dispatcher.forward(req, res);
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "forwardToServlet", e, e.getMessage());
            StandardExceptionParameters.logException(CLASS_NAME, "forwardToServlet", e);
            // A failed forward is logged and rethrown with the original error message, which may
            // be empty or null.
            throw new ServletException(errorMessage);
        }
    }

}
