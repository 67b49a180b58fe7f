/*
 * Queues a change to relevant data and runs it against RelevantDataStore. The change is either an
 * insert or update of one record keyed "processId.dataId", or a removal of all records of a
 * process, whose id is MULTI and whose data is the boxed process id. As with processes, inserts of
 * the same class and priority merge into one batch, which is created in a single store call. A
 * pending MULTI operation takes no other operation into itself.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.RelevantDataStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Deferred create or update of a relevant data record, or (operation 2) the
 * removal of all relevant data of a process.
 */
public class RelevantDataWriteOperation extends WriteOperation
{
    String _id = null;

    public RelevantDataWriteOperation(long processId, String dataId, DeferredWriteVOWrapper w)
    {
        super( (w.isCreate()) ? INSERT : UPDATE, w );
        this.setPriority ( RELEVANT_DATA );
        // For example, process 42 and data "x" give "42.x"; checkMerge compares these strings.
        this._id = processId + "." + dataId;
    }

    /**
     * MULTI form: removes all relevant data of the process.
     */
    public RelevantDataWriteOperation(int operation, long processId)
    {
        // execute reads a Long only in the DELETE case, so callers pass DELETE here.
        super( operation, new Long(processId) );
        this.setPriority ( RELEVANT_DATA );
        this._id = MULTI;
    }

    public void execute()
    {
        try
        {
            switch (this.getOperation())
            {
                case INSERT:
                    if ( !BATCH.equals (this._id) )
                    {
                        DeferredWriteVOWrapper w = (DeferredWriteVOWrapper)this.getDataObj();
                        RelevantDataStore.getInstance().create ( (RelevantDataInfo)w.getValue() );
                        w.setWritten();
                    }
                    else
                    {
                        List wrappers = (List)this.getDataObj();
                        ArrayList l = new ArrayList(wrappers.size());
                        for (int i = 0; i < wrappers.size(); ++i)
                            l.add( ((DeferredWriteVOWrapper)wrappers.get(i)).getValue() );
                        // One store call creates the whole batch; the wrappers are marked written
                        // only after it returns.
                        RelevantDataStore.getInstance().create ( l );
                        for (int i = 0; i < wrappers.size(); ++i)
                            ((DeferredWriteVOWrapper)wrappers.get(i)).setWritten();
                    }
                    break;
                case UPDATE:
                    DeferredWriteVOWrapper w = (DeferredWriteVOWrapper)this.getDataObj();
                    RelevantDataStore.getInstance().update ( (RelevantDataInfo)w.getValue() );
                    // The store's result isn't used here; the wrapper is always marked plainly.
                    w.setWritten();
                    break;
                case DELETE:
                    // Removes the records of the whole process, whatever the data id.
                    RelevantDataStore.getInstance().removeAllByProcess ( ((Long)this.getDataObj()).longValue() );
                    break;
                default:
                    throw new IllegalArgumentException ( "Unknown Operation specified in WriteOperation" );
            }
        }
        catch ( EntityFailure e )
        {
            throw RemoteServiceFailure.wrapException( null, e );
        }
    }

    public String getId() { return this._id; }

    public boolean checkMerge (WriteOperation wo)
    {
        // A pending MULTI id refuses all merges, so each removal of a process's records runs as
        // its own operation.
        return ( this._priority == wo.getPriority() && !getId().equals(MULTI) &&
                 getClass().getName().equals(wo.getClass().getName()) &&
                 ( (this._operation == INSERT && wo.getOperation() == INSERT ) ||
                    this.getId().equals ( wo.getId() ) ) );
    }

    public boolean merge(WriteOperation wo)
    {
        // Any two inserts merge, even across processes, and the id then comes from mergeForBatch.
        if ( this._operation == INSERT && wo.getOperation() == INSERT )
        {
            this._id = mergeForBatch ( wo );
            return true;
        }
        return super.merge(wo);
    }
}
