package com.ibm.itim.workflow.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.fesiextensions.JSObjectFactory;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext;
import com.ibm.itim.workflow.fesiextensions.wrapper.ParticipantWrapper;

/**
 * Factory for script wrappers of Participants
 */
public class JSWorkflowParticipantFactory implements JSObjectFactory {

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.itim.fesiextensions.JSObjectFactory#createScriptObject(FESI.jslib.JSGlobalObject,
     *      FESI.jslib.JSObject, java.lang.String, java.lang.Object)
     */
    @Override
    public JSObject createScriptObject(JSGlobalObject gobj, JSObject jsObject, String name, Object obj) throws JSException {
        // obj.getClass() is called on the argument, so a null obj throws NullPointerException
        // instead of JSException.
        if (!(obj instanceof Participant)) {
            throw new JSException("Unsupported object type " + obj.getClass().getName());
        }

        // Unlike the process and activity factories, JSException from here propagates without
        // being rewrapped into CustomJSException.
        JSObject wrapper = createScriptObject(gobj, (Participant) obj);
        jsObject.setMember(name, wrapper);

        return wrapper;
    }

    /**
     * Wraps a Participant inside a JSObject
     *
     * @param gobj
     *            the FESI global object
     * @param p
     *            the Participant to wrap
     * @return JSObject corresponding to the parameter
     * @throws JSException
     *             in case of an error
     */
    public static JSObject createScriptObject(JSGlobalObject gobj, Participant p) throws JSException {
        // Requires WorkflowRuntimeContext on gobj, as set by JSCurrentWorkflowFactory.
        JSObject wrapper = null;

        // We need to get the script context to access to the workflow
        WorkflowScriptingRuntimeContext wfc = JSCurrentWorkflowFactory.getWorkflowScriptingRuntimeContext(gobj);

        ParticipantWrapper wfActivity = new ParticipantWrapper(p, wfc);
        wrapper = gobj.makeObjectWrapper(wfActivity);

        return wrapper;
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
}
