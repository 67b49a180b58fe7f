/*
 * Builds a script object for a WorkflowProcess by wrapping it in a WorkflowProcessWrapper together
 * with the runtime context read from the global object. The named entry point also sets the
 * wrapper on the parent under the given name. When the process has the same id as the context's
 * current process, its ProcessDefinition is loaded. A relevant data script object is then made for
 * each defined data item and set on the parent, not on the process wrapper, keyed by the
 * definition's id.
 */
package com.ibm.itim.workflow.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.fesiextensions.CustomJSException;
import com.ibm.itim.fesiextensions.JSObjectFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerBean;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;
import com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext;
import com.ibm.itim.workflow.fesiextensions.wrapper.WorkflowProcessWrapper;
import com.ibm.itim.workflow.model.RelevantDataItem;
import com.ibm.itim.workflow.model.WorkflowProcess;

import java.util.Collection;
import java.util.Iterator;

/**
 * Responsible for creating a wrapper for the WorkflowProcess object.
 */
public class JSWorkflowProcessFactory implements JSObjectFactory {

    private static final String EXTENSION_INITIALIZATION_ERROR = "com.ibm.itim.fesiextensions.EXTENSION_INITIALIZATION_ERROR";

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.itim.fesiextensions.JSObjectFactory#createScriptObject(FESI.jslib.JSGlobalObject,
     *      FESI.jslib.JSObject, java.lang.String, java.lang.Object)
     */
    @Override
    public JSObject createScriptObject(JSGlobalObject gobj, JSObject parent, String name, Object item) throws JSException {
        // Non-process items get a plain JSException; only failures during creation are rewrapped
        // with the original message.
        if (!(item instanceof WorkflowProcess)) {
            throw new JSException(EXTENSION_INITIALIZATION_ERROR);
        }

        try {
            return createWorkflowProcess(gobj, parent, name, (WorkflowProcess) item);
        } catch (JSException e) {
            throw new CustomJSException(EXTENSION_INITIALIZATION_ERROR, new String[] { e.getMessage() });
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.itim.fesiextensions.JSObjectFactory#createJavaObject(java.lang.String,
     *      FESI.jslib.JSObject)
     */
    @Override
    public Object createJavaObject(String className, JSObject jsObject) throws JSException {
        throw new UnsupportedOperationException();
    }

    /**
     * Passes a null parent, so the process wrapper is not attached anywhere and relevant data
     * objects are built but left unattached, since createWorkflowData only sets members on a
     * non-null parent.
     */
    public static JSObject createWorkflowProcess(JSGlobalObject gobj, WorkflowProcess workflowData) throws JSException {
        return createWorkflowProcess(gobj, null, workflowData);
    }

    /**
     * The parent must be non-null here because the wrapper is set on it directly.
     */
    private static JSObject createWorkflowProcess(final JSGlobalObject gobj, final JSObject parent, final String name,
            final WorkflowProcess workflowData) throws JSException {
        JSObject jsWorkflowData = createWorkflowProcess(gobj, parent, workflowData);

        parent.setMember(name, jsWorkflowData);

        return jsWorkflowData;
    }

    private static JSObject createWorkflowProcess(JSGlobalObject gobj, JSObject parent, WorkflowProcess workflowProcess) throws JSException {

        JSObject wrapper = null;
        // We need to get the script context to access to the workflow
        WorkflowScriptingRuntimeContext wfc = JSCurrentWorkflowFactory.getWorkflowScriptingRuntimeContext(gobj);
        WorkflowProcessWrapper workflowDataWrapper = new WorkflowProcessWrapper(workflowProcess, wfc);
        wrapper = gobj.makeObjectWrapper(workflowDataWrapper);

        //create the objects for all relevant data for this process definition
        //and assign them as property indexed by the data name
        if (isCurrentWorkflowProcess(workflowProcess, wfc)){

            // Looked up by the process id through a new ProcessManagerBean on each call; a null
            // definition, null data collection or null iterator just skips the relevant data step.
            ProcessDefinition processDefinition = new ProcessManagerBean().getProcessDefinition(workflowProcess.getId());
        if (processDefinition != null)
        {
            Collection allData = processDefinition.getRelevantData();
            if (allData != null)
            {
                Iterator relevantDataIterator = allData.iterator();
                if (relevantDataIterator != null){
                    RelevantDataItem relevantDataItem = null;
                    RelevantDataDefinition relevantDataDefinition = null;
                    while (relevantDataIterator.hasNext())
                    {
                        relevantDataDefinition = (RelevantDataDefinition)relevantDataIterator.next();
                            // Null entries are skipped; every other definition yields a fresh
                            // RelevantDataItem carrying only its id and name.
                            if (relevantDataDefinition != null){
                                relevantDataItem = new RelevantDataItem();
                                relevantDataItem.setId(relevantDataDefinition.getId());
                                relevantDataItem.setName(relevantDataDefinition.getName());
                                // The returned object is discarded because attachment to the
                                // parent happens inside; a definition with a null id produces an
                                // object that is never attached.
                                JSWorkflowRelevantDataItemFactory.createWorkflowData(gobj, parent, relevantDataItem);
                            }
                    }
                }

            }
          }
        }

        return wrapper;

    }

    /**
     * False when either argument is null or the context has no process. Example: called from
     * JSCurrentWorkflowFactory with the context's own process, the ids match and relevant data is
     * loaded; for any other process id only the wrapper is built.
     */
    private static boolean isCurrentWorkflowProcess(WorkflowProcess workflowProcess, WorkflowScriptingRuntimeContext wfc) {
        boolean process = false;
        if (workflowProcess != null && wfc != null){
            WorkflowProcess currentProcess = wfc.getProcess();

            if (currentProcess != null){
                if (workflowProcess.getId() == currentProcess.getId()){
                    process = true;
                }
            }
        }
       return process;
    }

}
