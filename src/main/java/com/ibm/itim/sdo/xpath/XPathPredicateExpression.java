/*
 * Wraps a predicate as an expression. Each evaluation builds a new evaluator for the incoming
 * context and returns the predicate's value in a new context whose parent is the input. That
 * context is never null, even when the value is.
 */
package com.ibm.itim.sdo.xpath;

public class XPathPredicateExpression implements XPathExpression {

  private XPathPredicate predicate;
  
  public XPathPredicateExpression(XPathPredicate predicate) {
    setPredicate(predicate);
  }
  
  public void setPredicate(XPathPredicate predicate) {
    this.predicate = predicate;
  }
  
  public XPathPredicate getPredicate() {
    return predicate;
  }
  
  public XPathEvaluationContext evaluate(XPathEvaluationContext context) 
      throws XPathException {
    XPathPredicateEvaluator eval = XPathPredicateEvaluator.newInstance(context);
        return new XPathEvaluationContext(eval.evaluate(predicate), context);
  }
  
  public String toString() {
    return "[" + predicate.toString() + "]";
  }
}
