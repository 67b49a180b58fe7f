/*
 * Gathers the staging metadata for one named entity: table name, parallel column and attribute
 * name arrays, target class and its map, prepared statements, category, and three flags (self
 * principal, apply org tree, stage custom class). Each constructor either accepts precomputed
 * values or derives them through SynchronizationHelper and a Connection, then always looks up
 * category and flags by entity name. Call order matters: column names and target class must be set
 * before the target class map; the custom-class flag and table name before statements built from a
 * connection; the category before the self-principal flag. close() releases the statements.
 */
package com.ibm.itim.adhocreport;

import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.apps.ejb.adhocreport.ACISynchronization;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class EntityInfo {
		    private String m_entityName = null;
		    private String m_tableName = null;
		    private String[] m_columnNames = null;
		    private String[] m_attributeNames = null;
		    private String m_targetClass = null;
		    /**
		     * Built from the entity name, target class and column names by the tenant-based
		     * setter, or stored as the caller's own reference by the HashMap setter.
		     */
		    private HashMap m_targetClassMap = null;
		    /**
		     * When built from a connection, this holds exactly three statements: index 0 from
		     * getPrepStmt, 1 from getSupPrepStmt, 2 from getSelfPrepStmt; a supplied array keeps
		     * whatever length the caller gave.
		     */
		    private PreparedStatement[] m_prepStmts = null;
		    private String m_category = null;		    
		    /**
		     * Derived from m_category, not directly from the entity name.
		     */
		    private boolean m_applySelf;
		    private boolean m_applyOrgTree;
		    /**
		     * Read by setPreparedStatements(Connection), so it must be set before statements are
		     * built there.
		     */
		    private boolean m_stageCustomClass;
		    
		    private static final String CLASS_NAME = EntityInfo.class.getName();
		    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( EntityInfo.class );

			/**
			 * Needs no database access: names, class, map and statements all come from the caller;
			 * only category and flags are looked up.
			 */
			public EntityInfo( String entityName, String tableName, String targetClass,
							   HashMap targetClassMap,
							   String[] columnNames, String[] attributeNames,
							   PreparedStatement[] prepStmts,
							   DistinguishedName tenantDN ) 
			{
				m_entityName = entityName;
		    	setTableName( tableName );
				setColumnNames( columnNames );
				setAttributeNames( attributeNames );
				setTargetClass( targetClass );
				setTargetClassMap( targetClassMap );
				setCustomClassToBeStaged();
		    	setPreparedStatements( prepStmts );
		    	
				setCategory( tenantDN );
				// Runs after setCategory because hasSelfPrincipal is computed from m_category.
				setHasSelfPrincipal();
				setHasApplyOrgTree();
			}

			public EntityInfo( String entityName, 
							   DistinguishedName tenantDN,
							   boolean implicitOnly,
							   Connection conn ) throws ModelCommunicationException, ModelIntegrityException, SQLException
			{
				m_entityName = entityName;

		    	// Fills column names, attribute names and table name from the staging columns;
		    	// must come first, since the target class map reads m_columnNames.
		    	setNames( implicitOnly, conn );
				setTargetClass( tenantDN );
				// Depends on m_targetClass, set on the line above.
				setTargetClassMap( tenantDN );
				// Must precede setPreparedStatements, which passes this flag to each statement
				// builder.
				setCustomClassToBeStaged();
				
				setPreparedStatements( conn );
				setCategory( tenantDN );
				setHasSelfPrincipal();
				setHasApplyOrgTree();
			}

			/**
			 * Names come from the caller, while the target class, its map and the three statements
			 * are derived.
			 */
			public EntityInfo( String entityName, 
						String tableName,
					   	String[] columnNames,
					   	String[] attributeNames,
					   	DistinguishedName tenantDN,
					   	Connection conn ) throws ModelCommunicationException, ModelIntegrityException, SQLException
	{
		
				m_entityName = entityName;
				setTableName( tableName );
				setColumnNames( columnNames );
				setAttributeNames( attributeNames );
				setTargetClass( tenantDN );
				setTargetClassMap( tenantDN );
				setCustomClassToBeStaged();

				setPreparedStatements( conn );
				setCategory( tenantDN );
				setHasSelfPrincipal();
				setHasApplyOrgTree();
			}
			
			/**
			 * Class and map are supplied, so only the statements, category and flags need the
			 * connection or helpers.
			 */
			public EntityInfo( String entityName, 
					String tableName, String targetClass,
				   HashMap targetClassMap,
				   String[] columnNames,
				   String[] attributeNames,
				   DistinguishedName tenantDN,
				   Connection conn ) throws SQLException
			{
				m_entityName = entityName;
				setTableName( tableName );
				setColumnNames( columnNames );
				setAttributeNames( attributeNames );
				setTargetClass( targetClass );
				setTargetClassMap( targetClassMap );
				setCustomClassToBeStaged();
				
				setPreparedStatements( conn );
				setCategory( tenantDN );
				setHasSelfPrincipal();
				setHasApplyOrgTree();
			}

			/**
			 * Statements are taken from the caller; the connection parameter is not read in this
			 * body.
			 */
			public EntityInfo( String entityName, String tableName, String[] columnNames, String[] attributeNames, 
							   PreparedStatement[] prepStmts, DistinguishedName tenantDN, Connection conn ) 
							   throws ModelCommunicationException, ModelIntegrityException 
			{ 
				m_entityName = entityName;
				setTableName( tableName );
		    	setColumnNames( columnNames );
				setAttributeNames( attributeNames );
				setTargetClass( tenantDN );
				setTargetClassMap( tenantDN );
				setCustomClassToBeStaged();
			
				setPreparedStatements( prepStmts );
				setCategory( tenantDN );
				setHasSelfPrincipal();
				setHasApplyOrgTree();
						    	
			}

			public String getEntityName( ) {
				return m_entityName;
			}

			public void setTableName( String tableName ) {
				m_tableName = tableName;
			}
		    
			public String getTableName( ) {
				return m_tableName;
			}
			
			/**
			 * Chooses the implicit-only or the full list of new staging columns, sizes both arrays
			 * to that count, and fills them in the same order so index j pairs a column with its
			 * attribute.
			 */
			private void setNames( boolean implicitOnly, Connection conn ) throws SQLException
			{ 
				ColumnWrapper column = null;
				Collection columns = null;

				if ( implicitOnly ) {
					columns = SynchronizationHelper.getNewImplicitColumnsToStage( m_entityName, conn ); 
				} else {
					columns = SynchronizationHelper.getNewColumnsToStage( m_entityName, conn );
				}
				
				int num_columns = columns.size();
				
				m_columnNames = new String[ num_columns ];
				m_attributeNames = new String[ num_columns ];
				
				Iterator itrCols = columns.iterator();
				int j = 0;
				
				// The table name is taken from the first single-valued column
				while ( itrCols.hasNext() ) {
					ColumnWrapper cw = ( ColumnWrapper )itrCols.next();
					m_columnNames[j] = cw.getColumnName();
					m_attributeNames[j] = cw.getAttributeName();
					// The null test keeps the first match: for columns [A multi-valued in T1, B
					// single in T2, C single in T3] the table becomes T2.
					if ( m_tableName == null && !cw.isMultiValued() ) {
						m_tableName = cw.getTableName();
					}
					j++;
				}
				
				// Fallback when every column is multi-valued or the list is empty; the entity's
				// table is then looked up directly.
				if ( m_tableName == null ) {
					m_tableName = SynchronizationHelper.getEntityTableName( m_entityName, conn );
				}
			}
			

		    /**
		     * Fills only the column names from the full staging list, leaving attribute names and
		     * table name as they are.
		     */
		    private void setColumnNames( Connection conn ) throws SQLException
		    {
		    	ColumnWrapper column = null;
		    	Collection columns = SynchronizationHelper.getNewColumnsToStage( m_entityName, conn );
		    			    	
				m_columnNames = new String[ columns.size() ];
		    	
				Iterator itrCols = columns.iterator();
		   		int j = 0;

		    	while ( itrCols.hasNext() ) {
		    		m_columnNames[j] = ( ( ColumnWrapper )itrCols.next() ).getColumnName();
		    		j++;
		    	}

		    }

		    public void setColumnNames( String[] columnNames ) {
		    	m_columnNames = columnNames;
		    }

		    public String[] getColumnNames( ) {
		    	return m_columnNames;
		    }

		    
			/**
			 * Fills only the attribute names, in the same order as the full staging column list.
			 */
			private void setAttributeNames( Connection conn ) throws SQLException
			{ 
				ColumnWrapper column = null;
				
				Collection columns = 
					SynchronizationHelper.getNewColumnsToStage( m_entityName, conn );

				
				m_attributeNames = new String[ columns.size() ];
				
				Iterator itrCols = columns.iterator();
				int j = 0;

				while ( itrCols.hasNext() ) {
					m_attributeNames[j] = ( ( ColumnWrapper )itrCols.next() ).getAttributeName();
					j++;
				}
	
			}

			public void setAttributeNames( String[] attributeNames ) {
				m_attributeNames = attributeNames;
			}

			public String[] getAttributeNames( ) {
				return m_attributeNames;
			}


			public void setTargetClass( DistinguishedName tenantDN ) 
					throws ModelCommunicationException, ModelIntegrityException
			{
				m_targetClass = SynchronizationHelper.getTargetClass( m_entityName, tenantDN );
			}

			public void setTargetClass( String targetClass ) {
				m_targetClass = targetClass;
			}

			public String getTargetClass() {
				return m_targetClass;
			}


			/**
			 * Uses m_targetClass and m_columnNames, so both must already be set or null is passed
			 * for them.
			 */
			public void setTargetClassMap( DistinguishedName tenantDN ) 
				throws ModelCommunicationException, ModelIntegrityException{
				m_targetClassMap = SynchronizationHelper.getTargetClassMap( m_entityName, m_targetClass, m_columnNames, tenantDN );
			}

			public void setTargetClassMap( HashMap targetClassMap ) {
				m_targetClassMap = targetClassMap;
			}

			public HashMap getTargetClassMap() {
				return m_targetClassMap;
			}
			

			/**
			 * Reads m_columnNames, m_tableName and m_stageCustomClass, so all three must be set
			 * before this call.
			 */
			private void setPreparedStatements( Connection conn ) 
				throws SQLException
			{		
				ACISynchronization acisync = new ACISynchronization();

				m_prepStmts = new PreparedStatement[3];
				m_prepStmts[0] = acisync.getPrepStmt( m_columnNames, m_tableName, m_stageCustomClass, conn );
				m_prepStmts[1] = acisync.getSupPrepStmt( m_columnNames, m_tableName, m_stageCustomClass, conn );
				m_prepStmts[2] = acisync.getSelfPrepStmt( m_columnNames, m_tableName, m_stageCustomClass, conn );				
			}

			public void setPreparedStatements( PreparedStatement[] prepStmts ) {
				m_prepStmts = prepStmts;
			}

			public PreparedStatement[] getPreparedStatements() {
				return m_prepStmts;
			}


			/**
			 * The category is looked up by entity name alone; tenantDN is not used in the lookup.
			 */
			public void setCategory( DistinguishedName tenantDN ){
				m_category = SynchronizationHelper.getCategory( m_entityName );
			}

			private void setHasSelfPrincipal( ) {
				m_applySelf = SynchronizationHelper.hasSelfPrincipal( m_category );
			}
			
			public boolean hasSelfPrincipal( ) {
				return m_applySelf;
			}

			private void setHasApplyOrgTree( ) {
				m_applyOrgTree = SynchronizationHelper.hasApplyOrgTree( m_entityName );
			}
			
			public boolean hasApplyOrgTree( ) {
				return m_applyOrgTree;
			}
			
			/**
			 * Computed from the entity name and later passed to every statement builder.
			 */
			private void setCustomClassToBeStaged() {
				m_stageCustomClass = Helper.customClassToBeStaged( m_entityName );
			}
			
			public boolean customClassToBeStaged() {
				return m_stageCustomClass;
			}	
			
			
			/**
			 * Each statement goes through DBConnectionManager.safeClose; a null array is skipped,
			 * and the array itself is left in place.
			 */
			public void close()
			{
				if ( m_prepStmts != null ) {
					for ( int i = 0; i <m_prepStmts.length; i++ ){
						DBConnectionManager.safeClose( m_prepStmts[i] );
					}
				}
				
			}
			
			/**
			 * Besides closing statements, clears the target class map; a map given to
			 * setTargetClassMap(HashMap) is stored as the same reference, so its holder sees it
			 * emptied too.
			 */
			public void finalize()
			{
				close();

				if ( m_targetClassMap != null ) {
					m_targetClassMap.clear();
				}
			}
}
