package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.partition.IPartitionDataHandler;
import com.ibm.itim.partition.PartitionException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This partition handler does all the work of discovering the influenced entities
 * and sending them over to the analysis processor for further handling as 
 * analysis units for policy and service enforcement changes. It will then tell
 * the analysis handler when the entire partitioning action is completed as an 
 * indication of the fact that the entire changes have been submitted for further
 * processing.
 * <p>
 * This class is not thread-safe.
 *
 */
/* package */class PolicyAnalysisPartitionDataHandler implements
        IPartitionDataHandler, IPolicyAnalysisReason {
    /** Trace logger used by PolicyAnalysisPartitionDataHandlerEntryExit. */
    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisPartitionDataHandlerEntryExit$__TRC = JLogUtil.getTraceLogger(PolicyAnalysisPartitionDataHandler.class);

    private final static String CLASS_NAME = PolicyAnalysisPartitionDataHandler.class
            .getName();

    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    private final static SystemLog messageLogger = SystemLog.getInstance();

    private String analysisSessionId = "";

    private int analysisReason = -1;

    private IPolicyAnalysisHandler analysisHandler = null;

    private Object analysisImpl = null;

    private int context = -1;

    private int maxMessageSize = 25;

    private com.ibm.itim.policy.dynanalysis.PolicyChangeAnalysisUnitProcessor lnkPolicyChangeAnalysisUnitProcessor;


    /**
     * Creates a handler for the given analysis reason and session.
     * @param analysisReason
     * @param analysisImpl
     */
    public PolicyAnalysisPartitionDataHandler(
            int analysisReason,
            String sessionID,
            Object analysisImpl,
            IPolicyAnalysisHandler analysisHandler,
            int context,
            int maxMessageSize) {
        // The session id is stamped on every unit created, and it also appears in failure trace
        // text.
        this.analysisSessionId = sessionID;
        this.analysisReason = analysisReason;
        this.analysisHandler = analysisHandler;
        this.analysisImpl = analysisImpl;
        this.context = context;
        // This value sets how many DNs go into each analysis unit message.
        this.maxMessageSize = maxMessageSize;
    }


    /**
     * This is the main handling of partitioning the subtree and sending it over
     * to the processor.
     */
    public void handlePartition(Collection data) throws PartitionException {

        com.ibm.itim.messaging.MessagingException messagingExcep = null;
        com.ibm.itim.policy.dynanalysis.PolicyAnalysisException policyAnalysisExcep = null;

        // 0: policy change
        if (this.analysisReason == 0) {
            try {
                // Access the implementation of policy change analysis
                ArrayList outMessages = new ArrayList(10);
                // analysisImpl must match the reason code. Reason 0 expects a
                // PolicyChangeAnalysis, and any other type fails here with a ClassCastException.
                com.ibm.itim.policy.dynanalysis.PolicyChangeAnalysis pcAnalysis = (com.ibm.itim.policy.dynanalysis.PolicyChangeAnalysis) analysisImpl;
                ArrayList dataBucket = new ArrayList(maxMessageSize);
                Iterator i = data.iterator();
                while (i.hasNext()) {
                    int bucketCount = 0;
                    // One list is reused for every bucket. It is cleared first so entries from the
                    // previous bucket are not sent again.
                    dataBucket.clear();
                    // Each pass takes at most maxMessageSize entries, so maxMessageSize must be at
                    // least 1. With 0 nothing is ever taken from the iterator and the outer loop
                    // never ends. For example, 60 DNs with a size of 25 give buckets of 25, 25 and
                    // 10, which makes three unit messages.
                    while ((i.hasNext()) && (bucketCount < maxMessageSize)) {
                        dataBucket.add(i.next());
                        bucketCount++;
                    }
                    // The array is sized to the exact bucket count so toArray fills it in place
                    // with no trailing nulls. The cast relies on every entry in the data
                    // collection being a DistinguishedName.
                    DistinguishedName[] dns = new DistinguishedName[bucketCount];
                    dns = (DistinguishedName[]) dataBucket.toArray(dns);
                    PolicyChangeAnalysisUnit pcUnit = pcAnalysis.createAnalysisUnit(dns);
                    pcUnit.setAnalysisId(analysisSessionId);
                    pcUnit.setAnalysisHandler(analysisHandler);
                    // Only policy change units carry the policy. Service enforcement units below
                    // are built from the DNs alone.
                    pcUnit.setPolicy(pcAnalysis.getPolicy());
                    AnalysisUnitMessage analysisUnitMsg = new AnalysisUnitMessage();
                    analysisUnitMsg.setAnalysisUnit(pcUnit);
                    // The handler is told about each unit as soon as it is built, before anything
                    // is sent. If a later bucket throws, the units already counted were never
                    // sent.
                    analysisHandler.onAnalysisUnitCreate();
                    outMessages.add(analysisUnitMsg);
                }
                PolicyAnalysisMessageSender msgSender = new PolicyAnalysisMessageSender();
                // All messages are sent in one bulk call only after every bucket has been turned
                // into a unit. A PolicyAnalysisException while building therefore means nothing
                // from this partition is sent. An empty collection still reaches this call with an
                // empty list.
                msgSender.sendBulkAnalysisUnitMsgs(outMessages);
            } catch (PolicyAnalysisException analysisExcep) {
                policyAnalysisExcep = analysisExcep;
                traceLogger.exception(
                        Level.DEBUG_MIN,
                        CLASS_NAME,
                        "handlePartition",
                        policyAnalysisExcep);
                // Building failures are rethrown as a partition exception so the partitioning
                // mechanism sees them. Messaging failures below are only logged.
                throw new PolicyAnalysisPartitionException("com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", new Object[]{policyAnalysisExcep.getLocalizedMessage()});
            } catch (MessagingException msgingExcep) {
                messagingExcep = msgingExcep;
                // The failure is reported to the handler once for the whole partition, however
                // many units were counted. The exception is logged and not rethrown, so
                // partitioning carries on with the next partition.
                analysisHandler.onAnalysisUnitCreateFail();
                traceLogger.exception(
                        Level.DEBUG_MIN,
                        CLASS_NAME,
                        "handlePartition",
                        messagingExcep,
                        "com.ibm.itim.policy.dynanalysis.ANALYSIS_UNIT_CREATION_ERROR" + " " + analysisSessionId);
                messageLogger.logError(CLASS_NAME, "handlePartition", "com.ibm.itim.policy.dynanalysis.ANALYSIS_UNIT_CREATION_ERROR");
            }
        } else if (this.analysisReason == 1) { // 1: service enforcement change
            try {
                // Access the implementation of service enforcement change analysis
                ArrayList outMessages = new ArrayList(10);
                // Reason 1 expects a ServiceEnforcementChangeAnalysis in analysisImpl.
                com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysis scAnalysis = (com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysis) analysisImpl;
                ArrayList dataBucket = new ArrayList(maxMessageSize);
                Iterator i = data.iterator();
                while (i.hasNext()) {
                    int bucketCount = 0;
                    dataBucket.clear();
                    while ((i.hasNext()) && (bucketCount < maxMessageSize)) {
                        dataBucket.add(i.next());
                        bucketCount++;
                    }
                    DistinguishedName[] dns = new DistinguishedName[bucketCount];
                    dns = (DistinguishedName[]) dataBucket.toArray(dns);
                    ServiceEnforcementChangeAnalysisUnit scUnit = scAnalysis.createAnalysisUnit(dns);
                    scUnit.setAnalysisId(analysisSessionId);
                    scUnit.setAnalysisHandler(analysisHandler);
                    AnalysisUnitMessage analysisUnitMsg = new AnalysisUnitMessage();
                    analysisUnitMsg.setAnalysisUnit(scUnit);
                    analysisHandler.onAnalysisUnitCreate();
                    outMessages.add(analysisUnitMsg);
                }
                PolicyAnalysisMessageSender msgSender = new PolicyAnalysisMessageSender();
                msgSender.sendBulkAnalysisUnitMsgs(outMessages);
            } catch (PolicyAnalysisException analysisExcep) {
                policyAnalysisExcep = analysisExcep;
                traceLogger.exception(
                        Level.DEBUG_MIN,
                        CLASS_NAME,
                        "handlePartition",
                        policyAnalysisExcep);
                throw new PolicyAnalysisPartitionException("com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", new Object[]{policyAnalysisExcep.getLocalizedMessage()});
            } catch (MessagingException msgingExcep) {
                messagingExcep = msgingExcep;
                analysisHandler.onAnalysisUnitCreateFail();
                traceLogger.exception(
                        Level.DEBUG_MIN,
                        CLASS_NAME,
                        "handlePartition",
                        messagingExcep,
                        "com.ibm.itim.policy.dynanalysis.ANALYSIS_UNIT_CREATION_ERROR" + " " + analysisSessionId);
                messageLogger.logError(CLASS_NAME, "handlePartition", "com.ibm.itim.policy.dynanalysis.ANALYSIS_UNIT_CREATION_ERROR");
            }
        } else {
            // Any reason other than 0 or 1 drops the partition with a warning. No unit is created
            // and the handler is not notified.
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "handlePartition", "com.ibm.itim.policy.dynanalysis.UNSUPPORTED_ANALYSIS_REASON" + " (" + this.analysisReason + ") " + this.analysisSessionId);
            messageLogger.logWarning(CLASS_NAME, "handlePartition", "com.ibm.itim.policy.dynanalysis.UNSUPPORTED_ANALYSIS_REASON");
        }
    }


    /**
     * Called by a partitioning mechanism when partitioning is started.
     */
    public void partitioningStarted() {
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.entry(Level.DEBUG_MAX, this, "partitionStarted");
            traceLogger.exit(Level.DEBUG_MAX, this, "partitionStarted");
        }
    }


    /**
     * Called by a partitioning mechanism when partitioning is completed.
     * Notifies the analysis handler that partitioning has completed.
     */
    public void partitioningCompleted() {
        // This is the only callback that reaches the analysis handler. It tells the handler that
        // every partition has been submitted, so it must come after the last handlePartition call.
        analysisHandler.onPartitioningComplete();
    }


    /**
     * Called by a partitioning mechanism to pause the partitioning at some
     * point
     */
    public void partitioningStopped() {
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.entry(Level.DEBUG_MAX, this, "partitionStopped");
            traceLogger.exit(Level.DEBUG_MAX, this, "partitionStopped");
        }
    }


    /**
     * Called by a partitioning mechanism to indicate partitioning should continue
     * 
     * @return true if indicate that partitioning should continue, otherwise false.
     */
    public boolean shouldPartitioningContinue() {
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.entry(Level.DEBUG_MAX, this, "shouldPartitioningContinue");
            traceLogger.exit(Level.DEBUG_MAX, this, "shouldPartitioningContinue", true);
        }
        // never stop subtree partitioning until all persons are processed.
        return true;
    }


    /**
     * Called by a partitioning mechanism to indicate partitioning was failed. 
     * 
     * @param itimException The exception which caused the partitioning failure.
     */
    public void partitioningFailed(ITIMException itimException) {
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            // Partitioning failure is only traced. The analysis handler is not told, so it never
            // receives the completion call for this run.
            traceLogger.entry(Level.DEBUG_MAX, this, "partitionFailed", itimException);
            traceLogger.exit(Level.DEBUG_MAX, this, "partitionFailed");
        }
    }
}
