/*
 * Extends SDOException, so callers catching SDOException also catch path errors.
 */
package com.ibm.itim.sdo.xpath;

import com.ibm.itim.sdo.SDOException;

public class XPathException extends SDOException {
  
  public XPathException(String message) {
    super(message);
  }
  
  public XPathException(String message, Throwable cause) {
    super(message, cause);
  }
}
