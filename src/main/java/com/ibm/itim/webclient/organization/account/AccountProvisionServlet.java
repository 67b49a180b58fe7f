/*
 * Builds the page where a user picks a service on which to provision a new account for the
 * selected person, then renders it. service() stores any "command" parameter in the session, calls
 * createAccountProvisionScreen for the page XML, and passes that XML to toHtml with a localized
 * path and final-path label. createAccountProvisionScreen fetches the services through
 * getAvailableServices, which uses an AccountManager bean from getAccountManager and the session's
 * "subject". It writes one radio-button row per service and stores the service collection in the
 * session as "availableServices".
 */
package com.ibm.itim.webclient.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.account.AccountManager;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class displays a detailed screen for the account provisioning.
 *
 */
public class AccountProvisionServlet extends ListRenderingServlet {

	private static final String ACCOUNT_PROVISION_MODIFY_KEY = "accountProvisionModify";
	private static final String SERVICE_NAME_KEY="serviceName";
	private static final String SERVICE_CATEGORY_KEY = "serviceCategory";

	private static final String PROVISIONING_VIEW_URL = "provisioningview";
	private static final String ACCOUNTPROVISIONMODIFY = "accountProvisionModify";
	private static final String ACCOUNTPROVISIONMODIFY_ALT="accountProvisionModifyAlt";
	private static final String ACCOUNTPROVISIONMODIFY_URL="accountProvisionModifyUrl";

	/**
     * Name of the account form manager passed by the continue action.
     */
    public static final String ACCOUNT_FORM_MANAGER = "account_form_manager";

	/**
	 * Form action to schedule the next action of the account provisioning
	 */
	private static final String ACCOUNT_SCHEDULE_ACTION = "ACCOUNT_SCHEDULE_ACTION";

	/**
     * Form action to show the rendering for the form based on the account
     * selected.
     */
    public static final String ACCOUNT_PROVISION_FORM_ACTION = "ACCOUNT_PROVISION_FORM_ACTION";

    private static final String PATH_FINAL_MODIFY 	= "accountListPathFinalModify";

    /**
     * Name of the radio button group used to select a service.
     */
    public static final String ACCOUNT_RB = "accountRB";

    private static final String NO_SERVICES_ALLOWED = "noServicesAllowed";
	private static final String ACCOUNT_PROVISION_CUE = "accountProvisionCue";
	private static final String NO_SERVICE_SELECTED = "noServiceSelected";
	private static final String JS_PREFIX = "javascript:submitAccountProvisionAction(document.forms['body'],";
	private static final String PREREQS = "com.ibm.itim.webclient.organization.account.AccountProvisionServlet.PREREQS";

	/**
	 * Label key for the final path of the account provision page
	 */
	public static final String PROVISION_NEW_ACCOUNT = "provisioNewService";
	private static final String NO_SRV_MSG_FIELD = "noServiceMsg";
	private static final String NO_SRV_MSG_KEY = "noServicesAvailable";



	/* (non-Javadoc)
	 * @see javax.servlet.Servlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		UserAuthInfo userAuthInfo = getUserAuthInfo(request);

		final HttpSession session = request.getSession(false);

		String userDN = getUserDN(request);

		String personDN = NavigationHelper.getSelectedPerson(request);

		// initialize some data.
		String action = request.getParameter("command");
		// The action is saved only when the parameter is present, so a "selectedAction" from an
		// earlier request stays in the session when "command" is absent.
		if (action != null) {
			session.setAttribute("selectedAction", action);
		}

		// The page XML is built before the path parameters are worked out; toHtml receives both.
		String content = createAccountProvisionScreen(request, userDN, personDN, userAuthInfo);

		//Translation work
		Locale locale = getLocale(request);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		String pathText = UIContext.getPathBase(request);
		String uiContext = UIContext.getUIContext(request);
		// Outside the "myEnrole" context the path text is extended with the selected person's
		// display name.
		if (!uiContext.equals("myEnrole") ) {
			String personName = NameUtility.getName(request, NavigationHelper.getSelectedPerson(request), "Person");
			pathText = Path.getPath (labels, pathText, personName);
		}

		String finalPath = labels.getMessage(locale, PROVISION_NEW_ACCOUNT);

		Map params = new HashMap();
		// The path built here is unescaped, while the copy inside the XML is escaped.
		params.put("path", TextUtility.unEscapeSpecialCharacters(pathText));
		params.put("finalPath", finalPath);

		toHtml(content, params, request, response);
	}


	private String createAccountProvisionScreen(HttpServletRequest request,
			String userDN, String personDN, UserAuthInfo userAuthInfo) throws ServletException {

		final String methodName = "createAccountProvisionScreen";
	    final HttpSession thisSession = request.getSession(false);
		// setup the locale and resource accessor
		Locale locale = getLocale(request);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");

	    boolean fromMyOrganization = false;
	    String uiContext = UIContext.getUIContext(request);
	    String helpTopic = "";
        // The "myOrganization" context gets the organization help topic; every other context,
        // including a null one, gets the self-service topic.
        if(isValid(uiContext) && uiContext.equals("myOrganization")){
            fromMyOrganization = true;
            helpTopic = "ORG_PEOPLE_MODIFY_OPTIONS_ACCOUNT_SERVICES_NEW_selectService";
        }
        else{
			helpTopic = "MYENROLE_ACCOUNT_NEW_selectService";
        }


        //-- get message if any was passed from previous screen to this screen
		StringBuffer errorMessage = new StringBuffer();
		// An "errMessage" parameter from the previous screen seeds the error buffer, which the
		// prerequisite text may extend later.
		String errMsg = request.getParameter("errMessage");
		if (isValid(errMsg)) {
			errorMessage.append(errMsg);
		}

        //-- get cue message for the screen.
        String cueMessage = messages.getMessage(ACCOUNT_PROVISION_CUE);

		Collection availableServicesForPerson = null;

            // Get the set of services that are available for the current user to
            // manage.
         availableServicesForPerson = getAvailableServices(request, personDN);
            // getAvailableServices returns an empty Vector when its lookup fails, so a failed
            // lookup and a person with no authorized services both end here. The cue then comes
            // from the Labels bundle, not Messages, with the NO_SERVICES_ALLOWED key.
            if (availableServicesForPerson == null || availableServicesForPerson.size() == 0) {
                availableServicesForPerson = new Vector();
                cueMessage = labels.getMessage(NO_SERVICES_ALLOWED);
            }


		StringBuffer xml
			= new StringBuffer("");

		Tag page = new Tag("page");
		xml.append(page.open());
		Tag head = new Tag("head");
		xml.append(head.open());


		String pathText = UIContext.getPathBase(request);
		pathText = UIContext.getPathBase(request);
		if (!uiContext.equals("myEnrole")) {
		    String personName = NameUtility.getName(request, NavigationHelper.getSelectedPerson(request), "Person");
			pathText = Path.getPath(labels, pathText, personName);
		}

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());
		// Special characters in the path are escaped before it goes into the XML.
		Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
		xml.append(path.toString());
		String accountFormManagerLabel= labels.getMessage(ACCOUNT_PROVISION_MODIFY_KEY);
		Tag pathFinal = new Tag("finalPath", accountFormManagerLabel);
		xml.append(pathFinal.toString());
		xml.append(pathInfo.close());

		xml.append(head.close());


		Tag body = new Tag("body");
		xml.append(body.open());

        // Create the CUE.
		Tag cue = new Tag( "cue",  cueMessage);
		xml.append(cue.toString());


        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),
        		request, helpTopic));
		// Start the List
		Tag list = new Tag("list");
                    // The list declares two data columns and one action column; the header below
                    // emits two colHeader tags.
                    list.addAttribute( "dataCols", "2" );
                    list.addAttribute( "actionCols", "1" );
		xml.append(list.open());

		Tag listHeader = new Tag("listHeader");
                    listHeader.addAttribute( "noAbort", "true" );
		xml.append(listHeader.open());
		Tag subtitle = new Tag("subtitle");

		// begin branch continue to provisioning form

                    String continueURL = JS_PREFIX + "'" + ACCOUNT_FORM_MANAGER+ "',"
                        + "'ACCOUNT_PROVISION_ACTION','');";

		// The Continue button runs the client-side submitAccountProvisionAction with
		// ACCOUNT_FORM_MANAGER and 'ACCOUNT_PROVISION_ACTION'. That script presumably reads the
		// ACCOUNT_RB radio selection.
		Tag buttonContinue = new Tag("button");
			xml.append(buttonContinue.open());
			Tag url3 = new Tag("url", continueURL);
			xml.append(url3.toString());
			Tag alt3 = new Tag("alt", labels.getMessage("continueAlt"));
			xml.append(alt3.toString());
			Tag image3 = new Tag("image", "buttoncontinue");
			xml.append(image3.toString());
		xml.append(buttonContinue.close());
		// end branch continue to provisioning form
		// begin Cancel

		 String cancelURL = "javascript:submitScheduleForm(document.forms['body'],'account_list');";
		 // Cancel submits the body form with the 'account_list' target.
		 Tag buttonCancel = new Tag("button");
	     xml.append(buttonCancel.open());
	     Tag url4 = new Tag("url", cancelURL);
	     xml.append(url4.toString());
	     Tag alt4 = new Tag("alt", labels.getMessage("cancelAlt"));
	     xml.append(alt4.toString());
	     Tag image4 = new Tag("image", "buttoncancel");
	     xml.append(image4.toString());
	     xml.append(buttonCancel.close());
	     // end Cancel



		Tag colHeader1 = new Tag("colHeader");
		// The first column header has no text.
		xml.append(colHeader1.toString());
		String nameLabel = labels.getMessage(SERVICE_NAME_KEY);
		Tag colHeader2 = new Tag("colHeader", nameLabel);
		xml.append(colHeader2.toString());

		xml.append(listHeader.close());


		// Start the list body.
		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());

		 // the hidden field name and value associated with the radio button
        // selection value - this is used when no services are available
        Tag radioMsg = new Tag("input");
        radioMsg.addAttribute("type", "hidden");
        radioMsg.addAttribute("name", "radioMessage");
        radioMsg.addAttribute("value", NO_SRV_MSG_KEY);

        // A second hidden field carries the localized "no services available" text under
        // NO_SRV_MSG_FIELD.
        Tag noSrvMsg = new Tag("input");
        noSrvMsg.addAttribute("type", "hidden");
        noSrvMsg.addAttribute("name", NO_SRV_MSG_FIELD);
        noSrvMsg.addAttribute("value", messages.getMessage(NO_SRV_MSG_KEY));
        xml.append(noSrvMsg.close());
        if (availableServicesForPerson != null
            && availableServicesForPerson.size() != 0) {
            radioMsg.addAttribute("value", labels.getMessage(NO_SERVICE_SELECTED));
            thisSession.setAttribute("availableServices",availableServicesForPerson);
        }

		xml.append(radioMsg.close());

// add the qualification message to the error message.
		String preReqName = request.getParameter("preReqName");
		// Only a prerequisite name longer than one character adds the PREREQS message from
		// "tmsMessages", followed by a newline and the name.
		if (isValid(preReqName) && preReqName.length() > 1) {
			errorMessage.append(I18NMessage.getMessage(getLocale(request), "tmsMessages", PREREQS, null));
			errorMessage.append("\n" + preReqName);
		}
		traceText(methodName, "ERROR MESSAGE PROVISIONING SERVLET: " + errorMessage.toString());

		// if errors occurred on the previous page add them into the page
		if (isValid(errorMessage.toString()) && errorMessage.length() > 1) {
            // The hidden "message" field is written only when the error text is longer than one
            // character. A one-character errMessage such as "x" is dropped.
            Input hiddenField = new Input( "hidden", "message",
                    errorMessage.toString() );
            xml.append(hiddenField.toString());
		}

		// Every element must be a domain Service; any other type would throw ClassCastException in
		// the cast below.
		Iterator itr = availableServicesForPerson.iterator();
		String serviceName = "";
		String serviceDN = "";


		while (itr.hasNext()) {

			com.ibm.itim.dataservices.model.domain.Service service
				= (com.ibm.itim.dataservices.model.domain.Service) itr.next();

			// The radio value is the service's DN string, which submits the selection; the
			// displayed name is escaped separately.
			serviceDN = service.getDistinguishedName().toString();
			serviceName = service.getName();

			Tag row = new Tag("row");
			xml.append(row.open());



	            Tag input = new Tag( "input" );
	                    input.addAttribute( "type", "radio" );
	                    // All rows share the ACCOUNT_RB group name, so only one service can be
	                    // selected.
	                    input.addAttribute( "name", ACCOUNT_RB );
	                    input.addAttribute("value", serviceDN);

	            Tag action = new Tag( "action", input );
			xml.append(action.toString());

			Tag cell3 = new Tag("data", TextUtility.escapeSpecialCharacters(serviceName));
			xml.append(cell3.toString());







			xml.append(row.close());
		}

		xml.append(listBody.close());
		xml.append(list.close());


		xml.append(body.close());
		xml.append(page.close());

		return xml.toString();
	}

	/**
	 * Retrieve and return a collection of Services that are available to be
	 * managed by the user making this request.
	 *
	 * @param req
	 *            the request containing the current session
	 * @param personDNString
	 *            the DistinguishedName of the Person who will get accounts from
	 *            the selected services
	 * @return a collection of Services that are available to be managed
	 */
	private Collection getAvailableServices(HttpServletRequest req, String personDNString)
	{
	    // Every exception is logged and swallowed. The caller then receives the initial empty
	    // Vector and cannot tell a failure from an empty result.
	    String methodName = "getAvailableServices";
	    // Declare the result.
	    Collection services = new Vector(0);
	    try
	    {
            // getAccountManager returns null on lookup failure. The call below then throws, and
            // the final catch (Exception) logs it.
            AccountManager accountManager = getAccountManager();
            DistinguishedName personDN =  new DistinguishedName(personDNString);
			final HttpSession session = req.getSession(false);
			// The JAAS Subject in the session's "subject" attribute becomes the
			// AuthenticationObject passed to the bean, so the person's services are authorized for
			// the logged-in user.
			Subject subject = (Subject)session.getAttribute("subject");
 	            // Get the set of services that are available for the current user to
	            // manage.

	            services = accountManager.getAuthorizedServices(
	                getSignedToken(subject),
	                personDN,
	                LocaleUtil.getLocale(req));

	    }
	    catch (RemoteException e)
	    {
	        // Log the exception.
	        traceException(methodName, e , null);
	    }
	    catch (ApplicationException e)
	    {
	        // Log the exception.
	        traceException(methodName, e, null);
	    }  catch (Exception e) {
        	// Log the exception.
            traceException(methodName, e, null);
        }
	    return services;
	}

	private AccountManager getAccountManager()
	{
		// Returns null instead of throwing when the JNDI lookup, bean creation or remote call
		// fails, so callers must expect null.
		final String methodName = "getAccountManager";
		AccountManager accountManager = null;

		try {
			// The home interface's Class is loaded on first use and cached in the static
			// accountManagerHomeClass, so later calls skip Class.forName.
			AccountManagerHome accountManagerHome = (AccountManagerHome) EJBFactory
					.getHome("enroleejb.AccountManagerHome", accountManagerHomeClass == null ? (accountManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.account.AccountManagerHome"))
											: accountManagerHomeClass);
			accountManager = accountManagerHome.create();
		} catch (NamingException e) {
			traceException(methodName, e, null);
		} catch (CreateException e) {
			traceException(methodName, e, null);
		} catch (RemoteException e) {
			traceException(methodName, e, null);
		}

		return accountManager;
	}

	/**
	 * Only null and "" count as invalid; whitespace-only strings pass.
	 */
	private boolean isValid(String checkString) {

		if ((checkString == null) || checkString.equals("")) {
			return false;
		}
		return true;
	}
	private AuthenticationObject getSignedToken(Subject subject) throws ApplicationException  {

	        // Throws ApplicationException when no authentication object can be extracted.
	        // getAvailableServices catches that exception.
	        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
	}


	/**
	 * Cached class object of the AccountManagerHome interface.
	 */
	static Class accountManagerHomeClass;



	/**
	 * A ClassNotFoundException becomes NoClassDefFoundError, an Error, so getAccountManager's
	 * catch blocks do not catch it.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
