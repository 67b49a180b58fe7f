package com.ibm.itim.apps.ejb.adhocreport;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.log.Level;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Session bean that builds ad hoc report output as an XML string made of Pages, Page, Body,
 * ColumnTable and Row tags.
 */
public class AdhocReportManagerBean extends SessionBeanBase
{

	private static String reportCriteria = "reportCriteria";
	private static String datePrinted = "datePrinted";
	private static String timePrinted = "timePrinted";
	private static String timeZone = "timeZone";
	private static String datePrintedValue = "datePrintedValue";
	private static String timePrintedValue = "timePrintedValue";
	private static String timeZoneValue = "timeZoneValue";
	private static String userInputInHeader = "userInputInHeader";
	private static int PAGE_PADDING = 30;

	/**
	 * Builds the ACI report. The first five userInputValues entries are read by position as ACI
	 * name, category, target, scope and organizational container, so fewer than five entries
	 * throws. Each entry is an array of entity, column, operator and value.
	 */
	private String generateACIReport(AuthenticationObject signedToken,
			Connection conn, Vector userInputValues, Vector userInputSummary,
			Locale locale, Double userOffset) throws SQLException,
			NamingException, CreateException, RemoteException,
			ApplicationException
	{

		boolean isArabic = locale.getDisplayLanguage().toLowerCase()
				.startsWith("arab");
		// A value of 2 for Arabic or 1 for Hebrew is passed to every getMessage call to choose the
		// label variant. It stays 0 for all other languages.
		int stringRequired = 0;
		String locLang = locale.getLanguage();
		if (locLang != null)
		{
			if (locLang == "ar")
				stringRequired = 2;
			else if (locLang == "he" || locLang == "iw")
				stringRequired = 1;
		}

		int userInputCount = userInputValues.size();
		for (int i = 0; i < userInputCount; i++)
		{
			Object[] userInputValuesArr = (Object[]) userInputValues.get(i);
			traceLogger.text(
					Level.DEBUG_MAX,
					this,
					"generateACIReport",
					"entity=" + userInputValuesArr[0] + "column="
							+ userInputValuesArr[1] + "operator="
							+ userInputValuesArr[2] + "value="
							+ userInputValuesArr[3]);
		}
		// Number of columns in the table that are not part of variable - actions
		int numNonActionColumns = 5; // ACI Name, Context, Object Type, Scope
										// and Org Unit.
		// Flags to suppress columns when the user gives a specific value for
		// aci name, context, object type, scope & Org Unit
		boolean supressAciName = false;
		boolean supressAciCategory = false;
		boolean supressAciTarget = false;
		boolean supressAciScope = false;
		boolean supressOrgCont = false;

		String entity = "aci";
		String column = "scope";

		HashMap reportIdNameMap = this.getReportIdNameMap();

		StringBuffer returnXML = new StringBuffer();
		String sql = null;
		sql = "SELECT DISTINCT ACI_PERMISSION_CLASSRIGHT.CLASSRIGHT FROM ACI_PERMISSION_CLASSRIGHT";

		Statement stmt = null;
		ResultSet rs = null;

		Vector actions = new Vector(10);
		stmt = conn.createStatement();
		I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
		new I18NMessage(locale, "CustomLabels");

		Tag pages = null;
		Tag page = null;
		Vector rows = new Vector();
		String[] newEntry = null;
		try
		{

			rs = stmt.executeQuery(sql);
			try
			{
				while (rs.next())
				{
					actions.add(rs.getString("classright"));
				}
			} finally
			{
				// The action list is closed here because rs is reused for the main query further
				// down.
				DBConnectionManager.safeClose(rs);
			}
			pages = new Tag("Pages");
			// Each action column adds 2 to the width on top of fixed padding. For example, 4
			// actions give 2*4 + 30 + 5 = 43.
			int pageWidth = 2 * actions.size() + PAGE_PADDING + 5;
			pages.addAttribute("Width", "" + pageWidth);
			pages.addAttribute("Font", "arial");
			returnXML.append(pages.open());
			page = new Tag("Page");
			returnXML.append(page.open());
			Tag pageHeader = new Tag("PageHeader");
			returnXML.append(pageHeader.open());
			returnXML.append(pageHeader.close());

			// add copyright

			Tag copyright = null;
			copyright = new Tag("copyright", adhoclabels.getMessage(
					"copyright", stringRequired));

			returnXML.append(copyright.toString());

			// Generating SQL
			String aciName = null;
			String aciCategory = null;
			String aciTarget = null;
			String aciScope = null;
			String orgCont = null;

			userInputCount = userInputValues.size();
			for (int i = 0; i < userInputCount; i++)
			{
				Object[] userInputValuesArr = (Object[]) userInputValues.get(i);
				// The caller's arrays are changed in place. ANY or a lone "*" becomes "%" so it
				// matches everything under LIKE, and any other "*" becomes the SQL wildcard.
				if (userInputValuesArr[3].toString().equals(
						UserInputUtil.ANY)
						|| userInputValuesArr[3].toString().trim().equals("*"))
				{
					userInputValuesArr[3] = "%";
				} else
				// Replace * by % if userInput value has it
				if (userInputValuesArr[3].toString().indexOf("*") != -1)
				{
					userInputValuesArr[3] = userInputValuesArr[3].toString()
							.replace('*', '%');
				}
			}
			aciName = ((Object[]) userInputValues.get(0))[3] + "";
			aciCategory = ((Object[]) userInputValues.get(1))[3] + "";
			aciTarget = ((Object[]) userInputValues.get(2))[3] + "";
			aciScope = ((Object[]) userInputValues.get(3))[3] + "";
			orgCont = ((Object[]) userInputValues.get(4))[3] + "";

			// The name column is hidden whenever the value has no wildcard. The other columns are
			// hidden only when their value is not exactly "%". Each hidden column shifts the
			// action cells left. For example, a fixed name and scope leave 3 leading columns, so
			// action j lands at index 3 + j.
			if (aciName.indexOf("%") == -1)
			{
				supressAciName = true;
				numNonActionColumns--;
			}
			if (!aciCategory.equals("%"))
			{
				supressAciCategory = true;
				numNonActionColumns--;
			}
			if (!aciTarget.equals("%"))
			{
				supressAciTarget = true;
				numNonActionColumns--;
			}
			if (!aciScope.equals("%"))
			{
				supressAciScope = true;
				numNonActionColumns--;
			}
			if (!orgCont.equals("%"))
			{
				supressOrgCont = true;
				numNonActionColumns--;
			}

			AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory
					.getHome(
							"wf_ejb.enroleejb.AdhocSchemaManagerHome",
							AdhocSchemaManagerHome.class);
			AdhocSchemaManager schemaManager = schemaManagerHome
					.create(locale);
			String orgContName = schemaManager.getResolvedDataSource(
					signedToken, "OrganizationalContainer", "name");
			// Table part of a "table.column" data source
			String orgContTable = "";
			// This takes the table part of a "table.column" source for the FROM and join clauses.
			// Without a dot at position 1 or later, the table name stays empty.
			if (orgContName.indexOf('.') > 0)
			{
				int index = orgContName.indexOf('.');
				orgContTable = orgContName.substring(0, index);
			}

			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(signedToken);
			boolean isSystemAdministrator = SynchronizationHelper
					.isSystemAdministrator(userDN);

			sql = "SELECT ACI.DN, ACI.NAME, ACI.TARGET, ACI.CATEGORY, ACI.SCOPE, "
					+ orgContName
					+ ", ACI_PERMISSION_CLASSRIGHT.ACTION, "
					+ " ACI_PERMISSION_CLASSRIGHT.CLASSRIGHT" + " FROM ACI, ";
			// Non-administrators get an extra join so they see only ACIs on containers they own.
			// Parameter 6 is bound only in this case.
			if (!isSystemAdministrator)
			{
				sql = sql + "" + " AUTHORIZATION_OWNERS, ";
			}
			sql = sql
					+ " ACI_PERMISSION_CLASSRIGHT, "
					+ orgContTable
					+ " WHERE ACI.DN = ACI_PERMISSION_CLASSRIGHT.DN"
					+ " AND ACI.TARGET = ACI_PERMISSION_CLASSRIGHT.TARGET"
					+ " AND ACI.NAME = ACI_PERMISSION_CLASSRIGHT.NAME"
					+ " AND ACI.DN = " + orgContTable + ".DN" + ""
					+ " AND ACI.NAME Like ?"
					+ " AND ACI.SCOPE Like ?"
					+ " AND ACI.CATEGORY Like ?"
					+ " AND ACI.TARGET Like ?"
					+ " AND " + orgContTable + ".DN Like ?";

			if (!isSystemAdministrator)
			{
				sql = sql
						+ " AND ACI.DN = AUTHORIZATION_OWNERS.CONTAINERDN "
						+ " AND AUTHORIZATION_OWNERS.USERDN = ?";
			}
			traceLogger.text(Level.DEBUG_MAX, this,
					"generateACIReport", "Query For ACI Report = " + sql);
			PreparedStatement pstmt = conn.prepareStatement(sql);
			// rearrange the records
			String oldDN = "";
			String oldName = "";
			String oldTarget = "";
			String categoryName = "";
			try
			{
				// Binding order must follow the LIKE clauses: name, scope, category, target, then
				// container DN.
				pstmt.setString(1, aciName);
				pstmt.setString(2, aciScope);
				pstmt.setString(3, aciCategory);
				pstmt.setString(4, aciTarget);
				pstmt.setString(5, orgCont);
				if (!isSystemAdministrator)
				{
					pstmt.setString(6, signedToken.getUserDN().toString());
				}
				rs = pstmt.executeQuery();
				// Consecutive rows with the same DN, name and target are merged into one entry,
				// one row per class right. Rows for the same ACI must arrive next to each other,
				// or the ACI shows up as several entries.
				while (rs.next())
				{
					if (oldDN.equals(rs.getString(1))
							&& oldName.equals(rs.getString(2))
							&& oldTarget.equals(rs.getString(3)))
					{
						for (int j = 0; j < actions.size(); j++)
						{
							String str = rs.getString(8);
							if (str.equals(actions.get(j)))
							{
								// A class right that matches no known action leaves the cell
								// unset, and it stays null.
								newEntry[numNonActionColumns + j] = Helper
										.getLabel(rs.getString(7), locale);
							}
						}
					} else
					{

						// The entry that was being built is stored before a new one starts for the
						// next ACI.
						if (newEntry != null)
						{
							rows.add(newEntry);
						}
						int arrayIndex = 0;
						// Leading cells are filled in the same order the column labels are emitted
						// below, skipping hidden columns.
						newEntry = new String[actions.size()
								+ numNonActionColumns];

						if (!supressAciName)
						{
							newEntry[arrayIndex++] = TextUtility
									.escapeSpecialCharacters(rs.getString(2));
						}
						categoryName = rs.getString(4);
						if (!supressAciCategory)
						{
							// An empty category is copied as is instead of being looked up as a
							// label.
							if (!categoryName.equals(""))
							{
								newEntry[arrayIndex++] = Helper
										.getLabel(
												new StringBuffer(
														"ObjectProfileCategory.")
														.append(categoryName)
														.toString(), locale);
							} else
								newEntry[arrayIndex++] = categoryName;
						}

						// Object Type - aciTarget
						// Reports get their label from the report id name map
						if (!supressAciTarget)
						{
							// Report targets are labelled from the report id map. All other
							// targets, including reports not in the map, use the custom ACI target
							// label.
							if (categoryName.equals("Report")
									&& reportIdNameMap.get(rs.getString(3)) != null)
								newEntry[arrayIndex++] = TextUtility
										.escapeSpecialCharacters(Helper.getLabel(
												reportIdNameMap.get(
														rs.getString(3))
														.toString(), locale));
							else
								newEntry[arrayIndex++] = TextUtility
										.escapeSpecialCharacters(Helper
												.getCustomLabelForACITarget(signedToken,
														rs.getString(3), locale));
						}

						// Scope - aciScope
						if (!supressAciScope)
						{
							// The label key is built as entity.column.scope in lower case. For
							// example, scope "Subtree" gives "aci.scope.subtree".
							newEntry[arrayIndex++] = Helper.getLabel(
									new StringBuffer().append(entity).append(
											".").append(column).append(".")
											.append(rs.getString(5)).toString()
											.toLowerCase(), locale);
						}

						// Org Unit
						if (!supressOrgCont)
						{
							newEntry[arrayIndex++] = TextUtility
									.escapeSpecialCharacters(rs.getString(6));
						}
						oldDN = rs.getString(1);
						oldName = rs.getString(2);
						oldTarget = rs.getString(3);
						for (int j = 0; j < actions.size(); j++)
						{
							String str = rs.getString(8);
							if (str.equals(actions.get(j)))
							{
								newEntry[numNonActionColumns + j] = Helper
										.getLabel(rs.getString(7), locale);
							}
						}
					}
				}
				// The last entry has no following ACI to trigger it, so it is added here.
				if (newEntry != null)
				{
					rows.add(newEntry);
				}
			} finally
			{
				DBConnectionManager.safeClose(rs);
				DBConnectionManager.safeClose(pstmt);
			}
		} finally
		{
			DBConnectionManager.safeClose(stmt);
		}
		Tag body = null;

		// When no ACI matched, the body carries the no-data message and the table gets labels but
		// no rows.
		if (rows.size() == 0)
		{
			body = new Tag("Body", adhoclabels.getMessage("noDataMessage",
					stringRequired));

		} else
		{
			body = new Tag("Body");
		}
		body.addAttribute(reportCriteria, adhoclabels.getMessage(reportCriteria,
				stringRequired));
		body.addAttribute(datePrinted, adhoclabels.getMessage(datePrinted,
				stringRequired));
		body.addAttribute(timePrinted, adhoclabels.getMessage(timePrinted,
				stringRequired));
		body.addAttribute(timeZone, adhoclabels.getMessage(timeZone, stringRequired));
		body.addAttribute(datePrintedValue, convertBidi(Helper
				.getClientDateInStringFormat(locale, userOffset), isArabic));
		body.addAttribute(timePrintedValue, convertBidi(Helper
				.getClientTimeInStringFormat(locale, userOffset), isArabic));
		body.addAttribute(timeZoneValue, convertBidi(Helper
				.getClientTimeZoneInStringFormat(locale, userOffset), isArabic));

		returnXML.append(body.open());
		Tag userInput = null;
		for (int j = 0; j < userInputSummary.size(); j++)
		{
			Object[] userInputSummaryArr = (Object[]) userInputSummary.get(j);
			String input = userInputSummaryArr[0] + " = "
					+ userInputSummaryArr[1];
			input = convertBidi(input, isArabic);
			userInput = new Tag("UserInput", TextUtility
					.escapeSpecialCharacters(input));
			userInput.addAttribute("userInput", convertBidi(adhoclabels
					.getMessage(userInputInHeader), isArabic));

			returnXML.append(userInput.toString());
		}
		Tag columntable = new Tag("ColumnTable");
		returnXML.append(columntable.open());
		// Row fields added here should be as same as declared with
		// ColumnLabel query.
		Tag colLabel = null;
		// Label order and suppression must match how row cells were filled above, or values fall
		// under the wrong headers.
		if (!supressAciName)
		{
			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("aciName",
					stringRequired));

			colLabel.addAttribute("Width", "10");
			returnXML.append(colLabel.toString());
		}
		if (!supressAciCategory)
		{
			colLabel = new Tag("ColumnLabel",
					adhoclabels.getMessage("CONTEXT", stringRequired));

			colLabel.addAttribute("Width", "5");
			returnXML.append(colLabel.toString());
		}
		if (!supressAciTarget)
		{
			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage(
					"objectType", stringRequired));

			colLabel.addAttribute("Width", "5");
			returnXML.append(colLabel.toString());
		}
		if (!supressAciScope)
		{
			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("scope",
					stringRequired));

			colLabel.addAttribute("Width", "3");
			returnXML.append(colLabel.toString());
		}
		if (!supressOrgCont)
		{
			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage(
					"organizationalUnit", stringRequired));

			colLabel.addAttribute("Width", "5");
			returnXML.append(colLabel.toString());
		}
		// One narrow column is added per distinct class right, in the same order as the actions
		// list used for the cell indexes.
		for (int i = 0; i < actions.size(); i++)
		{
			colLabel = new Tag("ColumnLabel", convertBidi(classRightGetLabel(
					(String) actions.get(i), locale), isArabic));
			colLabel.addAttribute("Width", "2");
			returnXML.append(colLabel.toString());
		}

		for (int i = 0; i < rows.size(); i++)
		{
			newEntry = (String[]) rows.get(i);
			Tag row = new Tag("Row");
			returnXML.append(row.open());
			// Header row fields added here should be as same as declared
			// with ColumnLabel query.
			Tag colVal = null;

			// Each row has exactly the leading columns plus one cell per action, matching the
			// labels.
			for (int j = 0; j < newEntry.length; j++)
			{
				colVal = new Tag("ColumnValue", convertBidi(newEntry[j],
						isArabic));
				returnXML.append(colVal.toString());
			}
			returnXML.append(row.close());
		}
		returnXML.append(columntable.close());
		returnXML.append(body.close());
		returnXML.append(page.close());
		returnXML.append(pages.close());
		traceLogger.text(Level.DEBUG_MAX, this,
				"generateACIReport", "returnXML = " + returnXML.toString());

		return returnXML.toString();

	}

}
