/*
 * Wraps a remote search-results bean for one caller, keeping its EJB handle and the caller's
 * subject so that results can be stored, paged, sorted and released later. setSearchResults must
 * run first: when no handle exists it obtains a bean through SearchMO and stores the collection
 * there, and every other operation except close throws IllegalStateException while the handle is
 * null. Each remote call resolves the handle through getSearchAuthority, which probes the bean and
 * swaps in a new one if it has vanished. The call then runs inside platform.doAs under the
 * platform subject, locks the bean stub and passes the caller's AuthenticationObject.
 */
package com.ibm.itim.apps.search;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.impl.EJBCache;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.dataservices.model.SearchResultsStatus;

import java.io.Serializable;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Vector;

import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.security.auth.Subject;

public class SearchResultsMO implements Serializable
{
    /**
     * Caller's subject. getAuthenticationObject reads its PlatformPrincipal, and SearchMO is built
     * from it whenever a new bean is needed, while the remote calls themselves run as
     * platform.getSubject().
     */
    public Subject subject;
    /**
     * Looked up in the constructor by the ID of the PlatformContext argument through
     * PlatformContextImplManager, and used for every doAs call.
     */
    public PlatformContextImpl platform;

    /**
     * Handle to the remote SearchAuthority bean. It is null until setSearchResults runs and is
     * replaced by getSearchAuthority when the old bean no longer exists, and a non-null value is
     * the precondition every fetch, paging and sorting method checks.
     */
    protected Handle handle;
    private static final String NO_HANDLE = "javax.ejb.Handle not set for this SearchResultsMO";

    /**
     * Kept only on this object and never sent to the bean; setSearchResults replaces it with a new
     * instance, so any status set before that call is discarded.
     */
    private SearchResultsStatus searchResultsStatus = new SearchResultsStatus();
    
    /**
     * SearchResultsMO
     * @param subject The subject that will be used to create EJB's.
     */
    public SearchResultsMO( PlatformContext platform, Subject subject )
    {
        this.subject = subject;
        // A null platform argument throws NullPointerException here, because its ID is read first.
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
    }

    public void setSearchResults(Collection results) throws RemoteException, ApplicationException
    {
        searchResultsStatus = new SearchResultsStatus(); // Reset status.
        
        // Built on every call, though it is only used below when no handle exists yet.
        SearchMO searchMO = new SearchMO(platform, subject);
        
        // Reusing an existing handle means a second call stores the new results in the same bean
        // instead of creating another one.
        if( handle == null )
        {
            SearchAuthority searchAuth = searchMO.getSearchAuthority();
            handle = searchAuth.getHandle();
        }

        // Delegates with the current handle; the private overload then looks the bean up again
        // through getSearchAuthority.
        setSearchResults( handle, results );
    }

    /**
     * Sends the collection to the bean together with a newly constructed SearchRequest, then
     * records the handle of whichever bean received it.
     */
    private void setSearchResults( Handle handle, Collection results ) throws RemoteException, ApplicationException
    {
        SearchRequest request = new SearchRequest();

        // This may replace both the bean and the handle field if the previous bean was removed on
        // the server.
        SearchAuthority searchAuth = getSearchAuthority();

        try
        {
            // Final copies let the anonymous action read these locals.
            final SearchAuthority capturedAuth = searchAuth;
            final Collection capturedResults = results;
            final SearchRequest capturedRequest = request;

            Integer result =
                (Integer)platform.doAs(
                                         platform.getSubject(),
                                         new PrivilegedExceptionAction() {
                                             public Object run() throws Exception
                                             { 
                                                 // Locking the stub serializes calls from threads
                                                 // that share this object, so they do not reach the
                                                 // same bean at the same time.
                                                 synchronized(capturedAuth) {
                                                     capturedAuth.setSearchResults( getAuthenticationObject(), capturedResults, capturedRequest );
                                                 }
                                                 return null;
                                             }
                                         });
            
            // Re-reading the handle keeps the field pointing at the bean that actually received
            // the results, which matters when getSearchAuthority has just replaced it.
            setSearchAuthority(searchAuth);
        } catch (PrivilegedActionException pe)
        {
            // Unwraps the checked exception thrown inside run. A RemoteException is rebuilt from
            // its message alone, while an ApplicationException is rebuilt with the original kept
            // as its cause.
            Exception e = pe.getException();
            if ( e instanceof RemoteException )
            {
                throw new RemoteException( e.getMessage() );
            } else if ( e instanceof ApplicationException )
            {
                throw new ApplicationException( e.getMessage(), e );
            }
        }
    }

    /**
     * Asks the bean how many pages the stored results span, using the same lookup, doAs and lock
     * pattern as the other remote calls.
     */
    public int getPageCount() throws RemoteException, ApplicationException, IllegalStateException
    {
        int result = 0;

        if ( null != handle )
        {
            try {
                SearchAuthority searchAuthority = getSearchAuthority();
                final SearchAuthority searchAuthorityCaptured = searchAuthority;

                Integer pageCount = 
                    (Integer)platform.doAs(
                                             platform.getSubject(),
                                             new PrivilegedExceptionAction() {
                                                 public Object run() throws Exception
                                                 { 
                                                     synchronized(searchAuthorityCaptured) {
                                                         // The boxed Integer returned by the bean becomes the
                                                         // return value of doAs and is unboxed below.
                                                         return  searchAuthorityCaptured.getPageCount( getAuthenticationObject() );
                                                     }
                                                 }
                                             });
            
                // Unboxing expects the bean to return a non-null Integer.
                result = pageCount.intValue();
            } catch (PrivilegedActionException pe)
            {
                Exception e = pe.getException();
                if ( e instanceof RemoteException )
                {
                    throw new RemoteException( e.getMessage() );
                } else if ( e instanceof ApplicationException )
                {
                    throw new ApplicationException( e.getMessage(), e );
                }
            }
        } else
        {
            //  Attempt to get page count from SearchResultsMO before setting
            // Search results in the EJB.
            throw new IllegalStateException( NO_HANDLE );
        }

        return (result);
    }

    /**
     * Same as getPageCount() except that lookaheadLimit is passed to the bean as a boxed Integer;
     * how the limit is applied is decided by the bean.
     */
    public int getPageCount(int lookaheadLimit) throws RemoteException, ApplicationException, IllegalStateException
    {
        int result = 0;

        if ( null != handle )
        {
            try {
                // Boxed up front and made final so the anonymous action can capture it.
                final Integer limit = new Integer(lookaheadLimit);
                SearchAuthority searchAuthority = getSearchAuthority();
                final SearchAuthority searchAuthorityCaptured = searchAuthority;

                Integer pageCount = 
                    (Integer)platform.doAs(
                                             platform.getSubject(),
                                             new PrivilegedExceptionAction() {
                                                 public Object run() throws Exception
                                                 { 
                                                     synchronized(searchAuthorityCaptured) {
                                                         return searchAuthorityCaptured.getPageCount( getAuthenticationObject(), limit );
                                                     }
                                                 }
                                             });
            
                result = pageCount.intValue();
            } catch (PrivilegedActionException pe)
            {
                Exception e = pe.getException();
                if ( e instanceof RemoteException )
                {
                    throw new RemoteException( e.getMessage() );
                } else if ( e instanceof ApplicationException )
                {
                    throw new ApplicationException( e.getMessage(), e );
                }
            }
        } else
        {
            //  Attempt to get page count from SearchResultsMO before setting
            // Search results in the EJB.
            throw new IllegalStateException( NO_HANDLE );
        }

        return (result);
    }

    /**
     * Fetches a single page of the stored results by number, with the numbering base and valid
     * range decided by the bean. The empty Vector is the starting value and is replaced by the
     * collection the bean returns.
     */
    public Collection getPage( int pageNo ) throws RemoteException, ApplicationException, IllegalStateException
    {
        Collection result = new Vector(0);

        if ( null != handle )
        {
            try {
                SearchAuthority searchAuthority = getSearchAuthority();
                final SearchAuthority searchAuthorityCaptured = searchAuthority;

                // Copied into a final local so the action can box it when it runs.
                final int capturedPageNo  = pageNo;
                
                result = 
                    (Collection)platform.doAs(
                                             platform.getSubject(),
                                             new PrivilegedExceptionAction() {
                                                 public Object run() throws Exception
                                                 { 
                                                     synchronized(searchAuthorityCaptured) {
                                                         return searchAuthorityCaptured.getPage( getAuthenticationObject(), new Integer( capturedPageNo ) );
                                                     }
                                                 }
                                             });
            
            } catch (PrivilegedActionException pe)
            {
                Exception e = pe.getException();
                if ( e instanceof RemoteException )
                {
                    throw new RemoteException( e.getMessage() );
                } else if ( e instanceof ApplicationException )
                {
                    throw new ApplicationException( e.getMessage(), e );
                }
            }
        } else
        {
            //  Attempt to get a page from SearchResultsMO before setting
            // Search results in the EJB.
            throw new IllegalStateException( NO_HANDLE );
        }

        return (result);
    }

    /**
     * Returns the entire stored result set in one call through getAll instead of page by page.
     */
    public Collection getResults() throws RemoteException, ApplicationException, IllegalStateException
    {
        Collection results = new Vector(0);

        if ( null != handle )
        {
            try {
                SearchAuthority searchAuthority = getSearchAuthority();
                final SearchAuthority searchAuthorityCaptured = searchAuthority;
               
                results =
                    (Collection)platform.doAs(
                                             platform.getSubject(),
                                             new PrivilegedExceptionAction() {
                                                 public Object run() throws Exception
                                                 { 
                                                     synchronized(searchAuthorityCaptured) {
                                                         return searchAuthorityCaptured.getAll( getAuthenticationObject() );
                                                     }
                                                 }
                                             });
            } catch (PrivilegedActionException pe)
            {
                Exception e = pe.getException();
                if ( e instanceof RemoteException )
                {
                    throw new RemoteException( e.getMessage() );
                } else if ( e instanceof ApplicationException )
                {
                    throw new ApplicationException( e.getMessage(), e );
                }
            }
        } else
        {
            //  Attempt to get results from SearchResultsMO before setting
            // Search results in the EJB.
            throw new IllegalStateException( NO_HANDLE );
        }
        
        return ( results );
    }

    /**
     * Asks the bean to re-sort its stored results by the named attribute, passing order as a boxed
     * Integer whose meaning is defined by the bean. Both parameters are final so the action can
     * capture them directly.
     */
    public void sortResults(final String attribute, final int order) throws RemoteException, ApplicationException, IllegalStateException
    {
        if ( null != handle )
        {
            try {
                SearchAuthority searchAuthority = getSearchAuthority();
                final SearchAuthority searchAuthorityCaptured = searchAuthority;
                platform.doAs(
                                         platform.getSubject(),
                                         new PrivilegedExceptionAction() {
                                             public Object run() throws Exception
                                             { 
                                                 synchronized(searchAuthorityCaptured){
                                                     searchAuthorityCaptured.reSort( getAuthenticationObject(), attribute, new Integer( order ) );
                                                 }
                                                 return null;
                                             }
                                         });
            } catch (PrivilegedActionException pe)
            {
                Exception e = pe.getException();
                if ( e instanceof RemoteException )
                {
                    throw new RemoteException( e.getMessage() );
                } else if ( e instanceof ApplicationException )
                {
                    throw new ApplicationException( e.getMessage(), e );
                }
            }
        } else
        {
            //  Attempt to sort from SearchResultsMO before setting
            // Search results in the EJB.
            throw new IllegalStateException( NO_HANDLE );
        }
    }

    /**
     * Asks the bean to reverse the current ordering of its stored results; nothing is returned to
     * the caller.
     */
    public void reverseSortResults() throws RemoteException, ApplicationException, IllegalStateException
    {
        if ( null != handle )
        {
            try {
                SearchAuthority searchAuthority = getSearchAuthority();
                final SearchAuthority searchAuthorityCaptured = searchAuthority;
                platform.doAs(
                                         platform.getSubject(),
                                         new PrivilegedExceptionAction() {
                                             public Object run() throws Exception
                                             { 
                                                 synchronized(searchAuthorityCaptured) {
                                                     searchAuthorityCaptured.reverseSearchResults( getAuthenticationObject() );
                                                 }
                                                 return null;
                                             }
                                         });
            } catch (PrivilegedActionException pe)
            {
                Exception e = pe.getException();
                if ( e instanceof RemoteException )
                {
                    throw new RemoteException( e.getMessage() );
                } else if ( e instanceof ApplicationException )
                {
                    throw new ApplicationException( e.getMessage(), e );
                }
            }
        } else
        {
            //  Attempt to reverse sort from SearchResultsMO before setting
            // Search results in the EJB.
            throw new IllegalStateException( NO_HANDLE );
        }
    }

    /**
     * Removes the bean on the server. Unlike the other operations, it does nothing instead of
     * throwing when no handle is set, so it can be called on an instance that never stored
     * results.
     */
    public void close() throws RemoteException, ApplicationException
    {
        if ( null != handle )
        {
            try {
                // If the old bean is already gone, this lookup obtains a fresh bean, and that
                // fresh bean is the one removed below.
                SearchAuthority searchAuthority = getSearchAuthority();
                final SearchAuthority searchAuthorityCaptured = searchAuthority;
                platform.doAs(
                                         platform.getSubject(),
                                         new PrivilegedExceptionAction() {
                                             public Object run() throws Exception
                                             { 
                                                 searchAuthorityCaptured.remove();
                                                 return null;
                                             }
                                         });
            } catch (PrivilegedActionException pe)
            {
                // A RemoveException from remove() is reported as an ApplicationException that
                // keeps the original as its cause, and a RemoteException is rebuilt from its
                // message.
                Exception e = pe.getException();
                if ( e instanceof RemoteException )
                {
                    throw new RemoteException( e.getMessage() );
                } else if ( e instanceof RemoveException )
                {
                    throw new ApplicationException( e.getMessage(), e );
                }
            }
        }
    }
    
    /**
     * Replaces the local status object, which is overwritten again by the next public
     * setSearchResults call.
     */
    public void setSearchResultsStatus(SearchResultsStatus sResultsStatus){
    	searchResultsStatus = sResultsStatus;
    }
    
    public SearchResultsStatus getSearchResultsStatus() {
    	return searchResultsStatus;
    }

    /**
     * Stores the handle of the given bean so later lookups through EJBCache resolve to it; a null
     * argument throws NullPointerException.
     */
    protected void setSearchAuthority( SearchAuthority searchAuthority ) throws RemoteException
    {
        handle = searchAuthority.getHandle();
    }

    /**
     * Resolves the current handle to a bean stub through EJBCache and checks that it is still
     * alive by calling dummyTest under the platform subject. If the probe fails with
     * NoSuchObjectException, a new bean is obtained through SearchMO and its handle replaces the
     * field, so the caller carries on with the new bean; any other failure from the probe becomes
     * a RemoteException carrying the message.
     */
    private SearchAuthority getSearchAuthority() throws ApplicationException, RemoteException
    {
        try
        {
            // The interface Class is loaded by name on first use and cached in the static
            // searchAuthorityClass field for every later lookup.
            SearchAuthority searchAuthority = 
                (SearchAuthority) EJBCache.getEJBObject( handle,
                                                         searchAuthorityClass == null ? 
                                                         (searchAuthorityClass = loadClass( "com.ibm.itim.apps.ejb.search.SearchAuthority")) : searchAuthorityClass );
        
            // The probe holds the stub's lock both around doAs and inside the action, matching the
            // locking used by the other remote calls.
            synchronized(searchAuthority){
                platform.doAs(
                                         platform.getSubject(),
                                         new PrivilegedExceptionAction() {
                                             public Object run() throws Exception
                                             { 
                                                 synchronized(searchAuthority){
                                                     searchAuthority.dummyTest(); // fails with NoSuchObjectException if the EJB is gone
                                                 }
                                                 return null;
                                             }
                                         });
            }
            return (searchAuthority);
        } catch (PrivilegedActionException pe)
        {
            Exception e = pe.getException();
            // Only a vanished bean triggers recovery, and because the handle field now points at
            // the new bean, later calls reuse that bean.
            if ( e instanceof NoSuchObjectException )
            {
                SearchMO searchMO = new SearchMO(platform, subject);
                SearchAuthority searchAuth = searchMO.getSearchAuthority();
                handle = searchAuth.getHandle();

                return searchAuth;
            } else
            {
                throw new RemoteException( e.getMessage() );
            }
        }
    }

    private AuthenticationObject getAuthenticationObject()
        throws ApplicationException
    {
        // Credentials come from the caller's subject, not the platform subject under which doAs
        // runs.
        PlatformPrincipal principal = PlatformPrincipal.getPrincipal( subject );
        if ( principal == null )
        {
            // A subject without a PlatformPrincipal is refused with this message key. When it is
            // thrown inside an action, it reaches the caller through the ApplicationException
            // branch of the catch blocks.
            throw new ApplicationException( "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED" );
        }

        return principal.getAuthenticationObject();
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so callers of this
     * helper need no handler.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            // this *should* always work!
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Static cache shared by all instances and visible within the package; it stays null until the
     * first getSearchAuthority call loads the class.
     */
    static Class searchAuthorityClass;
}
