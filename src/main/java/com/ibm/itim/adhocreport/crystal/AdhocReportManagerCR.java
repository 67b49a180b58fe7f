package com.ibm.itim.adhocreport.crystal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.ISessionMgr;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginInfo;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.plugin.desktop.report.IReport;
import com.ibm.itim.adhocreport.ReportNotFoundException;
import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Static helpers that tie report ids to reports published in the Crystal Enterprise repository
 * under the name CRYSTAL_RPT_PREFIX plus the id, and that open and use CE sessions.
 */
public class AdhocReportManagerCR {

	private static final String CLASS_NAME = loadClass( "com.ibm.itim.adhocreport.crystal.AdhocReportManagerCR" ).getName();

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger( loadClass( "com.ibm.itim.adhocreport.crystal.AdhocReportManagerCR" ) );
	
	/*Crystal Enterprise reports folder in CMS repository*/
	private static final String CE_REPORTS_FOLDER = "ITIM Reports";
	
	/*Crystal Enterprise configuration properties*/
	private static final String CRYSTAL_HOME_KEY = "crystalHome";	
	private static final String CMS_HOST_KEY		 = "cmsHost";
	private static final String CE_USER_KEY			 = "crystalEnterpriseUser";
	private static final String CE_PASSWD_KEY		 = "crystalEnterprisePassword";

	
	/*Prefix is used to name the crystal report published in CMS repository*/
	public static final String CRYSTAL_RPT_PREFIX = "Crystal_Report_Template_for_ITIM_";

    
	/** Retrieves report template document based on the report id 
	 * @param signedToken Serialized object
	 * @param id Report id
	 * @param locale User locale
	 * @return Report document object
     * @throws java.lang.ClassNotFoundException
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.InstantiationException
	 */
	public static ReportDocumentCR getReportDocument(AuthenticationObject signedToken,int id,Locale locale)
    throws ReportNotFoundException, ReportSDKException, IOException, NamingException, ReportDocumentCRNotInitializedException, NotSupportedException, ClassNotFoundException, IllegalAccessException, InstantiationException {
		
        String title = getReportTitle(signedToken,id);
		// The published report is looked up by prefix plus id, so the name used here must match
		// the name given when the report was published and the one deleted in deleteCrystalReport.
		ReportDocumentCR reportDocumentCR = getReportDocument(CRYSTAL_RPT_PREFIX+id,title,locale);
		
		return reportDocumentCR;		
	}
	
	/** Finds report title for a report given a report id
	 * 
	 * @param signedToken  Serialized object
	 * @param id Report id
	 * @return Report title
	 * @throws ReportNotFoundException
	 */
	public static String getReportTitle(AuthenticationObject signedToken,int id) throws ReportNotFoundException {
	    try {
	    	// The home is looked up on each call, so the manager bean is never cached between
	    	// requests.
	    	AdhocReportManagerHome reportManagerHome = (AdhocReportManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocReportManagerHome", loadClass( "com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome" ));
	        AdhocReportManager reportManager = reportManagerHome.create();
		    ReportWrapper report = reportManager.getReportInfo(signedToken,id);
			return(report.getTitle());		
	    } catch (CreateException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportTitle", e, e.getMessage());
			// Each checked failure from the lookup, create or fetch is logged and then rethrown
			// wrapped as ReportNotFoundException, so callers see one exception type.
			throw ReportNotFoundException.wrapReportNotFoundException( e );
	    } catch (RemoteException e) {
	    	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportTitle", e, e.getMessage());
			throw ReportNotFoundException.wrapReportNotFoundException( e );
		} catch (SQLException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportTitle", e, e.getMessage());
			throw ReportNotFoundException.wrapReportNotFoundException( e );
		} catch (NamingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportTitle", e, e.getMessage());
			throw ReportNotFoundException.wrapReportNotFoundException( e );
		} catch (ApplicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportTitle", e, e.getMessage());
			throw ReportNotFoundException.wrapReportNotFoundException( e );
		}
	}
	
	
	/** Retrieves list of entities for which summary is built
	 * This method decides on the summary handler to be used
	 * to process the summary request.
	 * @param signedToken Serialized object
	 * @param userLocale User locale
	 * @param reportID Report id
	 * @return List of entities for which summary is built
	 */
	public static HashMap getEntitiesForSummaryCR(AuthenticationObject signedToken,Locale userLocale,int reportID) {
		// Callers never get null back: every failure and a missing document all end in an empty
		// map.
		HashMap entityMap = null;
		ReportDocumentCR reportDocument = null;
		try {
				reportDocument = getReportDocument(signedToken,reportID,userLocale);
				if(null==reportDocument)
			    {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getEntitiesForSummaryCR", "Report document object not found!");						    	
			    return new HashMap(0);
			    }
		        entityMap = reportDocument.getEntitiesForSummary(signedToken,userLocale);
		    	return entityMap;
		      }
		      	catch(ReportNotFoundException e) {
		    	  	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummaryCR", e, e.getMessage());
		    	} catch (ReportSDKException e) {    	
		    		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummaryCR", e, e.getMessage());
		    	} catch (ReportDocumentCRNotInitializedException e) {    	
		    		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummaryCR", e, e.getMessage());
		    	} catch (NotSupportedException e) {    	
		    		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummaryCR", e, e.getMessage());
		    	} catch (IOException e) {
		    		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummaryCR", e, e.getMessage());
				} catch (NamingException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummaryCR", e, e.getMessage());
				} catch (ClassNotFoundException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummaryCR", e, e.getMessage());
				} catch (IllegalAccessException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummaryCR", e, e.getMessage());
				} catch (InstantiationException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummaryCR", e, e.getMessage());
				} catch ( Exception e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getEntitiesForSummaryCR", e, e.getMessage());
				}
		    return new HashMap(0);
	}
	

	/** Deletes crystal report from repository
	 * This includes deleting report data object entry in repository
	 * as well as deleting published report file in CE
	 * @param signedToken
	 * @param mgr
	 * @param id
	 * @throws ApplicationException
	 */
	public static void deleteCrystalReport(AuthenticationObject signedToken,AdhocReportManager mgr,int id) throws ApplicationException {
		IEnterpriseSession enterpriseSession = null;
		try {
			 // The session is opened before the template is deleted, so a logon failure leaves the
			 // repository entry untouched.
			 enterpriseSession = openCESession();
			 mgr.deleteReportTemplate(signedToken,id);
			 // If this step fails the template is already deleted, and the error is rethrown as
			 // ApplicationException with the cause kept.
			 deletePublishedReport(enterpriseSession, CRYSTAL_RPT_PREFIX+id);			 
		} catch ( Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "deleteCrystalReport", e, e.getMessage());
			throw new ApplicationException(e.getMessage(),e);
		} finally {
		    // log off from Crystal Enterprise
			if (null != enterpriseSession) {
				// Logoff runs on both success and failure, so no CE session outlives this call.
				enterpriseSession.logoff();
				enterpriseSession = null;
			}
		}
		
	}
	
    /** Returns an enterprise session to enterprise system or business objects server
     * Properties are loaded from crystal.properties. Opens a new enterprise 
     * session and the user would need to call logoff on the session to close it.
     *
     * @return IEnterpriseSession
     * @throws SDKException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static IEnterpriseSession openCESession() throws SDKException,FileNotFoundException, IOException {
        
        // load properties file
        String CrystalHome = PropertiesManager.gInstance().getProperty( "crystal.properties", CRYSTAL_HOME_KEY);
        // set system property for Crystal Home
        Properties p = System.getProperties();
        // This overwrites the JVM-wide crystal.home property on every call, which affects every
        // thread in the process.
        p.setProperty("crystal.home", CrystalHome);    
        System.setProperties(p);
        
        
        
        IEnterpriseSession enterpriseSession = null;
        
        // An enterprise session manager gives a user programmatic access to repository and CE Server.
        ISessionMgr sessionMgr = CrystalEnterprise.getSessionMgr();
        
        // read in properties from file
        PropertiesManager propMgr = PropertiesManager.gInstance();
        // All three values come from crystal.properties, and the caller owns the returned session
        // and must call logoff on it.
        String CMSHost   = propMgr.getProperty( "crystal.properties", CMS_HOST_KEY);
        String user      = propMgr.getProperty( "crystal.properties", CE_USER_KEY);
        String password  = propMgr.getProperty( "crystal.properties", CE_PASSWD_KEY);
        // authentication type 'Enterprise'
        enterpriseSession = sessionMgr.logon(user, password, CMSHost, "secEnterprise");
        
        
        return enterpriseSession;
    }
    
	
    /** Returns a folder id of the folder 'ITIM Reports' in CMS repository
     * 
     * @param iStore
     * @param userID
     * @return Folder id, or -1 if the folder is not found
     * @throws SDKException
     */
    public static int getReportsFolderID(IInfoStore iStore, int userID) throws SDKException {
        int folderID = -1;
        // The folder name and prog id are constants and the user id is an int, so no quoting is
        // needed in this query.
        String folderQuery = "Select SI_ID From CI_INFOOBJECTS Where SI_NAME = '"+CE_REPORTS_FOLDER+
                             "' and SI_OWNERID = " + userID +
				             " and SI_PROGID = '" + "CrystalEnterprise.Folder" + "'";
        IInfoObjects folders = iStore.query(folderQuery);
        
        // If more than one folder matches, the first one returned wins; if none matches, -1 is
        // returned and callers then search under that parent id.
        if ( folders.size() > 0) {
        	IInfoObject firstFolder = (IInfoObject) folders.get(0);
        	folderID = firstFolder.getID();
        }
        
        return folderID;	    
	}
    
    /** Fetches crystal report document
     * Returns report document object
     * @param reportID
     * @param title
     * @param locale
     * @return Report document object
     * @throws ReportDocumentCRNotInitializedException
     * @throws NotSupportedException
     * @throws ReportSDKException
     * @throws ReportNotFoundException
     * @throws IOException
     * @throws java.lang.ClassNotFoundException
     * @throws java.lang.IllegalAccessException
     * @throws java.lang.InstantiationException
     */
    public static ReportDocumentCR getReportDocument(String reportID, String title,Locale locale) throws ReportDocumentCRNotInitializedException, NotSupportedException, ReportSDKException, ReportNotFoundException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {        
        // A new document is built and opened on every call; nothing is shared between calls.
        ReportDocumentCR reportDocumentCR = new ReportDocumentCR(title, locale);
        reportDocumentCR.open(reportID);          
        return reportDocumentCR;
    }
	
    /** Publishes a report to CMS repository
     * 
     * @param enterpriseSession
     * @param reportName
     * @param reportBytes
     * @return
     * @throws SDKException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static boolean publishReport(IEnterpriseSession enterpriseSession,String reportName, byte[] reportBytes) throws SDKException,FileNotFoundException, IOException {
        int userID = enterpriseSession.getUserInfo().getUserID();
        IInfoStore infoStore = (IInfoStore) enterpriseSession.getService("InfoStore");
        
        // get report folder id
        int folderID = getReportsFolderID(infoStore, userID);
        
        IPluginInfo reportPlugin = infoStore.getPluginMgr().getPluginInfo("CrystalEnterprise.Report");  
        IInfoObjects infoObjects = infoStore.newInfoObjectCollection();
        IInfoObject iObj = infoObjects.add(reportPlugin);
        // If the folder was not found, the parent id here is -1.
        iObj.setParentID(folderID);
        iObj.setTitle(reportName);
        // The report bytes are stored as an rpt file named after the report, and the title is set
        // to the same name so later name lookups can find it.
        iObj.getFiles().addFile(reportBytes, null, "rpt", reportName, null); //user file as rpt data source
        ((IReport) iObj).refreshProperties();
        infoStore.commit(infoObjects);
        
        // Failures surface only as exceptions, so a normal return is always true.
        return true;
    }
    
	/**
	 * Deletes the first base report (SI_INSTANCE = 0) owned by the session user in the reports
	 * folder whose name matches. SDK errors are turned into ReportNotFoundException, so callers
	 * cannot tell a missing report from a repository error.
	 */
	public static void deletePublishedReport(IEnterpriseSession enterpriseSession,String reportName) throws ReportNotFoundException {
		try {
			int userID = enterpriseSession.getUserInfo().getUserID();
	        IInfoStore infoStore = (IInfoStore) enterpriseSession.getService("InfoStore");
	        int folderID = getReportsFolderID(infoStore,userID);
	        String reportQuery = "Select SI_ID From CI_INFOOBJECTS Where SI_NAME = '"+escapeQuotes(reportName)+"'"+
	        " and SI_INSTANCE = 0"+
	        " and SI_PROGID = '"+"CrystalEnterprise.Report"+"'"+
	        " and SI_OWNERID = " + userID +
	        " and SI_PARENT_FOLDER = "+folderID;
	        IInfoObjects reports = infoStore.query(reportQuery);
	        if ( reports.size() < 1 ) {
	        	throw new ReportNotFoundException();
	        }
	        IInfoObject firstReport = (IInfoObject) reports.get(0);
	        // Only one match is removed, so duplicates with the same name stay in the repository.
	        reports.delete(firstReport);
	        infoStore.commit(reports);
		} catch(SDKException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "deletePublishedReport", e, e.getMessage());
			throw new ReportNotFoundException();
		}
	}
	
	/**
	 * Renames the user's base report from oldName to newName after first removing any report
	 * already named newName.
	 */
	public static boolean renamePublishedReport(IEnterpriseSession enterpriseSession,String oldName,String newName) throws ReportNotFoundException {
		try {
			int userID = enterpriseSession.getUserInfo().getUserID();
	        IInfoStore infoStore = (IInfoStore) enterpriseSession.getService("InfoStore");
	        int folderID = getReportsFolderID(infoStore,userID);
	        // remove any existing report already using the new name
	        if ( oldName == null || !oldName.equals(newName) ) try {
	        	// If no report has the new name, the not-found exception is ignored. This runs
	        	// before the old name is checked, so a missing oldName still costs the existing
	        	// newName report.
	        	deletePublishedReport(enterpriseSession, newName);
	        } catch ( ReportNotFoundException e) {	        			
	        }
	        String reportQuery = "Select SI_ID From CI_INFOOBJECTS Where SI_NAME = '"+escapeQuotes(oldName)+"'"+
	        " and SI_INSTANCE = 0"+	        
	        " and SI_PROGID = '"+"CrystalEnterprise.Report"+"'"+
	        " and SI_OWNERID = " + userID +
	        " and SI_PARENT_FOLDER = "+folderID;
	        IInfoObjects reports = infoStore.query(reportQuery);
	        if ( reports.size() < 1 ) {
	        	throw new ReportNotFoundException();
	        }
	        IInfoObject firstReport = (IInfoObject) reports.get(0);
	        // Only the title is changed; the lookups match on SI_NAME, so the title must track the
	        // name for later lookups to work.
	        firstReport.setTitle(newName);
	        infoStore.commit(reports);
		} catch(SDKException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "renamePublishedReport", e, e.getMessage());
			throw new ReportNotFoundException();
		}
		return true;
	
	}

	/* Doubles single quotes so a value can be used inside a quoted query literal */
	private static String escapeQuotes( String value ) {
		// Null is passed through unchanged, so a null name becomes the text null inside the query.
		if ( value == null ) {
			return null;
		}
		// For example, O'Brien becomes O''Brien.
		return value.replace( "'", "''" );
	}

	//Class Loading methods
	static Class loadClass( String className ) {
		try {
			return Class.forName( className );
		} catch ( ClassNotFoundException e ) {
			// This runs during static initialisation, so a missing class fails the class load with
			// an Error rather than a checked exception.
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}


}
