package com.ibm.itim.apps.workflow;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.workflow.model.EventAudit;

import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.List;

import javax.security.auth.Subject;

/**
 * Base class for workflow management objects. It holds the ID, the platform and the token subject,
 * and supplies the token and RequestManager helpers that subclasses use for one remote call each.
 */
public abstract class WorkflowExecutionMO 
{
    //==================================================
    // Instance variables
    //==================================================   
    
    /**
     * The ID of the workflow execution represented by this object
     */
    protected long id = 0;
        
    /**
     * The PlatformContext that this entity is part of.
     */
    protected PlatformContextImpl platform;
    
    /**
     * The ITIM subject that will be used to execute the operation.
     */
    protected Subject subject;
 
    /**
     * Caches the resolved RequestManagerHome class. The field is unsynchronized, so the first
     * concurrent callers may each resolve it.
     */
    static Class requestManagerHomeClass;
    
    //=========================================================
    // Public methods
    //=========================================================
    /**
     * Returns the ID of this workflow execution.
     * @return the ID
     */ 
    public long getID()
    {
        return this.id;
    }
    
   /**
    * Returns the history of this workflow execution.
    *
    * @return a list of history entries.
     * @throws ApplicationException 
     * @throws RemoteException 
    */
    public abstract List getHistory() throws RemoteException, ApplicationException;

   /** 
    * Adds an event audit entry to the workflow execution
    *
    * @param event - The event to audit
    *
    * @throws  ApplicationException
     * @throws RemoteException 
    */
    public abstract void auditEvent( EventAudit event ) throws RemoteException, ApplicationException;

    //==================================================
    // Protected methods
    //==================================================
    /**
     * Utility method to get the signed token from the subject
     * @return the signed token
     * 
     * @throws ApplicationException
     */

    protected AuthenticationObject getSignedToken() 
    throws ApplicationException
    {
        // The token is taken from the subject given at construction, so a null or tokenless
        // subject fails here, before any remote call.
        return AuthenticationObjectExtractor.getAuthenticationObject(this.subject);
    } // getSignedToken

    /**
     * Utility method to get the RequestManager interface
     * @return RequestManager interface
     * @throws ApplicationException 
     * @throws RemoteException 
     */
    protected RequestManager getRequestManager() 
    throws ApplicationException, RemoteException
    {
        // Each call returns a new session bean, and the caller must remove it after exactly one
        // use.
        try {
            RequestManager rManager = (RequestManager) platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception 
                {
                    // The RequestManagerHome is looked up through the platform's EJB cache under
                    // "enroleejb.RequestManagerHome", and the class is resolved on first use.
                    RequestManagerHome rmHome = (RequestManagerHome) platform.getEJBCache().getHome(
                            "enroleejb.RequestManagerHome",
                            requestManagerHomeClass == null ? (requestManagerHomeClass = classForName("com.ibm.itim.apps.ejb.request.RequestManagerHome"))
                                    : requestManagerHomeClass);
                
                    return rmHome.create();
                }
            } ); 
            
            return rManager;
        }
        catch (java.security.PrivilegedActionException pe) 
        {
            Exception e = pe.getException();
            // Both lookup and create failures are reported under this one message key, with the
            // cause attached.
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
    } // getRequestManager
    
    /**
     * A missing class is turned into NoClassDefFoundError. This is unchecked, so it escapes doAs
     * without being wrapped.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
