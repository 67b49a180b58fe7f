/*
 * Runs the final submit of the dynamic-role add, modify and delete flows. service reads the
 * operation parameter, runs the matching action against the role manager or a role object with the
 * effective date from the request, and then forwards to org_role_list with any error text. Add and
 * modify take the edited values from a DynamicRoleResult kept in the session under
 * "dynamicRoleResult". Modify and the no-delete page look roles up in the session map
 * "org_role_dn_hashmap", keyed by DN string. Roles that delete refuses because of members or a
 * provisioning policy are shown on their own XML page instead of the list.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.identity.RoleMO;
import com.ibm.itim.apps.identity.RoleManager;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet behind "dynamic_role_mgr": adds, modifies or deletes a dynamic role, then returns to the
 * role list. errorMsg and messages are instance fields, so service runs one request at a time.
 */
public class DynamicRoleMgrServlet extends DynamicRoleBaseServlet
{
	/**
	 * Reset to null at the start of each request, then set by the action methods to a localized or
	 * exception message that is passed on to the list page.
	 */
	private String errorMsg;
	/**
	 * The "tmsMessages" bundle for the request locale, rebuilt on every request and used for the
	 * authorization and schema-violation texts.
	 */
	private I18NMessage messages;

	/**
	 * Compared with ApplicationException.getErrorCode in deleteDynamicRole to tell a refused
	 * delete apart from other failures.
	 */
	private static final String MEMBERS_EXIST_OR_USED_BY_PROVISIONING_POLICY = "com.ibm.itim.apps.ejb.role.MEMBERS_EXIST_OR_USED_BY_PROVISIONING_POLICY";

	public synchronized void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		HttpSession session = req.getSession(false);
		session.getId();

		// The schedule page sends "add", "modify" or "detele" here. Any other value skips every
		// action and goes straight to the forward.
		String operation = getParam(req,"operation");
		new I18NMessage(getLocale(req), "tmsMessages");
		messages = new I18NMessage(getLocale(req),"tmsMessages");
		errorMsg = null;

		if(operation.equals("add"))
		{
			addDynamicRole(req,res);
		}
		else if(operation.equals("modify"))
		{
			modifyDynamicRole(req, res);
		}
		else if(operation.equals("detele"))
		{
			// A non-null result means at least one role was refused. The result is null when every
			// delete went through or failed for some other reason.
			Collection undeletedDNs = deleteDynamicRole(req,res);

			// roles that could not be deleted are shown on a separate page
			if (undeletedDNs != null)
			{
				String noDeleteXML = noDeletePage (req, undeletedDNs);

				// Returning here skips the forward, so an errorMsg set during the same delete is
				// not shown.
				toHtml(noDeleteXML, req, res);
				return;
			}
		}
		// Both branches forward to org_role_list with errorMsg, which stays null when the action
		// succeeded.
		if(errorMsg!=null && errorMsg.length()>0)
		{
			forwardPage(req, res, "org_role_list" ,errorMsg);
		} else {
			forwardPage(req, res, "org_role_list" ,errorMsg);
		}

	}

	private void addDynamicRole(HttpServletRequest req, HttpServletResponse res)throws ServletException
	{
		OrganizationalContainerMO containerMO = null;
		HttpSession session = req.getSession(false);

		getUserAuthInfo(req);
		// Must already be in the session from the earlier form step, because it is used without a
		// null check.
		DynamicRoleResult dRoleResult = (DynamicRoleResult)session.getAttribute("dynamicRoleResult");

		// Cleans the definition in place on the session object before it is stored, so it is sent
		// as a single line.
		dRoleResult.takeCareWhiteSpacesInDefinition();

		//Construct DynamicRole
		AttributeValues attributeValues = new AttributeValues();
		attributeValues.put(new AttributeValue( Role.ROLE_ATTR_NAME,dRoleResult.m_name));
		attributeValues.put(new AttributeValue( Role.ROLE_ATTR_DESCRIPTION,dRoleResult.m_description));
		// Scope and script are set by their attribute names erScope and erJavaScript, using the
		// int scope and the cleaned definition as they are.
		attributeValues.put(new AttributeValue( "erScope",dRoleResult.m_scope));
		attributeValues.put(new AttributeValue( "erJavaScript",dRoleResult.m_definition));

		DynamicRole dRole = new DynamicRole(attributeValues);

		String orgDN = NavigationHelper.getSelectedOrganization(req);
		String buDN = NavigationHelper.getSelectedBusinessUnit(req);

		try
		{
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject)session.getAttribute("subject");
			// The new role goes under the selected business unit when one is set, otherwise under
			// the selected organization.
			if(buDN ==null || buDN.length() == 0)
				containerMO = new OrganizationalContainerMO(platform, subject, new DistinguishedName(orgDN));
			else
				containerMO = new OrganizationalContainerMO(platform, subject, new DistinguishedName(buDN));

			RoleManager mgr = new RoleManager(platform, subject);

			// The effective date is the one the schedule page submitted under the name
			// effectiveDate.
			mgr.createRole(containerMO, (Role)dRole, getEffectiveDate(req));
		}
		catch(AuthorizationException e)
		{
			errorMsg = messages.getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		}
		catch(SchemaViolationException e)
		{
			// The schema exception's message is used as a key into tmsMessages, not shown
			// directly.
			errorMsg = messages.getMessage(e.getMessage());
		}
		catch(ApplicationException e)
		{
			// Application and remote failures are logged and their message is shown on the list.
			logError(e);
			errorMsg = e.getMessage(getLocale(req));
		}
		catch(RemoteException e)
		{
			logError(e);
			// Remote failures have no locale-aware message, so the plain text is shown.
			errorMsg = e.getMessage();
		}
	}

	/**
	 * Starts from the role object cached in the session map under org_role_dn. Only the fields
	 * whose edited value differs are changed, and then the whole object is passed to update.
	 */
	private void modifyDynamicRole(HttpServletRequest req, HttpServletResponse res)
	{
		HttpSession session = req.getSession(false);

		getUserAuthInfo(req);
		DynamicRoleResult dRoleResult = (DynamicRoleResult)session.getAttribute("dynamicRoleResult");

		String dRoleDN = (String)session.getAttribute("org_role_dn");

		dRoleResult.takeCareWhiteSpacesInDefinition();

		//Construct DynamicRole
		DynamicRole originalDRole = getRole(req, dRoleDN);
		new Vector();

		if(!originalDRole.getName().equals(dRoleResult.m_name))
		{
			originalDRole.setAttribute(new AttributeValue(Role.ROLE_ATTR_NAME, dRoleResult.m_name));
		}

		if(!originalDRole.getDescription().equals(dRoleResult.m_description))
		{
			originalDRole.setDescription(dRoleResult.m_description);
		}

		// Scope is compared by value against the int in the result, not with equals.
		if(originalDRole.getScope() != dRoleResult.m_scope)
		{
			originalDRole.setScope(dRoleResult.m_scope);
		}

		if(!originalDRole.getDefinition().equals(dRoleResult.m_definition))
		{
			originalDRole.setAttribute(new AttributeValue("erJavaScript", dRoleResult.m_definition));
		}
		//Modifying the Role-Details
		try
		{
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject)session.getAttribute("subject");
			// The role is addressed by the same DN that the cached copy is keyed by.
			RoleMO roleMO = new RoleMO(platform, subject, new DistinguishedName(dRoleDN));

			roleMO.update(originalDRole, getEffectiveDate(req));
		}
		catch(AuthorizationException e)
		{
			errorMsg = messages.getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		}
		catch(ApplicationException e)
		{
			logError(e);
			errorMsg = e.getMessage(getLocale(req));
		}
		catch(RemoteException e)
		{
			logError(e);
			errorMsg = e.getMessage();
		}
	}

	/**
	 * Returns the role cached under the DN string in the session map. The cast assumes that the
	 * entry is a DynamicRole.
	 */
	private DynamicRole getRole(HttpServletRequest req,String roleDN)
	{
		HttpSession session = req.getSession(false);
		Map orgRoleHashMap =(Map)session.getAttribute("org_role_dn_hashmap");
		return (DynamicRole)orgRoleHashMap.get(roleDN);
	}

	/**
	 * Removes each role selected under checkedRole, one RoleMO per DN. Every removal uses the
	 * effective date read from the request.
	 */
	private Collection deleteDynamicRole(HttpServletRequest req, HttpServletResponse res)
	{
		
		HttpSession session = req.getSession(false);

		getUserAuthInfo(req);
		Collection undeletedDNCol = new Vector();

		Object[] selectedRoleDNs = MultiSelectUtility.getTotalSelection(req,"checkedRole");

		for(int i=0; i<selectedRoleDNs.length; i++)
		{
			String roleDNStr = (String)selectedRoleDNs[i];
			DistinguishedName roleDN = new DistinguishedName(roleDNStr);
			try
			{
				PlatformContext platform = ITIMPlatformContext.getInstance();
				Subject subject = (Subject)session.getAttribute("subject");
				RoleMO roleMO = new RoleMO(platform, subject, roleDN);
				roleMO.remove(getEffectiveDate(req));
			}
			catch(AuthorizationException e)
			{
				errorMsg = messages.getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
				// An authorization failure stops the loop, so the remaining roles are not
				// attempted, while roles removed before it stay removed.
				break;
			}
			// roles that still have members or are used by a provisioning policy
			// are collected so the user can be told they were not deleted
			catch(ApplicationException e)
			{
				// Only the members or provisioning-policy code is collected. Other application and
				// remote errors are logged, errorMsg is left unset, and the loop goes on. With
				// three selected DNs where the second still has members, the first and third are
				// removed and the result holds only the second.
				if (e.getErrorCode().equals(MEMBERS_EXIST_OR_USED_BY_PROVISIONING_POLICY))
					undeletedDNCol.add (roleDNStr);

				else
					logError(e);
			}

			catch(RemoteException e)
			{
				logError(e);
			}
		}                            

		// Null rather than an empty collection tells service to forward to the list.
		if (undeletedDNCol.isEmpty())
			return null;

		else
			return undeletedDNCol;
	}

	private Date getEffectiveDate(HttpServletRequest req)
	{
		// Rebuilds the date from the effectiveDate inputs and converts it with getServerDate. It
		// runs again on every call, so a delete of several roles converts it once per role.
		DateCollector dateCollector = new DateCollector(req, "effectiveDate");
		Date effectiveDate = dateCollector.getServerDate(req);

		return effectiveDate;
	}


	/**
	 * Builds the XML that toHtml renders for refused deletes: a head with the path and finalPath
	 * request parameters, a cue, an explanation message and a one-column list of role names.
	 */
	private String noDeletePage (HttpServletRequest req, Collection undeletedDNCollection)
	{
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		// This local variable uses the "Messages" bundle and hides the tmsMessages field of the
		// same name.
		I18NMessage messages = new I18NMessage(locale, "Messages");

		StringBuffer sb = new StringBuffer("");
		// The parameters are escaped here, and unescapePercent20 is applied only when they go into
		// the path tags.
		String pathText = TextUtility.escapeSpecialCharacters(req.getParameter("path"));
		String finalPathText = TextUtility.escapeSpecialCharacters(req.getParameter("finalPath"));
		StringBuffer jsBuf = new StringBuffer();
		jsBuf.append("org_role_list");


		HttpSession session = req.getSession(false);
		Map orgRoleHashMap =(Map)session.getAttribute("org_role_dn_hashmap");


		Tag page = new Tag("page");
		sb.append(page.open());

		Tag head = new Tag("head");
		sb.append(head.open());

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute ("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());

		Tag path = new Tag("path", unescapePercent20(pathText));
		sb.append(path.toString());

		Tag pathFinal = new Tag("finalPath", unescapePercent20(finalPathText));
		sb.append(pathFinal.toString());

		sb.append(pathInfo.close());

		sb.append(head.close());

		Tag body = new Tag("body");
		sb.append(body.open());

		Tag cue = new Tag("cue", messages.getMessage("orgRoleUnableToDeleteMsg"));
		sb.append(cue.toString());

		Tag form = new Tag("form");
		form.addAttribute("submitButton", "false");
		form.addAttribute("no_reset", "true");
		sb.append(form.open());
		// validation messages
		StringBuffer validateBuf = new StringBuffer();
		// The explanation is the no-delete message, a line of underscores, and the policy/member
		// reason, joined by newlines.
		validateBuf.append(messages.getMessage("orgRoleNoDeleteMsg")+"\n");
		validateBuf.append("_________________________________");
		validateBuf.append("\n"+messages.getMessage("orgRoleNoDeletePolicyMember"));
		Tag msg = new Tag("message", validateBuf.toString());
		sb.append(msg.toString());

		Tag list = new Tag("list"); // Start of the List. Used to display the Collection of names
		list.addAttribute("dataCols", "1");
		sb.append(list.open());

		Tag listHeader = new Tag("listHeader"); // Header for the List
		sb.append(listHeader.open());

		Tag colHeader1 = new Tag("colHeader", labels.getMessage("name"));
		sb.append(colHeader1.toString());

		sb.append(listHeader.close());

		// for each name
		Tag listBody = new Tag("listBody"); // Start of the ListBody
		sb.append(listBody.open());

		for (Iterator it = undeletedDNCollection.iterator(); it.hasNext();)
		{
			String dn = (String)it.next(); // column 1
			// The display name comes from the cached role in the session map and is escaped before
			// it becomes element text.
			String selectedRoleName = TextUtility.escapeSpecialCharacters(((Role)orgRoleHashMap.get(dn)).getName());

			// Each refused DN is written into the form as a hidden checkedRole input next to its
			// row.
			Tag inputHidden = new Tag("input");
			inputHidden.addAttribute("type","hidden");
			inputHidden.addAttribute("name","checkedRole");
			inputHidden.addAttribute("value",dn);
			sb.append(inputHidden.close());

			Tag row = new Tag("row");
			sb.append(row.open());

			Tag data1 = new Tag("data", selectedRoleName);
			sb.append(data1.toString());

			sb.append(row.close());

		}
		// end for each name
		sb.append(listBody.close());

		sb.append(list.close());
		// end the table

		sb.append(form.close());

		sb.append(body.close());
		sb.append(page.close());
		// end of xml

		return sb.toString();
	}
}
