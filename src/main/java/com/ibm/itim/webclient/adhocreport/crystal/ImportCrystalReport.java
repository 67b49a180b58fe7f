/*
 * Takes a Crystal report template uploaded in a multipart HTTP request and either registers it as
 * a new template or replaces an existing one. Both methods run the same steps in order: create the
 * directories, write the upload to a timestamped temporary file and read its bytes, publish those
 * bytes under a temporary name in an enterprise session, read the report's entity columns and the
 * schema's available columns, write the database record, then move the published report to a name
 * built from the database id. On failure the work done so far is undone where it is tracked, and
 * an AdhocReportException carrying only a message key is thrown. The finally block deletes the
 * temporary file if it exists and logs off any open session.
 */
package com.ibm.itim.webclient.adhocreport.crystal;

import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.crystal.AdhocReportManagerCR;
import com.ibm.itim.adhocreport.crystal.ReportDocumentCR;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.webclient.adhocreport.util.MultipartRequest;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is responsible for importing new report template to the system.
 */
public class ImportCrystalReport {

	/**
	 * Used as the class tag in every trace entry both methods log.
	 */
	private static final String CLASS_NAME = AdhocReportManagerCR.class.getName();

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AdhocReportManagerCR.class);

	/**
	 * Saves Crystal Report into appserver
	 * @param signedToken
	 * @param req
	 * @param locale
	 * @throws AdhocReportException
	 */
	public static void saveCrystalReportTemplate(
		AuthenticationObject signedToken,
		HttpServletRequest req,
		Locale locale) throws AdhocReportException {
			
		// Stays -1 until the database save returns an id; the catch block uses id > 0 to decide
		// whether a database row must be removed.
		int id = -1;
		String reportTitle = "";
		String reportCategory = "";
		String dirLocation = "";
		String tempLocation = "";
		String tempFileName = "";
		String fileName = "";
		String tempReportLocation = "";
		String tempReportName = "";
		// Holds the result of publishReport, so the catch block deletes the published temporary
		// report only when publishing succeeded.
		boolean success = false;
		AdhocReportManager reportManager = null;
		ReportDocumentCR reportDocument = null;
		AdhocSchemaManagerHome schemaManagerHome = null;
		AdhocSchemaManager schemaManager = null;	
		AdhocReportManagerHome reportManagerHome = null;
		IEnterpriseSession enterpriseSession = null;
		try {				
			dirLocation = Helper.getCrystalTemplateDir();

			// If crystal reports dir does not exists then
			// create it.
			File crystalDir = new File(dirLocation);
			if (!crystalDir.exists()) {
				// mkdir creates only the last path level, so the parent directories must already
				// exist.
				crystalDir.mkdir();
			}
			
			// If temporary crystal report directory does not exists
			// then create it.
			tempLocation = Helper.getTemporaryCrystalTemplateDir();
			// The separator is appended so that plain concatenation with the file name gives a
			// path inside the directory, e.g. "/tmp/crystal" becomes "/tmp/crystal/" and then
			// "/tmp/crystal/TEMP_42.rpt".
			if (!tempLocation.endsWith(File.separator))
				tempLocation = (tempLocation + File.separator);
			crystalDir = new File(tempLocation);
			if (!crystalDir.exists()) {
				crystalDir.mkdir();
			}
			
			// Save stream into appserver directory
			tempFileName = "TEMP_" + System.currentTimeMillis() + ".rpt";
			tempReportLocation = (tempLocation + tempFileName);
			// The next lines read the upload from tempReportLocation, so this request object must
			// have written it there under tempFileName.
			MultipartRequest multipartRequest = new MultipartRequest(req, tempLocation,tempFileName);
			reportTitle = multipartRequest.getParameter("title");
			reportCategory = multipartRequest.getParameter("categories");
			File file = new File(tempReportLocation);
			FileInputStream fis = new FileInputStream(file);
			System.out.println(fis.available());
			// The buffer is sized from available() and filled by one read; these bytes are both
			// published and saved to the database.
			byte barr[] = new byte[fis.available()];
			fis.read(barr);
			fis.close();
			
			// Get the informations of crystal report and check crystal report's db
			// structure conforms ITIM db structure or not.
			tempReportName = tempFileName.substring(0,tempFileName.indexOf("."));
			enterpriseSession = AdhocReportManagerCR.openCESession();
			success = AdhocReportManagerCR.publishReport(enterpriseSession,tempReportName,barr);
			// Looks the report up by the temporary name, so it must come after publishReport.
			reportDocument = AdhocReportManagerCR.getReportDocument(tempReportName,reportTitle,locale);
			HashMap availableColumnsMap = null;

	    	schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory.getHome( "wf_ejb.enroleejb.AdhocSchemaManagerHome", AdhocSchemaManagerHome.class );
	    	schemaManager = schemaManagerHome.create(locale);

			availableColumnsMap = schemaManager.getColumns(signedToken,true);
	    	HashMap entityColumns = reportDocument.getEntityColumns(signedToken,locale);
				
			// Write report information into db.
	        reportManagerHome = (AdhocReportManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocReportManagerHome",AdhocReportManagerHome.class);
			reportManager = reportManagerHome.create();
	       	// A missing or empty category falls back to "customReports".
	       	if (null == reportCategory || 0 == reportCategory.length()) {
	        	reportCategory = "customReports";
	        }
			// The returned id names the final published report, e.g. id 7 gives
			// "Crystal_Report_Template_for_ITIM_7"; the catch block also uses it to delete the row
			// if the rename fails.
			id = reportManager.saveCrystalReportTemplate(signedToken,reportTitle,reportCategory,barr,entityColumns,availableColumnsMap);

		    // Rename crystal report template with db id of report.
		   	AdhocReportManagerCR.renamePublishedReport(enterpriseSession,tempReportName,"Crystal_Report_Template_for_ITIM_" + id);
		} catch (Exception e) {
			// Rollback removes only what was created: the database row if the save returned a
			// positive id, and the published report if publishing succeeded. Errors during cleanup
			// are ignored so the original failure is the one reported.
			try {
				if (reportManager != null && id > 0) {
					reportManager.deleteReportTemplate(signedToken,id);
				}
				if (success) {
					AdhocReportManagerCR.deletePublishedReport(enterpriseSession,tempReportName);
				}
			} catch (Exception ex) {}
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "saveCrystalReportTemplate", e, "Error while saving crystal report template");
			String key = "com.ibm.itim.adhocreport.crystal.SAVE_CRYSTAL_REPORT_ERROR";
			// Callers get only this message key; the cause is in the trace log.
			throw new AdhocReportException(key);
		} finally {
			try {
				// If the failure came before tempReportLocation was set, it is still "", and new
				// File("") does not exist, so nothing is deleted.
				File tempFile = new File(tempReportLocation);
				if (tempFile.exists()) {
					tempFile.delete();
				}
				if(enterpriseSession!=null) {
					enterpriseSession.logoff();
					enterpriseSession = null;
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * updates Crystal Report in appserver
	 * @param signedToken
	 * @param req
	 * @param locale
	 * @throws AdhocReportException
	 */
	public static void updateCrystalReportTemplate(
			AuthenticationObject signedToken,
			HttpServletRequest req,
			Locale locale) throws AdhocReportException {
 			
		// Holds the raw "modifyReportId" parameter; Integer.parseInt below throws on a null or
		// non-numeric value, and the catch turns that into the update error.
		String id = "";
		String reportTitle = "";
		String reportCategory = "";
		String dirLocation = "";
		String tempLocation = "";
		String tempFileName = "";
		String tempReportLocation = "";
		String tempReportName = "";
		AdhocReportManager reportManager = null;
		ReportWrapper rw = null;
		ReportDocumentCR reportDocument = null;
		AdhocReportManagerHome reportManagerHome = null;
		AdhocSchemaManagerHome schemaManagerHome = null;
		AdhocSchemaManager schemaManager = null;
		IEnterpriseSession enterpriseSession = null;
		try {				
			dirLocation = Helper.getCrystalTemplateDir();

			// If crystal reports dir does not exists then
			// create it.
			File crystalDir = new File(dirLocation);
			if (!crystalDir.exists()) {
				crystalDir.mkdir();
			}
			
			// If temporary crystal report directory does not exists
			// then create it.
			tempLocation = Helper.getTemporaryCrystalTemplateDir();
			if (!tempLocation.endsWith(File.separator))
				tempLocation = (tempLocation + File.separator);
			crystalDir = new File(tempLocation);
			if (!crystalDir.exists()) {
				crystalDir.mkdir();
			}
			
			// Save stream into appserver directory
			tempFileName = "TEMP_" + System.currentTimeMillis() + ".rpt";
			tempReportLocation = (tempLocation + tempFileName);
			MultipartRequest multipartRequest = new MultipartRequest(req, tempLocation,tempFileName);
			id = multipartRequest.getParameter("modifyReportId"); 
			reportTitle = multipartRequest.getParameter("title");
			reportCategory = multipartRequest.getParameter("categories");
			File file = new File(tempReportLocation);
			FileInputStream fis = new FileInputStream(file);
			System.out.println(fis.available());
			byte barr[] = new byte[fis.available()];
			fis.read(barr);
			fis.close();
			
			// Get the informations of crystal report and check crystal report's db
			// structure confirms ITIM db structure or not.
			tempReportName = tempFileName.substring(0,tempFileName.indexOf("."));
			enterpriseSession = AdhocReportManagerCR.openCESession();
			// The publish result is not kept, so the catch block always tries to delete the
			// temporary-named report.
			AdhocReportManagerCR.publishReport(enterpriseSession,tempReportName,barr);
			reportDocument = AdhocReportManagerCR.getReportDocument(tempReportName,reportTitle,locale);
		
			HashMap availableColumnsMap = null;

	    	schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory.getHome( "wf_ejb.enroleejb.AdhocSchemaManagerHome", AdhocSchemaManagerHome.class );
	    	schemaManager = schemaManagerHome.create(locale);

			availableColumnsMap = schemaManager.getColumns(signedToken,true);
			
			// Update report information in db.
	        reportManagerHome = (AdhocReportManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocReportManagerHome",AdhocReportManagerHome.class);
	        reportManager = reportManagerHome.create();
	    	// Reads the columns from the report published under the temporary name, which still
	    	// exists here.
	    	HashMap entityColumns = reportDocument.getEntityColumns(signedToken,locale);
	        if (null == reportCategory || 0 == reportCategory.length()) {
	            reportCategory = "customReports";
	        }
	    			
	    	rw = reportManager.getReportInfo(signedToken,Integer.parseInt(id));
			// An empty byte array is passed as the template content; the uploaded bytes reach only
			// the published report.
			reportManager.updateCrystalReportTemplate(signedToken,Integer.parseInt(id),reportTitle,reportCategory,new byte[0],entityColumns,availableColumnsMap);

            // Rename crystal report template
            AdhocReportManagerCR.deletePublishedReport(enterpriseSession,"Crystal_Report_Template_for_ITIM_" + id);
			// The old published report for this id is deleted first, so this rename can take its
			// name, e.g. "7" gives "Crystal_Report_Template_for_ITIM_7".
			AdhocReportManagerCR.renamePublishedReport(enterpriseSession,tempReportName,"Crystal_Report_Template_for_ITIM_" + id);
			} catch (Exception e) {
			try {
				// Cleanup errors are ignored so the original exception is logged and the update
				// error key is thrown.
				AdhocReportManagerCR.deletePublishedReport(enterpriseSession,tempReportName);
			} catch (Exception ex) {}
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "updateCrystalReportTemplate", e, "Error while saving crystal report template");
			
			String key = "com.ibm.itim.adhocreport.crystal.UPDATE_CRYSTAL_REPORT_ERROR";
			throw new AdhocReportException(key);
		} finally {
			try {
				File tempFile = new File(tempReportLocation);
				if (tempFile.exists()) {
					tempFile.delete();
				}
				if(enterpriseSession!=null) {
					enterpriseSession.logoff();
					enterpriseSession = null;
				}
			} catch (Exception e) {}
		}
	}

}
