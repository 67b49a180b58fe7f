/*
 * Publishes a workflow runtime context into a FESI script scope. The context goes onto the global
 * object as member WorkflowRuntimeContext, then a process script object and, when present, an
 * activity script object are created on the parent. The sibling factories read that member back
 * through getWorkflowScriptingRuntimeContext, so it has to be set first.
 */
package com.ibm.itim.workflow.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.fesiextensions.CustomJSException;
import com.ibm.itim.fesiextensions.JSObjectFactory;
import com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext;

public class JSCurrentWorkflowFactory implements JSObjectFactory {
    
    private static final String EXTENSION_INITIALIZATION_ERROR = "com.ibm.itim.fesiextensions.EXTENSION_INITIALIZATION_ERROR";

    @Override
    public JSObject createScriptObject( JSGlobalObject gobj, JSObject parent,
            String globalVariableName, Object item ) throws JSException {
        // Any other item type fails at once with a plain JSException, which is not rewrapped
        // below.
        if( !(item instanceof WorkflowScriptingRuntimeContext) )
            throw new JSException(EXTENSION_INITIALIZATION_ERROR);
        try {
            createCurrentWorkflow( gobj, parent,
                    (WorkflowScriptingRuntimeContext) item );
            // Null is returned because the created objects are attached to gobj and parent as
            // members instead.
            return null;
        } catch ( JSException e ) {
            throw new CustomJSException(EXTENSION_INITIALIZATION_ERROR,
                            new String[] { e.getMessage() } );
        }
    }

    @Override
    public Object createJavaObject( String typeName, JSObject initializer )
            throws JSException {
        throw new UnsupportedOperationException();
    }
    
    private static void createCurrentWorkflow(JSGlobalObject gobj, 
            JSObject parent, WorkflowScriptingRuntimeContext workflowRuntimeContext) throws JSException {

        // Must come before the factory calls below, because they look this member up on gobj to
        // build their wrappers.
        gobj.setMember("WorkflowRuntimeContext", workflowRuntimeContext);
        
        JSWorkflowProcessFactory processFactory = new JSWorkflowProcessFactory();
        processFactory.createScriptObject(gobj, parent, "process", workflowRuntimeContext.getProcess());
        
        // A null activity leaves the parent with no activity member at all.
        if (workflowRuntimeContext.getActivity() != null){
        
        JSWorkflowActivityFactory activityFactory = new JSWorkflowActivityFactory();
            activityFactory.createScriptObject(gobj, parent, "activity", workflowRuntimeContext.getActivity());
        }
    }
    
    static WorkflowScriptingRuntimeContext getWorkflowScriptingRuntimeContext(JSObject jsObject) throws JSException {

        return getWorkflowScriptingRuntimeContext(jsObject.getGlobalObject());
    }
    
    static WorkflowScriptingRuntimeContext  getWorkflowScriptingRuntimeContext(JSGlobalObject globalObject) throws JSException {
         // A null result raises MALFORMED_WORKFLOW_OBJECT; a member of another type fails the cast
         // instead.
         WorkflowScriptingRuntimeContext wfc = (WorkflowScriptingRuntimeContext)globalObject.getMember("WorkflowRuntimeContext");
         if ( wfc == null ){
             throw new CustomJSException("com.ibm.itim.workflow.fesiextensions.MALFORMED_WORKFLOW_OBJECT", new Object[0]);
         }
         return wfc;
    }
    
}
