/*
 * Handles the lifecycle rule list and rule editor pages: it deletes or evaluates the rules checked
 * on the list, or adds or modifies the rule held in the HTTP session. service() checks for a
 * session, gets the authentication object from the session's Subject, then branches on the
 * operation request parameter. Each branch gets a new EntityManager session bean from
 * getEntityManager(), makes one remote call and removes the bean in a finally block. Failures
 * become ApplicationExceptions, which service() logs, stores as localized text under
 * lifecycleRuleList.errorMessage and answers by forwarding to the rule list or back to the rule
 * page.
 */
package com.ibm.itim.webclient.domain;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.domain.EntityManager;
import com.ibm.itim.apps.ejb.domain.EntityManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.lifecycle.LifecycleRuleSpec;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LifecycleRuleMgrServlet extends BaseServlet
{
   /**
    * Message ids for the ApplicationExceptions thrown when a remote add, modify, delete or
    * evaluate call fails with RemoteException.
    */
   private static final String RULE_ADD_ERROR = "com.ibm.itim.webclient.domain.RULE_ADD_ERROR"; 
   private static final String RULE_MODIFY_ERROR = "com.ibm.itim.webclient.domain.RULE_MODIFY_ERROR"; 
   private static final String RULE_DELETE_ERROR = "com.ibm.itim.webclient.domain.RULE_DELETE_ERROR"; 
   private static final String RULE_EVALUATE_ERROR = "com.ibm.itim.webclient.domain.RULE_EVALUATE_ERROR";
   
   private static final String NEW_HS_POLICY = "newHostSelectionPolicy";
   private static SystemLog systemLog = SystemLog.getInstance();
   
   private static final String OPERATION = "operation";
   static final String OPERATION_DELETE = "delete";
   static final String OPERATION_EVALUATE = "evaluate";
   static final String INCOMPLETE_RULE_POP_UP_MSG = "lifecycleRule.lifecyleRuleIncomplete";
   private static final String RULE_EXECUTION_SUBMISSION_CONFIRM_MSG = "lifecycleRule.lifecycleRuleExecutionSubmitted";
   /**
    * Request attribute name under which service() stores RULE_INCOMPLETE when validation fails.
    */
   static final String RULE_VALIDATION_MSG_KEY = "lifecycleRule.RuleDetailValidationMsg";
   static final String RULE_INCOMPLETE = "lifecycleRule.Incomplete";
   static final String RULE_FILTER_SYNTAX_ERROR = "lifecycleRule.lifecycleRuleFilterSyntaxError";
   /**
    * The three keys below are request attribute names that isRuleComplete sets to "true", one for
    * each blank field.
    */
   static final String RULE_NAME_MISSING = "lifecycleRule.lifecycleRuleNameMissing";
   static final String RULE_FILTER_MISSING = "lifecycleRule.lifecycleRuleFilterMissing";
   static final String RULE_OPERATION_MISSING = "lifecycleRule.lifecycleRuleOperationMissing";
   static final String RULE_SCHEDULE_MISSING = "lifecycleRule.lifecycleRuleScheduleMissing";
   
   
   
   /**
    * Trace logger for this servlet instance; every catch block sends its exception here at
    * DEBUG_MIN before logging to the system log or rethrowing.
    */
   private PDLogger trace = JLogUtil.getTraceLogger(this);


    /**
     * Handles a request to delete, evaluate, add or modify lifecycle rules
     * 
     * @param req  HttpServletRequest request object
     * @param res  HttpServletResponse response object
     * @exception ServletException
     * @exception IOException
     */   
    public void service(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
    {
        //Check for session. If none, forward to popUpSessionTimedOut.jsp
        HttpSession session = req.getSession(false);
        // No session is created here (getSession(false)), so an expired session goes straight to
        // the timeout pop-up instead of starting a new one.
        if (session == null) {
            forwardPage(req, res, "popUpSessionTimedOut.jsp");
            return;
        }
        // set content type
        setUTF8ContentType(res);
        
        // get locale from request
        Locale locale = getLocale(req);
        SystemLog.getInstance();
        
        AuthenticationObject authObj = null;
        try {
            ITIMPlatformContext.getInstance();
            // The Subject stored in the session at login is the only source of the authentication
            // object passed to every EntityManager call below.
            Subject subject = (Subject) session.getAttribute("subject");
            authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
        } catch (ApplicationException aex) {
            // Log exception and forward to popUpSessionTimedOut.jsp
            trace.exception(Level.DEBUG_MIN,this,"[service()]",aex);
            SystemLog.getInstance().logError(this,"[service()]",aex.getMessageId(),aex.getTokens());
            // The exception's message is localized with the request locale so the timeout page can
            // show it.
            req.setAttribute("message", aex.getMessage(locale));
            forwardPage(req, res, "popUpSessionTimedOut.jsp");
            return;
        }
        
        I18NMessage messages = new I18NMessage(locale, "Messages");
        
        // Delete and evaluate are requested through the operation parameter;
        // any other request adds or modifies the rule held in the session.

        getUserAuthInfo(req);
       
        String category = req.getParameter("category");
        String profile = req.getParameter("profileName");
        String operation = req.getParameter("operation");
        // Only the exact strings "delete" and "evaluate" select those branches; a missing
        // parameter falls through to add or modify.
        if ((operation != null) && (operation.equals(OPERATION_DELETE))) {
            try {
                final String[] ruleIds = getSelectedIds(req);
                // A non-numeric checkbox value makes new Long throw NumberFormatException inside
                // deleteRules, which this catch does not handle.
                deleteRules(authObj, category, profile, ruleIds);
                
            } catch (ApplicationException aex) {
                // Log exception and forward to the rule list
                trace.exception(Level.DEBUG_MIN,this,"[service()]",aex);
                SystemLog.getInstance().logError(this,"[service()]",aex.getMessageId(),aex.getTokens());
                // On failure the list page is shown again with the error; on success control falls
                // through to the forward at the end of service().
                req.setAttribute("lifecycleRuleList.errorMessage", aex.getMessage(locale));
                forwardPage(req, res, "rule_list");
                return;
            }
        }
        else if (OPERATION_EVALUATE.equals(operation)) {
            try {
                // get the selected ruleIds
                final String[] ruleIds = getSelectedIds(req);
                evaluateRules(authObj, category, profile, ruleIds);
                // return a confirmation message
                final String msg = messages.getMessage(RULE_EXECUTION_SUBMISSION_CONFIRM_MSG);
                // The confirmation reuses the error-message attribute, so the list page shows it
                // in the same place as errors.
                req.setAttribute("lifecycleRuleList.errorMessage", msg);
                    
            } catch (ApplicationException aex) {
                // Log exception and forward to the rule list
                trace.exception(Level.DEBUG_MIN,this,"[service()]",aex);
                SystemLog.getInstance().logError(this,"[service()]",aex.getMessageId(),aex.getTokens());
                req.setAttribute("lifecycleRuleList.errorMessage", aex.getMessage(locale));
                forwardPage(req, res, "rule_list");
                return;
            }
        }
        else {
            // For add and modify, the operation comes from the session rather than the request,
            // which overwrites the parameter read above.
            operation = (String) session.getAttribute("lifecycleRule.ruleOperation");

            final LifecycleRuleSpec ruleSpec = 
                (LifecycleRuleSpec) session.getAttribute("lifecycleRule.currentRule");
            
            // validate mandatory fields info, if incomplete , bring up pop up , return back
            final boolean isComplete = isRuleComplete(req, category, profile, ruleSpec);
            if (!isComplete) {
                // Stores the message key itself as a flag; the localized text goes separately
                // under lifecycleRuleList.errorMessage.
                req.setAttribute(RULE_VALIDATION_MSG_KEY, RULE_INCOMPLETE);
                req.setAttribute("lifecycleRuleList.errorMessage", messages.getMessage(RULE_INCOMPLETE));
                // Going back to the rule page keeps the per-field flags set by isRuleComplete in
                // the request for that page.
                forwardPage(req, res, "rule");
                return;
            }
            
            try {
                addModRule(authObj, category, profile, ruleSpec, operation);
            } catch (ApplicationException aex) {
                // Log exception and forward back to the rule page
                trace.exception(Level.DEBUG_MIN,this,"[service()]",aex);
                SystemLog.getInstance().logError(this,"[service()]",aex.getMessageId(),aex.getTokens());
                req.setAttribute("lifecycleRuleList.errorMessage", aex.getMessage(locale));
                forwardPage(req, res, "rule");
                return;
            }
        }
        // Reached only when the chosen branch finished without an exception.
        forwardPage(req, res, "rule_list");
    }
    
    private void deleteRules(AuthenticationObject authObj, String category, String profile, final String[] ruleIds) 
    throws ApplicationException {

        EntityManager entityMgr = null;
        // Tokens for RULE_DELETE_ERROR: the category and profile the rules belong to.
        final String[] msgTokens ={category, profile};
        // Converts each selected id string to a Long, e.g. {"12", "40"} becomes [12, 40]; an empty
        // selection gives an empty list.
        final Collection ruleIdsList = new ArrayList(ruleIds.length);
		for (int ix = 0; ix < ruleIds.length; ix++) {
			final Long ruleIdLong = new Long(ruleIds[ix]);
			ruleIdsList.add(ruleIdLong);
		}

        try {
            entityMgr = getEntityManager();
            entityMgr.removeRules(authObj, category, profile, ruleIdsList);
        } catch (RemoteException e) {
            trace.exception(Level.DEBUG_MIN, this, "[deleteRules()]", e);
            // RemoteException is replaced by a localized delete error; the underlying cause is
            // kept only in the trace log.
            throw new ApplicationException(RULE_DELETE_ERROR, msgTokens);
        } catch (ApplicationException e) {
            trace.exception(Level.DEBUG_MIN, this, "[deleteRules()]", e);
            // ApplicationExceptions, including the one getEntityManager throws on lookup failure,
            // pass through unchanged.
            throw e;
        } finally {
            if (entityMgr != null) {
                try {
                    // Releases the session bean whether or not the call succeeded; failures here
                    // are only traced so they cannot hide an exception already thrown.
                    entityMgr.remove();
                } catch (Exception e) {
                    trace.exception(Level.DEBUG_MIN, this, "[deleteRules()]", e);
                }
            }
        }
    }
    
    /**
     * Same steps as deleteRules, but asks the EntityManager to evaluate the rules and maps remote
     * failures to RULE_EVALUATE_ERROR.
     */
    private void evaluateRules(AuthenticationObject authObj, String category, String profile, final String[] ruleIds) 
    throws ApplicationException {

        EntityManager entityMgr = null;
        final String[] msgTokens ={category, profile};
		final Collection ruleIdsList = new ArrayList(ruleIds.length);
		for (int ix = 0; ix < ruleIds.length; ix++) {
			final Long ruleIdLong = new Long(ruleIds[ix]);
			ruleIdsList.add(ruleIdLong);
		}
        try {
        	
            entityMgr = getEntityManager();
            entityMgr.evaluateRules(authObj, category, profile, ruleIdsList);
            
        } catch (RemoteException e) {
            trace.exception(Level.DEBUG_MIN, this, "[evaluateRules()]", e);
            throw new ApplicationException(RULE_EVALUATE_ERROR, msgTokens);
        } catch (ApplicationException e) {
            trace.exception(Level.DEBUG_MIN, this, "[evaluateRules()]", e);
            throw e;
        } finally {
            if (entityMgr != null) {
                try {
                    entityMgr.remove();
                } catch (Exception e) {
                    trace.exception(Level.DEBUG_MIN, this, "[evaluateRules()]", e);
                }
            }
        }
    }

    /**
     * operation must not be null: exactly "add" adds the rule, and any other value modifies it.
     * ruleSpec must also not be null, since its rule name is read first.
     */
    private void addModRule(AuthenticationObject authObj, String category, String profile, LifecycleRuleSpec ruleSpec,String operation) 
    throws ApplicationException{

        EntityManager entityMgr = null;
        final String[] msgTokens ={category, profile};
        // Unlike delete and evaluate, add and modify errors name the rule rather than the category
        // and profile.
        final String[] tokens ={ruleSpec.getLifecycleRule().getName()};
        String tempMsg = null;
        
        try {
            entityMgr = getEntityManager();
            final String startOperation = "add";
            if (operation.equals(startOperation)) {
            	// The message id is chosen before the remote call, so a RemoteException from
            	// either call reports the matching add or modify error.
            	tempMsg = RULE_ADD_ERROR;
                entityMgr.addRule(authObj, category, profile, ruleSpec);
            }
            else {
            	tempMsg = RULE_MODIFY_ERROR;
                entityMgr.modifyRule(authObj, category, profile, ruleSpec);
            }
        } catch (RemoteException e) {
            trace.exception(Level.DEBUG_MIN, this, "[addModRule()]", e);
            throw new ApplicationException(tempMsg, tokens);
        } catch (ApplicationException e) {
            trace.exception(Level.DEBUG_MIN, this, "[addModRule()]", e);
            // This branch also writes to the system log, so service() logs the same failure a
            // second time.
            SystemLog.getInstance().logError(this,"[addModRule()]",e.getMessageId(),e.getTokens());
            throw e;
        } finally {
            if (entityMgr != null) {
                try {
                    entityMgr.remove();
                } catch (Exception e) {
                    trace.exception(Level.DEBUG_MIN, this, "[addModRule()]", e);
                }
            }
        }
    }
     

    
    /**
     * The name, operation and filter are checked. Each missing field sets its own request flag, so
     * the page can mark every gap at once. Schedules are read but not validated: a rule without one
     * is stored unscheduled and run on demand. A null ruleSpec throws NullPointerException.
     */
    private boolean isRuleComplete(HttpServletRequest req, String category, String profile, LifecycleRuleSpec ruleSpec) {

        boolean complete = true;
        // Each check trims first, so a name of "   " counts as missing just like null.
        LifecycleRule rule = ruleSpec.getLifecycleRule();
        ArrayList schedules = (ArrayList)ruleSpec.getSchedules();
        final String ruleName = rule.getName();
        final String operation = rule.getOperation();
        final String filter = rule.getFilter();
        // need name 
        if ((ruleName == null) ||  (ruleName.trim().length() == 0)) {
            complete = false;
            req.setAttribute(RULE_NAME_MISSING, "true");
        }
        
        if ((operation == null) ||  (operation.trim().length() == 0)) {
            complete = false;
            req.setAttribute(RULE_OPERATION_MISSING, "true");
        }

        if ((filter == null) ||  (filter.trim().length() == 0)) {
            complete = false;
            req.setAttribute(RULE_FILTER_MISSING, "true");
        }

        return complete;
    }

	/**
	 * Cached EntityManagerHome class, loaded on the first getEntityManager() call and reused after
	 * that.
	 */
	private static Class entityManagerHomeClass;

	/**
	 * Looks up the home under "enroleejb.EntityManagerHome" and creates a new session bean on each
	 * call; the caller owns it and must call remove(). Creation, naming and remote failures all
	 * become SESSION_BEAN_CREATION_ERROR, with the cause only in the trace log.
	 */
	private EntityManager getEntityManager()throws ApplicationException {
		try {
			return ((EntityManagerHome) EJBFactory.getHome(
					"enroleejb.EntityManagerHome",
					(entityManagerHomeClass == null) ? entityManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.domain.EntityManagerHome")
							: entityManagerHomeClass)).create();
		} catch (CreateException e) {
			trace.exception(Level.DEBUG_MIN, this, "[getEntityManager()]", e);
			throw new ApplicationException(
					"com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR");
		} catch (NamingException e) {
			trace.exception(Level.DEBUG_MIN, this, "[getEntityManager()]", e);
			throw new ApplicationException(
					"com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR");
		} catch (RemoteException e) {
			trace.exception(Level.DEBUG_MIN, this, "[getEntityManager()]", e);
			throw new ApplicationException(
					"com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR");
		}
	}


    protected void forwardPage(HttpServletRequest req, HttpServletResponse res, String page)
    throws ServletException {
        
        try {
            // get the context from the servlet
            // get the request dispatcher
            // foward request to the JSP specified
            RequestDispatcher rd = getServletContext().getRequestDispatcher("/"+page);
            rd.forward(req, res);
        } catch (Exception ex) {
            // The exception is logged here because the ServletException thrown below carries no
            // message or cause.
            systemLog.logError(this, "[ProvisioningPolicyMgrServlet]-forwardPage()-- Error Msg: " +
                                                                        ex.getMessage(), ex);
            throw new ServletException();
        }
    }

    /**
     * Retrieves the ids of the selected rules from the request.
     * @return String[] the list of selected rule ids.
     */
    private String[] getSelectedIds(final HttpServletRequest request)    {
    	// Collects every value checked in the "rule_cb" checkbox group; each value is expected to
    	// be a String holding a numeric rule id.
    	final Object[] ids = MultiSelectUtility.getTotalSelection(request, "rule_cb");
        final String[] longs = new String[ids.length];
        for (int ix = 0; ix < ids.length; ix++) {
            longs[ix] = (String) ids[ix];
        }
        return longs;
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error that the catch
     * blocks in getEntityManager and its callers do not handle.
     */
    static Class loadClass(final String name) {
		try {
			return Class.forName(name);
		} catch (final ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}    
}
