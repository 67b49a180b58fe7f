package com.ibm.itim.sdo.xpath;

/**
 * Thrown when a path expression holds a token that is not allowed where it stands.
 */
public class XPathParseException extends XPathException {

  public XPathParseException(String message) {
    super(message);
  }

  /**
   * Keeps the failure met during parsing as the cause.
   */
  public XPathParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
