/*
 * Renders an activity identifier: it reads the execution context from the template environment and
 * writes its process id, a period and its activity id. For example, process 42 and activity 7 give
 * "42.7". The segment keeps no state of its own, so equality and hashing depend only on the type
 * name. Its XML form is an inline element named ID, built by XhtmlUtil.
 */
package com.ibm.itim.xttl.segments;

import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.util.XhtmlUtil;

import java.util.Map;

/**
 *	A simple activity id segment. 
 */
public class ActivityIDSegment implements TemplateSegment {
  /**
   * Simple class name, such as "ActivityIDSegment", taken from after the last period of the fully
   * qualified name.
   */
  private static final String TYPE = ActivityIDSegment.class.getName().substring(
      ActivityIDSegment.class.getName().lastIndexOf('.') + 1);

  public static final String NAME = "ID";

  private static final String ACT_ID_DELIM = ".";

  /**
   * Executes an activity id segment by appending process id + "." + activity id
   */
  public void execute(StringBuffer output, Map environment, boolean deferredLocale)
  		throws TemplateExecuteException {
		// Fails before anything is appended when no context is present, so the output buffer is
		// left unchanged on error.
		ExecutionContext executionContext = getExecutionContext(environment);
		
		long pid = executionContext.getProcessId();
		long aid = executionContext.getActivityId();
		
		// append the process id, period, then activity id
		output.append(pid).append(ACT_ID_DELIM).append(aid);
  }

  /**
   * Gets execution context
   */
  protected ExecutionContext getExecutionContext(Map environment) throws TemplateExecuteException {
		// First try to find the execution context
		ExecutionContext executionContext = (ExecutionContext)environment.get(EnvironmentKeys.EXECUTION_CONTEXT);
		
		if (executionContext != null) {
			return executionContext;
		}
		else {
			// A missing context aborts execution, and the whole environment map is passed as the
			// message argument.
			throw new TemplateExecuteException("com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND", new Object[] { environment });
		}
  }

  public String toString() {
    return getType();
  }

  public int hashCode() {
    // Only the constant type name feeds the hash: 17 * 37 plus the type's hash.
    int hash = 17;
    hash = hash * 37 + getType().hashCode();
    return hash;
  }

  public boolean equals(Object that) {
    if (that != null && that instanceof ActivityIDSegment) {
      final ActivityIDSegment thatSegment = (ActivityIDSegment) that;
      return (getType().equals(thatSegment.getType()));
    }

    return false;
  }

  public String getName() {
    return NAME;
  }

  public String getType() {
    return TYPE;
  }

  /**
   * The output is numeric ids only, so no locale lookup is involved.
   */
  public boolean isLocaleDependent() {
    return false;
  }

  public void validate() throws TemplateParseException {

  }

  public String toXML() {
    return XhtmlUtil.createInlineElement(NAME).toString();
  }
}
