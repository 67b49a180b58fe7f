/*
 * Looks up a JTA UserTransaction through JNDI and drives its begin, commit and rollback. The
 * static lookups choose between a background JNDI name, which the
 * enrole.appServer.usertransaction.jndiname property can override, and java:comp/UserTransaction.
 * Background work is guessed from default Thread- thread names. An instance holds one looked-up
 * transaction plus the start time and timeout recorded by begin. Commit and rollback read the
 * transaction status in a loop and act on it, sleeping ten seconds between polls. They stop when
 * the work completes or the timeout is spent, returning STATUS_COMMITTED or STATUS_ROLLEDBACK.
 */
package com.ibm.itim.transaction;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.InitialContextFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import javax.naming.NamingException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * Manages the retrieval and commitment of transactions. 
 */
public class UserTransactionManager
{
    
    /**
     * This logger and CLASS_NAME both resolve the class through the cached
     * userTransactionManagerClass. The static block further down uses them, and textual order
     * guarantees they are initialised first.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(UserTransactionManager.userTransactionManagerClass != null ? UserTransactionManager.userTransactionManagerClass : (UserTransactionManager.userTransactionManagerClass = classForName("com.ibm.itim.transaction.UserTransactionManager")));
    private static final String CLASS_NAME = UserTransactionManager.userTransactionManagerClass != null ? UserTransactionManager.userTransactionManagerClass.getName() : (UserTransactionManager.userTransactionManagerClass = classForName("com.ibm.itim.transaction.UserTransactionManager")).getName();
    
    /** Status value returned by commit and rollback. */
    public static final int STATUS_COMMITTED = 0;
    /** Status value returned by commit and rollback. */
    public static final int STATUS_ROLLEDBACK = 1;
    
    /**
     * Seconds to wait between status polls in commit and rollback; multiplied by 1000 for
     * Thread.sleep.
     */
    private static final long RETRY_WAIT_TIME = 10L;
    
    /** The JNDI name of the user transaction to retrieve for background process, read from AS property. */
    public static String backgroundUserTxJndiName = "jta/usertransaction";
    /** The JNDI name of the user transaction to retrieve. */
    public static String userTxJndiName = "java:comp/UserTransaction";
    
    
    static {
        // Runs after the backgroundUserTxJndiName initializer because it appears later in the
        // source, so a non-empty property value replaces the default while a null or empty one
        // keeps it.
        try {
            String propertyValue = PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.usertransaction.jndiname");
            if (propertyValue != null && propertyValue.length() != 0) {
                backgroundUserTxJndiName = propertyValue;
            }
        } catch (Exception e) {
            // Any failure reading the property is only traced, leaving the default name in place
            // and letting class initialisation finish.
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "static",  new StringBuffer().append("usertransaction.jndiname not defined. Default to ").append(backgroundUserTxJndiName).toString());
        }
    }
    
    
    /**
     * Retrieve the user transaction from JNDI.  Detect background thread by thread name
     * starting with "Thread-".
     * 
     * @return the transaction associated with the current thread.
     */
    public static UserTransaction getUserTransaction () throws NamingException
    {
        // Threads created without an explicit name get names of the form Thread-n from
        // java.lang.Thread, so such threads are treated as background; any other name uses
        // userTxJndiName.
        boolean bBackground = (Thread.currentThread().getName().startsWith("Thread-")) ;
        if (bBackground) {
            traceLogger.text (Level.DEBUG_MAX, CLASS_NAME,  "getUserTransaction", new StringBuffer().append("Assuming backgroup thread for thread name ").append(Thread.currentThread().getName()).toString()); 
        }
        return getUserTransaction (bBackground) ;
    }
    
    /**
     * Retrieve the user transaction from JNDI which depends on whether user call from application
     * thread or background thread.
     * 
     * @param background if true get background user transaction otherwise get normal user transaction.
     * @return the transaction associated with the current thread.
     */
    public static UserTransaction getUserTransaction (boolean background) throws NamingException
    {
        String jndiName = null ;
        // Each call performs a fresh JNDI lookup with no caching. A NamingException propagates,
        // and an object bound under the name that is not a UserTransaction fails the cast.
        UserTransaction userTransaction = null;

        // Both names are public static fields read on every call, so a change affects all later
        // lookups.
        if( background ) {
            jndiName = backgroundUserTxJndiName ;
        } else {
            jndiName = userTxJndiName;
        }

        /* Look up the default initial context (abstract from which
         * implementation */
        userTransaction = (UserTransaction)InitialContextFactory.getInitialContext().lookup(jndiName);       
        
        return userTransaction;
    }
    
    /**
     * Does the current thread have an associated transaction? 
     */
    public static boolean isInTransaction()
    {
        // Always checks the foreground name, without the thread-name guess used by the no-argument
        // getUserTransaction.
        return isInTransaction(false);
    }
    
    /**
     * Does the current thread Reference an app server <code>UserTransaction</code> object?
     */
    public static boolean isInTransaction(boolean background)
    {
        try {
            // Any status other than STATUS_NO_TRANSACTION counts, so a transaction marked for
            // rollback still returns true.
            return (getUserTransaction(background).getStatus() != Status.STATUS_NO_TRANSACTION);
        } catch (NamingException e) {
            // Lookup, status and any other failure are only traced, and the method then reports
            // false.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isInTransaction", e, e.getMessage());
        } catch (SystemException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isInTransaction", e, e.getMessage());
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isInTransaction", e, e.getMessage());
        }
        
        return false;
    }
    
    /**
     * Looked up once by the constructor and used by every begin, commit and rollback on this
     * instance. When it is null, those methods only trace and return.
     */
    private UserTransaction tx = null;
    /**
     * Milliseconds at the last begin. If begin was never called it stays 0, so commit and rollback
     * always trace the timeout-exceeded message.
     */
    private long t_started = 0L;
    /**
     * Timeout in seconds, 300 until begin receives a non-zero value. It bounds both the late-call
     * check and how long commit and rollback keep polling.
     */
    private int t_timeout = 300;

    /**
     * Create a new <code>UserTransactionManager</code> using a Thread-<i>x</i>
     * thread name to decide which transaction to RETRIEVE.
     *
     * @throws javax.naming.NamingException if the user transaction cannot be looked up
     */
    public UserTransactionManager() throws NamingException
    {
        // Uses the thread-name guess, so the choice depends on the thread that constructs the
        // manager, not the one that later commits.
        tx = getUserTransaction();
    }
    
    /**
     * Create a new <code>UserTransactionManager</code> with 
     * a desired background vs. foreground transaction
     *
     * @throws javax.naming.NamingException if the user transaction cannot be looked up
     */
    public UserTransactionManager(boolean background) throws NamingException
    {
        tx = getUserTransaction(background);
    }

    /**
     * Begins the transaction without changing the transaction timeout.
     *
     * @throws SystemException
     */
    public void begin() throws SystemException
    {
        // A timeout of 0 keeps the current t_timeout and skips setTransactionTimeout.
        begin(0);
    }
    
    /**
     * Begins the transaction.  The transaction times out in the specified number of seconds.
     *
     * @param timeout The number of seconds this transaction will be allowed to run, if 0
     *  then the transaction timeout is left unchanged.
     * @throws SystemException
     */
    public void begin(int timeout) throws SystemException
    {
        if (tx == null)
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "begin", "Attempted to start null user transaction.");
            // A null transaction is skipped apart from the trace, so callers get no exception.
            return;
        }
        
        // The start time is reset before tx.begin, even if that begin then fails.
        t_started = System.currentTimeMillis();
        // Example: begin(60) sets t_timeout to 60, so a later commit gives up polling after about
        // 60 seconds; a following begin(0) keeps 60.
        if (timeout != 0)
        {
            t_timeout = timeout;
        }
        
        try
        {
            if (timeout != 0)
            {
                tx.setTransactionTimeout(timeout);
            }
            
            tx.begin();
        }
        catch (NotSupportedException e)
        {
            // NotSupportedException, raised when the thread already has a transaction, is only
            // traced. The later commit or rollback then act on that existing transaction.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "begin", e, "Container does not support transactions setting transacted property of queue to 'false'.");
        }
    }

    /**
     * Commit a transaction joined to this thread.
     * 
     * @throws SystemException
     * @return int  STATUS_COMMITTED if transaction was committed successfully,
     *              STATUS_ROLLEDBACK if transaction was rolled back.
     */
    public int commit() throws SystemException
    {
        if (tx == null)
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "commit", "Attempted to commit null user transaction.");
            // A null transaction reports STATUS_COMMITTED, so callers treat it as success.
            return STATUS_COMMITTED;
        }
        
        // Starts as rolled back, so every path that completes without setting it returns
        // STATUS_ROLLEDBACK. Examples are a commit exception or STATUS_NO_TRANSACTION on the first
        // poll.
        int status = STATUS_ROLLEDBACK;
        
        // Only traced; an overrun does not stop the commit attempt.
        if (System.currentTimeMillis() - t_started > t_timeout * 1000)
        {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "commit", "Commit called after transaction timeout exceeded.");
        }
        
        // The polling limit is measured from here, not from begin, so a late commit still gets a
        // full t_timeout of retries.
        long commitStarted = System.currentTimeMillis();
        boolean isCompleted = false;
        
        do
        {
            // Status is re-read on each pass, so a transaction that is still preparing or
            // committing can settle before the next decision.
            switch (tx.getStatus())
            {
                case Status.STATUS_ACTIVE:
                {
                    try
                    {
                        // A SystemException or SecurityException from commit is not caught and
                        // leaves the method.
                        tx.commit();
                        status = STATUS_COMMITTED;
                        isCompleted = true;
                    }
                    catch (RollbackException e)
                    {
                        // Each caught outcome ends the loop with status still STATUS_ROLLEDBACK,
                        // including the heuristic mixed case where some updates were committed.
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "commit", e,
                            "Transaction commit was rolled back.");
                        isCompleted = true;
                    }
                    catch (HeuristicMixedException e)
                    {
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "commit", e,
                            "A heuristic decision was made and some relevant updates have been committed while others have been rolled back.");
                        isCompleted = true;
                    }
                    catch (HeuristicRollbackException e)
                    {
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "commit", e,
                            "A heuristic decision was made and some relevant updates have been rolled back.");
                        isCompleted = true;
                    }
                    catch (IllegalStateException e)
                    {
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "commit", e,
                            "Committing transaction but none was found for this thread.");
                        isCompleted = true;
                    }
                    break;
                }
                
                case Status.STATUS_COMMITTED:
                {
                        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "commit",
                            "Committing transaction that has already been committed.");
                    // Already committed when polled, so success is reported without calling commit
                    // again.
                    status = STATUS_COMMITTED;
                    isCompleted = true;
                    break;
                }
                                
                case Status.STATUS_PREPARING:
                {
                    // Optimistically reported as committed while the loop waits; if the
                    // transaction later settles into rolled back, status is reset.
                    status = STATUS_COMMITTED;
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "commit",
                            "User transaction was in an unexpected state before committing (STATUS_PREPARING).");
                    break;
                }
                
                case Status.STATUS_PREPARED:
                {
                    // Like preparing, this state and committing below set an interim
                    // STATUS_COMMITTED but leave isCompleted false, so the loop sleeps and polls
                    // again.
                    status = STATUS_COMMITTED;
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "commit",
                            "User transaction was in an unexpected state before committing (STATUS_PREPARED).");
                    break;
                }
                
                case Status.STATUS_COMMITTING:
                {
                    status = STATUS_COMMITTED;
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "commit",
                            "User transaction was in an unexpected state before committing (STATUS_COMMITTING).");
                    break;
                }
                
                case Status.STATUS_UNKNOWN:
                {
                    // Unknown and rolling-back states change nothing and keep polling; the default
                    // case likewise catches any status value not listed.
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "commit",
                            "User transaction was in an unexpected state before committing.");
                    break;
                }
                
                case Status.STATUS_MARKED_ROLLBACK:
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "commit",
                            "Transaction was marked for rollback.");

                    try
                    {
                        // A successful rollback returns STATUS_ROLLEDBACK. If rollback throws
                        // IllegalStateException, the loop stays open and retries after the sleep.
                        tx.rollback();
                        status = STATUS_ROLLEDBACK;
                        isCompleted = true;
                    }
                    catch (IllegalStateException e)
                    {
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "commit", e,
                            "Transaction might already been rolled back");
                    }
                    break;
                }
                
                case Status.STATUS_ROLLING_BACK:
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "commit",
                            "User transaction was in an unexpected state before committing (STATUS_ROLLING_BACK).");
                    break;
                }
                case Status.STATUS_ROLLEDBACK:
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "commit",
                            "Committing transaction that has already been rolled back.");
                    // Overrides any interim STATUS_COMMITTED set while the transaction was
                    // preparing or committing.
                    status = STATUS_ROLLEDBACK;
                    isCompleted = true;
                    break;
                }
                case Status.STATUS_NO_TRANSACTION:
                {
                    traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "commit",
                            "No transaction associated with this thread, the transaction might have completed.");
                    // Completes without touching status. If an earlier pass saw STATUS_COMMITTING
                    // the result is STATUS_COMMITTED, but on the first pass it is
                    // STATUS_ROLLEDBACK.
                    isCompleted = true;
                    break;
                }
                default:
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "commit",
                            "User transaction was in an unexpected state before committing.");
                }
            }
            
            if (!isCompleted)
            {
                try
                {
                    // Waits ten seconds between polls. An interrupt ends the sleep early and is
                    // swallowed, and since sleep clears the interrupt flag when it throws, the
                    // loop simply continues.
                    Thread.sleep(RETRY_WAIT_TIME * 1000);
                }
                catch (InterruptedException e)
                {
                    // try again
                }
            }
            
            long comitTime = System.currentTimeMillis() - commitStarted;
            
            // Example: with the default 300-second timeout, a transaction stuck in
            // STATUS_PREPARING is polled about 30 times over roughly five minutes. The loop then
            // gives up and returns the interim STATUS_COMMITTED.
            if (comitTime > t_timeout * 1000)
            {
                // give up retrying if exceeded timeout.
                break;
            }
        }
        while (!isCompleted);
        
        // After a timeout break, status is whatever the last pass set, which may differ from the
        // transaction's eventual outcome.
        return status;
    }

    /**
     * Rollback a transaction joined to this thread.
     *
     * @throws SystemException
     * @return int  STATUS_COMMITTED if transaction was committed successfully,
     *              STATUS_ROLLEDBACK if transaction was rolled back.
     */
    public int rollback() throws SystemException
    {
        if (tx == null)
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "rollback", "Attempted to rollback null user transaction.");
            // A null transaction reports STATUS_COMMITTED, the same value commit returns in this
            // case.
            return STATUS_COMMITTED;
        }
        
        // Only traced; the rollback attempt goes ahead regardless.
        if (System.currentTimeMillis() - t_started > t_timeout * 1000)
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "rollback", "Rollback called after transaction timeout exceeded.");
        }
        
        // Rolled back is the default result. Only two paths set STATUS_COMMITTED: a failed
        // rollback of a committed transaction, and the preparing, prepared and committing states.
        int status = STATUS_ROLLEDBACK;
        // As in commit, the retry limit runs from this moment and is capped by t_timeout.
        long rollbackStarted = System.currentTimeMillis();
        boolean isCompleted = false;
        
        do 
        {
            switch (tx.getStatus())
            {
                case Status.STATUS_ACTIVE:
                {
                    try
                    {
                        // Success leaves status unchanged, normally STATUS_ROLLEDBACK; an
                        // IllegalStateException is traced and the loop retries after sleeping.
                        tx.rollback();
                        isCompleted = true;
                    }
                    catch (IllegalStateException isex)
                    {
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "rollback", isex, "Unexpected error: transaction in active state should be able to rollback");
                    }
                    break;
                }
                case Status.STATUS_COMMITTED:
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "rollback",
                            "Rolling back transaction that has already been commited.");
                    try
                    {
                        // Rollback is still attempted. If it throws IllegalStateException the
                        // result is STATUS_COMMITTED, otherwise STATUS_ROLLEDBACK, and either way
                        // the loop ends.
                        tx.rollback();
                    }
                    catch (IllegalStateException e)
                    {
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "rollback", e, "Failed to roll back for status STATUS_COMITTED.");
                        status = STATUS_COMMITTED;
                    }
                    isCompleted = true;
                    break;
                }
                    
                case Status.STATUS_PREPARING:
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "rollback",
                            "User transaction was in an unexpected state before rolling back (STATUS_PREPARING).");
                    // This branch and the prepared and committing ones below set STATUS_COMMITTED
                    // yet keep polling. A later STATUS_NO_TRANSACTION or a timeout therefore
                    // returns STATUS_COMMITTED.
                    status = STATUS_COMMITTED;
                    break;
                }
                    
                case Status.STATUS_PREPARED:
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "rollback",
                            "User transaction was in an unexpected state before rolling back (STATUS_PREPARED).");
                    status = STATUS_COMMITTED;
                    break;
                }
                    
                case Status.STATUS_COMMITTING:
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "rollback",
                            "User transaction was in an unexpected state before rolling back (STATUS_COMMITTING).");
                    status = STATUS_COMMITTED;
                    break;
                }
                    
                // Placed mid-switch, but as in any Java switch it still matches only statuses
                // without their own case. Here that includes STATUS_UNKNOWN, and those statuses
                // keep polling.
                default:
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "rollback",
                            "User transaction was in an unexpected state before rolling back .");
                    break;
                }
                    
                case Status.STATUS_MARKED_ROLLBACK:
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "rollback",
                            "Rolling back transaction as marked.");
                    
                    try
                    {
                        // Handled as in commit: an IllegalStateException leaves the loop running
                        // for another attempt.
                        tx.rollback();
                        status = STATUS_ROLLEDBACK;
                        isCompleted = true;
                    }
                    catch (IllegalStateException e)
                    {
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "rollback", e,
                            "Transaction might already been rolled back");
                    }
                    break;
                }
                    
                case Status.STATUS_ROLLING_BACK:
                {
                    // Keeps polling while the rollback is still in progress.
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "rollback",
                            "User transaction was in an unexpected state before rolling back (STATUS_ROLLING_BACK).");
                    break;
                }
                    
                case Status.STATUS_ROLLEDBACK:
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "rollback",
                            "Rolling back transaction that has already been rolled back.");
                    status = STATUS_ROLLEDBACK;
                    // Rollback is called again, and the loop ends whether or not it throws
                    // IllegalStateException, still reporting STATUS_ROLLEDBACK.
                    try
                    {
                        tx.rollback();
                        isCompleted = true;
                    }
                    catch (IllegalStateException e)
                    {
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "rollback", e, "Failed to roll back for status STATUS_ROLLEDBACK");
                        isCompleted = true;
                    }
                    break;
                }
                    
                case Status.STATUS_NO_TRANSACTION:
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "rollback",
                            "Rolling back transaction but none was found for this thread.");
                    // Ends with the status from earlier passes. That is STATUS_ROLLEDBACK on the
                    // first pass, but STATUS_COMMITTED if the transaction was seen committing
                    // before it disappeared.
                    isCompleted = true;
                    break;
                }
            }
            
            if (!isCompleted)
            {
                try
                {
                    // Same ten-second wait and swallowed interrupt as in commit.
                    Thread.sleep(RETRY_WAIT_TIME * 1000);
                }
                catch (InterruptedException e)
                {
                    // try again
                }
            }
            
            long rollbackTime = System.currentTimeMillis() - rollbackStarted;
            
            // Stops retrying once t_timeout seconds have passed since rollbackStarted, returning
            // the last interim status.
            if (rollbackTime > t_timeout * 1000)
            {
                // give up retrying if exceeded timeout.
                break;
            }
        }
        while (!isCompleted);
        
        return status;
    }

    /**
     * Cached Class object for this class, filled lazily by the logger and CLASS_NAME initialisers.
     * It has no initializer, so the value set there is kept.
     */
    static Class userTransactionManagerClass;
    /**
     * Lets the static field initialisers call Class.forName without handling the checked
     * ClassNotFoundException, which becomes a NoClassDefFoundError.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            //
            //  only can reach this code if code has been corrupted, as named
            //  class is known at compile time to exist
            //
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
