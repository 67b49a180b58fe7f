/*
 * Serves the add and modify pages for a dynamic role, choosing its work from the "operation"
 * request parameter. It either renders the role detail form as an XML page description through
 * toHtml or forwards to the schedule or member list page. The role's fields travel between
 * requests in a DynamicRoleResult kept in the session. Submitted values are merged with that
 * stored copy and checked in turn for name, definition and LDAP filter syntax. On error the form
 * is redrawn with the message in a hidden input. Attribute rights fetched from the role manager
 * decide whether the submit and reset buttons appear.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.dataservices.ldap.filter.LdapFilterInterpreter;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DynamicRoleAddModifyServlet extends DynamicRoleBaseServlet
{
	private static final String FINAL_PATH_ADD                  = "dynamicRoleFinalPathAdd";
	private static final String FINAL_PATH_MODIFY               = "dynamicRoleFinalPathModify";
	private static final String CUE_ADD                         = "dynamicRoleCueAdd";
	private static final String CUE_MODIFY                      = "dynamicRoleCueModify";
	private static final String MISSING_NAME                    = "orgRoleNoNameEnter";
	private static final String MISSING_DEFINITION              = "dynamicRoleEnterDefinition";
	private static final String INVALID_FILTER                  = "com.ibm.itim.apps.organization.aci.INVALID_FILTER_SYNTAX";
	
	/**
	 * Session key for the in-progress DynamicRoleResult, shared by the form, schedule and member
	 * list steps; it has package visibility, so other classes in this package can use the same
	 * key.
	 */
	static final String DYNAMIC_ROLE_RESULT                  = "dynamicRoleResult";
	static final String DYNAMIC_ROLE_DN                      = "dynamicRoleDN";
	
	public void service(
			HttpServletRequest  req,
			HttpServletResponse res) throws ServletException, IOException {
		
		// Passing false means no session is created here, and every branch below calls methods on
		// it, so a session must already exist.
		HttpSession session = req.getSession(false);
        session.getId();
		
		String operation  = getParam(req, OPERATION);
		
		// A missing operation counts as add; the form is prefilled from whatever result sits in
		// the session, which is null on a first visit.
		if (operation == null || operation.equals(ADD))
		{
			Map attrRights = getAttrRightsForAdd(req);
			DynamicRoleResult result = (DynamicRoleResult)session.getAttribute(DYNAMIC_ROLE_RESULT);
			String xml = getRoleDetailForm(req, result, attrRights, false);
			toHtml(xml, req, res);
		}
		else if (operation.equals(SUBMIT_TO_SCHEDULE_TO_ADD))
		{
			// Request values are used where present and the session copy fills the gaps; the
			// merged result is then validated.
			DynamicRoleResult result = getDynamicRoleResult(req);
			
			result = checkErrorOnDynamicResult(req, result);
			
			// On a validation error the form is redrawn with the message and the session is left
			// untouched, so the previously stored result survives.
			if (result.m_errorHappened)
		    {
		        Map attrRights = getAttrRightsForAdd(req);
		        toHtml(getRoleDetailForm(req, result, attrRights, false), req, res);
		    }
		    else
		    {
		    	// Only a result that passed validation is stored before the schedule page is
		    	// included, so that page always finds valid values.
		    	session.setAttribute(DYNAMIC_ROLE_RESULT, result);
		    	forwardPage(req, res, "dynamic_role_schedule");
		    }
		}
		else if (operation.equals(MODIFY))
		{
			// The session copy wins over the directory, so edits made before visiting the schedule
			// or member list pages are kept; the role is loaded by DN only when nothing is stored.
			DynamicRoleResult result = (DynamicRoleResult)session.getAttribute(DYNAMIC_ROLE_RESULT);
			
			if (result == null)
			{
				result = getDynamicRoleResultFromDN(req);
			}
			
			// If the directory lookup failed this stores null, and the form is then drawn with no
			// values.
			session.setAttribute(DYNAMIC_ROLE_RESULT, result);
			Map attrRights = getAttrRightsForMod(req);
			toHtml(getRoleDetailForm(req, result, attrRights, true), req, res);
		}
		else if (operation.equals(SUBMIT_TO_SCHEDULE_TO_MODIFY))
		{
			DynamicRoleResult result = getDynamicRoleResult(req);
			
			result = checkErrorOnDynamicResult(req, result);
			
			if (result.m_errorHappened)
		    {
		        Map attrRights = getAttrRightsForMod(req);
		        toHtml(getRoleDetailForm(req, result, attrRights, true), req, res);
		    }
		    else
		    {
		    	session.setAttribute(DYNAMIC_ROLE_RESULT, result);
		    	forwardPage(req, res, "dynamic_role_schedule");
		    }
		}
		else if (operation.equals(USERLIST))
		{
			// No validation on this path; the current unsaved values are stored so the member list
			// page works from what the user has typed.
			DynamicRoleResult result = getDynamicRoleResult(req);
			session.setAttribute(DYNAMIC_ROLE_RESULT, result);
			forwardPage(req, res, "dynamic_role_member_list");
		}
	}
	
	/**
	 * Builds the whole page as XML: a head with path and final path text, optional tabs, cue, help
	 * icon, the form fields, then the buttons. showTabs is true only for modify, which wraps the
	 * form in the tab strip.
	 */
	private String getRoleDetailForm(HttpServletRequest req, DynamicRoleResult result, Map attrRights, boolean showTabs) throws ServletException
	{
		Locale locale = getLocale(req);
        I18NMessage labels   = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");  
       
        String operation = getParam(req, OPERATION);

        String finalPathKey      = "";
        String cueKey            = "";
        String nextOp            = "";
        String helpTopic         = "";
        
        // A redrawn error page reuses the submit operation's own value, so nextOp stays the same
        // and the next submit validates again; for example, "submitToScheduleToAdd" keeps nextOp
        // at "submitToScheduleToAdd". Any other operation leaves all four keys empty.
        if (operation == null || operation.equals(ADD) || operation.equals(SUBMIT_TO_SCHEDULE_TO_ADD))
        {
        	finalPathKey = FINAL_PATH_ADD;
        	cueKey = CUE_ADD;
        	nextOp = SUBMIT_TO_SCHEDULE_TO_ADD;
        	helpTopic = "ORG_ORGROLES_DYNAMICROLE_ADD";
        }
        else if (operation.equals(MODIFY) || operation.equals(SUBMIT_TO_SCHEDULE_TO_MODIFY))
        {
        	finalPathKey = FINAL_PATH_MODIFY;
        	cueKey = CUE_MODIFY;
        	nextOp = SUBMIT_TO_SCHEDULE_TO_MODIFY;
        	helpTopic = "ORG_ORGROLES_DYNAMICROLE_MODIFY";
        }

        String finalPathText     = labels.getMessage(finalPathKey);
        String cueText           = messages.getMessage(cueKey);        
        
        StringBuffer   xml  = new StringBuffer("");
        
        // page
        Tag page = new Tag("page");
        xml.append(page.open());
        
        // head 
        Tag head = new Tag("head");
        xml.append(head.open());
        
        String pathText = Path.getPath(labels, UIContext.getPathBase(req), 
                                       getLastContainerName(req));
              
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());
        
        Tag path = new Tag("path", pathText);
        xml.append(path.toString());
        xml.append(new Tag("finalPath", finalPathText).toString());
        
        xml.append(pathInfo.close());
        
        //close head
        xml.append(head.close());
        
        Tag body = new Tag("body");
        xml.append(body.open());
        
        DynamicRoleTabs tabs = null; 
        if (showTabs) 
        {
        	tabs = new DynamicRoleTabs(req, 0);
        	xml.append(tabs.toString());
        }
        
        Tag cue = new Tag("cue", cueText);
        xml.append(cue.toString());
        
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
        
        Tag form  = new Tag("form");
        form.addAttribute("submitButton", "false");
        xml.append(form.open());
        
        // The error text is passed to the page as a hidden input named "message" instead of as
        // visible markup.
        if (result != null && result.m_errorHappened)
        {
        	Tag input = new Tag("input");
    		input.addAttribute("type", "hidden");
    		input.addAttribute("name", "message");
    		input.addAttribute("value", result.m_msg);
    		xml.append(input.open(true));
        }
        
        DynamicRoleForm dynamicRoleForm = new DynamicRoleForm();
        xml.append(dynamicRoleForm.getXMLString(locale, result, attrRights));
        
        // Submit and reset appear only if some attribute right is "W" or "RW", case-insensitively.
        // For example, {name=R, description=rw} shows them, while all "R" or an empty map hides
        // them. The rights lookups return an empty map on failure. Values are cast to String, so
        // every value in the map must be a String.
        boolean showBtn = false;
		Iterator iats = attrRights.values().iterator();
		while (iats.hasNext())
		{
			String attrVal = (String)iats.next();
			if (attrVal.equalsIgnoreCase("W") || attrVal.equalsIgnoreCase("RW"))
			{
				showBtn = true;
				break;
			}
		}
		
		if (showBtn)
		{
			// For add this yields
			// javascript:submitDynamicRole(document.forms['body'],'dynamic_role_add_modify','submitToScheduleToAdd').
			String url = getJavaScriptURL(DynamicRoleBaseServlet.JS_PREFIX_SUBMIT, "dynamic_role_add_modify", nextOp);
			
			xml.append(constructButton(url, 
						messages.getMessage("provisioningPolicyButtonSubmitAltCue"), 
						"buttonsubmit"));
			
			String resetScript = "javascript:document.forms['body'].reset()";
		
			xml.append(constructButton(resetScript,
						messages.getMessage("provisioningPolicyButtonResetAltCue"),
						"buttonreset"));
		}
		 
        /** closing the form different from now on if 
         * the page is a part of a series **/
        if(showTabs) {
        	// With tabs, the form closes before the cancel button and the tab element closes last,
        	// so cancel sits outside the form but inside the tabs; without tabs, cancel stays
        	// inside the form.
        	xml.append(form.close());
            
            xml.append(getCancelButtonXML(messages));
            
        	xml.append(tabs.close());
        }else {
        	xml.append(getCancelButtonXML(messages));
        	xml.append(form.close());
        }

        //close body
        xml.append(body.close());
        
        //close page
        xml.append(page.close());
		
		return xml.toString();
	}
	
	/**
	 * The cancel link calls abort on the body form with 'org_role_list' as its target.
	 */
	private String getCancelButtonXML(I18NMessage messages) {
		// Cancel button
        String url =    "javascript:abort(document.forms['body'],'org_role_list')";
        return constructButton(url,
                               messages.getMessage("provisioningPolicyButtonCancelAltCue"),
                               "buttoncancel");
	}
	
	/**
	 * Builds a fresh result from the form. Each field missing from the request (null, not empty)
	 * is taken from the session copy. An empty string from the request is kept and later rejected
	 * by validation.
	 */
	private DynamicRoleResult getDynamicRoleResult(HttpServletRequest req)
	{
		String name = getParam(req, "dynamicRoleName");
		String description = getParam(req, "description");
		String scopeStr = getParam(req, "scope");
		// The definition is read raw, unlike the other fields, so it is neither trimmed nor passed
		// through unescapePercent20, and the filter text reaches validation as typed.
		String definition = req.getParameter("definition");
		
		HttpSession session = req.getSession(false);
		DynamicRoleResult oldResult = (DynamicRoleResult)session.getAttribute(DYNAMIC_ROLE_RESULT);
		if (oldResult != null)
		{
			if (name == null)
			{
				name = oldResult.m_name;
			}
			if (description == null)
			{
				description = oldResult.m_description;
			}
			if (definition == null)
			{
				definition = oldResult.m_definition;
			}
			// Stored scope numbers map back to words: 1 becomes "onelevel" and 2 becomes
			// "subtree". Any other stored number leaves scopeStr null.
			if (scopeStr == null)
			{
				if (oldResult.m_scope == 1)
				{
					scopeStr = "onelevel";
				}
				else if (oldResult.m_scope == 2)
				{
					scopeStr = "subtree";
				}
			}
		} 
		
		// -1 means no recognised scope, for example a missing parameter or a value such as "base".
		int scope = -1;
		if (scopeStr != null)
		{
			if (scopeStr.equals("onelevel"))
			{
				scope = 1;
			}
			else if (scopeStr != null && scopeStr.equals("subtree"))
			{	
				scope = 2;
			}
		}
		
		DynamicRoleResult result = new DynamicRoleResult(name, description, scope, definition);
		return result;
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so only one message is ever set.
	 * The same object is flagged and returned.
	 */
	private DynamicRoleResult checkErrorOnDynamicResult(HttpServletRequest req, DynamicRoleResult result)
	{
		Locale locale = getLocale(req);
        I18NMessage messages = new I18NMessage(locale, "Messages");
        I18NMessage errorMessages = new I18NMessage(locale, "tmsMessages");
        
		if (result.m_name == null || result.m_name.equals(""))
		{
			result.setErrorHappened();
			result.setMsg(messages.getMessage(MISSING_NAME));
			return result;
		}
		else if (result.m_definition == null || result.m_definition.equals(""))
		{
			result.setErrorHappened();
			result.setMsg(messages.getMessage(MISSING_DEFINITION));
			return result;
		}
		else if (!LdapFilterInterpreter.isValid(result.m_definition))
		{
			result.setErrorHappened();
			result.setMsg(errorMessages.getMessage(locale,INVALID_FILTER));
			return result;
		}

		return result;
	}
	
	/**
	 * Loads the role named by the "role_dn" parameter, falling back to the session's
	 * "org_role_dn". Any listed exception is logged, and the method returns null.
	 */
	private DynamicRoleResult getDynamicRoleResultFromDN(HttpServletRequest req)
	{
		
		HttpSession session = req.getSession(false);
		String dnStr = getDNParam(req, "role_dn");
		if (dnStr == null || dnStr.equals(""))
		{
			dnStr = (String)session.getAttribute("org_role_dn");
		}
		
		getUserAuthInfo(req);	
		
		DynamicRole dynamicRole = null;
		
		try {
			Subject subject = (Subject)session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			dynamicRole = getDynamicRoleMgr().getDynamicRole(signedToken, new DistinguishedName(dnStr));
		} catch (ApplicationException e) {
			logError(e);
		}  catch (NamingException e) {
			logError(e);
		}  catch (RemoteException e) {
			logError(e);
		}  catch (CreateException e) {
			logError(e);
		}  catch (AppProcessingException e) {
			logError(e);
		}
		// Null here covers both a logged failure and a lookup that returned nothing; callers store
		// and render that null.
		if (dynamicRole == null) return null;
		DynamicRoleResult dynamicRoleResult = new DynamicRoleResult(dynamicRole.getName(),
																			dynamicRole.getDescription(), 
																			dynamicRole.getScope(), 
																			dynamicRole.getDefinition());
		return dynamicRoleResult;
	}
	
	/**
	 * Rights for creating a role under the selected business unit, or under the organization when
	 * no unit is selected. A null role DN is passed because the role does not exist yet. Every
	 * caught exception is logged and leaves the empty map, which hides the submit buttons.
	 */
	private Map getAttrRightsForAdd(HttpServletRequest req)
	{
		Map attrRights = new HashMap();
		try{
	        convertToDN(getUserAuthInfo(req).getUserDN());
	        
	    	String parentDNStr = NavigationHelper.getSelectedBusinessUnit(req);
	        if (parentDNStr == null)
	        {
	        	parentDNStr = NavigationHelper.getSelectedOrganization(req);
	        }  
	        
	        HttpSession session = req.getSession(false);
			Subject subject = (Subject)session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			attrRights = getDynamicRoleMgr().getAttributeRights(signedToken, null, convertToDN(parentDNStr));
		} catch (ApplicationException e) {
			logError(e);
		}  catch (NamingException e) {
			logError(e);
		}  catch (CreateException e) {
			logError(e);
		} catch (RemoteException e) {
			logError(e);
		}  catch (AppProcessingException e) {
			logError(e);
		} catch (NavigationException e) {
			logError(e);
		}
		return attrRights;
	}
	
	/**
	 * Rights to modify an existing role, with the role DN resolved the same way as in
	 * getDynamicRoleResultFromDN. Failures inside the try are logged and return the empty map, but
	 * the first call runs outside the try.
	 */
	private Map getAttrRightsForMod(HttpServletRequest req)
	{		
        convertToDN(getUserAuthInfo(req).getUserDN());
        
        //check attribute rights 
		HttpSession session  = req.getSession(false);
		String dnStr = getDNParam(req, "role_dn");
		if (dnStr == null || dnStr.equals(""))
		{
			dnStr = (String)session.getAttribute("org_role_dn");
		}

		Map attrRights = new HashMap();
		
		try {
			Subject subject = (Subject)session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			attrRights = getDynamicRoleMgr().getAttributeRightsToModify(signedToken, convertToDN(dnStr), "modify");
		} catch (ApplicationException e) {
			logError(e);
		} catch (NamingException e) {
			logError(e);
		} catch (CreateException e) {
			logError(e);
		} catch (RemoteException e) {
			logError(e);
		} catch (AppProcessingException e) {
			logError(e);
		}
		
		return attrRights;
	}
}
