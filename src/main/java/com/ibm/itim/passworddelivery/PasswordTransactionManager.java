/*
 * Stores, reads and deletes password retrieval records in a database table in the configured owner
 * schema, through one lazily created shared instance. createTransaction inserts a row keyed by a
 * generated GUID, getTransactionInfo reads it back into a PasswordTransaction, and
 * removeTransaction deletes it by id. Each of these opens its own connection, and cleanup closes
 * it together with the statement. removeExpiredTransactions walks every directory tenant inside
 * one JTA transaction and deletes rows older than that tenant's expiration period. Each public
 * method traces and swallows a NamingException, while an SQLException propagates to the caller.
 */
package com.ibm.itim.passworddelivery;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.transaction.UserTransactionManager;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.naming.NamingException;
import javax.transaction.SystemException;

/**
 *         Manages password retrieval transactions.
 */
public class PasswordTransactionManager
{
	private static PasswordTransactionManager instance = null;

	/**
	 * Qualified with DBConnectionManager.DBOWNER so every statement addresses the table in the
	 * owner's schema.
	 */
	private static final String
	TABLE_NAME =
		new StringBuffer().append(DBConnectionManager.DBOWNER).append(".PASSWORD_TRANSACTION").toString();

	private static final String
	CLASS_NAME =
		PasswordTransactionManager.class.getName();

	private static final PDLogger
	traceLogger =
		JLogUtil.getTraceLogger(CLASS_NAME);


	/**
	 * The transaction timeout for remove password transactions that are past
	 * the delivery timeout window
	 */
	private int t_timeout = 10*60; // seconds


	/**
	 * Default constructor
	 */
	private PasswordTransactionManager()
	{
	}


	/**
	 * Method to return an instance of the PasswordTransactionManager singleton
	 *
	 */
	public static PasswordTransactionManager
	getInstance()
	{
	    // The unsynchronized check skips locking once the instance exists. The second check inside
	    // the lock stops two threads that both saw null from creating two instances.
	    if (instance == null) {
            Class c;
            // The Class object is loaded by name once and cached in a static field, then used as
            // the lock for creation.
            if (passwordTransactionManagerClass == null) {
                c = loadClass("com.ibm.itim.passworddelivery.PasswordTransactionManager");
                passwordTransactionManagerClass = c;
            } else c = passwordTransactionManagerClass;
            synchronized(c) {
	            if (instance == null) {
	                instance = new PasswordTransactionManager();
	            }
            }
	    }

		return instance;
	}


	/**
	 * Method to create a password transaction record
	 *
	 * @param accountDN The distinguished name of the target account
	 * @param pwd The account password
	 * @param processID The process id
	 * @param activityID The activity id
     */
	public synchronized long
	createTransaction(DistinguishedName accountDN, String pwd, long processID, long activityID) throws SQLException, NamingException
	{
		long transID;

		try {
		Connection conn = null;
		PreparedStatement ps = null;

		// The id is generated before any database work, and it is the value returned when the
		// insert succeeds.
		transID = GUIDGenerator.gInstance().guid();

		try
		{
			// false selects the non-background connection, while removeExpiredTransactions passes
			// true.
			conn = getConnection(false);
			String sqlString = new StringBuffer()
					.append("INSERT INTO ")
					.append(TABLE_NAME)
					.append(" (TRANSACTION_ID, ACCOUNT_DN, CREATION_DATE, ")
					.append("PROCESS_ID, ACTIVITY_ID, PASSWORD)")
					.append("VALUES (?, ?, ?, ?, ?, ?)")
					.toString();

			ps = conn.prepareStatement(sqlString);
			ps.setLong(1, transID);
			ps.setString(2, accountDN.getAsString());
			// The creation time is stored as a string built by DateStringConverter.
			// getTransactionInfo parses this form back, and removeExpiredTransactions compares
			// against it.
			ps.setString(3, DateStringConverter.dateToString(new Date()));
			ps.setLong(4, processID);
			ps.setLong(5, activityID);
			ps.setString(6, pwd);


			// Exactly one inserted row counts as success. Any other count is traced and returns 0,
			// which is also the value returned when a NamingException is caught below.
			if (ps.executeUpdate()==1)
			{
				return transID;
			} else
			{
				traceLogger.text(Level.DEBUG_MIN,
								 CLASS_NAME,
								 "createTransaction",
								 "Failed to  create transaction");
				return 0;
			}

		}
		finally
		{
			// Runs on success, on a failed insert and when an SQLException escapes, so the
			// statement and connection are closed in every case.
			cleanup(conn, ps);
		}
		} catch (NamingException e)
		{
			traceLogger.exception(Level.DEBUG_MIN,
			                      CLASS_NAME,
			                      "createTransaction",
			                      e);
		}

		return 0;
	}


	/**
	 * Method to remove a password transaction record
	 *
	 * @param transId The transaction id for the transaction that is being removed
     */
	public synchronized void
	removeTransaction(long transId) throws SQLException, NamingException
	{

		try {
		Connection conn = null;
		PreparedStatement ps = null;
		try
		{
			conn = getConnection(false);
			String sqlString = new StringBuffer()
					.append("DELETE FROM ")
					.append(TABLE_NAME)
					.append(" WHERE TRANSACTION_ID = ?")
					.toString();

			ps = conn.prepareStatement(sqlString);
			ps.setLong(1, transId);

			// A count other than one, such as zero when no row has this id, is only traced; the
			// method returns normally either way.
			if (ps.executeUpdate() != 1)
			{
				traceLogger.text(Level.DEBUG_MIN,
								 CLASS_NAME,
								 "removeTransaction",
								 "Failed to remove transaction");
			}

		}
		finally
		{
			cleanup(conn, ps);
		}
		} catch (NamingException e)
		{
			traceLogger.exception(Level.DEBUG_MIN,
			                      CLASS_NAME,
			                      "removeTransaction",
			                      e);
		}
	}


	/**
	 * Method to get the password transaction information for a given transaction id
	 *
	 * @param transId The transaction id
     */
	public PasswordTransaction
	getTransactionInfo(long transId) throws SQLException, NamingException
	{
		PasswordTransaction pwdTran = null;
		try {
		Connection conn = null;
		PreparedStatement ps = null;
		try
		{
			conn = getConnection(false);
			String sqlString = new StringBuffer()
					.append("SELECT  ACCOUNT_DN, CREATION_DATE, PROCESS_ID, ACTIVITY_ID, PASSWORD FROM ")
					.append(TABLE_NAME)
					.append(" WHERE TRANSACTION_ID = ?")
					.toString();

			ps = conn.prepareStatement(sqlString);
			ps.setLong(1, transId);
			// The result of executeQuery is discarded, and the same result set is fetched through
			// getResultSet on the next line.
			ps.executeQuery();
			ResultSet rs = ps.getResultSet();
			// Only the first matching row is read. With no match, the method traces and returns
			// null.
			if (rs.next())
			{
				String acctDN = rs.getString(1);
				String creationDateStr = rs.getString(2);
				// Parses the stored string back to a Date with the converter that wrote it in
				// createTransaction.
				Date creationDate = DateStringConverter.stringToDate(creationDateStr);
				long processId = rs.getLong(3);
				long activityId = rs.getLong(4);
				String encryptedPwd = rs.getString(5);

				pwdTran = new PasswordTransaction(transId, new DistinguishedName(acctDN),
				                                  creationDate, processId, activityId,
				                                  encryptedPwd);

			} else
			{
				traceLogger.text(Level.DEBUG_MIN,
								 CLASS_NAME,
								 "getTransactionInfo",
								 "No transaction information found");
			}



		}
		finally
		{
			cleanup(conn, ps);
		}
		} catch (NamingException e)
		{
			traceLogger.exception(Level.DEBUG_MIN,
			                      CLASS_NAME,
			                      "getTransactionInfo",
			                      e);
		}

		// Null when no row matched or when a NamingException was caught above.
		return pwdTran;
	}

	/**
	 * Method to remove expired password transactions.
	 *
	 * This transaction will begin and commit a JTA transaction.
	 *
	 * @throws ModelCommunicationException
	 * @throws SQLException
	 * @throws NamingException
	 */
	public Collection removeExpiredTransactions() throws ModelCommunicationException, ObjectNotFoundException, SQLException, NamingException
	{
		ArrayList expTrans = new ArrayList();
		try {
			DirectorySystemSearch dSearch = new DirectorySystemSearch();
			// Every directory tenant is fetched before the JTA transaction begins.
			Collection tenantCol = dSearch.getAll();
			UserTransactionManager txMgr = new UserTransactionManager(true);
			// t_timeout is 600 seconds, and it bounds the whole delete across all tenants.
			txMgr.begin(t_timeout);


			Connection conn = null;
			PreparedStatement ps = null;
			boolean commitTx = false;
			try
			{
				DirectorySystemEntity dEntity;
				Iterator e = tenantCol.iterator();
				// true requests the background connection, which is obtained after the user
				// transaction has begun.
				conn = getConnection(true);
				String sqlString = new StringBuffer()
				.append("DELETE FROM ")
				.append(TABLE_NAME)
				.append(" WHERE ACCOUNT_DN LIKE ? AND CREATION_DATE < ? ")
				.toString();

				// One prepared statement is reused for every tenant; only its two parameters are
				// rebound on each pass.
				ps = conn.prepareStatement(sqlString);

				/*
				 * Do this on a per-tenant level.
				 */
				while (e.hasNext())
				{
					String tenantDN;
					dEntity = (DirectorySystemEntity)e.next();
					tenantDN = dEntity.getDistinguishedName().getAsString();
					DirectorySystem info =
					    (DirectorySystem)dEntity.getDirectoryObject();
					int pwdTransExpPeriod = info.getPasswordRetrievalExpirationPeriod();

					// A period of zero turns off expiry for that tenant, so its rows are left in
					// place.
					if(pwdTransExpPeriod == 0)
					{
					    //0 means never expire
						if(traceLogger.isLoggable(Level.DEBUG_MAX)) traceLogger.text(Level.DEBUG_MAX,
								CLASS_NAME,
								"removeExpiredTransactions",
								new StringBuffer().append("Password retrieval experation period set to 0 (Never Expire) for tenant ").append(tenantDN).toString());
					    continue;
					}

					// The period is in hours. For 24, the cutoff is now minus 24*60*60*1000 =
					// 86,400,000 ms. The 60L makes the product long, so a period of 1000 hours
					// (3,600,000,000 ms) does not overflow int.
					long expirationCreateTime = System.currentTimeMillis() - (pwdTransExpPeriod * 60L * 60 * 1000);

			    	String curDateStr = DateStringConverter.dateToString(new Date(expirationCreateTime));

					// Wrapping the tenant DN in % matches any account DN that contains it anywhere
					// as a substring.
					ps.setString(1, new StringBuffer()
						.append("%")
						.append(tenantDN)
						.append("%")
						.toString());
					ps.setString(2, curDateStr);

					ps.executeUpdate();
				}

				// Set only after every tenant's delete has run. An exception before this point
				// leaves it false, so the finally block rolls back.
				commitTx = true;
			}
			finally
			{
				// The statement and connection are closed before the transaction is committed or
				// rolled back.
				cleanup(conn, ps);
				if(txMgr != null)
				{
				    if(commitTx)
					txMgr.commit();
				    else
				        txMgr.rollback();
				}
			}
		}catch(NamingException e)
		{
			traceLogger.exception(Level.DEBUG_MIN,
                                  CLASS_NAME,
                                  "removeExpiredTransactions",
                                  e);
		} catch (SystemException e)
		{
			traceLogger.exception(Level.DEBUG_MIN,
                                  CLASS_NAME,
                                  "removeExpiredTransactions",
                                  e);
		}
		return expTrans;
	}

	/**
	 * Closes the statement before the connection, and skips either one when it is null. Each close
	 * has its own try, so a failure closing the statement is traced and the connection is still
	 * closed.
	 */
	private void cleanup(Connection conn, PreparedStatement ps)
	{
		try {
			if(ps != null) ps.close();
		}catch(Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN,
								  CLASS_NAME,
								  "cleanup",
								  e);
		}

		try {
			if(conn != null) conn.close();
		}catch(Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN,
								  CLASS_NAME,
								  "cleanup",
								  e);
		}
	}

	/**
	 * Every method gets its connection through this one wrapper around DBConnectionManager.
	 */
	private Connection getConnection(boolean background) throws SQLException, NamingException
	{
		return DBConnectionManager.getConnection(background);
	}

    static Class passwordTransactionManagerClass;

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, so getInstance needs no checked
     * handler.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
