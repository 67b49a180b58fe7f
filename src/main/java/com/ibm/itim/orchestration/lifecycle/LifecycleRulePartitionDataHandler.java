package com.ibm.itim.orchestration.lifecycle;

import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.workflow.WorkflowOrchestrationContext;
import com.ibm.itim.partition.IPartitionDataHandler;
import com.ibm.itim.partition.PartitionException;
import com.ibm.itim.partition.PartitionFailureException;
import com.ibm.itim.partition.PartitionRetryException;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import javax.naming.NamingException;

/**
 * This class implements the method that is run on each entity in the
 * partition to execute the given lifecycle rule operation.  It checks that
 * no previous execution of the rule's operation is currently in progress for
 * each entity before starting new execution for that entity.
 */
public class LifecycleRulePartitionDataHandler implements IPartitionDataHandler 
{

	/**
	 * Trace logger shared by all handler instances.
	 */
	private static PDLogger TRC = JLogUtil.getTraceLogger(LifecycleRulePartitionDataHandler.class);
	private static final SystemLog SYSLOG = SystemLog.getInstance();
	private LifecycleRule rule = null;
	private DistinguishedName tenantDN = null; 
	private long activityID = 0;
	private long processID = 0;
	private static final boolean isBackground = true;
	
	/**
	 * A row for this rule and entity means an earlier run of the rule's operation on that entity
	 * has not finished yet.
	 */
	private static String SQL_ENTITY_SELECT = "SELECT * FROM "+
		LifecycleRuleConstants.LCR_INPROGRESS_TABLE +
		" WHERE RULE_ID = ? AND ENTITY_ID = ?";
	
	/**
	 * Columns are bound by position: 1 tenant, 2 rule id, 3 operation, 4 operation handle, 5 start
	 * time, 6 entity DN.
	 */
	private static String SQL_ENTITY_INSERT = "INSERT INTO "+
		LifecycleRuleConstants.LCR_INPROGRESS_TABLE + 
		" (TENANT,RULE_ID,RULE_OP,CHILD_ID,START_TIME,ENTITY_ID)" +
		"VALUES (?,?,?,?,?,?)";	
		
		
	/** Creates a new instance of <CODE>LifecycleRulePartitionDataHandler</CODE>
	 * @param rule  the LifecycleRule instance that is being processed.
	 * @param tenantDN the distinguished name of the container where the profile resides from which the LifecycleRule instance is
	 * 	being processed.
	 * @param activityID the activity id of the workflow belonging to the rule processor
	 * @param processID the workflow process id belonging to the rule processor
	 */
	public LifecycleRulePartitionDataHandler(LifecycleRule rule, DistinguishedName tenantDN,
		long activityID, long processID) {
		this.rule = rule;
		this.tenantDN = tenantDN;
		this.activityID = activityID;
		this.processID = processID;
	}

	/**
	 * Partitioning always continues.
	 */
	public boolean shouldPartitioningContinue() throws PartitionException 
	{
		// Returning true means this handler never stops partitioning early.
		return true;
	}

	/**
	 * Handle this partition of entities found to match the rule filter.  For
	 * each entity, a check is first made to see if the rule's operation is 
	 * currently in progress for that entity.  If so, then this most recent
	 * invocation is not performed.  If not, then a new orchestration operation
	 * is started for the entity using the rule's operation.  The operation handles
	 * for all the executed operations are inserted into a table along with
	 * an entity identifier.  A LifecycleRuleCallback object is used for each of the operations.
	 */
	public void handlePartition(Collection data) throws PartitionException 
	{
		DirectoryObjectEntity entity = null;
		Connection conn = null;
		PreparedStatement selectEntities = null;
		PreparedStatement insertEntities = null;
		ResultSet rs = null;
		String entityID = null;
		boolean somethingToInsert = false;
		
		if (TRC.isLoggable(Level.DEBUG_MID))
			TRC.text(Level.DEBUG_MID,
				this,
				"[handlePartition]",
				"LC Rule handling partition, partition size = "
				+ data.size());
		// Parameters 1, 2, 3 and 5 are the same for every row, so they are bound once; only 4 and
		// 6 change per entity and are rebound before each addBatch.
		try {
			conn = DBConnectionManager.getConnection();
			selectEntities = conn.prepareStatement(SQL_ENTITY_SELECT);
			insertEntities = conn.prepareStatement(SQL_ENTITY_INSERT);
			insertEntities.setString(1,tenantDN.toString());
			insertEntities.setLong(2, rule.getID());
			insertEntities.setString(3, rule.getOperation());
			// One start time is shared by every entity in the partition, taken before any
			// operation starts.
			insertEntities.setLong(5, System.currentTimeMillis());			
			for (Iterator it = data.iterator(); it.hasNext();) {	
				entity = (DirectoryObjectEntity)it.next();
				// The entity's DN string, not its erguid, is the key stored in ENTITY_ID and
				// checked against in-progress rows.
				entityID = entity.getDistinguishedName().getAsString();
				selectEntities.setLong(1, rule.getID());
				selectEntities.setString(2, entityID);
				rs = selectEntities.executeQuery();
		
				// Entities with an unfinished run are skipped without another row, so each rule
				// runs at most once at a time per entity.
				if (rs.next()) {	// Already in progress
					if (TRC.isLoggable(Level.DEBUG_MID))
						TRC.text(Level.DEBUG_MID,
							this,
							"[handlePartition]",
							"Previous execution of LC Rule " + rule.getName() +
							" still in progress for entity (erguid = " + entityID + ")");
				}
				else {
					if (TRC.isLoggable(Level.DEBUG_MID))
						TRC.text(Level.DEBUG_MID,
							this,
							"[handlePartition]",
							"LC Rule " + rule.getName() + 
							" not already in progress for entity (erguid = " + entityID + ")" +
							".  Proceed with orchestration of Lifecycle Operation.");

					LifecycleRuleCallback lcrCallback = 
						new LifecycleRuleCallback();
					
					// Start the operation for this rule on this entity
					WorkflowOrchestrationContext ctx = 
						new WorkflowOrchestrationContext(processID, activityID, isBackground, lcrCallback);
					Orchestrator orchestrator = new Orchestrator(entity);
					// The operation is started before its in-progress row is written; if the batch
					// insert fails afterwards, already started operations have no row.
					OperationHandle handle = orchestrator.executeOperation(rule.getOperation(), new Object[0], ctx);
					
					// Add new operation handle to batch
					insertEntities.setLong(4, handle.getHandle());	
					insertEntities.setString(6,entityID);
					insertEntities.addBatch();
					// Tracks whether addBatch was called, so an all-skipped partition runs no
					// empty batch.
					somethingToInsert = true;
				}
				// Clears the select parameters so the next entity's lookup starts fresh; the
				// previous ResultSet stays open until the next executeQuery or the finally block.
				selectEntities.clearParameters();	
			}
			// Execute batch inserts of all entities and operation handles
			if (somethingToInsert) {
				int[] res = insertEntities.executeBatch();
				if (TRC.isLoggable(Level.DEBUG_MID))
					TRC.text(Level.DEBUG_MID,
						this,
						"[handlePartition]",
						"Number of entities inserted: " + res.length);
			} else if (TRC.isLoggable(Level.DEBUG_MID)) {
				TRC.text(Level.DEBUG_MID, this, "[handlePartition]", "Number of entities inserted: 0");
			} 
		} catch (SQLException e) { 
			SYSLOG.logError(this, "[handlePartition]", "com.ibm.itim.orchestration.lifecycle.LCR_DB_PROBLEM");
			TRC.exception(Level.DEBUG_MIN, this, "[handlePartition] SQLException, SQLState: "
				+ e.getSQLState() + " ErrorCode: " + e.getErrorCode(), e);
			// Database errors are reported as retryable so partitioning may run this partition
			// again, unless operations were already started; naming and orchestration errors below are not.
			if (somethingToInsert)
				throw new LifecycleRulePartitionException("com.ibm.itim.orchestration.lifecycle.LCR_DB_PROBLEM", 
							null,e);
			throw new PartitionRetryException("com.ibm.itim.orchestration.lifecycle.LCR_DB_PROBLEM", null,e);
		} catch (NamingException e) {
			SYSLOG.logError(this, "[handlePartition]", "com.ibm.itim.orchestration.lifecycle.LCR_DB_PROBLEM");
			TRC.exception(Level.DEBUG_MIN, this, "[handlePartition]", e);
			throw new LifecycleRulePartitionException("com.ibm.itim.orchestration.lifecycle.LCR_DB_PROBLEM", 
							null,e);
		} catch (OrchestrationException e) {
			SYSLOG.logError(this, "[handlePartition]", "com.ibm.itim.orchestration.lifecycle.LCR_ORCHESTRATION_PROBLEM");
			TRC.exception(Level.DEBUG_MIN, this, "[handlePartition]", e);
			throw new LifecycleRulePartitionException("com.ibm.itim.orchestration.lifecycle.LCR_ORCHESTRATION_PROBLEM", 
							null,e);
		} finally {
			// Closes the select and its last result set first, then the insert statement and the
			// shared connection.
			DBConnectionManager.safeClose(null, selectEntities, rs);  	
			DBConnectionManager.safeClose(conn, insertEntities, null); 		
		}		
	}
	
	/**
	* Not used for this implementation
	*/
	public void partitioningStarted() throws PartitionFailureException {}
	
	/**
	* Not used for this implementation
	*/
	public void partitioningStopped() throws PartitionFailureException {}
			
	/**
	* Not used for this implementation
	*/
	public void partitioningCompleted() throws PartitionFailureException {}

	/**
	* Not used for this implementation
	*/
	public void partitioningFailed(ITIMException itime) throws PartitionFailureException {}
	
}
