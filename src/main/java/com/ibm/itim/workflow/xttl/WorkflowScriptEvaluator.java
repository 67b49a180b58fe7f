/*
 * Wraps a FESIScriptEvaluator built lazily from one ExecutionContext. Each public method first
 * calls getEvaluator, then passes its arguments on unchanged and returns or throws whatever the
 * evaluator does. The first call builds the interpreter, registers the workflow scripting context
 * under a null name and the process's tenant DN as rootDN, and keeps the result in the evaluator
 * field for all later calls.
 */
package com.ibm.itim.workflow.xttl;

import com.ibm.itim.fesiextensions.FESIScriptEvaluator;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.script.ScriptEvaluatorInterface;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext;

import java.util.Map;

/**
 * The script evaluator of workflow templates: scripts in a template of a
 * manual activity see the same workflow objects (process, activity, relevant
 * data, rootDN) as the scripts of the workflow itself. The interpreter is made
 * on first use.
 */
public class WorkflowScriptEvaluator implements ScriptEvaluatorInterface {

	/**
	 * The properties file name and the extension key are both passed to the FESIScriptEvaluator
	 * constructor.
	 */
	private static final String WORKFLOW_PROPNAME = "fesiextensions.properties";

	private static final String WORKFLOW_FESIEXTENSION = "fesi.extension.Workflow";

	private final ExecutionContext executionContext;

	private FESIScriptEvaluator evaluator = null;

	public WorkflowScriptEvaluator(ExecutionContext executionContext) {
		this.executionContext = executionContext;
	}

	/**
	 * The field is set only after both script objects have been created, so if setup throws, the
	 * next call starts over instead of using a partly built evaluator.
	 */
	private FESIScriptEvaluator getEvaluator() throws ScriptEvaluatorException {
		if (evaluator == null) {
			FESIScriptEvaluator newEvaluator = new FESIScriptEvaluator(WORKFLOW_PROPNAME, WORKFLOW_FESIEXTENSION);
			WorkflowScriptingRuntimeContext scriptingContext =
				new WorkflowScriptingRuntimeContext(executionContext);
			newEvaluator.createScriptObject(null, scriptingContext);
			// The process comes from the scripting context built on the same ExecutionContext, so
			// rootDN is the tenant DN of the process being run.
			newEvaluator.createScriptObject("rootDN", scriptingContext.getProcess().getTenantDN());
			evaluator = newEvaluator;
		}
		return evaluator;
	}

	public Object evaluate(String script, Object[] contextEntries, boolean isUserTriggered)
			throws ScriptEvaluatorException {
		return getEvaluator().evaluate(script, contextEntries, isUserTriggered);
	}

	public Object evaluate(String script, Map contextEntries, boolean isUserTriggered)
			throws ScriptEvaluatorException {
		return getEvaluator().evaluate(script, contextEntries, isUserTriggered);
	}

	public Object evaluate(String script, boolean isUserTriggered)
			throws ScriptEvaluatorException {
		return getEvaluator().evaluate(script, isUserTriggered);
	}

	public void setContextItem(String key, Object value) throws ScriptEvaluatorException {
		getEvaluator().setContextItem(key, value);
	}

	public void createScriptObject(String nameKey, Map values) throws ScriptEvaluatorException {
		getEvaluator().createScriptObject(nameKey, values);
	}

	public void createScriptObject(String nameKey, Object value) throws ScriptEvaluatorException {
		getEvaluator().createScriptObject(nameKey, value);
	}
}
