/*
 * Applies a batch of profile mapping changes to the relational reporting schema: for each updated
 * profile it creates, drops, alters or empties the parent, child and ACI tables, records each
 * attribute's reporting status in ENTITY_COLUMN, and fills the tables from directory search
 * results. enforceMappings opens the JDBC connection, prepares the shared ENTITY_COLUMN
 * statements, sorts the updates into resync, unmap, modify and map order, and passes the array to
 * four phase methods in that order. Each phase consumes the run of updates with its own operation
 * and returns the index where the next phase starts. Work is committed per profile or per
 * attribute, and a failure rolls back the open transaction before the exception is rethrown.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.EntityInfo;
import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.adhocreport.util.DateAttributeHelper;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.adhocreport.ACISynchronization;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.AttributeDateValue;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.result.CollectionSearchResults;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * This class performs actual updates to the Adhoc Reporting Schema. It recieves
 * Profile Updates and performs the necessary updates in the Reporting Schema
 * 
 *  
 */
class SchemaEnforcer {
	/**
	 * Session token; its user DN is passed to SynchronizationHelper to pick the system users whose
	 * access rights are staged alongside the data.
	 */
	private AuthenticationObject m_signedToken;

	private static final String CLASS_NAME = SchemaEnforcer.class.getName();

	private static final SystemLog messageLogger = SystemLog.getInstance();

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(SchemaEnforcer.class);

	private UpdatesSorter sorter;

	/**
	 * JDBC connection opened by enforceMappings with auto-commit off and closed in its finally
	 * block; every other method here reads it, so they work only while enforceMappings is running.
	 */
	protected Connection connect;

	/**
	 * Tenant DN used as search base and profile lookup context; set by enforceMappings and filled
	 * lazily by getDirectoryObjectEntities if still null.
	 */
	private DistinguishedName m_tenantDN;

	/**
	 * The six statements below are prepared against connect in enforceMappings and closed there;
	 * the phase methods only bind and execute them, so calling a phase before enforceMappings has
	 * prepared them would meet null fields.
	 */
	private PreparedStatement removeAttribute;

	private PreparedStatement removeSValuedAttributes;

	private PreparedStatement updateProfileStatus;

	private PreparedStatement updateAttributeStatus;

	private PreparedStatement updateParentAttributesStatus;

	private PreparedStatement updateImplicitParentAttributesStatus;

	private PersonSearch personSearch;

	/**
	 * Sorts the profiles such that MAP operations are performed last
	 * 
	 *  
	 */
	class UpdatesSorter implements Comparator {
		/**
		 * Built on the first compare; an operation's rank is its position in this array.
		 */
		private ProfileOperation[] precedenceTable;

		public int compare(Object o1, Object o2) {
			if (precedenceTable == null) {
				precedenceTable = new ProfileOperation[] {
						ProfileOperation.RESYNC, ProfileOperation.UNMAP,
						ProfileOperation.MODIFY, ProfileOperation.MAP };
			}
			ProfileOperation op1 = ((UpdatedProfile) o1).getOperation();
			ProfileOperation op2 = ((UpdatedProfile) o2).getOperation();
			// After each loop the counter is one past the matching slot, e.g. MAP gives 4 and
			// UNMAP gives 2, so compare(MAP, UNMAP) returns 1 and MAP sorts later; only the
			// relative order of the two counters matters.
			int i = 0;
			while (precedenceTable[i++] != op1)
				;
			int j = 0;
			while (precedenceTable[j++] != op2)
				;
			return (i > j) ? 1 : ((i == j) ? 0 : -1);

		}

		/**
		 * Reports no object, this one included, as equal to this comparator; Arrays.sort uses only
		 * compare.
		 */
		public boolean equals(Object obj) {
			return false;
		}
	}

	/**
	 * Database-specific helper chosen in enforceMappings from database.db.type; updateProfiles
	 * uses it to add and drop columns through modifyTable.
	 */
	private DatabaseUtility dbUtility = null;

	/**
	 * @param signedToken
	 */
	public SchemaEnforcer(AuthenticationObject signedToken) {
		m_signedToken = signedToken;
	}

	/**
	 * Looks the table up in the JDBC metadata under schema ENROLE, with its name upper-cased and
	 * type TABLE, and reports whether any row came back. Callers use it after a failed CREATE or
	 * DROP to decide whether that failure matters.
	 */
	protected boolean tableExist(String tableName) throws SQLException {
		boolean retval = false;
		DatabaseMetaData metaData = connect.getMetaData();
		ResultSet rs = metaData.getTables(null, "ENROLE",
				tableName.toUpperCase(), new String[] { "TABLE" });
		try {
			retval = rs.next();
		} finally {
			DBConnectionManager.safeClose(rs);
		}
		return retval;
	}

	/**
	 * Clears and repopulates the tables of the profiles marked for
	 * resynchronization.
	 * 
	 * @throws SQLException
	 * @throws LdapException
	 * @throws RemoteException
	 * @throws ProcessingErrorException
	 * @throws EnroleAuthorizationException
	 * @throws NamingException
	 * @throws ModelCommunicationException
	 * @throws ApplicationException
	 * @throws ObjectNotFoundException
	 */
	protected int reSyncProfiles(Object[] profileUpdates, int fromIndex,
			Statement stat, boolean implicitOnly) throws SQLException,
			LdapException, NamingException, RemoteException,
			ProcessingErrorException, EnroleAuthorizationException,
			ModelCommunicationException, ApplicationException,
			ObjectNotFoundException {
		// Handles the leading run of RESYNC updates: for each profile it empties the child tables
		// of its multi-valued attributes, the user, self and supervisor ACI tables and the parent
		// table, then repopulates them from the directory and marks all of the profile's
		// ENTITY_COLUMN rows available. Returns the index of the first non-RESYNC update, or the
		// array length. Each profile is committed separately, so a failure leaves earlier profiles
		// done.
		String thisMethod = "reSyncProfiles";
		int size = profileUpdates.length;

		// A missing or 0 sqlBatchSize gives -1, which is passed on to the SynchronizationHelper
		// populate calls; availableForNonAdministrators must be exactly true for access rights to
		// be synchronized. An IOException reading adhoc.properties is traced and both defaults are
		// kept.
		int batchSize = -1;
		boolean bSyncACI = false;
		try {
			PropertiesManager pmgr = PropertiesManager.gInstance();
			String str = pmgr.getProperties("adhoc.properties")
					.getProperty("availableForNonAdministrators");
			if (str != null && "true".equals(str)) {
				bSyncACI = true;
			}
			str = pmgr.getProperties("adhoc.properties").getProperty(
					"sqlBatchSize");
			if (str == null) {
				batchSize = -1;
			} else {
				batchSize = Integer.parseInt(str);
				if (batchSize == 0) {
					batchSize = -1;
				}
			}

		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e
					.getMessage()
					+ "\nUnable retrieve sqlbatchSize/availableForNonAdmins ...");
		}

		// Users, tenant and container list are fetched once and reused for every profile in the
		// run.
		Collection users = SynchronizationHelper.getSystemUsersForReporting(
				m_signedToken.getUserDN(), connect);
		DistinguishedName tenantDN = SynchronizationHelper.getTenantDN();
		Collection containers = SynchronizationHelper
				.getAllContainers(tenantDN);

		int updatesIndex;
		for (updatesIndex = fromIndex; updatesIndex < size; updatesIndex++) {
			UpdatedProfile uProfile = (UpdatedProfile) profileUpdates[updatesIndex];
			if (uProfile.getOperation() != ProfileOperation.RESYNC) {
				return updatesIndex;
			}
			String profileName = uProfile.getName();
			traceLogger
					.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
							"Re-Synchronizing profile : "
									+ profileName);
			ProfileAttributes pAttrs = uProfile.getAttributes();
			List sProfileAttrs = pAttrs.getSingleValuedAttributeList();
			List mProfileAttrs = pAttrs.getMultiValuedAttributeList();
			int size2;
			int i;
			try {
				size2 = mProfileAttrs.size();
				for (i = 0; i < size2; i++) {
					ProfileAttribute pAttr = (ProfileAttribute) mProfileAttrs
							.get(i);
					stat.executeUpdate("DELETE FROM " + pAttr.getTableName());
				}
				// Child tables are emptied before the ACI and parent tables; a failure rolls back
				// the deletes not yet committed for this profile and rethrows the SQLException.
				stat.executeUpdate("DELETE FROM "
						+ SynchronizationHelper.getUserTableName(uProfile
								.getTableName()));
				stat.executeUpdate("DELETE FROM "
						+ SynchronizationHelper.getSelfTableName(uProfile
								.getTableName()));
				stat.executeUpdate("DELETE FROM "
						+ SynchronizationHelper.getSupervisorTableName(uProfile
								.getTableName()));
				stat.executeUpdate("DELETE FROM " + uProfile.getTableName());
			} catch (SQLException e2) {
				connect.rollback();
				traceLogger
						.exception(
								Level.DEBUG_MIN,
								CLASS_NAME,
								thisMethod,
								e2,
								e2
										.getMessage()
										+ " UNABLE TO CLEAR CONTENTS OF Constants.TABLE_CREATED tables");
				throw e2;
			}

			// Extract the data from LDAP and store in database
			try {
				// populateEntity and synchronizeUserRights read the profile's entities from the
				// directory and insert them over connect; a FilterConversionSQLException is logged
				// with its message id and turned into an SQLException, any other failure into an
				// LdapException, after a rollback in both cases.
				SynchronizationHelper.populateEntity(tenantDN, profileName,
						containers, batchSize, implicitOnly, connect);
				if (bSyncACI) {
					Vector entities = new Vector();
					entities.add(profileName);
					SynchronizationHelper.synchronizeUserRights(entities,
							users, containers, null, batchSize, tenantDN,
							implicitOnly, connect);
				}
			} catch (FilterConversionSQLException e) {
				connect.rollback();
				traceLogger
						.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
								e.getMessage());
				messageLogger.logError(CLASS_NAME, thisMethod, e
						.getMessageId(), e.getTokens());
				throw new SQLException(e.getMessage());
			} catch (Exception e2) {
				connect.rollback();
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e2, e2.getMessage()
								+ " Unable to resync data for profile : "
								+ profileName);
				StandardExceptionParameters.logException(CLASS_NAME,
						thisMethod, e2);
				throw new LdapException("com.ibm.itim.adhocreport.LDAP_ERROR");
			}
			// Reached only after a successful repopulation, so a profile is marked available only
			// once its tables hold fresh data; the commit makes the emptied and refilled tables
			// visible together.
			updateProfileStatus.setString(1, "available");
			updateProfileStatus.setString(2, profileName);
			updateProfileStatus.executeUpdate();
			connect.commit();

		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
				"Re-Synchronized " + (updatesIndex - fromIndex) + " profiles");
		return updatesIndex;
	}

	/**
	 * Marks the attribute table_created in ENTITY_COLUMN and creates its child table with a DN
	 * column plus the column definition Helper.getStageSubstring returns for the attribute name
	 * with 255. If CREATE fails while the table already exists, the old table is dropped and
	 * created again, so the child table always starts empty; if it fails and no such table exists,
	 * the work is rolled back and the error rethrown. The closing commit covers both the status
	 * update and the table.
	 */
	protected void createMultiValuedAttribute(Statement stat,
			UpdatedProfile uProfile, ProfileAttribute pAttr)
			throws SQLException {
		String thisMethod = "createMultiValuedAttribute";
		final String profileName = uProfile.getName();
		updateAttributeStatus.setString(1, "table_created");
		updateAttributeStatus.setString(2, profileName);
		updateAttributeStatus.setString(3, pAttr.getName());
		updateAttributeStatus.executeUpdate();
		String str = null;

		str = Helper.getStageSubstring(pAttr.getName(), 255);

		final String sqlQuery = "create table " + pAttr.getTableName()
				+ "(DN VARCHAR(" + 255 + ") NOT NULL, " + str
				+ ")";
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
				"Creating a child table " + sqlQuery);
		try {
			stat.executeUpdate(sqlQuery);
		} catch (SQLException e) {
			boolean tableExists = tableExist(pAttr.getTableName());
			if (!tableExists) {
				connect.rollback();
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage() + "\nUnable to create chidl table-"
								+ sqlQuery);
				throw e;
			}
			try {
				stat.executeUpdate("DROP TABLE " + pAttr.getTableName());
				stat.executeUpdate(sqlQuery);
			} catch (SQLException e2) {
				connect.rollback();
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e2, e2.getMessage() + "\nUnable to drop child - "
								+ pAttr.getTableName());
				throw e2;
			}
		}
		connect.commit();
	}

	/**
	 * Deletes the attribute's ENTITY_COLUMN row and drops its child table. A failed DROP is
	 * ignored when the table is already absent, so unmapping an attribute whose table never
	 * existed still succeeds; otherwise the row deletion is rolled back and the error rethrown.
	 * Commits on success.
	 */
	protected void deleteMultiValuedAttribute(Statement stat,
			String profileName, ProfileAttribute pAttr) throws SQLException {
		String thisMethod = "deleteMultiValuedAttribute";
		removeAttribute.setString(1, profileName);
		removeAttribute.setString(2, pAttr.getName());
		removeAttribute.executeUpdate();
		try {
			stat.executeUpdate("DROP TABLE " + pAttr.getTableName());
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
					"Dropping child table " + pAttr.getTableName());
		} catch (SQLException e) {
			boolean tableExists = tableExist(pAttr.getTableName());
			if (tableExists) {
				connect.rollback();
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage() + "\nUnable to drop child table-"
								+ pAttr.getTableName());
				throw e;
			}
		}
		connect.commit();

	}

	/**
	 * Handles the run of MAP updates, which sort last: for each new profile it creates the parent
	 * table, one child table per multi-valued attribute and the user, self and supervisor ACI
	 * tables, marks the single-valued ENTITY_COLUMN rows table_created, and loads the data from
	 * the directory. Returns the index of the first non-MAP update, or the array length.
	 */
	protected int addProfiles(Object[] profileUpdates, int fromIndex,
			Statement stat, boolean implicitOnly) throws SQLException,
			LdapException, NamingException, IOException, RemoteException,
			ProcessingErrorException, EnroleAuthorizationException,
			ModelCommunicationException, ApplicationException,
			ObjectNotFoundException {
		String thisMethod = "addProfiles";
		int size = profileUpdates.length;

		int batchSize = -1;
		boolean bSyncACI = false;
		try {
			PropertiesManager pmgr = PropertiesManager.gInstance();
			String str = pmgr.getProperties("adhoc.properties")
					.getProperty("availableForNonAdministrators");
			if (str != null && "true".equals(str)) {
				bSyncACI = true;
			}
			str = pmgr.getProperties("adhoc.properties").getProperty(
					"sqlBatchSize");
			if (str == null) {
				batchSize = -1;
			} else {
				batchSize = Integer.parseInt(str);
				if (batchSize == 0) {
					batchSize = -1;
				}
			}

		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e
					.getMessage()
					+ "\nUnable retrieve sqlbatchSize/availableForNonAdmins ...");
		}

		Collection users = SynchronizationHelper.getSystemUsersForReporting(
				m_signedToken.getUserDN(), connect);
		DistinguishedName tenantDN = SynchronizationHelper.getTenantDN();
		Collection containers = SynchronizationHelper
				.getAllContainers(tenantDN);

		// ACI tables keep one integer column per attribute; Oracle gets NUMBER, every other
		// database SMALLINT. A failure reading enrole.database is rethrown, unlike the
		// adhoc.properties failure above.
		String integerType = "SMALLINT";
		String dbtype = null;
		try {
			PropertiesManager pmgr = PropertiesManager.gInstance();
			dbtype = pmgr.getProperties("enrole.database")
					.getProperty("database.db.type");
		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e
					.getMessage()
					+ "\nUnable retrieve database type ...");
			throw e;
		}
		if ("ORACLE".equals(dbtype)) {
			integerType = "NUMBER";
		}
		boolean provPolicyMembershipMapped = false;

		int updatesIndex;
		for (updatesIndex = fromIndex; updatesIndex < size; updatesIndex++) {
			UpdatedProfile uProfile = (UpdatedProfile) profileUpdates[updatesIndex];
			if (uProfile.getOperation() != ProfileOperation.MAP) {
				return updatesIndex;
			}
			String profileName = uProfile.getName();
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
					"Adding newly mapped profile " + profileName);
			ProfileAttributes pAttrs = uProfile.getAttributes();
			List mProfileAttrs = pAttrs.getMultiValuedAttributeList();
			List sProfileAttrs = pAttrs.getSingleValuedAttributeList();
			int size2, index;
			final String tableName = uProfile.getTableName();
			// userSqlQuery is left without its closing parenthesis; columns for the single-valued
			// attributes here and the multi-valued ones below are appended before it is closed.
			// For a profile with single-valued column A and multi-valued column B the user table
			// ends up as (USERDN ..., SQLFILTER VARCHAR(2192), A SMALLINT, B SMALLINT).
			String userSqlQuery = "USERDN VARCHAR(255) NOT NULL, "
					+ "ENTITYDN VARCHAR(255) NOT NULL, "
					+ "FILTER VARCHAR(255) NOT NULL, "
					+ "SQLFILTER VARCHAR(2192)";
			String sqlQuery = "CREATE TABLE " + tableName + "(DN VARCHAR("
					+ 255 + ") NOT NULL, " + "CONTAINERDN VARCHAR("
					+ 255 + ") NOT NULL, " + "SUPERVISOR VARCHAR("
					+ 255 + ") ";
			// Profiles for which Helper reports a custom class to stage get a TARGETCLASS column
			// in both the parent and the ACI tables.
			if (Helper.customClassToBeStaged(profileName)) {
				userSqlQuery += ", TARGETCLASS VARCHAR(100) NOT NULL ";
				sqlQuery += ", TARGETCLASS VARCHAR(100) NOT NULL ";
			}
			size2 = sProfileAttrs.size();
			for (index = 0; index < size2; index++) {
				ProfileAttribute pAttr = (ProfileAttribute) sProfileAttrs
						.get(index);
				// Every single-valued attribute becomes a VARCHAR(255) column in the parent table,
				// matching the 255-character truncation applied when values are written.
				sqlQuery += (", " + pAttr.getColumnName() + " VARCHAR("
						+ 255 + ") ");
				userSqlQuery += (", " + pAttr.getColumnName() + " "
						+ integerType);
			}
			sqlQuery += ")";
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
					"Creating parent table " + sqlQuery);
			try {
				stat.executeUpdate(sqlQuery);
			} catch (SQLException e) {
				// A failed CREATE is an error only if the table is absent. Otherwise the existing
				// table is replaced: child tables of multi-valued attributes that are plain
				// ProfileAttributes or marked RESYNC are dropped if present, then the parent table
				// is dropped and created again.
				boolean tableExists = tableExist(tableName);
				if (!tableExists) {
					connect.rollback();
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							thisMethod, e,
							e.getMessage()
									+ " Unable to create table for profile : "
									+ profileName);
					throw e;
				}
				try {
					Iterator itr = uProfile.getAttributes()
							.getMultiValuedAttributeList().iterator();
					while (itr.hasNext()) {
						ProfileAttribute pAttr = (ProfileAttribute) itr.next();
						if (!(pAttr instanceof UpdatedProfileAttribute)
								|| ((UpdatedProfileAttribute) pAttr)
										.getOperation() == ProfileAttributeOperation.RESYNC) {
							String childTable = pAttr.getTableName();
							if (tableExist(childTable)) {
								stat.executeUpdate("DROP TABLE " + childTable);
							}
						}
					}
					stat.executeUpdate("DROP TABLE " + tableName);
					stat.executeUpdate(sqlQuery);
				} catch (SQLException e2) {
					connect.rollback();
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							thisMethod,
							e2,
							e2.getMessage()
									+ " Unable to create table for profile : "
									+ profileName);
					throw e2;
				}
			}
			// Commits the parent table before the child tables are made, since
			// createMultiValuedAttribute commits or rolls back on its own.
			connect.commit();

			size2 = mProfileAttrs.size();
			for (index = 0; index < size2; index++) {
				ProfileAttribute pAttr = (ProfileAttribute) mProfileAttrs
						.get(index);
				// Remembers whether ProvisioningPolicy's erpolicymembership is being mapped, so
				// the reporting views are created once after the loop.
				if (profileName.equalsIgnoreCase("ProvisioningPolicy")
						&& pAttr.getName().equalsIgnoreCase(
								"erpolicymembership")) {
					provPolicyMembershipMapped = true;
				}
				createMultiValuedAttribute(stat, uProfile, pAttr);
				userSqlQuery += (", " + pAttr.getColumnName() + " " + integerType);
			}
			userSqlQuery += ")";
			String query1 = "create table "
					+ SynchronizationHelper.getUserTableName(tableName)
					+ "(" + userSqlQuery;

			String query2 = "create table "
					+ SynchronizationHelper.getSelfTableName(tableName)
					+ "(" + userSqlQuery;

			// The supervisor table has the same columns as the user and self tables with an
			// ISSUPERVISOR VARCHAR(1) column in front.
			String query3 = "create table "
					+ SynchronizationHelper.getSupervisorTableName(tableName)
					+ "(ISSUPERVISOR VARCHAR(1) NOT NULL, " + userSqlQuery;

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
					"Creating ACI table " + query1);

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
					"Creating ACI table " + query2);

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
					"Creating ACI table " + query3);
			stat.executeUpdate(query1);
			stat.executeUpdate(query2);
			stat.executeUpdate(query3);
			// With implicitOnly set, only single-valued rows flagged IMPLICITLY_MAPPED = 'Y' are
			// marked table_created; otherwise every single-valued row of the profile is.
			if (implicitOnly) {
				updateImplicitParentAttributesStatus.setString(1,
						"table_created");
				updateImplicitParentAttributesStatus.setString(2, profileName);
				updateImplicitParentAttributesStatus.executeUpdate();
			} else {
				updateParentAttributesStatus.setString(1, "table_created");
				updateParentAttributesStatus.setString(2, profileName);
				updateParentAttributesStatus.executeUpdate();
			}
			connect.commit();

			// Extract the data from LDAP and store in database
			try {
				// Loading uses the same calls and error handling as the resync phase; the tables
				// and status rows committed above stay in place if loading fails, since only the
				// load is rolled back.
				SynchronizationHelper.populateEntity(tenantDN, profileName,
						containers, batchSize, implicitOnly, connect);
				if (bSyncACI) {
					Vector entities = new Vector();
					entities.add(profileName);
					SynchronizationHelper.synchronizeUserRights(entities,
							users, containers, null, batchSize, tenantDN,
							implicitOnly, connect);
				}
			} catch (FilterConversionSQLException e) {
				connect.rollback();
				traceLogger
						.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
								e.getMessage());
				messageLogger.logError(CLASS_NAME, thisMethod, e
						.getMessageId(), e.getTokens());
				throw new SQLException(e.getMessage());
			} catch (Exception e2) {
				connect.rollback();
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e2, e2.getMessage()
								+ " Unable to populate data for profile : "
								+ profileName);
				StandardExceptionParameters.logException(CLASS_NAME,
						thisMethod, e2);
				throw new LdapException("com.ibm.itim.adhocreport.LDAP_ERROR");
			}
			connect.commit();
		}
		// Views are created after all new profiles are loaded, and only when ProvisioningPolicy's
		// erpolicymembership was among the mapped attributes.
		if (provPolicyMembershipMapped) {
			Helper.createReportingViews(connect);
		}
		connect.commit();
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, (updatesIndex
				- fromIndex)
				+ " newly mapped profiles have beed staged");
		return updatesIndex;
	}

	/**
	 * Handles the run of UNMAP updates: each profile's multi-valued attributes are removed one by
	 * one through deleteMultiValuedAttribute, its single-valued ENTITY_COLUMN rows are deleted,
	 * and its ACI and parent tables are dropped. Returns the index of the first non-UNMAP update,
	 * or the array length.
	 */
	protected int deleteProfiles(Object[] profileUpdates, int fromIndex,
			Statement stat) throws SQLException, LdapException {
		String thisMethod = "deleteProfiles";
		int size = profileUpdates.length;
		int updatesIndex;
		for (updatesIndex = fromIndex; updatesIndex < size; updatesIndex++) {
			UpdatedProfile uProfile = (UpdatedProfile) profileUpdates[updatesIndex];
			if (uProfile.getOperation() != ProfileOperation.UNMAP) {
				return updatesIndex;
			}
			String profileName = uProfile.getName();
			// The reporting views are dropped before ProvisioningPolicy's tables go; a failure is
			// taken to mean the views are absent and is only traced.
			if (profileName.equalsIgnoreCase("ProvisioningPolicy")) {
				try {
					Helper.dropReportingViews(connect);
				} catch (SQLException e) {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
							"enrole.PROVPOLICYMEMBERVIEW does not exist");
				}
			}
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
					"Removing profile " + profileName);
			ProfileAttributes pAttrs = uProfile.getAttributes();
			List mProfileAttrs = pAttrs.getMultiValuedAttributeList();
			int size2 = mProfileAttrs.size();
			for (int i = 0; i < size2; i++) {
				ProfileAttribute pAttr = (ProfileAttribute) mProfileAttrs
						.get(i);
				deleteMultiValuedAttribute(stat, profileName, pAttr);
			}
			removeSValuedAttributes.setString(1, profileName);
			removeSValuedAttributes.executeUpdate();
			// The first failing DROP skips the drops after it. The failure is ignored when the
			// parent table no longer exists; if it still exists, the work is rolled back and
			// reported as an LdapException.
			try {
				stat.executeUpdate("DROP TABLE "
						+ SynchronizationHelper.getUserTableName(uProfile
								.getTableName()));

				stat.executeUpdate("DROP TABLE "
						+ SynchronizationHelper.getSelfTableName(uProfile
								.getTableName()));

				stat.executeUpdate("DROP TABLE "
						+ SynchronizationHelper.getSupervisorTableName(uProfile
								.getTableName()));

				stat.executeUpdate("DROP TABLE " + uProfile.getTableName());
			} catch (SQLException e) {
				boolean tableExists = tableExist(uProfile.getTableName());
				if (tableExists) {
					connect.rollback();
					traceLogger.exception(
							Level.DEBUG_MIN,
							CLASS_NAME,
							thisMethod,
							e,
							e.getMessage()
									+ "\nUnable to Drop parent table"
									+ uProfile.getTableName());
					StandardExceptionParameters.logException(CLASS_NAME,
							thisMethod, e);
					String key = "com.ibm.itim.adhocreport.LDAP_ERROR";
					throw new LdapException(key);
				}
			}
			connect.commit();
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, (updatesIndex
				- fromIndex)
				+ " profiles have been unstaged");
		return updatesIndex;
	}

	/**
	 * Handles the run of MODIFY updates attribute by attribute. Multi-valued attributes get child
	 * tables created, dropped or emptied; single-valued ones have their ENTITY_COLUMN rows updated
	 * or deleted and parent columns added or dropped; the ACI tables gain or lose one integer
	 * column per mapped or unmapped attribute of either kind. Every mapped or resynced attribute
	 * is then marked available and loaded from the directory with its access rights. Returns the
	 * index of the first non-MODIFY update.
	 */
	protected int updateProfiles(Object[] profileUpdates, int fromIndex,
			Statement stat) throws SQLException, LdapException, IOException,
			ModelCommunicationException, ApplicationException,
			ObjectNotFoundException {
		String thisMethod = "updateProfiles";
		// attributesToPopulate, populateString and the two column lists are shared across profiles
		// and reset per profile, by clear, by setLength(0) or right after modifyTable.
		ProfileAttributes attributesToPopulate = new ProfileAttributes();

		StringBuffer populateString = new StringBuffer();
		ArrayList columnsToInsert = new ArrayList();
		ArrayList columnsToRemove = new ArrayList();
		int size = profileUpdates.length;
		boolean provPolicyMembershipMapped = false;
		boolean provPolicyMembershipUnmapped = false;
		int updatesIndex;
		for (updatesIndex = fromIndex; updatesIndex < size; updatesIndex++) {
			UpdatedProfile uProfile = (UpdatedProfile) profileUpdates[updatesIndex];
			if (uProfile.getOperation() != ProfileOperation.MODIFY) {
				return updatesIndex;
			}
			String profileName = uProfile.getName();
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
					"Updating profile " + profileName);
			ProfileAttributes pAttrs = uProfile.getAttributes();
			List mProfileAttrs = pAttrs.getMultiValuedAttributeList();
			List sProfileAttrs = pAttrs.getSingleValuedAttributeList();
			int size2;
			int index;
			attributesToPopulate.clear();
			size2 = mProfileAttrs.size();
			for (index = 0; index < size2; index++) {
				if (!(mProfileAttrs.get(index) instanceof UpdatedProfileAttribute)) {
					continue;
				}
				UpdatedProfileAttribute uPAttr = (UpdatedProfileAttribute) mProfileAttrs
						.get(index);
				// operation ids: 0 = map, 1 = unmap, 2 = resync
				switch (uPAttr.getOperation().getId()) {
				case ProfileAttributeOperation.MAP_ID: {
					createMultiValuedAttribute(stat, uProfile, uPAttr);
					if (profileName
							.equalsIgnoreCase("ProvisioningPolicy")
							&& uPAttr.getName().equalsIgnoreCase(
									"erpolicymembership")) {
						provPolicyMembershipMapped = true;
					}
					attributesToPopulate.add(uPAttr);
					// populateString collects quoted attribute names for an IN list; for mapped a
					// and resynced b it reads 'a','b', and the trailing comma is cut off before
					// use.
					populateString
							.append("'" + uPAttr.getName() + "',");
					break;
				}
				case ProfileAttributeOperation.UNMAP_ID: {
					if (profileName
							.equalsIgnoreCase("ProvisioningPolicy")
							&& uPAttr.getName().equalsIgnoreCase(
									"erpolicymembership")) {
						provPolicyMembershipUnmapped = true;
					}
					deleteMultiValuedAttribute(stat, profileName, uPAttr);
					break;
				}
				// Clears the child table so the reload below does not duplicate rows; as the last
				// case it needs no break.
				case ProfileAttributeOperation.RESYNC_ID: {
					try {
						stat.executeUpdate("DELETE FROM "
								+ uPAttr.getTableName());
					} catch (SQLException e) {
						connect.rollback();
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
								thisMethod, e,
								e.getMessage()
										+ "\nUnable to clear data in child table");
						throw e;
					}
					attributesToPopulate.add(uPAttr);
					populateString
							.append("'" + uPAttr.getName() + "',");
				}
				}
			}
			String columnType = "VARCHAR(255)";
			String integerType = "SMALLINT";
			String dbtype = null;
			try {
				PropertiesManager pmgr = PropertiesManager.gInstance();

				dbtype = pmgr.getProperties("enrole.database")
						.getProperty("database.db.type");

			} catch (IOException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage());
				throw e;
			}
			if ("ORACLE".equals(dbtype)) {
				integerType = "NUMBER";
			}

			size2 = sProfileAttrs.size();
			for (index = 0; index < size2; index++) {
				if (!(sProfileAttrs.get(index) instanceof UpdatedProfileAttribute)) {
					continue;
				}
				UpdatedProfileAttribute uPAttr = (UpdatedProfileAttribute) sProfileAttrs
						.get(index);
				switch (uPAttr.getOperation().getId()) {
				case ProfileAttributeOperation.MAP_ID: {
					// A newly mapped single-valued attribute lives in the parent table, so its
					// table name is pointed there before it is loaded.
					uPAttr.setTableName(uProfile.getTableName());
					updateAttributeStatus
							.setString(1, "table_created");
					updateAttributeStatus.setString(2, profileName);
					updateAttributeStatus.setString(3, uPAttr.getName());
					updateAttributeStatus.executeUpdate();
					columnsToInsert.add(uPAttr.getColumnName());
					attributesToPopulate.add(uPAttr);
					populateString
							.append("'" + uPAttr.getName() + "',");
					break;
				}
				case ProfileAttributeOperation.UNMAP_ID: {
					removeAttribute.setString(1, profileName);
					removeAttribute.setString(2, uPAttr.getName());
					removeAttribute.executeUpdate();
					columnsToRemove.add(uPAttr.getColumnName());
					break;
				}
				case ProfileAttributeOperation.RESYNC_ID: {
					attributesToPopulate.add(uPAttr);
					populateString
							.append("'" + uPAttr.getName() + "',");
				}
				}
			}
			// Parent columns change first, using only the single-valued names with VARCHAR(255).
			// The lists are not cleared here, so the multi-valued names added next join them for
			// the ACI tables.
			if (columnsToInsert.size() > 0 || columnsToRemove.size() > 0) {
				dbUtility.modifyTable("ENROLE", uProfile
						.getTableName(), columnsToInsert,
						columnsToRemove, columnType, connect);
			}

			size2 = mProfileAttrs.size();
			for (index = 0; index < size2; index++) {
				if (!(mProfileAttrs.get(index) instanceof UpdatedProfileAttribute)) {
					continue;
				}
				UpdatedProfileAttribute uPAttr = (UpdatedProfileAttribute) mProfileAttrs
						.get(index);
				switch (uPAttr.getOperation().getId()) {
				case ProfileAttributeOperation.MAP_ID: {
					columnsToInsert.add(uPAttr.getColumnName());
					break;
				}
				case ProfileAttributeOperation.UNMAP_ID: {
					columnsToRemove.add(uPAttr.getColumnName());
					break;
				}
				}
			}
			// Each of the three ACI tables gets the combined column changes with the integer type;
			// e.g. mapping single-valued A and multi-valued B adds both A and B to all three.
			if (columnsToInsert.size() > 0 || columnsToRemove.size() > 0) {
				dbUtility.modifyTable(
						"ENROLE",
						SynchronizationHelper.getUserTableName(uProfile
								.getTableName()), columnsToInsert,
						columnsToRemove, integerType, connect);
				dbUtility.modifyTable(
						"ENROLE",
						SynchronizationHelper.getSupervisorTableName(uProfile
								.getTableName()), columnsToInsert,
						columnsToRemove, integerType, connect);
				dbUtility.modifyTable(
						"ENROLE",
						SynchronizationHelper.getSelfTableName(uProfile
								.getTableName()), columnsToInsert,
						columnsToRemove, integerType, connect);
				columnsToInsert.clear();
				columnsToRemove.clear();
			}

			connect.commit();
			
			// Only profiles with mapped or resynced attributes are marked available and reloaded.
			if (populateString.length() > 0) {
				populateString.deleteCharAt(populateString.length() - 1);
				String sqlQuery = "update ENTITY_COLUMN set ENTITY_COLUMN."
						+ "AVAILABLE_FOR_REPORTING"
						+ " = 'available' where ENTITY_COLUMN."
						+ "ENTITY_NAME = '"
						+ profileName
						+ "' AND "
						+ "ENTITY_COLUMN."
						+ "ATTRIBUTE_NAME IN ("
						+ populateString.toString() + ")";
				stat.executeUpdate(sqlQuery);
				SearchResults doeCol = null;
				try {
					// The category drives the search built in getDirectoryObjectEntities, which
					// throws when it is null.
					uProfile.setCategory(SynchronizationHelper
							.getCategory(uProfile.getName()));
					doeCol = getDirectoryObjectEntities(uProfile,
							attributesToPopulate.iterator());
					if (attributesToPopulate.getSingleValuedAttributeList()
							.size() > 0) {
						updateParentTable(uProfile, doeCol,
								attributesToPopulate
										.getSingleValuedAttributeList());
					}
					if (attributesToPopulate.getMultiValuedAttributeList()
							.size() > 0) {
						// updateParentTable removes every entity from the results as it writes it,
						// so when single-valued attributes were written first, a fresh search is
						// run before the child tables are filled.
						if (attributesToPopulate.getSingleValuedAttributeList()
								.size() > 0) {
							doeCol.clear();
							doeCol.close();
							doeCol = null;
							doeCol = getDirectoryObjectEntities(uProfile,
									attributesToPopulate.iterator());
						}
						populateChildTables(uProfile, doeCol,
								attributesToPopulate
										.getMultiValuedAttributeList());
					}
					// Access rights for the new or resynced columns are staged after the data is
					// in place.
					updateProfileMapAttributeACIStage(uProfile,
							attributesToPopulate);
				} catch (SQLException e) {
					connect.rollback();
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							thisMethod, e, e.getMessage());
					throw e;
				} catch (FilterConversionSQLException e) {
					connect.rollback();
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							thisMethod, e, e.getMessage());
					messageLogger.logError(CLASS_NAME, thisMethod,
							e.getMessageId(), e.getTokens());
					throw new SQLException(e.getMessage());
				} catch (Exception e) {
					connect.rollback();
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							thisMethod, e, e.getMessage());
					StandardExceptionParameters.logException(CLASS_NAME,
							thisMethod, e);
					throw new LdapException(
							"com.ibm.itim.adhocreport.LDAP_ERROR");
				} finally {
					// The results are cleared and closed on every exit path, including after the
					// mid-way replacement above.
					if (doeCol != null) {
						doeCol.clear();
						doeCol.close();
					}

				}
				connect.commit();
				populateString.setLength(0);
			}
		}
		// Across the whole run, views are created if erpolicymembership was only mapped and
		// dropped if it was only unmapped; when both happened nothing is done. A failed drop is
		// ignored.
		if (provPolicyMembershipMapped && !provPolicyMembershipUnmapped) {
			Helper.createReportingViews(connect);
		}
		if (!provPolicyMembershipMapped && provPolicyMembershipUnmapped) {
			try {
				Helper.dropReportingViews(connect);
			} catch (SQLException e) {
			}
		}
		connect.commit();
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
				(updatesIndex - fromIndex) + " profiles have been Updated");
		return updatesIndex;
	}

	/**
	 * Method performs master tasks of scheme enforcer
	 * 
	 * @param profileUpdates
	 * @param onlyImplicit
	 * @throws SQLException
	 * @throws LdapException
	 * @throws ModelCommunicationException
	 * @throws ApplicationException
	 * @throws ObjectNotFoundException
	 * @throws AdhocReportException
	 * @throws IOException 
	 */
	public void enforceMappings(Profiles profileUpdates, boolean onlyImplicit)
			throws SQLException, LdapException, NamingException, IOException,
			RemoteException, ProcessingErrorException,
			EnroleAuthorizationException, ModelCommunicationException,
			ApplicationException, ObjectNotFoundException,
			AdhocReportException {
		// Reads the database type first to choose the DB2, Oracle or generic utility; an
		// unreadable enrole.database aborts before any connection is opened.
		String thisMethod = "enforceMappings";
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
				"Preparing for performing updates ");
		m_tenantDN = SynchronizationHelper.getTenantDN();
		String dbtype = null;
		try {
			PropertiesManager pmgr = PropertiesManager.gInstance();

			dbtype = pmgr.getProperties("enrole.database")
					.getProperty("database.db.type");
		} catch (IOException e) {
			traceLogger
					.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e
							.getMessage()
							+ "\nUnable to determine database type");
			throw e;
		}
		if ("DB2".equals(dbtype)) {
			dbUtility = new DB2Utility();
		} else if ("ORACLE".equals(dbtype)) {
			dbUtility = new OracleUtility();
		} else {
			dbUtility = new DatabaseUtility();
		}
		connect = DatabaseUtility.createJdbcConnection();
		Statement stat = null;
		try {
			// The column-limit check runs only for implicit-only synchronization, before
			// auto-commit is switched off.
			if (onlyImplicit) {
				Helper.determineMaxColLimitReached(connect);
			}
			connect.setAutoCommit(false);
			stat = connect.createStatement();
			UpdatedProfile pUpdates[] = new UpdatedProfile[profileUpdates
					.size()];
			// Sorting makes each operation's updates contiguous, which the four phase calls below
			// depend on: each phase stops at the first update of another operation and the next
			// phase continues from that index, so the calls must run in the comparator's order.
			pUpdates = (UpdatedProfile[]) profileUpdates.toArray(pUpdates);

			// order updates: resync, unmap, modify, then map
			Arrays.sort(pUpdates, new UpdatesSorter());
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, pUpdates.length
					+ " updates in the profile detected.");

			removeAttribute = connect
					.prepareStatement("DELETE FROM ENTITY_COLUMN WHERE "
							+ "ENTITY_NAME = ? AND ATTRIBUTE_NAME = ?");
			removeSValuedAttributes = connect
					.prepareStatement("DELETE FROM ENTITY_COLUMN WHERE "
							+ "ENTITY_NAME = ? AND MULTI_VALUED = 'N'");
			updateProfileStatus = connect.prepareStatement("UPDATE "
					+ "ENTITY_COLUMN SET AVAILABLE_FOR_REPORTING"
					+ " = ? WHERE " + "ENTITY_NAME = ?");
			updateAttributeStatus = connect
					.prepareStatement("UPDATE ENTITY_COLUMN SET "
							+ "AVAILABLE_FOR_REPORTING = ? "
							+ "WHERE ENTITY_NAME = ? AND ATTRIBUTE_NAME = ?");
			updateParentAttributesStatus = connect
					.prepareStatement("UPDATE ENTITY_COLUMN SET  "
							+ "AVAILABLE_FOR_REPORTING = ? "
							+ "WHERE ENTITY_NAME = ? AND MULTI_VALUED = 'N'");
			updateImplicitParentAttributesStatus = connect
					.prepareStatement("UPDATE ENTITY_COLUMN SET  "
							+ "AVAILABLE_FOR_REPORTING"
							+ " = ? "
							+ "WHERE ENTITY_NAME = ? AND MULTI_VALUED = 'N' AND IMPLICITLY_MAPPED = 'Y'");

			// index carries the position where each phase stopped into the next; after addProfiles
			// it equals the array length when every update had one of the four operations.
			int index = 0;
			index = reSyncProfiles(pUpdates, index, stat, onlyImplicit);
			index = deleteProfiles(pUpdates, index, stat);
			index = updateProfiles(pUpdates, index, stat);
			index = addProfiles(pUpdates, index, stat, onlyImplicit);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
					"Schema Synchronization complete ... Was Implicit ? "
							+ onlyImplicit);
			connect.commit();
		} finally {
			// Statements are closed before the connection, and the inner finally closes the
			// connection even if a close throws.
			try {
				DBConnectionManager.safeClose(stat);

				DBConnectionManager.safeClose(removeAttribute);

				DBConnectionManager.safeClose(removeSValuedAttributes);

				DBConnectionManager.safeClose(updateParentAttributesStatus);

				DBConnectionManager
						.safeClose(updateImplicitParentAttributesStatus);

				DBConnectionManager.safeClose(updateAttributeStatus);

				DBConnectionManager.safeClose(updateProfileStatus);

			} finally {
				DatabaseUtility.closeJdbcConnection(connect);
			}

		}
	}

	/**
	 * Method returns the data regarding an entity from the Directory Server, in
	 * the form of a SearchResults object
	 * 
	 * @param uProfile
	 * @param entityAttrs
	 * @throws NamingException
	 * @throws ProcessingErrorException
	 * @throws RemoteException
	 * @throws EnroleAuthorizationException
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 */
	private SearchResults getDirectoryObjectEntities(UpdatedProfile uProfile,
			Iterator entityAttrs) throws LdapException, NamingException,
			ModelCommunicationException, RemoteException,
			ProcessingErrorException, ObjectNotFoundException,
			EnroleAuthorizationException {
		// Builds the directory search for the profile's entities. Requested attributes start with
		// a naming attribute for the category (eruid for accounts and system users, erservicename
		// for services, errolename for roles, the profile's name attribute for other categories),
		// followed by every attribute to populate. Person and OrganizationalContainer are searched
		// profile by profile and category by category, with all hits merged into one
		// CollectionSearchResults; other entities use a single search.
		String thisMethod = "getDirectoryObjectEntities";
		ArrayList attrNames = new ArrayList();
		String category = uProfile.getCategory();
		String entityName = uProfile.getName();
		
		if (m_tenantDN == null) {
			m_tenantDN = SynchronizationHelper.getTenantDN();
		}
		if (category == null) {
			throw new LdapException("Invalid Search Parameter");
		}
		if (category != null
				&& (category.equalsIgnoreCase("Account")
						|| category.equalsIgnoreCase("SystemUser")
						|| category.equalsIgnoreCase("Service")
						|| category.equalsIgnoreCase("OrganizationalContainer")
						|| category.equalsIgnoreCase("Role")
						|| entityName.equalsIgnoreCase("Person"))) {
			if (category.equalsIgnoreCase("Account")
					|| category.equalsIgnoreCase("SystemUser")) {
				attrNames.add("eruid");
			}
			if (category.equalsIgnoreCase("Service")) {
				attrNames.add("erservicename");
			}
			if (category.equalsIgnoreCase("Role")) {
				attrNames.add("errolename");
			}
		} else {
			// InetOrgPerson is looked up through the Person profile.
			ObjectProfile objProfile = null;
			if (entityName.equalsIgnoreCase("InetOrgPerson")) {
				objProfile = ProfileLocator.getProfileByName(m_tenantDN,"Person");
			} else {
				objProfile = ProfileLocator.getProfileByName(m_tenantDN,entityName);
			}
			if (objProfile != null) {
				attrNames.add(objProfile.getNameAttribute());
				if (!attrNames.contains(objProfile.getNameAttribute())) {
					attrNames.add(objProfile.getSearchAttribute());
				}

			}
		}

		Iterator itrPAttrs = entityAttrs;
		ProfileAttribute pAttr = null;
		boolean erpolicytargetMapped = false;
		while (itrPAttrs.hasNext()) {
			pAttr = (ProfileAttribute) itrPAttrs.next();

			if (entityName.equalsIgnoreCase("ProvisioningPolicy")
					&& pAttr.getName().equalsIgnoreCase(
							"erpolicytarget")) {
				erpolicytargetMapped = true;
			}
			// erlastaccessdate may be stored under another attribute for this profile;
			// DateAttributeHelper gives that name, which is requested instead.
			if ("erlastaccessdate".equalsIgnoreCase(pAttr.getName())
					&& uProfile != null) {
				String mappedName = DateAttributeHelper
						.getMappedAttributeForLastaccessdate(m_tenantDN,
								uProfile.getName());
				if (!"erlastaccessdate".equalsIgnoreCase(mappedName)) {
					attrNames.add(mappedName);
				} else {
				attrNames.add("erlastaccessdate");
				}
			} else {
				attrNames.add(pAttr.getName());
			}
		}
		// Policies with erpolicytarget mapped also fetch erentitlements.
		if (entityName.equalsIgnoreCase("ProvisioningPolicy")
				&& erpolicytargetMapped) {
			attrNames.add("erentitlements");
		}
		SearchRequest searchRequest = new SearchRequest();
		// An empty filter leaves selection to the category, profile name and tenant context set
		// here.
		searchRequest.setFilter("");
		SearchParameters sParameters = new SearchParameters();
		sParameters.setAttributes((List) attrNames);
		searchRequest.setSearchParameters(sParameters);
		CompoundDN logicalContext = new CompoundDN();
		logicalContext.append(m_tenantDN);
		searchRequest.setLogicalContext(logicalContext);
		searchRequest.setCategory(category);
		SearchResultsStatus status = new SearchResultsStatus();
		// These checks match the entity name exactly, case included. Account and Service search
		// their whole category with an empty profile name.
		if (!entityName.equals("") && entityName.equals("Account")) {
			searchRequest.setObjectProfileName("");
			searchRequest.setCategory("Account");
		} else if (!entityName.equals("") && entityName.equals("Service")) {
			searchRequest.setObjectProfileName("");
			searchRequest.setCategory("Service");
		} else if (!entityName.equals("") && entityName.equals("Person")) {
			Collection results = new Vector();
			SearchResults searchResults = null;
			// search each person profile with fresh search parameters
			SearchParameters personSearchParameters = new SearchParameters();
			// The fresh parameters replace the attribute list chosen above for every Person
			// profile search.
			searchRequest.setSearchParameters(personSearchParameters);
			Collection allPersonProfiles = ProfileLocator.getProfileByCategory(
					m_tenantDN,
					"Person");
			Iterator itrProfiles = allPersonProfiles.iterator();
			ObjectProfile op;
			while (itrProfiles.hasNext()) {
				op = (ObjectProfile) itrProfiles.next();
				searchRequest.setObjectProfileName(op.getName());
				searchRequest.setCategory("Person");
				searchResults = SynchronizationHelper
						.fetchDirectoryData(searchRequest);
				// Each profile's hits are copied into the shared Vector before its results are
				// cleared and closed, so only the copied collection outlives the loop.
				results.addAll(searchResults.toCollection(status));
				searchResults.clear();
				searchResults.close();
				op = null;
			}
			CollectionSearchResults collSearchResults = new CollectionSearchResults(
					results);
			return collSearchResults;
		} 
		else if (!entityName.equals("")
				&& entityName.equals("OrganizationalContainer")) {
			// Organizational containers come from five sources searched in turn: the Organization
			// category, each OrganizationUnit profile, each Location profile,
			// BusinessPartnerOrganization and SecurityDomain; their entities are merged into one
			// collection.
			Collection results = new Vector();
			SearchResults searchResults = null;
			
			SearchParameters orgSearchParameters = new SearchParameters();
			searchRequest.setSearchParameters(orgSearchParameters);
			
			searchRequest.setObjectProfileName(null);
			category = "Organization";
			searchRequest.setCategory(category);
			searchResults = SynchronizationHelper
					.fetchDirectoryData(searchRequest);
			results.addAll(searchResults.toCollection(status));
			searchResults.clear();
			searchResults.close();
			Collection profiles = ProfileLocator.getProfileByCategory(m_tenantDN,
					"OrganizationUnit");
			Iterator itrProfiles = profiles.iterator();
			ObjectProfile ou;
			while (itrProfiles.hasNext()) {
				ou = (ObjectProfile) itrProfiles.next();
				searchRequest.setObjectProfileName(ou.getName());
				category = "OrganizationUnit";
				searchRequest.setCategory(category);
				searchResults = SynchronizationHelper
						.fetchDirectoryData(searchRequest);
				results.addAll(searchResults.toCollection(status));
				searchResults.clear();
				searchResults.close();
			}
			profiles = ProfileLocator.getProfileByCategory(m_tenantDN, "Location");
			itrProfiles = profiles.iterator();
			ObjectProfile location;
			while (itrProfiles.hasNext()) {
				location = (ObjectProfile) itrProfiles.next();
				searchRequest.setObjectProfileName(location.getName());
				category = "Location";
				searchRequest.setCategory(category);
				searchResults = SynchronizationHelper
						.fetchDirectoryData(searchRequest);
				results.addAll(searchResults.toCollection(status));
				searchResults.clear();
				searchResults.close();
			}
			searchRequest.setObjectProfileName(null);
			category = "BusinessPartnerOrganization";
			searchRequest.setCategory(category);
			searchResults = SynchronizationHelper
					.fetchDirectoryData(searchRequest);
			results.addAll(searchResults.toCollection(status));
			searchResults.clear();
			searchResults.close();
			searchRequest.setObjectProfileName(null);
			category = "SecurityDomain";
			searchRequest.setCategory(category);
			searchResults = SynchronizationHelper
					.fetchDirectoryData(searchRequest);
			results.addAll(searchResults.toCollection(status));
			searchResults.clear();
			searchResults.close();
			CollectionSearchResults collSearchResults = new CollectionSearchResults(
					results);
			return collSearchResults;
		} else {
			ObjectProfile objProfile = null;
			if (entityName.equalsIgnoreCase("InetOrgPerson")) {
				objProfile = ProfileLocator.getProfileByName(m_tenantDN,"Person");
			} else {
				objProfile = ProfileLocator.getProfileByName(m_tenantDN,entityName);
			}
			// The profile's search attribute is appended when missing and pushed back into the
			// request's search parameters.
			if (objProfile != null) {
				String searchAttribute = objProfile.getSearchAttribute();

				if (!attrNames.contains(searchAttribute)) {
					attrNames.add(searchAttribute);
					SearchParameters sp = searchRequest.getSearchParameters();
					sp.setAttributes((List) attrNames);
				}
			}
			// A profile name narrows the search only for these categories; for the rest the whole
			// category is searched.
			if (!entityName.equals("")
					&& (category.equals("OrganizationUnit")
							|| category.equals("Location")
							|| category.equals("Person")
							|| category.equals("BPPerson")
							|| category.equals("Service")
							|| category.equals("Account")
							|| category.equals("Role"))) {
				if (entityName.equalsIgnoreCase("InetOrgPerson")) {
					searchRequest.setObjectProfileName("Person");
				} else {
					searchRequest.setObjectProfileName(entityName);
				}
			} else {
				searchRequest.setObjectProfileName(null);
			}
		}

		SearchResults results = SynchronizationHelper
				.fetchDirectoryData(searchRequest);
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
				"method returned results for " + entityName);
		return (results);
	}

	/**
	 * This method updates the parent table with the attributes, for a particular
	 * profile
	 * 
	 * @param uProfile
	 * @throws SQLException
	 * @throws LdapException
	 * @throws PartialResultsException
	 * @throws ObjectNotFoundException
	 * @throws ModelCommunicationException
	 */
	private void updateParentTable(UpdatedProfile uProfile,
			SearchResults dOEntities, Collection pAttrs) throws SQLException,
			LdapException, ModelCommunicationException,
			ObjectNotFoundException, PartialResultsException {
		// Writes single-valued values into rows that already exist: the statement has one
		// placeholder per attribute plus the DN, e.g. attributes with columns A and B give UPDATE
		// T SET A=?, B=? WHERE DN=?. An entity with no row only produces a traced error.
		final String thisMethod = "updateParentTable";
		final String entityName = uProfile.getName();
		if (pAttrs.size() < 1) {
			return;
		}
		boolean firstLoop = true;
		StringBuffer sqlQuery = new StringBuffer("UPDATE " + uProfile.getTableName()
				+ " SET ");
		Iterator columnItr = pAttrs.iterator();
		while (columnItr.hasNext()) {
			String columnName = ((ProfileAttribute) columnItr.next())
					.getColumnName();
			if (!firstLoop) {
				sqlQuery.append(", ");
			} else {
				firstLoop = false;
			}
			sqlQuery.append(columnName);
			sqlQuery.append("=?");
		}
		sqlQuery.append(" WHERE DN=?");
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
				"Updating parent table " + sqlQuery.toString());
		PreparedStatement stat = connect.prepareStatement(sqlQuery.toString());
		try {
			SearchResultsIterator doeItr = dOEntities.iterator();
			DirectoryObjectEntity doe = null;
			DirectoryObject dobj = null;
			Iterator itrCols = null;
			ColumnWrapper col = null;
			AttributeValue av = null;
			String value = null;
			while (doeItr.hasNext()) {
				doe = (DirectoryObjectEntity) doeItr.next();
				dobj = doe.getDirectoryObject();
				// Values are bound in the same iteration order as the SET list, so placeholder k
				// matches the k-th attribute; the last placeholder, varIndex after the loop, takes
				// the DN.
				columnItr = pAttrs.iterator();
				int varIndex = 1;
				while (columnItr.hasNext()) {
					String columnName = ((ProfileAttribute) columnItr.next())
							.getName();
					// servicetype is not read from the entry; every row gets the profile name.
					if (columnName.equals("servicetype")) {
						stat.setString(varIndex, uProfile.getName());
						varIndex++;
						continue;
					} else if (entityName
							.equalsIgnoreCase("OrganizationalContainer")
							&& columnName.equalsIgnoreCase("name")) {
						ObjectProfile oProfile = doe.getProfile();
						av = dobj.getAttribute(oProfile.getNameAttribute());
					} else if ("erlastaccessdate".equalsIgnoreCase(columnName)
							&& doe.getProfile() != null) {
						av = dobj.getAttribute(DateAttributeHelper
								.getMappedAttributeForLastaccessdate(dobj
										.getTenantDN(), doe.getProfile()
										.getName()));
					} else {
						av = dobj.getAttribute(columnName);
					}
					// Missing values are written as defaults: 1 for eraccountcompliance, 0 for
					// eraccountstatus, an empty string otherwise.
					if (av == null) {
						if (columnName.equalsIgnoreCase("eraccountcompliance")) {
							value = "1";
						} else if (columnName
								.equalsIgnoreCase("eraccountstatus")) {
							value = "0";
						} else {
							value = "";
						}

						stat.setString(varIndex, value);
					} else {

						value = av.getString();
						// These timestamp attributes are parsed into AttributeDateValue and
						// reformatted by DateStringConverter before storage.
						if (columnName.equalsIgnoreCase("erlastaccessdate")
								|| columnName
										.equalsIgnoreCase("erlastmodifiedtime")
								|| columnName
										.equalsIgnoreCase("erlaststatuschangedate")
								|| columnName
										.equalsIgnoreCase("erpswdlastchanged")
								|| columnName.equalsIgnoreCase("ercreatedate")) {
							AttributeDateValue attributeDate = new AttributeDateValue(
									value, false);
							String date = DateStringConverter
									.dateToString(attributeDate);
							value = date;
						}
						// truncate to the column width
						if (value.length() > 255) {
							value = value.substring(0, 255);
						}
						stat.setString(varIndex, value);

					}
					varIndex++;
					av = null;
				}
				stat.setString(varIndex, dobj.getDistinguishedName()
						.toString());
				try {
					stat.executeUpdate();
				} catch (SQLException e) {
					traceLogger
							.exception(
									Level.DEBUG_MIN,
									CLASS_NAME,
									thisMethod,
									e,
									e.getMessage() + "Ignore error, as entry may not be present in database");
				}
				// Each entity is removed from the results after it is written. Child table
				// population fetches its own SearchResults afterwards.
				doeItr.remove();
			}

		} finally {
			DBConnectionManager.safeClose(stat);
		}
	}

	/**
	 * Method inserts data for a profile which is Multi-Valued to appropriate child
	 * tables
	 * 
	 * @param uProfile
	 * @param dOEntities
	 * @throws SQLException
	 * @throws LdapException
	 * @throws PartialResultsException
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 */
	private void populateChildTables(UpdatedProfile uProfile,
			SearchResults dOEntities, Collection pAttrs) throws SQLException,
			LdapException, PartialResultsException,
			ModelCommunicationException, ObjectNotFoundException {
		// Inserts rows into each multi-valued attribute's child table: one row per non-null value
		// keyed by the entity's DN, each cut to 255 characters. A missing attribute still gets one
		// row with an empty value, or DUMMYDN for a Service owner. ProvisioningPolicy's
		// erpolicymembership and erpolicytarget are written by
		// SynchronizationHelper.populateChildTable in batches instead, membership rows using three
		// columns. Individual insert failures are traced and skipped.
		final String thisMethod = "populateChildTables";
		if (pAttrs.size() < 1) {
			return;
		}
		String entityName = uProfile.getName();
		// Batch size follows the same rules as in the phase methods and is used only for the
		// ProvisioningPolicy batch inserts.
		int batchSize = -1;
		try {
			PropertiesManager pmgr = PropertiesManager.gInstance();
			String str = pmgr.getProperties("adhoc.properties")
					.getProperty("sqlBatchSize");
			if (str == null) {
				batchSize = -1;
			} else {
				batchSize = Integer.parseInt(str);
				if (batchSize == 0) {
					batchSize = -1;
				}
			}

		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e
					.getMessage()
					+ "\nUnable retrieve sqlbatchSize ...");
		}
		boolean firstLoop = true;
		DirectoryObjectEntity doe = null;
		DirectoryObject dobj = null;
		Collection values = null;
		Iterator itrCols = null;
		ColumnWrapper col = null;
		AttributeValue av = null;
		String value = null;
		Object objValue = null;
		Iterator columnItr = pAttrs.iterator();
		ProfileAttribute pAttr;
		PreparedStatement pStat;
		String dn;
		boolean personCN = false;
		boolean provPolicyTarget = false;
		while (columnItr.hasNext()) {
			pAttr = (ProfileAttribute) columnItr.next();
			if (entityName.equalsIgnoreCase("Person")
					&& pAttr.getName().equalsIgnoreCase("cn")) {
				personCN = true;
			}
			if (entityName.equalsIgnoreCase("ProvisioningPolicy")
					&& pAttr.getName().equalsIgnoreCase(
							"erpolicytarget")) {
				provPolicyTarget = true;
			}
			String sqlQuery;
			if (entityName.equalsIgnoreCase("ProvisioningPolicy")
					&& pAttr.getName().equalsIgnoreCase(
							"erpolicymembership")) {
				sqlQuery = "INSERT INTO " + pAttr.getTableName() + " (DN, "
						+ "member_roledn" + ", "
						+ "member_name" + ")"
						+ " values (?,?,?)";
			} else {
				sqlQuery = "INSERT INTO " + pAttr.getTableName()
						+ " ( DN, " + pAttr.getColumnName() + ") VALUES (?, ?)";
			}
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
					"Inserting into child table : " + sqlQuery.toString());
			pStat = connect.prepareStatement(sqlQuery);
			try {
				// A new iterator is taken for each attribute so every attribute sees all entities;
				// entities are removed only while the last attribute is processed.
				SearchResultsIterator doeItr = dOEntities.iterator();
				int count = 0;
				while (doeItr.hasNext()) {
					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
							"One entry found .. " + count++);
					doe = (DirectoryObjectEntity) doeItr.next();
					if (!(uProfile.getName()
							.equalsIgnoreCase("ProvisioningPolicy") && (pAttr
							.getName()
							.equalsIgnoreCase("erpolicymembership") || pAttr
							.getName().equalsIgnoreCase(
									"erpolicytarget")))) {
						dobj = doe.getDirectoryObject();
						av = dobj.getAttribute(pAttr.getName());
						dn = dobj.getDistinguishedName().toString();
						objValue = null;
						if (av != null) {
							values = av.getValues();
							Iterator itrValues = values.iterator();
							while (itrValues.hasNext()) {
								objValue = itrValues.next();
								if (objValue == null) {
									continue;
								}
								try {
									// Values that are not Strings are traced and stored through
									// toString.
									value = (String) objValue;
								} catch (ClassCastException cce) {
									traceLogger
											.exception(
													Level.DEBUG_MIN,
													CLASS_NAME,
													thisMethod,
													cce,
													cce.getMessage()
															+ " type of "
															+ pAttr
																	.getName()
															+ " = "
															+ objValue
																	.getClass());
									StandardExceptionParameters.logException(
											CLASS_NAME, thisMethod, cce);
									value = objValue.toString();

								}

								pStat.setString(1, dn);
								// Resizing attributes value to 255 chars if more than 255
								if (value.length() > 255) {
									value = value
											.substring(0, 255);
								}
								pStat.setString(2, value);
								try {
									pStat.executeUpdate();
								} catch (SQLException e) {
									traceLogger
											.exception(
													Level.DEBUG_MIN,
													CLASS_NAME,
													thisMethod,
													e,
													e.getMessage()
															+ " IGNORE error as this dn may not be present in parent table");
								}
							}
							values.clear();
							values = null;
							av = null;
						} else {
							String emptyValue = "";
							pStat.setString(1, dn);
							if (entityName.equalsIgnoreCase("Service")
									&& pAttr.getName().equalsIgnoreCase("owner")) {
								emptyValue = "DUMMYDN";
							}
							pStat.setString(2, emptyValue);
							try {
								pStat.executeUpdate();
							} catch (SQLException e) {
								traceLogger
										.exception(
												Level.DEBUG_MIN,
												CLASS_NAME,
												thisMethod,
												e,
												e.getMessage() + " Ignore error");
							}
						}
					} else {
						SynchronizationHelper.populateChildTable(
								"ProvisioningPolicy",
								batchSize,
								pAttr.getName(),
								doe,
								pStat);
						// The batch is sent per entity right after populateChildTable adds to it.
						pStat.executeBatch();
					}
					// Entities are kept while attributes remain to be populated from them.
					if (!columnItr.hasNext())
						doeItr.remove();
				}
				// After the cn table is filled, SynchronizationHelper adds dummy entries for
				// Person, and policy targets get dummy rows the same way; both flags are reset so
				// each call runs only for its own attribute.
				if (personCN == true) {
					SynchronizationHelper.insertDummyChildEntries(
							entityName, "cn", "", connect);
					personCN = false;
				}
				if (provPolicyTarget == true) {
					SynchronizationHelper.insertDummyPolicyTargets(
							entityName, null, null, connect);
					provPolicyTarget = false;
				}
			} finally {
				DBConnectionManager.safeClose(pStat);
			}
		}
	}

	/**
	 * This method synchronizes ACI info for a Profile
	 * 
	 * @param profile
	 * @param attributesToPopulate
	 * @throws ModelCommunicationException
	 * @throws ModelIntegrityException
	 * @throws ObjectNotFoundException
	 * @throws SQLException
	 * @throws FilterConversionSQLException
	 * @throws LdapException
	 * @throws EnroleAuthorizationException
	 * @throws ProcessingErrorException
	 * @throws RemoteException
	 * @throws NamingException
	 */
	private void updateProfileMapAttributeACIStage(UpdatedProfile profile,
			ProfileAttributes attributesToPopulate)
			throws ModelCommunicationException, ModelIntegrityException,
			ObjectNotFoundException, SQLException, NamingException,
			RemoteException, ProcessingErrorException,
			EnroleAuthorizationException, LdapException,
			FilterConversionSQLException, ApplicationException {

		// Stages access rights for the attributes just populated: it gathers their column and
		// attribute names in matching order, prepares the update statements for the parent,
		// supervisor and self ACI tables through ACISynchronization, wraps them in an EntityInfo,
		// and runs SynchronizationHelper.processACI with caches of containers, supervisors and
		// domain admins. The EntityInfo is closed even if processing fails, and
		// updateAllowedAttribsACIs runs last.
		final String thisMethod = "updateProfileMapAttributeACIStage";
		DistinguishedName tenantDN = SynchronizationHelper.getTenantDN();
		ACISynchronization acisync = new ACISynchronization();
		int batchSize = -1;
		boolean bSyncACI = false;
		try {
			PropertiesManager pmgr = PropertiesManager.gInstance();
			String str = pmgr.getProperties("adhoc.properties")
					.getProperty("availableForNonAdministrators");
			if (str != null && "true".equals(str)) {
				bSyncACI = true;
			}
			str = pmgr.getProperties("adhoc.properties").getProperty(
					"sqlBatchSize");
			if (str == null) {
				batchSize = -1;
			} else {
				batchSize = Integer.parseInt(str);
				if (batchSize == 0) {
					batchSize = -1;
				}
			}
		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e
					.getMessage()
					+ "\nUnable retrieve sqlbatchSize/availableForNonAdmins ...");
		}
		final String entityName = profile.getName();
		final String tableName = profile.getTableName();
		PreparedStatement[] stmts;
		// Both arrays are sized from attributesToPopulate, and index i of each refers to the same
		// attribute.
		String[] entityColumnNames = new String[attributesToPopulate.size()];
		String[] entityAttributeNames = new String[attributesToPopulate.size()];
		Iterator columnItr = attributesToPopulate.iterator();
		UpdatedProfileAttribute pAttr;
		EntityInfo entityInfo;
		int i = 0;
		while (columnItr.hasNext()) {
			pAttr = (UpdatedProfileAttribute) columnItr.next();
			entityColumnNames[i] = pAttr.getColumnName();
			entityAttributeNames[i] = pAttr.getName();
			i++;
		}
		stmts = new PreparedStatement[3];
		boolean bStageCustomClass = Helper.customClassToBeStaged(entityName);
		stmts[0] = acisync.getUpdatePrepStmt(entityColumnNames, tableName,
				bStageCustomClass, connect);
		stmts[1] = acisync.getUpdateSupPrepStmt(entityColumnNames, tableName,
				bStageCustomClass, connect);
		stmts[2] = acisync.getUpdateSelfPrepStmt(entityColumnNames, tableName,
				bStageCustomClass, connect);
		entityInfo = new EntityInfo(entityName, tableName, entityColumnNames,
				entityAttributeNames, stmts, tenantDN, connect);

		ArrayList entityList = new ArrayList();
		entityList.add(entityInfo);

		Collection allContainers = SynchronizationHelper
				.getAllContainers(tenantDN);
		HashMap containerCache = SynchronizationHelper
				.getContainerCache(allContainers);
		HashMap supervisorCache = null;
		HashMap adminDomainCache = null;
		try {
			// supervisor and domain admin caches for all containers
			supervisorCache = Helper.getSupervisors(allContainers);
			adminDomainCache = Helper.getDomainAdmins(allContainers);
		} // try
		catch (Exception e) {
			// Any failure building the supervisor or domain admin caches is logged and rethrown as
			// an LdapException with the same message.
			messageLogger.logError(this, e.getMessage(), e);
			throw new LdapException(e.getMessage());
		}

		Collection groups = SynchronizationHelper.getGroups();
		// get system user info
		Collection users = SynchronizationHelper.getSystemUsersForReporting(
				m_signedToken.getUserDN(), connect);

		try {
			SynchronizationHelper.processACI(entityList, users, groups,
					supervisorCache, adminDomainCache, containerCache,
					batchSize, null, tenantDN, connect);
		} finally {
			entityInfo.close();
		}
		SynchronizationHelper.updateAllowedAttribsACIs(entityName, connect);
	}

}
