/*
 * Serves a form for searching directory objects by a typed filter within a chosen category and
 * class, and runs that search. The service method chooses a path from the command parameter:
 * "search" rebuilds the form and restores earlier values, "runSearch" runs doSearch and then
 * renders either the results or an empty-list cue, and any other command renders a form without
 * restored values. createSearchFilterScreen writes the whole page as an XML string of Tag
 * elements. doSearch checks the input, wraps the filter in parentheses, executes it through
 * SearchMO and binds the request, the MO and the results to the HTTP session. Every path needs an
 * existing session, and the session carries category, class, path, finalPath, the filter and the
 * saved form arguments from one request to the next.
 */
package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Relies on helpers from SearchServlet or its supertypes, such as toHtml, getClasses,
 * createDropDown, createResultScreen and the help-topic getters. All per-user state lives in the
 * HttpSession, and the servlet instance holds only constants.
 */
public class SearchByFilterServlet extends SearchServlet {

    private static final String NAME = "name";
    private static final String PAGE_NAME = "Search";
    private static final String SEARCHMANAGER = "SearchManager";
    /**
     * Key in the Labels bundle whose text becomes the page title.
     */
    private static final String SEARCHMANAGER_KEY = "SearchMangerKey";
    /**
     * Key in the Messages bundle for the cue text shown above the form.
     */
    private static final String CUE = "SearchFilterCue";
    private static final String SEARCH = "Search";
    private static final String SEARCH_ALT = "SearchAlt";
    
    /**
     * Target URL of the run-search button; together with the "runSearch" command the button posts
     * back to this servlet.
     */
    private static final String SEARCH_URL = "searchbyfilter";
    private static final String SEARCH_IMAGE = "buttonsearch";

    /**
     * Joined with a category value to form its label key, for example "ObjectProfileCategory." +
     * "Person" gives "ObjectProfileCategory.Person".
     */
    private static final String CATEGORY_PREFIX = "ObjectProfileCategory" + ".";

    /**
     * Session attribute under which doSearch stores the trimmed filter text.
     */
    private static final String SEARCH_FILTER = "search_filter";
    private static final String FILTER = "filter";

    private static final String BU_DN = "buDN";
    private static final String CLASS = "class";
    private static final String OPRN = "operation";
    /**
     * Attribute name for the handler attached to each category drop-down.
     */
    private static final String SELECT_ACTION = "onChange";

	// name of cue msg for no objects found
    private static final String NO_LIST_CUE = "noSearchresults";
	/**
	 * Handler run when the category changes; it calls the page function submitAction on the form
	 * named body with searchbyfilter as both arguments.
	 */
	private static final String SCRIPT = "javascript:submitAction(document.forms['body'], 'searchbyfilter', 'searchbyfilter')";
	/**
	 * Used as the request parameter, session attribute and saved-argument key for the selected
	 * category.
	 */
	public static final String CATEGORY = "category";
	
	/**
	 * Session attribute holding a map of category, class and search_param, saved after each
	 * runSearch in the "search" UI context and read back when the form is rebuilt.
	 */
	private static final String PREV_SEARCHBYFILTER_ARGS = "prevSearchByFilterArgs";


    /**
     * Do service for the Servlet interface.
     * Shows the search by filter screen or runs the search and shows its results.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        SystemLog sys = SystemLog.getInstance();
        String content = "";
        long start = System.currentTimeMillis();
        
        // Stays null unless a runSearch arrives in the "search" UI context.
        Map prevSearchByFilterArgs = null;
        
        // get the input from the form
        String command = req.getParameter("command");
        String entityDN = req.getParameter("entityDN");
        String operation = req.getParameter(OPRN);
        
        Map styleParams = new HashMap();
        // styleParams is passed to toHtml only on the "search" command, so only that rendering
        // receives the operation value.
        styleParams.put(OPRN, operation);
        
        // getSession(false) never creates a session, so null here means there is no logged-on
        // session to read state from.
        HttpSession session = req.getSession(false); //Get existing session
		if (session == null) {
			// Session time out
	    	forwardToLogonWhenSessionTimedOut(req,res);
	    	return;
		}

        // On the "search" command fetchFromSession is true, so the form is filled from saved
        // arguments, or from property defaults when there are none.
        if ((command!=null) && command.equals("search")) {
            content = createSearchFilterScreen(req, "", true);
            toHtml(content, styleParams, req, res);
            } 
        else if ((command!=null) && command.equals("runSearch")) {
            Collection results = null;
            try {
                results = doSearch(req);

                String uiContext = UIContext.getUIContext(req);
                // Only searches run from the "search" UI context update the remembered arguments,
                // so searches in other contexts leave them as they were.
                if(uiContext!=null && uiContext.equals("search")){
                	// An existing map is updated in place; setting the attribute again afterwards
                	// also stores a map that has just been created.
                	prevSearchByFilterArgs = (HashMap)session.getAttribute(PREV_SEARCHBYFILTER_ARGS);
                	if(prevSearchByFilterArgs == null)
                		prevSearchByFilterArgs = new HashMap(); 
        			// Raw request values are stored, nulls included; createSearchFilterScreen
        			// later uses only the non-null entries.
        			prevSearchByFilterArgs.put(SearchByFilterServlet.CATEGORY, req.getParameter(CATEGORY));
        			  
        			prevSearchByFilterArgs.put(CLASS, req.getParameter(CLASS));
        			
        			prevSearchByFilterArgs.put("search_param", req.getParameter("search_param"));
        			
        			session.setAttribute(PREV_SEARCHBYFILTER_ARGS, prevSearchByFilterArgs);

                }
            
                // doSearch returns null when an unexpected exception occurs outside its inner try,
                // so such failures also reach the "no results" cue.
                if (results == null || results.isEmpty()) {
                    toHtml(listEmptyXML(req, NO_LIST_CUE, ""), req, res);
                    return;
                }
                else {
                	 // createResultScreen gets the response as well; when it returns null, nothing
                	 // more is written here.
                	 String xml = createResultScreen(req, res, results);
                    if (xml != null)
                        toHtml(xml, req, res);
                }
                return;
            }
            catch (SearchFailedException sf) {
                // Validation failures from doSearch are shown on the form itself; the localized
                // message goes into a hidden "message" input and saved values are restored.
                String message = sf.getMessage(getLocale(req));
                // re-create the screen with the error message
                toHtml(createSearchFilterScreen(req, message, true), req, res);
                return;
            }
        }
        else {
            // For any other command fetchFromSession is false, so neither saved arguments nor
            // property defaults are applied, and category and class come only from the request.
            content = createSearchFilterScreen(req, "", false);
            toHtml(content, req, res);

        }
    }

    // ***********************************************************************
    // private methods
    // ***********************************************************************

 
    private String createSearchFilterScreen(HttpServletRequest req, String errorMessage,
        boolean fetchFromSession) throws ServletException {
        // Returns the complete form as an XML string. Its structure is page, then head (title,
        // pathInfo with path and finalPath), then body (cue, help icon, then a list with a header
        // of buttons and a body of form rows).
        String lang = getLanguage(req);
        I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
        I18NMessage messages = new I18NMessage(getLocale(req), "Messages");
        String uiContext = UIContext.getUIContext(req);
        
		String selectedFilter = null;
		String selectedCategory = null;
		String selectedClass = null;
		boolean destination = false;

		// This is a URL that is chosen as the destination after selection of an account.
		// If null, it is in Home Page, such as Manage accounts
		String destinationURL = req.getParameter("destination_servlet");
		if(destinationURL!=null && destinationURL.trim().length()!=0) destination = true;

		Collection classes = null;
		// Request values are the starting point; the branches below may replace them with saved or
		// default values.
		selectedCategory = req.getParameter(CATEGORY);
		selectedClass = req.getParameter(CLASS);
		
		HttpSession session = req.getSession(false); //Get existing session
		
		Map prevSearchByFilterArgs = (HashMap)session.getAttribute(PREV_SEARCHBYFILTER_ARGS);
		

		// if not the first time the form is coming up and we have values from
    	// before, then do not set the default category and class.
		if ( prevSearchByFilterArgs == null || prevSearchByFilterArgs.size() == 0 ) {
			// if this is the first time then get a set of defaults
			// to use for a category and class from the properties
			// file if it is the search tab.  If they are not set
			// in the properties file, then leave them as null = no selection.
			if (fetchFromSession && "search".equals(uiContext)) {
		    	// If getProperty throws on the category lookup, both values keep their request
		    	// values; if it throws on the class lookup, only the category has been replaced.
		    	try {
		    		PropertiesManager propertiesManager = PropertiesManager.gInstance();
		    		selectedCategory = propertiesManager.getProperty("enrole", "DEFAULT_SEARCH_CATEGORY");
		    		selectedClass = propertiesManager.getProperty("enrole", "DEFAULT_SEARCH_CLASS");
		    	} catch (IOException e) {
		    		SystemLog.getInstance().logError(this, e.getMessage(), e);
		    	}
			}
		} else {
			// Values were found - just populate them
			if ("search".equals(uiContext) && fetchFromSession) {
				
				// Saved values replace request values only where the saved entry is non-null.
				// selectedFilter is set only here, so in every other case the filter textarea
				// starts empty.
				if(prevSearchByFilterArgs.get(CATEGORY)!=null)
					selectedCategory = (String) prevSearchByFilterArgs.get(CATEGORY);
				
				if(prevSearchByFilterArgs.get(CLASS)!=null)
					selectedClass = (String) prevSearchByFilterArgs.get(CLASS);
				
				if(prevSearchByFilterArgs.get("search_param")!=null)
					selectedFilter = (String) prevSearchByFilterArgs.get("search_param");
			}
  		}

		// setting the selectedCategory to the category from the
		// drop down list.  Then set the value onto the session.
	    if (session != null && selectedCategory!=null){
	    	// Every render that has a category records it in the session, including categories
	    	// chosen from property defaults.
	    	session.setAttribute(CATEGORY, selectedCategory);
	    	SystemLog.getInstance().logDebug(this, "SearchByFilterServlet: Selected Category is " + selectedCategory);
	    }

		// With no category there is no class list; below, the class is then cleared and the class
		// drop-down holds only its prompt option.
		if(selectedCategory!=null)
			classes = getClasses(selectedCategory, req);

		// if there is only one class, then set it and don't present
		// the choice to the user.  If the selectedClass does not
		// match what is on the list, then do not leave anything
		// selected.
		if(classes!=null && classes.size()==1) {
			Iterator ite = classes.iterator();
			selectedClass = (String)ite.next();
		} else if (classes == null || ! classes.contains(selectedClass)) {
			selectedClass = null;
		}
		SystemLog.getInstance().logDebug(this, "SearchServlet: Selected Class is " + selectedClass);
		
        StringBuffer xml = new StringBuffer("");

        // Tag.open() and close() emit the start and end elements separately, so nesting depends on
        // appending the closes in reverse order.
        Tag page = new Tag("page");
        page.addAttribute(NAME, SEARCHMANAGER);
        xml.append(page.open());

        Tag head = new Tag("head");
        xml.append(head.open());

        Tag title = new Tag("title");
        xml.append(title.open());
        String searchfilterLabel = labels.getMessage(SEARCHMANAGER_KEY);
        String titleContent = searchfilterLabel;
        xml.append(titleContent);
        xml.append(title.close());

        // Placeholder texts; every path below replaces both tags before they are written.
        String pathText = "TestPath";
        String pathTextFinal = "TestPathFinal";
        
        Tag path =  new Tag ("path",pathText);
        Tag pathFinal =  new Tag ("finalPath",pathTextFinal);
        
        // Breadcrumb text comes from the request parameter first, which is also saved to the
        // session, then from the session, and finally from the localized "search" label. For
        // example, with no parameter and no session value the label text is used.
        pathText = req.getParameter("path") ;          
        if(pathText!=null && (!pathText.equalsIgnoreCase(""))){
            /* Set in session*/
            session.setAttribute("path", pathText);
        }
        else{
            pathText = (String) session.getAttribute("path");
            if(pathText!=null && (!pathText.equalsIgnoreCase(""))){
                /* retrieve from session*/
                path =  new Tag ("path",pathText);
                // Writes back the same value it just read from the session.
                session.setAttribute("path", pathText);
            }
        }
        if(pathText==null || pathText.equals("")){
        	pathText = labels.getMessage("search");
        }
        
        Tag pathInfo = new Tag("pathInfo");
        // Passes the text direction of the current language to the page.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        
        xml.append(pathInfo.open());
        // The breadcrumb can come straight from a request parameter, so it is escaped before it
        // goes into the XML.
        path =  new Tag ("path",TextUtility.escapeSpecialCharacters(pathText));
        xml.append(path.toString());
        
        
        //  Look out for finalPath in request or look at session.
        pathTextFinal = req.getParameter("finalPath") ;          
        if(pathTextFinal!=null && (!pathTextFinal.equalsIgnoreCase(""))){
            /* Set in session*/
            session.setAttribute("finalPath", pathTextFinal);
        }
        else{
            pathTextFinal = (String) session.getAttribute("finalPath");
            if(pathTextFinal!=null && (!pathTextFinal.equalsIgnoreCase(""))){
                /* retrieve from session*/
                pathFinal =  new Tag ("finalPath",pathTextFinal);
                session.setAttribute("finalPath", pathTextFinal);
            }
        }
        // Falls back to the "filterSearch" label when neither the request nor the session supplies
        // a final path.
        if(pathTextFinal==null || pathTextFinal.equals("")){
        	pathTextFinal = labels.getMessage("filterSearch");
        }
        
        pathFinal =  new Tag ("finalPath",TextUtility.escapeSpecialCharacters(pathTextFinal));
        xml.append(pathFinal.toString());
        
      xml.append(pathInfo.close());
        
        xml.append(head.close());

        Tag body = new Tag("body");
        xml.append(body.open());

        // add cue message from the database
        String cueMessage = messages.getMessage(CUE);
        // The cue element holds the message text and the link back to the general search page.
        Tag cue = new Tag("cue");
        xml.append(cue.open());
        Tag text = new Tag("text", cueMessage);
        xml.append(text.toString());
        
        // save help topic ids so we can pass them on
        String helpTopicForSearch = getHelpTopicForSearch(req);
        String helpTopicForSearchByFilter = getHelpTopicForSearchByFilter(req);
        String helpTopicForSearchResults = getHelpTopicForResults(req);
                
        // Without destination_servlet the link simply returns to the general search page.
        // Separators are written as &amp; because the URL is placed inside an XML attribute.
        if (req.getParameter("destination_servlet") == null) {
			Tag search = new Tag("a", labels.getMessage("search"));
			String strURL = "search?command=search&amp;fromSearchByFilter=true";
			search.addAttribute("href", strURL);
			xml.append(search.toString());
		} else {
        
			Tag search = new Tag("a", labels.getMessage("search"));
	        // Builds repeated parameters; for example ["Person","Account"] gives
	        // "categories=Person&amp;categories=Account". With no values categorylink stays empty,
	        // leaving an empty segment in the URL below.
	        String[] categories = req.getParameterValues("categories");
	        String categorylink ="";
	        if(categories!=null && categories.length >0){
	        	// The single-argument URLEncoder.encode uses the platform default character
	        	// encoding.
	        	categorylink = "categories=" + URLEncoder.encode(String.valueOf(categories[0]));
	        	for(int i = 1; i < categories.length; i++)
	        		categorylink = categorylink + "&amp;" + "categories" + "=" + URLEncoder.encode(String.valueOf(categories[i]));
	        }
	        
	        String destinationUrl = req.getParameter("destination_servlet");
	        if(destinationUrl==null) destinationUrl = "";
	            
			String cancelUrl = req.getParameter("cancel_url");
			String encodedCancelUrl = null;

			// The literal text "null" is treated the same as a missing cancel_url.
			if ((cancelUrl != null) && (!cancelUrl.equals("null"))) {
				encodedCancelUrl = "cancel_url" + "=" + URLEncoder.encode(cancelUrl);
			} else {
				encodedCancelUrl = "";
			}
			
	        // String.valueOf turns a null help topic into the text "null"; the results topic is
	        // added only when it is non-null.
	        String helpTopicParams = "search_helpTopic" + "=" + URLEncoder.encode(String.valueOf(helpTopicForSearch)) + "&amp;";
	        helpTopicParams += "searchByFilter_helpTopic" + "=" + URLEncoder.encode(String.valueOf(helpTopicForSearchByFilter)) + "&amp;";

	        if (helpTopicForSearchResults != null) {
				helpTopicParams += "searchResults_helpTopic" + "=" + URLEncoder.encode(helpTopicForSearchResults) + "&amp;";
	        }

			// Carries the destination context (destination servlet, categories, category,
			// operation, checkbox type, help topics, cancel URL) so the general search page keeps
			// the same selection flow.
			String strURL = "search?command=search&amp;" + "destination_servlet"
					+ "=" + URLEncoder.encode(destinationUrl)+ "&amp;" 
					+ categorylink + "&amp;" 
					+ CATEGORY	+ "=" + URLEncoder.encode(String.valueOf(req.getParameter(CATEGORY))) + "&amp;" 
					+ "destination_servlet_operation" + "=" + URLEncoder.encode(req.getParameter("destination_servlet_operation")) + "&amp;" 
					+ OPRN + "=" + URLEncoder.encode(String.valueOf(req.getParameter(OPRN)))+ "&amp;"
					+ "checkbox_input_type" + "=" + URLEncoder.encode(String.valueOf(req.getParameter("checkbox_input_type")))+ "&amp;"
					+ helpTopicParams + encodedCancelUrl
					;
			
			// In the configuration UI context the whole link is replaced by a script call to
			// switch tabs, and the destination parameters are dropped.
			if(uiContext.equals("configuration"))
	            strURL = "javascript:switchToSelectedTabs('search?command=search','','')";
			
			search.addAttribute("href", strURL);

			xml.append(search.toString());
		}
        xml.append(cue.close());

        // Adds the help icon for the SEARCH_BYFILTER help topic.
        xml.append(HelpUtil.constructHelpIcon(
				this.getServletConfig().getServletContext(),
				req, "SEARCH_BYFILTER"));

        // The list declares four data columns and one action column for the client-side rendering.
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "4");
        list.addAttribute("actionCols", "1");
        xml.append(list.open());

        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());

        String searchAlt = labels.getMessage(SEARCH_ALT);
        
        // The button posts command "runSearch" to searchbyfilter, which makes service take its
        // search branch.
        Button searchButton = new Button(SEARCH_URL, searchAlt, SEARCH_IMAGE, "post", "runSearch");
        xml.append(searchButton.toString());
        
		String cancelUrl = req.getParameter("cancel_url");

		// A cancel button appears only when the cancel_url parameter is present and is not the
		// text "null".
		if ((cancelUrl != null) && (!cancelUrl.equals("null"))) {
			cancelUrl = req.getParameter("cancel_url");
			Button cancelButton = new Button(cancelUrl, labels.getMessage("cancelAlt"), "buttoncancel");
			xml.append(cancelButton.toString());
		}
        
        xml.append(listHeader.close());
        
        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

		// A blank or null message adds nothing; otherwise the message goes to the page as a hidden
		// input named "message".
		if (errorMessage != null && errorMessage.trim().length() > 0) {
			Tag messageTag = new Tag("input");
			messageTag.addAttribute("type", "hidden");
			messageTag.addAttribute(NAME, "message");
			messageTag.addAttribute("value", errorMessage);
			xml.append(messageTag.toString());
		}

     

       // display a row for categories
       Tag row1;
       Tag cella;
       Tag cell1;
       Tag option0;
       Tag cell2;
       Tag cellr;
       Tag subtreeText;
       
       row1 = new Tag ("row");
       xml.append(row1.open());
        
       cella = new Tag ("data");
       xml.append(cella.open());
        
        // In destination mode the selection context is written as hidden inputs, so the runSearch
        // post carries it back to the same flow.
        if(req.getParameter("destination_servlet") != null){
        	
        	Tag hiddenCategory = new Tag ("input");
        	hiddenCategory.addAttribute("type", "hidden");
        	hiddenCategory.addAttribute(NAME, "destination_servlet");
        	hiddenCategory.addAttribute("value", req.getParameter("destination_servlet"));
        	xml.append(hiddenCategory.toString());

        	hiddenCategory.addAttribute("type", "hidden");
        	hiddenCategory.addAttribute(NAME, "cancel_url");
        	hiddenCategory.addAttribute("value", req.getParameter("cancel_url"));
        	xml.append(hiddenCategory.toString());

        	hiddenCategory.addAttribute("type", "hidden");
        	hiddenCategory.addAttribute(NAME, "destination_servlet_operation");
        	hiddenCategory.addAttribute("value", req.getParameter("destination_servlet_operation"));
        	xml.append(hiddenCategory.toString());

        	hiddenCategory.addAttribute("type", "hidden");
        	hiddenCategory.addAttribute(NAME, "checkbox_input_type");
        	hiddenCategory.addAttribute("value", req.getParameter("checkbox_input_type"));
        	xml.append(hiddenCategory.toString());


	        // Without a categories parameter the single category is shown as a localized label and
	        // passed on in a hidden input, so the user cannot change it.
	        if(req.getParameterValues("categories")==null){
	        	
	        	//In this case only one category is passed in
	        	
	            hiddenCategory.addAttribute("type", "hidden");
	            hiddenCategory.addAttribute(NAME, CATEGORY);
	            hiddenCategory.addAttribute("value", selectedCategory);
	            xml.append(hiddenCategory.toString());
	            
	            xml.append(labels.getMessage(CATEGORY_PREFIX + selectedCategory));
	        }else {
	        	
	        	//In this case there are two categories passed in
	        	
	      		String[] categories = req.getParameterValues("categories");
	        	//created dropdown list
	        	cell1 = new Tag("select");
		       	cell1.addAttribute("id", CATEGORY);
		       	cell1.addAttribute(NAME, CATEGORY);
		       	cell1.addAttribute(SELECT_ACTION, SCRIPT);
		        xml.append(cell1.open());
	           	option0= new Tag("option", labels.getMessage("selectType"));
	           	option0.addAttribute("value", "");
	        	xml.append(option0.toString());
				for (int i=0; i<categories.length; i++) {
					xml = createDropDown(labels, xml, categories[i], selectedCategory);
				}
	        	
	        	xml.append(cell1.close());
	  
	        	// Repeats the allowed categories as hidden inputs so the next request still knows
	        	// the restricted list.
	        	for (int i=0; i<categories.length; i++) {
	  	            hiddenCategory.addAttribute("type", "hidden");
	  	            hiddenCategory.addAttribute(NAME, "categories");
	  	            hiddenCategory.addAttribute("value", categories[i]);
	  	            xml.append(hiddenCategory.toString());
	        	}
	        }

        } else {// not destination

    		// Outside destination mode the drop-down offers a fixed list of categories. Each
    		// option's value is the category name, its label comes from the ObjectProfileCategory
    		// key, and it is marked selected when it equals selectedCategory.
    		cell1 = new Tag("select");
    	   	cell1.addAttribute("id", CATEGORY);
    	   	cell1.addAttribute(NAME, CATEGORY);
    	   	cell1.addAttribute(SELECT_ACTION, SCRIPT);
    	    xml.append(cell1.open());
           	
           	option0= new Tag("option", labels.getMessage("selectType"));
           	option0.addAttribute("value", "");
        	xml.append(option0.toString());

        	// categories
        	// Note that if there is one class for each category we can only
        	// search for categories.  The will be set for us as the class
        	// and the drop down box for class will not be visable.  This is done
        	// in the getClasses code called above.
        	
        	String strSearchOption = "ObjectProfileCategory.Account";
        	String strSearchValue  = "Account";
        	String strSearchLabel = labels.getMessage(strSearchOption);
        	Tag option1 = new Tag("option", strSearchLabel);
        	option1.addAttribute("value", strSearchValue);
            if (selectedCategory != null && selectedCategory.equals(strSearchValue)) 
        		option1.addAttribute("selected", "selected");
        	xml.append(option1.toString());
        	
        	strSearchOption = "ObjectProfileCategory.BPPerson";
        	strSearchValue  = "BPPerson";
        	strSearchLabel = labels.getMessage(strSearchOption);
        	Tag option2 = new Tag("option", strSearchLabel);
        	option2.addAttribute("value", strSearchValue);
            if (selectedCategory != null && selectedCategory.equals(strSearchValue))
        		option2.addAttribute("selected", "selected");
        	xml.append(option2.toString());
        	
        	strSearchOption = "ObjectProfileCategory.BusinessPartnerOrganization";
        	strSearchValue  = "BusinessPartnerOrganization";
        	strSearchLabel = labels.getMessage(strSearchOption);
        	Tag option3 = new Tag("option", strSearchLabel);
        	option3.addAttribute("value", strSearchValue);
            if (selectedCategory != null && selectedCategory.equals(strSearchValue)) 
        		option3.addAttribute("selected", "selected");
        	xml.append(option3.toString());
        	
        	//Adding Categories for Role Administration
        	strSearchOption = "ObjectProfileCategory.SystemRole";
        	strSearchValue  = "SystemRole";
        	strSearchLabel = labels.getMessage(strSearchOption);
        	Tag optionSR = new Tag("option", strSearchLabel);
        	optionSR.addAttribute("value", strSearchValue);
            if (selectedCategory != null && selectedCategory.equals(strSearchValue)) 
        		optionSR.addAttribute("selected", "selected");
        	xml.append(optionSR.toString());
        	
        	strSearchOption = "ObjectProfileCategory.SystemUser";
        	strSearchValue  = "SystemUser";
        	strSearchLabel = labels.getMessage(strSearchOption);
        	Tag optionSU = new Tag("option", strSearchLabel);
        	optionSU.addAttribute("value", strSearchValue);
            if (selectedCategory != null && selectedCategory.equals(strSearchValue)) 
        		optionSU.addAttribute("selected", "selected");
        	xml.append(optionSU.toString());
        	
        	strSearchOption = "ObjectProfileCategory.IdentityPolicy";
        	strSearchValue  = "IdentityPolicy";
        	strSearchLabel = labels.getMessage(strSearchOption);
        	Tag option4 = new Tag("option", strSearchLabel);
        	option4.addAttribute("value", strSearchValue);
            if (selectedCategory != null && selectedCategory.equals(strSearchValue)) 
        		option4.addAttribute("selected", "selected");
        	xml.append(option4.toString());
        	

        	strSearchOption = "ObjectProfileCategory.Location";
        	strSearchValue  = "Location";
        	strSearchLabel = labels.getMessage(strSearchOption);
        	Tag option5 = new Tag("option", strSearchLabel);
        	option5.addAttribute("value", strSearchValue);
            if (selectedCategory != null && selectedCategory.equals(strSearchValue)) 
        		option5.addAttribute("selected", "selected");
        	xml.append(option5.toString());

        	String strSearchOP = "ObjectProfileCategory.Organization";
        	String strSearchValueOP  = "Organization";
        	String strSearchLabelOP = labels.getMessage(strSearchOP);
        	Tag option6 = new Tag("option", strSearchLabelOP);
        	option6.addAttribute("value", strSearchValueOP);
            if (selectedCategory != null && selectedCategory.equals(strSearchValueOP)) 
        		option6.addAttribute("selected", "selected");
        	xml.append(option6.toString());
        	
        	strSearchOP = "ObjectProfileCategory.Role";
        	strSearchValueOP  = "Role";
        	strSearchLabelOP = labels.getMessage(strSearchOP);
        	Tag optionR = new Tag("option", strSearchLabelOP);
        	optionR.addAttribute("value", strSearchValueOP);
            if (selectedCategory != null && selectedCategory.equals(strSearchValueOP)) 
        		optionR.addAttribute("selected", "selected");
        	xml.append(optionR.toString());
        	

        	strSearchOP = "ObjectProfileCategory.OrganizationUnit";
        	strSearchValueOP  = "OrganizationUnit";
        	strSearchLabelOP = labels.getMessage(strSearchOP);
        	Tag option7 = new Tag("option", strSearchLabelOP);
        	option7.addAttribute("value", strSearchValueOP);
            if (selectedCategory != null && selectedCategory.equals(strSearchValueOP)) 
        		option7.addAttribute("selected", "selected");
        	xml.append(option7.toString());
        	
        	strSearchOP = "ObjectProfileCategory.PasswordPolicy";
        	strSearchValueOP  = "PasswordPolicy";
        	strSearchLabelOP = labels.getMessage(strSearchOP);
        	Tag option8 = new Tag("option", strSearchLabelOP);
        	option8.addAttribute("value", strSearchValueOP);
            if (selectedCategory != null && selectedCategory.equals(strSearchValueOP)) 
        		option8.addAttribute("selected", "selected");
        	xml.append(option8.toString());

        	strSearchOP = "ObjectProfileCategory.Person";
        	strSearchValueOP  = "Person";
        	strSearchLabelOP = labels.getMessage(strSearchOP);
        	Tag option9 = new Tag("option", strSearchLabelOP);
        	option9.addAttribute("value", strSearchValueOP);
            if (selectedCategory != null && selectedCategory.equals(strSearchValueOP)) 
        		option9.addAttribute("selected", "selected");
        	xml.append(option9.toString());
        	
        	strSearchOP = "ObjectProfileCategory.ProvisioningPolicy";
        	strSearchValueOP  = "ProvisioningPolicy";
        	strSearchLabelOP = labels.getMessage(strSearchOP);
        	Tag option10 = new Tag("option", strSearchLabelOP);
        	option10.addAttribute("value", strSearchValueOP);
            if (selectedCategory != null && selectedCategory.equals(strSearchValueOP)) 
        		option10.addAttribute("selected", "selected");
        	xml.append(option10.toString());
        	
        	strSearchOP = "ObjectProfileCategory.Service";
        	strSearchValueOP  = "Service";
        	strSearchLabelOP = labels.getMessage(strSearchOP);
        	Tag option11 = new Tag("option", strSearchLabelOP);
        	option11.addAttribute("value", strSearchValueOP);
            if (selectedCategory != null && selectedCategory.equals(strSearchValueOP)) 
        		option11.addAttribute("selected", "selected");
        	xml.append(option11.toString());
        	
        	strSearchOP = "ObjectProfileCategory.HostSelectionPolicy";
        	strSearchValueOP  = "HostSelectionPolicy";
         	strSearchLabelOP = labels.getMessage(strSearchOP);
         	Tag option16 = new Tag("option", strSearchLabelOP);
         	option16.addAttribute("value", strSearchValueOP);
             if (selectedCategory != null && selectedCategory.equals(strSearchValueOP)) 
         		option16.addAttribute("selected", "selected");
         	xml.append(option16.toString());
        
        	
        	// The only option whose label key and value differ: the label comes from
        	// "ObjectProfileCategory.WorkflowDesigns" while the submitted value is
        	// "CustomProcess".
        	strSearchOP = "ObjectProfileCategory.WorkflowDesigns";
        	strSearchValueOP  = "CustomProcess";
        	strSearchLabelOP = labels.getMessage(strSearchOP);
        	Tag option15 = new Tag("option", strSearchLabelOP);
        	option15.addAttribute("value", strSearchValueOP);
            if (selectedCategory != null && selectedCategory.equals(strSearchValueOP)) 
        		option15.addAttribute("selected", "selected");
        	xml.append(option15.toString());        	
        
        	xml.append(cell1.close());
        }
       xml.append(cella.close());
        
       cellr = new Tag ("data");
       xml.append(cellr.open());
        
        // A single class is submitted silently as a hidden input, so no class drop-down is shown.
        if(classes!=null && classes.size()==1) {
     
            selectedClass = (String)classes.iterator().next();
        	Tag hiddenClass = new Tag ("input");
        	hiddenClass.addAttribute("type", "hidden");
        	hiddenClass.addAttribute(NAME, CLASS);
        	hiddenClass.addAttribute("value", selectedClass);
        	xml.append(hiddenClass.toString());        	
        }
        else {

        	// create option list of NLS'ed classes
        	cell2 = new Tag("select");
        	   	cell2.addAttribute("id", CLASS);
        	   	cell2.addAttribute(NAME, CLASS);
        	    xml.append(cell2.open());
               	
               	Tag optionz= new Tag("option", labels.getMessage("selectclass"));
               	optionz.addAttribute("value", "");
            	xml.append(optionz.toString());

            	if(classes!=null) {
	            	// class names
	    			Iterator classIte = classes.iterator();
	    			while (classIte.hasNext()) {
	    				String classname = (String)classIte.next();
	    				Tag optionx = new Tag("option", classname);
	    				optionx.addAttribute("value", classname);
	    	            
	    	            // make sure the selected item is selected
	    	            if (classname.equals(selectedClass))
	    	         		optionx.addAttribute("selected", "selected");
	    	         	xml.append(optionx.toString());
	    			}
            	}
    			
            	xml.append(cell2.close());
        }
        
        
        xml.append(cellr.close());
        xml.append(row1.close());
         
       // Read here so the scope checkbox keeps its state when the form is rebuilt.
       String scope = req.getParameter("scope");

		// The scope row appears only for non-account categories in the myOrganization or
		// provisioning contexts.
		if (showScope(req)) {
			Tag row2 = new Tag("row");
			xml.append(row2.open());

			String subtree = labels.getMessage("in");
			subtreeText = new Tag("data", subtree);
			xml.append(subtreeText.toString());

			Tag radio = new Tag("data");
			xml.append(radio.open());

			String containerType = "";
			try {
				// label for the scope checkbox depends on the selected container type
				String containerTypeConst = NavigationHelper.getContainerType(req);
				if (containerTypeConst.equals("BusinessPartnerOrganization")) {
					containerType = labels.getMessage("selectedOnlyBusinessPartnerOrg");
				} else if (containerTypeConst.equals("Location")) {
					containerType = labels.getMessage("selectedOnlyLocation");
				} else if (containerTypeConst.equals("Organization")) {
					containerType = labels.getMessage("selectedOnlyOrganization");
				} else if (containerTypeConst.equals("OrganizationUnit")) {
					containerType = labels.getMessage("selectedOnlyOrgUnit");
				} else if (containerTypeConst.equals("SecurityDomain")) {
					containerType = labels.getMessage("selectedOnlySecurityDomain");
				}
			} catch (NavigationException e) {
				SystemLog.getInstance().logDebug(this, "can't find label for container type");
			}

			Tag cellradio1 = new Tag("input", containerType);
			cellradio1.addAttribute("type", "checkbox");

			// Checked when scope is "true" in any letter case. The box always submits "true", and
			// an unchecked box submits no scope parameter at all.
			if (scope != null && scope.equalsIgnoreCase("true")) {
				cellradio1.addAttribute("checked", "true");
			}

			cellradio1.addAttribute(NAME, "scope");
			cellradio1.addAttribute("value", "true");
			xml.append(cellradio1.toString());

			xml.append(radio.close());
			Tag cellhidden = new Tag("data");
			xml.append(cellhidden.open());
			xml.append(cellhidden.close());
			xml.append(row2.close());

		}

        Tag row3    = new Tag ("row");
        xml.append(row3.open());
        // The filter label is written as a complete data element, and then the same tag is opened
        // again to wrap the textarea.
        Tag cellfilter  = new Tag ("data", labels.getMessage(FILTER));
        xml.append(cellfilter.toString());
        xml.append(cellfilter.open());
        // Prefilled only with a filter restored from the saved arguments.
        Tag cell5  = new Tag ("textarea", selectedFilter);
        cell5.addAttribute(NAME, "search_param");
        cell5.addAttribute("rows", "3");
        cell5.addAttribute("cols", "50");
        xml.append(cell5.toString());
        xml.append(cellfilter.close());
        
        xml.append(row3.close());
         
         // A request attribute takes precedence over the request parameter; a blank attribute
         // falls back to the parameter.
         String orgSubtreeSearch = (String) req.getAttribute("orgSubTreeSearch");
         if(orgSubtreeSearch==null || orgSubtreeSearch.trim().length()==0) {
        	 orgSubtreeSearch = req.getParameter("orgSubTreeSearch");
         }
 		if (orgSubtreeSearch != null) {
 			Tag orgSearchTag = new Tag("input");
 			orgSearchTag.addAttribute("type", "hidden");
 			orgSearchTag.addAttribute(NAME, "orgSubTreeSearch");
 			orgSearchTag.addAttribute("value", orgSubtreeSearch);
 			xml.append(orgSearchTag.toString());
 		}

		// save help topic ids so we can keep them
 		if (helpTopicForSearch != null) {
			Tag helpTopicTag = new Tag("input");
			helpTopicTag.addAttribute("type", "hidden");
			helpTopicTag.addAttribute(NAME, "search_helpTopic");
			helpTopicTag.addAttribute("value", helpTopicForSearch);
			xml.append(helpTopicTag.toString());
         }

 		if (helpTopicForSearchResults != null) {
			Tag searchResultsHelpTopicTag = new Tag("input");
			searchResultsHelpTopicTag.addAttribute("type", "hidden");
			searchResultsHelpTopicTag.addAttribute(NAME, "searchResults_helpTopic");
			searchResultsHelpTopicTag.addAttribute("value", helpTopicForSearchResults);
			xml.append(searchResultsHelpTopicTag.toString());
         }

 		if (helpTopicForSearchByFilter != null) {
			Tag searchResultsHelpTopicTag = new Tag("input");
			searchResultsHelpTopicTag.addAttribute("type", "hidden");
			searchResultsHelpTopicTag.addAttribute(NAME, "searchByFilter_helpTopic");
			searchResultsHelpTopicTag.addAttribute("value", helpTopicForSearchByFilter);
			xml.append(searchResultsHelpTopicTag.toString());
 		}

         
        // close tags
        xml.append(listBody.close());
        xml.append(list.close());
        xml.append(body.close());
        xml.append(page.close());
        
        return xml.toString();
    }

    /**
     * Returns a boolean indicating whether to show Scope in UI.
	 */

    private boolean showScope(HttpServletRequest request) {

        // Reads the context from the session attribute "UIContext" rather than through
        // UIContext.getUIContext.
        String uiContext = "";
		HttpSession session = request.getSession(false);
        if (session != null)
            uiContext = (String) session.getAttribute("UIContext");

        String category = request.getParameter(CATEGORY);
        // Both account categories match in any letter case; for example "account" counts as an
        // account search.
        boolean isSearchAccounts = (category!=null) &&
        		(category.equalsIgnoreCase("SystemUser") || category.equalsIgnoreCase("Account"));
        
        boolean hasOrgTree = (uiContext.equals("myOrganization")) || (uiContext.equals("provisioning"));
        
        // Example: category Person in the provisioning context gives true; category Account in
        // that context, or any category in the search context, gives false.
        return (!isSearchAccounts && hasOrgTree);
		}


    /**
     * Runs the search with the filter entered by the user.
     */
    private Collection doSearch(HttpServletRequest req)
        throws ServletException, SearchFailedException {
        Collection results = new Vector();
        
    	HttpSession session = req.getSession(false);
    	
		// In destination mode the results are not stored as the main list search.
		boolean destination = false;
		if(req.getParameter("destination_servlet")!=null && req.getParameter("destination_servlet").trim().length()!=0)
			destination = true;
       
        try {
            PlatformContext platform = ITIMPlatformContext.getInstance();
            // The search runs as the Subject stored in the session, which SearchMO receives with
            // the platform context.
            Subject subject = (Subject) session.getAttribute("subject");

            // Category and class go into the session before validation, so a request that fails
            // the checks below still updates them.
            String category = req.getParameter("category");
            
            if (category != null)
            	session.setAttribute(CATEGORY, category);
            
            String className = req.getParameter("class");
            if (className != null)
            	session.setAttribute(CLASS, className);
            
            // When both are present but blank, the user gets SELECT_CRITERIA and service shows it
            // on the rebuilt form.
            if ((category == null && className == null) || (category.trim().length() == 0 && className.trim().length() == 0)) {
                throw new SearchFailedException(SearchFailedException.SELECT_CRITERIA);
            }
         	String searchFilter = req.getParameter("search_param").trim();
         	
            // An empty filter raises ENTER_FILTER, which service shows on the form instead of
            // running a search.
            if (searchFilter == null || searchFilter.trim().length() == 0) {
                throw new SearchFailedException(SearchFailedException.ENTER_FILTER);
            }
            
            session.setAttribute(SEARCH_FILTER, searchFilter); //search_filter
            
     
            // Role 3 clears orgDN and role 2 computes it again; destination mode then overrides it
            // from the session below.
            String orgDN = getOrganizationDN(req);
            String buDN = null;
            
			int role = getSystemRoleCategory(req);
			getUserAuthInfo(req);
			
			if (role == 3)
			    orgDN = "";
			else if(role == 2)
				orgDN = getOrganizationDN(req);
			
			// In destination mode the session value "orgDNforSearch" is preferred; a missing
			// value, the text "null" or a blank value falls back to the current organization DN.
			if(session!=null && req.getParameter("destination_servlet")!=null){
				orgDN = (String) session.getAttribute("orgDNforSearch");
				if(orgDN==null || orgDN.equals("null") || orgDN.trim().length()==0)
					 orgDN = getOrganizationDN(req);
				buDN =  NavigationHelper.getSelectedBusinessUnit(req);
			}

            try {
                // The factory builds the request from the current parameters, then the filter is
                // wrapped once in parentheses: "cn=a*" becomes "(cn=a*)", and an input already in
                // parentheses such as "(cn=a*)" becomes "((cn=a*))".
                SearchRequest searchRequest = new SearchRequestFactory().create(req);
                String newSearchFilter = "("+searchFilter+")";
                searchRequest.setFilter(newSearchFilter);
                SearchMO searchMO = new SearchMO(platform, subject);
                searchMO.mapToSearchMO(searchRequest);

                SearchResultsMO resultsMO = null;
                // searchRequest and searchMO are always stored. In the search context they are
                // also kept as "oldSsearchRequest"/"oldSearchMO", and, outside destination mode,
                // as the main list search.
                session.setAttribute("searchRequest", searchRequest);
                session.setAttribute("searchMO", searchMO);

                if(UIContext.getUIContext(req).equals("search")) {
                	session.setAttribute("oldSsearchRequest", searchRequest);
                	session.setAttribute("oldSearchMO", searchMO);
                	if(!destination){
                        session.setAttribute("mainListSearchRequest", searchRequest);
                        session.setAttribute("mainListSearchMO", searchMO);
                	}
                }

              
                // A results MO already bound to the session is handed to the new search for reuse
                // instead of creating a fresh one.
                resultsMO = SearchUtility.getSearchMO(req);
                
                if (resultsMO != null) {
                	// search has already been executed previously (e.g., searchByLetter)
                	try {
                		searchMO.execute(resultsMO);
                	} catch (RemoteException re) {
                		// the previous results can't be reused, so run a new search
                		resultsMO = searchMO.execute();
                	}
                }
                else
                	resultsMO = searchMO.execute();
                
                // The new results are bound to the session so later page requests can read from
                // them.
                SearchUtility.bindToSession(req, resultsMO);
            
                // Only the first page is returned; page numbers start at 1.
                results = resultsMO.getPage(1);
                return results;

            } catch (Exception ae) {
                ae.printStackTrace();
                throw new ServletException(ae);
            }


        }
        catch (SearchFailedException sfe) {
            // Validation errors are logged to standard output and rethrown for service to show on
            // the form.
            System.out.println("search faile: " + sfe.toString());
            throw sfe;
        }
        catch (ServletException se) {
            throw se;
        }
        catch (Exception e) {
            // Other failures before the search runs, such as one from reading organization data,
            // make this method return null, which service reports as no results.
            System.out.println("search exception: " + e.toString());
            return null;
        }
    }


}
