/*
 * Gathers static helpers for ad hoc reporting: it stores a change number in the CHANGELOG table
 * and finds the last LDAP changelog entry, opens JDBC and LDAP connections from configured
 * properties, builds the PROVPOLICYMEMBERVIEW view, and resolves report resource folders under the
 * data directory. It also walks organizational containers to collect supervisors and domain
 * administrators into DN-keyed caches, and converts dates between GMT and a client hour offset.
 * The access-control path runs retrieveFilterGroups to read filter rows per entity table, then
 * generateFilterCombinations to cross those groups, then getACIQuery to turn each combination into
 * a UNION branch. FILTER_SEPARATOR joins the combined fields, and StringTokenizer splits them
 * again. Several methods read database.db.type and branch on Oracle or DB2. Methods that take a
 * Connection leave closing it to the caller, while those that fetch their own from
 * DBConnectionManager release it in a finally block.
 */
package com.ibm.itim.adhocreport.util;

import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.Constants;
import com.ibm.itim.adhocreport.InvalidQueryException;
import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.adhocreport.Query;
import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterParsingException;
import com.ibm.itim.adhocreport.util.ldaptosql.LdaptosqlConverter;
import com.ibm.itim.apps.ejb.adhocreport.ITIMDBValues;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LdapConfig;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.dataservices.model.domain.AdminDomainEntity;
import com.ibm.itim.dataservices.model.domain.BusinessUnitEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Has only static methods, and its static fields are constants and loggers, so calls share nothing
 * except what callers pass in, such as the caches handed to the supervisor and administrator
 * walks.
 */
public class Helper {

	/**
	 * Folder under the data directory in which all the resource paths below are built: crystal,
	 * crystal/temp, xsl and logo.
	 */
	private static final String ADHOC_DIR = "adhocreport";
	
	private static final String XSL_DIR = "xsl";
	
	private static final String CRYSTAL_DIR = "crystal";
	
	/**
	 * Key read from the label bundle; its value is compared, ignoring case, with the three order
	 * names below to pick a date pattern, and any other value keeps the month-first default.
	 */
	private static final String DATE_FORMAT_KEY = "dateFormat";
	
	private static final String YY_MM_DD = "yymmdd";
	
	private static final String MM_DD_YY = "mmddyy";
	
	private static final String DD_MM_YY = "ddmmyy";
	
	/**
	 * Source class name passed to every trace log call.
	 */
	private static final String CLASS_NAME = Helper.class.getName();
	
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	
	private static final SystemLog messageLogger = SystemLog.getInstance();	
	
	/**
	 * Joins the filter, SQL fragment and table fields when two groups are combined; getACIQuery
	 * splits them again with StringTokenizer, which takes each of these characters as a delimiter.
	 */
	public static final String FILTER_SEPARATOR = "#@@#";
	
	/**
	 * Property name in adhoc.properties for the characters disallowed after the first position;
	 * when it is absent, checkForSpecialCharacters uses a built-in list.
	 */
	private static final String DISALLOWED_CHARS = "disallowedChars";
	
	/**
	 * Property name for a separate set that applies only to the first character of a name.
	 */
	private static final String DISALLOWED_CHARS_FOR_START = "disallowedCharsForStart";
	
	/**
	 * Property name for the space-separated word list that checkIfSQLKeyword rejects as names.
	 */
	private static final String KEYWORDS = "reservedWords";
	
	/**
	 * On Oracle, rewrites comparisons against an empty string ("<> ''") in the
	 * query filter as " IS NOT NULL ".
	 */
	public static Query replacePatterns(Query query)
	{
		final String thisMethod = "replacePatterns";
		
		// Regex for "<>" followed by any run of spaces, tabs or line breaks and then two single
		// quotes, so "<> ''" and "<>''" both match.
		final String findExpression = "<>[ \t\n\r]*''";
		final String replaceExpression = " IS NOT NULL ";
		//get the database type and if it is ORACLE go ahead
		String dbType = "";
		try {
			// If the property cannot be read, dbType stays empty and the filter is returned
			// untouched.
			dbType = PropertiesManager.gInstance().getProperty("enrole.database", "database.db.type");
		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
		}

		// Only Oracle gets the rewrite, since Oracle stores an empty string as NULL and a
		// comparison with '' matches no row there.
		if (dbType.equalsIgnoreCase("ORACLE")) {
			Pattern p = null;
			try
			{
				p = Pattern.compile(findExpression);
			}
			catch (PatternSyntaxException e)
			{
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
				return query;
			}
			StringBuffer queryBuffer = new StringBuffer();
			// Splitting on the pattern and rejoining with " IS NOT NULL " replaces each match; for
			// example "X <> '' AND Y = 1" splits into "X " and " AND Y = 1" and rejoins as "X  IS
			// NOT NULL  AND Y = 1".
			String[] components = p.split(query.getFilter());
			for (int i = 0; i < components.length; i++)
			{
				queryBuffer.append(components[i]);
				// The replacement goes only between pieces, never after the last one.
				if (i != (components.length - 1)) queryBuffer.append(replaceExpression);
			}
			traceLogger.text(Level.DEBUG_MAX,CLASS_NAME, thisMethod,"Before Modification = " +query.getFilter());
			traceLogger.text(Level.DEBUG_MAX,CLASS_NAME, thisMethod,"After Modification = " + queryBuffer.toString()); 
			//set the replaced string as the filter
			try
			{
				// The same Query object is returned on every path, so the caller sees the rewrite
				// only if setFilter accepts the new text.
				query.setFilter(queryBuffer.toString());
			}
			catch (InvalidQueryException e)
			{
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
				return query;
			}			
		}
		return query;
	}

	/**
	 * Retreives the change number from the CHANGELOG table
	 *
	 * @param Connection con
	 * @return int changenumber
	 * @throws SQLException
	 */
	public static int getChangeNumber(
		Connection con)
		throws SQLException {
		// Stays 0 when CHANGELOG has no row; when there are several rows, only the first one
		// returned is read.
		int changeNumber = 0;
		ResultSet rs = null;
		Statement stmt = con.createStatement();
		try
		{
			rs = stmt.executeQuery("SELECT CHANGE_NUMBER FROM CHANGELOG");
	
			if (rs.next()) {
				changeNumber = rs.getInt(1);
			}
			
		}
		finally
		{
			// Closed in finally so a failing query does not leave the statement open; the
			// connection stays with the caller.
			DBConnectionManager.safeClose(rs);
			DBConnectionManager.safeClose(stmt);
		}
		return changeNumber;
	}

	/**
	 * Stores the change number in the CHANGELOG table, inserting a row if none exists
	 * @param changeNumber
	 * @param con
	 * @throws SQLException
	 */
	public static void setChangeNumber(int changeNumber, Connection con) 
		throws SQLException 
	{
		Statement stmt = con.createStatement();
		ResultSet rs = null;
		try
		{
			String query = null;
			// Checks whether a row exists to choose between INSERT and UPDATE.
			rs = stmt.executeQuery("SELECT CHANGE_NUMBER FROM CHANGELOG");
	
			try {
				if (!rs.next()) {
					query = "INSERT INTO CHANGELOG (CHANGE_NUMBER) values (" + changeNumber + ")";
				} else {
					// The UPDATE has no WHERE clause and sets CHANGE_NUMBER on every row of the
					// table.
					query = "UPDATE CHANGELOG SET CHANGE_NUMBER = " + changeNumber;
				}
			} finally {
				// The result set is closed before the same Statement runs the update below.
				DBConnectionManager.safeClose(rs);
			}

			stmt.executeUpdate(query);
		}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}
	}

	/**
	 * A helper method to create a database connection
	 *
	 * @return Connection
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws SQLException
	 * @throws IllegalAccessException
	 * @throws IOException
	 */
	public static Connection getDBConnection()
		throws
			ClassNotFoundException,
			InstantiationException,
			SQLException,
			IllegalAccessException,
			IOException {
				Connection con = null;

				// Loading and instantiating the configured driver class lets it register with
				// DriverManager before getConnection is called.
				Class.forName(
			PropertiesManager.gInstance().getProperty(
				"enrole.database",
				"database.jdbc.driver"))
			.newInstance();

				String isPwdEncrypted = PropertiesManager.gInstance().getProperty("enrole",
				"enrole.password.database.encrypted");
				
				String dbPassword =
					PropertiesManager.gInstance().getProperty(
					"enrole.database",
					"database.db.password");
	
				// Decryption runs only when the flag equals "true" exactly, with case; any other
				// value, such as "TRUE", leaves the stored password as it is.
				if (isPwdEncrypted.equals("true")) {
					EncryptionManager eManager = EncryptionManager.getInstance();
					dbPassword = eManager.decrypt(dbPassword);
				}
					
				// URL, user and password all come from the enrole.database properties; the caller
				// owns the returned connection and must close it.
				con = DriverManager.getConnection(
					PropertiesManager
						.gInstance()
						.getProperty("enrole.database", "database.jdbc.driverUrl"),
					PropertiesManager.gInstance().getProperty(
						"enrole.database",
						"database.db.user"),
						dbPassword);

				return con;
			}
	
	/**
	 * Helper method.  Searches the changelog for entries starting at the given
	 * change number and returns the change number of the last entry found.
	 * 
	 * @param changelogBaseDN base DN of the changelog
	 * @param int startChangeNumber
	 * @return int endChangeNumber, or 0 if no entry was found
	 * @throws NamingException
	 * @throws IOException
	 */	
	static public int getFinalChangeNumber(String changelogBaseDN, int startChangeNumber)
		throws NamingException, IOException {
		// Opens a context of its own, closed in the finally below.
		DirContext ctx = getDirContext();
		NamingEnumeration ne = null;
		try {
		String returnAttribs[] = { "changeNumber" };
		String base = changelogBaseDN;
		// For startChangeNumber 42 the filter reads (&(objectclass=*)(changeNumber>=42)), matching
		// every changelog entry from 42 upward.
		String filter = "(&(objectclass=*)(changeNumber>="+startChangeNumber+"))";
		SearchControls ctl = new SearchControls();
		ctl.setReturningAttributes(returnAttribs);
		ctl.setDerefLinkFlag(false);
		ne = ctx.search(base, filter, ctl);
		
		SearchResult sr = null;
		// Iterates through all results and keeps the last one the server returned; the results are
		// not sorted here.
		while(ne.hasMore()) {
		  sr = (SearchResult)ne.next();
		}
		// No entry at or above the start number yields 0.
		if (sr == null) return 0;
		Attributes attrs = sr.getAttributes();
		Attribute acn = attrs.get("changeNumber");
		
		// Parses the first value of changeNumber; a non-numeric value throws NumberFormatException
		// out of the method.
		return Integer.parseInt(acn.get().toString());
		} finally {
			try {
				// The nested finally closes the context even when closing the enumeration throws.
				if (ne != null) ne.close();
			} finally {
				ctx.close();
			}
		}
	}	
	
	/**
		 * Creates and returns a DirContext object.
		 * 
		 * @return DirContext An LDAP DirContext object
		 * @throws NamingException
		 * @throws IOException
		 */
	public static DirContext getDirContext() throws NamingException, IOException {
		DirContext ctx = null;
		Hashtable env = new Hashtable();

		// The environment from LdapConfig replaces the empty table; the caller must close the
		// returned context.
		env = (Hashtable) LdapConfig.getEnvironment();
		ctx = new InitialDirContext(env);
		return ctx;
	}
	
	public static void createReportingViews(Connection con) throws SQLException
	{
		final String thisMethod = "createReportingViews";
		// DB2 remains the type when the property read throws, so the non-Oracle statement is used
		// then.
		String dbType = "DB2";
		String viewSQLQuery = null;
		try {
			dbType = PropertiesManager.gInstance().getProperties("enrole.database").getProperty("database.db.type");
		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
		}
		
		// Oracle treats '' as NULL, so its role filter compares with a single space instead.
		if (dbType.equalsIgnoreCase("ORACLE")) {
			// The view pairs every person DN except DUMMYDN with the marker value
			// 'provisioningMemberTypeAllPerson', then unions in each person's role DNs from
			// PERSON_ERROLES.
			viewSQLQuery = "CREATE VIEW PROVPOLICYMEMBERVIEW (MEMBER_PERSONDN, MEMBER_ROLEDN) AS (" +
			"(SELECT DN, 'provisioningMemberTypeAllPerson' FROM PERSON WHERE DN <> 'DUMMYDN')" +
			" UNION" +
			" (SELECT DN, ERROLES FROM PERSON_ERROLES WHERE ERROLES <> ' ')" +
			" )";
		}
		else{
			viewSQLQuery = "CREATE VIEW PROVPOLICYMEMBERVIEW (MEMBER_PERSONDN, MEMBER_ROLEDN) AS (" +
			"(SELECT DN, 'provisioningMemberTypeAllPerson' FROM PERSON WHERE DN <> 'DUMMYDN')" +
			" UNION" +
			" (SELECT DN, ERROLES FROM PERSON_ERROLES WHERE ERROLES <> '')" +
			" )";
		}
		Statement stmt = null;
		try
		{
			stmt = con.createStatement();
			if (stmt != null) 
			{
				// Creating a view that already exists fails with SQLException, so a rebuild needs
				// dropReportingViews first.
				stmt.executeUpdate(viewSQLQuery);
				traceLogger.text(Level.DEBUG_MAX,CLASS_NAME, thisMethod, viewSQLQuery);				
			}
		}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}
	}
	
	public static void dropReportingViews(Connection conn) throws SQLException
	{	
		final String thisMethod = "dropReportingViews";
		Statement stmt = null;
		try
		{
			stmt = conn.createStatement();
			// Any SQLException from the DROP, for instance when the view does not exist, goes to
			// the caller.
			stmt.executeUpdate("DROP VIEW PROVPOLICYMEMBERVIEW");
			traceLogger.text(Level.DEBUG_MAX,CLASS_NAME, thisMethod, "DROP VIEW PROVPOLICYMEMBERVIEW");
		}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}
	}
	
	
	/**
	 * Returns the tables an LDAP filter touches for an entity, or null when no profile tried has
	 * every filter attribute mapped; parsing, conversion and SQL errors are thrown to the caller.
	 */
	public static Collection getFilterTableCollection(String entityName, String targetClass, String ldapFilter, Connection conn)
 		throws SQLException,FilterParsingException, FilterConversionSQLException
	{
		final String thisMethod = "getFilterTableCollection";
		Collection tableCollection = null;
 		 
		traceLogger.text(Level.DEBUG_MIN,CLASS_NAME, thisMethod,"entityName = " + entityName);
		traceLogger.text(Level.DEBUG_MIN,CLASS_NAME, thisMethod,"targetClass = " + targetClass);
 		traceLogger.text(Level.DEBUG_MIN,CLASS_NAME, thisMethod,"ldapFilter = " + ldapFilter);
 
 		// With no target class, the entity itself is tried first and then its profile category.
 		if (targetClass == null)
 		{
 			 
 			if (SynchronizationHelper.isAllFilterAttribsMapped(entityName, ldapFilter, conn))
 			{
 				tableCollection = LdaptosqlConverter.getTableCollection(entityName, ldapFilter, conn);
 			}
 			else
 			{
 				String currentProfileCategory = SynchronizationHelper.getCategory(entityName);
 				// ITIMAccount is forced into the Account category whatever getCategory returns.
 				if (entityName.equalsIgnoreCase("ITIMAccount"))
 					currentProfileCategory = "Account";
 
 				// Only the Account, Service and Person categories are accepted; the entity name is
 				// then added so its own table joins the category's tables.
 				if ((currentProfileCategory.equalsIgnoreCase("Account") || currentProfileCategory.equalsIgnoreCase("Service") || currentProfileCategory.equalsIgnoreCase("Person")) &&
 						(SynchronizationHelper.isAllFilterAttribsMapped(currentProfileCategory, ldapFilter, conn)))
 				{
 					tableCollection = LdaptosqlConverter.getTableCollection(currentProfileCategory, ldapFilter, conn);
 					tableCollection.add(entityName);
 				}
 			}
 		}
 		else
 		{
 			 
 			// With a target class, only these five entity names are handled; any other entity
 			// leaves the result null.
 			if (entityName.equalsIgnoreCase("Account") || entityName.equalsIgnoreCase("Service") || entityName.equalsIgnoreCase("OrganizationalContainer") || entityName.equalsIgnoreCase("Role") || entityName.equalsIgnoreCase("Person"))
 			{
 				traceLogger.text(Level.DEBUG_MIN,CLASS_NAME, thisMethod,"entityName = " + entityName);
 				// OrganizationalContainer and Role are never converted under their own name; they,
 				// and any entity whose filter is not fully mapped, go through the target class
 				// profile.
 				if (!entityName.equals("OrganizationalContainer") && !entityName.equals("Role") &&
 						SynchronizationHelper.isAllFilterAttribsMapped(entityName, ldapFilter, conn))
 				{
 					tableCollection = LdaptosqlConverter.getTableCollection(entityName, ldapFilter, conn);
 				}
 				else
 				{
 					// Looks up the target class profile in the tenant; a profile named Person is
 					// converted as InetOrgPerson, so entity Person with an unmapped filter
 					// converts against InetOrgPerson and then adds Person.
 					ObjectProfile objProfile = ProfileLocator.getProfileByClass(SynchronizationHelper.getTenantDN(), targetClass);
 					String profileName = null;
 
 					if (objProfile.getName().equalsIgnoreCase("Person"))
 						profileName = "InetOrgPerson";
 					else
 						profileName = objProfile.getName();
 
 					if (SynchronizationHelper.isAllFilterAttribsMapped(profileName, ldapFilter, conn))
 					{
 						tableCollection = LdaptosqlConverter.getTableCollection(profileName, ldapFilter, conn);
 						// The OrganizationalContainer case adds the table name OrganizationalCont0
 						// instead of the entity name.
 						if (entityName.equals("OrganizationalContainer"))
 							tableCollection.add("OrganizationalCont0");
 						else
 							tableCollection.add(entityName);
 					}
 				}
 			}
 		}			 		
		
		return tableCollection;	
	}	
	
	/**
	 * Returns the location of the Crystal report templates 
	 * 
	 * @return String path of the Crystal template directory  
	*/
	public static String getCrystalTemplateDir() throws IOException{
		// Joins the data directory, adhocreport and crystal with File.separator.
		StringBuffer sb = new StringBuffer();
		sb.append(getDataDir());
		sb.append(File.separator);
		sb.append(ADHOC_DIR);
		sb.append(File.separator);
		sb.append(CRYSTAL_DIR);
		return sb.toString();
		
	}

	/**
	 * Returns the location of the temp folder where the temporary .rpt files are created  
	 * 
	 * @return String path of the .rpt files 
	*/
	public static String getTemporaryCrystalTemplateDir() throws IOException{
		// Same path as getCrystalTemplateDir with a temp subfolder appended.
		StringBuffer sb = new StringBuffer();
		sb.append(getDataDir());
		sb.append(File.separator);
		sb.append(ADHOC_DIR);
		sb.append(File.separator);
		sb.append(CRYSTAL_DIR);
		sb.append(File.separator);
		sb.append("temp");
		return sb.toString();
		
	}
		
	/**
	 * Returns the location of the stylesheet used to transform the raw XML data 
	 * 
	 * @return String path of the stylesheet  
	*/
	public static String getStyleSheetDir() throws IOException{
		// Joins the data directory, adhocreport and xsl.
		StringBuffer sb = new StringBuffer();
		sb.append(getDataDir());
		sb.append(File.separator);
		sb.append(ADHOC_DIR);
		sb.append(File.separator);
		sb.append(XSL_DIR);
		return sb.toString();
		
	}

	
	/**
	 * Returns /data directory  
	 * 
	 * @return String DataDir 
	*/
	private static String getDataDir() throws IOException {
		String dataDir = null;
		try{
			PropertiesManager propertiesManager = PropertiesManager.gInstance();
			// Every public directory method builds on this value, so a failure here surfaces as
			// IOException from each of them.
			dataDir = propertiesManager.findDataDir();
		}catch(IOException e){
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDataDir",e, "/data directory not found");
			// The original IOException is logged and replaced by one with a fixed message.
			throw new IOException("/data directory not found");	
		 }	
			
			// Splits on backslashes and rejoins with File.separator, so on a system using "/" a
			// value "a\b\c" becomes "a/b/c"; a path without backslashes passes through as a single
			// token.
			StringTokenizer st = new StringTokenizer(dataDir, "\\");
			StringBuffer sb = new StringBuffer();
			
			if (st.hasMoreElements()) {
				sb.append(st.nextElement());
			}
			while (st.hasMoreElements()) {
				sb.append(File.separator);
				sb.append(st.nextElement());
			}
		
			return sb.toString();		
	}	
	
	
	/**
	 * Returns the location of the logo directory</br>
	 * 
	 * @return String path of the logo directory 
	*/
	public static String getLogoDir() throws IOException{
		// Joins the data directory, adhocreport and logo.
		StringBuffer sb = new StringBuffer();
		sb.append(getDataDir());
		sb.append(File.separator);
		sb.append(ADHOC_DIR);
		sb.append(File.separator);
		sb.append("logo");
		return sb.toString();
		
	}
	
	
	/**
	* Determines if ACIs will be enforced or not.  
	* 
	* @return boolean - indicates if ACIs are enforced or not
	*/
	public static boolean enforceACIs() {
		final String thisMethod = "enforceACIs";
		// Stays "false" when reading fails or the property is missing, because trim on a null
		// value throws before the assignment and the NullPointerException is caught.
		String acienforce = "false";

		try {
			acienforce =
				PropertiesManager
					.gInstance()
					.getProperty("adhoc.properties", "availableForNonAdministrators")
					.trim();
			// A blank value counts as false.
			if (acienforce.equals("")) {
				acienforce = "false";
			}
		} catch (IOException ioe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ioe, ioe.getMessage());
		} catch (java.lang.NullPointerException npe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, npe, npe.getMessage());
		}
		// Only "true" in any letter case yields true; for example "yes" or "1" yields false.
		boolean retval = (new Boolean(acienforce)).booleanValue();
		return retval;
	}
	
	/**
	 * On DB2 only, checks each entity listed in ENTITY_COLUMN and throws AdhocReportException at
	 * the first one holding more than 123 single-valued attributes that are not marked deleted.
	 */
	public static void determineMaxColLimitReached(Connection conn) throws SQLException,AdhocReportException
	{
		final String thisMethod = "determineMaxColLimitReached";
		// DB2 also remains the type when reading fails, so the check still runs then.
		String dbType = "DB2";
		
		try
		{
			dbType = PropertiesManager.gInstance().getProperties("enrole.database").getProperty("database.db.type");
		}
		catch (Exception e){
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
		}		
		
		if (dbType.equalsIgnoreCase("DB2"))
		{		
			// Counts one entity's single-valued attributes, leaving out rows whose
			// AVAILABLE_FOR_REPORTING marks them deleted; the entity name is bound per loop pass
			// below.
			PreparedStatement countSVAttribsStmt = conn.prepareStatement("SELECT COUNT(ATTRIBUTE_NAME) FROM ENTITY_COLUMN WHERE ENTITY_NAME = ? AND MULTI_VALUED = 'N' AND AVAILABLE_FOR_REPORTING <> 'deleted_available' AND AVAILABLE_FOR_REPORTING <> 'deleted_new'");

			PreparedStatement distinctEntityStmt = conn.prepareStatement("SELECT DISTINCT ENTITY_NAME FROM ENTITY_COLUMN");
			ArrayList entityList = new ArrayList();
			try
			{
				// Entity names are collected and this result set closed before the count query
				// runs for each of them.
				ResultSet distinctEntityStmtRS = distinctEntityStmt.executeQuery();
				while(distinctEntityStmtRS.next())
				{
					entityList.add(distinctEntityStmtRS.getString(1));
				}
				DBConnectionManager.safeClose(distinctEntityStmtRS);
					
				for (int i = 0; i < entityList.size(); i++)
				{
					String entityName = (String)entityList.get(i);
					countSVAttribsStmt.setString(1,entityName);
					ResultSet countSVAttribsStmtRS = countSVAttribsStmt.executeQuery();
					if (countSVAttribsStmtRS.next())
					{
						int singleValuedCount = countSVAttribsStmtRS.getInt(1);
						// A count of 124 or more stops the loop; the exception carries message key
						// MAX_SV_ATTR_EXCEEDED with tokens "122" and the entity name.
						if (singleValuedCount > 123)
						{
							traceLogger.text(Level.DEBUG_MIN,CLASS_NAME, thisMethod,"More than 122 single valued attributes are mapped for " + entityName);
							traceLogger.text(Level.DEBUG_MIN,CLASS_NAME, thisMethod,"The entity table for " +entityName + "can not be created because of DB2 row length limitation. Please unmap a few attributes before running synchronization");
							traceLogger.text(Level.DEBUG_MIN,CLASS_NAME, thisMethod,"Please note that certain attributes may be implicitly mapped because of object filters in ACIs");
			
							Object[] tokens = {Integer.toString(122),entityName};
							AdhocReportException e = new AdhocReportException("com.ibm.itim.adhocreport.MAX_SV_ATTR_EXCEEDED",tokens);
							throw e;
						}
					}
					DBConnectionManager.safeClose(countSVAttribsStmtRS);
				}
			}
			finally 
			{
				// Both prepared statements are closed in finally, also when the limit exception is
				// thrown.
				DBConnectionManager.safeClose(countSVAttribsStmt);
				DBConnectionManager.safeClose(distinctEntityStmt);
			}
		}
	}

	public static boolean customClassToBeStaged(String entity)
	{
		// Case-insensitive match against the same five entity names that retrieveFilterGroups and
		// getFilterTableCollection single out; entity must not be null.
		boolean retval = 	entity.equalsIgnoreCase("Account") 
						|| 	entity.equalsIgnoreCase("Service") 
						|| 	entity.equalsIgnoreCase("OrganizationalContainer") 
						|| 	entity.equalsIgnoreCase("Role") 
						|| 	entity.equalsIgnoreCase("Person");
		
		return retval;
	}
	
	/**
	 * Walks each container up its parent chain and returns the shared cache, keyed by business
	 * unit DN, whose values are the system users of the supervisors inherited down to that unit.
	 */
	public static HashMap getSupervisors(Collection containers) throws ModelCommunicationException,
																	   ObjectNotFoundException,
																	   InstantiationException,
																	   LdapException
	{
		HashMap cache = new HashMap();
		Iterator itr = containers.iterator();
		while(itr.hasNext())
		{
			// Elements must be OrganizationalContainerEntity, or the cast throws
			// ClassCastException.
			OrganizationalContainerEntity oce = (OrganizationalContainerEntity)itr.next();
			Collection supervisors = null;
			try {
				supervisors = getSupervisor(oce,cache);
			} catch (ModelIntegrityException e) {
				// A failure for one container is logged with its DN and the loop moves on to the
				// next container.
				String dn = oce.getDistinguishedName().toString();
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSupervisors", e, "Exception caught while evaluating supervisors: " + dn  + e.getMessage());
			}
		}
		return cache;
	}
	
	/**
	 * Returns the cache filled by the walk, holding a DN entry for each container and ancestor
	 * visited, empty ones included, mapped to the system users of its nearest domain
	 * administrators.
	 */
	public static HashMap getDomainAdmins(Collection containers) throws ModelCommunicationException,
																		ObjectNotFoundException,
																		InstantiationException,
																		LdapException
	{
		HashMap cache = new HashMap();
		Iterator itr = containers.iterator();
		while(itr.hasNext())
		{
			OrganizationalContainerEntity oce = (OrganizationalContainerEntity)itr.next();
			Collection admins = null;
			try {
				admins = getAdminDomain(oce,cache);
			} catch (ModelIntegrityException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDomainAdmins", e, "Exception caught while evaluating domain administrators: " + e.getMessage());
			}
		}
		return cache;
	}
	
	/**
	 * Climbs parent links: the directory system at the top ends the recursion with an empty list,
	 * a business unit resolves through the cache, a person combines its own supervisors with its
	 * parent's, and any other type defers to its parent unchanged.
	 */
	private static Collection getSupervisor(DirectoryObjectEntity object, HashMap cache)	throws ModelCommunicationException,
																					 				 ModelIntegrityException,
																					 				 ObjectNotFoundException,
																					 				 InstantiationException,
																					 				 LdapException
	{
		if (object instanceof PersonEntity)
			return getSupervisorForPerson ((PersonEntity)object,cache);
		else if (object instanceof DirectorySystemEntity)
			return new LinkedList();
		else if (object instanceof BusinessUnitEntity)
			return getSupervisorForContainer((BusinessUnitEntity)object,cache);
		else
			return getSupervisor(object.getParent(),cache);
	}
	
	private static Collection getSupervisorForContainer(BusinessUnitEntity container, HashMap cache)	throws ModelCommunicationException,
																											  ModelIntegrityException,
		  																									  ObjectNotFoundException,
		  																									  InstantiationException,
		  																									  LdapException
	{		
		String dn = container.getDirectoryObject().getDistinguishedName().toString();
		// A cached list is returned as is and is shared by every caller that reaches this DN.
		Collection retval = (Collection)cache.get(dn);
		if (retval == null)
		{
			// Copies the parent's list so adding this unit's supervisors leaves the cached parent
			// entry unchanged.
			retval = new LinkedList(getSupervisor(container.getParent(), cache));
			Relationship rel = container.getRelationship("supervisor");
			Collection coll = null;
			try {
				coll = rel.evaluate();
			} catch (ModelIntegrityException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSupervisorForContainer", e, "Exception caught while evaluating supervisor for container." + dn + e.getMessage());
				// If the supervisor relationship cannot be evaluated, the inherited list is
				// returned without being cached.
				return retval;
			}
			Iterator itr = coll.iterator();
			while(itr.hasNext())
			{
				PersonEntity pe = (PersonEntity)itr.next();
				// Each supervisor person maps to zero or more system users, and those are the
				// values collected.
				Collection sueColl = SynchronizationHelper.getSystemUser(pe);
				Iterator sueItr = sueColl.iterator();
				while(sueItr.hasNext())
				{
					Object sue = sueItr.next();
					// The contains check keeps each system user once, even when reached through
					// several supervisors or ancestors.
					if (!retval.contains(sue))
						retval.add(sue);
				}					
			}

			// Empty results are not cached, so a unit with no supervisors anywhere up its chain is
			// evaluated again on each lookup.
			if (retval.size() > 0)
				cache.put(dn, retval);
		}
		return retval;		
	}
	
	private static Collection getSupervisorForPerson(PersonEntity person, HashMap cache) throws ModelCommunicationException,
		  																						ModelIntegrityException,
		  																						ObjectNotFoundException,
		  																						LdapException,
		  																						InstantiationException
	{
		// Nothing is cached for a person; the parent's supervisors are copied into a new list and
		// the person's own supervisors are added after them.
		Collection retval = new LinkedList(getSupervisor(person.getParent(), cache));
		Relationship rel = person.getRelationship("supervisor");
		Collection coll = null;
		try {
			coll = rel.evaluate();
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSupervisorForContainer", e, "Exception caught while evaluating supervisor for person: " + e.getMessage());
			return retval;
		}
		
		Iterator itr = coll.iterator();
		while(itr.hasNext())
		{
			PersonEntity pe = (PersonEntity)itr.next();
			Collection sueColl = SynchronizationHelper.getSystemUser(pe);
			Iterator sueItr = sueColl.iterator();
			while(sueItr.hasNext())
			{
				Object sue = sueItr.next();
				if (!retval.contains(sue))
					retval.add(sue);
			}					
		}
		return retval;		
	}
	
	private static Collection getAdminDomain(DirectoryObjectEntity object, HashMap cache)	throws ModelCommunicationException,
																					 				 ModelIntegrityException,
																					 				 ObjectNotFoundException,
																					 				 InstantiationException,
																					 				 LdapException
	{

		// The directory system at the top ends the climb with an empty list.
		if (object instanceof DirectorySystemEntity)
			return new LinkedList();
		else if (object instanceof AdminDomainEntity)
		{
			Collection coll = getAdminDomainForContainer((AdminDomainEntity)object,cache);
			return coll; 
		}
		else
		{
			String dn = object.getDirectoryObject().getDistinguishedName().toString();
			Collection coll = getAdminDomain(object.getParent(),cache);
			// An object that is not an admin domain stores the collection of its nearest admin
			// domain ancestor under its own DN, sharing that same instance.
			cache.put(dn, coll);
			return coll;		
		}
	}
	
	private static Collection getAdminDomainForContainer(AdminDomainEntity container, HashMap cache)	throws ModelCommunicationException,
																   									 ModelIntegrityException,
																   									 ObjectNotFoundException,
																   									 InstantiationException,
																   									 LdapException
	{
		String dn = container.getDirectoryObject().getDistinguishedName().toString();
		Collection retval = (Collection)cache.get(dn);
		if (retval == null)
		{ 	
			// Starts from a copy of the ancestors' administrators, then adds this domain's own.
			retval = new LinkedList(getAdminDomain(container.getParent(), cache));
			Relationship rel = container.getRelationship("administrator");
			Collection coll = null;
			try {
				coll = rel.evaluate();
			} catch (ModelIntegrityException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSupervisorForContainer", e, "Exception caught while evaluating administrator for container: "+ dn + e.getMessage());
				// If the administrator relationship cannot be evaluated, the inherited list is
				// returned without being cached.
				return retval;
			}
			Iterator itr = coll.iterator();
			while(itr.hasNext())
			{
				PersonEntity pe = (PersonEntity)itr.next();
				Collection sueColl = SynchronizationHelper.getSystemUser(pe);
				Iterator sueItr = sueColl.iterator();
				while(sueItr.hasNext())
				{
					Object sue = sueItr.next();
					if (!retval.contains(sue))
						retval.add(sue);
				}					
			}
			// Cached even when empty, unlike the supervisor walk, so each domain is evaluated once
			// per cache.
			cache.put(dn, retval);		
		}
		return retval;		
	}
   
	/**
	 * Replaces every literal occurrence without regex, for example replaceString("it's", "'",
	 * "''") gives "it''s"; aOldPattern must be non-empty, since each match advances startIdx by
	 * its length.
	 */
	public static String replaceString(String aInput, String aOldPattern, String aNewPattern) {
		StringBuffer result = new StringBuffer();
		int startIdx = 0;
		int idxOld = 0;
		while ((idxOld = aInput.indexOf(aOldPattern, startIdx)) >= 0) {
			result.append(aInput.substring(startIdx, idxOld));
			result.append(aNewPattern);
			startIdx = idxOld + aOldPattern.length();
		}
		// Appends the text after the last match, or the whole input when there was none.
		result.append(aInput.substring(startIdx));
		return result.toString();
	}
	
	public static Collection getAllowedAttributes() {
		Collection retval = new Vector();
		String allowedArr = null;
		
		try{
			allowedArr = PropertiesManager.gInstance().getProperty("enrole.hiddenattributes", "allowed");
			if (allowedArr != null) {
				// Reads a comma-separated list and lowercases each entry, so "cn,Mail" gives "cn"
				// and "mail"; the whole value is trimmed but single tokens are not.
				StringTokenizer strtok = new StringTokenizer(allowedArr.trim(), ",");
				while (strtok.hasMoreTokens()) {
					String allowedAttr = (strtok.nextToken());
					retval.add(allowedAttr.toLowerCase());
				}
			}
		}
		catch (java.io.IOException ioe)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllowedAttributes", ioe, ioe.getMessage());
		}
		catch (java.lang.NullPointerException npe)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllowedAttributes", npe, npe.getMessage());
		}

		// On read failure the error is logged and whatever was collected, possibly nothing, is
		// returned.
		return retval;
	}
	
	
	public static Font getFontForReport(Locale locale)
	{
		String fontFamily = "Arial";
		String fontStyle = "PLAIN";
		String fontSize = "10";
		
		// Font.decode reads "Arial PLAIN 10" as family Arial, plain style, size 10 points.
		Font font = Font.decode(fontFamily + " " + fontStyle + " " + fontSize);
		return font;
	}

	/**
	 * Returns the Java class name JDBC reports for one column, given as "TABLE.COLUMN".
	 */
	public static String getResultSetMetaData(String tableColumn) throws SQLException,NamingException
	{
		String table = "";
		String column = "";
		String returnValue = "";
		
		// Splits at the first dot, which must not be the first character; "PERSON.CN" yields the
		// query "SELECT  CN FROM PERSON".
		if ( tableColumn.indexOf('.') > 0) 
		{
			int index =  tableColumn.indexOf('.');
			table =  tableColumn.substring(0,index);
			column = tableColumn.substring(index + 1,tableColumn.length());
		}
		String query = "SELECT  " + column + " FROM " + table;
		traceLogger.text(Level.DEBUG_MAX,CLASS_NAME, "getResultSetMetaData","query = " + query);
		
		Connection connection = DBConnectionManager.getConnection();
		try
		{
			Statement statement = connection.createStatement();
			try
			{
				ResultSet rs = statement.executeQuery(query);
				try
				{
					ResultSetMetaData rsmd = rs.getMetaData();
					// The loop ends holding the last column's class; with the single selected
					// column that is its class, such as java.lang.String.
					for (int i = 1; i <= rsmd.getColumnCount(); i++) 
					{
						returnValue = rsmd.getColumnClassName(i);               
					}
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
			}
			finally
			{
				DBConnectionManager.safeClose(statement);
			}
		}
		finally
		{
			// The connection is released through SynchronizationHelper, after the statement and
			// result set.
			SynchronizationHelper.closeJdbcConnection(connection);
		}
		
		return returnValue;
	}
	
	public static String getClientDateInStringFormat(Locale userLocale, Double userOffset)
	{
		SimpleTimeZone tz = getClientTimeZone(userOffset);
		Date date = getClientDate(userLocale, userOffset);
		
		//Formatting date 
		String dateOrder = "";
		// The date order comes from the label bundle for the user's locale; "ddmmyy" gives
		// dd-MM-yy, and any unknown value keeps MM-dd-yy with a two-digit year.
		I18NMessage labels = new I18NMessage(userLocale, I18NMessage.LABEL_BUNDLE);
		dateOrder = labels.getMessage(DATE_FORMAT_KEY);
		
		String formatPattern = "MM-dd-yy";

		if (dateOrder.equalsIgnoreCase(YY_MM_DD))
		{
			formatPattern = "yy-MM-dd";
		}
		else if (dateOrder.equalsIgnoreCase(MM_DD_YY))
		{
			formatPattern = "MM-dd-yy";
		}
		else if (dateOrder.equalsIgnoreCase(DD_MM_YY))
		{
			formatPattern = "dd-MM-yy";
		}
		
		SimpleDateFormat aFormat = new SimpleDateFormat (formatPattern);
		// The zone set on the formatter is what shifts the output to the client's clock; the Date
		// itself has no zone.
		aFormat.setTimeZone(tz);
		String strDate = aFormat.format(date);
		
		return strDate;
	}
	
	public static String getClientTimeInStringFormat(Locale userLocale, Double userOffset)
	{
		SimpleTimeZone tz = getClientTimeZone(userOffset);
		Date date = getClientDate(userLocale, userOffset);
		
		// Hours 00 to 23 and minutes, in the client's offset.
		String formatPattern = "HH:mm";
		
		SimpleDateFormat aFormat = new SimpleDateFormat (formatPattern);
		aFormat.setTimeZone(tz);
		String strDate = aFormat.format(date);
		
		return strDate;
	}
	
	public static String getClientTimeZoneInStringFormat(Locale userLocale, Double userOffset)
	{
		SimpleTimeZone tz = getClientTimeZone(userOffset);
		Date date = getClientDate(userLocale, userOffset);
		
		// Pattern "z" prints the zone name of the offset zone built from userOffset.
		String formatPattern = "z";
		
		SimpleDateFormat aFormat = new SimpleDateFormat (formatPattern);
		aFormat.setTimeZone(tz);
		String strDate = aFormat.format(date);
		
		return strDate;
	}
	

	public static Date getClientDate(Locale userLocale, Double userOffset)
	{
		// Converts hours to milliseconds in double before the cast, so fractional offsets survive:
		// 5.5 gives 5.5 × 3,600,000 = 19,800,000.
		int rawOffset = (int)(userOffset.doubleValue()*1000*60*60);
		SimpleTimeZone tz = new SimpleTimeZone(rawOffset,"");
		Calendar cal = Calendar.getInstance(tz,userLocale);
		// The returned Date is the current instant; the offset matters only when callers format it
		// with a matching zone.
		Date clDate = cal.getTime();
		return clDate;
	}
 
	public static SimpleTimeZone getClientTimeZone(Double userOffset)
	{
		int rawOffset = (int)(userOffset.doubleValue()*1000*60*60);
		// Fixed offset zone with an empty ID and no daylight saving rules; userOffset must not be
		// null.
		SimpleTimeZone tz = new SimpleTimeZone(rawOffset,"");
		return tz;
	}
	
	public static String getDormantPeriodDate(int dormantPeriod)
	{
		SimpleTimeZone tz = new SimpleTimeZone(0,"GMT");
		Calendar cal = Calendar.getInstance(tz);
		// Subtracts days in GMT; dormantPeriod 30 yields the moment thirty days before now, and a
		// negative value moves forward.
		cal.add(Calendar.DAY_OF_MONTH, -dormantPeriod);
		Date dormantPeriodDate = cal.getTime();
		// DateStringConverter turns the instant into the string form callers compare against.
		return DateStringConverter.dateToString(dormantPeriodDate);
	}

	
	public static Date convertClientDateToGMT(Date clientDate)
	{
		Calendar cal = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("GMT");
		cal.setTimeZone(tz);
		// A Date carries no zone, so the result holds the same millisecond value as clientDate.
		long time = clientDate.getTime();
		cal.setTimeInMillis(time);
		return cal.getTime();
		
	}
	
	/**
	 * Converts the date (String format), stored in the DB in GMT, to client date.
	 * @param userOffset client offset from GMT in hours
	 * @param userLocale client locale
	 * @param dateValue DB date value in GMT
	 * @return date as String in client locale, or dateValue if it cannot be parsed
	 */
	public static String convertDBDateToClientDate(Double userOffset, Locale userLocale, String dateValue)
	{
		String strDate = "";

		String methodName = "convertDBDateToClientDate";
		
		try
		{
			// Expects "yyyy-MM-dd HH:mm:ss" with optional fractional seconds; a missing part
			// throws inside the try.
			StringTokenizer strtok = new StringTokenizer(dateValue, " ");
			String datePart = strtok.nextToken();
			String timePart = strtok.nextToken();
			
			strtok = new StringTokenizer(datePart,"-");
			int year = Integer.parseInt(strtok.nextToken());
			int month = Integer.parseInt(strtok.nextToken());
			int day = Integer.parseInt(strtok.nextToken());
				
			strtok = new StringTokenizer(timePart,":");
			int hour = Integer.parseInt(strtok.nextToken());
			int minute = Integer.parseInt(strtok.nextToken());
			String secs = strtok.nextToken();
			// Drops fractional seconds, so "30.5" becomes 30.
			int millisPresent = secs.indexOf('.');
			if (millisPresent != -1)
			{
				secs = secs.substring(0,millisPresent);
			}
			int second = Integer.parseInt(secs);
			
	
			Calendar cal = Calendar.getInstance();
			TimeZone tz = TimeZone.getTimeZone("GMT");
			cal.setTimeZone(tz);
			
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, methodName, "before cal.set");
			// Calendar months are zero-based, hence month-1; the fields are set in GMT because the
			// stored value is GMT.
			cal.set(year, month-1, day, hour, minute, second);
			
			Date gmtDate = cal.getTime();
			
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, methodName, "after cal.set");			
					
			// An offset of -5.0 gives -18,000,000 ms, so a stored 10:15 GMT prints as 05:15.
			int rawOffset = (int)(userOffset.doubleValue()*1000*60*60);
			SimpleTimeZone clientTimeZone = new SimpleTimeZone(rawOffset,"");
			Calendar clientCal = Calendar.getInstance();
			clientCal.setTimeZone(clientTimeZone);
			
			clientCal.setTimeInMillis(gmtDate.getTime());

			//Formatting date 
			String dateOrder = "";
			I18NMessage labels = new I18NMessage(userLocale, I18NMessage.LABEL_BUNDLE);
			dateOrder = labels.getMessage(DATE_FORMAT_KEY);
			
			// Same order rules as getClientDateInStringFormat, but with a four-digit year and "
			// HH:mm" appended.
			String formatPattern = "MM-dd-yyyy";

			if (dateOrder.equalsIgnoreCase(YY_MM_DD))
			{
				formatPattern = "yyyy-MM-dd";
			}
			else if (dateOrder.equalsIgnoreCase(MM_DD_YY))
			{
				formatPattern = "MM-dd-yyyy";
			}
			else if (dateOrder.equalsIgnoreCase(DD_MM_YY))
			{
				formatPattern = "dd-MM-yyyy";
			}
			
			formatPattern = formatPattern + " HH:mm";
			SimpleDateFormat aFormat = new SimpleDateFormat (formatPattern);
			aFormat.setTimeZone(clientTimeZone);
			strDate = aFormat.format(clientCal.getTime());

		}
		catch (Exception e)
		{
			// Any parse failure returns the input string unchanged.
			strDate = dateValue;
		}
				
		return strDate;

	}
	
	/**
	 * Splits "FUNC(ENTITY.FIELD)" into function, entity and field in componentsOfSource slots 0 to
	 * 2; "COUNT(PERSON.CN)" gives "COUNT", "PERSON", "CN", and "PERSON.CN" gives "", "PERSON",
	 * "CN". The array needs three slots and the source a dot.
	 */
	public static void getComponentsOfSource(String source,String[] componentsOfSource)
	{
		String workingOnSource = source;
		int indexOfFunction = -1;
		String function = "";
		indexOfFunction = workingOnSource.indexOf("(");
		if (indexOfFunction > -1)
		{
			function = workingOnSource.substring(0,indexOfFunction);
			workingOnSource = workingOnSource.substring(indexOfFunction+1,source.length());
		}
		int indexOfDot = workingOnSource.indexOf(".");
		String entity =    workingOnSource.substring(0,indexOfDot);
		workingOnSource = workingOnSource.substring(indexOfDot+1,workingOnSource.length());
		int fieldUptoIndex = workingOnSource.length();
		if (indexOfFunction > -1)
		{
			// Drops the closing parenthesis when a function wraps the field.
			fieldUptoIndex = fieldUptoIndex - 1;	
		}
		String field = workingOnSource.substring(0,fieldUptoIndex);
		componentsOfSource[0] = function;
		componentsOfSource[1] = entity;
		componentsOfSource[2] = field;
	}
	
	/**
	 * Splits a condition on uppercase " AND " and " OR " into numbered clauses that keep their
	 * trailing connector; "A=1 AND B=2 OR C=3" yields {"1","A=1 AND "}, {"2","B=2 OR "} and
	 * {"3","C=3"}, and an empty string yields an empty Vector.
	 */
	public static Vector getClauseCollection(String query)
	{
		int workedUptoIndex = 0;
		String workingOnFilter = query;
		String completeFilter = query;
		String condition = "";
		int andIndex = -1;
		int orIndex = -1;
		int index = 0;
		boolean done = false;
		String clause = "";
		Vector clauseVector = new Vector();
		String andCond = " AND ";
		String orCond = " OR ";
		int count = 0;
		if (completeFilter.length() > 0)
		{
			while(!done)
			{
				andIndex = -1;
				orIndex = -1;
				condition = "";
				clause = "";
				if (workedUptoIndex < completeFilter.length())
				{
					workingOnFilter = completeFilter.substring(workedUptoIndex,completeFilter.length());
					andIndex = workingOnFilter.indexOf(andCond);
					orIndex = workingOnFilter.indexOf(orCond);
					
					// When both connectors remain, whichever comes first splits the clause.
					if (andIndex >= 0 && orIndex >= 0) 
					{
						if (andIndex < orIndex)
						{
							index = andIndex;		
							condition = andCond;
						}
						else
						{
							index = orIndex;
							condition = orCond;
						}
					}
					else if (andIndex < 0 && orIndex < 0) 
					{
						// With no connector left, the rest becomes the last clause and the method
						// returns at once.
						done = true;
						count++;
						String[] clauseInfo = { count + "", workingOnFilter};
						clauseVector.add(clauseInfo);
						return clauseVector;
					}
					else if (andIndex < 0)
					{
						index = orIndex;
						condition = orCond;
					}
					else
					{
						index = andIndex;
						condition = andCond;
					}
					clause = workingOnFilter.substring(0,index+condition.length());
				}
				else 
				{
					// Reached only when the input ends right after a connector, leaving nothing to
					// add.
					done = true;
					continue;
				}
			
				count++;
				String[] clauseInfo = { count + "", clause};
				clauseVector.add(clauseInfo);
				// index is relative to workingOnFilter, so it is added to the offset already
				// consumed.
				workedUptoIndex = workedUptoIndex + index + condition.length();
			}
		}
		return clauseVector;
	}
	
	/**
	 * Combines the filter groups pairwise into a single group holding every
	 * combination of filters, and returns the distinct combinations.
	 */
	public static Vector generateFilterCombinations(Vector filterGroups)
	{
		// Each pass removes the first two groups and appends their cross product at the end,
		// leaving filterGroups with one group; with groups A, B and C the first pass leaves C and
		// AB, and the second combines C with AB, so C's fields come first in the joined strings.
		while (filterGroups.size() >= 2)
		{
			Vector v1 = (Vector)filterGroups.remove(0);
			Vector v2 = (Vector)filterGroups.remove(0);
		
			Vector newFilterGroup = new Vector();
			
			for (int n1 = 0; n1 < v1.size(); n1++)
			{
				String[] filter1 = (String [])v1.get(n1);
				for (int n2 = 0; n2 < v2.size(); n2++)
				{
					String[] filter2 = (String [])v2.get(n2);
					// Combined entries have three fields, filters, SQL fragments and table names;
					// the entity name and target class of the inputs are not carried over.
					String[] combiFilter = new String[3];
					combiFilter[0] = filter1[0] + FILTER_SEPARATOR + filter2[0];
					combiFilter[1] = filter1[1] + FILTER_SEPARATOR + filter2[1];
					combiFilter[2] = filter1[2] + FILTER_SEPARATOR + filter2[2];
					newFilterGroup.add(combiFilter);
				}
			}
			filterGroups.add(newFilterGroup);
		}	
		
		Vector finalCombs = new Vector();
		StringBuffer sb = new StringBuffer();
		// A single input group passes through with its original five-field arrays.
		if (filterGroups.size() > 0)
		{
			Vector firstGrp = (Vector)filterGroups.get(0);
			Set combs = new HashSet();
		
			for (int temp = 0; temp < firstGrp.size(); temp++)
			{	
				String[] tempArrObj = (String[])firstGrp.get(temp);

				// Deduplicates on the three fields concatenated without a separator, keeping the
				// first occurrence and the input order.
				sb.append(tempArrObj[0]).append(tempArrObj[1]).append(tempArrObj[2]);
		
				if (combs.add(sb.toString()))
				{
					finalCombs.add(tempArrObj);
					traceLogger.text(Level.DEBUG_MAX,CLASS_NAME, "generateFilterCombinations", "filters = " + tempArrObj[0] + ", SQLFragments = "+ tempArrObj[1] + ", entity tables = " + tempArrObj[2]);
				}

	            sb.delete(0, sb.length());
			}
			traceLogger.text(Level.DEBUG_MAX,CLASS_NAME, "generateFilterCombinations", "Total combinations = " + finalCombs.size());
			return finalCombs;
		}
		return finalCombs;
	}	
	
	
	
	/**
	 * Builds a parenthesised SQL from commonACIQuery with one branch per filter combination joined
	 * by UNION, and writes the branch count into noOfUnions[0].
	 */
	public static String getACIQuery(Connection conn, 
		Vector filterCombs, 
		CommonACIQuery commonACIQuery,
		Vector filterGroups, int[] noOfUnions)
	{
		final String thisMethod = "getACIQuery";
		String union = " UNION ";
		String user = " USER_";
		String userSelf = " USER_SELF_";
		String userSuper = " USER_SUPER_";
		String AND = " AND ";
		int noOfUnionsInt = 1;
		
		// First every filter in every group registers its tables with commonACIQuery, so each
		// toSQL call below includes them.
		Iterator itrFilterGroups = filterGroups.iterator();
		Iterator itrFilter = null;
		while (itrFilterGroups.hasNext())
		{
			Vector v = (Vector)itrFilterGroups.next();
			itrFilter = v.iterator();
			while (itrFilter.hasNext())
			{		
				 
				String[] filterArr = (String[])itrFilter.next();
				
				// Parsing, conversion and SQL errors for one filter are logged and that filter
				// adds no tables; the remaining filters still run.
				try
				{	
					// The default filter adds no tables
					if ( !filterArr[0].equalsIgnoreCase("Default"))
					{
						String tgtClass = null;
						
						// The marker "dummy" from retrieveFilterGroups means no target class,
						// which getFilterTableCollection receives as null.
						if (!filterArr[4].equalsIgnoreCase("dummy"))
						{
							tgtClass = filterArr[4];
						}
						Collection filterTables = getFilterTableCollection(filterArr[3], tgtClass, filterArr[0], conn);
						// A null collection, returned when the filter attributes are not all
						// mapped, adds no tables.
						if (filterTables == null)
						{
							traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "NULL collection found");
						}
						else
						{
							Iterator itrTables = filterTables.iterator();
							
							while(itrTables.hasNext())
							{
								String filterTable = (String)itrTables.next();
								commonACIQuery.addTable(filterTable,null);
							}
						}
					}
				}
				catch(com.ibm.itim.adhocreport.util.ldaptosql.FilterParsingException e)
				{
					traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, thisMethod,e, e.getMessage());
					messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
				}
				catch (com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException e)
				{
					traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, thisMethod,e, e.getMessage());
					messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
				}
				catch (SQLException e)
				{
					traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, thisMethod,e, e.getMessage());
					messageLogger.logError(CLASS_NAME, thisMethod, e.getMessage());
				}
			}
		}
		
		String entityTable = null;
		String filterStr = null;
		String sql = null;
		
		StringBuffer sb = new StringBuffer("( ");
		
		if (filterCombs.size() > 0)
		{
			for (int i = 0; i < filterCombs.size(); i++)
			{
				sb.append(" ( ").append(commonACIQuery.toSQL());
				
				String[] filterArr = (String[])filterCombs.get(i);
				
				// The three tokenizers advance in step, one token each per combined filter, so the
				// fields must hold the same number of parts.
				StringTokenizer filterTokenizer = new StringTokenizer(filterArr[0],FILTER_SEPARATOR);
				StringTokenizer sqlTokenizer = new StringTokenizer(filterArr[1],FILTER_SEPARATOR);
				StringTokenizer entityTableTokenizer = new StringTokenizer(filterArr[2],FILTER_SEPARATOR);
				
				while(filterTokenizer.hasMoreTokens())
				{
					// Doubling single quotes keeps the filter text a valid SQL literal.
					filterStr = replaceString(filterTokenizer.nextToken(), "'", "''");
					sql = sqlTokenizer.nextToken();
					entityTable = entityTableTokenizer.nextToken();
					// The filter is matched on three tables per entity: the table name prefixed
					// with USER_, USER_SELF_ and USER_SUPER_.
					sb.append(AND).append(user).append(entityTable).append(".filter").append(" = ").append("'" + filterStr + "'");
					sb.append(AND).append(userSelf).append(entityTable).append(".filter").append(" = ").append("'" + filterStr + "'");
					sb.append(AND).append(userSuper).append(entityTable).append(".filter").append(" = ").append("'" + filterStr + "'");
					
					// The marker DefaultSQL adds no extra condition.
					if (!sql.equalsIgnoreCase("DefaultSQL"))
					{
						sb.append(AND).append(sql);
					}
				}
				sb.append(" ) ");
				
				// Three combinations produce two UNION keywords and leave noOfUnionsInt at 3.
				if (i != (filterCombs.size() - 1))
				{
					sb.append(union);
					noOfUnionsInt++;
				}
			}
		}
		else
		{
			// With no combinations the common SQL stands alone and the count stays 1.
			sb.append(commonACIQuery.toSQL());
		}
		sb.append(" ) ");
		
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getACIQuery", "ACIQuery =" + sb.toString());
		noOfUnions[0] = noOfUnionsInt;

		return sb.toString();
	}	
	
	/**
	 * Retrieves the filters, entity (class),sqlfilter and the entity table, all grouped together.
	 * @param entities Vector of {entity name, table name} arrays
	 * @return Vector of grouped filters
	 * @throws SQLException
	 * @throws NamingException
	 */
	public static Vector retrieveFilterGroups(Vector entities) throws SQLException,NamingException
	{
		Vector filterGroups = new Vector();
		
		Connection conn = null;
		Statement stmt = null;
		String queryString = null;
		String TABLE_PREFIX = "USER_";

		try
		{
			boolean isEntity = false; //this will be set in case table is non ITIM

			conn = DBConnectionManager.getConnection();
		
			Iterator itrEntities = entities.iterator();
			while(itrEntities.hasNext())
			{
				String[] entityArr = (String[])itrEntities.next();	
				String entityName = entityArr[0];
				String tableName = entityArr[1];
				
				try
				{
					// Only tables that ITIMDBValues does not report as ITIM tables are read; an
					// SQLException here is logged and rethrown, ending the whole call.
					if (!ITIMDBValues.isITIMTable(tableName,conn))
					{
						isEntity = true;
					}
					else
					{
						isEntity = false;
					}
				}
				catch(SQLException e)
				{
					traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"retrieveFilterGroups",e,e.getMessage());
					throw e;
				}
				
				if (isEntity)
				{		
					Vector filterGrp = new Vector();
					
					// For these five entities the stored target class is read; others get the
					// literal 'dummy'.
					if (entityName.equalsIgnoreCase("Account") || 
						entityName.equalsIgnoreCase("Service") ||
						entityName.equalsIgnoreCase("Role") || 
						entityName.equalsIgnoreCase("OrganizationalContainer") || 
						entityName.equalsIgnoreCase("Person"))
					{
						// Rows come from the table name prefixed with USER_, for example
						// USER_PERSON for table PERSON.
						queryString = "SELECT DISTINCT FILTER, SQLFILTER, TARGETCLASS FROM " + TABLE_PREFIX + tableName;
					}
					else
					{
						queryString = "SELECT DISTINCT FILTER, SQLFILTER, 'dummy' FROM " + TABLE_PREFIX + tableName;
					}
					
					stmt = conn.createStatement();
					ResultSet rset = null;
					
					try
					{
						rset = stmt.executeQuery(queryString);
						while(rset.next())
						{
							// Each row becomes {filter, SQL filter, table name, entity name,
							// target class}, the layout getACIQuery indexes into.
							String[] filter = new String[5];
							filter[0] =  rset.getString(1); 
							filter[1] =  rset.getString(2);
							filter[2] =   tableName;
							filter[3] =   entityName;
							filter[4] = rset.getString(3);
							
							filterGrp.add(filter);
	                	
						}
						// Entities without rows add no group, so they take no part in the
						// combinations.
						if (filterGrp.size() > 0)
						{
							filterGroups.add(filterGrp);
						}
					}
					finally
					{
						DBConnectionManager.safeClose(rset);
						DBConnectionManager.safeClose(stmt);
					}
				}
			}
		}
		finally
		{
			// The connection fetched here is closed here, after each statement was closed in its
			// own loop pass.
			DBConnectionManager.safeClose(conn);
		}
		return filterGroups;
	}	

	/**
	 * To get the ReportSubType of a report.
	 * @param reportID Id of the report
	 * @return reportSubType
	 * @throws SQLException
	 * @throws NamingException
	 */
	public static String getReportSubType(int reportID) throws SQLException,NamingException
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		// Stays empty when no report has the given ID.
		String retValue = "";

		try
		{
			conn = DBConnectionManager.getConnection();
			stmt = conn.createStatement();
			String sqlQuery = " SELECT REPORTSUBTYPE FROM REPORT WHERE ID=" + reportID;
			resultSet = stmt.executeQuery(sqlQuery);

			if (resultSet.next())
			{
				retValue= resultSet.getString(1);				
			}
		}
		finally
		{
			// Closes the result set, statement and connection together.
			DBConnectionManager.safeClose(conn,stmt,resultSet);
		}
		return retValue;
	}
	
	/**
	 * ("cn", 64) gives "cn varchar(64)", while erpolicymembership expands to two columns:
	 * "member_name varchar(64), member_roledn varchar(64)".
	 */
	public static String getStageSubstring(String str,int sz)
	{
	    if(str.equalsIgnoreCase("erpolicymembership"))
	    {
	        str = "member_name varchar("+sz+")" + ", member_roledn"; 
	    }
	    return str+" varchar("+sz+")";
	}


	/**
	 * Reads all reports from the REPORT table.
	 * @return Vector of ReportWrapper objects
	 */
	public static Vector getReportList() throws SQLException, NamingException {
		// Owns this connection and closes it after the overload below reads the reports.
		Connection connection = DBConnectionManager.getConnection();
		Vector reportList = null; 	
				
		try
		{
			reportList = getReportList(connection);
		}
		finally
		{
			DBConnectionManager.safeClose(connection);
		}		
		return reportList;
	}
	
	public static Vector getReportList(Connection connection) throws SQLException {
		Vector reportList = new Vector();
		Statement statement = null;
		ResultSet resultSet = null;
		try
		{
			String queryString =
				"SELECT ID, TITLE, AUTHOR, REPORTCATEGORY, TYPE, REPORTSUBTYPE, EDITABLE, REPORT_SIZE, STYLESHEET_NAME FROM REPORT";
			statement = connection.createStatement();
			statement.execute(queryString);
			resultSet = statement.getResultSet();
	
			while (resultSet.next()) {
				// EDITABLE "Y" in any letter case marks the report editable.
				boolean isEditable = resultSet.getString(7).equalsIgnoreCase("Y");
				// Columns are passed in SELECT order; the caller keeps ownership of the
				// connection.
				ReportWrapper report =
					new ReportWrapper(
						resultSet.getInt(1) ,
						resultSet.getString(2),
						resultSet.getString(3),
						resultSet.getString(4),
						resultSet.getString(5), 
						resultSet.getString(6),  
						isEditable,
						resultSet.getInt(8),
						resultSet.getString(9));
				reportList.add(report);
			}			
		}
		finally
		{
			DBConnectionManager.safeClose(resultSet);
			DBConnectionManager.safeClose(statement);
		}
		return reportList;
	}

	
	public static Collection  getCategories()
	{
		// A new Vector on each call with five category keys in fixed order, so callers may change
		// it freely.
		Collection retval = new Vector(); 
		
		retval.add("accessReports");
		retval.add("customReports");
		retval.add("individualReports");
		retval.add("serviceReports");
		retval.add("workflowReports");
 
		return retval;
	}
 
	/**
	 * Tries the adhoc, message, label and custom label bundles in turn, treating a result equal to
	 * the key as a miss; when every bundle misses, the last lookup's result is returned.
	 */
	public static String getLabel(String key, Locale locale)
	{
		String label = null;
 
		I18NMessage messages = new I18NMessage(locale,I18NMessage.ADHOC_BUNDLE);
		label = messages.getMessage(key);
 
		if(label.equals(key))
		{
			messages = new I18NMessage(locale,I18NMessage.MESSAGE_BUNDLE);
			label = messages.getMessage(key);
 
			if(label.equals(key))
			{
				messages = new I18NMessage(locale,I18NMessage.LABEL_BUNDLE);
				label = messages.getMessage(key);
 
				if(label.equals(key))
				{
					messages = new I18NMessage(locale,I18NMessage.CUSTOM_LABEL_BUNDLE);
					label = messages.getMessage(key);
				}
			}
		}
		return label;
	}
 
	public static String getCustomLabelForACITarget(AuthenticationObject signedToken, String target, Locale locale)
	{
		I18NMessage custom_labels = new I18NMessage(locale, I18NMessage.CUSTOM_LABEL_BUNDLE);
		String customLabel = custom_labels.getMessage(target);
 
		// Without a custom label, the target class is mapped to a profile name and that name is
		// looked up through getLabel.
		if(customLabel.equals(target)) {
	      customLabel = getProfileName(signedToken, target);
	      customLabel = getLabel(customLabel, locale);
		}
		// append a right-to-left mark
		customLabel = customLabel + "\u200F";
		return customLabel;
	}
 
	private static String getProfileName(AuthenticationObject signedToken, String target) {
	  	  String profileName = "";
	    	  
		  // Four auxiliary classes map straight to categories; any other class resolves through
		  // its profile in the tenant, and "" when none exists.
		  Map auxClassToCcategoryMap = new HashMap(4);
    	  auxClassToCcategoryMap.put("erAccountItem", "Account");
    	  auxClassToCcategoryMap.put("erPersonItem", "Person");
    	  auxClassToCcategoryMap.put("erBPPersonItem", "BPPerson");
    	  auxClassToCcategoryMap.put("erServiceItem", "Service");    	   	  
    	  
    	   profileName = (String) auxClassToCcategoryMap.get(target);
    	  
		  if (profileName == null) {
		    ObjectProfile entityProfile = ProfileLocator.getProfileByClass(signedToken.getTenantDN(), target);
		    
		    if(entityProfile != null)
		    	profileName = entityProfile.getName();
		    else
		    	profileName = ""; 
		  }
		  return profileName;
	}	
	
	/**
	 * Returns true when the first character is in the start set or any later one is in the general
	 * set; with the defaults "1abc" and "a b" are rejected, "a_b" is accepted, and an empty string
	 * is accepted.
	 */
	public static boolean checkForSpecialCharacters(String entityAttribute)
	{
		final String thisMethod = "checkForSpecialCharacters";
		String invalidChars = "~!@#%^&*()+{}|:\"<>? -=[]\\;',./";
		String invalidCharsForStart = "~!@#$%^&*()_+{}|:\"<>? -=[]\\;',./0123456789";
		
		try 
		{
			// A missing property or read failure keeps the built-in list.
			invalidChars = PropertiesManager.gInstance().getProperties("adhoc.properties").getProperty(DISALLOWED_CHARS);
			if (invalidChars == null) invalidChars = "~!@#%^&*()+{}|:\"<>? -=[]\\;',./";
		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
		}
		
		try 
		{
			invalidCharsForStart = PropertiesManager.gInstance().getProperties("adhoc.properties").getProperty(DISALLOWED_CHARS_FOR_START);
			if (invalidCharsForStart == null) invalidCharsForStart = "~!@#$%^&*()_+{}|:\"<>? -=[]\\;',./0123456789";
		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
		}

		for (int i = 0; i < entityAttribute.length(); i++)
		{
			char ch = entityAttribute.charAt(i);
			if (i == 0)
			{
				if (invalidCharsForStart.indexOf(ch) != -1) return true;
			}
			else
			{
				if (invalidChars.indexOf(ch) != -1) return true;
			}
		}
		return false;
	}
	
	public static boolean checkIfSQLKeyword(String entityAttribute)
	{
		final String thisMethod = "checkIfSQLKeyword";
		String keyWords = null;
		
		try 
		{
			keyWords = PropertiesManager.gInstance().getProperty("adhoc.properties", KEYWORDS);
		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
		}
		
		if (keyWords == null) keyWords = "ALL ADD ALTER BACKUP BEGIN BY BULK CASCADE CHECK CHECKPOINT CLUSTORED COLUMN CREATE CURRENT DUMMY DOMAIN DELETE DEFAULT DISTINCT DROP FORIGN FROM GROUP IDENTITY IDENTITY_INSERT IDENTITYCOL INSERT IN LIKE SET SELECT TABLE VALUES ORDER UID WHERE ";
		
		if (keyWords != null)
		{
			// Spaces around both sides make only whole words match, and lowercasing both ignores
			// case: "select" and "Order" return true, "sel" does not.
			String paddedName = " " + entityAttribute.toLowerCase() + " ";
			String paddedKeyWords = " " + keyWords.toLowerCase() + " ";
			if (paddedKeyWords.indexOf(paddedName) != -1) return true;	
		}
		return false;
	}	
	
	public static String getHelpTopic(int reportId)
	{
		// Maps known report IDs to help topic keys; any other ID returns null.
		switch (reportId)
		{
			case Constants.POLICY_REPORT_ID:
				return "POLICY_REPORT_USER_INPUT";
			case Constants.CRYSTAL_INDIVIDUAL_ACCOUNT_REPORT_ID:
				return "INDIVIDUAL_ACCOUNT_REPORT_USER_INPUT";
			case Constants.CRYSTAL_INDIVIDUAL_ACCOUNT_REPORT_BY_ROLE_ID:
				return "INDIVIDUAL_ACCOUNT_REPORT_BY_ROLE_USER_INPUT";
			case Constants.CRYSTAL_SUMMARY_OF_ACOCUNTS_ID:
				return "SUMMARY_OF_ACOCUNTS_USER_INPUT";
 			case Constants.CRYSTAL_POLICIES_GOVERNING_ROLE_ID:
				return "POLICIES_GOVERNING_ROLE_USER_INPUT";
			case Constants.CRYSTAL_SERVICES_GRANTED_TO_INDIVIDUAL_ID:
				return "SERVICES_GRANTED_TO_INDIVIDUAL_USER_INPUT";
			case Constants.CRYSTAL_ACCOUNT_OPERATIONS_ID:
				return "ACCOUNT_OPERATIONS_USER_INPUT";
			case Constants.CRYSTAL_ACCOUNT_OPERATION_BY_INDIVIDUAL_ID:
				return "ACCOUNT_OPERATION_BY_INDIVIDUAL_USER_INPUT";
			case Constants.CRYSTAL_APPROVALS_AND_REJECTIONS_ID:
				return "APPROVALS_AND_REJECTIONS_USER_INPUT";
			case Constants.CRYSTAL_PENDING_APPROVALS_ID:
				return "PENDING_APPROVALS_USER_INPUT";
			case Constants.CRYSTAL_SUSPENDED_ACCOUNTS_ID:
				return "SUSPENDED_ACCOUNTS_USER_INPUT";
			case Constants.CRYSTAL_SUSPENDED_INDIVIDUALS_ID:
				return "SUSPENDED_INDIVIDUALS_USER_INPUT";
			case Constants.CRYSTAL_SERVICES_ID:
				return "SERVICES_USER_INPUT";
			case Constants.CRYSTAL_OPERATION_REPORT_ID:
				return "OPERATION_REPORT_USER_INPUT";
			case Constants.CRYSTAL_REJECTED_REPORT_ID:
				return "REJECTED_REPORT_USER_INPUT";
			case Constants.CRYSTAL_USER_REPORT_ID:
				return "USER_REPORT_USER_INPUT";
			case Constants.CRYSTAL_ACCOUNT_REPORT_ID:
				return "ACCOUNT_REPORT_USER_INPUT";
			case Constants.CRYSTAL_DORMANT_ACCOUNTS_ID:
				return "DORMANT_ACCOUNTS_USER_INPUT";
			default:
				return null;
		}
 	}
	
	/**
	 * Finds the ColumnWrapper whose table and column, or entity and attribute, match ignoring
	 * case, and returns its entity and attribute; with no match, table and col come back
	 * unchanged. HashMap order is unspecified, so when several wrappers match, which one wins is
	 * not fixed.
	 */
	public static String[] getEntityAttrib(String table, String col, HashMap columnsMap)
	{
		String[] retval = new String[2];
		retval[0] = table;
		retval[1] = col;
		Set entrySet = columnsMap.entrySet();
		Iterator itrEntries = entrySet.iterator();
		while(itrEntries.hasNext())
		{
			Map.Entry entry = (Map.Entry)itrEntries.next();
			Collection c = (Collection)entry.getValue();
			Iterator itrColumns = c.iterator();
			while(itrColumns.hasNext())
			{
				ColumnWrapper cw = (ColumnWrapper)itrColumns.next();
				if ((cw.getTableName().equalsIgnoreCase(table) && cw.getColumnName().equalsIgnoreCase(col)) ||
					(cw.getEntityName().equalsIgnoreCase(table) && cw.getAttributeName().equalsIgnoreCase(col)))
				{
					retval[0] = cw.getEntityName();
					retval[1] = cw.getAttributeName();
					return retval;
				}
			}
		}
		return retval;
	}

	/**
	 * ignoreCase contains
	 */
	public static boolean containsIgnoreCase(Collection c, String str)
	{
		// Elements that are not Strings are skipped, and a null str never matches, since
		// equalsIgnoreCase(null) is false.
		String elemStr = "";
		Iterator itrElems = c.iterator();
		while(itrElems.hasNext())
		{
			Object element = itrElems.next();
			if (element instanceof String)
			{
				elemStr = (String)element;
				if (elemStr.equalsIgnoreCase(str))
				{
					return true;
				}
			}
		}
		return false;
	}
}
