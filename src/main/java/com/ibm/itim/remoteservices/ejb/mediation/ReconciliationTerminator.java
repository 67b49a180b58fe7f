/*
 * Decides when a reconciliation should stop: either it has run past maxDuration since this object
 * was built, or its workflow process has reached state "A". The constructor parses the request ID
 * as an activity ID and resolves it once to a process ID through ProcessManager. If that ID is 0,
 * or the lookup fails, only the time limit can end the run. incrementEntryNumber runs
 * checkTerminated on every 50th entry, and callers can also call checkTerminated directly to have
 * open search results closed. Callers then read isTerminated and isTimedOut, all under the
 * object's lock.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.SearchResults;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Tracks whether a reconciliation has timed out or its workflow process
 * has been aborted.
 */
class ReconciliationTerminator {

    /**
     * Check the activity every so many entries.
     */
    private static final int CHECK_TERMINATED_COUNT = 50;

    /**
     * Log/trace and diagnostic utility.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(
        ReconciliationTerminator.class);
    
    /**
     * Fixed at construction; 0 means no process was found, and checkTerminated then skips the
     * abort check entirely.
     */
    private final long processID;
    /**
     * Counts the entries seen so far; it is compared against CHECK_TERMINATED_COUNT before it is
     * incremented.
     */
    private int entryNumber = 0;
    /**
     * Set by either a timeout or an abort. Nothing in this class ever clears it, so once true it
     * stays true.
     */
    private boolean terminated;
    /**
     * Set only on timeout, which lets a caller tell a timeout apart from an abort when terminated
     * is true.
     */
    private boolean timedOut;
    private long reconStartTime;
    private long maxDuration;
    
    ReconciliationTerminator (String requestID, long maxDuration) {
        // A non-numeric request ID makes Long.parseLong throw NumberFormatException, so
        // construction fails.
        long activityID = Long.parseLong (requestID);
        this.maxDuration = maxDuration;
        // The clock starts here, before the process lookup, so the time that lookup takes counts
        // toward maxDuration.
        reconStartTime = System.currentTimeMillis ();
        processID = getProcessID (activityID);
    }
    
    synchronized void incrementEntryNumber () throws RemoteServicesException {
        // Checking before incrementing means the 1st call (entryNumber 0) checks, then the 51st
        // (entryNumber 50), the 101st, and so on.
        if (entryNumber % CHECK_TERMINATED_COUNT == 0) {
            checkTerminated (null);
        }
        entryNumber++;
    }
    
    synchronized void checkTerminated (SearchResults searchResults)
    throws RemoteServicesException {
        
        traceLogger.text (Level.DEBUG_MAX, this, "checkTerminated",
            "Entry, current entryNumber = " + entryNumber);

        // if reconcilation has timed out
        Date expDate = new Date (reconStartTime + maxDuration);
        // With start 1000 ms and maxDuration 500, the deadline is 1500; Date.after is strict, so a
        // check at exactly 1500 does not count as timed out.
        Date nowDate = new Date ();
        // On timeout the method returns before any EJB lookup, so an expired run makes no remote
        // call.
        if (nowDate.after (expDate)) {
            traceLogger.text (Level.DEBUG_MIN, this, "checkTerminated",
                "reconciliation timed out, current entryNumber = " +
                entryNumber);
            if (searchResults != null) {
                traceLogger.text (Level.DEBUG_MAX, this, "checkTerminated",
                    "closing search results");
                searchResults.close ();
            }
            terminated = true;
            timedOut = true;
            return;
        }

        // if reconcilation has been cancelled
        try {
            // Each check looks up the home and creates a fresh ProcessManager; nothing is cached
            // between checks.
            if (processID != 0) {
                ProcessManagerHome processManagerHome = (ProcessManagerHome)
                    EJBFactory.getHome (
                        "wf_ejb.enroleejb.ProcessManagerHome",
                        ProcessManagerHome.class);
                ProcessManager processMgr = processManagerHome.create ();
                String state = processMgr.getProcessInfo(processID).getState ();
                traceLogger.text (Level.DEBUG_MAX, this, "checkTerminated",
                        "processID = " + processID + ", state = '" + state + "'");
                // "A" is the aborted process state
                if (state.equalsIgnoreCase ("A")) {
                    traceLogger.text(Level.DEBUG_MIN, this, "checkTerminated",
                        "processID = " + processID
                        + ", Process state = ABORTED, reconciliation cancelled by user");
                    if (searchResults != null) {
                        traceLogger.text (Level.DEBUG_MAX, this, "checkTerminated",
                            "closing search results");
                        searchResults.close ();
                    }
                    // An abort sets terminated but leaves timedOut false.
                    terminated = true;
                }
            } else {
                traceLogger.text (Level.DEBUG_MIN, this, "checkTerminated",
                    "processID == 0");
            }

        } catch (CreateException e) {
            // Lookup failures are only logged and the flags stay unchanged, so the reconciliation
            // carries on until a later check succeeds or the time runs out.
            traceLogger.exception (Level.DEBUG_MIN, this, "checkTerminated", e);
        } catch (NamingException e) {
            traceLogger.exception (Level.DEBUG_MIN, this, "checkTerminated", e);
        } catch (RemoteException e) {
            traceLogger.exception (Level.DEBUG_MIN, this, "checkTerminated", e);
        }
    }

    synchronized boolean isTerminated () {
        return terminated;
    }

    synchronized boolean isTimedOut () {
        return timedOut;
    }

    /**
     * Maps the activity to the process that owns it. It returns 0 when activityID is 0 or when the
     * home lookup, create or remote call throws.
     */
    private long getProcessID (long activityID) {

        try {
            if (activityID != 0) {
                ProcessManagerHome processManagerHome = (ProcessManagerHome)
                    EJBFactory.getHome (
                        "wf_ejb.enroleejb.ProcessManagerHome",
                        ProcessManagerHome.class);
                ProcessManager processMgr = processManagerHome.create ();
                return processMgr.getActivityInfo(activityID).getProcessId ();
            } else {
                traceLogger.text (Level.DEBUG_MIN, this, "getProcessID",
                    "activityID == 0");
            }
 
        } catch (RemoteException e) {
            traceLogger.exception (Level.DEBUG_MIN, this, "getProcessID", e,
                "activityID = " + activityID);
        } catch (CreateException e) {
            traceLogger.exception (Level.DEBUG_MIN, this, "getProcessID", e,
                "activityID = " + activityID);
        } catch (NamingException e) {
            traceLogger.exception (Level.DEBUG_MIN, this, "getProcessID", e,
                "activityID = " + activityID);
        }
        return 0;
    }
    
}
