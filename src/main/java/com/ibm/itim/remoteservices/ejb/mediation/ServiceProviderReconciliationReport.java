package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.transaction.UserTransactionManager;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This class collects and formats reconciliation results for an
 * entire service provider.
 */

class ServiceProviderReconciliationReport implements Serializable
{
	/**
	 * Number of account rows sent per JDBC batch when adhoc.properties has no sqlBatchSize, or a
	 * zero or negative one.
	 */
	private static final int DEFAULT_BATCH_SIZE = 10;
	
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( ServiceProviderReconciliationReport.class );
    private static final String CLASS_NAME = ServiceProviderReconciliationReport.class.getName();
    
    // key values
    private String reconID;         // reconciliation ID string for this run.
    private String serviceDN;       // Provider to which this report applies
    
    // time stamps
    private Timestamp startTime;
    private Timestamp endTime;
    
    // counts
    private transient int entriesProcessedCount = 0;
    /**
     * Counters are transient and unsynchronized, so they are lost on serialization and concurrent
     * increments can be dropped; only the values held when save() runs reach the RECONCILIATION
     * row.
     */
    private transient int ownedAccountsCount = 0;
    private transient int policyViolationsCount = 0;
    private transient int localAccountsCount = 0;
    /**
     * Counted but never written by save(); the RECONCILIATION insert has no column for removed
     * local accounts.
     */
    private transient int removedLocalAccountsCount = 0;
    
    // account-specific processing info
    private Collection/*<ReconciliationAccountEntry>*/ processedEntries = new Vector();
      
    /**
     * Placeholder order must match the setX calls in save(): id, service DN, start, end, then the
     * four counts.
     */
    private String  reconTableStmt = "INSERT INTO RECONCILIATION " + 
        "(RECONID, SERVICEDN, STARTED, COMPLETED, " + 
        "PROCESSEDACCOUNTS, TIMUSERACCOUNTS, POLICYVIOLATIONS, LOCALACCOUNTS) "+
        "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    
    
    /**
     * Placeholder order must match the setString calls in writeEntries(); the reconciliation ID is
     * repeated on every row.
     */
    private String reconInfoTableStmt = "INSERT INTO RECONCILIATION_INFO " +
        "(RECONID, ACCOUNTID, POLICYCOMPLIANCESTATUS, USERNAME, OPERATION, REMARKS) " +
        "VALUES (?, ?, ?, ?, ?, ?)";
       
    
    /**
     * Constructor
     */
    ServiceProviderReconciliationReport( String reconID, String serviceDN )
    {
        // shift the current time by the raw offset of the default time zone.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();

        cal.setTimeZone(tz);
        long rawOffset = tz.getRawOffset();
        
        long time = System.currentTimeMillis();
        
        // The stored start time is the current instant minus the raw offset, e.g. at UTC+2 the
        // offset is 7,200,000 ms, so 14:00 local is stored as 12:00. Daylight saving is not
        // included in the raw offset.
        this.startTime = new Timestamp( time - rawOffset );

        this.reconID = reconID;
        this.serviceDN = serviceDN;
    }
    
    
    /**
     * Sets the time when reconciliation completed for the service provider.
     */
    synchronized void setEndTime( long endTime )
    {
        final String thisMethod="setEndTime"; 
        // shift the given time by the raw offset of the default time zone.
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();

        cal.setTimeZone(tz);
        long rawOffset = tz.getRawOffset();

        // Same shift as the start time, so both columns share one reference. If this is never
        // called, endTime stays null and a null COMPLETED value is written.
        this.endTime = new Timestamp( endTime - rawOffset );
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, this.endTime.toString());
    }
    
    
    /**
     * Adds an account-level entry to the report.
     * @param entry
     */
    synchronized void addProcessedEntry( ReconciliationAccountEntry entry )
    {
        processedEntries.add( entry );
    }

    
    void incrementEntriesProcessed()
    {
        entriesProcessedCount++;
    }
    
    
    void incrementOwnedAccounts()
    {
        ownedAccountsCount++;
    }
    
    
    void incrementPolicyViolationsCount()
    {
        policyViolationsCount++;
    }


    void incrementLocalAccountsCount()
    {
        localAccountsCount++;
    }
    
    
    void incrementRemoveLocalAccountsCount()
    {
        removedLocalAccountsCount++;
    }

    
    /**
     * Saves this report into the database.
     */
    synchronized void save()
    {
        final String thisMethod = "save";
        
        Connection connection = null;
        PreparedStatement stmt = null;
        UserTransactionManager transaction = null;
        boolean bInTransaction = false;
    	// Starts at the default so a missing properties file or missing key still yields a usable
    	// size. A non-numeric value throws NumberFormatException, which the IOException handler
    	// does not catch.
    	int batchSize = DEFAULT_BATCH_SIZE;
                
    	try
		{
			Properties reconProps = PropertiesManager.gInstance().getProperties("adhoc.properties"); //$NON-NLS-1$
			String sqlBatchSizeProp = reconProps.getProperty("sqlBatchSize"); //$NON-NLS-1$
			if (sqlBatchSizeProp != null)
			{
				batchSize = Integer.parseInt(sqlBatchSizeProp);
				if (batchSize <= 0)
					batchSize = DEFAULT_BATCH_SIZE;
			}
		}
		catch (IOException e)
		{ // do nothing leave batch size with default value
		}
        
        try
        {
            transaction = new UserTransactionManager();
            transaction.begin();
            bInTransaction = true;
            
            // The connection is taken after the transaction begins so that both inserts commit or
            // roll back together.
            connection = DBConnectionManager.getConnection();
            
            // write the main report table entry
            stmt = connection.prepareStatement( reconTableStmt );
            stmt.setString(1, this.reconID );
            stmt.setString(2, this.serviceDN );
            stmt.setTimestamp(3, this.startTime );
            stmt.setTimestamp(4, this.endTime );
            stmt.setInt(5, this.entriesProcessedCount );
            stmt.setInt(6, this.ownedAccountsCount );
            stmt.setInt(7, this.policyViolationsCount );
            stmt.setInt(8, this.localAccountsCount );
            stmt.executeUpdate();
            // Each statement is closed as soon as it is used. The finally block closes stmt again,
            // so the close call must tolerate an already closed statement.
            DBConnectionManager.safeClose( stmt );
            
            // write info for each account processed
            stmt = connection.prepareStatement( reconInfoTableStmt );
            writeEntries( stmt, this.processedEntries, batchSize );            
            DBConnectionManager.safeClose( stmt );
            
            transaction.commit();
            // Cleared only after a successful commit; any earlier failure leaves it true so that
            // finally rolls back.
            bInTransaction = false;
        }
        catch( Exception e )
        {
            // Failures are logged and swallowed; callers cannot tell whether the report was saved.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
                    new StringBuffer().append("unable to write reconciliation report, message: ").append(e.getMessage()).toString());
        }
        finally
        {
            // The connection is closed before the rollback, so rollback must not depend on this
            // connection handle staying open.
            DBConnectionManager.safeClose( stmt );
            DBConnectionManager.safeClose( connection );
            
            if( bInTransaction )
            {
                try
                {
                    transaction.rollback();
                }
                catch( Throwable e )
                {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, "transaction rollback failed");
                }
            }
        }
    }
    
    
    /**
     * Iterates through all of the given account entries and sets up
     * PreparedStatement values for them and executes them in batches.
     * 
     * @param stmt A PreparedStatement that can be set up with the values for the entry.
     * @param entries a collection of ReconciliationAccountEntry objects containing the data 
     * to be written.
     * @param batchSize the number of entries executed per batch.
     * @throws SQLException if there is a problem writing the provided data,
     * or if the given PreparedStatement is not value obtained from a currently-open
     * database connection.
     */
    private void writeEntries( PreparedStatement stmt, Collection/*<ReconciliationAccountEntry>*/ entries, int batchSize ) throws SQLException
    {
        // A null statement or null collection writes nothing, and an empty collection never runs a
        // batch.
        if( stmt == null || entries == null )
            return;
        
        int i = 0;
        for(Iterator itr = entries.iterator(); itr.hasNext();)
        {
            ReconciliationAccountEntry entry = (ReconciliationAccountEntry)itr.next();
     
            stmt.setString(1, this.reconID );
            stmt.setString(2, entry.getAccountID() );
            stmt.setString(3, entry.getPolicyComplianceStatus() );
            stmt.setString(4, entry.getUserName());
            stmt.setString(5, entry.getOperation() );
            stmt.setString(6, entry.getRemarks() );
            stmt.addBatch();
			// Flushes every batchSize rows and after the last row. With 25 entries and size 10,
			// batches of 10, 10 and 5 are executed.
			if ((++i == batchSize) || !(itr.hasNext())) {
				stmt.executeBatch();
				i = 0;
			}
	    }
    }
}
