/*
 * Logical-or node: visiting passes both operands to visitOr, and toString joins them with " or ".
 */
package com.ibm.itim.sdo.xpath;

public class XPathOrPredicate extends XPathBinaryPredicate {

  public XPathOrPredicate() {
    super();
  }

  public XPathOrPredicate(XPathPredicate left, XPathPredicate right) {
    super(left, right);
  }

  public void visit(XPathPredicateVisitor visitor) throws XPathException {
    visitor.visitOr( getLeft(), getRight() );
  }

  public String toString() {
    return getLeft().toString() + " or " + getRight().toString();
  }

}
