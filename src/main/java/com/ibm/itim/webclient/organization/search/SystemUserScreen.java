/*
 * Builds the XML description of a page listing system-user search results, and leaves rendering to
 * the /account_list servlet through redirectToServlet. createScreen writes the page in one pass
 * into a StringBuffer: a head with the breadcrumb path, then a body with a cue, a help icon,
 * optional buttons, column headers, one row per SystemUser, hidden inputs and paging links. When
 * the request names a destination_servlet, the list becomes a selection form with a checkbox or
 * radio column and add, back and cancel buttons, and earlier selections are restored through
 * MultiSelectUtility. Owner names for all rows come from a single PersonManager call made before
 * the rows are written. Path values are kept in the HTTP session so later pages can reuse them.
 */
package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.PersonManager;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Must be built with the three-argument constructor before createScreen is called, because
 * createScreen reads labels and messages for every visible string and the no-argument constructor
 * leaves both unset.
 */
public class SystemUserScreen implements SearchResultScreen {


  private I18NMessage labels ; // translated labels
  private I18NMessage messages ; // translated messages
  private String lang; // user language

  // Applicaton specific Labels
  private static final String NAME = "name";
  private static final String EMAIL = "email";
  private static final String STATUS = "status";
  private static final String INACTIVE = "inactive";
  private static final String ACTIVE = "active";


  //Applicaton specific URLs
  private static final String SEARCH_RESULTS_LIST = "searchresultlist";
  private static final String DELETE = "delete";

  private static final String SEARCH_MODIFY_URL = "search_modify";
  private static final String SEARCH_ADD_URL = "search_add";
  private static final String SEARCH_RESTORE_URL = "search_restore";

  private static final String SEARCH_ADD_IMAGE = "buttonadd";
  private static final String SEARCH_SUSPEND_URL = "search_suspend";
  private static final String SEARCH_DELETE_URL = "search_delete"; 
  private static final String ASSIGN_ROLE_IMAGE = "buttonassignroles";
  private static final String ASSIGN_ROLE_URL = "search_assignrole"; 
  private static final String SUSPEND_IMAGE = "buttonsuspend";
  private static final String RESTORE_IMAGE = "buttonrestore";
  private static final String DELETE_IMAGE = "buttondelete";
 
  private static final String DESTINATION_OPERATION = "DestinationServletOperation";
  // specific labels, cues , alt etc for search result screen
  //BEGIN TRANSLATABLE
  private static final String ADD_SEARCH_ALT = "addsearchAlt";
  private static final String SUSPEND_SEARCH_ALT = "suspendsearchAlt";
  private static final String RESTORE_SEARCH_ALT = "restoresearchAlt";
  private static final String ASSIGN_ROLE_ALT = "assignRoleAlt";
  private static final String DELETE_ALT = "deletesearchAlt";


  // END TRANSLATABLE

  private static final String SEARCH_KEY = "searchkey";

  //BEGIN TRANSLATABLE
  private static final String CUE = "searchListCue";
  private static final String USER_ID = "userID";
  //END TRANSLATABLE
  

  // default constructor
  SystemUserScreen() {}


  /**
   * Constructor with label, messages passed from the calling class.
   */
  public SystemUserScreen(String lang, I18NMessage labels, 
      I18NMessage messages) {
    this.labels = labels;
    this.messages = messages;
    this.lang = lang;
  }

  /**
   * The results are forwarded to the /account_list servlet, which renders
   * the search result screen (see redirectToServlet()).
   */
  public boolean getForwardToServlet() {
    return FORWARD;
  }

  public void redirectToServlet(HttpServletRequest req, HttpServletResponse res, Collection results) {

    // Set here, before the include, because an included servlet cannot change response headers, so
    // the UTF-8 content type has to come from this servlet.
    BaseServlet.setUTF8ContentType(res); 
    RequestDispatcher dispatcher = req.getRequestDispatcher("/account_list");
    try {
      // include rather than forward, so the output of /account_list is written into this same
      // response; an exception from the include is caught here and the method still returns
      // normally.
      dispatcher.include(req, res);
    } catch (Exception e) {
    }

  }

  private void verbose(Object msg) { }

  /**
   * Returns the complete page XML as a string. The destination flag and the resolved addUrl and
   * operation decide whether selection controls are written, and every row reads them.
   */
  public String createScreen(ServletContext servletContext, HttpServletRequest req, Collection searchCollection) {

    // getSession(false) returns null when no session exists, yet the destination_servlet branch
    // below calls setAttribute and getAttribute on it, so that branch needs an existing session.
    HttpSession session = req.getSession(false);
    //check if this screen is used not only to view the results but also to
    //select the account. 
    String addUrl = ADD_URL;
    String operation = OPERATION;
      String destinationServlet = req.getParameter("destination_servlet");
    // A parameter whose trimmed text is "null" counts as absent here, the same as a missing one;
    // only then do the defaults "" and "add" stay in place.
    if(destinationServlet != null && !destinationServlet.trim().equals("null") ){
      addUrl = req.getParameter("destination_servlet");

      operation = req.getParameter("destination_servlet_operation");
      // Falls back to the plain operation parameter when destination_servlet_operation is missing,
      // blank or "null"; that fallback can itself be null, which escapeJSString later writes as
      // the text null.
      if (operation == null || operation.trim().length() == 0 || operation.equals("null")) {
          operation = req.getParameter("operation");
      }

      // Instance field rather than a local, read by the button block, the header block and each
      // row below.
      destination = true;
  	}


    // keep track of the multi select page no and which entries have been selected
    MultiSelectUtility.addCurrentPageSelection(req, SystemUserScreen.SYSTEM_USER_DN); 
    // Build the page XML...
    StringBuffer xml = new StringBuffer("");

    // page
    Tag page = new Tag("page");
    page.addAttribute("name", SystemUserScreen.SEARCH_RESULTS_LIST);
    xml.append(page.open());

    // -----------------------------------------------------------
    // Build and set the path xml
    // -----------------------------------------------------------

    Tag head = new Tag("head");
    xml.append(head.open());

    String pathBase = UIContext.getPathBase(req);
        //NOW, we'll hard code in the last page
    String finalPathBase = "Search Results";
    Tag finalPath = new Tag("finalPath", finalPathBase);
    
    // This test checks only for presence, so it also runs when destination_servlet is the text
    // "null", unlike the destination test above.
    if (req.getParameter("destination_servlet") != null) 
    {
      Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathBase));
	  	String pathStr  = req.getParameter("path");	

	  	// A non-empty path parameter is saved to the session because the paging links built below
	  	// do not carry path, so the next page finds it only in the session.
	  	if(pathStr != null && !pathStr.equalsIgnoreCase(""))
		{
	    	session.setAttribute("path", pathStr);
		}
	  	else
		{
	    	pathStr = (String) session.getAttribute("path");
		    if(pathStr != null && !pathStr.equalsIgnoreCase(""))
			{
		      path = new Tag("path", TextUtility.escapeSpecialCharacters(pathStr));
	  	      // Save in session also for later use...
		      session.setAttribute("path", pathStr);
		    }
		}
    		 
      Tag pathInfo = new Tag("pathInfo");
      
      pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels)); // Add direction info

      xml.append(pathInfo.open());
      // Rebuilt from pathStr whichever branch ran; when neither the request nor the session holds
      // a path, pathStr is null at this point.
      path = new Tag("path", TextUtility.escapeSpecialCharacters(pathStr));

      xml.append(path.toString());
      // The final crumb is resolved in this order: request parameter, then session, then the
      // translated SYSTEM_USER_LIST label.
      String pathFinalStr = req.getParameter("finalPath");
	  	if(pathFinalStr != null && !pathFinalStr.equalsIgnoreCase(""))
		{
    	     session.setAttribute("finalPath", pathFinalStr);
        } 
	  	else {
              pathFinalStr = (String) session.getAttribute("finalPath");
              if(pathFinalStr != null && !pathFinalStr.equalsIgnoreCase(""))
	      {
          	finalPath = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathFinalStr));
            	// Save in session also for later use...
              	session.setAttribute("finalPath", pathFinalStr);
              }  
              
              else
              {
                  pathFinalStr = labels.getMessage("SYSTEM_USER_LIST");
              }
        }
        // Rebuilt from pathFinalStr whichever source supplied it, so the earlier assignments to
        // finalPath do not reach the output.
        finalPath = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathFinalStr));
        xml.append(finalPath.toString());
        xml.append(pathInfo.close());
    } 
    else {
    	// Without destination_servlet the path is the unescaped UI path base and the final crumb
    	// is the fixed text "Search Results".
    	Tag pathInfo = new Tag("pathInfo");
	pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels)); // Add direction info
    	xml.append(pathInfo.open());
      	Tag path = new Tag("path", pathBase);
    	xml.append(path.toString());
    	xml.append(finalPath.toString());
    	xml.append(pathInfo.close());
    }
    xml.append(head.close());

    // --------------------------------------------
    // Scan results list
    // --------------------------------------------

    Tag body = new Tag("body");
    xml.append(body.open());

    //Cue
    String cueMessage = messages.getMessage(SystemUserScreen.CUE);
    Tag cue = new Tag("cue", cueMessage);
    xml.append(cue.toString());


    //Help icon
    // use helpTopic for this screen from request (or default to the system user results topic)
    String helpTopic = SearchServlet.getHelpTopicForResults(req);
    // Uses the topic from the request when there is one, otherwise the fixed system-user results
    // topic.
    xml.append(HelpUtil.constructHelpIcon(servletContext, req, (helpTopic==null) ? "SEARCH_RESULTS_TOADD_SYSUSER" :helpTopic ));


    Tag list = new Tag("list");
    // Three data columns (owner name, user ID, status) plus one action column for the selection
    // input.
    list.addAttribute("dataCols", "3");
    list.addAttribute("actionCols", "1");
    xml.append(list.open());

    Tag listHeader = new Tag("listHeader");
    listHeader.addAttribute("noAbort", "true");
    xml.append(listHeader.open());

    Tag subtitle = new Tag("subtitle");
    xml.append(subtitle.open());
    xml.append(subtitle.close());

    if (destination)
    {
      String addSearchAlt =  labels.getMessage("addsearchAlt");
      String dumbUserMessage = labels.getMessage("noselection");
      // addUrl and operation go through escapeJSString so no character in them can end the quoted
      // JavaScript string literals; for example, operation add passes through unchanged.
      Button newButton = new Button("javascript:submitSearch(document.forms['body'],'" + escapeJSString(addUrl) + "','" + escapeJSString(operation) + "','" +  
          BaseServlet.escapeUnicodeInJS(dumbUserMessage) + "');", addSearchAlt, "buttonadd");
      xml.append(newButton.toString());

      Button backButton = new Button("javascript:goBack()", 
          labels.getMessage("buttongoback"), "buttonback");
      xml.append(backButton.toString());
        
        // cancel button
        String cancelURL = req.getParameter("cancel_url");
        // The cancel target is looked up in order: request parameter, then request attribute, then
        // the session's search_filter_cancel_url; a value of "null" counts as missing at each
        // step, and no cancel button is written if all three are missing.
        if (cancelURL == null || cancelURL.equals("null")) {
            cancelURL = (String)req.getAttribute("cancel_url");
        }
        if (cancelURL == null || cancelURL.equals("null")) {
            cancelURL = (String)session.getAttribute("search_filter_cancel_url");
        } 
        if( cancelURL != null &&  !cancelURL.equals("null") )  {    
            cancelURL = TextUtility.escapeSpecialCharacters(cancelURL);
            Button cancelButton = new Button(cancelURL, 
                    labels.getMessage("abortAlt"), "buttoncancel");
            xml.append(cancelButton.toString());
        } 
    }

    // Output the checkbox column names, ...
    if(destination)
    {
    	// An empty header over the selection column, so the header has one cell for each cell a
    	// row can hold.
    	Tag colHeader1 = new Tag("colHeader");
	xml.append(colHeader1.toString());
    }

    String nameLabel = labels.getMessage("name");
    Tag colHeader3 = new Tag ("colHeader", nameLabel);
    colHeader3.addAttribute("sort", "text");
    xml.append(colHeader3.toString());

    // Labelled with the userID label; this column shows getUserId for each row.
    String emailLabel = labels.getMessage("userID");
    Tag colHeader4 = new Tag ("colHeader", emailLabel);
    xml.append(colHeader4.toString());
    
    String statusLabel = labels.getMessage(SystemUserScreen.STATUS);
    Tag colHeader5 = new Tag("colHeader", statusLabel);
    xml.append(colHeader5.toString());

    xml.append(listHeader.close());

    Tag listBody = new Tag("listBody");
    xml.append(listBody.open()); 

    Collection currentPageSelection = new Vector();

    // multiselect page no
    Tag pageNo = new Tag("input");
    pageNo.addAttribute("type", "hidden");
    pageNo.addAttribute("name", "multiSelectPageNo");
    // A request page number of 0 becomes 1, so a first visit posts 1 and looks up the stored
    // selection for page 1.
    int multiSelectPageNo = SearchUtility.getRequestedPageNo(req);
    // always make sure that the multiselect page no is >= 1
    if (multiSelectPageNo == 0) {
      multiSelectPageNo = 1;
    }
    pageNo.addAttribute("value", Integer.toString(multiSelectPageNo));
    xml.append(pageNo.toString());
	Tag cancelUrl = new Tag("input");
	cancelUrl.addAttribute("type","hidden"); 
	cancelUrl.addAttribute("name","cancel_url");
	// Re-posts only the cancel_url request parameter, not the attribute or session values that the
	// cancel button may have used.
	cancelUrl.addAttribute("value",TextUtility.escapeSpecialCharacters(req.getParameter("cancel_url")));

	xml.append(cancelUrl.toString());
	

	// get previous selection
	String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, SystemUserScreen.SYSTEM_USER_DN, multiSelectPageNo);
	if(currentPageSelectionArray != null) {
	   for(int i=0; i < currentPageSelectionArray.length;i++) {
	      currentPageSelection.add(currentPageSelectionArray[i]);
	   }
	}

    //get the owners dn, and get the owner names from PersonManagerBean
    Map ownerNames = getAccountOwnerNames(req.getSession(false), searchCollection);

    Iterator ite = searchCollection.iterator();
    while( ite.hasNext()) {
      // Every element must be a SystemUser; any other type makes this cast throw.
      SystemUser systemUser = (SystemUser)ite.next();
      String sysUserDN = systemUser.getDistinguishedName().toString();

      Tag row = new Tag("row");
      xml.append(row.open());

      // Checkbox
      if(destination)
      {
	// checkbox_input_type equal to "false" gives radio buttons, so only one entry can be chosen;
	// any other value, or none, gives checkboxes.
	String checkbox = req.getParameter("checkbox_input_type");
		
	String typeTag = "checkbox";
	if (checkbox!=null && checkbox.equals("false"))
	{
		typeTag = "radio";
	}
      	Tag  input = new Tag("input");
      	input.addAttribute("type", typeTag);
      	input.addAttribute("name", SystemUserScreen.SYSTEM_USER_DN);
      	input.addAttribute("value", TextUtility.escapeSpecialCharacters(sysUserDN));
      	// The stored selection is compared with the raw DN, while the value attribute holds the
      	// escaped DN.
      	if(currentPageSelection.contains(sysUserDN)) {
		   input.addAttribute("checked", "true");
      	}
      	Tag action = new Tag("action", input);
      	xml.append(action.toString());
      }
        
        // owner name, skipped if it can't be read
        try 
        {
      	   DirectoryObject accValObj = systemUser;
           // The name cell is written only when the owner attribute exists, and any exception
           // while reading it is caught so the row still gets its user ID and status cells.
           AttributeValue av = accValObj.getAttribute("owner");
	   if(av != null) 
	   {
        	String accountDN = av.getValueString();
        	Tag nameTag = new Tag("data", "<![CDATA[" + ownerNames.get(accountDN) + "]]>");
        	xml.append(nameTag.toString());
	   }
        } 
        catch (Exception e) 
        {
        }
    // system user id
        Tag userId = new Tag("data", "<![CDATA[" + systemUser.getUserId() + "]]>");
        // Wrapped in CDATA so characters such as < or & in the user ID are not read as markup.
        xml.append(userId.toString());
     
        int statusVal = systemUser.getStatus();
        // A status of 0 shows the active label; any other value shows the inactive label.
        if(statusVal == 0)
        {
          String status = labels.getMessage(SystemUserScreen.ACTIVE);

        	Tag statusTag = new Tag("data", status);
        	xml.append(statusTag.toString());
        }
        else
        {
          String status = labels.getMessage(SystemUserScreen.INACTIVE);

         	Tag statusTag = new Tag("data", status);
         	xml.append(statusTag.toString());
        }

        xml.append(row.close()); 
    }

    //Finally output the helpTopicXML
    if(helpTopic != null){
      // Written only when the request supplied a topic, so the built-in default topic is never
      // posted back from here.
      Tag helpTopicTag = new Tag ("input");
      helpTopicTag.addAttribute("type", "hidden");
      helpTopicTag.addAttribute("name", "searchResults_helpTopic");
      helpTopicTag.addAttribute("value", helpTopic);
      xml.append(helpTopicTag.toString());
    }             


    xml.append(listBody.close());

    // Paging
    String postfix = "?";
    String prefix = "";

    String uicontext = UIContext.getUIContext(req);
    // In the configuration context the links go through main.jsp, for example
    // main.jsp?target=search&amp;destination_servlet=..., because search already follows target=;
    // otherwise they start with search?destination_servlet=....
    if(uicontext.equals("configuration")) {
      postfix = "&amp;";
      prefix = "main.jsp?target=";
    }

    // Carries destination_servlet, the resolved operation, the input type and the category, so the
    // next page is rebuilt in the same mode.
    String pageLink = "search" + postfix + "destination_servlet" + "=" + PeopleListDisplay.encodeQueryValue(req.getParameter("destination_servlet")) + "&amp;" + "destination_servlet_operation" + "=" + PeopleListDisplay.encodeQueryValue(operation) + "&amp;" + 
    	    					"checkbox_input_type" + "=" + PeopleListDisplay.encodeQueryValue(req.getParameter("checkbox_input_type")) + "&amp;" + 
    	    					"category" + "=" + PeopleListDisplay.encodeQueryValue(req.getParameter("category")); //go back to the same search screen
    // getPageLinks is given the total page count and this base link, and builds the links to each
    // page from them.
    String pageLinkXML = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), prefix + pageLink);
    xml.append(pageLinkXML);

    // OUTPUT ENDS

    xml.append(list.close());

    xml.append(body.close());
    xml.append(page.close());

    return xml.toString();
  }
  
    private static String escapeJSString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '/' || c == '.' || c == '-') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // Pads to four digits; a Java char is 16 bits, so the hex string never has more
                // than four.
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Collects the owner DN of each object and makes one getPersonNames call for all of them. A
     * null collection returns the empty map with no call. If anything fails, including a null
     * session, the error is logged and the empty map is returned, so callers always get a map. DNs
     * are added as they occur, so shared owners appear more than once in the list.
     */
    private Map getAccountOwnerNames(HttpSession session, Collection accountsCol) {
        Collection ownerDNs = new Vector();
        Map ownerNames = new HashMap();

        if(accountsCol != null) {
            Iterator it = accountsCol.iterator();
            while(it.hasNext()) {
	          DirectoryObject accValObj = (DirectoryObject)it.next();
                  AttributeValue av = accValObj.getAttribute("owner");

                  if(av != null) {
                     String ownerDN = av.getValueString();
                     ownerDNs.add(ownerDN);
                  }
            }

            try {
                // call ejb class
                String homeName = "enroleejb" + "." + "PersonManagerHome";
                // The home is looked up by the composed name through EJBFactory, and a new
                // PersonManager is created for this single call.
                PersonManagerHome personManagerHome = (PersonManagerHome)EJBFactory.getHome(
                        homeName, PersonManagerHome.class);
                PersonManager personManager = personManagerHome.create();
                Subject subject = (Subject)session.getAttribute("subject");
                // The session's Subject is turned into the AuthenticationObject that
                // getPersonNames requires, so the lookup uses the caller's own credentials.
                AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            
                // Replaces the empty map; createScreen looks up entries by the owner DN string
                // read from each row.
                ownerNames = personManager.getPersonNames(signedToken, ownerDNs);
      
            } catch(Exception e) {
              SystemLog.getInstance().logError(this, e.getMessage());
            } 
        }

        return ownerNames;
  
  }

  //Member Variables.
  
  private static final String SYSTEM_USER_LIST = "SYSTEM_USER_LIST";

  private static final String GO_BACK = "buttongoback";

  private static String ADD_URL = "";
  
  /**
   * Copied into locals at the start of createScreen, where a destination_servlet request can
   * replace both.
   */
  private static String OPERATION = "add"; //default to add. User can select a different operation from the search filter
  
  private  boolean destination= false;
  /**
   * Name of the selection inputs in the form, and the key under which MultiSelectUtility stores
   * selections across pages.
   */
  public static final String SYSTEM_USER_DN = "system_user_dn";
  private static final boolean FORWARD = true;

}
