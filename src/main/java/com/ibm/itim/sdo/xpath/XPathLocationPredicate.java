/*
 * Predicate whose value is a path, kept as a CompositeExpression. The one-argument constructor
 * starts it with the given step. appendLocation adds named child steps built by the default
 * factory, not by any factory a caller passed to the parser.
 */
package com.ibm.itim.sdo.xpath;

public class XPathLocationPredicate extends XPathPredicate {

  private CompositeExpression location = new CompositeExpression();
  
  public XPathLocationPredicate(XPathExpression location) {
    this.location.append( location );
  }
  
  public XPathLocationPredicate() {
  }
  
  public void visit(XPathPredicateVisitor visitor) throws XPathException {
    visitor.visitLocation( this );
  }
  
  public XPathExpression getLocationExpression() {
    return location;
  }

  public void appendLocation(String s) throws XPathException {
        XPathExpressionFactory factory = XPathExpressionFactory.getDefaultInstance();
    location.append(factory.createChildAxis(s));
  }

  public String toString() {
    return location.toString();
  }
  
}
