/*
 * Converts rows of a relational database into LDIF files for an LDAP directory. getAllProperties
 * loads the settings, then migrateTables opens a log, connects through JDBC and runs the table
 * steps in a fixed order, each step gated by the shared jobOk flag. Each step reads a .map file
 * into vLdapObj and vSchemaDef and loads the table's column layout into vDsect. For every row it
 * builds entry text in vLdifInfo under a generated DN held in dnVal. Later steps find their
 * parents in the OrgInfo and EmpInfo lists filled by earlier ones, and rows without a parent go to
 * the unmatched files, with agent entries written last.
 */
package com.ibm.itim.migration;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.GUIDGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

/**
 * Class description:
 * <ul>
 * <li> This is the main Class of Enrole Migration Tools used to migrate data from Enrole to TIM.
 * </ul>
 */

public class Enrole2Ldif {

   //----- constant values

   private final static String FILEIN_CONTAINER = "Container.map";

   /**
    * Map files named here contain no file separator, so readEnroleMapping resolves them under
    * mapDirName and logs them by table name. FILEIN_AGENT is different: searchServiceMapFile
    * compares it with the lowercased names of files in each remote resource subdirectory, so it
    * has to stay lowercase to match at all.
    */
   private final static String FILEIN_COMPANY  = "Companydb.map";
   /**
    * Read by companydbQuery in place of FILEIN_COMPANY for the ordinary companies, but only after
    * a root company with status 'M' has been written.
    */
   private final static String FILEIN_COMPANY_2 = "Companydb2.map";
   private final static String FILEIN_BUDB = "Budb.map";
   private final static String FILEIN_DEPTH = "Depthead.map";
   private final static String FILEIN_EMPLOYEE = "Employee.map";
   private final static String FILEIN_BPCOMPANY = "BpCompany.map";
   private final static String FILEIN_BPEMPLOYEE = "BpEmployee.map";
   private final static String FILEIN_ENTITY = "Entity.map";
   private final static String FILEIN_AGENT = "enroleagent.map";

   /**
    * These names are joined to mapDirName by the four-argument writeLdifFile, so each run
    * overwrites the previous files there; FILEOUT_AGENT is instead joined to each remote resource
    * subdirectory by searchServiceMapFile.
    */
   private final static String FILEOUT_COMPANY = "company.ldif";
   private final static String FILEOUT_BUDB = "budb.ldif";
   private final static String FILEOUT_DEPTH = "depth.ldif";
   private final static String FILEOUT_EMPLOYEE = "employee.ldif";
   private final static String FILEOUT_BPCOMPANY = "bpcompany.ldif";
   private final static String FILEOUT_BPEMPLOYEE = "bpemployee.ldif";
   private final static String FILEOUT_ENTITY = "entity.ldif";
   private final static String FILEOUT_AGENT = "enroleagent.ldif";

   /**
    * The two unmatched files hold the OrgInfo and EmpInfo records whose parent could not be found,
    * collected in vErrOrgIn and vErrEmpIn across all steps and written once near the end of
    * migrateTables; the log sits beside them in mapDirName.
    */
   private final static String FILEOUT_UNMATCHORG = "unmatchOrg.ldif";
   private final static String FILEOUT_UNMATCHEMP = "unmatchEmp.ldif";
   private final static String FILEOUT_LOG = "Enrole2Ldif.log";

   /**
    * This is the key of a system property, not the separator itself; getAllProperties looks it up
    * into fileSeparator.
    */
   private static final String CONST_FILE_SEPARATOR = "file.separator";
   private static final String CONST_MIGRATION = "migration";
   /**
    * resetKey doubles this quote so key values can sit inside the single-quoted literals of the
    * generated queries.
    */
   private static final String CONST_QUOTE_STR = "'";
   /**
    * Column names that storeDsect looks for in DSECTDBDB to record extra slice positions:
    * REPORTS_TO for the supervisor lookup, the other two for selecting and logging server records
    * in processAgent.
    */
   private static final String CONST_SERVER_NAME = "SERVER_NAME";
   private static final String CONST_SYSTEM_SUPPORT = "SYSTEM_SUPPORT";
   private static final String CONST_REPORTS_TO = "REPORTS_TO";
   private static final String CONST_EQUAL = "=";

   // common to enRole
   private static final String ENROLE = "enrole";
   /**
    * ENROLE and ENROLE_MIGRATION name the property groups passed to PropertiesManager.getProperty;
    * SYSTEM_SUPPORT_TYPE is not a property but the key that parseValue recognises, in any case,
    * inside a map file.
    */
   private static final String ENROLE_MIGRATION = "enrole.migration";
   private static final String SYSTEM_SUPPORT_TYPE = "enrole.system.support.type";
   /**
    * Driver class loaded by Class.forName in migrateTables when enrole_oracleDriver is not
    * configured.
    */
   private static final String ORACLE_THIN_DRIVER = "oracle.jdbc.driver.OracleDriver";
   /**
    * Subdirectory of the data directory scanned for agent map files; the subdirectory named by
    * IPLANET_DIR_NAME is skipped, compared against the lowercased name.
    */
   private static final String REMOTE_RESOURCES_DIR_NAME = "remote_resources";
   private static final String IPLANET_DIR_NAME = "iplanet";

   //----- end of constant values


   //----- main set of data structures to hold information in memory.

   private Vector vSchemaDef = new Vector();
   /**
    * Objectclass lines from Container.map, copied into every container entry built by
    * storeContainer and into the unmatched bucket built by setErrContainer; unlike vLdapObj these
    * lines are stored untrimmed.
    */
   private Vector vContainer = new Vector();
   /**
    * Trimmed objectclass lines of the map file read last. Each step copies them after the dn line
    * of every entry, so readEnroleMapping has to reload them before a step builds its entries.
    */
   private Vector vLdapObj = new Vector();
   /**
    * Text of the entry being built, one string per LDIF line or block. storeInMemory appends to
    * it, and each step hands it to a new OrgInfo or EmpInfo and then empties it before the next
    * row.
    */
   private Vector vLdifInfo = new Vector();
   /**
    * Column layout of the current table from DSECTDBDB. Each Dsect gives a 0-based start and an
    * exclusive end into the concatenated record string recVal, so these offsets are valid only for
    * records of the table they were loaded for.
    */
   private Vector vDsect = new Vector();
   /**
    * Organization records that the next step uses as parents. After companydbQuery it holds
    * companies. budbQuery and deptheaderdbQuery each append their new records and then delete the
    * older leading ones, so it then holds business units, then departments, which employeedbQuery
    * writes and matchSupervisorDept searches.
    */
   private Vector vOrgInfo = new Vector();
   /**
    * Business partner companies, searched by bpEmployeedbQuery with each partner employee's
    * BP_COMPANY_NUMBER.
    */
   private Vector vBPOrgInfo = new Vector();
   /**
    * Internal employees kept after employeedbQuery; later steps search them by login or employee
    * number to find sponsors and supervisors.
    */
   private Vector vEmpInfo = new Vector();
   /**
    * Business partner employees. bpEmployeedbQuery appends to this list while it runs, so a
    * partner employee can be placed under one processed earlier in the same pass.
    */
   private Vector vBPEmpInfo = new Vector();
   /**
    * Entity records from entitydbQuery, kept only so they can be written to entity.ldif.
    */
   private Vector vEntInfo = new Vector();
   /**
    * Concatenated SYSTEMDB server records stored by storeSystemdb and sliced by processAgent with
    * the sysSupport and sysServer positions.
    */
   private Vector vSystemRec = new Vector();
   /**
    * Records without a found parent. vErrOrgIn starts with the container made by setErrContainer,
    * so the unmatched organization file begins with that container; deptheaderdbQuery also
    * searches it for the parents of unmatched business units.
    */
   private Vector vErrOrgIn = new Vector();
   private Vector vErrEmpIn = new Vector();

   /**
    * Opened in migrateTables and shared by every query method; each method creates and closes its
    * own Statement on it.
    */
   private Connection conn;
   /**
    * Stays null until openLogFile succeeds, so while getAllProperties runs, writeReport prints
    * only to the console.
    */
   private FileWriter fileLog;
   private Properties properties;
   /**
    * Supplies the GUID placed in every generated RDN; it is set in migrateTables before any DN is
    * built.
    */
   private GUIDGenerator gUID;

   //----- other temporary data structured

   private long bUserCnt = 0L;
   /**
    * bUserCnt counts people placed in rotating buckets and bucketCurr is the bucket in use.
    * bucketCurr starts at bucketTotal (and is set that way again in migrateTables) so the first
    * call to setPeopleDnVal wraps it to 0.
    */
   private int bucketCurr = 0;

   /**
    * Slice of recVal holding the REPORTS_TO column: the start is COLUMN_START - 1 and the end is
    * COLUMN_END, used as substring bounds. For COLUMN_START 11 and COLUMN_END 20 the slice is
    * substring(10, 20), which is ten characters. storeDsect resets both to 0, so a table without
    * that column gives an empty slice.
    */
   private int rptStart = 0;
   private int rptEnd = 0;

   /**
    * Start of the SERVER_NAME slice; the end is always the start plus 8, whatever COLUMN_END says.
    */
   private int sysServerStart = 0;
   private int sysServerEnd = 0;

   /**
    * Start of the SYSTEM_SUPPORT slice, also eight characters wide; processAgent compares this
    * slice, trimmed, with sysSupportType.
    */
   private int sysSupportStart = 0;
   private int sysSupportEnd = 0;

   private File rsDir = null;

   /**
    * Name of the table being migrated. It has to be set before readEnroleMapping runs, because
    * storeDsect queries the layout for it. matchEnroleLdap also tests it to choose how REPORTS_TO
    * and the login columns are handled.
    */
   private String dbTable = null;
   /**
    * DN of the entry being built. The lookup loops set it to null first and treat a value that is
    * still null after each search as meaning no parent was found yet, so every DN setter has to
    * assign it.
    */
   private String dnVal = null;
   /**
    * Parent for records whose own parent is missing, chosen by setErrContainer. It is either a
    * separate unmatched organization entry or ldapRoot itself; in the second case setPeopleDnVal
    * sends unmatched people to the extra bucket ou=bucketTotal.
    */
   private String errLdapDn = null;
   /**
    * Base for agent entries in processAgent: the root company's DN when one exists, otherwise the
    * DN of the first active company.
    */
   private String serviceDnRoot = null;

   /**
    * Data directory, then 'migration', then a trailing separator, so file names can be appended
    * directly.
    */
   private String mapDirName = null;
   /**
    * Set only by parseValue, from a map line whose key is enrole.system.support.type;
    * searchServiceMapFile resets it before each agent map so it can tell whether that map supplies
    * one.
    */
   private String sysSupportType = null;
   private String fileSeparator = null;

   /**
    * Shared success flag. Any step that fails clears it; every later step in migrateTables is then
    * skipped and the row loops stop at the next row. Nothing sets it back to true.
    */
   private boolean jobOk = true;
   /**
    * Set by storeSystemdb when the release number starts with '3'; matchEnroleDsml then decodes
    * ENCRYPT_KEY with EsEncryptionWrapper instead of RasEncrypt.
    */
   private boolean newVersionSw = false;

   /**
    * Number of people buckets, ou=0 to ou=bucketTotal-1, that storeContainer creates per company;
    * getAllProperties raises a configured value of zero or less to 1.
    */
   private int bucketTotal = 1;
   /**
    * Number of people placed in one bucket before setPeopleDnVal moves on to the next.
    */
   private long bUserMax = 100000L;

   //----- properties read from file

   private String ldapRoot = null;
   /**
    * Unchanged copy of the configured root; setErrContainer compares it with ldapRoot to learn
    * whether companydbQuery replaced the root.
    */
   private String orgLdapRoot = null;
   /**
    * Attribute name used as the first RDN of every generated DN. It is also searched for inside
    * parent DNs to cut them back to an organization.
    */
   private String dnAttr = null;
   /**
    * Name of the LDAP attribute that, when a map line targets it, is filled with the parent path
    * instead of a column value.
    */
   private String parent = "erParent";
   private String errOrgName = "unmatch entries";
   /**
    * RDN prefixes that are put in front of a DN, so each one ends in ', ' or ' '; getAllProperties
    * normalises configured values the same way.
    */
   private String containerOrg = "ou=orgChart, ";
   private String containerPeople = "ou=people, ";
   private String containerServices = "ou=services, ";
   private String oracleDriver = null;

   /**
    * Connection URL, passed with the two credentials below to DriverManager.getConnection;
    * getAllProperties requires all three.
    */
   private String serverUrl = null;

   private String serverId = null;
   private String serverPw = null;
   /**
    * Schema qualifier put before every table name in the queries, as in dbQual + '.COMPANYDB'.
    */
   private String dbQual = null;

   //main method
   public static void main( String[] arguments ) {
      // Entry point. The migration runs only when every required property was found; otherwise the
      // reason is printed and no file is written.
      System.out.println( "main() - enrole data migration begin..." );
      Enrole2Ldif erMigr = new Enrole2Ldif();
      if (erMigr.getAllProperties())
         erMigr.migrateTables();
   }


   /**
    * Read and get all the properties set in the properties file for this specific migration.
    *
    */
   private boolean getAllProperties() {
      // Read first because mapDirName below is built with it.
      fileSeparator = System.getProperty(CONST_FILE_SEPARATOR);
      try {
         PropertiesManager pm = PropertiesManager.gInstance();// instance initialization

         // Setting properties for getting mapping files for processing
         mapDirName =  pm.findDataDir() + fileSeparator + CONST_MIGRATION + fileSeparator;

         // Getting LDAP root
         ldapRoot = pm.getProperty( ENROLE, "enrole.ldapserver.root" );

         // Getting number of buckets to be used for containers
         String tmp = pm.getProperty( ENROLE, "enrole.ldapserver.buckets" );
         // When the property is absent, the default of one bucket is kept.
         if (tmp != null) {
             bucketTotal = Integer.parseInt(tmp);
             if (bucketTotal <= 0) {
               bucketTotal = 1;
            }
         }

         // Getting Oracle credentials and url
         serverId = pm.getProperty (ENROLE_MIGRATION, "enrole_serverId");
         serverPw = pm.getProperty (ENROLE_MIGRATION, "enrole_serverPw");
         serverUrl = pm.getProperty (ENROLE_MIGRATION, "enrole_serverUrl");
         dbQual = pm.getProperty (ENROLE_MIGRATION, "enrole_dbQual"); 	// Database Qualifier for table names

         // All five values are required. The log file is not open yet, so this message reaches
         // only the console.
         if (ldapRoot == null || serverId == null || serverPw == null
                  || serverUrl == null || dbQual == null) {
            writeReport( "getAllProperties(), Data Missing :\n" );
            return false;
         }

         // Kept before companydbQuery can replace ldapRoot.
         orgLdapRoot = ldapRoot;

         // Getting Driver information
         oracleDriver = pm.getProperty( ENROLE_MIGRATION, "enrole_oracleDriver" );
         if (oracleDriver == null) {
            oracleDriver = ORACLE_THIN_DRIVER;
         }

         tmp = pm.getProperty( ENROLE_MIGRATION, "enrole_dnAttr" );
         if (tmp != null) {
            dnAttr = tmp;
         }

         tmp = pm.getProperty( ENROLE_MIGRATION, "enrole_parent" );
         if (tmp != null) {
            parent = tmp;
         }

         tmp = pm.getProperty( ENROLE_MIGRATION, "enrole_errOrgName" );
         if (tmp != null) {
            errOrgName = tmp;
         }

         tmp = pm.getProperty( ENROLE_MIGRATION, "enrole_containerOrg" );
         if (tmp != null) {
            // A value without a comma gets ', ' so that a DN can follow it, and one with a comma
            // gets only a space. For example, 'ou=orgChart' becomes 'ou=orgChart, ' and
            // 'ou=orgChart,' also becomes 'ou=orgChart, '.
            if (tmp.indexOf( "," ) < 0) {
               containerOrg = tmp + ", ";
            }
            else
               containerOrg = tmp + " ";
         }

         // The people and services containers are normalised in the same way.
         tmp = pm.getProperty( ENROLE_MIGRATION, "enrole_containerPeople" );
         if (tmp != null) {
            if (tmp.indexOf( "," ) < 0) {
               containerPeople = tmp + ", ";
            }
            else
               containerPeople = tmp + " ";
         }

         tmp = pm.getProperty( ENROLE_MIGRATION, "enrole_containerServices" );
         if (tmp != null) {
            if (tmp.indexOf( "," ) < 0) {
               containerServices = tmp + ", ";
            }
            else
               containerServices = tmp + " ";
         }

         // Parsed as an int and widened into the long field.
         tmp = pm.getProperty( ENROLE_MIGRATION, "enrole_bUserMax" );
         if (tmp != null) {
            bUserMax = Integer.parseInt(tmp);
         }

      }catch (IOException e) {
         writeReport( "getAllProperties(), IO Error :\n" );
         writeReport( "   " + e.toString() + "\n" );
         return false;
      }

      return true;
   }  /* -- END-getAllProperties -- */


   /**
    * Method to migrate the tables from the Oracle database to LDIF file
    * using enRole definitions specified in the configuration file as well as in the map files.
    * Writes to the output file.
    */
   private void migrateTables() {
      // The log opens first so that every later report reaches it. If opening fails, jobOk is
      // cleared and every database step below is skipped.
      openLogFile();
      Calendar cal = Calendar.getInstance();
      writeReport( "starting time : " + cal.getTime() + "\n" );
      writeReport( "migrateTables()...\n" );

      // Resetting bucketCurr to bucketTotal makes the first person land in ou=0, because
      // setPeopleDnVal increments and wraps it before use.
      bucketCurr = bucketTotal;
      bUserCnt = 0L;
      gUID = GUIDGenerator.gInstance(); // instance initialization

      // The container objectclass lines are needed by the storeContainer calls in companydbQuery,
      // so they are read before any table.
      readContainer();

      try {
         writeReport( "connecting to the instance...\n" );

         Class.forName( oracleDriver );
         conn = DriverManager.getConnection( serverUrl, serverId, serverPw );

         // This order is required, because each step finds its parents in lists filled by the
         // steps before it. companydbQuery fills vOrgInfo and may replace ldapRoot, which
         // setErrContainer checks. budbQuery and deptheaderdbQuery read vOrgInfo, bpCompanydbQuery
         // reads vEmpInfo, and bpEmployeedbQuery and entitydbQuery read the employee and partner
         // lists.
         if (jobOk) {
            companydbQuery();
         }
         if (jobOk) {
            // setErrContainer copies vLdapObj, which at this point still holds the objectclass
            // lines of the last company map that was read.
            setErrContainer();
         }
         if (jobOk) {
            budbQuery();
         }
         if (jobOk) {
            deptheaderdbQuery();
         }
         if (jobOk) {
            employeedbQuery();
         }
         if (jobOk) {
            bpCompanydbQuery();
         }
         if (jobOk) {
            bpEmployeedbQuery();
         }
         if (jobOk) {
            entitydbQuery();
         }
         // Unmatched records from every step are written together; type 0 writes OrgInfo records
         // and type 1 writes EmpInfo records.
         if (jobOk) {
            writeLdifFile( FILEOUT_UNMATCHORG, 0, vErrOrgIn );
         }
         if (jobOk) {
            writeLdifFile( FILEOUT_UNMATCHEMP, 1, vErrEmpIn );
         }
         // The record lists are cleared whether or not the steps succeeded; the agent phase below
         // needs only vSystemRec, vSchemaDef, vLdapObj and vDsect.
         vOrgInfo.removeAllElements();
         vBPOrgInfo.removeAllElements();
         vEmpInfo.removeAllElements();
         vBPEmpInfo.removeAllElements();
         vEntInfo.removeAllElements();
         vErrOrgIn.removeAllElements();
         vErrEmpIn.removeAllElements();

         // storeSystemdb has to run first, because it loads the server records, the SYSTEMDB
         // layout and the dbTable value that the agent maps use.
         if (jobOk) {
            storeSystemdb();
         }
         if (jobOk) {
            searchServiceMapFile();
         }

         vSystemRec.removeAllElements();
         vSchemaDef.removeAllElements();
         vContainer.removeAllElements();
         vLdapObj.removeAllElements();
         vLdifInfo.removeAllElements();
         vDsect.removeAllElements();

      }catch (Exception e) {
         writeReport( "   migrateTables(), SQL Error :\n" );
         writeReport( "      " + e.getMessage() );
         jobOk = false;
      }finally {
         // The log is closed before the connection. An exception from either, such as from a
         // connection that was never opened, is ignored.
         try {
            cal = Calendar.getInstance();
            writeReport( "ending time : " + cal.getTime() + "\n" );
            closeLogFile();
            conn.close();
         }catch (Exception ee) {}
      }
   }  /* -- END-migrateTables -- */


   /**
    * Opens Log file.
    */
   private void openLogFile() {
      // A FileWriter without append truncates any log left by an earlier run.
      System.out.println("openLogFile()...");

      try {
         fileLog = new FileWriter(mapDirName + FILEOUT_LOG);
      }catch (IOException e) {
         System.err.println("openLogFile(), IO Error :");
         System.err.println("   " + e.toString());
         jobOk = false;
      }
   }  /* -- END-openLogFile -- */


   /**
    * Closes Log file, file used to write all error information.
    */
   private void closeLogFile() {
      System.out.println("closeLogFile()...");

      try {
         // The outcome is printed from jobOk after the log is closed, so these lines go only to
         // the console.
         fileLog.close();
         if (jobOk) {
            System.out.println("Job finish successfully.");
         }else {
            System.out.println("Job failed!!!");
            System.out.println("please check the log...");
         }
      }catch (IOException e) {
         System.err.println("closeLogFile(), IO Error :");
         System.err.println("   " + e.toString());
      }
   }  /* -- END-closeLogFile -- */


      /**
       * readEnroleMapping() - Reads the enrole table .map files and gets all the schema details necessary for conversion.
       * Reads enroleSchema data and stores it in memory for use everytime.
       * @param  FileIn - location of the table map file.
       */
    private void readEnroleMapping(String FileIn) {
      // A bare file name is resolved under mapDirName and reported by table name; a path that
      // contains a separator, as passed by searchServiceMapFile, is used as it is.
      String line;

      if (FileIn.indexOf( fileSeparator ) < 0) {
         writeReport("processing the enrole table : " + dbTable + "...\n");
         FileIn = mapDirName + FileIn;
      }else {
         writeReport("processing file : " + FileIn + "...\n");
      }

      // Both lists are rebuilt from scratch, so a step only ever uses the current map's
      // objectclasses and attribute mappings.
      vSchemaDef.removeAllElements();
      vLdapObj.removeAllElements();

      FileReader fileIn = null;
      BufferedReader buff = null;

      try {
         fileIn = new FileReader(FileIn);
         buff = new BufferedReader(fileIn);

         line = null;
         boolean eof = false;
         while (!eof) {
            line = buff.readLine();
            if (line == null) {
               eof = true;
            }else {
               line = line.trim();
               // Objectclass lines are kept as LDIF lines. Other lines not starting with '#' go to
               // parseValue, which ignores those without a key before '=', such as blank lines.
               if (line.toLowerCase().startsWith( "objectclass:" )) {
                  vLdapObj.add(vLdapObj.size(), line);
                  continue;
               }
               if (!line.startsWith( "#" )) {
                  parseValue(line);
               }
            }
         }
         // The column layout is reloaded for dbTable after the map has been read, so dbTable must
         // already name the table this map belongs to.
         storeDsect();
      }catch (IOException e) {
         writeReport("   readEnroleMapping(), IO Error :\n");
         writeReport("      " + e.toString() + "\n");
         jobOk = false;
      }finally {
         // If the file could not be opened, buff is still null and closing it throws; that
         // exception is ignored.
         try {
            buff.close();
            fileIn.close();
         }catch (Exception e) {
            // ignore
         }
      }
   }  /* End of reading mapping files */


   /**
    * Method to parse the entry/line to key value pair separated by "=".
    * @param  inStr  - entry to be parsed
    */
   private void parseValue( String inStr ) {
      // Splits at the first '=' and needs a non-empty key, so 'a=b=c' gives 'a' and 'b=c', while
      // '=x' is dropped. The key enrole.system.support.type, in any case, sets sysSupportType;
      // every other pair becomes an EnroleSchema in vSchemaDef.
      int pos = inStr.indexOf( CONST_EQUAL );
      if (pos > 0) {
         if (inStr.substring( 0, pos ).trim().toLowerCase().equals( SYSTEM_SUPPORT_TYPE ))
            sysSupportType = inStr.substring( pos + 1 ).trim();
         else {
            EnroleSchema s = new EnroleSchema( inStr.substring( 0, pos ).trim(), inStr.substring( pos + 1 ).trim() );
            vSchemaDef.addElement( s );
         }
      }
   }  /* End of parsing lines */


   /**
    * Method to read table information from DSECTDBDB and populate details
    * such as table name, column name, start and end index values.
    */
   private void storeDsect() {
      String qrySelect;
      // All positions restart at 0 for each table so that slices from the previous table cannot
      // carry over into this one.
      vDsect.removeAllElements();
      rptStart = 0;
      rptEnd = 0;

      sysServerStart = 0;
      sysServerEnd = 0;

      sysSupportStart = 0;
      sysSupportEnd = 0;

      Statement stmt = null;
      ResultSet rsQuery = null;

      try {
         // Only active layout rows are loaded, in column order; the record string they slice is
         // the concatenation of all columns of a row.
         qrySelect = "select * from " + dbQual + ".DSECTDBDB" +
            " where name_table = '" + dbTable +
            "' and status = 'A' order by column_start";
         stmt = conn.createStatement();
         rsQuery = stmt.executeQuery( qrySelect );
         while (jobOk && rsQuery.next()) {
            if (rsQuery.getString( "NAME_COLUMN" ).trim().equals( CONST_REPORTS_TO )) {
               // COLUMN_START is 1-based, hence the -1; COLUMN_END serves as the exclusive end of
               // the slice.
               rptStart = rsQuery.getShort( "COLUMN_START" ) - 1;
               rptEnd = rsQuery.getShort( "COLUMN_END" );
            }
            else if (rsQuery.getString( "NAME_COLUMN" ).trim().equals( CONST_SYSTEM_SUPPORT )) {
               sysSupportStart = rsQuery.getShort( "COLUMN_START" ) - 1;
               // The width is fixed at eight characters; the COLUMN_END of this row is not used
               // for it.
               sysSupportEnd = sysSupportStart + 8;
            }
            else if (rsQuery.getString( "NAME_COLUMN" ).trim().equals( CONST_SERVER_NAME )) {
               sysServerStart = rsQuery.getShort( "COLUMN_START" ) - 1;
               sysServerEnd = sysServerStart + 8;
            }

            // Every layout row, the special ones included, is also stored as a Dsect so it can be
            // looked up by column name.
            Dsect dsect = new Dsect(
                     rsQuery.getString( "NAME_COLUMN" ).trim(),
                     rsQuery.getShort( "COLUMN_START" ) - 1,
                     rsQuery.getShort( "COLUMN_END" ),
                     rsQuery.getString( "TYPE_ENCRPYT" ).trim() );
            vDsect.addElement( dsect );
         }
      }catch (Exception e) {
         writeReport( "   storeDsect(), SQL Error :\n" );
         writeReport( "      " + e.getMessage() );
         jobOk = false;
      }finally {
         try {
            rsQuery.close();
            stmt.close();
         }catch (Exception e) {
            // ignore.
         }
      }
   }  /* END of storing table samples */


   /**
    * Method to store the processed records in memory
    *
    * @param text - text to be stored in memory.
    */
   private void storeInMemory( String text ) {
      vLdifInfo.addElement( text);
   } /* End of storing in-memory */


   /**
    * Method to add the container that collects all unmatched records.
    */
   private void setErrContainer() {
      // Chooses where unmatched records go. If no root company replaced ldapRoot, a separate
      // organization entry with its own containers is made under the configured root, and
      // errLdapDn is its DN. Otherwise errLdapDn is ldapRoot and the entry is an extra people
      // bucket, ou=bucketTotal, under the root company. For example, with bucketTotal 2,
      // storeContainer made ou=0 and ou=1, and this adds ou=2.
      vErrOrgIn.removeAllElements();
      vErrEmpIn.removeAllElements();
      vLdifInfo.removeAllElements();

      if (ldapRoot.equals( orgLdapRoot )) {
         errLdapDn = dnAttr + CONST_EQUAL + gUID.guid() + ", " + ldapRoot;
         dnVal = errLdapDn;
         storeInMemory("dn: " + dnVal + "\n");
         for (int i=0; i < vLdapObj.size(); i++) {
            storeInMemory((String) vLdapObj.elementAt(i) + "\n");
         }
         storeInMemory("o: " + errOrgName + "\n");
         // The configurable parent attribute is used here, while storeContainer and the bucket
         // branch below write the literal erParent.
         storeInMemory(parent + ": " + ldapRoot + "\n");

         storeContainer();
      }else {
         errLdapDn = ldapRoot;
         int j = bucketTotal;
         dnVal = "ou=" + j + ", " + containerPeople + errLdapDn;
         storeInMemory("dn: " + dnVal + "\n");
         for (int i=0; i < vContainer.size(); i++) {
            storeInMemory((String) vContainer.elementAt(i) + "\n");
         }
         storeInMemory("erParent: " + ldapRoot + "\n\n");
      }

      // Recorded first in vErrOrgIn so the unmatched organization file starts with this container.
      OrgInfo orgIn = new OrgInfo(dnVal, errOrgName, vLdifInfo);
      vErrOrgIn.addElement(orgIn);
      vLdifInfo.removeAllElements();
   }  /* END of setting error container */


   /**
    * Method to set the organization DN for the migrated records which are stored in memory.
    *
    * @param path - path to be matched for generating DN
    */
   private void setOrganizationDnVal(String path) {
      // Places a new organization next to the one at path. If path already contains containerOrg,
      // the DN is built on the part from containerOrg onward; otherwise containerOrg is put in
      // front. With containerOrg 'ou=orgChart, ' and dnAttr 'id', the path 'id=C1, ou=orgChart,
      // id=R, o=x' and the path 'id=R, o=x' both give 'id=<guid>, ou=orgChart, id=R, o=x'.
      int pos = path.indexOf( containerOrg );
      if (pos < 0) {
         dnVal = dnAttr + CONST_EQUAL + gUID.guid() + ", " + containerOrg + path;
      }else {
         dnVal = dnAttr + CONST_EQUAL + gUID.guid() + ", " + path.substring( pos );
      }

      writeReportDn();
   }  /* END of getting organization DN */


   /**
    * Method to set the organization DN for the migrated records.
    *
    * @param path - path to be matched for generating DN.
    * @param i - index from which the DN attribute is searched in the path
    * @return path - path
    */
   private String setOrganizationDnVal( String path, int i ) {
      // Searches for dnAttr from index i, so with i = 1 the leading RDN is skipped and path is cut
      // back to the next RDN of that attribute. With dnAttr 'id', the sponsor DN 'id=E1, ou=0,
      // ou=people, id=C1, o=x' returns 'id=C1, o=x', and dnVal becomes 'id=<guid>, ou=orgChart,
      // id=C1, o=x'. If there is no later match, path is used whole.
      int pos = path.indexOf( dnAttr, i );
      if (pos > 0) {
         path = path.substring( pos );
      }

      dnVal = dnAttr + CONST_EQUAL + gUID.guid() + ", " + containerOrg + path;

      writeReportDn();

      return path;
   }  /* END of getting organization DN */

   /**
    * Method to set the people DN, placing the entry in a bucket container
    *
    * @param path - string path
    * @param goodSw - false if the organization path was not found
    * @return path - resultant path
    */
   private String setPeopleDnVal( String path, boolean goodSw ) {
      // Picks the people bucket and builds the person's DN. An unmatched person under the
      // root-company layout goes to the reserved bucket ou=bucketTotal. Every other call is
      // counted in bUserCnt and moves bucketCurr on after every bUserMax people, wrapping at
      // bucketTotal. With bucketTotal 3 and bUserMax 2, people 0-1 go to ou=0, 2-3 to ou=1, 4-5 to
      // ou=2, and person 6 goes back to ou=0.
      String bStr;
      if (errLdapDn.equals( ldapRoot ) && goodSw == false) {
         bStr = "ou=" + bucketTotal + ", ";
      }else {
         if (bucketTotal > 0) {
            if ((bUserCnt++ % bUserMax) == 0) {
               if (++bucketCurr >= bucketTotal) {
                  bucketCurr = 0;
               }
            }
            bStr = "ou=" + bucketCurr + ", ";
         }else {
            bStr = "ou=0, ";
         }
      }

      // As in setOrganizationDnVal(String, int), the path is cut back to the next dnAttr RDN after
      // position 0. So the department DN 'id=D1, ou=orgChart, id=C1, o=x' yields 'id=<guid>, ou=0,
      // ou=people, id=C1, o=x', and the cut path is returned for use as the parent value.
      int pos = path.indexOf( dnAttr, 1 );
      if (pos > 0) {
         path = path.substring( pos );
      }

      dnVal = dnAttr + CONST_EQUAL + gUID.guid() + ", " + bStr + containerPeople + path;
      writeReportDn();

      return path;
   } /* END of getting reports to path */

   /**
    * Method to double every single quote in a key value used in a query
    * @param value - key value
    * @return keyStr - composed resultant string.
    */
   private String resetKey( String value ) {
      // Doubles every single quote so the value fits inside a quoted SQL literal; for example,
      // O'Neil becomes O''Neil. A value without quotes is returned unchanged.
      int pos, len;
      String keyStr;

      if (value.indexOf( CONST_QUOTE_STR ) < 0)
         return value;

      keyStr = "";
      len = value.length();
      for (pos = 0; len > pos; pos++) {
         if (value.substring( pos, pos + 1 ).equals( CONST_QUOTE_STR ))
            keyStr = keyStr + value.substring( pos, pos + 1 ) + CONST_QUOTE_STR;
         else
            keyStr = keyStr + value.substring( pos, pos + 1 );
      }
      return keyStr;
   }  /* END of key setting */


   /**
    * Method to migrate all orgContainers data from Companydb table such as name of the vector described.
    */
   private void companydbQuery() {
      // Builds company entries in two passes over COMPANYDB. Status 'M' marks the root company,
      // which goes directly under ldapRoot and then replaces it; more than one such row fails the
      // job. Status 'A' rows follow. With a root they sit inside its organization container and
      // use Companydb2.map; without one they go directly under ldapRoot and each gets its own
      // containers.
      String qrySelect, recVal;

      vOrgInfo.removeAllElements();
      vLdifInfo.removeAllElements();

      dbTable = "COMPANYDB";
      readEnroleMapping(FILEIN_COMPANY);
      if (!jobOk) {
         return;
      }

      Statement stmt = null;
      ResultSet rsQuery = null;

      try {
         qrySelect = "select * from " + dbQual + ".COMPANYDB where status = 'M'";
         stmt = conn.createStatement();
         rsQuery = stmt.executeQuery( qrySelect );

         int recCnt = 0;
         // Both queries read the same table, so this column count is reused for the second result
         // set.
         int colCount = rsQuery.getMetaData().getColumnCount();
         recVal = null;
         boolean containerSw = false;
         boolean moreQrySw = rsQuery.next();

         // processing root entries.
         if (jobOk && moreQrySw) {
            recCnt++;
            writeReport("   company code | name ---> " +
                     rsQuery.getString( "COMPANY_CODE" ).trim() + " | " + rsQuery.getString( "COMPANY_CODE_NAME" ).trim() +
                     "\n");
            // Every column of the row is concatenated into recVal, the fixed-layout string that
            // Dsect offsets slice; a null column adds the text 'null', as Java string
            // concatenation does.
            recVal = "";
            int i;
            for (i=1; i <= colCount; i++) {
               recVal = recVal
               + rsQuery.getString( i );
            }

            dnVal = dnAttr + CONST_EQUAL + gUID.guid() + ", " + ldapRoot;
            writeReportDn();
            storeInMemory("dn: " + dnVal + "\n");

            for (i=0; i < vLdapObj.size(); i++) {
               storeInMemory((String) vLdapObj.elementAt(i) + "\n");
            }
            // Match Enrole with LDAP directory to find matched entries
            for (i = 0; i < vSchemaDef.size(); i++) {
               matchEnroleLdap( colCount, 0, rsQuery, null, ldapRoot, null, recVal, (EnroleSchema) vSchemaDef.elementAt(i));
            }
            // From here on ldapRoot is the root company's DN, so storeContainer writes it as
            // erParent and the 'A' companies are placed beneath it.
            ldapRoot = dnVal;
            serviceDnRoot = dnVal;
            storeContainer();

            OrgInfo orgIn = new OrgInfo(dnVal, rsQuery.getString( "COMPANY_CODE" ), vLdifInfo);
            vOrgInfo.addElement(orgIn);
            vLdifInfo.removeAllElements();

            containerSw = true;
            writeReport("\n");

            // A second 'M' row stops the job before any other company is read.
            if (jobOk) {
                moreQrySw = rsQuery.next();
             if (moreQrySw) {
                writeReport("   companydbQuery(), Data Error :\n");
                writeReport("      more than 1 root found in the COMPANYDB...\n");
                jobOk = false;
                }
            }
         }

         if (jobOk) {
            if (containerSw) {
               // Reloading the map also reloads the COMPANYDB layout; without a root company, the
               // first map stays in force.
               readEnroleMapping(FILEIN_COMPANY_2);
            }

            qrySelect = "select * from " + dbQual + ".COMPANYDB where status = 'A'";
            // Executing on the same Statement closes the previous result set, which has already
            // been read.
            rsQuery = stmt.executeQuery( qrySelect );
            moreQrySw = rsQuery.next();

            while (jobOk && moreQrySw) {
               recCnt++;
               writeReport("   company code | name ---> " +
                        rsQuery.getString( "COMPANY_CODE" ).trim() + " | " + rsQuery.getString( "COMPANY_CODE_NAME" ).trim() +
                        "\n");

               recVal = "";
               int i;
               for (i=1; i <= colCount; i++) {
                  recVal = recVal
                  + rsQuery.getString( i );
               }

               // validating containers
               if (containerSw) {
                  // With a root company the DN goes inside its organization container; at this
                  // point ldapRoot is the root company's DN.
                  dnVal = dnAttr + CONST_EQUAL + gUID.guid() + ", " + containerOrg + ldapRoot;
               }else {
                  dnVal = dnAttr + CONST_EQUAL + gUID.guid() + ", " + ldapRoot;
               }

               writeReportDn();
               storeInMemory("dn: " + dnVal + "\n");
               for (i=0; i < vLdapObj.size(); i++) {
                  storeInMemory((String) vLdapObj.elementAt(i) + "\n");
               }
               for (i = 0; i < vSchemaDef.size(); i++) {
                  matchEnroleLdap( colCount, 0, rsQuery, null, ldapRoot, null, recVal, (EnroleSchema) vSchemaDef.elementAt(i));
               }

               // Only companies placed directly under the configured root get their own containers
               // and buckets.
               if (!containerSw) {
                  storeContainer();
               }

               OrgInfo orgIn = new OrgInfo(dnVal, rsQuery.getString( "COMPANY_CODE" ), vLdifInfo);
               vOrgInfo.addElement(orgIn);
               vLdifInfo.removeAllElements();
               writeReport("\n");
               // The first active company becomes the agent base only when no root company has set
               // it.
               if (serviceDnRoot == null)
                  serviceDnRoot = dnVal;

               if (jobOk) {
                  moreQrySw = rsQuery.next();
               }
            } // while
         }

         // A single active company with no root company takes the root's role: ldapRoot becomes
         // its DN, so setErrContainer will use a bucket under it instead of a separate
         // organization.
         if (recCnt == 1 && !containerSw) {
            ldapRoot = dnVal;
         }
         writeLdifFile(FILEOUT_COMPANY, 0, vOrgInfo);

      }catch (Exception e) {
         writeReport("   companydbQuery(), SQL Error :\n");
         writeReport("      " + e.getMessage());
         jobOk = false;
      }finally {
         try {
            rsQuery.close();
            stmt.close();
         }catch (Exception e) {
            // ignore
         }
      }
   }  /* END of organization container */


   /**
    * Method to migrate all business units data from BUdb table such as name of the table BU
    */
   private void budbQuery() {
      // Adds business unit entries under the company each row names. The company lookup runs only
      // when COMPANY_CODE changes from the previous row, so consecutive rows of one company reuse
      // orgPath but still get fresh GUID DNs. Units whose company is unknown are placed under
      // errLdapDn and kept in vErrOrgIn.
      String qrySelect, recVal, orgCode, orgPath, currentKey, prevKey;

      vLdifInfo.removeAllElements();

      dbTable = "BUDB";
      readEnroleMapping(FILEIN_BUDB);
      if (!jobOk) {
         return;
      }

      Statement stmt = null;
      ResultSet rsQuery = null;

      try {
         qrySelect = "select * from " + dbQual + ".BUDB where status = 'A'";
         stmt = conn.createStatement();
         rsQuery = stmt.executeQuery( qrySelect );
         // Only the companies present now are searched; units appended during the loop lie beyond
         // orgSize.
         int orgSize = vOrgInfo.size();

         int colCount = rsQuery.getMetaData().getColumnCount();
         recVal = null;
         orgCode = null;
         orgPath = null;
         currentKey = null;
         prevKey = null;
         boolean goodSw = true;
         boolean moreQrySw = rsQuery.next();

         while (jobOk && moreQrySw) {
            writeReport("   company code | name ---> " + rsQuery.getString( "COMPANY_CODE" ).trim()
                     + " | " + rsQuery.getString("COMPANY_CODE_NAME").trim() + "\n");
            writeReport("   bu code | name ---> " + rsQuery.getString( "BU_CODE" ).trim() + " | " +
                     rsQuery.getString( "BU_CODE_NAME" ).trim() + "\n");

            recVal = "";
            int i;
            for (i=1; i <= colCount; i++) {
               recVal = recVal
               + rsQuery.getString( i );
            }

            // retrieve the node for processing from the key
            currentKey = rsQuery.getString( "COMPANY_CODE" );
            if (!currentKey.equals( prevKey )) {
               goodSw = true;
               prevKey = currentKey;
               // Cleared so the check below can tell whether the search set a DN.
               dnVal = null;
               for (i=0; i < orgSize; i++) {
                  OrgInfo orgIn = (OrgInfo) vOrgInfo.elementAt(i);
                  if (!orgIn.checkOrgCode(currentKey)) {
                     continue;
                  }
                  orgCode = orgIn.getOrgCode();
                  orgPath = orgIn.getOrgDn();
                  setOrganizationDnVal(orgPath);
                  break;
               }

               if (dnVal == null) {
                  goodSw = false;
                  orgCode = currentKey;
                  orgPath = errLdapDn;
                  setOrganizationDnVal(orgPath);
                  writeReport("   warning ===> unable to find the organization path!!!\n");
               }
            }else {
               setOrganizationDnVal(orgPath);
               if (!goodSw) {
                  writeReport("   warning ===> unable to find the organization path!!!\n");
               }
            }

            storeInMemory("dn: " + dnVal + "\n");
            for (i=0; i < vLdapObj.size(); i++) {
               storeInMemory((String) vLdapObj.elementAt(i) + "\n");
            }
            // Match enRole with the LDAP entries
            for (i=0; i < vSchemaDef.size(); i++) {
               matchEnroleLdap( colCount, 0, rsQuery, null, orgPath, null, recVal, (EnroleSchema) vSchemaDef.elementAt(i));
            }

            // The unit's code is BU_CODE followed by the company code, the same untrimmed
            // concatenation that deptheaderdbQuery builds from BU_CODE + COMPANY_CODE; for
            // example, 'B1' and 'C1' give 'B1C1'.
            OrgInfo orgIn = new OrgInfo(dnVal, rsQuery.getString("BU_CODE") + orgCode, vLdifInfo);
            if (goodSw) {
               vOrgInfo.addElement(orgIn);
            }else {
               vErrOrgIn.addElement(orgIn);
            }
            vLdifInfo.removeAllElements();
            writeReport("\n");

            // The next row is fetched only while jobOk holds, so a failure during this row ends
            // the loop after the row has been stored.
            if (jobOk) {
               moreQrySw = rsQuery.next();
            }
         }
         // Removing the first orgSize records, working backwards, keeps the indices valid and
         // leaves only the business units, which go to budb.ldif and serve as parents for the next
         // step.
         for (int i = orgSize - 1; i >= 0; i--)
            vOrgInfo.removeElementAt(i);
         writeLdifFile(FILEOUT_BUDB, 0, vOrgInfo);
      }catch (Exception e) {
         writeReport("   budbQuery(), SQL Error :\n");
         writeReport("      " + e.getMessage());
         jobOk = false;
      }finally {
         try {
            rsQuery.close();
            stmt.close();
         }catch (Exception e) {
            // ignore
         }
      }
   }  /* END of Branch organization units */


   /**
    * Method to migrate all department data from DeptHeaderdb table such as name of the table Dept.
    */
   private void deptheaderdbQuery() {
      // Adds department entries under their business unit, keyed by BU_CODE + COMPANY_CODE. If the
      // unit is not in vOrgInfo, the unmatched records are searched next, so a department of an
      // unmatched unit is placed under that unit's DN. In either case it is reported and kept in
      // vErrOrgIn.
      String qrySelect, recVal, orgCode, orgPath, currentKey, prevKey;

      vLdifInfo.removeAllElements();

      dbTable = "DEPTHEADERDB";
      readEnroleMapping(FILEIN_DEPTH);
      if (!jobOk) {
         return;
      }

      Statement stmt = null;
      ResultSet rsQuery = null;

      try {
         qrySelect = "select * from " + dbQual + ".DEPTHEADERDB where status = 'A'";
         stmt = conn.createStatement();
         rsQuery = stmt.executeQuery( qrySelect );
         int orgSize = vOrgInfo.size();
         // Both sizes are fixed here so that records added during the loop are not searched.
         int eOrgSize = vErrOrgIn.size();

         int colCount = rsQuery.getMetaData().getColumnCount();
         recVal = null;
         orgCode = null;
         orgPath = null;
         currentKey = null;
         prevKey = null;
         boolean goodSw = true;
         boolean moreQrySw = rsQuery.next();

         while (jobOk && moreQrySw) {
            writeReport("   company code | name ---> " + rsQuery.getString( "COMPANY_CODE" ).trim()
                     + " | " + rsQuery.getString("COMPANY_CODE_NAME").trim() + "\n");
            writeReport("   bu code | name ---> " + rsQuery.getString( "BU_CODE" ).trim() + " | " +
                    rsQuery.getString( "BU_CODE_NAME" ).trim() + "\n");
            writeReport("   dept code | name ---> " + rsQuery.getString( "DEPT_CODE" ).trim() + " | " +
                     rsQuery.getString( "DEPT_CODE_NAME" ).trim() + "\n");

            recVal = "";
            int i;
            for (i=1; i <= colCount; i++) {
               recVal = recVal
               + rsQuery.getString( i );
            }

            currentKey = rsQuery.getString( "BU_CODE" ) + rsQuery.getString("COMPANY_CODE");
            if (!currentKey.equals( prevKey )) {
               goodSw = true;
               prevKey = currentKey;
               dnVal = null;
               for (i=0; i < orgSize; i++) {
                  OrgInfo orgIn = (OrgInfo) vOrgInfo.elementAt(i);
                  if (!orgIn.checkOrgCode(currentKey)) {
                     continue;
                  }
                  orgCode = orgIn.getOrgCode();
                  orgPath = orgIn.getOrgDn();
                  setOrganizationDnVal(orgPath);
                  break;
               }

               if (dnVal == null) {
                  goodSw = false;
                  for (i=0; i < eOrgSize; i++) {
                  OrgInfo orgIn = (OrgInfo) vErrOrgIn.elementAt(i);
                  if (!orgIn.checkOrgCode(currentKey)) {
                        continue;
                     }
                    orgCode = orgIn.getOrgCode();
                     orgPath = orgIn.getOrgDn();
                     setOrganizationDnVal(orgPath);
                     break;
                  }
                  // No unit was found at all, so the department goes under errLdapDn.
                  if (dnVal == null) {
                     orgCode = currentKey;
                     orgPath = errLdapDn;
                     setOrganizationDnVal(orgPath);
                  }
                  writeReport("   warning ===> unable to find the organization path!!!\n");
               }
            }else {
               setOrganizationDnVal(orgPath);
               if (!goodSw) {
                  writeReport("   warning ===> unable to find the organization path!!!\n");
               }
            }

            storeInMemory("dn: " + dnVal + "\n");
            for (i=0; i < vLdapObj.size(); i++) {
               storeInMemory((String) vLdapObj.elementAt(i) + "\n");
            }

            for (i=0; i < vSchemaDef.size(); i++) {
               matchEnroleLdap( colCount, 0, rsQuery, null, orgPath, null, recVal, (EnroleSchema) vSchemaDef.elementAt(i));
            }
            // The department code is DEPT_CODE + BU_CODE + COMPANY_CODE, which matches the
            // DEPARTMENT + BUSINESS_UNIT + COMPANY key built by employeedbQuery.
            OrgInfo orgIn = new OrgInfo(dnVal, rsQuery.getString("DEPT_CODE") + orgCode, vLdifInfo);
            if (goodSw) {
               vOrgInfo.addElement(orgIn);
            }else {
               vErrOrgIn.addElement(orgIn);
            }
            vLdifInfo.removeAllElements();
            writeReport("\n");

            if (jobOk) {
               moreQrySw = rsQuery.next();
            }
         }
         // Only departments remain. They are written by employeedbQuery after its loop, once
         // matchSupervisorDept has run for every employee.
         for (int i = orgSize - 1; i >= 0; i--)
            vOrgInfo.removeElementAt(i);
      }catch (Exception e) {
         writeReport("   deptheaderdbQuery(), SQL Error :\n");
         writeReport("      " + e.getMessage());
         jobOk = false;
      }finally {
         try {
            rsQuery.close();
            stmt.close();
         }catch (Exception e) {
            // ignore
         }
      }
   }  /* END of department data */


   /**
    * Method to migrate all enrole employee data from EmployeeDB table.
    */
   private void employeedbQuery() {
      // Builds person entries for active and inactive employees in a rotating people bucket of
      // their department's organization. Each row also reads its FONEBOOKPERSONDB row, and
      // REPORTS_TO mappings record department supervisors through matchSupervisorDept. The
      // department file is written here, after all employees, followed by the employee file.
      String qrySelect, qrySelect2, recVal, orgCode, orgPath, currentKey, prevKey;

      vEmpInfo.removeAllElements();
      vErrEmpIn.removeAllElements();
      vLdifInfo.removeAllElements();

      dbTable = "EMPLOYEEDB";
      readEnroleMapping(FILEIN_EMPLOYEE);
      if (!jobOk) {
         return;
      }

      Statement stmt = null;
      ResultSet rsQuery = null;

      Statement stmt2 = null;
      ResultSet rsQuery2 = null;
      int colCount2 = 0;

      try {
         // A separate Statement is needed for the per-employee queries, because executing on stmt
         // would close rsQuery in the middle of the loop.
         stmt2 = conn.createStatement();
         qrySelect = "select * from " + dbQual + ".EMPLOYEEDB where status in ('A', 'I')";
         stmt = conn.createStatement();
         rsQuery = stmt.executeQuery( qrySelect );
         int orgSize = vOrgInfo.size();
         int eOrgSize = vErrOrgIn.size();

         int colCount = rsQuery.getMetaData().getColumnCount();
         recVal = null;
         orgCode = null;
         orgPath = null;
         currentKey = null;
         prevKey = null;
         boolean goodSw = true;
         boolean moreQrySw = rsQuery.next();

         while (jobOk && moreQrySw) {
            writeReport("   employee num | name ---> " + rsQuery.getString( "EMPLOYEE_NUMBER" ).trim() +
                     " | " + rsQuery.getString( "NAME" ).trim() + "\n");

            recVal = "";
            int i;
            for (i=1; i <= colCount; i++) {
               recVal = recVal + 
                  rsQuery.getString( i );
            }

            // This untrimmed concatenation matches the department codes built by
            // deptheaderdbQuery.
            currentKey = rsQuery.getString( "DEPARTMENT" )
            + rsQuery.getString("BUSINESS_UNIT") + rsQuery.getString("COMPANY");

            if (!currentKey.equals( prevKey )) {
               goodSw = true;
               prevKey = currentKey;
               dnVal = null;
               for (i=0; i < orgSize; i++) {
                  OrgInfo orgIn = (OrgInfo) vOrgInfo.elementAt(i);
                  if (!orgIn.checkOrgCode(currentKey)) {
                     continue;
                  }
                  orgCode = orgIn.getOrgCode();
                  orgPath = orgIn.getOrgDn();
                  // setPeopleDnVal also advances the bucket counter, and each row reaches exactly
                  // one of these three calls.
                  setPeopleDnVal(orgPath, goodSw);
                  break;
               }

               if (dnVal == null) {
                  goodSw = false;
                  orgCode = currentKey;
                  orgPath = errLdapDn;
                  setPeopleDnVal(orgPath, goodSw);
                  writeReport("   warning ===> unable to find the organization path!!!\n");
               }
            }else {
               setPeopleDnVal(orgPath, goodSw);
               if (!goodSw) {
                  writeReport("   warning ===> unable to find the organization path!!!\n");
               }
            }

            // A failure here is only logged. The entry is still built, and colCount2 stays 0 so
            // matchEnroleLdap skips the second result set; it also stays 0 when no row is found.
            qrySelect2 = "select * from " + dbQual + ".FONEBOOKPERSONDB where employee_number = '"
                     + resetKey(rsQuery.getString( "EMPLOYEE_NUMBER" ).trim()) + "' and status = 'A'";
            rsQuery2 = null;
            colCount2 = 0;

            try {
               rsQuery2 = stmt2.executeQuery( qrySelect2 );
               if (rsQuery2.next())
                  colCount2 = rsQuery2.getMetaData().getColumnCount();
            }catch (Exception e) {
               writeReport("   employeedbQuery(), SQL Error on fonebookpersondb :\n");
               writeReport("      " + e.getMessage());
               writeReport("      query : " + qrySelect2 + "\n");
            }finally {
               // Placed in finally so the entry text is built whether or not the FONEBOOKPERSONDB
               // query succeeded.
               storeInMemory("dn: " + dnVal + "\n");
               for (i=0; i < vLdapObj.size(); i++) {
                  storeInMemory((String) vLdapObj.elementAt(i) + "\n");
               }
               // match up the enrole employee entries with the LDAP directory structure
               for (i=0; i < vSchemaDef.size(); i++) {
                  matchEnroleLdap( colCount, colCount2, rsQuery, rsQuery2, orgPath, null, recVal, (EnroleSchema) vSchemaDef.elementAt(i));
               }
               try {
                  rsQuery2.close();
               }catch (Exception e) {
                  // ignore
               }
            }

            // Later steps search these records with checkEmpNum and checkEmpLogin, so the number,
            // name and primary login are trimmed here.
            EmpInfo empIn = new EmpInfo(dnVal, currentKey, rsQuery.getString("EMPLOYEE_NUMBER").trim(),
                     rsQuery.getString("NAME").trim(), rsQuery.getString("LOGIN_PRIMARY").trim(), vLdifInfo);
            if (goodSw) {
               vEmpInfo.addElement(empIn);
            }else {
               vErrEmpIn.addElement(empIn);
            }
            vLdifInfo.removeAllElements();
            writeReport("\n");

            if (jobOk) {
               moreQrySw = rsQuery.next();
            }
         }
         writeLdifFile(FILEOUT_DEPTH, 0, vOrgInfo);
         writeLdifFile(FILEOUT_EMPLOYEE, 1, vEmpInfo);
      }catch (Exception e) {
         writeReport("   employeedbQuery(), SQL Error :\n");
         writeReport("      " + e.getMessage());
         jobOk = false;
      }finally {
         try {
            rsQuery.close();
            stmt2.close();
            stmt.close();
         }catch (Exception e) {
            // ignore
         }
      }
   }  /* END of employee form processing */


   /**
    * Method to migrate all BP_Company data from BPCompanydb table such as name of the table
    * BusinessPartner Form.
    */
   private void bpCompanydbQuery() {
      // Builds business partner company entries inside the organization of the sponsor named by
      // INTERNAL_LOGIN. The sponsor is looked up through findInternalLogin, then by login among
      // vEmpInfo, and otherwise the entry goes under errLdapDn. Consecutive rows with the same
      // login reuse the result, and the sponsor DN is also passed to matchEnroleLdap for the
      // INTERNAL_LOGIN mapping.
      String qrySelect, recVal, orgPath, sponsorDn, currentKey, prevKey;
      String qrySelect2 = null;

      vBPOrgInfo.removeAllElements();
      vLdifInfo.removeAllElements();

      dbTable = "BPCOMPANYDB";
      readEnroleMapping(FILEIN_BPCOMPANY);
      if (!jobOk) {
         return;
      }

      Statement stmt = null;
      ResultSet rsQuery = null;

      Statement stmt2 = null;
      ResultSet rsQuery2 = null;
      int colCount2 = 0;

      try {
         stmt2 = conn.createStatement();
         qrySelect = "select * from " + dbQual + ".BPCOMPANYDB where status = 'A'";
         stmt = conn.createStatement();
         rsQuery = stmt.executeQuery( qrySelect );
         int empSize = vEmpInfo.size();

         int colCount = rsQuery.getMetaData().getColumnCount();
         recVal = null;
         orgPath = null;
         sponsorDn = null;
         currentKey = null;
         prevKey = null;
         boolean goodSw = true;
         boolean moreQrySw = rsQuery.next();

         while (jobOk && moreQrySw) {
            writeReport("   bpcompany code | name ---> " + rsQuery.getString( "BP_COMPANY_NUMBER" ).trim()
                     + " | " + rsQuery.getString("NAME").trim() + "\n");

            recVal = "";
            int i;
            for (i=1; i <= colCount; i++) {
               recVal = recVal
               + rsQuery.getString( i );
            }

            currentKey = rsQuery.getString( "INTERNAL_LOGIN" ).trim();
            // Same sponsor as the previous row: the path is recomputed from the saved sponsor DN
            // with a fresh GUID, or the unmatched placement is repeated.
            if (currentKey.equals( prevKey )) {
               if (goodSw) {
                  orgPath = setOrganizationDnVal(sponsorDn, 1);
               }else {
                  setOrganizationDnVal(orgPath);
                  writeReport("   warning ===> unable to find the organization path!!!\n");
               }
            }else {
               goodSw = true;
               prevKey = currentKey;
               dnVal = null;

               // vBPEmpInfo is filled only by the later bpEmployeedbQuery, so partner sponsors
               // cannot be found at this point.
               sponsorDn = findInternalLogin( currentKey );
               if (sponsorDn != null) {
                  orgPath = setOrganizationDnVal(sponsorDn, 1);
               }

               if (dnVal == null) {
                  for (i=0; i < empSize; i++) {
                     EmpInfo empIn = (EmpInfo) vEmpInfo.elementAt(i);
                     if (empIn.checkEmpLogin(currentKey)) {
                        sponsorDn = empIn.getEmpDn();
                        orgPath = setOrganizationDnVal(sponsorDn, 1);
                        break;
                     }
                  }
               }
               if (dnVal == null) {
                  goodSw = false;
                  sponsorDn = null;
                  orgPath = errLdapDn;
                  setOrganizationDnVal(orgPath);
                  writeReport("   warning ===> unable to find the organization path!!!\n");
               }
            }

            qrySelect2 = "select * from " + dbQual + ".FONEBOOKBPCDB where bp_company_number = '"
                  + resetKey(rsQuery.getString( "BP_COMPANY_NUMBER" ).trim()) + "' and status = 'A'";
            rsQuery2 = null;
            colCount2 = 0;

            try {
               rsQuery2 = stmt2.executeQuery( qrySelect2 );
               if (rsQuery2.next())
                  colCount2 = rsQuery2.getMetaData().getColumnCount();
            }catch (Exception e) {
               writeReport("   bpCompanydbQuery(), SQL Error on fonebookbpcdb :\n");
               writeReport("      " + e.getMessage());
               writeReport("      query : " + qrySelect2 + "\n");
            }finally {
               storeInMemory("dn: " + dnVal + "\n");
               for (i=0; i < vLdapObj.size(); i++) {
                  storeInMemory((String)vLdapObj.elementAt(i) + "\n");
               }
               for (i=0; i < vSchemaDef.size(); i++) {
                  // sponsorDn is null for unmatched rows, so no INTERNAL_LOGIN attribute is
                  // written for them.
                  matchEnroleLdap( colCount, colCount2, rsQuery, rsQuery2, orgPath, sponsorDn, recVal, (EnroleSchema) vSchemaDef.elementAt(i));
               }
               try {
                  rsQuery2.close();
               }catch (Exception e) {
                  // ignore
               }
            }

            // The untrimmed BP_COMPANY_NUMBER is the code that bpEmployeedbQuery matches against.
            OrgInfo orgIn = new OrgInfo(dnVal, rsQuery.getString("BP_COMPANY_NUMBER"), vLdifInfo);
            if (goodSw) {
               vBPOrgInfo.addElement(orgIn);
            }else {
               vErrOrgIn.addElement(orgIn);
            }
            vLdifInfo.removeAllElements();
            writeReport("\n");

            if (jobOk) {
               moreQrySw = rsQuery.next();
            }
         }
         writeLdifFile(FILEOUT_BPCOMPANY, 0, vBPOrgInfo);
      }catch (Exception e) {
         // The last FONEBOOKBPCDB query, if there was one, is logged to help locate the failing
         // row.
         writeReport("   bpCompanyQuery(), SQL Error :\n");
         writeReport("      " + e.getMessage());
         if (qrySelect2 != null) {
            writeReport("      query : " + qrySelect2);
         }
         jobOk = false;
      }finally {
         try {
            rsQuery.close();
            stmt2.close();
            stmt.close();
         }catch (Exception e) {
            // ignore
         }
      }
   }  /* END of BP_Company Form */


   /**
    * Method to migrate all bpEmployee data from bpEmployeedb table such as name of the table Business Partner Employee.
    */
   private void bpEmployeedbQuery() {
      // Places each partner employee in a people bucket, trying these in order: the partner
      // company from BP_COMPANY_NUMBER, the owner of BP_INTERNAL_LOGIN through ACCESSHEADERDB,
      // that login among internal and then partner employees, and finally errLdapDn. Unlike the
      // earlier steps, every row is searched afresh, with no shortcut based on the previous key.
      String qrySelect, recVal, orgPath, currentKey;
      String qrySelect2 = null;

      vBPEmpInfo.removeAllElements();
      vLdifInfo.removeAllElements();

      dbTable = "BPEMPLOYEEDB";
      readEnroleMapping(FILEIN_BPEMPLOYEE);
      if (!jobOk) {
         return;
      }

      Statement stmt = null;
      ResultSet rsQuery = null;

      Statement stmt2 = null;
      ResultSet rsQuery2 = null;
      int colCount2 = 0;

      try {
         stmt2 = conn.createStatement();
         qrySelect = "select * from " + dbQual + ".BPEMPLOYEEDB where status in ('A', 'I')";
         stmt = conn.createStatement();
         rsQuery = stmt.executeQuery( qrySelect );
         int bpOrgSize = vBPOrgInfo.size();
         int eOrgSize = vErrOrgIn.size();

         int colCount = rsQuery.getMetaData().getColumnCount();
         recVal = null;
         orgPath = null;
         currentKey = null;
         boolean goodSw = true;
         boolean moreQrySw = rsQuery.next();

         while (jobOk && moreQrySw) {
            writeReport("   bpemployee num | name ---> " + rsQuery.getString( "EMPLOYEE_NUMBER" ).trim()
                     + " | " + rsQuery.getString("NAME").trim() + "\n");

            recVal = "";
            int i;
            for (i=1; i <= colCount; i++) {
               recVal = recVal
               + rsQuery.getString( i );
            }

            currentKey = rsQuery.getString( "BP_COMPANY_NUMBER" );
            goodSw = true;
            dnVal = null;

            for (i=0; i < bpOrgSize; i++) {
               OrgInfo orgIn = (OrgInfo) vBPOrgInfo.elementAt(i);
               if (!orgIn.checkOrgCode(currentKey)) {
                  continue;
               }
               // The returned path, cut back to the organization that holds the partner company,
               // becomes the parent value for this entry.
               orgPath = setPeopleDnVal(orgIn.getOrgDn(), goodSw);
               break;
            }

            if (dnVal == null) {
               // BP_INTERNAL_LOGIN is trimmed before the lookup; findInternalLogin returns null
               // for an empty login.
               orgPath = findInternalLogin(rsQuery.getString("BP_INTERNAL_LOGIN").trim());
               if (orgPath != null) {
                  orgPath = setPeopleDnVal(orgPath, goodSw);
               }
            }

            if (dnVal == null) {
               currentKey = rsQuery.getString( "BP_INTERNAL_LOGIN" ).trim();
               // Setting j to 2 after a match ends the outer loop as well as the inner one.
               for (int j=0; j < 2; j++) {
                  int empSize;
                  if (j == 0) {
                     empSize = vEmpInfo.size();
                  }else {
                     // vBPEmpInfo grows during this loop, so its size is read again here and
                     // partner employees added earlier in this pass can be found.
                     empSize = vBPEmpInfo.size();
                  }

                  for (i=0; i < empSize; i++) {
                     EmpInfo empIn;
                     if (j == 0) {
                        empIn = (EmpInfo) vEmpInfo.elementAt(i);
                     }else {
                        empIn = (EmpInfo) vBPEmpInfo.elementAt(i);
                     }

                     if (empIn.checkEmpLogin(currentKey)) {
                        orgPath = setPeopleDnVal(empIn.getEmpDn(), goodSw);
                        j = 2;
                        break;
                     }
                  }
               }
            }

            if (dnVal == null) {
               goodSw = false;
               orgPath = errLdapDn;
               setPeopleDnVal(orgPath, goodSw);
               writeReport("   warning ===> unable to find the organization path!!!\n");
            }

            qrySelect2 = "select * from " + dbQual + ".FONEBOOKBPEDB where employee_number = '"
                            + resetKey(rsQuery.getString( "EMPLOYEE_NUMBER" ).trim()) + "' and status = 'A'";
            rsQuery2 = null;
            colCount2 = 0;

            try {
               rsQuery2 = stmt2.executeQuery( qrySelect2 );
               if (rsQuery2.next())
                  colCount2 = rsQuery2.getMetaData().getColumnCount();
            }catch (Exception e) {
               writeReport("   bpEmployeeQuery(), SQL Error on fonebookbpedb :\n");
               writeReport("      " + e.getMessage());
               writeReport("      query : " + qrySelect2 + "\n");
            }finally {
               storeInMemory("dn: " + dnVal + "\n");
               for (i=0; i < vLdapObj.size(); i++) {
                  storeInMemory((String)vLdapObj.elementAt(i) + "\n");
               }
               for (i=0; i < vSchemaDef.size(); i++) {
                  matchEnroleLdap( colCount, colCount2, rsQuery, rsQuery2, orgPath, null, recVal, (EnroleSchema) vSchemaDef.elementAt(i));
               }
               try {
                  rsQuery2.close();
               }catch (Exception e) {
                  // ignore
               }
            }

            // The org key is built from the partner row's own department, unit and company
            // columns.
            EmpInfo empIn = new EmpInfo(dnVal, rsQuery.getString("DEPARTMENT") + rsQuery.getString("BUSINESS_UNIT") + rsQuery.getString("COMPANY"),
                     rsQuery.getString("EMPLOYEE_NUMBER").trim(), rsQuery.getString("NAME").trim(), rsQuery.getString("LOGIN_PRIMARY").trim(), vLdifInfo);
            if (goodSw) {
               vBPEmpInfo.addElement(empIn);
            }else {
               vErrEmpIn.addElement(empIn);
            }
            vLdifInfo.removeAllElements();
            writeReport("\n");

            if (jobOk) {
               moreQrySw = rsQuery.next();
            }
         }
         writeLdifFile(FILEOUT_BPEMPLOYEE, 1, vBPEmpInfo);
      }catch (Exception e) {
         writeReport("   bpEmployeedbQuery(), SQL Error :\n");
         writeReport("      " + e.getMessage());
         if (qrySelect2 != null) {
            writeReport("      query : " + qrySelect2);
         }
         jobOk = false;
      }finally {
         try {
            rsQuery.close();
            stmt2.close();
            stmt.close();
         }catch (Exception e) {
            // ignore
         }
      }
   }  /* END of BP Employee Form */


   /**
    * Method to migrate all entity data from entitydb table such as name of the table ServiceplusEntity .
    */
   private void entitydbQuery() {
      // Builds entity entries under the organization of the person named by LOGINID_SPONSOR. That
      // person is found through ACCESSHEADERDB, then by login among internal and partner
      // employees; otherwise the entry goes under errLdapDn. There is no second lookup table here,
      // and the sponsor DN is passed on for the LOGINID_SPONSOR mapping.
      String qrySelect, recVal, orgPath, sponsorDn, currentKey;

      vEntInfo.removeAllElements();
      vLdifInfo.removeAllElements();

      dbTable = "ENTITYDB";
      readEnroleMapping(FILEIN_ENTITY);
      if (!jobOk) {
         return;
      }

      Statement stmt = null;
      ResultSet rsQuery = null;

      try {
         qrySelect = "select * from " + dbQual + ".ENTITYDB where status in ('A', 'I')";
         stmt = conn.createStatement();
         rsQuery = stmt.executeQuery( qrySelect );
         int empSize = vEmpInfo.size();

         int colCount = rsQuery.getMetaData().getColumnCount();
         recVal = null;
         orgPath = null;
         sponsorDn = null;
         currentKey = null;
         boolean goodSw = true;
         boolean moreQrySw = rsQuery.next();

         while (jobOk && moreQrySw) {
            writeReport("   on system | login ---> " + rsQuery.getString( "ON_SYSTEM" ).trim()
                     + " | " + rsQuery.getString("LOGINID").trim() + "\n");

            recVal = "";
            int i;
            for (i=1; i <= colCount; i++) {
               recVal = recVal
               + rsQuery.getString( i );
            }

            currentKey = rsQuery.getString( "LOGINID_SPONSOR" ).trim();
            goodSw = true;
            dnVal = null;

            // A sponsor found through the access table gives the parent path directly, without the
            // list scans below.
            sponsorDn = findInternalLogin( currentKey );
            if (sponsorDn != null) {
               orgPath = setPeopleDnVal(sponsorDn, goodSw);
            }

            if (dnVal == null) {
               for (int j=0; j < 2; j++) {
                  int empSize2;
                  if (j == 0) {
                     empSize2 = vEmpInfo.size();
                  }else {
                     empSize2 = vBPEmpInfo.size();
                  }
                  for (i=0; i < empSize2; i++) {
                     EmpInfo empIn;
                     if (j == 0) {
                        empIn = (EmpInfo) vEmpInfo.elementAt(i);
                     }else {
                        empIn = (EmpInfo) vBPEmpInfo.elementAt(i);
                     }

                     if (empIn.checkEmpLogin(currentKey)) {
                        sponsorDn = empIn.getEmpDn();
                        orgPath = setPeopleDnVal(empIn.getEmpDn(), goodSw);
                        j = 2;
                        break;
                     }
                  }
               }
            }
            if (dnVal == null) {
               goodSw = false;
               sponsorDn = null;
               orgPath = errLdapDn;
               setPeopleDnVal(orgPath, goodSw);
               writeReport("   warning ===> unable to find the organization path!!!\n");
            }

            storeInMemory("dn: " + dnVal + "\n");
            for (i=0; i < vLdapObj.size(); i++) {
               storeInMemory((String) vLdapObj.elementAt(i) + "\n");
            }
            for (i=0; i < vSchemaDef.size(); i++) {
               matchEnroleLdap( colCount, 0, rsQuery, null, orgPath, sponsorDn, recVal, (EnroleSchema) vSchemaDef.elementAt(i));
            }

            // Entities have no org key; ON_SYSTEM fills the number slot, and LOGINID fills both
            // the name and the login slots.
            EmpInfo empIn = new EmpInfo(dnVal, "", rsQuery.getString("ON_SYSTEM").trim(),
                     rsQuery.getString("LOGINID").trim(), rsQuery.getString("LOGINID").trim(), vLdifInfo);
            if (goodSw) {
               vEntInfo.addElement(empIn);
            }else {
               vErrEmpIn.addElement(empIn);
            }
            vLdifInfo.removeAllElements();
            writeReport("\n");

            if (jobOk) {
               moreQrySw = rsQuery.next();
            }
         }
         writeLdifFile(FILEOUT_ENTITY, 1, vEntInfo);
      }catch (Exception e) {
         writeReport("   entitydbQuery(), SQL Error :\n");
         writeReport("      " + e.getMessage());
         jobOk = false;
      }finally {
         try {
            rsQuery.close();
            stmt.close();
         }catch (Exception e) {
            // ignore
         }
      }
   }  /* END of Entity Form */


   /**
    * Method to match enrole entries against LDAP directory structure.
    *
    * @param colCount - column count
    * @param colCount2 - column count
    * @param rsQuery - result set
    * @param rsQuery2 - result set
    * @param parentPath - parent path
    * @param sponsorDn - DN of sponsor
    * @param recVal - matched values
    * @param erSch - map values
    */
   private void matchEnroleLdap( int colCount, int colCount2, ResultSet rsQuery, ResultSet rsQuery2,
                    String parentPath, String sponsorDn, String recVal, EnroleSchema erSch)
   {
      // Produces the LDIF line for one map entry, with this precedence: REPORTS_TO starts a
      // supervisor or sponsor lookup, for the two employee tables only; INTERNAL_LOGIN and
      // LOGINID_SPONSOR write the sponsor DN when one was found; a target equal to parent gets
      // parentPath; BP_INTERNAL_LOGIN looks up the sponsor when the layout defines it. Otherwise
      // the value comes from a real column, then a recVal slice, then rsQuery2. Any exception
      // clears jobOk.
      Dsect dsect = null;
      String erCol = erSch.getErCol();

      try {
         if (erCol.equals( CONST_REPORTS_TO )) {
            if (dbTable.equals( "EMPLOYEEDB" )) {
               // The supervisor number is the trimmed REPORTS_TO slice of recVal, whose bounds
               // storeDsect set for this table.
               fineReportsToEmp(erSch.getLdapAttr(), rsQuery.getString( "DEPARTMENT" ) +
                     rsQuery.getString("BUSINESS_UNIT") + rsQuery.getString("COMPANY"),
                     rsQuery.getString("EMPLOYEE_NUMBER").trim(), recVal.substring( rptStart, rptEnd ).trim());
            }else if (dbTable.equals( "BPEMPLOYEEDB" )) {
               fineReportsToBpe(erSch.getLdapAttr(), rsQuery.getString( "DEPARTMENT" ) +
                     rsQuery.getString("BUSINESS_UNIT") + rsQuery.getString("COMPANY"),
                     rsQuery.getString("EMPLOYEE_NUMBER").trim(), recVal.substring( rptStart, rptEnd ).trim());
            }
         }else {
            if (erCol.equals( "INTERNAL_LOGIN" ) || erCol.equals( "LOGINID_SPONSOR" )) {
               if ((dbTable.equals( "BPCOMPANYDB" ) || dbTable.equals( "ENTITYDB" )) && sponsorDn != null) {
                  lastMatch( erCol, erSch.getLdapAttr(), sponsorDn );
               }
            }else if (erSch.getLdapAttr().equals( parent )) {
               lastMatch( erCol, erSch.getLdapAttr(), parentPath );
            }else if (erCol.equals( "BP_INTERNAL_LOGIN" )) {
               for (int j=0; j < vDsect.size(); j++) {
                  dsect = (Dsect) vDsect.elementAt(j);
                  if (erCol.equals( dsect.getDsctColName() )) {
                     findSponsor(erSch.getLdapAttr(), rsQuery.getString( "DEPARTMENT" ) +
                           rsQuery.getString("BUSINESS_UNIT") + rsQuery.getString("COMPANY"),
                           rsQuery.getString("EMPLOYEE_NUMBER").trim(), rsQuery.getString("BP_INTERNAL_LOGIN").trim());
                     break;
                  }
               }
            }else {
               int j;
               for (j=1; j <= colCount; j++) {
                  // Real columns are matched ignoring case and take priority over layout slices of
                  // the same name; the first match ends the method.
                  if (erCol.equalsIgnoreCase( rsQuery.getMetaData().getColumnName( j ) )) {
                     lastMatch( erCol, erSch.getLdapAttr(), rsQuery.getString( rsQuery.getMetaData().getColumnName( j ) ).trim() );
                     return;
                  }
               }
               for (j=0; j < vDsect.size(); j++) {
                  dsect = (Dsect) vDsect.elementAt(j);
                  if (erCol.equals( dsect.getDsctColName() )) {
                     // The slice is passed untrimmed; lastMatch drops it only when it is empty.
                     lastMatch( erCol, erSch.getLdapAttr(), recVal.substring( dsect.getDsctColStart(), dsect.getDsctColEnd() ) );
                     return;
                  }
               }

               // colCount2 is 0 unless the second query returned a row, so rsQuery2 is read only
               // while it is positioned on a row.
               for (j=1; j <= colCount2; j++) {
                  if (erCol.equalsIgnoreCase( rsQuery2.getMetaData().getColumnName( j ) )) {
                     // ADDRESS_1 joins the non-empty address parts with ', '. For example, '1 Main
                     // St', '', 'Springfield', '12345' and 'US' give '1 Main St, Springfield,
                     // 12345, US'.
                     if (erCol.equals( "ADDRESS_1" )) {
                        String addr = rsQuery2.getString( "ADDRESS_1" ).trim();
                        if (rsQuery2.getString( "ADDRESS_2" ).trim().length() > 0) {
                           addr = addr + ", " + rsQuery2.getString( "ADDRESS_2" ).trim();
                        }
                        if (rsQuery2.getString( "ADDRESS_CITY" ).trim().length() > 0) {
                           addr = addr + ", " + rsQuery2.getString( "ADDRESS_CITY" ).trim();
                        }
                        if (rsQuery2.getString( "ADDRESS_POSTAL" ).trim().length() > 0) {
                           addr = addr + ", " + rsQuery2.getString( "ADDRESS_POSTAL" ).trim();
                        }
                        if (rsQuery2.getString( "ADDRESS_COUNTRY" ).trim().length() > 0) {
                           addr = addr + ", " + rsQuery2.getString( "ADDRESS_COUNTRY" ).trim();
                        }
                        lastMatch( erCol, erSch.getLdapAttr(), addr );
                     }
                     else if (erCol.equals( "ADDRESS_1_ALT" )) {
                        // The alternate address is joined in the same way from the _ALT columns,
                        // with the country read from the column named ADDRESS_COUNTRY_AL.
                        String addr = rsQuery2.getString( "ADDRESS_1_ALT" ).trim();
                        if (rsQuery2.getString( "ADDRESS_2_ALT" ).trim().length() > 0) {
                           addr = addr + ", " + rsQuery2.getString( "ADDRESS_2_ALT" ).trim();
                        }
                        if (rsQuery2.getString( "ADDRESS_CITY_ALT" ).trim().length() > 0) {
                           addr = addr + ", " + rsQuery2.getString( "ADDRESS_CITY_ALT" ).trim();
                        }
                        if (rsQuery2.getString( "ADDRESS_POSTAL_ALT" ).trim().length() > 0) {
                           addr = addr + ", " + rsQuery2.getString( "ADDRESS_POSTAL_ALT" ).trim();
                        }
                        if (rsQuery2.getString( "ADDRESS_COUNTRY_AL" ).trim().length() > 0) {
                           addr = addr + ", " + rsQuery2.getString( "ADDRESS_COUNTRY_AL" ).trim();
                        }
                        lastMatch( erCol, erSch.getLdapAttr(), addr );
                     }
                     else {
                        lastMatch( erCol, erSch.getLdapAttr(), rsQuery2.getString( rsQuery2.getMetaData().getColumnName( j ) ).trim() );
                     }
                     return;
                  }
               }
            } /* end of else */
         } /* end of else */
      }catch (Exception e) {
         writeReport("   matchEnroleLdap(), SQL Error :\n");
         writeReport("      " + e.getMessage());
         jobOk = false;
      }
   }  /* END of ldap matching of enrole entries */


   /**
    * Method to match the values with the attributes of LDAP for validation.
    *
    * @param erCol - Mapped column from Enrole
    * @param ldapAttr -- attribute from LDAP
    * @param erVal -- Mapped column value
    */
   private void lastMatch( String erCol, String ldapAttr, String erVal ) {
      // Turns one value into one LDIF line, and empty values write nothing. For columns starting
      // with DATE, an 8-character date gets '010101Z' appended, so '19990315' gives
      // '19990315010101Z'; values starting with '0' or a space write nothing, and other lengths
      // are logged. Columns whose name contains STATUS map 'A' or 'M' to 1 and any other value to
      // 0.
      if (erVal.length() == 0)
         return;

      if (erCol.startsWith( "DATE" )) {
         if (erVal.startsWith( "0" ) || erVal.startsWith( " " )) {
         }
         else if (erVal.length() == 8) {
            storeInMemory(ldapAttr + ": " + erVal + "010101Z\n");
         }else if (erVal.length() == 16) {
            // Sixteen characters are cut to the first 14 and a Z is added. For example,
            // "1999031512304599" gives "19990315123045Z".
            storeInMemory(ldapAttr + ": " + erVal.substring( 0, 14 ) + "Z\n");
         }else {
            writeReport("   lastMatch(), date Error : " + erCol + ", " + erVal);
         }
      }else {
         if (erCol.indexOf( "STATUS" ) >= 0) {
            if (erVal.equals( "A" ) || erVal.equals( "M" )) {
               storeInMemory(ldapAttr + ": 1" + "\n");
            }else
               storeInMemory(ldapAttr + ": 0" + "\n");
         }else {
            storeInMemory(ldapAttr + ": " + erVal + "\n");
         }
      }
   }  /* END of verifying whether the values match with LDAP */


   /**
    * This method is used to write report information to LDIF file by processing stored entries
    *
    * @param  outFile Name of the file
    * @param  vectorType Type of the vector
    * @param  records - vector to be written
    */
   private void writeLdifFile( String outFile, int vectorType, Vector records ) {
      // Writes each record's stored lines to a file in mapDirName and calls removeOrgElement or
      // removeEmpElement once that record is written. A vectorType of 0 treats the records as
      // OrgInfo and ends each with one newline; any other value treats them as EmpInfo and ends
      // each with two.
      OrgInfo orgIn;
      EmpInfo empIn;
      writeReport("   writing ldif file for : " + outFile + "\n\n");

      FileWriter fileOut = null;

      try {
         fileOut = new FileWriter(mapDirName + outFile);
         if (vectorType == 0) {
            int j, recSize = records.size();
            for (int i=0; i < recSize; i++) {
               orgIn = (OrgInfo) records.elementAt(i);
               for (j=0; j < orgIn.getElementCount(); j++) {
                  fileOut.write(orgIn.getOrgElement(j));
               }
               // clean up
               orgIn.removeOrgElement();
               fileOut.write("\n");
            }
         }else {
            int j, recSize = records.size();
            for (int i=0; i < recSize; i++) {
               empIn = (EmpInfo) records.elementAt(i);
               for (j=0; j < empIn.getEmpElementCnt(); j++) {
                  fileOut.write(empIn.getEmpElement(j));
               }
               // clean up
               empIn.removeEmpElement();
               fileOut.write("\n\n");
            }
         }
      }catch (IOException e) {
         writeReport("   writeLdifFile(), IO Error :\n");
         writeReport("      on output file : " + outFile + "\n");
         writeReport("         " + e.toString() + "\n");
         jobOk = false;
      }finally {
         try {
            // fileOut is null if the file could not be created; the exception that follows is
            // ignored.
            fileOut.close();
         }catch (Exception e) {
            // ignore
         }
      }
   }  /* -- END-writeLdifFile with 4 args-- */


   /**
    * This method is used to write to LDIF file by processing stored entries.
    *
    * @param  outFile - Name of the file
    */
   private void writeLdifFile( String outFile ) {
      // Writes vLdifInfo to the path exactly as given, which is how the agent output is written.
      // The last element is skipped; after processAgent that element is the '\n\n' that ends the
      // final entry.
      FileWriter fileOut = null;

      writeReport("   writing ldif file for : " + outFile + "\n\n");

      try {
         fileOut = new FileWriter(outFile);
         int i, ldifSize =  vLdifInfo.size() - 1;
         for (i=0; i < ldifSize; i++) {
            fileOut.write((String) vLdifInfo.elementAt(i));
         }
      }catch (IOException e) {
         writeReport("   writeLdifFile(), IO Error :\n");
         writeReport("      on output file : " + outFile + "\n");
         writeReport("         " + e.toString() + "\n");
         jobOk = false;
      }finally {
         try {
            fileOut.close();
         }catch (Exception e) {
            // ignore
         }
      }
   }  /* -- END-writeLdifFile with 2 args-- */


   /**
    * This method is used to write to Log file during the migration process
    *
    * @param  msg - information to be written.
    */
   private void writeReport( String msg ) {
      // Messages always go to the console; a failure while writing to the log clears jobOk.
      System.out.print(msg);

      try {
         // the log file is not open yet while the properties are read
         if (fileLog != null)
            fileLog.write(msg);
      }catch (IOException e) {
         System.err.println("   writeReport(), IO Error :");
         System.err.println("      on output file : " + fileLog);
         System.err.println("         " + e.toString());
         jobOk = false;
      }
   }  /* -- END-writeReport -- */


   /**
    * This method is used to write DN into the Report
    */
   private void writeReportDn() {
      writeReport("   dn ---> " + dnVal + "\n");
   }   /* -- END-writeReportDn -- */


   /**
    * This method is used to Search the table if reports to is found
    *
    * @param  ldapAttr - LDAP attribute
    * @param  empOrgCode - Organization code of employee
    * @param  empNum - Employee Number
    * @param  supEmpNum - supervisor's Employee number
    */
   private void fineReportsToEmp( String ldapAttr, String empOrgCode, String empNum, String supEmpNum ) {
      // Handles REPORTS_TO for an employee. An empty supervisor number does nothing, and an
      // employee naming itself is recorded as its own department's supervisor. Otherwise the
      // supervisor needs an active RAS access record whose OWNER_TYPE does not start with 'B',
      // plus an active EMPLOYEEDB row, whose department key is passed on. No attribute is added to
      // the employee's own entry.
      String qrySelect;
      Statement stmt = null;
      ResultSet rsQuery = null;

      if (supEmpNum.length() <= 0) {
         return;
      }
      else if (supEmpNum.equals( empNum )) {
         matchSupervisorDept(ldapAttr, empOrgCode, empNum, empOrgCode, supEmpNum, null, null);
         return;
      }

      try {
         qrySelect = "select * from " + dbQual + ".ACCESSHEADERDB where employee_number = '"
                  + resetKey(supEmpNum) + "'" + " and access_name = 'RAS'"
                  + " and status = 'A'";
         stmt = conn.createStatement();
         rsQuery = stmt.executeQuery( qrySelect );

         boolean moreQrySw = rsQuery.next();
         if (jobOk && moreQrySw) {
            if (!rsQuery.getString( "OWNER_TYPE" ).startsWith( "B" )) {
               qrySelect = "select * from " + dbQual + "." + "EMPLOYEEDB where employee_number = '"
                        + resetKey(supEmpNum.trim()) + "' and status = 'A'";
               // Reusing stmt closes the access result set, which has already been read.
               rsQuery = stmt.executeQuery( qrySelect );
               moreQrySw = rsQuery.next();

               if (jobOk && moreQrySw) {
                  matchSupervisorDept(ldapAttr, empOrgCode, empNum, rsQuery.getString("DEPARTMENT")
                        + rsQuery.getString("BUSINESS_UNIT") + rsQuery.getString("COMPANY"),
                        supEmpNum, rsQuery.getString("NAME").trim(), rsQuery.getString("LOGIN_PRIMARY").trim());
               }
            }
         }

      }catch (Exception e) {
         writeReport("   findReportsTo(), SQL Error :\n");
         writeReport("      " + e.getMessage());
         jobOk = false;
      }finally {
         try {
            rsQuery.close();
            stmt.close();
         }catch (Exception e) {
            // ignore
         }
      }
   }   /* -- END-fineReportsToEmp -- */


   /**
    * This method is used to match supervisor with the department entries.
    *
    * @param ldapAttr - LDAP attribute
    * @param empOrgCode - Organization code of employee
    * @param empNum - Employee Number
    * @param supOrgCode - SupOrgCode
    * @param supEmpNum - SupEmpNum
    * @param supName - supName
    * @param supLogin - supLogin
    */
   private void matchSupervisorDept( String ldapAttr, String empOrgCode, String empNum, String supOrgCode, String supEmpNum, String supName, String supLogin ) {
      // Finds the first record in vOrgInfo whose code equals supOrgCode exactly, and stops there.
      // If that record has no supervisor yet, it gets the current entry's DN when the employee is
      // the supervisor, or else the DN of that supervisor among the employees already processed. A
      // supervisor that appears later in the result set is not found, and only a warning is
      // logged. An existing supervisor with a different number is reported, not replaced.
      int deptSize = vOrgInfo.size();
      int i = 0;
      while(i < deptSize) {
         OrgInfo orgIn = (OrgInfo) vOrgInfo.elementAt(i);
         if (!orgIn.getOrgCode().equals( supOrgCode )) {
            i++;
            continue;
         }

         if (orgIn.getOrgSupEmpNum() == null) {
            if (empNum.equals( supEmpNum )) {
               orgIn.setSupervisorInfo(supEmpNum, ldapAttr, dnVal);
               writeReport("   supervisor's emp# : " + supEmpNum + "\n");
            }else {
               // look up the supervisor among the employees already processed
               int empSize = vEmpInfo.size();
               boolean foundSw = false;

               // Only employees already added to vEmpInfo before the current row are searched.
               for (int j=0; j < empSize; j++) {
                  EmpInfo empIn = (EmpInfo) vEmpInfo.elementAt(j);
                  if (!empIn.checkEmpNum(supEmpNum)) {
                     continue;
                  }

                  orgIn.setSupervisorInfo(supEmpNum, ldapAttr, empIn.getEmpDn());
                  writeReport("   supervisor's emp# / login / name : \n");
                  writeReport("      " + supEmpNum + " / " + supLogin + " / " + supName + "\n");
                  foundSw = true;
                  break;
               }
               if (!foundSw) {
                  writeReport("   warning ===> will not be assigned a supervisor at this time,\n");
                  writeReport("                might need to map the ldap attribute '" + ldapAttr + "' later!!!\n");
                  writeReport("                supervisor's emp# : " + supEmpNum + "\n");
               }
            }
         }else {
            if (orgIn.getOrgSupEmpNum().equals( supEmpNum )) {
               if (supName == null) {
                  writeReport("   supervisor's emp# : " + supEmpNum + "\n");
               }else {
                  writeReport("   supervisor's emp# / login / name : \n");
                  writeReport("      " + supEmpNum + " / " + supLogin + " / " + supName + "\n");
               }
            }else {
               writeReport("   warning ===>\n");
               writeReport("      organization (dpt/bu/co) : " + orgIn.getOrgCode() + "\n");
               writeReport("      enrole supervisor's emp# : " + supEmpNum + "\n");
               writeReport("      ldif   supervisor's emp# : " + orgIn.getOrgSupEmpNum() + "\n");
            }
         }
         break;
      } // end of while
   }  /* -- END-matchSupervisorDept -- */


   /**
    * This method is used to find reports to for BP
    *
    * @param ldapAttr -- LDAP attribute
    * @param empOrgCode - Organization code of employee
    * @param empNum - Employee Number
    * @param sponsorEmpNum - Employee's supervisor (sponsor)
    */
   private void fineReportsToBpe( String ldapAttr, String empOrgCode, String empNum, String sponsorEmpNum ) {
      // Handles REPORTS_TO for a partner employee. An empty value does nothing, and a self
      // reference writes the entry's own DN. Otherwise the active RAS access record for the number
      // supplies the OWNER_TYPE that tells matchSponsor which list to search.
      String qrySelect;
      Statement stmt = null;
      ResultSet rsQuery = null;

      if (sponsorEmpNum.length() <= 0) {
         return;
      }
      else if (sponsorEmpNum.equals( empNum )) {
         storeInMemory(ldapAttr + ": " + dnVal + "\n");
         return;
      }

      try {
         qrySelect = "select * from " + dbQual + ".ACCESSHEADERDB where employee_number = '"
                  + resetKey(sponsorEmpNum) + "'" + " and access_name = 'RAS'"
                  + " and status = 'A'";
         stmt = conn.createStatement();
         rsQuery = stmt.executeQuery( qrySelect );
         boolean moreQrySw = rsQuery.next();

         // Without an active access record, the sponsor attribute is left out and a warning is
         // logged.
         if (jobOk && moreQrySw) {
            matchSponsor(ldapAttr, empOrgCode, empNum, rsQuery.getString("OWNER_TYPE").trim(), sponsorEmpNum);
         }else {
            writeReport("   warning ===> will not be assigned a sponsor at this time,\n");
            writeReport("                might need to map the ldap attribute '" + ldapAttr + "' later!!!\n");
         }
      }catch (Exception e) {
         writeReport("   findReportsTo(), SQL Error :\n");
         writeReport("      " + e.getMessage());
         jobOk = false;
      }finally {
         try {
            rsQuery.close();
            stmt.close();
         }catch (Exception e) {
            // ignore
         }
      }
   }  /* -- END-fineReportsToBpe -- */


   /**
    * This method is used to find Sponser for the organization
    *
    * @param  ldapAttr -- LDAP attribute
    * @param  empOrgCode - Employee's Organization Code
    * @param  empNum - Employee Number
    * @param  sponsorLogin - Employee's Sponsor Login
    */
   private void findSponsor( String ldapAttr, String empOrgCode, String empNum, String sponsorLogin ) {
      // Resolves BP_INTERNAL_LOGIN: the active RAS access record for the login gives the
      // OWNER_TYPE and the employee number for matchSponsor. When there is no such record, nothing
      // is written and nothing is logged.
      String qrySelect;
      Statement stmt = null;
      ResultSet rsQuery = null;

      if (sponsorLogin.length() <= 0) {
         return;
      }

      try {
         qrySelect = "select * from " + dbQual + ".ACCESSHEADERDB where login = '" + resetKey(sponsorLogin)
                  + "'" + " and access_name = 'RAS'" + " and status = 'A'";
         stmt = conn.createStatement();
         rsQuery = stmt.executeQuery( qrySelect );
         boolean moreQrySw = rsQuery.next();

         if (jobOk && moreQrySw) {
            matchSponsor(ldapAttr, empOrgCode, empNum, rsQuery.getString("OWNER_TYPE").trim(), rsQuery.getString("EMPLOYEE_NUMBER").trim());
         }
      }catch (Exception e) {
         writeReport("   findSponsor(), SQL Error :\n");
         writeReport("      " + e.getMessage());
         jobOk = false;
      }finally {
         try {
            rsQuery.close();
            stmt.close();
         }catch (Exception e) {
            // ignore
         }
      }
   }  /* -- END-findSponsor -- */


   /**
    * This method is used to match sponsor with Employee
    *
    * @param  ldapAttr -- LDAP attribute from Enrole to LDAP server.
    * @param  empOrgCode - Employee's Organization Code
    * @param  empNum - Employee Number
    * @param  sponsorOwnerType -- Type of Owner sponsor
    * @param  sponsorEmpNum - Sponsor's Employee Number.
    */
   private void matchSponsor( String ldapAttr, String empOrgCode, String empNum, String sponsorOwnerType, String sponsorEmpNum ) {
      // An OWNER_TYPE starting with 'E' searches internal employees, and any other value searches
      // partner employees. The first record accepted by checkEmpNum supplies the attribute value;
      // its DN already ends in a newline, so the stored line is complete.
      int empSize;
      Vector empList;

      if (sponsorOwnerType.startsWith( "E" )) {
         empSize = vEmpInfo.size();
         empList = (Vector) vEmpInfo.clone();
      }else {
         empSize = vBPEmpInfo.size();
         empList = (Vector) vBPEmpInfo.clone();
      }

      for (int i=0; i < empSize; i++) {
         EmpInfo empIn = (EmpInfo) empList.elementAt(i);
         if (empIn.checkEmpNum(sponsorEmpNum)) {
            String sponsorDn = empIn.getEmpDn() + "\n";
            storeInMemory(ldapAttr + ": " + sponsorDn);
            writeReport("   sponsor's dn ---> " + sponsorDn);
            writeReport("   sponsor's emp# | name ---> " + empIn.getEmpNum() + " | " + empIn.getEmpName() + "\n");
            return;
         }
      }
      writeReport("   warning ===> will not be assigned a sponsor at this time,\n");
      writeReport("                might need to map the ldap attribute '" + ldapAttr + "' later!!!\n");
   }  /* -- END-matchSponsor -- */


   /**
    * This method is used to find the login internally
    *
    * @param  sponsorLogin - Employee's Sponsor Login
    * @return the DN of the employee owning the login, or null if none is found.
    */
   private String findInternalLogin(String sponsorLogin ) {
      // Maps a login to a person's DN. The active RAS access record gives the employee number and
      // OWNER_TYPE, where 'E' selects vEmpInfo and any other type selects vBPEmpInfo. It returns
      // null for an empty login, a missing access record, no matching person, or a query error; an
      // error also clears jobOk.
      String qrySelect;
      Statement stmt = null;
      ResultSet rsQuery = null;

      if (sponsorLogin.length() == 0)
         return null;

      try {
         String empNum = null;
         String empType = null;
         qrySelect = "select * from " + dbQual + ".ACCESSHEADERDB where login = '"
                  + resetKey(sponsorLogin) + "'" + " and access_name = 'RAS'"
                  + " and status = 'A'";
         stmt = conn.createStatement();
         rsQuery = stmt.executeQuery( qrySelect );
         boolean moreQrySw = rsQuery.next();
         if (jobOk && moreQrySw) {
            empNum = rsQuery.getString("EMPLOYEE_NUMBER").trim();
            empType = rsQuery.getString("OWNER_TYPE").trim();
         }

         // empType is set together with empNum, so it is never read while null.
         if (empNum != null) {
            if (empType.startsWith( "E" )) {
               int empSize = vEmpInfo.size();
               Vector empList = (Vector) vEmpInfo.clone();
               for (int i=0; i < empSize; i++) {
                  EmpInfo empIn = (EmpInfo) empList.elementAt(i);
                  if (empIn.checkEmpNum(empNum)) {
                     String empDn = empIn.getEmpDn();
                     return empDn;
                  }
               }
            }else {
               int empSize = vBPEmpInfo.size();
               Vector empList = (Vector) vBPEmpInfo.clone();
               for (int i=0; i < empSize; i++) {
                  EmpInfo empIn = (EmpInfo) empList.elementAt(i);
                  if (empIn.checkEmpNum(empNum)) {
                     String empDn = empIn.getEmpDn();
                     return empDn;
                  }
               }
            }
         }
      }catch (Exception e) {
         writeReport("   findInternalLogin(), SQL Error :\n");
         writeReport("      " + e.getMessage());
         jobOk = false;
      }finally {
         try {
            rsQuery.close();
            stmt.close();
         }catch (Exception e) {
            // ignore
         }
      }
      return null;
   }  /* -- END-findInternalLogin -- */


   /**
    * This method is used to read containers from mapping file
    * @return value - return exit status.
    */
   private boolean readContainer() {
      // Keeps only the objectclass lines of Container.map, untrimmed, for storeContainer and
      // setErrContainer. migrateTables ignores the returned flag and checks jobOk instead.
      vContainer.removeAllElements();

      FileReader fileIn = null;
      BufferedReader buff = null;

      try {
         fileIn = new FileReader(mapDirName + FILEIN_CONTAINER);
         buff = new BufferedReader(fileIn);

         boolean eof = false;
         while (!eof) {
            String line = buff.readLine();
            if (line == null) {
               eof = true;
            }else if (line.trim().toLowerCase().startsWith( "objectclass:" )) {
               vContainer.add(vContainer.size(), line);
            }
         }
      }catch (IOException e) {
         writeReport("   readContainer(), IO Error :\n");
         writeReport("      " + e.toString() + "\n");
         jobOk = false;
      }finally {
         try {
            buff.close();
            fileIn.close();
         }catch (Exception e) {
            // ignore
         }
      }
      return jobOk;
   }  /* -- END-readContainer -- */


   /**
    * This method is used to store Container details in Memory
    */
   private void storeContainer() {
      // Writes the organization, services and people containers under the company in dnVal, then
      // bucketTotal buckets inside people. With the defaults, bucketTotal 2 and dnVal 'id=C1,
      // o=x', it yields 'ou=orgChart, id=C1, o=x', 'ou=services, id=C1, o=x', 'ou=people, id=C1,
      // o=x', 'ou=0, ou=people, id=C1, o=x' and 'ou=1, ou=people, id=C1, o=x'. Each one names
      // ldapRoot as its erParent.
      int i;
      String containerDnVal = containerOrg + dnVal;
      // The leading newline ends the company entry written just before it.
      storeInMemory("\n" + "dn: " + containerDnVal + "\n");
      for (i=0; i < vContainer.size(); i++) {
         storeInMemory((String) vContainer.elementAt(i) + "\n");
      }
      storeInMemory("erParent: " + ldapRoot + "\n\n");

      containerDnVal = containerServices + dnVal;
      storeInMemory("dn: " + containerDnVal + "\n");
      for (i=0; i < vContainer.size(); i++) {
         storeInMemory((String) vContainer.elementAt(i) + "\n");
      }
      storeInMemory("erParent: " + ldapRoot + "\n\n");

      containerDnVal = containerPeople + dnVal;
      storeInMemory("dn: " + containerDnVal + "\n");
      for (i=0; i < vContainer.size(); i++) {
         storeInMemory((String) vContainer.elementAt(i) + "\n");
      }
      storeInMemory("erParent: " + ldapRoot + "\n\n");

      for (int j=0; j < bucketTotal; j++) {
         containerDnVal = "ou=" + j + ", " + containerPeople + dnVal;
         storeInMemory("dn: " + containerDnVal + "\n");
         for (i=0; i < vContainer.size(); i++) {
            storeInMemory((String) vContainer.elementAt(i) + "\n");
         }
         storeInMemory("erParent: " + ldapRoot + "\n\n");
      }
   }  /* -- END-storeContainer -- */


   /**
    * Method to search the mapping of the table systemdb
    */
   private void storeSystemdb() {
      // Prepares the agent phase. The WHOAMI row decides newVersionSw, and any error there clears
      // jobOk without a log message. Then every active WHOARETHEY server record is stored as one
      // concatenated string, in server name order, and the SYSTEMDB layout is loaded.
      String qrySelect;
      Statement stmt = null;
      ResultSet rsQuery = null;

      vSystemRec.removeAllElements();

      try {
         qrySelect = "select * from " + dbQual + ".SYSTEMDB where RECORD_TYPE = 'WHOAMI'";
         stmt = conn.createStatement();
         rsQuery = stmt.executeQuery( qrySelect );
         if (rsQuery.next()) {
            if (rsQuery.getString( "RAS_RELEASE_NUMBER" ).trim().startsWith( "3" ))
               newVersionSw = true;
         }
      }catch (Exception e) {
         jobOk = false;
         return;
      }finally {
         try {
            rsQuery.close();
            stmt.close();
         }catch (Exception e) {
            // ignore
         }
      }

      try {
         // dbTable stays SYSTEMDB, so each agent map read later reloads this same layout.
         dbTable = "SYSTEMDB";
         writeReport("processing the enrole table : " + dbTable + "...\n");
         writeReport("   store the following server(s) into memory.\n");
         qrySelect = "select * from " + dbQual + ".SYSTEMDB where status in ('A')"
                  + " and RECORD_TYPE = 'WHOARETHEY' order by server_name";
         stmt = conn.createStatement();
         rsQuery = stmt.executeQuery( qrySelect );

         int i, colCount = rsQuery.getMetaData().getColumnCount();
         String recVal = null;
         while (rsQuery.next()) {
            writeReport("      Server_name---> " + rsQuery.getString( "SERVER_NAME" ).trim() + "\n");
            recVal = "";
            for (i=1; i <= colCount; i++) {
               recVal = recVal
               + rsQuery.getString( i );
            }
            vSystemRec.addElement(recVal);
         }
         writeReport("\n");

         if (jobOk) {
            storeDsect();
         }

      }catch (Exception e) {
         writeReport("   storeSystemdb(), SQL Error :\n");
         writeReport("      " + e.getMessage() + "\n");
         jobOk = false;
      }finally {
         try {
            rsQuery.close();
            stmt.close();
         }catch (Exception e) {
            // ignore
         }
      }
   }  /* -- END-storeSystemdb -- */


   /**
    * Method to search the table service map file
    */
   private void searchServiceMapFile() {
      // Looks through each subdirectory of remote_resources, except the one named by
      // IPLANET_DIR_NAME, for the first file named enroleagent.map in any case. Each such map is
      // read and, if it sets enrole.system.support.type, processAgent writes enroleagent.ldif
      // beside it. Errors, including a missing remote_resources directory, are printed only to the
      // console and leave jobOk unchanged.
      try {
         final PropertiesManager pm = PropertiesManager.gInstance();// instance initialization
         String dataDirPath = pm.findDataDir();

         rsDir = new File( dataDirPath, REMOTE_RESOURCES_DIR_NAME );
         File[] rsDirs = rsDir.listFiles();

         for (int i=0; i < rsDirs.length; i++) {
            if (rsDirs[i].getName().toLowerCase().equals( IPLANET_DIR_NAME )) {
               continue;
            }
            File[] sourceFiles = rsDirs[i].listFiles();
            // listFiles returns null for entries that are not directories, and those entries are
            // skipped.
            if (sourceFiles == null) {
               continue;
            }
            for (int j=0; j < sourceFiles.length; j++) {
               if (sourceFiles[j].getName().toLowerCase().equals( FILEIN_AGENT )) {
                  // Cleared so that a value from an earlier agent map is not taken for this one.
                  sysSupportType = null;
                  readEnroleMapping(rsDirs[i] + fileSeparator + FILEIN_AGENT);
                  if (sysSupportType == null) {
                     writeReport("   warning ===> unable to find enrole system support and system key,\n");
                     writeReport("                need to set enrole.system.support.type in the mapping file!!!\n");
                  }else
                     processAgent(rsDirs[i] + fileSeparator + FILEOUT_AGENT);
                  break;
               }
            }
         }
      }catch (Exception e) {
         System.err.println("searchServiceMapFile(), IO Error :");
         System.err.println("   " + e.getMessage());
      }
   }  /* -- END-searchServiceMapFile -- */


   /**
    * Method to Process the agent
    *
    * @param  outFile - Output file to be written to
    */
   private void processAgent( String outFile ) {
      // Builds one entry inside the services container of serviceDnRoot for each stored server
      // whose eight-character SYSTEM_SUPPORT slice, trimmed, equals sysSupportType. The entries
      // use the agent map's objectclasses and mappings, and the file is written only when at least
      // one server matched.
      String recVal;
      vLdifInfo.removeAllElements();
      int agentSize =  vSystemRec.size(), schmaSize = vSchemaDef.size(), objSize = vLdapObj.size();

      for (int i=0; i < agentSize; i++) {
         recVal = (String) vSystemRec.elementAt(i);
         if (recVal.substring( sysSupportStart, sysSupportEnd ).trim().equals( sysSupportType )) {
            dnVal = dnAttr + CONST_EQUAL + gUID.guid() + ", " + containerServices + serviceDnRoot;
            writeReportDn();
            writeReport("   server ---> " + recVal.substring( sysServerStart, sysServerEnd ).trim() + "\n");
            storeInMemory("dn: " + dnVal + "\n");
            for (int j=0; j < objSize; j++) {
               storeInMemory((String) vLdapObj.elementAt(j) + "\n");
            }
            for (int j=0; j < schmaSize; j++) {
               matchEnroleDsml(recVal, (EnroleSchema) vSchemaDef.elementAt(j), serviceDnRoot);
            }
            storeInMemory("\n\n");
            writeReport("\n");
         }
      }

      if (vLdifInfo.size() > 0) {
         writeLdifFile(outFile);
      }else {
         writeReport("   system support and system type : " + sysSupportType + "\n");
         writeReport("   agent not found in this database.\n\n");
      }
   }  /* -- END-processAgent --*/


   /**
    * Method to match Enrole to Dsml
    *
    * @param recVal -- value to be matched
    * @param erSch -- Map file value
    * @param parentPath -- parent path
    */
   private void matchEnroleDsml( String recVal, EnroleSchema erSch, String parentPath ) {
      // Produces one attribute of an agent entry. The parent attribute gets parentPath; any other
      // mapping needs a SYSTEMDB layout column of the same name, or nothing is written. Columns
      // whose Dsect encrypt flag is set go through RasEncrypt.getDecryptedString, except
      // ENCRYPT_KEY under newVersionSw, which goes through EsEncryptionWrapper.base64DecodeNative.
      // Targets whose name contains 'password', in any case, are passed through
      // EncryptionManager.encrypt before lastMatch.
      String erCol = erSch.getErCol();
      if (erSch.getLdapAttr().equals( parent )) {
         lastMatch(erCol, erSch.getLdapAttr(), parentPath);
         return;
      }

      for (int j=0; j < vDsect.size(); j++) {
         Dsect dsect = (Dsect) vDsect.elementAt(j);
         if (!erCol.equals( dsect.getDsctColName() )) {
            continue;
         }
         String value = recVal.substring(dsect.getDsctColStart(), dsect.getDsctColEnd());
         if (dsect.getDsctEncryptSw() == true) {
            if (!erCol.equals( "ENCRYPT_KEY" )) {
               value = RasEncrypt.getDecryptedString(value);
            }else {
               if (newVersionSw == true) {
                  EsEncryptionWrapper wrapper = new EsEncryptionWrapper();
                  value = wrapper.base64DecodeNative(value);
               }else {
                  value = RasEncrypt.getDecryptedString(value);
               }
            }
         }

         if (erSch.getLdapAttr().toLowerCase().indexOf( "password" ) < 0) {
            lastMatch(erCol, erSch.getLdapAttr(), value);
         }else {
            lastMatch(erCol, erSch.getLdapAttr(), EncryptionManager.getInstance().encrypt( value ));
         }
         break;
      }
   }  /*-- END-matchEnroleDsml --*/

} /*-- END - Enrole2Ldif Migrate Data --*/
