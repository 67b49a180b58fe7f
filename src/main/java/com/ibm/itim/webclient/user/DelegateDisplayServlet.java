/*
 * Renders the confirmation screen for adding, modifying or deleting one delegation of a target
 * user, as page XML that toHtml turns into the response. service reads the command parameter and
 * picks the DelegateDisplayInfo for the chosen row. For delete it first asks a DelegationManager
 * bean whether the logged-in user may change the target's delegations. createDelegateScreen then
 * builds the page from helpers for the path title, cue, buttons and date fields, and writes hidden
 * inputs so that the form post to delegate_servlet carries the delegate's data. The chosen info is
 * cached in the session under CURRENT_DELEGATE_INFO and reused until the delete command clears it,
 * while the session's delegateVector and target_user_dn are only read here, never set.
 */
package com.ibm.itim.webclient.user;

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
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Extends BaseServlet and calls its helpers setUTF8ContentType, getLocale, getUserAuthInfo and
 * toHtml; it has no instance fields, so all per-request state lives in the request and the
 * session.
 */
public class DelegateDisplayServlet extends BaseServlet
{
    //	needed for nls
    private static final String FROM_DATE_KEY = "fromDate";
    private static final String TO_DATE_KEY = "toDate";
    private static final String DELEGATION_KEY = "delegation";
    private static final String DELEGATION_PATH_KEY = "addDelegatePath";
    private static final String ABORT_ALT = "abortAlt";
    private static final String BUTTON_BACK_ALT = "backAlt";
    private static final String BUTTON_SUBMIT_ALT = "submitAlt";
    private static final String BUTTON_RESET_ALT = "resetAlt";
    private static final String DELEGATE_MODIFY_ALT = "modifyDelegateAlt";
    private static final String DELEGATE_ADD_ALT = "addAsDelegateAlt";
    private static final String DELEGATE_DELETE_ALT = "deleteDelegateAlt";
    /**
     * The only public constant; it is also the Labels key for the label of the name field.
     */
    public static final String NAME = "name";
    private static final String MODIFY_DELEGATE_PATH_KEY = "modifyDelegatePath";
    private static final String DELETE_DELEGATE_PATH_KEY = "deleteDelegatePath";
    private static final String LOGIN_NAME = "login";
    private static final String STATUS = "status";
    private static final String ACTIVE = "active";
    private static final String INACTIVE = "inactive";
    /**
     * Cue keys are looked up in the Messages bundle by getDelegateCue, one key per command.
     */
    private static final String ADD_DELEGATE_CUE = "AddDelegateCue";
    private static final String MOD_DELEGATE_CUE = "ModifyDelegateCue";
    private static final String DEL_DELEGATE_CUE = "DeleteDelegateCue";
    /**
     * Shown through the plain "message" request attribute when add finds neither a row nor a
     * cached info, while NO_DELEGATE_SELECTED_MSG_KEY goes through ERROR_MESSAGE_KEY instead.
     */
    private static final String NO_USER_SELECTED_MSG_KEY = "delegateNoUserSelected";
    private static final String NO_DELEGATE_SELECTED_MSG_KEY = "delegateNoDelegateSelected";
    //	needed for screen xml

    static final String USERID_FIELD_NAME = "userid";
    static final String START_DATE_FIELD_NAME = "start_Date";
    static final String END_DATE_FIELD_NAME = "end_Date";
    static final String DELEGATE_DN_FIELD = "delegate_dn";
    static final String DELEGATE_INDEX_FIELD = "delegate_index";
    static final String DELEGATE_NAME_FIELD = "delegate_name";
    static final String STATUS_FIELD = "status";
    /**
     * Request parameter holding the selected row's suffix for add; that row's own fields arrive as
     * delegate_name, userid, delegate_dn and status with the suffix appended, e.g. rowid "4" reads
     * delegate_name4.
     */
    static final String ROWID = "rowid";
    /**
     * Session key for the cached DelegateDisplayInfo; both getDelegateDisplayInfo overloads set
     * it, and here only the delete command removes it.
     */
    static final String CURRENT_DELEGATE_INFO = "current_delegate_info";
    /**
     * Request attribute carrying an error text; service sets it before forwarding back to the
     * list, and createDelegateScreen prints it inside the form when it is non-empty.
     */
    static final String ERROR_MESSAGE_KEY = "delegate_error_msg";
    private static final String SUBMIT_BUTTON = "submitButton";
    /**
     * Name of a form attribute that, like SUBMIT_BUTTON, is set to "false" on the generated form
     * element.
     */
    private static final String RESET_BUTTON = "no_reset";
    private static final String BUTTON_CANCEL = "buttoncancel";
    private static final String BUTTON_BACK = "buttonback";
    private static final String BUTTON_SUBMIT = "buttonsubmit";
    private static final String BUTTON_RESET = "buttonreset";

    /**
     * Dispatches on the command parameter. Each branch either forwards to another page and
     * returns, or builds content plus a command style parameter. A missing or unknown command
     * falls through with empty content and no style parameters, and toHtml is still called.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {

        // Ensure that we have proper content type and encoding
        setUTF8ContentType(res);

        //	get user's session
        HttpSession session = req.getSession(false);

        //	get the correct locale from request
        Locale locale = getLocale(req);

        // getSession(false) never creates a session, so a timed-out user gets null here and is
        // sent to the logon page with the timeout text from the tmsMessages bundle.
        if (session == null)
        {   // session timed out
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");

            req.setAttribute("message", message);

            forwardPage(req, res, "logon");
            return;
        }

        // Messages bundle for the user-facing errors of the add and delete branches.
        I18NMessage messages = new I18NMessage(locale, "Messages");

        //	get command asked for (either add, modify or delete)
        String action = req.getParameter("command");
        // Passed through unchanged into the hidden target_user_dn input of the generated form.
        String userDN = (String) session.getAttribute("target_user_dn");

        String content = "";
        long timeStamp = System.currentTimeMillis();
        // Passed to toHtml with only the command key, which is set by whichever branch ran.
        Map styleParams = new HashMap();

        //	add command found
        if (action != null && action.equals("add"))
        {
            String delegateIndex = "";//no index for add.
            // Builds a fresh info from the rowid-suffixed parameters, or else falls back to the
            // session cache; it is null only when both are absent.
            DelegateDisplayInfo delegateInfo = getDelegateDisplayInfo(req, session);
            if (delegateInfo == null)
            {
                // Uses the "message" attribute, not ERROR_MESSAGE_KEY, before returning to the
                // list.
                req.setAttribute("message", messages.getMessage(NO_USER_SELECTED_MSG_KEY));
                forwardPage(req, res, "delegate_list_servlet");
                return;
            }
            content = createDelegateScreen(req, userDN, delegateIndex, delegateInfo, action);

            styleParams.put("command", "add");
        }
        //	modify command found
        else if (action != null && action.equals("modify"))
        {
			/*
			 * delegate_index is set in DelegateList and used to get the
			 * DelegationDisplayInfo for that row
			 * 
			 * This information is necessary for the servlet_delegate servlet as
			 * well in order to identiy the delegate identity object DN and get
			 * the from / to date for display in the combo box.
			 */
            String delegateIndex = req.getParameter("delegate_index");
            // Unlike delete, the cache is not cleared first, so an info already cached in the
            // session wins over delegate_index. With no cache, a null or non-numeric index makes
            // Integer.parseInt throw NumberFormatException.
            DelegateDisplayInfo delegateInfo = getDelegateDisplayInfo(delegateIndex, session);
            content = createDelegateScreen(req, userDN, delegateIndex, delegateInfo, action);

            styleParams.put("command", "modify");
        }
        //	delete command found
        else if (action != null && action.equals("delete"))
        {
			/*
			 * current_delegate_info object needs to be removed every time we find new row_id
			 * that may be selected on the delegate list panel for user.
			 */
            session.removeAttribute(CURRENT_DELEGATE_INFO);

            String delegateIndex = req.getParameter(DELEGATE_INDEX_FIELD);
			
			 /*
			 * get the delegation_index from row_id submitted from
			 * DelegateList panel
			 */
            if (delegateIndex == null)
            {
                SystemLog.getInstance().logDebug(this, "DelegateDisplayServlet : no delegate selected");
                req.setAttribute(ERROR_MESSAGE_KEY, messages.getMessage(NO_DELEGATE_SELECTED_MSG_KEY));

                forwardPage(req, res, "delegate_list_servlet");
                return;
            }
            //check whether the delegate operation on the managed user is allowed for login user or not
            try
            {
                // Runs only after a row was chosen. A false result is turned into the same
                // AppProcessingException that the check itself can throw, so both paths share one
                // catch, which looks up the error code in tmsMessages and returns to the list.
                if (!isDeleteDelegateOperationAllowed(req, session))
                {
                    throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
                }
            }
            catch (AppProcessingException ape)
            {
                I18NMessage errMessages = new I18NMessage(locale, "tmsMessages");
                req.setAttribute(ERROR_MESSAGE_KEY, errMessages.getMessage(ape.getErrorCode()));
                forwardPage(req, res, "delegate_list_servlet");
                return;
            }
            SystemLog.getInstance().logDebug(this, "DelegateDisplayServlet : selected delegate = " + delegateIndex);

            // The cache was cleared above, so this always reads that row of delegateVector and
            // caches it again; e.g. index "0" gives the first row.
            DelegateDisplayInfo delegateInfo = getDelegateDisplayInfo(delegateIndex, session);
            content = createDelegateScreen(req, userDN, delegateIndex, delegateInfo, action);
            styleParams.put("command", "delete");
        }

        // Runs for every command, including an unknown one with empty content.
        toHtml(content, styleParams, req, res);

        return;

    }

    /**
     * Builds the page XML in document order: page, then head with the path title, then body with
     * the cue and help icon. Last comes a form posting to delegate_servlet with any error message,
     * the buttons, and one formElement each for name, login, status, from date and to date.
     * delegateInfo must be non-null, since its getters are called first.
     */
    private String createDelegateScreen(HttpServletRequest req, String userDN, String delegateIndex, DelegateDisplayInfo delegateInfo, String operation)
            throws ServletException, IOException
    {
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        String delegateInfoName = delegateInfo.getName();
        String delegateDN = delegateInfo.getDelegateDN();
        String delegateUserID = delegateInfo.getUserID();
        boolean status = delegateInfo.getStatus();

        StringBuffer xml = new StringBuffer("");

        Tag page = new Tag("page");
        page.addAttribute("name", "delegate_disp_servlet");
        xml.append(page.open());
//			head section defined here...
        Tag head = new Tag("head");
        xml.append(head.open());

        //	{title element}
        String completePath = getCompletePath(req, labels, delegateInfo, operation);
        xml.append(completePath);
        //	end {title element}

        xml.append(head.close());

        //	start <body></body>
        Tag body = new Tag("body");
        body.addAttribute("onLoad", "javascript:displayMessage(document)");
        xml.append(body.open());

        String cueMessage = getDelegateCue(messages, operation);
        Tag cue = new Tag("cue", cueMessage);
        xml.append(cue.toString());
        //create help icon/link
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "MYENROLE_DELEGATEAUTHO_ADD_scheduling"));

        //	start <form>
        Tag form = new Tag("form");

        form.addAttribute("action", "delegate_servlet");
        form.addAttribute("method", "post");
        form.addAttribute(SUBMIT_BUTTON, "false");
        form.addAttribute(RESET_BUTTON, "false");
        xml.append(form.open());
        
        // Read from the request, so a value set earlier in the same forward chain is shown; null
        // and the empty string both skip the message tag.
        String errMessage = (String) req.getAttribute(ERROR_MESSAGE_KEY);
        if (null != errMessage && !errMessage.equals(""))
        {
        	Tag msg = new Tag("message", errMessage);
        	xml.append(msg.toString());
        }

        String buttonXML = getButtonSet(req, labels, delegateInfo, operation);
        xml.append(buttonXML);


        // Each field below is a formElement whose label comes from the Labels bundle and whose
        // visible value is a quote tag.
        Tag formElement = new Tag("formElement");
        //	start <formElement></formElement> for name
        String nameLabel = labels.getMessage(NAME);
        formElement.addAttribute("label", nameLabel);
        xml.append(formElement.open());
        // The visible name is escaped, as is its hidden copy below, because it is placed as text
        // content.
        Tag name = new Tag("quote", TextUtility.escapeSpecialCharacters(delegateInfoName));
        xml.append(name.toString());

		/*
		 * the hidden fields for name, targetuserdn and delegate_dn are here
		 * because we need the data in delegateactions servlet for storing
		 * either on add, modify or delete button selection.
		 */
		/*
		 * escaping special chars for simple text content of
		 * 'delegate_name' input element.
		 */
        String escDelegateName = TextUtility.escapeSpecialCharacters(delegateInfoName);
        Input nameInput = new Input("hidden", DELEGATE_NAME_FIELD, escDelegateName);
        xml.append(nameInput.toString());
        Input userDNInput = new Input("hidden", "target_user_dn", userDN);
        xml.append(userDNInput.toString());
        // For add this is the empty string set in service.
        Input hiddenIndex = new Input("hidden", DELEGATE_INDEX_FIELD, delegateIndex);
        xml.append(hiddenIndex.toString());
        Input hiddenDN = new Input("hidden", DELEGATE_DN_FIELD, delegateDN);
        xml.append(hiddenDN.toString());
        // The boolean is written as "true" or "false".
        Input statusInput = new Input("hidden", STATUS_FIELD, new Boolean(status).toString());
        xml.append(statusInput.toString());
        // end {formElement for the delegate name}
        xml.append(formElement.close());
		
		/*
		 * escape special characters in the user id.
		 */
        String escDelegateUserID = TextUtility.escapeSpecialCharacters(delegateUserID);
//		start for {formElement for the delegate login}
        Tag loginElement = new Tag("formElement");
        String loginLabel = labels.getMessage(LOGIN_NAME);
        loginElement.addAttribute("label", loginLabel);
        xml.append(loginElement.open());
        Tag userID = new Tag("quote", escDelegateUserID);
        xml.append(userID.toString());
        // The hidden userid carries the escaped value, not the raw id.
        Input input = new Input("hidden", USERID_FIELD_NAME, escDelegateUserID);
        xml.append(input.toString());

        // end {formElement for the delegate login}
        xml.append(loginElement.close());

//		start for {formElement for "Delegate Status"}
		/*
                        There are two types of delegation records.
                        1. Delegation record is active - It is explicitly enabled/granted by user (Delegator).
                            - currently active
                            - future active

                        2. Delegation record is inactive - It should be disabled.
                            - expired
					*/
        Tag statusElement = new Tag("formElement");
        String statusLabel = labels.getMessage(STATUS);
        statusElement.addAttribute("label", statusLabel);
        xml.append(statusElement.open());
		
		/*
		 * delegate record can be only active or inactive at any given time.
		 */
        Tag statusTag = null;
        // status is a boolean, so exactly one branch runs and statusTag is never null when it is
        // appended.
        if (!status)
        {//is disabled or currently expired
            String inactiveLabel = labels.getMessage(INACTIVE);
            statusTag = new Tag("quote", inactiveLabel);
        }
        else if (status)
        {//is currently active or active from future date
            String activeLabel = labels.getMessage(ACTIVE);
            statusTag = new Tag("quote", activeLabel);
        }

        xml.append(statusTag.toString());
        // end {formElement for the delegate status}
        xml.append(statusElement.close());
//		start {formElement "From Date"}
        String startLabel = labels.getMessage(FROM_DATE_KEY);
        // Start and end dates share getDateElementXML; for add both are the time at which the info
        // was built.
        Date sdate = delegateInfo.getStartDate();
        String startDateString = getDateElementXML(req, locale, sdate, START_DATE_FIELD_NAME, startLabel, operation);
        xml.append(startDateString);
        // end {formElement "From Date") 

        //start {formElement to date}
        String toLabel = labels.getMessage(TO_DATE_KEY);
        Date edate = delegateInfo.getEndDate();
        String endDateString = getDateElementXML(req, locale, edate, END_DATE_FIELD_NAME, toLabel, operation);
        xml.append(endDateString);
        // end {formElement for to date}
        xml.append(form.close());
        xml.append(body.close());

        xml.append(page.close());
        return xml.toString();

    }

    /**
     * Produces the pathInfo block: a path text plus a finalPath label, with the text direction
     * taken from the Labels bundle. Modify and delete show only the base path and differ in their
     * final label, while add appends the delegation label to the base through Path.getPath.
     */
    private String getCompletePath(HttpServletRequest req, I18NMessage labels, DelegateDisplayInfo delegateInfo, String operation)
    {
        StringBuffer xml = new StringBuffer();
        String uiContext = UIContext.getUIContext(req);

        if (operation.equals("modify"))
        {
            String pathText = UIContext.getPathBase(req);
            Tag pathInfo = new Tag("pathInfo");
            pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
            xml.append(pathInfo.open());
            Tag path = new Tag("path", pathText);
            xml.append(path.toString());
            String delegationListLabel = labels.getMessage(MODIFY_DELEGATE_PATH_KEY);
            Tag pathFinal = new Tag("finalPath", delegationListLabel);
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());
        }
        else if (operation.equals("add"))
        {
            String pathText = Path.getPath(labels, UIContext.getPathBase(req), labels.getMessage(DELEGATION_KEY));
            Tag pathInfo = new Tag("pathInfo");
            pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
            xml.append(pathInfo.open());
            Tag path = new Tag("path", pathText);
            xml.append(path.toString());
            String delegationListLabel = labels.getMessage(DELEGATION_PATH_KEY);
            Tag pathFinal = new Tag("finalPath", delegationListLabel);
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());
        }
        else if (operation.equals("delete"))
        {
            String pathText = UIContext.getPathBase(req);
            Tag pathInfo = new Tag("pathInfo");
            pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
            xml.append(pathInfo.open());
            Tag path = new Tag("path", pathText);
            xml.append(path.toString());
            String delegationListLabel = labels.getMessage(DELETE_DELEGATE_PATH_KEY);
            Tag pathFinal = new Tag("finalPath", delegationListLabel);
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());
        }

        return xml.toString();
    }

    /**
     * Maps the command to its cue text from Messages; an unknown command yields an empty cue.
     */
    private String getDelegateCue(I18NMessage messages, String operation)
    {
        String cueMsg = "";
        if (operation.equals("modify"))
        {
            cueMsg = messages.getMessage(MOD_DELEGATE_CUE);
        }
        else if (operation.equals("add"))
        {
            cueMsg = messages.getMessage(ADD_DELEGATE_CUE);
        }
        else if (operation.equals("delete"))
        {
            cueMsg = messages.getMessage(DEL_DELEGATE_CUE);
        }

        return cueMsg;
    }

    /**
     * Returns the help icon markup for the topic that matches the command, or an empty string for
     * any other command.
     */
    private String getHelpIcon(HttpServletRequest req, String operation)
    {
        String help = "";
        if (operation.equals("modify"))
        {
            help = HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "MYENROLE_DELEGATEAUTHO_MODIFY");
        }
        else if (operation.equals("add"))
        {
            help = HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "MYENROLE_DELEGATEAUTHO_ADD_scheduling");
        }
        else if (operation.equals("delete"))
        {
            help = HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "MYENROLE_DELEGATEAUTHO_DELETE");
        }
        return help;
    }

    /**
     * Returns the button XML for one command. Buttons that target delegate_servlet carry the
     * command as their last argument, so the submitted form tells that servlet which action to
     * run. Cancel buttons lead to delegate_list_servlet, and back buttons run goBack() in the
     * browser.
     */
    private String getButtonSet(HttpServletRequest req, I18NMessage labels, DelegateDisplayInfo delegateInfo, String operation)
    {
        StringBuffer xml = new StringBuffer();
        String uiContext = UIContext.getUIContext(req);
        
        if (operation.equals("modify"))
        {
        	Button modifyButton = new Button("delegate_servlet", labels.getMessage(BUTTON_SUBMIT_ALT), BUTTON_SUBMIT, "post", "modify");
            xml.append(modifyButton.toString());

            // In that one UI context the cancel button is built without a method or command; in
            // any other context it posts with an empty command.
            if (uiContext.trim().equals("myEnrole"))
            {
            	Button backButton = new Button("delegate_list_servlet", labels.getMessage(ABORT_ALT), BUTTON_CANCEL);
            	xml.append(backButton.toString());
            }
            else
            {
               	Button backButton = new Button("delegate_list_servlet", labels.getMessage(BUTTON_BACK_ALT), BUTTON_CANCEL, "post", "");
               	xml.append(backButton.toString());
            }

        }
        else if(operation.equals("add"))
        {
        	 String addButtonAlt =labels.getMessage(DELEGATE_ADD_ALT);
        	 Button addButton = new Button("delegate_servlet", addButtonAlt, BUTTON_SUBMIT, "post", "add");
         	 xml.append(addButton.toString());

        	String backButtonAlt = labels.getMessage(BUTTON_BACK_ALT);
			// Back runs goBack() in the browser rather than requesting a servlet.
			Button backButton = new Button("javascript:goBack()", backButtonAlt, BUTTON_BACK);
			xml.append(backButton.toString());

			String abortButtonAlt = labels.getMessage(ABORT_ALT);
			if (uiContext.equals("myEnrole"))
			{
				Button cancelButton = new Button("delegate_list_servlet", abortButtonAlt, BUTTON_CANCEL);
				xml.append(cancelButton.toString());
            }
            else
            {
               	Button cancelButton = new Button("delegate_list_servlet", abortButtonAlt, BUTTON_CANCEL, "post", "");
               	xml.append(cancelButton.toString());
            }
        }
        else if(operation.equals("delete"))
        {
        	Button deleteButton = new Button("delegate_servlet", labels.getMessage(DELEGATE_DELETE_ALT), BUTTON_SUBMIT, "post","delete");
            xml.append(deleteButton.toString());
			// Delete has no separate back button; its abort-labelled button runs goBack().
			Button backButton = new Button("javascript:goBack()", labels.getMessage(ABORT_ALT), BUTTON_CANCEL);
			xml.append(backButton.toString());
         }
       
        return xml.toString();
    }

    /**
     * from date and to date text boxes.
     * rendered to the delegate popup panel.
     */
    private String getDateElementXML(HttpServletRequest req, Locale locale, Date date, String fieldName, String label, String action)
    {
        StringBuffer xml = new StringBuffer();

        Tag dateElement = new Tag("formElement");
        dateElement.addAttribute("label", label);
        xml.append(dateElement.open());

        // Delete shows the date as read-only text in the medium format. The other commands get a
        // ClientDateInput named fieldName and prefilled with the date.
        if (action.equals("delete"))
        {
            Tag fromDate = new Tag("quote", getDate(req, date));
            xml.append(fromDate.toString());
        }
        else
        {
            // setTime(null) would throw NullPointerException, so callers need non-null start and
            // end dates here.
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(date);

            ClientDateInput dateInput = new ClientDateInput(locale, req);
            dateInput.setValue(calendar);//set default from date
            dateInput.setName(fieldName); //startdateField || enddateField
            dateInput.setIsScheduleRequired(false); //not blank date
            String dateInputString = dateInput.toString();
            xml.append(dateInputString);

        }
        xml.append(dateElement.close());

        return xml.toString();
    }

    /**
     * return the filled DelegateDisplayInfo object containing
     * all the data used for displaying on panel and storing to servlet actions.
     * 
     * Executed whenever modify or delete operation have been selected on Delegate list.
     * The cached session object is returned if present; otherwise the row
     * at the given index of the session's delegate vector is used and cached.
     */
    private DelegateDisplayInfo getDelegateDisplayInfo(String index, HttpSession session) throws ServletException, IOException
    {
        DelegateDisplayInfo delegateInfo = (DelegateDisplayInfo) session.getAttribute(CURRENT_DELEGATE_INFO);
        if (delegateInfo != null)
        {
            return delegateInfo;
        }
        Vector delegates = (Vector) session.getAttribute("delegateVector");
        // Integer.parseInt throws NumberFormatException on a null or non-numeric index, and
        // Vector.get throws ArrayIndexOutOfBoundsException past the end; e.g. index "3" on a
        // three-row vector fails.
        int row = Integer.parseInt(index);

        delegateInfo = (DelegateDisplayInfo) delegates.get(row);
        // Caching makes later modify requests reuse this row until the delete command removes the
        // attribute.
        session.setAttribute(CURRENT_DELEGATE_INFO, delegateInfo);

        return delegateInfo;
    }

    /**
     * @param req request carrying the rowid and the selected row's fields
     * @param session session of current user is used for getting the
     * 					current_delegate_info object
     * @return filled populated DelegateDisplayInfo object
     * 
     * Executed for the add operation.
     */
    private DelegateDisplayInfo getDelegateDisplayInfo(HttpServletRequest req, HttpSession session)
    {
        //get the row id from request
        DelegateDisplayInfo delegateInfo = (DelegateDisplayInfo) session.getAttribute(CURRENT_DELEGATE_INFO);
        // With no rowid or a blank one, the cached info is returned unchanged, possibly null;
        // service treats null as no user selected.
        String rowid = req.getParameter(ROWID);
        if (rowid == null || rowid.trim().length() == 0)
        {
            return delegateInfo;
        }
		
		/*
		 * 	initialize a new DelegateDisplayInfo object from the
		 * 	request parameters of the selected row
		 */
        String newDelegateName = req.getParameter("delegate_name" + rowid);
        String newDelegateUID = req.getParameter("userid" + rowid);
        String newDelegateDN = req.getParameter("delegate_dn" + rowid);
        String statusInt = req.getParameter("status" + rowid);
        // A missing status parameter makes parseInt throw NumberFormatException.
        int status = Integer.parseInt(statusInt);

        // Start and end dates both default to the current time; the int status from the row and a
        // false flag are passed to the constructor.
        delegateInfo = new DelegateDisplayInfo(newDelegateDN, newDelegateUID, newDelegateName, new Date(), new Date(), false, status);
        //cache the new initialized display object in the session
        session.setAttribute(CURRENT_DELEGATE_INFO, delegateInfo);

        return delegateInfo;
    }

    /**
     * Return the String that represents the date in the request's locale.
     */
    private String getDate(HttpServletRequest req, Date date)
    {
        // Uses the request's own locale directly rather than the BaseServlet getLocale helper used
        // elsewhere in this servlet.
        Locale locale = req.getLocale();
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        return format.format(date);
    }

    /**
     * Asks a DelegationManager session bean whether the logged-in user may change delegations of
     * the session's target_user_dn. It passes "w" as the operation argument and the authentication
     * object taken from the session's JAAS Subject.
     */
    private boolean isDeleteDelegateOperationAllowed(HttpServletRequest req, HttpSession session) throws AppProcessingException
    {
        SystemLog systemLog = SystemLog.getInstance();
        DelegationManager delegationManager = null;
        boolean allowed = false;
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        String userDN = userAuthInfo.getUserDN();
        String targetUserDN = (String) session.getAttribute("target_user_dn");
        try
        {
            DelegationManagerHome home = (DelegationManagerHome) EJBFactory.getHome("enroleejb.DelegationManagerHome",
                    DelegationManagerHome.class);
            // The bean is created for each call and removed in finally whatever the outcome, and
            // errors during removal are ignored.
            delegationManager = home.create();
            systemLog.logDebug(this, "Checking add delegate access for userDN: " + userDN + "to targetUserDN: " + targetUserDN);

            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            allowed = delegationManager.isDelegateOperationAllowed(signedToken, new DistinguishedName(targetUserDN), "w");
        }
        catch (EnroleAuthorizationException ee)
        {
            // An authorization failure is rethrown as an AppProcessingException whose code service
            // resolves in tmsMessages.
            systemLog.logError(this, "[FindUserServlet]-isAddDelegateOperationAllowed()-- Error Msg: " + ee.getMessage(), ee);
            throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
        }
        catch (Exception e)
        {
            // Any other exception is only logged, so allowed stays false and the delete is refused
            // instead of failing.
            systemLog.logError(this, "[FindUserServlet]-isAddDelegateOperationAllowed()-- Error Msg: " + e.getMessage(), e);
        }
        finally
        {
            try
            {
                if (delegationManager != null)
                {
                    delegationManager.remove();
                }
            }
            catch (Exception ex)
            { /*do nothing*/ ;
            }
            ;
        }
        return allowed;
    }

    /**
     * Forwards within this servlet context to "/" + page; any dispatcher failure is logged and
     * rethrown as a ServletException.
     */
    private void forwardPage(HttpServletRequest req, HttpServletResponse res, String page) throws ServletException
    {
        try
        {
            getServletContext().getRequestDispatcher("/" + page).forward(req, res);
        }
        catch (Exception e)
        {
            SystemLog.getInstance().logError(this, "[OrgListServlet]-forwardPage()-- Error Msg: " + e.getMessage(), e);
            throw new ServletException();
        }
    }

}
