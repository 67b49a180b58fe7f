/*
 * Serves the object search feature: a criteria screen, validation of the submitted criteria,
 * running the search, and paging through its results. service() chooses the path from the command
 * and page parameters. createSearchScreen() builds the form as XML, choosing the category, profile
 * class, attribute and comparison from request parameters, the remembered prevSearchArgs session
 * map, or defaults in the enrole properties. Class and attribute lists come from a SearchBuilder
 * EJB whose home class is cached in a static field. runSearch() stores the request, the SearchMO
 * and the bound result set in the session, which getPage() and reRunSearch() depend on. Results
 * are rendered by a category-specific SearchResultScreen, or by listEmptyXML() when there are none
 * or the search fails.
 */
package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.SearchBuilder;
import com.ibm.itim.apps.ejb.organization.SearchBuilderHome;
import com.ibm.itim.apps.ejb.organization.SearchConstraints;
import com.ibm.itim.apps.ejb.organization.SearchLimitException;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchConstants;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Builds the search criteria screen, runs searches and renders their results.
 */
public class SearchServlet extends ListRenderingServlet implements SearchConstants {

  /**
   * Attribute name used on the page tag and on most generated input and select elements.
   */
  private static final String NAME = "name";
  private static final String PAGE_NAME = "Search";
  private static final String SEARCHMANAGER = "SearchManager";
  private static final String SEARCHMANAGER_KEY="SearchMangerKey";
  private static final String CUE = "SearchManagerCue";
  /**
   * Not referenced by this class; listEmptyXML uses the literal "searchresultlist" as a message
   * key for its fallback final path.
   */
  private static final String SEARCH_RESULTS = "searchresultlist";
  private static final String SEARCH = "Search";
  private static final String SEARCH_ALT = "SearchAlt";
  protected static final String CANCEL_ALT = "cancelAlt";
  private static final String BACK_ALT = "backAlt";
  private static final String SEARCH_URL = "search";
  private static final String SEARCH_IMAGE = "buttonsearch";
  private static final String CONTAINS = "contains";
  private static final String GREATER = "greater";
  private static final String LESS = "less";
  private static final String EQUAL = "equal";
  private static final String NOTCONTAIN = "notcontain";
  /**
   * Prefix for category label keys; for category Person the key is ObjectProfileCategory.Person.
   */
  private static final String CATEGORY_PREFIX = "ObjectProfileCategory.";
  protected static final String SEARCH_MODE = "searchMode";
  protected static final String SPECIAL_CHAR_SETTING = "specialCharSetting";
  private static final String SELECT_CRITERIA = "SELECT_CRITERIA";
  private static final String ONKEYDOWN_FUNCTION = "onKeyDownFunction";
  /**
   * Sent as a style parameter only with the criteria screen, never with result pages.
   */
  private static final String ONKEYDOWN_FUNCTION_JAVASCRIPT = "javascript:disableBackSpace();";

  protected static final String ENTITY_DN = "entityDN";
  protected static final String SELECT_TYPE = "selectType";
  protected static final String SELECT_CLASS = "selectclass";
  private static final String SELECT_ATTR = "selectattr";
  private static final String SELECT_EXP = "selectExpression";
  protected static final String IN = "in";
  private static final String WHERE = "where";
  protected static final String SELECTED_ONLY_BPORG = "selectedOnlyBusinessPartnerOrg";
  protected static final String SELECTED_ONLY_LOC = "selectedOnlyLocation";
  protected static final String SELECTED_ONLY_ORG = "selectedOnlyOrganization";
  protected static final String SELECTED_ONLY_ORGUNIT = "selectedOnlyOrgUnit";
  protected static final String SELECTED_ONLY_SECURITY_DOMAIN = "selectedOnlySecurityDomain";
  /**
   * Request parameter name of the comparison select. Its posted value is the number 1 to 5 chosen
   * on the criteria screen.
   */
  private static final String OPERATION = "oprn";
  /**
   * The parameter named "operation". It is only passed through unchanged into the filter-search
   * link, unlike OPERATION above, whose value is "oprn".
   */
  private static final String OPRN = "operation";
  private static final String ATTRIBUTE = "attribute";
  private static final String TYPE = "searchType";
  /**
   * Checkbox parameter; the posted value "true" is remembered in prevSearchArgs and re-checks the
   * box on a later criteria screen.
   */
  protected static final String SPECIAL_CHAR_PARAM = "specialChar_param";
  private static final String SEARCH_CONSTRAINTS = "searchConstraints";
  private static final String SELECT_ACTION = "onChange";
  private static final String NO_LIST_CUE = "noSearchresults";
  /**
   * Change handler for the category and class selects. It submits with the search command, so
   * service rebuilds the criteria screen with the new choice.
   */
  private static final String SCRIPT = "javascript:submitAction(document.forms['body'],'search','search')";
  public static final String SERVLET_NAME = "search";
  public static final String SCOPE = "scope";
  public static final String ORGDN_FOR_SEARCH = "orgDNforSearch";
  public static final String BUDN_FOR_SEARCH = "buDNForSearch";
  /**
   * Forwarded as a hidden input and in the filter-search link, so a destination flow keeps its
   * target operation across requests.
   */
  public static final String DESTINATION_OPERATION="destination_servlet_operation";
  public static final String CATEGORIES = "categories";
  /**
   * Name of the checkbox parameter that is carried along unchanged in destination flows.
   */
  public static final String CHECK_BOX = "checkbox_input_type";

  /**
   * Label key suffix for the category option whose submitted value is CustomProcess.
   */
  public static final String WORKFLOWDESIGNS="WorkflowDesigns";

  /**
   * Command value that makes service re-run the previous search through reRunSearch.
   */
  public static final String GETPAGE="GetPage";

  /**
   * Parameter and request attribute naming the page that the Cancel button leads to in destination
   * flows.
   */
  public static final String CANCEL_URL = "cancel_url";
  /**
   * Error Messages
   */
  public static final String NO_CLASS = "noClass";
  public static final String NO_ATTRIBUTE = "noAttribute";
  public static final String NO_EXPRESSION = "noExpression";
  /**
   * Message key shown when a search_param value is submitted but is blank after trimming.
   */
  public static final String NO_SEARCH_PARAM = "noSearchParam";

  public static final String SELECT_TYPE_OF = "SELECT_TYPE_OF";
  public static final String SEARCH_HELPTOPIC = "search_helpTopic";
  public static final String SEARCHRESULTS_HELPTOPIC = "searchResults_helpTopic";
  public static final String SEARCHBYFILTER_HELPTOPIC = "searchByFilter_helpTopic";

  // ALL the default properties are present in enrole.properties
  public static final String ENROLE_PROPERTIES = "enrole";
  /**
   * Key in the enrole properties for the default comparison number. createSearchScreen maps values
   * outside 1 to 5, or non-numeric ones, to 3.
   */
  private static final String DEFAULT_SEARCH_CONDITION = "DEFAULT_SEARCH_CONDITION";

  public static final String CATEGORY = "category";
  public static final String REDIRECTED_FROM_MAINSEARCH = "redirectedFromAccountScreen";
  
  /**
   * Session key of a HashMap holding the last search criteria under the keys attribute, class,
   * oprn, category and specialChar_param.
   */
  private static final String PREV_SEARCH_ARGS = "prevSearchArgs";
  
  /**
   * Keys in the enrole properties read only when no previous search is stored in the session and
   * the screen is opened in the search context.
   */
  public static final String DEFAULT_SEARCH_ATTRIBUTE = "DEFAULT_SEARCH_ATTRIBUTE";
  public static final String DEFAULT_SEARCH_CATEGORY = "DEFAULT_SEARCH_CATEGORY";
  public static final String DEFAULT_SEARCH_CLASS = "DEFAULT_SEARCH_CLASS";

  /**
   * Lazily filled on the first EJB home lookup and then shared by every instance and by all four
   * lookup methods.
   */
  static Class searchBuilderHomeClass;


  /**
   * Dispatch order matters: a missing session goes to logon first, then the search command, then
   * runSearch, then GetPage, then any non-zero page number; anything else falls through to the
   * criteria screen with its remembered defaults.
   */
  @Override
  public void service( HttpServletRequest req,
    HttpServletResponse res )
      throws ServletException, IOException
  {
    SystemLog.getInstance();
    String content = "";
    HashMap prevSearchArgs = null;
    boolean fromSearchFilter=false;
	
	String command = req.getParameter("command");
    // Page number requested for paging. Zero means no page was asked for, so the request is not a
    // paging request.
    int pageNo = SearchUtility.getRequestedPageNo(req);
    
    // Passed into styleParams, so every page rendered by toHtml here receives the same operation
    // value.
    String operation = req.getParameter("operation");
    Map styleParams = new HashMap();
    styleParams.put("operation", operation);
    
    traceText("service", new StringBuffer().append("command:").append(command)
    		.append("\noperation:").append(operation).toString());

    // handle session time out
    HttpSession session = req.getSession(false);
    // getSession(false) returns null after a timeout. Forwarding to logon here keeps every later
    // step from working without the session-held subject and search state.
    if(session  == null){
    	redirectToLogonPage(req, res);
    	return;
    }
    
    // Name of the multi-select checkbox group saved in the session by a selection list, if any.
    String checkBoxName = (String) session.getAttribute("multiSelectCheckBox");
    String destiny = req.getParameter("destination_servlet");

    try
    {
    	if(checkBoxName != null)
    	{
         if( destiny != null )
          {
            // Pending selections are cleared when a destination flow other than
            // person_transfer_schedule opens without a page number. Paging (pageNo 1 or more) and
            // that transfer flow keep what was already ticked.
            if(!destiny.equalsIgnoreCase("person_transfer_schedule") && pageNo < 1)
            { MultiSelectUtility.removeFromSession(req,checkBoxName); }
          }
    	}
    }
    catch(NumberFormatException e)
      {MultiSelectUtility.removeFromSession(req,checkBoxName);}

    if( command != null && command.equals(SERVLET_NAME) )
    {
    	
    	// Boolean.valueOf accepts "true" in any letter case. Any other non-empty value gives
    	// false, so the screen ignores the stored criteria.
    	String fromSearchByFilterParameter= req.getParameter("fromSearchByFilter");
        if(fromSearchByFilterParameter != null && !fromSearchByFilterParameter.equals(""))
        	fromSearchFilter=Boolean.valueOf(fromSearchByFilterParameter);
    	
    	// The flag decides whether createSearchScreen restores prevSearchArgs or the property
    	// defaults; a plain search command starts without them.
    	if(fromSearchFilter)
    	    content = createSearchScreen( req, null,true );
    	else
    		content = createSearchScreen( req, null,false );
    	// Only this branch and the validation error branch add the key-down handler; result pages
    	// skip it.
    	styleParams.put(ONKEYDOWN_FUNCTION, ONKEYDOWN_FUNCTION_JAVASCRIPT);
      toHtml( content, styleParams, req, res);
      return;
    }

    if( command != null && command.equals("runSearch") )
    {
      // Built from the request so its profile name can be checked before searching. runSearch
      // builds its own request again.
      SearchRequest searchRequest = new SearchRequestFactory().create(req);
      String selectedAttr= req.getParameter(ATTRIBUTE);
      String oprn=req.getParameter(OPERATION);
      I18NMessage messages = new I18NMessage(getLocale(req),"Messages");
      String message=null;
      Collection classes=null;
      String selectedCategory=null;
      String selectedClass=null;
      
      // An empty category parameter counts as none, so no class lookup happens.
      if( req.getParameter(CATEGORY)!=null && !(req.getParameter(CATEGORY).length()==0) )
	      selectedCategory=req.getParameter(CATEGORY);

      if(selectedCategory!=null)
      	classes= getClasses(selectedCategory, req);
      
      // When the category holds exactly one profile class, the form posts no class select. That
      // class is then taken as the search target.
      if(classes != null && classes.size() == 1)
      {
      	Iterator ite = classes.iterator();
      	selectedClass = (String)ite.next();
      }

      // An explicit profile name from the request always wins over the single-class default.
      if(selectedClass!=null && searchRequest.getObjectProfileName() == null)
      	{searchRequest.setObjectProfileName(selectedClass);}
      // Checks run in a fixed order and only the first failure is reported: missing class, then
      // blank attribute, then a comparison that is not an integer. For example, choosing the
      // placeholder comparison option posts a label text, which makes parseInt fail and yields the
      // NO_EXPRESSION message.
      if(searchRequest.getObjectProfileName()==null)
		message=messages.getMessage(NO_CLASS);
      else if(selectedAttr == null || selectedAttr.trim().equals("") )
		message=messages.getMessage(NO_ATTRIBUTE);
	  else
	  {
		// Only the parse result matters here; the parsed number itself is discarded.
		try
		{
		  Integer.parseInt(oprn);
		}catch(NumberFormatException e)
		{
			message=messages.getMessage(NO_EXPRESSION);
		}
	  }

	  // A search_param that is absent passes; only a present but whitespace-only value is
	  // rejected.
	  if(message == null && 
		 req.getParameter("search_param")!=null &&  req.getParameter("search_param").trim().length() == 0)
	  {
		  message = messages.getMessage(NO_SEARCH_PARAM);
	  }
	  
	  // On any validation message the criteria screen is rebuilt with the message as a hidden
	  // input, and no search runs.
	  if (message != null)
      {
        content = createSearchScreen( req, message, false);
        Map params = new HashMap();
        params.put("onKeyDownFunction",ONKEYDOWN_FUNCTION_JAVASCRIPT);
        toHtml( content, params, req, res);
        return;
      }
      
      // Each fresh search starts with the remembered sort key emptied.
      session.setAttribute("oldSortBy","");    
      
      // runSearch returns the first result page; createResultScreen turns it into XML, or returns
      // null after redirecting to another servlet.
      try {
  	    Collection results = runSearch(req);
      	content = createResultScreen( req, res, results);
      	String context = UIContext.getUIContext(req);
        // Criteria are remembered only in the search UI context; createSearchScreen reads them
        // back only in that context.
        if(context != null && context.equals("search"))
        {
        	prevSearchArgs = (HashMap)session.getAttribute(PREV_SEARCH_ARGS);
        
        	if(prevSearchArgs == null)	        		
        		prevSearchArgs = new HashMap();
        		
        	// The class recorded is the posted profileName, not the single-class default chosen
        	// above, so it may be null.
        	selectedClass = req.getParameter("profileName");
        	
        
        	// Keys here must match those createSearchScreen reads from prevSearchArgs.
        	prevSearchArgs.put("attribute",selectedAttr);
        	prevSearchArgs.put("class",selectedClass);
        	prevSearchArgs.put("oprn",oprn);
        	prevSearchArgs.put("category",selectedCategory);
        	prevSearchArgs.put("specialChar_param",req.getParameter("specialChar_param"));
        	session.setAttribute(PREV_SEARCH_ARGS,prevSearchArgs);        	
	    }
        
      }
      catch (SearchLimitException se) {
      	// A search hitting the size limit gets an empty result page with the sizeLimitExceeded cue
      	// instead of an error.
      	content = listEmptyXML( req, "sizeLimitExceeded", SEARCH);
      }
      catch (SearchFailedException sfe) {
      	// A failed search shows an empty page whose cue asks the user to select criteria.
      	content = listEmptyXML( req, "selectCriteria", SEARCH);
      }
      // Null means createResultScreen already sent a redirect. Calling toHtml now would write to a
      // committed response.
      if(content == null)
      	return;
      toHtml( content, styleParams, req, res);
      return;
    }

    // GetPage re-executes the stored search and renders it again, rather than reading a page from
    // the stored result set.
    if( command != null && command.equals(GETPAGE) )
    {
      content = reRunSearch( req, res);
      if(content == null)
      	return;
      toHtml( content, styleParams, req, res);
      return;
    }
    
    // Any non-zero page number is served from the result set bound to the session by an earlier
    // runSearch.
    if( pageNo != 0 )
    {
      content = getPage( pageNo, req, res);
      if(content == null)
      	return;
      toHtml( content, styleParams, req, res);
      return;
    }

    // Other wise create Search Input Screen
    content = createSearchScreen( req, null, true);
    // Fallback path: restore stored or default criteria (fetchFromSession true) when nothing else
    // matched.
    Map params = new HashMap();
    params.put("onKeyDownFunction",ONKEYDOWN_FUNCTION_JAVASCRIPT);
    toHtml( content, params, req, res);
  }

  /**
   * create search screen; construct the search criteria input fields and all corresponding labels and return result
   * as xml string
   *
   * @param req           http servlet request obj
   * @param message       message appear on the screen
   * @return              result xml string
   */
  private String createSearchScreen( HttpServletRequest req, String message, boolean fetchFromSession )
    throws ServletException
  {
    // The method resolves the chosen category, class, attribute and comparison first, then writes
    // the page head, the filter-search link, the buttons and the criteria rows. The resolved
    // values drive the pre-selected options in each row.
    getLanguage(req);
		I18NMessage labels = getLabelsBundle( req);
		I18NMessage messages = new I18NMessage(getLocale(req),"Messages");
		I18NMessage customLabels = getCustomLabelsBundle( req);
		String uiContext = UIContext.getUIContext( req );
		boolean destination=false;
		boolean useDefault=false;
		String searchAttribute=null;
		String selectedAttr=null;
		String selectedClass=null;
		String selectedOprn=null;
		String specailCharParam=null;
		// getSession(false) is used unchecked here and below. service only calls this after
		// confirming the session exists.
		HttpSession session = req.getSession(false);
		// The request parameter takes priority; the literal text "null" is treated like an absent
		// value, and the request attribute is used instead.
		String cancelUrl = req.getParameter(CANCEL_URL);
		if(cancelUrl == null || cancelUrl.equals("null"))
			cancelUrl = (String)req.getAttribute(CANCEL_URL);
		// The escaped URL is what gets saved to the session, URL-encoded into the filter link and
		// used as the Cancel button target.
		cancelUrl=TextUtility.escapeSpecialCharacters(cancelUrl);
		if( cancelUrl != null )
		{
			session.setAttribute("search_filter_cancel_url",cancelUrl);
		}
		// Normalized to an empty string so the URL encoding in the filter link never gets null.
		String destinationUrl = req.getParameter("destination_servlet");
    if(destinationUrl == null) destinationUrl = "";
    Collection classes=null;
		Collection attributes=null;
		String selectedCategory=null;
		
		// useDefault records that the category came from the request. Only then does the block
		// after the attribute checks replace attribute and comparison with profile defaults.
		if( req.getParameter(CATEGORY)!=null && !(req.getParameter(CATEGORY).length()==0) )
		{
			selectedCategory=req.getParameter(CATEGORY);
			useDefault=true;
		}
		// Starting values come from the posted form. The blocks below may override them with
		// property defaults or remembered criteria.
		selectedClass= req.getParameter("profileName");
		selectedAttr = req.getParameter(ATTRIBUTE);
		selectedOprn= req.getParameter(OPERATION); 
		specailCharParam =  req.getParameter(SPECIAL_CHAR_PARAM );
		HashMap prevSearchArgs = (HashMap)session.getAttribute(PREV_SEARCH_ARGS);
		
		// Property defaults apply only when nothing is remembered, fetchFromSession is set and the
		// UI context is "search". A failed property read is logged and leaves the request values
		// in place.
		if( (prevSearchArgs == null || prevSearchArgs.size() == 0) && fetchFromSession && SERVLET_NAME.equals(uiContext))
		{
			try
			{   
				//Taking Default Values from enrole.properties
				PropertiesManager pm=PropertiesManager.gInstance();
	    	  	selectedCategory = pm.getProperty(ENROLE_PROPERTIES,DEFAULT_SEARCH_CATEGORY);
	      	  	selectedClass = pm.getProperty(ENROLE_PROPERTIES,DEFAULT_SEARCH_CLASS);
	      	  	selectedAttr = pm.getProperty(ENROLE_PROPERTIES, DEFAULT_SEARCH_ATTRIBUTE);
	      	  	selectedOprn = pm.getProperty(ENROLE_PROPERTIES,DEFAULT_SEARCH_CONDITION);
			}
			catch(IOException ie)
			{
				SystemLog.getInstance().logError(this, ie.getMessage(), ie);
			}			
		}
		else if(fetchFromSession && SERVLET_NAME.equals(uiContext))
		{
			// Only non-null remembered values replace the request values, so a missing entry keeps
			// what was posted.
			if( prevSearchArgs != null && prevSearchArgs.size() != 0)
    		{
       			if(prevSearchArgs.get("category") != null)
        			selectedCategory = (String)prevSearchArgs.get("category");
        		
        		if(prevSearchArgs.get("class") != null)
        			selectedClass = (String)prevSearchArgs.get("class");
        			
        		if(prevSearchArgs.get("attribute") != null)
        			selectedAttr = (String)prevSearchArgs.get("attribute");
        			
        		if(prevSearchArgs.get("oprn") != null)
        			selectedOprn = (String)prevSearchArgs.get("oprn");
          		
          		if(prevSearchArgs.get("specialChar_param") != null)
        			specailCharParam = (String)prevSearchArgs.get("specialChar_param");
        			
    		}
		}
		
		// Destination flows do not record their category in the session; only the standalone
		// search screen does.
		if( session != null && selectedCategory != null && req.getParameter("destination_servlet") == null)
		{
			session.setAttribute( CATEGORY, selectedCategory );
		}
		
		SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: Selected Category is ").append(
				selectedCategory).toString());

		// getClasses returns null on lookup failure. A null result then clears selectedClass
		// below.
		if (selectedCategory != null){
			classes = getClasses(selectedCategory, req);
		}
   		
		// A single-class category always selects that class. With several classes, a requested
		// class that is not in the list is dropped. For example, class X under a category whose
		// classes are A and B becomes null.
		if(classes != null && classes.size() == 1)
		{
			Iterator ite = classes.iterator();
			selectedClass = (String) ite.next();
		}
		else if(classes == null || !classes.contains(selectedClass))
			selectedClass = null;
			
		SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: Selected Class is ").append(
				selectedClass).toString());
			
		SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: Selected Attribute is ").append(
				selectedAttr).toString());
				
		// Profile default search attribute; it stays null unless a class was resolved above.
		searchAttribute = null;

		// Attributes come from the chosen class when there is one. The profile's default search
		// attribute is fetched at the same time.
		if(classes != null && classes.size() != 0 && selectedClass != null)
		{
			attributes = getAttributes(selectedClass, req);
			searchAttribute = getSearchAttribute(selectedCategory, selectedClass, req);		
		}
		
		// Without a class, getAttributes(null) lists attributes by the category request parameter,
		// not by selectedCategory. A category taken only from properties or from the session
		// therefore yields no list.
		if( selectedCategory != null && attributes == null )
  			attributes = getAttributes( null, req );
  			
  		// An attribute that the resolved class or category does not offer is cleared, so no stale
  		// option is pre-selected.
  		if(attributes != null && !attributes.contains(selectedAttr))
  			selectedAttr = null;
  			
  		// When the category was posted and no validation message is shown, the profile's search
  		// attribute and the default comparison replace whatever the user had chosen.
  		if( searchAttribute != null && searchAttribute.length() > 0 && useDefault&& message==null)
		{
    	  	try
    	  	{
    	  	  	PropertiesManager pm=PropertiesManager.gInstance();
    	  	  	selectedOprn = pm.getProperty(ENROLE_PROPERTIES,DEFAULT_SEARCH_CONDITION);
    	  	  	selectedAttr = searchAttribute;
    	  	  	if(selectedOprn != null)
    	  	  	{
    	  	  		// Example: a default condition of 7 or 0 becomes 3; a non-numeric value is
    	  	  		// caught below and also becomes 3.
    	  	  		int searchToken = Integer.parseInt(selectedOprn);
    	  	  	  	if(searchToken > 5 || searchToken < 1)
    	  	  	  		selectedOprn="3";  
    	  	  	}
    	  	}
    	  	catch(IOException ie)
    	  	{
    	  	}
    	   	catch (NumberFormatException ne)
    	   	{  
                selectedOprn="3";//an invalid operand falls back to equal search
    	   	}
			
			// If the property is missing, selectedOprn is still null here and the screen
			// pre-selects 1, the contains option.
			if(selectedOprn == null)
				selectedOprn = "1";
		}

    
    //  Declare StringBuffer to append xml string
    StringBuffer xml = new StringBuffer( "" );

    //  append <page> tag
    Tag page = new Tag( "page");
    // The page element named SearchManager wraps the head and body; every open tag here is closed
    // in reverse order at the end.
    page.addAttribute( NAME, SEARCHMANAGER );
    xml.append( page.open() );
    
    //  append search <head> tag
    Tag head = new Tag( "head" );
    xml.append( head.open() );

	// Base breadcrumb path; destination flows may replace it with a path carried in the request or
	// session.
	String pathText=UIContext.getPathBase( req);
	String pathTextFinal=labels.getMessage(SELECT_CRITERIA);
	Tag pathFinal=new Tag("finalPath", pathTextFinal );
	// In destination flows the breadcrumb comes from the path parameter first, then the session,
	// then the base path. Any value found is saved back to the session for the following requests.
	if(req.getParameter("destination_servlet")!=null)
	{
		Tag path=new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
		// unescapePercent20 is inherited; its result is checked for null and empty below.
		pathText=unescapePercent20(req.getParameter("path"));
		if(pathText!=null && !pathText.equalsIgnoreCase(""))
		{
			session.setAttribute("path", pathText);
		}
		else
		{
		  pathText=(String)session.getAttribute("path");
		  
		  if(pathText!=null && !pathText.equalsIgnoreCase(""))
		  {
			path=new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
			session.setAttribute("path", pathText);
	      }
		   else
              pathText = UIContext.getPathBase( req);
	    
		}

		// The dir attribute follows the language direction of the labels bundle, for right-to-left
		// layouts.
		Tag pathInfo = new Tag( "pathInfo" );
		pathInfo.addAttribute( "dir", I18NMessage.getLanguageDirection(labels));
		xml.append( pathInfo.open() );
		path=new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
		xml.append( path.toString() );
		
		// The final breadcrumb part follows the same order: parameter, session, then the localized
		// searchkey label.
		pathTextFinal=unescapePercent20(req.getParameter("finalPath"));
		if(pathTextFinal!=null && !pathTextFinal.equalsIgnoreCase(""))
		{
			session.setAttribute("finalPath", pathTextFinal);
		}
		else
		{
		  pathTextFinal=(String)session.getAttribute("finalPath");
		  
		  if(pathTextFinal!=null && !pathTextFinal.equalsIgnoreCase(""))
		  {
			pathFinal=new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
			session.setAttribute("finalPath", pathTextFinal);
		  }
		  else
		    pathTextFinal=labels.getMessage("searchkey");
		}
		
		
		// The text is escaped here because it may have come from a request parameter or the
		// session.
		pathFinal=new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
		xml.append(pathFinal.toString() );
		xml.append( pathInfo.close() );
		
	}
	else
	{
		// Outside destination flows the breadcrumb is the base path followed by the localized
		// SELECT_CRITERIA label.
		Tag pathInfo = new Tag( "pathInfo" );
		pathInfo.addAttribute( "dir", I18NMessage.getLanguageDirection(labels));
		xml.append( pathInfo.open() );
		Tag path=new Tag("path", pathText);
		xml.append( path.toString() );
		xml.append(pathFinal.toString() );
		xml.append( pathInfo.close() );
	}

		//  append </head> tag
    xml.append( head.close() );

	// A request attribute set by a forwarding servlet takes priority; a blank one falls back to
	// the request parameter.
	String orgSubtreeSearch = (String)req.getAttribute("orgSubTreeSearch");
	if(orgSubtreeSearch == null || orgSubtreeSearch.trim().length() == 0)
		{orgSubtreeSearch = req.getParameter("orgSubTreeSearch");}

    //  append <body> tag
    Tag body = new Tag( "body" );
    // The body action names this servlet, so the form posts back here.
    body.addAttribute( "action", "search" );
    xml.append( body.open() ); 

    //  append <cue> tag
    String cueMessage = messages.getMessage(CUE);
    // The cue holds the instruction text and the link to the filter-based search page.
    Tag cue = new Tag( "cue" );
    xml.append( cue.open() );
    Tag text = new Tag( "text", cueMessage );
    xml.append( text.toString() );
    // Topics are resolved once and reused for the link parameters, the help icon and the hidden
    // inputs at the end.
    String helpTopic = getHelpTopicForSearch(req);
    String helpTopicForResults = getHelpTopicForResults(req);
    String helpTopicForSearchByFilter = getHelpTopicForSearchByFilter(req);

    // Standalone search links to the filter search with only the search command.
    if(req.getParameter("destination_servlet")==null)
    {
      	Tag search = new Tag( "a", labels.getMessage( "filterSearch" ));
    	String strURL = "searchbyfilter?command=search";
    	search.addAttribute( "href", strURL );
    	xml.append( search.toString() );
      
    }
    else
    {
       Tag search = new Tag( "a", labels.getMessage( "filterSearch" ));
       // Each category in the restricted list is repeated as its own categories parameter. For
       // Person and Account this gives categories=Person&amp;categories=Account.
       String[] categories = req.getParameterValues("categories");
       String categorylink="";
       if(categories!=null && categories.length > 0) {
         categorylink =  CATEGORIES+"="+ encodeQueryValue(categories[0]);
         for(int i = 1; i < categories.length; i++)
           categorylink = categorylink +"&amp;"+CATEGORIES+"="+ encodeQueryValue(categories[i]);
       }
       // A cancel URL equal to the text "null" counts as absent, so no cancel_url parameter is
       // added.
       String encodedCancelUrl = null;
       if(cancelUrl != null && !cancelUrl.equals("null"))
       {
       	encodedCancelUrl = "cancel_url="+URLEncoder.encode(cancelUrl);
       }
       else
       	encodedCancelUrl = "";
       
       // The results help topic is added only when known; the two other topics always have
       // defaults.
       String helpTopicParams = SEARCH_HELPTOPIC + "=" + encodeQueryValue(helpTopic) + "&amp;" + SEARCHBYFILTER_HELPTOPIC + "=" + encodeQueryValue(helpTopicForSearchByFilter) + "&amp;";
       if(helpTopicForResults != null)
         helpTopicParams = helpTopicParams + SEARCHRESULTS_HELPTOPIC + "=" + encodeQueryValue(helpTopicForResults) + "&amp;";
       // The destination link carries the whole flow state: destination, category list, category,
       // destination operation, operation, checkbox name, help topics and cancel URL. The filter
       // search page can then return to the same target. Missing parameters are encoded as the
       // text "null".
       String strURL = "searchbyfilter?command=search&amp;destination_servlet=" +URLEncoder.encode(destinationUrl)+"&amp;"+
                         categorylink+"&amp;"+CATEGORY+"="+encodeQueryValue(req.getParameter(CATEGORY))+"&amp;"+DESTINATION_OPERATION+"="+encodeQueryValue(req.getParameter(DESTINATION_OPERATION))+"&amp;"+
              OPRN+"="+encodeQueryValue(req.getParameter(OPRN))+"&amp;"+CHECK_BOX+"="+encodeQueryValue(req.getParameter(CHECK_BOX))+
                "&amp;"+ helpTopicParams +
                encodedCancelUrl;
         // In the configuration context the link becomes a tab-switch script call instead of a
         // plain URL.
         if(uiContext.equals("configuration"))
           strURL = "javascript:switchToSelectedTabs('searchbyfilter?command=search','','')";

		// The org subtree restriction is carried to the filter search page when present.
		if(orgSubtreeSearch != null && orgSubtreeSearch.trim().length() > 0)
		{
			strURL = new StringBuffer().append(strURL).append("&amp;").append("orgSubTreeSearch")
			.append("=").append(encodeQueryValue(orgSubtreeSearch)).toString();
		}
         
       search.addAttribute("href", strURL);
       xml.append(search.toString());
       destination = true;
    }

    //append </cue> tag
    xml.append( cue.close() );
    // The help icon uses the search help topic resolved above.
    xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
    
        //  append <list> tag
    Tag list = new Tag( "list" );
    // Declares four data columns and one action column; each criteria row below supplies its cells
    // in that layout.
    list.addAttribute( "dataCols", "4" );
    list.addAttribute( "actionCols", "1" );
    xml.append( list.open() );

		//  append <listHeader>
    Tag listHeader = new Tag( "listHeader" );
    // noAbort is set on the header that carries the search button and, in destination flows, the
    // back and cancel buttons.
    listHeader.addAttribute( "noAbort", "true" );
    xml.append( listHeader.open() );


    // Append Button
		String searchAlt = labels.getMessage(SEARCH_ALT);
		// The button carries runSearch, the command value that service validates and searches on.
		Button searchButton = new Button(SEARCH_URL, searchAlt, SEARCH_IMAGE,"post","runSearch");
		xml.append( searchButton.toString() );

		// Back and Cancel buttons exist only in destination flows, where this screen was reached
		// from another page.
		if(destination)
		{
				
		    // back button, plus a cancel button when a cancel url is known
				Button backButton = new Button("javascript:window.history.back()", labels.getMessage(BACK_ALT) , "buttonback");
			  	xml.append( backButton.toString() );
			  	if(cancelUrl != null && !cancelUrl.equals("null"))
				{
					Button cancelButton = new Button( cancelUrl, labels.getMessage( CANCEL_ALT),"buttoncancel");
			    xml.append(cancelButton.toString());
			    }
		}

		//  append </listHeader> tag
    xml.append( listHeader.close() );

       	//append <listBody> tag
		Tag listBody = new Tag( "listBody" );
		xml.append( listBody.open() );

		// Validation messages from service travel to the page as a hidden input named message.
		if(message!=null && message.trim().length() > 0){
			Tag messageTag = new Tag("input");
			messageTag.addAttribute("type","hidden");
			messageTag.addAttribute(NAME,"message");
			messageTag.addAttribute("value",message);
			xml.append(messageTag.toString());
		}

		// First row: the select label, the category cell, the class cell and an empty cell.
		Tag row1 = new Tag("row" );
		xml.append( row1.open() );
// select
		String select = labels.getMessage("select");
		Tag cellselect = new Tag("data", select);
		xml.append( cellselect.toString() );
//category pulldown combo box
			Tag cella = new Tag( "data");
			xml.append( cella.open() );
			// A categories parameter restricts which categories this destination flow may offer.
			String [] categories = req.getParameterValues("categories");
			// Destination flows with a known category or category list post their state as hidden
			// inputs. Other requests get the full fixed category select.
			if(req.getParameter("destination_servlet")!=null && (selectedCategory != null || categories != null ))
			{
			  Tag newCategory = new Tag("input");
			  Tag hiddenCategory = new Tag("input");
			  hiddenCategory.addAttribute("type","hidden");
        hiddenCategory.addAttribute(NAME,CANCEL_URL);
        hiddenCategory.addAttribute("value",cancelUrl);
        xml.append(hiddenCategory.toString());
			    newCategory.addAttribute("type","hidden");
          newCategory.addAttribute(NAME,"destination_servlet");
          newCategory.addAttribute("value",TextUtility.escapeSpecialCharacters(req.getParameter("destination_servlet")));
          xml.append(newCategory.toString());
          newCategory.addAttribute("type","hidden");
          newCategory.addAttribute(NAME,DESTINATION_OPERATION);
          newCategory.addAttribute("value",TextUtility.escapeSpecialCharacters(req.getParameter(DESTINATION_OPERATION)));
          xml.append(newCategory.toString());
          newCategory.addAttribute("type","hidden");
          newCategory.addAttribute(NAME,CHECK_BOX);
          newCategory.addAttribute("value",TextUtility.escapeSpecialCharacters(req.getParameter(CHECK_BOX)));
          xml.append(newCategory.toString());

        // In this branch selectedCategory is non-null whenever categories is null, so the label
        // key always has a category name.
        if(req.getParameterValues(CATEGORIES) == null)
        {
				  newCategory.addAttribute("type","hidden");
          newCategory.addAttribute(NAME,CATEGORY);
          newCategory.addAttribute("value",TextUtility.escapeSpecialCharacters(selectedCategory));
				  xml.append(newCategory.toString());
          // The fixed category is shown as its localized label text rather than a select.
          xml.append(TextUtility.escapeSpecialCharacters(labels.getMessage(CATEGORY_PREFIX + selectedCategory)));
			  }
        else
        {
			      // With a category list, only those categories are offered, each by
			      // createDropDown, after a placeholder option with an empty value.
			      Tag cell1 =  new Tag( "select");
        	cell1.addAttribute( "id", CATEGORY );
        	cell1.addAttribute( NAME, CATEGORY );
        	cell1.addAttribute( SELECT_ACTION, SCRIPT );
      	  	xml.append( cell1.open() );

          Tag option0 = new Tag( "option", labels.getMessage(SELECT_TYPE));
        	option0.addAttribute( "value", "");
        	xml.append(option0.toString());
  		      
      		// The order of the options is the order of the categories parameters.
      		for(int i = 0; i < categories.length; i++)
      		{
        		xml = createDropDown(labels, xml, categories[i], selectedCategory);
      		}
  	      xml.append(cell1.close());

  		      // The list is posted back as hidden inputs, so the next request gets the same
  		      // category list.
  		      for(int i = 0; i < categories.length;i++)
          {
            newCategory.addAttribute("type","hidden");
            newCategory.addAttribute(NAME,CATEGORIES);
            newCategory.addAttribute("value",TextUtility.escapeSpecialCharacters(categories[i]));
            xml.append(newCategory.toString());
          }

        }
			}
			else
			{
			      // Full category select with a placeholder of empty value; choosing a category
			      // runs SCRIPT.
			      Tag cell1 =  new Tag( "select");
        	cell1.addAttribute( "id", CATEGORY );
        	cell1.addAttribute( NAME, CATEGORY );
          	cell1.addAttribute( SELECT_ACTION, SCRIPT );
      	  	xml.append( cell1.open() );

          	Tag option0 = new Tag( "option", labels.getMessage(SELECT_TYPE));
        	option0.addAttribute( "value", "");
        	xml.append(option0.toString());

      	     // Each option below has a fixed value sent as the category parameter and a localized
      	     // label. It is marked selected when it equals selectedCategory.
      	     String account = labels.getMessage("ObjectProfileCategory.Account");
      		Tag option1 = new Tag( "option", account);
      		option1.addAttribute( "value", "Account");

      		if( selectedCategory != null && selectedCategory.equals("Account"))
      		{
      			option1.addAttribute( "selected", "selected");
      		}
      		String adminDomain = labels.getMessage("ObjectProfileCategory.SecurityDomain");
      		Tag option2 = new Tag( "option", adminDomain);
      		option2.addAttribute( "value", "SecurityDomain");

      		if( selectedCategory != null && selectedCategory.equals("SecurityDomain"))
      		{
      			option2.addAttribute( "selected", "selected");
      		}
      		String bpperson = labels.getMessage("ObjectProfileCategory.BPPerson");
      		Tag option3 = new Tag( "option", bpperson);
      		option3.addAttribute( "value", "BPPerson");

      		if( selectedCategory != null && selectedCategory.equals("BPPerson"))
      		{
      			option3.addAttribute( "selected", "selected");
      		}
      		String bpunit = labels.getMessage("ObjectProfileCategory.BusinessPartnerOrganization");
      		Tag option4 = new Tag( "option", bpunit);
      		option4.addAttribute( "value", "BusinessPartnerOrganization");

      		if( selectedCategory != null && selectedCategory.equals("BusinessPartnerOrganization"))
      		{
      			option4.addAttribute( "selected", "selected");
      		}
      		String systemrole = labels.getMessage("ObjectProfileCategory.SystemRole");
      		Tag option5 = new Tag( "option", systemrole);
      		option5.addAttribute( "value", "SystemRole");

      		if( selectedCategory != null && selectedCategory.equals("SystemRole"))
      		{
      			option5.addAttribute( "selected", "selected");
      		}
      		String systemuser = labels.getMessage("ObjectProfileCategory.SystemUser");
      		Tag option6 = new Tag( "option", systemuser);
      		option6.addAttribute( "value", "SystemUser");

      		if( selectedCategory != null && selectedCategory.equals("SystemUser"))
      		{
      			option6.addAttribute( "selected", "selected");
      		}
      		String indentityPolicy = labels.getMessage("ObjectProfileCategory.IdentityPolicy");
      		Tag option7 = new Tag( "option", indentityPolicy);
      		option7.addAttribute( "value", "IdentityPolicy");

      		if( selectedCategory != null && selectedCategory.equals("IdentityPolicy"))
      		{
      			option7.addAttribute( "selected", "selected");
      		}
      		String location = labels.getMessage("ObjectProfileCategory.Location");
      		Tag option8 = new Tag( "option", location);
      		option8.addAttribute( "value", "Location");

      		if( selectedCategory != null && selectedCategory.equals("Location"))
      		{
      			option8.addAttribute( "selected", "selected");
      		}
      		String org = labels.getMessage("ObjectProfileCategory.Organization");
      		Tag option9 = new Tag( "option", org);
      		option9.addAttribute( "value", "Organization");

      		if( selectedCategory != null && selectedCategory.equals("Organization"))
      		{
      			option9.addAttribute( "selected", "selected");
      		}
      		String role = labels.getMessage("ObjectProfileCategory.Role");
      		Tag option10 = new Tag( "option", role);
      		option10.addAttribute( "value", "Role");

      		if( selectedCategory != null && selectedCategory.equals("Role"))
      		{
      			option10.addAttribute( "selected", "selected");
      		}
      		String orgunit = labels.getMessage("ObjectProfileCategory.OrganizationUnit");
      		Tag option11 = new Tag( "option", orgunit);
      		option11.addAttribute( "value", "OrganizationUnit");

      		if( selectedCategory != null && selectedCategory.equals("OrganizationUnit"))
      		{
      			option11.addAttribute( "selected", "selected");
      		}
      		String passwordPolicy = labels.getMessage("ObjectProfileCategory.PasswordPolicy");
      		Tag option12 = new Tag( "option", passwordPolicy);
      		option12.addAttribute( "value", "PasswordPolicy");

      		if( selectedCategory != null && selectedCategory.equals("PasswordPolicy"))
      		{
      			option12.addAttribute( "selected", "selected");
      		}
                
                String person = labels.getMessage("ObjectProfileCategory.Person");
          Tag option13 = new Tag( "option", person);
          option13.addAttribute( "value", "Person");
          if( selectedCategory != null && selectedCategory.equals("Person"))
          {
            option13.addAttribute( "selected", "selected");
          }
                
                String provPolicy = labels.getMessage("ObjectProfileCategory.ProvisioningPolicy");
          Tag option14 = new Tag( "option", provPolicy);
          option14.addAttribute( "value", "ProvisioningPolicy");
          if( selectedCategory != null && selectedCategory.equals("ProvisioningPolicy"))
          {
            option14.addAttribute( "selected", "selected");
          }
                 String service = labels.getMessage("ObjectProfileCategory.Service");
          Tag option15 = new Tag( "option", service);
          option15.addAttribute( "value", "Service");
          if( selectedCategory != null && selectedCategory.equals("Service"))
          {
            option15.addAttribute( "selected", "selected");
          }
          
               String serviceSelectPolicy = labels.getMessage("ObjectProfileCategory.HostSelectionPolicy");
          Tag option16 = new Tag( "option", serviceSelectPolicy);
          option16.addAttribute( "value", "HostSelectionPolicy");
          if( selectedCategory != null && selectedCategory.equals("HostSelectionPolicy"))
          {
            option16.addAttribute( "selected", "selected");
          }

      		// The label key uses WorkflowDesigns while the submitted value is CustomProcess.
      		String workflowDesigns = labels.getMessage("ObjectProfileCategory."+WORKFLOWDESIGNS);
      		Tag option17 = new Tag( "option", workflowDesigns);
      		option17.addAttribute( "value", "CustomProcess");

      		if( selectedCategory != null && selectedCategory.equals("CustomProcess"))
      		{
      			option17.addAttribute( "selected", "selected");
      		}
          
          // Hebrew-localized requests get the same seventeen options in a different fixed order;
          // all other locales use the order they were built in.
          if (LocaleUtil.IsHebrewLocalized(req)){
              xml.append(option13.toString());
              xml.append(option3.toString());
              xml.append(option9.toString());
              xml.append(option4.toString());
              xml.append(option1.toString());
              xml.append(option11.toString());
              xml.append(option14.toString());
              xml.append(option16.toString());
              xml.append(option7.toString());
              xml.append(option12.toString());
              xml.append(option8.toString());
              xml.append(option2.toString());
              xml.append(option6.toString());
              xml.append(option17.toString());
              xml.append(option5.toString());
              xml.append(option15.toString());
              xml.append(option10.toString());
          }
          else
          {
              xml.append(option1.toString());
              xml.append(option2.toString());
              xml.append(option3.toString());
              xml.append(option4.toString());
              xml.append(option5.toString());
              xml.append(option6.toString());
              xml.append(option7.toString());
              xml.append(option8.toString());
              xml.append(option9.toString());
              xml.append(option10.toString());
              xml.append(option11.toString());
              xml.append(option12.toString());
              xml.append(option13.toString());
              xml.append(option14.toString());
              xml.append(option15.toString());
              xml.append(option16.toString());
              xml.append(option17.toString());
          }
              

  	      xml.append(cell1.close());
  	    }

     		xml.append( cella.close() );
//category

		//append pulldown combo box
			Tag cellr = new Tag("data");
	  	xml.append( cellr.open() );

			// A single class is shown as a label and posted as a hidden profileName, so no select
			// is needed.
			if (classes != null && classes.size() == 1)
			{
				// In case of single class don't display pull down
				selectedClass = (String) classes.iterator().next();
				// The value is escaped before it goes into the value attribute.
				Tag hiddenClass = new Tag("input");
        hiddenClass.addAttribute("type", "hidden");
        hiddenClass.addAttribute(NAME, "profileName");

        hiddenClass.addAttribute("value", TextUtility.escapeSpecialCharacters(selectedClass));
        xml.append(hiddenClass.toString());

				// Custom labels give the display name of the profile class.
				Tag dataClass = new Tag("label");
				xml.append(dataClass.open());
				xml.append(customLabels.getMessage(selectedClass));
				xml.append(dataClass.close());
				// Attributes are fetched again for the single class; the list feeds the attribute
				// select in the where row.
				attributes = getAttributes(selectedClass, req);
			}
			else if (classes != null && classes.size() > 1)
			{
					// Several classes give a select that, like the category select, runs SCRIPT on
					// change.
					Tag cell2 = new Tag( "select");
  			cell2.addAttribute( "id","profileName" );
    		cell2.addAttribute( NAME, "profileName" );
    		cell2.addAttribute( SELECT_ACTION, SCRIPT );
  	  	xml.append( cell2.open() );

  	  	String selection = labels.getMessage(SELECT_CLASS);
      	Tag optionz = new Tag( "option", selection);
      	optionz.addAttribute( "value", "");

      if(classes != null && classes.size() > 0)
      {
      	// The leading option reads "select type of" the localized category name. It has no value
      	// attribute, unlike the other placeholders.
      	String[] args = {labels.getMessage(CATEGORY_PREFIX + selectedCategory )};
      	selection = labels.getMessage(SELECT_TYPE_OF, args);
      	Tag optionx = new Tag( "option", TextUtility.escapeSpecialCharacters(selection));
			xml.append(optionx.toString());
			// Each class is listed by its custom label, with the class name as the value; the
			// resolved selectedClass is pre-selected.
			Iterator classIte = classes.iterator();
			while (classIte.hasNext())
			{
			  String classname = (String) classIte.next();
			  optionx = new Tag( "option", TextUtility.escapeSpecialCharacters(customLabels.getMessage(classname)));
			  optionx.addAttribute( "value", TextUtility.escapeSpecialCharacters(classname));
			  if( classname.equals(selectedClass))
	      {
	      	optionx.addAttribute( "selected", "selected");
				}
			  xml.append(optionx.toString());
			}
      }
      else
					xml.append(optionz.toString());
  			xml.append( cell2.close() );
  		}

  	xml.append( cellr.close() );
  	// The same empty cell tag is reused to pad rows to the column layout.
  	Tag cellEmpty = new Tag("data");
  	xml.append( cellEmpty.toString() );
  	xml.append( row1.close() );
//pulldown combo box

		//append Scope!!
		if (showScope(req) ) {
		  // Scope row appears only where showScope allows it.
		  xml.append(displayScope(req));
		}


  	// Where row: label, attribute select, comparison select and search text input, filling the
  	// four data columns.
  	Tag row3 = new Tag("row" );
	  xml.append( row3.open() );
// where..
  	String whereLabel = labels.getMessage(WHERE);
  	Tag cellwhere = new Tag("data", whereLabel);
  	xml.append( cellwhere.toString() );

  	Tag cellc = new Tag("data");
  	xml.append( cellc.open() );
    // The attribute select is sorted by localized label and pre-selects selectedAttr when it is
    // still in the list.
    xml.append(createDropDown(attributes, ATTRIBUTE,selectedAttr, req));
  	xml.append( cellc.close() );

	//append <select> ITIM operations => "equal","contains", ..
		Tag celld = new Tag("data");
		xml.append( celld.open() );
  	// Comparison numbers 1 to 5 mean contains, does not contain, equal, less and greater. They
  	// match the range checked for the default condition above.
  	Tag cell9 = new Tag( "select");
  	cell9.addAttribute( "id", OPERATION );
  	cell9.addAttribute( NAME, OPERATION );
  	xml.append( cell9.open() );

  	// The placeholder's value is its own label text. Submitting it fails the integer check in
  	// service and gives the NO_EXPRESSION message.
  	Tag option14 = new Tag( "option", labels.getMessage( SELECT_EXP));
  	option14.addAttribute( "value", labels.getMessage( SELECT_EXP));
  	option14.addAttribute( NAME, OPERATION);
  	xml.append(option14.toString());

    // Contains, value 1, is also the fallback chosen when no default condition is configured.
    String expression = labels.getMessage( CONTAINS);
  	Tag option15 = new Tag( "option", expression);
  	option15.addAttribute( "value", "1");
  	if( selectedOprn != null && selectedOprn.equals("1") )
  	{
      	option15.addAttribute( "selected", "selected");
  	}
  	xml.append(option15.toString());
  	  	expression = labels.getMessage( NOTCONTAIN);
  	  	Tag option16 = new Tag( "option", expression);
  	  	option16.addAttribute( "value", "2");
  	  	if( selectedOprn != null && selectedOprn.equals("2"))
  	  	{
      	  	option16.addAttribute( "selected", "selected");
  	  	}
  	  	xml.append(option16.toString());

  	  	expression = labels.getMessage( EQUAL);
  	  	Tag option17 = new Tag( "option", expression);
  	  	option17.addAttribute( "value", "3");
  	  	if( selectedOprn != null && selectedOprn.equals("3"))
  	  	{
      	  	option17.addAttribute( "selected", "selected");
  	  	}
  	  	xml.append(option17.toString());

  	  	expression = labels.getMessage( LESS);
  	  	Tag option18 = new Tag( "option", expression);
  	  	option18.addAttribute( "value", "4");
  	  	if( selectedOprn != null && selectedOprn.equals("4"))
  	  	{
      	  	option18.addAttribute( "selected", "selected");
  	  	}
  	  	xml.append(option18.toString());

  	  	expression = labels.getMessage( GREATER);
  	  	Tag option19 = new Tag( "option", expression);
  	  	option19.addAttribute( "value", "5");
  	  	if( selectedOprn != null && selectedOprn.equals("5"))
  	  	{
      	  	option19.addAttribute( "selected", "selected");
  	  	}
  	  	xml.append(option19.toString());

	    xml.append( cell9.close() );
  	xml.append( celld.close() );

//search param.
		Tag celle = new Tag("data");
  	xml.append( celle.open() );

		// The search text field is never pre-filled, so a redisplayed screen always asks for the
		// value again.
		Tag cell5 = new Tag( "input" );
  	cell5.addAttribute( "type", "textarea");
  	cell5.addAttribute( NAME, "search_param" );
  	xml.append( cell5.toString() );

 		xml.append( celle.close() );
  	xml.append( row3.close() );

//end

// select char modes
row3 = new Tag( "row");
// Search mode row: label, checkbox cell and one empty cell.
xml.append( row3.open() );

// Label for the row holding the special-character checkbox.
String justLabel = labels.getMessage(SEARCH_MODE);
cellwhere = new Tag("data", justLabel);
xml.append( cellwhere.toString() );

celle = new Tag("data");
xml.append( celle.open() );

// append buttons for search modes
justLabel = labels.getMessage(SPECIAL_CHAR_SETTING);
// A checked box posts "true" under specialChar_param; otherwise the parameter is absent.
Tag cellradio1 = new Tag("input", justLabel);
cellradio1.addAttribute("type", "checkbox");

// Checked state comes from the request or the remembered criteria, whichever was resolved above.
if(specailCharParam != null && specailCharParam.equals("true"))
	cellradio1.addAttribute("checked", "true");

cellradio1.addAttribute(NAME, SPECIAL_CHAR_PARAM);	
cellradio1.addAttribute("value", "true");
xml.append(cellradio1.toString());

xml.append(celle.close());
xml.append(cellEmpty.toString());

xml.append(row3.close()); 
//end select char modes
    
    //put the orgSubTreeSearch as a hidden object within the form
    if(orgSubtreeSearch != null)
	{
		// The org subtree restriction is re-posted as a hidden input so it reaches the next
		// request.
		Tag orgSearchTag = new Tag("input");
		orgSearchTag.addAttribute( "type", "hidden");
		orgSearchTag.addAttribute( NAME, "orgSubTreeSearch");
		orgSearchTag.addAttribute( "value", TextUtility.escapeSpecialCharacters(orgSubtreeSearch));
		xml.append(orgSearchTag.toString());
	}
	

	// Help topics are re-posted as hidden inputs so the next request resolves the same topics from
	// its parameters.
	if(helpTopic != null)
	{
		Tag helpTopicTag = new Tag("input");
		helpTopicTag.addAttribute("type", "hidden");
		helpTopicTag.addAttribute(NAME, SEARCH_HELPTOPIC);
		helpTopicTag.addAttribute("value", TextUtility.escapeSpecialCharacters(helpTopic));
		xml.append(helpTopicTag.toString());
	}
	
	if(helpTopicForSearchByFilter != null)
	{
			Tag searchResultsHelpTopicTag = new Tag("input");
			searchResultsHelpTopicTag.addAttribute("type", "hidden");
			searchResultsHelpTopicTag.addAttribute(NAME, SEARCHBYFILTER_HELPTOPIC);
			searchResultsHelpTopicTag.addAttribute("value", TextUtility.escapeSpecialCharacters(helpTopicForSearchByFilter));
			xml.append(searchResultsHelpTopicTag.toString());
	}
	
	if(helpTopicForResults != null)
	{
			Tag searchResultsHelpTopicTag = new Tag("input");
			searchResultsHelpTopicTag.addAttribute("type", "hidden");
			searchResultsHelpTopicTag.addAttribute(NAME, SEARCHRESULTS_HELPTOPIC);
			searchResultsHelpTopicTag.addAttribute("value", TextUtility.escapeSpecialCharacters(helpTopicForResults));
			xml.append(searchResultsHelpTopicTag.toString());
	}

  // Close Search list body tag
  xml.append( listBody.close() );
  // Closing tags are written in reverse order of opening; the list body, list, body and page close
  // in turn.
  xml.append( list.close() );
  xml.append( body.close() );
  xml.append( page.close() );
        
  return xml.toString();
    }

  /**
   * Builds a select list of the given attribute names, sorted by their localized labels.
   *
   * @param names the attribute names to list
   * @param listName the name of the select element
   * @param searchAttribute the attribute to preselect
   * @return String xml of the select element
   */
	public String createDropDown(Collection names, String listName, String searchAttribute,HttpServletRequest request)
  {
    // Builds the select without any selection state of its own. Each call returns a new XML
    // fragment.
    StringBuffer buff = new StringBuffer();
    Tag selectTag = new Tag("select");
	selectTag.addAttribute(NAME, listName);
    buff.append(selectTag.open());
    Tag optionTag = new Tag("option");
    optionTag.addAttribute("value","");
	buff.append(optionTag.open());
    // The placeholder label key is "select" plus the list name; with the list name attribute the
    // key is selectattribute.
    buff.append( getLabel("select"+listName,request));
    buff.append(optionTag.close());

	// A null collection yields a select with only the placeholder.
	if (names !=null ){
		Map map = new HashMap();
		Iterator it = names.iterator();
		while (it.hasNext()){
			String name = (String)it.next();
            String label;
            // A trailing '*' marks a binary attribute. For photo* the value becomes photo and the
            // label is the label of photo followed by '*'.
            if(isBinarySuffixed(name)) {
                name = removeBinarySuffix(name);
                label = addBinarySuffix(getLabel(name,request));
            } else {
			    label = getLabel(name,request);
            }
            // The map is keyed by stripped name, so photo and photo* collapse into one entry and
            // the last one read wins.
            map.put(name, label);
		}

		// Only the labels are sorted. Each sorted label is then matched back to its name by the
		// scan below.
		Collection labels = getElements(map);
    // The collator sorts labels by the rules of the request locale rather than by raw character
    // codes.
    RuleBasedCollator localeCollator = (RuleBasedCollator)Collator.getInstance(getLocale( request ));
    Collections.sort((List)labels, localeCollator);

        // For each label, the first map entry whose label matches ignoring case supplies the
        // option value. break stops after one option per label.
        Iterator it1 = labels.iterator();
		while (it1.hasNext()){
			String label = (String)it1.next();
	        Set keys = map.keySet();
	    	Iterator it2 = keys.iterator();
			while (it2.hasNext()){
		    String name = (String)it2.next();
		    String val = (String)map.get(name);
		    if (label.equalsIgnoreCase(val)) {
			optionTag = new Tag("option");
	    	optionTag.addAttribute("value",name);
				// Preselection compares the stripped name, so a binary attribute is matched
				// without its '*'.
				if (searchAttribute != null && searchAttribute.equals(name)){
          optionTag.addAttribute("selected","true");
				}
				buff.append(optionTag.open());
	    	buff.append(TextUtility.escapeSpecialCharacters(label));
	    	buff.append(optionTag.close());
            break;
				}
			}
		}
	}
    buff.append(selectTag.close());
  return buff.toString();
    }

  /**
   * Copies the map's values, in key-set order, into a new Vector. Duplicate labels are kept, and
   * the result can be cast to List for sorting.
   */
  public Collection getElements(Map map){
	Collection elements = new Vector();
  	Set keySet = map.keySet();
  	Iterator it = keySet.iterator();
   	while (it.hasNext()){
		String key = (String)it.next();
    	String val = (String)map.get(key);
    	elements.add(val);
	}
   	return elements;
  }

   /**
   * Calls the search method for the search manager object
   *
   */
  private Collection runSearch(HttpServletRequest req)
    throws ServletException, SearchLimitException, SearchFailedException
  {
  	// Builds and executes the search and stores it in the session for later paging and re-runs,
  	// then returns page one.
  	Collection results = new Vector();
  	HttpSession session = req.getSession(false);
  	SearchConstraints constraints = new SearchConstraints();
    SearchParameters searchParameter = new SearchParameters();
		
	boolean destination = false;
    UserAuthInfo userAuthInfo = getUserAuthInfo( req );
    // A non-blank destination_servlet marks a destination flow. Such flows do not overwrite the
    // session scope or the main list search.
    if(req.getParameter("destination_servlet") != null && req.getParameter("destination_servlet").trim().length()!=0)
    {
       destination = true;
    }
		String cancelUrl = req.getParameter("cancel_url");
		if(cancelUrl == null || cancelUrl.equals("null"))
			cancelUrl = (String)req.getAttribute("cancel_url");
  	// Subtree scope is the default. Only a scope parameter of "true", the ticked checkbox, narrows
  	// the search to one level.
  	constraints.setScope(SearchConstraints.SUBTREE_SCOPE);
    searchParameter.setScope(SearchConstraints.SUBTREE_SCOPE);
    String scope = req.getParameter( SCOPE );
    
    if ( scope != null )
  	{
        // Both the constraints and the search parameters get the same scope, so they never
        // disagree.
        if ( scope.equals("true") )
	  		{
	  	  		constraints.setScope(SearchConstraints.ONELEVEL_SCOPE);
              searchParameter.setScope(SearchConstraints.ONELEVEL_SCOPE);
    		}
    		// Any non-null scope value, "true" or otherwise, is remembered outside destination
    		// flows.
    		if(!destination)
	    	{
  	  		session.setAttribute( SCOPE, scope);
  	  	}
       }
    try
    {
      PlatformContext platform = ITIMPlatformContext.getInstance();
      Subject subject = (Subject)session.getAttribute( "subject" );

      // The SearchRequest is built again from the request. This copy is the one that gets executed
      // and stored.
      SearchRequest searchRequest = new SearchRequestFactory().create(req);
      
      String destinationOrg =  req.getParameter("destination_servlet");
      String uiContext = UIContext.getUIContext(req);
      // For the person transfer flow in the search context, the search is confined to the tenant
      // DN followed by the organization DN stored in the session.
      if(uiContext.equals(SERVLET_NAME) && destinationOrg!=null && destinationOrg.equals("person_transfer_schedule")&& session!=null ){
		  DistinguishedName selectedPersonOrgDN = (DistinguishedName)session.getAttribute(ORGDN_FOR_SEARCH);
		  //append tenantDN to this DN
		  CompoundDN logicalContext = new CompoundDN();
		  // The tenant DN is appended before the selected organization DN; the logical context
		  // keeps that order.
		  DistinguishedName tenantDN =  new DistinguishedName(userAuthInfo.getTenantDN());
		  logicalContext.append(tenantDN);
		  logicalContext.append(selectedPersonOrgDN);
		  searchRequest.setLogicalContext(logicalContext);
	  }

      // The SearchMO runs with the platform context and the subject held in the session.
      SearchMO searchMO = new SearchMO( platform, subject);
      searchMO.mapToSearchMO( searchRequest );

      // The request and the SearchMO are stored so later requests can re-run or page this search.
      session.setAttribute( "searchRequest", searchRequest );
      session.setAttribute( "searchMO", searchMO );
      session.setAttribute( "searchRequest", searchRequest );

      // In the search context the search is also kept as the old search. Outside destination flows
      // it becomes the main list search as well.
      if (UIContext.getUIContext(req).equals(SERVLET_NAME) ) {
        session.setAttribute("oldSsearchRequest", searchRequest);
        session.setAttribute("oldSearchMO", searchMO);
        if(!destination) {
          session.setAttribute("mainListSearchRequest", searchRequest);
          session.setAttribute("mainListSearchMO", searchMO);
			  }
      }

      // A result set already bound to the session is reused. If executing into it throws
      // RemoteException, a new result set is created instead.
      SearchResultsMO resultsMO = SearchUtility.getSearchMO( req);

      if (resultsMO!=null)
      {
        try {
          searchMO.execute( resultsMO);
        } catch (RemoteException re) {
          resultsMO =  searchMO.execute();
        }
      }
      else
      {
        resultsMO =  searchMO.execute();
      }

      // Binding the results lets getPage read later pages without searching again.
      SearchUtility.bindToSession( req, resultsMO);

       // Show the first page
      results = resultsMO.getPage(1);

      // A status key from the result set reaches the result screen as the request attribute
      // message.
      String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();

      if(statusKey != null){
        req.setAttribute("message", statusKey);
      }

      return results;
  	}
  	catch(Exception ae){
  		// Any failure is logged and rethrown as a ServletException carrying only the message text.
  		SystemLog.getInstance().logError(this, new StringBuffer().append("search exception: ").append(
          ae.toString()).toString(), ae);
  		throw new ServletException(ae.getMessage());
  	}

  }

  /**
   * Returns the xml string for the search results screen
   * @param req
   * @param res
   * @param results
   * @return String xml string to render requester, or null when the request was redirected
   * @exception ServletException
   */
  protected String createResultScreen( HttpServletRequest req, HttpServletResponse res, Collection results)
    throws ServletException
  {
    // Localized labels and messages come from the request locale and are handed to the screen
    // factory.
    String lang = getLanguage(req);
    Locale locale = getLocale(req);
    I18NMessage labels = new I18NMessage(locale, "Labels");
    I18NMessage messages = new I18NMessage(locale, "Messages");

    String destination=req.getParameter("destination_servlet");
    // Null or empty results always produce the empty list page with the noSearchresults cue.
    if (results == null || results.isEmpty())
    {// no results found
  	  return listEmptyXML( req, NO_LIST_CUE, SEARCH);
    }
  	SearchResultScreen screenCreator;
  	try
  	{
  		// The category parameter picks the screen implementation. A factory failure is printed and
  		// turned into a ServletException.
  		screenCreator = SearchResultScreenFactory.createObject( labels, messages, lang, req.getParameter("category"));
  	}
  	catch(Exception e)
  	{
  		e.printStackTrace();
  		throw new ServletException(e.getMessage());
  	}
  	
  	// Some screens forward to another servlet. That happens only outside destination flows, and
  	// then null is returned so callers skip toHtml.
  	if (screenCreator.getForwardToServlet() && destination==null) 
  	{
    screenCreator.redirectToServlet(req, res, results);
    return null; //dont issue toHtml it is handled above    
  	}
  	// The screen builds the result XML itself, using the servlet context for its resources.
  	String xml = screenCreator.createScreen( getServletConfig().getServletContext(), req, results);
  	return xml;
  }



  /**
   * Get the next requested page of the result list
   *
   * @param pageNo    page requested, if
   * @req             Servlet Request object
   * @res             Servlet Response object
   */
  protected String getPage( int pageNo, HttpServletRequest req, HttpServletResponse res)
    throws ServletException
  {
    // Reads one page from the result set bound by runSearch and renders it with the same result
    // screen logic.
    String content="";
  	Collection results = new Vector();

  	getUserAuthInfo(req);
	
	String category=null;
	if( req.getParameter(CATEGORY)!=null && !(req.getParameter(CATEGORY).length()==0) )
		category=req.getParameter(CATEGORY);

  	try {
       // Any failure while reading the page, including a missing result set, is logged and
       // rethrown as a ServletException.
       SearchResultsMO resultsMO = SearchUtility.getSearchMO( req);

	    results = resultsMO.getPage(pageNo);
    }
    catch( Exception me)
  	{
        SystemLog.getInstance().logError( this, me.getMessage(),me);
  	  	throw new ServletException( me.getMessage());
  	}

    // May return null when the result screen redirected instead of rendering.
    content = createResultScreen( req, res, results);
    return content;
  }


  /**
   * Runs the previous search again and renders its results.
   *
   * @return String xml string of the result screen
   */
  protected String reRunSearch(HttpServletRequest req, HttpServletResponse res)
    throws ServletException
  {
  	// Executes the search stored in the session again through SearchUtility, then renders the new
  	// results.
  	Collection results = null ;

  	results = SearchUtility.reRunSearch(req);

  	return createResultScreen( req, res, results);
  }


	/**
   		* Gets all of the classes for the specified category.
   		* @param category
		* @param HttpServletRequest
   		* @return Vector  collection of class names
   		*/
  	protected Collection getClasses(String category, HttpServletRequest req)
  	{
  	  	// Returns null when the EJB call fails, or an empty Vector when the builder returns no
  	  	// classes.
  	  	Vector classList = null;
  	  	SearchBuilderHome searchBuilderHome = null;
  	  	SearchBuilder searchBuilder = null;

  	  	try
  	  	{
  	    	// Looks up the SearchBuilder home through EJBFactory. The home interface class is
  	    	// loaded only on the first call and cached in searchBuilderHomeClass.
  	    	searchBuilderHome = (SearchBuilderHome) EJBFactory.getHome( "enroleejb.SearchBuilderHome",
  	        (searchBuilderHomeClass == null) ?
  	            (searchBuilderHomeClass = classForName("com.ibm.itim.apps.ejb.organization.SearchBuilderHome")) :
  	                searchBuilderHomeClass );
  	  	}
  	  	catch(NamingException naming)
  	  	{
    		SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getClasses()").append(
          naming.getMessage()).toString());
  	  	}
  	  	try
  	  	{
    		// A new SearchBuilder bean is created for each call.
    		searchBuilder = searchBuilderHome.create();
    		getUserAuthInfo(req);
    		UIContext.getUIContext(req);
    		req.getParameter(DESTINATION_OPERATION);

    		HttpSession session = req.getSession(false);
    		Subject subject = (Subject)session.getAttribute( "subject" );
	  		AuthenticationObject signedToken =
                AuthenticationObjectExtractor.getAuthenticationObject(subject);
    		// Classes are fetched for the subject's authentication object, so the list depends on
    		// the signed-in user.
    		Collection classes = searchBuilder.getEntityClasses(signedToken,category);

	    	// The result is copied into a new Vector; callers may check contains and size on it.
	    	if (classes!= null)
	    	{
			  classList = new Vector(classes);
      		}
	    	else
            {classList = new Vector();} //nothing returned...
      	} 
      	catch(ApplicationException ae)
  	  	{
	  	  	SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getClasses()").append(
              ae.getMessage()).toString());
  	  	} 
  	  	catch (CreateException e) 
  	  	{
  	  	  	SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getClasses()").append(
              e.getMessage()).toString());
  	  	} 
  	  	catch (AppProcessingException ape) 
  	  	{
    	  	SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getClasses()").append(
              ape.getMessage()).toString());
      	}catch (RemoteException re) 
      	{
    		SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getClasses()").append(
              re.getMessage()).toString());
  	  	}
  		// Application, creation, processing and remote failures are only logged at debug level, so
  		// callers see null.
  		return classList;

	}
  /**
   * Gets the name attribute of the profile for the specified class.
   *
   * @param className the profile name of the class
   * @return String the name attribute, or null if not found
   */
  protected String getNameAttribute(String className, HttpServletRequest req) throws ServletException
  {
    // Looks up the profile of a class and returns its name attribute, or null when the profile or
    // the call fails.
    String nameAttribute = null;
    SearchBuilderHome searchBuilderHome = null;

    try
    {
      // Unlike getClasses, a failed home lookup here is rethrown as a ServletException.
      searchBuilderHome = (SearchBuilderHome) EJBFactory.getHome( "enroleejb.SearchBuilderHome",
          (searchBuilderHomeClass == null) ?
              (searchBuilderHomeClass = classForName("com.ibm.itim.apps.ejb.organization.SearchBuilderHome")) :
            searchBuilderHomeClass );
    }
    catch(NamingException naming)
    {
     SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getAttributes() Naming Exception").append(
          naming.getMessage()).toString());
      // The log text names getAttributes, but it is logged from getNameAttribute.
      throw new ServletException(naming.getMessage());

    }
    try
  	{
  		SearchBuilder searchBuilder = searchBuilderHome.create();
  		getUserAuthInfo(req);
		
      	String category=null;
      	if( req.getParameter(CATEGORY)!=null && !(req.getParameter(CATEGORY).length()==0) )
			category=req.getParameter(CATEGORY);
  		HttpSession session = req.getSession(false);
  		Subject subject = (Subject)session.getAttribute( "subject" );
	  	AuthenticationObject signedToken =
                      AuthenticationObjectExtractor.getAuthenticationObject(subject);

	 	// The profile is read with the subject's authentication object from the session.
	 	ObjectProfile profile = searchBuilder.getObjectProfile(signedToken,className);

	  	// A null profile leaves the result null.
	  	if(profile != null )
	  	{
	  	  	nameAttribute=profile.getNameAttribute();
	  	}

  		SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getAttributes() retrieved  ").append(
        nameAttribute).toString());

  	} 
  	catch(ApplicationException ae)
  	{
  		SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getNameAttribute()").append(
          ae.getMessage()).toString());
  	}
  	catch (CreateException e) 
  	{
  		SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getNameAttribute()").append(
          e.getMessage()).toString());
  	}
  	catch (AppProcessingException ape) 
  	{
    	SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getNameAttribute()").append(
          ape.getMessage()).toString());
  	}catch (RemoteException re) 
  	{
    	SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getNameAttribute()").append(
          re.getMessage()).toString());
  	}
  	// Null both when the profile has no name attribute and when a logged EJB failure occurred.
  	return nameAttribute;
  }

  /**
   * Returns the default search attribute of the class's object profile, which createSearchScreen
   * uses to pre-select the attribute. Returns null when a logged EJB failure occurs.
   */
  protected String getSearchAttribute(String categoryName, String className, HttpServletRequest req)
  throws ServletException
  {
    String searchAttribute = null;
    SearchBuilderHome searchBuilderHome = null;
    List searchList = null;

    try
    {
      searchBuilderHome = (SearchBuilderHome) EJBFactory.getHome( "enroleejb.SearchBuilderHome",
          (searchBuilderHomeClass == null) ?
              (searchBuilderHomeClass = classForName("com.ibm.itim.apps.ejb.organization.SearchBuilderHome")) :
            searchBuilderHomeClass );
    }
    catch(NamingException naming)
    {
     SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getAttributes() Naming Exception").append(
          naming.getMessage()).toString());
      // A failed home lookup stops the request with a ServletException.
      throw new ServletException(naming.getMessage());

    }
    try
  	{
  		SearchBuilder searchBuilder = searchBuilderHome.create();
  		getUserAuthInfo(req);

      	String category=null;
      	if( req.getParameter(CATEGORY)!=null && !(req.getParameter(CATEGORY).length()==0) )
      	category=req.getParameter(CATEGORY);

  		HttpSession session = req.getSession(false);
  		Subject subject = (Subject)session.getAttribute( "subject" );
	  	AuthenticationObject signedToken =
                      AuthenticationObjectExtractor.getAuthenticationObject(subject);

	 	// The profile is fetched and its search attribute read in one step.
	 	searchAttribute = searchBuilder.getObjectProfile(signedToken,className).getSearchAttribute();

  		SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getAttributes() retrieved  ").append(
        searchAttribute).toString());

  	} 
  	catch(ApplicationException ae)
  	{
  		SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getSearchAttribute()").append(
          ae.getMessage()).toString());
  	} catch (CreateException e)
    {
        SystemLog.getInstance().logDebug(this,
            new StringBuffer().append("SearchServlet: getSearchAttribute()").append(e.getMessage()).toString());
    } catch (AppProcessingException ape)
    {
        SystemLog.getInstance().logDebug(this,
            new StringBuffer().append("SearchServlet: getSearchAttribute()").append(ape.getMessage()).toString());
    } catch (RemoteException re)
    {
        SystemLog.getInstance().logDebug(this,
            new StringBuffer().append("SearchServlet: getSearchAttribute()").append(re.getMessage()).toString());
    }
    // May be null or empty; createSearchScreen applies it only when it is non-empty.
    return searchAttribute;
      }

  /**
   * Gets all of the attributes in the profile for the specified class,
   * or for the requested category when no class is given.
   *
   * @param className the profile name of the class, may be null
   * @return Collection <String> collection of attribute names
   */
  private Collection getAttributes(String className, HttpServletRequest req)
		throws ServletException
  {
	  	// Returns a Vector of attribute names, or null when neither a class nor a category
	  	// parameter is given or the EJB call fails.
	  	Collection attrList = null;
	  	SearchBuilderHome searchBuilderHome = null;
	  	List searchList = null;

	  	try
	  	{
	    	searchBuilderHome = (SearchBuilderHome) EJBFactory.getHome( "enroleejb.SearchBuilderHome",
        	(searchBuilderHomeClass == null) ?
          	(searchBuilderHomeClass = classForName("com.ibm.itim.apps.ejb.organization.SearchBuilderHome")) :
            searchBuilderHomeClass );
	  	}
	  	catch(NamingException naming)
	  	{
	    	SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getAttributes() Naming Exception").append(
          naming.getMessage()).toString());
	    	// A failed home lookup stops the request with a ServletException.
	    	throw new ServletException(naming.getMessage());

	  	}
	  try
	  {
  		SearchBuilder searchBuilder = searchBuilderHome.create();
  		getUserAuthInfo(req);

      	String category=null;
      	if( req.getParameter(CATEGORY)!=null && !(req.getParameter(CATEGORY).length()==0) )
			category=req.getParameter(CATEGORY);

  		Collection attributes = null;

  		HttpSession session = req.getSession(false);
  		Subject subject = (Subject)session.getAttribute( "subject" );
	  	AuthenticationObject signedToken =
                      AuthenticationObjectExtractor.getAuthenticationObject(subject);

      	// A class name takes priority. The category comes from the request parameter and is used
      	// only when no class name is given.
      	if ( className == null && category != null )
        {
	  	  	attributes = searchBuilder.getAttributesByCategory(signedToken,category);
      	}
      	else if (className!=null)
	  	{
	    	attributes = searchBuilder.getAttributes(signedToken,className);
	  	}

 	  	// The result is copied into a new Vector and its size logged; a null result leaves
 	  	// attrList null.
 	  	if (attributes!= null)
 	  	{
	  		attrList = new Vector(attributes);
		  	SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getAttributes() retrieved  ").append(
          attrList.size()).append("Attributes").toString());
 	  	}
	  }
	  catch(ApplicationException ae)
	  {
	  	SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getAttributes()").append(
          ae.getMessage()).toString());
	  }
	  catch (CreateException e) {
	  	SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getAttributes()").append(
          e.getMessage()).toString());
	  } 
	  catch (AppProcessingException ape) 
	  {
    	SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getAttributes()").append(
          ape.getMessage()).toString());
  	}catch (RemoteException re) 
  	{
    	SystemLog.getInstance().logDebug(this, new StringBuffer().append("SearchServlet: getAttributes()").append(
          re.getMessage()).toString());
  	}

  	// Callers treat null as no attributes available.
  	return attrList;
  }

   /**
   * Creates Filter String
   *
   * @param HttpServletRequest request
   * @return String      filter
   */
	private String createFilter(HttpServletRequest req)
	{
	    getLanguage(req);
		new I18NMessage(getLocale(req),  "Labels");
		new I18NMessage(getLocale(req), "Messages");
		String filterString = "";
		int operation = 0;
		  
		String specailCharParam =  req.getParameter(SPECIAL_CHAR_PARAM );
		String selectedAttr= req.getParameter(ATTRIBUTE);
	    String oprn= req.getParameter(OPERATION);
		if(oprn!=null)
		{
			operation = Integer.parseInt(req.getParameter(OPERATION));
		}
		String value = req.getParameter("search_param");
	
		if("true".equalsIgnoreCase(specailCharParam))
		{
			StringBuffer escaped = new StringBuffer();
	      int len = (value != null) ? value.length() : 0;
	      for (int i = 0; i < len; i++) {
              char ch = value.charAt(i);
			  switch (ch) {
				  case '\\': {
					  escaped.append("\\5C");
				      break;
			      }
			      case '*': {
			          escaped.append("\\2A");
				      break;
			      }
			      case '(': {
			      	 escaped.append("\\28");
				      break;
		         }
			      case ')': {
			      	escaped.append("\\29");
				      break;
			      }
			      default: {
			        escaped.append(ch);
			      }
		     }// switch
	      }// for
	 		if (len != 0) {
	        value = escaped.toString();
			}		
		}

		if (selectedAttr!=null){
	    	switch(operation)
	    	{
			case 1: // contains
				    if (value.equals("*")) 
				    {
				    	filterString = "(" + selectedAttr + "=*)";
				    }
				    else {
				    	filterString = "(" + selectedAttr + "=*" +value + "*)";
				    }
				    break;
			case 2: //does not contain
					filterString = "(!(" +  selectedAttr + "=*" +value + "*))";
				    break;
		    case 3: // equal to
		    		filterString ="(" + selectedAttr + "="+ value + ")";
				    break;
		    case 4: // Less than
		    		filterString = "(!(" +  selectedAttr + ">=" + value + "))";
				    break;
		    case 5: // Greater than
		    		filterString = "(!(" + selectedAttr + "<=" +value + "))";
				    break;
	    	}

		}

		return filterString;
  }

  /**
   * create xml string for an empty or failed search result
   *
   * @param req the request
   * @param cueKey message key of the cue text
   * @param pgName page name
   * @return xml string
   */
  protected String listEmptyXML( HttpServletRequest req, String cueKey, String pgName)
  {
  	// Builds a complete page for an empty or failed search: breadcrumb, cue text and a Back
  	// button. It never lists results.
  	HttpSession session = req.getSession(false);
  	StringBuffer sb = new StringBuffer( "" );

    // create <page> tag
    Tag page = new Tag( "page" );
    page.addAttribute( NAME, pgName );
    // The page carries welcome.html as its quitURL.
    page.addAttribute("quitURL","welcome.html");
    sb.append( page.open() );

  	Locale locale = getLocale(req);
  	I18NMessage messages = new I18NMessage(locale,"Messages");
  	I18NMessage labels = new I18NMessage(locale,"Labels");

    Tag head = new Tag( "head" );
    sb.append( head.open() );
    labels.getMessage(SEARCHMANAGER_KEY);

	String pathText=UIContext.getPathBase( req);
	String pathTextFinal="";
	Tag pathFinal=new Tag("finalPath", pathTextFinal );
	// Destination flows take the breadcrumb from the path parameter, then the session; unlike the
	// criteria screen, the path here is used without unescapePercent20.
	if(req.getParameter("destination_servlet")!=null)
	{
		Tag path=new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
		pathText=req.getParameter("path");
		if(pathText!=null && !pathText.equalsIgnoreCase(""))
		{

			session.setAttribute("path", pathText);
		}
		else
		{
		  pathText=(String)session.getAttribute("path");
		  if(pathText!=null && !pathText.equalsIgnoreCase(""))
		  {
			path=new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
			session.setAttribute("path", pathText);
		  }
		}

		Tag pathInfo = new Tag( "pathInfo" );
		pathInfo.addAttribute( "dir", I18NMessage.getLanguageDirection(labels));
		sb.append( pathInfo.open() );
		path=new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
		sb.append( path.toString() );

		// The final breadcrumb follows the path parameter, then the session, then the
		// searchresultlist message.
		pathTextFinal=req.getParameter("finalPath");
		if(pathTextFinal!=null && !pathTextFinal.equalsIgnoreCase(""))
		{
			session.setAttribute("finalPath", pathTextFinal);
		}
		else
		{
		  pathTextFinal=(String)session.getAttribute("finalPath");

		  if(pathTextFinal!=null && !pathTextFinal.equalsIgnoreCase(""))
		  {
			pathFinal=new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
			session.setAttribute("finalPath", pathTextFinal);
		  }
		   else
	          pathTextFinal=messages.getMessage("searchresultlist");

		}
		// A still empty final part falls back to the localized searchKey label.
		if(pathTextFinal == null || pathTextFinal.equals(""))
	          pathTextFinal = labels.getMessage("searchKey");

		pathFinal=new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
		sb.append(pathFinal.toString() );

		sb.append( pathInfo.close() );
	}
	else
	{
		// Outside destination flows the final breadcrumb part stays empty.
		Tag pathInfo = new Tag( "pathInfo" );
		pathInfo.addAttribute( "dir", I18NMessage.getLanguageDirection(labels));
		sb.append( pathInfo.open() );
		Tag path=new Tag("path", pathText);
		sb.append( path.toString() );
		sb.append(pathFinal.toString() );
		sb.append( pathInfo.close() );
	}

    sb.append( head.close() );
    Tag body = new Tag("body");
    sb.append(body.open());

   	//render cue message for empty list
    try {
      	// The cue key is looked up in the Messages bundle.
      	Tag cue = new Tag( "cue", "" + messages.getMessage( cueKey ));
    	sb.append( cue.toString() );
   	}
    catch( Exception e)
    {
      	// If the lookup throws, the raw key itself is shown as the cue.
      	Tag cue = new Tag( "cue", "" + cueKey );
      	sb.append( cue.toString() );
    }

		 // The form disables the default submit button and carries no_reset as false, so only the
		 // Back button is offered.
		 Tag form = new Tag("form");
     form.addAttribute("submitButton" ,"false");
     form.addAttribute("no_reset" ,"false");
     sb.append(form.open());

		 String encodeBackAlt = labels.getMessage( BACK_ALT);
       // back button
     Button cancelButton = new Button("javascript:goBack()", encodeBackAlt, "buttonback");
     sb.append(cancelButton.toString());

	   sb.append(form.close());

    sb.append( body.close() );
    sb.append( page.close());

    return sb.toString();
  }

  /**
   * Resolves a label from the Messages bundle, then Labels, then CustomLabels. It returns the key
   * itself when a lookup throws or yields null or empty text.
   */
  public String getLabel(String key,HttpServletRequest request){

	String label = null;
    Locale locale = getLocale(request);
    ResourceBundle labels = ResourceBundle.getBundle("Messages", locale);

    // MissingResourceException for the key moves on to the next bundle in order.
    try
    {
        label = labels.getString(key);
    }
    catch (MissingResourceException mre){
       	try
        {
          labels = ResourceBundle.getBundle("Labels", locale);
          label = labels.getString(key);
        }
        catch(MissingResourceException e)
        {
          	try
        	{
              // CustomLabels is read through I18NMessage; a MissingResourceException there ends
              // the search and returns the key.
              I18NMessage messages = new I18NMessage(locale, "CustomLabels");
              label = messages.getMessage(key);
            }
            catch(MissingResourceException ex)
        	{
        	  return key;
        	}
      	}
    }
   	// Example: for an empty label or no label anywhere, the key itself is shown, such as the
   	// attribute name.
   	if (label == null || label.equals(""))
   		return key;

    return label;
  }

  /**
   * returns true if the show scope option should be displayed
   */
  private boolean showScope(HttpServletRequest request) {
  	// The scope row is shown only in the myOrganization and provisioning contexts, and never for
  	// SystemUser or Account searches.
  	String uiContext = UIContext.getUIContext(request);
  	String category=request.getParameter(CATEGORY);
  	// The category comparison ignores case, so account and ACCOUNT are excluded too.
  	boolean isSearchAccounts=category!=null && (category.equalsIgnoreCase("SystemUser") || category.equalsIgnoreCase("Account"));
    // These two contexts are the only ones where the search starts from a selected container.
    boolean hasOrgTree=uiContext.equals("myOrganization") || uiContext.equals("provisioning");
    return !isSearchAccounts && hasOrgTree ;
  }



  /**
   * Builds the scope row: the "in" label, a checkbox labelled after the container type, and two
   * empty cells that fill the four columns.
   */
  public String displayScope ( HttpServletRequest req) {
   	I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
    new I18NMessage(getLocale(req), "Messages");
    UIContext.getUIContext(req);

	String scope = req.getParameter( SCOPE );

    StringBuffer xml = new StringBuffer();
	boolean singleScope = (scope != null && scope.equalsIgnoreCase("false"));
    Tag row2 = new Tag("row" );
    xml.append(row2.open());

   	String subtree = labels.getMessage(IN);
	Tag subtreeText = new Tag("data", subtree);
	xml.append( subtreeText.toString() );

 	Tag cellradio = new Tag("data");
 	xml.append(cellradio.open());
	Tag cellradio1 = null;

    // An unknown container type, or a failed navigation lookup, leaves the checkbox label empty.
    String containerType = "";
	try {
	    String containerTypeConst = NavigationHelper.getContainerType( req);
	    // Five container types have their own selected-only label.
	    if(containerTypeConst.equals("BusinessPartnerOrganization") )
	    {
	    	containerType = labels.getMessage(SELECTED_ONLY_BPORG);
	    }
		else if (containerTypeConst.equals("Location") ) {
	    	containerType = labels.getMessage(SELECTED_ONLY_LOC);
	    } else if (containerTypeConst.equals("Organization") ) {
        containerType = labels.getMessage(SELECTED_ONLY_ORG);
	    } else if (containerTypeConst.equals("OrganizationUnit") ) {
        containerType = labels.getMessage(SELECTED_ONLY_ORGUNIT);
	    }
	    else if (containerTypeConst.equals("SecurityDomain"))
	    {
	    	containerType = labels.getMessage(SELECTED_ONLY_SECURITY_DOMAIN);
	    }
	}catch (NavigationException ne) {
		SystemLog.getInstance().logDebug(this, "can't find label for container type");
	}

 	// A checked box posts scope=true, which runSearch turns into one-level scope.
 	cellradio1 = new Tag("input", containerType);
 	cellradio1.addAttribute( "type", "checkbox");
 	if ( scope != null && scope.equalsIgnoreCase("true"))
 	{
 	  cellradio1.addAttribute( "checked", "true");
 	}
 	cellradio1.addAttribute( NAME, SCOPE);
 	cellradio1.addAttribute( "value", "true");
 	xml.append(cellradio1.toString());
 	xml.append( cellradio.close() );
    // Two empty cells pad the row to the declared four data columns.
    Tag cellEmpty = new Tag("data");
 	xml.append(cellEmpty.toString());
 	xml.append(cellEmpty.toString());
    xml.append(row2.close());
    return xml.toString();
  }

  /**
   * Appends one category option with its localized label, escaped, to the given buffer. It is
   * selected when it equals selectedCategory. The same buffer is returned for chaining.
   */
  protected StringBuffer createDropDown(I18NMessage labels, StringBuffer xml, String category, String selectedCategory)
  {
    String org = labels.getMessage(CATEGORY_PREFIX + category);
    Tag option1 = new Tag( "option", TextUtility.escapeSpecialCharacters(org));
    option1.addAttribute( "value", TextUtility.escapeSpecialCharacters(category));

    if( selectedCategory != null && selectedCategory.equals(category))
    {
      option1.addAttribute( "selected", "selected");
    }
    xml.append(option1.toString());

    return xml;
  }

  /**
   * On a timed-out session, forwards to the logon page with the localized session-timeout message
   * as a request attribute.
   */
  private void redirectToLogonPage(HttpServletRequest req,HttpServletResponse res) throws ServletException{
		try {

			Locale locale = getLocale(req);
			I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");

			// The logon page reads the timeout text from the request attribute message.
			req.setAttribute("message",message);

			ServletContext sc =
				getServletConfig().getServletContext();
			RequestDispatcher dispatcher =
				sc.getRequestDispatcher("/logon");
			dispatcher.forward(req, res);

		} catch (Exception e) {
			// Any failure while forwarding is logged and rethrown as a ServletException without a
			// message.
			SystemLog.getInstance().logError(this, e.getMessage(), e);
			throw new ServletException();
		}

	}

	/**
	 * The topic is checked first in request attributes, then in request parameters. Blank values
	 * are skipped, and the default is SEARCH, so the result is never null.
	 */
	protected String getHelpTopicForSearch(HttpServletRequest req) {
		String methodName = "getHelpTopicForSearch";
		String traceText = "";

		// helpTopic first checked as part of the incoming request attributes,
		// then part of incoming request parameters,
		// then finally being defaulted to "SEARCH"
		String helpTopic = (String) req.getAttribute(SEARCH_HELPTOPIC);

		if (helpTopic == null || helpTopic.trim().length() == 0) {
			traceText = traceText + "\nhelpTopic is NOT set from request attribute";

			helpTopic = req.getParameter(SEARCH_HELPTOPIC);
			if (helpTopic == null || helpTopic.trim().length() == 0) {
				traceText = traceText + "\nhelpTopic is NOT set from request parmeter";

				helpTopic = "SEARCH";
			}
			else
				traceText = traceText + "\nhelpTopic is set from request parameter";
		}
		else
			traceText = traceText + "\nhelpTopic is set from request attribute";

		traceText(methodName, traceText);

		return helpTopic;
	}

	/**
	 * Same lookup order as getHelpTopicForSearch, defaulting to SEARCH_BYFILTER, so the result is
	 * never null.
	 */
	protected String getHelpTopicForSearchByFilter(HttpServletRequest req) {
		String methodName = "getHelpTopicForSearchByFilter";
		String traceText = "";

		// helpTopicForSearchByFilter first checked as part of the incoming request attributes,
		// then part of incoming request parameters,
		// then finally being defaulted to "SEARCH_BYFILTER"
		String helpTopicForSearchByFilter = (String)req.getAttribute(SEARCHBYFILTER_HELPTOPIC);

		if (helpTopicForSearchByFilter == null || helpTopicForSearchByFilter.trim().length() == 0) {
			traceText = traceText + "\nhelpTopicForSearchByFilter is NOT set from request attribute";

			helpTopicForSearchByFilter = req.getParameter(SEARCHBYFILTER_HELPTOPIC);
			if (helpTopicForSearchByFilter == null || helpTopicForSearchByFilter.trim().length() == 0) {
				traceText = traceText + "\nhelpTopicForSearchByFilter is NOT set from request parmeter";

				helpTopicForSearchByFilter = "SEARCH_BYFILTER";
			}
			else
				traceText = traceText + "\nhelpTopicForSearchByFilter is set from request parameter";
		}
		else
			traceText = traceText + "\nhelpTopicForSearchByFilter is set from request attribute";

		traceText(methodName, traceText);

		return helpTopicForSearchByFilter;
	}

	/**
	 * Unlike the other two topics there is no default, so callers must expect null.
	 */
	static String getHelpTopicForResults(HttpServletRequest req) {
		String helpTopic = (String) req.getAttribute(SEARCHRESULTS_HELPTOPIC);

		if (helpTopic == null || helpTopic.trim().length() == 0) {
			// helpTopicForResults is not set as part of the incoming request
			// attributes, try the parameters now

			helpTopic = req.getParameter(SEARCHRESULTS_HELPTOPIC);
		}

		return helpTopic;
	}

    /**
     * String.valueOf turns null into the text "null", so a missing parameter is encoded as that
     * literal word rather than failing.
     */
    private static String encodeQueryValue(String value) {
        return URLEncoder.encode(String.valueOf(value));
    }

    /**
     * True only for a non-null name ending in '*'; a null name counts as not binary.
     */
    private boolean isBinarySuffixed(String attributeName) {
        return attributeName != null && attributeName.endsWith(String.valueOf('*'));
    }

    /**
     * Drops the last character; callers invoke it only after isBinarySuffixed returned true, so
     * the name is never empty.
     */
    private String removeBinarySuffix(String attributeName) {
	return attributeName.substring(0, attributeName.length() - 1);
    }

    /**
     * Appends the '*' marker to the label shown for binary attributes.
     */
    private String addBinarySuffix(String label) {
        label = label + '*';
	return label;
	}
	/**
	 * A missing class is turned into a NoClassDefFoundError, so callers need no checked exception
	 * handling.
	 */
	static Class classForName(String className) {
	try {
            return Class.forName(className);
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
	}
}
