/*
 * Exception for a workflow definition that cannot be read or written. Each constant is a message
 * key suffix chosen by the thrower and passed to the superclass, together with an optional array
 * of values to fill into the message. For example, getOperationElement passes the bad operation
 * type with INVALID_OPERATION_TYPE.
 */
package com.ibm.itim.systemConfig.wf45to451;

public class InvalidDefinitionFormat extends WorkflowDefinitionException {

  public static final String INVALID_ACTIVITY_IMPL = ".invalidActivityImpl";

  public static final String INVALID_MANUAL_ACTIVITY_TYPE = ".invalidManualActivityType";

  public static final String WORK_ORDER_NOT_FOUND = ".workOrderNotFound";

  public static final String EXPRESSION_IS_EMPTY = ".expressionIsEmpty";

  public static final String INVALID_OPERATION_TYPE = ".invalidOperationType";

  public static final String DATE_FORMAT = ".dateFormat";

  public static final String INVALID_RELEVANT_DATA_TYPE = ".invalidRelevantDataType";

  public static final String MISSING_PROCESS_DEFINITION = ".missingProcessDefinitionTag";

  public static final String PROCESS_DEFINITION_MALFORMED = ".processDefinitionMalformed";

  public static final String CATALOG_MALFORMED = ".catalogMalformed";

  public static final String PARSING_ERROR_LOG = ".parsingErrorLog";

  public static final String MISSING_ACTIVITY_IMPL = ".missingActivityImpl";

  public static final String MISSING_PARAMETER_ID = ".missingParameterId";

  public static final String DUPLICATE_PARAMETER_ID = ".duplicateParameterId";

  public static final String PARAMETER_NOT_FOUND = ".parameterNotFound";

  /**
   * shdReplacement may be null, as when EXPRESSION_IS_EMPTY is thrown.
   */
  public InvalidDefinitionFormat(String bundleKey, Object[] shdReplacement) {
    super(bundleKey, shdReplacement);
  }

  /**
   * Keeps the underlying cause. DOMHelper uses it for ParseException and ClassNotFoundException.
   */
  public InvalidDefinitionFormat(String bundleKey, Object[] shdReplacement, Throwable t) {
    super(bundleKey, shdReplacement, t);
  }

}
