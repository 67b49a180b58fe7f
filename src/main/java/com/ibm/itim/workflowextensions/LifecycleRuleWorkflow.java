/*
 * Runs a lifecycle rule from a workflow activity. setContext records the activity and process ids.
 * processRule then resolves the profile's tenant DN and runs the rule filter. When the filter
 * matches entities, processRule hands them to the partition manager EJB in batches, with the batch
 * size taken from the enrole properties, and returns an ActivityResult describing the outcome.
 * Partitioning continues after processRule returns, so the search results are closed here only
 * when partitioning never started. processRule, setContext and class$ each call into
 * LifecycleRuleWorkflowEntryExit for entry tracing and, when its isLoggable flag is set, exit
 * tracing.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.dataservices.model.ManagableProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.partition.SearchResultsMarkableDataProvider;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.lifecycle.LifecycleException;
import com.ibm.itim.orchestration.lifecycle.LifecycleRuleEngine;
import com.ibm.itim.orchestration.lifecycle.LifecycleRulePartitionDataHandler;
import com.ibm.itim.partition.PartitionFailureException;
import com.ibm.itim.partition.PartitionManagerLocal;
import com.ibm.itim.partition.PartitionManagerLocalHome;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.application.WorkflowApplication;
import com.ibm.itim.workflow.application.WorkflowExecutionContext;
import com.ibm.itim.workflow.model.ActivityResult;
import com.ibm.itim.workflow.partition.WorkflowPartitionWrapper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Implements a special TIM workflow to support running Lifecycle Rules
 * from a workflow activity.
 */
public class LifecycleRuleWorkflow implements WorkflowApplication {

	/**
	 * Both loggers are assigned in the static initializer; a failure there is rethrown, so the
	 * class fails to initialize.
	 */
	private static final PDLogger TRC;
	private static final SystemLog SYSLOG;
	
	/**
	 * Copied from the workflow context by setContext; until then both stay 0, and both are passed
	 * to the partition handlers, so setContext must run before processRule.
	 */
	private long sysProcessID;
	private long sysActivityID;
	
	// Properties stuff.
	private static final String ENROLE_PROPERTIES_FILE = "enrole";
	/**
	 * Read from the "enrole" properties file; its value must parse as a decimal int, and zero or
	 * negative values are passed on unchanged.
	 */
	private static final String LCR_PARTITION_SIZE_KEY = "enrole.lifecyclerule.partition.size";
	/**
	 * Fallback batch size used whenever the property cannot be read or parsed.
	 */
	private static final int DEFAULT_LCR_PARTITION_SIZE = 1000;

	public LifecycleRuleWorkflow() {
		sysProcessID = 0L;
		sysActivityID = 0L;
	}

	/**
	 * The result pairs activityResultVal with activityResultDetails: (2, "SF") for a null filter
	 * result or any caught exception, (2, "SS") for an empty match and (1, "PE") once partitioning
	 * has started.
	 */
	public ActivityResult processRule(ManagableProfile profile, LifecycleRule rule) {
		// Entry/exit tracing through the LifecycleRuleWorkflowEntryExit aspect.
		JoinPoint linkClosureAndJoinPoint = Factory.makeJP(ajc$tjp_0, this, this, profile, rule);
		LifecycleRuleWorkflowEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$1$cd102c33(linkClosureAndJoinPoint);
		LifecycleRuleEngine lcrEngine = null;
		SearchResults sr = null;
		// These defaults are the failure outcome; only the empty-match and partition-started
		// branches replace them.
		String activityResultDetails = "SF";
		int activityResultVal = 2;
		// Records whether the partition manager now reads from sr; the finally block uses it to
		// decide whether to close sr.
		boolean partitioningStarted = false;
		SearchResultsMarkableDataProvider lcrDataProvider = null;
		WorkflowPartitionWrapper lcrPartitionDataHandler = null;
		PartitionManagerLocal partitionMgr = null;

		try {
			//
			// Call the rule engine to get the results of the filter.
			//
			lcrEngine = LifecycleRuleEngine.getInstance();
			DITLayoutManager ditLayoutMgr = DITLayoutManager.getInstance();
			// The tenant DN is derived from the profile's own DN through the DIT naming authority,
			// and is used both for the filter and for the action handler.
			DistinguishedName tenantDN = ditLayoutMgr.getLayout().getNamingAuthority()
					.getTenantDN(profile.getDistinguishedName());
			// May return null, which is handled below as a filter failure, or throw
			// LifecycleException or PartialResultsException, which are caught below.
			sr = lcrEngine.executeRuleFilter(tenantDN, profile, rule);
			if (sr != null) {
				if (!sr.isEmpty()) {
					//
					// Now that we have the set of data entities upon which we wish
					// to partition, let's hand off to the partition manager.
					//
					lcrDataProvider = new SearchResultsMarkableDataProvider(sr);

					//
					// Create the partition data handler.
					//
					LifecycleRulePartitionDataHandler lcrActionHandler = new LifecycleRulePartitionDataHandler(rule,
							tenantDN, sysActivityID, sysProcessID);
					// The wrapper takes the ids in process-then-activity order, while the action
					// handler above takes activity-then-process.
					lcrPartitionDataHandler = new WorkflowPartitionWrapper(sysProcessID, sysActivityID, lcrActionHandler);

					// Create an instance of the partition manager to startup partitioning.
					PartitionManagerLocalHome partitionLocalHome = (PartitionManagerLocalHome) EJBFactory
							.getLocalHome("java:comp/env/ejb/PartitionManagerLocalHome");
					// A lookup or creation failure here is caught below; partitioningStarted is
					// still false, so sr is closed.
					partitionMgr = partitionLocalHome.create();

					//
					// Kick off the partition. This will drive the workflow
					// asynchronously.
					//
					int lcrPartitionSize;
					// Property problems never fail the activity: each caught case falls back to
					// 1000, and a missing value passed to Integer.parseInt as null also raises
					// NumberFormatException.
					try {
						PropertiesManager pMgr = PropertiesManager.gInstance();
						String lcrPartitionSizeStr = pMgr.getProperty(ENROLE_PROPERTIES_FILE, LCR_PARTITION_SIZE_KEY);
						lcrPartitionSize = Integer.parseInt(lcrPartitionSizeStr);
					} catch (NumberFormatException excp) {
						// Bad, possibly corrupted number string found in properties file.
						// Don't abort processing, just use default value.
						SYSLOG.logWarning(this, "[processRule]",
								"com.ibm.itim.orchestration.lifecycle.LCR_PROPERTY_FAILURE_NONINT");
						TRC.exception(Level.DEBUG_MIN, "LifecycleRuleWorkflow", "[processRule]", excp);
						lcrPartitionSize = DEFAULT_LCR_PARTITION_SIZE;
					} catch (FileNotFoundException excp) {
						// Can't OPEN the properties file containing the partition size
						// property; just log the error and use the default partition
						// size value.
						SYSLOG.logWarning(this, "[processRule]", "com.ibm.itim.orchestration.lifecycle.LCR_PROPERTY_FAILURE");
						TRC.exception(Level.DEBUG_MIN, "LifecycleRuleWorkflow", "[processRule]", excp);
						lcrPartitionSize = DEFAULT_LCR_PARTITION_SIZE;
					} catch (IOException excp) {
						// Can't LOAD the properties file containing the partition size
						// property; just log the error and use the default partition
						// size value.
						SYSLOG.logWarning(this, "[processRule]", "com.ibm.itim.orchestration.lifecycle.LCR_PROPERTY_FAILURE");
						TRC.exception(Level.DEBUG_MIN, "LifecycleRuleWorkflow", "[processRule]", excp);
						lcrPartitionSize = DEFAULT_LCR_PARTITION_SIZE;
					}

					// If this throws PartitionFailureException, partitioningStarted stays false
					// and the finally block closes sr.
					partitionMgr.startPartitioning(lcrDataProvider, lcrPartitionDataHandler, lcrPartitionSize);
					// Set only after startPartitioning returns; from here on the partition manager
					// reads sr through lcrDataProvider, so it must not be closed here.
					partitioningStarted = true;

					activityResultDetails = "PE";
					activityResultVal = 1;

					TRC.text(Level.DEBUG_MID, this, "[processRule]", "Started partitioning LC Rule target entities...");
				} else {
					//
					// Admin want to apply a rule to zero matching entitites,
					// which actually should be considered successful processing.
					//
					activityResultDetails = "SS";
					// Zero matching entities counts as success; sr is still closed in the finally
					// block.
					activityResultVal = 2;
					TRC.text(Level.DEBUG_MID, this, "[processRule]", "LC Rule filter returned no entities - return success complete.");
				}
			} else {
				// Error while gathering entities which match rule filter,
				// log it and fail activity.
				String[] parmList = { rule.getFilter() };
				// The result keeps its failure defaults; the rule's filter string is the message
				// parameter.
				SYSLOG.logError(this, "[processRule]", "com.ibm.itim.orchestration.lifecycle.LCR_FILTER_FAILURE", parmList);
				TRC.text(Level.DEBUG_MID, this, "[processRule]",
						"lcrEngine.executeRuleFilter returned null SearchResults - shouldn't happen !");
			}
		} catch (NamingException excp) {
			// NamingException and CreateException share one message key with no parameters.
			SYSLOG.logError(this, "[processRule]", "com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR", new String[0]);
			TRC.exception(Level.DEBUG_MIN, "LifecycleRuleWorkflow", "[processRule]", excp);
		} catch (CreateException excp) {
			SYSLOG.logError(this, "[processRule]", "com.ibm.itim.orchestration.lifecycle.LCR_EJB_CREATION_ERROR", new String[0]);
			TRC.exception(Level.DEBUG_MIN, "LifecycleRuleWorkflow", "[processRule]", excp);
		} catch (PartitionFailureException excp) {
			SYSLOG.logError(this, "[processRule]", "com.ibm.itim.orchestration.lifecycle.LCR_PARTITION_FAILURE");
			TRC.exception(Level.DEBUG_MIN, "LifecycleRuleWorkflow", "[processRule]", excp);
		} catch (LifecycleException e) {
			String[] parmList = { rule.getFilter() };
			// LifecycleException and PartialResultsException are reported exactly like a null
			// filter result.
			SYSLOG.logError(this, "[processRule]", "com.ibm.itim.orchestration.lifecycle.LCR_FILTER_FAILURE", parmList);
			TRC.exception(Level.DEBUG_MIN, "LifecycleRuleWorkflow", "[processRule]", e);
		} catch (PartialResultsException exc) {
			String[] parmList = { rule.getFilter() };
			SYSLOG.logError(this, "[processRule]", "com.ibm.itim.orchestration.lifecycle.LCR_FILTER_FAILURE", parmList);
			TRC.exception(Level.DEBUG_MIN, "LifecycleRuleWorkflow", "[processRule]", exc);
		} finally {
			// Closes sr on every path except a started partition: empty results, each caught
			// exception and any unchecked exception passing through.
			if (!partitioningStarted && sr != null) {
				sr.close();
			}
		}

		// Built after the finally block, so the exit trace reports the final outcome.
		ActivityResult theReturnVal = new ActivityResult(activityResultVal, activityResultDetails);
		if (LifecycleRuleWorkflowEntryExit.ajc$if_1850()) {
			LifecycleRuleWorkflowEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$2$c29bdfb4(theReturnVal,
							ajc$tjp_0);
		}
		return theReturnVal;
	}

	/**
	 * Set the execution context.
	 * 
	 * @param context
	 *            activity execution context
	 * 
	 * @see com.ibm.itim.workflow.application.WorkflowApplication#setContext(com.ibm.itim.workflow.application.WorkflowExecutionContext)
	 */
	public void setContext(WorkflowExecutionContext context) {
		JoinPoint linkClosureAndJoinPoint = Factory.makeJP(ajc$tjp_1, this, this, context);
		LifecycleRuleWorkflowEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$1$cd102c33(linkClosureAndJoinPoint);
		// Each call overwrites both ids, so the values from the last context set are the ones
		// processRule uses.
		this.sysActivityID = context.getActivityEO().getId();
		this.sysProcessID = context.getProcessVO().getId();
		if (LifecycleRuleWorkflowEntryExit.ajc$if_1859()) {
			LifecycleRuleWorkflowEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$11$96b80ff(ajc$tjp_1);
		}
		return;
	}

	/**
	 * Lazily filled cache of this class's Class object, set on first use in the static
	 * initializer.
	 */
	static Class workflowClass;

	/**
	 * Installed by LifecycleRuleWorkflowEntryExit's init method and read by every trace call; null
	 * until then.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$__TRC;

	/**
	 * Join point descriptors handed to the trace calls: 0 for processRule, 1 for setContext, 2 for
	 * class$.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_0;

	private static final JoinPoint.StaticPart ajc$tjp_1;

	private static final JoinPoint.StaticPart ajc$tjp_2;

	static {
		try {
			Factory factory = new Factory("LifecycleRuleWorkflow.java", Class
					.forName("com.ibm.itim.workflowextensions.LifecycleRuleWorkflow"));
			ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig(
					"1-processRule-com.ibm.itim.workflowextensions.LifecycleRuleWorkflow-com.ibm.itim.dataservices.model.ManagableProfile:com.ibm.itim.dataservices.model.LifecycleRule:-profile:rule:--com.ibm.itim.workflow.model.ActivityResult-"),
					89);
			ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig(
					"1-setContext-com.ibm.itim.workflowextensions.LifecycleRuleWorkflow-com.ibm.itim.workflow.application.WorkflowExecutionContext:-context:--void-"),
					196);
			ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig(
					"8-class$-com.ibm.itim.workflowextensions.LifecycleRuleWorkflow-java.lang.String:-x0:--java.lang.Class-"),
					60);
			// Must run before the class$ call on the next line, because class$ starts with an
			// entry trace that dereferences the logger installed here.
			LifecycleRuleWorkflowEntryExit.ajc$interFieldInit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$com_ibm_itim_workflowextensions_LifecycleRuleWorkflow$__TRC();
			TRC = JLogUtil.getTraceLogger(workflowClass == null ? (workflowClass = class$("com.ibm.itim.workflowextensions.LifecycleRuleWorkflow")) : workflowClass);
			SYSLOG = SystemLog.getInstance();
		} catch (Throwable thrown) {
			// Throwing the result of rethrow tells the compiler this path ends abruptly, so the
			// final static fields need no assignment on it.
			throw rethrow(thrown);
		}
	}

	/**
	 * Loads a class by name with entry and exit tracing; ClassNotFoundException is turned into
	 * NoClassDefFoundError, so callers handle no checked exception.
	 */
	static Class class$(String x0) {
		JoinPoint linkClosureAndJoinPoint = Factory.makeJP(ajc$tjp_2, null, null, x0);
		LifecycleRuleWorkflowEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$1$cd102c33(linkClosureAndJoinPoint);
		Class clazz = null;
		try {
			clazz = Class.forName(x0);
		} catch (ClassNotFoundException excp) {
			throw new NoClassDefFoundError(excp.getMessage());
		}
		if (LifecycleRuleWorkflowEntryExit.ajc$if_1850()) {
			LifecycleRuleWorkflowEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflowextensions_LifecycleRuleWorkflowEntryExit$2$c29bdfb4(clazz,
							ajc$tjp_2);
		}
		return clazz;
	}

	// Rethrows the given throwable unchanged, bypassing checked-exception rules.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
