/*
 * Keys of the environment map that segments read during template execution.
 */
package com.ibm.itim.xttl.segments;

public interface EnvironmentKeys {
	String RESOURCE_BUNDLE = "resource.bundle";
	String LOCALE = "locale";
	String EXECUTION_CONTEXT = "execution.context";
	String SCRIPT_EVALUATOR = "script.evaluator";
	String IS_XHTML = "is.xhtml";
	String TEMPLATE_TYPE = "template.type";
}
