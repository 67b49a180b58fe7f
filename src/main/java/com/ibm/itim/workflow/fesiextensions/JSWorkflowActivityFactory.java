package com.ibm.itim.workflow.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.fesiextensions.CustomJSException;
import com.ibm.itim.fesiextensions.JSObjectFactory;
import com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext;
import com.ibm.itim.workflow.fesiextensions.wrapper.ActivityWrapper;
import com.ibm.itim.workflow.model.Activity;

/**
 * a ObjectFactory that creates the object for an activity.
 */
public class JSWorkflowActivityFactory implements JSObjectFactory {

    private static final String EXTENSION_INITIALIZATION_ERROR = "com.ibm.itim.fesiextensions.EXTENSION_INITIALIZATION_ERROR";

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.itim.fesiextensions.JSObjectFactory#createScriptObject(FESI.jslib.JSGlobalObject,
     *      FESI.jslib.JSObject, java.lang.String, java.lang.Object)
     */
    @Override
    public JSObject createScriptObject(JSGlobalObject gobj, JSObject parent, String name, Object item) throws JSException {
        // A null item also ends up here and gets the same initialization error.
        if (!(item instanceof Activity)) {
            throw new JSException(EXTENSION_INITIALIZATION_ERROR);
        }

        try {
            return createWorkflowActivity(gobj, parent, name, (Activity) item);
        } catch (JSException e) {
            // Inner failures are rewrapped with the original message as the parameter, so callers
            // see one error key.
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
     * Builds the wrapper without attaching it to any parent. It needs WorkflowRuntimeContext to be
     * set on gobj already.
     */
    public static JSObject createWorkflowActivity(JSGlobalObject gobj, Activity workflowActivity) throws JSException {
        JSObject wrapper = null;
        // We need to get the script context to access to the workflow
        WorkflowScriptingRuntimeContext wfc = JSCurrentWorkflowFactory.getWorkflowScriptingRuntimeContext(gobj);

        ActivityWrapper wfActivity = new ActivityWrapper(workflowActivity, wfc);
        wrapper = gobj.makeObjectWrapper(wfActivity);

        return wrapper;

    }

    /**
     * Creates the wrapper for workflow activity and set it up in FESI engine
     *
     * @param gobj
     *            A reference to the main FESI global object
     * @param parent
     *            the object on which the new wrapper is set as a member
     * @param name
     *            The name of the new JavaScript global variable
     * @param workflowActivity
     *            The item for which to create the JavaScript object
     * @return The JSObject
     * @throws JSException
     *             in case of an error
     */
    private static JSObject createWorkflowActivity(JSGlobalObject gobj, JSObject parent, String name, Activity workflowActivity) throws JSException {
        // Attaches the wrapper to parent under name, so parent must not be null.
        JSObject wrapper = createWorkflowActivity(gobj, workflowActivity);
        parent.setMember(name, wrapper);
        return wrapper;
    }

}
