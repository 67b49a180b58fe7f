package com.ibm.itim.sdo.xpath;

/**
 * Equality of two operands; a null operand makes the result null rather than false.
 */
public class XPathEqualsPredicate extends XPathBinaryPredicate {

  public XPathEqualsPredicate() {
    super();
  }

  public XPathEqualsPredicate(XPathPredicate left, XPathPredicate right) {
    super(left, right);
  }
  
  /**
   * The visitor does the comparison and receives both operands, not this predicate.
   */
  public void visit(XPathPredicateVisitor visitor) throws XPathException {
    visitor.visitEquals( getLeft(), getRight() );
  }
  
  /**
   * Prints as left = right, for example a = b.
   */
  public String toString() {
    return getLeft().toString() + " = " + getRight().toString();
  }

}
