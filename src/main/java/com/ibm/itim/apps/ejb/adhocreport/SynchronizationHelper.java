/*
 * Copies directory entries into reporting tables and stages per-user access rows for them.
 * populateEntity reads column metadata from ENTITY_COLUMN, and processOrgCont searches each
 * container, batching a parent-table row per entry plus one child row per multi-valued value, then
 * adds dummy rows, primary keys and indices. synchronizeUserRights builds per-entity statements
 * and caches, and processACI walks every organization tree recursively, merging access rights and
 * staging user, supervisor and self rows. Other helpers derive compliant table and column names
 * from configured limits, open connections, and find system users and roles; all database work
 * shares the caller's Connection.
 */
package com.ibm.itim.apps.ejb.adhocreport;
import com.ibm.itim.adhocreport.AdhocReportHelper;
import com.ibm.itim.adhocreport.AdhocReportHook;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.EntityInfo;
import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.adhocreport.util.DateAttributeHelper;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterParsingException;
import com.ibm.itim.adhocreport.util.ldaptosql.LdaptosqlConverter;
import com.ibm.itim.adhocreport.util.policysynchronization.CombinedServiceTargetIterator;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.organization.AuthorizationData;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.ejb.search.SearchObjectLookupTable;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.AttributeDateValue;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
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
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.result.CollectionSearchResults;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.partition.PartitionException;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.report.ReportHook;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import javax.naming.NamingException;

/**
 * This is a helper class used to synchronize the entities in the directory with
 * the entries in the Reporting database.
 *
 * This class contains all utility methods required for performing
 * synchronization of ACI tables.
 *
 * This class is a helper class for Synchronization, which handles
 * all the operations which are reponsible for creating and
 * populating the staging tables. It also does validation of indices
 * to be created with the respective directory data instance.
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

	/**
	 * Prefix of the per-user access tables; getUserTableName builds the same prefix from its own
	 * literal, so a change here does not change the generated table names.
	 */
	public static final String USER_TABLE_PREFIX = "user_"; //$NON-NLS-1$

	public static final String USER_SELF_TABLE_PREFIX = "user_self_"; //$NON-NLS-1$

	/**
	 * At 11 characters this is the longest of the three access-table prefixes; getUniqueTableName
	 * and isNameDBCompliant subtract "user_super_".length() from the table-name limit so that
	 * every prefixed variant of a parent table still fits.
	 */
	public static final String USER_SUPERVISOR_TABLE_PREFIX = "user_super_"; //$NON-NLS-1$

	private static final String KEYWORDS = "reservedWords"; //$NON-NLS-1$

	private static final String DISALLOWED_CHARS = "disallowedChars"; //$NON-NLS-1$

	private static final String DISALLOWED_CHARS_FOR_START = "disallowedCharsForStart"; //$NON-NLS-1$

	private static final String MAX_TABLE_LENGTH = "maxTableNameLength"; //$NON-NLS-1$

	private static final String MAX_COLUMN_LENGTH = "maxColumnNameLength"; //$NON-NLS-1$

	/**
	 * HashMap containing attributes for which index must be created.
	 * Lower-case entity keys mapped to the attribute names listed for them. The map is filled
	 * once, when the class loads, and is never changed in the code shown.
	 */
	private static HashMap indexAttribsMap = null;
	/**
	 * Keys and listed attribute names are stored in lower case because isCandidateForIndex
	 * lower-cases both the entity and the attribute before looking them up. createIndices consults
	 * this map to choose index columns in addition to the columns whose attributes have DN syntax.
	 */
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

	/**
	 * Copies the category names from ObjectProfileCategory into a new Vector in array order, so
	 * callers can iterate or change the result without affecting the source array.
	 */
	public static Collection getEntityTypes()
	{
		Collection entityTypes = new java.util.Vector();
		String[] categories = ObjectProfileCategory.getCategories();

		for (int i = 0; i < categories.length; i++)
		{
			entityTypes.add(categories[i]);
		}

		return entityTypes;
	}

	/**
	 * Returns the names of every object profile of the category in the given tenant, in the order
	 * the profile locator supplies them; getCategory(tenantDN, name) scans these lists to map a
	 * profile name back to its category.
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

	public static String getCategory(DistinguishedName tenantDN,
			String profileName)
	{
		// First of all, add a special case here.  We want to get the category
		// of an InetOrgPerson object.  Since this value (InetOrgPerson) is
		// not found in the object profiles, we have to handle it as a special
		// case, and return "Person" here.
		if (profileName.equals("InetOrgPerson")) //$NON-NLS-1$
			return "Person"; //$NON-NLS-1$

		// Linear search over every category and every profile name in it; the first category
		// holding an exact, case-sensitive match wins, and null is returned when no category lists
		// the name. Each call reloads all profile lists, so cost grows with categories times
		// profiles.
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
	 * Built-in entity names resolve without any directory lookup, with InetOrgPerson mapped to
	 * Person; any other name is looked up as a profile in the default tenant and that profile's
	 * category is returned, or null when no such profile exists. Names compare case-sensitively,
	 * so "service" falls through to the profile lookup.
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
			// getTenantDN performs its own directory lookup of the default directory system each
			// time this branch runs.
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
	 * Wraps the default tenant DN in a one-element compound DN; getGroups, getOrganizations,
	 * populateParsedEntitlements and insertDummyPolicyTargets all search from this context.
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
		final String thisMethod = "getSystemUsers";
		final Collection retval = new Vector();
		SearchResults results = null;
		final SystemUserSearch search = new SystemUserSearch();

		try
		{
			results = search.searchByRole(roleDN, new SearchParameters());

			SystemUserEntity user = null;
			final SearchResultsIterator itrUsers = results.iterator();

			// A ModelIntegrityException while reading or checking one entry is logged and that
			// entry is skipped, so one unreadable member does not abort the whole role membership
			// list.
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
			// Partial results, communication failures and a missing role each abort the call as
			// LdapException carrying the original message; the finally block closes the search
			// results in every case.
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
			if (results != null)
			{
				results.close();
			}
		}

		return retval;
	}

	/**
	 * Looks up the default directory system entity and returns its DN. Lookup failures are written
	 * to both the trace log and the standard exception log instead of being rethrown to the
	 * caller.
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
	 * Runs a directory search chosen by the request's category: SearchObjectLookupTable maps the
	 * category to a search object and, from the argument array built by getParams, picks the
	 * method that is then invoked reflectively. Every failure becomes ProcessingErrorException
	 * with the underlying message, and an unknown category gives "Invalid Search Request". The
	 * caller owns the returned results and must close them, as processEntity and
	 * getOrganizationalContainerData do.
	 */
	public static SearchResults fetchDirectoryData(SearchRequest searchRequest)
			throws ProcessingErrorException
	{
		String thisMethod = "fetchDirectoryData";
		SearchResults results = null;
		String category = searchRequest.getCategory();

		// The length of this array selects the search overload: three arguments for a context,
		// filter and parameters search, four when a profile name is present.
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

					// DirectoryObjectSearch instances resolve their method through
					// getObjSearchMethod, other search objects through getSearchMethod; both
					// branches invoke the chosen method with the same argument array and return
					// its results unchanged.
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

				return results;
			}
			catch (InvocationTargetException ite)
			{
				// The reflective call wraps whatever the search itself threw, so the wrapped
				// target exception's message, not the wrapper's, is what reaches the caller.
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
			throw new ProcessingErrorException("Invalid Search Request");
		}

	}

	/**
	 * This is a private method just to get the parameter list to be passed to
	 * Search object method.
	 */
	private static Object[] getParams(SearchRequest sr)
	{
		// Any non-null profile name, empty or not, gives four arguments: context, profile name,
		// filter and parameters. With a null profile the "global" category passes only the last DN
		// of the logical context, and other categories pass the whole compound context. Example:
		// category Person with profile "Person" gives four entries; category Organization with a
		// null profile gives three, the first being the compound DN.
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
		// Searches the whole tenant subtree for system roles with an empty filter string and
		// materialises every result into a collection before the finally block closes the search;
		// processACIOrgContainerSingle later looks up each group's DN in the merged access-rights
		// map.
		SystemRoleSearch search = new SystemRoleSearch();
		SearchParameters sp = new SearchParameters();
		sp.setScope(SearchParameters.SUBTREE_SCOPE);

		SearchResults searchResults = search.searchByFilter(getLogicalContext(),
				"", sp);
		Collection retval = null;

		try
		{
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
		// Performs one SystemRoleSearch lookup per role DN held by the user and collects the
		// entities in a HashSet, so the cost is one directory read per role. A role DN that cannot
		// be found aborts the whole call with ObjectNotFoundException. updateOrganizationACI and
		// processUser read each returned entity's role category.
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
		// Searches one level below the person's DN for system users owned by that person and
		// copies them into a Vector. Every failure, including the declared model exceptions, is
		// caught and rethrown as LdapException, and the search results are closed in the finally
		// block.
		SearchParameters sp = new SearchParameters();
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
		// Collects containers from five consecutive subtree searches, in order: organizations,
		// admin domains, business partner organizations, then business units of profile Location
		// and of profile OrganizationalUnit. The searches share one result variable and each
		// finally closes the set before the next search reuses it. A failure in any search ends
		// the method with an LdapException whose trace text names the failing search, and
		// containers gathered by earlier searches are not returned.
		Collection retval = new java.util.Vector();

		SearchParameters sp = new SearchParameters();
		sp.setScope(SearchParameters.SUBTREE_SCOPE);
		// The LDAP presence filter on objectclass matches every entry, so each search returns all
		// containers of its kind under the tenant.
		String filter = "(objectclass=*)"; //$NON-NLS-1$
		CompoundDN logicalContext = new CompoundDN(tenantDN);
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

	//-------------------------------------------------------------------------
	// External Use Methods
	//-------------------------------------------------------------------------
	/**
	 * Checks if a user with the DN is a system administrator.
	 *
	 * @param userDN The DN of the user to check
	 * @return True if the user is a system administrator, False otherwise.
	 */
	public static boolean isSystemAdministrator(DistinguishedName userDN) {
		boolean retval = false;
		// Any lookup failure is logged and reported as false, so a caller cannot tell a
		// non-administrator from a user whose entry could not be read.
		try {
			retval = isSystemAdmin(userDN);
		} catch (AppProcessingException ne) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdministrator", ne, ne.getMessage());
		} catch (RemoteException re) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdministrator", re, re.getMessage());
		}
		return retval;
	}

	/**
	 * <p>Gets a boolean value representing whether a user with a given distinguished name is a system administrator.</p>
	 *
	 * @param userDN The distinguished name of the user.
	 * @return <code>true</code> if the specified user is a system administrator.
	 */
	public static boolean isSystemAdmin(DistinguishedName userDN) throws RemoteException, AppProcessingException {
		boolean result = false;
		// Each model failure, including a DN with no system user behind it, is traced and rethrown
		// as AppProcessingException carrying the original message.
		try {
			SystemUserSearch sysUserSearch = new SystemUserSearch();
			SystemUserEntity sysUser = sysUserSearch.lookup(userDN);
			result = sysUser.isSystemAdmin();
			return result;
		} catch (ModelCommunicationException mce) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdmin", mce, mce.getMessage());
			throw new AppProcessingException(mce.getMessage());
		} catch (ModelIntegrityException mie) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdmin", mie, mie.getMessage());
			throw new AppProcessingException(mie.getMessage());
		} catch (ObjectNotFoundException onfe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdmin", onfe, onfe.getMessage());
			throw new AppProcessingException(onfe.getMessage());
		}
	}

	/**
	 * Resolves the system user, takes its owning person entity and returns that person's DN. Model
	 * failures surface as ApplicationException built from the model exception's message id and
	 * tokens, while a missing system user gets a fixed user-not-found message id from
	 * getSystemUserEntity.
	 */
	public static DistinguishedName getPersonDN(DistinguishedName userDN) throws ApplicationException {
    	try {
    		SystemUserEntity systemUserEntity = getSystemUserEntity(userDN);
    		PersonEntity pEntity   =  systemUserEntity.getOwner();//Get Owner entity
    		Person person =   (Person) pEntity.getDirectoryObject();//Get directory object --> your person
    		return person.getDistinguishedName();
    	} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersonDN",  e, e.getMessage());
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersonDN",  e, e.getMessage());
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }
    }

    /**
     * Unlike isSystemAdmin, a user that cannot be found is mapped to a fixed message id rather
     * than to the message of the underlying exception.
     */
    private static SystemUserEntity getSystemUserEntity(DistinguishedName userDN) throws ApplicationException{
    	try {
			SystemUserSearch systemUserSearch = new SystemUserSearch();
			SystemUserEntity systemUserEntity = systemUserSearch.lookup(userDN);
			return systemUserEntity;
    	} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemUserEntity",  e, e.getMessage());
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemUserEntity", e, e.getMessage());
			throw new ApplicationException("com.ibm.itim.user.USER_NOT_FOUND");
        }
    }

	/**
	 * Empties both parsed-entitlement tables and commits straight away, before
	 * populateParsedEntitlements inserts anything. The commit sits outside the try, so it runs
	 * only when both deletes succeeded; the statement is closed either way.
	 */
	private static void deleteParsedEntitlementEntries(Connection conn) throws SQLException {
		Statement stmt = conn.createStatement();
		String sqlQuery = null;
		try {
			sqlQuery = "DELETE FROM Entitlement";
			stmt.executeUpdate(sqlQuery);
			sqlQuery = "DELETE FROM Entitlement_ProvisioningParams";
			stmt.executeUpdate(sqlQuery);
		}
		finally {
			DBConnectionManager.safeClose(stmt);
		}
		conn.commit();
	}

	/**
	 * Rebuilds the Entitlement and Entitlement_ProvisioningParams tables from every provisioning
	 * policy in the tenant. For each entitlement one Entitlement row is inserted at once, not
	 * batched, and then one parameter row for each String value of each provisioning parameter.
	 * Because the deletion is committed before any insert, it is not undone if the rebuild later
	 * fails. Except for per-value SQL errors, any exception ends the method as LdapException.
	 */
	public static void populateParsedEntitlements(Connection conn) throws SQLException, LdapException {
		String thisMethod = "populateParsedEntitlements";
		deleteParsedEntitlementEntries(conn);
		SearchResults sr = null;
		try {
			PreparedStatement stmt = null;
			String sqlQuery;
			SearchParameters sp;
			ProvisioningPolicySearch pps = new ProvisioningPolicySearch();
			sp = new SearchParameters();
			sr = pps.searchByFilter(getLogicalContext(), "", sp);
			SearchResultsIterator itr = sr.iterator();
			ProvisioningPolicyEntity ppe = null;
			ProvisioningPolicy pp = null;
			Collection entitlements = null;
			Iterator itrEntitlements = null;
			while (itr.hasNext()) {
				ppe = (ProvisioningPolicyEntity) itr.next();
				pp = (ProvisioningPolicy) ppe.getDirectoryObject();
				String dn = pp.getDistinguishedName().toString();
				entitlements = pp.getEntitlements();
				itrEntitlements = entitlements.iterator();
				Entitlement entitlement = null;
				while (itrEntitlements.hasNext()) {
					entitlement = (Entitlement) itrEntitlements.next();

					int type = entitlement.getType();
					long servTargetType = entitlement.getTarget().getTargetType();
					String servTargetName = entitlement.getTarget().getTargetName();
					String processDN = null;
					if (entitlement.getProcessDN() != null)
						processDN = entitlement.getProcessDN().toString();

					// Null target names and process DNs are stored as empty strings, and the
					// numeric type and target type are bound as decimal strings, so type 1 and
					// target type 2 are stored as "1" and "2".
					sqlQuery = "insert into Entitlement ";
					String colList = "(dn, type, servicetargettype";
					String valList = "(?, ?, ?";
					if (servTargetName == null)
						servTargetName = "";
					if (processDN == null)
						processDN = "";
					colList = colList + ", servicetargetname, processDN)";
					valList = valList + ", ? , ?)";
					sqlQuery = sqlQuery + colList + " values " + valList;
					traceLogger.text(Level.DEBUG_MAX, "com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper", thisMethod, sqlQuery );
					// A new statement is prepared and closed for every entitlement because the SQL
					// text is rebuilt on each pass.
					stmt = conn.prepareStatement(sqlQuery);
					try {
						stmt.setString(1, dn);
						stmt.setString(2, Integer.toString(type));
						stmt.setString(3, Long.toString(servTargetType));
						stmt.setString(4, servTargetName);
						stmt.setString(5, processDN);
						stmt.executeUpdate();
					} finally {
						DBConnectionManager.safeClose(stmt);
					}

					ProvisioningParameters pParams = entitlement.getProvisioningParameters();
					if (pParams != null) {
						Collection params = pParams.getParameters();
						Iterator itrParams = params.iterator();
						ServiceAttributeParameter param = null;
						while (itrParams.hasNext()) {
							param = (ServiceAttributeParameter) itrParams.next();
							String paramName = param.getParameterName();
							int[] exprTypes = param.getExpressionTypes();
							int[] enforcements = param.getEnforcements();
							List paramValues = param.getParameterValues();
							Iterator itrValues = paramValues.iterator();
							Object val = null;
							String strval = null;
							// i indexes the enforcement and expression-type arrays in step with
							// the parameter values, so the third value of a parameter is stored
							// with enforcements[2] and exprTypes[2].
							int i = 0;
							while (itrValues.hasNext()) {
								try {
									sqlQuery = "insert into Entitlement_ProvisioningParams ";
									colList = "(dn, name";
									valList = "(?, ?";
									val = itrValues.next();
									// Only String values produce a row; a value of any other type
									// is skipped, but i still advances so the following values
									// stay aligned with their array positions.
									if (val instanceof String) {
										strval = (String) val;
										colList = colList + ", attributevalue, enforcement, exprType)";
										valList = valList + ", ?, ?, ?)";
									sqlQuery = sqlQuery + colList + " values " + valList;
									traceLogger.text(Level.DEBUG_MAX, "com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper", thisMethod, sqlQuery);
									try {
										stmt = conn.prepareStatement(sqlQuery);
										try {
											stmt.setString(1, dn);
											stmt.setString(2, paramName);
											// Values longer than 255 characters keep only their
											// first 255; a 300-character value is stored as
											// characters 0 to 254.
											if(strval.length() > 255){
												strval = strval.substring(0,255);
											}
                                            stmt.setString(3, strval);
											stmt.setString(4, Integer.toString(enforcements[i]));
											stmt.setString(5, Integer.toString(exprTypes[i]));
											stmt.executeUpdate();
										} finally {
											DBConnectionManager.safeClose(stmt);
										}
									} catch (SQLException sqle) {
										// A failed insert of one value is logged and the loop
										// continues with the next value rather than aborting the
										// policy or the whole rebuild.
										traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, sqle, sqle.getMessage());
										StandardExceptionParameters.logException(CLASS_NAME, thisMethod, sqle);
										DBConnectionManager.safeClose(stmt);
									}
								}
								} catch (ArrayIndexOutOfBoundsException aioobe) {
									// When the enforcement or expression-type array is shorter
									// than the value list, the index lookup throws; this is logged
									// and the break abandons the remaining values of this
									// parameter only.
									traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, aioobe, aioobe.getMessage());
									StandardExceptionParameters.logException(CLASS_NAME, thisMethod, aioobe);
									break;
								}
								++i;
                            }
							paramValues.clear();
							paramValues = null;
						}
						params.clear();
						params = null;
					}
				}
			}
			// Clearing and nulling the results here means the close in the finally block runs only
			// when an exception arrives before this point.
			sr.clear();
			sr = null;
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "populateParsedEntitlements", e, e.getMessage());
			throw new LdapException(e.getMessage());
		} finally {
			if (sr != null) {
				sr.close();
			}
		}
	}

	/**
	 * Linear filter over all containers that keeps those whose parent DN equals dn, skipping
	 * directory-system entities and containers whose parent cannot be read. Example: with A under
	 * T and B and C under A, getChildren(A) returns B and C in input order.
	 */
	public static Collection getChildren(DistinguishedName dn, Collection all) throws ModelCommunicationException {
		Collection conts = new Vector();
		Iterator itr = all.iterator();
		while (itr.hasNext()) {
			OrganizationalContainerEntity oce = (OrganizationalContainerEntity) itr.next();
			if (!(oce instanceof DirectorySystemEntity)) {
				DistinguishedName parentDN = null;
				try {
					parentDN = oce.getParentDN();
					if (parentDN != null ) {
						if (dn.equals(parentDN))
							conts.add(oce);
					}
				} catch (ModelIntegrityException mie) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getChildren", mie, mie.getMessage());
				}
			}
		}
		return conts;
	}

	/**
	 * Builds a new map with the same target-class keys and a clone of each AttributesPermissions
	 * value, so permission changes made while processing one container do not leak into the copies
	 * handed to its siblings or children. Every value must be an AttributesPermissions or the cast
	 * fails.
	 */
	private static HashMap createClone(HashMap targetClassMap) {
		HashMap clone = new HashMap();
		Iterator itr = targetClassMap.keySet().iterator();
		String targetClass = null;
		AttributesPermissions ap = null;
		Object apNew = null;
		while (itr.hasNext()) {
			targetClass = (String) itr.next();
			ap = (AttributesPermissions) targetClassMap.get(targetClass);
			apNew = ap.clone();
			clone.put(targetClass, apNew);
		}
		return clone;
	}


	/**
	 * Answers whether every attribute named in the LDAP filter has a reporting column for the
	 * entity. With no filter attributes the answer is true and the database is not queried.
	 * Otherwise the entity's non-DN attribute names from ENTITY_COLUMN are lower-cased and each
	 * filter attribute must be among them; an entity with no mapped columns gives false. Example:
	 * a filter on cn and sn with only cn mapped gives false.
	 */
	public static boolean isAllFilterAttribsMapped(
			String entityName, String ldapFilter, Connection conn
			) 	throws SQLException, FilterParsingException, FilterConversionSQLException
	{
		boolean allFilterAttribsMapped = true;
		HashMap filterAttribsMap;
		Vector filterAttributeNames = new Vector();

		filterAttribsMap = LdaptosqlConverter.getAttributes(entityName, ldapFilter, conn);
		if(filterAttribsMap != null) {
			// The converter's map is keyed by the entity name passed in, so the filter attributes
			// are read back under that same key; a null map leaves the empty vector and the method
			// answers true.
			filterAttributeNames = (Vector) filterAttribsMap.get(entityName);
		}

		if (filterAttributeNames != null && !filterAttributeNames.isEmpty()) {
			// The entity name is compared without case through LOWER on both sides, and binding it
			// as a parameter keeps the value out of the SQL text.
			PreparedStatement stmt = conn.prepareStatement(
					"SELECT ENTITY_COLUMN.ATTRIBUTE_NAME FROM ENTITY_COLUMN " +
					"WHERE ATTRIBUTE_NAME <> 'DN' " +
					"AND LOWER(ENTITY_NAME) = LOWER(?)"
					);
			stmt.setString(1, entityName);
			ResultSet rs = stmt.executeQuery();
			Vector dbAttributeNames = new Vector();
			while (rs.next()) {
				String dbAttribName;
				dbAttribName = rs.getString(1);
				// Database attribute names are lower-cased here, while filter attribute names are
				// compared exactly as the converter returned them.
				dbAttributeNames.add(dbAttribName.toLowerCase());
			}
			if(!dbAttributeNames.isEmpty()) {
				if(filterAttributeNames != null && !filterAttributeNames.isEmpty()) {
					Iterator filterAttributeNamesItr = filterAttributeNames.iterator();
					while(filterAttributeNamesItr.hasNext()) {
						String filterAttributeName = (String) filterAttributeNamesItr.next();
						if (!dbAttributeNames.contains(filterAttributeName)) {
							allFilterAttribsMapped = false;
							break;
						}
					}
				}
			} else {
				allFilterAttribsMapped = false;
			}
			DBConnectionManager.safeClose(rs);
			DBConnectionManager.safeClose(stmt);
		}

		return allFilterAttribsMapped;
	}

	/**
	 * Gathers every organizational container kind for one container context by repointing the
	 * shared search request: organizations, then each OrganizationUnit profile, each Location
	 * profile, business partner organizations and security domains. Each partial result is copied
	 * into one in-memory list and closed before the next search, and the list is returned as
	 * CollectionSearchResults. The request keeps the profile name and category of the last search
	 * afterwards.
	 */
	private static SearchResults getOrganizationalContainerData(SearchRequest searchRequest, DistinguishedName tenantDN, int containerNum)
		throws LdapException, ProcessingErrorException {
		Collection results = new Vector();
		SearchResultsStatus status = new SearchResultsStatus();
		SearchResults searchResults = null;

		// Organizations are fetched only for the first container (containerNum 0), so they are
		// staged once per run rather than once per container.
		if (containerNum == 0) {
			//	Search on Organization
			searchRequest.setObjectProfileName(null);
			searchRequest.setCategory("Organization");
			searchResults = fetchDirectoryData(searchRequest);
			results.addAll(searchResults.toCollection(status));
			searchResults.clear();
			searchResults.close();
		}
		//	Search on OrganizationalUnits
		Collection profiles = ProfileLocator.getProfileByCategory(tenantDN, "OrganizationUnit");
		// Each OrganizationUnit profile needs its own search because the request carries only one
		// profile name at a time.
		Iterator itrProfiles = profiles.iterator();
		while (itrProfiles.hasNext()) {
			searchRequest.setObjectProfileName(((ObjectProfile) itrProfiles.next()).getName());
			searchRequest.setCategory("OrganizationUnit");
			searchResults = fetchDirectoryData(searchRequest);
			results.addAll(searchResults.toCollection(status));
			searchResults.clear();
			searchResults.close();
		}

		//	Search on Locations
		profiles = ProfileLocator.getProfileByCategory(tenantDN, "Location");
		itrProfiles = profiles.iterator();
		while (itrProfiles.hasNext()) {
			searchRequest.setObjectProfileName(((ObjectProfile) itrProfiles.next()).getName());
			searchRequest.setCategory("Location");
			searchResults = fetchDirectoryData(searchRequest);
			results.addAll(searchResults.toCollection(status));
			searchResults.clear();
			searchResults.close();
		}
		//	Search on BusinessPartnerOrganization
		searchRequest.setObjectProfileName(null);
		searchRequest.setCategory("BusinessPartnerOrganization");
		searchResults = fetchDirectoryData(searchRequest);
		results.addAll(searchResults.toCollection(status));
		searchResults.clear();
		searchResults.close();

		//	Search on SecurityDomain
		searchRequest.setObjectProfileName(null);
		searchRequest.setCategory("SecurityDomain");
		searchResults = fetchDirectoryData(searchRequest);
		results.addAll(searchResults.toCollection(status));
		searchResults.clear();
		searchResults.close();

		CollectionSearchResults collSearchResults  = new CollectionSearchResults(results);
		return collSearchResults;
	}

	/**
	 * Builds one INSERT for the parent table with DN, CONTAINERDN and SUPERVISOR, then TARGETCLASS
	 * when populateClass is set, then every single-valued column in list order;
	 * populateParentTable binds values in exactly this order. Example: columns cn (single-valued)
	 * and mail (multi-valued) with populateClass false give INSERT INTO Person (DN, CONTAINERDN,
	 * SUPERVISOR, cn) VALUES (?, ?, ?, ?), spacing aside.
	 */
	private static PreparedStatement getParentPrepStmt(String entityName, ArrayList columns, boolean populateClass, Connection conn) throws SQLException {
		String thisMethod = "getParentPrepStmt";

		String entityTable = entityName;
		// This is the same fixed table name that getUniqueTableName assigns to the single-valued
		// OrganizationalContainer columns.
		if (entityName.equalsIgnoreCase("OrganizationalContainer"))
			entityTable = "OrganizationalCont0";

		String sqlQuery = "INSERT INTO " + entityTable + " ";
		String colList = " (DN, CONTAINERDN, SUPERVISOR";
		String valList = " (?, ?, ?";

		if (populateClass) {
			colList = colList + ", TARGETCLASS";
			valList = valList + ", ?";
		}

		ColumnWrapper column = null;
		for(int i = 0; i < columns.size(); i++) {
			column = (ColumnWrapper) columns.get(i);
			if (!column.isMultiValued()) {
				String str = column.getColumnName();
				colList = colList + ", " + str;
				valList = valList + ", ?";
			}
		}

		colList = colList + ") ";
		valList = valList + ") ";
		sqlQuery = sqlQuery + colList + " VALUES " + valList ;
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "sqlQuery = " + sqlQuery);
		PreparedStatement stmt = conn.prepareStatement(sqlQuery);
		return stmt;
	}

  /**
   * Binds one parent-table row and adds it to the batch; returns false, adding nothing, when an
   * owner lookup fails so processEntity can skip the entry. DN, container DN and supervisor come
   * first: services take their owner's supervisor and their own erparent, containers a supervisor
   * or sponsor attribute chosen by custom class, accounts and system users the owner's supervisor
   * and erparent, and other entities their own ersupervisor or ersponsor. The remaining parameters
   * follow getParentPrepStmt's column order.
   */
  private static boolean populateParentTable(String entityName, ArrayList columns,
                                             DirectoryObjectEntity doe, boolean populateClass, java.sql.PreparedStatement stmt, String category,
                                             PersonSearch personSearch, DistinguishedName orgDN,
                                             DistinguishedName tenantDN) throws java.sql.SQLException,
      LdapException,
      ModelCommunicationException,
      ObjectNotFoundException {
    final String thisMethod = "populateParentTable";
    ColumnWrapper column = null;
    DirectoryObject object = doe.getDirectoryObject();
    AttributeValue av = null;
    String value = "";
    int index = 1; // Index of value in prepared query
    DirectoryObject personObj = null;
    String contDN = "";
    String supervisor = "";
    // Accounts and system users are recognised by entity name or category and take the owner-based
    // branch further down; every other entity takes this branch.
    if (!entityName.equals("Account") && !"Account".equals(category) && !"SystemUser".equals(category)) {
      // Grab the container DN and supervisor of non-account entities.
      if (entityName.equals("Service") || category.equalsIgnoreCase("Service")) {
        PersonEntity person = null;
        av = object.getAttribute("owner");
        if (av != null) {
          // With no PersonSearch supplied the owner is not looked up and the supervisor stays
          // empty; only a missing owner entry makes the method return false.
          try {
            // Look up the owner to get its supervisor
            if (personSearch != null) {
              person = personSearch.lookup(new DistinguishedName(av.getString()));
              personObj = person.getDirectoryObject();
              av = personObj.getAttribute("ersupervisor");
              supervisor = av == null ? "" : av.getString();
              personObj = null;
              person = null;
            }
          } catch (ObjectNotFoundException onfe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, onfe,
                                  onfe.getMessage());
            return false;
          }
        }
        av = object.getAttribute("erparent");
        contDN = av == null ? "" : av.getString();

      } else if (entityName.equals("OrganizationalContainer")) {
        String targetClass = doe.getProfile().getCustomClass();
        // The supervisor attribute depends on the profile's custom class, compared without case:
        // locality and organizationalunit use ersupervisor, erBPOrg uses ersponsor, and any other
        // class gets an empty supervisor.
        if (targetClass.equalsIgnoreCase("locality") || targetClass.equalsIgnoreCase("organizationalunit")) {
          av = object.getAttribute("ersupervisor");

        } else if (targetClass.equalsIgnoreCase("erBPOrg")) {
          av = object.getAttribute("ersponsor");
        } else {
          av = null;
        }
        supervisor = av == null ? "" : av.getString();
        av = object.getAttribute("erparent");
        contDN = av == null ? "" : av.getString();
      } else {
        // Business partner persons and organizations use the sponsor as supervisor
        if ("BPPerson".equals(category) || entityName.equalsIgnoreCase("BPOrganization")) {
          av = object.getAttribute("ersponsor");
        } else {
          av = object.getAttribute("ersupervisor");
        }
        supervisor = av != null ? av.getString() : "";
        av = object.getAttribute("erparent");
        contDN = av == null ? "" : av.getString();

      }

    } else {
      // Grab the container DN and supervisor
      PersonEntity person = null;
      av = object.getAttribute("owner");
      if (av != null) {
        try {
          // Look up the owner to get its supervisor and container
          if (personSearch != null) {
            person = personSearch.lookup(new DistinguishedName(av.getString()));
            personObj = person.getDirectoryObject();
            av = personObj.getAttribute("ersupervisor");
            supervisor = av == null ? "" : av.getString();
            av = personObj.getAttribute("erparent");
            contDN = av == null ? "" : av.getString();
            personObj = null;
            person = null;
          }
        } catch (ObjectNotFoundException onfe) {
          traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, onfe,
                                onfe.getMessage());
          return false;
        }
      } else {

        // An account with no owner attribute is placed in the organization DN derived from its
        // search context by processEntity, or in a single space when that context has no
        // organization part.
        if (orgDN != null) {
          contDN = orgDN.toString();
        } else
          contDN = " ";
      }// end owner else
    }

    // Putting DN in first column
    String dn = object.getDistinguishedName().toString();
    // Positions 1 to 3 are fixed and correspond to DN, CONTAINERDN and SUPERVISOR in the statement
    // from getParentPrepStmt.
    stmt.setString(index++, dn);
    // Putting ER_PARENT into second column

    stmt.setString(index++, contDN);
    // Putting suppervisor into third column
    value = supervisor;
    // The supervisor is cut to 255 characters, the same limit applied to every other staged value.
    if(value.length()>255)
        value=value.substring(0, 255);
    stmt.setString(index++, value);

    av = null; // Garbage collect

    // TARGETCLASS is bound fourth only when the statement was built with it; the flag must match
    // the one passed to getParentPrepStmt or every later parameter position shifts by one.
    if (populateClass) {
      stmt.setString(index++, doe.getProfile().getCustomClass());
    }

    // Fill in the remaining columns
    for (int i = 0; i < columns.size(); i++) {
      // The columns here come from the single-valued list, so each one consumes exactly one
      // parameter, in the order getParentPrepStmt listed them; the multi-valued check below keeps
      // that pairing if a multi-valued column is ever passed in.
      value = "";
      column = (ColumnWrapper) columns.get(i);

      // servicetype is filled with the entry's profile name instead of a directory attribute; a
      // failure reading the profile is rethrown as SQLException and stops the population of this
      // entity.
      if (column.getAttributeName().equals("servicetype")) {
        /* servicetype is special - we 
         * are going to insert the service profile name itself
         */
        try {
          stmt.setString(index, doe.getProfile().getName());
          index++;
        } catch (Exception e) {
          traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
          StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
          throw new SQLException(e.getMessage());
        }
      } else if (!column.isMultiValued()) {

        // erparent reuses the container DN worked out above instead of rereading the attribute, so
        // for accounts it holds the owner's erparent, or the fallback organization DN.
        if (column.getAttributeName().equals("erparent")) {

          value = contDN;
          if(value.length()>255)
              value=value.substring(0, 255);
        } else if (entityName.equals("OrganizationalContainer")
        		&& (column.getAttributeName().equals("name"))) {

          ObjectProfile oProfile = doe.getProfile();
          av = object.getAttribute(oProfile.
                                   getNameAttribute()); //get the naming attribute dynamically

        } else {

          // Various parent entities are here, get their attribute values by
          // those column names.
    	 
          if(column.getAttributeName().equalsIgnoreCase("erlastaccessdate")){            // last access date is read from its mapped attribute
              // The last-access column reads whichever attribute DateAttributeHelper maps for this
              // tenant and entity, not necessarily an attribute literally named erlastaccessdate.
              av = object.getAttribute(DateAttributeHelper.getMappedAttributeForLastaccessdate(tenantDN,entityName));
          } else {
          av = object.getAttribute(column.getAttributeName());
          }
          if (av != null) {
            value = av.getString();

            // These five date attributes are parsed as directory date values and rewritten in the
            // format produced by DateStringConverter; a value that cannot be converted is stored
            // as an empty string instead of failing the row.
            if (column.getAttributeName().equalsIgnoreCase("erlastaccessdate")
                 || column.getAttributeName().equalsIgnoreCase("erlastmodifiedtime")
                 || column.getAttributeName().equalsIgnoreCase("erlaststatuschangedate")
                 || column.getAttributeName().equalsIgnoreCase("erpswdlastchanged")
                 || column.getAttributeName().equalsIgnoreCase("ercreatedate")) {

              //convert date attribute to standard format in TDS.
              try {
                AttributeDateValue attributeDate = new
                    AttributeDateValue(value, false);
                value = com.ibm.itim.workflow.util.DateStringConverter.
                    dateToString(attributeDate);
              } catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
                value = "";
              }

            }
            //truncate long values.
            if(value.length()>255)
                value=value.substring(0, 255);
          } else {

            //default values
            if (column.getAttributeName().
                equalsIgnoreCase("eraccountcompliance")) {
              // When the attribute is absent, eraccountcompliance defaults to "1" and
              // eraccountstatus to "0"; any other missing attribute is stored as an empty string.
              value = "1"; // defaults to compliant
            }
            if (column.getAttributeName().equalsIgnoreCase("eraccountstatus")) {
              value = "0";
            }

          }
        } // end else

        stmt.setString(index, value); // Put the value in the prepared statement
        av = null; // Garbage collect
        index++;
      }
    } // end for

    object = null; // Garbage collect

    // The row is only added to the batch here; processEntity decides when the parent batch is
    // executed.
    stmt.addBatch();
    return true;
  }

  /**
   * Gets prepared statements for inserting one row in each ER_ attribute child table.
   * @param columns A list of ColumnWrapper objects in order that they should
   * be added.
   * @param conn Database connection to create the statement on.
   * @return Array of prepared statements, one for each column.
   * @throws java.sql.SQLException
   */
  private static PreparedStatement[] getChildPrepStmts(ArrayList columns, Connection conn) throws
      java.sql.SQLException {
    // Returns one INSERT per multi-valued column in list order, so childPrepStmts[j] belongs to
    // multiValuedList.get(j) in processEntity. Most child tables take (DN, column);
    // erpolicymembership takes DN, member_roledn and member_name, matching the three-value
    // addEntryToDatabase. Example: column mail in table Person_mail gives INSERT INTO Person_mail
    // (DN, mail) VALUES (?, ?), spacing aside.
    String str;
    String prefix;
    String colList;
    String valList;
    ColumnWrapper col;
    PreparedStatement[] stmts = new PreparedStatement[columns.size()];

    for (int i = 0; i < columns.size(); i++) {
      col = (ColumnWrapper) columns.get(i);

      prefix = new StringBuffer().append("INSERT INTO ").append(col.getTableName()).append(" ").toString();
      str = col.getColumnName();

      if (str.toLowerCase().equals("erpolicymembership")) {
        colList = " (DN, member_roledn, member_name) ";
        valList = " (?, ?, ?) ";

        String sqlQuery = new StringBuffer().append(prefix).append(colList).append(
            " VALUES ").append(valList).toString();
        PreparedStatement stmt = conn.prepareStatement(sqlQuery);
        stmts[i] = stmt;
      } else {
        colList = new StringBuffer().append(" (DN, ").append(str).append(") ").toString();
        valList = " (?, ?) ";

        String sqlQuery = new StringBuffer().append(prefix).append(colList).append(
            " VALUES ").append(valList).toString();
        PreparedStatement stmt = conn.prepareStatement(sqlQuery);
        stmts[i] = stmt;
      }

    }
    return stmts;
  }

  /**
   * Gets the DNs of the services targeted by the policy.
   * @param policy The provisioning policy.
   * @return Collection of the service DNs as strings
   * @throws PartitionException
   * @throws PolicyAuthorityException
   */
  public static Collection getPolicyTargets(ProvisioningPolicy policy) throws
      PartitionException, PolicyAuthorityException {
    // Collects the entitlement targets in a set and lets CombinedServiceTargetIterator resolve
    // them, within the policy's scope under the tenant, to service DNs that are returned as
    // strings; the iterator is closed once it has been drained.
    final String thisMethod = "getPolicyTargets";
    Collection retval = new Vector();

    traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod,
                     new StringBuffer().append("policy added = ").append(policy.
                                                                         getDistinguishedName().
                                                                         getAsString()).toString());
    // The HashSet keeps each target that compares equal only once, so a target shared by several
    // entitlements is passed to the iterator a single time.
    Set targets = new HashSet();
    Collection entitlements = policy.getEntitlements();
    Iterator itr = entitlements.iterator();
    while (itr.hasNext()) {
      Entitlement entitlement = (Entitlement) itr.next();
      targets.add(entitlement.getTarget());
    }

    CompoundDN orgDN = new CompoundDN(getTenantDN());
    //and retrieve all service dns with one time
    CombinedServiceTargetIterator serviceTargetIterator = new
        CombinedServiceTargetIterator(orgDN, targets, policy.getScope());
    while (serviceTargetIterator.hasNext()) {
      String dn = serviceTargetIterator.next().toString();
      retval.add(dn);
    }
    serviceTargetIterator.close();
    serviceTargetIterator = null;
    entitlements = null;

    targets = null;

    return retval;
  }

  /**
   * Populates a child table.
   * <p>
   * <br>It is an error to pass in multi-valued attributes that are part of the
   * parent table (e.g., objectclass).
   * @param entityName The type of table object being populated - e.g. Service.
   * @param batchSize Number of rows to batch at a time.
   * @param attrName Name of the child attribute to populate from.
   * @param entity The entity whose attribute values are inserted.
   * @param stmt Prepared statement that inserts one row into this child table.
   * @return number of items waiting to be added in a batch.
   * @throws SQLException If any part of the process fails.
   */
  public static int populateChildTable(String entityName, int batchSize, String attrName,
                                       DirectoryObjectEntity entity, PreparedStatement stmt) throws
      SQLException {
    // Adds the rows of one multi-valued attribute of one entity to the child statement and returns
    // how many are still pending. Full batches are executed inside, so the return value lies
    // between 0 and batchSize - 1: seven policy targets with batchSize 3 execute twice and return
    // 1. Policy targets and memberships are computed from the policy object; every other attribute
    // is read from the directory object.
    int remainBatch = 0;
    final String thisMethod = "populateChildTable";

    DirectoryObject object = entity.getDirectoryObject();
    String dn = object.getDistinguishedName().toString();

    if (entityName.equalsIgnoreCase("ProvisioningPolicy") && attrName.equalsIgnoreCase(
        "erpolicytarget")) {

      ProvisioningPolicyEntity policyEntity = (ProvisioningPolicyEntity) entity;
      ProvisioningPolicy policy = (ProvisioningPolicy) object;
      Collection serviceDNs = null;
      // If the targets cannot be resolved, the policy simply gets no target rows; the failure is
      // only traced and 0 is returned.
      try {
        serviceDNs = getPolicyTargets(policy);
      } catch (Exception e) {
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
        return remainBatch;
      }

      // add service dns to prepared stmt.
      Iterator itr = serviceDNs.iterator();
      int i = 0;
      while (itr.hasNext()) {
        String serviceDN = (String) itr.next();
        addEntryToDatabase(dn, serviceDN, stmt);
        i++;
        if (i == batchSize) {
          stmt.executeBatch();
          i = 0;
        }
      }
      serviceDNs = null;
      remainBatch = i;
    } else if (entityName.equalsIgnoreCase("ProvisioningPolicy") && attrName.equalsIgnoreCase(
        "erpolicymembership")) {

      ProvisioningPolicyEntity policyEntity = (ProvisioningPolicyEntity) entity;
      ProvisioningPolicy policy = (ProvisioningPolicy) object;
      new CompoundDN(getTenantDN());
      Collection memberships = policy.getMemberships();
      Iterator membershipItr = memberships.iterator();
      int i = 0;
      RoleSearch roleSearch = new RoleSearch();

      while (membershipItr.hasNext()) {
        Membership membership = (Membership) membershipItr.next();
        // Organizational-role memberships store the role DN and the role's name, all-persons
        // membership stores one fixed marker string in both columns, and any other membership type
        // adds no row. A role that cannot be looked up is traced and skipped.
        if (membership.getMembershipType() == Membership.TYPE_ORGANIZATIONAL_ROLE) {
          // role membership
          String roleDN = membership.getMembershipName();
          RoleEntity role = null;
          try {
            role = roleSearch.lookup(new DistinguishedName(roleDN));
          } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            continue;
          }
          if (role != null) {
            addEntryToDatabase(dn, roleDN, role.getDirectoryObject().getName(), stmt);
            i++;
          }
        } else if (membership.getMembershipType() == Membership.TYPE_ALL_PERSONS) {
          // membership of all persons
          addEntryToDatabase(dn, "provisioningMemberTypeAllPerson",
                             "provisioningMemberTypeAllPerson", stmt);
          i++;
        }
        if (i == batchSize) {
          stmt.executeBatch();
          i = 0;
        }
      }

      memberships = null;
      remainBatch = i;
    } else {
      // Every other attribute goes through the private overload, which stores one row per value
      // and a placeholder row when the attribute is absent.
      AttributeValue av = object.getAttribute(attrName);
      remainBatch = populateChildTable(dn, batchSize, entityName, attrName, av, stmt);
      av = null; // Garbage collect
    }// end else

    object = null; // Garbage collect

    return remainBatch;
  }

  /*
   * Inserts a single row into the provided prepared statement.
   * Precondition: Prepared statement takes 2 parameters, both strings.
   */
  private static void addEntryToDatabase(String val1, String val2,
                                         PreparedStatement stmt)
      throws SQLException {
    // Values are only added to the batch; nothing reaches the database until the caller executes
    // the statement.
    stmt.setString(1, val1);
    stmt.setString(2, val2);
    stmt.addBatch();
  }

  /*
   * Inserts a single row into the provided prepared statement.
   * Precondition: Prepared statement takes 3 parameters, all strings.
   */
  private static void addEntryToDatabase(String val1, String val2,
                                         String val3,
                                         PreparedStatement stmt)
      throws SQLException {
    stmt.setString(1, val1);
    stmt.setString(2, val2);
    stmt.setString(3, val3);
    stmt.addBatch();
  }

  /**
   * Helper method to insert all of the values of the specified attribute
   * into the specified prepared statement.
   * @param dn DN to insert for first prepared statement value.
   * @param batchSize batch size to do commits at
   * @param entityName The type of table object being populated - e.g. Service.
   * @param attrName Name of the attribute that is being inserted.
   * @param av Attribute value from which to extract values.
   * @param stmt PreparedStatement to populate.
   * @return items remaining in a batch.
   * @throws SQLException if something goes wrong populating the attribute.
   */
  private static int populateChildTable(String dn,
                                        int batchSize, String entityName,
                                        String attrName, AttributeValue av,
                                        PreparedStatement stmt)
      throws SQLException {
    final String thisMethod = "populateChildTable";
    Object objValue = null;
    String value;
    Iterator itrValues = null;
    int i = 0;

    // A present attribute gives one row per non-null value. An absent attribute still gives
    // exactly one row so the DN appears in the child table: "DUMMYDN" for the owner of a service
    // and an empty string otherwise.
    if (av != null) {
      Collection values = av.getValues();
      itrValues = values.iterator();

      while (itrValues.hasNext()) {
        objValue = itrValues.next();

        // skip null values
        if(objValue==null) continue;

        // A non-String value is traced as a failed cast and then stored through its toString form.
        try {
          value = (String) objValue;
        } catch (ClassCastException cce) {
          traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, cce,
                                cce.getMessage());
          value = objValue.toString();
        }

        if (value.length() > 255) {
          value = value.substring(0, 255);
        }

        addEntryToDatabase(dn, value, stmt);
        i++;
        // The count restarts after each executed batch, so the value returned is the number of
        // rows added since the last execution.
        if (i == batchSize) {
          stmt.executeBatch();
          i = 0;
        }
      } // end while

      values.clear();
      values = null;
    } else {

      if (entityName.equalsIgnoreCase("Service") && attrName.equalsIgnoreCase(
          "owner")) {
        // Add a dummy entry
        value = "DUMMYDN";
      } else {
        value = "";
      }
      addEntryToDatabase(dn, value, stmt);
      i++;
      if (i == batchSize) {
        stmt.executeBatch();
        i = 0;
      }
    }

    return i;
  } // end popChldTbl

  /**
   * Populates the parent table and all child tables for the specified entity.
   * <p>
   * Marks the new entity columns as available for reporting and populates
   * the tables of the entity in the tenant represented by tenantDN.
   * @param tenantDN DN of the tenant.
   * @param entityName The type of table to populate - - e.g. Service.
   * @param allContainers The containers to process.
   * @param batchSize The number of commits to do per batch.
   * @param implicitOnly If true, only populate those attributes which are
   * implicitly mapped.
   * @param conn Database connection.
   * @throws SQLException If any unrecoverable error occurs in database.
   * @throws LdapException
   * @throws ObjectNotFoundException
   * @throws ProcessingErrorException
   * @throws EnroleAuthorizationException
   * @throws ModelCommunicationException
   * @throws PartialResultsException
   * @throws FilterConversionSQLException
   */
  public static void populateEntity(DistinguishedName tenantDN,
                                    String entityName, Collection allContainers, int batchSize,
                                    boolean implicitOnly, Connection conn)
      throws SQLException, LdapException, ProcessingErrorException,
      EnroleAuthorizationException, ObjectNotFoundException,
      ModelCommunicationException, FilterConversionSQLException,
      PartialResultsException {
    // Picks the columns to stage, only implicitly mapped ones for an incremental load and every
    // non-DN column otherwise, marks them available in ENTITY_COLUMN, looks up the entity's parent
    // table and hands everything to processOrgCont, then commits. The column list for a full load
    // matches the entity name exactly, while the UPDATE matches it without case. The final commit
    // covers everything the connection has not already committed.
    final String thisMethod = "populateEntity";    
    Collection columns = null;
    if (implicitOnly) {
      //get only implicitly mapped when doing incremental load
      columns = getNewImplicitColumnsToStage(entityName, conn);
    } else {
      //get all implicit/explicit not password when doing total load
      columns = getNewColumnsToStage(entityName, conn);
    }

    // Mark the staged columns as available for reporting.
    StringBuffer queryBuff = new StringBuffer(
    		new StringBuffer().append("UPDATE ENTITY_COLUMN ")
    		.append("SET ").append("AVAILABLE_FOR_REPORTING = 'available' ")
    		.append("WHERE LOWER(ENTITY_COLUMN.ENTITY_NAME) = LOWER('")
    		.append(entityName == null ? null : entityName.replace("'", "''"))
    		.append("')")
    		.toString()
    		);
 
    //if doing incremental load implicit column ater modification need to make available to reporting
    if (implicitOnly) {
      queryBuff.append(" AND IMPLICITLY_MAPPED = 'Y'");
    }
    // Single quotes in the entity name are doubled because the name is concatenated into the SQL
    // text; a name A'B is written as A''B.
    PreparedStatement pstmt = conn.prepareStatement(queryBuff.toString());
    traceLogger.text(Level.DEBUG_MID,
    		            CLASS_NAME, thisMethod, queryBuff.toString());
    try {
      pstmt.executeUpdate();
    } finally {
      DBConnectionManager.safeClose(pstmt);
    }

    // Now, populate tables one for each column
    String tableName = getEntityTableName(entityName, conn);    

    // Now, handle by object types and add an entry to database for each
    processOrgCont(tenantDN, entityName, tableName, columns, allContainers, batchSize, implicitOnly, conn);
    
    conn.commit();
    columns.clear();
    columns = null;
  } // end popuEntity

  private static Collection getServiceDNs(CompoundDN logicalContext,
                                          SearchParameters params) throws
      LdapException {
    // Searches every service under the context and returns their DNs. When the caller's parameters
    // request no attributes, only erservicename is requested, which changes the caller's
    // SearchParameters object. Each entry is removed from the iterator after use, and the results
    // are cleared and closed in the finally block.
    final String thisMethod = "getServiceDNs";
    String filter = "(objectclass=*)";
    Collection returnServices = new ArrayList();
    SearchResults sr = null;
    SearchResultsIterator itrResults = null;
    Collection returnAttrs = new ArrayList();
    returnAttrs.add("erservicename");

    DirectoryObjectEntity doe = null;

    // Setting the attribute list only when it is empty preserves any list the caller already
    // chose.
    if (params.getAttributes().isEmpty()) {
      params.setAttributes(returnAttrs);
    }

    try {
      ServiceSearch searchObj = new ServiceSearch();
      sr = searchObj.searchByFilter(logicalContext, filter,
          params);
      itrResults = sr.iterator();

      while (itrResults.hasNext()) {
        doe = (DirectoryObjectEntity) itrResults.next();
        returnServices.add(doe.getDirectoryObject().getDistinguishedName());
        itrResults.remove();
        doe = null;
      }

    } catch (Exception e) {
      traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e.getMessage());
      throw new LdapException(e.getMessage());
    } finally {
      if (null != sr) {
        sr.clear();
        sr.close();
        sr = null;
      }
    }

    return returnServices;
  }

    /**
     * Inserts dummy policy target entries for every service that has no
     * staged policy target, and the dummy parent entry for provisioning
     * policy if it is not present yet.
     */
    public static void insertDummyPolicyTargets(String entityName, PreparedStatement parentPrepStmt, ArrayList singleValuedList, Connection conn) throws ModelCommunicationException,
            ObjectNotFoundException, SQLException, LdapException {
        final String thisMethod = "insertDummyPolicyTargets";
        PreparedStatement targetPresenceCheck = null;
        ResultSet testRS = null;
        boolean dummyInParentInserted = false;
        SearchParameters sp = new SearchParameters();
        sp.setScope(SearchParameters.SUBTREE_SCOPE);
        CompoundDN logicalContext = getLogicalContext();
        // Every service in the tenant is read, and the loop below runs one provpolicy_targets
        // query per service.
        Collection allServices = getServiceDNs(logicalContext, sp);
        final String DUMMY_DN = "DUMMYDN";
        final String EXTRA_TABLE_CHK = "SELECT * FROM ProvisioningPolicy WHERE DN = ?";
        final String DUMMY_TARGET_CHK = "SELECT * FROM provpolicy_targets WHERE erpolicytarget = ?";
        String colName = DUMMY_DN;
        // The parent dummy row is inserted at most once: this check finds an existing DUMMYDN
        // policy row, and the flag set below stops later services from inserting another. Because
        // processOrgCont inserts that row on the same connection before calling this method, the
        // check normally finds it there.
        PreparedStatement checkParentDummy = conn.prepareStatement(EXTRA_TABLE_CHK);
        checkParentDummy.setString(1, colName);
        testRS = checkParentDummy.executeQuery();
        if (null != testRS && testRS.next()) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Dummy present in: ProvisioningPolicy");
            dummyInParentInserted = true;
        }
        DBConnectionManager.safeClose(testRS);
        DBConnectionManager.safeClose(checkParentDummy);

        targetPresenceCheck = conn.prepareStatement(DUMMY_TARGET_CHK);

        Iterator allServicesIterator = allServices.iterator();

        // Each service DN that appears in no provpolicy_targets row gets a target row under
        // DUMMYDN, inserted immediately rather than batched.
        while (allServicesIterator.hasNext()) {
            String serviceDN = ((DistinguishedName) allServicesIterator.next()).toString();

            targetPresenceCheck.setString(1, serviceDN);
            testRS = targetPresenceCheck.executeQuery();

            if ((null != testRS) && testRS.next()) {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, new StringBuffer().append("No need for dummy policy target for: ").append(serviceDN).toString());
            } else {
                insertDummyChildEntries(entityName, "erpolicytarget", serviceDN, conn);
                if (dummyInParentInserted == false) {
                    insertDummyParentDN(entityName, parentPrepStmt, singleValuedList);
                    dummyInParentInserted = true;
                }
            }
            DBConnectionManager.safeClose(testRS);
        }

        DBConnectionManager.safeClose(targetPresenceCheck);

    }

    /**
     * Stages the given entity for all organizational containers, then inserts
     * dummy entries where needed and creates primary keys and indices.
     */
    private static void processOrgCont(DistinguishedName tenantDN, String entityName, String tableName, Collection columns, Collection allContainers, int batchSize, boolean implicitOnly, Connection conn)
            throws ModelCommunicationException, ProcessingErrorException, ObjectNotFoundException, SQLException, LdapException, FilterConversionSQLException, PartialResultsException {
        // The steps run in a fixed order: statements are prepared, rows are staged container by
        // container, dummy rows are added, the statements are closed, and only then are primary
        // keys and indices created.
        final String thisMethod = "processOrgCont";
        ColumnWrapper col = null;
        // This flag is to check if entity corresponds to a custom class that
        // is to be appended with ITIM_
        boolean populateClass = Helper.customClassToBeStaged(entityName);

        // Splitting the columns keeps the single-valued ones for the parent statement and makes
        // childPrepStmts[j] correspond to multiValuedList.get(j) in processEntity.
        ArrayList multiValuedList = getMultiValuedList(columns);
        ArrayList singleValuedList = getSingleValuedList(columns);

        PreparedStatement parentPrepStmt = getParentPrepStmt(tableName, singleValuedList, populateClass, conn);
        PreparedStatement childPrepStmts[] = getChildPrepStmts(multiValuedList, conn);
        String category = getCategory(entityName);

        // This is to flag the existence of the
        // special attribute for policy targets
        Collection returnAttrs = new ArrayList();
        boolean erpolicytargetPresent = false;
        Iterator singleValuedListItr = singleValuedList.iterator();

        // returnAttrs becomes the attribute list requested from the directory: every staged
        // attribute, the naming attribute of the category, the supervisor or sponsor attribute
        // and, for policies with targets, erentitlements; installing it limits each search to
        // those attributes.
        while (singleValuedListItr.hasNext()) {
            ColumnWrapper cw = (ColumnWrapper) singleValuedListItr.next();
            returnAttrs.add(cw.getAttributeName());
        }

        Iterator multiValuedListItr = multiValuedList.iterator();

        while (multiValuedListItr.hasNext()) {
            String mvAttrName = ((ColumnWrapper) multiValuedListItr.next()).getAttributeName();

            if (entityName.equalsIgnoreCase("ProvisioningPolicy")) {
                if (mvAttrName.equalsIgnoreCase("erpolicytarget")) {
                    erpolicytargetPresent = true;
                }
            }

            returnAttrs.add(mvAttrName);
        }

        // To get the appropriate search attribute value
        // for the entity's category
        if (category != null
                && (category.equalsIgnoreCase("Account")
                        || category
                                .equalsIgnoreCase("SystemUser")
                        || category
                                .equalsIgnoreCase("Service")
                        || category
                                .equalsIgnoreCase("OrganizationalContainer")
                        || category
                                .equalsIgnoreCase("Role") || entityName
                        .equalsIgnoreCase("Person"))) {

            if (category.equalsIgnoreCase("Account")
                    || category
                            .equalsIgnoreCase("SystemUser")) {
                returnAttrs
                        .add("eruid");
            }
            if (category
                    .equalsIgnoreCase("Service")) {
                returnAttrs
                        .add("erservicename");
            }
            if (category.equalsIgnoreCase("Role")) {
                returnAttrs
                        .add("errolename");
            }
        } else {
            // For other categories the profile's naming attribute is requested, with InetOrgPerson
            // resolved through the Person profile.
            ObjectProfile objProfile = null;
            if (entityName.equalsIgnoreCase("InetOrgPerson")) {
                objProfile = ProfileLocator.getProfileByName(tenantDN,
                        "Person");
            } else {
                objProfile = ProfileLocator.getProfileByName(tenantDN,
                        entityName);
            }
            if (objProfile != null) {
                returnAttrs.add(objProfile.getNameAttribute());
                if (!returnAttrs.contains(objProfile.getNameAttribute()))
                    returnAttrs.add(objProfile.getSearchAttribute());
            }
        }

        // To get all supervisor DNs for a given entity
        if (category
                .equalsIgnoreCase("BPPerson")
                || entityName
                        .equalsIgnoreCase("BPOrganization")) {
            returnAttrs
                    .add("ersponsor");
        } else {
            returnAttrs
                    .add("ersupervisor");
        }

        // To get erentitlements for policy only if the policy
        // target is staged
        if (entityName
                .equalsIgnoreCase("ProvisioningPolicy")
                && erpolicytargetPresent) {
            returnAttrs
                    .add("erentitlements");
        }

        // getSearchRequest throws LdapException for a name with no category, so an unknown entity
        // stops here before any row is written.
        SearchRequest searchRequest = getSearchRequest(entityName);

        // The attribute list is only installed when the request has none yet; organizational
        // container searches are left without it.
        if (!(entityName
                .equalsIgnoreCase("OrganizationalContainer"))) {
            SearchParameters searchParameters = searchRequest
                    .getSearchParameters();
            if (searchParameters.getAttributes().isEmpty()) {
                searchParameters.setAttributes(returnAttrs);
                searchRequest.setSearchParameters(searchParameters);
            }
        }

        SearchRequest asearchRequest = null;
        SearchParameters asearchParameters = null;
        // Accounts also stage system users, which need a separate search request built for the
        // SystemUser profile with the same attribute list.
        if (entityName.equals("Account")) {
            asearchRequest = getSearchRequest(SystemUser.PROFILE_NAME);
            asearchParameters = asearchRequest.getSearchParameters();
            if (asearchParameters.getAttributes().isEmpty()) {
                asearchParameters.setAttributes(returnAttrs);
                asearchRequest.setSearchParameters(asearchParameters);
            }
        }

        PersonSearch personSearch = null;
        // A PersonSearch is created only for entities whose parent rows need an owner lookup;
        // populateParentTable skips the lookup when it is null.
        if (entityName.equalsIgnoreCase("Account")
                || entityName.equalsIgnoreCase("Service")
                || category.equalsIgnoreCase("Account")
                || category
                        .equalsIgnoreCase("SystemUser")
                || category.equalsIgnoreCase("Service")) {
            personSearch = new PersonSearch();
        }

        ArrayList orgList = null;
        if (entityName.equalsIgnoreCase("Account")
                || category.equalsIgnoreCase("Account")
                || category
                        .equalsIgnoreCase("SystemUser")) {
            // Accounts and system users are searched only in organization containers, so the
            // organization list is loaded once here and tested with contains for each container.
            orgList = getOrganizations();
        }

        // containerNum counts every container visited, organization or not; processEntity and
        // getOrganizationalContainerData treat 0 as the signal for first-container-only work.
        Iterator containersItr = allContainers.iterator();
        int containerNum = 0;

        while (containersItr.hasNext()) {
            OrganizationalContainerEntity oce = (OrganizationalContainerEntity) containersItr
                    .next();

            if (entityName
                    .equalsIgnoreCase("Account")
                    || category.equalsIgnoreCase("Account")
                    || category
                            .equalsIgnoreCase("SystemUser")) {

                // For accounts and system users, containers that are not organizations are
                // skipped.
                if (orgList.contains(oce)) {

                    traceLogger
                            .text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, new StringBuffer().append(
                                    "Got an Organization ...")
                                    .append(containerNum).toString());

                    if (entityName
                            .equalsIgnoreCase("Account")) {

                        Collection accountProfiles = ProfileLocator
                                .getProfileByCategory(tenantDN,
                                        "Account");
                        Iterator accountProfilesItr = accountProfiles
                                .iterator();

                        // Each account profile is searched separately in this organization, and
                        // DateAttributeHelper adjusts the request's last-access attribute for the
                        // tenant before each search.
                        while (accountProfilesItr.hasNext()) {
                            ObjectProfile op = (ObjectProfile) accountProfilesItr
                                    .next();
                            searchRequest.setObjectProfileName(op.getName());

                            DateAttributeHelper.modifySearchRequestForLastAccessAttr(tenantDN, searchRequest);
                            processEntity(entityName, op.getName(), oce,
                                    populateClass, conn, singleValuedList,
                                    multiValuedList, searchRequest, batchSize,
                                    containerNum, tenantDN, parentPrepStmt,
                                    childPrepStmts, category, personSearch);
                            op = null;
                            accountProfilesItr.remove();
                        }

                        accountProfiles.clear();
                        accountProfiles = null;

                        // do this just once per all containers
                        if (containerNum == 0) {
                            // System users are staged into the account tables with the separate
                            // system-user request and the SystemUser profile name.
                            processEntity(entityName,
                                    SystemUser.PROFILE_NAME, oce,
                                    populateClass, conn, singleValuedList,
                                    multiValuedList, asearchRequest, batchSize,
                                    containerNum, tenantDN, parentPrepStmt,
                                    childPrepStmts, category, personSearch);
                        }
                    } else if (category
                            .equalsIgnoreCase("SystemUser")) {

                        // do this just once per all containers
                        if (containerNum == 0) {
                            processEntity(entityName, entityName, oce,
                                    populateClass, conn, singleValuedList,
                                    multiValuedList, searchRequest, batchSize,
                                    containerNum, tenantDN, parentPrepStmt,
                                    childPrepStmts, category, personSearch);
                        }

                    } else {
                        DateAttributeHelper.modifySearchRequestForLastAccessAttr(tenantDN, searchRequest);
                        processEntity(entityName, entityName, oce,
                                populateClass, conn, singleValuedList,
                                multiValuedList, searchRequest, batchSize,
                                containerNum, tenantDN, parentPrepStmt,
                                childPrepStmts, category, personSearch);
                    }
                }
            } else if (entityName
                    .equalsIgnoreCase("Person")) {
                // Person profiles are staged one by one. Each profile's naming attribute is added
                // to the request's attribute list when that list is non-empty and lacks it, so the
                // list only grows as profiles are processed.
                SearchParameters searchParams = searchRequest
                        .getSearchParameters();
                Collection searchAttrs = searchParams.getAttributes();
                Collection personProfiles = ProfileLocator.getProfileByCategory(
                        tenantDN, "Person");
                Iterator personProfilesItr = personProfiles.iterator();
                while (personProfilesItr.hasNext()) {
                    ObjectProfile op = (ObjectProfile) personProfilesItr.next();
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
                            new StringBuffer().append("Person profile name -")
                                    .append(op.getName()).toString());
                    if (!(searchAttrs.isEmpty()))
                        if (!searchAttrs.contains(op.getNameAttribute())) {
                            searchAttrs.add(op.getNameAttribute());
                            searchParams.setAttributes(new ArrayList(searchAttrs));
                            searchRequest.setSearchParameters(searchParams);
                        }

                    searchRequest.setObjectProfileName(op.getName());
                    processEntity(entityName, op.getName(), oce, populateClass,
                            conn, singleValuedList, multiValuedList,
                            searchRequest, batchSize, containerNum, tenantDN,
                            parentPrepStmt, childPrepStmts, category,
                            personSearch);
                    op = null;
                    personProfilesItr.remove();
                }
                personProfiles.clear();
                personProfiles = null;
            } else {
                processEntity(entityName, entityName, oce, populateClass, conn,
                        singleValuedList, multiValuedList, searchRequest,
                        batchSize, containerNum, tenantDN, parentPrepStmt,
                        childPrepStmts, category, personSearch);
            }

            containerNum++;

            // Organization is staged from the first container only
            if (entityName.equals("Organization")) {
                break;
            }
        }

        personSearch = null;

        // Insert a dummy parent entry for Person, and a dummy cn entry if a
        // cn column is staged
        if (entityName.equalsIgnoreCase("Person")) {
            insertDummyParentDN(entityName, parentPrepStmt, singleValuedList);
            Iterator colItr = columns.iterator();
            while (colItr.hasNext()) {
                ColumnWrapper currentCol = (ColumnWrapper) colItr.next();
                if (currentCol.getAttributeName().equalsIgnoreCase("cn")) {
                    insertDummyChildEntries(entityName, "cn", "", conn);
                    break;
                }
            }

        }
        // Specifically for handling cases w/ dummy entries for provisioning
        // policy
        if (entityName.equalsIgnoreCase("ProvisioningPolicy")) {
            insertDummyParentDN(entityName, parentPrepStmt, singleValuedList);
            Iterator colItr = columns.iterator();
            while (colItr.hasNext()) {
                ColumnWrapper currentCol = (ColumnWrapper) colItr.next();
                if (currentCol.getAttributeName().equalsIgnoreCase(
                        "erpolicytarget")) {
                    // This runs once for each erpolicytarget column found in the list; with one
                    // such column the dummy targets are inserted once.
                    insertDummyPolicyTargets(entityName, parentPrepStmt,
                            singleValuedList, conn);
                }
            }
        }

        // The staging statements are closed before any DDL runs, so primary keys and indices are
        // created only after every row of every container is in place.
        DBConnectionManager.safeClose(parentPrepStmt);
        for (int i = 0; i < childPrepStmts.length; i++)
            DBConnectionManager.safeClose(childPrepStmts[i]);

        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
                new StringBuffer().append(
                        "Creating primary key constraints for ...").append(
                        entityName).toString());

        // Only DN is used as the key, on each single-valued table of the entity.
        createPrimaryKeyConstraintsForData(entityName, populateClass, conn);

        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
                new StringBuffer().append("Creating database indices for ...")
                        .append(entityName).toString());

        createIndices(entityName, implicitOnly, conn);

    }

    /**
     * Stages organization ACIs for every system user that has a system role
     * of a category other than 1, executing the statements in batches.
     * 
     * @param oce
     *            organizational container entity
     * @param attribsArr
     *            attribute names
     * @param users
     *            system users
     * @param targetClass
     *            target class of the ACIs
     * @param stmt
     *            statements to stage into
     * @param batchSize
     *            number of users per batch
     * @param populateClass
     *            whether the class is to be staged
     */
    private static void updateOrganizationACI(OrganizationalContainerEntity oce, String attribsArr[], Collection users, String targetClass, PreparedStatement[] stmt, int batchSize, boolean populateClass)
            throws SQLException, ModelCommunicationException, ObjectNotFoundException {
        // Called by processACI with the organization's parent container and the class name
        // "Organization"; each qualifying user gets a user, supervisor and self row.
        final String thisMethod = "updateOrganizationACI";

        final String filter = "Default";
        final String sqlFilter = "DefaultSQL";

        // The class is lower-cased, so the call from processACI passes "organization" to the
        // staging calls, the spelling updateAllowedAttribsACIs uses in its TARGETCLASS conditions.
        targetClass = targetClass.toLowerCase();

        int numAttribs = attribsArr.length;
        int intArr[] = new int[numAttribs];

        // Only the name column is marked readable; every other column gets 0. Example: attributes
        // [a, name, b] give the permission array [0, 1, 0].
        for (int i = 0; i < numAttribs; i++) {
            if (attribsArr[i].equalsIgnoreCase("name"))
                intArr[i] = 1;
        }

        Iterator usersItr = users.iterator();
        int i = 0;

        while (usersItr.hasNext()) {
            SystemUserEntity systemUser = (SystemUserEntity) usersItr.next();

            // skip users whose system roles are all of category 1
            boolean skipUser = true;
            Collection groups = getSystemRoleNames(systemUser);
            Iterator grpsItr = groups.iterator();

            while (grpsItr.hasNext()) {
                SystemRoleEntity group = (SystemRoleEntity) grpsItr.next();
                int roleCategory = ((SystemRole) group.getDirectoryObject())
                        .getCategory();
                if (roleCategory != SystemRole.ENDUSER_CATEGORY) {
                    skipUser = false;
                    break;
                }
            }

            if (skipUser)
                continue;

            boolean entryAddedToDB = false;

            String userDN = systemUser.getDirectoryObject()
                    .getDistinguishedName().toString();

            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod,
                    new StringBuffer().append("stage for user ").append(
                            systemUser).toString());
            // Three rows are staged per user, in the order user, supervisor and self, matching
            // stmt[0], stmt[1] and stmt[2], all with the same permission array.
            ACISynchronization.stageACIs(userDN, oce, intArr, stmt[0],
                    populateClass, targetClass, filter, sqlFilter);

            ACISynchronization.stageSupervisorACIs(userDN, oce, intArr, true,
                    stmt[1], populateClass, targetClass, filter, sqlFilter);

            ACISynchronization.stageACIs(userDN, oce, intArr, stmt[2],
                    populateClass, targetClass, filter, sqlFilter);

            entryAddedToDB = true;

            if (entryAddedToDB) {
                i++;
            }

            // The statements run once batchSize users have been staged, or after the last user.
            // Example with batchSize 2 and three staged users: all three statements execute after
            // the second user and again after the third.
            if ((i != batchSize) && usersItr.hasNext()) {
                continue;
            } else {
                // execute all statements in one batch
                for (int j = 0; j < stmt.length; j++) {
                    stmt[j].executeBatch();
                }
                i = 0;
            }
        }
    }

    /**
     * Stages ACIs for the dummy entries of the Person and
     * ProvisioningPolicy tables.
     * 
     * @param entityName
     * @param attribsArr
     * @param users
     * @param stmt
     * @param batchSize
     * @throws SQLException
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     */

    private static void updateDummyACI(String entityName, String attribsArr[], Collection users, PreparedStatement[] stmt, int batchSize) throws SQLException, ModelCommunicationException,
            ObjectNotFoundException {
        // Stages access rows for the DUMMYDN entries so every listed user has a row for them; each
        // user gets a user, supervisor and self row.
        final String thisMethod = "updateDummyACI";

        final String filter = "Default";
        final String sqlFilter = "DefaultSQL";

        int numAttribs = attribsArr.length;
        int intArr[] = new int[numAttribs];

        // Only cn (for Person) or erpolicyitemname (for ProvisioningPolicy) is marked readable;
        // every other column stays 0.
        for (int i = 0; i < numAttribs; i++) {
            if (entityName.equalsIgnoreCase("Person")
                    && attribsArr[i].equalsIgnoreCase("cn")) {
                intArr[i] = 1;
            }

            if (entityName
                    .equalsIgnoreCase("ProvisioningPolicy")
                    && attribsArr[i].equalsIgnoreCase("erpolicyitemname")) {
                intArr[i] = 1;
            }
        }

        Iterator usersItr = users.iterator();
        int i = 0;

        while (usersItr.hasNext()) {
            SystemUserEntity systemUser = (SystemUserEntity) usersItr.next();

            boolean entryAddedToDB = false;

            // Person rows are staged with target class DUMMYTARGET, the value insertDummyParentDN
            // binds for the Person dummy row; policy rows are staged with an empty class and
            // populateClass false.
            String targetClass = "DUMMYTARGET";
            String userDN = systemUser.getDirectoryObject()
                    .getDistinguishedName().toString();

            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod,
                    new StringBuffer().append("stage for user - ").append(
                            systemUser).toString());

            if (entityName.equalsIgnoreCase("Person")) {
                ACISynchronization.stageACIs(userDN, null, intArr, stmt[0],
                        true, targetClass, filter, sqlFilter);

                ACISynchronization.stageSupervisorACIs(userDN, null, intArr,
                        true, stmt[1], true, targetClass, filter, sqlFilter);

                ACISynchronization.stageACIs(userDN, null, intArr, stmt[2],
                        true, targetClass, filter, sqlFilter);

            } else if (entityName
                    .equalsIgnoreCase("ProvisioningPolicy")) {
                targetClass = "";
                ACISynchronization.stageACIs(userDN, null, intArr, stmt[0],
                        false, targetClass, filter, sqlFilter);

                ACISynchronization.stageSupervisorACIs(userDN, null, intArr,
                        true, stmt[1], false, targetClass, filter, sqlFilter);

                ACISynchronization.stageACIs(userDN, null, intArr, stmt[2],
                        false, targetClass, filter, sqlFilter);

            }

            entryAddedToDB = true;

            if (entryAddedToDB) {
                i++;
            }

            // Same batching rule as updateOrganizationACI: execute every batchSize users and after
            // the last one.
            if ((i != batchSize) && usersItr.hasNext()) {
                continue;
            } else {
                // execute all statements in one batch
                for (int j = 0; j < stmt.length; j++) {
                    stmt[j].executeBatch();
                }
                i = 0;
            }
        }
    }

    /**
     * Keeps input order, which getParentPrepStmt and populateParentTable both rely on to pair
     * columns with parameter positions.
     */
    private static ArrayList getSingleValuedList(Collection columns) {
        ArrayList singleValuedList = new ArrayList();
        ColumnWrapper col = null;

        Iterator itrCols = columns.iterator();
        while (itrCols.hasNext()) {
            col = (ColumnWrapper) itrCols.next();
            if (!col.isMultiValued()) {
                singleValuedList.add(col);
            }
        }
        return singleValuedList;
    }

    /**
     * Keeps input order; index j of this list is index j of the child statements and of
     * processEntity's child batch counters.
     */
    private static ArrayList getMultiValuedList(Collection columns) {
        ArrayList multiValuedList = new ArrayList();
        ColumnWrapper col = null;

        Iterator itrCols = columns.iterator();
        while (itrCols.hasNext()) {
            col = (ColumnWrapper) itrCols.next();
            if (col.isMultiValued()) {
                multiValuedList.add(col);
            }
        }
        return multiValuedList;
    }

	/**
	 * Searches the whole tenant subtree for organizations; processOrgCont uses contains on the
	 * list to pick organization containers, and processACI walks it as the roots of the
	 * access-rights recursion. Any failure becomes LdapException, and the results are closed in
	 * every case.
	 */
	public static ArrayList getOrganizations() throws LdapException {
        final String thisMethod = "getOrganizations";
        final ArrayList orgs = new ArrayList();
        SearchParameters sp = new SearchParameters();
        sp.setScope(SearchParameters.SUBTREE_SCOPE);
        
        String filter = "(objectclass=*)";
        CompoundDN logicalContext = getLogicalContext();
        SearchResults sr = null;
        try {
            OrganizationSearch searchObj = new OrganizationSearch();
            sr = searchObj.searchByFilter(logicalContext, filter, sp);
            SearchResultsIterator itrResults = sr.iterator();
            while (itrResults.hasNext()) {
            	orgs.add(itrResults.next());
            }
        } catch (Exception e) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
                                thisMethod, e.getMessage());
            throw new LdapException(e.getMessage());
        } finally {
            if (sr != null) {
                sr.close();
            }
        }
        return orgs;
	}
	
	/**
	 * Builds a one-level search with an empty filter string and fills in the profile name and
	 * category. Service and Account get an empty profile name, entities of a profile-based
	 * category get their own name (InetOrgPerson gets Person), and other kinds such as containers
	 * get a null profile. A name with no category raises LdapException. getParams turns any
	 * non-null profile name, even an empty one, into a four-argument search.
	 */
	private static SearchRequest getSearchRequest(String entityName) throws LdapException, ProcessingErrorException {
		
		SearchParameters sp = new SearchParameters();
		sp.setScope(SearchParameters.ONELEVEL_SCOPE);
		
		SearchRequest searchRequest = new SearchRequest();
		searchRequest.setFilter("");
		
		// Search one level below the context.
		searchRequest.setSearchParameters(sp);
		
		String category = null;
		if (!(entityName.equals("")) && (entityName.equals("Service"))) {
	    	searchRequest.setObjectProfileName("");
	    	category = "Service";
		} else if (!(entityName.equals("")) && (entityName.equals("Account"))){
	    	searchRequest.setObjectProfileName("");
	    	category = "Account";
		} else {   							
	    	category = getCategory(entityName);
	    	if ((!(entityName.equals(""))) && (category != null) && 
	    			((category.equals("OrganizationUnit")) ||
		            (category.equals("Location")) ||
		            (category.equals("Person")) ||
		            (category.equals("BPPerson")) ||
		            (category.equals("Service")) ||
		            (category.equals("Account")) ||
		            (category.equals("Role")))) {
	            if (entityName.equalsIgnoreCase("InetOrgPerson")) {
	                searchRequest.setObjectProfileName("Person");
	            } else {
	                searchRequest.setObjectProfileName(entityName);
	            }
	    	} else {
	            // Usually, containers have a NULL profile.
	            //
	            searchRequest.setObjectProfileName(null);
	        }
		}

		if (category == null) {
			throw new LdapException("Invalid Profile: " + entityName);
		}
		
		searchRequest.setCategory(category);

        return searchRequest;
	}
	
	/**
	 * Groups containers by parent DN: each key is a parent DN and each value the list of its
	 * children in input order. Example: A under T and B and C under A give {T=[A], A=[B, C]}.
	 * processACIOrgContainerRecursive looks children up by the parent's DN. A container whose
	 * parent DN is null is stored under the null key, which HashMap allows.
	 */
	public static HashMap getContainerCache(Collection containers)
  		throws ModelCommunicationException, ModelIntegrityException {
		HashMap containerCache = new HashMap();
		ArrayList conts = null;
		Iterator itr = containers.iterator();
		Object obj = null;
		while (itr.hasNext()) {
			OrganizationalContainerEntity oce = (OrganizationalContainerEntity)(itr.next());
			DistinguishedName oceParentDn = oce.getParentDN();
			obj = containerCache.get(oceParentDn);
			if (obj != null) {
				conts = (ArrayList) obj;
			} else {
				conts = new ArrayList();
			}
			
			conts.add(oce);
			containerCache.put(oceParentDn, conts);
		}
		
		return containerCache;
	}
	
	/**
	 * A utility method that determines whether the entity type has a self principal.
	 */
	public static boolean hasSelfPrincipal(String entityCategory) {
		// A null category counts as having a self principal, as do Person, BPPerson, Account,
		// SystemUser and Service, compared without case.
		boolean applySelf = false;
		if ((entityCategory == null) ||
			(entityCategory.equalsIgnoreCase("Person")) ||
			(entityCategory.equalsIgnoreCase("BPPerson")) ||
			(entityCategory.equalsIgnoreCase("Account")) ||
			(entityCategory.equalsIgnoreCase("SystemUser")) ||
			(entityCategory.equalsIgnoreCase("Service"))) {
			applySelf = true;
		}
		
		return applySelf;
	}
	
	/**
	 * True only for the container kinds listed, compared without case; every other name, including
	 * Person, returns false. processACIOrgContainerRecursive applies this only at the top-level
	 * organization.
	 */
	public static boolean hasApplyOrgTree(String entityName) {
		boolean applyOrgTree = false;
		if ((entityName.equalsIgnoreCase("OrganizationalContainer")) ||
				(entityName.equalsIgnoreCase("Location")) ||
				(entityName.equalsIgnoreCase("Organization")) ||
				(entityName.equalsIgnoreCase("OrganizationalUnit")) ||
				(entityName.equalsIgnoreCase("AdminDomain")) ||
				(entityName.equalsIgnoreCase("BPOrganization"))) {
			applyOrgTree = true;
		}
		
		return applyOrgTree;
	}
	
	/**
	 * Any exception raised after the EntityInfo objects are built is logged and rethrown as
	 * LdapException. Then commit and accessMap.clear are skipped, and the remaining EntityInfo
	 * objects are not closed.
	 * Exceptions thrown while building EntityInfo do reach the caller.
	 */
	public static void synchronizeUserRights(Collection entities, Collection users,
			Collection containers, HashMap accessMap, int batchSize, DistinguishedName tenantDN,
			boolean implicitOnly, Connection conn)
			throws ModelCommunicationException, ModelIntegrityException,
			NamingException, ObjectNotFoundException, SQLException, LdapException,
			RemoteException, ProcessingErrorException,
			EnroleAuthorizationException, FilterConversionSQLException {
    	
		final String thisMethod = "synchronizeUserRights";

		String entityName = null;
		Iterator entitiesItr = entities.iterator();
		PreparedStatement[] stmts = null;
		ArrayList entityList = new ArrayList();
		
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Fetching entity information ...");
		// The EntityInfo objects are built before the try, one per entity name, so a failure while
		// building them reaches the caller unwrapped.
		while (entitiesItr.hasNext()) {
			entityName = (String)entitiesItr.next();
			// Each EntityInfo supplies the staging statements, column names and target-class map
			// that processACI and the recursion read later.
			EntityInfo entityInfo = new EntityInfo(entityName, tenantDN, implicitOnly, conn);
			entityList.add(entityInfo);
		}
		
		try {
			// The supervisor, domain-admin and container-children caches are computed once for the
			// whole run and shared by every container of every entity.
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Creating supervisor cache ...");
			HashMap supervisorCache = Helper.getSupervisors(containers);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Creating domain admin cache ...");
			HashMap adminDomainCache = Helper.getDomainAdmins(containers);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Creating container cache ...");
			HashMap containerCache = SynchronizationHelper.getContainerCache(containers);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Getting all ITIM groups ...");
			Collection groups = getGroups();
			
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Synchronizing user rights for organization list ...");     
			processACI(entityList, users, groups, supervisorCache, adminDomainCache,
					containerCache, batchSize, accessMap, tenantDN, conn);
			
			// Update allowed attributes and create the primary key constraints for each entity
			entitiesItr = entityList.iterator();
			// Only after every access row exists does each entity get its allowed-attribute
			// columns set and its USER_* primary keys created; the EntityInfo is closed
			// afterwards.
			while (entitiesItr.hasNext()) {
				EntityInfo entityInfo = (EntityInfo)entitiesItr.next();
				boolean populateClass = entityInfo.customClassToBeStaged();
				entityName = entityInfo.getEntityName();
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, new StringBuffer().append("Updating allowed attributes for ...").append(entityName).toString());
				updateAllowedAttribsACIs(entityName, conn);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, new StringBuffer().append("Applying primary key constraints for USER_*_").append(entityName).append(" tables ...").toString());
				createPrimaryKeyConstraintsForAccessInfo(entityName, populateClass, conn);
				entityInfo.close();
			}
			
			// Clear the access list map at the end.
			//
			if (accessMap != null) {
				accessMap.clear();
			}
			
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Committing changes ...");
			// On an auto-commit connection, calling commit may throw SQLException. That exception
			// would be reported to the caller through the catch below.
			conn.commit();
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			throw new LdapException(e.getMessage());
		}
    }
    
    /**
     * Finds the first OrganizationalContainer, Person and ProvisioningPolicy entries in the entity
     * list, stages dummy-row access for Person and policy, then, for each organization, reloads
     * every entity's target-class map and processes the organization's tree recursively.
     */
    public static void processACI (ArrayList entityList,
    		Collection users, Collection groups, HashMap supervisorCache,
    		HashMap adminDomainCache, HashMap containerCache, int batchSize, HashMap accessCache, 
    		DistinguishedName tenantDN, Connection conn)
    		throws ModelCommunicationException, ModelIntegrityException, ObjectNotFoundException,
    		SQLException, NamingException, RemoteException, ProcessingErrorException,
			EnroleAuthorizationException, LdapException, FilterConversionSQLException {
    	final String thisMethod = "processACI";
    	
    	boolean isOrganizationalContainerMapped = false;
		boolean isPersonMapped = false;
    	boolean isProvPolicyMapped = false;
		EntityInfo ocEntity = null;
		// If the list holds an entity name more than once, only its first EntityInfo is used for
		// the special cases below.
		for (int i=0; i < entityList.size(); i++) {
			EntityInfo tempEntity = (EntityInfo)entityList.get(i);
			if (tempEntity.getEntityName().equalsIgnoreCase("OrganizationalContainer")) {
				isOrganizationalContainerMapped = true;
				ocEntity = tempEntity;
				break;
			}
		}
		
		EntityInfo personEntity = null;
		for (int i=0; i < entityList.size(); i++) {
			EntityInfo tempEntity = (EntityInfo)entityList.get(i);
			if (tempEntity.getEntityName().equalsIgnoreCase("Person")) {
				isPersonMapped = true;
				personEntity = tempEntity;
				break;
			}
		}
		
		EntityInfo provPolicyEntity = null;
		for (int i=0; i < entityList.size(); i++) {
			EntityInfo tempEntity = (EntityInfo)entityList.get(i);
			if (tempEntity.getEntityName().equalsIgnoreCase("ProvisioningPolicy")) {
				isProvPolicyMapped = true;
				provPolicyEntity = tempEntity;
				break;
			}
		}
		
		// Dummy access rows are staged once per run, before any organization, for the DUMMYDN
		// entries of Person and ProvisioningPolicy.
		if (isPersonMapped) {
			String[] columnNames = personEntity.getColumnNames();
			PreparedStatement[] stmts = personEntity.getPreparedStatements();
			updateDummyACI(personEntity.getEntityName(), columnNames, users, stmts, batchSize);
		}
		
		if (isProvPolicyMapped) {
			String[] columnNames = provPolicyEntity.getColumnNames();
			PreparedStatement[] stmts = provPolicyEntity.getPreparedStatements();
			updateDummyACI(provPolicyEntity.getEntityName(), columnNames, users, stmts, batchSize);
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Getting the list of organizations ...");
		ArrayList orgs = getOrganizations();
		Iterator orgsItr = orgs.iterator();
		// targetClassMaps[i] is parallel to entityList: it holds the map for entity i and is
		// reloaded from its EntityInfo before each organization.
		HashMap[] targetClassMaps = new HashMap[entityList.size()];
		boolean bFirstOrganization = true;
		while (orgsItr.hasNext()) {
			OrganizationalContainerEntity oce = (OrganizationalContainerEntity)(orgsItr.next());
            for (int index = 0; index < entityList.size(); index++){
            	targetClassMaps[index] = ((EntityInfo)entityList.get(index)).getTargetClassMap();
            }
            
			// The container-level rows for the organization's parent container are staged only
			// with the first organization, using the class name "Organization".
			if (bFirstOrganization && isOrganizationalContainerMapped) {
     			String[] columnNames = ocEntity.getColumnNames();
     			PreparedStatement[] stmts = ocEntity.getPreparedStatements();
     			boolean populateClass = ocEntity.customClassToBeStaged();
	     		updateOrganizationACI(oce.getParentContainer(), columnNames, users, "Organization",
	     				stmts, batchSize, populateClass);
			}

            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, new StringBuffer().append("Synchronizing User Access Rights for Organization ").append(oce.getDistinguishedName()).toString());
            processACIOrgContainerRecursive(entityList, targetClassMaps, true, oce, users, groups,
    				supervisorCache, adminDomainCache, containerCache, batchSize, accessCache, conn);
			
			bFirstOrganization = false;
        }
    }
    
    
    /**
     * Processes one container for every entity, commits unless auto-commit is on, drops the
     * container from the access cache and recurses into the children listed in containerCache.
     * Only the top-level call passes applyOrgTreeNeeded true. Children receive clones of the maps
     * as they stand after this container was processed, so each branch starts from its parent's
     * state and siblings do not see each other's changes.
     */
    public static void processACIOrgContainerRecursive(ArrayList entityList, HashMap[] targetClassMaps,
    		boolean applyOrgTreeNeeded, OrganizationalContainerEntity oce,
			Collection users, Collection groups, HashMap supervisorCache, 
			HashMap adminDomainCache, HashMap containerCache, int batchSize, 
			HashMap accessCache, Connection conn)
			throws ModelCommunicationException, ObjectNotFoundException, SQLException,
			NamingException, FilterConversionSQLException {
    	final String thisMethod = "processACIOrgContainerRecursive";
	
		Iterator it = entityList.iterator();
		Collection children = null;
		boolean applySelf;
		boolean applyOrgTree;
		
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, new StringBuffer().append("processing ACI for - ").append(oce.getDistinguishedName()).toString());
		int index=0;
		HashMap[] clonedTargetClassMaps = new HashMap[entityList.size()];
		HashMap keepCopyHashMap = null;

    	while (it.hasNext()) {
			EntityInfo entityInfo = (EntityInfo)it.next();
			String entityName = entityInfo.getEntityName();
			String[] attribsArr = entityInfo.getAttributeNames();
			applySelf = entityInfo.hasSelfPrincipal();
			applyOrgTree = entityInfo.hasApplyOrgTree();
			boolean populateClass = entityInfo.customClassToBeStaged();
			String targetClass = entityInfo.getTargetClass();
			HashMap stargetClassMap = targetClassMaps[index];
			// The caller's array slot is replaced by a clone taken before processing, while this
			// container works on the original map object.
			targetClassMaps[index] = createClone(stargetClassMap);
			PreparedStatement[] stmt = entityInfo.getPreparedStatements();			

			long start = System.currentTimeMillis();
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, new StringBuffer().append("processing ACI for - ").append(entityName).toString());
			
			// The org-tree rule applies only when both the top-level flag and the entity's own
			// hasApplyOrgTree setting are true.
			processACIOrgContainerSingle(entityName, oce, attribsArr, users, stmt, containerCache, groups, targetClass,
    				applySelf, (applyOrgTreeNeeded && applyOrgTree), populateClass, stargetClassMap, supervisorCache,
    				adminDomainCache, batchSize, accessCache, conn);
			
			long end = System.currentTimeMillis();
			clonedTargetClassMaps[index] = createClone(stargetClassMap);
			index++;
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, new StringBuffer().append("Time taken to process ACI Sync. for this entity : ").append((end - start)).toString());
    	}

		// Each container's rows are committed before its children are processed.
		if (!conn.getAutoCommit()) {
			conn.commit();
		}
		// This container has been processed, so its cached access
		// information is no longer needed.
		//	
		if (accessCache != null) {
			accessCache.remove(oce.getDistinguishedName());
		}
		
		// Children are found under this container's DN, the key getContainerCache used when it
		// stored them by parent DN.
		Object obj = containerCache.get(oce.getDistinguishedName());
		if (obj != null) {
			children = (Collection)obj;
			Iterator itr = children.iterator();
			while (itr.hasNext()) {
				OrganizationalContainerEntity child = (OrganizationalContainerEntity)(itr.next());
				processACIOrgContainerRecursive(entityList, clonedTargetClassMaps, false, child, users, groups,
        			      supervisorCache, adminDomainCache, containerCache, batchSize, accessCache, conn);
			}
		}

	}


	/**
	 * Helper method for processing the accessibility for EACH target class and
	 * populating the SR and DR tables. Populates the ACI tables along with SoD
	 * level and Dyn Role ids
	 */
	private static void processACIOrgContainerSingle(String entityName, OrganizationalContainerEntity oce,
			String[] attribsArr, Collection users, PreparedStatement[] stmt, HashMap containerCache,
			Collection groups,
			String targetClass,boolean applySelf, boolean applyOrgTree, 
			boolean populateClass, HashMap targetClassMap, HashMap supervisorCache, 
			HashMap adminDomainCache, int batchSize, HashMap accessCache, 
			Connection conn) throws ModelCommunicationException, ObjectNotFoundException, SQLException,
			NamingException, FilterConversionSQLException {
		// Merges the access rights for this container, from the cache or freshly computed, applies
		// them to the target-class permissions, then stages rows for each user, target class and
		// filter.
		String thisMethod = "processACIOrgContainerSingle";
		AccessAuthority aa = new AccessAuthority();

		// Domain administrators and supervisors of this container come from caches keyed by the DN
		// string; a null collection means none are known.
		Collection das = (Collection) adminDomainCache.get(oce.getDistinguishedName().toString());
		Collection sups = (Collection) supervisorCache.get(oce.getDistinguishedName().toString());

		Object obj = null;
        HashMap accessRights = new HashMap();

        if(accessCache!=null) {
            obj = accessCache.get(oce.getDistinguishedName().toString());
        }
        //This HashMap will contain the Accessibility for all Authority for all Target Classes for a BU
        if(obj!=null) {
            // The cached entry maps target class to a principal-to-rights map. Lists are combined
            // per principal key across all target classes of the map, so each key ends with the
            // concatenation of its lists.
            HashMap buAccessCache = (HashMap)obj;
        	//Extract and Process the targetClassMap targets
            Set targets = targetClassMap.keySet();
            Iterator targetIt = targets.iterator();
            boolean bFirst = true;
            while (targetIt.hasNext()) 
            {
            	String target = (String)targetIt.next();
            	obj = buAccessCache.get(target);
            	if(obj!=null){
                    // The first target's lists are copied into accessRights, so later merges
                    // never append into the lists held in accessCache.
                    if(bFirst) {
                         HashMap firstMap = (HashMap)obj;
                         Iterator firstIt = firstMap.keySet().iterator();
                         while (firstIt.hasNext()) {
                             Object firstKey = firstIt.next();
                             accessRights.put(firstKey, new ArrayList((ArrayList)firstMap.get(firstKey)));
                         }
                    }
                    else {
                          HashMap targetMap = (HashMap)obj;
                          Set keys = targetMap.keySet();
                          Iterator it = keys.iterator();
			              while(it.hasNext()) {
			                 String key = (String)it.next();
			                 ArrayList temp = new ArrayList();
	   		                 obj = accessRights.get(key);
			                 if(obj!=null){
			                    temp = (ArrayList)obj;
			                 }
			                 temp.addAll((ArrayList)targetMap.get(key));
			                 accessRights.put(key, temp);
                          }
                     }
            	     bFirst = false;
            	}
            }
            // now take the event namespace target
            HashMap newTargetMap = null;
		    // The category's item target adds its rights on top of the merged lists; if an entity
		    // matched more than one of these checks, the later assignment would replace the
		    // earlier map.
		    if ("Person".equalsIgnoreCase(getCategory(entityName))) {
			   newTargetMap=(HashMap)buAccessCache.get("erPersonItem");
		    }
		    if (entityName.equals("Account") ||
		            ("Account".equalsIgnoreCase(getCategory(entityName))) ||
		            ("SystemUser".equalsIgnoreCase(getCategory(entityName)))) {
			   newTargetMap =(HashMap)buAccessCache.get("erAccountItem");
		    }
		    if (entityName.equals("Service") ||
		            ("Service".equalsIgnoreCase(getCategory(entityName)))) {
			   newTargetMap =(HashMap)buAccessCache.get("erServiceItem");
		    }
            // Now collect the newTargetMap Accessibility Rights
            if(newTargetMap!=null){
               Set keys = newTargetMap.keySet();
               Iterator it = keys.iterator();
		       while(it.hasNext()) {
		            String key = (String)it.next();
		            ArrayList temp = new ArrayList();
		            obj = accessRights.get(key);
	                if(obj!=null){
		              temp = (ArrayList)obj;
	                }
			        temp.addAll((ArrayList)newTargetMap.get(key));
			        accessRights.put(key, temp);
                }
            }
         }
         //if accessCache is null
         if(accessCache==null)
		 {  
			 // Without a cache, rights are computed directly for this container from the map's
			 // target classes plus the category's item target; an Account entity with classes X
			 // and Y queries X, Y and erAccountItem.
			 Collection targetClassCol = new Vector();
			 
			 // Extract a Collection of keySets from targetClassMap
			 Iterator itr =targetClassMap.keySet().iterator();
			 while(itr.hasNext()){
				 targetClassCol.add((String)itr.next());
			 }
		    if ("Person".equalsIgnoreCase(getCategory(entityName))) {
			   targetClassCol.add("erPersonItem");
		    }
		    if (entityName.equals("Account") ||
		            ("Account".equalsIgnoreCase(getCategory(entityName))) ||
		            ("SystemUser".equalsIgnoreCase(getCategory(entityName)))) {
			   targetClassCol.add("erAccountItem");
		    }
		    if (entityName.equals("Service") ||
		            ("Service".equalsIgnoreCase(getCategory(entityName)))) {
			   targetClassCol.add("erServiceItem");
		    }
	        accessRights = aa.getAccessRights(targetClassCol, oce);
		
		}
			

		//Process AccessRights for all Groups
		   ArrayList groupAccessRights = null;
		   ArrayList principalAccessRights = null;

			// Each system group's read permissions are applied to the target-class map using the
			// rights listed under its DN, or an empty list when the group has none.
			Iterator grpsItr = groups.iterator();
			while (grpsItr.hasNext()) {
				SystemRoleEntity group = (SystemRoleEntity) grpsItr.next();
				obj = accessRights.get(
						group.getDistinguishedName().toString());
				 if(obj!=null){
				   groupAccessRights = (ArrayList)obj;
				 }
				 else {
				   groupAccessRights = new ArrayList();
				 }
				 
				aa.processAccessRights(groupAccessRights,
						attribsArr, "r", targetClassMap,
						group.getDistinguishedName());
			}

		//Process SupervisorAcessRights

        obj = accessRights.get(AccessAuthority.SUPER);
        // Supervisor, sponsor (BPPerson only), self (when applySelf) and domain-admin rights
        // follow the same pattern, each read from accessRights under its AccessAuthority constant.
        if(obj!=null){
		    principalAccessRights = (ArrayList)obj;
        }
        else {
            principalAccessRights = new ArrayList();
        }

		aa.processSupAccessRights(principalAccessRights, attribsArr,"r", targetClassMap);
            
	//Default Acis for Sponsor
	if(entityName.equals("BPPerson")){
         obj =  accessRights.get(AccessAuthority.SPONSOR);
         if(obj!=null){
		    principalAccessRights = (ArrayList)obj;
         }
         else {
            principalAccessRights = new ArrayList();
         }
         aa.processSupAccessRights(principalAccessRights, attribsArr,"r", targetClassMap);
		}
		
		//Process SelfAcessRights
		if (applySelf) {
            obj =  accessRights.get(AccessAuthority.SELF);
	        if(obj!=null){
               principalAccessRights = (ArrayList)obj;
	        }
	        else {
               principalAccessRights = new ArrayList();
	        }

			aa.processSelfAccessRights(principalAccessRights,
					attribsArr, "r", targetClassMap);
		}
        //Process AdminDOmain AcessRights
        obj =  accessRights.get(AccessAuthority.ADMIN);
        if(obj!=null){
            principalAccessRights = (ArrayList)obj;
	   	}
        else {
            principalAccessRights = new ArrayList();
        }

		aa.processADAccessRights(principalAccessRights, attribsArr, "r", targetClassMap);

		int skipDBEntry = 0;
        int daSkipDBEntry = 0;
        int supSkipDBEntry = 0;

		GroupAttributesPermissions gap = null;

		// i counts users with staged rows across every target class and filter of this entity, so
		// one batch can hold rows of several target classes.
		int i=0;
		
			Iterator itr = targetClassMap.keySet().iterator();
		    while(itr.hasNext()) {
			   String tempTargetClass = (String)itr.next();
			   AttributesPermissions tempap = (AttributesPermissions)targetClassMap.get(tempTargetClass);
		       //   Default , someFilter
		       HashMap filtersMap = tempap.getFilterAttributePermissions();
		       //   [Default, someFilter]
		       Collection filters = filtersMap.keySet();
		       Iterator filtersItr = filters.iterator();
		       while(filtersItr.hasNext()) {
			       //   getting Default , later someFilter 
			       String filter = (String)filtersItr.next();
			       //   converting the LDAP to a sql equivalent clause
			       String sqlFilter = "";
			
			       // Wrapping the "Converting the LDAP to a sql equivalent clause" into Try catch block
			       try {
			           // The Default filter has no SQL fragment and stages with the DefaultSQL
			           // marker. Other filters are converted from LDAP to SQL against the entity's
			           // table, or against a profile table joined on DN when the entity's columns
			           // do not cover the filter.
			           if(filter.equals("Default")) {
			               //    ACIsPtr.DynRoleDN will be NULL in case of Default Filter
			               sqlFilter = "DefaultSQL";
			           } else {
			               if(entityName.equals("Account") || 
			                       entityName.equals("Service") ||
			                       entityName.equals("OrganizationalContainer") ||
			                       entityName.equals("Role") ||
			                       entityName.equals("Person")
			                    ){

                               // Cater for OrganizationalContainer/Role
							  if (entityName.equals("OrganizationalContainer") ||
							            entityName.equals("Role")){
                                  // Containers and roles always convert against the profile of the
                                  // target class, with Person mapped to InetOrgPerson, and join
                                  // that profile's table to their own on DN; a profile table X for
                                  // a role gives the fragment followed by AND (Role.DN = X.DN).
                                  ObjectProfile objProfile = ProfileLocator.getProfileByClass(getTenantDN(), tempTargetClass);
								  String profileName = null;
								  if(objProfile.getName().equalsIgnoreCase("Person")) {
								      profileName = "InetOrgPerson";
								  } else {
								      profileName = objProfile.getName();
								  }
								  
								  // Pass it to LDAPToSQL Token
								  if(SynchronizationHelper.isAllFilterAttribsMapped(profileName, filter, conn)) {
								      sqlFilter = LdaptosqlConverter.parseFilter(profileName,
					                          filter, conn);

								      // Join the entity table with the profile table on DN
                                      String profileTableName = getEntityTableName(
					                            profileName, conn);

								      String joinSql = "";
								      if(entityName.equals("OrganizationalContainer")){
									     joinSql = " AND (OrganizationalCont0.DN = "+profileTableName+".DN)";
								      } else {
									     joinSql = " AND (Role.DN = "+profileTableName+".DN)";
								      }
								      sqlFilter = sqlFilter + joinSql;
								  }
							  }
							 else // Cater for Account/Service/Person
							  if(!SynchronizationHelper.isAllFilterAttribsMapped(entityName, filter,
				                        conn)) {
				                   // Account, Service and Person use their own table when it
				                   // covers every filter attribute and otherwise fall back to the
				                   // target class's profile table joined on DN; if neither covers
				                   // the filter, the fragment stays empty.
				                   ObjectProfile objProfile = ProfileLocator
					                    .getProfileByClass(getTenantDN(), tempTargetClass);
				                   String profileName = null;
				                   if(objProfile.getName().equalsIgnoreCase("Person")) {
					              profileName = "InetOrgPerson";
				                   } else {
					              profileName = objProfile.getName();
				                   }
				                   if(SynchronizationHelper.isAllFilterAttribsMapped(
					                    profileName, filter, conn)) {
					               sqlFilter = LdaptosqlConverter.parseFilter(profileName,
					                        filter, conn);
					
					               // Join the entity table with the profile table on DN
					                String profileTableName = getEntityTableName(
					                        profileName, conn);
					                String joinSql = " AND ("+entityName+".DN = "+profileTableName+".DN)";
					                sqlFilter = sqlFilter + joinSql;
				                   }
				               } else {
				                   sqlFilter = LdaptosqlConverter.parseFilter(entityName,
				                            filter, conn);
				               }
			               
			           } else {
			            
			               // Other entities: convert against the profile of the target class
						   
						    ObjectProfile objProfile = ProfileLocator
									.getProfileByClass(getTenantDN(), tempTargetClass);
							String profileName = null;
							if(objProfile.getName().equalsIgnoreCase("Person")) {
							    profileName = "InetOrgPerson";
							} else {
							    profileName = objProfile.getName();
							}
			            
						    // Remaining entities use the profile's table, or, when it does not
						    // cover the filter, the table of the profile's category (system users
						    // treated as Account) joined to the profile table on DN; categories
						    // other than Account, Service and Person leave the fragment empty.
						    if(SynchronizationHelper.isAllFilterAttribsMapped(
									profileName, filter, conn)) {
								sqlFilter = LdaptosqlConverter.parseFilter(profileName,
										filter, conn);
							} else {
								// Fall back to the category of the profile and join on DN
								String currentProfileCategory = getCategory(profileName);
								if(tempTargetClass.equalsIgnoreCase("erSystemUser")) {
								    currentProfileCategory = "Account";
								}
								if(currentProfileCategory.equalsIgnoreCase("Account") ||
								        currentProfileCategory.equalsIgnoreCase("Service") ||
								        currentProfileCategory.equalsIgnoreCase("Person")) {
								    sqlFilter = LdaptosqlConverter.parseFilter(currentProfileCategory,
								            filter, conn);
								    if(!sqlFilter.equalsIgnoreCase("")) {
								        String profileTableName = getEntityTableName(
								                profileName, conn);
								        sqlFilter = sqlFilter + " AND ("+profileTableName+".DN = "+currentProfileCategory+".DN)";
								    }
								}
							}
			               
			           }
			       }
			    } catch(FilterParsingException e) {
			      //Log the filter that could not be parsed
			      filter = null; 
			      // An unparsable filter leaves an empty fragment, so after its message-id error
			      // is logged the filter is skipped below.
			      sqlFilter = "";
			      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			      messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			    }
			
			       traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "Get Filter From Map " + filter);
			
			       // Ignore all those filters who are empty
			       if ( sqlFilter.equalsIgnoreCase("")) {
			           traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, "Empty SQL Fragment found. Ignoring the filter ...");
			           // A filter without a fragment stages nothing for any user, including
			           // filters whose attributes have no column in any candidate table.
			           continue;
			       }
			
			
			       // Each skip flag is the OR of the ST and S flags of one permission set;
			       // processUser combines them per user to decide whether anything is staged.
			       FilterAttributePermissions fap = tempap.getFilterAttributePermissions(filter);
		           gap = fap.getDAPermissions();
		           daSkipDBEntry = gap.skipDBEntryST | gap.skipDBEntryS;
		           gap = fap.getSupPermissions();
		           supSkipDBEntry = gap.skipDBEntryST | gap.skipDBEntryS;
		           if (applySelf) {
		               gap = fap.getSelfPermissions();
		               skipDBEntry = (gap.skipDBEntryST | gap.skipDBEntryS);
		           }
		           boolean entryAddedToDB = false;
		
		           Iterator usersItr = users.iterator();
		           // Every user is evaluated for every filter of every target class, so the work
		           // per container and entity grows as users times target classes times filters.
		           while (usersItr.hasNext()) {
			           SystemUserEntity systemUser = (SystemUserEntity) usersItr.next();
			           entryAddedToDB = processUser(oce, skipDBEntry, systemUser,
					            das, sups, attribsArr, daSkipDBEntry, supSkipDBEntry, fap, 
					            filter, sqlFilter,applySelf, applyOrgTree, populateClass, tempTargetClass, stmt);
			
			           if (entryAddedToDB)  i++;
			
					   // Execute the batch when the count reaches BatchSize
					   // or when the last user of the last target class is reached
			           if(i == batchSize || !(usersItr.hasNext() || itr.hasNext())) {
			               //Execute Statement explicitly
					       for(int j = 0; j < stmt.length ; j++){
					           stmt[j].executeBatch();
					       }
					       // Reset the counter back to zero
			               i=0;
			           }
		           }
		       }
		    }
		
	}
        
    /**
     * Helper method for processing accessibility for each user, based on the
     * ACI generated using other rules.
     * @param systemUser
     * @param das
     * @param sups
     * @param attribsArr
     * @param populateClass
     * @param targetClass
     * @param sqlFilter
     * @param skipDBEntry 
     */
    private static boolean processUser(OrganizationalContainerEntity oce,
            int skipDBEntry,
    final SystemUserEntity systemUser, final Collection das, final Collection sups,
    final String[] attribsArr, final int daSkipDBEntry, final int supSkipDBEntry, 
    final FilterAttributePermissions ap,String filter, String sqlFilter,
    final boolean applySelf, final boolean applyOrgTree,
    final boolean populateClass, final String targetClass, final PreparedStatement[] stmt) throws
    SQLException, ModelCommunicationException,ObjectNotFoundException {
    	
    	// Combines the per-user flags and group permissions into one permission array, then stages
    	// the user, supervisor and self rows only when the combined flag is nonzero.
    	String thisMethod ="processUser";
    	
    	boolean entryAddedToDB = false;
    	
    	GroupAttributesPermissions gap = null;
		Iterator grpsItr = null;

            String userDN = systemUser.getDistinguishedName().toString();
	        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
			"Checking for user ..." + userDN);
	
	        // The domain-admin and supervisor flags join the base flag only when the user is a
	        // domain administrator or supervisor of this container; a nonzero result leads to
	        // staging below.
	        boolean isDA = (das != null && das.contains(systemUser));
	        boolean isSup = (sups != null && sups.contains(systemUser));
			if (isDA)
				skipDBEntry = skipDBEntry | daSkipDBEntry;
			if (isSup)
				skipDBEntry = skipDBEntry | supSkipDBEntry;

			int numAttribs = attribsArr.length;
			int [] intArr = new int[numAttribs];
			Arrays.fill(intArr, 0);
			// When no attribute is named name, nameAttribIdx stays 0 and the first column receives
			// the org-tree grant.
			int nameAttribIdx = 0;
                        for(int i = 0; i < numAttribs; i++) {
                            if (attribsArr[i].equalsIgnoreCase("name")) {
                                nameAttribIdx = i;
                            }
                        }

      Collection roles = getSystemRoleNames(systemUser);
  	  grpsItr = roles.iterator();
  	  while (grpsItr.hasNext()) {
  	      SystemRoleEntity group = (SystemRoleEntity) grpsItr.next();
  	      int roleCategory = ((SystemRole) group.getDirectoryObject()).getCategory();
  	      
          // So if roleCategory eq 1 => roleCatCompare = 0, else 1
          int roleCatCompare = ((roleCategory == SystemRole.ENDUSER_CATEGORY) ? 0 : 1); 
 
          // Groups with no permissions for this filter are ignored; the others have their flags
          // and ST and S permissions OR-ed into the user's totals, so one permissive group is
          // enough.
          gap = ap.getGroupPermissions(group.getDirectoryObject().getDistinguishedName());
      		if (gap == null)
  		     continue;
    		skipDBEntry = skipDBEntry | (gap.skipDBEntryST | gap.skipDBEntryS);
    		// Under the org-tree rule, any role that is not an end-user role forces staging and
    		// makes the name column readable.
    		if (applyOrgTree) {
                skipDBEntry = skipDBEntry | roleCatCompare;
                // For name attribute, always grant access when applyOrgTree is set
    		    intArr[nameAttribIdx] = intArr[nameAttribIdx] | 1;
    		}
    		for (int i = 0; i < intArr.length; i++)
    		    intArr[i] = intArr[i] | (gap.groupPermissionsST[i] | gap.groupPermissionsS[i]);
  	  }

  	  traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "skipDBEntry before if = " + skipDBEntry);
			if (skipDBEntry != 0) {
//        1st call: stage the ACIs
				if (isDA) {
					// A domain administrator also gains the domain-admin permissions in the user
					// row.
					for (int i = 0; i < intArr.length; i++) {
						intArr[i] = intArr[i] | (ap.getDAPermissions().groupPermissionsST[i] | ap.getDAPermissions().groupPermissionsS[i]);
					}
				}
				ACISynchronization.stageACIs(userDN, oce, intArr,
						stmt[0], populateClass, targetClass,filter, sqlFilter);
//        2nd call: stage the supervisor ACIs
				for (int i = 0; i < intArr.length; i++) {
					// The array is overwritten, not merged, so the supervisor row carries only the
					// supervisor permissions.
					intArr[i] = ap.getSupPermissions().groupPermissionsST[i] | ap.getSupPermissions().groupPermissionsS[i];
				}
				ACISynchronization.stageSupervisorACIs(userDN, oce, intArr, isSup,
						stmt[1], populateClass, targetClass, filter, sqlFilter);
//        3rd call: stage the self ACIs
				if (applySelf) {
					// The self row carries only the self permissions, or all zeros when the entity
					// has no self principal; it is staged in both cases.
					for (int i = 0; i < intArr.length; i++) {
						intArr[i] =  ap.getSelfPermissions().groupPermissionsST[i] | ap.getSelfPermissions().groupPermissionsS[i];
					}
				} else {
					Arrays.fill(intArr, 0);	
				}
                ACISynchronization.stageACIs(userDN, oce, intArr,
                        stmt[2], populateClass, targetClass, filter, sqlFilter);

                // True makes processACIOrgContainerSingle count this user toward its batch.
                entryAddedToDB = true;
			}//end if
            
       
        return entryAddedToDB;
    } //end method processUser

	/**
	 * Get the target class for a given entity or profile name.
	 * Profile name might be System-defined default or customized profile name.
	 * @param entityName
	 * @param tenantDN
	 * @return the custom class of the profile, or null
	 * @throws ModelCommunicationException
	 * @throws ModelIntegrityException
	 */
	public static String getTargetClass(String entityName, DistinguishedName tenantDN)
			throws ModelCommunicationException, ModelIntegrityException {
		String targetClass = null;
		ObjectProfile op = null;
        // Person yields null; InetOrgPerson uses the Person profile, and any other name its own
        // profile's custom class, or null when no such profile exists.
        if (!entityName.equals("Person")) {
            if(entityName.equalsIgnoreCase("InetOrgPerson")) {
                op = ProfileLocator.getProfileByName(tenantDN, "Person");
            }else {
                op = ProfileLocator.getProfileByName(tenantDN, entityName);
            }
        }
		if (op != null) {
			targetClass = op.getCustomClass();
		}
		return targetClass;
	}

	/**
     * Returns a HashMap of Target Class names & their respective default attribute permissions
     * for the given entity.
     * [TargetClass1 = ,TargetClassN=] 
     */
    public static HashMap getTargetClassMap(String entityName, String targetClass, String[] columnNames, DistinguishedName tenantDN) throws
            ModelCommunicationException, ModelIntegrityException 
    {
    	// Each target class gets its own AttributesPermissions starting with the Default filter
    	// over the given columns. A given class yields one entry; OrganizationalContainer collects
    	// the custom classes of every OrganizationUnit and Location profile plus SecurityDomain
    	// and erBPOrg; Role gets erRole and erDynamicRole; other entities take every profile of
    	// their category, adding erSystemUser for Account and two fixed service classes for
    	// Service.
    	AttributesPermissions ap = new AttributesPermissions("Default", columnNames);
        HashMap targetClassMap = new HashMap();
        targetClassMap.clear();
        if (targetClass!=null) {
    		targetClassMap.put(targetClass, ap);
    	}else if (entityName.equals("OrganizationalContainer")) {
    		// get all profiles in ou, loc and sd
    		ObjectProfileSearch ops = new ObjectProfileSearch();
            Collection objProfiles = ops.getProfilesInCategory(tenantDN, "OrganizationUnit");
            Iterator itr = objProfiles.iterator();
            while (itr.hasNext()) {
                ObjectProfileEntity ope = (ObjectProfileEntity) itr.next();
        		ap = new AttributesPermissions("Default", columnNames);
                targetClassMap.put(ope.getProfile().getCustomClass(), ap);
            }
            objProfiles = ops.getProfilesInCategory(tenantDN, "Location");
            itr = objProfiles.iterator();
            while (itr.hasNext()) {
                ObjectProfileEntity ope = (ObjectProfileEntity) itr.next();
        		ap = new AttributesPermissions("Default", columnNames);
                targetClassMap.put(ope.getProfile().getCustomClass(), ap);
            }
    		ap = new AttributesPermissions("Default", columnNames);
            targetClassMap.put("SecurityDomain", ap);
    		ap = new AttributesPermissions("Default", columnNames);
            targetClassMap.put("erBPOrg", ap);
		}else if (entityName.equals("Role")) {
		    // get all dynamic roles too
		    ap = new AttributesPermissions("Default", columnNames);
		    targetClassMap.put("erRole",ap);
	        
	        ap = new AttributesPermissions("Default", columnNames);
		    targetClassMap.put("erDynamicRole",ap);
		} else {
    		ObjectProfileSearch ops = new ObjectProfileSearch();
            Collection objProfiles = ops.getProfilesInCategory(tenantDN, entityName);
            Iterator itr = objProfiles.iterator();
            while (itr.hasNext()) {
                ObjectProfileEntity ope = (ObjectProfileEntity) itr.next();
        			ap = new AttributesPermissions("Default", columnNames);
                    targetClassMap.put(ope.getProfile().getCustomClass(), ap);
            }
    		if(entityName.equals("Account")) {
    		    ap = new AttributesPermissions("Default", columnNames);
                targetClassMap.put("erSystemUser", ap);
    		}
            else if (entityName.equals("Service")) {
            	// add the ITIM service and hosted service classes too
        		ap = new AttributesPermissions("Default", columnNames);
                targetClassMap.put("erITIMService", ap);
        		ap = new AttributesPermissions("Default", columnNames);
                targetClassMap.put("erHostedService", ap);
            }
		}
        return targetClassMap;
    }

	/**
	 * Create Primary Key Constraints of Synchronization data
	 * @param entity
	 * @param populateClass
	 * @param conn
	 * @throws SQLException
	 */
	private static void createPrimaryKeyConstraintsForData(String entity,
			boolean populateClass, Connection conn) throws SQLException {
		// Collects every single-valued table of the entity from ENTITY_COLUMN, comparing the
		// lower-cased name with LOWER(ENTITY_NAME), closes the query, then adds a DN primary key
		// to each table; populateClass does not change the key.
		Collection coll = new ArrayList();
		Statement stmt = conn.createStatement();
		String tableName = null;
		String[] columns = new String[1];
		columns[0] = "DN";
		ResultSet resultSet = null;
		try {
			resultSet = stmt
					.executeQuery("SELECT DISTINCT ENTITY_COLUMN.TABLE_NAME from ENTITY_COLUMN WHERE "
							+ "LOWER(ENTITY_COLUMN.ENTITY_NAME) = '"
							+ entity.toLowerCase()
							+ "' AND "
							+ "ENTITY_COLUMN.MULTI_VALUED = 'N'");
			while (resultSet.next()) {
				tableName = resultSet.getString(1);
				coll.add(tableName);
			}
		} finally {
			DBConnectionManager.safeClose(resultSet);
			DBConnectionManager.safeClose(stmt);
		}
		Iterator itr = coll.iterator();
		while (itr.hasNext()) {
			tableName = (String) itr.next();
			addPrimaryKeyConstraint(tableName, columns, conn);
		}
	}

	/**
	 * Create Primary Key Constraints of Access Data
	 * @param entity
	 * @param populateClass
	 * @param conn
	 * @throws SQLException
	 */
	private static void createPrimaryKeyConstraintsForAccessInfo(String entity,
			boolean populateClass, Connection conn) throws SQLException {

		// Access tables are keyed on USERDN, ENTITYDN and FILTER, plus TARGETCLASS when the class
		// is staged, allowing one row per user, entity, filter and target class. Each table listed
		// with the DN attribute for the entity gets this key on its user_, user_self_ and
		// user_super_ variants.
		Collection coll = new ArrayList();
		Statement stmt = conn.createStatement();
		String tableName = null;
		String[] columns = null;
		if (populateClass) {
			columns = new String[4];
		} else {
			columns = new String[3];
		}

		columns[0] = "USERDN";
		columns[1] = "ENTITYDN";
		columns[2] = "FILTER";

		if (populateClass) {
			columns[3] = "TARGETCLASS";
		}

		ResultSet resultSet = null;
		try {
			resultSet = stmt
					.executeQuery("SELECT ENTITY_COLUMN.TABLE_NAME from ENTITY_COLUMN WHERE "
							+ "ENTITY_COLUMN.ATTRIBUTE_NAME = 'DN' AND "
							+ "LOWER(ENTITY_COLUMN.ENTITY_NAME) = '"
							+ entity.toLowerCase() + "'");
			while (resultSet.next()) {
				tableName = resultSet.getString(1);
				coll.add(tableName);
			}
		} finally {
			DBConnectionManager.safeClose(resultSet);
			DBConnectionManager.safeClose(stmt);
		}
		Iterator itr = coll.iterator();
		while (itr.hasNext()) {
			tableName = (String) itr.next();
			addPrimaryKeyConstraint(getUserTableName(tableName), columns, conn);
			addPrimaryKeyConstraint(getSelfTableName(tableName), columns, conn);
			addPrimaryKeyConstraint(getSupervisorTableName(tableName), columns,
					conn);
		}
	}

	/**
	 * Check whether the attribute defined in LMS in LDAP syntax is of type
	 * DN .e.g erroles, ersupervisor etc
	 * @param attribute
	 * @return boolean
	 */
	private static boolean isDNAttribute(String attribute) {

		// Reads the attribute's syntax from the LDAP schema and compares it with a fixed syntax
		// OID. servicetype is excluded up front since populateParentTable fills it with a profile
		// name; schema failures are logged and answered false.
		final String thisMethod = "isDNAttribute";
		boolean retval = false;
		// servicetype is never treated as a DN attribute
		if (attribute.equals("servicetype")) {
			return retval;
		}
		try {
			LDAPSchema schema = new LDAPSchema();
			SchemaAttribute aSchema = schema.getAttributeSchema(attribute);
			if (aSchema.getSyntax().equals("1.3.6.1.4.1.1466.115.121.1.12")) {
				retval = true;
			}
		} catch (SchemaException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
					e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, thisMethod, e);
		}
		return retval;
	}

	/**
	 * Determine whether an index is to be created for the given attribute
	 * based on the attributes specified for indexing in the indexAttribsMap
	 * @param entity
	 * @param attribute
	 * @return boolean
	 */
	private static boolean isCandidateForIndex(String entity, String attribute) {
		// Example: ("Account", "ERUID") is lower-cased to ("account", "eruid"), found in the
		// account list, and returns true; an entity that is not in the map returns false.
		Object value = indexAttribsMap.get(entity.toLowerCase());
		if (value != null) {
			ArrayList attribs = (ArrayList) value;
			return attribs.contains(attribute.toLowerCase());
		}
		return false;
	}

	/**
	 * Create indices on the columnsToIndex
	 * 
	 * @param entity
	 * @param implicitOnly
	 * @param conn
	 * @throws SQLException
	 */
	private static void createIndices(String entity, boolean implicitOnly,
			Connection conn) throws SQLException {
		// First pass: indices for the parent table on CONTAINERDN and SUPERVISOR plus each
		// single-valued column whose attribute has DN syntax or is listed for the entity.
		// tableName keeps the table of the last row read, and if the query returns no rows it
		// stays null and even CONTAINERDN and SUPERVISOR get no index.
		ArrayList columnsToIndex = new ArrayList();
		Statement stmt = conn.createStatement();
		String tableName = null;
		columnsToIndex.add("CONTAINERDN");
		columnsToIndex.add("SUPERVISOR");
		StringBuffer queryBuff = null;

		ResultSet resultSet = null;
		try {
			// The entity name is compared exactly here, unlike the LOWER comparisons in most other
			// ENTITY_COLUMN queries.
			queryBuff = new StringBuffer("SELECT ENTITY_COLUMN.TABLE_NAME, "
					+ "ENTITY_COLUMN.ATTRIBUTE_NAME, " + "ENTITY_COLUMN.COLUMN_NAME "
					+ "FROM ENTITY_COLUMN " + "WHERE ENTITY_COLUMN.ENTITY_NAME = '"
					+ entity + "' AND " + "ENTITY_COLUMN.MULTI_VALUED = 'N'" + " AND "
					+ "ENTITY_COLUMN.ATTRIBUTE_NAME <> 'DN'");
			if (implicitOnly)
				queryBuff.append(" AND IMPLICITLY_MAPPED = 'Y'");
			resultSet = stmt.executeQuery(queryBuff.toString());
			while (resultSet.next()) {
				if (isDNAttribute(resultSet.getString(2))
						|| isCandidateForIndex(entity, resultSet.getString(2))) {
					columnsToIndex.add(resultSet.getString(3));
				}
				// All rows of this query are single-valued columns of the entity, and the table
				// name from the last row read is the one indexed.
				tableName = resultSet.getString(1);
			}
		} finally {
			DBConnectionManager.safeClose(resultSet);
			DBConnectionManager.safeClose(stmt);
		}
		if (tableName != null) {
			createIndices(tableName, columnsToIndex, conn);
		}
		columnsToIndex.clear();
		HashMap columnsOfTable = new HashMap();
		stmt = conn.createStatement();

		try {
			queryBuff = new StringBuffer("SELECT ENTITY_COLUMN.TABLE_NAME, "
					+ "ENTITY_COLUMN.ATTRIBUTE_NAME, " + "ENTITY_COLUMN.COLUMN_NAME "
					+ "FROM ENTITY_COLUMN " + "WHERE ENTITY_COLUMN.ENTITY_NAME = '"
					+ entity + "' AND " + "ENTITY_COLUMN.MULTI_VALUED = 'Y'");
			if (implicitOnly)
				queryBuff.append(" AND IMPLICITLY_MAPPED = 'Y'");

			resultSet = stmt.executeQuery(queryBuff.toString());
			while (resultSet.next()) {
				columnsToIndex = new ArrayList(2);
				tableName = resultSet.getString(1);
				columnsToIndex.add("DN");
				if (isDNAttribute(resultSet.getString(2))
						|| isCandidateForIndex(entity, resultSet.getString(2))) {

					// Policy membership of provisioning policies is indexed
					// on the role DN column
					if (entity.equalsIgnoreCase("ProvisioningPolicy")
							&& resultSet.getString(2).equalsIgnoreCase(
									"erpolicymembership")) {
						columnsToIndex.add("member_roledn");
					} else {
						columnsToIndex.add(resultSet.getString(3));
					}
				}
				// Every multi-valued table gets a DN index, plus its value column when that
				// attribute qualifies; a later row for the same table replaces that table's entry.
				columnsOfTable.put(tableName, columnsToIndex);
			}
		} finally {
			DBConnectionManager.safeClose(resultSet);
			DBConnectionManager.safeClose(stmt);
		}
		Iterator itr = columnsOfTable.entrySet().iterator();
		Map.Entry entry = null;
		while (itr.hasNext()) {
			entry = (Map.Entry) itr.next();
			createIndices((String) entry.getKey(), (ArrayList) entry.getValue(),
					conn);
		}
		columnsOfTable.clear();
	}

	/**
	 * Helper method to create indices on given columns for the given tableName
	 * 
	 * @param tableName
	 * @param columns
	 * @param conn
	 * @throws SQLException
	 */
	public static void createIndices(String tableName, ArrayList columns,
			Connection conn) throws SQLException {
		// Does nothing unless adhoc.properties sets createIndex to true, in any case; a missing or
		// unreadable property counts as false. Each column gets its own ascending single-column
		// index.
		final String thisMethod = "createIndices";
		boolean createIndex = false;
		String toCreateIndex = null;
		String dbtype = null;

		try {
			toCreateIndex = PropertiesManager.gInstance().getProperties(
					"adhoc.properties").getProperty("createIndex");
			dbtype = PropertiesManager.gInstance().getProperties("enrole.database")
					.getProperty("database.db.type");

			createIndex = (toCreateIndex != null && "true"
					.equalsIgnoreCase(toCreateIndex)) ? true : false;
		} catch (IOException ioe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ioe,
					ioe.getMessage());
		}

		if (!createIndex)
			return;

		String indexName = null;
		Statement stmt = conn.createStatement();
		Iterator itr = columns.iterator();
		try {
			while (itr.hasNext()) {
				// Index names are TIM followed by the last 15 characters of a new GUID string; a
				// GUID ending in 123456789abcdef gives TIM123456789abcdef.
				indexName = "" + GUIDGenerator.gInstance().guid();
				indexName = "TIM"
						+ indexName.substring(indexName.length() - 15, indexName
								.length());
				String sqlQuery = null;
				String column = (String) itr.next();
				sqlQuery = "create index " + indexName + " on " + tableName + " ("
						+ column + " asc)";
				// Only when the configured database type is the literal "DB2" are the pctfree and
				// minpctused clauses appended.
				if ("DB2".equals(dbtype)) {
					sqlQuery = sqlQuery + " pctfree 10 minpctused 10";
				}
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
				stmt.executeUpdate(sqlQuery);
			}
		} finally {
			DBConnectionManager.safeClose(stmt);
		}
	}

	/**
	 * Helper method to actually create Primary Key Constraints 
	 * once again supports composite primary keys since 
	 * n number of columns can be specified.
	 * 
	 * @param tableName
	 * @param columns
	 * @param conn
	 * @throws SQLException
	 */
	private static void addPrimaryKeyConstraint(String tableName,
			String[] columns, Connection conn) throws SQLException {
		// Example: table user_Person with columns USERDN, ENTITYDN and FILTER gives ALTER TABLE
		// user_Person ADD PRIMARY KEY (USERDN, ENTITYDN, FILTER); the array needs at least one
		// entry.
		final String thisMethod = "addPrimaryKeyConstraint";
		String sqlQuery = "ALTER TABLE " + tableName + " ADD PRIMARY KEY ("
				+ columns[0];
		for (int i = 1; i < columns.length; i++) {
			sqlQuery = sqlQuery + ", " + columns[i];
		}
		sqlQuery = sqlQuery + ")";
		Statement stmt = conn.createStatement();
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);

		try {
			stmt.executeUpdate(sqlQuery);
		} finally {
			DBConnectionManager.safeClose(stmt);
		}
	}

	/**
	 * Insert dummy record with DN attribute to be equal to "DUMMYDN"
	 * NOTE: This is required only for Access parent tables and these tables will be
	 * persent only for Person and Policy entities.
	 * 
	 * @param entityName
	 * @param parentPrepStmt
	 * @param singleValuedList
	 * @throws SQLException
	 */
	private static void insertDummyParentDN(String entityName,
			PreparedStatement parentPrepStmt, ArrayList singleValuedList)
			throws SQLException {
		// Binds DUMMYDN to DN, CONTAINERDN and SUPERVISOR and executes at once, outside any batch.
		// Person also binds DUMMYTARGET as its TARGETCLASS, so its single-valued columns start at
		// parameter 5, policies at 4, and each gets an empty string. This only lines up when the
		// statement includes TARGETCLASS for Person and omits it for ProvisioningPolicy.
		int index = 0;
		if (null != parentPrepStmt) {
			if (entityName.equalsIgnoreCase("Person")
					|| entityName.equalsIgnoreCase("ProvisioningPolicy")) {
				parentPrepStmt.setString(1, "DUMMYDN");
				parentPrepStmt.setString(2, "DUMMYDN");
				parentPrepStmt.setString(3, "DUMMYDN");

				if (entityName.equalsIgnoreCase("Person")) {
					parentPrepStmt.setString(4, "DUMMYTARGET");
					index = 5;
				} else {
					index = 4;
				}

				for (int i = 0; i < singleValuedList.size(); i++) {
					parentPrepStmt.setString((i + index), "");
				}
				parentPrepStmt.executeUpdate();
			}
		}
	}

	/**
	 * Insert DUMMY data into the child tables - given a dummy
	 * parent DN.
	 * 
	 * @param entityName
	 * @param mvAttributeName
	 * @param mvVal
	 * @param conn
	 * @throws SQLException
	 */
	public static void insertDummyChildEntries(String entityName,
			String mvAttributeName, String mvVal, Connection conn)
			throws SQLException {
		// Only Person cn and ProvisioningPolicy erpolicytarget are handled, with the fixed tables
		// PERSON_CN and provpolicy_targets; any other combination inserts nothing. The policy
		// insert names no columns, so it depends on that table having exactly two columns, DN
		// first.
		PreparedStatement prepStatement = null;
		try {
			if (entityName.equalsIgnoreCase("Person")) {
				if (mvAttributeName.equalsIgnoreCase("cn")) {
					prepStatement = conn.prepareStatement("INSERT INTO PERSON_CN (DN, CN) VALUES (?, ?)");
					if (prepStatement != null) {
						prepStatement.setString(1, "DUMMYDN");
						prepStatement.setString(2, mvVal);
						prepStatement.executeUpdate();
					}			
				}
			} else if (entityName.equalsIgnoreCase("ProvisioningPolicy")) {
				if (mvAttributeName.equalsIgnoreCase("erpolicytarget")) {
					prepStatement = conn.prepareStatement("INSERT INTO provpolicy_targets VALUES (?, ?)");
					prepStatement.setString(1, "DUMMYDN");
					prepStatement.setString(2, mvVal);
					prepStatement.executeUpdate();
				}
			}
		} finally {
			DBConnectionManager.safeClose(prepStatement);
		}
	}

	/**
	 * Used to process organizational container with appropraite
	 * search request on the basis of entity type.
	 * Supports all types of instances.
	 * @param entityTable
	 * @param entityName
	 * @param oce
	 * @param populateClass
	 * @param conn
	 * @param singleValuedList
	 * @param multiValuedList
	 * @param searchRequest
	 * @param batchSize
	 * @param containerNum
	 * @param tenantDN
	 * @param parentPrepStmt
	 * @param childPrepStmts
	 * @param category
	 * @param personSearch
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 * @throws SQLException
	 * @throws LdapException
	 * @throws ProcessingErrorException
	 * @throws PartialResultsException
	 */
	private static void processEntity(String entityTable, String entityName,
			OrganizationalContainerEntity oce, boolean populateClass,
			Connection conn, ArrayList singleValuedList, ArrayList multiValuedList,
			SearchRequest searchRequest, int batchSize, int containerNum,
			DistinguishedName tenantDN, PreparedStatement parentPrepStmt,
			PreparedStatement[] childPrepStmts, String category,
			PersonSearch personSearch) throws ModelCommunicationException,
			ObjectNotFoundException, SQLException, LdapException,
			ProcessingErrorException, PartialResultsException {
		// Points the shared search request at the container's logical context, fetches the
		// entity's entries, and for each entry binds a parent row and the child rows of every
		// multi-valued column.
		final String thisMethod = "processEntity";

		DirectoryObject doce = oce.getDirectoryObject();
		long start = System.currentTimeMillis();
		SearchResults results = null;

		// The container's compound DN becomes the search context; with the one-level scope set by
		// getSearchRequest, only entries directly under this container are returned.
		CompoundDN cmpDN = oce.getLogicalNameContext();
		DistinguishedName orgDN = null;

		// The second DN of the compound context, when present, becomes the fallback container DN
		// that populateParentTable uses for ownerless accounts.
		if (cmpDN.size() > 1) {
			orgDN = cmpDN.get(1);
		}

		searchRequest.setLogicalContext(cmpDN);
		if (entityName.equalsIgnoreCase("OrganizationalContainer")) {
			results = getOrganizationalContainerData(searchRequest, tenantDN,
					containerNum);
		} else {
			results = fetchDirectoryData(searchRequest);
		}

		long end = System.currentTimeMillis();
		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
				"Data retrieval for container: "
						+ doce.getDistinguishedName().toString()
						+ "in msecs: " + (end - start));

		DirectoryObjectEntity doe = null;
		ColumnWrapper col = null;
		int count = 0;

		start = System.currentTimeMillis();
		if (null != results) {
			int parentBatch = 0;
			int childBatch[] = new int[childPrepStmts.length];
			Arrays.fill(childBatch, 0);

			try {
				SearchResultsIterator itr = results.iterator();

				while (itr.hasNext()) {
					doe = (DirectoryObjectEntity) itr.next();
					count++;

					// An entry whose owner cannot be found adds no rows; when it is the last
					// entry, pending parent and child batches are still executed so rows from
					// earlier entries are sent.
					if (!populateParentTable(entityName, singleValuedList,
							doe, populateClass, parentPrepStmt,
							category, personSearch, orgDN,tenantDN)) {
						
						if (!itr.hasNext()) {
							parentPrepStmt.executeBatch();
							for (int j = 0; j < childPrepStmts.length; j++) {
								childPrepStmts[j].executeBatch();								
									childBatch[j] = 0;
								
							}
							parentBatch = 0;
						}
						itr.remove();
						doe = null;
						continue;
					}

					// childBatch[j] accumulates the remainders returned by populateChildTable,
					// which executes full batches itself; reaching batchSize here flushes rows
					// left over across entries. Example: batchSize 100 with remainders 60 and then
					// 50 reaches 110, so the statement executes and the counter resets.
					for (int j = 0; j < multiValuedList.size(); j++) {
						col = (ColumnWrapper) (multiValuedList.get(j));
						childBatch[j] += populateChildTable(entityName, batchSize, col
								.getAttributeName(), doe, childPrepStmts[j]);
						if (childBatch[j] >= batchSize) {
							childPrepStmts[j].executeBatch();							
								childBatch[j] = 0;
							
						}
					}

					parentBatch++;

					// Parent rows execute every batchSize entries and after the last entry, and
					// every child statement is flushed with them so child rows never wait past
					// their parent's batch.
					if (parentBatch == batchSize || !itr.hasNext()) {
						parentPrepStmt.executeBatch();
						for (int j = 0; j < childPrepStmts.length; j++) {
							childPrepStmts[j].executeBatch();							
								childBatch[j] = 0;
							
						}
						parentBatch = 0;
					}

					itr.remove();
					doe = null;

					if (count % 1000 == 0)
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
								"Entries processed so far: " + count);
				}
			} finally {
				// Results are cleared and closed even when binding or executing a batch fails.
				results.clear();
				results.close();
				results = null;
			}

			end = System.currentTimeMillis();
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
					"Data Population for " + entityName + " in this container OVER");
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, count
					+ " data populated in msecs: " + (end - start));
		}
	}

	/**
	 * Get columns present in LMS for an entity for which 
	 * directory data needs to be staged.
	 * @param conn
	 * @return HashMap
	 * @throws SQLException
	 */
	private static HashMap getNewColumnsToStage(Connection conn)
			throws SQLException {
		// Finds every entity with a non-DN column and maps each entity name to its ColumnWrapper
		// list from the per-entity overload, running one further query per entity.
		HashMap retval = new HashMap();
		Statement stmt = conn.createStatement();
		Collection resultColl = new Vector();
		try {
			ResultSet resultSet = stmt
					.executeQuery("select distinct ENTITY_COLUMN.ENTITY_NAME from ENTITY_COLUMN where ENTITY_COLUMN.ATTRIBUTE_NAME <> 'DN'");
			String entity;
			try {
				while (resultSet.next()) {
					entity = resultSet.getString(1);
					resultColl.add(entity);
				}
			} finally {
				DBConnectionManager.safeClose(resultSet);
			}
		} finally {
			DBConnectionManager.safeClose(stmt);
		}
		Iterator itrResultColl = resultColl.iterator();
		String entityName = null;
		Collection columns = null;
		while (itrResultColl.hasNext()) {
			entityName = (String) itrResultColl.next();
			columns = getNewColumnsToStage(entityName, conn);
			retval.put(entityName, columns);
		}
		return retval;
	}

    /**
     * Builds a ColumnWrapper for each non-DN ENTITY_COLUMN row of the entity, matched
     * case-sensitively, with multi-valued true only for the exact value "Y". Single quotes are
     * doubled before the name enters the SQL text, and String.valueOf turns a null entity into the
     * text null.
     */
    public static Collection getNewColumnsToStage(String entity, Connection conn) throws SQLException {
        // Read the entity's columns (except DN) from the entity_column table.
        Collection results = new Vector();
        String sqlQuery = new StringBuffer()
                .append("SELECT ")
                .append("ENTITY_COLUMN.COLUMN_NAME").append(", ")
                .append("ENTITY_COLUMN.TABLE_NAME").append(", ")
                .append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(", ")
                .append("ENTITY_COLUMN.MULTI_VALUED").append(", ")
                .append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" ")
                .append("from ").append("ENTITY_COLUMN").append(" ")
                .append("where ").append("ENTITY_COLUMN.ENTITY_NAME").append(" = '")
                .append(String.valueOf(entity).replace("'", "''")).append("'").append(" AND ")
                .append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(" <> 'DN'").toString();

        Statement statement = conn.createStatement();
        traceLogger.text(Level.DEBUG_MID, "com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper", "getNewColumnsToStage", sqlQuery);

        try {
            ResultSet resultSet = statement.executeQuery(sqlQuery);
            String colName = null;
            String tableName = null;
            String attrName = null;
            ColumnWrapper colWrapper = null;
            try {
                while (resultSet.next()) {
                    colName = resultSet.getString(1);
                    tableName = resultSet.getString(2);
                    attrName = resultSet.getString(3);
                    boolean mvvalue = resultSet.getString(4).equals("Y");
                    colWrapper = new ColumnWrapper(tableName, colName, entity, attrName, mvvalue);
                    results.add(colWrapper);
                } // next row

            }
            finally {
                DBConnectionManager.safeClose(resultSet);
            } // finally
        }
        finally {
            DBConnectionManager.safeClose(statement);
        }
        return results;
    } // end getNewColumnsToStage

    /**
     * Same ColumnWrapper rows as getNewColumnsToStage, but the entity is matched without case and
     * only IMPLICITLY_MAPPED = 'Y' rows are kept; populateEntity uses this for incremental loads.
     */
    public static Collection getNewImplicitColumnsToStage(String entity, Connection conn) throws SQLException {
        // Read the entity's implicitly mapped columns (except DN) from the entity_column table.
    	final String thisMethod = "getNewImplicitColumnsToStage";
        
        Collection results = new ArrayList();
        String sqlQuery = new StringBuffer()
                .append("SELECT ")
                .append("ENTITY_COLUMN.COLUMN_NAME").append(", ")
                .append("ENTITY_COLUMN.TABLE_NAME").append(", ")
                .append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(", ")
                .append("ENTITY_COLUMN.MULTI_VALUED").append(", ")
                .append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" ")
                .append("FROM ").append("ENTITY_COLUMN").append(" ")
                .append("WHERE LOWER(").append("ENTITY_COLUMN.ENTITY_NAME").append(") = '")
                .append(entity.toLowerCase().replace("'", "''")).append("' AND ")
                .append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(" <> 'DN' AND ")
                .append("ENTITY_COLUMN.IMPLICITLY_MAPPED").append(" = 'Y'").toString();

        Statement statement = conn.createStatement();
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);

        try {
            ResultSet resultSet = statement.executeQuery(sqlQuery);
            String colName = null;
            String tableName = null;
            String attrName = null;
            ColumnWrapper colWrapper = null;
            try {
                while (resultSet.next()) {
                    colName = resultSet.getString(1);
                    tableName = resultSet.getString(2);
                    attrName = resultSet.getString(3);
                    boolean mvvalue = resultSet.getString(4).equals("Y");
                    colWrapper = new ColumnWrapper(tableName, colName, entity, attrName, mvvalue);
                    results.add(colWrapper);
                } // next row

            }
            finally {
                DBConnectionManager.safeClose(resultSet);
            } // finally
        }
        finally {
            DBConnectionManager.safeClose(statement);
        }
        return results;
    } // end getNewImplicitColumnsToStage

    /**
     * Rows whose AVAILABLE_FOR_REPORTING is new or deleted_new are excluded; under SQL null
     * semantics a row with a null status fails both inequalities and is excluded as well.
     */
    public static Collection getAvailableColumnsToStage(String entity, Connection conn) throws SQLException {
        // Read the entity's columns (except DN) that are not marked new or deleted_new.
    	final String thisMethod = "getAvailableColumnsToStage";
        
        Collection results = new Vector();
        String sqlQuery = new StringBuffer()
                .append("SELECT ")
                .append("ENTITY_COLUMN.COLUMN_NAME").append(", ")
                .append("ENTITY_COLUMN.TABLE_NAME").append(", ")
                .append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(", ")
                .append("ENTITY_COLUMN.MULTI_VALUED").append(", ")
                .append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" ")
                .append("FROM ").append("ENTITY_COLUMN").append(" ")
                .append("WHERE LOWER(").append("ENTITY_COLUMN.ENTITY_NAME").append(") = '")
                .append(entity.toLowerCase().replace("'", "''")).append("' ")
                .append("AND ").append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(" <> 'DN'")
                .append(" AND ").append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" <> ").append("'new'")
                .append(" AND ").append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" <> ").append("'deleted_new'")
                .toString();

        Statement statement = conn.createStatement();
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);

        try {
            ResultSet resultSet = statement.executeQuery(sqlQuery);
            String colName = null;
            String tableName = null;
            String attrName = null;
            ColumnWrapper colWrapper = null;
            try {
                while (resultSet.next()) {
                    colName = resultSet.getString(1);
                    tableName = resultSet.getString(2);
                    attrName = resultSet.getString(3);
                    boolean mvvalue = resultSet.getString(4).equals("Y");
                    colWrapper = new ColumnWrapper(tableName, colName, entity, attrName, mvvalue);
                    results.add(colWrapper);
                } // next row

            }
            finally {
                DBConnectionManager.safeClose(resultSet);
            } // finally
        }
        finally {
            DBConnectionManager.safeClose(statement);
        }
        return results;
    } // end getAvailableColumnsToStage

    /**
     * Turns an attribute name into a column name: strip disallowed characters, append z to a
     * reserved word, cut to the database's column limit, then make it unique among the entity's
     * existing columns, compared in lower case, by appending a counter. Example: with an existing
     * column cn, attribute cn becomes cn0, or cn1 if cn0 is also taken.
     */
    public static String getValidColumnName(String entityName, String attributeName, Connection conn) throws SQLException {
        String columnName = attributeName;
    	final String thisMethod = "getValidColumnName";
        
        try {

            // Get the existing column names of the entity
            ArrayList entityColumnList = getEntityColumnList(entityName, conn);

            // DB2 is assumed when the database type cannot be read, which selects the DB2 length
            // property.
            String dbtype = "DB2";
            try {
                dbtype = PropertiesManager.gInstance().getProperties("enrole.database").getProperty("database.db.type");
            }
            catch (Exception e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            }

            int max_column_name_length = getMaxColumnNameLength(dbtype);

            // Remove illegal characters from the column name
            columnName = removeSpecialChars(columnName);

            // Rename it if it is an SQL keyword
            columnName = changeIfSQLKeyword(columnName);

            // Correct the column name length
            if (columnName.length() > max_column_name_length) {
                columnName = columnName.substring(0, max_column_name_length);
            }

            // Confirm that the column name is unique    		
            if (entityColumnList.contains(columnName.toLowerCase())) {
                int counterLength = 1;
                String tempName = "";
                int i = 0;

                // compare column name with existing columns
                for (;;) {
                    tempName = columnName + i;
                    // Adjust length of column name?
                    if (tempName.length() > max_column_name_length) {
                        counterLength++;
                        columnName = columnName.substring(0, max_column_name_length - counterLength);
                        i = 0;
                        counterLength++;
                        tempName = columnName + i;
                    }

                    // Confirm the column name is unique
                    if (!entityColumnList.contains(tempName.toLowerCase())) {
                        columnName = tempName;
                        break;
                    }
                    i++;
                }

            }
        }
        catch (Throwable e) {
            throw e;
        }
        return columnName;
    }

    /**
     * Single-valued columns of OrganizationalContainer and ProvisioningPolicy map straight to
     * fixed tables. Other single-valued columns use the cleaned entity name; multi-valued columns
     * use entity_column, with provpolicy_membership and provpolicy_targets as base names for the
     * two policy attributes. The result is made unique against every table listed in
     * ENTITY_COLUMN, compared in lower case.
     */
    public static String getUniqueTableName(String entity, String column, boolean mvvalue, Connection conn) throws SQLException {
    	final String thisMethod = "getUniqueTableName";
        
        String tableName = null;
        if (!mvvalue && "OrganizationalContainer".equals(entity)) {
            tableName = "OrganizationalCont0";
            return tableName;
        }
        else if (!mvvalue && "ProvisioningPolicy".equals(entity)) {
            tableName = "ProvisioningPolicy";
            return tableName;
        }

        // Get a list of all the tables in the database
        ArrayList tableList = getTableList(conn);

        String dbtype = "DB2";
        try {
            dbtype = PropertiesManager.gInstance().getProperties("enrole.database").getProperty("database.db.type");
        }
        catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
        }
        int max_table_name_length = getMaxTableNameLength(dbtype);

        // Remove illegal characters from the table name 
        tableName = removeSpecialChars(entity);

        if (mvvalue) {
            // If this is a multi-valued column, then create a table name based upon both the entity and column name.
            if (entity.equals("OrganizationalContainer")) {
                tableName = "OrganizationalCont_" + removeSpecialChars(column);
            }
            else if ("ProvisioningPolicy".equals(entity)) {
                if (column.equalsIgnoreCase("erpolicymembership")) {
                    tableName = "provpolicy_membership";
                }
                else if (column.equalsIgnoreCase("erpolicytarget")) {
                    tableName = "provpolicy_targets";
                }
                else {
                    tableName = tableName + "_" + removeSpecialChars(column);
                }
            }
            else {
                tableName = tableName + "_" + removeSpecialChars(column);
            }
        }

        // Rename it if it is an SQL keyword
        tableName = changeIfSQLKeyword(tableName);

        // Leave space for user, self, supervisor prefix
        if (!mvvalue) {
            // Single-valued tables also get user_, user_self_ and user_super_ access variants, so
            // the limit reserves the longest prefix (11 characters) plus two characters for
            // suffixes; a limit of 30 leaves 17 for the base name.
            int longestPrefixLength = "user_super_".length();
            max_table_name_length = max_table_name_length - longestPrefixLength;

            // Account for suffixes (i.e. "_x")
            max_table_name_length = max_table_name_length - 2;
        }

        // Correct the table name length
        if (tableName.length() > max_table_name_length) {
            tableName = tableName.substring(0, max_table_name_length);
        }

        // Confirm that the table name is unique
        if (tableList.contains(tableName.toLowerCase())) {
            int counterLength = 1;
            String tempName = "";
            int i = 0;

            // Example with limit 17: if Person is taken, Person0 is tried first; a taken
            // 17-character name is cut to 16 characters before the counter is appended.
            for (;;) {
                tempName = tableName + i;

                if (tempName.length() > max_table_name_length) {
                    tableName = tableName.substring(0, max_table_name_length - counterLength);
                    i = 0;
                    counterLength++;
                    tempName = tableName + i;
                }

                // Confirm the table name is unique
                if (!tableList.contains(tempName.toLowerCase())) {
                    tableName = tempName;
                    break;
                }
                i++;
            }
        }
        return tableName;
    }

    /**
     * True when ENTITY_COLUMN lists any multi-valued column for the table name, compared exactly,
     * so single-valued tables are not found by this check. Close failures are logged as warnings
     * instead of being thrown.
     */
    private static boolean tableExists(String table, Connection conn) throws SQLException {
        boolean retval = false;
        Statement stmt = conn.createStatement();
        String sqlQuery = new StringBuffer()
                .append("select entity_column.entity_name from entity_column where entity_column.table_name = '")
                .append(String.valueOf(table).replace("'", "''"))
                .append("' and entity_column.multi_valued = 'Y'")
                .toString();

        try {
            ResultSet rs = stmt.executeQuery(sqlQuery);

            try {
                if (rs.next()) {
                    retval = true;
                }
            }
            finally {
                try {
                    rs.close();
                }
                catch (Throwable t) {
                    messageLogger.logWarning(CLASS_NAME, "tableExists", "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED");
                }
            }
        }
        finally {
            try {
                stmt.close();
            }
            catch (Throwable t) {
                messageLogger.logWarning(CLASS_NAME, "tableExists", "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED");
            }
        }
        return retval;
    }

    /**
     * Reads the entity's columns that are available or whose table has been created, and sets
     * every column whose attribute is an allowed attribute to 1 in the user, supervisor and self
     * tables. The name column of the organizational container is set per target class.
     */
    public static void updateAllowedAttribsACIs(String entityName, Connection conn) throws SQLException {
    	// Reads the entity's available or table-created columns and sets the allowed ones to 1 in
    	// every row of the user, supervisor and self access tables.
    	final String thisMethod = "updateAllowedAttribsACIs";
        
        Collection columns = new Vector();

        // Build a SQL query to find the currently available columns
        String sqlQuery = new StringBuffer()
                .append("SELECT ")
                .append("ENTITY_COLUMN.COLUMN_NAME").append(", ")
                .append("ENTITY_COLUMN.TABLE_NAME").append(", ")
                .append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(", ")
                .append("ENTITY_COLUMN.MULTI_VALUED").append(", ")
                .append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" ")
                .append("from ").append("ENTITY_COLUMN").append(" ")
                .append("where ").append("ENTITY_COLUMN.ENTITY_NAME").append(" = '")
                .append(String.valueOf(entityName).replace("'", "''")).append("'")
                .append(" AND ((").append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" = ").append("'").append("available").append("')").append(" OR ")
                .append("(").append("ENTITY_COLUMN.AVAILABLE_FOR_REPORTING").append(" = ").append("'").append("table_created").append("'))")
                .append(" AND ").append("ENTITY_COLUMN.ATTRIBUTE_NAME").append(" <> 'DN'").toString();

        // Execute the query
        Statement statement = conn.createStatement();
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);

        try {
            // Run the query and get the list of available columns
            ResultSet resultSet = statement.executeQuery(sqlQuery);

            String colName = null;
            String tableName = null;
            String attrName = null;
            ColumnWrapper colWrapper = null;
            try {
                while (resultSet.next()) {
                    colName = resultSet.getString(1);
                    tableName = resultSet.getString(2);
                    attrName = resultSet.getString(3);
                    boolean mvvalue = resultSet.getString(4).equals("Y");
                    colWrapper = new ColumnWrapper(tableName, colName, entityName, attrName, mvvalue);
                    columns.add(colWrapper);
                } // next row

            }
            finally {
                try {
                    resultSet.close();
                }
                catch (Throwable t) {
                    messageLogger.logWarning(CLASS_NAME, thisMethod, "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED");
                }
            }

            // Iterate through these columns and collect the ones of allowed attributes
            // in the column list below.
            boolean runQuery = false;
            ColumnWrapper cw = null;
            String str = null;
            String colList = "";

            // Attribute names are lower-cased before the membership test below, so only lower-case
            // entries in the allowed set can match.
            Collection allowedAttrColl = Helper.getAllowedAttributes();

            Iterator itr = columns.iterator();
            while (itr.hasNext()) {
                cw = (ColumnWrapper) itr.next();
                str = cw.getAttributeName();
                // The container name column is shared by several classes, so it is enabled per
                // TARGETCLASS: l enables locality rows, ou every row that is neither locality nor
                // organization, and o organization rows, each on all three access tables.
                if (cw.getEntityName().equals("OrganizationalContainer") && str.equals("name")) {
                    // handle the special case for Organizational Container name multi-entity
                    if (allowedAttrColl.contains("l")) {
                        // only update the name column when code is "locality"
                        sqlQuery = new StringBuffer().append("update ").append(getUserTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ")
                                .append("where TARGETCLASS = 'locality'").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                        sqlQuery = new StringBuffer().append("update ").append(getSelfTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ")
                                .append("where TARGETCLASS = 'locality'").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                        sqlQuery = new StringBuffer().append("update ").append(getSupervisorTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ")
                                .append("where TARGETCLASS = 'locality'").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                    }
                    if (allowedAttrColl.contains("ou")) {
                        // only update the name column when code is "ou"
                        sqlQuery = new StringBuffer().append("update ")
                                .append(getUserTableName("OrganizationalCont0"))
                                .append(" set ")
                                .append("name")
                                .append(" = 1 ")
                                .append("where ((TARGETCLASS <> 'locality') AND (TARGETCLASS <> 'organization'))")
                                .toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                        sqlQuery = new StringBuffer().append("update ").append(getSelfTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ")
                                .append("where ((TARGETCLASS <> 'locality') AND (TARGETCLASS <> 'organization'))").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                        sqlQuery = new StringBuffer().append("update ").append(getSupervisorTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ")
                                .append("where ((TARGETCLASS <> 'locality') AND (TARGETCLASS <> 'organization'))").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                    }
                    if (allowedAttrColl.contains("o")) {
                        // only update the name column when code is "o"
                        sqlQuery = new StringBuffer().append("update ").append(getUserTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ").append("where TARGETCLASS = 'organization'").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                        sqlQuery = new StringBuffer().append("update ").append(getSelfTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ").append("where TARGETCLASS = 'organization'").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);

                        sqlQuery = new StringBuffer().append("update ").append(getSupervisorTableName("OrganizationalCont0"))
                                .append(" set ").append("name").append(" = 1 ").append("where TARGETCLASS = 'organization'").toString();

                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                        statement.executeUpdate(sqlQuery);
                    }

                }
                else if (allowedAttrColl.contains(str.toLowerCase())) {
                    if (runQuery) {
                        colList = colList + ", ";
                    }
                    colList = colList + cw.getColumnName() + " = 1";
                    // The last single-valued column seen replaces entityName with its table name,
                    // which the UPDATE statements below then prefix; if only multi-valued columns
                    // match, the entity name itself is prefixed. Multi-valued columns are set in
                    // the same UPDATE.
                    if (!cw.isMultiValued()) {
                        // Single-valued columns give the entity's base table name.
                        entityName = cw.getTableName();
                    }
                    runQuery = true;
                }
            }

            // Update the columns of the allowed attributes.
            if (runQuery) {
                // Example: allowed columns cn and mail on table Person give update user_Person set
                // cn = 1, mail = 1, repeated for the user_super_ and user_self_ tables.
                sqlQuery = "update " + getUserTableName(entityName) + " set ";
                sqlQuery = sqlQuery + colList;

                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                statement.executeUpdate(sqlQuery);

                sqlQuery = "update " + getSupervisorTableName(entityName) + " set ";
                sqlQuery = sqlQuery + colList;

                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                statement.executeUpdate(sqlQuery);

                sqlQuery = "update " + getSelfTableName(entityName) + " set ";
                sqlQuery = sqlQuery + colList;

                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, sqlQuery);
                statement.executeUpdate(sqlQuery);
            }
        }
        finally {
            try {
                statement.close();
            }
            catch (Throwable t) {
                messageLogger.logWarning(CLASS_NAME, thisMethod, "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED");
            }
        } // end finally
    } // end updateAllowedAttribsACIs

    /**
     * Create a data base connection.
     * 
     * @param autoCommitValue Set the connections auto commit value.
     * @see Connection#setAutoCommit
     * 
     * @throws javax.naming.NamingException if a naming exception is encountered
     * @throws java.sql.SQLException if a database access exception is encountered.
     * 
     * @return the database connection.
     */
    public static Connection createJdbcConnection(boolean autoCommitValue) throws SQLException, NamingException {
        // If setting auto-commit fails, the connection is closed before the exception is rethrown,
        // so the caller never receives a connection in an unknown commit mode.
        Connection retval = DBConnectionManager.getConnection();
        try {
            retval.setAutoCommit(autoCommitValue);
            return retval;
        }
        catch (SQLException sqle) {
            closeJdbcConnection(retval);
            throw sqle;
        }
    }

    /**
     * Create a data base connection.
     * 
     * @param autoCommitValue Set the connections auto commit value.
     * @param transactionType if supported sets transaction isolation level to the requested value.
     * @see Connection#setAutoCommit
     * 
     * @throws javax.naming.NamingException if a naming exception is encountered
     * @throws java.sql.SQLException if a database access exception is encountered.
     * 
     * @return the database connection.
     */
    public static Connection createJdbcConnection(boolean autoCommitValue, int transactionType) throws SQLException, NamingException {
        // The isolation level is applied only when the driver reports support for it; otherwise
        // the driver's default level stays in force and no error is raised.
        Connection retval = createJdbcConnection(autoCommitValue);
        try {
            DatabaseMetaData dmd = retval.getMetaData();
            if (dmd.supportsTransactionIsolationLevel(transactionType)) {
                retval.setTransactionIsolation(transactionType);
            }
            return retval;
        }
        catch (SQLException sqle) {
            closeJdbcConnection(retval);
            throw sqle;
        }
    }

    /**
     * Close the database connection.
     * 
     * @param connection The connection to close; a failure to close is logged as a warning.
     */
    public static void closeJdbcConnection(Connection connection) throws SQLException {
        // Any Throwable from close, including the NullPointerException of a null connection, is
        // logged as a warning and not rethrown.
        try {
            connection.close();
        }
        catch (Throwable t) {
            messageLogger.logWarning(CLASS_NAME, "closeJdbcConnection", "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED");
        }
    }

    /**
     * Finds the organization of the requester's person, reads the requester's access rights on it,
     * and for each right whose target either report hook recognises, collects the
     * non-administrator system users of the right's roles without duplicates. A
     * ModelIntegrityException while resolving the organization returns an empty collection; a
     * RuntimeException is traced and null is returned.
     */
    public static Collection getSystemUsersForReporting(DistinguishedName dn, Connection conn)
            throws LdapException, ModelCommunicationException, ObjectNotFoundException, ApplicationException {
        String thisMethod = "getSystemUsersForReporting";

        // filter the system users by access rights
        Collection retval = new Vector();
        try {
            ReportHook reporting = new ReportHook();
            AdhocReportHook adhocreporting = AdhocReportHelper.getAdhocReportHook(conn);

            // 1) find organization to which the user belongs
            // 2) get the role dn list by getACI
            // 3) get the users who are members of the roles
            DistinguishedName organizationDN = null;
            try {
                organizationDN = getUserOrganizationDN(dn);
            } catch (ModelIntegrityException mie) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, mie, mie.getMessage());
                return retval;
            }
            TreeSet aciList = getACIList(dn, "Organization", organizationDN);
            Iterator ite = aciList.iterator();
            while (ite.hasNext()) {
                AccessRight ar = (AccessRight) ite.next();

                // A right counts when either the report hook or the ad hoc report hook recognises
                // its target.
                if (reporting.isReport(ar.getTarget()) || adhocreporting.isReport(ar.getTarget())) {
                    Collection roleDNs = ar.getRoles();
                    Iterator roleItr = roleDNs.iterator();
                    while (roleItr.hasNext()) {
                        String roleDN = (String) roleItr.next();
                        DistinguishedName d = new DistinguishedName(roleDN);
                        Collection users = getSystemUsers(d);
                        Iterator usersItr = users.iterator();
                        while (usersItr.hasNext()) {
                            Object o = usersItr.next();
                            // contains on a Vector is a linear scan, so removing duplicates costs
                            // time that grows with the square of the number of users gathered.
                            if (!retval.contains(o))
                                retval.add(o);
                        }
                    }
                }
            } // aciiterator
            return retval;
        } catch (RuntimeException re) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, re, re.getMessage());
        }
        return null;
    }

    /**
     * Walks from the system user to its owning person and then to the person's organization; each
     * step may throw one of the declared model exceptions, and getSystemUsersForReporting catches
     * only ModelIntegrityException.
     */
    private static DistinguishedName getUserOrganizationDN(DistinguishedName userDN)
            throws ObjectNotFoundException, ModelCommunicationException, ModelIntegrityException {
        // if there is a exception regarding the search, this will throw the exception
        SystemUserSearch systemUserSearch = new SystemUserSearch();
        SystemUserEntity systemUserEntity = systemUserSearch.lookup(userDN);
        PersonEntity personEntity = systemUserEntity.getOwner();
        OrganizationEntity organizationEntity = personEntity.getOrganization();
        return organizationEntity.getDirectoryObject().getDistinguishedName();
    }

    /**
     * Copies the access rights into a TreeSet ordered by ARComparator. Remote and processing
     * failures become ApplicationException with a message id and tokens.
     */
    private static TreeSet getACIList(DistinguishedName actor, String targetType, DistinguishedName targetName)
                                                                                                                 throws ApplicationException {
        TreeSet aciTreeSet = new TreeSet();

        try {
            Collection aciNames = new Vector();
            Collection aciList = AuthorizationData.getAccessRightList(actor, targetType, targetName);
            Iterator itr = aciList.iterator();
            while (itr.hasNext()) {
                aciNames.add((AccessRight) itr.next());
            }

            aciTreeSet = new TreeSet(new ARComparator());
            aciTreeSet.addAll(aciNames);
            return aciTreeSet;

        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getACIList", e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getACIList", e, e.getMessage());
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }
    }

    /**
     * Lower-cases every table name from ENTITY_COLUMN so getUniqueTableName can test uniqueness
     * without case.
     */
    private static ArrayList getTableList(Connection connection) throws SQLException {
        String thisMethod = "getTableList";
        String sqlQuery = "SELECT DISTINCT ENTITY_COLUMN.TABLE_NAME FROM ENTITY_COLUMN";
        ArrayList tableList = new ArrayList();

        Statement stmt = connection.createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sqlQuery);
            try {
                while (rs.next()) {
                    tableList.add(rs.getString(1).toLowerCase());
                }
            } finally {
                // close ResultSet
                try {
                    rs.close();
                } catch (Throwable t) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, t, t.getMessage());
                }
            }
        } finally {
            // close Statement
            try {
                stmt.close();
            } catch (Throwable t) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, t, t.getMessage());
            }
        }

        return tableList;
    }

    /**
     * Returns the lower-cased column names of one entity, matched exactly through a bound
     * parameter; getValidColumnName compares its candidates against them in lower case.
     */
    private static ArrayList getEntityColumnList(String entityName, Connection connection) throws SQLException {
        String thisMethod = "getEntityColumnList";
        String sqlQuery = "SELECT DISTINCT ENTITY_COLUMN.COLUMN_NAME FROM ENTITY_COLUMN "
                + "WHERE ENTITY_COLUMN.ENTITY_NAME = ?";
        ArrayList columnList = new ArrayList();

        PreparedStatement stmt = connection.prepareStatement(sqlQuery);
        try {
            stmt.setString(1, entityName);
            ResultSet rs = stmt.executeQuery();
            try {
                while (rs.next()) {
                    columnList.add(rs.getString(1).toLowerCase());
                }
            } finally {
                // close ResultSet
                try {
                    rs.close();
                } catch (Throwable t) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, t, t.getMessage());
                }
            }
        } finally {
            // close Statement
            try {
                stmt.close();
            } catch (Throwable t) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, t, t.getMessage());
            }
        }

        return columnList;
    }

    /**
     * Given an entity name as a String, this method returns the name of the table in which the
     * entity exists
     * 
     * @param entityName Name of the entity as a String
     * @param connection Database connection
     * 
     * @return String Name of the table
     */
    public static String getEntityTableName(String entityName, Connection connection) throws SQLException {
        // Returns the first single-valued table listed for the entity, or null when it has none;
        // if more than one is listed, whichever the database returns first wins.
        String thisMethod = "getEntityTableName";
        String tableName = null;
        String sqlQuery = "SELECT DISTINCT ENTITY_COLUMN.TABLE_NAME FROM ENTITY_COLUMN "
                + "WHERE ENTITY_COLUMN.ENTITY_NAME = ? AND ENTITY_COLUMN.MULTI_VALUED = 'N'";

        PreparedStatement statement = connection.prepareStatement(sqlQuery);
        try {
            statement.setString(1, entityName);
            ResultSet resultSet = statement.executeQuery();
            try {
                if (resultSet.next()) {
                    tableName = resultSet.getString(1);
                }
            } finally {
                DBConnectionManager.safeClose(resultSet);
            }
        } finally {
            DBConnectionManager.safeClose(statement);
        }

        return tableName;
    }

    /**
     * Given a name, this function cleans up all spaces, slashes and special characters in it
     */
    public static String removeSpecialChars(String databaseObjectName) {
        // Characters in the configured disallowedChars and disallowedCharsForStart properties are
        // dropped, the start set applying until the first character is kept; built-in sets apply
        // when a property is missing. Example with the built-in sets: "2nd Level-ID" loses the
        // leading 2, the space and the hyphen, giving "ndLevelID". A name with nothing left
        // becomes ENT.
        String thisMethod = "removeSpecialChars";
        // $ and _ are allowed after the first character
        String invalidChars = "~!@#%^&*()+{}|:\"<>? -=[]\\;',./";
        String invalidCharsForStart = "~!@#$%^&*()_+{}|:\"<>? -=[]\\;',./0123456789";

        try {
            invalidChars = PropertiesManager.gInstance().getProperties("adhoc.properties").getProperty("disallowedChars");
            if (invalidChars == null)
                invalidChars = "~!@#%^&*()+{}|:\"<>? -=[]\\;',./";
        } catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ioe, ioe.getMessage());
        }
        try {
            invalidCharsForStart = PropertiesManager.gInstance().getProperties("adhoc.properties")
                    .getProperty("disallowedCharsForStart");
            if (invalidCharsForStart == null)
                invalidCharsForStart = "~!@#$%^&*()_+{}|:\"<>? -=[]\\;',./0123456789";

        } catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ioe, ioe.getMessage());
        }

        String dbCompliantName = new String("");

        for (int i = 0; i < databaseObjectName.length(); i++) {
            char ch = databaseObjectName.charAt(i);

            if (dbCompliantName.equals("")) {
                if (invalidCharsForStart.indexOf(ch) == -1)
                    dbCompliantName = new StringBuffer().append(dbCompliantName).append(ch).toString();
            } else {
                if (invalidChars.indexOf(ch) == -1)
                    dbCompliantName = new StringBuffer().append(dbCompliantName).append(ch).toString();
            }
        }
        if (dbCompliantName.equals(""))
            dbCompliantName = "ENT";
        return dbCompliantName;

    }

    /**
     * Given a name, this method verifies whether the name is a valid database name, i.e. whether it is of the proper
     * length and does not contain any invalid characters or SQL keywords
     */

    public static boolean isNameDBCompliant(String name, boolean bMultiValued, boolean bTable) {
        // A name is compliant only if cleaning and keyword renaming both leave it unchanged and it
        // fits the table or column limit; single-valued table names lose 13 characters of the
        // limit, the reserve getUniqueTableName keeps. Example with a table limit of 30: a
        // single-valued table name of 18 characters fails and one of 17 passes.
        String thisMethod = "isNameDBCompliant";
        String dbtype = "DB2";
        try {
            dbtype = PropertiesManager.gInstance().getProperties("enrole.database").getProperty("database.db.type");
        } catch (Exception ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ex, ex.getMessage());
        }

        int max_name_length = 30;
        if (bTable) {
            max_name_length = getMaxTableNameLength(dbtype);
        } else {
            max_name_length = getMaxColumnNameLength(dbtype);
        }

        String tableName = removeSpecialChars(name);
        if (!tableName.equals(name))
            return false;

        tableName = changeIfSQLKeyword(name);
        if (!tableName.equals(name))
            return false;

        if (bTable && !bMultiValued) {
            max_name_length -= "user_super_".length();
            max_name_length -= 2;
        }

        return (tableName.length() <= max_name_length);
    }

    /**
     * The name and the keyword list are lower-cased and padded with spaces, so only whole words
     * match: "select" becomes "selectz" while "selection" is unchanged. The configured
     * reservedWords property replaces the built-in list when it is set.
     */
    public static String changeIfSQLKeyword(String name) {
        String thisMethod = "changeIfSQLKeyword";
        String keyWords = null;
        try {
            keyWords = PropertiesManager.gInstance().getProperty("adhoc.properties", "reservedWords");
        } catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ioe, ioe.getMessage());
        }
        if (keyWords == null)
            keyWords = "ALL ADD ALTER BACKUP BEGIN BY BULK CASCADE CHECK CHECKPOINT CLUSTORED COLUMN CREATE CURRENT DUMMY DOMAIN DELETE DEFAULT DISTINCT DROP FORIGN FROM GROUP IDENTITY IDENTITY_INSERT IDENTITYCOL INSERT IN LIKE SET SELECT TABLE VALUES ORDER UID WHERE ";

        if (keyWords != null) {
            String paddedName = new StringBuffer().append(" ").append(name.toLowerCase()).append(" ").toString();
            String paddedKeyWords = new StringBuffer().append(" ").append(keyWords.toLowerCase()).append(" ").toString();

            if (paddedKeyWords.indexOf(paddedName) != -1) {
                return new StringBuffer().append(name).append("z").toString();
            }
        }

        return name;

    }

    /**
     * Table Person gives user_Person here, and the two methods below give user_self_Person and
     * user_super_Person.
     */
    public static String getUserTableName(String tableName) {
        return new StringBuffer().append("user_").append(tableName).toString();
    }

    public static String getSelfTableName(String tableName) {
        return new StringBuffer().append("user_self_").append(tableName).toString();
    }

    public static String getSupervisorTableName(String tableName) {
        return new StringBuffer().append("user_super_").append(tableName).toString();
    }

    /**
     * Reads maxTableNameLength_ followed by the database type upper-cased with spaces turned into
     * underscores, so type "DB2" reads maxTableNameLength_DB2 and "my db" reads
     * maxTableNameLength_MY_DB. A missing, non-numeric or non-positive value falls back to 30.
     */
    public static int getMaxTableNameLength(String dbtype) {
        String thisMethod = "getMaxTableNameLength";
        int max_table_name_length = 30;
        String max_table_length_property = "maxTableNameLength_";
        try {
            max_table_length_property = new StringBuffer().append(max_table_length_property).append(
                                                                                                     dbtype.replace(' ',
                                                                                                                    '_')
                                                                                                             .toUpperCase())
                    .toString();
            String smax_table_name_length = PropertiesManager.gInstance().getProperties("adhoc.properties")
                    .getProperty(max_table_length_property);
            max_table_name_length = Integer.parseInt(smax_table_name_length);
        } catch (Exception ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ex, ex.getMessage());
            max_table_name_length = 30;
        }
        max_table_name_length = (max_table_name_length < 1) ? 30 : max_table_name_length;
        return max_table_name_length;
    }

    /**
     * Same property scheme with maxColumnNameLength_; a non-positive value falls back to 30, and
     * any failure leaves the initial 30 in place.
     */
    public static int getMaxColumnNameLength(String dbtype) {
        String thisMethod = "getMaxColumnNameLength";
        int max_column_name_length = 30;
        String max_column_length_property = "maxColumnNameLength_";
        try {
            max_column_length_property = new StringBuffer().append(max_column_length_property).append(
                                                                                                      dbtype.replace(' ',
                                                                                                                     '_')
                                                                                                              .toUpperCase())
                    .toString();
            String smax_column_name_length = PropertiesManager.gInstance().getProperties("adhoc.properties")
                    .getProperty(max_column_length_property);
            max_column_name_length = Integer.parseInt(smax_column_name_length);
            max_column_name_length = (max_column_name_length < 1) ? 30 : max_column_name_length;
        } catch (Exception ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ex, ex.getMessage());
        }
        return max_column_name_length;
    }

    /**
     * Orders access rights by name for the ACI list
     **/
    public static class ARComparator implements Comparator {
        /**
         * Orders access rights by name, returning 0 for equal rights. Two different rights with
         * the same name also compare as 0, so a TreeSet built with this comparator keeps only the
         * first of them.
         */
        public int compare(Object o1, Object o2) throws ClassCastException {
            AccessRight aR1 = (AccessRight) o1;
            AccessRight aR2 = (AccessRight) o2;
            if (aR1.equals(aR2))
                return 0;

            return aR1.getName().compareTo(aR2.getName());
        }
    }

	
}
