package com.ibm.itim.webclient.search;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.SearchBuilder;
import com.ibm.itim.apps.ejb.organization.SearchBuilderHome;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ITIMPlatformContext;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchPopupHelper extends BaseServlet{

	public static final String SEARCH_BLD_HOME = "enroleejb.SearchBuilderHome";

	public static Collection getClassList(AuthenticationObject signedToken, String category)
	{        
		Collection classList = null;
		SearchBuilderHome searchBuilderHome = null;
		SearchBuilder searchBuilder = null;
		try {
			searchBuilderHome = (SearchBuilderHome) EJBFactory.getHome( 
					SEARCH_BLD_HOME, SearchBuilderHome.class );	   
			searchBuilder = searchBuilderHome.create();
			classList = (Vector)searchBuilder.getEntityClasses(signedToken, category);
		} catch (ApplicationException e) {
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		} catch (NamingException e) {
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		} catch (CreateException e) {
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		} catch (AppProcessingException e) {
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		} catch (RemoteException e) {
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		}    		
		return classList;
	}

	public static Collection getAttributes(AuthenticationObject signedToken, String className) throws ServletException
	{
		Collection attrList = null;
		SearchBuilderHome searchBuilderHome = null;
		SearchBuilder searchBuilder = null;
		try {
			searchBuilderHome = (SearchBuilderHome) EJBFactory.getHome( 
					SEARCH_BLD_HOME, SearchBuilderHome.class );
			searchBuilder = searchBuilderHome.create();	        
			attrList = searchBuilder.getAttributes(signedToken, className);
		} catch (AuthorizationException e) {			
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		} catch (ApplicationException e) {			
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		} catch (NamingException e) {			
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		} catch (CreateException e) {			
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		} catch (AppProcessingException e) {
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		} catch (RemoteException e) {
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		}
		return attrList;
	}
	
	public static Collection getAttributeNames(AuthenticationObject signedToken, String className) throws ServletException
	{
		Collection attrList = null;
		SearchBuilderHome searchBuilderHome = null;
		SearchBuilder searchBuilder = null;
		try {
			searchBuilderHome = (SearchBuilderHome) EJBFactory.getHome( 
					SEARCH_BLD_HOME, SearchBuilderHome.class );
			searchBuilder = searchBuilderHome.create();	        
			attrList = searchBuilder.getAttributeNames(signedToken, className);
		} catch (AuthorizationException e) {			
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		} catch (ApplicationException e) {			
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		} catch (NamingException e) {			
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		} catch (CreateException e) {			
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		} catch (AppProcessingException e) {
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		} catch (RemoteException e) {
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
		}
		return attrList;
	}	

	
	public static Collection runFilterSearch(HttpServletRequest req,
			CompoundDN searchContext, String baseFilter, String searchParam,
			String expression, String attributeName) throws ServletException{


		SystemLog.getInstance().logDebug(SearchPopupHelper.class, "Entered runFilterSearch()");
		Collection results = null;
		int pageNo = 0;
		SearchAuthority searchAuthority = null;

		String selectedAttrname = req.getParameter("attribute");

		HttpSession session		= req.getSession(false);

		try
		{
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject)session.getAttribute("subject");
			pageNo = SearchUtility.getRequestedPageNo( req );

			//filter on selected attribute name is appended to the basefilter
			String searchFilter = appendFilter(baseFilter,searchParam,expression,selectedAttrname,attributeName);

			SearchRequest sReq = new SearchRequest();
			sReq.setLogicalContext(searchContext);
			sReq.setCategory("global");
			sReq.setSortAttribute(attributeName);
			sReq.setFilter(searchFilter);
			sReq.doAccessChecks(false);
			sReq.getSearchParameters().setSizeLimit(getMaxResultsSize());
			SearchMO searchMO = new SearchMO (platform, subject);
			searchMO.mapToSearchMO(sReq);

			session.setAttribute("searchRequest", sReq);
			session.setAttribute("searchMO", searchMO);

			SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
			String paginateResults = req.getParameter("paginateResults");
			if(paginateResults.equalsIgnoreCase("true")) // pagination enabled
			{
				//User did not click on a page, just return the first page

				if(pageNo<1)
				{	
					if(resultsMO != null)
					{
						try
						{
							// Execute subsequent search
							searchMO.execute(resultsMO);
						}
						catch (RemoteException re)
						{	
							// Previous results not usable, run a new search
							resultsMO = searchMO.execute();
						}
					}
					else
					{
						// First Search iteration 
						resultsMO = searchMO.execute();
					}
					// Bind the results to the session
					SearchUtility.bindToSession(req, resultsMO);
					results = resultsMO.getPage(1);
					String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
					if(statusKey != null) {
						req.setAttribute("message",statusKey);
					}
				} 
				else // User clicked on a page directly, get the results already found
				{
					//this is paginated request
					results = resultsMO.getPage(pageNo);
				}
			}
			else // pagination disabled
			{
					if(resultsMO != null)
					{
						try
						{
							// Execute subsequent search
							searchMO.execute(resultsMO);
						}
						catch (RemoteException re)
						{	
							// Previous results not usable, run a new search
							resultsMO = searchMO.execute();
						}
					}
					else
					{
						// First Search iteration 
						resultsMO = searchMO.execute();
					}
					// Bind the results to the session
					SearchUtility.bindToSession(req, resultsMO);
					results = resultsMO.getResults();
					String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
					if(statusKey != null) {
						req.setAttribute("message",statusKey);
					}				
			}
		}
		catch(Exception e){
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
			results = new Vector();
		}
		return results;
	}

	public static Collection runSearch(HttpServletRequest req, UserAuthInfo userAuthInfo, String orgDN,
			String buDN, String searchCategory, String searchClass,
			String searchFilterString, String operationString, String attributeString)	throws ServletException		{

		SystemLog.getInstance().logDebug(SearchPopupHelper.class, "Entered runSearch()");
		Collection results = null;
		int pageNo = 0;
		SearchAuthority searchAuthority = null;

		HttpSession session		= req.getSession(false);

		try{
			PlatformContext platform = ITIMPlatformContext.getInstance(); 
			Subject subject = (Subject)session.getAttribute("subject");
			pageNo = SearchUtility.getRequestedPageNo( req );

			/*
			*createfilter conditions if request for simple search has formed 
			*or filter string directly given if request for advanced search
		    */
			String searchFilter = searchFilterString;
			if(operationString!=null && attributeString!=null){
				searchFilter = createFilter(searchFilterString,operationString,attributeString);
			}

			SearchRequestFactory factory = new SearchRequestFactory();
			SearchRequest sReq = factory.create(req);

			sReq.setCategory(searchCategory);

			sReq.setSortAttribute(attributeString);

			sReq.setFilter(searchFilter);
			sReq.getSearchParameters().setSizeLimit(getMaxResultsSize());

			SearchMO searchMO = new SearchMO (platform, subject);
			searchMO.mapToSearchMO(sReq);

			session.setAttribute("searchRequest", sReq);
			session.setAttribute("searchMO", searchMO);
			
			SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
			if(pageNo<1) //User did not click on a page, just return the first page
			{
				if(resultsMO != null)
				{
					try
					{
						// Execute subsequent search
						searchMO.execute(resultsMO);
					}
					catch (RemoteException re)
					{	
						// Previous results not usable, run a new search
						resultsMO = searchMO.execute();
					}
				}
				else
				{
					// First Search iteration 
					resultsMO = searchMO.execute();
				}
				// Bind the results to the session
				SearchUtility.bindToSession(req, resultsMO);
				results = resultsMO.getPage(1);
				String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
				if(statusKey != null) {
					req.setAttribute("message",statusKey);
				}
			}
			else //paginated request
			{
				results = resultsMO.getPage(pageNo);
			}

		}
		catch(Exception e){
			SystemLog.getInstance().logError(SearchPopupHelper.class, e.getMessage(), e);
			results = new Vector();
		}
		return results;
	}
	
	public static String getPageLinksForFilter(HttpServletRequest req)	{
		String pageLinks = "";
		try 
		{
			pageLinks = SearchUtility.getPageLinks(req,SearchUtility.getPageCount(req),"searchfilter");
		}catch(Exception e){}
		return pageLinks;
	}

	public static String getPageLinks(HttpServletRequest req)	{
		String pageLinks = "";
		try 
		{
			pageLinks = SearchUtility.getPageLinks(req,SearchUtility.getPageCount(req),"searchpopup");
		}catch(Exception e){}

		return pageLinks;
	}

	public static Collection getPage(HttpServletRequest req, UserAuthInfo ua)	{
		Collection nextPage = new Vector();

		int pageNo = SearchUtility.getRequestedPageNo( req ); 
		try
		{ 
			
			SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
			nextPage = resultsMO.getPage(pageNo);
		}
		catch(Exception e)
		{
			return nextPage;
		}
		return nextPage;
	}

	private static String appendFilter(String baseFilter, String filterString,
			String expression, String selectedAttrname, String attributeName) {


			String ldapFilterString = createFilter(filterString, expression, selectedAttrname);
			if (ldapFilterString != null && !ldapFilterString.equals("")) {

				ldapFilterString = new StringBuffer().append("(&").append(
						ldapFilterString).append("")
						.append(baseFilter).append("(").append(escapeFilterValue(attributeName)).append("=*))").toString();

				return ldapFilterString;
			} else
				return baseFilter;
		
	}

	private static String createFilter(String searchFilter,String operationString, String attributeString) {
		try {
			String selectedAttr = escapeFilterValue(attributeString);
			String oprn = operationString;
			int operation = 0;
			if (oprn != null && !oprn.equals("")) {
				operation = Integer.parseInt(oprn);
			} else {
				operation = 1;
			}

			String value = escapeFilterValue(searchFilter);

			String filterString = "(objectclass=*)";
			if (selectedAttr != null) {

				switch (operation) {
				/**
				 * Contains
				 * Adds *value* (or only * if the value is *)
				 */
				case 1:
					if ((value.equals("*"))) {
						filterString = new StringBuffer().append("(").append(
								selectedAttr).append("=*)").toString();
					} else {
						filterString = new StringBuffer().append("(").append(
								selectedAttr).append("=*").append(value).append(
								"*)").toString();
					}

					break;

					/**
					 * Not Contains
					 * Adds !(attr=*value*)
					 */
				case 2:
					filterString = new StringBuffer().append("(!(").append(
							selectedAttr).append("=*").append(value).append("*))")
							.toString();
					break;
					/**
					 * Equals
					 * Adds =value
					 */
				case 3:
					filterString = new StringBuffer().append("(").append(
							selectedAttr).append("=").append(value).append(")")
							.toString();
					break;

					/**
					 * Less than
					 * Adds <=value and excludes =value
					 */
				case 4:
					filterString = new StringBuffer().append("(&(").append(
							selectedAttr).append("<=").append(value).append(")(!(")
							.append(selectedAttr).append("=").append(value).append(")))")
							.toString();
					break;

					/**
					 * Greater than
					 * Adds >=value and excludes =value
					 */
				case 5:
					filterString = new StringBuffer().append("(&(").append(
							selectedAttr).append(">=").append(value).append
							(")(!(").append(selectedAttr).append("=").append(
									value).append(")))").toString();
					break;

				default:
					break;
				}
			}

			return filterString;
		} catch (Exception e) {
			return searchFilter == null ? null : "(objectclass=*)";
		}
	}

	private static String escapeFilterValue(String input) {
		if (input == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\u0000':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static int getMaxResultsSize(){
		int size = 0;
		try { 
			PropertiesManager propsMgr = PropertiesManager.gInstance();
			String prop             = propsMgr.getProperty( "enrole.ui", 
					"enrole.ui.maxSearchResults" );
			Integer propSize        = new Integer( prop );
			size                    = propSize.intValue();            
		} catch (Exception e) {
			SystemLog.getInstance().logError( SearchRequestFactory.class, 
					"com.ibm.itim.apps.ejb.search.SYSTEM_PROPERTY_UNAVAILABLE", e );
		}
		return size;
	}
}
