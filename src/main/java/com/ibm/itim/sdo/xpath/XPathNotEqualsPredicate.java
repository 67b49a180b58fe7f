/*
 * Inequality node: visiting passes both operands to visitNotEquals, and toString renders them as
 * "left != right".
 */
package com.ibm.itim.sdo.xpath;

public class XPathNotEqualsPredicate extends XPathBinaryPredicate {

  public XPathNotEqualsPredicate() {
    super();
  }

  public XPathNotEqualsPredicate(XPathPredicate left, XPathPredicate right) {
    super(left, right);
  }
  
  public void visit(XPathPredicateVisitor visitor) throws XPathException {
    visitor.visitNotEquals( getLeft(), getRight() );
  }
  
  public String toString() {
    return getLeft().toString() + " != " + getRight().toString();
  }

}
