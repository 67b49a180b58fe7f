/*
 * Wraps a Java object for scripting and keeps an optional WorkflowScriptingRuntimeContext, with
 * trace calls around its getter and setter. The static block builds one join-point static part per
 * accessor and has WorkflowObjectWrapperEntryExit set up the trace logger; any failure there is
 * rethrown unchanged. Each accessor builds a join point, always calls the entry advice, does its
 * work, and calls the exit advice only when its guard returns true.
 */
package com.ibm.itim.workflow.fesiextensions.wrapper;

import com.ibm.itim.fesiextensions.wrapper.ObjectWrapper;
import com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class WorkflowObjectWrapper extends ObjectWrapper {
	private WorkflowScriptingRuntimeContext workflowScriptingRuntimeContext = null;
	/**
	 * Public static so code outside this class can read and replace it.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowObjectWrapperEntryExit$__TRC;
	private static final JoinPoint.StaticPart getterStaticPart;
	private static final JoinPoint.StaticPart setterStaticPart;

	static {
		try {
			Factory factory = new Factory("WorkflowObjectWrapper.java",
					Class.forName("com.ibm.itim.workflow.fesiextensions.wrapper.WorkflowObjectWrapper"));
			getterStaticPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("0-getWorkflowScriptingRuntimeContext-com.ibm.itim.workflow.fesiextensions.wrapper.WorkflowObjectWrapper----com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext-"),
					84);
			setterStaticPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("0-setWorkflowScriptingRuntimeContext-com.ibm.itim.workflow.fesiextensions.wrapper.WorkflowObjectWrapper-com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext:-workflowScriptingRuntimeContext:--void-"),
					93);
			WorkflowObjectWrapperEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowObjectWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowObjectWrapper$__TRC();
		} catch (Throwable thrown) {
			// sneakyThrow never returns; writing it as a throw tells the compiler the block ends
			// here, so both final static parts are known to be assigned when initialization
			// succeeds.
			throw sneakyThrow(thrown);
		}
	}
	
	WorkflowObjectWrapper() {
		super();
	}
	
	WorkflowObjectWrapper(Object javaObject) {
		super(javaObject);
	}
	
	/**
	 * The constructors without a context argument leave the field null, so the getter can return
	 * null.
	 */
	WorkflowObjectWrapper(WorkflowScriptingRuntimeContext workflowScriptingRuntimeContext) {
		super();
		this.workflowScriptingRuntimeContext = workflowScriptingRuntimeContext;
	}
	
	WorkflowObjectWrapper(Object javaObject, WorkflowScriptingRuntimeContext workflowScriptingRuntimeContext) {
		this(javaObject);
		this.workflowScriptingRuntimeContext = workflowScriptingRuntimeContext;
	}

	WorkflowScriptingRuntimeContext getWorkflowScriptingRuntimeContext() {
		// The wrapper is passed as both this and target; the getter has no arguments to record.
		JoinPoint point = Factory.makeJP(getterStaticPart, this, this);
		WorkflowObjectWrapperEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowObjectWrapperEntryExit$1$cd102c33(point);
		WorkflowScriptingRuntimeContext context = this.workflowScriptingRuntimeContext;
		// The result is captured first so the same value reaches both the exit advice and the
		// caller.
		if (WorkflowObjectWrapperEntryExit.ajc$if_470()) {
			WorkflowObjectWrapperEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowObjectWrapperEntryExit$2$c29bdfb4(context,
					getterStaticPart);
		}
		return context;
	}

	void setWorkflowScriptingRuntimeContext(WorkflowScriptingRuntimeContext workflowScriptingRuntimeContext) {
		// The new context is passed as the argument, so the entry advice can log it before the
		// field changes.
		JoinPoint point = Factory.makeJP(setterStaticPart, this, this, workflowScriptingRuntimeContext);
		WorkflowObjectWrapperEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowObjectWrapperEntryExit$1$cd102c33(point);
		this.workflowScriptingRuntimeContext = workflowScriptingRuntimeContext;
		if (WorkflowObjectWrapperEntryExit.ajc$if_479()) {
			WorkflowObjectWrapperEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowObjectWrapperEntryExit$11$96b80ff(setterStaticPart);
		}
	}

	/*
	 * Rethrows any throwable from the static initializer unchanged, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
