/*
 * Runs one analysis session. execute asks the handler whether to proceed, loads the partition and
 * message sizes from the enrole.policy properties, then branches on the event's runtime type to a
 * policy-change path or a service-enforcement-change path. Each path initializes an analysis
 * object and either reports insignificant changes to the handler or passes the affected persons or
 * accounts to the partition manager EJB, which splits them into partitions of PARTITION_SIZE for a
 * data handler built with MESSAGE_SIZE. Progress is written by session id through
 * updateAnalysisStatus.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.partition.IPartitionDataHandler;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.itim.partition.PartitionException;
import com.ibm.itim.partition.PartitionFailureException;
import com.ibm.itim.partition.PartitionManagerLocal;
import com.ibm.itim.partition.PartitionManagerLocalHome;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * <p>The <code>PolicyAnalysisMessageHandler</code> receives the analysis information
 * and performs the analysis.</p>
 *
 */
class PolicyAnalysisMessageHandler {
	/** Trace logger used by PolicyAnalysisMessageHandlerEntryExit. */
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisMessageHandlerEntryExit$__TRC = JLogUtil.getTraceLogger(PolicyAnalysisMessageHandler.class);


	/** Traceable name */
	private static final String CLASS_NAME = PolicyAnalysisMessageHandler.class.getName();

	/** Logging constant */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    /** Logging constant */
    private static final SystemLog messageLogger = SystemLog.getInstance();

	/** Session id */
	private String analysisSessionId = null;

	/** System change event */
	private ISystemChangeEvent systemEvent = null;

	/**
	 * Context of the analysis. Represents the purpose of the anslysis
	 * and determines how the analysis should be interpreted.
	 */
	private int					context					= -1;

	/** JNDI lookup for the partition manager */
	private static final String PARTITION_MANAGER_HOME = "java:comp/env/ejb/PartitionManagerLocalHome";

	/** Partition size */
	private int PARTITION_SIZE = 2500;

	/**
	 * Items per message, passed to PolicyAnalysisPartitionDataHandler; replaced by
	 * policy.message.size when that value parses.
	 */
	private int MESSAGE_SIZE = 25;

	/**
	 * Field initializers run in declaration order, so this captures 25 before any property
	 * override and stays the fallback for non-positive message sizes.
	 */
	private int DEFAULT_CHUNK_SIZE = MESSAGE_SIZE;

	/**
	 * Dereferenced at the start of execute, so it must not be null.
	 */
	private IPolicyAnalysisHandler analysisHandler = null;

    /** Properties related tot policy */
    private static final String ENROLEPOLICIES_PROPERTIES = "enrole.policy";

    /** The partition size to use when creating account analysis partitions. */
    private static final String POLICY_PARTITION_SIZE = "policy.partition.size";

    /** The message size to use when creating account analysis partitions. */
    private static final String POLICY_MESSAGE_SIZE = "policy.message.size";

	/**
	 * Constructor
	 *
	 * @param systemEvent The {@link ISystemChangeEvent} that instigated the analysis.
	 * @param context The context for the analysis.
	 * @param analysisSessionId The analysis session id.
	 * @param handler Handler for interacting with the system.
	 *
	 */
	public PolicyAnalysisMessageHandler(ISystemChangeEvent systemEvent, int context, String analysisSessionId, IPolicyAnalysisHandler handler) {
		// Stored as given; the constructor does not validate them, and execute and the start
		// methods read them later.
		this.systemEvent = systemEvent;
		this.analysisSessionId = analysisSessionId;
		this.context = context;
		this.analysisHandler = handler;
	}

	/**
	 * Does nothing when the handler's shouldContinue returns false. Sizes are loaded before
	 * dispatch because both start methods read PARTITION_SIZE and MESSAGE_SIZE. An event that is
	 * neither type falls through with no analysis, though in SIMULATION its status has already
	 * become INITIALIZING.
	 */
	@SuppressWarnings("deprecation")
	public void execute() throws PolicyAnalysisException {
		try {
			if ( analysisHandler.shouldContinue() ) {
				if ( context == IPolicyAnalysisContext.SIMULATION ) {
					updateAnalysisStatus( IPolicyAnalysisStatus.INITIALIZING );
				}
				// Set the analysis batch size based on properties
				setBatchSizeFromProperties();

				if (systemEvent instanceof PolicyChangeEvent)
					startPolicyChangeEvent();
				else if (systemEvent instanceof ServiceEnforcementChangeEvent)
					startServiceEnforcementChangeEvent();
			}
		} catch ( ITIMException e ) {
			// Any ITIMException from the gate, the status write or dispatch is traced and rethrown
			// wrapped under the generic unexpected-error key, with its localized message as the
			// argument.
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "execute", e );
			throw new PolicyAnalysisException(
					"com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR",
					new Object[] { e.getLocalizedMessage() },
					e );
		}
	}

	/**
	 * Analyzes a policy change event
	 *
	 * @throws PolicyAnalysisException
	 */
	@SuppressWarnings("deprecation")
	private void startPolicyChangeEvent() throws PolicyAnalysisException {
		try {
			// The partition manager is looked up through JNDI and created before the event is
			// examined, so naming or creation failures end the session in ERROR even if the change
			// turns out to be insignificant.
			PartitionManagerLocalHome partitionHome = (PartitionManagerLocalHome) EJBFactory.getLocalHome( PARTITION_MANAGER_HOME );
			PartitionManagerLocal partitionMgr = partitionHome.create();

			PolicyChangeEvent pcEvent = (PolicyChangeEvent)systemEvent;
			PolicyChangeAnalysis pcAnalysis = new PolicyChangeAnalysis(pcEvent, context);
			// initialize must run before areChangesSignificant and getAffectedPersons, which read
			// the analysis state it prepares.
			pcAnalysis.initialize();

			if(!pcAnalysis.areChangesSignificant())	{
				analysisHandler.handleInsignificantChanges();
			} else {
				IPartitionDataProvider dataIterator = pcAnalysis.getAffectedPersons();

				// An empty provider is treated like an insignificant change, so no partitioning
				// work is started when no person is affected.
				if ( dataIterator.hasNext() ) {
					// Only simulations record the PARTITIONING step on this path; enforcement goes
					// straight from its prior status to ANALYZING.
					if ( context == IPolicyAnalysisContext.SIMULATION ) {
						updateAnalysisStatus( IPolicyAnalysisStatus.PARTITIONING );
					}

					PolicyAnalysisPartitionDataHandler partition = new PolicyAnalysisPartitionDataHandler( pcEvent.getEventType(),
							analysisSessionId,
							pcAnalysis,
							analysisHandler,
							context,
							MESSAGE_SIZE );
					// The handler wraps the partition callback, letting the caller decide how each
					// partition is processed.
					IPartitionDataHandler pdh = analysisHandler.createPartitionDataHandler( partition );

					// Partitions the iterator into groups of PARTITION_SIZE, for example 6000
					// persons at 2500 give groups of 2500, 2500 and 1000 if the manager fills each
					// group before starting the next.
					partitionMgr.startPartitioning( dataIterator, pdh, PARTITION_SIZE );

					// Set after startPartitioning returns, regardless of context.
					updateAnalysisStatus( IPolicyAnalysisStatus.ANALYZING );
				} else {
					analysisHandler.handleInsignificantChanges();
				}
			}
		} catch(NamingException e) {
			// Each catch writes ERROR before rethrowing; updateAnalysisStatus swallows its own
			// failure, so the original exception is the one that propagates.
			updateAnalysisStatus( IPolicyAnalysisStatus.ERROR );
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "startPolicyChangeEvent", e );
			throw new PolicyAnalysisException(
					"com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR",
					new Object[] { e.getLocalizedMessage() },
					e );
		} catch(CreateException e) {
			updateAnalysisStatus( IPolicyAnalysisStatus.ERROR );
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "startPolicyChangeEvent", e);
			throw new PolicyAnalysisException(
					"com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR",
					new Object[] { e.getLocalizedMessage() },
					e );
		} catch(PartitionFailureException e) {
			updateAnalysisStatus( IPolicyAnalysisStatus.ERROR );
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "startPolicyChangeEvent", e);
			throw new PolicyAnalysisException(
					"com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR",
					new Object[] { e.getLocalizedMessage() },
					e );
		} catch(PartitionException e) {
			updateAnalysisStatus( IPolicyAnalysisStatus.ERROR );
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "startPolicyChangeEvent", e);
			throw new PolicyAnalysisException(
					"com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR",
					new Object[] { e.getLocalizedMessage() },
					e );
		}
	}

	/**
	 * Analyzes a service enforcement change event.
	 *
	 * @throws PolicyAnalysisException
	 */
	@SuppressWarnings("deprecation")
	private void startServiceEnforcementChangeEvent() throws PolicyAnalysisException {
		try {
			PartitionManagerLocalHome partitionHome = (PartitionManagerLocalHome) EJBFactory.getLocalHome( PARTITION_MANAGER_HOME );
			PartitionManagerLocal partitionMgr = partitionHome.create();

			ServiceEnforcementChangeEvent scEvent = (ServiceEnforcementChangeEvent)systemEvent;
			ServiceEnforcementChangeAnalysis scAnalysis = new ServiceEnforcementChangeAnalysis(scEvent, context);
			// Unlike the policy path, PARTITIONING is written next for every context and before
			// the significance test, so even an insignificant change passes through that status.
			scAnalysis.initialize();

			// set status to ANALYZING
			updateAnalysisStatus(IPolicyAnalysisStatus.PARTITIONING);
			if(!scAnalysis.isChangeSignificant())	{
				analysisHandler.handleInsignificantChanges();
			} else {
				IPartitionDataProvider dataIterator = scAnalysis.getAffectedAccounts();
				// No affected accounts means the handler is told the change was insignificant.
				if ( dataIterator.hasNext() ) {
					PolicyAnalysisPartitionDataHandler partition = new PolicyAnalysisPartitionDataHandler( scEvent.getEventType(),
							analysisSessionId,
							scAnalysis,
							analysisHandler,
							context,
							MESSAGE_SIZE );
					IPartitionDataHandler pdh = analysisHandler.createPartitionDataHandler( partition );

					// Same partitioning as the policy path but over accounts, after which
					// ANALYZING is recorded.
					partitionMgr.startPartitioning( dataIterator, pdh, PARTITION_SIZE );

					// set status to AWAITING_RESPONSES
					updateAnalysisStatus(IPolicyAnalysisStatus.ANALYZING);
				} else {
					analysisHandler.handleInsignificantChanges();
				}
			}
		} catch(NamingException e) {
			// There is no separate PartitionFailureException catch here; partition errors are
			// handled by the PartitionException clause.
			updateAnalysisStatus( IPolicyAnalysisStatus.ERROR );
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "startServiceEnforcementChangeEvent", e);
			throw new PolicyAnalysisException(
					"com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR",
					new Object[] { e.getLocalizedMessage() },
					e );
		} catch(CreateException e) {
			updateAnalysisStatus( IPolicyAnalysisStatus.ERROR );
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "startServiceEnforcementChangeEvent", e);
			throw new PolicyAnalysisException(
					"com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR",
					new Object[] { e.getLocalizedMessage() },
					e );
		} catch(PartitionException e) {
			updateAnalysisStatus( IPolicyAnalysisStatus.ERROR );
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "startServiceEnforcementChangeEvent", e);
			throw new PolicyAnalysisException(
					"com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR",
					new Object[] { e.getLocalizedMessage() },
					e );
		}
	}

	/**
	 * Updates the status of the analysis in the database.
	 *
	 * @param status The new analysis status.
	 */
	private void updateAnalysisStatus(int status) {
		// A new DAO is built per call, keyed by the session id from the constructor.
		PolicyAnalysisDAO dao = new PolicyAnalysisDAO( analysisSessionId );
		try {
			dao.updateStatus( status );
		} catch ( PolicyAnalysisException e ) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "updateAnalysisStatus" , e);
			// Failures are logged, not rethrown, so a failed status write never interrupts
			// analysis or replaces an exception already being thrown.
			messageLogger.logError(CLASS_NAME, "updateAnalysisStatus" , e.getMessageId() );
		}
	}

    /**
     * Sets up the parameters needed for policy analysis based on the
     * contents of the property file
     *
     */

     private void setBatchSizeFromProperties() {
         Properties properties = new Properties();
         try {
             properties = PropertiesManager.gInstance().getProperties(ENROLEPOLICIES_PROPERTIES);
             // Partition size is assigned before the message size is parsed, so if only the
             // message size is bad, the new partition size is kept while MESSAGE_SIZE keeps its
             // earlier value.
             Integer partitionSize = new Integer(properties.getProperty(POLICY_PARTITION_SIZE));
             PARTITION_SIZE = partitionSize.intValue();
             final String policyMessageSize = properties.getProperty(POLICY_MESSAGE_SIZE);
             MESSAGE_SIZE = Integer.parseInt(policyMessageSize);
             // Reached only after parseInt succeeded, so in practice this catches zero or negative
             // values: policy.message.size=0 sets MESSAGE_SIZE to 0, which is then reset to
             // DEFAULT_CHUNK_SIZE, 25.
             if((policyMessageSize==null) || (policyMessageSize.length() <= 0) || (MESSAGE_SIZE<=0)){
                 MESSAGE_SIZE = DEFAULT_CHUNK_SIZE;
                 messageLogger.logWarning(CLASS_NAME, "Policy Message Size  has invalid or null value. Default value 25 will be used.");
                 traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "setBatchSizeFromProperties", "Policy Message Size has invalid or null value. Default value 25 will be used.");
             }
         } catch(IOException e) {
             // No message key exists for this error yet.
             traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setBatchSizeFromProperties", e);
             // An unreadable property file leaves both sizes at their previous values.
             messageLogger.logError(CLASS_NAME, "setBatchSizeFromProperties", "KEY_TODO");
         } catch (NumberFormatException nfe) {
        	 // A missing or non-numeric size leaves the current value in place
             traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "setBatchSizeFromProperties", "Policy Message Size  has invalid or null value. Default value 25 will be used.");
             // A missing or non-numeric policy.partition.size also lands here, leaving both sizes
             // unchanged.
             messageLogger.logWarning(CLASS_NAME, "Policy Message Size has invalid or null value. Default value 25 will be used.");
         }

     }

}
