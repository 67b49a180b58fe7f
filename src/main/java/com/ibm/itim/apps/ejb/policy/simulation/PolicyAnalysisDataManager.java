/*
 * Deletes policy analysis rows whose last access is older than a given number of minutes, inside a
 * global transaction, and clears the policy object cache when any row was removed. One shared
 * instance from getInstance runs cleanupPolicyAnalysis. That method calls getConnection to learn
 * the database type and picks the matching DELETE text. It then closes the statement and
 * connection before it commits or rolls back.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.policy.dynanalysis.PolicyCacheMaintenanceImpl;
import com.ibm.itim.transaction.UserTransactionManager;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.transaction.SystemException;

/**
 * This is a singleton class that cleans up the Policy Analysis data tables.
 */
public class PolicyAnalysisDataManager {
	
	private static PolicyAnalysisDataManager instance = null;
	
	private final static String POLICY_PREVIEW_TABLE_NAME = 
		new StringBuffer().append(DBConnectionManager.DBOWNER)
    .append(".POLICY_ANALYSIS")
    .toString();

	/** Class name for logging */
	private final static String CLASS_NAME = PolicyAnalysisDataManager.class.getName();
	
	/** Diagnostic trace log */
	private final static PDLogger traceLogger = JLogUtil.getTraceLogger( CLASS_NAME );
	
	/**
	 * Written by getConnection on each cleanup, so the SQL choice in cleanupPolicyAnalysis follows
	 * the type read just before it.
	 */
	private String dbType = "";
	
	/**
	 * Passed to the transaction begin call; evaluates to 600.
	 */
	private int t_timeout = 10 * 60; //Ten minutes
	
	private PolicyAnalysisDataManager() {
		super();
	}
	
	/**
	 * Returns an instance of a PolicyAnalysisDataManager.
	 */
	public static PolicyAnalysisDataManager getInstance() {
		if(instance == null) {
			synchronized(PolicyAnalysisDataManager.class) {
				// Checked again under the lock so that a thread which waited here does not build a
				// second instance.
				if(instance == null) {
					instance = new PolicyAnalysisDataManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Synchronized, so two cleanups on the shared instance run one after the other; idleTime is
	 * bound as the minute count, so 30 deletes rows last accessed more than 30 minutes ago.
	 */
	public synchronized void cleanupPolicyAnalysis(int idleTime) 
  throws SQLException, NamingException{
	  
		UserTransactionManager txMgr = null;
	      
		try {
      //The delete below runs in a global transaction
      txMgr = new UserTransactionManager(true); 
      txMgr.begin(t_timeout);
	      
      Connection conn = null;
      PreparedStatement ps = null;
      boolean commitTx = false;
	        
      try {
        conn              = getConnection();
        
        // The four branches differ only in how they subtract the minutes; the Oracle and SQL forms
        // divide by 1440, the minutes in a day, to turn the count into days.
        String sqlString = "";
        // Other database types (the generic one) take the interval in minutes as MariaDB writes it.
        if (dbType.equals("DB2"))
          sqlString = "DELETE FROM " + POLICY_PREVIEW_TABLE_NAME + " WHERE " +
              "LAST_ACCESSED" +
              " < (CURRENT TIMESTAMP - ? MINUTES)";
        else if (dbType.equals("ORACLE"))
          sqlString = "DELETE FROM " + POLICY_PREVIEW_TABLE_NAME + " WHERE " +
              "LAST_ACCESSED" +
              " < (SELECT SYSTIMESTAMP - (?/1440) FROM Dual)";
        else if (dbType.equals("SQL"))
          sqlString = "DELETE FROM " + POLICY_PREVIEW_TABLE_NAME + " WHERE " +
              "LAST_ACCESSED" +
              " < (CURRENT_TIMESTAMP - ?/1440)";
        else
          sqlString = "DELETE FROM " + POLICY_PREVIEW_TABLE_NAME + " WHERE " +
              "LAST_ACCESSED" +
              " < (CURRENT_TIMESTAMP - INTERVAL ? MINUTE)";

        ps = conn.prepareStatement(sqlString);
        ps.setInt(1, idleTime);
        
        if (ps.executeUpdate() == 0) {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "cleanupPolicyAnalysis", "No session found");
        } else {
        	//Delete the object cache that is associated with all the Policy Analysis rows
        	// that have been timed out
        	PolicyCacheMaintenanceImpl policyCacheHandler = new PolicyCacheMaintenanceImpl();
          policyCacheHandler.clearCache();
        }
        // Reached only if the delete and any cache clear succeed; an exception leaves it false, so
        // the finally block rolls back.
        commitTx = true;
        
      } finally {
        cleanup(conn, ps);
        if (txMgr != null) {
          if (commitTx)
            txMgr.commit();
          else
            txMgr.rollback();
        }
	      }
      } catch (NamingException e) {
        // A NamingException from getConnection ends up here and is only traced, while an
        // SQLException goes on to the caller after the rollback.
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "cleanupPolicyAnalysis", e);
      } catch (SystemException e) {
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "cleanupPolicyAnalysis", e);
      }
	}
	
  /**
   * Cleans up resources, closes the connection and JDBC resources.
   */
  private void cleanup(Connection conn, PreparedStatement ps) {
    // Each close has its own try, so a failing statement close still lets the connection close.
    try {
        if ( ps != null )
            ps.close();
    } catch (Exception e) {
     // ignore 
    }
    try {
        if (conn != null)
            conn.close();
    } catch (Exception e) {
        // ignore
    }
  }

  private Connection getConnection() throws SQLException, NamingException {
    dbType = DBConnectionManager.getDatabaseType();
    return DBConnectionManager.getConnection();
  }
  
}
