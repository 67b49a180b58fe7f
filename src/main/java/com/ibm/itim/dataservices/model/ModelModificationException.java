/*
 * Subclass of ModelException with four constructors that hand a message, optional token values and
 * an optional cause unchanged to the superclass.
 */
package com.ibm.itim.dataservices.model;

public class ModelModificationException extends ModelException {

  public ModelModificationException(String msg) {
    super(msg);
  }

  public ModelModificationException(String msg, Throwable cause) {
    super(msg, cause);
  }

  /**
   * With no cause given, this passes null so the three-argument super constructor is used.
   */
  public ModelModificationException(String msg, Object[] tokenValues) {
    super(msg, tokenValues, null/*cause*/);
  }

  public ModelModificationException(String msg, Object[] tokenValues, Throwable cause) {
    super(msg, tokenValues, cause);
  }
}
