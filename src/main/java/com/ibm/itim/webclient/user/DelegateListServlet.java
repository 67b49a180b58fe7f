/*
 * Renders either the delegation list of one system user or, first, a picker of the system users
 * owned by the selected person, as an XML page description passed to toHtml. service uses the UI
 * context and the request to decide which user is the target. It keeps that user's DN in the
 * session under "target_user_dn" and builds the page with createDelegateListScreen or
 * createSystemUserScreen. Both data lookups create a DelegationManager bean through a lazily
 * cached home class, authenticate with the Subject held in the session, and remove the bean
 * afterwards. The fetched delegate collection is stored in the session under DELEGATE_VECTOR, and
 * each list row refers to its entry by its position in that collection.
 */
package com.ibm.itim.webclient.user;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.user.DelegationManager;
import com.ibm.itim.apps.ejb.user.DelegationManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.type.DelegateDisplayInfo;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ShortCutContext;
import com.ibm.itim.webclient.organization.BlankPageMsg;
import com.ibm.itim.webclient.util.ClientDateFormatter;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Lists the delegates of a user providing functionality to remove and edit a delegate.
 */
/*
 * SUMMARY OF XML USED IN RENDERING:
 * 
 * <page name="delegate_list_servlet">
 * <head>
 * <pathinfo dir="">
 * <path value="">
 * <finalpath value="">
 * </head>
 * <body>
 * <cue>
 * <list>
 * <listHeader>
 * <button>
 * <colHeader>
 * <listBody>
 * <row>
 * <action>
 * <data>
 * </page>
 */
public class DelegateListServlet extends ListRenderingServlet {

     // ------------------------- Constants --------------------------
    private static final String DELEGATE_CANNOT_VIEW_DELEGATE_LIST =
        "com.ibm.itim.user.DELEGATE_CANNOT_VIEW_DELEGATE_LIST";
    
    // resource keys
    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String LOGIN_NAME = "login";
    /**
     * Labels keys for the two date column headers of the delegate list, each paired with the sort
     * type "date".
     */
    private static final String FROM_DATE = "fromDate";
    private static final String TO_DATE = "toDate";
    /**
     * Messages key whose text fills the picker's hidden radioMessage input.
     */
    private static final String SELECT_ONE_ENTRY_MSG = "pleaseSelectOneEntry";
    private static final String DELEGATION_LIST = "DelegationList";
    private static final String DELEGATION_KEY = "delegation";

    // resource key for Cue at top of page
    private static final String CUE = "delegationListCue";
    
    // resource keys for the altertive text for different buttons on the list header
    private static final String DELETE_ALT = "deleteDelegateAlt";
    private static final String ADD_DELEGATE_ALT = "addDelegateAlt";
    private static final String SELECT_USER_CUE = "selectuserCue"; 
    private static final String ABORT_ALT = "abortAlt";
    private static final String BACK_ALT = "backAlt";
    // the alt text for the cancel button in the list header
    private static final String CANCEL_ALT = "cancelAlt";


    /**
     * Messages key for the cue on the blank page that service shows when building the list outside
     * the organization or search context fails with an AppProcessingException.
     */
    private static final String NO_ACCESS_TO_SELF_DELEGATE = "noAccessToSelfDelegation";
    
    /**
     * parameter name for the distinguished name of the target user
     */
    public static final String TARGET_USER_DN = "target_user_dn";

    /**
     * parameter name for the delegate vector resulting from the query to the delegation manager
     */
    public static final String DELEGATE_VECTOR = "delegateVector";

    private static final String ADD_DELEGATE_BUTTON = "buttonadd";
    private static final String CONTINUE_BUTTON = "buttoncontinue";
    private static final String ABORT_IMG = "buttonabort";
    private static final String BACK_IMG = "buttonback";
    private static final String CANCEL_IMG = "buttoncancel";

    private static final String DELETE = "delete";

    /**
     * Labels key for the final path segment of the user picker; the delegate list uses
     * DELEGATION_KEY there instead.
     */
    private static final String SELECT_USER = "selectuser";

    private static final String BACK_SCRIPT = "javascript:goBack()";

    /**
     * Opening of a script call that is left unclosed: callers append a servlet name, then "','",
     * an action, optionally "','" and a row index, and finish with "')".
     */
    private static final String JS_GET_DELEGATE = "javascript:getDelegate(document.forms['body'],'";
    private static final String NO_USER_CUE= "nouserfound";

    /**
     * resource key for the people management path label
     */
    public static final String PEOPLE_MGMT = "peopleManagement";
    

    //------------------------- Methods ----------------------------
    /**
     * Main request handler for the servlet.
     * 
     * @param req
     *            The request object from the servlet container.
     * @param res
     *            The response object returned to the servlet container.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException,
	    IOException {
	
	// Set before any branch runs, so every page this servlet renders goes out with the UTF-8
	// content type.
	setUTF8ContentType(res);
	String blankPage = null;
	SystemLog.getInstance().logDebug(this, "DelegateListServlet - entered service");
	
	// getSession(false) never creates a session. A null result means there is no live session, so
	// the timeout text is shown on the logon page, because everything below reads session
	// attributes.
	HttpSession session = req.getSession(false);
	UserAuthInfo userAuthInfo = getUserAuthInfo(req);

	Locale locale = getLocale(req);
	if (session == null) {
		I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
		String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
		req.setAttribute("message", message);
		forwardPage(req, res, "logon");
		return;
	}	
	I18NMessage labels = new I18NMessage(locale, "Labels");
	I18NMessage messages = new I18NMessage(locale, "Messages");
    String uiContext = UIContext.getUIContext(req);

	
	String content = null;

	// Remove any current delegate info to allow for a new add....
	session.removeAttribute("current_delegate_info");
	// Present when the picker's radio button is posted, since that input is named TARGET_USER_DN;
	// absent on a first visit.
	String targetUserDN = req.getParameter(TARGET_USER_DN);
	
	// These administrator contexts may need a system user to be picked for the selected person.
	// Every other context works on the user returned by getUserDN.
	if ((uiContext.equals("myOrganization") || uiContext.equals("search"))) {

		try {
			
			// A non-empty "message" attribute set before this servlet ran means the page is
			// rebuilt for the user already kept in the session, with no new picking.
			String errCode = (String) req.getAttribute("message");
			
        	if (errCode == null || errCode.equals("")) {			

				// Case when we need to select an owner  
				// none specified yet ... so we need to render an owner selection page....
				if (targetUserDN == null) {
			    	String personDN = NavigationHelper.getSelectedPerson(req);
			    	session.setAttribute("personDN", personDN);
		            // When the lookup fails, getUserList returns an empty Vector. With size zero,
		            // that falls into the picker branch, which then shows the "nouserfound" cue.
		            Collection userList = getUserList(req, session, userAuthInfo, personDN);
		
		             // if we have only single user then we don't need to render a selection list 
		             // just render the delegate list screen for that user.
		
		            if (userList.size() == 1) {
		            	// Build the user list delegate list page for the single user wanted
						/* just cast the userList collection to Vector and do firstElement() */
						Vector userListVector = (Vector)userList;
						// With exactly one system user the picker is skipped; for example, a
						// person who owns a single account goes straight to that account's
						// delegate list.
						SystemUser sysUser = (SystemUser)userListVector.firstElement();
						targetUserDN = sysUser.getDistinguishedName().getAsString();
		                session.setAttribute("target_user_dn", targetUserDN);
					    content = createDelegateListScreen(req, session, targetUserDN, labels, messages);
					    
					    toHtml(content, req, res);
				    } else {
				    	// otherwise we need to display a user selection screen from which we can select
				    	// a specific user whose delegation list we want.
				    	content = createSystemUserScreen(req, session, userList, labels, messages);
					    toHtml(content, req, res);
				    }
				} else {
					// Case where a specific target user was passed in the request
					session.setAttribute("target_user_dn", targetUserDN);
					content = createDelegateListScreen(req, session, targetUserDN, labels, messages);
					toHtml(content, req, res);
				}
			}
        	else {
				// Relies on an earlier request having stored target_user_dn in this same session.
				targetUserDN = (String) session.getAttribute("target_user_dn");
	            content = createDelegateListScreen(req, session, targetUserDN, labels, messages);
	            toHtml(content, req, res);
            }
		} catch (ServletException e) {
			// Any ServletException raised while building the page is reported as an
			// operation-not-allowed message on the person submenu.
			I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
			String message = i18NMessage.getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			req.setAttribute("message", message);
			forwardPage(req, res, "person_submenu");
			return;
		} catch (AppProcessingException e) {
			// Here the exception supplies its own localized text, whereas the other branch treats
			// getMessage() as a tmsMessages key.
			String errMsg = e.getMessage(getLocale(req));
	        req.setAttribute("message", errMsg);
	           	        
	        forwardPage(req, res, "person_submenu");
	        return;
		}
	} else {

	    // Only AppProcessingException is handled in this branch; a ServletException or IOException
	    // from building the page propagates to the container.
	    try {
		long p1 = System.currentTimeMillis();

		// The target_user_dn parameter read earlier is overwritten here, so in this branch it has
		// no effect.
		targetUserDN = getUserDN(req);

		// store the target user DN in session for later use
		session.setAttribute("target_user_dn", targetUserDN);

		// build the list page; this also stores the delegate vector in session
		content = createDelegateListScreen(req, session, targetUserDN, labels, messages);
		long p2 = System.currentTimeMillis() - p1;
		
		toHtml(content, req, res);
	    } catch (AppProcessingException e) {
		I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
		String errMsg = e.getMessage();
		// The exception message is used as a key. For example, getDelegateList throws with
		// "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", and that key is looked up in
		// tmsMessages here.
		String message = i18NMessage.getMessage(errMsg);
	    
		String path = UIContext.getPathBase(req);
    	String pathFinal = labels.getMessage(DELEGATION_KEY);
    	String noSelfDelegateCue = messages.getMessage(NO_ACCESS_TO_SELF_DELEGATE);
	  	req.setAttribute("message",message);
	    blankPage = BlankPageMsg.getBlankMsgPage (req, message, noSelfDelegateCue, path, pathFinal, true);
	    	
	    toHtml(blankPage, req, res);
	    }
	}

    }

    /**
     * Builds the picker page. For a non-empty list it writes one row per system user, each with a
     * radio button whose value is the user's DN. For a null or empty list it writes only a cue and
     * a back button. The path names the selected person followed by the delegation label.
     */
    private String createSystemUserScreen(HttpServletRequest req, HttpSession session, Collection systemUserList, I18NMessage labels, I18NMessage messages)
    	throws ServletException, IOException {
    	
    	// retrieve selected person.
    	String personDN = NavigationHelper.getSelectedPerson(req);

    	 // page header
        StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		page.addAttribute("name", "delegate_list_servlet");
		xml.append(page.open());

		Tag head = new Tag("head");
		xml.append(head.open());
		String name="";
		// Name lookup failures are ignored so the picker still renders, with an empty person
		// segment in the path.
		try {
			name = NameUtility.getName(req, personDN, "Person");
		} catch (Exception e) {
		}
		String pathText = Path.getPath(labels, new String[] {UIContext.getPathBase(req), labels.getMessage(PEOPLE_MGMT),
				name, labels.getMessage(DELEGATION_KEY)});
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());
		Tag path = new Tag("path", pathText);
		xml.append(path.toString());
		String delegationListLabel = labels.getMessage(SELECT_USER);
		Tag pathFinal = new Tag("finalPath", delegationListLabel);
		xml.append(pathFinal.toString());
		xml.append(pathInfo.close());
		xml.append(head.close());
    	
    	
	    Tag body = new Tag("body");
	    xml.append(body.open());
	    
    	// if we have a non-empty systemUserList, then we want to list all the users 
    	// in a selectable list.
	   if (systemUserList != null && !systemUserList.isEmpty()) {
	   	
		String cueMessage = messages.getMessage(SELECT_USER_CUE);
		Tag cue = new Tag("cue", cueMessage);
		xml.append(cue.toString());
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "ORG_PEOPLE_MODIFY_OPTIONS_DELEGATEAUTHO_LIST"));
	
		Tag list = new Tag("list");
		list.addAttribute("dataCols", "1");
		list.addAttribute("actionCols", "1");
		xml.append(list.open());
	
		// list header
		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		xml.append(listHeader.open());
	
		// list header buttons
		String addDelegateAlt = labels.getMessage(ADD_DELEGATE_ALT);
		// Continue button script, traced:
		// javascript:getDelegate(document.forms['body'],'delegate_list_servlet','search'), which
		// names this servlet with the argument "search".
		StringBuffer buttonURL = new StringBuffer(JS_GET_DELEGATE);
		buttonURL.append("delegate_list_servlet");
		buttonURL.append("','");
		buttonURL.append("search");
		buttonURL.append("')");
		Tag button = new Tag("button");
		xml.append(button.open());
		Tag url = new Tag("url", buttonURL.toString());
		xml.append(url.toString());
		Tag alt = new Tag("alt", addDelegateAlt);
		xml.append(alt.toString());
		Tag image = new Tag("image", CONTINUE_BUTTON);
		xml.append(image.toString());
		xml.append(button.close());
		
		String cancelAlt = labels.getMessage(CANCEL_ALT);
		Button cancelButton = new Button("person_submenu", cancelAlt, CANCEL_IMG, "post");
		xml.append(cancelButton.toString());
	
		// Column Header For Radio Button
		Tag colHeader1 = new Tag("colHeader");
		// The unlabelled header sits over the radio-button action column; the login header that
		// follows is the single data column declared on the list.
		xml.append(colHeader1.toString());
	
	//	 Column Header for the Login Name
		String loginLabel = labels.getMessage(LOGIN_NAME);
		Tag colHeader3 = new Tag("colHeader", loginLabel);
		colHeader3.addAttribute("sort", "text");
		xml.append(colHeader3.toString());
		xml.append(listHeader.close());
	
		Tag listBody = new Tag("listBody");
		listBody.addAttribute("noAbort", "true");
		xml.append(listBody.open());
	
		// hidden field with message to use for javascript alert
		Tag radioMsg = new Tag("input");
		radioMsg.addAttribute("type", "hidden");
		radioMsg.addAttribute("name", "radioMessage");
		radioMsg.addAttribute("value", messages.getMessage(SELECT_ONE_ENTRY_MSG));
		xml.append(radioMsg.toString());
	
//		 rows of form elements
		Iterator it = systemUserList.iterator();
		while (it.hasNext()) {
		    SystemUser userDelegate = (SystemUser) it.next();		    
		    String userDelegateDN = userDelegate.getDistinguishedName().getAsString();
		    String userDelegateID = userDelegate.getUserId();
	
		    // new row
		    Tag row = new Tag("row");
			xml.append(row.open());
		
			// first cell is radio button including dn
			Tag input = new Tag("input");
			input.addAttribute("type", "radio");
			// Named TARGET_USER_DN so that, when the form is posted back to this servlet, the
			// chosen DN is read as the target_user_dn parameter in service.
			input.addAttribute("name", TARGET_USER_DN);
			input.addAttribute("value", userDelegateDN);
			
			Tag action = new Tag("action", input);
			xml.append(action.toString());
			
			// The user ID is wrapped in CDATA rather than passed through
			// TextUtility.escapeSpecialCharacters as in the delegate list.
			Tag cell2 = new Tag("data", new StringBuffer().append("<![CDATA[").append(userDelegateID).append("]]>").toString());
			xml.append(cell2.toString());
		
			xml.append(row.close());
		}
	
		xml.append(listBody.close());
		xml.append(list.close());
	
		// Display an appropriate message
    } else {
		// Reached for a null or empty list, including when getUserList logged a lookup failure and
		// returned its empty Vector.
		Tag cue = new Tag("cue", messages.getMessage(NO_USER_CUE));
		xml.append(cue.toString());
		Tag form = new Tag("form");
		form.addAttribute("noAbort", "true");
		form.addAttribute("no_reset", "false");
		form.addAttribute("submitButton", "false");
		xml.append(form.open());
			
		// BACK_SCRIPT calls the page's goBack() script, so this button does not post to a servlet.
		Button backButton = new Button(BACK_SCRIPT, labels.getMessage(BACK_ALT), BACK_IMG);
		xml.append(backButton.toString());
				
		xml.append(form.close());
    }

	xml.append(body.close());
	xml.append(page.close());
	return xml.toString();
    }
   
    /**
     * Fetches the target user's delegates, stores the collection in the session, and renders it as
     * a list with one action column and five data columns plus add, delete and cancel buttons.
     * getDelegateList raises AppProcessingException for an authorization refusal; its other
     * failures just produce an empty list.
     */
    private String createDelegateListScreen(HttpServletRequest req, HttpSession session, String targetUserDN, 
    		I18NMessage labels, I18NMessage messages)
	    throws AppProcessingException, ServletException, IOException {
    	
    	String uiContext = UIContext.getUIContext(req);
	

    	// Extract all the delegation rules for user with UserDN as targetUserDN.
	Collection delegateList = getDelegateList(req, targetUserDN);

	// Stored before rendering. The row indices below are positions in this collection's iteration
	// order, so an index finds its delegate only while this session copy is the one rendered here.
	session.setAttribute(DELEGATE_VECTOR, delegateList);

	// page header
	StringBuffer xml = new StringBuffer("");
	Tag page = new Tag("page");
	page.addAttribute("name", "delegate_list_servlet");
	xml.append(page.open());

	// page head
	Tag head = new Tag("head");
	xml.append(head.open());
	
	String pathText = "";
	String personDN = NavigationHelper.getSelectedPerson(req); 
	String helpTopic="";	
	
	// Outside the administrator contexts the path is only the base. Inside them it names the
	// selected person and the target system user, and a different help topic is used.
	if (!uiContext.equals("myOrganization") && !uiContext.equals("search")) {
		pathText = UIContext.getPathBase(req);
        helpTopic = "MYENROLE_DELEGATEAUTHO_LIST"; 
    } else {
		String personName = NameUtility.getName(req, personDN, "Person");
		String targetUserName = NameUtility.getName(req, targetUserDN, "SystemUser");
		pathText = Path.getPath(labels, new String[] { UIContext.getPathBase(req), labels.getMessage(PEOPLE_MGMT),
			personName, targetUserName});
	helpTopic="ORG_PEOPLE_MODIFY_OPTIONS_DELEGATEAUTHO_LIST";	
	}
//	 path Information
	Tag pathInfo = new Tag("pathInfo");
	pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
	xml.append(pathInfo.open());
	Tag path = new Tag("path", pathText);
	xml.append(path.toString());
	String delegationListLabel = labels.getMessage(DELEGATION_KEY);
	Tag pathFinal = new Tag("finalPath", delegationListLabel);
	xml.append(pathFinal.toString());
	xml.append(pathInfo.close());
	xml.append(head.close());

	// page body
	Tag body = new Tag("body");
	xml.append(body.open());

	// list Cue
	String cueMessage = messages.getMessage(CUE);
	Tag cue = new Tag("cue", cueMessage);
	xml.append(cue.toString());
	xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));

	// data list
	Tag list = new Tag("list");
	list.addAttribute("dataCols", "5");
	list.addAttribute("actionCols", "1");
	xml.append(list.open());

	// list header
	Tag listHeader = new Tag("listHeader");
	listHeader.addAttribute("noAbort", "true");
	xml.append(listHeader.open());

	// list header buttons
	String addDelegateAlt = labels.getMessage( ADD_DELEGATE_ALT);
	// Add targets find_user_servlet with the "search" argument and is shown even for an empty
	// list, whereas delete appears only when there is at least one delegate.
	Button newButton = new Button("find_user_servlet", addDelegateAlt, "buttonadd", "post", "search");
	xml.append(newButton.toString());

	if (delegateList != null && !delegateList.isEmpty()) {
		String deleteAltText = labels.getMessage(DELETE_ALT);
		Button deleteButton = new Button("delegate_disp_servlet", deleteAltText, "buttondelete", "post", DELETE);
		xml.append(deleteButton.toString());
	}

	// Cancel is left out when the page is reached through the "delegateAuthority" shortcut.
	if (!(ShortCutContext.getShortCutContext(req).equals("delegateAuthority"))) {
	    Button cancelButton = new Button("person_submenu", labels.getMessage(CANCEL_ALT),
		    "buttoncancel", "post");
	    xml.append(cancelButton.toString());
	}

	// Column Header For Radio Button
	Tag colHeader1 = new Tag("colHeader");
	// With this unlabelled header over the radio column, the five labelled headers below match the
	// one action column and five data columns declared on the list.
	xml.append(colHeader1.toString());

	// Column Header for the Login Name
	String loginLabel = labels.getMessage(LOGIN_NAME);
	    	Tag colHeader3 = new Tag("colHeader", loginLabel);
	    	colHeader3.addAttribute("sort", "text");
	    	xml.append(colHeader3.toString());
	
	    	// Column Header for Name
	    	String nameLabel = labels.getMessage(NAME);
	    	Tag colHeader4 = new Tag("colHeader", nameLabel);
	    	colHeader4.addAttribute("sort", "anchor");
	    	xml.append(colHeader4.toString());
	
	// Column header for status
	    	String statusLabel = labels.getMessage("status");
	    	Tag colHeader5 = new Tag("colHeader", statusLabel);
	    	colHeader5.addAttribute("sort", "text");
	    	xml.append(colHeader5.toString());	
	
	    	// Column Header for From Date
	    	String fromDateLabel = labels.getMessage(FROM_DATE);
	    	Tag colHeader6 = new Tag("colHeader", fromDateLabel);
	    	colHeader6.addAttribute("sort", "date");
	    	xml.append(colHeader6.toString());
	
	    	// Column Header for To Date
	    	String toDateLabel = labels.getMessage(TO_DATE);
	    	Tag colHeader7 = new Tag("colHeader", toDateLabel);
	    	colHeader7.addAttribute("sort", "date");
	    	xml.append(colHeader7.toString());
	
	xml.append(listHeader.close());

	Tag listBody = new Tag("listBody");
	xml.append(listBody.open());

	// hidden field with error message to use for javascript alert if nec
	String errMsg = (String) req.getAttribute("delegate_error_msg");
	// Only a non-empty request attribute becomes the hidden "message" input; null and empty
	// strings add nothing.
	if ((errMsg != null) && (!errMsg.equals(""))) {
	    Input msgHidden = new Input("hidden", "message", errMsg);
	    xml.append(msgHidden.toString());
	}

//	 rows of form elements
	Iterator it = delegateList.iterator();
	// i counts rows from 0 and is the only link between a row and its delegate: it is both the
	// radio value and the last argument of the details link.
	int i = 0;
	while (it.hasNext()) {
	    DelegateDisplayInfo delegate = (DelegateDisplayInfo) it.next();

	    // new row
	    Tag row = new Tag("row");
	    xml.append(row.open());
	
	    // first cell is radio button including index of entry in delegates
	    Tag input = new Tag("input");
	    input.addAttribute("type", "radio");
	    input.addAttribute("name", "delegate_index");
	    input.addAttribute("value", Integer.toString(i));
	    Tag action = new Tag("action", input);
	    xml.append(action.toString());            

		//first cell is login, as an anchor to the delegate details
	Tag cell2 = new Tag("data");
	Tag anchor = new Tag("a",TextUtility.escapeSpecialCharacters(delegate.getUserID()));
	// For the third row, i is 2 and the href becomes
	// javascript:getDelegate(document.forms['body'],'delegate_disp_servlet','modify','2').
	StringBuffer getDelegateURL = new StringBuffer(JS_GET_DELEGATE);
	getDelegateURL.append("delegate_disp_servlet");
	getDelegateURL.append("','");
	getDelegateURL.append("modify");
	getDelegateURL.append("','");
	getDelegateURL.append(Integer.toString(i));
	getDelegateURL.append("')");
	anchor.addAttribute("href",getDelegateURL.toString());
	cell2.setValue(anchor);
	xml.append(cell2.toString());

	    // second cell is delegate name
	    Tag cell1 = new Tag("data", TextUtility.escapeSpecialCharacters(delegate.getName()));
	    xml.append(cell1.toString());
	    
	    // third cell is status
	    boolean status = delegate.getStatus();
	    Tag cell3 = new Tag("data");
	    // true renders the "active" label and false the "inactive" label, so every row gets
	    // exactly one status text.
	    if(!status){
	    	String inactiveLabel = labels.getMessage("inactive");
	    	cell3.setValue(inactiveLabel);
	    }
	    else if(status){
	    	String activeLabel = labels.getMessage("active");
	    	cell3.setValue(activeLabel);
	    }
	    xml.append(cell3.toString());

	    // fourth cell is from date
	    Date startDate = delegate.getStartDate();
	    // The visible text comes from getDate, while the msecs attribute carries the raw epoch
	    // milliseconds next to the column's "date" sort type. getTime is called on both dates, so
	    // each delegate needs a start and an end date.
	    Tag cell4 = new Tag("data", getDate(req, startDate));
	    cell4.addAttribute("msecs", "" + startDate.getTime());
	    xml.append(cell4.toString());
	    

	    // fifth cell is to date
	    Date endDate = delegate.getEndDate();
	    Tag cell5 = new Tag("data", getDate(req, endDate));
	    cell5.addAttribute("msecs", "" + endDate.getTime());
	    xml.append(cell5.toString());


	    xml.append(row.close());
	    i++;
	}

	xml.append(listBody.close());
	xml.append(list.close());

	xml.append(body.close());
	xml.append(page.close());

	return xml.toString();
    }

    /**
     * Asks a fresh DelegationManager bean for the delegates of targetUserDN, authenticating with
     * the Subject stored in the session under "subject". An authorization refusal becomes an
     * AppProcessingException keyed "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED". Each other
     * caught failure is logged and returns the collection as it stands, which is still the initial
     * empty Vector unless the bean call has already completed.
     */
    private Collection getDelegateList(HttpServletRequest req, String targetUserDN)
	    throws AppProcessingException {
	SystemLog systemLog = SystemLog.getInstance();
	DelegationManager delegationManager = null;
	Collection delegates = new Vector();
	getUserAuthInfo(req);
	try {
	    // get a new instance of DelegationManager 

	    DelegationManagerHome delegationManagerHome = (DelegationManagerHome) EJBFactory
			.getHome("enroleejb.DelegationManagerHome",
			delegationManagerHomeClass == null
	    		? delegationManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.user.DelegationManagerHome")
	    		: delegationManagerHomeClass);

	    delegationManager = delegationManagerHome.create();

	    // get the list of delegates
	    systemLog.logDebug(this, "Getting delegate list from bean for user: " + targetUserDN);
	    // getSession(false) assumes service has already confirmed that a session exists.
	    HttpSession session = req.getSession(false);
    	Subject subject = (Subject) session.getAttribute("subject");
    	AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
    	delegates = delegationManager.getDelegateList(signedToken,new DistinguishedName(targetUserDN));
		systemLog.logDebug(this, "Got " + delegates.size() + " delegates from bean for user: "
							+ targetUserDN);
	} catch (ApplicationException e) {
	    systemLog.logError(this, "[DelegateListServlet]-getDelegateList()-- Error Msg: "
		    + e.getMessage(), e);
	    return delegates;
	} catch (NamingException e) {
	    systemLog.logError(this, "[DelegateListServlet]-getDelegateList()-- Error Msg: "
		    + e.getMessage(), e);
	    return delegates;
	} catch (EnroleAuthorizationException e) {
	    systemLog.logError(this, "[DelegateListServlet]-getDelegateList()-- Error Msg: "
		    + e.getMessage(), e);
	    throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
	} catch (CreateException e) {
	    systemLog.logError(this, "[DelegateListServlet]-getDelegateList()-- Error Msg: "
		    + e.getMessage(), e);
	    return delegates;
	} catch (AppProcessingException e) {
	    systemLog.logError(this, "[DelegateListServlet]-getDelegateList()-- Error Msg: "
		    + e.getMessage(), e);
	    return delegates;
	} catch (RemoteException e) {
	    systemLog.logError(this, "[DelegateListServlet]-getDelegateList()-- Error Msg: "
		    + e.getMessage(), e);
	    return delegates;
	} finally {

	    // The bean is removed in finally on every path, including the early returns; removal
	    // failures are swallowed so they cannot replace the result or the thrown exception.
	    try {
		if (delegationManager != null) {
		    delegationManager.remove();
		}
	    } catch (Exception e) {
	    }
	}

	return delegates;
    }

    /**
     * Retrieves the system users owned by the given person.
     * 
     * @param req
     *            The request from the client.
     * @return The collection of system users.
     * @throws ServletException 
     * @throws IOException 
     */
    private Collection getUserList(HttpServletRequest req, HttpSession session, UserAuthInfo userAuthInfo, String personDN) throws ServletException, IOException {
    	// Each caught failure is logged and leaves usersList as the empty Vector(0), which service
    	// treats as no users found; unlike getDelegateList, nothing is rethrown as an
    	// authorization error.
    	SystemLog systemLog = SystemLog.getInstance();
    	DistinguishedName personDName = new DistinguishedName(personDN);
    	Collection usersList = new Vector(0);  
    	DelegationManager delegationManager = null;

    	try {
    	    // get a new instance of DelegationManager from home
             
                DelegationManagerHome delegationManagerHome = (DelegationManagerHome) EJBFactory
                    .getHome("enroleejb.DelegationManagerHome",
                             delegationManagerHomeClass == null
                             ? delegationManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.user.DelegationManagerHome")
                             : delegationManagerHomeClass);


    		delegationManager = delegationManagerHome.create();

		SystemLog.getInstance().logDebug(this, "Getting user list from bean for person: " +
					personDN);
    	Subject subject = (Subject) session.getAttribute("subject");
    	AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
		// Callers cast each element of the returned collection to SystemUser.
		usersList = delegationManager.getSystemUserByPersonDN(signedToken,personDName);
		SystemLog.getInstance().logDebug(this, "Got " + usersList.size() +
						 	" users from bean for user: " + personDN);
    	} catch (ApplicationException e) {
	    systemLog.logError(this, "[DelegateListServlet.getUserList()-- " + e.getMessage(),
		    e);
	
    	} catch (NamingException e) {
    	    systemLog.logError(this, "[DelegateListServlet.getUserList()-- " + e.getMessage(),
    		    e);
    	} catch (CreateException e) {
    	    systemLog.logError(this, "[DelegateListServlet.getUserList()-- " + e.getMessage(),
    		    e);
    	} catch (RemoteException e) {
    	    systemLog.logError(this, "[DelegateListServlet.getUserList()-- " + e.getMessage(),
    		    e);
    	} finally {

			try {
				if (delegationManager != null) {
					delegationManager.remove();
				}
			} catch (Exception e) {
			}
    	}
    	
    	return usersList;

    }

    /**
     * Formats a date for display through ClientDateFormatter, passing the request and the "MM"
     * argument unchanged.
     */
    private String getDate(HttpServletRequest req, Date date) {
	return ClientDateFormatter.getClientDate("MM", date, req);
    }

    /**
     * Forwards within this web application to "/" + page; for example, "person_submenu" becomes
     * "/person_submenu". Any failure is logged and turned into a ServletException with no cause,
     * which no caller in this class catches again.
     */
    private void forwardPage(HttpServletRequest req, HttpServletResponse res, String page)
	    throws ServletException {

	try {
	    getServletContext().getRequestDispatcher("/" + page).forward(req, res);
	} catch (Exception e) {
	    SystemLog systemLog = SystemLog.getInstance();
	    systemLog.logError(this,
		    "[ProvisioningPolicyListServlet]-forwardPage()-- Error Msg: " + e.getMessage(), e);
	    throw new ServletException();
	}

    }
    
    // cached class of the DelegationManager home interface
    static Class delegationManagerHomeClass = null;        
    /**
     * Resolves a class by name and rethrows ClassNotFoundException as NoClassDefFoundError. Being
     * an Error, that passes the catch clauses in getDelegateList and getUserList. The cache field
     * is unsynchronized, so concurrent first calls may each load the class and store the same
     * Class object.
     */
    static Class loadClass(String className) {                      
        try {                                                       
         return Class.forName(className);                        
        } catch (ClassNotFoundException e) {                        
         throw new NoClassDefFoundError(e.getMessage());         
        }                                                           
    }

}
