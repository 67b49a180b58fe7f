/*
 * Serves the page listing the names of the people in one dynamic role, building it as XML and
 * rendering it through toHtml. The role DN comes from the role_dn parameter or, failing that, the
 * session's org_role_dn. A request without a page number runs a Person search filtered on the role
 * attribute, stores the results object in the session, and shows page 1. Later paging requests
 * read their page from that stored object. Search scope comes from the DynamicRole cached in the
 * session map org_role_dn_hashmap. In the "search" UI context, the search's logical context is
 * built from the role's tenant, organization and parent container.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.role.OrgRoleManager;
import com.ibm.itim.apps.ejb.role.OrgRoleManagerHome;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.impl.ManagedObjectImpl;
import com.ibm.itim.apps.impl.ManagedObjectImplHome;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.util.FilterFactory;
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
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Gives a list of members of a particular dynamic Role.
 * 
 */

public class DynamicRoleMemberListServlet extends ListRenderingServlet implements SearchConstants {
	
	/**
	 * Only the status attribute is requested; the name shown in each row comes from
	 * person.getName().
	 */
	private static final String[] RETURN_ATTRS = new String[] { Person.PERSON_ATTR_STATUS };

	// cached class objects of the EJB home interfaces
	static Class orgRoleManagerHomeClass;

	/**
	 * Home interface class, loaded through classForName on first use and then reused from this
	 * static field.
	 */
	static Class managedObjectImplHomeClass;

	
	/**
	 * Expects an existing session, because getSession(false) does not create one.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		HttpSession session = req.getSession(false);
		session.getId();
		String xml = getUserListXML(req); 
		session.setAttribute("sortDestination", "dynamic_role_member_list");//$NON-NLS-1$ //$NON-NLS-2$
		toHtml(xml, req, res);
	}

	
	private String getUserListXML(HttpServletRequest req) throws ServletException {

		// A non-empty role_dn parameter takes precedence; a missing or empty one falls back to the
		// DN stored in the session.
		String dnStr = getDNParam(req, "role_dn");
		if (dnStr == null || dnStr.equals("")) {
			HttpSession session = req.getSession(false);
			dnStr = (String) session.getAttribute("org_role_dn");
		}
		// Members are fetched before any XML is written; this call also runs or pages the search
		// stored in the session.
		Collection members = getOrgRoleMemberCollection(req, dnStr);
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels"); //$NON-NLS-1$
		I18NMessage messages = new I18NMessage(locale, "Messages"); //$NON-NLS-1$
		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		xml.append(page.open());

		Tag head = new Tag("head");
		xml.append(head.open());

		String pathText = Path.getPath(labels, UIContext.getPathBase(req), getLastContainerName(req));
		String finalPathText = labels.getMessage("dynamicRoleFinalPathMembers"); //$NON-NLS-1$

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());

		Tag path = new Tag("path", pathText);
		xml.append(path.toString());

		Tag finalPath = new Tag("finalPath", finalPathText);
		xml.append(finalPath.toString());

		xml.append(pathInfo.close());
		xml.append(head.close());

		Tag body = new Tag("body");
		xml.append(body.open());

		// members tab
		DynamicRoleTabs tabs = new DynamicRoleTabs(req, 1);
		xml.append(tabs.toString());

		Tag cue = new Tag("cue", messages.getMessage("dynamicRoleCueMemberList"));//$NON-NLS-1$        
		xml.append(cue.toString());

		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
				"ORG_ORGROLES_DYNAMICROLE_MEMBERS")); //$NON-NLS-1$
		Tag formTag = new Tag("form"); //$NON-NLS-1$
		formTag.addAttribute("submitButton", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.append(formTag.open());

		Tag listTag = new Tag("list");
		listTag.addAttribute("dataCols", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.append(listTag.open());

		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		Tag colHeader = new Tag("colHeader", labels.getMessage("name")); //$NON-NLS-1$
		colHeader.addAttribute("name", "name_attribute"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.append(listHeader.open());
		xml.append(colHeader.toString());
		xml.append(listHeader.close());

		// With no members, no listBody is written and the list shows only its header.
		if (members != null && !members.isEmpty()) {
			Tag listBody = new Tag("listBody");
			xml.append(listBody.open());

			for (Iterator i = members.iterator(); i.hasNext();) {
				Person person = (Person) i.next();
				String memberName = person.getName();
				Tag row = new Tag("row");
				Tag data = new Tag("data", TextUtility.escapeSpecialCharacters(memberName));
				xml.append(row.open());
				xml.append(data.toString());
				xml.append(row.close());
			}

			xml.append(listBody.close());
		}
		
		// Any failure while computing page count or links is logged as fatal, and the page is
		// rendered without paging links.
		int pageCount;
		try {
			pageCount = SearchUtility.getPageCount(req);
			String pageLinkXML = SearchUtility.getPageLinks(req, pageCount,"dynamic_role_member_list");
			xml.append(pageLinkXML);
		} catch (Exception e) {
			SystemLog.getInstance().logFatal(this, null, e);
		}		

		xml.append(listTag.close());

		xml.append(formTag.close());

		// The cancel button calls the page's abort script on the form named 'body', with
		// org_role_list as its target.
		String url = "javascript:abort(document.forms['body'],'org_role_list')"; //$NON-NLS-1$
		xml.append(constructButton(url, messages.getMessage("provisioningPolicyButtonCancelAltCue"), //$NON-NLS-1$
				"buttoncancel")); //$NON-NLS-1$

		xml.append(tabs.close());
		xml.append(body.close());

		xml.append(page.close());

		return xml.toString();
	}

	/**
	 * Emits a button element whose url, alt and image children appear in that order.
	 */
	private String constructButton(String url, String alt, String img) {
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

	/**
	 * On a caught create, naming, remote or application failure, the error is logged and the
	 * initial empty Vector is returned. Other runtime exceptions propagate to the caller.
	 */
	private Collection getOrgRoleMemberCollection(HttpServletRequest req, String roleDN) {

		getUserAuthInfo(req);
		HttpSession session = req.getSession(false);

		Collection members = new Vector(0);
         OrgRoleManager orgRoleManager=null;
		try {
			PlatformContext platform = ITIMPlatformContext.getInstance();			
			 Subject subject = (Subject)session.getAttribute("subject");
			 AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			int pageNo = SearchUtility.getRequestedPageNo(req);
			req.getParameter("oprn");
			SearchResultsMO resultsMO;
			SearchMO searchMO;
			// For example, page number 0 runs a fresh search and returns page 1, while page number
			// 3 reads page 3 from the results stored in the session.
			if (pageNo < 1) {// Either new search or 'new' search not invoked via links
				new DistinguishedName(roleDN);
						
				// An existing results object in the session is reused. It is bound before execute
				// so that later page requests find the same object.
				resultsMO = SearchUtility.getSearchMO(req);
					if (resultsMO == null) {
						resultsMO = new SearchResultsMO(platform, subject);		
					}
					// keep the results in the session for paging
					SearchUtility.bindToSession(req, resultsMO);
	
	
					req.setAttribute("scope","true");
					SearchRequestFactory factory = new SearchRequestFactory();
					SearchRequest searchRequest = factory.create(req);
					searchRequest.setSortAttribute("name_attribute");
					searchRequest.setSortOrder(SearchParameters.ASCENDING);
					searchRequest.setCategory("Person");
					DynamicRole dynamicRole = getRole(req, roleDN);
					// Only a role with SUBTREE_SCOPE searches the subtree. A role missing from the
					// session map, or with any other scope, searches one level.
					if (dynamicRole != null && dynamicRole.getScope() == DynamicRole.SUBTREE_SCOPE) {
						searchRequest.setScope(SearchParameters.SUBTREE_SCOPE);
					} else {
						searchRequest.setScope(SearchParameters.ONELEVEL_SCOPE);
					}
					// in the search context, build the logical context from the
					// role's organization and parent container
					String uiContext = UIContext.getUIContext(req);
					// A role not present in the session map leaves no logical context.
					CompoundDN logicalContext = (dynamicRole == null) ? null : new CompoundDN(dynamicRole.getTenantDN());	
					// The organization DN is always appended. The parent container is appended
					// only when it differs from the organization, so a role directly under its
					// organization yields tenant followed by organization.
					if (logicalContext != null && uiContext != null && uiContext.equals("search")) {
						DistinguishedName containerDN;
						DistinguishedName orgDN;
						String parentRelation = "parent";
						String organizationRelation = "organization";
						containerDN = getRoleRelatedObjectDN(signedToken, roleDN, parentRelation);
						orgDN = getRoleRelatedObjectDN(signedToken, roleDN, organizationRelation);						
						logicalContext.append(orgDN);
						if (containerDN != null && !containerDN.equals(orgDN) ){							
							logicalContext.append(containerDN);
						}
		
						searchRequest.setLogicalContext(logicalContext);
					}	
				// populate search MO, with data from searchRequest
				searchMO = new SearchMO(platform, subject);
				searchMO.mapToSearchMO(searchRequest);
				
				//populate return values to be retrieved
				searchMO.setAttributes(RETURN_ATTRS);
				//Populate criterion
				String filter = FilterFactory.create(Person.PERSON_ATTR_ROLE, roleDN);
	
				searchMO.setFilter(filter);
	
				// execute search and get results to search results MO
	
				searchMO.execute(resultsMO);
				// get the first page
				members = resultsMO.getPage(1);
			}
			else {				
				// Relies on results bound by an earlier first-page request in this session.
				resultsMO = SearchUtility.getSearchMO(req);
				// navigate to requested page
				members = resultsMO.getPage(pageNo);				
			}			
			
			// A page that comes back null becomes an empty Vector, so the caller can iterate
			// without a null check.
			if (members == null) {
				members = new Vector(); // never return null
			}

		}
		catch (CreateException ce) {
			logError(ce);
		}
		catch (NamingException ne) {
			logError(ne);
		}
		catch (RemoteException re) {
			logError(re);
		}
		catch (ApplicationException ae) {
			logError(ae);
		} finally {
			if(orgRoleManager != null) {
				try {
					orgRoleManager.remove();
				} catch(Exception ignore) {
					
				}
			}					
		}		

		return members;

	}


	/**
	 * Looks up the home under its JNDI name and creates a new OrgRoleManager bean on each call.
	 */
	private OrgRoleManager getOrgRoleManager() throws NamingException, RemoteException, CreateException {

		OrgRoleManagerHome roleMgrHome = (OrgRoleManagerHome) EJBFactory.getHome("enroleejb.OrgRoleManagerHome",//$NON-NLS-1$
				(orgRoleManagerHomeClass == null ? (orgRoleManagerHomeClass = classForName("com.ibm.itim.apps.ejb.role.OrgRoleManagerHome")) //$NON-NLS-1$
						: orgRoleManagerHomeClass));

		OrgRoleManager roleMgr = roleMgrHome.create();

		return roleMgr;

	}

	/**
	 * Returns null when the parameter is absent. Otherwise it trims whitespace and then applies
	 * unescapePercent20; getDNParam follows the same steps.
	 */
	String getParam(HttpServletRequest req, String key) {
		String val = req.getParameter(key);
		if (val == null) {
			return null;
		}
		val = val.trim();
		val = unescapePercent20(val);
		return val;
	}

	private String getDNParam(HttpServletRequest req, String key) {
		String val = req.getParameter(key);
		if (val == null) {
			return null;
		}

		val = val.trim();
		val = unescapePercent20(val);
		return val;
	}

	private String getLastContainerName(HttpServletRequest req) throws NavigationException {
		return getLastContainerName(req, NavigationHelper.getSelectedOrganization(req),
				NavigationHelper.getSelectedBusinessUnit(req));
	}

	/**
	 * When a business unit is selected, its name wins. Otherwise the organization name is used, or
	 * null when no organization is selected either. The result is escaped before use in the path.
	 */
	private String getLastContainerName(HttpServletRequest req, String orgDN, String buDN) throws NavigationException {
		String lastContainerName = null;
		if (buDN != null) {
			lastContainerName = NavigationHelper.getSelectedBusinessUnitName(req);
		}
		else {
			lastContainerName = (orgDN == null) ? null : NavigationHelper.getSelectedOrganizationName(req);
		}
		return TextUtility.escapeSpecialCharacters(lastContainerName);
	}

	private void logError(Throwable e) {
		SystemLog.getInstance().logError(this, e.getMessage(), e);
	}

	
	/**
	 * Resolves the named relationship from the role's DN through a new ManagedObjectImpl bean and
	 * returns the first DN found. An empty result makes iterator().next() throw
	 * NoSuchElementException.
	 */
	private DistinguishedName getRoleRelatedObjectDN(AuthenticationObject authObj, String roleDN, String relation)
			throws RemoteException, CreateException, NamingException, ApplicationException {
		DistinguishedName roleDName = new DistinguishedName(roleDN);

		String searchClass = "com.ibm.itim.apps.identity.RoleMO";

		ManagedObjectImplHome implHome = (ManagedObjectImplHome) EJBFactory.getHome("enroleejb.ManagedObjectImplHome",
				(managedObjectImplHomeClass == null ? (managedObjectImplHomeClass = classForName("com.ibm.itim.apps.impl.ManagedObjectImplHome"))
						: managedObjectImplHomeClass));

		ManagedObjectImpl impl = implHome.create();
		Collection dns = impl.resolveRelationship(authObj, roleDName, relation, searchClass);

		return (DistinguishedName) dns.iterator().next();
	}

	
	
	/**
	 * The session must hold the org_role_dn_hashmap map; a DN that is not a key in it yields null.
	 */
	private DynamicRole getRole(HttpServletRequest req, String roleDN) {
		HttpSession session = req.getSession(false);
		Map orgRoleHashMap = (Map) session.getAttribute("org_role_dn_hashmap");
		return (DynamicRole) orgRoleHashMap.get(roleDN);
	}
	

	/**
	 * Converts ClassNotFoundException into an unchecked NoClassDefFoundError, so the inline lazy
	 * lookups of the home classes need no try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
