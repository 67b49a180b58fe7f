package com.ibm.itim.apps.ejb.search;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.AuthenticationTimeoutException;
import com.ibm.itim.apps.ejb.home.InvalidSignatureException;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.ejb.home.UnableToVerifyException;
import com.ibm.itim.authorization.AccessControlList;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.filter.LdapFilterInterpreter;
import com.ibm.itim.dataservices.ldap.filter.model.FilterEvaluationException;
import com.ibm.itim.dataservices.ldap.filter.model.FilterStatement;
import com.ibm.itim.dataservices.ldap.filter.parser.LdapFilterRecognitionException;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelMetaData;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This class holds the common search utility methods and instance data structure used by all subclasses.
 */
public abstract class SearchStrategy implements Serializable {

    /**
     * Define the Supervisor Attribute name
     */
    public static final String SUPERVISOR = "supervisor";

    private static Map searchObjectLookupTable = SearchObjectLookupTable.load();

    // Lazily resolved class references
    static Class accessAuthorityClass;
    static Class searchStrategyClass;
    static Class personEntityClass;
    static Class supervisorClass;
    static Class personSelfClass;

    /**
     * The trace logger is named for the AccessAuthority class, not for this class.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(accessAuthorityClass == null ? (accessAuthorityClass = classForName("com.ibm.itim.authorization.AccessAuthority")) : accessAuthorityClass);

    /**
     * This method searches for an object based on the requester's authority in the search realm.
     *
     * @param searchRequest The contains the search parameters for the search.
     * @exception ApplicationException general application error.
     */
    public abstract void search(DistinguishedName userDN, SearchRequest searchRequest) throws ApplicationException;

    /**
     * This method is used to supply pre-generated results to the bean so that it can get the first page of information before
     * running the search.
     *
     * @param searchRequest The contains the search parameters for the search
     * @param pageInfo Pre-generated page data (if available). May contain null.
     * @exception ApplicationException general application error.
     */
    public abstract void setSearchResults(DistinguishedName userDN, Collection pageInfo, SearchRequest searchRequest) throws ApplicationException;

    /**
     * Retrieves the number of pages from the last completed search results.
     *
     * @param userDN UserDN of the session.
     * @return Total number of pages.
     * @exception ApplicationException general application error.
     */
    public abstract Integer getPageCount(DistinguishedName userDN) throws ApplicationException;

    /**
     * Calculate the number of pages of data, based upon supplied page size.  Do not disturb current pages based on currently used page size.
     *
     * @param userDN UserDN of the session.
     * @param pageSize Number of items on a page
     * @return Total number of pages.
     * @exception ApplicationException general application error.
     */
    public abstract Integer getPageCount(DistinguishedName userDN, Integer pageSize) throws ApplicationException;

    /**
     * Sets the current page displayed.
     *
     * @param userDN UserDN of the session.
     * @param newPageNumber The number of page requested.
     * @return Collection of search result entries for a specific page.
     * @exception ApplicationException general application error.
     */
    public abstract Collection getPage(DistinguishedName userDN, Integer newPageNumber) throws ApplicationException;

    /**
     * Re-sorts the last completed search results upon a specific sort field and order.
     *
     * @param userDN UserDN of the session.
     * @param sortField The field to perform the sort on.
     * @param sortOrder ascending or descending sequence.
     * @exception ApplicationException general application error.
     */
    public abstract void reSort(DistinguishedName userDN, String sortField, Integer sortOrder) throws ApplicationException;

    /**
     * This method reverses the order of results in the current collection.
     *
     * @param userDN UserDN of the session.
     * @exception ApplicationException general application error.
     */
    public abstract void reverseSearchResults(DistinguishedName userDN) throws ApplicationException;

    /**
     * Retrieves all the search result entries without segmenting them by page size.
     *
     * @param userDN UserDN of the session.
     * @return Collection of the current resutls list.
     * @exception ApplicationException general application error.
     */
    public abstract Collection getAll(DistinguishedName userDN) throws ApplicationException;

    /**
     * Activates this search strategy.
     */
    public abstract void activate();

    /**
     * Passivates this search strategy.
     */
    public abstract void passivate();

    /**
     * Closes this search strategy.
     */
    public abstract void close();

    protected Object[] getParams(DistinguishedName userDN, SearchRequest searchRequest) {
        OrganizationalContainerEntity containerEntity = null;
        // Resolve the logical context from the context DN, if specified.
        if (searchRequest.getContextDN() != null) {
            DistinguishedName contextDN = searchRequest.getContextDN();
            // Get the search object for the specified location
            OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
            try {
                containerEntity = containerSearch.lookup(contextDN);
                // If the container lookup fails, the logical context stays as it was and
                // containerEntity stays null, so expandSearchAttributes does its own lookup.
                CompoundDN context = containerEntity.getLogicalNameContext();
                searchRequest.setLogicalContext(context);
            } catch (ModelCommunicationException mce) {
                traceLogger.exception(Level.DEBUG_MAX, "getParams", mce.getMessage(), mce);
            } catch (ObjectNotFoundException onfe) {
                traceLogger.exception(Level.DEBUG_MAX, "getParams", onfe.getMessage(), onfe);
            }
        }
        /*
         * Make sure to check the ACL here, and add any attributes that are referenced within the ACI on to the search request.
         */
        if ((searchRequest.getAttributes() != null) && searchRequest.getAttributes().length > 0) {
            expandSearchAttributes(userDN, searchRequest, containerEntity);
        }
        return searchRequest.getParams();
    }

    /**
     * Adds any attributes referrenced in an ACI's filter to the current search parameters.
     * <br>
     * This ensures that the SELECT, filter, and sort operations can be preformed in the ACL filter evaluation.
     *
     * @param userDN UserDN of the session.
     * @param searchRequest The contains the search parameters for the search.
     * @param container Container that contains the top-level ACI.
     */
    private void expandSearchAttributes(DistinguishedName userDN, SearchRequest searchRequest, OrganizationalContainerEntity container) {
        String profile = searchRequest.getObjectProfileName();
        Collection targetClasses = new Vector(5);
        String targetClass = "";
        String auxiliaryClass = "";
        try {
            SystemUserEntity sysUser = lookupSystemUser(userDN);
            // System admins bypass ACL filters, so widening their attribute list would only cost
            // extra reads.
            if (sysUser.isSystemAdmin()) {
                return; // the system admin can override all ACL filters - no need to expand the search attributes.
            }
            // When getParams could not resolve a container, the last DN of the logical context is
            // used as the search base.
            if (container == null) {
                DistinguishedName searchBase = searchRequest.getLogicalContext().last();
                container = new OrganizationalContainerSearch().lookup(searchBase);
            }
            DistinguishedName tenantDN = container.getDirectoryObject().getTenantDN();
            DistinguishedName containerDN = container.getDistinguishedName();
            // check two cases: the ACL is targetted at the actual object class (no profile), or at the profile custom class
            if (profile != null && !profile.equals("")) {
                ObjectProfile objProfile = ProfileLocator.getProfileByName(tenantDN, profile);
                targetClass = objProfile.getCustomClass();
            }
            DistinguishedName orgDN = containerDN;
            // To get the correct container DN, use the logical name context (this can be larger than 1)
            CompoundDN context = searchRequest.getLogicalContext();
            // If the context is greater than one, need to use it instead of current node DN
            if (context.size() > 1) {
                orgDN = context.get(1);
            }
            // check the target based on the category of the search
            // check three cases: the ACL is targetted at the actual object class (no category),
            // or at all the custom classes for the given category, or the auxiliary class for the category
            if ((targetClass.equals("")) && searchRequest.getCategory() != null) {
                Collection profiles = ProfileLocator.getProfileByCategory(tenantDN, searchRequest.getCategory());
                for (Iterator it = profiles.iterator(); it.hasNext();) {
                    ObjectProfile objProfile = (ObjectProfile) it.next();
                    targetClasses.add(objProfile.getCustomClass());
                }
                auxiliaryClass = new ModelSchema().getModelClass(searchRequest.getCategory());
            }
            Map acl = null;
            if (searchRequest.getScope() == SearchParameters.SUBTREE_SCOPE) {
                acl = getAllChildContainersAcls(orgDN, container);
            } else {
                acl = AccessControlList.getInstance().getAccessRights(container);
            }
            Set keys = acl.keySet();
            for (Iterator it = keys.iterator(); it.hasNext();) {
                DirectoryObjectEntity entity = (DirectoryObjectEntity) it.next();
                Collection accessRights = (Collection) acl.get(entity);
                for (Iterator iter = accessRights.iterator(); iter.hasNext();) {
                    AccessRight ar = (AccessRight) iter.next();
                    // if the ar's class is either the object, a profile or the auxiliary class for this ACI,
                    // and it has a valid filter, expand the attributes
                    if ((ar.getTarget().equals(targetClass)
                        || targetClasses.contains(ar.getTarget())
                        || ar.getTarget().equals(auxiliaryClass))
                        && (ar.getFilter() != null)
                        && (!ar.getFilter().equals(""))) {
                        LdapFilterInterpreter interpreter = new LdapFilterInterpreter(ar.getFilter());
                        FilterStatement statement = interpreter.statement;
                        Collection attrs = statement.getAttributeNames();
                        SearchParameters params = searchRequest.getSearchParameters();
                        // The filter's attribute names are added to the requested attributes, so
                        // the ACL filter can later be evaluated against the returned entries.
                        params.getAttributes().addAll(attrs);
                        searchRequest.setSearchParameters(params);
                    }
                }
            }
        } catch (ObjectNotFoundException onfe) {
            traceLogger.exception(Level.DEBUG_MAX, "expandSearchAttributes", onfe.getMessage(), onfe);
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MAX, "expandSearchAttributes", mce.getMessage(), mce);
        } catch (ModelIntegrityException mie) {
            traceLogger.exception(Level.DEBUG_MAX, "expandSearchAttributes", mie.getMessage(), mie);
        } catch (LdapFilterRecognitionException lfre) {
            traceLogger.exception(Level.DEBUG_MAX, "expandSearchAttributes", lfre.getMessage(), lfre);
        } catch (NullPointerException npe) {
            // do not add any attributes to the search, just return the default parameters
        } catch (FilterEvaluationException fee) {
            traceLogger.exception(Level.DEBUG_MAX, "expandSearchAttributes", fee.getMessage(), fee);
        }
    }

    /**
     * Looks up the search object.
     *
     * @param category Category type of the search object
     * @return Returns the search object
     */
    protected Object lookupSearchObject(String category) {
        Constructor constructor = (Constructor) searchObjectLookupTable.get(category);
        Object instance = null;
        try {
            // the constructor corresponding to category has been found
            // need to allocate an object of this particular type
            instance = constructor.newInstance(null);
        } catch (Exception ex) {
            SystemLog.getInstance().logError((searchStrategyClass == null ? (searchStrategyClass = classForName("com.ibm.itim.apps.ejb.search.SearchStrategy")) : searchStrategyClass), ex.getMessage(), ex);
        }
        return instance;
    }

    /**
     * Looks up a system user.
     *
     * @param userDN DistinguishedName of the user
     * @return Returns the system user entity
     */
    protected SystemUserEntity lookupSystemUser(DistinguishedName userDN) {
        SystemUserEntity sysUserEntity = null;
        SystemUserSearch sysUserSearch = new SystemUserSearch();
        try {
            sysUserEntity = sysUserSearch.lookup(userDN);
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MAX, "lookupSystemUser", mce.getMessage(), mce);
        } catch (ObjectNotFoundException onfe) {
            traceLogger.exception(Level.DEBUG_MAX, "lookupSystemUser", onfe.getMessage(), onfe);
        }
        // Returns null when the user cannot be found or reached, so callers must handle null.
        return sysUserEntity;
    }

    /**
     * Retrieve results (page size) from the system configuration properties file.
     *
     * @return Returns the number of results per page.
     */
    protected int getPageSizeProperty() {

        int size = 0;

        try {
            PropertiesManager propsMgr = PropertiesManager.gInstance();
            String prop = propsMgr.getProperty("enrole.ui", "enrole.ui.pageSize");
            Integer propSize = new Integer(prop);
            size = propSize.intValue();
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MAX, "getPageSizeProperty com.ibm.itim.apps.ejb.search.SYSTEM_PROPERTY_UNAVAILABLE", e.getMessage(), e);
            // The default page size is 10 when the property is missing or not an integer.
            size = 10;
        }
        return size;
    }

    /**
     * Retrieve page links (maximum number displayed) from the system configuration properties file.
     *
     * @return Returns the maximum number of links.
     */
    protected int getPageLinksProperty() {

        int links = 0;

        try {
            PropertiesManager propsMgr = PropertiesManager.gInstance();
            String prop = propsMgr.getProperty("enrole.ui", "enrole.ui.pageLinkMax");
            Integer propLinks = new Integer(prop);
            links = propLinks.intValue();
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MAX, "getPageLinksProperty com.ibm.itim.apps.ejb.search.SYSTEM_PROPERTY_UNAVAILABLE", e.getMessage(), e);
            // The default number of page links is 5 when the property is missing or not an
            // integer.
            links = 5;
        }
        return links;
    }

    /**
     * Verify that the platform credential has not been altered.
     *
     * @param authObj The authentication object to be verified.
     * @exception ApplicationException if the signature cannot be verified.
     */
    protected void verifySignature(AuthenticationObject authObj) throws ApplicationException {
        try {
            traceLogger.text(Level.DEBUG_MAX, this, "verifySignature", new StringBuffer().append("Verifying signature for ").append(authObj.getUserDN()).append("\n").toString());
            PlatformSigner platformSigner = new PlatformSigner();
            platformSigner.verify(authObj);
        } catch (InvalidSignatureException ise) {
            throw new ApplicationException(ise.getMessage());
        } catch (AuthenticationTimeoutException ate) {
            throw new ApplicationException(ate.getMessage());
        } catch (UnableToVerifyException utve) {
            throw new ApplicationException(utve.getMessage());
        }
    }

    private Map getAllChildContainersAcls(DistinguishedName baseDN, DirectoryObjectEntity container) {
        DirectoryObjectSearch dos = new DirectoryObjectSearch();
        SearchResults sr = null;
        String methodName = "getAllChildContainers";
        try {
            SearchParameters sp = new SearchParameters();
            sp.setScope(SearchParameters.SUBTREE_SCOPE);
            // These are the container object classes that can carry an ACL. The "eracl=*" term
            // then keeps only those that actually have one.
            String filter = "(|(|(|(|(objectclass=erOrganizationItem)(objectclass=erLocationItem))(objectclass=erBPOrgItem))(objectclass=erOrgUnitItem))(objectclass=" + "erSecurityDomainItem))";
            filter = "(&(" + filter + ")(" + "eracl" + "=*))";
            sr = dos.fetch(baseDN, filter, sp);
            // The base container's own ACL is always included, even when the subtree search
            // returns nothing.
            Map acls = AccessControlList.getInstance().getAccessRights(container);
            if (sr != null) {
                SearchResultsIterator itrResults = sr.iterator();
                while (itrResults.hasNext()) {
                    DirectoryObjectEntity childContainer = (DirectoryObjectEntity) itrResults.next();
                    // A child already present as a key keeps its existing rights. Each child adds
                    // only its own ACL entries through putAll.
                    if (!acls.containsKey(childContainer)) {
                        acls.putAll(AccessControlList.getInstance().getAccessRights(childContainer));
                    }
                }
            } else {
                traceLogger.text(Level.DEBUG_MIN, this, methodName, new StringBuffer().append("Null SearchResults for baseDN: ").append(baseDN).toString());
            }
            return acls;
        } catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, methodName, e.getMessage(), e);
        } catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, methodName, e.getMessage(), e);
        } catch (PartialResultsException e) {
            traceLogger.exception(Level.DEBUG_MIN, methodName, e.getMessage(), e);
        } finally {
            try {
                if (sr != null) {
                    sr.close();
                }
            } catch (Throwable e) {
            }
        }
        // Any lookup failure yields an empty map, so callers then find no applicable ACIs instead
        // of getting an exception.
        return new HashMap();
    }

    private boolean isSupervisorOfContainer(PersonEntity personEntity, DistinguishedName baseDN) throws ModelCommunicationException, ObjectNotFoundException, PartialResultsException {
        DirectoryObjectSearch dos = new DirectoryObjectSearch();
        SearchParameters sp = new SearchParameters();
        sp.setScope(SearchParameters.SUBTREE_SCOPE);
        Collection rtnAtrs = new ArrayList();
        rtnAtrs.add("erglobalid");
        rtnAtrs.add("eracl");
        rtnAtrs.add("erlastmodifiedtime");
        sp.setAttributes(rtnAtrs);
        String filter = "(|(|(|(|(objectclass=erOrganizationItem)(objectclass=erLocationItem))(objectclass=erBPOrgItem))(objectclass=erOrgUnitItem))(objectclass=erSecurityDomainItem))";
        // The person DN is concatenated into the filter as is. The whole filter matches containers
        // whose ersupervisor is this person anywhere under baseDN.
        filter = "(&(" + filter + ")(" + "ersupervisor" + "=" + personEntity.getDistinguishedName().getAsString() + "))";
        SearchResults sr = dos.fetch(baseDN, filter, sp);
        try {
            // The results are closed even when isEmpty throws.
            return !sr.isEmpty();
        } finally {
            sr.close();
        }
    }

    private boolean applicableACI(DistinguishedName tenantDN, SearchRequest request, AccessRight ar) {
        String aciClass = ar.getTarget();
        // This is a bogus ACI.
        if (aciClass == null || aciClass.length() == 0) {
            // Should we ignore the target?
            return true;
        }
        String profileName = request.getObjectProfileName();
        if (profileName != null && profileName.length() > 0) {
            ObjectProfile searchProfile = ProfileLocator.getProfileByName(tenantDN, profileName);
            String profileClass = searchProfile.getCustomClass();
            if (aciClass.equalsIgnoreCase(profileClass)) {
                return true;
            }
            // For a profile search, an ACI matches on either the profile's custom class or its
            // category's model class. Class names are compared case-insensitively here, unlike
            // expandSearchAttributes, which compares them exactly.
            String auxilaryClass = new ModelSchema().getModelClass(searchProfile.getCategory());
            return aciClass.equalsIgnoreCase(auxilaryClass);
        }
        String categoryName = request.getCategory();
        if (categoryName != null && categoryName.length() > 0) {
            String categoryClass = new ModelSchema().getModelClass(categoryName);
            if (aciClass.equalsIgnoreCase(categoryClass)) {
                return true;
            }
            // We do not yet have a profile name.
            // Must search through the set of profiles for objects with matching class.
            for (Iterator i = ProfileLocator.getProfileByCategory(tenantDN, categoryName).iterator(); i.hasNext(); ) {
                ObjectProfile searchProfile = (ObjectProfile) i.next();
                String profileClass = searchProfile.getCustomClass();
                if (aciClass.equalsIgnoreCase(profileClass)) {
                    return true;
                }
            }
            return false;
        }
        // We'll let this one through because the search must be across categories.
        return true;
    }

    private Set narrowAuthorizedTargets(SystemUser user, SearchRequest request) throws ModelCommunicationException, ModelIntegrityException, ObjectNotFoundException {
        Set keys = null;
        Iterator i = null;
        HashSet result = new HashSet();
        // This method should only be called from a function that gaurantees that the context is set.
        CompoundDN ctx = request.getLogicalContext();
        if (ctx == null || ctx.size() == 0) {
            // but, just in case... :-)
            ctx = new CompoundDN(user.getTenantDN());
        }
        OrganizationalContainerSearch search = new OrganizationalContainerSearch();
        DirectoryObjectEntity container = search.lookup(ctx.last());
        Map acls = null;
        if (request.getScope() == SearchParameters.SUBTREE_SCOPE) {
            acls = SearchStrategy.this.getAllChildContainersAcls(ctx.last(), container);
        } else {
            acls = AccessControlList.getInstance().getAccessRights(container);
        }
        keys = acls.keySet();
        i = keys.iterator();
        while (i.hasNext()) {
            DirectoryObjectEntity aciContainer = (DirectoryObjectEntity) i.next();
            Collection accessRights = (Collection) acls.get(aciContainer);
            Iterator j = accessRights.iterator();
            while (j.hasNext()) {
                AccessRight ar = (AccessRight) j.next();
                // The tenant is taken from each ACI's own container, so profile lookups resolve
                // within the tenant that holds the ACI.
                DistinguishedName tenantDN = aciContainer.getDirectoryObject().getTenantDN();
                if (applicableACI(tenantDN, request, ar)) {
                    Collection roleDns = ar.getRoles();
                    if (roleDns != null && roleDns.size() > 0) {
                        // Found the role clause, check to see whether the user has the right role
                        Iterator k = roleDns.iterator();
                        while (k.hasNext()) {
                            DistinguishedName roleDN = new DistinguishedName((String) k.next());
                            Collection roles = user.getRoles();
                            // A matching role grants the ACI to the user outright. Returning null
                            // stops the scan at once, so the remaining ACIs are never examined.
                            if (roles.contains(roleDN)) {
                                return null;
                            }
                        }
                    }
                    Collection principals = ar.getPrincipals();
                    if (principals != null && principals.size() > 0) {
                        result.addAll(principals);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Transform the search request to a more efficient search in the case where
     * the user doing the search has limited access to the target group.  This occurs
     * in two specific cases:
     * <ol>
     * <li> If the user is in the container to which searching is limited and is a Supervisor of the object, the filter will be and'ed with
     *      a clause limiting it to all objects in that container for which the current user is a Supervisor.
     * <li> If the user is in the container to which searching is limited and is not a Supervisor, but has access to their own
     *      PersonEntity, then their search filter will be and'ed with a clause limiting their search to only their own entity.
     * </ol>
     * In all other cases, the search request is returned unmodified.
     *
     * @param userEntity the SystemUserEntity of the user doing the search
     * @param searchRequest The contains the search parameters for the search.
     * @return a (possibly) modified search request, or null if the user may see no one in the context.
     */
    private SearchRequest optimizePeopleRequest(SystemUserEntity userEntity, SearchRequest searchRequest) throws ObjectNotFoundException, ModelIntegrityException, ModelCommunicationException, PartialResultsException {
        traceLogger.text(Level.DEBUG_MAX, this, "optimizePeopleRequest", new StringBuffer().append("Base search filter before optimization: ").append(searchRequest.getFilter()).toString());
        SystemUser user = (SystemUser) userEntity.getDirectoryObject();
        CompoundDN ctx = searchRequest.getLogicalContext();
        if (ctx == null || ctx.size() == 0) {
            ctx = new CompoundDN(user.getTenantDN());
        }
        // narrowAuthorizedTargets has three outcomes. It returns null when the user holds a role
        // named in an applicable ACI, an empty set when no applicable ACI names a principal, and
        // otherwise the relationship names to narrow by.
        Set relationships = narrowAuthorizedTargets(user, searchRequest);
        // means the user holds a role granted by an applicable ACI, so no narrowing is possible
        if (relationships == null)
            return searchRequest;
        // means that the user has no permissions to see any users in this container
        if (relationships.size() == 0)
            return null;
        PersonEntity personEntity = userEntity.getOwner();
        String filter = searchRequest.getFilter();
        filter = filter != null && filter.length() > 0 ? filter : "";
        String constraintFilter = "";
        Iterator i = relationships.iterator();
        int numClauses = 0;
        while (i.hasNext()) {
            String relationship = (String) i.next();
            Class relClass = null;
            try {
                // A relationship unknown to the model metadata gives up on narrowing and returns
                // the request unchanged. Any constraint built for earlier relationships is then
                // dropped rather than half-applied.
                relClass = ModelMetaData.getInstance().getRelationship((personEntityClass == null ? (personEntityClass = classForName("com.ibm.itim.dataservices.model.domain.PersonEntity")) : personEntityClass), relationship);
            } catch (ObjectNotFoundException onfe) {
                return searchRequest;
            }
            // We need to decide what type of entity we're dealing with.  If it is of type Supervisor, the
            // attribute name to limit the search is ersupervisor.  If it is PersonSelf, the attr name is erglobalid.
            // Any other relationship leaves the request unmodified.
            if (relClass != null && relClass.isAssignableFrom((supervisorClass == null ? (supervisorClass = classForName("com.ibm.itim.dataservices.model.domain.Supervisor")) : supervisorClass))) {
                // When the person supervises a container in the context, they see everyone there,
                // so a per-person filter would hide results they are entitled to.
                if (isSupervisorOfContainer(personEntity, ctx.last())) {
                    // This person has blanket access to all people in this context, so there is no optimization to be had.
                    return searchRequest;
                } else {
                    String profileName = searchRequest.getObjectProfileName();
                    if (profileName != null && profileName.length() > 0) {
                        ObjectProfile searchProfile = ProfileLocator.getProfileByName(user.getTenantDN(), profileName);
                        // Each profile may map the supervisor attribute to its own name. The name
                        // is lowercased so that the duplicate check below compares names
                        // regardless of case.
                        String superAttribute = searchProfile.getMappedAttribute("ersupervisor").toLowerCase();
                        constraintFilter = new StringBuffer().append(constraintFilter).append("(").append(superAttribute).append("=").append(personEntity.getDistinguishedName().getAsString()).append(")").toString();
                        numClauses++;
                    } else {
                        // we are dealing with a category, so we should limit the search to its profiles
                        // we keep track of the attributes already added, so that if there are more than one
                        // profiles in this category using the same supervisor attribute, it only gets added once
                        Iterator iter = ProfileLocator.getProfileByCategory(user.getTenantDN(), searchRequest.getCategory()).iterator();
                        ArrayList superAttrs = new ArrayList(2);
                        while (iter.hasNext()) {
                            ObjectProfile profile = (ObjectProfile) iter.next();
                            String superAttribute = profile.getMappedAttribute("ersupervisor").toLowerCase();
                            // Several profiles in a category may share one supervisor attribute.
                            // Each name is added only once, so numClauses counts distinct clauses
                            // and the OR does not repeat itself.
                            if (!superAttrs.contains(superAttribute)) {
                                superAttrs.add(superAttribute);
                                constraintFilter = new StringBuffer().append(constraintFilter).append("(").append(superAttribute).append("=").append(personEntity.getDistinguishedName().getAsString()).append(")").toString();
                                numClauses++;
                            }
                        }
                    }
                }
            } else if (relClass != null && relClass.isAssignableFrom((personSelfClass == null ? (personSelfClass = classForName("com.ibm.itim.dataservices.model.domain.PersonSelf")) : personSelfClass))) {
                String guid = personEntity.getDirectoryObject().getAttribute("erglobalid").getString();
                constraintFilter = new StringBuffer().append(constraintFilter).append("(erglobalid=").append(guid).append(")").toString();
                numClauses++;
            } else {
                return searchRequest;
            }
        }
        if (constraintFilter.length() > 0) {
            // Several clauses must be ORed, because each relationship grants access on its own.
            // Two supervisor attributes give "(|(a=X)(b=X))", while a single clause is left bare.
            if (numClauses > 1) {
                constraintFilter = new StringBuffer().append("(|").append(constraintFilter).append(")").toString();
            }
            if (filter.length() > 0) {
                // The constraint is ANDed ahead of the caller's filter, so the user's own terms
                // can only shrink the set the constraint allows. Example: constraint
                // "(erglobalid=123)" and filter "(cn=a*)" become "(&((erglobalid=123))((cn=a*)))".
                // The constraint already carries its own parentheses, so the result has doubled
                // ones.
                searchRequest.setFilter(new StringBuffer().append("(&(").append(constraintFilter).append(")(").append(filter).append("))").toString());
            } else {
                searchRequest.setFilter(constraintFilter);
            }
        }
        traceLogger.text(Level.DEBUG_MAX, this, "optimizePeopleRequest", new StringBuffer().append("Base search filter after optimization: ").append(searchRequest.getFilter()).toString());
        return searchRequest;
    }

    /**
     * Perform ACI filtering for certain types of searches, to try to narrow the search request to the smallest scope possible,
     * while still achieving equivalent results.
     *
     * @param user the SystemUserEntity of the user doing the search
     * @param searchRequest the original SearchRequest originating from the client
     * @return the modified SearchRequest; may be identical to the original, or null if the user may see no one.
     */
    protected SearchRequest optimizeRequest(SystemUserEntity user, SearchRequest searchRequest) throws ObjectNotFoundException, ModelIntegrityException, ModelCommunicationException, PartialResultsException {
        // Only Person searches are narrowed. Every other category passes through untouched.
        if ("Person".equalsIgnoreCase(searchRequest.getCategory())) {
            CompoundDN cxt = searchRequest.getLogicalContext();
            // If the search is not subtree-scoped and the context is the tenant itself,
            // widen it to a subtree search.
            if (cxt != null && cxt.size() == 1 && searchRequest.getScope() != SearchParameters.SUBTREE_SCOPE) {
                DistinguishedName tenantDN = user.getDirectoryObject().getTenantDN();
                if (tenantDN.equals(cxt.get(0))) {
                    // Do not miss subtree results otherwise.
                    SearchParameters params = searchRequest.getSearchParameters();
                    params.setScope(SearchParameters.SUBTREE_SCOPE);
                }
            }
            return optimizePeopleRequest(user, searchRequest);
        } else {
            return searchRequest;
        }
    }

    /**
     * A missing class is raised as a NoClassDefFoundError, so failures in the lazy class lookups
     * are unchecked.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
