package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.partition.PartitionManagerLocal;
import com.ibm.itim.partition.PartitionManagerLocalHome;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.scheduling.RecurringIntervalSchedule;
import com.ibm.itim.scheduling.ScheduledMessage;
import com.ibm.itim.scheduling.Scheduler;
import com.ibm.itim.scheduling.SchedulerHome;
import com.ibm.itim.scheduling.SchedulingException;
import com.ibm.itim.transaction.UserTransactionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.WorkflowState;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.transaction.SystemException;

public class PendingMessage extends ExtensionMessage
{
    
    public static final String FIRST_PENDING_REQUEST = "*FIRST";
    
    private static final String PENDING_MESSAGE = "Pending Remote Services Message";
    
    private static final String PENDING_MESSAGE_EXCEPTION = 
        "com.ibm.itim.remoteservices.ejb.mediation.PendingMessageException";
    
    /**
     * Message incorporated into Request Status if request aborted because of time limits.
     */
    private static final String MSGTXT_TIME_LIMIT_EXCEEDED = "max pending time exceeded";

    /**
     * Message incorporated into Request Status if request is terminated.
     */
    private static final String MSGTXT_PROCESS_ABORTED = "request terminated";

    /**
     * Maximum time (seconds) a service test may run before it is assumed to have failed.
     */
    private static final int MAX_ALIVE_REQUEST_TIME = 600;

    /**
     * Default retry duration between restart attempts
     */
    private static final long DEFAULT_RESTART_RETRY_DURATION = 1440; // (minutes)
    
    private static final boolean DEFAULT_DEFER_FAILED = true;
    
    /**
     * The minimum allowable scheduler interval in seconds (2 minutes).
     */
    private static final int MIN_SCHED_INTERVAL = 1 * 120;
    
    /**
     * The maximum allowable scheduler interval in seconds (60 minutes).
     */
    private static final int MAX_SCHED_INTERVAL = 60 * 60;
    
    
    /**
     * The default scheduler interval - 10 minutes.
     */
    private static final int DEFAULT_SCHED_INTERVAL = 10 * 60; //in seconds...
    
    
    /**
     * Property to hold the default maximum request pending time before aborting
     * @see #loadConfigParams()
     */
    private static final String MAX_REQUEST_TIME = 
        "com.ibm.itim.remoteservices.ResourceProperties.MAX_REQUEST_TIME";

    /**
     * Default time to use when checking if a request has timed out waiting for a resource
     * to become available. -1 == don't check, no limit is imposed.  A non-zero
     * maximum request time set on the connector takes precedence.
     */
    private static final int DEFAULT_MAX_REQUEST_TIME = -1; // no default set ...
    
    /**
     * Properties file key name used when looking for ITIM configuration properties.
     */
    private static final String KEY_SET                           = "enrole";
    
    /**
     * Property to hold scheduler interval duration
     * @see #loadConfigParams()
     */
    private static final String PROP_SCHED_INTERVAL =
        "remoteservices.remotepending.interval";
    
    private static final String PROP_RESTART_RETRY_DURATION =
        "remoteservices.remotepending.restart.retry";
    
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(PendingMessage.class);
    
    private static final String CLASS_NAME = PendingMessage.class.getName();
    
    /**
     * Identifies the recurring schedule of this class in the scheduler.
     */
    private static final int SCHEDULE_ID  = PendingMessage.class.getName().hashCode();
    
    private static boolean bDeferIfFailed = DEFAULT_DEFER_FAILED;    
    
    /**
     * The value -1 means no limit. Any other value is held in milliseconds after loadConfigParams
     * runs.
     */
    private static int maxPendingRequestTime = DEFAULT_MAX_REQUEST_TIME;
    
    /**
     * Held in milliseconds. The default 600 s becomes 600000.
     */
    private static int scheduleInterval = DEFAULT_SCHED_INTERVAL * 1000;

    /**
     * The property is in minutes and is stored in milliseconds. The default 1440 * 60 * 1000 =
     * 86400000.
     */
    private static long retryDuration = DEFAULT_RESTART_RETRY_DURATION * 60 * 1000;
    
    /**
     * Half the interval in milliseconds, so 300000 by default.
     */
    private static int scheduleTolerance = scheduleInterval / 2;
    
    /**
     * Provider ID - null for the recurring scheduled check.
     */
    private String providerID;

    /**
     * Request ID - null when only the provider is to be tested.
     */
    private String requestID;
    

    public PendingMessage()
    {
    }

    /**
     * Create a message to check the given provider
     * @param providerID
     */
    private PendingMessage(String providerID)
    {
        this.providerID = providerID;
        this.requestID  = null;
    }

    /**
     * Create a message to send to the scheduler
     * @param providerID
     * @param requestID
     */
    PendingMessage(String providerID, String requestID) {
        this.providerID = providerID;
        this.requestID  = requestID;
    }
    
    
    /* ---------------------------------------------------------------
     *
     * Start-up
     * 
     * ---------------------------------------------------------------
     */

    /**
     * Checks if the current scheduled message in the scheduler matches the scheduler
     * interval or if it needs to be re-initialized.
     */
    public static void checkAndSetSchedule() {
    	boolean inTransaction = false;
    	UserTransactionManager transaction = null;
		try {
            transaction = new UserTransactionManager();	        		        


	        transaction.begin();
	    	inTransaction = true;
	    	
			SchedulerHome schedulerHome = (SchedulerHome) EJBFactory.getHome(
			        "wf_ejb.enroleejb.SchedulerHome", SchedulerHome.class);
			Scheduler scheduler = schedulerHome.create();
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "initialize", "got a schedulerBean");
			// Expects zero or one message. Zero creates the schedule, one is checked for a stale
			// interval, and more than one is cancelled and recreated.
			Collection schedules = scheduler.getAllMsgByRef(SCHEDULE_ID);
			//There should only be 1 recurring schedule of this type.
			if (schedules.size() == 1) {
				ScheduledMessage msg = (ScheduledMessage) schedules.iterator().next();
				RecurringIntervalSchedule schedule = (RecurringIntervalSchedule) msg.getSchedule();
				// The scheduler stores the interval in minutes, while scheduleInterval holds
				// milliseconds, so the stored value is scaled before comparing. For example, a
				// stored 10 becomes 600000, which matches the default of 600 seconds times 1000.
				// Any difference means the property changed since the message was submitted, so
				// the schedule is rebuilt.
				if (schedule.getInterval() * 60000 != scheduleInterval) {
				    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
					    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "initialize", "Current schedule interval does not match the " +
							"interval of the message in the scheduler, reinitialize scheduled message");
				    }
					reinitializeSchedule(scheduler);
				}
			}			
			else {
			    if (schedules.size() > 1) {
			        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "initialize", "Duplicate schedules detected reinitalizing schedule");
			        }
			        reinitializeSchedule(scheduler);
			    }
			    else {
                    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "initialize", "Schedule does not exist for pending message,  create it with interval {0}", new Long(scheduleInterval));
                    }
			        scheduleRecurringMessage(scheduler);
			    }
			}
            // Any scheduling change is committed only here. On an exception inTransaction is still
            // true, so finally rolls back and no partial cancel or submit remains.
            transaction.commit();
	    	inTransaction = false;
		}
		catch (NamingException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "reinitializeSchedule", ex, 
					" Failed to reinitialize failed agent monitor scheduled");
		}
		catch (SystemException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "reinitializeSchedule", ex, 
            		" Failed to reinitialize failed agent monitor scheduled");
		}
		catch (RemoteException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "reinitializeSchedule", ex, 
					" Failed to reinitialize failed agent monitor scheduled");
		}
		catch (CreateException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "reinitializeSchedule", ex, 
					" Failed to reinitialize failed agent monitor scheduled");
		}
		catch (SchedulingException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "reinitializeSchedule", ex,
					" Failed to reinitialize failed agent monitor scheduled");
		}
		finally {
	    	// Reached with inTransaction set only when commit was not reached, so this undoes the
	    	// scheduler changes made in this call.
	    	if (inTransaction)
	            try {
	                transaction.rollback();
	            }
	            catch (SystemException ex) {
	                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "reinitializeSchedule", ex,
	    					" Failed to reinitialize failed agent monitor scheduled");
	                
	            }
		}
    }

    
    /**
     * Cancels and restarts the scheduled message.
     * @param scheduler Scheduler bean
     * @throws SchedulingException Fails to cancel and restart scheduled message
     * @throws RemoteException Fails to cancel and restart scheduled message
     */
    public static void reinitializeSchedule(Scheduler scheduler) 
                            throws SchedulingException, RemoteException {
        //Cancels outstanding messages and restarts schedule
        scheduler.cancelByRef(SCHEDULE_ID);
        // Cancelling first leaves exactly one recurring message afterwards, including when
        // duplicates had accumulated.
        scheduleRecurringMessage(scheduler);
    }
    
    /**
     * Initialize the resource monitoring mechanism.
     * @throws Exception
     */
    public static void initialize() throws Exception {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "initialize", "Submit message for immediate scheduled check");

        // Properties must be loaded before the schedule check, because the check compares against
        // the freshly loaded interval.
        loadConfigParams();
        checkAndSetSchedule();
        
    }    
    
    private static void scheduleRecurringMessage(Scheduler scheduler) throws 
                    SchedulingException, RemoteException {
        //schedule to check failed resources every scheduleInterval (converted to minutes)
        int scheduleInMinutes = scheduleInterval / 60000;
        RecurringIntervalSchedule timeSchedule = new RecurringIntervalSchedule(scheduleInMinutes);
        // A null provider ID marks this as the recurring check message, which execute routes to
        // the failed-provider scan.
        PendingMessage pendingMessage = new PendingMessage(null);
        pendingMessage.setPriority(IPendingMessagePriorities.CHECK_SERVICES_PRIORITY);
        ScheduledMessage scheduledMsg = new ScheduledMessage(timeSchedule, pendingMessage);      
        // Submitted under SCHEDULE_ID so that checkAndSetSchedule and reinitializeSchedule can
        // find and cancel it by reference.
        scheduler.submit(scheduledMsg, SCHEDULE_ID);
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "[scheduleRecurringMessage]", "recurring schedule created for interval: " +(scheduleInterval / 60000) + "minutes");
        }
    }
    
    
    /* ---------------------------------------------------------------
     *
     * Post-request processing...
     * 
     * ---------------------------------------------------------------
     */

    public static void submitNextRequest(String providerID)
    {
    }

    /**
     * Submit message for immediate check of failed provider
     * @param providerID the provider ID to check
     */
    private static void submitFailedProviderCheck(String providerID)
    {
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "submitFailedProviderCheck", "Submit message to check for failed providerID=" + providerID);
        // This constructor leaves requestID null, so execute routes the message to testService.
        PendingMessage msg = new PendingMessage(providerID);
        msg.setPriority(IPendingMessagePriorities.TEST_SERVICE_PRIORITY);
        msg.send();
    }


    /* ---------------------------------------------------------------
     *
     * Scheduled check for failed providers...
     * 
     * ---------------------------------------------------------------
     */

    /**
     * Scheduler's message execution handler
     */
    public void execute()
    {   
        // Three modes follow. No provider ID means the recurring scan, a provider ID without a
        // request ID means a provider test, and both IDs mean the execution of one stored request.
        if( ( providerID == null ) || ( providerID.length() == 0 ) )
        {
            // If null ResourceID, then do failed provider check, not request execution ...
            boolean bPreviousDeferIfFailed = bDeferIfFailed;

            //When running as a monitoring process, first check to see if any properties have changed.
            loadConfigParams();
            // Run on every recurring cycle, so an interval changed in the properties takes effect
            // in the scheduler at the next run.
            checkAndSetSchedule();
            
            //If requests to failed agents are not deferred, there is nothing to check.
            if (!bDeferIfFailed) {
                if (bPreviousDeferIfFailed) {
                    // Tell the log that we changed state, i.e., now exiting ...
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "execute",
                        "deferring requests to failed agents is disabled -- exiting");
                }
            }
            else {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "execute",
                        "scheduled check request");
                processResourcesNeedingRestart();
            }
        }
        else if (requestID == null || requestID.length() == 0) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "execute", "Test service, providerID = " + providerID);
            testService(providerID);
        }
        else
        {
            // Remotes request's next pending...
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "execute",
                "execute request, providerID=" + providerID + ", requestID=" + requestID );

            try
            {
                // FIRST_PENDING_REQUEST selects the oldest pending request of the provider instead
                // of a specific ID.
                RequestRecord requestRecord = FIRST_PENDING_REQUEST.equals( requestID ) ?
                    getNextPendingRequest(providerID) : getPendingRequest(requestID);
                
                // A null record means the request was not found or the lookup rolled back. Nothing
                // is executed in that case.
                if (requestRecord != null) {
                    // Passing false leaves the connector's failed check enabled, unlike the test
                    // path in isServiceAlive.
                    executeStoredRequest(requestRecord, false);
                }
            }
            catch ( Throwable t )
            {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "execute", t,
                    "exception, providerID=" + providerID );
            }
        }
        
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "execute", "completed" );
    }

    /* ---------------------------------------------------------------
     * 
     * Property Helper methods
     * 
     * ---------------------------------------------------------------
     */

    
    /**
     * Reads whether requests to failed resources are deferred
     * @return property value
     */
    public static boolean isDeferIfFailed() {
        String sDeferIfFailed = getProperty(KEY_SET,
                                            "com.ibm.itim.remoteservices.ResourceProperties.DEFER_FAILED_RESOURCE",
                                            new Boolean(DEFAULT_DEFER_FAILED).toString());
        
        // An empty property value defaults to true
        if ( sDeferIfFailed.length() == 0 )
            sDeferIfFailed = "TRUE";
        
        //Return an actual boolean value, i.e., this converts the string value to a boolean.
        return Boolean.valueOf( sDeferIfFailed );
    }
    
    /**
     * Result is in seconds: the test interval plus 60. For example, 600 + 60 = 660. A maximum
     * pending time shorter than one scheduler cycle could expire requests before any check ran.
     */
    public static int getMinimumValidMaxTime() {
    	//Min time is simply the cron interval seconds plus a little buffer
    	return getTestInterval() + 60;
    }
    
    /**
     * Getter for the maximum request time in seconds, see property:
     * com.ibm.itim.remoteservices.ResourceProperties.MAX_REQUEST_TIME
     * @return the maximum pending request time
     */
    public static int getMaxRequestTime() {
    	// The field is in milliseconds. With no limit set it holds -1, and integer division
    	// returns 0 here rather than -1.
    	return maxPendingRequestTime / 1000;
    }
    
    private static int getTestInterval() {
        // Converts the millisecond field back to seconds. For example, 600000 becomes 600.
        return scheduleInterval / 1000;
    }
    
    private static synchronized void loadConfigParams() {
        boolean bPrevDeferIfFailed = bDeferIfFailed;

        // Re-read on each call, so the deferral setting can be switched at runtime without a
        // restart.
        bDeferIfFailed = isDeferIfFailed();
        
        if (bDeferIfFailed != bPrevDeferIfFailed) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "loadConfigParams",
                    "Defer requests for failed agents = " + bDeferIfFailed);
        }

        // Get the retry duration; the property value is in minutes.
        String retryDurationString = getProperty(KEY_SET, PROP_RESTART_RETRY_DURATION, Long.toString(DEFAULT_RESTART_RETRY_DURATION));            

        // The value is in minutes. A non-numeric property value makes Long.valueOf throw
        // NumberFormatException, which this method does not catch.
        Long retryDurationMin = Long.valueOf(retryDurationString);
        
        // Set the value, but convert to milliseconds.
        retryDuration = retryDurationMin * 60 * 1000;
           
        //Allows the rate (scheduler interval) to be adjusted as needed.
        int prevInterval = scheduleInterval / 1000;

        String intv = getProperty(KEY_SET, PROP_SCHED_INTERVAL, Integer.toString(DEFAULT_SCHED_INTERVAL));
        try {
            // The seconds are worked on in a local, so scheduleInterval only ever holds
            // milliseconds. If the parse throws, the field keeps its previous value.
            int newInterval = Integer.valueOf(intv).intValue();

            // The configured value is in seconds and must fall between 120 and 3600. For example,
            // 30 is raised to 120 and 7200 is lowered to 3600.
            if( newInterval < MIN_SCHED_INTERVAL || newInterval > MAX_SCHED_INTERVAL )
            {
                //Interval is out of bounds, clamp it to the allowed range
                int adjustedNewInterval = ( newInterval < MIN_SCHED_INTERVAL ) ?
                    MIN_SCHED_INTERVAL :
                    MAX_SCHED_INTERVAL;

                // prevInterval is in seconds, so this comparison logs the clamp only when it
                // changes the effective interval. Repeated scheduled reloads of the same bad value
                // therefore stay quiet.
                if (adjustedNewInterval != prevInterval) {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "loadConfigParams",
                        "value " + intv + " out of range for property "
                        + PROP_SCHED_INTERVAL
                        + ", using adjusted value " + adjustedNewInterval
                    );
                }

                newInterval = adjustedNewInterval;                
            }

            if (prevInterval != newInterval) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "loadConfigParams",
                "scheduler interval = " + newInterval + " seconds" );
            }
            // This converts to milliseconds, the unit every reader of scheduleInterval
            // expects. For example, 600 seconds becomes 600000.
            scheduleInterval = newInterval * 1000;
                               
        }
        catch ( NumberFormatException e )
        {                    
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "loadConfigParams",
                "invalid value \"" + intv + "\" for property " + PROP_SCHED_INTERVAL + 
                ", leaving unchanged at " + scheduleInterval / 1000 + " seconds");
            
        }
        // This is recomputed on every reload, so it always stays at half the current interval in
        // milliseconds. The default gives 300000.
        scheduleTolerance = scheduleInterval / 2;
        
        // The previous value is converted to seconds for comparison. The -1 "no limit" marker is
        // kept as is, because it is never scaled.
        int prevMaxRequestTime = (maxPendingRequestTime == -1) ?
            maxPendingRequestTime : maxPendingRequestTime / 1000;
        
        int defaultMaxRequestTime = -1;

        // override maxPendingRequestTime if MAX_REQUEST_TIME property is set
        String sMaxRequestTime = getProperty( KEY_SET, MAX_REQUEST_TIME,
                                              Integer.toString(defaultMaxRequestTime) );
        try
        {
            // The property is in seconds. A value of -1 means no limit, and it is also the
            // fallback when the property is absent.
            int newMaxRequestTime = Integer.valueOf(sMaxRequestTime).intValue();

            // -1 means no limit; any other value must be at least the minimum valid time
            if ( newMaxRequestTime != -1 && newMaxRequestTime < getMinimumValidMaxTime() ) {
                int adjustedMaxTime = getMinimumValidMaxTime();
                //Value is too low, use the minimum value.
                if (adjustedMaxTime != prevMaxRequestTime) {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "loadConfigParams",
                            "Value " + newMaxRequestTime + " is too low for property " +
                            MAX_REQUEST_TIME + " (using minimum allowed value of " + 
                            adjustedMaxTime + " seconds)");
                }
                newMaxRequestTime = adjustedMaxTime;
            }
            
            if (prevMaxRequestTime != newMaxRequestTime) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "loadConfigParams",
                "maximum pending request time = " + newMaxRequestTime + " seconds" );
            }
            // Only real limits are scaled to milliseconds. Leaving -1 unscaled keeps it
            // recognisable as the "no limit" marker in checkExpired.
            if ( newMaxRequestTime != -1 ) {
                newMaxRequestTime *= 1000;
            }
            maxPendingRequestTime = newMaxRequestTime;
        }
        catch ( NumberFormatException e )
        {                   
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "loadConfigParams",
                "invalid value \"" + sMaxRequestTime + "\" for property " + MAX_REQUEST_TIME + 
                ", leaving unchanged at " + 
                ((maxPendingRequestTime == -1) ? -1 : maxPendingRequestTime / 1000) + " seconds");
        }
    }
    
    /* ---------------------------------------------------------------
     * 
     * 'those that are alive'
     * 
     * ---------------------------------------------------------------
     */
    
    /**
     * Submits a check message for each service that needs a restart.
     */
    private void processResourcesNeedingRestart() {
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, 
                "processResourcesNeedingRestart", "Checking failed Services");

        Collection servicesToRestart = getServicesToRestart();
        
        // Null is returned when the lookup failed and rolled back, as well as possibly when
        // nothing matched.
        if (servicesToRestart == null) {
            //if null, nothing to do
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
                "processResourcesNeedingRestart", "No services found needing a restart");
            
            return;
        }
        
        Iterator it = servicesToRestart.iterator();
        while (it.hasNext()) {
            ServiceLock serviceLock = (ServiceLock) it.next();
            String providerID = serviceLock.getID();
            // Each provider gets its own message, so one slow or failing test does not hold up the
            // others.
            submitFailedProviderCheck(providerID);
        }
        
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, 
                        "processResourcesNeedingRestart", "Completed");
    }

    /**
     * Start a test on the specified provider. 
     * @param resourceID The ID of the provider to test.
     */
    private void testService(String resourceID) {
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "testService", "test providerID=" + resourceID);
        
        ServiceLock serviceLock = checkServiceState(resourceID);
        if (serviceLock != null) {
            testServiceAndRestartProcesses(serviceLock);
        }
    }

    /**
     * Check the state for the specified service within a database transaction by looking at
     * the service status. A failed service is moved to the testing state.
     * 
     * @param resourceID  ID of the provider.  
     * 
     * @return the ServiceLock instance associated with the service if the service should 
     *              be tested, otherwise null.
     */
    private ServiceLock checkServiceState(String resourceID) {
    	ServiceLock serviceLock = null;
		UserTransactionManager transaction = null;
		boolean bInTransaction = false;
		
		try {
            transaction = new UserTransactionManager();	        		        
                        	
	        transaction.begin();
	        bInTransaction = true;
	        
	        // The lock is read and updated inside one transaction, so the state decision below and
	        // the state change are applied together.
	        serviceLock = new ServiceLockDAO().load(resourceID);
	        int status = serviceLock.getStatus();
	        boolean statusUpdated = true;
	        // 0 = alive, 1 = failed, 2 = being tested
	        switch (status) {
	          case ServiceLock.SERVICE_ALIVE:           
		          if (!areProcessRestartsTakingTooLong(serviceLock)) {
		              serviceLock = null;

		              traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setServiceStateToTest",
		              "service state is currently ALIVE -- noop");
		          }
		          else {
		              traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setServiceStateToTest",
		              "service state is currently ALIVE, but pending requests exists and the restart threshold " +
		              "has been exceeded.");
		          }
	              break;
	  		  case ServiceLock.SERVICE_FAILED:
                  // This is a conditional update from 1 to 2. If another thread changed the state
                  // first, it returns false and this thread does not test, so only one tester
                  // claims a failed provider.
                  statusUpdated = new ServiceLockDAO().setServiceStateWithCondition(
                                            serviceLock, ServiceLock.SERVICE_BEING_TESTED, ServiceLock.SERVICE_FAILED);

                  // If the status was successfully updated, then we need to reload 
                  // the serviceLock
                  if (statusUpdated) {
                      // The lock is reloaded so that the caller sees the new status of 2, which
                      // testServiceAndRestartProcesses requires before running the alive check.
                      serviceLock = new ServiceLockDAO().load(resourceID);
                  }
                  else {
                      serviceLock = null;
                      traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setServiceStateToTest",
                      "service state changed from failed before we set the state to testing. -- noop");
                  }
	  			break;
	  		  case ServiceLock.SERVICE_BEING_TESTED:
		          if (!isTestTakingTooLong(serviceLock)) {
		              serviceLock = null;
		              traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setServiceStateToTest",
		              "service state is currently BEING_TESTED -- noop");
		          }
		          break;
	  		}
	        
	        transaction.commit();
	        bInTransaction = false;
	    }
		catch (RemoteServicesException ex) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "setServiceStateToTest", 
            "RemoteServicesException for providerID=" + resourceID + ": " + ex.getMessage(), ex);
		}
		catch (NamingException ex) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "setServiceStateToTest", 
            "NamingException for providerID=" + resourceID + ": " + ex.getMessage(), ex);
		}
		catch (SystemException ex) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "setServiceStateToTest", 
            "SystemException for providerID=" + resourceID + ": " + ex.getMessage(), ex);
		}
		finally {
		    if (bInTransaction) {	
		        try {
		           traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "setServiceStateToTest", "rolling back transaction");
		           transaction.rollback();
		        }
		        catch (Throwable t) {
		            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setServiceStateToTest",
		            t, "transaction rollback failed: " + t.getMessage());
		        }
		        // Any path that did not commit returns null, so no test starts on a state change
		        // that was rolled back.
		        serviceLock = null;
		    }
		}
		
		return serviceLock;
	}

	/**
     * Determines whether the test running for the specified <code>serviceLock</code> has
     * taken too long and a retest is needed.
     * 
     * @param serviceLock representation of the service lock in the database.
     * 
     * @return true if there's a need for a retest and false otherwise.
     */
    private boolean isTestTakingTooLong(
            ServiceLock serviceLock) {
        boolean retest = false;
        long lastTime = serviceLock.getAccessTime();
        //Test is currently running -- but how long has it been?
        //If the lastTime value is 0 or the lastTime value +  
        //MAX_ALIVE_REQUEST_TIME (which is in seconds) is before the current time, then the
        //test is taking too long and should be retested.
        int nMaxRequestTime = MAX_ALIVE_REQUEST_TIME * 1000;

        // An access time of 0 counts as stale. Otherwise the test is stale after 600 s, that is
        // 600000 ms, from the last access.
        if (lastTime == 0 || new Date(lastTime + nMaxRequestTime).before(new Date())) {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setServiceStateToTest",
            "service state is BEING_TESTED but timestamp is old (" +
            ((lastTime == 0) ? "0" : new Date(lastTime).toString()) + 
            ") - assuming last test failed");
            retest = true;
        }
        return retest;
    }    

    /**
     * Determine if the restart of the provider associated with the 
     * {@link ServiceLock} passed in is older than the retry duration.
     * 
     * @param serviceLock The ServiceLock associated with the provider that is
     * trying to restart.
     * @return true if the restart time is older than the retry duration
     */
    private boolean areProcessRestartsTakingTooLong(
            ServiceLock serviceLock) {
        boolean restartAgain = false;
        // The restart is overdue when the last restart time is older than now minus retryDuration.
        // With the default of 1440 minutes, that is 86400000 ms, or one day.
        if (serviceLock.getRestartTime() < System.currentTimeMillis() - retryDuration) {
            restartAgain = true;
        }
        return restartAgain;
    }
    
    /**
     * Tests a service and if a test is successful restarts all processes
     * associated with the service.
     * 
     * If the test succeeds, then restartService is called. If the test fails,
     * the provider's status is set back to failed.
     * 
     * @param serviceLock The serviceLock instance corresponding to the provider
     * who's failure requires restart of the listed services.
     */
    private void testServiceAndRestartProcesses(ServiceLock serviceLock) {
        String resourceID = serviceLock.getID();
        
    	traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "testServiceAndRestartProcesses", "testing providerID=" + resourceID);
        
        // Starts as true, so a lock that is not in the testing state, such as an alive service
        // with an overdue restart, goes straight to restartService without a request test.
        boolean bRequestProcessed = true;
        
        try {
            // 2 = being tested
            if (serviceLock.getStatus() == ServiceLock.SERVICE_BEING_TESTED) {
                // Pending requests are sent to the resource itself. A result of false includes the
                // case where there were no requests to try.
                bRequestProcessed = isServiceAlive(resourceID);
            } 
            else {
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "testServiceAndRestartProcesses", 
                "Skipping id alive check because the status was not in TESTING state.  Status was {0}", 
                new Integer(serviceLock.getStatus()));
            }
                
            if (bRequestProcessed) {
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "testServiceAndRestartProcesses", "service responded to request");
                restartService(serviceLock);
            }
        }
        catch (ServiceLockNotFoundException ex) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "testServiceAndRestartProcesses", "no service lock found for providerID=" + resourceID);
        }
   		catch (RemoteServicesException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "testServiceAndRestartProcesses",
            ex, "RemoteServicesException for providerID=" + resourceID + ": " + ex.getMessage());
   		}
		catch (Throwable ex) {
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "testServiceAndRestartProcesses",
		    ex, "caught exception for providerID=" + resourceID + ": " + ex.getMessage());
		}
   		finally {
   	        // The state goes back to 1 only when isServiceAlive actually returned false. A later
   	        // scan can then claim it again.
   	        if (!bRequestProcessed)
   	        {
   	            //Service state back to failed, test not successful.
   	            try {
   	                setServiceState(serviceLock, ServiceLock.SERVICE_FAILED); 	                
   	                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "testServiceAndRestartProcesses", "service state is still failed");
   	            }
   	    		catch (RemoteServicesException ex) {
   	                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "testServiceAndRestartProcesses", 
   	                ex, "RemoteServicesException for providerID=" + resourceID + ": " + ex.getMessage());
   	    		}
   	        }
   		}
    }

    /**
     * Determines if a service is alive or not.
     * 
     * Executes the pending requests of the service one by one until a request
     * is not aborted or timed out; the service is considered alive if that
     * request's status is 1 or 3.
     * 
     * @param resourceID The ID of the resource we plan to test the service on
     * 
     * @return true if the service is still alive
     */
    private boolean isServiceAlive(String resourceID) {
        boolean bRequestProcessed = false;
        boolean checkingFailedResources = true;
        
        RequestRecord requestRecord = null;
        
        // Stays true only while every executed request was aborted or timed out
        boolean bRequestNotRemoted = true;
        
        
        //note that we exit when there are no more requests OR when a
        //request has been executed that was not aborted or timed out.
        while ( bRequestNotRemoted && ( requestRecord =
                        getNextPendingRequest(resourceID) ) != null )
        {
            RequestStatus status = executeStoredRequest(requestRecord, 
                                        checkingFailedResources);
            
            // Reasons 120 (terminated) and 110 (timed out) mean the request never reached the resource
            bRequestNotRemoted = status.failed() && 
                ( status.getReason() == RequestStatus.USER_ABORTED ||
                  status.getReason() == RequestStatus.TIME_LIMIT_EXCEEDED_ERROR);
            
            if (bRequestNotRemoted) {
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "doTestService",
                    "request has been aborted/timed out -- will try next request");
                
                continue;
            }
            
            int intStatus = status.getStatus();
            // Only status 1 or 3 counts as alive. Any other outcome ends the loop but leaves the
            // result false.
            if ( intStatus == RequestStatus.SUCCESSFUL ||
                 intStatus == RequestStatus.SUCCESSFUL_WARNING ) {
                bRequestProcessed = true;
            }
        }
        
        // Still true here only when the queue ran out without any request reaching the resource.
        if (bRequestNotRemoted) {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "doTestService",
            "no pending requests for service - skipping still failed check");
        }
        return bRequestProcessed;
    }    

    
    /**
     * Updates the service state for the restart and, if this thread made the update,
     * restarts the pending requests associated with the provider.
     * 
     * @param serviceLock The service lock of the provider to restart.
     */
    private void restartService(ServiceLock serviceLock) throws RemoteServicesException 
    {
    	int nRequestsToStart = serviceLock.getMaxRequestCount();

		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "restartService", "Setting service state to Alive " +
				"& starting " + ((nRequestsToStart == -1) ? "all" : "first " + nRequestsToStart) +
    				" pending requests: providerID=" + serviceLock.getID());
        
        // The restart proceeds only if this transaction's update succeeded, so concurrent testers
        // do not restart the same requests twice.
        boolean serviceWasUpdated = setServiceStateForProcessRestart(serviceLock);
        // If the service was updated, then we have to start more requests.  Otherwise, another
        // thread already updated the state and restarted the requests.
        if (serviceWasUpdated) {
            String providerID = serviceLock.getID();
            
            try {
                PartitionManagerLocalHome partMgrHome = (PartitionManagerLocalHome) EJBFactory.getLocalHome(
                        "java:comp/env/ejb/PartitionManagerLocalHome");
                PartitionManagerLocal partMgrLocal = partMgrHome.create();

                // Deferred requests are handed to the partition manager in batches of 500 rather
                // than executed on this thread.
                PendingRequestDataHandler dataHandler = new PendingRequestDataHandler(providerID,
                        RequestRecord.Type.SERVICE_DEFERRED_REQUEST, 500);
                partMgrLocal.startPartitioning(dataHandler.createDataProvider(), dataHandler,
                        500);
            }
            catch (Exception e) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "restartService",
                        "An exception occured while partitioning requests during pending request restart.");
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "restartService", e);
            }
        }
        else
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "restartService",
                    "Another thread got in before us and already set the service to alive or set " +
                    "the restart time.  Skipping request restart.");
        }
	}
    
    /**
     * Sets the state of the service to the state indicated by the serviceState
     * parameter.
     * 
     * @param serviceLock The serviceLock record associated the lock on the provider
     * 
     * @param serviceState The state of the service
     * 
     * @throws RemoteServicesException if the state cannot be updated
     */
    private void setServiceState(ServiceLock serviceLock, int serviceState) 
    			                                throws RemoteServicesException 
    {
		UserTransactionManager transaction = null;
		boolean bInTransaction = false;

		try {
            transaction = new UserTransactionManager();	        		        
                        	
	        transaction.begin();
	        bInTransaction = true;
	        
	        ServiceLockDAO svcLockDAO = new ServiceLockDAO();
			// Any RemoteServicesException passes to the caller, and finally rolls back the
			// transaction because commit was not reached.
			svcLockDAO.setServiceState(serviceLock, serviceState);
			
	        transaction.commit();
	        bInTransaction = false;
	    } catch (NamingException ex) {
	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setServiceState",
	        ex, "NamingException: " + ex.getMessage());
	    } catch (SystemException ex) {
	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setServiceState",
	        ex, "SystemException: " + ex.getMessage());
	    } finally {
            if (bInTransaction) {
                try {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "setServiceState", 
                                                "rolling back transaction");
                    transaction.rollback();
                }
                catch (Throwable t) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setServiceState", 
                    t, "transaction rollback failed: " + t.getMessage());
                }
            }        
    	}
    }

    /**
     * Updates the state of the service for a request restart using the retry duration.
     *   
     * @param serviceLock The serviceLock record associated the lock on the provider
     * 
     * @return true if the state was updated and the requests should be restarted, false otherwise. false also
     * indicates that another thread is already handling the restart.
     * 
     * @throws RemoteServicesException if the state cannot be updated
     */
    private boolean setServiceStateForProcessRestart(ServiceLock serviceLock) 
                                        throws RemoteServicesException {
        UserTransactionManager transaction = null;
        boolean bInTransaction = false;
        boolean serviceUpdated = false;
        try {
            transaction = new UserTransactionManager();                         
                        
            transaction.begin();
            bInTransaction = true;
            
            ServiceLockDAO svcLockDAO = new ServiceLockDAO();
            // The DAO decides against retryDuration whether this call owns the restart. Its
            // boolean answer is returned unchanged after commit.
            serviceUpdated = svcLockDAO.setServiceStateOnRestart(serviceLock, retryDuration);
            
            transaction.commit();
            bInTransaction = false;
        } catch (NamingException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setServiceStateForProcessRestart",
            ex, "NamingException: " + ex.getMessage());
        } catch (SystemException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setServiceStateForProcessRestart",
            ex, "SystemException: " + ex.getMessage());
        } finally {
            if (bInTransaction) {
                try {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "setServiceStateForProcessRestart", 
                                                "rolling back transaction");
                    transaction.rollback();
                }
                catch (Throwable t) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setServiceStateForProcessRestart", 
                    t, "transaction rollback failed: " + t.getMessage());
                }
            }        
        }
        return serviceUpdated;
    }
    
    /**
     * Gets the services that need to be restarted.
     * @return services that need to be restarted
     */
    private Collection getServicesToRestart() {
        Collection servicesToRestart = null;
        UserTransactionManager transaction = null;
        boolean bInTransaction = false;
        try {
            transaction = new UserTransactionManager();                                 
            transaction.begin();
            bInTransaction = true;

            ServiceLockDAO svcLockDAO = new ServiceLockDAO();
            // Services are selected using the retry duration in milliseconds.
            servicesToRestart = svcLockDAO.findByServiceState(retryDuration);

            transaction.commit();
            bInTransaction = false;

        }
        catch (RemoteServicesException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getServicesToRestart", ex);
        }
        catch (NamingException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getServicesToRestart", ex);
        }
        catch (SystemException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getServicesToRestart", ex);
        }
        finally {
            if (bInTransaction) {   
                try {
                   traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getServicesToRestart", "error - rollback");
                   transaction.rollback();
                }
                catch (Throwable t) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getServicesToRestart",
                    t, "transaction rollback failed: " + t.getMessage());
                }
            }
        }
        
        if (servicesToRestart != null && servicesToRestart.size() > 0) {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, 
                "getServicesToRestart", "# failed services = " + servicesToRestart.size() );
        }

        return servicesToRestart;
    }

    /* ---------------------------------------------------------------
     * 
     * Request Store
     * 
     * ---------------------------------------------------------------
     */
    
    /**
     * Get the next pending request for the given providerID
     * @param providerID
     * @return The next pending request or null if no requests for this provider
     */
    private RequestRecord getNextPendingRequest(String providerID) {
        RequestRecord rec = null;
        // A limit of 1 is enough, since only the oldest request is needed.
        Vector requests = getPendingRequests( providerID, 1 );
        
        if( requests != null )
        {
            Iterator it = requests.iterator();
            
            if( it.hasNext() )
            {
                rec = (RequestRecord) it.next();
            }
        }
        
        return rec;
    }

    /**
     * Get the given number of pending requests for the given providerID. If -1 is given get all.
     * @param providerID to seek
     * @param maxRequests the maximum number of requests to be returned
     * @return vector of pending requests
     */
    private Vector getPendingRequests(String providerID, int maxRequests)
    {
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME,"getPendingRequests",
            "providerID=" + providerID + ", maxRequests=" + 
            ((maxRequests == -1) ? "all" : ("" + maxRequests)));

		Vector requests = null;

		RequestRecordDAO requestRecordDAO = RequestRecordDAOFactory.getRequestRecordDAO();
		UserTransactionManager transaction = null;
		boolean bInTransaction = false;

		try {
            transaction = new UserTransactionManager();	        		        
                        	
	        transaction.begin();
	        bInTransaction = true;

	        
            // Both -1 and 0 leave the DAO search limit unset, so all matching requests are
            // returned.
            if ( maxRequests != -1 && maxRequests != 0 ) {
                requestRecordDAO.setSearchLimit(maxRequests);
            }
            
            requests = requestRecordDAO.findRequests(providerID, RequestRecord.Type.SERVICE_DEFERRED_REQUEST);
            
            // With -1 no count is expected, so this log is skipped. With a limit of 1, it fires
            // when the queue is empty.
            if ( maxRequests != -1 && requests.size() != maxRequests) {
                //a limit was set but a different number of requests was found
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "getPendingRequests",
                "Found " + requests.size() + " requests" );
            }
	        
	        transaction.commit();
	        bInTransaction = false;
		}
	    catch (RemoteServicesException ex) {
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPendingRequests", ex);
	    }
		catch (NamingException ex) {
	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPendingRequests", ex);
		}
		catch (SystemException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPendingRequests", ex);
		}
    	catch (SecurityException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPendingRequests", ex);
        }
        catch (IllegalStateException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPendingRequests", ex);
        }
    	finally {
            if (bInTransaction) {   
                try {
                   traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getPendingRequests", "failed - rollback");
                   // Results read in a transaction that was rolled back are dropped, so callers
                   // see null rather than uncommitted data.
                   requests = null;
                   transaction.rollback();
                }
                catch (Throwable t) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPendingRequests",
                    t, "transaction rollback failed: " + t.getMessage());
                }
            }
    	}

        return requests;
    }
	
    
	

    /**
     * Get a pending request record for the given request ID
     * @param requestID
     * @return the request record or null if not found
     */
    private RequestRecord getPendingRequest(String requestID)
    {
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "getPendingRequest", "id=" + requestID );

		RequestRecord rec = null;
		RequestRecordDAO requestRecordDAO = RequestRecordDAOFactory.getRequestRecordDAO();
		UserTransactionManager transaction = null;
		boolean bInTransaction = false;
		
		try {
            transaction = new UserTransactionManager();	        		        
                        	
	        transaction.begin();
	        bInTransaction = true;
	        
			rec = requestRecordDAO.getRequestRecord(requestID); 
			
	        transaction.commit();
	        bInTransaction = false;
		} catch (RemoteServicesException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPendingRequest", ex);
		} catch (NamingException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPendingRequest", ex);
		} catch (SystemException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPendingRequest", ex);
		} catch (SecurityException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPendingRequest", ex);
        } catch (IllegalStateException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPendingRequest", ex);
        } finally {
            if (bInTransaction) {	
                try {
                   traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getPendingRequest", "failed - rollback");
                   // As with the list lookup, a rollback yields null, the same as a request that
                   // was not found.
                   rec = null;
                   transaction.rollback();
                }
                catch (Throwable t) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPendingRequest",
                    		    t, "transaction rollback failed: " + t.getMessage());
                }
            }        
		}
		
        return rec;
    }
    

	/* ---------------------------------------------------------------
	 * 
	 * Remotes Execution
	 * 
	 * ---------------------------------------------------------------
	 */

    /**
     * Pass a stored request to the connector of its service
     * @param requestRecord the stored request
     * @param checkingFailedResources true when testing a failed resource
     * @return a status indicating the result
     */
    private RequestStatus executeStoredRequest(
            RequestRecord requestRecord,
            boolean checkingFailedResources)
    {
        boolean bRequestAborted = false;
		UserTransactionManager transaction = null;
		boolean bInTransaction = false;
        ConnectionPoint connectionPoint = null;
        RequestStatus status = null;
		
        String requestID = requestRecord.getId();
        DistinguishedName target = requestRecord.getTarget();
        RequestRecord.Operation operation = requestRecord.getOperation();
        
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "executeStoredRequest",
                "requestID = " + requestID +
	            ", requestTime = " + requestRecord.getRequestTime() +
	            ", operation = " + operation.getName() +
                ", target = " + target);
        try
        {
            transaction = new UserTransactionManager();	        		        
            
	        transaction.begin();
	        bInTransaction = true;
	        
            /* Check process is not terminated */
           
           Connector connector = null;
           // The request ID is parsed as a numeric workflow activity ID. A result of 0 means no
           // process was found.
           long processID = getProcessID( requestID );
           
           // Running work is sent to the connector only when the owning workflow process exists
           // and is still running. Otherwise the request is treated as terminated with reason 120.
           if ( processID != 0L &&
                !checkTerminated( processID ) )
           {
               DistinguishedName serviceDN = requestRecord.getServiceDN();
               
               ServiceSearch serviceSearch =  new ServiceSearch();
               ServiceEntity serviceEntity = serviceSearch.lookup( serviceDN );  
               ConnectorFactory connectorFactory = new ConnectorFactory();
               connector = connectorFactory.getConnector( serviceEntity );
               // These flags mark a replayed stored request and lift the connector's request
               // limit.
               connector.setIsStored( true );
               connector.setCheckLimit( false );
               
               // When testing a failed resource, turn off the connector's failed check
               // so that the request is sent to the resource.
               if(checkingFailedResources)
               {
                   // When testing, the failed check is turned off so that the request is really
                   // sent and its outcome shows whether the resource is back.
                   connector.setFailedCheck(false);
               }
               
               /* Check request has not expired */
               if( checkExpired(requestRecord, connector)) {
                   // Reason 110 marks expiry. isServiceAlive skips such requests instead of
                   // treating them as evidence about the resource.
                   status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                              RequestStatus.TIME_LIMIT_EXCEEDED_ERROR,
                                              MSGTXT_TIME_LIMIT_EXCEEDED);
               }
               else if (operation.equals(RequestRecord.Operation.ADD))
               {
                  /********** Operation: ADD ************/
                  AttributeValues attributes = (AttributeValues) requestRecord.getData();
                  PersonSearch personSearch = new PersonSearch();
                  PersonEntity personEntity = personSearch.lookup(target);
                  status = connector.add( personEntity, attributes, requestID, null,
                                      requestRecord.getConnectionPoint() );
               }
               else if (operation.equals(RequestRecord.Operation.MODIFY))
               {     
                  /********** Operation: MODIFY ************/
                  AccountSearch accountSearch = new AccountSearch();
                  AccountEntity accountEntity = accountSearch.lookup(target);
                  Account account = (Account) accountEntity.getDirectoryObject();
                  AttributeChangeIterator i = 
                      ((AttributeChanges) requestRecord.getData()).iterator();

                  // Every change is applied to the account object in memory first, and the whole
                  // set is sent in one connector.modify call.
                  while (i.hasNext())
                  {
                      AttributeChangeOperation change = i.next();
                      Iterator j = change.getChangeData().iterator();
                            	  	          			
                      // modification action: 1 = add, 2 = replace, 3 = remove
                      while (j.hasNext())
                      {
                          // Action codes: 1 adds, 2 replaces and 3 removes a value. Any other code
                          // never advances j.
                          if (change.getModificationAction() == AttributeChangeOperation.ADD_ACTION)
                          {
                              account.addAttribute((AttributeValue) j.next());
                          }
                          else if (change.getModificationAction() == AttributeChangeOperation.REPLACE_ACTION)
                          {
                              account.setAttribute((AttributeValue) j.next());
                          }
                          else if (change.getModificationAction() == AttributeChangeOperation.REMOVE_ACTION)
                          {
                              account.removeAttribute((AttributeValue) j.next());
                          }
                      }
                  }
                  status = connector.modify( accountEntity, requestID, null,
                                        requestRecord.getConnectionPoint() );
               }
               else if (operation.equals(RequestRecord.Operation.CHANGE_PASSWORD))
               {
                  /********** Operation: CHANGE PASSWORD ************/
                  AccountSearch accountSearch = new AccountSearch();
                  AccountEntity accountEntity = accountSearch.lookup(target);
                  byte[] newPassword = (byte[]) requestRecord.getData();
                  status = connector.changePassword(accountEntity, newPassword, requestID,
                                                    null, requestRecord.getConnectionPoint() );
               }
               else if (operation.equals(RequestRecord.Operation.SUSPEND))
               {
                  /********** Operation: SUSPEND ************/
                  AccountSearch accountSearch = new AccountSearch();
                  AccountEntity accountEntity = accountSearch.lookup(target);
                  status = connector.suspend( accountEntity, requestID, null,
                                          requestRecord.getConnectionPoint() );
               }
               else if (operation.equals(RequestRecord.Operation.RESTORE))
               {
                  /********** Operation: RESTORE ************/
                  AccountSearch accountSearch = new AccountSearch();
                  AccountEntity accountEntity = accountSearch.lookup(target);
                  byte[] newPassword = (byte[]) requestRecord.getData();
                  status = connector.restore( accountEntity, newPassword, requestID, null,
                                          requestRecord.getConnectionPoint() );
               }
               else if (operation.equals(RequestRecord.Operation.DELETE))
               {
                  /********** Operation: DELETE ************/
                  AccountSearch accountSearch = new AccountSearch();
                  AccountEntity accountEntity = accountSearch.lookup(target);
                  status = connector.delete( accountEntity, requestID, null,
                                         requestRecord.getConnectionPoint() );
               }
               else
               {
                   /********** Operation: (unknown) ************/
                  traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "executeStoredRequest",
                    "bad request operation code \"" + operation +
                     "\" for requestID " + requestID);
                  // Unknown operations fail with status 2, so the record is removed from the queue
                  // in finally.
                  status = new RequestStatus(RequestStatus.UNSUCCESSFUL, "bad request operation code");
               }
            
               if (status.succeeded())
               {
        	       traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "executeStoredRequest",
        	        "request " + requestID +
        	        (status.pending() ? " pending" : " succeeded") );
               }
               else
               {
                   traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "executeStoredRequest", "Request " + requestID + " failed.  Reason: " + status.getReasonMessage() + " " + 
                           status.getReasonMessageArgs());
               }
               
               connectionPoint = requestRecord.getConnectionPoint();
               
               if( connectionPoint != null )
               {
                   // Only a final result completes the workflow activity. A pending result is
                   // completed later, outside this method.
                   if (!status.pending())
                   {
                       traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "executeStoredRequest",
                           "requestID = " + requestID + ", completing activity.");
                       connectionPoint.complete( status );
                   }
                   else
                   {
                       traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "executeStoredRequest",
                               "Request " + requestID + " state now PENDING");                   
                   }
               }
           }
           else
           {
               if( processID == 0L )
               {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "executeStoredRequest", 
                        "request " + requestID + 
                        " not found in workflow tables, assuming request has been terminated" );
               }
               else
               {
                    traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "executeStoredRequest", 
                        "request " + requestID + " has been terminated" );
               }
               
               bRequestAborted = true;
               // Reason 120 marks termination and keeps isServiceAlive moving to the next request.
               status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                  RequestStatus.USER_ABORTED,
                                  MSGTXT_PROCESS_ABORTED);
           }
        } catch( ObjectNotFoundException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "executeStoredRequest", ex);
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL, ex.getMessage());
        } catch (ModelCommunicationException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "executeStoredRequest", ex);
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL, ex.getMessage());
        } catch( RemoteServicesException ex ) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "executeStoredRequest", ex);
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL, ex.getMessage());
        } catch (NamingException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "executeStoredRequest", ex);
        } catch (SystemException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "executeStoredRequest", ex);
        } finally {
			try {
                //Status is unknown - request not processed?
                if ( status == null )
                    status = new RequestStatus( RequestStatus.UNSUCCESSFUL, "Unknown status" );
                
				// If the transaction is no longer active, for example because a callee ended it,
				// the queue updates below are skipped and the activity is treated as not
				// completed.
				if( bInTransaction && !UserTransactionManager.isInTransaction())
				{
					bInTransaction = false;
					connectionPoint = null;
				}
				
	          	if( ( connectionPoint == null ) && !bRequestAborted )
	          	{
	               	traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, "executeStoredRequest",
	                 "The workflow activity could not be completed." );
	           	}
	
	          	if( bInTransaction )
	          	{
	              	// Pending requests with a connection point stay queued. All other outcomes,
	              	// including failures and aborts, remove the record so it is not replayed.
	              	if( ( connectionPoint != null ) && status.pending() )
	               	{
	                   	/*
	                    * A pending request with reason PENDING_ASYNCHRONOUS becomes an asynchronous
	                    * request record so that it is not reprocessed here.
	                    */
	                    if (status.pending() && status.getReason() == RequestStatus.PENDING_ASYNCHRONOUS) {
	                        
	                        RequestRecordDAOFactory.getRequestRecordDAO().updateRequestRecordType(requestID,
	                                RequestRecord.Type.ASYNCHRONOUS_REQUEST);
	                    }
	                    
	                    // Leave incompleted request on the queue ...
	                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "executeStoredRequest",
	                           "Leaving uncompleted Request " +
	                         requestID + " on request queue");
	               }
	               else
	               {
	                   // Remove completed request from the queue ...
	                   RequestRecordDAOFactory.getRequestRecordDAO().
	                                               removeRequestRecord( requestID );
	               }
	               
	               // Activity completion and queue removal commit together in this single
	               // transaction.
	               transaction.commit();
	               bInTransaction = false;
				}
				
			}
			catch (Throwable ex) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "executeStoredRequest", ex );
	   	        if (bInTransaction) {	
	   	           try {
	                   traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "executeStoredRequest", "failed - rollback");
	                   transaction.rollback();
	   	           }
	   	           catch (Throwable t) {
	   	                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "executeStoredRequest",
	   		                    t, "transaction rollback failed: " + t.getMessage());
	   	           }
	   	        }
			}
		}

        return status;
    }

    /**
     * Test if the request is too old to be fulfilled any more
     * @param requestRecord the stored request
     * @param connector the connector of the request's service
     * @return true if the request is too old
     */
    private boolean checkExpired(RequestRecord requestRecord, Connector connector )
    {
        // 0 uses the global limit, -1 means no limit, other values are in seconds
        long maxPendingTime = connector.getMaxRequestTime();

        // A connector value of 0 defers to the global limit, which is already in milliseconds and
        // may be -1. Any other value other than -1 is in seconds. For example, 3600 becomes
        // 3600000.
        if ( maxPendingTime == 0 )
            maxPendingTime = maxPendingRequestTime;
        else if ( maxPendingTime !=	-1 )
            maxPendingTime *= 1000;
        
        // This check is skipped for -1, whether that came from the connector or from the global
        // setting.
        if ( maxPendingTime != -1 )
        {
            long requestTime = requestRecord.getRequestTime().getTime();
            
            // The request counts as expired once its request time plus the limit lies in the past.
            // For example, a request made at 10:00 with a 3600000 ms limit expires after 11:00.
            if (new Date( requestTime + maxPendingTime ).before( new Date() ))
            {
                traceLogger.text( Level.DEBUG_MID, CLASS_NAME, "checkExpired",
                    "Request age has exceeded max time (" + (maxPendingTime/1000) +
                    " seconds), requestTime=" + new Date(requestTime) +
                    ", id=" + requestRecord.getId() );
            
                return true;
            }
        }

        return false;
    }

    /**
     * Get the process ID associated with the given activity. Zero is returned
     * if no such process is found to match the activityID.
     * 
     * @param requestID activity to check.
     * @return the associated process ID or 0 for none
     */
    private long getProcessID( String requestID )
    {
        long activityID = Long.parseLong( requestID );
        
        if( activityID != 0L )
        {
            try
            {
                ProcessManagerHome processManagerHome = (ProcessManagerHome)
                    EJBFactory.getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class );
                
                ProcessManager processMgr = processManagerHome.create();
                ActivityInfo activityInfo = processMgr.getActivityInfo( activityID );
                // A missing activity and a process ID of 0 are both reported as 0, which callers
                // read as terminated.
                long processId = ( ( activityInfo == null ) ? 0L : activityInfo.getProcessId() );
                
            	if( activityInfo == null || processId == 0L )
            	{
            	 	traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getProcessID", 
            	     "Invalid workflow activityID / ProcessID = " + activityID +
            	     " / " + processId );
            	 	
            	 	return 0L;
            	}
            	
            	return processId;
            }
            catch (RemoteException ex) {
            	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessID",
                ex, "RemoteException, activityID = "+activityID );
            }
            catch (CreateException ex) {
            	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessID",
                ex, "CreateException, activityID = "+activityID );
            }
            catch (NamingException ex) {
            	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessID",
                ex, "NamingException, activityID = "+activityID );
            }
        }
        else
        {
            traceLogger.text( Level.DEBUG_MID, CLASS_NAME,
                    "getProcessID", "activityID == 0" );
        }
        
        // Lookup failures also return 0, so the request is handled as terminated.
        return 0L;
    }

    /**
     * Check if the process is no longer running. A process ID of 0 is not checked.
     * @param processID
     */
    private boolean checkTerminated( long processID ) throws RemoteServicesException
    {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "checkTerminated",
            "checking processID = "+processID);
        boolean terminated = false;
        
        try
        {
            if( processID != 0L )
            {
                ProcessManagerHome processManagerHome = (ProcessManagerHome)EJBFactory.getHome(
                "wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class );
        	    ProcessManager processMgr = processManagerHome.create();
        	    String state = processMgr.getProcessInfo( processID ).getState();
        
                // Any state that is not a running state counts as terminated, including suspended
                // or completed processes.
                if( !WorkflowState.isRunningState( state ) )
                {
        	    	traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "checkTerminated",
        	    	 "request is not in running state (Workflow process state=" +
        	    	 WorkflowState.getFormattedName(state, Locale.getDefault()) +
        	    	 "), processID = " + processID );
        	    	   
        	    	terminated = true;
                }
                else
                {
                    traceLogger.text( Level.DEBUG_MAX, CLASS_NAME,
                        "checkTerminated", "processID = " + processID +
                        ", Workflow isRunningState (state = '" + state +"')" );
                }
            }
            else
            {
                traceLogger.text( Level.DEBUG_MID, CLASS_NAME,
                    "checkTerminated", "processID = 0, noop" );
            }
        }
        catch (CreateException ex) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkTerminated",
            ex, "CreateException, processID = "+processID );
        }
        catch (NamingException ex) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkTerminated",
            ex, "NamingException, processID = "+processID );
        }
        catch (RemoteException ex) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkTerminated",
            ex, "RemoteException, processID = "+processID );
        }
        
        // On lookup errors this stays false, so the request is still executed.
        return terminated;
    }
	
    /* ---------------------------------------------------------------
     * 
     * Support
     * 
     * ---------------------------------------------------------------
     */

    /**
     * Gets an ITIM property.
     * @param propSet Property set
     * @param key Key String
     * @param defaultValue Default Value if property didn't exist
     * @return property value
     */
    private static String getProperty(String propSet, String key, String defaultValue) {
        try {
            String prop = PropertiesManager.gInstance().getProperty(propSet, key);
            // A null property or an IOException falls back to the default.
            if (prop != null) {
                return prop;
            }
        }
        catch (IOException e) {
        }
        return defaultValue;
    }

    /**
   	 * @return a descriptive string for this message
   	 */
   	public String toString() {   	    
   	    return PENDING_MESSAGE;
   	}
    
}
