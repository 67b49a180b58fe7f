package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.AccessRightFactory;
import com.ibm.itim.dataservices.model.AuthorizationOwner;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Stages the access control items (ACIs) of the organizational containers into the
 * reporting database: the ACIs and their class rights (tables ACI and
 * ACI_PERMISSION_CLASSRIGHT), the containers each system user owns through the
 * authorization owners of the container or its ancestors (AUTHORIZATION_OWNERS), and the
 * rows of the USER_, USER_SUPER_ and USER_SELF_ tables of each entity table, which hold
 * per user and container a 0/1 column for each attribute the user may read.
 * <p>
 * The statements for the USER_ tables take the attribute columns first and the key columns
 * (USERDN, ENTITYDN, [ISSUPERVISOR,] FILTER, SQLFILTER[, TARGETCLASS]) after them, so the
 * insert and the update statements are bound alike by stageACIs and stageSupervisorACIs.
 */
public class ACISynchronization {

	private static final String CLASS_NAME = ACISynchronization.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

	/**
	 * The container DN of the dummy rows of the Person and ProvisioningPolicy tables.
	 */
	private static final String DUMMY_DN = "DUMMYDN";

	public ACISynchronization() {
	}

	/**
	 * Re-stages the ACIs of all containers of the tenant.
	 * @return a map of container DN (String) to the Collection of its parsed AccessRights.
	 */
	public HashMap populateParsedACIs(Connection conn) throws SQLException, LdapException {
		final String thisMethod = "populateParsedACIs";
		HashMap buAccessRights = new HashMap();
		DistinguishedName tenantDN = SynchronizationHelper.getTenantDN();
		Collection containers = SynchronizationHelper.getAllContainers(tenantDN);
		// The category of each target class is looked up once per call, then reused for every ACI
		// with that target.
		Map categories = new HashMap();

		// The tables are rebuilt from scratch, with the class rights deleted before the ACIs they
		// belong to.
		Statement stmt = conn.createStatement();
		try {
			stmt.executeUpdate("DELETE FROM ACI_PERMISSION_CLASSRIGHT");
			stmt.executeUpdate("DELETE FROM ACI");
		} finally {
			DBConnectionManager.safeClose(stmt);
		}

		PreparedStatement aciStmt = conn.prepareStatement(
				"INSERT INTO ACI (DN, NAME, TARGET, CATEGORY, SCOPE) VALUES (?, ?, ?, ?, ?)");
		PreparedStatement rightStmt = conn.prepareStatement(
				"INSERT INTO ACI_PERMISSION_CLASSRIGHT (DN, NAME, TARGET, ACTION, CLASSRIGHT) VALUES (?, ?, ?, ?, ?)");
		try {
			Iterator itrContainers = containers.iterator();
			while (itrContainers.hasNext()) {
				DirectoryObjectEntity container = (DirectoryObjectEntity) itrContainers.next();
				String containerDN = container.getDistinguishedName().toString();
				Collection rights = new ArrayList();
				Iterator itrACIs = container.getDirectoryObject().getAccessRights().iterator();
				while (itrACIs.hasNext()) {
					// Each ACI gives one ACI row and one row per action and class right. For
					// example, two permissions with three class rights each give 1 ACI row and 6
					// class-right rows.
					AccessRight ar = AccessRightFactory.create((String) itrACIs.next());
					rights.add(ar);
					String category = (String) categories.get(ar.getTarget());
					if (category == null) {
						category = getCategory(tenantDN, ar.getTarget());
						categories.put(ar.getTarget(), category);
					}
					aciStmt.setString(1, containerDN);
					aciStmt.setString(2, ar.getName());
					aciStmt.setString(3, ar.getTarget());
					aciStmt.setString(4, category);
					aciStmt.setString(5, ar.getScope());
					aciStmt.addBatch();

					Iterator itrPermissions = ar.getPermissions().iterator();
					while (itrPermissions.hasNext()) {
						Permission permission = (Permission) itrPermissions.next();
						Iterator itrClassRights = permission.getClassRights().iterator();
						while (itrClassRights.hasNext()) {
							rightStmt.setString(1, containerDN);
							rightStmt.setString(2, ar.getName());
							rightStmt.setString(3, ar.getTarget());
							rightStmt.setString(4, permission.getAction());
							rightStmt.setString(5, (String) itrClassRights.next());
							rightStmt.addBatch();
						}
					}
				}
				// A container without ACIs still gets an entry, holding an empty collection.
				buAccessRights.put(containerDN, rights);
			}
			// Everything is sent in two batches at the end, ACI rows before class-right rows.
			aciStmt.executeBatch();
			rightStmt.executeBatch();
		} finally {
			DBConnectionManager.safeClose(aciStmt);
			DBConnectionManager.safeClose(rightStmt);
		}
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, "ACIs staged for " + buAccessRights.size() + " containers");
		return buAccessRights;
	}

	/**
	 * Re-stages which containers each system user owns: a system user owns a container when
	 * one of his system roles is an authorization owner of the container or of one of its
	 * ancestors.
	 * @param userDN the user on whose behalf the synchronization runs
	 */
	public void populateAuthorizationOwners(DistinguishedName userDN, Connection conn) throws SQLException, LdapException {
		final String thisMethod = "populateAuthorizationOwners";
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, "requested by " + userDN);
		DistinguishedName tenantDN = SynchronizationHelper.getTenantDN();
		Collection containers = SynchronizationHelper.getAllContainers(tenantDN);

		Statement stmt = conn.createStatement();
		try {
			stmt.executeUpdate("DELETE FROM AUTHORIZATION_OWNERS");
		} finally {
			DBConnectionManager.safeClose(stmt);
		}

		PreparedStatement ownerStmt = conn.prepareStatement(
				"INSERT INTO AUTHORIZATION_OWNERS (USERDN, CONTAINERDN) VALUES (?, ?)");
		try {
			// container DN -> container, to walk up to the ancestors
			Map byDN = new HashMap();
			Iterator itr = containers.iterator();
			while (itr.hasNext()) {
				DirectoryObjectEntity container = (DirectoryObjectEntity) itr.next();
				byDN.put(container.getDistinguishedName(), container);
			}
			// owner system role DN -> DNs of its member system users
			Map members = new HashMap();
			SystemUserSearch userSearch = new SystemUserSearch();

			itr = containers.iterator();
			while (itr.hasNext()) {
				DirectoryObjectEntity container = (DirectoryObjectEntity) itr.next();
				// A set, so a user reached through several roles or ancestors gives only one row
				// per container.
				Set users = new HashSet();
				DirectoryObjectEntity current = container;
				while (current != null) {
					Iterator itrOwners = current.getDirectoryObject().getAuthorizationOwners().iterator();
					while (itrOwners.hasNext()) {
						DistinguishedName ownerDN = ((AuthorizationOwner) itrOwners.next()).getOwnerDistinguishedName();
						Collection roleMembers = (Collection) members.get(ownerDN);
						if (roleMembers == null) {
							roleMembers = new ArrayList();
							SearchResults results = userSearch.searchByRole(ownerDN, new SearchParameters());
							try {
								SearchResultsIterator itrUsers = results.iterator();
								while (itrUsers.hasNext()) {
									roleMembers.add(((SystemUserEntity) itrUsers.next()).getDistinguishedName().toString());
								}
							} finally {
								// The search results are closed even when reading them fails.
								results.close();
							}
							members.put(ownerDN, roleMembers);
						}
						users.addAll(roleMembers);
					}
					current = (DirectoryObjectEntity) byDN.get(current.getParentDN());
				}
				String containerDN = container.getDistinguishedName().toString();
				Iterator itrUsers = users.iterator();
				while (itrUsers.hasNext()) {
					ownerStmt.setString(1, (String) itrUsers.next());
					ownerStmt.setString(2, containerDN);
					ownerStmt.addBatch();
				}
			}
			ownerStmt.executeBatch();
		} catch (ModelException e) {
			// Model errors are logged and rethrown as LdapException. The finally block still
			// closes the statement.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e);
			throw new LdapException(e.getMessage());
		} finally {
			DBConnectionManager.safeClose(ownerStmt);
		}
	}

	/**
	 * Sorts the parsed ACIs for the synchronization of the user rights.
	 * @param buAccessRightColMap container DN to its AccessRights, from populateParsedACIs
	 * @param targetClasses the target classes of the staged entities
	 * @return a map of container DN (String) to a map of target class to a map of principal
	 *         (role DN, self, supervisor, sponsor or administrator) to the list of its
	 *         AccessRights.
	 */
	public HashMap populateDirAccessCache(HashMap buAccessRightColMap, Collection targetClasses) {
		HashMap accessCache = new HashMap();
		Iterator itrContainers = buAccessRightColMap.entrySet().iterator();
		while (itrContainers.hasNext()) {
			Map.Entry entry = (Map.Entry) itrContainers.next();
			HashMap buAccessCache = new HashMap();
			Iterator itrRights = ((Collection) entry.getValue()).iterator();
			while (itrRights.hasNext()) {
				AccessRight ar = (AccessRight) itrRights.next();
				// ACIs whose target is not staged are skipped, but the container still gets its
				// map, which may be empty.
				if (!targetClasses.contains(ar.getTarget()))
					continue;
				HashMap targetMap = (HashMap) buAccessCache.get(ar.getTarget());
				if (targetMap == null) {
					targetMap = new HashMap();
					buAccessCache.put(ar.getTarget(), targetMap);
				}
				Collection principals = ar.getPrincipals();
				if (principals != null) {
					// Only these four special principals are taken from getPrincipals, and role
					// DNs come from getRoles. An ACI naming several principals is listed under
					// each one.
					String[] keys = { AccessAuthority.SELF, AccessAuthority.SUPER, AccessAuthority.SPONSOR, AccessAuthority.ADMIN };
					for (int i = 0; i < keys.length; i++) {
						if (principals.contains(keys[i]))
							addAccessRight(targetMap, keys[i], ar);
					}
				}
				Collection roleDNs = ar.getRoles();
				if (roleDNs != null) {
					Iterator itrRoles = roleDNs.iterator();
					while (itrRoles.hasNext()) {
						addAccessRight(targetMap, (String) itrRoles.next(), ar);
					}
				}
			}
			accessCache.put(entry.getKey(), buAccessCache);
		}
		return accessCache;
	}

	private static void addAccessRight(HashMap targetMap, String principal, AccessRight ar) {
		ArrayList rights = (ArrayList) targetMap.get(principal);
		if (rights == null) {
			rights = new ArrayList();
			targetMap.put(principal, rights);
		}
		rights.add(ar);
	}

	/**
	 * Returns the profile category of an ACI target class: the category of the profile whose
	 * class it is, or the category it is the model class of; empty if neither.
	 */
	private static String getCategory(DistinguishedName tenantDN, String target) {
		// A profile for the class wins over a model-class match. The model-class comparison
		// ignores case.
		ObjectProfile profile = ProfileLocator.getProfileByClass(tenantDN, target);
		if (profile != null)
			return profile.getCategory();
		ModelSchema schema = new ModelSchema();
		Iterator itrCategories = SynchronizationHelper.getEntityTypes().iterator();
		while (itrCategories.hasNext()) {
			String category = (String) itrCategories.next();
			if (target.equalsIgnoreCase(schema.getModelClass(category)))
				return category;
		}
		// Returning "" rather than null lets populateParsedACIs cache the miss. A null would be
		// looked up again for every ACI with this target.
		return "";
	}

	public PreparedStatement getPrepStmt(String[] columnNames, String tableName, boolean stageCustomClass, Connection conn)
			throws SQLException {
		return conn.prepareStatement(getInsertSQL(SynchronizationHelper.getUserTableName(tableName), columnNames, false, stageCustomClass));
	}

	public PreparedStatement getSupPrepStmt(String[] columnNames, String tableName, boolean stageCustomClass, Connection conn)
			throws SQLException {
		return conn.prepareStatement(getInsertSQL(SynchronizationHelper.getSupervisorTableName(tableName), columnNames, true, stageCustomClass));
	}

	public PreparedStatement getSelfPrepStmt(String[] columnNames, String tableName, boolean stageCustomClass, Connection conn)
			throws SQLException {
		return conn.prepareStatement(getInsertSQL(SynchronizationHelper.getSelfTableName(tableName), columnNames, false, stageCustomClass));
	}

	public PreparedStatement getUpdatePrepStmt(String[] columnNames, String tableName, boolean stageCustomClass, Connection conn)
			throws SQLException {
		return conn.prepareStatement(getUpdateSQL(SynchronizationHelper.getUserTableName(tableName), columnNames, false, stageCustomClass));
	}

	public PreparedStatement getUpdateSupPrepStmt(String[] columnNames, String tableName, boolean stageCustomClass, Connection conn)
			throws SQLException {
		return conn.prepareStatement(getUpdateSQL(SynchronizationHelper.getSupervisorTableName(tableName), columnNames, true, stageCustomClass));
	}

	public PreparedStatement getUpdateSelfPrepStmt(String[] columnNames, String tableName, boolean stageCustomClass, Connection conn)
			throws SQLException {
		return conn.prepareStatement(getUpdateSQL(SynchronizationHelper.getSelfTableName(tableName), columnNames, false, stageCustomClass));
	}

	/**
	 * This order must match the binding in stageACIs and stageSupervisorACIs: USERDN, ENTITYDN,
	 * ISSUPERVISOR (supervisor tables only), FILTER, SQLFILTER, and TARGETCLASS (only with
	 * stageCustomClass).
	 */
	private static String[] getKeyColumns(boolean supervisor, boolean stageCustomClass) {
		ArrayList keys = new ArrayList();
		keys.add("USERDN");
		keys.add("ENTITYDN");
		if (supervisor)
			keys.add("ISSUPERVISOR");
		keys.add("FILTER");
		keys.add("SQLFILTER");
		if (stageCustomClass)
			keys.add("TARGETCLASS");
		return (String[]) keys.toArray(new String[keys.size()]);
	}

	private static String getInsertSQL(String table, String[] columnNames, boolean supervisor, boolean stageCustomClass) {
		String[] keys = getKeyColumns(supervisor, stageCustomClass);
		StringBuffer names = new StringBuffer();
		StringBuffer values = new StringBuffer();
		// Attribute columns come first, then the keys, with one "?" each. For example, columns {A,
		// B} without supervisor or class give "INSERT INTO T (A, B, USERDN, ENTITYDN, FILTER,
		// SQLFILTER) VALUES (?, ?, ?, ?, ?, ?)".
		for (int i = 0; i < columnNames.length + keys.length; i++) {
			if (i > 0) {
				names.append(", ");
				values.append(", ");
			}
			names.append(i < columnNames.length ? columnNames[i] : keys[i - columnNames.length]);
			values.append("?");
		}
		return new StringBuffer().append("INSERT INTO ").append(table).append(" (").append(names)
				.append(") VALUES (").append(values).append(")").toString();
	}

	private static String getUpdateSQL(String table, String[] columnNames, boolean supervisor, boolean stageCustomClass) {
		String[] keys = getKeyColumns(supervisor, stageCustomClass);
		StringBuffer sql = new StringBuffer().append("UPDATE ").append(table).append(" SET ");
		for (int i = 0; i < columnNames.length; i++) {
			if (i > 0)
				sql.append(", ");
			sql.append(columnNames[i]).append(" = ?");
		}
		// The SET placeholders precede the WHERE placeholders, so the update takes its parameters
		// in the same order as the insert.
		sql.append(" WHERE ");
		for (int i = 0; i < keys.length; i++) {
			if (i > 0)
				sql.append(" AND ");
			sql.append(keys[i]).append(" = ?");
		}
		return sql.toString();
	}

	/**
	 * Adds to the batch of a USER_ or USER_SELF_ statement the row of a user for a container
	 * (the dummy container when oce is null).
	 */
	public static void stageACIs(String userDN, OrganizationalContainerEntity oce, int[] intArr, PreparedStatement stmt,
			boolean populateClass, String targetClass, String filter, String sqlFilter) throws SQLException {
		// intArr must hold one value per attribute column of the statement, in column order.
		// Otherwise the key values are bound to the wrong placeholders.
		int index = bindPermissions(stmt, intArr);
		stmt.setString(index++, userDN);
		stmt.setString(index++, getEntityDN(oce));
		bindFilterAndClass(stmt, index, populateClass, targetClass, filter, sqlFilter);
		stmt.addBatch();
	}

	/**
	 * Adds to the batch of a USER_SUPER_ statement the row of a user for a container (the
	 * dummy container when oce is null), flagged whether the user supervises it.
	 */
	public static void stageSupervisorACIs(String userDN, OrganizationalContainerEntity oce, int[] intArr, boolean isSupervisor,
			PreparedStatement stmt, boolean populateClass, String targetClass, String filter, String sqlFilter) throws SQLException {
		int index = bindPermissions(stmt, intArr);
		stmt.setString(index++, userDN);
		stmt.setString(index++, getEntityDN(oce));
		// The supervisor flag is stored as "Y" or "N".
		stmt.setString(index++, isSupervisor ? "Y" : "N");
		bindFilterAndClass(stmt, index, populateClass, targetClass, filter, sqlFilter);
		stmt.addBatch();
	}

	private static int bindPermissions(PreparedStatement stmt, int[] intArr) throws SQLException {
		int index = 1;
		for (int i = 0; i < intArr.length; i++) {
			stmt.setInt(index++, intArr[i]);
		}
		return index;
	}

	private static void bindFilterAndClass(PreparedStatement stmt, int index, boolean populateClass, String targetClass,
			String filter, String sqlFilter) throws SQLException {
		stmt.setString(index++, filter);
		stmt.setString(index++, sqlFilter);
		// TARGETCLASS is bound only when populateClass is set. This must agree with the
		// stageCustomClass the statement was built with, or the placeholder count will not match.
		if (populateClass)
			stmt.setString(index, targetClass);
	}

	private static String getEntityDN(OrganizationalContainerEntity oce) {
		// A null container stands for the dummy rows of the Person and ProvisioningPolicy tables.
		return oce == null ? DUMMY_DN : oce.getDistinguishedName().toString();
	}
}
