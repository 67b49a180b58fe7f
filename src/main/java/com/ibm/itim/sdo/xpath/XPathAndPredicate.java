/*
 * Logical-and node: visiting passes both operands to visitAnd, and toString joins them with " and
 * ".
 */
package com.ibm.itim.sdo.xpath;

public class XPathAndPredicate extends XPathBinaryPredicate {

  public XPathAndPredicate() {
    super();
  }

  public XPathAndPredicate(XPathPredicate left, XPathPredicate right) {
    super(left, right);
  }

  public void visit(XPathPredicateVisitor visitor) throws XPathException {
    visitor.visitAnd( getLeft(), getRight() );
  }

  public String toString() {
    return getLeft().toString() + " and " + getRight().toString();
  }

}
