package com.ibm.itim.apps.ejb.adhocreport.synchronization;

import com.ibm.itim.adhocreport.synchronization.AdhocSyncDataObject;
import com.ibm.itim.adhocreport.synchronization.AdhocSynchronizationInfo;
import com.ibm.itim.adhocreport.synchronization.AdhocSynchronizationUnit;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageSender;
import com.ibm.itim.messaging.MessageSenderHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.scheduling.RecurringTimeSchedule;
import com.ibm.itim.scheduling.ScheduledMessage;
import com.ibm.itim.scheduling.Scheduler;
import com.ibm.itim.scheduling.SchedulerHome;
import com.ibm.itim.scheduling.SchedulingException;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * This session bean provides business methods for viewing and updating the schedules of data source synchronization.
 */
public class AdhocSynchronizationScheduleManagerBean extends SessionBeanBase {

    /**
     * constants
     */
    public static final String SYNCHRONIZATION_STARTED = "Started";
    public static final String SYNCHRONIZATION_SUCCESS = "Success";
    public static final String SYNCHRONIZATION_FAILURE = "Failure";
    public static final String SYNCHRONIZATION_ABORTED = "Aborted";
    public static final String ALL_SYNCHRONIZATION_STATUS = "ALL";

    public static final int COMPLETE_HISTORY = -1;
    
    /**
     * class data member
     */
    private static final String CLASS_NAME = 
    	AdhocSynchronizationScheduleManagerBean.class.getName();
    private static final PDLogger traceLogger =
    	JLogUtil.getTraceLogger(CLASS_NAME);
    private static final SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Creates the bean - does nothing
     */
    public void ejbCreate() {
        // do nothing
    }


    /**
     *  Returns all scheduling units that are currently defined.  
     *  
     *@return Collection instance of AdhocSynchronizationUnit
     */
    public Collection getSynchronizationSchedules(AuthenticationObject signedToken) throws ApplicationException
    {

		PlatformSigner signer = new PlatformSigner();
		// The token is verified first, and the DN it yields is the one checked for system
		// administrator rights.
		DistinguishedName userDN = signer.verify(signedToken);
        String thisMethod = "getSynchronizationSchedules";
        
        // Only system administrators may read the schedules. Other callers get an authorization
        // error before any database access.
        if (!isSystemAdmin(userDN)) {
            throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
        }

        try {
            return getSynchronizationSchedules();
        }
        catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }
        catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            throw e;
        }
    }

    /**
     *  This method updates the scheduling units.  If there is an existing scheduling unit with the same ID, then
     *  this scheduling unit is modified.  If there is no scheduling unit with the same ID, and the ID is zero, 
     *  then a new scheduling unit is created.  Last, if the ID is '-1', then the corresponding scheduling unit is deleted.
     */
    public void setSynchronizationSchedules(AuthenticationObject signedToken, Collection newSchedules, Collection oldSchedules) throws ApplicationException
    {
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
        String thisMethod = "setSynchronizationSchedules";

        // The admin check comes before any change to the scheduler or the table.
        if (!isSystemAdmin(userDN)) {
            throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
        }

        try {
            // The scheduler is changed before the table. Units with ID 0 get their scheduler
            // handles here, so the table rewrite below stores real IDs rather than zeros.
            if (!newSchedules.isEmpty())
                addSchedulerSchedules(signedToken.getUserDN(), signedToken.getTenantDN(), newSchedules);

            // Old schedules are cancelled in the scheduler only after the new ones have been added
            // or updated.
            if (!oldSchedules.isEmpty())
                deleteSchedulerSchedules(oldSchedules);

            // Every unit in newSchedules is written back, except any with ID -1 that were just
            // cancelled. The table ends up holding the remaining units of this collection.
            setSynchronizationSchedules(newSchedules);
        }
        catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        }
        catch (SchedulingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);            
        }
        catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);            
        }
        catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);            
        }
        catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);            
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            throw e;
        }
    }

    /**
     * Returns the synchronization status (running/stopped, last time completed etc).
     * 
     * @return synchronization status
     */
    public SynchronizationStatus getSynchronizationStatus(AuthenticationObject signedToken) throws ApplicationException 
    {
		PlatformSigner signer = new PlatformSigner();
		// The signature is verified, but the DN it yields is not used here.
		signer.verify(signedToken);
	    String thisMethod = "getSynchronizationStatus";

        try {
            return getSynchronizationStatus();
        } 
        catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } 
        catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } 
        catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } 
        catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } 
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            throw e;
        } 
    }

    /**
      * This method posts a message to do synchronization right away.
      * All synchronization parameters should be specified in the given synchronization unit.
      * @param syncUnit
      * @throws ApplicationException
      */
	public void scheduleImmediateSynchronization(AuthenticationObject signedToken, AdhocSynchronizationUnit syncUnit) throws ApplicationException 
	{
	    String thisMethod = "scheduleImmediateSynchronization";
	    
	    // check to see if the principal is system administrator
	    PlatformSigner signer = new PlatformSigner();
	    DistinguishedName userDN = signer.verify(signedToken);
	    if (!isSystemAdmin(userDN)) {
	        throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
	    }
	    
	    MessageSender manager = null;
	    try {
            // The message is sent right away and not through the scheduler, so nothing is stored
            // in RESOURCES_SYNCHRONIZATIONS for it.
            MessageSenderHome home = (MessageSenderHome) EJBFactory.getHome("wf_ejb.enroleejb.MessageSenderHome", MessageSenderHome.class);
	        manager = home.create();
	        // The message carries the caller's user and tenant DNs taken from the token, together
	        // with the unit.
	        AdhocSyncDataObject messageObject = new AdhocSyncDataObject(signedToken.getUserDN(), signedToken.getTenantDN(), syncUnit);
	        manager.send(messageObject);
	    } catch (MessagingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);         	    	
	    } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);         	    	
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);         	    	
        } catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);         	    	
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            throw e;
        } finally {
        	// Removing the sender bean is best effort. A failure here is only traced and never
        	// replaces an exception from the send.
        	try {
        		if (manager != null) {
        			manager.remove();
        		}
        	}
        	catch (Throwable e) {
        		// Ignore any errors trying to clean up.
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
        	}
        }
	}     
	
	/**
	 * Returns up to {numItems} of synchronization history.
	 * @param numItems, status
	 * @return Collection of AdhocSynchronizationInfo
	 * @throws ApplicationException
	 */
	public Collection getSynchronizationHistory(AuthenticationObject signedToken, int numItems, String status) throws ApplicationException
	{

		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		String thisMethod = "getSynchronizationHistory";

		if (!isSystemAdmin(userDN)) {
			throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		}

		try {
			return getSynchronizationHistory(numItems, status);
		}
		catch (RemoteException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);            
		}
		catch (NamingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);            
		}
		catch (CreateException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);                   	    	
		}
		catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			throw e;
		}
	}
	
    /**
     * This method returns all scheduling records.
     * @return Collection instance of AdhocSynchronizationUnit
     */    
    private Collection getSynchronizationSchedules() throws SQLException, NamingException
    {
        String thisMethod = "getSynchronizationSchedules";
        // A Vector holds one AdhocSynchronizationUnit for each table row, in result set order. An
        // empty table gives an empty collection, not null.
        Collection retval = new Vector();

        Connection conn = null;

        try {
            conn = DBConnectionManager.getConnection();

            Statement stmt = conn.createStatement();

            try {
                String sqlQuery = "SELECT * FROM RESOURCES_SYNCHRONIZATIONS";
                
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
                ResultSet rs = stmt.executeQuery(sqlQuery);

                try {
                    AdhocSynchronizationUnit syncUnit = null;
                    while (rs.next()) {
						syncUnit = new AdhocSynchronizationUnit();
						syncUnit.setID(rs.getLong("SYNC_ID"));
						syncUnit.setMinute(rs.getInt("MINUTE_NUM"));
						syncUnit.setHour(rs.getInt("HOUR_NUM"));
						syncUnit.setMonth(rs.getInt("MONTH_NUM"));
                        syncUnit.setDayOfWeek(rs.getInt("DAY_OF_WEEK"));
                        syncUnit.setDayOfMonth(rs.getInt("DAY_OF_MONTH"));
                        syncUnit.setMaxDuration(rs.getLong("MAX_DURATION"));
                        retval.add(syncUnit);
				    }
                }
                finally {		
                   // The resources are closed innermost first, the result set, then the statement,
                   // then the connection, each in its own finally so all are closed on any error.
                   DBConnectionManager.safeClose(rs);
                }
            }
            finally {		
               DBConnectionManager.safeClose(stmt);
            }
        }
        finally {
           DBConnectionManager.safeClose(conn);
        }

        return retval;
    }

    /**
     * Update database
     * @param Collection of AdhocSynchronizationUnit
     */
    private void setSynchronizationSchedules(Collection schedules) throws SQLException, NamingException
    {
        String thisMethod = "setSynchronizationSchedules";
        Connection conn = null;

        try {
            conn = DBConnectionManager.getConnection();

            // delete all previous schedules
            PreparedStatement stmt = conn.prepareStatement("DELETE FROM RESOURCES_SYNCHRONIZATIONS");
            
            try {
                stmt.executeUpdate();
            }
            finally {		
                DBConnectionManager.safeClose(stmt);
            }            

            // add the new schedules
            stmt = conn.prepareStatement("INSERT INTO RESOURCES_SYNCHRONIZATIONS (SYNC_ID, DAY_OF_MONTH, MONTH_NUM, DAY_OF_WEEK, HOUR_NUM, MINUTE_NUM, MAX_DURATION) VALUES (?, ?, ?, ?, ?, ?, ?)");

            try {
                Iterator unitItor = schedules.iterator();

                while (unitItor.hasNext()) {
                    AdhocSynchronizationUnit syncUnit = (AdhocSynchronizationUnit) unitItor.next();
                    if (syncUnit.getID() == -1) {
                        continue;
                    }
                    stmt.setLong(1, syncUnit.getID());
                    stmt.setInt(2, syncUnit.getDayOfMonth());
                    stmt.setInt(3, syncUnit.getMonth());
                    stmt.setInt(4, syncUnit.getDayOfWeek());
                    stmt.setInt(5, syncUnit.getHour());
                    stmt.setInt(6, syncUnit.getMinute());
                    stmt.setLong(7, syncUnit.getMaxDuration());
                    stmt.executeUpdate();
                }
            }
            finally {		
                DBConnectionManager.safeClose(stmt);
            }             
        }
        finally {
           DBConnectionManager.safeClose(conn);
        }
    }

    /**
     * Adds all new adhoc synchronization schedules to the scheduler. 
     * @param DistinguishedName the caller
     * @param DistinguishedName the tenant
     * @param Collection of AdhocSynchronizationUnit
     * @throws ApplicationException
     * @throws NamingException
     * @throws CreateException
     * @throws RemoteException
     * @throws SchedulingException
     */
    private void addSchedulerSchedules(DistinguishedName userDN, DistinguishedName tenantDN, Collection sulist) throws ApplicationException, NamingException, CreateException, RemoteException, SchedulingException
    {
        AdhocSynchronizationUnit su = null;
        
        // Each unit is handled separately, and each one creates its own Scheduler bean.
        for (Iterator itr = sulist.iterator(); itr.hasNext(); ) {
            su = (AdhocSynchronizationUnit) itr.next();
            addSchedulerSchedules(userDN, tenantDN, su);
        }
    }
    
    /**
     * Adds a new adhoc synchronization schedule to the scheduler. 
     * @param DistinguishedName the caller
     * @param DistinguishedName the tenant
     * @param AdhocSynchronizationUnit
     * @throws ApplicationException
     * @throws NamingException
     * @throws CreateException
     * @throws RemoteException
     * @throws SchedulingException
     */
    private void addSchedulerSchedules(DistinguishedName userDN, DistinguishedName tenantDN, AdhocSynchronizationUnit su) throws ApplicationException, NamingException, CreateException, RemoteException, SchedulingException 
    {
        String thisMethod = "addSchedulerSchedules";
        
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "su is "+su.toString());
        
        RecurringTimeSchedule timeSchedule = su.getRecurringTimeSchedule();
        AdhocSyncDataObject messageObject = new AdhocSyncDataObject(userDN, tenantDN, su);
        ScheduledMessage message = new ScheduledMessage(timeSchedule, messageObject);

        SchedulerHome schedulerHome = (SchedulerHome) EJBFactory.getHome("wf_ejb.enroleejb.SchedulerHome", SchedulerHome.class);
        Scheduler scheduler = schedulerHome.create();
        
        long suid = su.getID();
        // The ID carries the action: -1 cancels, 0 creates, and any other value updates the
        // scheduler entry with that handle.
        if (suid == -1 ) {
        		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "delete schedule");
            scheduler.cancel(su.getID());            
        } else if (suid == 0) {
        		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "add schedule");
            // The handle returned by submit becomes the unit's ID. The caller writes that ID to
            // RESOURCES_SYNCHRONIZATIONS afterwards, which is how the table rows are joined to
            // SCHEDULED_MESSAGE.
            long handle = scheduler.submit(message);
            su.setID(handle);
            // The message is posted again under its new handle right after submit, after the
            // unit's ID has been replaced by that handle.
            scheduler.update(handle, message);
        } else {
        		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "modify schedule");
        		scheduler.update(su.getID(), message);
        }
    }
    
    /**
     * Deletes a set of  adhoc synchronization schedules from the scheduler. 
     * @param Collection of AdhocSynchronizationUnit
     * @throws NamingException
     * @throws CreateException
     * @throws RemoteException
     * @throws SchedulingException
     */
    private void deleteSchedulerSchedules(Collection schedules) throws NamingException, CreateException, RemoteException, SchedulingException 
    {
    		String thisMethod = "deleteSchedulerSchedules";
    		
        SchedulerHome schedulerHome = (SchedulerHome) EJBFactory.getHome("wf_ejb.enroleejb.SchedulerHome", SchedulerHome.class);
        Scheduler scheduler = schedulerHome.create();
        
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "delete schedule");
        
        AdhocSynchronizationUnit su = null;
        for (Iterator itr = schedules.iterator(); itr.hasNext();) {
            su = (AdhocSynchronizationUnit) itr.next();
            // Every listed ID is cancelled whatever its value. The first SchedulingException stops
            // the loop and leaves the remaining units still scheduled.
            scheduler.cancel(su.getID());
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "su is "+su.toString());
        }
    }

    /**
     * Returns the synchronization status. 
     * 
     *   - Current status is either running or stopped.
     *   - Next scheduled time is a timestamp of the next scheduled synchronization; or -1 if no next synchronization is scheduled.
     * 
     *    Last Synchronization was: 
     *        Success: timestamp of last ended successful synchronization 
     *        Failure: indicates that the last synchronization request failed 
     * 
     * @return synchronization status
     */
    private SynchronizationStatus getSynchronizationStatus() throws SQLException, NamingException, CreateException, RemoteException, ApplicationException
    {
    	String  thisMethod = "getSynchronizationStatus";
    	// setting the current status
    	String currentStatus = null;
    	// Anything other than an in-progress synchronization is reported with the literal "Idle",
    	// which is not one of the status constants.
    	if (isSynchronizationInProgress()) {
    		currentStatus = SYNCHRONIZATION_STARTED;
    	}
    	else {
    		currentStatus = "Idle";
    	}
    	// Setting the last synchronization
        Object[] lastStatus = getLastSynchronizationStatus();
        // The array layout is fixed by getLastSynchronizationStatus: index 0 holds a String that
        // may be null, and index 1 holds a Long.
        String lastStatusStr = (String) lastStatus[0];
    	long lastCompletedTime = ((Long) lastStatus[1]).longValue();
    	// Setting the next scheduled synchronization
    	long nextScheduledSynchronizationTime = getNextScheduledSynchronizationTime();
    	                  	
    	// store above values in java bean        
    	return new SynchronizationStatus(currentStatus, lastStatusStr, lastCompletedTime, nextScheduledSynchronizationTime);
    }

    /**
     * Returns the synchronization history by type
     * @return Collection instance of AdhocSynchronizationInfo
     * @throw RemoteException, NamingException, CreateException, ApplicationException
     */
    private Collection getSynchronizationHistory(int numItems, String status) throws RemoteException, CreateException, NamingException, ApplicationException
    {
		String  thisMethod = "getSynchronizationHistory";
		// Get the history from the business logic bean
		AdhocSynchronizationManager manager = null;
		try {
			// The manager is a new session bean instance created for each call. It is removed in
			// finally whether the lookup succeeds or fails.
			manager = this.getAdhocSynchronizationManager();
			return manager.getSynchronizationHistory(numItems, status);
		} finally {
			// Errors from remove are logged as a warning and swallowed, so they never hide the
			// result or the original exception.
			try {
				if (manager != null) {
					manager.remove();
				}
			}
			catch (Throwable e) {
				// Ignore any errors trying to clean up.
				messageLogger.logWarning(CLASS_NAME, thisMethod, "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED");
			}
		}
    }
    
    /**
     * Returns whether the queue for synchronization is in progress. 
     * @return boolean true if synchronization is in progress, false otherwise
     * @throws CreateException, RemoteException, NamingException, ApplicationException
     */
    private boolean isSynchronizationInProgress() throws CreateException, RemoteException, NamingException, ApplicationException
    {
    	String thisMethod = "isSynchronizationInProgress";
    	// This starts as true, but it is either overwritten by the manager's answer or the
    	// exception escapes, so the initial value is never returned.
    	boolean isSynchronizationInProgress = true;
    	AdhocSynchronizationManager manager = null;
    	try {
    		manager = this.getAdhocSynchronizationManager();
    		isSynchronizationInProgress = manager.isSynchronizationInProgress();
    	} finally {
    			try {
    				if (manager != null) {
    					manager.remove();
    				}
    			}
    			catch (Throwable e) {
    				// Ignore any errors trying to clean up.
    				messageLogger.logWarning(CLASS_NAME, thisMethod, "com.ibm.itim.adhocreport.RESOURCE_COULD_NOT_BE_CLOSED");
    			}       	    			
    	}     	
    	return isSynchronizationInProgress;
    }

    /**
     * Return the last synchronization status
     * 
     * @return Object[] [0] is the string value for the last status, [1] is Long for the last completed time
     * @throws SQLException, NamingException, CreateException, ApplicationException, RemoteException
     */
    private Object[] getLastSynchronizationStatus() throws SQLException, NamingException, CreateException, ApplicationException, RemoteException
    {
		String thisMethod = "getLastSynchronizationStatus";
        String synchronizationStatus = null;
        long lastCompletedTime = -1;
 
		// Get the history of synchronization from the business logic bean
		Collection syncInfoColl = this.getSynchronizationHistory(COMPLETE_HISTORY, ALL_SYNCHRONIZATION_STATUS);
		// Find the last status of synchronization
		Iterator itr = syncInfoColl.iterator();
		while (itr.hasNext()) {

			AdhocSynchronizationInfo asi = (AdhocSynchronizationInfo) itr.next();

			String req_type = asi.getReqType();
			// Only history entries whose request type is "DS" or "IDS" count toward the last
			// synchronization status; entries of any other type are passed over.
			if (!"DS".equals(req_type) && !"IDS".equals(req_type)) {
				continue;
			}

			String status = asi.getStatus();

			// The history is walked in the order the manager returns it, and the first entry that
			// is a failure, a success or an abandoned start decides the result. A failure leaves
			// the completed time at -1.
			if (SYNCHRONIZATION_FAILURE.equals(status)) {
				synchronizationStatus = SYNCHRONIZATION_FAILURE;
				break;
			}
			else if (SYNCHRONIZATION_SUCCESS.equals(status)) {
				synchronizationStatus = SYNCHRONIZATION_SUCCESS;
				lastCompletedTime = asi.getCompletedTime();
				break;
			}
			else if (SYNCHRONIZATION_STARTED.equals(status)) {
				asi.getServerName();
				// This asks the manager bean once for every "Started" entry it meets, so a long
				// history of such entries means one bean create and remove for each.
				if (!isSynchronizationInProgress()){ 
					// synchronization is idle, good possibility that the last reported "Started" failed
					// Or the server was terminated in an unusual fashion
					synchronizationStatus = SYNCHRONIZATION_FAILURE;
					break;
				}
			}
		}
		// If no qualifying entry is found, the status stays null and the time stays -1, and
		// callers must accept a null status string.
		Object[] lastStatus = { synchronizationStatus, new Long(lastCompletedTime)};
		return lastStatus;
    }

    /**
     * Returns the next scheduled synchronization time.
     * @return long nextTime the time to run the next scheduled synchronization, or -1 if none is scheduled.
     * @throws SQLException, NamingException
     */
	private long getNextScheduledSynchronizationTime() throws SQLException, NamingException 
    {
		String thisMethod = "getNextScheduledSynchronization";
		boolean foundSync = false;
		// Long.MAX_VALUE is a starting point that any real time will beat. The foundSync flag, not
		// this value, decides whether a time was found.
		long nextTime = Long.MAX_VALUE;
		Connection conn = null;
		// Only schedules that still have a scheduled message are joined in. The earliest
		// SCHEDULED_TIME among them is the next run.
		String sqlQuery = "SELECT SCHEDULED_MESSAGE.SCHEDULED_TIME FROM SCHEDULED_MESSAGE, RESOURCES_SYNCHRONIZATIONS WHERE SCHEDULED_MESSAGE.SCHEDULED_MESSAGE_ID = RESOURCES_SYNCHRONIZATIONS.SYNC_ID";
		try { 
			conn = DBConnectionManager.getConnection();
			Statement stmt = conn.createStatement();
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, sqlQuery);
			try { //ResultSet
				ResultSet rs = stmt.executeQuery(sqlQuery);
				try {
					while (rs.next()) {
						long time = rs.getLong(1);
						if (time < nextTime) {
							nextTime = time;
							foundSync = true;
						}
					} 
				}
				finally {
					DBConnectionManager.safeClose(rs);
				}
			}
			finally {
				DBConnectionManager.safeClose(stmt);
			}
		}
		catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			throw e;
		} 
		finally {
			DBConnectionManager.safeClose(conn);
		}
		if (foundSync) {
			return nextTime;
		}
		else {
			// When no joined rows exist the result is -1, which matches the documented "none
			// scheduled" value.
			return -1;
		}	
    }


	/**
	 * Returns true if userDN is a system admin, false otherwise
	 * @param userDN
	 * @return true if userDN is a system admin, false otherwise
	 * @throws ApplicationException
	 */
	private boolean isSystemAdmin(DistinguishedName userDN) throws ApplicationException
	{
		String thisMethod = "isSystemAdmin";

		boolean isSystemAdmin = false;

		try {
			SystemUserSearch systemUserSearch = new SystemUserSearch();
			// A user DN that cannot be found makes this throw an ApplicationException instead of
			// returning false.
			SystemUserEntity systemUserEntity = systemUserSearch.lookup(userDN);
			isSystemAdmin = systemUserEntity.isSystemAdmin();
		}
		catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
			e.getMessage());
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		}
		catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
			e.getMessage());
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		}
		catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,
			e.getMessage());
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		}

		return isSystemAdmin;
	}

	/**
	 * This creates a fresh AdhocSynchronizationManager bean on each call. Callers own it and must
	 * remove it.
	 */
	private AdhocSynchronizationManager getAdhocSynchronizationManager() throws NamingException, CreateException, RemoteException {

		AdhocSynchronizationManagerHome home = (AdhocSynchronizationManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSynchronizationManagerHome", AdhocSynchronizationManagerHome.class);
		AdhocSynchronizationManager manager = home.create();
		return manager;
	}
}
