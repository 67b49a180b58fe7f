package com.ibm.itim.webclient.organization.aci;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.ACIManager;
import com.ibm.itim.apps.ejb.organization.ACIManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.util.CategoryClassOperations;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.AttributeRight;
import com.ibm.itim.dataservices.model.AuthorizationOwner;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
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
 *
 * This Servlet is the main controller for creating ACI
 */
public class ACIControlServlet extends BaseServlet implements ACIConstants {

	public static final String ACI_PROCESSING_ERROR 	= "com.ibm.itim.organization.ACI_PROCESSING_ERROR";

	private static final String SPECIFIED_NAME_EXISTS 	= "com.ibm.itim.apps.organization.aci.SPECIFIED_NAME_EXISTS";

	private static final String SPECIFIED_NAME_IS_BLANK	= "com.ibm.itim.apps.organization.aci.SPECIFIED_NAME_IS_BLANK";


	public static final String AUTH_ADD 			= "auth_add";
	public static final String AUTH_DEL 			= "auth_del";
	public static final String MAIN_ACTION 			= "mainAction";
	public static final String NEWACI 				= "newACI";
	public static final String GRANT                = "grant";
	public static final String DENY                 = "deny";
	public static final String READ 				= "r";
	public static final String WRITE 				= "w";
	public static final String READWRITE 			= "rw";
	private static final String TRUE                = "true";
	private static final String FALSE               = "false";




	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */

	public void service(HttpServletRequest req,
						HttpServletResponse res)
	throws ServletException, IOException  {

		this.setUTF8ContentType(res);

		// Extract the parameters
		// the Action is passed as a commandline as well as a
		// parameter. We need to decode this to get the full "real" Action
		String action = req.getParameter("operation");
		String context = req.getParameter("context");
		if (context != null && (context.trim().length() == 0))
		{

		}
		if (action == null || action.trim().length() == 0) { //check for "command" in parameter

			action = req.getParameter("command");
			this.log("in ACIControlServlet : service : ACTION IS NULL / EMPTY:" + action, null);
		}

		HttpSession session = req.getSession(false);
		if (session == null)
			{
				this.forwardToLogonWhenSessionTimedOut(req, res);
			}
			else
			{
				String mainAction = (String)session.getAttribute(MAIN_ACTION);
				String entityType = (String)session.getAttribute("entity_type");
				String entityDN   = (String)session.getAttribute("ACIListServlet.ENTITY_DN");
				UserAuthInfo userAuthInfo = getUserAuthInfo(req);
				AccessRight newACI = (AccessRight) session.getAttribute(NEWACI);
				AccessRight oldACI = (AccessRight) session.getAttribute("oldACI");
				// The error checks below do not stop processing; a null action still reaches
				// action.equals further down.
				if (action == null)
				{
					this.log("in ACIControlServlet : service : - action is null", null);
					this.displayErrorMessage(req, "ACI_PROCESSING_ERROR");
				}
				if (userAuthInfo == null)
				{
					this.log("in ACIControlServlet : service : - userAuthInfo is null", null);
					this.displayErrorMessage(req, "ACI_PROCESSING_ERROR");
				}
				if (entityDN == null)
				{

					this.log("in ACIControlServlet : service : entityDN is null", null);
					this.displayErrorMessage(req, "ACI_PROCESSING_ERROR");

				}
				if (entityType == null)
				{

					this.log("in ACIControlServlet : service : entityType is null", null);
					this.displayErrorMessage(req, "ACI_PROCESSING_ERROR");
				}
				RequestDispatcher dispatcher = null;
				//  add an authorization owner to the ACI
				if (action.equals(AUTH_ADD) | action.equals(AUTH_DEL))
				{
					this.updateAuthOwnerData(req);
					session.removeAttribute("orgDNforSearch");
					session.removeAttribute("buDNForSearch");
					String queryString = "?Tab=authTab";

					dispatcher = this.getServletContext().getRequestDispatcher("/aci_list"+queryString);
					dispatcher.include(req,res);
				}

				// add a principal to the ACI
				else if (action.equals("prin_add_first"))
				{
					this.updateACINameScope(req);
					this.updateACIClassRight(req);
					this.setBooleanPrincipals(req);
					if ("DISPLAY" != null)
					{
						session.setAttribute("operation", "DISPLAY");
					}
					//generate the path
					ACIPathMaker.getPath(req);
					//generate the final path
					ACIPathMaker.getFinalPath(req, "aciSearchForGroup");

					//get the uiContext and set the helpTopic for searchSearch and searchResults
					String uiContext = UIContext.getUIContext(req);
					String helpTopicSearch = "";
					String helpTopicSearchResults = "";
					if (uiContext.equals("myOrganization")) {
						helpTopicSearch = "ORG_ACI_LISTTAB_ADD_aciDetail_addSysRoleSearch";
						helpTopicSearchResults = "ORG_ACI_LISTTAB_ADD_aciDetail_addSysRoleSearchResults";
					}
					else if (uiContext.equals("provisioning")) {
						helpTopicSearch = "PROVISIONING_ACI_LISTTAB_ADD_aciDetail_addSysRoleSearch";
						helpTopicSearchResults = "PROVISIONING_ACI_LISTTAB_ADD_aciDetail_addSysRoleSearchResults";
					}
					// The help topics stay empty for any UI context other than the two named ones.
					String url = "search?operation=prin_add&search_helpTopic="+helpTopicSearch+"&"+ "searchResults_helpTopic"+"="+helpTopicSearchResults;
					//ideally send the forward to to search servlet
					//set the subtreeSearch checkbox as checked here as we always want this value to be true in case of ACIs
					req.setAttribute("orgSubTreeSearch", "true");
					dispatcher = this.getServletContext().getRequestDispatcher("/"+url);
					dispatcher.include(req,res);
				}
				else if (action.equals("prin_add"))
				{
					this.updatePrincipals(req);
					if ("DISPLAY" != null)
					{
						session.setAttribute("operation", "DISPLAY");
					}
					//remove the current org and manager variables from the session here.
					//for every fresh trip to search servlet the scope is set properly
					//and hence we can clean up the existing variables
					session.removeAttribute("orgDNforSearch");
					session.removeAttribute("buDNForSearch");

					dispatcher = this.getServletContext().getRequestDispatcher("/aci_add_mod");
					dispatcher.include(req,res);
				}
				else if (action.equals("prin_del"))
				{
					this.updateACINameScope(req);
					this.updateACIClassRight(req);
					this.updatePrincipals(req);
					this.setBooleanPrincipals(req);
					if ("DISPLAY" != null)
					{
						session.setAttribute("operation", "DISPLAY");
					}
					//remove the current org and manager variables from the session here.
					//for every fresh trip to search servlet the scope is set properly
					//and hence we can clean up the existing variables
					session.removeAttribute("orgDNforSearch");
					session.removeAttribute("buDNForSearch");

					dispatcher = this.getServletContext().getRequestDispatcher("/aci_add_mod");
					dispatcher.include(req,res);
				}
				//  attribute rights
				else if (action.equals("ATTRIBUTE_CONTINUE_ACTION"))
				{
					this.updateACIAttrRight(req);
					if ("DISPLAY" != null)
					{
						session.setAttribute("operation", "DISPLAY");
					}

					dispatcher = this.getServletContext().getRequestDispatcher("/aci_add_mod");
					dispatcher.include(req,res);
				}
				// submit all the ACI information
				else if (action.equals("submit_aci") && mainAction.equals("aci_add"))
				{
					this.updateACINameScope(req);
					this.updateACIClassRight(req);
					this.updatePrincipals(req);
					this.setBooleanPrincipals(req);

					try
					{
						this.addACI(req,userAuthInfo, entityType,entityDN, newACI);
						dispatcher = this.getServletContext().getRequestDispatcher("/aci_list");
						dispatcher.include(req,res);

					} catch (ServletException se)
					{
						/* This condition is true, if adding an ACI fails
						*/
						//redirect it to the operation before this one
						this.rePost(req,res,se.getMessage(),"add");
					}
				}
				else if (action.equals("submit_aci") && mainAction.equals("aci_mod"))
				{
					this.updateACINameScope(req);
					this.updateACIClassRight(req);
					this.updatePrincipals(req);
					this.setBooleanPrincipals(req);

					try
					{
						this.modifyACI(req,userAuthInfo, entityType,entityDN, oldACI,newACI);
						dispatcher = this.getServletContext().getRequestDispatcher("/aci_list");
						dispatcher.include(req,res);

					} catch (ServletException se)
					{
						/* This condition is true, if modifying an ACI fails
						*/
						//redirect it to the operation before this one
						this.rePost(req,res,se.getMessage(),action);
					}
				}
				else if (action.equals("aci_del"))
				{
					// Names are escaped before removal, which matches how updateACINameScope
					// stores names on newly entered ACIs.
					Collection delList = (Vector)session.getAttribute("aciDelList");
					//escape the special characters
					Iterator ite = delList.iterator();
					while(ite.hasNext()){
						AccessRight aR = (AccessRight)ite.next();
						String arName = TextUtility.escapeSpecialCharacters(aR.getName());
						aR.setName(arName);
					}

					// After removal the cached ACI list and the ACIs being edited are dropped from
					// the session, so the list page reloads fresh data.
					this.removeACI(req,entityType,entityDN,delList);
					session.removeAttribute(NEWACI);
					session.removeAttribute("oldACI");
					session.removeAttribute("aci_list");
					dispatcher = this.getServletContext().getRequestDispatcher("/aci_list");
					dispatcher.include(req,res);
				}
			}
	}

	/**
	 * Re-post in case there is an error Display both old and new Actions
	 * @param req the HttpServletRequest object
	 * @param res the HttpServletResponse object
	 * @throws ServletException if there's a servlet related exception
	 * @throws IOException if there is an io exception
	 */
	private void rePost(HttpServletRequest req,
			HttpServletResponse res, String msg, String action)
	throws ServletException, IOException {

		RequestDispatcher dispatcher = null;
		HttpSession session = req.getSession(false);
		// The page is always redisplayed in "aci_mod" mode, even for a failed add. The customClass
		// session value is passed on so that the page keeps the same target class.
		session.setAttribute("operation", "aci_mod");
		req.setAttribute("message",msg);
		String paramName = "customClass";
		String customClass = (String)session.getAttribute(paramName);
		String url = "aci_add_mod"+"?"+paramName+"="+customClass;
		dispatcher = this.getServletContext().getRequestDispatcher("/"+url);

		// Forward errors are only logged, so the caller's ServletException handling ends here.
		try {
			dispatcher.forward(req, res);

		} catch (IOException ioe) {
			SystemLog.getInstance().logFatal(ioe, ioe.getMessage());

		} catch (ServletException se) {
			SystemLog.getInstance().logFatal(se, se.getMessage());

		}
	}

	/**
	 * Modify the ACI of an entity.
	 * @param req the HttpRequest object
	 * @param userAuthInfo the authentication info
	 * @param entityType the entity whose ACI is being modified
	 * @param entityDN the DN of the entity
	 * @param newACI the new access right
	 * @param oldACI the old access right being modified
	 * @throws ServletException if there's a servlet related exception
	 * @throws IOException if there is an io exception
	 */
	private void modifyACI(HttpServletRequest req,
						   UserAuthInfo userAuthInfo,
						   String entityType,
						   String entityDN,
						   AccessRight oldACI,
						   AccessRight newACI)

	throws ServletException, IOException {



		try {
			if(nameExists(req, newACI)) {
				throw new ServletException(SPECIFIED_NAME_EXISTS);
			}
			ACIManager aciManager = this.getACIManagerRemote();
			DistinguishedName  dn = new DistinguishedName(entityDN);
			Subject subject = (Subject)req.getSession().getAttribute("subject");
			AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			aciManager.modifyAccessRight(authObj, dn, oldACI, newACI);
		}
		catch (ApplicationException ae) {
			throw new ServletException(ae.getMessage());
		}
		catch (RemoteException re) {
			throw new ServletException(re.getMessage());
		}
		catch (AppProcessingException ape) {
		   	throw new ServletException(ape.getMessage());
		}
	}


	/**
	 * Add an ACI to an entity.
	 * @param req the HttpRequest object
	 * @param userAuthInfo the authentication info
	 * @param entityType the entity to which the ACI is being added
	 * @param entityDN the DN of the entity
	 * @param newACI the new access right being added
	 * @throws ServletException if there's a servlet related exception
	 * @throws IOException if there is an io exception
	 */
	private void addACI(HttpServletRequest req,
						   UserAuthInfo userAuthInfo,
						   String entityType,
						   String entityDN,
						   AccessRight newACI)

	throws ServletException, IOException {

		try {
			if(nameExists(req, newACI)) {
				throw new ServletException(SPECIFIED_NAME_EXISTS);
			}
			// A blank-name check follows the duplicate check, so an all-blank name against a list
			// holding no blank name reaches this point.
			if(newACI.getName().trim().equals("")) {
				throw new ServletException(SPECIFIED_NAME_IS_BLANK);
			}
			ACIManager aciManager = this.getACIManagerRemote();
			DistinguishedName  dn = new DistinguishedName(entityDN);
			Subject subject = (Subject)req.getSession().getAttribute("subject");
			AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			aciManager.addAccessRight(authObj, dn, newACI);
		}
		catch (AppProcessingException ae) {
			throw new ServletException(ae.getMessage());
		}
		catch (RemoteException re) {
			throw new ServletException(re.getMessage());
		}
		catch (ApplicationException ae) {
			throw new ServletException(ae.getMessage());
		}
	}


	/*
	 * Method to check whether the selected ACI name
	 * (while adding/modifying an existing ACI) exists in a particular
	 * entity or not.
	 * We get the current ACI list and check for this name, if it exists
	 * return true else return false
	 * Attributes: request;
	 */

	private boolean nameExists(HttpServletRequest req, AccessRight newACI) {
		HttpSession session = req.getSession(false);
		Vector aciList = (Vector)session.getAttribute("aci_list");
		String mainAction = (String)session.getAttribute(MAIN_ACTION);
		// The list holds unescaped names, while the name on newACI was escaped by
		// updateACINameScope, so it is unescaped before comparing.
		String newACIName = TextUtility.unEscapeSpecialCharacters(newACI.getName());
		// When adding, the name must differ from every existing ACI. When modifying, the ACI at
		// the "selectedACI" index is skipped so that it can keep its own name.
		if (mainAction.equals("aci_add")) {
		Iterator it = aciList.iterator(); //compare aginst all aci's in the list

			while(it.hasNext()){
				AccessRight ar = (AccessRight)it.next();

				if(ar.getName().equals(newACIName)) {

					return true;
				}
			}
		}
		else {
			//first get aci corresponding to the row selected
			String aciCountStr = (String)session.getAttribute("selectedACI");
			Iterator it = aciList.iterator();
			for(int count = 0;count != aciList.size();count++ ) {
				if (newACI != null)
				{
					// The "selectedACI" session value is parsed on every pass; a missing or
					// non-numeric value throws NumberFormatException.
					if (count == Integer.parseInt(aciCountStr)) {
						continue;
					}
				}
				AccessRight ar = (AccessRight)aciList.elementAt(count);
				if(ar.getName().equals(newACIName)) {
					return true;
				}

			}
		}
		return false;

	}


	/**
	 * Remove an ACI from an entity.
	 * @param req the HttpRequest object
	 * @param entityType the entity for which the ACI is being deleted
	 * @param entityDN the DN of the entity
	 * @param aciDelList the access right to delete
	 * @throws ServletException if there's a servlet related exception
	 * @throws IOException if there is an io exception
	 */
	private void removeACI(HttpServletRequest req,
						   String entityType,
						   String entityDN,
						   Collection aciDelList)

	throws ServletException, IOException {


		try {

			ACIManager aciManager = this.getACIManagerRemote();
			DistinguishedName  dn = new DistinguishedName(entityDN);
			Subject subject = (Subject)req.getSession().getAttribute("subject");
			AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			aciManager.removeAccessRight(authObj, dn, aciDelList);
		}
		catch (AppProcessingException ae) {
			throw new ServletException(ae.getMessage());
		}
		catch (RemoteException re) {
			throw new ServletException(re.getMessage());
		}
		catch (ApplicationException ae) {
			throw new ServletException(ae.getMessage());
		}
	}


	/**
	 * update auth owner data in the ACI.
	 * @param req the HttpServletRequest object
	 * @throws ServletException if there's a servlet related exception
	 * @throws IOException if there is an io exception
	 */
	private void updateAuthOwnerData(HttpServletRequest req)
	throws ServletException, IOException {

	    UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);
	    HttpSession session = req.getSession(false);
	    String entityType   = (String)session.getAttribute("entity_type");
	    String entityDN   = (String)session.getAttribute("ACIListServlet.ENTITY_DN");
	    String action = req.getParameter("operation");
	    if (action == null || action.trim().length() == 0) { //check for "command" in parameter

	            action = req.getParameter("command");
	    }

	    try {
	        DistinguishedName  dn = new DistinguishedName(entityDN);
	        ACIManager aciManager = this.getACIManagerRemote();
	        Collection authOwners = new Vector(0);
	        // The action is read again the same way as in service: "operation" first, then
	        // "command" when that is blank.
	        if (action.equals(AUTH_ADD))
	        {
	        	Object addAOwnObjects[] = MultiSelectUtility.getTotalSelection(req,"sysRoleCB");
	        	String addAOwners[] = null;
	        	if (addAOwnObjects != null)
	        	{
	        		addAOwners = new String[addAOwnObjects.length];
		        	for (int i = 0 ; i < addAOwnObjects.length ; i++)
		        	{
		        		DistinguishedName authOwnerDN;
		        		authOwnerDN = new DistinguishedName((String)addAOwnObjects[i]);
		        		AuthorizationOwner ao = new AuthorizationOwner(authOwnerDN);
		        		authOwners.add(ao);
		        	}
	        	}
	        	// addAOwners is non-null exactly when the search returned a selection, so the
	        	// remote call is made only when there is something to add.
	        	if (addAOwners != null)
	        	{
					Subject subject = (Subject)req.getSession().getAttribute("subject");
					AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
	        		aciManager.addAuthorizationOwner(authObj, dn, authOwners);
	        	}
	        	else
	        	{
	        		this.log("in ACIControlServlet : updateAuthOwnerData: " +
	        				 " NO AUTH OWNERS to be  ADDed  : NOTHING SELECTED IN THE SEARCH ", null );
	        	}
	        }
	        if (action.equals(AUTH_DEL))
	        {
	        	// The owners to delete come from the session list "authDelList", not from request
	        	// parameters.
	        	String[] delAOwners = session.getAttribute("authDelList") != null ?
	        	(String [])session.getAttribute("authDelList") : null;

	        	if (delAOwners != null)
	        	{
		        	for (int i = 0 ; i < delAOwners.length ; i ++)
		        	{
		        		DistinguishedName authOwnerDN = new DistinguishedName(delAOwners[i]);
		        		authOwners.add(new AuthorizationOwner(authOwnerDN));
		        	}
	        	}
	        	if (delAOwners != null)
	        	{
					Subject subject = (Subject)req.getSession().getAttribute("subject");
					AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
	        		aciManager.removeAuthorizationOwner(authObj, dn, authOwners);
	        	}
	        }

	    } catch (AppProcessingException ape) {
	    	throw new ServletException(ape.getMessage());
	    } catch (RemoteException re) {
	    	throw new ServletException(re.getMessage());
	    } catch (ApplicationException ae) {
	    	throw new ServletException(ae.getMessage());
	    }

	}


	/**
	 * update the attribute rights to the ACI.
	 * @param req the HttpServletRequest object
	 * @throws ServletException if there's a servlet related exception
	 */
	private void updateACIAttrRight(HttpServletRequest req)
	throws ServletException {

		HttpSession session = req.getSession(false);
		UserAuthInfo userAuthInfo = this.getUserAuthInfo(req);
		String entityType = (String)session.getAttribute("entity_type");
		String entityDN   = (String)session.getAttribute("ACIListServlet.ENTITY_DN");
		AccessRight newACI = (AccessRight)session.getAttribute(NEWACI);
		if (newACI == null) {
			this.displayErrorMessage(req, "ACI_PROCESSING_ERROR");
		}


		String oldAction = null;
		String newReadAction = null;
		String newWriteAction = null;
		Collection attrRtCol = null;
		Collection permList = newACI.getPermissions();
		Iterator iPermList = permList.iterator();
		if (permList == null) {
			this.log("in ACIControlServlet : updateACIAttrRight :  -  PERM LIST IS NULL", null);
			this.displayErrorMessage(req, "ACI_PROCESSING_ERROR");
		}

		// Initialize
		Collection newReadGrantAttrList 		= new Vector();
		Collection newReadDenyAttrList 			= new Vector();
		Collection newWriteGrantAttrList 		= new Vector();
		Collection newWriteDenyAttrList 		= new Vector();
		Collection newReadWriteGrantAttrList 	= new Vector();
		Collection newReadWriteDenyAttrList 	= new Vector();

		// Flags
		boolean flagGrant 				= false;
		boolean flagDeny  				= false;
		boolean flagReadGrant 			= false;
		boolean flagWriteGrant 			= false;
		boolean flagReadWriteGrant 		= false;
		boolean flagReadDeny 			= false;
		boolean flagWriteDeny 			= false;
		boolean flagReadWriteDeny 		= false;
		boolean newReadGrantAll 		= false;
		boolean newWriteGrantAll 		= false;
		boolean newReadWriteGrantAll 	= false;
		boolean newReadDenyAll 			= false;
		boolean newWriteDenyAll 		= false;
		boolean newReadWriteDenyAll		= false;
		AttributeRight attrRt = null;
		String operation = null;
		Collection attrCol = null;
		String attr = null;
		String customAttr = null;

		Locale locale = this.getLocale(req);
		I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");
		String customClass = newACI.getTarget();
		// If the lookup fails, this is null and processing stops, because the size comparisons
		// below would treat zero selections against an empty list as "all".
		Collection attrNameCol = getAllAttributes(req,customClass);
		if (attrNameCol == null) {
			this.displayErrorMessage(req, "ACI_PROCESSING_ERROR");
		}
		Iterator iAttrNameCol = attrNameCol.iterator();
		while (iAttrNameCol.hasNext())
		{
			attr = (String)iAttrNameCol.next();
			if (attr.equals("aci"))
			{

			}
			else
			{
				customAttr = customLabels.getMessage(locale, attr);
				newReadAction = req.getParameter(READ + attr);
				newWriteAction = req.getParameter(WRITE + attr);
				// An attribute whose read or write parameter is absent makes equals throw on null;
				// the exception is swallowed and the remaining checks for that attribute are
				// skipped. For example, a missing read parameter also drops its write choice.
				try
				{
					if (newReadAction.equals(GRANT))
					{
						newReadGrantAttrList.add(attr);
					}
					if (newReadAction.equals(DENY))
					{
						newReadDenyAttrList.add(attr);
					}
					if (newWriteAction.equals(GRANT))
					{
						newWriteGrantAttrList.add(attr);
					}
					if (newWriteAction.equals(DENY))
					{
						newWriteDenyAttrList.add(attr);
					}
				}
				catch (Exception ex) {}
			}

		}
		// The "aci" attribute is never listed by the loop above, so when the class has it, "all
		// attributes" means every attribute but one. Example: 5 names including "aci" and 4 read
		// grants gives 5 == 4 + 1, so read is granted for all.
		if(attrNameCol.contains("aci"))
		{
			if (attrNameCol.size() == (newReadGrantAttrList.size() + 1) )
			{
				newReadGrantAll = true;
			}
			if (attrNameCol.size() == (newReadDenyAttrList.size() + 1) )
			{
				newReadDenyAll = true;
			}
			if (attrNameCol.size() == (newWriteGrantAttrList.size() + 1) )
			{
				newWriteGrantAll = true;
			}
			if (attrNameCol.size() == (newWriteDenyAttrList.size() + 1)  )
			{
				newWriteDenyAll = true;
			}
		}
		else
		{
			if (attrNameCol.size() == (newReadGrantAttrList.size()) )
			{
				newReadGrantAll = true;
			}
			if (attrNameCol.size() == (newReadDenyAttrList.size()) )
			{
				newReadDenyAll = true;
			}
			if (attrNameCol.size() == (newWriteGrantAttrList.size()) )
			{
				newWriteGrantAll = true;
			}
			if (attrNameCol.size() == (newWriteDenyAttrList.size())  )
			{
				newWriteDenyAll = true;
			}
		}

		if (newReadGrantAll && newWriteGrantAll)
		{
			newReadWriteGrantAll = true;
		}
		if (newReadDenyAll && newWriteDenyAll)
		{
			newReadWriteDenyAll = true;
		}

		// When an attribute is granted for both read and write, it moves into the read-write list.
		// This is skipped when read and write are both granted for all attributes, because that
		// case becomes a single read-write-all right below.
		if (!newReadWriteGrantAll)
		{
			Iterator iNewWriteGrantAttrList = newWriteGrantAttrList.iterator();
			while (iNewWriteGrantAttrList.hasNext())
			{
				attr = (String)iNewWriteGrantAttrList.next();

				if (newReadGrantAttrList.contains(attr))
				{	iNewWriteGrantAttrList.remove();
					newReadGrantAttrList.remove(attr);
					newReadWriteGrantAttrList.add(attr);
				}
			}
		}
		if (!newReadWriteDenyAll)
		{
			Iterator iNewWriteDenyAttrList = newWriteDenyAttrList.iterator();
			while (iNewWriteDenyAttrList.hasNext())
			{
				attr = (String)iNewWriteDenyAttrList.next();

				if (newReadDenyAttrList.contains(attr))
				{	iNewWriteDenyAttrList.remove();
					newReadDenyAttrList.remove(attr);
					newReadWriteDenyAttrList.add(attr);
				}
			}
		}

		// An "all" flag replaces the explicit list, so the list is emptied to avoid naming the
		// attributes twice.
		if (newReadGrantAll)
			newReadGrantAttrList.clear();
		if (newWriteGrantAll)
			newWriteGrantAttrList.clear();
		if (newReadDenyAll)
			newReadDenyAttrList.clear();
		if (newWriteDenyAll)
			newWriteDenyAttrList.clear();
		// Read-write-all takes over from the separate read-all and write-all flags, so they are
		// reset and only one for-all right is emitted.
		if (newReadWriteGrantAll)
		{
			newReadWriteGrantAttrList.clear();
			newReadGrantAll  = false;
			newWriteGrantAll = false;
		}
		if (newReadWriteDenyAll)
		{
			newReadWriteDenyAttrList.clear();
			newReadDenyAll  = false;
			newWriteDenyAll = false;
		}


		// This first pass only records whether a GRANT or DENY Permission already exists. New
		// Permissions are created after it, because adding to the collection while this iterator
		// is open would invalidate it.
		while (iPermList.hasNext()) {
			Permission perm = (Permission)iPermList.next();
			if (perm == null) {
				this.displayErrorMessage(req, "ACI_PROCESSING_ERROR");
			}
			oldAction = perm.getAction();
			if (oldAction.equals(GRANT)) {
				flagGrant = true;
			}
			if (oldAction.equals(DENY)) {
				flagDeny = true;
			}
		}
		if (!flagGrant && (!newReadGrantAttrList.isEmpty()
				|| !newWriteGrantAttrList.isEmpty()
				|| !newReadWriteGrantAttrList.isEmpty()
				|| newReadGrantAll
				|| newWriteGrantAll
				|| newReadWriteGrantAll)
			)
		{
			Permission newGrantPerm = new Permission();
			newGrantPerm.setAction(GRANT);
			//add it to the top level
			newACI.getPermissions().add(newGrantPerm);
		}
		if (!flagDeny && (!newReadDenyAttrList.isEmpty()
			|| !newWriteDenyAttrList.isEmpty()
			|| !newReadWriteDenyAttrList.isEmpty()
			|| newReadDenyAll
			|| newWriteDenyAll
			|| newReadWriteDenyAll)
		   )
		{
			Permission newDenyPerm = new Permission();
			newDenyPerm.setAction(DENY);
			newACI.getPermissions().add(newDenyPerm);
		}
		// The iterator is made again so that Permissions added just above are also visited. Every
		// Permission has its attribute rights cleared, so an action with no remaining selections
		// is left with none.
		iPermList = permList.iterator();
		while (iPermList.hasNext()) {
			Permission perm = (Permission)iPermList.next();
			oldAction = perm.getAction();
			attrRtCol = perm.getAttributeRights();
			attrRtCol.clear();
			attrRtCol = null;
			if (oldAction.equals(GRANT)) {
				// This condition is true when the list is non-empty or the all flag is set, so an
				// AttributeRight is added only when it would grant something. The same pattern is
				// used for the five blocks that follow.
				if (!(newReadGrantAttrList.isEmpty() && !newReadGrantAll))
				{

					AttributeRight newAR = new AttributeRight();
					newAR.setOperations(READ);
					newAR.setForAllAttributes(newReadGrantAll);
					Iterator iNewReadGrantAttrList = newReadGrantAttrList.iterator();
					while (iNewReadGrantAttrList.hasNext())
					{
						String attrName = (String)iNewReadGrantAttrList.next();
						newAR.getAttributes().add(attrName);
					}
					perm.addAttributeRight(newAR);
				}
				if (!(newWriteGrantAttrList.isEmpty() && !newWriteGrantAll))
				{
					AttributeRight newAR = new AttributeRight();
					newAR.setOperations(WRITE);
					newAR.setForAllAttributes(newWriteGrantAll);
					Iterator iNewWriteGrantAttrList = newWriteGrantAttrList.iterator();
					while (iNewWriteGrantAttrList.hasNext())
					{
						String attrName = (String)iNewWriteGrantAttrList.next();
						newAR.getAttributes().add(attrName);
					}
					perm.addAttributeRight(newAR);
				}
				if (!(newReadWriteGrantAttrList.isEmpty() && !newReadWriteGrantAll))
				{
					AttributeRight newAR = new AttributeRight();
					newAR.setOperations(READWRITE);
					newAR.setForAllAttributes(newReadWriteGrantAll);
					Iterator iNewReadWriteGrantAttrList = newReadWriteGrantAttrList.iterator();
					while (iNewReadWriteGrantAttrList.hasNext())
					{
						String attrName = (String)iNewReadWriteGrantAttrList.next();
						newAR.getAttributes().add(attrName);
					}
					perm.addAttributeRight(newAR);
				}
			}
			if (oldAction.equals(DENY)) {
				if (!(newReadDenyAttrList.isEmpty() && !newReadDenyAll))
				{
					AttributeRight newAR = new AttributeRight();
					newAR.setOperations(READ);
					newAR.setForAllAttributes(newReadDenyAll);
					Iterator iNewReadDenyAttrList = newReadDenyAttrList.iterator();
					while (iNewReadDenyAttrList.hasNext())
					{
						String attrName = (String)iNewReadDenyAttrList.next();
						newAR.getAttributes().add(attrName);
					}
					perm.addAttributeRight(newAR);
				}
				if (!(newWriteDenyAttrList.isEmpty() && !newWriteDenyAll))
				{
					AttributeRight newAR = new AttributeRight();
					newAR.setOperations(WRITE);
					newAR.setForAllAttributes(newWriteDenyAll);
					Iterator iNewWriteDenyAttrList = newWriteDenyAttrList.iterator();
					while (iNewWriteDenyAttrList.hasNext())
					{
						String attrName = (String)iNewWriteDenyAttrList.next();
						newAR.getAttributes().add(attrName);
					}
					perm.addAttributeRight(newAR);
				}
				if (!(newReadWriteDenyAttrList.isEmpty() && !newReadWriteDenyAll))
				{
					AttributeRight newAR = new AttributeRight();
					newAR.setOperations(READWRITE);
					newAR.setForAllAttributes(newReadWriteDenyAll);
					Iterator iNewReadWriteDenyAttrList = newReadWriteDenyAttrList.iterator();
					while (iNewReadWriteDenyAttrList.hasNext())
					{
						String attrName = (String)iNewReadWriteDenyAttrList.next();
						newAR.getAttributes().add(attrName);
					}
					perm.addAttributeRight(newAR);
				}
			}
		}
	}

	/**
	 * get all possible attributes for the class.
	 * @param req the HttpServletRequest object
	 * @param customClass the class whose attribute names are returned
	 */
	private Collection getAllAttributes(HttpServletRequest req, String customClass) {
		ACIManager aciManager = null;
		Collection attrNameCol = new Vector();
		try {
			aciManager = getACIManagerRemote();
			Subject subject = (Subject)req.getSession().getAttribute("subject");
			AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			attrNameCol = aciManager.getAllAttributeNames(authObj, customClass);
		} catch (Exception e)
		{
			this.log(" ACIControlServlet : getAllAttributes() Exception : ", e);
			attrNameCol = null;
		}
		return attrNameCol;
	}

	/**
	 * set the name and scope of the new ACI to be added
	 * @param req the HttpServletRequest object
	 * @throws ServletException if there's a servlet related exception
	 */
	public static void updateACINameScope(HttpServletRequest req)
	throws ServletException, IOException {

		HttpSession session = req.getSession(false);
		AccessRight newACI = (AccessRight)session.getAttribute(NEWACI);
		String mainAction = (String)session.getAttribute(MAIN_ACTION);
		// The name is escaped before it is stored on the ACI; nameExists unescapes it when
		// comparing.
		String name = TextUtility.escapeSpecialCharacters(req.getParameter("aciName"));
		if (name == null) {
			log(" \n ACIControlServlet : ACIControlServlet : updateACINameScope : NAME IS NULL", null);
		}
		// A missing "aciName" parameter is only logged, and trim then fails on null.
		newACI.setName(name.trim());
		String scope = req.getParameter("scopeRadio");
		if (scope == null) {
			log("ACIControlServlet : SCOPE IS NULL", null);
		}
		newACI.setScope(scope);
	}

	/**
	 * update the ClassOperations and SubjectAccessRights to the current ACI.
	 * the subjectAccessRights are updated separately. the classOperations rights
	 * are updated in this function
	 * @param req the HttpServletRequest object
	 * @throws ServletException if there's a servlet related exception
	 */
	public static void updateACIClassRight(HttpServletRequest req)
	throws ServletException, IOException {

		HttpSession session = req.getSession(false);
		AccessRight newACI = (AccessRight)session.getAttribute(NEWACI);
		String entityType = req.getParameter("context");
		String classRt = null;
		String newAction = null;
		Collection classRtCol = null;
		Collection permList = newACI.getPermissions();
		Iterator iPermList = permList.iterator();

		// Initialize
		Collection newGrantCRList 			= new Vector();
		Collection newDenyCRList 			= new Vector();
		Collection newCRList	 			= new Vector();
		boolean flagGrant					= false;
		boolean flagDeny					= false;
		boolean flagNone					= false;

		while (iPermList.hasNext())
		{
			Permission perm = (Permission)iPermList.next();
			String oldAction = perm.getAction();
			if (oldAction.equals(GRANT))
			{
				flagGrant = true;
			}
			if (oldAction.equals(DENY))
			{
				flagDeny = true;
			}
		}

		//  class operations
		Collection totalCRCol = CategoryClassOperations.getClassOperationsAllowedOnCategory(entityType);
		Iterator iTotalCRcol = totalCRCol.iterator();
		while (iTotalCRcol.hasNext())
		{
			classRt = (String)iTotalCRcol.next();
			// Each allowed class operation is read from a request parameter of the same name. A
			// missing parameter is skipped and an unknown value is neither granted nor denied; in
			// both cases the operation ends up absent from both lists.
			newAction = req.getParameter(classRt);
			if (newAction == null)
			{
				log(" ACIControlServlet : updateACIClassRight : NEW ACTION IS NULL", null);
				continue;
			}
			if (newAction.equals(GRANT))
			{
				newGrantCRList.add(classRt);
			}
			else if (newAction.equals(DENY))
			{
				newDenyCRList.add(classRt);
			}


		}
		// A GRANT or DENY Permission is created only when the ACI has none of that action yet and
		// at least one class operation was set to it, so one Permission per action is kept; the
		// loop below then fills every Permission of that action.
		if (!flagGrant && (newGrantCRList.isEmpty() == false))
		{
			Permission newGrantPerm = new Permission();
			newGrantPerm.setAction(GRANT);
			newACI.getPermissions().add(newGrantPerm);
		}
		if (!flagDeny && (newDenyCRList.isEmpty() == false))
		{
			Permission newDenyPerm = new Permission();
			newDenyPerm.setAction(DENY);
			newACI.getPermissions().add(newDenyPerm);
		}

		// This iterator runs over the same collection the new Permissions were just added to, so a
		// Permission created above receives its class rights here. Each matching Permission has
		// its class rights cleared first, so the request fully replaces earlier choices rather
		// than merging with them.
		iPermList = permList.iterator();
		while (iPermList.hasNext())
		{
			Permission perm = (Permission)iPermList.next();
			String oldAction = perm.getAction();
			if (oldAction.equals(GRANT))
			{
				Collection cRCol = perm.getClassRights();
				cRCol.clear();
				Iterator iNewGrantCRList = newGrantCRList.iterator();
				while(iNewGrantCRList.hasNext())
				{
					String cR = (String)iNewGrantCRList.next();
					perm.addClassRight(cR);
				}
			}
			if (oldAction.equals(DENY))
			{
				Collection cRCol = perm.getClassRights();
				cRCol.clear();
				Iterator iNewDenyCRList = newDenyCRList.iterator();
				while(iNewDenyCRList.hasNext())
				{
					String cR = (String)iNewDenyCRList.next();
					perm.addClassRight(cR);
				}
			}

		}

	}

	/**
	 * update the system role principals of the ACI.
	 * @param req the HttpServletRequest object
	 * @throws ServletException if there's a servlet related exception
	 */
	public static void updatePrincipals(HttpServletRequest req)
	throws ServletException, IOException {
		HttpSession session = req.getSession(false);
		AccessRight newACI = (AccessRight)session.getAttribute(NEWACI);

		String action = req.getParameter("operation");
		if (action == null || action.trim().length() == 0) { //check for "command" in parameter
		        action = req.getParameter("command");
		}
		Collection sysRoles = newACI.getRoles();
		Iterator iRoles = sysRoles.iterator();
		while(iRoles.hasNext()){
			String sR = (String)iRoles.next();

		}

		boolean removeCheck = false;
		boolean addCheck 	= false;
		//  delete a principal
		if (action.equals("prin_del")) {
			String delPrincipals[] = req.getParameterValues("principals");
			if (delPrincipals != null) {
				for ( int i = 0 ; i < delPrincipals.length ; i++)
				{
					//delete the principals from the new ACI
					//this will affect the model and cause the final changes to be reflected
					removeCheck = sysRoles.remove(delPrincipals[i]);
				}
			}

		}
		// add the selected principals
		if (action.equals("prin_add"))
		{

			Object selPrincipals[] = MultiSelectUtility.getTotalSelection(req,"sysRoleCB");
			if (selPrincipals != null)
			{
				for ( int i = 0 ; i < selPrincipals.length ; i++)
				{

						// The contains check keeps each role only once, even when the same role is
						// selected across several searches.
						if ((!sysRoles.contains((String)selPrincipals[i]))) {
							addCheck = sysRoles.add((String)selPrincipals[i]);
						}
				}
			}
		}

	}

	/**
	 * set the boolean principals self,supervisor, domainadmin, sponsor to the
	 * ACI.
	 * @param req the HttpServletRequest object
	 * @throws ServletException if there's a servlet related exception
	 */
	public static void setBooleanPrincipals(HttpServletRequest req)
	throws ServletException, IOException {
		try {
			HttpSession session = req.getSession(false);
			AccessRight newACI = (AccessRight)session.getAttribute(NEWACI);

			// Each flag changes the ACI only when its parameter is present. A value of "true" adds
			// the fixed principal name and "false" removes it, while any other value or an absent
			// parameter leaves the principal as it is.
			String selfString = req.getParameter("aciSelf");

			boolean self = false;
			if (selfString != null) {

				if (selfString.equals(TRUE))
				{
					newACI.getPrincipals().add("self");
				}
				else if (selfString.equals(FALSE)) {
					newACI.getPrincipals().remove("self");
				}
			}

			String supervisorString = req.getParameter("aciSupervisor");
			boolean supervisor = false;

			if (supervisorString != null) {
				if (supervisorString.equals(TRUE))
				{
					newACI.getPrincipals().add("supervisor");

				}
				else if (supervisorString.equals(FALSE)) {
					newACI.getPrincipals().remove("supervisor");

				}
			}

			String domainAdminString = req.getParameter("aciDomainAdmin");
			boolean domainAdmin = false;

			if (domainAdminString != null) {
				if (domainAdminString.equals(TRUE))
				{
					newACI.getPrincipals().add("administrator");
				}
				else if (domainAdminString.equals(FALSE)) {
					newACI.getPrincipals().remove("administrator");
				}
			}

			String sponsorString = req.getParameter("aciSponsor");
			boolean sponsor = false;

			if (sponsorString != null) {
				if (sponsorString.equals(TRUE))
				{
					newACI.getPrincipals().add("sponsor");
				}
				else if (sponsorString.equals(FALSE)) {
					newACI.getPrincipals().remove("sponsor");
				}
			}
		} catch (Exception e) {};

	}



	/**
	* get the Remote ACIManager
	* @return the homeInterface of ACIManager
	* @throws AppProcessingException if there is an application exception
	*/
	private ACIManager getACIManagerRemote()
		throws AppProcessingException, RemoteException {

		ACIManager aciManager = null;
		ACIManagerHome aciManagerHome = null;

		try {

		// A new remote ACIManager is created on every call. Every failure, including an unexpected
		// one, is reported as an AppProcessingException.
		aciManagerHome = (ACIManagerHome) EJBFactory.getHome("enroleejb.ACIManagerHome", ACIManagerHome.class);

		aciManager = aciManagerHome.create();
		return aciManager;

		} catch (NamingException fe)
		{
		throw new AppProcessingException(fe.getMessage());

		}
		catch (CreateException fe)
		{

		throw new AppProcessingException(fe.getMessage());
		}
		catch (Exception e)
		{
			throw new AppProcessingException(e.getMessage());
		}


		}

	/**
	* logs messages for debugging purposes
	* @param message the message to be logged
	* @param e the exception to be reported
	*
	*/

	private static void log(String message, Exception e) {

		// Messages are logged at debug level under this class's name.
		SystemLog.getInstance().logDebug(ACIControlServlet.class.getName(), message, e);

	}
}
