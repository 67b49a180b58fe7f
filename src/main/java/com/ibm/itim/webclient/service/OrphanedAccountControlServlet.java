package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.account.AccountManager;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.SearchBuilder;
import com.ibm.itim.apps.ejb.organization.SearchBuilderHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.applet.I18NHashTable;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class OrphanedAccountControlServlet extends ListRenderingServlet {
	private static final String INPUT_NAME_ATTR = "attribute";
	private static final String INPUT_NAME_EXP = "exp";
	private static final String INPUT_NAME_SEARCH_PARAM = "search_param";
	private static final String INPUT_VAL_ATTR_NOT_SELECTED = "";
	private static final String SELECT_EXP = "selectExpression";
	private static final String CONTAINS = "contains";
	private static final String NOTCONTAIN = "notcontain";
	private static final String GREATER = "greater";
	private static final String LESS = "less";
	private static final String EQUAL = "equal";
	private static final String SEARCH_IMAGE = "buttonsearch";
	private static final String SEARCH_ALT = "SearchAlt";
	private static final String ERROR_SELECT_ATTR = "com.ibm.itim.webclient.service.SELECT_ATTR";
	private static final String ERROR_SELECT_EXP = "com.ibm.itim.webclient.service.SELECT_EXP";
	private static final String ERROR_ENTER_PARAM = "com.ibm.itim.webclient.service.ENTER_PARAM";
	private static final String SEARCH_ORPHAN = "searchOrphan";

    public OrphanedAccountControlServlet()
	{
	}

	//service method of the servlet
	public void service(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{	
        setUTF8ContentType(res);
		
		// get the session
		HttpSession session = req.getSession(false);
		session.getId();
		//command parameter with value searchOrphan
		String command = req.getParameter("command");
        
		setAbortURL(req,"service_submenu");
			
		//hash for the commands
		HashMap map = new HashMap();
		map.put("command", SEARCH_ORPHAN);
		
		//check if the request was for showing search results or to show the search form
		if(command != null && command.equals(SEARCH_ORPHAN))
		{
			ResultObj resultObj = getResultObjFromRequest(req);
			//check if the result object is valid
			if(isResultObjValid(resultObj))
			{
				String filterStr = createFilter(resultObj);
				session.setAttribute("orphan_search_filter", filterStr);
				forwardPage(req, res, "orphan_list_servlet");
				return;
			}
			else
			{
				String content = createSearchOrphanXML(req, resultObj);
				req.setAttribute("message", resultObj.m_msg);
				toHtml(content, map, req, res);
			}
		}
		else
		{
			String content = createSearchOrphanXML(req, null);
			toHtml(content, map, req, res);
		}
	}


	/***
	 * 
	 * This method returns the XML page to display the Search Orphan Accounts form.
	 * 
	 * @throws ServletException 
	 * 
	 */
	private String createSearchOrphanXML(HttpServletRequest req, ResultObj resultObj) throws ServletException
	{
		//get the session
		HttpSession session = req.getSession(false);
		if(session == null)
			throw new NullPointerException();
			
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
				
		StringBuffer xml = new StringBuffer("");

		//create the page tag
		Tag page = new Tag("page");
		xml.append(page.open());

		//create the head tag
		Tag head = new Tag("head");
		xml.append(head.open());
		
		//create the pathInfo tag
		Tag pathInfo= new Tag("pathInfo");
		pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());
				
		//create the path tag
		Tag path = new Tag("path",this.getPathStr(req));
		xml.append(path.toString());
		
		Tag pathFinal = new Tag("finalPath",labels.getMessage("orphanAccounts"));
		xml.append(pathFinal.toString());
		xml.append(pathInfo.close());
		xml.append(head.close());
		
		// create the body tag
		Tag body = new Tag("body");
		body.addAttribute("action","orphan_control_servlet");
		xml.append(body.open());
		Tag cue = new Tag("cue",labels.getMessage("searchOrphan"));
		xml.append(cue.toString());
		//construct the help icon
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
				"PROVISIONING_SERVICES_MODIFY_SUBMENU_ORPHANACCOUNT_SEARCH"));
		
		Tag list = new Tag("list");
		list.addAttribute("dataCols","4");
		list.addAttribute("actionCols","1");
		xml.append(list.open());
		
		//Create the list header tag for the search button
		Tag listHeader = new Tag("listHeader");
		xml.append(listHeader.open());
		
		String searchURL = "javascript:submitSearch(document.forms['body'],'orphan_control_servlet','searchOrphan','')";
		String searchAlt = labels.getMessage(SEARCH_ALT);
		
		xml.append(constructButton(searchURL, searchAlt, SEARCH_IMAGE));
		xml.append(listHeader.close());
		
		//now create the body of the list tag, i.e. where , attribute list, expression list
		//and the search parameter text area
		
		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());
		
		Tag row1 = new Tag("row");
		xml.append(row1.open());
		
		Tag whereData = new Tag("data",labels.getMessage("where"));
		xml.append(whereData.toString());
		
		//get the session dn from the session attribute
		String serviceDNStr = (String)session.getAttribute("service_session_dn");
		
		//check if the service dn is null
		if(serviceDNStr == null || serviceDNStr.trim().equals(""))
			// get the service dn from the request
			serviceDNStr = req.getParameter("target_dn");
			
		session.setAttribute("session_service_dn", serviceDNStr);
		String accountProfileName = getAccountProfileName(session, serviceDNStr);
		
		Collection attrsCol = getAttributes(accountProfileName, req);
		String selectedSearchAttr = "";
		
		if(resultObj == null)
			selectedSearchAttr = getDefaultSearchAttribute(accountProfileName, req); 
	    else
			selectedSearchAttr = resultObj.m_attr; 
	    	
		Tag attributeData = new Tag("data");
		xml.append(attributeData.open());
		xml.append(createAttrsDropDown(attrsCol, selectedSearchAttr, req));
		xml.append(attributeData.close());
		
		Tag opData = new Tag("data");
		xml.append(opData.open());
		xml.append(createExpressionDropDown(req, resultObj));
		xml.append(opData.close());
		
		Tag inputData = new Tag("data");
		xml.append(inputData.open());
		Tag inputCell = new Tag("input");
		inputCell.addAttribute("type", "textarea");
		inputCell.addAttribute("name", INPUT_NAME_SEARCH_PARAM);
		xml.append(inputCell.toString());
		xml.append(inputData.close());
		
		xml.append(row1.close());
		xml.append(listBody.close());
		xml.append(list.close());
		
		xml.append(body.close());
		xml.append(page.close());

		//return the xml string
		return xml.toString();
	}

	/***
	 * 
	 * This method returns the search path string given the request
	 * 
	 * @throws ServletException 
	 */
	private String getPathStr(HttpServletRequest req) throws ServletException
	{
		// get the session
		HttpSession session = req.getSession(false);
		String context = UIContext.getUIContext(req);
		String lastContainerName = getLastContainerName(req);
		String serviceName = (String)session.getAttribute("service_name");
		String pathText = UIContext.getPathBase(req);
		Locale locale = getLocale(req);
		
		if(context.equalsIgnoreCase("provisioning"))
			pathText = Path.getPath(locale,
								pathText, lastContainerName, serviceName);
		else
			pathText = Path.getPath(locale,
													pathText, serviceName);
		
		return pathText;
	}
	/**
	 * Gets the last container's name, i.e. the name of the business unit, if the 
	 * business unit name is available, otherwise, the organization name, null if
	 * neither of these are available
	 * 
	 * @param req HTTPServletRequest context
	 * @return the container name
	 * @throws NavigationException
	 */
	String getLastContainerName(HttpServletRequest req) throws NavigationException
	{
		return getLastContainerName(req,
				NavigationHelper.getSelectedOrganization(req),
				NavigationHelper.getSelectedBusinessUnit(req));
	}
	
	
	/**
	 * Given the org dn and bu dn, gets the last container name, i.e. the name
	 * of the business unit, if a business unit dn is given, o/w
	 * name of the organization, null if neither dn is given
	 * 
	 * @param req HTTPServletRequest context
	 * @param orgDN the selected organization dn
	 * @param buDN the selected business unit dn
	 * @return the container name
	 * @throws NavigationException
	 */
	String getLastContainerName(HttpServletRequest req,String orgDN,String buDN) throws NavigationException
	{
		String lastContainerName = null;

		if (buDN!=null)
		{
			lastContainerName = NavigationHelper.getSelectedBusinessUnitName(req);		
		}
		else
		{
			lastContainerName = orgDN==null?null:NavigationHelper.getSelectedOrganizationName(req);
		}
		return lastContainerName;
	}

	/**
	 * Create a drop down list of attributes from a given collection of attributes
	 * 
	 * @param attrsCol Collection of attributes
	 * @param defaultSearchAttr the default search attribute for a given account profile
	 * @return a html select string with options(attributes)
	 */
	private String createAttrsDropDown(Collection attrsCol, String defaultSearchAttr, HttpServletRequest req) {
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		
		StringBuffer buff = new StringBuffer();
		//create the root xml node for the select tag
		Tag selectTag = new Tag("select");
		selectTag.addAttribute("id", INPUT_NAME_ATTR);
		selectTag.addAttribute("name", INPUT_NAME_ATTR);
		buff.append(selectTag.open());
		
		buff.append(constructOptionTag(labels.getMessage("selectattribute"), INPUT_VAL_ATTR_NOT_SELECTED, false));
		
		if(attrsCol != null)
		{
			I18NHashTable i18NHashTable = new I18NHashTable(attrsCol, locale, "CustomLabels");
			Collection sortedVals = i18NHashTable.getValues(attrsCol);
			//sort the attribute labels
			RuleBasedCollator localeCollator = (RuleBasedCollator) Collator.getInstance(locale);
			Collections.sort((List) sortedVals, localeCollator);
			
			Iterator i = sortedVals.iterator(); 
			while(i.hasNext())
			{
				String label = (String) i.next();
				String attr = i18NHashTable.getKey(label);
				buff.append(constructOptionTag(TextUtility.escapeSpecialCharacters(label), attr, defaultSearchAttr.equalsIgnoreCase(attr)));
			}
		}	
		buff.append(selectTag.close());
		return buff.toString();
	}
	
	/***
	 * 
	 * This method creates and returns the drop down list of allowed expressions
	 * for search. This method is used to create the drop down list both in case of new
	 * page being rendered and in case user has to be shown result validation message.
	 * If the method is called in the later case, then the previous chosen expression
	 * should be highlighted.
	 * 
	 * @param req 
	 * @param resultObj null in case call is made for new page being rendered, not
	 * while rendering user input validation message 
	 * @return xml string
	 * 
	 */
	private String createExpressionDropDown(HttpServletRequest req, ResultObj resultObj) {
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");

		StringBuffer xml = new StringBuffer();
		//create the root xml node for the select tag
		Tag selectTag = new Tag("select");
		selectTag.addAttribute("id", INPUT_NAME_EXP);
		selectTag.addAttribute("name", INPUT_NAME_EXP);
		xml.append(selectTag.open());
		
		//get the selected expression, this case can only arise in case of redirection 
		//for user input validation, otherwise default is contains
		String selectedExp = CONTAINS;
		
		if(resultObj != null)
			selectedExp = resultObj.m_exp;
		
		xml.append(constructOptionTag(labels.getMessage("selectExpression"), SELECT_EXP, selectedExp.equals(SELECT_EXP)));
		xml.append(constructOptionTag(labels.getMessage("contains"), CONTAINS, selectedExp.equals(CONTAINS)));
		xml.append(constructOptionTag(labels.getMessage("notcontain"), NOTCONTAIN, selectedExp.equals(NOTCONTAIN)));
		xml.append(constructOptionTag(labels.getMessage("equal"), EQUAL, selectedExp.equals(EQUAL)));
		xml.append(constructOptionTag(labels.getMessage("less"), LESS, selectedExp.equals(LESS)));
		xml.append(constructOptionTag(labels.getMessage("greater"), GREATER, selectedExp.equals(GREATER)));
		
		xml.append(selectTag.close());	
		return xml.toString();
	}

	/***
	 * 
	 * This method constructs an option tag of a select list.
	 * 
	 */
	private String constructOptionTag(String label, String value, boolean selected)
	{
		// create the option tag
		Tag optionTag = new Tag("option", label);
		optionTag.addAttribute("value", value);
	
		//mark the option as selected if requested
		if(selected)
			optionTag.addAttribute("selected", "true");
		return optionTag.toString();
	}
	

	/***
	 * 
	 * This method constructs the button XML node given the url, img and alt label. 
	 * Returns the constructed button as string.
	 * 
	 */
	private String constructButton(String url, String alt, String img) {
		StringBuffer xml = new StringBuffer();

		Tag button =new Tag("button");
		Tag buttonUrl =new Tag("url",url);
		Tag buttonAlt =new Tag("alt",alt);
		Tag buttonImg =new Tag("image",img);

		xml.append(button.open());		
		xml.append(buttonUrl.toString());
		xml.append(buttonAlt.toString());
		xml.append(buttonImg.toString());
		xml.append(button.close());
		
		return  xml.toString();
	}
	

	/**
	 * Return the attribute pairs (using the collection object) that can be used
	 * for searching orphan accounts for the given class name
	 * @param className account profile name
	 * @return a collection object of attributes
	 */
	private Collection getAttributes(String className, HttpServletRequest req) {
		Collection attrsCol = null;		 
		getUserAuthInfo(req);
		try {
			HttpSession session = req.getSession(false);
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			SearchBuilder searchBuilder = getSearchBuilder();
			getUserDN(req);
			String category = "Account";
			Collection attributes = null;
			
			//now get the attributes
			if(className == null)
				attributes = searchBuilder.getAttributesByCategory(
						signedToken, category);
			else
				attributes = searchBuilder.getAttributes(signedToken, className);
				
			if(attributes != null)
				attrsCol = new Vector(attributes);
		} catch (RemoteException e) {
			logError(e);
		} catch (AppProcessingException e) {
			logError(e);
		} catch (ApplicationException e) {
			logError(e);
		}
		return attrsCol;
	}

	/**
	 * Returns the default search attribute for the given account profile
	 * @param className account profile name
	 * @return default search attribute
	 */
	private String getDefaultSearchAttribute(String className, HttpServletRequest req)
	{
		String searchAttribute = null;
		getUserAuthInfo(req);
		try
		{
			HttpSession session = req.getSession(false);			
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			SearchBuilder searchBuilder = getSearchBuilder();
			//get the default search attribute from the object profile for that "className"
			searchAttribute = searchBuilder.getObjectProfile(signedToken, className).getSearchAttribute();
		}
		catch (AppProcessingException e)
		{
			logError(e);
		}
		catch (ApplicationException e)
		{
			logError(e);
		}
		catch (RemoteException e)
		{
			logError(e);
		}
		return searchAttribute; 
	}

	/**
	 * Return the account profile name for the given service DN. This is required
	 * for getting the search attributes for that account
	 * @param serviceDN service DN in String format
	 * @param session http session object
	 * @return the account profile name
	 */
	private String getAccountProfileName(HttpSession session, String serviceDN) {
		String accountProfileName = "";
		if(serviceDN != null && !serviceDN.trim().equals(""))
		{
			AccountManager accountManager = this.getAccountManager();
			if (accountManager != null)
			{
				try
				{
					Subject subject =
					(Subject)session.getAttribute("subject");
					AuthenticationObject signedToken =
					AuthenticationObjectExtractor.getAuthenticationObject(subject);
					accountProfileName = accountManager.getAccountProfileName(signedToken, new DistinguishedName(serviceDN));
				}
				catch (RemoteException e)
				{
					this.logError(e);
				}
				catch (ApplicationException e)
				{
					this.logError(e);
				}
				finally
				{
					try
					{
						accountManager.remove();
					}
					catch (Exception e)
					{
						//ignore exception
					}
				}

			}
		}
		return accountProfileName;
	}

    private SearchBuilder getSearchBuilder(){
        SearchBuilder searchBuilder = null;
        try
        {
        	SearchBuilderHome searchBuilderHome = (SearchBuilderHome)EJBFactory.getHome("enroleejb.SearchBuilderHome", searchBuilderHomeClass == null?(searchBuilderHomeClass = loadClass("com.ibm.itim.apps.ejb.organization.SearchBuilderHome")):searchBuilderHomeClass);
            searchBuilder = searchBuilderHome.create();
        }
        catch (NamingException e)
        {
            logError(e);
        }
        catch (CreateException e)
        {
            logError(e);
        }
        catch (RemoteException e)
        {
            logError(e);
        }
        
        return searchBuilder;
    }
    
	private AccountManager getAccountManager(){
		AccountManager accountManager = null;
		try
		{
			AccountManagerHome accountManagerHome = (AccountManagerHome)EJBFactory.getHome("enroleejb.AccountManagerHome", accountManagerHomeClass == null?(accountManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.account.AccountManagerHome")):accountManagerHomeClass);
			accountManager = accountManagerHome.create();
		}
		catch (NamingException ne)
		{
			logError(ne);
		}
		catch (CreateException ce)
		{
			logError(ce);
		}
		catch (RemoteException re)
		{
			logError(re);
		}
		return accountManager;
	}

	private void logError(Exception e) {
		SystemLog.getInstance().logError(this, "", e);
	}
	
	/**
	 * Gets the search parameters from the HTTP Servlet Request
	 * @param req HttpServletRequest request
	 * @return ResultObj
	 */
	private ResultObj getResultObjFromRequest(HttpServletRequest req)
	{
		//get the attribute parameter value
		String attr = req.getParameter(INPUT_NAME_ATTR).trim();
		//get the expression parameter value
		String exp = req.getParameter(INPUT_NAME_EXP).trim();
		//get the search parameter value
		String param = req.getParameter(INPUT_NAME_SEARCH_PARAM).trim();

		return new ResultObj(attr, exp, param);
	}
	
	/**
	 * Creates the LDAP filter to search for orphan accounts from the user input
	 * parameters
	 * @param resultObj ResultObj
	 * @return ldap filter string as String
	 */
	private String createFilter(ResultObj resultObj)
	{
		String selectedAttr = resultObj.m_attr;
		String exp = resultObj.m_exp;
		String value = escapeFilterValue(resultObj.m_param);
		StringBuffer filterSB = new StringBuffer();
		
		if(resultObj.m_exp.equals(CONTAINS))
		{
			if(value.equals("*"))
			{
				filterSB.append("(" + selectedAttr + "=*)");
			}
			else
			{
				filterSB.append("(" + selectedAttr + "=*"  + value + "*)");
			}
		}
		else if(resultObj.m_exp.equals(NOTCONTAIN)) 
		{
			filterSB.append("(!(" + selectedAttr + "=*" + value + "*))");
		}
		else if(resultObj.m_exp.equals(EQUAL)) 
		{
			filterSB.append("(" + selectedAttr + "=" + value + ")");
		}
		else if(resultObj.m_exp.equals(LESS)) 
		{
			filterSB.append("(!(" + selectedAttr + ">=" + value + "))");
		}
		else if(resultObj.m_exp.equals(GREATER)) 
		{
			filterSB.append("(!(" + selectedAttr + "<=" + value + "))");
		}
		
		return filterSB.toString();
	}

	/**
	 * Escapes the characters of an assertion value that delimit the structure
	 * of an LDAP filter, keeping the '*' substring wildcard.
	 * @param value the search parameter
	 * @return the escaped value
	 */
	private static String escapeFilterValue(String value)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\5c"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\u0000': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Checks if the user has entered valid search parameters to search for orphan 
	 * accounts
	 * @param resultObj ResultObj
	 * @return true if the search parameters are valid else false
	 */
	private boolean isResultObjValid(ResultObj resultObj)
	{
		//if select attribute was not selected
		if(resultObj.m_attr.equals(INPUT_VAL_ATTR_NOT_SELECTED)
				|| !resultObj.m_attr.matches("[A-Za-z0-9][A-Za-z0-9\\-.;]*"))
		{
			resultObj.setError(ERROR_SELECT_ATTR);
			return false;
		}
		//if select Expression was not selected
		else if(resultObj.m_exp.equals(SELECT_EXP))
		{
			resultObj.setError(ERROR_SELECT_EXP);
			return false;
		}
		//if either nothing was entered in the search parameter
		else if(resultObj.m_param.equals(""))
		{
			resultObj.setError(ERROR_ENTER_PARAM);
			return false;
		}
		return true;
	}

	/**
	 * @param req
	 * @param res
	 * @param page
	 * @throws javax.servlet.ServletException
	 * 
	 * 	Function includes the response of another 
	 * specified servlet in this request/response
	 */
	void forwardPage(HttpServletRequest req, HttpServletResponse res, String page) throws ServletException
	{
		SystemLog systemLog = SystemLog.getInstance();
		
		BaseServlet.setUTF8ContentType(res);
		
		try
		{   
		    getServletContext().getRequestDispatcher('/' + page).include(req, res);
		}
		catch (Exception e)
		{
			systemLog.logError(this, "",  e);
			throw new ServletException ();
		}
	}
	

	/**
	 * Inner class for the search result wrapper object
	 */
	class ResultObj
	{
		private String m_attr;
		private String m_exp;
		private String m_param;
		private boolean m_errorHappend;
		private String m_msg;
		
		ResultObj(String attr, String exp, String param)
		{
			m_attr = attr;
			m_exp = exp;
			m_param = param;
		}
		
		void setError(String msg)
		{			
			m_errorHappend = true;
			m_msg = msg;
		}
		
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("ResultObj[m_attr: " + m_attr + "]");
			sb.append("[m_exp: " + m_exp + "]");
			sb.append("[m_param: " + m_param + "]");
			sb.append("[m_errorHappend: " + m_errorHappend + "]");
			sb.append("[m_msg: " + m_msg + "]");
			return sb.toString();
		}
	}

	//Loads the named class, reporting a missing class as NoClassDefFoundError
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
	
	static Class searchBuilderHomeClass;
    static Class accountManagerHomeClass;
}
