package com.ibm.itim.apps.ejb.adhocreport;
import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.AdhocReportTemplate;
import com.ibm.itim.adhocreport.ColumnDeletedException;
import com.ibm.itim.adhocreport.InvalidReportColumnException;
import com.ibm.itim.adhocreport.ReportColumn;
import com.ibm.itim.adhocreport.ReportNotFoundException;
import com.ibm.itim.adhocreport.ReportXML;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * A session bean that manages {@code AdhocReportTemplate}s.
 */
public class AdhocReportManagerBean extends SessionBeanBase
{

    public static final String PROPERTIES_BUNDLE = "Properties";
    public static final String ADHOC_PROPERTY = "adhoc.label";
    private static final String NOT_AVAILABLE = "notAvailable";
    private static final String CLASS_NAME = AdhocReportManagerBean.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AdhocReportManagerBean.class);
    
    private static String reportCriteria = "reportCriteria";
    private static String datePrinted = "datePrinted";
    private static String timePrinted = "timePrinted";
    private static String timeZone = "timeZone";
    private static String datePrintedValue = "datePrintedValue";
    private static String timePrintedValue = "timePrintedValue";
    private static String timeZoneValue = "timeZoneValue";
    
    private static String userInputInHeader = "userInputInHeader";
    
    private static String END_OF_LINE = "\n";
    private static String QUOTE = "\"";
    private static String COMMA = ",";
    private static int PAGE_WIDTH = 25;
    private static int PAGE_PADDING = 30;
    
    private static final String AUDIT_EVENT = "AUDIT_EVENT";
    private static final String ITIM_EVENT_TYPE ="itim_event_category";
    private static final String EVENT_ID = "event_id";
    private static final String ID = "id";
	private static final String WORKFLOW_PROCESS_ID = "workflow_process_id";
	private static final String ACTION = "action";
	private static final String ENTITY_NAME = "entity_name";
	private static final String ENTITY_DN = "entity_dn";
	private static final String ENTITY_TYPE = "entity_type";
	private static final String INITIATOR_NAME = "initiator_name";
	private static final String INITIATOR_DN = "initiator_dn";
	private static final String RESULT_SUMMARY = "result_summary";
	private static final String COMMENTS = "comments";
	private static final String CONTAINER_NAME = "container_name";
	private static final String CONTAINER_DN = "container_dn";
	private static final String TIMESTAMP = "timestamp";
	private static final String AUDIT_MGMT_TARGET = "audit_mgmt_target";
	private static final String AUDIT_MGMT_DELEGATE   = "audit_mgmt_delegate";
	private static final String AUDIT_MGMT_PROVISIONING = "audit_mgmt_provisioning";
	private static final String TARGET_ENTITY_NAME = "target_entity_name";
	private static final String PERSON_CN = "PERSON_CN";
	
	private static final String ACCOUNT = "ACCOUNT";
	private static final String ACCOUNT_OWNER = "ACCOUNT_OWNER";
	
	private static final String DN = "DN";
	private static final String OWNER = "OWNER";
	private static final String ERUID = "ERUID";
	private static final String DELEGATE_NAME = "DELEGATE_NAME";
	private static final String DELEGATE_START_TIME = "DELEGATE_START_TIME";
	private static final String DELEGATE_END_TIME   = "DELEGATE_END_TIME";

    private static final String START_OF_FILTER = "( ";
    private static final String END_OF_FILTER = " )";
    
    

    /**
     * Saves the specified report template in persistent storage.
     * 
     * @param signedToken
     *            an AuthenticationObject authorizing the caller
     * @param reportTemplate
     *            the template to be stored.
     */
    	public void saveReportTemplate(AuthenticationObject signedToken, AdhocReportTemplate reportTemplate,
					HashMap availableColumnsMap) throws AdhocReportException,
					SQLException, IOException, NamingException, RemoteException, ApplicationException, ColumnDeletedException
		    {
		
				try 
				{

				    // Each public operation verifies the signed token before delegating to the
				    // unsigned overload with the same name. A verification failure stops the call
				    // before any storage access.
				    PlatformSigner signer = new PlatformSigner();
				    signer.verify(signedToken);
		
				    this.saveReportTemplate(reportTemplate, availableColumnsMap);
				    
				} catch (RuntimeException e) {
				
				    // Unchecked exceptions are traced at DEBUG_MIN and rethrown unchanged, so the
				    // caller still sees the original exception type.
				    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "saveReportTemplate", e);
		
				    throw e;
				}
			
		    }
		
		    public void updateCrystalReportTemplate(AuthenticationObject signedToken, int id,
			    String reportTitle, String reportCategory, byte[] reportBytes,
				HashMap entityColumns, HashMap availableColumnsMap)
				throws RemoteException, SQLException, ColumnDeletedException, NamingException,
				    ApplicationException {
		
				try {
				    PlatformSigner signer = new PlatformSigner();
				    signer.verify(signedToken);
				    // The user ID comes from the verified token rather than from a parameter, so
				    // the update is attributed to the authenticated caller.
				    String userID = signedToken.getUserId();
				    this.updateCrystalReportTemplate(id, reportTitle, reportCategory, userID,
					    reportBytes, entityColumns, availableColumnsMap);
				} catch (RuntimeException e) {
		
				    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "updateCrystalReportTemplate", e);
		
				    throw e;
				}
		    }
		
		    /**
		     * Updates an existing report template in persistent storage.
		     * 
		     * @param signedToken
		     *            an AuthenticationObject authorizing the caller
		     * @param reportTemplate
		     *            the template to be stored.
		     */
		    public void updateReportTemplate(AuthenticationObject signedToken,
			    AdhocReportTemplate reportTemplate, HashMap availableColumnsMap)
			    throws AdhocReportException, SQLException, IOException, NamingException,
				RemoteException, ColumnDeletedException, ApplicationException {
		
				try {
				    PlatformSigner signer = new PlatformSigner();
				    signer.verify(signedToken);
		
				    this.updateReportTemplate(reportTemplate, availableColumnsMap);
				    
				} catch (RuntimeException e) {
				
				    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "updateReportTemplate", e);
		
				    throw e;
				}
		    }
		
		
    /**
     * Removes a report template from the system
     */

    public void deleteReportTemplate(AuthenticationObject signedToken, int id)
		throws SQLException, NamingException, RemoteException, ApplicationException
	{
		try {
		
			PlatformSigner signer = new PlatformSigner();
			signer.verify(signedToken);
		
			this.deleteReportTemplate(id);
		} catch (RuntimeException e) {
		
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "deleteReportTemplate", e);
		
			throw e;
		}
    }

    /**
     * Gets the XML parameter for a report template based on the id.
     */
    	public ReportXML getReportXML(AuthenticationObject signedToken, int id)
		throws AdhocReportException, SQLException, NamingException,
		       InvalidReportColumnException, IOException, ApplicationException,
		       RemoteException {

		try {
		
			PlatformSigner signer = new PlatformSigner();
			signer.verify(signedToken);
		
			return this.getReportXML(id);
		} catch (RuntimeException e) {
		
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportXML", e);
		
			throw e;
		}
    	} // getReportXML

    /**
     * Gets a list of all available templates.
     * 
     * @return a Collection of the available report templates.
     */
    	public Collection getReportList(AuthenticationObject signedToken) 
		throws SQLException, NamingException, RemoteException, ApplicationException {
		try {
	
		    PlatformSigner signer = new PlatformSigner();
		    signer.verify(signedToken);
	
		    return this.getReportList();
		} catch (RuntimeException e) {
	
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportList", e);
	
		    throw e;
		}
    	}

    /**
     * @param reportID
     * @return byte[] containing crystal report bytes for a given requested
     *         report
     */
    	public byte[] getReportBytes(AuthenticationObject signedToken, int reportID) throws ReportNotFoundException,
    			RemoteException, ApplicationException {
		try {
		    PlatformSigner signer = new PlatformSigner();
		    signer.verify(signedToken);
	
		    return this.getReportBytes(reportID);
		} catch (RuntimeException e) {
	
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportBytes", e);
	
		    throw e;
		}
    	}

    /**
     * Retrieves a report template
     * 
     * @param id
     *            the id of the requested report
     * @return an AdhocReportTemplate object for the requested report.
     */
    	public AdhocReportTemplate getReportTemplate(AuthenticationObject signedToken, int id)
		throws AdhocReportException, SQLException, NamingException,
		       InvalidReportColumnException, IOException, RemoteException, ApplicationException {

		try {
		
			PlatformSigner signer = new PlatformSigner();
			signer.verify(signedToken);
		
			// get the AdhocReportTemplate with the actual report details
			return this.getReportTemplate(id);
		
		} catch (RuntimeException e) {
		
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportTemplate", e);
		
			throw e;
		}
    	}

    /**
     * Obtains the list of available stylesheets.
     * 
     * @return a Collection of stylesheet names. The names can be passed as the stylesheetName
     *         parameter of the getStylesheet operation.
     */
    	public Collection getStylesheetList(AuthenticationObject signedToken, Locale locale) 
				throws RemoteException, MissingResourceException, IOException, FileNotFoundException, NamingException, ApplicationException {

			try {
				PlatformSigner signer = new PlatformSigner();
				signer.verify(signedToken);
	
				return getStylesheetList(locale);
			} 
			catch (RuntimeException e) {
	
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getStylesheetList", e);
	
				throw e;
			}
    	}

    /**
     * Obtains the named stylesheet referenced by the stylesheetName parameter.
     * 
     * @param stylesheetName
     *            the name of the required stylesheet. This should correspond to one of the names
     *            returned by getStylesheetList().
     * @param locale
     *            the locale of the requesting user
     * @return a File referencing the stylesheet.
     */

    	public File getStylesheet(AuthenticationObject signedToken, String stylesheetName, Locale locale)  
        throws RemoteException, MissingResourceException, IOException, FileNotFoundException, NamingException, ApplicationException {

		try {
			PlatformSigner signer = new PlatformSigner();
			signer.verify(signedToken);
		
			return getStylesheet(stylesheetName, locale);
		} 
		catch (RuntimeException e) {
		
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getStylesheet", e);
		
			throw e;
		}
    }

    /**
     * Saves an uploaded crystal report as a report template
     * 
     * @param reportTitle -
     *            title of the report to be uploaded
     * @param barr -
     *            byte array containing crystal report
     * @param entityColumns -
     *            Hashmap of Entity and Columns
     */
    	public int saveCrystalReportTemplate(AuthenticationObject signedToken, 
				String reportTitle, String reportCategory, byte[] barr, HashMap entityColumns, HashMap availableColumnsMap)
			throws RemoteException, SQLException, ColumnDeletedException, NamingException, ApplicationException {
		
			try {

				PlatformSigner signer = new PlatformSigner();
				signer.verify(signedToken);
		
				// The caller's user ID is taken from the token after verification and recorded
				// with the saved report.
				return this.saveCrystalReportTemplate(reportTitle, reportCategory, signedToken.getUserId(), barr, entityColumns, availableColumnsMap);
			} 
			catch (RuntimeException e) {
		
				// This trace entry uses the method name "saveReportTemplate", so failures here
				// appear under that name in the log.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "saveReportTemplate", e);
		
				throw e;
			}
		}

	/**
     * Generates a CSV format report from the given report id, template, locale, user input conditions, user input values, 
     * user input summary and user time zone offset.
     * 
     * This method generates a CSV report by fetching the data from it or if the given report is an audit event report, or reconciliation report or 
     * an access certification instance report it delegates this task to a dedicated method.
     * 
     * @param signedToken
     *            an AuthenticationObject authorizing the caller
     * @param reportID
     *            the ID of the report to be generated.
     * @param locale
     *            The client's own locale
     * @param userInputConditions
     *            a Vector containing the user input ldap conditions
     * @param userInputValues
     *            a Vector containing the user input values
     * @param userInputSummary
     *            a Vector containing the user input summary
     * @param userOffset
     *            user Offset in milliseconds
     * @return a string containing CSV representation of the report 
     */
		public String generateCSVReport(AuthenticationObject signedToken, 
				int reportID,
				AdhocReportTemplate reportTemplate,
				Locale locale, 
				Vector userInputConditions, 
				Vector userInputValues,
				Vector userInputSummary, 
				Double userOffset) 
				throws NamingException, CreateException,
				RemoteException, RemoveException, SQLException, IOException,
				MissingResourceException, ApplicationException, AdhocReportException, FilterConversionSQLException {

			final String METHOD_NAME = "generateCSVReport";

			// The token is verified before a pooled connection is taken. A failed verification
			// therefore never opens a connection that would need releasing.
			PlatformSigner signer = new PlatformSigner();
			signer.verify(signedToken);

			// This connection is created here and owned by this method. It is handed to the report
			// builders but released only in the finally block below.
			Connection conn = DBConnectionManager.getConnection();

			String reportData = null;

			try {
				// Reports 14, 20 and 21 are routed by ID before the template is used, so
				// reportTemplate is ignored for them. Only the final branch reads the template and
				// passes the "csv" format on.
				if (reportID == 14) // ACI report
				{
					reportData = generateCSVACIReport(signedToken, conn, userInputConditions, userInputValues, userInputSummary, locale,
							userOffset);
				} 
				
				else if (reportID == 20) // Reconciliation reports
				{
					reportData = generateCSVReconReport(conn, userInputConditions, userInputValues, userInputSummary, locale, userOffset);
				} 
				
				else if (reportID == 21) // Audit Events report
				{
					reportData = generateCSVAuditEventReport(conn, userInputConditions, userInputValues, userInputSummary, locale,
							userOffset);
				} 
				
				else 
				{
					reportData = fetchReportData(conn, signedToken, reportTemplate, userInputConditions,
							userInputValues, userInputSummary, locale, userOffset, "csv");
				}

			}
			
			catch (RuntimeException e) {

				// Only unchecked exceptions are traced before being rethrown. Checked exceptions
				// from the builders reach the caller without a trace entry.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);

				throw e;

			} finally {
				// safeClose runs on every path, including checked exceptions that are not caught
				// here. Every successful getConnection above is matched by exactly one release.
				DBConnectionManager.safeClose(conn);
			}

			return reportData;
		}

    /**
	 * Generates a report from the given report id, template, locale,
	 * withData flag, user input conditions, user input values, user input summary and 
	 * user time zone offset.
	 * 
     * This method generates a report by fetching the data from it or if the given report is an audit event report, 
     * or reconciliation report or an access certification instance report it delegates this task to a dedicated method.
     * 
     * @param signedToken
     *            an AuthenticationObject authorizing the caller
     * @param reportID
     *            the ID of the report to be generated.
     * @param locale
     *            The client's own locale
     * @param withData
     *            Whether or not this method will fetch the report data or return
     *            a 'preview' of the report.
     * @param userInputConditions
     *            a Vector containing the user input ldap conditions
     * @param userInputValues
     *            a Vector containing the user input values
     * @param userInputSummary
     *            a Vector containing the user input summary
     * @param userOffset
     *            user Offset in milliseconds
     * @return return the report data as string
     */
    	public String generateReport(AuthenticationObject signedToken, 
				int reportID, 
				AdhocReportTemplate reportTemplate,
				Locale locale, 
				boolean withData, 
				Vector userInputConditions,
				Vector userInputValues, 
				Vector userInputSummary, 
				Double userOffset)
		throws SQLException, 
			   NamingException, 
			   CreateException,
		       RemoveException, 
		       RemoteException, 
		       IOException, 
		       ApplicationException, 
		       AdhocReportException, 
		       FilterConversionSQLException {

		final String METHOD_NAME = "generateReport";

		// The token is verified before any connection is acquired, for the same reason as in
		// generateCSVReport.
		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);

		Connection conn = DBConnectionManager.getConnection();

		String reportData = null;

		try {

			// Routing matches generateCSVReport, except that the ACI and reconciliation builders
			// here take no user input conditions. The withData flag is consulted only for
			// template-based reports.
			if (reportID == 14) // ACI report
			{ 
				reportData = generateACIReport(signedToken, conn, userInputValues,
						userInputSummary, locale, userOffset);
			}

			else if (reportID == 20) // Reconciliation reports
			{
				reportData = generateReconReport(conn, userInputValues,
						userInputSummary, locale, userOffset);
			}

			else if (reportID == 21) // Audit Events report
			{
				reportData = generateAuditEventReport(conn, userInputConditions, userInputValues, userInputSummary,
						locale, userOffset);
			} 
			
			else 
			{
				
				// withData is false for a preview. The preview builds only the layout and column
				// labels and runs no report query, so report 14, 20 and 21 always produce full
				// data.
				if (withData)
				{
					reportData = fetchReportData(conn, signedToken, reportTemplate, userInputConditions,
								userInputValues, userInputSummary, locale, userOffset, "pdf");
				}
				
				else
				{
					reportData = getPreviewXMLBody(reportTemplate, locale, signedToken, userOffset);
				}
			}

		} catch (RuntimeException e) {

			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);

			throw e;

		} finally {
			// The connection is released even when the preview path is taken, although
			// getPreviewXMLBody does not receive it.
			DBConnectionManager.safeClose(conn);
		}

		return reportData;
	}

    /** Returns Preview XML of the given report template, locale, signedToken and user time zone offset.
     */
    private String getPreviewXMLBody(
    							AdhocReportTemplate reportTemplate,
								Locale locale,
					            AuthenticationObject signedToken,
					            Double userOffset) throws SQLException, NamingException, CreateException, RemoveException, RemoteException, ApplicationException 
					 {
		
		String XMLReportHeader = null;
		I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
		
		// getDisplayLanguage() names the language in the JVM's default locale, not in the
		// requested one, so this test matches only when that name begins with "arab". The flag
		// controls only convertBidi on the printed values and column labels. It is separate from
		// stringRequired, which selects the label variant.
		boolean isArabic = locale.getDisplayLanguage().toLowerCase().startsWith("arab");
		
		//get encoding required: 0 = English, 1 = Hebrew, 2 = Arabic
		int stringRequired = 0;
		
		String locLang = locale.getLanguage();
		
		// stringRequired stays 0 for every language not matched below. The label lookups then use
		// the default variant.
		if (locLang !=null)
		{
			if (locLang == "ar")
				stringRequired = 2;
			else if (locLang == "he" || locLang == "iw")
				stringRequired = 1;
		}
		
		//get the columns
		Vector reportColumns = reportTemplate.getReportXML().getQuery().getColumns();
	
		Iterator itr = reportColumns.iterator();
	
		int pageWidth = 0;

	
		String pageHeader = "";
		
		// The page header is always emitted as an empty element with no content between the tags.
		pageHeader = pageHeader + "<PageHeader>";
		
		pageHeader = pageHeader + "</PageHeader>";
		
		String pageFooter = "";
		
		pageFooter = pageFooter + "<PageFooter>";
		
		
		// An empty PageNumber element is still written when numbering is off, so the footer always
		// contains that element.
		if (reportTemplate.getReportXML().showPageNumbers()) {
		    
		    pageFooter = pageFooter + "<PageNumber>" + 
			      			adhoclabels.getMessage("pageNumber") + "</PageNumber>";
		}
		
		else {
		    
		    pageFooter = pageFooter + "<PageNumber>" + "</PageNumber>";
		}
		
		// The footer is assembled here but never appended to the returned XML. Only the header and
		// body are written.
		pageFooter = pageFooter + "</PageFooter>";
		
	
		// calculating page width
		while (itr.hasNext()) 
		{
	
		    ReportColumn rc = (ReportColumn) itr.next();
		    // The width is the sum of the widths of all selected columns. No separator space is
		    // added between columns.
		    pageWidth += rc.getWidth();
		}
	
		// creating document tag
		Tag pages = new Tag("Pages");
	
		// setting page width
		pageWidth += 5;
	
		if (pageWidth < PAGE_WIDTH) {
		    pages.addAttribute("Width", PAGE_WIDTH + "");
		} 
		else {
		    pages.addAttribute("Width", "" + pageWidth);
		}
	
		pages.addAttribute("Font", "arial");
	
		// opening document tag
		XMLReportHeader = "";
		// Tags are opened in the order Pages, Page, Body and ColumnTable. They are closed in the
		// reverse order at the end of the method, so the nesting stays well formed.
		XMLReportHeader += pages.open();

		Tag page = new Tag("Page");
		XMLReportHeader += page.open();
		
		
		// copy right Header
		Tag copyright = null;
		
		
		copyright = new Tag("copyright", 
				adhoclabels.getMessage("copyright",stringRequired));
		
		XMLReportHeader += copyright.toString();
		
		
		//page Header
		XMLReportHeader += pageHeader.toString();
		
		// creating date time tag
		Tag body = null;
		
		body = new Tag("Body");

		body.addAttribute(reportCriteria, 
				adhoclabels.getMessage(reportCriteria,stringRequired));
		
		body.addAttribute(datePrinted, 
				adhoclabels.getMessage(datePrinted,stringRequired));
		
		body.addAttribute(timePrinted, 
				adhoclabels.getMessage(timePrinted,stringRequired));
		
		body.addAttribute(timeZone, 
				adhoclabels.getMessage(timeZone,stringRequired));

		// The printed date, time and zone are derived from userOffset, which is in milliseconds.
		// They describe the client's clock, not the server's.
		body.addAttribute(datePrintedValue, 
				convertBidi(Helper.getClientDateInStringFormat(locale, userOffset), isArabic));
		
		body.addAttribute(timePrintedValue, 
				convertBidi(Helper.getClientTimeInStringFormat(locale, userOffset), isArabic));
		
		body.addAttribute(timeZoneValue, 
				convertBidi(Helper.getClientTimeZoneInStringFormat(locale, userOffset), isArabic));
		
	
		XMLReportHeader += body.open();
		
	
		Tag columntable = new Tag("ColumnTable");
		XMLReportHeader += columntable.open();
		// adding column names
		itr = reportColumns.iterator();
		
		// The schema manager is created for every call. Its column map is used to turn table and
		// column keys into entity and attribute label keys.
		AdhocSchemaManagerHome schemaManagerHome = 
			(AdhocSchemaManagerHome)EJBFactory.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome", AdhocSchemaManagerHome.class);
		
		AdhocSchemaManager schemaManager = schemaManagerHome.create(locale);
		// The second argument asks for the full column map. Every column name found below is
		// resolved against this map.
		HashMap colsMap = schemaManager.getColumns(signedToken, true);
		
		String[] actualEntAttr = null;
		String tableName = "", colName = "";
		
		while (itr.hasNext()) {
	
		    ReportColumn rc = (ReportColumn) itr.next();
		    
		    String col = rc.getName();
		    
		    int indexOfDot = col.indexOf(".");
		    
		    // A name splits into a table and a column only when the dot is not the first
		    // character. For example, "person.cn" gives table "person" and column "cn". A name
		    // with a leading dot, or with no dot at all, is treated as a plain label key.
		    if (indexOfDot > 0) {
			
			tableName = col.substring(0, indexOfDot);
			// Only the first dot separates the table from the column, so any later dots stay
			// inside the column part.
			colName = col.substring(indexOfDot + 1);

			// Element 0 of the result is used as the entity label key and element 1 as the
			// attribute label key. The label becomes both translations joined by a space.
			actualEntAttr = Helper.getEntityAttrib(tableName, colName, colsMap);
			
			// Each component defaults to "-1" and keeps that value unless getComponentsOfSource
			// overwrites it.
			String[] componentsOfSource = {"-1", "-1", "-1"};			
			
			Helper.getComponentsOfSource(rc.getSource(), componentsOfSource);
			col = adhoclabels.getMessage(actualEntAttr[0])+ 
						  " " + adhoclabels.getMessage(actualEntAttr[1]);
			
		    // A non-empty first source component wraps the label, for example "Owner(Person
		    // Name)". A component still at its "-1" default also has a non-zero length, so it is
		    // wrapped as well.
		    if (componentsOfSource[0].length()>0) {				

			    col = adhoclabels.getMessage(componentsOfSource[0])+"(" + col+")";
			
		    }

		} 
		else {
		    
		    col = adhoclabels.getMessage(col);
		}
				
		// The label is escaped before bidi conversion. This keeps XML special characters in
		// translated labels from breaking the generated document.
		Tag colLabel = new Tag("ColumnLabel", convertBidi(TextUtility.escapeSpecialCharacters(col),
				        isArabic));
		
		// Each label carries the column's own width. These widths are the same values summed above
		// to size the page.
		colLabel.addAttribute("Width", "" + rc.getWidth());
		
		XMLReportHeader += colLabel.toString();
		}
		

		XMLReportHeader += columntable.close();

		XMLReportHeader += body.close();
		
		XMLReportHeader += page.close();
		XMLReportHeader += pages.close();
		
		// The complete preview XML is written to the trace at DEBUG_MIN.
		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getPreviewXMLBody", "ReportXMl = " + XMLReportHeader);
	
		return XMLReportHeader;
    		}
    
}
