/*
 * One callback per predicate kind. Binary kinds get their operands rather than the node, so the
 * visitor decides the visiting order and whether the right side is visited at all.
 */
package com.ibm.itim.sdo.xpath;

public interface XPathPredicateVisitor {

  public void visitAnd(XPathPredicate left, XPathPredicate right) throws XPathException;
  
  public void visitOr(XPathPredicate left, XPathPredicate right) throws XPathException;

  public void visitEquals(XPathPredicate left, XPathPredicate right) throws XPathException;

  public void visitNotEquals(XPathPredicate left, XPathPredicate right) throws XPathException;
  
  public void visitIndex(XPathPredicate index) throws XPathException;
  
  public void visitLocation(XPathPredicate predicate) throws XPathException;
  
  public void visitLiteral(XPathPredicate literal) throws XPathException;
}
