package com.ibm.itim.apps.ejb.adhocreport;
import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.Query;
import com.ibm.itim.adhocreport.QueryParser;
import com.ibm.itim.adhocreport.ReportColumn;
import com.ibm.itim.adhocreport.util.CommonACIQuery;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

public class AdhocReportManagerBean extends SessionBeanBase
{
	/**
	 * Generate the user specific query from the passed query depending on
	 * groups the user is contained.
	 *
	 * @param entityColumns
	 *                entity columns specified in the query
	 * @param query
	 *                actual Query object
	 * @param isSystemAdministrator
	 *                Boolean value checking whether the logged in user is System Administrator or Not
	 * @param signedToken
	 *                The x500 name token
	 * @param conn
	 *                The connection object
	 * @param forSelf
	 *                Whether the report is to be generated for self or
	 *                extensions are to be created for the supervisor
	 * @param loc The Locale
	 * @param noOfUnions The Number Of Unions
	 * @param reportColInfoForSelf The Report Columns
	 * @param columnsMap
	 * @return String
	 * @throws SQLException
	 * @throws NamingException
	 * @throws RemoteException
	 * @throws CreateException
	 * @throws ApplicationException
	 * @throws FilterConversionSQLException
	 */
	private String generateUserQuery(HashMap entityColumns, Query query,
			boolean isSystemAdministrator, AuthenticationObject signedToken,
			Connection conn, boolean forSelf, Locale loc,int[] noOfUnions,
			Object[] reportColInfoForSelf,HashMap columnsMap)throws SQLException,
			NamingException, RemoteException,CreateException,ApplicationException,
			AdhocReportException, FilterConversionSQLException
	{
		AdhocSchemaManagerHome schemaManagerHome = 
			(AdhocSchemaManagerHome) EJBFactory.getHome(
					"wf_ejb.enroleejb.AdhocSchemaManagerHome",
					AdhocSchemaManagerHome.class);
		
		
		AdhocSchemaManager schemaManager = schemaManagerHome.create(loc);
		
		modifyQueryForMultivaluedAttribs(query,conn,columnsMap);
		
	
		
		//replace fully defined entity by data source
		replaceEntityByTables(query,conn,columnsMap);

		traceLogger.text(	Level.DEBUG_MAX,		CLASS_NAME, 		"generateUserQuery",		
				"After modifyQueryForMultiValuesAttribs query ="+ query.toString());
		// The ORDER BY text is captured here, lower-cased, while the query still carries it. It is
		// later rewritten in terms of the aliased inner columns. Without " order by " the string
		// is left empty and no ORDER BY is emitted.
		String orderByStr = query.toString().toLowerCase();
		int idx = orderByStr.indexOf(" order by ");
		if (idx != -1)
		{
			orderByStr = orderByStr.substring( idx + " order by ".length());
		}
		else
		{
			orderByStr = "";
		}

		// Administrators get the query after the multivalued and data-source rewrites, but with no
		// ACI wrapping.
		if(isSystemAdministrator){ //system administrator need not follow user specific
			return query.toString();
		}

		Set keys = entityColumns.keySet();
		HashMap entityTableMap = new HashMap();
		Set entityTables = new HashSet();
		Vector entities = new Vector();
		String actualEntAttr[] = null;

		for (Iterator itrEntities = keys.iterator(); itrEntities.hasNext();)
		{
			String entity = (String) itrEntities.next();
			String firstColumn = (String)((Vector)entityColumns.get(
					entity)).elementAt(0);
			actualEntAttr = Helper.getEntityAttrib(entity,
					firstColumn,columnsMap);
			String entityTable = getTable(actualEntAttr[0], "DN",columnsMap);
			// Entities that resolve to the same DN table are added to the entity list only once.
			// The entity-to-table map still records every entity, keyed in lower case for later
			// lookups.
			if (entityTables.add(entityTable))
			{
				String[] entityArr = new String[2];
				entityArr[0] = entity;
				entityArr[1] = entityTable;
				entities.add(entityArr);
			}
			entityTableMap.put(entity.toLowerCase(), entityTable);
		}

		//The vector retured in following call
		//would have vector of (filter-SQLFragment-Entity)
		//for each provisioning policy, all are used with
		//OR connector. But reason of putting various vectors
		//like this is to generate all possible combinations
		//out of this vector.
		Vector filterGroups = Helper.retrieveFilterGroups(entities);
		traceLogger.text(	Level.DEBUG_MAX,
				CLASS_NAME,
				"generateUserQuery",
		"********filterGroups*********");
		if(traceLogger.isLoggable(Level.DEBUG_MAX))
		{
			for(int temp=0; temp<filterGroups.size(); temp++) {
				Vector innerTemp = (Vector)filterGroups.get(temp);
				for (int j=0; j<innerTemp.size(); j++) {
					Object[] tempArr = (Object[])innerTemp.get(j);
					traceLogger.text(	Level.DEBUG_MAX,
							CLASS_NAME,
							"generateUserQuery",
							"filter="+tempArr[0]+"SQLFragment="+
							tempArr[1]+"entity="+tempArr[2]);
				}
			}
		}

		/*
		//Make all possible combinations of the
		//vector containing various filters.
		//The size of this filter combinations vector
		//tells us number of union operations
		//And each Vector would contain Vector
		//of each combination. e.g.
		//filterCombinations
		//	|
		//	|--combination_vector_1
		//		|--filter1Entity1
		//		|--filter2Entity3
		//		|--filter1Entity4
		//	|--combination_vector_2
		//		|--filter2Entity1
		//     ----------------
		 */
		traceLogger.text(	Level.DEBUG_MAX,
				CLASS_NAME,
				"generateUserQuery",
		"********filterCombinations*********");
		// A clone is passed because the combination step changes the vector it receives. The
		// untouched filterGroups is still needed later for the AND conditions in getACIQuery.
		Vector filterComb = Helper.generateFilterCombinations(
				(Vector)filterGroups.clone());
		//For creating AND conditions, clone as the above call alters
		//filterGroups Vector

		//Now Create the user specific query
		//from filterCombinations
		CommonACIQuery commonACIQuery = null;
		DistinguishedName personDN = SynchronizationHelper.getPersonDN(
				signedToken.getUserDN());
		if (forSelf) {
			commonACIQuery = new CommonACIQuery(
					signedToken.getUserDN().toString(), personDN.toString(),
					null, true);
		} else {
			commonACIQuery = new CommonACIQuery(
					signedToken.getUserDN().toString(), personDN.toString(),
					null, false);
		}
		// With fewer than two combinations the inner query carries a row id. RANDOM_NUMBER_COL is
		// then added to both SELECT and GROUP BY further down, so that otherwise identical rows
		// are not merged by grouping. These two places must stay in step.
		if(filterComb.size() < 2) {
			commonACIQuery.setRowIDAddition(true);
		}

		QueryParser qpForModifiedQuery = null;
		qpForModifiedQuery = new QueryParser(query.toString());
		HashMap entityColumnsFromModiFiedQuery= qpForModifiedQuery.getAllEntityColumns();

		Set keysFromModiFiedQuery = entityColumnsFromModiFiedQuery.keySet();
		for (Iterator itrKeys = keysFromModiFiedQuery.iterator(); itrKeys.hasNext();)
		{
			String entity = (String) itrKeys.next();
			Vector columns = (Vector)entityColumnsFromModiFiedQuery.get(entity);
			for(int i=0; i<columns.size();i++)
			{
				String column = (String)columns.get(i);
				// A column that cannot be added is only traced at debug level, so the query is
				// built without it instead of failing.
				try
				{
					commonACIQuery.addEntityColumn(entity, column, false,
							signedToken,loc);
				}catch(Exception e)
				{
					traceLogger.exception(Level.DEBUG_MIN,
							CLASS_NAME,		"generateUserQuery",
							e,
							"Exception in commonACIQuery.addEntityColumn\n"+e.getMessage());
				}
			}
		}



		if (query.getFilter() != null)
		{
			String filter = "";
			String condition = " AND ";
			boolean isEndOfFilter = false;
			for (Iterator clauseItr = Helper.getClauseCollection(
					query.getFilter()).iterator(); clauseItr.hasNext(); )
			{
				String[] clause = (String[])clauseItr.next();
				// Leading "( " and trailing " )" are stripped before parsing and put back around
				// the rebuilt clause. Once a closing bracket is seen, isEndOfFilter stays true for
				// every later clause.
				if (clause[1].startsWith("( "))
				{
					filter = "( ";
					clause[1] = clause[1].substring("( ".length());
				}
				else
				{
					filter = "";
				}
				if (clause[1].endsWith(" )"))
				{
					isEndOfFilter = true;
					clause[1] = clause[1].substring(
							0,clause[1].length() - " )".length());
				}
				// "-1" marks a component that is not present in the clause
				String clauseComponents[]={"-1","-1","-1","-1","-1","-1","-1","-1"};
				// Component slots, as this code uses them: 0 is the left-hand function, 1 and 2
				// are the left table and column, 3 is the operator, 4 is the right-hand function,
				// 5 and 6 are the right table or value and column, and 7 is the connector to the
				// next clause.
				getClauseComponents(clause[1], clauseComponents);
				if( !(clauseComponents[0].equals("-1")) )
				{
					filter += clauseComponents[0] + "(";
					filter += clauseComponents[1] + "." +
					clauseComponents[2];
					filter += ")";
				}
				else
				{
					filter += clauseComponents[1] + "." +
					clauseComponents[2];
				}
				filter += " " + clauseComponents[3] + " ";
				if( !(clauseComponents[4].equals("-1")))
				{
					filter += clauseComponents[4] + "(";
					// The user-input marker is kept verbatim so it stays a placeholder. A quoted
					// literal is kept as is, and anything else is treated as table.column.
					if( clauseComponents[5].equals("'_USERINPUT_'"))
					{
						filter += "'_USERINPUT_'";
					}
					else
					{
						filter += clauseComponents[5] +
						"." + clauseComponents[6];
					}
					filter += ")";
					filter += " ";
				}
				else
				{

					if( clauseComponents[5].equals("'_USERINPUT_'"))
					{
						filter += "'_USERINPUT_'";
					}
					else if( clauseComponents[5].startsWith("'",0))
					{
						filter += clauseComponents[5];
					}
					else
					{
						filter += clauseComponents[5] +
						"." + clauseComponents[6];
					}

					filter += " ";
				}
				if (isEndOfFilter)
				{
					filter += " )";
				}
				// Each clause is joined to the previous one by the connector found on the previous
				// clause, and the first clause uses AND. A clause with no connector makes the next
				// one AND.
				commonACIQuery.addFilter(filter, condition);
				if( !(clauseComponents[7].equals("-1")) )
				{
					condition = clauseComponents[7] + " ";
				}
				else
				{
					condition = " AND ";
				}
			}
		}
		String completeACIQuery = Helper.getACIQuery(conn,filterComb,
				commonACIQuery,filterGroups,noOfUnions);

		//Now do select and from and where clause manipulation
		//from modifiedQuery
		StringBuffer selectModification = new StringBuffer();
		StringBuffer fromModification = new StringBuffer();
		StringBuffer groupByModification = new StringBuffer();
		String tempTable = "tempTable";
		StringTokenizer strtok = null;

		//Take column names and reset select and from as per inner
		//aliased query
		Collection selectCols = query.getColumns();
		Iterator itr = selectCols.iterator();
		int colIndex = 0;
		String columnInQuery = "";
		String aliasForColumnInQuery = "";

		while(itr.hasNext()){
			ReportColumn column = (ReportColumn) itr.next();
			String function = null;

			// For columns with Function like count
			//the source will be like ReportColumn(count(Table.col),Account).
			String colSource = column.getSource();
			String col = colSource;
			// A column wrapped in a function, such as count(Table.col), is aliased by its inner
			// column, and the function is then reapplied around the alias.
			String extractedCol = extractFromFunction(colSource);
			if(extractedCol != null)
			{
				col = extractedCol;
				strtok = new StringTokenizer(colSource, "(");
				function = strtok.nextToken();
			}
			columnInQuery = "";
			aliasForColumnInQuery = commonACIQuery.getColAlias(col.trim());
			if(function != null)
			{
				aliasForColumnInQuery = new StringBuffer().append(function).append("(").append(aliasForColumnInQuery).append(")") .toString();
			}
			//Model says columnInQuery would be table_name.COLUMN_NAME

			if (selectModification.toString().length() > 0)
			{
				selectModification.append(", ");
				groupByModification.append(", ");
			}
			selectModification.append(aliasForColumnInQuery);
			groupByModification.append(aliasForColumnInQuery);

			// Each selected column adds seven extra items, so every row has the same width:
			// supervisor, issupervisor, the three user-table values, owner and person DN.
			// Non-ITIM-table columns fill these from the ACI query. ITIM-table columns use the
			// constants shown.
			if (!isITIMTable(col,conn))
			{
				//do supervisor manipulation
				//find category from entityname
				int indexOfDot = col.indexOf(".");
				String dbtable = col.substring(0,indexOfDot);
				String dbcol = col.substring(indexOfDot + 1);

				ColumnWrapper cw = null;
				cw = schemaManager.getResolvedEntityAttribute(
						signedToken,dbtable,dbcol);

				String entTable = "";
				// For a multivalued attribute the entity's own DN table is used. It comes from the
				// map built above, or else from the table part of the DN data source. If that has
				// no dot, the table name stays empty.
				if (!cw.isMultiValued()){
					entTable = cw.getTableName();
				}else {
					entTable = (String)entityTableMap.get(
							cw.getEntityName().toLowerCase());
					if (null == entTable) {
						entTable = "";
						String tableCol = "";
						tableCol = schemaManager.getResolvedDataSource(
								signedToken,cw.getEntityName(),"DN");
						if (tableCol.indexOf(".") > 0) {
							entTable = tableCol.substring(0,tableCol.indexOf("."));
						}
					}
				}
				String category = SynchronizationHelper.getCategory(
						cw.getEntityName());
				if (category == null) {
					category = "";
				}
				String[] strArr = new String[2];
				strArr[0] = cw.getEntityName();
				strArr[1] = category;
				// This records the entity and category for each selected column position. The
				// array must have at least as many slots as there are selected columns.
				reportColInfoForSelf[colIndex] = strArr;


				aliasForColumnInQuery = commonACIQuery.getColAlias(
						(new StringBuffer().append(entTable).append(".").
								append("SUPERVISOR")).toString().trim());
				//use distinct... "SUPERVISOR" is the name of the
				// supervisor column we want

				selectModification.append(", ");
				selectModification.append(tempTable +
						"." + aliasForColumnInQuery);
				groupByModification.append(", ");
				groupByModification.append(tempTable +
						"." + aliasForColumnInQuery);



				aliasForColumnInQuery = commonACIQuery.getColAlias(
						(new StringBuffer().append("user_super_" + entTable).
								append(".").append("issupervisor")).
								toString().trim()); //use distinct...issupervisor
				// is the column from commonaciquery
				selectModification.append(", ");
				selectModification.append(tempTable + "." +
						aliasForColumnInQuery);
				groupByModification.append(", ");
				groupByModification.append(tempTable + "." +
						aliasForColumnInQuery);


				selectModification.append(", ");
				selectModification.append(
						getUserTableColumns(col, entTable, commonACIQuery));

				// Only Account and SystemUser columns carry a real owner value. All other
				// categories get the 'dummy' constant, which keeps the column count fixed.
				if (category.equalsIgnoreCase("Account") ||
						category.equalsIgnoreCase("SystemUser"))
				{
					String acctOwner = schemaManager.
					getResolvedDataSource(signedToken,cw.getEntityName(),"owner");
					aliasForColumnInQuery = commonACIQuery.getColAlias(
							acctOwner).trim();
					selectModification.append(", ");
					selectModification.append(
							tempTable + "." + aliasForColumnInQuery);
					groupByModification.append(", ");
					groupByModification.append(
							tempTable + "." + aliasForColumnInQuery);
				} else {
					selectModification.append(", 'dummy'");
				}
				if (category.equalsIgnoreCase("Person")  ||
						category.equalsIgnoreCase("BPPerson"))
				{
					String personDNCol = schemaManager.
					getResolvedDataSource(signedToken,cw.getEntityName(),"DN");
					aliasForColumnInQuery = commonACIQuery.getColAlias(
							personDNCol).trim();
					selectModification.append(", ");
					selectModification.append(
							tempTable + "." + aliasForColumnInQuery);
					groupByModification.append(", ");
					groupByModification.append(
							tempTable + "." + aliasForColumnInQuery);
				} else {
					selectModification.append(", 'dummy'");
				}
			} else {
				//constant values for the flag columns
				selectModification.append(
						", 'dummy', 'Y', 1, 1, 1, 'dummy', 'dummy'");
			}
			colIndex++;
		}

		//Now create the from clause..
		fromModification.append("( " + completeACIQuery
				+ " ) " + tempTable + " ");

		//Now recreate the order by clause
		String newOrderByStr ="";
		String colAndOrderType = "";
		// Each ORDER BY item must look like table.column followed by a direction. An item with no
		// direction token makes nextToken throw. A function such as max(t.c) is split into the
		// name and the inner table and column.
		StringTokenizer orderByTokenizer = new StringTokenizer(orderByStr, ",");
		while (orderByTokenizer.hasMoreTokens())
		{
			colAndOrderType = orderByTokenizer.nextToken();
			StringTokenizer colAndOrderTypeTokenizer = new StringTokenizer(
					colAndOrderType," ");
			String tableAndCol = colAndOrderTypeTokenizer.nextToken();
			StringTokenizer tableTokenizer = new StringTokenizer(tableAndCol,
					".");
			String table = tableTokenizer.nextToken();
			boolean funcUsed = false;
			String funcName = "";
			if(table.indexOf("(") != -1){
				funcUsed = true;
				strtok = new StringTokenizer(table, "(");
				funcName = strtok.nextToken();
				table = strtok.nextToken();
			}
			String column = tableTokenizer.nextToken();
			if(column.indexOf(")") != -1){
				strtok = new StringTokenizer(column, ")");
				column = strtok.nextToken();
			}
			String orderType = colAndOrderTypeTokenizer.nextToken();
			if (newOrderByStr.length() > 0) {
				newOrderByStr += ", ";
			}
			if(funcUsed){
				newOrderByStr += funcName + "(" +
				commonACIQuery.
				getColAlias(table + "." + column) +
				")" + " " +orderType;
			} else{
				newOrderByStr +=
					commonACIQuery.
					getColAlias(table + "." + column) + " "  +orderType;
			}
		}

		StringBuffer modifiedQuery = new StringBuffer("SELECT ");
		modifiedQuery.append(selectModification.toString());

		//Random col is needed only when number of filters are below 2
		String rndColSQL = 
			", "+tempTable+"."+"RANDOM_NUMBER_COL" ;
		if(filterComb.size() < 2) {
			modifiedQuery.append(rndColSQL);
		}
		modifiedQuery.append(" FROM ");
		modifiedQuery.append(fromModification.toString());

		modifiedQuery.append(" GROUP BY  ");
		modifiedQuery.append(groupByModification.toString());
		if(filterComb.size() < 2) {
			modifiedQuery.append(rndColSQL);
		}

		if (newOrderByStr.length() > 0)
		{
			modifiedQuery.append(" ORDER BY  ");
			modifiedQuery.append(newOrderByStr);
		}
		traceLogger.text(	Level.DEBUG_MAX,
				CLASS_NAME,
				"generateUserQuery",
		"In generateUserQuery modifiedQuery =" + modifiedQuery.toString());
		return modifiedQuery.toString();
	}// end of generateUserQuery


	/**
	 * Gets the columns from user_table, user_super_table, user_self_table.
	 * Creates a String using these columns, each table has unique information related to
	 * the user.
	 * E.g, for input col : Person.postalAddress, entityTable: Person
	 * This function will fetch the aliases of postalAddress
	 * from user_Person, user_super_Person and user_self_Person respectively
	 * and return them as MAX(tempTable.alias) entries separated by commas.
	 * For a DN column it returns "1, 1, 1".
	 *
	 * @param column column Selected by the user, can be a prov poilcy tbale
	 * @param entityTable EntityTable
	 * @param commonACIQuery: the query using which intermediate table will be fetched.
	 * @return String
	 */
	private String getUserTableColumns(
			String column, String entityTable, CommonACIQuery commonACIQuery)
	{
		StringTokenizer strtok = null;
		// For a function column such as count(T.c), the second token after "(" is the table.column
		// part.
		if( column.indexOf("(") != -1)
		{
			strtok = new StringTokenizer(column, "(");
			column = strtok.nextToken();
			column = strtok.nextToken();
		}
		strtok = new StringTokenizer(column, ".");
		String tableUsed = strtok.nextToken();

		String userTables = "user_"+entityTable+","+
		"user_super_"+entityTable+","+
		"user_self_"+entityTable;

		column = strtok.nextToken();
		// DN columns contribute constant 1s in place of the three per-table MAX aggregates.
		if( "DN".equals(column))
		{
			return "1, 1, 1";
		}

		StringBuffer retval = new StringBuffer();
		StringTokenizer  userTablesStrtok = new  StringTokenizer(userTables, ",");
		String getAliasFor = "";
		String str = "";
		String alias = "";
		int i = 0;
		while(userTablesStrtok.hasMoreTokens())
		{
			if( i != 0)
			{
				retval.append(",");
			}
			getAliasFor = userTablesStrtok.nextToken() + ".";
			str = column;
			if( str.indexOf(")") != -1)
			{
				strtok = new StringTokenizer(str, ")");
				str = strtok.nextToken();
			}
			// The provisioning policy tables map to fixed attribute names, so aliases are looked
			// up by those names and not by the selected column.
			if(tableUsed.equalsIgnoreCase("provpolicy_membership"))
				str = "erpolicymembership";
			else if (tableUsed.equalsIgnoreCase("provpolicy_targets"))
				str = "erpolicytarget";

			getAliasFor += str;
			alias = commonACIQuery.getColAlias(getAliasFor.trim());
			retval.append("MAX(tempTable."+alias+")");
			i++;
		}
		return retval.toString() ;
	}




	/**
	 *
	 * @param signedToken
	 * @param userInputValues
	 * @param stmt
	 * @param locale
	 * @param noOfUnionComponents
	 * @return ResultSet
	 * @throws SQLException
	 * @throws RemoteException
	 * @throws NamingException
	 * @throws CreateException
	 * @throws RemoveException
	 * @throws ApplicationException
	 */
	private ResultSet fetchResultset(final AuthenticationObject signedToken,
			final Vector userInputValues, final PreparedStatement stmt,
			final Locale locale,final int noOfUnionComponents) throws SQLException,RemoteException,NamingException,
			CreateException,RemoveException,ApplicationException
	{
		// Each pass binds one value per user input, so this index runs from 1 up to
		// noOfUnionComponents times the input count. The SQL must hold exactly that many
		// placeholders in the same order, or binding fails or values shift onto the wrong columns.
		int parameterCount = 1; //starts from 1 for PreparedStatements
		int noOfUserInputs = userInputValues.size();

		AdhocSchemaManagerHome schemaManagerHome = 
			(AdhocSchemaManagerHome) EJBFactory.getHome(
					"wf_ejb.enroleejb.AdhocSchemaManagerHome",
					AdhocSchemaManagerHome.class);
		

		AdhocSchemaManager schemaManager = schemaManagerHome.create(locale);
		
		
		// The same user inputs are bound again for every union component, because each component
		// of the generated query repeats the filter placeholders. For example, 3 unions with 2
		// inputs bind parameters 1 to 6 in the order a, b, a, b, a, b.
		for(int i=0; i<noOfUnionComponents; i++)
		{ //used for the number of times values are to be repeated
			for(int userInputCount=0; userInputCount<noOfUserInputs; userInputCount++)
			{
				Object[] userInputValuesArr =
					(Object[])userInputValues.get(userInputCount);
				String widget = UserInputUtil.getWidget(userInputValuesArr[0].toString(),
						userInputValuesArr[1].toString());
				
				//fetch the attribute class from metadata
				
				String dataSource = "";
				dataSource = schemaManager.getResolvedDataSource(signedToken,
						userInputValuesArr[0].toString(),userInputValuesArr[1].toString());
			
				// When the schema manager cannot resolve a data source, the raw entity.attribute
				// pair is used, so the metadata lookup always gets a name.
				if(dataSource == null){
					dataSource = userInputValuesArr[0].toString()+"."+userInputValuesArr[1].toString();
				}
				
				String metadataType = Helper.getResultSetMetaData(dataSource);
				if (widget.equals("date"))
				{
					Object inputObj = userInputValuesArr[3];

					// Only date-typed columns get a Date bound. Any other type gets the input as a
					// string, so element 3 must be a java.sql.Date whenever the column type is a
					// date class, or the cast fails.
					if (metadataType.equals("java.util.Date") ||
							metadataType.equals("java.sql.Date"))
					{
						stmt.setDate(parameterCount,(Date) inputObj);
					}
					else
					{
						stmt.setString(parameterCount, userInputValuesArr[3].toString());
					}

				}
				else
				{
					String value = userInputValuesArr[3].toString();
					if(traceLogger.isLoggable(Level.DEBUG_MAX))
					{
						traceLogger.text(	Level.DEBUG_MAX,
								CLASS_NAME,
								"fetchResultset",
						"AdhoReportManagerBean :value in userInputValuesArr[3]="+value);
						traceLogger.text(	Level.DEBUG_MAX,
								CLASS_NAME,
								"fetchResultset",
								"Value from UI "+value);
					}
					
					// "any" or a lone * matches everything; otherwise * acts as a wildcard
					if (userInputValuesArr[3].toString().equals(UserInputUtil.ANY) 
							|| userInputValuesArr[3].toString().trim().equals("*") ) 
					{						
						// A match-all value becomes the SQL LIKE wildcard. A value that merely
						// contains * keeps its other characters, with every * turned into %. For
						// example, "ab*c*" becomes "ab%c%".
						value = "%";
					} else if (userInputValuesArr[3].toString().indexOf("*") != -1 ) 
					{
						value = value.replace('*', '%');						
					}
					if(traceLogger.isLoggable(Level.DEBUG_MAX))
					{
						traceLogger.text(	Level.DEBUG_MAX,
								CLASS_NAME,
								"fetchResultset",
								"Value being set in the prepared stmt "+value);
					}
					stmt.setString(parameterCount,value);
				}
				parameterCount++;
			}
		}
		return stmt.executeQuery();
	}
}// end of AdhocReportManagerBean
