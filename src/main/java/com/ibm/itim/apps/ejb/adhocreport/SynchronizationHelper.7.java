package com.ibm.itim.apps.ejb.adhocreport;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class is a helper class for Synchronization, which handles 
 * all the operations which are reponsible for creating and
 * populating the staging tables. It also does validation of indices
 * to be created with the respective directory data instance.
 * 
 */
public class SynchronizationHelper {

	/**
	 * HashMap containing attributes for which index must be created
	 */
	private static HashMap indexAttribsMap;

	/**
	 * Create Primary Key Constraints of Synchronization data
	 * @param entity
	 * @param populateClass
	 * @param conn
	 * @throws SQLException
	 */
	private static void createPrimaryKeyConstraintsForData(String entity,
			boolean populateClass, Connection conn) throws SQLException {
		Collection coll = new ArrayList();
		Statement stmt = conn.createStatement();
		String tableName = null;
		String[] columns = new String[1];
		columns[0] = "DN";
		ResultSet resultSet = null;
		try {
			// Only single-valued tables get a DN primary key; multi-valued tables repeat DN per
			// value. DISTINCT avoids adding the same key twice to one table.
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

		Collection coll = new ArrayList();
		Statement stmt = conn.createStatement();
		String tableName = null;
		String[] columns = null;
		// Access tables key on user, entity and filter, plus target class when classes are
		// populated; the column count must match what those tables hold.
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
			// Each DN table has user, self and supervisor access tables, and all three receive the
			// same composite key.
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

		final String thisMethod = "isDNAttribute";
		boolean retval = false;
		// servicetype is never treated as a DN attribute
		if (attribute.equals("servicetype")) {
			return retval;
		}
		try {
			LDAPSchema schema = new LDAPSchema();
			SchemaAttribute aSchema = null;
			aSchema = schema.getAttributeSchema(attribute);
			// The attribute counts as a DN when its LDAP syntax OID is the Distinguished Name
			// syntax. A schema lookup failure is logged and treated as not a DN.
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
		Object value = null;
		// Lookup uses lower-cased entity and attribute names, so indexAttribsMap keys and list
		// entries must be stored lower case; an unknown entity yields false.
		value = indexAttribsMap.get(entity.toLowerCase());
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
		ArrayList columnsToIndex = new ArrayList();
		Statement stmt = conn.createStatement();
		String tableName = null;
		columnsToIndex.add("CONTAINERDN");
		columnsToIndex.add("SUPERVISOR");
		StringBuffer queryBuff = null;

		ResultSet resultSet = null;
		try {
			queryBuff = new StringBuffer("SELECT ENTITY_COLUMN.TABLE_NAME, "
					+ "ENTITY_COLUMN.ATTRIBUTE_NAME, " + "ENTITY_COLUMN.COLUMN_NAME "
					+ "FROM ENTITY_COLUMN " + "WHERE ENTITY_COLUMN.ENTITY_NAME = '"
					+ entity + "' AND " + "ENTITY_COLUMN.MULTI_VALUED = 'N'" + " AND "
					+ "ENTITY_COLUMN.ATTRIBUTE_NAME <> 'DN'");
			// With implicitOnly set, only columns marked IMPLICITLY_MAPPED = 'Y' are considered.
			if (implicitOnly)
				queryBuff.append(" AND IMPLICITLY_MAPPED = 'Y'");
			resultSet = stmt.executeQuery(queryBuff.toString());
			while (resultSet.next()) {
				if (isDNAttribute(resultSet.getString(2))
						|| isCandidateForIndex(entity, resultSet.getString(2))) {
					columnsToIndex.add(resultSet.getString(3));
				}
				tableName = resultSet.getString(1);
			}
		} finally {
			DBConnectionManager.safeClose(resultSet);
			DBConnectionManager.safeClose(stmt);
		}
		// tableName holds the table of the last row read; all single-valued columns of one entity
		// are expected to share that table. With no rows only the defaults CONTAINERDN and
		// SUPERVISOR are skipped too.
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
				// Each multi-valued table gets DN plus at most one attribute column; a later row
				// for the same table replaces the earlier list in columnsOfTable.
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

		// Index creation is opt-in: unless adhoc.properties sets createIndex to "true" (any case),
		// nothing is created, including when the properties cannot be read.
		if (!createIndex)
			return;

		String indexName = null;
		Statement stmt = conn.createStatement();
		Iterator itr = columns.iterator();
		try {
			while (itr.hasNext()) {
				// Index names are "TIM" plus the last 15 characters of a fresh GUID, so each index
				// gets an 18-character name; the GUID string must be at least 15 characters long
				// or substring throws.
				indexName = "" + GUIDGenerator.gInstance().guid();
				indexName = "TIM"
						+ indexName.substring(indexName.length() - 15, indexName
								.length());
				String sqlQuery = null;
				String column = (String) itr.next();
				sqlQuery = "create index " + indexName + " on " + tableName + " ("
						+ column + " asc)";
				// The DB2-only storage clause is appended to the same statement; other database
				// types get the plain CREATE INDEX.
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
		// Builds "ALTER TABLE t ADD PRIMARY KEY (c0, c1, ...)"; columns must hold at least one
		// entry, since columns[0] is read unconditionally and an empty array throws
		// ArrayIndexOutOfBoundsException.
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
		int index = 0;
		if (null != parentPrepStmt) {
			if (entityName.equalsIgnoreCase("Person")
					|| entityName.equalsIgnoreCase("ProvisioningPolicy")) {
				// The first three parameters carry the dummy DN; Person has a fourth for the
				// target, so single-valued columns start at parameter 5 for Person and 4 for
				// ProvisioningPolicy.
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
					// Every single-valued column of the dummy row is set to an empty string.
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
		PreparedStatement prepStatement = null;
		try {
			// Only Person cn and ProvisioningPolicy erpolicytarget get dummy child rows; other
			// combinations insert nothing.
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
		final String thisMethod = "processEntity";

		DirectoryObject doce = oce.getDirectoryObject();
		long start = System.currentTimeMillis();
		SearchResults results = null;

		CompoundDN cmpDN = oce.getLogicalNameContext();
		DistinguishedName orgDN = null;

		// The second element of the logical name context is taken as the organization DN; with one
		// element or fewer orgDN stays null.
		if (cmpDN.size() > 1) {
			orgDN = cmpDN.get(1);
		}

		searchRequest.setLogicalContext(cmpDN);
		// Organizational containers are fetched through their own query with the tenant and
		// container number; every other entity uses the plain directory search.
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

					if (!populateParentTable(entityName, singleValuedList,
							doe, populateClass, parentPrepStmt,
							category, personSearch, orgDN,tenantDN)) {
						
						// A rejected entry that is also the last one must still flush the pending
						// parent and child batches, because the normal flush below is skipped by
						// the continue.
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

					for (int j = 0; j < multiValuedList.size(); j++) {
						col = (ColumnWrapper) (multiValuedList.get(j));
						// childBatch, childPrepStmts and multiValuedList are matched by position,
						// so childPrepStmts needs at least as many statements as multiValuedList
						// has columns.
						childBatch[j] += populateChildTable(entityName, batchSize, col
								.getAttributeName(), doe, childPrepStmts[j]);
						// Each child table is flushed on its own once its row count reaches
						// batchSize, independent of the parent batch count.
						if (childBatch[j] >= batchSize) {
							childPrepStmts[j].executeBatch();							
								childBatch[j] = 0;
							
						}
					}

					parentBatch++;

					// Parent and all child batches are flushed together every batchSize parents
					// and after the last entry, so child rows never stay queued after their
					// parents are written.
					if (parentBatch == batchSize || !itr.hasNext()) {
						parentPrepStmt.executeBatch();
						for (int j = 0; j < childPrepStmts.length; j++) {
							childPrepStmts[j].executeBatch();							
								childBatch[j] = 0;
							
						}
						parentBatch = 0;
					}

					// Removing the processed entry and dropping the reference lets a large result
					// set be released as it is walked.
					itr.remove();
					doe = null;

					// Progress is traced every 1000 entries, e.g. at 1000, 2000 and 3000.
					if (count % 1000 == 0)
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
								"Entries processed so far: " + count);
				}
			} finally {
				// The results are cleared and closed even when population fails partway.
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

}
