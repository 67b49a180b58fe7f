package com.ibm.itim.apps.workflow;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestSearchManager;
import com.ibm.itim.apps.ejb.request.RequestSearchManagerHome;
import com.ibm.itim.apps.ejb.request.WorkflowSearchRequest;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.workflow.query.WorkflowQueryStatement;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Locale;

import javax.ejb.Handle;
import javax.security.auth.Subject;

/**
 * A class used to search and store the results of a workflow process search.
 * Use this Model Object to perform the search and create a
 * WorkflowSearchResults Model Object.  For each successful search, a
 * WorkflowSearchResults Model Object gets created and associated with a stateful
 * session bean.
 * <P>
 * <B>Threading considerations:</B> WorkflowSearchMO is NOT thread safe.
 *
 */
public class WorkflowSearchMO {
  /**
   * Value passed as the sort order when none is set; it is the field's default and is sent
   * unchanged in the search request.
   */
  public static int ASCENDING_SORT = 0;

  /**
   * Public and non-final, so any caller can reassign it; the sort order is read when the request
   * is built, not checked against these values.
   */
  public static int DESCENDING_SORT = 1;

  private WorkflowQueryStatement statement;

  private Subject subject;

  private int process;

  private PlatformContextImpl platform;

  /**
   * Default Locale for this search
   */
  private Locale locale = Locale.getDefault();

  /**
   * Default search type.
   */
  private String processType = "ALL";

  /**
   * Indicates whether or not to cache the search results.
   */
  private boolean usePager = true;

  /**
   * Default sort parameter
   */
  private int sortOrder = ASCENDING_SORT;

  /**
   * Default sort parameter
   */
  private String sortAttribute = "ID";

  /**
   *
   * @param platform platform context
   * @param subject the Subject executing the search
   */
  public WorkflowSearchMO(PlatformContext platform, Subject subject)
  {
    this.subject = subject;
    // Only the platform ID is taken from the caller's context; all later lookups and doAs calls go
    // through the registered implementation for that ID.
    this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
  }

  /**
   * Execute the workflow search using the search parameters stored in the
   * search Model Object. A WorkflowSearchResultsMO is returned containing the
   * WorkflowSearchManager associated with this search.
   *
   * @return a WorkflowSearchResultsMO instance associated with this search.
   * @throws com.ibm.itim.apps.ApplicationException if some error occurs.
   */
  public WorkflowSearchResultsMO execute()
    throws RemoteException, ApplicationException {

      // The results object is built before the search runs so it can still receive the session
      // bean when the search fails with an authorization error.
      WorkflowSearchResultsMO wfsrMO = new WorkflowSearchResultsMO(platform, subject);
      WorkflowSearchRequest wfsRequest = getWorkflowSearchRequest();
      final WorkflowSearchRequest searchRequest = wfsRequest;
      RequestSearchManager rManager = createRequestSearchManager();
      final RequestSearchManager rsManager = rManager;
      // The token comes from the caller's subject, while the remote calls below run as the
      // platform subject; the bean sees the caller only through this token.
      final AuthenticationObject signedToken = getSignedToken();

      try {
        // The returned collection is discarded; the bean keeps the results and they are read later
        // through the results object's handle.
        platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
          public Object run() throws Exception {
            Collection c = null;
            // The bean reference is shared with the handle-based lookups, so calls on it are
            // serialized on the stub.
            synchronized (rsManager) {
              c = rsManager.findAllProcesses(signedToken, searchRequest);
            }
            return c;
          }
        });
        // The bean is attached only after the search completes, so a failed search leaves the
        // results object without a handle.
        wfsrMO.setRequestSearchManager(rManager);
      } catch (PrivilegedActionException pe) {
        Exception e = pe.getException();
        // An authorization failure still attaches the bean, so the caller gets a results object
        // whose paging calls reach the bean instead of an exception.
        if (e instanceof EnroleAuthorizationException)
          wfsrMO.setRequestSearchManager(rManager);
        else
          throw new ApplicationException(e.getMessage(), e);
      }
      return wfsrMO;
  }

  /**
   * Execute the search using the search parameters stored in the search Model
   * Object and store the results in the specified WorkflowSearchResultsMO.
   *
   * @param results a WorkflowSearchResults object.
   * @throws com.ibm.itim.apps.ApplicationException if some error occurs.
   */
  public void execute(WorkflowSearchResultsMO results)
    throws RemoteException, ApplicationException {

      WorkflowSearchRequest wfsRequest = getWorkflowSearchRequest();
      final WorkflowSearchRequest searchRequest = wfsRequest;
      RequestSearchManager reqSearchManager = null;
      // A results object that never held a bean gets a fresh one; otherwise its existing bean is
      // reused and searched again.
      if (results.handle == null)
        reqSearchManager = createRequestSearchManager();
      else
        reqSearchManager = getRequestSearchManager(results.handle);
      final RequestSearchManager rsManager = reqSearchManager;
      final AuthenticationObject signedToken = getSignedToken();

      try {
        platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
          public Object run() throws Exception {
            Collection c = null;
            synchronized (rsManager) {
              c = rsManager.findAllProcesses(signedToken, searchRequest);
            }
            return c;
          }
        });
        // Platform and subject are overwritten with this search's values so later paging on the
        // results runs under the same identity as the search.
        results.platform = platform;
        results.subject = subject;
        results.setRequestSearchManager(rsManager);
      } catch (PrivilegedActionException pe) {
        Exception e = pe.getException();
        // Same as above: an authorization failure still binds the bean and identity, and every
        // other cause is wrapped.
        if (e instanceof EnroleAuthorizationException) {
          results.platform = platform;
          results.subject = subject;
          results.setRequestSearchManager(rsManager);
        }
        else
          throw new ApplicationException(e.getMessage(), e);
      }
  }

  /**
   * Set the locale associated with the search.
   *
   * @param locale the Locale to associate with the search.
   */
  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }

  /**
   * Get the locale associated with the search.
   *
   * @return The Locale associated with the search.
   */
  public Locale getLocale()
  {
    return this.locale;
  }

  /**
   * Set the search conditions to associate with the search.
   *
   * @param statement the search conditions for this search.
   */
  public void setStatement(WorkflowQueryStatement statement)
  {
    this.statement = statement;
  }

  /**
   * Get the search condition associated with this search.
   *
   * @return the search conditions associated with this search.
   */
  public WorkflowQueryStatement getStatement()
  {
    return this.statement;
  }

  /**
   * Set the workflow search attribute to sort on.
   *
   * @param sortAttribute the workflow search attribute to sort on.
   */
  public void setSortAttribute(String sortAttribute)
  {
    this.sortAttribute = sortAttribute;
  }

  /**
   * Get the associated sort attribute.
   *
   * @return the associated sort attribute
   */
  public String getSortAttribute()
  {
    return this.sortAttribute;
  }

  /**
   * Boolean that specifies whether WorkflowProcessVOs are cached or not.
   *
   * @param toggle indicates wheter or not to cache WorkflowProcessVOs.
   */
  public void setPaging(boolean toggle) {
    usePager = toggle;
  }

  /**
   * Boolean that specifies whether WorkflowProcessVOs are cached or not.
   *
   * @return whether paging is enabled.
   */
  public boolean isPaging() {
    return usePager;
  }

  /**
   * Get the associated sort order for the search.
   *
   * @return the associated sort order for the search.
   */
  public int getSortOrder()
  {
    return sortOrder;
  }

  /**
   * Set the associated sort order for the search.
   *
   * @param sortOrder the associated sort order for the search.
   */
  public void setSortOrder(int sortOrder)
  {
    this.sortOrder = sortOrder;
  }

  /**
   * Get an existing RequestSearchManager stateful session bean.
   *
   * @param handle the handle of the existing Request Search Manager
   * session bean.
   * @return an existing RequestSearchManager stateful session bean.
   * @throws RemoteException if some error occurs.
   */
  private RequestSearchManager getRequestSearchManager(Handle handle)
    throws ApplicationException, RemoteException {
      RequestSearchManager rsManager = null;

      try {
        // The handle may point to a bean the container has already removed; the call below is what
        // detects that.
        rsManager = (RequestSearchManager) handle.getEJBObject();
        final RequestSearchManager reqSearchManager = rsManager;
        synchronized( reqSearchManager ) {
          // The test call runs as the platform subject, like the other remote calls on this bean.
          platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
            public Object run() throws Exception {
              synchronized (reqSearchManager) {
                reqSearchManager.dummyTest();
              }
              return null;
            }
          });
        }
      }
      catch (PrivilegedActionException pe) {
        Exception e = pe.getException();
        // A removed bean or a broken connection is replaced by a new bean, which holds no earlier
        // results, so the search must run again on it.
        if (e instanceof NoSuchObjectException)
          rsManager = createRequestSearchManager();
        else if (e instanceof RemoteException)
          rsManager = createRequestSearchManager();
        else
          throw new ApplicationException(e.getMessage(), e);
      }

      return rsManager;
  }

  /**
   * Create a new RequestSearchManager stateful session bean.
   *
   * @return a new RequestSearchManager stateful session bean
   * @throws RemoteException if some error occurs
   */
  private RequestSearchManager createRequestSearchManager()
    throws ApplicationException, RemoteException {

    final PlatformContextImpl pc = platform;

    try {
      // Bean creation runs under the platform subject, not the caller's, so the creator identity
      // is the same for every caller.
      RequestSearchManager reqSearchManager = (RequestSearchManager) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
        public Object run() throws Exception {
          // The home class is loaded once and kept in a static field; two threads may both load
          // it, which gives the same Class object.
          RequestSearchManagerHome rsmHome = (RequestSearchManagerHome) pc.getEJBCache().getHome("enroleejb.RequestSearchManagerHome", requestSearchManagerHomeClass == null ? (requestSearchManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.request.RequestSearchManagerHome")) : requestSearchManagerHomeClass);
          return rsmHome.create();
        }
      });
      return reqSearchManager;
    }
    catch (PrivilegedActionException pe) {
      Exception e = pe.getException();
      // Every creation failure, including lookup errors, is reported as one session-bean creation
      // error with the cause attached.
      throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR",  e);
    }
  }

  /**
   * Build a WorkflowSearchRequest object from the
   * WorkflowSearchRequestParameters.
   *
   * @return an initialized WorkflowSearchRequest object.
   */
  private WorkflowSearchRequest getWorkflowSearchRequest()
  {
    // Captures the current settings, so setter calls made after this point do not affect a search
    // already sent.
    WorkflowSearchRequest wfsRequest = new WorkflowSearchRequest(locale, usePager, sortAttribute, sortOrder, statement);
    return wfsRequest;
  }

  /**
   * Get the signed token containig the client's login information.
   *
   * @return the signed token containig the client's login information.
   */
  private AuthenticationObject getSignedToken()
    throws ApplicationException {
      return AuthenticationObjectExtractor.getAuthenticationObject(subject);
  }
  /**
   * Turns a missing class into an Error, so callers do not have to handle a checked exception
   * inside the lazy field initializer.
   */
  static Class loadClass(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }
static Class requestSearchManagerHomeClass;
}
