/*
 * Defers writes of activity records to ActivityStore at ACTIVITY priority. A single-activity
 * operation wraps one DeferredWriteVOWrapper, creates or updates its value, and then marks the
 * wrapper as written. When inserts are merged, the ID comes from mergeForBatch; when that ID is
 * BATCH, the data object is read as a list of wrappers that are created in one store call. The
 * MULTI form carries no wrapper and calls setRunningToAborted for a process with the given state
 * and result. EntityFailure from the store is rethrown as RemoteServiceFailure.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.ActivityStore;
import com.ibm.itim.workflow.model.type.EntityFailure;

import java.util.ArrayList;
import java.util.List;

public class ActivityWriteOperation extends WriteOperation
{
	long _processId = -1;
    String _id = null;
	String _state = null;
	String _result = null;

    public ActivityWriteOperation(long activityId, DeferredWriteVOWrapper w)
	{
        // The wrapper's create flag selects INSERT or UPDATE. The activity ID becomes the string
        // key that checkMerge compares; for example, ID 42 gives "42".
        super( (w.isCreate()) ? INSERT : UPDATE, w );
        this.setPriority ( ACTIVITY );
        this._id = activityId + "";
    }

    public ActivityWriteOperation(int operation, long processId, String state, String result)
	{
    	super(operation, null);
        this.setPriority ( ACTIVITY );
        // checkMerge refuses any operation whose ID is MULTI, so this operation is never combined
        // with others, and on UPDATE execute routes it to setRunningToAborted.
        this._id = "MULTI";
        this._state = state;
        this._result = result;
        this._processId = processId;
    }
    
    public void execute()
	{
        switch (this.getOperation())
		{
            // create
            case INSERT:
            	try
                {
                    // Wrappers are marked written only after the store call returns, so a failed
                    // create leaves them unwritten.
                    if ( !"BATCH".equals (this._id) )
					{
                    	DeferredWriteVOWrapper w = (DeferredWriteVOWrapper)this.getDataObj();
                    	
                            ActivityStore.getInstance().create ( (ActivityInfo)w.getValue() );
                        
                            w.setWritten();
                        
                    }
					else
					{
                        // In batch form the values are collected in list order, so every merged
                        // activity reaches the store in a single create call.
                        List wrappers = (List)this.getDataObj();
                        ArrayList l = new ArrayList(wrappers.size());
                        for (int i = 0; i < wrappers.size(); ++i)
						{
                            DeferredWriteVOWrapper w = (DeferredWriteVOWrapper)wrappers.get(i);
                            l.add( w.getValue() );
                        }

                            ActivityStore.getInstance().create ( l );

                        for (int i = 0; i < wrappers.size(); ++i)
						{
                        	DeferredWriteVOWrapper w = (DeferredWriteVOWrapper)wrappers.get(i);
                            w.setWritten();
                        }
                    }
                }
				catch ( EntityFailure e )
				{
                    // The store failure is wrapped with a null context.
                    throw RemoteServiceFailure.wrapException( null, e );
                }
                break;

            // update
            case UPDATE:
            	try
                {
                    if  ( !"MULTI".equals (this._id) )
					{
                    	DeferredWriteVOWrapper w = (DeferredWriteVOWrapper)this.getDataObj();
                    	
							ActivityInfo info = ActivityStore.getInstance().update ( (ActivityInfo)w.getValue() );

							// A non-null result is handed back to the wrapper as the written value:
							if (info == null)
								w.setWritten();
							else
								w.setWritten(info);
                    }
                    else
                    {
                    	// No wrapper is involved here, so nothing is marked written.
                    	ActivityStore.getInstance().setRunningToAborted(_processId, _state, _result); 
                    }
                }
				catch ( EntityFailure e )
				{
                    throw RemoteServiceFailure.wrapException( null, e );
                }
                break;


            default: 
            	throw new IllegalArgumentException ( "Unknown Operation specified in WriteOperation" );
        }
    }
    public String getId() { return this._id; }

    public boolean checkMerge (WriteOperation wo)
	{
        // A merge requires the same priority, the same concrete class, this operation not being
        // MULTI, and either two inserts or equal IDs. For example, two updates of activity 42
        // qualify, and so do an insert and an update of 42, because their IDs match.
        return ( this._priority == wo.getPriority() && !getId().equals("MULTI") &&
				// Ensure the write operations are for the same type of data object:
				getClass().getName().equals(wo.getClass().getName()) &&
                 ( (this._operation == INSERT && wo.getOperation() == INSERT ) ||
                    this.getId().equals ( wo.getId() )
                )
             );
    }

    public boolean merge(WriteOperation wo)
	{
        // Only two inserts are combined into a batch here; any other combination is left to the
        // base class merge.
        if ( this._operation == INSERT && wo.getOperation() == INSERT )
		{
            // Both are creates, so they are merged into a batch:
            this._id = mergeForBatch ( wo );
            return true;
        }
		else
		{
            return super.merge(wo);
        }
    }

 }
