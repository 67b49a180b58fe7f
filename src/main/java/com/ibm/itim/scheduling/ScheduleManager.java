/*
 * Runs a background thread that claims due rows of the SCHEDULED_MESSAGE table for this server,
 * sends the message each row carries, then deletes the row or moves it to its next time. Several
 * servers share the table: a server owns a row by writing its identity and a claim time into it,
 * and any server may take over a claim older than the transaction timeout. Each pass, checkMessage
 * claims rows, retrieveMessages reads back every owned row, and processMessage handles each one in
 * its own transaction. The static start and stop drive the single instance, and removeByProcess
 * and removeByProcesses delete rows by reference id outside that cycle.
 */
package com.ibm.itim.scheduling;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageSender;
import com.ibm.itim.messaging.MessageSenderHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.transaction.UserTransactionManager;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.transaction.SystemException;

/**
 * Manager for the schedule messages.
 */
public class ScheduleManager {// NO_UCD
	public static PDLogger ajc$interField$com_ibm_itim_scheduling_ScheduleManagerEntryExit$__TRC;

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ScheduleManager.class);

	private static final String CLASS_NAME = ScheduleManager.class.getName();

	// The singleton ScheduleManager
	private static ScheduleManager theInstance = null;

	// table holding the scheduled messages
	private static final String MESSAGE_TABLE = DBConnectionManager.DBOWNER + ".SCHEDULED_MESSAGE";

	// heartbeat in seconds
	private static int heartBeat = 60;

	// transaction timeout in seconds
	private static int timeout = 600;
	
	/**
	 * Row cap passed to the row-limit helper for the claim query and the owned-row query. The
	 * enrole.scheduling.fetchsize property can override it.
	 */
	private static int FETCH_SIZE = 250;
	
	 /** The heartBeat Thread */
	private SchedulerThread thread;
	
	/**
	 * Due time in milliseconds since the epoch. A row is due once this value is at or before
	 * System.currentTimeMillis().
	 */
	private static final String TIME_COL = "SCHEDULED_TIME";

	private static final String MESSAGE_ID_COL = "SCHEDULED_MESSAGE_ID";

	private static final String MESSAGE_COL = "MESSAGE";

	/**
	 * Owner key: the ip string of the scheduler thread that claimed the row, or NULL while the row
	 * is free.
	 */
	private static final String SERVER_COL = "SERVER";

	/**
	 * Millisecond time at which the owner claimed the row. It is compared against now minus
	 * timeout*1000 to decide whether the claim has gone stale.
	 */
	private static final String CHECKPOINT_COL = "CHECKPOINT_TIME";

	/**
	 * Matches on REFERENCE_ID, which removeByProcess and removeByProcesses bind to a process id,
	 * so all rows of that process are deleted in one statement.
	 */
	private static final String sqlDelete = "DELETE FROM " + DBConnectionManager.DBOWNER + 
	".SCHEDULED_MESSAGE WHERE REFERENCE_ID = ? ";

	/**
	 * Finds due rows that are either free or held by a stale claim. Parameter 1 is now in ms;
	 * parameter 2 is now minus timeout*1000. With the 600 s default and now = 1,000,000 ms the
	 * bound is 400,000, so a row claimed at 399,999 is found again and one claimed at 400,000 is
	 * not.
	 */
	private static final String sqlCheckString = "SELECT " + MESSAGE_ID_COL + " FROM " + MESSAGE_TABLE + " WHERE "
	+ TIME_COL + " <= ? AND (SERVER IS NULL OR CHECKPOINT_TIME < ?)";

	/**
	 * Claims one row for this server by stamping it with the claim time and the server identity,
	 * only while it is unowned or its owner's claim has aged past the timeout.
	 * It runs as a batch over the ids found by sqlCheckString.
	 */
	private static final String sqlBatchUpdate ="UPDATE " + MESSAGE_TABLE + " SET "+
	CHECKPOINT_COL + " = ?, "+
	SERVER_COL +" = ?"+
	" WHERE "+MESSAGE_ID_COL +" = ? AND (SERVER IS NULL OR CHECKPOINT_TIME < ?)";
	/**
	 * Existence probe for rows this server already owns. markedMessagesExist caps it at one row.
	 */
	private static final String checkForMarkedMessages = "SELECT " + MESSAGE_ID_COL + "  FROM " + MESSAGE_TABLE + " WHERE " + 
	SERVER_COL +" = ?";

	/**
	 * Reads the id and serialized message of every row owned by the given server. These are the
	 * rows processMessage acts on.
	 */
	private static final String getMessagesByServer = "SELECT" + " " + MESSAGE_ID_COL + ", " + MESSAGE_COL + " FROM " +
	MESSAGE_TABLE + " WHERE " + SERVER_COL +" = ?";

	public static final int BATCH_SIZE = 50;

	static {
		String str;
		// Heartbeat and fetch size share one try block. An IOException on the heartbeat read
		// therefore also leaves FETCH_SIZE at its default of 250.
		try {
			str = PropertiesManager.gInstance().getProperty("enrole", "enrole.scheduling.heartbeat");
			if (str != null) {
				heartBeat = new Integer(str).intValue();
			}
			str = PropertiesManager.gInstance().getProperty("enrole", "enrole.scheduling.fetchsize");
			if (str != null) {
				FETCH_SIZE = Integer.parseInt(str);
			}
		} catch (IOException e) {
			SystemLog.getInstance().logWarning(
					"Failed to retrieve password transaction monitor heartbeat from enrole configuration, use default 1 minute",
					e);
		}
		// Timeout has its own try block, so a bad timeout value does not disturb the heartbeat or
		// fetch size read above.
		try {
			// configured in minutes, never below 10 minutes
			str = PropertiesManager.gInstance().getProperty("enrole", "enrole.scheduling.timeout");
			if (str != null && str.length() > 0) {
				// Minutes become seconds. "15" gives 900, while "5" gives 300, which the floor
				// below raises to 600. An empty or unparsable value keeps 600, because the catch
				// takes any exception.
				timeout = Integer.parseInt(str) * 60;
				if (timeout < 600) {
					timeout = 600;
				}
			}
		} catch (Exception e) {
			SystemLog.getInstance().logWarning(
					"Failed to retrieve enrole.scheduling.timeout, using default 10 minutes", e);
		}
	}

	/**
	 * Daemon worker that runs the claim cycle. Its ip string is written into the SERVER column, so
	 * it must differ between servers that share the table.
	 */
	private static class SchedulerThread extends Thread{// NO_UCD

		private final PDLogger traceLogger = JLogUtil.getTraceLogger(SchedulerThread.class);

		private final String CLASS_NAME = SchedulerThread.class.getName();

		private static final String MSG_HOME_NAME = "wf_ejb.enroleejb.MessageSenderHome";

		/**
		 * stopThread sets this before interrupting. It is volatile so the loop in run sees a write
		 * made by the stopping thread.
		 */
		public volatile boolean shouldStop = false;

		/** heartbeat in seconds */
		public int heartbeat;

		// the address used to identify this JVM; a generated GUID when no usable address is found
		private String ip = null;
		
		private final ScheduleManager scheduleManager;

		/**
		 * The owner key is chosen in up to three steps: the weblogic.system.bindAddr system
		 * property, then the local host address, then a fresh GUID if the host cannot be resolved.
		 */
		public SchedulerThread(ScheduleManager scheduleManager, int _heartbeat) throws SchedulingException {
			this.scheduleManager = scheduleManager;
			heartbeat = _heartbeat;
			try{
				ip = System.getProperty("weblogic.system.bindAddr");
			}catch(Exception e){

			}
			if(ip==null){
				try {
					ip = InetAddress.getLocalHost().getHostAddress();
				} catch (UnknownHostException e1) {
					ip = GUIDGenerator.gInstance().guidString();
				}
			}
			// Loopback is the same on every machine, so using it would let servers own each
			// other's rows; a GUID is used instead. A GUID is new on each start, so rows left
			// claimed under it are recovered only once their claim passes the timeout.
			if(ip.equals("127.0.0.1")){
				ip = GUIDGenerator.gInstance().guidString();
			}
			// A daemon thread does not keep the JVM from exiting.
			setDaemon(true);
		}

		/**
		 * Run the scheduler thread
		 */
		public void run(){
			try {
				// Initial wait is |300 s minus heartbeat|. With the 60 s default that is 240 s,
				// and the first loop sleep then puts the first check about 300 s after start. An
				// interrupt during this wait ends the thread before any pass.
				sleep(Math.abs(300000L-heartbeat*1000));
			} catch (InterruptedException e1) {
				return;
			} // initial delay before the first check
			while(!shouldStop){
			// random delay of up to 5 seconds on top of the heartbeat
			long rnd = new Random().nextInt(5000);
			try {
				// The 0 to 4999 ms random extra is added to each heartbeat sleep. An interrupt
				// only cuts this sleep short and is logged; the shouldStop tests that follow
				// decide whether a pass runs.
				sleep(heartbeat * 1000L + rnd);
			} catch (InterruptedException e) {
				traceLogger.exception(Level.DEBUG_MID, CLASS_NAME, "run", e);
			}
	
				// Rows already claimed by this server are looked for once per heartbeat; after
				// that it keeps draining while new rows can be claimed. Each pass handles at most
				// FETCH_SIZE rows, so a backlog is worked off pass after pass without waiting for
				// the next heartbeat.
				boolean pending = !shouldStop && (checkMessage() || markedMessagesExist());
				while(pending){
					traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "run", "Processing scheduled messages");
					retrieveAndProcessMessages();
					// The drain loop asks checkMessage alone, so rows this pass failed to process
					// stay owned and wait for the next heartbeat. Testing shouldStop here lets a
					// stop request end the loop without draining the whole backlog.
					pending = !shouldStop && checkMessage();
				}
			}
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "run", "Scheduler thread exiting");
		}
		/**
		 * Check for any expired messages and mark it for local 
		 * processing
		 * @return true if messages marked for processing, false otherwise
		 */
		private boolean checkMessage(){
			boolean retValue = false;
			try{
				// The claim select and the batch update are bracketed by one user transaction,
				// begun with the configured timeout in seconds.
				UserTransactionManager txMgr = new UserTransactionManager(true);
				txMgr.begin(timeout);
				Connection queryConnection = null;
				PreparedStatement checkStatement = null;
				PreparedStatement updateStatement = null;
				ResultSet idResultSet = null;
				boolean commitTx = false;
				try{
					long currentTime = System.currentTimeMillis();
					String sqlCheckLimit = DBConnectionManager.addRowLimitToSQLSelectString(
														sqlCheckString, 
														FETCH_SIZE );
					
					traceLogger.text(Level.DEBUG_MID,CLASS_NAME, "checkMessage",
								"Executing SQL: {0}", 
								sqlCheckLimit );
					
					queryConnection = getConnection();
					checkStatement = queryConnection.prepareStatement(sqlCheckLimit);
					checkStatement.setLong(1, currentTime);
					// timeout is in seconds and the columns hold milliseconds, hence the *1000.
					checkStatement.setLong(2, currentTime-timeout *1000);
					idResultSet = checkStatement.executeQuery();
					ArrayList idList = new ArrayList(FETCH_SIZE );
					while(idResultSet.next()){					
						idList.add(new Long(idResultSet.getLong(1)));
					}
					idResultSet.close();
					checkStatement.close();
					// Nulled after closing so the finally block does not close this statement a
					// second time.
					checkStatement = null;
					//check if there's messages to update
					if(idList.size()>0){
						traceLogger.text(Level.DEBUG_MID,CLASS_NAME, "checkMessage", 
								"[checkMessage]Found messages to update");
						updateStatement = queryConnection.prepareStatement(sqlBatchUpdate);						
						Iterator idListIterator=idList.iterator();
						while(idListIterator.hasNext()){							
							updateStatement.setLong(1, currentTime);
							updateStatement.setString(2, ip);
							// Every id gets the same claim time and owner. The stale bound is
							// bound again because another server may claim the row between the
							// select and this update; the repeated WHERE then leaves that row
							// alone.
							updateStatement.setLong(3, (((Long)idListIterator.next()).longValue()));
							updateStatement.setLong(4, currentTime-timeout *1000);
							updateStatement.addBatch();
						}
						//update sql statement has been prepared.
						traceLogger.text(Level.DEBUG_MID,CLASS_NAME, "checkMessage",
									"Executing SQL: {0}", 
									sqlBatchUpdate );
						// results holds one entry per batched id, so retValue below is true
						// whenever the select returned at least one id.
						int results[] = updateStatement.executeBatch();
						traceLogger.text(Level.DEBUG_MID,CLASS_NAME, "checkMessage", 
								"Past due messages updated: {0}", new Integer(results.length));
						retValue = (results.length>=1);
					}
					// Also reached when no id was found, so an empty check commits rather than
					// rolls back.
					commitTx = true;
				} catch (NamingException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkMessage", e, "Message sender not found");
					retValue = false;
				} catch (SQLException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkMessage", e, 
							"Failed to check or update scheduled message");
					retValue = false;
				}finally{
					try{
						if(idResultSet!=null)
							idResultSet.close();
					}
					catch(Throwable t){
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkMessage", t, "Failed to close result set");
					}
					try{
						if(checkStatement!=null)
							checkStatement.close();
					}catch(Throwable t){
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkMessage", t, 
								"Failed to close query statement");
					}
					try{
						if(updateStatement!=null)
							updateStatement.close();
					}catch(Throwable t){
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkMessage", t, 
								"Failed to close update statement");
					}
					try{
						if(queryConnection!=null)
							queryConnection.close();
					}catch(Throwable t){
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkMessage", t, 
								"Failed to close connection");
					}
					// The transaction ends only after the connection is closed. commitTx is false
					// after any caught SQL or naming failure, so those paths roll back.
					if(txMgr!=null){
						if(commitTx)
							txMgr.commit();
						else
							txMgr.rollback();
					}
				}
			} catch (NamingException e) {
				// Failures of the transaction manager itself return false, which run treats as
				// nothing claimed.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkMessage", e, 
				"Failed to look up user transaction");
				retValue = false;
			} catch (SystemException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkMessage", e, 
				"Unexpected error in transaction manager");
				retValue = false;
			}
			return retValue;
		}
		/**
		 * Verifies that marked messages for this server are in the 
		 * database
		 * @return - True if one or more messages exist for this server false otherwise
		 */
		
		private boolean markedMessagesExist(){
			PreparedStatement timeQuery = null;
			ResultSet results = null;
			boolean messagesExist = false;
			try{
				UserTransactionManager txMgr = new UserTransactionManager(true);
				txMgr.begin(timeout);
				Connection conn = null;
				boolean commitTx = false;
				try{
					// A limit of one row is enough, since only existence matters.
					String sqlText = DBConnectionManager.addRowLimitToSQLSelectString(
							checkForMarkedMessages,
							1L);
					conn = getConnection();			
					timeQuery = conn.prepareStatement(sqlText);
					timeQuery.setString(1, ip);
					results = timeQuery.executeQuery();			
					if(results.next()){
						messagesExist = true;
					}
					else{
						messagesExist = false;
					}
					commitTx = true;
				} 
				catch(NamingException e){
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "markedMessagesExist", 
							e, "Failed to lookup resource");
				}
				catch (SQLException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "markedMessagesExist", 
							e, "Failed to retrieve messages");
				}
				finally{
					try{
						if(results!=null)
							results.close();
					}
					catch(Exception e){
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "markedMessagesExist", 
								e, "Failed to close result set ");
					}
					try{
						if(timeQuery!=null)
							timeQuery.close();
					}catch(Exception e){
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "markedMessagesExist", 
								e, "Failed to close statement");
					}
					try{
						if(conn!=null)
							conn.close();
					}catch(Throwable t){
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "markedMessagesExist", 
								t, "Failed to close database connection");
					}
					if(txMgr!=null){
						if(commitTx)
							txMgr.commit();
						else
							txMgr.rollback();
					}
				}
			} catch (NamingException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "markedMessagesExist", 
						e, "Failed to look up user transaction");
			} catch (SystemException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "markedMessagesExist", 
						e, "Unexpected error in transaction manager");
			}
			// Stays false after any caught failure, so to run an error looks the same as having no
			// owned rows.
			return messagesExist;
		}
		/**
		 * Check for pastdue messages and process them
		 */
		private void retrieveAndProcessMessages(){
			// Owned rows are read first; an empty map skips the sender lookup entirely.
			HashMap msgMap = retrieveMessages();
			if(msgMap.size()>0){
				MessageSender sender = null;
				try{
					// One MessageSender is created per pass, shared by all its messages and
					// removed in finally. If lookup or creation fails, no message is processed and
					// the rows stay owned by this server.
					sender = lookupSender();
					// HashMap iteration order is unspecified, so the messages of a pass are not
					// sent in id or due-time order.
					Iterator ite = msgMap.keySet().iterator();
					while(ite.hasNext()){
						Long msgIdLong = (Long)ite.next();
						long msgId = msgIdLong.longValue();
						String encodedMsg = (String)msgMap.get(msgIdLong);
						processMessage(sender, msgId, encodedMsg);					
					}
				} catch (CreateException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "retrieveAndProcessMessages", 
							e, "Failed to create Message sender");
				} catch (RemoteException re){
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "retrieveAndProcessMessages", 
							re, "Communication failure with application server:");
				} 
				catch(NamingException e){
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "retrieveAndProcessMessages", 
							e, "Failed to lookup resource");
				}
				finally{
					try{
						sender.remove();
					}catch(Exception e){
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "retrieveAndProcessMessages", 
								e, "Failed to remove message sender");
					}
				}
			}
		}
		/**
		 * Retrieve the messages to be processed
		 * @return - Map containing the IDs and messages that are to be processed
		 */
		private HashMap retrieveMessages(){
			PreparedStatement timeQuery = null;
			ResultSet results = null;
			// Returned even after a failure. Rows read before an SQLException stay in the map and
			// are still processed by the caller.
			HashMap msgMap = new HashMap();
			try{
				UserTransactionManager txMgr = new UserTransactionManager(true);
				txMgr.begin(timeout);
				Connection conn = null;
				boolean commitTx = false;
				try{
					String sqlText = 
						DBConnectionManager.addRowLimitToSQLSelectString(
								getMessagesByServer,
								FETCH_SIZE);
					conn = getConnection();						
					timeQuery = conn.prepareStatement(sqlText);
					// Selects every row owned by this ip, up to the fetch limit. That includes
					// rows claimed in earlier passes that were never finished.
					timeQuery.setString(1, ip);
					results = timeQuery.executeQuery();							
					while(results.next()){
						long messageId = results.getLong(1);
						String encodedMessage = results.getString(2);
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "retrieveMessages", 
								"Pastdue scheduled message found:id={0}", new Long(messageId));

						msgMap.put(new Long(messageId), encodedMessage);
					}
					commitTx=true;
				} 
				catch(NamingException e){
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "retrieveMessages", 
							e, "Failed to lookup resource");
				}
				catch (SQLException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "retrieveMessages", 
							e, "Failed to retrieve messages");
				}
				finally{
					try{
						if(results!=null)
							results.close();
					}
					catch(Exception e){
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "retrieveMessages", 
								e, "Failed to close result set ");
					}
					try{
						if(timeQuery!=null)
							timeQuery.close();
					}catch(Exception e){
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "retrieveMessages", 
								e, "Failed to close statement");
					}
					try{
						if(conn!=null)
							conn.close();
					}catch(Throwable t){
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "retrieveMessages", 
								t, "Failed to close database connection");
					}
					if(txMgr!=null){
						if(commitTx)
							txMgr.commit();
						else
							txMgr.rollback();
					}
				}
			} catch (NamingException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "retrieveMessages", 
						e, "Failed to look up user transaction");
			} catch (SystemException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "retrieveMessages", 
						e, "Unexpected error in transaction manager");
			}
			return msgMap;
		}
		/**
		 * Process a scheduled message
		 * @param messageId - The id of the scheduled message
		 * @param encodedMessage - The serialized messaged to be processed
		 */
		private void processMessage(MessageSender sender,long messageId, String encodedMessage){
			try{
				// Each message runs in its own transaction, so a failure rolls back only that
				// message and the rest of the pass continues.
				UserTransactionManager txMgr = new UserTransactionManager(true);
				txMgr.begin(timeout);
				boolean commitTx = false;
				try{
					ScheduledMessage decodedMessage = null;
					// The decoded object must be a ScheduledMessage. Any other type fails the
					// cast, lands in the generic catch and rolls back.
					Object obj = ObjectSerializer.stringToObject(encodedMessage);
					if(obj!=null){
						decodedMessage = (ScheduledMessage)obj;
						// A failed send throws before the row is touched, so the row stays owned
						// by this server and is picked up again later.
						sender.send(decodedMessage.getMessage());
						long currentTime = System.currentTimeMillis();
						// schedule(currentTime) yields the next due time. With currentTime
						// 1,000,000, a result of 1,060,000 moves the row on and -1 deletes it. A
						// result equal to currentTime is kept, and the row is due again at once.
						long nextTime = decodedMessage.getSchedule().schedule(currentTime);
						// if there's no next time, it's
						// an indication that the schedule has
						// been completed
						if(nextTime<currentTime){
							removeMessage(messageId);
						}
						else{
							updateMessage(messageId, nextTime);
						}
					}
					else {// nothing to send, drop the entry
						// A string that decodes to null leaves nothing to send, so the row is
						// deleted and the transaction still commits.
						removeMessage(messageId);						
					}
					commitTx = true;
				} 
				catch(NamingException e){
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", 
							e, "Failed to lookup resource");
				} 		
				catch (SQLException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", 
							e, "Failed to update database");
				} catch (MessagingException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", 
							e, "Failed to send message to JMS");
				} catch (RemoteException re){
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", 
							re, "Failed to communicate to application server");
				} 
				catch(Exception e){
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", 
							e, "Unexpected exception");
				}
				finally{					
					if(txMgr!=null){
						if(commitTx)
							txMgr.commit();
						else
							txMgr.rollback();
					}
				}
			} catch (NamingException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", 
						e, "Failed to look up user transaction");
			} catch (SystemException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", 
						e, "Unexpected error in transaction manager");
			}

		}
		
		/**
		 * Deletes a single row by message id on a fresh connection. SQL and naming errors
		 * propagate, so processMessage rolls back.
		 */
		private void removeMessage(long messageId) throws SQLException, NamingException{
			PreparedStatement removeStatement = null;
			Connection conn = null;
			try{

				conn = getConnection();
				removeStatement = conn.prepareStatement("DELETE FROM " +
						MESSAGE_TABLE +
						" WHERE "+
						MESSAGE_ID_COL+
						" = ?");
				removeStatement.setLong(1, messageId);
				removeStatement.executeUpdate();
			}
			finally{
				try{
					if(removeStatement!=null)
						removeStatement.close();
				}
				catch(Throwable t){
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "removeMessage", t, 
							"Failed to close statement");
				}
				try{
					if(conn!=null)
						conn.close();
				}catch(Throwable t){
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processMessage", t,
							"Failed to close connection");
				}
			}
		}

		/**
		 * Sets the next due time and clears SERVER and CHECKPOINT_TIME. This frees the row, so any
		 * server's checkMessage may claim it once it falls due.
		 */
		private void updateMessage(long messageId, long nextTime) throws SQLException, NamingException{
			PreparedStatement updateStatement = null;
			Connection conn = null;
			try{
				conn = getConnection();
				updateStatement = conn.prepareStatement("UPDATE " + 
						MESSAGE_TABLE + 
						" SET "+
						TIME_COL+
						" = ?, " +
						CHECKPOINT_COL +
						" = NULL, " +
						SERVER_COL +
						" = NULL " +
						"WHERE " + 
						MESSAGE_ID_COL +
						" = ?");
				updateStatement.setLong(1, nextTime);
				updateStatement.setLong(2, messageId);
				updateStatement.executeUpdate();

			}

			finally{
				try{
					if(updateStatement!=null)
						updateStatement.close();
				}
				catch(Throwable t){
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "updateMessage", t, 
							"Failed to close statement");
				}
				try{
					if(conn!=null)
						conn.close();
				}catch(Throwable t){
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "updateMessage", t, 
							"Failed to close connection");
				}
			}
		}
		/**
		 * Builds a SQL statement that will check for messages that are past
		 * due for local processing.
		 *  
		 * @param currentTime
		 * @param checkPointTime
		 * @return the row-limited SQL query
		 */
		private String getCheckQuery(long currentTime, long checkPointTime){//NO_UCD
			StringBuffer checkQuery = new StringBuffer();
			checkQuery.append("SELECT ");
			checkQuery.append(MESSAGE_ID_COL);
			checkQuery.append(" FROM ");
			checkQuery.append(MESSAGE_TABLE);
			checkQuery.append(" WHERE ");
			checkQuery.append(TIME_COL);
			checkQuery.append(" <= ");
			checkQuery.append(currentTime);
			checkQuery.append(" AND (");
			checkQuery.append(SERVER_COL);
			checkQuery.append(" IS NULL OR ");
			checkQuery.append(CHECKPOINT_COL);
			checkQuery.append(" < ");
			checkQuery.append(checkPointTime);
			checkQuery.append(")");
			return DBConnectionManager.addRowLimitToSQLSelectString(
										checkQuery.toString(), 
										FETCH_SIZE);
		}
		/** 
		 * Lookup the EJB home for the message sender
		 * @return a new message sender
		 */
		private MessageSender lookupSender() throws NamingException, CreateException, RemoteException{	
			// Home lookup and create happen on every call. The caller owns the returned sender and
			// removes it when done.
			MessageSenderHome senderHome =
				(MessageSenderHome) EJBFactory.getHome(
						MSG_HOME_NAME,
						MessageSenderHome.class);
			MessageSender sender = senderHome.create();
			return sender;
		}

		/**
		 * Retrieve the ip address associated with the
		 * Scheduler thread
		 *
		 */
		public String getIP(){//NO_UCD
			return scheduleManager.thread.ip;		
		}
		/**
		 * Create a database connection
		 * @return - The database connection
		 */
		private Connection getConnection()throws NamingException, SQLException{
			// Each database helper opens its own connection here and closes it in its own finally
			// block.
			Connection conn = DBConnectionManager.getConnection(true);
			return conn;
		}
	}

	/**
	 * Building the manager only builds the thread; nothing runs until startThread.
	 */
	private ScheduleManager(int _heartbeat) throws SchedulingException {
		thread = new SchedulerThread(this,_heartbeat);
	}

	/**
	 * Start the scheduler
	 */
	public static void start(){		
		// start works only once per JVM. A second start on the same thread throws
		// IllegalThreadStateException, and stop never builds a new thread.
		getInstance().startThread();
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "start()", "Scheduler started");
	}

	/**
	 * Stop the scheduler
	 */
	public static void stop(){		
		getInstance().stopThread();
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "stop()", "Scheduler stopped");
	}

	/**
	 * Get the ScheduleManager instance;
	 * @return the singleton instance, or null if it could not be created
	 */
	static ScheduleManager getInstance(){
		// Double-checked creation under the class lock. If the constructor throws
		// SchedulingException, null is returned and the next call tries again.
		if(theInstance==null){
			synchronized(ScheduleManager.class){
				if(theInstance==null){
					try {
						theInstance = new ScheduleManager(heartBeat);
						traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "getInstance()", "Scheduler created");
					} catch (SchedulingException e) {
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getInstance()",
								e, "Failed to create the schedule manager.");
					}
				}
			}
		}
		return theInstance;
	}
	
	void startThread(){		
		thread.start();
	}
	
	void stopThread(){		
		
		// The flag is set before the interrupt so the woken thread already sees shouldStop and
		// skips another pass.
		thread.shouldStop = true;
		thread.interrupt();
	}
	int getHeartbeat(){
		return thread.heartbeat;
	}

	void setHeartbeat(int heartbeat){
		// Takes effect from the next heartbeat sleep. An initial delay already in progress keeps
		// its original length.
		thread.heartbeat = heartbeat;
	}

	/**
	 * Remove all schedule requests by process 
	 * @param processID
	 */
	public static  void removeByProcess(long processID) {
		// Runs without an explicit transaction. Any failure is logged and never thrown to the
		// caller.
		PreparedStatement deleteStatement = null;
		Connection conn = null;
		try {
			conn = DBConnectionManager.getConnection();
			deleteStatement = conn.prepareStatement(sqlDelete);
			deleteStatement.setLong(1, processID);
			deleteStatement.executeUpdate();
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
				"removeByProcess", e, "Failed to cleanup schedule table");
		}finally{
			try{
				if(deleteStatement!=null)
					deleteStatement.close();
			}catch(Throwable t){
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"removeByProcess", t, "Failed to close statement");
			}
			try{
				if(conn!=null)
					conn.close();
			}catch(Throwable t){
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"removeByProcess", t, "Failed to close connection");
			}		 
		} 
	}

	/**
	 * Remove all schedule requests of a list of processes
	 * @param processIDs
	 */
	public static void removeByProcesses(final Collection processIDs) {
		try {
			// All deletes go into one batch under one transaction. commitTx stays false on any
			// exception, so the transaction is then rolled back instead of committed.
			UserTransactionManager txMgr = new UserTransactionManager();
			txMgr.begin(timeout);
			PreparedStatement deleteStatement = null;
			Connection conn = null;
			boolean commitTx = false;
			try {
				conn = DBConnectionManager.getConnection();
				deleteStatement = conn.prepareStatement(sqlDelete);
				Iterator ite = processIDs.iterator();
				while (ite.hasNext()) {
					// Elements must be Long. Any other type throws ClassCastException, which is
					// caught below, and the transaction is rolled back.
					Long l = (Long) ite.next();
					deleteStatement.setLong(1, l.longValue());
					deleteStatement.addBatch();
				}
				deleteStatement.executeBatch();
				commitTx = true;
			} catch (Exception e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"removeByProcesses", e,
						"Failed to cleanup schedule");
			}finally{
				try{
					if(deleteStatement!=null)
						deleteStatement.close();
				}catch(Throwable t){
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							"removeByProcess", t, "Failed to close statement");
				}
				try{
					if(conn!=null)
						conn.close();
				}catch(Throwable t){
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							"removeByProcess", t, "Failed to close connection");
				}		 
				if(txMgr!=null){
					if(commitTx)
						txMgr.commit();
					else
						txMgr.rollback();
				}
			} 
		} catch (NamingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"removeByProcess", e, "[cleanup]Failed to look up user transaction");
		} catch (SystemException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"removeByProcess", e, "[cleanup]Unexception error in transaction manager");
		}
	}

	/**
	 * Stop the heartbeat at finalization
	 */

	public void finalize()
	{
		// Interrupts without setting shouldStop. During the initial delay the thread ends; during
		// a heartbeat sleep the sleep is only cut short.
		if (thread.isAlive())
			thread.interrupt();
	}

}
