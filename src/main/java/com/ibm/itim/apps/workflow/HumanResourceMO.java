package com.ibm.itim.apps.workflow;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestSearchManager;
import com.ibm.itim.apps.ejb.request.RequestSearchManagerHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.workflow.model.Assignment;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.Handle;
import javax.security.auth.Subject;

/**
  *
  * This represents a HumanResource's ManagedObject.  Unless otherwise
  * specified in a method, the Subject used is the same one used to create
  * the managed object of the workflow resource.   Thus, if for example
  * you obtain an workflow managed object using an account managed
  * object, all authorization decisions will go off that same account
  * managed object.
  */


public class HumanResourceMO implements WorkflowResourceMO
{
    private Subject subject;
    private PlatformContextImpl platform;
    private AccountMO account;

    /**
     * Constructor.
     *
     * @param platform the PlatformContext
     * @param subject the Subject
     *
     */
    public HumanResourceMO(PlatformContext platform, Subject subject) {
        this.subject = subject;
        // The constructors keep the registered PlatformContextImpl for the argument's ID, not the
        // argument itself.
        this.platform =  PlatformContextImplManager.getInstance().get(platform.getID());
    }

    /**
     * Constructor.
     *
     * @param platform the PlatformContext
     * @param subject the Subject
     * @param account AccountMO
     *
     */
    public HumanResourceMO(PlatformContext platform, Subject subject, AccountMO account)    {
        this.subject = subject;
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
        this.account = account;
    }

    /**
     * This gets all assignments for a specific human resource as a Collection of WorkflowAssignmentMO objects.
     *
     * @return Collection
     * @throws RemoteException
     * @throws AuthorizationException
     * @throws ApplicationException
     */
    public Collection getAssignments()
        throws RemoteException, AuthorizationException, ApplicationException {

        // The search bean is created before the try block, so creation failures propagate directly
        // as ApplicationException or RemoteException.
        final RequestSearchManager rsManager = createRequestSearchManager();
        try {
            Collection wfaMOs = new Vector();

            final  Locale loc = Locale.getDefault();
            // With no pager, findAllWorks returns the whole list at once, and it is converted here
            // into WorkflowAssignmentMOs.
            final boolean usePager = false;

            final AuthenticationObject signedToken = getSignedToken();
            DistinguishedName userDN = signedToken.getUserDN();

            // When no account was supplied, the account is built lazily from the token's user DN
            // and stored for later calls and for getAccount(). Before the first search,
            // getAccount() can return null.
            if (account == null) {
                account = new AccountMO(platform, subject, userDN);
            }

            final DistinguishedName assignedTo = account.getDistinguishedName();
            Collection workList = (Collection) platform.doAs(platform.getSubject(),
            new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    synchronized(rsManager) {
                        // The assignments are looked up for the account's DN, which may differ
                        // from the token user when an account was passed in.
                        Collection assignments = rsManager.findAllWorks(signedToken, assignedTo, loc, usePager);
                        return (assignments);
                    }
                }
            });

            Iterator ite = workList.iterator();
            while (ite.hasNext()) {
                Assignment assignment = (Assignment)ite.next();
                // Each result keeps only the assignment ID and the caller's subject.
                WorkflowAssignmentMO wfaMO = new WorkflowAssignmentMO(platform, subject, assignment.getId());
                wfaMOs.add(wfaMO);
            }
            return wfaMOs;
        }
        catch (PrivilegedActionException pe)    {
            Exception e = pe.getException();
            // Only EnroleAuthorizationException is mapped to AuthorizationException; every other
            // failure becomes an ApplicationException.
            if ( e instanceof EnroleAuthorizationException) {
                throw new AuthorizationException(e.getMessage(),e);
            } else {
                throw new ApplicationException(e.getMessage(), e);
            }
        }
    }

    /**
     * This allows getting work for this human resource in a pageable format.  These
     * are the results passed by parameter (The first in this case is the parameter).
     *
     * @param results WorkflowSearchResultsMO
     * @param locale Locale
     * @throws RemoteException
     * @throws ApplicationException
     */
    public void getAssignments(WorkflowSearchResultsMO results, Locale locale)
            throws RemoteException, ApplicationException {

        RequestSearchManager reqSearchManager = null;
        // A stored handle lets later pages reuse the same stateful search bean. When there is no
        // handle, a fresh bean is created.
        if (results.handle == null) {
            reqSearchManager = createRequestSearchManager();
        } else {
            reqSearchManager = getRequestSearchManager(results.handle);
        }
        final RequestSearchManager rsManager = reqSearchManager;

        // With the pager on, the returned collection is ignored; the pages are read later through
        // the search manager attached to results.
        final boolean usePager = true;
        final AuthenticationObject signedToken = getSignedToken();
        final Locale loc = locale;
        DistinguishedName userDN = signedToken.getUserDN();

        if (account == null) {
            account = new AccountMO(platform, subject, userDN);
        }

        final DistinguishedName assignedTo = account.getDistinguishedName();
        Collection workList;
        try   {
            workList = (Collection) platform.doAs(platform.getSubject(),
            new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    synchronized(rsManager) {
                        Collection assignments = rsManager.findAllWorks(signedToken, assignedTo, loc, usePager);
                        return (assignments);
                    }
                }
            });

            // The platform, subject and bean are attached to the results so that the results
            // object can fetch pages itself.
            results.platform=platform;
            results.subject=subject;
            results.setRequestSearchManager(rsManager);
        }
        catch (PrivilegedActionException pe)    {
                    Exception e = pe.getException();
                    // On an authorization failure the bean is still attached and nothing is
                    // thrown, so the caller gets results and cannot tell that the search was
                    // denied.
                    if (e instanceof EnroleAuthorizationException) {
                        // authorization failures are ignored; the results are still attached
                        results.platform=platform;
                        results.subject=subject;
                        results.setRequestSearchManager(rsManager);

                    }
                    else {
                        throw new ApplicationException(e.getMessage(), e);
                    }
        }
    }

    /**
     * This allows getting work for this human resource filtered on a specific process and activity design id
     * in a pageable format.  These are the results passed by parameter (The first in this case is the parameter).
     *
     * @param results WorkflowSearchResultsMO
     * @param processDesignId String
     * @param activityDesignId String
     * @param locale Locale
     * @throws RemoteException
     * @throws ApplicationException
     */
    public void getAssignments(WorkflowSearchResultsMO results, String processDesignId, String activityDesignId, Locale locale)
            throws RemoteException, AuthorizationException, ApplicationException {

        RequestSearchManager reqSearchManager = null;
        if (results.handle == null) {
            reqSearchManager = createRequestSearchManager();
        } else {
            reqSearchManager = getRequestSearchManager(results.handle);
        }
        final RequestSearchManager rsManager = reqSearchManager;

        final AuthenticationObject signedToken = getSignedToken();
        final Locale loc = locale;
        DistinguishedName userDN = signedToken.getUserDN();

        if (account == null) {
            account = new AccountMO(platform, subject, userDN);
        }
        final DistinguishedName assignedTo = account.getDistinguishedName();
        final String pDesignId = processDesignId;
        final String aDesignId = activityDesignId;

        try   {
            platform.doAs(platform.getSubject(),
            new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    synchronized(rsManager) {
                        // The search result stays inside the stateful bean; nothing is returned
                        // here, and the caller reads it through results.
                        rsManager.findAssignmentsByDesignId(signedToken, assignedTo, pDesignId,aDesignId, loc);
                    }
                    return null;
                }
            });

            results.platform=platform;
            results.subject=subject;
            results.setRequestSearchManager(rsManager);
        }
        catch (PrivilegedActionException pe)    {
                    Exception e = pe.getException();
                    if (e instanceof EnroleAuthorizationException) {
                        // authorization failures are ignored; the results are still attached
                        results.platform=platform;
                        results.subject=subject;
                        results.setRequestSearchManager(rsManager);

                    }
                    else {
                        throw new ApplicationException(e.getMessage(), e);
                    }
        }
    }

    /**
     * This gets all the assignment groups for a specific human resource into the given search results.
     *
     * @param results WorkflowSearchResultsMO
     * @param locale java.util.Locale
     * @throws RemoteException,
     * @throws AuthorizationException
     * @throws ApplicationException
     */
    public void getAssignmentGroups(WorkflowSearchResultsMO results, Locale locale)
                throws RemoteException, AuthorizationException, ApplicationException {

        RequestSearchManager reqSearchManager = null;
        if (results.handle == null) {
            reqSearchManager = createRequestSearchManager();
        } else {
            reqSearchManager = getRequestSearchManager(results.handle);
        }
        final RequestSearchManager rsManager = reqSearchManager;

        final AuthenticationObject signedToken = getSignedToken();
        final Locale loc = locale;
        DistinguishedName userDN = signedToken.getUserDN();

        if (account == null) {
            account = new AccountMO(platform, subject, userDN);
        }
        final DistinguishedName assignedTo = account.getDistinguishedName();
        try   {
            platform.doAs(platform.getSubject(),
            new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    synchronized(rsManager) {
                        // The grouped search also leaves its result in the bean for later reading
                        // through results.
                        rsManager.findAllGroupedWorks(signedToken, assignedTo, loc);
                    }
                    return null;
                }
            });

            results.platform=platform;
            results.subject=subject;
            results.setRequestSearchManager(rsManager);
        }
        catch (PrivilegedActionException pe)    {
                    Exception e = pe.getException();
                    if (e instanceof EnroleAuthorizationException) {
                        // authorization failures are ignored; the results are still attached
                        results.platform=platform;
                        results.subject=subject;
                        results.setRequestSearchManager(rsManager);

                    }
                    else {
                        throw new ApplicationException(e.getMessage(),e);
                    }
        }
    }

    /**
     * This gets all work for this human resource in a pageable format into the given search results.
     *
     * @param results WorkflowSearchResultsMO
     * @param locale Locale
     * @throws RemoteException,
     * @throws ApplicationException
     */
    public void execute(WorkflowSearchResultsMO results, Locale locale)
            throws RemoteException, ApplicationException {

        RequestSearchManager reqSearchManager = null;
        if (results.handle == null) {
            reqSearchManager = createRequestSearchManager();
        } else {
            reqSearchManager = getRequestSearchManager(results.handle);
        }
        final RequestSearchManager rsManager = reqSearchManager;

        final boolean usePager = true;
        final  Locale loc = locale;
        final AuthenticationObject signedToken = getSignedToken();
        DistinguishedName userDN = signedToken.getUserDN();

        if (account == null) {
            account = new AccountMO(platform, subject, userDN);
        }

        final DistinguishedName assignedTo = account.getDistinguishedName();
        Collection workList;
        try   {
            workList = (Collection) platform.doAs(platform.getSubject(),
            new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    synchronized(rsManager) {
                        Collection assignments = rsManager.findAllWorks(signedToken, assignedTo, loc, usePager);
                        return (assignments);
                    }
                }
            });

            results.platform=platform;
            results.subject=subject;
            results.setRequestSearchManager(rsManager);
        }
        catch (PrivilegedActionException pe)    {
                    Exception e = pe.getException();
                    if (e instanceof EnroleAuthorizationException) {
                        // authorization failures are ignored; the results are still attached
                        results.platform=platform;
                        results.subject=subject;
                        results.setRequestSearchManager(rsManager);

                    }
                    else {
                        throw new ApplicationException(e.getMessage(), e);
                    }
        }
    }


    /**
     * This gets the account for human resource.
     *
     * @return AccountMO
     */
    public AccountMO getAccount()   {
        // This is null until a search method fills it in, unless an account was passed to the
        // constructor.
        return account;
    }

    /**
     * This gets the RequestSearchManager for a handle, creating a new one if the handle is no longer valid.
     *
     * @param handle Handle
     * @return RequestSearchManager
     * @throws ApplicationException
     */
    private RequestSearchManager getRequestSearchManager(Handle handle) throws ApplicationException, RemoteException {
        RequestSearchManager rsManager = null;
        // Check if handle is valid or not.
        try {
            // The handle may refer to a bean that has been removed or has timed out. dummyTest()
            // is a cheap probe that checks it is still alive before reuse.
            rsManager = (RequestSearchManager)handle.getEJBObject();
            final RequestSearchManager reqSearchManager = rsManager;
            // The outer lock and the inner lock are the same monitor, so the inner one is
            // reentrant and has no further effect.
            synchronized(reqSearchManager) {
                platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        synchronized(reqSearchManager) {
                            reqSearchManager.dummyTest();
                        }
                        return null;
                    }
                });
            }
        }
        catch (PrivilegedActionException pe)     {
            Exception e = pe.getException();
            // Any remote failure, including NoSuchObjectException, silently replaces the bean with
            // a new one. Any state held in the old bean, such as earlier pages, is lost.
            if ((e instanceof NoSuchObjectException)) {
                rsManager = createRequestSearchManager();
            }
            else if ( e instanceof RemoteException ) {
                rsManager = createRequestSearchManager();
            }
            else {
                // Failures that are not remote, such as authorization errors, are not retried.
                throw new ApplicationException(e.getMessage(), e);
            }
        }
        return rsManager;
    }

    /**
     * This creates a RequestSearchManager.
     *
     * @return RequestSearchManager
     * @throws ApplicationException
     */
    private RequestSearchManager createRequestSearchManager() throws ApplicationException, RemoteException  {
        try
        {
            RequestSearchManager rsManager =
                (RequestSearchManager)platform.doAs(platform.getSubject(),
                new PrivilegedExceptionAction () {
                    public Object run() throws Exception {
                        RequestSearchManagerHome rsmHome = (RequestSearchManagerHome) platform.getEJBCache()
                        .getHome("enroleejb.RequestSearchManagerHome", classRequestSearchManagerHome == null ? (classRequestSearchManagerHome = classForName("com.ibm.itim.apps.ejb.request.RequestSearchManagerHome")) : classRequestSearchManagerHome); // Required
                        RequestSearchManager rsManager2 = rsmHome.create();
                        return rsManager2;
                    }
                });
            return rsManager;
        }
        catch (PrivilegedActionException pe)     {
            Exception e = pe.getException();
            // Every failure here, including lookup and authorization errors, is reported as a bean
            // creation error.
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e); // required exception
        }

    }

    /**
     * This gets the SignedToken.
     *
     * @return AuthenticationObject
     * @throws ApplicationException
     */
    private AuthenticationObject getSignedToken() throws ApplicationException    {
        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
    }

    /* Loads a class by name; a missing class is reported as NoClassDefFoundError. */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class classRequestSearchManagerHome;
}
