package com.ibm.itim.workflow.engine;

import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is an abstract representation of a write database operation.
 */
public abstract class WriteOperation implements Comparable, IWriteOperationPriorities {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_WriteOperationEntryExit$__TRC;

	public static final int GREATER=1;
	public static final int LESS = -1;
	public static final int INSERT = 0;
	public static final int UPDATE = 1;
	public static final int DELETE = 2;		// not used for now
	public static final String MULTI = "MULTI";
	public static final String BATCH = "BATCH";

	int _sequence = -1;
	int _operation = -1;
	/**
	 * Unless setPriority is called, the operation sorts after any operation with a lower priority.
	 */
	int _priority = Integer.MAX_VALUE;    //initialize to set to lowest possible
	Object _dataObj = null;

	
	public WriteOperation(int operation, Object dataObj) {
		_operation = operation;
		_dataObj = dataObj;
	}
	
	public void setSequence(int sequence) {
		_sequence = sequence;
	}
	
	public void setPriority(int priority) {
		_priority = priority;
	}

	
	public Object getDataObj() {
		return _dataObj;
	}
	
	public int getOperation() {
		return _operation;		
	}
	
	public int getSequence() {
		return _sequence;
	}
	
	/**
	 * Looks at whether two operations can be merged.
	 */
	public boolean checkMerge(WriteOperation wo) {
		// Ids equal to MULTI never merge, even with another MULTI of the same class and priority.
		return _priority == wo.getPriority() &&
		       getId().equals(wo.getId()) && !getId().equals(MULTI) && 
		       (getClass().getName().equals(wo.getClass().getName()));
	}
	
	/**
	 * Merges current WriteOperation with another one (operation, sequence and
	 * dataObj). Only insert/update combinations can be merged.
	 * @param wo
	 * @return true if current write operation was modified due to merge
	 */
	public boolean merge(WriteOperation wo) {
		boolean changeMade = false;
		int newOp = -1;
		// Only INSERT+UPDATE, UPDATE+INSERT and UPDATE+UPDATE combine. Any pair involving DELETE
		// or an unknown code is rejected.
		switch (getOperation()) {
		case INSERT:
			if (wo.getOperation() == UPDATE) {
				newOp = INSERT; // if an insert is followed by an update, the result is an insert
			} else {
				return false;
			}
			break;
		case UPDATE:
			if (wo.getOperation() == INSERT) {
				// an update merged with an insert results in an insert
				newOp = INSERT;
			} else if (wo.getOperation() == UPDATE) {
				newOp = UPDATE;
			} else {
				return false;
			}
			break;
		default:
			return false;
		}
		
		// The merged operation keeps the earlier sequence and the data of the later one. For
		// example, this INSERT at 5 merged with an UPDATE at 8 becomes an INSERT at 5 holding the
		// update's data. Equal sequences change nothing and return false.
		if (getSequence() < wo.getSequence()) {
			_sequence = getSequence();
			_operation = newOp;
			_dataObj = wo._dataObj; // just update with the latest data object			
			changeMade = true;
		} else if (getSequence() > wo.getSequence()) {
			_sequence = wo.getSequence();
			_operation = newOp;
			changeMade = true;
		}
		return changeMade;
	}
	

	/**
	 * Adds the data object of another write operation to a batch list held as
	 * the data object of the current write operation. If the current operation
	 * is not a batch yet, its data object is replaced by a list containing both
	 * data objects.
	 * 
	 * @param wo
	 * @return the id of the batch operation, BATCH
	 */
	protected String mergeForBatch(WriteOperation wo) {
		
		String newDataID = getId();
		List dataObjList;
		
		// When the id is BATCH, the data object must already be the List built by an earlier call,
		// or the cast fails.
		if (newDataID.equals(BATCH)) {			
			// the "mother" is already of type BATCH
			dataObjList = (List)_dataObj;
			dataObjList.add(wo.getDataObj());
		} else {
			newDataID = BATCH;
			dataObjList = new ArrayList();
			dataObjList.add(_dataObj);
			dataObjList.add(wo.getDataObj());
			_dataObj = dataObjList;			
		}
		
		return newDataID;
	}
	
	/**
	 * Clears the data object so it can be garbage collected after this
	 * operation is done.
	 */
	public void clear() {
		_dataObj = null;		
	}
	
	/**
	 * Executes the write operation.
	 */
	public abstract void execute();
	
	public int getPriority() {
		return _priority;
	}
	
	/**
	 * Returns the id used to order and merge write operations.
	 */
	public abstract String getId();
	
	
	/** 
	 * Orders write operations by priority, id, operation and sequence.
	 */
	public int compareTo(Object o) {
		WriteOperation wo = (WriteOperation)o;
		int comp = getPriority() - wo.getPriority();
		if(comp != 0)
			return comp;
		else {
			comp = getId().compareTo(wo.getId());
			if(comp!=0) { // i.e these are not the same durable objects of the same class
				// a MULTI operation is ordered after the other operations
				if(MULTI.equals(getId())) {
					comp = GREATER;
				}
				else if(MULTI.equals(wo.getId())) {
					comp = LESS;
				} else {
					comp = this.getSequence() - wo.getSequence(); // default behavior is to order using sequence
				}
			}
			else {
				// INSERT is 0 and UPDATE is 1, so for the same id an insert sorts before its
				// update.
				comp = this.getOperation() - wo.getOperation();
				if(comp!=0) {// i.e this is a "Insert/Update" pair... we want insert to go first
					return comp;
				}
				else {// Both the operations are the same, order by sequence
					return this.getSequence() - wo.getSequence();
				}
			}
		}
		return comp;
	}
	
	/**
	 * Hash code built from the sequence number, the operation and the id.
	 */
	public int hashCode() {
		// Built from the same three fields equals compares, so equal operations hash alike.
		return (new Integer(_sequence).hashCode()) + (2*(new Integer(_operation).hashCode())) + (3*getId().hashCode());
	}
	
	/**
	 * Equality by sequence number, operation and id.
	 */
	public boolean equals(Object o) {
		WriteOperation wo = (WriteOperation)o;
		return (this.getSequence() == wo.getSequence()  && this.getOperation() == wo.getOperation() && this.getId().equals(wo.getId()));
	}

	public String toString()
	{
		return getClass().getName()+
			"[ seq: "+getSequence()+
			", op: "+(getOperation()==INSERT?"Insert":"Update")+
			", id: "+getId()+"]";
	}
}
