/*
 * Serves a search popup that lets a user find directory entries and pick them into a form field,
 * answering each request with one XML screen that toHtml turns into HTML. service requires an
 * existing session, then processRequest dispatches on request_type to build the search form, the
 * filter form, a results list or a quick single-match answer. The result paths run searches
 * through SearchPopupHelper, turn each found object into a DisplayFields keyed by DN, add business
 * units in one batch call and sort rows with a locale collator. State between round trips travels
 * in hidden fields, request attributes and the session's subject and CONTEXT attributes.
 */
package com.ibm.itim.webclient.search;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.PersonManager;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.apps.ejb.organization.SearchBuilder;
import com.ibm.itim.apps.ejb.organization.SearchBuilderHome;
import com.ibm.itim.apps.ejb.role.OrgRoleManager;
import com.ibm.itim.apps.ejb.role.OrgRoleManagerHome;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.formviewer.widget.WidgetControlServlet;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.webclient.util.UserAuthHelper;

import java.io.IOException;
import java.rmi.RemoteException;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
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
import javax.xml.transform.Transformer;

/**
 * Builds every screen as a string of XML tags and relies on inherited helpers such as toHtml,
 * xsltProcessor, getLocale, getUserAuthInfo, getUserDN, getCustomLabelsBundle and
 * escapeSingleQuote, which are called here but not declared in this class.
 */
public class SearchPopupServlet extends WidgetControlServlet
implements SearchConstants {

	/**
	 * Compared with the search category in searchUIResults; only a Person search under the
	 * SERVICE_ENFORCEMENT context gets the extra owner filtering.
	 */
	public static final String POLICY_PERSON = "Person";
	/**
	 * Serves both as the request parameter name and as the session attribute key: processRequest
	 * copies the parameter into the session so later requests that omit it still carry the same
	 * context for searchUIResults.
	 */
	public static final String CONTEXT = "CONTEXT";
	
	/**
	 * Properties file name and key that getExpressionPickList reads to choose the default search
	 * operator.
	 */
	private static final String ENROLE_PROPERTIES="enrole";
	private static final String DEFAULT_SEARCH_CONDITION="DEFAULT_SEARCH_CONDITION";

	/**
	 * Overrides the WidgetControlServlet service method.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) {

		// getSession(false) never creates a session, so null here means there is no live session
		// and the popup must show the timeout page instead of running any search.
		HttpSession session = request.getSession(false);
		// See if the session has already expired.

		if (session == null) {
			try {
				// The JSP path is resolved by sendTo relative to the context root; a failure to
				// forward is only logged, so the response may stay empty.
				sendTo(request, response, "popUpSessionTimedOut.jsp");
		    } catch (Exception e) {
		        SystemLog.getInstance().logError(this,e.getMessage(), e);
			}
		} else {
			// go through the servlet processing.
			processRequest(request, response);
		}
	}

	/**
	 * This method will take in a jsp file name and direct it to that jsp file.
	 *
	 * 
	 * @param request Http Servlet Request Object
	 * @param response Http Servlet Response Object
	 * @param servletURI URI String for the jsp file
	 * @exception ServletException thrown if an exception is encountered
	 * @exception IOException thrown if an exception is encountered
	 */
	public void sendTo(HttpServletRequest request, HttpServletResponse response, String servletURI)
	throws ServletException, IOException {
		// sendTo prefixes the given name with a slash so the dispatcher treats it as
		// context-relative, for example popUpSessionTimedOut.jsp becomes
		// /popUpSessionTimedOut.jsp.
		final String FORWARD_SLASH = "/";
		ServletContext sc = getServletConfig().getServletContext();
		final String path = FORWARD_SLASH;
		RequestDispatcher dispatcher = sc.getRequestDispatcher(new StringBuffer().append(path).append(servletURI).toString());
		// forward needs a response that has not been committed yet; nothing may be written to the
		// response before this call.
		dispatcher.forward(request, response);
	}

	/**
	 * Processes the request by composing the XML screen for the requested
	 * step and sending it back to the user as HTML.
	 * 
	 * @param request Http Servlet Request Object
	 * @param response Http Servlet Response Object
	 */
	public void processRequest(HttpServletRequest request, HttpServletResponse response) {

		// Collects exactly one screen per request; every switch branch appends one composed screen
		// and sendResponse transforms the whole buffer at the end.
		final StringBuffer xmlScreen = new StringBuffer();

		// processRequest assumes a session exists, as service checks; if it were called directly
		// without a session and with a CONTEXT parameter, setAttribute would be called on null.
		HttpSession session = request.getSession(false);
		// Storing CONTEXT in the session keeps it for paging and match requests whose forms do not
		// repeat the parameter.
		String cat = request.getParameter("CONTEXT");
		if (cat != null) {
			session.setAttribute(CONTEXT, cat);
		}
		
		String reqType = null;
		int requestType;

		try {
			// A missing request_type means the first visit, which falls through to the plain
			// search form below.
			reqType = request.getParameter("request_type");

		} catch (Exception e) {
			// should be first time through so reqType will be null
		}

		if (reqType != null) {
			// request_type must be a number; parseInt throws NumberFormatException for any other
			// text and nothing in this method catches it.
			requestType = Integer.parseInt(reqType);
			// Request types: 1 submits the search form, 2 and 3 page through results, 4 is a quick
			// match from the widget, 5 shows the filter form, 6 submits a filter; anything else,
			// including the 0 written by getHiddenFields, shows the search form.
			switch (requestType) {
			case 1 : {
				// search panel
				if (searchParamsAreValid(request)) {
					xmlScreen.append(composeSearchResultsScreen(request));
				} else {
					request.setAttribute("message", getValidationMessage(request));
					xmlScreen.append(composeSearchScreen(request));
				}
			}break;
			// Both paging types reuse composeSearchResultsScreen, which switches to getNextPage
			// when the requested page number is above zero.
			case 2 : {
				// prev or next page request
				xmlScreen.append(composeSearchResultsScreen(request));
			}break;
			case 3 : {
				// certain page request
				xmlScreen.append(composeSearchResultsScreen(request));
			}break;
			// Match requests need the response only to pass through; the result is still a single
			// XML screen.
			case 4 : {
				// search match request
				xmlScreen.append(composeSearchMatchResultsScreen(request, response));
			}break;
			case 5 : {
				// search filter panel
				xmlScreen.append(composeSearchFilterScreen(request));
			}break;
			case 6 : {
				// search by filter
				if (searchFilterParamsAreValid(request)) {
					xmlScreen.append(composeSearchResultsScreen(request));
				} else {
					request.setAttribute("message", getFilterValidationMessage(request));
					xmlScreen.append(composeSearchFilterScreen(request));
				}
			}break;
			default: {
				xmlScreen.append(composeSearchScreen(request));
				break;
			}
			} // end switch
		} else {
			xmlScreen.append(composeSearchScreen(request));
		}
		// Exposes the raw CONTEXT parameter, which may be null, to the transform for this request
		// only, while the session keeps the last non-null value.
		request.setAttribute("CONTEXT", cat);
		sendResponse(xmlScreen.toString(), request, response);

	}

	public void sendResponse(String xmlScreen, HttpServletRequest request, HttpServletResponse response) {

		// These three headers stop browsers and proxies from caching the popup; an Expires date of
		// 0 is the epoch, so the page is already stale and each paging or back step refetches live
		// results.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader ("Expires", 0L);

		// The same inherited transformer instance is handed to toHtml after setXSLParameters sets
		// its parameters, so values set here stay on it until the next request overwrites them.
		toHtml(xmlScreen, response, setXSLParameters(request, xsltProcessor));
	}

    /**
     * Builds the basic search form: header, a link to the filter form, a category and class row,
     * an optional scope row, a where row holding attribute, operator and value, the buttons, and
     * hidden fields carrying state to the next submit.
     */
    public String composeSearchScreen(HttpServletRequest request) {
        
        I18NMessage labels = new I18NMessage(getLocale(request), "Labels");
        
        StringBuffer buff = new StringBuffer();
        final Tag searchScreenTag = new Tag("searchScreen");
        // getDir goes through getParam, which returns an empty string rather than null when dir is
        // absent, so the attribute is added only for a real value.
        final String dir = getDir(request);        
        if (isValid(dir)) {
            searchScreenTag.addAttribute("dir", dir);          
        }
        buff.append(searchScreenTag.open());
        String frameTitle = labels.getMessage("frameTitle");				
		Tag title = new Tag("title", frameTitle);  
		buff.append(title.toString());            
        buff.append(appendHeader(request, true));
        final Tag advanceLinkTag = new Tag("advanceLink");
        // The link submits with request type 5, which processRequest answers with the filter form.
        advanceLinkTag.addAttribute("href", "javascript:submitSearchPopup(document.forms['widget'],5)");
        buff.append(advanceLinkTag.open());
        buff.append(labels.getMessage("filterSearch"));
        buff.append(advanceLinkTag.close());
		
		Tag gridTag = new Tag("grid");
		buff.append(gridTag.open());
		
		Tag rowTag = new Tag("row");
		buff.append(rowTag.open());
		// Each row is padded to four cells: label, category cell, class cell, and a trailing
		// blank, matching the where row's label, attribute, operator and value cells.
		buff.append(dataTag(getLabel("categoryName", request), "label"));
		buff.append(displayCategoryAndClass(request));
		buff.append(dataTag("&#xa0;", "label"));
		buff.append(rowTag.close());		

		// do not display scope for account searches, outside the org tree,
		// or when a single scope is requested.
		boolean showScope = showScope(request);		
		if ( showScope ) {
			buff.append(displayScope(request));			
		}
		rowTag = new Tag("row");
		buff.append(rowTag.open());
		buff.append(dataTag(getLabel("where", request), "label"));		
		buff.append(getAttributePickList(request));		
		buff.append(getExpressionPickList(request));		
		buff.append(getSearchParamField(request));		
		buff.append(rowTag.close());		
		
		buff.append(gridTag.close());
		buff.append(getSearchScreenButtons());		
        buff.append(getHiddenFields(request, showScope));
		buff.append(searchScreenTag.close());
		
		return buff.toString();
	}
    
    /**
     * Builds the filter form: a category and class row, a row with a four-row, sixty-column
     * textarea named filter, and hidden fields that make the next submit request type 6.
     */
    public String composeSearchFilterScreen(HttpServletRequest request) {
        
        I18NMessage labels = new I18NMessage(getLocale(request), "Labels");
        
        StringBuffer buff = new StringBuffer();
        Tag searchScreenTag = new Tag("searchScreen");
        String dir = getDir(request);        
        if (isValid(dir)) {
            searchScreenTag.addAttribute("dir", dir);          
        }
        buff.append(searchScreenTag.open());
        String frameTitle = labels.getMessage("frameTitle");				
		Tag title = new Tag("title", frameTitle);  
		buff.append(title.toString());                
        buff.append(appendSearchFilterHeader(request, true));
        Tag advanceLinkTag = new Tag("advanceLink");
        // Passes 0 as the request type, which lands in the default branch and shows the basic
        // search form again.
        advanceLinkTag.addAttribute("href", "javascript:submitSearchPopup(document.forms['widget'], 0)");
        buff.append(advanceLinkTag.open());
        buff.append(labels.getMessage("search"));
        buff.append(advanceLinkTag.close());			
		
		final Tag gridTag = new Tag("grid");		
		buff.append(gridTag.open());		
		Tag rowTag = new Tag("row");
		buff.append(rowTag.open());
		
		buff.append(dataTag(getLabel("categoryName", request), "label")); 
		buff.append(displayCategoryAndClass(request));		
		buff.append(rowTag.close());
		
		buff.append(rowTag.open());
		buff.append(dataTag(getLabel("filter", request), "label"));	
		final Tag dataTag = new Tag("data");		
		buff.append(dataTag.open());					
		// The textarea name filter is what searchFilterParamsAreValid, hasSearchByFilterParam and
		// searchByFilterResults read back.
		Tag textareaTag = new Tag("textarea");
		textareaTag.addAttribute("name", "filter");
		textareaTag.addAttribute("rows", "4");
		textareaTag.addAttribute("cols", "60");
		buff.append(textareaTag.toString());				
		buff.append(dataTag.close());
		buff.append(dataTag("&#xa0;", "label"));		
		buff.append(rowTag.close());
				
		buff.append(gridTag.close());
		
	    Tag hiddenTag = new Tag("hidden");
	    hiddenTag.addAttribute("name", "request_type");
	    // Request type 6 sends the filled form through filter validation and then to
	    // searchByFilterResults.
	    hiddenTag.addAttribute("value", "6");
	    buff.append(hiddenTag.toString());
	    
	    hiddenTag = new Tag("hidden");
	    hiddenTag.addAttribute("name", "orgSubTreeSearch");
	    // orgSubTreeSearch defaults to true and categorySearch to false when the request lacks
	    // them; otherwise the submitted values are echoed back unchanged.
	    String orgLevel = request.getParameter("orgSubTreeSearch");
	    if (orgLevel == null ) {
	        hiddenTag.addAttribute("value", "true");
	    } else {          
	        hiddenTag.addAttribute("value", orgLevel); 
	    }	    
	    buff.append(hiddenTag.toString());
	    
	    hiddenTag = new Tag("hidden");
	    hiddenTag.addAttribute("name", "categorySearch");
	    String categoryLevel = request.getParameter("categorySearch");
	    if (categoryLevel == null ) {
	        hiddenTag.addAttribute("value", "false");
	    } else {          
	        hiddenTag.addAttribute("value", categoryLevel); 
	    }	    
	    buff.append(hiddenTag.toString());
	    
        // The validation message is forwarded only when it holds more than spaces, using the same
        // isValid rule as elsewhere.
        String msg = (String)request.getAttribute("message");
        if ( isValid(msg) ) {
		    hiddenTag = new Tag("hidden");
		    hiddenTag.addAttribute("name", "message");
		    hiddenTag.addAttribute("value", msg);
		    buff.append(hiddenTag.toString());
        }
        
        hiddenTag.addAttribute("name", "category");
	    hiddenTag.addAttribute("value", getParam(request, "category"));
	    buff.append(hiddenTag.toString());
	    
	    hiddenTag.addAttribute("name", "className");        	    
	    hiddenTag.addAttribute("value", TextUtility.escapeSpecialCharacters(getParam(request, "className")));
	    buff.append(hiddenTag.toString());
	    
	    hiddenTag.addAttribute("name", "typename");
	    hiddenTag.addAttribute("value", getParam(request, "typename"));
	    buff.append(hiddenTag.toString());
	    
	    hiddenTag.addAttribute("name", "fieldname");
	    hiddenTag.addAttribute("value", getParam(request, "fieldname"));
	    buff.append(hiddenTag.toString());
	    
	    hiddenTag.addAttribute("name", "UIContext");
	    hiddenTag.addAttribute("value", "searchPopup");
	    buff.append(hiddenTag.toString());	
		
		buff.append(getSearchFilterScreenButtons());		
		buff.append(searchScreenTag.close());
		
		return buff.toString();
	}

	/**
	 * Returns true only when the search is not for accounts, the session's UIContext is
	 * myOrganization or provisioning, and scope_param is not 1. For example category Account gives
	 * false, while UIContext provisioning, category Person and no scope_param gives true.
	 */
	private boolean showScope(HttpServletRequest request) {

		String uiContext = "";

		HttpSession session = request.getSession(false);
		if (session != null) {
			// The session attribute may be absent, so a null is turned into an empty string before
			// the equals calls below.
			uiContext = (String) session.getAttribute("UIContext");
		}

		if ( uiContext == null ) {
			uiContext = "";
		}

		String category = request.getParameter("category");
		String scope = request.getParameter("scope");
		String scopeParam = request.getParameter("scope_param");

		// Matching ignores case, so account or SYSTEMUSER also count; a comma list such as
		// Person,Account does not match because the whole string is compared.
		boolean isSearchAccounts = category != null &&
		(category.equalsIgnoreCase("SystemUser") ||
				category.equalsIgnoreCase("Account"));

		boolean hasOrgTree = uiContext.equals("myOrganization") ||
		uiContext.equals("provisioning");

		boolean isSingleScope = scopeParam != null &&
		scopeParam.equals("1");

		return !isSearchAccounts && hasOrgTree && !isSingleScope;
	}

	/**
	 * Builds the scope row: a label cell, a checkbox named scope with value true whose text
	 * depends on the container type, and two blank cells to fill four columns.
	 */
	public String displayScope(HttpServletRequest req) {
		I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
		I18NMessage messages = new I18NMessage(getLocale(req), "Messages");
		String uiContext = UIContext.getUIContext(req);
		String scope = req.getParameter("scope");
		String scopeParam = req.getParameter("scope_param");
		StringBuffer xml = new StringBuffer();
		Tag row2 = new Tag("row");
		xml.append(row2.open());
		xml.append(dataTag(getLabel("in", req), "label"));
		Tag radio = new Tag("data");
		xml.append(radio.open());
		String containerType = "";		
		try {
			// Container types outside the five handled here leave the checkbox text empty; a
			// NavigationException is logged at debug level and also leaves it empty.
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
			SystemLog.getInstance().logDebug(this,"can't find label for container type");
		}
		Tag cellradio1 = new Tag("input", containerType);
		cellradio1.addAttribute("type", "checkbox");		
		// The checkbox is redrawn checked when the previous submit sent scope=true, ignoring case,
		// so the user's choice survives round trips.
		if (scope != null && scope.equalsIgnoreCase("true")) {
			cellradio1.addAttribute("checked", "true");
		}
		cellradio1.addAttribute("name", "scope");
		cellradio1.addAttribute("value", "true");
		xml.append(cellradio1.toString());
		xml.append(radio.close());
		xml.append(dataTag("&#xa0;", "label"));
		xml.append(dataTag("&#xa0;", "label"));			
		xml.append(row2.close());
		return xml.toString();
	}

	/**
	 * Maps a container type to its orgTree label key, returning an empty string for any other
	 * type; type must not be null because equals is called on it.
	 */
	protected String getContainerConst(String type) {
		if (type.equals("BusinessPartnerOrganization")) return "orgTreeBusinessPartnerOrg";
		else if (type.equals("Location")) return "orgTreeLocation";
		else if (type.equals("Organization")) return "orgTreeOrganization";
		else if (type.equals("OrganizationUnit")) return "orgTreeOrgUnit";
		else if (type.equals("SecurityDomain")) return "orgTreeSecurityDomain";
		else return "";
	}

	/**
	 * A class parameter fixes the class and is shown as a plain label; without it a class pick
	 * list is offered for the chosen category.
	 */
	public String displayCategoryAndClass(HttpServletRequest request) {

		StringBuffer buff = new StringBuffer();
		String category = request.getParameter("category");
		buff.append(displayCategory(category, request));
		String classN = request.getParameter("class");
		if ( isValid(classN) ) {
			buff.append(dataTag(getLabel(classN, request), "flushLabel"));			
			// getParam reads request attributes before parameters, so setting className here lets
			// getHiddenFields later in the same request emit this class even though no className
			// parameter was sent.
			request.setAttribute("className", classN);
		} else {
			buff.append(getClassPickList(request));
		}

		return buff.toString();
	}

	/**
	 * Three cases: one category shows its ObjectProfileCategory label; a comma list such as
	 * Person,BPPerson becomes a pick list limited to those two; a missing or all-space value shows
	 * the full ten-entry category list.
	 */
	public String displayCategory(String category, HttpServletRequest request) {

		StringBuffer buff = new StringBuffer();

		if ( isValid(category) && category.indexOf(",") == -1) {
			buff.append(dataTag(
					getLabel(new StringBuffer().append("ObjectProfileCategory.").append(category).toString(), request),
			"flushLabel"));
			
		} else if ( category != null && category.indexOf(",") != -1 ) {
			Tag dataTag = new Tag("data");
			buff.append(dataTag.open());
			buff.append(createPickList(commaDelimitedToCollection(category), "categoryName", request));
			buff.append(dataTag.close());
		} else {
			buff.append(getCategoryPickList(request));
		}

		return buff.toString();
	}

	/**
	 * Picks the data source first: a page number above zero reads the next page, a filter
	 * parameter runs the filter search, and anything else runs the attribute search; then it
	 * renders either the filter-style list or the normal list, or a no-results grid.
	 */
	public String composeSearchResultsScreen(HttpServletRequest request) {

		I18NMessage labels = new I18NMessage(getLocale(request), "Labels");
		StringBuffer buff = new StringBuffer();
		Tag searchScreenTag = new Tag("searchScreen");
		String dir = getDir(request);        
        if (isValid(dir)) {
            searchScreenTag.addAttribute("dir", dir);          
        }
        buff.append(searchScreenTag.open());
        String frameTitle = labels.getMessage("frameTitle");				
		Tag title = new Tag("title", frameTitle);  
		buff.append(title.toString());			
		Map searchResults = new HashMap();

		boolean isSearchFilterBased = false;
		boolean isSearchByFilterBased = false;
		// search_filter and filter are different parameters: search_filter only changes how
		// results are rendered, while filter changes how they are fetched.
		if (hasSearchFilterParam(request)) {
			isSearchFilterBased = true;
		}
		if (hasSearchByFilterParam(request)) {
			isSearchByFilterBased = true;
		}
		
		// The page number is also turned into text so getSearchResultsScreen can echo it in a
		// hidden pageNo field.
		int pageNumber = SearchUtility.getRequestedPageNo(request);
		String pageNo = Integer.valueOf(pageNumber).toString();
		
		if (pageNumber > 0 ) {
			searchResults = getNextPage(request);
		} else if ( isSearchByFilterBased ) {
			searchResults = searchByFilterResults(request);
		} else {
			searchResults = searchUIResults(request);
			
		}

		// All three search methods return an empty map when the search throws, so a failed search
		// is shown the same way as a search with no hits.
		if ( ( searchResults != null ) && ( searchResults.size() > 0 ) ) {
			if ( isSearchFilterBased ) {
				buff.append(getSearchFilterResultsScreen(request, searchResults));
			} else {
				buff.append(getSearchResultsScreen(request, pageNo, searchResults));
			}
		} else {
			buff.append(appendHeader(request, false));
			Tag gridTag = new Tag("grid");
			buff.append(gridTag.open());
			Tag rowTag = new Tag("row");
			buff.append(rowTag.open());
			buff.append(dataTag(getLabel("noResults", request), "label"));
			buff.append(rowTag.close());
			buff.append(gridTag.close());
			
			if ( isSearchFilterBased ) {
				// entriesFound is passed as true, so the Add button appears even on the no-results
				// screen.
				buff.append(getSearchFilterResultsScreenButtons(true, getParam(request, "fieldname"), getParam(request, "typename")));				
			} else {
				buff.append(getResultsScreenButtons(true, getParam(request, "fieldname"), getParam(request, "typename")));				
			}

			// These hidden fields set request_type 3 and repeat the search criteria so Back and
			// paging can rebuild the same search.
			buff.append(getHiddenFieldsForSearchResultsScreen(request));	
		}
		buff.append(searchScreenTag.close());
		
		return buff.toString();
	}

	/**
	 * Answers a quick match typed into a form field: one hit returns a searchMatch tag with the
	 * value to fill in, no hits return searchMatchZero with a message, and several hits fall back
	 * to the normal selectable results list.
	 */
	public String composeSearchMatchResultsScreen(HttpServletRequest request, HttpServletResponse response) {

        Locale locale = getLocale(request);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		I18NMessage tmsMessages = new I18NMessage(locale, "tmsMessages");
		
		StringBuffer buff = new StringBuffer();

		Tag searchScreenTag = new Tag("searchScreen");
		String dir = getDir(request);        
        if (isValid(dir)) {
            searchScreenTag.addAttribute("dir", dir);          
        }
        buff.append(searchScreenTag.open());
        String frameTitle = labels.getMessage("frameTitle");				
		Tag title = new Tag("title", frameTitle);  
		buff.append(title.toString());
        
		Map searchResults = new HashMap();

		int pageNumber = SearchUtility.getRequestedPageNo(request);
		String pageNo = Integer.valueOf(pageNumber).toString();
		
		if (pageNumber > 0 ) {
			searchResults = getNextPage(request);
		} else {
			searchResults = getSearchMatchResults(request);
		}

		if ( searchResults != null ) {
			// With a single hit there is no list to choose from, so the DN and name are returned
			// at once as fieldValue for fieldname.
			if ( searchResults.size() ==  1 ) {
				
				Set keySet = searchResults.keySet();
				Iterator it = keySet.iterator();
				String dn = (String)it.next();
				DisplayFields df = (DisplayFields)searchResults.get(dn);
				String name = df.getName();
				// Any tilde in the name becomes &#126; so the tilde placed between DN and name
				// stays the only separator; a name A~B becomes A&#126;B before the later escaping
				// steps.
				name = TextUtility.escapeCharacter( name, "~", "&#126;" ); 
				// The value has the form dn~name, the same form getSearchResultsScreen uses for
				// each choice, with single quotes in the name escaped as well.
				String value = new StringBuffer().append(TextUtility.escapeSpecialCharacters(dn)).append("~")
                    .append(escapeSingleQuote(TextUtility.escapeSpecialCharacters(name))).toString();

				Tag searchMatch = new Tag("searchMatch");		        
				searchMatch.addAttribute("fieldName", getParam(request, "fieldname"));			        
				searchMatch.addAttribute("fieldValue", value);
				buff.append(searchMatch.toString());
			} else if ( searchResults.size() ==  0 ) {
				Tag searchMatch = new Tag("searchMatchZero");
				// The no-results message has its single quotes escaped before being placed in the
				// attribute.
				searchMatch.addAttribute("message", escapeSingleQuote(messages.getMessage("noResults")));
				buff.append(searchMatch.toString());
			} else {
				buff.append(getSearchResultsScreen(request, pageNo, searchResults));				
			}	
		} else {
			buff.append(appendHeader(request, false));
			Tag gridTag = new Tag("grid");
			buff.append(gridTag.open());
			Tag rowTag = new Tag("row");
			buff.append(rowTag.open());
			buff.append(dataTag(getLabel("noResults", request), "label"));
			buff.append(rowTag.close());
			buff.append(gridTag.close());
			buff.append(getResultsScreenButtons(true, getParam(request, "fieldname"), getParam(request, "typename")));
			buff.append(getHiddenFieldsForSearchResultsScreen(request));		
		}
		buff.append(searchScreenTag.close());

		return buff.toString();
	}

	/**
	 * Builds the results screen for one page of search results.
	 *  
	 * @param request
	 * @return XML of the results screen.
	 */
	public String getSearchResultsScreen(HttpServletRequest request, String pageNo, Map searchResults) {

		// Renders one page of results; the map must hold at least one entry because the first key
		// is read without a hasNext check, which callers ensure by testing the size first.
		StringBuffer buff = new StringBuffer();
		
		buff.append(appendResultsHeader(request, "0"));
		Tag gridTag = new Tag("grid");
		buff.append(gridTag.open());
		Set keySet0 = searchResults.keySet();
		Iterator it0 = keySet0.iterator();
		String dn0 = (String)it0.next();
		DisplayFields df0 = (DisplayFields)searchResults.get(dn0);

		// HashMap order is unspecified, so this picks an arbitrary entry and the header assumes
		// every entry has the same kind: a status means a person (code 4), an optional description
		// means a role (code 2), otherwise only names.
		if ( df0.getStatus() != null ) {
			buff.append(resultsTableHeader(request, 4));
		} else if ( df0.getOptional() != null ) {
			buff.append(resultsTableHeader(request, 2));
		} else {
			buff.append(resultsTableHeader(request, 1));
		}

		// Each entry becomes the string name~dn so sorting by collator orders rows by display
		// name, with the DN settling ties between equal names.
		Collection sortedCol = new Vector();
		Set keySet = searchResults.keySet();
		Iterator it = keySet.iterator();
		while (it.hasNext()) {
			String dn = (String)it.next();			
			DisplayFields df = (DisplayFields)searchResults.get(dn);
			String name = df.getName();			
			String escName = TextUtility.escapeCharacter(name, "~", "&#126;");			
			sortedCol.add(new StringBuffer().append(escName).append("~").append(dn).toString());
			
		}

        // Relies on Collator.getInstance returning a RuleBasedCollator for the user's locale; the
        // cast would throw ClassCastException otherwise.
        RuleBasedCollator localeCollator = (RuleBasedCollator)Collator.getInstance(getLocale(request));
		Collections.sort((List)sortedCol, localeCollator);
				
		Iterator sortedIterator = sortedCol.iterator();		
		while (sortedIterator.hasNext()) {			
			String nameAndDN = (String)sortedIterator.next();
			// Splitting at the first tilde works because tildes in names were escaped above, for
			// example Ann~erglobalid=7,ou=x gives name Ann and DN erglobalid=7,ou=x.
			int delimIndex = nameAndDN.indexOf("~");
			String name = nameAndDN.substring(0, delimIndex);
			String dn = nameAndDN.substring(delimIndex+1);														
			String dnAndName = new StringBuffer().append(dn).append("~").append(name).toString();
			if ( dnAndName != null && name != null ) {
				DisplayFields df = (DisplayFields)searchResults.get(dn);
				// The DN, not the sorted string, is used to look the DisplayFields back up, so the
				// row gets the status, description and business unit collected for that entry.
				String b = resultsTableRow(dnAndName, df, request);
				buff.append(b);
			}
		}		

		// Page links come from SearchPopupHelper, which knows the total result count for this
		// request.
		buff.append(SearchPopupHelper.getPageLinks(request));
		buff.append(gridTag.close());
		buff.append(getResultsScreenButtons(true, getParam(request, "fieldname"), getParam(request, "typename")));
		Tag hidden = new Tag("hidden");         
        hidden.addAttribute("name", "pageNo");
        hidden.addAttribute("value", pageNo);
        buff.append(hidden.toString());        
		// Selections from earlier pages and this page are carried forward as hidden entries
		// fields, so paging does not lose checked rows.
		buff.append(getHiddenFieldsForSelectionsFromPage(request));	
		buff.append(getHiddenFieldsForSearchResultsScreen(request));

		return buff.toString();
	}	
	
	/**
	 * Returns only the searchScreen wrapper with its title and no body.
	 */
	public String composeSearchFilterResultScreen(HttpServletRequest request) {

		I18NMessage labels = new I18NMessage(getLocale(request), "Labels");
		StringBuffer buff = new StringBuffer();
		Tag searchScreenTag = new Tag("searchScreen");
		String dir = getDir(request);        
        if (isValid(dir)) {
            searchScreenTag.addAttribute("dir", dir);          
        }
        buff.append(searchScreenTag.open());
        String frameTitle = labels.getMessage("frameTitle");				
		Tag title = new Tag("title", frameTitle);  
		buff.append(title.toString());        
		buff.append(searchScreenTag.close());
		
		return buff.toString();
	}

	/**
	 * Copies every value of entry, the boxes checked on the current page, and entries, those
	 * carried from earlier pages, into hidden entries fields. For example entries=a and entry=b
	 * yield two hidden fields a and b; a value present in both appears twice.
	 */
	public String getHiddenFieldsForSelectionsFromPage(HttpServletRequest request) {
		
		StringBuffer buff = new StringBuffer();
		Tag hidden = null;

		// This enumeration object contains any parameters passed here from a request.
		Enumeration e = request.getParameterNames(); 
		// Loops through the request parameters and passes the selected entries on
		while (e.hasMoreElements()) {
			String fieldname = (String)e.nextElement();
			if (isSelectedFromPage(fieldname)) {
				String[] values = request.getParameterValues(fieldname);
				for ( int i = 0; i < values.length; i++ ) {
					hidden = new Tag("hidden");
					hidden = new Tag("hidden");        	    
		    	    hidden.addAttribute("name", "entries");
		    	    hidden.addAttribute("value", values[i]);
		    	    buff.append(hidden.toString());
				}				
			}
		}
		return buff.toString();
	}

	/**
	 * fieldName must not be null; only the exact names entry and entries count as selections.
	 */
	public boolean isSelectedFromPage(String fieldName) {
		return (fieldName.equals("entry") || fieldName.equals("entries")); 
	}
	
	/**
	 * Renders filter-style results where each map value is read as the display name string; the
	 * record count handed to the header is the map size, so three entries give 3.
	 */
	public String getSearchFilterResultsScreen(HttpServletRequest request, Map searchResults) {

		StringBuffer buff = new StringBuffer();
		
		String recordCount = Integer.toString(searchResults.size());
		buff.append(appendResultsHeader(request, recordCount));
		Tag gridTag = new Tag("grid");
		buff.append(gridTag.open());
		buff.append(resultsTableHeader(request, 1));
		
		Collection sortedCol = new Vector();
		Set keySet = searchResults.keySet();
		Iterator it = keySet.iterator();
		while (it.hasNext()) {
			String dn = (String)it.next();			
			String name = (String)searchResults.get(dn);
			new StringBuffer().append(dn).append("~").append(name).toString();
			sortedCol.add(new StringBuffer().append(name).append("~").append(dn).toString());			
		}

        RuleBasedCollator localeCollator = (RuleBasedCollator)Collator.getInstance(getLocale(request));        
		Collections.sort((List)sortedCol, localeCollator);
				
		Iterator sortedIterator = sortedCol.iterator();
						
		while (sortedIterator.hasNext()) {			
			String nameAndDN = (String)sortedIterator.next();
			// Tokens are read in pairs, name then DN, so neither part may contain a tilde; an odd
			// number of tokens makes nextToken throw NoSuchElementException.
			StringTokenizer st = new StringTokenizer(nameAndDN, "~");
			while (st.hasMoreTokens()) {
				String name = st.nextToken();
				// Only the name is set, so resultsTableRow emits just the choice and name cells,
				// matching the one-column header above.
				DisplayFields df = new DisplayFields();
				df.setName(name);	
				String dn = st.nextToken(); 
				String dnAndName = new StringBuffer().append(dn).append("~").append(name).toString();
				if ( dnAndName != null && name != null ) {				
					buff.append(resultsTableRow(dnAndName, df, request));
				}
			}
		}

		buff.append(gridTag.close());
		buff.append(getSearchFilterResultsScreenButtons(true, getParam(request, "fieldname"), getParam(request, "typename")));				
		buff.append(getHiddenFieldsForSearchResultsScreen(request));
		
		return buff.toString();	
	}	

	/**
	 * Builds one row: a choice cell, the name, then status, custom display, description and
	 * business unit cells only when those are not null. A person row has five cells and a role row
	 * four, matching headers built with codes 4 and 2.
	 */
	public String resultsTableRow(String value, DisplayFields df, HttpServletRequest request) {

		StringBuffer buff = new StringBuffer();		
		Tag rowTag = new Tag("row");		
		buff.append(rowTag.open());		
		Tag dataTag = new Tag("data");
		buff.append(dataTag.open());          
        // Values sent back in entries decide which choices are drawn as selected, so a row checked
        // on an earlier page stays checked.
        Collection selectionsFromPage = stringArrayToCollection(request.getParameterValues("entries"));
        buff.append(getChoice(value, "entry", getParam(request, "typename"), selectionsFromPage));           
        buff.append(dataTag.close());        
		buff.append(dataTag(df.getName(), "quote"));
		if ( df.getStatus() != null ) {
			String opt = df.getStatus();
			// A blank value becomes a non-breaking space so the cell still renders and the columns
			// stay aligned.
			if ( opt.trim().equals("")) {
				opt = "&#xa0;";
			}
			buff.append(dataTag(opt, "quote"));			
		}
		
		if ( df.getCustomDisplay() != null ) {
			String opt = df.getCustomDisplay();
			if ( opt.trim().equals("")) {
				opt = "&#xa0;";
			}
			buff.append(dataTag(opt, "quote"));			
		}		
		if ( df.getOptional() != null ) {
			String opt = df.getOptional();
			if ( opt.trim().equals("")) {
				opt = "&#xa0;";
			}
			buff.append(dataTag(opt, "quote"));			
		}
		// busUnit stays null when the batch business unit lookup failed, in which case the org
		// unit cell is left out of the row.
		String orgPath = df.getBusinessUnit();		
		if ( orgPath != null ) {
			if ( orgPath.trim().equals("")) {
				orgPath = "&#xa0;";
			}
			buff.append(dataTag(orgPath, "quote"));			
		}
		buff.append(rowTag.close());
		return buff.toString();
	}
    
    /**
     * Returns an input HTML choice element.
     * 
     * @param value The value to be represented by the choice.
     * @param name The name of the choice.
     * @param type The widget type ("input" gives a radio button, otherwise a checkbox).
     * @param selectedValues the values that are currently selected
     * @return An HTML choice element.
     */
    public String getChoice(String value, String name, String type, Collection selectedValues) {
        
        // Returns an empty string when name or value is null. A type of input gives a radio tag
        // with type=radio, select gives a checkbox with type=checkbox, and any other type gives a
        // checkbox tag with no type attribute. type must not be null.
        StringBuffer buff = new StringBuffer();    
        if ((name != null) && (value != null)) {
            Tag tag = new Tag("checkbox");
            if ( type.equals("input")) {
                tag = new Tag("radio");
                tag.addAttribute("type", "radio");
            } else if ( type.equals("select")) {
            	tag = new Tag("checkbox");
            	tag.addAttribute("type", "checkbox");
            }
            tag.addAttribute("name", name);
            tag.addAttribute("value", value);
            // Selection uses isSelected, which escapes the submitted values before comparing them
            // with the escaped value built for this page.
            if (isSelected(value, selectedValues)) {
			    tag.addAttribute("selected", "true");
			}
            buff.append(tag.open(true));
		}
        return buff.toString();
    }
	
	/**
	 * Each submitted value comes back unescaped from the browser, while the row value was built
	 * from an escaped name, so each is escaped first to make the two forms comparable; a null
	 * collection means nothing is selected.
	 */
	public boolean isSelected(String value, Collection selectedValues) {
		boolean result = false;
		
		if ( selectedValues != null ) {			
			Iterator it = selectedValues.iterator();
			while (it.hasNext()) {
				String val = (String)it.next();
				val = TextUtility.escapeSpecialCharacters(val);
				if (val.equals(value) ) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * Wraps a value in a data cell with an inner quote, label or flushLabel tag; any other style
	 * falls back to quote. The value is inserted as given, so callers must escape it first.
	 */
	public String dataTag(String value, String labelStyle) {
		StringBuffer buff = new StringBuffer();
		Tag dataTag = new Tag("data");
		buff.append(dataTag.open());		
		Tag labelStyleTag = new Tag("quote");
		if ( labelStyle.equals("quote") ) {
			labelStyleTag = new Tag("quote");
		} else if ( labelStyle.equals("label") ) {
			labelStyleTag = new Tag("label");
		} else if ( labelStyle.equals("flushLabel") ) {
			labelStyleTag = new Tag("flushLabel");
		}
        buff.append(new StringBuffer().append(labelStyleTag.open()).append(value).append(labelStyleTag.close()).toString());
		buff.append(dataTag.close());
		return buff.toString();
	}

	/**
	 * The columns argument is a code, not a cell count: 1 gives a blank and a name cell, 2 adds
	 * description and org unit for four cells, and 4 adds status, custom display and org unit for
	 * five cells.
	 */
	public String resultsTableHeader(HttpServletRequest request, int columns) {

		StringBuffer buff = new StringBuffer();
		Tag rowTag = new Tag("row");
		buff.append(rowTag.open());
		buff.append(dataTag("&#xa0;", "label"));		
		buff.append(dataTag(getLabel("name", request), "flushLabel"));
		if ( columns == 2 ) {
			buff.append(dataTag(getLabel("description", request), "flushLabel"));
			buff.append(dataTag(getLabel("orgunit", request), "flushLabel"));
		} else if ( columns == 4 ) {
			buff.append(dataTag(getLabel("status", request), "flushLabel"));
			buff.append(dataTag(getLabel("ercustomdisplay", request), "flushLabel"));
			buff.append(dataTag(getLabel("orgunit", request), "flushLabel"));
		}
		buff.append(rowTag.close());

		return buff.toString();	
	}


	/**
	 * All five inputs must be non-blank; getParam returns an empty string for missing or all-space
	 * values, so any absent field makes this false.
	 */
	public boolean searchParamsAreValid(HttpServletRequest request) {
		boolean result = false;
		
		String searchCategory = getCategory(request);
		String searchClass = getClassName(request);
		String searchAttribute = getParam(request, "attributeName");
		String searchExpression = getParam(request, "expression");
		String searchParam = getParam(request, "search_param");
	
		if ( isValid(searchCategory) && isValid(searchClass) && isValid(searchAttribute) &&
				isValid(searchExpression) && isValid(searchParam) ) {
			result = true;
		}

		return result;
	}
	
    /**
     * Category and class use the same lookups as the attribute search; only the filter text
     * replaces attribute, operator and value.
     */
    public boolean searchFilterParamsAreValid(HttpServletRequest request) {
		boolean result = false;
		
		String searchCategory = getCategory(request);
		String searchClass = getClassName(request);
		String searchFilter = getParam(request, "filter");
	
		if ( isValid(searchCategory) && isValid(searchClass) && isValid(searchFilter) ) {
			result = true;
		}

		return result;
	}
    
    /**
     * Tests search_filter, which only selects the filter-style results rendering in
     * composeSearchResultsScreen.
     */
    public boolean hasSearchFilterParam(HttpServletRequest request) {
    	boolean result = false;
    	
    	String searchFilter = getParam(request, "search_filter");
    	
    	if ( isValid(searchFilter) ) {
    		result = true;
    	}
    	
    	return result;
    }
    
    /**
     * Tests filter, the textarea on the filter form; when set, composeSearchResultsScreen fetches
     * through searchByFilterResults.
     */
    public boolean hasSearchByFilterParam(HttpServletRequest request) {
    	boolean result = false;
    	
    	String searchFilter = getParam(request, "filter");
    	
    	if ( isValid(searchFilter) ) {
    		result = true;
    	}
    	
    	return result;
    }

	/**
	 * Reports only the first missing item, in the order category, class, attribute, operator,
	 * value, and returns an empty string when none is missing.
	 */
	public String getValidationMessage(HttpServletRequest request) {

		String cat = getCategory(request);
		if ( cat == null || cat.equals("")) {
			return getLabel("noCategory", request);
		}

		String classN = getClassName(request);
		if ( classN == null || classN.equals("")) {
			return getLabel("noClass", request);
		}

		String attr = getParam(request, "attributeName");
		if ( attr == null || attr.equals("")) {
			return getLabel("noAttribute", request);
		}

		String expr = getParam(request, "expression");
		if ( expr == null || expr.equals("")) {
			return getLabel("noExpression", request);
		}

		String searchParam = getParam(request, "search_param");
		if ( searchParam == null || searchParam.equals("")) {
			return getLabel("noSearchParam", request);
		}

		return "";
	}
	
    /**
     * Same order of checks as getValidationMessage but ends with the filter text instead of
     * attribute, operator and value.
     */
    public String getFilterValidationMessage(HttpServletRequest request) {

		String cat = getCategory(request);
		if ( cat == null || cat.equals("")) {
			return getLabel("noCategory", request);
		}

		String classN = getClassName(request);
		if ( classN == null || classN.equals("")) {
			return getLabel("noClass", request);
		}

		String filterParam = getParam(request, "filter");
		if ( filterParam == null || filterParam.equals("")) {
			return getLabel("noSearchFilter", request);
		}

		return "";
	}

	/**
	 * Tabs and other whitespace count as content; only null, the empty string and strings made
	 * solely of plain spaces are rejected, so a single tab is valid.
	 */
	public boolean isValid(String val) {
		return val != null && !val.equals("") && !isEmptySpaces(val);
	}

	/**
	 * input must not be null; an empty string returns true because the loop never runs.
	 */
	public boolean isEmptySpaces(String input) {
		boolean result = true;
		int length = input.length();
		char thisChar;
		
		for (int i = 0; i < length; i++) {
			thisChar = input.charAt(i);
			if (thisChar != ' ') {									
				return false;
			}
		}
		
		return result;
	}

	/**
	 * Get the next page of results from the search request.
	 *  
	 * @param request
	 * @return Map of search results.
	 */
	public Map getNextPage(HttpServletRequest request) {

		// Fetches the requested page through SearchPopupHelper, converts each object to
		// DisplayFields keyed by DN, and adds business units once the last object is reached.
		Map nextPage = new HashMap();		
		HttpSession session = request.getSession(false);
		UserAuthInfo userAuth = getUserAuthInfo(request);

		Locale locale = getLocale(request);
		ResourceBundle labels = ResourceBundle.getBundle("Labels", locale);
        String active = "Active";
        String inactive = "Inactive";
        // If active is missing the exception skips the inactive lookup too, so both keep their
        // English defaults even when only one key is absent.
        try {
        	active = labels.getString("active");
        	inactive = labels.getString("inactive");
        } catch (MissingResourceException mre) {
        }

        // Maps Person.getStatus codes to labels: 0 gives the active label and 1 the inactive
        // label; any other code maps to null, so that person gets no status.
        Map statusMap = new HashMap();
        statusMap.put("0", active);
        statusMap.put("1", inactive);

        DirectoryObject dvo = null;

        try {
			Collection results = SearchPopupHelper.getPage(request, userAuth);
			Iterator it = results.iterator();
			while (it.hasNext()) {
				dvo = (DirectoryObject)it.next();
				String dn = dvo.getDistinguishedName().getAsString();
				nextPage.put(dn, getDisplayFields(dvo, statusMap));  

				// The batch lookup runs once, after the last entry is added, and the type of that
				// last object chooses the role or the person lookup for all values in the map.
				if (!it.hasNext() ) {
					if (dvo instanceof Role) {
						Collection col = fillBusinessUnitColumn(session, nextPage.values());
						Set keys = nextPage.keySet();
						Iterator it2 = keys.iterator();
						while (it2.hasNext()) {
							String dn2 = (String)it2.next();
							DisplayFields df = (DisplayFields)nextPage.get(dn);
							Iterator it3 = col.iterator();
							while (it3.hasNext()) {
								DisplayFields df2 = (DisplayFields)it3.next();
								// The objects in col are the map's own DisplayFields, now carrying
								// a business unit, so putting them back keeps the map keyed by DN
								// with the filled-in values.
								if ( dn2.equals(df2.getDN()) ) {
									nextPage.put(dn2, df2);
								}
							}
						}
					} else if (dvo instanceof Person ) {
						Collection col = fillBusinessUnitColumnForPerson(session, nextPage.values());
						Set keys = nextPage.keySet();
						Iterator it2 = keys.iterator();
						while (it2.hasNext()) {
							String dn2 = (String)it2.next();
							DisplayFields df = (DisplayFields)nextPage.get(dn);
							Iterator it3 = col.iterator();
							while (it3.hasNext()) {
								DisplayFields df2 = (DisplayFields)it3.next();
								if ( dn2.equals(df2.getDN()) ) {
									nextPage.put(dn2, df2);
								}
							}
						}
					}
				}
			}

			// Any exception from the helper or the conversion yields an empty map without logging,
			// which the caller shows as no results.
			return nextPage;
        } catch (Exception e){
			return new HashMap();
		}
	}

	/**
	 * Get the results from the search request.
	 *  
	 * @param request
	 * @return Map of search results.
	 */
	public Map searchUIResults(HttpServletRequest request) {

		// Runs the attribute search from the form fields within the user's organization DN,
		// optionally narrows persons to those owning system users, and converts the results as
		// getNextPage does.
		DirectoryObject dvo = null;
		UserAuthInfo userAuth = getUserAuthInfo(request);
		HttpSession session = request.getSession(false);
		Map searchResults = new HashMap();		

		String searchCategory = getCategory(request);
		String searchClass = getClassName(request);
		String searchAttribute = getParam(request, "attributeName");
		String searchExpression = getParam(request, "expression");
		String searchParam = getParam(request, "search_param");
		String orgDN = UserAuthHelper.getOrganizationDN(request);
		
		try {		
			Collection results = SearchPopupHelper.runSearch(request, userAuth, orgDN, null, 
					searchCategory, searchClass, searchParam, searchExpression, searchAttribute);
			
			Locale locale = getLocale(request);
			ResourceBundle labels = ResourceBundle.getBundle("Labels", locale);
	        String active = "Active";
	        String inactive = "Inactive";
	        try {
	        	active = labels.getString("active");
	        	inactive = labels.getString("inactive");
	        } catch (MissingResourceException mre) {
	        }
	
	        Map statusMap = new HashMap();
	        statusMap.put("0", active);
	        statusMap.put("1", inactive);
	        
	        // get the search manager context from the session and, for service enforcement,
	        // keep only the persons who own system users, paging them through the search authority
	        
	        String contextValue = (String)session.getAttribute(SearchPopupServlet.CONTEXT);	
	        // The constant is on the left so a missing session CONTEXT does not throw; only a
	        // Person category searched under the SERVICE_ENFORCEMENT context takes this branch.
	        if ("SERVICE_ENFORCEMENT".equals(contextValue) && searchCategory.equals(SearchPopupServlet.POLICY_PERSON) ) {
	        	
	        	Collection sysUserPersonEntities = new Vector();	        	
	        	SearchResults personSearchResults = null;
	        	SearchAuthority searchAuthority = SearchUtility.getSearchAuthority(request);
	        	// The session's subject supplies the authentication object that the search
	        	// authority uses to store and page the filtered set.
	        	Subject subject = (Subject)session.getAttribute("subject");
	        	PlatformPrincipal principal = PlatformPrincipal.getPrincipal( subject );
	        	AuthenticationObject authObj = principal.getAuthenticationObject();
	        	
	        	SystemUserSearch sysUserSearch = new SystemUserSearch();
	        	SearchParameters sysUserSearchParams = new SearchParameters();
	        	// set the search scope to subtree search
	        	sysUserSearchParams.setScope(SearchParameters.SUBTREE_SCOPE);
	        	// A size limit of one is enough because only whether a person owns at least one
	        	// system user matters.
	        	sysUserSearchParams.setSizeLimit(1L);
	        	SearchResultsStatus sysUserSearchStatus = new SearchResultsStatus();
	        	
	        	Iterator i = results.iterator();
	        	
	        	while (i.hasNext() ) {
	        		PersonEntity personEntity = new PersonEntity((Person)i.next());
	        		SearchResults sysUserResults = null;	        		
					// A communication or not-found error for one person just leaves that person
					// out of the filtered set; the finally block closes each owner search's
					// results.
					try {
						sysUserResults = sysUserSearch.searchByOwner(personEntity.getDistinguishedName(), sysUserSearchParams);
						Collection sysUsers = sysUserResults.toCollection(sysUserSearchStatus);
						if (sysUsers != null && sysUsers.size() > 0) {
							sysUserPersonEntities.add(personEntity);
						}
					} catch (ModelCommunicationException  mce) {
					} catch (ObjectNotFoundException  onfe) {
					} finally {
						if (sysUserResults != null) {
							sysUserResults.close();
						}
					}
	        	}
	        	
	        	// The filtered persons are stored in the search authority sorted by
	        	// name_attribute, and results are replaced by page 1 of that stored set.
	        	SearchRequest searchRequest = new SearchRequest();
	        	searchRequest.setSortAttribute("name_attribute");	        					
	        	searchAuthority.setSearchResults(authObj, sysUserPersonEntities, searchRequest);
	        	results = searchAuthority.getPage(authObj, new Integer(1));
	        }
	        
			Iterator it = results.iterator();
			while (it.hasNext()) {
				dvo = (DirectoryObject)it.next();
				String dn = dvo.getDistinguishedName().getAsString();
				searchResults.put(dn, getDisplayFields(dvo, statusMap));
				// Same business unit step as in getNextPage: one batch lookup chosen by the type
				// of the last object, then the map entries are put back by DN.
				if (!it.hasNext() ) {
					if (dvo instanceof Role) {
						Collection col = fillBusinessUnitColumn(session, searchResults.values());
						Set keys = searchResults.keySet();
						Iterator it2 = keys.iterator();
						while (it2.hasNext()) {
							String dn2 = (String)it2.next();
							DisplayFields df = (DisplayFields)searchResults.get(dn);
							Iterator it3 = col.iterator();
							while (it3.hasNext()) {
								DisplayFields df2 = (DisplayFields)it3.next();
								if ( dn2.equals(df2.getDN()) ) {
									searchResults.put(dn2, df2);
								}
							}
						}
					} else if (dvo instanceof Person ) {
						Collection col = fillBusinessUnitColumnForPerson(session, searchResults.values());
						Set keys = searchResults.keySet();
						Iterator it2 = keys.iterator();
						while (it2.hasNext()) {
							String dn2 = (String)it2.next();
							DisplayFields df = (DisplayFields)searchResults.get(dn);
							Iterator it3 = col.iterator();
							while (it3.hasNext()) {
								DisplayFields df2 = (DisplayFields)it3.next();
								if ( dn2.equals(df2.getDN()) ) {
									searchResults.put(dn2, df2);
								}
							}
						}
					}	
				}
			}
			return searchResults;
		} catch (Exception e){
			return new HashMap();
		}
	} 

	/**
	 * Get the results from the search request.
	 *  
	 * @param request
	 * @return Map of search results.
	 */
	public Map getSearchMatchResults(HttpServletRequest request) {

		// Answers the quick match typed into a widget field: it equality-searches the class's
		// default search attribute with a trailing wildcard and converts hits as the other search
		// methods do.
		DirectoryObject dvo = null;
		UserAuthInfo userAuth = getUserAuthInfo(request);
		HttpSession session = request.getSession(false);
		// These request attributes are read later through getParam, which prefers attributes, so
		// the hidden fields on a multi-hit list keep the popup context and search levels.
		request.setAttribute("UIContext", "searchPopup");
		
		String orgLevel = request.getParameter("orgSubTreeSearch");
		if (orgLevel != null )			
			request.setAttribute("orgSubTreeSearch", orgLevel);
		
		String categoryLevel = request.getParameter("categorySearch");
		if (categoryLevel != null )			
			request.setAttribute("categorySearch", categoryLevel);

		Map searchResults = new HashMap();		

		String searchCategory = getCategory(request);
		String searchClass = getClassName(request);
		// The attribute comes from the object profile of the class; with no class the first class
		// of the category is used.
		String searchAttribute = getSearchAttribute(searchCategory, searchClass, request);
		// Code 3 is the equals entry of the operator list built in getExpressionPickList.
		String searchExpression = "3";  // equals
		
		String searchParam = getParam(request, "search_param");
		
		// A typed value gets a trailing asterisk so it matches as a prefix, for example smi
		// becomes smi*; getParam returns an empty string for a blank value, which is left without
		// a wildcard.
		if (searchParam.trim().length() > 0) {
			searchParam = new StringBuffer().append(searchParam).append("*").toString(); 
		}
		
		String orgDN = UserAuthHelper.getOrganizationDN(request);
		
		try {		
			Collection results = SearchPopupHelper.runSearch(request, userAuth, orgDN, null, 
					searchCategory, searchClass, searchParam, searchExpression, searchAttribute);
			
			Locale locale = getLocale(request);
			ResourceBundle labels = ResourceBundle.getBundle("Labels", locale);
	        String active = "Active";
	        String inactive = "Inactive";
	        try {
	        	active = labels.getString("active");
	        	inactive = labels.getString("inactive");
	        } catch (MissingResourceException mre) {
	        }
	
	        Map statusMap = new HashMap();
	        statusMap.put("0", active);
	        statusMap.put("1", inactive);

			Iterator it = results.iterator();
			
			while (it.hasNext()) {
				dvo = (DirectoryObject)it.next();
				String dn = dvo.getDistinguishedName().getAsString();
				searchResults.put(dn, getDisplayFields(dvo, statusMap));
				if (!it.hasNext() ) {
					if (dvo instanceof Role) {
						Collection col = fillBusinessUnitColumn(session, searchResults.values());
						Set keys = searchResults.keySet();
						Iterator it2 = keys.iterator();
						while (it2.hasNext()) {
							String dn2 = (String)it2.next();
							DisplayFields df = (DisplayFields)searchResults.get(dn);
							Iterator it3 = col.iterator();
							while (it3.hasNext()) {
								DisplayFields df2 = (DisplayFields)it3.next();
								if ( dn2.equals(df2.getDN()) ) {
									searchResults.put(dn2, df2);
								}
							}
						}
					} else if (dvo instanceof Person ) {
						Collection col = fillBusinessUnitColumnForPerson(session, searchResults.values());
						Set keys = searchResults.keySet();
						Iterator it2 = keys.iterator();
						while (it2.hasNext()) {
							String dn2 = (String)it2.next();
							DisplayFields df = (DisplayFields)searchResults.get(dn);
							Iterator it3 = col.iterator();
							while (it3.hasNext()) {
								DisplayFields df2 = (DisplayFields)it3.next();
								if ( dn2.equals(df2.getDN()) ) {
									searchResults.put(dn2, df2);
								}
							}
						}
					}	
				}
			}

			return searchResults;
		} catch (Exception e){

			return new HashMap();
		}
	}

	/**
	 * Every object gets its escaped name and DN; a role also gets its description and a person
	 * gets a status label and custom attribute, while other types leave those fields null so their
	 * columns are skipped.
	 */
	public DisplayFields getDisplayFields(DirectoryObject dvo, Map statusMap) {   
		DisplayFields df = new DisplayFields();
		String name = dvo.getName();
		String dn = dvo.getDistinguishedName().getAsString();				
		df.setName(name);
		df.setDN(dn);
		
		if (dvo instanceof Role) {
			Role roleValue = (Role)dvo;
			df.setOptional(roleValue.getDescription());
		} else if (dvo instanceof Person ) {
			Person person = (Person)dvo;
			int status = person.getStatus();
			String customAttr = person.getCustomAttribute();
			// A null custom attribute becomes an empty string so persons always have a custom
			// display cell, later drawn as a non-breaking space.
			if ( customAttr == null )
				customAttr = "";
			// Appending the int to an empty string turns the status into the map key, for example
			// status 1 becomes the key 1 and yields the inactive label.
			df.setStatus((String)statusMap.get(new StringBuffer().append("").append(status).toString()));
			df.setCustomDisplay(customAttr);
		}
		
		return df;
	}
    
    /**
     * Runs the filter search by passing the filter text as the search value with operator 3 and no
     * attribute, then converts results and fills business units as the other search methods do.
     */
    public Map searchByFilterResults(HttpServletRequest request) {
        
		DirectoryObject dvo = null;
		UserAuthInfo userAuth = getUserAuthInfo(request);
		HttpSession session = request.getSession(false);

		Map searchResults = new HashMap();		
		String searchFilter = getParam(request, "filter");		
		String searchCategory = getCategory(request);
		String searchClass = getClassName(request);	
		String orgDN = UserAuthHelper.getOrganizationDN(request);
		
		try {		
			Collection results = SearchPopupHelper.runSearch(request, userAuth, orgDN, null, 
					searchCategory, searchClass, searchFilter, "3", null);
			
			Locale locale = getLocale(request);
			ResourceBundle labels = ResourceBundle.getBundle("Labels", locale);
	        String active = "Active";
	        String inactive = "Inactive";
	        try {
	        	active = labels.getString("active");
	        	inactive = labels.getString("inactive");
	        } catch (MissingResourceException mre) {
	        }
	
	        Map statusMap = new HashMap();
	        statusMap.put("0", active);
	        statusMap.put("1", inactive);

			Iterator it = results.iterator();
			while (it.hasNext()) {
				dvo = (DirectoryObject)it.next();
				String dn = dvo.getDistinguishedName().getAsString();
				searchResults.put(dn, getDisplayFields(dvo, statusMap));
				if (!it.hasNext() ) {
					if (dvo instanceof Role) {
						Collection col = fillBusinessUnitColumn(session, searchResults.values());
						Set keys = searchResults.keySet();
						Iterator it2 = keys.iterator();
						while (it2.hasNext()) {
							String dn2 = (String)it2.next();
							DisplayFields df = (DisplayFields)searchResults.get(dn);
							Iterator it3 = col.iterator();
							while (it3.hasNext()) {
								DisplayFields df2 = (DisplayFields)it3.next();
								if ( dn2.equals(df2.getDN()) ) {
									searchResults.put(dn2, df2);
								}
							}
						}
					} else if (dvo instanceof Person ) {
						Collection col = fillBusinessUnitColumnForPerson(session, searchResults.values());
						Set keys = searchResults.keySet();
						Iterator it2 = keys.iterator();
						while (it2.hasNext()) {
							String dn2 = (String)it2.next();
							DisplayFields df = (DisplayFields)searchResults.get(dn);
							Iterator it3 = col.iterator();
							while (it3.hasNext()) {
								DisplayFields df2 = (DisplayFields)it3.next();
								if ( dn2.equals(df2.getDN()) ) {
									searchResults.put(dn2, df2);
								}
							}
						}
					}	
				}
			}
			return searchResults;
		} catch (Exception e){
			return new HashMap();
		}
    }

	/**
	 * Builds the cue and title header; the search form uses the SearchManagerCue label, and result
	 * screens pass false.
	 */
	public String appendHeader(HttpServletRequest request, boolean searchScreen) {
		StringBuffer buff = new StringBuffer();
		Tag cueTag = new Tag("cue");
		buff.append(cueTag.open());
		if (searchScreen) {
			buff.append(getLabel("SearchManagerCue", request));
		} else {
			buff.append(getLabel("", request));
		}
		buff.append(cueTag.close());

		Tag titleTag = new Tag("title");
		buff.append(titleTag.open());
		Tag imgTag = new Tag("image");
		imgTag.addAttribute("name", "headersearch");
		buff.append(imgTag.open(true));
		buff.append(titleTag.close());
        
		return buff.toString();
	}
    
    /**
     * Same header layout as appendHeader but with the SearchFilterCue label for the filter form.
     */
    public String appendSearchFilterHeader(HttpServletRequest request, boolean searchScreen) {
		StringBuffer buff = new StringBuffer();
		Tag cueTag = new Tag("cue");
		buff.append(cueTag.open());
		if (searchScreen) {
			buff.append(getLabel("SearchFilterCue", request));
		} else {
			buff.append(getLabel("", request));
		}
		buff.append(cueTag.close());

		Tag titleTag = new Tag("title");
		buff.append(titleTag.open());
		Tag imgTag = new Tag("image");
		imgTag.addAttribute("name", "headersearch");
		buff.append(imgTag.open(true));
		buff.append(titleTag.close());
        
		return buff.toString();
	}
    
	/**
	 * Result screens share this header with the resultsCue label and the search title image.
	 */
	public String appendResultsHeader(HttpServletRequest request, String recordCount) {
		StringBuffer buff = new StringBuffer();
		Tag cueTag = new Tag("cue");
		buff.append(cueTag.open());
		buff.append(getLabel("resultsCue", request));
		buff.append(cueTag.close());
		Tag titleTag = new Tag("title");
		buff.append(titleTag.open());
		Tag imgTag = new Tag("image");
		imgTag.addAttribute("name", "headersearch");
		buff.append(imgTag.open(true));
		buff.append(titleTag.close());

		return buff.toString();	
	}
    
	public String getCategoryPickList(HttpServletRequest request) {
		StringBuffer buff = new StringBuffer();
		Tag dataTag = new Tag("data");
		buff.append(dataTag.open());
		buff.append(createPickList(getCategoryList(request), "categoryName", request));
		buff.append(dataTag.close());
		return buff.toString();
	}

	/**
	 * Exactly one class is shown as a fixed label and stored in the className request attribute
	 * for getParam to find later; zero or several classes give a select, so an empty list shows
	 * only the prompt option.
	 */
	public String getClassPickList(HttpServletRequest request) {
		StringBuffer buff = new StringBuffer();
		Tag dataTag = new Tag("data");
		Collection coll = getClassList(request);
		if ( coll.size() == 1 ) {
			Iterator it = coll.iterator();
			String className = (String)it.next();
			buff.append(dataTag(getLabel(className, request), "flushLabel"));
			request.setAttribute("className", className);				
		} else {
			buff.append(dataTag.open());
			buff.append(createPickList(coll, "className", request));
			buff.append(dataTag.close());
		}
		return buff.toString();
	}


	/**
	 * Builds the attribute select; the attribute parameter preselects an entry and, when blank,
	 * the class's default search attribute is used. With exactly one class its attributes are
	 * listed, otherwise getAttributes falls back to the class from the request.
	 */
	public String getAttributePickList(HttpServletRequest request) {
		StringBuffer buff = new StringBuffer();
		Tag dataTag = new Tag("data");
		buff.append(dataTag.open());
		Collection coll = getClassList(request);

		String searchAttribute = request.getParameter("attribute");
		if ( coll.size() == 1 ) {
			Iterator it = coll.iterator();
			String className  = (String)it.next();
			String categoryName = request.getParameter("category");

			if ( ( ( searchAttribute == null ) || 
				   ( searchAttribute.trim().equals("")) ) &&
				   ( className != null && className.trim().length() > 0 ) ) {
				
				searchAttribute = getSearchAttribute(categoryName, className, request);
			}
		
			buff.append(createDropDown(getAttributes(request, className), "attributeName", searchAttribute, request));	
		} else {
			String categoryName = request.getParameter("category");
			String className = request.getParameter("className");
			
			if ( className == null ) {
				className = request.getParameter("class");
			}
			
			if ( ( ( searchAttribute == null ) || 
				   ( searchAttribute.trim().equals("")) ) && 
			       ( className != null && className.trim().length() > 0 ) ) {
				
				searchAttribute = getSearchAttribute(categoryName, className, request);			
			}

			// Passing an empty class makes getAttributes use getClassName, so the list follows the
			// class chosen on the previous submit.
			buff.append(createDropDown(getAttributes(request, ""), "attributeName", searchAttribute, request));			
		}
		buff.append(dataTag.close());

		return buff.toString();	
	}
	
	/**
	 * Looks up the search attribute named in the object profile of the class through the
	 * SearchBuilder bean; returns null when any of the four caught exceptions occurs.
	 */
	protected String getSearchAttribute(String categoryName, String className, HttpServletRequest req) {
		
		String searchAttribute = null;
		
		SearchBuilderHome searchBuilderHome = null;
		SearchBuilder searchBuilder = null;
		
		// search builder home is used for getting search attributes.
		try {
			searchBuilderHome = (SearchBuilderHome) EJBFactory.getHome( "enroleejb.SearchBuilderHome", SearchBuilderHome.class);
		} catch (NamingException naming) {
            SystemLog.getInstance().logDebug(this,new StringBuffer().append("SearchServlet: getAttributes() Naming Exception").append(naming.getMessage()).toString());
		}	

		try {
			
			HttpSession session = req.getSession(false);
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			
			searchBuilder = searchBuilderHome.create();		
			UserAuthInfo userAuth = getUserAuthInfo(req);
		    String userDN = getUserDN(req);
		    
		    if ( className == null ) {
		    	// set to first
		    	Collection defaultProfiles = SearchPopupHelper.getClassList(signedToken, categoryName);
		    	// With no class given, the first class of the category is used; which one is first
		    	// depends on the order of the helper's collection.
		    	if ( defaultProfiles.size() > 0 ) {
		    		className = (String) defaultProfiles.toArray()[0];
		    	}
		    }
		    
		    // read the search attribute from the object profile of the class
		    searchAttribute = searchBuilder.getObjectProfile(signedToken, className).getSearchAttribute();
		    
            SystemLog.getInstance().logDebug(this,new StringBuffer().append("SearchServlet: getAttributes() retrieved  ").append(searchAttribute).toString());
		} catch (ApplicationException e) {
            SystemLog.getInstance().logDebug(this,new StringBuffer().append("SearchServlet: getSearchAttribute()").append(e.getMessage()).toString(), e);	
		} catch (CreateException e) {
            SystemLog.getInstance().logDebug(this,new StringBuffer().append("SearchServlet: getSearchAttribute()").append(e.getMessage()).toString(), e);	
		} catch (AppProcessingException e) {
            SystemLog.getInstance().logDebug(this,new StringBuffer().append("SearchServlet: getSearchAttribute()").append(e.getMessage()).toString(), e);	
		} catch (RemoteException e) {
            SystemLog.getInstance().logDebug(this,new StringBuffer().append("SearchServlet: getSearchAttribute()").append(e.getMessage()).toString(), e);	
		}
		
		return searchAttribute;
	}	
	

	/**
	 * Offers operators 1 to 5; a default is computed only when a category is set, a class is known
	 * and no operator parameter came in. The property value is kept if it is 1 to 5; 7 or abc give
	 * 3; a missing property gives 1.
	 */
	public String getExpressionPickList(HttpServletRequest request) {

		String categoryName = getCategory(request);
		String expression = request.getParameter("operator");
		if ( expression == null ) {
			expression = "";
		}
		Map nameVal = new HashMap();
		nameVal.put("1", "contains");
		nameVal.put("2", "doesNotContain");
		nameVal.put("3", "equals");
		nameVal.put("4", "lessThan");
		nameVal.put("5", "greaterThan");

		if ( categoryName != null && categoryName.trim().length() > 0 &&
			 (getClassList(request).size() == 1 || 
				( request.getParameter("className") != null || 
				  request.getParameter("class") != null ) ) &&
				  expression.equals("")) {
			
			// get the default value from properties file
			
			try {
				PropertiesManager propertiesManager = PropertiesManager.gInstance();
				expression = propertiesManager.getProperty(ENROLE_PROPERTIES, DEFAULT_SEARCH_CONDITION);
				
				if (expression != null) {
					// validate 1-5.
					int searchToken = Integer.parseInt(expression);
					
					if (searchToken > 5 || searchToken < 1) {
						expression = "3";
					}
				}
			} catch (IOException  ioe) {}
			  catch (NumberFormatException nfe) {
				expression = "3";
			}
			
			if (expression == null) {
				expression = "1";
			}			
		}
		
		StringBuffer buff = new StringBuffer();

		Tag dataTag = new Tag("data");
		buff.append(dataTag.open());            
		// createExpressionPickList prefers a submitted expression parameter over the default
		// computed here.
		buff.append(createExpressionPickList(nameVal, "expression", expression, request));
		buff.append(dataTag.close());

		return buff.toString();
	}

	public String getSearchParamField(HttpServletRequest request) {

		// The text field is prefilled from the parameter named parameter, while the field itself
		// is named search_param.
		String paramValue = request.getParameter("parameter");
		if ( paramValue == null ) {
			paramValue = "";
		}

		StringBuffer buff = new StringBuffer();
		Tag dataTag = new Tag("data");
		buff.append(dataTag.open());
		Input input = new Input("text", "search_param", paramValue);
		input.setSize("15");
		buff.append(input.toString());
		buff.append(dataTag.close());

		return buff.toString();
	}

	/**
	 * The first option has an empty value and the prompt label select plus the list name, for
	 * example selectcategoryName. The onChange resubmit is added for all lists except
	 * attributeName and expression, so changing category or class redraws the dependent lists.
	 */
	public String createPickList(Collection col, String listName, HttpServletRequest request) {

		String selectedOne = request.getParameter(listName);

		StringBuffer buff = new StringBuffer();
        I18NMessage customLabels = getCustomLabelsBundle(request);
		
		Tag selectTag = new Tag("select");
		selectTag.addAttribute("name", listName);
		if (
				( !listName.equals("attributeName") ) &&
				( !listName.equals("expression")    )
		) {
			selectTag.addAttribute("onChange", onChangeString(request));
		}
		buff.append(selectTag.open());          
		Tag optionTag = new Tag("option");
		optionTag.addAttribute("value", "");
		buff.append(optionTag.open());
		buff.append(getLabel(new StringBuffer().append("select").append(listName).toString(), request));
		buff.append(optionTag.close());

		if ( col != null ) {
			Iterator it = col.iterator();
			while (it.hasNext()) {
				String itemName = (String)it.next();
                optionTag = new Tag("option", TextUtility.escapeSpecialCharacters( customLabels.getMessage(itemName)));
				optionTag.addAttribute("value", TextUtility.escapeSpecialCharacters(itemName));
				// The raw parameter is compared with the raw item name, before escaping, to mark
				// the chosen option.
				if ( ( selectedOne != null ) && ( selectedOne.equals(itemName) ) ) {
					optionTag.addAttribute("selected", "true");
				}
				buff.append(optionTag.open());       
                buff.append(TextUtility.escapeSpecialCharacters(getLabel(itemName, request)));
				buff.append(optionTag.close());
			}
		}

		buff.append(selectTag.close());          
		return buff.toString();	
	}

	/**
	 * Walks the keys 1 up to the map size in numeric order, because HashMap order would shuffle
	 * the operators; the keys must be contiguous from 1, as with the five entries built in
	 * getExpressionPickList.
	 */
	public String createExpressionPickList(Map nameVal, String listName, String selectedExpression, HttpServletRequest request) {

		String selectedOne = request.getParameter(listName);
		
		// A submitted value wins; the computed default is used only when the request sent nothing
		// or blanks.
		if ( ( selectedOne == null || selectedOne.trim().length() == 0 ) && 
			 ( selectedExpression != null && selectedExpression.trim().length() > 0 ) ) {

			selectedOne = selectedExpression;  
		}

		StringBuffer buff = new StringBuffer();
		Tag selectTag = new Tag("select");
		selectTag.addAttribute("name", listName);
		if (
				( !listName.equals("attributeName") ) &&
				( !listName.equals("expression")    )
		) {
			selectTag.addAttribute("onChange", onChangeString(request));
		}
		buff.append(selectTag.open());          
		Tag optionTag = new Tag("option");
		optionTag.addAttribute("value", "");
		buff.append(optionTag.open());
		buff.append(getLabel(new StringBuffer().append("select").append(listName).toString(), request));
		buff.append(optionTag.close());
		int i = 1;
		while ( i < nameVal.size() + 1 ) {
			String value = Integer.toString(i);
			String itemName = (String)nameVal.get(value);

			optionTag = new Tag("option");
			optionTag.addAttribute("value", value);
			if ( ( selectedOne != null ) && ( selectedOne.equals(value) ) ) {
				optionTag.addAttribute("selected", "true");
			}
			buff.append(optionTag.open());       
			buff.append(getLabel(itemName, request));
			buff.append(optionTag.close());
			i++;
		}

		buff.append(selectTag.close());          
		return buff.toString();	
	}

	/**
	 * Options follow the map's key order, which for a HashMap is unspecified.
	 */
	public String createPickList(Map nameVal, String listName, HttpServletRequest request) {

		String selectedOne = request.getParameter(listName);

		StringBuffer buff = new StringBuffer();
		Tag selectTag = new Tag("select");
		selectTag.addAttribute("name", listName);
		if (
				( !listName.equals("attributeName") ) &&
				( !listName.equals("expression")    )
		) {
			selectTag.addAttribute("onChange", onChangeString(request));
		}
		buff.append(selectTag.open());          
		Tag optionTag = new Tag("option");
		optionTag.addAttribute("value", "");
		buff.append(optionTag.open());
		buff.append(getLabel(new StringBuffer().append("select").append(listName).toString(), request));
		buff.append(optionTag.close());
		Set keySet = nameVal.keySet();
		Iterator it = keySet.iterator();
		while (it.hasNext()) {
			String value = (String)it.next();
			String itemName = (String)nameVal.get(value);

			optionTag = new Tag("option");
			optionTag.addAttribute("value", value);
			if ( ( selectedOne != null ) && ( selectedOne.equals(value) ) ) {
				optionTag.addAttribute("selected", "true");
			}
			buff.append(optionTag.open());       
			buff.append(getLabel(itemName, request));
			buff.append(optionTag.close());
		}

		buff.append(selectTag.close());          
		return buff.toString();	
	}

	
	/**
	 * Builds an attribute select with options sorted by translated label. The submitted value
	 * selects an option; otherwise searchAttribute does, and a null there selects nothing.
	 */
	public String createDropDown(Collection names, String listName, String searchAttribute, HttpServletRequest request) {

		String selectedOne = request.getParameter(listName);
		if ( selectedOne == null || selectedOne.trim().length() == 0 ) {

			selectedOne = searchAttribute;  
		}

		Map map = new HashMap(); 

		Iterator it = names.iterator();
		while (it.hasNext()) {
			String label;
			String name = (String)it.next();
			
			// Binary attribute names carry a '*' suffix: strip it from the
			// name so the option value is the plain attribute name, and
			// add it to the label instead.
			
			if (isBinarySuffixed(name)) {
				name = removeBinarySuffix(name);
				label = addBinarySuffix(getLabel(name, request));
			}
			else {
				label = getLabel(name, request);
			}
			
			map.put(name, label);
		}

		// Sorting the labels rather than the names makes the list alphabetical in the user's
		// language.
		Collection labels = getElements(map);
        RuleBasedCollator localeCollator = (RuleBasedCollator)Collator.getInstance(getLocale(request));
		Collections.sort((List)labels, localeCollator);
		
		StringBuffer buff = new StringBuffer();
		Tag selectTag = new Tag("select");
		selectTag.addAttribute("name", listName);
		if (
				( !listName.equals("attributeName") ) &&
				( !listName.equals("expression")    )
		) {
			selectTag.addAttribute("onChange", onChangeString(request));
		}
		buff.append(selectTag.open());          
		Tag optionTag = new Tag("option");
		optionTag.addAttribute("value", "");
		buff.append(optionTag.open());
		buff.append(getLabel(new StringBuffer().append("select").append(listName).toString(), request));
		buff.append(optionTag.close());

		Iterator it1 = labels.iterator();
		while (it1.hasNext()) {
			String label = (String)it1.next();
			Set keys = map.keySet();
			Iterator it2 = keys.iterator();
			while( it2.hasNext() ) {
				String name = (String)it2.next();
				String val = (String)map.get(name);

				// Each sorted label is matched back to the first name whose label equals it
				// ignoring case, and the break stops at that match.
				if (label.equalsIgnoreCase(val)) { 
					optionTag = new Tag("option");
					optionTag.addAttribute("value", name);			
					if ( ( selectedOne != null ) && ( selectedOne.equals(name) ) ) {
						optionTag.addAttribute("selected", "true");
					}
					buff.append(optionTag.open());                         
					buff.append(TextUtility.escapeSpecialCharacters(label));
					buff.append(optionTag.close());
					break;
				}
			}
		}

		buff.append(selectTag.close());
		return buff.toString();       
	}

	/**
	 * Returns the map's values in its key order, keeping duplicates.
	 */
	public Collection getElements(Map map) {

		Collection elements = new Vector();
		Set keySet = map.keySet();
		Iterator it = keySet.iterator();

		while (it.hasNext()) {
			String key = (String)it.next();
			String val = (String)map.get(key);
			elements.add(val);
		}

		return elements;
	}

	/**
	 This method returns a value for the "On Change" hyperlinks based
	 on the request_type.
	 For Filter search type the javascript function submitSearchPopup must be used
	 For all other search types the submitForm javascript function is used.
	 */
	public String onChangeString(HttpServletRequest request) {
		
		// A missing request_type makes parseInt throw NumberFormatException, which is caught and
		// gives submitForm. For example 5 or 6 keep the user on the filter form, while 1 uses
		// submitForm.
		String reqType = request.getParameter("request_type");
		int requestType;

		try {
			requestType = Integer.parseInt(reqType);
			// 5 = search filter panel, 6 = search by filter
			if (requestType == 5 || requestType == 6) {
				return "javascript:submitSearchPopup(document.forms['widget'],'5')";	
			} else {
				return "javascript:submitForm(document.forms['widget'])";	
			}
		} catch (NumberFormatException e) {
			// missing or invalid request type
			return "javascript:submitForm(document.forms['widget'])";
		}
	}

	/**
	 * Writes request_type 3 plus the search criteria, scope, direction and field names, so the
	 * next submit from the results screen is read as a page request of the same search.
	 */
	public String getHiddenFieldsForSearchResultsScreen(HttpServletRequest request) {

		StringBuffer buff = new StringBuffer();
		Tag hidden = new Tag("hidden");       	    
		hidden = new Tag("hidden");        	    
		hidden.addAttribute("name", "request_type");
		hidden.addAttribute("value", "3");
		buff.append(hidden.toString());

		hidden = new Tag("hidden");        	    
		hidden.addAttribute("name", "typename");
		hidden.addAttribute("value", getParam(request, "typename"));
		buff.append(hidden.toString());
		
		hidden = new Tag("hidden");        	    
	    hidden.addAttribute("name", "orgSubTreeSearch");
	    String orgLevel = getParam(request, "orgSubTreeSearch");
	    if (orgLevel == null ) {
	        hidden.addAttribute("value", "true");
	    } else {          
	        hidden.addAttribute("value", orgLevel); 
	    }	    
	    buff.append(hidden.toString());
	    
	    hidden = new Tag("hidden");        	    
	    hidden.addAttribute("name", "categorySearch");
	    String categoryLevel = getParam(request, "categorySearch");
	    if (categoryLevel == null ) {
	        hidden.addAttribute("value", "false");
	    } else {          
	        hidden.addAttribute("value", categoryLevel); 
	    }	    
	    buff.append(hidden.toString());
	    
		hidden = new Tag("hidden");        	    
		hidden.addAttribute("name", "categoryName");
		hidden.addAttribute("value", getCategory(request));
		buff.append(hidden.toString());

		hidden = new Tag("hidden");        	    
		hidden.addAttribute("name", "category");
		hidden.addAttribute("value", getParam(request, "category"));
		buff.append(hidden.toString());

		hidden = new Tag("hidden");        	    
		hidden.addAttribute("name", "className");
		// The class value is escaped before it goes into the attribute, as for the
		// category-independent class field below.
		hidden.addAttribute("value", TextUtility.escapeSpecialCharacters(getClassName(request)));
		buff.append(hidden.toString());
		
		hidden = new Tag("hidden");        	    
		hidden.addAttribute("name", "class");
		hidden.addAttribute("value", TextUtility.escapeSpecialCharacters(getParam(request, "class")));
		buff.append(hidden.toString());
		
	    hidden = new Tag("hidden");
	    hidden.addAttribute("name", "precludedClasses");
	    hidden.addAttribute("value", getParam(request, "precludedClasses"));
	    buff.append(hidden.toString());		

		hidden = new Tag("hidden");        	    
		hidden.addAttribute("name", "attributeName");
		hidden.addAttribute("value", getParam(request, "attributeName"));
		buff.append(hidden.toString());

		hidden = new Tag("hidden");        	    
		hidden.addAttribute("name", "expression");
		hidden.addAttribute("value", getParam(request, "expression"));
		buff.append(hidden.toString());

		hidden = new Tag("hidden");        	    
		hidden.addAttribute("name", "fieldname");
		hidden.addAttribute("value", getParam(request, "fieldname"));
		buff.append(hidden.toString());

        String scopeParam = request.getParameter("scope_param");	    
	    // scope_param is echoed only when the request carried it, so showScope still sees a
	    // single-scope request on the next round trip.
	    if (scopeParam != null) {
	        hidden = new Tag("hidden");        	    
		    hidden.addAttribute("name", "scope_param");	    
		    hidden.addAttribute("value", scopeParam);	    
	    	buff.append(hidden.toString());
	    }	    
		hidden = new Tag("hidden");        	    
		hidden.addAttribute("name", "scope");
		String scope = request.getParameter("scope"); 
	    // A missing scope is sent as false, matching an unchecked scope checkbox.
	    if (scope == null) {		    
		    hidden.addAttribute("value", "false");
	    } else {            
	        hidden.addAttribute("value", scope);
	    }
	    buff.append(hidden.toString());
	    
	    hidden = new Tag("hidden");
	    hidden.addAttribute("name", "dir");
	    String dir = getDir(request);	   
	    if (dir == null) {
	        hidden.addAttribute("value","");
	    } else {
	        hidden.addAttribute("value",dir);
	    }
	    buff.append(hidden.toString());
	    
		return buff.toString();
	}

	/**
	 * Writes the search form's hidden state: request_type 0, so a submit that leaves it unchanged
	 * redraws this form with the new selections, plus field and type names, message, category,
	 * class, precluded classes and scope data.
	 */
	public String getHiddenFields(HttpServletRequest request, boolean showScope) {

		StringBuffer buff = new StringBuffer();

		Tag hiddenTag = new Tag("hidden");
		hiddenTag.addAttribute("name", "UIContext");
		hiddenTag.addAttribute("value", "searchPopup");
		buff.append(hiddenTag.toString());		

		hiddenTag = new Tag("hidden");
		hiddenTag.addAttribute("name", "request_type");
		hiddenTag.addAttribute("value", "0");
		buff.append(hiddenTag.toString());

		hiddenTag = new Tag("hidden");
		hiddenTag.addAttribute("name", "fieldname");
		hiddenTag.addAttribute("value", getParam(request, "fieldname"));
		buff.append(hiddenTag.toString());

		hiddenTag = new Tag("hidden");
		hiddenTag.addAttribute("name", "typename");
		hiddenTag.addAttribute("value", getParam(request, "typename"));
		buff.append(hiddenTag.toString());
		
		hiddenTag = new Tag("hidden");
		hiddenTag.addAttribute("name", "action");
		hiddenTag.addAttribute("value", "searchpopup");
		buff.append(hiddenTag.toString());
	
		String msg = (String)request.getAttribute("message");
	    if ( isValid(msg) ) {
		    hiddenTag = new Tag("hidden");
		    hiddenTag.addAttribute("name", "message");
		    hiddenTag.addAttribute("value", msg);
		    buff.append(hiddenTag.toString());
	    }
		hiddenTag = new Tag("hidden");
		hiddenTag.addAttribute("name", "category");
		String category = request.getParameter("category");
		if (category == null) {
			hiddenTag.addAttribute("value", "");
		} else {
			hiddenTag.addAttribute("value", category);
		}
		buff.append(hiddenTag.toString());
		
	    hiddenTag = new Tag("hidden");
	    hiddenTag.addAttribute("name", "orgSubTreeSearch");
	    String orgLevel = request.getParameter("orgSubTreeSearch");
	    if (orgLevel == null ) {
	        hiddenTag.addAttribute("value", "true");
	    } else {          
	        hiddenTag.addAttribute("value", orgLevel); 
	    }	    
	    buff.append(hiddenTag.toString());
	    
	    hiddenTag = new Tag("hidden");
	    hiddenTag.addAttribute("name", "categorySearch");
	    String categoryLevel = request.getParameter("categorySearch");
	    if (categoryLevel == null ) {
	        hiddenTag.addAttribute("value", "false");
	    } else {          
	        hiddenTag.addAttribute("value", categoryLevel); 
	    }	    
	    buff.append(hiddenTag.toString());
	   
		hiddenTag = new Tag("hidden");
		hiddenTag.addAttribute("name", "className");
		String className = getParam(request, "className");
		if (className == null) {
			hiddenTag.addAttribute("value", "");
		} else {
			hiddenTag.addAttribute("value", TextUtility.escapeSpecialCharacters(className));
		}
		buff.append(hiddenTag.toString());
		
		hiddenTag = new Tag("hidden");
		hiddenTag.addAttribute("name", "class");
		String classN = getParam(request, "class");
		if (classN == null) {
			hiddenTag.addAttribute("value", "");
		} else {
			hiddenTag.addAttribute("value", TextUtility.escapeSpecialCharacters(classN));
		}
		buff.append(hiddenTag.toString());	

	    hiddenTag = new Tag("hidden");
	    hiddenTag.addAttribute("name", "precludedClasses");
	    String precluded = getParam(request, "precludedClasses");
	    if (precluded == null) {
	        hiddenTag.addAttribute("value", "");
	    } else {          
	        hiddenTag.addAttribute("value", precluded);
	    }
	    buff.append(hiddenTag.toString());
	    
	    String scopeParam = request.getParameter("scope_param");
	    if (scopeParam != null) {
	        hiddenTag = new Tag("hidden");
		    hiddenTag.addAttribute("name", "scope_param");	    
		    hiddenTag.addAttribute("value", scopeParam);
		    buff.append(hiddenTag.toString());
	    }	    
	    // When the checkbox is hidden, scope travels here: scope_param 1 forces true, a missing
	    // scope gives false, and otherwise the submitted value is kept. For example scope_param=1
	    // with scope=false sends true.
	    if (!showScope) {
	        hiddenTag = new Tag("hidden");
		    hiddenTag.addAttribute("name", "scope");
		    String scope = request.getParameter("scope"); 
		    if (scope == null) {
		        hiddenTag.addAttribute("value", "false");
		    } else {
		        if ((scopeParam != null) && scopeParam.equals("1")) { 
		            hiddenTag.addAttribute("value", "true");
	            } else {            
	                hiddenTag.addAttribute("value", scope);
	            }
		    }
	        buff.append(hiddenTag.toString());
	    }
	    
	    hiddenTag = new Tag("hidden");
	    hiddenTag.addAttribute("name", "dir");
	    String dir = getDir(request);	   
	    if (dir == null) {
	        hiddenTag.addAttribute("value","");
	    } else {
	        hiddenTag.addAttribute("value",dir);
	    }
	    buff.append(hiddenTag.toString());
	    
		return buff.toString();
	}

	/**
	 * The search button calls submitSearchPopup without a request type, while the filter form
	 * passes 6.
	 */
	public String getSearchScreenButtons() {

		StringBuffer buff = new StringBuffer();

		Tag buttonBar = new Tag("buttonBar");
		buff.append(buttonBar.open());
		buff.append(getButton("javascript:submitSearchPopup(document.forms['widget'])", "buttonsearch"));
		buff.append(getButton("javascript:done()", "buttoncancel"));
		buff.append(buttonBar.close());
		
		return buff.toString();
	}
    
    public String getSearchFilterScreenButtons() {
        
        StringBuffer buff = new StringBuffer();

		Tag buttonBar = new Tag("buttonBar");
		buff.append(buttonBar.open());
		buff.append(getButton("javascript:submitSearchPopup(document.forms['widget'],'6')", "buttonsearch"));
		buff.append(getButton("javascript:done()", "buttoncancel"));
		buff.append(buttonBar.close());
        
		return buff.toString();
	}
    
	public String getResultsScreenButtons(boolean entriesFound, String field, String type) {

		StringBuffer buff = new StringBuffer();

		Tag buttonBar = new Tag("buttonBar");
		buff.append(buttonBar.open());
		if ( entriesFound ) {	
			buff.append(getButton(new StringBuffer().append("javascript:getDNandName(document.forms['widget'],'").append(escapeJavaScriptString(field)).append("','").append(escapeJavaScriptString(type)).append("')").toString(), "buttonadd"));
		}
		buff.append(getButton("javascript:goBackFromSearchPopupResults(document.forms['widget'])", "buttonback"));
		buff.append(getButton("javascript:done()", "buttondone"));
		buff.append(buttonBar.close());

		return buff.toString();
	}
    
    /**
     * Filter result screens offer Add and Done only, with no Back button.
     */
    public String getSearchFilterResultsScreenButtons(boolean entriesFound, String field, String type) {

		StringBuffer buff = new StringBuffer();

		Tag buttonBar = new Tag("buttonBar");
		buff.append(buttonBar.open());
		if ( entriesFound ) {	
			buff.append(getButton(new StringBuffer().append("javascript:getDNandName(document.forms['widget'],'").append(escapeJavaScriptString(field)).append("','").append(escapeJavaScriptString(type)).append("')").toString(), "buttonadd"));
		}
		buff.append(getButton("javascript:done()", "buttondone"));
		buff.append(buttonBar.close());

		return buff.toString();
	}
    
	public String getButton(String script, String image) {
		Button button = new Button(script, "", image);
		return new StringBuffer(button.toString()).toString();
	}

	public String getRequestType(HttpServletRequest request) {
		return request.getParameter("request_type");
	}


	/**
	 * Returns the fixed ten categories regardless of the request, in the order shown in the pick
	 * list.
	 */
	public Collection getCategoryList(HttpServletRequest request) {

		Collection categories = new Vector();
		categories.add("Account");
		categories.add("BPPerson");
		categories.add("Location");
		categories.add("Organization");
		categories.add("OrganizationUnit");
		categories.add("Person");
		categories.add("Role");
		categories.add("Service");
		categories.add("SystemRole");
		categories.add("SystemUser");		
			
		return categories;
	}
	
	/**
	 * Only a single category yields classes; an empty, missing or comma-listed category, or any
	 * helper failure, gives an empty list. precludedClasses is removed from the result, for
	 * example A,B removes both A and B.
	 */
	public Collection getClassList(HttpServletRequest request) {

		Collection classes = new Vector();
		String category = getCategory(request);		
		if ( category != null && !category.equals("") && category.indexOf(",") == -1 ) {

			try {
				HttpSession session = request.getSession(false);
				Subject subject = (Subject) session.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
				classes = SearchPopupHelper.getClassList(signedToken, category);
			} catch (Exception e) {				
				return new Vector();
			}			
			
			String precludedClasses = request.getParameter("precludedClasses");
			if ( precludedClasses != null && precludedClasses.indexOf(",") != -1 ) {
				Collection omitThese = commaDelimitedToCollection(precludedClasses);
				classes.removeAll(omitThese);
			} else {
				// A single name is removed directly; a null precludedClasses simply finds nothing
				// to remove.
				classes.remove(precludedClasses);
			}
		} else {			
			return new Vector();
		}	
		
		return classes;
	}
	
	/**
	 * An empty class name falls back to getClassName; null attribute names are dropped and the
	 * rest sorted in plain String order. Any failure is logged and gives an empty list.
	 */
	public Collection getAttributes(HttpServletRequest request, String className) {

		Collection attribs = new Vector();
		if ( className == null || className.equals("") ) {
			className = getClassName(request);
		}
		if ( className != null && !className.equals("") ) {
			try {
				HttpSession session = request.getSession(false);
			    Subject subject = (Subject) session.getAttribute("subject");
			    AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
				Collection attrList = SearchPopupHelper.getAttributes(signedToken, className); 
				if ( attrList != null ) {
					Iterator it = attrList.iterator();
					while (it.hasNext()) {
						String name = (String)it.next();
						if ( name != null )
							attribs.add(name);
					}
				}
			} catch (Exception e) {
                SystemLog.getInstance().logError(this,e.getMessage(), e);
				return new Vector();
			}
            // To sort for the label later 
		    Collections.sort((List)attribs);
		} else {
			return new Vector();
		}
		
		return attribs;
	}

	/**
	 * The category parameter wins unless it is empty or a comma list; then the pick list value
	 * categoryName is used. For example category=Person,BPPerson with categoryName=BPPerson gives
	 * BPPerson.
	 */
	public String getCategory(HttpServletRequest request) {
		String category = request.getParameter("category");
		if ( category == null || category.equals("") || category.indexOf(",") != -1 ) {
			category = request.getParameter("categoryName");
		}
		return category;
	}

	/**
	 * class, the fixed class passed to the popup, takes priority over className chosen from the
	 * pick list.
	 */
	public String getClassName(HttpServletRequest request) {
		String className = request.getParameter("class");
		if ( className == null || className.equals("") ) {
			className = request.getParameter("className");
		}
		return className;
	}

	/**
	 * Request attributes set during this request take priority over parameters, and any blank
	 * result becomes an empty string, so this never returns null; for example an empty attribute
	 * with parameter x returns x.
	 */
	public String getParam(HttpServletRequest request, String n) {
		String p = (String)request.getAttribute(n);
		if ( !isValid(p)) {
			p = request.getParameter(n);
			if ( !isValid(p))
				return "";
		}
		return p;
	}
	
	public String getDir(HttpServletRequest request) {
	    String dir = getParam(request, "dir");
	    return dir;
	}

	/**
	 * Looks the key up in CustomLabels, then Labels, then Messages, treating a result equal to the
	 * key as not found; a null result returns the key itself.
	 */
	public String getLabel(String key, HttpServletRequest request) {
		String label = null;
		Locale locale = getLocale(request);
		I18NMessage messages = new I18NMessage(locale, "Messages");
		I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");
        label = customLabels.getMessage(key);
        if ( label.equals(key) ) {
		    label = labels.getMessage(key);
		    if (label.equals(key)) {
			    label = messages.getMessage(key);
		    }        
        }
		if ( label == null) {
			return key;
		}
		return label;
	}
	
	/**
	 * Substitutes param into the Messages text and falls back to Labels when the trimmed result
	 * equals the key.
	 */
	public String getI18NLabel(String key, String param, HttpServletRequest request) {
		Locale locale = getLocale(request);
		I18NMessage i18n = new I18NMessage("Messages");
		Object[] args = {param};
		String msg = "";
		msg = i18n.getMessage(locale, key, args);
		if ( msg.trim().equals(key) ) {
			I18NMessage labels = new I18NMessage("Labels");
			msg = labels.getMessage(locale, key, args);
		}
		return msg;
	}

	public Transformer setXSLParameters(HttpServletRequest request, Transformer xsltProcessor) {
        
        // Locale.toString gives forms such as en_US for the stylesheet; the message parameter is
        // set to an empty string when blank so a previous request's message is not kept.
        String locale = LocaleUtil.getLocale(request).toString();        
        xsltProcessor.setParameter("locale", locale);        
        xsltProcessor.setParameter("action", "searchpopup");        
        String msg = (String)request.getAttribute("message");
        xsltProcessor.setParameter("message", isValid(msg) ? msg : "");
		return xsltProcessor;
	}
	
	/**
	 * A null array gives an empty collection, which isSelected treats as nothing selected.
	 */
	public Collection stringArrayToCollection(String[] stringArray) {
		Collection col = new Vector();
		if (stringArray != null) {
			for ( int i = 0; i < stringArray.length; i++) {
				col.add(stringArray[i]);
			}
		}
		return col;
	}
	
	/**
	 * StringTokenizer skips empty tokens, so a,,b gives a and b; the input must not be null.
	 */
	public Collection commaDelimitedToCollection(String commaDelim) {
		Collection col = new Vector();
		StringTokenizer tokenizer = new StringTokenizer(commaDelim, ",");
		while (tokenizer.hasMoreTokens()) {
			col.add(tokenizer.nextToken());
		}
		return col;		
	}

	
	//  call OrgRoleManager.getBusinessUnit() for all found roles in the search results
	//  to populate the business unit column
	
	private Collection fillBusinessUnitColumn(HttpSession session, Collection orgRoleDisplayFields) {
		
		// Fetches business units for every DN in one remote call through OrgRoleManager; any of
		// the caught failures is logged at debug level and an empty collection is returned,
		// leaving the entries without business units.
		OrgRoleManagerHome orgRoleHome = null;
		OrgRoleManager orgRoleMgr = null;	
		
		Map busUnits = new HashMap();
		Collection col = new Vector(0);		

		try {
            orgRoleHome = (com.ibm.itim.apps.ejb.role.OrgRoleManagerHome) EJBFactory.getHome( "enroleejb.OrgRoleManagerHome",
					OrgRoleManagerHome.class);
			orgRoleMgr = orgRoleHome.create();

			Subject subject = (Subject) session.getAttribute("subject");			
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			
			busUnits = orgRoleMgr.getBusinessUnit(signedToken, extractDns(orgRoleDisplayFields));			
			col = setBusinessUnits(busUnits, orgRoleDisplayFields);
		} catch (ApplicationException e) {
            SystemLog.getInstance().logDebug(this, new StringBuffer().append("fillBusinessUnitColumn()").append(e.getMessage()).toString(), e);
		} catch (NamingException e) {
            SystemLog.getInstance().logDebug(this, new StringBuffer().append("fillBusinessUnitColumn()").append(e.getMessage()).toString(), e);
		} catch (CreateException e) {
            SystemLog.getInstance().logDebug(this, new StringBuffer().append("fillBusinessUnitColumn()").append(e.getMessage()).toString(), e);
		} catch (AppProcessingException e) {
            SystemLog.getInstance().logDebug(this, new StringBuffer().append("fillBusinessUnitColumn()").append(e.getMessage()).toString(), e);
		} catch (RemoteException e) {
            SystemLog.getInstance().logDebug(this, new StringBuffer().append("fillBusinessUnitColumn()").append(e.getMessage()).toString(), e);
        }

		return col;
	}
	
	//  call PersonManager.getBusinessUnit() for all found persons in the search results
	//  to populate the business unit column
	
	private Collection fillBusinessUnitColumnForPerson(HttpSession session, Collection personDisplayFields) {
		
		// Same batch lookup as for roles but through PersonManager; the caught failures are logged
		// at debug level and yield an empty collection.
		PersonManagerHome personManagerHome = null;
		PersonManager personManager = null;	
		
		Map busUnits = new HashMap();
		Collection col = new Vector(0);		
		
		try {				
            personManagerHome = (com.ibm.itim.apps.ejb.organization.PersonManagerHome) EJBFactory.getHome( "enroleejb.PersonManagerHome",
					PersonManagerHome.class);			
			personManager = personManagerHome.create();
			
			Subject subject = (Subject) session.getAttribute("subject");			
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			
			busUnits = personManager.getBusinessUnit(signedToken, extractDns(personDisplayFields));	
			col = setBusinessUnits(busUnits, personDisplayFields);	
		} catch (ApplicationException e) {
            SystemLog.getInstance().logDebug(this, new StringBuffer().append("fillBusinessUnitColumnForPerson()").append(e.getMessage()).toString(), e);
		} catch (NamingException e) {
            SystemLog.getInstance().logDebug(this, new StringBuffer().append("fillBusinessUnitColumnForPerson()").append(e.getMessage()).toString(), e);
		} catch (CreateException e) {
            SystemLog.getInstance().logDebug(this, new StringBuffer().append("fillBusinessUnitColumnForPerson()").append(e.getMessage()).toString(), e);
		} catch (RemoteException e) {
            SystemLog.getInstance().logDebug(this, new StringBuffer().append("fillBusinessUnitColumnForPerson()").append(e.getMessage()).toString(), e);
		}
		
		return col;
	}
	
	/**
	 * For each DN in the lookup result, the first DisplayFields with that DN receives the unit and
	 * is returned; the objects passed in are changed in place, and DNs with no matching entry are
	 * skipped.
	 */
	public Collection setBusinessUnits(Map busUnits, Collection displayFields) {
	
		Collection col = new Vector(0);
		Set keys = busUnits.keySet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			String dn = (String)it.next();
			String busUnit = (String)busUnits.get(dn);
			
			Iterator it2 = displayFields.iterator();
			while (it2.hasNext()) {
				DisplayFields df = (DisplayFields)it2.next();
				
				if ( df.getDN().equals(dn) ) {
					df.setBusinessUnit(busUnit);
					col.add(df);
					break;
				}
			}
		}
		return col;		
	}
	
	/**
	 * Wraps each DN string in a DistinguishedName for the batch business unit lookup.
	 */
	public Collection extractDns(Collection displayFields) {
		Collection col = new Vector(0);
		Iterator it = displayFields.iterator();
		while (it.hasNext()) {
			DisplayFields df = (DisplayFields)it.next();
			col.add(new DistinguishedName(df.getDN()));
		}
		
		return col;
	}

	/**
	 * Holds one result row; name and dn start empty while the optional fields start null, and a
	 * null field means its column is left out of the row. Setters escape their input except
	 * status, which comes from label bundles, and dn.
	 */
	public class DisplayFields {
		public DisplayFields() {
		}
		public String name = "";
		public String opt = null;
		public String busUnit = null;
		public String status = null;
		public String customDisplay = null;
		public String dn = "";

		public void setName(String _name) {
			name = TextUtility.escapeSpecialCharacters(_name);
		}

		public void setOptional(String _opt) {
			opt =  TextUtility.escapeSpecialCharacters(_opt);
		}

		public void setStatus(String _status) {
			status =  _status;
		}

		public void setCustomDisplay(String _customDisplay) {
			customDisplay =  TextUtility.escapeSpecialCharacters(_customDisplay);
		}

		public void setBusinessUnit(String _busUnit) {
			busUnit =  TextUtility.escapeSpecialCharacters(_busUnit);
		}

		public String getName() {
			return name;
		}

		public String getDN() {
			return dn;
		}

		public void setDN(String dn) {
			this.dn = dn;
		}

		public String getOptional() {
			return opt;
		}

		public String getStatus() {
			return status;
		}

		public String getCustomDisplay() {
			return customDisplay;
		}

		public String getBusinessUnit() {
			return busUnit;
		}
	}
	// Check to see if this string has a binary suffix
	private boolean isBinarySuffixed(String attributeName)
    {
        // A trailing asterisk marks a binary attribute name in the attribute list.
        return ((attributeName != null)
            && attributeName.endsWith(String.valueOf('*')));
    }

    // Remove the suffix from this string
    private String removeBinarySuffix(String attributeName)
    {
        // attributeName must end with the suffix, so the last character is dropped; photo* gives
        // photo.
        return attributeName.substring(0, attributeName.length() - 1);
    }

    // Add a suffix to this string
    private String addBinarySuffix(String label)
    {
        // The asterisk is added to the translated label so users still see the binary marker.
        return label = label + '*';
    }

    // Encode a value for use inside a quoted JavaScript string literal
    private String escapeJavaScriptString(String value)
    {
        if (value == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                out.append(c);
            } else {
                // A char never exceeds ffff, so toHexString yields at most four digits and the
                // loop pads shorter ones, for example e9 becomes 00e9.
                String hex = Integer.toHexString(c);
                out.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    out.append('0');
                }
                out.append(hex);
            }
        }
        return out.toString();
    }
    
}
