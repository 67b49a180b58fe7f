package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class manages multiple ReconEntryProcessingQueue. For each thread that is processing
 * records, there is a queue of entries to be processed. The schedule method determines which
 * of these queues the next record will be added to. This class ensures that the queues are emptied,
 * and the threads are cancelled moderately quickly when the reconciliation terminator reports
 * that reconciliation has been terminated.
 *
 */

class ReconEntryProcessingScheduler
{
	/** This is the default number of threads that will process recon entries concurrently */
	private static final int DEFAULT_THREAD_COUNT = 8;
	
	/** This is the name of the properties file holding the thread count property */
	private static final String ENROLE_PROPERTIES = "enrole";
	
	/** This is the property name to use to obtain the number of threads that will process recon entries*/
	private static final String THREAD_COUNT_PROP = "enrole.reconciliation.threadcount" ; 
	
	/**
	 * Reason message key for per-entry failures. Two statuses are merged arg by arg only when both
	 * carry this key; otherwise the first failure's args are kept unchanged.
	 */
	static private final String reconErrorMsg = "com.ibm.itim.remoteservices.ejb.mediation.ReconEntryProcessingScheduler.RECON_ERROR"; 
	
	/** Maximum number of exceptions reported in the request status of each thread */
	static private final int MAX_EXCEPTIONS_PER_THREAD	= 10;
	
	/**
	 * Tracelogger
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ReconEntryProcessingScheduler.class); 
	
	/**
	 * Fixed at construction. It is the modulus in schedule(), so it must equal the number of
	 * queues created in the constructor.
	 */
	private final int threadCount; 
	/** queue of queues which is used to schedule requests. */
	private ArrayList queues; 
	/** Number of entries scheduled so far; used to round-robin entries across the queues.
	 */
	private int entryNumber;
	
	/**
	 * reconEntryHandler provides the logic to process a recon record.
	 */
	private ReconEntryHandler reconEntryHandler; 
	
	/** This terminator is used by ReconEntryProcessingQueue.run() to know it should stop
	 * processing.
	 */
    private ReconciliationTerminator reconciliationTerminator; 
	
	/** 
	 * Constructor. Use configuration property to decide how many threads process 
	 * reconciliation entries concurrently. 
	 */
	ReconEntryProcessingScheduler(ReconEntryHandler reconEntryHandler, ReconciliationTerminator reconciliationTerminator)
	{
		this.reconEntryHandler = reconEntryHandler;
		this.reconciliationTerminator = reconciliationTerminator; 
		// A missing, unreadable or non-numeric property falls back to DEFAULT_THREAD_COUNT. A
		// configured zero or negative value is used as it stands.
		this.threadCount = getThreadCount(); 
		
		traceLogger.text(Level.DEBUG_MAX, this, "init", "threadCount = " + threadCount); 
		
		queues = new ArrayList( threadCount ); 
		for (int i=0; i < threadCount; i++ )
		{
			// Each queue is named after its index, and the name appears only in trace output.
			ReconEntryProcessingQueue reconEntryProcessingQueue = new ReconEntryProcessingQueue(reconEntryHandler, "" + i);
			Thread thread = new Thread(reconEntryProcessingQueue);
			queues.add(reconEntryProcessingQueue); 
			// Threads start immediately and block in take() until the first entry or a NullObject
			// arrives.
			thread.start();
		}		
	}

	/**
	 * Add an entry to the queue of entries for processing. Entries are allocated in a round-robin way. <br>
	 * Reuse of this instance after it has been cancelled was not intended and may have strange results. 
	 */
	void schedule(SearchResult searchResult) throws InterruptedException, RemoteServicesException
	{
		traceLogger.text(Level.DEBUG_MAX, this, "schedule", "adding to queue " + entryNumber + " % " + threadCount + " = " + (entryNumber % threadCount) ); 
		// Round robin by entry count. For example, with 8 threads entries 0, 8 and 16 go to queue
		// 0 and entry 9 goes to queue 1. This call blocks while the chosen queue already holds 20
		// entries.
		ReconEntryProcessingQueue reconEntryProcessingQueue = (ReconEntryProcessingQueue) queues.get(entryNumber % threadCount); 
		reconEntryProcessingQueue.addToQueue(searchResult); 
		// This is an int counter, so it wraps negative after Integer.MAX_VALUE entries.
		entryNumber++;
	}
	
	/**
	 * Combine results from all queues and return the combined results. 
	 */
	ReconciliationResults getReconciliationResults(boolean bReconFailed) throws RemoteServicesException, InterruptedException
	{
		traceLogger.text(Level.DEBUG_MAX, this, "getReconciliationResults", "Entry"); 
		
		// Collect status from each queue...
		RequestStatus combinedStatus = new RequestStatus( RequestStatus.SUCCESSFUL );

		// This counts every exception across all threads, including those beyond the per-thread
		// reporting limit.
		int totalNumExceptions = 0;
		boolean bUnreported = false;	// True if some exceptions couldn't be reported.
		Iterator iterator = queues.iterator(); 
		while ( iterator.hasNext() )
		{
			ReconEntryProcessingQueue reconEntryProcessingQueue = (ReconEntryProcessingQueue) iterator.next(); 
			// This blocks until the queue's thread has drained its buffer and exited, so the
			// queues are waited on one after another.
			RequestStatus queueRequestStatus = reconEntryProcessingQueue.getRequestStatus(); 
			// Status 1 is success and is left out of the merge, so it never overwrites an earlier
			// failure.
			if ( queueRequestStatus.getStatus() != RequestStatus.SUCCESSFUL )
			{
				mergeRequestStatus( combinedStatus, queueRequestStatus ); 
				
				int numThreadFailures = reconEntryProcessingQueue.getExceptionCount();

				totalNumExceptions += numThreadFailures;
				// A thread keeps details for at most MAX_EXCEPTIONS_PER_THREAD failures, so any
				// excess is marked with the trailing "; ...".
				if (numThreadFailures > MAX_EXCEPTIONS_PER_THREAD)
				{
					// Some exceptions could not be reported
					// because the limit per thread was exceeded.
					bUnreported = true;
				}
			}
		}
		
		String combinedArg0 = "";	// initial number of exceptions
		String combinedArg1 = "";	// initial list of exceptions.
		
		// We got failures. We need to format the combined status correctly.
		// The msg to show contains two args. Arg 0 is the total number of exceptions.
		// Arg 1 is the list of fully qualified names for which exceptions were caught.
		// If the list can't be read, it stays an empty string.
		
		if ( combinedStatus.getStatus() == RequestStatus.SUCCESSFUL_WARNING )
		{
			// Start with arg0, exception count, arg1, list of exception names seen first.
			Collection combinedArgs = combinedStatus.getReasonMessageArgs();
			// Only a status with the two-arg [count, list] layout is rewritten; any other layout
			// is passed on unchanged.
			if (combinedArgs.size() == 2)
			{
				Iterator combinedIt = combinedArgs.iterator();
				if (combinedIt.hasNext())	// should be..
				{
					// The merged count is discarded because it only covers the reported
					// exceptions. totalNumExceptions also counts the unreported ones.
					combinedIt.next();	// skip the previous number of exceptions
				}
				combinedArg1 = combinedIt.hasNext() ? (String)combinedIt.next() : ""; 	// list so far
				
				// Have to regenerate the start/list
				combinedStatus.getReasonMessageArgs().clear();
				
				// arg0 is the total number of exceptions
				combinedArg0 = Integer.toString( totalNumExceptions );
				combinedStatus.addReasonMessageArg( combinedArg0 );
					
				if (bUnreported)
				{
					// More exceptions actually occurred than are listed.
					combinedStatus.addReasonMessageArg( combinedArg1 + "; ..." );
				}
				else
				{
					// All exceptions reflected in string
					combinedStatus.addReasonMessageArg( combinedArg1 );
				}
			}
		}
		
		// Called only after every queue's thread has finished, so the handler sees all processed
		// entries.
		reconEntryHandler.reconciliationComplete( bReconFailed );
		
		List combinedResults = reconEntryHandler.getProcessData();

		traceLogger.text(Level.DEBUG_MIN, this, "getReconciliationResults", "total failed reconciliation requests = " + totalNumExceptions + 
				", combined status = " + combinedStatus.getStatus() + "[" + combinedStatus.getStatusAsString() + "]" +
				", ReasonMessage \"" + combinedStatus.getReasonMessage() + "\" " + 
				combinedArg0 + " " + combinedArg1); 
		
		ReconciliationResults res = new ReconciliationResults( combinedStatus, combinedResults);
		return res;
	}
	
	/**
	 * The purpose of this method is to produce a sensible combined status when multiple threads have exceptions
	 * but some may have ended successfully.
	 * 
	*/
	private void mergeRequestStatus(RequestStatus combinedStatus, RequestStatus thisRequestStatus)
	{
		// The first failure replaces the initial success. Status 2, which is set when a thread
		// ends abnormally, takes precedence over status 3. A status 2 never gets replaced by a
		// later 3.
		if ( combinedStatus.getStatus() == RequestStatus.SUCCESSFUL || 
			(combinedStatus.getStatus() == RequestStatus.SUCCESSFUL_WARNING && thisRequestStatus.getStatus() == RequestStatus.UNSUCCESSFUL))
		{
			// Copy the new request status info into the combined status.
			combinedStatus.setStatus( thisRequestStatus.getStatus() ); 
			combinedStatus.setReasonMessage( thisRequestStatus.getReasonMessage() );
			combinedStatus.setReasonMessageArgs( thisRequestStatus.getReasonMessageArgs() ); 
		}
		else if (combinedStatus.getStatus() == RequestStatus.SUCCESSFUL_WARNING && thisRequestStatus.getStatus() == RequestStatus.SUCCESSFUL_WARNING &&
				combinedStatus.getReasonMessage().equals(reconErrorMsg) &&
				thisRequestStatus.getReasonMessage().equals(reconErrorMsg))
		{
			// Here we have to merge the args. Here we assume that combinedstatus and thisReqstatus
			// each have two args; a count of exceptions, and a string list of exceptions so far.
			// We have to combine the two counts and the two lists.
			
			Collection thisRequestArgs = thisRequestStatus.getReasonMessageArgs();
			// If either side lacks the two-arg layout, the counts cannot be added. When this side
			// has two args, they overwrite the combined args; otherwise the combined args are
			// kept.
			if (thisRequestArgs.size() == 2)
			{
				Collection combinedArgs = combinedStatus.getReasonMessageArgs();
				if (combinedArgs.size() == 2)
				{							
					Iterator combinedIt = combinedArgs.iterator(); 			
					Iterator thisIt = thisRequestArgs.iterator();
					
					// arg0 is the total number of exceptions
					String combinedArg0 = (String)combinedIt.next();
					String thisArg0 = (String)thisIt.next();
					try
					{
						// For example, "3" and "1" give "4". If either count is not numeric, the
						// combined count is kept unchanged and only the lists are joined.
						int newCount = Integer.parseInt(combinedArg0) + Integer.parseInt(thisArg0);
						combinedArg0 = Integer.toString(newCount);
					}
					catch (NumberFormatException e) {}
					
					// arg1 is the string DN list so far
					String combinedArg1 = (String)combinedIt.next();
					String thisArg1 = (String)thisIt.next();
					// The lists are joined with "; ". For example, "dnA" and "dnB" give "dnA;
					// dnB".
					combinedArg1 = combinedArg1 + "; " + thisArg1;
					   
					// Combine 
					combinedStatus.getReasonMessageArgs().clear();
					combinedStatus.addReasonMessageArg( combinedArg0 );
					combinedStatus.addReasonMessageArg( combinedArg1 );
				}
				else
				{
					// Couldn't merge counts. just overwrite.
					combinedStatus.setReasonMessageArgs( thisRequestArgs ); 
				}
			}
			
		}
	}
	
	/**
	 * Empty all queues and stop their processing threads.
	 */
	private void cancel() throws InterruptedException
	{
		// Called from a queue's own thread when the recon is terminated. Every queue is drained
		// and given a NullObject so that all threads stop.
		for (int i = 0; i < queues.size(); i++)
		{
			ReconEntryProcessingQueue reconEntryProcessingQueue = (ReconEntryProcessingQueue) queues.get(i);
			reconEntryProcessingQueue.cancelProcessing();
		}
	}
	
	/**
	 * Use configuration property to choose how many threads process reconciliation entries concurrently. 
	 */
	private int getThreadCount()
	{
		try
		{
			// A non-numeric value raises NumberFormatException, which is handled by the
			// RuntimeException branch below.
			return Integer.parseInt(PropertiesManager.gInstance().getProperty( ENROLE_PROPERTIES, THREAD_COUNT_PROP )); 
		}
		catch ( IOException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, this, "getThreadCount", e, "Error attempting to determine the " +
					" configured number of threads with property " + THREAD_COUNT_PROP + " in file "
					+ ENROLE_PROPERTIES + " to use for processing reconciliation results. Using a default value of " + DEFAULT_THREAD_COUNT); 
		}
		catch ( RuntimeException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, this, "getThreadCount", e, "Error attempting to determine the " +
					" configured number of threads with property  " + THREAD_COUNT_PROP +
					" in file " + ENROLE_PROPERTIES  + " to use for processing reconciliation results. " +
					" Using a default value of " + DEFAULT_THREAD_COUNT); 
		}
		return DEFAULT_THREAD_COUNT;
		
	}
	
    /** Marker object put on a queue to wake up its processing thread so that it can finish. */
	private class NullObject
	{
	}

    /** A one-shot latch. Once released, all current and future calls to
     * {@link #acquire()} return immediately.
     */
	private class Latch
	{
	    /** This flag is set when the latch has been released. */
		private boolean latched_ = false;

        /** Wait until the <CODE>Latch</CODE> has been released. Throws an
         * InterruptedException if the current thread has been interrupted. */
		void acquire() throws InterruptedException 
		{

			// This fails fast on a pending interrupt and clears the flag, even if the latch is
			// already released.
			if (Thread.interrupted()) 
			{
				throw new InterruptedException();
			}
			synchronized(this) 
			{
				while (!latched_) 
				{
					// The wait is in a loop, which guards against spurious wakeups. It returns
					// only once release() has set latched_.
					wait();
				}
			}
		}
		
		synchronized void release() 
		{
			// Never reset, so every later acquire() returns at once.
			latched_ = true; 
			notifyAll();
		}

	}
	
    /** A circular buffer of fixed capacity shared by a producer and a consumer thread.
     * Takes are synchronized on the buffer itself and keep track of how many slots
     * are used; puts are synchronized on a separate monitor and keep track of how
     * many slots are empty. It provides flow control by preventing puts while it is full.<br>
     * When the current thread has been interrupted, or a waiting thread is interrupted,
     * an InterruptedException is thrown. */
    
	private class BoundedBuffer
	{
        /** This is the maximum number of objects kept by the data buffer. This is a
         * fixed number to simplify the implementation. */
		private static final int CAPACITY = 20;

		/** This array is used to store objects that should be passed among producer and
         * consumer threads. */
		private final Object[] array_;
		/** This indicates the array entry where the next value is to be taken from. */
		private int takePtr_ = 0;
		/** This indicates the array entry where the next value is to be stored. */
		private int putPtr_ = 0;
		/** Usedslots indicates the number of slots currently holding a value. Every time
         * a value is stored, used is incremented. Every time a value is taken used is decremented. */
		private int usedSlots_ = 0;
		/** EmptySlots indicates the number of slots that can still be stored in the buffer.
         *  Every time a value is stored, emptySlots is decremented. */
		private int emptySlots_;
		/** Name of consumer/producer thread,used only for debug tracing
         */
		private String name;
		/** This is a private object used to limit synchronization to the uses of this
         * monitor. Using a name other than "this" allows selective synchronization. */
		private final Object putMonitor_ = new Object();

		/** Simple constructor for BoundedBuffer. This constructor initializes all internal state.  */
		BoundedBuffer(String name)
		{
			this.name = name;
			array_ = new Object[CAPACITY];
			// The buffer starts with usedSlots_ + emptySlots_ == CAPACITY. The two counters are
			// guarded by different monitors, so between a put and a take they can briefly sum to
			// less.
			emptySlots_ = CAPACITY;
		}
        /** Simple check for an empty buffer. Returns true if no objects are stored. */
	    boolean isEmpty() 
	    { return usedSlots_ == 0; }

        /** Indicate that there is one more empty slot.  */
        private void incEmptySlots()
        {
        	synchronized(putMonitor_) 
        	{
        		emptySlots_++;
        		// A single notify is enough because only a waiting putter needs this slot.
        		putMonitor_.notify();
        	}
        }
            
        /** Signal that one has just been added and will be available to be taken. */
    	private synchronized void incUsedSlots() 
    	{
    		usedSlots_++;
    		// Synchronized on the buffer itself, the same monitor that take() waits on.
    		notify();
    	}
    	
        /**	Utility routine for loading. This code is relatively safe as long as
        *	the caller is within a synchronized() block.
        */
    	private final void insert(Object x) 
    	{
    		// The caller must hold putMonitor_ and must have seen emptySlots_ > 0.
    		emptySlots_--;
    		array_[putPtr_] = x;
    		if (++putPtr_ >= array_.length) 
    		{
    			putPtr_ = 0;
    		}
    	}

        /**	Utility routine for unloading. This code is relatively safe as long as
            the caller is within a synchronized() block. 
         */
    	private final Object extract() 
    	{
    		// The caller must hold the buffer's own monitor and must have seen usedSlots_ > 0.
    		usedSlots_--;

    		Object old = array_[takePtr_];   
			// The slot is cleared so that the buffer does not keep a reference to an entry that
			// has already been taken.
			array_[takePtr_] = null;

    		if (++takePtr_ >= array_.length) 
    		{
    			takePtr_ = 0;
    		}
    		return old;
    	}

        /** Places x in the buffer, blocking while the buffer is full. If x is null
         * or the thread has been interrupted, an exception will be thrown. */
    	void put(Object x) throws InterruptedException 
    	{
    		if (x == null) 
    		{
    			throw new IllegalArgumentException("Object to be stored is null");   
    		}
    		if (Thread.interrupted()) 
    		{
    			traceLogger.text(Level.DEBUG_MIN, this, "put", "Thread " + name + " is interrupted");    			
    			throw new InterruptedException("Currently executing thread is interrupted");   

    		}

    		// Only putMonitor_ is held here. The used count is raised after it is released, so a
    		// put never holds both monitors at once.
    		synchronized (putMonitor_) 
    		{
    			while (emptySlots_ <= 0) 
    			{ // wait for slot
    				try 
    				{
    					traceLogger.text(Level.DEBUG_MAX, this, "put", "Thread " + name + " waiting for an empty slot"); 
    					putMonitor_.wait();
    				}
    				catch (InterruptedException ex) 
    				{
    					traceLogger.text(Level.DEBUG_MIN, this, "put", "Thread " + name +" wait Interrupted");    			

    					// The signal this putter may have consumed is passed on to another waiter
    					// before rethrowing, so that signal is not lost.
    					putMonitor_.notify();
    					throw ex;
    				}
    				if ( emptySlots_ <= 0 ){
    					traceLogger.text(Level.DEBUG_MAX, this, "put", "Thread " + name +" emptySlots_ = " + emptySlots_);
    				}
    			}

    			insert(x);
    		}

    		// Only after this can a taker see the new object.
    		incUsedSlots();  
    	}

        /** Returns an object from the <CODE>BoundedBuffer</CODE>, blocking while it 
         * is empty. If the thread has been interrupted, an exception will 
         * be thrown. */
    	Object take() throws InterruptedException 
    	{
    		if (Thread.interrupted()) 
    		{
    			traceLogger.text(Level.DEBUG_MIN, this, "take", "Thread " + name + " is interrupted");    			
    			throw new InterruptedException("Currently executing thread is interrupted");  
    		}
    		Object old = null;
    		synchronized (this) 
    		{
    			while (usedSlots_ <= 0) 
    			{
    				try 
    				{
    					traceLogger.text(Level.DEBUG_MAX, this, "take", "Thread " + name + " waiting for an object to be stored in the buffer"); 
    					wait();
    				}
    				catch (InterruptedException ex) 
    				{
    					traceLogger.text(Level.DEBUG_MIN, this, "take", "Thread " + name +" wait Interrupted");    			
    					// The signal this taker may have consumed is passed on before rethrowing.
    					notify();
    					throw ex;
    				}
    				if ( usedSlots_ <= 0 ){
    					traceLogger.text(Level.DEBUG_MAX, this, "take", "Thread " + name +" usedSlots_ = " + usedSlots_);
    				}
    			}
    			old = extract();
    		}
    		// Raised after the buffer monitor is released, for the same reason as in put().
    		incEmptySlots(); 
    		return old;
    	}


	}
	/**
	 * One buffer and one consumer thread. The status and exception count are written only by that
	 * thread and are read after completedProcessing is released.
	 */
	private class ReconEntryProcessingQueue implements Runnable
	{
		/**
		 * reconEntryHandler provides the logic to process a recon record.
		 */
		private ReconEntryHandler reconEntryHandler; 
		
		/**
		 * blocking queue of produced but not-yet-consumed objects
		 * */
		private BoundedBuffer queue; 
		
		/**
		 * Set when no further entries will be added to this queue.
		 */
		private volatile boolean finished = false;
				
		/**
		 * Released when the processing thread has finished, so that the caller can wait
		 * for the last queued request to be processed.
		 */
		private Latch completedProcessing = new Latch(); 
		
		/**
		 * This thread has its own requestStatus
		 */
		private RequestStatus requestStatus;
		
		/** Name of thread, used while tracing */
		private String name; 
		
		/** Number of exceptions so far reported by this thread */
		private int numExceptions = 0;
		
		ReconEntryProcessingQueue(ReconEntryHandler reconEntryHandler, String name)
		{
			this.reconEntryHandler = reconEntryHandler; 
			this.name = name;
			queue = new BoundedBuffer(name);
		}
		
		/**
		 * Process objects from the queue until 'finished' is flagged and the buffer is empty.
		 * If the reconciliation has been terminated, all queues are cancelled.
		 */
		public void run() 
			{
			try 
			{
				// The loop exits only when finished is set and the buffer is empty. Entries queued
				// before getRequestStatus() are still processed.
				while (!finished || !queue.isEmpty() ) 
				{
					Object object = queue.take(); // block until object arrives    
					if ( object != null) 
					{
						// NullObject markers are skipped. They only wake the thread so that it can
						// recheck the loop condition.
						if ((object instanceof SearchResult))
						{
							SearchResult searchResult = (SearchResult) object;
							try
							{
								reconciliationTerminator.incrementEntryNumber();
								if (reconciliationTerminator.isTerminated())
								{
									// Cancelling drains every queue, including this one, so the
									// loop then ends after the NullObject.
									cancel(); 
								}
								else
								{
									reconEntryHandler.processEntry( searchResult );
								}
							}
							catch (RemoteServicesException e)
							{
								// A failing entry is recorded and processing continues with the
								// next entry.
								handleException( searchResult, e );
							}
							catch (RuntimeException e)
							{
								handleException( searchResult, e );
							}
						}
					}					
				}
			}				
			catch (InterruptedException ex) 
			{
				traceLogger.exception(Level.DEBUG_MIN, this, "run", ex, "Thread " + name);				
				// Status 2 replaces any accumulated status 3 together with its failure list.
				requestStatus = new RequestStatus( RequestStatus.UNSUCCESSFUL, ex.getMessage()  );
			}				
			catch ( Throwable t ) 
			{
				traceLogger.exception(Level.DEBUG_MIN, this, "run", t, "Thread " + name);				
				requestStatus = new RequestStatus( RequestStatus.UNSUCCESSFUL, t.getMessage() );			
			}				
			finally 
			{
				// Always released, so getRequestStatus() cannot block forever, even after an
				// Error.
				completedProcessing.release(); 				
				traceLogger.text(Level.DEBUG_MID, this, "run", "Thread " + name + " finished");
			}
		}
		
		/**
		 * If no objects are in the queue, add a NullObject. This will allow this thread
		 * to finish and return its status.
		 */
		RequestStatus getRequestStatus() throws InterruptedException
		{
			// Set before the emptiness check. This prevents the thread from waiting forever once
			// the last entry is taken.
			finished = true;
			if (queue.isEmpty())
			{
				// If the buffer is empty, the thread may be blocked in take(), and this marker
				// wakes it. If the buffer still holds entries, the thread will see finished after
				// taking the last one.
				queue.put(new NullObject());
			}
			traceLogger.text(Level.DEBUG_MAX, this, "getRequestStatus", "Thread " + name + " waiting for queued results processing to finish");			
			completedProcessing.acquire(); // blocks until status (null or good or ugly) is ready.
			if ( requestStatus == null ) 
			{
				// A thread with no failures and no abnormal end reports success.
				requestStatus = new RequestStatus( RequestStatus.SUCCESSFUL );
			}
			traceLogger.text(Level.DEBUG_MAX, this, "getRequestStatus", "Thread " + name + " returning request status: " + requestStatus); 			
			return requestStatus; 
		}

		/**
		 * How many non-recoverable exceptions has this thread incurred ?
		 */
		int getExceptionCount()
		{
			return numExceptions;
		}
		
		void addToQueue(SearchResult searchResult) throws InterruptedException, RemoteServicesException 
		{
			// A queue that has been finished or cancelled rejects new entries instead of dropping
			// them silently.
			if (finished) 
			{
				traceLogger.text(Level.DEBUG_MIN, this, "addToQueue", "Thread " + name +" attempting to add further entries when the thread has already completed.");
				throw new RemoteServicesException ("Attempting to add further entries when the thread has already completed.");
			}		
			queue.put(searchResult); // this blocks when the buffer capacity is reached
		}
		
		/**
		 * Remove all objects from the queue and add a NullObject so that the
		 * processing thread wakes up and finishes.
		 */
		synchronized void cancelProcessing() throws InterruptedException 
		{
			// Set first so that the thread leaves its loop once the marker is taken.
			finished = true;
			synchronized (queue)
			{
				while (!queue.isEmpty()) 
				{
					// Entries still queued are discarded without processing. Each take frees a slot,
					// which unblocks any producer waiting in put().
					queue.take();
				}
			}
			queue.put(new NullObject());
    	}
		
		private void handleException(SearchResult searchResult, Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, this, "handleException", e, "Thread " + name +
					" Encountered an exception processing " + searchResult.getDN() + ": " + e.getMessage());
			// Update request status.

			// Only report up to MAX exceptions.
			numExceptions++;
			// Failures beyond the limit are counted but not added to the status.
			if (numExceptions <= MAX_EXCEPTIONS_PER_THREAD)
			{
			
				RequestStatus thisRequestStatus = new RequestStatus( RequestStatus.SUCCESSFUL_WARNING, reconErrorMsg );
				// Every failure starts as a count of "1" with its own DN. The merge sums these
				// counts and joins the DN lists.
				thisRequestStatus.addReasonMessageArg( "1" );	// no of exceptions so far this thread
				thisRequestStatus.addReasonMessageArg( searchResult.getDN() ); // fully qualified id of the failure
				
				if (requestStatus == null)
				{
					requestStatus = thisRequestStatus;
				}
				else
				{
					mergeRequestStatus( requestStatus, thisRequestStatus );
				}
			}
		}
	} // end subclass ReconEntryProcessingQueue
}
