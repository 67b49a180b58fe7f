package com.ibm.itim.sdo.xpath;

/**
 * Thrown when a parsed path expression cannot be evaluated against its object.
 */
public class XPathEvaluationException extends XPathException {

  public XPathEvaluationException(String message) {
    super(message);
  }

  /**
   * Keeps the failure met during evaluation as the cause.
   */
  public XPathEvaluationException(String message, Throwable cause) {
    super(message, cause);
  }
}
