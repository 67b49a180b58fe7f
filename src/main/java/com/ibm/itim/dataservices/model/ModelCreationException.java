/*
 * Subclass of ModelException whose four constructors pass a message, optional token values and an
 * optional cause straight to the superclass.
 */
package com.ibm.itim.dataservices.model;

public class ModelCreationException extends ModelException {

  public ModelCreationException(String msg) {
    super(msg);
  }

  public ModelCreationException(String msg, Throwable cause) {
    super(msg, cause);
  }

  /**
   * Token values without a cause reach the three-argument super constructor with a null cause.
   */
  public ModelCreationException(String msg, Object[] tokenValues) {
    super(msg, tokenValues, null/*cause*/);
  }

  public ModelCreationException(String msg, Object[] tokenValues, Throwable cause) {
    super(msg, tokenValues, cause);
  }
}
