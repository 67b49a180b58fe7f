package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.ColumnInUseException;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaClass;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * This EJB creates and manages schema mapping info that is used to
 * create report queries.
 *
 */

public class AdhocSchemaManagerBean extends SessionBeanBase {

		private Locale locale = null;
		private HashMap m_entityColumns = null;
		private HashMap m_entityColumnsForReporting = null;
		private HashMap m_categoryMap = null;
		
		/**
		 * EntityName constants
		 */
		public final static String ACI = "ACI";
		public final static String ACI_ROLEDNS = "ACI_RoleDNs";
		public final static String ACI_PRINCIPALS = "ACI_Principals";
		public final static String ACI_PERMISSION_ATTRIBUTERIGHT =
			"ACI_Permission_AttributeRight";
		public final static String ACI_PERMISSION_CLASSRIGHT =
			"ACI_Permission_ClassRight";
		public final static String ENTITLEMENT = "Entitlement";
		public final static String ENTITLEMENT_PROVISIONINGPARAMS =
			"Entitlement_ProvisioningParams";
		
		/**
		 * EntityAttribute constants
		 */
		public final static String NAME = "name";
		public final static String SCOPE = "scope";
		public final static String TARGET = "target";
		public final static String TYPE = "type";
		public final static String ACTION = "action";
		public final static String OPERATION = "operation";
		public final static String ATTRIBUTERIGHT = "attributeright";
		// NOTE: This is kept just to prevent incompatibility
		public final static String ATTRIBRIGHT = "attributeright";
		

		/**
		 * Traces object and log handle.
		 */
		private final static String CLASS_NAME = AdhocSchemaManagerBean.class
				.getName();

		private static PDLogger traceLogger = JLogUtil
				.getTraceLogger(AdhocSchemaManagerBean.class);

		private static final SystemLog messageLogger = SystemLog.getInstance();
		

		public void ejbCreate(Locale locale) {
		  this.locale = locale;
		}

		/**
		 * Maps a column to the specified entity
		 * 
		 * @param signedToken
		 * @param entity
		 * @param column
		 * @throws ApplicationException
		 */
		public void mapColumn(AuthenticationObject signedToken, String entity,
				ColumnWrapper column) throws ApplicationException, SQLException,
				NamingException {
			// Each public method verifies the signed token before touching session or DB state.
			// Runtime failures are traced and rethrown unchanged.
			try {
				// Verify the signed token.
				PlatformSigner signer = new PlatformSigner();
				signer.verify(signedToken);

				mapColumn(entity, column);
			} 			catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "mapColumn", e);
				throw e;
			}
		}

		/**
		 * Unmaps a column from the specified entity
		 * 
		 * @param signedToken
		 * @param entity
		 * @param column
		 * @throws ApplicationException
		 */
		public void unmapColumn(AuthenticationObject signedToken, String entity,
				ColumnWrapper column) throws ApplicationException, SQLException,
				NamingException {
			try {
				// Verify the signed token.
				PlatformSigner signer = new PlatformSigner();
				signer.verify(signedToken);

				unmapColumn(entity, column);
			} 			catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "unmapColumn", e);
				throw e;
			}
		}

		/**
		 * Saves into the DB the information about the columns that have been mapped
		 * through the Session using a HashMap . Persistence to the DB have not taken
		 * place up to this point.
		 * 
		 * @param signedToken
		 * @throws SQLException
		 * @throws NamingException
		 * @throws ColumnInUseException -
		 *             If an attempt is made to delete a mapping that is being used
		 *             in an existing report
		 */
		public void saveColumns(AuthenticationObject signedToken)
				throws SQLException, NamingException, ColumnInUseException,
				ApplicationException {
			try { 
				// Verify the signed token.
				PlatformSigner signer = new PlatformSigner();
				signer.verify(signedToken);

				saveColumns();
			} catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "saveColumns", e);
				throw e;			
			}
		}

		/**
		 * Retrieves the columns for an entity from the session.
		 * 
		 * @param entityName
		 * @param onlyAvailableForReporting
		 * @return A Collection containing ColumnWrappers.
		 */
		public Collection getColumns(AuthenticationObject signedToken,
				String entityName, boolean onlyAvailableForReporting)
				throws ApplicationException, SQLException, NamingException {
			try {
				// Verify the signed token.
				PlatformSigner signer = new PlatformSigner();
				signer.verify(signedToken);

				return getColumns(entityName, onlyAvailableForReporting);
			} catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getColumns", e);
				throw e;
			}
		}

		/**
		 * Retrieves the columns for all entities from the session.
		 * 
		 * @param onlyAvailableForReporting
		 * @return A HashMap. Each key of which is an entity name. Each value is a
		 *         Collection containing ColumnWrappers.
		 */
		public HashMap getColumns(AuthenticationObject signedToken,
				boolean onlyAvailableForReporting) throws ApplicationException,
				SQLException, NamingException {
			try {
				// Verify the signed token.
				PlatformSigner signer = new PlatformSigner();
				signer.verify(signedToken);

				return getColumns(onlyAvailableForReporting);
			} catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getColumns", e);
				throw e;	
			}
		}

		/**
		 * Retrieves list of entity types
		 * 
		 * @param signedToken
		 * @return The list of entity types.
		 */

		public Collection getEntities(AuthenticationObject signedToken)
				throws ApplicationException {
			try {
				// Verify the signed token.
				PlatformSigner signer = new PlatformSigner();
				signer.verify(signedToken);

				// The entity list is scoped to the tenant carried in the verified token.
				return getEntities(signedToken.getTenantDN());
			} catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntities", e);
				throw e;	
			}
		}

		/**
		 * Retrieves list of attributes for an entity type
		 * 
		 * @param signedToken
		 * @param entityName -
		 *            entity name
		 * @return The list of attributes.
		 */

		public Collection getAttributes(AuthenticationObject signedToken,
				String entityName) throws SchemaException, ApplicationException {
			try {
				// Verify the signed token.
				PlatformSigner signer = new PlatformSigner();
				signer.verify(signedToken);

				return getAttributes(signedToken.getTenantDN(), entityName);
			} catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAttributes", e);
				throw e;	
			}
		}

		
		public boolean columnUsedForReporting(AuthenticationObject signedToken,
				String entityName, ColumnWrapper colWrapper)
						throws ApplicationException, SQLException, NamingException {
			try {
				// Verify the signed token.
				PlatformSigner signer = new PlatformSigner();
				signer.verify(signedToken);

				return columnUsedForReporting(entityName, colWrapper);
			} catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "columnUsedForReporting", e);
				throw e;	
			}
		}

		private void loadEntityColumns() throws SQLException, NamingException {
				Connection conn = null;
				try {
					// get a connection to the DB
					conn = DBConnectionManager.getConnection();
	
					// create the HashMap containing the columns for all entities
					m_entityColumns = getColumnsFromDB(false, conn);
				} finally {
					DBConnectionManager.safeClose(conn);
				}
		}

		private void loadEntityColumnsForReporting() throws SQLException, NamingException {
					Connection conn = null;
					try {
						// get a connection to the DB
						conn = DBConnectionManager.getConnection();
		
						// create the HashMap containing the columns for all entities
						m_entityColumnsForReporting = getColumnsFromDB(true, conn);
					} finally {
						DBConnectionManager.safeClose(conn);
					}	
			
		}

		/**
		 * Maps a column to the specified entity
		 * 
		 * @param entity
		 * @param column
		 */
		private void mapColumn(String entity, ColumnWrapper column) throws SQLException,	NamingException {
				//  Initialize
				if (null == m_entityColumns) {
						loadEntityColumns();
				}
		
				// adding an entity name to the HashMap, if absent
				Vector columns = (Vector) m_entityColumns.get(entity);
				// A new entity gets its own Vector. For an existing one a duplicate column, by
				// equals, is ignored, so mapping the same column twice has no effect.
				if (null == columns) {
					// no column information for this entity
					columns = new Vector();
					columns.add(column);
		
					m_entityColumns.put(entity, columns);
				} else {
					// column information for this entity exists
					if (!columns.contains(column)) {
						columns.add(column);
					}
				}
		}

		/**
		 * Unmaps a column from the specified entity
		 * 
		 * @param entity
		 * @param column
		 */
		private void unmapColumn(String entity, ColumnWrapper column)
		throws SQLException, NamingException {
				//  Initialize
				if (null == m_entityColumns){
					loadEntityColumns();
				}
		
				Vector columns = (Vector) m_entityColumns.get(entity);
				if (null == columns) {
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "unmapColumn","Columns not found for entity = " + entity);
				} else {
						columns.remove(column);
		
						//	no more columns defined for this entity
						//	lets remove this entity from our list
						if (columns.isEmpty()) {
							m_entityColumns.remove(entity);
						}
				}
				return;
		} 

		/**
		 * Retrieves list of entity types
		 * 
		 * @return The list of entity types.
		 */
		private Collection getEntities(DistinguishedName tenantDN) {
			Vector results = new Vector();
	
			// to fill-up the entity types
			Collection entityClasses = null;
	
			// to have the mapping between entity classes and categories
			m_categoryMap = new HashMap();
	
			Collection entities = getEntityTypes();
			Iterator itrEntities = entities.iterator();
	
			Iterator itrEntityClasses = null;
	
			String entity = null;
			while (itrEntities.hasNext()) {
					entity = (String) itrEntities.next();
					entityClasses = getEntityClasses(tenantDN, entity);
					itrEntityClasses = entityClasses.iterator();
					while (itrEntityClasses.hasNext()) {
							String entityClass = (String) itrEntityClasses.next();
							results.add(entityClass);
	
							//	save the mapping of categories here so that we don't
							// have to
							//	make a call to ObjectProfileCategory every time
							m_categoryMap.put(entityClass, entity);
					}
			}
	
			// add the special case people account & service
			// TODO: make this dynamic
	
			results.add("Account");
			results.add("Service");
			results.add("OrganizationalContainer");
			results.add("Role");
			results.add("InetOrgPerson");
	
			// strip our unwanted entity
			results.remove("FormTemplate");
	
			return results;
		}
	
		/**
		 * Retrieves the columns for an entity from the session.
		 * 
		 * @param entity
		 * @param onlyAvailableForReporting
		 * @return A Collection containing ColumnWrappers.
		 */
		private Collection getColumns(String entity, boolean onlyAvailableForReporting)
				throws SQLException, NamingException {
			Vector v = null;
	
			//  Initialize
			if (null == m_entityColumns) {
				loadEntityColumns();
			}
			//  Initialize
			if (null == m_entityColumnsForReporting) {
				loadEntityColumnsForReporting();
			}
	
			if (onlyAvailableForReporting) {
					v = (Vector) m_entityColumnsForReporting.get(entity);
			} else {
					v = (Vector) m_entityColumns.get(entity);
			}
	
			if (v != null) {
					// A copy is returned so callers cannot change the session's Vector; the
					// ColumnWrapper elements are still shared.
					return (Collection) v.clone();
			}
			// An unknown entity yields an empty collection, never null.
			return new Vector();
		}
	
		/**
		 * Retrieves the columns for all entities from the session.
		 * 
		 * @param onlyAvailableForReporting
		 * @return A HashMap. Each key of which is an entity name. Each value is a
		 *         Collection containing ColumnWrappers.
		 */
		private HashMap getColumns(boolean onlyAvailableForReporting) throws SQLException, NamingException {
			//  Initialize
			if (null == m_entityColumns) {
				loadEntityColumns();
			}
			//  Initialize
			if (null == m_entityColumnsForReporting) {
				loadEntityColumnsForReporting();
			}
	
			if (onlyAvailableForReporting) {
					// A shallow copy: the returned map's Vectors are the session's own.
					return (HashMap) m_entityColumnsForReporting.clone();
			}
			return (HashMap) m_entityColumns.clone();
		}
	
		/**
		 * Saves into the DB the information about the columns that have been mapped
		 * through the Session using a HashMap . Persistence to the DB have not taken
		 * place up to this point.
		 * 
		 * @throws SQLException
		 * @throws NamingException
		 * @throws ColumnInUseException -
		 *             If an attempt is made to delete a mapping that is being used
		 *             in an existing report
		 */
		private void saveColumns() throws SQLException, NamingException, ColumnInUseException {
	
		//  Initialize
		if (null == m_entityColumns) {
			loadEntityColumns();
		}
	
		// This is the live session map, not a copy, so the save writes exactly what mapColumn and
		// unmapColumn have built up.
		HashMap columnsMap = m_entityColumns;
		
		Connection conn = DBConnectionManager.getConnection();
		try {
				// the entities and their columns as in the DB
				HashMap dbEntries = getColumnsFromDB(false, conn);
	
				//	for each entity that is in the DB, but not found the the new
		        //  HashMap, the entity is deleted
				//	This function throws an exception if any of the columns in any
		        // of
				//	the entities being deleted is dependent by some other report
				Collection entitiesDeleted = deleteEntities(dbEntries, columnsMap,
								conn);
	
				// remove the entries from dbEntries that were deleted about
				// Lets Assume for now that they were deleted successfully.
				// Otherwise there would have an exception.
				Iterator itrEntities = entitiesDeleted.iterator();
				while (itrEntities.hasNext()) {
					String entity = (String) itrEntities.next();
					dbEntries.remove(entity);
				}
	
				// for each mapping in the new HashMap, the entities/columns are
				// added to the
				// DB
				itrEntities = columnsMap.keySet().iterator();
				while (itrEntities.hasNext()) {
	
						String entityToCheck = (String) itrEntities.next();
	
						// first we need to check whether a new column to an
						// existing
						// entity is being added,
						//	or an entirely new entity is
						// being added
						if (dbEntries.containsKey(entityToCheck)) {
	
								// the entity exists already
	
								// Get all columns to be newly created
								Collection columnsToAdd = getColumnsToAdd((Collection) dbEntries
												.get(entityToCheck), (Collection) columnsMap
												.get(entityToCheck));
								Iterator itrColumns = columnsToAdd.iterator();
								ColumnWrapper currentCol = null;
								while (itrColumns.hasNext()) {
										currentCol = (ColumnWrapper) itrColumns.next();
										addColumn(entityToCheck, currentCol, conn);
								}
	
														
								// Get all the columns that are to be deleted
								Collection columnsToDelete = getColumnsToDelete(
												(Collection) dbEntries.get(entityToCheck),
												(Collection) columnsMap.get(entityToCheck));
								itrColumns = columnsToDelete.iterator();
								currentCol = null;
								while (itrColumns.hasNext()) {
										currentCol = (ColumnWrapper) itrColumns.next();
										checkAndDeleteColumn(entityToCheck, currentCol, conn);
								}
	
						} else {
								// a new entity is being added
								// add the new entities with columns
								addEntityInDB(entityToCheck, (Collection) columnsMap
												.get(entityToCheck), conn);
						}
				} // end while
		} // end try
		catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "saveColumns",e);
			throw e;
		} finally {
				DBConnectionManager.safeClose(conn);
		}
	} 
	
		/**
		 * Retrieves columns for an entity from the DB.
		 * 
		 * @param entity
		 * @param onlyForReporting
		 * @param connection
		 * @return A Collection with each element as ColumnWrapper
		 * @throws SQLException
		 */
		private Collection getColumnsFromDB(String entity,
				boolean onlyForReporting, Connection connection) throws SQLException {
	
			Collection results = new Vector();
	
			String sqlQuery = new StringBuffer(
							"SELECT ENTITY_COLUMN.COLUMN_NAME, ENTITY_COLUMN.TABLE_NAME, ENTITY_COLUMN.ATTRIBUTE_NAME, ENTITY_COLUMN.MULTI_VALUED, ENTITY_COLUMN.AVAILABLE_FOR_REPORTING from ENTITY_COLUMN where ENTITY_COLUMN.ENTITY_NAME = '")
							.append(escapeSql(entity)).append("'").toString();
	
			// Outside reporting mode the implicit DN column is left out, so the editable session
			// map never holds DN; addEntityInDB and checkAndDeleteEntity handle DN themselves.
			if (!onlyForReporting) {
				sqlQuery = new StringBuffer(sqlQuery).append(
					" AND ENTITY_COLUMN.ATTRIBUTE_NAME <> 'DN'").toString();
			}
	
			Statement statement = connection.createStatement();
	
			try {
	
				//	TODO: Remove the following code later
				String parentTableName = "";
	
				ResultSet resultSet = statement.executeQuery(sqlQuery);
				try {
					while (resultSet.next()) {
	
						String colName = resultSet.getString(1);
						String tabName = resultSet.getString(2);
						String attrName = resultSet.getString(3);
	
						//	while full customized label solution for entity
						//	columns has not been implemented, we just
						//	introduce this check here. An assumption here is
						//	that an entity's implicit columns will exist first
						//	before any other columns related to that entity are
						// added
						boolean mvvalue = resultSet.getString(4).equals("Y");
						// Every row, including a skipped deleted one, updates parentTableName when
						// single valued, so the value tracks the last single-valued table seen in
						// result order.
						if (!mvvalue) {
							parentTableName = tabName;
						}
	
						// Rows whose status starts with "deleted_" are soft-deleted by
						// checkAndDeleteColumn and are skipped in both modes, so they never reach
						// the session map.
						if (resultSet.getString(5).startsWith("deleted_")) {
							continue;
						}
	
						if (onlyForReporting) {
							// In reporting mode a column still marked "new" (inserted by addColumn
							// but not yet built into a table) is hidden; only columns with a built
							// status are offered for reports.
							if (resultSet.getString(5).startsWith("new")) {
								continue;
							}
						}
	
						ColumnWrapper colWrapper = null;
	
						if (onlyForReporting) {
	
								// For reporting, a policy membership attribute is split into two
								// columns, member_name and member_roledn, so this row adds two
								// wrappers: one here and one at the shared add below.
								if (attrName.equalsIgnoreCase("erpolicymembership")) {
											colWrapper = new ColumnWrapper(tabName, "member_name", entity, attrName, mvvalue);
											results.add(colWrapper);
								  		  colWrapper = new ColumnWrapper(tabName, "member_roledn", entity, attrName, mvvalue);	
								} else {
										colWrapper = new ColumnWrapper(tabName, colName, entity, attrName, mvvalue);
								}
						} else {
									colWrapper = new ColumnWrapper(tabName, colName, entity, attrName, mvvalue);
						}
	
						results.add(colWrapper);
	
					}
				} finally {
					DBConnectionManager.safeClose(resultSet);
				}
			} finally {
				DBConnectionManager.safeClose(statement);
			}
			return results;
		}
	
		/**
		 * Retrieves every entity and its columns from the DB.
		 * 
		 * @param availableForReporting -
		 *            if true, then only the columns available for reporting
		 *            are retrieved, together with the ITIM tables and columns.
		 *            If false, then all columns that are not deleted are retrieved.
		 * @param conn
		 * @return A HashMap containing each entity as a key and a Collection of
		 *         columns as values
		 * @throws SQLException
		 */
		private HashMap getColumnsFromDB(boolean availableForReporting, Connection conn)
			throws SQLException, NamingException {
	
			//	get all the entities
			Collection resultColl = getReportingEntities(availableForReporting,
							conn);
	
			//	now get the columns corresponding to each entity
			HashMap results = new HashMap();
			Iterator itrResultColl = resultColl.iterator();
			while (itrResultColl.hasNext()) {
	
				String entityName = (String) itrResultColl.next();
				Collection columns = getColumnsFromDB(entityName, availableForReporting, conn);
				results.put(entityName, columns);
			}
	
			// this part of the code fetches the ITIM table names and columns
		    // so that they appear in the tab of Tables and Columns for reporting.
			if (availableForReporting) {
					HashMap map = ITIMDBValues.getITIMTableColumns(conn);
					Set entities = map.keySet();
					Iterator itr = entities.iterator();
					while (itr.hasNext()) {
							String entity = (String) itr.next();
							Collection cols = (Collection) map.get(entity);
							Vector colWrap = new Vector();
							Iterator itrCol = cols.iterator();
							while (itrCol.hasNext()) {
								String column = (String) itrCol.next();					
								colWrap.add(new ColumnWrapper(entity, column, entity, column, false));
							}
							results.put(entity, colWrap);
					}
        }
		return results;
	} 
	
	
		/**
		 * Returns the columns that are to be added to the DB
		 * 
		 * @param dbEntries -
		 *            a Collection containing the columns that are already present
		 *            in the DB
		 * @param newEntries -
		 *            a Collection containing the new entries
		 * @return A Collection containing ColumnWrappers. Each represents the
		 *         column to be added.
		 */
		private Collection getColumnsToAdd(Collection dbEntries, Collection newEntries) {
			Collection results = new Vector();
			Iterator itrNewEntries = newEntries.iterator();
			ColumnWrapper newColumn = null;
			while (itrNewEntries.hasNext()) {
					newColumn = (ColumnWrapper) itrNewEntries.next();
					// Membership uses ColumnWrapper.equals; a column in both sets is neither added
					// nor deleted.
					if (!dbEntries.contains(newColumn)) {
						results.add(newColumn);
					}
			}       
			return results;
		}
	
		/**
		 * Returns the columns that are to be deleted from the DB
		 * 
		 * @param dbEntries -
		 *            a Collection containing the columns that are already present
		 *            in the DB
		 * @param newEntries -
		 *            a Collection containing the new entries
		 * @return A Collection containing ColumnWrappers. Each represents the
		 *         column to be deleted.
		 */
		private Collection getColumnsToDelete(Collection dbEntries, Collection newEntries) {
	
			Collection results = new Vector();
			Iterator itrDBEntries = dbEntries.iterator();
			ColumnWrapper oldColumn = null;
			while (itrDBEntries.hasNext()) {
					oldColumn = (ColumnWrapper) itrDBEntries.next();
					if (!newEntries.contains(oldColumn)) {
							results.add(oldColumn);
					}
			}
			return results;
		}
	
		/**
		 * Adds a column into the DB for an entity
		 * 
		 * @param entity
		 * @param column
		 * @param conn
		 * @throws SQLException
		 */
		private void addColumn(String entity, ColumnWrapper column, Connection conn) throws SQLException {
	
	  	  String mvvalue = column.isMultiValued() ? "Y" : "N";
	  	  	  
		  String tableName = null;
		  // If single valued column, create into the entity table that
		  // is created at the initial synch
		  if (!column.isMultiValued())
		  {
		    tableName = SynchronizationHelper.getEntityTableName(entity, conn);
		  }
		  if (tableName == null){
		     tableName = SynchronizationHelper.getUniqueTableName(entity, column.getAttributeName(),
		                                                         column.isMultiValued(), conn);
		  }
		  String columnName = SynchronizationHelper.getValidColumnName(entity, column.getAttributeName(), conn);
	
		  Statement stmt = conn.createStatement();
	        
		  String sqlQuery = new StringBuffer(
				"select ENTITY_COLUMN.AVAILABLE_FOR_REPORTING from ENTITY_COLUMN where ENTITY_COLUMN.ENTITY_NAME = '")
				.append(escapeSql(entity)).append("' and ENTITY_COLUMN.ATTRIBUTE_NAME = '")
				.append(escapeSql(column.getAttributeName())).append("'").toString();
	    	
	  	  try{
			ResultSet rsColumnStatus = stmt.executeQuery(sqlQuery);
			try{
				if (rsColumnStatus.next()){
	                    
					String status = rsColumnStatus.getString(1);
	
					// If the value is one of the deleted_ variations then it
					// is restored to the remaining part of the string,
					// otherwise it is kept as is
					if ("deleted_available".equals(status)){                        
						status = "available";
					} else if ("deleted_new".equals(status)){
						status = "new";
					}

					//	the column does exist in ENTITY_COLUMN - DB -> ADHOC
					sqlQuery = new StringBuffer(
							"update ENTITY_COLUMN SET AVAILABLE_FOR_REPORTING = '").append(
							status).append("' where ").append(
							"ENTITY_COLUMN.ENTITY_NAME = '").append(escapeSql(entity)).append(
							"' and ENTITY_COLUMN.ATTRIBUTE_NAME = '").append(
							escapeSql(column.getAttributeName())).append("'").toString();
					  
					stmt.executeUpdate(sqlQuery);
				}
				else{
					// Table and column names are set on the caller's wrapper only on insert, so
					// the passed-in object is changed as a side effect.
					column.setTableName(tableName);
					column.setColumnName(columnName);
	
					sqlQuery = new StringBuffer(
					"insert into ENTITY_COLUMN ")
					.append("(ENTITY_NAME, TABLE_NAME, COLUMN_NAME, ATTRIBUTE_NAME, MULTI_VALUED,")
					.append(" IMPLICITLY_MAPPED, AVAILABLE_FOR_REPORTING)")
					.append("values ('").append(escapeSql(entity)).append("',")
					.append(" '").append(escapeSql(column.getTableName())).append("',")
					.append(" '").append(escapeSql(column.getColumnName())).append("',")
			    	.append(" '").append(escapeSql(column.getAttributeName())).append("',")
			        .append(" '").append(mvvalue).append("',")
			        .append(" '").append("N").append("',")
			        .append(" '").append("new")
			        .append("')")
			        .toString();
					stmt.executeUpdate(sqlQuery);
				}
			} finally {
				DBConnectionManager.safeClose(rsColumnStatus);
			}
	 	  }finally {
			DBConnectionManager.safeClose( stmt );
		  }
	} 
	
		/**
		 * Deletes a column for an entity from the DB.
		 * 
		 * @param entity
		 * @param column
		 * @param conn
		 * @throws ColumnInUseException -
		 *             If an attempt is made to delete a mapping that is being used
		 *             in an existing report
		 * @throws SQLException
		 * @throws NamingException
		 */
		private void checkAndDeleteColumn(String entity, ColumnWrapper column,
				Connection conn) throws ColumnInUseException, SQLException, NamingException {
	
			// Both usage checks run before any update, so a column used by a report or an implicit
			// mapping is never soft-deleted and the whole save stops with ColumnInUseException.
			if (columnUsedForReporting(entity, column)) {
				Object[] tokens = { entity, column };
				throw new ColumnInUseException(tokens);
	
			}
			if (columnImplicitlyMappedAndUsed(entity, column)) {
				Object[] tokens = { entity, column };
				throw new ColumnInUseException(tokens);
			}
	
	        Statement stmt = conn.createStatement();

	        String sqlQuery = new StringBuffer(
			"select ENTITY_COLUMN.AVAILABLE_FOR_REPORTING from ENTITY_COLUMN where ENTITY_COLUMN.ENTITY_NAME = '")
			.append(escapeSql(entity)).append("' and ENTITY_COLUMN.ATTRIBUTE_NAME = '")
			.append(escapeSql(column.getAttributeName())).append("'").toString();
	    try {
		  ResultSet rsColumnStatus = stmt.executeQuery( sqlQuery );
		  try{
			
			// The result of next() is not checked; if no row matches the entity and attribute,
			// getString(1) throws SQLException.
			rsColumnStatus.next();
	
			String status = rsColumnStatus.getString(1);
	
			//	Get the AVAILABLE_FOR_REPORTING value for the
			// particular entity's column and if it has the value equal to
			//	"table_created", change this value to "deleted_available"
			//	if it has the value "table_dropped" then change to "deleted_new"
			//	else change to "deleted_..."
	
			if ("table_created".equals(status)){                
				status = "deleted_available";				
			} else if ("table_dropped".equals(status)){       
				status = "deleted_new";				
			} else { 
				status = new StringBuffer("deleted_").append(status).toString();
			}
	
			sqlQuery = new StringBuffer(
			"update ENTITY_COLUMN SET AVAILABLE_FOR_REPORTING = '").append(
			status).append("' where ").append(
			"ENTITY_COLUMN.ENTITY_NAME = '").append(escapeSql(entity)).append(
			"' and ENTITY_COLUMN.ATTRIBUTE_NAME = '").append(
			escapeSql(column.getAttributeName())).append("'").toString();
	
			stmt.executeUpdate(sqlQuery);
	       
		  }finally{
			DBConnectionManager.safeClose(rsColumnStatus);
		  }
		}finally{
		  DBConnectionManager.safeClose(stmt);
		}
	} 
	
		/**
		 * Adds an entity to the DB. This function is to be called when an entity
		 * name is added together with its columns. For each entity, the columns
		 * "DN" and the columns specified in the collection are added.
		 * 
		 * @param entity
		 * @param columns
		 *            columns to be added for the entity
		 * @throws SQLException
		 */
		private void addEntityInDB(String entity, Collection columns, Connection conn) throws SQLException {
	
			// first add the implicit column "DN"
	
				ColumnWrapper cw = new ColumnWrapper(entity, getLabel("DN"), entity, "DN", false);
				addColumn(entity, cw, conn);
	
			// add the columns
			Iterator itrCols = columns.iterator();
			while (itrCols.hasNext()) {
				addColumn(entity, (ColumnWrapper) itrCols.next(), conn);
			}
	
			return;
		}
	
		/**
		 * Checks for the entities to be deleted and deletes them. This function is
		 * to be called when one or more entities are deleted
		 * 
		 * @param dbEntries -
		 *            entities and their columns as in the DB
		 * @param newEntries
		 * @param conn
		 * @return A Collection of entities that were found to be deleted
		 * @throws ColumnInUseException
		 * @throws SQLException
		 * @throws NamingException
		 */
		private Collection deleteEntities(HashMap dbEntries, HashMap newEntries,
				Connection conn) throws ColumnInUseException, SQLException, NamingException {
	
			Collection results = new Vector();
			Iterator itrEntities = dbEntries.keySet().iterator();
			String entity = null;
			while (itrEntities.hasNext()) {
				entity = (String) itrEntities.next();
				if (!newEntries.containsKey(entity)) {
					// entity has been deleted - delete the entity from the DB
										checkAndDeleteEntity(entity, (Collection) dbEntries.get(entity), conn);
										results.add(entity);
				}
			}
			return results;
		}
	
		/**
		 * Checks possibility of, and, if possible, deletes an entity from the DB
		 * 
		 * @param entity
		 * @param columns -
		 *            columns to be deleted for the entity
		 * @param conn
		 * @throws SQLException
		 * @throws ColumnInUseException -
		 *             If an attempt is made to delete a mapping that is being used
		 *             in an existing report
		 * @throws NamingException
		 */
		private void checkAndDeleteEntity(String entity, Collection columns,
				Connection conn) throws ColumnInUseException, SQLException, NamingException {
	
			// delete the implicit column "DN" of the entity to be deleted from
			// the DB
	
			ColumnWrapper cw = new ColumnWrapper(entity, getLabel("DN"), entity, "DN", false);
			checkAndDeleteColumn(entity, cw, conn);
	
			// delete the existing columns for this entity
			Iterator itrColumns = columns.iterator();
			while (itrColumns.hasNext()) {
					ColumnWrapper column = (ColumnWrapper) itrColumns.next();
					
					checkAndDeleteColumn(entity, column, conn);
			}
	
	 	    
			return;
		}
	
		/**
		 * Indicates whether a column is being used to define an implicit mapping.
		 * 
		 * @param entity
		 * @param column
		 * @return true if the column is being used to define an implicit mapping.
		 * @throws SQLException
		 * @throws NamingException
		 */
		private boolean columnImplicitlyMappedAndUsed(String entity, ColumnWrapper column)
				throws SQLException, NamingException {
			boolean retval = false;
			// This check and columnUsedForReporting each open their own connection, apart from the
			// caller's, so they do not see statements the caller has made but not yet committed.
			Connection conn = DBConnectionManager.getConnection();
			try {
				Statement stmt = conn.createStatement();

				String sqlQuery = new StringBuffer(
				"select ENTITY_COLUMN.IMPLICITLY_MAPPED from ENTITY_COLUMN where LOWER(ENTITY_COLUMN.ENTITY_NAME) = LOWER('")
				.append(escapeSql(entity)).append(
				"') and LOWER(ENTITY_COLUMN.ATTRIBUTE_NAME) = LOWER('")
				.append(escapeSql(column.getAttributeName())).append("')").toString();
				try {
					ResultSet results = stmt.executeQuery(sqlQuery);
					try {
						if (results.next()) {
							String implicitlyMapped = results.getString(1);
							// A null IMPLICITLY_MAPPED value would throw here. A missing row
							// counts as not implicitly mapped.
							retval = implicitlyMapped.equals("Y");
						}
					} finally {
						DBConnectionManager.safeClose(results);
					}
				} finally {
					DBConnectionManager.safeClose(stmt);
				}
			} finally {
				DBConnectionManager.safeClose(conn);
			}
			return retval;
		}
	
		/**
		 * Indicates whether a column is being used to define a report.
		 * 
		 * @param entity
		 * @param column
		 * @return true if the column is being used to define a report
		 * @throws SQLException
		 * @throws NamingException
		 */
		private boolean columnUsedForReporting(String entity, ColumnWrapper column) throws SQLException, NamingException {
			boolean retvalue = false;
	
			Connection conn = DBConnectionManager.getConnection();
			try {
				Statement stmt = conn.createStatement();
	
				// Matching is case-insensitive on entity and attribute name; one existing
				// COLUMN_REPORT row is enough to mark the column in use.
				String sqlQuery = new StringBuffer(
				"select * from COLUMN_REPORT where LOWER(COLUMN_REPORT.ENTITY_NAME) = LOWER('")
				.append(escapeSql(entity)).append(
				"') and LOWER(COLUMN_REPORT.COLUMN_NAME) = LOWER('")
				.append(escapeSql(column.getAttributeName())).append("')").toString();
				try {
					ResultSet results = stmt.executeQuery(sqlQuery);
					
					try {
						retvalue = results.next();
						
					} finally {
						DBConnectionManager.safeClose(results);
					}
				} finally {
					DBConnectionManager.safeClose(stmt);
				}				
	
			} finally {
				DBConnectionManager.safeClose(conn);
			}
			return retvalue;
		}
	
		/**
		 * Indicates whether a column is being used to define a report. If column definition is in use .. then the ACI ADHOC filter is in use 
		 * @param signedToken
		 * @param entity
		 * @param column
		 * @return true if the column is being used to define a report or the ACI filter
		 * @throws SQLException
		 * @throws NamingException
		 */
		public boolean columnBeingUsedInReportOrAciFilter(AuthenticationObject signedToken, String entity,
				ColumnWrapper column) throws SQLException, NamingException, ApplicationException {
	
			try{
				PlatformSigner signer = new PlatformSigner();
				signer.verify(signedToken);
		
			// Short-circuit: the implicit-mapping query runs only when no report uses the column.
			return columnUsedForReporting(entity, column) || columnImplicitlyMappedAndUsed(entity, column);
			} catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "columnBeingUsedInReportOrAciFilter", e);
				throw e;
			}
		
		}
	
		private String getLabel(String key) {
				String label = null;
				// Lookup order is Messages, Labels, CustomLabels, reportingLabels; the first
				// bundle that has the key wins. If none has it, the key itself is returned.
				ResourceBundle labels = ResourceBundle.getBundle("Messages", locale);
				try {
					label = labels.getString(key);
				} catch (MissingResourceException mre)
				{
					try {
							labels = ResourceBundle.getBundle("Labels", locale);
							label = labels.getString(key);
					} catch (MissingResourceException e) {
								try {
									labels = ResourceBundle.getBundle("CustomLabels",
													locale);
									label = labels.getString(key);
								} catch (MissingResourceException ex) {
										try {
											labels = ResourceBundle.getBundle(
														"reportingLabels", locale);
											label = labels.getString(key);
										} catch (MissingResourceException exi) {
											return key;
										}
								}
					}
				}
			// the only reason we check for null here that the properties file may
			// have an entry with an empty string
			// in which case we treat label to be null and return the key which
			// will be used by the client as the label
			return ((label == null || label.equals("")) ? key : label);
	
		}
	
		/**
		 * Gets the entity types (i.e. the categories)
		 * 
		 * @return the entity types
		 */
		private Collection getEntityTypes() {
			Collection entityTypes = new Vector();
	
			String[] categories = ObjectProfileCategory.getCategories();
			for (int i = 0; i < categories.length; i++) {
					entityTypes.add(categories[i]);
			}
			return entityTypes;
		}
	
		/**
		 * Gets the list of entity classes depending on the category
		 * 
		 * @param objectProfileCategory -
		 *            the category for which classes are needed
		 * @return a Collection with the entity class names
		 */
		private Collection getEntityClasses(DistinguishedName tenantDN,String objectProfileCategory) {
	
			Collection profiles = ProfileLocator.getProfileByCategory(tenantDN,
							objectProfileCategory);
			Iterator itr = profiles.iterator();
	
			Vector names = new Vector();
			while (itr.hasNext()) {
						names.add(((ObjectProfile) itr.next()).getName());
			}
	
			return names;
		}
	
		/**
		 * Gets a list of attributes for an entity class
		 * 
		 * @param objectProfileName -
		 *            the name of the entity class
		 * @return a Collection with a ColumnWrapper for each attribute
		 */
		private Collection getAttributes(DistinguishedName tenantDN,String objectProfileName)
				throws SchemaException {
	
			traceLogger.text(Level.DEBUG_MIN, this, "getAttributes","Get attributes for " + objectProfileName);
			Vector attributes = new Vector();
	
			Collection results = new Vector();
	
			// Service, Account and Person read attributes from the LDAP class schema.
			// OrganizationalContainer and Role use fixed columns. Every other name uses the
			// profile schema, and InetOrgPerson is read as Person.
			if (objectProfileName.equals("Service")
					|| objectProfileName.equals("Account") || objectProfileName.equals("Person") ) {
	
				ModelSchema modelSchema = new ModelSchema();
				String className = modelSchema.getModelClass(objectProfileName);
	
				LDAPSchema schema = new LDAPSchema();
				SchemaClass schemaClass = schema.getClassSchema(className);
	
				Collection coll = schemaClass.getAttributes();
	
				Iterator itr = coll.iterator();
	
				while (itr.hasNext()) {
					String str = (String) itr.next();
					SchemaAttribute elem = schemaClass.getAttributeDefinition(str);
	
					if (null != elem) {
								results.add(elem);
					}
				}
	
				//	To implement "account's person" capability
				if (objectProfileName.equals("Person")) {
	
					Collection personProfileResults = modelSchema
					.getObjectSchemaAttributes(tenantDN, "Person");
					Iterator itrPersonProfile = personProfileResults.iterator();
	
					while (itrPersonProfile.hasNext()) {
	
					SchemaAttribute elemTemp = (SchemaAttribute) itrPersonProfile.next();
	
					// Person profile attributes are merged in, skipping any already present by
					// equals, so duplicates from the class schema are not added.
					if (!results.contains(elemTemp)) {
						results.add(elemTemp);
					}
					}
				}
			} else if (!objectProfileName.equals("OrganizationalContainer") && !objectProfileName.equals("Role") ){
				ModelSchema modelSchema = new ModelSchema();
				if (objectProfileName.equalsIgnoreCase("InetOrgPerson")) {
					results = modelSchema.getObjectSchemaAttributes(tenantDN, "Person");
				} else {
					results = modelSchema.getObjectSchemaAttributes(tenantDN, objectProfileName);
				}
			}
	
			if (objectProfileName.equals("OrganizationalContainer")) {
				attributes.addElement(new ColumnWrapper(objectProfileName,"name", objectProfileName, "name", false)); //$NON-NLS-2$//$NON-NLS-3$
				attributes.addElement(new ColumnWrapper(objectProfileName,"description", objectProfileName,"description", true)); //$NON-NLS-2$//$NON-NLS-3$
			} else if (objectProfileName.equals("Role")) {
				attributes.addElement(new ColumnWrapper(objectProfileName,"errolename", objectProfileName, "errolename", false));
				attributes.addElement(new ColumnWrapper(objectProfileName,"description", objectProfileName,"description", true)); //$NON-NLS-2$//$NON-NLS-3$
			} else {
				Iterator itr = results.iterator();
	
				while (itr.hasNext()) {
	
					SchemaAttribute elem = (SchemaAttribute) itr.next();
	
					//	DNs of attributes shouldn't be returned because they are not
		            //  indexed in the DB
					//  also request passwords should not show up
					if (elem.getName().equalsIgnoreCase("erEntitlements"))
							continue; //$NON-NLS-1$
					if (elem.getName().equalsIgnoreCase("erAcl"))
							continue; //$NON-NLS-1$
					if (elem.getName().equalsIgnoreCase("erHistoricalPassword"))
							continue; //$NON-NLS-1$
					if (elem.getName().equalsIgnoreCase("erJavascript"))
							continue; //$NON-NLS-1$
					if (elem.getName().equalsIgnoreCase("erLostPasswordAnswer"))
							continue; //$NON-NLS-1$
					if (elem.getName().equalsIgnoreCase("erPassword"))
							continue; //$NON-NLS-1$
					if (elem.getName().equalsIgnoreCase("erPlacementRule"))
							continue; //$NON-NLS-1$
					if (elem.getName().equalsIgnoreCase("erxforms"))
							continue; //$NON-NLS-1$
					if (elem.getName().equalsIgnoreCase("erXML"))
							continue; //$NON-NLS-1$
	
					String str = elem.getName();
					attributes.addElement(new ColumnWrapper(objectProfileName,str, objectProfileName, elem.getName(),
					!(elem.isSingleValued())));
				}
			}
	
			if (objectProfileName.equals("Service")) {
				attributes.addElement(new ColumnWrapper(objectProfileName,"servicetype", objectProfileName, "servicetype", false));
				attributes.addElement(new ColumnWrapper(objectProfileName,"erurl",objectProfileName, "erurl", false));
			}
	
			// All objects contain an "erParent" attribute except CustomProcess...
		    //  Add that too
			if (!objectProfileName.equals("CustomProcess")) {
				attributes.addElement(new ColumnWrapper(objectProfileName,"erparent", objectProfileName, "erparent", false));
			}
	
	  		if (objectProfileName.equals("Person")
	  				|| objectProfileName.equalsIgnoreCase("InetOrgPerson"))
	  		{
	  				attributes.addElement(new ColumnWrapper(objectProfileName,
	  						"erpersonstatus", objectProfileName,
	  						"erpersonstatus", false));
	  		}
	
			traceLogger.text(Level.DEBUG_MIN, this, "getAttributes","Get attributes returning: " + attributes.toString());
			return attributes;
		}
	
		/**
		 * Retrieves all the entities from the DB
		 * 
		 * @return A Collection of entities
		 * @throws SQLException
		 */
		private Collection getReportingEntities(boolean availableForReporting,
				Connection connection) throws SQLException {
			String sqlQuery = "SELECT distinct ENTITY_COLUMN.ENTITY_NAME from ENTITY_COLUMN"; //$NON-NLS-1$
			
		// Reporting mode lists entities with at least one row built into a table; otherwise any
		// entity with a non-deleted row is listed. getColumnsFromDB then filters per column.
		if (availableForReporting) {
			sqlQuery = new StringBuffer(sqlQuery).append(
			" WHERE ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = 'available'" //$NON-NLS-1$
			+ " OR ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = 'table_created'" //$NON-NLS-1$ 
			+ " OR ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = 'table_dropped'") //$NON-NLS-1$
			.toString();
		} else {
			sqlQuery = new StringBuffer(sqlQuery).append(
			" WHERE ENTITY_COLUMN.AVAILABLE_FOR_REPORTING <> 'deleted_new'"		 //$NON-NLS-1$
			+ " AND ENTITY_COLUMN.AVAILABLE_FOR_REPORTING <> 'deleted_available'") //$NON-NLS-1$
			.toString();
		}
			Collection resultColl = new Vector();
	
			Statement statement = null;
			try {
					statement = connection.createStatement();
		
					ResultSet resultSet = null;
					try {
							resultSet = statement.executeQuery(sqlQuery);
	
							while (resultSet.next()) {
								resultColl.add(resultSet.getString(1));
							}
					} finally {
							DBConnectionManager.safeClose(resultSet);
					}
		
			} finally {
					DBConnectionManager.safeClose(statement);
			}
	
			return resultColl;
		}
	
		/**
		 * getResolvedDataSource Given the entity type and attribute name - gives
		 * the data source for an attribute name. If the column does not exist, it
		 * returns <entitytype>.<attributename>
		 * 
		 * @param entityName
		 * @param attribName
		 * @return datasource
		 * @throws SQLException
		 * @throws NamingException
		 */
		public String getResolvedDataSource(AuthenticationObject signedToken,
				String entityName, String attribName) throws SQLException,
				NamingException, ApplicationException {
			
			try{
				PlatformSigner signer = new PlatformSigner();
				signer.verify(signedToken);
			
			// Provisioning policy membership columns are synthetic (see getColumnsFromDB), so they
			// resolve to a fixed table without a DB lookup.
			if (entityName.equalsIgnoreCase("ProvisioningPolicy") &&
							(attribName.equalsIgnoreCase("member_name") ||  attribName.equalsIgnoreCase("member_roledn"))) {
						return new StringBuffer("provpolicy_membership.").append(attribName).toString();
			}
	
			String dataSource = null;
	
			String sqlQuery = "SELECT ENTITY_COLUMN.TABLE_NAME, ENTITY_COLUMN.COLUMN_NAME FROM ENTITY_COLUMN"; //$NON-NLS-1$
			
			sqlQuery = new StringBuffer(sqlQuery).append(
					" WHERE LOWER(ENTITY_COLUMN." + "ENTITY_NAME) = LOWER('")
					.append(escapeSql(entityName)).append("') AND ").append(
					"LOWER(ENTITY_COLUMN.ATTRIBUTE_NAME) = LOWER('").append(
					escapeSql(attribName)).append("')").toString();
			
	
			Connection connection = DBConnectionManager.getConnection();
			try {
					Statement statement = null;
					try {
						statement = connection.createStatement();
	
						ResultSet resultSet = null;
						try {
							resultSet = statement.executeQuery(sqlQuery);
							if (resultSet.next()) {
								dataSource = new StringBuffer(resultSet.getString(1)).append(".").append(resultSet.getString(2)).toString();
							}
						} finally {
							DBConnectionManager.safeClose(resultSet);
						}
					} finally {
						DBConnectionManager.safeClose(statement);
					}
			} finally {
					DBConnectionManager.safeClose(connection);
			}
	
			// If no mapping is found, the result is entityName.attribName, for example
			// "Person.cn".
			if (dataSource == null) {
				dataSource = new String(new StringBuffer(entityName).append(".")
				.append(attribName).toString());
			}
	
			return dataSource;
			}catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getResolvedDataSource", e);
				throw e;
			}
		}
		
		
		/**
		 * getResolvedEntityAttribute Given the table and column name - returns the
		 * column wrapper
		 * the tableName is guarenteed to be an attribute table (single value) or
		 * the multivalued table
		 * 
		 * @param tableName
		 * @param columnName
		 * @return ColumnWrapper
		 * @throws SQLException
		 * @throws NamingException
		 */
		public ColumnWrapper getResolvedEntityAttribute(AuthenticationObject signedToken,
				String tableName, String columnName) throws SQLException, 
				NamingException, ApplicationException  {
			
			
			try{
				PlatformSigner signer = new PlatformSigner();
				signer.verify(signedToken);
			
			ColumnWrapper colWrapper = null;
	
			// Provisioning policy tables are mapped by hand to their attributes; they have no
			// ENTITY_COLUMN rows.
			if (tableName.equalsIgnoreCase("provpolicy_membership")) {
						return new ColumnWrapper(tableName, columnName, "ProvisioningPolicy",
										"erpolicymembership", true);
			} else if (tableName.equalsIgnoreCase("provpolicy_targets")) {
						return new ColumnWrapper(tableName, columnName, "ProvisioningPolicy",
										"erpolicytarget", true);
			}
	
	        String sqlQuery = "SELECT ENTITY_COLUMN.ENTITY_NAME, ENTITY_COLUMN.ATTRIBUTE_NAME, ENTITY_COLUMN.MULTI_VALUED FROM ENTITY_COLUMN"; //$NON-NLS-1$
	        sqlQuery = new StringBuffer(sqlQuery) .append(" WHERE LOWER(ENTITY_COLUMN.") //$NON-NLS-1$
	        		.append("TABLE_NAME") //$NON-NLS-1$
	        		.append(") = LOWER('") //$NON-NLS-1$
	        		.append(escapeSql(tableName)) .append("') AND ") //$NON-NLS-1$
	        		.append("LOWER(ENTITY_COLUMN.COLUMN_NAME) = LOWER('") .append(escapeSql(columnName)) .append("')").toString(); //$NON-NLS-1$
	
					Connection connection = DBConnectionManager.getConnection();
					try {
							Statement statement = null;
							try {
								statement = connection.createStatement();
			
								ResultSet resultSet = null;
								try {
									resultSet = statement.executeQuery(sqlQuery);
									if (resultSet.next()) {
										String entityName = resultSet.getString(1);
										String attribName = resultSet.getString(2);
										boolean isMultiValued = resultSet.getString(3)
										.equals("Y");
										colWrapper = new ColumnWrapper(tableName, columnName, entityName,
										attribName, isMultiValued);
			
									}
								} finally {
									DBConnectionManager.safeClose(resultSet);
								}
							} finally {
								DBConnectionManager.safeClose(statement);
							}
					} finally {
							DBConnectionManager.safeClose(connection);
					}
			
					// When the table/column pair is unknown, the table name stands in as the
					// entity and the column as the attribute, single-valued.
					if (colWrapper == null) {
							colWrapper = new ColumnWrapper(tableName, columnName,
							tableName, columnName, false);
					}
			
					return colWrapper;
			}catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getResolvedEntityAttribute", e);
				throw e;
			}
		}
		
		/**
		 * Get the parent table name for a multi-valued table name
		 * 
		 * If tables are not multi-valued their table name is returned unchanged
		 * 
		 * @param tableName
		 * @return String parent table name
		 * @throws SQLException
		 * @throws NamingException
		 */
		public String getParentTable(AuthenticationObject signedToken, String tableName)
		    throws SQLException, NamingException, ApplicationException  {
			try{
				PlatformSigner signer = new PlatformSigner();
				signer.verify(signedToken);
				
			String retVal=tableName;
			Connection conn=null;
			try{
				Statement stmt = null;
				conn = DBConnectionManager.getConnection();
				String sqlQuery= new StringBuffer("SELECT ")
						.append("ENTITY_NAME")
						.append(" FROM ")
					    .append("ENTITY_COLUMN")
						.append("  WHERE LOWER(").append("TABLE_NAME")
						.append(") = LOWER('")
						.append(escapeSql(tableName)).append("')")
						.append(" and ")
						.append("MULTI_VALUED")
						.append("='Y' ").toString();
				try{		
					stmt=conn.createStatement();	
					ResultSet rs=null;
					try{
						rs=stmt.executeQuery(sqlQuery);
						// Two steps: find the entity that owns this multi-valued table, then
						// return the table holding that entity's DN column. Single-valued or
						// unknown tables are returned unchanged.
						if (rs.next())
						{
							String entityName=rs.getString(1);
							sqlQuery=new StringBuffer(" SELECT ")
									.append("TABLE_NAME")
									.append(" FROM ")
								    .append("ENTITY_COLUMN")
									.append("  WHERE ") .append("ENTITY_NAME")
									.append(" = '") .append(escapeSql(entityName)) .append("'")
									.append(" AND ").append("ATTRIBUTE_NAME")
									.append(" = 'DN'").toString();
							// Reusing the statement closes the first ResultSet; the finally block
							// closes only the second.
							rs=stmt.executeQuery(sqlQuery);
							if ( rs.next() )
							{
								retVal = rs.getString(1);
							}					
							
						}
						
					}
					finally
					{
						DBConnectionManager.safeClose(rs);
					}			
				}
				finally{
					DBConnectionManager.safeClose(stmt);
				}
			}
			finally
			{
				DBConnectionManager.safeClose(conn);			
			}
			return retVal;
			}catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getParentTable", e);
				throw e;
			}
		}

		/**
		 * Escapes a value for use inside a single-quoted SQL string literal.
		 */
		private static String escapeSql(String value) {
			// Doubling single quotes keeps values inside the quoted SQL literals built in this
			// class; null passes through and ends up as the text "null" when appended.
			return (value == null) ? null : value.replace("'", "''");
		}
	
}
