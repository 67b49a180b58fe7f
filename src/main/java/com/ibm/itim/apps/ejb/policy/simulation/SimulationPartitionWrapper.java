/*
 * Wraps another partition data handler so that a running policy analysis, identified by its
 * analysis id, can be stopped between partitions. Before each continue decision it reads the
 * stored analysis state and stops when that state is aborted; otherwise it leaves the decision to
 * the wrapped handler. When partitioning fails, it records the error status for the analysis
 * before passing the failure on. Partition data and the start, completion and stop notices are
 * forwarded to the wrapped handler unchanged.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.partition.IPartitionDataHandler;
import com.ibm.itim.partition.PartitionException;
import com.ibm.itim.partition.PartitionFailureException;
import com.ibm.itim.policy.dynanalysis.IPolicyAnalysisStatus;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisDAO;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisState;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;

/**
 * 
 *  This is a wrapper class for the IPartitionDataHandler. 
 * This class is used to check for user request for abort 
 * before continuing to the next partition handler
 * 
 *
 */
public class SimulationPartitionWrapper implements IPartitionDataHandler {
   private static final PDLogger trace = JLogUtil.getTraceLogger(SimulationPartitionWrapper.class);
   private String analysisId;
   private IPartitionDataHandler handler = null;
   /**
    * Kept private so that a wrapper cannot be created without an analysis id and a handler to
    * delegate to.
    */
   private SimulationPartitionWrapper(){
      
   }

   public SimulationPartitionWrapper(String analysisId,IPartitionDataHandler pdh){
      this.analysisId = analysisId;
      handler = pdh;
   }

   public boolean shouldPartitioningContinue() throws PartitionException {
      if (trace.isLoggable(Level.DEBUG_MAX))
         trace.entry(Level.DEBUG_MAX, this, "shouldPartitioningContinue");
      boolean continuePartitioning = true;
      PolicyAnalysisDAO pdao;
      try {
         // The state is fetched on every call, so a stop request recorded while partitioning runs
         // takes effect at the next check.
         pdao = new PolicyAnalysisDAO(analysisId);
         PolicyAnalysisState state = pdao.getState();
         continuePartitioning = !state.isAborted();
      }  catch (PolicyAnalysisException e) {
          if (trace.isLoggable(Level.DEBUG_MIN))
             trace.exception(Level.DEBUG_MIN, this, "shouldPartitioningContinue", e);
          StandardExceptionParameters sep = new StandardExceptionParameters(e);
          // Analysis errors are turned into a partition failure that carries the original message
          // id and tokens.
          throw new PartitionFailureException(sep.getMessageId(), sep.getTokens());   
      }
      // Continuing needs both a non-aborted analysis and the wrapped handler's agreement; once
      // aborted, the wrapped handler is not asked at all.
      boolean returnValue = continuePartitioning && handler.shouldPartitioningContinue();
      if (trace.isLoggable(Level.DEBUG_MAX))
         trace.exit(Level.DEBUG_MAX, this, "shouldPartitioningContinue",returnValue);
      return returnValue;
   }

   public void handlePartition(Collection data) throws PartitionException {
      handler.handlePartition(data);      
   }

   public void partitioningStarted() throws PartitionFailureException {
      handler.partitioningStarted();
   }
   
   public void partitioningCompleted() throws PartitionFailureException {
      handler.partitioningCompleted();      
   }
  
   public void partitioningStopped() throws PartitionFailureException {
      handler.partitioningStopped();
   }
    
   public void partitioningFailed(ITIMException itime)
         throws PartitionFailureException {
      if (trace.isLoggable(Level.DEBUG_MAX))
         trace.entry(Level.DEBUG_MAX, this, "partitioningFailed", itime);
      PolicyAnalysisDAO dao;
      try {
         dao = new PolicyAnalysisDAO(analysisId);
         // mark the analysis as failed
         dao.updateStatus(IPolicyAnalysisStatus.ERROR);
         handler.partitioningFailed(itime);
      } catch(PolicyAnalysisException e) {
         if (trace.isLoggable(Level.DEBUG_MIN))
            trace.exception(Level.DEBUG_MIN, this, "partitioningFailed", e);
          StandardExceptionParameters sep = new StandardExceptionParameters(e);
          throw new PartitionFailureException(sep.getMessageId(), sep.getTokens());   
      }
      if (trace.isLoggable(Level.DEBUG_MAX))
         trace.exit(Level.DEBUG_MAX, this, "partitioningFailed");
   }

}
