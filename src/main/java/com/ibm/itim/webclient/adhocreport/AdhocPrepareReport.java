/*
 * Generates one adhoc report on its own thread, so a caller can start it and poll for completion
 * instead of blocking a request. The constructor copies the caller's token, locale, input vectors
 * and offset, and takes the report id and format from the parameter map. run looks up the report
 * manager bean, loads a template when the id needs one, builds PDF or CSV text and stores it as
 * bytes; it never lets a failure escape and keeps it in the exception field instead.
 * AdhocPingServlet stores the instance in the session under PREPARE_REPORT, waits until isAlive is
 * false, and only then reads the getters.
 */
package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.AdhocReportGenerator;
import com.ibm.itim.adhocreport.AdhocReportTemplate;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.fop.apps.FOPException;

/**
 * While generating the report we use this class to generate the report as a thread
 * so that we can find the status of the report generation
 */
public class AdhocPrepareReport extends Thread {
	/**
	 * Session attribute key under which AdhocPingServlet finds this thread.
	 */
	public static final String PREPARE_REPORT = "AdhocPrepareReport";
	/**
	 * Parameter-map key whose value selects the output; only "pdf" and "csv" are handled, compared
	 * case-sensitively.
	 */
	public static final String REPORT_FORMAT = "ReportFormat";

	private static final String ADHOC_REPORT_ID = "adhocreportid";

	private final String UTF8 = "UTF-8";
	private String format = null;
	private byte[] report = null;
	private int reportId = -1;
	private Double userOffset;
	private AuthenticationObject signedToken = null;
	private Vector userInputConditions = null;
	private Vector userInputValues = null;
	private Vector userInputSummary = null;
	private Locale locale = null;
	/**
	 * Left null on success; after run ends, exactly one of report and exception is non-null.
	 */
	private Throwable exception = null;

	private static final String CLASS_NAME = "com.ibm.itim.webclient.adhocReport.AdhocPrepareReport";
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	// get message logger
	private static final SystemLog messageLogger = SystemLog.getInstance();

	public AdhocPrepareReport(AuthenticationObject signedToken, Locale locale, Vector userInputConditions, Vector userInputValues, Vector userInputSummary,
			HashMap paramNameValuePair, Double userOffset) {
		this.signedToken = signedToken;
		this.locale = locale;
		this.userInputConditions = userInputConditions;
		this.userInputValues = userInputValues;
		this.userInputSummary = userInputSummary;
		// A missing key throws NullPointerException and a non-numeric value throws
		// NumberFormatException here, so the thread object is never built.
		reportId = Integer.parseInt(paramNameValuePair.get(ADHOC_REPORT_ID).toString());
        
		format = new String(paramNameValuePair.get(REPORT_FORMAT).toString());
		this.userOffset = userOffset;
	}

	/**
	 * Overwrites the run method to run the report generation as a thread
	 */
	public void run() {
		String thisMethod = "run";
		try {
			// Execute report
			AdhocReportManagerHome reportManagerHome = (AdhocReportManagerHome) EJBFactory.getHome(
					"wf_ejb.enroleejb.AdhocReportManagerHome",
					AdhocReportManagerHome.class);
			// Each run creates its own bean instance from the looked-up home.
			AdhocReportManager reportManager = reportManagerHome.create();
			AdhocReportTemplate reportTemplate = null;
			
			// Report ids 14, 20 and 21 are generated without loading a report template
			if (reportId != 14 && reportId != 20 && reportId != 21){
				reportTemplate = reportManager.getReportTemplate(signedToken, reportId);
			}
			
			// Delegates to the private getReport overload, which reads format, locale and the
			// input vectors from the fields.
			String result = getReport(signedToken, reportId, reportTemplate, reportManager, userOffset);

			// ISO-8859-1 maps each char from U+0000 to U+00FF to the one byte of the same value,
			// so PDF text held in a String comes out byte for byte; CSV uses UTF-8 so any
			// character encodes. With any other format getReport returns null, getBytes throws
			// NullPointerException and the Throwable catch records it.
			report = result.getBytes(format.equals("pdf") ? "ISO-8859-1" : UTF8);
		} catch (FilterConversionSQLException e) {
			// log tracelog
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "run", e,
					e.getMessage());
			// log systemlog
			messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			// Logged with the exception's own message id and tokens, unlike the generic message
			// used for other failures.
			exception = e;
		} catch (Throwable t) {
			// log tracelog
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "run", t,
					t.getMessage());
			// log systemlog
			messageLogger.logError(CLASS_NAME, "run",
					"com.ibm.itim.adhocreport.ERROR_CREATING_REPORT_PDF");
			// Catching Throwable means errors as well as exceptions end the thread with the
			// failure stored for the polling servlet.
			exception = t;
		}
	}

	/**
	 * @returns the format of the generated report
	 */
	public String getFormat() {
		return format;
	}
	
	/**
	 * @returns the generated report as a byte[]
	 */
	public byte[] getReport() {
		return report;
	}

	public Throwable getException() {
		return exception;
	}

	/**
	 * Get the report generation sum for pdf and csv
	 */
	private String getReport(AuthenticationObject signedToken, int reportId,
			AdhocReportTemplate reportTemplate,
			AdhocReportManager reportManager, Double userOffset)
			throws AdhocReportException, NamingException, FileNotFoundException,
			CreateException, RemoveException, IOException, SQLException,
			TransformerConfigurationException, TransformerException,
			FOPException, ApplicationException,
			FilterConversionSQLException {
		String result = null;
		// In both branches the manager first produces raw report data, then AdhocReportGenerator
		// turns it into the final text; only the PDF step also receives the manager.
		if (format.equals("pdf")) {
			String reportData = "";
			reportData = reportManager.generateReport(signedToken, reportId,
					reportTemplate, locale, true, userInputConditions,
					userInputValues, userInputSummary, userOffset);
			result = AdhocReportGenerator.getPDF(reportId, reportData,
					reportTemplate, signedToken, locale, reportManager);
		} else if (format.equals("csv")) {
			String reportData = "";
			reportData = reportManager.generateCSVReport(signedToken, reportId,
					reportTemplate, locale, userInputConditions,
					userInputValues, userInputSummary, userOffset);
			result = AdhocReportGenerator.getCSV(reportId, reportData,
					reportTemplate, signedToken, locale);
		}
		return result;
	}
}
