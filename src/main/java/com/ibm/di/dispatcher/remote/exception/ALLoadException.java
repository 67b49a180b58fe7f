/*
 * Represents a failure to load a caller-named item, carrying a status code, a reason code, an
 * error identifier and a vector of arguments. toString folds all four into one bracketed string,
 * and setters can replace each of them after construction.
 */
package com.ibm.di.dispatcher.remote.exception;

import java.util.Vector;

public class ALLoadException extends Exception {

  public static final String version = "$Id: ALLoadException.java,v 1.5 2005/05/05 22:23:03 devuser Exp $";

  private String message;

  /**
   * Field initializers run after super() and before this body, so errorMessageArgs already holds
   * an empty Vector here. The cause t must not be null, because its message is read directly, and
   * the arguments become [s, t.getMessage()].
   */
  public ALLoadException(String s, Throwable t) {
    super();
    message = s;
    errorMessageArgs.add(s);
    errorMessageArgs.add(t.getMessage());
  }
  
  int reasonCode = 100;
  int statusCode = 2;
  protected Vector errorMessageArgs = new Vector();
  protected String errorMessage = "com.ibm.di.dispatcher.FAIL_LOAD_AL";
  
  /**
   * For s="x", a cause message "boom" and the default fields, this gives
   * <<com.ibm.di.dispatcher.remote.exception.ALLoadException><statusCode=2><reasonCode=100><com.ibm.di.dispatcher.FAIL_LOAD_AL><[x,
   * boom]>>.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<");
    buffer.append("<" + this.getClass().getName() + ">");
    buffer.append("<statusCode=" + this.statusCode + ">");
    buffer.append("<reasonCode=" + this.reasonCode + ">");
    buffer.append("<" + this.errorMessage + ">");
    buffer.append("<" + this.errorMessageArgs + ">");
    buffer.append(">");
    return buffer.toString();
  }
  
  public String getErrorMessage() {
    return errorMessage;
  }
  /**
   * Returns the live vector, so anything a caller adds to it shows up in toString.
   */
  public Vector getErrorMessageArgs() {
    return errorMessageArgs;
  }
  public int getReasonCode() {
    return reasonCode;
  }
  public int getStatusCode() {
    return statusCode;
  }
  public void setErrorMessage(String errorMessage) {
	this.errorMessage = errorMessage;
  }
  public void setErrorMessageArgs(Vector errorMessageArgs) {
	this.errorMessageArgs = errorMessageArgs;
  }
  public void setReasonCode(int reasonCode) {
	this.reasonCode = reasonCode;
  }
  public void setStatusCode(int statusCode) {
	this.statusCode = statusCode;
  }
}
