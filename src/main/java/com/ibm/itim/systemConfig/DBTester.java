package com.ibm.itim.systemConfig;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;

/**
 *      DBTester tests the connection to the ITIM Database.<br>
 *
 *      DBTester has two modes, default and silent. In default mode, it will pop up 
 *                              a info dialog when a test fails. In silent mode, it 
 *                              will print out an info message if a test fails.
 */
public class DBTester {
	private static final String DB_CONNECTION_FAILED 	= "DBTester.DB_CONNECTION_FAILED";
	private static final String MESSAGE_TITLE 					= "MESSAGE_TITLE";

	/**
	 * Test a database <i>Default</i> Connection for <tt>Cloudscape</tt> and <tt>DB2</tt>
	 * database type. It can be used with ITIMConfig.getDatabaseType() and
	 * ITIMConfig.getDatabaseConnectionProperty() defined in
	 * <br><tt>configuration.ldif</tt>
	 *
   	 * @param url				    a database url of the form 
   	 *							   jdbc:<i>subprotocol</i>:<i>subname</i>
   	 
   	 * @param strDbType 		A database type. Predefined value can be CLOUDSCAPE or DB2
   	 
   	 * @param strDbAlias     A datbase alias name
   	 
   	 * @param strDbUser		a database user name on whose behalf the connection is being made
	 * @param strUserPassword	the user's password
	 * @return true if the test passes; otherwise false if the test fails
	 */
	static public boolean databaseConnectionTest(String url, 
	              																String strDbType,
                        											    String strDbAlias,
                        											    String strDbUser,
	                      												String strUserPassword){

    return databaseConnectionTest(url,strDbType,strDbAlias,
                                  strDbUser,strUserPassword,false);   
	}
    
    /**
     * Test a database <i>Default</i> Connection for <tt>Cloudscape</tt> and <tt>DB2</tt>
     * database type. It can be used with ITIMConfig.getDatabaseType() and
     * ITIMConfig.getDatabaseConnectionProperty() defined in
     * <br><tt>configuration.ldif</tt>
     *
     * @param url                   a database url of the form 
     *                              jdbc:<i>subprotocol</i>:<i>subname</i>
       
     * @param strDbType     A database type. Predefined value can be CLOUDSCAPE or DB2
       
     * @param strDbAlias     A datbase alias name
       
     * @param strDbUser     a database user name on whose behalf the connection is being made
     * @param strUserPassword    the user's password
     * @param isSilent - a silent test. If true, no message dialog will pop up, only
     *                         info messages will be printed out to System.out.         
     * 
     * @return true if the test passes; otherwise false if the test fails
     */
    static public boolean databaseConnectionTest(String url, 
                                                String strDbType,
                                                String strDbAlias,
                                                String strDbUser,
                                                String strUserPassword,
                                                boolean isSilent) {
        boolean bRet = false;               
            
            try {
                // strDbType is dereferenced before the try block's work, so a null type throws
                // NullPointerException, which the catch below turns into a failure message and
                // false.
                if (strDbType.equals("CLOUDSCAPE")) {
                    // Cloudscape connects with the URL alone, so any user name or password passed
                    // in is ignored on this branch.
                    String strConnection= url;
                    Connection con 
                    = DriverManager.getConnection(strConnection);
                    // The connection is opened only to prove it can be made and is closed at once.
                    con.close();  
                } else {
                    Connection con 
                    = DriverManager.getConnection(url,
                                                  strDbUser,
                                                  strUserPassword);
                    con.close();  
                }
                
                // Reached only when getConnection and close both returned without throwing.
                bRet = true;
                
            } catch (Exception e) {
                // promt failure message
               String[] strArrayExceptionMsg = {e.getMessage()};
               // The exception text is passed as the first substitution argument of the
               // DB_CONNECTION_FAILED message.
               String strMsg 
               = Config.getErrorMessage(DB_CONNECTION_FAILED, strArrayExceptionMsg);
                String strTitle = Config.getLabel(MESSAGE_TITLE);
                // Silent mode prints to System.out instead of opening a dialog, so it can run with
                // no display.
                if(isSilent) {
                    System.out.println("---- " + strMsg);
                } else { 
                   // A null parent centres the dialog on the screen; the call blocks until the
                   // user dismisses it.
                   JOptionPane.showMessageDialog(null,
                                            strMsg,
                                            strTitle,
                                            JOptionPane.INFORMATION_MESSAGE);                    
                }
            } 
            
        return bRet;
	}
	
	/**
	 * Test whether <tt>DB2</tt> database has ALL needed tables exist or not. 
	 * 
	 * <br>Currently, only check the <tt>ACTIVITY</tt> table in <tt>ENROLE</tt> schema 
	 * that is owned by DB2 database instance. 
	 * 
   	 * @param url	a database url of the form 
   	 *			jdbc:<i>subprotocol</i>:<i>subname</i>
   	 * @param strDbUser	a database user name on whose behalf the connection is being made
	 * @param strUserPassword	the user's password
	 * @return true if the test passes; otherwise false if the test fails   
	 */
	static public boolean hasTables(String url, 
	              												String strDbUser,
	                      									String strUserPassword){
		// Every failure, including a null URL or a driver that cannot be found, ends as false with
		// no message.
		boolean bRet = false;				  
			try {
			   Connection con = DriverManager.getConnection(
			                                                  url,
			                                                  strDbUser,
			                                                  strUserPassword );
												                                  	                                  
			   DatabaseMetaData dbMetaData = con.getMetaData();
	       // The user name, product name and version are read but not used by the result.
	       String userName = dbMetaData.getUserName();
	       String productName = dbMetaData.getDatabaseProductName();
	       String productVersion = dbMetaData.getDatabaseProductVersion();
	       		
		     // Both patterns are matched as the driver's metadata patterns, so "_" and "%" in them
		     // act as wildcards and the match follows the database's stored case of names.
		     ResultSet tablesResultSet = dbMetaData.getTables(
			                                  null/*catalog name */,
			                                  "ENROLE"/*schema pattern*/,
			                                  "ACTIVITY"/*table name pattern*/,
			                                  null/*table type pattern, */);
			   // One matching row is enough; the result does not depend on how many tables match.
			   boolean b = tablesResultSet.next();
			   if(b) {
			   	 bRet = true;
			   }
			   
			   // close is skipped when an exception is thrown earlier in the try block.
			   con.close();  
			   
			} catch (SQLException e) {
				 bRet = false; 
			} catch (Exception e) {
				 bRet = false;	
			} 			
		return bRet;
	}	
	
	
	
	/**
	 * Test whether the given table exists in the <tt>ENROLE</tt> schema 
	 * of a <tt>DB2</tt> database. 
	 * 
   	 * @param strTableName	the table name pattern to look for
   	 * @param url		a database url of the form 
   	 *				jdbc:<i>subprotocol</i>:<i>subname</i>
   	 * @param strDbUser	a database user name on whose behalf the connection is being made
	 * @param strUserPassword	the user's password
	 * @return true if the test passes; otherwise false if the test fails   
	 */
	static public boolean existTable(String strTableName,
		String url, 
	              					String strDbUser,
	                      			String strUserPassword){
		// A null or wildcard strTableName is passed straight to getTables as the pattern, so it
		// may match any table in ENROLE.
		boolean bRet = false;				  
			try {
			   Connection con = DriverManager.getConnection(
			                                                  url,
			                                                  strDbUser,
			                                                  strUserPassword );
												                                  	                                  
			   DatabaseMetaData dbMetaData = con.getMetaData();
	       String userName = dbMetaData.getUserName();
	       String productName = dbMetaData.getDatabaseProductName();
	       String productVersion = dbMetaData.getDatabaseProductVersion();
	       		
		     // The schema is fixed to ENROLE; only the table name varies with the argument.
		     ResultSet tablesResultSet = dbMetaData.getTables(
			                                  null/*catalog name */,
			                                  "ENROLE"/*schema pattern*/,
			                                  strTableName/*table name pattern*/,
			                                  null/*table type pattern, */);
			   boolean b = tablesResultSet.next();
			   if(b) {
			   	 bRet = true;
			   }
			   
			   con.close();  
			   
			} catch (SQLException e) {
				 bRet = false; 
				 	
			} catch (Exception e) {
				 bRet = false;	
			} 			
		return bRet;
	}
		
	
	/**
	 * Test whether <tt>Oracle</tt> database has ALL needed tables exist or not. 
	 * 
	 * <br>Currently, only check the <tt>ACTIVITY</tt> table in <tt>ENROLE</tt> schema 
	 * that is owned by Oracle database instance. 
	 * 
	 * 
   	 * @param url	a database url of the form 
   	 *				jdbc:<i>subprotocol</i>:<i>subname</i>
   	 * @param strDbUser	a database user name on whose behalf the connection is being made
	 * @param strUserPassword	the user's password
	 * @return true if the test passes; otherwise false if the test fails   
	 */
	static public boolean hasOracleTables(String url, 
	              												String strDbUser,
	                      									String strUserPassword){
		// This body is the same as hasTables; only the name and documentation differ.
		boolean bRet = false;				  
			try {
			   Connection con = DriverManager.getConnection(
			                                                  url,
			                                                  strDbUser,
			                                                  strUserPassword );
												                                  	                                  
			   DatabaseMetaData dbMetaData = con.getMetaData();
	       String userName = dbMetaData.getUserName();
	       String productName = dbMetaData.getDatabaseProductName();
	       String productVersion = dbMetaData.getDatabaseProductVersion();
	       		
		     ResultSet tablesResultSet = dbMetaData.getTables(
			                                  null/*catalog name */,
			                                  "ENROLE"/*schema pattern*/,
			                                  "ACTIVITY"/*table name pattern*/,
			                                  null/*table type pattern, */);
			   boolean b = tablesResultSet.next();
			   if(b) {
			   	 bRet = true;
			   }
			   
			   con.close();  
			   
			} catch (SQLException e) {
				 bRet = false; 	
			} catch (Exception e) {
				 bRet = false;	
			} 			
		return bRet;
	}	
	
	
	/**
	 * Test whether the given table exists in the <tt>ENROLE</tt> schema 
	 * of an <tt>Oracle</tt> database. 
	 * 
   	 * @param strTableName	the table name pattern to look for
   	 * @param url		a database url of the form 
   	 *				jdbc:<i>subprotocol</i>:<i>subname</i>
   	 * @param strDbUser	a database user name on whose behalf the connection is being made
	 * @param strUserPassword	the user's password
	 * @return true if the test passes; otherwise false if the test fails   
	 */
	static public boolean existOracleTable(String strTableName,
		String url, 
	              					String strDbUser,
	                      			String strUserPassword){
		// This body is the same as existTable; the Oracle name changes nothing in the lookup.
		boolean bRet = false;				  
			try {
			   Connection con = DriverManager.getConnection(
			                                                  url,
			                                                  strDbUser,
			                                                  strUserPassword );
												                                  	                                  
			   DatabaseMetaData dbMetaData = con.getMetaData();
	       String userName = dbMetaData.getUserName();
	       String productName = dbMetaData.getDatabaseProductName();
	       String productVersion = dbMetaData.getDatabaseProductVersion();
	       		
		     ResultSet tablesResultSet = dbMetaData.getTables(
			                                  null/*catalog name */,
			                                  "ENROLE"/*schema pattern*/,
			                                  strTableName/*table name pattern*/,
			                                  null/*table type pattern, */);
			   boolean b = tablesResultSet.next();
			   if(b) {
			   	 bRet = true;
			   }
			   
			   con.close();  
			   
			} catch (SQLException e) {
				 bRet = false; 	
			} catch (Exception e) {
				 bRet = false;	
			} 			
		return bRet;
	}

}
