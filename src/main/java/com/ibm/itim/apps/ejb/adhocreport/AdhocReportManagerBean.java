package com.ibm.itim.apps.ejb.adhocreport;
import com.ibm.bidiTools.bdlayout.BidiConvert;
import com.ibm.bidiTools.bdlayout.BidiFlagSet;
import com.ibm.bidiTools.bdlayout.BidiText;
import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.AdhocReportTemplate;
import com.ibm.itim.adhocreport.ColumnDeletedException;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.Constants;
import com.ibm.itim.adhocreport.HandleDBFunctions;
import com.ibm.itim.adhocreport.InvalidQueryException;
import com.ibm.itim.adhocreport.InvalidReportColumnException;
import com.ibm.itim.adhocreport.Query;
import com.ibm.itim.adhocreport.QueryParser;
import com.ibm.itim.adhocreport.ReportColumn;
import com.ibm.itim.adhocreport.ReportNotFoundException;
import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.ReportXML;
import com.ibm.itim.adhocreport.StylesheetWrapper;
import com.ibm.itim.adhocreport.util.CommonACIQuery;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;

/**
 * A session bean that manages {@code AdhocReportTemplate}s.
 *
 * Report manager EJB class.
 *
 * The <code>AdhocReportManagerBean</code> class manages entry points to reporting functionalities
 *
 * Manager for customizable reports.
 *
 * Session bean that builds ad hoc report output as an XML string made of Pages, Page, Body,
 * ColumnTable and Row tags.
 *
 * Session bean that renders the summary and detail lists of a service's latest reconciliation as a
 * paged XML report.
 *
 * Session bean that rewrites ad hoc report queries from entity/attribute names to physical
 * table/column names, using ENTITY_COLUMN metadata either cached in a map or read through a JDBC
 * connection.
 */
public class AdhocReportManagerBean extends SessionBeanBase
{

    public static final String PROPERTIES_BUNDLE = "Properties";
    public static final String ADHOC_PROPERTY = "adhoc.label";
    private static final String NOT_AVAILABLE = "notAvailable";
    private static final String CLASS_NAME = AdhocReportManagerBean.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AdhocReportManagerBean.class);
    
    // String label name constants that are common; labels used by CSV
    private static String reportCriteria = "reportCriteria";
    private static String datePrinted = "datePrinted";
    private static String timePrinted = "timePrinted";
    private static String timeZone = "timeZone";
    private static String datePrintedValue = "datePrintedValue";
    private static String timePrintedValue = "timePrintedValue";
    private static String timeZoneValue = "timeZoneValue";
    
    private static String userInputInHeader = "userInputInHeader";
    
    // CSV formatting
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
				if (reportID == Constants.ACI_REPORT_ID) // ACI report
				{
					reportData = generateCSVACIReport(signedToken, conn, userInputConditions, userInputValues, userInputSummary, locale,
							userOffset);
				} 
				
				else if (reportID == Constants.RECON_REPORT_ID) // Reconciliation reports
				{
					reportData = generateCSVReconReport(conn, userInputConditions, userInputValues, userInputSummary, locale, userOffset);
				} 
				
				else if (reportID == Constants.AUDIT_REPORT_ID) // Audit Events report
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
			if (reportID == Constants.ACI_REPORT_ID) // ACI report
			{ 
				reportData = generateACIReport(signedToken, conn, userInputValues,
						userInputSummary, locale, userOffset);
			}

			else if (reportID == Constants.RECON_REPORT_ID) // Reconciliation reports
			{
				reportData = generateReconReport(conn, userInputValues,
						userInputSummary, locale, userOffset);
			}

			else if (reportID == Constants.AUDIT_REPORT_ID) // Audit Events report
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
		Tag copyright = new Tag("copyright", 
				adhoclabels.getMessage("copyright",stringRequired));
		
		XMLReportHeader += copyright.toString();
		
		
		//page Header
		XMLReportHeader += pageHeader.toString();
		
		// creating date time tag
		Tag body = new Tag("Body");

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
	    
	/**
	 * save new AdhocReportTemplate
	 * @param reportTemplate new AdhocReportTemplate
	 * @param availableColumnsMap Map holding attributes available for reporting and their labels (for sorting)
	 * @throws AdhocReportException
	 * @throws ColumnDeletedException
	 * @throws SQLException
	 * @throws IOException
	 * @throws NamingException
	 */
	private void saveReportTemplate(AdhocReportTemplate reportTemplate, HashMap availableColumnsMap) 
		throws AdhocReportException, ColumnDeletedException, SQLException, IOException, NamingException {
		PreparedStatement stmt = null;
		Statement statement = null;
		Connection connection = null;
		ResultSet resultSet = null;
		try {
			connection = DBConnectionManager.getConnection();		    
			statement = connection.createStatement();
			String queryString= "SELECT MAX(ID) FROM REPORT ";

			resultSet = statement.executeQuery(queryString);
			// New IDs are never below 51. If MAX(ID) is 50 or less, or the table is empty (a SQL
			// NULL reads as 0 through getInt), the new row gets 51. Otherwise it gets MAX+1; for
			// example, a MAX of 73 gives 74.
			int id = 51;
			int resultId = 0;
			// This block reads the max result and inserts the row while holding this bean
			// instance's monitor. Only callers using the same instance are serialized against each
			// other.
			synchronized(this) {
				if(resultSet.next()) {
					resultId = resultSet.getInt(1);
					if(resultId > 50) {
						id = resultId + 1;
					}
				}
				// REPORT_SIZE stores the length of the UTF-8 bytes, not the character count.
				// getReportTemplate later allocates and reads exactly this many bytes, so the two
				// must agree.
				byte[] barr = reportTemplate.getXML().getBytes("UTF-8");
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "saveReportTemplate", "ReportXMl = "+reportTemplate.getXML());
				ByteArrayInputStream bais = new ByteArrayInputStream(barr);
				queryString = "INSERT INTO REPORT(ID, TITLE,TYPE,AUTHOR,REPORT_SIZE,REPORT_DATA,STYLESHEET_NAME, REPORTCATEGORY, REPORTSUBTYPE, EDITABLE) "+ 
				"VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				stmt = 	connection.prepareStatement(queryString);
				stmt.setInt(1, id);
				stmt.setString(2, reportTemplate.getTitle());
				stmt.setString(3, reportTemplate.getType());
				stmt.setString(4, reportTemplate.getAuthor());
				stmt.setInt(5,barr.length);
				stmt.setBinaryStream(6, bais, barr.length);
				stmt.setString(7, reportTemplate.getStylesheetName());
				stmt.setString(8, reportTemplate.getCategory());
				stmt.setString(9, reportTemplate.getSubtype());
				stmt.setString(10, reportTemplate.getEditable());
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "saveReportTemplate", "queryString = "+queryString);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "saveReportTemplate", id+", "+reportTemplate.getTitle()+", "+reportTemplate.getType()+", "+reportTemplate.getAuthor()+", "+barr+", "+reportTemplate.getStylesheetName());
				stmt.executeUpdate();
			}
			////test if columns exist for customer specific defs
			QueryParser qp = new QueryParser(reportTemplate.getReportXML().getQuery().toString());
			HashMap entityColumns = qp.getAllEntityColumns();
			////add entries to the column_report table
			populateReportColumns(id, entityColumns, availableColumnsMap, connection, false);

			try{
				testIfColumnsAvailable(entityColumns, availableColumnsMap);
			}
			catch (ColumnDeletedException cde){
				////rollback intended side effect additions
				deleteReportColumns(id, connection);
				// The COLUMN_REPORT rows are removed first, then the REPORT row itself. The
				// exception is then rethrown, so the caller still sees the failure.
				deleteReport(id,  connection);
				throw cde;
			}
		      
		} 
		catch (ParserConfigurationException pce) {
			AdhocReportException e =  new AdhocReportException("com.ibm.itim.adhocreport.SAVE_CUSTOM_REPORT_ERROR", pce);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "saveReportTemplate", e,e.getMessage()); 
			throw e;
		}  		  
		finally {
			DBConnectionManager.safeClose(stmt);
			DBConnectionManager.safeClose(connection, statement, 
					resultSet);
	    }
	}
	
	
	private void deleteReport(int id, Connection connection) 
	throws SQLException {
		Statement statement = null;
		try {
			statement = connection.createStatement();
			String queryString = "DELETE FROM REPORT WHERE ID="+id;
			statement.execute(queryString);	
		}
		finally{
			DBConnectionManager.safeClose(statement);
		}
	}
		
	
	
	private void updateReportTemplate(AdhocReportTemplate reportTemplate, HashMap availableColumnsMap)
	throws AdhocReportException, ColumnDeletedException, SQLException, IOException, NamingException, ApplicationException {
    	
		Connection connection = DBConnectionManager.getConnection();		    
		PreparedStatement stmt = null;
		
		try {
			int id = reportTemplate.getId();
			byte[] barr = reportTemplate.getXML().getBytes("UTF-8");
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "updateReportTemplate", "ReportXML = "+reportTemplate.getXML());
			ByteArrayInputStream bais = new ByteArrayInputStream(barr);
			
			String queryString = "UPDATE REPORT SET TITLE=?, TYPE=?, AUTHOR=?, REPORT_SIZE=?, REPORT_DATA= ?, STYLESHEET_NAME= ?, REPORTCATEGORY = ?, EDITABLE = ? WHERE ID="+id;
			stmt = 	connection.prepareStatement(queryString);
			stmt.setString(1, reportTemplate.getTitle());
			stmt.setString(2, reportTemplate.getType());
			stmt.setString(3, reportTemplate.getAuthor());
			stmt.setInt(4,barr.length);
			stmt.setBinaryStream(5, bais, barr.length);
			stmt.setString(6, reportTemplate.getStylesheetName());
			stmt.setString(7, reportTemplate.getCategory());
			stmt.setString(8, reportTemplate.getEditable());
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "updateReportTemplate", "queryString = "+queryString);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "updateReportTemplate", id+", "+reportTemplate.getTitle()+", "+reportTemplate.getType()+", "+reportTemplate.getAuthor()+", "+barr+", "+reportTemplate.getStylesheetName());
			stmt.executeUpdate();
			
			/////update the column report table
			HashMap oldEntityColumns = getReportColumns(id, connection);
			deleteReportColumns(id,connection);
			////test if columns exist for customer specific defs
			QueryParser qp = new QueryParser(reportTemplate.getReportXML().getQuery().toString());
			HashMap entityColumns = qp.getAllEntityColumns();
			populateReportColumns(id, entityColumns, availableColumnsMap, connection, false);
			try{
				testIfColumnsAvailable(entityColumns, availableColumnsMap);
			}
			catch (ColumnDeletedException cde){
				////remove intended side effect updates
				deleteReportColumns(id, connection);
				// This restores the previous column rows. The REPORT row updated above keeps the
				// new XML.
				populateReportColumns(id, oldEntityColumns, availableColumnsMap, connection, false);
				throw cde;
			}		      
		} 
		catch (ParserConfigurationException pce) {
			AdhocReportException e =  new AdhocReportException("com.ibm.itim.adhocreport.UPDATE_CUSTOM_REPORT_ERROR", pce);
			// This local name shadows the class-level CLASS_NAME for this one trace call only.
			String CLASS_NAME = "com.ibm.itim.apps.ejb.adhocReport.AdhocReportManagerBean";
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "updateReportTemplate", e, e.getMessage()); 
			throw e;
		}  		  
		finally {
			DBConnectionManager.safeClose(stmt);
			DBConnectionManager.safeClose(connection);
	    }
	}
	   
	/**
	 * Gets entity columns needed for report execution
	 * @param signedToken Authentication Token
	 * @param reportId Id of the report
	 * @return HashMap that holds entity columns. May be empty if no report is found. 
	 * @throws SQLException
	 * @throws ApplicationException
	 * @throws NamingException
	 */
	public HashMap getReportColumns(AuthenticationObject signedToken, int reportId) 
	throws SQLException, ApplicationException, NamingException{
		try{
			PlatformSigner signer = new PlatformSigner();
			signer.verify(signedToken);
			HashMap entityColumns = null;
			Connection connection = null;
			try {
				connection = DBConnectionManager.getConnection();
				// An unknown report ID yields an empty map, not null.
				entityColumns = getReportColumns(reportId, connection);
			}
			finally {
				DBConnectionManager.safeClose(connection);
		    }
			return entityColumns;
		} 
		catch (RuntimeException re) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportColumns", re);
			throw re;
		}
	}
	
	private HashMap getReportColumns(int reportId, Connection connection) 
		throws SQLException, ApplicationException {
		
		String queryString = "SELECT ENTITY_NAME, COLUMN_NAME FROM COLUMN_REPORT WHERE REPORT_ID="+reportId;
		Statement statement = connection.createStatement();
		HashMap entityColumns = new HashMap();
		try { 
			ResultSet resultSet = statement.executeQuery(queryString);
			try {
				while(resultSet.next()) {
					String entity = resultSet.getString(1);
					String column = resultSet.getString(2);
					Collection columns = null;
					if(entityColumns.containsKey(entity)) {
						// An entity already seen has its Vector taken out, extended and put back.
						// Each entity key therefore ends up with all of its columns in row order.
						columns = (Vector) entityColumns.remove(entity);
						columns.add(column);
					}
					else {
						columns = new Vector();
						columns.add(column);
					}
					entityColumns.put(entity, columns);
				}
			} finally {
				DBConnectionManager.safeClose(resultSet);
			}
		}
		finally {
			DBConnectionManager.safeClose(statement);
		}
		return entityColumns;
	}
	
	private void deleteReportColumns(int reportId, Connection connection) 
		throws SQLException {
		Statement statement = null;
		String queryString = "DELETE FROM COLUMN_REPORT WHERE REPORT_ID="+reportId;
		try {
			statement = connection.createStatement();
			statement.execute(queryString);	
		}
		finally{
			DBConnectionManager.safeClose(statement);
		}
	}
	
	
	/**
	 * Records in COLUMN_REPORT table entity/attribute associations 
	 * @param reportId Id of the report in REPORT table
	 * @param entityColumns HashMap that must hold attribute names needed for data selection in the query
	 * @param availableColsMap HashMap that holds available columns for reporting
	 * @param connection DB connection
	 * @param isCrystalReport true if report being saved is a Crystal
	 * @throws SQLException
	 */
	private void populateReportColumns(int reportId, HashMap entityColumns, HashMap availableColsMap,
			Connection connection, boolean isCrystalReport ) 
	throws SQLException{
		
		Statement statement = null;
		try {
			statement = connection.createStatement();
			Set keys = entityColumns.keySet();
			String queryString = "";
			String[] actualEntAttr = null;
			String actualEnt = ""; 
			String actualAttr = "";
			boolean policyMembershipAttrInserted = false;
			boolean addPolicyMembershipAttr = false;
			Iterator itrKeys = keys.iterator();
			
			while(itrKeys.hasNext()) {
				String key = (String) itrKeys.next();
				Vector columns = (Vector) entityColumns.get(key);
				Iterator itrColumns = columns.iterator();
				
				while(itrColumns.hasNext()) {
					String column = (String) itrColumns.next();
					////keep actualAttr and actualEnt same in case of a crystal report
					actualEnt = key;
					actualAttr = column;

					/////otherwise map to the actual entity and attribute
					if(!isCrystalReport){
						// For ordinary reports, the key/column pair from the query is mapped to
						// the real entity and attribute through the available-columns map. Crystal
						// reports keep the names as given.
						actualEntAttr =  Helper.getEntityAttrib(key, column, availableColsMap);
						actualEnt = actualEntAttr[0];
						actualAttr = actualEntAttr[1];
					}
					
					////if PROVPOLICYMEMBERVIEW is selected for report (f.i. when policy membership attrib is selected)
					////we only need an instance in COLUMN_REPORT for relationship
					if(actualEnt.equalsIgnoreCase("ProvisioningPolicy") &&
							(actualAttr.equalsIgnoreCase("member_name") || actualAttr.equalsIgnoreCase("member_roledn"))) {
						if(policyMembershipAttrInserted) {
							continue;
						}
						else{
							actualEnt = "ProvisioningPolicy";
							actualAttr = "erpolicymembership";					
						}
					}
					else if(actualEnt.equalsIgnoreCase("PROVPOLICYMEMBERVIEW")) {
						addPolicyMembershipAttr = true;
						continue;
					}
					
					queryString = "INSERT INTO COLUMN_REPORT(ENTITY_NAME, COLUMN_NAME, REPORT_ID) VALUES(?, ?, ?)";
					PreparedStatement insertStmt = connection.prepareStatement(queryString);
					try {
						insertStmt.setString(1, actualEnt);
						insertStmt.setString(2, actualAttr);
						insertStmt.setInt(3, reportId);
						insertStmt.execute();
					}
					finally {
						DBConnectionManager.safeClose(insertStmt);
					}
					// This also catches an explicit erpolicymembership column, so the final insert
					// below does not duplicate it.
					if(actualEnt.equalsIgnoreCase("ProvisioningPolicy") && actualAttr.equalsIgnoreCase("erpolicymembership")) {
						policyMembershipAttrInserted = true;
					}
				}
			}
			
			// The membership row is added only if view columns were seen and no membership row was
			// written during the loop.
			if(!policyMembershipAttrInserted && addPolicyMembershipAttr) {
				queryString = "INSERT INTO COLUMN_REPORT(ENTITY_NAME, COLUMN_NAME, REPORT_ID) " +
				"VALUES('ProvisioningPolicy','erpolicymembership',"+reportId+")";
				statement.execute(queryString);
			}
		}
		finally{
			DBConnectionManager.safeClose(statement);			
		}
	}

	private void testIfColumnsAvailable (HashMap entityColumns, HashMap availableColumnsMap) 
    throws ColumnDeletedException{
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "testIfColumnsAvailable", "entitycolumns = "+entityColumns.toString());
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "testIfColumnsAvailable", "availableColumnsMap = "+availableColumnsMap.toString());

		Set keys = entityColumns.keySet();
    	
	/*	"=>" in HashMap means hashmap containing hashmap
		Example:Entitycolumns = {Account=> {description, erService}, Person=>{cn}}  
		*/
		
		String problemKey = "";
		String problemColumn = "";
		String[] actualEntAttr = null;
    	
		Iterator itrKeys = keys.iterator();
		while(itrKeys.hasNext()) {
			String key = (String) itrKeys.next();
			
			////pick up one of the columns associated with the entity. Get the group and entity name 
			////to map against one of the keys in the availableColumnsMap
			String firstColumn = (String)((Vector)entityColumns.get(key)).elementAt(0);
			actualEntAttr =  Helper.getEntityAttrib(key, firstColumn, availableColumnsMap);
			
			problemKey = key;
			
			Set availableEntities = availableColumnsMap.keySet();
			Iterator availableEntitiesItr = availableEntities.iterator();
			String availKey = "";
			String useAvailKey =  "";
			// Matching the resolved entity against the available keys ignores case. The first
			// match wins.
			while (availableEntitiesItr.hasNext()){
				availKey = (String) availableEntitiesItr.next();
				if(actualEntAttr[0].equalsIgnoreCase(availKey)){
					useAvailKey = availKey;
					break;
				}
				
			}
			
			Vector columns = (Vector) entityColumns.get(key);
			Vector availableColumns = (Vector)availableColumnsMap.get(useAvailKey);
			// When no column list is found for the entity, an empty list is used. The first column
			// of that entity then fails the check.
			if (availableColumns==null){
				availableColumns = new Vector();
			}
			Vector availableColumnsStr = new Vector();  ///container to trace the columns
			
			Iterator availColItr = availableColumns.iterator();
			while (availColItr.hasNext()){
				ColumnWrapper columnWrapper = (ColumnWrapper)availColItr.next();
				availableColumnsStr.add(columnWrapper.getColumnName());
			}
			
			
			if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "testIfColumnsAvailable", "columns avail for reporting are "+availableColumnsStr.toString());
			}
			
			Iterator itrColumns = columns.iterator();
			boolean colAvail = false;
			while(itrColumns.hasNext()) {
				String column = (String) itrColumns.next();
				problemColumn = column;
				colAvail = false;
				if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "testIfColumnsAvailable", "searching for "+column+" in vector as avail for reporting");
				}
				availColItr = availableColumns.iterator();
				while(availColItr.hasNext()) {
					ColumnWrapper columnWrapper = (ColumnWrapper)availColItr.next();
					// Column names are compared case-insensitively against ColumnWrapper names.
					if(column.equalsIgnoreCase(columnWrapper.getColumnName())) {
						colAvail = true;
						break;
					}
				}
				
				// The check stops at the first missing column. The exception names that entity key
				// and column.
				if(!colAvail) {
					Object[] params = {"Entity="+problemKey, "Column="+problemColumn};
					ColumnDeletedException e =  new ColumnDeletedException(params);
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "testIfColumnsAvailable", e,e.getMessage()); 
					throw e;
				}
			}
		}
	}
	
	
	/**
	 * delete AdhocReportTemplate
	 * @param id id of report to delete
	 * @throws SQLException
	 * @throws NamingException
	 */
	private void deleteReportTemplate(int id) throws SQLException, NamingException {
	
		Connection connection = DBConnectionManager.getConnection();		    
		Statement statement = null;
		try {
			// The REPORT row and its COLUMN_REPORT rows are deleted with the same statement on one
			// connection, report row first.
			String queryString = "DELETE FROM REPORT WHERE ID="+id;
			statement = connection.createStatement();
			statement.execute(queryString);
			queryString = "DELETE FROM COLUMN_REPORT WHERE REPORT_ID="+id;
			statement.execute(queryString);
		}
		finally {
			DBConnectionManager.safeClose(statement);
			DBConnectionManager.safeClose(connection);
	    }
	}
	
	private ReportXML getReportXML(int id) throws AdhocReportException, SQLException, NamingException, InvalidReportColumnException, IOException, ApplicationException {
		AdhocReportTemplate reportTemplate = getReportTemplate(id);
		return reportTemplate.getReportXML();
	}
	    
	private File getStylesheet(String stylesheetName, Locale locale) throws MissingResourceException, IOException, FileNotFoundException, NamingException {
		I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
		File file = null;
		String location = Helper.getStyleSheetDir();
		
		if(location == null) {
			throw new MissingResourceException(adhoclabels.getMessage("invResourceLocation"), "adhocreporting.properties", "stylesheets");
		}
		// A trailing separator is added only when it is absent. Both "dir" and "dir/" therefore
		// resolve to "dir/name.xsl".
		if(!location.endsWith(File.separator)) {
			location += File.separator;
		}
		location += stylesheetName+".xsl";
		
		file = new File(location);
		if (file.exists()){
			return file;
		}
		// This is reached only when the built path does not exist; a missing directory setting
		// fails earlier with MissingResourceException.
		throw new FileNotFoundException(stylesheetName+": "+adhoclabels.getMessage("invStylesheet"));
	}
	    
	private Collection getReportList() throws SQLException, NamingException {
		Collection reportList = new Vector();
		ReportWrapper report;
		Connection connection = DBConnectionManager.getConnection();
		Statement statement = null;
	    ResultSet resultSet = null;
	    try {
	    	String queryString = "SELECT ID, TITLE, AUTHOR, REPORTCATEGORY, TYPE, REPORTSUBTYPE, EDITABLE, REPORT_SIZE, STYLESHEET_NAME FROM REPORT";
	    	statement = connection.createStatement();
			statement.execute(queryString);
			resultSet = statement.getResultSet();
			while (resultSet.next()) {
			    // An EDITABLE value of "Y" in any case counts as editable.
			    boolean isEditable = resultSet.getString(7).equalsIgnoreCase("Y");
			    report = new ReportWrapper(resultSet.getInt(1), resultSet.getString(2),
				resultSet.getString(3), resultSet.getString(4), resultSet.getString(5),resultSet.getString(6), isEditable, resultSet.getInt(8), resultSet.getString(9));
			    reportList.add(report);
			}
	    }
		finally {
		    DBConnectionManager.safeClose(connection, statement, resultSet);
		}
     	return reportList;
	}
	
	
	/**
	 * Get the information of a report
	 * @param signedToken Authentication Token
     * @param reportID Report Identification
	 * @return a reportWrapper object
	 * @throws SQLException
	 * @throws NamingException
	 * @throws ApplicationException
	 */
    public ReportWrapper getReportInfo(AuthenticationObject signedToken, int reportID) throws SQLException, NamingException, ApplicationException {
    	PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
	    ReportWrapper report;
	    Connection connection = DBConnectionManager.getConnection();
	    Statement statement = null;
	    ResultSet resultSet = null;
	    try {
			// The first row is read unconditionally, so the ID is expected to exist.
			String queryString = "SELECT ID, TITLE, AUTHOR, REPORTCATEGORY, TYPE, REPORTSUBTYPE, EDITABLE, REPORT_SIZE, STYLESHEET_NAME FROM REPORT WHERE ID = "+reportID;
			statement = connection.createStatement();
			statement.execute(queryString);
			resultSet = statement.getResultSet();
			resultSet.next();
			boolean isEditable = resultSet.getString(7).equalsIgnoreCase("Y");
			report = new ReportWrapper(resultSet.getInt(1), resultSet.getString(2),
						resultSet.getString(3), resultSet.getString(4), resultSet.getString(5),resultSet.getString(6), isEditable, resultSet.getInt(8), resultSet.getString(9));
			return report;
			} 
		    catch (RuntimeException re) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportInfo", re);
				throw re;  
				}
		    finally {
				DBConnectionManager.safeClose(connection, statement, resultSet);
			}   
    }

	    	
	
     		
	/**
	 * retrieve an AdhocReportTemplate from DB
	 * @param id id of report to get from DB
	 * @return retrieved AdhocReportTemplate object
	 * @throws AdhocReportException
	 * @throws SQLException
	 * @throws NamingException
	 * @throws InvalidReportColumnException
	 * @throws IOException
	 */
	private AdhocReportTemplate getReportTemplate(int id) 
	throws AdhocReportException, SQLException, NamingException, InvalidReportColumnException, IOException {
		
		AdhocReportTemplate reportTemplate = null;
		Connection connection = DBConnectionManager.getConnection();		    
		Statement statement = null;
		ResultSet resultSet = null;
		String queryString = "SELECT ID, TITLE, TYPE, REPORT_SIZE, REPORT_DATA, AUTHOR, STYLESHEET_NAME, REPORTCATEGORY, REPORTSUBTYPE, EDITABLE FROM REPORT WHERE ID="+id;
	    try {
			statement = connection.createStatement();
			statement.execute(queryString);
			resultSet = statement.getResultSet();
			if(resultSet.next()) {
			    int sz = resultSet.getInt(4);
			    // A stored size of 0 (or an absent row) leaves reportTemplate null. That null is
			    // what gets returned.
			    if(sz > 0) {
			    	byte[] barr = new byte[sz];
			    	InputStream is = resultSet.getBinaryStream(5);
			    	// a single read may return only part of the data
			    	int offset = 0;
			    	// The read loop continues until sz bytes have arrived or the stream ends. If
			    	// it ends early, the unread tail of barr stays zero-filled.
			    	while (offset < sz) {
			    		int count = is.read(barr, offset, sz - offset);
			    		if (count < 0) {
			    			break;
			    		}
			    		offset += count;
			    	}
			    	traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getReportTemplate", "READING xml OF REPORT = "+new String(barr, "UTF-8"));
			    	// Here EDITABLE must equal "Y" exactly, with case mattering. The XML is
			    	// decoded as UTF-8, matching how it was written.
			    	reportTemplate = new AdhocReportTemplate( resultSet.getInt(1), resultSet.getString(2), resultSet.getString(3), new String(barr, "UTF-8"), resultSet.getString(6), resultSet.getString(7), resultSet.getString(8), resultSet.getString(9), resultSet.getString(10).equals("Y"));
			    }
			}
	    } 
	    finally {
			DBConnectionManager.safeClose(connection, statement, resultSet);
	    }   
	    return reportTemplate;		
	}

    static Class class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean;

    /**
     * Lists the XSL stylesheets found in the stylesheet directory.
     * 
     * @return Collection of StylesheetWrapper objects
     */
    private Collection getStylesheetList(Locale locale) throws MissingResourceException, IOException, FileNotFoundException,
	    NamingException
    {
	final Collection stylesheetList = new Vector();
	// get the directory where the stylesheets are stored
	final I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels"); //$NON-NLS-1$
	final String directoryLocation = Helper.getStyleSheetDir();

	if (directoryLocation == null)
	{
	    // The stylesheet directory must be configured; the message is localized for the caller's
	    // locale.
	    throw new MissingResourceException(adhoclabels
		    .getMessage("invResourceLocation"), "adhocreporting.properties", "stylesheets"); //$NON-NLS-1$
	}
	final File directory = new File(directoryLocation);

	if (!directory.exists())
	{
	    // A configured directory that does not exist is reported as FileNotFoundException, not as
	    // a missing resource.
	    throw new FileNotFoundException(directory + ": " + adhoclabels.getMessage("invDirectory")); //$NON-NLS-1$
	}
	final File[] files = directory.listFiles();
	StylesheetWrapper stylesheet;

	for (int count = 0; count < files.length; count++)
	{
	    final String file = files[count].getName();

	    if (file.endsWith(".xsl")) //$NON-NLS-1$
	    {
		// Only the last ".xsl" is cut off, so "sales.xsl" gets the name "sales" and "a.xsl.xsl"
		// gets "a.xsl". The match is case-sensitive, so "A.XSL" is not listed.
		stylesheet = new StylesheetWrapper(file.substring(0, file.lastIndexOf(".xsl")), file); //$NON-NLS-1$
		stylesheetList.add(stylesheet);
	    }

	}

	return stylesheetList;
    }

    /**
     * Return the stored report data as a byte array
     * 
     * @param reportID
     *            Report to be read
     * @return report data byte array
     * @exception ReportNotFoundException
     *                Report not found
     */
    private byte[] getReportBytes(int reportID) throws ReportNotFoundException
    {
	Statement statement = null;
	ResultSet resultSet = null;
	Connection connection = null;

	try
	{
	    connection = DBConnectionManager.getConnection();
	    String queryString = "SELECT REPORT_SIZE, REPORT_DATA, TYPE FROM REPORT WHERE ID=" + reportID;
	    statement = connection.createStatement();
	    statement.execute(queryString);
	    resultSet = statement.getResultSet();

	    if (resultSet.next())
	    {
		final int size = resultSet.getInt(1);
		final InputStream inputStream = resultSet.getBinaryStream(2);
		final byte[] data = new byte[size];
		// a single read may return fewer bytes than requested
		int offset = 0;
		int read;
		// A single read may return fewer bytes than asked for, so this loops until size bytes are
		// filled. For size 10, a read of 4 and then a read of 6 fills the array. The loop also
		// stops when read returns 0 or -1; any bytes not filled stay zero.
		while (offset < size && (read = inputStream.read(data, offset, size - offset)) > 0)
		{
		    offset += read;
		}
		inputStream.close();

		return data;
	    }

	} catch (final SQLException e)
	{
	    final Class thisClass = class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean == null ? class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean = AdhocReportManagerBean.class : class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean;
	    traceLogger.exception(Level.DEBUG_MIN, thisClass.getName(), "getReportBytes", e, e.getMessage());

	    throw ReportNotFoundException.wrapReportNotFoundException(e);
	} catch (final NamingException e)
	{
	    final Class thisClass = class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean == null ? class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean = AdhocReportManagerBean.class : class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean;
	    traceLogger.exception(Level.DEBUG_MIN, thisClass.getName(), "getReportBytes", e, e.getMessage());

	    throw ReportNotFoundException.wrapReportNotFoundException(e);

	} catch (final IOException e)
	{
	    final Class thisClass = class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean == null ? class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean = AdhocReportManagerBean.class : class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean;
	    traceLogger.exception(Level.DEBUG_MIN, thisClass.getName(), "getReportBytes", e, e.getMessage());
	    throw ReportNotFoundException.wrapReportNotFoundException(e);
	} finally
	{
	    // Runs on the return path too, so the connection is closed after the data is copied into
	    // the array.
	    DBConnectionManager.safeClose(connection, statement, resultSet);
	}
	// Reached only when the query matched no row. The connection is already closed by the finally
	// block above.
	final ReportNotFoundException e = new ReportNotFoundException();
	final Class thisClass = class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean == null ? class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean = AdhocReportManagerBean.class : class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean; 
	traceLogger.exception(Level.DEBUG_MIN, thisClass.getName(), "getReportBytes", e, "Report " + reportID + " not found"); 

	throw e;
    }

    /**
     * The method is called when an instance of the EJB Object class is created.
     */
    public void ejbCreate()
    {
    }

    /**
     * Saves a Crystal report to the database, return the newly created report ID
     */
    private int saveCrystalReportTemplate(String reportTitle,
	    String reportCategory,
	    String userID,
	    byte[] reportBytes, 
	    HashMap entityColumns, 
	    HashMap availableColumnsMap) throws SQLException, ColumnDeletedException, NamingException
    {
	Connection connection = DBConnectionManager.getConnection();
	PreparedStatement stmt = null;
	Statement statement = null;
	String queryString = "SELECT MAX(ID) FROM REPORT ";
	ResultSet resultSet = null;
	// Report IDs at or below 50 are never handed out here. If MAX(ID) is 70 the new report gets
	// 71; if the table is empty or its highest ID is 30, the new report gets 51.
	int id = 51;
	try
	{

	    statement = connection.createStatement();
	    resultSet = statement.executeQuery(queryString);
	    int resultId = 0;
	    // Reading MAX(ID) and inserting the new row happen under this bean instance's lock, so two
	    // calls on the same instance cannot pick the same ID between those steps.
	    synchronized (this)
	    {
		if (resultSet.next())
		{
		    resultId = resultSet.getInt(1);
		    if (resultId > 50)
		    {
			id = resultId + 1;
		    }
		}

		final ByteArrayInputStream byteStream = new ByteArrayInputStream(reportBytes);

		queryString = "INSERT INTO REPORT(ID, TITLE,TYPE,AUTHOR,REPORT_SIZE,REPORT_DATA,STYLESHEET_NAME, REPORTCATEGORY, REPORTSUBTYPE, EDITABLE) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		stmt = connection.prepareStatement(queryString);
		stmt.setInt(1, id);
		stmt.setString(2, reportTitle);
		// Both the save and update paths store the type "Crystal" and EDITABLE "Y", and the
		// stylesheet name is set to null.
		stmt.setString(3, "Crystal"); //$NON-NLS-1$
		stmt.setString(4, userID);
		stmt.setInt(5, reportBytes.length);
		stmt.setBinaryStream(6, byteStream, reportBytes.length);
		stmt.setString(7, null);
		stmt.setString(8, reportCategory);
		stmt.setString(9, "custom"); //$NON-NLS-1$
		stmt.setString(10, "Y"); //$NON-NLS-1$
                

                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "saveCrystalReportTemplate", //$NON-NLS-1$
                    "queryString = " + queryString); //$NON-NLS-1$
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "saveCrystalReportTemplate", //$NON-NLS-1$
                    id + ", " + reportTitle + ", " + "Crystal" + ", " + userID + ", " + reportBytes  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		    + ", " + null);          //$NON-NLS-1$ 

		stmt.executeUpdate();
		// Add the entry in REPORTENTITY TABLE OF DB
		populateReportColumns(id, entityColumns, availableColumnsMap, connection, true);
		
		// remove the specially inserted columns from the adhoc report
		removeAdhocColumns(entityColumns);

		// Test if the entries of the arguments are available in the
		// current list of available fields.
		try
		{
		    testIfColumnsAvailable(entityColumns, availableColumnsMap);

		} catch (ColumnDeletedException cde)
		{
		    // if the columns doesn't exist in
		    // the list of available fields
		    // we need to exception, but
		    // before that remove all the
		    // relevant data entered above.
		    deleteReportColumns(id, connection);
		    // The column rows are removed before the report row. Both deletes use the same
		    // connection as the inserts.
		    deleteReport(id, connection);
		    throw cde;

		}

	    }
	} finally
	{
	    DBConnectionManager.safeClose(stmt);
	    // The prepared INSERT statement is closed separately, because this call closes only the
	    // query statement, its result set and the connection.
	    DBConnectionManager.safeClose(connection, statement, resultSet);
	}

	return id;
    }

    /**
     * Updates a crystal report data to the REPORT table
     */
    private void updateCrystalReportTemplate(int id, String reportTitle,
	    String reportCategory,
	    String userID,
	    byte[] reportBytes,
	    HashMap entityColumns, 
	    HashMap availableColumnsMap) throws SQLException, ColumnDeletedException, NamingException
    {
	Connection connection = DBConnectionManager.getConnection();
	PreparedStatement stmt = null;

	try
	{

	    final ByteArrayInputStream byteStream = new ByteArrayInputStream(reportBytes);
	    // The report ID is placed in the SQL text while the other values are bound as parameters,
	    // so the parameter positions run 1 to 8.
	    String queryString = "UPDATE REPORT SET TITLE=?, TYPE=?, AUTHOR=?, REPORT_SIZE=?, REPORT_DATA= ?, STYLESHEET_NAME= ?, REPORTCATEGORY = ?, EDITABLE = ? WHERE ID=" + id;
	    stmt = connection.prepareStatement(queryString);
	    stmt.setString(1, reportTitle);
	    stmt.setString(2, "Crystal"); //$NON-NLS-1$
	    stmt.setString(3, userID);
	    stmt.setInt(4, reportBytes.length);
	    stmt.setBinaryStream(5, byteStream, reportBytes.length);
	    stmt.setString(6, null);
	    stmt.setString(7, reportCategory);
	    stmt.setString(8, "Y"); //$NON-NLS-1$

            // Trace queryString and bind variables
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "updateCrystalReportTemplate", //$NON-NLS-1$
                "queryString = " + queryString); //$NON-NLS-1$
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "updateCrystalReportTemplate", //$NON-NLS-1$
                id + ", " + reportTitle + ", " + "Crystal" + ", " + userID + ", " + reportBytes  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	    + ", " + null);          //$NON-NLS-1$             
	    
	    stmt.executeUpdate();

	    // Update the entry in REPORTENTITY TABLE OF DB
	    deleteReportColumns(id, connection);
	    	    populateReportColumns(id, entityColumns, availableColumnsMap, connection, true);
	    
	    // remove the specially inserted columns from the adhoc report
	    removeAdhocColumns(entityColumns);
	    // Test if the entries of the arguments are available in the
	    // current list of available fields.
	    try
	    {
		testIfColumnsAvailable(entityColumns, availableColumnsMap);

	    } catch (ColumnDeletedException cde)
	    {
		// if the columns doesn't exist in
		// the list of available fields
		// we need to exception, but
		// before that remove all the
		// relevant data entered above.
		deleteReportColumns(id, connection);

		throw cde;
	    }
	} finally
	{
	    DBConnectionManager.safeClose(stmt);
	    DBConnectionManager.safeClose(connection);
	}
    }

    /**
     * This method is to remove the specially inserted columns from the adhoc
     * report
     * 
     * @param entityColumns
     *            HashMap that will be used to populate REPORTENTITY ITIM table
     */
    // WARNING: the entityColumns parameter contains Vectors, not HashMaps !
    private void removeAdhocColumns(HashMap entityColumns)
    {
	// Calling put for a key that already exists replaces its value without changing the map's
	// structure. Because of that, rewriting each entry while iterating keySet does not invalidate
	// the iterator.
	Set keys = entityColumns.keySet();
	Iterator itrKeys = keys.iterator();

	while (itrKeys.hasNext())
	{
	    // Despite its name, this list collects the columns that are kept, meaning every column
	    // except SUPERVISOR, CONTAINERDN and TARGETCLASS, compared case-insensitively.
	    Vector removedColumns = new Vector();
	    String key = (String) itrKeys.next();
	    Vector columns = (Vector) entityColumns.get(key);
	    if (columns != null)
	    {
		Iterator itrColumns = columns.iterator();
		while (itrColumns.hasNext())
		{
		    String column = (String) itrColumns.next();
		    if (!column.equalsIgnoreCase("SUPERVISOR") //$NON-NLS-1$
			    && !column.equalsIgnoreCase("CONTAINERDN") //$NON-NLS-1$
			    && !column.equalsIgnoreCase("TARGETCLASS")) //$NON-NLS-1$
		    {
			removedColumns.add(column);
		    }
		}
	    }
	    // A key whose value was null now maps to an empty Vector.
	    entityColumns.put(key, removedColumns);
	}
    }


   	/**
	 * Get the label corresponding to a message key from the apporpriate resource class.
	 * @param key to look up
	 * @param locale Locale to find correct resource bundles
	 * @return Localized label
	 */
	private String classRightGetLabel(final String key, final Locale locale)
	{
		String label = null;
		// check objectclass labels first - these take priority
		I18NMessage messages = new I18NMessage(locale, "Labels"); //$NON-NLS-1$
		label = messages.getMessage(key);
		// A lookup that returns the key itself is treated as not found, and the next bundle is
		// tried in order: Labels, reportingLabels, Messages, CustomLabels. The CustomLabels result
		// is returned as is, so the key itself comes back when no bundle has it.
		if (label.equals(key))
		{
			// Check reporting file
			messages = new I18NMessage(locale, "reportingLabels"); //$NON-NLS-1$
			label = messages.getMessage(key);
			if (label.equals(key))
			{
				// Check messages file
				messages = new I18NMessage(locale, "Messages"); //$NON-NLS-1$
				label = messages.getMessage(key);
				if (label.equals(key))
				{
					// Check customized labels
					messages = new I18NMessage(locale, "CustomLabels"); //$NON-NLS-1$
					label = messages.getMessage(key);
					
				}
			}
		}

		return label;
	}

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
		String sql = "SELECT DISTINCT ACI_PERMISSION_CLASSRIGHT.CLASSRIGHT FROM ACI_PERMISSION_CLASSRIGHT";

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

			Tag copyright = new Tag("copyright", adhoclabels.getMessage(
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

    static Class class$com$ibm$itim$apps$ejb$adhocreport$AdhocSchemaManagerHome;

    /**
     * Builds the ACI report as CSV text: a header block, a blank line, a column-label row, a blank
     * line, then one row per ACI. userInputValues must hold at least five arrays, in the order
     * name, category, target, scope and organizational container. The filter value is read from
     * index 3 of each array, and that element is rewritten in place.
     */
    private String generateCSVACIReport(final AuthenticationObject signedToken, final Connection conn,
            final Vector userInputConditions,
            final Vector userInputValues, final Vector userInputSummary, final Locale locale,
            final Double userOffset) throws SQLException, CreateException,
            NamingException, RemoteException, ApplicationException
    {

        // Only elements 0 to 2 of each input array are traced here. Element 3, the filter value,
        // is changed later.
        int userInputCount = userInputValues.size();
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            for (int i=0; i < userInputCount; i++) {
                Object [] userInputValuesArr = (Object[])userInputValues.get(i);
                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVACIReport", "userInputValuesArr[0]=" + userInputValuesArr[0]);
                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVACIReport", "userInputValuesArr[1]=" + userInputValuesArr[1]);
                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVACIReport", "userInputValuesArr[2]=" + userInputValuesArr[2]);
            }
        }

        // There are five fixed columns ahead of the action columns, and each hidden column lowers
        // this count by one. Action j is always stored at numNonActionColumns + j, so this count
        // must be final before any row array is built.
        int numNonActionColumns = 5;
        boolean supressAciName = false;
        boolean supressAciCategory = false;
        boolean supressAciTarget = false;
        boolean supressAciScope = false;
        boolean supressOrgCont = false;
        String entity = "aci";
        String column = "scope";

        HashMap reportIdNameMap = getReportIdNameMap();

        StringBuffer returnXML = new StringBuffer();
        // Find out each distinct action name (Column names)
        String sql = "SELECT DISTINCT ACI_PERMISSION_CLASSRIGHT.CLASSRIGHT FROM ACI_PERMISSION_CLASSRIGHT";

        Statement stmt = conn.createStatement();
        Vector actions = new Vector(10);
        I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
        new I18NMessage(locale, "CustomLabels");

        // A row vector to store temporal row data
        Vector rows = new Vector();
        String [] newEntry = null;
        try {
            ResultSet rs = stmt.executeQuery(sql);
            try {
                while (rs.next()) {
                    actions.add(rs.getString("classright"));
                }
            } finally {
                DBConnectionManager.safeClose(rs);
            }

            // Get some parameters ready
            userInputCount = userInputValues.size();
            for (int i=0; i < userInputCount; i++) {
                Object [] userInputValuesArr = (Object[])userInputValues.get(i);

                // An ANY choice or a lone "*" becomes "%", which matches everything in LIKE. Any
                // other "*" is turned into the SQL wildcard, so "adm*" becomes "adm%".
                if (userInputValuesArr[3].toString().equals(UserInputUtil.ANY) ||
                    userInputValuesArr[3].toString().trim().equals("*")) {
                    userInputValuesArr[3] = "%";
                } else {
                    if (userInputValuesArr[3].toString().indexOf("*") != -1)
                        userInputValuesArr[3] = userInputValuesArr[3].toString().replace('*', '%');
                }
            }

            // Retrive the values for all filtering criteria
            String aciName = ((Object[])userInputValues.get(0))[3] + "";
            String aciCategory = ((Object[])userInputValues.get(1))[3] + "";
            String aciTarget = ((Object[])userInputValues.get(2))[3] + "";
            String aciScope = ((Object[])userInputValues.get(3))[3] + "";
            String orgCont = ((Object[])userInputValues.get(4))[3] + "";

            // Suppress the columns of criteria that are fixed to a single value
            if (aciName.indexOf("%") == -1) {
                supressAciName = true;
                    numNonActionColumns--;
            }
            if (!aciCategory.equals("%")) {
                supressAciCategory = true;
                numNonActionColumns--;
            }
            if (!aciTarget.equals("%")) {
                supressAciTarget = true;
                numNonActionColumns--;
            }
            if (!aciScope.equals("%")) {
                supressAciScope = true;
                numNonActionColumns--;
            }
            if (!orgCont.equals("%")) {
                supressOrgCont = true;
                numNonActionColumns--;
            }

            AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome", class$com$ibm$itim$apps$ejb$adhocreport$AdhocSchemaManagerHome == null ? class$com$ibm$itim$apps$ejb$adhocreport$AdhocSchemaManagerHome = AdhocSchemaManagerHome.class : class$com$ibm$itim$apps$ejb$adhocreport$AdhocSchemaManagerHome);
            AdhocSchemaManager schemaManager = schemaManagerHome.create(locale);
            String orgContName = schemaManager.getResolvedDataSource(signedToken,"OrganizationalContainer","name");
            String orgContTable = "";
            // The table name is the part of the resolved name before its first dot, so
            // "ORGTAB.NAME" gives "ORGTAB". If there is no dot, or the dot comes first, the table
            // stays empty and the FROM list ends with a bare comma.
            if (orgContName.indexOf('.') > 0) {
                int index = orgContName.indexOf('.');
                orgContTable = orgContName.substring(0, index);
            }

            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);
            boolean isSystemAdministrator = SynchronizationHelper.isSystemAdministrator(userDN);

            // Start query here
            sql = "SELECT ACI.DN, ACI.NAME, ACI.TARGET, ACI.CATEGORY, ACI.SCOPE, " +
                     orgContName + " , ACI_PERMISSION_CLASSRIGHT.ACTION, " +
                    " ACI_PERMISSION_CLASSRIGHT.CLASSRIGHT" + " FROM ACI, ";

            // Anyone who is not a system administrator also joins AUTHORIZATION_OWNERS. The extra
            // WHERE clause below then limits the rows to ACIs whose container is owned by the
            // caller's DN.
            if (!isSystemAdministrator) {
                sql += " AUTHORIZATION_OWNERS, ";
            }

            // Single quotes in the literals are doubled so that input cannot end them
            sql += " ACI_PERMISSION_CLASSRIGHT, " + orgContTable + " WHERE ACI.DN = ACI_PERMISSION_CLASSRIGHT.DN" +
                " AND ACI.TARGET = ACI_PERMISSION_CLASSRIGHT.TARGET" +
                " AND ACI.NAME = ACI_PERMISSION_CLASSRIGHT.NAME" +
                " AND ACI.DN = " + orgContTable + ".DN" +
                 " AND ACI.NAME Like '" + aciName.replace("'", "''") + "'" +
                 " AND ACI.SCOPE Like '" + aciScope.replace("'", "''") + "'" +
                 " AND ACI.CATEGORY Like '" + aciCategory.replace("'", "''") + "'" +
                 " AND ACI.TARGET Like '" + aciTarget.replace("'", "''") + "'" +
                 " AND " + orgContTable + ".DN Like '" + orgCont.replace("'", "''") + "'";

            if (!isSystemAdministrator) {
                sql += " AND ACI.DN = AUTHORIZATION_OWNERS.CONTAINERDN " +
                    " AND AUTHORIZATION_OWNERS.USERDN = '" +
                    signedToken.getUserDN().toString().replace("'", "''") + "'";
            }

            traceLogger.text(Level.DEBUG_MAX, this, "generateCSVACIReport", "Query For ACI Report = " + sql);
            try {
                rs = stmt.executeQuery(sql);
                String oldDN = "";
                String oldName = "";
                String oldTarget = "";
                String categoryName = "";

                // Result rows that share DN, name and target are merged into one entry, with one
                // action per row. Only consecutive rows are merged, so rows for the same ACI that
                // arrive apart produce separate entries.
                while(rs.next()) {
                    if (oldDN.equals(rs.getString(1)) &&
                        oldName.equals(rs.getString(2)) &&
                        oldTarget.equals(rs.getString(3)))
                    {
                        // add the action to the current entry
                        for (int j=0; j<actions.size(); j++) {
                            // An action lands in the column whose distinct CLASSRIGHT equals this
                            // row's value. The cell holds the localized ACTION label.
                            String str = rs.getString(8);
                            if (str.equals(actions.get(j))) {
                                newEntry[numNonActionColumns + j] = processDoubleQuotes(
                                        Helper.getLabel(rs.getString(7), locale));
                            }
                        }
                    } else {
                        // start a new entry
                        if (newEntry != null)
                            rows.add(newEntry);

                        // for putting data into the newEntry
                        int arrayIndex = 0;
                        // Each entry has one cell per visible fixed column plus one per distinct
                        // action. Actions the ACI lacks stay null and are written as empty CSV
                        // fields.
                        newEntry = new String[actions.size() + numNonActionColumns];

                        if (!supressAciName)
                           newEntry[arrayIndex++]=rs.getString(2); //name

                        categoryName = rs.getString(4);

                        // insert category column
                        if (!supressAciCategory) {
                            // An empty category is kept as is. Looking it up would only form the
                            // key "ObjectProfileCategory.".
                            if (!categoryName.equals(""))
                                newEntry[arrayIndex++] = processDoubleQuotes(
                                    Helper.getLabel("ObjectProfileCategory."+categoryName, locale));
                            else
                                newEntry[arrayIndex++] = categoryName;
                        }

                        // insert target column
                        if (!supressAciTarget) {
                            // For Report ACIs the target is an id, which is shown through the
                            // report id/name map when an entry exists. Otherwise the target gets
                            // its custom ACI label.
                            if (categoryName.equals("Report") &&
                                    reportIdNameMap.get(rs.getString(3)) != null) {
                                newEntry[arrayIndex++] = processDoubleQuotes(
                                        Helper.getLabel((String)reportIdNameMap.get(rs.getString(3)), locale));
                            } else {
                            newEntry[arrayIndex++] = processDoubleQuotes(
                                    Helper.getCustomLabelForACITarget(signedToken, rs.getString(3), locale));
                        }
                        }
                        if (!supressAciScope)
                            newEntry[arrayIndex++] = processDoubleQuotes(
                                    Helper.getLabel((entity+"."+column+"."+rs.getString(5)).toLowerCase(),locale));

                        if (!supressOrgCont)
                            newEntry[arrayIndex++] = processDoubleQuotes(rs.getString(6)); //org_container

                        // These keys are remembered so the following rows for the same ACI are
                        // merged into this entry.
                        oldDN = rs.getString(1);
                        oldName = rs.getString(2);
                        oldTarget = rs.getString(3);

                        for (int j=0; j<actions.size(); j++) {
                            String str = rs.getString(8);
                            if (str.equals(actions.get(j))) {
                                newEntry[numNonActionColumns + j] = processDoubleQuotes(
                                        Helper.getLabel(rs.getString(7), locale));
                            }
                        }
                    }
                } //end of while
                // The loop adds an entry only when the next one starts, so the final entry has to
                // be added here.
                if (newEntry != null) // last entry
                    rows.add(newEntry);

            } finally {
                DBConnectionManager.safeClose(rs);
            }

         } finally {
              DBConnectionManager.safeClose(stmt);
         }

        // Adding header information
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(reportCriteria)) + QUOTE);
        // Header lines are quoted label/value pairs separated by a comma. Quotes inside values are
        // handled by processDoubleQuotes.
        returnXML.append(END_OF_LINE);
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(datePrinted)) + QUOTE);
        returnXML.append(COMMA);
        returnXML.append(QUOTE + Helper.getClientDateInStringFormat(locale, userOffset) + QUOTE);

        returnXML.append(END_OF_LINE);

        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(timePrinted)) + QUOTE);
        returnXML.append(COMMA);
        returnXML.append(QUOTE + processDoubleQuotes(Helper.getClientTimeInStringFormat(locale, userOffset)) + QUOTE);

        returnXML.append(END_OF_LINE);

        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(timeZone)) + QUOTE);
        returnXML.append(COMMA);
        returnXML.append(QUOTE + Helper.getClientTimeZoneInStringFormat(locale, userOffset) + QUOTE);

        returnXML.append(END_OF_LINE);

        // One header line is written for each summary pair, in the form "label","field = value".
        for (int j=0; j < userInputSummary.size(); j++) {
            Object [] userInputSummaryArr = (Object[])userInputSummary.get(j);
            String input = userInputSummaryArr[0] + " = " + userInputSummaryArr[1];

            returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(userInputInHeader)) + QUOTE + COMMA);
            returnXML.append(QUOTE + processDoubleQuotes(input) + QUOTE);
            returnXML.append(END_OF_LINE);
        }

        returnXML.append(END_OF_LINE);

        // adding the fixed column labels
        if (!supressAciName) {
            String colLabel = QUOTE + processDoubleQuotes(adhoclabels.getMessage("aciName")) + QUOTE + COMMA;
            returnXML.append(colLabel);
        }

        if (!supressAciCategory) {
            String colLabel = QUOTE + processDoubleQuotes(adhoclabels.getMessage("CONTEXT")) + QUOTE + COMMA;
            returnXML.append(colLabel);
        }

        if (!supressAciTarget) {
            String colLabel = QUOTE + processDoubleQuotes(adhoclabels.getMessage("objectType")) + QUOTE + COMMA;
            returnXML.append(colLabel);
        }

        if (!supressAciScope) {
            String colLabel = QUOTE + processDoubleQuotes(adhoclabels.getMessage("scope")) + QUOTE + COMMA;
            returnXML.append(colLabel.toString());
        }

        if (!supressOrgCont) {
            String colLabel = QUOTE + processDoubleQuotes(adhoclabels.getMessage("organizationalUnit")) + QUOTE + COMMA;
            returnXML.append(colLabel);
        }

        // adding the action (permission) column labels
        for (int i=0; i < actions.size(); i++) {
          String colLabel = QUOTE + processDoubleQuotes(classRightGetLabel((String)actions.get(i), locale)) + QUOTE;
          // The last action label gets no trailing comma.
          if (i != actions.size()-1) colLabel += COMMA;
          returnXML.append(colLabel);
        }

        returnXML.append(END_OF_LINE);
        returnXML.append(END_OF_LINE);

        for (int i=0; i < rows.size(); i++) {

            newEntry = (String [])rows.get(i);

            // The first cell is always written quoted. Every later cell is prefixed with a comma,
            // and a null cell becomes an empty field, so every row has the same number of fields.
            returnXML.append(QUOTE + processDoubleQuotes(newEntry[0]) + QUOTE);

            for (int j=1; j < newEntry.length; j++) {
                if (newEntry[j] != null) {
                    returnXML.append(COMMA + QUOTE + processDoubleQuotes(newEntry[j]) +
                                QUOTE);
                } else
                    returnXML.append(COMMA);
            }
            // Add a newline character
            returnXML.append(END_OF_LINE);
        }
        returnXML.append(END_OF_LINE);

        traceLogger.text(Level.DEBUG_MAX, this, "generateCSVACIReport", "returnXML = " + returnXML.toString());

        return returnXML.toString();
    }

    /**
     * Builds the report XML. Index 3 of the first element of userInputValues must hold the service
     * DN. The arrays in userInputValues are changed in place: their index-3 wildcards are
     * rewritten for SQL LIKE.
     */
    private String generateReconReport(Connection conn, Vector userInputValues,
                                       Vector userInputSummary, java.util.Locale locale,
                                       java.lang.Double userOffset )
    		throws SQLException, AdhocReportException, ApplicationException
    {
        String thisMethod = "generateReconReport";
        String entityName = null;
        String columnName = null;
        String tempColValue = null;

        // Chooses the bidi handling that convertBidi applies to dates, user input and database
        // values. It is matched on the display language name, not on the language code.
        boolean isArabic = locale.getDisplayLanguage().toLowerCase().startsWith("arab");

        int stringRequired = 0;

        // Message rendering mode passed to getMessage: 2 for Arabic, 1 for Hebrew locales
        String locLang = locale.getLanguage();
        if(locLang != null){
        if (locLang == "ar"){
        	stringRequired = 2;
        }
        else if (locLang == "he" || locLang == "iw"){
        	stringRequired = 1;
        }
        }

        int userInputCount = userInputValues.size();

        // Turns wildcards into SQL LIKE form. The ANY marker or a lone "*" becomes "%", and "abc*"
        // becomes "abc%". Values without "*" are left as they are.
        for (int i=0; i < userInputCount ; i++) {
            Object[] userInputValuesArr = (Object[]) userInputValues.get(i);

            if(userInputValuesArr[3].toString().equals(UserInputUtil.ANY)
                || userInputValuesArr[3].toString().trim().equals("*")) {
                userInputValuesArr[3] = "%";
            }
            else if(userInputValuesArr[3].toString().indexOf("*") != -1) {
                userInputValuesArr[3] = userInputValuesArr[3].toString().replace('*', '%');
            }

        }

        // The service DN is read after the wildcard rewrite, so it reflects any change made above.
        String serviceDN = ((Object[])userInputValues.get(0))[3] + "";

        StringBuffer returnXML = new StringBuffer();
	    I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");

        Tag pages = new Tag("Pages");
        int pageWidth = PAGE_WIDTH;

        // The page width is fixed at PAGE_WIDTH, 25, for every report.
        pages.addAttribute("Width", "" + pageWidth);
        pages.addAttribute("Font", "arial");
        returnXML.append(pages.open());

        Tag page = new Tag("Page");
        returnXML.append(page.open());

        Tag copyright = new Tag("copyright", adhoclabels.getMessage("copyright", stringRequired));


        returnXML.append(copyright.toString());

        Tag body = new Tag("Body");

        body.addAttribute(reportCriteria, adhoclabels.getMessage(reportCriteria, stringRequired));

        body.addAttribute(datePrinted, adhoclabels.getMessage(datePrinted, stringRequired));
        body.addAttribute(timePrinted, adhoclabels.getMessage(timePrinted, stringRequired));
        body.addAttribute(timeZone, adhoclabels.getMessage(timeZone, stringRequired));

        body.addAttribute(datePrintedValue,convertBidi(Helper.getClientDateInStringFormat(locale, userOffset), isArabic));

        body.addAttribute(timePrintedValue,convertBidi(Helper.getClientTimeInStringFormat(locale, userOffset), isArabic));
        body.addAttribute(timeZoneValue, convertBidi(Helper.getClientTimeZoneInStringFormat(locale, userOffset),isArabic));

        returnXML.append(body.open());




        Tag userInput = null;

        // One header line is written per summary entry, as "name = value".
        for(int i =0; i < userInputSummary.size(); i++) {
            Object[] userInputSummaryArr = (Object[]) userInputSummary.get(i);
            String input = userInputSummaryArr[0] + " = " + userInputSummaryArr[1];

            // Bidi conversion runs before escaping, so characters it inserts are escaped too.
            input = convertBidi(input, isArabic);
            userInput = new Tag("UserInput", TextUtility.escapeSpecialCharacters(input));
            userInput.addAttribute("userInput",adhoclabels.getMessage(userInputInHeader, stringRequired));
            returnXML.append(userInput.toString());
        }

        String noData = adhoclabels.getMessage("noDataMessage", stringRequired);
        // maxTime starts as the localized no-data text. It stays that way when no reconciliation
        // row exists, and the check further down keys on this value.
        String maxTime = noData;
        String reconId = "";

        int entriesProcessed = 0;
        int orphanAccounts = 0;
        int ownedAccounts = 0;
        int policyViolations = 0;
        int newLocalAccounts = 0;
        int removedLocalAccounts = 0;
        int dpAndSuspendedAccounts = 0;
        int modifiedAccounts = 0;

        int personsAdded = 0;
        int personsModified = 0;
        int personsFailed = 0;
        int rowCount = 0;
        boolean isDSMLService = false;

        // Picks the reconciliation whose COMPLETED equals the latest one for the service. Only the
        // first matching row is read, so ties resolve to whichever row the database returns first.
        String sql = "SELECT COMPLETED, RECONID FROM RECONCILIATION WHERE SERVICEDN = ? AND COMPLETED = (SELECT MAX(COMPLETED) FROM RECONCILIATION WHERE SERVICEDN = ?)";

        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For Max Recon time = "+ sql);

        Statement stmt = conn.createStatement();
        // When this is false, every count stays 0. The summary table is still written, with zeros
        // and the no-data time, but all detail sections are skipped.
        boolean reconHappened = true;
        try {
        	ResultSet rs = null;
        	PreparedStatement maxReconStmt = null;
        	try {
        		maxReconStmt = conn.prepareStatement(sql);
        		maxReconStmt.setString(1, serviceDN);
        		maxReconStmt.setString(2, serviceDN);
        		rs = maxReconStmt.executeQuery();

        		if (rs.next()) {
        			maxTime = rs.getString(1);
        			reconId = rs.getString(2);
        		}
        		// A missing or blank RECONID means the service has never been reconciled.
        		if((reconId == null) || reconId.trim().equalsIgnoreCase("")){
        			reconId = "No ReconId";
        			reconHappened = false;
        		}
        	} finally {
        		// The prepared statement and its result set are closed here. The shared stmt stays
        		// open for the later queries and is closed only by the outer finally.
        		DBConnectionManager.safeClose(rs);
        		DBConnectionManager.safeClose(maxReconStmt);
        	}
        	if(reconHappened){

        		ServiceSearch serviceSearch = new ServiceSearch();
        		try {
        			// Any lookup failure, including an unknown DN or a missing profile, is logged
        			// and rethrown as ApplicationException. The outer finally still closes stmt.
        			ServiceEntity serviceEntity = serviceSearch.lookup(new DistinguishedName(serviceDN));
        			ServiceProfile serviceProfile = serviceEntity.getConcreteServiceProfile();
        			// The erDSMLInfoService class switches the report from account counts to
        			// person counts.
        			if (serviceProfile.getCustomClass().equals("erDSMLInfoService")){
        				isDSMLService = true;
        			}
        		} catch (Exception e) {
        			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
        			throw new ApplicationException(e.getMessage(), e);
        		}

        		sql = "SELECT PROCESSEDACCOUNTS, TIMUSERACCOUNTS, POLICYVIOLATIONS, LOCALACCOUNTS FROM RECONCILIATION WHERE RECONID = '"+ reconId + "'";

            	rs = stmt.executeQuery(sql);
            	try {

       		// Only the first summary row is used. With no row, the four summary counts stay 0.
       		if (rs.next()) {

                entriesProcessed = rs.getInt(1);
                ownedAccounts = rs.getInt(2);
                policyViolations = rs.getInt(3);
                newLocalAccounts = rs.getInt(4);
       		}
            	} finally {
            		DBConnectionManager.safeClose(rs);
            	}
       		// DSML services count person operations; other services count account operations. Only
       		// the counters for the chosen branch become non-zero, and the detail sections below
       		// depend on that.
       		if(isDSMLService){

       			String compositeString = "AP"; //persons added
       			// Several operation codes can be counted together. "FAP,FMP" splits into two codes
       			// whose counts are combined into one figure.
       			String[] operations = compositeString.split(",");
       			personsAdded = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
       			rowCount += personsAdded;
       			// checkRecordCount runs on the running total after each query, so growth is
       			// checked before any further query or XML is built.
       			checkRecordCount(rowCount);

       			compositeString = "MP"; //persons modified
       			operations = compositeString.split(",");
       			personsModified = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
       			rowCount += personsModified;
       			checkRecordCount(rowCount);

       			compositeString = "FAP,FMP"; //persons failed
       			operations = compositeString.split(",");
       			personsFailed = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
       			rowCount += personsFailed;
       			checkRecordCount(rowCount);
       		}else{

       			//	New Orphan Accounts are 'NO' in DB
       			String compositeString = "NO";
       			String []operations = compositeString.split(",");
       			orphanAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
       			rowCount += orphanAccounts;
       			checkRecordCount(rowCount);

       			//	Deprovisioned and Suspended accounts are identified by 'SA' & 'DA' in DB
       			compositeString = "SA,DA";
       			operations = compositeString.split(",");
       			dpAndSuspendedAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
       			rowCount += dpAndSuspendedAccounts;
       			checkRecordCount(rowCount);

       			//	Modified accounts are identified by 'MA' in DB
       			compositeString = "MA";
       			operations = compositeString.split(",");
       			modifiedAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
       			rowCount += modifiedAccounts;
       			checkRecordCount(rowCount);

       			//	Removed Local accounts are identified by 'RL' in DB
       			compositeString = "RL";
       			operations = compositeString.split(",");
       			removedLocalAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
       			rowCount += removedLocalAccounts;
       			checkRecordCount(rowCount);

       			// New local accounts and policy violations come from the summary columns rather
       			// than RECONCILIATION_INFO. They are still added to the running total, so the
       			// detail lists they cause are checked as well.
       			rowCount += newLocalAccounts;
       			checkRecordCount(rowCount);
       			rowCount += policyViolations;
       			checkRecordCount(rowCount);
       		}
        	}

       	// The summary table is written whether or not a reconciliation was found.
       	Tag rowtable = new Tag("RowTable");
       	rowtable.addAttribute("Col1Width","10");
       	rowtable.addAttribute("Col2Width","10");


       	returnXML.append(rowtable.open());
       	Tag title = new Tag ("Title", adhoclabels.getMessage("lastReconciliationSummary", stringRequired));
       	returnXML.append(title.toString());

       	// Only a real database timestamp is converted to the client offset and locale. The no-data
       	// text is shown unchanged.
       	if (!maxTime.equalsIgnoreCase(noData)) {
       		maxTime = Helper.convertDBDateToClientDate(
       				userOffset, locale, maxTime);
       	}
       	// The time row calls getRowXML without stringRequired, unlike the count rows below.
       	returnXML.append(getRowXML(adhoclabels.getMessage("time",stringRequired), convertBidi(maxTime,isArabic)));

       	if(isDSMLService){
       		returnXML.append(
       				getRowXML(adhoclabels.getMessage("totalEntriesProcessed",stringRequired), entriesProcessed +"",stringRequired)
	  		);
       		returnXML.append(
       				getRowXML(adhoclabels.getMessage("personsAdded",stringRequired), personsAdded +"",stringRequired)
	  		);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("personsModified",stringRequired), personsModified +"",stringRequired)
			);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("personsFailedAddModify",stringRequired), personsFailed +"",stringRequired)
			);
       	}
       	else{
       		returnXML.append(
       				getRowXML(adhoclabels.getMessage("totalAccountsProcessed",stringRequired), entriesProcessed +"",stringRequired)
	  		);
       		returnXML.append(
       				getRowXML(adhoclabels.getMessage("orphanAccountsCreated",stringRequired), orphanAccounts +"",stringRequired)
	  		);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("accountsOwned",stringRequired), ownedAccounts +"",stringRequired)
			);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("accountsWithPolicyViolations",stringRequired), policyViolations+"",stringRequired)
			);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("newLocalAccountsCreated",stringRequired), newLocalAccounts +"",stringRequired)
			);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("accountsDeprovisionedOrSuspended",stringRequired), dpAndSuspendedAccounts +"",stringRequired)
			);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("accountsModified",stringRequired), modifiedAccounts +"",stringRequired)
			);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("accountsLocalRemoved",stringRequired), removedLocalAccounts +"",stringRequired)
			);

       	}
       	returnXML.append(rowtable.close());

       	// Each detail section runs only when its count is positive, and each one reuses stmt. The
       	// previous result set is closed in its finally before the next query runs.
       	if(reconHappened){
       		if (modifiedAccounts > 0) {

       			sql = "SELECT ACCOUNTID, REMARKS FROM RECONCILIATION_INFO WHERE OPERATION = 'MA' AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For Modified accounts = "+ sql);

       			rs = stmt.executeQuery(sql);
       			Tag columntable = new Tag("ColumnTable");

       			returnXML.append(columntable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("modifiedAccountsList", stringRequired));
       			returnXML.append(title.toString());
       			Tag colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("account", stringRequired));
       			colLabel.addAttribute("Width","10");
       			returnXML.append(colLabel.toString());
       			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("attributesModified", stringRequired));
       			colLabel.addAttribute("Width","10");
       			returnXML.append(colLabel.toString());
       			try {

       				StringTokenizer attribsTokens = null;
       				StringBuffer localizedAttribs =null;
       				while (rs.next()) {
       					Tag row = new Tag("Row");
       					returnXML.append(row.open());
       					Tag colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));

       					returnXML.append(colVal.toString());



       					// REMARKS for modified accounts is a comma-separated list of attribute
       					// names. Each name is replaced by its localized label, so "cn,mail"
       					// becomes "<cn label>,<mail label>".
       					attribsTokens = new StringTokenizer(rs.getString(2), ",");
       					localizedAttribs = new StringBuffer();
       					// The first token is appended without a separator and the rest with a
       					// leading comma. An empty REMARKS value gives an empty cell.
       					if (attribsTokens.hasMoreTokens()){

       						localizedAttribs.append(convertBidi(Helper.getLabel(attribsTokens.nextToken(),locale),isArabic));
       					}
       					while (attribsTokens.hasMoreTokens()){
       						localizedAttribs.append(",");
       						localizedAttribs.append(convertBidi(Helper.getLabel(attribsTokens.nextToken(),locale),isArabic));
       					}

       					// Escaping is done once, on the joined list, so separators and labels are
       					// escaped together.
       					colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(localizedAttribs.toString()), isArabic));

       					returnXML.append(colVal.toString());

       					returnXML.append(row.close());
       				}

       				returnXML.append(columntable.close());
       			} finally {
       				DBConnectionManager.safeClose(rs);
       			}
       		}

       		if (orphanAccounts > 0) {

       			sql = "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'NO' AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For Orphan accounts = "+ sql);

       			rs = stmt.executeQuery(sql);
       			rowtable = new Tag("RowTable");
       			rowtable.addAttribute("Col1Width","10");
       			rowtable.addAttribute("Col2Width","10");

       			returnXML.append(rowtable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("newOrphanedAccounts", stringRequired));
       			returnXML.append(title.toString());
       			returnXML.append(
       					getRowXML(adhoclabels.getMessage("numberOfAccounts", stringRequired), orphanAccounts +"",stringRequired)
       			);

       			// One row holds the heading and every account ID as consecutive RowValue elements.
       			Tag row = new Tag("Row");
       			returnXML.append(row.open());
       			Tag rowHeading = new Tag ("RowHeading", adhoclabels.getMessage("accountIds", stringRequired));

       			returnXML.append(rowHeading.toString());
       			try {

       				while (rs.next()) {
       					Tag rowValue = new Tag("RowValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));
       					returnXML.append(rowValue.toString());
       				}

       				returnXML.append(row.close());
       				returnXML.append(rowtable.close());
       			} finally {
       				DBConnectionManager.safeClose(rs);
       			}
       		}

       		if (newLocalAccounts > 0) {

       			sql = "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'NL' AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For New accounts = "+ sql);

       			rs = stmt.executeQuery(sql);
       			rowtable = new Tag("RowTable");
       			rowtable.addAttribute("Col1Width","10");
       			rowtable.addAttribute("Col2Width","10");

       			returnXML.append(rowtable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("newLocalAccounts", stringRequired));
       			returnXML.append(title.toString());
       			returnXML.append(
       					getRowXML(adhoclabels.getMessage("numberOfAccounts", stringRequired), newLocalAccounts +"",stringRequired)
       			);


       			Tag row = new Tag("Row");
       			returnXML.append(row.open());
       			Tag rowHeading = new Tag ("RowHeading", adhoclabels.getMessage("accountIds", stringRequired));

       			returnXML.append(rowHeading.toString());
       			try {
       				while (rs.next()) {
       					Tag rowValue = new Tag("RowValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));

       					returnXML.append(rowValue.toString());
       				}

       				returnXML.append(row.close());

       				returnXML.append(rowtable.close());
       			} finally {
       				DBConnectionManager.safeClose(rs);
       			}
       		}

       		if (removedLocalAccounts > 0) {

       			sql = "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'RL' AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For New accounts = "+ sql);

       			rs = stmt.executeQuery(sql);
       			rowtable = new Tag("RowTable");
       			rowtable.addAttribute("Col1Width","10");
       			rowtable.addAttribute("Col2Width","10");

       			returnXML.append(rowtable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("accountsLocalRemoved", stringRequired));
       			returnXML.append(title.toString());
       			returnXML.append(
       					getRowXML(adhoclabels.getMessage("numberOfAccounts", stringRequired), removedLocalAccounts +"",stringRequired)
       			);

       			Tag row = new Tag("Row");
       			returnXML.append(row.open());
       			Tag rowHeading = new Tag ("RowHeading", adhoclabels.getMessage("accountIds", stringRequired));

       			returnXML.append(rowHeading.toString());
       			try {
       				while (rs.next()) {
       					Tag rowValue = new Tag("RowValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));

       					returnXML.append(rowValue.toString());
       				}

       				returnXML.append(row.close());

       				returnXML.append(rowtable.close());
       			} finally {
       				DBConnectionManager.safeClose(rs);
       			}
       		}


       		if (dpAndSuspendedAccounts > 0) {

       			// Suspended and deprovisioned accounts share one table. Their remarks come from
       			// the same key family.
       			sql = "SELECT ACCOUNTID, REMARKS FROM RECONCILIATION_INFO WHERE (OPERATION = 'SA' OR OPERATION = 'DA') AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For Susp/deprov accounts = "+ sql);

       			rs = stmt.executeQuery(sql);

       			Tag columntable = new Tag("ColumnTable");

       			returnXML.append(columntable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("DeProvisionedSuspendedAccounts", stringRequired));
       			returnXML.append(title.toString());
       			Tag colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("account", stringRequired));
       			colLabel.addAttribute("Width","10");
       			returnXML.append(colLabel.toString());
       			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("reason", stringRequired));
       			colLabel.addAttribute("Width","10");
       			returnXML.append(colLabel.toString());
       			// REMARKS is a key suffix rather than display text. A remark "X" is shown as the
       			// label for "reconciliation_info.remarks.X".
       			String remarksKey = "reconciliation_info.remarks.";
       			try {

       				while (rs.next()) {
       					Tag row = new Tag("Row");
       					returnXML.append(row.open());
       					Tag colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));

       					returnXML.append(colVal.toString());
       					colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(Helper.getLabel(remarksKey+rs.getString(2),locale)), isArabic));

       					returnXML.append(colVal.toString());

       					returnXML.append(row.close());
       				}

       				returnXML.append(columntable.close());
       			} finally {
       				DBConnectionManager.safeClose(rs);
       			}
       		}

       		if (policyViolations > 0) {
       			// Policy-violation details are stored under the 'FP' operation code. They are
       			// described by POLICYCOMPLIANCESTATUS, looked up through the same remarks key
       			// prefix.
       			sql = "SELECT ACCOUNTID, POLICYCOMPLIANCESTATUS FROM RECONCILIATION_INFO WHERE OPERATION = 'FP' AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query for failed policy accounts = "+ sql);

       			rs = stmt.executeQuery(sql);

       			Tag columntable = new Tag("ColumnTable");
       			returnXML.append(columntable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("accountsWithPolicyViolations", stringRequired));
       			returnXML.append(title.toString());
       			Tag colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("account", stringRequired));
       			colLabel.addAttribute("Width","10");
       			returnXML.append(colLabel.toString());
       			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("reason", stringRequired));
       			colLabel.addAttribute("Width","10");
       			returnXML.append(colLabel.toString());
       			String remarksKey = "reconciliation_info.remarks.";
       			try {
       				while (rs.next()) {
       					Tag row = new Tag("Row");
       					returnXML.append(row.open());
       					Tag colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));

       					returnXML.append(colVal.toString());
       					colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(Helper.getLabel(remarksKey+rs.getString(2),locale)), isArabic));
       					returnXML.append(colVal.toString());
       					returnXML.append(row.close());
       				}

       				returnXML.append(columntable.close());

       			} finally {
       				DBConnectionManager.safeClose(rs);
       			}
       		}

       		// The person sections can only be non-zero for DSML services, because only that branch
       		// sets these counters.
       		if (personsAdded > 0) {

       			sql = "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'AP' AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For New Persons = "+ sql);

       			rs = stmt.executeQuery(sql);
       			rowtable = new Tag("RowTable");
       			rowtable.addAttribute("Col1Width","10");
       			rowtable.addAttribute("Col2Width","10");

       			returnXML.append(rowtable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("personsAddedTable", stringRequired));
       			returnXML.append(title.toString());
       			returnXML.append(
       					getRowXML(adhoclabels.getMessage("noOfPersons", stringRequired), personsAdded +"",stringRequired)
       			);

     			Tag row = new Tag("Row");
    			returnXML.append(row.open());
    			Tag rowHeading = new Tag ("RowHeading", adhoclabels.getMessage("persons", stringRequired));

    			returnXML.append(rowHeading.toString());
    			try {

    				while (rs.next()) {
    					Tag rowValue = new Tag("RowValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));

    					returnXML.append(rowValue.toString());
    				}

    				returnXML.append(row.close());
    				returnXML.append(rowtable.close());
    			} finally {
    				DBConnectionManager.safeClose(rs);
    			}

    		}
    		if (personsModified > 0) {

    			sql = "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'MP' AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For Updated Persons = "+ sql);

       			rs = stmt.executeQuery(sql);
       			rowtable = new Tag("RowTable");
       			rowtable.addAttribute("Col1Width","10");
       			rowtable.addAttribute("Col2Width","10");

       			returnXML.append(rowtable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("personsUpdatedTable", stringRequired));
       			returnXML.append(title.toString());
       			returnXML.append(
       					getRowXML(adhoclabels.getMessage("noOfPersons", stringRequired), personsModified +"",stringRequired)
       			);

     			Tag row = new Tag("Row");
    			returnXML.append(row.open());
    			Tag rowHeading = new Tag ("RowHeading", adhoclabels.getMessage("persons", stringRequired));

    			returnXML.append(rowHeading.toString());
    			try {

    				while (rs.next()) {
    					Tag rowValue = new Tag("RowValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));

    					returnXML.append(rowValue.toString());
    				}

    				returnXML.append(row.close());
    				returnXML.append(rowtable.close());
    			} finally {
    				DBConnectionManager.safeClose(rs);
    			}

       		}
        	// The failed-person reasons are formatted from the tmsMessages bundle, not from
        	// reportingLabels.
        	if (personsFailed > 0) {
        		sql = "SELECT ACCOUNTID, REMARKS FROM RECONCILIATION_INFO WHERE (OPERATION = 'FAP' OR OPERATION = 'FMP') AND RECONID = '" + reconId + "'";
      			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For Persons failed = "+ sql);

      			rs = stmt.executeQuery(sql);

      			Tag columntable = new Tag("ColumnTable");

      			returnXML.append(columntable.open());
      			title = new Tag ("Title", adhoclabels.getMessage("personsFailedTable", stringRequired));
      			returnXML.append(title.toString());
      			Tag colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("persons", stringRequired));
      			colLabel.addAttribute("Width","10");
      			returnXML.append(colLabel.toString());
      			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("reason", stringRequired));
      			colLabel.addAttribute("Width","10");
      			returnXML.append(colLabel.toString());
      			I18NMessage tmsMessages = new I18NMessage(locale, "tmsMessages");
      			try {
      	  			while (rs.next()) {
      	  				Tag row = new Tag("Row");
      					returnXML.append(row.open());
      					Tag colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)),isArabic));

      					returnXML.append(colVal.toString());


      					// Remarks are stored as "<messageKey>#<comma separated arguments>"
      					tempColValue = rs.getString(2);
      					// A remark "someKey#a,b" gives the key "someKey" and the arguments ["a",
      					// "b"], which fill that message's placeholders.
      					int indexOfHash = tempColValue.indexOf("#");
      					String key = tempColValue.substring(0, indexOfHash);
      					String tokenstr = tempColValue.substring(indexOfHash+1, tempColValue.length());
      					String[] tokens = tokenstr.split(",");
      					colVal = new Tag("ColumnValue", convertBidi(tmsMessages.getMessage(key, tokens),isArabic));
      	  				returnXML.append(colVal.toString());

      	  				returnXML.append(row.close());
      	  			}

      	  			returnXML.append(columntable.close());
      			} finally {
      				DBConnectionManager.safeClose(rs);
      			}
         	}
        	}
        } finally {
        	// stmt is created outside the try, so a failure in createStatement has nothing to
        	// close.
        	DBConnectionManager.safeClose(stmt);
        }

        // Tags are closed in the reverse of their opening order: Body, then Page, then Pages. This
        // keeps the XML well formed.
        returnXML.append(body.close());
        returnXML.append(page.close());
        returnXML.append(pages.close());

        return returnXML.toString();
    }

    /**
     * Builds the reconciliation report as CSV text for the most recent reconciliation of one
     * service. The service DN is taken from the value slot of the first user input condition. The
     * output has a header block (criteria, date, time, time zone, user inputs), then a summary
     * block, then one detail table for each non-zero count. DSML services report person counts;
     * all other services report account counts. Wildcards in userInputValues are rewritten in
     * place, so the caller's arrays are changed.
     */
    private String generateCSVReconReport( Connection conn, Vector userInputConditions, Vector userInputValues,
            Vector userInputSummary, Locale clientLocale, Double utcOffset ) throws SQLException, ApplicationException {
        final String thisMethod = "generateCSVReconReport";
        String entityName = null;
        String columnName = null;
        String tempColValue = null;

        // If CONTAIN, replace the symbol * with %
        int userInputCount = userInputValues.size();
        for (int i = 0; i < userInputCount; i++) {
            Object[] userInputValuesArr = (Object[]) userInputValues.get(i);
            // Slot 3 of each condition array holds the entered value. ANY or a lone "*" becomes
            // "%", which matches everything. Otherwise every "*" is turned into "%", so "ab*c*"
            // becomes "ab%c%".
            if (userInputValuesArr[3].toString().equals(UserInputUtil.ANY)
                    || userInputValuesArr[3].toString().trim().equals("*")) {
                userInputValuesArr[3] = "%";
            } else if (userInputValuesArr[3].toString().indexOf("*") != -1) {
                userInputValuesArr[3] = userInputValuesArr[3].toString().replace('*', '%');
            }

        }

        // In case of reconciliation entityName=Service.
        // The distinct condition is always the first one in the array.
        String serviceDN = ((Object[]) userInputValues.get(0))[3] + "";

        // Despite its name, this buffer collects CSV text. Every quoted field goes through
        // processDoubleQuotes so that embedded quotes do not break the field.
        StringBuffer returnXML = new StringBuffer();
        I18NMessage adhoclabels = new I18NMessage(clientLocale, "reportingLabels");

        // Report Criteria
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(reportCriteria)) + QUOTE); // $NON-NLS-1$
        returnXML.append(END_OF_LINE);

        // Date Printed
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(datePrinted)) + QUOTE); // $NON-NLS-1$
        returnXML.append(COMMA);
        returnXML.append(QUOTE + processDoubleQuotes(Helper.getClientDateInStringFormat(clientLocale, utcOffset))
                + QUOTE); // $NON-NLS-1$
        returnXML.append(END_OF_LINE);

        // Time Printed
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(timePrinted)) + QUOTE); // $NON-NLS-1$
        returnXML.append(COMMA);
        returnXML.append(QUOTE + Helper.getClientTimeInStringFormat(clientLocale, utcOffset) + QUOTE); // $NON-NLS-1$
        returnXML.append(END_OF_LINE);

        // Time Zone
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(timeZone)) + QUOTE); // $NON-NLS-1$
        returnXML.append(COMMA);
        returnXML.append(QUOTE + Helper.getClientTimeZoneInStringFormat(clientLocale, utcOffset) + QUOTE); // $NON-NLS-1$
        returnXML.append(END_OF_LINE);

        // input conditions entered by the user
        for (int j = 0; j < userInputSummary.size(); j++) {
            Object[] userInputSummaryArr = (Object[]) userInputSummary.get(j);
            // Each summary entry contributes its slot 0 as the name and its slot 1 as the value.
            String input = userInputSummaryArr[0] + " = " + userInputSummaryArr[1]; //$NON-NLS-1$
            // The user-input label is repeated on every condition row, so each row reads
            // label,"name = value".
            returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(userInputInHeader)) + QUOTE + COMMA);

            returnXML.append(QUOTE + processDoubleQuotes(input) + QUOTE);
            returnXML.append(END_OF_LINE);
        }

        // The blank line separates the header block from the reconciliation summary.
        returnXML.append(END_OF_LINE);

        // Take care of the actual output
        String noData = adhoclabels.getMessage("noDataMessage"); //$NON-NLS-1$
        String maxTime = noData;
        String reconId = ""; //$NON-NLS-1$
        int entriesProcessed = 0;
        int orphanAccounts = 0;
        int ownedAccounts = 0;
        int policyViolations = 0;
        int newLocalAccounts = 0;
        int removedLocalAccounts = 0;
        int dpAndSuspendedAccounts = 0;
        int modifiedAccounts = 0;
        int personsAdded = 0;
        int personsModified = 0;
        int personsFailed = 0;
        boolean isDSMLService = false;

        // First get the latest reconciliation time; the service DN is bound as a parameter
        String sql = new StringBuffer().append("SELECT COMPLETED, RECONID FROM RECONCILIATION WHERE SERVICEDN = ? ") //$NON-NLS-1$
                .append("AND COMPLETED = (SELECT MAX(COMPLETED) FROM RECONCILIATION WHERE SERVICEDN = ?)").toString(); //$NON-NLS-1$

        traceLogger.text(Level.DEBUG_MAX, this, thisMethod, "Query For Max Recon time = " //$NON-NLS-1$
                + sql);
        // Created before the try block and closed in the outer finally block, so it is released
        // whatever path the method takes.
        Statement stmt = conn.createStatement();

        // This flag gates both the count queries and the detail tables. When it is false, only the
        // header and a zeroed summary are written.
        boolean reconHappened = true;
        try {
            ResultSet rs = null;
            PreparedStatement maxTimeStmt = null;
            try {
                maxTimeStmt = conn.prepareStatement(sql);
                // The same DN is bound twice, once for the outer query and once for the MAX
                // subquery.
                maxTimeStmt.setString(1, serviceDN);
                maxTimeStmt.setString(2, serviceDN);
                rs = maxTimeStmt.executeQuery();
                // If the service has never been reconciled, no row comes back. maxTime then keeps
                // the no-data label and reconId stays empty. If several rows share the latest
                // COMPLETED time, only the first one returned is used.
                if (rs.next()) {
                    maxTime = rs.getString(1);
                    reconId = rs.getString(2);
                }
                // A null or blank id means no reconciliation happened. All detail queries are
                // skipped and every count stays 0.
                if (reconId == null || reconId.trim().equals("")) //$NON-NLS-1$
                {
                    // no reconciliation has happened.
                    reconId = "No ReconId"; //$NON-NLS-1$
                    reconHappened = false;
                }
            } finally {
                DBConnectionManager.safeClose(rs);
                // The prepared timestamp statement is closed here, separately from the shared
                // Statement, once its single row has been read.
                DBConnectionManager.safeClose(maxTimeStmt);
            }

            if (reconHappened) {
                // Now get the all other details based on the above recon id
                // see if it is a dsml service
                ServiceSearch serviceSearch = new ServiceSearch();
                try {
                    ServiceEntity serviceEntity = serviceSearch.lookup(new DistinguishedName(serviceDN));
                    ServiceProfile serviceProfile = serviceEntity.getConcreteServiceProfile();
                    // The service's custom profile class decides which summary layout is written,
                    // DSML persons or accounts.
                    if (serviceProfile.getCustomClass().equals("erDSMLInfoService")) //$NON-NLS-1$
                    {
                        isDSMLService = true;
                    }
                } catch (Exception e) {
                    // there is some problem getting the service profile
                    // even if the previous db query worked
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
                    // Any lookup failure is wrapped and rethrown, which aborts the report after
                    // the timestamp query has already succeeded.
                    throw new ApplicationException(e.getMessage(), e);
                }

                // get the values from the recon table
                sql = new StringBuffer().append("SELECT PROCESSEDACCOUNTS, TIMUSERACCOUNTS, POLICYVIOLATIONS, ") //$NON-NLS-1$
                        .append("LOCALACCOUNTS FROM RECONCILIATION WHERE RECONID = '") //$NON-NLS-1$
                        .append(reconId).append("'").toString(); //$NON-NLS-1$
                // Every later query runs through this one shared Statement. Under JDBC, running a
                // new query on a Statement closes its previous ResultSet. Each result set must
                // therefore be read to the end before the next count or detail query is issued.
                rs = stmt.executeQuery(sql);
                try {
                    if (rs.next()) {
                        entriesProcessed = rs.getInt(1);
                        ownedAccounts = rs.getInt(2);
                        policyViolations = rs.getInt(3);
                        newLocalAccounts = rs.getInt(4);
                    }
                } finally {
                    // Closed here in the finally block before the counting queries reuse the
                    // shared Statement.
                    DBConnectionManager.safeClose(rs);
                }

                // get the accounts/persons details from the recon_info table
                if (isDSMLService) {
                    String compositeString = "AP"; //$NON-NLS-1$
                    // split on "," turns each code list into the operation array. "AP" gives one
                    // code, while "FAP,FMP" gives two codes that are ORed into a single count.
                    String[] operations = compositeString.split(","); //$NON-NLS-1$
                    personsAdded = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
                    compositeString = "MP"; //$NON-NLS-1$
                    operations = compositeString.split(","); //$NON-NLS-1$
                    personsModified = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
                    compositeString = "FAP,FMP"; //$NON-NLS-1$
                    operations = compositeString.split(","); //$NON-NLS-1$
                    personsFailed = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
                } else {
                    String compositeString = "NO"; //$NON-NLS-1$
                    String[] operations = compositeString.split(","); //$NON-NLS-1$
                    orphanAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);

                    compositeString = "SA,DA"; //$NON-NLS-1$
                    operations = compositeString.split(","); //$NON-NLS-1$
                    dpAndSuspendedAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);

                    compositeString = "MA"; //$NON-NLS-1$
                    operations = compositeString.split(","); //$NON-NLS-1$
                    modifiedAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);

                    compositeString = "RL"; //$NON-NLS-1$
                    operations = compositeString.split(","); //$NON-NLS-1$
                    removedLocalAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);

                }
            }

            // The section title is written unquoted, on its own line.
            returnXML.append(adhoclabels.getMessage("lastReconciliationSummary") + END_OF_LINE); //$NON-NLS-1$

            // The value is converted to the client time zone and locale only when it is a real
            // database timestamp. The no-data label is compared case-insensitively and left as it
            // is.
            if (!maxTime.equalsIgnoreCase(noData)) {
                maxTime = Helper.convertDBDateToClientDate(utcOffset, clientLocale, maxTime);
            }

            // maxTime is appended without quotes. This value is either the converted date or the
            // no-data label.
            returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("time")) + QUOTE + COMMA + maxTime); //$NON-NLS-1$
            returnXML.append(END_OF_LINE);

            if (isDSMLService) {

                // Total entries processed
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("totalEntriesProcessed")) //$NON-NLS-1$
                        + QUOTE + COMMA + entriesProcessed);
                returnXML.append(END_OF_LINE);

                // person added
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personsAdded")) + QUOTE + COMMA //$NON-NLS-1$
                        + personsAdded);
                returnXML.append(END_OF_LINE);

                // persons modified
                returnXML
                        .append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personsModified")) + QUOTE + COMMA //$NON-NLS-1$
                                + personsModified);
                returnXML.append(END_OF_LINE);

                // failed
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personsFailedAddModify")) //$NON-NLS-1$
                        + QUOTE + COMMA + personsFailed);
                returnXML.append(END_OF_LINE);

            } else { // not a DSML service
                // Total accounts processed
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("totalAccountsProcessed")) //$NON-NLS-1$
                        + QUOTE + COMMA + entriesProcessed);
                returnXML.append(END_OF_LINE);

                // Orphan accounts created
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("orphanAccountsCreated")) //$NON-NLS-1$
                        + QUOTE + COMMA + orphanAccounts);
                returnXML.append(END_OF_LINE);

                // Accounts Owned
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountsOwned")) + QUOTE + COMMA //$NON-NLS-1$
                        + ownedAccounts);
                returnXML.append(END_OF_LINE);

                // Accounts with Policy Violations
                returnXML
                        .append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountsWithPolicyViolations")) //$NON-NLS-1$
                                + QUOTE + COMMA + policyViolations);
                returnXML.append(END_OF_LINE);

                // New Local Accounts Created
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("newLocalAccountsCreated")) //$NON-NLS-1$
                        + QUOTE + COMMA + newLocalAccounts);
                returnXML.append(END_OF_LINE);

                // DeProvisioned and Suspended Accounts
                returnXML.append(
                        QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountsDeprovisionedOrSuspended")) //$NON-NLS-1$
                                + QUOTE + COMMA + dpAndSuspendedAccounts);
                returnXML.append(END_OF_LINE);

                // Accounts Modified
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountsModified")) + QUOTE //$NON-NLS-1$
                        + COMMA + modifiedAccounts);
                returnXML.append(END_OF_LINE);

                // Accounts Local Removed
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountsLocalRemoved")) //$NON-NLS-1$
                        + QUOTE + COMMA + removedLocalAccounts);
                returnXML.append(END_OF_LINE);
            }

            // The blank line ends the summary block before the detail tables.
            returnXML.append(END_OF_LINE);

            // first do only if a recon happened
            if (reconHappened) {
                // Accounts Modified plus the attributes changed.
                if (modifiedAccounts > 0) {
                    sql = new StringBuffer()
                            .append("SELECT ACCOUNTID, REMARKS FROM RECONCILIATION_INFO WHERE OPERATION = 'MA' AND RECONID = '")
                            .append(reconId).append("'").toString();

                    traceLogger.text(Level.DEBUG_MAX, this, thisMethod,
                            "Query For Modified accounts = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("modifiedAccountsList")) //$NON-NLS-1$
                            + QUOTE + END_OF_LINE);

                    // accounts modified table headers
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("account")) + QUOTE + COMMA); //$NON-NLS-1$
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("attributesModified")) + QUOTE //$NON-NLS-1$
                            + END_OF_LINE);
                    returnXML.append(END_OF_LINE);

                    try {
                        StringTokenizer attribsTokens = null;
                        StringBuffer localizedAttribs = null;
                        while (rs.next()) {
                            // REMARKS holds a comma-separated list of attribute names. Each name
                            // is replaced by its localized label and the list is rejoined with
                            // commas. For example, "cn,mail" becomes "<label of cn>,<label of
                            // mail>".
                            attribsTokens = new StringTokenizer(rs.getString(2), ","); //$NON-NLS-1$
                            localizedAttribs = new StringBuffer();
                            // The first token is written without a leading comma so that the
                            // joined list has no stray separator.
                            if (attribsTokens.hasMoreTokens()) {
                                localizedAttribs.append(Helper.getLabel(attribsTokens.nextToken(), clientLocale));
                            }

                            while (attribsTokens.hasMoreTokens()) {
                                localizedAttribs.append(","); //$NON-NLS-1$
                                localizedAttribs.append(Helper.getLabel(attribsTokens.nextToken(), clientLocale));
                            }
                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE + COMMA + QUOTE
                                    + processDoubleQuotes(localizedAttribs.toString()) + QUOTE + END_OF_LINE);
                        }
                        // Two blank lines close each detail table, separating it from the next
                        // one.
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);

                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // New Orphan Accounts
                if (orphanAccounts > 0) {
                    sql = new StringBuffer().append(
                            "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'NO' AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString(); //$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, this, thisMethod, "Query For new accounts = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    // new orphan accounts headers
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("newOrphanedAccounts")) + QUOTE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("numberOfAccounts")) + QUOTE //$NON-NLS-1$
                            + COMMA + orphanAccounts + END_OF_LINE);
                    // The label is not followed by a newline, so the first id lands on the label's
                    // line. Each row starts with " ," so every id falls in the second column, e.g.
                    // "Account IDs" ,"a1" and then on the next line ,"a2".
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountIds")) + QUOTE); //$NON-NLS-1$

                    try {
                        while (rs.next()) {
                            returnXML.append(" " + COMMA + QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE //$NON-NLS-1$
                                    + END_OF_LINE);
                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);

                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // New Local Accounts
                if (newLocalAccounts > 0) {
                    sql = new StringBuffer().append(
                            "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'NL' AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString(); //$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, this, thisMethod, "Query For new accounts = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    // new local accounts headers
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("newLocalAccounts")) + QUOTE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("numberOfAccounts")) + QUOTE //$NON-NLS-1$
                            + COMMA + newLocalAccounts + END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountIds")) + QUOTE); //$NON-NLS-1$
                    try {
                        while (rs.next()) {
                            returnXML.append(" " + COMMA + QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE //$NON-NLS-1$
                                    + END_OF_LINE);
                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);
                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // Removed Local Accounts
                if (removedLocalAccounts > 0) {
                    sql = new StringBuffer().append(
                            "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'RL' AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString(); //$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, this, thisMethod, "Query For new accounts = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    // removed local accounts headers
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountsLocalRemoved")) + QUOTE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("numberOfAccounts")) + QUOTE //$NON-NLS-1$
                            + COMMA + removedLocalAccounts + END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountIds")) + QUOTE); //$NON-NLS-1$
                    try {
                        while (rs.next()) {
                            returnXML.append(" " + COMMA + QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE //$NON-NLS-1$
                                    + END_OF_LINE);
                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);
                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // Accounts DeProvisioned and Suspended
                if (dpAndSuspendedAccounts > 0) {
                    sql = new StringBuffer()
                            .append("SELECT ACCOUNTID, REMARKS FROM RECONCILIATION_INFO WHERE (OPERATION = 'SA' OR OPERATION = 'DA') AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString(); //$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, this, thisMethod, "Query For suspended accounts = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    // suspended accounts headers
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("DeProvisionedSuspendedAccounts")) //$NON-NLS-1$
                            + QUOTE);
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("account")) + QUOTE + COMMA //$NON-NLS-1$
                            + QUOTE + processDoubleQuotes(adhoclabels.getMessage("reason")) + QUOTE + END_OF_LINE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);

                    String remarksKey = "reconciliation_info.remarks."; //$NON-NLS-1$

                    try {
                        while (rs.next()) {
                            // The reason code from REMARKS is looked up under the
                            // "reconciliation_info.remarks." prefix to get a localized reason.
                            tempColValue = Helper.getLabel(remarksKey + rs.getString(2), clientLocale);
                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE + COMMA + QUOTE
                                    + tempColValue + QUOTE + END_OF_LINE);
                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);

                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // Accounts with Policy Violations
                if (policyViolations > 0) {
                    sql = new StringBuffer()
                            .append("SELECT ACCOUNTID, POLICYCOMPLIANCESTATUS FROM RECONCILIATION_INFO WHERE OPERATION = 'FP' AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString(); //$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, this, thisMethod, "Query For suspended accounts = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    // policy violation headers
                    returnXML
                            .append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountsWithPolicyViolations")) //$NON-NLS-1$
                                    + QUOTE);
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("account")) + QUOTE + COMMA //$NON-NLS-1$
                            + QUOTE + processDoubleQuotes(adhoclabels.getMessage("reason")) + QUOTE + END_OF_LINE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);

                    String remarksKey = "reconciliation_info.remarks."; //$NON-NLS-1$

                    try {
                        while (rs.next()) {
                            // POLICYCOMPLIANCESTATUS is used as the remarks suffix here, so
                            // compliance status codes share the same label key prefix.
                            tempColValue = Helper.getLabel(remarksKey + rs.getString(2), clientLocale);
                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE + COMMA + QUOTE
                                    + tempColValue + QUOTE + END_OF_LINE);
                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);
                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // only a DSML service will enter the following
                // New persons added.
                if (personsAdded > 0) {
                    sql = new StringBuffer().append(
                            "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'AP' AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString(); //$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For new persons = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    // new persons headers
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personsAddedTable")) + QUOTE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("noOfPersons")) + QUOTE + COMMA //$NON-NLS-1$
                            + personsAdded + END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("persons")) + QUOTE); //$NON-NLS-1$
                    try {
                        while (rs.next()) {
                            returnXML.append(" " + COMMA + QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE //$NON-NLS-1$
                                    + END_OF_LINE);
                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);

                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // Persons updated table
                if (personsModified > 0) {
                    sql = new StringBuffer().append(
                            "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'MP' AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString(); //$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For Updated persons = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    // modified persons headers
                    returnXML
                            .append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personsUpdatedTable")) + QUOTE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("noOfPersons")) + QUOTE + COMMA //$NON-NLS-1$
                            + personsModified + END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("persons")) + QUOTE); //$NON-NLS-1$
                    try {
                        while (rs.next()) {
                            returnXML.append(" " + COMMA + QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE //$NON-NLS-1$
                                    + END_OF_LINE);
                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);
                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // Persons for whom add/modify failed
                if (personsFailed > 0) {
                    sql = new StringBuffer()
                            .append("SELECT ACCOUNTID, REMARKS FROM RECONCILIATION_INFO WHERE (OPERATION = 'FAP' OR OPERATION = 'FMP') AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString();//$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, this, "generateCSVReconReport", "Query For Persons failed = " //$NON-NLS-1$ //$NON-NLS-2$
                            + sql);
                    rs = stmt.executeQuery(sql);

                    // failed headers
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personsFailedTable")) + QUOTE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);

                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("persons")) + QUOTE + COMMA //$NON-NLS-1$
                            + QUOTE + processDoubleQuotes(adhoclabels.getMessage("reason")) + QUOTE + END_OF_LINE); //$NON-NLS-1$

                    returnXML.append(END_OF_LINE);

                    // A separate message bundle is used because failure remarks carry message keys
                    // and arguments, not plain reason codes.
                    I18NMessage tmsMessages = new I18NMessage(clientLocale, "tmsMessages"); //$NON-NLS-1$

                    try {
                        while (rs.next()) {
                            tempColValue = rs.getString(2);

                            // remarks are stored as "messageKey#token1,token2,..."
                            int indexOfHash = tempColValue.indexOf("#"); //$NON-NLS-1$
                            // Remarks for failed persons must look like "key#t1,t2". That example
                            // gives the message key "key" and the arguments ["t1","t2"]. A remark
                            // with no "#" makes indexOf return -1, and substring then throws.
                            String key = tempColValue.substring(0, indexOfHash);
                            String tokenstr = tempColValue.substring((indexOfHash + 1), tempColValue.length());
                            String[] tokens = tokenstr.split(","); //$NON-NLS-1$

                            // The remark arguments are filled into the message from the
                            // tmsMessages bundle, not the report label bundle.
                            tempColValue = tmsMessages.getMessage(key, tokens);

                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE + COMMA + QUOTE
                                    + tempColValue + QUOTE + END_OF_LINE);

                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);

                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }
            }
        } // end try block
        finally {
            // Closing the shared Statement also releases any result set still open on it if a
            // query failed part way through.
            DBConnectionManager.safeClose(stmt);
        }

        // The result is only the CSV text; the connection itself is not closed in this method.
        return returnXML.toString();
    }

    /**
     * Gets the count of entries from the recon_info table for the given reconciliation and operations.
     */
    private int getCountOfEntriesFromReconInfoTable( Statement stmt, String reconId, String[] operation )
            throws SQLException {
        // Counts RECONCILIATION_INFO rows for one reconciliation whose operation matches any of
        // the given codes. For ["SA","DA"] and recon id R, the WHERE clause is "(RECONID = 'R')
        // AND (OPERATION='SA' OR OPERATION='DA')". The array must hold at least one code for the
        // clause to be complete.
        int numEntries = 0;
        StringBuffer sqlBuff = new StringBuffer("SELECT COUNT(ACCOUNTID) FROM RECONCILIATION_INFO WHERE "); //$NON-NLS-1$
        sqlBuff.append("(RECONID = '"); //$NON-NLS-1$
        sqlBuff.append(reconId);
        sqlBuff.append("') AND ("); //$NON-NLS-1$
        for (int i = 0; i < operation.length; i++) {
            sqlBuff.append("OPERATION='"); //$NON-NLS-1$
            sqlBuff.append(operation[i]);
            sqlBuff.append("'"); //$NON-NLS-1$
            // The separator goes between codes only, so the last code is not followed by " OR ".
            if (i != operation.length - 1) {
                sqlBuff.append(" OR "); //$NON-NLS-1$
            }
        }
        sqlBuff.append(")"); //$NON-NLS-1$

        ResultSet rs = stmt.executeQuery(sqlBuff.toString());
        try {
            if (rs.next()) {
                // COUNT always yields a single row, and its value is 0 when nothing matches, so
                // numEntries is only a fallback.
                numEntries = rs.getInt(1);
            }
        } finally {
            DBConnectionManager.safeClose(rs);
        }

        return numEntries;
    }
    
  
    /**
	 * We generate the XML here.
     */
    private String generateAuditEventReport( Connection conn, Vector userInputConditions, Vector userInputValues, Vector userInputSummary, Locale locale, Double userOffset )
    	throws AdhocReportException, SQLException, NamingException, CreateException, RemoteException
    {
    	StringBuffer returnXML = new StringBuffer();
    	I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
    	boolean isArabic = locale.getDisplayLanguage().toLowerCase().startsWith("arab");
    	int stringRequired = 0;// this param is set as 1 for Bidi languages and 2 for Arabic.
    	String locLang = locale.getLanguage();
    	if (locLang != null)
    	{
    		if (locLang == "ar")
    		{
    			stringRequired = 2;
    		}
    		else if (locLang == "he" || locLang == "iw")
    		{
    			stringRequired = 1;
    		}
    	}
    	int colIndex = 1;
    	String entityName = null;
    	String columnName = null;
    	String tempColValue  = null;
    	String sql = null;
    	Statement stmt = null;
    	ResultSet rs = null;
    	Tag columntable = null;
    	Tag title = null;
    	Tag colLabel = null;
    	Tag row = null;
    	Tag colVal = null;
    	int rowCount = 0;
    	
    	Tag pages = new Tag("Pages");
    	int pageWidth = 32;
    	pages.addAttribute("Width", pageWidth + "");
    	pages.addAttribute("Font", "arial");
    	returnXML.append(pages.open());

    	Tag page = new Tag("Page");
    	returnXML.append(page.open());

    	Tag copyright = new Tag("copyright", adhoclabels.getMessage("copyright", stringRequired));
    	returnXML.append(copyright.toString());
    	Tag body = new Tag("Body");
    	body.addAttribute(reportCriteria, adhoclabels.getMessage(reportCriteria, stringRequired));
    	body.addAttribute(datePrinted, adhoclabels.getMessage(datePrinted, stringRequired));
    	body.addAttribute(timePrinted, adhoclabels.getMessage(timePrinted, stringRequired));
    	body.addAttribute(timeZone, adhoclabels.getMessage(timeZone, stringRequired));

    	body.addAttribute(datePrintedValue, convertBidi(Helper.getClientDateInStringFormat(locale, userOffset), isArabic));
    	body.addAttribute(timePrintedValue, convertBidi(Helper.getClientTimeInStringFormat(locale, userOffset), isArabic));
    	body.addAttribute(timeZoneValue, convertBidi(Helper.getClientTimeZoneInStringFormat(locale, userOffset), isArabic));

    	returnXML.append(body.open());
    	
    	Tag userInput = null;
    	Object[] userInputSummaryArr = null;
    	String input = null;
    	for(int j=0; j < userInputSummary.size(); j++ )
    	{
    		userInputSummaryArr = (Object[])userInputSummary.get(j);
    		input = userInputSummaryArr[0] + " = " + userInputSummaryArr[1];
    		input = convertBidi(input, isArabic);
    		userInput = new Tag("UserInput", TextUtility.escapeSpecialCharacters(input));
    		userInput.addAttribute("userInput", adhoclabels.getMessage("userInputInHeader", stringRequired));
    		returnXML.append(userInput.toString());
    	}
    	
    		int userInputCount = userInputValues.size();
    		Object[] userInputValuesArr = null;
    		if (traceLogger.isLoggable(Level.DEBUG_MAX)) 
    		{
    			
	    		for (int i = 0; i < userInputCount; i++)
	            {
	    			userInputValuesArr = (Object[])userInputValues.get(i);
	    			 traceLogger.text(
	    					 Level.DEBUG_MAX, 
	    					 this, 
	    					 "generateAuditEventReport", 
	    					 "entity=" + userInputValuesArr[0] + "column=" + userInputValuesArr[1] 
	    					        + "operator=" + userInputValuesArr[2] + "value=" + userInputValuesArr[3]
	    					                  );
	            }
    			
    		}
    		// Replace ALL & * by %
            userInputCount = userInputValues.size();
    		for (int i = 0; i < userInputCount; i++)
            {
    			userInputValuesArr = (Object[])userInputValues.get(i);
    			if (userInputValuesArr[3].toString().equals(UserInputUtil.ANY) || userInputValuesArr[3].toString().trim().equals("*"))
    			{
    				userInputValuesArr[3] = "%";
    			}
            }
    		String eventCategory = "" + ((Object[])userInputValues.get(0))[3];
    		String action =  "" + ((Object[])userInputValues.get(1))[3];
    		String initiator = "" + ((Object[])userInputValues.get(2))[3];
    		String start_date =  "" + ((Object[])userInputValues.get(3))[3];
    		String end_date =  "" + ((Object[])userInputValues.get(4))[3];

    		//Table 1: Audit Event Summary Table
    		stmt = conn.createStatement();
    		try
    		{
    			//Query this section only when event category is not EntitlementWorkflowManagement, EntityOperationManagement or RuntimeEvent as these sections are included separately.
    			
    			if (!eventCategory.equals("%") && (eventCategory.equals("EntitlementWorkflowManagement") || eventCategory.equals("EntityOperationManagement") || eventCategory.equals("RuntimeEvent")))
    			{
    					
    			}
    			else
    			{
		    		sql = getAuditEventSummaryTableQuery(eventCategory, action, initiator, start_date, end_date);
		    		traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Audit Event Summary Table = " + sql);
		    		rs = stmt.executeQuery(sql);
		    		columntable = new Tag("ColumnTable");
		    		returnXML.append(columntable.open()); 
		    		title = new Tag("Title", adhoclabels.getMessage("auditEventSummary", stringRequired));
		    		returnXML.append(title.toString());
		
		    		//Columns
		    		colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
		    		colLabel.addAttribute("Width", "4");
		    		returnXML.append(colLabel.toString());
		    		if (eventCategory.equals("%"))
		    		{
		    			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("eventCategory", stringRequired));
		    			colLabel.addAttribute("Width","3");
		    			returnXML.append(colLabel.toString());
		    			
		    		}
		    		colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("entityName", stringRequired));
		    		colLabel.addAttribute("Width","3");
		    		returnXML.append(colLabel.toString());
		    		
		    		colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("entityType", stringRequired));
		    		colLabel.addAttribute("Width","4");
		    		returnXML.append(colLabel.toString());
		    		
		    		colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("container", stringRequired));
		    		colLabel.addAttribute("Width", "4");
		    		returnXML.append(colLabel.toString());
		    		if (action.equals("%"))
		    		{
		    			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
		    			colLabel.addAttribute("Width", "3");
		    			returnXML.append(colLabel.toString());
		    		}
		    		if (initiator.equals("%") && (!eventCategory.equals("RuntimeEvent") || !eventCategory.equals("Authentication")) )
		    		{
		    			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("initiatorName", stringRequired));
		    			colLabel.addAttribute("Width", "4");
		    			returnXML.append(colLabel.toString());
		    		}
		    		colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("resultSummary", stringRequired));
		    		colLabel.addAttribute("Width", "4");
		    		returnXML.append(colLabel.toString());
		    		
		    		
		    		entityName = "AUDIT_EVENT";
		    		try
		    		{
			    		while (rs.next())
			    		{
			    			row = new Tag("Row");
			    			returnXML.append(row.open());
			    			
			    			colIndex = 1;
			    			
			    			//TIMESTAMP
			    			// make sure the event timestamp is converted with client offset.
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
			    			returnXML.append(colVal.toString());
			    			
			    			//EVENT CATEGORY
			    			if (eventCategory.equals("%"))
			    			{
				    			columnName = "itim_event_category";
				    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
					    		returnXML.append(colVal.toString());
			    			}
			    			//ENTITY NAME
			    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
				    		
		    		
		    				//ENTITY TYPE
			    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
				    		
				    		//CONTAINER
				    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
				    		
		    				//ACTION
			    			if (action.equals("%"))
			    			{
		    					columnName = "action";
				    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
					    		returnXML.append(colVal.toString());
			    			}
					    	
					    	//INITIATOR_NAME
					    	if (initiator.equals("%") && (!eventCategory.equals("RuntimeEvent") || !eventCategory.equals("Authentication")))
					    	{
					    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
					    		returnXML.append(colVal.toString());
					    	}
					    	
					    	//RESULT_SUMMARY: This is an i18n text
					    	columnName = "result_summary";
					    	tempColValue = rs.getString(colIndex++);
					    	if (tempColValue != null && !tempColValue.trim().equals(""))
					    	{
				    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(),locale), isArabic));
			    			} 
					    	else
					    	{
					    		colVal = new Tag("ColumnValue", "");
					    	}
					    	returnXML.append(colVal.toString());
			    			returnXML.append(row.close());
				    		rowCount++;
			    		}
			    		
			    		returnXML.append(columntable.close());
		    		}
		    		finally
		    		{
		    			DBConnectionManager.safeClose(rs);
		    		}
    			}
    		
    		//Table 2: Person Transfer Events Table
    		checkRecordCount(rowCount);
    		    		
    		if (!(eventCategory.equals("%") || eventCategory.equals("PersonManagement"))|| !(action.equals("%") || action.equals("Transfer")) )
    		{
    			//stop processing
    		}
    		else
    		{

		    	sql = getPersonTransferEventsTableQuery(eventCategory, action, initiator, start_date, end_date);
				traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Person Transfer Events table = " + sql);
		
				rs = stmt.executeQuery(sql);
				
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("personTransferEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
		        
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("personName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("oldContainer", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("newContainer", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				if (initiator.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("initiatorName", stringRequired));
					colLabel.addAttribute("Width", "5");
					returnXML.append(colLabel.toString());
				}
				
				try
				{
		    		while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
			    		//TIMESTAMP
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
		    			
		    			returnXML.append(colVal.toString());
		    			// PERSON NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//OLD CONTAINER
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//NEW CONTAINER
			    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		
		    			if (initiator.equals("%"))
			    		{
			    			//INITIATOR_NAME
				    		colVal = new Tag("ColumnValue", convertBidi(rs.getString(colIndex++), isArabic));
				    		returnXML.append(colVal.toString());
			    		}
		    			
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
			    		
		    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
				
				
    		}
    		    		   		
    		//Table 3: Account Management Events
			checkRecordCount(rowCount);
    		if (!(eventCategory.equals("%") || eventCategory.equals("AccountManagement")))
    		{
    			//stop processing
    		}
    		else
    		{
    			sql = getAccountManagementEventsTableQuery(action, initiator, start_date, end_date);
    			traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Account Management Events table = " + sql);
		
    			DBConnectionManager.safeClose(stmt);
    			stmt = conn.createStatement();
		    	
		    	rs = stmt.executeQuery(sql);
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("accountManagementEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
		        
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("accountName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("serviceName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("entityType", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("ownerName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				if (action.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
					colLabel.addAttribute("Width", "3");
					returnXML.append(colLabel.toString());
				}
				
				entityName = "AUDIT_EVENT";
				
				try
				{
		    		while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
			    		//TIMESTAMP
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
		    			
		    			returnXML.append(colVal.toString());
		    			// ACCOUNT NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//SERVICE NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//ENTITY TYPE
			    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//OWNER NAME
			    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		
		    			if (action.equals("%"))
			    		{
			    			//ACTION
			    			columnName = "action";
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
				    		returnXML.append(colVal.toString());
			    		}
		    			
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
		    	
		    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
    		}
   		
    		//Table #4 : Delegate Authority Events Table
    		checkRecordCount(rowCount);
    		if (!(eventCategory.equals("%") || eventCategory.equals("DelegateAuthority")))
    		{
    			//stop processing
    		}
    		else
    		{
    			sql = getDelegateAuthorityEventsTableQuery(action, initiator, start_date, end_date);
    			traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Delegate Authority Events table = " + sql);
		
    			rs = stmt.executeQuery(sql);
    			
    			columntable = new Tag("ColumnTable");
    			returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("delegateAuthorityEvents"));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
		        
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("delegatingUser", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("delegatedUser", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("delegationStartTime", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("delegationEndTime", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				try
				{
					while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			//TIMESTAMP
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(1))), isArabic));
			    		returnXML.append(colVal.toString());
				    	//DELEGATING USER
				    	colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(2)), isArabic));
				    	returnXML.append(colVal.toString());
				    	//DELEGATED USER
				    	colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(3)), isArabic));
				    	returnXML.append(colVal.toString());
				    	// make sure the delegation start time is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, rs.getString(4)), isArabic));
			    		returnXML.append(colVal.toString());
			    		// make sure the delegation end time is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, rs.getString(5)), isArabic));
			    		returnXML.append(colVal.toString());
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
		    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);	
				}

    		}
    		
    		//Table 5: Operational Workflow Events Table
    		checkRecordCount(rowCount);
    		if (!(eventCategory.equals("%") || eventCategory.equals("EntityOperationManagement")))
    		{
    			//stop processing
    		}
    		else
    		{
		    	sql = getOperationalWorkflowEventsTableQuery(action, initiator, start_date, end_date);
				traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Operational Workflow Events Table = " + sql);
		
				rs = stmt.executeQuery(sql);
				
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("operationalWorkflowEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
		        
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("operationName", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("entityType", stringRequired));
				colLabel.addAttribute("Width", "3");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("container", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
				
				if (action.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
					colLabel.addAttribute("Width", "3");
	    			returnXML.append(colLabel.toString());
				}
				
				if (initiator.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("initiatorName", stringRequired));
					colLabel.addAttribute("Width", "4");
					returnXML.append(colLabel.toString());
				}
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("resultSummary", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
				
				entityName = "AUDIT_EVENT";
				try
				{
					while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
		    			//TIMESTAMP
		    			// make sure the event timestamp is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
		    			returnXML.append(colVal.toString());
		    			//OPERATION NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//ENTITY TYPE
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
		    			returnXML.append(colVal.toString());
			    		//CONTAINER
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
		    			returnXML.append(colVal.toString());
		    			
		    			if (action.equals("%"))
			    		{
			    			//ACTION
			    			columnName = "action";
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
				    		returnXML.append(colVal.toString());
			    		}
		    			
				    	if (initiator.equals("%"))
					    {
				    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
					    }
				    	
				    	//RESULT_SUMMARY: This is an i18n text
				    	columnName = "result_summary";
				    	tempColValue = rs.getString(colIndex++);
				    	if (tempColValue != null && !tempColValue.trim().equals(""))
				    	{
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(),locale), isArabic));
		    			} 
				    	else
				    	{
				    		colVal = new Tag("ColumnValue", "");
				    	}
				    	returnXML.append(colVal.toString());
				    	
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
			    		
			    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
				
    		}
    		
    		//Table 6: Entitlement Workflow Events Table
    		checkRecordCount(rowCount);
    		if (!(eventCategory.equals("%") || eventCategory.equals("EntitlementWorkflowManagement")))
    		{
    			//stop processing
    		}
    		else
    		{
		    	sql = getEntitlementWorkflowEventsTableQuery(action, initiator, start_date, end_date);
				traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Entitlement Workflow Events Table = " + sql);
		
				rs = stmt.executeQuery(sql);
				
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("entitlementWorkflowEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
		        
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("workflowName", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("entityType", stringRequired));
				colLabel.addAttribute("Width", "3");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("container", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
				
				if (action.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
					colLabel.addAttribute("Width", "3");
	    			returnXML.append(colLabel.toString());
				}
				
				if (initiator.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("initiatorName", stringRequired));
					colLabel.addAttribute("Width", "4");
					returnXML.append(colLabel.toString());
				}
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("resultSummary", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());

				entityName = "AUDIT_EVENT";
				try
				{
					while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
		    			//TIMESTAMP
		    			// make sure the event timestamp is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
		    			returnXML.append(colVal.toString());
		    			//WORKFLOW NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//ENTITY TYPE
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
		    			returnXML.append(colVal.toString());
			    		//CONTAINER
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
		    			returnXML.append(colVal.toString());

		    			if (action.equals("%"))
			    		{
			    			//ACTION
			    			columnName = "action";
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
				    		returnXML.append(colVal.toString());
			    		}
		    			
				    	if (initiator.equals("%"))
					    {
				    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
					    }
				    	
				    	//RESULT_SUMMARY: This is an i18n text
				    	columnName = "result_summary";
				    	tempColValue = rs.getString(colIndex++);
				    	if (tempColValue != null && !tempColValue.trim().equals(""))
				    	{
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(),locale), isArabic));
		    			} 
				    	else
				    	{
				    		colVal = new Tag("ColumnValue", "");
				    	}
				    	returnXML.append(colVal.toString());
				    	
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
			    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
    		}
    		
    		//Table 7: Role Membership Events Table
    		checkRecordCount(rowCount);
    		if (!(eventCategory.equals("%") || eventCategory.equals("OrgRoleManagement")))
    		{
    			//stop processing
    		}
    		else
    		{
		    	sql = getRoleMembershipEventsTableQuery(action, initiator, start_date, end_date);
				traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Role Membership Events Events Table = " + sql);
		
				rs = stmt.executeQuery(sql);
				
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("roleMembershipEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
		        
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("roleName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());

				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("personName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				if (action.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
					colLabel.addAttribute("Width", "3");
	    			returnXML.append(colLabel.toString());
				}
				
				if (initiator.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("initiatorName", stringRequired));
					colLabel.addAttribute("Width", "5");
					returnXML.append(colLabel.toString());
				}
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("resultSummary", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());

				entityName = "AUDIT_EVENT";
				try
				{
					while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
		    			//TIMESTAMP
		    			// make sure the event timestamp is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
		    			returnXML.append(colVal.toString());
		    			//ROLE NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//PERSON NAME
			    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		if (action.equals("%"))
			    		{
			    			//ACTION
			    			columnName = "action";
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
				    		returnXML.append(colVal.toString());
			    		}
				    	if (initiator.equals("%"))
					    {
				    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
					    }
				    	//RESULT_SUMMARY: This is an i18n text
				    	columnName = "result_summary";
				    	tempColValue = rs.getString(colIndex++);
				    	if (tempColValue != null && !tempColValue.trim().equals(""))
				    	{
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(),locale), isArabic));
		    			} 
				    	else
				    	{
				    		colVal = new Tag("ColumnValue", "");
				    	}
				    	returnXML.append(colVal.toString());
				    	
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
			    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
    		}
    		
    		//Table 8: Group Membership Events Table
    		checkRecordCount(rowCount);
    		if (!(eventCategory.equals("%") || eventCategory.equals("ITIMGroupManagement")))
    		{
    			//stop processing
    		}
    		else
    		{
		    	sql = getGroupMembershipEventsTableQuery(action, initiator, start_date, end_date);
				traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Group Membership Events Table = " + sql);
		
				rs = stmt.executeQuery(sql);
				
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("groupMembershipEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
    		    
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("groupName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());

				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("personName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				if (action.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
					colLabel.addAttribute("Width", "3");
	    			returnXML.append(colLabel.toString());
				}
				
				if (initiator.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("initiatorName", stringRequired));
					colLabel.addAttribute("Width", "5");
					returnXML.append(colLabel.toString());
				}
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("resultSummary", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());

				entityName = "AUDIT_EVENT";
				try
				{
					while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
		    			//TIMESTAMP
		    			// make sure the event timestamp is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
		    			returnXML.append(colVal.toString());
		    			//GROUP NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//PERSON NAME
			    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
				    	
			    		if (action.equals("%"))
			    		{
			    			//ACTION
			    			columnName = "action";
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
				    		returnXML.append(colVal.toString());
			    		}
				    	
			    		if (initiator.equals("%"))
					    {
				    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
					    }
				    	//RESULT_SUMMARY: This is an i18n text
				    	columnName = "result_summary";
				    	tempColValue = rs.getString(colIndex++);
				    	if (tempColValue != null && !tempColValue.trim().equals(""))
				    	{
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(),locale), isArabic));
		    			} 
				    	else
				    	{
				    		colVal = new Tag("ColumnValue", "");
				    	}
				    	returnXML.append(colVal.toString());
				    	
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
		    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
    		}
    	
    		//Table 9: Adoption Rule Events Table
    		checkRecordCount(rowCount);
    		if (!(eventCategory.equals("%") || eventCategory.equals("ServiceManagement")))
    		{
    			//stop processing
    		}
    		else
    		{
		    	sql = getAdoptionRuleEventsTableQuery(action, initiator, start_date, end_date);
				traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Adoption Rule Events Table = " + sql);
		
				rs = stmt.executeQuery(sql);
				
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("adoptionRuleEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
        		
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("adoptionPolicyRule", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());

				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("policyTarget", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				if (action.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
					colLabel.addAttribute("Width", "5");
	    			returnXML.append(colLabel.toString());
				}
				
				if (initiator.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("initiatorName", stringRequired));
					colLabel.addAttribute("Width", "5");
					returnXML.append(colLabel.toString());
				}
					
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("resultSummary", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());

				entityName = "AUDIT_EVENT";
				try
				{
					while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
		    			//TIMESTAMP
		    			// make sure the event timestamp is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
		    			returnXML.append(colVal.toString());
		    			//ADOPTION POLICY RULE NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//POLICY TARGET
			    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
				    	
			    		if (action.equals("%"))
			    		{
			    			//ACTION
			    			columnName = "action";
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
				    		returnXML.append(colVal.toString());
			    		}
			    		
			    		if (initiator.equals("%"))
					    {
				    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
					    }
				    	//RESULT_SUMMARY: This is an i18n text
				    	columnName = "result_summary";
				    	tempColValue = rs.getString(colIndex++);
				    	if (tempColValue != null && !tempColValue.trim().equals(""))
				    	{
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(),locale), isArabic));
		    			} 
				    	else
				    	{
				    		colVal = new Tag("ColumnValue", "");
				    	}
				    	returnXML.append(colVal.toString());
				    	
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
		    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
    		}
    		
    		//Table 10: Runtime Events Table
    		checkRecordCount(rowCount);
    		// Print this table only if the event category is RuntimeEvent or "ALL" and the initiator is only "ALL"
    		if ( !((eventCategory.equals("%") || eventCategory.equals("RuntimeEvent"))&& initiator.equals("%"))) 
    		{
    			//stop processing
    		}
    		else
    		{
		    	sql = getRuntimeEventsTableQuery(action, initiator, start_date, end_date);
				traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Runtime Events Table = " + sql);
		
				rs = stmt.executeQuery(sql);
				
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("runtimeEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
 				if (action.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
					colLabel.addAttribute("Width", "5");
	    			returnXML.append(colLabel.toString());
				}

 				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
 				colLabel.addAttribute("Width", "5");
 				returnXML.append(colLabel.toString());
				
				entityName = "AUDIT_EVENT";
				try
				{
					while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
		    			
		    			if (action.equals("%"))
			    		{
			    			//ACTION
			    			columnName = "action";
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
				    		returnXML.append(colVal.toString());
			    		}

		    			//TIMESTAMP
		    			// make sure the event timestamp is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, rs.getString(colIndex++)), isArabic));
		    			returnXML.append(colVal.toString());
			    		
				    	
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
		    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
    		}
    		
    	}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}

    	checkRecordCount(rowCount);

    	returnXML.append(body.close());
    	returnXML.append(page.close());
    	returnXML.append(pages.close());
    	
    	return returnXML.toString();
    }

    
    /*
     * Builds the CSV text of the audit event report, one section per event category,
     * by iterating through the records of the audit event tables.
     */    
    private String generateCSVAuditEventReport(Connection conn, Vector userInputConditions, Vector userInputValues, Vector userInputSummary, Locale locale, Double userOffset) throws SQLException  {
        
   
        StringBuffer returnXML = new StringBuffer();
        I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
        int colIndex = 1;
        String entityName = null, columnName = null, tempColValue = null, input = "", sql = null;
        Statement stmt = null;
        ResultSet rs = null;
        Tag columntable = null;
        Tag title = null;
        Tag colLabel = null;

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

        Object[] userInputSummaryArr = null;

        for (int j = 0; j < userInputSummary.size(); j++) {
            userInputSummaryArr = (Object[]) userInputSummary.get(j);

            input = userInputSummaryArr[0] + " = " + userInputSummaryArr[1];
            returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("userInputInHeader")) + QUOTE + COMMA);
            returnXML.append(QUOTE + processDoubleQuotes(input) + QUOTE);
            returnXML.append(END_OF_LINE);
        }

        int userInputCount = userInputValues.size();
        Object[] userInputValuesArr = null;

        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            for (int i = 0; i < userInputCount; i++) {

                userInputValuesArr = (Object[]) userInputValues.get(i);
                    traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "entity=" + userInputValuesArr[0] + "column=" + userInputValuesArr[1] + "operator=" + userInputValuesArr[2] + "value=" + userInputValuesArr[3]);
            }
        }

        returnXML.append(END_OF_LINE);
        
        userInputCount = userInputValues.size();
        userInputValuesArr = null;
        
        for (int i = 0; i < userInputCount; i++) {
            userInputValuesArr = (Object[]) userInputValues.get(i);

            if ((userInputValuesArr[3].toString()).equals(UserInputUtil.ANY) || (userInputValuesArr[3].toString().trim()).equals("*")) {
                userInputValuesArr[3] = "%";
            }
        }
        
        String eventCategory = ((Object[]) userInputValues.get(0))[3] + "";
        String action        = ((Object[]) userInputValues.get(1))[3] + "";
        String initiator     = ((Object[]) userInputValues.get(2))[3] + "";
        String start_date    = ((Object[]) userInputValues.get(3))[3] + "";
        String end_date      = ((Object[]) userInputValues.get(4))[3] + "";

        stmt = conn.createStatement();

        try {
            // Generate the CSV for audit_event_summary

            if (eventCategory.equals("%") || (!eventCategory.equals("EntitlementWorkflowManagement") && !eventCategory.equals("EntityOperationManagement") && !eventCategory.equals("RuntimeEvent"))) {
                sql = getAuditEventSummaryTableQuery(eventCategory, action, initiator, start_date, end_date);

                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "Query For Audit Event Summary Table = " + sql);

                rs = stmt.executeQuery(sql);

                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("auditEventSummary")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                // Add all column titles
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);

                if (eventCategory.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("eventCategory")) + QUOTE + COMMA);
                }

                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("entityName")) + QUOTE + COMMA);
                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("entityType")) + QUOTE + COMMA);
                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("container")) + QUOTE + COMMA);

                if (action.equals("%")) {
                    returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                if (initiator.equals("%") && (!eventCategory.equals("RuntimeEvent")||!eventCategory.equals("Authentication"))) {
                    returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("initiatorName")) + QUOTE + COMMA);
                }

                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("resultSummary")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);
                entityName = "AUDIT_EVENT";

                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        if (eventCategory.equals("%")) {
                            columnName = "itim_event_category";
                            returnXML.append( QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(), locale)) + QUOTE + COMMA);
                        }
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        if (action.equals("%")) {
                            columnName = "action";
                            returnXML.append(QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." +rs.getString(colIndex++)).toLowerCase(), locale))+ QUOTE + COMMA);
                        }
                        if (initiator.equals("%") && (!eventCategory.equals("RuntimeEvent")||!eventCategory.equals("Authentication"))) {
                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) +  QUOTE + COMMA);
                        }
                        columnName = "result_summary";
                        tempColValue = rs.getString(colIndex++);
                        if ((tempColValue == null) || (tempColValue.trim().equals(""))) {
                        	returnXML.append(QUOTE + processDoubleQuotes(tempColValue) + QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append(QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(), locale)) + QUOTE + END_OF_LINE);
                        }
                        
                    }
                    returnXML.append(END_OF_LINE);
                    returnXML.append(END_OF_LINE);

                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }


            if ((eventCategory.equals("%") || eventCategory.equals("PersonManagement")) && (action.equals("%") || action.equals("Transfer"))) {
                sql = getPersonTransferEventsTableQuery(eventCategory, action, initiator, start_date, end_date);
                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "Query For Person Transfer Events table = " + sql);

                rs = stmt.executeQuery(sql);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personTransferEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personName")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("oldContainer")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("newContainer")) + QUOTE);

                if (initiator.equals("%")) {
                    returnXML.append(COMMA + QUOTE + processDoubleQuotes(adhoclabels.getMessage("initiatorName")) + QUOTE);
                }

                returnXML.append(END_OF_LINE);
                returnXML.append(END_OF_LINE);

                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE);

                        if (initiator.equals("%")) {
                            returnXML.append(COMMA +  QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append(END_OF_LINE);
                        }
                    }

                    returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);

                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }

            // Generate the CSV for account management events
            if (eventCategory.equals("%") || eventCategory.equals("AccountManagement")) {
                sql = getAccountManagementEventsTableQuery(action, initiator, start_date, end_date);
                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "Query For Account Management Events table = " + sql);

                rs = stmt.executeQuery(sql);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountManagementEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountName")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("serviceName")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("entityType")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("ownerName")) + QUOTE);

                if (action.equals("%")) {
                    returnXML.append(COMMA + QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                returnXML.append(END_OF_LINE);
                returnXML.append(END_OF_LINE);

                entityName = "AUDIT_EVENT";

                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) +QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) +  QUOTE);

                        if (action.equals("%")) {
                            columnName = "action";
                            returnXML.append(COMMA + QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(), locale)) +QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append(END_OF_LINE);
                        }
                    }
                    returnXML.append(END_OF_LINE);
                    returnXML.append(END_OF_LINE);

                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }


            // Generate the CSV for Delegate Authority events
            if (eventCategory.equals("%") || eventCategory.equals("DelegateAuthority")) {
                sql = getDelegateAuthorityEventsTableQuery(action, initiator, start_date, end_date);
                traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Delegate Authority Events table = " + sql);

                rs = stmt.executeQuery(sql);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("delegateAuthorityEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("delegatingUser")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("delegatedUser")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("delegationStartTime")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("delegationEndTime")) + QUOTE + END_OF_LINE);

                returnXML.append(END_OF_LINE);

                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append( QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + END_OF_LINE);
                    }
	                returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);
                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }


            // Generate the CSV for Operational Workflow events
            if (eventCategory.equals("%") || eventCategory.equals("EntityOperationManagement")) {
                sql = getOperationalWorkflowEventsTableQuery(action, initiator, start_date, end_date);
                traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Operational Workflow Events table = " + sql);
                rs = stmt.executeQuery(sql);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("operationalWorkflowEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("operationName")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("entityType")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("container")) + QUOTE + COMMA);

                if (action.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                if (initiator.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("initiatorName")) + QUOTE + COMMA );
                }

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("resultSummary")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                entityName = "AUDIT_EVENT";
                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);

                        if (action.equals("%")) {
                           columnName = "action";
                           returnXML.append(QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." +rs.getString(colIndex++)).toLowerCase(), locale)) + QUOTE + COMMA);
                        }
                        if (initiator.equals("%")){
                           returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        }
                        columnName = "result_summary";
                        tempColValue = rs.getString(colIndex++);
                        if ((tempColValue == null) || (tempColValue.trim().equals(""))) {
                            returnXML.append(QUOTE + processDoubleQuotes(tempColValue) + QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append(QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(), locale)) + QUOTE + END_OF_LINE);
                        }

                    }
	                returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);
                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }

            // Generate the CSV for Entitlement Workflow events
            if (eventCategory.equals("%") || eventCategory.equals("EntitlementWorkflowManagement")) {
                sql = getEntitlementWorkflowEventsTableQuery(action, initiator, start_date, end_date);
                traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Entitlement Workflow Events table = " + sql);
                rs = stmt.executeQuery(sql);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("entitlementWorkflowEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("workflowName")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("entityType")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("container")) + QUOTE + COMMA);

                if (action.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                if (initiator.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("initiatorName")) + QUOTE + COMMA);
                }

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("resultSummary")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                entityName = "AUDIT_EVENT";

                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++)))  + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);

                        if (action.equals("%")) {
                            columnName = "action";
                            returnXML.append(QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." +rs.getString(colIndex++)).toLowerCase(), locale)) + QUOTE + COMMA);
                        }

                        if (initiator.equals("%"))  {
                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        }

                        columnName = "result_summary";
                        tempColValue = rs.getString(colIndex++);

                        if ((tempColValue == null) || (tempColValue.trim().equals(""))) {
                            returnXML.append(QUOTE + processDoubleQuotes(tempColValue) + QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append(QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(), locale)) + QUOTE + END_OF_LINE);
                        }
                    }
	                returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);
                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }


            // Generate the CSV for Role Membership events
            if (eventCategory.equals("%") || eventCategory.equals("OrgRoleManagement")) {
                sql = getRoleMembershipEventsTableQuery(action, initiator, start_date, end_date);
                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "Query For Role Membership Events table = " + sql);
                rs = stmt.executeQuery(sql);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("roleMembershipEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("roleName")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personName")) + QUOTE + COMMA);

                if (action.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                if (initiator.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("initiatorName")) + QUOTE + COMMA);
                }

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("resultSummary")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                entityName = "AUDIT_EVENT";

                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);

                        if (action.equals("%")) {
                            columnName = "action";
                            returnXML.append(QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." +rs.getString(colIndex++)).toLowerCase(), locale)) + QUOTE + COMMA);
                        }

                        if (initiator.equals("%")){
                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        }

                        columnName = "result_summary";
                        tempColValue = rs.getString(colIndex++);

                        if ((tempColValue == null) || (tempColValue.trim().equals(""))) {
                            returnXML.append(QUOTE + processDoubleQuotes(tempColValue) + QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append( QUOTE + Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(), locale) + QUOTE + END_OF_LINE);
                        }
                    }
	                returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);
                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }

            // Generate the CSV for Group Membership events
            if (eventCategory.equals("%") || eventCategory.equals("ITIMGroupManagement")) {
                sql = getGroupMembershipEventsTableQuery(action, initiator, start_date, end_date);

                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "Query For Group Membership Events table = " + sql);
                rs = stmt.executeQuery(sql);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("groupMembershipEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("groupName")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personName")) + QUOTE + COMMA);

                if (action.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                if (initiator.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("initiatorName")) + QUOTE + COMMA);
                }

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("resultSummary")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                entityName = "AUDIT_EVENT";
                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        returnXML.append( QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append( QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);

                        if (action.equals("%")) {
                            columnName = "action";
                            returnXML.append( QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." +rs.getString(colIndex++)).toLowerCase(), locale)) + QUOTE + COMMA);
                        }

                        if (initiator.equals("%")) {
                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        }

                        columnName = "result_summary";
                        tempColValue = rs.getString(colIndex++);

                        if ((tempColValue == null) || (tempColValue.trim().equals(""))) {
                            returnXML.append(QUOTE + processDoubleQuotes(tempColValue) + QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append(QUOTE +  processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(), locale)) + QUOTE + END_OF_LINE);
                        }
                    }
	                returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);
                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }

            // Generate the CSV for ADOPTION RULE events
            if (eventCategory.equals("%") || eventCategory.equals("ServiceManagement")) {
                sql = getAdoptionRuleEventsTableQuery(action, initiator, start_date, end_date);
                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "Query For Adoption Rule Events table = " + sql);

                rs = stmt.executeQuery(sql);

                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("adoptionRuleEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("adoptionPolicyRule")) + QUOTE + COMMA);
                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("policyTarget")) + QUOTE + COMMA);

                if (action.equals("%")) {
                    returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                if (initiator.equals("%")) {
                    returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("initiatorName")) + QUOTE + COMMA);
                }

                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("resultSummary")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                entityName = "AUDIT_EVENT";
                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append( QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        returnXML.append( QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append (QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);

                        if (action.equals("%")) {
                            columnName = "action";
                            returnXML.append( QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." +rs.getString(colIndex++)).toLowerCase(), locale)) + QUOTE + COMMA);
                        }

                        if (initiator.equals("%")) {
                            returnXML.append( QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        }

                        columnName = "result_summary";
                        tempColValue = rs.getString(colIndex++);

                        if ((tempColValue == null) || (tempColValue.trim().equals(""))) {
                            returnXML.append(QUOTE + processDoubleQuotes(tempColValue) + QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append(QUOTE +  processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(), locale)) + QUOTE + END_OF_LINE);
                        }
                    }
	                returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);
                    
                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }

            if ((eventCategory.equals("%") || eventCategory.equals("RuntimeEvent")) && (initiator.equals("%"))) {
                sql = getRuntimeEventsTableQuery(action, initiator, start_date, end_date);

                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "Query For Runtime Events table = " + sql);

                rs = stmt.executeQuery(sql);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("runtimeEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                if (action.equals("%")) {
                    returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE);

                returnXML.append(END_OF_LINE);
                returnXML.append(END_OF_LINE);

                entityName = "AUDIT_EVENT";

                try {
                    while (rs.next()) {
                        colIndex = 1;

                        if (action.equals("%")) {
                            columnName = "action";
                            returnXML.append( QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." +rs.getString(colIndex++)).toLowerCase(), locale))  + QUOTE + COMMA);
                        }

                        returnXML.append( QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(END_OF_LINE);
                    }

                    returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);

                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }
        } finally {
            DBConnectionManager.safeClose(stmt);
        }
        return returnXML.toString();
    }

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
		QueryParser qp = new QueryParser(reportTemplate.getReportXML().getQuery()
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
		Tag copyright = new Tag("copyright", adhoclabels.getMessage(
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

		QueryParser qpForModifiedQuery = new QueryParser(query.toString());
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

				ColumnWrapper cw = schemaManager.getResolvedEntityAttribute(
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

	/**
	 * Fetches the report data for the given template and user input; the connection is closed afterwards.
	 * ACIs are not applied for system administrators or when ACI enforcement is off.
	 * */
	private String fetchReportData(Connection conn, AuthenticationObject signedToken, AdhocReportTemplate reportTemplate, Vector userInputConditions, Vector userInputValues, Vector userInputSummary, Locale locale, Double userOffset, String format) throws AdhocReportException, RemoteException, SQLException, NamingException, CreateException, RemoveException, IOException, ApplicationException, FilterConversionSQLException {
		PlatformSigner  signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		
		String retval=null;
		try {
			boolean isSystemAdministrator = SynchronizationHelper.isSystemAdministrator(userDN) || !Helper.enforceACIs();
			retval =  fetchData(reportTemplate,isSystemAdministrator,signedToken,conn, userInputConditions, userInputValues, userInputSummary, locale, format, userOffset);
		} finally {
			SynchronizationHelper.closeJdbcConnection(conn);
		}
		return retval;
	}
	
	
	

	// This method creates a 'count(*)' equivalent sql from the given query, without its 'order by' part.
	private String createCountQuery (String query) {
		StringBuffer retval = new StringBuffer("select count(*) from ");

		int idx = query.toLowerCase().indexOf(" from ");
		retval.append(query.substring(idx+6));
		
		idx = retval.toString().toLowerCase().indexOf(" order by ");
		if (idx != -1)
			retval = new StringBuffer(retval.toString().substring(0,idx));
		
        return retval.toString();
	}

	// checks if number of records to be fetched does not exceed max records which is picked from ui.properties file. The maximum stays 0 if the property cannot be read.
	private void checkRecordCount(int record_count) throws AdhocReportException {
		final String METHOD_NAME = "checkRecordCount";
		int maxRecords = 0;
		try
		{
            String maxRecordsStr = PropertiesManager.gInstance().getProperties("enrole.ui").getProperty("enrole.ui.report.maxRecordsInReport");
			if(maxRecordsStr != null){
				maxRecords = Integer.parseInt(maxRecordsStr);
			}
			
		}catch(IOException e)
		{
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, METHOD_NAME, e, "property file ui.properties not found" );
		}catch(NumberFormatException nfe){
			//ignore: maxRecords stays 0
		}
		if(record_count > maxRecords){
			AdhocReportException e = new AdhocReportException("com.ibm.itim.adhocreport.REPORT_EXCEEDS_MAX_RECORDS");
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, METHOD_NAME,e, e.getMessage());
			throw e;
		}
	}

	private boolean isITIMTable (String str, Connection connection) throws SQLException {

    	final String METHOD_NAME = "isITIMTable";

		boolean result = true;
		traceLogger.text(Level.DEBUG_MAX,CLASS_NAME, METHOD_NAME, "Arg = " + str);
		if (str.indexOf('.') > 0) {
			str = str.substring(0, str.indexOf('.'));
		}

		String sqlQuery = "SELECT ENTITY_COLUMN.TABLE_NAME FROM ENTITY_COLUMN";

		Statement statement = connection.createStatement();

		try {
			ResultSet resultSet = statement.executeQuery(sqlQuery);
			
			try
			{
				while (resultSet.next()) {
					if (str.equalsIgnoreCase(resultSet.getString(1))) {
						
						result = false;
						
					}
				}
				
			}
    		finally { DBConnectionManager.safeClose(resultSet);}
		}
    	finally { DBConnectionManager.safeClose(statement);}

		return(result);
	}
	
	private boolean isITIMEntity (String str) throws SQLException, NamingException {

    	final String METHOD_NAME = "isITIMEntity";

		boolean result = false;
		traceLogger.text(Level.DEBUG_MAX,CLASS_NAME, METHOD_NAME, "Arg = " + str);
		
		String sqlQuery = "SELECT count(ENTITY_COLUMN.TABLE_NAME) FROM ENTITY_COLUMN where \tENTITY_NAME = ? AND ATTRIBUTE_NAME ='DN'";
		Connection connection =   DBConnectionManager.getConnection();
		try {
		PreparedStatement statement = connection.prepareStatement(sqlQuery);
		
			try
			{
				statement.setString(1, str);
				ResultSet resultSet = statement.executeQuery();
				
				try
				{
					while (resultSet.next()) {
						
						if (0 < resultSet.getInt(1) ) {
							
							result = true;
							
						}
					}
					
				}
	    		finally { DBConnectionManager.safeClose(resultSet);}
	    		
			}
			finally { DBConnectionManager.safeClose(statement);}
	    	
		   	
		} finally {
			DBConnectionManager.safeClose(connection);
		}
		return(result);
	}


	// This method determines columns to be suppressed based on the user's input values for the report conditions.
	private HashMap getColumnsToBeRemoved(int reportID, Vector userInputValues, AuthenticationObject signedToken) throws ApplicationException, RemoteException, NamingException, CreateException, SQLException {
		
		HashMap columnsToBeSuppressed = UserInputUtil.getColumnsToBeSuppressed();
		HashMap removeFromReport = new HashMap();
		
        ReportWrapper report 		 = getReportInfo(signedToken,reportID);
        String reportsubtype  =  report.getReportSubtype();
        if(reportsubtype.equals("outofbox") == false){
        	
        	return removeFromReport;
        }
        
		
		String entity = "",column = "";
		for (int userInputCount = 1; userInputCount <= userInputValues.size();userInputCount++) {
			Object[] userInputValuesArr = (Object[])userInputValues.get(userInputCount-1);
			entity = (String)userInputValuesArr[0];
			column = (String)userInputValuesArr[1];
			String widget = UserInputUtil.getWidget(entity,column);
			String userInputValue = (String) userInputValuesArr[3];
			if (widget.equals("date")) {
				continue;
			} else if (widget.equals("dropdown") || widget.equals("aciCategoryDropdown") || widget.equals("aciTargetDropdown") || widget.equals("searchServicetype")) {

				// retain all columns in report if 'Any' is selected
				if( UserInputUtil.ANY.equals( userInputValue ) )
					continue;
				
				if (removeFromReport.containsKey(entity)) {
					String[] existingList = (String[])removeFromReport.get(entity);
					String[] newColumnsArray = new String[1+existingList.length];
					int totalCount=0;
					newColumnsArray[totalCount++] = column;
					for(int i=0;i<existingList.length;i++){
						newColumnsArray[totalCount++] = existingList[i];
					}
					removeFromReport.put(entity, newColumnsArray);
				} else {
					removeFromReport.put(entity, new String[] {column});
				}
			} else if (widget.equals("text")) {
				if (userInputValue.indexOf("*") > -1) {
					continue;
				}
				if (removeFromReport.containsKey(entity)) {
					String[] existingList = (String[])removeFromReport.get(entity);
					String[] newColumnsArray = new String[1+existingList.length];
					int totalCount=0;
					newColumnsArray[totalCount++] = column;
					for(int i=0;i<existingList.length;i++){
						newColumnsArray[totalCount++] = existingList[i];
					}
					removeFromReport.put(entity, newColumnsArray);
				} else {
					removeFromReport.put(entity, new String[] {column});
				}
			} else {
				String[] columnsList = (String[])columnsToBeSuppressed.get((entity+"."+column).toLowerCase());
				if (columnsList != null && !UserInputUtil.ANY.equals(userInputValue)) {
					
					Vector newColumnsList = new Vector();
					for (int i=0; i < columnsList.length; i++) {
					
						String columnTemp = columnsList[i];
						if (column.equalsIgnoreCase((String)userInputValuesArr[1])) {
							newColumnsList.add(columnTemp);
						}
					}
					if (removeFromReport.containsKey(entity)) {
						String[] existingList = (String[])removeFromReport.get(entity);
						
						String[] newColumnsArray = new String[newColumnsList.size()+existingList.length];
						
						int totalCount=0;						
						for(int j=0;j<newColumnsList.size();j++)
							newColumnsArray[totalCount++] = (String)newColumnsList.get(j);
						for(int i=0;i<existingList.length;i++){
							newColumnsArray[totalCount++] = existingList[i];
						}
						removeFromReport.put(entity, newColumnsArray);
					} else {
						String[] newColumnsArray = new String[newColumnsList.size()];
						for(int j=0;j<newColumnsList.size();j++)
							newColumnsArray[j] = (String)newColumnsList.get(j);
						removeFromReport.put(entity,newColumnsArray);
					}
					
					
					
					//Also suppress REQUESTEE_NAME for the process requestee
					if ((new StringBuffer().append(entity).append(".").append(column).toString()).toLowerCase().equals("process.requestee")) {
						if (removeFromReport.containsKey("PROCESS")) {
							String[] existingList = (String[])removeFromReport.get("PROCESS");
							
							String[] newColumnsArray = new String[newColumnsList.size()+existingList.length];
							
							int totalCount=0;						
							for(int j=0;j<newColumnsList.size();j++)
								newColumnsArray[totalCount++] = "REQUESTEE_NAME";
							for(int i=0;i<existingList.length;i++){
								newColumnsArray[totalCount++] = existingList[i];
							}
							removeFromReport.put(entity, newColumnsArray);
						} else {
							String[] newColumnsArray = new String[]{"REQUESTEE_NAME"};
							removeFromReport.put("PROCESS",newColumnsArray);
						}
					}
					
					//Also suppress REQUESTER_NAME for the process requester
					if ((new StringBuffer().append(entity).append(".").append(column).toString()).toLowerCase().equals("process.requester")) {
						if (removeFromReport.containsKey("PROCESS")) {
							String[] existingList = (String[])removeFromReport.get("PROCESS");
							
							String[] newColumnsArray = new String[newColumnsList.size()+existingList.length];
							
							int totalCount=0;						
							for(int j=0;j<newColumnsList.size();j++)
								newColumnsArray[totalCount++] = "REQUESTER_NAME";
							for(int i=0;i<existingList.length;i++){
								newColumnsArray[totalCount++] = existingList[i];
							}
							removeFromReport.put(entity, newColumnsArray);
						} else {
							String[] newColumnsArray = new String[]{"REQUESTER_NAME"};
							removeFromReport.put("PROCESS",newColumnsArray);
						}
					}
					if ((new StringBuffer().append(entity).append(".").append(column).toString()).toLowerCase().equals("rootprocessview.requester")) {
						if (removeFromReport.containsKey("PROCESS")) {
							String[] existingList = (String[])removeFromReport.get("PROCESS");
							
							String[] newColumnsArray = new String[newColumnsList.size()+existingList.length];
							
							int totalCount=0;						
							for(int j=0;j<newColumnsList.size();j++)
								newColumnsArray[totalCount++] = "REQUESTER_NAME";
							for(int i=0;i<existingList.length;i++){
								newColumnsArray[totalCount++] = existingList[i];
							}
							removeFromReport.put(entity, newColumnsArray);
						} else {
							String[] newColumnsArray = new String[]{"REQUESTER_NAME"};
							removeFromReport.put("ROOTPROCESSVIEW",newColumnsArray);
						}
					}
					//Also suppress REQUESTER_NAME for person.dn
					if ((new StringBuffer().append(entity).append(".").append(column).toString()).toLowerCase().equals("person.dn")) {
						if (removeFromReport.containsKey("PROCESS")) {
							String[] existingList = (String[])removeFromReport.get("PROCESS");
							
							String[] newColumnsArray = new String[newColumnsList.size()+existingList.length];
							
							int totalCount=0;						
							for(int j=0;j<newColumnsList.size();j++)
								newColumnsArray[totalCount++] = "REQUESTER_NAME";
							for(int i=0;i<existingList.length;i++){
								newColumnsArray[totalCount++] = existingList[i];
							}
							removeFromReport.put(entity, newColumnsArray);
						} else {
							String[] newColumnsArray = new String[]{"REQUESTER_NAME"};
							removeFromReport.put("PROCESS",newColumnsArray);
						}
					}
					
				}
			}
		}
		return removeFromReport;
		}
  
    //Returns whether the given attribute of the entity is among the columns to be suppressed
	private boolean checkIfToBeSuppressed(String entity, String attribute, HashMap removeFromReport) {
		if(removeFromReport.get(entity) == null) return false;
		else {
			String[] columnsList = (String[])removeFromReport.get(entity);
			for(int i=0;i<columnsList.length;i++){
				if(columnsList[i].equalsIgnoreCase(attribute))
				{
					return true;
				}
			}
			return false;
		}
	}
	
	// Doubles single quotes so that the value can be placed inside an SQL string literal.
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

	private boolean isPresent(Vector indexOfRemoveFromReport, int value){
		for(int i=0;i<indexOfRemoveFromReport.size();i++){
			Integer index = (Integer)indexOfRemoveFromReport.get(i);
			if(index.intValue() == value)
				return  true;
		}
		return false;
	}
	
	/* ************************************************
	 * Method for Audit and Runtime events reporting **
	 **************************************************/

		
	// method to generate AuditEventSummaryTable query given category, action and initiator
    private String getAuditEventSummaryTableQuery( String eventCategory, String action, String initiator, String start_date, String end_date) {

		StringBuffer sql = new StringBuffer(" SELECT ");

		sql.append("AUDIT_EVENT").append(".").append("timestamp").append(", ");
		if( eventCategory.equals( "%" ) )
			sql.append("AUDIT_EVENT").append(".").append("itim_event_category").append(", ");
		sql.append("AUDIT_EVENT").append(".").append("entity_name").append(", ").
			append("AUDIT_EVENT").append(".").append("entity_type").append(", ").
			append("AUDIT_EVENT").append(".").append("container_name").append(", ");
		if( action.equals( "%" ) )
			sql.append("AUDIT_EVENT").append(".").append("action").append(", ");
		if( initiator.equals( "%" ) && ( !eventCategory.equals( "RuntimeEvent" ) || !eventCategory.equals( "Authentication" ) ) )
			sql.append("PERSON_CN").append(".").append("CN").append(",  ");
		sql.append("AUDIT_EVENT").append(".").append("result_summary");

		sql.append("   FROM ").append("AUDIT_EVENT").append(", ").
			append("PERSON_CN").append(", ").
			append("ACCOUNT_OWNER");

		sql.append("\tWHERE ").append("PERSON_CN").append(".").
			append("DN").append(" LIKE '").append(quoteLiteral(initiator)).append("'").
			append("   AND ").append("PERSON_CN").append(".").
			append("DN").append(" = ").append("ACCOUNT_OWNER").append(".").
			append("OWNER").append("   AND ").append("ACCOUNT_OWNER").append(".").
			append("DN").append(" = ").append("AUDIT_EVENT").append(".").
			append("initiator_dn").append("   AND ").append("AUDIT_EVENT").append(".").
			append("itim_event_category").append(" LIKE '").
			append(quoteLiteral(eventCategory)).
			append("'");
		
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("action").append(" LIKE '").
		append(quoteLiteral(action)).
		append("'");
		
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" > '").
		append(quoteLiteral(start_date)).
		append("'");
		
		
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" < '").
		append(quoteLiteral(end_date)).
		append("'");
		
		sql.append("\tAND  ").append("AUDIT_EVENT").append(".").
		
		append("itim_event_category").append(" <> '").append("EntityOperationManagement").append("'");
		sql.append("\tAND  ").append("AUDIT_EVENT").append(".").
		append("itim_event_category").append(" <> '").append("EntitlementWorkflowManagement").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("AddAdoptionRule").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("DeleteAdoptionRule").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("ModifyAdoptionRule").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("AddMember").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("RemoveMember").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("AddMember").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("RemoveMember").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("Transfer").append("'");
		
		
		// add authentication events if the category is all or Authentication
		sql.append(getAuthenticationUnionQueryForAuditEventSummaryTable(eventCategory, action, initiator, start_date, end_date));
		
		return sql.toString();

    }


    // method to generate Runtime Events Summary query
    private String getRuntimeEventsTableQuery( String action, String initiator, String start_date, String end_date) {
		action = quoteLiteral(action);
		start_date = quoteLiteral(start_date);
		end_date = quoteLiteral(end_date);


		StringBuffer sql = new StringBuffer("SELECT ");

		// selected columns
		if( action.equals( "%" ) )
			sql.append("AUDIT_EVENT").append(".").append("action").append(", ");
		sql.append("AUDIT_EVENT").append(".").append("timestamp");

		sql.append("   FROM ").append("AUDIT_EVENT");

		sql.append("\tWHERE ");

		// action
		sql.append("AUDIT_EVENT").append(".").
			append("action").append(" LIKE '").
			append(action).	append("'");
		
		// timestamp
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" > '").
		append(start_date).
		append("'");
		
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" < '").
		append(end_date).
		append("'");

		// restrict to runtime event
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
			append("itim_event_category").append(" LIKE '").
			append("RuntimeEvent").append("'");
		
		return sql.toString();
    }

    
    /**
	 * Union part of the audit event summary query for Authentication events.
	 * Returns an empty string unless the audit category is Authentication or all (%).
	 */
	private String getAuthenticationUnionQueryForAuditEventSummaryTable(
			String eventCategory, String action, String initiator, String start_date, String end_date) {
		if( !( eventCategory.equals( "%" ) || eventCategory.equals( "Authentication" ) ) )
			return "";
		action = quoteLiteral(action);
		initiator = quoteLiteral(initiator);
		start_date = quoteLiteral(start_date);
		end_date = quoteLiteral(end_date);

		StringBuffer sql = new StringBuffer("  UNION ALL SELECT ");

		sql.append("AUDIT_EVENT").append(".").append("timestamp").append(", ");
		if( eventCategory.equals( "%" ) )
			sql.append("AUDIT_EVENT").append(".").append("itim_event_category").append(", ");
		sql.append("AUDIT_EVENT").append(".").append("entity_name").append(", ").
			append("AUDIT_EVENT").append(".").append("entity_type").append(", ").
			append("AUDIT_EVENT").append(".").append("container_name").append(", ");
		if( action.equals( "%" ) )
			sql.append("AUDIT_EVENT").append(".").append("action").append(", ");
		if( initiator.equals( "%" ) )
			sql.append("PERSON_CN").append(".").append("CN").append(", ");
		sql.append("AUDIT_EVENT").append(".").append("result_summary");

		sql.append("   FROM ").append("AUDIT_EVENT").append(", ").
			append("PERSON_CN").append(", ").
			append("ACCOUNT").append(", ").
			append("ACCOUNT_OWNER");

		sql.append("\tWHERE ");

		// action
		sql.append("AUDIT_EVENT").append(".").
			append("action").append(" LIKE '").append(action).append("'");
		
		// timestamp
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" > '").append(start_date).append("'");
		
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" < '").append(end_date).append("'");

		// restrict to authentication
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
			append("itim_event_category").append(" LIKE '").
			append("Authentication").append("'");

		// the initiator is found through the account whose id is the event's entity name
		sql.append("\tAND ").append("PERSON_CN").append(".").
			append("DN").append(" LIKE '").
			append(initiator).
			append("'");

		sql.append("\tAND ").append("ACCOUNT").append(".").
				append("DN").append("=").
				append("ACCOUNT_OWNER").append(".").
				append("DN").

			append("\tAND ").append("PERSON_CN").append(".").
				append("DN").append("=").
				append("ACCOUNT_OWNER").append(".").
				append("OWNER").

			append("\tAND ").append("\tUPPER(").append("AUDIT_EVENT").append(".").
				append("entity_name").append(")").append("=").
			append("\tUPPER(").append("ACCOUNT").append(".").
				append("ERUID").append(")");

		return sql.toString();
	}

    // method to generate PersonTransferEventsTable query
    private String getPersonTransferEventsTableQuery( String eventCategory, String action, String initiator, String start_date, String end_date) {
		initiator = quoteLiteral(initiator);
		start_date = quoteLiteral(start_date);
		end_date = quoteLiteral(end_date);

		StringBuffer sql = new StringBuffer(" SELECT ");

		sql.append("AUDIT_EVENT").append(".").append("timestamp").append(", ").
			append("AUDIT_EVENT").append(".").append("entity_name").append(", ").
			append("AUDIT_EVENT").append(".").append("container_name").append(", ").
			append("audit_mgmt_target").append(".").append("target_entity_name");
		if( initiator.equals( "%" ) )
			sql.append(", ").append("PERSON_CN").append(".").append("CN");

		sql.append("   FROM ").append("AUDIT_EVENT").append(", ").
			append("PERSON_CN").append(", ").
			append("ACCOUNT_OWNER").append(", ").
			append("audit_mgmt_target");

		// where clauses for join conditions
		sql.append("\tWHERE ").
			append("AUDIT_EVENT").append(".").
				append("itim_event_category").append(" LIKE '").
				append("PersonManagement").append("'");

		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
			append("action").append(" LIKE '").
			append( "Transfer" ).append("'");
		
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" > '").
		append(start_date).
		append("'");
		
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" < '").
		append(end_date).
		append("'");

		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
			append("id").append(" = ").
			append("audit_mgmt_target").append(".").
				append("event_id");

		sql.append("   AND ").append("PERSON_CN").append(".").
			append("DN").append(" LIKE '").
			append(initiator).
			append("'");

		sql.append("   AND ").append("PERSON_CN").append(".").
			append("DN").append(" = ").
			append("ACCOUNT_OWNER").append(".").
			append("OWNER").

		append("   AND ").append("ACCOUNT_OWNER").append(".").
			append("DN").append(" = ").
			append("AUDIT_EVENT").append(".").
			append("initiator_dn");

		return sql.toString();
    }

	/**
	 * Account Management Audit Events table SQL string
	 *
	 * @param action - Action to be used in the query filter
	 * @param initiator - Initiator to be used in the query filter
	 * @param start_date - Start date to be used in the query filter
	 * @param end_date - End date to be used in the query filter
	 */
	private String getAccountManagementEventsTableQuery(String action,
			String initiator,
			String start_date,
			String end_date) {

		// Values are escaped before they are put into the LIKE and comparison literals below. "%"
		// is left as it is and still works as the LIKE wildcard meaning all.
		action = escapeSingleQuotes(action);
		initiator = escapeSingleQuotes(initiator);
		start_date = escapeSingleQuotes(start_date);
		end_date = escapeSingleQuotes(end_date);

		// Each fragment starts with a space or tab. Removing the leading whitespace would join
		// keywords to the identifiers before them.
		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append("AUDIT_EVENT")
				.append(".")
					.append("timestamp")
				.append(", ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("entity_name")
				.append(", ")
		.append("audit_mgmt_provisioning")
				.append(".")
					.append("SERVICE_NAME")
				.append(", ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("entity_type")
				.append(", ")
		.append("audit_mgmt_provisioning")
				.append(".")
					.append("OWNER_NAME");

		// The action column is selected only when all actions are requested. With a single action,
		// every row would carry the same value, so the column count of the result depends on this
		// input.
		if (action.equals("%")) {
			sql.append(" , ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("action");
		}

		// FROM clause
		sql.append("   FROM ")
			.append("AUDIT_EVENT")
			.append(", ")
			.append("audit_mgmt_provisioning")
			.append(", ")
			.append("PERSON_CN")
			.append(", ")
			.append("ACCOUNT_OWNER");

		// WHERE Constraits
		sql.append("\tWHERE ")
			// Event category is Account Management
			.append("AUDIT_EVENT")
				.append(".")
					.append("itim_event_category")
				.append(" LIKE '")
					.append("AccountManagement")
				.append("'")
			// Action match
			.append("\tAND ")
				.append("AUDIT_EVENT")
					.append(".")
						.append("action")
					.append(" LIKE '")
					.append(action)
					.append("'")
			// Audit events is after the input start date
			.append("\tAND ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("timestamp")
				.append(" > '")
					.append(start_date)
				.append("'")
			// Audit events is before the input end date
			.append("\tAND ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("timestamp")
				.append(" < '")
					.append(end_date)
				.append("'")
			.append("\tAND ")
				.append("AUDIT_EVENT")
					.append(".")
						.append("id")
					.append(" = ")
					.append("audit_mgmt_provisioning")
						.append(".")
							.append("event_id")
			// Initiator match
			.append("   AND ")
				.append("PERSON_CN")
					.append(".")
						.append("DN")
					.append(" LIKE '")
					.append(initiator)
					.append("'")
			.append("   AND ")
				.append("PERSON_CN")
					.append(".")
						.append("DN")
					.append(" = ")
						.append("ACCOUNT_OWNER")
							.append(".")
								.append("OWNER")
				.append("   AND ")
					.append("ACCOUNT_OWNER")
						.append(".")
							.append("DN")
						.append(" = ")
							.append("AUDIT_EVENT")
								.append(".")
 									.append("initiator_dn");

		return sql.toString();

	}


	/**
	 * Delegate Authority Events table SQL string
	 *
	 * @param action - Action to be used in the query filter
	 * @param initiator - Initiator to be used in the query filter
	 * @param start_date - Start date to be used in the query filter
	 * @param end_date - End date to be used in the query filter
	 */
	private String getDelegateAuthorityEventsTableQuery(String action, String initiator, String start_date, String end_date) {

		action = escapeSingleQuotes(action);
		initiator = escapeSingleQuotes(initiator);
		start_date = escapeSingleQuotes(start_date);
		end_date = escapeSingleQuotes(end_date);

		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_name")
			.append(", ")
		.append("audit_mgmt_delegate")
			.append(".")
				.append("DELEGATE_NAME")
			.append(", ")
		.append("audit_mgmt_delegate")
			.append(".")
				.append("DELEGATE_START_TIME")
			.append(", ")
		.append("audit_mgmt_delegate")
			.append(".")
				.append("DELEGATE_END_TIME");


		sql.append("   FROM ")
			.append("AUDIT_EVENT")
			.append(", ")
			.append("audit_mgmt_delegate")
			.append(", ")
			.append("PERSON_CN")
			.append(", ")
			.append("ACCOUNT_OWNER");

		// WHERE Constraits
		sql.append("\tWHERE ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("itim_event_category")
				.append(" LIKE '")
				.append("DelegateAuthority")
				.append("'")
			.append("\tAND ")
				.append("AUDIT_EVENT")
					.append(".")
						.append("action")
					.append(" LIKE '")
					.append(action)
					.append("'")
			.append("\tAND ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("timestamp")
				.append(" > '")
					.append(start_date)
				.append("'")
			.append("\tAND ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("timestamp")
				.append(" < '")
					.append(end_date)
				.append("'")
			.append("\tAND ")
				.append("AUDIT_EVENT")
					.append(".")
						.append("id")
					.append("=")
						.append("audit_mgmt_delegate")
							.append(".")
								.append("event_id")
			.append("   AND ")
				.append("PERSON_CN")
					.append(".")
						.append("DN")
					.append(" LIKE '")
						.append(initiator)
					.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("ACCOUNT_OWNER")
						.append(".")
							.append("OWNER")
			.append("   AND ")
			.append("ACCOUNT_OWNER")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("AUDIT_EVENT")
						.append(".")
							.append("initiator_dn");

		return sql.toString();

	}

	/**
	 * Operational Workflows Audit Events table SQL String
	 *
	 * @param action - Action to be used in the query filter
	 * @param initiator - Initiator to be used in the query filter
	 * @param start_date - Start date to be used in the query filter
	 * @param end_date - End date to be used in the query filter
	 */
	private String getOperationalWorkflowEventsTableQuery(String action, String initiator, String start_date, String end_date) {

		action = escapeSingleQuotes(action);
		initiator = escapeSingleQuotes(initiator);
		start_date = escapeSingleQuotes(start_date);
		end_date = escapeSingleQuotes(end_date);

		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_name")
			.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_type")
			.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("container_name")
			.append(", ");

		// Add the column if the user select All for actions
		if (action.equals("%")) {
			sql.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(", ");
		}

		// Add the column if the user select All for initiator
		if (initiator.equals("%")) {
			sql.append("PERSON_CN")
			.append(".")
				.append("CN")
			.append(", ");
		}

		sql.append("AUDIT_EVENT")
			.append(". ")
				.append("result_summary");

		sql.append("   FROM ")
			.append("AUDIT_EVENT")
			.append(", ")
			.append("PERSON_CN")
			.append(", ")
			.append("ACCOUNT_OWNER");

		// WHERE Constraits
		sql.append("\tWHERE ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" LIKE '")
					.append(action)
				.append("'")
			.append("\tAND ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("timestamp")
				.append(" > '")
					.append(start_date)
				.append("'")
			.append("\tAND ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("timestamp")
				.append(" < '")
					.append(end_date)
				.append("'")
			.append("\tAND  ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("itim_event_category")
				.append(" LIKE '")
					.append("EntityOperationManagement")
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" LIKE '")
					.append(initiator)
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("ACCOUNT_OWNER")
					.append(".")
						.append("OWNER")
			.append("   AND ")
			.append("ACCOUNT_OWNER")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("AUDIT_EVENT")
						.append(".")
							.append("initiator_dn");

		return sql.toString();
	}


	/**
	 * Entitlement Workflow Audit Events table SQL String
	 *
	 * @param action - Action to be used in the query filter
	 * @param initiator - Initiator to be used in the query filter
	 * @param start_date - Start date to be used in the query filter
	 * @param end_date - End date to be used in the query filter
	 */
	private String getEntitlementWorkflowEventsTableQuery(String action, String initiator, String start_date, String end_date) {
		action = escapeSingleQuotes(action);
		initiator = escapeSingleQuotes(initiator);
		start_date = escapeSingleQuotes(start_date);
		end_date = escapeSingleQuotes(end_date);
		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append("AUDIT_EVENT")
		.append(".")
			.append("timestamp")
		.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_name")
			.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_type")
			.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("container_name")
			.append(", ");

		// Add the column if the user select All for actions
		if (action.equals("%")) {
			sql.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(", ");
		}

		// Add the column if the user select All for initiator
		if (initiator.equals("%")) {
			sql.append("PERSON_CN")
			.append(".")
				.append("CN")
			.append(", ");
		}

		sql.append("AUDIT_EVENT")
			.append(". ")
				.append("result_summary");

		sql.append("   FROM ")
			.append("AUDIT_EVENT")
			.append(", ")
			.append("PERSON_CN")
			.append(", ")
			.append("ACCOUNT_OWNER");

		// WHERE Constraits
		sql.append("\tWHERE ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(" LIKE '")
				.append(action)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(" > '")
				.append(start_date)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(" < '")
				.append(end_date)
			.append("'")
		.append("\tAND  ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("itim_event_category")
			.append(" LIKE '")
				.append("EntitlementWorkflowManagement")
			.append("'")
		.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" LIKE '")
					.append(initiator)
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("ACCOUNT_OWNER")
					.append(".")
						.append("OWNER")
			.append("   AND ")
			.append("ACCOUNT_OWNER")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("AUDIT_EVENT")
						.append(".")
							.append("initiator_dn");

		return sql.toString();
	}

	/**
	 * Role Membership Audit Events table SQL String
	 *
	 * @param action - Action to be used in the query filter
	 * @param initiator - Initiator to be used in the query filter
	 * @param start_date - Start date to be used in the query filter
	 * @param end_date - End date to be used in the query filter
	 */
	private String getRoleMembershipEventsTableQuery(String action, String initiator, String start_date, String end_date) {

		action = escapeSingleQuotes(action);
		initiator = escapeSingleQuotes(initiator);
		start_date = escapeSingleQuotes(start_date);
		end_date = escapeSingleQuotes(end_date);

		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append("AUDIT_EVENT")
		.append(".")
			.append("timestamp")
		.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_name")
			.append(", ")
		.append("audit_mgmt_target")
			.append(".")
				.append("TARGET_ENTITY_NAME")
			.append(", ");

		// Add the column if the user select All for actions
		if (action.equals("%")) {
			sql.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(", ");
		}

		// Add the column if the user select All for initiator
		if (initiator.equals("%")) {
			sql.append("PERSON_CN")
			.append(".")
				.append("CN")
			.append(", ");
		}

		sql.append("AUDIT_EVENT")
			.append(". ")
				.append("result_summary");

		sql.append("   FROM ")
			.append("AUDIT_EVENT")
			.append(", ")
			.append("audit_mgmt_target")
			.append(", ")
			.append("PERSON_CN")
			.append(", ")
			.append("ACCOUNT_OWNER");

		// WHERE Constraits
		sql.append("\tWHERE ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(" LIKE '")
				.append(action)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(" > '")
				.append(start_date)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(" < '")
				.append(end_date)
			.append("'")
		.append("\tAND  ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("itim_event_category")
			.append(" LIKE '")
				.append("OrgRoleManagement")
			.append("'")
		.append("\tAND  ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("id")
			.append(" = ")
				.append("audit_mgmt_target")
			.append(".")
				.append("event_id")
			.append("   AND  ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Add")
				.append("'")
			.append("   AND  ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Modify")
				.append("'")
			.append("   AND  ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Delete")
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" LIKE '")
					.append(initiator)
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("ACCOUNT_OWNER")
					.append(".")
						.append("OWNER")
			.append("   AND ")
			.append("ACCOUNT_OWNER")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("AUDIT_EVENT")
						.append(".")
							.append("initiator_dn");

		return sql.toString();
	}


	/**
	 * Group Membership Audit Events table SQL String
	 *
	 * @param action - Action to be used in the query filter
	 * @param initiator - Initiator to be used in the query filter
	 * @param start_date - Start date to be used in the query filter
	 * @param end_date - End date to be used in the query filter
	 */
	private String getGroupMembershipEventsTableQuery(String action, String initiator, String start_date, String end_date) {

		action = escapeSingleQuotes(action);
		initiator = escapeSingleQuotes(initiator);
		start_date = escapeSingleQuotes(start_date);
		end_date = escapeSingleQuotes(end_date);

		// This is the event category value matched in the WHERE clause. It is not a table name.
		final String AMT_TABLE_GROUP = "ITIMGroupManagement";

		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append("AUDIT_EVENT")
		.append(".")
			.append("timestamp")
		.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_name")
			.append(", ")
		.append("audit_mgmt_target")
			.append(".")
				.append("TARGET_ENTITY_NAME")
			.append(", ");

		// Add the column if the user select All for actions
		if (action.equals("%")) {
			sql.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(", ");
		}

		// Add the column if the user select All for initiator
		if (initiator.equals("%")) {
			sql.append("PERSON_CN")
			.append(".")
				.append("CN")
			.append(", ");
		}

		sql.append("AUDIT_EVENT")
			.append(". ")
				.append("result_summary");

		sql.append("   FROM ")
			.append("AUDIT_EVENT")
			.append(", ")
			.append("audit_mgmt_target")
			.append(", ")
			.append("PERSON_CN")
			.append(", ")
			.append("ACCOUNT_OWNER");

		// WHERE Constraits
		sql.append("\tWHERE ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(" LIKE '")
				.append(action)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(" > '")
				.append(start_date)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(" < '")
				.append(end_date)
			.append("'")
		.append("\tAND  ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("itim_event_category")
			.append(" LIKE '")
				.append(AMT_TABLE_GROUP)
			.append("'")
		.append("\tAND  ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("id")
			.append(" = ")
				.append("audit_mgmt_target")
			.append(".")
				.append("event_id")
			.append("   AND  ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Add")
				.append("'")
			.append("   AND  ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Modify")
				.append("'")
			.append("   AND  ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Delete")
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" LIKE '")
					.append(initiator)
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("ACCOUNT_OWNER")
					.append(".")
						.append("OWNER")
			.append("   AND ")
			.append("ACCOUNT_OWNER")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("AUDIT_EVENT")
						.append(".")
							.append("initiator_dn");

		return sql.toString();
	}
	
	/**
	 * Adoption Rule Events table SQL String
	 *
	 * @param action - Action to be used in the query filter
	 * @param initiator - Initiator to be used in the query filter
	 * @param start_date - Start date (not used in the query filter)
	 * @param end_date - End date to be used in the query filter
	 */
	private String getAdoptionRuleEventsTableQuery(String action, String initiator, String start_date, String end_date)
	{
		action = escapeSingleQuotes(action);
		initiator = escapeSingleQuotes(initiator);
		start_date = escapeSingleQuotes(start_date);
		end_date = escapeSingleQuotes(end_date);
		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append("AUDIT_EVENT")
		.append(".")
			.append("timestamp")
		.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_name")
			.append(", ")
		.append("audit_mgmt_target")
			.append(".")
				.append("TARGET_ENTITY_NAME")
			.append(", ");

		// Add the column if the user select All for actions
		if (action.equals("%"))
		{
			sql.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(", ");
		}

		// Add the column if the user select All for initiator
		if (initiator.equals("%"))
		{
			sql.append("PERSON_CN")
			.append(".")
				.append("CN")
			.append(", ");
		}

		sql.append("AUDIT_EVENT")
			.append(". ")
				.append("result_summary");

		sql.append("   FROM ")
			.append("AUDIT_EVENT")
			.append(", ")
			.append("audit_mgmt_target")
			.append(", ")
			.append("PERSON_CN")
			.append(", ")
			.append("ACCOUNT_OWNER");

		// WHERE Constraits
		sql.append("\tWHERE ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(" LIKE '")
				.append(action)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("initiator_dn")
			.append(" LIKE '")
				.append(initiator)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(" < '")
				.append(end_date)
			.append("'")
		.append("\tAND  ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("itim_event_category")
			.append(" LIKE '")
				.append("ServiceManagement")
			.append("'")
		.append("\tAND  ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("id")
			.append(" = ")
				.append("audit_mgmt_target")
			.append(".")
				.append("event_id")
			.append("   AND  ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Add")
				.append("'")
			.append("   AND  ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Modify")
				.append("'")
			.append("   AND  ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Delete")
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" LIKE '")
					.append(initiator)
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("ACCOUNT_OWNER")
					.append(".")
						.append("OWNER")
			.append("   AND ")
			.append("ACCOUNT_OWNER")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("AUDIT_EVENT")
						.append(".")
							.append("initiator_dn");

		return sql.toString();
	}	
	
	
	/**
	 * gets all the AdHoc reports in the system and stores them in a map as key value pairs where key is the report's ID (as a String) and the value being report's name (String)
	 * @return map of report id to report title
	 */
	private HashMap getReportIdNameMap ()
	{
		HashMap reportIdNameMap = new HashMap();
		Vector reportList;
		
		try
		{
			reportList = Helper.getReportList();
			
		}
		catch (Exception e)
		{
			// If the report list cannot be read, the method returns an empty map instead of
			// throwing, so callers cannot tell a failure from having no reports.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportIdNameMap", e);
			return reportIdNameMap;
		}
		
		// write the report and its id into the hashmap
		for(int i=0; i<reportList.size(); i++)
		{
			ReportWrapper report = (ReportWrapper) reportList.get(i);
			try
			{
				// A report that fails here is logged and skipped, and the rest are still added.
				// Keys are decimal strings of the id.
				reportIdNameMap.put(Integer.toString(report.getId()), report.getTitle());				
			}
			catch (Exception e)
			{
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportIdNameMap", e);
			}
		}		
		
		return reportIdNameMap;
	}	
	
	
	/** Method for BiDi output **/
    public static String convertBidi (String strIn,boolean isArabic) {

    	// Null is returned as it is. Every other input goes through the BiDi transform.
    	if (null == strIn) {
            return strIn;
        }
        
    	BidiConvert bidiconvert = new BidiConvert();
    	// The return value of this check is ignored, so the transform below always runs, even for
    	// text that has no bidirectional characters.
    	bidiconvert.isBidiData( strIn , "-" , "UTF-8" );
    	
    	String formatIn 	= "ILYI";
    	String formatOut 	= "VLYS";
    	
		// The last flag character is chosen by isArabic, and the same flag is used for input and
		// output, so this flag is unchanged by the conversion.
		if ( isArabic == true ){
			formatIn = formatIn + "C";
			formatOut = formatOut + "C";
		} else {
			formatIn = formatIn + "N";
			formatOut = formatOut + "N";
		}

        // Input and output differ only in the first and fifth flag characters. The text is
        // converted from the ILYI layout to VLYS with the same middle flags.
        BidiFlagSet flagsIn  = new BidiFlagSet ( formatIn.toCharArray()  );
        BidiFlagSet flagsOut = new BidiFlagSet ( formatOut.toCharArray() );

        BidiText textIn = new BidiText( flagsIn, strIn );
        BidiText textOut = textIn.transform( flagsOut );
        
        String strOut = textOut.toString();

        return strOut;
    }
	

	
	/**
	 * escapes double quotes in a string
	 * @param value
	 * @return the escaped string, or an empty string for null
	 */
	private String processDoubleQuotes(String value) {
		if (value == null) {
			return "";
		}
		// String.replaceAll treats its first argument as a regex, but a double quote has no
		// special meaning there. Every " becomes "".
		return value.replaceAll("\"", "\"\"");

	}

	/**
	 * doubles single quotes in a value placed inside an SQL string literal
	 * @param value
	 * @return the escaped string, or null for null
	 */
	private String escapeSingleQuotes(String value) {
		if (value == null) {
			return null;
		}
		// Doubling each single quote keeps a value inside its SQL string literal. For example,
		// O'Brien becomes O''Brien. Null passes through as null, so callers that call equals on
		// the result throw NullPointerException for a null argument.
		return value.replaceAll("'", "''");
	}



	/**
	 * Splits a filter clause into function, entity and field of both sides,
	 * the operator and the trailing condition
	 * @param filterClause
	 * @param clauseComponents
	 */
	private void getClauseComponents(String filterClause, String[] clauseComponents) {
		// Each of the eight slots keeps the string "-1" when the clause has no such part, so
		// callers test for "-1" and not for null or empty. The results go into
		// clauseComponents[0..7] in this order: function1, entity1, field1, operator, function2,
		// entity2, field2, condition. The array must hold at least eight elements.
		String function1 = "-1", function2 = "-1", entity1 = "-1", entity2 = "-1";
		String field1 = "-1", field2 = "-1";
		String operator = "-1", condition = "-1";
		String workingOnClause = filterClause;
		int indexOfDot = -1;
		int indexOfFunction = -1;
		int indexOfSpace = -1;
		int indexOfBracket = -1;

		//first find out where the first element ends (find first dot)
		indexOfDot = workingOnClause.indexOf(".");
		// The clause must contain a dot before the first space. With no dot, indexOfDot is -1 and
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		workingOnClause = workingOnClause.substring(0, indexOfDot);
		indexOfFunction = workingOnClause.indexOf("(");
		if (indexOfFunction > -1) {
			// we have a function name
			function1 = workingOnClause.substring(0, indexOfFunction);
			// Here indexOfDot is counted from the start of filterClause, which equals its position
			// in the truncated string. For "upper(PERSON.cn) = x", function1 is "upper", entity1
			// is "PERSON" and field1 is "cn".
			entity1 = workingOnClause.substring(indexOfFunction + 1, indexOfDot);
			// work with the filterClause so we do not have to re-calculate the
			// index of the '.'
			workingOnClause = filterClause.substring(indexOfDot + 1);
			indexOfBracket = workingOnClause.indexOf(")");
			// The left field needs a closing bracket after the dot. Without one, indexOfBracket is
			// -1 and this substring throws.
			field1 = workingOnClause.substring(0, indexOfBracket);
			workingOnClause = workingOnClause.substring(indexOfBracket + 1);
		} else {
			entity1 = workingOnClause.substring(0, indexOfDot);
			workingOnClause = filterClause.substring(indexOfDot + 1);
			indexOfSpace = workingOnClause.indexOf(" ");
			// A left side with no function needs a space after the field. For "PERSON.cn" with
			// nothing after it, indexOfSpace is -1 and substring(0, -1) throws.
			field1 = workingOnClause.substring(0, indexOfSpace);
			workingOnClause = workingOnClause.substring(indexOfSpace + 1);
		}

		// determine the operator
		workingOnClause = workingOnClause.trim();
		indexOfSpace = workingOnClause.indexOf(" ");
		if (indexOfSpace > -1) {
			operator = workingOnClause.substring(0, indexOfSpace);
			workingOnClause = workingOnClause.substring(indexOfSpace + 1);
		} else {
			// no space after the operator, so the rest is taken as the operator
			operator = workingOnClause.trim();
		}

		// next is the right side
		if (indexOfSpace > -1) {
			indexOfDot = workingOnClause.indexOf(".");
			if (indexOfDot > -1) {
				// The "(" search runs over the whole remainder, so a bracket in the trailing
				// condition can be taken for a right-side function. When that happens, the
				// substring arguments may come out reversed.
				indexOfFunction = workingOnClause.indexOf("(");
				if (indexOfFunction > -1) {
					function2 = workingOnClause.substring(0, indexOfFunction);
					entity2 = workingOnClause.substring(indexOfFunction + 1, indexOfDot);
					// Unlike the left side, indexOfDot here is relative to workingOnClause, which
					// is why it is used directly.
					workingOnClause = workingOnClause.substring(indexOfDot + 1);
					indexOfBracket = workingOnClause.indexOf(")");
					field2 = workingOnClause.substring(0, indexOfBracket);
					workingOnClause = workingOnClause.substring(indexOfBracket + 1);
				} else {
					// no function on right side
					entity2 = workingOnClause.substring(0, indexOfDot);
					workingOnClause = workingOnClause.substring(indexOfDot + 1);
					// the field ends at the next space, if any
					indexOfSpace = workingOnClause.indexOf(" ");
					if (indexOfSpace > -1) {
						field2 = workingOnClause.substring(0, indexOfSpace);
						workingOnClause = workingOnClause.substring(indexOfSpace + 1);
					} else {
						// take everything
						field2 = workingOnClause;
						// This substring always returns an empty string, so condition ends up
						// empty rather than "-1" when the field ends the clause.
						workingOnClause = workingOnClause.substring(field2.length());
					}
				}
			} else {
				// no entity given on right side
				// just the value or date(value) function
				indexOfFunction = workingOnClause.indexOf("(");
				if (indexOfFunction > -1) {
					function2 = workingOnClause.substring(0, indexOfFunction);
					indexOfBracket = workingOnClause.indexOf(")");
					// With no dot on the right, the text inside the brackets goes into entity2 and
					// field2 stays "-1". For example, "date(2020)" gives function2 "date" and
					// entity2 "2020".
					entity2 = workingOnClause.substring(indexOfFunction + 1, indexOfBracket);
					workingOnClause = workingOnClause.substring(indexOfBracket + 1);
				} else {
					// plain value, ending at the next space if any
					indexOfSpace = workingOnClause.indexOf(" ");
					if (indexOfSpace > -1) {
						entity2 = workingOnClause.substring(0, indexOfSpace);
						workingOnClause = workingOnClause.substring(indexOfSpace + 1);
					} else {
						// take everything no space in rule
						entity2 = workingOnClause;
						// As for field2 above, this leaves condition empty rather than "-1" when
						// the plain value ends the clause.
						workingOnClause = workingOnClause.substring(entity2.length());
					}
				}
			}

			// The condition is whatever follows the right side, such as a trailing AND/OR
			// fragment, trimmed.
			condition = workingOnClause.trim();
		}

		clauseComponents[0] = function1;
		clauseComponents[1] = entity1;
		clauseComponents[2] = field1;
		clauseComponents[3] = operator;
		clauseComponents[4] = function2;
		clauseComponents[5] = entity2;
		clauseComponents[6] = field2;
		clauseComponents[7] = condition;

	}



	/**
	 * Encloses the specified query filter in parenthesis <br>
	 * This method does not add body or list type specification to the query filter. It just add the
	 * parenthesis
	 *
	 * @param query - query object
	 *
	 * @return the query with filter enclosed in parenthesis
	 *
	 * @throws AdhocReportException
	 */
	private Query encloseQueryFilter(Query query) throws AdhocReportException {
		try {
			// get the query filter
			String filter = query.getFilter();

			// return the query itself if query does not have filter specification
			if (filter == null || filter.length() == 0) {
				return query;
			}

			// add parenthesis to query filter
			filter = "( " + filter + " )";

			// set the new query filter
			query.setFilter(filter);

			return query;
		} catch (InvalidQueryException iqe) {
			// The InvalidQueryException is wrapped with the INVALID_QUERY message key, logged, and
			// rethrown to the caller.
			AdhocReportException are = new AdhocReportException("com.ibm.itim.adhocreport.INVALID_QUERY", iqe);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "encloseQueryFilter", are, are.getMessage());
			throw are;
		}
	}
    
}
