/*
 * Abstract factory that builds the expression objects a parser returns for child,
 * descendant-or-self and parent steps and for predicates. getDefaultInstance returns a new
 * IntrospectionExpressionFactory on every call.
 */
package com.ibm.itim.sdo.xpath;

import java.io.Serializable;

public abstract class XPathExpressionFactory implements Serializable {

  public static XPathExpressionFactory getDefaultInstance() {
    return new IntrospectionExpressionFactory();
  }
  
  public abstract XPathExpression createChildAxis(String name) 
      throws XPathException;

  public abstract XPathExpression createDescendantOrSelfAxis(String name) 
      throws XPathException;
  
  public abstract XPathExpression createParentAxis() 
      throws XPathException;
  
  public abstract XPathExpression createPredicateExpression(XPathPredicate p)
      throws XPathException;
        
}
