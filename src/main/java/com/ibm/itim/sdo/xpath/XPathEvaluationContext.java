/*
 * Holds one object reached during evaluation and an optional link to the context it came from. The
 * one-argument constructor leaves the parent null.
 */
package com.ibm.itim.sdo.xpath;

/**
 * Context for evaluating a path expression or segment.
 */
public class XPathEvaluationContext {

  private Object obj;
  private XPathEvaluationContext parent;

  public XPathEvaluationContext(Object obj) {
    this.obj = obj;
  }

  public XPathEvaluationContext(Object obj, XPathEvaluationContext parent) {
    this.obj = obj;
    this.parent = parent;
  }

  public XPathEvaluationContext getParent() {
    return parent;
  }
  
  public Object getObject() {
    return obj;
  }
}
