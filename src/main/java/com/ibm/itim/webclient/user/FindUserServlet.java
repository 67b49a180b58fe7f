/*
 * Runs a paged search for system users whom the signed-in user may add as delegates. With a
 * destination_servlet parameter, it instead lists users with checkboxes for a system-role form.
 * service reads the command parameter. "search" first asks a delegation-manager bean whether the
 * current user may add a delegate for the session's target_user_dn, then renders the criteria
 * form, whose hidden command field posts back to run the search. Any other command redraws the
 * form with a message, renders an empty-result page, or renders the result list. getUserCollection
 * builds an eruid LDAP filter, runs it for page 1, and keeps the search in the session so later
 * page numbers read other pages of the same results. Each screen is built as XML with Tag and
 * Button and passed to toHtml with a styleParams map.
 */
package com.ibm.itim.webclient.user;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.ejb.user.DelegationManager;
import com.ibm.itim.apps.ejb.user.DelegationManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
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
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NameUtilityException;
import com.ibm.itim.webclient.util.NavigationException;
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

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * setUTF8ContentType, getLocale, getUserAuthInfo, setAbortURL, escapeUnicodeInJS and toHtml are
 * not declared here and come from ListRenderingServlet or its ancestors.
 */
public class FindUserServlet extends ListRenderingServlet {

    /**
     * Labels-bundle key for the final breadcrumb on the result list when no destination servlet is
     * given.
     */
    private static final String SEARCH_RESULT_KEY = "searchresultlist";

    /**
     * Labels-bundle key of the cue shown above the result list.
     */
    private static final String SELECT_DELEGATE_CUE_KEY = "delegateSelectDelegateToAdd";
    
    private static final String NAME = "name";

    /**
     * Labels-bundle key of the criteria field label; fillSpace turns its spaces into &#160; before
     * it is used.
     */
    private static final String ENROLE_USERID_CONTAINS = "enRoleUserIDContains";

    private static final String EMAIL = "email";

    private static final String LOGIN_NAME = "login";

    private static final String FROM_DATE = "fromDate";

    private static final String TO_DATE = "toDate";

    private static final String SELECT = "Select";

    private static final String SELECT_USER = "selectuser";
    
    private static final String PEOPLE = "System User";

    private static final String STATUS = "status";
    
    private static final String ACTIVE = "active";
    
    private static final String INACTIVE = "inactive";

    private static final String USER_ID = "userID";

    /**
     * Labels-bundle key of the text handed to the add button's script as its no-selection message.
     */
    private static final String SELECT_SOMETHING = "noselection";

    private static final String PAGE_LINK = "pageLink";

    private static final String DELEGATION_SEARCH = "DelegateSearch";

    private static final String DELEGATION_KEY = "delegation";

    private static final String DELEGATION_ADD_AS_KEY = "delegationAddAs";

    /**
     * Messages-bundle key of the cue on the criteria page.
     */
    private static final String CUE = "DelegationSearchCue";

    private static final String DELEGATE_ADD_AS_URL = "DelegateDisplayServlet?COMMAND = add";

    private static final String ADD_AS_ALT = "addAsDelegateAlt";

    private static final String DELEGATE_ADD_AS_IMAGE = "buttonadd";

    private static final String ADD_AS_DELEGATE_ALT = "addAsDelegateAlt";

    private static final String ABORT_ALT = "abortAlt";

    private static final String ABORT_IMG = "buttonabort";

    private static final String COMMAND = "COMMAND";
    
    /**
     * Serves both as the command value that opens the criteria page and as the Labels key for the
     * "search" breadcrumb text.
     */
    private static final String SEARCH = "search";
    
    private static final String RUNSEARCH = "runsearch";
    
    /**
     * Name of the text field holding the user ID fragment; service and getUserCollection read it
     * back through the same literal "search_param".
     */
    private static final String SEARCH_PARAM = "search_param";
    
    /**
     * Every row checkbox in destination mode shares this name, so one submit posts all checked DNs
     * under a single parameter.
     */
    public static final String SYSTEM_USER_DN = "system_user_dn";
    
    /**
     * Hidden field written once per row with that row's index, so one post carries several values
     * under this name.
     */
    public static final String LINE_NO = "lineno";
    
    /**
     * Script URL for the system-role add button; it submits the form named body with the control
     * name system_role_control and the action add.
     */
    private static final String SYSTEMROLE_ADD_URL =
        "javascript:submitSystemRole(document.forms['body']," +
        "'system_role_control' ," +
        "'add' )";
    
    /**
     * Attribute names put on form tags with the value "false"; the reset attribute's name is the
     * literal no_reset.
     */
    private static final String SUBMIT_BUTTON = "submitButton";
    
    private static final String RESET_BUTTON = "no_reset";
    
    private static final String BACK_ALT = "backAlt";
    
    /**
     * Messages-bundle key shown when the criteria form is submitted with an empty field and no
     * later page is requested.
     */
    private static final String NO_SEARCH_PARAM = "noSearchParam";
    
    /**
     * Messages-bundle key for the cue of the empty-result page; service also passes it to
     * listEmptyXML as its cueKey.
     */
    private static final String NO_SEARCH_RESULT = "noSearchresults";
    
    public void service(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {

    	// The content type is set before any forward or output, so every branch answers in UTF-8.
    	setUTF8ContentType(res);
		
		// getSession(false) creates no session, so a missing one means the login has timed out.
		// The user is sent to the logon page with a timeout message from the tmsMessages bundle
		// instead of running a search.
		HttpSession session = req.getSession(false);
        if (session == null) {
            // Obtain the multiple-language message
            I18NMessage i18nMessage = new I18NMessage(getLocale(req), "tmsMessages");
            String message = i18nMessage.getMessage("main.jsp.sessionTimeout");
            // forward to message page
            req.setAttribute("message", message);
            forwardPage(req, res, "logon");
            return;
        }
		
		Locale locale = getLocale(req);
		I18NMessage messages = new I18NMessage(locale, "Messages");
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        Collection userList;
        String content = "";

        // The command parameter picks the branch: "search" opens the criteria page. Any other
        // value, such as the runSearch posted by the criteria form, runs or pages the search.
        String action = req.getParameter("command");
        // Holds the command value for the rendered page and is passed to toHtml; the criteria page
        // gets "runSearch" and the list pages get "add".
        Map styleParams = new HashMap();

        // Are we dealing with a new search request/first time
        // or have we already executed one and selecting the next pages
        if (action.equals(SEARCH)) {
        	// Verify that the current user may add a delegate
        	// before showing the search criteria page.
        	try {
        		// A false answer and an authorization failure both end as the
        		// OPERATION_NOT_ALLOWED code. The user then returns to delegate_list_servlet with
        		// the translated tmsMessages text instead of seeing the form.
        		if (!this.isAddDelegateOperationAllowed(req, session)) {
        			throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
        		}
        	} catch (AppProcessingException ae) {
        		I18NMessage errMessages = new I18NMessage(locale, "tmsMessages");
        		req.setAttribute("message", errMessages.getMessage(ae.getErrorCode()));
        		forwardPage(req,res,"delegate_list_servlet");
        		return;
        	}

        	content = createDelegateSearchScreen(req);
        	styleParams.put("command", "runSearch");
        } else {
        	// User forgot to specify a search criteria
        	// now land here by again presenting the criteria page
        	// with a message.
        	int pageNo = SearchUtility.getRequestedPageNo(req);
            // A page number below 1 marks a fresh search. With no page and a blank field, e.g. "
            // ", there is nothing to search, so the form is shown again with the noSearchParam
            // message. A page number of 1 or more skips this check because the stored search is
            // reused.
            String inputFilter = req.getParameter("search_param");
        	if (pageNo < 1 && (inputFilter == null || inputFilter.trim().length() == 0)) {
        		content = createDelegateSearchScreen(req);
        		req.setAttribute("message", messages.getMessage(NO_SEARCH_PARAM));
        	} else {
        		// user has specified some search criteria or 
        		// landed on the search result page anticipated
        		// check if search result is empty and act accordingly
        		userList = getUserCollection(req, userAuthInfo);
        		// A null or empty collection, including a page emptied by removing the current
        		// user, gets the empty-result page with a back button instead of an empty table.
        		if (userList == null || userList.isEmpty()) {
        			content = listEmptyXML(req, NO_SEARCH_RESULT, "Search");
        		} else {
        			content = createSearchResultScreen(req, userList);
        		}
        		// Set for both the result page and the empty-result page, unlike the criteria
        		// branches above.
        		styleParams.put("command", "add");
        	}
        }

        
        toHtml(content, styleParams, req, res);
    	return;
    }

    /**
     * Decides whether the signed-in user may add a delegate for the owner whose DN is in the
     * session under target_user_dn. It gets the home through EJBFactory as
     * enroleejb.DelegationManagerHome and creates a bean. It then asks the bean, passing the
     * authentication object taken from the session Subject, the owner DN and the operation code
     * "w". An EnroleAuthorizationException becomes AppProcessingException with
     * OPERATION_NOT_ALLOWED. Any other failure is only logged and leaves false, which service
     * treats the same way.
     */
    private boolean isAddDelegateOperationAllowed(HttpServletRequest req, HttpSession session) throws AppProcessingException {
    	SystemLog systemLog = SystemLog.getInstance();
    	DelegationManagerHome delegationManagerHome = null;
    	DelegationManager delegationManager = null;
    	boolean allowed = false;

    	UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);
    	String userDN = userAuthInfo.getUserDN();

    	String targetUserDN = (String) session.getAttribute("target_user_dn");

    	DistinguishedName delegateDN = new DistinguishedName(userDN);
    	DistinguishedName ownerDN = new DistinguishedName(targetUserDN);

    	try {
    		// The Class argument is resolved on first use and kept in the static
    		// delegationManagerHomeClass; later calls reuse the cached value.
    		delegationManagerHome = (DelegationManagerHome) EJBFactory.getHome(
    				"enroleejb.DelegationManagerHome",
    				delegationManagerHomeClass == null ? delegationManagerHomeClass = classForName("com.ibm.itim.apps.ejb.user.DelegationManagerHome")
    						: delegationManagerHomeClass);
    		delegationManager = delegationManagerHome.create();
    		systemLog.logDebug(this, "Checking add delegate access for userDN: " +userDN+ "to targetUserDN: "+targetUserDN);
    		Subject subject = (Subject) session.getAttribute("subject");
    		AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
    		allowed = delegationManager.isDelegateOperationAllowed(signedToken, ownerDN, "w");
    	} catch (EnroleAuthorizationException ae) {
    		systemLog.logError(this, "[FindUserServlet]-isAddDelegateOperationAllowed()-- Error Msg: " + ae.getMessage(), ae);
    		throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
    	} catch (Exception e) {
    		systemLog.logError(this, "[FindUserServlet]-isAddDelegateOperationAllowed()-- Error Msg: " + e.getMessage(), e);
    	} finally {
    		// The bean is removed on every exit path, including the rethrow above. A failure while
    		// removing it is dropped so it cannot replace the result or the original exception.
    		try {
    			if (delegationManager != null) {
    				delegationManager.remove();
    			}
    		} catch (Exception e) {

    		}
    	}
    	return allowed;
    }

    /**
     * Create page to show search criteria  
     * @param req request
     * @return String representation of the page in xml format 
     */
    private String createDelegateSearchScreen(HttpServletRequest req) {
    	// Builds the criteria page XML: a head with the breadcrumb, then a body with a cue, a help
    	// icon and a form that posts search_param and a hidden command of runSearch back to
    	// find_user_servlet.
    	Locale locale = this.getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        // Any non-null destination_servlet value, even an empty one, switches to the system-role
        // layout. The value is echoed back in a hidden field so the next request keeps the same
        // mode.
        boolean destination = false;
        String uiContext = UIContext.getUIContext(req);
        HttpSession session = req.getSession(false);
        if (req.getParameter("destination_servlet") != null)
          destination = true;
        StringBuffer xml = new StringBuffer("");
        Tag page = new Tag("page");
        page.addAttribute("name", DELEGATION_SEARCH);
        xml.append(page.open());

        Tag head = new Tag("head");
        xml.append(head.open());

        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());
        
        // Default breadcrumb of base, delegation and search. It stays in use in destination mode
        // and whenever a lookup below throws.
        String pathText = Path.getPath(labels, new String[]{UIContext.getPathBase(req), labels.getMessage(DELEGATION_KEY), labels.getMessage(SEARCH)});
        
        String delegationListLabel = " ";
        if (destination) {
          Tag path = new Tag("path", pathText);
          xml.append(path.toString());
          delegationListLabel = labels.getMessage("systemRoles");
        } else {
          try {
            String personDN = NavigationHelper.getSelectedPerson(req);
            // Outside the myEnrole context, the breadcrumb names the person selected in navigation
            // and the system user from target_user_dn. Inside it, only the delegation label
            // follows the base.
            if (!uiContext.equals("myEnrole")) {
              String userDN1 = (String) session.getAttribute("target_user_dn");
              String personName = NameUtility.getName(req, personDN, "Person");
              pathText = Path.getPath(labels, new String[]{UIContext.getPathBase(req), labels.getMessage("peopleManagement"), personName, NameUtility.getName(req, userDN1, "SystemUser")});
            } else {
            	pathText = Path.getPath(labels, new String[]{UIContext.getPathBase(req), labels.getMessage(DELEGATION_KEY)});
            }
          } catch (NameUtilityException ne1) {
          } catch (NavigationException se) {
          }
          
          Tag path = new Tag("path", pathText);
          xml.append(path.toString());
          delegationListLabel = labels.getMessage(SEARCH);
        }
        Tag pathFinal = new Tag("finalPath", delegationListLabel);
        xml.append(pathFinal.toString());
        xml.append(pathInfo.close());
        xml.append(head.close());
        Tag body = new Tag("body");
        body.addAttribute("action", "find_user_servlet");
        xml.append(body.open());
        // add cue 
        String cueMessage = messages.getMessage(CUE);
        Tag cue = new Tag("cue", cueMessage);
        xml.append(cue.toString());
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
          "MYENROLE_DELEGATEAUTHO_ADD_search"));
        // add a new form
        Tag form = new Tag("form");
        form.addAttribute("action", "find_user_servlet");
        form.addAttribute("method", "Post");
        form.addAttribute("name", "frmmain");
        // The form carries submit and reset set to false and noAbort set to true; the two Button
        // elements below are the page's search and cancel actions.
        form.addAttribute(SUBMIT_BUTTON, "false");
        form.addAttribute(RESET_BUTTON, "false");
        form.addAttribute("noAbort", "true");
        xml.append(form.open());
        
        // add a button for searching
        Button searchButton = new Button("find_user_servlet", labels.getMessage("search"), "buttonsearch", "post", "runSearch");
        xml.append(searchButton.toString());

        // add an abort button
        Button backButton = new Button("delegate_list_servlet", labels.getMessage(ABORT_ALT), "buttoncancel", "post");
        xml.append(backButton.toString());
        
        
        // Add form element for the user ID search item
        Tag formElement = new Tag("formElement");
        String namecontains = labels.getMessage(ENROLE_USERID_CONTAINS);
        // fillSpace writes spaces as &#160;, so the words of the label are joined by non-breaking
        // spaces.
        formElement.addAttribute("label", fillSpace(namecontains));
        xml.append(formElement.open());
        
        Tag paramInput =  new Tag("input");
        paramInput.addAttribute("type", "text");
        paramInput.addAttribute("name", SEARCH_PARAM);
        xml.append(paramInput.toString());

        // Carries runSearch even when the form is submitted without the search button, so service
        // takes the search-running branch and not the "search" branch.
        Tag hiddenCommand = new Tag("input");
        hiddenCommand.addAttribute("type", "hidden");
        hiddenCommand.addAttribute("name", "command");
        hiddenCommand.addAttribute("value", "runSearch");
        xml.append(hiddenCommand.toString());

        Tag hiddenTarget = new Tag("input");
        hiddenTarget.addAttribute("type", "hidden");
        hiddenTarget.addAttribute("name", "target");
        hiddenTarget.addAttribute("value", "find_user_servlet");
        xml.append(hiddenTarget.toString());
        if (destination) {
          Tag hiddenDestination = new Tag("input");
          hiddenDestination.addAttribute("type", "hidden");
          hiddenDestination.addAttribute("name", "destination_servlet");
          hiddenDestination.addAttribute("value", TextUtility.escapeSpecialCharacters(req.getParameter("destination_servlet")));
          xml.append(hiddenDestination.toString());
        }
        xml.append(formElement.close());
        xml.append(form.close());
        xml.append(body.close());
        xml.append(page.close());

        return xml.toString();
      }

    /**
     * Builds the result list: breadcrumb, add and back buttons, a header with an empty selector
     * column plus user ID, name and status, one row per SystemUser, then page links. The row
     * selector and the add action depend on destination_servlet, so the criteria page and this
     * page must see the same parameter.
     */
    private String createSearchResultScreen(HttpServletRequest req, Collection userList) {
        Locale locale = this.getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        boolean destination = false;
        String uiContext = UIContext.getUIContext(req);
        if (req.getParameter("destination_servlet") != null)
          destination = true;
        StringBuffer xml = new StringBuffer("");
        Tag page = new Tag("page");
        page.addAttribute("name", DELEGATION_KEY);
        xml.append(page.open());

        Tag head = new Tag("head");
        xml.append(head.open());

        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());
        String pathText=UIContext.getPathBase(req);
        HttpSession session = req.getSession(false);
        // Organization DN stored in the session under systemRoleOrgDN; in destination mode it is
        // passed with the systemrole label to Path.getPath to form the final breadcrumb.
        String orgDN = (String)session.getAttribute("systemRoleOrgDN");
        String delegationListLabel="";
        if (destination) {
          Tag path = new Tag("path",pathText);
          xml.append(path.toString());
          delegationListLabel = Path.getPath(labels, true,orgDN,labels.getMessage("systemrole"));
        } else {
          try {
            String personDN = NavigationHelper.getSelectedPerson(req);
            if (!uiContext.equals("myEnrole")) {
              String userDN1 = (String) session.getAttribute("target_user_dn");
              String personName = NameUtility.getName(req, personDN, "Person");
              pathText = Path.getPath(labels, new String[]{UIContext.getPathBase(req), labels.getMessage("peopleManagement"), personName, NameUtility.getName(req, userDN1, "SystemUser")});
            } else {
            	pathText = Path.getPath(labels, UIContext.getPathBase(req), labels.getMessage(DELEGATION_KEY));
            }
          } catch (NameUtilityException ne) {
          } catch (NavigationException ne) {
          }
          Tag path = new Tag("path", pathText);
          xml.append(path.toString());
          delegationListLabel = labels.getMessage(SEARCH_RESULT_KEY);
        }
        Tag pathFinal = new Tag("finalPath", delegationListLabel);
        xml.append(pathFinal.toString());
        xml.append(pathInfo.close());
        xml.append(head.close());
        Tag body = new Tag("body");
        xml.append(body.open());
        // add cue 

        String cueMsg = labels.getMessage(SELECT_DELEGATE_CUE_KEY);
        Tag cue = new Tag("cue", cueMsg);
        xml.append(cue.toString());
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
          "MYENROLE_DELEGATEAUTHO_LIST"));

        // add a list
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "4");
        list.addAttribute("actionCols", "0");
        xml.append(list.open());
        Tag listHeader = new Tag("listHeader");
        xml.append(listHeader.open());
        Tag subtitle = new Tag("subtitle");
        // The abort target defaults to the delegate list; the system_role_control branch below
        // sets role_list, and the later call wins.
        setAbortURL(req, "delegate_list_servlet");
        String addDelegateAlt = "";
        // Without destination_servlet, the add button runs submitSearch toward
        // delegate_disp_servlet with the add command and the noselection text. That text is passed
        // through escapeUnicodeInJS because it sits inside a quoted script argument.
        if (req.getParameter("destination_servlet") == null) {
          addDelegateAlt = labels.getMessage(ADD_AS_DELEGATE_ALT);
          String messageForDumbUser = labels.getMessage(SELECT_SOMETHING);
          Button newButton = new Button(
                  "javascript:submitSearch(document.forms['body'],"
                  + " 'delegate_disp_servlet', 'add', '"+escapeUnicodeInJS(messageForDumbUser)+"');", addDelegateAlt,
                  DELEGATE_ADD_AS_IMAGE);
          xml.append(newButton.toString());
        } else if (req.getParameter("destination_servlet").equals(
                "system_role_control")) {
          addDelegateAlt = labels.getMessage("addUserAlt");
          // This button is written tag by tag, with the literal alt text "alt" and the command
          // add, rather than through Button.
          Tag button = new Tag("button");
          xml.append(button.open());
          Tag url = new Tag("url", SYSTEMROLE_ADD_URL);
          xml.append(url.toString());
          Tag alt = new Tag("alt", "alt");
          xml.append(alt.toString());
          Tag image = new Tag("image",DELEGATE_ADD_AS_IMAGE);
          xml.append(image.toString());
          Tag command = new Tag("command", "add");
          xml.append(command.toString());
          xml.append(button.close());
          setAbortURL(req, "role_list");
          destination = true;
        }
        
        // Add Back Button
        Tag backButton = new Tag("button");
        xml.append(backButton.open());
        Tag url = new Tag("url", "javascript:goBack()");
        xml.append(url.toString());
        Tag alt = new Tag("alt", labels.getMessage(BACK_ALT));
        xml.append(alt.toString());
        Tag image = new Tag("image", "buttonback");
        xml.append(image.toString());
        xml.append(backButton.close()); 
        
        // Header without text above the selector column; with the three labelled headers it makes
        // the four columns declared in dataCols.
        Tag colHeader1 = new Tag("colHeader");
        xml.append(colHeader1.toString());

        String idLabel = labels.getMessage(USER_ID);
        Tag colHeader4 = new Tag("colHeader", idLabel);
        xml.append(colHeader4.toString());

        String nameLabel = labels.getMessage(NAME);
        Tag colHeader3 = new Tag("colHeader", nameLabel);
        xml.append(colHeader3.toString());

        String statusLabel = labels.getMessage(STATUS);
        Tag colHeader5 = new Tag("colHeader", statusLabel);
        xml.append(colHeader5.toString());
        xml.append(listHeader.close());
        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());
        // Row index shared by the radio value and the suffix of that row's hidden field names. For
        // example, row 2 has rowid value "2" and fields delegate_name2, userid2, delegate_dn2 and
        // status2.
        int i = 0;
        for (Iterator userIte = userList.iterator(); userIte.hasNext(); ) {
          SystemUser systemUser = (SystemUser) userIte.next();
          String sysUserDN = systemUser.getDistinguishedName().getAsString();
          String ownerDN = systemUser.getOwnerDN().getAsString();

          String sysUserID = systemUser.getName();
          String sysOwnerName = "";
          // A failed owner-name lookup is logged at debug level, and the row shows an empty name
          // instead of dropping the user.
          try {
            sysOwnerName = NameUtility.getName(req, ownerDN, "Person");
          } catch (NameUtilityException nue) {
            SystemLog.getInstance().logDebug(this,"Can't find name for DN: " + ownerDN , nue);
          }

          Tag row = new Tag("row");
          xml.append(row.open());

            Tag cell0;
            Tag action;
            // Destination mode uses checkboxes that are all named system_user_dn and carry the
            // escaped DN, so several users can be posted together. Otherwise, radios named rowid
            // allow one pick, identified by index.
            if (destination) {
				cell0 = new Tag("input");
				cell0.addAttribute("type", "checkbox");
				cell0.addAttribute("name", SYSTEM_USER_DN);
				cell0.addAttribute("value", TextUtility.escapeSpecialCharacters(sysUserDN));
				action = new Tag("action");
				xml.append(action.open());
				xml.append(cell0.toString());

            } else {
            cell0 = new Tag("input");
            cell0.addAttribute("type", "radio");
            cell0.addAttribute("name", "rowid");
            cell0.addAttribute("value", Integer.toString(i));
            action = new Tag("action");
            xml.append(action.open());
            xml.append(cell0.toString());
          }

            Input accountName = new Input("hidden", "delegate_name"+i, sysOwnerName);
            xml.append(accountName.toString());

                  Input userID = new Input("hidden", "userid"+i, sysUserID);
                  xml.append(userID.toString());

                  Input accountDNIpt = new Input("hidden", "delegate_dn"+i, sysUserDN);
                  xml.append(accountDNIpt.toString());
                  
                  Input ipt = new Input("hidden", LINE_NO, Integer.toString(i));
                  xml.append(ipt.toString());
                  
          xml.append(action.close());

          Tag cell2 = new Tag("data", TextUtility.escapeSpecialCharacters(sysUserID));
          xml.append(cell2.toString());

          Tag cell3 = new Tag("data", TextUtility.escapeSpecialCharacters(sysOwnerName));
          xml.append(cell3.toString());

          int statusVal = systemUser.getStatus();
        Input statusHidden = new Input("hidden", "status"+i, Integer.toString(statusVal));
        xml.append(statusHidden.toString());

          Tag cell4;
          // Status 0 shows the active label, and every other value, e.g. 1, shows the inactive
          // label. The raw number is kept in the hidden status field above.
          if ( statusVal == 0) {
              String status = labels.getMessage(ACTIVE);
              cell4 = new Tag("data", status);
          } else {
              String status = labels.getMessage(INACTIVE);
              cell4 = new Tag("data", status);
          }
          
          
          xml.append(cell4.toString());

          xml.append(row.close());
          ++i;
        }
        xml.append(listBody.close());

        // Page links are added only when the collection has rows, using the page count from
        // SearchUtility.
        if (!userList.isEmpty()) {
       		String pgLinkXML = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), "find_user_servlet");
       		xml.append(pgLinkXML);
        }


        xml.append(list.close());
        xml.append(body.close());
        xml.append(page.close());

        return xml.toString();
      }

    /**
     * Obtains a paged collection of system users.
     * @return A collection of <code>SystemUser</code> objects.
     * @throws ServletException   If an unexpected WebSphere Identity Manager error occurs.
     * @throws IOException        If an I/O stream error occurs.
     */
    private Collection getUserCollection(HttpServletRequest req, UserAuthInfo userAuthInfo)
    throws ServletException, IOException {
    	// A page number below 1 runs a new search. Otherwise the earlier results are fetched
    	// through SearchUtility.getSearchMO and only the requested page is read, so paging relies
    	// on a fresh search having been bound first. Either way, the first entry whose name equals
    	// the current user ID, ignoring case, is then removed, so the signed-in user is dropped
    	// from the page.
    	SystemLog systemLog = SystemLog.getInstance();
        HttpSession session = req.getSession();
        SearchMO searchMO = null;
        SearchResultsMO resultsMO = null;
        Collection userCollection = new Vector(0);

        try {
            PlatformContext platform = ITIMPlatformContext.getInstance();
                Subject subject = (Subject)session.getAttribute("subject");

            // Obtain search results for the requested page of results
            int pageNo = SearchUtility.getRequestedPageNo(req);

            DistinguishedName mgrDN = new DistinguishedName(userAuthInfo.getUserDN());
            String uiContext = UIContext.getUIContext(req);

            // These request attributes describe a subtree SystemUser search on eruid, sorted by
            // eruid. They are set before the request is handed to SearchRequestFactory.create.
            if (pageNo < 1) {
        	req.setAttribute("category", "SystemUser");
        	req.setAttribute("attribute", "eruid");
        	req.setAttribute("orgSubTreeSearch", "true");
        	req.setAttribute("scope", "true");
            req.setAttribute("firstSortBy", "eruid");
        	  
            String inputFilter = req.getParameter("search_param");
            String searchFilter = "";
            
        	// A lone "*" or "%" keeps the value as given, so "*" yields (eruid=*). Any other text
        	// is escaped and wrapped in wildcards, so "ad(m" yields (eruid=*ad\28m*).
        	if (inputFilter.trim().equals("*") || inputFilter.trim().equals("%")) {
                
                // Search for all name
                searchFilter = "(eruid=" + inputFilter + ")";
                
        	} else {
                
                searchFilter = "(eruid=*" + escapeFilterValue(inputFilter) + "*)";
              
        	}
                      
            SearchRequestFactory sReqFac = new SearchRequestFactory();            
            SearchRequest sReq = sReqFac.create(req);                

            searchMO = new SearchMO(platform, subject);
            // The search
            searchMO.mapToSearchMO(sReq);             
            // Scope and filter are set after mapToSearchMO, so the subtree scope and the eruid
            // filter are the values in effect when execute runs.
            searchMO.setScope(SearchMO.SUBTREE_SCOPE);

            searchMO.setFilter(searchFilter);
            // save in session for paging
            session.setAttribute("searchRequest", sReq);
            session.setAttribute("searchMO", searchMO);

            // Perform the search
            resultsMO = searchMO.execute();
               
            // A non-null status key from the results is passed to the page as its message
            // attribute.
            String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
            if (statusKey != null)
                req.setAttribute("message",statusKey);

            SearchUtility.bindToSession(req, resultsMO);
            if (resultsMO != null) {
                userCollection  = resultsMO.getPage(1);
            }

          } else {
            //Obtain previous search criteria and get search results for page requested
            resultsMO = SearchUtility.getSearchMO(req);
            // Paging reads pageNo from the stored results and builds no new filter, so
            // search_param is not read on this path.
            userCollection = resultsMO.getPage(pageNo);

          }
          // A null page becomes an empty Vector, so the removal loop and the callers can iterate
          // it.
          if (userCollection == null) {
	            userCollection = new Vector(0);
          }
        }
        catch (ApplicationException ae) {
            // Both checked failure types are logged and rethrown as a ServletException that
            // carries only the message.
            systemLog.logError(this, "[FindUserServletgetUserCollection()]- : ", ae);
            throw new ServletException(ae.getMessage());
        } catch (RemoteException re) {
            systemLog.logError(this, "[FindUserServletgetUserCollection()]- : ", re);
            throw new ServletException(re.getMessage());
        }

        // Remove the current user from the results
    	String userID = userAuthInfo.getUserID().toLowerCase();
    	
    	// user is reset to null after each mismatch, so nothing is removed when the loop ends
    	// without a break. For example, with user ID "Admin", the entry named "admin" is found and
    	// removed.
    	Iterator iterator = userCollection.iterator();
    	SystemUser user = null;
    	
    	while(iterator.hasNext()) {
    		user = (SystemUser)iterator.next();

    		if (user.getName().toLowerCase().equals(userID)) {
    			break;
    		}
    		
    		user = null;
    	}
    	
    	if(user != null) {
    		userCollection.remove(user);
    	}
    	
    	return userCollection;
    }

    // Escapes the characters that would change the structure of an LDAP filter
    private static String escapeFilterValue(String value) {
        // Replaces backslash, parentheses and NUL with the LDAP hex escapes \5c, \28, \29 and \00,
        // and copies every other character unchanged. For example, a\b becomes a\5cb, and an empty
        // string returns an empty string.
        StringBuffer escaped = new StringBuffer();
        for (int idx = 0; idx < value.length(); idx++) {
            char ch = value.charAt(idx);
            switch (ch) {
                case '\\': escaped.append("\\5c"); break;
                case '(': escaped.append("\\28"); break;
                case ')': escaped.append("\\29"); break;
                case '\0': escaped.append("\\00"); break;
                default: escaped.append(ch);
            }
        }
        return escaped.toString();
    }

    /**
     * Builds the page shown when the search returns no users.
     */
    protected String listEmptyXML(HttpServletRequest req, String cueKey, String pgName) {
        // Builds a page with the delegation breadcrumb, the noSearchresults cue, a help icon and a
        // form holding only a back button that calls goBack(). pgName names the page, and quitURL
        // is welcome.html.
        Locale locale = this.getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        StringBuffer sb = new StringBuffer("");
        Tag page = new Tag("page");
        page.addAttribute("name", pgName);
        page.addAttribute("quitURL", "welcome.html");
        sb.append(page.open());

        Tag body = new Tag("body");

        Tag head = new Tag("head");
        sb.append(head.open());

        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        
        String pathText = Path.getPath(labels, new String[]{UIContext.getPathBase(req), labels.getMessage(DELEGATION_KEY)});
        
        Tag path = new Tag("path", pathText);
        sb.append(path.toString());
        
        Tag pathFinal = new Tag("finalPath", labels.getMessage(SEARCH));
        sb.append(pathFinal.toString());
        
        sb.append(pathInfo.close());
        sb.append(head.close());

        sb.append(body.open());

        // here is the cue
        String cueMessage = messages.getMessage(NO_SEARCH_RESULT);
        Tag cue = new Tag("cue", cueMessage);
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
          "MYENROLE_DELEGATEAUTHO_LIST"));
        // form without submit and reset buttons
        Tag form = new Tag("form");
        form.addAttribute(SUBMIT_BUTTON, "false");
        form.addAttribute(RESET_BUTTON, "false");
        sb.append(form.open());
        
        // Add Back Button
        Button back = new Button("javascript:goBack()", labels.getMessage(BACK_ALT), "buttonback");
        sb.append(back.toString());

        sb.append(form.close());
        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    }

  /**
    * This method is used to forward page 
    */
  private void forwardPage(HttpServletRequest request, HttpServletResponse response, String page)
    throws ServletException {
    try{
      // The leading slash makes the page name context-relative, e.g. "logon" becomes /logon. Any
      // failure is logged and replaced by a new ServletException without a cause.
      getServletContext().getRequestDispatcher("/" + page).forward(request, response);
    } catch (Exception e) {
    	SystemLog.getInstance().logError(this, "[OrgListServlet]-forwardPage()-- Error Msg: " + e.getMessage(), e);
      throw new ServletException();
    }
  }
  
  public String fillSpace(String input){
    // Returns the input with its spaces replaced by &#160;, e.g. "User ID" becomes "User&#160;ID".
    return TextUtility.escapeCharacter(input, " ", "&#160;");
  }

	/**
	 * Cache of the DelegationManagerHome Class, filled on first use by
	 * isAddDelegateOperationAllowed. Concurrent first calls may each resolve it, and each gets the
	 * same Class.
	 */
	static Class delegationManagerHomeClass;

	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError, so a missing class surfaces as
	 * an Error rather than a checked exception at the lookup.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

    
}
