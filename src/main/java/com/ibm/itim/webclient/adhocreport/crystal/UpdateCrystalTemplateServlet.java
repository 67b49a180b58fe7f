/*
 * Servlet for replacing an existing Crystal report template. It checks for a session, takes the
 * authentication token from the session's "subject" attribute and the locale from getLocale(req),
 * and passes them to ImportCrystalReport.updateCrystalReportTemplate. It then forwards to
 * adhoc_report_list, adding the exception message as the request attribute "message" when the
 * update fails; no refresh flag is set.
 */
package com.ibm.itim.webclient.adhocreport.crystal;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.log.Level;

import java.io.IOException;
import java.util.Locale;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UpdateCrystalTemplateServlet extends BaseServlet {
	private static final String CLASS_NAME= UpdateCrystalTemplateServlet.class.getName();
	
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		try {
            HttpSession session = req.getSession(false);
	        // Without an existing session there is no subject to build the token from, so the user
	        // is sent to logon.
	        if (session == null) {
		    	forwardToLogonWhenSessionTimedOut(req, res);
		    	return;
	        }
	        Subject subject = (Subject)session.getAttribute("subject");
	        AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
	        Locale locale = getLocale(req);
            // The report id, title and category come from the multipart body, which
            // updateCrystalReportTemplate parses.
            ImportCrystalReport.updateCrystalReportTemplate(signedToken,req,locale);
            forwardToServlet(req,res,"adhoc_report_list","");
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e, e.getMessage());
            StandardExceptionParameters.logException(CLASS_NAME, "service", e);
            // The message of any exception, including the update error key, becomes the "message"
            // attribute on the forwarded request.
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
        // The caller passes e.getMessage(), which may be null, so null is treated like an empty
        // message.
        if (errorMessage != null && !errorMessage.equals(""))
            req.setAttribute("message", errorMessage);
               
        try {
            // The target is resolved from the context root, e.g. "/adhoc_report_list".
            RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/" + URL);
            dispatcher.forward(req, res);
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "forwardToServlet", e, e.getMessage());
            StandardExceptionParameters.logException(CLASS_NAME, "forwardToServlet", e);
            // A failed forward is logged and rethrown as a ServletException carrying the message
            // that was passed in.
            throw new ServletException(errorMessage);
        }
    }

}
