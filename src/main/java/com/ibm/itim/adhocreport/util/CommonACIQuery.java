/*
 * Builds one SQL SELECT statement that shows a report column only under the access-control joins
 * for the signed-in user. Callers feed it through addEntityColumn, or directly through addColumn,
 * addTable and addFilter, which collect de-duplicated columns, tables and filters in instance
 * collections; toSQL then joins them into SELECT ... FROM ... WHERE text. For entity columns,
 * addEntityColumn asks the AdhocSchemaManager bean for the parent table and entity name.
 * addUserTables then joins the parent to three user-scoped tables filtered on the user DN, and
 * records the columns it used in a per-column map. An optional random-number column can be added
 * on request, using a function chosen by database type.
 */
package com.ibm.itim.adhocreport.util;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.crystal.NotSupportedException;
import com.ibm.itim.adhocreport.crystal.ReportDocumentCR;
import com.ibm.itim.adhocreport.crystal.ReportDocumentCRNotInitializedException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.ITIMDBValues;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class CommonACIQuery
{
	private static final String CLASS_NAME = "com.ibm.itim.adhocReport.util.CommonACIQuery";
    static Class CommonACIQueryClass;
	/**
	 * The class field is still null while this initializer runs, so classForName loads the class
	 * and caches it before the logger is built.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CommonACIQueryClass == null ? (CommonACIQueryClass = classForName("com.ibm.itim.adhocreport.util.CommonACIQuery")) : CommonACIQueryClass );

	private final String COLUMN_PREFIX = "COL_";
	/**
	 * Placed, with single quotes escaped, in each USERDN filter that addUserTables writes.
	 */
	private String m_userDN;
	private String m_personDN;
	/**
	 * Maps an upper-cased data source such as TABLE.COLUMN to its alias COL_n; upper-casing makes
	 * lookups case-insensitive.
	 */
	private HashMap m_columns;
	/**
	 * Each entry is a String[2] of {tableName, alias}, where the alias is "" when there is none.
	 */
	private Vector m_tables;
	
	// sets of filters 
	private Vector m_filters;
	private ReportDocumentCR m_reportDocumentCR;
	private boolean m_forSelf = false;
	/**
	 * Maps an upper-cased TABLE.COLUMN to the list of extra column names that addUserTables and
	 * addEntityColumn added for it.
	 */
	private HashMap m_ACICols;
	/**
	 * When true, toSQL appends a RANDOM_NUMBER_COL column.
	 */
	private boolean m_addUniqueID = false;
	
    static Class schemaManagerHomeClass;

	public CommonACIQuery(String userDN, String personDN, ReportDocumentCR reportDocumentCR, boolean forSelf)
	{
		m_userDN = userDN;
		m_personDN = personDN;
		m_columns = new HashMap();
		m_tables = new Vector();
		m_filters = new Vector();
		m_reportDocumentCR = reportDocumentCR;
		m_forSelf = forSelf;
		m_ACICols  = new HashMap();
	}

	public boolean isColumnPresent(String dataSource)
	{
		Object colAlias = m_columns.get(dataSource.toUpperCase());
		if(colAlias != null)
			return true;
		return false;		
	}

	/**
	 * The alias comes from the map size before insertion, so the first new column gets COL_0 and
	 * the second COL_1; a duplicate returns false and leaves both map and aliases unchanged.
	 */
	public boolean addColumn(String dataSource)
	{
		String colAlias = COLUMN_PREFIX + m_columns.size();
		if(isColumnPresent(dataSource))
			return false;
		m_columns.put(dataSource.toUpperCase(), colAlias);
		return true;		
	}

	public String getColAlias(String dataSource)
	{
		Object obj = m_columns.get(dataSource.toUpperCase());
		if(obj != null)
			return (String)obj;
		// An unknown data source yields an empty string, not null.
		return new String("");
	}

	public boolean isTablePresent(String tableName, String tableAlias)
	{
		// each table is a an array consisting of tableName and tableAlias
		String[] table = null;
		Iterator itrTables = m_tables.iterator();
		while(itrTables.hasNext())
		{
			table = (String[])itrTables.next();
			// A table matches only when both name and alias match, ignoring case, so the same
			// table under two aliases is stored twice.
			if((tableName.equalsIgnoreCase(table[0])) &&
			   (tableAlias.equalsIgnoreCase(table[1])))
			{
				return true;
			}
		}
		return false;		
	}

	public boolean addTable(String tableName, String tableAlias)
	{
		// A null alias becomes "", so isTablePresent can compare it and toSQL can test its length.
		if(null == tableAlias)
			tableAlias = new String("");
		if(isTablePresent(tableName, tableAlias))
			return false;
		String[] newTable = new String[2];
		newTable[0] = tableName;
		newTable[1] = tableAlias;		
		m_tables.add(newTable);
		return true;		
	}
	
	public boolean isFilterPresent(String filter)
	{
		// each filter is a an array consisting of connector and filter
		String[] filterArr = null;
		Iterator itrFilters = m_filters.iterator();
		while(itrFilters.hasNext())
		{
			filterArr = (String[])itrFilters.next();
			// Only the filter text is compared, so the same condition given with another connector
			// is still a duplicate.
			if(filter.equalsIgnoreCase(filterArr[1]))
			{
				return true;
			}
		}
		return false;		
	}

	public boolean addFilter(String filter, String connector)
	{
		if(isFilterPresent(filter))
			return false;
		String[] filterArr = new String[2];
		filterArr[1] = filter;
		// The first filter gets no connector, so the WHERE clause never starts with AND.
		if(m_filters.size() == 0)
			filterArr[0] = "";
		else
			filterArr[0] = connector;
	
		m_filters.add(filterArr);
		return true;
	}
		
	public String toSQL()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("SELECT ");
		// Columns come out in HashMap key order, not in the order they were added; callers should
		// go by alias rather than position.
		Object[] cols = m_columns.keySet().toArray();
		
		// Add all columns
		for(int c = 0; c<cols.length; c++)
		{
			String dataSource = (String)cols[c];
			String colAlias = (String)m_columns.get(dataSource);
			sb.append(" "+dataSource+" AS "+ colAlias);
			if(c != cols.length-1)
			{
				sb.append(",");
			}
		}
		if(m_addUniqueID)
		{
			String rndCol = getRandomNumberCol();
			// getRandomNumberCol returns "" for an unknown database type or on error, and the
			// literal dummy is used in that case.
			if(rndCol.length() == 0)
			    rndCol = "dummy";
			sb.append(", " + rndCol + " AS " + "RANDOM_NUMBER_COL");
		}
		// Add all tables
		sb.append(" FROM ");
		String[] table = null;
		for(int t = 0; t<m_tables.size(); t++)
		{
			table = (String[])m_tables.get(t);
			sb.append(" "+table[0]);
			// The alias is written only when it is non-empty, giving "FROM T" or "FROM T A".
			if(table[1].length()>0)
				sb.append(" "+table[1]);
			if(t != m_tables.size()-1)
			{
				sb.append(",");
			}
		}

		// add WHERE clause
		if (m_filters.size() > 0)
		{
			sb.append(" WHERE ");
		}
		
		// Add all filters
		String[] filterArr = null;
		for(int f = 0; f<m_filters.size(); f++)
		{
			filterArr = (String[])m_filters.get(f);
			// Connectors such as " AND " carry their own spaces, so the filter text is appended
			// right after them.
			if(filterArr[0].length() != 0)
				sb.append(" "+filterArr[0]);
			sb.append(filterArr[1]);
		}
		traceLogger
		.text(
				Level.DEBUG_MAX,
				CLASS_NAME,
				"toSQL",
				"Returning from Comon ACI Query =" + sb.toString());
		return sb.toString();
	}


	private static String AND = " AND ";
	
	public void addEntityColumn(String tableName, String column, boolean isCrystal, AuthenticationObject signedToken, Locale locale) throws ReportDocumentCRNotInitializedException, ReportSDKException, NotSupportedException, SQLException, NamingException, CreateException, ApplicationException, RemoteException
	{
		// For Crystal reports the given name may be an alias, so the report document resolves the
		// real table name.
		String originalTableName =tableName;
		if(isCrystal)
			originalTableName = m_reportDocumentCR.getOriginalTableName(tableName);

		// DN columns and ITIM tables skip the access-control joins and just add the table and
		// column.
		if(column.equalsIgnoreCase("DN") || ITIMDBValues.isITIMTable(originalTableName))
		{
			if(isCrystal)
			{				
				if(tableName.equalsIgnoreCase(originalTableName))
					addTable(tableName, null);
				else
					addTable(originalTableName, tableName);
			}
			else
				addTable(tableName, null);
			addColumn(tableName + "." + column);
			return;			
		}
		
		ArrayList aciColsList = new ArrayList();
		
		 // we need to do a join with person and/or account tables to implement ACI
        AdhocSchemaManager schemaManager = null;
        // Each call looks up the bean home and creates a new schema manager for the given locale.
        AdhocSchemaManagerHome schemaManagerHome =
                    (AdhocSchemaManagerHome)
                    EJBFactory.getHome(
                        "wf_ejb.enroleejb.AdhocSchemaManagerHome",
                        schemaManagerHomeClass == null ? (schemaManagerHomeClass = classForName("com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome")) : schemaManagerHomeClass);
        schemaManager = schemaManagerHome.create(locale);
        
        // get the parent table
        String parentTableName = schemaManager.getParentTable(signedToken, originalTableName);

        // accout or person
		ColumnWrapper wrapper = schemaManager.getResolvedEntityAttribute(signedToken, tableName, column);
		// The entity name decides the category check below and whether addUserTables writes
		// TARGETCLASS joins.
		String entityName = wrapper.getEntityName();

		// start actually building additional snippets of the query to enforce ACI

		// add the orignal table in case of Crystal report
		if(!originalTableName.equalsIgnoreCase(tableName))
			addTable(originalTableName, tableName);
		else
			addTable(tableName, null);
		
		// add the actual requested column 
		addColumn(tableName + "." + column);										
		
		// add the supervisor column
		String supervisorCol = parentTableName + "." + "SUPERVISOR";
		addColumn(supervisorCol);										
		aciColsList.add(supervisorCol);
		
		String filter = "";
		// is this account with account owner
		String category = SynchronizationHelper.getCategory(entityName);
		// A null category, or any category other than Account or SystemUser, skips the owner join.
		if(category != null)
		if((category.equalsIgnoreCase("Account")) ||
		   (category.equalsIgnoreCase("SystemUser")))
		{			
			// add the owner column
			String acctOwner = schemaManager.getResolvedDataSource(signedToken, entityName, "owner");
			// The owner data source is expected in table.column form, and the text before the
			// first dot is taken as its table.
			String acctOwnerTable = acctOwner.substring(0, acctOwner.indexOf("."));
			addColumn(acctOwner);															
			aciColsList.add(acctOwner);
			// Joins the parent row to its owner row through the DN; addFilter drops the condition
			// if it is already present.
			filter = parentTableName + "." + "DN" + " = " + acctOwnerTable + "." + "DN";
			addFilter(filter, AND);
			// add the table itself
			addTable(acctOwnerTable, null);	
		}

		// Only Crystal reports add the parent table with a DN join to the requested table.
		if(isCrystal)
		{
			// add the parent table with join condition(in case of Crystal report)
			addTable(parentTableName, null);
			
			String parentDN = parentTableName + "." + "DN";
			addColumn(parentDN);													
			aciColsList.add(parentDN);
			filter = parentTableName + "." + "DN" + " = " + tableName + "." + "DN";
			addFilter(filter, AND);
		}
		
		// add sub queries
		addUserTables(parentTableName, tableName, column, entityName, aciColsList);
	}
	
	/**
	 * Joins the parent table to USER_, USER_SUPER_ and USER_SELF_ tables built from its name, each
	 * through CONTAINERDN = ENTITYDN, optional TARGETCLASS equality and USERDN equal to the user
	 * DN. Because filters are de-duplicated by text, a second column from the same parent reuses
	 * these joins instead of repeating them.
	 */
	private void addUserTables(String parentTableName, String table, String column, String entityName, ArrayList aciCols)
	{	
		// The original column name is kept for the m_ACICols key, since the policy tables swap in
		// another column.
		String origCol = column;
		
		// for policy membership and policy target tables, the erpolicymembership and erpolicytarget columns
		// are used instead of the actual attribute name
		if(table.equalsIgnoreCase("provpolicy_membership"))
			column = "erpolicymembership";
		else if(table.equalsIgnoreCase("provpolicy_targets"))
			column = "erpolicytarget";
		
		// add the USER_ table and its column
		String userTable = "USER_" + parentTableName;					
		// For table T the columns read USER_T.<column>, USER_SUPER_T.<column> and
		// USER_SELF_T.<column>.
		String userCol = userTable + "." +column;
		addColumn(userCol);							
		aciCols.add(userCol);
		addTable(userTable, null);

		String filter = parentTableName + ".CONTAINERDN = " + userTable + ".ENTITYDN ";
		addFilter(filter, AND);
		
		if(Helper.customClassToBeStaged(entityName))
		{
			// add the TARGETCLASS filter
			filter = parentTableName + "." + "TARGETCLASS" + " = " + userTable + "." + "TARGETCLASS";
			addFilter(filter, AND);
		}

		// Doubling quotes keeps the DN inside the literal, so a'b becomes 'a''b'.
		filter = userTable + ".USERDN = " + "'"+escapeSqlLiteral(m_userDN)+"'" + " ";
		addFilter(filter, AND);
		
		// add the USER_SUPER_ table and its columns
		userTable = "USER_SUPER_" + parentTableName;
		String userSuperCol1 = userTable + "." +column;
		addColumn(userSuperCol1);							
		aciCols.add(userSuperCol1);

		// Only the USER_SUPER_ table also contributes its ISSUPERVISOR column.
		String userSuperCol2 = userTable + "." + "ISSUPERVISOR";
		addColumn(userSuperCol2);							
		aciCols.add(userSuperCol2);
		
		addTable(userTable, null);

		filter = parentTableName + ".CONTAINERDN = " + userTable + ".ENTITYDN ";

		addFilter(filter, AND);
		
		// add the TARGETCLASS filter
		if(Helper.customClassToBeStaged(entityName))
		{
			filter = parentTableName + "." + "TARGETCLASS" + " = " + userTable + "." + "TARGETCLASS";
			addFilter(filter, AND);
		}

		filter = userTable + ".USERDN = " + "'"+escapeSqlLiteral(m_userDN)+"'" + " ";
		addFilter(filter, AND);
		
		// add the USER_SELF_ table and its column
		userTable = "USER_SELF_" + parentTableName;
		String userSelfCol = userTable + "." +column;
		addColumn(userSelfCol);							
		aciCols.add(userSelfCol);

		addTable(userTable, null);

		filter = parentTableName + ".CONTAINERDN = " + userTable + ".ENTITYDN ";
		addFilter(filter, AND);
		// add the TARGETCLASS filter
		if(Helper.customClassToBeStaged(entityName))
		{
			filter = parentTableName + "." + "TARGETCLASS" + " = " + userTable + "." + "TARGETCLASS";
			addFilter(filter, AND);
		}

		filter = userTable + ".USERDN = " + "'"+escapeSqlLiteral(m_userDN)+"'" + " ";
		addFilter(filter, AND);
		// The list is stored under the upper-cased requested table and original column, e.g.
		// T.COL.
		m_ACICols.put((table + "." + origCol).toUpperCase(), aciCols);
	}

	// doubles single quotes so the value can be placed inside a SQL string literal
	private static String escapeSqlLiteral(String value)
	{
		if(value == null)
			return null;
		return value.replace("'", "''");
	}


	public HashMap getAllColumns()
	{
		// HashMap.clone is shallow, so callers can change the returned map without touching this
		// query, but the values are shared.
		return (HashMap)m_columns.clone();
	}

	public HashMap getACIColsMap()
	{
		// The lists inside are the same instances this query holds.
		return (HashMap)m_ACICols.clone();
	}
	
	/**
	 * Returns the random-number expression for DB2, MS SQL Server or Oracle, matched ignoring
	 * case, and "" for any other type.
	 */
	private String getRandomNumberCol()
	{		
    	String retval = "";
        String dbType = "";
    	try
    	{
    		// get the DB vendor from properties and decide the DB specific function for getting a random number
    		Properties prop = PropertiesManager.gInstance().getProperties("enrole.database");
    		dbType = prop.getProperty("database.db.type");
    		// A missing database.db.type property makes this call throw NullPointerException,
    		// which the catch below logs before "" is returned.
    		if(dbType.equalsIgnoreCase("DB2"))
    			retval = "INTEGER(RAND()*1000000)";
    		else if(dbType.equalsIgnoreCase("MS SQL SERVER"))
    			retval = "NewID()";
    		else if(dbType.equalsIgnoreCase("ORACLE"))
    			retval = "DBMS_RANDOM.RANDOM";
    	}    	
        catch(Exception e)
        {
			traceLogger
                    .exception(
                        Level.DEBUG_MIN,
                        CLASS_NAME,
                        "getRandomNumberCol",
                        e,
                        e.getMessage());
        }
        
		return retval;
	}
	
	public boolean isRowIDAdded()
	{
		return m_addUniqueID;
	}
	
	public void setRowIDAddition(boolean isIDRequired)
	{
		m_addUniqueID = isIDRequired; 
	}

	
	/**
	 * Turns a checked ClassNotFoundException into a NoClassDefFoundError, so the static
	 * initializers that use it need no try block.
	 */
	static Class classForName( String className )
	{
	  try
	  { 
		  return Class.forName( className ); 
	  }
	  catch( ClassNotFoundException notFound )
	  { 
		  throw new NoClassDefFoundError( notFound.getMessage() ); 
	  }	    	  
	  }
}
