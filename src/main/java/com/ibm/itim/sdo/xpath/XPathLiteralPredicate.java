/*
 * Holds a string constant. A visit makes it the current result, and toString returns it without
 * quotes.
 */
package com.ibm.itim.sdo.xpath;

public class XPathLiteralPredicate extends XPathPredicate {

  private String literal;
  
  public XPathLiteralPredicate(String literal) {
    this.literal = literal;
  }
  
  public String getLiteral() {
    return literal;
  }

  public void visit(XPathPredicateVisitor visitor) throws XPathException {
    visitor.visitLiteral( this );
  }
  
  public String toString() {
    return literal;
  }
}
