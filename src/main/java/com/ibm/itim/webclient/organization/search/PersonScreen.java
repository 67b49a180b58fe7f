/*
 * Builds the XML page for person search results, or hands the request to the people list servlet.
 * A caller either checks the forward flag and calls redirectToServlet, which forwards to the
 * people_list servlet, or calls createScreen, which writes the page, head and button markup and
 * then lets PeopleListDisplay add the rows and return the finished document. The
 * destination_servlet request parameter picks one of two layouts. In selection mode a Continue
 * button submits the checked people to that servlet. In management mode the page shows fixed
 * delete, suspend, restore, assign role and transfer buttons. The target URL, the operation and
 * the mode are kept in instance fields, so they carry over between createScreen calls on the same
 * object.
 */
package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;

import java.util.Collection;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Supports the main search screen and the "add people" screen selection screen.
 */
public class PersonScreen implements SearchResultScreen {
	
	/**
	 * Localized bundles from the public constructor: labels supplies button alt text, the
	 * no-selection message and the text direction, and messages supplies the cue text.
	 */
	private I18NMessage labels;
	private I18NMessage messages;
	private String lang;

	// tags
	private static final String NAME = "name";
	private static final String EMAIL = "email";
	private static final String STATUS = "status";
	private static final String SELECT = "select";
	private static final String TYPE = "type";
	private static final String INITIALDATE = "initialdate";
	private static final String EXPIRATIONDATE = "expirationdate";
	private static final String USERID = "userid";

	// xml attributes
	private static final String ACTIVE = "active";
	private static final String INACTIVE = "inactive";
	private static final String SEARCH_RESULTS_LIST = "searchresultlist";
	private static final String DELETE = "delete";

	//Url links in the search Page
	private static final String SEARCH_MODIFY_URL = "search_modify";
	private static final String SEARCH_ADD_URL = "search_add";
	private static final String SEARCH_RESTORE_URL = "search_restore";
	private static final String SEARCH_ADD_IMAGE = "buttoncontinue" ;
	private static final String SEARCH_SUSPEND_URL = "search_suspend";
	private static final String SEARCH_DELETE_URL = "search_delete";
	private static final String ASSIGN_ROLE_IMAGE = "buttonassignroles";
	private static final String ASSIGN_ROLE_URL = "search_assignrole";

	// image filenames
	private static final String SUSPEND_IMAGE = "suspend_image";
	private static final String RESTORE_IMAGE = "suspend_image";
	private static final String DELETE_IMAGE = "suspend_image";
    
	// alt-text properties filenames
	private static final String ADD_SEARCH_ALT = "addsearchAlt";
	private static final String SUSPEND_SEARCH_ALT = "suspendsearchAlt";
	private static final String RESTORE_SEARCH_ALT = "restoresearchAlt";
	private static final String ASSIGN_ROLE_ALT = "assignRoleAlt";
	private static final String DELETE_ALT = "deletesearchAlt";
    private static final String CANCEL_ALT  = "cancelAlt" ;
    private static final String BACK_ALT = "backAlt" ;
	
	private static final String SEARCH_KEY = "searchkey";

	private static final String CUE = "searchListCue";
	/**
	 * Target servlet and operation for the Continue button. createScreen sets them only when
	 * destination_servlet is present; otherwise the earlier values, at first empty and "add", stay
	 * in place.
	 */
	private String ADD_URL = "";
	private String OPERATION = "add";
	/**
	 * Selection mode flag. createScreen sets it to true and never back to false, so once an
	 * instance has served a destination request it keeps the selection layout.
	 */
	private boolean destination = false;
	/**
	 * Checkbox parameter name for selected people in selection mode. It is also passed to
	 * PeopleListDisplay.
	 */
	public static final String PERSON_DN = "personDN";
	/**
	 * The delete, suspend, restore and transfer URLs each submit the body form through
	 * submitInProvisioning, carrying the same action word as PEOPLE_LIST_ACTION at the matching
	 * index.
	 */
	private static final String PEOPLE_RESTORE_URL = "javascript:submitInProvisioning(document.forms['body'],'people_suspend_schedule','restore')";
    private static final String PEOPLE_SUSPEND_URL = "javascript:submitInProvisioning(document.forms['body'],'people_suspend_schedule','suspend')";
    private static final String PEOPLE_DELETE_URL = "javascript:submitInProvisioning(document.forms['body'],'people_suspend_schedule','remove')";
    private static final String PEOPLE_TRANSFER_URL = "javascript:submitInProvisioning(document.forms['body'],'personselect_businessunit','TRANSFER_PERSON_ACTION')";
	/**
	 * The four PEOPLE_LIST arrays are parallel: index i of each one describes the same management
	 * button (0 delete, 1 suspend, 2 restore, 3 assign role, 4 transfer). The loop in createScreen
	 * runs to the image array's length, so the arrays must keep the same length and order, or it
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private final static String[] PEOPLE_LIST_BUTTON_URL = {
			PEOPLE_DELETE_URL,
			PEOPLE_SUSPEND_URL,
			PEOPLE_RESTORE_URL,
			"assignroleURL",
			PEOPLE_TRANSFER_URL
			};

	private final static String[] PEOPLE_LIST_ALT = {
			"Delete a person",
			"Suspend a person",
			"Restore a person",
			"Assign role to a person",
			"Transfer a Person"
			};
	
	private final static String[] PEOPLE_LIST_IMAGE = {
	        "buttondelete", //Delete image
	        "buttonsuspend",//Suspend Image
	        "buttonrestore",
	        "buttonassignroles",
	        "buttontransfer"
	    };

	public final static String[] PEOPLE_LIST_ACTION = {
	        "remove",
	        "suspend",
	        "restore",
	        "buttonassignroles",
	        "TRANSFER_PERSON_ACTION"
	    };


	private static final boolean FORWARD = true;
	
	//do not allow an "empty" construction
	PersonScreen(){
		//do nothing
	}
	
	public PersonScreen(String lang, I18NMessage labels, I18NMessage messages) {
		this.labels = labels;
		this.messages = messages;
		this.lang = lang;
	}

	/**
	 * This implementation screen forwards the request to another servlet.
	 * 
	 * @see com.ibm.itim.webclient.organization.search.SearchResultScreen#getForwardToServlet()
	 */
	public boolean getForwardToServlet() {
		return FORWARD;
	}

	/**
	 * @see com.ibm.itim.webclient.organization.search.SearchResultScreen#redirectToServlet(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, java.util.Collection)
	 */
	public void redirectToServlet(HttpServletRequest req,
			HttpServletResponse res, Collection results) {
		BaseServlet.setUTF8ContentType(res);
		// Forwards the whole request to people_list, so that servlet writes the response; results
		// is not read here. Any failure, such as a response that is already committed, is logged
		// at debug level and swallowed.
		RequestDispatcher dispatcher = req.getRequestDispatcher("people_list");
		try {
			dispatcher.forward(req, res);
		} catch (Exception ex) {
			SystemLog.getInstance().logDebug(this,"[PersonScreen.redirectToServlet]  unable to forward to people list servlet");
		}
	}
    
    /**
     * Person screen. This implementation dispalys the search results are same page
     */
	public String createScreen(
            ServletContext servletContext,
			HttpServletRequest req, Collection searchCollection) {

        // getSession(false) never creates a session, so the destination branch below, which reads
        // and writes session attributes, expects the caller to have one already.
        HttpSession session = req.getSession(false);

        // The operation comes from destination_servlet_operation, falling back to operation when
        // the first is missing, blank or the literal text null. For example,
        // destination_servlet_operation=null with operation=assign gives OPERATION "assign".
        if(req.getParameter("destination_servlet") != null){
            ADD_URL = req.getParameter("destination_servlet");
            OPERATION = req.getParameter("destination_servlet_operation");
            if (OPERATION == null || OPERATION.trim().length() == 0 || OPERATION.equals("null")) {
                OPERATION = req.getParameter("operation");
            }
            destination = true;
        }
        // Records the current page's checked boxes under the parameter name used by this mode:
        // personDN for selection, checkedPeople for management.
        if (destination) {
            MultiSelectUtility.addCurrentPageSelection(req, PERSON_DN);
        } else {
            MultiSelectUtility.addCurrentPageSelection(req, "checkedPeople");
        }
        //write head XML section
        StringBuffer xml = new StringBuffer("");
        Tag page = new Tag("page");
        page.addAttribute("name", SEARCH_RESULTS_LIST);
        xml.append(page.open());

        Tag head = new Tag("head");

        xml.append(head.open());

        // In selection mode this base is replaced. A non-empty path parameter wins and is saved in
        // the session; otherwise the value saved in the session is used, so a follow-up request
        // without the parameter keeps the same breadcrumb.
        String pathText = UIContext.getPathBase(req);
        String pathTextFinal = "Search Results";

        Tag pathFinal = new Tag("finalPath", pathTextFinal);

        if(req.getParameter("destination_servlet") != null){
            Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));

            pathText = req.getParameter("path");

            if((pathText != null) && !pathText.equalsIgnoreCase("")){
                session.setAttribute("path", pathText);
            }
            else{
                pathText = (String)session.getAttribute("path");

                if((pathText != null) && !pathText.equalsIgnoreCase("")){
                    path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
                    session.setAttribute("path", pathText);
                }
            }

            Tag pathInfo = new Tag("pathInfo");

            pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
            xml.append(pathInfo.open());

            path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
            xml.append(path.toString());

            // The final title follows the same rule: a non-empty request value is stored in the
            // session, otherwise the stored value is reused.
            pathTextFinal = req.getParameter("finalPath");

            if((pathTextFinal != null) && !pathTextFinal.equalsIgnoreCase("")){
                session.setAttribute("finalPath", pathTextFinal);
            }
            else{
                pathTextFinal = (String)session.getAttribute("finalPath");

                if((pathTextFinal != null) && !pathTextFinal.equalsIgnoreCase("")){
                    pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
                    session.setAttribute("finalPath", pathTextFinal);
                }
            }

            pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());
        }
        else
        {
            // Management mode writes the path base and the default Search Results title as they
            // are.
            Tag pathInfo = new Tag("pathInfo");
            pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
            xml.append(pathInfo.open()); 
            
            Tag path = new Tag("path", pathText);
            xml.append(path.toString());

            //write the final title
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());
        }
        
		xml.append(head.close()); // </head>
		
		//write body
		Tag body = new Tag("body");
		xml.append(body.open()); // <body>
		
		//write CUE
		String cueMessage = messages.getMessage(CUE);
		Tag cue = new Tag("cue", cueMessage);
		xml.append(cue.toString());
        
        // A results-specific help topic is used when SearchServlet supplies one; otherwise the
        // page falls back to the add-person results topic.
        String helpTopic = SearchServlet.getHelpTopicForResults(req);
        xml.append(HelpUtil.constructHelpIcon(servletContext, req, helpTopic == null ? "SEARCH_RESULTS_TOADD_PERSON" : helpTopic));

		//write list
		Tag list = new Tag("list");
		list.addAttribute("dataCols", "3");
		list.addAttribute("actionCols", "1");	
		xml.append(list.open());//<list
		
        Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		xml.append(listHeader.open());
	
		Tag subtitle = new Tag("subtitle");
		xml.append(subtitle.open());
		xml.append(subtitle.close());

		// Selection mode offers Continue, Back and an optional Cancel in place of the management
		// buttons.
		if (destination) {
			// should probably be named "add people"
			String addSearchAlt = labels.getMessage(ADD_SEARCH_ALT);
            String dumbUserMessage = labels.getMessage("noselection");

			Button newButton = new Button("javascript:submitSearch(document.forms['body'],'" + escapeJsString(ADD_URL) + "','" + 
                    escapeJsString(OPERATION) + "','" + BaseServlet.escapeUnicodeInJS(dumbUserMessage) + "');",
                    addSearchAlt, SEARCH_ADD_IMAGE);
			xml.append(newButton.toString());

            //Build Back to Search button
            Button backButton = new Button("javascript:goBack()",
                labels.getMessage(BACK_ALT), "buttonback");
            xml.append(backButton.toString());
            //Building Cancel button.
            String cancelUrl = req.getParameter("cancel_url");

            // The Cancel button appears only when cancel_url is present and is not the literal
            // text null.
            if(cancelUrl != null && !cancelUrl.equals("null")){
                Button cancelButton = new Button(TextUtility.escapeSpecialCharacters(cancelUrl),
                        labels.getMessage(CANCEL_ALT), "buttoncancel");
                xml.append(cancelButton.toString());
            }
		} else {
            Button backButton = new Button(
                    "javascript:goBack()",
                    labels.getMessage(BACK_ALT),
                    "buttonback");
            xml.append(backButton.toString());

			// Each management button is written as a raw button element with url, alt, image and
			// command children, so the action word in PEOPLE_LIST_ACTION travels with the button.
			for(int i = 0; i < PEOPLE_LIST_IMAGE.length; i++){
				Tag button = new Tag("button");
				xml.append(button.open());//<button>
				Tag url = new Tag("url", PEOPLE_LIST_BUTTON_URL[i]);//<url
				xml.append(url.toString());
				Tag alt = new Tag("alt", PEOPLE_LIST_ALT[i]);//<alt
				xml.append(alt.toString());
				Tag image = new Tag("image", PEOPLE_LIST_IMAGE[i]);//<image
				xml.append(image.toString());
				Tag command = new Tag("command", PEOPLE_LIST_ACTION[i]);
				xml.append(command.toString());
				xml.append(button.close());//</button>
			}
		}
		
		//write each row for the initial screen
        I18NMessage customLabels = new I18NMessage(LocaleUtil.getLocale(req), "CustomLabels");
		
		// PeopleListDisplay receives the buffer, which already holds the page opening, head and
		// buttons, together with the mode, operation and checkbox name, and its getXML result is
		// returned. If the search results were clobbered, the error is logged and this method
		// returns null.
		PeopleListDisplay pld = new PeopleListDisplay(req,
                xml, labels, customLabels, messages, searchCollection, OPERATION, PERSON_DN, destination);
		String xmlString = null;

        try {
            xmlString = pld.getXML();
        }
        catch(SearchResultsClobberedException e){
            SystemLog log = SystemLog.getInstance();
            log.logError(this, "Exception: ", e);
        }
		return xmlString;		
	}

	/**
	 * Encodes a value for use inside a single-quoted JavaScript string literal.
	 */
	private static String escapeJsString(String value) {
		// A null value becomes the bare text null, which inside the quotes turns into the string
		// 'null'. Earlier checks in createScreen treat that string as absent.
		if (value == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c < 128 && Character.isLetterOrDigit(c)) || c == '_' || c == '-' || c == '.' || c == '/') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}


}
