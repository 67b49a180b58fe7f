/*
 * Wraps one workflow activity, known only by its numeric ID, and forwards operations on it to a
 * remote RequestManager session bean. Each method that calls the server follows the same sequence:
 * create a fresh RequestManager with the inherited getRequestManager, extract the signed token
 * from the caller's subject, run the remote call in platform.doAs under the platform's own
 * subject, and remove the bean in a finally block. A checked exception thrown inside the
 * privileged action reaches the caller as a new ApplicationException wrapping it. getAssignments
 * and getContainer turn the returned data objects into WorkflowAssignmentMO and WorkflowProcessMO
 * instances that share this object's platform and subject.
 */
package com.ibm.itim.apps.workflow;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.ActivityResult;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.itim.workflow.model.EventAudit;
import com.ibm.itim.workflow.model.WorkflowProcess;

import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.ejb.RemoveException;
import javax.security.auth.Subject;

/**
 * The management object for workflow activities.
 */
public class WorkflowActivityMO extends WorkflowExecutionMO
{
	//=========================================================
	// Constructors
	//=========================================================

	/**
	 * @param id the ID of the activity
	 * @param subject the subject under which the activity will execute
	 */
    public WorkflowActivityMO(PlatformContext platform, Subject subject, long id)
    {
    	this.subject = subject;
        // Only the ID of the supplied PlatformContext is used; the implementation object is looked
        // up in the PlatformContextImplManager singleton. All later calls run through that
        // registered PlatformContextImpl, whose getSubject supplies the identity for doAs and
        // whose EJB cache supplies the bean home.
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
    	this.id = id;
    }

    //=========================================================
	// Public methods
	//=========================================================

    /**
	 * Completes the activity with the default activity result.
	 * <p>
     *
     * @throws ApplicationException 
     * @throws RemoteException 
	 *
	 * @see #complete( com.ibm.itim.workflow.model.ActivityResult )
	 */
	public void complete()
	throws RemoteException, ApplicationException
	{
        // An ActivityResult made with its no-argument constructor serves as the default result;
        // all remote work is done by complete(ActivityResult).
        this.complete( new ActivityResult() );
	}
	
	/**
     * Completes the activity with the provided activity result.
	 * <p>
	 * @param result the result of the activity completion
	 *
     * @throws ApplicationException 
     * @throws RemoteException 
	 */
	public void complete( ActivityResult result )
	throws RemoteException, ApplicationException
	{   
	    // The bean is created before the try, so a creation failure reaches the caller as the
	    // ApplicationException built in getRequestManager, not through the
	    // PrivilegedActionException handler below.
	    final RequestManager rManager = getRequestManager();
	    
        try {
            // The caller's identity travels to the server as this token argument, while doAs runs
            // the call under the platform's subject. Token, ID and result are held in final locals
            // because the anonymous action class can read only final local variables.
            final AuthenticationObject signedToken = getSignedToken();
            final long activityId = getID();     
            final ActivityResult activityResult = result;
            
            // With a PrivilegedExceptionAction, a checked exception thrown by run is wrapped in a
            // PrivilegedActionException, which the catch at the end unwraps.
            platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try
                    {
                        rManager.completeActivity( signedToken, activityId, activityResult );
                        return null;
                    }
                    finally
                    {
                        // Removing the bean in finally makes each RequestManager single-use. It is
                        // released whether completeActivity returns or throws, and the next method
                        // call creates a new one. A RemoveException is swallowed so it cannot
                        // replace the result or the original exception.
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
            // Unlike WorkflowAssignmentMO, this rethrows no cause as it is: even an
            // ApplicationException from the server is wrapped in a new ApplicationException
            // carrying its message, so callers find the server's exception through getCause.
            Exception e = pe.getException();
            throw new ApplicationException(e.getMessage(), e);
        }    
	    
	} // complete


	/**
	 * Returns a list of WorkflowAuditEvent objects pertaining to
	 * this activity.
	 *
     * @throws ApplicationException 
     * @throws RemoteException 
	 */
	public List getHistory() 
	throws RemoteException, ApplicationException
	{
        // Same create, token, doAs and remove sequence as complete, with the bean's return value
        // passed back out of doAs.
        final RequestManager rManager = getRequestManager();
        
        try {
            final AuthenticationObject signedToken = getSignedToken();
            final long activityId = getID();          
            
            return (List) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try
                    {
                    	// The list from getActivityHistory is handed to the caller with only a
                    	// cast; its entries are whatever the server returns.
                    	return rManager.getActivityHistory( signedToken, activityId );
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
            throw new ApplicationException(e.getMessage(), e);
        }
	}

	/**
	 * Adds an event audit entry to the workflow
	 *
	 * @param event - the event to audit
     * @throws ApplicationException 
     * @throws RemoteException 
	 */
	public void auditEvent( EventAudit event )
	throws RemoteException, ApplicationException
	{
        // Records the event against this activity's ID through auditActivityEvent and returns
        // nothing; failures are wrapped in the same way as in complete.
        final RequestManager rManager = getRequestManager();
	    
        try {
            final AuthenticationObject signedToken = getSignedToken();
            final long activityId = getID();
            final EventAudit auditEvent = event;
            
            platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try
                    {
                        rManager.auditActivityEvent( signedToken, activityId, auditEvent );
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
            throw new ApplicationException(e.getMessage(), e);
        }    
	} // auditEvent


	/**
	 * Sets the activity result
	 *
	 * 
	 * @param result the result to set on the activity
     * @throws ApplicationException 
     * @throws RemoteException 
	 */
	public void setResult( ActivityResult result )
	throws RemoteException, ApplicationException
	{
        // Sends the result through setActivityResult, a separate bean call from completeActivity,
        // which complete(ActivityResult) uses.
        final RequestManager rManager = getRequestManager();
	    
        try 
        {
            final AuthenticationObject signedToken = getSignedToken();
            final long activityId = getID();
            final ActivityResult activityResult = result;
            
            platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try
                    {
                    	rManager.setActivityResult( signedToken, activityId, activityResult );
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
            throw new ApplicationException(e.getMessage(), e);
        }
        
 	} // setResult


	/**
	 * Returns a collection of assignments for the activity
	 * <p>
     * 
     * @throws ApplicationException 
     * @throws RemoteException 
	 *
	 * @return	a collection of WorkflowAssignmentMO objects
	 */
	public Collection getAssignments()
	throws RemoteException, ApplicationException
	{
	    final RequestManager rManager = getRequestManager();
	    
        try 
        {
            // The Vector is filled after the privileged action has returned, by which time the
            // bean used for the lookup has already been removed.
            Collection wfaMOs = new Vector();
            
            final AuthenticationObject signedToken = getSignedToken();
            final long activityId = getID();
            
            Collection assignments = (Collection) platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try 
                    {
                        return rManager.getAssignments( signedToken, activityId );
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
            
            //now make the WorkflowAssignmentMOs
            WorkflowAssignmentMO wfaMO;
            Assignment assignment;
            // Each element is cast to Assignment, and only its ID is used. For example, three
            // assignments with IDs 5, 6 and 7 yield three WorkflowAssignmentMO objects for 5, 6
            // and 7, in the iterator's order.
            for (Iterator ite=assignments.iterator(); ite.hasNext();)
            {
                assignment = (Assignment) ite.next();
                // Each new WorkflowAssignmentMO gets this object's platform and subject and
                // creates its own RequestManager for each of its own calls, so no bean is shared
                // between the objects.
                wfaMO = new WorkflowAssignmentMO(this.platform, this.subject, assignment.getId());
                wfaMOs.add(wfaMO);
            }
            
            return wfaMOs;
        }
        catch (java.security.PrivilegedActionException pe) 
        {
            Exception e = pe.getException();
            throw new ApplicationException(e.getMessage(), e);
        }
	} // getAssignments

	/**
	 * Returns the containing WorkflowProcess for this activity.
	 * <p>
	 *
     * @throws ApplicationException 
     * @throws RemoteException 
	 *
	 * @return	the WorkflowProcessMO containing this activity
	 */
	public WorkflowProcessMO getContainer()
    throws RemoteException, ApplicationException
	{
        final RequestManager rManager = getRequestManager();
	    
        try 
        {
            final AuthenticationObject signedToken = getSignedToken();
            final long activityId = getID();
            
            // The containing process is fetched as a WorkflowProcess data object, and the bean is
            // removed before the management object is built.
            WorkflowProcess wfProcess = (WorkflowProcess) platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try {   
                        return rManager.getActivityContainer( signedToken, activityId );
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
            
            // Only the process ID is carried into the new WorkflowProcessMO, together with this
            // object's platform and subject.
            return new WorkflowProcessMO(this.platform, this.subject, wfProcess.getId());
       }
        catch (java.security.PrivilegedActionException pe) 
        {
            Exception e = pe.getException();
            throw new ApplicationException(e.getMessage(), e);
        }    
	} // getContainer

	/**
     * Returns the underlying activity.
	 * <p>
	 * 
     * @throws ApplicationException 
     * @throws RemoteException 
	 */
	public Activity getData()
	throws RemoteException, ApplicationException
	{
	    final RequestManager rManager = getRequestManager();
	       
        try 
        {
            final AuthenticationObject signedToken = getSignedToken();
            final long activityId = getID();
            
            // Returns the Activity data object exactly as getActivity delivers it, with only a
            // cast; no management object is built around it.
            return (Activity) platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    try {   
                        return rManager.getActivity( signedToken, activityId );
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
            throw new ApplicationException(e.getMessage(), e);
        }	
	} // getData
	
	
}
