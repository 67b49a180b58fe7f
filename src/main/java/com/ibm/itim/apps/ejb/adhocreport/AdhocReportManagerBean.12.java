package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.Query;
import com.ibm.itim.adhocreport.QueryParser;
import com.ibm.itim.adhocreport.ReportColumn;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Session bean that rewrites ad hoc report queries from entity/attribute names to physical
 * table/column names, using ENTITY_COLUMN metadata either cached in a map or read through a JDBC
 * connection.
 */
public class AdhocReportManagerBean extends SessionBeanBase {

	/**
	 * Replace the entity and attribute to appropriate table name and column name
	 */

	private void replaceEntityByTables(Query query, Connection conn, HashMap columnsMap) throws SQLException {

		try {
			StringBuffer filter = new StringBuffer(query.getFilter());
			QueryParser qp = new QueryParser(query.toString());

			Vector tables = query.getTables();
			HashMap entCols = qp.getEntityColumnsFromWhere();

			Iterator itrKeys = entCols.keySet().iterator();
			String[] actualEntAttr = null;

			while (itrKeys.hasNext()) {
				String ent = (String) itrKeys.next();
				Collection columns = (Collection) entCols.get(ent);
				Iterator itrCols = columns.iterator();

				while (itrCols.hasNext()) {
					String attribute = (String) itrCols.next();
					actualEntAttr = Helper.getEntityAttrib(ent, attribute, columnsMap);

					// Multivalued attributes are left untouched in the filter and produce no table
					// entry.
					if (!isMultivalued(actualEntAttr[0], actualEntAttr[1], columnsMap)) {
						int idx = 0;

						while (idx < filter.length()) {
							// This is a plain substring search, so "Person.cn" also matches inside
							// "Person.cnx" or "XPerson.cn", and those are rewritten as well.
							idx = filter.toString().indexOf(new StringBuffer().append(ent).append(".").append(attribute).toString(), idx);

							if (idx == -1) {
								break;
							}

							int len = ent.length() + 1 + attribute.length();

							String newTabName = getTable(actualEntAttr[0], actualEntAttr[1], columnsMap);
							String col = getColumn(actualEntAttr[0], actualEntAttr[1], columnsMap);
							// Splices the mapped "table.column" over the matched
							// "entity.attribute" text; len is the width of the original match. For
							// example, "Person.cn" at idx 10 spans 9 characters and becomes
							// "PERSON_T.CN_COL".
							filter.replace(idx, idx + len, new StringBuffer().append(newTabName).append(".").append(col).toString());
							// Resumes the search after the inserted text, not the replaced text,
							// so a replacement containing the original pattern is not matched
							// again and cannot loop forever.
							idx = idx + newTabName.length() + 1 + col.length();

							if (!Helper.containsIgnoreCase(tables, newTabName)) {
								tables.add(newTabName);
							}

							// Once an entity is mapped to a different table, its own name is
							// dropped from the table list so it is not selected from as a table.
							// The name comparison ignores case, but the removal needs an exact
							// match.
							if (!newTabName.equalsIgnoreCase(ent)) {
								// Remove the previous entity from tables list
								if (Helper.containsIgnoreCase(tables, ent)) {
									tables.remove(ent);
								}
							}
						}
					}
				}
			}

			String funcname = null;
			StringTokenizer strtok = null;
			Vector coll = query.getColumns();
			Vector newColl = new Vector();

			Iterator itr = coll.iterator();

			while (itr.hasNext()) {
				ReportColumn rc = (ReportColumn) itr.next();
				String str = rc.getSource();

				// A source such as "max(Person.age)" is split into funcname "max" and the argument
				// "Person.age)". The trailing parenthesis is stripped below.
				if (str.indexOf("(") != -1) {
					strtok = new StringTokenizer(str, "(");
					funcname = strtok.nextToken();
					str = strtok.nextToken();
				} else {
					funcname = null;
				}

				// The source must contain "entity.attribute". Without a dot, nextToken throws, and
				// that is reported as an SQLException.
				strtok = new StringTokenizer(str, ".");
				String ent = strtok.nextToken();
				String attribute = strtok.nextToken();

				if (attribute.indexOf(")") != -1) {
					strtok = new StringTokenizer(attribute, ")");
					attribute = strtok.nextToken();
				}

				actualEntAttr = Helper.getEntityAttrib(ent, attribute, columnsMap);

				if (!isMultivalued(actualEntAttr[0], actualEntAttr[1], columnsMap)) {
					String newTabName = getTable(actualEntAttr[0], actualEntAttr[1], columnsMap);
					String col = getColumn(actualEntAttr[0], actualEntAttr[1], columnsMap);

					if (funcname == null) {
						str = new StringBuffer().append(newTabName).append(".").append(col).toString();
					} else {
						str = new StringBuffer().append(funcname).append("(").append(newTabName).append(".").append(col).append(")").toString();
					}

					rc.setSource(str);

					if (!Helper.containsIgnoreCase(tables, newTabName)) {
						tables.add(newTabName);
					}

					if (!newTabName.equalsIgnoreCase(ent)) {
						// Remove the previous entity from tables list
						if (Helper.containsIgnoreCase(tables, ent)) {
							tables.remove(ent);
						}
					}
				}

				// Every column is kept in its original order. Columns that are multivalued keep
				// their unmapped source.
				newColl.add(rc);
			}

			query.setFilter(filter.toString());
			query.setColumns(newColl);

			Vector newTablesList = new Vector();

			// This runs after both rewrites, so the list holds mapped table names plus any
			// remaining entity names. Entities get the table of their DN attribute.
			for (int i = 0; i < tables.size(); i++) {
				String ent = (String) tables.get(i);

				if (isITIMEntity(ent)) {
					String newTabName = getTable(ent, "DN", conn);
					newTablesList.add(newTabName);
				} else {
					newTablesList.add(ent);
				}
			}

			query.setTables(newTablesList);

		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * get tablename for specified entity and attribute from database
	 */
	private String getTable(String entity, String attr, Connection conn) throws SQLException {
		final String METHOD_NAME = "getTable";

		String result = null;

		// The provisioning policy membership attributes have no rows of their own and are looked
		// up under the erpolicymembership attribute instead.
		if (entity.equalsIgnoreCase("ProvisioningPolicy") && ((attr.equalsIgnoreCase("member_name")) || (attr.equalsIgnoreCase("member_roledn")))) {
			return getTable("ProvisioningPolicy", "erpolicymembership", conn);
		}

		String sqlQuery = new StringBuffer().append("SELECT ENTITY_COLUMN.TABLE_NAME ").append(" from ENTITY_COLUMN ").append(
				"where ENTITY_COLUMN.ENTITY_NAME = ? ").append(" AND ENTITY_COLUMN.ATTRIBUTE_NAME = ?").toString();

		PreparedStatement statement = conn.prepareStatement(sqlQuery);

		try {
			statement.setString(1, entity);
			statement.setString(2, attr);

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, new StringBuffer().append("sqlQuery = ").append(sqlQuery).toString());

			ResultSet resultSet = statement.executeQuery();

			try {

				if (resultSet.next()) {
					result = resultSet.getString(1);
				} else {
					// If no metadata row exists, the entity name itself is used as the table name.
					result = entity;
				}
			} finally {
				DBConnectionManager.safeClose(resultSet);
			}

		} finally {
			DBConnectionManager.safeClose(statement);
		}

		return result;
	}

	/**
	 * Map-based counterpart of the table lookup. Entity keys must match exactly, while attribute
	 * names are compared without regard to case, and the first match wins.
	 */
	private String getTable(String entity, String attr, HashMap colsMap) {

		if (entity.equalsIgnoreCase("ProvisioningPolicy") && ((attr.equalsIgnoreCase("member_name")) || (attr.equalsIgnoreCase("member_roledn")))) {
			// This is fixed here, whereas the connection-based lookup consults the database for
			// erpolicymembership.
			return "provpolicy_membership";
		}

		if (colsMap.containsKey(entity)) {
			Collection columns = (Collection) colsMap.get(entity);
			Iterator itrCols = columns.iterator();

			while (itrCols.hasNext()) {
				ColumnWrapper cw = (ColumnWrapper) itrCols.next();

				if (cw.getAttributeName().equalsIgnoreCase(attr)) {
					return cw.getTableName();
				}
			}
		}

		return entity;
	}

	/**
	 * get column for the specified entity and attribute
	 */
	private String getColumn(String entity, String attr, Connection conn) throws SQLException {
		final String METHOD_NAME = "getColumn";

		String result = null;

		if (entity.equalsIgnoreCase("ProvisioningPolicy") && ((attr.equalsIgnoreCase("member_name")) || (attr.equalsIgnoreCase("member_roledn")))) {
			return attr;
		}

		String sqlQuery = new StringBuffer().append("SELECT ENTITY_COLUMN.COLUMN_NAME ").append(" from ENTITY_COLUMN ").append("where ((ENTITY_COLUMN.ENTITY_NAME = ?").append(
				") AND (ENTITY_COLUMN.ATTRIBUTE_NAME = ?").append("))").toString();

		PreparedStatement statement = conn.prepareStatement(sqlQuery);

		try {
			statement.setString(1, entity);
			statement.setString(2, attr);

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, new StringBuffer().append("sqlQuery = ").append(sqlQuery).toString());

			ResultSet resultSet = statement.executeQuery();

			try {

				if (resultSet.next()) {
					result = resultSet.getString(1);
				} else {
					// If no metadata row exists, the attribute name is used as the column name.
					result = attr;
				}
			} finally {
				DBConnectionManager.safeClose(resultSet);
			}

		} finally {
			DBConnectionManager.safeClose(statement);
		}

		return result;
	}

	private String getColumn(String entity, String attr, HashMap colsMap) {

		if (entity.equalsIgnoreCase("ProvisioningPolicy") && ((attr.equalsIgnoreCase("member_name")) || (attr.equalsIgnoreCase("member_roledn")))) {
			return attr;
		}

		if (colsMap.containsKey(entity)) {
			Collection columns = (Collection) colsMap.get(entity);
			Iterator itrCols = columns.iterator();

			while (itrCols.hasNext()) {
				ColumnWrapper cw = (ColumnWrapper) itrCols.next();

				if (cw.getAttributeName().equalsIgnoreCase(attr)) {
					return cw.getColumnName();
				}
			}
		}

		return attr;
	}

	/**
	 * check whether the specified attribute of the entity is multivalued
	 */
	private boolean isMultivalued(String entity, String attr, Connection conn) throws SQLException {
		boolean retval = false;
		String attributeInDB = attr;

		if (entity.equalsIgnoreCase("ProvisioningPolicy") && ((attr.equalsIgnoreCase("member_name")) || (attr.equalsIgnoreCase("member_roledn")))) {
			attributeInDB = "erpolicymembership";
		}

		String sqlQuery = new StringBuffer().append("select ENTITY_COLUMN.MULTI_VALUED FROM ENTITY_COLUMN WHERE ").append("ENTITY_COLUMN.ENTITY_NAME = ?").append(" AND ")
				.append("ENTITY_COLUMN.ATTRIBUTE_NAME = ?").toString();

		PreparedStatement stmt = conn.prepareStatement(sqlQuery);

		try {
			stmt.setString(1, entity);
			stmt.setString(2, attributeInDB);

			ResultSet rs = stmt.executeQuery();

			try {

				boolean exists = rs.next();

				if (exists) {
					// Only the value "Y", which is case-sensitive, counts as multivalued, and a
					// missing row means single-valued. A null column value would throw here.
					retval = rs.getString(1).equals("Y");
				}
			} finally {
				DBConnectionManager.safeClose(rs);
			}
		} finally {
			DBConnectionManager.safeClose(stmt);
		}

		return retval;
	}

	private boolean isMultivalued(String entity, String attr, HashMap colsMap) {

		// DN is always treated as single-valued, so it is always mapped directly.
		if (attr.equalsIgnoreCase("DN")) {
			return false;
		}

		if (entity.equalsIgnoreCase("ProvisioningPolicy") && ((attr.equalsIgnoreCase("member_name")) || (attr.equalsIgnoreCase("member_roledn")))) {
			attr = "erpolicymembership";
		}

		if (colsMap.containsKey(entity)) {
			Collection columns = (Collection) colsMap.get(entity);

			// An entity key may be present with a null collection, and that is treated as
			// single-valued.
			if (columns == null) {
				return false;
			}

			Iterator itrCols = columns.iterator();

			while (itrCols.hasNext()) {
				ColumnWrapper cw = (ColumnWrapper) itrCols.next();

				if (cw.getAttributeName().equalsIgnoreCase(attr)) {
					return cw.isMultiValued();
				}
			}
		}

		return false;
	}

	/**
	 * Returns the argument inside a function call, for example "count(Person.cn)" gives
	 * "Person.cn", or null when there is no "(".
	 */
	private String extractFromFunction(String str) {

		StringBuffer retval = new StringBuffer();

		StringTokenizer strtok = null;
		boolean functionUsed = false;

		if (str.indexOf("(") != -1) {
			functionUsed = true;
			strtok = new StringTokenizer(str, "(");

			str = strtok.nextToken();
			// Only the text between the first "(" and the next "(" is kept, so nested calls are
			// not unwrapped.
			str = strtok.nextToken();
		}

		if (str.indexOf(")") != -1) {
			strtok = new StringTokenizer(str, ")");

			str = strtok.nextToken();
		}

		if (functionUsed) {
			retval.append(str);
		} else {
			return null;
		}

		return retval.toString();
	}
}
