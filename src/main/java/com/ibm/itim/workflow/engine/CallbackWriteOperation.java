package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.CallbackInfo;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.KeyManager;

/**
 * Deferred write of a process callback: operation 0 stores the callback,
 * operation 2 removes the callbacks of its process.
 */
public class CallbackWriteOperation extends WriteOperation
{
    /**
     * The process id as a string, so every callback operation of a process has the same id.
     */
    String _id;

    public CallbackWriteOperation(int operation, CallbackInfo info)
    {
        super(operation, info);
        // The CALLBACK priority places these writes relative to other kinds when the manager sorts
        // them.
        setPriority(CALLBACK);
        _id = "" + info.getProcessId();
    }

    public void execute()
    {
        CallbackInfo info = (CallbackInfo) getDataObj();
        try
        {
            switch (getOperation())
            {
                case INSERT:
                    // the registrar gives no id; a new callback gets the next key
                    if (info.getId() == 0)
                        info.setId(KeyManager.getInstance().getNewId());
                    CallbackStore.getInstance().create(info);
                    break;
                case DELETE:
                    // Removes every callback of the process, not only the one in info.
                    CallbackStore.getInstance().deleteByProcessID(info.getProcessId());
                    break;
                default:
                    // Any other operation, such as an update, fails only when the write is run at
                    // flush.
                    throw new IllegalArgumentException("Unknown Operation specified in WriteOperation");
            }
        }
        catch (EntityFailure e)
        {
            throw RemoteServiceFailure.wrapException(null, e);
        }
    }

    public String getId() { return _id; }

    /**
     * The removal of a process's callbacks is done once for all of them.
     */
    public boolean merge(WriteOperation wo)
    {
        // A second removal for the same process adds nothing, so it is dropped. Returning true
        // makes the manager discard wo.
        if (getOperation() == DELETE && wo.getOperation() == DELETE)
            return true;
        return super.merge(wo);
    }
}
