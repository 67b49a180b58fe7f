package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.result.LDAPSearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.RecurseOrgContainerFactory;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * 
 * This class provides an implementation for managing provisioning policies.
 * 
 */

public class ProvisioningPolicySearch {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_ProvisioningPolicySearchEntryExit$__TRC;

    private static PDLogger trace = JLogUtil.getTraceLogger(ProvisioningPolicySearch.class);

    public ProvisioningPolicySearch() {
        super();
    }

    /**
     * Looks up a provisioning policy.
     * 
     * @param dn
     *            The DistinguishedName associated with the provisioning policy
     *            to lookup.
     * @return ProvisioningPolicyEntity Returned provisioning policy holding the
     *         lookup content.
     * @throw ObjectNotFoundException Thrown when the provisioning policy could
     *        not be located.
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public ProvisioningPolicyEntity lookup(DistinguishedName dn)
            throws ObjectNotFoundException, ModelCommunicationException { // Method
        // lookup
        ProvisioningPolicy polEnt = null;
        // START PROFILING - LOOKUP
        ProfilingEvent pd = new ProfilingEvent(this,
                "lookup(DistinguishedName)");
        // START PROFILING - LOOKUP
        pd.start();
        LdapDao ldapDao = null;
        try {

            ldapDao = new LdapDao();

            String strDN = dn.getAsString();

            // The DN is read directly. Its object classes must include erProvisioningPolicy,
            // compared ignoring case; otherwise the entry is treated as not found, so a DN for
            // another kind of entry never yields a policy.
            LDAPObject lobj = ldapDao.read(strDN);
            Collection objCol = lobj.getObjectClasses();
            String enRoleClass = "erProvisioningPolicy";
            if (!LdapUtil.containsIgnoreCase(objCol, enRoleClass)) {
                throw new ObjectNotFoundException("INVALID OBJECT REQUESTED: "
                        + dn);
            }
            // The policy name comes from erpolicyitemname, and all attribute values read are
            // handed to the ProvisioningPolicy.
            String name = lobj.getAttribute("erpolicyitemname").getString();

            polEnt = new ProvisioningPolicy(dn, name,
                    lobj.getAttributeValues());
        } catch (NameNotFoundException nef) {
            // A missing DN becomes ObjectNotFoundException with the OBJECT_NOT_FOUND message id.
            // The tokens are the DN, the explanation and the root cause.
            trace.exception(Level.DEBUG_MIN, this, "lookup()", nef);
            Object[] tokens = new Object[] {dn.toString(),
                    nef.getExplanation(), nef.getRootCause()};
            throw new ObjectNotFoundException(
                    "com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, "lookup()", se);

            StandardExceptionParameters sep = new StandardExceptionParameters(
                    se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(),
                    sep.getTokens());
        } catch (NamingException ne) {
            // NameNotFoundException must stay caught before this NamingException catch, because
            // NamingException is its superclass. Other naming errors also surface as
            // ObjectNotFoundException, while LDAPServerException alone becomes
            // ModelCommunicationException.
            trace.exception(Level.DEBUG_MIN, this, "lookup()", ne);

            StandardExceptionParameters sep = new StandardExceptionParameters(
                    ne);
            throw new ObjectNotFoundException(sep.getMessageId(),
                    sep.getTokens());
        } finally {
            // Close failures are only traced, so they cannot replace the policy or an exception
            // already being thrown.
            try {
                if (ldapDao != null)
                    ldapDao.close();
            } catch (Exception fex) {
                trace.exception(Level.DEBUG_MIN, this, "lookup()", fex);

            }
        }

        // This is reached only after a successful read, because every catch above rethrows. polEnt
        // is therefore non-null here.
        ProvisioningPolicyEntity polEntity = new ProvisioningPolicyEntity(
                polEnt);

        // STOP PROFILING - LOOKUP
        pd.end();
        trace.text(Level.DEBUG_MAX, this, "lookup()", "end of profiling");

        // STOP PROFILING - LOOKUP
        return polEntity;

    }

    /**
     * Searches for provisioning policies for a particular person within an
     * organizational container, both in its sub-Top BU and UP containers.
     * 
     * @param searchContext
     *            The OrganizationContainerEntity specifying the user's
     *            organizational context
     * @param person
     *            The person falling within the policies' scope for whom the
     *            policies are to be returned (optionally may be NULL)
     * @param entitlementType
     *            The type of provisioning policy (<i>i.e.</i>
     *            "requiredTargetService", "allowedServiceTarget" or
     *            "null" (no type)
     * @param params
     *            The search parameters
     * @return SearchResults
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public SearchResults search(
            OrganizationalContainerEntity searchContext,
            /* @NotNull@ */Person person, /* @NotNull@ */
            Integer entitlementType, /* @NotNull@ */
            SearchParameters params) throws ObjectNotFoundException,
            ModelCommunicationException {

        /* must get logical naming context of person's organizational container, */
        /* would not return the complete hierarchy. */
        return search(searchContext.getLogicalNameContext(), person, entitlementType,
                params);

    }

    /**
     * Searches for provisioning policies for a particular person within a given
     * organizational container.
     * 
     * @param searchContext
     *            The DistinguishedName specifying the user's organizational
     *            context (BU)
     * @param person
     *            The person falling within the policies' scope for whom the
     *            policies are to be returned (optionally may be NULL)
     * @param entitlementType
     *            The type of provisioning policy (<i>i.e.</i>
     *            "requiredTargetService", "allowedServiceTarget" or
     *            "null" (no type)
     * @param params
     *            The search parameters
     * @return SearchResults
     * @throw ObjectNotFoundException Thrown when the specified context could
     *        not be located.
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public SearchResults search(
            CompoundDN searchContext,
            /* @NotNull@ */Person person, /* @NotNull@ */
            Integer entitlementType, /* @NotNull@ */
            SearchParameters params) throws ObjectNotFoundException,
            ModelCommunicationException { // method search
        // Delegates with excludeDraft false, so draft policies are included.
        return search(searchContext, person, entitlementType, new Boolean(false),
                params);
     
    }

    /**
     * Searches for provisioning policies for a particular person within a given
     * organizational container.
     * 
     * @param searchContext
     *            The DistinguishedName specifying the user's organizational
     *            context (BU)
     * @param person
     *            The person falling within the policies' scope for whom the
     *            policies are to be returned (optionally may be NULL)
     * @param entitlementType
     *            The type of provisioning policy (<i>i.e.</i>
     *            "requiredTargetService", "allowedServiceTarget" or
     *            "null" (no type)
     * @param excludeDraft Whether or not to exclude draft policies.
     * @param params
     *            The search parameters
     * @return SearchResults
     * @throw ObjectNotFoundException Thrown when the specified context could
     *        not be located.
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public SearchResults search(
            CompoundDN searchContext,
            /* @NotNull@ */Person person, /* @NotNull@ */
            Integer entitlementType, Boolean excludeDraft, /* @NotNull@ */
            SearchParameters params) throws ObjectNotFoundException,
            ModelCommunicationException { // method search
        // START PROFILING - SEARCH(CompoundDN, Person, Integer,
        // SearchParameters)
        ProfilingEvent pd = new ProfilingEvent(this,
                "search(CompoundDN, Person, Integer entType, SearchParameters)");
        String thisMethod = "search(CompoundDN,Person,Integer,SearchParameters)";
        // START PROFILING - SEARCH(CompoundDN, Person, Integer,
        // SearchParameters)
        pd.start();
        String filter = "(erenabled=true)";
        filter = filter + PolicyFilterFactory.createPersonFilter(person);

        int intEntitlementType = entitlementType.intValue();
        // Only types 0 and 1 add a constraint: 1 requires some erreqpolicytarget value and 0
        // requires some erpolicytarget value. Any other value leaves both target attributes
        // unchecked.
        if ((intEntitlementType == Entitlement.ENTITLEMENT_TYPE_AUTHORIZED)
                || (intEntitlementType == Entitlement.ENTITLEMENT_TYPE_REQUIRED)) {
            // For example, type 1 gives "(&(erenabled=true)<person filter>(erreqpolicytarget=*))".
            filter = "(&" + filter + createEntitlementTypeFilter(intEntitlementType)
                    + ")";
        }

        SearchResults sr = searchByFilter(searchContext, filter, excludeDraft, params);

        // STOP PROFILING-SEARCH(CompoundDN, Person, Integer, SearchParameters)
        pd.end();
        trace.text(Level.DEBUG_MAX, this, thisMethod, "End of Profiling");

        // STOP PROFILING-SEARCH(CompoundDN, Person, Integer, SearchParameters)
        return sr;
    } // end method search

    /**
     * Searches for provisioning policies for a particular person service within
     * an organizational container, both in its sub-Top BU and UP containers.
     * 
     * @param searchContext
     *            The OrganizationContainerEntity specifying the user's
     *            organizational context
     * @param person
     *            The person falling within the policies' scope for whom the
     *            policies are to be returned (optionally may be NULL)
     * @param service
     *            The service for which the policies are applicable
     * @param entitlementType
     *            The type of provisioning policy (<i>i.e.</i>
     *            "requiredTargetService", "allowedServiceTarget" or
     *            "null" (no type)
     * @param params
     *            The search parameters
     * @return SearchResults
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public SearchResults search(
            OrganizationalContainerEntity searchContext,
            /* @NotNull@ */Person person, Service service, /* @NotNull@ */
            Integer entitlementType, /* @NotNull@ */
            SearchParameters params) throws ObjectNotFoundException,
            ModelCommunicationException {
        /* must get logical naming context of person's organizational container, */
        /* would not return the complete hierarchy. */
        return search(searchContext.getLogicalNameContext(), person, service,
                entitlementType, params);
    }

    /**
     * Searches for provisioning policies for a particular person service within
     * a given organizational container.
     * 
     * @param searchContext
     *            The DistinguishedName specifying the user's organizational
     *            context (BU)
     * @param person
     *            The person falling within the policies' scope for whom the
     *            policies are to be returned (optionally may be NULL)
     * @param service
     *            The service for which the policies are applicable
     * @param entitlementType
     *            The type of provisioning policy (<i>i.e.</i>
     *            "requiredTargetService", "allowedServiceTarget" or
     *            "null" (no type)
     * @param params
     *            The search parameters
     * @return SearchResults
     * @throw ObjectNotFoundException Thrown when the specified context could
     *        not be located.
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public SearchResults search(
            CompoundDN searchContext,
            /* @NotNull@ */Person person, Service service, /* @NotNull@ */
            Integer entitlementType, /* @NotNull@ */
            SearchParameters params) throws ObjectNotFoundException,
            ModelCommunicationException { // method search
        // Delegates with excludeDraft false, so draft policies are included.
        return search(searchContext, person, service, entitlementType, new Boolean(
                false), params);

    }

    /**
     * Searches for provisioning policies for a particular person service within
     * a given organizational container.
     * 
     * @param searchContext
     *            The DistinguishedName specifying the user's organizational
     *            context (BU)
     * @param person
     *            The person falling within the policies' scope for whom the
     *            policies are to be returned (optionally may be NULL)
     * @param service
     *            The service for which the policies are applicable
     * @param entitlementType
     *            The type of provisioning policy (<i>i.e.</i>
     *            "requiredTargetService", "allowedServiceTarget" or
     *            "null" (no type)
     * @param excludeDraft Whether to generate filter to exclude draft
     *        policies or not.
     * @param params
     *            The search parameters
     * @return SearchResults
     * @throw ObjectNotFoundException Thrown when the specified context could
     *        not be located.
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public SearchResults search(
            CompoundDN searchContext,
            /* @NotNull@ */Person person, Service service, /* @NotNull@ */
            Integer entitlementType, Boolean excludeDraft, /* @NotNull@ */
            SearchParameters params) throws ObjectNotFoundException,
            ModelCommunicationException { // method search
        // START PROFILING -
        // SEARCH(CompoundDN,Person,Service,Integer,SearchParameter)
        ProfilingEvent pd = new ProfilingEvent(
                this,
                "search(CompoundDN, Person, Service, Integer entType, SearchParameters)");
        pd.start();
        // Policies are tried in three stages, and each stage runs only when the previous one
        // matched nothing. Stage one matches targets naming this service's DN (type 1) or its
        // profile name (type 3). Stage two matches type 0 targets naming the profile. Stage three
        // matches type 2 targets with any value. The first non-empty result is returned.
        SearchResults retCol = null;
        String filter = "";
        String thisMethod = "search(CompoundDN,Person,Service,Integer,Boolean,SearchParameters)";

        // Unlike the person-only search, the person clause is appended only when it is non-null
        // and non-empty.
        String baseFilter = "(erenabled=true)";
        String personFilter = PolicyFilterFactory.createPersonFilter(person);
        if ((personFilter != null) && (personFilter.length() > 0)) {
            baseFilter = baseFilter + personFilter;
        }

        int intEntitlementType = entitlementType.intValue();
        trace.text(Level.DEBUG_MAX, this, thisMethod, "\nEntitlement Type: "
                + intEntitlementType + "\n");

        String serviceDN = service.getDistinguishedName().getAsString();
        String profileName = null;
        // A hosted service is matched by its host profile name instead of its own service profile
        // name.
        if (service instanceof HostedService) {
            profileName = ((HostedService) service).getHostProfileName();
        } else {
            profileName = service.getServiceProfileName();
        }

        /*
         * Generate or filter for policy target type where service dn is
         * specified and service profile name is specified.
         */
        String orFilter = "(|"
                + createEntitlementFilter(intEntitlementType,
                        1L, serviceDN, true)
                + createEntitlementFilter(intEntitlementType,
                        3L, profileName, true)
                + ")";

        // The OR filter above, for entitlement type 0, service DN D and profile name P, is
        // "(|(erpolicytarget=1;D)(erpolicytarget=3;P))". For a type other than 0 or 1, each term
        // expands to both erpolicytarget and erreqpolicytarget, giving four alternatives inside
        // the same "(|".
        String excludeDraftFilter = FilterFactory.create("erdraft",
                String.valueOf(true), true);
        // The draft clause is added by hand in every stage because the three-argument
        // searchByFilter used below always passes excludeDraft false.
        if (excludeDraft) {
            filter = "(&" + baseFilter + orFilter + excludeDraftFilter + ")";
        } else {
            filter = "(&" + baseFilter + orFilter + ")";
        }

        retCol = searchByFilter(searchContext, filter, params);

        // A PartialResultsException inside this block closes whichever result set is current. It
        // is then rethrown as ModelCommunicationException, with the original exception as the
        // cause.
        try {

            // A match here stops the cascade, so the broader later stages never run.
            if (!retCol.isEmpty()) {
                return retCol;
            }

            // The empty result is closed before retCol is reassigned, so it is not left open.
            retCol.close();

            // Generate filter for profile name.
            String entitlementFilter = createEntitlementFilter(intEntitlementType,
                    0L, profileName, false);

            // Second stage, for example with entitlement type 0 and profile P:
            // "(&(erenabled=true)<person filter>(erpolicytarget=0;P))". The draft clause is added
            // when requested.
            StringBuffer sb = new StringBuffer("(&");

            sb.append(baseFilter);
            sb.append(entitlementFilter);

            if (excludeDraft) {
                sb.append(excludeDraftFilter);
            }

            sb.append(")");
            filter = sb.toString();

            retCol = searchByFilter(searchContext, filter, params);

            if (!retCol.isEmpty()) {
                return retCol;
            }

            retCol.close();

            // Generate filter for "any".
            entitlementFilter = createEntitlementFilter(intEntitlementType,
                    2L, "*", false);

            // Third stage: "*" matches any type 2 target. When the entitlement type is neither 0
            // nor 1, this gives "(|(erpolicytarget=2;*)(erreqpolicytarget=2;*))". This result is
            // returned even if it is empty.
            sb = new StringBuffer("(&");

            sb.append(baseFilter);
            sb.append(entitlementFilter);

            if (excludeDraft) {
                sb.append(excludeDraftFilter);
            }
            sb.append(")");

            filter = sb.toString();
            retCol = searchByFilter(searchContext, filter, params);
        } catch (PartialResultsException pe) {
            if (retCol != null) {
                retCol.close();
            }

            throw new ModelCommunicationException(pe.getMessage(), pe);
        }

        // END PROFILING -
        // SEARCH(CompoundDN,Person,Service,Integer,SearchParameter)
        pd.end();
        trace.text(Level.DEBUG_MAX, this, thisMethod, "End of Profiling");

        // END PROFILING -
        // SEARCH(CompoundDN,Person,Service,Integer,SearchParameter)

        return retCol;
    } // end method search

    /**
     * Searches for provisioning policies for a particular target against an
     * organizational container.
     * 
     * @param searchContext
     *            The OrganizationContainerEntity specifying the user's
     *            organizational context
     * @param target
     *            The target to locate provisioning policies for (optionally may
     *            be NULL)
     * @param params
     *            The search parameters
     * @param inclDisabledPolicies Indicates whether disabled policies
     *        should be included in the search results (<b> true </b>,
     *        disabled policies are included)
     * @return SearchResults
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public SearchResults searchByTarget(
            OrganizationalContainerEntity searchContext,
            /* @NotNull@ */ServiceTarget target, SearchParameters params,
            boolean inclDisabledPolicies) throws ObjectNotFoundException,
            ModelCommunicationException {

        // Searches the container's logical name context.
        return searchByTarget(searchContext.getLogicalNameContext(), target, params,
                inclDisabledPolicies);
    }

    /**
     * Searches for provisioning policies for a particular target against an
     * organizational container.
     * 
     * @param searchContext
     *            The DistinguishedName specifying the user's organizational
     *            context (BU)
     * @param target
     *            The target to locate provisioning policies for (optionally may
     *            be NULL)
     * @param params
     *            The search parameters
     * @param inclDisabledPolicies Indicates whether disabled policies
     *        should be included in the search results (<b> true </b>,
     *        disabled policies are included)
     * @return SearchResults
     * @throw ObjectNotFoundException Thrown when the specified context could
     *        not be located.
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public SearchResults searchByTarget(
            CompoundDN searchContext,
            /* @NotNull@ */ServiceTarget target, SearchParameters params,
            boolean inclDisabledPolicies) throws ObjectNotFoundException,
            ModelCommunicationException { // method
        // searchByTarget
        return searchByTarget(searchContext, target, new Boolean(false), params,
                inclDisabledPolicies);
    }

    /**
     * Searches for provisioning policies for a particular target against an
     * organizational container.
     * 
     * @param searchContext
     *            The DistinguishedName specifying the user's organizational
     *            context (BU)
     * @param target
     *            The target to locate provisioning policies for (optionally may
     *            be NULL)
     * @param excludeDraft Whether filter should be generated to exclude
     *        draft policies.
     * @param params
     *            The search parameters
     * @param inclDisabledPolicies Indicates whether disabled policies
     *        should be included in the search results (<b> true </b>,
     *        disabled policies are included)
     * @return SearchResults
     * @throw ObjectNotFoundException Thrown when the specified context could
     *        not be located.
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public SearchResults searchByTarget(
            CompoundDN searchContext,
            /* @NotNull@ */ServiceTarget target, Boolean excludeDraft,
            SearchParameters params, boolean inclDisabledPolicies)
            throws ObjectNotFoundException, ModelCommunicationException { // method
        // searchByTarget
        // START PROFILING - SEARCHBYTARGET(CompoundDN, ServiceTarget,
        // SearchParameters)
        ProfilingEvent pd = new ProfilingEvent(this,
                "searchByTarget(CompoundDN, ServiceTarget, SearchParameters)");
        // START PROFILING - SEARCHBYTARGET(CompoundDN, ServiceTarget,
        // SearchParameters)
        pd.start();

        SearchResults sr = null;
        String filter = "(objectclass=*)";
        String thisMethod = "searchByTaget(CompoundDN,ServiceTarget,SearchParameters,boolean)";
        // Build filter
        if (!inclDisabledPolicies) {
            // When disabled policies are included, no enabled clause is built, and the match-all
            // clause or the target filter alone is used below.
            filter = "(erenabled=true)";
        }
        // A null target applies no target restriction.
        if (target == null) {
            // Get no targets.
            sr = searchByFilter(searchContext, filter, excludeDraft, params);
        } else {
            // The enabled clause and the target filter must both match.
            if (!inclDisabledPolicies) {
                filter = "(&" + filter
                        + PolicyFilterFactory.createServiceTargetFilter(target) + ")";
            } else {
                filter = PolicyFilterFactory.createServiceTargetFilter(target);
            }
            // Get targets
            sr = searchByFilter(searchContext, filter, excludeDraft, params);
        }

        // END PROFILING - SEARCHBYTARGET(CompoundDN, ServiceTarget,
        // SearchParameters)
        pd.end();
        trace.text(Level.DEBUG_MAX, this, thisMethod, "End of Profiling");

        // END PROFILING - SEARCHBYTARGET(CompoundDN, ServiceTarget,
        // SearchParameters)
        return sr;
    } // end method searchByTarget

    /**
     * Searches for provisioning policies for a particular target against an
     * organizational container.
     * 
     * @param searchContext
     *            The DistinguishedName specifying the user's organizational
     *            context (BU)
     * @param targets
     *            The target (or set of targets) to locate provisioning policies
     * @param params
     *            The search parameters
     * @return SearchResults
     * @throw ObjectNotFoundException Thrown when the specified context could
     *        not be located.
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public SearchResults searchByTargets(
            CompoundDN searchContext,
            /* @NotNull@ */ServiceTargets targets, SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException { // method
        // searchByTargets
        return searchByTargets(searchContext, targets, new Boolean(false), params);

    }

    /**
     * Searches for provisioning policies for a particular target against an
     * organizational container.
     * 
     * @param searchContext
     *            The DistinguishedName specifying the user's organizational
     *            context (BU)
     * @param targets
     *            The target (or set of targets) to locate provisioning policies
     * @param excludeDraft Whether filter should be generated to exclude
     *        draft policies.
     * @param params
     *            The search parameters
     * @return SearchResults
     * @throw ObjectNotFoundException Thrown when the specified context could
     *        not be located.
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public SearchResults searchByTargets(
            CompoundDN searchContext,
            /* @NotNull@ */ServiceTargets targets, Boolean excludeDraft,
            SearchParameters params) throws ObjectNotFoundException,
            ModelCommunicationException { // method searchByTargets
        // START PROFILING - SEARCHBYTARGETS(CompoundDN, ServiceTargets,
        // SearchParameters)
        ProfilingEvent pd = new ProfilingEvent(this,
                "searchByTargets(CompoundDN, ServiceTargets, SearchParameters)");
        // START PROFILING - SEARCHBYTARGETS(CompoundDN, ServiceTargets,
        // SearchParameters)
        pd.start();

        SearchResults sr = null;
        String thisMethod = "searchByTargets(CompoundDN,ServiceTargets,SearchParameters)";
        // Build filter
        String filter = "(erenabled=true)";
        // A null targets set applies only the enabled clause and, when requested, the draft
        // clause.
        if (targets == null) {
            // Get no targets.
            sr = searchByFilter(searchContext, filter, excludeDraft, params);
        } else {
            filter = "(&" + filter
                    + PolicyFilterFactory.createServiceTargetsFilter(targets) + ")";
            // Get targets
            sr = searchByFilter(searchContext, filter, excludeDraft, params);
        }

        // END PROFILING - SEARCHBYTARGETS(CompoundDN, ServiceTargets,
        // SearchParameters)
        pd.end();
        trace.text(Level.DEBUG_MAX, this, thisMethod, "End of Profiling");

        // END PROFILING - SEARCHBYTARGETS(CompoundDN, ServiceTargets,
        // SearchParameters)

        return sr;
    } // end method searchByTargets

    /**
     * Searches for provisioning policies for a particular membership against an
     * organizational container.
     * 
     * @param searchContext
     *            The OrganizationContainerEntity specifying the user's
     *            organizational context
     * @param member
     *            The membership to locate provisioning policies for (optionally
     *            may be NULL)
     * @param params
     *            The search parameters
     * @return SearchResults
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public SearchResults searchByMembership(
            OrganizationalContainerEntity searchContext,
            /* @NotNull@ */Membership member, SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException {

        /* must get logical naming context of person's organizational container, */
        /* would not return the complete hierarchy. */
        return searchByMembership(searchContext.getLogicalNameContext(), member,
                params);
    }

    /**
     * Searches for provisioning policies for a particular membership against an
     * organizational container.
     * 
     * @param searchContext
     *            The DistinguishedName specifying the user's organizational
     *            context (BU)
     * @param member
     *            The membership to locate provisioning policies for (optionally
     *            may be NULL)
     * @param params
     *            The search parameters
     * @return SearchResults
     * @throw ObjectNotFoundException Thrown when the specified context could
     *        not be located.
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public SearchResults searchByMembership(
            CompoundDN searchContext,
            /* @NotNull@ */Membership member, SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException { // method
        // searchByMembership
        return searchByMembership(searchContext, member, new Boolean(false),
                new Boolean(true), params);
    }

    /**
     * Searches for provisioning policies for a particular membership against an
     * organizational container.
     * 
     * @param searchContext
     *            The DistinguishedName specifying the user's organizational
     *            context (BU)
     * @param member
     *            The membership to locate provisioning policies for (optionally
     *            may be NULL)
     * @param excludeDraft
     *            Whether to generate filter to exclude draft
     *            policies or not.
     * @param enabled
     *            Whether show only enabled policiles or all.
     * @param params
     *            The search parameters
     * @return SearchResults
     * @throw ObjectNotFoundException Thrown when the specified context could
     *        not be located.
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */
    public SearchResults searchByMembership(
            CompoundDN searchContext,
            /* @NotNull@ */Membership member, Boolean excludeDraft,
            Boolean enabled, SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException { // method
        // searchByMembership
        // START PROFILING -
        // SEARCHBYMEMBERSHIP(CompoundDN,Membership,SearchParameters)
        ProfilingEvent pd = new ProfilingEvent(this,
                "searchByMembership(CompoundDN, Membership, SearchParameters)");
        // START PROFILING -
        // SEARCHBYMEMBERSHIP(CompoundDN,Membership,SearchParameters)
        pd.start();

        SearchResults sr = null;
        String thisMethod = "searchByMembership(CompoundDN,Membership,SearchParameters)";
        String filter = null;
        if (enabled) {
            filter = "(erenabled=true)";
        } else {
            // "(objectclass=*)" matches every entry. It stands in for the enabled clause so that
            // the "(&...)" built below still has a first operand when disabled policies are
            // wanted.
            filter = "(objectclass=*)";
        }
        // Generate the filter
        if (member == null) {
            // Get no members.
            sr = searchByFilter(searchContext, filter, excludeDraft, params);
        } else {
            // The membership clause narrows whichever first clause was chosen above, enabled-only
            // or match-all.
            filter = "(&" + filter + createMembershipFilter(member) + ")";
            // Get members
            sr = searchByFilter(searchContext, filter, excludeDraft, params);
        }

        // END PROFILING -
        // SEARCHBYMEMBERSHIP(CompoundDN,Membership,SearchParameters)
        pd.end();
        trace.text(Level.DEBUG_MAX, this, thisMethod, "End of Profiling");

        // END PROFILING -
        // SEARCHBYMEMBERSHIP(CompoundDN,Membership,SearchParameters)
        return sr;
    } // end method searchByMembership

    /**
     * Searches for provisioning policies with open scope (i.e. a "wildcard"
     * search).
     * 
     * @param searchContext
     *            The DistinguishedName specifying the user's organizational
     *            context (BU)
     * @param params
     *            The search parameters
     * @return SearchResults
     * @throw ObjectNotFoundException Thrown when the specified context could
     *        not be located.
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */

    public SearchResults searchWild(CompoundDN searchContext,
            SearchParameters params) throws ObjectNotFoundException,
            ModelCommunicationException { // method searchWild
        // Delegates with excludeDraft false, so draft policies are included.
        return searchWild(searchContext, new Boolean(false), params);
    }

    /**
     * Searches for provisioning policies with open scope (i.e. a "wildcard"
     * search).
     * 
     * @param searchContext
     *            The DistinguishedName specifying the user's organizational
     *            context (BU)
     * @param excludeDraft Whether filter should be generated to exclude
     *        draft policies.
     * @param params
     *            The search parameters
     * @return SearchResults
     * @throw ObjectNotFoundException Thrown when the specified context could
     *        not be located.
     * @throw ModelCommunicationException Thrown when a communication error with
     *        the underlying directory occurs.
     */

    public SearchResults searchWild(CompoundDN searchContext,
            Boolean excludeDraft, SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException { // method
        // searchWild
        ProfilingEvent pd = new ProfilingEvent(this,
                "searchByTargets(CompoundDN, ServiceTargets, SearchParameters)");
        pd.start();
        String thisMethod = "searchWild(CompoundDN,SearchParameters)";
        String enabledfilter = "(erenabled=true)"; // by default, don't return
        // disabled policies
        String subtreefilter = "(erscope=" + ScopedPolicy.SUBTREE_SCOPE + ")";
        // Membership type 2 matches any membership value, so createMembershipFilter never uses the
        // empty name.
        Membership wildMember = new Membership(Membership.TYPE_ALL_PERSONS, "");
        String wildMemberFilter = createMembershipFilter(wildMember);
        ServiceTarget wildTarget = new ServiceTarget(ServiceTarget.TYPE_ALL, "");
        String wildTargetFilter = PolicyFilterFactory
                .createServiceTargetFilter(wildTarget);
        // All four clauses must hold: enabled, subtree scope, membership type 2 and the type 2
        // target. For example: "(&(erenabled=true)(erscope=S)(erpolicymembership=2;*)<target
        // filter>)", where S is ScopedPolicy.SUBTREE_SCOPE.
        String filter = "(&" + enabledfilter + subtreefilter + wildMemberFilter
                + wildTargetFilter + ")";

        // Drafts are excluded only when excludeDraft is true; the two-argument form passes false.
        SearchResults sr = searchByFilter(searchContext, filter, excludeDraft, params);
        pd.end();
        trace.text(Level.DEBUG_MAX, this, thisMethod, "End of Profiling");

        return sr;
    } // end method searchWild

    // Helper methods

    /*
     * Create a filter that can be used to search for required targets or allowed
     * services associated with any policy.
     */
    private String createEntitlementFilter(int entitlementType,
            long targetType, String targetName, boolean isORFilter) {
        // Entitlement type 0 tests erpolicytarget only, 1 tests erreqpolicytarget only, and any
        // other value tests both. Values are written as targetType;targetName. For example, type
        // 0, target type 1 and name D give "(erpolicytarget=1;D)".
        String result;
        if (entitlementType == Entitlement.ENTITLEMENT_TYPE_AUTHORIZED) {
            result = "(erpolicytarget=" + targetType + ";"
                    + targetName + ")";
        } else if (entitlementType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
            result = "(erreqpolicytarget=" + targetType
                    + ";" + targetName + ")";
        } else {
            /*
             * Add por filter. Filter looks like: (|(erpolicytarget=1;dn)
             * (erreqpolicytarget=1;dn))
             */
            StringBuffer sb;
            // With isORFilter set, the two terms are returned side by side without their own "(|".
            // That text is only a valid filter once embedded in an enclosing OR, as the service
            // search does. A standalone use needs the false branch.
            if (isORFilter) {
                sb = new StringBuffer("(");
                sb.append("erpolicytarget");
                sb.append("=");
                sb.append(targetType);
                sb.append(";");
                sb.append(targetName);
                sb.append(")(");

                sb.append("erreqpolicytarget");
                sb.append("=");
                sb.append(targetType);
                sb.append(";");
                sb.append(targetName);
                sb.append(")");
                result = sb.toString();
            } else {
                // For example, target type 2 with name "*" gives
                // "(|(erpolicytarget=2;*)(erreqpolicytarget=2;*))".
                sb = new StringBuffer("(|(");
                sb.append("erpolicytarget");
                sb.append("=");
                sb.append(targetType);
                sb.append(";");
                sb.append(targetName);
                sb.append(")(");

                sb.append("erreqpolicytarget");
                sb.append("=");
                sb.append(targetType);
                sb.append(";");
                sb.append(targetName);
                sb.append("))");
                result = sb.toString();
            }
        }

        return result;
    }

    private String createEntitlementTypeFilter(int entitlementType) {
        // Only 1 selects erreqpolicytarget; every other value, including 0, selects
        // erpolicytarget. The only caller passes just 0 or 1.
        String result = ((entitlementType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) ? "(erreqpolicytarget=*)"
                : "(erpolicytarget=*)");
        return result;
    }

    private String createMembershipFilter(Membership member) {
        String name;
        String result;
        long type = member.getMembershipType();
        name = member.getMembershipName();
        // Membership types 2 and 4 ignore the name and match any value of their type. Type 3
        // matches the exact name; for example, name N gives "(erpolicymembership=3;N)". Any other
        // type yields an empty string, so the caller's "(&...)" keeps only its enabled or
        // match-all clause and applies no membership restriction.
        if (type == 2L) {
            result = "(erpolicymembership=2;*)";
        } else if (type == 3L) {
            result = "(erpolicymembership=3;" + name + ")";
        } else if (type == 4L) {
            result = "(erpolicymembership=4;*)";
        } else {
            result = "";
        }
        return result;
    }

    /**
     * The entity form searches the container's logical name context and includes drafts.
     */
    public SearchResults searchByFilter(
            OrganizationalContainerEntity searchContext, String filter,
            SearchParameters params) throws ObjectNotFoundException,
            ModelCommunicationException {

        /* must get logical naming context of person's organizational container, */
        /* would not return the complete hierarchy. */
        return searchByFilter(searchContext.getLogicalNameContext(), filter, params);
    }

    public SearchResults searchByFilter(CompoundDN searchContext, String filter,
            SearchParameters params) throws ObjectNotFoundException,
            ModelCommunicationException {
        // Drafts are included here. Callers that need draft exclusion must use the four-argument
        // form or add the clause to the filter themselves.
        return searchByFilter(searchContext, filter, new Boolean(false), params);
    }

    public SearchResults searchByFilter(CompoundDN searchContext, String filter,
            Boolean excludeDraft, SearchParameters params)
            throws ObjectNotFoundException, ModelCommunicationException { // method
        // searchByFilter
        // START PROFILING - SEARCHBYFILTER(CompoundDN, String, SearchParameters)
        ProfilingEvent pd = new ProfilingEvent(this,
                "searchByFilter(CompoundDN, String, Boolean, SearchParameters)");
        // START PROFILING - SEARCHBYFILTER(CompoundDN, String, SearchParameters)
        pd.start();

        SearchResults sr = null;
        String thisMethod = "searchByFilter(CompoundDN,String,Boolean,SearchParameters)";
        // An empty compound context fails fast with NullPointerException, before the draft clause
        // is added or the traversal is chosen.
        if (searchContext.getDNs().size() == 0) {
            throw new NullPointerException();
        }

        trace.text(Level.DEBUG_MAX, this, thisMethod, "\nSearch Context: "
                + searchContext.toString() + "\nSearch Filter:" + filter);

        String excludeDraftFilter = FilterFactory.create("erdraft",
                String.valueOf(true), true);
        // The draft clause is ANDed around the whole incoming filter, so it applies equally to the
        // traversal and to the direct search. excludeDraft is unboxed and must not be null; every
        // overload in this class passes a non-null Boolean.
        if (excludeDraft) {
            filter = "(&" + filter + excludeDraftFilter + ")";
        }

        // Recursion applies only when the context holds exactly three DNs, the last two differ,
        // and a subtree search was asked for. For example, a context [a, b, c] with b != c and
        // SUBTREE_SCOPE goes to traverseSubTree. A context [a, b, b], a two-DN context, or a
        // one-level request goes straight to search.
        if (searchContext.size() == 3
                && !searchContext.get(1).equals(searchContext.get(2))
                && params.getScope() == SearchParameters.SUBTREE_SCOPE) {
            // recursive search under default roles org container or parent
            // container of services org container
            sr = traverseSubTree(searchContext, filter, params);
        } else {
            // params keeps its scope here, but the scope used against the directory is still
            // decided inside search from the DN count.
            sr = search(searchContext, filter, params);
        }
        // END PROFILING - SEARCHBYFILTER(CompoundDN, String, SearchParameters)
        pd.end();
        trace.text(Level.DEBUG_MAX, this, thisMethod, "End of Profiling");

        // END PROFILING - SEARCHBYFILTER(CompoundDN, String, SearchParameters)
        return sr;
    } // end method searchByFilter

    /*
     * Perform a onelevel/subtree search on a roles org container under top BU
     * with recursion under every BU of the organization tree.
     */
    private LDAPSearchResults traverseSubTree(CompoundDN searchContext,
            String filter, SearchParameters params)
            throws ModelCommunicationException, ObjectNotFoundException {
        // START PROFILING - TRAVERSESUBTREE(CompoundDN,String,SearchParameters)
        ProfilingEvent pd = new ProfilingEvent(this,
                "traverseSubTree(CompoundDN, String filter, SearchParameters)");
        // START PROFILING - TRAVERSESUBTREE(CompoundDN,String,SearchParameters)
        pd.start();
        LDAPSearchResults result = null;
        String thisMethod = "traverseSubTree(CompoundDN,String,SearchParameters)";

        // The one-level scope is set on a new SearchParameters built from params, not on params
        // itself, so the traversal does not change the caller's request object.
        SearchParameters oneLevelParams = new SearchParameters(params);
        oneLevelParams.setScope(SearchParameters.ONELEVEL_SCOPE);
        // The starting context is searched first. A failure here ends the whole traversal, unlike
        // the per-container failures caught below.
        result = search(searchContext, filter, oneLevelParams);

        // Recursively find sub container.
        RecurseOrgContainerFactory orgContainer = new RecurseOrgContainerFactory();
        // Depth comes from the containers listed by getAllContainer, not from the directory scope.
        // Every context searched in this method has three DNs, so every search here is one-level.
        Collection busUnits = orgContainer.getAllContainer(searchContext);

        CompoundDN newSearchContext;
        if (busUnits != null && busUnits.size() > 0) {
            // The new context keeps the first two DNs of the original. Its third slot is
            // overwritten with each child container in turn, so one CompoundDN object is reused
            // for every child search.
            newSearchContext = new CompoundDN(searchContext.first()); // add
            // first
            // element
            newSearchContext.append(searchContext.get(1));
            if (searchContext.size() > 2) {
                newSearchContext.append(searchContext.get(2));
            }
            Iterator ite = busUnits.iterator();
            while (ite.hasNext()) {
                DistinguishedName childBuDN = (DistinguishedName) ite.next();
                // With a three-DN original the third slot already exists and is replaced. The
                // append branch runs only for a two-DN original on the first child; after that the
                // size is three and later children replace it.
                if (newSearchContext.size() > 2) {
                    newSearchContext.replace(2, childBuDN);
                } else {
                    newSearchContext.append(childBuDN);
                }

                // A partial-results failure in one child container is dropped so that the
                // remaining containers are still searched. The combined result then lacks that
                // container's policies.
                try {
                    result.append(search(newSearchContext, filter, oneLevelParams));
                } catch (PartialResultsException e) {
                    // do nothing. just continue the loop.
                }
            }
        }

        // END PROFILING - TRAVERSESUBTREE(CompoundDN,String,SearchParameters)
        pd.end();
        trace.text(Level.DEBUG_MAX, this, thisMethod, "End of Profiling");

        // END PROFILING - TRAVERSESUBTREE(CompoundDN,String,SearchParameters)
        return result;
    }

    /**
     * Runs one directory search for one logical context. Matching entries are turned into policies
     * by ProvisioningPolicyObjectFactory as the caller reads them.
     */
    private LDAPSearchResults search(CompoundDN searchContext, String filter,
            SearchParameters params) throws ObjectNotFoundException,
            ModelCommunicationException {
        String thisMethod = "search(CompoundDN,String,SearchParameters)";
        // START PROFILING - SEARCH(CompoundDN,String,SearchParameters)
        ProfilingEvent pd = new ProfilingEvent(this,
                "search(CompoundDN, String filter, SearchParameters)");
        // START PROFILING - SEARCH(CompoundDN,String,SearchParameters)
        pd.start();

        LDAPSearchResults sr = null;

        // An empty compound context is rejected with a bare NullPointerException before any
        // directory work.
        if (searchContext.getDNs().size() == 0) {
            throw new NullPointerException();
        }

        // The directory scope comes from the number of DNs in the context, not from params. A
        // single-DN context is searched as a subtree below its physical base, and a compound
        // context is searched one level only. The scope in params reaches only
        // FilterFactory.create.
        int searchScope = SearchControls.ONELEVEL_SCOPE;
        Vector physicalContexts = new Vector();
        if ((searchContext != null) && (searchContext.getDNs().size() > 1)) {
            searchScope = SearchControls.ONELEVEL_SCOPE;
        }

        else {
            searchScope = SearchControls.SUBTREE_SCOPE;
        }

        /*
         * Calculate the search root in the directory.
         */
        String cat = "ProvisioningPolicy";
        DITLayout layout = DITLayoutManager.getInstance().getLayout();

        // The logical context is mapped to the physical container for the "ProvisioningPolicy"
        // category. That physical DN is the search base, and it is the DN a not-found error
        // reports.
        DistinguishedName searchBase = layout.getPhysicalContext(searchContext,
                cat);

        String searchFilter = FilterFactory.create(searchContext, filter,
                params.getScope(), "erProvisioningPolicy");

        trace.text(Level.DEBUG_MAX, this, thisMethod, "Search Filter: "
                + searchFilter + "\n");

        LdapDao ldapDao = null;
        try {

            ldapDao = new LdapDao();

            SearchControls cons = SearchControlFactory.create(params, searchScope);
            // The enumeration is wrapped here, not read. The DAO is closed in the finally block
            // before the caller walks the results.
            NamingEnumeration ldapCol = ldapDao.lazySearch(
                    searchBase.getAsString(), searchFilter, cons);

            sr = new LDAPSearchResults(searchBase, ldapCol,
                    new ProvisioningPolicyObjectFactory());

        } catch (NameNotFoundException nef) {
            // A missing search base becomes ObjectNotFoundException with the OBJECT_NOT_FOUND
            // message id. The tokens are the base DN, the explanation and the root cause.
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);

            Object[] tokens = new Object[] {searchBase.toString(),
                    nef.getExplanation(), nef.getRootCause()};
            throw new ObjectNotFoundException(
                    "com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
        } catch (LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);

            StandardExceptionParameters sep = new StandardExceptionParameters(
                    se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(),
                    sep.getTokens());
        } catch (NamingException ne) {
            // Other naming errors also surface as ObjectNotFoundException. Only
            // LDAPServerException becomes ModelCommunicationException.
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);

            StandardExceptionParameters sep = new StandardExceptionParameters(
                    ne);
            throw new ObjectNotFoundException(sep.getMessageId(),
                    sep.getTokens());
        } finally {
            // Close failures are only traced, so they cannot replace the result or an exception
            // already being thrown.
            try {
                if (ldapDao != null)
                    ldapDao.close();
            } catch (Exception fex) {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);

            }
        }
        // STOP PROFILING - SEARCH(CompoundDN,String,SearchParameters)
        pd.end();
        trace.text(Level.DEBUG_MAX, this, thisMethod, "End of profiling");

        // STOP PROFILING - SEARCH(CompoundDN,String,SearchParameters)
        return sr;
    }

} // end class ProvisioningPolicySearch
