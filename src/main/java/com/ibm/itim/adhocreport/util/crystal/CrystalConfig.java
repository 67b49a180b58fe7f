/*
 * Imports a list of report templates into the report server and the reporting database as a
 * command-line run. main reads reports.txt (report number mapped to title, template file and
 * category), opens one JDBC connection and one enterprise session, and passes each entry to
 * processReport, committing or rolling back after each one. processReport publishes the template
 * under a temporary name, collects its data-source tables and columns, registers unknown columns
 * in ENROLE.ENTITY_COLUMN, creates or extends the staging and user_ tables, rewrites the REPORT
 * and COLUMN_REPORT rows, then renames the published copy. The helpers read the static statements,
 * mode and map, so main must set them up first.
 */
package com.ibm.itim.adhocreport.util.crystal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.managedreports.IReportAppFactory;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginInfo;
import com.crystaldecisions.sdk.occa.report.application.DatabaseController;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.data.DBField;
import com.crystaldecisions.sdk.occa.report.data.Database;
import com.crystaldecisions.sdk.occa.report.data.Fields;
import com.crystaldecisions.sdk.occa.report.data.Table;
import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.plugin.desktop.report.IReport;
import com.ibm.itim.adhocreport.Constants;
import com.ibm.itim.adhocreport.crystal.AdhocReportManagerCR;
import com.ibm.itim.adhocreport.crystal.NotSupportedException;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.apps.ejb.adhocreport.ITIMDBValues;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaClass;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.SSLHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * This class will be used to create database tables required for reports 
 * It takes one command line argument which is %ITIM_HOME%.
 * 
 * This gathers data available in crystal report templates and updates database tables accordingly.
 */
public class CrystalConfig 
{
	/**
	 * Expected number of successful imports. main prints the all-success message only when its
	 * success counter equals this value exactly. For example, a reports.txt with 18 or 20 entries
	 * that all import still ends with the check-the-log message.
	 */
	public static final int NUMBER_OF_REPORTS = 19; 
	/**
	 * Used as the first key of crystalToDesignerMap, paired with the individual account designer
	 * report ID. The other keys come from CRYSTAL_ constants, so changing this value changes which
	 * template number deletes that designer report in replace mode.
	 */
	public static final int LOWEST_REPORT_NUMBER = 26;
    
    /*Report subtype stored for the imported out of box reports.*/
    public static final String OUT_OF_BOX = "outofbox"; 
    
    /*The default administrator user, for whom out of box reports will be created.*/
    public static final String SYSTEM_ADMIN = "System Administrator";
    
    /*This file contains a list of report keys and report file names to be imported*/
    private static final String REPORTLIST_FILE = "reports.txt";
    
    /*Column status in entity table.*/
    public static final String AVAILABLE = "available"; 
    /**
     * Values of ENTITY_COLUMN.AVAILABLE_FOR_REPORTING as processReport reads them. new and
     * deleted_new mean the column's staging table still has to be built. deleted_available is
     * moved straight to table_created, and table_created is written once the tables exist. A DN
     * row in new or deleted_new means the entity's main table has not been built yet.
     */
    public static final String NEW = "new";
    public static final String DELETED_AVAILABLE = "deleted_available"; 
    public static final String DELETED_NEW = "deleted_new";
    public static final String TABLE_DROPPED = "table_dropped";
    public static final String TABLE_CREATED = "table_created";
    
    /*Keys in the enrole properties file.*/
    private static final String ENROLE_PROPERTY = "enrole";
    /**
     * Keys read through PropertiesManager. The enrole group holds the locale string that
     * getAdhocLabels parses, and the crystalreports key in crystal.properties selects the import
     * mode.
     */
    private static final String LOCALE = "locale";
    
    private static final String CRYSTAL_PROPERTY = "crystal.properties";
    private static final String CRYSTAL_REPORTS = "crystalreports";
    
    /**
     * Compared case-insensitively with the crystalreports property. replace also deletes the
     * designer report that crystalToDesignerMap pairs with each imported template. Any other value
     * only removes earlier rows that carry the same report number.
     */
    private static final String REPLACE_OPERATION = "replace";
    private static final String COMBINE_OPERATION = "combine";
    
    /*Registers a column in the entity table; the attribute name is the column name.*/
    private static final String ENTITY_COLUMN_INSERT = "insert into ENROLE.ENTITY_COLUMN " +
        "(ENTITY_NAME, COLUMN_NAME, ATTRIBUTE_NAME, " +
        "MULTI_VALUED, IMPLICITLY_MAPPED, AVAILABLE_FOR_REPORTING, TABLE_NAME) " +
        "values (?, ?, ?, ?, 'N', 'table_created', ?)";
    
    
    /*Class, method, trace fields*/
	private static final String CLASS_NAME = CrystalConfig.class.getName();
    /**
     * Failures in the methods below are logged here at DEBUG_MIN and then turned into a false
     * return or an early exit. This trace is where the cause of a failed import is recorded, since
     * the console shows just the report title.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CrystalConfig.class);
    
    /**
     * Maps a report number from reports.txt to the designer report ID it replaces, with both held
     * as decimal strings. It is filled by createCrystalToDesignerMap in replace mode and read by
     * processReport only in that mode. A number without an entry makes Integer.parseInt receive
     * null and throw, which fails that report.
     */
    private static HashMap crystalToDesignerMap = new HashMap();
    /**
     * Import mode. main overwrites it from crystal.properties before any report is processed, and
     * processReport reads it to decide whether to delete the paired designer report.
     */
    private static String replaceOrCombineString = COMBINE_OPERATION;
    /**
     * Statements that main prepares once on the import connection. deleteReport and
     * deleteColumnReport reuse them with a rebound report ID, and while they are still null those
     * methods do nothing.
     */
    private static PreparedStatement reportDelete = null;
    private static PreparedStatement reportColumnDelete = null;
    private static PreparedStatement reportExist = null;
    private static PreparedStatement reportColumnExist = null;
    
    /**
    * Imports the crystal report templates listed in reports.txt.
    *
    * @param args[0] must specify %ITIM_HOME% variable as in System variables
    */
    public static void main( String args[] )
    {
    	hmpEntities.put("Service", "Service");
		hmpEntities.put("Account", "Account");
		hmpEntities.put("Person", "Person");
		hmpEntities.put("Role", "Role");
    	
        final String thisMethod = "main";

        // Summary counters. A report counts as failed whenever processReport returns false, which
        // includes a reports.txt line that does not hold exactly three comma-separated tokens.
        int numberOfFailedReports = 0;
        int numberOfSuccessfulImport = 0;
        
        I18NMessage adhoclabels = null;
        Properties reportProperties = new Properties(); //Properties to store reports to be imported
        Connection connection = null; //JDBC connection
        IEnterpriseSession entSession = null; // SDK session object using which to publish reports
        
        try
        {
            try {
				// Loaded first because getAdhocLabels sets the JVM default locale from the enrole
				// properties, and every console message below is looked up through these labels.
				adhoclabels = getAdhocLabels();
			} catch (IOException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			}
			
			System.out.println(adhoclabels.getMessage("startImport"));
			
			//Load the reports.txt file to get details about reports to be imported
			try
            {
                // The list file sits in the template folder under the home directory passed as
                // args[0], so args must hold at least one element. For example, /opt/home gives
                // /opt/home/extensions/examples/reports/crystal/reports.txt.
                File reportTxtFile = new File( (getCrystalTemplateDir(args[0])) + File.separator + REPORTLIST_FILE);
	            // Each key is a report number and each value is a comma-separated title, template
	            // file name and category. A missing file ends main here, before any connection or
	            // session is opened, and without the summary or System.exit.
	            reportProperties.load(new FileInputStream(reportTxtFile ) );
            }
            catch (FileNotFoundException e)
            {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
                return;
            }

            // One connection carries the whole run. main commits or rolls it back after each
            // report and commits once more after the reporting views are created.
            connection = DatabaseUtility.createJdbcConnection(false);

            // Only the stored ENTITY_NAME is lowered in the WHERE clause, so processReport binds
            // the entity name already in lower case. Each result row is one known column of the
            // entity with its MULTI_VALUED flag.
            PreparedStatement preparedEntityFetch = connection.prepareStatement(
                        "SELECT ENTITY_COLUMN.COLUMN_NAME, ENTITY_COLUMN.MULTI_VALUED "
                        + "FROM ENROLE.ENTITY_COLUMN "
                        + "WHERE LOWER(ENTITY_COLUMN.ENTITY_NAME) = ?");

            // insertReport binds these ten placeholders in this order: ID, title, type, author,
            // size, data, stylesheet, subtype, category and editable flag.
            String reportInsertString =
                "INSERT INTO ENROLE.REPORT " +
                "(ID, TITLE, TYPE, AUTHOR, REPORT_SIZE, REPORT_DATA," +
                "STYLESHEET_NAME, REPORTSUBTYPE, REPORTCATEGORY, EDITABLE) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                
            // Prepared once and rebound by insertReport for every report. ID is the report number,
            // so any earlier row with that ID is removed through deleteReport before the insert.
            PreparedStatement prepatedReportInsert = connection.prepareStatement( reportInsertString );
            
            //If the REPLACE_OPERATION is passed, replace all reports with the OOB crystal reports else add to existing reports.
            replaceOrCombineString = PropertiesManager.gInstance().getProperty(CRYSTAL_PROPERTY, CRYSTAL_REPORTS);
            
            if (replaceOrCombineString.equalsIgnoreCase(REPLACE_OPERATION))
            {
            	// The designer map is built only here because processReport looks numbers up in it
            	// only in replace mode.
            	createCrystalToDesignerMap();
            	System.out.println(adhoclabels.getMessage("replaceReports"));
            }
            
            // These four statements go into static fields so the delete helpers can reach them.
            // They must be prepared before the first processReport call, or the helpers skip their
            // work.
            reportExist = connection.prepareStatement("SELECT * FROM ENROLE.REPORT WHERE ID = ?");
            reportColumnExist = connection.prepareStatement("SELECT * FROM ENROLE.COLUMN_REPORT WHERE REPORT_ID = ?");
            
            reportDelete = connection.prepareStatement("DELETE FROM ENROLE.REPORT WHERE ID = ?");
            reportColumnDelete = connection.prepareStatement("DELETE FROM ENROLE.COLUMN_REPORT WHERE REPORT_ID = ?");
            
            Enumeration reportKeys = reportProperties.propertyNames();
            
            // Opening the session can throw SDKException, which the catch below reports as a
            // failure to reach the report server. The finally block logs the session off on every
            // exit path once it exists.
            entSession = AdhocReportManagerCR.openCESession();
            reportKeys = reportProperties.propertyNames();
            
            
            // Reports are handled in the order the Properties enumeration yields keys, which need
            // not match the file. Later reports see the ENTITY_COLUMN rows and tables that earlier
            // ones created.
            while (reportKeys.hasMoreElements()) {
	            Object reportId = reportKeys.nextElement();
	            String reportDescString = reportProperties.getProperty(reportId.toString());
	            
	            StringTokenizer reportTokenizer = new StringTokenizer(reportDescString, ",");
	            // The title token is also the key of the localized report name printed below. An
	            // empty value has no first token, so nextToken throws here before processReport
	            // could report the line as malformed.
	            String reportTitle = reportTokenizer.nextToken();
	            
	            /**
	             * For details about importing a single report, lookup
	             * the processReport method.
	             */
	            
	            int id = Integer.parseInt(reportId.toString()); 
	            
	            // Each report forms its own unit of work: its uncommitted database changes are
	            // committed on a true return and rolled back on false, before the next report
	            // starts.
	            if (processReport(entSession,id,args[0],reportProperties,preparedEntityFetch,prepatedReportInsert,connection,adhoclabels))
                {
            		connection.commit();
            		System.out.println(adhoclabels.getMessage("successfulImport") + adhoclabels.getMessage(reportTitle));
                	numberOfSuccessfulImport++;
                }
            	else
                { 
            		connection.rollback();
            		System.out.println(adhoclabels.getMessage("reportImportError")+adhoclabels.getMessage(reportTitle));
            		numberOfFailedReports++;
	            }
            }  //end of while

          //Create reporting views
          try{
        	  // Views are built once, after all reports, so they can use the tables the imports
        	  // created. An SQLException here is logged as a view that may already exist and does
        	  // not stop the final commit.
        	  Helper.createReportingViews(connection);
          } catch (SQLException viewsq){
        	  traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, viewsq, 
        			  new StringBuffer().append("Failed to create policy membership view. "
        					  + "View may already exist!").append(viewsq.getMessage()).toString());  
          }
          
          // Commits the view creation before the connection is closed.
          connection.commit();
          DatabaseUtility.closeJdbcConnection(connection);
     
        }
        catch ( SQLException e )
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            return;
        }
        
        catch ( IOException e )
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            return;
        }
        
        catch( SDKException e )
        {
            
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            // processReport catches its own errors, so an SDKException reaching this point comes
            // from opening the enterprise session. It is shown as a failure to connect to the
            // report server.
            System.out.println(adhoclabels.getMessage("cannotConnectToCEServer"));
            return;
        }      
		finally {
			// Runs on every exit from the try, including the early returns, so the server session
			// is released even when the import stops partway.
			if (entSession != null) {
				entSession.logoff();
				entSession = null;
			}
						
		}
        System.out.println(adhoclabels.getMessage("numberOfSuccessImport")+ numberOfSuccessfulImport);
        System.out.println(adhoclabels.getMessage("numberOfFailedImport") + numberOfFailedReports); 
        
        // For example, 19 successes print allImportSuccess, while 18 successes and 1 failure print
        // checkLogForDetails.
        if (numberOfSuccessfulImport == NUMBER_OF_REPORTS)
        {
            System.out.println(adhoclabels.getMessage("allImportSuccess"));
        } else
        {
            System.out.println(adhoclabels.getMessage("checkLogForDetails"));
        }

        // Exits with status 0 regardless of how many reports failed, so only the printed summary
        // tells the outcomes apart.
        System.exit(0);
        
    }
    
    /**
     * Rebuilds the replace-mode map from scratch. Each template report number, as a decimal
     * string, points to the designer report ID that processReport deletes before importing it.
     * clear() makes repeated calls yield the same map.
     */
    private static void createCrystalToDesignerMap()
    {
     if (crystalToDesignerMap != null)
     {
    	 crystalToDesignerMap.clear(); 
    	 crystalToDesignerMap.put(Integer.toString(LOWEST_REPORT_NUMBER), Integer.toString(Constants.INDIVIDUAL_ACCOUNT_REPORT_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_INDIVIDUAL_ACCOUNT_REPORT_BY_ROLE_ID), Integer.toString(Constants.INDIVIDUAL_ACCOUNT_REPORT_BY_ROLE_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_SUMMARY_OF_ACOCUNTS_ID), Integer.toString(Constants.SUMMARY_OF_ACOCUNTS_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_POLICIES_GOVERNING_ROLE_ID), Integer.toString(Constants.POLICIES_GOVERNING_ROLE_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_SERVICES_GRANTED_TO_INDIVIDUAL_ID), Integer.toString(Constants.SERVICES_GRANTED_TO_INDIVIDUAL_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_ACCOUNT_OPERATIONS_ID), Integer.toString(Constants.ACCOUNT_OPERATIONS_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_ACCOUNT_OPERATION_BY_INDIVIDUAL_ID), Integer.toString(Constants.ACCOUNT_OPERATION_BY_INDIVIDUAL_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_APPROVALS_AND_REJECTIONS_ID), Integer.toString(Constants.APPROVALS_AND_REJECTIONS_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_PENDING_APPROVALS_ID), Integer.toString(Constants.PENDING_APPROVALS_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_SUSPENDED_ACCOUNTS_ID), Integer.toString(Constants.SUSPENDED_ACCOUNTS_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_SUSPENDED_INDIVIDUALS_ID), Integer.toString(Constants.SUSPENDED_INDIVIDUALS_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_SERVICES_ID), Integer.toString(Constants.SERVICES_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_POLICY_REPORT_ID), Integer.toString(Constants.POLICY_REPORT_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_OPERATION_REPORT_ID), Integer.toString(Constants.OPERATION_REPORT_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_REJECTED_REPORT_ID), Integer.toString(Constants.REJECTED_REPORT_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_USER_REPORT_ID), Integer.toString(Constants.USER_REPORT_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_ACCOUNT_REPORT_ID), Integer.toString(Constants.ACCOUNT_REPORT_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_DORMANT_ACCOUNTS_ID), Integer.toString(Constants.DORMANT_ACCOUNTS_ID));
    	 crystalToDesignerMap.put(Integer.toString(Constants.CRYSTAL_NONCOMPLIANT_ACCOUNTS_ID), Integer.toString(Constants.NONCOMPLIANT_ACCOUNTS_ID));
     }
    }
    
    /**
     * Parses the configured locale string, makes it the JVM default and returns the adhoc message
     * bundle for it. Callers also rely on the side effect: later code that formats with the
     * default locale follows the same setting.
     */
    private static I18NMessage getAdhocLabels() throws IOException
    {
    	/*Before changing local, because subsequent methods are dependent upon locale
         * we set the locale to the one specified by the admin
         */
		Locale currentLocale = null;
    	
    	// Null when the property is absent, which selects Locale.US below.
    	String localeString = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTY, LOCALE);
		
		/**
		 * If locale information is missing in enrole.properties file,
         * default to US locale. Else, parses the locale string to extract
         * the language code, country code and variant.
		 */
		
		if ( localeString == null)
		{
			currentLocale = Locale.US;
		} else
		{
			// Splits on underscores into language, country and variant. For example, fr_CA gives
			// new Locale(fr, CA, "") and ja_JP_JP fills all three parts; any tokens past the third
			// are ignored. The value must hold at least a language, because an empty string has no
			// first token and nextToken throws NoSuchElementException.
			StringTokenizer st = new StringTokenizer( localeString,  "_");
			String language = st.nextToken();
			String country = "";
			String variant = "";
			
			if (st.hasMoreTokens())
			{
				country = st.nextToken();
			}
			
			if (st.hasMoreTokens()) 
			{
				variant = st.nextToken();
			}
			
			currentLocale = new Locale(language, country, variant);
		}
		
		
		// The default is set before the bundle is created, so the bundle follows the configured
		// language. Locale.getDefault then returns the value just set.
		Locale.setDefault(currentLocale);
		
		Locale locale = Locale.getDefault();
		
		// The returned messages are looked up by keys such as startImport and by the report titles
		// from reports.txt.
		I18NMessage adhocLabels = new I18NMessage(locale,I18NMessage.ADHOC_BUNDLE);
    	return adhocLabels; 
    	
    }

    /**
     * Gets the absolute path to the folder containing
     * the template repport files.
     * @param itimHome %ITIM_HOME% path
     * @return location of template report files, <code>templateFile</code>
     */
    private static String getCrystalTemplateDir( String itimHome )
    {
        
        String thisMethod = "getCrystalTemplateDir";
        
        // Path segments appended under the home directory in this order; the loop below walks
        // exactly these four.
        String[] subDirs = {"extensions",
                  "examples",
                  "reports",
                  "crystal"};

        String crystalDir = "";
        
        // A null home leaves crystalDir empty, so the result starts at the separator, for example
        // /extensions/examples/reports/crystal on Unix, and the problem is logged.
        if ((itimHome != null) && (itimHome != "" ))
        {
        	crystalDir = itimHome;
        } else
        {
        	traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "%ITIM_HOME% is NULL or empty. Please set this variable properly in batch file");
        }
        // Example: home C:\home gives C:\home\extensions\examples\reports\crystal. There is no
        // trailing separator, so callers add one before the file name.
        for (int i=0; i< 4; i++)
        {
        	crystalDir = crystalDir + File.separator + subDirs[i];
        }
		
        return crystalDir;
    }
    
    /**
     * Returns the status of a given column.  
     * @param entityName The entity name for the status we wish to retrieve
     * @param columnName The column name we wish to retrieve
     * @return The status saved for a given column.
     */
    private static String getColumnStatus(Connection connection,  String entityName, String columnName)
    {
        final String thisMethod = "getColumnStatus";
        String status = null;
        try
        {
            
            // Both sides are lowered, so Person with ERROLES matches a row stored as Person with
            // erroles. Only the first matching row is read. The result stays null when no row
            // matches or the query throws, because the SQLException is logged and not rethrown.
            PreparedStatement statement = connection.prepareStatement("SELECT ENTITY_COLUMN.AVAILABLE_FOR_REPORTING from ENROLE.ENTITY_COLUMN where LOWER(ENTITY_NAME) = LOWER(?) AND LOWER(COLUMN_NAME) = LOWER(?)");
            if (statement != null )
            {
            	statement.setString(1, entityName);
            	statement.setString(2, columnName);
            	ResultSet rs = statement.executeQuery();
            	if (rs != null) 
            	{
            		if (rs.next())
            		{
            			status = rs.getString(1);
            		}
            		DBConnectionManager.safeClose( rs );
            	}
            	DBConnectionManager.safeClose( statement );
            }
        }
        catch (SQLException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
        }
        
        return status;
    } //end of getColumnStatus

    
    /**
     * Sets the Status in the Column table for a given column.
     * @param entityName The entity column we wish to set the status for 
     * @param columnName The column name for entityName 
     * @param status The status we are setting for the column.
     */
    private static void setColumnStatus(Connection connection, String entityName, String columnName, String status)
    {
        final String thisMethod = "setColumnStatus";
        

        try 
        { 
        		// Updates every row that matches the entity and column case-insensitively.
        		// Failures are logged and not rethrown, so processReport carries on with the
        		// import even if the status was not written.
        		PreparedStatement statement = connection.prepareStatement("UPDATE ENROLE.ENTITY_COLUMN set " +
        				"AVAILABLE_FOR_REPORTING = ? where LOWER(ENTITY_NAME) = LOWER(?) AND LOWER(COLUMN_NAME) = LOWER(?)");
        		if (statement != null) 
        		{
        			statement.setString(1, status);
        			statement.setString(2, entityName);
        			statement.setString(3, columnName);
        			statement.executeUpdate();
        			
        			DBConnectionManager.safeClose( statement );
        		}
        		
            }

        catch (SQLException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
        }
        
    } //end of setColumnStatus
    
    /**
     * Inserts one ENTITY_COLUMN row through the given SQL, which callers pass as
     * ENTITY_COLUMN_INSERT. The column name fills both COLUMN_NAME and ATTRIBUTE_NAME, and the SQL
     * itself fixes IMPLICITLY_MAPPED to N and AVAILABLE_FOR_REPORTING to table_created. An
     * SQLException propagates after the statement is closed.
     */
    private static void executeEntityColumnInsert(Connection connection, String insertSqlQuery, String entityName, String columnName, String multiValued, String tableName) throws SQLException
    {
        PreparedStatement insertStatement = connection.prepareStatement(insertSqlQuery);
        try
        {
            insertStatement.setString(1, entityName);
            insertStatement.setString(2, columnName);
            insertStatement.setString(3, columnName);
            insertStatement.setString(4, multiValued);
            insertStatement.setString(5, tableName);
            insertStatement.executeUpdate();
        }
        finally
        {
            DBConnectionManager.safeClose( insertStatement );
        }
    }
    
    
    /**
     * Creates a child table in the DB for a given entity column. The table will be created
     * with the name entity_columns, which describe the entity class and which column it is.
     * 
     * Also, sets the status of the column entry in the entity_column table.
     * 
     * @param entityName The entity we are adding columns to.
     * @param columnName The column we are adding to the entityName entity
     * @param columnMapped Flag indicating whether the column already exists in the DB.
     */
    private static void createChildTable(String entityName, String columnName, Connection connection, boolean columnMapped) throws SQLException
        
    { 
        final String thisMethod = "createChildTable";
        
        // The statement is used only for the CREATE TABLE at the end of the method and is closed
        // there.
        Statement statement = connection.createStatement();
        
        // A column already listed in ENTITY_COLUMN only needs its status moved to table_created.
        // An unlisted column gets a new row flagged multi-valued (Y), whose TABLE_NAME is the
        // child table built below.
        if (columnMapped)
        {
            setColumnStatus(connection, entityName, columnName, TABLE_CREATED);
        } else
        {
        	String insertSqlQuery = null;
        	String insertEntityName = entityName;
        	String insertTableName = null;
        	
        	// Two ProvisioningPolicy attributes get fixed table names instead of entity_column,
        	// and OrganizationalContainer uses the shorter OrganizationalCont_ prefix. In the
        	// general case, Person with erroles is registered with TABLE_NAME Person_erroles.
        	if (entityName.equalsIgnoreCase("ProvisioningPolicy"))
        	{
        		if (columnName.equalsIgnoreCase("erpolicymembership"))
        		{
        			insertSqlQuery = ENTITY_COLUMN_INSERT;
        			insertTableName = "provpolicy_membership";
        		} else if (columnName.equalsIgnoreCase("erpolicytarget"))
        		{
        			insertSqlQuery = ENTITY_COLUMN_INSERT;
        			insertTableName = "provpolicy_targets";
        		}
        	} else if (entityName.equalsIgnoreCase("OrganizationalContainer"))
        	{
        		insertSqlQuery = ENTITY_COLUMN_INSERT;
        		insertEntityName = "OrganizationalContainer";
        		insertTableName = "OrganizationalCont_" + columnName;
        	} else 
        	{
            insertSqlQuery = ENTITY_COLUMN_INSERT;
            insertTableName = entityName + "_" + columnName;
        	}
            
            // No ENTITY_COLUMN row is written for the three view names.
            if (statement != null && !(entityName.equalsIgnoreCase("ROOTPROCESSVIEW")) && !(entityName.equalsIgnoreCase("SUBPROCESSVIEW")) && !(entityName.equalsIgnoreCase("PROVPOLICYMEMBERVIEW")))
            {
                executeEntityColumnInsert(connection, insertSqlQuery, insertEntityName, columnName, "Y", insertTableName);
            }
            
        }
        
        String childTableSqlQuery;
        // Every child table holds the owner's DN as VARCHAR(255) NOT NULL followed by VARCHAR(255)
        // value columns.
        int size = 255;
        childTableSqlQuery = "";
        if (entityName.equalsIgnoreCase("ProvisioningPolicy"))
        {
        	if (columnName.equalsIgnoreCase("erpolicymembership"))
        	{
        		// Policy membership gets two value columns, member_name and member_roledn, instead
        		// of a column named after the attribute: create table provpolicy_membership (DN
        		// VARCHAR(255) NOT NULL, member_name VARCHAR(255), member_roledn VARCHAR(255)).
        		childTableSqlQuery = new StringBuffer()
        		.append("create table ")
        		.append("provpolicy_membership")
        		.append(" (DN VARCHAR(")
        		.append(255)
        		.append(") NOT NULL, ")
        		.append("member_name")
        		.append(" VARCHAR(")
        		.append(size)
        		.append("), ")
        		.append("member_roledn")
        		.append(" VARCHAR(")
        		.append(size)
        		.append(")")
        		.append(")")
        		.toString();  
        		// entityName is the name tested for existence below. The ProvisioningPolicy and
        		// OrganizationalContainer branches replace it with the child table name, while the
        		// general branch leaves it as the entity name.
        		entityName = "provpolicy_membership";
        	} else if (columnName.equalsIgnoreCase("erpolicytarget"))
        	{
        		childTableSqlQuery = new StringBuffer()
                .append("create table ")
                .append("provpolicy_targets")
                .append(" (DN VARCHAR(")
                .append(255)
                .append(") NOT NULL, ")
                .append(columnName)
                .append(" VARCHAR(")
                .append(size)
                .append(")")
                .append(")")
                .toString();
        		entityName = "provpolicy_targets";
        	}
        } else if (entityName.equalsIgnoreCase("OrganizationalContainer"))
    	{
                childTableSqlQuery = new StringBuffer()
                .append("create table ")
                .append("OrganizationalCont_")
                .append(columnName)
                .append(" ")
                .append("(DN VARCHAR(")
                .append(255)
                .append(") NOT NULL, ")
                .append(columnName)
                .append(" VARCHAR(")
                .append(size)
                .append(")")
                .append(")")
                .toString();
                entityName = new StringBuffer().append("OrganizationalCont_").append(columnName).toString();
        } else {
        // General case, for example Person with erroles: create table Person_erroles(DN
        // VARCHAR(255) NOT NULL, erroles VARCHAR(255)).
        childTableSqlQuery = new StringBuffer()
                .append("create table ")
                .append(entityName)
                .append("_")
                .append(columnName)
                .append("(DN VARCHAR(")
                .append(255)
                .append(") NOT NULL, ")
                .append(columnName)
                .append(" VARCHAR(")
                .append(size)
                .append(")")
                .append(")")
                .toString();
        }
        
        if (statement != null)
        {
        	// Creation is skipped when ITIMDBValues.listITIMTable reports the name held in
        	// entityName as already listed.
        	if (!ITIMDBValues.listITIMTable(entityName, connection)) {
        		statement.executeUpdate(childTableSqlQuery);
        	}
            DBConnectionManager.safeClose( statement );
        }
    }
    
    //method to check if the attribute already exists
    private static boolean checkAttribute(String objectProfileName, String attribName) throws SchemaException, NamingException, FileNotFoundException, IOException 
    {
        
        
        // A true result makes the attribute a single-valued column of the entity's main table, and
        // false gives it a child table; processReport uses the result that way. targetclass
        // returns true at once.
        if(attribName.equalsIgnoreCase( "targetclass" ))
        	return true;
        	
        Collection   results = new Vector();
        
        // For the three core entities, the name is set to its canonical case before the model and
        // LDAP schema lookups. These lookups can throw SchemaException or NamingException, which
        // propagate to processReport and fail the report.
        if( objectProfileName.equalsIgnoreCase("Service") || objectProfileName.equalsIgnoreCase("Account" ) || objectProfileName.equalsIgnoreCase("Person" ))
        {
        	if( objectProfileName.equalsIgnoreCase("Service" ))
        		objectProfileName = "Service";
        	if( objectProfileName.equalsIgnoreCase("Account" ))
        		objectProfileName = "Account";
        	if( objectProfileName.equalsIgnoreCase("Person" ))
        		objectProfileName = "Person";
        
            SSLHelper.updateSystemSSLProperties();
            
            
            ModelSchema ms = new ModelSchema();
            // The entity's model class name selects the LDAP class whose attribute definitions are
            // collected. Attribute names without a definition are skipped.
            String className = ms.getModelClass( objectProfileName );
            LDAPSchema schema = new LDAPSchema();
            SchemaClass schemaClass = schema.getClassSchema( className );
            Collection coll = schemaClass.getAttributes();
            Iterator itr = coll.iterator();
            while( itr.hasNext() ) {
            String columnName = (String)itr.next();
            
                SchemaAttribute elem = schemaClass.getAttributeDefinition(columnName);
                if( elem != null ) {
                    results.add( elem );
                }
            }
            
            
            // Person also gets the attributes of the Person object profile for the current tenant,
            // each added only if it has not been collected already.
            if( objectProfileName.equalsIgnoreCase("Person" ))
            {
            	Collection   tempResults = ms.getObjectSchemaAttributes(SynchronizationHelper.getTenantDN(),"Person");
            	  Iterator itrTemp = tempResults.iterator();
                  while( itrTemp.hasNext() ) {
                  SchemaAttribute elemTemp = (SchemaAttribute)itrTemp.next();
                  if( !results.contains( elemTemp ) )
                	  results.add(elemTemp);
                  }
            	
            }
              
        }
        else
        if( objectProfileName.equalsIgnoreCase("OrganizationalContainer") ||
        	objectProfileName.equalsIgnoreCase("Role") ||
        	objectProfileName.equalsIgnoreCase("PROVPOLICYMEMBERVIEW") ||  	
        	objectProfileName.equalsIgnoreCase("ROOTPROCESSVIEW") ||
        	objectProfileName.equalsIgnoreCase("SUBPROCESSVIEW" ))
        {
        	// no schema lookup for these entities
        }
        else
        {
            // Any other profile, such as a custom class, reads its attributes from the object
            // schema of the current tenant. InetOrgPerson is read through the Person profile.
            ModelSchema modelSchema = new ModelSchema();
            if(objectProfileName.equalsIgnoreCase("InetOrgPerson")) {
                results = modelSchema.getObjectSchemaAttributes(SynchronizationHelper.getTenantDN(), "Person");
            } else {
                results = modelSchema.getObjectSchemaAttributes(SynchronizationHelper.getTenantDN(), objectProfileName);
            }
        }
        
        // Fixed rules decide the answer for OrganizationalContainer, Role, Person,
        // ProvisioningPolicy, Account and Service without consulting the collected attributes. For
        // example, Person with erparent gives true, Person with cn gives false, Account with owner
        // gives false and Account with eruid gives true.
        if( objectProfileName.equalsIgnoreCase("OrganizationalContainer") )
        {
        	if( attribName.equalsIgnoreCase("name") || attribName.equalsIgnoreCase("erparent"))
        		 return true;
        	else
        		return false;
        }
        //Role check
        if( objectProfileName.equalsIgnoreCase("Role" ))
        {
        	if( attribName.equalsIgnoreCase("errolename"))
        		 return true;
        	else
        		return false;
        }
        
        if( objectProfileName.equalsIgnoreCase("Person" ))
        {
        	if( attribName.equalsIgnoreCase("erparent") || attribName.equalsIgnoreCase("erpersonstatus"))
        		return true;
        	else
        		return false;
        }
    
    //ProvisioningPolicy check
    
    if( objectProfileName.equalsIgnoreCase("ProvisioningPolicy" ))
    {
    	// For ProvisioningPolicy, only erparent, erProvisioningPolicy and erpolicyitemname give
    	// true. erpolicymembership and erpolicytarget give false and so become child tables.
    	if( attribName.equalsIgnoreCase("erparent") || attribName.equalsIgnoreCase("erProvisioningPolicy") || attribName.equalsIgnoreCase("erpolicyitemname"))
    		return true;
    	else
    		return false;
    }
    
    
    if( objectProfileName.equalsIgnoreCase("Account" ))
    {
    	// Account and Service treat only owner as multi-valued. owner therefore becomes
    	// Account_owner or Service_owner, while every other attribute becomes a main-table column.
    	if( attribName.equalsIgnoreCase("owner"))
    		return false;
    	else
    		return true;
    }
    
    if( objectProfileName.equalsIgnoreCase("Service" ))
    {
    	if( attribName.equalsIgnoreCase("owner"))
    		return false;
    	else
    		return true;
    }
    
        
        // The remaining profiles search the collected definitions by name. The three views
        // collected nothing, so they fall through to false.
        Iterator itr = results.iterator();
        
        while( itr.hasNext() ) {
            SchemaAttribute elem = (SchemaAttribute)itr.next();
            // Password, ACL, script, XML and similar attributes are excluded. A report column with
            // one of these names finds no match and so is treated as a child-table column.
            if( !elem.getName().equalsIgnoreCase( "erEntitlements" ) && !elem.getName().equalsIgnoreCase( "erAcl" ) && !elem.getName().equalsIgnoreCase( "erHistoricalPassword" ) 
            && !elem.getName().equalsIgnoreCase( "erJavascript" ) && !elem.getName().equalsIgnoreCase( "erLostPasswordAnswer" ) && !elem.getName().equalsIgnoreCase( "erPassword" ) 
            && !elem.getName().equalsIgnoreCase( "erPlacementRule")  && !elem.getName().equalsIgnoreCase( "erxforms" ) && !elem.getName().equalsIgnoreCase( "erXML" ))
            {
             if( elem.getName().equalsIgnoreCase( attribName ) )
             {
             	 // The schema's single-valued flag is the answer for a matching attribute.
             	 boolean isSingleValued = elem.isSingleValued() ;
             	 return isSingleValued;
            }
            }
        }
        
        // No matching definition, for example a misspelled column, counts as multi-valued.
        return false;
    }
    
    
    private static HashMap hmpEntityInfo = new HashMap();
    private static HashMap hmpEntities = new HashMap();
    
    // Crystal TABLE#COLUMN names and the matching database names; both arrays must be the same size.
    static String[] arrCrystalInfo = new String[]{
		"ACCOUNT#ERUID",
		"ACCOUNT#ERACCOUNTCOMPLIANCE",
		"ACCOUNT#ERACCOUNTSTATUS",
		"ACCOUNT#ERLASTACCESSDATE",
		"ACCOUNT#ERPARENT",
		"ACCOUNT#OWNER",
		"ACCOUNT#ERSERVICE",
		"PERSON#CN",
		"PERSON#ERPARENT",
		"PERSON#ERPERSONSTATUS",
		"PERSON#ERROLES",
		"PERSON#GIVENNAME",
		"PERSON#SN",
		"PROVISIONINGPOLICY#ERPARENT",
		"PROVISIONINGPOLICY#ERPOLICYITEMNAME",
		"PROVISIONINGPOLICY#ERPOLICYMEMBERSHIP",
		"PROVISIONINGPOLICY#ERPOLICYTARGET",			
		"ROLE#ERROLENAME",
		"SERVICE#ERPARENT",
		"SERVICE#ERSERVICENAME",
		"SERVICE#ERURL",
		"SERVICE#OWNER",
		"SERVICE#SERVICETYPE",
		"ORGANISATIONCONT0#ERPARENT",
		"ORGANISATIONCONT0#NAME",			
		"ORGANISATIONCONT0#DESCRIPTION",
		"ACCOUNT#DN",
		"PERSON#DN",
		"SERVICE#DN",
		"ORGANISATIONALCONT0#DN",
		"ROLE#DN",
		"PROVISIONINGPOLICY#DN"};
	    
	/**
	 * Shares indexes with arrCrystalInfo. processReport finds a report key such as
	 * PERSON#GIVENNAME there case-insensitively, then splits the entry at the same index here on #
	 * into entity and column, for example Person and givenname. The database spelling is used from
	 * then on.
	 */
	static String[] arrDBInfo = new String[]{
		"Account#eruid",
		"Account#eraccountcompliance",
		"Account#eraccountstatus",
		"Account#erlastaccessdate",
		"Account#erparent",
		"Account#owner",
		"Account#erservice",
		"Person#cn",
		"Person#erparent",
		"Person#erpersonstatus",
		"Person#erroles",
		"Person#givenname",
		"Person#sn",
		"ProvisioningPolicy#erparent",
		"ProvisioningPolicy#erpolicyitemname",
		"ProvisioningPolicy#erpolicymembership",
		"ProvisioningPolicy#erpolicytarget",			
		"Role#errolename",
		"Service#erparent",
		"Service#erservicename",
		"Service#erurl",
		"Service#owner",
		"Service#servicetype",
		"OrganizationalContainer#erparent",
		"OrganizationalContainer#name",			
		"OrganizationalContainer#description",
		"Account#DN",
		"Person#DN",
		"Service#DN",
		"OrganisationalContainer#DN",
		"Role#DN",
		"ProvisioningPolicy#DN"};
    
    /**
     * Retrieves table and column information for the report data source. In some cases,
     *  we need to be able to map the data source column or table name to the original
     *  entity column. This methods retrieves the columns and tables, and maps them down
     *  to the original entity table/columns.
     *    
     * @param reportClientDocument  A handle to the report in the SDK library.
     * @param connection The connection to the ITIM DB.
     * @throws ReportSDKException
     * @throws SQLException
     * @return A map <table, columns> describing the columns and tables used in reportClientDocument
     */
    private static HashMap getEntityColumns(ReportClientDocument reportClientDocument, Connection connection) throws ReportSDKException, SQLException, NotSupportedException, NamingException
    {
        final String thisMethod = "getEntityColumns";

        // Result keys are entity names as getEntityName returns them, and values are Vectors of
        // column names without duplicates. processReport later trims these Vectors in place, and
        // they are what gets written to COLUMN_REPORT.
        HashMap entityColumns = new HashMap();
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Inside get entity columns");
        
        if(reportClientDocument == null)
        {
        	traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "reportClientDocument is NULL");
        }

        // The report's data source is read from the opened document. getOriginalTableName scans
        // this same table list again to resolve aliases.
        DatabaseController databaseController = reportClientDocument.getDatabaseController();

        Database database = databaseController.getDatabase();
        
        Tables tables = database.getTables();
        
        int countTables = tables.size();

        String originalTableName = "";
        String tableName = "";
        
    	for (int i=0; i< countTables; i++)
    	{
            Table table = (Table)tables.getTable(i);
            
            tableName = table.getName();
            
            // Resolves an alias to the table it stands for before any other mapping is applied.
            originalTableName = getOriginalTableName(tableName, reportClientDocument);
            
            
            // A table that ITIMDBValues both recognizes and finds listed is left out of the
            // result, so its columns get no staging work and no COLUMN_REPORT rows.
            if(( ITIMDBValues.isITIMTable(originalTableName, connection) ) && (ITIMDBValues.listITIMTable(originalTableName, connection) ))
            {
            	continue;
            }

            // The staging table name OrganizationalCont0 is mapped back to the entity name
            // OrganizationalContainer.
            if ( originalTableName.equalsIgnoreCase("OrganizationalCont0"))
            {
                originalTableName = "OrganizationalContainer";
            }  
            
            Vector columns = new Vector();
            
            /* Policy membership is stored in provpolicy_membership. Map it to its
             * parent entity (ProvisioningPolicy) and the erpolicymembership column.
             */
            
            if (originalTableName.equalsIgnoreCase("provpolicy_membership"))
            {
            	 // The membership table's own fields (member_name, member_roledn) are not read.
            	 // The table stands for the single erpolicymembership attribute of
            	 // ProvisioningPolicy.
            	 originalTableName = getParentTable(originalTableName);
                 columns.add("erpolicymembership");
            } else
            {
            
            // Any other name with an underscore is a child table. For example, Person_erroles maps
            // to Person, and its fields, such as DN and erroles, join Person's columns.
            if (isChildTable(originalTableName))
            {
                originalTableName = getParentTable(originalTableName);
            }
            
            Fields fields = table.getDataFields();
            
            int countFields = fields.size();
            
            for (int j=0; j< countFields; j++)
            {
            	DBField dbField = (DBField) fields.getField(j);
                
                String columnName = dbField.getName();
                
                columns.add(columnName);
                
            }
            }
            
            
            Vector oldColumns = null;
            // Looks up the stored spelling: person becomes Person when ENTITY_COLUMN has that
            // entity, and otherwise the name is upper-cased, so MyTable becomes MYTABLE.
            String entityName = getEntityName(originalTableName, connection);
            
            // Several report tables, such as aliases or child tables, can map to one entity, so
            // their columns are merged without duplicates under the entity name that the schema
            // designer stored, or in upper case for an entity it has not stored yet.
            if (entityColumns.containsKey(entityName))
            {
            	oldColumns = (Vector)entityColumns.remove(entityName);
            } else
            {
            	oldColumns = new Vector();
            }
            
            // Example: Person first gives [cn, sn]. Person_erroles then adds DN and erroles,
            // giving [cn, sn, DN, erroles] in first-seen order.
            if (oldColumns.isEmpty())
            {
            	oldColumns.addAll(columns);
            } else
            {
            	Iterator itrColumns = columns.iterator();
            	while (itrColumns.hasNext())
            	{
            		String column = (String)itrColumns.next();
            		
            		if (!oldColumns.contains(column))
            		{
            			oldColumns.add(column);
            		}
            	}
            	
            
            }
            
            // The merged list replaces the entry removed above, so the map keeps one key per
            // entity name.
            entityColumns.put(entityName, oldColumns);
            
            

        }

        return entityColumns;
        
    } //end of getEntityColumns
    
    /**
     * The entity name as ENTITY_COLUMN holds it for the given table name, compared without case,
     * or the table name in upper case where no entity has that name yet.
     */
    private static String getEntityName(String tableName, Connection connection) throws SQLException
    {
        // Case-insensitive lookup. If several stored spellings match, the first row the query
        // returns wins.
        PreparedStatement statement = connection.prepareStatement("SELECT DISTINCT ENTITY_NAME FROM ENROLE.ENTITY_COLUMN WHERE LOWER(ENTITY_NAME) = LOWER(?)");
        try
        {
            statement.setString(1, tableName);
            ResultSet rs = statement.executeQuery();
            // Example: person with a stored Person returns Person, and an unknown MyView returns
            // MYVIEW.
            return rs.next() ? rs.getString(1) : tableName.toUpperCase();
        }
        finally
        {
            DBConnectionManager.safeClose( statement );
        }
    }
    
        
    /**
     * If we have a child table, this method gets the parent table name. This is accomplished by
     * extracting the substring before the "_" character. If we have special cases which break the 
     * substring assumption (ProvPolicy and organisationalCont0), these are corrected.
     * 
     * @param childTable The name of the child table (retrieved from report)
     * @return A possibly corrected parent table name.
     */
    private static String getParentTable(String childTable)
    {
    	
    	// The name must contain an underscore, or substring(0, -1) throws; callers check
    	// isChildTable first or pass provpolicy_membership. Examples: Person_erroles gives Person,
    	// OrganizationalCont_name gives OrganizationalCont0 and provpolicy_targets gives
    	// ProvisioningPolicy.
    	String retval = childTable.substring(0, childTable.indexOf("_"));
    	if (retval.equalsIgnoreCase("OrganizationalCont"))
    	{
            return "OrganizationalCont0";
        } else if (retval.equalsIgnoreCase("ProvPolicy"))
    	{
    		return "ProvisioningPolicy";
    	} else return retval;
    }
    
    /**
     * Crystal Reports may actually use an alias for the report. This method checks which table
     * the alias corresponds to. If no matching table is found, the original table name is returned. Other-
     * wise the matching table, without the tables alias, is returned. 
     *    
     * @param tableName   The name of the table and it's possible alias.
     * @param reportClientDocument   A handle to the SDK Object which has the table 
     * @throws ReportSDKException
     * @throws NotSupportedException
     * @return The table name of the matching table or the original table if no alias matches.
     */
    private static String getOriginalTableName( String tableName, ReportClientDocument reportClientDocument ) throws ReportSDKException, NotSupportedException
    {
    	DatabaseController databaseController = reportClientDocument.getDatabaseController();

        Database database = databaseController.getDatabase();
        
        Tables tables = database.getTables();
        
        int countTables = tables.size();
        
        String originalTableName = tableName;
        
        Table table = null;
        
        String aliasFromList = "";
        
        // Example: with a table named Person aliased Manager, Manager resolves to Person. A name
        // that no alias matches, such as Person, is returned unchanged.
        for (int i=0; i< countTables; i++)
        {
            table = (Table)tables.getTable(i);
            //Get table alias
            aliasFromList = table.getAlias();
            
            /*If the alias of a table in the table list equals the
            * current table name and differs from that table's own
            * name, the first such table is the match.
            * */
           if(( (aliasFromList.equalsIgnoreCase( tableName )) ) && (false == aliasFromList.equalsIgnoreCase(table.getName())))
           {
               originalTableName = table.getName();
               break;
           }

        }
        
        return originalTableName;
    }
    
   /**
    * A checks whether a table is a child table. Since all child tables contain the string
    * "_" in the string, we use the index of that string to determine whether the table is a
    * child table (e.g. person_givenname instead of person). If the index is 0 or greater, 
    * we have a child table.
    * @param tableName The name of the table we will check.
    * @return A flag indicating whether it was a child table or not.
    */
    private static boolean isChildTable(String tableName)
    {
        boolean retval = false;
        
        // Example: Person_erroles and even _x (index 0) count as child tables, while Person does
        // not.
        if (tableName.indexOf("_") >= 0)
        {
            retval = true;
        }
        return retval;
    }

    

    /**
     * The <code>processReport</code> method performs the import of a single
     * crystal report:
     *
     * 1. Publish the report file from the ITIM_HOME directory and open it
     * 2. Get the table information for the report
     * 3. Get the column information for each table
     * 4. Check of the given column exists
     *            -- if so, set the status accordingly for this column
     *            -- if not, add the column
     * 5. Insert the report into the REPORT table.
     * 6. Insert the report tables, columns, and associations into the COLUMN_REPORT table.
     *
     * Before step 5 the report, if it already exists, is removed from the REPORT and COLUMN_REPORT tables 
     * in the DB. A new entry is then entered in the REPORT table and a corresponding mapping made in the COLUMN_REPORT
     * tables.
     *
     * @param entSession    Session object to enterprise - used to insert crystal reports
     * @param reportNum    Report number in reports.txt
     * @param itimHome    String giving the value for ITIM_Home
     * @param reportProperties Properties object from reports.txt
     * @param preparedEntityFetch Prepared Statement for fetching entity info from ENTITY_COLUMN
     * @param preparedReportInsert Prepared Statement for inserting reports into REPORT table
     * @param connection JDBC connection to the ITIM DB
     * @param adhoclabels Localized messages for the console output.
     * @return True if the report was imported, false otherwise.
     * @throws SQLException
     */
    private static boolean processReport (IEnterpriseSession entSession,
                    int reportNum,
                    String itimHome,
                    Properties reportProperties,
                    PreparedStatement preparedEntityFetch,
                    PreparedStatement preparedReportInsert,
                    Connection connection, 
                    I18NMessage adhoclabels) throws SQLException
    {
        
        final String thisMethod = "processReport";
       
        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "Inside procesReport()");
        
        Integer reportId = new Integer (reportNum);
        String reportDesc = reportProperties.getProperty(reportId.toString());
       
        // The line is split on commas. Tokens past the third are counted but not kept, so
        // Title,file.rpt,Cat,x gives tokenCount 4.
        StringTokenizer reportTokenizer = new StringTokenizer(reportDesc, ",");
        
        String[] reportInfo = {  "", "", "" };
        int tokenCount = 0;
        while (reportTokenizer.hasMoreTokens())
        {
        	String token = reportTokenizer.nextToken();
        	if (tokenCount < reportInfo.length)
        	{
        		reportInfo[tokenCount] = token;
        	}
        	
        	tokenCount++;
        }
        
        // Exactly three tokens are required. For example, Title,file.rpt prints
        // reportLineMalformed and fails the report before anything is published.
        if (tokenCount != 3)
        {
        	System.out.println((adhoclabels.getMessage("reportLineMalformed")));
            return false;
        }
        
        //parse reportInfo
        String title = reportInfo[0];
        String nameOfRPT = reportInfo[1];
        String reportCategory = reportInfo[2];
        // The template file is read from the same folder as reports.txt.
        String rptLocation = getCrystalTemplateDir( itimHome ) + File.separator + nameOfRPT;
        
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "title = " + title);
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "nameOfRPT = " + nameOfRPT);
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "reportCategory = " + reportCategory);
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "rptLocation = " + rptLocation);
        
        //Boolean table present in database
        boolean entityPresentInDB = false;
		FileInputStream fis;
		String tempReportName = "";
        boolean isRptPublished = false;

        try {
            File file = new File(rptLocation);
            fis = new FileInputStream(file);
            // Reads the template bytes that publishReport uploads; the file stream is closed
            // before publishing.
            byte[] reportBytes = new byte[fis.available()];
            fis.read(reportBytes);
            
            fis.close();
            // A millisecond timestamp gives the published copy a temporary name. The copy is
            // renamed to Crystal_Report_Template_for_ITIM_ followed by the number only after the
            // database work, and the finally block deletes anything still carrying the temporary
            // name.
            tempReportName = "" + System.currentTimeMillis();
            
            // A failed publish returns false without throwing. openReport then finds no object
            // with the temporary name, and the method returns false.
            isRptPublished = publishReport(entSession, tempReportName, reportBytes);
            
            final ReportClientDocument currentReport;
            
            currentReport = openReport(entSession, tempReportName);
            
            if (currentReport == null) return false;
            
            //map of the entities and columns in the report
            HashMap entityColumns = getEntityColumns(currentReport, connection);

            String searchKey = null; 
            
            // The loop walks the keys of entityColumns. Values are replaced with put, but no key
            // is added or removed during the walk, so the iterator stays valid.
            Iterator entityItr = entityColumns.keySet().iterator();
            
            while (entityItr.hasNext())
            {
            	// currentEntity starts as the map key but is reassigned below by the name mapping
            	// and for OrganizationalContainer. Every later step for this entity uses the new
            	// value.
            	String currentEntity = (String)entityItr.next();
            	traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "current entity=" + currentEntity);

            	//Get the columns in the table in DB corresponding to the table in the report
            	preparedEntityFetch.setString(1, currentEntity.toLowerCase());
                ResultSet rs = null;
                
                // The three view names are not queried, so rs stays null and they take the
                // not-present branch below.
                if ((!(currentEntity.equalsIgnoreCase( "ROOTPROCESSVIEW" )) && 
                		 !(currentEntity.equalsIgnoreCase( "SUBPROCESSVIEW" )) && 
                		 !(currentEntity.equalsIgnoreCase( "PROVPOLICYMEMBERVIEW" ))))
                {
                	rs = preparedEntityFetch.executeQuery();
                }
                
                //Map of columns and multivalued status in DB
                HashMap dbColumnMap = new HashMap();
                
			    // Reset for each entity. It turns true on the first ENTITY_COLUMN row, so an
			    // entity with any registered column takes the update branch.
			    entityPresentInDB = false; // table from report is present in the DB. 
			    
                if (rs != null)
                {
	                while ( rs.next() )
	                {
	                    // dbColumnMap maps each stored column name to its MULTI_VALUED flag, for
	                    // example sn to N.
	                    dbColumnMap.put( rs.getString(1), rs.getString(2) );
	                    entityPresentInDB = true;
	                }
                }
                
                // This is the same Vector held in entityColumns. The removals below therefore also
                // keep these columns out of the COLUMN_REPORT rows written at the end.
                Collection rptColumnsVect = (Collection)entityColumns.get(currentEntity);
                
                //CONTAINERDN, SUPERVISOR, TARGETCLASS and DN are skipped as report columns.
                if (rptColumnsVect.contains("CONTAINERDN"))
                {
                	// The matches are exact and case-sensitive. The main table DDL below supplies
                	// DN, CONTAINERDN and SUPERVISOR itself and adds TARGETCLASS for staged custom
                	// classes, so keeping these names would repeat those columns.
                	rptColumnsVect.remove("CONTAINERDN");
                } 
                if (rptColumnsVect.contains("SUPERVISOR"))
                {
                	rptColumnsVect.remove("SUPERVISOR");
                }
                if (rptColumnsVect.contains("TARGETCLASS"))
                {
                	rptColumnsVect.remove("TARGETCLASS");
                }
                if (rptColumnsVect.contains("DN"))
                {
                	rptColumnsVect.remove("DN");
                }
                
                if( entityPresentInDB)
                {
                    // columnsToAddInParent collects single-valued columns that must exist in the
                    // entity's main table and in its three user_ tables. columnsToAddInUserTables
                    // records each column that was new to ENTITY_COLUMN; it only decides whether
                    // the user_ tables are altered at the end.
                    Collection columnsToAddInParent = new Vector();
                    Collection columnsToAddInUserTables = new Vector();
                    
                    entityColumns.put(currentEntity, rptColumnsVect);
                    
                    Iterator rptColumnsItr = rptColumnsVect.iterator();
                    
                    // tableCreated means a column in this entity's pass triggered main-table
                    // handling. tableCreatedAlready means a DN row for the entity is past new or
                    // deleted_new.
                    boolean tableCreated = false; 
                    boolean tableCreatedAlready = false; 

                    Statement statement = connection.createStatement();
                    
                    while (rptColumnsItr.hasNext())
                    {
                    	boolean containsKey = false;
                    	String rptColumn = (String)rptColumnsItr.next();
                        
                        Set dbColumnKeySet = dbColumnMap.keySet();
                        Iterator dbColumnKeySetItr = dbColumnKeySet.iterator();
                        
                        // Case-insensitive search of the stored columns, so a report column SN
                        // matches a stored sn.
                        while (dbColumnKeySetItr.hasNext())
                        {
                        	String keyStr = (String)(dbColumnKeySetItr.next());
                        	if (rptColumn.equalsIgnoreCase(keyStr))
                            {
                            	containsKey = true;               
                                break;
                            } 
                        	
                        }
                       
                       
                        //Map the report TABLE#COLUMN name to the database name, if known
    					searchKey = currentEntity + '#' + rptColumn;
						// Linear, case-insensitive search of arrCrystalInfo. On a hit, the entity
						// and column switch to the database spelling: Person#GIVENNAME becomes
						// entity Person and column givenname. currentEntity keeps the new spelling
						// for the remaining columns.
						int index = -1;
	    	            for (int j=0; j< arrCrystalInfo.length; j++) {
	    					if (arrCrystalInfo[j].equalsIgnoreCase(searchKey)) {
	    						index = j;
	    						break;
	    					}
	    				}  
	    	            
	    	            if (index != -1) {
	    					String key = arrDBInfo[index];
	    					StringTokenizer stk = new StringTokenizer(key, "#");
	    					if(stk.hasMoreElements()){
	    						currentEntity = stk.nextToken();
	    						rptColumn= stk.nextToken();
	    					}
	    				}
	    	            
	                    // Reads the entity's DN row states with an exact, case-sensitive match on
	                    // the trimmed name. A state other than new or deleted_new, such as
	                    // table_created, marks the main table as built, so it is not created
	                    // again.
	                    PreparedStatement dnStatusQuery = connection.prepareStatement("select available_for_reporting from entity_column where column_name='DN' and entity_name=?");
	                    dnStatusQuery.setString(1, currentEntity.trim());
	                    ResultSet rs1 = dnStatusQuery.executeQuery();
	                    while (rs1.next())
	                    {   // check state of DN in entity_column
	                        String state = rs1.getString(1);
	                        if (!state.equalsIgnoreCase(NEW) && !state.equalsIgnoreCase(DELETED_NEW)) 
	                        {
	                            tableCreatedAlready = true;
	                        }
	                    }
                       
                        DBConnectionManager.safeClose( rs1 );
                        DBConnectionManager.safeClose( dnStatusQuery );
                        if( containsKey )
                        {
                            /* Check the state of the column, given that the column is actually present for
                             * our entity:
                             *    
                             *    new, deleted_new   - create the entity table if needed and mark the column table_created
                             *    deleted_available  - mark the column table_created
                             *    other states       - nothing to do
                             */
                         
                            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "rpt Column is present in DB");                         
                            
                            // status is null if the lookup finds no row or fails. In that case
                            // equals throws, and processReport's general catch fails the report.
                            String status = getColumnStatus(connection, currentEntity,rptColumn);
                            
                            //If the column or entity is new, we need to create the table
                            if (status.equals(NEW) || status.equals(DELETED_NEW))
                            {
                                // The main table is built at most once per entity pass, and not at
                                // all when the DN state showed it was built earlier.
                                if (tableCreated == false)
                                {
                                    if (tableCreatedAlready == false)
                                    {	
                                        // Every remaining report column of the entity goes into
                                        // the new table, not only the single-valued ones. For
                                        // example, Person with [cn, sn] gives create table
                                        // Person(DN VARCHAR(255) NOT NULL, CONTAINERDN
                                        // VARCHAR(255) NOT NULL, SUPERVISOR VARCHAR(255), cn
                                        // VARCHAR(255), sn VARCHAR(255)).
                                        Iterator itrColumns = rptColumnsVect.iterator();
                                        int columnNumber = 1;
                                        
                                        String mainTableQuery = "";
                                        
                                        String mainTable = null;
                                        
                                        // OrganizationalContainer is staged in a table named
                                        // OrganizationalCont0. currentEntity switches to that name
                                        // too, so later status updates and table names for this
                                        // entity use OrganizationalCont0.
                                        if (currentEntity.equalsIgnoreCase("OrganizationalContainer"))
                                        {
                                            mainTable = "OrganizationalCont0";
                                            mainTableQuery = "create table OrganizationalCont0" 
                                                + "(DN VARCHAR(" +255+") NOT NULL"
                                                + ", CONTAINERDN VARCHAR(" +255+") NOT NULL"
                                                + ", " + "SUPERVISOR" + " VARCHAR(" +255+")";
                                            currentEntity = "OrganizationalCont0";
                                        } else
                                        {
                                            mainTable = currentEntity;
                                            mainTableQuery = new StringBuffer()
                                                .append("create table ")
                                                .append(currentEntity)
                                                .append("(DN VARCHAR(")
                                                .append(255)
                                                .append(") NOT NULL")
                                                .append(", ")
                                                .append("")
                                                .append("CONTAINERDN")
                                                .append(" VARCHAR(")
                                                .append(255)
                                                .append(") NOT NULL")
                                                .append(", ")
                                                .append("")
                                                .append("SUPERVISOR")
                                                .append(" VARCHAR(")
                                                .append(255)
                                                .append(")")
                                                .toString();
                                        }
                                        
                                        //Check if there is a targetclass to be added to the table... 
                                        if (Helper.customClassToBeStaged(currentEntity) && !rptColumnsVect.contains("TARGETCLASS")){
                                        	// Helper.customClassToBeStaged adds a TARGETCLASS
                                        	// column for the entities it reports. TARGETCLASS was
                                        	// removed from the report columns above, so it does
                                        	// not appear twice.
                                        	mainTableQuery = new StringBuffer().append(mainTableQuery).append(", TARGETCLASS VARCHAR(255)").toString();
                                        }

                                        while (itrColumns.hasNext())
                                        {
                                            String columnName = (String)itrColumns.next();
                                            
                                            int size = 255;
                                            
                                            mainTableQuery = new StringBuffer()
                                                .append(mainTableQuery)
                                                .append(", ")
                                                .append(columnName)
                                                .append(" VARCHAR(")
                                                .append(size)
                                                .append(")")
                                                .toString();
                                            
                                        }
                                        
                                        mainTableQuery = new StringBuffer().append(mainTableQuery).append(")").toString();

                                        // The CREATE TABLE is skipped when
                                        // ITIMDBValues.listITIMTable already reports the table;
                                        // the DN status update below runs either way.
                                        if (statement != null && !ITIMDBValues.listITIMTable(currentEntity, connection))
                                        {
                                            statement.executeUpdate(mainTableQuery);
                                        } //end of if statement
                                        
                                        // change the status of DN from "new" to "table_created" in entity_column
                                        PreparedStatement changeDN = connection.prepareStatement("UPDATE ENTITY_COLUMN SET AVAILABLE_FOR_REPORTING ='table_created' " +
                                                          "WHERE AVAILABLE_FOR_REPORTING = 'new' AND " + " COLUMN_NAME='DN'" + " and TABLE_NAME = ?");
                                        // Moves DN rows from new to table_created, matched by
                                        // TABLE_NAME. Later checks, for later reports and runs,
                                        // read that state to learn the main table exists.
                                        changeDN.setString(1, currentEntity);
                                        changeDN.executeUpdate();
                                        DBConnectionManager.safeClose( changeDN );
                                    } //end of if !tableCreatedAlready

                                    // Set even when the DN state showed an earlier build, which
                                    // makes the final block after the loop skip its ALTER for this
                                    // entity.
                                    tableCreated = true;
                                }
                                
                                // The column is marked table_created once the main table is
                                // handled, before it is placed as single- or multi-valued.
                                setColumnStatus(connection, currentEntity, rptColumn, TABLE_CREATED);
                                
                                // Holds the MULTI_VALUED flag read from ENTITY_COLUMN; "N" means
                                // the column is single valued. Both the lookup and the flag are
                                // matched case-insensitively.
                                String valueStatus = null;
                                Iterator valueKeyItr = dbColumnMap.keySet().iterator();
                                while (valueKeyItr.hasNext())
                                {
                                    String valueKey = (String) valueKeyItr.next();
                                    if (rptColumn.equalsIgnoreCase(valueKey))
                                    {
                                        valueStatus = (String) dbColumnMap.get(valueKey);
                                        break;
                                    }
                                }
                                
                                // containsKey already found a case-insensitive match for this
                                // column, and the mapping above changes only its letter case, so
                                // valueStatus has been set by this point.
                                boolean isSingleValued = valueStatus.equalsIgnoreCase("N");
                                
                                if (isSingleValued) 
                                {
                                   // Single-valued columns are queued for the main and user_
                                   // tables. Multi-valued ones get a child table through
                                   // createChildTable, which with columnMapped true only updates
                                   // the status and runs the CREATE TABLE.
                                   columnsToAddInParent.add(rptColumn);
                                } else
                                {
                                	//Multi valued column gets its own child table.
                                	if (!(currentEntity.equalsIgnoreCase( "ROOTPROCESSVIEW" )) && 
                                   		 !(currentEntity.equalsIgnoreCase( "SUBPROCESSVIEW" )) && 
                                   		 !(currentEntity.equalsIgnoreCase( "PROVPOLICYMEMBERVIEW" )))
                                	{
                                   	createChildTable(currentEntity, rptColumn, connection, true);  // will reflect in ENROLE.entity_column table
                                	}
                                }
                            } //end of if status = NEW, deleted_NEW
                            else if (status.equals(DELETED_AVAILABLE))
                            {
                            	// A column deleted while its table still existed needs only its
                            	// status restored.
                            	setColumnStatus(connection, currentEntity, rptColumn, TABLE_CREATED);
                            }
                            
                            // For a column that was new, the queued single-valued columns are
                            // added to the main table at once if it was handled in this pass;
                            // setColumnEmpty runs on them either way. This runs after each such
                            // column, using the list gathered so far.
                            if (status.equals(NEW))
                            {   
                                // The database type from enrole.database picks the SQL helper:
                                // DB2Utility for DB2, OracleUtility with NUMBER for Oracle, and
                                // the generic DatabaseUtility for anything else.
                                String databaseType = PropertiesManager.gInstance().getProperties( "enrole.database" ).getProperty( "database.db.type" );
                                DatabaseUtility dbUtility = null;
                                String columnType = "VARCHAR(255)";
                                String integerType = "SMALLINT";
                                
                                if( "DB2".equals( databaseType ) )
                                {
                                    dbUtility = new DB2Utility( );
                                }
                                else if( "ORACLE".equals( databaseType ) ) {
                                    dbUtility = new OracleUtility( );
                                    integerType = "NUMBER";
                                }
                                else
                                    dbUtility = new DatabaseUtility( );
                                

                                //No columns to drop
                                List emptyList = new Vector();
                                
                                //Add any columns to the parent table dbase table.
                                if (columnsToAddInParent.size() > 0)
                                {
                                    // The entity's staging table is OrganizationalCont0 for
                                    // OrganizationalContainer and the entity name otherwise.
                                    // Columns are added as VARCHAR(255) with no columns dropped.
                                    if (currentEntity.equalsIgnoreCase("OrganizationalContainer"))
                                    {
                                        if (tableCreated)
                                        {
                                            dbUtility.modifyTable("ENROLE", "OrganizationalCont0", columnsToAddInParent, emptyList, columnType, connection);
                                        }                                            
                                        
                                        dbUtility.setColumnEmpty(connection, columnsToAddInParent, "OrganizationalCont0");
                                    } else
                                    {
                                        if (tableCreated)
                                        {
                                            dbUtility.modifyTable("ENROLE", currentEntity, columnsToAddInParent, emptyList, columnType, connection);
                                        }                                            

                                        dbUtility.setColumnEmpty(connection, columnsToAddInParent, currentEntity);
                                    }
                                }
                                
                            } //end of if status = NEW
                            
                            
                        } //end of if containsKey
                        else
                        {
                            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "rpt Column is not present in DB");
                            
                            String insertSqlQuery = null;
                            String insertEntityName = null;
                            String insertTableName = null;

                            
                            // Every column absent from ENTITY_COLUMN is recorded here, whether
                            // single- or multi-valued. The user_ tables are therefore altered at
                            // the end whenever at least one such column appeared.
                            columnsToAddInUserTables.add(rptColumn);
                            
                            /**
                             * Column is single valued. Add it to entity_column, and add it to a list
                             * so that it is added to the parent table later. 
                             * 
                             * If the column is a multivalue, create the child table to hold the
                             * multi-value attribute together with the DN of the entity. 
                             */
                            if (checkAttribute(currentEntity, rptColumn))	
                            {
                                // Single-valued columns are registered with MULTI_VALUED N and
                                // queued for the main table. For OrganizationalContainer or
                                // OrganizationalCont0, the row uses entity name
                                // OrganizationalContainer and table OrganizationalCont0; other
                                // entities use their own name as the table.
                                if ((!(currentEntity.equalsIgnoreCase("OrganizationalContainer"))) && 
                                    (!(currentEntity.equalsIgnoreCase("OrganizationalCont0")))) 
                                {
                                	if (!(currentEntity.equalsIgnoreCase( "ROOTPROCESSVIEW" )) && 
                                       		 !(currentEntity.equalsIgnoreCase( "SUBPROCESSVIEW" )) && 
                                       		 !(currentEntity.equalsIgnoreCase( "PROVPOLICYMEMBERVIEW" )))
                                	{
                                		insertSqlQuery = ENTITY_COLUMN_INSERT;
                                		insertEntityName = currentEntity;
                                		insertTableName = currentEntity;
                                	}
                                }
                                else
                                {
                                    insertSqlQuery = ENTITY_COLUMN_INSERT;
                                    insertEntityName = "OrganizationalContainer";
                                    insertTableName = "OrganizationalCont0";
                                }
                                
                                if( statement != null )
                                {
                                    executeEntityColumnInsert(connection, insertSqlQuery, insertEntityName, rptColumn, "N", insertTableName);
                                    columnsToAddInParent.add(rptColumn);
                                }
                            } //end of if
                            else
                            {	
                            	// new entry in ENTITY_COLUMN
                            	if (!(currentEntity.equalsIgnoreCase( "ROOTPROCESSVIEW" )) && 
                              		 !(currentEntity.equalsIgnoreCase( "SUBPROCESSVIEW" )) && 
                              		 !(currentEntity.equalsIgnoreCase( "PROVPOLICYMEMBERVIEW" )))
                            	{
                            		// A column that checkAttribute does not confirm as
                            		// single-valued gets a new ENTITY_COLUMN row flagged Y and its
                            		// own child table, for example Person_erroles.
                            		createChildTable(currentEntity, rptColumn, connection, false);
                                }
                            }  //end of else
                            
                        }  //end of else
                    } //end of while
                    
                    // After all columns are handled, if no column in this pass triggered
                    // main-table handling, the queued single-valued columns are added to the main
                    // table as VARCHAR(255). setColumnEmpty then runs on them whenever the list is
                    // non-empty.
                    String databaseType = PropertiesManager.gInstance().getProperties( "enrole.database" ).getProperty( "database.db.type" );
                    DatabaseUtility dbUtility = null;
                    String columnType = "VARCHAR(255)";
                    String integerType = "SMALLINT";
                    
                    if( "DB2".equals( databaseType ) )
                    {
                        dbUtility = new DB2Utility( );
                    }
                    else if( "ORACLE".equals( databaseType ) ) {
                        dbUtility = new OracleUtility( );
                        integerType = "NUMBER";
                    }
                    else
                        dbUtility = new DatabaseUtility( );
                    
                    //No columns to drop
                    List emptyList = new Vector();
                    
                    //Add any columns to the parent table dbase table.
                    if (columnsToAddInParent.size() > 0)
                    {
                        // If currentEntity was already switched to OrganizationalCont0 in this
                        // pass, the else branch targets that same table by name.
                        if (currentEntity.equalsIgnoreCase("OrganizationalContainer"))
                        {
                        	
                            if (!tableCreated)
                            {
                            	dbUtility.modifyTable("ENROLE", "OrganizationalCont0", columnsToAddInParent, emptyList, columnType, connection);
                            }                                            
                            dbUtility.setColumnEmpty(connection, columnsToAddInParent, "OrganizationalCont0");
                        } else
                        {
                        	if (!tableCreated)
                            {
                        		dbUtility.modifyTable("ENROLE", currentEntity, columnsToAddInParent, emptyList, columnType, connection);
                            }                                            
                        	dbUtility.setColumnEmpty(connection, columnsToAddInParent, currentEntity);
                        }
                    } // Done with Modify and set column empty.
                    
                    String mainTable = currentEntity;
                    if (currentEntity.equalsIgnoreCase("OrganizationalContainer"))
                    {
                        mainTable = "OrganizationalCont0";
                    } //Clean hack as createUserTables doesn't do it for OrganizationalContainer.

                    // createUserTables creates user_, user_self_ and user_super_ only where
                    // ITIMDBValues does not list them yet. For an entity whose user tables already
                    // exist, this call changes nothing and the ALTERs below add the new columns.
                    createUserTables(columnsToAddInParent, mainTable, currentEntity, connection);

                    if (columnsToAddInUserTables.size() > 0)
                    {
                        // Any column new to ENTITY_COLUMN triggers this step, but the columns
                        // added are those in columnsToAddInParent. They go into each of the three
                        // user tables as SMALLINT, or as NUMBER on Oracle.
                        if (currentEntity.equalsIgnoreCase("OrganizationalContainer"))
                        {
                            dbUtility.modifyTable("ENROLE", "user_OrganizationalCont0", columnsToAddInParent, emptyList, integerType, connection);
                            dbUtility.modifyTable("ENROLE", "user_self_OrganizationalCont0", columnsToAddInParent, emptyList, integerType, connection);
                            dbUtility.modifyTable("ENROLE", "user_super_OrganizationalCont0", columnsToAddInParent, emptyList, integerType, connection);
                        } else
                        {
                            dbUtility.modifyTable("ENROLE", "user_" + currentEntity, columnsToAddInParent, emptyList, integerType, connection);
                            dbUtility.modifyTable("ENROLE", "user_self_" + currentEntity, columnsToAddInParent, emptyList, integerType, connection);
                            dbUtility.modifyTable("ENROLE", "user_super_" + currentEntity, columnsToAddInParent, emptyList, integerType, connection);
                        }
                    } // end if columnsToAddToUserTables.size > 0
                    
                } //end of if entityPresent in DB.
                else 
                {	
                	// The entity is not in ENTITY_COLUMN yet: register its DN and columns and create its tables.
                	Statement statement = connection.createStatement();
                    
                    String insertDNQuery = null;
                    String dnEntityName = null;
                    String dnTableName = null;
                    // Same Vector as in entityColumns, so its columns are what COLUMN_REPORT
                    // receives for this entity.
                    Collection rptColumnsVector = (Collection)entityColumns.get(currentEntity);
                    
                    Collection singleValuedColumns = new Vector();

                    // The entity name is mapped through its DN entry before any row is written.
                    // For example, an unregistered PERSON key finds PERSON#DN and becomes Person.
                    String sKey = new StringBuffer(currentEntity).append("#").append("DN").toString();
                    //to check for the indexes in the respective array...
					int ind = -1;
    	            for (int i=0; i< arrCrystalInfo.length; i++) {
    					if (arrCrystalInfo[i].equalsIgnoreCase(sKey)) {
    						ind = i;
    						break;
    					}
    				}
    	                	            
    	            if (ind != -1) {
    					String key = arrDBInfo[ind];
    					StringTokenizer stk = new StringTokenizer(key, "#");
    					if(stk.hasMoreElements()){
    						currentEntity = stk.nextToken();
    					}
    				}
    	            
                    // OrganizationalContainer and OrganizationalCont0 are registered under
                    // OrganizationalContainer with table OrganizationalCont0, while other entities
                    // use their own name for both.
                    if ((!(currentEntity.equalsIgnoreCase("OrganizationalContainer"))) && 
                        (!(currentEntity.equalsIgnoreCase("OrganizationalCont0")))) 
                    {
                    	if (!(currentEntity.equalsIgnoreCase( "ROOTPROCESSVIEW" )) && 
                          		 !(currentEntity.equalsIgnoreCase( "SUBPROCESSVIEW" )) && 
                          		 !(currentEntity.equalsIgnoreCase( "PROVPOLICYMEMBERVIEW" )))
                    	{
                    		insertDNQuery = ENTITY_COLUMN_INSERT;
                    		dnEntityName = currentEntity;
                    		dnTableName = currentEntity;
                    	}
                    } else
                    {
                    	insertDNQuery = ENTITY_COLUMN_INSERT;
                    	dnEntityName = "OrganizationalContainer";
                    	dnTableName = "OrganizationalCont0";
                    }
                    
                    if( statement != null && !(currentEntity.equalsIgnoreCase( "ROOTPROCESSVIEW" )) && 
                    	 !(currentEntity.equalsIgnoreCase( "SUBPROCESSVIEW" )) && 
                    	 !(currentEntity.equalsIgnoreCase( "PROVPOLICYMEMBERVIEW" )))
                    {
                        // The DN row is written with MULTI_VALUED N and state table_created. Later
                        // reports and runs read it in the DN state check and treat the main table
                        // as built.
                        executeEntityColumnInsert(connection, insertDNQuery, dnEntityName, "DN", "N", dnTableName);
                    }
                    
                    String insertEntityName = null;
                    String insertTableName = null;
                    Iterator rptColumnsItr = rptColumnsVector.iterator();
                    
                    String insertSqlQuery = null;

                    while (rptColumnsItr.hasNext())
                    {	
                    	String rptColumn = (String)rptColumnsItr.next();
                    	
                    	//Map the report TABLE#COLUMN name to the database name, if known
						searchKey = currentEntity + '#' + rptColumn;
						// Same TABLE#COLUMN mapping as in the update branch; currentEntity keeps
						// the mapped spelling for later columns.
						int index = -1;
	    	            for (int j=0; j< arrCrystalInfo.length; j++) {
	    					if (arrCrystalInfo[j].equalsIgnoreCase(searchKey)) {
	    						index = j;
	    						break;
	    					}
	    				}  
	    	            
	    	            if (index != -1) {
	    					String key = arrDBInfo[index];
	    					StringTokenizer stk = new StringTokenizer(key, "#");
	    					if(stk.hasMoreElements()){
	    						currentEntity = stk.nextToken();
	    						rptColumn = stk.nextToken();
	    					}
	    				}
                    	
                    	// Single-valued columns become ENTITY_COLUMN rows with MULTI_VALUED N and
                    	// main-table columns. The others get an ENTITY_COLUMN row flagged Y and a
                    	// child table through createChildTable.
                    	if (checkAttribute(currentEntity, rptColumn))
                    	{
                            if ((!(currentEntity.equalsIgnoreCase("OrganizationalContainer"))) && 
                                (!(currentEntity.equalsIgnoreCase("OrganizationalCont0")))) 
                            {
                            	if (!(currentEntity.equalsIgnoreCase( "ROOTPROCESSVIEW" )) && 
                                		 !(currentEntity.equalsIgnoreCase( "SUBPROCESSVIEW" )) && 
                                		 !(currentEntity.equalsIgnoreCase( "PROVPOLICYMEMBERVIEW" )))
                            	{
                            		insertSqlQuery = ENTITY_COLUMN_INSERT;
                            		insertEntityName = currentEntity;
                            		insertTableName = currentEntity;
                            	}
                            } else
                            {
                            	insertSqlQuery = ENTITY_COLUMN_INSERT;
                            	insertEntityName = "OrganizationalContainer";
                            	insertTableName = "OrganizationalCont0";
                            }
                            
                            if( statement != null )
                            {
                            	if (!(currentEntity.equalsIgnoreCase( "ROOTPROCESSVIEW" )) && 
                                		 !(currentEntity.equalsIgnoreCase( "SUBPROCESSVIEW" )) && 
                                		 !(currentEntity.equalsIgnoreCase( "PROVPOLICYMEMBERVIEW" )))
                            	{
                                executeEntityColumnInsert(connection, insertSqlQuery, insertEntityName, rptColumn, "N", insertTableName);
                            	}
                                // Queued for the CREATE TABLE and the createUserTables call below.
                                singleValuedColumns.add(rptColumn);
                            }
                        } // end of checkAttribute()
                    	else
                    	{
                    		if (!(currentEntity.equalsIgnoreCase( "ROOTPROCESSVIEW" )) && 
                               		 !(currentEntity.equalsIgnoreCase( "SUBPROCESSVIEW" )) && 
                               		 !(currentEntity.equalsIgnoreCase( "PROVPOLICYMEMBERVIEW" )))
                        	{
                               createChildTable(currentEntity, rptColumn, connection, false);
                        	}
                    	} 
                    } //end of while
                    
                    Iterator itrColumns = singleValuedColumns.iterator();
                    int columnNumber = 1;
                    
                    String mainTableQuery = "";
                    
                    String mainTable = null;
                    
                    // Main table DDL as in the update branch, but with only the single-valued
                    // columns. For example, Person with single-valued [erparent] gives create
                    // table Person(DN VARCHAR(255) NOT NULL, CONTAINERDN VARCHAR(255) NOT NULL,
                    // SUPERVISOR VARCHAR(255), erparent VARCHAR(255)).
                    if (currentEntity.equalsIgnoreCase("OrganizationalContainer"))
                    {
                        mainTable = "OrganizationalCont0";
                    
                        mainTableQuery = "create table OrganizationalCont0" 
                                            + "(DN VARCHAR(" +255+") NOT NULL"
                                            + ", CONTAINERDN VARCHAR(" +255+") NOT NULL"
                                            + ", " + "SUPERVISOR" + " VARCHAR(" +255+")";
                        currentEntity = "OrganizationalCont0";
                        

                    } else
                    {
                        mainTable = currentEntity;
                        mainTableQuery = new StringBuffer()
                                        .append("create table ")
                                        .append(currentEntity)
                                        .append("(DN VARCHAR(")
                                        .append(255)
                                        .append(") NOT NULL")
                                        .append(", ")
                                        .append("")
                                        .append("CONTAINERDN")
                                        .append(" VARCHAR(")
                                        .append(255)
                                        .append(") NOT NULL")
                                        .append(", ")
                                        .append("")
                                        .append("SUPERVISOR")
                                        .append(" VARCHAR(")
                                        .append(255)
                                        .append(")")
                                        .toString();

                    }
                    
                    //check if there is a targetclass to be added to the table. 
                    if (Helper.customClassToBeStaged(currentEntity) && !singleValuedColumns.contains("TARGETCLASS"))
                    	mainTableQuery = new StringBuffer()
                                                .append(mainTableQuery)
                                                .append(", TARGETCLASS VARCHAR(255)")
                                                .toString();
                    
                    
                    while (itrColumns.hasNext())
                    {
                        String columnName = (String)itrColumns.next();
                        
                        int size = 255;
                        
                        mainTableQuery = new StringBuffer()
                                        .append(mainTableQuery)
                                        .append(", ")
                                        .append(columnName)
                                        .append(" VARCHAR(")
                                        .append(size)
                                        .append(")")
                                        .toString();
                        
                    }
                    
                    mainTableQuery = new StringBuffer().append(mainTableQuery).append(")").toString();
                    
                    // The table is not created when listITIMTable already reports it or for the
                    // three views. OrganizationalContainer is created as OrganizationalCont0
                    // because currentEntity was switched above.
                    if (statement != null && !ITIMDBValues.listITIMTable(currentEntity, connection) && !(currentEntity.equalsIgnoreCase( "ROOTPROCESSVIEW" )) && 
                          	 !(currentEntity.equalsIgnoreCase( "SUBPROCESSVIEW" )) && 
                          	 !(currentEntity.equalsIgnoreCase( "PROVPOLICYMEMBERVIEW" )) )
                    {
                    	statement.executeUpdate(mainTableQuery);
                    } //end of if statement

                    if (currentEntity.equalsIgnoreCase("OrganizationalContainer"))
                    {
                        mainTable = "OrganizationalCont0";
                    } //Clean hack as createUserTables doesn't do it for OrganizationalContainer.
                    
                    //Create a user table
                    if ((!(currentEntity.equalsIgnoreCase( "ROOTPROCESSVIEW" )) && 
                           		 !(currentEntity.equalsIgnoreCase( "SUBPROCESSVIEW" )) && 
                           		 !(currentEntity.equalsIgnoreCase( "PROVPOLICYMEMBERVIEW" ))))
                    {
                    	createUserTables(singleValuedColumns, mainTable, currentEntity, connection);
                    }
                    
                } //end of else 
            } //end of entityItr
            
            
            // Replace mode first removes the designer report paired with this number. A number
            // absent from crystalToDesignerMap makes parseInt throw, which fails the report
            // through the catch below.
            if (replaceOrCombineString.equalsIgnoreCase(REPLACE_OPERATION))
            {
            	deleteColumnReport(Integer.parseInt((String)crystalToDesignerMap.get(Integer.toString(reportNum))));
            	deleteReport(Integer.parseInt((String)crystalToDesignerMap.get(Integer.toString(reportNum))));
            }
            
            // Any earlier import of this number is removed, with COLUMN_REPORT rows before the
            // REPORT row, so the inserts below do not meet an existing row with the same ID.
            deleteColumnReport(reportNum);
            deleteReport( reportNum );

            //insert the report into the REPORT and COLUMN_REPORT tables in the DB
            insertReport(preparedReportInsert, reportNum, title, reportCategory);
            // One COLUMN_REPORT row is written per entity and column left in entityColumns after
            // the DN, CONTAINERDN, SUPERVISOR and TARGETCLASS removals.
            insertReportColumnTable(connection, reportNum, entityColumns);
            
            // The import's result is the rename's result, so a failed rename returns false and
            // main rolls the database work back.
            return renamePublishedReport(entSession, tempReportName, "Crystal_Report_Template_for_ITIM_" + reportNum);
        
	    } catch ( NamingException e )
		{
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            return false;
	
		} catch (ReportSDKException e)
		{
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            return false;
		
		} catch (Exception e)
		{
			// Any other failure, including an SQLException or a runtime exception, is logged and
			// returned as false. main then rolls back and moves on to the next report.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
	        return false;
		} finally {
			// Deletes any published object still named with the temporary timestamp, so a failed
			// import does not leave it in the reports folder. The return value is not used.
			if ( isRptPublished )
			{
				deletePublishedReport(entSession, tempReportName);
			}
		}
    } //end of ProcessReport
    
    /**
     * Builds three per-user tables for an entity: user_, user_self_ and user_super_ followed by
     * the main table name. Each has USERDN, ENTITYDN and FILTER as VARCHAR(255) NOT NULL,
     * SQLFILTER VARCHAR(2192), a TARGETCLASS VARCHAR(100) NOT NULL for staged custom classes, and
     * one SMALLINT (NUMBER on Oracle) per single-valued column. Tables already listed are left
     * untouched. Returns false after logging an SQLException or IOException.
     */
    public static boolean createUserTables(Collection singleValuedColumns, String mainTable, String currentEntity, Connection connection) 
    {
		String thisMethod = "createUserTables";
		
        try
        {
        	//Setup database specific type
        	String integerType = "SMALLINT";
        	// Only Oracle changes the column type. Any other setting, including a missing one,
        	// keeps SMALLINT.
        	String dbtype = PropertiesManager.gInstance().getProperties( "enrole.database" ).getProperty( "database.db.type" );
        	Statement statement = connection.createStatement();

            if ("ORACLE".equals(dbtype))
            {
            	integerType = "NUMBER";
            }
        	//Create user table.
            Iterator itrColumns = singleValuedColumns.iterator();
            
            String userSqlQuery;
            
            // Example for mainTable Person with columns [sn] on DB2: create table
            // user_Person(USERDN VARCHAR(255) NOT NULL, ENTITYDN VARCHAR(255) NOT NULL, FILTER
            // VARCHAR(255) NOT NULL, SQLFILTER VARCHAR(2192), sn SMALLINT).
            userSqlQuery = new StringBuffer()
                .append("create table ")
                .append("user_")
                .append(mainTable)
                .append("(USERDN VARCHAR(")
                .append(255)
                .append(") NOT NULL")
                .append(", ENTITYDN VARCHAR(")
                .append(255)
                .append(") NOT NULL")
                .append(", FILTER VARCHAR(")
                .append(255)
                .append(") NOT NULL")
                .append(", SQLFILTER VARCHAR(")
                .append(2192)
                .append(")")
                .toString();
            
            //custom classes get a TARGETCLASS column
            if (Helper.customClassToBeStaged(currentEntity))
            {
                userSqlQuery = new StringBuffer()
                    .append(userSqlQuery)
                    .append(", TARGETCLASS VARCHAR(100) NOT NULL")
                    .toString();
            }

            while (itrColumns.hasNext())
            {
                String columnName = (String)itrColumns.next();

                userSqlQuery = new StringBuffer()
                    .append(userSqlQuery)
                    .append(", ")
                    .append(columnName)
                    .append(" ")
                    .append(integerType)
                    .toString();
            }
            
            userSqlQuery = new StringBuffer().append(userSqlQuery).append(")").toString();
            
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, userSqlQuery);
            // Creation is skipped when listITIMTable already reports user_ plus the table name, or
            // when the entity is one of the three views. The same test guards the other two
            // tables.
            if (statement != null && !ITIMDBValues.listITIMTable(new StringBuffer().append("user_").append(mainTable).toString(), connection) 
            		&& !(currentEntity.equalsIgnoreCase( "ROOTPROCESSVIEW" )) && 
                     !(currentEntity.equalsIgnoreCase( "SUBPROCESSVIEW" )) && 
                     !(currentEntity.equalsIgnoreCase( "PROVPOLICYMEMBERVIEW" )))
            {
                statement.executeUpdate(userSqlQuery);
            }
            
            //Create user_self_ table
            itrColumns = singleValuedColumns.iterator();
            // A fresh iterator is taken because the previous loop used up the old one. user_self_
            // gets the same columns as user_.
            userSqlQuery = new StringBuffer()
                .append("create table ")
                .append("user_self_")
                .append(mainTable)
                .append("(USERDN VARCHAR(")
                .append(255)
                .append(") NOT NULL")
                .append(", ENTITYDN VARCHAR(")
                .append(255)
                .append(") NOT NULL")
                .append(", FILTER VARCHAR(")
                .append(255)
                .append(") NOT NULL")
                .append(", SQLFILTER VARCHAR(")
                .append(2192)
                .append(")")
                .toString();
                
            //custom classes get a TARGETCLASS column
            if (Helper.customClassToBeStaged(currentEntity))
            {
                userSqlQuery = new StringBuffer()
                    .append(userSqlQuery)
                    .append(", TARGETCLASS VARCHAR(100) NOT NULL")
                    .toString();
            }

            while (itrColumns.hasNext())
            {
                String columnName = (String)itrColumns.next();

                userSqlQuery = new StringBuffer()
                    .append(userSqlQuery)
                    .append(", ")
                    .append(columnName)
                    .append(" ")
                    .append(integerType)
                    .toString();
            }
            
            userSqlQuery = new StringBuffer().append(userSqlQuery).append(")").toString();
            
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, userSqlQuery);

            if (statement != null && !ITIMDBValues.listITIMTable(new StringBuffer().append("user_self_").append(mainTable).toString(), connection)
            		&& !(currentEntity.equalsIgnoreCase( "ROOTPROCESSVIEW" )) && 
                       !(currentEntity.equalsIgnoreCase( "SUBPROCESSVIEW" )) && 
                       !(currentEntity.equalsIgnoreCase( "PROVPOLICYMEMBERVIEW" )))
            {
               statement.executeUpdate(userSqlQuery);
            } //end of if statement
            
            //create user_super_ table
            itrColumns = singleValuedColumns.iterator();
            userSqlQuery = new StringBuffer()
                .append("create table ")
                .append("user_super_")
                .append(mainTable)
                .append("(USERDN VARCHAR(")
                .append(255)
                .append(") NOT NULL")
                .append(", ENTITYDN VARCHAR(")
                .append(255)
                .append(") NOT NULL")
                .append(", FILTER VARCHAR(")
                .append(255)
                .append(") NOT NULL")
                .append(", SQLFILTER VARCHAR(")
                .append(2192)
                .append(")")
                .toString();

            //custom classes get a TARGETCLASS column
            if (Helper.customClassToBeStaged(currentEntity))
            {
                userSqlQuery = new StringBuffer()
                    .append(userSqlQuery)
                    .append(", TARGETCLASS VARCHAR(100) NOT NULL")
                    .toString();
            }
            
            while (itrColumns.hasNext())
            {
                String columnName = (String)itrColumns.next();

                userSqlQuery = new StringBuffer()
                    .append(userSqlQuery)
                    .append(", ")
                    .append(columnName)
                    .append(" ")
                    .append(integerType)
                    .toString();
            }
            
            userSqlQuery = new StringBuffer().append(userSqlQuery).append(")").toString();
            
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, userSqlQuery);

            if( statement != null )
            {
                if (!ITIMDBValues.listITIMTable(new StringBuffer().append("user_super_").append(mainTable).toString(), connection )
                		&& !(currentEntity.equalsIgnoreCase( "ROOTPROCESSVIEW" )) && 
                           !(currentEntity.equalsIgnoreCase( "SUBPROCESSVIEW" )) && 
                           !(currentEntity.equalsIgnoreCase( "PROVPOLICYMEMBERVIEW" )))
                {
                   statement.executeUpdate(userSqlQuery);
                }

                DBConnectionManager.safeClose( statement );
            }
            
            return true;

        }
        catch (SQLException sqe)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, sqe, sqe.getMessage());
            return false;

        }
        
        catch (IOException ioe)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ioe, ioe.getMessage());
            return false;
        
        }
    }
    
    /**
     * Binds and runs the shared REPORT insert for one template: type Crystal, author System
     * Administrator, subtype outofbox, editable Y and the category from reports.txt. REPORT_SIZE
     * is 0 with an empty stream for REPORT_DATA, and STYLESHEET_NAME is null, so the template
     * bytes are not stored in this row.
     */
    private static void insertReport (
        PreparedStatement prepatedReportInsert,
        int reportNum,
        String reportTitle,
        String reportCategory
    ) throws SQLException, FileNotFoundException, IOException
    {
        final String thisMethod = "insertReport";
        
        prepatedReportInsert.setInt (1, reportNum);
        prepatedReportInsert.setString (2, reportTitle);
        prepatedReportInsert.setString (3, "Crystal");
        prepatedReportInsert.setString (4, SYSTEM_ADMIN);
        
        byte[] barray = new byte [0];
        ByteArrayInputStream bais = new ByteArrayInputStream (barray);
        prepatedReportInsert.setInt  ( 5, barray.length );
        prepatedReportInsert.setBinaryStream (6, bais, barray.length);
        prepatedReportInsert.setString (7, null);
        prepatedReportInsert.setString (8, OUT_OF_BOX);
        prepatedReportInsert.setString (9, reportCategory);
        prepatedReportInsert.setString (10, "Y");
        prepatedReportInsert.executeUpdate ();
        
        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "Crystal Report Template inserted in enrole.REPORT table");
        
    }

    /**
     * Creates a mapping for the report table. We need columns mapped to the table (and enity) and a
     * report id, which determines the report.
     * 
     * @param connection JDBC Connection to the ITIM DB.
     * @param reportNum  The ID of the report
     * @param entityColumns a map containing <table,columns> for entity columns in the report 
     * @throws SQLException
     */
    private static void insertReportColumnTable (
            Connection connection,
            int reportNum,
            HashMap entityColumns
    ) throws SQLException
    {
        final String thisMethod = "insertReportColumnTable";
        
        String insertQuery = "insert into enrole.COLUMN_REPORT (ENTITY_NAME, COLUMN_NAME, REPORT_ID) values (?,?,?)";
        
        // A new statement per call, reused for every row of this report.
        PreparedStatement preparedReportInsert = connection.prepareStatement(insertQuery);
        
        Iterator entityItr = entityColumns.keySet().iterator();
        
        while (entityItr.hasNext())
        {
            String currentEntity = (String)entityItr.next();
            
            Vector currentColumns = (Vector)entityColumns.get(currentEntity);

            Iterator columnsItr = currentColumns.iterator(); 
            
            while (columnsItr.hasNext())
            {

                String currentColumn = (String)columnsItr.next();

                // Entity keys are the names getEntityColumns produced: the stored spelling or an
                // upper-case name. For example, {Person=[cn, sn]} for report 26 gives rows
                // (Person, cn, 26) and (Person, sn, 26).
                preparedReportInsert.setString(1, currentEntity);
                
                preparedReportInsert.setString(2, currentColumn);
                
                preparedReportInsert.setInt(3, reportNum);

                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, " [entity:" + currentEntity + " column:" + currentColumn + " reportID:" + reportNum + "] ");
                preparedReportInsert.executeUpdate ();

            }
        }
    }

    /**
     * Deletes an entry from the REPORT table. It is deleted so that updates to the crystal
     * report can take place.
     * 
     * @param reportNum    Report number in reports.txt
     * @throws SQLException
     */
    private static void deleteReport ( int reportNum ) throws SQLException
    {
        final String thisMethod = "deleteReport";

        // Uses the statements that main prepared; while they are null, this method does nothing.
        if (reportExist != null) {
	        reportExist.setInt(1,reportNum);
	        
	        // The existence query runs first, so an ID with no REPORT row returns early and only a
	        // present ID reaches the DELETE and its trace line.
	        ResultSet rs = reportExist.executeQuery(); 
	        if (null == rs) {
	            return; //no entry to delete, so dont attempt
	        }
	        
	        if ( !rs.next() ) {
	            //NO such report in DB.
	            return;
	        } 
	        
	        DBConnectionManager.safeClose(rs);
	        rs = null;
	        
	        if (null != reportDelete) 
	        {
	        	
		        reportDelete.setInt ( 1, reportNum );
		        reportDelete.executeUpdate();
		        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "Crystal Report Template Delete from enrole.REPORT table");
	        }
        }
    }  //end of delete report

  /**
    * The <code>deleteColumnReport</code> deletes all entries for a given report
    * id from the <code>COLUMN_REPORT</code> table.
    * 
    * @param reportNum    Report number in reports.txt
    * @throws SQLException
    */
    private static void deleteColumnReport ( int reportNum ) throws SQLException
    {
        final String thisMethod = "deleteColumnReport";

        
        // Same pattern as deleteReport. When no COLUMN_REPORT row has the report ID, nothing is
        // deleted; otherwise every row with that ID goes in one DELETE.
        if (reportColumnExist != null) {
	        reportColumnExist.setInt (1, reportNum);
	
	        ResultSet rs = reportColumnExist.executeQuery();
	        if (null == rs) {
	        	return;
	        }
	        
	        if ( !rs.next() ) {
	            //No such columnReport
	            return;
	        }
	        
	        
	        DBConnectionManager.safeClose(rs);
	        rs = null;
	        
	        if (null != reportColumnDelete)
	        {
	
		        reportColumnDelete.setInt ( 1, reportNum );
		        reportColumnDelete.executeUpdate();
		
		        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Delete entries from COLUMN_REPORT for REPORT_ID: " + reportNum);
	        }
        }
    } //end of deleteColumnReport

    /**
     * This method publishes a single crystal report to Crystal Enterprise.
     * It is publish using the enterpriseSession.
     * 
     * @param enterpriseSession The BusinessObjects session
     * @param reportName The name of the report to publish. This is temporary and will be renamed later.
     * @param reportBytes The contents of the report being published.
     * @return True on successful publish of report, False otherwise.
     */
    private static boolean publishReport(IEnterpriseSession enterpriseSession, String reportName, byte[] reportBytes){
    	
    	// Stays false unless the commit to the info store succeeds; any exception is logged and
    	// reported as false.
    	boolean isRptPublished = false;
		try {

			int userID = enterpriseSession.getUserInfo().getUserID();
			IInfoStore infoStore = (IInfoStore) enterpriseSession.getService("InfoStore");
			// The target is the reports folder that AdhocReportManagerCR resolves for the
			// session's user. renamePublishedReport, deletePublishedReport and openReport search
			// that same folder and owner, so all four must run with the same session.
			int folderID = AdhocReportManagerCR.getReportsFolderID(infoStore, userID);
			
			IPluginInfo reportPlugin = infoStore.getPluginMgr().getPluginInfo("CrystalEnterprise.Report");
			IInfoObjects infoObjects = infoStore.newInfoObjectCollection();
			IInfoObject iObj = infoObjects.add(reportPlugin);
			iObj.setParentID(folderID);
			iObj.setTitle(reportName);
			// The bytes are attached as the object's rpt file under the report name. The cast to
			// IReport for refreshProperties holds because the object was created from the
			// CrystalEnterprise.Report plug-in.
			iObj.getFiles().addFile(reportBytes, null, "rpt", reportName, null);
			((IReport) iObj).refreshProperties();
			infoStore.commit(infoObjects);
			isRptPublished = true;
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "publishReport", e, e.getMessage());
		}
		
		return isRptPublished;
    	
    }
    
    /**
     * Renames a given report with the name newName.
     * @param oldName The name of the report to rename
     * @param newName The new name of the report
     * @return True if the report was successfully renamed, false otherwise.
     */
    private static boolean renamePublishedReport(IEnterpriseSession entSession, String oldName, String newName){
    	
		try {
			int userID = entSession.getUserInfo().getUserID();
			IInfoStore infoStore = (IInfoStore) entSession.getService("InfoStore");
			int folderID = AdhocReportManagerCR.getReportsFolderID(infoStore, userID);
			
			//Delete it if it already exists
			deletePublishedReport(entSession, newName);

			// Matches the exact name among non-instance report objects that the user owns in the
			// reports folder.
			String reportQuery = "Select SI_ID From CI_INFOOBJECTS Where SI_NAME = " + "'" + oldName + "'" + " and SI_INSTANCE = 0" + " and SI_PROGID = " + "'" + "CrystalEnterprise.Report" + "'" + " and SI_OWNERID = " + userID + " and SI_PARENT_FOLDER = " + folderID;
			IInfoObjects reports = infoStore.query(reportQuery);
			// With no match the method returns false, and processReport then fails the report.
			if (reports.size() < 1) return false;
			
			// Only the first match is renamed: setting its title and committing the collection
			// changes the name, for example from the timestamp name to
			// Crystal_Report_Template_for_ITIM_26.
			IInfoObject firstReport = (IInfoObject) reports.get(0); 
			firstReport.setTitle(newName);

			infoStore.commit(reports);
			
			return true;
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "renamePublishedReport", e, e.getMessage());
		}
		
		return false;
    	
    }
    
    /**
     * Deletes a given named report.
     * 
     * @param reportName The name of the report which is to be deleted
     * @return True if the report was deleted, false otherwise.
     */
    private static boolean deletePublishedReport(IEnterpriseSession enterpriseSession, String reportName){
    	
		try {
			int userID = enterpriseSession.getUserInfo().getUserID();
			IInfoStore infoStore = (IInfoStore) enterpriseSession.getService("InfoStore");
			int folderID = AdhocReportManagerCR.getReportsFolderID(infoStore, userID);
			
			// Same query as renamePublishedReport. Only the first matching object is removed, and
			// the method returns false when none matches or the query or commit throws.
			String reportQuery = "Select SI_ID From CI_INFOOBJECTS Where SI_NAME = " + "'" + reportName + "'" + " and SI_INSTANCE = 0" + " and SI_PROGID = " + "'" + "CrystalEnterprise.Report" + "'" + " and SI_OWNERID = " + userID + " and SI_PARENT_FOLDER = " + folderID;
			IInfoObjects reports = infoStore.query(reportQuery);
			if (reports.size() < 1) return false;
			
			IInfoObject firstReport = (IInfoObject) reports.get(0); 
			reports.delete(firstReport);

			infoStore.commit(reports);
			
			return true;
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "deletePublishedReport", e, e.getMessage());
		}
		
		return false;
    	
    }
    
    /**
     * Returns a Crystal Report Document for the published report with the given name.
     * @param entSession The BusinessObjects session
     * @param reportName Name of the published report to open
     * @return The opened document, or null if it could not be opened.
     */
    private static ReportClientDocument openReport(IEnterpriseSession entSession, String reportName){
    	// Null is returned when no report with that name is found in the user's folder or the open
    	// fails; processReport then returns false.
    	ReportClientDocument document = null;
		try {
			int userID = entSession.getUserInfo().getUserID();
			IInfoStore iStore = (IInfoStore) entSession.getService("InfoStore");
			int folderID = AdhocReportManagerCR.getReportsFolderID(iStore, userID);
			
			String reportQuery = "Select SI_ID From CI_INFOOBJECTS Where SI_NAME = " + "'" + reportName + "'" + " and SI_INSTANCE = 0" + " and SI_PROGID = " + "'" + "CrystalEnterprise.Report" + "'" + " and SI_OWNERID = " + userID + " and SI_PARENT_FOLDER = " + folderID;
			IInfoObjects reports = iStore.query(reportQuery);
			if (reports.size() > 0){
		    	IInfoObject firstReport = (IInfoObject) reports.get(0);
			    IReportAppFactory reportAppFactory = (IReportAppFactory)entSession.getService("RASReportFactory");
	        	// Opens the document through the RAS report factory with open option 0 and English
	        	// as its locale. getEntityColumns then reads its data-source tables.
	        	document = reportAppFactory.openDocument(firstReport, 0, Locale.ENGLISH);
			}
		} catch (Exception e){
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "openReport", e, e.getMessage());
		}

    	return document;
    }

    
} //end of class CrystalConfig
