package com.ibm.itim.workflow.engine;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageCompletionListener;
import com.ibm.itim.messaging.mdb.CompletionListenerRegistryLocal;
import com.ibm.itim.messaging.mdb.CompletionListenerRegistryLocalHome;
import com.ibm.itim.transaction.TransactionFactory;
import com.ibm.itim.transaction.TransactionFactoryManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.ActivityInfoOC;
import com.ibm.itim.workflow.model.type.ActivityInfoOCFields;
import com.ibm.itim.workflow.model.type.ActivityStore;
import com.ibm.itim.workflow.model.type.EntityServiceFailure;
import com.ibm.itim.workflow.model.type.MissingEntity;
import com.ibm.itim.workflow.model.type.OptimisticVO;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessInfoOC;
import com.ibm.itim.workflow.model.type.ProcessInfoOCFields;
import com.ibm.itim.workflow.model.type.ProcessStore;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RelevantDataInfoOC;
import com.ibm.itim.workflow.model.type.RelevantDataInfoOCFields;
import com.ibm.itim.workflow.model.type.RelevantDataStore;
import com.ibm.itim.workflow.model.type.SynchPointInfo;
import com.ibm.itim.workflow.model.type.SynchPointInfoOC;
import com.ibm.itim.workflow.model.type.SynchPointStore;
import com.ibm.itim.workflow.model.type.WorkflowItem;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.naming.NamingException;

/**
 * WorkflowDataMediator provides access to workflow data, caching it for the current
 * transaction and updating the persistent store as needed before transaction
 * completes.
 */
public class WorkflowDataMediator implements MessageCompletionListener {
    public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_WorkflowDataMediatorEntryExit$__TRC;
   private static final int DEFAULT_MAX_GLOBAL_CACHE_SIZE = 2000;

   private static final int DEFAULT_MAX_REGISTRATION_ATTEMPTS = 250;

   private static final int DEFAULT_INACTIVE_LISTENER_SIZE = 100;

   private static final boolean DEFAULT_REUSE_LISTENER_INSTANCES = true;

   private static final int MAX_GLOBAL_CACHE_SIZE;

   private static final int MAX_REGISTRATION_ATTEMPTS;

   private static final int INACTIVE_LISTENER_SIZE;

   private static final boolean REUSE_LISTENER_INSTANCES;

   private static final int STATUS_COMMITTED = 0;

   private static TransactionFactory txFactory = TransactionFactoryManager.getTransactionFactory();

   private static PDLogger trace = JLogUtil
         .getTraceLogger(WorkflowDataMediator.class.getName());

   /**
    * Cache specific to the transaction this mediator operates upon, also stores checkpoint states for supporting deferred write and rollback.
    */
   private StrategyCache txCache =
         new StrategyCache(new DeferredWriteVOWrapperCacheStrategyHandler(
               new WorkflowItemCloneCacheStrategyHandler()));

   /**
    * DeferredWriteManager to be used to defer data store changes
    */
   private DeferredWriteManager dwm = new DeferredWriteManager();

   /**
    * CompletionListenerRegistry used for notification of completion of current transaction
    */
   private CompletionListenerRegistryLocal listenerRegistry = null;

   // Transaction Id -> WorkflowDataMediator
   private static HashMap mediators = new HashMap(50);

   // Listener registries released by completed transactions, kept for reuse
   private static List inactiveListeners = Collections.synchronizedList(new LinkedList());

   /**
    * Threadsafe (Collections.synchronizedMap) cache shared across sessions
    */
   private static final Map globalCache;

   private final Object txId;

   /**
    * Indicates if the current operation occurs in the context of a workflow transaction.
    */
   private boolean inWorkflowContext = false;

   static {

      // The LRU size comes from the enrole property file. A missing property gives 2000, and a
      // value that is not a number is also caught here and gives 2000.
      int tempCacheSize = 0;
      try {
         String cacheSizeProp = PropertiesManager.gInstance().getProperty(
               "enrole", "enrole.workflow.lrucache.size");
         if (null != cacheSizeProp) {
            tempCacheSize = Integer.parseInt(cacheSizeProp);
         } else {
            tempCacheSize = WorkflowDataMediator.DEFAULT_MAX_GLOBAL_CACHE_SIZE;
         }
      } catch (Exception e) {
         // set to default if the property cannot be read
         tempCacheSize = WorkflowDataMediator.DEFAULT_MAX_GLOBAL_CACHE_SIZE;
      }
      MAX_GLOBAL_CACHE_SIZE = tempCacheSize;

      // Get listener pool size from properties or use default
      int tempListenerSize = WorkflowDataMediator.DEFAULT_INACTIVE_LISTENER_SIZE;
      try {
         String tempListenerSizeProp = PropertiesManager.gInstance().getProperty(
               "enrole",
               "enrole.workflow.mediator.listenersize");
         if (null != tempListenerSizeProp) {
            tempListenerSize = Integer.parseInt(tempListenerSizeProp);
         }
      } catch (Exception e) {
         if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.exception(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(),
                  "static initializer", e, "Could not read inactive listener size, "
                        + "using default");
         }
         // Use default
      }
      INACTIVE_LISTENER_SIZE = tempListenerSize;

      // Get max registration attempts from properties or use default
      int tempRegAttempts = WorkflowDataMediator.DEFAULT_MAX_REGISTRATION_ATTEMPTS;
      try {
         String regAttemptsProp = PropertiesManager.gInstance().getProperty(
               "enrole",
               "enrole.workflow.mediator.maxregattempts");
         if (null != regAttemptsProp) {
            tempRegAttempts = Integer.parseInt(regAttemptsProp);
         }
      } catch (Exception e) {
         if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.exception(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(),
                  "static initializer", e, "Could not read maximum registration attempts, "
                        + "using default");
         }
         // Use default
      }
      MAX_REGISTRATION_ATTEMPTS = tempRegAttempts;

      // Get reuse listeners flag from properties or use default
      boolean tempReuseListeners = WorkflowDataMediator.DEFAULT_REUSE_LISTENER_INSTANCES;
      try {
         String reuseListenersProp = PropertiesManager.gInstance().getProperty(
               "enrole",
               "enrole.workflow.mediator.reuselisteners");
         if (null != reuseListenersProp) {
            // Any value other than "true", ignoring case, turns listener reuse off. It does not
            // fall back to the default.
            tempReuseListeners = (new Boolean(reuseListenersProp)).booleanValue();
         }
      } catch (Exception e) {
         if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.exception(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(),
                  "static initializer", e, "Could not read reuse listeners flag, "
                        + "using default");
         }
         // Use default
      }
      REUSE_LISTENER_INSTANCES = tempReuseListeners;

      if (trace.isLoggable(Level.DEBUG_MAX)) {
         StringBuffer debugText = new StringBuffer(
               "Workflow Data Mediator configuration properties: ");
         debugText.append("MAX_GLOBAL_CACHE_SIZE = " + MAX_GLOBAL_CACHE_SIZE);
         debugText.append(", INACTIVE_LISTENER_SIZE = " + INACTIVE_LISTENER_SIZE);
         debugText.append(", MAX_REGISTRATION_ATTEMPTS = " + MAX_REGISTRATION_ATTEMPTS);
         debugText.append(", REUSE_LISTENER_INSTANCES = " + REUSE_LISTENER_INSTANCES);
         trace.text(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(),
               "static initializer", debugText.toString());
      }

      // Built last, because the size must be final first. All single operations are synchronized,
      // but iteration and batched updates must lock globalCache by hand.
      globalCache = Collections.synchronizedMap(new GlobalCache(MAX_GLOBAL_CACHE_SIZE));
   }

   /**
    * Gets an instance of {@link WorkflowDataMediator} for the current transaction
    *
    * @return a WorkflowDataMediator instance
    *
    */
   public static WorkflowDataMediator getInstance() {

      Object currentTx = txFactory.currentTransaction();
      
      WorkflowDataMediator mediator =  WorkflowDataMediator.getInstance(currentTx);

      return mediator;
   }

   /**
    * Gets an instance of {@link WorkflowDataMediator}
    *
    * @param tx the current transaction
    *
    * @return a WorkflowDataMediator instance
    *
    */
   public static WorkflowDataMediator getInstance(Object tx) {

      // A mediator is always tied to a transaction. Calls made outside one are rejected here.
      if (null == tx) {
         throw new IllegalStateException("Current TX cannot be null");
      }

      // The lookup, creation and registration happen under one lock on mediators, so two threads
      // in the same transaction cannot create two mediators or register twice.
      synchronized (mediators) {

         // Fetch instance from map
         WorkflowDataMediator mediator = (WorkflowDataMediator)mediators.get(tx);

         if (null == mediator) {

            // Create new WorkflowDataMediator
            mediator = new WorkflowDataMediator(tx);
            // Register WorkflowDataMediator as MessageCompletionListener
            WorkflowDataMediator.registerMessageCompletionListener(mediator);
            // Set instance in HashMap for current transaction
            mediators.put(tx, mediator);
         }

         return mediator;
      }
   }

   /**
    * Private constructor used by static getInstance() method
    *
    * @param txId current transaction id
    */
   private WorkflowDataMediator(Object txId) {
      this.txId = txId;
   }

   /**
    * Creates ActivityInfo
    *
    * @param activityInfo ActivityInfo to create
    */
   public void create(ActivityInfo activityInfo) {

      ActivityInfoOC aInfo = (ActivityInfoOC)activityInfo;

      // Set all field as loaded to avoid reloading of partially loaded value objects
      aInfo.getVOHelper().setAllLoaded();

      // Add value to cache and mark the entry for writing
      addToTxCache(getKey(aInfo), aInfo, DeferredWriteVOWrapper.CREATED);
   }

   /**
    * Creates ProcessInfo
    *
    * @param processInfo ProcessInfo to create
    */
   public void create(ProcessInfo processInfo) {

      ProcessInfoOC pInfo = (ProcessInfoOC)processInfo;

      // Set all field as loaded to avoid reloading of partially loaded value objects
      pInfo.getVOHelper().setAllLoaded();

      // Add value to cache and mark the entry for writing
      addToTxCache(getKey(pInfo), pInfo, DeferredWriteVOWrapper.CREATED);
   }

   /**
    * Creates RelevantDataInfo
    *
    * @param relevantDataInfo RelevantDataInfo to create
    */
   public void create(RelevantDataInfo relevantDataInfo) {

      RelevantDataInfoOC dInfo = (RelevantDataInfoOC)relevantDataInfo;

      // Set all field as loaded to avoid reloading of partially loaded value objects
      dInfo.getVOHelper().setAllLoaded();

      // Add value to cache and mark the entry for writing
      addToTxCache(getKey(dInfo), dInfo, DeferredWriteVOWrapper.CREATED);
   }

   /**
    * Creates SynchPointInfo
    *
    * @param synchPointInfo SynchPointInfo to create
    */
   public void create(SynchPointInfo synchPointInfo) {

      SynchPointInfoOC sInfo = (SynchPointInfoOC)synchPointInfo;

      // Set all field as loaded to avoid reloading of partially loaded value objects
      sInfo.getVOHelper().setAllLoaded();

      // Add value to cache and mark the entry for writing
      addToTxCache(getKey(sInfo), sInfo, DeferredWriteVOWrapper.CREATED);
   }

   /**
    * Gets {@link ActivityInfo}
    *
    * @param activityId id of the activity to get ActivityInfo for
    *
    * @return ActivityInfo for activityId
    */
   public ActivityInfo getActivityInfo(long activityId) throws MissingEntity,
         EntityServiceFailure {

      // Every getter checks the transaction cache, then the global cache, then the store. Returned
      // objects are the transaction's own copies and must be passed to update to record changes.
      ActivityInfo activityInfo = (ActivityInfoOC)this.getFromCache(getActivityKey(activityId));

      return activityInfo;
   }

   /**
    * Gets {@link ActivityInfo}
    *
    * @param processId process containing the activity to be retrieved
    * @param actDefId activity definition id
    * @param index activity index
    *
    * @return ActivityInfo for parameters
    */
   public ActivityInfo getActivityInfo(long processId, String actDefId, int index)
         throws MissingEntity, EntityServiceFailure {

      ActivityInfo activityInfo = (ActivityInfoOC)this.getFromCache(getActivityKey(processId,
            actDefId, index));

      return activityInfo;
   }

   /**
    * Gets {@link ProcessInfo}
    *
    * @param processId process id to get ProcessInfo for
    *
    * @return ProcessInfo for processId
    */
   public ProcessInfo getProcessInfo(long processId) throws MissingEntity,
         EntityServiceFailure {

      ProcessInfo processInfo = (ProcessInfoOC)getFromCache(getProcessKey(processId));

      return processInfo;
   }

   /**
    * Gets {@link RelevantDataInfo}
    *
    * @param processId process containing relevant data info to be retrieved
    * @param dataId relevant data id for the relevantDataInfo to retrieve
    *
    * @return RelevantDataInfo for processId and dataId
    */
   public RelevantDataInfo getRelevantDataInfo(long processId, String dataId)
         throws MissingEntity, EntityServiceFailure {

      RelevantDataInfo relevantDataInfo = (RelevantDataInfoOC)getFromCache(getRelevantDataKey(
            processId, dataId));

      return relevantDataInfo;
   }

   /**
    * Updates ProcessInfo
    *
    * @param processInfo ProcessInfo to be updated
    */
   public void update(ProcessInfo processInfo) {

      updateTxCache(getProcessKey(processInfo), processInfo);
   }

   /**
    * Updates ActivityInfo
    *
    * @param activityInfo ActivityInfo to be updated
    */
   public void update(ActivityInfo activityInfo) {

      updateTxCache(getActivityKey(activityInfo), activityInfo);
   }

   /**
    * Updates RelevantDataInfo
    *
    * @param relevantDataInfo RelevantDataInfo to be updated
    */
   public void update(RelevantDataInfo relevantDataInfo) {

      updateTxCache(getRelevantDataKey(relevantDataInfo), relevantDataInfo);
   }

   /**
    * Updates SynchPointInfo
    *
    * @param synchPointInfo SynchPointInfo to be updated
    */
   public void update(SynchPointInfo synchPointInfo) {

      updateTxCache(getSynchPointKey(synchPointInfo), synchPointInfo);
   }

   /**
    * Reloads the field identified by fieldId on the given workflow value object,
    * dispatching on the type of the value object.
    *
    * @param fieldId the field to be loaded
    * @param parent value object whose fields have to be loaded
    */
   public void load(int fieldId, Object parent) {

      // Dispatch goes by the runtime type. A null parent fails on getClass in the else branch with
      // a NullPointerException.
      if (parent instanceof ProcessInfoOC) {
         load(fieldId, (ProcessInfoOC)parent);
      } else if (parent instanceof ActivityInfoOC) {
         load(fieldId, (ActivityInfoOC)parent);
      } else if (parent instanceof RelevantDataInfoOC) {
         load(fieldId, (RelevantDataInfoOC)parent);
      } else if (parent instanceof SynchPointInfoOC) {
         load(fieldId, (SynchPointInfoOC)parent);
      } else {
         throw new IllegalStateException("Unknown type to load " + parent.getClass());
      }
   }

   /**
    * Loads activity (see {@link WorkflowDataMediator#load(int, Object)})
    *
    * @param fieldId
    * @param activityInfo
    */
   public void load(int fieldId, ActivityInfoOC activityInfo) {

      try {
         long loadTime = System.currentTimeMillis();
         // Fetch instance from persistent store
         ActivityInfoOC loadedInfo = (ActivityInfoOC)ActivityStore.getInstance().getInfo(true,
               activityInfo.getId());

         // Copy ActivityInfo from Loaded object to Cached object for non dirty fields
         activityInfo.getVOHelper().updateUnmodifiedFields(loadedInfo.getVOHelper());

         // Update cache entry
         ActivityKey key = getActivityKey(activityInfo.getId());
         if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.text(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(), "load", "Reload: "
                  + key + ": " + ActivityInfoOCFields.FIELD_NAMES[fieldId]);
         }
         // The cached wrapper may hold a different instance from the one passed in, so it is
         // refreshed too, and its load time is moved to this reload.
         DeferredWriteVOWrapper cachedValue = (DeferredWriteVOWrapper)txCache.get(key);
         if (null != cachedValue) {
            ((ActivityInfoOC)cachedValue.getValue()).getVOHelper().updateUnmodifiedFields(
                  loadedInfo.getVOHelper());
            cachedValue.setLoadTime(loadTime);
         }
      } catch (MissingEntity me) {
         // Should never happen
         throw AssertionFailure.wrapException(null, me);
      } catch (EntityServiceFailure ese) {
         throw RemoteServiceFailure.wrapException(null, ese);
      }
   }

   /**
    * Loads synchpoint (see {@link WorkflowDataMediator#load(int, Object)})
    *
    * @param fieldId
    * @param synchPointInfo
    */
   public void load(int fieldId, SynchPointInfoOC synchPointInfo) {

      try {
         long loadTime = System.currentTimeMillis();
         // Fetch instance from persistent store
         SynchPointInfoOC loadedInfo = (SynchPointInfoOC)SynchPointStore.getInstance().getInfo(
               synchPointInfo.getProcessId(), synchPointInfo.getActivityDefId(),
               synchPointInfo.getActivityIndex());

         // Copy SynchPointInfo from Loaded object to Cached object for non dirty fields
         synchPointInfo.getVOHelper().updateUnmodifiedFields(loadedInfo.getVOHelper());

         // Update cache entry
         SynchPointKey key = getSynchPointKey(synchPointInfo.getProcessId(),
               synchPointInfo.getActivityDefId(), synchPointInfo.getActivityIndex());
         if (trace.isLoggable(Level.DEBUG_MAX)) {
            // The field name is looked up in the activity field table even though this is a
            // synchpoint. fieldId is used there only for the trace text.
            trace.text(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(), "load", "Reload: "
                  + key + ": " + ActivityInfoOCFields.FIELD_NAMES[fieldId]);
         }
         DeferredWriteVOWrapper cachedValue = (DeferredWriteVOWrapper)txCache.get(key);
         if (null != cachedValue) {
            ((SynchPointInfoOC)cachedValue.getValue()).getVOHelper().updateUnmodifiedFields(
                  loadedInfo.getVOHelper());
            cachedValue.setLoadTime(loadTime);
         }
      } catch (MissingEntity me) {
         // Should never happen
         throw AssertionFailure.wrapException(null, me);
      } catch (EntityServiceFailure ese) {
         throw RemoteServiceFailure.wrapException(null, ese);
      }
   }

   /**
    * Loads process (see {@link WorkflowDataMediator#load(int, Object)})
    *
    * @param fieldId
    * @param processInfo
    */
   public void load(int fieldId, ProcessInfoOC processInfo) {

      try {
         long loadTime = System.currentTimeMillis();
         // Fetch instance from persistent store
         ProcessInfoOC loadedInfo = (ProcessInfoOC)ProcessStore.getInstance().getInfo(
               processInfo.getId());

         // Update Cached object with value from Loaded object for non dirty fields
         processInfo.getVOHelper().updateUnmodifiedFields(loadedInfo.getVOHelper());

         // Update cache entry
         ProcessKey key = getProcessKey(processInfo.getId());
         if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.text(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(), "load", "Reload: "
                  + key + ": " + ProcessInfoOCFields.FIELD_NAMES[fieldId]);
         }
         DeferredWriteVOWrapper cachedValue = (DeferredWriteVOWrapper)txCache.get(key);
         if (null != cachedValue) {
            ((ProcessInfoOC)cachedValue.getValue()).getVOHelper().updateUnmodifiedFields(
                  loadedInfo.getVOHelper());
            cachedValue.setLoadTime(loadTime);
         }
      } catch (MissingEntity me) {
         // Should never happen
         throw AssertionFailure.wrapException(null, me);
      } catch (EntityServiceFailure ese) {
         throw RemoteServiceFailure.wrapException(null, ese);
      }
   }

   /**
    * Loads relevant data (see {@link WorkflowDataMediator#load(int, Object)})
    *
    * @param fieldId
    * @param relevantDataInfo
    */
   public void load(int fieldId, RelevantDataInfoOC relevantDataInfo) {

      try {
         long loadTime = System.currentTimeMillis();
         // Fetch instance from persistent store
         RelevantDataInfoOC loadedInfo = (RelevantDataInfoOC)RelevantDataStore.getInstance()
               .getInfo(relevantDataInfo.getProcessId(), relevantDataInfo.getId());

         // Update Cached object with value from Loaded object for non dirty fields
         relevantDataInfo.getVOHelper().updateUnmodifiedFields(loadedInfo.getVOHelper());

         // Update cache entry (if it exists in the cache)
         RelevantDataKey key = getRelevantDataKey(relevantDataInfo.getProcessId(),
               relevantDataInfo.getId());
         if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.text(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(), "load", "Reload: "
                  + key + ": " + RelevantDataInfoOCFields.FIELD_NAMES[fieldId]);
         }
         DeferredWriteVOWrapper cachedValue = (DeferredWriteVOWrapper)txCache.get(key);
         if (null != cachedValue) {
            ((RelevantDataInfoOC)cachedValue.getValue()).getVOHelper().updateUnmodifiedFields(
                  loadedInfo.getVOHelper());
            cachedValue.setLoadTime(loadTime);
         }
      } catch (MissingEntity me) {
         // Should never happen
         throw AssertionFailure.wrapException(null, me);
      } catch (EntityServiceFailure ese) {
         throw RemoteServiceFailure.wrapException(null, ese);
      }
   }

   protected void flushChanges() {

      // Push every cache entry in write state to the deferred write manager
      Iterator entryIt = txCache.entrySet().iterator();

      // Generic variables used within iteration
      Object key = null;
      WriteOperation wo = null;
      Map.Entry entry = null;
      boolean writeState = false;

      while (entryIt.hasNext()) {

         entry = (Map.Entry)entryIt.next();
         DeferredWriteVOWrapper wrapper = (DeferredWriteVOWrapper)entry.getValue();

         key = entry.getKey();

         writeState = wrapper.isWriteState();

         // Entries under an ActivityNaturalKey are never written. An activity fetched by process,
         // definition id and index has no activity id in its key, so only ActivityKey entries
         // produce activity writes.
         if (!(key instanceof ActivityNaturalKey) && writeState) {

            Object value = wrapper.getValue();

            // Create WriteOperation for deferred write
            if (key instanceof ProcessKey) {
               wo = new ProcessWriteOperation(((ProcessKey)key).getProcessId(), wrapper);
            } else if (key instanceof ActivityKey) {
               wo = new ActivityWriteOperation(((ActivityKey)key).getActivityId(), wrapper);
            } else if (key instanceof RelevantDataKey) {
               wo = new RelevantDataWriteOperation(((RelevantDataKey)key).getProcessId(),
                     ((RelevantDataKey)key).getDataId(), wrapper);
            } else if (key instanceof SynchPointKey) {
               wo = new SynchPointWriteOperation(((SynchPointKey)key).getProcessId(),
                     ((SynchPointKey)key).getDesignId(), ((SynchPointKey)key).getIndex(),
                     wrapper);
            } else {
               // Only reached for a key type that has no write operation. The class name in the
               // message comes from the cached value, not from the key.
               throw new IllegalStateException(
                     "Unknown type to write to deferred write manager"
                           + value.getClass());
            }

            // Add deferred write to the manager
            addDeferredWrite(wo);

            if (trace.isLoggable(Level.DEBUG_MAX)) {
               trace.text(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(),
                     "beforeCompletion", "Entry added to deferred write manager: " + wo);
            }
         } else if (trace.isLoggable(Level.DEBUG_MAX)) {
            trace.text(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(),
                  "beforeCompletion", "Entry " + key + " with write state " + writeState
                        + " not added to DeferredWriteManager");
         }
      }

      // Writes are only pushed to the store here. Every write-state entry must be added to dwm
      // before this call, or its change is not persisted with the transaction.
      dwm.flush();
   }

   /* (non-Javadoc)
    * @see com.ibm.itim.messaging.MessageCompletionListener#beforeCompletion()
    */
   public void beforeCompletion() {

      if (trace.isLoggable(Level.DEBUG_MAX)) {
         trace.text(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(), "beforeCompletion",
               "pushing updated cache entries to deferred write manager");
      }

      flushChanges();
   }

   public void afterCompletion(int txStatus) {

      // The global cache is refreshed only on commit. After a rollback the transaction's
      // uncommitted values are dropped with txCache and never reach other transactions.
      if (txStatus == WorkflowDataMediator.STATUS_COMMITTED) {

         // Update global cache for entries successfully written, needs to be done atomically
         updateGlobalCacheAfterCommit(txCache.entrySet());
      }

      // Clear state and TX cache
      txCache.clear();
      // The cache and the write manager are nulled, so any call on this mediator after completion
      // fails with a NullPointerException. Callers must ask getInstance for a fresh mediator in a
      // new transaction.
      txCache = null;
      dwm.clear();
      dwm = null;

      // Remove this instance from the HashMap
      synchronized (mediators) {
         mediators.remove(txId);
      }

      // The registry is pooled only when reuse is enabled. Otherwise it is dropped and a new bean
      // is created for each transaction.
      if (WorkflowDataMediator.REUSE_LISTENER_INSTANCES) {
         // Put the listener into the inactive listener list for reuse.
         inactiveListeners.add(listenerRegistry);
      }

      listenerRegistry = null;
   }

   private void updateGlobalCacheAfterCommit(Set set) {

      Iterator entryIt = set.iterator();

      if (entryIt.hasNext()) {
         // Update global cache, needs to be done atomically
         synchronized (globalCache) {
            Map.Entry entry = null;
            // Prepare to put cache value in globalCache
            DeferredWriteVOWrapper wrapper = null;
            while (entryIt.hasNext()) {
               entry = (Map.Entry)entryIt.next();
               wrapper = (DeferredWriteVOWrapper)entry.getValue();
               // The global cache keeps the transaction's value together with its load and update
               // times, so a later transaction that copies it knows when it was read and changed.
               updateGlobalCache(
                     entry.getKey(),
                     new GlobalCacheVOWrapper((WorkflowItem)wrapper.getValue(), wrapper
                           .getLoadTime(), wrapper.getUpdateTime()));
            }
         }
      }
   }

   /**
    * Gets WorkflowItem value from cache or load and add to cache
    *
    * @param key cache key for the WorkflowItem to fetch
    *
    * @return WorkflowItem
    * @throws EntityServiceFailure
    * @throws MissingEntity
    */
   WorkflowItem getFromCache(Object key) throws MissingEntity, EntityServiceFailure {

      WorkflowItem cachedValue = null;

      // First lookup the tx cache map
      DeferredWriteVOWrapper value = (DeferredWriteVOWrapper)txCache.get(key);
      if (null != value) {
         // entry in written state: keep a copy of the written value and continue with a clean one
         if (value.getState() == DeferredWriteVOWrapper.WRITTEN) {
            WorkflowItem dataValue = (WorkflowItem)value.getValue();
            value.addWrittenValue(dataValue.clone());
            ((OptimisticVO)dataValue).getVOHelper().clearModifiedFields();
            value.setValue(dataValue);
            txCache.put(key, value);
            // The value is read back from the transaction cache rather than using dataValue
            // directly, because the cache strategy handlers may give back a different instance
            // from the one that was put in.
            cachedValue = (WorkflowItem)((DeferredWriteVOWrapper)txCache.get(key)).getValue();
         } else {
            cachedValue = (WorkflowItem)value.getValue();
         }
      } else {

         // Now lookup the global cache
         GlobalCacheVOWrapper globalWrapper = (GlobalCacheVOWrapper)globalCache.get(key);
         // On a global cache hit the entry enters the transaction cache in state 0 with the global
         // load and update times. Reading alone never schedules a write.
         if (null != globalWrapper) {
            // Add global cache value to tx cache
            cachedValue = (WorkflowItem)((DeferredWriteVOWrapper)addToTxCache(key, globalWrapper
                  .getItem(), globalWrapper.getLoadTime(), globalWrapper.getUpdateTime(),
                  DeferredWriteVOWrapper.READ)).getValue();

            if (trace.isLoggable(Level.DEBUG_MAX)) {
               trace.text(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(), "getFromCache",
                     "Global Cache Hit: " + key);
            }
         } else {
            // Cache miss
            if (trace.isLoggable(Level.DEBUG_MAX)) {
               trace.text(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(), "getFromCache",
                     "Global Cache Miss: " + key);
            }
            long loadTime = System.currentTimeMillis();
            // A MissingEntity or EntityServiceFailure from the store propagates to the caller.
            // Nothing is then added to either cache.
            WorkflowItem dataStoreValue = (WorkflowItem)loadFromDataStore(key);

            // Add dataStoreValue to tx cache
            cachedValue = (WorkflowItem)((DeferredWriteVOWrapper)addToTxCache(key, dataStoreValue,
                  loadTime, 0, DeferredWriteVOWrapper.READ)).getValue();

            // The global entry gets only a load time, because a freshly loaded value has not been
            // updated.
            globalWrapper = new GlobalCacheVOWrapper(dataStoreValue, loadTime);
            // Add dataStoreValue to global cache
            updateGlobalCache(key, globalWrapper);
         }
      }

      return cachedValue;
   }

   /**
    * Gets the key for a value
    *
    * @param value from which the key must be retrieved
    *
    * @return the key for value
    */
   Object getKey(WorkflowItem value) {

      Object keyValue = null;

      if (value instanceof ProcessInfoOC) {
         keyValue = getProcessKey((ProcessInfoOC)value);
      } else if (value instanceof ActivityInfoOC) {
         keyValue = getActivityKey((ActivityInfoOC)value);
      } else if (value instanceof RelevantDataInfoOC) {
         keyValue = getRelevantDataKey((RelevantDataInfoOC)value);
      } else if (value instanceof SynchPointInfoOC) {
         keyValue = getSynchPointKey((SynchPointInfoOC)value);
      } else {
         throw (new IllegalArgumentException(value.getClass().getName() + "not supported"));
      }

      return keyValue;
   }

   /**
    * Gets Key for RelevantData
    *
    * @param relData RelevantDataInfo for which the key is to be retrieved
    *
    * @return RelevantDataKey for this RelevantDataInfo
    */
   RelevantDataKey getRelevantDataKey(RelevantDataInfo relData) {

      RelevantDataKey key = new RelevantDataKey(relData.getProcessId(), relData.getId());

      return key;
   }

   /**
    * Gets Key for RelevantData
    *
    * @param processId
    * @param dataId
    * @return RelevantDataKey
    */
   RelevantDataKey getRelevantDataKey(long processId, String dataId) {

      RelevantDataKey key = new RelevantDataKey(processId, dataId);

      return key;
   }

   /**
    * Gets Key for Activity
    *
    * @param actInfo ActivityInfo for which the key is to be retrieved
    *
    * @return ActivityKey for this ActivityInfo
    */
   ActivityKey getActivityKey(ActivityInfo actInfo) {

      ActivityKey key = new ActivityKey(actInfo.getId());

      return key;
   }

   ActivityKey getActivityKey(long activityId) {

      ActivityKey key = new ActivityKey(activityId);

      return key;
   }

   ActivityNaturalKey getActivityKey(long processId, String actDefId, int actIndex) {

      ActivityNaturalKey key = new ActivityNaturalKey(processId, actDefId, actIndex);

      return key;
   }

   /**
    * Retrieves synchpoint for the given process, activity definition and activity index
    */
   public SynchPointInfo getSynchPointInfo(long processId, String actDefId, int index)
         throws MissingEntity, EntityServiceFailure {

      SynchPointInfo synchPointInfo = (SynchPointInfoOC)this.getFromCache(getSynchPointKey(
            processId, actDefId, index));

      return synchPointInfo;
   }

   /**
    * Gets Key for SynchPoint
    *
    * @param syncPointInfo SynchPointInfo for which the key is to be retrieved
    *
    * @return SynchPointKey for this SynchPointInfo
    */
   SynchPointKey getSynchPointKey(SynchPointInfo syncPointInfo) {

      SynchPointKey key = new SynchPointKey(syncPointInfo.getProcessId(), syncPointInfo
            .getActivityDefId(), syncPointInfo.getActivityIndex());

      return key;
   }

   SynchPointKey getSynchPointKey(long processId, String defId, int index) {

      SynchPointKey key = new SynchPointKey(processId, defId, index);

      return key;
   }

   /**
    * Gets Key for Process
    *
    * @param processInfo ProcessInfo for which the key is to be retrieved
    *
    * @return ProcessKey for this ProcessInfo
    */
   ProcessKey getProcessKey(ProcessInfo processInfo) {

      ProcessKey key = new ProcessKey(processInfo.getId());

      return key;
   }

   ProcessKey getProcessKey(long processId) {

      ProcessKey key = new ProcessKey(processId);

      return key;
   }

   /**
    * @param key key value
    * @return value for key
    */
   Object loadFromDataStore(Object key) throws MissingEntity, EntityServiceFailure {

      Object info;

      if (key instanceof ProcessKey) {
         info = ProcessStore.getInstance().getInfo(((ProcessKey)key).getProcessId());
      } else if (key instanceof ActivityKey) {
         info = ActivityStore.getInstance().getInfo(true,((ActivityKey)key).getActivityId());
      } else if (key instanceof ActivityNaturalKey) {
      	ActivityNaturalKey anKey = (ActivityNaturalKey)key;
         info = ActivityStore.getInstance().getInfo(true, anKey.getProcessId(), anKey.getDesignId(), anKey
               .getIndex());
      } else if (key instanceof RelevantDataKey) {
         RelevantDataKey rdKey = (RelevantDataKey)key;
         info = RelevantDataStore.getInstance().getInfo(rdKey.getProcessId(),
               rdKey.getDataId());
      } else if (key instanceof SynchPointKey) {
         SynchPointKey spKey = (SynchPointKey)key;
         info = SynchPointStore.getInstance()
               .getInfo(spKey.getProcessId(), spKey.getDesignId(), spKey.getIndex());
      } else {
         // For a null key the message reads "nullnot supported". The "" + null is concatenated
         // inside the null branch of the conditional.
         throw (new IllegalArgumentException(((key != null) ? key.getClass().getName() : ""
               + null)
               + "not supported"));
      }

      return info;
   }

   /**
    * Adds value to tx cache with zero load/update times
    *
    * @param key cache key for the value to be added
    * @param value to add to tx cache
    * @param state initial write state of the cache entry
    *
    * @return the cache wrapper of the added value
    */
   Object addToTxCache(Object key, Object value, short state) {

      // Zero load and update times mean the value has not been read from the store or changed yet.
      Object created = addToTxCache(key, value, 0, 0, state);

      return created;
   }

   /**
    * @param key cache key for the value to be added
    * @param value to add to tx cache
    * @param loadTime load time of the value
    * @param updateTime update time of the value
    * @param state initial write state of the cache entry
    * @return the cache wrapper of the added value
    */
   Object addToTxCache(Object key, Object value, long loadTime, long updateTime, short state) {

      // Any existing entry under the key is replaced, along with its state and any written values.
      // create must not be called for a key already in the transaction cache.
      txCache.put(key, new DeferredWriteVOWrapper(value, state, loadTime, updateTime));

      // Return the cached wrapper
      DeferredWriteVOWrapper wrapper = ((DeferredWriteVOWrapper)txCache.get(key));

      return wrapper;
   }

   /**
    * @param key cache key of the value to update
    * @param value latest state of the value
    * @return updated value
    */
   Object updateTxCache(Object key, Object value) {

      //Check if the value is already in the cache.
      DeferredWriteVOWrapper wrapper = (DeferredWriteVOWrapper)txCache.get(key);
      // Updates are refused for entries in written state 3. They must first go through
      // getFromCache, which moves such an entry out of that state.
      if (null != wrapper && wrapper.getState() != DeferredWriteVOWrapper.WRITTEN) {
         wrapper.setValue(value);
         // Marks the wrapper as changed so that flushChanges turns it into a deferred write before
         // completion.
         wrapper.setUpdated();
         txCache.put(key, wrapper);
      } else if (null == wrapper) {
         // An update is only valid after the value was created or fetched through this mediator in
         // the same transaction. Otherwise the wrapper that would carry the write state does not
         // exist.
         throw new IllegalStateException("Update called when object does not exist in cache");
      } else {
         throw new IllegalStateException("Request to set value while wrapper in written state");
      }

      // The value is read back from the cache because the clone strategy handler may hand back a
      // different instance from the one passed in.
      Object result = ((DeferredWriteVOWrapper)txCache.get(key)).getValue();

      // Must return an Object, as request can be by Process/Activity/RelevantData key

      return result;
   }

   /**
    * Updates globalCache entry
    *
    * @param key key of global cache entry to update/add
    * @param value to update/add to the cache
    */
   void updateGlobalCache(Object key, Object value) {

      globalCache.put(key, value);
   }

   /**
    * Adds operation to deferredWriteManager
    *
    * @param writeOperation to add to deferredWriteManager
    */
   void addDeferredWrite(WriteOperation writeOperation) {
   	
      dwm.add(writeOperation);
   }

   /**
    * Gets the next available CompletionListenerRegistryLocal.
    * The setting of property enrole.workflow.mediator.reuselisteners
    * allows reusing a bounded number of listeners.
    *
    * @return a CompletionListenerRegistryLocal instance
    *
    */
   private static CompletionListenerRegistryLocal getNextListenerRegistry()
         throws NamingException, CreateException {
   	
      CompletionListenerRegistryLocal listener = null;

      // Allocate a reuseable listener, if the number of inactive listeners is large enough.
      if (REUSE_LISTENER_INSTANCES && inactiveListeners.size() >= INACTIVE_LISTENER_SIZE) {
         // The oldest released registry is taken first, giving it the longest time to finish its
         // earlier transaction.
         listener = (CompletionListenerRegistryLocal)inactiveListeners.remove(0);
      } else {
         CompletionListenerRegistryLocalHome listenerHome = (CompletionListenerRegistryLocalHome)EJBFactory.getLocalHome("java:comp/env/ejb/CompletionListenerRegistryLocalHome");
         listener = listenerHome.create();
      }

      return listener;
   }

   /**
    * Registers the mediator with a CompletionListenerRegistry, retrying when
    * reusable listeners are enabled.
    *
    * @param wfMediator mediator to register
    */
   private static void registerMessageCompletionListener(WorkflowDataMediator wfMediator) {

      try {

         boolean success = false;
         int totalAttempts = 0;
         // Each try takes another registry from getNextListenerRegistry, so a pooled bean that has
         // timed out or is still busy is skipped and the next one is tried.
         while(!success) {
            try {
               totalAttempts++;
                  // Get CompletionListenerRegistryLocal instance
                  CompletionListenerRegistryLocal listenerRegistry = getNextListenerRegistry();
                  // Register WorkflowDataMediator as MessageCompletionListener
                  listenerRegistry.registerListener(wfMediator);
                  // Keep the registry in the mediator for reuse on afterCompletion
                  wfMediator.listenerRegistry = listenerRegistry;
                  // Success
                  success = true;
            } catch (NoSuchObjectLocalException nsole) {
               if (trace.isLoggable(Level.DEBUG_MAX)) {
                  trace.text(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(),
                        "registerMessageCompletionListener", "Caught expected exception allocating " +
                        "next CompletionListenerRegistry, bean timed out, totalAttempts: " +
                              totalAttempts);
                  trace.exception(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(),
                        "registerMessageCompletionListener", nsole);
               }
               // Only retry if the configuration supports reusable listeners.
               if(REUSE_LISTENER_INSTANCES && totalAttempts < MAX_REGISTRATION_ATTEMPTS) {
                  continue;
               }
               else {
                  // NoSuchObjectLocalException is wrapped in an EJBException. It therefore leaves
                  // this method through the outer catch blocks unchanged, because those handle
                  // only naming and create failures.
                  throw new EJBException(nsole);
               }
            } catch (EJBException ejbe) {
               if (trace.isLoggable(Level.DEBUG_MAX)) {
                  trace.text(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(),
                        "registerMessageCompletionListener", "Caught expected execption allocating " +
                        "next CompletionListenerRegistry, bean still active, totalAttempts: " +
                              totalAttempts);
                  trace.exception(Level.DEBUG_MAX, WorkflowDataMediator.class.getName(),
                        "registerMessageCompletionListener", ejbe);
               }
               // Only retry if the configuration supports reusable listeners.
               if(REUSE_LISTENER_INSTANCES && totalAttempts < MAX_REGISTRATION_ATTEMPTS) {
                  continue;
               }
               else {
                  throw ejbe;
               }
            }
         }
      } catch (NamingException ne) {
         // Log as SystemError
         StringWriter sw = new StringWriter();
         PrintWriter pw = new PrintWriter(sw);
         ne.printStackTrace(pw);
         Object[] msgParams = {ne.getMessage(), sw.toString()};
         SystemLog.getInstance().logError(WorkflowDataMediator.class.getName(),
                  "registerMessageCompletionListener", "com.ibm.itim.messaging.LISTENER_REGISTRATION", msgParams);

         // Throw an EJBException
         throw new EJBException(ne);
      } catch (CreateException ce) {
         // Log as SystemError
         StringWriter sw = new StringWriter();
         PrintWriter pw = new PrintWriter(sw);
         ce.printStackTrace(pw);
         Object[] msgParams = {ce.getMessage(), sw.toString()};
         SystemLog.getInstance().logError(WorkflowDataMediator.class.getName(),
                  "registerMessageCompletionListener", "com.ibm.itim.messaging.LISTENER_REGISTRATION", msgParams);
         // Throw an EJBException
         throw new EJBException(ce);
      }
   }

   /**
    * @return Map globalCache
    */
   protected Map getGlobalCache() {
   	
      return WorkflowDataMediator.globalCache;
   }

   /**
    * @return DeferredWriteManager dwm
    */
   public DeferredWriteManager getDeferredWriteManager() {
   	
      // Becomes null after afterCompletion.
      return this.dwm;
   }
   
   /**
    * @return inWorkflowContext
    */ 
   public boolean isInWorkflowContext() {
   	
   	return this.inWorkflowContext;
   }
   
   /**
    * @param inWorkflowContext the inWorkflowContext to set
    */
   protected void setInWorkflowContext(boolean inWorkflowContext) {
   	
   	this.inWorkflowContext = inWorkflowContext;
   }
}
