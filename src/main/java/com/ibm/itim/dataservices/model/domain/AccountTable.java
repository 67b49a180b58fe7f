/*
 * Lists, filters and deletes the accounts that belong to one service in an LDAP directory. The
 * constructor resolves the service's tenant DN, organization DN and account profile once, and
 * every query reuses them. Query methods build filters that tie entries to the service DN through
 * erservice and/or erhost, AND them with the erAccountItem object-class filter, and hand them to
 * the private search. That search picks the physical container for the system-user, account or
 * orphaned-account category and wraps the hits with AccountObjectFactory. Combined queries append
 * the three category results into one SearchResults; removal deletes owned accounts through their
 * entities and orphans directly through the DAO.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.result.LDAPSearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.LdapFilterHelper;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

public class AccountTable {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_AccountTableEntryExit$__TRC;
    /**
     * The service whose accounts are handled; its DN is reread in each method rather than cached.
     */
    private ServiceEntity entity;

    /**
     * Account profile resolved in the constructor; null when the service has no profile, no
     * account profile name, or a lookup failed. It is handed to every AccountObjectFactory built
     * by the searches.
     */
    private ObjectProfile actProfile;

    /**
     * Organization part of the search context; every context is built as tenant DN followed by
     * this DN.
     */
    private DistinguishedName orgDN;

    private DistinguishedName tenantDN;

    /**
     * True only when the account profile's category equals SystemUser, ignoring case. getOwned
     * then searches that category instead of Account.
     */
    private boolean isSystemUserSearch = false;

    private static PDLogger trace = JLogUtil.getTraceLogger(AccountTable.class);

    /**
     * Derives tenant and organization from the service DN, then finds the account profile. A
     * hosted service's concrete profile replaces the plain profile, so the warning below can be
     * logged for a hosted service that still ends up with a profile.
     */
    public AccountTable(final ServiceEntity service) {
	entity = service;
	DistinguishedName serviceDN = entity.getDistinguishedName();
	try {
	    DITLayout layout = DITLayoutManager.getInstance().getLayout();
	    NamingAuthority namer = layout.getNamingAuthority();

	    // These two DNs are the base of every later search context, so they are set before any
	    // profile lookup that might fail.
	    tenantDN = namer.getTenantDN(serviceDN);
	    orgDN = namer.getOrganizationDN(serviceDN);

	    ServiceProfile srvProfile = (ServiceProfile) entity.getProfile();
	    if (srvProfile == null)
		trace.text(Level.WARN, this, "AccountTable()", "No Profile Found for service: " + serviceDN.toString());

	    if (entity instanceof HostedServiceEntity) {
		HostedServiceEntity hosted = (HostedServiceEntity) entity;
		srvProfile = hosted.getConcreteServiceProfile();
	    }

	    if (srvProfile != null) {
		String actProfileName = srvProfile.getAccountProfileName();
		// A null or empty account profile name leaves actProfile null, and isSystemUserSearch
		// keeps its false default.
		if (actProfileName != null && actProfileName.length() > 0) {
		    // Profiles are looked up by name within the service's tenant.
		    actProfile = ProfileLocator.getProfileByName(tenantDN, actProfileName);
		    if (actProfile != null && actProfile.getCategory().equalsIgnoreCase(SYSTEMUSER_CATEGORY)) {
			isSystemUserSearch = true;
		    }
		}
	    }

	} catch (ModelCommunicationException mex) {
	    // On a lookup failure, fields set before the failing call keep their values. Only the
	    // profile is cleared, so searches still run with a null profile.
	    actProfile = null;
	} catch (ObjectNotFoundException mex) {
	    actProfile = null;
	}
    }

    /**
     * return all accounts (system users, accounts and orphans) on this service
     * @return com.ibm.itim.dataservices.model.SearchResults container of AccountEntity
     */
    public SearchResults getAll() throws ModelCommunicationException, ObjectNotFoundException {

	DistinguishedName serviceDN = entity.getDistinguishedName();

	// build filter to get all accounts with this service or host
	String serviceFilter = "(erservice=" + serviceDN.toString() + ")";
	String hostFilter = "(erhost=" + serviceDN.toString() + ")";
	// Example: for service DN X this gives (|(erservice=X)(erhost=X)). The DN text is inserted
	// as-is, without escaping.
	String filter = "(|" + serviceFilter + hostFilter + ")";

	String enRoleClass = "erAccountItem";

	String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(enRoleClass);
	// The class filter is ANDed outside the service/host alternative, giving (&(|...)(class
	// filter)).
	filter = "(&" + filter + classFilter + ")";

	// Tenant first, then organization. The private search relies on this order to take the tenant
	// from first().
	CompoundDN searchContext = new CompoundDN(tenantDN);
	searchContext.append(orgDN);

	// The system-user search runs outside the try, so its failures propagate to the caller. Its
	// result object is the container the later categories are appended to, in the order system
	// users, accounts, orphans.
	LDAPSearchResults results = (LDAPSearchResults) search(searchContext, filter, SYSTEMUSER_CATEGORY);
	try {
	    LDAPSearchResults accounts = (LDAPSearchResults) search(searchContext, filter, ACCOUNT_CATEGORY);
	    // Empty result sets are skipped rather than appended.
	    if (!accounts.isEmpty()) {
		results.append(accounts);
	    }
	    LDAPSearchResults orphans = (LDAPSearchResults) search(searchContext, filter, ORPHAN_CATEGORY);
	    if (!orphans.isEmpty()) {
		results.append(orphans);
	    }

	} catch (PartialResultsException ex) {
	    StandardExceptionParameters e_parms = new StandardExceptionParameters(ex);
	    SystemLog.getInstance().logWarning(this, "getAll()", e_parms.getMessageId(), e_parms.getTokens());
	}

	return results;
    }

    /**
     * return a list of accounts that are flagged non-compliant
     * @return com.ibm.itim.dataservices.model.SearchResults list of AccountEntity
     */
    public SearchResults getFlaggedNoncompliant() throws ModelCommunicationException, ObjectNotFoundException {

	DistinguishedName serviceDN = entity.getDistinguishedName();

	// build filter to get all non-compliant accounts with this service or host

	String noncompliantFilter = "(|(eraccountcompliance=2)(eraccountcompliance=3))";

	String serviceFilter = "(erservice=" + serviceDN.toString() + ")";
	String hostFilter = "(erhost=" + serviceDN.toString() + ")";
	// Shape: (&(|(erservice=X)(erhost=X))(|(eraccountcompliance=2)(eraccountcompliance=3))), later
	// wrapped again with the class filter.
	String filter = "(&(|" + serviceFilter + hostFilter + ")" + noncompliantFilter + ")";

	String enRoleClass = "erAccountItem";

	String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(enRoleClass);
	filter = "(&" + filter + classFilter + ")";

	CompoundDN searchContext = new CompoundDN(tenantDN);
	searchContext.append(orgDN);

	// Same three-category gathering and partial-result handling as getAll.
	LDAPSearchResults results = (LDAPSearchResults) search(searchContext, filter, SYSTEMUSER_CATEGORY);
	try {

	    LDAPSearchResults accounts = (LDAPSearchResults) search(searchContext, filter, ACCOUNT_CATEGORY);
	    if (!accounts.isEmpty()) {
		results.append(accounts);
	    }
	    LDAPSearchResults orphans = (LDAPSearchResults) search(searchContext, filter, ORPHAN_CATEGORY);
	    if (!orphans.isEmpty()) {
		results.append(orphans);
	    }

	} catch (PartialResultsException ex) {
	    StandardExceptionParameters e_parms = new StandardExceptionParameters(ex);
	    SystemLog.getInstance().logWarning(this, "getFlaggedNoncompliant()", e_parms.getMessageId(), e_parms.getTokens());
	}
	return results;
    }

    /**
     * returns all accounts on this service that have an owner
     * @return com.ibm.itim.dataservices.model.SearchResults list of AccountEntity
     */
    public SearchResults getOwned() throws ModelCommunicationException, ObjectNotFoundException {

	DistinguishedName serviceDN = entity.getDistinguishedName();
	CompoundDN searchContext = new CompoundDN(tenantDN);
	searchContext.append(orgDN);

	// Only erservice is matched here, not erhost, so accounts tied to the service only as a host
	// are not returned.
	String servFilter = FilterFactory.create("erservice", serviceDN.toString());
	// owner=* is an LDAP presence test: any entry that has an owner value matches.
	String ownerFilter = FilterFactory.create("owner", "*");

	String filter = "(&" + servFilter + ownerFilter + ")";
	String enRoleClass = "erAccountItem";

	String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(enRoleClass);
	filter = "(&" + filter + classFilter + ")";

	/*
	 * Instead of searching over both categories, the search depends on the
	 * account profile category. 1. If it is system user, then use
	 * SystemUser category 2. Else use Account category
	 */
	if (isSystemUserSearch)
	    return search(searchContext, filter, SYSTEMUSER_CATEGORY);
	else
	    return search(searchContext, filter, ACCOUNT_CATEGORY);

    }

    /**
     * returns all orphaned accounts on a service
     * @return com.ibm.itim.dataservices.model.SearchResults list of AccountEntity
     */
    public SearchResults getOrphaned() throws ModelCommunicationException, ObjectNotFoundException {
	DistinguishedName serviceDN = entity.getDistinguishedName();
	CompoundDN searchContext = new CompoundDN(tenantDN);
	searchContext.append(orgDN);

	// Matches on erservice alone; the orphan category container limits the hits to orphaned
	// accounts.
	String searchfilter = FilterFactory.create("erservice", serviceDN.toString());

	String enRoleClass = "erAccountItem";

	String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(enRoleClass);
	searchfilter = "(&" + searchfilter + classFilter + ")";

	// The private search uses subtree scope beneath the orphan container.
	return search(searchContext, searchfilter, ORPHAN_CATEGORY);
    }

    /**
     * Remove all accounts from a service. This deletes all the currently owned accounts; after deleting them,
     * this method deletes any orphaned accounts.
     * @exception ModelCommunicationException
     */
    public void removeAll() throws ModelCommunicationException, ObjectNotFoundException, ModelRemoveException {
	SearchResults results = null;
	DistinguishedName serviceDN = entity.getDistinguishedName();
	try {
	    // getOwned searches only the category chosen by isSystemUserSearch, so owned accounts in
	    // the other category are not deleted here.
	    results = getOwned();
	    SearchResultsIterator it = results.iterator();
	    while (it.hasNext()) {
		AccountEntity actEntity = (AccountEntity) it.next();
		actEntity.remove();
	    }
	    removeOrphaned();
	} catch (PartialResultsException e) {
	    StandardExceptionParameters e_param = new StandardExceptionParameters(e);
	    trace.exception(Level.DEBUG_MIN, this, "removeAll()", e);
	    // A partial-result failure surfaces as ModelRemoveException carrying the original
	    // exception's tokens.
	    throw new ModelRemoveException(e_param.getMessageId(), e.getTokens(), null);
	} finally {
	    // The result set is closed on every path, including when a removal throws.
	    if (results != null)
		results.close();
	}

    }

    /**
     * deletes any accounts that are orphaned for this service
     * @exception ModelCommunicationException
     */
    public void removeOrphaned() throws ModelCommunicationException, ModelRemoveException, ObjectNotFoundException {

	DistinguishedName serviceDN = entity.getDistinguishedName();
	// Delegates with this service's DN; removeOrphans does the search and deletion.
	removeOrphans(serviceDN);
    }

    /**
     * return the list of accounts owned by a user (person)
     * @param <CODE>DistinguishedName</CODE> ownerDN the unique identifer(DN) of an owner
     * @return com.ibm.itim.dataservices.model.SearchResults list of AccountEntity
     */
    public SearchResults getByOwner(DistinguishedName ownerDN) throws ModelCommunicationException, ObjectNotFoundException {
	// ownerDN must be non-null because toString is called on it. The owner match is then
	// restricted to this service by getByFilter.
	String filter = FilterFactory.create("owner", ownerDN.toString());
	return getByFilter(filter);
    }

    /**
     * return the list of accounts that are defined by the specified filter
     * @param <CODE>String</CODE> filter expression
     * @return com.ibm.itim.dataservices.model.SearchResults list of AccountEntity
     */
    public SearchResults getByFilter(String filter) throws ModelCommunicationException, ObjectNotFoundException {

	// Restrict to accounts of this service
	DistinguishedName serviceDN = entity.getDistinguishedName();
	CompoundDN searchContext = new CompoundDN(tenantDN);
	searchContext.append(orgDN);
	SearchParameters ctls = new SearchParameters();

	String servFilter = FilterFactory.create("erservice", serviceDN.toString());
	String hostFilter = FilterFactory.create("erhost", serviceDN.toString());
	String searchfilter = "";

	// A null or empty filter means no extra restriction: every account of the service or host is
	// returned. Example: filter (eruid=a) gives (&(|(erservice=X)(erhost=X))(eruid=a)).
	if (filter != null && filter.length() > 0) {
	    searchfilter = "(&(|" + servFilter + hostFilter + ")" + filter + ")";
	} else {
	    searchfilter = "(|" + servFilter + hostFilter + ")";
	}

	String enRoleClass = "erAccountItem";
	String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(enRoleClass);

	searchfilter = "(&" + searchfilter + classFilter + ")";

	// System users, accounts and orphans are gathered and appended in that order, as in getAll.
	LDAPSearchResults results = (LDAPSearchResults) search(searchContext, searchfilter, SYSTEMUSER_CATEGORY);
	try {
	    LDAPSearchResults accounts = (LDAPSearchResults) search(searchContext, searchfilter, ACCOUNT_CATEGORY);
	    if (!accounts.isEmpty()) {
		results.append(accounts);
	    }
	    LDAPSearchResults orphans = (LDAPSearchResults) search(searchContext, searchfilter, ORPHAN_CATEGORY);
	    if (!orphans.isEmpty()) {
		results.append(orphans);
	    }

	} catch (PartialResultsException ex) {
	    StandardExceptionParameters e_parms = new StandardExceptionParameters(ex);
	    SystemLog.getInstance().logWarning(this, "getByFilter()", e_parms.getMessageId(), e_parms.getTokens());
	}
	return results;

    }

    /**
     * Search for accounts with the specified userID
     * @param userID is user id by which to search
     * @return SearchResults list of AccountEntity
     * @exception ModelCommunicationException
     * @exception ObjectNotFoundException
     */
    public SearchResults getByUserID(String userID) throws ModelCommunicationException, ObjectNotFoundException {

	// The user ID is escaped before it is spliced into the filter, so characters such as * or
	// parentheses match literally.
	String escapedValue = LdapFilterHelper.escapeSpecialCharactersForLDAPSearchFilter(userID);
	String userIDFilter = "(eruid=" + escapedValue + ")";

	String enRoleClass = "erAccountItem";
	String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(enRoleClass);

	// getByFilter then wraps this again with the service/host restriction and the class filter.
	userIDFilter = "(&" + userIDFilter + classFilter + ")";
	return getByFilter(userIDFilter);
    }

    /**
     * Finds orphaned accounts of this service whose eruid equals userID. It matches erservice only
     * and uses subtree scope under the orphan container.
     */
    public SearchResults getOrphansByUserID(String userID) throws ModelCommunicationException, ObjectNotFoundException {
	DistinguishedName serviceDN = entity.getDistinguishedName();
	CompoundDN searchContext = new CompoundDN(tenantDN);
	searchContext.append(orgDN);

	String servFilter = FilterFactory.create("erservice", serviceDN.toString());
	// The filter value comes from FilterFactory, unlike getByUserID, which escapes it first.
	String userIDFilter = FilterFactory.create("eruid", userID);

	String searchfilter = "(&" + servFilter + userIDFilter + ")";
	String enRoleClass = "erAccountItem";

	String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(enRoleClass);
	searchfilter = "(&" + searchfilter + classFilter + ")";

	return search(searchContext, searchfilter, ORPHAN_CATEGORY);
    }

    /**
     * Returns the orphaned accounts of this service (by service or host)
     * that match the specified filter.
     * @param filter String expression to filter on
     * @param params SearchParameters
     * @return SearchResults
     */
    public SearchResults getOrphansByFilter(String filter, SearchParameters params) throws ModelCommunicationException,
	    ObjectNotFoundException {
	// Unlike the other queries, this method runs its own search with caller-supplied search
	// parameters and one-level scope, so only direct children of the orphan container are
	// returned.
	final String thisMethod = "getOrphansByFilter";

	DistinguishedName serviceDN = entity.getDistinguishedName();
	DITLayout layout = DITLayoutManager.getInstance().getLayout();
	CompoundDN searchContext = new CompoundDN(tenantDN);
	searchContext.append(orgDN);

	String servFilter = FilterFactory.create("erservice", serviceDN.toString());
	servFilter += FilterFactory.create("erhost", serviceDN.toString());
	servFilter = "(|" + servFilter + ")";

	// Build the search filter : (& (<serviceattr>=<serviceName>) <filter-expression> )
	String searchfilter = "(&" + servFilter + filter + ")";

	String enRoleClass = "erAccountItem";
	String classFilter = LDAPSchemaHelper.getObjectClassSearchFilter(enRoleClass);

	searchfilter = "(&" + searchfilter + classFilter + ")";

	// The base is the orphan container for tenant plus organization; no other category is
	// searched.
	DistinguishedName searchBase = layout.getPhysicalContext(searchContext, ORPHAN_CATEGORY);

	// Size, time or attribute limits come from params; the scope is fixed at one level here.
	SearchControls cons = SearchControlFactory.create(params, SearchControls.ONELEVEL_SCOPE);

	LdapDao ldapDao = null;
	try {
	    ldapDao = new LdapDao();
	    NamingEnumeration accountCol = ldapDao.lazySearch(searchBase.toString(), searchfilter, cons);
	    AccountObjectFactory factory = new AccountObjectFactory(tenantDN, actProfile);
	    return new LDAPSearchResults(searchBase, accountCol, factory);
	} catch (javax.naming.NameNotFoundException nef) {
	    trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
	    Object[] tokens = { searchBase.toString(), nef.getExplanation(), nef.getRootCause() };
	    throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
	} catch (LDAPServerException se) {
	    trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
	    // A server error is reported as a communication failure built from the underlying root
	    // exception.
	    StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
	    throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
	} catch (NamingException ne) {
	    trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);

	    StandardExceptionParameters sep = new StandardExceptionParameters(ne);
	    throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
	} finally {
	    // The DAO is closed on every exit path. A failure to close is only traced and never
	    // replaces the result or the original exception.
	    try {
		if (ldapDao != null)
		    ldapDao.close();
	    } catch (NamingException fex) {
		trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
	    }
	}
    }

    /**
     * Search within a specified context for objects of category cat
     * @param cat category of objects for which to search
     * @return SearchResults
     */
    private SearchResults search(final CompoundDN searchContext, final String filter, final String cat)
	    throws ModelCommunicationException, ObjectNotFoundException {
	final String thisMethod = "search";

	// Local tenant DN taken from the context; it shadows the field and is passed to the object
	// factory.
	DistinguishedName tenantDN = searchContext.first();
	DITLayout layout = DITLayoutManager.getInstance().getLayout();
	DistinguishedName searchBase = null;
	// System users live under the tenant alone, so the organization part of the context is dropped
	// for that category. Other categories use tenant plus organization.
	if (cat.equals(SYSTEMUSER_CATEGORY)) {
	    CompoundDN newContext = new CompoundDN(searchContext.first());
	    searchBase = layout.getPhysicalContext(newContext, cat);
	} else {
	    searchBase = layout.getPhysicalContext(searchContext, cat);
	}
	// Subtree scope, so entries anywhere below the category container match.
	SearchControls cons = SearchControlFactory.create(SearchControls.SUBTREE_SCOPE);
	LdapDao ldapDao = null;
	try {
	    ldapDao = new LdapDao();
	    NamingEnumeration accountCol = ldapDao.lazySearch(searchBase.toString(), filter, cons);
	    AccountObjectFactory factory = new AccountObjectFactory(tenantDN, actProfile);
	    return new LDAPSearchResults(searchBase, accountCol, factory);
	} catch (javax.naming.NameNotFoundException nef) {
	    trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
	    Object[] tokens = { searchBase.toString(), nef.getExplanation(), nef.getRootCause() };
	    throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
	} catch (LDAPServerException se) {
	    trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
	    StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
	    throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
	} catch (NamingException ne) {
	    trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);

	    StandardExceptionParameters sep = new StandardExceptionParameters(ne);
	    throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
	} finally {
	    try {
		if (ldapDao != null)
		    ldapDao.close();
	    } catch (NamingException fex) {
		trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
	    }
	}
    }

    /**
     * Deletes every entry directly under the orphan container whose erservice equals serviceDN. It
     * works on DNs only and builds no account objects.
     */
    private void removeOrphans(DistinguishedName serviceDN) throws ModelCommunicationException, ObjectNotFoundException {
	final String thisMethod = "removeOrphans";
	final String cat = ORPHAN_CATEGORY;
	DITLayout layout = DITLayoutManager.getInstance().getLayout();
	CompoundDN searchContext = new CompoundDN(tenantDN);
	searchContext.append(orgDN);

	DistinguishedName searchBase = layout.getPhysicalContext(searchContext, cat);
	// One-level scope, so only direct children of the orphan container are considered.
	SearchControls cons = new SearchControls();
	cons.setSearchScope(SearchControls.ONELEVEL_SCOPE);

	// No erhost alternative and no class filter: any direct child with a matching erservice is
	// deleted.
	String filter = FilterFactory.create("erservice", serviceDN.toString());
	LdapDao ldapDao = null;

	try {
	    ldapDao = new LdapDao();
	    // searchPK yields the DN strings of the matches, which the loop casts to String and
	    // removes through the same DAO connection.
	    Collection orphanCol = ldapDao.searchPK(searchBase.toString(), filter, cons);

	    Iterator it = orphanCol.iterator();
	    while (it.hasNext()) {
		final String orphanDN = (String) it.next();
		// Removals are not grouped; an exception stops the loop with the earlier orphans already
		// deleted.
		ldapDao.remove(orphanDN);
	    }
	} catch (NameNotFoundException nef) {
	    trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
	    Object[] tokens = { searchBase.toString(), nef.getExplanation(), nef.getRootCause() };
	    throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
	} catch (LDAPServerException se) {
	    trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
	    StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
	    throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
	} catch (NamingException ne) {
	    trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);

	    StandardExceptionParameters sep = new StandardExceptionParameters(ne);
	    throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
	} finally {
	    try {
		if (ldapDao != null)
		    ldapDao.close();
	    } catch (NamingException fex) {
		trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
	    }
	}
    }

    /**
     * Category names passed to DITLayout.getPhysicalContext to choose a container.
     */
    private final static String ACCOUNT_CATEGORY = "Account";

    /**
     * Compared case-insensitively with the profile category in the constructor, but with exact
     * equals in search.
     */
    private final static String SYSTEMUSER_CATEGORY = "SystemUser";

    private final static String ORPHAN_CATEGORY = "OrphanedAccount";
}
