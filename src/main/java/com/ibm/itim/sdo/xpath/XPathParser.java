/*
 * Supplies one shared parser, a DefaultXPathParser created on first request and reused after that.
 */
package com.ibm.itim.sdo.xpath;

public abstract class XPathParser {

  private static XPathParser instance;
  
  public static XPathParser getInstance() {
    if ( instance == null ) {
      instance = new DefaultXPathParser();
    }
    return instance;
  }

  public abstract XPathExpression parse(String path, 
      XPathExpressionFactory factory) throws XPathException;
  
}
