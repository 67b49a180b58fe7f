/*
 * Base for two-operand predicates. The no-arg constructor leaves both operands null until the
 * setters are called. It does not override visit, so visiting it directly forwards to the child
 * predicate.
 */
package com.ibm.itim.sdo.xpath;

public class XPathBinaryPredicate extends XPathPredicate {

  private XPathPredicate left, right;

  protected XPathBinaryPredicate() {
    super();
  }

  protected XPathBinaryPredicate(XPathPredicate left, XPathPredicate right) {
    this.left = left;
    this.right = right;
  }
  
  public XPathPredicate getLeft() {
    return left;
  }
  
  public XPathPredicate getRight() {
    return right;
  }
  
  public void setLeft(XPathPredicate left) {
    this.left = left;
  }
  
  public void setRight(XPathPredicate right) {
    this.right = right;
  }
}
