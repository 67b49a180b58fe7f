package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.result.FactorySearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * Searches the directory for <code>Account</code> entities.
 * <p>
 * An <code>AccountSearch</code> can be used to
 * <ul>
 * <li>retrieve a specific <code>Account</code> entity</li>
 * <li>retrieve the <code>Account</code> entities of an owner, a user ID or a service</li>
 * <li>search <code>Account</code> entities with an LDAP filter</li>
 * </ul>
 * </p>
 * <p>
 * A profile may be associated with this <code>AccountSearch</code> to limit the scope of the search.
 * </p>
 *
 * @see com.ibm.itim.dataservices.model.domain.Account Account
 * @see SearchParameters
 */
public class AccountSearch
{
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$__TRC;
   /**
    * A null profile means searches are not limited to one account profile.
    */
   private ObjectProfile profile = null;
   private boolean isDebug = false;
   private static PDLogger trace = JLogUtil
   .getTraceLogger(AccountSearch.class);
   /**
    * The debug level is checked once here, and the search methods consult the cached flag instead
    * of the logger.
    */
   public AccountSearch()
   {
      if (trace.isLoggable(Level.DEBUG_MAX))
      {
         isDebug=true;
      }

   }
   /**
    * The profile given here is used by searchByService and the orphan searches to limit or type
    * their results.
    */
   AccountSearch(ObjectProfile objProfile)
   {
      profile = objProfile;
   }

   /**
    * Retrieves a specific <code>Account</code> entity specified by a fully qualified DistinguishedName
    *
    * @param dn a fully qualified <code> DistinguishedName </code>
    * @return the <code>Account</code> entity with dn
    * @exception NullPointerException thrown if dn is null
    * @exception ObjectNotFoundException thrown if requested object was not found
    * @exception ModelCommunicationException thrown if ITIM server is not available
    */
   public AccountEntity lookup(DistinguishedName dn)
   throws ModelCommunicationException, ObjectNotFoundException
   {

      String thisMethod = "lookup()";
      LdapDao ldapDao = null;
      AccountEntity entity = null;

      try {
         ldapDao = new LdapDao();

         LDAPObject ldapObject = ldapDao.read(dn.getAsString());
         DITLayout layout = DITLayoutManager.getInstance().getLayout();

         DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(dn);
         AccountObjectFactory factory = new AccountObjectFactory(tenantDN, null);
         Object obj = factory.createObject(ldapObject);
         // The factory returns null when the entry read at dn cannot be turned into an account.
         // This is reported as an invalid DN rather than returned as null.
         if (obj == null)
         {
            Object[] tokens = {dn.toString()};
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.INVALID_DN", tokens);
         }
         entity = (AccountEntity) obj;
      } catch (NameNotFoundException nef) {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
         Object[] tokens = {dn.toString(), nef.getExplanation()};
         throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
      } catch (LDAPServerException se) {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
         StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
         throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
      }catch (NamingException ne)
      {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
         StandardExceptionParameters sep = new StandardExceptionParameters(ne);
         throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
      } finally
         {
            // A failure to close is only logged, so it never replaces the result or the exception
            // already in flight.
            try {
               if (ldapDao != null)
                  ldapDao.close();
            }catch (Exception fex)
            {
               trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
            }
         }
      return entity;
   }

   /**
    * searches for all accounts owned by a user specified via DistinguishedName.
    *
    * @param ownerDN a user's DistinguishedName
    * @return a collection of Account entities with associations to the given owner
    * @exception NullPointerException thrown if ownerDN is null
    * @exception ObjectNotFoundException thrown if requested object was not found
    * @exception ModelCommunicationException thrown if ITIM server is not available
    */
   public Collection searchByOwner(DistinguishedName ownerDN)
   throws ModelCommunicationException, ObjectNotFoundException
   {
      return searchByOwner(ownerDN, null);
   }

   /**
    * searches for all accounts owned by a user specified via DistinguishedName.
    *
    * @param ownerDN a user's DistinguishedName
    * @param params parameters for the search; definitions of propertied returned, limit, etc.
    * @return a collection of Account entities with associations to the given owner
    * @exception NullPointerException thrown if ownerDN is null
    * @exception ObjectNotFoundException thrown if requested object was not found
    * @exception ModelCommunicationException thrown if ITIM server is not available
    */
   public Collection searchByOwner(DistinguishedName ownerDN, SearchParameters params)
   throws ModelCommunicationException, ObjectNotFoundException
   {
      String thisMethod = "searchByOwner()";
      String search_base = "";
      // The owner DN is joined into the filter text as it stands.
      String filter = "(owner=" + ownerDN.toString() + ")";
      String enRoleClass = "erAccountItem";
      // Only erAccountItem entries are matched, both under the organization's Account container
      // and under the tenant's SystemUser container.
      String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(enRoleClass);
      String searchFilter = "(&" + filter + classFilter + ")";
      String cat = "";

      DITLayout layout = DITLayoutManager.getInstance().getLayout();

      DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(ownerDN);
      DistinguishedName orgDN = layout.getNamingAuthority().getOrganizationDN(ownerDN);
      CompoundDN searchContext = new CompoundDN(tenantDN);
      searchContext.append(orgDN);
      cat =	"Account";
      // Accounts are looked up under the organization that owns the owner DN, inside its tenant.
      DistinguishedName accountBase = layout.getPhysicalContext(searchContext, cat);

      // The context is rebuilt from the tenant alone because the SystemUser container is looked up
      // per tenant, not per organization.
      searchContext = new CompoundDN(tenantDN);
      cat = "SystemUser";
      DistinguishedName userBase = layout.getPhysicalContext(searchContext, cat);

      if (params != null)
      {
         Collection returnAttributes = params.getAttributes();
         if (returnAttributes != null && !returnAttributes.isEmpty()) {
            Collection defaultAttributes = new Vector(3);
            Collection profiles = ProfileLocator.getProfileByCategory(tenantDN, "Account");
            profiles.addAll(ProfileLocator.getProfileByCategory(tenantDN, "SystemUser"));
            profiles.addAll(ProfileLocator.getProfileByCategory(tenantDN, "OrphanedAccount"));
            Iterator it= profiles.iterator();
            while (it.hasNext())
            {
               ObjectProfile op = (ObjectProfile)it.next();
               defaultAttributes.add(op.getNameAttribute());

            }
            // The name attribute of every Account, SystemUser and OrphanedAccount profile is added
            // to the attribute collection the caller passed in. This lets the factory name each
            // entry even when the caller asked for other attributes only.
            returnAttributes.addAll(defaultAttributes);
         }
      }else
      {
         // Default parameters are used when none are given, so the search controls can always be
         // created.
         params = new SearchParameters();
      }
      SearchControls cons = SearchControlFactory.create(params,
            SearchParameters.SUBTREE_SCOPE);

      LdapDao ldapDao = null;
      try {
         ldapDao = new LdapDao();
         search_base =  accountBase.toString();
         // The same filter and controls are used for both containers, and the DAO is closed once
         // after both searches.
         Collection accountCol = ldapDao.search(search_base, searchFilter, cons);
         if (isDebug)
         {
            trace.text(Level.DEBUG_MAX, this, thisMethod,  "\n Base: " + accountBase.toString()
               + "\n Filter: " + searchFilter);
         }
         search_base =  userBase.toString();
         Collection userCol = ldapDao.search(search_base, searchFilter, cons);
         if (isDebug)
         {
            trace.text(Level.DEBUG_MAX, this, thisMethod,  "\n Base: " + userBase.toString()
               + "\n Filter: " + searchFilter);
         }
         // Account entries come first and system users after them. The capacity is the exact sum
         // of both result sizes.
         Collection results = new Vector(accountCol.size() + userCol.size());
         results.addAll(accountCol);
         results.addAll(userCol);

         // Passing a null profile lets the factory choose the object type for each entry.
         return getEntity(tenantDN, results, null);
      }catch (NameNotFoundException nef) {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
         // search_base holds whichever container was being searched when the name was not found,
         // so the message names the missing base.
         Object[] tokens = {search_base, nef.getExplanation()};
         throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
      } catch (LDAPServerException se) {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
         StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
         throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
      }catch (NamingException ne)
      {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
         StandardExceptionParameters sep = new StandardExceptionParameters(ne);
         throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
      } finally
         {
            try {
               if (ldapDao != null)
                  ldapDao.close();
            }catch (Exception fex)
            {
               trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
            }
         }

   }

   /**
    * Retrive accounts by userID
    *
    * @param searchContext is used to restrict the scope of search; its first DN is the tenantDN.
    * @param userid account "eruid" property to search for
    * @param params searchParameters
    * @param isResolveRecycleBin true to also search the recycle bin, false to skip it
    * @return a collection of the matching accounts.
    * @exception IllegalArgumentException thrown if searchContext is null or empty
    * @exception ObjectNotFoundException thrown if requested object was not found
    * @exception ModelCommunicationException thrown if ITIM server is not available
    */
   public Collection searchByUserID(CompoundDN searchContext, String userid, SearchParameters params, boolean isResolveRecycleBin)
   throws ModelCommunicationException, ObjectNotFoundException {
      LdapDao ldapDao = null;
      DistinguishedName orgDN=null;
      DistinguishedName serviceDN = null;

      Collection recycleCol=null;
      Collection systemUserCol = null;
      String search_base = "";
      String thisMethod = "searchByUserID()";
      DITLayout layout;

      // The tenant DN is required as the first entry. An empty or null context is rejected before
      // any directory access.
      if (searchContext ==null || searchContext.getDNs().size()==0)
      {
         throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
      }

      SearchResults sr = null;
      try {
         DistinguishedName tenantDN = searchContext.get(0);
         CompoundDN tenantSearchContext = new CompoundDN(tenantDN);

         // A second DN is the organization, and a third one is a service that narrows the recycle
         // bin filter.
         if (searchContext.getDNs().size()>1)
         {
            orgDN = searchContext.get(1);
         }
         if (searchContext.getDNs().size()== 3)
         {
            serviceDN = searchContext.get(2);
         }

         /* Search Account/userAccount */
         String userIDFilter = FilterFactory.create("eruid", userid);
         // The empty profile name makes searchByFilter search every account and hosted account
         // class under the context. The lazy results are copied into a collection right away
         // because sr is closed in the finally block before this method returns.
         sr = searchByFilter(searchContext, "", userIDFilter, params);
         Collection accountCol = sr.toCollection(null);
         SearchControls cons = SearchControlFactory.create(params, SearchControls.SUBTREE_SCOPE);
         ldapDao = new LdapDao();

         // The recycle bin of the tenant's Account category is searched only on request. Otherwise
         // an empty collection keeps the final size sum and addAll calls valid.
         if (isResolveRecycleBin)
         {
            /* Search recycle bin with userid and service */
            layout = DITLayoutManager.getInstance().getLayout();
            String cat = "Account";
            String sFilter = "";
            Collection classes = new Vector(2);
            classes.add("erAccountItem");
            classes.add("erHostedAccountItem");
            String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(classes);
            if (serviceDN != null)
            {
               String serviceFilter = FilterFactory.create("erservice", serviceDN.toString());
               // For user ID U and service S, the filter matches U, S and either account class at
               // the same time.
               sFilter = "(&" + userIDFilter + serviceFilter + classFilter + ")";
            }else
            {
               sFilter ="(&" + userIDFilter + classFilter + ")";
            }

            // The recycle bin location comes from the naming authority for the tenant and the
            // Account category.
            DistinguishedName recycleBinBase = layout.getNamingAuthority().recycleDN(tenantDN, cat);
            if (isDebug)
            {
               trace.text(Level.DEBUG_MAX, this, thisMethod,  "\n Filter: " + sFilter);
            }
            search_base =  recycleBinBase.toString();
            Collection col = ldapDao.search(search_base, sFilter, cons);
            recycleCol = getEntity(tenantDN, col, null);
         }else
         {
            // An empty vector stands in so that the merge below needs no null checks.
            recycleCol = new Vector(0);
         }

         /* Search systemUser with userid */
         if (orgDN != null)
         {
            layout = DITLayoutManager.getInstance().getLayout();
            CompoundDN tempSearchContext = new CompoundDN(tenantDN);
            tempSearchContext.append(orgDN);
            // The filter combines the user ID with the erSystemUser class and the tenant and
            // organization context, using the caller's scope.
            String searchFilter = FilterFactory.create(tempSearchContext, userIDFilter, params.getScope(), "erSystemUser");
            String cat =	"SystemUser";
            // The base is the tenant-level SystemUser container, built from tenantSearchContext
            // and not from tempSearchContext. The organization limits the match only through the
            // filter built just above.
            DistinguishedName systemUserBase = layout.getPhysicalContext(tenantSearchContext, cat);
            if (isDebug)
            {
               trace.text(Level.DEBUG_MAX, this, thisMethod,  "\n Filter: " + searchFilter);
            }
            search_base =  systemUserBase.toString();
            Collection col = ldapDao.search(search_base, searchFilter, cons);
            systemUserCol =  getEntity(tenantDN, col, null);
         }else
         {
            // Without an organization no system user search is made.
            systemUserCol = new Vector(0);
         }

         // The results are ordered as accounts, then system users, then recycle bin entries.
         Collection results = new Vector(accountCol.size() + systemUserCol.size()+recycleCol.size());
         results.addAll(accountCol);
         results.addAll(systemUserCol);
         results.addAll(recycleCol);
         return results;
      }catch (NameNotFoundException nef) {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
         Object[] tokens = {search_base, nef.getExplanation()};
         throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
      }catch (LDAPServerException se) {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
         StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
         throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
      }catch (NamingException ne)
      {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
         StandardExceptionParameters sep = new StandardExceptionParameters(ne);
         throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
      } finally
         {
            try {
               if (ldapDao != null)
                  ldapDao.close();
            }catch (NamingException fex)
            {
               trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
            }
            // sr is closed only after its contents were copied by toCollection, so the returned
            // collection stays usable.
            if (sr != null)
               sr.close();
         }
   }

   /**
    * searches for accounts owned by a service.
    *
    * @param serviceDN service DistinguishedName
    * @return a collection of Account entities with associations to the given serviceDN
    * @exception IllegalArgumentException thrown if serviceDN is null
    * @exception ObjectNotFoundException thrown if requested object was not found
    * @exception ModelCommunicationException thrown if ITIM server is not available
    */
   public SearchResults searchByService(DistinguishedName serviceDN)
   throws ModelCommunicationException, ObjectNotFoundException
   {
      if (serviceDN == null)
      {
         throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
      }
      // Accounts match either by service or by host for the same DN.
      String serviceFilter = "(erservice=" + serviceDN.toString() + ")";
      String hostFilter = "(erhost=" + serviceDN.toString() + ")";
      String filter = "(|" + serviceFilter + hostFilter + ")";
      SearchResults results;
      DITLayout layout = DITLayoutManager.getInstance().getLayout();
      DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(serviceDN);
      CompoundDN searchContext = new CompoundDN(tenantDN);
      SearchParameters params = new SearchParameters();
      // Without a profile, searchByFilter searches all account classes. With one, the search is
      // limited to this instance's profile.
      if (profile == null) {
         results = searchByFilter(searchContext, null, filter, params);
      }else
         results = searchByFilter(searchContext, profile.getName(), filter, params);
      return results;
   }

   /**
    * search orphan account by service DN
    *
    * @param serviceDN service DistinguishedName
    * @return a collection of Account entities with associations to the given serviceDN
    * @exception ObjectNotFoundException thrown if the orphan account container was not found
    * @exception ModelCommunicationException thrown if ITIM server is not available
    */
   public SearchResults searchOrphansByService(DistinguishedName serviceDN)
   throws ModelCommunicationException, ObjectNotFoundException
   {
      String search_base = "";
      String thisMethod = "searchOrphansByService";
      String serviceFilter = "(erservice=" + serviceDN.toString() + ")";
      String enRoleClass = "erAccountItem";
      String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(enRoleClass);
      String searchFilter = "(&" + serviceFilter + classFilter + ")";
      // The orphan container is resolved under the tenant and organization of the service DN.
      String cat =	"OrphanedAccount";

      DITLayout layout = DITLayoutManager.getInstance().getLayout();
      NamingAuthority namer = layout.getNamingAuthority();
      DistinguishedName tenantDN = namer.getTenantDN(serviceDN);
      DistinguishedName orgDN = namer.getOrganizationDN(serviceDN);
      CompoundDN searchContext = new CompoundDN(tenantDN);
      searchContext.append(orgDN);
      DistinguishedName searchBase = layout.getPhysicalContext(searchContext, cat);
      LdapDao ldapDao = null;
      FactorySearchResults results = null;
      try {
         // Orphaned accounts are read only from the direct children of the OrphanedAccount
         // container, hence the one-level scope.
         SearchParameters params = new SearchParameters();
         params.setScope(SearchParameters.ONELEVEL_SCOPE);
         ldapDao = new LdapDao();
         search_base =  searchBase.toString();

         // The results are read lazily as the caller walks through them and are wrapped so that
         // each entry becomes an account through the factory.
         SearchResults accountCol = ldapDao.sortedLazySearch(search_base, searchFilter, params);

         AccountObjectFactory factory = new AccountObjectFactory(tenantDN, profile);
         results = new FactorySearchResults(searchBase, accountCol, factory);

         return results;
      }catch (NameNotFoundException nef) {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
         Object[] tokens = {search_base, nef.getExplanation()};
         throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
      } catch (LDAPServerException se) {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
         StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
         throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
      }catch (NamingException ne)
      {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
         StandardExceptionParameters sep = new StandardExceptionParameters(ne);
         throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
      } finally
         {
            // On failure no results hold the connection, so it is closed here.
            try {
               if (ldapDao != null && results == null)
                  ldapDao.close();
            }catch (Exception fex)
            {
               trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
            }
         }
   }
   /**
    * search orphan account by service DN
    *
    * @param serviceDN service DistinguishedName
    * @param params user defined search parameters
    * @return a collection of Account entities with associations to the given serviceDN
    * @exception ObjectNotFoundException thrown if the orphan account container was not found
    * @exception ModelCommunicationException thrown if ITIM server is not available
    */
   public SearchResults searchOrphansByService(DistinguishedName serviceDN, SearchParameters params)
   throws ModelCommunicationException, ObjectNotFoundException
   {
      String search_base = "";
      String thisMethod = "searchOrphansByService";
      String serviceFilter = "(erservice=" + serviceDN.toString() + ")";
      String enRoleClass = "erAccountItem";
      String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(enRoleClass);
      String searchFilter = "(&" + serviceFilter + classFilter + ")";
      String cat =	"OrphanedAccount";

      DITLayout layout = DITLayoutManager.getInstance().getLayout();
      NamingAuthority namer = layout.getNamingAuthority();
      DistinguishedName tenantDN = namer.getTenantDN(serviceDN);
      DistinguishedName orgDN = namer.getOrganizationDN(serviceDN);
      CompoundDN searchContext = new CompoundDN(tenantDN);
      searchContext.append(orgDN);
      DistinguishedName searchBase = layout.getPhysicalContext(searchContext, cat);
      LdapDao ldapDao = null;
      FactorySearchResults results = null;
      try {
         ldapDao = new LdapDao();
         // The one-level scope is set on a separate SearchParameters object, so the caller's
         // params object is not changed by setScope.
         SearchParameters oneLevel = new SearchParameters(params);
         oneLevel.setScope(SearchParameters.ONELEVEL_SCOPE);

         search_base =  searchBase.toString();
         SearchResults accountCol = ldapDao.sortedLazySearch(search_base, searchFilter, oneLevel);

         AccountObjectFactory factory = new AccountObjectFactory(tenantDN, profile);
         results = new FactorySearchResults(searchBase, accountCol, factory);

         return results;
      }catch (NameNotFoundException nef) {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
         Object[] tokens = {search_base, nef.getExplanation()};
         throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
      } catch (LDAPServerException se) {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
         StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
         throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
      }catch (NamingException ne)
      {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
         StandardExceptionParameters sep = new StandardExceptionParameters(ne);
         throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
      } finally
         {
            // On failure no results hold the connection, so it is closed here.
            try {
               if (ldapDao != null && results == null)
                  ldapDao.close();
            }catch (Exception fex)
            {
               trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
            }
         }
   }

   /**
    * Builds one factory result per directory entry in input order. An entry the factory cannot
    * convert is added as null.
    */
   private Collection getEntity(DistinguishedName tenantDN, Collection ldapCol, ObjectProfile objProfile)
   {
      Collection result = new Vector(ldapCol.size());
      AccountObjectFactory factory = new AccountObjectFactory(tenantDN, objProfile);
      for (Iterator it = ldapCol.iterator(); it.hasNext();)
      {
         LDAPObject ldapObj = (LDAPObject)it.next();
         result.add(factory.createObject(ldapObj));
      }
      return result;
   }


   /**
    * Searches for accounts under a given <code>searchContext</code> compound DN with a filter string.
    * <p>
    * The first DN of <code>searchContext</code> is the tenant, the optional second one the organization that becomes
    * the search base, and the optional third one a service whose accounts the search is limited to.
    * </p>
    * <p>
    * If <code>profileName</code> names an existing profile, the search is limited to that profile's object classes;
    * otherwise all account and hosted account entries are searched.
    * </p>
    * <p>
    * The <code>SearchResults</code> returned by this method should be closed after use.
    * </p>
    *
    * @param searchContext the compound distinguished name limits the search scope.
    * @param profileName name of the account profile to search, or null or empty for all accounts
    * @param filter LDAP filter string
    * @param params other search parameters, including properties/attributes of the objects to return
    * @return <code>SearchResults</code> object containing the accounts that match the requested search
    *         criteria. The object returned here may contain zero results.
    * @exception IllegalArgumentException thrown if searchContext is null or empty.
    * @exception ObjectNotFoundException thrown if the search base could not be found.
    * @exception ModelCommunicationException thrown if ITIM server is not available.
    */
   public SearchResults searchByFilter(CompoundDN searchContext, String profileName, String filter,
      SearchParameters params)
   throws ObjectNotFoundException, ModelCommunicationException
   {
      if (searchContext ==null || searchContext.getDNs().size()==0)
      {
         throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
      }
      String thisMethod = "searchByFilter";
      String search_base = "";
      // The first DN of the context is always the tenant, and it is used for profile lookup and
      // for the factory.
      DistinguishedName tenantDN = searchContext.first();
      DistinguishedName searchBase=null;
      String searchFilter = "";
      Collection results = null;
      ObjectProfile objProfile = null;
      FactorySearchResults searchResults = null;

      // A null or blank profile name is treated like an unknown one: objProfile stays null and the
      // search covers all account classes.
      if ((profileName != null) && !profileName.trim().equals(""))
      {
         objProfile = ProfileLocator.getProfileByName(tenantDN, profileName);

      }
      // With a profile, only that profile's custom class and the class mapped from its category
      // are matched.
      if (objProfile != null)
      {
         String category = objProfile.getCategory();
         String enRoleClass = LDAPSchemaHelper.getEnroleClassByCategory(category);

         searchFilter = FilterFactory.create(searchContext, filter,
            SearchParameters.SUBTREE_SCOPE,
            objProfile.getCustomClass(),
            enRoleClass);
      } else
      {
         Collection classes = new Vector(2);
         classes.add("erAccountItem");
         classes.add("erHostedAccountItem");

         searchFilter = FilterFactory.create(searchContext, filter,
            SearchParameters.SUBTREE_SCOPE,classes);
      }

      // The search base depends on the context size. With one DN it is the tenant. With two or
      // three DNs it is the organization DN, and the third DN, when present, only narrows the
      // filter.
      searchBase = tenantDN;
      if (searchContext.getDNs().size()>1) {
         DistinguishedName orgDN = searchContext.get(1);
         searchBase = orgDN;

         if (searchContext.getDNs().size()== 3)
         {
            DistinguishedName serviceDN = searchContext.get(2);

            // A null third DN adds no service condition.
            if (serviceDN !=null)
            {
               String serviceFilter = FilterFactory.create("erservice", serviceDN.toString());
               String hostFilter = FilterFactory.create("erhost", serviceDN.toString());
               if (searchFilter != null && searchFilter.trim().length()>0)
               {
                  // For a service DN S and an existing filter F, the result is
                  // (&(|(erservice=S)(erhost=S))F), so both hosted and non-hosted accounts of S
                  // match.
                  searchFilter = "(&(|" + serviceFilter + hostFilter  + ")" + searchFilter +")";
               }else
               {
                  // An empty class filter leaves only the service condition.
                  searchFilter = "(|" + serviceFilter + hostFilter  + ")";
               }
            }
         }
      }
      if (isDebug)
      {
         trace.text(Level.DEBUG_MAX, this, thisMethod,  "\nSearch base: " + searchBase.toString());
         trace.text(Level.DEBUG_MAX, this, thisMethod,  "Search Filter: " + searchFilter);
      }

      LdapDao ldapDao = null;
      try {
         ldapDao = new LdapDao();
         // The scope is forced to subtree on a separate object whatever scope the caller asked
         // for, and params itself is left as it was.
         SearchParameters subtree = new SearchParameters(params);
         subtree.setScope(SearchParameters.SUBTREE_SCOPE);
         search_base =  searchBase.toString();
         SearchResults ldapCol = ldapDao.sortedLazySearch(search_base, searchFilter, subtree);
         // The factory uses the profile found above, or null when no profile applies.
         AccountObjectFactory factory = new AccountObjectFactory(tenantDN, objProfile);
         // The returned results should be closed by the caller after use.
         searchResults = new FactorySearchResults(searchBase, ldapCol, factory);

         return searchResults;
      }catch (NameNotFoundException nef) {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
         Object[] tokens = {search_base, nef.getExplanation()};
         throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
      } catch (LDAPServerException se) {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
         StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
         throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
      }catch (NamingException ne)
      {
         trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
         StandardExceptionParameters sep = new StandardExceptionParameters(ne);
         throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
      } finally
         {
            // On failure no results hold the connection, so it is closed here.
            try {
               if (ldapDao != null && searchResults == null)
                  ldapDao.close();
            }catch (Exception fex)
            {
               trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
            }
         }
   }

} // end of class
