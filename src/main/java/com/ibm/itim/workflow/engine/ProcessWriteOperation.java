/*
 * Queues the insert or update of one process record and runs it against ProcessStore; the
 * wrapper's create flag chooses between the two. Process inserts merge into a batch: checkMerge
 * accepts any other insert of the same class and priority, and merge stores mergeForBatch's result
 * as the id. When that id is BATCH, execute treats the data as a list of wrappers and creates them
 * all in one store call. Other operations merge only when their ids match, through the base class.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Deferred create or update of a process record.
 */
public class ProcessWriteOperation extends WriteOperation
{
    String _id = null;

    public ProcessWriteOperation(long processId, DeferredWriteVOWrapper w)
    {
        super( (w.isCreate()) ? INSERT : UPDATE, w );
        this.setPriority ( PROCESS );
        // The process id in decimal, e.g. 42 gives "42"; checkMerge compares these strings.
        this._id = processId + "";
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
                        // If the store fails, setWritten is skipped and the failure is rethrown
                        // below.
                        ProcessStore.getInstance().create ( (ProcessInfo)w.getValue() );
                        w.setWritten();
                    }
                    else
                    {
                        List wrappers = (List)this.getDataObj();
                        // Values are unwrapped in list order for the single batch create.
                        ArrayList l = new ArrayList(wrappers.size());
                        for (int i = 0; i < wrappers.size(); ++i)
                            l.add( ((DeferredWriteVOWrapper)wrappers.get(i)).getValue() );
                        ProcessStore.getInstance().create ( l );
                        // Marked only after the whole batch is created, so a failure leaves every
                        // wrapper unmarked.
                        for (int i = 0; i < wrappers.size(); ++i)
                            ((DeferredWriteVOWrapper)wrappers.get(i)).setWritten();
                    }
                    break;
                case UPDATE:
                    DeferredWriteVOWrapper w = (DeferredWriteVOWrapper)this.getDataObj();
                    ProcessInfo info = ProcessStore.getInstance().update ( (ProcessInfo)w.getValue() );
                    // A returned ProcessInfo goes to setWritten(info); null takes the plain
                    // setWritten.
                    if (info == null)
                        w.setWritten();
                    else
                        w.setWritten(info);
                    break;
                default:
                    throw new IllegalArgumentException ( "Unknown Operation specified in WriteOperation" );
            }
        }
        catch ( EntityFailure e )
        {
            // Only EntityFailure is wrapped; other runtime exceptions pass through unchanged.
            throw RemoteServiceFailure.wrapException( null, e );
        }
    }

    public String getId() { return this._id; }

    public boolean checkMerge (WriteOperation wo)
    {
        // Creates of processes are batched, as for activities.
        return ( this._priority == wo.getPriority() &&
                 getClass().getName().equals(wo.getClass().getName()) &&
                 ( (this._operation == INSERT && wo.getOperation() == INSERT ) ||
                    this.getId().equals ( wo.getId() ) ) );
    }

    public boolean merge(WriteOperation wo)
    {
        // Two inserts always merge, whatever their process ids.
        if ( this._operation == INSERT && wo.getOperation() == INSERT )
        {
            this._id = mergeForBatch ( wo );
            return true;
        }
        return super.merge(wo);
    }
}
