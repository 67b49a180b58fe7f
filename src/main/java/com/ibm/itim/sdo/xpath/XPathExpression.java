package com.ibm.itim.sdo.xpath;

/**
 * Represents an expression that when evaluated results in a single value or object.
 */
public interface XPathExpression {

  /**
   * Returns the context reached by this expression; callers treat null as no result.
   */
  public XPathEvaluationContext evaluate(XPathEvaluationContext context) 
      throws XPathException;

}
