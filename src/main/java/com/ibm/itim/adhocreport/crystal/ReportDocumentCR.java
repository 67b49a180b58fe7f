/*
 * Wraps one Crystal Reports client document for ad hoc reporting. open finds the report in the
 * user's reports folder through an enterprise session, rejects templates with restricted user
 * tables or unsupported field and parameter kinds, and keeps the document in
 * m_reportClientDocument, which most methods read. At run time executeReport takes the report id,
 * user inputs and subject from the HTTP session and adjusts shipped reports by suppressing
 * columns, extending the header and localizing titles. modifyQuery then rebinds the data to one
 * command table whose SQL joins access-control data, and swaps field references for that table or
 * for access formulas. Afterwards detail fields get date-formatting and localization formulas,
 * tables are pointed at the configured ODBC source, and an interactive viewer writes the page into
 * the response. Because open must succeed first, most public methods throw
 * ReportDocumentCRNotInitializedException while no document is held.
 */
package com.ibm.itim.adhocreport.crystal;

import com.crystaldecisions.report.web.viewer.CrystalReportInteractiveViewer;
import com.crystaldecisions.report.web.viewer.CrystalReportViewer;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.managedreports.IReportAppFactory;
import com.crystaldecisions.sdk.occa.report.application.DataDefController;
import com.crystaldecisions.sdk.occa.report.application.DatabaseController;
import com.crystaldecisions.sdk.occa.report.application.FilterController;
import com.crystaldecisions.sdk.occa.report.application.FormulaFieldController;
import com.crystaldecisions.sdk.occa.report.application.GroupController;
import com.crystaldecisions.sdk.occa.report.application.ParameterFieldController;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.application.ReportDefController;
import com.crystaldecisions.sdk.occa.report.application.ReportObjectController;
import com.crystaldecisions.sdk.occa.report.application.SortController;
import com.crystaldecisions.sdk.occa.report.data.CommandTable;
import com.crystaldecisions.sdk.occa.report.data.ConnectionInfo;
import com.crystaldecisions.sdk.occa.report.data.ConnectionInfoKind;
import com.crystaldecisions.sdk.occa.report.data.ConnectionInfos;
import com.crystaldecisions.sdk.occa.report.data.DBField;
import com.crystaldecisions.sdk.occa.report.data.DataDefinition;
import com.crystaldecisions.sdk.occa.report.data.Database;
import com.crystaldecisions.sdk.occa.report.data.Field;
import com.crystaldecisions.sdk.occa.report.data.FieldKind;
import com.crystaldecisions.sdk.occa.report.data.FieldRangeFilterItem;
import com.crystaldecisions.sdk.occa.report.data.Fields;
import com.crystaldecisions.sdk.occa.report.data.Filter;
import com.crystaldecisions.sdk.occa.report.data.FilterItem;
import com.crystaldecisions.sdk.occa.report.data.FilterItems;
import com.crystaldecisions.sdk.occa.report.data.FormulaField;
import com.crystaldecisions.sdk.occa.report.data.FormulaSyntax;
import com.crystaldecisions.sdk.occa.report.data.Group;
import com.crystaldecisions.sdk.occa.report.data.Groups;
import com.crystaldecisions.sdk.occa.report.data.ICommandTable;
import com.crystaldecisions.sdk.occa.report.data.IDataDefinition;
import com.crystaldecisions.sdk.occa.report.data.IDatabase;
import com.crystaldecisions.sdk.occa.report.data.IField;
import com.crystaldecisions.sdk.occa.report.data.IFieldRangeFilterItem;
import com.crystaldecisions.sdk.occa.report.data.IFilter;
import com.crystaldecisions.sdk.occa.report.data.IFilterItem;
import com.crystaldecisions.sdk.occa.report.data.IGroup;
import com.crystaldecisions.sdk.occa.report.data.ISort;
import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.data.ITableLink;
import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.data.ParameterValueRangeKind;
import com.crystaldecisions.sdk.occa.report.data.Sort;
import com.crystaldecisions.sdk.occa.report.data.Sorts;
import com.crystaldecisions.sdk.occa.report.data.Table;
import com.crystaldecisions.sdk.occa.report.data.TableJoinType;
import com.crystaldecisions.sdk.occa.report.data.TableLink;
import com.crystaldecisions.sdk.occa.report.data.TableLinks;
import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.definition.Area;
import com.crystaldecisions.sdk.occa.report.definition.Areas;
import com.crystaldecisions.sdk.occa.report.definition.Border;
import com.crystaldecisions.sdk.occa.report.definition.FieldHeadingObject;
import com.crystaldecisions.sdk.occa.report.definition.FieldObject;
import com.crystaldecisions.sdk.occa.report.definition.FontColor;
import com.crystaldecisions.sdk.occa.report.definition.IArea;
import com.crystaldecisions.sdk.occa.report.definition.IBorder;
import com.crystaldecisions.sdk.occa.report.definition.IFontColor;
import com.crystaldecisions.sdk.occa.report.definition.IParagraphElement;
import com.crystaldecisions.sdk.occa.report.definition.IReportDefinition;
import com.crystaldecisions.sdk.occa.report.definition.IReportObject;
import com.crystaldecisions.sdk.occa.report.definition.ISection;
import com.crystaldecisions.sdk.occa.report.definition.LineObject;
import com.crystaldecisions.sdk.occa.report.definition.LineStyle;
import com.crystaldecisions.sdk.occa.report.definition.Paragraph;
import com.crystaldecisions.sdk.occa.report.definition.ParagraphElements;
import com.crystaldecisions.sdk.occa.report.definition.ParagraphTextElement;
import com.crystaldecisions.sdk.occa.report.definition.Paragraphs;
import com.crystaldecisions.sdk.occa.report.definition.ReportDefinition;
import com.crystaldecisions.sdk.occa.report.definition.ReportObject;
import com.crystaldecisions.sdk.occa.report.definition.ReportObjects;
import com.crystaldecisions.sdk.occa.report.definition.Section;
import com.crystaldecisions.sdk.occa.report.definition.Sections;
import com.crystaldecisions.sdk.occa.report.definition.TextObject;
import com.crystaldecisions.sdk.occa.report.document.ISummaryInfo;
import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;
import com.crystaldecisions.sdk.occa.report.lib.ReportObjectKind;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.crystaldecisions.sdk.occa.report.lib.Strings;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.ReportNotFoundException;
import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.util.CommonACIQuery;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.ITIMDBValues;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.TimezoneUtil;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class utilizes Crystal Report SDK to manipulate the likes of report definition like fetch Parameter Fields
 
 */
public class ReportDocumentCR implements Serializable {

	/**
	 * Fully qualified class name passed as the source class to every trace call in the class, so
	 * trace entries can be filtered by this class.
	 */
	private static final String CLASS_NAME = ReportDocumentCR.class.getName();

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ReportDocumentCR.class);

	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Handle to the Related ClientDocument
	 */
	private ReportClientDocument m_reportClientDocument;

	/**
	 * Enterprise session opened by openReport and kept only so that finalize can log it off.
	 * openReport overwrites it on each call, and stores null when the session could not be opened.
	 */
	private IEnterpriseSession enterpriseSession = null;

	// Report Title
	private String m_title = null;

	/**
	 * Message bundle for the locale given to the constructor. Methods that receive a user locale
	 * pass that locale explicitly to getMessage, while checkNotSupportedResultFields uses this
	 * bundle's own locale.
	 */
	private I18NMessage adhoclabels = null;

	/**
	 * Key read from the label bundle. Its value is compared, ignoring case, with the three order
	 * codes below to pick a date pattern in createDateFormattingFormula and modifyHeader, and a
	 * value matching none falls back to month-day-year.
	 */
	private final String DATE_FORMAT_KEY = "dateFormat";

	private final String YY_MM_DD = "yymmdd";

	private final String MM_DD_YY = "mmddyy";

	private final String DD_MM_YY = "ddmmyy";

	/**
	 * Creates a new ReportClientDocument associated Title
	 * 
	 * @param title Report Title
	 */
	public ReportDocumentCR(String title, Locale locale) {
		// Only the title and labels are set here. m_reportClientDocument stays null until open
		// succeeds, and most methods throw ReportDocumentCRNotInitializedException until then.
		m_title = title;
		adhoclabels = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);
	}

	/**
	 * Finalizer where the session used is logged off
	 * 
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		// Logs off the enterprise session kept by openReport when the object is collected, and no
		// other method in the class logs it off. super.finalize runs in the finally block, so a
		// failing logoff still completes finalization.
		try {
			if (enterpriseSession != null) {
				enterpriseSession.logoff();
				enterpriseSession = null;
			}
		} finally {
			super.finalize();
		}
	}

	/**
	 * Opens an existing report
	 * 
	 * @param reportName Name of the existing report
	 * @throws IOException
	 * @returns Client document
	 * @throws ReportDocumentCRNotInitializedException
	 */
	public ReportClientDocument open(String reportName) throws IOException, ReportDocumentCRNotInitializedException, NotSupportedException, ReportSDKException, ClassNotFoundException, IllegalAccessException, InstantiationException, ReportNotFoundException {

		// openReport catches every exception and returns null, so any failure to find or open the
		// report reaches the caller as ReportNotFoundException rather than as the underlying
		// error.
		ReportClientDocument tempDoc = openReport(reportName);

		if (tempDoc != null) {
			// The field changes only on success. When no report is found, the previously opened
			// document, if any, stays in place.
			m_reportClientDocument = tempDoc;
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "open", "Opened report: " + reportName);
			// The checks run after the document is stored because they read the field. They throw
			// NotSupportedException for a table whose name starts with "user_" or for unsupported
			// result, formula or parameter kinds; open then fails, but the document stays stored.
			checkIfUserTableIsAdded();
			checkNotSupportedResultFields();
			return m_reportClientDocument;
		}

		throw new ReportNotFoundException();

	}

	/**
	 * actual method that opens an existing report
	 * 
	 * @param reportName name of the report
	 * @returns the report client document
	 */
	private ReportClientDocument openReport(String reportName) {

		// Opens a fresh enterprise session and queries the InfoStore for a report with this exact
		// name, owned by the session user and placed in that user's reports folder. It opens the
		// first match through the RAS report factory, and returns null when nothing matches or any
		// step throws.
		ReportClientDocument document = null;
		IEnterpriseSession enterpriseSession = null;
		try {
			CrystalEnterprise.getSessionMgr();

			// The user id from this session limits the query to reports owned by that user and
			// also selects the folder through getReportsFolderID.
			enterpriseSession = AdhocReportManagerCR.openCESession();
			int userID = enterpriseSession.getUserInfo().getUserID();

			IInfoStore iStore = (IInfoStore) enterpriseSession.getService("InfoStore");

			int folderID = AdhocReportManagerCR.getReportsFolderID(iStore, userID);

			// quotes in the report name are doubled so the name stays inside the string literal
			String safeReportName = String.valueOf(reportName).replace("'", "''");
			// Matches SI_NAME exactly, non-instance objects (SI_INSTANCE = 0), Crystal report
			// objects, the session user as owner and the user's reports folder as direct parent.
			// For the name Users' list the condition becomes SI_NAME = 'Users'' list'. A null name
			// becomes the text null through String.valueOf.
			String reportQuery = "Select SI_ID From CI_INFOOBJECTS Where SI_NAME = '" + safeReportName + "'" + " and SI_INSTANCE = 0" + " and SI_PROGID = '" + "CrystalEnterprise.Report" + "'" + " and SI_OWNERID = " + userID + " and SI_PARENT_FOLDER = " + folderID;

			IInfoObjects reports = iStore.query(reportQuery);

			// With several matches only the first returned object is opened; with none the method
			// returns null.
			if (reports.size() > 0) {

				IInfoObject firstReport = (IInfoObject) reports.get(0);
				IReportAppFactory reportAppFactory = (IReportAppFactory) enterpriseSession.getService("RASReportFactory");
				// The document is opened with Locale.ENGLISH whatever the user's locale.
				// User-facing text is localized later by bundle lookups and formula fields.
				document = reportAppFactory.openDocument(firstReport, 0, Locale.ENGLISH);

			}
		} catch (Exception e) {
			// Errors are traced at DEBUG_MIN and not rethrown, so the caller sees only the null
			// result.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "openReport", e, e.getMessage());
		}

		// The session is stored even when the report was not found, so the session opened above is
		// still logged off by finalize.
		this.enterpriseSession = enterpriseSession;

		return document;

	}

	/**
	 * Getter returns the related client report document
	 * 
	 * @return Client report document
	 */
	public ReportClientDocument getReportClientDocument() {
		return m_reportClientDocument;
	}

	/**
	 * returns entities with their attributes a) Supports inherited entities & their tables i.e. add a new entity. b) inherited tables corresponding to a single entity are appended.
	 * 
	 * @param signedToken
	 * @param userLocale
	 * @returns a Hashmap of entity names and Vectors of attribute names
	 */
	public HashMap getEntityColumns(AuthenticationObject signedToken, Locale userLocale) throws ReportDocumentCRNotInitializedException, ReportSDKException {

		// Builds a map from entity name to a Vector of column names for every report table that is
		// not an ITIM table, skipping each DN column. Any failure after the schema manager lookup
		// is logged, and the map built so far is returned.
		HashMap entityColumns = new HashMap();
		if (m_reportClientDocument == null) {
			throw new ReportDocumentCRNotInitializedException();
		}
		DatabaseController databaseController = m_reportClientDocument.getDatabaseController();
		Database database = databaseController.getDatabase();
		Tables tables = database.getTables();
		int countTables = tables.size();

		String originalTableName = "";
		String tableName = "";
		AdhocSchemaManager schemaManager = null;
		try {
			AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome", AdhocSchemaManagerHome.class);
			schemaManager = schemaManagerHome.create(userLocale);
			ColumnWrapper cw = null;
			for (int i = 0; i < countTables; i++) {
				Table table = (Table) tables.getTable(i);
				tableName = table.getName();
				// Report tables may be aliases. getOriginalTableName maps an alias back to the
				// table name, so ITIM tables are recognized and excluded whatever alias they
				// carry.
				originalTableName = getOriginalTableName(tableName);
				if (!ITIMDBValues.isITIMTable(originalTableName)) {	
					/** This is required to handle aliases of the parent tables of the table in the report **/
					originalTableName = schemaManager.getParentTable(signedToken, originalTableName);					
					// Columns come from the table's data fields in the report, not from the
					// database schema, so only columns the template knows about are listed.
					Fields fields = table.getDataFields();
					int countFields = fields.size();
					Vector columns = new Vector();
					for (int j = 0; j < countFields; j++) {
						DBField dbField = (DBField) fields.getField(j);
						String columnName = dbField.getName();
						if (!columnName.equalsIgnoreCase("DN")) {
							columns.add(columnName);
						}
					}

					// A list already stored under the parent table name is taken out and extended
					// with the new columns, skipping ones it already holds; for example [CN, MAIL]
					// extended with [MAIL, SN] gives [CN, MAIL, SN]. The result is stored under
					// the entity name resolved below, not under the table name.
					Vector oldColumns = null;
					if (entityColumns.containsKey(originalTableName)) {
						oldColumns = (Vector) entityColumns.remove(originalTableName);
					} else {
						oldColumns = new Vector();
					}
					if (oldColumns.isEmpty()) {
						oldColumns.addAll(columns);
					} else {
						Iterator itrColumns = columns.iterator();
						while (itrColumns.hasNext()) {
							String column = (String) itrColumns.next();
							if (!oldColumns.contains(column)) {
								oldColumns.add(column);
							}
						}
					}

					// The entity name is resolved through the DN attribute of the parent table, so
					// the columns are filed under the entity that owns that table's DN.
					cw = schemaManager.getResolvedEntityAttribute(signedToken, originalTableName, "DN");
					entityColumns.put(cw.getEntityName(), oldColumns);
				}
			}
			// The EJB is removed only when the loop finishes. An exception skips the removal and
			// returns the partial map.
			schemaManager.remove();
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntityColumns", e, e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, "getEntityColumns", e);
		}
		return entityColumns;
	}

	/*** Returns if the given table is a child table. A table is deemed to be a child table if its name contains an underscore 
	 * 
	 * @param tableName  Original (not alias) table name
	 * @return true if child table. ***/
	private boolean isChildTable(String tableName) {
		// Any underscore counts, including a leading one. "provpolicy_targets" is a child table
		// and "person" is not.
		boolean retval = false;
		if (tableName.indexOf("_") >= 0) {
			retval = true;
		}

		return retval;
	}

	/** Retrieve parent table from the child table 
	 * 
	 * @param childTable
	 * @return **/
	private String getParentTable(String childTable) {
		// Returns the text before the first underscore, so "provpolicy_targets" gives
		// "provpolicy". For a name without an underscore, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException, so callers test isChildTable first.
		String retval = childTable.substring(0, childTable.indexOf("_"));
		return retval;
	}

	/** Returns true if a report field represents a DB column 
	 * 
	 * @param reportField
	 * @return **/
	private boolean isDBColumn(String reportField) {
		// Crystal names formula fields with @, SQL expressions with %, running totals with # and
		// parameters with ?; anything else is treated as a database column. Only the first
		// character is examined.
		if (reportField.startsWith("@") || reportField.startsWith("%") || reportField.startsWith("#") || reportField.startsWith("?")) {
			return false;
		}
		return true;
	}

	/**
	 * Modify SQL query generated by Crystal report
	 * 
	 * @param signedToken
	 * @param reportID
	 * @param userLocale
	 * @param dsFields
	 * @throws ReportSDKException
	 * @throws ReportDocumentCRNotInitializedException
	 * @throws NotSupportedException
	 * @throws SQLException
	 * @throws NamingException
	 * @throws IOException
	 * @throws AppProcessingException
	 * @throws CreateException
	 * @throws ApplicationException
	 * @throws FilterConversionSQLException
	 */
	private HashMap modifyQuery(AuthenticationObject signedToken, int reportID, Locale userLocale, Vector dsFields) throws ReportSDKException, ReportDocumentCRNotInitializedException, NotSupportedException, SQLException, NamingException, IOException, AppProcessingException, CreateException,
			ApplicationException, FilterConversionSQLException {
		// Rewrites the report so all its data comes from one command table whose SQL carries
		// access-control data, and replaces field references with that table or with ACI formulas.
		// It returns a map from each old data source {TABLE.COL} to its replacement. It returns
		// null, leaving the report untouched, when ACIs are not enforced or the user is a system
		// administrator; the later localization and date passes accept that null.
		if (!Helper.enforceACIs()) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyQuery", "ACIs not to be enforced in report data");
			return null;
		} else {
			String userDN = signedToken.getUserDN().getAsString();
			// The person linked to the signed-in account. Its DN is compared with supervisor,
			// owner and DN columns inside the ACI formulas built by getACIFormulaForDBField.
			DistinguishedName person = SynchronizationHelper.getPersonDN((signedToken.getUserDN()));
			String personDN = person.getAsString();
			/* Get profile of the person */
			String userProfile = "";
			try {
				// changeDataSource compares the profile name with entity names to decide whether
				// self access applies to person data. Lookup failures are rethrown as
				// ApplicationException with the original message id.
				userProfile = ModelObjectHelper.getDirectoryObject(person).getProfile().getName();
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "modifyQuery", e, e.getMessage());
				throw new ApplicationException(e.getMessageId(), e);
			} catch (ObjectNotFoundException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "modifyQuery", e, e.getMessage());
				throw new ApplicationException(e.getMessageId(), e);
			}
			/**
			 * Check if person is an administrator. If yes, don't modify the query
			 */
			if (isSystemAdministrator(userDN)) {
				return null;
			} else {

				// The document check comes only after the enforcement and administrator checks, so
				// an unopened document goes unnoticed when no rewriting is needed.
				if (m_reportClientDocument == null) {
					throw new ReportDocumentCRNotInitializedException();
				}

				/***
				 * Execution flow is as follows: 
				 * a) Modify the SELECT clause in the report to apply appropriate filtering criteria. 
				 * b) Identify the entities in the query 
				 * c) Identify the entities for which ACIs are to be retrieved --> DB Columns of the entities identified in b) are to be used 
				 * d) Column Selection - Modify the query.  
				 * d) Record Selection Modify the query
				 * e) Group By
				 * f) Order by 
				 */
				/**
				 * STEP 0 - Use known cols to obtain ACIs
				 */
				CommonACIQuery caq = new CommonACIQuery(userDN, personDN, this, false);
				// Each table/column pair from the details section, collected by executeReport
				// before any rewriting, is registered with caq first. Their ACI columns are then
				// part of the generated query even if no filter, group or formula uses them.
				Iterator itrFlds = dsFields.iterator();
				while (itrFlds.hasNext()) {
					String[] tableColPair = (String[]) itrFlds.next();
					caq.addEntityColumn(tableColPair[0], tableColPair[1], true, signedToken, userLocale);
				}
				/**
				 * STEP 1 - Get the tables from TableLinks
				 */
				DatabaseController dbc = m_reportClientDocument.getDatabaseController();
				// The links hold the joins of the template. Each linked table is registered with
				// caq, and each equal join becomes a WHERE condition.
				IDatabase db = dbc.getDatabase();
				TableLinks links = db.getTableLinks();
				String AND = " AND ";
				String EQUALS = " = ";
				Iterator itrLinks = links.iterator();
				while (itrLinks.hasNext()) {
					ITableLink link = (ITableLink) itrLinks.next();
					String srcTable = link.getSourceTableAlias();
					String tgtTable = link.getTargetTableAlias();
					String origSrcTable = getOriginalTableName(srcTable);
					// getOriginalTableName returns the argument unchanged for a plain table, so an
					// equal name means no alias. PERSON is added with a null alias, while an alias
					// PERSON_1 of PERSON is added as PERSON with alias PERSON_1. A table linked
					// more than once is passed to caq once per link.
					if (origSrcTable.equalsIgnoreCase(srcTable)) {
						caq.addTable(srcTable, null);
					} else {
						caq.addTable(origSrcTable, srcTable);
					}
					String origTgtTable = getOriginalTableName(tgtTable);
					if (origTgtTable.equalsIgnoreCase(tgtTable)) {
						caq.addTable(tgtTable, null);
					} else {
						caq.addTable(origTgtTable, tgtTable);
					}
					IStrings srcFlds = link.getSourceFieldNames();
					IStrings tgtFlds = link.getTargetFieldNames();
					TableJoinType joinType = link.getJoinType();
					// Only equal joins produce conditions; other join types register the tables
					// without one. Field names are paired by position, so a link from
					// PERSON_1.ERPARENT to ORG.DN gives PERSON_1.ERPARENT = ORG.DN, which is
					// appended with AND.
					if (joinType.equals(TableJoinType.equalJoin)) {
						for (int f = 0; f < srcFlds.size(); f++) {
							String srcFld = srcFlds.getString(f);
							String tgtFld = tgtFlds.getString(f);
							String filter = srcTable + "." + srcFld + EQUALS + tgtTable + "." + tgtFld;
							caq.addFilter(filter, AND);
						}
					}
				}

				/** STEP 2: Analyze the record selection formula ***/
				ArrayList recFilterItemsToModify = new ArrayList();
				// Record selection, groups, sorts and formula fields are read from this data
				// definition. The same controllers later write back the rewritten items.
				DataDefController ddc = m_reportClientDocument.getDataDefController();
				IDataDefinition dataDef = ddc.getDataDefinition();
				FilterController rfc = ddc.getRecordFilterController();
				IFilter recFilter = dataDef.getRecordFilter();
				FilterItems filterItems = recFilter.getFilterItems();
				for (int i = 0; i < filterItems.size(); i++) {
					IFilterItem fi = filterItems.getFilterItem(i);
					// Only even positions are read and cast to IFieldRangeFilterItem, so the code
					// relies on field range items alternating with the operator items that join
					// them. Items whose range field is a DB field are remembered by index for the
					// rewrite in STEP 8.
					if (i % 2 == 0) {
						IFieldRangeFilterItem frfi = (IFieldRangeFilterItem) fi;
						Field rangeField = (Field) frfi.getRangeField();
						if (rangeField.getKind().equals(FieldKind.DBField)) {
							String dataSource = rangeField.getFormulaForm();
							traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyQuery", "in filter analysis, formula form = " + dataSource);
							// The formula form {TABLE.COL} is cut at the first "{", "." and "}",
							// so {PERSON.CN} gives table PERSON and column CN.
							String tableName = dataSource.substring(dataSource.indexOf("{") + 1, dataSource.indexOf("."));
							String colName = dataSource.substring(dataSource.indexOf(".") + 1, dataSource.indexOf("}"));
							caq.addEntityColumn(tableName, colName, true, signedToken, userLocale);
							// The index is kept as a decimal string and parsed back when the item
							// is replaced, so the indices must still point to the same items then.
							recFilterItemsToModify.add("" + i);
						}
					}
				}

				/** STEP 3: Analyze the Group By Clause ***/
				ArrayList groupsToModify = new ArrayList();
				Groups groups = dataDef.getGroups();
				Sorts sorts = dataDef.getSorts();
				// A group is rewritten only when a sort has the same formula form, compared
				// ignoring case; its DB field is then registered with caq. A group matching
				// several sorts is added to groupsToModify once per matching sort.
				for (int g = 0; g < groups.size(); g++) {
					IGroup grp = groups.getGroup(g);
					IField fld = grp.getConditionField();
					if (fld.getKind().equals(FieldKind.DBField)) {
						String fldSrc = fld.getFormulaForm();
						for (int s = 0; s < sorts.size(); s++) {
							ISort sort = sorts.getSort(s);
							String sortSrc = sort.getSortField().getFormulaForm();
							if (sortSrc.equalsIgnoreCase(fldSrc)) {
								String tableName = fldSrc.substring(fldSrc.indexOf("{") + 1, fldSrc.indexOf("."));
								String colName = fldSrc.substring(fldSrc.indexOf(".") + 1, fldSrc.indexOf("}"));
								caq.addEntityColumn(tableName, colName, true, signedToken, userLocale);
								groupsToModify.add(grp);
							}
						}
					}
				}

				/** STEP 4: Analyze formula fields and get their data sources for remapping **/
				Fields formulaFlds = dataDef.getFormulaFields();

				HashMap dataSourcesInFormulas = new HashMap();

				// Matches references of the form {word.word}, which are DB fields. {@name} and
				// {?name} never match because @ and ? are not word characters and there is no dot.
				// In "{PERSON.CN} & {@x}" only {PERSON.CN} is found.
				String regexForDBCol = "\\{[\\w]+\\.[\\w]+\\}";
				Pattern p = Pattern.compile(regexForDBCol, Pattern.CASE_INSENSITIVE);
				Matcher m = null;

				// Each referenced column is registered with caq and remembered per formula without
				// braces, as PERSON.CN, so STEP 10 knows which references to replace.
				for (int f = 0; f < formulaFlds.size(); f++) {
					Set dataSources = new HashSet();
					FormulaField ff = (FormulaField) formulaFlds.getField(f);
					String formulaText = ff.getText();
					m = p.matcher(formulaText);
					while (m.find()) {
						String dataSrc = m.group();
						caq.addEntityColumn(dataSrc.substring(1, dataSrc.indexOf(".")), dataSrc.substring(dataSrc.indexOf(".") + 1, dataSrc.indexOf("}")), true, signedToken, userLocale);
						dataSources.add(dataSrc.substring(dataSrc.indexOf("{") + 1, dataSrc.indexOf("}")));
					}
					// Formulas without DB references stay out of the map, so the formula pass
					// never modifies them.
					if (dataSources.size() > 0) {
						dataSourcesInFormulas.put(ff, dataSources);
					}
				}

				/** STEP 5: Now, do aggregation. So, the entities (DB columns in case of CR) collected thus far is used to generate
				 * the SQL that should be part of the command text 
				 */
				String FROM_SUBQUERY_ALIAS = "T";
				// Columns of the outer query are renamed COMMAND_COL_0, COMMAND_COL_1 and so on.
				// These names become the fields of the command table that the report is rebound
				// to.
				String COMMAND_COL_PREFIX = "COMMAND_COL_";
				
				// commandCols maps each outer select expression to its alias. newMappings maps
				// each upper-cased inner column key to its upper-cased alias, and getNewDBField,
				// changeDataSource and the sort rewrite all look columns up in it.
				HashMap commandCols = new HashMap();
				// For each data source, the ACI column names that changeDataSource needs to build
				// its access formula.
				HashMap ACICols = caq.getACIColsMap();
				
				HashMap newMappings = new HashMap();
				
				// Keys are inner column names and values are their aliases inside the union
				// subquery aliased T.
				HashMap innerCols = caq.getAllColumns();
				
				ArrayList groupColsList = new ArrayList();
				Iterator itrCols = innerCols.keySet().iterator();
				// Inner columns containing USER_ but not SUPERVISOR are aggregated with MAX; every
				// other column is selected plainly and added to GROUP BY. An inner column aliased
				// A5 becomes T.A5 AS COMMAND_COL_n, or MAX(T.A5) AS COMMAND_COL_n for a USER_
				// column. The alias number is the map size before insertion, so numbering follows
				// HashMap iteration order.
				while (itrCols.hasNext()) {
					String innerCol = (String) itrCols.next();
					String innerColAlias = (String) innerCols.get(innerCol);
					String commandCol = null;
					if (innerCol.indexOf("SUPERVISOR") < 0 && innerCol.indexOf("USER_") >= 0) {
						commandCol = "MAX(" + FROM_SUBQUERY_ALIAS + "." + innerColAlias + ")";
					} else {
						commandCol = FROM_SUBQUERY_ALIAS + "." + innerColAlias;
						groupColsList.add(commandCol);
					}
					String commandColAlias = COMMAND_COL_PREFIX + commandCols.size();
					commandCols.put(commandCol, commandColAlias);
					newMappings.put(innerCol.toUpperCase(), commandColAlias.toUpperCase());
				}

				/**
				 * Build the filter combinations for the entities used in the template
				 */
				Vector entities = searchForEntitiesInTemplate(signedToken, userLocale, dsFields);
				// Each entry is [entity name, TABLE] for an entity behind the detail fields.
				// Helper turns these into filter groups and then into combinations.
				Vector filterGroups = Helper.retrieveFilterGroups(entities);
				// The copy is taken before generateFilterCombinations runs, and it is the copy
				// that getACIQuery receives.
				Vector filterGroupsClone = (Vector) filterGroups.clone();
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyQuery", "Filter groups \n" + filterGroups.toString());
				Vector filterCombs = Helper.generateFilterCombinations(filterGroups);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyQuery", "Filter combinations \n" + filterCombs.toString());
				/**
				 * With fewer than two filter combinations, a random number column is added to the select and group by lists
				 */
				if (filterCombs.size() < 2) {
					// The outer alias here is fixed rather than numbered. newMappings gains
					// RANDOM_NUMBER_COL, so that column resolves like the other columns.
					caq.setRowIDAddition(true);
					String rndCol = FROM_SUBQUERY_ALIAS + "." + "RANDOM_NUMBER_COL";
					groupColsList.add(rndCol);
					commandCols.put(rndCol, COMMAND_COL_PREFIX + "RANDOM_NUMBER_COL");
					newMappings.put("RANDOM_NUMBER_COL".toUpperCase(), (COMMAND_COL_PREFIX + "RANDOM_NUMBER_COL").toUpperCase());
				}

				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyQuery", "innercols hashmap = " + innerCols.toString());
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyQuery", "newMappings hashmap = " + newMappings.toString());
				StringBuffer sb = new StringBuffer();

				// Only report ids 38 and 29 get SELECT DISTINCT; every other id gets a plain
				// SELECT. DISTINCT has no trailing space because each column appends its own
				// leading space.
				if (38 == reportID || 29 == reportID) {
					sb.append("SELECT DISTINCT");
				} else {
					sb.append("SELECT ");
				}
				Object[] commColsArr = commandCols.keySet().toArray();
				// Columns are written in commandCols key order with a comma after all but the
				// last, for example "SELECT  T.A1 AS COMMAND_COL_0, MAX(T.A2) AS COMMAND_COL_1
				// FROM ".
				for (int colCount = 0; colCount < commColsArr.length; colCount++) {
					String commCol = (String) commColsArr[colCount];
					String commColAlias = (String) commandCols.get(commCol);
					sb.append(" " + commCol + " AS " + commColAlias);

					if (colCount != commColsArr.length - 1) {
						sb.append(",");
					}
				}
				sb.append(" FROM ");

				String unionQuery = null;
				Connection conn = null;
				try {
					int[] noOfUnions = { 1 };
					// The connection is used only while Helper builds the ACI union query. The
					// finally block closes it even when getACIQuery throws, and the exception then
					// leaves modifyQuery.
					conn = DBConnectionManager.getConnection();
					unionQuery = Helper.getACIQuery(conn, filterCombs, caq, filterGroupsClone, noOfUnions);
				} finally {
					DBConnectionManager.safeClose(conn);
				}

				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyQuery", "Union query \n" + unionQuery);

				sb.append(unionQuery);

				// The union query becomes a derived table aliased T and is grouped by the plain
				// columns, giving SELECT ... FROM <union> T GROUP BY T.A1, T.RANDOM_NUMBER_COL.
				sb.append(" " + FROM_SUBQUERY_ALIAS + " ");
				sb.append(" GROUP BY ");

				for (int c = 0; c < groupColsList.size(); c++) {
					String groupCol = (String) groupColsList.get(c);
					sb.append(" " + groupCol);
					if (c != groupColsList.size() - 1) {
						sb.append(",");
					}
				}				
				String finalQuery = sb.toString();

				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyQuery", "Final query \n" + finalQuery);

				/**
				 * STEP 6: Create a commandTable.. set the SQL of the new command table to be the command query generated above ...
				 */
				String MAIN_COMMAND_TABLE_NAME = "CT";
				// Name and alias are both CT, so fields of the new table have formula forms like
				// {CT.COMMAND_COL_0}. changeDataSource receives the same name to build its
				// references.
				ICommandTable cTable = new CommandTable();
				cTable.setName(MAIN_COMMAND_TABLE_NAME);
				cTable.setAlias(MAIN_COMMAND_TABLE_NAME);
				cTable.setCommandText(finalQuery);
				// The command table gets the ODBC logon built by setConnInfoForTable before it is
				// added. executeReport later skips command tables when it relocates tables.
				setConnInfoForTable(cTable.getConnectionInfo());
				dbc.addTable((ITable) cTable, null);

				/** STEP 7: Retrieve the command table from the tables collection in the database ***/
				Tables tbls = db.getTables();
				Table commTbl = null;
				// Finds the table just added by name among CommandTable instances. If none
				// matches, commTbl keeps the last table scanned, and getNewDBField returns null
				// for it unless that table is a CommandTable.
				for (int t = 0; t < tbls.size(); t++) {
					commTbl = (Table) tbls.get(t);
					if (commTbl instanceof CommandTable && commTbl.getName().equalsIgnoreCase(MAIN_COMMAND_TABLE_NAME)) {

						break;
					}
				}

				/** STEP 8: Change the DBFields that are there in the record selection formula ***/
				for (int count = 0; count < recFilterItemsToModify.size(); count++) {
					// Each remembered filter item is cloned, its range field is replaced by the
					// command-table field mapped from its old {TABLE.COL}, and the clone is
					// written back at the same index. Items with no matching field stay as they
					// were.
					int index = Integer.parseInt((String) recFilterItemsToModify.get(count));

					FilterItem oldFrfi = (FilterItem) filterItems.getFilterItem(index);
					FieldRangeFilterItem newFrfi = (FieldRangeFilterItem) oldFrfi.clone(true);
					String oldFormulaForm = ((FieldRangeFilterItem) oldFrfi).getRangeField().getFormulaForm();
					String oldDataSource = oldFormulaForm.substring(oldFormulaForm.indexOf("{") + 1, oldFormulaForm.indexOf("}"));
					DBField dbFld = getNewDBField(commTbl, oldDataSource, newMappings);
					if (dbFld != null) {
						newFrfi.setRangeField(dbFld);
						rfc.modifyItem(index, newFrfi);
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyQuery", "Replaced " + oldFormulaForm + " with " + dbFld.getFormulaForm() + " in a record selection formula");
					}
				}

				/** STEP 9: Change data source for all db fields in the details section. and store entries in hashMap so that localization can be done later ***/
				HashMap modifiedDataSources = new HashMap();
				// Each DB field object in the details sections is bound to its replacement.
				// modifiedDataSources records each old source with its new one, for example
				// {PERSON.CN} with {@AccessControl_CT.COMMAND_COL_0}, for the formula, group and
				// localization passes.
				ReportDefController rdc = m_reportClientDocument.getReportDefController();
				ReportDefinition repDef = rdc.getReportDefinition();
				Sections detailSections = repDef.getDetailArea().getSections();
				for (int s = 0; s < detailSections.size(); s++) {
					ISection sec = detailSections.getSection(s);
					ReportObjects ros = sec.getReportObjects();
					for (int r = 0; r < ros.size(); r++) {
						IReportObject ro = ros.getReportObject(r);
						if (ro.getKind().equals(ReportObjectKind.field)) {
							FieldObject fo = (FieldObject) ro;
							if (getDataSourceKind(fo.getDataSourceName()) == FieldKind.DBField) {
								FieldObject newFld = (FieldObject) fo.clone(true);
								String oldDataSrc = fo.getDataSourceName();
								// Returns {CT.COMMAND_COL_n} for ITIM tables and an ACI formula
								// reference for others. It returns null when no ACI columns are
								// known, and the field then stays unchanged.
								String newDataSrc = changeDataSource(oldDataSrc, ACICols, MAIN_COMMAND_TABLE_NAME, newMappings, userDN, personDN, userProfile, signedToken, userLocale);
								if (newDataSrc != null) {
									newFld.setDataSourceName(newDataSrc);
									// The field is swapped by removing it and adding the clone at
									// index r of the same section, and its heading is rebuilt to
									// match.
									removeFieldObject(fo, newFld, (Section) sec, r);
									modifiedDataSources.put(oldDataSrc, newDataSrc);
									traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyQuery", " modfiying DB flds: changed " + oldDataSrc + " to " + newDataSrc);
								}
							}
						}
					}
				}

				/** STEP 10: Change data sources (and formula fields) for all the formula fields in the details section ***/
				Pattern patternForDataSrc = null;
				FormulaFieldController ffc = ddc.getFormulaFieldController();
				Iterator itrFlds1 = dataSourcesInFormulas.keySet().iterator();
				while (itrFlds1.hasNext()) {
					FormulaField oldFld = (FormulaField) itrFlds1.next();
					if (oldFld.getName().startsWith("AccessControl_")) {
						// if formula fld refers to the ACI fld, dont modify it
						continue;
					}
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyQuery", "Modifying formula fld: " + oldFld.getFormulaForm());
					// Replacements accumulate in this text, so a formula that references several
					// columns is written back once with all of them replaced.
					String oldFormulaText = oldFld.getText();
					FormulaField newFld = (FormulaField) oldFld.clone(true);
					Set dataSourcesUsed = (Set) dataSourcesInFormulas.get(oldFld);
					Iterator itrDataSrcSet = dataSourcesUsed.iterator();
					while (itrDataSrcSet.hasNext()) {
						String dataSrc = (String) itrDataSrcSet.next();
						String newDataSrc = null;

						// Sources already rewritten in the details section are reused. HashMap
						// lookup is case-sensitive, so a hit needs the same spelling as the
						// details field; otherwise changeDataSource runs again, and its result is
						// cached under the formula's spelling.
						Object cachedDataSrc = modifiedDataSources.get("{" + dataSrc + "}");

						if (null != cachedDataSrc) {
							newDataSrc = (String) cachedDataSrc;
						} else {
							newDataSrc = changeDataSource("{" + dataSrc + "}", ACICols, MAIN_COMMAND_TABLE_NAME, newMappings, userDN, personDN, userProfile, signedToken, userLocale);
							if (null == newDataSrc) {
								// the data source is not changed, so the formula keeps its reference
								continue;
							}
							/** Put the newly created data source in the hashmap so that lookup can be done directly if the data source is used within another formula as well ***/
							modifiedDataSources.put("{" + dataSrc + "}", newDataSrc);
						}
						// Builds a case-insensitive pattern for the braces around dataSrc and
						// replaces every occurrence. With PERSON.CN mapped to {CT.COMMAND_COL_0},
						// the text "{person.cn} + 'x'" becomes "{CT.COMMAND_COL_0} + 'x'".
						patternForDataSrc = Pattern.compile("\\{" + dataSrc + "\\}", Pattern.CASE_INSENSITIVE);
						Matcher matcher = patternForDataSrc.matcher(oldFormulaText);
						String newText = matcher.replaceAll(newDataSrc);
						oldFormulaText = newText;
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyQuery", "Replaced " + dataSrc + " with " + newDataSrc + " in formula fld ");
					}
					newFld.setText(oldFormulaText);
					// The modified clone replaces the original formula through the controller,
					// while the original object stays the map key.
					ffc.modify(oldFld, newFld);
				}

				/** STEP 11: Change data sources for all the db flds used within group clauses ***/
				GroupController grpCon = ddc.getGroupController();
				// The cache is keyed by the full formula form including braces, as the details
				// pass stored it. A miss calls changeDataSource directly, and that result is not
				// cached.
				for (int g = 0; g < groupsToModify.size(); g++) {
					Group oldGrp = (Group) groupsToModify.get(g);
					IField oldGrpField = oldGrp.getConditionField();
					String oldFldSrc = oldGrpField.getFormulaForm();
					String newDataSrc = null;

					Object cachedDataSrc = modifiedDataSources.get(oldFldSrc);
					if (null != cachedDataSrc) {
						newDataSrc = (String) cachedDataSrc;
					} else {
						newDataSrc = changeDataSource(oldFldSrc, ACICols, MAIN_COMMAND_TABLE_NAME, newMappings, userDN, personDN, userProfile, signedToken, userLocale);
					}

					if (newDataSrc != null) {
						// The replacement field is found by its new formula form. A clone of the
						// group with that condition field is added with index -1 after the old
						// group is removed.
						IField newGrpFld = ddc.findFieldByFormulaForm(newDataSrc);
						Group newGrp = (Group) oldGrp.clone(true);
						newGrp.setConditionField(newGrpFld);
						grpCon.remove(oldGrp);
						grpCon.add(-1, newGrp);
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyQuery", "Modifying groups:  Replaced " + oldFldSrc + " with " + newDataSrc);
					}
				}

				/** STEP 12: Change data source for all the sort fields after suitable modifications to data source referring to dblds ***/
				SortController sortController = ddc.getSortController();
				// Sorts are rebound straight to the command-table column from newMappings, not to
				// ACI formulas, so {PERSON.CN} mapped to COMMAND_COL_0 becomes {CT.COMMAND_COL_0}.
				// A sort is replaced only when a field with that form exists and the controller
				// can sort on it; otherwise it stays.
				for (int s = 0; s < sorts.size(); s++) {
					Sort sort = (Sort) sorts.getSort(s);
					String oldFormulaForm = sort.getSortField().getFormulaForm();
					String oldDataSource = oldFormulaForm.substring(oldFormulaForm.indexOf("{") + 1, oldFormulaForm.indexOf("}"));
					String col = (String) newMappings.get(oldDataSource.toUpperCase());
					String newFormulaForm = "{" + commTbl.getAlias() + "." + col + "}";
					IField newSortFld = ddc.findFieldByFormulaForm(newFormulaForm);
					if (newSortFld != null && sortController.canSortOn(newSortFld)) {
						Sort newSort = (Sort) sort.clone(true);
						newSort.setSortField(newSortFld);
						sortController.remove(sort);
						// The new sort is added at the position of the removed one, which keeps
						// the sort order.
						sortController.add(s, newSort);
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyQuery", "Replaced " + oldFormulaForm + " with " + newSortFld.getFormulaForm() + " for a sort field");
					}
				}
				// The old-to-new source pairs let the localization and date-formatting passes find
				// the original TABLE.COL behind a rewritten field.
				return modifiedDataSources;
			}
		}
	}

	/**
	 * Get a new db field instance from the command table i.e. get handle to the newly created db field instance
	 * 
	 * @param commTable the command table within the report
	 * @param oldDataSource
	 * @param newMappings
	 * @return DBField in the new command table
	 */
	private DBField getNewDBField(Table commTable, String oldDataSource, HashMap newMappings) {
		// Maps the old source through newMappings and returns the command-table data field with
		// the resulting formula form. For PERSON.CN mapped to COMMAND_COL_0 in table CT, it
		// searches for {CT.COMMAND_COL_0}, ignoring case. It returns null for a non-command table
		// or when no field matches.
		if (!(commTable instanceof CommandTable)) {
			return null;
		}
		// Keys in newMappings are upper case, so the old source is upper-cased before the lookup.
		String col = (String) newMappings.get(oldDataSource.toUpperCase());
		String newFormulaForm = "{" + commTable.getAlias() + "." + col + "}";
		Fields fields = commTable.getDataFields();
		Field fld = null;
		String formulaForm = null;
		for (int f = 0; f < fields.size(); f++) {
			fld = (Field) fields.getField(f);
			formulaForm = fld.getFormulaForm();
			if (formulaForm.equalsIgnoreCase(newFormulaForm)) {
				return (DBField) fld;
			}
		}
		return null;
	}

	/**
	 * Get DBFields from details section
	 * 
	 * @return Vector of ReportObjects
	 * @throws ReportSDKException
	 */
	private Vector getFieldsFromDetailsSection() throws ReportSDKException {
		// Collects every field object of every detail section, whatever its data source kind.
		// There is no initialization check here, so a document must already be open.
		Vector fields = new Vector();
		ReportDefController rdc = m_reportClientDocument.getReportDefController();
		ReportDefinition repDef = rdc.getReportDefinition();
		Sections detailSections = repDef.getDetailArea().getSections();
		for (int s = 0; s < detailSections.size(); s++) {
			ISection sec = detailSections.getSection(s);
			ReportObjects ros = sec.getReportObjects();
			for (int r = 0; r < ros.size(); r++) {
				IReportObject ro = ros.getReportObject(r);
				if (ro.getKind().equals(ReportObjectKind.field)) {
					FieldObject fo = (FieldObject) ro;
					fields.add(fo);
				}
			}
		}
		return fields;
	}

	/**
	 * Get DB Fields from details section
	 * 
	 * @return Vector of DB Fields
	 * @throws ReportSDKException
	 */
	private Vector getDataSourcesFromDetailsSection() throws ReportSDKException {
		// Returns a [table, column] pair for each DB field object in the details sections, parsed
		// from {TABLE.COL}. The table may still be an alias, and duplicate pairs are kept.
		Vector fields = new Vector();
		String dataSource = "";
		String tableName = "";
		String colName = "";
		String[] tableCol = null;
		ReportDefController rdc = m_reportClientDocument.getReportDefController();
		ReportDefinition repDef = rdc.getReportDefinition();
		Sections detailSections = repDef.getDetailArea().getSections();
		for (int s = 0; s < detailSections.size(); s++) {
			ISection sec = detailSections.getSection(s);
			ReportObjects ros = sec.getReportObjects();
			for (int r = 0; r < ros.size(); r++) {
				IReportObject ro = ros.getReportObject(r);
				if (ro.getKind().equals(ReportObjectKind.field)) {
					FieldObject fo = (FieldObject) ro;
					dataSource = fo.getDataSourceName();
					if (getDataSourceKind(dataSource) == FieldKind.DBField) {
						tableName = dataSource.substring(dataSource.indexOf("{") + 1, dataSource.indexOf("."));
						colName = dataSource.substring(dataSource.indexOf(".") + 1, dataSource.indexOf("}"));
						tableCol = new String[] { tableName, colName };
						fields.add(tableCol);
					}
				}
			}
		}
		return fields;
	}

	/**
	 * Search for the entity attributes that are there in the template e.g. person.fnam or account.nickname etc.
	 * 
	 * @param signedToken
	 * @param userLocale
	 * @param fields a Vector of table/column pairs that are used through out the report
	 * @return a Vector consisting of (EntityName + TableName) of all entities used
	 * @throws ReportSDKException
	 * @throws ReportDocumentCRNotInitializedException
	 */

	private Vector searchForEntitiesInTemplate(AuthenticationObject signedToken, Locale userLocale, Vector fields) throws ReportSDKException, ReportDocumentCRNotInitializedException {

		// Returns one [entity name, TABLE] pair per distinct upper-cased entity table behind the
		// given fields. If the schema manager cannot be created, an empty Vector is returned; a
		// field whose attribute cannot be resolved is logged and skipped.
		Vector entities = new Vector();
		Set entityTables = new HashSet();
		AdhocSchemaManager schemaManager = null;
		try {
			AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome", AdhocSchemaManagerHome.class);
			schemaManager = schemaManagerHome.create(userLocale);
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "searchForEntitiesInTemplate", e, e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, "searchForEntitiesInTemplate", e);
			return new Vector();
		}
		Iterator itrFlds = fields.iterator();
		while (itrFlds.hasNext()) {
			String[] tblColPair = (String[]) itrFlds.next();
			String tableName = tblColPair[0];
			// Aliases are mapped back to the table name before the schema lookup.
			tableName = getOriginalTableName(tableName);
			String colName = tblColPair[1];
			ColumnWrapper cw = null;
			try {
				cw = schemaManager.getResolvedEntityAttribute(signedToken, tableName, colName);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "searchForEntitiesInTemplate", "entityname = " + cw.getEntityName());
				// For the two provisioning policy tables, the entity table is taken from the DN
				// data source of the resolved entity, as the text before the first dot of
				// TABLE.COL, rather than from the column's own table.
				if (tableName.equalsIgnoreCase("provpolicy_membership") || tableName.equalsIgnoreCase("provpolicy_targets")) {
					String tableCol = schemaManager.getResolvedDataSource(signedToken, cw.getEntityName(), "DN");
					String entityTable = tableCol.substring(0, tableCol.indexOf("."));
					entityTable = entityTable.toUpperCase();
					
					// HashSet.add returns false for a table already seen, so each table yields one
					// pair, named by the first entity found for it.
					if (entityTables.add(entityTable)) {
						String[] entityArr = new String[2];
						entityArr[0] = cw.getEntityName();
						entityArr[1] = entityTable;
						entities.add(entityArr);
					}
				} else {
					// Multi-valued attributes contribute no entity here.
					if (false == cw.isMultiValued()) {
						String entityTable = cw.getTableName().toUpperCase();
						if (entityTables.add(entityTable)) {
							String[] entityArr = new String[2];
							entityArr[0] = cw.getEntityName();
							entityArr[1] = entityTable;
							entities.add(entityArr);
						}
					}
				}
			} catch (Exception e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "searchForEntitiesInTemplate", e, e.getMessage());
				StandardExceptionParameters.logException(CLASS_NAME, "searchForEntitiesInTemplate", e);
			}
		}
		return entities;
	}

	/**
	 * Gets the entities and attributes used by the DB fields in the details section of the template.
	 * 
	 * @param signedToken
	 * @param userLocale
	 * @return a HashMap with key = entity name <br>
	 *         value = Vector of attribute names
	 */
	public HashMap getEntitiesForSummary(AuthenticationObject signedToken, Locale userLocale) {
		// Maps each lower-cased entity name to the lower-cased attribute names of the DB fields in
		// the details sections, in field order, keeping repeats. A new schema manager is created
		// for every field. Any of the caught exceptions stops the loop, and the map built so far
		// is returned.
		HashMap entityMap = new HashMap();

		try {
			Vector fields = getFieldsFromDetailsSection();
			String tableName = "";
			String entityName = "";
			String attribName = "";
			ColumnWrapper cw = null;
			AdhocSchemaManager schemaManager = null;
			Iterator itrFlds = fields.iterator();
			while (itrFlds.hasNext()) {
				FieldObject fo = (FieldObject) itrFlds.next();
				String dataSource = fo.getDataSourceName();
				if (getDataSourceKind(dataSource) == FieldKind.DBField) {
					// Aliased tables are resolved back to their names before the schema lookup.
					tableName = dataSource.substring(dataSource.indexOf("{") + 1, dataSource.indexOf("."));
					tableName = getOriginalTableName(tableName);
					String colName = dataSource.substring(dataSource.indexOf(".") + 1, dataSource.indexOf("}"));
				
					// obtain entity object
					AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome", AdhocSchemaManagerHome.class);
					schemaManager = schemaManagerHome.create(userLocale);
					cw = schemaManager.getResolvedEntityAttribute(signedToken, tableName, colName);
					// construct key of entity
					entityName = cw.getEntityName().toLowerCase();
					// attrib name
					attribName = cw.getAttributeName().toLowerCase();
					// The first attribute of an entity creates its Vector, and later ones are
					// appended to it.
					Object value = entityMap.get(entityName);
					if (null == value) {
						// add new attrib
						Vector attribs = new Vector();
						attribs.add(attribName);
						// put new entry in map
						entityMap.put(entityName, attribs);
					} else {
						// add this attrib to existing attribute list
						Vector attribs = (Vector) value;
						attribs.add(attribName);
					}
				}
			}
		} catch (ReportDocumentCRNotInitializedException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummary", e, e.getMessage());
		} catch (ReportSDKException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummary", e, e.getMessage());
		} catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummary", e, e.getMessage());
		} catch (SQLException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummary", e, e.getMessage());
		} catch (NamingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummary", e, e.getMessage());
		} catch (CreateException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummary", e, e.getMessage());
		} catch (ApplicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummary", e, e.getMessage());
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getEntitiesForSummary", "Before returning from method,  entity map = " + entityMap.toString());
		return entityMap;
	}

	/**
	 * Modifies data source for the dbfields considering the ACIs for that person. Forms formula fields which considers the ACIs and replaces the data source with the newly created.
	 * 
	 * @param dataSource
	 * @param commTableName
	 * @param userDN
	 * @throws ReportSDKException
	 * @throws ReportDocumentCRNotInitializedException
	 * @return the new data source, or null if it is not changed
	 */
	private String changeDataSource(String dataSource, HashMap aciCols, String commTableName, HashMap newMappings, String userDN, String personDN, String userProfile, AuthenticationObject signedToken, Locale userLocale) throws ReportDocumentCRNotInitializedException, ReportSDKException, IOException, SQLException,
			NamingException {

		// Works out the replacement for one data source in the {TABLE.COL} form. ITIM tables map
		// straight to the command-table column; other tables get an AccessControl_ formula that
		// shows the column only when the ACI columns allow it. Returns {@formulaName} or {CT.COL},
		// or null when the source is not a DB field or no ACI columns are known for it.
		FormulaField formulaField = null;

		// newMappings is keyed in upper case, and aciCols is looked up with the same upper-cased
		// key. {person.cn} becomes PERSON.CN and, with COMMAND_COL_0 mapped, commDataSrc becomes
		// CT.COMMAND_COL_0.
		dataSource = dataSource.toUpperCase();
		if (getDataSourceKind(dataSource) == FieldKind.DBField) {
			dataSource = dataSource.substring(dataSource.indexOf("{") + 1, dataSource.indexOf("}"));
			String commDataSrc = commTableName + "." + ((String) newMappings.get(dataSource));
			String oldTableName = dataSource.substring(0, dataSource.indexOf("."));
			String oldColName = dataSource.substring(dataSource.indexOf(".") + 1);
			// ITIM tables get no ACI formula; the reference points straight at the command-table
			// column.
			if (ITIMDBValues.isITIMTable(getOriginalTableName(oldTableName))) {			
				return ("{" + commDataSrc + "}");
			} else {
				AdhocSchemaManager schemaManager = null;
				AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome", AdhocSchemaManagerHome.class);
				ColumnWrapper cw = null;
				try {
					schemaManager = schemaManagerHome.create(userLocale);
					cw = schemaManager.getResolvedEntityAttribute(signedToken, getOriginalTableName(oldTableName), oldColName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean applySelfForPerson = false;
				// Self access for person data applies when the column's entity is the user's own
				// profile, ignoring case. Otherwise the entity's category decides whether self
				// access for accounts applies, for Account or SystemUser.
				if (userProfile.equalsIgnoreCase(cw.getEntityName())) {
					applySelfForPerson = true;
				}
				boolean applySelfForAcct = false;
				if (!applySelfForPerson) {
					String category = SynchronizationHelper.getCategory(cw.getEntityName());
					if (category != null && (category.equalsIgnoreCase("Account") || category.equalsIgnoreCase("SystemUser"))) {
						applySelfForAcct = true;
					}
				}

				DBField userTableField = null;
				DBField userTableFieldForSelf = null;
				DBField userTableFieldForSuper = null;
				DBField userIsSupervisorField = null;
				DBField entitySupervisorField = null;
				DBField parentTableDNField = null;
				DBField acctOwnerField = null;

				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "changeDataSource", "data source = " + dataSource);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "changeDataSource", "aciCols = " + aciCols.toString());
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "changeDataSource", "newMappings= " + newMappings);

				// Without ACI columns for this source the method returns null, and callers leave
				// the reference unchanged.
				Object obj = aciCols.get(dataSource);
				if (null == obj) {
					return null;
				}
				ArrayList aciColsList = (ArrayList) obj;
				/**
				 * obtain reqd fields from aciCols
				 */
				for (int i = 0; i < aciColsList.size(); i++) {
					// Each ACI column becomes a field on the command table, classified by
					// substrings of its name. The USER_ test runs first, so a USER_ column never
					// counts as owner, DN or entity supervisor. Tests with > 0 ignore a match at
					// position 0: USER_SELF has SELF at position 5 and becomes the self field.
					String fldSrc = (String) aciColsList.get(i);
					String newColName = (String) newMappings.get(fldSrc.toUpperCase());
					if (fldSrc.indexOf("USER_") >= 0) {
						if (fldSrc.indexOf("SELF") > 0) {
							userTableFieldForSelf = getTableField(newColName, commTableName);
						} else if (fldSrc.indexOf("SUPER") > 0) {
							if (fldSrc.indexOf("ISSUPERVISOR") > 0) {
								userIsSupervisorField = getTableField(newColName, commTableName);
							} else {
								userTableFieldForSuper = getTableField(newColName, commTableName);
							}
						}

						else {
							userTableField = getTableField(newColName, commTableName);
						}
					} else if (fldSrc.toUpperCase().indexOf("OWNER") > 0) {
						// For a column without USER_, OWNER in any case marks the account owner
						// column; otherwise DN marks the entity's DN column, and any other column
						// is taken as the entity supervisor column.
						acctOwnerField = getTableField(newColName, commTableName);
					}
					else if (fldSrc.indexOf("DN") > 0) {
						parentTableDNField = getTableField(newColName, commTableName);
					} else {
						entitySupervisorField = getTableField(newColName, commTableName);
					}
				}
				// All seven fields feed one formula. Of the self-check fields, only those for the
				// chosen flag are read.
				formulaField = getACIFormulaForDBField(commDataSrc, userTableField, userTableFieldForSelf, userTableFieldForSuper, userIsSupervisorField, entitySupervisorField, parentTableDNField, applySelfForPerson, personDN, applySelfForAcct, acctOwnerField);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "changeDataSource", "formula text =" + formulaField.getText());
			}
		}
		if (formulaField != null) {
			// Formula references use the {@name} form, for example
			// {@AccessControl_CT.COMMAND_COL_0}.
			return "{@" + formulaField.getName() + "}";
		}
		return null;
	}

	/***
	 * Creates a DBField
	 * 
	 * @param columnName
	 * @param tableName
	 * @return
	 */
	private DBField getTableField(String columnName, String tableName) {
		// Creates a DBField that is not attached to any table. It only carries the alias and
		// column name that getACIFormulaForDBField writes into formula text as {CT.COMMAND_COL_n}.
		DBField dbField = new DBField();
		dbField.setTableAlias(tableName);
		dbField.setName(columnName);
		return dbField;
	}

	/**
	 * Get data source kind based on the report source
	 * 
	 * @param dataSource
	 * @return data source kind
	 */
	private FieldKind getDataSourceKind(String dataSource) {
		// Classifies by the first two characters: {@x} is a formula, {?x} a parameter, anything
		// else starting with { a DB field, and text not starting with { is unknown. An @ or ?
		// found later in the text does not count.
		if (dataSource.indexOf("{") == 0) {
			if (dataSource.indexOf("@") == 1) {
				return FieldKind.formulaField;
			}
			if (dataSource.indexOf("?") == 1) {
				return FieldKind.parameterField;
			}
			return FieldKind.DBField;
		} else {
			return FieldKind.unknownField;
		}
	}

	/**
	 * Creates a formula field
	 * 
	 * @param tableCol table and column names in format - {tableName.columnName}
	 * @param userTableField
	 * @param userTableFieldForSelf
	 * @param userTableFieldForSuper
	 * @param userIsSupervisorField
	 * @param entitySupervisorField
	 * @param parentTableDNField
	 * @param applySelfForPerson boolean that indicates if self ACIs are to be applied for a person i.e. invoking person and owner person are one and the same
	 * @param applySelfForAcct This may be true in any of the two cases 1) Owner person = Invoking person 2) Account of a SystemUser has same roles as the Invoking Person
	 * @param acctOwnerField
	 * @throws IOException
	 * @throws ReportDocumentCRNotInitializedException
	 * @throws ReportSDKException
	 * @return a FormulaField
	 */
	private FormulaField getACIFormulaForDBField(String tableCol, DBField userTableField, DBField userTableFieldForSelf, DBField userTableFieldForSuper, DBField userIsSupervisorField, DBField entitySupervisorField, DBField parentTableDNField, boolean applySelfForPerson, String personDN, boolean applySelfForAcct, DBField acctOwnerField)
			throws IOException, ReportDocumentCRNotInitializedException, ReportSDKException {

		// Builds a Basic-syntax formula named AccessControl_<tableCol> that shows the column when
		// its computed access value equals 1 and the adhoc.label text otherwise. The formula is
		// added to the report unless one of that name exists, and the built object is returned
		// either way.
		if (m_reportClientDocument == null) {
			throw new ReportDocumentCRNotInitializedException();
		}
		DataDefController dataDefController = m_reportClientDocument.getDataDefController();
		FormulaField formulaField = new FormulaField();
		formulaField.setSyntax(FormulaSyntax.basic);
		// c(1) and c(2) hold two access values, and Maximum(c) takes the larger. The formula
		// result starts as the text from the adhoc.label property, so that text shows unless
		// access is granted.
		String formula = "Dim x As String \n" + "Dim result As  Number \n" + "Dim c(2) As Number \n" + "c(1) = 0 \n" + "c(2) = 0 \n" + "formula = \"" + PropertiesManager.gInstance().getProperty("adhoc.label", "notAvailable") + "\" \n";
		// result starts with the user column. If the supervisor flag column is "Y", result becomes
		// the larger of it and the supervisor column, and the same happens when the entity
		// supervisor equals the person's DN. For example, user 0, supervisor 1 and flag "Y" give
		// result = Maximum(0, 1) = 1. Both checks use the same c, so together they cannot raise
		// result above that maximum.
		formula += "result = {" + userTableField.getTableAlias() + "." + userTableField.getName() + "} \n" + "c(1) = result \n" + "c(2) = {" + userTableFieldForSuper.getTableAlias() + "." + userTableFieldForSuper.getName() + "} \n" + "If ({" + userIsSupervisorField.getTableAlias() + "."
				+ userIsSupervisorField.getName() + "} = \"Y\") " + "Then result = Maximum (c)\n" + "If ( (Not IsNull({" + entitySupervisorField.getTableAlias() + "." + entitySupervisorField.getName() + "})) and ({" + entitySupervisorField.getTableAlias() + "." + entitySupervisorField.getName()
				+ "} = \"" + personDN + "\")) " + "Then result = Maximum (c)\n";
		// For person self access, result becomes the larger of result and the self column when the
		// row's DN column equals the person's DN. For accounts, the owner column is compared
		// instead and must be non-null.
		if (applySelfForPerson) {
			formula += "c(1) = result \n";
			formula += "c(2) = {" + userTableFieldForSelf.getTableAlias() + "." + userTableFieldForSelf.getName() + "} \n";
			formula += "If(\"" + personDN + "\" = {" + parentTableDNField.getTableAlias() + "." + parentTableDNField.getName() + "}) Then result = Maximum (c)\n";
		} else if (applySelfForAcct) {
			formula += "c(1) = result \n";
			formula += "c(2) = {" + userTableFieldForSelf.getTableAlias() + "." + userTableFieldForSelf.getName() + "} \n";
			formula += "If( (Not IsNull({" + acctOwnerField.getTableAlias() + "." + acctOwnerField.getName() + "})) and ({" + acctOwnerField.getTableAlias() + "." + acctOwnerField.getName() + "} = \"" + personDN + "\" )) Then result = Maximum (c)\n";
		}

		// Only a result of exactly 1 shows the data.
		formula += "If result = 1 Then formula  = {" + tableCol + "} Else formula = \"";
		formula += PropertiesManager.gInstance().getProperty("adhoc.label", "notAvailable") + "\" \n";

		String formulaName = "AccessControl_" + tableCol;
		formulaField.setName(formulaName);
		formulaField.setText(formula);

		// An existing formula with the same name keeps its text; the new text is not written back.
		if (!(checkIfFormulaFieldExists(formulaName))) {
			dataDefController.getFormulaFieldController().add(formulaField);
		}
		return formulaField;
	}

	/**
	 * Check before adding the new added formula field
	 * 
	 * @param formulaName
	 * @throws IOException
	 * @throws ReportDocumentCRNotInitializedException
	 * @throws ReportSDKException
	 * @return boolean indicating if formula field exists
	 */
	private boolean checkIfFormulaFieldExists(String formulaName) throws IOException, ReportDocumentCRNotInitializedException, ReportSDKException {
		// Compares the name, ignoring case, against all formula fields of the data definition.
		if (m_reportClientDocument == null) {
			throw new ReportDocumentCRNotInitializedException();
		}
		DataDefController dataDefController = m_reportClientDocument.getDataDefController();
		Fields fields = dataDefController.getDataDefinition().getFormulaFields();
		String tempFormulaName = "";
		FormulaField printFormulaField = null;
		for (int j = 0; j < fields.size(); j++) {
			printFormulaField = (FormulaField) fields.getField(j);
			tempFormulaName = printFormulaField.getName();
			if (tempFormulaName.equalsIgnoreCase(formulaName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if userDN belongs to any of the administrator roles. More specifically category = 3
	 * 
	 * @param userDN
	 * @throws AppProcessingException
	 * @return Boolean indicating if the user is an administrator
	 */
	private static boolean isSystemAdministrator(String userDN) throws AppProcessingException {

		// Looks up the system user and returns true as soon as one of its roles has the system
		// administrator category. A user with no roles is not an administrator. Lookup and model
		// errors become AppProcessingException with the original message.
		boolean result = false;
		try {
			SystemUserSearch sysUserSearch = new SystemUserSearch();
			SystemUserEntity sysUser = sysUserSearch.lookup(new DistinguishedName(userDN));
			Collection roles = sysUser.getRoles();
			Iterator it = roles.iterator();

			while (it.hasNext()) {
				SystemRoleEntity role = (SystemRoleEntity) it.next();
				SystemRole roleDirObj = (SystemRole) role.getDirectoryObject();
				if (roleDirObj.getCategory() == SystemRole.SYSTEMADMIN_CATEGORY) {
					result = true;
					break;
				}
			}
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdministrator", e, e.getMessage());
			throw new AppProcessingException(e.getMessage());
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdministrator", e, e.getMessage());
			throw new AppProcessingException(e.getMessage());
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdministrator", e, e.getMessage());
			throw new AppProcessingException(e.getMessage());
		}
		return result;
	}

	/**
	 * Returns the Report Title for the ReportClient Document
	 * 
	 * @return String Report Title
	 */
	public String getReportTitle() {
		return m_title;
	}

	/**
	 * returns all the tables in the database connected to the report
	 * 
	 * @return tables connected to the report
	 * @throws ReportSDKException
	 * @throws ReportDocumentCRNotInitializedException
	 */
	public Collection getTables() throws ReportDocumentCRNotInitializedException, ReportSDKException {
		// Returns a new Vector of the report's tables, so adding to or removing from the Vector
		// does not change the report.
		Collection collectionTables = new Vector();
		if (m_reportClientDocument == null) {
			throw new ReportDocumentCRNotInitializedException();
		}
		DatabaseController databaseController = m_reportClientDocument.getDatabaseController();
		Database database = databaseController.getDatabase();
		Tables tables = database.getTables();
		int countTables = tables.size();
		for (int i = 0; i < countTables; i++) {
			Table table = (Table) tables.getTable(i);
			collectionTables.add(table);
		}
		return collectionTables;
	}

	/**
	 * Fills a new command table's connection info from configuration: CRQE kind with the ODBC
	 * driver, DSN and database from crystal.properties, and database user and password from
	 * enrole.database. The password is decrypted when enrole.password.database.encrypted is
	 * exactly "true". Unlike setConnectionInfo, it replaces the attribute bag and uses the
	 * "Database" logon key.
	 */
	private void setConnInfoForTable(ConnectionInfo connectionInfo) throws IOException {

		connectionInfo.setKind(ConnectionInfoKind.CRQE);
		PropertyBag dbDll = new PropertyBag();
		dbDll.putStringValue("Database DLL", "crdb_odbc.dll");
		connectionInfo.setAttributes(dbDll);

		PropertyBag logonProperties = new PropertyBag();
		logonProperties.putStringValue("DSN", PropertiesManager.gInstance().getProperty("crystal.properties", "dsn").trim());
		logonProperties.putStringValue("Database", PropertiesManager.gInstance().getProperty("crystal.properties", "database").trim());

		// These attributes are added to the bag set just above, so they sit alongside the driver
		// setting.
		connectionInfo.getAttributes().put("QE_LogonProperties", logonProperties);
		connectionInfo.getAttributes().put("QE_DatabaseType", "ODBC (RDO)");
		connectionInfo.getAttributes().put("QE_ServerDescription", PropertiesManager.gInstance().getProperty("crystal.properties", "dsn").trim());
		connectionInfo.getAttributes().putBooleanValue("QE_SQLDB", true);

		connectionInfo.setUserName(PropertiesManager.gInstance().getProperty("enrole.database", "database.db.user").trim());
		// decrypt the database password if it is stored encrypted
		String isPwdEncrypted = PropertiesManager.gInstance().getProperty("enrole", "enrole.password.database.encrypted");
		String dbPassword = PropertiesManager.gInstance().getProperty("enrole.database", "database.db.password");
		if (isPwdEncrypted.equals("true")) {
			EncryptionManager eManager = EncryptionManager.getInstance();
			dbPassword = eManager.decrypt(dbPassword);
		}
		connectionInfo.setPassword(dbPassword);

	}

	/**
	 * returns whether then report's database has the table is also present in the database. To be executed only after report instantation
	 * 
	 * @param table
	 * @return boolean
	 * @throws ReportDocumentCRNotInitializedException
	 * @throws ReportSDKException
	 */
	private boolean tableExists(Table table) throws ReportDocumentCRNotInitializedException, ReportSDKException {
		if (m_reportClientDocument == null) {
			throw new ReportDocumentCRNotInitializedException();
		}
		DatabaseController databaseController = m_reportClientDocument.getDatabaseController();
		Database database = databaseController.getDatabase();
		Tables tables = database.getTables();
		int countTables = tables.size();
		for (int i = 0; i < countTables; i++) {
			if (tables.getTable(i).getName().equalsIgnoreCase(table.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check for unsupported fields/conidtions in the report template
	 * 
	 * @throws ReportDocumentCRNotInitializedException
	 * @throws ReportSDKException
	 * @throws NotSupportedException
	 */
	public void checkNotSupportedResultFields() throws ReportDocumentCRNotInitializedException, ReportSDKException, NotSupportedException {
		// Rejects a template with NotSupportedException on the first problem found. Problems are a
		// result field that is a running total, group name, special, summary or unknown field; a
		// formula field in SQL syntax; or a parameter that allows discrete and range values
		// together or multiple range values.
		if (m_reportClientDocument == null) {
			throw new ReportDocumentCRNotInitializedException();
		}
		DataDefController dataDefController = m_reportClientDocument.getDataDefController();
		DataDefinition dataDefinition = dataDefController.getDataDefinition();
		Fields fields = dataDefinition.getResultFields();
		int countFields = fields.size();
		FieldKind fieldKind = null;

		for (int i = 0; i < countFields; i++) {
			fieldKind = fields.getField(i).getKind();
			if (fieldKind == FieldKind.runningTotalField || fieldKind == FieldKind.groupNameField || fieldKind == FieldKind.runningTotalField || fieldKind == FieldKind.specialField || fieldKind == FieldKind.summaryField || fieldKind == FieldKind.unknownField) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "checkNotSupportedResultFields", fieldKind.toString() + " is not supported");
				throw new NotSupportedException();
			}
			IField field = fields.getField(i);

			if (field.getKind() == FieldKind.formulaField) {
				FormulaField formulaField = (FormulaField) field;
				if (formulaField.getSyntax() == FormulaSyntax.SQL) {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "checkNotSupportedResultFields", adhoclabels.getMessage("formulaFieldSQLSyntax") + " is not supported");
					throw new NotSupportedException();
				}

			}
		}
		/*** Check for discrete and range conditions in the report ***/
		Collection conds = getParameterFields();
		ParameterField cond = null;
		Iterator itrConds = conds.iterator();
		while (itrConds.hasNext()) {
			cond = (ParameterField) itrConds.next();
			if (cond.getValueRangeKind().equals(ParameterValueRangeKind.discreteAndRange)) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "checkNotSupportedResultFields", adhoclabels.getMessage("discreteAndRange") + " is not supported");
				throw new NotSupportedException();
			}
			if (cond.getValueRangeKind().equals(ParameterValueRangeKind.range) && cond.getAllowMultiValue()) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "checkNotSupportedResultFields", adhoclabels.getMessage("multivalueRange") + " is not supported");
				throw new NotSupportedException();
			}
		}
	}

	/**
	 * returns original name of the table from the table's alias
	 * 
	 * @param tableName alias of the table
	 * @return name of the table
	 * @throws ReportDocumentCRNotInitializedException
	 * @throws ReportSDKException
	 */
	public String getOriginalTableName(String tableName) throws ReportDocumentCRNotInitializedException, ReportSDKException {
		// Looks for a table whose alias equals the argument, ignoring case, and whose name differs
		// from that alias, and returns its name; otherwise it returns the argument. With table
		// PERSON aliased PERSON_1, PERSON_1 gives PERSON, while PERSON or an unknown name comes
		// back unchanged.
		if (m_reportClientDocument == null) {
			throw new ReportDocumentCRNotInitializedException();
		}
		DatabaseController databaseController = m_reportClientDocument.getDatabaseController();
		Database database = databaseController.getDatabase();
		Tables tables = database.getTables();
		int countTables = tables.size();
		String originalTableName = tableName;
		Table table = null;
		String aliasFromList = "";
		for (int i = 0; i < countTables; i++) {
			table = (Table) tables.getTable(i);
			aliasFromList = table.getAlias();
			if (aliasFromList.equalsIgnoreCase(tableName)) {
				if (false == aliasFromList.equalsIgnoreCase(table.getName())) {
					originalTableName = table.getName();
					break;
				}
			}
		}
		return originalTableName;
	}

	/**
	 * returns the report's prompting condition set (parameter fields)
	 * 
	 * @return a Collection of Parameter Fields
	 */
	public Collection getParameterFields() throws ReportSDKException, ReportDocumentCRNotInitializedException {
		// Returns a new collection of the report's parameter fields in data definition order,
		// tracing each name.
		Collection parameterFields = new Vector();
		if (m_reportClientDocument == null) {
			throw new ReportDocumentCRNotInitializedException();
		}
		DataDefController dataDefController = m_reportClientDocument.getDataDefController();
		DataDefinition dataDefinition = dataDefController.getDataDefinition();
		Fields fields = dataDefinition.getParameterFields();
		int countFields = fields.size();
		ParameterField parameterField = null;
		for (int i = 0; i < countFields; i++) {
			parameterField = (ParameterField) fields.getField(i);
			parameterFields.add(parameterField);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getParameterFields", parameterField.getName());
		}
		return parameterFields;
	}

	/**
	 * sets a given parameterfield with a set of values given by the user
	 * 
	 * @param parameterField user's choice
	 * @param values array of Objects provided by the user
	 * @throws InvalidParameterException
	 * @throws ReportDocumentCRNotInitializedException
	 * @throws ReportSDKException
	 */
	public void setParameterField(ParameterField parameterField, Object[] values) throws ReportDocumentCRNotInitializedException, InvalidParameterException, ReportSDKException {
		// The field is accepted when a parameter of the same name exists, ignoring case. The
		// values are then set through the controller by the field's report name and field name.
		if (m_reportClientDocument == null) {
			throw new ReportDocumentCRNotInitializedException();
		}
		if (!isValidParameter(parameterField)) {
			throw new InvalidParameterException();
		}
		DataDefController dataDefController = m_reportClientDocument.getDataDefController();
		ParameterFieldController parameterFieldController = dataDefController.getParameterFieldController();
		parameterFieldController.setCurrentValues(parameterField.getReportName(), parameterField.getName(), values);
	}

	/**
	 * checks for the validity of a ParameterField
	 * 
	 * @param parameterField may be from another report
	 * @return boolean
	 * @throws ReportDocumentCRNotInitializedException
	 * @throws ReportSDKException
	 */
	private boolean isValidParameter(ParameterField parameterField) throws ReportDocumentCRNotInitializedException, ReportSDKException {
		// Matches by name only, ignoring case; the report name is not compared.
		if (m_reportClientDocument == null) {
			throw new ReportDocumentCRNotInitializedException();
		}
		DataDefController dataDefController = m_reportClientDocument.getDataDefController();
		DataDefinition dataDefinition = dataDefController.getDataDefinition();
		Fields fields = dataDefinition.getParameterFields();
		int countFields = fields.size();
		ParameterField field = null;
		for (int i = 0; i < countFields; i++) {
			field = (ParameterField) fields.getField(i);
			if (field.getName().equalsIgnoreCase(parameterField.getName())) {
				return true;
			}
		}
		return false;
	}

	/***
	 * Modifies re-used connection information
	 * 
	 * @param connectionInfo
	 * @throws IOException
	 */
	private void setConnectionInfo(ConnectionInfo connectionInfo) throws IOException {

		// Updates an existing connection info in place with the configured DSN, data source,
		// database type, user and password, then sets the kind. setTables reads the "Data Source"
		// and "Database Type" entries written here to build qualified table names.
		PropertyBag pb = connectionInfo.getAttributes();
		PropertyBag logonPb = new PropertyBag();
		logonPb.put("DSN", PropertiesManager.gInstance().getProperty("crystal.properties", "dsn").trim());
		logonPb.put("Data Source", PropertiesManager.gInstance().getProperty("crystal.properties", "database").trim());
		pb.put("QE_LogonProperties", logonPb);
		pb.put("QE_ServerDescription", PropertiesManager.gInstance().getProperty("crystal.properties", "dsn").trim());
		pb.put("Database Type", PropertiesManager.gInstance().getProperty("enrole.database", "database.db.type").trim());
		connectionInfo.setAttributes(pb);
		connectionInfo.setUserName(PropertiesManager.gInstance().getProperty("enrole.database", "database.db.user").trim());
		// decrypt the database password if it is stored encrypted
		String isPwdEncrypted = PropertiesManager.gInstance().getProperty("enrole", "enrole.password.database.encrypted");
		String dbPassword = PropertiesManager.gInstance().getProperty("enrole.database", "database.db.password");
		if (isPwdEncrypted.equals("true")) {
			EncryptionManager eManager = EncryptionManager.getInstance();
			dbPassword = eManager.decrypt(dbPassword);
		}
		connectionInfo.setPassword(dbPassword);
		connectionInfo.setKind(ConnectionInfoKind.CRQE);
	}

	/**
	 * Localizes the details section
	 * 
	 * @param signedToken
	 * @param userLocale
	 * @param modifiedDataSources
	 * @param reportID
	 * @throws ReportDocumentCRNotInitializedException
	 * @throws ReportSDKException
	 * @throws IOException
	 */
	private void localizeReportData(AuthenticationObject signedToken, Locale userLocale, HashMap modifiedDataSources, int reportID) throws ReportDocumentCRNotInitializedException, ReportSDKException, IOException {

		// For each DB or formula field in the details sections, asks createLocalizationFormula for
		// a formula. When one is returned, the field is replaced by a clone bound to {@LF_...},
		// and fields without one keep their binding.
		ReportDefController rdc = m_reportClientDocument.getReportDefController();
		IReportDefinition reportDef = rdc.getReportDefinition();

		IArea detail = reportDef.getDetailArea();
		Sections sections = detail.getSections();
		for (int secCount = 0; secCount < sections.size(); secCount++) {
			ISection detailSec = sections.getSection(secCount);
			ReportObjects ros = detailSec.getReportObjects();
			ReportObject ro = null;
			FieldObject fld = null;
			FieldObject newFld = null;
			String dataSource = null;
			FieldKind fieldType = null;
			String formulaName = null;
			for (int repObjIndex = 0; repObjIndex < ros.size(); repObjIndex++) {
				ro = (ReportObject) ros.getReportObject(repObjIndex);
				if (ro.getKind().equals(ReportObjectKind.field)) {
					fld = (FieldObject) ro;
					dataSource = fld.getDataSourceName();
					fieldType = getDataSourceKind(dataSource);
					if (fieldType.equals(FieldKind.DBField) || fieldType.equals(FieldKind.formulaField)) {
						/*
						 * Here, create a formula field to be used for the field obj and modify the data source of the field obj
						 */
						newFld = (FieldObject) fld.clone(true);
						formulaName = createLocalizationFormula(fld, modifiedDataSources, signedToken, userLocale, reportID);
						if (null != formulaName) {
							newFld.setDataSourceName("{@" + formulaName + "}");
							traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "localizeReportData", "Replacing " + fld.getDataSource() + " with " + newFld.getDataSource());
							// The replacement is added at repObjIndex of the same section, and its
							// heading is rebuilt.
							removeFieldObject(fld, newFld, (Section) detailSec, repObjIndex);
						}
					}
				}
			}
		}
	}

	/*** Creates a formula to display localized column values in the details section in the reports.
	 * 
	 * @param fld The field object (DBField)
	 * @param modifiedDataSources HashMap contains Key = Old data source, Value = New data source (usually @<<newcreatedFormulaField>>. The new fields are usually the ones with CASE (IF THEN ELSE ENDIF) syntax
	 * @param signedToken Authentication object
	 * @param userLocale present user's locale
	 * @return name of the formula field which contains the localization formula. ***/

	private String createLocalizationFormula(FieldObject fld, HashMap modifiedDataSources, AuthenticationObject signedToken, Locale userLocale, int reportID) throws ReportDocumentCRNotInitializedException, ReportSDKException, IOException {
		// Resolves the entity attribute behind the field. For dropdown attributes and for
		// provisioning policy member names, it adds a Basic Select Case formula LF_<field name>
		// that maps stored values to localized labels. Returns the formula name, or null when the
		// attribute cannot be resolved, is not localizable or has no range values.
		String fldDataSource = fld.getDataSourceName();
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createLocalizationFormula", "Data source = " + fldDataSource);
		String tableName = "";
		String columnName = "";
		// A DB field gives table and column from its own {TABLE.COL}; other fields start with both
		// empty.
		if (FieldKind.DBField == getDataSourceKind(fld.getDataSourceName())) {
			tableName = fldDataSource.substring(fldDataSource.indexOf("{") + 1, fldDataSource.indexOf("."));
			columnName = fldDataSource.substring(fldDataSource.indexOf(".") + 1, fldDataSource.indexOf("}"));
		}
		// A field rewritten by modifyQuery has its new source as a value in the map, and the
		// matching key gives the original {TABLE.COL}, so {@AccessControl_CT.COMMAND_COL_0} leads
		// back to {PERSON.CN}. The first matching entry wins.
		if (null != modifiedDataSources) {
			for (Iterator itrEntries = modifiedDataSources.entrySet().iterator(); itrEntries.hasNext();) {
				Map.Entry entry = (Map.Entry) itrEntries.next();
				String entryVal = (String) entry.getValue();
				if (entryVal.equalsIgnoreCase(fldDataSource)) {
					String oldDataSource = (String) entry.getKey();
					tableName = oldDataSource.substring(oldDataSource.indexOf("{") + 1, oldDataSource.indexOf("."));
					columnName = oldDataSource.substring(oldDataSource.indexOf(".") + 1, oldDataSource.indexOf("}"));
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createLocalizationFormula", "Table = " + tableName + "Col = " + columnName + " is the underlying data source for " + fldDataSource);
					break;
				}
			}
		}
		// Aliases are turned back into table names before the schema lookup.
		tableName = getOriginalTableName(tableName);
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createLocalizationFormula", "original table = " + tableName);

		AdhocSchemaManager schemaManager = null;
		ColumnWrapper cw = null;
		try {
			AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome", AdhocSchemaManagerHome.class);
			schemaManager = schemaManagerHome.create(userLocale);
			cw = schemaManager.getResolvedEntityAttribute(signedToken, tableName, columnName);
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createLocalizationFormula", e, e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, "createLocalizationFormula", e);
			return null;
		}
		/*** provisioning policy member names are localized with a fixed key ***/
		boolean isMemberNameColumn = false;
		// member_name of provpolicy_membership is localized with one fixed label key instead of
		// range values.
		if (cw.getTableName().equalsIgnoreCase("provpolicy_membership") && cw.getColumnName().equalsIgnoreCase("member_name")) {
			isMemberNameColumn = true;
		}
		String widgetType = UserInputUtil.getWidget(cw.getEntityName(), cw.getAttributeName());
		// Only dropdown attributes, ignoring case, and that member name column are localized;
		// everything else returns null.
		if ((null != widgetType && widgetType.equalsIgnoreCase("dropdown")) || isMemberNameColumn) {
			String[] keys = null;
			if (isMemberNameColumn) {
				keys = new String[] { "provisioningMemberTypeAllPerson" };
			} else {
				keys = UserInputUtil.getRangeValues(cw.getEntityName(), cw.getAttributeName());
			}
			if (null == keys) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createLocalizationFormula", "Unable to localize values for " + cw.getEntityName() + "." + cw.getAttributeName());
				return null;
			}
			String key = null;
			String dbVal = null;
			String localizedVal = null;
			StringBuffer formulaText = new StringBuffer();
			// Case labels are compared with the trimmed value, so stored values with surrounding
			// spaces still match.
			formulaText.append("Select Case Trim(" + fldDataSource + ")\n");
			for (int count = 0; count < keys.length; count++) {
				dbVal = keys[count];
				if (false == isMemberNameColumn) {
					// Label keys take the form entity.attribute.value in lower case, so entity
					// Account, attribute status and value 1 give account.status.1. The member name
					// key is used as it is.
					key = cw.getEntityName().toLowerCase() + "." + cw.getAttributeName() + "." + keys[count];
					localizedVal = Helper.getLabel(key.toLowerCase(), userLocale);
				} else {
					key = keys[count];
					localizedVal = Helper.getLabel(key, userLocale);
				}
				// Each value becomes a Case with its label, and Case Else shows the original
				// value, so values without a label pass through.
				formulaText.append("CASE \"" + dbVal + "\"\n");
				formulaText.append("formula = \"" + localizedVal + "\"\n");
			}
			formulaText.append("Case Else\n");
			formulaText.append("formula = " + fldDataSource + "\n");
			formulaText.append("End Select\n");

			String formulaStr = formulaText.toString();
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createLocalizationFormula", "Formula: \n" + formulaStr);

			DataDefController ddc = m_reportClientDocument.getDataDefController();
			FormulaFieldController ffc = ddc.getFormulaFieldController();

			// The name comes from the field object name, so a field processed twice reuses the
			// formula already added without updating its text.
			String formulaFldName = "LF_" + fld.getName();
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createLocalizationFormula", "Adding " + formulaFldName);
			FormulaField formulaField = new FormulaField();
			formulaField.setSyntax(FormulaSyntax.basic);
			formulaField.setName(formulaFldName);
			formulaField.setText(formulaStr);
			formulaField.setHeadingText("HEADING");			
			if (false == checkIfFormulaFieldExists(formulaFldName)) {
				ffc.add(formulaField);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createLocalizationFormula", "Added " + formulaFldName);
			}
			return formulaFldName;
		}
		return null;
	}

	/*** Apply user-specific time zone to the date fields involved in the reports
	 * 
	 * @param signedToken
	 * @param userLocale
	 * @param userOffset
	 * @param modifiedDataSources
	 * @throws ReportDocumentCRNotInitializedException
	 * @throws ReportSDKException
	 * @throws IOException ***/
	private void applyFormattingForDateValues(AuthenticationObject signedToken, Locale userLocale, Double userOffset, HashMap modifiedDataSources) throws ReportDocumentCRNotInitializedException, ReportSDKException, IOException {

		// Walks the detail fields like localizeReportData, but binds date fields to DF_ formulas
		// from createDateFormattingFormula. executeReport runs this first, so the localization
		// pass then sees the {@DF_...} sources set here.
		ReportDefController rdc = m_reportClientDocument.getReportDefController();
		IReportDefinition reportDef = rdc.getReportDefinition();

		IArea detail = reportDef.getDetailArea();
		Sections sections = detail.getSections();
		for (int secCount = 0; secCount < sections.size(); secCount++) {
			ISection detailSec = sections.getSection(secCount);
			ReportObjects ros = detailSec.getReportObjects();
			ReportObject ro = null;
			FieldObject fld = null;
			FieldObject newFld = null;
			String dataSource = null;
			FieldKind fieldType = null;
			String formulaName = null;
			for (int repObjIndex = 0; repObjIndex < ros.size(); repObjIndex++) {
				ro = (ReportObject) ros.getReportObject(repObjIndex);
				if (ro.getKind().equals(ReportObjectKind.field)) {
					fld = (FieldObject) ro;
					dataSource = fld.getDataSourceName();
					fieldType = getDataSourceKind(dataSource);
					if (fieldType.equals(FieldKind.DBField) || fieldType.equals(FieldKind.formulaField)) {
						/*
						 * Here, create a formula field to be used for the field obj and modify the data source of the field obj
						 */
						newFld = (FieldObject) fld.clone(true);
						formulaName = createDateFormattingFormula(fld, modifiedDataSources, signedToken, userLocale, userOffset);
						if (null != formulaName) {
							newFld.setDataSourceName("{@" + formulaName + "}");
							traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "applyFormattingForDateValues", "Replacing " + fld.getDataSource() + " with " + newFld.getDataSource());
							removeFieldObject(fld, newFld, (Section) detailSec, repObjIndex);
						}
					}
				}
			}
		}
	}

	/**
	 * Modifies fieldheadingobject[that contains column header for the details section for a column]
	 * 
	 * @param oldHdg old and yet to be changed field heading object
	 * @param newFldHdg newly created field heading object
	 * @param newFld new field object i.e. object that will be there in the details section
	 */
	private void modifyHeadingObject(FieldHeadingObject oldHdg, FieldHeadingObject newFldHdg, FieldObject newFld) {

		// Binds the heading clone to the new field object and aligns its left edge and width with
		// it. Its paragraphs are rebuilt from the old heading, keeping only text elements with
		// their font color and a leading space; other element kinds are dropped. Nothing happens
		// when no new heading is given.
		if (null != newFldHdg) {
			newFldHdg.setFieldObjectName(newFld.getName());
			newFldHdg.setLeft(newFld.getLeft());
			newFldHdg.setWidth(newFld.getWidth());
			Paragraphs oldParas = oldHdg.getParagraphs();
			Paragraphs paras = new Paragraphs();
			for (int p = 0; p < oldParas.size(); p++) {
				Paragraph oldPara = oldParas.getParagraph(p);
				Paragraph para = new Paragraph();

				ParagraphElements oldPes = oldPara.getParagraphElements();
				ParagraphElements pes = new ParagraphElements();
				for (int q = 0; q < oldPes.size(); q++) {
					IParagraphElement oldPe = oldPes.getParagraphElement(q);
					if (oldPe instanceof ParagraphTextElement) {
						ParagraphTextElement oldPte = (ParagraphTextElement) oldPe;
						ParagraphTextElement pte = new ParagraphTextElement();
						pte.setFontColor(oldPte.getFontColor());
						pte.setText(" " + oldPte.getText());
						pes.add(pte);
					}
				}
				para.setParagraphElements(pes);
				paras.add(para);
			}
			newFldHdg.setParagraphs(paras);
		}
	}

	/*** Creates a formula to display datetime according to given time zone and user locale.
	 * 
	 * @param fld The field object (DBField)
	 * @param modifiedDataSources HashMap contains Key = Old data source, Value = New data source (usually @<<newcreatedFormulaField>>. The new fields are usually the ones with CASE (IF THEN ELSE ENDIF) syntax
	 * @param signedToken Authentication object
	 * @param userLocale present user's locale
	 * @param userOffset Given Time Zone offset
	 * @return name of the formula field which contains the localization formula. ***/
	private String createDateFormattingFormula(FieldObject fld, HashMap modifiedDataSources, AuthenticationObject signedToken, Locale userLocale, Double userOffset) throws ReportDocumentCRNotInitializedException, ReportSDKException, IOException {

		// Resolves the entity attribute behind the field as createLocalizationFormula does. When
		// UserInputUtil treats it as a date, it adds a Crystal-syntax formula DF_<field name> that
		// shifts stored GMT text by the user's offset and formats it in the user's date order.
		// Returns the formula name, or null for non-date fields or failed lookups.
		String fldDataSource = fld.getDataSourceName();
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createDateFormattingFormula", "Data source = " + fldDataSource);
		String tableName = "";
		String columnName = "";
		if (FieldKind.DBField == getDataSourceKind(fld.getDataSourceName())) {
			tableName = fldDataSource.substring(fldDataSource.indexOf("{") + 1, fldDataSource.indexOf("."));
			columnName = fldDataSource.substring(fldDataSource.indexOf(".") + 1, fldDataSource.indexOf("}"));
		}
		if (null != modifiedDataSources) {
			for (Iterator itrEntries = modifiedDataSources.entrySet().iterator(); itrEntries.hasNext();) {
				Map.Entry entry = (Map.Entry) itrEntries.next();
				String entryVal = (String) entry.getValue();
				if (entryVal.equalsIgnoreCase(fldDataSource)) {
					String oldDataSource = (String) entry.getKey();
					tableName = oldDataSource.substring(oldDataSource.indexOf("{") + 1, oldDataSource.indexOf("."));
					columnName = oldDataSource.substring(oldDataSource.indexOf(".") + 1, oldDataSource.indexOf("}"));
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createDateFormattingFormula", "Table = " + tableName + "Col = " + columnName + " is the underlying data source for " + fldDataSource);
					break;
				}
			}
		}
		tableName = getOriginalTableName(tableName);
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createDateFormattingFormula", "original table = " + tableName);

		AdhocSchemaManager schemaManager = null;
		ColumnWrapper cw = null;
		try {
			AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome", AdhocSchemaManagerHome.class);
			schemaManager = schemaManagerHome.create(userLocale);
			cw = schemaManager.getResolvedEntityAttribute(signedToken, tableName, columnName);
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createDateFormattingFormula", e, e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, "createDateFormattingFormula", e);
			return null;
		}

		String dataSource = null;
		// A resolved attribute is checked as entity.attribute; without one, the table.column pair
		// is used.
		if (cw != null) {
			dataSource = cw.getEntityName() + "." + cw.getAttributeName();
		} else {
			dataSource = tableName + "." + columnName;
		}

		if (true == UserInputUtil.isDateField(dataSource)) {

			/*** The formula splits a "date time GMT" value into its date and time components, builds a DateTime,
			 * shifts it by the user's hour and minute offset and formats it in the user's date order. ***/

			String offset = userOffset.toString();
			int hour = 0;
			int min = 0;
			// The offset's decimal text is split at the dot. 5.5 gives hour 5 and minute token 5,
			// turned into 30; -3.5 gives hour -3 and 30 minutes, negated below to -30; 2.0 gives
			// hour 2 and no minutes. Any non-zero fraction counts as half an hour, so 5.75 also
			// gives 30 minutes, and -0.5 gives hour 0 and -30 minutes because the sign is taken
			// from userOffset.
			StringTokenizer st = new StringTokenizer(offset, ".");
			if (st.countTokens() > 1) {
				hour = Integer.valueOf(st.nextToken()).intValue();
				min = Integer.valueOf(st.nextToken()).intValue();
				if (min > 0) {
					min = 30;
				}
			} else {
				hour = Integer.valueOf(st.nextToken()).intValue();
			}
			if (userOffset < 0 && !(min == 0)) {
				min = -min;
			}
			StringBuffer formulaText = new StringBuffer();
			// Only non-null values containing GMT are reformatted; other values are returned as
			// they are.
			formulaText.append("If ( (Not IsNull(" + fldDataSource + ")) and ('GMT' in " + fldDataSource + ") ) Then ( \n");
			// The stored text is split at spaces. The first part is the date, split at "-" into
			// year, month and day; the second is the time, split at ":". Later parts such as the
			// GMT marker are not read.
			formulaText.append("Local StringVar array arr1 := Split (" + fldDataSource + ", ' ');\n");
			formulaText.append("Local StringVar array dateComponents := Split(arr1 [1], '-');\nLocal StringVar array timeComponents := Split(arr1 [2], ':');\n");
			formulaText.append("Local dateTimeVar dt := DateTime(ToNumber(dateComponents[1]),ToNumber(dateComponents[2]),ToNumber(dateComponents[3]),ToNumber (timeComponents[1]),ToNumber (timeComponents[2]),ToNumber (timeComponents[3]));\n");
			String dateVar = "dt";
			// DateAdd adds hours with 'h' and minutes with 'n'. A step whose amount is zero is
			// left out, and dateVar names the last variable written.
			if (hour != 0) {
				String hourOffset = Integer.toString(hour);
				formulaText.append("Local dateTimeVar dt1 := DateAdd ('h', " + hourOffset + ", dt);\n");
				dateVar = "dt1";
			}

			if (min != 0) {
				String minOffset = Integer.toString(min);
				formulaText.append("Local dateTimeVar dt2 := DateAdd ('n', " + minOffset + ", " + dateVar + ");\n");
				dateVar = "dt2";
			}

			String dateOrder = "";
			I18NMessage labels = new I18NMessage(userLocale, I18NMessage.LABEL_BUNDLE);
			dateOrder = labels.getMessage(DATE_FORMAT_KEY);

			// Four-digit years are used here, unlike the header, which uses two. A bundle value
			// matching none of the codes keeps month-day-year.
			String formatPattern = "MM-dd-yyyy";
			if (dateOrder.equalsIgnoreCase(YY_MM_DD)) {
				formatPattern = "yyyy-MM-dd";
			} else if (dateOrder.equalsIgnoreCase(MM_DD_YY)) {
				formatPattern = "MM-dd-yyyy";
			} else if (dateOrder.equalsIgnoreCase(DD_MM_YY)) {
				formatPattern = "dd-MM-yyyy";
			}

			// The text ends with hour and minute in 24-hour form; seconds are dropped.
			formulaText.append("CStr(" + dateVar + ", '" + formatPattern + " HH:mm');\n");
			formulaText.append(")\n Else ( " + fldDataSource + " )");

			String formulaStr = formulaText.toString();

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createDateFormattingFormula", "Formula: \n" + formulaStr);

			DataDefController ddc = m_reportClientDocument.getDataDefController();
			FormulaFieldController ffc = ddc.getFormulaFieldController();

			String formulaFldName = "DF_" + fld.getName();
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createDateFormattingFormula", "Adding " + formulaFldName);
			FormulaField formulaField = new FormulaField();
			// Crystal syntax is used here, unlike the Basic syntax of the ACI and localization
			// formulas, because the text uses := and Local declarations.
			formulaField.setSyntax(FormulaSyntax.crystal);
			formulaField.setName(formulaFldName);
			formulaField.setText(formulaStr);
			formulaField.setHeadingText("HEADING");			
			// An existing DF_ formula of the same name is kept unchanged.
			if (false == checkIfFormulaFieldExists(formulaFldName)) {
				ffc.add(formulaField);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createDateFormattingFormula", "Added " + formulaFldName);
			}
			return formulaFldName;
		}
		return null;
	}

	/*** Localize report title
	 * 
	 * @param signedToken
	 * @param reportID
	 * @param userLocale ***/
	private void localizeReport(AuthenticationObject signedToken, String reportID, Locale userLocale) throws ReportSDKException {

		// Treats the report title and the text of each column heading as keys in the adhoc bundle
		// and replaces them with their text for the user's locale. parseInt throws for a
		// non-numeric id before anything changes.
		int repID = Integer.parseInt(reportID);

		ReportWrapper rw = null;
		// If the report info cannot be fetched, the method returns before changing the title or
		// headings.
		try {
			AdhocReportManagerHome reportManagerHome = (AdhocReportManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocReportManagerHome", AdhocReportManagerHome.class);
			AdhocReportManager reportManager = reportManagerHome.create();
			rw = reportManager.getReportInfo(signedToken, repID);
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "localizeReport", e, e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, "localizeReport", e);
			return;
		}

		/*** STEP 1: Localize report title ***/
		ISummaryInfo summaryInfo = m_reportClientDocument.getReportDocument().getSummaryInfo();
		// The title is replaced only when the lookup returns text different from the key.
		String titleKey = summaryInfo.getTitle();
		if (titleKey != null) {
			String titleValue = adhoclabels.getMessage(userLocale, titleKey);
			if (false == titleKey.equals(titleValue)) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "localizeReport", "Title key = " + titleKey + ", Title of report = " + titleValue);
				summaryInfo.setTitle(titleValue);
				m_reportClientDocument.modifySummaryInfo(summaryInfo);
			}
		}
		/*** STEP 2: Localize the column headings ***/
		ReportObjectController roc = m_reportClientDocument.getReportDefController().getReportObjectController();
		ReportObjects fldHeadings = roc.getReportObjectsByKind(ReportObjectKind.fieldHeading);
		FieldHeadingObject oldHeading = null;
		FieldHeadingObject newHeading = null;
		String headingKey = null;
		String headingValue = null;
		for (Iterator itrHeadings = fldHeadings.iterator(); itrHeadings.hasNext();) {
			oldHeading = (FieldHeadingObject) itrHeadings.next();
			// The key is the first text element of the heading's first paragraph. The casts expect
			// every heading to start with a text element.
			headingKey = ((ParagraphTextElement) oldHeading.getParagraphs().getParagraph(0).getParagraphElements().getParagraphElement(0)).getText();
			headingValue = adhoclabels.getMessage(userLocale, headingKey);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "localizeReport", "Column heading = " + headingValue);
			if (false == headingValue.equals(headingKey)) {
				// A clone with the translated text replaces the heading; headings whose lookup
				// returns the key unchanged stay as they are.
				newHeading = (FieldHeadingObject) oldHeading.clone(true);
				newHeading.setFontColor(oldHeading.getFontColor());
				((ParagraphTextElement) newHeading.getParagraphs().getParagraph(0).getParagraphElements().getParagraphElement(0)).setText(headingValue);
				roc.modify(oldHeading, newHeading);
			}
		}
	}

	/*** Modifies the report header and adds the print date, print time, time zone and user input values.
	 * 
	 * @param userLocale
	 * @param userOffset ***/
	private void modifyHeader(Locale userLocale, Double userOffset, Vector userInputSummary) throws ReportSDKException {
		// Appends to the first report header section a bold criteria label, then label/value rows
		// for print date, print time, time zone, and one row per user input. The new objects are
		// placed below the last existing object.
		ReportDefController rdc = m_reportClientDocument.getReportDefController();
		ReportObjectController roc = rdc.getReportObjectController();
		IReportDefinition reportDef = rdc.getReportDefinition();

		IArea rptHeader = reportDef.getReportHeaderArea();
		Sections sections = rptHeader.getSections();

		ISection rptHeaderSec = sections.getSection(0);
		ReportObjects ros = rptHeaderSec.getReportObjects();
		ReportObject ro = null;

		int offsetFromTop = 0;
		// offsetFromTop ends as the bottom edge of the last object in iteration order, which need
		// not be the lowest one. An empty section leaves it at 0.
		for (Iterator itrRptObjs = ros.iterator(); itrRptObjs.hasNext();) {
			ro = (ReportObject) itrRptObjs.next();
			offsetFromTop = ro.getTop() + ro.getHeight();
		}

		TextObject criteriaLabel = new TextObject();
		criteriaLabel.setName("ReportCriteriaLabel");
		criteriaLabel.setLeft(40);
		// With a last bottom edge of 1000, the criteria label sits at 1080 and the date row at
		// 1080 + 200 + 80 = 1360. Each later row is 240 lower: time at 1600, zone at 1840 and the
		// first user input at 2080.
		criteriaLabel.setTop(offsetFromTop + 80);
		criteriaLabel.setWidth(4800);
		criteriaLabel.setHeight(200);
		IBorder border = new Border();
		border.setBackgroundColor(Color.white);
		border.setBorderColor(Color.black);
		border.setBottomLineStyle(LineStyle.noLine);
		border.setTopLineStyle(LineStyle.noLine);
		border.setLeftLineStyle(LineStyle.noLine);
		border.setRightLineStyle(LineStyle.noLine);
		criteriaLabel.setBorder(border);
		Paragraphs paras = new Paragraphs();
		Paragraph para = new Paragraph();
		ParagraphElements pes = new ParagraphElements();
		ParagraphTextElement pte = new ParagraphTextElement();
		String reportCriteriaValue = adhoclabels.getMessage(userLocale, "reportCriteria");
		pte.setText(reportCriteriaValue);
		pes.add(pte);
		para.setParagraphElements(pes);
		paras.add(para);
		criteriaLabel.setParagraphs(paras);
		FontColor fontCol = new FontColor();
		fontCol.setFont(Helper.getFontForReport(userLocale).deriveFont(Font.BOLD));
		criteriaLabel.setFontColor(fontCol);
		roc.add(criteriaLabel, rptHeaderSec, -1);

		TextObject label = new TextObject();
		label.setName("DatePrintedLabel");
		label.setLeft(40);
		label.setTop(criteriaLabel.getTop() + criteriaLabel.getHeight() + 80);
		label.setWidth(4800);
		label.setHeight(200);
		IBorder labelBorder = new Border();
		labelBorder.setBackgroundColor(Color.lightGray);
		labelBorder.setBorderColor(Color.black);
		labelBorder.setBottomLineStyle(LineStyle.singleLine);
		labelBorder.setTopLineStyle(LineStyle.singleLine);
		labelBorder.setLeftLineStyle(LineStyle.singleLine);
		labelBorder.setRightLineStyle(LineStyle.singleLine);
		label.setBorder(labelBorder);
		Paragraphs labelParas = new Paragraphs();
		Paragraph labelPara = new Paragraph();
		labelPara.getIndentAndSpacingFormat().setLeftIndent(72);
		ParagraphElements labelPes = new ParagraphElements();
		ParagraphTextElement labelPte = new ParagraphTextElement();
		String datePrintedValue = adhoclabels.getMessage(userLocale, "datePrinted");
		labelPte.setText(datePrintedValue);
		labelPes.add(labelPte);
		labelPara.setParagraphElements(labelPes);
		labelParas.add(labelPara);
		label.setParagraphs(labelParas);
		IFontColor labelFontCol = new FontColor();
		labelFontCol.setFont(Helper.getFontForReport(userLocale));
		label.setFontColor(labelFontCol);
		roc.add(label, rptHeaderSec, -1);

		// Value cells are clones of the label moved to left 4860, just right of the 4800-wide
		// label that starts at 40, with a white background instead of grey.
		TextObject value = (TextObject) label.clone(true);
		value.getBorder().setBackgroundColor(Color.white);
		value.setName("DatePrintedValue");
		value.setLeft(4860);
		value.setFontColor(labelFontCol);
		/*** get date format. yymmdd, mmddyy, ddmmyy ***/
		String dateOrder = "";
		I18NMessage labels = new I18NMessage(userLocale, I18NMessage.LABEL_BUNDLE);
		dateOrder = labels.getMessage(DATE_FORMAT_KEY);
		// Two-digit years are used here; an unmatched date order keeps MM-dd-yy.
		String formatPattern = "MM-dd-yy";
		if (dateOrder.equalsIgnoreCase(YY_MM_DD)) {
			formatPattern = "yy-MM-dd";
		} else if (dateOrder.equalsIgnoreCase(MM_DD_YY)) {
			formatPattern = "MM-dd-yy";
		} else if (dateOrder.equalsIgnoreCase(DD_MM_YY)) {
			formatPattern = "dd-MM-yy";
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyHeader", "Date order = " + dateOrder);
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyHeader", "Format pattern = " + formatPattern);
		// The offset in hours becomes milliseconds for SimpleTimeZone, so 5.5 gives 5.5 ×
		// 3,600,000 = 19,800,000. The cast truncates any fraction of a millisecond.
		int rawOffset = (int) (userOffset.doubleValue() * 1000 * 60 * 60);
		SimpleTimeZone userTimezone = new SimpleTimeZone(rawOffset, "");
		// The print date and time are the current moment formatted in that zone. The same
		// formatter is reused with new patterns for the time and the zone.
		Calendar cal = Calendar.getInstance();
		Date userDate = cal.getTime();
		SimpleDateFormat customFormat = new SimpleDateFormat(formatPattern);
		customFormat.setTimeZone(userTimezone);
		String formattedDate = customFormat.format(userDate);
		((ParagraphTextElement) value.getParagraphs().getParagraph(0).getParagraphElements().getParagraphElement(0)).setText(formattedDate);
		roc.add(value, rptHeaderSec, -1);

		TextObject label1 = (TextObject) label.clone(true);
		label1.setName("TimePrintedLabel");
		label1.setTop(label.getTop() + (label.getHeight() + 40) * 1);
		label1.setFontColor(labelFontCol);
		String timePrintedValue = adhoclabels.getMessage(userLocale, "timePrinted");
		((ParagraphTextElement) label1.getParagraphs().getParagraph(0).getParagraphElements().getParagraphElement(0)).setText(timePrintedValue);
		roc.add(label1, rptHeaderSec, -1);
		TextObject value1 = (TextObject) value.clone(true);
		value1.setName("TimePrintedValue");
		value1.setTop(value.getTop() + (value.getHeight() + 40) * 1);
		value1.setFontColor(labelFontCol);
		// The time is printed in 12-hour form with an AM/PM marker.
		customFormat.applyPattern("hh:mm a");
		String formattedTime = customFormat.format(userDate);
		((ParagraphTextElement) value1.getParagraphs().getParagraph(0).getParagraphElements().getParagraphElement(0)).setText(formattedTime);
		roc.add(value1, rptHeaderSec, -1);

		TextObject label2 = (TextObject) label.clone(true);
		label2.setName("TimeZoneLabel");
		label2.setTop(label.getTop() + (label.getHeight() + 40) * 2);
		label2.setFontColor(labelFontCol);
		String timeZoneValue = adhoclabels.getMessage(userLocale, "timeZone");
		((ParagraphTextElement) label2.getParagraphs().getParagraph(0).getParagraphElements().getParagraphElement(0)).setText(timeZoneValue);
		roc.add(label2, rptHeaderSec, -1);

		TextObject value2 = (TextObject) value.clone(true);
		value2.setName("TimeZoneValue");
		value2.setTop(value.getTop() + (value.getHeight() + 40) * 2);
		value2.setFontColor(labelFontCol);
		customFormat.applyPattern("zzz");
		String formattedTimeZone = customFormat.format(userDate);
		((ParagraphTextElement) value2.getParagraphs().getParagraph(0).getParagraphElements().getParagraphElement(0)).setText(formattedTimeZone);
		roc.add(value2, rptHeaderSec, -1);

		/** The report criteria entered by the user are listed below the time zone */
		String userInputLocalizedValue = adhoclabels.getMessage(userLocale, "userInputInHeader");
		String[] userInputDisplay = null;
		// Each summary entry is a String array shown as entry[0] = entry[1], on row i + 3, after
		// the date, time and zone rows.
		for (int i = 0; i < userInputSummary.size(); i++) {
			TextObject userInputLabel = (TextObject) label.clone(true);
			userInputLabel.setName("UserInputLabel" + i);
			userInputLabel.setTop(label.getTop() + (label.getHeight() + 40) * (i + 3));
			userInputLabel.setFontColor(labelFontCol);
			((ParagraphTextElement) userInputLabel.getParagraphs().getParagraph(0).getParagraphElements().getParagraphElement(0)).setText(userInputLocalizedValue);
			
			TextObject userInputValue = (TextObject) value.clone(true);
			userInputValue.setName("UserInputValue" + i);
			userInputValue.setTop(value.getTop() + (value.getHeight() + 40) * (i + 3));
			userInputValue.setFontColor(labelFontCol);
			userInputDisplay = (String[]) userInputSummary.get(i);
			String inputVal = userInputDisplay[0] + " = " + userInputDisplay[1];
			((ParagraphTextElement) userInputValue.getParagraphs().getParagraph(0).getParagraphElements().getParagraphElement(0)).setText(inputVal);
			
			roc.add(userInputLabel, rptHeaderSec, -1);
			roc.add(userInputValue, rptHeaderSec, -1);
		}
	}

	/**
	 * Removes the columns of attributes the user filtered on with a specific value and spreads their width over the remaining columns.
	 * 
	 * @param signedToken
	 * @param userLocale
	 * @param reportID
	 * @param userInputValues object[] having key value pairs of attribname and attrib value provided by user. Derived from fetchQueryConditions from each servlet
	 *            called from UserInputValidationServlet.
	 * @throws ReportSDKException
	 * @throws RemoteException
	 * @throws NamingException
	 * @throws CreateException
	 * @throws SQLException
	 */
	private void suppressColumns(AuthenticationObject signedToken, Locale userLocale, String reportID, Vector userInputValues) throws ReportSDKException, RemoteException, NamingException, CreateException, SQLException {

		// For shipped reports, removes the detail column, field and heading, of each attribute the
		// user filtered with a specific value. The freed width is spread over the remaining
		// columns, and the vertical lines of the page header are moved to match.
		Set entities = new HashSet();

		/*** STEP 1: get the entity attributes for which the user gave a specific, non-default value ***/
		if (null != userInputValues) {
			for (int i = 0; i < userInputValues.size(); i++) {
				try {
					// Each entry is an Object[] read as [0] entity, [1] attribute and [3] value;
					// entry [2] is not read here.
					Object[] userInputInfo = (Object[]) userInputValues.get(i);
					String defaultValue = UserInputUtil.getDefaultValue((String) userInputInfo[0], (String) userInputInfo[1]);
					
					// Date values, the attribute's default value and values containing * are not
					// treated as specific, so their columns stay. A missing entry part raises
					// NullPointerException, which is traced and skips the entry.
					if (userInputInfo[3] instanceof Date || ((String) userInputInfo[3]).equals(defaultValue) || (((String) userInputInfo[3]).indexOf("*") >= 0)) {
						continue;
					} else {
						String entityAttr = userInputInfo[0] + "." + userInputInfo[1];
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "suppressColumns", "Candidate for suppression: " + entityAttr);
						entities.add(entityAttr);
					}
				} catch (NullPointerException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "suppressColumns", e, e.getMessage());
					continue;
				}
			}
		}

		// The parsed number is not used; the call throws NumberFormatException for a non-numeric
		// id before any layout change.
		Integer.parseInt(reportID);

		/*** STEP 2: Find the data sources corresponding to the entities chosen by user and put it in the set ***/
		HashMap suppressionMap = UserInputUtil.getColumnsToBeSuppressed();
		// Without a schema manager, nothing is suppressed.
		AdhocSchemaManager schemaManager = null;
		try {
			AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome", AdhocSchemaManagerHome.class);
			schemaManager = schemaManagerHome.create(userLocale);
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "suppressColumns", e, e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, "suppressColumns", e);
			return;
		}

		Set dataSources = new HashSet();
		String entityName = "";
		String attribName = "";
		ArrayList attribList = null;
		String[] entityColPair = null;
		String[] attribs = null;
		for (Iterator itrEntity = entities.iterator(); itrEntity.hasNext();) {
			String entity = (String) itrEntity.next();

			entityName = entity.substring(0, entity.indexOf("."));
			attribName = entity.substring(entity.indexOf(".") + 1);
			attribList = new ArrayList();
			// The suppression map, keyed by lower-case entity.attribute, lists further attributes
			// of the same entity whose columns are also removed; requester, requestee and
			// person.dn also add process name columns. Without a map entry, only dropdown,
			// searchServicetype and text widgets suppress the attribute's own column.
			attribs = (String[]) suppressionMap.get(entity.toLowerCase());
			if (null != attribs) {
				for (int arrIdx = 0; arrIdx < attribs.length; arrIdx++) {
					entityColPair = new String[] { entityName, attribs[arrIdx] };
					attribList.add(entityColPair);
				}
				if ((entity.equalsIgnoreCase("process.requester") || entity.equalsIgnoreCase("rootprocessview.requester"))) {
					entityColPair = new String[] { "process", "requester_name" };
					attribList.add(entityColPair);
				} else if (entity.equalsIgnoreCase("process.requestee")) {
					entityColPair = new String[] { "process", "requestee_name" };
					attribList.add(entityColPair);
				} else if (entity.equalsIgnoreCase("person.dn")) {
					entityColPair = new String[] { "process", "requester_name" };
					attribList.add(entityColPair);
				}
			} else {
				String widget = UserInputUtil.getWidget(entityName, attribName);
				if (null != widget && ((widget.equals("dropdown")) || (widget.equals("searchServicetype")) || (widget.equals("text")))) {
					entityColPair = new String[] { entityName, attribName };
					attribList.add(entityColPair);
				}
			}
			if (attribList.isEmpty()) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "suppressColumns", "Unable to determine if column suppression is to be applied for " + entity);
				continue;
			}

			for (int i = 0; i < attribList.size(); i++) {
				try {
					entityColPair = (String[]) attribList.get(i);
					// Each pair resolves to a TABLE.COL data source, stored upper-cased to match
					// the upper-cased field sources below. A resolution error skips that pair.
					String dataSrc = schemaManager.getResolvedDataSource(signedToken, entityColPair[0], entityColPair[1]);
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "suppressColumns", "Data source of col to be suppressed = " + dataSrc);
					dataSources.add(dataSrc.toUpperCase());
				} catch (ApplicationException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "suppressColumns", e, e.getMessage());
					StandardExceptionParameters.logException(CLASS_NAME, "suppressColumns", e);
				}
			}
		}

		ReportDefController rdc = m_reportClientDocument.getReportDefController();
		IReportDefinition reportDef = rdc.getReportDefinition();
		IArea pageHeader = reportDef.getPageHeaderArea();
		IArea detail = reportDef.getDetailArea();
		ArrayList lines = new ArrayList();
		ArrayList headings = new ArrayList();
		ArrayList fields = new ArrayList();
		ReportObjects ros = null;
		Sections sections = pageHeader.getSections();
		ISection pageHeaderSec = null;

		// Lines and headings come only from the second page header section, when it exists, and
		// lines count only when their width is 0. Fields come from the first detail section.
		if (sections.size() > 1) {
			pageHeaderSec = sections.getSection(1);
			ros = pageHeaderSec.getReportObjects();
			IReportObject ro = null;
			for (int i = 0; i < ros.size(); i++) {
				ro = ros.getReportObject(i);
				if (ro instanceof LineObject && ro.getWidth() == 0) {
					lines.add(ro);
				} else if (ro instanceof FieldHeadingObject) {
					headings.add(ro);
				}
			}
		}
		sections = detail.getSections();
		ISection sec = sections.getSection(0);
		ros = sec.getReportObjects();
		IReportObject ro = null;
		for (int i = 0; i < ros.size(); i++) {
			ro = ros.getReportObject(i);
			if (ro instanceof FieldObject) {
				fields.add(ro);
			}
		}
		// arraylists are sorted based on their left edge property
		Collections.sort(lines, new ReportObjectComparator());
		// Sorting by left edge lines up fields, headings and lines by position, so index i refers
		// to the same column in each list.
		Collections.sort(headings, new ReportObjectComparator());
		Collections.sort(fields, new ReportObjectComparator());

		/*** STEP 3: Now, find the matching dbFields and move the corresponding heading and fld to the specified offset ***/
		ReportObjectController roc = rdc.getReportObjectController();
		int widthToBeAdjusted = 0;

		// A field is removed only when a heading with exactly the same left edge is found and
		// removed with it. Its width is then added to the width to share.
		for (Iterator itrFields = fields.iterator(); itrFields.hasNext();) {
			ReportObject reportObject = (ReportObject) itrFields.next();
			String fldDataSource = ((FieldObject) reportObject).getDataSourceName();
			fldDataSource = fldDataSource.substring(fldDataSource.indexOf("{") + 1, fldDataSource.indexOf("}"));
			if (dataSources.contains(fldDataSource.toUpperCase())) {

				if (true == findAndRemoveHeading(reportObject, headings, roc)) {
					widthToBeAdjusted += reportObject.getWidth();
					itrFields.remove();
					roc.remove(reportObject);
				} else {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "suppressColumns", fldDataSource.toUpperCase() + " has not been suppressed!");
				}
			}
		}

		// This is integer division: 1200 freed over 4 remaining columns gives 300 each, and any
		// remainder is dropped.
		int extraWidthPerField = widthToBeAdjusted / fields.size();
		int offsetFromLeft = 0;
		ArrayList newFlds = new ArrayList();
		// Columns are packed from left 0. With widths 1000 and 1500 and 300 extra each, the lefts
		// become 0 and 1300 and the widths 1300 and 1800.
		for (int i = 0; i < fields.size(); i++) {
			ReportObject fld = (ReportObject) fields.get(i);
			ReportObject heading = (ReportObject) headings.get(i);
			ReportObject newFld = (ReportObject) fld.clone(true);
			ReportObject newHeading = (ReportObject) heading.clone(true);
			newFld.setLeft(offsetFromLeft);
			newFld.setWidth(newFld.getWidth() + extraWidthPerField);
			newFlds.add(newFld);
			newHeading.setLeft(offsetFromLeft);
			newHeading.setWidth(newHeading.getWidth() + extraWidthPerField);
			roc.modify(fld, newFld);
			roc.modify(heading, newHeading);
			offsetFromLeft += newFld.getWidth();
		}

		int index = 0;
		// Each line moves to 15 units left of the matching field, clamped at 0. Left and right are
		// set equal, which keeps the line vertical.
		for (index = 0; (index < newFlds.size()) && (index < lines.size()); index++) {
			LineObject line = (LineObject) lines.get(index);
			LineObject newLineObj = (LineObject) line.clone(true);
			int leftOffset = ((ReportObject) newFlds.get(index)).getLeft() - 15;
			leftOffset = leftOffset < 0 ? 0 : leftOffset;
			newLineObj.setLeft(leftOffset);
			newLineObj.setRight(leftOffset);
			roc.remove(line);
			roc.add(newLineObj, pageHeaderSec, -1);
		}

		for (; index < lines.size(); index++) {
			LineObject line = (LineObject) lines.get(index);
			// The first surplus line becomes the right border at the last field's right edge minus
			// 15 and is drawn black, and further lines are removed. With the last field at 1300
			// and 1800 wide, it lands at 3085.
			if (index == newFlds.size()) {
				LineObject newLineObj = (LineObject) line.clone(true);
				ReportObject ro1 = (ReportObject) newFlds.get(index - 1);
				int leftOffset = ro1.getLeft() + ro1.getWidth() - 15;
				newLineObj.setLeft(leftOffset);
				newLineObj.setRight(leftOffset);
				newLineObj.setLineColor(Color.black);
				roc.remove(line);
				roc.add(newLineObj, pageHeaderSec, -1);
			} else {
				roc.remove(line);
			}
		}
	}

	/**
	 * utility method to remove heading objects to given report object
	 * 
	 * @param ro
	 * @param headings
	 * @param roc
	 * @return
	 * @throws ReportSDKException
	 */
	private boolean findAndRemoveHeading(ReportObject ro, ArrayList headings, ReportObjectController roc) throws ReportSDKException {
		// Finds the first heading with the same left edge as the field, removes it from the list
		// and from the report, and returns true. Returns false when none matches.
		int offsetFromLeft = ro.getLeft();
		for (Iterator iter = headings.iterator(); iter.hasNext();) {
			ReportObject heading = (ReportObject) iter.next();
			if (heading.getLeft() == offsetFromLeft) {
				iter.remove();
				roc.remove(heading);
				return true;
			}
		}
		return false;
	}

	/**
	 * utility method to check if report is one of the known out of box reports
	 * 
	 * @param signedToken
	 * @param reportID
	 * @return
	 */
	private boolean isOutOfBoxReport(AuthenticationObject signedToken, String reportID) {
		AdhocReportManager reportManager = null;
		// parseInt sits outside the try, so a non-numeric or null id throws to the caller. Any
		// error inside the try counts as not shipped.
		int repID = Integer.parseInt(reportID);
		try {
			AdhocReportManagerHome reportManagerHome = (AdhocReportManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocReportManagerHome", AdhocReportManagerHome.class);
			reportManager = reportManagerHome.create();
			ReportWrapper report = reportManager.getReportInfo(signedToken, repID);
			// A report counts as shipped when its trimmed subtype is outofbox, ignoring case.
			if (!(report.getReportSubtype().trim().equalsIgnoreCase("outofbox"))) {
				return false;
			}
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isOutOfBoxReport", e, e.getMessage());
			StandardExceptionParameters.logException(CLASS_NAME, "isOutOfBoxReport", e);
			return false;
		}
		return true;
	}

	/**
	 * Main method which executes modifies all the contents and executes on Crystal report.<br>
	 * First thing is to check if the session is valid. <br>
	 * If it is valid, then use the inputs given by the user to filter the report data. i.e. filter the created report depending on the user inputs<br>
	 * Then, execute the report to return values.
	 * 
	 * @param userAuthInfo
	 * @param req servlet request
	 * @param res servlet response
	 * @param servletContext current servlet context
	 * @param format
	 */
	public void executeReport(UserAuthInfo userAuthInfo, HttpServletRequest req, HttpServletResponse res, ServletContext servletContext, String format) throws ReportSDKException, ReportSDKExceptionBase, IOException, ReportDocumentCRNotInitializedException, NotSupportedException, AppProcessingException,
			FilterConversionSQLException, Exception {

		// Does nothing unless an HTTP session already exists. Shipped reports first have columns
		// trimmed, a header added and the title localized. modifyQuery then rebinds the data to
		// the ACI command table, detail fields are reformatted and localized, table locations are
		// pointed at the configured database, and the interactive viewer writes the page.
		Locale userLocale = LocaleUtil.getLocale(req);
		Double userOffset = TimezoneUtil.getTimezoneOffset(req);
		String reportID = null;
		Vector userInputValues = null;
		Vector userInputSummary = null;

		HttpSession thisSession = req.getSession(false);

		if (thisSession != null) {
			reportID = (String) thisSession.getAttribute("reportid");
			userInputValues = (Vector) thisSession.getAttribute("userInputValues");
			userInputSummary = (Vector) thisSession.getAttribute("userInputSummary");

			Subject subject = (Subject) thisSession.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

			// Captured before any rewriting, so the pairs name the template's original tables and
			// columns, which modifyQuery registers with the ACI query.
			Vector dsFields = getDataSourcesFromDetailsSection();
			boolean isShippedReport = isOutOfBoxReport(signedToken, reportID);

			if (true == isShippedReport) {
				suppressColumns(signedToken, userLocale, reportID, userInputValues);
				modifyHeader(userLocale, userOffset, userInputSummary);
				localizeReport(signedToken, reportID, userLocale);
			}

			// reportid must be a number stored in the session; a missing value makes parseInt
			// throw.
			int repID = Integer.parseInt(reportID);
			HashMap modifiedDataSources = modifyQuery(signedToken, repID, userLocale, dsFields);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "executeReport", "Modified data sources = " + modifiedDataSources);

			// Date formatting runs only for shipped reports, and after modifyQuery so it can use
			// the returned map; localization runs for every report.
			if (true == isShippedReport) {
				applyFormattingForDateValues(signedToken, userLocale, userOffset, modifiedDataSources);
			}

			localizeReportData(signedToken, userLocale, modifiedDataSources, repID);

			DatabaseController databaseController = m_reportClientDocument.getDatabaseController();
			IDatabase db = databaseController.getDatabase();
			Tables tables = db.getTables();
			ConnectionInfo oldconnectionInfo = null;
			ConnectionInfo connectionInfo = null;
			ITable table = null;

			for (int i = 0; i < tables.size(); i++) {
				table = tables.getTable(i);
				// Command tables are skipped because the one added by modifyQuery already has its
				// logon from setConnInfoForTable.
				if (!(table instanceof CommandTable)) {
					oldconnectionInfo = table.getConnectionInfo();
					// The table's own connection info is cloned, updated and attached to a
					// replacement table through setTables.
					connectionInfo = (ConnectionInfo) oldconnectionInfo.clone(true);
					setConnectionInfo(connectionInfo);
					setTables(table, connectionInfo, databaseController);
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "executeReport", "modified connection info for " + table.getAlias());
				}
			}

			CrystalReportViewer viewer = new CrystalReportInteractiveViewer();
			ConnectionInfos dbConnInfos = new ConnectionInfos();

			// The viewer gets its own logon info with the same settings. Prompts for logon and
			// parameters are turned off, so parameters must already be set on the document.
			connectionInfo = new ConnectionInfo();
			setConnectionInfo(connectionInfo);
			dbConnInfos.add(connectionInfo);
			viewer.setDatabaseLogonInfos(dbConnInfos);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "executeReport", "Modified connection info for database");

			viewer.setReportSource(m_reportClientDocument.getReportSource());
			viewer.setDisplayPage(true);
			viewer.setDisplayGroupTree(true);
			viewer.setDisplayToolbar(true);
			viewer.setOwnPage(true);
			viewer.setEnableLogonPrompt(false);
			viewer.setEnableParameterPrompt(false);
			viewer.processHttpRequest(req, res, servletContext, null);
		}
	}

	/**
	 * Builds a replacement table with the same name and alias and a qualified name that fits the
	 * database type in the connection info. MS SQL SERVER gives "datasource.user.table"; DB2 and
	 * ORACLE give upper-cased "USER.TABLE", so user dbuser and table person give DBUSER.PERSON.
	 * Other types leave the qualified name unset. setTableLocation then points the report's table
	 * at the replacement.
	 */
	private void setTables(ITable table, ConnectionInfo connectionInfo, DatabaseController databaseController) throws ReportSDKException {
		PropertyBag logonProperties = connectionInfo.getAttributes();
		PropertyBag pb = (PropertyBag) logonProperties.get("QE_LogonProperties");
		String dataSource = pb.getStringValue("Data Source");
		String databaseType = logonProperties.getStringValue("Database Type");
		String userName = connectionInfo.getUserName();
		ITable newTable = new Table();
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "setTables", "Qualified name of old table " + table.getQualifiedName());
		newTable.setName(table.getName());
		newTable.setAlias(table.getAlias());
		if (databaseType.equals("MS SQL SERVER")) {
			newTable.setQualifiedName(dataSource + "." + userName + "." + table.getName());
		} else if (databaseType.equals("DB2")) {
			newTable.setQualifiedName(userName.toUpperCase() + "." + table.getName().toUpperCase());
		} else if (databaseType.equals("ORACLE")) {
			newTable.setQualifiedName(userName.toUpperCase() + "." + table.getName().toUpperCase());
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "setTables", "Qualified name of new table " + newTable.getQualifiedName());
		newTable.setConnectionInfo(connectionInfo);
		databaseController.setTableLocation(table, newTable);
	}

	/**
	 * creates a Jdbc connection to the database
	 * 
	 * @return
	 * @throws SQLException
	 * @throws NamingException
	 */
	public static Connection createJdbcConnection() throws SQLException, NamingException {
		// Auto-commit is turned off, so the caller must commit or roll back and then close the
		// connection.
		Connection connection = DBConnectionManager.getConnection();
		connection.setAutoCommit(false);
		return connection;
	}

	/**
	 * Checks if the restricted table - User table is added to the template
	 * 
	 * @throws ReportDocumentCRNotInitializedException
	 * @throws ReportSDKException
	 * @throws NotSupportedException
	 */
	public void checkIfUserTableIsAdded() throws ReportDocumentCRNotInitializedException, ReportSDKException, NotSupportedException {
		// Throws NotSupportedException when any table name starts with user_, ignoring case.
		// USER_ROLES is rejected, while a name with user_ further in, such as account_user_x,
		// passes.
		if (m_reportClientDocument == null) {
			throw new ReportDocumentCRNotInitializedException();
		}
		DatabaseController databaseController = m_reportClientDocument.getDatabaseController();
		Database database = databaseController.getDatabase();
		Tables tables = database.getTables();
		int countTables = tables.size();
		String checkString = "user_";
		Table table = null;
		int index = -1;
		String tableName = "";
		for (int i = 0; i < countTables; i++) {
			table = (Table) tables.getTable(i);
			tableName = table.getName();
			index = tableName.toLowerCase().indexOf(checkString);
			if (index >= 0) {
				if (index == 0) {
					throw new NotSupportedException();
				}
			}
		}
	}

	/**
	 * prints result fields of a report. For debugging purpose
	 * 
	 * @throws ReportDocumentCRNotInitializedException
	 * @throws ReportSDKException
	 */
	public void printResultFields() throws ReportDocumentCRNotInitializedException, ReportSDKException {
		// Writes each result field name to the trace log at DEBUG_MAX and, for formula fields, the
		// formula text as well.
		if (m_reportClientDocument == null) {
			throw new ReportDocumentCRNotInitializedException();
		}
		DataDefController dataDefController = m_reportClientDocument.getDataDefController();
		DataDefinition dataDefinition = dataDefController.getDataDefinition();
		Fields fields = dataDefinition.getResultFields();
		int countFields = fields.size();
		for (int i = 0; i < countFields; i++) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "printResultFields", fields.getField(i).getName());
			if (fields.getField(i).getKind() == FieldKind.formulaField) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "printResultFields", FieldKind.formulaField.toString());
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "printResultFields", ((FormulaField) fields.getField(i)).getText());
			}
		}
	}

	/**
	 * prints filtered items of a report. For debugging purpose
	 * 
	 * @throws ReportDocumentCRNotInitializedException
	 * @throws ReportSDKException
	 */
	public void printFilterItems() throws ReportDocumentCRNotInitializedException, ReportSDKException {
		// Writes the computed text of each record filter item to the trace log at DEBUG_MAX.
		if (m_reportClientDocument == null) {
			throw new ReportDocumentCRNotInitializedException();
		}
		DataDefController dataDefController = m_reportClientDocument.getDataDefController();
		DataDefinition dataDefinition = dataDefController.getDataDefinition();
		Filter filter = (Filter) dataDefinition.getRecordFilter();
		FilterItems filterItems = filter.getFilterItems();
		int countFilterItems = filterItems.size();
		FilterItem filterItem = null;
		for (int i = 0; i < countFilterItems; i++) {
			filterItem = (FilterItem) filterItems.getFilterItem(i);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "printFilterItems", filterItem.computeText());
		}
	}

	/**
	 * reads the table links present in the report
	 * 
	 * @throws ReportDocumentCRNotInitializedException
	 * @throws ReportSDKException
	 */
	public void printTableLinks() throws ReportDocumentCRNotInitializedException, ReportSDKException {
		if (m_reportClientDocument == null) {
			throw new ReportDocumentCRNotInitializedException();
		}
		DatabaseController databaseController = m_reportClientDocument.getDatabaseController();
		Database database = databaseController.getDatabase();
		TableLinks tableLinks = database.getTableLinks();
		int countTableLinks = tableLinks.size();
		TableLink tableLink = null;
		Strings sourceStrings = null;
		Strings targetStrings = null;
		for (int i = 0; i < countTableLinks; i++) {
			tableLink = (TableLink) tableLinks.getTableLink(i);
			sourceStrings = (Strings) tableLink.getSourceFieldNames();
			targetStrings = (Strings) tableLink.getTargetFieldNames();
		}
	}

	/**
	 * Save As method of client report document
	 * 
	 * @param displayName
	 * @param parentFolderPath
	 * @throws ReportSDKException
	 * @throws IOException
	 */
	public void saveAs(String displayName, String parentFolderPath) throws ReportSDKException, IOException {
		parentFolderPath = "rassdk://" + parentFolderPath;
		if (m_reportClientDocument != null) {
			m_reportClientDocument.saveAs(displayName, parentFolderPath, 1);
		}
	}

	/**
	 * Replaces a FieldObject in the specified section and re-adds its heading
	 * 
	 * @param oldFieldObject Old field object
	 * @param newFieldObject New field object
	 * @param fieldSection section the new field object is added to
	 * @param fieldIndex index of field object
	 * @throws ReportSDKException
	 */
	private void removeFieldObject(FieldObject oldFieldObject, FieldObject newFieldObject, Section fieldSection, int fieldIndex) throws ReportSDKException {

		// Replaces a field object in its section and adds a rebuilt heading for it. The heading
		// used is one whose field object name equals the old field's name, searched in every
		// section of every area.
		ReportDefController reportDefController = m_reportClientDocument.getReportDefController();
		String fieldName = oldFieldObject.getName();
		FieldHeadingObject fieldHeadingObj = null;
		Section fieldHeadingSection = null;
		int fieldHeadingObjectIndex = 0;
		ReportObjectController reportObjectController = reportDefController.getReportObjectController();
		ReportDefinition reportDefinition = reportDefController.getReportDefinition();
		Areas areas = reportDefinition.getAreas();
		for (int h = 0; h < areas.size(); h++) {
			Area area = (Area) areas.getArea(h);
			Sections sections = area.getSections();
			for (int i = 0; i < sections.size(); i++) {
				Section section = (Section) sections.getSection(i);
				ReportObjects reportObjects = section.getReportObjects();

				for (int j = 0; j < reportObjects.size(); j++) {
					ReportObject reportObject = (ReportObject) reportObjects.getReportObject(j);
					if (reportObject.getKind() == ReportObjectKind.fieldHeading) {
						FieldHeadingObject fieldHeading = (FieldHeadingObject) reportObject;
						if (fieldHeading.getFieldObjectName().equalsIgnoreCase(fieldName)) {
							fieldHeadingObj = (FieldHeadingObject) reportObject;
							fieldHeadingSection = section;
							fieldHeadingObjectIndex = j;
							// The break leaves only the object loop, so if several sections hold a
							// matching heading, the last one found is used.
							break;
						}
					}
				}
			}
		}

		FieldHeadingObject newFieldHeadingObj = null;
		if (fieldHeadingObj != null) {
			newFieldHeadingObj = (FieldHeadingObject) fieldHeadingObj.clone(true);
			modifyHeadingObject(fieldHeadingObj, newFieldHeadingObj, newFieldObject);
		}
		// The old object is removed before the new one is added at fieldIndex of the given
		// section. The rebuilt heading is then added at the section and index where the matching
		// heading was found.
		m_reportClientDocument.getReportDefController().getReportObjectController().remove(oldFieldObject);
		m_reportClientDocument.getReportDefController().getReportObjectController().add(newFieldObject, fieldSection, fieldIndex);

		if (null != newFieldHeadingObj) {
			reportObjectController.add(newFieldHeadingObj, fieldHeadingSection, fieldHeadingObjectIndex);
		}
	}

	/**
	 * Orders report objects by left edge, ascending. Objects with equal left edges compare equal,
	 * and because Collections.sort is stable they keep their original order.
	 */
	private class ReportObjectComparator implements Comparator {

		public int compare(Object first, Object second) {
			if (((ReportObject) first).getLeft() < ((ReportObject) second).getLeft()) {
				return -1;
			} else if (((ReportObject) first).getLeft() > ((ReportObject) second).getLeft()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

}
