/*
 * Runs the web client's account actions: it shows the form for provisioning or changing an
 * account, and it submits provisioning, modification, suspension, restoration and de-provisioning.
 * service turns the "command" and "operation" parameters and the "selectedAction" session
 * attribute into one action code. It then calls a helper that reads session state such as
 * "serviceDN", "subject", the collected form maps and the selected accounts, and calls account,
 * password, form or service manager beans or the provisioning managed objects. Each path ends by
 * including or forwarding to another servlet, with any error text in the "errMessage" request
 * attribute. A form request must come before its submit, because the form step stores the service
 * and account DNs that the submit step reads back. Every manager bean is created for one call and
 * removed in a finally block.
 */
package com.ibm.itim.webclient.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.account.AccountManager;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.formViewer.FormHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.account.PasswordManager;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.exception.EnRoleManagerException;
import com.ibm.itim.apps.exception.EnRoleUserIDModRequestedException;
import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.Response;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.webclient.util.UserAuthHelper;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 
 * This servlet handles account provisioning, modification, suspension,
 * restoration and de-provisioning requests. It works with the
 * <code>formviewer</code> servlet to display the account forms and, once an
 * operation has been submitted, forwards the user back to the account list
 * for a success or failure scenario.
 * It forwards back to the schedule page when the entered passwords do not
 * match or the password violates the password policy during provisioning.
 *
 */
public class AccountFormManagerServlet extends BaseServlet {

	public static final String URL = "account_form_manager";
	static final String ACCOUNT_MODIFY_FINALPATH = "accountListPathFinalModify";
	private static final String ACCOUNT_PROV_FINALPATH = "accountProvisionFormPath";
	private static final String DESTINATION = "destination";
	public static final String MODIFY_ACTION = "modify";
	public static final String PROVISION_ACTION = "provision";
	/**
	 * Session key for the account being modified. forwardToFormControlServletForModifying stores
	 * it, and the MODIFY_ACCOUNT_SUBMIT branch, modifyAccount and getModifyAccountAttributes read
	 * it back, so the form must have been shown first in the same session.
	 */
	public static final String ACCOUNT_MODIFY_DN = "accountDNForModify";
	/**
	 * Session key for the service DN of the account being modified. modifyAccount only submits
	 * when this key holds a non-empty value; otherwise no response is written at all.
	 */
	static final String SERVICEDN_FOR_MODIFY = "serviceDNForModify";
	/**
	 * Session key for the default attribute map computed when the provisioning form is shown.
	 * provisionAccount removes it in its finally block, whether the submit succeeds or fails.
	 */
	static final String ACCT_DEFAULT_VALUES_MAP = "accountDefaultValuesMap";
	private static final String NONE = "none";
	public static final String IS_MODIFY_ACTION = "isModifyAction";
	private static final String NO_SELECTED_SERVICE =
	        "com.ibm.itim.webclient.organization.account.AccountFormManagerServlet.NO_SELECTED_SERVICE";
	private static final String NEW_PASSWORD = "newPassword";
	private static final String NEW_PASSWORD_VERIFY = "newpasswordverify";
	/**
	 * Session key set to IS_PROVISION at the start of every provisioning submit, before the
	 * password checks decide whether the schedule page is shown again.
	 */
	public static final String TO_SCHEDULE_FOR_PASSWORD = "toScheduleForPassword";
	public static final String IS_PROVISION = "isProvision";
	public static final String IS_MODIFY = "isModify";
	private static final String NEW_CON_PASSWORD_SAME =
	        "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.NEW_CON_PASSWORD_SAME";
	/**
	 * Session key holding every prerequisite name of the chosen service, each one preceded by four
	 * spaces. isPrerequisitePresent writes it and the PROVISION_ACCOUNT_FORM branch passes it on.
	 */
	public static final String PREREQ_NAME = "preReqName";
	private static final String ACT_NP_ENF = "accountNotProvEntNotFound";
	public static final String ER_PASSWORD = "erpassword";


	//LDAP Attribute Names
	private static final String UID = "eruid";
	private static final String OWNER = "owner";
	private static final String LAST_ACCESS_DATE = "erlastaccessdate";
	private static final String ER_SERVICE = "erservice";

	// Action Item Constants
	private static final int PROVISION_ACCOUNT_FORM = 1;
	private static final int MODIFY_ACCOUNT_FORM = 2;
	private static final int PROVISION_ACCOUNT_SUBMIT = 3;
	private static final int MODIFY_ACCOUNT_SUBMIT = 4;
	private static final int SUSPEND_ACCOUNT_SUBMIT = 5;
	private static final int RESTORE_ACCOUNT_SUBMIT = 6;
	private static final int DE_PROVISION_ACCOUNT_SUBMIT = 7;
	private static final String UNABLE_TO_EVALUATE_PROVISIONING_PARAMS = "com.ibm.itim.apps.webclient.organization.account.AccountFormManagerServlet.UNABLE_TO_EVALUATE_PROVISIONING_PARAMS";

	private static final String REQUEST_IGNORED = "com.ibm.itim.webclient.organization.account.REQUEST_IGNORED";
	private static final String GENERATE_CHK_BOX = "generatecheckbox";

	// This array holds the names of non-modifiable attributes at the service level.
	// The values of these attributes are taken from the stored account object instead of the values
	// passed as parameters from the account modify form.
	private static final String SYS_ATTRIBUTES[] = {
		ER_PASSWORD, ER_SERVICE, OWNER, LAST_ACCESS_DATE
	};

	/**
	 * Request attribute set to "yes" by the two helpers that send the user back to a schedule
	 * page, so that page can tell it is being shown again after a failed submit.
	 */
	static final String FORWARDED_BACK = "forwarded_back";

	/**
	 * Processes a user request corresponding to one of the actions in
	 * account management. The action is chosen from the "command" and
	 * "operation" request parameters and the "selectedAction" session attribute.
	 * @param req an <code>HttpServletRequest</code> instance
	 * 		  request parameters:
	 * 			 command:              		
	 * 				 	<li>ACCOUNT_PROVISION_ACTION
	 * 					<li>ACCOUNT_PROVISION_SUBMIT_ACTION
	 * 					<li>ACCOUNT_MODIFY_SUBMIT_ACTION
	 * 					
	 * 			 operation:  
	 * 					<li> modify
	 *
	 *          target_dn  
	 * 			 
	 * @param res an <code>HttpServletResponse</code> instance
	 * @exception ServletException if an servlet exception occurs
	 * @exception IOException if an input/output error occurs
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
	        throws ServletException, IOException {

		final String methodName = "service";
		setUTF8ContentType(res);
		// The request must already have a session: getSession(false) returns null without one, and
		// the "selectedAction" lookup below dereferences it on every request.
		HttpSession thisSession = req.getSession(false);
		com.ibm.itim.apps.UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage errorMsgs = new I18NMessage(locale, "tmsMessages");
		// The checks below overwrite requestedAction in turn, so a later match wins. The session's
		// selectedAction beats the submit commands, which beat operation=modify, which beats
		// ACCOUNT_PROVISION_ACTION. Example: command=ACCOUNT_MODIFY_SUBMIT_ACTION with
		// operation=modify gives 4, because the submit check runs after the operation check.
		int requestedAction = 0;
		String userDN = getUserDN(req);
		getUserID(req);
		String personDN = NavigationHelper.getSelectedPerson(req);
		String errorMessage = "";
		Iterator ite = null;
		Collection selectedAccountDNsInfos = new Vector();
		String serviceDN = "";
		// Computed once for every branch. When the request carries no "effectivedate" fields it is
		// the current time, so the operation takes effect at once.
		Date effectiveDate = getScheduledDate(req);

		// Check the request parameter to see whether user requested for account provisioning 
		String provAction = unescapePercent20(req.getParameter("command"));

		if (isValid(provAction) && provAction.equals("ACCOUNT_PROVISION_ACTION")) {
			requestedAction = PROVISION_ACCOUNT_FORM;
		}

		// Check the request parameter to see whether user requested for account modification 
		String actionForModifyAccount = unescapePercent20(req.getParameter("operation"));

		if (isValid(actionForModifyAccount) && actionForModifyAccount.equals(MODIFY_ACTION)) {
			requestedAction = MODIFY_ACCOUNT_FORM;
		}

		Map collectedFormData = null;
		// Check the request parameter to see whether user submitted for account provisioning
		String submitFromSchedule = unescapePercent20(req.getParameter("command"));

		if (isValid(submitFromSchedule)
		        && submitFromSchedule.equals("ACCOUNT_PROVISION_SUBMIT_ACTION")) {
			requestedAction = PROVISION_ACCOUNT_SUBMIT;
		}

		// Check the request parameter to see whether user submitted for account modification
		if (isValid(submitFromSchedule)
		        && submitFromSchedule.equals("ACCOUNT_MODIFY_SUBMIT_ACTION")) {
			requestedAction = MODIFY_ACCOUNT_SUBMIT;
		}

		// The suspend, restore and de-provision branches reset this attribute to "" before acting,
		// so the next request does not run the same bulk action again.
		String action = (String)thisSession.getAttribute("selectedAction");

		if (isValid(action) && action.equals("ACCOUNT_SUSPEND_ACTION")) {
			requestedAction = SUSPEND_ACCOUNT_SUBMIT;
		} else if (isValid(action) && action.equals("ACCOUNT_RESTORE_ACTION")) {
			requestedAction = RESTORE_ACCOUNT_SUBMIT;
		} else if (isValid(action) && action.equals("ACCOUNT_DEPROVISION_ACTION")) {
			requestedAction = DE_PROVISION_ACCOUNT_SUBMIT;
		}

		String errorMsg = "";

		switch (requestedAction) {

			case PROVISION_ACCOUNT_FORM:

				// Throws a ServletException when the request has no "accountRB" parameter. It also
				// stores the chosen DN under "serviceDN", which the later provisioning submit
				// reads.
				serviceDN = getSelectedService(req);

				// The person's prerequisites are checked before any form is built. When some are
				// present, the prerequisite page is shown instead of the account form.
				boolean preRequisitePresent = isPrerequisitePresent(thisSession, serviceDN, personDN);

				if (isValid(serviceDN) && preRequisitePresent) {
					// Written by isPrerequisitePresent just above.
					String preReqName = (String)thisSession.getAttribute("preReqName");

					forwardToAccountProvision(req, res, preReqName);
					// Cleared after the include returns, so later code reading the "command"
					// request attribute does not see the provisioning command again.
					req.setAttribute("command", null);
				} 
				else {
					// record the path
					String provPathString = UIContext.getPathBase(req);

					// In the "myOrganization" context the navigation path also carries the owner's
					// name, taken from the session's "accountPersonName".
					if (fromMyOrganization(req)) {
						provPathString = Path.getPath(labels, UIContext
						        .getPathBase(req), (String)thisSession
						        .getAttribute("accountPersonName"));
					}

					String provFinalPathString = labels.getMessage("provisioNewService");

					// Both DNs must be non-empty. If either is empty the request is only traced
					// and nothing is written to the response.
					if (isValid(serviceDN) && isValid(personDN)) {
						forwardToFormControlServletForProvisioning(req, res, userAuthInfo, serviceDN, personDN, thisSession,
						        provPathString, provFinalPathString);
					} 
					else {
						traceText(methodName,"ServiceDN or PersonDN is null");
					}
				}

				break;

			case MODIFY_ACCOUNT_FORM:

				// The DN comes from the account list link and is decoded with unescapePercent20
				// before the session lookups.
				String rawAccountDN = req.getParameter("target_dn");
				String accountDN = unescapePercent20(rawAccountDN);
				String path = UIContext.getPathBase(req);

				if (fromMyOrganization(req)) {
					String personName = (String)thisSession.getAttribute("accountPersonName");
					path = Path.getPath(labels, path, personName);
				}
				String finalPath = labels.getMessage("accountListPathFinalModify");

				forwardToFormControlServletForModifying(req, res, accountDN, personDN, path, finalPath);

				break;

			case PROVISION_ACCOUNT_SUBMIT:

				// Provisioning reads the collected form values from "form_values", while
				// modification reads "form_attrValues". Only the modification map is cast to
				// AttributeValue entries.
				collectedFormData = (Map)thisSession.getAttribute("form_values");
				thisSession.setAttribute(TO_SCHEDULE_FOR_PASSWORD, IS_PROVISION);

				String newPassword = req.getParameter(NEW_PASSWORD);
				String newPasswordVerify = req.getParameter(NEW_PASSWORD_VERIFY);
				// The flag is read and removed at once, so it applies to this submit only. A null
				// value, or anything other than "true" in any case, means false.
				String synchPasswordWillBeUsed = (String)thisSession.getAttribute("synchPasswordWillBeUsed");
				thisSession.removeAttribute("synchPasswordWillBeUsed");
				boolean synchPasswdWillBeUsed = synchPasswordWillBeUsed == null ? false : synchPasswordWillBeUsed.equalsIgnoreCase("true");
				traceText(methodName, "Provisining new account - synchPassword will be used:"+synchPasswdWillBeUsed);
				com.ibm.itim.apps.ejb.organization.account.PasswordManager passwordMgr = null;
				
				// The mismatch check runs only when both password parameters are present. Example:
				// "abc" and "abd" send the user back to the schedule page with
				// NEW_CON_PASSWORD_SAME, and nothing is provisioned.
				if (newPassword != null && newPasswordVerify != null && !(newPassword.equals(newPasswordVerify))) {
					
					errorMessage = I18NMessage.getMessage(locale, "tmsMessages", NEW_CON_PASSWORD_SAME, null);
					traceText(methodName,"ErrorMessage for Password Verification (passwords does not match)");
					forwardToScheduleAccountServlet(req, res, errorMessage);
					break;
				} 
				else  {
					
					// Written by getSelectedService when the provisioning form was requested. It
					// is the service the collected form belongs to.
					serviceDN = (String)thisSession.getAttribute("serviceDN");
					boolean hasPassword = false;
					try{
						hasPassword = PasswordCheck.hasPasswordAttribute( req, serviceDN );
					}
					catch(com.ibm.itim.apps.ApplicationException e) {
						traceException(methodName, e, null);
						com.ibm.itim.logging.SystemLog.getInstance().logError(this, methodName, e.getMessageId());
						throw new ServletException(e.getMessage());
					}
					
					// if there is a password box and the generate checkbox is checked
					// generate the password and set newPassword to it
					// this newPassword will not be used if hasPassword == false
					String[] generatechkboxs = req.getParameterValues(GENERATE_CHK_BOX);

					// Any value for the checkbox parameter turns generation on. If generation
					// throws, newPassword keeps whatever was typed, and the manager bean is still
					// removed in the finally block.
					if(generatechkboxs != null) {
						try {
							javax.security.auth.Subject subject = (javax.security.auth.Subject)thisSession
							.getAttribute("subject");
							passwordMgr = getPasswordManager();

							newPassword = passwordMgr.generatePassword(getSignedToken(subject),
									new DistinguishedName(serviceDN));
						} 
						catch (com.ibm.itim.apps.AuthorizationException e){
							errorMsg = errorMsgs.getMessage(e.getMessageId());
						} 
						catch (com.ibm.itim.apps.ApplicationException e) {
							errorMsg = errorMsgs.getMessage(e.getMessageId());
						} 
						catch (java.rmi.RemoteException e) {
							errorMsg = errorMsgs.getMessage(e.getMessage());
						} 
						finally {
							if (passwordMgr != null) {
								try {
									passwordMgr.remove();
								} catch (Exception ignore) {}

							}
						}
					}

					Response passwordPolicyResponse = null;

					// Decision table: if the service has no password attribute, the account is
					// provisioned directly. If it has one and the synchronized password will be
					// used, it is provisioned without a policy check. Otherwise the password is
					// checked against the service policy, and a failing status sends the user back
					// to the schedule page with the policy message.
					if(hasPassword)
					{
						if(synchPasswdWillBeUsed){
							provisionAccount(req, res, userAuthInfo, effectiveDate, newPassword, collectedFormData, userDN, personDN);
							
						}else{
							passwordPolicyResponse = new Response( false);
							passwordPolicyResponse = isPasswordCompliant( thisSession, collectedFormData, newPassword, serviceDN, personDN );

							if( !passwordPolicyResponse.getStatus() ) {
								errorMessage = passwordPolicyResponse.getMessage( locale );
								traceText(methodName, "Password Not Compliant - Error Mesage: "	+	errorMessage);
								forwardToScheduleAccountServlet( req, res, errorMessage );
							} else {
								provisionAccount( req, res, userAuthInfo, effectiveDate, newPassword, collectedFormData, userDN, personDN );
							}
						}
					}
					else{
						provisionAccount( req, res, userAuthInfo, effectiveDate, newPassword, collectedFormData, userDN, personDN);
					}
				}

				break;

			case MODIFY_ACCOUNT_SUBMIT:
				collectedFormData = (Map)thisSession.getAttribute("form_attrValues");

				// When no person is selected, for example when the account was opened from a plain
				// account list, the owner DN is taken from the account record in the session.
				if (!NavigationHelper.isPersonSelected(req)) {
					accountDN = (String)thisSession.getAttribute(ACCOUNT_MODIFY_DN);

					Account accountValObj = getAccountFromSession(accountDN, thisSession);

					if (isValid(accountDN)) {
						personDN = accountValObj.getOwnerDN().getAsString();
					}
				}

				// Both the logged-in user's DN and the owner's DN must be non-empty; otherwise
				// nothing is submitted and no response is written.
				if (isValid(userDN) && isValid(personDN)) {
					modifyAccount(req, res, userAuthInfo, effectiveDate, collectedFormData, userDN, personDN);
				}

				break;

			case SUSPEND_ACCOUNT_SUBMIT:
				thisSession.setAttribute("selectedAction", "");
				selectedAccountDNsInfos = (Vector)thisSession
				        .getAttribute("selectedAccountDNsDisplayInfos");

				try {
					// An authorization failure shows the generic OPERATION_NOT_ALLOWED text, and
					// other application errors show their own message id. In every case the
					// account list is shown afterwards.
					submitSuspendAccount(req, selectedAccountDNsInfos, effectiveDate);
				} catch (com.ibm.itim.apps.AuthorizationException e) {
					traceException(methodName, e, null);
					errorMsg = errorMsgs.getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
				} catch (com.ibm.itim.apps.ApplicationException e) {
					traceException(methodName, e, null);
					errorMsg = errorMsgs.getMessage(e.getMessageId());
				}

				forwardToAccountList(req, res, errorMsg);

				break;

			case RESTORE_ACCOUNT_SUBMIT:
				thisSession.setAttribute("selectedAction", "");
				selectedAccountDNsInfos = (Vector)thisSession
				        .getAttribute("selectedAccountDNsDisplayInfos");
				// The restore submit does its own password checks, error handling and forwarding,
				// so this branch has nothing to do after the call.
				submitRestoreAccount(req, res, selectedAccountDNsInfos, effectiveDate);

				break;

			case DE_PROVISION_ACCOUNT_SUBMIT:
				thisSession.setAttribute("selectedAction", "");
				selectedAccountDNsInfos = (Vector)thisSession
				        .getAttribute("selectedAccountDNsDisplayInfos");

				try {
					// De-provisioning uses the same error mapping as suspension, but shows the
					// list through forwardToAccountListFromDeProvision, which escapes the message
					// and starts again at page 0.
					submitRemoveAccount(req, selectedAccountDNsInfos, effectiveDate);
				} catch (com.ibm.itim.apps.AuthorizationException e) {

					traceException(methodName, e, null);
					errorMsg = errorMsgs.getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");

				} catch (com.ibm.itim.apps.ApplicationException e) {

					traceException(methodName, e, null);
					errorMsg = errorMsgs.getMessage(e.getMessageId());
				}

				forwardToAccountListFromDeProvision(req, res, errorMsg);

				break;

			default:
				traceText(methodName, "DEFAULT : NO CASE MATCH");

				break;
		}
	}

	/**
	 * 
	 * @param req an <code>HttpServletRequest</code> instance
	 * @param res an <code>HttpServletResponse</code> instance
	 * @param userAuthInfo an <code>UserAuthInfo</code> instance
	 * @param date an <code>Date</code> instance
	 * @param newPassword an <code>String</code> instance. The new password
	 * @param map an <code>Map</code> instance.
	 * @param _userDN an <code>String</code> instance.
	 * @param _personDN an <code>String</code> instance.
	 * @exception ServletException will be thrown if <code>ServletException</code> occurs.
	 * @exception IOException will be thrown if <code>IOException</code> occurs.
	 * @return a <code>boolean</code> instance. Always false.
	 */
	private boolean provisionAccount(HttpServletRequest req,
	        HttpServletResponse res, com.ibm.itim.apps.UserAuthInfo userAuthInfo,
	        Date date, String newPassword, Map map, String _userDN,
	        String _personDN) 
		throws ServletException, IOException {

		// The service DN comes from the session value set when the form was requested. The DN
		// arguments are checked only after the attributes are gathered, and nothing is forwarded
		// when any of the three is empty.
		HttpSession thisSession = req.getSession(false);
		boolean submitAuthorized = false;
		String serviceDN = (String)thisSession.getAttribute("serviceDN");
		String methodName = "provisionAccount";
		traceText(methodName, "[AccountFormManagerServlet] "
		        + "Collecting custom form attributes for account provisioning");

		// This also strips the system attributes out of the session's form map, because
		// removeUnwantedAttributes changes the map it is given.
		Collection custAttr = getProvisionAccountAttributes(req, newPassword, map);
		if(isValid(serviceDN) && isValid(_personDN) && isValid(_userDN)){
			try {
				Map defaultAttrMap =  (Map)thisSession.getAttribute("accountDefaultValuesMap");
				// On success the account list is shown without a message. An
				// AuthorizationException shows its localized message. For any other
				// ApplicationException, the exception's message id is passed to the list as it
				// stands.
				submitProvisionAccount(req, _personDN, serviceDN, custAttr, date);
				traceText(methodName, "[AccountFormManagerServlet] "
				        + "PROVISION ACCOUNT SUBMITED");
				forwardToAccountList(req, res, "");
			}
			catch (AuthorizationException e) {
				traceException(methodName, e, null);
				I18NMessage errorMsgs = new I18NMessage(getLocale(req), "tmsMessages");
				forwardToAccountList(req, res, errorMsgs.getMessage(e.getMessageId()));
			}
			catch (ApplicationException e) {
				traceException(methodName, e, null);
				forwardToAccountList(req, res, e.getMessageId());
			}
			finally {	
					// Runs after every submit attempt, so a later provisioning form never sees
					// stale defaults.
					thisSession.removeAttribute(ACCT_DEFAULT_VALUES_MAP);
			}
		}
		return submitAuthorized;
	}

	/**
	 * Returns a collection of custom attributes for account provisioning.
	 * The password attribute value is appended to this list if the selected
	 * service has a password attribute.
	 * 
	 * @param req an <code>HttpServletRequest</code> instance
	 * @param newPassword an <code>String</code> instance
	 * @param collectedData an <code>Map</code> instance
	 * @exception ServletException  if a <code>ServletException</code> occurs
	 * @return a <code>Collection</code> instance
	 */
	private Collection getProvisionAccountAttributes(HttpServletRequest req,
	        String newPassword, Map collectedData)
		throws ServletException {

		final String methodName = "getProvisionAccountAttributes";
		Collection resultCollAttrs = new Vector();
		// The same Map object is changed and returned, so the removed keys also disappear from the
		// session's "form_values".
		collectedData = removeUnwantedAttributes(collectedData);
		Set keys = collectedData.keySet();
		Iterator ite = keys.iterator();

		while (ite.hasNext()) {
			String name = (String)ite.next();
			Object value = collectedData.get(name);
			// Entries are kept only when the name is non-empty, the value is non-null and, for
			// strings, not blank. Example: {"eruid":"u1","description":"  "} produces one
			// AttributeValue, for eruid. Vectors become multi-valued attributes and Dates become
			// date attributes.
			if (isValid(name) && (null != value) && isValidString(value)) {
				if (value instanceof Vector) {
					resultCollAttrs.add(new AttributeValue(name.trim(),
					        (Vector)value));
				} else if (value instanceof Date) {
					resultCollAttrs.add(new AttributeValue(name.trim(),
					        (Date)value));
				} else {
					resultCollAttrs.add(new AttributeValue(name.trim(), value));
				}
			}
		}

		traceText(methodName,"FINAL COLL TO WF PROV: "+resultCollAttrs);

		// The password is added last, and only the newPassword argument is used. Any erpassword in
		// the form map was already removed, so it can never reach the request.
		if (hasPasswordAttribute(req) && isValid(newPassword)) {
			resultCollAttrs.add(new AttributeValue(ER_PASSWORD, newPassword));
		}

		return resultCollAttrs;
	}

	/**
	 * Method to check whether the selected service for provisioning has password attribute (erpassword)
	 *  
	 * @param req
	 *            an <code>HttpServletRequest</code> instance
	 * @return boolean true if the selected service has password attribute
	 *         otherwise false
	 */
	private boolean hasPasswordAttribute(HttpServletRequest req)
	        throws ServletException {

		String methodName = "hasPasswordAttribute";
		HttpSession session = req.getSession(false);
		String serviceDN = (String)session.getAttribute("serviceDN");
		UserAuthHelper.getUserAuthInfo(req);
		try {
			// The service is the one in the session's "serviceDN". Application errors are logged
			// and turned into a ServletException, which ends the request.
			return PasswordCheck.hasPasswordAttribute( req, serviceDN );
		}catch( com.ibm.itim.apps.ApplicationException e ) {
			traceException(methodName, e, null);
			com.ibm.itim.logging.SystemLog.getInstance().logError(this, methodName, e.getMessageId());
			throw new ServletException( e.getMessage());
		}
	}

	/**
	 * Submits the collected changes for the account named in the session and then shows the
	 * account list with any error text. It writes nothing when the session holds no service DN for
	 * the modification.
	 */
	private void modifyAccount(HttpServletRequest req, HttpServletResponse res,
	        com.ibm.itim.apps.UserAuthInfo userAuthInfo, Date date, Map map,
	        String _userDN, String _personDN)
		throws ServletException, IOException {

		final String methodName = "modifyAccount";
		HttpSession thisSession = req.getSession(false);
		String errorMsg = "";
		I18NMessage i18ErrorMsgs = new I18NMessage(getLocale(req), "tmsMessages");

		//Check if eraccountcompliance attribute is present in the collection
		String accountDN = (String)thisSession.getAttribute(ACCOUNT_MODIFY_DN);

		// The form map's values are AttributeValue objects, so the submitted compliance is
		// compared with the value stored on the account record found in the session.
		AttributeValue complianceAttr = (AttributeValue)map.get("eraccountcompliance");

		if (complianceAttr != null) {
			Account acct = getAccountFromSession(accountDN, req.getSession(false));
			AttributeValue currentComplianceAttr = acct.getAttribute("eraccountcompliance");

			if (currentComplianceAttr == null) {
				map.put("eraccountcompliance", complianceAttr);
			} else {
				int currentCompliance = acct.getCompliance();

				if (currentCompliance != complianceAttr.getInt()) {
					map.put("eraccountcompliance", complianceAttr);
				}
			}
		}

		// Built after the compliance step. The system attributes are reset to the stored directory
		// values first, so the form cannot change them.
		Collection custAttr = getModifyAccountAttributes(req, accountDN, map);
		String serviceDN = (String)thisSession.getAttribute(SERVICEDN_FOR_MODIFY);

		if (isValid(serviceDN)) {
			try {
				submitModifyAccount(req, userAuthInfo, _userDN, (String)thisSession
				        .getAttribute(ACCOUNT_MODIFY_DN), custAttr, date);
			} catch (EnRoleUserIDModRequestedException e) {
				com.ibm.itim.logging.SystemLog.getInstance().logInformation(this, methodName, e.getMessageId());
				StringBuffer sb = new StringBuffer(I18NMessage
				        .getMessage(getLocale(req), "tmsMessages", e
				            .getMessageId(), null));
				errorMsg = sb.toString();
			} catch (com.ibm.itim.apps.exception.EnRoleManagerException e) {
				com.ibm.itim.logging.SystemLog.getInstance().logError(this, methodName, e.getMessageId());
				errorMsg = i18ErrorMsgs.getMessage(e.getMessageId());
			} catch (com.ibm.itim.apps.AuthorizationException e) {
				errorMsg = i18ErrorMsgs.getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			} catch (com.ibm.itim.apps.ApplicationException e) {
				errorMsg = i18ErrorMsgs.getMessage(e.getMessageId(), e.getTokens());
			}

			forwardToAccountList(req, res, errorMsg);
		}
	}

	/**
	 * Returns a collection of attributes for account modification, with the
	 * non-modifiable attributes taken from the stored account.
	 * 
	 * @param req an <code>HttpServletRequest</code> instance
	 * @param accountDN an <code>String</code> instance
	 * @param collectedData an <code>Map</code> instance
	 * @return a <code>Collection</code> instance
	 */
	private Collection getModifyAccountAttributes(HttpServletRequest req,
	        String accountDN, Map collectedData) {

		final String methodName = "getModifyAccountAttributes";
		Collection resultCollAttrs = new Vector();
		// Every value left in the map must be a non-null AttributeValue: a different type fails
		// the cast, and a null value fails at the trace line.
		collectedData = resetNonModifiableAttributes(req, accountDN, collectedData);

		Set keys = collectedData.keySet();
		Iterator ite = keys.iterator();

		while (ite.hasNext()) {
			String name = (String)ite.next();
			AttributeValue value = (AttributeValue)collectedData.get(name);
			resultCollAttrs.add(value);
			traceText(methodName,"ATTRIBUTE NAME & VALUE TO WF_MOD :: "+value.getValueString());
		}

		return resultCollAttrs;
	}

	/**
	 * Removes the password, service, owner and last access date attributes
	 * from the collected data.
	 * 
	 * @param collData an <code>Map</code> instance
	 * @return a <code>Map</code> instance
	 */
	private Map removeUnwantedAttributes(Map collData) {

		// The map is changed in place and the same object is returned, so callers can use either
		// reference.
		if (collData.containsKey(ER_PASSWORD)) {
			collData.remove(ER_PASSWORD);
		}

		if (collData.containsKey(ER_SERVICE)) {
			collData.remove(ER_SERVICE);
		}

		if (collData.containsKey(OWNER)) {
			collData.remove(OWNER);
		}

		if (collData.containsKey(LAST_ACCESS_DATE)) {
			collData.remove(LAST_ACCESS_DATE);
		}

		return collData;
	}

	/**
	 * Replaces the values of the non-modifiable attributes in the collection
	 * with the values of the account's directory object kept in the session,
	 * or removes them if the directory object has no value.
	 * 
	 * @param req an <code>HttpServletRequest</code> instance
	 * @param accountDN an <code>String</code> instance
	 * @param collData an <code>Map</code> instance
	 * @return a <code>Map</code> instance
	 */
	private Map resetNonModifiableAttributes(HttpServletRequest req,
	        String accountDN, Map collData) {

		AttributeValue dirav = null;
		DistinguishedName acctDN = new DistinguishedName(accountDN);
		// Reads the account's directory object kept in the session for the form, rather than
		// querying the directory again.
		DirectoryObject dirObj = getCustomFormDirObjFrSession(req, "Account", acctDN);

		// Each system attribute is either replaced with the stored value or dropped. Example: a
		// form with erpassword "x" for an account whose stored object has no erpassword sends no
		// erpassword, while a stored owner always overrides the form's owner.
		for (int i = 0; i < SYS_ATTRIBUTES.length; i++) {
			dirav = dirObj.getAttribute(SYS_ATTRIBUTES[i]);
			if (dirav != null) {
				collData.put(SYS_ATTRIBUTES[i], dirav);
			} else {
				//remove those attributes which we do not require
				collData.remove(SYS_ATTRIBUTES[i]);
			}
		}

		return collData;
	}

	/**
	 * Returns true if a service to be provisioned requires a pre-requisite
	 * to be completed.
	 * 
	 * @param thisSession an <code>HttpSession </code> instance
	 * @param serviceDN an <code>String</code> instance
	 * @param personDN an <code>String</code> instance
	 * @exception ServletException  if a <code>ServletException</code> occurs
	 * @exception IOException  if a <code>IOException</code> occurs
	 * @return a <code>boolean</code> instance
	 */
	private boolean isPrerequisitePresent(HttpSession thisSession,
	        String serviceDN, String personDN)
		throws ServletException, IOException {

		String methodName  =  "isPrerequisitePresent";
		String prereqName  =  "";
		String prereqNames = "";
		boolean prereqPresent = false;

		try { 
			Collection prereq  =   getServicePrerequisites(thisSession, serviceDN, personDN);

			// No prerequisites returns false and leaves PREREQ_NAME unchanged.
			if(prereq == null || prereq.size() == 0) return false;

			Iterator ite       =  prereq.iterator();

			while(ite.hasNext()) {
				prereqName  =   (String) ite.next();
				// Each name is appended with four spaces in front of it. Example: ["A","B"] gives
				// "    A    B".
				prereqNames =  prereqNames + "    " + prereqName;
				prereqPresent  =  true;
			}

			thisSession.setAttribute(PREREQ_NAME, prereqNames);
		} 
		catch(AppProcessingException ape) {
			// A processing failure is only traced, and the method then returns false, so the
			// provisioning form is shown as if there were no prerequisites.
			traceException(methodName,ape,"[isPrerequisitePresent] unable to evaluate service");

		}

		return prereqPresent;
	}

	/**
	 * Returns a collection of pre-requisites for a given service from the
	 * <code>AccountManager</code> EJB.
	 * 
	 * @param thisSession an <code>HttpSession </code> instance
	 * @param serviceDN an <code>String</code> instance
	 * @param personDN an <code>String</code> instance
	 * @exception ServletException  if a <code>ServletException</code> occurs
	 * @exception AppProcessingException  if a <code>AppProcessingException</code> occurs
	 * @return a <code>Collection</code> instance
	 */
	private Collection getServicePrerequisites(HttpSession thisSession,
	        String serviceDN, String personDN)
		throws ServletException, AppProcessingException {

		String methodName = "getServicePrerequisites";
		Collection prerequisites = null;
		AccountManager accountManager = null;

		javax.security.auth.Subject subject = (javax.security.auth.Subject)thisSession
		        .getAttribute("subject");
		// Remote and application errors are traced and leave the result null, which
		// isPrerequisitePresent treats as "no prerequisites".
		try {
			accountManager = getAccountManager();
			prerequisites = accountManager.getPrerequisites(getSignedToken(subject),
			        new DistinguishedName(serviceDN), new DistinguishedName(personDN));
		} catch (java.rmi.RemoteException e) {
			traceException(methodName, e, null);
		} catch (com.ibm.itim.apps.ApplicationException e) {
			traceException(methodName, e, null);
		} finally {
			try {
				// Errors from removing the bean are ignored, so cleanup never hides the result.
				accountManager.remove();
			} catch (Throwable e) {
				;				
			}
		}

		traceText(methodName,"ACCOUNT F MGR: getServicePrerequisites's size: "+		   (prerequisites == null ? 0 : prerequisites.size()));

		return prerequisites;
	}

	/**
	 * Returns a <code>Response</code> whose status tells whether the password
	 * is compliant with the service specific password policy. If the status
	 * is false the response carries the error message.
	 * 
	 * @param thisSession an <code>HttpSession</code> instance
	 * @param collectedFormData an <code>Map</code> instance
	 * @param newPassword an <code>String</code> instance
	 * @param serviceDNString an <code>String</code> instance
	 * @param personDNString an <code>String</code> instance
	 * @exception ServletException  if a <code>ServletException</code> occurs
	 * @exception IOException  if a <code>IOException</code> occurs
	 * @return a <code>Response</code> instance
	 */
	private Response isPasswordCompliant(HttpSession thisSession,
	        Map collectedFormData, String newPassword, String serviceDNString,
	        String personDNString)
		throws ServletException, IOException {

		String methodName = "isPasswordCompliant";
		AccountManager accountManager = null;
		String userID = null;

		try {
			// The user ID is the "eruid" value from the form map, because the policy check may
			// depend on the account's own ID. It is null when the form had no such entry.
			userID = (String)collectedFormData.get(UID);

			traceText(methodName,"[AccountFormManagerServlet] isPasswordCompliant method: "+
			        "userID: "+userID+" personDN: "+personDNString+" serviceDN: "+serviceDNString);

			accountManager = getAccountManager();
			DistinguishedName serviceDN = new DistinguishedName(serviceDNString);
			DistinguishedName personDN = new DistinguishedName(personDNString);
			javax.security.auth.Subject subject = (javax.security.auth.Subject)thisSession
			        .getAttribute("subject");

			// The manager's Response is returned unchanged. Application and remote failures become
			// a ServletException, so the caller's false-status path only covers actual policy
			// violations.
			return accountManager.isPasswordCompliant(getSignedToken(subject), newPassword,
			        new DistinguishedName(serviceDNString), userID, new DistinguishedName(personDNString));
		} catch (com.ibm.itim.apps.ApplicationException ape) {
			traceException(methodName, ape, null);
			throw new ServletException(ape.getMessage());
		} catch (java.rmi.RemoteException re) {
			traceException(methodName, re, null);
			throw new ServletException(re.getMessage());
		} finally {
			try {
				accountManager.remove();
			} 
			catch (Throwable e) {
				;				
			}
		}
	}

	/**
	 * Returns the distingushed name of selected service
	 * 
	 * @param req an <code>HttpServletRequest</code> instance
	 * @exception ServletException  if a <code>ServletException</code> occurs
	 * @exception IOException  if a <code>IOException</code> occurs
	 * @return a <code>String</code> instance
	 */
	private String getSelectedService(HttpServletRequest req)
		throws ServletException, IOException {

		String methodName = "getSelectedService";
		// Only a missing parameter is rejected; an empty value is stored, and the caller's isValid
		// check stops it later.
		String selectedServiceDN = req.getParameter("accountRB");

		if (selectedServiceDN != null) {
			HttpSession session = req.getSession(false);
			session.setAttribute("selectedServiceDNForProvisioning", selectedServiceDN);
			// "serviceDN" is the key read later by the provisioning submit, provisionAccount and
			// hasPasswordAttribute.
			session.setAttribute("serviceDN", selectedServiceDN);
			return selectedServiceDN;
		} 
		else {
			com.ibm.itim.logging.SystemLog.getInstance().logInformation(this, methodName,NO_SELECTED_SERVICE);
			throw new ServletException(NO_SELECTED_SERVICE);
		}
	}

	/**
	 * Iterates through the account objects available in the session for a given account DN
	 * and returns the corresponding <code>Account</code> object. If the accounts are
	 * missing from the session, the account is read through <code>AccountMO</code>.
	 * 
	 * @param accountDN an <code>String</code> instance
	 * @param thisSession an <code>HttpSession </code> instance
	 * @return a <code>Account</code> instance
	 */
	public Account getAccountFromSession(String accountDN, HttpSession thisSession) {
		final String methodName = "getAccountFromSession";
		// A cached list of Account objects from the account list page. When it is absent, the
		// single account is read from the directory through AccountMO instead.
		Collection accountValueObjects = (Vector)thisSession.getAttribute("accountsFromList");
		if(accountValueObjects==null)
		{
			traceText(methodName, "Accounts are missing from the session --> getting it from LDAP");
			try{
				com.ibm.itim.apps.PlatformContext platform = ITIMPlatformContext
				        .getInstance();

				javax.security.auth.Subject subject = (javax.security.auth.Subject)thisSession
				        .getAttribute("subject");
				com.ibm.itim.apps.provisioning.AccountMO accountMO = new com.ibm.itim.apps.provisioning.AccountMO(platform,
				        subject, new DistinguishedName(accountDN));

				// An application or remote failure returns null, so callers must expect a null
				// account.
				return accountMO.getData();
			}catch (com.ibm.itim.apps.ApplicationException e) {
				traceException(methodName, e, null);
				com.ibm.itim.logging.SystemLog.getInstance().logError(this, methodName, e.getMessageId());
				return null;
			}catch (java.rmi.RemoteException e) {
				traceException(methodName, e, null);
				return null;
			}
		}
		Iterator ite = accountValueObjects.iterator();
		while (ite.hasNext()) {
			Account account = (Account)ite.next();
			DistinguishedName checkAccountDN = account.getDistinguishedName();
			// Matching is by DistinguishedName equality. When the cached list exists but does not
			// contain the DN, the method returns null without asking the directory.
			if (checkAccountDN.equals(new DistinguishedName(accountDN))) {
				return account;
			}
		}
		return null;
	}

	/**
	 * Returns the account profile name for the given service, releasing
	 * the <code>AccountManager</code> EJB afterwards.
	 * @return String
	 * 
	 */
	private String getAccountObjectProfileName(HttpSession session,
	        String serviceDN) {
		final String methodName = "getAccountObjectProfileName";

		String customClass = "";
		AccountManager accountManager = null;

		try {
			// Returns "" when the bean cannot be obtained or the call fails. The bean is removed
			// in the finally block either way.
			accountManager = getAccountManager();

			if (accountManager != null) {
				javax.security.auth.Subject subject = (javax.security.auth.Subject)session
				        .getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor
				        .getAuthenticationObject(subject);

				customClass = accountManager
				        .getAccountProfileName(signedToken, stringToDN(serviceDN));
			}
		} catch (java.rmi.RemoteException e) {
			traceException(methodName, e, null);
		} catch (com.ibm.itim.apps.ApplicationException e) {
			traceException(methodName, e, null);
			com.ibm.itim.logging.SystemLog.getInstance().logError(this, methodName, e.getMessageId());
		} finally {
			try {
				accountManager.remove();
			} 
			catch (Throwable e) {
				;				
			}
		}

		return customClass;
	}

	/**
	 * Returns the account profile name for the given service, or an empty
	 * string if the service DN is empty.
	 * @return String
	 * 
	 */
	private String getAccountProfileName(HttpSession session,
	        String serviceDN) {
		final String methodName = "getAccountProfileName";

		String accountProfileName = "";

		// Returns "" for a null or blank service DN without contacting the manager bean. Remote
		// and application errors also leave the result as "".
		if (null != serviceDN && !serviceDN.trim().equals("")) {
			AccountManager accountManager = getAccountManager();
			if (null != accountManager) {
				try {
					javax.security.auth.Subject subject = (javax.security.auth.Subject)session
					        .getAttribute("subject");
					AuthenticationObject signedToken = AuthenticationObjectExtractor
					        .getAuthenticationObject(subject);

					accountProfileName = accountManager
					        .getAccountProfileName(signedToken, stringToDN(serviceDN));
				} catch (java.rmi.RemoteException e) {
					traceException(methodName, e, null);
				} catch (com.ibm.itim.apps.ApplicationException e) {
					traceException(methodName, e, null);
					com.ibm.itim.logging.SystemLog.getInstance().logError(this, methodName, e.getMessageId());
				}
			} 
		}
		return accountProfileName;
	}

	/**
	 * At this point, user has selected a service for provisioning. The account
	 * default values are calculated and the <code>formviewer</code> servlet is
	 * included to display the account form.
	 * @param req an <code>HttpServletRequest</code> instance
	 * @param res an <code>HttpServletResponse</code> instance
	 * @param userAuthInfo an <code>UserAuthInfo</code> instance
	 * @param serviceDN an <code>String</code> instance
	 * @param personDN an <code>String</code> instance
	 * @param thisSession an <code>HttpSession</code> instance
	 * @param pathString an <code>String</code> instance. Path name for Provisioning process
	 * @param finalPathString an <code>String</code> instance. Final Path name for Provisioning process
	 * @exception ServletException  if a <code>ServletException</code> occurs
	 * @exception IOException  if a <code>IOException</code> occurs 
	 */
	private void forwardToFormControlServletForProvisioning(
	        HttpServletRequest req, HttpServletResponse res,
	        com.ibm.itim.apps.UserAuthInfo userAuthInfo,
	        String serviceDN, String personDN, HttpSession thisSession,
	        String pathString, String finalPathString)
		throws ServletException, IOException {
		String methodName = "forwardToFormControlServletForProvisioning";
		// The profile name tells the form viewer which account form to render. It is "" if the
		// lookup failed.
		String accountObjectProfileName = getAccountObjectProfileName(thisSession, serviceDN);
		String serviceName = com.ibm.itim.webclient.util.NameUtility.getName(req, serviceDN, "Service");
		Locale locale = com.ibm.itim.webclient.util.LocaleUtil.getLocale(req);
		pathString = com.ibm.itim.common.formModel.Path.getPath(locale, pathString, serviceName);
		thisSession.setAttribute("pathPrefix", pathString);
		thisSession.setAttribute("pathPrefix", finalPathString);
		Map attributeValueMap = new HashMap();
		try { 
			// Any failure while computing the defaults stops here: the account list is shown with
			// the exception's localized message, or with the generic
			// UNABLE_TO_EVALUATE_PROVISIONING_PARAMS text, and the form is not shown.
			attributeValueMap = getAccountDefaultValues(thisSession, serviceDN, personDN);
			// Only a non-empty map is stored in the session, but the map is always passed to the
			// form as the "default_values" request attribute.
			if(attributeValueMap != null && !attributeValueMap.isEmpty()){
				thisSession.setAttribute( ACCT_DEFAULT_VALUES_MAP, attributeValueMap );
			}
		}	
		catch(Exception e) {
			traceException(methodName, e, null);
			I18NMessage errorMessages = new I18NMessage(locale, "tmsMessages");
			String message= "";
			if(e instanceof ITIMException){
				ITIMException ie = (ITIMException)e;
				com.ibm.itim.logging.SystemLog.getInstance().logError(this, methodName, ie.getMessageId(), ie.getTokens());
				message = errorMessages.getMessage(ie.getMessageId(), ie.getTokens());
			}else {				
				message = errorMessages.getMessage(UNABLE_TO_EVALUATE_PROVISIONING_PARAMS);	
			}			
			forwardToAccountList(req, res, message);
			
			return;
		}
		
		// For a hosted service, the search base is the hosting service's DN; otherwise it is the
		// chosen service itself. getHostedServiceDN returns null both for a service that is not
		// hosted and on error.
		DistinguishedName hServiceDN = getHostedServiceDN(thisSession, serviceDN);
		String hostedServiceDN = (null == hServiceDN) ? null : hServiceDN.getAsString(); 
		
		String searchBaseLocationDN = "" ;
		if( null != hostedServiceDN ){
			searchBaseLocationDN = hostedServiceDN;				
		}
		else{
			searchBaseLocationDN = serviceDN;			
		}
		
		traceText(methodName, "\n target_dn from req param:"+req.getParameter("target_dn")+
				"\n target_dn from req attr:"+req.getAttribute("target_dn")+
				"\n target_dn from session:"+thisSession.getAttribute("target_dn")
		);
		
		// The query string carries the form parameters and the request attributes below repeat
		// them. The default value map can only travel as an attribute, because a Map cannot go
		// into a URL.
		String baseURI = '/' +  "formviewer" + '?' + "operation" + '='+ "add";  
		String formDestination = "account_compliance";
		String url = baseURI + '&' + "target_type" + '=' + "Account" + '&' + 
		"target_dn" + '=' + personDN + '&'  + "search_base" + '=' + searchBaseLocationDN + '&' + 
		"container_type" + '=' + "Person" + '&' + "container_dn" + '='	+ personDN + '&' + 
		"object_profile" + '=' + accountObjectProfileName + '&' + "destination" +'=' + formDestination+'&'+     
		"quitURL" +'=' +"account_list";

		req.setAttribute("operation",	"add");
		req.setAttribute("target_type",	"Account");
		req.setAttribute("target_dn",	personDN);
		req.setAttribute("search_base",	searchBaseLocationDN);
		req.setAttribute("container_type",	"Person");
		req.setAttribute("container_dn",	personDN);
		req.setAttribute("default_values", attributeValueMap);
		req.setAttribute("object_profile",	accountObjectProfileName);
		// "account_compliance" is the destination the form viewer is given for after the form is
		// filled in.
		req.setAttribute("destination",	"account_compliance");
		req.setAttribute("action",	"");
		req.setAttribute("pathPrefix",	pathString );
		req.setAttribute("pathPrefix",	finalPathString);   
		thisSession.setAttribute("quitURL","account_list");
		// Include keeps control in this servlet, so the form viewer's output becomes this
		// servlet's response.
		getServletContext().getRequestDispatcher(url).include(req, res); 
	}

	/**
	 * Stores the account and service DNs for the modification in the session
	 * and includes the <code>formviewer</code> servlet to display the account form.
	 */
	private void forwardToFormControlServletForModifying(
	        HttpServletRequest req, HttpServletResponse res,
	        String accountDN, String personDN,
	        String path, String finalPath)
		throws ServletException, IOException {

		HttpSession thisSession = req.getSession(false);

		// An empty DN leaves any earlier ACCOUNT_MODIFY_DN in the session unchanged.
		if (isValid(accountDN)) {

			thisSession.setAttribute(ACCOUNT_MODIFY_DN, accountDN);
		}

  	    Account account = getAccountFromSession(accountDN, thisSession);
        String serviceDN = null;

        // When the account cannot be found, serviceDN stays null and the service keys below are
        // not updated.
        if( null != account ){
        	serviceDN  = account.getServiceDN().getAsString();
        }

		if (isValid(serviceDN)) {
			thisSession.setAttribute(SERVICEDN_FOR_MODIFY, serviceDN);
			thisSession.setAttribute("serviceDN", serviceDN);
		}

		thisSession.setAttribute( "pathPrefix", path );
		thisSession.setAttribute( "pathPrefix", finalPath);
		
		thisSession.setAttribute( "quitURL", "account_list" );

		req.setAttribute("container_type", "Person");
		req.setAttribute("container_dn", personDN);

        DistinguishedName hostedServiceDistinguishedName = getHostedServiceDN( thisSession, serviceDN );
        String hostedServiceDN = (null == hostedServiceDistinguishedName) ? null : hostedServiceDistinguishedName.getAsString(); 

        String searchBaseLocationDN = "";
        if ( null != hostedServiceDN ) {
                searchBaseLocationDN = hostedServiceDN;
        }
        else {
                searchBaseLocationDN = serviceDN;
        }
        req.setAttribute("search_base", searchBaseLocationDN);

		// No query string is added, so the included form viewer sees this request's own
		// parameters, such as operation=modify and target_dn, together with the attributes set
		// above.
		String modifyURL = "/formviewer";

		getServletContext().getRequestDispatcher(modifyURL).include(req, res);
	}

	/**
	 * According to the selected service, the server calculates the default values (account Rdn value)
	 * @param thisSession an <code>HttpSession</code> instance
	 * @param serviceDNString an <code>String</code> instance
	 * @param personDNString an <code>String</code> instance
	 * @return Map of attribute name to <code>AttributeValue</code>
	 */
	private Map getAccountDefaultValues(HttpSession thisSession,
	        String serviceDNString, String personDNString) throws RemoteException,
		ApplicationException, CreateException, NamingException {

		final String methodName = "getAccountDefaultValues";
		Map defaultAttributeValueMap = new HashMap();

		// get the automatic default parameters (accountRdn ...)
		AccountManager accountManager = null;

		try {
			accountManager = getAccountManager();
			javax.security.auth.Subject subject = (javax.security.auth.Subject)thisSession
			        .getAttribute("subject");
			
			// The manager computes the automatic defaults, such as the account's naming value, for
			// this person on this service. Each AttributeValue is keyed by its name, so a repeated
			// name keeps the last value.
			Collection defaultValuesCollection = accountManager.createDefaultParameters(getSignedToken(subject), 
					new DistinguishedName(serviceDNString),
					new DistinguishedName(personDNString));
			
			Iterator itr = defaultValuesCollection.iterator();
			
			while(itr.hasNext()){
				AttributeValue attributeValue = (AttributeValue)itr.next();
				String name = attributeValue.getName();
				defaultAttributeValueMap.put(name, attributeValue);
			}

			traceText(methodName,"Default Parameters: ============> \n" +defaultAttributeValueMap);
		} catch (java.rmi.RemoteException e) {
			traceException(methodName, e, null);
		} finally {
			try {
				accountManager.remove();
			} catch (Throwable th) {
				;				
			}
		}

		return defaultAttributeValueMap;
	}

	/**
	 * Returns the effective date from the request, or the current date if none was given.
	 * @return Date
	 */
	private Date getScheduledDate(HttpServletRequest req)
		throws ServletException, IOException {

		// Reads the date fields named "effectivedate" from the request and converts them to a
		// server-side Date.
		DateCollector dc = new DateCollector(req, "effectivedate");
		Date effectiveDate = dc.getServerDate(req);

		if (effectiveDate != null) {
			return effectiveDate;
		} 
		else {
			return new Date();
		}
	}

	/**
	 * Builds the new account from the service's profile name and the collected attributes, then
	 * asks the provisioning manager to create it for the owner on the service at the given date.
	 * Authorization and application errors reach provisionAccount.
	 */
	private void submitProvisionAccount(HttpServletRequest req,
	        String personDN, String serviceDN, Collection custAttr,
	        Date date)
		throws ApplicationException, AuthorizationException {

		String methodName = "submitProvisionAccount";
		HttpSession session = req.getSession(false);

        // Returns "" for an empty service DN, in which case the Account is built with an empty
        // profile name.
        String accountProfile = getAccountProfileName( session, serviceDN );

		AttributeValues accountAttributes =	new AttributeValues(custAttr);

		Account newAccount = new Account(accountProfile, accountAttributes);

		try {
			com.ibm.itim.apps.PlatformContext platform = ITIMPlatformContext
			        .getInstance();

			javax.security.auth.Subject subject = (javax.security.auth.Subject)session
			        .getAttribute("subject");
			com.ibm.itim.apps.provisioning.AccountManager accountManager = new com.ibm.itim.apps.provisioning.AccountManager(
			        platform, subject);

			com.ibm.itim.apps.identity.PersonMO owner = new com.ibm.itim.apps.identity.PersonMO(
			        platform, subject, new DistinguishedName(personDN));

			com.ibm.itim.apps.provisioning.ServiceMO service = 
				new com.ibm.itim.apps.provisioning.ServiceMO(platform, subject,
			        new DistinguishedName(serviceDN));

			// Remote and schema errors are traced and raised as ApplicationException, so the
			// caller shows the list with an error.
			accountManager.createAccount(owner, service, newAccount, date);
		} catch (java.rmi.RemoteException e) {
			traceException(methodName, e, null);
			throw new ApplicationException(e.getMessage(), e);
		} catch (SchemaViolationException e) {
			traceException(methodName, e, null);
			throw new ApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * @param req an<code>HttpServletRequest</code> instance
	 * @param userAuth an<code>UserAtuthInfo</code> instance
	 * @param userDN an<code>String</code> instance 
	 * @param accountDN an<code>String</code> instance 
	 * @param custAttr an<code>Collection</code> instance 
	 * @param date an<code>Date</code> instance 
	 * @exception EnRoleUserIDModRequestedException
	 * @exception EnRoleManagerException
	 * @exception ApplicationException
	 * @exception AuthorizationException
	 */
	private void submitModifyAccount(HttpServletRequest req,
	        UserAuthInfo userAuth, String userDN, String accountDN,
	        Collection custAttr, Date date)
		throws EnRoleUserIDModRequestedException, EnRoleManagerException,
		ApplicationException, AuthorizationException {

		// Merges the submitted attributes into the account's stored directory object, honouring
		// the session's attribute permissions. It then submits the resulting changes at the given
		// date, or rejects the request when nothing changed.
		final String methodName = "submitModifyAccount";
		boolean isAuthorized = true;
		HttpSession session = req.getSession(false);

		AttributeValues accountAttributes =	new AttributeValues(custAttr);

		DistinguishedName acctDN = new DistinguishedName(accountDN);

		try {
			com.ibm.itim.apps.PlatformContext platform = ITIMPlatformContext
			        .getInstance();

			javax.security.auth.Subject subject = (javax.security.auth.Subject)session
			        .getAttribute("subject");

			// The directory object is the one kept in the session when the modify form was shown,
			// so changes are computed against what the user saw.
			DirectoryObject dirObj = getCustomFormDirObjFrSession(req, "Account", acctDN); 
			// The home class is loaded once through class$ and kept in a static field for later
			// lookups.
			FormHome formHome = (FormHome)EJBFactory.getHome("enroleejb.FormHome",
			        class$com$ibm$itim$apps$ejb$formViewer$FormHome == null ? (class$com$ibm$itim$apps$ejb$formViewer$FormHome = class$(
			            "com.ibm.itim.apps.ejb.formViewer.FormHome")) : class$com$ibm$itim$apps$ejb$formViewer$FormHome);
			Form formBean = formHome.create();
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

			traceText(methodName,"=== Account attributes BEFORE the formBean.updateDirectoryObject:\n" + accountAttributes);
			
			Map attributePermissions = (Map)req.getSession( false ).getAttribute("permissions");
				

			// The form bean applies the submitted values to the stored object using the session's
			// "permissions" map. Its result is treated as the updated Account, whose change list
			// drives the rest of this method.
			Account account = (Account)formBean.updateDirectoryObject(signedToken, acctDN, dirObj,
			        accountAttributes.values(), attributePermissions );

			traceText(methodName,"=== Account attributes AFTER the formBean.updateDirectoryObject:\n" + account.getAttributes());

			try {
				// The bean is released as soon as it has produced the result, and release errors
				// are ignored.
				formBean.remove();
			}
			catch (Throwable t) {
				;                              
			}

			int numOfAttrChanges = account.getChanges().size();
			traceText(methodName,"=== Number of attribute changes:"+numOfAttrChanges);

			// A submit with no effective changes is rejected with REQUEST_IGNORED, which
			// modifyAccount shows as a localized message instead of starting an empty request.
			if(0 == numOfAttrChanges) {
				throw new ApplicationException(REQUEST_IGNORED);
			}

			com.ibm.itim.apps.provisioning.AccountMO accountToModify = new com.ibm.itim.apps.provisioning.AccountMO(
			        platform, subject, acctDN);

			accountToModify.update(account, date);

			if (account.getProfileName().equalsIgnoreCase(SystemUser.PROFILE_NAME)) {
				// reject a change of the user ID of the logged-in user's own system account
				handleSystemUserIDChange(userDN, account);
			}
		}
		catch (java.rmi.RemoteException e) {
			traceException(methodName, e, null);
			throw new ApplicationException(e.getMessage(), e);
		}
		catch (SchemaViolationException e) {
			traceException(methodName, e, null);
			throw new ApplicationException(e.getMessage(), e);
		}
		catch (javax.naming.NamingException e) {
			traceException(methodName, e, null);
			throw new ApplicationException(e.getMessage(), e);
		}
		catch (javax.ejb.CreateException e) {
			traceException(methodName, e, null);
			throw new ApplicationException(e.getMessage(), e);
		}
		catch (java.lang.NullPointerException e) {
			traceException(methodName, e, null);
			throw new ApplicationException(e.getMessage(), e);
		}
		catch (java.lang.ClassCastException e) {
			traceException(methodName, e, null);
			throw new ApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Only REPLACE changes that include an "eruid" value count. The exception is thrown only when
	 * the changed account's DN equals the logged-in user's DN; another account's user ID change
	 * passes. Add and remove changes are never inspected.
	 */
	private void handleSystemUserIDChange(String userDN, Account account)
		throws EnRoleUserIDModRequestedException {

		AttributeChanges changes = account.getChanges();
		AttributeChangeIterator it = changes.iterator();

		while (it.hasNext()) {
			AttributeChangeOperation changeOp = it.next();
			int action = changeOp.getModificationAction();
			if (action == AttributeChangeOperation.REPLACE_ACTION) {
				Collection changeData = changeOp.getChangeData();
				Iterator iter = changeData.iterator();
				while (iter.hasNext()) {
					AttributeValue av = (AttributeValue)iter.next();
					if (av.getName().equals(UID)) {
						
						if (account.getDistinguishedName().equals(new DistinguishedName(userDN))) {
							throw new EnRoleUserIDModRequestedException();
						}
					}
				}
			}
		}
	}

	/**
	 * @param req an<code>HttpServletRequest</code> instance
	 * @param accounts a<code>Collection</code> instance
	 * @param date an<code>Date</code> instance
	 * @exception AuthorizationException
	 * @exception ApplicationException
	 */
	private boolean submitSuspendAccount(HttpServletRequest req,
	        Collection accounts, Date date)
		throws AuthorizationException, ApplicationException {

		String methodName = "submitSuspendAccount";
		boolean isAuthorized = true;
		HttpSession session = req.getSession(false);

		try {
			com.ibm.itim.apps.PlatformContext platform = ITIMPlatformContext
			        .getInstance();
			javax.security.auth.Subject subject = (javax.security.auth.Subject)session
			        .getAttribute("subject");

			// A single account goes through its own AccountMO, and two or more go to the manager
			// as one batch. An empty collection does nothing. Remote errors become
			// ApplicationException.
			if (accounts.size() == 1) {
				Account account = (Account)accounts.iterator().next();
				com.ibm.itim.apps.provisioning.AccountMO accountMO = new com.ibm.itim.apps.provisioning.AccountMO(
				        platform, subject, account.getDistinguishedName());
				accountMO.suspend(date);
			} else if (accounts.size() > 1) {
				com.ibm.itim.apps.provisioning.AccountManager accountManager = new com.ibm.itim.apps.provisioning.AccountManager(
				        platform, subject);
				accountManager.suspend(accounts, date);
			}
		} catch (java.rmi.RemoteException e) {
			traceException(methodName, e, null);
			throw new ApplicationException(e.getMessage(), e);
		}

		return isAuthorized;
	}

	/**
	 * @param req an<code>HttpServletRequest</code> instance
	 * @param res an<code>HttpServletResponse</code> instance
	 * @param accounts a<code>Collection</code> instance
	 * @param date an<code>Date</code> instance
	 * @exception java.io.IOException
	 * @exception javax.servlet.ServletException
	 */
	private void submitRestoreAccount(HttpServletRequest req,
	        HttpServletResponse res, Collection accounts, Date date)
		throws ServletException, IOException {

		final String methodName = "submitRestoreAccount";
		I18NMessage errorMsgs = new I18NMessage(getLocale(req), "tmsMessages");
		String errorMsg = "";
		getUserAuthInfo(req).getUserDN();
		HttpSession session = req.getSession(false);

		String restorePassword = "";
		String restorePasswordVerify = "";

		// Only the first value of each password field is used. A missing field leaves its value as
		// "", which the checks below treat as empty.
		String[] newPswds = req.getParameterValues(NEW_PASSWORD);
		String[] newPswdsVerify = req.getParameterValues(NEW_PASSWORD_VERIFY);
		String[] generatechkboxs = req.getParameterValues(GENERATE_CHK_BOX);
		boolean isGeneratePassword = false;

		if (generatechkboxs != null) {
			isGeneratePassword = true;
		}

		if (newPswds != null) {
			restorePassword = newPswds[0];
		}

		if (newPswdsVerify != null) {
			restorePasswordVerify = newPswdsVerify[0];
		}

		// The typed passwords are validated only when the user did not ask for a generated
		// password.
		if (!isGeneratePassword) {

			boolean isPwdReqOnRes = false;
			try {

				javax.security.auth.Subject subject = (javax.security.auth.Subject)session
				        .getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
				AccountManager am = null;
				Collection accountDNs = new Vector();
				Iterator i = accounts.iterator();
				Account account = null;

				while (i.hasNext()) {
					account = (Account)i.next();
					accountDNs.add(account.getDistinguishedName());
				}

				am = getAccountManager();
				// The answer covers every selected account. If the check fails it is traced and
				// the password is treated as not required.
				isPwdReqOnRes = am.isPwdRequiredOnRestore(signedToken, accountDNs);
			} catch (com.ibm.itim.apps.ApplicationException e) {
				traceException(methodName, e, null);
			}

			// Later checks overwrite errorMsg, so the last matching rule wins. Example: "a" and ""
			// give CON_PASSWORD_REQUIRED. Two empty fields give BLANK_PASSWORD when a password is
			// required, and no error when it is not, in which case the restore goes on with an
			// empty password.
			if ((newPswds != null) && (restorePassword.length() <= 0)) {
				errorMsg = errorMsgs.getMessage("com.ibm.itim.webclient.organization.account.ChangePasswordServlet.NEW_PASSWORD_REQUIRED");
			}

			if ((newPswdsVerify != null) && (restorePasswordVerify.length() <= 0)) {
				errorMsg = errorMsgs.getMessage("com.ibm.itim.webclient.organization.account.ChangePasswordServlet.CON_PASSWORD_REQUIRED");
			}

			if ((newPswdsVerify != null) && (restorePassword.length() <= 0) && (restorePasswordVerify.length() <= 0) && isPwdReqOnRes) {
				errorMsg = errorMsgs.getMessage("com.ibm.itim.webclient.organization.account.ChangePasswordServlet.BLANK_PASSWORD");
			}

			if ((newPswdsVerify != null) && (restorePassword.length() <= 0) && (restorePasswordVerify.length() <= 0) && !isPwdReqOnRes) {
				errorMsg = "";
			}

			if (restorePassword.length() > 0 && restorePasswordVerify.length() > 0 && !(restorePassword.equals(restorePasswordVerify))) {

				errorMsg = errorMsgs.getMessage("com.ibm.itim.webclient.organization.account.ChangePasswordServlet.NEW_CON_PASSWORD_SAME");
			}
		}

		// Any validation error sends the user back to the restore schedule page with the selected
		// accounts, before any restore is attempted.
		if (errorMsg != null && !errorMsg.equals("")) {
			forwardToSuspendRestoreServlet(req, res, errorMsg);
		} else {
			PasswordManager passwordMgr = null;
			AccountManager accountMgr = null;

			try {
				String isPwdNeededToBeShownOnRestore = (String)session
				        .getAttribute("isPwdNeededOnRestore");

				javax.security.auth.Subject subject = (javax.security.auth.Subject)session
				        .getAttribute("subject");
				// The "isPwdNeededOnRestore" session flag decides whether a password is sent at
				// all. When it is "true", a generated password is one value shared by every
				// selected account. One account is restored through AccountMO and two or more
				// through the manager. When the flag is not "true", the manager restores the
				// accounts without a password.
				if ((isPwdNeededToBeShownOnRestore != null)
				        && isPwdNeededToBeShownOnRestore.equals("true")) {
					int numOfAccountsToRestore = accounts.size();
					if (isGeneratePassword) {

						Collection accountDNs = new Vector(numOfAccountsToRestore);
						Iterator i = accounts.iterator();
						Account account = null;
						while (i.hasNext()) {
							account = (Account)i.next();
							accountDNs.add(account.getDistinguishedName());
						}

						passwordMgr = getPasswordManager();
						AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
						restorePassword = passwordMgr.generatePasswordForRestore(signedToken, accountDNs);
					}

					if (numOfAccountsToRestore == 1) {
						Account account = (Account)accounts.iterator().next();
						com.ibm.itim.apps.PlatformContext platform = ITIMPlatformContext
						        .getInstance();
						com.ibm.itim.apps.provisioning.AccountMO accountMO = new com.ibm.itim.apps.provisioning.AccountMO(
						        platform, subject, account.getDistinguishedName());

						accountMO.restore(restorePassword, date);
					} else if (numOfAccountsToRestore > 1) {
						accountMgr = getAccountManager();
						accountMgr.restore(getSignedToken(subject), accounts, restorePassword, date);
					}
				} 
				else {
					accountMgr = getAccountManager();
					accountMgr.restore(getSignedToken(subject), accounts, date);
				}
			} catch (com.ibm.itim.apps.AuthorizationException e) {
				traceException(methodName, e, null);
				errorMsg = errorMsgs.getMessage(e.getMessage());
			} catch (com.ibm.itim.apps.identity.InvalidPasswordException e) {
				traceException(methodName, e, null);
				errorMsg = errorMsgs.getMessage(e.getMessage());
				forwardToSuspendRestoreServlet(req, res, errorMsg);
				return;
			} catch (com.ibm.itim.apps.ApplicationException e) {
				traceException(methodName, e, null);
				errorMsg = errorMsgs.getMessage(e.getMessage());
				forwardToSuspendRestoreServlet(req, res, errorMsg);
				return;
			} catch (java.rmi.RemoteException e) {
				traceException(methodName, e, null);
				errorMsg = errorMsgs.getMessage(e.getMessage());
			} finally {
				if (passwordMgr != null) {
					try {
						passwordMgr.remove();
					} catch (Exception ignore) {}
				}
				if (accountMgr != null) {
					try {
						accountMgr.remove();
					} catch (Exception ignore) {}
				}
			}

			forwardToAccountList(req, res, errorMsg);
		}
	}

	/**
	 * @return boolean
	 * @param req an<code>HttpServletRequest</code> instance
	 * @param accounts an<code>Collection</code> instance
	 * @param date an<code>Date</code> instance
	 * @exception AuthorizationException
	 * @exception ApplicationException
	 */
	private boolean submitRemoveAccount(HttpServletRequest req,
	        Collection accounts, Date date)
		throws AuthorizationException, ApplicationException {

		String methodName = "submitRemoveAccount";
		boolean isAuthorized = true;
		HttpSession session = req.getSession(false);

		try {
			com.ibm.itim.apps.PlatformContext platform = ITIMPlatformContext
			        .getInstance();

			javax.security.auth.Subject subject = (javax.security.auth.Subject)session
			        .getAttribute("subject");

			// Same split as suspension: one account is removed through its AccountMO, several are
			// removed through the manager in one call, and none does nothing.
			if (accounts.size() == 1) {
				Account account = (Account)accounts.iterator().next();
				com.ibm.itim.apps.provisioning.AccountMO accountMO = new com.ibm.itim.apps.provisioning.AccountMO(
				        platform, subject, account.getDistinguishedName());
				accountMO.remove(date);
			} else if (accounts.size() > 1) {
				com.ibm.itim.apps.provisioning.AccountManager accountManager = new com.ibm.itim.apps.provisioning.AccountManager(
				        platform, subject);

				accountManager.remove(accounts, date);
			}
		} catch (java.rmi.RemoteException e) {
			traceException(methodName, e, null);
			throw new ApplicationException(e.getMessage(), e);
		}

		return isAuthorized;
	}

	/* This method retrieves the hosted service dn for the given service dn. Null is returned if the given service is not Hosted.*/
	private DistinguishedName getHostedServiceDN(
	        HttpSession session, String serviceDN) {

		final String methodName = "getHostedServiceDN";
		ServiceManager serviceManager = getServiceManager();

		DistinguishedName hostedServiceDN = null;

		// Returns null when the service is not hosted, and also when the lookup fails with a
		// remote or application error. The service manager bean is removed afterwards either way.
		try {
			javax.security.auth.Subject subject = (javax.security.auth.Subject)session
			        .getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor
			        .getAuthenticationObject(subject);

			hostedServiceDN = serviceManager.getHostedServiceDN(signedToken,
			        stringToDN(serviceDN));
		} catch (java.rmi.RemoteException e) {
			traceException(methodName, e, null);
		} catch (com.ibm.itim.apps.ApplicationException e) {
			traceException(methodName, e, null);
		} finally {
			try {
				serviceManager.remove();
			} catch (Throwable e) {
				;				
			}
		}

		return hostedServiceDN;
	}

  private void forwardToSuspendRestoreServlet( HttpServletRequest req, HttpServletResponse res, String errorMessage )
  throws ServletException, IOException {
    // Marks the request as a return visit. It also copies the selected "accountCB" values,
    // matching the name in any case, into request attributes so the schedule page can show the
    // same accounts as selected.
    req.setAttribute( FORWARDED_BACK, "yes" );
    if ( isValid( errorMessage )) req.setAttribute( "errMessage", errorMessage );
    Enumeration parameterNames = req.getParameterNames();
    while ( parameterNames.hasMoreElements() ) {
      String key = ( String ) parameterNames.nextElement();
      String values[] = req.getParameterValues( key );
      if ( key.equalsIgnoreCase("accountCB") ) {
        req.setAttribute( key, values );
      }
    }
    // A forward, not an include, so nothing may have been committed to the response yet. The
    // command parameter makes the target render the restore schedule again.
    getServletContext().getRequestDispatcher("/account_suspend_schedule?command=ACCOUNT_RESTORE_ACTION")
                       .forward(req, res);
  }
  
	private void forwardToAccountList(HttpServletRequest req,
	        HttpServletResponse res, String errorMessage)
		throws ServletException, IOException {

		// Only a non-empty message is set. The list page is included, so control comes back here
		// afterwards.
		if (isValid(errorMessage))
			req.setAttribute("errMessage", errorMessage);
		
		getServletContext()
		        .getRequestDispatcher("/account_list")
		        .include(req, res);
	}

	private void forwardToAccountListFromDeProvision(HttpServletRequest req,
			HttpServletResponse res, String errorMessage)
	throws ServletException, IOException {

		// The message is escaped with TextUtility before being set, and pageNo=0 makes the list
		// start again at its first page after accounts were removed.
		if (isValid(errorMessage))
			req.setAttribute("errMessage", com.ibm.itim.common.formModel.TextUtility.escapeSpecialCharacters(errorMessage));

		getServletContext()
		.getRequestDispatcher("/account_list?pageNo=0")
		.include(req, res);
	}


	private void forwardToScheduleAccountServlet(HttpServletRequest req,
	        HttpServletResponse res, String errorMessage)
		throws ServletException, IOException {

		// Marks the request as a return visit so the schedule page keeps the values already
		// entered, and shows the password or policy message there.
		req.setAttribute(FORWARDED_BACK, "yes");
		if (isValid(errorMessage))
			req.setAttribute("errMessage", errorMessage);

		String targetURL = "account_schedule0";

		getServletContext()
		        .getRequestDispatcher("/" + targetURL)
		        .include(req, res);
	}

	private void forwardToAccountProvision(HttpServletRequest req,
	        HttpServletResponse res, String preReqName)
		throws ServletException, IOException {

		// The prerequisite names are passed to the account provision page as its preReqName query
		// parameter.
		getServletContext()
		        .getRequestDispatcher("/account_provision?preReqName=" + preReqName)
		        .include(req, res);
	}

	
	private boolean isPassword(String name) {
		return name.trim().equals(ER_PASSWORD);
	}

	private boolean fromMyOrganization(HttpServletRequest req) {
		// True only for the exact context value "myOrganization".
		String uiContext = UIContext.getUIContext(req);
		if (isValid(uiContext) && uiContext.equals("myOrganization")) {
			return true;
		} 
		else {
			return false;
		}
	}

	private boolean isValid(String checkString) {
		// Whitespace counts as valid. Example: " " returns true and "" returns false.
		if (checkString != null && !checkString.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A value is valid if it is either not a string,
	 * or if it is a string it is not empty.
	 * 
	 * @param value an<code>Object</code> instance
	 * @return a<code>boolean</code> true if valid
	 */
	private boolean isValidString(Object value) {
		// isValidString(null) returns true, because null is not an instance of String, so callers
		// must check for null themselves, as getProvisionAccountAttributes does.
		if (!(value instanceof String)) return true;
		if ((value instanceof String) && (null != value) && !((String)value).trim().equals("")) return true;
		return false;
	}

	/**
	 * Returns the <code>AccountManager</code> EJB instance from
	 * <code>AccountManagerHome</code>.
	 * @return a<code>AccountManager</code> instance
	 */
	private AccountManager getAccountManager() {

		final String methodName = "getAccountManager";
		AccountManager accountManager = null;

		// Returns null when the lookup or create step fails, after tracing. Callers that use the
		// result without checking it can then fail with a NullPointerException.
		try {
			AccountManagerHome accountManagerHome = 
				(AccountManagerHome)EJBFactory.getHome("enroleejb.AccountManagerHome",
				        class$com$ibm$itim$apps$ejb$account$AccountManagerHome == null ? (class$com$ibm$itim$apps$ejb$account$AccountManagerHome = class$(
				            "com.ibm.itim.apps.ejb.account.AccountManagerHome")) : class$com$ibm$itim$apps$ejb$account$AccountManagerHome);
			accountManager = accountManagerHome.create();
		} catch (javax.naming.NamingException e) {
			traceException(methodName, e, null);
		} catch (javax.ejb.CreateException e) {
			traceException(methodName, e, null);
		} catch (java.rmi.RemoteException e) {
			traceException(methodName, e, null);
		}

		return accountManager;
	}

	/**
	 * Returns the <code>ServiceManager</code> EJB instance from
	 * <code>ServiceManagerHome</code>.
	 * @return a<code>ServiceManager</code> instance
	 */
	private ServiceManager getServiceManager() {
		
		ServiceManager serviceManager = null;
		final String methodName = "getServiceManager";
		
		// Lookup or create failures are traced and return null, so getHostedServiceDN then fails
		// on its first call to the bean.
		try {
			ServiceManagerHome serviceManagerHome = (ServiceManagerHome)EJBFactory
			        .getHome("enroleejb.ServiceManagerHome",
			                class$com$ibm$itim$apps$ejb$service$ServiceManagerHome == null ? (class$com$ibm$itim$apps$ejb$service$ServiceManagerHome = class$(
			                    "com.ibm.itim.apps.ejb.service.ServiceManagerHome"))
			                        : class$com$ibm$itim$apps$ejb$service$ServiceManagerHome);

			serviceManager = serviceManagerHome.create();
		} catch (javax.naming.NamingException e) {
			
			traceException(methodName, e, null);			
		} catch (javax.ejb.CreateException e) {
			
			traceException(methodName, e, null);			
		} catch (java.rmi.RemoteException e) {
			
			traceException(methodName, e, null);
		}

		return serviceManager;
	}

	/**
	 * Takes a string and converts it into a Distinguished name
	 */
	DistinguishedName stringToDN(String dnStr) {
		// Package-visible helper used for the service DN arguments passed to the manager beans.
		return new DistinguishedName(dnStr);
	}
	
    private com.ibm.itim.apps.ejb.organization.account.PasswordManager getPasswordManager()
    throws com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException
    {
        final String methodName = "getPasswordManager";
        com.ibm.itim.apps.ejb.organization.account.PasswordManager pManager = null;

        // Naming and create failures are rethrown as ApplicationException. A RemoteException from
        // create passes to the caller unchanged.
        try
        {
        	com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome pmHome =
            (com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome)
                EJBFactory.getHome("enroleejb.PasswordManagerHome", 
                        class$com$ibm$itim$apps$ejb$organization$account$PasswordManagerHome == null ? (class$com$ibm$itim$apps$ejb$organization$account$PasswordManagerHome = class$("com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome")) : class$com$ibm$itim$apps$ejb$organization$account$PasswordManagerHome);
            pManager = pmHome.create();
            return pManager;
        }
        catch (javax.naming.NamingException e)
        {
            traceException(methodName, e, null);
            throw new com.ibm.itim.apps.ApplicationException(e.getMessage(), e );
        }
        catch (javax.ejb.CreateException e)
        {
            traceException(methodName, e, null);
            throw new com.ibm.itim.apps.ApplicationException(e.getMessage(), e );
        }
    }
    
	private AuthenticationObject getSignedToken(
			javax.security.auth.Subject subject4Auth)
			throws com.ibm.itim.apps.ApplicationException {
		// Every manager bean call in this servlet passes this token, taken from the "subject"
		// stored in the session.
		return com.ibm.itim.apps.AuthenticationObjectExtractor
				.getAuthenticationObject(subject4Auth);
	}
	    
	/**
	 * Loads a class by name and turns a ClassNotFoundException into a NoClassDefFoundError, so a
	 * missing bean interface fails as a linkage error.
	 */
	static Class class$(String x0) {
        try {
            return Class.forName(x0);
        } catch (ClassNotFoundException x1) {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }
	
	/**
	 * Cached Class objects for the bean home lookups. Each is null until its first use sets it
	 * through class$.
	 */
	static Class class$com$ibm$itim$apps$ejb$formViewer$FormHome;

	static Class class$com$ibm$itim$apps$ejb$account$AccountManagerHome;

	static Class class$com$ibm$itim$apps$ejb$service$ServiceManagerHome;

    static Class class$com$ibm$itim$apps$ejb$organization$account$PasswordManagerHome;
    
}
