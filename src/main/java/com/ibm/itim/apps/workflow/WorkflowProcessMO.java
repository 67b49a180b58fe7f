package com.ibm.itim.apps.workflow;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestSearchManager;
import com.ibm.itim.apps.ejb.request.RequestSearchManagerHome;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.EventAudit;
import com.ibm.itim.workflow.model.WorkflowProcess;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.security.auth.Subject;

/**
 * A workflow object which provides access to operations that can be performed on a workflow process.
 * Workflow processes are represented by <code>WorkflowProcess</code> objects.
 */
public class WorkflowProcessMO extends WorkflowExecutionMO {

	/**
	 * Constructs a new instance of <code>WorkflowProcessMO</code>.
	 *
	 * @param context a <code>PlatformContext</code> for the operation.
	 * @param subject a <code>Subject</code> for the operation.
	 * @param id the process Id.
	 */
	public WorkflowProcessMO( PlatformContext context, Subject subject, long id ) {
		this.subject
			= subject;
		this.platform
			= PlatformContextImplManager.getInstance().get(context.getID());
		// Only the id is stored. Every operation looks the process up again by this id through a
		// new bean.
		this.id = id;
	}
	
	/*==================== Methods that are inherited from WorkflowExecutionMO ===============*/

	/**
	 * Aborts execution of this workflow process.
	 *
	 * @throws RemoteException
	 * @throws ApplicationException
	 */
	public void abort() throws RemoteException, ApplicationException
	{
    
		// Obtain the ejb home stub for the RequestManager
		final RequestManager rManager = getRequestManager();
		
		try 
		{
			final long processId = this.getID();
			final AuthenticationObject signedToken = getSignedToken();

			// The bean is removed inside run() after the abort call. Cleanup therefore runs even
			// when abortProcess throws, and that exception still reaches the catch below.
			platform.doAs( platform.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception { 
					try {
						rManager.abortProcess( signedToken, processId ); 
	                    return null;
					} finally {
						try {
							if(rManager != null){
								rManager.remove();
							}
						} catch (RemoveException removeE) {  
						}
					}	
				}
			});
			
			return;
		}
	    catch( PrivilegedActionException pe )
	    {
	      Exception e = pe.getException();
	      throw new ApplicationException( e.getMessage(), e );
	    } 
		
	}

	/**
	 * Retrieves a read-only collection of work activities associated with this workflow process.
	 *
	 * @return a <code>java.util.Collection</code> of <code>WorkflowActivityMO</code>.
	 * @throws RemoteException
	 * @throws ApplicationException
	 */
	public Collection getActivities()
	throws RemoteException, ApplicationException
	{
		
		RequestManager rManager = getRequestManager();
		
		Collection activities = null;
		
		try 
		{
			final long processId = getID();
			final AuthenticationObject signedToken = getSignedToken();
			// This final alias is needed because rManager itself is not final and so cannot be
			// captured by the anonymous action.
			final RequestManager rm = rManager;
		
		    activities = (Collection)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception { 
					try {
						return rm.getActivities(signedToken, processId);
					} finally {
						try {
							if(rm != null){
								rm.remove();
							}
						} catch (RemoveException removeE) {  
						}
					}	
				}
			});
		}
	    catch( PrivilegedActionException pe )
        {
          Exception e = pe.getException();
          throw new ApplicationException( e.getMessage(), e );
        } 
		
		Collection wfaMOs = new Vector();
		Iterator ite = activities.iterator();
		while(ite.hasNext())
		{
			Activity activity = (Activity)ite.next();
			
			// Activities are wrapped by id only. Each WorkflowActivityMO queries its own data
			// later with this object's platform and subject.
			WorkflowActivityMO wfaMO = new WorkflowActivityMO(this.platform, this.subject, activity.getId());
			wfaMOs.add(wfaMO);
		}
		
		return wfaMOs;
		
	}

	/**
	 * Retrieves work activities associated with this workflow process.
	 * This is done asynchronously meaning that a value is assigned to the property <code>results</code>.
	 * This value can be used later on in other calls.
	 * 
	 *
	 * @param results a <code>WorkflowSearchResultsMO</code> which will hold the search results.
	 * @param locale a <code>java.util.Locale</code> which represents locale information
	 * for the operation.
	 *
	 * @throws RemoteException
	 * @throws ApplicationException
	 */

	public void execute(WorkflowSearchResultsMO results, Locale locale)
	throws RemoteException, ApplicationException
	{
		// Obtain the ejb home stub for the RequestSearchManager
		RequestSearchManager reqSearchManager = null;
		// This is always true, so findAllActivities is asked to page its results.
		boolean usePager = true;
		
		// A null handle means no search bean exists yet. Otherwise the bean behind the handle is
		// reused so that paging continues on the same bean.
		if(results.handle == null)
		{// This is a new object
			reqSearchManager = createRequestSearchManager();
		}
		else
		{ //this is used for paging possibly
			reqSearchManager = getRequestSearchManager(results.handle);
		}

		// This search bean is deliberately not removed here. It is handed to results, which keeps
		// using it for later pages.
		final RequestSearchManager rsManager = reqSearchManager;
		
		try
		{
			final AuthenticationObject signedToken = getSignedToken();
			final long processId = this.getID();
			final Locale loc = locale;
			final boolean uPager = usePager;
		
			platform.doAs( platform.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception { 
					// Calls on the shared search bean are serialized, because the same bean can
					// also be reached through results from other threads.
					synchronized(rsManager)
					{
						// The returned value is ignored. The search outcome is read later through
						// the bean stored in results.
						return rsManager.findAllActivities(signedToken, processId, loc, uPager);					
					}
				}
			});
			
			// The platform and subject are copied into results so that its later calls on the bean
			// run with this object's identity.
			results.platform = this.platform;
			results.subject = this.subject;

			// This runs only after findAllActivities succeeds. A failed search leaves results
			// holding its previous bean, if it had one.
			results.setRequestSearchManager(rsManager);
		}
		catch( PrivilegedActionException pe )
		{
			Exception e = pe.getException();
			throw new ApplicationException( e.getMessage(), e );
		} 
					
	}


	/*======================================== Specific methods for process >>>>>>>>>>>*/


	/**
	 * Retrieves the audit history of this process.
	 * 
	 *  @return <code>java.util.List</code> with the audit history records of this process. 
	 * 
	 * @throws RemoteException
	 * @throws ApplicationException
	 */
	public List getHistory() 
	throws RemoteException, ApplicationException
	{
		// Obtain the ejb home stub for the RequestManager
		final RequestManager rManager = getRequestManager();
		
		try 
		{
			final AuthenticationObject signedToken = getSignedToken();
			final long processId = getID();
			
			// The history list is returned directly from the bean call, after the bean has been
			// removed in finally.
			return (List) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception { 
					try {
						return rManager.getProcessHistory(signedToken, processId);  
					} finally {
						try {
							if(rManager != null){
								rManager.remove();
							}
						} catch (RemoveException removeE) {  
						}
					}	
				}
			});
		}
	    catch( PrivilegedActionException pe )
	    {
	      Exception e = pe.getException();
	      throw new ApplicationException( e.getMessage(), e );
	    } 
		
		
	}
	
	/**
	 * Audits a user defined event against this workflow process.
	 * 
	 * @param event the user defined event
	 * 
	 * @throws RemoteException
	 * @throws ApplicationException
	 * 
	 * @see EventAudit
	 */
	public void auditEvent(EventAudit event)
	throws RemoteException, ApplicationException
	{
	    
		// Obtain the ejb home stub for the RequestManager
		final RequestManager rManager = getRequestManager();
		
		try 
		{
			final AuthenticationObject signedToken = getSignedToken();
			final long processId = getID();
		    // This final copy is needed for capture by the anonymous action.
		    final EventAudit auditEvent = event;

		    platform.doAs( platform.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception { 
					try {
						rManager.auditProcessEvent(signedToken, processId,auditEvent); 
                        return null;
					} finally {
						try {
							if(rManager != null){
								rManager.remove();
							}
						} catch (RemoveException removeE) {  
						}
					}	
				}
			});

			return;
		}
    	catch( PrivilegedActionException pe )
    	{
      	Exception e = pe.getException();
      	throw new ApplicationException( e.getMessage(), e );
    	} 

	}
	
	/**
	 * Gets workflow activities by process instance Id and activity design Id.
	 * 
	 *
	 * @param designId the activity design Id
	 * 
	 * @return wfActivities a <code>WorkflowActivityMO</code> 
	 * 
	 * @throws RemoteException 
	 * @throws ApplicationException 
	 */
	public WorkflowActivityMO getActivity( String designId )
	throws RemoteException, ApplicationException
	{

		// Obtain the ejb home stub for the RequestManager
		final RequestManager rManager = getRequestManager();
		
		try 
		{
			final AuthenticationObject signedToken = getSignedToken();
			final long processId = getID();
			final String desId = designId;
			
			Activity activity = (Activity)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception { 
					try {
						return rManager.getActivity(signedToken, processId, desId);
					} finally {
						try {
							if(rManager != null){
								rManager.remove();
							}
						} catch (RemoveException removeE) {  
						}
					}	
				}
			});
			
			// The lookup goes by design id, and only the returned activity's id is kept in the
			// WorkflowActivityMO.
			WorkflowActivityMO wfaMO = new WorkflowActivityMO(this.platform, this.subject, activity.getId());			
			return wfaMO;
		}
		catch( PrivilegedActionException pe )
		{
			Exception e = pe.getException();
			throw new ApplicationException( e.getMessage(), e );
		} 
		
	}
	
	/**
	 * Gets workflow activities by process instance Id, activity design Id and index.
	 * 
	 *
	 * @param designId the activity design Id
	 * @param index the activity index
	 * 
	 * @return wfActivities a <code>WorkflowActivityMO</code> 
	 * 
	 * @throws RemoteException 
	 * @throws ApplicationException 
	 */
	public WorkflowActivityMO getActivity( String designId, int index)
	throws RemoteException, ApplicationException
	{

		// Obtain the ejb home stub for the RequestManager
		final RequestManager rManager = getRequestManager();
		
		try 
		{
			final AuthenticationObject signedToken = getSignedToken();
			final long processId = getID();
			final String desId = designId;
	        final int indx = index;

			Activity activity = (Activity)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
		        public Object run() throws Exception { 
					try {
						return rManager.getActivity(signedToken, processId, desId, indx);
					} finally {
						try {
							if(rManager != null){
								rManager.remove();
							}
						} catch (RemoveException removeE) {  
						}
					}	
				}
			});
			
			// Same as getActivity(String), but it also passes index so that one occurrence of the
			// design id can be chosen.
			WorkflowActivityMO wfaMO = new WorkflowActivityMO(this.platform, this.subject, activity.getId());			
			return wfaMO;
		}
    	catch( PrivilegedActionException pe )
    	{
      	Exception e = pe.getException();
      	throw new ApplicationException( e.getMessage(), e );
    	} 
		
	}
	
	/**
	 * Retrieves the parent process of this workflow process.
	 * 
	 * @return parent The parent process.
	 * @throws RemoteException
	 * @throws ApplicationException  
	 */
	public WorkflowProcessMO getParent()
	throws RemoteException, ApplicationException
	{
		// Obtain the ejb home stub for the RequestManager
		final RequestManager rManager = getRequestManager();
		
		try 
		{
			final AuthenticationObject signedToken = getSignedToken();
			final long processId = getID();
			
			WorkflowProcess wfProcess = (WorkflowProcess)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
		        public Object run() throws Exception { 
					try {
						return rManager.getParentProcess(signedToken, processId);
					} finally {
						try {
							if(rManager != null){
								rManager.remove();
							}
						} catch (RemoveException removeE) {  
						}
					}	
				}
			});
			
			// The parent is wrapped by id, like the other returned processes.
			WorkflowProcessMO wfpMO = new WorkflowProcessMO(this.platform, this.subject, wfProcess.getId());
			return wfpMO;		
		}
    	catch( PrivilegedActionException pe )
    	{
      	Exception e = pe.getException();
      	throw new ApplicationException( e.getMessage(), e );
    	} 
		
	}
	
	/**
	 * Retrieves the child processes of this workflow process.
	 * If this process has no children, then an empty vector is returned
	 * 
	 * @return a <code>Collection</code> of <code>WorkflowProcessMO</code> 
	 * @throws RemoteException
	 * @throws ApplicationException  
	 */
	public Collection getChildren()
	throws RemoteException, ApplicationException
	{

		// Obtain the ejb home stub for the RequestManager
		Collection wfProcesses = null;
		
		final RequestManager rManager = getRequestManager();
		
		try 
		{
			final AuthenticationObject signedToken = getSignedToken();
			final long processId = getID();
			
			wfProcesses = (Collection)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception { 
					try {
						return rManager.getChildrenProcesses(signedToken, processId);
					} finally {
						try {
							if(rManager != null){
								rManager.remove();
							}
						} catch (RemoveException removeE) {  
						}
					}	
				}
			});
		}
    	catch( PrivilegedActionException pe )
    	{
      		Exception e = pe.getException();
      		throw new ApplicationException( e.getMessage(), e );
    	} 
		
		// When there are no child processes the Vector stays empty, which matches the documented
		// result.
		Collection wfpMOs = new Vector();
		Iterator ite = wfProcesses.iterator();
		while(ite.hasNext())
		{
			WorkflowProcess wfProcess = (WorkflowProcess)ite.next();
			
			WorkflowProcessMO wfpMO = new WorkflowProcessMO(this.platform, this.subject, wfProcess.getId());
			wfpMOs.add(wfpMO);
		}
		return wfpMOs;

	}
	
	/**
	 * Gets workflow process information, which contains all system-level details of the workflow process
	 * Such as Id, process type, etc.
	 * 
	 * @return the requested <code>WorkflowProcess</code> 
	 * 
	 * @throws RemoteException 
	 * @throws ApplicationException 
	 */
	public WorkflowProcess getData()
	throws RemoteException, ApplicationException
	{
		// Obtain the ejb home stub for the RequestManager
		final RequestManager rManager = getRequestManager();
		
		try 
		{
			final AuthenticationObject signedToken = getSignedToken();
			final long processId = getID();
			
			WorkflowProcess wfProcess = (WorkflowProcess)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception { 
					try {
						return rManager.getWorkflowProcess(signedToken, processId);
					} finally {
						try {
							if(rManager != null){
								rManager.remove();
							}
						} catch (RemoveException removeE) {  
						}
					}	
				}
			});
			
			// Unlike the other getters, this returns the raw WorkflowProcess and not a managed
			// object.
			return wfProcess;

		}
		catch( PrivilegedActionException pe )
		{
			Exception e = pe.getException();
			throw new ApplicationException( e.getMessage(), e );
		} 
		
	}
	
	/**
	 * Retrieves the RequestSearchManager bean for the given handle, creating a new one
	 * if the referenced bean is no longer reachable.
	 * @throws ApplicationException 
	 * @throws RemoteException 
	 */
    private RequestSearchManager getRequestSearchManager(Handle handle)
    throws ApplicationException, RemoteException 
    {
      	RequestSearchManager rsManager = null;
      	
    	try
    	{
    		// The handle may point to a bean the container has already discarded, so the stub is
    		// probed before use.
    		rsManager = (RequestSearchManager)handle.getEJBObject();
    		
    		// Do a dummy test to make sure that the EJB object is alive
    		final RequestSearchManager reqSearchManager = rsManager;
    		// The stub is locked on both the outer and inner levels, so the probe never overlaps
    		// an execute call on the same bean.
    		synchronized(reqSearchManager)
    		{
    			platform.doAs( platform.getSubject(), new PrivilegedExceptionAction() {
    				public Object run() throws Exception { 
    					synchronized(reqSearchManager)
    					{
    						// dummyTest is called only to see whether the bean still answers. Its
    						// outcome is not used.
    						reqSearchManager.dummyTest();
    					}
    					return null;				
    				}
    			});
    		}
    	}
    	catch( PrivilegedActionException pe )
    	{
    		Exception e = pe.getException();
    		
    		// NoSuchObjectException is a RemoteException, so both branches do the same thing: they
    		// replace an unreachable bean with a new one. Any other failure is raised to the
    		// caller.
    		if(e instanceof NoSuchObjectException)
    		{
    			rsManager = createRequestSearchManager(); // Produces a new RequestSearchManager
    		}
    		else if(e instanceof RemoteException)
    		{
    			rsManager = createRequestSearchManager(); // Produces a new RequestSearchManager instance
    		}
    		else
    		{
    			throw new ApplicationException( e.getMessage(), e );
    		}
    	}
      
    	// This is either the still-live bean behind the handle or a newly created one.
    	return rsManager;
 
    }
    
    /**
     * Creates a new RequestSearchManager bean.
     * @throws ApplicationException 
     * @throws RemoteException 
     */
    private RequestSearchManager createRequestSearchManager()
    throws ApplicationException, RemoteException 
    {
      	try
      	{
      		RequestSearchManager rsManager = (RequestSearchManager)platform.doAs( platform.getSubject(), new PrivilegedExceptionAction() {
      			public Object run() throws Exception { 
      				// The home Class is cached lazily in an unsynchronized static field, as in
      				// WorkflowManager. Concurrent first calls may each run loadClass.
      				RequestSearchManagerHome rsmHome = (RequestSearchManagerHome)platform.getEJBCache().getHome("enroleejb.RequestSearchManagerHome",(requestSearchManagerHomeClass==null) ? (requestSearchManagerHomeClass=loadClass("com.ibm.itim.apps.ejb.request.RequestSearchManagerHome")) : requestSearchManagerHomeClass); 
      				return rsmHome.create();				
      			}
      		});
      		
      		return rsManager;
      	}
        catch( PrivilegedActionException pe )
        {
          Exception e = pe.getException();
          // The fixed message key marks this as a bean-creation failure and not a search failure.
          throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e );
        } 
        
    }
  
    /**
     * Converts a string class name to its corresponding <code>java.lang.Class</code> object.
     * The specified class name must be a fully-qualified class name.
     *
     * @param className the string used to identify the Class object
     * @return the Class <code>Class</code> object
     * @exception NoClassDefFoundError if a <code>ClassNotFoundException</code> is thrown
     *      by <code>Class.forName</code> with the given arguments
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            // The checked ClassNotFoundException becomes an Error so the caller needs no throws
            // clause.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
  }
     
  /**
   * This holds the Class used by createRequestSearchManager. It stays null until the first search
   * bean is created.
   */
  private static Class requestSearchManagerHomeClass;

}
