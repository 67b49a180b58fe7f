/*
 * Parses a SQL select string with the Zql parser and answers questions about the parsed query: the
 * tables in its from clause, the columns it uses in the select list and the where clause grouped
 * by table, and the bracketed conditions in its where clause. The constructor must succeed first.
 * It registers the custom database functions and parses once, storing the ZQuery that every other
 * method reads. getAllEntityColumns merges the select and where maps; both are built from
 * getColumnsFromExp's walk of the expression tree.
 */
package com.ibm.itim.adhocreport;

import Zql.ParseException;
import Zql.ZConstant;
import Zql.ZExp;
import Zql.ZExpression;
import Zql.ZFromItem;
import Zql.ZQuery;
import Zql.ZSelectItem;
import Zql.ZqlParser;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class QueryParser implements Serializable
{
	private static final String DATABASE_FUNCTIONS_CONF = "DatabaseFunctions.conf";
	
	private static final String DATABASE_FUNCTIONS_CONF_NOT_FOUND_ERROR = "The DatabaseFunctions.conf file was not found in the CLASSPATH.";

	/**
	 * Parser fed from the query bytes; custom functions must be registered on it before
	 * readStatement is called.
	 */
	private ZqlParser m_zp = null;

	/**
	 * Parsed statement shared by all getters; set once in the constructor.
	 */
	private ZQuery m_zq = null;

	private final static String CLASS_NAME = "com.ibm.itim.adhocReport.QueryParser";

	private final static PDLogger traceLogger =
		JLogUtil.getTraceLogger(QueryParser.class);

	public QueryParser(String query) throws AdhocReportException
	{
		try
		{
			// The ";" is appended because the Zql parser reads statements terminated by a
			// semicolon; the text is encoded as UTF-8 for the byte stream.
			m_zp =
				new ZqlParser(
					new ByteArrayInputStream(
						new String(query + ";").getBytes("UTF-8")));
			// Runs before readStatement so that the custom functions are known while the query is
			// parsed.
			loadFunctions();
			m_zq = (ZQuery) m_zp.readStatement();
		}
		catch (ParseException pe)
		{
			// Parse and I/O failures are both wrapped in an AdhocReportException with the same
			// message key and the original exception as the cause, and logged before being thrown.
			StandardExceptionParameters params =
				new StandardExceptionParameters(pe);
			AdhocReportException e =
				new AdhocReportException(
					"com.ibm.itim.adhocreport.QUERY_PARSER_ERROR",
					params.getTokens(),
					pe);
			traceLogger.exception(
				Level.DEBUG_MIN,
				CLASS_NAME,
				"QueryParser",
				e,
				e.getMessage());
			throw e;
		}
		catch (IOException ioe)
		{
			StandardExceptionParameters params =
				new StandardExceptionParameters(ioe);
			AdhocReportException e =
				new AdhocReportException(
					"com.ibm.itim.adhocreport.QUERY_PARSER_ERROR",
					params.getTokens(),
					ioe);
			traceLogger.exception(
				Level.DEBUG_MIN,
				CLASS_NAME,
				"QueryParser",
				e,
				e.getMessage());
			throw e;
		}
	}

	public Collection getConditions()
	{
		// With no where clause this is null, which the recursive overload turns into an empty
		// collection.
		ZExp where = m_zq.getWhere();
		return getConditions(where);
	}

	/**
	 * <p>
	 * Recursively search an expression tree for the conditions which make up
	 * the query.
	 * </p><p>
	 * Note: uses the existence of non-leaf nodes representing '(' and ')' to
	 * determine the extent of a condition, eg (person.uid LIKE ':')
	 * </p>
	 * @param exp The expression to search.
	 * @return A collection of strings that represent conditions, or null
	 * if the expression is a constant or a query.
	 */
	private Collection getConditions(ZExp exp)
	{
	    Collection retval = new Vector();
	    
		if (exp instanceof ZExpression)
		{
			for (int i = 0; i < ((ZExpression) exp).nbOperands(); i++)
			{
				ZExp exp1 = ((ZExpression) exp).getOperand(i);
				
				//check if we can find properly bracketed conditions beneath this node
				Collection c = getConditions(exp1);
				// A child that yields conditions is searched more deeply, so its own expression is
				// not added; conditions from children are added without the duplicate check
				// applied below.
				if(c != null && c.size() != 0)
				{
				    //add any conditions we found to the list
				    for(Iterator itr = c.iterator(); itr.hasNext();)
				    {
				        String str = (String)itr.next();
				        retval.add(str);
				    }
				}
				else
				{
				    //examine the current expression (exp) for a properly bracketed condition
				    String str = ((ZExpression) exp).toString();
				    // When no operand holds a deeper condition, this expression is taken as the
				    // condition if its text starts with "(", and the outer brackets are removed.
				    // Example: for (person.uid LIKE ':'), both operands are constants and return
				    // null, so "person.uid LIKE ':'" is added. The contains check stops the second
				    // operand from adding it again.
				    if(str.startsWith("("))
				    {
				        String insertStr = (exp.toString()).substring(1, exp.toString().length()-1);
				        if(!retval.contains(insertStr))
				        {
					    	retval.add(insertStr);
				        }
				    }
				}
				//note, no attempt is made to check for an equivalence in the
				//case of conditions that are identical but grouped differently
				//eg, two distinct return values:
				//  A AND (B AND C) != (A AND B) AND C 
			}
		}
		else if (exp instanceof ZConstant)
		{
			return null;
		}
		else if (exp instanceof ZQuery)
		{
			return null;
		}
		return retval;
	}
	
	/**
	 * Registers each function from HandleDBFunctions on the parser. Each entry is a String array
	 * with the name at index 0 and the argument count at index 1, both trimmed; a non-numeric
	 * count throws NumberFormatException.
	 */
	private void loadFunctions() throws AdhocReportException
	{
		HandleDBFunctions dbFunctionsHandler = new HandleDBFunctions();
		
		Collection functions = dbFunctionsHandler.getFunctions();
		
		for (Iterator itrFunctions = functions.iterator(); itrFunctions.hasNext();)
		{
			String[] function = (String [])itrFunctions.next();
			
			m_zp.addCustomFunction(function[0].trim(), Integer.parseInt(function[1].trim()));
		}
				
	}

	/**
	 * Merges the select and where maps from table to column names. Select columns come first and
	 * where-only columns are appended. Example: select person.cn, person.uid where person.uid =
	 * 'x' and account.eruid = 'y' gives person [cn, uid] and account [eruid].
	 */
	public HashMap getAllEntityColumns()
	{
		HashMap entityColumns = new HashMap();

		HashMap selectEntityColumns = getEntityColumnsFromSelect();
		// clone is shallow, so the select map's vectors are shared; merged entries copy the select
		// vector before adding to it, so the map from getEntityColumnsFromSelect is not altered.
		entityColumns = (HashMap) selectEntityColumns.clone();

		HashMap whereEntityColumns = getEntityColumnsFromWhere();

		Set keys = whereEntityColumns.keySet();

		Iterator itr = keys.iterator();

		while (itr.hasNext())
		{
			String key = (String) itr.next();
			if (entityColumns.containsKey(key))
			{
				Vector selectColumns = (Vector) entityColumns.remove(key);
				Vector whereColumns = (Vector) whereEntityColumns.get(key);
				Vector allColumns = (Vector) selectColumns.clone();

				for (Iterator itrWhereColumns = whereColumns.iterator();
					itrWhereColumns.hasNext();
					)
				{
					String whereColumn = (String) itrWhereColumns.next();

					if (!allColumns.contains(whereColumn))
					{
						allColumns.add(whereColumn);
					}
				}
				entityColumns.put(key, allColumns);
			}
			else
			{
				Vector whereColumns = (Vector) whereEntityColumns.get(key);
				entityColumns.put(key, whereColumns);
			}
		}
		return entityColumns;
	}

	/**
	 * Maps each table prefix to its distinct column names from the select list. A plain item uses
	 * its text, and an expression item uses every column name found inside it. Names without a
	 * dot, such as *, are skipped.
	 */
	public HashMap getEntityColumnsFromSelect()
	{
		HashMap entityColumns = new HashMap();

		Vector zSelectColumns = m_zq.getSelect();

		for (Iterator itr = zSelectColumns.iterator(); itr.hasNext();)
		{
			ZSelectItem zSelectColumn = (ZSelectItem) itr.next();
			Vector selectColumns = new Vector();

			if (!zSelectColumn.isExpression())
			{
				selectColumns.add(zSelectColumn.toString());
			}
			else
			{
				selectColumns =
					getColumnsFromExp(zSelectColumn.getExpression());
			}

			for (Iterator itrSelectColumns = selectColumns.iterator();
				itrSelectColumns.hasNext();
				)
			{
				String selectColumn = (String) itrSelectColumns.next();
				if (selectColumn.indexOf('.') < 0)
				{
					continue;
				}
				// Splits at the first dot only, so a.b.c becomes table a and column b.c.
				String tablePart =
					selectColumn.substring(
						0,
						selectColumn.indexOf('.'));
				String columnPart =
					selectColumn.substring(selectColumn.indexOf('.') + 1);

				if (entityColumns.containsKey(tablePart))
				{
					Vector columns = (Vector) entityColumns.remove(tablePart);

					if (!columns.contains(columnPart))
					{
						columns.add(columnPart);
					}
					entityColumns.put(tablePart, columns);
				}
				else
				{
					Vector columns = new Vector();
					columns.add(columnPart);
					entityColumns.put(tablePart, columns);
				}
			}
		}
		return entityColumns;
	}

	/**
	 * Same grouping as the select version, applied to the column names found in the where clause;
	 * with no where clause the map is empty.
	 */
	public HashMap getEntityColumnsFromWhere()
	{
		HashMap entityColumns = new HashMap();

		Vector whereColumns = getColumnsFromExp(m_zq.getWhere());

		if (whereColumns != null)
		{
			for (Iterator itr = whereColumns.iterator(); itr.hasNext();)
			{
				String whereColumn = (String) itr.next();
				if (whereColumn.indexOf('.') < 0)
				{
					continue;
				}
				String tablePart =
					whereColumn.substring(
						0,
						whereColumn.indexOf('.'));
				String columnPart =
					whereColumn.substring(whereColumn.indexOf('.') + 1);

				if (entityColumns.containsKey(tablePart))
				{
					Vector columns = (Vector) entityColumns.remove(tablePart);

					if (!columns.contains(columnPart))
					{
						columns.add(columnPart);
					}
					entityColumns.put(tablePart, columns);
				}
				else
				{
					Vector columns = new Vector();
					columns.add(columnPart);
					entityColumns.put(tablePart, columns);
				}
			}
		}
		return entityColumns;
	}

	public Vector getTables() throws ParseException
	{
		Vector tables = new Vector();

		ZQuery zq = m_zq;

		Vector zTables = zq.getFrom();

		for (Iterator itr = zTables.iterator(); itr.hasNext();)
		{
			ZFromItem zTable = (ZFromItem) itr.next();
			tables.add(zTable.toString());
		}

		return tables;
	}

	/**
	 * Collects distinct column names in first-seen order. A constant yields a vector holding its
	 * text only when its type is COLUMNNAME, otherwise an empty vector. An expression merges its
	 * operands' results. Anything else, including null or a subquery, returns null, which the
	 * ZExpression loop and getEntityColumnsFromWhere skip.
	 */
	private Vector getColumnsFromExp(ZExp exp)
	{
		Vector columns = null;

		if (exp instanceof ZConstant)
		{
			ZConstant zc = (ZConstant) exp;
			Vector column = new Vector();

			if (zc.getType() == ZConstant.COLUMNNAME)
			{
				column.add(zc.toString());
			}
			return column;
		}
		else if (exp instanceof ZExpression)
		{
			ZExpression op = (ZExpression) exp;
			int noOperands = op.nbOperands();

			columns = new Vector();

			for (int countOperands = 0;
				countOperands < noOperands;
				countOperands++)
			{
				Vector temp = getColumnsFromExp(op.getOperand(countOperands));
				if (temp == null)
				{
					continue;
				}

				for (Iterator itr = temp.iterator(); itr.hasNext();)
				{
					String tempZC = (String) itr.next();

					if (!columns.contains(tempZC))
					{
						columns.add(tempZC);
					}
				}
			}
		}

		return columns;
	}
}
