package com.ibm.itim.apps.workflow;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.workflow.model.WorkflowProcess;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.RemoveException;
import javax.security.auth.Subject;

/**
 * A workflow object which allows access to work activities and processes.
 */
public class WorkflowManager 
{

	private Subject subject;
	private PlatformContextImpl platform;

	/**
	 * Constructs a new instance of <code>WorkflowManager</code> class.
	 *
	 * @param context a <code>PlatformContext</code> for the operation.
	 * @param subject a <code>Subject</code> for the operation.
	 */

	public WorkflowManager(PlatformContext context, Subject subject) {
		this.subject
			= subject;
		this.platform
			= PlatformContextImplManager.getInstance().get(context.getID());
	}


	/**
	 * Gets workflow process, which contains all system-level detail of the workflow process
	 * Such as Id, name, version, description, no, etc.
	 * 
	 * @param id process Id.
	 * 
	 * @return wfProcess a <code>WorkflowProcessMO</code>, or <code>null</code> if no process was found
	 * 
	 * @throws RemoteException 
	 * @throws ApplicationException 
	 */
	public WorkflowProcessMO getProcess( long id ) throws RemoteException, ApplicationException 
	{
		// Obtain the ejb home stub for the RequestManager
		WorkflowProcess wfProcess = null;
		// A new RequestManager session bean is created for each call, and the finally block in
		// run() removes it. No bean is kept across calls, so one failed call leaves nothing stale
		// behind.
		final RequestManager rManager = getRequestManager();
		
		try 
		{
			// The token is read before doAs so that it comes from this.subject, not from the
			// platform subject that run() executes as.
			final AuthenticationObject signedToken = getSignedToken();
			// This final copy exists because the anonymous PrivilegedExceptionAction can only
			// capture final locals.
			final long processId = id;
			// The remote call runs as the platform subject, not as this.subject. The caller's
			// identity travels only inside signedToken.
			wfProcess = (WorkflowProcess)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception { 
					try {
						return rManager.getWorkflowProcess(signedToken, processId); 
					} finally {
						// A RemoveException is swallowed so that a failed cleanup never hides the
						// returned process or the exception thrown by the remote call.
						try {
							if(rManager != null){
								rManager.remove();
							}
						} catch (RemoveException removeE) {  
					    }
					}	 
				}
			});
			
			// A missing process is reported as null, not as an exception. This check also keeps
			// wfProcess.getId() below from being called on null.
			if (wfProcess==null) { return null; }
		}
		catch( PrivilegedActionException pe )
		{
			Exception e = pe.getException();
			// The cause's message is reused, so the ApplicationException text comes from whatever
			// the RequestManager threw, and the cause stays attached.
			throw new ApplicationException( e.getMessage(), e );
		} 
		
		// Only the id is kept. The WorkflowProcessMO fetches its data again through its own bean
		// on each later call, so it never holds the WorkflowProcess read here.
		WorkflowProcessMO wfpMO = new WorkflowProcessMO(this.platform, this.subject, wfProcess.getId());			
	
		return wfpMO;
		
	}
	
	/**
	 * Retrieves all workflow processes that are currently started and not yet completed.
	 *
	 * @return a <code>java.util.Collection</code> of <code>WorkflowProcessMO</code>. 
	 * @throws RemoteException
	 * @throws ApplicationException
	 */
	public Collection getActiveProcesses() 
	throws RemoteException, ApplicationException 
	{
		
		// The result is built before any remote work, but it is returned only after every process
		// has been wrapped.
		Collection wfpMOs = new Vector();
		
		// Obtain the ejb home stub for the RequestManager
		Collection wfProcesses = null;
		// Same pattern as getProcess: one bean per call, removed inside run() whether the lookup
		// succeeds or fails.
		final RequestManager rManager = getRequestManager();
		
		try 
		{ 
			final AuthenticationObject signedToken = getSignedToken();
			
			wfProcesses = (Collection)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception { 
					try {
						return rManager.getActiveProcesses(signedToken);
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
		
		Iterator ite = wfProcesses.iterator();
		while(ite.hasNext())
		{
			WorkflowProcess wfProcess = (WorkflowProcess)ite.next();
			
			// Each WorkflowProcessMO shares this manager's platform and subject, so later calls on
			// it run with the same identity.
			WorkflowProcessMO wfpMO = new WorkflowProcessMO(this.platform, this.subject, wfProcess.getId());
			wfpMOs.add(wfpMO);
		}
		
		return wfpMOs;
			
	}
	
	/**
	 * Retrieves a collection of active workflow processes that match the specified process type.
	 * 
	 *
	 * @param type The workflow process type to retrieve.
	 * 
	 * @return a <code>java.util.Collection</code> of <code>WorkflowProcessMO</code>. If no processes
	 * meet the criteria, the collection will be empty.
	 * 
	 * @throws RemoteException
	 * @throws ApplicationException
	 */
	public Collection getActiveProcesses(String type) 
	throws RemoteException, ApplicationException 
	{
		Collection wfpMOs = new Vector();
				
		// Obtain the ejb home stub for the RequestManager
		Collection wfProcesses = null;
		final RequestManager rManager = getRequestManager();
		
		try 
		{
			final AuthenticationObject signedToken = getSignedToken();
			// This final copy is needed for capture by the anonymous action below.
			final String processType = type;
			
			wfProcesses = (Collection)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception { 
					try {
						return rManager.getActiveProcesses(signedToken, processType);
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
	 * Creates a new RequestManager bean.
	 * @throws ApplicationException 
	 * @throws RemoteException 
	 */
	private RequestManager getRequestManager() throws ApplicationException, RemoteException 
	{
		
		// Obtain the ejb home stub for the RequestManagerHome
		try
		{
			RequestManager rManager = (RequestManager)platform.doAs( platform.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception { 
					// The home Class is cached lazily in a static field with no synchronization.
					// Concurrent first calls may each run loadClass, and each stores the result of
					// Class.forName for the same name.
					RequestManagerHome rmHome = (RequestManagerHome)platform.getEJBCache().getHome("enroleejb.RequestManagerHome",  requestManagerHomeClass==null ? (requestManagerHomeClass=loadClass("com.ibm.itim.apps.ejb.request.RequestManagerHome")) : requestManagerHomeClass);	
					// This creates a fresh session bean. Callers own it and must remove it.
					return rmHome.create();				
				}
			});
			return rManager;
		}
		catch( PrivilegedActionException pe )
		{
			Exception e = pe.getException();
			// A fixed message key is used here instead of the cause's message, so bean-creation
			// failures can be told apart from failures of the operation itself.
			throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e );
		} 
		
	}
	
/**
		 * Retrieves the signed authentication token of the subject.
		 * @throws ApplicationException 
		 */
		private AuthenticationObject getSignedToken() throws ApplicationException {
			return AuthenticationObjectExtractor.getAuthenticationObject( subject );
			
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
				// The checked ClassNotFoundException becomes an Error, so callers need no throws
				// clause for it.
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
		}

	/**
	 * This holds the Class used by getRequestManager. It stays null until the first bean is
	 * created.
	 */
	private static Class requestManagerHomeClass;
}
