/*
 * Shared base for the dynamic role servlets. It holds the operation names and parameter reading,
 * builds XML buttons and JavaScript links, derives the container name and compound DN from the
 * navigation selection, includes result pages, and looks up the role manager EJB. The manager's
 * home class is resolved once and cached in a static field.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.apps.ejb.role.DynamicRoleManager;
import com.ibm.itim.apps.ejb.role.DynamicRoleManagerHome;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

abstract class DynamicRoleBaseServlet extends BaseServlet
{
	/**
	 * Name of the request parameter that selects the operation; the constants below are the values
	 * it is compared against.
	 */
	static final String OPERATION                  = "operation";
	static final String ADD                        = "add";
	static final String MODIFY                     = "modify";
	static final String DELETE                     = "detele";
	static final String USERLIST                   = "userList";
	static final String SUBMIT_TO_SCHEDULE_TO_ADD               = "submitToScheduleToAdd";
	static final String SUBMIT_TO_SCHEDULE_TO_MODIFY            = "submitToScheduleToModify";
	static final String SUBMIT_TO_SCHEDULE_TO_DELETE            = "to_delete";
	static final String  ERROR_MESSAGE              = "errorMessage";
	
	/**
	 * Left open on purpose: getJavaScriptURL appends the target, a "','" separator, the operation
	 * and "')" to close the call.
	 */
	static final String JS_PREFIX_SUBMIT = "javascript:submitDynamicRole(document.forms['body'],'";
	
	/**
	 * Returns null for an absent parameter; otherwise the value is trimmed and then passed through
	 * unescapePercent20.
	 */
	String getParam(
	        HttpServletRequest req,
	        String             key)
	{
	    String val = req.getParameter(key);
	    
	    if(val == null){
	        return null;
	    }
	    
	    val = val.trim();
	    val = this.unescapePercent20(val);
	    return val;
	}
	
	/**
	 * Applies the same steps as getParam; callers use it for DN parameters such as "role_dn".
	 */
	String getDNParam(
	        HttpServletRequest req,
	        String             key)
	{
		String val = req.getParameter(key);
		
		if (val == null) 
		{
		    return null;
		}
		
		val = val.trim();
		val = this.unescapePercent20(val);
		return val;
	}
	
	
	String getJavaScriptURL(String jsPrefix, String target, String operation) {
        return new StringBuffer().append(jsPrefix).append(target)
	    						.append("','").append(operation).append("')").toString();
	}
	
    String getLastContainerName(HttpServletRequest req)
    throws NavigationException
    {
        return getLastContainerName(
                   req, 
                   NavigationHelper.getSelectedOrganization(req),
                   NavigationHelper.getSelectedBusinessUnit(req));
    }
    
	/*package*/ String getLastContainerName(HttpServletRequest req, String orgDN, String buDN)
	throws NavigationException
	{
	    String lastContainerName = null;
	    
	    if(buDN != null){
	        // we do have a selected bu
	        lastContainerName = NavigationHelper.getSelectedBusinessUnitName(req);
	    }
	    else {
	        // do we have a selected org (if we had no selected bu)
	        lastContainerName = orgDN == null ? 
	                null : NavigationHelper.getSelectedOrganizationName(req);
	     }
	    
	    return TextUtility.escapeSpecialCharacters(lastContainerName);
	}
	
    /**
     * The organization DN comes first and the business unit is appended after it. No organization
     * gives null, even when a business unit is selected.
     */
    CompoundDN getCompoundDN(HttpServletRequest req)
    throws NavigationException
    {
	    String orgDN = NavigationHelper.getSelectedOrganization  (req);
	    String buDN  = NavigationHelper.getSelectedBusinessUnit  (req);
	    
	    if (orgDN == null) {
            return null;
        }
	    
	    CompoundDN compoundDN = new CompoundDN(new DistinguishedName(orgDN));
	    
        if (buDN != null) {
            compoundDN.append(new DistinguishedName(buDN));
        }
        
        return compoundDN;
	}
	
	/**
	 * Emits a button element holding url, alt and image children, in that order.
	 */
	String constructButton(String url, String alt, String img)
	{
		StringBuffer xml = new StringBuffer();
		Tag button = new Tag("button");
		Tag buttonUrl = new Tag("url", url);
		Tag buttonAlt = new Tag("alt", alt);
		Tag buttonImg = new Tag("image", img);
		
		xml.append(button.open());
		xml.append(buttonUrl.toString());
		xml.append(buttonAlt.toString());
		xml.append(buttonImg.toString());
		xml.append(button.close());
		
		return xml.toString();
	}
	
	void forwardPage(
	        HttpServletRequest  req,
	        HttpServletResponse res,
	        String              page) 
	throws ServletException
	{   
		forwardPage(req, res, page, null);
	}
	
	/**
	 * Includes the page rather than forwarding, so output appends to this response. The message
	 * goes on the query string, empty when null, and, if non-empty, also into a request attribute.
	 * For example, page "dynamic_role_schedule" with no message includes
	 * "/dynamic_role_schedule?errorMessage=". Any failure is logged and rethrown as a
	 * ServletException with no cause.
	 */
	void forwardPage(
	        HttpServletRequest  req,
	        HttpServletResponse res,
	        String              page,
	        String              errorMsg) 
	throws ServletException
	{   
	    SystemLog systemLog = SystemLog.getInstance();
	    BaseServlet.setUTF8ContentType(res);
	    
	    try {
	    	if(errorMsg == null){
	    		errorMsg = "";
	    	}
	    	if (errorMsg != null && !errorMsg.equals(""))
	    	{
	    		req.setAttribute(DynamicRoleBaseServlet.ERROR_MESSAGE, errorMsg);
	    	}
	        getServletContext() 
	        .getRequestDispatcher(
	                new StringBuffer().append('/').append(page)
	                .append('?').append(DynamicRoleBaseServlet.ERROR_MESSAGE)
	                .append('=').append(errorMsg)
	                .toString())
	            .include(req, res);
	    } catch(Exception e) {
	        systemLog.logError(this, "", e);
	        /* wrap all exceptions in a servlet exception */
	        throw new ServletException();
	    }
	}
	
	
	/**
	 * Sets the three common no-cache headers, with Expires at epoch zero so the page counts as
	 * already expired.
	 */
	void disableCache(HttpServletResponse res)
	{
	    res.setHeader("Cache-Control","no-cache");
	    res.setHeader("Pragma"       ,"no-cache");
	    res.setDateHeader("Expires"  , 0);
	}

	/**
	 * Obtains the DynamicRoleManager.
	 * 
	 * @return dynamicRoleMgr The DynamicRoleManager.
	 */
	DynamicRoleManager getDynamicRoleMgr() throws NamingException,RemoteException
	              ,CreateException{
		// Each call looks up the home under "enroleejb.DynamicRoleManagerHome" and creates a new
		// manager. The home class is resolved on first use and cached; without synchronization,
		// concurrent first calls may each resolve it, with the same outcome.
		DynamicRoleManagerHome dRoleMgrHome =
		    
		    (DynamicRoleManagerHome)
		            EJBFactory.getHome(
		        					   "enroleejb.DynamicRoleManagerHome", dynamicRoleManagerHomeClass == null ? (dynamicRoleManagerHomeClass = classForName("com.ibm.itim.apps.ejb.role.DynamicRoleManagerHome")) : dynamicRoleManagerHomeClass);
		
		DynamicRoleManager  dRoleMgr = dRoleMgrHome.create();
		
		return dRoleMgr;
	}
	
	void logError(Throwable e)
	{
	     SystemLog.getInstance().logError(this, e.getMessage(), e);
	}
	
	DistinguishedName convertToDN(String dnStr)
	{	
		return new DistinguishedName(dnStr);
	}
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lazy
	 * field initialiser needs no try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cne) {
			throw new NoClassDefFoundError(cne.getMessage());
		}
	}
	
	// cached home interface class, resolved lazily
	static Class dynamicRoleManagerHomeClass;
	
}
