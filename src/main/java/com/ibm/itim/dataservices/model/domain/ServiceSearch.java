package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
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
import com.ibm.itim.dataservices.result.CompositeSearchResults;
import com.ibm.itim.dataservices.result.FactorySearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.RecurseOrgContainerFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Reads and searches service entries in the directory and turns them into service objects. An
 * instance keeps no state besides its loggers.
 */
public class ServiceSearch {

    private SystemLog log = SystemLog.getInstance();

    private static PDLogger trace = JLogUtil.getTraceLogger(ServiceSearch.class);

    /**
     * Returns an {@link  ServiceEntity ServiceEntity} object indicated by the
     * distinguished name.
     * <p>
     *
     * @param dn
     *            The distinguished name of the entity to be retrieved.
     * @return ServiceEntity object representing the retrieved entity.
     * @throws ObjectNotFoundException
     *             If the entity cannot be found.
     * @throws ModelCommunicationException
     *             If an error occurred while communicating with the model
     *             service.
     */
    public ServiceEntity lookup(final DistinguishedName dn)
            throws ObjectNotFoundException, ModelCommunicationException {
        final String thisMethod = "lookup()";

        LdapDao ld = null;
        try {
            ld = new LdapDao();
            final LDAPObject ldapObj = ld.read(dn.getAsString());

            // create service object
            final DITLayoutManager layoutMgr = DITLayoutManager.getInstance();
            final DITLayout layout = layoutMgr.getLayout();
            // The tenant is derived from the DN itself, so a lookup needs no search context. The
            // factory is given no profile.
            final DistinguishedName tenantDN = layout.getNamingAuthority()
                    .getTenantDN(dn);
            final ServiceObjectFactory servFact = new ServiceObjectFactory(
                    tenantDN, null);

            final ServiceEntity servObj = (ServiceEntity) servFact
                    .createObject(ldapObj);
            // A null from the factory means the entry read could not be turned into a
            // ServiceEntity. That is reported as INVALID_DN instead of being returned.
            if (servObj == null) {
                final Object tokens[] = new Object[] { dn.toString() };
                throw new ObjectNotFoundException(
                        "com.ibm.itim.dataservices.INVALID_DN", tokens, null);
            }
            return servObj;
        } catch (final NameNotFoundException nef) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            final Object tokens[] = new Object[] { dn.toString(),
                    nef.getExplanation(), nef.getRootCause() };
            throw new ObjectNotFoundException(
                    "com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
        } catch (final LDAPServerException se) {
            // Server failures are mapped from their root exception to ModelCommunicationException.
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            final StandardExceptionParameters params = new StandardExceptionParameters(
                    se.getRootException());
            throw new ModelCommunicationException(params.getMessageId(),
                    params.getTokens());
        } catch (final NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            final StandardExceptionParameters params = new StandardExceptionParameters(
                    ne);
            throw new ObjectNotFoundException(params.getMessageId(),
                    params.getTokens());
        } finally {
            // Closing runs on every path. A close failure is only traced, so it never replaces the
            // returned entity or an exception already thrown.
            try {
                if (ld != null) {
                    ld.close();
                }
            } catch (final Exception fex) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
            }
        }
    }

    /**
     * Returns a {@link com.ibm.itim.dataservices.model.SearchResults
     * SearchResults} object containing all the services that match the
     * specified search parameters.
     *
     * @param searchContext
     *            The <code>CompoundDN</code> from where this search should
     *            begin.
     * @param profileName
     *            Profile name that will be used to search for the entity
     *            matched.
     * @param params
     *            The parameters that control how the search will be executed.
     * @param resolveProfileAlias
     *            If this is <code>true</code> then those provisioned objects
     *            which have more than 1 profile (such as those which have a
     *            profile alias) but have the specified profile assigned to them
     *            will be included in search results. If this is
     *            <code>false</code> then the provisioned object's primary
     *            profile should match the specified or else the object won't
     *            participate in search results.
     * @return A SearchResults object containing all the services that match the
     *         search parameters.
     * @exception ObjectNotFoundException
     *                If the search base does not exist.
     * @exception ModelCommunicationException
     *                If an error occurred while communicating with the model
     *                service.
     */
    public SearchResults searchByProfile(final CompoundDN searchContext,
            final String profileName, final SearchParameters params,
            final boolean resolveProfileAlias)
            throws ObjectNotFoundException, ModelCommunicationException {
        // A context with at least one DN and a non-empty profile name are both required. The
        // filter passed on is empty, so matches are limited only by profile and scope.
        if ((searchContext == null) || (searchContext.getDNs().size() == 0)
                || (profileName == null) || (profileName.length() == 0)) {
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        }

        return searchByFilter(searchContext, profileName, "",
                resolveProfileAlias, params);
    }


    /**
     * returns a list of services that are dependant on a service with the specified
     * <code>dn</code>.
     * @param dn the service dn for which we are looking for associated services.
     * @return  A SearchResults object containing all the Service that match the
     *         search parameters.
     * @exception ObjectNotFoundException
     *                If the search base does not exist.
     * @exception ModelCommunicationException
     *                If an error occurred while communicating with the model
     *                service.
     */

    public SearchResults getDependantServices(final DistinguishedName dn)
    throws ObjectNotFoundException, ModelCommunicationException {

        final DITLayoutManager layoutMgr = DITLayoutManager.getInstance();
        final DITLayout layout = layoutMgr.getLayout();
        final DistinguishedName tenantDN = layout.getNamingAuthority().
                                                                        getTenantDN(dn);
        final DistinguishedName orgDN = layout.getNamingAuthority().
                                                                        getOrganizationDN(dn);
        // The context is tenant plus organization, two DNs, so it is never split into business
        // units and runs one level below the organization's service container.
        final CompoundDN cDN = new CompoundDN(tenantDN);
        cDN.append(orgDN);
        final SearchParameters sp    = new SearchParameters();
        sp.setScope(SearchParameters.ONELEVEL_SCOPE);
        // Matches services whose prerequisite attribute holds this service's DN.
        final String filter = FilterFactory.create(Service.SERVICE_ATTR_PREREQUISITE, dn.toString());
        final SearchResults results =  searchByFilter(cDN, filter, sp);
        return results;
    }

    /**
     * Returns a list of services that match the given search parameters.
     *
     * @param searchContext
     *            The <code>CompoundDN</code> from where this search should
     *            begin.
     * @param profileName
     *            Profile name that will be used to search for the entity
     *            matched.
     * @param serviceName
     *            The name of the service to search for.
     * @param params
     *            The parameters that control how the search will be executed.
     * @return A SearchResults object containing all the services that match the
     *         search parameters.
     * @exception ObjectNotFoundException
     *                If the search base does not exist.
     * @exception ModelCommunicationException
     *                If an error occurred while communicating with the model
     *                service.
     */
    public SearchResults searchByName(final CompoundDN searchContext,
            final String profileName, final String serviceName,
            final SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException {
        // Only the context and service name are checked here; profileName may be null or empty.
        if ((searchContext == null) || (searchContext.getDNs().size() == 0)
                || (serviceName == null) || (serviceName.length() == 0)) {
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        }

        // Profiles are looked up under the first DN of the context, which is taken as the tenant.
        final DistinguishedName tenantDN = searchContext.first();
        DistinguishedName orgDN = null;
        String searchFilter = "";

        // set when the filter consists of more than one part to be ANDed
        boolean filterMultiple = false;

        final String thisMethod = "searchByName";

        String ldapDN = "";

        final SearchParameters scopedParameters = new SearchParameters(params);
        if ((searchContext != null) && (searchContext.getDNs().size() > 1)) {
            scopedParameters.setScope(SearchParameters.ONELEVEL_SCOPE);
        } else {
            scopedParameters.setScope(SearchParameters.SUBTREE_SCOPE);
        }

        // building filter
        final StringBuffer sb = new StringBuffer();

        String nameAttr = "erservicename";

        // profile check
        ObjectProfile objectProfile = null;
        if ((profileName != null) && (profileName.length() > 0)) {
            objectProfile = ProfileLocator.getProfileByName(tenantDN,
                    profileName);
            // An unknown profile is ignored here. The search falls back to the erservicename
            // attribute with no object class filter.
            if (objectProfile != null) {
                nameAttr = objectProfile.getNameAttribute();
                final String objectClass = objectProfile.getCustomClass();
                final String objectClassFilter = LDAPSchemaHelper.getObjectClassSearchFilter(objectClass);
                sb.append(objectClassFilter);
                filterMultiple = true;
            }
        }

        // append name to attribute
        sb.append(FilterFactory.create(nameAttr, serviceName));

        // append parent if it is onelevel scope
        if (params.getScope() == SearchParameters.ONELEVEL_SCOPE) {
            // When the caller asked for one-level scope, an erparent match on the last DN of the
            // context is added. This limits hits to entries whose parent is that container. The
            // caller's scope is read here, not the scope chosen above, so params must not be null.
            final String ctxDN = searchContext.last().toString();
            final String ctxFilter = FilterFactory.create("erparent", ctxDN);
            sb.append(ctxFilter);
            filterMultiple = true;
        }

        // Example: with no profile and subtree scope, the name filter is used bare. A profile or
        // one-level scope adds terms, and the parts are wrapped as "(&" + parts + ")".
        if (filterMultiple) { // AND for filter
            searchFilter = "(&" + sb.toString() + ")";
        } else { // only one filter
            searchFilter = sb.toString();
        }

        final String cat = "Service";
        final DITLayoutManager layoutMgr = DITLayoutManager.getInstance();
        final DITLayout layout = layoutMgr.getLayout();
        // The logical context is mapped to the physical container for the "Service" category, and
        // the LDAP search starts from that base.
        final DistinguishedName searchBase = layout.getPhysicalContext(
                searchContext, cat);
        LdapDao ld = null;
        SearchResults results = null;
        try {
            ld = new LdapDao();
            ldapDN = searchBase.toString();
            final SearchResults rawResults = ld.sortedLazySearch(
                    searchBase.toString(), searchFilter, scopedParameters);

            final ServiceObjectFactory servFact = new ServiceObjectFactory(
                    tenantDN, objectProfile);
            results = new FactorySearchResults(searchBase, rawResults,
                    servFact);
            return results;
        } catch (final NameNotFoundException nef) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            final Object tokens[] = new Object[] { ldapDN,
                    nef.getExplanation(), nef.getRootCause() };
            throw new ObjectNotFoundException(
                    "com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
        } catch (final LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            final StandardExceptionParameters exceptionParams = new StandardExceptionParameters(
                    se.getRootException());
            throw new ModelCommunicationException(exceptionParams.getMessageId(),
                    exceptionParams.getTokens());
        } catch (final NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            final StandardExceptionParameters exceptionParams = new StandardExceptionParameters(
                    ne);
            throw new ObjectNotFoundException(exceptionParams.getMessageId(),
                    exceptionParams.getTokens());
        } finally {
            // On failure no results hold the connection, so it is closed here.
            try {
                if (ld != null && results == null) {
                    ld.close();
                }
            } catch (final Exception fex) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
            }
        }
    }

    /**
     * Builds "(&(objectclass=erHostedService)(" + hosted profile attribute + "=" + profile name +
     * "))". The name is inserted as given.
     */
    private String getResolvedProfileSearchFilter(final String srvProfileName) {
        String result = "(&(objectclass=erHostedService)("
                + HostedService.HOSTED_ATTR_SERVICE_PROFILE + "="
                + srvProfileName + "))";
        return result;
    }

    /**
     * Returns a {@link com.ibm.itim.dataservices.model.SearchResults
     * SearchResults} object containing all provisioned objects that match the
     * specified search parameters.
     *
     * @param searchContext
     *            The <code>Organization or Organization Container Entity</code>
     *            from where this search should begin. This cannot be null.
     * @param profileName
     *            Profile name that will be used to search for the entity
     *            matched.
     * @param filter
     *            A string representation of a search filter is used to define
     *            which entries should be returned in the search results.
     *            <code>NULL</code> or an empty string indicates that no filter
     *            specification is used.
     * @param resolveProfileAlias
     *            <code>true</code> if objects assigned the profile as an alias
     *            should be returned by the search.
     * @param params
     *            The parameters that control how the search will be executed.
     * @return A SearchResults object containing all the entities that match the
     *         search parameters.
     * @exception ObjectNotFoundException
     *                If the search base does not exist.
     * @exception ModelCommunicationException
     *                If an error occurred while communicating with the model
     *                service.
     */
    public SearchResults searchByFilter(final OrganizationalContainerEntity searchContext,
            final String profileName, final String filter,
            final boolean resolveProfileAlias, final SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException {
        // searchContext must not be null; its logical name context is used as the CompoundDN.
        return searchByFilter(searchContext.getLogicalNameContext(),
                profileName, filter, resolveProfileAlias, params);
    }

    /**
     * Returns a {@link com.ibm.itim.dataservices.model.SearchResults
     * SearchResults} object containing all provisioned objects that match the
     * specified search parameters.
     *
     * @param searchContext
     *            The <code>CompoundDN</code> from where this search should
     *            begin. This cannot be null.
     * @param profileName
     *            Profile name that will be used to search for the entity
     *            matched.
     * @param filter
     *            A string representation of a search filter is used to define
     *            which entries should be returned in the search results.
     *            <code>NULL</code> or an empty string indicates that no filter
     *            specification is used.
     * @param resolveProfileAlias
     *            <code>true</code> if objects assigned the profile as an alias
     *            should be returned by the search.
     * @param params
     *            The parameters that control how the search will be executed.
     * @return A SearchResults object containing all the entities that match the
     *         search parameters.
     * @exception ObjectNotFoundException
     *                If the search base does not exist.
     * @exception ModelCommunicationException
     *                If an error occurred while communicating with the model
     *                service.
     */
    public SearchResults searchByFilter(final CompoundDN searchContext,
            final String profileName, final String filter,
            final boolean resolveProfileAlias, final SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException {
        // Only a null or empty context is rejected here. params must also be non-null, because its
        // scope decides whether the search is split.
        if ((searchContext == null) || (searchContext.getDNs().size() == 0)) {
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        }

        // A search is treated as business level only when the context has exactly three DNs, the
        // last two differ, and the caller asked for subtree scope. It is then split into one-level
        // searches per business unit. Any other context, including three DNs whose last two are
        // equal, runs as one search.
        if ((searchContext.size() == 3)
                && (!(searchContext.get(1).equals(searchContext.get(2))))
                && (params.getScope() == SearchParameters.SUBTREE_SCOPE)) {
            // business level search
            return traverseAllParent(searchContext, profileName, filter,
                    resolveProfileAlias, params);
        } else { // this is org level search
            return search(searchContext, profileName, filter,
                    resolveProfileAlias, params, null);
        }

    }

    /**
     * Returns a {@link com.ibm.itim.dataservices.model.SearchResults
     * SearchResults} object containing all entities that match the specified
     * search parameters. This method resolves alias profiles. That is,
     * provisioned objects that have the specified profile assigned as an
     * alias are included in the search results as well.
     *
     * @param searchContext
     *            The <code>CompoundDN</code> from where this search should
     *            begin.
     * @param profileName
     *            If the provisioned objects supported by this profile only are
     *            to be searched then mention the name of the profile here. A
     *            value of <code>null</code> will search all possible provisioned
     *            objects.
     * @param filter
     *            Represents a search filter according to PD Filter style. Use
     *            <code>null</code> to not use any filter.
     * @param params
     *            Specifies what kinds of objects should be returned.
     * @return A SearchResults object containing all the entities that match the
     *         search parameters.
     * @exception ObjectNotFoundException
     *                if the search base does not exist.
     * @exception ModelCommunicationException
     *                if some communication error happened.
     */
    public SearchResults searchByFilter(final CompoundDN searchContext,
            final String profileName, final String filter,
            final SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException {
        // This overload always resolves profile aliases.
        return searchByFilter(searchContext, profileName, filter, true, params);
    }

    /**
     * Returns a {@link com.ibm.itim.dataservices.model.SearchResults
     * SearchResults} object containing all provisioned objects that match the
     * specified search parameters.
     *
     * @param searchContext
     *            The <code>CompoundDN</code> from where this search should
     *            begin.
     * @param filter
     *            A string representation of a search filter according to the
     *            Common filter style, or <code>null</code> to indicate that no
     *            filter is to be used. Note that an empty string results in the
     *            same behavior.
     * @param params
     *            The parameters that control how the search will be executed.
     * @return A SearchResults object containing all the entities that match the
     *         search parameters.
     * @exception ObjectNotFoundException
     *                If the search base does not exist.
     * @exception ModelCommunicationException
     *                If an error occurred while communicating with the model
     *                service.
     */
    public SearchResults searchByFilter(final CompoundDN searchContext,
            final String filter, final SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException {
        // An empty profile name means no profile filter, so alias resolving has no effect here.
        return searchByFilter(searchContext, "", filter, true, params);
    }

    private SearchResults traverseAllParent(final CompoundDN searchContext,
            final String profileName, final String filter,
            final boolean resolveProfileAlias, final SearchParameters params)
            throws ModelCommunicationException, ObjectNotFoundException {
        log.logDebug(this, "traverseAllParent:" + searchContext);
        if ((searchContext == null) || (searchContext.getDNs().size() == 0)) {
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        }

        final CompositeSearchResults result = new CompositeSearchResults();

        LdapDao ldapDao = null;
        // new params, one level scope and unsorted
        final SearchParameters oneLevelParams = new SearchParameters(params);
        // Every part is searched one level deep. The sort attribute is cleared because the
        // composite result only concatenates the parts one after another.
        oneLevelParams.setScope(SearchParameters.ONELEVEL_SCOPE);
        oneLevelParams.setSortAttribute(null);
        final SearchResults tenantResults = search(searchContext,
                profileName, filter, resolveProfileAlias, oneLevelParams, null);
        // Entries directly under the given context come first. Each unit's entries follow in the
        // iteration order of the container collection.
        result.append(tenantResults);

        // search in each of the business unit
        final RecurseOrgContainerFactory orgContainerFact = new RecurseOrgContainerFactory();
        final Collection bussUnits = orgContainerFact.getAllContainer(
                searchContext);
        // With no units found, the result holds only the entries directly under the given context.
        if ((bussUnits != null) && (bussUnits.size() > 0)) {
            // The per-unit context keeps the first two DNs of the original context, and its third
            // slot holds the unit being searched. This method is only reached with three DNs, so
            // the third slot always exists.
            final CompoundDN newSearchContext = new CompoundDN(searchContext
                    .first());
            newSearchContext.append(searchContext.get(1));
            if (searchContext.size() > 2) {
                newSearchContext.append(searchContext.get(2));
            }
            try {
                // One DAO is opened here and shared by every unit search. The tenant-level search
                // above created its own.
                ldapDao = new LdapDao();
            } catch (final NamingException ne) {
                // A failure to open the DAO discards the tenant results already gathered.
                // NamingException becomes ObjectNotFoundException and LDAPServerException becomes
                // ModelCommunicationException, each carrying only the message.
                throw new ObjectNotFoundException(ne.getMessage());
            } catch (final LDAPServerException se) {
                throw new ModelCommunicationException(se.getMessage());
            }
            final Iterator ite = bussUnits.iterator();
            while (ite.hasNext()) {
                // Every element of the container collection must be a DistinguishedName, or the
                // cast throws ClassCastException.
                final DistinguishedName childBuDN = (DistinguishedName) ite
                        .next();
                // The context always has three entries here, so slot 2 is overwritten with the
                // current unit. The one CompoundDN instance is changed for each unit rather than
                // copied.
                if (newSearchContext.size() > 2) {
                    newSearchContext.replace(2, childBuDN);
                } else {
                    newSearchContext.append(childBuDN);
                }
                final SearchResults ouResults = search(newSearchContext,
                        profileName, filter, resolveProfileAlias,
                        oneLevelParams, ldapDao);
                result.append(ouResults);
            }
        }

        return result;
    }

    /**
     * Returns a {@link com.ibm.itim.dataservices.model.SearchResults
     * SearchResults} object containing all provisioned objects that match the
     * specified search parameters.
     *
     * @param searchContext
     *            The <code>CompoundDN</code> from where this search should
     *            begin.
     * @param objProfileName
     *            If the provisioned objects supported by this profile only are
     *            to be searched then mention the name of the profile here. A
     *            value of <code>null</code> will search all possible provisioned
     *            objects.
     * @param filter
     *            A string representation of a search filter according to the
     *            Common Filter Style, or <code>null</code> to indicate that no
     *            filter is to be used. Note that an empty string results in the
     *            same behavior.
     * @param resolveProfileAlias
     *            If this is <code>true</code> then those provisioned objects
     *            which have more than 1 profile (such as those which have a
     *            profile alias) but have the specified profile assigned to them
     *            will be included in search results. If this is
     *            <code>false</code> then the provisioned object's primary
     *            profile should match the specified or else the object won't
     *            participate in search results.
     * @param params
     *            The parameters that control how the search will be executed.
     * @param ldapDao
     *            An LdapDao object. If this is <code>null</code> then an ldapdao
     *            is created here. Being public API
     *            {@link #searchByFilter(CompoundDN, String, String, boolean, SearchParameters)}
     *            has this param as null, but units of business where entire tree
     *            is searched uses a single LdapDao between multiple search
     *            invocations.
     * @return A SearchResults object containing all the entities that match the
     *         search parameters.
     * @exception ObjectNotFoundException
     *                If the search base does not exist.
     * @exception ModelCommunicationException
     *                If an error occurred while communicating with the model
     *                service.
     */
    private SearchResults search(final CompoundDN searchContext,
            final String objProfileName, final String filter,
            final boolean resolveProfileAlias, final SearchParameters params,
            final LdapDao ldapDao)
            throws ObjectNotFoundException, ModelCommunicationException {
        if ((searchContext == null) || (searchContext.getDNs().size() == 0)) {
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        }

        final DistinguishedName tenantDN = searchContext.first();
        DistinguishedName orgDN = null;
        String searchFilter = "";

        // profile matching the given name, if one is given
        ObjectProfile objProfile = null;

        // assume there is a profile specified
        boolean profilePresent = true;

        final String thisMethod = "search()";

        String ldapDN = "";
        final String[] exTokens = new String[] { objProfileName };

        final SearchParameters scopedParameters = new SearchParameters(params);
        // The LDAP scope follows the context size, not the caller. One DN searches the whole
        // subtree below the physical base; two or more search one level only. The caller's scope
        // still reaches the filter factory through params.getScope().
        if ((searchContext != null) && (searchContext.getDNs().size() > 1)) {
            scopedParameters.setScope(SearchParameters.ONELEVEL_SCOPE);
        } else {
            scopedParameters.setScope(SearchParameters.SUBTREE_SCOPE);
        }

        // building filter
        final String enRoleClass = "erServiceItem";
        if ((objProfileName != null) && (objProfileName.length() > 0)) {
            objProfile = ProfileLocator.getProfileByName(tenantDN,
                    objProfileName);
            if (objProfile == null) {
                // An unknown profile name is an error here, unlike in searchByName. It is reported
                // with the name as the only token.
                throw new ObjectNotFoundException("com.ibm.itim.dataservices.PROFILE_NOT_FOUND", exTokens);
            }
        }

        if (objProfile != null) { // profile name is specified
            final String objectClass = objProfile.getCustomClass();
            if (resolveProfileAlias) {
                // build filter, assuming alias resolving
                // start with filter and scope
                final String tmpFilter = FilterFactory.create(
                        searchContext, filter, params.getScope(), "");
                // With alias resolving the filter becomes "(&" + scope filter + "(|" + object
                // class filter + hosted-service filter + "))", so both entries of the profile's
                // class and hosted services naming the profile can match. If the scope filter
                // comes back empty, only the OR part is used.
                final String objectClassFilter = LDAPSchemaHelper.getObjectClassSearchFilter(objectClass);

                // append objectclass filter with resolve profile alias filter
                searchFilter = "(|" + objectClassFilter
                        + getResolvedProfileSearchFilter(objProfileName) + ")";

                // append scope filter
                if ((tmpFilter != null) && (tmpFilter.length() > 0)) {
                    searchFilter = "(&" + tmpFilter + searchFilter + ")";
                }

            } else { // regular scope, filter, object profile, search
                // Without alias resolving, the profile's custom class and erServiceItem are both
                // handed to the filter factory, and no hosted-service alternative is added.
                searchFilter = FilterFactory.create(searchContext, filter,
                        params.getScope(), objectClass, enRoleClass);
            }
        } else { // profile is not specified
            profilePresent = false;
            // Without a profile, only the erServiceItem class is handed to the filter factory.
            searchFilter = FilterFactory.create(searchContext, filter,
                    params.getScope(), enRoleClass);
        }

        // resolve the physical search base from the DIT layout
        final String cat = "Service";
        final DITLayoutManager layoutMgr = DITLayoutManager.getInstance();
        final DITLayout layout = layoutMgr.getLayout();
        final DistinguishedName searchBase = layout.getPhysicalContext(
                searchContext, cat);

        ldapDN = searchBase.toString();
        // Debug output records the physical base and the final filter of every search.
        SystemLog.getInstance().logDebug(this,
                "[ServiceSearch]Search Base and Filter: "
                        + searchBase.toString() + " : " + searchFilter);

        // ldap search in the specified container with given filter
        try {
            // A DAO passed in is reused and stays open for the caller's next search. Otherwise a
            // new one is created for this search.
            LdapDao searchDao = ldapDao;
            if (ldapDao == null) {
                searchDao = new LdapDao();
            }

            final SearchResults rawResults = searchDao.sortedLazySearch(
                    searchBase.toString(), searchFilter, scopedParameters);

            final ServiceObjectFactory servFact = new ServiceObjectFactory(
                    tenantDN, objProfile);
            // Raw entries are wrapped so each one is turned into a service object by a factory
            // built for the tenant and the resolved profile, which is null when no profile was
            // given.
            return new FactorySearchResults(searchBase, rawResults,
                    servFact);
        } catch (final NameNotFoundException nef) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            final Object tokens[] = new Object[] { ldapDN,
                    nef.getExplanation(), nef.getRootCause() };
            throw new ObjectNotFoundException(
                    "com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
        } catch (final LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            final StandardExceptionParameters exceptionParams = new StandardExceptionParameters(
                    se.getRootException());
            throw new ModelCommunicationException(exceptionParams.getMessageId(),
                    exceptionParams.getTokens());
        } catch (final NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            final StandardExceptionParameters exceptionParams = new StandardExceptionParameters(
                    ne);
            throw new ObjectNotFoundException(exceptionParams.getMessageId(),
                    exceptionParams.getTokens());
        }
    }
}
