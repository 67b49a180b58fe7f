package com.ibm.itim.workflow.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext;
import com.ibm.itim.workflow.fesiextensions.wrapper.RelevantDataItemWrapper;
import com.ibm.itim.workflow.model.RelevantDataItem;

/**
 * Creates script objects for relevant data items
 */
public class JSWorkflowRelevantDataItemFactory  {

    /**
     * Returns the wrapper whether or not it was attached. Parent and id must both be non-null for
     * attachment.
     */
    public static JSObject createWorkflowData(final JSGlobalObject gobj, final JSObject parent,
            final RelevantDataItem relevantData) throws JSException {
        JSObject wrapper = null;
        // We need to get the script context to access to the workflow
        WorkflowScriptingRuntimeContext wfc = JSCurrentWorkflowFactory.getWorkflowScriptingRuntimeContext(gobj);

        RelevantDataItemWrapper relevantDataWrapper = new RelevantDataItemWrapper(relevantData, wfc);
        wrapper = gobj.makeObjectWrapper(relevantDataWrapper);
        if (parent != null)
        {
            String id = relevantData.getId();
            if (id != null)
            {
                //create a property of this parent with the data id
                parent.setMember(id, wrapper);
            }
        }
        return wrapper;
    }

}
