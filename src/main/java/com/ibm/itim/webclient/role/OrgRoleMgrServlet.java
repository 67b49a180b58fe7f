/*
 * Handles the organizational-role management requests of the web client: service checks for a live
 * session, takes the operation from the "operation" parameter or else from "command", and hands it
 * to routeIt. routeIt dispatches to a delete confirmation, the delete itself, creation of static
 * roles, or a forward to the dynamic-role, user-search and role-modify pages. Pages this servlet
 * renders itself are built as XML strings from Tag objects and passed to toHtml; other pages are
 * reached through includePage or forwardPage on the servlet context. Role selections come from
 * MultiSelectUtility under the "checkedRole" key, and role names are looked up in the session map
 * "org_role_dn_hashmap". Permission checks go through an OrgRoleManager bean created for each use.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.role.OrgRoleManager;
import com.ibm.itim.apps.ejb.role.OrgRoleManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.identity.RoleMO;
import com.ibm.itim.apps.identity.RoleManager;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The only instance state is the logger; everything per request lives in the request or session,
 * and the helpers setUTF8ContentType, getLocale, getUserAuthInfo, setAbortURL, toHtml,
 * escapeUnicodeInJS, unescapePercent20 and getOrganizationDN are inherited rather than defined
 * here.
 */
public class OrgRoleMgrServlet extends BaseServlet
{

 /**
  * Error code of the ApplicationException that deleteOrgRole treats as a role it may not delete:
  * such a DN is collected for the no-delete page instead of ending the batch.
  */
 private static final String MEMBERS_EXIST_OR_USED_BY_PROVISIONING_POLICY = "com.ibm.itim.apps.ejb.role.MEMBERS_EXIST_OR_USED_BY_PROVISIONING_POLICY";
 /**
  * Set in init; used by includePage, forwardPage and the debug line for unknown operations, while
  * logError fetches the SystemLog instance itself.
  */
 private SystemLog systemLog;

 protected static final String ROLE_DN_NAME_HASHMAP = "org_dn_name_hashmap";

  // cue and form related messages
 static final String	 ORG_ROLE_DELETE_CUE_KEY = "orgRoleDeleteCue";
 /**
  * Message keys of the no-delete page: its cue, then the alert text built in noDeletePage from the
  * popup message, a separator line and the three reason lines.
  */
 static final String	 ORG_ROLE_NO_DELETE_MSG_CUE = "orgRoleUnableToDeleteMsg";
 static final String  ORG_ROLE_NO_DELTE_POPUP_MSG = "orgRoleNoDeleteMsg";
 static final String  ORG_ROLE_USER_LIST_NOT_EMPTY = "orgRoleNoDeleteUserList";
 static final String  ORG_ROLE_MEMBER_OF_POLICY = "orgRoleNoDeletePolicyMember";
 static final String  ORG_ROLE_NO_DELETE_AND_OR = "orgRoleNoDeleteAndOr";

 private static final String ROLE_NO_DELETE_CUE_KEY = "organizationNoDeleteCue";

 /**
  * Alt text key for the submit button in the header of the delete confirmation list.
  */
 private static final String ORG_ROLE_ALT_BUTTON_CUE =
     "orgRoleButtonSubmitAltCue";
 static final String ORG_BACK_ALT_CUE =
     "orgRoleBackButtonCue";
 static final String ORG_BACK_BUTTON_IMAGE =
     "buttonback";

  private static final String EFFECTIVE_DATE_LABEL_KEY="effectiveDate";

 private static final String EFFECTIVE = "effective";
 private static final String BUTTON_SUBMIT_IMAGE = "buttonsubmit";
 private static final String RESET_BUTTON = "no_reset";
 /**
  * Request parameter holding the operation routeIt dispatches on; getRoleDetailForm also reads it
  * to tell a form shown again after "to_add" from the first one.
  */
 static final String OPERATION = "operation";

 /**
  * Parameter names of the role name input and description textarea on the add form; addNewOrgRole
  * reads the submitted values under the same names, so the two sides must stay in step.
  */
 private static final String ROLE_NAME_FIELD = "role_name";
 private static final String DESCRITPTION_FIELD="role_description";

 // org. role add related messages
 private static final String ADD_ROLE_DETAIL_CUE_KEY = "roleDetailAddCue";

 private static final String ADD_USER_LIST_CUE_KEY = "roleUserListCue";

 /**
  * Message key for a submission without a role name; getRoleDetailForm always puts it in the
  * hidden checkboxMessage field and, on a form shown again after "to_add", also in the hidden
  * message field.
  */
 public static final String NO_ROLE_NAME_ENTER =
     "orgRoleNoNameEnter";

 // org. role modify related images
 private static final String ROLE_IMAGE="tabRoleDetail";
 private static final String USER_LIST_IMAGE="tabUserList";

 private static final String MODIFY_ORG_NAME="modify_org_name";


 /**
  * Start of the JavaScript call used as a button URL; callers append the target, operation and
  * path arguments and then close the quote and parenthesis, e.g.
  * submitUnit(document.forms['body'],'org_role_mgr','delete','<path>','<finalPath>').
  */
 private static final String JS_SUBMIT_UNIT =
     "javascript:submitUnit(document.forms['body'],'";

 /**
  * Name of the request attribute that carries an error message key to the role list page.
  */
 public static final String OPERATION_NOT_ALLOWED =
   "operation_not_allowed";

 public static final String ADD_NOT_ALLOWED_MSG =
     "orgRoleAddOperationNotAllowed";

 /**
  * Possible results of getSelectedRolesType, compared with equals in routeIt's "to_delete" branch.
  */
 private static final String ROLE_TYPE_ALL_STATIC = "allStaticRoles";
 private static final String ROLE_TYPE_ALL_DYNAMIC = "allDynamicRoles";
 private static final String ROLE_TYPE_BOTH = "bothStaticAndDynamic";

 /**
  * Message key set under OPERATION_NOT_ALLOWED when a delete selection mixes static and dynamic
  * roles.
  */
 private static final String CAN_NOT_DELETE_BOTH_ROLES_AT_THE_SAME_TIME
                             = "com.ibm.itim.webclient.role.OrgRoleMgrServlet.CAN_NOT_DELETE_BOTH_ROLES_AT_THE_SAME_TIME";


 /**
  * Cached home interface class, filled on first use by getOrgRoleMgr and getAttrRightsForModify
  * through classForName.
  */
 static Class orgRoleManagerHomeClass;

	/**
	 * Calls super.init first so BaseServlet is set up before the logger is fetched.
	 */
	public void init(ServletConfig config) throws ServletException
	{
	super.init(config);
	systemLog = SystemLog.getInstance();
	}

	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{

	// The content type is set before any branch, so the logon forward and every rendered page go
	// out as UTF-8.
	setUTF8ContentType(res);

	// getSession(false) returns null instead of creating an empty session, which is how an expired
	// login is detected here.
	HttpSession session = req.getSession(false);

	if(session == null){
		// check for session
		I18NMessage i18NMessage = new I18NMessage(getLocale(req),
				"tmsMessages");
		// The localized timeout text is passed to the logon page in the "message" request
		// attribute.
		String message = i18NMessage
				.getMessage("main.jsp.sessionTimeout");
		req.setAttribute("message", message);
		forwardPage(req, res, "logon");
		return;
	}

	// get an operation to be performed
	String operation = req.getParameter(OPERATION);

	// An empty or missing "operation" falls back to "command"; with neither present, the first
	// equalsIgnoreCase in routeIt runs on null and the request ends in a ServletException.
	if(operation == null || operation.length()==0){
		operation = req.getParameter("command");
	}

	String target_dn = req.getParameter("target_dn");

	ScreenSequence seq = new ScreenSequence(req, "org_role_mgr");
	Map params = new HashMap();
	// Cancelling from any page of this flow goes back to the role list, and params names this
	// servlet as the target before dispatch.
	setAbortURL(req, "org_role_list");
	params.put("target", "org_role_mgr");
	routeIt(operation, req, res, params, target_dn);

}// end service()


// select destination page
 private void routeIt(String operation,
		HttpServletRequest req, HttpServletResponse res, Map params,
		String target_dn) throws NavigationException, ServletException
{

	// Declared outside the try so the finally block can remove the bean the AddUser branch
	// creates; on every other branch it stays null.
	OrgRoleManager orgRoleManager = null;

	try
	{

	// The session cannot be null here because service returns early without one; the signed token
	// taken from its subject is what the bean permission checks need.
	HttpSession session = req.getSession(false);
	Subject subject = (Subject) session.getAttribute("subject");
	AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);


	// Operation names are matched ignoring case, except "to_remove", which is compared with
	// equals.
	if (operation.equalsIgnoreCase("to_delete"))
	{
	  // gather role info for delete
		String selectedRoleTypes = getSelectedRolesType(req);
   	  // Only an all-static selection gets this servlet's own confirmation page; an all-dynamic one
   	  // goes to the schedule page, and a mixed one is refused by showing the list with an error
   	  // key.
   	  if (selectedRoleTypes.equals(ROLE_TYPE_ALL_STATIC))
        {
		  String deleteConfirmPageXML = deleteRoleConfirmPage(req, res);
		  toHtml(deleteConfirmPageXML, req, res);
        }
		// org. roles selected are all dynamic
		else if (selectedRoleTypes.equals(ROLE_TYPE_ALL_DYNAMIC))
	    {
		  // forward the request to the dynamic role schedule page
		  forwardPage(req, res, "dynamic_role_schedule");
	    }
	    else // org. roles selected are both static and dynamic
	    {
		  req.setAttribute(OPERATION_NOT_ALLOWED, CAN_NOT_DELETE_BOTH_ROLES_AT_THE_SAME_TIME);
		  includePage(req, res, "org_role_list");
		}
	}
 	else if (operation.equalsIgnoreCase("delete"))
 	{
	   // delete selected roles
	   // get the selected org. dn
      NavigationHelper.getSelectedOrganization(req);

	  // Starts null so that an authorization failure, which only sets the not-allowed attribute,
	  // still leads to the list page below.
	  Collection undeleteCollection = null;
	  try{
	  undeleteCollection = deleteOrgRole(req,res);
	  }catch(AuthorizationException ae){
		req.setAttribute(OPERATION_NOT_ALLOWED, "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
	  }

	  // remove selected role DNs from the multi-select session
	  MultiSelectUtility.removeFromSession(req, "checkedRole");

	  // When every role was deleted, or the delete was refused, the list is shown again; otherwise
	  // a page lists the roles that remain. Example: three checked roles, one refused with the
	  // members-or-policy code, give a one-row no-delete page.
	  if (undeleteCollection==null || undeleteCollection.isEmpty())
	      includePage(req, res, "org_role_list");
	  else
	  {
	    String noDeleteXML = noDeletePage(req, undeleteCollection);
	    toHtml(noDeleteXML, req, res);
	  }
	}
	else if (operation.equalsIgnoreCase("add"))
	{
	  // get org role type from request
	  String roleType = req.getParameter("orgRoleType");
	  // Without orgRoleType the user first picks the type on select_role_type; "staticRole" and
	  // "dynamicRole" each check add rights on the selected container before showing a form, and
	  // any other value matches neither branch.
	  if (roleType == null) // not able to get role type
      {
        includePage(req, res, "select_role_type");
	  }
	  else if (roleType.equals("staticRole"))
	  {
		getUserAuthInfo(req);
		if(!isAddAllowed(req, 0)){
			// On refusal the list gets the caller's multiSelectPageNo back as the pageNo
			// attribute, together with the not-allowed key.
			String pageNo = req.getParameter("multiSelectPageNo");
			req.setAttribute("pageNo", pageNo);

			req.setAttribute(OPERATION_NOT_ALLOWED,
				"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			includePage(req, res, "org_role_list");
		}else{
			String roleDetailFormXML = getRoleDetailForm(req, res);
		    toHtml(roleDetailFormXML,req,res);
		}
	  }
	  else if (roleType.equals("dynamicRole"))
	  {
		// Passes 1 as the role type here, where the static branch passes 0, to the same add-rights
		// check.
		if(!isAddAllowed(req, 1)){
			String pageNo = req.getParameter("multiSelectPageNo");
			req.setAttribute("pageNo", pageNo);
			req.setAttribute(OPERATION_NOT_ALLOWED,
					"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			includePage(req, res, "org_role_list");
		}else{
			// forward the request to the dynamic role add/modify page
			forwardPage(req, res, "dynamic_role_add_modify");
		}
	  }
	}
	else if (operation.equalsIgnoreCase("to_add"))
	{
       // create the requested org role; without a name, its form again with the name's message
       if (addNewOrgRole(req, res))
         includePage(req, res, "org_role_list");
       else
         toHtml(getRoleDetailForm(req, res), req, res);
  }
  else if (operation.equalsIgnoreCase("AddUser"))
  {
    // AddUser needs the DN of the role being modified in the session under org_role_dn; the bean
    // checks "modify" rights on that DN before the user search opens.
    UserAuthInfo userAuthInfo = getUserAuthInfo(req);
    String roleDN = (String) session.getAttribute( "org_role_dn" );
    DistinguishedName  userDN = new DistinguishedName( userAuthInfo.getUserDN() );

    boolean isAllowed = false;

    // check permission
     orgRoleManager = getOrgRoleMgr();
     isAllowed = orgRoleManager.isClassOpAllowed( signedToken ,
                                              stringToDN( roleDN ),
                                              "modify"  );

     if ( isAllowed )
     {
       // The search servlet that receives this forward gets orgSubTreeSearch set to "true".
       req.setAttribute( "orgSubTreeSearch" , "true" );

// Query parameters name org_role_mod as destination_servlet, ask for checkbox inputs and set the
// help topics of the search and search-results pages.
String url = "/search?command=search&destination_servlet=org_role_mod&checkbox_input_type=true" +
         "&search_helpTopic=ORG_ORGROLES_MODIFY_USERLIST_ADD_search" +
        "&searchResults_helpTopic=ORG_ORGROLES_MODIFY_USERLIST_ADD_searchResults";

	  RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(url);
	  dispatcher.forward(req, res);
     }
     else
     {
       // Refusal goes back to the role-modify servlet with the not-allowed key in the "message"
       // attribute, which this branch uses instead of OPERATION_NOT_ALLOWED.
       req.setAttribute( "message", "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
       RequestDispatcher dispatcher  = getServletContext().getRequestDispatcher
   			    ("/org_role_mod");
  	   dispatcher.forward(req,res);
     }
  }
  else if ( operation.equals("to_remove") )
  {
	  // Here the "checkedRole" selection holds the person DNs checked on the role-modify page.
	  Object[] personDNs =
	      MultiSelectUtility.getTotalSelection(req, "checkedRole");

    UserAuthInfo userAuthInfo = getUserAuthInfo(req);
    DistinguishedName  userDN = new DistinguishedName( userAuthInfo.getUserDN() );

    String operType = "w";

    // Passed empty to the bean together with the checked DNs and operation type "w"; only a null
    // or empty returned array counts as a refusal.
    Collection accessDeniedPersonNames = new Vector();

    // check permission
    Object[] accessAllowedPersonDNs = getOrgRoleMgr().getAccessAllowedPersonDN( signedToken ,
                                              personDNs,
                                              operType , accessDeniedPersonNames );

    // With nothing allowed, goes back to the modify operation of org_role_mod with the not-allowed
    // message; otherwise forwards the allowed DNs as userGranted and, only when the bean filled
    // the denied list, those names as userDenied.
    if ( accessAllowedPersonDNs == null || accessAllowedPersonDNs.length < 1 )
    {
      req.setAttribute( "message", "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );

      RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/org_role_mod?operation=modify");
	  dispatcher.forward(req,res);
    }
    else
    {
      req.setAttribute( "userGranted" , accessAllowedPersonDNs );
      if ( !accessDeniedPersonNames.isEmpty() )
         req.setAttribute( "userDenied" ,accessDeniedPersonNames.toArray() );

      RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/org_role_mod");
	  dispatcher.forward(req,res);
     }
  }
	else
	{
	  // An unknown operation is only logged at debug level, and the list page is shown.
	  systemLog.logDebug(this,
		"OrgRoleMgrServlet: routeIT() -- can not understand operation:" +
			operation);

	  includePage(req, res, "org_role_list");
	}

	}
	catch (Exception e)
	{
	 // Any exception in dispatch, including NavigationException and the ServletException thrown by
	 // includePage or forwardPage, is logged and rethrown as a ServletException that keeps the
	 // cause.
	 logError(e);
	 throw new ServletException(e.getMessage(), e);
	}
	finally
	{
		// Removing the bean is best effort; exceptions from remove are swallowed so they cannot
		// replace the outcome of the request.
		try
		{
            if (orgRoleManager != null){
                orgRoleManager.remove();
            }
		}
		catch (Exception e)
		{
		}
 	}

	return;

}// end routeIt()

 /**
  * Creates a static org role from the submitted name and description. The new role goes under the
  * selected business unit when there is one, otherwise under the organization. Schema,
  * authorization and application errors become a "message" request attribute for the list page; a
  * RemoteException becomes a ServletException. Returns false when no name was given.
  */
 private boolean addNewOrgRole(HttpServletRequest req,
		HttpServletResponse res) throws ServletException, NavigationException
 {

	OrganizationalContainerMO containerMO = null;
	HttpSession session = req.getSession(false);

	UserAuthInfo userAuthInfo = getUserAuthInfo(req);

	// The organization and business unit are read before the name check, so a NavigationException
	// from NavigationHelper escapes even when no name was given.
	String orgDN = NavigationHelper.getSelectedOrganization(req);

	String buDN = NavigationHelper.getSelectedBusinessUnit(req);

	String roleName = req.getParameter(ROLE_NAME_FIELD);

	// no name specified for org role, so ret control back to user
	if (roleName == null || roleName.length() == 0)
	{
     // routeIt answers false by drawing the add form again, and since the operation is then
     // "to_add" that form carries the no-name message.
     return false;
	}

	String description= req.getParameter(DESCRITPTION_FIELD);

	//if UI is myEnrole, use organization container
  if(UIContext.getUIContext(req).equals("myEnrole")){
  	// In the myEnrole UI the role goes straight under the organization from getOrganizationDN;
  	// clearing buDN makes the container choice below skip the business unit.
  	orgDN = getOrganizationDN(req);
    buDN = null;
  }

	// Set up the AttributeValues object for the Service
	AttributeValues attributeValues = new AttributeValues();
					// Only name and description are set on the new role; the description is null
					// when the request lacks that parameter.
					attributeValues.put( new AttributeValue(Role.ROLE_ATTR_NAME,roleName));
					attributeValues.put( new AttributeValue(Role.ROLE_ATTR_DESCRIPTION,description));

	Role role = new Role(attributeValues);
	try
	{
	  PlatformContext platform = ITIMPlatformContext.getInstance();
	  Subject subject = (Subject) session.getAttribute( "subject" );
		// A non-empty business unit DN wins over the organization DN as the parent container of
		// the new role.
		if (buDN!= null && buDN.length() != 0)
	    containerMO = new OrganizationalContainerMO(platform, subject, new DistinguishedName(buDN));
		else
	    containerMO = new OrganizationalContainerMO(platform, subject, new DistinguishedName(orgDN));

	  RoleManager mgr = new RoleManager(platform,subject);
	  mgr.createRole(containerMO, role, null);
	}
	catch(SchemaViolationException e){
		logError(e);
        req.setAttribute("message", e.getMessage());
	}
	catch(AuthorizationException e)
	{
		logError(e);
		req.setAttribute("message", "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
	}
    catch(ApplicationException e)
	{
		logError(e);
		req.setAttribute("message", e.getMessage());
	}
	catch (RemoteException e)
	{
		logError(e);
		// Only a RemoteException aborts the request; the new ServletException keeps the message
		// but not the cause.
		throw new ServletException(e.getMessage());
	}
	return true;
 }

 /**
  * Tries to remove each checked role DN in turn and returns the DNs refused with the
  * members-or-policy code, a HashSet that holds each DN once. Any other ApplicationException ends
  * the loop and is rethrown, leaving earlier roles removed; a RemoteException is logged and that
  * role skipped. Example: checked A, B, C where B has members returns {B}; if A failed with
  * another code instead, B and C would not be tried.
  */
 private Collection deleteOrgRole(HttpServletRequest req, HttpServletResponse res)
      throws AuthorizationException, ApplicationException{

	UserAuthInfo userAuthInfo = getUserAuthInfo(req);
	HttpSession session = req.getSession(false);

		//get the checked items
		Object[] checkedDNS =  MultiSelectUtility.getTotalSelection(req, "checkedRole");

		//keep track of roles that could not be deleted
		//for the modal window
		Collection undeleteDNCollection = new HashSet(checkedDNS.length);

		// name and description not required for role being deleted,
		// just need dn
		for (int i =0; i < checkedDNS.length; i++)
	    {
          String roleDN = (String)checkedDNS[i];
		  DistinguishedName dn = new DistinguishedName(roleDN);
		  try
		  {
		    PlatformContext platform = ITIMPlatformContext.getInstance();
		    Subject subject = (Subject) session.getAttribute("subject");
			RoleMO roleMO = new RoleMO(platform, subject, dn);
			roleMO.remove(null);
		  }
		  catch(ApplicationException e)
		  {
			 if (e.getErrorCode().equals(MEMBERS_EXIST_OR_USED_BY_PROVISIONING_POLICY))
				 undeleteDNCollection.add(roleDN);
			 else
			 {
			   logError(e);
			   throw e;
			 }
		  }
		  catch (RemoteException e)
		  {
		   logError(e);
		  }
		}

		return undeleteDNCollection;
 }

/**
 * Builds the confirmation page XML for an all-static selection: path header, cue, help icon, and a
 * one-column list whose header button submits the delete, with one row per checked role. Each row
 * is preceded by a hidden checkedRole input holding the role DN, so the delete submission carries
 * the same selection. Every checked DN needs a Role in the session map org_role_dn_hashmap for its
 * name.
 */
private String deleteRoleConfirmPage(HttpServletRequest req,
		HttpServletResponse res) {

	Locale locale = getLocale(req);
    I18NMessage labels = new I18NMessage(locale, "Labels");
	I18NMessage messages = new I18NMessage(locale, "Messages");

	StringBuffer sb = new StringBuffer("");

	// Path texts go through escapeSpecialCharacters here, then through escapeUnicodeInJS for the
	// button URL and unescapePercent20 for the path elements.
	String pathText = TextUtility.escapeSpecialCharacters(req.getParameter("path"));
	String finalPathText = TextUtility.escapeSpecialCharacters(req.getParameter("finalPath"));

	StringBuffer jsBuf = new StringBuffer();
	// Second and third arguments of the call name this servlet and the "delete" operation,
	// followed by the two path texts.
	jsBuf.append(JS_SUBMIT_UNIT);
	jsBuf.append("org_role_mgr");
	jsBuf.append("','");
	jsBuf.append("delete");
	jsBuf.append("','");
	jsBuf.append(escapeUnicodeInJS(pathText));
	jsBuf.append("','");
	jsBuf.append(escapeUnicodeInJS(finalPathText));
	jsBuf.append("')");

	HttpSession session = req.getSession(false);
	Map orgRoleHashMap = (Map)session.getAttribute("org_role_dn_hashmap");

	Object[] checkedDNS =
			  MultiSelectUtility.getTotalSelection(req, "checkedRole");

	//get names of orgRoles for corresponding dn's
	String[] selectedOrgNames = new String[checkedDNS.length];
	// Names are filled in selection order, so index i in both arrays refers to the same role when
	// the rows are written.
	for (int i =0; i < checkedDNS.length; i++)
	{
	  selectedOrgNames[i] =
		   ((Role)orgRoleHashMap.get((String)checkedDNS[i])).getName();
	}

	// create page
	Tag page = new Tag("page");
	page.addAttribute("name", "PAGE_NAME");
	page.addAttribute("quitURL", "org_role_list");
	// Tags are written as open and close pairs in strict nesting (page, head, pathInfo, body,
	// list, listHeader, listBody), so any new element must go between the right pair.
	sb.append(page.open());


	// create head tag
	Tag head = new Tag("head");
	sb.append(head.open());
	// create path tag
	Tag pathInfo = new Tag("pathInfo");
	pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
	sb.append(pathInfo.open());
	// construct path
	Tag path = new Tag("path", unescapePercent20(pathText));
	sb.append(path.toString());
	// construct finalPath
	Tag pathFinal =
	   new Tag("finalPath", unescapePercent20(finalPathText));
	sb.append(pathFinal.toString());
	// end path tag
	sb.append(pathInfo.close());
	// end head tag
	sb.append(head.close());
	// create body tag
	Tag body = new Tag("body");
	sb.append(body.open());

	//cue for delete page
	Tag cue = new Tag("cue", messages.getMessage(ORG_ROLE_DELETE_CUE_KEY));
	sb.append(cue.toString());

	String helpTopic = "ORG_ORGROLES_DELETE";
	sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),
		req,helpTopic));
	// create list
	Tag list = new Tag("list");
	// dataCols matches the single name column header written below.
	list.addAttribute("dataCols", "1");
	sb.append(list.open());

	// create list header
	Tag listHeader = new Tag("listHeader");
	sb.append(listHeader.open());

	// create button subtag for listHeader
	Tag button = new Tag("button");
	sb.append(button.open());
	// url subtag for button
	Tag url = new Tag("url", jsBuf.toString());
	sb.append(url.toString());
	// alt subtag for button
	Tag alt = new Tag("alt", messages.getMessage(ORG_ROLE_ALT_BUTTON_CUE));
	sb.append(alt.toString());
	// image subtag for button
	Tag image = new Tag("image", BUTTON_SUBMIT_IMAGE);
	sb.append(image.toString());
	// end button for listHeader
	sb.append(button.close());

	//list header colHeader 1
	Tag colHeader1 = new Tag("colHeader", labels.getMessage("name"));
	sb.append(colHeader1.toString());

	// close listHeader
	sb.append(listHeader.close());
	// create listBody
	Tag listBody = new Tag("listBody");
	sb.append(listBody.open());

	//loop through all selected roles
	// for each role the dn is kept as a hidden input
	for ( int i = 0 ; i < selectedOrgNames.length ; i++ )
	{
	  // create input hidden for checkedDNS
	  Tag inputHidden = new Tag("input");
		inputHidden.addAttribute("type", "hidden");
		inputHidden.addAttribute("name", "checkedRole");
		inputHidden.addAttribute("value", (String)checkedDNS[i]);
		sb.append(inputHidden.close());

	  // create row
	  Tag row = new Tag("row");
	  sb.append(row.open());
	  // create data 1
	  Tag data1 = new Tag("data",
		TextUtility.escapeSpecialCharacters(selectedOrgNames[i]));
	  sb.append(data1.toString());

	  // end row
	  sb.append(row.close());

	}


	// end listBody
	sb.append(listBody.close());
	// end list
	sb.append(list.close());
	// end body
	sb.append(body.close());

	// end page
	sb.append(page.close());

	return sb.toString();

 }

 /**
  * Builds the page that lists the roles that could not be deleted: path header, cue, and a form
  * holding the alert message and a one-column name list marked sortable as text, with a hidden
  * checkedRole input before each row. Rows follow the iteration order of the collection, which for
  * the HashSet from deleteOrgRole is unspecified. Each DN needs a Role in org_role_dn_hashmap for
  * its name.
  */
 private String noDeletePage(HttpServletRequest req,Collection undeletedDNCollection)
 {

	Locale locale = getLocale(req);
	I18NMessage labels = new I18NMessage(locale, "Labels");
	I18NMessage messages = new I18NMessage(locale, "Messages");

	StringBuffer sb = new StringBuffer("");

	String pathText = TextUtility.escapeSpecialCharacters(req.getParameter("path"));
	String finalPathText = TextUtility.escapeSpecialCharacters(req.getParameter("finalPath"));

	StringBuffer jsBuf = new StringBuffer();
	jsBuf.append(JS_SUBMIT_UNIT);
	jsBuf.append("org_role_list");
	jsBuf.append("')");

	HttpSession session = req.getSession(false);
	Map orgRoleHashMap = (Map)session.getAttribute("org_role_dn_hashmap");


	// create page
	Tag page = new Tag("page");

	sb.append(page.open());
	// create head tag
	Tag head = new Tag("head");
	sb.append(head.open());
	// create path tag
	Tag pathInfo = new Tag("pathInfo");
	pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));

	sb.append(pathInfo.open());
	// construct path
	Tag path = new Tag("path", unescapePercent20(pathText));

	sb.append(path.toString());
	// construct finalPath
	Tag pathFinal =
	   new Tag("finalPath", unescapePercent20(finalPathText));

	sb.append(pathFinal.toString());
	// end path tag
	sb.append(pathInfo.close());
	// end head tag
	sb.append(head.close());
	// create body tag
	Tag body = new Tag("body");
	sb.append(body.open());

	//cue for the unable-to-delete page
	Tag cue = new Tag("cue", messages.getMessage(ORG_ROLE_NO_DELETE_MSG_CUE));
	sb.append(cue.toString());

	// create alert form tag
	Tag form = new Tag("form");
	form.addAttribute("submitButton", "false");
	form.addAttribute("no_reset", "true");
	sb.append(form.open());

	// create alertMsg tag
    StringBuffer validateBuf = new StringBuffer();
    // Alert text is the popup message, a separator line, then the user-list, and/or, and policy
    // lines, each on its own line: "<popup>\n____\n<userList>\n<andOr>\n<policy>".
    validateBuf.append(messages.getMessage(ORG_ROLE_NO_DELTE_POPUP_MSG)+"\n" );
	validateBuf.append("_________________________________");
	validateBuf.append("\n"+ messages.getMessage(ORG_ROLE_USER_LIST_NOT_EMPTY));
	validateBuf.append("\n"+ messages.getMessage(ORG_ROLE_NO_DELETE_AND_OR));
	validateBuf.append("\n"+ messages.getMessage(ORG_ROLE_MEMBER_OF_POLICY));
    Tag msg = new Tag("message", validateBuf.toString());

	sb.append(msg.toString());
	// create list
	Tag list = new Tag("list");
	list.addAttribute("dataCols", "1");
	sb.append(list.open());

	// create list header
	Tag listHeader = new Tag("listHeader");
	sb.append(listHeader.open());

	//list header colHeader 1
	Tag colHeader1 = new Tag("colHeader", labels.getMessage("name"));
	colHeader1.addAttribute("name", "name");
	colHeader1.addAttribute("sort", "text");

	sb.append(colHeader1.toString());

	// end listHeader
	sb.append(listHeader.close());
	// create listBody
	Tag listBody = new Tag("listBody");
	sb.append(listBody.open());

	//iterate through undelete dn collection
	Iterator it = undeletedDNCollection.iterator();
	while(it.hasNext())
	{
	  String dn = (String)it.next();
	  // The name is looked up per DN and escaped before it goes into the row's data element.
	  String selectedRoleName = TextUtility.escapeSpecialCharacters(((Role)orgRoleHashMap.get(dn)).getName());

	  // create input hidden for checkedDNS
	  Tag inputHidden = new Tag("input");
	  inputHidden.addAttribute("type", "hidden");
	  inputHidden.addAttribute("name", "checkedRole");
	  inputHidden.addAttribute("value", dn);
	  sb.append(inputHidden.close());

	  // create row
	  Tag row = new Tag("row");
	  sb.append(row.open());
	  // create data 1
	  Tag data1 = new Tag("data", selectedRoleName);
	  sb.append(data1.toString());

	  // end row
	  sb.append(row.close());

	}

	// end listBody
	sb.append(listBody.close());
	// end list
	sb.append(list.close());
	// end form
	sb.append(form.close());
	// end body
	sb.append(body.close());
	// end page
	sb.append(page.close());

	return sb.toString();
 }

 /**
  * Compose the page XML for adding a new organizational role
  * @param req the request
  * @param res the response
  */
 private String getRoleDetailForm(HttpServletRequest req, HttpServletResponse res)
 {

   HttpSession session = req.getSession(false);
   UserAuthInfo userAuthInfo = getUserAuthInfo(req);


	Locale locale = getLocale(req);
	I18NMessage labels = new I18NMessage(locale, "Labels");
	I18NMessage messages = new I18NMessage(locale, "Messages");

	StringBuffer sb = new StringBuffer("");

	// create page
	Tag page = new Tag("page");
	sb.append(page.open());
	// create head tag
	Tag head = new Tag("head");
	sb.append(head.open());
	// get path from request.
	String pathText = TextUtility.escapeSpecialCharacters(req.getParameter("path"));
	String finalPathText =
	  TextUtility.escapeSpecialCharacters(req.getParameter("finalPath"));
	// create path tag
	Tag pathInfo = new Tag("pathInfo");
	pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));

	sb.append(pathInfo.open());
	// construct path
	Tag path = new Tag("path", unescapePercent20(pathText));

	sb.append(path.toString());
	// construct finalPath
	Tag pathFinal =
	   new Tag("finalPath", unescapePercent20(finalPathText));

	sb.append(pathFinal.toString());
	// end path tag
	sb.append(pathInfo.close());
	// end head tag
	sb.append(head.close());
	// create body tag
	Tag body = new Tag("body");

	// The body action and the submit button both name this servlet and the "to_add" operation, so
	// the submitted form comes back to addNewOrgRole.
	body.addAttribute("action",  "javascript:submitToModify(document.forms['body'],'org_role_mgr','to_add')");

	sb.append(body.open());

	//cue for create page
	String cueText =  messages.getMessage(ADD_ROLE_DETAIL_CUE_KEY);
	Tag cue = new Tag("cue", cueText);
	sb.append(cue.toString());

	sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),
		req, "ORG_ORGROLES_ADD"));
	// A NavigationException is swallowed; a DN not read stays null, and with neither DN set the
	// rights map is empty.
	String orgDN = null;
	String buDN = null;
	try
	{
		orgDN = NavigationHelper.getSelectedOrganization(req);
		buDN = NavigationHelper.getSelectedBusinessUnit(req);
	}catch(NavigationException ne)
	{

	}
	new DistinguishedName(userAuthInfo.getUserDN());
	// Attribute rights are cached in the session under sysRoleAttrRights after the first lookup,
	// so later add forms in the same session reuse that map without a new bean call.
	Map attrRights = (Map) session.getAttribute("sysRoleAttrRights");
	if (attrRights == null)
	{
		if(buDN != null && buDN.length() !=0){
				// The business unit, when non-empty, is the parent whose rights are read;
				// otherwise the organization.
				attrRights = getAttrRightsForModify( session, new DistinguishedName( buDN) );
		}else if(orgDN != null && orgDN.length()!=0){
			  attrRights = getAttrRightsForModify( session, new DistinguishedName(orgDN) );
		}else{
				attrRights = new HashMap(0);
		}
		session.setAttribute("sysRoleAttrRights", attrRights);
	}

	boolean isNameAllow = false;
	boolean isDescAllow = false;

	// Write rights on name and description, as judged by Helper.isWriteAllow, shape the form: the
	// submit button appears when either is writable, a name without rights becomes a hidden input,
	// and a description without rights becomes an empty hidden field.
	if( Helper.isWriteAllow( attrRights, Role.ROLE_ATTR_NAME ) )
	{
		isNameAllow = true;
	}
	if ( Helper.isWriteAllow( attrRights, Role.ROLE_ATTR_DESCRIPTION))
	{
		isDescAllow = true;
	}

	// create add role detail form
	Tag form = new Tag("form");
	form.addAttribute("submitButton", "false");
	form.addAttribute("no_reset", "true");
	sb.append(form.open());

	String url1Href = "javascript:submitToModify(document.forms['body'],'org_role_mgr','to_add')";
	// submit button only when name or description is writable
	if ( isNameAllow || isDescAllow )
	{
	Tag buttonSubmit = new Tag("button");
	sb.append(buttonSubmit.open());
	Tag url1 = new Tag("url", url1Href);
	sb.append(url1.toString());
	Tag alt1 = new Tag("alt",
							messages.getMessage("provisioningPolicyButtonSubmitAltCue"));
	sb.append(alt1.toString());
	Tag image1 = new Tag("image", BUTTON_SUBMIT_IMAGE);
	sb.append(image1.toString());

	sb.append(buttonSubmit.close());
	}
	// Reset and cancel buttons are written in every case; cancel calls abort with the role list as
	// target.
	Tag buttonReset = new Tag("button");
	sb.append(buttonReset.open());
	Tag url2 = new Tag("url", "javascript:document.forms['body'].reset()");
	sb.append(url2.toString());
	Tag alt2 = new Tag("alt",
							messages.getMessage("provisioningPolicyButtonResetAltCue"));
	sb.append(alt2.toString());
	Tag image2 = new Tag("image", "buttonreset");
	sb.append(image2.toString());

	sb.append(buttonReset.close());


	String cancelHref = "javascript:abort(document.forms['body'],'org_role_list')";
	Tag buttonCancel = new Tag("button");
	sb.append(buttonCancel.open());
	Tag url3 = new Tag("url", cancelHref);
	sb.append(url3.toString());
	Tag alt3 = new Tag("alt",
							messages.getMessage("provisioningPolicyButtonCancelAltCue"));
	sb.append(alt3.toString());
	Tag image3 = new Tag("image", "buttoncancel");
	sb.append(image3.toString());
	sb.append(buttonCancel.close());

	// manipulate data fields
	Tag formElement = null;

	Tag input = null;
	Tag textArea = null;

	Input hiddenField = new Input("hidden","tabselected",null);
	sb.append(hiddenField.toString());

	// The no-name text always goes in the hidden checkboxMessage field.
	hiddenField = new Input("hidden", "checkboxMessage", messages.getMessage(NO_ROLE_NAME_ENTER));
	sb.append(hiddenField.toString());
	// the form again after a submit without a name: the page's message
	if ("to_add".equals(req.getParameter(OPERATION)))
		sb.append(new Input("hidden", "message", messages.getMessage(NO_ROLE_NAME_ENTER)).toString());

	formElement = new Tag("formElement");
	formElement.addAttribute("label", labels.getMessage("roleName"));
	// The name is marked required on the form, but addNewOrgRole still checks for an empty name on
	// the server.
	formElement.addAttribute("required", "true");
	sb.append(formElement.open());

	input = new Tag("input");
	input.addAttribute("name", ROLE_NAME_FIELD);

	if( !isNameAllow )
		input.addAttribute("type", "hidden");

	input.addAttribute("size", "58");
	sb.append(input.open(true));

	sb.append(formElement.close());

	formElement = new Tag("formElement");
	formElement.addAttribute("label", labels.getMessage("roleDescription"));

	sb.append(formElement.open());
	if( isDescAllow )
	{
		textArea = new Tag ("textarea");

		textArea.addAttribute("name", DESCRITPTION_FIELD);
		textArea.addAttribute("rows", "2");
		textArea.addAttribute("cols", "50");

		sb.append(textArea.open(true));
	}
	else
	{
		Input descHidden = new Input("hidden", DESCRITPTION_FIELD, null);
		sb.append(descHidden.toString());
	}
    sb.append(formElement.close());

	// end creating add role detail form
	sb.append(form.close());

    sb.append(body.close());

    sb.append(page.close());

    return sb.toString();

 }



 /**
  * True for field names with the "data." prefix, e.g. "data.name" but not "name"; a null name
  * throws NullPointerException.
  */
 public boolean isDataField(String fieldname)
 {
	return (fieldname.startsWith("data."));
 }

/**
 * Includes another component's output in this response; any exception from the lookup or the
 * include is logged as fatal and replaced by a ServletException without message or cause, so the
 * details reach only the log.
 */
public void includePage(HttpServletRequest req, HttpServletResponse res,
		String page) throws ServletException
{
	try
	{
		getServletContext().getRequestDispatcher("/" + page).include(req, res);
	}
	catch (Exception e)
	{
		systemLog.logFatal(this, null, e);

		throw new ServletException();

	}

	return;
}

/**
 * Asks the bean whether the user may add an org role of the given type under the selected business
 * unit, or under the organization when no business unit is set; routeIt passes 0 on the static
 * branch and 1 on the dynamic one. The listed checked exceptions are logged and answered with
 * false, and the bean is removed afterwards.
 */
private boolean isAddAllowed(HttpServletRequest req, int orgRoleType)throws ServletException
{
	UserAuthInfo userAuthInfo = getUserAuthInfo( req );
	String orgDN = NavigationHelper.getSelectedOrganization(req);
	String buDN = NavigationHelper.getSelectedBusinessUnit(req);

	OrgRoleManager orgRoleMgr = null;
	DistinguishedName containerDN = null;
	boolean isAddAllowed = false;

	try{
		DistinguishedName  userDN = new DistinguishedName( userAuthInfo.getUserDN() );
		if(buDN != null && buDN.length() != 0){
			containerDN = new DistinguishedName( buDN);
		}else{
			containerDN = new DistinguishedName(orgDN);
		}
		orgRoleMgr = getOrgRoleMgr();

		HttpSession session = req.getSession(false);
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

		isAddAllowed = orgRoleMgr.isAddOrgRoleAllowed( signedToken, containerDN, orgRoleType);
	}catch(ApplicationException e)
	{
		logError(e);
	}
	catch(CreateException e)
	{
		logError(e);
	}
	catch (	RemoteException e)
	{
		logError(e);
	}
	catch(NamingException e){
		logError(e);					
	}
	catch(AppProcessingException e){	
		logError(e);					
	}
	finally
	{
		try
		{
            if (orgRoleMgr != null){
                orgRoleMgr.remove();
            }
		}
		catch (Exception e)
		{
		}
 	}
	return isAddAllowed;
}


/**
 * Same error handling as includePage, but forwards, so the target page produces the whole
 * response.
 */
private void forwardPage(HttpServletRequest req, HttpServletResponse res,
		String page) throws ServletException
{
	try{
		getServletContext().getRequestDispatcher("/" + page).forward(req, res);
	}catch (Exception e)
	{
		systemLog.logFatal(this, null, e);

		throw new ServletException();

	}

	return;
 }



 /**
  * Builds a compound DN with the organization first and the business unit appended only when
  * given; a null orgDN is rejected with IllegalArgumentException.
  */
 private CompoundDN createCompoundDN( String orgDN , String buDN )
 {
   if ( orgDN == null )
     throw  new IllegalArgumentException( "orgDN is null" ) ;
   CompoundDN compoundDN = new CompoundDN(new DistinguishedName(orgDN));
   if ( buDN != null )
     compoundDN.append( new DistinguishedName( buDN ));

   return compoundDN;

 }

 private DistinguishedName stringToDN( String dnStr )
 {
   return new DistinguishedName( dnStr );
 }
 /**
  * Looks up the home under the JNDI name enroleejb.OrgRoleManagerHome, loading the home interface
  * class once into the static cache, and creates a new bean on each call; routeIt and isAddAllowed
  * remove the beans they keep.
  */
 private OrgRoleManager getOrgRoleMgr() throws CreateException,
			NamingException, RemoteException
 {
	OrgRoleManagerHome roleManagerHome =
		(OrgRoleManagerHome) EJBFactory.getHome(
				"enroleejb.OrgRoleManagerHome",
				(orgRoleManagerHomeClass == null) ?
							(orgRoleManagerHomeClass = classForName("com.ibm.itim.apps.ejb.role.OrgRoleManagerHome")) : orgRoleManagerHomeClass);

	return roleManagerHome.create();
 }

 /**
  * Logs at error level with the exception's message and the exception itself, through the
  * SystemLog singleton.
  */
 private void logError(Exception e)
 {
	SystemLog.getInstance().logError(this, e.getMessage(), e);
 }


 /**
  * Sorts the checked roles into all static, all dynamic or both, returning ROLE_TYPE_BOTH as soon
  * as a role's type differs from the one before it. A DN with no Role in the session map counts as
  * static, because instanceof is false for null, and with nothing checked the result is null.
  * Example: static, static, dynamic returns both at the third role; dynamic, dynamic returns all
  * dynamic.
  */
 private String getSelectedRolesType(HttpServletRequest req)
 {
	HttpSession session = req.getSession(false);
	Map orgRoleHashMap = (Map)session.getAttribute("org_role_dn_hashmap");

	//get the checked items
	Object[] selectedDNs =
		MultiSelectUtility.getTotalSelection(req, "checkedRole");

	String currentRoleType = null;
	String previousRoleType = null;

	for (int i =0; i < selectedDNs.length; i++)
	{
	  Role role = (Role)orgRoleHashMap.get(selectedDNs[i]);
	  if (role instanceof DynamicRole)
          currentRoleType = ROLE_TYPE_ALL_DYNAMIC ;
	  else // role instanceof Role
          currentRoleType = ROLE_TYPE_ALL_STATIC ;

	  if (previousRoleType != null && (!previousRoleType.equals(currentRoleType)))
	      return ROLE_TYPE_BOTH;

	  previousRoleType = currentRoleType;
	}
	return currentRoleType;
 }

/**
 * Gets the rights the user has to modify org role attributes under the given parent.
 * @param session
 * @param parentDN the parent DN that an org-role being modified belonged to.
 * @return the attribute rights of org roles, or an empty map on failure.
 */
	private Map getAttrRightsForModify(HttpSession session, DistinguishedName parentDN )
	{
    	OrgRoleManager orgRoleMgr  = null;
        try
        {
        	// Repeats the lookup of getOrgRoleMgr inline, with the same JNDI name and cached
        	// class.
        	OrgRoleManagerHome roleHome =
		    	(OrgRoleManagerHome) EJBFactory.getHome("enroleejb.OrgRoleManagerHome",
		    			(orgRoleManagerHomeClass == null) ?
						        (orgRoleManagerHomeClass = classForName("com.ibm.itim.apps.ejb.role.OrgRoleManagerHome")) : orgRoleManagerHomeClass);
            orgRoleMgr = roleHome.create();

		   Subject subject = (Subject) session.getAttribute("subject");
		   AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
                // The listed checked exceptions below are swallowed without logging and end in the
                // empty map after the finally block.
                Map attrRights = orgRoleMgr.getAttributeRightsToModify( signedToken,
                  parentDN, null );
                return attrRights;

        }
        catch( ApplicationException e ) {}
        catch (AppProcessingException e) {}
        catch( RemoteException e ) {}
        catch( NamingException e ) {}
        catch( CreateException e ) {}

       finally
		{
			try
			{
				if ( null != orgRoleMgr)
                    orgRoleMgr.remove();
			}
			catch( Exception e ) {}
		}

        return new HashMap(); // return an empty rights list
	}


   /**
    * Turns a ClassNotFoundException into NoClassDefFoundError, an Error, so the callers' field
    * initializers need no checked exception handling.
    */
   static Class classForName(String className)
	{
	    try {
	        return Class.forName(className);
	    }
	    catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}

}
