/*
 * Holds the settings of one directory search (category, profile, filter, context, scope, sort,
 * size limit, paging, returned attributes, locale), turns them into a SearchRequest and runs it on
 * a SearchAuthority bean. Each execute first gets a bean, reusing a cached handle when the bean
 * behind it still answers and creating one through the platform's EJB cache otherwise. It then
 * calls search and reads the request back for its status, each call made as the platform subject
 * and synchronized on the bean. The status and the bean are stored in a SearchResultsMO. The
 * caller's subject supplies the authentication object for every bean call.
 */
package com.ibm.itim.apps.search;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.ejb.search.SearchAuthorityHome;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.impl.EJBCache;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchResultsStatus;

import java.io.Serializable;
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

public class SearchMO implements Serializable {
   /**
    * Sort orders go into the request unchanged; toString prints "down" only for DESCENDING_SORT.
    */
   public static int ASCENDING_SORT = 0;
   public static int DESCENDING_SORT = 1;
   /**
    * Scope values are passed straight through to the request's search parameters.
    */
   public static int ONELEVEL_SCOPE = 1;
   public static int SUBTREE_SCOPE = 2;   

   /**
    * The default scope is one level under the context.
    */
   private int scope = ONELEVEL_SCOPE;
   private String category;
   private String objectProfileName;
   private String searchFilter = "";
   private Locale locale;
   private boolean usePager = true;
   private int sortOrder = ASCENDING_SORT;
   /**
    * Widened to long and sent as the request's size limit.
    */
   private int maxSize = 0;
   /**
    * Only one of the two contexts reaches the request: containerMO, when set, wins over
    * logicalContext in mapToSearchRequest.
    */
   private CompoundDN logicalContext;
   private OrganizationalContainerMO containerMO;
   private String sortAttribute = "";
   private int pageSize = 10;
   /**
    * Null means no attribute list is put into the request, so the request keeps its own default.
    */
   String[] attributes;
   /**
    * The caller's subject, whose PlatformPrincipal supplies the authentication object passed to
    * search and getSearchRequest.
    */
   private Subject subject;
   private PlatformContextImpl platform;
   
   /**
    * Transient, so it is not serialized: after deserialization getSearchAuthority finds it null
    * and creates a new bean. Only the no-argument execute sets it.
    */
   private transient Handle handle;

   /**
    * Filled lazily by classForName on first use and then reused.
    */
   static Class searchAuthorityClass;
   static Class searchAuthorityHomeClass;
   
   /**
    * The platform is looked up again by its ID in PlatformContextImplManager, so a null platform
    * fails here with a NullPointerException.
    */
   public SearchMO(PlatformContext platform, Subject subject) {
      super();
      this.subject = subject;
      // We require a context to be present.
      // By obtaining the context in this manner we ensure that is is of the type PlatformContextImpl
      this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
   }

   /**
    * The bean from getSearchAuthority runs the request; the request is then read back for its
    * status, and the bean's handle is cached in this object so that a later call can reuse the
    * same bean.
    */
   public SearchResultsMO execute() throws RemoteException, ApplicationException {

      final SearchResultsMO resultsMO = new SearchResultsMO(platform, subject);

      try {
         final SearchRequest sReq = mapToSearchRequest(this);
         final SearchAuthority searchAuthority = getSearchAuthority();
         // run the search as the platform subject
         platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
            public Object run() throws Exception {
               // Locking on the bean keeps threads that share the same stub from making calls on
               // it at the same time.
               synchronized (searchAuthority) {
                  return searchAuthority.search(getAuthenticationObject(), sReq);
               }
            }
         });

         // retrieve the search request's status back -- important for looking at exceptions
         Object obj = platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
            public Object run() throws Exception {
               synchronized (searchAuthority) {
                  return searchAuthority.getSearchRequest(getAuthenticationObject());
               }
            }
         });
         
         SearchRequest returnedSReq = (SearchRequest) obj;
         
         SearchResultsStatus status = returnedSReq.getSearchResultsStatus();
         resultsMO.setSearchResultsStatus(status);

         Handle handleResult = (Handle) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
            public Object run() throws Exception {
               synchronized (searchAuthority) {
                  return searchAuthority.getHandle();
               }
            }
         });
         
         // cache the handle we've got
         handle = handleResult;
         resultsMO.setSearchAuthority(searchAuthority);
                        
      } catch (PrivilegedActionException pe) {
         // A wrapped RemoteException is rebuilt from its message only, while an
         // ApplicationException keeps the original as its cause.
         Exception e = pe.getException();
         if (e instanceof RemoteException)
            throw new RemoteException(e.getMessage());
         else if (e instanceof ApplicationException)
            throw new ApplicationException(e.getMessage(), e);
      }
      return resultsMO;

   }

   /**
    * Fills the given results object instead of making a new one, and takes the bean from that
    * object's handle, not this object's. This object's cached handle is left unchanged.
    */
   public void execute(SearchResultsMO resultsMO) throws RemoteException, ApplicationException {

      SearchAuthority sAuth = null;

      try {
         final SearchRequest sReq = mapToSearchRequest(this);
         final SearchResultsMO fResultsMO = resultsMO;

         // do not use handle field, but one passed into this method.
         if (resultsMO.handle != null) {

            // NoSuchObjectException is a RemoteException, so both catches do the same thing: a
            // handle that no longer resolves leads to a new bean.
            sAuth = (SearchAuthority) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
               public Object run() throws Exception {
                  try {
                     return fResultsMO.handle.getEJBObject();
                  } catch (NoSuchObjectException e) {
                     return createNewBeanInstance();
                  } catch (RemoteException e) {
                     return createNewBeanInstance();
                  }
               }
            });
         } else {
            // With no handle on the results object, this object's cached handle or a new bean is
            // used.
            sAuth = getSearchAuthority();
         }

         final SearchAuthority searchAuthority = sAuth;

         // run the search as the platform subject
         platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
            public Object run() throws Exception {
               synchronized (searchAuthority) {
                  return searchAuthority.search(getAuthenticationObject(), sReq);
               }
            }
         });

         // retrieve the search request's status back -- important for looking at exceptions
         Object obj = platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
            public Object run() throws Exception {
               synchronized (searchAuthority) {
                  return searchAuthority.getSearchRequest(getAuthenticationObject());
               }
            }
         });

         SearchRequest returnedSReq = (SearchRequest) obj;

         SearchResultsStatus status = returnedSReq.getSearchResultsStatus();
         resultsMO.setSearchResultsStatus(status);

         // a status without a key is replaced by an empty one
         if (resultsMO.getSearchResultsStatus().getException() != null && status.getStatusKey() != null)
            resultsMO.setSearchResultsStatus(status);
         else if (status.getStatusKey() == null)
            resultsMO.setSearchResultsStatus(new SearchResultsStatus());

         // The results object gets this search's platform and subject, so it can make later bean
         // calls under the same identities.
         resultsMO.platform=platform;
         resultsMO.subject=subject;
         resultsMO.setSearchAuthority(searchAuthority);

      } catch (PrivilegedActionException pe) {
         Exception e = pe.getException();
         if (e instanceof RemoteException)
            throw new RemoteException(e.getMessage());
         else if (e instanceof ApplicationException)
            throw new ApplicationException(e.getMessage(), e);
      }
   }

   /**
    * This overload sets only the logical context, which is used only while no organizational
    * container is set.
    */
   public void setContext(CompoundDN logicalContext) {
      this.logicalContext = logicalContext;
   }

   public void setContext(OrganizationalContainerMO containerMO) {
      this.containerMO = containerMO;
   }

   public OrganizationalContainerMO getOrgContext() {
      return containerMO;
   }

   public CompoundDN getContext() {
      return logicalContext;
   }

   public void setLocale(Locale locale) {
      this.locale = locale;
   }

   public Locale getLocale() {
      return locale;
   }

   public void setCategory(String category) {
      this.category = category;
   }

   public String getCategory() {
      return category;
   }

   public void setFilter(String filter) {
      this.searchFilter = filter;
   }

   public String getFilter() {
      return this.searchFilter;
   }

   public void setProfileName(String objProfileName) {
      this.objectProfileName = objProfileName;
   }

   public String getProfileName() {
      return this.objectProfileName;
   }

   public void setSortAttribute(String sortAttribute) {
      this.sortAttribute = sortAttribute;
   }

   public String getSortAttribute() {
      return this.sortAttribute;
   }

   public void setScope(int scope) {
      this.scope = scope;
   }

   public int getScope() {
      return this.scope;
   }

   public void setMaxSize(int max) {
      this.maxSize = max;
   }

   public int getMaxSize() {
      return this.maxSize;
   }

   public void setPaging(boolean toggle) {
      this.usePager = toggle;
   }

   public boolean isPaging() {
      return this.usePager;
   }

   public int getSortOrder() {
      return this.sortOrder;
   }

   public void setSortOrder(int sortOrder) {
      this.sortOrder = sortOrder;
   }

   public void setAttributes(String[] attributes) {
      this.attributes = attributes;
   }

   public String[] getAttributes() {
      return this.attributes;
   }

   public void setPageSize(int pageSize) {
      this.pageSize = pageSize;
   }

   public int getPageSize() {
      return this.pageSize;
   }

   /**
    * Checks whether the cached handle still leads to a usable bean. If no handle is cached, a new
    * bean is created. Otherwise the handle is resolved through EJBCache and a cheap dummyTest call
    * is made; a failure in that call arrives as a PrivilegedActionException and also leads to a
    * new bean.
    */
   protected SearchAuthority getSearchAuthority() throws ApplicationException, RemoteException {
      SearchAuthority sAuth = null;
      try {

         if (handle == null) {
            return createNewBeanInstance();
         }
         final Handle fHandle = handle;
         // The class is resolved once and kept in the static field for later calls.
         sAuth = (SearchAuthority) EJBCache.getEJBObject(handle, searchAuthorityClass == null
               ? searchAuthorityClass = classForName("com.ibm.itim.apps.ejb.search.SearchAuthority")
               : searchAuthorityClass);

         final SearchAuthority sAuth2 = sAuth;
         // when resolving a handle, no failure occurs
         // do a quick communication call to attempt to cause any failure;
         // a failing call falls back to a new bean instance
         synchronized (sAuth) {
            // The outer and inner locks are on the same object; Java monitors are reentrant, so
            // the thread running the action already holds the lock.
            platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
               public Object run() throws Exception {
                  synchronized (sAuth2) {
                     sAuth2.dummyTest();
                  }
                  return null;
               }
            });
         }
         return sAuth;

      } catch (PrivilegedActionException pea) {
         return createNewBeanInstance();
      }
   }

   /**
    * Looks up the home under "enroleejb.SearchAuthorityHome" in the platform's EJB cache and calls
    * create, all as the platform subject. Any failure is rethrown as an ApplicationException with
    * the root cause kept.
    */
   private SearchAuthority createNewBeanInstance() throws RemoteException, ApplicationException {
      try {
         SearchAuthority sAuth = (SearchAuthority) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
            public Object run() throws Exception {

               SearchAuthorityHome searchHome = (SearchAuthorityHome) platform.getEJBCache().getHome(
                     "enroleejb.SearchAuthorityHome",
                     searchAuthorityHomeClass == null
                           ? searchAuthorityHomeClass = classForName("com.ibm.itim.apps.ejb.search.SearchAuthorityHome")
                           : searchAuthorityHomeClass);

               SearchAuthority searchSvc = searchHome.create();
               return searchSvc;
            }
         });
         return sAuth;
      } catch (PrivilegedActionException pea) {
         Exception root = pea.getException();
         throw new ApplicationException(root.getMessage(), root);
      }
   }

   /**
    * A static copy, so it can map any SearchMO. Scope, sort attribute and size limit go into the
    * request's search parameters, and the other settings go onto the request itself.
    */
   public static SearchRequest mapToSearchRequest(SearchMO searchMO) {

      SearchRequest sReq = new SearchRequest();

      sReq.setCategory(searchMO.getCategory());
      sReq.setFilter(searchMO.getFilter());
      sReq.setLocale(searchMO.getLocale());
      if (searchMO.getOrgContext() != null) {
         sReq.setContext(searchMO.getOrgContext().getDistinguishedName());
      } else {
         sReq.setLogicalContext(searchMO.getContext());
      }
      sReq.setObjectProfileName(searchMO.getProfileName());
      sReq.setPager(searchMO.isPaging());

      sReq.getSearchParameters().setScope(searchMO.getScope());
      sReq.getSearchParameters().setSortAttribute(searchMO.getSortAttribute());
      sReq.setSortOrder(searchMO.getSortOrder());
      // size limit
      long max = (new Integer(searchMO.getMaxSize())).longValue();
      sReq.getSearchParameters().setSizeLimit(max);

      if (searchMO.getAttributes() != null) {
         String[] attrs = searchMO.getAttributes();
         // The attributes are copied in array order into a new Vector, so changing the array later
         // does not affect the request.
         Collection returnAttribs = new Vector(attrs.length);
         for (int i = 0; i < attrs.length; i++) {
            returnAttribs.add(attrs[i]);
         }
         sReq.getSearchParameters().setAttributes(returnAttribs);
      }

      return sReq;
   }

   /**
    * Only the logical context is read back, so a container set earlier stays set and still takes
    * precedence in mapToSearchRequest.
    */
   public void mapToSearchMO(SearchRequest searchRequest) {
      setCategory(searchRequest.getCategory());
      setFilter(searchRequest.getFilter());
      setLocale(searchRequest.getLocale());
      setContext(searchRequest.getLogicalContext());
      setProfileName(searchRequest.getObjectProfileName());
      setPaging(searchRequest.usePager());
      setScope(searchRequest.getScope());
      setSortAttribute(searchRequest.getSortAttribute());
      setSortOrder(searchRequest.getSortOrder());

      // The long limit is narrowed to int and keeps only the low 32 bits: for example, 4294967301
      // (2^32 + 5) becomes 5.
      int max = (new Long(searchRequest.getSearchParameters().getSizeLimit())).intValue();
      setMaxSize(max);

      // Attributes are replaced only when the request holds at least one; with an empty collection
      // the earlier array stays.
      if (searchRequest.getSearchParameters().getAttributes().size() > 0) {
         Collection attribs = searchRequest.getSearchParameters().getAttributes();
         attributes = (String[]) attribs.toArray(new String[0]);
      }

   }

   /**
    * Only logical-context DNs are listed; an organizational container is not shown.
    */
   public String toString() {
      StringBuffer buff = new StringBuffer();
      buff.append("Category:\t" + getCategory() + "\n");
      buff.append("Profile:\t" + getProfileName() + "\n");
      buff.append("Logical Context:\n");
      if (logicalContext != null) {
         Collection dns = logicalContext.getDNs();
         Iterator it = dns.iterator();
         while (it.hasNext()) {
            DistinguishedName dN = (DistinguishedName) it.next();
            buff.append("\t" + dN.getAsString() + "\n");
         }
      }
      buff.append("Search Filter:\t" + getFilter() + "\n");
      buff.append("Sort Attribute:\t" + getSortAttribute() + "\n");
      String order = "up";
      if (getSortOrder() == DESCENDING_SORT)
         order = "down";
      buff.append("Sort Order:\t" + order + "\n");

      return buff.toString();
   }

   /**
    * A subject that carries no PlatformPrincipal leads to an ApplicationException with an
    * operation-not-allowed message key, before any bean call is made.
    */
   private AuthenticationObject getAuthenticationObject() throws ApplicationException {
      PlatformPrincipal principal = PlatformPrincipal.getPrincipal(subject);
      if (principal == null) {
         throw new ApplicationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
      }
      return principal.getAuthenticationObject();
   }

   /**
    * A missing class is turned into a NoClassDefFoundError, which callers do not have to declare
    * or catch.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         // This should never happen, so throw a fatal
         // runtime error.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
   
}
