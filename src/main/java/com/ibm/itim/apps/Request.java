package com.ibm.itim.apps;

import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.workflow.model.WorkflowProcess;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;

import javax.ejb.RemoveException;
import javax.security.auth.Subject;

/**
 * This class represents requests.  Methods to manipulate and query requests
 * are provided.
 *
 */
public class Request {
    
    /**
     * Constant representing the status of this request that has not 
     * started yet
     */
    public static final int NOT_STARTED = 0;
    
    /**
     * Constant representing the status of this request that is currently 
     * being processed.
     */
    public static final int IN_PROCESS = 1;
    
    /**
     * Constant representing the status of this request that had sucessfully
     * completed
     */    
    public static final int SUCCEEDED = 2;
    
    /**
     * Constant representing the status of this request that had failed to 
     * complete 
     */
    public static final int FAILED = 3;
    
    /**
     * Constant representing the status of this request that had failed to 
     * complete with warnings
     */
    public static final int WARNING = 4;
    
   
    /**
     * The subject identifies the caller on the server. The platform context's own subject runs the
     * EJB calls.
     */
    private Subject subject;
    private PlatformContextImpl platform;
    private long id;
    private Date scheduledTime;

    /**
     * Constructs a request object representing an existing request with the 
     * specified id.  The scheduled time is retrieved using the request id.  
     * <br><br>When using EJB access mode a subject contains authenticated
     * user's credentials.  The subject should be generated from 
     * com.ibm.itim.apps.ejb.home.AuthenticationObject.
     * <br>The authentication object contains access mode and it tokens.
     * 
     * @param platform platform context
     * @param subject JAAS subject that contains authentication information.
     * @param id request ID
     */
    public Request(PlatformContext platform,
        Subject subject, long id) {
        
        this.subject = subject;
        // The caller's context is replaced by the registered implementation with the same ID. That
        // implementation must have been added, for example by InitialPlatformContext, or the
        // lookup returns whatever the manager holds for a missing ID.
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
        this.id = id;
    }

    /**
     * Constructs a request object with specified parameters.  A request may
     * have a scheduled time.  When using EJB access mode a subject contains 
     * authenticated user's credentials.  The subject should be generated from 
     * com.ibm.itim.apps.ejb.home.AuthenticationObject.  The authentication
     * object contains access mode and it tokens.
     * 
     * @param platform platform context
     * @param subject JAAS subject that contains authentication information.
     * @param id request ID
     * @param scheduledTime time this request is scheduled to execute 
     */
    public Request(PlatformContext platform,
        Subject subject, long id, Date scheduledTime) {
        
        this.subject = subject;
        this.platform = PlatformContextImplManager.getInstance().
            get(platform.getID()); 
        this.id = id;        
        // A null value defers the lookup to the workflow process in getScheduledTime.
        this.scheduledTime = scheduledTime;
    }

    /**
     * Returns an ID associated with a request object.
     * 
     * @return request ID
     */
    public long getID() {              
        return id;
    }
   
    /**
     * Returns the time this request was or is scheduled to execute.
     * 
     * @return time when a request is scheduled to execute.
     * @throws RemoteException if there is a communication problem.
     * @throws ApplicationException if an Identity Manager error is encountered.
     */
     public java.util.Date getScheduledTime() 
         throws RemoteException, ApplicationException {
         
        // When no time was supplied, each call makes a remote lookup. The result is not cached.
        if (scheduledTime == null) {
            WorkflowProcess wfProcess = getProcess();
            return wfProcess.getTimeScheduled();
        } else {        
            return scheduledTime;
        }
    }
    
    /**
     * Returns the status of a request.
     * 
     * @return status of the request as one of the following: NOT_STARTED, 
     * IN_PROCESS, SUCCEEDED, FAILED or WARNING.
     * @throws RemoteException if there is a communication problem.
     * @throws ApplicationException if an Identity Manager error is encountered.
     */
    public int getStatus() throws RemoteException, ApplicationException {        
        
        WorkflowProcess wfProcess = getProcess();
        
        // Workflow state codes are mapped to request status. The state is not checked for null, so
        // a null state throws a NullPointerException.
        String status = wfProcess.getState();
        
        // The states T, A and B all count as failure.
        if (status.equals("T") ||
            status.equals("A")   ||
            status.equals("B")) {            
            
            return FAILED;
            
        } else if (status.equals("C")) {
            
            // A completed process is classified by its result code. An unknown result counts as
            // failure.
            String result = wfProcess.getResult(); 
            
            if (result.equals("SW")) {
                
                return WARNING;
                
            } else if (result.equals("SS")) {
                
                return SUCCEEDED;
                
            } else if (result.equals("PE") ||
                       result.equals("ES")) {
                
                return IN_PROCESS;
                
            } else {
                
                return FAILED;
                
            }
        
        } else if (status.equals("R") ||
                   status.equals("S")) {
            
            return IN_PROCESS;
            
        } else if (status.equals("I")) {
            
            return NOT_STARTED;
        }
        
        // unknown status will be reported as NOT_STARTED for now.
        return NOT_STARTED;
    }

    /**
     * Aborts a request that has not yet been processed by the system.
     * 
     * @throws ApplicationException if an Identity Manager error is encountered.
     * @throws RemoteException if there is a communication problem.
     */
    public void abort() 
        throws RemoteException, ApplicationException {
        
        // A new session bean is created for each call. It is removed in the finally block whether
        // or not the abort succeeds.
        final com.ibm.itim.apps.ejb.request.RequestManager rManager = getRequestManager();        
        try {
            final long processId = this.id; 
            // The token is taken before the privileged block, so a subject without a principal
            // fails before any remote call.
            final AuthenticationObject signedToken = this.getSignedToken();
            
            // The call runs as the platform's subject, while the signed token carries the identity
            // of this request's subject.
            this.platform.doAs(this.platform.getSubject(), 
                new PrivilegedExceptionAction() {
                    public Object run()
                        throws Exception {
                        
                        try {
                            
                            rManager.abortProcess(signedToken, processId);
                            
                        } finally {
                            
                            try {
                                // This guard is defensive. getRequestManager either returns a bean
                                // or throws.
                                if (rManager != null) {
                                    rManager.remove();
                                }
                            } catch (RemoveException e) {
                                // do nothing
                            }
                        }
                        return null;
                    }
                });
                
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            // Any checked failure, including a remote one, is rethrown with its message used as
            // the error code.
            throw new ApplicationException(e.getMessage(), e);
        }
   }
 
    /**
     * This fetches the workflow process on each call, using a short-lived session bean that is
     * always removed afterward.
     */
    protected WorkflowProcess getProcess() 
        throws RemoteException, ApplicationException {

        WorkflowProcess wfProcess = null;
        final com.ibm.itim.apps.ejb.request.RequestManager rManager = getRequestManager();        
        try {
            final AuthenticationObject signedToken = this.getSignedToken();            
            final long processId = this.id;                         

            wfProcess = (WorkflowProcess) this.platform.doAs(
                this.platform.getSubject(), 
                new PrivilegedExceptionAction() {
                    public Object run()
                        throws Exception {
                        
                        WorkflowProcess wfProcess;
                        try {
                            wfProcess = rManager.getWorkflowProcess(signedToken, processId);
                        } finally {
                            try {
                                if (rManager != null) {
                                    rManager.remove();
                                }
                            } catch (RemoveException e) {
                                // do nothing
                            }
                        }
                        return wfProcess;
                    }
                });                        
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            throw new ApplicationException(e.getMessage(), e);
        }
        return wfProcess;
    }
    
    /**
     * The home is looked up through the platform's EJB cache under a fixed JNDI name, and a new
     * bean is created on each call. The caller must remove it.
     */
    private com.ibm.itim.apps.ejb.request.RequestManager getRequestManager() 
        throws ApplicationException, RemoteException {
        
        com.ibm.itim.apps.ejb.request.RequestManager rManager = null;
        try {            
            rManager = (com.ibm.itim.apps.ejb.request.RequestManager)
                this.platform.doAs(this.platform.getSubject(), 
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {

                            RequestManagerHome rmHome = 
                                (RequestManagerHome) Request.this.platform.getEJBCache().getHome( 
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
            // Every failure in the lookup or in creating the bean is reported with this single
            // code.
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
        return rManager;        
    }
     
    private AuthenticationObject getSignedToken() 
        throws ApplicationException {
        
        // The caller's subject must carry a platform principal, or this throws the
        // OPERATION_NOT_ALLOWED code.
        return AuthenticationObjectExtractor.getAuthenticationObject(this.subject);
    }
    
    
    // lazily resolved home interface class
    static Class requestManagerHomeClass;

    /**
     * A missing home interface class is raised as an Error instead of a checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
