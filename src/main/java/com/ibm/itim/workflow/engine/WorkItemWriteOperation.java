package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.ParticipantInfo;
import com.ibm.itim.workflow.model.type.WorkItemInfo;

/**
 * Priorities: the two deletes get 40, create and update 50, participant inserts 60.
 */
public class WorkItemWriteOperation  extends WriteOperation 
{
	static public final int INSERT_PARTICIPANT	= 8;
	static public final int DELETE_BY_ACTIVITY 	= 10;
	String _id;

	public WorkItemWriteOperation(int operation, WorkItemInfo workItem) 
	{
		super(operation, workItem);
		// Taken from the work item id, so operations on the same item share an id string.
		_id = "" + workItem.getId();
		// Deletes get priority 40, all other operations priority 50.
		if ((operation == DELETE_BY_ACTIVITY) || (operation == DELETE))
			setPriority(WORK_ITEM_DELETE);
		else
			setPriority(WORK_ITEM);
	 }

	public WorkItemWriteOperation(int operation, long id)
	{
		// This constructor stores a bare Long; only the delete cases in execute cast to Long, so a
		// create or update code here would fail with ClassCastException.
		super(operation, new Long(id));
		// A bare id may cover many work items, so no single item id is stored.
		_id = "MULTI";
		// Deletes get priority 40, all other operations priority 50.
		if ((operation == DELETE_BY_ACTIVITY) || (operation == DELETE))
			setPriority(WORK_ITEM_DELETE);
		else
			setPriority(WORK_ITEM);
	}
	
	public WorkItemWriteOperation(int operation, ParticipantInfo participant)
	{
		super(operation, participant);
		// The data object is a ParticipantInfo; only INSERT_PARTICIPANT casts to that type.
		_id = "" + participant.getId();	
		/* participant operations have priority 60 */
		setPriority(PARTICIPANT);
	}
        
	/**
	 * Applies this operation to the work item store.
	 */
	public void execute() 
	{
		// Each case casts the data object to the type its constructor stored; an EntityFailure is
		// rethrown unchecked as a RemoteServiceFailure, and any unlisted code throws
		// IllegalArgumentException.
		switch (getOperation()) 
		{
			case INSERT: // create work item
				try
				{
					WorkItemStore.getInstance().create((WorkItemInfo) getDataObj());
				}
				catch( EntityFailure e ) 
				{
		            throw RemoteServiceFailure.wrapException( null, e );
				}				
				break;						
			case DELETE: // delete by process
				try
				{
					// Here the Long from the bare id constructor is the process id.
					WorkItemStore.getInstance().removeAllByProcess(((Long) getDataObj()));
				}
				catch( EntityFailure e ) 
				{
		            throw RemoteServiceFailure.wrapException( null, e );
				}				
				break;
			case DELETE_BY_ACTIVITY:			
				try
				{
					// Here the same Long is read as an activity id.
					WorkItemStore.getInstance().removeAllByActivity(((Long) getDataObj()));
				}
				catch( EntityFailure e ) 
				{
		            throw RemoteServiceFailure.wrapException( null, e );
				}								
				break;
			case UPDATE: // update work item
				try
				{
					WorkItemStore.getInstance().update((WorkItemInfo) getDataObj());
				}
				catch( EntityFailure e ) 
				{
		            throw RemoteServiceFailure.wrapException( null, e );
				}
				break;
			case INSERT_PARTICIPANT:
				try
				{
					WorkItemStore.getInstance().create( (ParticipantInfo) getDataObj() );
				}
				catch( EntityFailure e ) 
				{
		            throw RemoteServiceFailure.wrapException( null, e );
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown Operation specified in WriteOperation");
		}
	} 
	
	/**
	 * This method is used to get the ID for the work item or participant that is stored in this write operation.
	 * Operations created from a bare id use MULTI.
	 */
	public String getId()
	{
		return _id;
	}
}
