/*
 * Wraps one workflow assignment by its numeric ID and forwards reads and state changes
 * (completion, delegation, locking, unlocking and deferral) to a remote RequestManager session
 * bean. The private getRequestManager creates a new bean through the platform's EJB cache for each
 * method call that reaches the server. The method then extracts the signed token from the caller's
 * subject, invokes the bean in platform.doAs under the platform's subject, and removes the bean in
 * a finally block. Causes unwrapped from PrivilegedActionException are rethrown unchanged when
 * they are ApplicationException, or AuthorizationException in the methods that declare it; other
 * causes are wrapped. Results naming other entities become WorkflowActivityMO or PersonMO objects
 * that share this object's platform and subject.
 */
package com.ibm.itim.apps.workflow;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.ActivityResult;
import com.ibm.itim.workflow.model.Assignment;

import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.ejb.RemoveException;
import javax.security.auth.Subject;

/**
 * Stands alone rather than extending WorkflowExecutionMO, so it keeps its own subject, platform
 * and ID fields and its own token, bean and class-loading helpers, which mirror those in
 * WorkflowExecutionMO.
 */
public class WorkflowAssignmentMO
{
    
	//==================================================
	// Instance variables
	//==================================================
	/**
	 * The ITIM subject that will be used to execute the operation.
	 */
	private Subject subject;

	/**
	 * The PlatformContext that this entity is part of.
	 */
	private PlatformContextImpl platform;

	/**
	 * The ID of the assignment represented by this object
	 */
	private long id = 0;
	/**
	 * A static, lazily filled cache of the RequestManagerHome Class object. The first
	 * getRequestManager call that finds it null loads the class through classForName and stores
	 * it, and every later call from any instance reuses the stored value.
	 */
	static Class requestManagerHomeClass;

	//=========================================================
	// Constructors
	//=========================================================

	/**
	 * @param id the ID of the assignment represented
	 * @param subject the subject under which the operations will execute
	 */
    public WorkflowAssignmentMO(PlatformContext platform, Subject subject, long id)
    {
    	this.subject = subject;
        // Only the supplied context's ID is used. The PlatformContextImpl registered under that ID
        // in PlatformContextImplManager is stored and supplies the subject for doAs and the EJB
        // cache for bean creation.
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
    	this.id = id;
    }
    
    //=========================================================
	// Public methods
	//=========================================================
    
    /**
     * Returns the ID of this assignment.
     * @return the assignment ID
     */ 
    public long getID() 
    {
        return this.id;
    }
	
    /**
	 * Returns the activity this assignment belongs to.
	 * <p>
	 * 
	 * @return The activity
     * @throws ApplicationException 
     * @throws RemoteException 
	 */
	public WorkflowActivityMO getActivity()
	throws RemoteException, ApplicationException
	{
	    // Created before the try, so a bean-creation failure propagates as the
	    // ApplicationException thrown by getRequestManager instead of passing through the handler
	    // at the end of this method.
	    final RequestManager rManager = getRequestManager();
	        
        try 
        {
            // An ApplicationException from token extraction is not caught here, because the catch
            // handles only PrivilegedActionException. The locals are final so the anonymous action
            // can capture them.
            final AuthenticationObject signedToken = getSignedToken();  
            final long assignmentId = getID();
            
            // The assignment's activity is fetched as an Activity data object under the platform's
            // subject; the caller's identity goes along only as the signed token.
            Activity activity = (Activity) platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try {
                        return rManager.getAssignmentsActivity( signedToken, assignmentId );
                    }
                    finally {
                        // The bean is removed in finally whether getAssignmentsActivity succeeds
                        // or throws; a RemoveException is ignored so it cannot mask the call's
                        // outcome.
                        try {
                            if ( rManager != null )
                                rManager.remove();
                        } catch (RemoveException re) {
                            // Ignore error removing proxy.
                        }
                    }
                }
            } ); 
            
            // Only the activity's ID is taken from the data object; the returned
            // WorkflowActivityMO uses the same platform and subject as this assignment.
            return new WorkflowActivityMO(this.platform, this.subject, activity.getId());
        }
        catch (java.security.PrivilegedActionException pe) 
        {
            Exception e = pe.getException();
            // A server-side ApplicationException reaches the caller unchanged; any other checked
            // cause, such as a RemoteException from the bean, is wrapped with its own message.
            if (e instanceof ApplicationException)
                throw (ApplicationException)e;
            else
                throw new ApplicationException(e.getMessage(), e);
        }	        
	} // getActivity
	
	   /**
     * Completes the assignment with the default activity result.
     * <p>
     * 
     * @throws ApplicationException 
     * @throws AuthorizationException 
     * @throws RemoteException 
     *
     * @see #complete( com.ibm.itim.workflow.model.ActivityResult )
     */
    public void complete()
    throws RemoteException, AuthorizationException, ApplicationException
    {
        // A default ActivityResult from the no-argument constructor; the remote work is done by
        // complete(ActivityResult).
        this.complete( new ActivityResult() );
    }
        
    /**
	 * Completes the assignment with the provided activity result.
	 * <p>
	 *
     * @throws ApplicationException 
     * @throws AuthorizationException 
     * @throws RemoteException 
	 */
	public void complete( ActivityResult result )
	throws RemoteException, AuthorizationException, ApplicationException
	{
	    final RequestManager rManager = getRequestManager();
	    
        try {
            final AuthenticationObject signedToken = getSignedToken();
            final long assignmentId = getID();     
            final ActivityResult activityResult = result;
            
            
            platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try
                    {
                    	// Completes by assignment ID through completeAssignment, not
                    	// completeActivity as in WorkflowActivityMO.
                    	rManager.completeAssignment( signedToken, assignmentId, activityResult );
                        return null;
                    }
                    finally
                    {
                        try {
                            if ( rManager != null )
                                rManager.remove();
                        } catch (RemoveException re) {
                            // Ignore error removing proxy.
                        }
                    }
                }
            } ); 
             
        }
        catch (java.security.PrivilegedActionException pe) 
        {
            Exception e = pe.getException();
            // Authorization failures are rethrown as AuthorizationException, so callers can tell a
            // denied action from other application errors; everything else follows the same
            // unwrap-or-wrap rule as the read methods.
            if (e instanceof AuthorizationException)
                throw (AuthorizationException) e;
            else if (e instanceof ApplicationException)
                throw (ApplicationException) e;
            else
                throw new ApplicationException(e.getMessage(), e);
        }    
	} // complete


	/**
	 * Returns the data object corresponding to this assignment.
	 * <p>
	 * 
	 * @return The WorkflowAssignment
     * @throws ApplicationException 
     * @throws RemoteException 
	 */
	public Assignment getData()
	throws RemoteException, ApplicationException
	{
	    final RequestManager rManager = getRequestManager();
	    
        try 
        {
            final AuthenticationObject signedToken = getSignedToken();
            final long assignmentId = getID();
            
            // Returns the Assignment data object from getAssignment as it is, apart from the cast.
            Assignment assignment = (Assignment) platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try {   
                        return rManager.getAssignment( signedToken, assignmentId );
                    }
                    finally {
                        try {
                            if ( rManager != null )
                                rManager.remove();
                        } catch (RemoveException re) {
                            // Ignore error removing proxy.
                        }
                    }
                }
            } ); 
            
            return assignment;
        }
        catch (java.security.PrivilegedActionException pe) 
        {
            Exception e = pe.getException();
            // Read methods declare no AuthorizationException, so only an ApplicationException
            // cause is passed through unchanged here.
            if (e instanceof ApplicationException)
                throw (ApplicationException) e;
            else
                throw new ApplicationException(e.getMessage(), e);
        }     		
	} // getData
	

	/**
	* Returns the input parameters of this assignment.
	* 
	* @return List the input parameters
     * @throws ApplicationException 
     * @throws RemoteException 
	*/
	public List getInputParameters()
	throws RemoteException, ApplicationException
	{
	    final RequestManager rManager = getRequestManager();
	    
        try 
        {
            final AuthenticationObject signedToken = getSignedToken();
            final long assignmentId = getID();
            
            // The input-parameter list from getAssignmentInputParameters is returned with only a
            // cast; its element type is set by the server.
            List inputParameters = (List) platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {   
                    try {
                        return rManager.getAssignmentInputParameters( signedToken, assignmentId );
                    }
                    finally {
                        try {
                            if ( rManager != null )
                                rManager.remove();
                        } catch (RemoveException re) {
                            // Ignore error removing proxy.
                        }
                    }
                }
            } ); 
            
            return inputParameters;
        }
        catch (java.security.PrivilegedActionException pe) 
        {
            Exception e = pe.getException();
            if (e instanceof ApplicationException)
                throw (ApplicationException) e;
            else
                throw new ApplicationException(e.getMessage(), e);
        }             	  	
	}  // getInputParameters 

    /** 
     * Delegate ownership of the assignment to another person.
     * <p>
     * 
     * @param newOwner the new owner of this assignment
     *
     * @throws ApplicationException
     * @throws AuthorizationException 
     * @throws RemoteException 
     */
    public void delegate( PersonMO newOwner ) 
    throws RemoteException, AuthorizationException, ApplicationException
    {
        final RequestManager rManager = getRequestManager();
        
        try 
        {
            final AuthenticationObject signedToken = getSignedToken();
            final long assignmentId = getID();
            // The new owner's DistinguishedName is read before doAs and passed to the bean; only
            // the name, not the PersonMO, reaches the server.
            final DistinguishedName owner = newOwner.getDistinguishedName();
            
         	platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try {
                    	// Delegation is identified by assignment ID plus the owner's name, with
                    	// the caller's token for authorization.
                    	rManager.delegate(signedToken, assignmentId, owner);
                        return null;
                    }
                    finally {
                        try {
                            if ( rManager != null ) {
                                rManager.remove();
                            }
                        } catch (RemoveException re) {
                            // Ignore error removing proxy.
                        }
                    }
                }
            } ); 
        }
        catch (java.security.PrivilegedActionException pe) 
        {
            Exception e = pe.getException();
            if (e instanceof AuthorizationException)
                throw (AuthorizationException) e;
            else if (e instanceof ApplicationException)
                throw (ApplicationException) e;
            else
                throw new ApplicationException(e.getMessage(), e);
        } 
    } // delegate
	
	
    /**
     * Locks the assignment.
     *
     * @throws ApplicationException
     * @throws AuthorizationException
     * @throws RemoteException 
     */
    public void lock() 
    throws RemoteException, AuthorizationException, ApplicationException
    {
        final RequestManager rManager = getRequestManager();
        
        try 
        {
            final AuthenticationObject signedToken = getSignedToken();
            final long assignmentId = getID();
            
            // Lock and unlock are separate bean calls, each on its own freshly created
            // RequestManager.
            platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try {
                        rManager.lock( signedToken, assignmentId );
                        return null;
                    }
                    finally {
                        try {
                            if ( rManager != null )
                                rManager.remove();
                        } catch (RemoveException re) {
                            // Ignore error removing proxy.
                        }
                    }
                }
            } ); 
        }
        catch (java.security.PrivilegedActionException pe) 
        {
            Exception e = pe.getException();
            if (e instanceof AuthorizationException)
                throw (AuthorizationException) e;
            else if (e instanceof ApplicationException)
                throw (ApplicationException) e;
            else
                throw new ApplicationException(e.getMessage(), e);
        }  
    } // lock
    
	
	/**
	 * Returns a Collection of people who can own this assignment.
	 * <p>
	 * 
     * @throws ApplicationException 
     * @throws RemoteException 
	 * 
	 * @return	Collection of PersonMO objects
	 */
	public Collection getPotentialOwners()
	throws RemoteException, ApplicationException
	{
	    final RequestManager rManager = getRequestManager();
	    
        try 
        {
            final AuthenticationObject signedToken = getSignedToken();
            final long assignmentId = getID(); 
            
            Collection owners = (Collection) platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try {
                        return rManager.getPotentialOwners( signedToken, assignmentId );
                    }
                    finally {
                        try {
                            if ( rManager != null )
                                rManager.remove();
                        } catch (RemoveException re) {
                            // Ignore error removing proxy.
                        }
                    }
                }
            } );
            
            // Starts as a Vector with initial capacity one. A null owners collection yields an
            // empty collection rather than null, so callers can always iterate the result.
            Collection potentialOwners = new Vector(1);
            if (owners != null)
            {
                // need to convert DistinguishedNames into PersonMO's
                DistinguishedName dn;
                PersonMO personMO;
                for (Iterator ite=owners.iterator(); ite.hasNext();) 
                {
                    dn = (DistinguishedName) ite.next();
                    // Each element is cast to DistinguishedName and wrapped in a PersonMO with
                    // this object's platform and subject. For example, two returned names give a
                    // collection of two PersonMO objects in iterator order.
                    personMO = new PersonMO(this.platform, this.subject, dn);
                    potentialOwners.add(personMO);
                }
            }
            
            return potentialOwners;
        }
        catch (java.security.PrivilegedActionException pe) 
        {
            Exception e = pe.getException();
            if (e instanceof ApplicationException)
                throw (ApplicationException) e;
            else
                throw new ApplicationException(e.getMessage(), e);
        }  
        
	} // getPotentialOwners
	
    /**
     * Unlocks the assignment that was previously locked.
     *
     * @throws ApplicationException
     * @throws AuthorizationException
     * @throws RemoteException 
     */
    public void unlock() 
    throws RemoteException, AuthorizationException, ApplicationException
    {
        final RequestManager rManager = getRequestManager();
        
        try 
        {
            final AuthenticationObject signedToken = getSignedToken();
            final long assignmentId = getID();
            
            // Same sequence as lock; the server call is unlock on the same assignment ID.
            platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try {
                        rManager.unlock( signedToken, assignmentId );
                        return null;
                    }
                    finally {
                        try {
                            if ( rManager != null )
                                rManager.remove();
                        } catch (RemoveException re) {
                            // Ignore error removing proxy.
                        }
                    }
                }
            } );
        }
        catch (java.security.PrivilegedActionException pe) 
        {
            Exception e = pe.getException();
            if (e instanceof AuthorizationException)
                throw (AuthorizationException) e;
            else if (e instanceof ApplicationException)
                throw (ApplicationException) e;
            else
                throw new ApplicationException(e.getMessage(), e);
        }     
    } // unlock
    

    /**
     * Defers this assignment for the given deferral time.
	 * <p>
	 *
	 * @param deferralTime the deferral time
     * @param deferralReason reason for deferral
     *
     * @throws ApplicationException
     * @throws AuthorizationException
     * @throws RemoteException 
     */
    public void defer( int deferralTime, String deferralReason ) 
    throws RemoteException, AuthorizationException, ApplicationException
    {
        final RequestManager rManager = getRequestManager();
        
        try 
        {
            final AuthenticationObject signedToken = getSignedToken();
            final long assignmentId = getID();
            
            platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try {
                        // The deferral time and reason are passed to the bean unchanged; no range
                        // check or unit conversion is done here.
                        rManager.defer( signedToken, assignmentId, deferralTime, deferralReason );
                        return null;
                    }
                    finally {
                        try {
                            if ( rManager != null )
                                rManager.remove();
                        } catch (RemoveException re) {
                            // Ignore error removing proxy.
                        }
                    }
                }
            } ); 
        }
        catch (java.security.PrivilegedActionException pe) 
        {
            Exception e = pe.getException();
            if (e instanceof AuthorizationException)
                throw (AuthorizationException) e;
            else if (e instanceof ApplicationException)
                throw (ApplicationException) e;
            else
                throw new ApplicationException(e.getMessage(), e);
        }  
        
    } // defer
    
    
	//==================================================
	// Private methods
	//==================================================

	/**
	 * Utility method to get the signed token from the subject
	 * @return the signed token
	 * 
	 * @throws ApplicationException
	 */
	private AuthenticationObject getSignedToken() 
	throws ApplicationException
	{
        // Reads the token from this object's stored subject, not the platform's. An
        // ApplicationException thrown here escapes each caller directly, because it occurs outside
        // doAs.
        return AuthenticationObjectExtractor.getAuthenticationObject(this.subject);
	} // getSignedToken

	/**
	 * Utility method to get the RequestManager interface
	 * @return RequestManager interface
     * @throws ApplicationException 
     * @throws RemoteException 
	 */
	private RequestManager getRequestManager() 
	throws ApplicationException, RemoteException
	{
        try {
            // Bean creation itself runs under the platform's subject, the same identity later used
            // for the call on the bean.
            RequestManager rManager = (RequestManager) platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    // The home is fetched from the platform's EJB cache under the name
                    // enroleejb.RequestManagerHome, with the cached or freshly loaded home Class
                    // as the expected type.
                    RequestManagerHome rmHome = (RequestManagerHome) platform.getEJBCache().getHome(
                            "enroleejb.RequestManagerHome",
                            requestManagerHomeClass == null ? (requestManagerHomeClass = classForName("com.ibm.itim.apps.ejb.request.RequestManagerHome"))
                                    : requestManagerHomeClass);
                
                    // create returns a new session bean on every call; the calling method owns it
                    // and removes it in its finally block.
                    return rmHome.create();
                }
            } ); 
            
            return rManager;
        }            
        catch (java.security.PrivilegedActionException pe) 
        {
            Exception e = pe.getException();
            // Any checked failure while looking up the home or creating the bean, including a
            // RemoteException from create, is reported under the message key
            // com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR with the original exception as cause.
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
	} // getRequestManager
	

    static Class classForName(String className) {
        try {
            // A ClassNotFoundException becomes NoClassDefFoundError, an Error rather than an
            // Exception. It therefore cannot be wrapped in PrivilegedActionException and is not
            // caught by getRequestManager's handler.
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
	}
}
