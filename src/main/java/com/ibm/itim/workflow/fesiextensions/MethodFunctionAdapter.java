/*
 * Carries a reflected Method and the Class that declares it into a script function adapter, so
 * subclasses that override the call hook can invoke that method later.
 */
package com.ibm.itim.workflow.fesiextensions;

import FESI.jslib.JSFunctionAdapter;

import java.lang.reflect.Method;

class MethodFunctionAdapter extends JSFunctionAdapter {
    protected Method adaptedMethod = null;
    protected Class adaptedClass = null;
    
    private final WorkflowExtension owner;

    MethodFunctionAdapter(WorkflowExtension outer, Class cls, Method method) {
        owner = outer;
        adaptedClass = cls;
        adaptedMethod = method;
    }
}
