/*
 * Predicate base node. It only forwards a visit to its child, so a child must be set before visit
 * is called. Subclasses override visit.
 */
package com.ibm.itim.sdo.xpath;

public class XPathPredicate {

  private XPathPredicate child;
  
  public void visit(XPathPredicateVisitor visitor) throws XPathException {
    child.visit( visitor );
  }
  
  public void setChildPredicate(XPathPredicate predicate) {
    this.child = predicate;
  }
  
  public XPathPredicate getChildPredicate() {
    return child;
  }
}
