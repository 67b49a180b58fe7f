/*
 * Positional predicate that carries an index. Unboxing in getIndex throws NullPointerException if
 * it was built with null. toString gives "[2]" for index 2.
 */
package com.ibm.itim.sdo.xpath;

public class XPathIndexPredicate extends XPathPredicate {

  private Integer index;

  public XPathIndexPredicate(Integer index) {
    this.index = index;
  }
  
  public int getIndex() {
    return index;
  }
  
  public void visit(XPathPredicateVisitor visitor) throws XPathException {
    visitor.visitIndex( this );
  }
  
  public String toString() {
    return "[" + index + "]";
  }
}
