package com.ibm.itim.apps.ejb.adhocreport;
import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.ejb.search.SearchObjectLookupTable;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.domain.AdminDomainSearch;
import com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgSearch;
import com.ibm.itim.dataservices.model.domain.BusinessUnitSearch;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationSearch;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * This is a helper class used to synchronize the entities in the directory with
 * the entries in the Reporting database.
 */
public class SynchronizationHelper
{

	private static final String CLASS_NAME = SynchronizationHelper.class
			.getName();

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(SynchronizationHelper.class);

	private static final SystemLog messageLogger = SystemLog.getInstance();

	private static final String DN = "dn";

	private static final String NAME = "name";

	private static final String TYPE = "type";

	private static final String SERVICETARGETNAME = "servicetargetname";

	private static final String SERVICETARGETTYPE = "servicetargettype";

	private static final String PROCESSDN = "processDN";

	private static final String VALUE = "attributevalue";

	private static final String ENFORCEMENT = "enforcement";

	private static final String EXPRTYPE = "exprType";

	private static final int MAX_VAR_LENGTH = 30;

	private static final int ZERO = 0;

	private static final int SUFFIX_SIZE = 8;

	private static final String ACIMANAGER_JNDI = "enroleejb.ACIManagerHome"; //$NON-NLS-1$

	public static final String USER_TABLE_PREFIX = "user_"; //$NON-NLS-1$

	public static final String USER_SELF_TABLE_PREFIX = "user_self_"; //$NON-NLS-1$

	public static final String USER_SUPERVISOR_TABLE_PREFIX = "user_super_"; //$NON-NLS-1$

	private static final String KEYWORDS = "reservedWords"; //$NON-NLS-1$

	private static final String DISALLOWED_CHARS = "disallowedChars"; //$NON-NLS-1$

	private static final String DISALLOWED_CHARS_FOR_START = "disallowedCharsForStart"; //$NON-NLS-1$

	private static final String MAX_TABLE_LENGTH = "maxTableNameLength"; //$NON-NLS-1$

	private static final String MAX_COLUMN_LENGTH = "maxColumnNameLength"; //$NON-NLS-1$

	/**
	 * Lower-case entity keys mapped to the attribute names listed for them. The map is filled
	 * once, when the class loads, and is never changed in the code shown.
	 */
	private static HashMap indexAttribsMap = null;
	static
	{
		indexAttribsMap = new HashMap();

		ArrayList personAttribs = new ArrayList();
		personAttribs.add("cn"); //$NON-NLS-1$
		indexAttribsMap.put("person", personAttribs); //$NON-NLS-1$

		ArrayList accountAttribs = new ArrayList();
		accountAttribs.add("eraccountcompliance"); //$NON-NLS-1$
		accountAttribs.add("eraccountstatus"); //$NON-NLS-1$
		accountAttribs.add("erlastaccessdate");//$NON-NLS-1$
		accountAttribs.add("eruid"); //$NON-NLS-1$
		indexAttribsMap.put("account", accountAttribs); //$NON-NLS-1$

		ArrayList serviceAttribs = new ArrayList();
		serviceAttribs.add("servicetype");//$NON-NLS-1$
		serviceAttribs.add("erservicename");//$NON-NLS-1$
		indexAttribsMap.put("service", serviceAttribs); //$NON-NLS-1$

		ArrayList policyAttribs = new ArrayList();
		policyAttribs.add("erpolicytarget");//$NON-NLS-1$
		policyAttribs.add("erpolicyitemname"); //$NON-NLS-1$
		policyAttribs.add("erpolicymembership");//$NON-NLS-1$
		indexAttribsMap.put("provisioningpolicy", policyAttribs); //$NON-NLS-1$

		ArrayList roleAttribs = new ArrayList();
		roleAttribs.add("errolename");//$NON-NLS-1$
		indexAttribsMap.put("role", roleAttribs); //$NON-NLS-1$
	}

	public static Collection getEntityTypes()
	{
		// The categories are copied into a new Vector, so callers may modify the returned
		// collection without touching the array from ObjectProfileCategory.
		Collection entityTypes = new java.util.Vector();
		String[] categories = ObjectProfileCategory.getCategories();

		for (int i = 0; i < categories.length; i++)
		{
			entityTypes.add(categories[i]);
		}

		return entityTypes;
	}

	/**
	 * Returns only the profile names, in the order ProfileLocator gives them, for the given tenant
	 * and category.
	 */
	public static Collection getEntityClasses(DistinguishedName tenantDN,
			String objectProfileCategory)
	{
		Collection profiles = ProfileLocator.getProfileByCategory(tenantDN,
				objectProfileCategory);
		Iterator itr = profiles.iterator();
		java.util.Vector names = new java.util.Vector();

		while (itr.hasNext())
		{
			names.add(((ObjectProfile) itr.next()).getName());
		}

		return names;
	}

	/**
	 * Returns the first category whose profiles include profileName, or null when none does. The
	 * comparison is case-sensitive. Each category triggers its own profile lookup, so the cost
	 * grows with the number of categories.
	 */
	public static String getCategory(DistinguishedName tenantDN,
			String profileName)
	{
		// First of all, add a special case here.  We want to get the category
		// of an InetOrgPerson object.  Since this value (InetOrgPerson) is
		// not found in the object profiles, we have to handle it as a special
		// case, and return "Person" here.
		if (profileName.equals("InetOrgPerson")) //$NON-NLS-1$
			return "Person"; //$NON-NLS-1$

		Collection categories = getEntityTypes();
		Iterator itrCats = categories.iterator();

		while (itrCats.hasNext())
		{
			String category = (String) itrCats.next();
			Collection classes = getEntityClasses(tenantDN, category);
			Iterator itrClasses = classes.iterator();

			while (itrClasses.hasNext())
			{
				if (profileName.equals((String) itrClasses.next()))
				{
					return category;
				}
			}
		}

		return null;
	}

	/**
	 * entityName must not be null. The fixed names Service, Account, OrganizationalContainer,
	 * Role, Person and InetOrgPerson are answered without a profile lookup, and InetOrgPerson maps
	 * to Person. Any other name is resolved against the default tenant's profiles and yields null
	 * if no profile has that name.
	 */
	public static String getCategory(String entityName)
	{
		String category = null;

		if (!entityName.equals("")
				&& entityName.equals("Service"))
		{
			category = "Service";
		}
		else if (!entityName.equals("")
				&& entityName.equals("Account"))
		{
			category = "Account";
		}
		else if (!entityName.equals("")
				&& entityName
						.equals("OrganizationalContainer"))
		{
			category = "OrganizationalContainer";
		}
		else if (!entityName.equals("")
				&& entityName.equals("Role"))
		{
			category = "Role";
		}
		else if (entityName.equals("Person"))
		{
			category = "Person";
		}
		else if (entityName.equals("InetOrgPerson"))
		{
			category = "Person";
		}
		else
		{
			ObjectProfile objProfile = ProfileLocator.getProfileByName(
					getTenantDN(), entityName);

			if (objProfile != null)
			{
				category = objProfile.getCategory();
			}
		}

		return category;
	}

	/**
	 * Wraps the default tenant DN as the root context that the searches in this class run from.
	 */
	public static CompoundDN getLogicalContext()
	{
		final DistinguishedName dn = getTenantDN();

		return new CompoundDN(dn);
	}

	/**
	 * This method is for getting system users who belong to a
	 * particular Group (System Role).
	 * 
	 * @param roleDN -
	 *            Distinguished Name of the group (System Role).
	 * @return a list of users belonging to the group.
	 * @throws LdapException
	 */
	private static Collection getSystemUsers(DistinguishedName roleDN)
			throws LdapException
	{
		// Returns the non-administrator users of a system role. An entry that raises
		// ModelIntegrityException is logged and skipped, so a single bad entry does not fail the
		// whole list. Search failures are rethrown as LdapException.
		final String thisMethod = "getSystemUsers";
		final Collection retval = new Vector();
		SearchResults results = null;
		final SystemUserSearch search = new SystemUserSearch();

		try
		{
			results = search.searchByRole(roleDN, new SearchParameters());

			SystemUserEntity user = null;
			final SearchResultsIterator itrUsers = results.iterator();

			while (itrUsers.hasNext())
			{
				try
				{
					user = (SystemUserEntity) itrUsers.next();

					// We do not want system administrator users.
					if (!user.isSystemAdmin())
					{
						retval.add(user);
					}
				}
				catch (final ModelIntegrityException mie)
				{
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							thisMethod, mie, mie.getMessage());
				}
			}
		}
		catch (final PartialResultsException pre)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, pre,
					pre.getMessage());

			throw new LdapException(pre.getMessage());
		}
		catch (final ModelCommunicationException mce)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, mce,
					mce.getMessage());

			throw new LdapException(mce.getMessage());
		}
		catch (final ObjectNotFoundException onfe)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
					onfe, onfe.getMessage());

			throw new LdapException(onfe.getMessage());
		}
		finally
		{
			// The results are closed on every path, including after an exception, because the
			// users are copied out before returning.
			if (results != null)
			{
				results.close();
			}
		}

		return retval;
	}

	/**
	 * Resolves the DN of the default directory system. Lookup exceptions are logged here but not
	 * rethrown.
	 */
	public static DistinguishedName getTenantDN()
	{
		String thisMethod = "getTenantDN";

		DirectorySystemEntity context = null;

		try
		{
			context = new DirectorySystemSearch().lookupDefault();
		}
		catch (final ModelCommunicationException mce)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, mce,
					mce.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod,
					mce);
		}
		catch (final ObjectNotFoundException onfe)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
					onfe, onfe.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod,
					onfe);
		}

		return context.getDistinguishedName();
	}

	/**
	 * Runs the directory search that matches the request's category and profile name. Every
	 * failure reaches the caller as ProcessingErrorException with the cause's message.
	 */
	public static SearchResults fetchDirectoryData(SearchRequest searchRequest)
			throws ProcessingErrorException
	{
		String thisMethod = "fetchDirectoryData";
		SearchResults results = null;
		String category = searchRequest.getCategory();

		Object[] params = getParams(searchRequest);
		// Get the LDAP search Object instance for the specified category
		Object searchObj = SearchObjectLookupTable
				.getSearchObject(category);
		Method searchMethod = null;

		if (searchObj != null)
		{
			try
			{
				SearchResultsStatus status = new SearchResultsStatus();

				// Get the corresponding lookup method for the search object
				if (searchObj instanceof DirectoryObjectSearch)
				{

					searchMethod = SearchObjectLookupTable
							.getObjSearchMethod(searchObj, params);
					traceLogger
							.text(Level.DEBUG_MIN,
									"com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper",
									"fetchDirectoryData",
									"Trying to get results");
					results = (SearchResults) searchMethod.invoke(searchObj,
							params);
				}
				else
				{
					searchMethod = SearchObjectLookupTable.getSearchMethod(
							searchObj, params);

					results = (SearchResults) searchMethod.invoke(searchObj,
							params);

					traceLogger
							.text(Level.DEBUG_MIN,
									"com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper",
									"fetchDirectoryData",
									"Trying to get results");
				}

				// The results are returned still open, so the caller owns them and must close
				// them.
				return results;
			}
			catch (InvocationTargetException ite)
			{
				// Reflection wraps whatever the search method threw, so the message is taken from
				// the underlying exception rather than from the wrapper.
				Throwable targetException = ite.getTargetException();
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						ite, ite.getMessage());

				String msg = targetException.getMessage();

				throw new ProcessingErrorException(msg);
			}
			catch (IllegalAccessException iae)
			{
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						iae, iae.getMessage());

				throw new ProcessingErrorException(iae.getMessage());
			}
			catch (IllegalArgumentException iaex)
			{
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						iaex, iaex.getMessage());

				throw new ProcessingErrorException(iaex.getMessage());
			}
			catch (Exception ae)
			{
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						ae, ae.getMessage());

				throw new ProcessingErrorException(ae.getMessage());
			}
		}
		else
		{
			// A category with no registered search object is rejected here before any search is
			// attempted.
			throw new ProcessingErrorException("Invalid Search Request");
		}

	}

	/**
	 * This is a private method just to get the parameter list to be passed to
	 * Search object method.
	 */
	private static Object[] getParams(SearchRequest sr)
	{
		// A SearchRequest with any non-null profile name, even a blank one, gets a four-element
		// array with the profile name second. A null profile name in the "global" category gets
		// only the last element of the logical context. Every other request keeps these three
		// elements.
		Object[] args = new Object[]
		{ sr.getLogicalContext(), sr.getFilter(), sr.getSearchParameters() };

		if (sr.getObjectProfileName() != null
				&& sr.getObjectProfileName().trim().length() == 0)
		{
			Object[] args1 = new Object[]
			{ sr.getLogicalContext(), sr.getObjectProfileName(),
					sr.getFilter(), sr.getSearchParameters() };

			return args1;
		}
		else if (sr.getObjectProfileName() != null
				&& sr.getObjectProfileName().trim().length() > 0)
		{
			Object[] args1 = new Object[]
			{ sr.getLogicalContext(), sr.getObjectProfileName(),
					sr.getFilter(), sr.getSearchParameters() };

			return args1;
		}
		else if (sr.getCategory().equals("global"))
		{
			Object[] args2 = new Object[]
			{ sr.getLogicalContext().last(), sr.getFilter(),
					sr.getSearchParameters() };

			return args2;
		}

		return args;
	}

	/**
	 * Get all the Group (System Role) entries from the directory.
	 * 
	 * @return A list of Group (System Role) entries.
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 * @throws SQLException
	 * @throws LdapException
	 */
	public static Collection getGroups() throws ModelCommunicationException,
			ObjectNotFoundException, java.sql.SQLException, LdapException
	{
		// An empty filter with subtree scope returns every system role under the tenant's logical
		// context.
		SystemRoleSearch search = new SystemRoleSearch();
		SearchParameters sp = new SearchParameters();
		sp.setScope(SearchParameters.SUBTREE_SCOPE);

		SearchResults searchResults = search.searchByFilter(getLogicalContext(),
				"", sp);
		Collection retval = null;

		try
		{
			// The entries are copied into a collection before the finally block closes the
			// results, so the return value stays usable.
			retval = searchResults.toCollection();
		}
		catch (PartialResultsException pre)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getGroups", pre,
					pre.getMessage());

			throw new LdapException(pre.getMessage());
		}
		finally
		{
			if (searchResults != null)
			{
				searchResults.close();
			}
		}

		return retval;
	}

	/**
	 * Retrieves the system roles of the specified system user.
	 * 
	 * @param systemUser -
	 *            The system user.
	 * @return A collection of system role entities.
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 */
	public static Collection getSystemRoleNames(SystemUserEntity systemUser)
			throws ModelCommunicationException, ObjectNotFoundException
	{
		// Although the method is called getSystemRoleNames, the set holds SystemRoleEntity
		// objects, not strings. Each role DN of the user is looked up one at a time, so a single
		// missing role makes the whole call throw ObjectNotFoundException.
		SystemRoleSearch search = new SystemRoleSearch();
		SearchParameters sp = new SearchParameters();
		sp.setScope(SearchParameters.SUBTREE_SCOPE);

		SystemRoleEntity role = null;
		Collection systemRoleNames = new HashSet();
		Collection roleDNs = ((SystemUser) systemUser.getDirectoryObject())
				.getRoles();

		for (Iterator iter = roleDNs.iterator(); iter.hasNext();)
		{
			DistinguishedName dn = (DistinguishedName) iter.next();
			role = search.lookup(dn);
			systemRoleNames.add(role);
		}

		return systemRoleNames;
	}

	/**
	 * This method gets SystemUser belonging to a person
	 * 
	 * @param pe
	 *            the owning person
	 * @return Collection -- a list of matched SystemUser objects.
	 */
	public static Collection getSystemUser(PersonEntity pe) throws LdapException,
			ModelCommunicationException, ObjectNotFoundException
	{
		SearchParameters sp = new SearchParameters();
		// One-level scope restricts the search to entries directly under the owning person.
		sp.setScope(SearchParameters.ONELEVEL_SCOPE);

		SystemUserSearch sus = new SystemUserSearch();
		SearchResults sr = null;
		Collection retval = new java.util.Vector();

		try
		{
			sr = sus.searchByOwner(pe.getDistinguishedName(), sp);
			SearchResultsIterator sri = sr.iterator();
			while (sri.hasNext())
			{
				retval.add(sri.next());
			}
		}
		catch (Exception e)
		{
			// Every failure, including runtime exceptions, is turned into LdapException.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getSystemUser", e, e.getMessage()); //$NON-NLS-1$

			throw new LdapException(e.getMessage());
		}
		finally
		{
			if (sr != null)
			{
				sr.close();
			}
		}

		return retval;
	}

	/**
	 * Return a collection of all containers in the specified tenant.
	 * 
	 * @param tenantDN
	 * @return a collection.
	 * @throws LdapException
	 */
	public static Collection getAllContainers(DistinguishedName tenantDN)
			throws LdapException
	{
		// Merges the results of five searches, run in a fixed order, into one list: organizations,
		// admin domains, business partner organizations, Location business units, and
		// OrganizationalUnit business units. The first search that fails aborts the call, and
		// nothing gathered so far is returned.
		Collection retval = new java.util.Vector();

		SearchParameters sp = new SearchParameters();
		sp.setScope(SearchParameters.SUBTREE_SCOPE);
		// Matches every entry; the search class chosen for each block is what limits the results
		// to one kind of container.
		String filter = "(objectclass=*)"; //$NON-NLS-1$
		CompoundDN logicalContext = new CompoundDN(tenantDN);
		// The same variable is reused by every search. Each finally block closes only the results
		// of its own search, which are already done by the time the next search begins.
		SearchResults sr = null;

		try
		{
			OrganizationSearch searchObj = new OrganizationSearch();
			sr = searchObj.searchByFilter(logicalContext, filter, sp);
			SearchResultsIterator itrResults = sr.iterator();
			while (itrResults.hasNext())
			{
				retval.add(itrResults.next());
			}
		}
		catch (Exception e)
		{
			traceLogger.text(Level.DEBUG_MIN,
					"com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper",
					"getAllContainers",
					"OrganizationSearch: " + e.getMessage());

			throw new LdapException(e.getMessage());
		}
		finally
		{
			if (sr != null)
			{
				sr.close();
			}
		}

		try
		{
			AdminDomainSearch searchObj = new AdminDomainSearch();
			sr = searchObj.searchByFilter(logicalContext, filter, sp);
			SearchResultsIterator itrResults = sr.iterator();
			while (itrResults.hasNext())
			{
				retval.add(itrResults.next());
			}
		}
		catch (Exception e)
		{
			traceLogger.text(Level.DEBUG_MIN,
					"com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper",
					"getAllContainers",
					"AdminDomainSearch: " + e.getMessage());

			throw new LdapException(e.getMessage());
		}
		finally
		{
			if (sr != null)
			{
				sr.close();
			}
		}

		try
		{
			BusinessPartnerOrgSearch searchObj = new BusinessPartnerOrgSearch();
			sr = searchObj.searchByFilter(logicalContext, filter, sp);
			SearchResultsIterator itrResults = sr.iterator();
			while (itrResults.hasNext())
			{
				retval.add(itrResults.next());
			}
		}
		catch (Exception e)
		{
			traceLogger.text(Level.DEBUG_MIN,
					"com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper",
					"getAllContainers",
					"BusinessPartnerOrgSearch: " + e.getMessage());

			throw new LdapException(e.getMessage());
		}
		finally
		{
			if (sr != null)
			{
				sr.close();
			}
		}

		try
		{
			BusinessUnitSearch searchObj = new BusinessUnitSearch();
			// BusinessUnitSearch covers two profiles, so the profile name passed here picks
			// Location, and a separate search below picks OrganizationalUnit.
			sr = searchObj.searchByFilter(logicalContext, "Location", filter,
					sp);
			SearchResultsIterator itrResults = sr.iterator();
			while (itrResults.hasNext())
			{
				retval.add(itrResults.next());
			}
		}
		catch (Exception e)
		{
			traceLogger.text(Level.DEBUG_MIN,
					"com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper",
					"getAllContainers",
					"BusinessUnitSearch for Location: " + e.getMessage());

			throw new LdapException(e.getMessage());
		}
		finally
		{
			if (sr != null)
			{
				sr.close();
			}
		}

		try
		{
			BusinessUnitSearch searchObj = new BusinessUnitSearch();
			sr = searchObj.searchByFilter(logicalContext, "OrganizationalUnit",
					filter, sp);
			SearchResultsIterator itrResults = sr.iterator();
			while (itrResults.hasNext())
			{
				retval.add(itrResults.next());
			}
		}
		catch (Exception e)
		{
			traceLogger.text(Level.DEBUG_MIN,
					"com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper",
					"getAllContainers",
					"BusinessUnitSearch for OrganizationalUnit: "
							+ e.getMessage());

			throw new LdapException(e.getMessage());
		}
		finally
		{
			if (sr != null)
			{
				sr.close();
			}
		}

		return retval;
	}

	
}
