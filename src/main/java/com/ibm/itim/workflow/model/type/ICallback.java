package com.ibm.itim.workflow.model.type;

import java.io.Serializable;

/**
 * 
 *  This interface indicates a reference to a callback.
 */
public interface ICallback extends Serializable {
    /**
     * called at runtime to start a callback.
     * 
     * @param contextId
     *                the context ID to execute in
     * @param typeId
     *                the type ID within the context to execute in
     * @param resourceId
     *                the resource ID to execute the callback for
     * @param parms
     *                the set of parameters for the callback
     */
    void onCallback(long contextId, String typeId, String resourceId, String parms);
}
