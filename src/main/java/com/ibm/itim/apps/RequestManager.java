/*
 * Lists and looks up workflow requests for one authenticated user by calling a remote
 * request-manager session bean. Each remote step runs through the platform context's doAs with the
 * platform's own subject, while the user's subject only supplies the authentication object passed
 * as an argument. getPendingRequests first creates a bean through getRequestManager, then calls it
 * and removes it in a finally block, so each bean serves one call. Every process returned becomes
 * a Request that shares this manager's platform and subject.
 */
package com.ibm.itim.apps;

import com.ibm.itim.apps.ejb.home.AuthenticationObject;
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
 *  This class provides methods to manage requests.
 *
 */
public class RequestManager {
    
    /**
     * User subject; it is read only to extract the authentication object for each remote call, not
     * to run doAs.
     */
    private Subject subject;
    private PlatformContextImpl platform;

    /**
     * Constructs a request manager to manage requests tied to the specified 
     * platform.
     *
     * @param platform platform context
     * @param subject JAAS Subject with authenticated user's credentials
     */
    public RequestManager(PlatformContext platform, 
        Subject subject) {
        
        this.subject = subject;
        // Swaps the caller's context for the registered implementation with the same ID, which
        // provides doAs, getSubject and the EJB cache used below.
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
    }

    /**
     * Retrieves a request with the specified identifier.  
     * 
     * @param requestId request ID
     * @return Request
     */
    public Request getRequest(long requestId) {
        // A null scheduled time makes Request.getScheduledTime fetch the time from the workflow
        // process when it is first asked for.
        return new Request(this.platform, this.subject, requestId, null);       
    }
    
    /**
     * Retrieves a collection of all currently pending requests initiated by 
     * the authenticated user.
     *
     * @return collection of pending requests initiated by the authenticated user
     * @throws RemoteException if there is a communication problem.
     * @throws ApplicationException if an Identity Manger error is encountered.
     */
    public Collection getPendingRequests() 
        throws RemoteException, ApplicationException {        
        
        Collection pendingRequests = new Vector();
        Collection wfProcesses = null;
        
        // The bean is created before the token is extracted, so a subject without a platform
        // principal fails after creation, with OPERATION_NOT_ALLOWED.
        final com.ibm.itim.apps.ejb.request.RequestManager rManager = getRequestManager();
        try {             
            final AuthenticationObject signedToken = this.getSignedToken();              
            
            // Runs as the platform subject; the signed token tells the server which requester's
            // pending requests to return.
            wfProcesses = (Collection) this.platform.doAs(this.platform.getSubject(), 
                new PrivilegedExceptionAction() {
                    public Object run()
                        throws Exception {
                        
                        Collection wfProcesses;
                        try {
                            wfProcesses = rManager.getRequesterPendingRequests(signedToken);
                        } finally {                                
                            // Removal always runs, even if the query throws; a RemoveException is
                            // ignored so it cannot hide the query's result or error.
                            try {
                                if (rManager != null) {
                                    rManager.remove();
                                }
                            } catch (RemoveException e) {
                                // do nothing
                            }
                        }
                        return wfProcesses;
                    }
                });           
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            // The wrapped exception's message becomes the error code, so the cause's text doubles
            // as the message id.
            throw new ApplicationException(e.getMessage(), e);
        }
       
        Iterator ite = wfProcesses.iterator();
        while(ite.hasNext()) {
            Object object = ite.next();
            WorkflowProcess wfProcess = (WorkflowProcess) object;
            // Only the process ID is kept; status and times are fetched again from the server when
            // the Request is queried.
            Request request = new Request(this.platform, this.subject, wfProcess.getId(), null);           
            pendingRequests.add(request);
        }
     
        return pendingRequests;     
    }
    
    private com.ibm.itim.apps.ejb.request.RequestManager getRequestManager() 
        throws ApplicationException, RemoteException {
        
        com.ibm.itim.apps.ejb.request.RequestManager rManager = null;
        try {            
            rManager = (com.ibm.itim.apps.ejb.request.RequestManager)
                this.platform.doAs(this.platform.getSubject(), 
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {

                            // The home is looked up by its JNDI name and narrowed to the home
                            // class, which is resolved once and cached in the static field.
                            RequestManagerHome rmHome = 
                                (RequestManagerHome) RequestManager.this.platform.getEJBCache().getHome( 
                                    "enroleejb.RequestManagerHome",
                                    requestManagerHomeClass == null ?                                    
                                        (requestManagerHomeClass = classForName("com.ibm.itim.apps.ejb.request.RequestManagerHome")) :
                                        requestManagerHomeClass
                                );
                                
                            com.ibm.itim.apps.ejb.request.RequestManager 
                                rManager = rmHome.create();
                                
                            return rManager;

                        }
                    });
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            // Any failure of the lookup or of create() is reported under this single code, with
            // the original exception as the cause.
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
        return rManager;        
    }
     
    private AuthenticationObject getSignedToken() 
        throws ApplicationException {
        
        return AuthenticationObjectExtractor.getAuthenticationObject(this.subject);
    }
 
    // lazily resolved home interface class
    static Class requestManagerHomeClass;

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError, so the call can sit inside the
     * expression that fills the cache.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        } 
    }       
      

}
