package com.ibm.itim.adhocreport.util.crystal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.managedreports.IReportAppFactory;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.ibm.itim.adhocreport.crystal.AdhocReportManagerCR;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * The CrystalTestUtility is used to test the Crystal installation and deployment of ITIM Reporting.<p>
 * 
 * The CrystalTestUtility uses the AdhocReportManagerCR to first create a connection to the Enterprise
 * Server (Log on to CE).  Then the utility takes a Crystal Report template (.rpt file) as an argument
 * and publishes it.  If the publishing is successful, the published report is looked up in the
 * 'ITIM Reports' folder and opened.  If opening succeeds, the published report is deleted again.<p>
 * 
 * The progress and the overall result of the test are printed to the console.
 */
public class CrystalTestUtility {
	
	private static final String ENROLE_PROPERTY = "enrole";
	
	private static final String LOCALE = "locale";
	
	private static final String START_TEST_KEY = "crystalTest.startTest";
	
	private static final String TEST_RESULT_KEY = "crystalTest.testResult";
	
	private static final String ATTEMPT_PUBLISH_KEY = "crystalTest.attemptPublish";
	
	private static final String PUBLISH_SUCCESS_KEY = "crystalTest.publishSuccess";
	
	private static final String OPEN_SUCCESS_KEY = "crystalTest.openSuccess";
	
	private static final String OPEN_FAIL_KEY = "crystalTest.openFail";
	
	private static final String ATTEMPT_DELETE_KEY = "crystalTest.attemptDelete";
	
	private static final String DELETE_SUCCESS_KEY = "crystalTest.deleteSuccess";
	
	private static final String TEST_SUCCESS_KEY = "crystalTest.testSuccess";
	
	private static final String TEST_FAIL_KEY = "crystalTest.testFail";
	
	private static final String CLASS_NAME = CrystalTestUtility.class.getName();
	
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CrystalTestUtility.class);
	
	
	/**
	 * Main method that executes the Crystal test.
	 * 
	 * @param args the path of the report template to publish
	 */
	public static void main (String[] args)
	{
		if (args.length < 1)
		{
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "main", "Argument (report path) not specified");
			
			return;
		}
		
		String rptPath = args[0];
		IEnterpriseSession enterpriseSession = null;
		boolean success = false;
		I18NMessage reportingLabels = null;
		// If the labels cannot be loaded, reportingLabels stays null and the first getMessage call
		// below throws a NullPointerException.
		try {
			reportingLabels = getReportingLabels();
		} catch (IOException ioe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "main", ioe, ioe.getMessage());
		}
		System.out.println();
		System.out.println("***************");
		System.out.println(reportingLabels.getMessage(START_TEST_KEY));
		System.out.println("***************");
		try
        {

    		//open CE connection using the AdhocReportManagerCR
		    enterpriseSession = AdhocReportManagerCR.openCESession();
		
		    //open the RPT template and publish the template
		    File file = new File(rptPath);
		    FileInputStream fis = new FileInputStream(file);
		    // available() is taken as the whole file length, and a single read() fills the buffer;
		    // a stream that returns fewer bytes would leave the tail of the array as zeros.
		    byte[] reportBytes = new byte[fis.available()];
		    fis.read(reportBytes);
		    fis.close();
		    
		    //make report name unique by appending time
		    String reportName = "Test_Crystal_Template_for_ITIM_";
		    // The millisecond suffix keeps repeated runs from colliding on the same name, which
		    // openReport and deletePublishedReport both look up by exact match.
		    reportName = reportName+System.currentTimeMillis();
		    
		    System.out.println(reportingLabels.getMessage(ATTEMPT_PUBLISH_KEY));
		    if (AdhocReportManagerCR.publishReport(enterpriseSession,reportName,reportBytes)) {
		    	System.out.println(reportingLabels.getMessage(PUBLISH_SUCCESS_KEY));
		    	
		    	//open report to verify its publishing
			    ReportClientDocument doc = openReport(enterpriseSession,reportName);
			    // A null document covers both "no matching report found" and any exception inside
			    // openReport, and in that case the published report is left in place.
			    if (doc == null)
			    {
			    	System.out.println(reportingLabels.getMessage(OPEN_FAIL_KEY));
			    }
			    else
			    {
			    	System.out.println(reportingLabels.getMessage(OPEN_SUCCESS_KEY));
			    	// The document is closed before the delete so the report is no longer held
			    	// open while it is removed.
			    	doc.close();
			    	
			    	//delete published report
			    	System.out.println(reportingLabels.getMessage(ATTEMPT_DELETE_KEY));
			    	AdhocReportManagerCR.deletePublishedReport(enterpriseSession, reportName);
			    	System.out.println(reportingLabels.getMessage(DELETE_SUCCESS_KEY));
			    	
			    	// Success is set only after publish, open and delete all complete without
			    	// throwing.
			    	success = true;
			    }
		    }
        }
        catch (FileNotFoundException e)
        {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "main", e, e.getMessage());
        }
		catch (IOException e)
		{
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "main", e, e.getMessage());
		}
		catch (SDKException e)
		{
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "main", e, e.getMessage());
		}
		catch (Exception e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "main", e, e.getMessage());
		}
		finally
		{
			if (enterpriseSession != null)
				enterpriseSession.logoff();
		}
		System.out.println();
		System.out.println("***************");
		System.out.println(reportingLabels.getMessage(TEST_RESULT_KEY));
		System.out.println("***************");
		if (success)
			System.out.println(reportingLabels.getMessage(TEST_SUCCESS_KEY));
		else
			System.out.println(reportingLabels.getMessage(TEST_FAIL_KEY));
		// Exit status is always 0; callers can only tell pass from fail by the printed message.
		System.exit(0);
	}//end of main
		
	/**
	 * Finds the named report in the session user's 'ITIM Reports' folder and opens it through the
	 * RAS factory; returns null when nothing matches or any step throws.
	 */
	private static ReportClientDocument openReport(IEnterpriseSession enterpriseSession, String reportName)
	{
		ReportClientDocument document=null;
		try
		{
			//get user ID of the session's user
			int userID = enterpriseSession.getUserInfo().getUserID();
			
			IInfoStore iStore = (IInfoStore)
				enterpriseSession.getService("InfoStore");
		
			//obtain the folder id the way publishReport placed the report (-1 without the folder)
			int folderID = AdhocReportManagerCR.getReportsFolderID(iStore, userID);
			
			//obtain the report object
			String reportQuery = "Select SI_ID From CI_INFOOBJECTS Where SI_NAME = '"+reportName+"'"+
								 " and SI_INSTANCE = 0" +
								 " and SI_PROGID = '"+"CrystalEnterprise.Report"+"'"+
								 " and SI_OWNERID = "+userID+" and SI_PARENT_FOLDER = "+folderID;
			
			IInfoObjects reports = iStore.query(reportQuery);
			if (reports.size() > 0)
			{
				IInfoObject firstReport = (IInfoObject)reports.get(0);
				
				//obtain the crystal factory
				IReportAppFactory reportAppFactory = (IReportAppFactory)
					enterpriseSession.getService("RASReportFactory");
				
				//get a report client doc handle
				document = reportAppFactory.openDocument(firstReport, 0, Locale.ENGLISH);
			}
	
		}//end try
		catch (Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "openReport", e, e.getMessage());
		}
		
		return document;
		
	}//end of openReport
	
	/**
	 * Returns a handle on the I18n resource bundles.
	 * 
	 * @return the reporting labels for the configured locale
	 * @throws IOException
	 */
	private static I18NMessage getReportingLabels() throws IOException{
		// Parses the configured locale as language_country_variant, for example "fr_CA" gives
		// language fr, country CA and an empty variant; with no setting it falls back to
		// Locale.US.
		Locale currentLocale = null;
		String localeString = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTY, LOCALE);
		if (localeString == null)
			currentLocale = Locale.US;
		else {
			StringTokenizer st = new StringTokenizer(localeString, "_");
			// An empty locale string has no tokens, so nextToken throws NoSuchElementException
			// here.
			String language = st.nextToken();
			String country = "";
			String variant = "";
			if (st.hasMoreTokens())
				country = st.nextToken();
			
			if (st.hasMoreTokens())
				variant = st.nextToken();
			
			currentLocale = new Locale(language, country, variant);
		}
		
		// This changes the JVM-wide default locale, which the message bundle is then loaded with.
		Locale.setDefault(currentLocale);
		Locale locale = Locale.getDefault();
		I18NMessage reportingLabels = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);
		return reportingLabels;
	}
}
