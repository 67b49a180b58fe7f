package com.ibm.itim.apps.ejb.adhocreport;
import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.Query;
import com.ibm.itim.adhocreport.QueryParser;
import com.ibm.itim.adhocreport.ReportColumn;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class AdhocReportManagerBean extends SessionBeanBase {

	private static String reportCriteria = "reportCriteria";
	private static String datePrinted = "datePrinted";
	private static String timePrinted = "timePrinted";
	private static String timeZone = "timeZone";
	private static String userInputInHeader = "userInputInHeader";
	private static String END_OF_LINE = "\n";
	private static String QUOTE = "\"";
	private static String COMMA = ",";

	/**
	 * Builds the report as CSV text: a criteria block, a header row of non-suppressed column
	 * labels, then one line per result row. Every field is quoted with embedded quotes processed,
	 * and cols must be in the same order as the result-set columns.
	 */
	private String getDataXMLInCSV(AuthenticationObject signedToken, int reportID, ResultSet results, Collection cols, int numCols, boolean isSystemAdministrator, Locale locale,
	                               Vector userInputValues, Vector userInputSummary, Double userOffset, Object[] reportColInfoForSelf) throws SQLException,
	                                                                                                                                 RemoteException, NamingException,
	                                                                                                                                 CreateException,
	                                                                                                                                 ApplicationException {

		I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
		StringBuffer returnXML = new StringBuffer();
		StringTokenizer strtok = null;
		String col = null;
		ReportColumn rc = null;

		DistinguishedName user = signedToken.getUserDN();
		DistinguishedName person = SynchronizationHelper.getPersonDN(user);
		String personDN = person.toString();
		String userProfile = "";

		// Any failure to read the person's profile aborts the whole report as an
		// ApplicationException.
		try {
			userProfile = ModelObjectHelper.getDirectoryObject(person).getProfile().getName();
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDataXMLInCSV", e, e.getMessage());
			throw new com.ibm.itim.apps.ApplicationException(e.getMessage(), e);
		}

		returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(reportCriteria)) + QUOTE);
		returnXML.append(END_OF_LINE);
		returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(datePrinted)) + QUOTE);
		returnXML.append(COMMA);
		returnXML.append(QUOTE + Helper.getClientDateInStringFormat(locale, userOffset) + QUOTE);
		returnXML.append(END_OF_LINE);
		returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(timePrinted)) + QUOTE);
		returnXML.append(COMMA);
		returnXML.append(QUOTE + Helper.getClientTimeInStringFormat(locale, userOffset) + QUOTE);
		returnXML.append(END_OF_LINE);
		returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(timeZone)) + QUOTE);
		returnXML.append(COMMA);
		returnXML.append(QUOTE + Helper.getClientTimeZoneInStringFormat(locale, userOffset) + QUOTE);
		returnXML.append(END_OF_LINE);

		// Each user input produces its own header line of the form label, "name = value".
		StringBuffer userInputSummarySB = new StringBuffer();
		for (int i = 0; i < userInputSummary.size(); i++) {
			Object[] userInputSummaryArr = (Object[]) userInputSummary.get(i);
			String input = userInputSummaryArr[0] + " = " + userInputSummaryArr[1];
			returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(userInputInHeader)) + QUOTE);
			returnXML.append(COMMA);
			returnXML.append(QUOTE + processDoubleQuotes(input) + QUOTE);
			returnXML.append(END_OF_LINE);
		}

		// Two line ends leave a blank line between the criteria block and the column header row.
		returnXML.append(END_OF_LINE);
		returnXML.append(END_OF_LINE);

		Vector colSource = new Vector();
		HashMap removeFromReport = getColumnsToBeRemoved(reportID, userInputValues, signedToken);
		Vector indexOfRemoveFromReport = new Vector();

		AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome",
		    AdhocSchemaManagerHome.class);
		AdhocSchemaManager schemaManager = schemaManagerHome.create(locale);

		Iterator itrCols = cols.iterator();
		int columnIndex = 1;
		while (itrCols.hasNext()) {

			boolean toBeSuppressed = false;
			rc = (ReportColumn) itrCols.next();
			String colSrc = rc.getSource();

			// Every component starts as "-1" so a source that getComponentsOfSource does not fill
			// still leaves non-null entries for the lookups and comparisons below.
			String[] componentsOfSource = { "-1", "-1", "-1" };

			componentsOfSource[0] = "-1";
			componentsOfSource[1] = "-1";
			componentsOfSource[2] = "-1";

			Helper.getComponentsOfSource(rc.getSource(), componentsOfSource);

			ColumnWrapper colWrapper = schemaManager.getResolvedEntityAttribute(signedToken, componentsOfSource[1], componentsOfSource[2]);
			String entityName = "";
			String columnName = "";
			
			// When the schema manager cannot resolve the pair, the parsed entity and attribute are
			// used as they are.
			if(colWrapper == null){
				entityName = componentsOfSource[1];
				columnName = componentsOfSource[2];
			}else{
				entityName = colWrapper.getEntityName();
				columnName = colWrapper.getAttributeName();
			}
			
			String[] temp = { entityName, columnName };
			colSource.add(temp);

			col = rc.getName();
			// Only qualified names containing a dot past the first character are rebuilt from
			// entity and attribute labels.
			if (col.indexOf(".") > 0) {

				// For member_name and member_roledn the label is taken from the raw source
				// attribute rather than the resolved one.
				if (componentsOfSource[2].equalsIgnoreCase("member_name") || componentsOfSource[2].equalsIgnoreCase("member_roledn")) {
					col = Helper.getLabel(entityName, locale) + " " + Helper.getLabel(componentsOfSource[2], locale); //entity.column
				} else {
					col = Helper.getLabel(entityName, locale) + " " + Helper.getLabel(columnName, locale); //entity.column
				}
				// A non-empty first component is a function name that wraps the label, for example
				// "Count(Person Name)".
				if (componentsOfSource[0].length() > 0) {
					col = Helper.getLabel(componentsOfSource[0], locale) + "(" + col + ")";
				}
			}else{
				col = Helper.getLabel(col, locale);
			}

			toBeSuppressed = checkIfToBeSuppressed(entityName, columnName, removeFromReport);
			if (!toBeSuppressed) {
				
				// Like the data rows, the separator depends on position, not on whether an earlier
				// header was written.
				if (columnIndex > 1) {
					returnXML.append(COMMA);
				}
				returnXML.append(QUOTE + processDoubleQuotes(col) + QUOTE);

			} else {
				// Record 1-based positions of suppressed columns; the data loop skips the same
				// positions so header and values stay aligned.
				indexOfRemoveFromReport.add(new Integer(columnIndex));
			}

			columnIndex++;
		}

		returnXML.append(END_OF_LINE);
		returnXML.append(END_OF_LINE);

		int colIndex = 0;
		boolean suppress = false;
		while (results.next()) {
			String value = null;
			int j = 0;
			colIndex = 0;
			suppress = false;

			while (j < numCols) {
				suppress = false;
				if (isSystemAdministrator) {
					value = results.getString(j + 1);

					if (isPresent(indexOfRemoveFromReport, j + 1)) {
						suppress = true;
					}
					j++;

				} else {
					String[] selfInfo = null;
					// reportColInfoForSelf is indexed by report column; a null entry passes a null
					// selfInfo to getValue.
					Object arrElement = reportColInfoForSelf[colIndex];
					if (null != arrElement) {
						selfInfo = (String[]) arrElement;
					}

					value = getValue(personDN, userProfile, selfInfo, results, j, adhoclabels);

					// Suppression indexes are 1-based report column positions recorded in the
					// header loop, so colIndex + 1 matches them for non-administrators, while
					// administrators use j + 1 because there one result column equals one report
					// column.
					if (isPresent(indexOfRemoveFromReport, colIndex + 1)) {
						suppress = true;
					}

					// each column occupies 8 result columns for non-administrators
					j += 8;

				}

				if (!suppress) {
					String[] temp = (String[]) colSource.get(colIndex);

					if (temp[0].equalsIgnoreCase("ProvisioningPolicy") && temp[1].equalsIgnoreCase("erpolicymembership") && "provisioningMemberTypeAllPerson".equalsIgnoreCase(value)) {
						value = Helper.getLabel(value, locale);
					} else if (UserInputUtil.isDateField(temp[0] + "." + temp[1])) {
						value = Helper.convertDBDateToClientDate(userOffset, locale, value);
					} else {
						String widget = UserInputUtil.getWidget(temp[0], temp[1]);
						if (widget.equals("dropdown") || widget.equals("aciCategoryDropdown")
						    || widget.equals("aciTargetDropdown")) {
							String label = Helper.getLabel((temp[0] + "." + temp[1] + "." + value).toLowerCase(), locale);

							// The lookup key is lower-cased, so a label equal to the key ignoring
							// case means no translation exists and the raw value is kept.
							if (!label.equalsIgnoreCase((temp[0] + "." + temp[1] + "." + value))) {
								value = label;
							}
						} else if (widget.equals("searchServicetype")) {
							value = Helper.getLabel(value, locale);
						}
					}

					if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
						String logString = "value = " + value;
						traceLogger.text(Level.DEBUG_MAX, this, "getDataXMLInCSV", logString);
					}

					// Null values are written as an empty quoted field rather than the text
					// "null".
					if (value == null) {
						value = "";
					}

					// The comma is keyed on colIndex, not on columns already written, so if the
					// first column is suppressed the row starts with a comma and no longer lines
					// up with the header.
					if (colIndex > 0) {
						returnXML.append(COMMA);
					}
					returnXML.append(QUOTE);
					returnXML.append(processDoubleQuotes(value));
					returnXML.append(QUOTE);
				}
				colIndex++;
			}

			returnXML.append(END_OF_LINE);
		}

		traceLogger.text(Level.DEBUG_MAX, this, "getDataXMLInCSV", "ReportXML  = " + returnXML.toString());
		return returnXML.toString();
	}

	/**
	 * Replaces each "lhs '_USERINPUT_'" in the query with a "?" placeholder, or
	 * "lhs('_USERINPUT_'" with a cast parameter. Each condition is tried once per union component,
	 * so each pass replaces at most one occurrence per condition.
	 */
	private String replaceUserInputs(String query, Vector userInputConditions, int noOfUnionComponents, HashMap columnsMap) {
		String filter = query;

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "replaceUserInputs", "filter = " + filter );
		
		if(userInputConditions != null) {
			for (int i = 0; i < noOfUnionComponents; i++) {
				for (int conditionNo = 0; conditionNo < userInputConditions.size(); conditionNo++) {
					String lhs = (String) userInputConditions.get(conditionNo);
					lhs = modifyValueForMultiValued(lhs, columnsMap);
					lhs = replaceEntityByTables(lhs, columnsMap);
				
					String cond = lhs + " ?";
					String compareTo = lhs + " " + "'_USERINPUT_'";
		
					// Matching is case-insensitive: both sides are lower-cased before comparison.
					int idx = filter.toUpperCase().toLowerCase().indexOf(compareTo.toUpperCase().toLowerCase());
					if (idx != -1) {
						// Index 0 is handled apart only to avoid an empty prefix; the result is
						// the same as the general branch.
						if (idx == 0) {
							// The skipped length is lhs, one space and the literal, for example
							// "P.NAME '_USERINPUT_'" of 20 characters becomes "P.NAME ?".
							filter = cond + filter.substring(idx + lhs.length() + "'_USERINPUT_'".length() + 1);
						} else {
							filter = filter.substring(0, idx) + cond + filter.substring(idx + lhs.length() + "'_USERINPUT_'".length() + 1);
						}
					} else {
						// The function form binds the parameter through a VARCHAR cast of length
						// 2192; the "+ 1" below skips the "(" in place of the space.
						cond = lhs + "(CAST(? AS VARCHAR(" + 2192 + "))";
						compareTo = lhs + "(" + "'_USERINPUT_'";
		
						idx = filter.toUpperCase().toLowerCase().indexOf(compareTo.toUpperCase().toLowerCase());
						if (idx != -1) {
							if (idx == 0) {
								filter = cond + filter.substring(idx + lhs.length() + "'_USERINPUT_'".length() + 1);
							} else {
								filter = filter.substring(0, idx) + cond + filter.substring(idx + lhs.length() + "'_USERINPUT_'".length() + 1);
							}
						}
					}
				}
			}
		}
		
		return filter;
	}

	/**
	 * Rewrites the leading entity.attribute token of a condition to its multivalued table and
	 * column, keeping any function wrapper and the rest of the condition. Non-multivalued
	 * references are returned unchanged. The first token must contain a dot, or nextToken throws.
	 */
	private String modifyValueForMultiValued(String cond, HashMap columnsMap) {
		String funcname = null;
		StringTokenizer strtok = new StringTokenizer(cond);
		String str = strtok.nextToken();
		String remaining = "";
		String[] actualEntAttr = null;
		
		while(strtok.hasMoreTokens()){
			remaining += " "+ strtok.nextToken();
		}

		// check for function
		if (str.indexOf("(") != -1) {
			strtok = new StringTokenizer(str, "(");
			funcname = strtok.nextToken();
			str = strtok.nextToken(); //entity.attribute
		} else {
			funcname = null;
		}

		strtok = new StringTokenizer(str, ".");
		String ent = strtok.nextToken();
		String attribute = strtok.nextToken();
		
		if(attribute.indexOf(")") != -1){
			strtok = new StringTokenizer(attribute, ")");
			attribute = strtok.nextToken();
		}

		actualEntAttr = Helper.getEntityAttrib(ent, attribute, columnsMap);

		if (isMultivalued(actualEntAttr[0], actualEntAttr[1], columnsMap)) {
			String newTable = getTable(actualEntAttr[0], actualEntAttr[1], columnsMap);
			String col = getColumn(actualEntAttr[0], actualEntAttr[1], columnsMap);

			if (funcname == null) {
				str = newTable + "." + col;
			} else {
				str = funcname + "(" + newTable + "." + col + ")";
			}
			
			return str + remaining;
		}

		return cond;
	}

	/**
	 * Counterpart of modifyValueForMultiValued: rewrites only non-multivalued references to their
	 * mapped table and column, so calling both in turn maps every reference once.
	 */
	private String replaceEntityByTables(String cond, HashMap columnsMap) {
		String funcname = null;
		StringTokenizer strtok = new StringTokenizer(cond);
		String str = strtok.nextToken();
		String remaining = "";
		String[] actualEntAttr = null;
		
		while(strtok.hasMoreTokens()){
			remaining += " "+ strtok.nextToken();
		}

		// check for function
		if (str.indexOf("(") != -1) {
			strtok = new StringTokenizer(str, "(");
			funcname = strtok.nextToken();
			str = strtok.nextToken(); //entity.attribute
		} else {
			funcname = null;
		}

		strtok = new StringTokenizer(str, ".");
		String ent = strtok.nextToken();
		String attribute = strtok.nextToken();
		
		if(attribute.indexOf(")") != -1){
			strtok = new StringTokenizer(attribute, ")");
			attribute = strtok.nextToken();
		}

		actualEntAttr = Helper.getEntityAttrib(ent, attribute, columnsMap);

		if (!isMultivalued(actualEntAttr[0], actualEntAttr[1], columnsMap)) {
			String newTable = getTable(actualEntAttr[0], actualEntAttr[1], columnsMap);
			String col = getColumn(actualEntAttr[0], actualEntAttr[1], columnsMap);

			if (funcname == null) {
				str = newTable + "." + col;
			} else {
				str = funcname + "(" + newTable + "." + col + ")";
			}
			
			return str + remaining;
		}

		return cond;
	}

	/**
	 * Points multivalued attributes in the filter and the selected columns at their own tables,
	 * adds a DN join to the parent entity's table, and registers both tables. The query is changed
	 * in place, and any failure becomes an AdhocReportException that keeps only the message.
	 */
	private void modifyQueryForMultivaluedAttribs(Query query, Connection conn, HashMap columnsMap) throws AdhocReportException {
		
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
					
					if (isMultivalued(actualEntAttr[0], actualEntAttr[1], columnsMap) && filter.toString().indexOf(ent + "." + attribute) != -1) {
						
						int len = ent.length() + 1 + attribute.length();
						String newTabName = getTable(actualEntAttr[0], actualEntAttr[1], columnsMap);
						String col = getColumn(actualEntAttr[0], actualEntAttr[1], columnsMap);

						String findExpression = ent + "." + attribute;
						String replaceExpression = newTabName + "." + col;
						int index = filter.indexOf(findExpression);

						// Searching again after the inserted text keeps the loop from re-matching
						// inside a replacement that itself contains the search expression.
						while (index < filter.length() && index != -1) {
							filter.replace(index, index + findExpression.length(), replaceExpression);
							index = filter.indexOf(findExpression, index + replaceExpression.length());
						}
						String parentEntityTable = getTable(actualEntAttr[0], "DN", columnsMap);

						// The join is added only once per table pair, so repeated attributes from
						// the same table do not duplicate it.
						if (filter.toString().indexOf(parentEntityTable + ".DN = " + newTabName + ".DN") == -1) {
							filter.insert(0, parentEntityTable + ".DN = " + newTabName + ".DN AND ");
						}

						if (!tables.contains(newTabName)) {
							tables.add(newTabName);
						}

						// Table names may differ in case, so the parent table is checked
						// case-insensitively, unlike the exact check just above.
						if (!Helper.containsIgnoreCase(tables, parentEntityTable)) { //case insensitive contains
							tables.add(parentEntityTable);
						}
					}
				}
			}
			
			String funcname = null;
			StringTokenizer strtok = null;
			Vector coll = query.getColumns();
			Vector newColl = new Vector(); //modified coll
			Iterator itr = coll.iterator();

			while (itr.hasNext()) {
				ReportColumn rc = (ReportColumn) itr.next();
				String str = rc.getSource();

				// check for function
				if (str.indexOf("(") != -1) {
					strtok = new StringTokenizer(str, "(");
					funcname = strtok.nextToken();
					str = strtok.nextToken(); //entity.attribute
				} else {
					funcname = null;
				}

				strtok = new StringTokenizer(str, ".");
				String ent = strtok.nextToken();
				String attribute = strtok.nextToken();
				
				if(attribute.indexOf(")") != -1){
					strtok = new StringTokenizer(attribute, ")");
					attribute = strtok.nextToken();
				}
				
				actualEntAttr = Helper.getEntityAttrib(ent, attribute, columnsMap);

				if (isMultivalued(actualEntAttr[0], actualEntAttr[1], columnsMap)) {
					String newTabName = getTable(actualEntAttr[0], actualEntAttr[1], columnsMap);
					String col = getColumn(actualEntAttr[0], actualEntAttr[1], columnsMap);
					
					if (funcname == null) {
						str = newTabName + "." + col;
					} else {
						str = funcname + "(" + newTabName + "." + col + ")";
					}
					rc.setSource(str);

					String parentEntityTable = getTable(actualEntAttr[0], "DN", columnsMap);

					// An empty filter takes the join with no trailing AND, so the WHERE clause
					// stays valid.
					if (filter.toString().trim().equals("")) {
						filter.insert(0, parentEntityTable + ".DN = " + newTabName + ".DN");
					} else if (filter.toString().indexOf(ent + ".DN = " + newTabName + ".DN") == -1) {
						filter.insert(0, parentEntityTable + ".DN = " + newTabName + ".DN AND ");
					}

					if (!tables.contains(newTabName)) {
						tables.add(newTabName);
					}

					if (!Helper.containsIgnoreCase(tables, parentEntityTable)) { //case insensitive contains
						tables.add(parentEntityTable);
					}
				}

				newColl.add(rc);
			}

			query.setFilter(filter.toString());
			query.setColumns(newColl);
			query.setTables(tables);
		} catch (Exception e) {
			throw new AdhocReportException(e.getMessage());
		}
	}

}
