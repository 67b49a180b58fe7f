package com.ibm.itim.webclient.policy;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.PasswordPolicyManager;
import com.ibm.itim.apps.ejb.policy.PasswordPolicyManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.IterationsExceededException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PasswordPolicyControlServlet extends BaseServlet {
	private static final String CLASS_NAME = PasswordPolicyControlServlet.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	private static final SystemLog messageLogger = SystemLog.getInstance();
	
	public static final String MESSAGE_ID = "message_id";
	public static final String TOKENS = "tokens";

	private static final String CHECK_ACTION = "checkaction";
	private static final String ADD_ACTION = "add";
	private static final String MODIFY_ACTION = "modify";
	private static final String DELETE_ACTION = "delete";
	private static final String POLICY_DN = "policyDN";
	private static final String POLICY_CB = "policyCB";
	private static final String DISPATCH_PWD_POL_LIST = "/password_policy_list?messageId=";
	private static final String DISPATCH_PWD_POL_ADD = "/password_policy_add?tabselected=";
	private static final String DISPATCH_PWD_POL_MODIFY = "/password_policy_modify?tabselected=";
	private static final String DISPATH_MESSAGE_PARAM = "&messageId=";
	private static final String PASSWORD_POLICY_INFO = "passwordPolicyInfo";
	private static final String POLICY_INFO = "policyInfo";
	private static final String SERVICE_LIST = "serviceList";
	private static final String PASSWORD_RULES ="passwordRules";
	private static final String PASSWORD_POLICY_HOME = "enroleejb.PasswordPolicyManagerHome";
	private static final String PASSWORD_POLICY_TARGETS_REQ =
					"com.ibm.itim.webclient.policy.PasswordPolicyControlServlet.PASSWORD_POLICY_TARGETS_REQ";
	private static final String PASSWORD_POLICY_ITEM_NAME_REQ =
					"com.ibm.itim.webclient.policy.PasswordPolicyControlServlet.PASSWORD_POLICY_ITEM_NAME_REQ";
	private static final String PASSWORD_POLICY_CAPTION_REQ =
					"com.ibm.itim.webclient.policy.PasswordPolicyControlServlet.PASSWORD_POLICY_CAPTION_REQ";
	private static final String RULES_NOT_WELL_FORMED =
	                "com.ibm.itim.webclient.policy.PasswordPolicyControlServlet.PASSWORD_RULES_NOT_WELL_FORMED";
	private static final String SAME_SPECIFICITY =
					"com.ibm.itim.model.type.policy.PolicyInfo.POLICY_OF_SAME_SPECIFICITY_NOT_ALLOWED";
	private static final String OPERATION_NOT_AUTHORIZED =
			        "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
	
    public void service(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {

    	// Set Response ContentType and Character Encoding to UTF-8
		setUTF8ContentType(res);
		
		// getSession(false) never creates a session, so a null here means the session expired or
		// never existed, and the user is sent back to the logon page.
		HttpSession session = req.getSession(false);

		if (session == null)
		{
			Locale locale = getLocale(req);
			I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			
			req.setAttribute("message",message);
			getServletContext()
				.getRequestDispatcher("/logon").forward(req,res);
			return;
		}
		
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		
		String action = req.getParameter(CHECK_ACTION);
		// The value stays empty unless one of the two error codes below is caught, so the next
		// page normally receives "messageId=" with no value.
		String messageId = "";
		
		// A request without a checkaction parameter gets no page content beyond the content type
		// set above.
		if ( action != null ) {
			boolean isValidationOK = true;
			try {
				// Check the request for an add request.
				if ( action.equals(ADD_ACTION) ) {
					isValidationOK = addPasswordPolicy(req, res, userAuthInfo);
				}
				// Check request for a modify request.
				else if ( action.equals(MODIFY_ACTION) ) {
					// Get the policyDN.
					String policyDN = req.getParameter(POLICY_DN);
					
					isValidationOK = modifyPasswordPolicy(req, res, userAuthInfo, policyDN);
				}
				// Check request for a delete request.
				else if ( action.equals(DELETE_ACTION) ) {
					// Get the entities selected for deletion.
					Object[] selectedDNs = MultiSelectUtility.getTotalSelection(req, POLICY_CB);
					// Each DN is deleted in its own manager call, in selection order. An exception
					// stops the loop, so any DN after the failing one is not deleted.
					if ( selectedDNs != null ) {
						for ( int i = 0 ; i < selectedDNs.length ; i++ ) {
							// Get the policy DN.
							String policyDN = (String)selectedDNs[i];
							
							deletePasswordPolicy(session, userAuthInfo, policyDN);
							MultiSelectUtility.removeFromSession(req, POLICY_CB);
						}
					}
				}
			} catch ( AppProcessingException ape ) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", ape);
				messageLogger.logError(CLASS_NAME, "service", ape.getErrorCode(), ape.getTokens());

				String message = ape.getErrorCode();
				
				 // Only these two error codes travel to the next page as its messageId. Any other
				 // code is shown through displayErrorMessage, and the list page is still included
				 // afterwards.
				 if ( message.equalsIgnoreCase(SAME_SPECIFICITY) || message.equalsIgnoreCase(OPERATION_NOT_AUTHORIZED))
                    {
                    messageId = message;
                    }
					else
					displayErrorMessage(req, message);
			}
			
			// When validation fails, checkForDataValidation has already forwarded to the add or
			// modify form, so nothing more may be written here. Delete and unknown actions leave
			// the flag true and always fall through to the list or search page.
			if (isValidationOK) {
				// Remove the session attribute that holds the entity
			// DNs of those entities that will implement the
			// password rules.
			session.removeAttribute("serviceDNList");

			// Show the appropriate UI based on what the user was
			// previously seeing.
			RequestDispatcher dispatcher;
			String uiContext = UIContext.getUIContext(req);
			// An admin who reached the policy from a search is sent back to the search results
			// instead of the plain list.
			if ( uiContext.equals("search") ) {
				dispatcher = getServletContext().getRequestDispatcher(
						"/search?command=GetPage&category=PasswordPolicy&messageId=" + messageId);
			}
			else {
				dispatcher = getServletContext().getRequestDispatcher(
						DISPATCH_PWD_POL_LIST + messageId);
			}
			dispatcher.include(req, res);
		}
		}
 	}
    
    /**
	 * Add a password policy.
	 * <p>
	 * 
	 * @param req  Contains the servlet request information.
	 * @param res  Contains information for the servlet response.
	 * @param userAuthInfo  Contains the authentication information for the admin.
	 * 
	 * @return A boolean which indicates whether the user input was valid (true) or not valid (false).
	 * 
	 * @throws AppProcessingException  Thrown when there is an exception encountered when processing this request.
	 * @throws java.rmi.RemoteException  Thrown when there is an exception loading the EJB home.
	 * @throws ServletException  Thrown when there is a problem getting the RequestDispacher object for navigation.
	 * @throws IOException  Thrown when there is an issue with the navigation to the appropriate page.
	 */
	private boolean addPasswordPolicy(HttpServletRequest req, HttpServletResponse res, UserAuthInfo userAuthInfo) 
	throws AppProcessingException, RemoteException, ServletException, IOException  {
		HttpSession session = req.getSession(false);
		
		// Get the CompoundDN.
		CompoundDN compoundDN  = (CompoundDN)session.getAttribute("pswdCompoundDN");
		
		// Collect the data in a PasswordPolicy instance.
		PasswordPolicy passwordPolicy = (PasswordPolicy)session.getAttribute(PASSWORD_POLICY_INFO);
		PasswordPolicyDataCollector passwordPolicyDataCollector = new PasswordPolicyDataCollector(passwordPolicy);
		// The collector starts from the policy held in the session and takes the request values
		// over it. It also records any number parse failure, which is read just below.
		passwordPolicy = passwordPolicyDataCollector.collectData(req);
			
		boolean isNumberFormatException = false;
		if(passwordPolicyDataCollector.isNumberFormatException()) {
			isNumberFormatException= true;
		}

		// Check for valid data.
		boolean validData = checkForDataValidation(req,res,passwordPolicy, ADD_ACTION, isNumberFormatException);
		
		// Invalid input has already been forwarded to the form by the validation step, so only the
		// return value is left to report.
		if (validData) {
			// Get the manager to perform the work.
			PasswordPolicyManager passwordPolicyManager = null;
			try {
				PasswordPolicyManagerHome passwordPolicyManagerHome = (PasswordPolicyManagerHome)
								EJBFactory.getHome(PASSWORD_POLICY_HOME, PasswordPolicyManagerHome.class);
				passwordPolicyManager = passwordPolicyManagerHome.create();
				
				// The signed token comes from the Subject stored in the session. The userAuthInfo
				// parameter is not used to authorize the call.
				Subject subject = (Subject)session.getAttribute("subject");
				AuthenticationObject signedToken = 
					AuthenticationObjectExtractor.getAuthenticationObject(subject);
				// Add the policy.
				passwordPolicyManager.addPolicy(signedToken, compoundDN, passwordPolicy);
			} catch ( AppProcessingException ape ) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "addPasswordPolicy", ape);
				messageLogger.logError(CLASS_NAME, "addPasswordPolicy", ape.getErrorCode(), ape.getTokens());
				
				// Application errors are rethrown unchanged so that service() can match on their
				// error code.
				throw ape;
			} catch ( Exception e ) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "addPasswordPolicy", e);
				StandardExceptionParameters.logException(CLASS_NAME, "addPasswordPolicy", e);
				
				// Other failures are wrapped and keep only their message. As a result their error
				// code never matches the two codes service() passes on.
				throw new AppProcessingException(e.getMessage());
			} finally {
				try
				{
					// The session bean is released after every call, whether it succeeded or not.
					// Throwable is caught so that a failed release, including one where create
					// never ran and the manager is still null, cannot replace the exception that
					// is already propagating.
					passwordPolicyManager.remove();
				}
				catch (Throwable t) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "addPasswordPolicy", t);
					StandardExceptionParameters.logException(CLASS_NAME, "addPasswordPolicy", t);
				}
			}
		}
		return validData;
	}
	
	
	/**
	 * Modify a password policy.
	 * <p>
	 * @param req  Contains the servlet request.
	 * @param res  Contains response information.
	 * @param userAuthInfo  Contains authentication information for the administrator.
	 * @param policyDN  The policy distinguished name for the policy being changed.
	 *
	 * @return A boolean which indicates whether the user input was valid (true) or not valid (false).
	 * 
	 * @throws AppProcessingException  Thrown when there is an exception encountered when processing this request.
	 * @throws java.rmi.RemoteException  Thrown when there is an exception loading the EJB home.
	 * @throws ServletException  Thrown when there is a problem getting the RequestDispacher object for navigation.
	 * @throws IOException  Thrown when there is an issue with the navigation to the appropriate page.
	 */
	private boolean modifyPasswordPolicy(HttpServletRequest req, HttpServletResponse res, 
					UserAuthInfo userAuthInfo, String policyDN) 
	throws AppProcessingException, RemoteException, ServletException, IOException  {
		HttpSession session = req.getSession(false);
		
		// Collect the data in a PasswordPolicy instance.
		PasswordPolicy passwordPolicy = (PasswordPolicy)session.getAttribute(PASSWORD_POLICY_INFO);
		PasswordPolicyDataCollector passwordPolicyDataCollector = new PasswordPolicyDataCollector(passwordPolicy);
		// On modify the policy identity comes from the session copy. The policyDN request
		// parameter is not used to choose which policy is changed.
		passwordPolicy = passwordPolicyDataCollector.collectData(req);
		
		boolean isNumberFormatException = false;
		if(passwordPolicyDataCollector.isNumberFormatException()) {
			isNumberFormatException= true;
		}
		
		// Check for valid data.
		boolean validData = checkForDataValidation(req,res,passwordPolicy, MODIFY_ACTION, isNumberFormatException);
		
		if (validData) {
			// Get the manager to perform the work.
			PasswordPolicyManager passwordPolicyManager = null;
			try {
				PasswordPolicyManagerHome passwordPolicyManagerHome = (PasswordPolicyManagerHome)
								EJBFactory.getHome(PASSWORD_POLICY_HOME, PasswordPolicyManagerHome.class);
				passwordPolicyManager = passwordPolicyManagerHome.create();
				
				Subject subject = (Subject)session.getAttribute("subject");
				AuthenticationObject signedToken = 
					AuthenticationObjectExtractor.getAuthenticationObject(subject);
				// Fire off the modify request.
				passwordPolicyManager.modifyPolicy(signedToken, passwordPolicy);
			} catch ( AppProcessingException ape ) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "modifyPasswordPolicy", ape);
				messageLogger.logError(CLASS_NAME, "modifyPasswordPolicy", ape.getErrorCode(), ape.getTokens());
				
				throw ape;
			} catch ( Exception e ) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "modifyPasswordPolicy", e);
				StandardExceptionParameters.logException(CLASS_NAME, "modifyPasswordPolicy", e);
				
				throw new AppProcessingException(e.getMessage());
			} finally {
				try
				{
					passwordPolicyManager.remove();
				}
				catch (Throwable t) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "modifyPasswordPolicy", t);
					StandardExceptionParameters.logException(CLASS_NAME, "modifyPasswordPolicy", t);					
				}
			}
		}
		return validData;
	}

	/**
	 * Delete a password policy.
	 * <p>
	 * 
	 * @param session  Contains the HTTP session instance.
	 * @param userAuthInfo  Contains authentication information for the administrator.
	 * @param policyDN  The policy distinguished name for the policy being deleted.
	 * 
	 * @throws AppProcessingException  Thrown when there is an exception encountered when processing this request.
	 * @throws java.rmi.RemoteException  Thrown when there is an exception loading the EJB home.
	 */
	private void deletePasswordPolicy(HttpSession session, UserAuthInfo userAuthInfo, String policyDN) 
	throws AppProcessingException, RemoteException  {
		
		// Get the manager to perform the work.
		PasswordPolicyManager passwordPolicyManager = null;
		try {
			PasswordPolicyManagerHome passwordPolicyManagerHome = (PasswordPolicyManagerHome)
							EJBFactory.getHome(PASSWORD_POLICY_HOME, PasswordPolicyManagerHome.class);
			passwordPolicyManager = passwordPolicyManagerHome.create();
			
			// A fresh bean is created and removed for every DN, so a failure on one delete leaves
			// no manager state for the next one.
			Subject subject = (Subject)session.getAttribute("subject");
			AuthenticationObject signedToken = 
				AuthenticationObjectExtractor.getAuthenticationObject(subject);
			// Fire off the delete request.
			passwordPolicyManager.deletePolicy(signedToken, policyDN);
		} catch ( AppProcessingException ape ) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "deletePasswordPolicy", ape);
			messageLogger.logError(CLASS_NAME, "deletePasswordPolicy", ape.getErrorCode(), ape.getTokens());
			
			throw ape;
		} catch ( Exception e ) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "deletePasswordPolicy", e);
			StandardExceptionParameters.logException(CLASS_NAME, "deletePasswordPolicy", e);
			
			throw new AppProcessingException(e.getMessage());
		} finally {
			try
			{
				passwordPolicyManager.remove();
			}
			catch (Throwable t) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "deletePasswordPolicy", t);
					StandardExceptionParameters.logException(CLASS_NAME, "deletePasswordPolicy", t);					
			}
		}
	}
	
	/**
	 * Validate user input data.
	 * <p>
	 * 
	 * @param req  Contains the servlet request information.
	 * @param res  Contains information for the servlet response.
	 * @param passwordPolicy  Contains password policy information as collected.
	 * @param operation  The operation being validated (add or modify).
	 * @param isNumberFormatException  Whether a number could not be parsed while collecting the data.
	 * 
	 * @return A boolean which indicates whether the user input was valid (true) or not valid (false).
	 * 
	 * @throws ServletException  Thrown when there is a problem getting the RequestDispacher object for navigation.
	 * @throws IOException  Thrown when there is an issue with the navigation to the appropriate page.
	 * @throws AppProcessingException  Thrown when there is an exception encountered when processing this request.
	 */
	private boolean checkForDataValidation(HttpServletRequest req, HttpServletResponse res,
		PasswordPolicy passwordPolicy, String operation, boolean isNumberFormatException)
			throws AppProcessingException, ServletException, IOException  {
		HttpSession session = req.getSession(false);
		Map attrRights = (Map)session.getAttribute("pswdPolicyAccessRights");
		String policyName = passwordPolicy.getName();
		Collection targets = passwordPolicy.getTargets();
		boolean isValidationOK= true;
		String showtab = POLICY_INFO;
		String errorId = null;
		Object[] tokens = null;
		//Make sure that we do have a policy name especially if the erpolicyitemname
		//field is writeable.
		boolean isPolicyNameWriteable = isPolicyNameWriteable(attrRights);		
		// A name is always required on add. On modify it is required only when the caller may
		// write erpolicyitemname, since a read-only name cannot be fixed on the form.
		if ((operation.equals(ADD_ACTION) || isPolicyNameWriteable) && 
			(policyName == null || policyName.length() == 0) ) {
			isValidationOK= false;
			//display error message PASSWORD_POLICY_ITEM_NAME_REQ
			errorId = PASSWORD_POLICY_ITEM_NAME_REQ;
			showtab = POLICY_INFO;
		}
		//Make sure that we do have a policy targets especially if the erpolicytarget
		//field is writeable.
		boolean isPolicyTargetWriteable = isPolicyTargetWriteable(attrRights);
		// This check runs after the name check and overwrites its errorId and tab. When both fail,
		// the form opens on the service list tab with the targets message.
		if ((operation.equals(ADD_ACTION) || isPolicyTargetWriteable) && 
		    (targets == null || targets.isEmpty()) ) {
			isValidationOK= false;
			//display error message PASSWORD_POLICY_TARGETS_REQ
			errorId = PASSWORD_POLICY_TARGETS_REQ;
			showtab = SERVICE_LIST;
		}
        // A number that failed to parse overrides both earlier errors and clears errorId. The
        // dispatch URL then carries the literal text "null" as the messageId, because string
        // concatenation turns a null reference into that text.
        if ( isNumberFormatException ) {
			isValidationOK = false;
			errorId = null;
			showtab = PASSWORD_RULES;
		}
		// Check with manager for password rules well-formedness.
		if ( isValidationOK ) {
			PasswordPolicyManager passwordPolicyManager = null;
			try {
				PasswordPolicyManagerHome passwordPolicyManagerHome = (PasswordPolicyManagerHome)
								EJBFactory.getHome(PASSWORD_POLICY_HOME, PasswordPolicyManagerHome.class);
				passwordPolicyManager = passwordPolicyManagerHome.create();

				Subject subject = (Subject)session.getAttribute("subject");
				AuthenticationObject signedToken = 
					AuthenticationObjectExtractor.getAuthenticationObject(subject);
				// Check the password rules for well formednees.
				passwordPolicyManager.checkPasswordRulesWellFormed(signedToken, 
					passwordPolicy.getPasswordRules());
			} catch ( IterationsExceededException iee ) {
				isValidationOK= false;
				//display error message RULES_NOT_WELL_FORMED
				showtab = PASSWORD_RULES;
				errorId = RULES_NOT_WELL_FORMED;
			} catch ( ITIMException ie ) {
				isValidationOK= false;
				//display error message ie.getMessageID( )
				showtab = PASSWORD_RULES;
				errorId = ie.getMessageId();
				tokens = ie.getTokens();
				// The form page reads the message id and tokens from these request attributes,
				// because the URL carries only the id and not the tokens.
				req.setAttribute(MESSAGE_ID, errorId);
				req.setAttribute(TOKENS, tokens);
			} catch ( Exception e ) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkForDataValidation", e);
				StandardExceptionParameters.logException(CLASS_NAME, "checkForDataValidation", e);
				
				// Any other failure aborts the request instead of returning to the form. Only the
				// message text is kept.
				throw new AppProcessingException(e.getMessage());
			} finally {
				try {
					passwordPolicyManager.remove();
				} catch (Throwable t) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkForDataValidation", t);
					StandardExceptionParameters.logException(CLASS_NAME, "checkForDataValidation", t);
				}
			}
		}
		if (!isValidationOK) {
			RequestDispatcher dispatcher = null;
			// Callers pass only ADD_ACTION or MODIFY_ACTION. Any other value would leave the
			// dispatcher null.
			if ( operation.equals(ADD_ACTION) ) {
				
				dispatcher = getServletContext().getRequestDispatcher(
					DISPATCH_PWD_POL_ADD + showtab + DISPATH_MESSAGE_PARAM + errorId);
			}
			else if ( operation.equals(MODIFY_ACTION) ) {
				dispatcher = getServletContext().getRequestDispatcher(
					DISPATCH_PWD_POL_MODIFY + showtab + DISPATH_MESSAGE_PARAM + errorId);
			}
			// A forward replaces the response. This is why service() must not include a page when
			// false is returned.
			dispatcher.forward(req, res);
		}				
		return isValidationOK;		
	}

	/**
	 * The method returns true only when the rights map exists and the erpolicyitemname right
	 * contains "w".
	 */
	private boolean isPolicyNameWriteable(Map attrRights) {
		String fieldName = "erpolicyitemname";
		boolean result = false;
		if ( attrRights != null ) {
			String accessRight = (String)attrRights.get(fieldName);
			// Any right string that contains a "w" anywhere counts as writable. A missing map or a
			// missing entry counts as not writable.
			if ( accessRight != null && accessRight.indexOf("w") != -1 ) {
				result = true;
			}
		}
		
		return result;
	}
	
	private boolean isPolicyTargetWriteable(Map attrRights) {
		String fieldName = "policy.data.erpolicytarget";
		boolean result = false;
		if ( attrRights != null ) {
			String accessRight = (String)attrRights.get(fieldName);
			
			// The rights map may be keyed either with or without the "policy.data." prefix, so the
			// unprefixed key is tried only when the prefixed one is absent.
			if ( accessRight == null ) {
				// Check for the field without the prefix.
				fieldName = FieldName.unPrefix(fieldName);
				accessRight = (String)attrRights.get(fieldName);
			}
			
			if ( accessRight != null && accessRight.indexOf("w") != -1 ) {
				result = true;
			}
		}
		
		return result;
	}
}
