package com.ibm.itim.apps.ejb.adhocreport;
import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.AdhocReportTemplate;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.HandleDBFunctions;
import com.ibm.itim.adhocreport.Query;
import com.ibm.itim.adhocreport.QueryParser;
import com.ibm.itim.adhocreport.ReportColumn;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

public class AdhocReportManagerBean extends SessionBeanBase {

	private static String reportCriteria = "reportCriteria";
	private static String datePrinted = "datePrinted";
	private static String timePrinted = "timePrinted";
	private static String timeZone = "timeZone";

	private static String datePrintedValue = "datePrintedValue";
	private static String timePrintedValue = "timePrintedValue";
	private static String timeZoneValue = "timeZoneValue";

	private static String userInputInHeader = "userInputInHeader";
	private static int PAGE_WIDTH = 25;

	private String getRowXML(String title, String value) {

		StringBuffer returnXML = new StringBuffer();

		Tag row = new Tag("Row");
		returnXML.append(row.open());
		Tag rowHeading = new Tag("RowHeading", title);
		returnXML.append(rowHeading.toString());
		Tag rowValue = new Tag("RowValue", value);
		returnXML.append(rowValue.toString());
		returnXML.append(row.close());

		return returnXML.toString();
	}

	private String getRowXML(String title, String value, int stringRequired) {

		StringBuffer returnXML = new StringBuffer();
		Tag row = new Tag("Row");
		returnXML.append(row.open());
		Tag rowHeading = new Tag("RowHeading", title);
		returnXML.append(rowHeading.toString());
		Tag rowValue;
		// 0 and 1 select the two convertBidi modes. Any other value, such as the 2 used for
		// Arabic, leaves the value unconverted.
		if (stringRequired == 0) {
			rowValue = new Tag("RowValue", convertBidi(value, false));

		} else if (stringRequired == 1) {

			rowValue = new Tag("RowValue", convertBidi(value, true));

		} else {
			rowValue = new Tag("RowValue", value);
		}
		returnXML.append(rowValue.toString());
		returnXML.append(row.close());

		return returnXML.toString();

	}

	private String fetchData(AdhocReportTemplate reportTemplate,
			boolean isSystemAdministrator,
			AuthenticationObject signedToken, Connection conn,
			Vector userInputConditions, Vector userInputValues,
			Vector userInputSummary,
			Locale locale, String csvOrPdf, Double userOffset)
			throws AdhocReportException, SQLException, RemoteException, NamingException, CreateException, RemoveException, IOException, ApplicationException, FilterConversionSQLException {

		AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory
		.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome",
				AdhocSchemaManagerHome.class);
		AdhocSchemaManager schemaManager = schemaManagerHome.create(locale);
		HashMap columnsMap = schemaManager.getColumns(signedToken, true);

		Query query = reportTemplate.getReportXML().getQuery();
		query = encloseQueryFilter(query);
		Collection cols = query.getColumns();
		int numCols = cols.size();
		Object[] reportColInfoForSelf = new Object[numCols];
		//if user is not an system administrator, 8 columns to be fetched for
		//each column in the report
		if (!isSystemAdministrator) {
			// Non-administrators get eight SQL columns per report column (value plus permission
			// data read by getValue), so numCols is the real result-set width.
			// reportColInfoForSelf keeps the report-column count allocated just above.
			numCols = numCols * 8;
		}
		String returnXML;

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "fetchData",
				"before update = " + query.toString());
		QueryParser qp = null;
		qp = new QueryParser(reportTemplate.getReportXML().getQuery()
				.toString());
		HashMap entityColumns = qp.getAllEntityColumns();

		// A one-element array so that generateUserQuery can hand back the number of UNION
		// components. Only non-administrators use it, because replaceUserInputs and fetchResultset
		// must repeat the user inputs once per component.
		int[] noOfUnions = new int[1];
		noOfUnions[0] = 1;
		String queryStr = generateUserQuery(entityColumns, query,
				isSystemAdministrator, signedToken, conn, true, locale,
				noOfUnions, reportColInfoForSelf, columnsMap);
		int noOfUnionComponents = 1;
		if (!isSystemAdministrator)
			noOfUnionComponents = noOfUnions[0];
		traceLogger.text(Level.DEBUG_MAX, this, "fetchData",
				" After update = " + queryStr);
		for (int i = 0; i < userInputValues.size(); i++) {
			traceLogger.text(Level.DEBUG_MAX, this, "fetchData", "input = " + userInputValues.get(i));
		}

		queryStr = replaceUserInputs(queryStr, userInputConditions,
				noOfUnionComponents, columnsMap);
		traceLogger.text(Level.DEBUG_MAX, this, "fetchData",
				"userInputConditions=" + userInputConditions.toString());
		traceLogger.text(Level.DEBUG_MAX, this, "fetchData",
				"queryStr after replacing userInputs = " + queryStr);

		// Runs after the user inputs are replaced so that the owner prefix is added to the fully
		// built SQL text.
		queryStr = modifyFunctions(queryStr);

		ResultSet results = null;
		PreparedStatement stmt = null;
		returnXML = "";

		int reportID = reportTemplate.getId();

		// Reports with id 13 and 4 get DISTINCT on their first SELECT only. replaceFirst matches
		// case-insensitively, so a lowercase "select" also becomes "SELECT DISTINCT".
		if (13 == reportID || 4 == reportID) {
			Pattern p = Pattern.compile("select", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(queryStr);
			queryStr = m.replaceFirst("SELECT DISTINCT");
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "fetchData", "Added DISTINCT to the SELECT clause!");
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "fetchData", "queryStr after adding DISTINCT = " + queryStr);
		}

		int numHits = 0;
		try {
			// The record count is checked only for non-CSV output
			if (!csvOrPdf.equals("csv")) {

				String countQuery = createCountQuery(queryStr);
				traceLogger.text(Level.DEBUG_MAX, this, "fetchData",
						"count query = " + countQuery);
				stmt = conn.prepareStatement(countQuery);

				results = fetchResultset(signedToken, userInputValues,
						stmt, locale, noOfUnionComponents);
				if (results.next()) {
					numHits = results.getInt(1);
				}

				checkRecordCount(numHits);
				traceLogger.text(Level.DEBUG_MAX, this, "fetchData",
						"hits in report = " + numHits);
				traceLogger
						.text(Level.DEBUG_MAX, this, "fetchData",
								"after update = " + queryStr);
			}
			// The same statement variable is reused, so the count statement and its result set are
			// not closed in the finally block. Only the last statement and result set are closed
			// there.
			stmt = conn.prepareStatement(queryStr);

			results = fetchResultset(signedToken,
					userInputValues, stmt, locale, noOfUnionComponents);

			// Any value other than "pdf", including "csv", produces CSV output.
			if (csvOrPdf.equals("pdf")) {
				returnXML = getReportXML(signedToken, results, numHits,
						reportTemplate, cols, numCols,
						isSystemAdministrator,
						locale, userInputValues, userInputSummary,
						userOffset, reportColInfoForSelf);
			}

			else {
				returnXML = getDataXMLInCSV(signedToken,
						reportTemplate.getId(), results, cols,
						numCols, isSystemAdministrator,
						locale, userInputValues,
						userInputSummary, userOffset, reportColInfoForSelf);
			}
		} finally {
			DBConnectionManager.safeClose(results);
			DBConnectionManager.safeClose(stmt);
		}
		return returnXML;
	}

	private String getReportXML(AuthenticationObject signedToken,
			ResultSet results, int numHits,
			AdhocReportTemplate reportTemplate, Collection cols, int numCols,
			boolean isSystemAdministrator, Locale locale,
			Vector userInputValues, Vector userInputSummary, Double userOffset,
			Object[] reportColInfoForSelf) throws SQLException,
			RemoteException, NamingException, CreateException,
			ApplicationException, RemoveException {

		StringBuffer returnXML = new StringBuffer();
		boolean isArabic = locale.getDisplayLanguage().toLowerCase()
				.startsWith("arab");
		int stringRequired = 0;
		String locLang = locale.getLanguage();
		if (locLang != null) {
			// These comparisons use == on strings. They work only when getLanguage returns the
			// interned constant. 2 selects the Arabic form of the messages and 1 the Hebrew form.
			if (locLang == "ar") {
				stringRequired = 2;
			} else if (locLang == "he" || locLang == "iw") {
				stringRequired = 1;
			}
		}

		// get the user DN
		DistinguishedName user = signedToken.getUserDN();
		// get the person
		DistinguishedName person = SynchronizationHelper.getPersonDN(user);
		// transform the DN to string for the comparison
		String personDN = person.toString();
		// profile name of the person
		String userProfile = "";
		try {
			userProfile = ModelObjectHelper.getDirectoryObject(person)
					.getProfile().getName();
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"getReportXML", e, (e.getMessage()));
			// Without the person's profile name the self-permission check in getValue cannot be
			// evaluated, so report generation is aborted.
			throw new ApplicationException(e.getMessage(), e);
		}
		Vector colSource = new Vector();
		// get the label for the columns
		StringTokenizer strtok = null;
		String col = null;
		ReportColumn rc = null;
		int pageWidth = 0;
		Iterator itrCols = cols.iterator();
		while (itrCols.hasNext()) {
			rc = (ReportColumn) itrCols.next();
			pageWidth = pageWidth + rc.getWidth();

		}

		// Five units of margin are added to the summed column widths, and the result is never less
		// than PAGE_WIDTH (25). Example: widths 6 and 8 give 19, so 25 is used.
		pageWidth = pageWidth + 5;
		Tag pages = new Tag("Pages");
		if (pageWidth < PAGE_WIDTH) {
			pages.addAttribute("Width", PAGE_WIDTH + "");
		} else {
			pages.addAttribute("Width", "" + pageWidth);
		}

		HashMap removeFromReport = getColumnsToBeRemoved(reportTemplate
				.getId(), userInputValues, signedToken);

		pages.addAttribute("Font", "arial");

		returnXML.append(pages.open());

		Tag page = new Tag("Page");
		returnXML.append(page.open());

		I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
		// add page header
		Tag copyright = null;
		copyright = new Tag("copyright", adhoclabels.getMessage(
				"copyright", stringRequired));
		returnXML.append(copyright.toString());

		Tag pageHeader = new Tag("PageHeader");
		returnXML.append(pageHeader.open());

		returnXML.append(pageHeader.close());

		Tag body = null;
		// With no hits the Body carries the "noDataMessage" text. Column headings are still
		// written after it.
		if (numHits == 0) {
			body = new Tag("Body", adhoclabels.getMessage(
					"noDataMessage", stringRequired));
		} else {
			body = new Tag("Body");
		}

		body.addAttribute(reportCriteria,
				adhoclabels.getMessage(reportCriteria, stringRequired));
		body.addAttribute(datePrinted,
				adhoclabels.getMessage(datePrinted, stringRequired));
		body.addAttribute(timePrinted,
				adhoclabels.getMessage(timePrinted, stringRequired));
		body.addAttribute(timeZone,
				adhoclabels.getMessage(timeZone, stringRequired));

		body.addAttribute(datePrintedValue,
				convertBidi(Helper.getClientDateInStringFormat(locale,
						userOffset), isArabic));
		body.addAttribute(timePrintedValue,
				convertBidi(Helper.getClientTimeInStringFormat(locale,
						userOffset), isArabic));
		body.addAttribute(timeZoneValue,
				convertBidi(Helper
						.getClientTimeZoneInStringFormat(locale,
								userOffset), isArabic));

		returnXML.append(body.open());

		// add the user inputs
		Tag userInput = null;

		for (int i = 0; i < userInputSummary.size(); i++) {
			Object[] userInputSummaryArr = (Object[]) userInputSummary
			.get(i);
			String input = userInputSummaryArr[0] + " = "
			+ userInputSummaryArr[1];
			input = convertBidi(input, isArabic);
			userInput = new Tag("UserInput", TextUtility
					.escapeSpecialCharacters(input));
			userInput.addAttribute("userInput", convertBidi(adhoclabels
					.getMessage(userInputInHeader), isArabic));
			returnXML.append(userInput.toString());
		}

		// get the column headings
		Tag columntable = new Tag("ColumnTable");
		returnXML.append(columntable.open());
		itrCols = reportTemplate.getReportXML().getQuery().getColumns()
		.iterator();

		Vector indexOfRemoveFromReport = new Vector();
		// Column indexes here are 1-based so that they match the administrator check isPresent(…,
		// j + 1) and the non-administrator check isPresent(…, colIndex + 1).
		int columnIndex = 1;
		AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory
				.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome",
						AdhocSchemaManagerHome.class);
		AdhocSchemaManager schemaManager = schemaManagerHome.create(locale);

		while (itrCols.hasNext()) {
			boolean toBeSuppressed = false;
			rc = (ReportColumn) itrCols.next();
			col = rc.getName();

			// Slots hold the aggregate function, the entity and the attribute. "-1" stays wherever
			// getComponentsOfSource fills nothing in.
			String[] componentsOfSource = { "-1", "-1", "-1" };
			String aggFunction = "-1";
			String entityName = "";
			String columnName = "";
			componentsOfSource[0] = aggFunction;
			componentsOfSource[1] = "-1";
			componentsOfSource[2] = "-1";
			Helper
					.getComponentsOfSource(rc.getSource(),
							componentsOfSource);
			ColumnWrapper colWrapper = schemaManager
					.getResolvedEntityAttribute(signedToken,
							componentsOfSource[1],
							componentsOfSource[2]);

			if (colWrapper == null) {
				entityName = componentsOfSource[1];
				columnName = componentsOfSource[2];
			} else {
				entityName = colWrapper.getEntityName();
				columnName = colWrapper.getAttributeName();
			}

			String[] temp = { entityName, columnName };

			colSource.add(temp);

			// Only a name with a dot after its first character is treated as entity.attribute. For
			// member_name and member_roledn the raw attribute name is used for the label instead
			// of the resolved one.
			if (col.indexOf(".") > 0) {
				if (componentsOfSource[2]
						.equalsIgnoreCase("member_name")
						|| componentsOfSource[2]
								.equalsIgnoreCase("member_roledn")) {
					col = Helper.getLabel(entityName, locale)
							+ " "
							+ Helper.getLabel(componentsOfSource[2],
									locale);
				} else {
					col = Helper.getLabel(entityName, locale) + " "
							+ Helper.getLabel(columnName, locale);
				}
				// put the aggregate function, if any
				if (componentsOfSource[0].length() > 0) {
					col = Helper.getLabel(componentsOfSource[0], locale)
							+ "(" + col + ")";
				}
			} else {
				col = Helper.getLabel(col, locale);
			}

			// check the current col and if its to be suppressed set the bool
			// flag
			toBeSuppressed = checkIfToBeSuppressed(entityName, columnName,
					removeFromReport);

			// if col is not to be suppressed then add the column header to the
			// report xml.
			if (!toBeSuppressed) {

				Tag colLabel = new Tag("ColumnLabel", convertBidi(
						TextUtility.escapeSpecialCharacters(col), isArabic));
				colLabel.addAttribute("Width", "" + rc.getWidth());
				returnXML.append(colLabel.toString());
			} else {
				indexOfRemoveFromReport.add(new Integer(columnIndex));
			}
			columnIndex++;
		}
		boolean suppress = false;
		int colIndex = 0;

		// colIndex counts report columns while j steps through SQL columns, by 1 for
		// administrators and by 8 otherwise. Suppressed columns still advance both counters, so
		// colSource stays aligned.
		while (results.next()) {
			suppress = false;
			Tag row = new Tag("Row");
			returnXML.append(row.open());
			String value = "";
			int j = 0;
			colIndex = 0;

			while (j < numCols) {

				suppress = false;
				if (isSystemAdministrator) {
					value = results.getString(j + 1);
					if (isPresent(indexOfRemoveFromReport, j + 1)) {
						suppress = true;
					}
					j = j + 1;
				}

				else {

					String[] selfInfo = null;
					// Get access permissions from cached info
					Object arrElement = reportColInfoForSelf[colIndex];
					if (null != arrElement) {
						selfInfo = (String[]) arrElement;
					}
					value = getValue(personDN, userProfile, selfInfo,
							results, j, adhoclabels);
					if (isPresent(indexOfRemoveFromReport,
							colIndex + 1)) {
						suppress = true;
					}

					j = j + 8;
				}
				if (!suppress) {
					String[] temp = (String[]) colSource.get(colIndex);
					if (temp[0]
							.equalsIgnoreCase("ProvisioningPolicy")
							&& temp[1]
									.equalsIgnoreCase("erpolicymembership")
							&& value
									.equalsIgnoreCase("provisioningMemberTypeAllPerson")) {
						value = Helper.getLabel(value, locale);
					} else if (UserInputUtil.isDateField(temp[0] + "."
							+ temp[1])) {
						value = Helper.convertDBDateToClientDate(
								userOffset, locale, value);
						// For dropdown attributes the label of the stored
						// value is looked up
					} else if ((UserInputUtil.getWidget(temp[0], temp[1])
							.equals("dropdown"))
							|| (UserInputUtil.getWidget(temp[0], temp[1])
									.equals("aciCategoryDropdown"))
							|| (UserInputUtil.getWidget(temp[0], temp[1])
									.equals("aciTargetDropdown"))) {
						// For dropdown widgets the lowercased key entity.attribute.value is looked
						// up. If the label comes back equal to the key, no label exists and the
						// raw value is kept.
						String label = Helper.getLabel((temp[0]
								+ "." + temp[1]
								+ "."
								+ value).toLowerCase(), locale);
						if (!label.equalsIgnoreCase(temp[0] + "."
								+ temp[1] + "." + value))
							value = label;
					} else if (UserInputUtil.getWidget(temp[0], temp[1])
							.equals("searchServicetype")) {
						value = Helper.getLabel(value, locale);
					}

					Tag colVal = new Tag("ColumnValue", convertBidi(
							XMLUtil.normalize(value, true), isArabic));
					returnXML.append(colVal.toString());
				}

				colIndex++;
			}

			returnXML.append(row.close());
		}
		returnXML.append(columntable.close());
		returnXML.append(body.close());
		returnXML.append(page.close());
		returnXML.append(pages.close());

		traceLogger.text(Level.DEBUG_MAX, this, "getReportXML",
				"ReportXML  = " + returnXML.toString());

		return returnXML.toString();
	}

	/**
	 * Reads one column's block of eight result columns starting at offset j (0-based), so the
	 * block spans j+1..j+8: j+1 value, j+2 supervisor DN, j+3 supervisor flag "Y", j+4 general
	 * permission, j+5 supervisor/owner permission, j+6 self permission, j+7 account owner DN, j+8
	 * person DN. Example: the second report column has j = 8 and reads columns 9..16.
	 */
	private String getValue(String personDN, String userProfile, String[] selfInfo, ResultSet results, int j, I18NMessage adhoclabels) throws SQLException {

		String sup = results.getString(j + 2);
		boolean isSup = results.getString(j + 3).equals("Y");

		// The column permission applies only if user is supervisor or owner.
		int perm = (!isSup && !personDN
				.equals(sup)) ? 0
						: results.getInt(j + 5);
		int selfPerm = 0;

		if ((null != selfInfo)) {

			if (userProfile
					.equalsIgnoreCase(selfInfo[0])
					&& personDN.equalsIgnoreCase(results
							.getString(j + 8))) {
				selfPerm = results.getInt(j + 6);

			} else
				if ((selfInfo[1]
						.equalsIgnoreCase("Account") || selfInfo[1]
						.equalsIgnoreCase("SystemUser"))
						&& personDN
								.equalsIgnoreCase(results
										.getString(j + 7))) {
					selfPerm = results.getInt(j + 6);
				}

		}

		// Try to access the value.
		return (perm | selfPerm | results.getInt(j + 4)) == 1 ? results
				.getString(j + 1) : adhoclabels
				.getMessage("notAvailable");
	}

	private String modifyFunctions(String queryStr)
	throws AdhocReportException, IOException {
		
		// Every case-insensitive occurrence of a function flagged "true" in its third metadata
		// field is prefixed with the database user name and a dot.
		String username = PropertiesManager.gInstance().getProperty(
				"enrole.database", "database.db.user");
		HandleDBFunctions functions = new HandleDBFunctions();
		Iterator itr = functions.getFunctions().iterator();
		while (itr.hasNext()) {
			String[] funcMetadata = (String[]) itr.next();
			    if (funcMetadata[2].equals("true")) {
					String searchStr = funcMetadata[0];
					int idx = queryStr.toUpperCase().indexOf(
							searchStr.toUpperCase());
					while (idx != -1) {
						queryStr = queryStr.substring(0, idx) + username + "."
								+ queryStr.substring(idx);
						// Skips past the inserted prefix and the matched name before searching
						// again. Example: user "db2", name "F" found at idx 10 gives an insert and
						// then a next search from 10 + 3 + 1 + 1 = 15, which prevents matching the
						// same occurrence forever.
						idx = idx + username.length() + 1 + searchStr.length();
						int newidx = queryStr.substring(idx).toUpperCase()
								.indexOf(searchStr.toUpperCase());
						if (newidx == -1) {
							idx = -1;
						} else {
							idx = idx + newidx;
						}
					}
		    }

		}

		return queryStr;
	}

}
