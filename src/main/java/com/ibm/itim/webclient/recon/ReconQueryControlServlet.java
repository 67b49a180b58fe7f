/*
 * Edits the reconciliation queries held on the "currentReconUnit" session attribute, choosing a
 * handler by the query_action request parameter. The add, delete and save handlers change only the
 * session copy and then redisplay it through /recon_display. The "modify" action goes to
 * updateReconQuery instead. That handler checks that the user may reconcile the service, replaces
 * the unit's queries with a single query from the form, merges the unit into the "reconunits"
 * session list and stores that list through the ReconManager EJB before forwarding to /recon_list.
 * Handlers log failures and redisplay them with a localized message through forwardToServlet.
 */
package com.ibm.itim.webclient.recon;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.recon.ReconManager;
import com.ibm.itim.apps.ejb.recon.ReconManagerHome;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationAttributes;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationQuery;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet is to be used to:
 *  1) Add a single recon query to recon query collection.
 *  2) Modify an existing recon query 
 *  3) Add/Modify/Delete a set of recon queries chosen. 
 */
public class ReconQueryControlServlet extends BaseServlet {
    /**
     * Rebuilt at the start of every service call and read only by the handlers' error paths, so
     * error text follows the current request's locale.
     */
    private I18NMessage err_messages;
    /**
     * JNDI name that updateReconQuery uses to look up the ReconManager home on each call.
     */
    private static final String RECON_JNDI = "enroleejb.ReconManagerHome";
    

    /**
     * Message keys resolved through err_messages when the matching handler fails; the save and
     * modify paths both use ERROR_MODIFY_QUERY.
     */
    private static final String ERROR_ADD_QUERY                    = "com.ibm.itim.webclient.recon.QUERY_ADD_ERROR";
    private static final String ERROR_DELETE_QUERY                 = "com.ibm.itim.webclient.recon.QUERY_DELETE_ERROR";
    private static final String ERROR_MODIFY_QUERY                 = "com.ibm.itim.webclient.recon.QUERY_MODIFY_ERROR";
    
	/**
	 * Request parameter names. ADD_QUERY carries the filter for the add action and also for the
	 * save and modify actions.
	 */
	protected static final String ADD_QUERY                 = "addQuery";
	protected static final String BASE_TO_MODIFY            = "base_to_modify";
	protected static final String DELETE_QUERY              = "delete_query";
	protected static final String INDEX_TO_MODIFY           = "index_to_modify";
	protected static final String QUERY_TO_MODIFY           = "query_to_modify";
	protected static final String QUERY_ACTION              = "query_action";
	protected static final String SEARCH_BASE               = "searchBase";
	/**
	 * Checkbox values arrive under this prefix, so getAttributes reads the parameter
	 * "multiple.data.reconAttributes".
	 */
	private static final String MULTIPLE_DATA_PREFIX        = "multiple.data.";

    /**
     * Handles the action of adding/deleting/modifying/saving recon queries for Reconciliation
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
    {
     	setUTF8ContentType(res);
     	// Built per request from the caller's locale before any handler runs, because every
     	// handler's catch block reads it.
     	err_messages = new I18NMessage(this.getLocale(req),"tmsMessages");

   	 	// The value "modify" is routed to updateReconQuery. Any value that matches none of the
   	 	// four branches produces no output from this servlet.
   	 	String action = req.getParameter(QUERY_ACTION);
   	 	if ( action.equals("add") )
   	 	{
   	 		addReconQuery(req, res);
   	 	}
   	 	else if ( action.equals("delete") )
   	 	{
   	 		deleteReconQuery(req, res);
   	 	}
   	 	else if ( action.equals("modify") )
   	 	{
   	 		updateReconQuery(req, res);
   	 	}
   	 	else if ( action.equals("save") )
   	 	{
   	 		saveReconQuery(req, res);
   	 	}
    }
    

    /**
     * Adds a recon query into the recon unit
     */
    private void addReconQuery(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
		try
		{
		    RequestDispatcher dispatcher = null;     
		     
			// Get recon unit from session.
			HttpSession session = req.getSession(false);
			// The unit is changed in place and then set on the session again, so the session
			// attribute holds the edited list.
			ReconciliationUnit ru = (ReconciliationUnit)session.getAttribute("currentReconUnit");

			Collection reconQueryList=ru.getReconQueries();  
					 
			ReconciliationQuery rq = new ReconciliationQuery();
			String reqQuery = req.getParameter(ADD_QUERY);
			String reqBase = req.getParameter(SEARCH_BASE);

			ReconciliationAttributes attributes = getAttributes(req);

			// A non-blank filter adds a query with that filter and, if present, its base.
			// Otherwise a non-blank base adds a base-only query. If both are blank, nothing is
			// added but the page is still redisplayed. Example: addQuery "(uid=a)" with searchBase
			// " " adds a filter-only query.
			if ( reqQuery != null && !reqQuery.trim().equals("") )
			{
				// This query has a filter and possibly a base, add it to the list.
				if ( !(reqBase == null || reqBase.trim().equals("")) ) 
	                rq.setBase(reqBase);

				rq.setFilter(reqQuery);
				reconQueryList.add(rq);
				ru.setReconQueries(reconQueryList);
				session.setAttribute("currentReconUnit", ru);
			}
			else if ( reqBase != null && !reqBase.trim().equals("") )
			{
				// This query has no filter, add it to the list.
				rq.setBase(reqBase);
				reconQueryList.add(rq);
				ru.setReconQueries(reconQueryList);
				session.setAttribute("currentReconUnit", ru);
			}

            // When neither filter nor base was given, rq was never added to the list, so these
            // attributes do not reach the unit.
            if ( !attributes.isEmpty() )
            	rq.setAttributes(attributes);

            // update recon display once the recon query is added to the list
            req.setAttribute("tabselected", "query");
            UIContext.getUIContext(req);

            // Uses include rather than forward, so the display output is written into this same
            // response.
            dispatcher = getServletContext().getRequestDispatcher("/recon_display");
            dispatcher.include(req,res);
	    }
	    catch (IllegalArgumentException e) {
            forwardToErrorDisplay(req,res, e.getMessage());
	   } // end catch
	   catch (Exception e) 
	   {
			SystemLog.getInstance().logError(this,"Exception: ",e);
			
			String error = err_messages.getMessage(ERROR_ADD_QUERY );
			forwardToServlet(req, res, error);
	   }
    }
 	
 	/**
 	 * Deletes selected queries from the recon query collection
 	 */
	 private void deleteReconQuery(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
	 {
		 try
		 {
                     // Localized "filter" and "base" words are needed to rebuild each query's
                     // label the same way the selection list shows it.
                     I18NMessage labels = new I18NMessage(this.getLocale(req), "Labels");
            RequestDispatcher dispatcher = null;

            // Get recon unit from the session
            HttpSession session = req.getSession(false);

                     // Each value is the display label of one query to remove. A missing parameter
                     // skips the loop, and the page is redisplayed unchanged.
                     String[] deleteQueryList = req.getParameterValues(DELETE_QUERY);
			
			Collection reconQueryList = null;
			
			for (int i = 0; deleteQueryList != null && i < deleteQueryList.length; i++) 
			{
		     // The unit is read from the session again on each pass, so removals from earlier
		     // labels carry into later ones.
		     ReconciliationUnit ru = (ReconciliationUnit)session.getAttribute("currentReconUnit");
				 reconQueryList=ru.getReconQueries();
				 Collection reconQueryListNew = new Vector();

                                     for (Iterator ite = reconQueryList.iterator(); ite.hasNext();) 
				 {
				 	ReconciliationQuery rc = (ReconciliationQuery)ite.next();
                                             // The label takes one of three forms: "filter F, base
                                             // B", "filter F" or "base B". A query with neither
                                             // part gets an empty label. Example: filter (cn=x)
                                             // with base ou=a gives "<filter> (cn=x), <base>
                                             // ou=a".
                                             String href_string="";
				 	String filter_string = rc.getFilter();
				 	String base_string = rc.getBase();
					 	
                                             if (!(filter_string==null || filter_string.trim().equals(""))) 
				 	{
				 			if (!(base_string==null || base_string.trim().equals(""))) 
				 			{
                                                             href_string = labels.getMessage("filter")+" " + filter_string + ", " + labels.getMessage("base") + " " + base_string;
                                                         } else
                                                         {
                                                             href_string = labels.getMessage("filter")+" " + filter_string;
                                                         }
				 		} // end if
				 		else if ( !(base_string==null || base_string.trim().equals("") )) 
				 		{
                                                     href_string = labels.getMessage("base") + " " + base_string;
                                                 }
                                                     
                                                     // Every query whose label equals the selected one is
                                                     // dropped, so queries that share a label are removed
                                                     // together.
                                                     if (!href_string.equals(deleteQueryList[i])) {
                                                         reconQueryListNew.add(rc);
                                                     }
                                                 }
                                                     
				 ru.setReconQueries(reconQueryListNew);
				 session.setAttribute("currentReconUnit", ru);
				}

            req.setAttribute("tabselected", "query");
            // The extra "save" operation attribute is set only on this path before the include.
            req.setAttribute("operation", "save");
            UIContext.getUIContext(req);

            dispatcher = getServletContext().getRequestDispatcher("/recon_display");
            dispatcher.include(req,res);
                     
         		
		 }
		 catch (Exception e) {
		 	SystemLog.getInstance().logError(this,"Exception: ",e);
					
		 	String error = err_messages.getMessage(ERROR_DELETE_QUERY);
					
		 	forwardToServlet(req, res, error);
		 }
	 }

  	/**
 	 * Modifies an existing recon query in the recon query collection
 	 */
	 private void modifyReconQuery(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
	 {
		 try
		 {

			 RequestDispatcher dispatcher = null;     
			 
			 String index_string = req.getParameter(INDEX_TO_MODIFY);
			 // The index is 1-based: index_to_modify=1 selects element 0 below. A non-numeric or
			 // out-of-range value throws, and the catch block reports the modify error.
			 int req_index = (new Integer(index_string)).intValue();
                     HttpSession session = req.getSession(false);                     
			 ReconciliationUnit ru = (ReconciliationUnit)session.getAttribute("currentReconUnit");
			 Collection reconQueryList=ru.getReconQueries();  
			 // The queries are copied into a Vector to allow positional access, so positions
			 // follow the collection's iteration order.
			 Vector v = new Vector(reconQueryList);
                     ReconciliationQuery selectedRQ = (ReconciliationQuery)v.elementAt(req_index - 1);
                     String queryModify = req.getParameter(QUERY_TO_MODIFY);
                     String baseModify = req.getParameter(BASE_TO_MODIFY);

                     ReconciliationAttributes attributes = getAttributes(req);

				 // A blank filter and a blank base together mean "remove the selected query".
				 // Removal uses equals, so any query equal to it is also dropped. A missing
				 // parameter throws and is reported as the modify error.
				 if (queryModify.trim().equals("") && baseModify.trim().equals("")) {
				 	Collection reconQueryListNew = new Vector();
				 
	                      for (Iterator ite = reconQueryList.iterator(); ite.hasNext();) 
				 	 {
				 	 	ReconciliationQuery rc = (ReconciliationQuery)ite.next();
				 			 	
				 	 		if ( !rc.equals(selectedRQ)) 
				 	 		{
                                             reconQueryListNew.add(rc);
                                         }
                                     }
                                     ru.setReconQueries(reconQueryListNew);
				 }
				 else
				 {
                     // Otherwise the base and filter are both overwritten, even when only one of
                     // them is blank.
                     selectedRQ.setBase(baseModify);
                     selectedRQ.setFilter(queryModify);
				 }

            // If the query was just removed above, these attributes land on an object that is no
            // longer in the unit's list.
            if ( !attributes.isEmpty() )
            	selectedRQ.setAttributes(attributes);
            
            session.setAttribute("currentReconUnit", ru);     

            req.setAttribute("tabselected", "query");
            UIContext.getUIContext(req);

            dispatcher = getServletContext().getRequestDispatcher("/recon_display");
            dispatcher.include(req,res);

					
		 }
		 catch (Exception e) {
		 	SystemLog.getInstance().logError(this,"Exception: ",e);
					
		 	String error = err_messages.getMessage(ERROR_MODIFY_QUERY );
					
		 	forwardToServlet(req, res, error);
		 }
	 }
	 
	 
		 /**
		  * Replaces the queries of the current recon unit with the single query from the form
		  */
		 private ReconciliationUnit getCurrentReconUnit(HttpServletRequest req,
				 										  HttpServletResponse res) throws ServletException, IOException 
		 {
			 HttpSession session = req.getSession(false);

			 ReconciliationUnit ru = (ReconciliationUnit)session.getAttribute("currentReconUnit");
			 // The new single-element collection replaces every existing query of the unit. No
			 // base is read from the form, so the query never has one.
			 Collection v = new Vector(1); 

			 ReconciliationQuery selectedRQ = new ReconciliationQuery();                     
			 String queryModify = req.getParameter(ADD_QUERY);

			 ReconciliationAttributes attributes = getAttributes(req);

			 // An empty or absent filter leaves the query without a filter, but it is still added.
			 if (queryModify != null && queryModify.length() > 0) 
                 selectedRQ.setFilter(queryModify);
			 
			 if (! attributes.isEmpty())
			 	selectedRQ.setAttributes(attributes);
			 
			 v.add(selectedRQ);
			 ru.setReconQueries(v);
			 session.setAttribute("currentReconUnit",ru);

			 return ru;
		 }	

		/**
		 * Changes only the session unit and then forwards, rather than includes, to
		 * /recon_display. Nothing is sent to the ReconManager here.
		 */
		private void saveReconQuery(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
		{
			try
			{
				RequestDispatcher dispatcher = null; 
				getCurrentReconUnit(req,res);
				dispatcher = getServletContext().getRequestDispatcher("/recon_display");
		        dispatcher.forward(req,res);
			}
			catch (Exception e) {
			    SystemLog.getInstance().logError(this,"Exception: ",e);

			    String error = err_messages.getMessage(ERROR_MODIFY_QUERY );

			    forwardToServlet(req, res, error);
		 	}
		}

        /**
         * Handles the "modify" action. It persists the edited unit for the service held in the
         * session.
         */
        private void updateReconQuery(HttpServletRequest req, HttpServletResponse res)
        	throws ServletException, IOException
		{
			try
			{
				RequestDispatcher dispatcher = null; 
				
			    HttpSession session = req.getSession(false);     
			    // This service DN is both the target of the authorization check and the service
			    // whose unit list is stored.
			    String serviceDN = (String) session.getAttribute("service_session_dn");
		
		        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		        // Authorization runs before any change, so a denial leaves both the session and
		        // the server untouched and is reported as OPERATION_NOT_ALLOWED.
		        checkUserAuthorizationByDN(userAuthInfo.getUserDN(), 
		        						   serviceDN);
		        // get the new query from the form
			    ReconciliationUnit ru = (ReconciliationUnit)session.getAttribute("currentReconUnit");
			    Collection v = new Vector(1); 

			    ReconciliationQuery selectedRQ = new ReconciliationQuery();                     
			    String queryModify = req.getParameter(ADD_QUERY);

			    ReconciliationAttributes attributes = getAttributes(req);
	
			    if (queryModify != null && queryModify.length() > 0) 
				    selectedRQ.setFilter(queryModify);
			    
			    if (! attributes.isEmpty())
			    	selectedRQ.setAttributes(attributes);
			    
			    v.add(selectedRQ);
			    
			  //update the recon units session list
			    Collection rulist = (Collection)session.getAttribute("reconunits");
			    
			    if (rulist != null)
			    {
				    for (Iterator iterator= rulist.iterator(); iterator.hasNext();) 
				    {
				    	ReconciliationUnit ruold = (ReconciliationUnit) iterator.next();
				    	// Units are matched by their string form. Any unit equal to the current
				    	// one is removed before the current unit is appended, so the list holds it
				    	// once. Example: [A, B] where B matches ru becomes [A, ru].
				    	if (ruold.toString().equals(ru.toString()))
				    	{
				    		iterator.remove();
				    	}
					}
			    }
			    else
			    {
			    	// With no list in the session, the stored list holds only this unit.
			    	rulist = new Vector();
			    }
			    
			    // apply the new query 
			    ru.setReconQueries(v);
                rulist.add(ru);
                
                ReconManagerHome home = (ReconManagerHome) EJBFactory.getHome(RECON_JNDI, ReconManagerHome.class);
                ReconManager rm = home.create();
                // The signed token comes from the Subject in the session and authorizes the remote
                // call.
                Subject subject = (Subject)session.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
	            // The whole unit list for the service is sent in one call.
	            rm.setReconUnits(signedToken,serviceDN, rulist);
			    // The session's current unit is updated only after the remote call succeeds.
			    session.setAttribute("currentReconUnit",ru);
			    
			    UIContext.getUIContext(req);

			    dispatcher = getServletContext().getRequestDispatcher("/recon_list");
			    dispatcher.forward(req,res);
			}
			catch (EnroleAuthorizationException e) { 
				SystemLog.getInstance().logError(this,"Exception: ",e);
				String messageId = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
				String errorMsg = com.ibm.itim.util.I18NMessage.getMessage(this.getLocale(req),"tmsMessages",messageId,null);
				this.forwardToServlet(req, res, errorMsg);
			}
			catch (Exception e) {
			    SystemLog.getInstance().logError(this,"Exception: ",e);

			    String error = err_messages.getMessage(ERROR_MODIFY_QUERY );

			    forwardToServlet(req, res, error);
		 	}
		}

	 
	/**
	 * Despite its name, this includes /recon_display with the message and the query tab selected.
	 * A failure while including is logged and rethrown as a ServletException that carries only the
	 * message text.
	 */
	private void forwardToServlet (HttpServletRequest req,
								   HttpServletResponse res,
								   String errorMessage) throws IOException, ServletException {

		SystemLog log = SystemLog.getInstance();
		// forward the error data to the servlet for display
		try {
			req.setAttribute("message", errorMessage);

			req.setAttribute("tabselected", "query");
			RequestDispatcher dispatcher = getServletContext().
            getRequestDispatcher("/recon_display");
			dispatcher.include(req,res); 

		} catch (Exception e) {
			  log.logError(this,"Exception: ",e);
			  throw new ServletException(e.getMessage());
			}
		} // end method
	

	/**
	 * The errorCode argument is looked up as a key in tmsMessages, and the resulting text is shown
	 * in /recon_display.
	 */
	private void forwardToErrorDisplay (HttpServletRequest req, HttpServletResponse res, String errorCode) 
	throws ServletException {
		// dispatch the error message for display
	    SystemLog log = SystemLog.getInstance();
	    try {
  	       I18NMessage errors = new I18NMessage(this.getLocale(req), "tmsMessages");

  	       req.setAttribute("message", errors.getMessage(errorCode));

			// include
            RequestDispatcher dispatcher = getServletContext().
            getRequestDispatcher("/recon_display");
			dispatcher.include(req,res); 

		} catch (Exception e) {
			  log.logError(this,"Exception: ",e);
			  throw new ServletException(e.getMessage());
			}
		} // end method
	
	/*
	 * Collects the attributes selected for reconciliation.
	 * The attributes are submitted via '<form>.multiple.data.reconAttributes'
	 */
	private ReconciliationAttributes getAttributes(HttpServletRequest req)
	{
	    // get data submitted via checkboxes (use special prefix for parameters)
		String[] selectedList = req.getParameterValues(MULTIPLE_DATA_PREFIX + "reconAttributes");

	    // The result is never null and is empty when no checkbox was submitted. Callers test
	    // isEmpty to decide whether to set attributes.
	    ReconciliationAttributes attributes = new ReconciliationAttributes();

	    if (selectedList != null)
		{
			for (int i = 0; i < selectedList.length; ++i)
			{
				// Each value is trimmed, and duplicates are passed on just as they were submitted.
				String attr = selectedList[i].trim();

				// add one more attribute to recon specification
				attributes.addReconciliationAttribute(attr);
			}
	    }

		return attributes;
	}

    /**
     * Looks up the user and the service by DN and requires the "reconcile" class operation on that
     * service.
     */
    private void checkUserAuthorizationByDN(String userDN, String resourceDN) 
                              throws EnroleAuthorizationException, RemoteException 
    {
        try {
	                
            SystemUserEntity sUEntity = (new SystemUserSearch()).lookup(new DistinguishedName(userDN));
            ServiceEntity sEntity = (new ServiceSearch()).lookup(new DistinguishedName(resourceDN));
            AccessAuthority aAuthority = new AccessAuthority();
            boolean retcode = aAuthority.isClassOperationAllowed(sUEntity, sEntity, "reconcile");
            
            if ( !retcode )
            	throw new EnroleAuthorizationException();
              
        } catch(EnroleAuthorizationException e) {
            // A denial is wrapped again so that callers can still catch
            // EnroleAuthorizationException separately.
            throw new EnroleAuthorizationException(e);
        } catch(Exception e) {
            // Any other failure, such as a failed DN lookup, is logged and rethrown as a
            // RemoteException that carries only its message.
            SystemLog.getInstance().logError(this,"\nException: ",e);
            throw new RemoteException(e.getMessage());
        }
    }
}
