package com.ibm.itim.webclient.report.aci;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.ACIManager;
import com.ibm.itim.apps.ejb.organization.ACIManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.webclient.organization.aci.ACIConstants;
import com.ibm.itim.webclient.report.ReportSubmenuServlet;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.log.Level;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** 
* <p>
* The focal point/center of control for the Report ACI flow
* This servlet controls the following flow: ACI lists => ACI add/modify => principals search (embedded) 
* <p>
* <b>Role in the Report ACI flow</b>
* <p>
* Advances the user from the Report ACI add/modify, principal search and delete screens to the Report ACI list,
* the add/modify page or the principal search.
* On submit, this servlet triggers the add/modify/delete function which causes a backend call to occur. This is done
* depending on whether the execution context is "add" or "modify_aci"
* <br>
* <p>
* <b>Detailed information on each request</b>
* <p>
* The action parameter is extracted from the HttpServletRequest. This is an important variable which guides navigation in this servlet.
* The first level of navigation is determined by the values of the operation parameter. The following describes what the various
* operation values mean and their associated actions
* <p>
* operation = prin_add_first - This occurs when we want to go to the principals search part of the flow. 
* 			     The ACI name, report, scope, permission and principals in the request are stored in the new ACI.
* 			     The flow continues to the embedded search servlet.
* <p>
* operation = prin_del - This occurs when we want to delete the selected principals.
* 			 The ACI name, report, scope and permission in the request are stored in the new ACI, the selected
* 			 principals are removed and the user returns to the addmod page.
* <p>
* operation = prin_add - This occurs when we are returning from the search page and wish to add the principals. 
* 			 The selected principals are added to the new ACI and the user returns to the addmod page. 
*
* operation = add - This only occurs when we are entering the addmod page for adding a new ACI.
* 
* operation = submit_aci - This occurs when we have to go back from the addmod page to the list page for the add/modify scenarios
* 			   If a granted role is not yet part of any granting ACI, the list page is told that a data sync
* 			   is required, together with the names of those groups.
* operation = del_aci -  This occurs when we have to go back to the list page for the delete scenario
* 
**/
 		
public class  ReportACIControlServlet extends BaseServlet implements ACIConstants
{
	
	// Parameter Constants 
	public static final String PERMISSION="permission";// the grant/deny radio value
	/**
	 * Request parameter holding the new ACI name; updateACINameScope trims it before storing it,
	 * and an empty name stops the submit with MISSING_ACI_NAME.
	 */
	public static final String ACI_NAME="aci_name"; //the ACI name variable
	public static final String REPORT_NAME="report_name"; // the report name variable
	public static final String MESSAGE="message"; // help for error messssages
	public static final String OPERATION="operation"; //the operation variable
	public static final String ADD_PRIN_SEARCH="prin_add_first"; //operation value
	public static final String ADD_PRIN="prin_add"; //operation value
	public static final String DEL_PRIN="prin_del"; //operation value
	public static final String SUBMIT_ACI="submit_aci"; //operation value
	public static final String DEL_ACI="del_aci"; //operation value
	public static final String ADD_ACI="add"; //operation value
	/**
	 * Every report ACI is saved with this scope; updateACINameScope sets it on each call, whatever
	 * the request carries.
	 */
	public static final String SCOPE="subtree"; //the scope for report ACIs
	/**
	 * The only class right a report ACI carries; updatePermission adds it to the single permission
	 * it builds.
	 */
	public static final String CLASSRIGHT_ACTION="run"; //the class rights action for report ACIs
	public static final String GRANT="grant"; //the grant permission value
	public static final String DENY="deny"; //the deny permission value
	public static final String REPORT_ACI_ADDMOD="report_aci_addmod";
	public static final String REPORT_ACI_LIST="report_aci_list";
	public static final String REPORT_ACI_DEL="report_aci_del";
	public static final String REPORT_ACI_CONTROL="report_aci_control";
	public static final String REPORT="report";
	public static final String MISSING_ACI_NAME="MISSING_ACI_NAME";
	public static final String MISSING_ENROLE_GROUP="MISSING_ENROLE_GROUP";
	public static final String DUPLICATE_ACI_NAME="DUPLICATE_ACI_NAME";
	/**
	 * Key name for the data sync flag; the list page is actually told through the
	 * dispDataSyncReqMessage and groupList URL parameters built in service.
	 */
	public static final String DATA_SYNC_REQ="dataSyncRequired";
	/**
	 * Instance field on a servlet, so it is shared by every request; it is reset to false before
	 * each check and only read within the same submit.
	 */
	private boolean isNewRoleForFirstTime = false;
	private static final String CLASS_NAME="com.ibm.itim.webclient.report.aci.ReportACIControlServlet";
	
	// Service method body. The service method acts as a dispatch controller
	public void service(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		
		// The content type is set before the session check so the logon forward is written as
		// UTF-8 too.
		setUTF8ContentType(res);
		// False keeps a timed-out request from silently getting a fresh session that has none of
		// the ACI attributes this flow reads.
		HttpSession session = req.getSession(false);
		if (session == null) {
			forwardToLogonWhenSessionTimedOut(req, res);
			return;
		}
		
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		String orgDN = userAuthInfo.getOrgDN();
		RequestDispatcher dispatcher = null;
		String action=req.getParameter(OPERATION);
		String mainAction=(String)session.getAttribute("mainAction");
		// Non-administrators fall through with nothing included in the response.
		boolean isSysAdmin = ReportSubmenuServlet.isSysAdmin(req);
		
		if (isSysAdmin) {
			// if the action is prin_add_first we have to go to the search page
			if (action.equals(ADD_PRIN_SEARCH)) {
		
				// keep the values entered so far in the new ACI
				updateACINameScope(req);
				// The values on the form are kept in the session ACI before leaving for the search
				// page, so they are still there when the user comes back.
				updatePermission(req);
				updatePrincipals(req);
		
				//get the search page. 
				String url="search?operation="+ADD_PRIN;
				// The operation is set to prin_add so the search page returns here and the
				// selected principals get added.
				dispatcher = getServletContext().getRequestDispatcher("/"+url);
				// search the whole organization subtree
				req.setAttribute("orgSubTreeSearch", "true");
				dispatcher.include(req, res);

			} 
			else if (action.equals(DEL_PRIN)) {
				
				// keep the values entered so far in the new ACI
				updateACINameScope(req);
				updatePermission(req);
				// Here updatePrincipals removes the principals checked in the request, because the
				// operation is prin_del.
				updatePrincipals(req);
					
				// the deleted principals are no longer part of the new ACI
				dispatcher = getServletContext().getRequestDispatcher("/"+REPORT_ACI_ADDMOD);
				dispatcher.include(req, res);
				
			} 
			else if (action.equals(ADD_PRIN)) {
				// Name, scope and permission are not refreshed here because the search page does
				// not post them; the values kept on the way out are used.
				updatePrincipals(req);
				
				dispatcher = getServletContext().getRequestDispatcher("/"+REPORT_ACI_ADDMOD);
				dispatcher.include(req, res);
			} 
	
			else if(action.equals(ADD_ACI)) {
				
				dispatcher = getServletContext().getRequestDispatcher("/"+REPORT_ACI_ADDMOD);
				dispatcher.include(req, res);
			} 
			
			// submit the added or modified ACI
			else if (action.equals(SUBMIT_ACI)) {
			
				// Comma separated names of granted groups that no GRANT ACI held before, for
				// example "Auditors, Managers"; it stays empty for a deny ACI.
				String sysRoleList = "";
				// With no organization DN, dispatcher stays null and the include below throws a
				// NullPointerException.
				if (orgDN != null) {
					
					// The form values are written into the session ACI before validation so that
					// the name check sees what was just typed.
					updateACINameScope(req);
					updatePermission(req);
					
					AccessRight oldACI=(AccessRight)session.getAttribute("oldACI");
					AccessRight newACI=(AccessRight)session.getAttribute("newACI");
					
					String errorCode=null;

					if (newACI != null
						&&(newACI.getName()==null || newACI.getName().trim().length()==0)) {
						errorCode=MISSING_ACI_NAME;
					}
					// A duplicate name wins over a missing name when both apply, because it is
					// checked second.
					if (nameExists(req,newACI))
						errorCode=DUPLICATE_ACI_NAME;

					if (errorCode!=null) {
						session.setAttribute(MESSAGE, errorCode);
						// The add/modify page is shown again with the stored message, keeping the
						// original add or modify mode.
						dispatcher = getServletContext().getRequestDispatcher("/"+REPORT_ACI_ADDMOD+"?operation="+mainAction);
					}
					else {
						if (mainAction.equals(ADD_ACI)) {
							addACI(req, "Organization", orgDN, newACI);
						}
						else if (mainAction.equals("modify_aci")){
							modifyACI(req, "Organization", orgDN, oldACI,newACI);
						} 
						
						// check if the new ACI has new GRANTs associated with it
						// if true then set the flag for data Sync
						Collection newACIPermissions = newACI.getPermissions();
						Iterator aciPermissionsIterator = newACIPermissions.iterator();
						Permission permission = null;
						String permitValue = "";
						
						if (aciPermissionsIterator.hasNext()) {
							permission = (Permission) aciPermissionsIterator.next();
						}
									
						if (permission != null) {
							permitValue = permission.getAction();
						}
						
						// Cleared on every submit because the field persists between requests on
						// this shared servlet instance.
						isNewRoleForFirstTime = false;

						// A permission with no grant or deny action has a null action, which this
						// check treats as not granting.
						if (GRANT.equals(permitValue)) {
							// The session ACI list is read as it was before this submit, so a role
							// only in the ACI just saved still counts as new.
							Set aciRoles = getAllACIRoles(req);
							Collection newACIRoles = newACI.getRoles();
							Iterator newAciRolesItr= newACIRoles.iterator();
							int i=0;

							while (newAciRolesItr.hasNext()) {
								Object roleDN = newAciRolesItr.next();
								if (!aciRoles.contains(roleDN)) {
									isNewRoleForFirstTime = true;
									// A role whose lookup fails still sets the flag but is left
									// out of the name list.
									String groupName = getGroupName(roleDN.toString());
									if (groupName != null) {
										// The counter goes up only for names that were added, so
										// the comma separator is never placed first.
										if (i++ == 0) 
											sysRoleList = sysRoleList + groupName;
										else
											sysRoleList = sysRoleList + ", " + groupName;
									}
								}
							}
						}

						// return to the ACI list
						dispatcher = getServletContext().getRequestDispatcher("/"+REPORT_ACI_LIST+"?dispDataSyncReqMessage="+isNewRoleForFirstTime
								                                                  +"&"+"groupList"+"="+sysRoleList);
						// The group names go into the query string as they are, with no URL
						// encoding.
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "service", "dispatcher = /"+REPORT_ACI_LIST +"?dispDataSyncReqMessage="+isNewRoleForFirstTime
						                                                               +"&"+"groupList"+"="+sysRoleList);
					}
						
				} 

				dispatcher.include(req, res);
			}
			else if (action.equals(DEL_ACI)) {
		 		// The list is taken from the session, where the delete confirmation page left it.
		 		Collection delList = (Vector)session.getAttribute("aciDelList");
				removeACI(req, "Organization", orgDN,delList);
				dispatcher = getServletContext().getRequestDispatcher("/"+REPORT_ACI_LIST);
				dispatcher.include(req, res);
			}
	
		} // end systemAdmin

	} // end service
	
	// Sync up the permission of the new ACI with the parameters in the request.
	// Only grant or deny are accepted as the action; the run class right is always set.
	private void updatePermission(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		AccessRight newACI =(AccessRight)session.getAttribute("newACI");
		// make a new permission
		Permission permission = new Permission();
		String permit=req.getParameter(PERMISSION);
  		// Any other value leaves the permission action unset, and the submit check then treats the
  		// ACI as not granting.
  		if (permit != null
  				&& (permit.equals(GRANT) || permit.equals(DENY))) {
  			permission.setAction(permit);
  		}
		// add run into the permission
		permission.addClassRight(CLASSRIGHT_ACTION);
		// clear the current permission list and assign this permission
		newACI.getPermissions().clear();
		newACI.getPermissions().add(permission);
	}
	
	// Sync up the principals list of the new ACI with the request: the user 
	// can add more groups or delete selected groups.
	private void updatePrincipals(HttpServletRequest req) {
	    String action=req.getParameter(OPERATION);
		HttpSession session = req.getSession(false);
		AccessRight newACI =(AccessRight)session.getAttribute("newACI");
		
		// the roles collection of the ACI is changed in place
		Collection roles =newACI.getRoles();
		
		// Only prin_del and prin_add change the roles; prin_add_first keeps the list as it is.
		if (action.equals(DEL_PRIN)) {
			String[] delRoles = req.getParameterValues("principals");
			if (delRoles !=null) {
				for (int i=0;i<delRoles.length;i++) {
					// The values are role DN strings, removed by equality from the ACI's own roles
					// collection.
					roles.remove(delRoles[i]);
				}
			}
		}
		// using the multiselect utility to get the new roles
		else if (action.equals(ADD_PRIN)) {
			// The total selection is used rather than the request alone, so choices carried over
			// from other search pages count too.
			Object [] selRoles=MultiSelectUtility.getTotalSelection(req,"sysRoleCB");
		
			if (selRoles !=null) {
				for (int i=0;i<selRoles.length;i++) {
					String newRole = (String)selRoles[i];
					// Roles already present are skipped so the ACI never lists a principal twice.
					if (!roles.contains(newRole))
						roles.add(newRole);
				}
			}
		}
			
	}
	private final static String aciManagerHomeName="enroleejb.ACIManagerHome";
	static Class aciManagerHomeClass;
	
	/**
	 * Looks up the ACIManager home and creates a remote ACIManager.
	 * @return ACIManager The remote ACIManager.
	 * @throws AppProcessingException If the lookup or the creation failed.
	 */
	private ACIManager getACIManagerRemote() throws AppProcessingException,RemoteException {
		ACIManager aciManager = null;
		ACIManagerHome aciManagerHome = null;

		try {

			// The home class is loaded on first use and cached in the static field; a concurrent
			// first call may just load it twice.
			aciManagerHome = (ACIManagerHome) EJBFactory.getHome(aciManagerHomeName, ReportACIControlServlet.aciManagerHomeClass == null ? (ReportACIControlServlet.aciManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.ACIManagerHome")) : ReportACIControlServlet.aciManagerHomeClass);
			aciManager = aciManagerHome.create();

		} catch (NamingException fe) {
			throw new AppProcessingException(fe.getMessage());
		} catch (CreateException fe) {
			throw new AppProcessingException(fe.getMessage());
		} 
		catch (Exception e) {
			throw new AppProcessingException(e.getMessage());
		}
		
		return aciManager;
	}
	
	/*
	 * Calls the EJB to add a new ACI and returns output back to servlet. 
	 *  @param request An http servlet request
	 *  @param entityType The type of the entity
	 *  @param entityDN The entity in the tree to which the ACI will be attached
	 *  @param newACI  The new AccessRight to add
	 *  @exception ServletException If we encounter problems.
	 */
	private void addACI(HttpServletRequest request, String entityType, String entityDN,AccessRight newACI)
	        throws ServletException, IOException {
		try {
			ACIManager aciManager = getACIManagerRemote();
			// getSession() creates a session when none exists; service has already made sure one
			// is present.
			Subject subject=(Subject)request.getSession().getAttribute("subject");
			AuthenticationObject authObj =AuthenticationObjectExtractor.getAuthenticationObject(subject);
			aciManager.addAccessRight(authObj,new DistinguishedName(entityDN), newACI);
		}
		catch (RemoteException re) 
		{
			throw new ServletException(re.getMessage());
		}  
		
		catch (ApplicationException ae) 
		{
			throw new ServletException(ae.getMessage());
		} 
		
		catch (AppProcessingException ape) {
		    throw new ServletException(ape.getMessage());
		}
	}

	/*
	 * Calls the EJB to modify an ACI and returns output back to servlet. 
	 *  @param request An http servlet request
	 *  @param entityType The type of the entity
	 *  @param entityDN The entity in the tree to which the ACI will be attached
	 *  @param oldACI  the old AccessRight to remove
	 *  @param newACI  the new AccessRight to add
	 *  @exception ServletException If we encounter problems.
	 */
	private void modifyACI(HttpServletRequest request, String entityType, String entityDN,AccessRight oldACI,AccessRight newACI)
	        throws ServletException, IOException {
		try {
					
			// The caller's JAAS subject, kept in the session, provides the authentication object
			// that authorizes the EJB call.
			Subject subject=(Subject)request.getSession().getAttribute("subject");
			AuthenticationObject authObj =AuthenticationObjectExtractor.getAuthenticationObject(subject);
			ACIManager aciManager = getACIManagerRemote();
			aciManager.modifyAccessRight(authObj,new DistinguishedName(entityDN), oldACI, newACI);
		}
		
		catch (ApplicationException ae) 
		{
			throw new ServletException(ae.getMessage());
		} 
		
		catch (RemoteException re) 
		{
			throw new ServletException(re.getMessage());
		}
		catch (AppProcessingException ape) {
			throw new ServletException(ape.getMessage());
		} 
	}
	
	/*
	 * Calls the EJB to remove ACIs and returns output back to servlet. 
	 *  @param request An http servlet request
	 *  @param entityType The type of the entity
	 *  @param entityDN The entity in the tree to which the ACIs are attached
	 *  @param aciDelList  The AccessRights to remove
	 *  @exception ServletException If we encounter problems.
	 */
	private void removeACI(HttpServletRequest request, String entityType, String entityDN,Collection aciDelList)
	         throws ServletException, IOException {
		try {
			ACIManager aciManager = getACIManagerRemote();
			Subject subject=(Subject)request.getSession().getAttribute("subject");
			AuthenticationObject authObj =AuthenticationObjectExtractor.getAuthenticationObject(subject);
			aciManager.removeAccessRight(authObj,new DistinguishedName(entityDN),aciDelList);
		}
		catch (AppProcessingException ae) 
		{
			throw new ServletException(ae.getMessage());
		} 
		catch (RemoteException re) 
		{
			throw new ServletException(re.getMessage());
		}
		catch (ApplicationException ae) 
		{
			throw new ServletException(ae.getMessage());
		}
	}
	
	/**
	 * Updates ACI name, target report and scope of the newACI object
	 * from the values in the request
	 * @param : req the httpServletRequest where things are happening
	 **/
	private void updateACINameScope(HttpServletRequest req)
	{
		HttpSession session = req.getSession(false);
		AccessRight newACI =(AccessRight)session.getAttribute("newACI");
		String aciName = req.getParameter(ACI_NAME);
		String reportName=req.getParameter(REPORT_NAME);
		// A missing parameter leaves the stored name as it is; a present one is trimmed so spaces
		// alone count as missing.
		if (aciName != null)
			newACI.setName(aciName.trim());
		if (reportName != null)
			newACI.setTarget(reportName);
		newACI.setScope(SCOPE);
	}
	
 // Check if the name already exists in the list. When modifying, the ACI
 // being modified is skipped.

 private boolean nameExists(HttpServletRequest req,AccessRight newACI) {
 	HttpSession session = req.getSession(false);
 	Vector aciList =(Vector)
    				session.getAttribute("aciList");
    String mainAction=(String)
    				session.getAttribute("mainAction");
	// check if mainAction is of type add ACI
	if (mainAction.equals(ADD_ACI)) {
		Iterator it=aciList.iterator();
		while (it.hasNext()) {
			AccessRight ar = (AccessRight)it.next();
		    //duplicate names are not allowed. therefore, there is nothing left to do
		    if (ar.getName().equals(newACI.getName()))
		        return true;
		}
	}
	else {
		String aciCountStr =(String)
			session.getAttribute("selectedACI");
		Iterator it=aciList.iterator();
		for (int count=0;count!=aciList.size();count++) {
			if (newACI==null
				||count!=Integer.parseInt(aciCountStr)) {
				AccessRight ar=(AccessRight)aciList.elementAt(count);
			    //duplicate names are not allowed. therefore, there is nothing left to do
			    if (ar.getName().equals(newACI.getName()))
			        return true;
			}
		}
	}
 	return false;    
 }
	
	
	/* This method returns all of the roles which are already part of ACIs with permission
	 * GRANT. From these roles it is possible to check if there are new roles that should be added
	 * to the ACI list. 
	 *   It is assumed that each ACI will have only one permission
	 *  @param HttpServletRequest the request
	 *  @return Set the set of roles
	 */
	private Set getAllACIRoles(HttpServletRequest req)
	{
		// The TreeSet orders the roles and removes duplicates, so every role element must be
		// mutually comparable.
		TreeSet aciRoleTreeSet = new TreeSet();
		AccessRight ar;
		
		// make sure we have an ACI list...
		HttpSession session = req.getSession(false);
		Vector aciList =(Vector)session.getAttribute("aciList");
		
		if (aciList != null) {
			Iterator itr = aciList.iterator();
			
			while (itr.hasNext()) {
				ar = (AccessRight)itr.next();
				// if it is a grant then retain the roles otherwise discard it.
				if (isACIPermissionGRANT(ar))
					aciRoleTreeSet.addAll(ar.getRoles());
			}
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getAllACIRoles", aciRoleTreeSet.toString());
		return aciRoleTreeSet;
	}
	
	private boolean isACIPermissionGRANT(AccessRight ar)
	{
		Collection permissions = ar.getPermissions();
		Iterator itrPermissions = permissions.iterator();
		Permission permission = null;
		
		if (itrPermissions.hasNext()) {
			permission = (Permission)itrPermissions.next();
		}
					
		// An ACI without permissions counts as not granting rather than failing.
		if (permission == null) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "isACIPermissionGRANT", "Unable to determine permission for ACI "+ar.getName());
			return false;
		}
		
		// This compares the literal "grant", the same value as GRANT.
		if ("grant".equals(permission.getAction()))
			return true;
		return false;
	}
	
	
	/**
	 * Returns the role's erRoleName, or null when the lookup fails.
	 */
	private String getGroupName(String roleDN)
	{
		SystemRoleSearch sysRoleSearch = new SystemRoleSearch();
		SystemRoleEntity sysRoleEntity = null;
		
		try {
			sysRoleEntity = sysRoleSearch.lookup((new DistinguishedName(roleDN)));
		}catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getGroupName", e);
			return null;
		}
		
		DirectoryObject dirObj = sysRoleEntity.getDirectoryObject();
		AttributeValue attrValue = dirObj.getAttribute("erRoleName");
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getGroupName", attrValue.getString());
		return attrValue.getString();
	}
	
	/**
	 * The checked ClassNotFoundException is turned into an error so it can be thrown from the
	 * static lookup expression.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
